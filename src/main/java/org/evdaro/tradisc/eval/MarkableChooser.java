package org.evdaro.tradisc.eval;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import org.evdaro.tradisc.Markable;

/**
   This class is used by the evaluation table when set into selection mode.
   This dialog shows two lists of markables, one with all markables
   of the schema, the other with the markables selected for evaluation.
*/
class MarkableChooser implements ActionListener{
  private EvaluationTable caller;
  private DefaultListModel cmListModel, allListModel;
  private JDialog dialog;
  private JList chosenMarkablesList, allMarkablesList;
  //Strings for ActionListener and dialog buttons
  private static final String ADD = "Add selected Markable(s) to evaluation list";
  private static final String REMOVE = "Remove selected Markable(s) from evaluation list";
  private static final String CLOSE_M = "Close Markable Chooser";


  /**
   * The constructor does not fill the all-markables list; the caller has to call
   * loadActiveMarkables() before the lists show schema entries.
   */
  public MarkableChooser(EvaluationTable caller){
    this.caller = caller;    
    //object provides data model for the markable list
    cmListModel = new DefaultListModel();
    //create list from data model
    chosenMarkablesList = new JList(cmListModel);
    chosenMarkablesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    chosenMarkablesList.setLayoutOrientation(JList.VERTICAL);
    chosenMarkablesList.setVisibleRowCount(-1);
    allListModel = new DefaultListModel();
    allMarkablesList = new JList(allListModel);
    allMarkablesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    allMarkablesList.setLayoutOrientation(JList.VERTICAL);
    allMarkablesList.setVisibleRowCount(-1);
    JScrollPane chosenListScroller = new JScrollPane(chosenMarkablesList);
    chosenListScroller.setPreferredSize(new Dimension(300, 250));
    JScrollPane allListScroller = new JScrollPane(allMarkablesList);
    allListScroller.setPreferredSize(new Dimension(250, 250));

    //Button for removal of selected Items from list
    JButton removeButton = new JButton("remove markable(s)");
    removeButton.setActionCommand(REMOVE);
    removeButton.addActionListener(this);

    JButton closeb = new JButton("close");
    closeb.setActionCommand(CLOSE_M);
    closeb.addActionListener(this);

    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    JPanel p = new JPanel(new BorderLayout());
    JLabel l = new JLabel("All markables");

    //Button for adding markables to the evaluation list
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
    JPanel contentPane = new JPanel();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(splitPane, BorderLayout.CENTER);
    p = new JPanel();
    p.add(closeb);
   contentPane.add(p, BorderLayout.SOUTH);
    // The chooser is modal over the evaluation table's dialog, so the table waits until the
    // chooser is closed.
    dialog = new JDialog(caller.getDialog(),
			 "markables to evaluate",
			 true);
    dialog.setContentPane(contentPane);
    dialog.pack();
    dialog.setLocationRelativeTo(caller.getDialog());
  }

  //should check if data is consistent
  public void show(){
    // Unlike the junctogram dialog, opening does not reload the markables, so the list reflects
    // the schema as of the last loadActiveMarkables() call.
    dialog.setVisible(true);
  }  

  /**
     Returns a Vector of the Markables selected for evaluation.
  */
  public Vector<Markable> getSelectedMarkables(){
    // The cast holds because entries only come from the all-markables list, which is filled from
    // getAllMarkables().
    Enumeration e = cmListModel.elements();
    Vector<Markable> v = new Vector<Markable>();
    while(e.hasMoreElements()){
      v.add((Markable)e.nextElement());
    }
    return v;
  }

  /**
     Fills the list of all markables from the caller's schema.
  */
  public void loadActiveMarkables(){
    Vector v = caller.getSchema().getAllMarkables();
    // Chosen markables are kept when the full list is reloaded.
    allListModel.clear();
    Iterator it = v.iterator();
    while(it.hasNext())allListModel.addElement(it.next());
    dialog.pack(); //needs to be recalculated because markable names are longer
  }

  /**
   * Clears the selected markables and resets the caller to use all markables.
   */
  public void clearSelectedMarkables(){
    cmListModel.clear();
    chosenMarkablesList.setModel(cmListModel);
    dialog.pack();
    // Clearing also switches the caller back to "all markables" and unticks its selection check
    // box, so the table and this chooser stay in agreement.
    caller.setAllMarkables(true);
    caller.selectMarkableSelectionCheckBox(false);
  }

  public boolean isSelectionEmpty(){
    return cmListModel.isEmpty();
  }

  public void actionPerformed(ActionEvent e){
    String cmd = e.getActionCommand();
    if(CLOSE_M.equals(cmd)){
      // Closing only hides the dialog; the chosen markables stay, so reopening shows the same
      // selection.
      dialog.setVisible(false);
    }
    else 
    if(ADD.equals(cmd)){
      Object[] selection = allMarkablesList.getSelectedValues();
      for(int i=0;i<selection.length;i++){
	// The check keeps each markable in the evaluation list at most once, compared with equals().
	if(!cmListModel.contains(selection[i])){
	  cmListModel.addElement(selection[i]);
	}
      }
    }
    else
    if(REMOVE.equals(cmd)){
      Object[] selection = chosenMarkablesList.getSelectedValues();
      for(int i=0;i<selection.length;i++){
	// Only one copy can exist, because adding skips duplicates, so removing the first match
	// empties that entry.
	cmListModel.removeElement(selection[i]);
      }
    }
  }
}
