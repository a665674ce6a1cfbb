/*
 * Keeps a set of evaluation tables read from semicolon-separated files and offers them, keyed by
 * bare file name, to the owning EvaluationTable. The modal dialog's buttons go through
 * actionPerformed to load, remove or hide. Load checks the file's header and row names against the
 * caller's current schema before it stores the file's matrix, norm factor and token count in three
 * parallel maps. The list model holds the same names as these maps. After each change,
 * updateGlobalTokenCount recomputes the combined count, and the caller's combined-loaded and
 * combined-view flags are set to match.
 */
package org.evdaro.tradisc.eval;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.evdaro.tradisc.schema.SchemaModel;

/**
 *
 * Dialog that manages the list of evaluation .csv-files loaded for combination
 * with the current schema. Loaded files are checked for compatibility with the
 * current schema (column and row names).
 *  
 *  take care that after loading a new schema, or when the calssification 
 *  tag set or the text is changed,
 *  files are not compatible anyomore!
 */
class CombinationList implements ActionListener{

    /**
     * Only recomputed by updateGlobalTokenCount, which runs after load, remove and clear; it is
     * read through getGlobalTokenCount.
     */
    private double globaltokencount; //token count of the current text plus the norm factors of all loaded files
    private File currentDir;
    private JDialog dialog;
    private JList combineList;
    private EvaluationTable caller;
    private DefaultListModel listModel;
    
    /**
     * Parallel maps keyed by bare file name: load and remove add and drop an entry in all three
     * together, and the list model holds the same keys.
     */
    private Hashtable<String,double [][]> datas;
    private Hashtable<String,Integer> normfactors;
    private Hashtable<String,Integer> tokencounts;

    private static final String LOADCSV = "load evaluation .csv-file";
    private static final String REMOVE = "remove evaluation .csv-file form list";
    private static final String CLOSELIST = "close evaluation file list window";

    /**
     * The caller's dialog must already exist, since it is used as the owner and the placement
     * anchor of this modal dialog.
     */
    public CombinationList(EvaluationTable caller){
	this.caller = caller;
	globaltokencount=0d;
	datas = new Hashtable<String,double [][]>();
	normfactors = new Hashtable<String,Integer>();
	tokencounts = new Hashtable<String,Integer>();
	listModel = new DefaultListModel();
	combineList = new JList(listModel);
	combineList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	combineList.setLayoutOrientation(JList.VERTICAL);
	combineList.setVisibleRowCount(-1);
        JScrollPane listScroller = new JScrollPane(combineList);
	listScroller.setPreferredSize(new Dimension(250, 80));

	JButton loadButton = new JButton("add evaluation file");
	loadButton.setActionCommand(LOADCSV);
	loadButton.addActionListener(this);
	
	JButton removeButton = new JButton("remove evaluation file");
	removeButton.setActionCommand(REMOVE);
	removeButton.addActionListener(this);

	JButton closeb = new JButton("close");
	closeb.setActionCommand(CLOSELIST);
	closeb.addActionListener(this);

	JPanel buttonPane = new JPanel();
	buttonPane.add(loadButton);
	buttonPane.add(removeButton);
	buttonPane.add(closeb);
	
	JPanel contentPane = new JPanel();
	contentPane.setLayout(new BorderLayout());
        contentPane.add(listScroller,BorderLayout.CENTER);
	contentPane.add(buttonPane,BorderLayout.SOUTH);
	
	dialog = new JDialog(caller.getDialog(),"current evaluation files",true);
	dialog.setContentPane(contentPane);
	dialog.pack();
	dialog.setLocationRelativeTo(caller.getDialog());
    }
    
    public void show(){
	dialog.setVisible(true);
    }
    

