package org.evdaro.tradisc.eval;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import org.evdaro.tradisc.GUI;
import org.evdaro.tradisc.Markable;

/**
   This class implements the functionality for junctogram export
   in TRADISC.  This class is responsible for creating the dialog
   that allows the user to select some (or all) markables in the
   schema, and it is responsible for doing the actual export.<p>

   Junctogram export dialog looks like this:
   <pre>

----------------------------------------------------
|                      -                           |
|  which markables to use for junctogram?          |
|                   'all markables'  ( -  )'markables selected below'  |
|                      -                           |
|    -------------             -------------       |
|   |'all markables'|          |'selected      |   |
|   |               |          | markables'   |   |
|   |               |          |              |   |
|   |               |          |              |   |
|   |               |          |              |   |
|    --------------            -------------       |
|     'add markable(s)'       'remove markable(s)' |
|                      -                           |
|         'export'                 'cancel'         |
|                      -                           |
----------------------------------------------------

</pre>
*/

public class Junctogram implements ActionListener{
  private JDialog dialog;
  private GUI gui;
  private ButtonGroup buttonGroup;
  private JRadioButton allButton;
  private DefaultListModel cmListModel, allListModel;
  private JList chosenMarkablesList, allMarkablesList;
  //Strings for ActionListener and dialog buttons
  private static final String ADD = "add selected markable(s) to list";
  private static final String REMOVE = "remove selected markable(s) from list";
  private static final String CANCEL = "cancel & close junctogram dialog";
  private static final String EXPORT = "export junctogram";
  private static final String ALL = "use all markables for junctogram";
  private static final String SELECTED = "use selected markables for junctogram";


  /**
   * The dialog is built once and kept, so its lists and radio buttons carry state from one opening
   * to the next until they are reset.
   */
  public Junctogram(GUI gui){
    this.gui = gui;
    cmListModel = new DefaultListModel();
    chosenMarkablesList = new JList(cmListModel);
    chosenMarkablesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    chosenMarkablesList.setLayoutOrientation(JList.VERTICAL);
    // A row count of -1 with vertical layout lets the list height follow the scroll pane's
    // preferred size set below.
    chosenMarkablesList.setVisibleRowCount(-1);
    //List of active Markables from loaded Schema
    allListModel = new DefaultListModel();
    allMarkablesList = new JList(allListModel);
    allMarkablesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    allMarkablesList.setLayoutOrientation(JList.VERTICAL);
    allMarkablesList.setVisibleRowCount(-1);

    JPanel contentPane = new JPanel();
    contentPane.setLayout(new BorderLayout());

    JPanel radioPane = new JPanel();
    allButton = new JRadioButton("all markables");
    allButton.setActionCommand(ALL);
    JRadioButton selectedButton = new JRadioButton("markables selected below:");
    selectedButton.setActionCommand(SELECTED);
    //Group the radio buttons.
    buttonGroup = new ButtonGroup();
    buttonGroup.add(allButton);
    buttonGroup.add(selectedButton);
    //all markables are used by default
    allButton.setSelected(true);
    radioPane.add(allButton);
    radioPane.add(selectedButton);
    radioPane.setBorder(BorderFactory.createTitledBorder("which markables to use for junctogram?"));  
    contentPane.add(radioPane, BorderLayout.NORTH);

    JScrollPane chosenListScroller = new JScrollPane(chosenMarkablesList);
    chosenListScroller.setPreferredSize(new Dimension(300, 250));
    JScrollPane allListScroller = new JScrollPane(allMarkablesList);
    allListScroller.setPreferredSize(new Dimension(250, 250));
    //Button for removal of selected Items from list
    JButton removeButton = new JButton("remove markable(s)");
    removeButton.setActionCommand(REMOVE);
    removeButton.addActionListener(this);   
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    JPanel p = new JPanel(new BorderLayout());
    JLabel l = new JLabel("all markables");
    //Button for adding markables to the selected list
    JButton addButton = new JButton("add markable(s)");
    addButton.setActionCommand(ADD);
    addButton.addActionListener(this);
    p.add(l, BorderLayout.NORTH);
    p.add(allListScroller, BorderLayout.CENTER);
    p.add(addButton, BorderLayout.SOUTH);
    splitPane.setLeftComponent(p);
    p = new JPanel(new BorderLayout());
    l = new JLabel("selected markables");
    p.add(l, BorderLayout.NORTH);
    p.add(chosenListScroller, BorderLayout.CENTER);
    p.add(removeButton, BorderLayout.SOUTH);
    splitPane.setRightComponent(p);

    contentPane.add(splitPane, BorderLayout.CENTER);
    JButton okb = new JButton("export");
    okb.setActionCommand(EXPORT);
    okb.addActionListener(this);
    JButton cancelb = new JButton("cancel");
    cancelb.setActionCommand(CANCEL);
    cancelb.addActionListener(this);
    p = new JPanel();
    p.add(okb);
    p.add(cancelb);
    contentPane.add(p, BorderLayout.SOUTH);
    // The dialog is modal, so show() blocks until the dialog is hidden again by cancel or export.
    dialog = new JDialog(gui.getGuiFrame(),
			 "markables to include in junctogram",
			 true);
    dialog.setContentPane(contentPane);
    dialog.pack();
    dialog.setLocationRelativeTo(gui.getGuiFrame());
  }

  //should check if data is consistent
  public void show(){
    // The list of all markables is refilled on every opening so it follows the schema currently
    // loaded in the schema editor.
    loadActiveMarkables();
    dialog.setVisible(true);
  }  

