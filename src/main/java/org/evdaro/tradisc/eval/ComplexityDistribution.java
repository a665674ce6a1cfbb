/*
 * Shows, in a modal table, a complexity score for each window of a sliding series of token windows
 * over the annotated text. Calling show recomputes the table. A window's score sums, over each
 * non-empty schema cell, that cell's multiplier from the complexity table times the annotator's
 * distribution of the cell's tag in the window. A second modal dialog edits the window size and
 * step length, which are fields shared by the computation, the export and the info label. Export
 * passes the same two parameters to Exporter, which writes the chosen file.
 */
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
import javax.swing.table.DefaultTableModel;

import org.evdaro.tradisc.GUI;
import org.evdaro.tradisc.SwingUtilities;
import org.evdaro.tradisc.Tag;
import org.evdaro.tradisc.schema.SchemaModel;

public class ComplexityDistribution implements  ActionListener {

    private GUI caller;
    private JDialog parameterDialog;
    private JDialog dialog;
    private JButton setParametersButton;
    private JTextField sizeField;
    private JTextField stepField;


    private static final String SET_PARAM = "Compute complexity distribution";
    private static final String EXPORT = "Export complexity distribution";
    private static final String PARAM_CHANGE = "Change parameters";
    private static final String CLOSE = "close window";
    private static final String CANCEL_PARAM = "cancel parameter change";

    private JLabel infoLabel;

    /**
     * Both start at 1000 and are replaced only by positive integers parsed in the SET_PARAM
     * branch.
     */
    private int windowsize;
    private int steplength;

    private JTable table;
    private DefaultTableModel tableModel;
    
