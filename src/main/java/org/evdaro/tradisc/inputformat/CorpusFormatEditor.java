/*
 * Runs a modal dialog for editing the corpus format held in corpusFormat, with one tab for token
 * elements and one for other display elements. show copies the format into text fields and
 * attribute tables, then blocks until OK or cancel hides the dialog. OK and apply write the fields
 * and table rows back through applyChanges, while cancel leaves the format alone and the next show
 * reloads it, which drops unapplied edits. Each table's rows are mirrored into a name-keyed
 * Hashtable by a model listener, and both the duplicate check and applyChanges read that hash.
 * openCorpusFormat and saveCorpusFormat replace or store the held format through the reader and
 * writer classes.
 */
package org.evdaro.tradisc.inputformat;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.evdaro.tradisc.GUI;
import org.evdaro.tradisc.SwingUtilities;

public class CorpusFormatEditor implements ActionListener 
{
	private GUI gui;
	
	private JDialog dialog;
	private JTabbedPane tabbedPane;
	
	private JTextField tokenTagField;
	private JTextField tokenDisplayField;
	private JTextField tokenAttrNameField;
	private JTextField tokenAttrValueField;
	
	private JTextField otherTagField;
	private JTextField otherDisplayField;
	private JTextField otherAttrNameField;
	private JTextField otherAttrValueField;
	
	private JLabel currentFormatsLabel;
	
	private CorpusFormat corpusFormat;
	
	/**
	 * Mirrors the rows of tokenAttribModel by name; used to reject duplicate names and as the
	 * source for applyChanges. A listener on the model rebuilds it after every change of the rows,
	 * edits in the table's cells included.
	 */
	private Hashtable tokenAttribHash;
	private DefaultTableModel tokenAttribModel;
	private JTable tokenAttribTable;
	
	/**
	 * Same role as tokenAttribHash, for the other-elements table.
	 */
	private Hashtable otherAttribHash;
	private DefaultTableModel otherAttribModel;
	private JTable otherAttribTable;
	
	private JButton applyButton;
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * Action commands routed by actionPerformed; each string only needs to differ from the others.
	 */
	private static final String TOKEN_ATTRIBADD = "add attribute to token format";
	private static final String TOKEN_ATTRIBDELETE = "delete attribute from token format";
	private static final String OTHER_ATTRIBADD = "add attribute to other format";
	private static final String OTHER_ATTRIBDELETE = "delete attribute from other format";
	
	private static final String OK = "apply changes and exit dialog";
	private static final String APPLY = "apply changes";
	private static final String CANCEL = "discard changes and exit dialog";
	private static final String SETSTANDARD = "set format to TraDisc standard";
	
	public CorpusFormatEditor(GUI gui)
	{
		this.gui = gui;
		corpusFormat = new CorpusFormat();
		// The format starts as the standard one, so show has values to load even if no file was
		// opened.
		corpusFormat.setTraDiscStandard();
		tokenAttribHash = new Hashtable();
		otherAttribHash = new Hashtable();
		
		dialog = new JDialog(gui.getGuiFrame(), "edit corpus input format", true);
		// The window's close button does nothing; the dialog is hidden only by OK or cancel
		// through dispose.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setTitle("edit corpus input format");
        dialog.setContentPane(createContentPane());
        dialog.pack();
	}
	
