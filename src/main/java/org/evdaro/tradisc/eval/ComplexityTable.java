/*
 * Provides a modal dialog for viewing and editing a matrix of Double complexity scores whose row
 * and column names follow the schema held by the caller's schema editor. ComplexityModel stores
 * the matrix with row names in column 0, fills it with default scores, loads and saves it as
 * ';'-separated text and checks it against the schema, while DoubleEditor validates typed numbers
 * and writes accepted ones back through the model. The inner model and the outer class share the
 * changed flag, the file name and the header label, which setHeader turns into a status line after
 * each load, save, reset or edit. ensureCompatibility and dispose reset a table that no longer
 * matches the schema to defaults.
 */
package org.evdaro.tradisc.eval;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.evdaro.tradisc.GUI;
import org.evdaro.tradisc.schema.SchemaModel;

/**
 * Listens to the four dialog buttons, telling them apart by their action command strings.
 */
public class ComplexityTable implements ActionListener {
	/**
	 * The JTable built in the constructor is replaced by the one createContentPane makes, which is
	 * the one shown and the parent of the editor's error messages.
	 */
	JTable table;
	private JDialog tableDialog;
	private JLabel label;
	
	private GUI caller;
	private ComplexityModel model;

	/**
	 * Name of the last loaded or saved file, without its directory; null for the default table.
	 */
	private String filename;
	/**
	 * Set by cell edits and cleared by setDefault, load and save; it drives the header label and
	 * the save prompt in ensureCompatibility.
	 */
	private boolean changed;
	
	/**
	 * These strings serve as action commands matched in actionPerformed.
	 */
	private static final String LOAD = "Load complexity score table";
	private static final String SAVE = "Save complexity score table";
	private static final String SET_DEFAULT = "Set default complexity score table";
	private static final String CLOSE = "Close";
	

	/**
	 * The model is created before the label exists, so the setHeader call inside its setDefault
	 * does nothing; the dialog ignores the window close button, leaving the Close button, through
	 * dispose, as the way to hide it.
	 */
	public ComplexityTable(GUI caller) {
		this.caller = caller;
		model = new ComplexityModel(caller);
		table = new JTable(model);
		changed = false;
		tableDialog = new JDialog(caller.getGuiFrame(), "complexity score editor", true);
		tableDialog.setLocationRelativeTo(caller.getGuiFrame());
		tableDialog.setResizable(true);
		tableDialog.setContentPane(createContentPane());
		tableDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		tableDialog.pack();
	}
		
	private JPanel createContentPane() {
		
		table = new JTable(model);
		table.getTableHeader().setReorderingAllowed(false);
		table.setDragEnabled(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setCellSelectionEnabled(true);
		

		// One renderer component draws every cell, so properties set for one cell carry over to
		// the next; String values, the row names in column 0, get an opaque grey background.
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			public void setValue(Object value) {
				if (value.getClass() == String.class) {
					setOpaque(true);
					setBackground(Color.LIGHT_GRAY);
				} else if (Color.LIGHT_GRAY.equals(getBackground())) {
					// a grey row name drawn before leaves its colour to the next unselected cell;
					// a selected cell keeps the selection colour
					setBackground(Color.WHITE);
				}
				setText(value.toString());
			}
		});
		// Non-String cells are edited with DoubleEditor, which is also the path by which an edit
		// reaches the model's data.
		table.setDefaultEditor(Object.class, new DoubleEditor()); 
		table.setPreferredScrollableViewportSize(new Dimension(500, 120));
		
		// Highlight the first cell after open dialog and set the focus to the table
		tableDialog.addComponentListener(new ComponentAdapter() {
	        // Column 1 is chosen because column 0 holds the non-editable row names.
	        public void componentShown(ComponentEvent ce) {
	        	table.requestFocusInWindow();
	            // if cell selection is enabled, both row and column indices must be specified
	            table.changeSelection(0, 1, false, false);
	        }
	    });
	

		// Label on top, table in the centre, buttons at the bottom.
		JPanel contentPane = new JPanel(new BorderLayout());
		
		label = new JLabel("default complexity table");
		
		JPanel p = new JPanel();
		p.add(label);
		contentPane.add(p, BorderLayout.NORTH);
		
