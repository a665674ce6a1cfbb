package org.evdaro.tradisc.schema;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.table.DefaultTableModel;

import org.evdaro.tradisc.Markable;
import org.evdaro.tradisc.SwingUtilities;

/**
 * The dialog that is used to enter a markable and its attributes.
 * 
 */
public class MarkableInputDialog extends JDialog implements ActionListener {

	private final SchemaCellEditor editor;

	// label for the attributes modifying - buttons
	private static final String ATTRIBDELETE = "attrib_delete";

	private static final String ATTRIBADD = "attrib_add";

	// indicates whether this dialog is used for creating a new markable (in a
	// cell) or for editing an existing one.
	private boolean isEditDialog = false;

	/** contains the tag name of the markable */
	private JTextField textFieldTag;

	/** contains the attributes name of the tag */
	private JTextField textFieldAttrName;

	/** contains the attributes value of the tag */
	private JTextField textFieldAttrValue;

	private JTable attribTable;

	private DefaultTableModel attribTm;

	/** contains the attributes */
	private Hashtable<String, String> attribListData;

	/** The verification label */
	private JLabel verifyLabel;

	/** checkbox to indicate that the element is sometimes not a markable */
	private JCheckBox noMarkableCheckBox;

	private static final String ENTER = "enter";

	private static final String CANCEL = "cancel";

	private static final String VERIFY = "verify";

	private JOptionPane optionPane;

	private Markable enteredMarkable;

	/** the markable as loadMarkable loaded it for an edit */
	private Markable loadedMarkable;

