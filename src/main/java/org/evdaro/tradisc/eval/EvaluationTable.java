package org.evdaro.tradisc.eval;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.evdaro.tradisc.GUI;
import org.evdaro.tradisc.Tag;
import org.evdaro.tradisc.annotation.Annotator;
import org.evdaro.tradisc.schema.SchemaModel;

/**
 * The evaluation table: a dialog with a table shaped like the schema, whose cells count the
 * markables annotated with the cell's tag. The counts may be normalised, restricted to markables
 * chosen in a MarkableChooser, and combined with evaluation files exported earlier.
 */
public class EvaluationTable implements ActionListener {

	/**
	 * actionPerformed dispatches on these strings, so they must stay distinct.
	 */
	private static final String NORMALIZE = "normalize evaluation table";
	private static final String SELECTED = "evaluate selected markables only";
	private static final String COMBINED = "show combined view";
	private static final String FILES = "show evaluation file list";
	private static final String EXPORT = "export evaluation table";
	private static final String CLOSE = "close evaluation table";

	private GUI gui;
	private JDialog dialog;
	private DefaultTableModel tableModel;
	private JCheckBox normalizeBox;
	private JCheckBox selectedBox;
	private JCheckBox combinedBox;

	private MarkableChooser markableChooser;
	private CombinationList combinationList;
	private NormFactorInputDialog normFactorDialog;

	/** the normalisation factor in use while normalizeBox is ticked */
	private int normFactor = 0;
	/** false while only the chooser's selected markables count */
	private boolean allMarkables = true;