  /**
     Returns a Vector of selected Markables.  This method is called when
     the junctogram is to be generated.
  */
  public Vector<Markable> getSelectedMarkables(){
    // The cast holds because the chosen list is only filled from the all-markables list, which
    // comes from the schema's getAllMarkables().
    Enumeration e = cmListModel.elements();
    Vector<Markable> v = new Vector<Markable>();
    while(e.hasMoreElements()){
      v.add((Markable)e.nextElement());
    }
    return v;
  }

  /**
     Invoked from GUI, when Schema file has been read into memory
     and the user wants to generate a junctogram.
  */
  public void loadActiveMarkables(){
    Vector v = gui.getSchemaEditor().getSchema().getAllMarkables();
    // Only the left list is refilled; markables already chosen stay in the right list.
    allListModel.clear();
    Iterator it = v.iterator();
    while(it.hasNext())allListModel.addElement(it.next());
    dialog.pack(); //needs to be recalculated because markable names are longer
  }

  public void clearSelectedMarkables(){
    cmListModel.clear();
    chosenMarkablesList.setModel(cmListModel);
    // Repacking lets the dialog shrink once the long markable names are gone.
    dialog.pack();
  }

  public boolean isSelectionEmpty(){
    return cmListModel.isEmpty();
  }


  /**
     Asks the user for a target file and exports a junctogram of
     either all Markables of the schema or the selected Markables
     in the .csv format.
  */
  private void exportJunctogram(){
    //GUI's annotator contains the current annotated file
    //no need to search selected directory
    JFileChooser fc = new JFileChooser();
    fc.setDialogTitle("save junctogram data");
    int n = fc.showSaveDialog(dialog);
    // Cancel or an error in the chooser aborts the export before any file is touched.
    if(n!=JFileChooser.APPROVE_OPTION)return;
    File f = fc.getSelectedFile();
    boolean b = f.exists();
    // This loop repeats until the user confirms overwriting, picks a file that does not exist, or
    // cancels. Closing the confirm box counts as neither yes nor no, so it is shown again.
    while(b){
      n = JOptionPane.showConfirmDialog(dialog,
                                        (f.getName()+" already exists. Overwrite?"),
                                          "Please confirm", 
                                        JOptionPane.YES_NO_OPTION);
      if(n==JOptionPane.YES_OPTION)b=false;
      if(n==JOptionPane.NO_OPTION){
        // On an error result from the second chooser the old file is kept and the overwrite
        // question is asked again.
        n=fc.showSaveDialog(dialog);
        if(n==JFileChooser.APPROVE_OPTION)f=fc.getSelectedFile();
        b = f.exists();
	if(n==JFileChooser.CANCEL_OPTION){
	  JOptionPane.showMessageDialog(dialog,
				  "Operation canceled!");
	  return;
	}
      }
    }
    // The chosen markables are read before the writer opens, but they are only passed on when
    // "markables selected below" is active.
    Vector markables = getSelectedMarkables();
    // FileWriter truncates an existing file, which is why overwriting has to be confirmed above.
    try(BufferedWriter w = new BufferedWriter(new FileWriter(f))){
      if(allButton.isSelected()){
 	Exporter.csvJunctogramExport(w, gui.getAnnotator(), gui.getSchemaEditor().getSchema());
     }
      //use selected markables in exporter
      else{
	Exporter.csvJunctogramSelectedExport(w, gui.getAnnotator(), gui.getSchemaEditor().getSchema(), markables);
      }	
    }
    catch(IOException e){
      JOptionPane.showMessageDialog(dialog, "Error during export process");
      e.printStackTrace();
    }
  }



  public void actionPerformed(ActionEvent e){
    String cmd = e.getActionCommand();
    if(CANCEL.equals(cmd)){
      // Cancel drops the chosen markables and restores "all markables", so the next opening starts
      // from the defaults.
      clearSelectedMarkables();
      allButton.setSelected(true);
      dialog.setVisible(false);
    }
    else 
    if(ADD.equals(cmd)){
      Object[] selection = allMarkablesList.getSelectedValues();
      for(int i=0;i<selection.length;i++){
	// The check keeps each markable in the chosen list at most once, compared with equals().
	if(!cmListModel.contains(selection[i])){
	  cmListModel.addElement(selection[i]);
	}
      }
    }
    else
    if(REMOVE.equals(cmd)){
      Object[] selection = chosenMarkablesList.getSelectedValues();
      for(int i=0;i<selection.length;i++){
	// removeElement drops the first equal entry, which is the only one because adding skips
	// duplicates.
	cmListModel.removeElement(selection[i]);
      }
    }
    else
    if(EXPORT.equals(cmd)){
      // An empty selection is refused only in "selected" mode. The dialog stays open so the user
      // can add markables or switch options.
      if(!allButton.isSelected() && getSelectedMarkables().isEmpty()){
	JOptionPane.showMessageDialog(dialog,
				      "<html>Please select some markables <br> or choose option \"all markables\"</html>",
				      "Markable list is empty",
				      JOptionPane.WARNING_MESSAGE);
	return;
      }     
      // Hiding the modal dialog ends its blocking call before the file chooser opens.
      dialog.setVisible(false); //make dialog invisible to start export
      //call export-method
      exportJunctogram();
      // The state is reset whether the export succeeded, failed or was cancelled in the file
      // chooser.
      allButton.setSelected(true);
      clearSelectedMarkables();
    }
  }
}
