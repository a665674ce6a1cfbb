package org.evdaro.tradisc.eval;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.evdaro.tradisc.GUI;
import org.evdaro.tradisc.SwingUtilities;

/**
 * This class calculates the markable count per token window for a given discourse.
 * 
 * The statistics are calculated per sliding window with user definable parameters: 
 * maximum window size and step length.
 *
 */

public class MarkableCountDistribution implements ActionListener
{
  // graphical components
  private GUI caller;
  private JDialog parameterDialog;
  private JDialog dialog;
  private JButton setParametersButton;
  private JTextField sizeField;
  private JTextField stepField;
 
  private static final String SET_PARAM = "compute distribution of annotated markables";
  private static final String EXPORT = "Export distribution of annotated markables";
  private static final String PARAM_CHANGE ="Change parameters";
  private static final String CLOSE = "close window";
  private static final String CANCEL_PARAM = "cancel parameter change";
	
  private JLabel infoLabel;
	
  private int windowsize;
  private int steplength;
	
  private JTable table;
  private DefaultTableModel tableModel;
	
  /**
   * Constructs a new MarkableCountDistribution calculator.
   * 
   * @param caller reference to user interface 
   */
  public MarkableCountDistribution( final GUI caller)
  {
    super();
    
    this.caller = caller;
    
    // set standard values
    windowsize = 100;
    steplength = 100;
    
    // create the distribution dialog
    dialog = new JDialog( caller.getGuiFrame(), "markable count distribution", true);
    dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    dialog.setLocationRelativeTo(null);
    dialog.setResizable(true);
    dialog.setSize( 200, 300);
    dialog.setContentPane(createContentPane());
    
    // create the modal parameter input dialog
    parameterDialog = new JDialog(dialog, "markable count distribution", true);
    parameterDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // Closing the parameter window by its frame button cancels the parameter change.
    parameterDialog.addWindowListener(new WindowAdapter(){
      public void windowClosing( final WindowEvent w)
      {
        actionPerformed( new ActionEvent( parameterDialog, ActionEvent.ACTION_PERFORMED, CANCEL_PARAM));
      }
    });
    parameterDialog.setLocationRelativeTo(null);
    parameterDialog.setResizable(true);
    parameterDialog.setContentPane(createParameterPane());
    parameterDialog.pack();
  }
  
  /**
   * This method creates all components of the display dialog.
   * 
   * @return contentpane for the display dialog
   */
  protected JPanel createContentPane()
  {
    JPanel contentPane = new JPanel( new BorderLayout());
    
    // create export button
    JButton exportButton = new JButton("export");
    exportButton.setActionCommand(EXPORT);
    exportButton.addActionListener(this);
    
    // create change parameters button
    JButton changeButton = new JButton("change parameters");
    changeButton.setActionCommand(PARAM_CHANGE);
    changeButton.addActionListener(this);
    
    // build button panel
    JPanel buttonsPanel = new JPanel( new GridLayout( 2, 1));
    JPanel buttonPanel = new JPanel( new BorderLayout());
    buttonPanel.setBorder(BorderFactory.createTitledBorder( "settings"));
    buttonsPanel.add(exportButton);
    buttonsPanel.add(changeButton);
    infoLabel = new JLabel( getInfoLabel());
    buttonPanel.add( buttonsPanel, BorderLayout.NORTH);
    buttonPanel.add( infoLabel, BorderLayout.CENTER);
    
    // create table
    tableModel = new DefaultTableModel();
    table = new JTable( tableModel);
    table.setPreferredScrollableViewportSize( new Dimension( 250, 200));
    JScrollPane scrollPane = new JScrollPane( table);
    
    // create close button
    JButton closeButton = new JButton("close");
    closeButton.setActionCommand( CLOSE);
    closeButton.addActionListener(this);
    JPanel closePane = new JPanel();
    closePane.add(closeButton);
    
    // build the panel
    contentPane.add( scrollPane, BorderLayout.CENTER);
    contentPane.add( buttonPanel, BorderLayout.LINE_END);
    contentPane.add(closePane, BorderLayout.PAGE_END);
    
    return contentPane;
  }  
  
  /**
   * Creates the content panel for the parameter dialog.
   * @return contentpanel for the parameter dialog
   */
  protected JPanel createParameterPane()
  {
    JPanel contentPane = new JPanel( new BorderLayout());
    
    JPanel p = new JPanel( new SpringLayout());
    JLabel l = new JLabel("set size of sliding window: ", SwingConstants.TRAILING);
    p.add( l);
    sizeField = new JTextField( 5);
    sizeField.setText( Integer.toString( windowsize));
    l.setLabelFor( sizeField);
    p.add( sizeField);
    l = new JLabel("set step length of window: ", SwingConstants.TRAILING);
    p.add( l);
    stepField = new JTextField( 5);
    stepField.setText( Integer.toString( steplength));
    l.setLabelFor( stepField);
    p.add( stepField);
   
    SwingUtilities.makeCompactGrid( p, 2, 2, 6, 6, 6, 6);
    contentPane.add( p, BorderLayout.NORTH);
    
    setParametersButton = new JButton("set parameters");
    setParametersButton.addActionListener(this);
    setParametersButton.setActionCommand( SET_PARAM);
    JButton cancelButton = new JButton("cancel");
    cancelButton.addActionListener(this);
    cancelButton.setActionCommand( CANCEL_PARAM);
    p = new JPanel();
    p.add( setParametersButton);
    p.add( cancelButton);
    contentPane.add( p, BorderLayout.CENTER);
    
    return contentPane;
  }
  
