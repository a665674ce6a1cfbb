package org.evdaro.tradisc;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultCaret;

import org.evdaro.tradisc.annotation.AnnotationException;
import org.evdaro.tradisc.annotation.Annotator;
import org.evdaro.tradisc.eval.ComplexityDistribution;
import org.evdaro.tradisc.eval.ComplexityTable;
import org.evdaro.tradisc.eval.EvaluationTable;
import org.evdaro.tradisc.eval.GlobalComplexityScorer;
import org.evdaro.tradisc.eval.Junctogram;
import org.evdaro.tradisc.eval.MarkableCount;
import org.evdaro.tradisc.eval.MarkableCountDistribution;
import org.evdaro.tradisc.eval.SchemaUsage;
import org.evdaro.tradisc.inputformat.CorpusFormatEditor;
import org.evdaro.tradisc.schema.SchemaEditor;
import org.evdaro.tradisc.schema.SchemaException;
import org.evdaro.tradisc.schema.SchemaOverview;

/**
 * The GUI of the TraDisc program. Essentially everything can be done using the main GUI frame of this class.
 */
public class GUI implements WindowListener{
	
	/* Static program options and constants */
	
	/**
	 * the look and feel to use; valid values: {System, Metal, Motif, GTK+}
	 */
	protected static final String LOOKANDFEEL = "Metal";
	
	/**
	 * the program's name
	 */
	protected static final String PRGNAME = "TraDisc";
	
	/**
	 * the date of the releases time stamp; in the format "monthname year"
	 */
	protected static final String RELEASEDATE = "December 2006";
	
	/* Menu item commands */
	
	/**
	 * constant command string indicating the "about" menu item
	 */
	protected static final String ABOUT = "about";
	
	/**
	 * constant command string indicating the "annotator help" menu item
	 */
	protected static final String ANN_HELP = "ann_help";
	

	/**
	 * constant command string indicating the "exit" menu item
	 */
	protected static final String EXIT = "exit";
	
	/**
	 * constant command string indicating the "new annotation" menu item
	 */
	protected static final String ANN_NEW = "ann_new";
	
	/**
	 * constant command string indicating the "open annotation" menu item
	 */
	protected static final String ANN_OPEN = "ann_open";
	
	/**
	 * constant command string indicating the "merge with annotation" menu item
	 */
	protected static final String ANN_MERGE = "ann_merge";
	
	/**
	 * constant command string indicating the "split annotation" menu item
	 */
	protected static final String ANN_SPLIT = "ann_split";
	
	
	/**
	 * constant command string indicating the "close annotation" menu item
	 */
	protected static final String ANN_CLOSE = "ann_close";
	
	/**
	 * constant command string indicating the "save annotation" menu item
	 */
	protected static final String ANN_SAVE = "ann_save";
	
	/**
	 * constant command string indicating the "save annotation as..." menu item
	 */
	protected static final String ANN_SAVEAS = "ann_saveas";
	
	/**
	 * constant command string indicating the "toggle b/w print view" menu item
	 */
	protected static final String ANN_BW_VIEW = "toggle b/w print view";
	
	/**
	 * constant command string indicating the "print" menu item
	 */
	protected static final String ANN_PRINT = "print annotation";
	
	/**
	 * constant command string indicating the "edit schema" menu item
	 */
	protected static final String SCH_EDIT = "sch_edit";
	
	/**
	 * constant command string indicating the "schema overview" menu item
	 */
	protected static final String SCH_OVERVIEW = "schema overview";
	
	/**
	 * constant command string indicating the "new schema" menu item
	 */
	protected static final String SCH_NEW = "sch_new";
	
	/**
	 * constant command string indicating the "open schema" menu item
	 */
	protected static final String SCH_OPEN = "sch_open";
	
	/**
	 * constant command string indicating the "merge schema" menu item
	 */
	protected static final String SCH_MERGE = "sch_merge";
	
	/**
	 * constant command string indicating the "save schema" menu item
	 */
	protected static final String SCH_SAVE = "sch_save";
	
	/**
	 * constant command string indicating the "save schema as..." menu item
	 */
	protected static final String SCH_SAVEAS = "sch_saveas";
	
	
	/**
	 * constant command string indicating the "show evaluation table" menu item
	 */
	protected static final String EVAL_SHOW = "eval_show";
	
	/**
	 * constant command string indicating the "compute global complexity score" menu item
	 */
	protected static final String COMPLEX = "compute_global_complexity_score";
	
	/**
	 * constant command string indicating the "count annotated markables" menu item
	 */
	protected static final String COUNT_ANN_MARKABLES = "count annotated markables";
	
	/**
	 * constant command string indicating the "show markable count distribution" menu item
	 */
	protected static final String ANN_MARKABLES_DIST = "compute annotated markables distribution";
	
	/**
	 * constant command string indicating the "complexity distribution" menu item
	 */
	protected static final String C_DISTR = "complexity_distribution";
	
	/**
	 * constant command string indicating the "show complexity score tables" menu item
	 */
	protected static final String COMP_TABLE = "complexity_score_table";
	
	/**
	 * constant command string indicating the "schema usage" menu item
	 */
	protected static final String SCH_USAGE = "show schema usage";
	
	/**
	 * constant command string indicating the "junctogram" menu item
	 */
	protected static final String JUNCTOGRAM = "create and export junctogram";
	
	/**
	 * constant command string indicating the "edit corpus format specifications" menu item
	 */
	protected static final String SET_FORMAT = "set token input format";
	
	/**
	 * constant command string indicating the "load corpus format specifications" menu item
	 */
	protected static final String LOAD_FORMAT = "load input format specifications";
	
	/**
	 * constant command string indicating the "save corpus format specifications" menu item
	 */
	protected static final String SAVE_FORMAT = "save input format specifications";
	
	/**
	 * constant command string indicating the "set TraDisc standard format" menu item
	 */
	protected static final String SET_STANDARD_FORMAT = "Set TraDisc standard input format specifications";
	
	/* Instance variables */
	
	/**
	 * the GUI main frame
	 */
	private JFrame guiFrame = new JFrame();
	
	/**
	 * the main text pane
	 */
	private JTextPane guiTextPane;
	
	/* GUI menu items */
	
	/**
	 * the "close annotation" menu item
	 */
	private JMenuItem closeAnnotationMenuItem;
	
	/**
	 * the "save annotation" menu item
	 */
	private JMenuItem saveAnnotationMenuItem;
	
	/**
	 * the "save annotation as..." menu item
	 */
	private JMenuItem saveasAnnotationMenuItem;

	/**
	 * the "print annotation" menu item
	 */
	private JMenuItem printAnnotationMenuItem;
	
	/**
	 * the "merge with annotation" menu item
	 */
	private JMenuItem mergeWithAnnotationMenuItem;
	
	/**
	 * the "split annotation" menu item
	 */
	private JMenuItem splitAnnotationMenuItem;
	
	/* Annotator related variables */
	
	/**
	 * the annotator the GUI displays
	 */
	private Annotator annotator;
	
	/**
	 * the corpus file of the current annotation;
	 * <code>null</code> if no annotation file has been chosen
	 */
	private File annotationFile;
	
	/**
	 * the annotation data file of the current annotation;
	 * <code>null</code> if no annotation data file has been chosen
	 */
	private File annotationDataFile;
	
	/* Schema editor related variables */
	
	/**
	 * the schema editor the GUI uses
	 */
	private SchemaEditor schemaEditor;
	
	/**
	 * the currently used schema file
	 */
	private File schemaFile;
	
	/**
	 * the corpus input format editor
	 */
	private CorpusFormatEditor corpusFormatEditor;
	
	/* Evaluation related variables */
	
	/**
	 * the evaluation manager
	 */
	private EvaluationTable evalMan;
	
	/**
	 * the complexity scorer computing the complexity score
	 */
	private GlobalComplexityScorer complexScorer;
	
	/**
	 * the markable counter computing the counts of annotated markables
	 */
	private MarkableCount markableCounter;
	
	/**
	 * the markable count distribution computing the distribution of annotated markables
	 */
	private MarkableCountDistribution markableCountDistribution;
	
	/**
	 * the tool for computing the complexity distribution of a corpus
	 */
	private ComplexityDistribution complexityDistribution;
	
	/**
	 * the tool for computing the complexity score table of a corpus
	 */
	private ComplexityTable complexityTable;
	
	/**
	 * the tool for creating and exporting the junctogram for a corpus
	 */
	private Junctogram junctogram;
	
	/* Menu items */
	
	private JMenuItem evalShowMenuItem;
	
	private JMenuItem countMarkablesMenuItem;
	
	private JMenuItem markableCountDistributionMenuItem;
	
	private JMenuItem globalComplexityMenuItem;
	
	private JMenuItem complexityDistributionMenuItem;
	
	private JMenuItem complexityScoreTableMenuItem;
	
	private JMenuItem schemaUsageMenuItem;
	
	private JMenuItem junctogramMenuItem;
	
	private JMenuItem editCorpusFormatMenuItem;
	
	private JMenuItem setTraDiscStandardMenuItem;

	private JMenuItem loadFormatSpecsMenuItem;
	
	private JMenuItem saveFormatSpecsMenuItem;

	
	/**
	 * Creates and shows the GUI main frame.
	 */
	protected GUI() {
		/* Set up main GUI frame */
		//create frame and set its properties
		guiFrame.addWindowListener(this);
		// Closing the window does nothing by itself and goes through windowClosing to exitProgram,
		// so the unsaved-changes prompts still run before the JVM stops.
		guiFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE); //catch program exit in windowClosing
		// The menu bar must be built before any call to menuSetAnnotationOpen, because that method
		// dereferences the menu item fields assigned in createMenuBar.
		guiFrame.setJMenuBar(createMenuBar()); //assign menu bar to frame
		guiFrame.setContentPane(createContentPane());
		guiFrame.setSize(800,600);
		guiFrame.setLocationRelativeTo(null); //center frame on screen
		guiFrame.setVisible(true);
		
