/*
 * Counts the annotated markables of the annotator held by the GUI and shows the result in a modal
 * dialog, optionally scaled to a user-chosen number of tokens. The constructor builds the dialog
 * once, and closing it only hides it, so later calls reuse the same fields.
 * countAnnotatedMarkables does the counting and display. It runs when the checkbox is toggled, and
 * also from the factor field's formatter whenever a new factor is parsed, so changing the factor
 * both stores it and refreshes the shown result.
 */
package org.evdaro.tradisc.eval;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.evdaro.tradisc.GUI;
import org.evdaro.tradisc.annotation.Annotator;

/**
   This class implements functionality to count all annotated Markables
   in a given corpus.
*/
public class MarkableCount implements ActionListener{
  private GUI caller;
  private JDialog dialog;
  private JFormattedTextField factorField;
  private JLabel  resultLabel;
  private JCheckBox normalizeCheckBox;

  private static final String COUNT_ANNOTATED_MARKABLES = "count annotated markables";

  /**
   * Token count that the markable count is scaled to when normalizing. stringToValue rejects zero
   * and replaces a negative entry with its absolute value.
   */
  private int normfactor;

  public MarkableCount(GUI caller){
    this.caller = caller;
    normfactor = 1000; // Set default values
    dialog = new JDialog(caller.getGuiFrame(), "number of annotated markables",true);
    // The window's close button routes to dispose, which only hides the dialog. A later
    // countAnnotatedMarkables call can therefore show it again with its state intact.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE); //override default closing
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we){
        dispose();
      }
    }
			     );
    dialog.setLocationRelativeTo(null);
    dialog.setResizable(true); 
    dialog.setContentPane(createContentPane());
    dialog.pack();
  }

  protected JPanel createContentPane(){
    JPanel contentPane = new JPanel(new BorderLayout());

    JPanel optionPanel = new JPanel(new BorderLayout());
    JLabel factorLabel = new JLabel("normalization factor:");
    factorField = new JFormattedTextField();
    factorField.setValue(new Integer(normfactor));
    NumberFormat integerFormat = NumberFormat.getIntegerInstance();
    NumberFormatter integerFormatter = new NumberFormatter(integerFormat){
      // The locale's grouping separators are shown as spaces, which stringToValue removes. For
      // example, "10.000" or "10,000" becomes "10 000".
      public String valueToString(Object o) throws ParseException{
        Integer number = (Integer)o;
        if(number == null){
          return "";
        }
        String s = super.valueToString(o);
        //show grouping separators as spaces
        s = s.replace(((DecimalFormat) integerFormat).getDecimalFormatSymbols().getGroupingSeparator(), ' ');
        return s;
      }

      public Object stringToValue(String s) throws ParseException{
        try{
          // spaces used as grouping separators are removed
          s = s.replaceAll(" ", "");
	
          // For example, "10 000" becomes "10000" and then 10000. "-500" becomes 500 and is
          // written back to the field. "0" or any non-number leads to a ParseException, and
          // normfactor keeps its old value.
          Integer i = Integer.parseInt(s);
          if(i.intValue()==0){
            throw new NumberFormatException("Number has to be greater than zero");
          }
          else if(i.intValue()<0){
            factorField.setValue(new Integer(Math.abs(i.intValue()))); // show the absolute value
            i = Math.abs(i.intValue());
          }
          normfactor = i.intValue();
          // A successfully parsed factor recomputes and redisplays the result at once, showing the
          // dialog if it is hidden.
          countAnnotatedMarkables();
          return i;
        }
        catch(NumberFormatException e){
          e.printStackTrace();
          throw new ParseException(e.getMessage(),0);
        }
      }
    };
    // Edits whose text does not parse are refused rather than kept in the field.
    integerFormatter.setAllowsInvalid(false);
    factorField.setFormatterFactory(new DefaultFormatterFactory(integerFormatter));

    factorField.setColumns(6); // No. of columns needed for display
    // Set again after the formatter factory is installed, so the initial 1000 is shown through the
    // custom valueToString with spaces as separators.
    factorField.setValue(new Integer(normfactor));
    JPanel p = new JPanel();
    p.add(factorLabel);
    p.add(factorField);

    normalizeCheckBox = new JCheckBox("normalize count", false);
    normalizeCheckBox.addActionListener(this);
    normalizeCheckBox.setActionCommand(COUNT_ANNOTATED_MARKABLES);
    optionPanel.add(p, BorderLayout.NORTH);
    optionPanel.add(normalizeCheckBox, BorderLayout.CENTER);
    JPanel resPanel = new JPanel(new BorderLayout());
    resPanel.setBorder(BorderFactory.createTitledBorder("result"));
    resultLabel = new JLabel();
    resPanel.add(resultLabel, BorderLayout.NORTH);

    contentPane.add(optionPanel, BorderLayout.NORTH);
    contentPane.add(resPanel, BorderLayout.CENTER);
    return contentPane;
  }

  public void dispose(){
    dialog.setVisible(false);
  }


  public void countAnnotatedMarkables(){
    Annotator ann = caller.getAnnotator();
    double count = ann.countAnnotatedMarkables();
    System.err.println("count: "+count);
    int corpuslength = caller.getAnnotator().tokenCount();
    //normalize count to corpus length
    if(normalizeCheckBox.isSelected()){
      // The count is a double, so this is not integer division. For example, 123 markables in 7000
      // tokens with a factor of 1000 gives 17.5714…. The next line turns that into 1757 and then
      // 17.57.
      count = (count/corpuslength)*normfactor;
      System.err.println("normcount: "+count);
      //round to two decimal places
      count = Math.round(count*100); count = count/100;
    }
    System.err.println("markable count: "+count);
    String info = "<html><center>Number of annotated markables is: <br><font size=+2>"+count+"</font> <br>";
    if(normalizeCheckBox.isSelected())info+="Corpus length normalized to "+normfactor+" tokens"+"</center></html>";
    else info+="Corpus length: "+corpuslength + " tokens"+"</center></html>";
    resultLabel.setText(info);
    dialog.pack();
    // Packing first resizes the dialog to the new label text. Because the dialog is modal,
    // setVisible(true) blocks until it is hidden; when it is already open, only the label is
    // updated.
    if(!dialog.isVisible())dialog.setVisible(true);
  }

  /**
   * Only the normalize checkbox sends this command, so toggling it recounts with or without
   * scaling.
   */
  public void actionPerformed(ActionEvent ae){
    String command = ae.getActionCommand();
    if(command.equals(COUNT_ANNOTATED_MARKABLES)){
      countAnnotatedMarkables();
    }
}
  
}