	/** creates the markable input dialog */
	protected MarkableInputDialog(SchemaCellEditor editor) {
		// Modal on the GUI frame, so showMarkableEditDialog blocks until the dialog is hidden.
		super(editor.getSchemaEditor().getGui().getGuiFrame(), true);

		this.editor = editor;

		setTitle("edit markable entry");
		verifyLabel = new JLabel(" ");
		textFieldTag = new JTextField(20);
		JLabel textFieldTagDescr = new JLabel("XML tag name: ");
		JPanel tagnameAndValuePanel = new JPanel(new SpringLayout());
		tagnameAndValuePanel.add(textFieldTagDescr);
		tagnameAndValuePanel.add(textFieldTag);
		SwingUtilities.makeCompactGrid(tagnameAndValuePanel, 1, 2, 3, 3, 2, 2);

		// the attribute - pair entering controls
		textFieldAttrName = new JTextField(20);
		textFieldAttrValue = new JTextField(20);

		// the attribute list table controls
		attribListData = new Hashtable<String, String>();
		attribTm = new DefaultTableModel();
		attribTm.addColumn("attribute name");
		attribTm.addColumn("attribute value");
		attribTable = new JTable(attribTm);
		attribTable.setPreferredScrollableViewportSize(new Dimension(300, 100));
		attribTable.getTableHeader().setReorderingAllowed(false);
		JScrollPane attribListSp = new JScrollPane(attribTable);

		// the attribute list manipulation controls
		JButton addAttributesButton = new JButton("add");
		JButton delAttributesButton = new JButton("remove");
		ActionListener attributeEditListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String cmd = e.getActionCommand();
				System.err.println("[attribute edit] " + cmd);
				if (ATTRIBADD.equals(cmd)) {
					String an = textFieldAttrName.getText();
					String av = textFieldAttrValue.getText();
					// An empty name is refused, but whitespace-only names and empty values are
					// accepted.
					if (an.equals("")) {
						JOptionPane.showMessageDialog(null,
								"Enter attribute name");
						return;
					} else if (attribListData.containsKey(an)) {
						JOptionPane.showMessageDialog(null,
								"Attribute with this name already exists");
						return;
					}
					Object[] data = { an, av };
					attribTm.addRow(data);
					attribListData.put(an, av);
				} else if (ATTRIBDELETE.equals(cmd)) {
					// Remove on an empty table does nothing quietly; a selection is needed only
					// when rows exist.
					if (attribTable.getRowCount() == 0) {
						return;
					} else if (attribTable.getSelectedRowCount() == 0) {
						JOptionPane.showMessageDialog(null,
								"Select attribute to remove");
						return;
					}
					// The name is read from column 0 of the selected row so the same key is
					// removed from the hashtable before the row goes.
					Object an = attribTm.getValueAt(
							attribTable.getSelectedRow(), 0);
					attribListData.remove(an);
					attribTm.removeRow(attribTable.getSelectedRow());
				}
			}
		};
		addAttributesButton.addActionListener(attributeEditListener);
		addAttributesButton.setActionCommand(ATTRIBADD);
		addAttributesButton.setMnemonic(KeyEvent.VK_A);
		delAttributesButton.addActionListener(attributeEditListener);
		delAttributesButton.setActionCommand(ATTRIBDELETE);
		delAttributesButton.setMnemonic(KeyEvent.VK_R);
		JPanel attributeButtons = new JPanel();
		attributeButtons.setLayout(new GridLayout(2, 0));
		attributeButtons.add(addAttributesButton);
		attributeButtons.add(delAttributesButton);

		// bundle the components for describing the markable to enter
		JPanel contentPanelTagAttribsInput1 = new JPanel();
		contentPanelTagAttribsInput1.setBorder(BorderFactory.createEmptyBorder(
				5, 5, 5, 5));
		contentPanelTagAttribsInput1.setLayout(new GridLayout(2, 2));
		contentPanelTagAttribsInput1.add(new JLabel("XML attributes (name/value pairs):"));
		contentPanelTagAttribsInput1.add(new JLabel(" "));
		contentPanelTagAttribsInput1.add(textFieldAttrName);
		contentPanelTagAttribsInput1.add(textFieldAttrValue);
		JPanel contentPanelTagAttribsInput2 = new JPanel();
		contentPanelTagAttribsInput2.setLayout(new BoxLayout(
				contentPanelTagAttribsInput2, BoxLayout.PAGE_AXIS));
		contentPanelTagAttribsInput2.add(contentPanelTagAttribsInput1);
		contentPanelTagAttribsInput2.add(attribListSp);
		JPanel contentPanelTagAttribsInput = new JPanel();
		contentPanelTagAttribsInput.setLayout(new BoxLayout(
				contentPanelTagAttribsInput, BoxLayout.PAGE_AXIS));
		contentPanelTagAttribsInput.add(contentPanelTagAttribsInput1);
		contentPanelTagAttribsInput.add(contentPanelTagAttribsInput2);
		JPanel contentPanelTagAttribs = new JPanel();
		contentPanelTagAttribs.add(contentPanelTagAttribsInput);
		contentPanelTagAttribs.add(attributeButtons);

		// bundle the checkbox
		noMarkableCheckBox = new JCheckBox(
				"this element is sometimes not a markable");
		JPanel noMarkablePanel = new JPanel();
		noMarkablePanel.add(noMarkableCheckBox);

		// bundle the panels for the details of a markable:
		// the tag name / its attributes
		JPanel contentPanelTagData = new JPanel();
		contentPanelTagData.setLayout(new BoxLayout(contentPanelTagData,
				BoxLayout.PAGE_AXIS));
		contentPanelTagData.add(tagnameAndValuePanel);
		contentPanelTagData.add(contentPanelTagAttribs);
		contentPanelTagData.add(noMarkablePanel);
		contentPanelTagData.setBorder(BorderFactory
				.createTitledBorder("describe the XML-Tag that contains the markable"));

		JPanel contentPanelPreview = new JPanel();
		contentPanelPreview.add(verifyLabel);
		contentPanelPreview.setBorder(BorderFactory.createTitledBorder("preview"));
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
		contentPanel.add(contentPanelTagData);
		contentPanel.add(contentPanelPreview);
		Object[] array = { contentPanel };

		JPanel buttonPanel = new JPanel();
		JButton controlButton = new JButton("enter");
		controlButton.setMnemonic(KeyEvent.VK_E);
		controlButton.setActionCommand(ENTER);
		controlButton.addActionListener(this);
		buttonPanel.add(controlButton);
		controlButton = new JButton("cancel");
		controlButton.setMnemonic(KeyEvent.VK_C);
		controlButton.setActionCommand(CANCEL);
		controlButton.addActionListener(this);
		buttonPanel.add(controlButton);
		controlButton = new JButton("verify");
		controlButton.setMnemonic(KeyEvent.VK_V);
		controlButton.setActionCommand(VERIFY);
		controlButton.addActionListener(this);
		buttonPanel.add(controlButton);
		// The whole button panel is passed as the single option, so the buttons report to
		// actionPerformed and not through the pane's value.
		Object[] options = { buttonPanel };

		// create the JOptionPane.
		optionPane = new JOptionPane(array, JOptionPane.PLAIN_MESSAGE,
				JOptionPane.YES_NO_OPTION, null, options, options[0]);

		// make this dialog display it.
		setContentPane(optionPane);

		// handle window closing correctly.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Closing the window sets CLOSED_OPTION on the pane and, as cancel does, enters no
		// markable and hides the dialog.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {

				// instead of directly closing the window
				optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
				enteredMarkable = null;
				clearAndHide();
			}
		});

		// ensure the text field always gets the first focus.
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent ce) {
				textFieldAttrName.requestFocusInWindow();
			}
		});

		// the tag field reports its actions to this dialog.
		textFieldTag.addActionListener(this);
	}

	/** shows the markable edit dialog. */
	public void showMarkableEditDialog(boolean isEditDialog) {
		this.isEditDialog = isEditDialog;
		// A new markable starts with the corpus format's token tag as its tag name; an edit keeps
		// the name set by loadMarkable.
		if (!isEditDialog) {
			textFieldTag.setText(editor.getSchemaEditor().getGui()
					.getCorpusFormatEditor().getCorpusFormat().getTokenTag());
		}
		setVisible(true);
	}

	/** loads a markable into this dialog's controls */
	public void loadMarkable(String name, Hashtable<String, String> attrib,
			boolean isNonElement) {
		// Cleared on load so a markable from an earlier use is not returned if this session ends
		// by cancel or close.
		enteredMarkable = null;
		loadedMarkable = new Markable(name, new Hashtable<String, String>(attrib));
		// fill the controls with the given data about the markable
		textFieldTag.setText(name);
		// The caller's table is used directly, not copied, so adding or removing attributes here
		// changes the caller's table until clearAndHide replaces it.
		attribListData = attrib;
		// Rows are appended without clearing the model first, so this relies on clearAndHide
		// having emptied the table since the last load.
		Enumeration enumeration = attribListData.keys();
		while (enumeration.hasMoreElements()) {
			String an = (String) enumeration.nextElement();
			String av = attribListData.get(an);
			Object[] data = { an, av };
			attribTm.addRow(data);
		}
		noMarkableCheckBox.setSelected(isNonElement);
	}

	/** selects or deselects the no markable checkbox */
	public void setNoMarkableCheckBox(boolean b) {
		noMarkableCheckBox.setSelected(b);
	}

	/**
	 * Returns the markable entered in this dialog, or null if none was
	 * entered.
	 */
	public Markable getValidatedMarkable() {
		// Null after cancel, or when the dialog was closed without entering anything.
		if (enteredMarkable == null) {
			System.err.println("markable is null");
		}
		return enteredMarkable;
	}

	/** here, it does an action after the associated control was pushed */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		System.err.println("[SchemaEditor.MarkableInputDialog]: " + cmd);
		if (ENTER.equals(cmd)) {
			// see if the entered markable is complete and consistent with
			// what is stored
			if (textFieldTag.getText().equals("")) {
				JOptionPane.showMessageDialog(this,
						"You have to enter a tag name.\n", "Error",
						JOptionPane.ERROR_MESSAGE);
				textFieldTag.requestFocusInWindow();
				return;
			}

			// look for an already existing markable with this name
			boolean exists = false;
			// The markable holds attribListData itself, and clearAndHide later assigns a fresh
			// table instead of clearing this one, so the stored markable keeps its attributes.
			Markable m = new Markable(textFieldTag.getText(), attribListData);
			Enumeration enumeration = editor.getCellContentElements();
			while (enumeration.hasMoreElements()) {
				Object markable = enumeration.nextElement();
				// In an edit the markable being edited is in the list and would always match
				// itself, so that one is passed over.
				if (m.equals(markable) && !(isEditDialog && loadedMarkable.equals(markable))) {
					exists = true;
					break;
				}
			}
			if (exists) {
				JOptionPane.showMessageDialog(this,
						"Sorry, this markable is already in the list.\n",
						"Try again", JOptionPane.ERROR_MESSAGE);
				textFieldTag.requestFocusInWindow();
				return;
			}

			// the entered markable is valid, so it is stored now.
			enteredMarkable = m;
			clearAndHide();

		} else if (CANCEL.equals(cmd)) { // user clicked cancel
			System.err.println("Cancel");
			enteredMarkable = null;
			clearAndHide();
		} else if (VERIFY.equals(cmd)) {
			// Preview only; it builds a markable from the current fields without storing it or
			// checking for duplicates.
			Markable vm = new Markable(textFieldTag.getText(), attribListData);
			verifyLabel.setText(vm.toString());
		}
	}

	/**
	 * Clears the controls and hides this dialog.
	 */
	public void clearAndHide() {
		textFieldTag.setText(null);
		textFieldAttrName.setText(null);
		textFieldAttrValue.setText(null);
		verifyLabel.setText(" ");
		// A new table, not clear(), so a table passed to loadMarkable or held by an entered
		// markable is left untouched.
		attribListData = new Hashtable<String, String>();
		attribTm.setRowCount(0);
		// Reset so the next showing defaults to create mode unless the caller passes true again.
		isEditDialog = false;
		setVisible(false);
	}

	/** return TRUE if the no markable box is selected */
	protected boolean isNoMarkableBoxSelected() {
		return noMarkableCheckBox.isSelected();
	}
}