	private JPanel createContentPane()
	{
		JPanel contentPane = new JPanel(new BorderLayout());
		
		// The fields and models must exist before createInputPanel runs, since it wires these
		// already created objects into each tab.
		tokenTagField = new JTextField(20);
		tokenDisplayField = new JTextField(20);
		tokenAttrNameField = new JTextField(20);
		tokenAttrValueField = new JTextField(20);
		tokenAttribModel = new DefaultTableModel();
		tokenAttribTable = new JTable(tokenAttribModel);
		
		otherTagField = new JTextField(20);
		otherDisplayField = new JTextField(20);
		otherAttrNameField = new JTextField(20);
		otherAttrValueField = new JTextField(20);
		otherAttribModel = new DefaultTableModel();
		otherAttribTable = new JTable(otherAttribModel);
		
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("tokens", createInputPanel(true));
		tabbedPane.addTab("other elements to display", createInputPanel(false));
		
		JPanel buttonPane = new JPanel();
		okButton = new JButton("OK");
		okButton.setActionCommand(OK);
		okButton.addActionListener(this);
		applyButton = new JButton("apply changes");
		applyButton.setActionCommand(APPLY);
		applyButton.addActionListener(this);
		cancelButton = new JButton("cancel");
		cancelButton.setActionCommand(CANCEL);
		cancelButton.addActionListener(this);
		buttonPane.add(okButton);
		buttonPane.add(applyButton);
		buttonPane.add(cancelButton);
		
		// Placeholder text; setCurrentLabel replaces it each time show loads the format.
		currentFormatsLabel = new JLabel("formatofürchterlich");
		
		JPanel labelPanel = new JPanel();
		labelPanel.add(currentFormatsLabel);
		labelPanel.setBorder(BorderFactory.createTitledBorder("current XML input formats"));
		
		contentPane.add(labelPanel, BorderLayout.NORTH);
		contentPane.add(tabbedPane, BorderLayout.CENTER);
		
		JPanel p = new JPanel(new BorderLayout());
		// A Swing component has only one parent, so adding labelPanel here takes it out of the
		// NORTH slot of contentPane; it ends up above the buttons in the south panel.
		p.add(labelPanel, BorderLayout.NORTH);
		p.add(buttonPane, BorderLayout.SOUTH);
		
		contentPane.add(p, BorderLayout.SOUTH);
		
		return contentPane;
	}
	
