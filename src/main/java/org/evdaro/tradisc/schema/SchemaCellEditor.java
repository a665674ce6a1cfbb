/*
 * Edits schema table cells whose values are vectors of markables. When editing starts,
 * getTableCellEditorComponent copies the cell's markables into listModel and returns a button.
 * Pressing that button opens a modal list dialog, where MarkableInputDialog adds and changes
 * entries. Closing the dialog stops the edit, and the table then reads getCellEditorValue, which
 * is built from the same listModel. Each markable entered also records its no-markable flag in the
 * schema editor's nonElements table, keyed by the markable's string form.
 */
package org.evdaro.tradisc.schema;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

import org.evdaro.tradisc.Markable;

/**
 * The editor of the schema's cells. A click on a cell, or the space key, presses a button that
 * opens a list of the cell's markables, where markables are added, edited and removed.
 */
public class SchemaCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
    private static final String EDIT = "edit cell";
    private static final String ADD = "add markable";
    private static final String CHANGE = "edit markable";
    private static final String REMOVE = "remove markable";
    private static final String DONE = "done";

    private SchemaEditor schemaEditor;

    /** The button that is shown in the cell being edited. */
    private JButton button;

    /** The list dialog and the markables of the cell being edited. */
    private JDialog dialog;
    private DefaultListModel listModel;
    private JList list;

    private MarkableInputDialog markableInputDialog;

    public SchemaCellEditor(SchemaEditor schemaEditor)
    {
        this.schemaEditor = schemaEditor;
        button = new JButton();
        button.setActionCommand(EDIT);
        button.addActionListener(this);
        button.setBorderPainted(false);

        listModel = new DefaultListModel();
        list = new JList(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane listScroller = new JScrollPane(list);
        listScroller.setPreferredSize(new Dimension(350, 150));

        JPanel buttonPane = new JPanel();
        String[][] buttons = {{"add", ADD}, {"edit", CHANGE}, {"remove", REMOVE}, {"done", DONE}};
        for (String[] b : buttons)
        {
            JButton jb = new JButton(b[0]);
            jb.setActionCommand(b[1]);
            jb.addActionListener(this);
            buttonPane.add(jb);
        }

        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(listScroller, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.PAGE_END);
        // Modal, so setVisible(true) in the EDIT branch blocks until the dialog is hidden, and
        // only then is the edit stopped.
        dialog = new JDialog(schemaEditor.getSchemaEditorDialog(), "markables of the cell", true);
        dialog.setContentPane(contentPane);
        dialog.pack();

        // The input dialog is built once and reused for every add and edit, with this editor
        // passed in.
        markableInputDialog = new MarkableInputDialog(this);
        markableInputDialog.pack();
    }

    protected SchemaEditor getSchemaEditor()
    {
        return schemaEditor;
    }

    /** @return the markables of the cell being edited */
    protected Enumeration getCellContentElements()
    {
        return listModel.elements();
    }

    @SuppressWarnings("unchecked")
    public Component getTableCellEditorComponent(JTable table, Object value,
        boolean isSelected, int row, int column)
    {
        listModel.clear();
        // The cell value must be a Vector of Markable, or the cast fails here. Clearing the list
        // first keeps markables of the previously edited cell out of this one.
        for (Markable m : (Vector<Markable>) value)
        {
            listModel.addElement(m);
        }
        // Column 0 of the table holds the row name, so the title reads as "column / row".
        dialog.setTitle("markables of the cell " + table.getColumnName(column)
            + " / " + table.getValueAt(row, 0));
        return button;
    }

    public Object getCellEditorValue()
    {
        // Returns a new Vector, so the value handed to the table is not tied to listModel, which
        // the next cell edit clears.
        Vector<Markable> ret = new Vector<Markable>();
        for (Enumeration e = listModel.elements(); e.hasMoreElements();)
        {
            ret.add((Markable) e.nextElement());
        }
        return ret;
    }

    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        // Read for every command, but only the edit and remove branches use it. The null check
        // below is reached only by commands not handled before it.
        Markable selected = (Markable) list.getSelectedValue();
        if (EDIT.equals(command))
        {
            dialog.setLocationRelativeTo(button);
            markableInputDialog.setLocationRelativeTo(button);
            // Modal: returns once done is pressed or the window is closed; both end the edit.
            dialog.setVisible(true);
            // Tells the table that editing ended, so it stores getCellEditorValue in the cell.
            fireEditingStopped();
        }
        else if (DONE.equals(command))
        {
            dialog.setVisible(false);
        }
        else if (ADD.equals(command))
        {
            // A new markable starts with the no-markable box unticked.
            markableInputDialog.setNoMarkableCheckBox(false);
            markableInputDialog.showMarkableEditDialog(false);
            Markable m = entered();
            if (m != null)
            {
                listModel.addElement(m);
            }
        }
        else if (selected == null)
        {
            JOptionPane.showMessageDialog(dialog, "Select a markable");
        }
        else if (CHANGE.equals(command))
        {
            // A flag recorded by an earlier add or edit takes precedence. For example, after a
            // markable with the same string was entered with the box ticked, the box loads ticked
            // whatever the schema reports. Without a recorded flag, the schema's isNonElement
            // decides.
            Boolean flag = schemaEditor.getNonElements().get(selected.toString());
            markableInputDialog.loadMarkable(selected.getXmlElementName(),
                new Hashtable<String, String>(selected.getXmlElementAttributes()),
                flag != null ? flag.booleanValue() : schemaEditor.getSchema().isNonElement(selected));
            markableInputDialog.showMarkableEditDialog(true);
            Markable m = entered();
            if (m != null)
            {
                // Replaces the entry in place, so its position in the list is kept.
                listModel.set(list.getSelectedIndex(), m);
            }
        }
        else if (REMOVE.equals(command))
        {
            // Removes the first entry equal to the selection. Its recorded flag in nonElements is
            // left as it is.
            listModel.removeElement(selected);
            schemaEditor.setSchemaChanged(true);
        }
    }

    /**
     * Records the flag of the markable entered in the input dialog.
     * @return the markable, or null if none was entered
     */
    private Markable entered()
    {
        Markable m = markableInputDialog.getValidatedMarkable();
        if (m != null)
        {
            // Keyed by toString, so markables with equal strings share one flag, and the latest
            // entry overwrites it.
            schemaEditor.getNonElements().put(m.toString(), markableInputDialog.isNoMarkableBoxSelected());
            schemaEditor.setSchemaChanged(true);
        }
        return m;
    }
}