		/* Create instances required by this GUI */
		schemaFile = null;
		// The editors and tools are created after the frame is visible and receive this GUI. The
		// frame is already shown while they are being built.
		schemaEditor = new SchemaEditor(this);
		annotationFile=null;
		annotationDataFile=null;
		// setHeader and the focus action both call the annotator, so it must exist before either
		// runs.
		annotator = new Annotator(this);
		evalMan = new EvaluationTable(this);
		complexScorer = new GlobalComplexityScorer(this);
		markableCounter = new MarkableCount(this);
		complexityDistribution = new ComplexityDistribution(this);
		markableCountDistribution = new MarkableCountDistribution(this);
		complexityTable = new ComplexityTable(this);
		corpusFormatEditor = new CorpusFormatEditor(this);
		junctogram = new Junctogram(this);
	    
		/* Initialize GUI text */
	    setHeader();
	    
	    /* Load and set frame icon */
	    //load icon
	   	URL imgURL = GUI.class.getResource("images/td.GIF");
	   	//set icon (image)
	   	guiFrame.setIconImage(new ImageIcon(imgURL).getImage());
	   	
	   	/* Create arrow key actions for navigation in annotator (when annotator open) */
	   	Action focusAnnotatorAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e){
				if(annotator.isAnnotationOpen()){
					//give focus to annotator
					annotator.getFocus();
				}
			} //actionPerformed
		}; //focusAnnotatorAction
		//associate action
		guiFrame.getRootPane().getActionMap().put("FOCUS_TO_ANNOTATOR",focusAnnotatorAction);
		//associate some keys to it
		//left arrow key:
		KeyStroke left = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0,false);
		// WHEN_FOCUSED bindings on the root pane fire only while the root pane itself holds focus.
		// The keys then hand focus to the annotator, and only when an annotation is open.
		guiFrame.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(left,"FOCUS_TO_ANNOTATOR");
		//right arrow key:
		KeyStroke right = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0,false);
		guiFrame.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(right,"FOCUS_TO_ANNOTATOR");
		//space key:
		KeyStroke space = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,0,false);
		guiFrame.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(space,"FOCUS_TO_ANNOTATOR");
	} //init


	
	/**
	 * @return the currently used schema file
	 */
	public File getSchemaFile() {
		return schemaFile;
	}

	/**
	 * Creates a GUI icon from an image file on disk. 
	 * @param path path of the image file, relative to the SchemaEditor class
	 * @return the icon if the image has been found or null
	 */
	protected static ImageIcon createImageIcon(String path) {
	    // The path is resolved relative to the SchemaEditor class, not this class. A missing image
	    // gives null, so callers must accept a null icon.
	    URL imgURL = SchemaEditor.class.getResource(path);
	    if (imgURL != null) {
	        return new ImageIcon(imgURL);
	    } else {
	        System.err.println("Couldn't find image resource: " + path); //debug
	        return null;
	    }
	}
	
	/* Menu bar item action methods */
	
	/**
	 * Shows the "about" dialog.
	 */
	private void showAboutDialog(){
	    //show message dialog
		JOptionPane.showMessageDialog(guiFrame,
				"<html><body><center><h2>" + PRGNAME +
				"</h2>" + "Released " + RELEASEDATE +
				"<h3>Authors: </h3><p>" +
				"Alex Example<br>" +
				"alex.example@mail.example<br>" +
				"Sam Sample<br>" +
				"sam.sample@mail.example<br>" +
				"</p></center></body></html>");
	} //showAboutDialog
	
	/**
	 * Shows where to find documentation and help.
	 */
	private void showAnn_helpDialog(){
		JOptionPane.showMessageDialog(guiFrame,
				"<html><body><p>" +
				"For documentation and help on " + PRGNAME + " refer to <br>" +
				"<i>http://docs.example/tools.html</i></p></body></html>");
	} //showAnn_helpDialog
	
	/**
	 * This method should be invoked if the user wants to exit the program. It shows return messages if an
	 * annotation / the schema has changes... If the user decides to exit the program the program will be closed.
	 * In the other case nothing will happen.
	 */
	private void exitProgram(){
		
		//ask user if program really should be exited if annotator is open and has changed
		if(annotator.isAnnotationChanged()){
			System.err.println("Annotation is open and has changed");
			
			//show input dialog
			int option = JOptionPane.showConfirmDialog(guiFrame,
					"Annotation has unsaved changes.\nExit program anyway?",
					"Really exit program?",
					JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			
			// YES exits at once, even if the schema also has unsaved changes, so the schema prompt
			// is not shown. Closing the dialog returns neither YES nor NO, so control falls
			// through to the schema check and then to exit.
			switch(option){
			case JOptionPane.YES_OPTION: System.exit(0); break;
			case JOptionPane.NO_OPTION: return;
			}
		} //annotation changed
		
		//ask user if program really should be exited if schema has changed
		if(schemaEditor.isSchemaChanged()){
			System.err.println("Schema has unsaved changes");
			
			int option = JOptionPane.showConfirmDialog(guiFrame,
					"Schema has unsaved changes.\nExit program anyway?",
					"Really exit program?",
					JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			
			// As above, a closed dialog matches neither case, and the program exits on the last
			// line.
			switch(option){
			case JOptionPane.YES_OPTION: System.exit(0); break;
			case JOptionPane.NO_OPTION: return;
			}
		} //schema has changed
        
        //exit program
        System.exit(0);
	} //exitProgram
	

	/**
	 * Loads a corpus file and creates a new annotation for it using the current schema.
	 */
	@SuppressWarnings("unused")
	private void newAnnotation(){
		//option for input dialog
		int option = -1;
		
		//check if opened annotation has changed and show Yes / No dialog
		if(annotator.isAnnotationChanged()){
			//show input dialog
			option = JOptionPane.showConfirmDialog(guiFrame,
					"Annotation has unsaved changes.\nProceed anyway?",
					"Discard unsaved changes?",
					JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			
			// A closed dialog matches neither case and continues as if YES had been chosen.
			switch(option){
			case JOptionPane.YES_OPTION: break;
			case JOptionPane.NO_OPTION: return;
			}
		} //if(annotator.isAnnotationChanged())
		
		//check if schema is non empty
		if(schemaEditor.getSchema().isEmpty()){
			JOptionPane.showMessageDialog(guiFrame,
				    "The schema is empty. Please edit/load schema!",
				    "Empty schema",
				    JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		//create file choosers
		JFileChooser fc = new JFileChooser();
		
		//show dialog to get corpus file
		fc.setDialogTitle("open corpus file");
		option = fc.showOpenDialog(guiFrame);
		
		File corpusFile;
		
		//check return option
		if(option == JFileChooser.APPROVE_OPTION){
			corpusFile = fc.getSelectedFile();
			
			//create annotation
			try{
				//create new annotation
				annotator.newAnnotation(corpusFile,schemaEditor.getSchema());
				//the new annotation has no files yet
				annotationFile = null;
				annotationDataFile = null;
				//activate annotator menu
				menuSetAnnotationOpen(true);
				//reset GUI annotation evaluation table display options
				evalMan.resetDisplayOptions();
				
			}catch(AnnotationException e){
				JOptionPane.showMessageDialog(guiFrame,
					    "Error Message: " + e.getMessage(),
					    "Could not create annotation.",
					    JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}			
		}else if(option == JFileChooser.CANCEL_OPTION){
			JOptionPane.showMessageDialog(guiFrame,"Operation canceled!");
			return;
		}
		
		// This also runs after an annotation error or a chooser error, which refreshes the title
		// from the annotator's current state.
		setHeader();
	} //newAnnotation
	
	/**
	 * Loads a corpus file and an annotation data file and displays the data collected from these two files
	 * in the main panel of the GUI.
	 */
	@SuppressWarnings("unused")
	private void openAnnotation(){
		//option for input dialog
		int option = -1;
		
		//check if opened annotation has changed and show Yes / No dialog
		if(annotator.isAnnotationChanged()){
			//show input dialog
			option = JOptionPane.showConfirmDialog(guiFrame,
					"Discard unsaved changes?",
					"Annotation has unsaved changes.\nProceed anyway?",
					JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			
			// A closed dialog matches neither case and proceeds like YES. The same holds for the
			// schema check below.
			switch(option){
			case JOptionPane.YES_OPTION: break;
			case JOptionPane.NO_OPTION: return;
			}
		} //if(annotator.isAnnotationChanged())
		
		//check if schema has changed and show Yes / No dialog
		if(schemaEditor.isSchemaChanged()){
			//show input dialog
			option = JOptionPane.showConfirmDialog(guiFrame,
					"Discard unsaved changes?",
					"Current Schema has unsaved changes.\nProceed anyway?",
					JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			
			switch(option){
			case JOptionPane.YES_OPTION: break;
			case JOptionPane.NO_OPTION: return;
			}
		} //if(schemaEditor.isSchemaChanged())

		// Create a file chooser for getting the annotation corpus file name
		JFileChooser fc = new JFileChooser();
		
		fc.setDialogTitle("open annotated corpus file");
		
		option = fc.showOpenDialog(guiFrame);
		
		//check return option
		if(option == JFileChooser.APPROVE_OPTION){
			File annoFile = fc.getSelectedFile();
			
			// Create a file chooser for getting the annotation data file name
			File dir = fc.getCurrentDirectory();
			// A fresh chooser is used for the second file, starting in the directory of the first,
			// so the user picks the data file next to the corpus.
			fc = new JFileChooser();
			fc.setCurrentDirectory(dir);
			fc.setDialogTitle("open annotation data file");
			
			option = fc.showOpenDialog(guiFrame);
			
			//check option
			if(option == JFileChooser.APPROVE_OPTION){
				File annoDataFile = fc.getSelectedFile();
				// Corpus and data file must be different files. The loop repeats until they differ
				// or the user cancels, and a cancel aborts the whole operation.
				boolean same = annoDataFile.equals(annoFile);
				if(same){
					do{
						JOptionPane.showMessageDialog(guiFrame,
							    "Annotation data and corpus files must be different!");
						option = fc.showOpenDialog(guiFrame);
						if(option!=JFileChooser.APPROVE_OPTION){
							JOptionPane.showMessageDialog(guiFrame,"Operation canceled!");
							return;
						}
						annoDataFile = fc.getSelectedFile();
						same = annoDataFile.equals(annoFile);
					}while(same==true);
				}
				
				try{
					//open annotation
					annotator.openAnnotation(annoFile,annoDataFile);
					// The file names change only once the annotation has opened.
					annotationFile = annoFile;
					annotationDataFile = annoDataFile;
					//activate annotator menu
					menuSetAnnotationOpen(true);
					//check complexity table compatibility
					complexityTable.ensureCompatibility();
					//reset GUI annotation evaluation table display options
					evalMan.resetDisplayOptions();
					
				}catch(Exception e){
					JOptionPane.showMessageDialog(guiFrame,
						    "Error Message: " + e.getMessage(),
						    "Could not open annotations.",
						    JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}else{
				JOptionPane.showMessageDialog(guiFrame,"Operation canceled!");
				return;
			}
		}else{
			JOptionPane.showMessageDialog(guiFrame,"Operation canceled!");
			return;
		}
		
		// These steps run after a failed open as well, because the catch does not return. The
		// schema file is cleared so that a later schema save asks for a file instead of
		// overwriting the previous one.
		setHeader();
		schemaFile = null;
	} //openAnnotation
	
	/**
	 * Merges the open annotation with an annotation chosen by the user (corpus and annotation data file).
	 */
	@SuppressWarnings("unused")
	private void mergeWithAnnotation(){
		//check if an annotation is open
		if(!annotator.isAnnotationOpen()){
			JOptionPane.showMessageDialog(guiFrame,"Only possible if an annotation is open");
			return;
		}
		
		//option for input dialog
		int option = -1;
		
		//check if opened annotation has changed and show Yes / No dialog
		if(annotator.isAnnotationChanged()){
			//show input dialog asking user wether to proceed
			option = JOptionPane.showConfirmDialog(guiFrame,
					"Proceed and loose changes?",
					"Annotation has unsaved changes.",
					JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			
			switch(option){
			case JOptionPane.YES_OPTION: break;
			case JOptionPane.NO_OPTION: return;
			}
		} //if(annotator.isAnnotationChanged())
		
		//create annotation corpus and data files
		File mergeCorpusFile = null, mergeDataFile = null;

		// Create file choosers
		JFileChooser fc = new JFileChooser();		
		
		//show dialog to get corpus file name
		fc.setDialogTitle("open annotated corpus file to merge");
		
		option = fc.showOpenDialog(guiFrame);		
		
		//check return option
		if(option == JFileChooser.APPROVE_OPTION){
			//get selected corpus file
			mergeCorpusFile = fc.getSelectedFile();
			
			//get the directory
			File dir = fc.getCurrentDirectory();
			
			//get new file chooser
			fc = new JFileChooser();
			
			//set the current directory of the file chooser to the directory just selected
			fc.setCurrentDirectory(dir);
			
			//show dialog to get data file name
			fc.setDialogTitle("open annotation data file to merge");
			
			option = fc.showOpenDialog(guiFrame);			
			
			//check return option
			if(option == JFileChooser.APPROVE_OPTION){
				//get selected data file
				mergeDataFile = fc.getSelectedFile();
				
				//check if corpus and data filename are different
				boolean same = mergeDataFile.equals(mergeCorpusFile);
				// The same rule as in openAnnotation applies: the data file must differ from the
				// corpus file, or the user cancels.
				if(same){
					do{
						JOptionPane.showMessageDialog(guiFrame,
							    "Annotation data and corpus files must be different!");
						option = fc.showOpenDialog(guiFrame);
						if(option!=JFileChooser.APPROVE_OPTION){
							JOptionPane.showMessageDialog(guiFrame,"Operation canceled!");
							return;
						} //if(option!=JFileChooser.APPROVE_OPTION)
						mergeDataFile = fc.getSelectedFile();
						same = mergeDataFile.equals(mergeCorpusFile);
					}while(same==true); //do
				} //if(same)
				
				//import data if files are valid
				try{
					//merge annotation
					annotator.mergeWithAnnotation(mergeCorpusFile, mergeDataFile);
					
					//activate annotator menu
					menuSetAnnotationOpen(true);
					//reset GUI annotation evaluation table display options
					evalMan.resetDisplayOptions();
				}catch(Exception e){
					JOptionPane.showMessageDialog(guiFrame,
						    "Error Message: " + e.getMessage(),
						    "Could not merge annotations.",
						    JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
				
			}else{
				JOptionPane.showMessageDialog(guiFrame,"Operation canceled!");
				return;
			} //if-else user chose a data file
		}else{
			JOptionPane.showMessageDialog(guiFrame,"Operation canceled!");
			return;
		} //if-else user chose a corpus file
		
		// After a merge, the annotation no longer matches any single pair of files or the old
		// schema file. Clearing them makes the next save ask for new files.
		schemaFile = null;
		annotationFile = null;
		annotationDataFile = null;
		
		setHeader();
	} //mergeWithAnnotation
	
	/**
	 * Splits the open annotation into two annotations, each saved to a corpus and an annotation data file
	 * chosen by the user.
	 */
	@SuppressWarnings("unused")
	private void splitAnnotation(){
		//check if an annotation is open
		if(!annotator.isAnnotationOpen()){
			JOptionPane.showMessageDialog(guiFrame,"Only possible if an annotation is open");
			return;
		}
		
		//option for input dialog
		int option = -1;
		
		//create annotation corpus and data files
		File corpusFile1 = null, dataFile1 = null, corpusFile2 = null, dataFile2 = null;
		
		//create file choosers
		JFileChooser fc = new JFileChooser();
		
		//show dialog to get first corpus file name
		fc.setDialogTitle("save first annotation corpus file");		
		// Four files are asked for in turn. Each must differ from all files chosen before it, and
		// any existing file needs an overwrite confirmation. A cancel at any point aborts before
		// anything is written.
		option = fc.showSaveDialog(guiFrame);
		
		// A chooser result other than APPROVE or CANCEL, such as an error, skips the assignment
		// and continues with this file still null.
		if(option == JFileChooser.CANCEL_OPTION){
			JOptionPane.showMessageDialog(guiFrame,"Operation Canceled!");
			return;
		}else if(option == JFileChooser.APPROVE_OPTION){

			corpusFile1 = fc.getSelectedFile();
			
			//check if file name exists
			boolean exists = corpusFile1.exists();
			
			//ask user if file should be overwritten if file exists
			while(exists){
				option = JOptionPane.showConfirmDialog(guiFrame,
					    corpusFile1.getName() + " already exists. Overwrite?",
					    "Please confirm",
					    JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
				
				if(option == JOptionPane.YES_OPTION){
					exists=false;
				}
				
				if(option == JOptionPane.NO_OPTION){					
					option = fc.showSaveDialog(guiFrame);
					if(option==JFileChooser.CANCEL_OPTION){
						JOptionPane.showMessageDialog(guiFrame,"Operation Canceled!");
						return;
					}
					if(option==JFileChooser.APPROVE_OPTION){					
						corpusFile1 = fc.getSelectedFile();
					}
					exists = corpusFile1.exists();
				}
			}//while(exists)	
		}
		
		// Create a file chooser for getting an first annotation data file name
		File dir = fc.getCurrentDirectory();
		fc = new JFileChooser();
		fc.setCurrentDirectory(dir);
		fc.setDialogTitle("save first annotation data file:");
		
		option = fc.showSaveDialog(guiFrame);
		
		if(option == JFileChooser.CANCEL_OPTION){
			JOptionPane.showMessageDialog(guiFrame,"Operation Canceled!");
			return;
		}else if(option == JFileChooser.APPROVE_OPTION){
			dataFile1 = fc.getSelectedFile();
						
			//check if file name exists
			boolean exists = dataFile1.exists();
			// The first data file must differ from the first corpus file.
			boolean same = dataFile1.equals(corpusFile1);
			//ask user if file should be overwritten if file exists
			while(exists || same){
				if(exists){
					option = JOptionPane.showConfirmDialog(guiFrame,
						    dataFile1.getName() + " already exists. Overwrite?",
						    "Please confirm",
						    JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
					
					//if yes -> continue after while
					if(option == JOptionPane.YES_OPTION){
						exists=false;
					}
					
					//if no -> choose another file
					if(option == JOptionPane.NO_OPTION){					
						option = fc.showSaveDialog(guiFrame);
						if(option==JFileChooser.CANCEL_OPTION){
							JOptionPane.showMessageDialog(guiFrame,"Operation Canceled!");
							return;
						}
						if(option==JFileChooser.APPROVE_OPTION){					
							dataFile1 = fc.getSelectedFile();
						}
						exists = dataFile1.exists();
						same = dataFile1.equals(corpusFile1);
					}
				}
				if(same){
				    //show message to choose another filename
					JOptionPane.showMessageDialog(guiFrame,
						    "Please choose a different filename",
						    "Filename already chosen",
						    JOptionPane.WARNING_MESSAGE);
					//show save dialog
					option = fc.showSaveDialog(guiFrame);
					//return if cancel chosen
					if(option == JFileChooser.CANCEL_OPTION){
						JOptionPane.showMessageDialog(guiFrame,"Operation Canceled!");
						return;
					}
					//otherwise get file
					if(option == JFileChooser.APPROVE_OPTION){					
						dataFile1 = fc.getSelectedFile();
					}
					exists = dataFile1.exists();
					same = dataFile1.equals(corpusFile1);
				}
			}//while(exists||same)
		} //if(option == JFileChooser.APPROVE_OPTION)
		
		// Create a file chooser for getting a second annotation corpus file name
		dir = fc.getCurrentDirectory();
		fc = new JFileChooser();
		fc.setCurrentDirectory(dir);
		fc.setDialogTitle("save second annotation corpus file");
		
		option = fc.showSaveDialog(guiFrame);
		
		if(option == JFileChooser.CANCEL_OPTION){
			JOptionPane.showMessageDialog(guiFrame,"Operation Canceled!");
			return;
		}else if(option == JFileChooser.APPROVE_OPTION){
			corpusFile2 = fc.getSelectedFile();
			
			//check if file name exists
			boolean exists = corpusFile2.exists();
			// The second corpus file must differ from both files of the first half.
			boolean same = corpusFile2.equals(corpusFile1) || corpusFile2.equals(dataFile1);
			//ask user if file should be overwritten if file exists
			while(exists||same){
				if(exists){
					option = JOptionPane.showConfirmDialog(guiFrame,
						    corpusFile2.getName() + " already exists. Overwrite?",
						    "Please confirm",
						    JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
					
					if(option == JOptionPane.YES_OPTION){
						exists=false;
					}
					
					if(option == JOptionPane.NO_OPTION){					
						option = fc.showSaveDialog(guiFrame);
						if(option==JFileChooser.CANCEL_OPTION){
							JOptionPane.showMessageDialog(guiFrame,"Operation Canceled!");
							return;
						}
						if(option==JFileChooser.APPROVE_OPTION){					
							corpusFile2 = fc.getSelectedFile();
						}
						exists = corpusFile2.exists();
						same = corpusFile2.equals(corpusFile1) || corpusFile2.equals(dataFile1);
					}
				}//if(exists)
				if(same){
				    //show message to choose another filename
					JOptionPane.showMessageDialog(guiFrame,
						    "Please choose a different filename",
						    "Filename already chosen",
						    JOptionPane.WARNING_MESSAGE);
					//show save dialog
					option = fc.showSaveDialog(guiFrame);
					//return if cancel chosen
					if(option == JFileChooser.CANCEL_OPTION){
						JOptionPane.showMessageDialog(guiFrame,"Operation Canceled!");
						return;
					}
					//otherwise get file
					if(option == JFileChooser.APPROVE_OPTION){					
						corpusFile2 = fc.getSelectedFile();
					}
					exists = corpusFile2.exists();
					same = corpusFile2.equals(corpusFile1) || corpusFile2.equals(dataFile1);
				}
			}//while(exists||same)
		} // if(option == JFileChooser.APPROVE_OPTION)
		
		// Create a file chooser for getting an second annotation data file name
		dir = fc.getCurrentDirectory();
		fc = new JFileChooser();
		fc.setCurrentDirectory(dir);
		fc.setDialogTitle("save second annotation data file:");
		
		option = fc.showSaveDialog(guiFrame);
		
		if(option == JFileChooser.CANCEL_OPTION){
			JOptionPane.showMessageDialog(guiFrame,"Operation Canceled!");
			return;
		}else if(option == JFileChooser.APPROVE_OPTION){
			dataFile2 = fc.getSelectedFile();
			
			//check if file name exists
			boolean exists = dataFile2.exists();
			// The second data file must differ from all three files chosen earlier.
			boolean same = dataFile2.equals(corpusFile1) || dataFile2.equals(corpusFile2) || dataFile2.equals(dataFile1);
			//ask user if file should be overwritten if file exists
			while(exists || same){
				if(exists){
					option = JOptionPane.showConfirmDialog(guiFrame,
						    dataFile2.getName() + " already exists. Overwrite?",
						    "Please confirm",
						    JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
					
					//if yes -> continue after while
					if(option == JOptionPane.YES_OPTION){
						exists=false;
					}
					
					//if no -> choose another file
					if(option == JOptionPane.NO_OPTION){					
						option = fc.showSaveDialog(guiFrame);
						if(option==JFileChooser.CANCEL_OPTION){
							JOptionPane.showMessageDialog(guiFrame,"Operation Canceled!");
							return;
						}
						if(option==JFileChooser.APPROVE_OPTION){					
							dataFile2 = fc.getSelectedFile();
						}
						exists = dataFile2.exists();
						same = dataFile2.equals(corpusFile1) || dataFile2.equals(corpusFile2) || dataFile2.equals(dataFile1);
					}
				}
				if(same){
				    //show message to choose another filename
					JOptionPane.showMessageDialog(guiFrame,
						    "Please choose a different filename",
						    "Filename already chosen",
						    JOptionPane.WARNING_MESSAGE);
					//show save dialog
					option = fc.showSaveDialog(guiFrame);
					//return if cancel chosen
					if(option == JFileChooser.CANCEL_OPTION){
						JOptionPane.showMessageDialog(guiFrame,"Operation Canceled!");
						return;
					}
					//otherwise get file
					if(option == JFileChooser.APPROVE_OPTION){					
						dataFile2 = fc.getSelectedFile();
					}
					exists = dataFile2.exists();
					same = dataFile2.equals(corpusFile1) || dataFile2.equals(corpusFile2) || dataFile2.equals(dataFile1);
				}
			}//while(exists||same)
		}//if(option == JFileChooser.APPROVE_OPTION)
		
		// Splitting writes new files but leaves the open annotation and its files unchanged.
		try{
			//split annotation		
			annotator.splitAnnotation(corpusFile1, dataFile1, corpusFile2, dataFile2);
		}catch(Exception e){
			JOptionPane.showMessageDialog(guiFrame,
				    "Error Message: " + e.getMessage(),
				    "Could not split Annotation.",
				    JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		// The schema file is cleared even if the split failed.
		schemaFile = null;
	}

	/**
	 * Will close the current annotation. If an annotation is open this method will undo the effects of
	 * the calling the method {@link #openAnnotation()}. The annotator (component) will be hidden and the
	 * annotation menu items will be disabled.
	 */
	@SuppressWarnings("unused")
	private void closeAnnotation(){
		//check if opened annotation has changed and show Yes / No dialog
		if(annotator.isAnnotationChanged()){
			//show input dialog
			int option = JOptionPane.showConfirmDialog(guiFrame,
					"Annotation has unsaved changes. Proceed and loose changes?",
					"Please confirm",
					JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			
			// A closed dialog matches neither case and closes the annotation anyway.
			switch(option){
			case JOptionPane.YES_OPTION: break;
			case JOptionPane.NO_OPTION: return;
			}
		} //if(annotator.isAnnotationChanged())
		
		// After hiding, the menus, file fields, title and evaluation table are reset, so the GUI
		// shows the "no annotation active" state again.
		annotator.hide();
		menuSetAnnotationOpen(false);
		annotationFile = null;
		annotationDataFile = null;
		setHeader();
		evalMan.hide();
		evalMan.resetDisplayOptions();
	} //closeAnnotation
	
	/**
	 * If an annotation is open this method will save the changes made in the annotation back to the file(s)
	 * the annotation has been opened from. The file will be overwritten without question to the user.
	 */
	@SuppressWarnings("unused")
	private void saveAnnotation(){
		//check if annotation files have been selected
		if(annotationFile==null || annotationDataFile==null){
			saveasAnnotation();
		}else{ //main part
			try{
				//save annotation		
				annotator.saveAnnotation(annotationFile,annotationDataFile);
				JOptionPane.showMessageDialog(guiFrame, "Annotation saved!");
				
			}catch(Exception e){
				JOptionPane.showMessageDialog(guiFrame,
					    "Error Message: " + e.getMessage(),
					    "Could not save annotation.",
					    JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		} //main part
		
		setHeader();
	} //saveAnnotation
	
	/**
	 * Will save the opened annotation to new corpus and annotation data files.
	 */
	@SuppressWarnings("unused")
	private void saveasAnnotation(){
		// Create a file chooser for getting an annotation corpus file name
		JFileChooser fc = new JFileChooser();
		
		fc.setDialogTitle("save corpus");
		
		//get default dir
		File cd = new File(System.getProperty("user.home"));
		cd = new File(cd,"Desktop");
		System.err.println(cd.getAbsolutePath());
		
		int option = fc.showSaveDialog(guiFrame);
		
		if(option == JFileChooser.CANCEL_OPTION){
			JOptionPane.showMessageDialog(guiFrame,"Operation canceled!");
			return;
		}
		
		System.err.println(System.getProperties());
		
		File annoFile = null;
		
		if(option == JFileChooser.APPROVE_OPTION){
			annoFile = fc.getSelectedFile();
			
			boolean exists = annoFile.exists();
			
			// The loop ends on YES, or when a newly chosen file does not exist. The existence
			// check reuses the old file if the chooser returned neither APPROVE nor CANCEL.
			while(exists){
				option = JOptionPane.showConfirmDialog(guiFrame,
					    annoFile.getName() + " already exists. Overwrite?",
					    "Please confirm",
					    JOptionPane.YES_NO_OPTION);
				
				if(option == JOptionPane.YES_OPTION){
					exists=false;
					continue;
				}
				
				if(option == JOptionPane.NO_OPTION){					
					option = fc.showSaveDialog(guiFrame);
					if(option==JFileChooser.APPROVE_OPTION){
						annoFile = fc.getSelectedFile();
					}
					exists = annoFile.exists();
					if(option==JFileChooser.CANCEL_OPTION){
						JOptionPane.showMessageDialog(guiFrame,"Operation canceled!");
						return;
					}
					continue;
				}
			}
		}//if-else
		
		// Create a file chooser for getting an annotation data file name
		File dir = fc.getCurrentDirectory();
		fc = new JFileChooser();
		fc.setCurrentDirectory(dir);
		fc.setDialogTitle("save annotation data");
		
		option = fc.showSaveDialog(guiFrame);
		
		if(option == JFileChooser.CANCEL_OPTION){
			JOptionPane.showMessageDialog(guiFrame,"Operation canceled!");
			return;
		}
		
		File annoDataFile = null;
		
		if(option == JFileChooser.APPROVE_OPTION){
			annoDataFile = fc.getSelectedFile();
			
			// The data file must differ from the corpus file, and an existing file must be
			// confirmed, before both fields are updated.
			boolean same = annoDataFile.equals(annoFile);
			boolean exists = annoDataFile.exists();
			
			while(exists || same){
				
				if(exists){
					//show dialog
					option = JOptionPane.showConfirmDialog(guiFrame,
						    annoDataFile.getName() + " already exists. Overwrite?",
						    "Please confirm",
						    JOptionPane.YES_NO_OPTION);
					
					if(option == JOptionPane.YES_OPTION){
						exists=false;
					}else{
						option = fc.showSaveDialog(guiFrame);
						if(option==JFileChooser.APPROVE_OPTION){
							annoDataFile = fc.getSelectedFile();
							exists = annoDataFile.exists();
							same = annoDataFile.equals(annoFile);
						}
						if(option==JFileChooser.CANCEL_OPTION){
							JOptionPane.showMessageDialog(guiFrame,"Operation canceled!");
							return;
						}
					}
				}
				
				if(same){					
					JOptionPane.showMessageDialog(guiFrame,
						    "Annotation corpus and data files must have different names!",
						    "Please enter other name",
						    JOptionPane.INFORMATION_MESSAGE);
					
					//get file name
					option = fc.showSaveDialog(guiFrame);
					if(option==JFileChooser.APPROVE_OPTION){
						annoDataFile = fc.getSelectedFile();
						exists = annoDataFile.exists();
						same = annoDataFile.equals(annoFile);
					}
					if(option==JFileChooser.CANCEL_OPTION){
						JOptionPane.showMessageDialog(guiFrame,"Operation canceled!");
						return;
					}
				} //if(same)
			} //while(exists || same)
		}//if-else
		
		// Both fields are set only after both files have been chosen. A cancel earlier leaves the
		// previous files in place.
		annotationFile = annoFile;
		annotationDataFile = annoDataFile;

		// Both fields are now non-null, so saveAnnotation writes directly instead of returning
		// here.
		saveAnnotation();
	}

	/**
	 * Enables and disables annotator menu items depending on the value of open.
	 * @param open flag indicating whether the annotation menu items should be enabled (true) or disabled (false);
	 * the input format menu items are set the opposite way
	 */
	private void menuSetAnnotationOpen(boolean open){
		// Annotation and evaluation items follow the open state. Input format items follow the
		// opposite state, so the format cannot be changed while an annotation is open. The
		// complexity score table item is not touched and stays enabled.
		closeAnnotationMenuItem.setEnabled(open);
		saveAnnotationMenuItem.setEnabled(open);
		saveasAnnotationMenuItem.setEnabled(open);
		printAnnotationMenuItem.setEnabled(open);
		mergeWithAnnotationMenuItem.setEnabled(open);
		splitAnnotationMenuItem.setEnabled(open);
		evalShowMenuItem.setEnabled(open);
		countMarkablesMenuItem.setEnabled(open);
		markableCountDistributionMenuItem.setEnabled(open);
		globalComplexityMenuItem.setEnabled(open);
		complexityDistributionMenuItem.setEnabled(open);
		junctogramMenuItem.setEnabled(open);
		schemaUsageMenuItem.setEnabled(open);
		editCorpusFormatMenuItem.setEnabled(!open);
		loadFormatSpecsMenuItem.setEnabled(!open);
		saveFormatSpecsMenuItem.setEnabled(!open);
		setTraDiscStandardMenuItem.setEnabled(!open);
	} //menuSetAnnotationOpen
	
	/**
	 * Reloads the currently open annotation.
	 */
	public void reloadAnnotation(){
		// The annotator is reloaded first so that the evaluation table updates from the reloaded
		// data.
		annotator.reloadAnnotation();
		evalMan.update();
		evalMan.loadActiveMarkables();
	} //reloadAnnotation
	
	
	/* Schema menu action methods */
	
	/**
	 * If no annotation is currently open the schema editor will be opened. If an annotation is
	 * currently open, the user must confirm this option in a modal dialog.
	 */
	private void editSchema(){
		//check for open annotation and give warning if necessary
		if(annotator.isAnnotationOpen()){
			//ask if proceed
			int option = JOptionPane.showConfirmDialog(guiFrame,
				    "Annotation is open. Really edit schema?",
				    "Please decide",
				    JOptionPane.OK_CANCEL_OPTION);
			
			// Any answer other than OK, including closing the dialog, cancels editing.
			if(option !=JOptionPane.OK_OPTION){
				return;
			}else{
				// With an annotation open, the editor is opened with fixed dimensions; without
				// one, the dimensions are freely editable.
				schemaEditor.setFixDimensions(true);
			}
		}else{ //otherwise switch off fixed dimensions
			schemaEditor.setFixDimensions(false);
		}
		
		//show schema editor
		schemaEditor.show();
	}
	
	/**
	 * Shows the schema overview dialog
	 */
	private void showSchemaOverview(){
		new SchemaOverview(this);
	}
	
	/**
	 * Shows the schema usage dialog
	 */
	private void showSchemaUsage(){
		new SchemaUsage(this);
	}
	
	/**
	 * If no annotation is open, the schema editor is emptied; unsaved schema changes may be saved first.
	 */
	@SuppressWarnings("unused")
	private void newSchema(){
		//check for open annotation and give warning,canceling via modal dialog
		if(annotator.isAnnotationOpen()){
			// Replacing the schema is refused while an annotation is open. The same rule applies
			// in openSchema.
			JOptionPane.showMessageDialog(guiFrame,
				    "You cannot change to a new schema if an annotation is open",
				    "Opening new schema: Error",
				    JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		//check if schema editor has changed
		if(schemaEditor.isSchemaChanged()){
			//ask if user wants to save the schema
			int option = JOptionPane.showConfirmDialog(guiFrame,
				    "The schema has unsaved changes. Save it now?",
				    "Create new empty schema",
				    JOptionPane.YES_NO_OPTION);
			
			// Answering NO discards the changes. Because saveSchema may open a save dialog,
			// cancelling that dialog also discards them.
			if(option == JOptionPane.YES_OPTION){
				saveSchema();
			}
		}
		
		//create new empty schema
		schemaEditor.newSchema(true);
		schemaFile = null;
		
		//check complexity table compatibility
		complexityTable.ensureCompatibility();
		
		//show info
    	JOptionPane.showMessageDialog(guiFrame,
			    "Schema editor is now empty!");
    }//newSchema()
	
	/**
	 * If no annotation is currently open the schema editor will be switched to the given schema
	 */
	@SuppressWarnings("unused")
    private void openSchema(){
		//check for open annotation and give warning,canceling via modal dialog
		if(annotator.isAnnotationOpen()){
			JOptionPane.showMessageDialog(guiFrame,
				    "You cannot change to another schema if an annotation is open",
				    "Open existing schema: Error",
				    JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		//check if schema editor has changed
		if(schemaEditor.isSchemaChanged()){
			//ask if user wants to save the schema
			int option = JOptionPane.showConfirmDialog(guiFrame,
				    "The schema has unsaved changes. Save it now?",
				    "Open existing schema",
				    JOptionPane.YES_NO_OPTION);
			
			if(option == JOptionPane.YES_OPTION){
				saveSchema();
			}
		}

		// Create a file chooser for getting the schema file name
		JFileChooser fc = new JFileChooser();
		
		fc.setDialogTitle("open schema file");
		
		int option = fc.showOpenDialog(guiFrame);
		
		//check return option
		if(option == JFileChooser.APPROVE_OPTION){
			File file = fc.getSelectedFile();
			
			//open schema
			try {
				schemaEditor.openSchema(file);
				//check complexity table compatibility
				complexityTable.ensureCompatibility();
			} catch (FileNotFoundException e) {
				JOptionPane.showMessageDialog(guiFrame,
					    "Could not open schema file " + file.getName() + "!",
					    "Open existing schema: Error",
					    JOptionPane.ERROR_MESSAGE);
				//can't proceed --> return
				return;
			} catch (SchemaException e) {
				JOptionPane.showMessageDialog(guiFrame,
					    "Format error in schema file " + file.getName() + "!",
					    "Open existing schema: Error",
					    JOptionPane.ERROR_MESSAGE);
				//can't proceed --> return
				return;
			}
			
			// A null schema after a successful call is treated like an unreadable file.
			if(schemaEditor.getSchema()==null){
				JOptionPane.showMessageDialog(guiFrame,
					    "Could not open schema file " + file.getName() + "!",
					    "Open existing schema: Error",
					    JOptionPane.ERROR_MESSAGE);
				//can't proceed --> return
				return;
			}
			schemaFile = file;
		}
	}
	
	
	/**
	 * Merges the schema currently used in the schema editor with a schema file chosen by the user
	 * and reloads the annotation.
	 */
	@SuppressWarnings("unused")
	private void mergeSchema(){
		//check if annotation is open and has unsaved changes
		if(annotator.isAnnotationOpen() && annotator.isAnnotationChanged()){
			//show input dialog
			int option = JOptionPane.showConfirmDialog(guiFrame,
					"Proceed without saving?",
					"Annotation has unsaved changes.",
					JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
			
			switch(option){
				case JOptionPane.YES_OPTION: break;
				case JOptionPane.NO_OPTION: return;
			}
		} // if(annotator.isAnnotationOpen()...)
		
		File mergeSchemaFile = null;

		// Create file choosers
		JFileChooser fc = new JFileChooser();		
		
		//show dialog
		fc.setDialogTitle("open schema file to merge");
		
		int option = fc.showOpenDialog(guiFrame);		
		
		//check return option
		if(option == JFileChooser.APPROVE_OPTION){
			//get selected schema file
			mergeSchemaFile = fc.getSelectedFile();
		}else{
			JOptionPane.showMessageDialog(guiFrame,"Operation canceled!");
			return;
		} // if-else user chose a schema file
		
		//import schema			
		try{			
			//merge schema
			schemaEditor.mergeWithSchema(mergeSchemaFile);
			
			//reload annotation
			reloadAnnotation();
			//reset GUI annotation evaluation table display options
			evalMan.resetDisplayOptions();
		}catch(Exception e){
			JOptionPane.showMessageDialog(guiFrame,
				    "Error Message: " + e.getMessage(),
				    "Could not merge schema.",
				    JOptionPane.ERROR_MESSAGE);
			e.printStackTrace();
		}
		// The merged schema no longer matches its former file, so the next save asks for a file.
		schemaFile = null;
		
		setHeader();
	}

	/**
	 * Saves the schema of <code>schemaEditor</code> to the current schema file, or asks for a file
	 * via {@link #saveasSchema()} if there is none.
	 */
	private void saveSchema(){
		// With no known file, saving goes through saveasSchema. That method sets schemaFile before
		// calling back here, so the two do not recurse.
		if(schemaFile != null){
			try {
				schemaEditor.saveSchema(schemaFile);
				JOptionPane.showMessageDialog(guiFrame, "Schema saved!");
			} catch (IOException ex) {
				// A write failure and an empty-schema failure get separate messages. The schema
				// file stays set in both cases.
				JOptionPane.showMessageDialog(guiFrame, "Could not save schema to file " + schemaFile.getName() + ": Write error",
						"Save schema: Error", JOptionPane.ERROR_MESSAGE);
			} catch (SchemaException ex) {
				JOptionPane.showMessageDialog(guiFrame, "Could not save schema to file " + schemaFile.getName() + ": It seems to be empty",
						"Save schema: Error", JOptionPane.ERROR_MESSAGE);
			}
		}else{
			saveasSchema();
		}
		
	} //save
	
	/** 
	 * this method saves the schema from the schema editor to a file specified by the user.
	 */
	private void saveasSchema(){
		// Create a file chooser for getting the schema file to save to
		JFileChooser fc = new JFileChooser();
		
		fc.setDialogTitle("save schema");
		
		int option = fc.showSaveDialog(guiFrame);
		
		if(option == JFileChooser.APPROVE_OPTION){
			File file = fc.getSelectedFile();
			
			boolean exists = file.exists();
			
			while(exists){
				option = JOptionPane.showConfirmDialog(guiFrame,
					    file.getName() + " already exists. Overwrite?",
					    "Save schema",
					    JOptionPane.YES_NO_OPTION);
				
				// Any answer except NO, including closing the dialog, counts as consent to
				// overwrite.
				if(option != JOptionPane.NO_OPTION){
					exists=false;					
				}else{				
					option = fc.showSaveDialog(guiFrame);
					if(option==JFileChooser.APPROVE_OPTION){
						file = fc.getSelectedFile();
					}else{
						JOptionPane.showMessageDialog(guiFrame,
							    "Operation canceled!",
							    "Save schema", JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					exists = file.exists();
				}
			}
			
			// The schema file is remembered before saving, so it stays set even if the save fails.
			schemaFile = file;
			
			saveSchema();
		}
	}

	/**
	 * opens a dialog to select a file containing corpus input format specifications and loads them
	 * into the corpus format editor
	 * (should only be used if no annotation is open!)
	 */
	private void loadCorpusFormat(){
		// Create a file chooser for getting the corpus format file name
		JFileChooser fc = new JFileChooser();
		
		fc.setDialogTitle("load input format specifications");
		
		// Nothing here checks for an open annotation. The menu items calling this are disabled
		// while one is open.
		int option = fc.showOpenDialog(guiFrame);
		
		//check return option
		if(option == JFileChooser.APPROVE_OPTION){
			File file = fc.getSelectedFile();
			
			//open corpus format
			try {
				corpusFormatEditor.openCorpusFormat(file);
				JOptionPane.showMessageDialog(guiFrame, "Corpus format loaded!");
			} catch (FileNotFoundException e) {
				JOptionPane.showMessageDialog(guiFrame,
					    "Could not open corpus format file " + file.getName() + "!",
					    "Open corpus format: Error",
					    JOptionPane.ERROR_MESSAGE);
				//can't proceed --> return
				return;
			} catch (Exception e) {
				JOptionPane.showMessageDialog(guiFrame,
					    "Format error in corpus format file " + file.getName() + "!",
					    "Open corpus format: Error",
					    JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
	}
	
	/**
	 * opens a dialog to save current corpus input format specifications to a file.
	 */
	private void saveCorpusFormat(){
		// Create a file chooser for getting the corpus format file to save to
		JFileChooser fc = new JFileChooser();
		
		fc.setDialogTitle("save input format specifications");
		
		int option = fc.showSaveDialog(guiFrame);
		
		// Cancelling the first chooser returns silently, without the message shown on later
		// cancels.
		if(option != JFileChooser.APPROVE_OPTION){
			return;
		}
		
		File file = fc.getSelectedFile();
		
		boolean exists = file.exists();
		
		while(exists){
			option = JOptionPane.showConfirmDialog(guiFrame,
					file.getName() + " already exists. Overwrite?",
					"Save corpus format",
				    JOptionPane.YES_NO_OPTION);
			
			// As in saveasSchema, closing the dialog counts as consent to overwrite.
			if(option != JOptionPane.NO_OPTION){
				exists = false;
			}else{
				option = fc.showSaveDialog(guiFrame);
				if(option==JFileChooser.APPROVE_OPTION){
					file = fc.getSelectedFile();					
				}else{
					JOptionPane.showMessageDialog(guiFrame,
						    "Operation canceled!",
						    "Save corpus format", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				exists = file.exists();
			}
		}
		
		try {
			corpusFormatEditor.saveCorpusFormat(file);
			JOptionPane.showMessageDialog(guiFrame, "Corpus format saved!");
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(guiFrame,
					"Could not save to file " + file.getName() + "!",
					"Save corpus format: Error",
				    JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	/* Evaluation menu action methods */
	
	/**
	 * This method invokes the {@code show} method on {@code evalMan}.
	 */
	private void evalShow(){
		evalMan.show();
	} //evalShow
	
	/**
	 * Computes the global complexity score of the open corpus.
	 */
	private void computeComplexityScore(){
		complexScorer.computeGlobalComplexityScore();
	}
	
	/**
	 * Counts the annotated markables of the open annotation.
	 */
	private void countAnnotatedMarkables(){
		markableCounter.countAnnotatedMarkables();
	}
	
	/**
	 * Shows the distribution of annotated markables.
	 */
	private void showMarkableCountDistribution(){
		markableCountDistribution.show();
	}
	
	/**
	 * Shows the complexity distribution.
	 */
	private void showComplexityDistribution(){
		complexityDistribution.show();
	}
	
	/**
	 * Shows the complexity score table.
	 */
	private void showComplexityScoreTable(){
		complexityTable.show();
	}
	
	/**
	 * This method simply prints out the current annotation to a printer.
	 */
	private void printAnnotation(){
		try{
			//print out current annotation
			PrintUtilities.printTextPane(getAnnotator().getPrintLayout());
		}catch(Exception e){
			e.printStackTrace();
			//issue warning
			JOptionPane.showMessageDialog(guiFrame,
					"Error while creating print layout",
					"Printing Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public Annotator getAnnotator(){
		return annotator;
	}
	
	public CorpusFormatEditor getCorpusFormatEditor(){
		return corpusFormatEditor;
	}
	
	public ComplexityTable getComplexityTable(){
		return complexityTable;
	}

	public SchemaEditor getSchemaEditor() {
		return schemaEditor;
	}
	
	public EvaluationTable getEvaluationManager(){
		return evalMan;
	}
	
	public JTextPane getGuiTextPane(){
		return guiTextPane;
	}
	
	public JFrame getGuiFrame(){
		return guiFrame;
	}
	
	/**
	 * Sets the title of the GUI main frame according to the state of the current annotation.
	 */
	public void setHeader(){
		// Example titles are "TraDisc - no annotation active", "TraDisc - unsaved annotation" and
		// "TraDisc - corpus.txt [changed]". The changed marker appears only when the corpus file
		// is known.
		String header = PRGNAME + " - ";
		if(annotator.isAnnotationOpen()){
			if(annotationFile==null){
				header = header + "unsaved annotation";
			}else{
				header = header + annotationFile.getName();
				if(getAnnotator().isAnnotationChanged()){
					header = header + " [changed]";
				}
			}
		}else{
			header = header + "no annotation active";
		}
		guiFrame.setTitle(header);
	} //setHeader
	
	
	/* Action handler class */
	
	/**
	 * This class implements the main GUI {@code ActionListener} handling all possible menu actions.
	 * 
	 */
	private class ActionHandler implements ActionListener{

		/**
		 * The handler calls some methods through caller and others directly on the enclosing GUI.
		 * Both refer to the same instance, because createMenuBar passes this.
		 */
		GUI caller; //the caller instance
		
		public ActionHandler(GUI caller){
			this.caller = caller;
		}
		
		public void actionPerformed(ActionEvent e){
			// The command strings are the ones set with setActionCommand in createMenuBar. A
			// command that matches no branch is only logged.
			String command = e.getActionCommand();
			//debug
			String message = "[GUI] Command: " + command;
			System.err.println(message);
				       	    	
			/* Menu entries events */
			//Annotation entries
			if(ABOUT.equals(command)) {
				caller.showAboutDialog();
			}else if(EXIT.equals(command)){
				caller.exitProgram();
			}else if(ANN_HELP.equals(command)) {
				caller.showAnn_helpDialog();
			}else if(ANN_NEW.equals(command)) {				
				newAnnotation();
			}else if(ANN_OPEN.equals(command)) {
				openAnnotation();
			}else if(ANN_MERGE.equals(command)) {
				mergeWithAnnotation();
			}else if(ANN_SPLIT.equals(command)) {
				splitAnnotation();
			}else if(ANN_CLOSE.equals(command)) {
				closeAnnotation();
			}else if(ANN_SAVE.equals(command)) {
				saveAnnotation();
			}else if(ANN_SAVEAS.equals(command)) {
				saveasAnnotation();
			}else if(ANN_PRINT.equals(command)) {			
				printAnnotation();
			//Schema entries
			}else if(SCH_EDIT.equals(command)){
				editSchema();
			}else if(SCH_OVERVIEW.equals(command)){
				showSchemaOverview();
			}else if(SCH_MERGE.equals(command)){
				mergeSchema();
			}else if(SCH_NEW.equals(command)){
				newSchema();
			}else if(SCH_OPEN.equals(command)){
				openSchema();
			}else if(SCH_SAVE.equals(command)){
				saveSchema();
			}else if(SCH_SAVEAS.equals(command)){
				saveasSchema();
			//Evaluation entries
			}else if(EVAL_SHOW.equals(command)){
				evalShow();
			} else if(COMPLEX.equals(command)) {
				computeComplexityScore();
			} else if(COUNT_ANN_MARKABLES.equals(command)) {
				countAnnotatedMarkables();
			} else if(ANN_MARKABLES_DIST.equals(command)) {
				showMarkableCountDistribution();
			} else if(C_DISTR.equals(command)) {
				showComplexityDistribution();
			} else if(COMP_TABLE.equals(command)) {
				showComplexityScoreTable();
			} else if(SCH_USAGE.equals(command)) {
				showSchemaUsage();
			} else if(JUNCTOGRAM.equals(command)) {
				// The junctogram, corpus format and standard-format actions call the tools
				// directly, with no wrapper method.
				junctogram.show();
			//Input format entries
			} else if(SET_FORMAT.equals(command)) {
				corpusFormatEditor.show();
			} else if(SET_STANDARD_FORMAT.equals(command)) {
				corpusFormatEditor.setTraDiscStandard();
			} else if(SAVE_FORMAT.equals(command)) {
				caller.saveCorpusFormat();
			} else if(LOAD_FORMAT.equals(command)) {
				caller.loadCorpusFormat();
			}			
		    
		} //actionPerformed		
	} //ActionHandler class
   
	
	/* GUI initialisation methods */
	
	/**
	 * Create the main GUI menu bar.
	 * @return menu bar
	 */
	protected JMenuBar createMenuBar() {
		//create action listener handling all menu actions
		ActionHandler actionListener = new ActionHandler(this);
		
	    JMenuBar menuBar;
	    JMenu menu;
	    JMenuItem menuItem;
 
	    //Create the menu bar.
	    menuBar = new JMenuBar();
 
	    /* Annotation menu */
	    menu = new JMenu("Annotation");
	    menu.setMnemonic(KeyEvent.VK_A);
        menuBar.add(menu);
        
        menuItem = new JMenuItem("New...");
        menuItem.setActionCommand(ANN_NEW);
        menuItem.setMnemonic(KeyEvent.VK_N);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
	    
        menuItem = new JMenuItem("Open...");
        menuItem.setActionCommand(ANN_OPEN);
        menuItem.setMnemonic(KeyEvent.VK_O);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        mergeWithAnnotationMenuItem = new JMenuItem("Merge with...");
        mergeWithAnnotationMenuItem.setActionCommand(ANN_MERGE);
        mergeWithAnnotationMenuItem.setMnemonic(KeyEvent.VK_M);
        mergeWithAnnotationMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK));
        // Items that need an open annotation start disabled. menuSetAnnotationOpen switches them
        // on later.
        mergeWithAnnotationMenuItem.setEnabled(false);
        mergeWithAnnotationMenuItem.addActionListener(actionListener);
        menu.add(mergeWithAnnotationMenuItem);
        
        splitAnnotationMenuItem = new JMenuItem("Split");
        splitAnnotationMenuItem.setActionCommand(ANN_SPLIT);
        splitAnnotationMenuItem.setMnemonic(KeyEvent.VK_P);
        splitAnnotationMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        splitAnnotationMenuItem.setEnabled(false);
        splitAnnotationMenuItem.addActionListener(actionListener);
        menu.add(splitAnnotationMenuItem);
        
        closeAnnotationMenuItem = new JMenuItem("Close");
        closeAnnotationMenuItem.setActionCommand(ANN_CLOSE);
        closeAnnotationMenuItem.setMnemonic(KeyEvent.VK_C);
        closeAnnotationMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK));
        closeAnnotationMenuItem.setEnabled(false);
        closeAnnotationMenuItem.addActionListener(actionListener);
        menu.add(closeAnnotationMenuItem);
        
        menu.addSeparator();
        
        saveAnnotationMenuItem = new JMenuItem("Save");
        saveAnnotationMenuItem.setActionCommand(ANN_SAVE);
        saveAnnotationMenuItem.setMnemonic(KeyEvent.VK_S);
        saveAnnotationMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        saveAnnotationMenuItem.setEnabled(false);
        saveAnnotationMenuItem.addActionListener(actionListener);
        menu.add(saveAnnotationMenuItem);
        
        saveasAnnotationMenuItem = new JMenuItem("Save as...");
        saveasAnnotationMenuItem.setActionCommand(ANN_SAVEAS);
        saveasAnnotationMenuItem.setMnemonic(KeyEvent.VK_A);
        saveasAnnotationMenuItem.setEnabled(false);
        saveasAnnotationMenuItem.addActionListener(actionListener);
        menu.add(saveasAnnotationMenuItem);
        
        menu.addSeparator();
        
        printAnnotationMenuItem = new JMenuItem("Print");
        printAnnotationMenuItem.setActionCommand(ANN_PRINT);
        printAnnotationMenuItem.setMnemonic(KeyEvent.VK_P);
        printAnnotationMenuItem.setEnabled(false);
        printAnnotationMenuItem.addActionListener(actionListener);
        menu.add(printAnnotationMenuItem);
        
        menu.addSeparator();
        
        menuItem = new JMenuItem("Exit");
        menuItem.setActionCommand(EXIT);
        menuItem.setMnemonic(KeyEvent.VK_X);
        // Alt+F4 goes through the EXIT command, so it gets the same unsaved-changes prompts as
        // closing the window.
        menuItem.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, java.awt.event.ActionEvent.ALT_MASK));
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        /* Schema menu */
        menu = new JMenu("Schema");
        menu.setMnemonic(KeyEvent.VK_S);
        menuBar.add(menu);
        
        menuItem = new JMenuItem("Edit...");
        menuItem.setActionCommand(SCH_EDIT);
        menuItem.setMnemonic(KeyEvent.VK_E);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        menuItem = new JMenuItem("Merge with schema...");
        menuItem.setActionCommand(SCH_MERGE);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        menuItem = new JMenuItem("Overview");
        menuItem.setActionCommand(SCH_OVERVIEW);
        menuItem.setMnemonic(KeyEvent.VK_O);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        menuItem = new JMenuItem("New");
        menuItem.setActionCommand(SCH_NEW);
        menuItem.setMnemonic(KeyEvent.VK_N);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        menuItem = new JMenuItem("Open...");
        menuItem.setActionCommand(SCH_OPEN);
        menuItem.setMnemonic(KeyEvent.VK_P);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        menu.addSeparator();
        
        menuItem = new JMenuItem("Save");
        menuItem.setActionCommand(SCH_SAVE);
        menuItem.setMnemonic(KeyEvent.VK_S);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        menuItem = new JMenuItem("Save as...");
        menuItem.setActionCommand(SCH_SAVEAS);
        menuItem.setMnemonic(KeyEvent.VK_A);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        /* Evaluation menu */
        menu = new JMenu("Evaluation");
        menu.setMnemonic(KeyEvent.VK_V);
        menuBar.add(menu);
        
        evalShowMenuItem = new JMenuItem("Show evaluation table");
        evalShowMenuItem.setActionCommand(EVAL_SHOW);
        evalShowMenuItem.setMnemonic(KeyEvent.VK_S);
        evalShowMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
        evalShowMenuItem.setEnabled(false);
        evalShowMenuItem.addActionListener(actionListener);
        menu.add(evalShowMenuItem);
        
        schemaUsageMenuItem = new JMenuItem("Schema usage");
        schemaUsageMenuItem.setActionCommand(SCH_USAGE);
        schemaUsageMenuItem.setMnemonic(KeyEvent.VK_U);
        schemaUsageMenuItem.setEnabled(false);
        schemaUsageMenuItem.addActionListener(actionListener);
        menu.add(schemaUsageMenuItem);
        
        menu.addSeparator();
        countMarkablesMenuItem = new JMenuItem("Count annotated markables");
        countMarkablesMenuItem.setActionCommand(COUNT_ANN_MARKABLES);
        countMarkablesMenuItem.setMnemonic(KeyEvent.VK_A);
        countMarkablesMenuItem.setEnabled(false);
        countMarkablesMenuItem.addActionListener(actionListener);
        menu.add(countMarkablesMenuItem);
       
        markableCountDistributionMenuItem = new JMenuItem("Distribution of annotated markables");
		markableCountDistributionMenuItem.setActionCommand(ANN_MARKABLES_DIST);
		markableCountDistributionMenuItem.setMnemonic(KeyEvent.VK_M);
		markableCountDistributionMenuItem.setEnabled(false);
		markableCountDistributionMenuItem.addActionListener(actionListener);
        menu.add(markableCountDistributionMenuItem);
		
		menu.addSeparator();
		
		globalComplexityMenuItem = new JMenuItem("Complexity score");
		globalComplexityMenuItem.setActionCommand(COMPLEX);
		globalComplexityMenuItem.setMnemonic(KeyEvent.VK_C);
		globalComplexityMenuItem.setEnabled(false);
		globalComplexityMenuItem.addActionListener(actionListener);
        menu.add(globalComplexityMenuItem);
		
		complexityDistributionMenuItem = new JMenuItem("Complexity distribution");
		complexityDistributionMenuItem.setActionCommand(C_DISTR);
		complexityDistributionMenuItem.setMnemonic(KeyEvent.VK_D);
		complexityDistributionMenuItem.setEnabled(false);
		complexityDistributionMenuItem.addActionListener(actionListener);
        menu.add(complexityDistributionMenuItem);
		
		complexityScoreTableMenuItem = new JMenuItem("Complexity score table");
		complexityScoreTableMenuItem.setActionCommand(COMP_TABLE);
		complexityScoreTableMenuItem.setMnemonic(KeyEvent.VK_T);
		// This item stays enabled with or without an open annotation.
		complexityScoreTableMenuItem.setEnabled(true);
		complexityScoreTableMenuItem.addActionListener(actionListener);
        menu.add(complexityScoreTableMenuItem);
        
        menu.addSeparator();
        
        junctogramMenuItem = new JMenuItem("Export junctogram");
        junctogramMenuItem.setActionCommand(JUNCTOGRAM);
        junctogramMenuItem.setMnemonic(KeyEvent.VK_J);
        junctogramMenuItem.setEnabled(false);
        junctogramMenuItem.addActionListener(actionListener);
        menu.add(junctogramMenuItem);
        
        /* Input format menu */
        menu = new JMenu("Input format");
        menu.setMnemonic(KeyEvent.VK_I);
        menuBar.add(menu);
        
        // The input format items start enabled, matching the state with no annotation open.
        editCorpusFormatMenuItem = new JMenuItem("Edit corpus input format");
        editCorpusFormatMenuItem.setActionCommand(SET_FORMAT);
        editCorpusFormatMenuItem.setMnemonic(KeyEvent.VK_C);
        editCorpusFormatMenuItem.addActionListener(actionListener);
        menu.add(editCorpusFormatMenuItem);
        
        setTraDiscStandardMenuItem = new JMenuItem("Set TraDisc standard format");
        setTraDiscStandardMenuItem.setActionCommand(SET_STANDARD_FORMAT);
        setTraDiscStandardMenuItem.setMnemonic(KeyEvent.VK_T);
        setTraDiscStandardMenuItem.addActionListener(actionListener);
        menu.add(setTraDiscStandardMenuItem);
        
        saveFormatSpecsMenuItem = new JMenuItem("Save input format specifications...");
        saveFormatSpecsMenuItem.setActionCommand(SAVE_FORMAT);
        saveFormatSpecsMenuItem.setMnemonic(KeyEvent.VK_S);
        saveFormatSpecsMenuItem.addActionListener(actionListener);
        menu.add(saveFormatSpecsMenuItem);
        
        loadFormatSpecsMenuItem = new JMenuItem("Load input format specifications...");
        loadFormatSpecsMenuItem.setActionCommand(LOAD_FORMAT);
        loadFormatSpecsMenuItem.setMnemonic(KeyEvent.VK_L);
        loadFormatSpecsMenuItem.addActionListener(actionListener);
        menu.add(loadFormatSpecsMenuItem);
        
 	    
		/* ? Menu bar item */
	    menu = new JMenu("?");
	    menu.setMnemonic(KeyEvent.VK_F);
	    menuBar.add(menu);
	    
	    menuItem = new JMenuItem("About...");
	    menuItem.setActionCommand(ABOUT);
	    menuItem.setMnemonic(KeyEvent.VK_A);
	    menuItem.addActionListener(actionListener);
	    menu.add(menuItem);
	    
	    menuItem = new JMenuItem("Annotator help");
	    menuItem.setActionCommand(ANN_HELP);
	    menuItem.setMnemonic(KeyEvent.VK_H);
	    menuItem.addActionListener(actionListener);
	    menu.add(menuItem);
 
	    return menuBar;
	}
	
    /**
     * Add components to the GUI main frame content pane.
     * @return content pane for this GUI
     */
    protected Container createContentPane() {
        // The text pane is kept in a field so that other components can reach it through
        // getGuiTextPane.
        guiTextPane = new JTextPane();
        //make text pane non editable
        guiTextPane.setEditable(false);
        //set the TraDisc caret
        guiTextPane.setCaret(new TraDiscCaret());
        JScrollPane guiScrollPane = new JScrollPane(guiTextPane);
		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(guiScrollPane,BorderLayout.CENTER);
        
        return contentPane;
    }

    
    /* The TraDisc caret */
    
    /**
     * This class implements the TraDisc caret controlling user interaction with the main text panel of the GUI.
     * It overwrites the {@link #mouseClicked} method to handle double clicks on elements.
     * 
     */
    private class TraDiscCaret extends DefaultCaret{
    	@Override
    	public void mouseClicked(MouseEvent e){
    		//handle double click events
    		if(getAnnotator().isAnnotationOpen() && e.getClickCount() == 2){
    			//get text position
    			int mark = getMark();
    			//get element locations vector
    			Vector elements = getAnnotator().getAllElementLocations();
    			// The vector is read as Location objects in document order; the nearest-element
    			// search depends on ascending start offsets.
    			Location l; //used for holding current element Location
    			Iterator it = elements.iterator(); //get iterator
    			while(it.hasNext()){
    				l = (Location)it.next();
    				//check if element segment is right of mark
    				if(l.start.getOffset()>mark){
    					//get index of the next element
    					int i = elements.indexOf(l);
    					// If the first element already starts right of the mark, i stays 0 and the
    					// first element is chosen instead of stepping back.
    					if(i>0){
    						//get index of nearest element
    						i--;
    						l = (Location)elements.elementAt(i);
    					}
    					getAnnotator().setPositionToElement(i);
    					break;
    				}
    			}
    			//position might be at last element
    			if(((Location)(elements.elementAt(elements.size()-1))).start.getOffset()<=mark){
    				getAnnotator().setPositionToElement(elements.size()-1);
    			}
    		}
    	} //mouseClicked
    }

	/* Main method */
	
	/**
	 * Create the GUI and show it.  For thread safety
	 * this method should be invoked from the
	 * event-dispatching thread.
	 */
    private static void createAndShowGUI(){
        //Make sure we have nice window decorations.
        JFrame.setDefaultLookAndFeelDecorated(true);
        // Decorations must be chosen before any frame or dialog is created to take effect, so this
        // runs before new GUI().
        JDialog.setDefaultLookAndFeelDecorated(true);
      
        //Set the look and feel.
        initLookAndFeel();
      
        //Create the TraDisc GUI.
        new GUI();
    } //createAndShowGUI

    /**
     * Main method. Will create GUI and enforce calling {@link #createAndShowGUI()}
     * @param args command line arguments
     */
    public static void main(String[] args) {
      javax.swing.SwingUtilities.invokeLater(new Runnable(){
        public void run() {
            // The GUI is built on the event-dispatching thread, as Swing requires.
            createAndShowGUI();
        }
      });
    } //main
    
    /**
     * The method used to set the LOOKANDFEEL as specified by the constant LOOKANDFEEL
     */
    private static void initLookAndFeel() {
    	String lookAndFeel = null;
    	// Metal maps to the cross-platform look and feel, and System maps to the platform one.
    	// Motif and GTK+ use fixed class names. Any other value falls back to cross-platform after
    	// a warning.
    	if (LOOKANDFEEL != null) {
    		if (LOOKANDFEEL.equals("Metal")) {
    			lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
    		} else if (LOOKANDFEEL.equals("System")) {
    			lookAndFeel = UIManager.getSystemLookAndFeelClassName();
    		} else if (LOOKANDFEEL.equals("Motif")) {
    			lookAndFeel = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
    		} else if (LOOKANDFEEL.equals("GTK+")) {
    			lookAndFeel = "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
    		} else {
    			System.err.println("Unexpected value of LOOKANDFEEL specified: "
    					+ LOOKANDFEEL);
    			lookAndFeel = UIManager.getCrossPlatformLookAndFeelClassName();
    		}
    		
    		// On any failure, the previously installed look and feel stays in effect and start-up
    		// continues.
    		try {
    			UIManager.setLookAndFeel(lookAndFeel);
    		} catch (ClassNotFoundException e) {
    			System.err.println("Couldn't find class for specified look and feel:"
    					+ lookAndFeel);
    			System.err.println("Did you include the L&F library in the class path?");
    			System.err.println("Using the default look and feel.");
    		} catch (UnsupportedLookAndFeelException e) {
    			System.err.println("Can't use the specified look and feel ("
    					+ lookAndFeel
    					+ ") on this platform.");
    			System.err.println("Using the default look and feel.");
    		} catch (Exception e) {
    			System.err.println("Couldn't get specified look and feel ("
    					+ lookAndFeel
    					+ "), for some reason.");
    			System.err.println("Using the default look and feel.");
    			e.printStackTrace();
    		} //try-catch
    	} //if !=null
    } //initLookAndFeel()

	public void windowOpened(WindowEvent event) {}
	/**
	 * Every window close goes through exitProgram, which may keep the program running if the user
	 * answers NO.
	 */
	public void windowClosing(WindowEvent event) {exitProgram();}
	public void windowClosed(WindowEvent event) {}
	public void windowIconified(WindowEvent event) {}
	public void windowDeiconified(WindowEvent event) {}
	public void windowActivated(WindowEvent event) {}
	public void windowDeactivated(WindowEvent event) {}
}
