/*
 * A modal dialog wraps a JOptionPane holding a prompt, a text field and two buttons, "enter" and
 * "cancel". Pressing Enter in the field, clicking a button or closing the window each set the
 * option pane's value. The property listener turns that value into either the captured field text
 * or null, then hides the dialog. After the dialog is hidden, getValidatedData parses the captured
 * text.
 */
package org.evdaro.tradisc.eval;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/** 
 * Simple Dialog containing a form to insert an integer number for normalization.
 */
class NormFactorInputDialog extends JDialog
                          implements ActionListener,
                                     PropertyChangeListener
{
  private JOptionPane optionPane;
  private String btnString1 = "enter";
  private String btnString2 = "cancel";
  private JTextField textField;
  private String typedText = null;

  public NormFactorInputDialog(JDialog aDialog)
  {
    super( aDialog, true);

    setTitle( "enter normalization factor");

    textField = new JTextField( 10);
    
    String msgString = "enter normalization factor:";
    Object[] array = { msgString, textField };

    Object[] options = {btnString1, btnString2};

    optionPane = new JOptionPane( array, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION,
                                  null, options, options[0]);
    
    setContentPane( optionPane);

    setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE);
    addWindowListener( new WindowAdapter(){
      public void windowClosing( WindowEvent we)
      {
         // Setting CLOSED_OPTION sends the close through propertyChange, which treats it like
         // cancel and clears typedText.
         optionPane.setValue( new Integer( JOptionPane.CLOSED_OPTION));
      }
    });

    addComponentListener( new ComponentAdapter(){
      public void componentShown( ComponentEvent ce)
      {
        textField.requestFocusInWindow();
      }
    });

    textField.addActionListener( this);

    optionPane.addPropertyChangeListener( this);
    
    pack();
  }
  
  /**
   * Returns 0 for a cancelled or closed dialog and for text that is not an integer, because
   * parseInt throws NumberFormatException on null as well as on bad text. A typed "0" therefore
   * looks the same to callers as a cancel.
   */
  public int getValidatedData()
  {
    int n = 0;
    try
    {
      n = Integer.parseInt( typedText);
    }
    catch( NumberFormatException e)
    {
      return 0;
    }
    return n;
  }

  public void actionPerformed( ActionEvent e)
  {
    // Enter in the text field counts as a click on the "enter" button.
    optionPane.setValue( btnString1);
  }

  public void propertyChange( PropertyChangeEvent e)
  {
    String prop = e.getPropertyName();

    if( isVisible() && (e.getSource() == optionPane) && (JOptionPane.VALUE_PROPERTY.equals( prop) || JOptionPane.INPUT_VALUE_PROPERTY.equals( prop)))
    {
      Object value = optionPane.getValue();

      if( value == JOptionPane.UNINITIALIZED_VALUE)
      {
        // ignore reset
        return;
      }

      // reset value
      optionPane.setValue( JOptionPane.UNINITIALIZED_VALUE);

      // Only the "enter" string takes this branch; "cancel" and the Integer CLOSED_OPTION both
      // fall to the else branch.
      if( btnString1.equals( value))
      {
        typedText = textField.getText();
        clearAndHide();
      }
      else
      {
        // user closed dialog or clicked cancel
        typedText = null;
        clearAndHide();
      }
    }
  }
  
  public void clearAndHide()
  {
    // Only the field is cleared, so the next showing starts empty while typedText keeps the value
    // captured here.
    textField.setText( null);
    setVisible( false);
  }
}