	private JPanel createInputPanel(boolean forToken)
	{
		// Starts from the token components and swaps in the other-element ones when forToken is
		// false, so one layout body serves both tabs.
		JTextField tagField = tokenTagField;
		JTextField displayField = tokenDisplayField;
		JTextField attrNameField = tokenAttrNameField;
		JTextField attrValueField = tokenAttrValueField;
		DefaultTableModel attribTableModel = tokenAttribModel;
		JTable attributesTable = tokenAttribTable;
		
		if (!forToken)
		{
			tagField = otherTagField;
			displayField = otherDisplayField;
			attrNameField = otherAttrNameField;
			attrValueField = otherAttrValueField;
			attribTableModel = otherAttribModel;
			attributesTable = otherAttribTable;
		}
		
		JPanel inputPanel = new JPanel(new BorderLayout());
		
		JLabel tagDescr = new JLabel("XML tag name: ");
		JLabel displayDescr = new JLabel("XML attribute to display: ");
		JPanel tagNameAndDisplayPanel = new JPanel(new SpringLayout());
		tagNameAndDisplayPanel.add(tagDescr);
		tagNameAndDisplayPanel.add(tagField);
		tagNameAndDisplayPanel.add(displayDescr);
		tagNameAndDisplayPanel.add(displayField);
		SwingUtilities.makeCompactGrid(tagNameAndDisplayPanel, 2, 2, 3, 3, 2, 2);
		
		// Columns are added here rather than when the model is created, so this method must run
		// once per model or the table gets extra columns.
		attribTableModel.addColumn("attribute name");
		attribTableModel.addColumn("attribute value");
		final DefaultTableModel model = attribTableModel;
		final Hashtable hash = forToken ? tokenAttribHash : otherAttribHash;
		// Rebuilds the whole hash on every model event, whether a row was added, removed or a cell
		// edited, so the hash matches the rows; two rows with the same name, which a cell edit can
		// produce, collapse to the one lower in the table.
		attribTableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				hash.clear();
				for (int row = 0; row < model.getRowCount(); row++)
					hash.put(model.getValueAt(row, 0), model.getValueAt(row, 1));
			}
		});
		attributesTable.setPreferredScrollableViewportSize(new Dimension(300, 100));
		attributesTable.getTableHeader().setReorderingAllowed(false);
		
		JScrollPane attribListSp = new JScrollPane(attributesTable);
		JButton addAttributesButton = new JButton("add");
		JButton delAttributesButton = new JButton("remove");
		
		addAttributesButton.addActionListener(this);
		if (forToken)
			addAttributesButton.setActionCommand(TOKEN_ATTRIBADD);
		else
			addAttributesButton.setActionCommand(OTHER_ATTRIBADD);
		addAttributesButton.setMnemonic(KeyEvent.VK_A);
		
		delAttributesButton.addActionListener(this);
		if (forToken)
			delAttributesButton.setActionCommand(TOKEN_ATTRIBDELETE);
		else
			delAttributesButton.setActionCommand(OTHER_ATTRIBDELETE);
		delAttributesButton.setMnemonic(KeyEvent.VK_R);
		
		JPanel attributeButtons = new JPanel();
		attributeButtons.setLayout(new GridLayout(2, 0));
		attributeButtons.add(addAttributesButton);
		attributeButtons.add(delAttributesButton);
		
		// tag attributes
		JPanel contentPanelTagAttribsInput1 = new JPanel();
		contentPanelTagAttribsInput1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		contentPanelTagAttribsInput1.setLayout(new GridLayout(2, 2));
		contentPanelTagAttribsInput1.add(new JLabel("required XML attributes (name/value pairs):"));
		contentPanelTagAttribsInput1.add(new JLabel(" "));
		contentPanelTagAttribsInput1.add(attrNameField);
		contentPanelTagAttribsInput1.add(attrValueField);
		
		JPanel contentPanelTagAttribsInput2 = new JPanel();
		contentPanelTagAttribsInput2.setLayout(new BoxLayout(contentPanelTagAttribsInput2, BoxLayout.PAGE_AXIS));
		contentPanelTagAttribsInput2.add(attribListSp);
		
		JPanel contentPanelTagAttribsInput = new JPanel();
		contentPanelTagAttribsInput.setLayout(new BoxLayout(contentPanelTagAttribsInput, BoxLayout.PAGE_AXIS));
		contentPanelTagAttribsInput.add(contentPanelTagAttribsInput1);
		contentPanelTagAttribsInput.add(contentPanelTagAttribsInput2);
		
		JPanel contentPanelTagAttribs = new JPanel();
		contentPanelTagAttribs.add(contentPanelTagAttribsInput);
		contentPanelTagAttribs.add(attributeButtons);
		
		inputPanel.add(tagNameAndDisplayPanel, BorderLayout.NORTH);
		inputPanel.add(contentPanelTagAttribs, BorderLayout.CENTER);
		
		return inputPanel;
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		String cmd = e.getActionCommand();
		// Every command is logged to standard error.
		System.err.println("[attribute edit] "+cmd);
		
		if (TOKEN_ATTRIBADD.equals(cmd))
		{
			String an = tokenAttrNameField.getText();
			String av = tokenAttrValueField.getText();
			// Only an empty name is refused; a name of spaces passes, and an empty value is
			// allowed.
			if (an.equals(""))
			{
				JOptionPane.showMessageDialog(dialog, "Enter attribute name");
				return;
			}
			// Duplicate check goes through the hash, which the model's listener keeps in step with
			// the rows.
			if (tokenAttribHash.containsKey(an))
			{
				JOptionPane.showMessageDialog(dialog, "Attribute with this name already exists");
				return;
			}
			// The listener fires on addRow, so the hash holds the new name before the fields are
			// cleared.
			Object data[] = {an, av};
			tokenAttribModel.addRow(data);
			tokenAttrNameField.setText("");
			tokenAttrValueField.setText("");
		}
		else if (TOKEN_ATTRIBDELETE.equals(cmd))
		{
			// An empty table returns quietly, without the selection message.
			if (tokenAttribTable.getRowCount() == 0) return;
			if (tokenAttribTable.getSelectedRowCount() == 0)
			{
				JOptionPane.showMessageDialog(dialog, "Select attribute to remove");
				return;
			}
			// With several rows selected only the first selected one, as returned by
			// getSelectedRow, is removed; the listener then drops it from the hash.
			tokenAttribModel.removeRow(tokenAttribTable.getSelectedRow());
		}
		else if (OTHER_ATTRIBADD.equals(cmd))
		{
			// Same steps as the token branch, against the other-element fields, model and hash.
			String an = otherAttrNameField.getText();
			String av = otherAttrValueField.getText();
			if (an.equals(""))
			{
				JOptionPane.showMessageDialog(dialog, "Enter attribute name");
				return;
			}
			if (otherAttribHash.containsKey(an))
			{
				JOptionPane.showMessageDialog(dialog, "Attribute with this name already exists");
				return;
			}
			Object data[] = {an, av};
			otherAttribModel.addRow(data);
			otherAttrNameField.setText("");
			otherAttrValueField.setText("");
		}
		else if (OTHER_ATTRIBDELETE.equals(cmd))
		{
			if (otherAttribTable.getRowCount() == 0) return;
			if (otherAttribTable.getSelectedRowCount() == 0)
			{
				JOptionPane.showMessageDialog(dialog, "Select attribute to remove");
				return;
			}
			otherAttribModel.removeRow(otherAttribTable.getSelectedRow());
		}
		else if (OK.equals(cmd))
		{
			// Apply runs before hiding, so the format is updated by the time the blocked show call
			// returns.
			applyChanges();
			dispose();
		}
		else if (CANCEL.equals(cmd))
		{
			// Cancel does not roll back the fields; they are overwritten from corpusFormat on the
			// next show.
			dispose();
		}
		else if (APPLY.equals(cmd))
		{
			applyChanges();
		}
	}
	
	public CorpusFormat getCorpusFormat()
	{
		return corpusFormat;
	}
	
	/**
	 * The dialog shows the new format only after the next show, which reloads the fields from it.
	 */
	public void setCorpusFormat(CorpusFormat newFormat)
	{
		this.corpusFormat = newFormat;
	}
	
	public void show()
	{
		// Reloading comes before pack so the label's size reflects the current format.
		loadCurrentCorpusFormat();
		dialog.pack();
		dialog.setVisible(true);
	}
	
	private void applyChanges()
	{
		// a cell still being edited is taken over first
		if (tokenAttribTable.isEditing())
			tokenAttribTable.getCellEditor().stopCellEditing();
		if (otherAttribTable.isEditing())
			otherAttribTable.getCellEditor().stopCellEditing();
		// Tag and display text are taken as typed, empty strings included.
		corpusFormat.setTokenTag(tokenTagField.getText());
		corpusFormat.setTokenDisplayAttr(tokenDisplayField.getText());
		
		// Clearing first means attributes removed in the table also vanish from the format.
		corpusFormat.clearTokenAttributes();
		Enumeration e = tokenAttribHash.keys();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			String value = (String)tokenAttribHash.get(name);
			corpusFormat.addTokenAttribute(name, value);
		}
		
		corpusFormat.setOtherTag(otherTagField.getText());
		corpusFormat.setOtherDisplayAttr(otherDisplayField.getText());
		
		corpusFormat.clearOtherAttributes();
		e = otherAttribHash.keys();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			String value = (String)otherAttribHash.get(name);
			corpusFormat.addOtherAttribute(name, value);
		}
		
		// The preview shows the applied format, not the raw fields.
		setCurrentLabel();
	}
	
	private void loadCurrentCorpusFormat()
	{
		tokenTagField.setText(corpusFormat.getTokenTag());
		tokenDisplayField.setText(corpusFormat.getTokenDisplayAttr());
		// setRowCount(0) empties the table, and its event also empties the hash, before the
		// format's attributes are added back row by row.
		tokenAttribModel.setRowCount(0);
		Enumeration e = corpusFormat.getTokenAttributeNames();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			String val = corpusFormat.getTokenAttribute(name);
			Object data[] = {name, val};
			tokenAttribModel.addRow(data);
		}
		tokenAttribTable.setModel(tokenAttribModel);
		
		otherTagField.setText(corpusFormat.getOtherTag());
		otherDisplayField.setText(corpusFormat.getOtherDisplayAttr());
		otherAttribModel.setRowCount(0);
		e = corpusFormat.getOtherAttributeNames();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			String val = corpusFormat.getOtherAttribute(name);
			Object data[] = {name, val};
			otherAttribModel.addRow(data);
		}
		otherAttribTable.setModel(otherAttribModel);
		
		setCurrentLabel();
	}
	
	/**
	 * Changes only the held format and the preview label; the text fields and tables pick up the
	 * standard values on the next show.
	 */
	public void setTraDiscStandard()
	{
		corpusFormat.setTraDiscStandard();
		JOptionPane.showMessageDialog(gui.getGuiFrame(), "TraDisc standard corpus format loaded!");
		setCurrentLabel();
	}
	/**
	 * Builds an HTML preview such as <token f="DISPLAY_THIS" /> for the standard format. Tag and
	 * attribute text are escaped, so a "<" in a value is shown as such by the label.
	 */
	private void setCurrentLabel()
	{
		// With a token attribute pos set to N, the token line reads <token f="DISPLAY_THIS"
		// pos="N" /> with DISPLAY_THIS in italics; attribute order follows the Hashtable.
		String text = "<html>";
		text += "Token XML format:<br>";
		text += "<center>&lt;"+CorpusFormatWriter.escape(corpusFormat.getTokenTag())+" "+CorpusFormatWriter.escape(corpusFormat.getTokenDisplayAttr())+"=\"<i>DISPLAY_THIS</i>\" ";
		Enumeration e = corpusFormat.getTokenAttributeNames();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			String val = corpusFormat.getTokenAttribute(name);
			text += CorpusFormatWriter.escape(name)+"=\""+CorpusFormatWriter.escape(val)+"\" ";
		}
		text += "/&gt;<br><br></center>";
		text += "Other display element XML format:<br>";
		text += "<center>&lt;"+CorpusFormatWriter.escape(corpusFormat.getOtherTag())+" "+CorpusFormatWriter.escape(corpusFormat.getOtherDisplayAttr())+"=\"<i>DISPLAY_THIS</i>\" ";
		e = corpusFormat.getOtherAttributeNames();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			String val = corpusFormat.getOtherAttribute(name);
			text += CorpusFormatWriter.escape(name)+"=\""+CorpusFormatWriter.escape(val)+"\" ";
		}
		text += "/&gt;<br>";
		text += "</center></html>";
		
		currentFormatsLabel.setText(text);
	}
	private void dispose()
	{
		// Clears only the input fields for new attributes and returns to the tokens tab; table
		// rows and tag fields stay until the next show reloads them.
		tokenAttrNameField.setText("");
		tokenAttrValueField.setText("");
		otherAttrNameField.setText("");
		otherAttrValueField.setText("");
		tabbedPane.setSelectedIndex(0);
		dialog.setVisible(false);
	}
	
	public void openCorpusFormat(File file) throws FileNotFoundException, Exception
    {
		// The format is replaced only if reading and parsing succeed; on any exception the old
		// format stays, and the fields update on the next show.
		CorpusFormatReader reader = new CorpusFormatReader(file);
		CorpusFormat cf = reader.readCorpusFormat();
		corpusFormat = cf;
    }
    
    /**
     * The file is closed also when write throws.
     */
    public void saveCorpusFormat(File file) throws FileNotFoundException, Exception
    {
    	// The file is opened, and so created or truncated, before anything is written.
    	try (CorpusFormatWriter writer = new CorpusFormatWriter(file)) {
    		writer.write(corpusFormat);
    	}
    }
}