    public ComplexityDistribution(GUI caller){
	this.caller = caller;
	windowsize = 1000;
	steplength = 1000;


	// windowsize and steplength must be set before createContentPane runs, because it copies them
	// into the info label.
	dialog = new JDialog(caller.getGuiFrame(),"complexity distribution",true);
	dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	dialog.setLocationRelativeTo(null);
	dialog.setResizable(true);
	dialog.setSize(200,300);
	dialog.setContentPane(createContentPane());
	
	// Owned by the results dialog and modal, so showParameterDialog blocks until one of its
	// buttons or the title bar hides it.
	parameterDialog = new JDialog(dialog,"complexity distribution",true);
	// Closing via the title bar cancels the parameter change.
	parameterDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE); 
	parameterDialog.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we) { actionPerformed(new ActionEvent(parameterDialog, ActionEvent.ACTION_PERFORMED, CANCEL_PARAM)); } ;
		});
	parameterDialog.setLocationRelativeTo(null);
	parameterDialog.setResizable(true);
	parameterDialog.setContentPane(createParameterPane());
	parameterDialog.pack();
    }


    protected JPanel createContentPane(){
	JPanel contentPane = new JPanel(new BorderLayout());
	JButton b = new JButton("export");	
	b.setActionCommand(EXPORT);
	b.addActionListener(this);
	
	
	JButton c = new JButton("change parameters");	
	c.setActionCommand(PARAM_CHANGE);
	c.addActionListener(this);


	JPanel p = new JPanel (new GridLayout(2,1));

	JPanel buttonPanel = new JPanel (new BorderLayout());
	buttonPanel.setBorder(BorderFactory.createTitledBorder("settings"));
	
	p.add(b);
	p.add(c);

	// Built once; later parameter changes reach it through setText in actionPerformed.
	infoLabel = new JLabel(getInfoLabel());
	

	buttonPanel.add(p, BorderLayout.NORTH);
	buttonPanel.add(infoLabel,BorderLayout.CENTER);

	// Stays empty until computeDistribution sets the rows and the three column headers.
	tableModel = new DefaultTableModel();
	table = new JTable(tableModel);
	table.setPreferredScrollableViewportSize(new Dimension(250, 200));
        JScrollPane scrollPane = new JScrollPane(table);

	// schließen-knopf
	JButton closeButton = new JButton("close");			  
	closeButton.setActionCommand(CLOSE);
	closeButton.addActionListener(this);

	JPanel closePane = new JPanel();
	closePane.add(closeButton);


	contentPane.add(scrollPane, BorderLayout.CENTER);
	contentPane.add(buttonPanel, BorderLayout.LINE_END);
	contentPane.add(closePane, BorderLayout.PAGE_END);
	
	return contentPane;
    }
    

    protected JPanel createParameterPane (){
	JPanel contentPane = new JPanel(new BorderLayout());
	


    	//window size and step length fields
	JPanel p = new JPanel(new SpringLayout());
	
	JLabel l = new JLabel("set size of sliding window: ", JLabel.TRAILING);
	p.add(l);
	sizeField = new JTextField(5);
	// Both fields are filled from the stored values here and refilled on cancel, so that discarded
	// edits do not reappear.
	sizeField.setText(Integer.toString(windowsize));
	l.setLabelFor(sizeField);
	p.add(sizeField);
	

	l = new JLabel("set step length of window: ", JLabel.TRAILING);
	p.add(l);
	stepField = new JTextField(5);
	stepField.setText(Integer.toString(steplength));
	l.setLabelFor(stepField);
	p.add(stepField);
	
	
	SwingUtilities.makeCompactGrid(p, 2, 2, 6, 6, 6, 6);
	contentPane.add(p,BorderLayout.NORTH);
		

	//setParameter Button
	setParametersButton = new JButton("set parameters");	
	setParametersButton.addActionListener(this);
        setParametersButton.setActionCommand(SET_PARAM);
		

	JButton b = new JButton("cancel");
	b.addActionListener(this);
	b.setActionCommand(CANCEL_PARAM);
	
	p = new JPanel();
	p.add (setParametersButton);
	p.add (b);
	contentPane.add(p, BorderLayout.CENTER);
	
    return contentPane;
    }


    /**
     * Recomputes before showing, so the table reflects the annotation and complexity values as
     * they are at that moment.
     */
    public void show(){
	computeDistribution(); 
	dialog.setVisible(true);
    }

    public void dispose(){
	dialog.setVisible(false);
    }

    public void showParameterDialog (){
	parameterDialog.setVisible(true);
    }
    
    public void disposeParameterDialog(){
        parameterDialog.setVisible(false);
    }

    private String getInfoLabel(){
	String info = "<html>Current parameters: <br>" +
	    "Windowsize: "+ windowsize + " <br>" +
	    "Step length: "+ steplength + " <br>" +
	    "</html>";	
	return info;
    }


    private void  computeDistribution(){
	SchemaModel schema = caller.getSchemaEditor().getSchema();
	ComplexityTable ctable = caller.getComplexityTable();

	Vector<Object> dataVector = new Vector<Object>();

	// Rows show the window as start+1 to end. For example, with 2500 tokens, size 1000 and step
	// 1000 the rows are 1-1000, 1001-2000 and 2001-2500. With 2000 tokens, size 1000 and step 500
	// they are 1-1000, 501-1500 and 1001-2000.
	int start =0;
	int end = windowsize;
	if (windowsize>caller.getAnnotator().tokenCount()){
	    end=caller.getAnnotator().tokenCount();	    
	}
	boolean goon=true;
	double score=0d;
	// The body runs before any exit check, so at least one row is produced even when the text is
	// shorter than one window.
	while (goon){
	// Schema column 0 is skipped; each other cell whose tag is not empty adds its multiplier times
	// the value getWindowTagDistribution returns for this window.
	for (int row = 0; row<schema.getRowCount(); row++){
	    for(int col=1;col<schema.getColumnCount();col++){
		// The complexity model must hold Double values here; any other type throws
		// ClassCastException.
		double mult =(Double) ctable.getComplexityModel().getValueAt(row,col);
		Tag t = schema.getTagAtPosition(row,col);
	    if (!schema.isCellEmpty(t) ){		
			double distr = caller.getAnnotator().getWindowTagDistribution(t,start, end);
			score+=mult*distr;
	    }
	    }
	}
	// Rounds to two decimals, so 3.14159 becomes 3.14; score is reset after the row is built so
	// that windows do not accumulate.
	score=Math.round(score*100)/100d;
	
	Vector<Number> v = new Vector<Number>();
	v.add(start+1);
	v.add(end);
	v.add(score);
	score=0d;
	dataVector.add(v);


	start+=steplength;
	// The loop ends either when the next start would lie at or past the last token or when the
	// window just recorded already reached the end of the text.
	if (start >=caller.getAnnotator().tokenCount()){
	    goon=false;
	}
	if (end>=caller.getAnnotator().tokenCount()){
	    goon=false;
	}
	// The next end is clamped to the token count, so only the final window can be shorter than
	// windowsize.
	if (end+steplength>caller.getAnnotator().tokenCount()){   
	    end=caller.getAnnotator().tokenCount();
	}
	else{
	    end+=steplength;
	}
	
	}
	
	Vector<String> colIdent = new Vector<String>();
	colIdent.add("start token");
	colIdent.add("end token");
	colIdent.add("complexity score");
	
	// Replacing both the rows and the column names and then firing a structure change makes the
	// table rebuild its columns.
	tableModel.setDataVector(dataVector,colIdent);
	tableModel.fireTableStructureChanged();
	dialog.pack();

    }
    
    private void export(){
	JFileChooser fc = new JFileChooser();
	int n = fc.showSaveDialog(dialog);
	// Cancelling the chooser writes nothing; on success, try-with-resources closes the writer
	// before "Finished!" is shown.
	if (n!=JFileChooser.APPROVE_OPTION){ //user did not select a file
	    return;
	}
	try (BufferedWriter w = new BufferedWriter(new FileWriter(fc.getSelectedFile()))) {
	    Exporter.csvComplexityDistributionExport(w, windowsize, steplength, caller.getAnnotator(),caller.getSchemaEditor().getSchema());
	}
	catch (IOException e){
	    JOptionPane.showMessageDialog(null, "Error during export process");
	    e.printStackTrace();
	    return;
	}
	JOptionPane.showMessageDialog(null, "Finished!");
    }


    public void actionPerformed(ActionEvent ae){
	String command = ae.getActionCommand();
	// Every command is logged to standard error.
	System.err.println("[ComplexityDistribution] Command: "+command);
	if (command.equals(SET_PARAM)){

			// Each field is parsed and checked on its own. A bad value keeps the previous one and
			// shows a warning, but the distribution is still recomputed and the dialog closed with
			// whatever values are now stored.
			try {					
				int size = Integer.parseInt(sizeField.getText());
				if (size <= 0) {
					// Non-positive numbers take the parse-error path, so both cases get the same
					// warning.
					throw new NumberFormatException();
				}
				windowsize = size;
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(caller.getGuiFrame(), "Please enter a positive integer number", "Windowsize", JOptionPane.WARNING_MESSAGE);
			}
			try {					
				int step = Integer.parseInt(stepField.getText());
				if (step <= 0) {
					throw new NumberFormatException();
				}
				steplength = step;
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(caller.getGuiFrame(), "Please enter a positive integer number", "Steplength", JOptionPane.WARNING_MESSAGE);
			}


	    //computes the distribution with the new parameters and shows it
	    infoLabel.setText(getInfoLabel());
	    computeDistribution();
	    disposeParameterDialog();
	   	 	}
	else if (command.equals(PARAM_CHANGE)){
	    showParameterDialog();
	}
	else if (command.equals(CLOSE)){
	    dispose();
	}	
	else if (command.equals(EXPORT)){
	    export();
	}
	else if (command.equals(CANCEL_PARAM)){
	    // Discards the edits by writing the stored values back into the fields, so the next
	    // opening shows the parameters actually in use.
	    disposeParameterDialog();
	    sizeField.setText(Integer.toString(windowsize));
	    stepField.setText(Integer.toString(steplength));

	}
    }

}
