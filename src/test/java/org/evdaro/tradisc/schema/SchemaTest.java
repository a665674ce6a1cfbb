/*
 * Drives the Schema menu of the main window end to end through Swing. The helpers hand selections,
 * text and button clicks to Ui, calling Ui.sync between steps before reading the SchemaModel held
 * by the GUI's SchemaEditor. The tests edit dimensions and cell markables, then create, save, open
 * and merge schemas and view the overview. They also check that an empty or malformed schema is
 * refused and that edits with an annotation open are limited to cells.
 */
package org.evdaro.tradisc.schema;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.evdaro.tradisc.GUI;
import org.evdaro.tradisc.Markable;
import org.evdaro.tradisc.Ui;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Schema menu and the schema editor, driven through the main window.
 */
public class SchemaTest {

	/**
	 * Each test gets its own directory for schema and annotation files, removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void close() {
		// Runs after every test, failing ones too, so no window outlives its test.
		Ui.closeAll();
	}

	/**
	 * Lists row names each followed by a space, then "|", then column names from index 1 each
	 * preceded by a space; column 0 holds the row names and is skipped, so rows cause, contrast
	 * and columns local, global give "cause contrast | local global".
	 */
	private static String names(SchemaModel s) {
		String ret = "";
		for (int r = 0; r < s.getRowCount(); r++)
			ret += s.getRowName(r) + " ";
		ret += "|";
		for (int c = 1; c < s.getColumnCount(); c++)
			ret += " " + s.getColumnName(c);
		return ret;
	}

	/**
	 * With toggle and extend both false the selection becomes this single cell, which later editor
	 * commands use to pick the row or column they act on.
	 */
	private static void select(final JTable table, final int row, final int column) {
		Ui.edt(new Runnable() {
			public void run() {
				table.changeSelection(row, column, false, false);
			}
		});
	}

	/**
	 * Selects an entry in the first JList of the cell dialog, the list the cell's edit and remove
	 * buttons act on.
	 */
	private static void select(final JDialog cell, final int index) {
		Ui.edt(new Runnable() {
			public void run() {
				Ui.find(cell, javax.swing.JList.class, null).setSelectedIndex(index);
			}
		});
	}

	/** Clicks an editor button and enters a name into the dialog it opens. */
	private static void dimension(JDialog editor, String command, String title, String name) {
		Ui.click(editor, command);
		Ui.type(title, name, "enter");
		Ui.sync();
	}