		JScrollPane scrollPane = new JScrollPane(table);
		
		p = new JPanel();
		p.add(scrollPane);
		
		contentPane.add(p);


		JButton loadButton = new JButton("load");
		loadButton.setActionCommand(LOAD);
		loadButton.addActionListener(this);
		p = new JPanel();
		p.add(loadButton);

		JButton saveButton = new JButton("save");
		saveButton.setActionCommand(SAVE);
		saveButton.addActionListener(this);
		p.add(saveButton);

		JButton standardButton = new JButton("set default scores");
		standardButton.setActionCommand(SET_DEFAULT);
		standardButton.addActionListener(this);
		p.add(standardButton);
		
		JButton closeButton = new JButton(CLOSE);
		closeButton.setActionCommand(CLOSE);
		closeButton.addActionListener(this);
		p.add(closeButton);
		
		contentPane.add(p, BorderLayout.SOUTH);	

		return contentPane;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Each command is logged to standard error; Close goes to dispose and the other buttons to
		// the model.
		String cmd = ae.getActionCommand();
		System.err.println("[ComplexityTable] " + cmd);
		if (cmd.equals(CLOSE)) {
			dispose();
		} else if (cmd.equals(SAVE)) {
			model.save();
		} else if (cmd.equals(LOAD)) {
			model.load();
		} else if (cmd.equals(SET_DEFAULT)) {
			model.setDefault();
		}
	}
	
	/**
	 * Resets an incompatible table to defaults; unsaved edits are first offered a save, but the
	 * reset follows whatever the answer and whether or not the save dialog was cancelled.
	 */
	public void ensureCompatibility() {
		if (!model.isCompatibleWithSchema(caller.getSchemaEditor().getSchema())) {
			if (isComplexityTableChanged()) {
				int n = JOptionPane.showConfirmDialog(
						caller.getGuiFrame(),
						"Current complexity table is not compatible with schema\nand has unsaved changes.\nSave complexity table before setting to compatible default tabel?",
						"Complexity table not compatible",
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (n == JOptionPane.YES_OPTION) {
					model.save();
				}
				model.setDefault();
			} else {
				model.setDefault();				
			}
		}
	}
 	
 	public ComplexityModel getComplexityModel() {
		return model;
	}
 	
	/**
	 * Packing again lets the dialog fit a table whose size changed since it was last shown; as the
	 * dialog is modal, setVisible blocks until dispose hides it.
	 */
	public void show() {
		tableDialog.pack();
		tableDialog.setVisible(true);
	}
		
	/**
	 * Hides the dialog without releasing it, so show can reopen it; a table that no longer matches
	 * the schema is first reset to defaults, dropping its values and any unsaved edits.
	 */
	public void dispose() {
		if (!model.isCompatibleWithSchema(caller.getSchemaEditor().getSchema())) {
			model.setDefault();
		}
		tableDialog.setVisible(false);
	}
	
	public boolean isComplexityTableChanged() {
		return changed;
	}
	
	/**
	 * Unsaved edits take priority over a file name, which takes priority over the default text.
	 * The null check covers the call from setDefault during model construction, before the label
	 * exists; packing resizes the dialog to the new text.
	 */
	private void setHeader() {
		if (label != null) {
			if (changed) {
				label.setText("unsaved complexity table");				
			} else {
				if (filename != null) {
					label.setText("table in file '" + filename + "'");
				} else {
					label.setText("default complexity table");
				}
			}
			tableDialog.pack();
		}
	}
	
	/**
	 * Keeps an Object matrix of rows entries with cols fields each, where field 0 is the String
	 * row name and the rest are Double scores; colnames has one entry per column, with an empty
	 * name over the row-name column.
	 */
	public class ComplexityModel extends AbstractTableModel {
		
		private Object[][] data;
		private GUI gui;
		private int rows;
		private int cols;
		private Vector<String> colnames;
		

		public ComplexityModel(GUI gui) {
			this.gui = gui;
			setDefault();
		}

		/**
		 * Takes dimensions and names from the current schema and gives cell (row, col) the score
		 * (col+1)*(row+1): row 0, column 1 gets 2.0 and row 2, column 3 gets 12.0. The structure
		 * event makes the JTable rebuild its columns for the new size.
		 */
		public void setDefault() {
			System.err.println("setting standard complexity table");
			SchemaModel schema = gui.getSchemaEditor().getSchema();
			rows = schema.getRowCount();
			cols = schema.getColumnCount();
			data = new Object[rows][cols];
			colnames = new Vector<String>();
			// set up colnames
			colnames.add("");
			// set up row names
			for (int row = 0; row < rows; row++) {
				// Column 0 of each row holds the schema's row name, so the score loops start at
				// column 1.
				data[row][0] = schema.getRowName(row);
			}
			// set up col names
			for (int col = 1; col < cols; col++) {
				colnames.add(schema.getColumnName(col));
			}
			// set up matrix values
			for (int row = 0; row < rows; row++) {
				for (int col = 1; col < cols; col++) {
					Double score = (double)((col+1)*(row+1)); 
					data[row][col] = score;
				}
			}
			changed = false;
			filename = null;
			setHeader();
			fireTableStructureChanged();
		}
		
		/**
		 * Accepts a file only if its header line, row names and field counts match the schema
		 * exactly; each mismatch shows an error and returns with the current table untouched.
		 */
		private void load() {
			JFileChooser fc = new JFileChooser();    
			fc.setDialogTitle("open complexity table .csv file");
			int n = fc.showOpenDialog(tableDialog);
			File csvfile = null;
			if (n != JFileChooser.APPROVE_OPTION) {
				JOptionPane.showMessageDialog(tableDialog, "operation canceled!");
				return;
			}
			csvfile = fc.getSelectedFile();
			// parse the ';'-separated table and check it against the schema
			try (BufferedReader reader = new BufferedReader(new FileReader(csvfile))) {
				String s = reader.readLine();  // reads first line = columns
				// The -1 limit keeps trailing empty fields, so a line ending in ';' still counts
				// all its fields; each header field, including the first, must equal the schema's
				// name at the same position.
				String[] split = s.split(";", -1);
				SchemaModel schema = gui.getSchemaEditor().getSchema();
				if (schema.getColumnCount() != split.length) {
					JOptionPane.showMessageDialog(
						tableDialog,
						"Table in '" + csvfile.getName() + "' has different dimensions than schema table",
						"File not compatible!",
						JOptionPane.ERROR_MESSAGE);
					return;
				}
				for (int i = 0; i < split.length; i++) {
					if (!schema.getColumnName(i).equals(split[i])) {
						JOptionPane.showMessageDialog(
							tableDialog,
							"Table in '" + csvfile.getName() + "' has different column names than schema table",
							"File not compatible!",
							JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				
				// A file with only a header line makes s null here, so split throws and the catch
				// reports the file as not compatible.
				s = reader.readLine();  // read second line = first data row
				split = s.split(";", -1);
				int rownum = 0;
				Object[][] newData = new Object[schema.getRowCount()][schema.getColumnCount()];
				Vector<String> newColnames = new Vector<String>();
				newColnames.add("");
				for (int col = 1; col < cols; col++) {
					newColnames.add(schema.getColumnName(col));
				}
				// Stops at the schema row count; a file with fewer data lines is refused below.
				while(s != null && rownum < schema.getRowCount()) {
					split = s.split(";", -1);
					if (!split[0].equals(schema.getRowName(rownum))) {
						JOptionPane.showMessageDialog(
							tableDialog,
							"Table in '" + csvfile.getName() + "' has different row names than schema table",
							"File not compatible!",
							JOptionPane.ERROR_MESSAGE);
						return;						
					}
					// A row with another number of fields than the schema has columns keeps s set,
					// so the dimension check below refuses the file.
					if (split.length != schema.getColumnCount())
						break;
					newData[rownum][0] = split[0];
					// Scores are stored as parsed from the file; a non-numeric value throws and
					// ends up in the catch.
					for (int i = 1; i < split.length; i++) {
						newData[rownum][i] = Double.valueOf(split[i]);
					}
					rownum++;
					s = reader.readLine();  // read next row
				}
				// Any line left after the schema's rows, including a trailing blank line, or a row
				// missing, rejects the file.
				if (s != null || rownum < schema.getRowCount()) {
					JOptionPane.showMessageDialog(
						tableDialog,
						"Table in '" + csvfile.getName() + "' has different dimensions than schema table",
						"File not compatible!",
						JOptionPane.ERROR_MESSAGE);
					return;						
				}
				// adjust GUI display
				data = newData;
				colnames = newColnames;
				rows = schema.getRowCount();
				cols = schema.getColumnCount();
				changed = false;
				filename = csvfile.getName();
				setHeader();
				fireTableStructureChanged();
			} catch(Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(tableDialog, "File is not compatible!", "Error Message", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		/**
		 * Writes the layout load reads: a header of ';' before each column name, then per row the
		 * row name and each score's toString, for example "r1;2.0;3.0". Nothing is written if the
		 * first chooser is cancelled.
		 */
		private void save() {
			JFileChooser fc = new JFileChooser();    
			fc.setDialogTitle("save complexity score table");
			int n = fc.showSaveDialog(tableDialog);
			if (n != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File file = fc.getSelectedFile();
			boolean exists = file.exists();
			// Refusing to overwrite reopens the chooser and checks the newly picked file again;
			// closing the confirmation without an answer asks again, and cancelling the chooser
			// ends the save.
			while (exists) {
				n = JOptionPane.showConfirmDialog(
						tableDialog,
						file.getName() + " already exists. Overwrite?", 
						"Please confirm",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (n == JOptionPane.YES_OPTION) {
					exists = false;
				} else if (n == JOptionPane.NO_OPTION) {
					n = fc.showSaveDialog(tableDialog);					
					if (n == JFileChooser.APPROVE_OPTION) {
						file = fc.getSelectedFile();
					}
					exists = file.exists();
					if (n == JFileChooser.CANCEL_OPTION) {
						JOptionPane.showMessageDialog(tableDialog, "Operation canceled!");
						return;
					}
				}
			}
			try (BufferedWriter w = new BufferedWriter(new FileWriter(file))) {
				for (int i = 1; i < model.getColumnCount(); i++) {
					w.write(";");
					w.write(model.getColumnName(i));
				}
				w.write("\n");
				for (int row = 0; row < model.getRowCount(); row++) {
					w.write(model.getRowName(row));
					for (int c = 1; c < model.getColumnCount(); c++) {
						w.write(";");
						w.write(model.getValueAt(row, c).toString());
					}
					w.write("\n");
				}
				w.close();
				// Only a completed write clears the changed flag and records the file name.
				changed = false;
				filename = file.getName();
				setHeader();
			} catch (IOException e) { 
				JOptionPane.showMessageDialog(null, "Error while saving Complexity table!");
				e.printStackTrace();
			}
		}
		
		public String getColumnName( int col ) {
			return colnames.get(col);
		}
		
		public String getRowName(int row) {
			return (String)data[row][0];
		}
		
		public int getRowCount() {
			return rows;
		}

		public int getColumnCount() {
			return cols;
		}

		/**
		 * Takes row and column before the value, so it does not override
		 * AbstractTableModel.setValueAt(Object, int, int), which JTable calls and which leaves
		 * data unchanged; DoubleEditor calls this method directly. Column 0 is never written, and
		 * an equal value, such as 2.0 over 2.0, neither sets changed nor updates the header.
		 */
		public void setValueAt(int row, int col, Object value) {
			if (row < rows && col < cols && col > 0 && row >= 0) {
				if (!data[row][col].equals(value)) {
					data[row][col] = value;
					changed = true;
					setHeader();
				}
			}
			fireTableCellUpdated(row, col);
		}

		/**
		 * Returns null for indices outside the matrix instead of throwing.
		 */
		public Object getValueAt(int row, int col) {
			if (row < rows && col < cols && col >= 0 && row >= 0) {
				return data[row][col];
			}
			return null;
		}

		/**
		 * Keeps the row names in column 0 read-only.
		 */
		public boolean isCellEditable(int row, int col) { 
			if (col == 0) { 
				return false; 
			} else { 
				return true; 
			}
		}
		
		/**
		 * Compatible means the same dimensions, the same row names in order and the same column
		 * names from column 1 on; the name over column 0 is not compared.
		 */
		public boolean isCompatibleWithSchema(SchemaModel schema) {
			if (cols != schema.getColumnCount() || rows != schema.getRowCount()) {
				return false;
			} else {
				for (int r = 0; r < rows; r++) {
					if (!getRowName(r).equals(schema.getRowName(r))) {
						return false;
					}
				}
				for (int c = 1; c < cols; c++) {
					if (!getColumnName(c).equals(schema.getColumnName(c))) {
						return false;
					}
				}
			}
			return true;
		}

	}
	
	
	/**
	 * Parses scores with the default locale's NumberFormat, so the accepted decimal separator
	 * follows that locale.
	 */
	private class DoubleEditor extends DefaultCellEditor {
		
		/**
		 * Field initializers run after the super constructor, so getComponent already returns the
		 * text field passed to super.
		 */
		JFormattedTextField ftf = (JFormattedTextField)getComponent();
		NumberFormat doubleFormat = NumberFormat.getInstance();
		int row,col;  // for call-back to model.setValueAt

		public DoubleEditor() {
			super(new JFormattedTextField());
			NumberFormatter doubleFormatter = new NumberFormatter(doubleFormat);
			doubleFormatter.setFormat(doubleFormat);
			ftf.setValue(0.0);
			// PERSIST keeps typed text when focus leaves, so invalid input is neither committed
			// nor discarded until Enter or stopCellEditing judges it.
			ftf.setFocusLostBehavior(JFormattedTextField.PERSIST);
			ftf.setFormatterFactory(new DefaultFormatterFactory(doubleFormatter));
			
			ftf.setHorizontalAlignment(SwingConstants.TRAILING);
			// Enter runs the check action: invalid text shows an error and reverts to the last
			// valid value, valid text is committed, and both then post the action event that ends
			// editing.
			ftf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
			ftf.getActionMap().put("check", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if (!ftf.isEditValid()) { //The text is invalid.
						JOptionPane.showMessageDialog(table, "The value must be a number. ",
							"Invalid Text Entered", JOptionPane.ERROR_MESSAGE);
						ftf.setValue(ftf.getValue());
						ftf.postActionEvent();
					} else {
						try {    
							ftf.commitEdit();
							ftf.postActionEvent(); //stop editing
						} catch (ParseException exc) { } 
					}
				}
			});
		}

		
		/**
		 * Remembers the cell being edited, because getCellEditorValue writes back to the model at
		 * that position.
		 */
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			this.row = row;  // for call-back to model.setValueAt
			this.col = column;
			JFormattedTextField ftf =
				(JFormattedTextField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
			ftf.setValue(value);
			return ftf;
		}

		/**
		 * A valid value is written to the model at the remembered cell and returned; a non-Double
		 * number is converted through its text, so 3 becomes 3.0. Invalid text is only parsed with
		 * the format and returned, or null if parsing fails, without touching the model.
		 */
		public Object getCellEditorValue() {
			JFormattedTextField ftf = (JFormattedTextField)getComponent();
			Object o = ftf.getValue(); 
			Double d;
			if (ftf.isEditValid()) {
				if (o.getClass().equals(Double.class)) {
					System.err.println("returning" + ((Double)o).toString());
					model.setValueAt(row, col, (Double)o);
					return (Double)o;
				} else {
					d = Double.valueOf(o.toString());
					System.err.println("returning" + d.toString());
					model.setValueAt(row, col, d);
					return d;
				}
			}
			try {
				return doubleFormat.parseObject(o.toString());
			} catch (Exception exc) { 
				System.err.println("getCellEditorValue: can't parse o: "+ o);
				return null; 
			}
		}

		/**
		 * Valid text is committed first so the JTable, which reads getCellEditorValue after
		 * super.stopCellEditing, gets the new number; invalid text shows an error, reverts to the
		 * last valid value and keeps the editor open by returning false.
		 */
		public boolean stopCellEditing() {
			JFormattedTextField ftf = (JFormattedTextField)getComponent();
			if (ftf.isEditValid()) { 
				try { 
					ftf.commitEdit(); 
				} catch (ParseException exc) { } 
				return super.stopCellEditing();
			} else { //text is invalid
				JOptionPane.showMessageDialog(table, "The value must be a number. ",
						"Invalid Text Entered", JOptionPane.ERROR_MESSAGE);
				ftf.setValue(ftf.getValue());
			}
			return false; //ie don't stop editing
		}
	}
	
}