  public void show()
  {
    // The table is recomputed each time the dialog is shown, so it reflects the current
    // annotations.
    computeDistribution();
    dialog.setVisible(true);
  }
  
  public void dispose()
  {
    dialog.setVisible( false);
  }
  
  public void showParameterDialog()
  {
    parameterDialog.setVisible( true);
  }
  
  public void disposeParameterDialog()
  {
    parameterDialog.setVisible( false);
  }
  
  private String getInfoLabel()
  {
    String info = "<html>Current parameters: <br>" +
                  "Windowsize: " + windowsize + " <br>"+
                  "Step length: " + steplength + " <br>"+
                  "</html>";
    return info;  
  }
  
  private void computeDistribution()
  {
    Vector<Object> dataVector = new Vector<Object>();
    int start = 0;
    // The window starts as tokens 0 to windowsize, shortened to the token count when the discourse
    // is shorter than one window.
    int end = windowsize;
    
    if( windowsize > caller.getAnnotator().tokenCount())
    {
      end = caller.getAnnotator().tokenCount();
    }
    
    boolean goon = true;
    
    int count = 0;
    
    // Each pass records one window, then moves start and end by steplength. With 250 tokens, size
    // 100 and step 100 the rows are 1-100, 101-200 and 201-250, and the loop stops once end has
    // reached the token count.
    while( goon)
    {
      count = caller.getAnnotator().getWindowMarkableCount( start, end);
      
      Vector<Integer> row = new Vector<Integer>();
      // The start column is shown one-based while end is passed through unchanged, so a window of
      // half-open range 0 to 100 reads as tokens 1 to 100.
      row.add( Integer.valueOf( start+1));
      row.add( Integer.valueOf( end));
      row.add( Integer.valueOf( count));
      
      dataVector.add( row);
      start += steplength;
      if( start >= caller.getAnnotator().tokenCount())
      {
        // stop, if the startpoint is greater than the token count
        goon = false;
      }
      
      // Checked before end is advanced, so the window that ends exactly at the token count is
      // still recorded before the loop stops.
      if( end >= caller.getAnnotator().tokenCount())
      {
        // stop, if the end is greater than the token count 
        goon = false;
      }
      
      // The last window is clamped to the token count instead of running past it, so it may be
      // shorter than windowsize.
      if( end + steplength > caller.getAnnotator().tokenCount())
      {
        // set end to the token count value
        end = caller.getAnnotator().tokenCount();
      }
      else
      {
        end += steplength;
      }
    }
    
    Vector<String> colIdent = new Vector<String>();
    colIdent.add( "start token");
    colIdent.add( "end token");
    colIdent.add( "annotated markables");
    
    // Replacing the whole data vector also resets the columns, so the structure change is fired
    // and the dialog is re-packed to fit the new row count.
    tableModel.setDataVector( dataVector, colIdent);
    tableModel.fireTableStructureChanged();
    dialog.pack();
  }
  
  private void export()
  {
    JFileChooser fc = new JFileChooser();  
    int choice = fc.showSaveDialog( dialog);
    if (choice == JFileChooser.APPROVE_OPTION)
    {
      // write selected file using csv filter
      try( BufferedWriter writer = new BufferedWriter( new FileWriter( fc.getSelectedFile())))
      {
        // The exported file is computed by the exporter from the current windowsize and
        // steplength, not copied from the table shown.
        Exporter.csvMarkableCountDistributionExport( writer, windowsize, steplength, caller.getAnnotator());
      } 
      catch (IOException e)
      {
        JOptionPane.showMessageDialog( null, "Error during export process");
        e.printStackTrace();
        return;
      }
    }
    else
    {
      // canceled the saving operation
      return;
    }
    JOptionPane.showMessageDialog(null, "Finished!");
  }
  
  /**
   * Handles the commands of the dialog buttons.
   *
   * @param ae action event
   */
  public void actionPerformed(final ActionEvent ae)
  {
    String command = ae.getActionCommand();

    System.err.println("[MarkableCountDistribution] Command: " + command);

    // A field that fails to parse, or a step length that is not positive, keeps its previous value
    // and only shows a warning; the distribution is still recomputed and the dialog closed with
    // whatever values are then set.
    if( command.equals( SET_PARAM))
    {
      // parse user input for parameters
      try
      {
        windowsize = Integer.parseInt( sizeField.getText());
      }
      catch( NumberFormatException e)
      {
        JOptionPane.showMessageDialog( caller.getGuiFrame(), "Please enter a positive integer number", "Windowsize", JOptionPane.WARNING_MESSAGE);
      }
      
      try
      {
        int step = Integer.parseInt( stepField.getText());
        if( step <= 0)
        {
          throw new NumberFormatException();
        }
        steplength = step;
      }
      catch( NumberFormatException e)
      {
        JOptionPane.showMessageDialog( caller.getGuiFrame(), "Please enter a positive integer number", "Steplength", JOptionPane.WARNING_MESSAGE);
      }
      infoLabel.setText( getInfoLabel());
      computeDistribution();
      disposeParameterDialog();
    }
    else if( command.equals( PARAM_CHANGE))
    {
      showParameterDialog();
    }
    else if( command.equals( CLOSE))
    {
      dispose();
    }  
    else if( command.equals( EXPORT))
    {
      export();
    } 
    
    else if( command.equals( CANCEL_PARAM))
    {
      disposeParameterDialog();
      // reset windowsize values
      sizeField.setText( Integer.toString( windowsize));
      stepField.setText( Integer.toString( steplength));
    }  
  }

}