    /**
     * loads a .csv file into the text combination. Control fuctionality for compatability of schemas. 
     */
    private void load(){
	JFileChooser fc = new JFileChooser();
	if (currentDir!=null){
		fc.setCurrentDirectory(currentDir);
	}
	fc.setDialogTitle("open evaluation .csv file");
	int n = fc.showOpenDialog(dialog);
	File csvfile = null;

	if (n == JFileChooser.APPROVE_OPTION){ //user selected sth.
		csvfile = fc.getSelectedFile();
		currentDir = fc.getCurrentDirectory();
		
		// Duplicates are detected by file name alone, so a file with the same name from another
		// directory is refused too.
		if(listModel.contains(csvfile.getName())){
			JOptionPane.showMessageDialog(dialog,"File is already loaded!", "",JOptionPane.WARNING_MESSAGE);
			return; //"Cancel"
		}
		SchemaModel schema;
		
		
		// Expected layout: a header whose fields equal the schema's column names in order, then
		// one line per schema row starting with that row's name, then a line whose second field is
		// the norm factor and a line whose second field is the token count; for a 3-row schema
		// that is 1+3+2 = 6 lines.
		try (BufferedReader reader = new BufferedReader(new FileReader(csvfile))) {
			schema = caller.getSchema();
			String s = reader.readLine();
			// The -1 limit keeps trailing empty fields, so a header ending in ';' yields one extra
			// field and fails the count check.
			String[] colstrings = s.split(";",-1); //take every column from header
			if (schema.getColumnCount() != colstrings.length){
				JOptionPane.showMessageDialog(dialog,"File is not compatible!", "File loading Error",JOptionPane.ERROR_MESSAGE);
				return;
			}
			else{
				//"controlliere alle headerstrings"
				for (int i = 0; i< colstrings.length;i++){
					if (!schema.getColumnName(i).equals(colstrings[i])){
						JOptionPane.showMessageDialog(dialog,"File is not compatible!", "File loading Error",JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
			}
		
			s = reader.readLine();
			String [] fields = s.split(";",-1);
		
			// Field 0 of each line is the row name, so the matrix has one column fewer than the
			// schema; a 3x4 schema gives a 3x3 matrix.
			double [][] data = new double [schema.getRowCount()][schema.getColumnCount()-1];
		
			int rownum = 0;
			// Reads exactly getRowCount lines, and each line must start with the row name expected
			// at that position or the file is refused.
			while (s !=null && rownum<schema.getRowCount()){
				fields = s.split(";",-1);
				if (fields[0].equals(schema.getRowName(rownum))){
					for (int i = 1; i <fields.length; i++){
						data[rownum][i-1]=Double.parseDouble(fields[i]);
					}
				}
				else{
					JOptionPane.showMessageDialog(dialog,"File is not compatible!", "File loading Error",JOptionPane.ERROR_MESSAGE);
					return;
				}
				s = reader.readLine();
				rownum++;
			}
			// If the file ends early, s is null here; that exception, like any number-format
			// error, lands in the catch below and is reported as incompatible.
			fields = s.split(";",-1);
			Integer normFactor =Integer.parseInt(fields[1]);
			s = reader.readLine();
			fields = s.split(";",-1);
			Integer tokenCount =Integer.parseInt(fields[1]);

			// Nothing is stored before every line has parsed, so a refused file leaves the maps,
			// the list and the caller's flags unchanged.
			caller.setCombinedLoaded(true);
		
			String filename =csvfile.getName();
		
			datas.put(filename,data);
			normfactors.put(filename,normFactor);
			tokencounts.put(filename,tokenCount);

			listModel.addElement(filename);
			updateGlobalTokenCount();
			combineList.setModel(listModel);
			caller.setViewCombined(true);
		        dialog.pack();
			return;
		}
		catch (Exception e){
			e.printStackTrace();
			JOptionPane.showMessageDialog(dialog,"File is not compatible!", "File loading Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		
	}
	else{ //cancel
		JOptionPane.showMessageDialog(dialog,"Operation canceled!");
	}
	
    }
    
    
    private void remove (){
    	// Removing the last file tells the caller that no combined data is loaded and turns the
    	// combined view off; otherwise the view stays on.
    	if(combineList.isSelectionEmpty()){
	    JOptionPane.showMessageDialog(dialog,"Select a filename","No file selected", JOptionPane.WARNING_MESSAGE);;
    	}
	else{	    
	    String filename = (String) combineList.getSelectedValue();
		
	    datas.remove(filename);
	    normfactors.remove(filename);
	    tokencounts.remove(filename);
	
	    listModel.removeElement(filename);
	
	    combineList.setModel(listModel);
	    updateGlobalTokenCount();
	    if (listModel.getSize() ==0){
		caller.setCombinedLoaded(false);
		caller.setViewCombined(false);
	    }
	    else{
		caller.setViewCombined(true);
	    }
	        dialog.pack();
	}
    }
    
    /**
     * Drops every loaded file and resets the combined count to the annotator's token count alone.
     */
    public void clear(){
	datas.clear();
	normfactors.clear();
	tokencounts.clear();
	listModel.clear();
	
	combineList.setModel(listModel);
	caller.setCombinedLoaded(false);
	updateGlobalTokenCount();
	        dialog.pack();
    }
    

    /**
     * Returns null for a name that is not loaded instead of throwing; the same holds for the other
     * lookups below.
     */
    public Integer getTokenCount(String filename){
	if (tokencounts.containsKey(filename)){
	    return tokencounts.get(filename);
	}
	return null;
    }
    
    public Integer getNormFactor(String filename){
	if (normfactors.containsKey(filename)){
	    return normfactors.get(filename);
	}
	return null;
    }
    
    /**
     * The column index counts from the matrix's first column, which holds schema column 1; indices
     * outside the matrix throw ArrayIndexOutOfBoundsException.
     */
    public Double getValueAt(String filename,int row, int col){
	if (datas.containsKey(filename)){
	    double [][] dat =datas.get(filename);
	    return dat[row][col];
	}
	return null;
    }

    public Enumeration getLoadedFiles(){
	return listModel.elements();
    }
    
    /**
     * Adds each loaded file's norm factor, not its token count, to the annotator's current token
     * count; for example, 5000 tokens plus files with norm factors 3000 and 2000 give 10000.
     */
    private void updateGlobalTokenCount(){
	double res =caller.getAnnotator().tokenCount();
	Enumeration e = listModel.elements();
	while (e.hasMoreElements()){
	    String f = (String) e.nextElement();
	    res+=normfactors.get(f);
	}
        globaltokencount = res;
    }
    
    public void actionPerformed(ActionEvent e) {	
	String cmd = e.getActionCommand();		
	
	if (cmd.equals(LOADCSV)){	    
	    load();
	}	
	else if (cmd.equals(REMOVE)){
	    remove();
	}
	else if (cmd.equals(CLOSELIST)){
	    dialog.setVisible(false);
	}
    }

    /**
     * Hands out the stored array itself, so writes to it change the loaded data.
     */
    public double [][] getData(String filename){
	if (datas.containsKey(filename)){
	    return datas.get(filename);
	}
	return null;
    }
    
    protected double getGlobalTokenCount(){
	return globaltokencount;
    }
    
}