	/** Opens the markable list of a cell, as a click on the cell does. */
	private static JDialog editCell(final JTable table, final int row, final int column) {
		// invokeLater queues the click without waiting, so the test thread can go on to look up
		// the dialog the click opens; editCellAt installs the cell's editor, which is a JButton
		// here.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				table.editCellAt(row, column);
				((JButton) table.getEditorComponent()).doClick();
			}
		});
		// The dialog title joins the column name with the row name from column 0, e.g. "markables
		// of the cell local / cause".
		return Ui.dialog("markables of the cell " + table.getColumnName(column) + " / " + table.getValueAt(row, 0));
	}

	/** Adds a markable with one attribute in the markable input dialog. */
	private static void enterMarkable(String name, String value, boolean nonElement) {
		final JDialog input = Ui.dialog("edit markable entry");
		// The text fields are collected in depth-first component order on the event thread; the
		// second and third take the attribute name and value, and the first is left as it is.
		final JTextField[] fields = new JTextField[3];
		Ui.edt(new Runnable() {
			public void run() {
				int i = 0;
				for (java.awt.Component c : allComponents(input))
					if (c instanceof JTextField && i < 3)
						fields[i++] = (JTextField) c;
			}
		});
		set(fields[1], name);
		set(fields[2], value);
		// "add" puts the attribute into the entry before "enter" commits the whole markable to the
		// cell list.
		Ui.click(input, "add");
		Ui.sync();
		if (nonElement)
			Ui.click(input, "this element is sometimes not a markable");
		Ui.click(input, "enter");
		Ui.sync();
	}

	private static void set(final JTextField field, final String text) {
		Ui.edt(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}

	/**
	 * Walks the component tree depth first, each parent before its children, so the field order in
	 * enterMarkable follows the dialog layout.
	 */
	private static Vector<java.awt.Component> allComponents(java.awt.Container c) {
		Vector<java.awt.Component> ret = new Vector<java.awt.Component>();
		for (java.awt.Component child : c.getComponents()) {
			ret.add(child);
			if (child instanceof java.awt.Container)
				ret.addAll(allComponents((java.awt.Container) child));
		}
		return ret;
	}

	/** Edits the first markable of the cell and removes its first attribute. */
	private static void removeAttribute(JDialog cell) {
		// "remove" deletes the selected first attribute and leaves the entry dialog open, so a
		// following enterMarkable call can add a new attribute and commit the edit.
		select(cell, 0);
		Ui.click(cell, "edit");
		final JTable attributes = Ui.find(Ui.dialog("edit markable entry"), JTable.class, null);
		Ui.edt(new Runnable() {
			public void run() {
				attributes.setRowSelectionInterval(0, 0);
			}
		});
		Ui.click(Ui.dialog("edit markable entry"), "remove");
	}

	@Test
	public void editAddsInsertsRenamesAndDeletesDimensionsAndEntersMarkables() {
		GUI gui = Ui.start();
		Ui.menu(gui, "Schema", "Edit...");
		JDialog editor = Ui.dialog("schema editor");
		JTable table = Ui.find(editor, JTable.class, null);
		SchemaEditor se = gui.getSchemaEditor();
		// A fresh GUI starts with two rows and two columns under default names.
		assertEquals("row 1 row 2 | column 1 column 2", names(se.getSchema()));

		// saddrow and addcol append at the end; inserts go before the selected cell's row or
		// column, so rows become row 1, cause, row 2, effect and columns column 1, local, column
		// 2, column 3.
		dimension(editor, "saddrow", "add row", "effect");
		dimension(editor, "addcol", "add column", "column 3");
		select(table, 1, 2);
		dimension(editor, "insertrow", "insert row", "cause");
		select(table, 1, 2);
		dimension(editor, "insertcol", "insert column", "local");
		assertEquals("row 1 cause row 2 effect | column 1 local column 2 column 3", names(se.getSchema()));

		// Column 4 is column 3 here; the deletes then remove row 2 and column 1, each confirmed
		// with yes.
		select(table, 0, 1);
		dimension(editor, "editrowcat", "edit row category", "contrast");
		select(table, 0, 4);
		dimension(editor, "editcolcat", "edit column category", "global");
		select(table, 2, 1);
		Ui.click(editor, "delrow");
		Ui.answer("Delete Row", "yes");
		Ui.sync();
		select(table, 0, 1);
		Ui.click(editor, "delcol");
		Ui.answer("Delete Column", "yes");
		Ui.sync();
		assertEquals("contrast cause effect | local column 2 global", names(se.getSchema()));

		// Cell (1,1) is row cause, column local; "since" is entered as sometimes not a markable.
		final JDialog cell = editCell(table, 1, 1);
		Ui.click(cell, "add");
		enterMarkable("f", "because", false);
		Ui.click(cell, "add");
		enterMarkable("f", "since", true);
		Ui.click(cell, "add");
		enterMarkable("f", "whereas", false);
		// edit "because" into "as": its attribute is removed and entered again
		removeAttribute(cell);
		enterMarkable("f", "as", false);
		// an edit may keep the markable, but not make it equal to another one of the cell
		select(cell, 0);
		Ui.click(cell, "edit");
		Ui.click(Ui.dialog("edit markable entry"), "enter");
		Ui.sync();
		removeAttribute(cell);
		enterMarkable("f", "since", false);
		assertTrue(Ui.message("Try again").contains("already in the list"));
		Ui.click(Ui.dialog("edit markable entry"), "cancel");
		Ui.sync();
		select(cell, 2);
		Ui.click(cell, "remove");
		Ui.sync();
		Ui.click(cell, "done");
		Ui.sync();
		Ui.click(editor, "quit editor");
		Ui.sync();

		SchemaModel s = se.getSchema();
		// The edited entry keeps its place in the cell list.
		assertEquals("[<token f=\"as\"/>, <token f=\"since\"/>]", s.getValueAt(1, 1).toString());
		assertFalse(s.isNonElement(Ui.token("as")));
		assertTrue(s.isNonElement(Ui.token("since")));
		assertTrue(se.isSchemaChanged());
	}

	@Test
	public void editWithAnAnnotationOpenChangesCellsOnlyAndReloadsTheAnnotation() {
		GUI gui = Ui.newAnnotation(tmp.getRoot());
		Ui.menu(gui, "Schema", "Edit...");
		// With an annotation open the editor first asks for confirmation, and dimension buttons
		// are then refused with a message.
		Ui.answer("Please decide", JOptionPane.OK_OPTION);
		JDialog editor = Ui.dialog("schema editor");
		Ui.click(editor, "saddrow");
		assertEquals("You may not edit the Dimensions.", Ui.message("Message"));

		JDialog cell = editCell(Ui.find(editor, JTable.class, null), 0, 1);
		Ui.click(cell, "add");
		enterMarkable("f", "it", false);
		Ui.click(cell, "done");
		Ui.sync();
		Ui.click(editor, "quit editor");
		Ui.sync();
		assertEquals(2, gui.getSchemaEditor().getSchema().getRowCount());
		// "it" and "It": values compare case-insensitively
		assertEquals(5, gui.getAnnotator().getMarkableLocations().size());
		// Quitting the editor reloads the annotation against the changed schema, which leaves it
		// unsaved.
		assertEquals("TraDisc - unsaved annotation", gui.getGuiFrame().getTitle());
	}

	@Test
	public void newEmptiesTheSchemaEditor() {
		GUI gui = Ui.start();
		gui.getSchemaEditor().setSchema(Ui.schema());
		// New replaces the filled fixture with the default dimensions and no markables.
		Ui.menu(gui, "Schema", "New");
		assertEquals("Schema editor is now empty!", Ui.message("Message"));
		assertEquals("row 1 row 2 | column 1 column 2", names(gui.getSchemaEditor().getSchema()));
		assertTrue(gui.getSchemaEditor().getSchema().isEmpty());
	}

	@Test
	public void saveWritesWhatOpenReadsBackAndAnEmptySchemaIsRefused() {
		GUI gui = Ui.start();
		File file = new File(tmp.getRoot(), "schema.xml");
		// Saving the default schema is refused as empty; the next plain Save writes to the file
		// chosen here, since Open later reads the fixture back from it.
		Ui.menu(gui, "Schema", "Save as...");
		Ui.choose("save schema", file);
		assertTrue(Ui.message("Save schema: Error").contains("It seems to be empty"));

		gui.getSchemaEditor().setSchema(Ui.schema());
		Ui.menu(gui, "Schema", "Save");
		assertEquals("Schema saved!", Ui.message("Message"));
		Ui.sync();
		// A successful save clears the changed flag.
		assertFalse(gui.getSchemaEditor().isSchemaChanged());

		Ui.menu(gui, "Schema", "New");
		// Dismisses the confirmation of New before Open is chosen.
		Ui.message("Message");
		Ui.menu(gui, "Schema", "Open...");
		Ui.choose("open schema file", file);
		Ui.sync();
		SchemaModel s = gui.getSchemaEditor().getSchema();
		assertEquals("cause contrast | local global", names(s));
		// Open restores names, cell markables and non-markable flags as written.
		assertEquals(Ui.schema().getAllMarkables(), s.getAllMarkables());
		assertEquals("[<token f=\"but\"/>]", s.getValueAt(1, 2).toString());
		assertTrue(s.isNonElement(Ui.token("but")));
		assertFalse(s.isNonElement(Ui.token("so")));
	}

	@Test
	public void openRefusesAMalformedSchemaFile() {
		GUI gui = Ui.start();
		// A row without cells is malformed; the error names the file, and the editor keeps its
		// previous schema with no schema file recorded.
		File file = Ui.write(tmp.getRoot(), "bad.xml", "<raibleschema><column name=\"a\"/><row name=\"r\"/></raibleschema>");
		Ui.menu(gui, "Schema", "Open...");
		Ui.choose("open schema file", file);
		assertEquals("Format error in schema file bad.xml!", Ui.message("Open existing schema: Error"));
		assertEquals("row 1 row 2 | column 1 column 2", names(gui.getSchemaEditor().getSchema()));
		assertNull(gui.getSchemaFile());
	}

	@Test
	public void mergeWithSchemaBeforeAnyAnnotationJoinsBothSchemas() throws Exception {
		GUI gui = Ui.start();
		// Builds the second schema in code and writes it with SchemaWriter, so the merge reads a
		// file made by the program's own writer.
		SchemaModel other = new SchemaModel();
		other.addRow("contrast");
		other.addRow("time");
		other.addColumn("global");
		other.addColumn("sentence");
		Vector<Markable> cell = new Vector<Markable>();
		cell.add(Ui.token("but"));
		cell.add(Ui.token("yet"));
		other.setValueAt(cell, 0, 1);
		other.setNonElement(Ui.token("yet"), true);
		File file = new File(tmp.getRoot(), "other.xml");
		SchemaWriter w = new SchemaWriter(file);
		w.write(other);
		w.close();

		gui.getSchemaEditor().setSchema(Ui.schema());
		Ui.menu(gui, "Schema", "Merge with schema...");
		Ui.choose("open schema file to merge", file);
		Ui.sync();
		assertNull(Ui.showing("Could not merge schema."));
		SchemaModel s = gui.getSchemaEditor().getSchema();
		// Rows and columns with equal names are joined and new ones appended; the joined
		// contrast/global cell holds "but" only once, and the flag on "yet" carries over.
		assertEquals("cause contrast time | local global sentence", names(s));
		assertEquals("[<token f=\"but\"/>, <token f=\"yet\"/>]", s.getValueAt(1, 2).toString());
		assertTrue(s.isNonElement(Ui.token("yet")));
		// A merge counts as a schema change.
		assertTrue(gui.getSchemaEditor().isSchemaChanged());
	}

	@Test
	public void overviewShowsTheCellsWithTheirMarkables() {
		GUI gui = Ui.start();
		gui.getSchemaEditor().setSchema(Ui.schema());
		Ui.menu(gui, "Schema", "Overview");
		JDialog overview = Ui.dialog("schema overview");
		String html = Ui.find(overview, JEditorPane.class, null).getText();
		assertTrue(html.contains("cause"));
		assertTrue(html.contains("global"));
		// The overview shows markables as escaped HTML text and marks entries that are sometimes
		// not markables with " (*)".
		assertTrue(html.contains("&lt;token f=&quot;so&quot;/&gt;"));
		assertTrue(html.contains("&lt;token f=&quot;but&quot;/&gt; (*)"));
		Ui.click(overview, "close");
		Ui.sync();
		// Closing the overview removes it from the screen.
		assertNull(Ui.showing("schema overview"));
	}
}
