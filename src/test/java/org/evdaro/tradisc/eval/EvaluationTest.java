/*
 * Drives each item of the Evaluation menu on an annotation of the test corpus, which is rebuilt
 * before every test by clicking through the annotation control dialog, and checks tables, messages
 * and exported files as strings. table() reads tables cell by cell. Lists and text fields are
 * found by walking the dialog's component tree with all(), and changes to Swing components run on
 * the event thread through Ui.edt. The expected numbers follow from three tagged markables in 13
 * tokens and, for complexity, from the default weights shown in the score editor.
 */
package org.evdaro.tradisc.eval;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;

import org.evdaro.tradisc.GUI;
import org.evdaro.tradisc.Ui;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Evaluation menu, driven through the main window, on the test corpus with "because" tagged
 * local-cause, "but" global-contrast and "so" global-cause.
 */
public class EvaluationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GUI gui;

	@Before
	public void annotate() {
		// a locale that groups digits with a comma
		Locale.setDefault(Locale.US);
		// The tags go in order: local-cause on "because", ">" to "but", global-contrast, ">" to
		// "so", global-cause. A sync follows each click so the next button acts on the new
		// position.
		gui = Ui.newAnnotation(tmp.getRoot());
		JDialog control = Ui.dialog("annotation control");
		for (String tag : new String[] {"local-cause", ">", "global-contrast", ">", "global-cause"}) {
			Ui.click(control, tag);
			Ui.sync();
		}
	}

	@After
	public void close() {
		Ui.closeAll();
	}

	/** @return the rows of the first table of the dialog, cells separated by ';', rows by ' | ' */
	private static String table(JDialog d) {
		JTable t = Ui.find(d, JTable.class, null);
		String ret = "";
		for (int r = 0; r < t.getRowCount(); r++) {
			for (int c = 0; c < t.getColumnCount(); c++)
				ret += (c > 0 ? ";" : "") + t.getValueAt(r, c);
			ret += " | ";
		}
		return ret;
	}

	/** Selects the item of that text in whichever list of the dialog holds it. */
	private static void selectInList(final JDialog d, final String item) {
		// Searches every JList in the dialog; setSelectedIndex replaces the selection, so each
		// list holding a match ends with one item selected, the last match if the text repeats.
		Ui.edt(new Runnable() {
			public void run() {
				for (JList list : all(d, JList.class))
					for (int i = 0; i < list.getModel().getSize(); i++)
						if (list.getModel().getElementAt(i).toString().equals(item))
							list.setSelectedIndex(i);
			}
		});
	}

	/**
	 * Collects depth-first in component order, adding a matching container and then searching it
	 * too; parameters relies on this order to tell the two text fields apart.
	 */
	private static <T> java.util.Vector<T> all(java.awt.Container c, Class<T> type) {
		java.util.Vector<T> ret = new java.util.Vector<T>();
		for (java.awt.Component child : c.getComponents()) {
			if (type.isInstance(child))
				ret.add(type.cast(child));
			if (child instanceof java.awt.Container)
				ret.addAll(all((java.awt.Container) child, type));
		}
		return ret;
	}

	private static void press(JDialog d, String button) {
		Ui.click(d, button);
		Ui.sync();
	}

	/** Sets new window parameters in the parameter dialog of a distribution. */
	private static void parameters(JDialog distribution, String title, final String size, final String step) {
		// The parameter dialog is looked up by the same title as the distribution.
		Ui.click(distribution, "change parameters");
		final JDialog p = Ui.dialog(title);
		Ui.edt(new Runnable() {
			public void run() {
				// The first text field takes the window size and the second the step length.
				java.util.Vector<javax.swing.JTextField> fields = all(p, javax.swing.JTextField.class);
				fields.get(0).setText(size);
				fields.get(1).setText(step);
			}
		});
		press(p, "set parameters");
	}

	@Test
	public void evaluationTableCountsNormalisesAndSelectsMarkables() {
		Ui.menu(gui, "Evaluation", "Show evaluation table");
		JDialog table = Ui.dialog("evaluation table");
		// Schema rows against local and global: cause has one local ("because") and one global
		// ("so"), and contrast one global ("but").
		assertEquals("cause;1.0;1.0 | contrast;0.0;1.0 | ", table(table));

		Ui.click(table, "normalize");
		Ui.type("enter normalization factor", "1000", "enter");
		Ui.sync();
		// Normalised to 1000 tokens: 1 / 13 * 1000 = 76.92.
		assertEquals("cause;76.92;76.92 | contrast;0.0;76.92 | ", table(table));
		// Pressing normalize again turns it off, as the plain counts at the next assertion show.
		press(table, "normalize");

		Ui.click(table, "selected markables only");
		JDialog chooser = Ui.dialog("markables to evaluate");
		selectInList(chooser, "<token f=\"because\"/>");
		press(chooser, "add markable(s)");
		press(chooser, "close");
		// Only "because" is counted, so "but" and "so" drop out.
		assertEquals("cause;1.0;0.0 | contrast;0.0;0.0 | ", table(table));

		// a chooser closed with nothing selected leaves all markables counted
		Ui.menu(gui, "Evaluation", "Show evaluation table");
		// Resets the display options left by the previous selection before the chooser opens
		// again.
		gui.getEvaluationManager().resetDisplayOptions();
		Ui.click(table, "selected markables only");
		press(Ui.dialog("markables to evaluate"), "close");
		assertEquals("cause;1.0;1.0 | contrast;0.0;1.0 | ", table(table));
	}

	@Test
	public void exportedEvaluationTableLoadsIntoTheCombinedView() {
		Ui.menu(gui, "Evaluation", "Show evaluation table");
		JDialog table = Ui.dialog("evaluation table");
		File export = new File(tmp.getRoot(), "eval.csv");
		Ui.click(table, "export");
		Ui.choose("export evaluation table", export);
		Ui.sync();
		// The export adds normfactor and tokencount rows, both 13 here.
		assertEquals(";local;global\ncause;1.0;1.0\ncontrast;0.0;1.0\nnormfactor;13\ntokencount;13\n", Ui.read(export));

		Ui.click(table, "evaluation files...");
		JDialog files = Ui.dialog("current evaluation files");
		Ui.click(files, "add evaluation file");
		Ui.choose("open evaluation .csv file", export);
		Ui.sync();
		press(files, "close");
		// Adding the exported file sums the counts (2.0) and the tokens (13 + 13 = 26).
		assertEquals("cause;2.0;2.0 | contrast;0.0;2.0 | ", table(table));
		File combined = new File(tmp.getRoot(), "combined.csv");
		Ui.click(table, "export");
		Ui.choose("export evaluation table", combined);
		Ui.sync();
		assertTrue(Ui.read(combined).endsWith("normfactor;26\ntokencount;26\n"));

		Ui.click(table, "normalize");
		Ui.type("enter normalization factor", "1000", "enter");
		Ui.sync();
		// Normalised over 26 tokens: 2 / 26 * 1000 = 76.92, the same as for one copy.
		assertEquals("cause;76.92;76.92 | contrast;0.0;76.92 | ", table(table));

		Ui.click(table, "evaluation files...");
		files = Ui.dialog("current evaluation files");
		// The columns local and sentence differ from local and global, so the file is refused.
		Ui.write(tmp.getRoot(), "other.csv", ";local;sentence\ncause;1;1\ncontrast;0;1\nnormfactor;5\ntokencount;5\n");
		Ui.click(files, "add evaluation file");
		Ui.choose("open evaluation .csv file", new File(tmp.getRoot(), "other.csv"));
		assertEquals("File is not compatible!", Ui.message("File loading Error"));
	}

	@Test
	public void schemaUsageListsTheMarkablesUsedPerCellAndExportsHtml() {
		Ui.menu(gui, "Evaluation", "Schema usage");
		JDialog usage = Ui.dialog("schema usage overview");
		JEditorPane pane = Ui.find(usage, JEditorPane.class, null);
		// By default the pane lists each display attribute value with its count.
		assertTrue(pane.getText().contains("because (1)"));
		press(usage, "show only display attribute");
		// After the toggle the pane shows the full markup, HTML-escaped.
		assertTrue(pane.getText().contains("&lt;token f=&quot;because&quot;/&gt; (1)"));
		Ui.click(usage, "HTML export");
		Ui.choose("select export location", new File(tmp.getRoot(), "usage"));
		Ui.sync();
		// ".html" is appended to the chosen name; the file escapes angle brackets but keeps plain
		// quotes.
		assertTrue(Ui.read(new File(tmp.getRoot(), "usage.html")).contains("&lt;token f=\"but\"/&gt; (1)"));
	}

	@Test
	public void countAnnotatedMarkablesPlainAndNormalised() {
		Ui.menu(gui, "Evaluation", "Count annotated markables");
		JDialog count = Ui.dialog("number of annotated markables");
		// The normalisation factor field starts at 1000, shown with a space between digit groups.
		assertEquals("1 000", Ui.find(count, JFormattedTextField.class, null).getText());
		String text = all(count, JLabel.class).lastElement().getText();
		// 3 annotated markables over 13 tokens.
		assertTrue(text, text.contains("+2>3.0<") && text.contains("13 tokens"));
		press(count, "normalize count");
		text = all(count, JLabel.class).lastElement().getText();
		// Normalised: 3 / 13 * 1000 = 230.77.
		assertTrue(text, text.contains("+2>230.77<") && text.contains("normalized to 1000 tokens"));
	}

	/**
	 * Shows a distribution, checks its table for the default window and for windows of 5 tokens,
	 * and its export.
	 */
	private void assertDistribution(String item, String title, String table, String table5, String csv) {
		Ui.menu(gui, "Evaluation", item);
		JDialog distribution = Ui.dialog(title);
		// The default window spans all 13 tokens.
		assertEquals(table, table(distribution));
		parameters(distribution, title, "5", "5");
		// A size of 5 and a step of 5 give windows 1-5, 6-10 and 11-13, the last one cut at the
		// end of the text.
		assertEquals(table5, table(distribution));
		File export = new File(tmp.getRoot(), "distribution.csv");
		Ui.click(distribution, "export");
		Ui.choose("Save", export);
		assertEquals("Finished!", Ui.message("Message"));
		assertEquals(csv, Ui.read(export));
	}

	@Test
	public void markableCountDistributionAndItsExport() {
		// Each window holds one markable: "because" at 3, "but" at 9, "so" at 11.
		assertDistribution("Distribution of annotated markables", "markable count distribution",
				"1;13;3 | ", "1;5;1 | 6;10;1 | 11;13;1 | ",
				"start token;end token;annotated markables\n1;5;1\n6;10;1\n11;13;1\n");
		// a step length of 0 is refused and the last parameters stay
		JDialog distribution = Ui.dialog("markable count distribution");
		parameters(distribution, "markable count distribution", "5", "0");
		assertEquals("Please enter a positive integer number", Ui.message("Steplength"));
		Ui.sync();
		// After the refused step of 0, the table still shows the windows from the last accepted
		// parameters.
		assertEquals("1;5;1 | 6;10;1 | 11;13;1 | ", table(distribution));
	}

	@Test
	public void complexityScore() {
		Ui.menu(gui, "Evaluation", "Complexity score");
		String message = Ui.message("complexity score");
		// With the default weights: local-cause 2 + global-contrast 6 + global-cause 3 = 11.
		assertTrue(message, message.contains("+2>11.0<") && message.contains("13 tokens"));
	}

	@Test
	public void complexityDistributionAndItsExport() {
		// The scores per window are 2 for "because", 6 for "but" and 3 for "so"; the CSV holds the
		// tag counts per window, not the scores.
		assertDistribution("Complexity distribution", "complexity distribution",
				"1;13;11.0 | ", "1;5;2.0 | 6;10;6.0 | 11;13;3.0 | ",
				"start token;end token;local-cause;global-cause;local-contrast;global-contrast\n"
				+ "1;5;1.0;0.0;0.0;0.0\n6;10;0.0;0.0;0.0;1.0\n11;13;0.0;1.0;0.0;0.0\n");
	}

	@Test
	public void complexityScoreTableEditSaveLoadAndDefaults() {
		Ui.menu(gui, "Evaluation", "Complexity score table");
		JDialog editor = Ui.dialog("complexity score editor");
		final JTable t = Ui.find(editor, JTable.class, null);
		// Default weights: cause 2 local and 3 global, contrast 4 and 6.
		assertEquals("cause;2.0;3.0 | contrast;4.0;6.0 | ", table(editor));
		Ui.edt(new Runnable() {
			public void run() {
				// Edits cell (0, 1), cause-local, to 5 through its formatted editor;
				// stopCellEditing commits the value.
				t.editCellAt(0, 1);
				((JFormattedTextField) t.getEditorComponent()).setText("5");
				t.getCellEditor().stopCellEditing();
			}
		});
		assertEquals("cause;5.0;3.0 | contrast;4.0;6.0 | ", table(editor));
		assertTrue(gui.getComplexityTable().isComplexityTableChanged());

		File file = new File(tmp.getRoot(), "weights.csv");
		Ui.click(editor, "save");
		Ui.choose("save complexity score table", file);
		Ui.sync();
		assertEquals(";local;global\ncause;5.0;3.0\ncontrast;4.0;6.0\n", Ui.read(file));
		press(editor, "set default scores");
		assertEquals("cause;2.0;3.0 | contrast;4.0;6.0 | ", table(editor));
		Ui.click(editor, "load");
		Ui.choose("open complexity table .csv file", file);
		Ui.sync();
		assertEquals("cause;5.0;3.0 | contrast;4.0;6.0 | ", table(editor));
		// Loading the saved file clears the changed flag, even though its values differ from the
		// defaults.
		assertFalse(gui.getComplexityTable().isComplexityTableChanged());

		// other columns, a missing row and a short row are refused; the table stays
		for (String other : new String[] {";local\ncause;1.0\ncontrast;1.0\n", ";local;global\ncause;1.0;1.0\n",
				";local;global\ncause;1.0\ncontrast;1.0;1.0\n"}) {
			Ui.click(editor, "load");
			Ui.choose("open complexity table .csv file", Ui.write(tmp.getRoot(), "other.csv", other));
			assertTrue(Ui.message("File not compatible!").contains("different dimensions"));
		}
		assertEquals("cause;5.0;3.0 | contrast;4.0;6.0 | ", table(editor));
	}

	@Test
	public void junctogramOfAllAndOfSelectedMarkables() {
		File all = new File(tmp.getRoot(), "all.csv"), selected = new File(tmp.getRoot(), "selected.csv");
		Ui.menu(gui, "Evaluation", "Export junctogram");
		Ui.click(Ui.dialog("markables to include in junctogram"), "export");
		Ui.choose("save junctogram data", all);
		Ui.sync();
		// One line per tagged markable in text order, with 1-based schema row and column:
		// "because" 1;1, "but" 2;2, "so" 1;2.
		assertEquals("token;row;column;tag;markable\n3;1;1;local-cause;<token f=\"because\"/>\n"
				+ "9;2;2;global-contrast;<token f=\"but\"/>\n11;1;2;global-cause;<token f=\"so\"/>\n", Ui.read(all));

		Ui.menu(gui, "Evaluation", "Export junctogram");
		JDialog d = Ui.dialog("markables to include in junctogram");
		// Switches to selected markables; only "so" is added, so the export holds one line.
		press(d, "markables selected below:");
		selectInList(d, "<token f=\"so\"/>");
		press(d, "add markable(s)");
		Ui.click(d, "export");
		Ui.choose("save junctogram data", selected);
		Ui.sync();
		assertEquals("token;row;column;tag;markable\n11;1;2;global-cause;<token f=\"so\"/>\n", Ui.read(selected));
	}
}