	public EvaluationTable(GUI gui) {
		this.gui = gui;
		// Not modal: GUI hides and updates it while it is open.
		dialog = new JDialog(gui.getGuiFrame(), "evaluation table", false);

		tableModel = new DefaultTableModel() {
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		JTable table = new JTable(tableModel);
		table.getTableHeader().setReorderingAllowed(false);
		table.setPreferredScrollableViewportSize(new Dimension(500, 150));

		normalizeBox = createCheckBox("normalize", NORMALIZE);
		selectedBox = createCheckBox("selected markables only", SELECTED);
		combinedBox = createCheckBox("combined view", COMBINED);
		// Stays disabled until setCombinedLoaded reports loaded evaluation files.
		combinedBox.setEnabled(false);
		JPanel optionPane = new JPanel();
		optionPane.add(normalizeBox);
		optionPane.add(selectedBox);
		optionPane.add(combinedBox);
		JPanel buttonPane = new JPanel();
		buttonPane.add(createButton("evaluation files...", FILES));
		buttonPane.add(createButton("export", EXPORT));
		buttonPane.add(createButton("close", CLOSE));

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.add(optionPane, BorderLayout.NORTH);
		contentPane.add(new JScrollPane(table), BorderLayout.CENTER);
		contentPane.add(buttonPane, BorderLayout.SOUTH);
		dialog.setContentPane(contentPane);
		dialog.pack();
		dialog.setLocationRelativeTo(gui.getGuiFrame());

		markableChooser = new MarkableChooser(this);
		combinationList = new CombinationList(this);
		// The dialog is its owner, so it is created after the dialog.
		normFactorDialog = new NormFactorInputDialog(dialog);
	}

	private JCheckBox createCheckBox(String text, String command) {
		JCheckBox box = new JCheckBox(text);
		box.setActionCommand(command);
		box.addActionListener(this);
		return box;
	}

	private JButton createButton(String text, String command) {
		JButton button = new JButton(text);
		button.setActionCommand(command);
		button.addActionListener(this);
		return button;
	}

	public JDialog getDialog() {
		return dialog;
	}

	public SchemaModel getSchema() {
		return gui.getSchemaEditor().getSchema();
	}

	public Annotator getAnnotator() {
		return gui.getAnnotator();
	}

	/** Enables the combined view check box while evaluation files are loaded. */
	public void setCombinedLoaded(boolean loaded) {
		combinedBox.setEnabled(loaded);
	}

	/** Ticks or unticks the combined view and updates the table. */
	public void setViewCombined(boolean combined) {
		combinedBox.setSelected(combined);
		update();
	}

	public void setAllMarkables(boolean all) {
		allMarkables = all;
	}

	public void selectMarkableSelectionCheckBox(boolean selected) {
		selectedBox.setSelected(selected);
	}

	public void show() {
		// Updated before pack, so the dialog is sized to the current columns.
		update();
		dialog.pack();
		dialog.setVisible(true);
	}

	public void hide() {
		dialog.setVisible(false);
	}

	/** Fills the markable chooser's list from the schema. */
	public void loadActiveMarkables() {
		markableChooser.loadActiveMarkables();
	}

	/**
	 * Normalisation off, all markables, no evaluation files, combined view off; the chooser lists
	 * the markables of the current schema.
	 */
	public void resetDisplayOptions() {
		normalizeBox.setSelected(false);
		// The selection is cleared before the list is reloaded from the current schema.
		markableChooser.clearSelectedMarkables();
		markableChooser.loadActiveMarkables();
		combinationList.clear();
		combinedBox.setSelected(false);
		update();
	}

	/** Computes the table again from the current schema and annotation. */
	public void update() {
		SchemaModel schema = getSchema();
		Vector<String> columnNames = new Vector<String>();
		// Schema column 0 holds the row names, so values are computed from column 1 on.
		for (int c = 0; c < schema.getColumnCount(); c++)
			columnNames.add(schema.getColumnName(c));
		Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		for (int r = 0; r < schema.getRowCount(); r++) {
			Vector<Object> row = new Vector<Object>();
			row.add(schema.getRowName(r));
			for (int c = 1; c < schema.getColumnCount(); c++)
				row.add(getValue(schema, r, c));
			data.add(row);
		}
		tableModel.setDataVector(data, columnNames);
	}

	/**
	 * @return the count of cell (r, c): normalised if normalize is ticked; in the combined view
	 *         the sum of the text's own count and the cell of each loaded file, normalised by
	 *         the global token count
	 */
	private double getValue(SchemaModel schema, int r, int c) {
		Tag t = schema.getTagAtPosition(r, c);
		// A factor of 0 means raw counts.
		int factor = normalizeBox.isSelected() ? normFactor : 0;
		if (!combinedBox.isSelected())
			return count(t, factor);
		// The text's own count enters unnormalised; each file's cell is added as stored.
		double sum = count(t, 0);
		for (Enumeration e = combinationList.getLoadedFiles(); e.hasMoreElements();) {
			double[][] fileData = combinationList.getData((String) e.nextElement());
			// A file loaded before the schema gained rows or columns lacks the new cells.
			if (r < fileData.length && c - 1 < fileData[r].length)
				sum += fileData[r][c - 1];
		}
		if (factor > 0)
			sum = Math.round(sum / combinationList.getGlobalTokenCount() * factor * 100) / 100d;
		return sum;
	}

	private double count(Tag t, int factor) {
		if (allMarkables)
			return getAnnotator().getTagDistribution(t, factor);
		return getAnnotator().getDistributionFor(markableChooser.getSelectedMarkables(), t, factor);
	}

	/**
	 * Writes the table shown in the form that CombinationList loads: the column names, one line
	 * per row, then the norm factor (the token count when not normalised) and the token count,
	 * in the combined view those of the combination.
	 */
	private void export() {
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("export evaluation table");
		if (fc.showSaveDialog(dialog) != JFileChooser.APPROVE_OPTION)
			return;
		// In the combined view the table describes the combination, so the token count is the
		// combination's too.
		int tokens = combinedBox.isSelected() ? (int) combinationList.getGlobalTokenCount() : getAnnotator().tokenCount();
		try {
			// FileWriter writes in the platform's default charset.
			BufferedWriter w = new BufferedWriter(new FileWriter(fc.getSelectedFile()));
			for (int c = 0; c < tableModel.getColumnCount(); c++)
				w.write((c > 0 ? ";" : "") + tableModel.getColumnName(c));
			w.write("\n");
			for (int r = 0; r < tableModel.getRowCount(); r++) {
				for (int c = 0; c < tableModel.getColumnCount(); c++)
					w.write((c > 0 ? ";" : "") + tableModel.getValueAt(r, c));
				w.write("\n");
			}
			w.write("normfactor;" + (normalizeBox.isSelected() ? normFactor : tokens) + "\n");
			w.write("tokencount;" + tokens + "\n");
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(dialog, "Error during export process");
		}
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		System.err.println("[EvaluationTable] " + command);
		if (NORMALIZE.equals(command)) {
			if (normalizeBox.isSelected()) {
				normFactorDialog.setLocationRelativeTo(dialog);
				normFactorDialog.setVisible(true);
				normFactor = normFactorDialog.getValidatedData();
				// 0 also stands for a cancel or text that is no number.
				normalizeBox.setSelected(normFactor > 0);
			}
		} else if (SELECTED.equals(command)) {
			// Unticking returns to all markables without opening the chooser.
			allMarkables = !selectedBox.isSelected();
			if (selectedBox.isSelected()) {
				markableChooser.show();
				// With nothing chosen the box unticks again and all markables count.
				if (markableChooser.isSelectionEmpty()) {
					selectedBox.setSelected(false);
					allMarkables = true;
				}
			}
		} else if (FILES.equals(command)) {
			combinationList.show();
		} else if (EXPORT.equals(command)) {
			export();
		} else if (CLOSE.equals(command)) {
			hide();
		}
		// Every action, close included, recomputes the table.
		update();
	}
}
