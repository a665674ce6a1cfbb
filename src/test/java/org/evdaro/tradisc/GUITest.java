/*
 * Tests the main window through the Ui helpers: its title and menus, editing, saving and loading
 * the corpus input format, the ? menu and Exit. Each test starts its own window and closes every
 * window afterwards. Menu and button clicks are queued on the event dispatch thread, while the
 * test thread waits for the resulting dialogs and answers them.
 */
package org.evdaro.tradisc;

import static org.junit.Assert.*;

import java.awt.Component;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.evdaro.tradisc.inputformat.CorpusFormat;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window, the Input format menu, the ? menu and Exit.
 */
public class GUITest {

	/**
	 * The rule gives each test a fresh directory for its files and removes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void close() {
		// Closing every window keeps the next test from finding a dialog left open by this one
		// when it looks up dialogs by title.
		Ui.closeAll();
	}

	@Test
	public void startShowsTheMainWindowWithItsMenus() {
		GUI gui = Ui.start();
		assertEquals("TraDisc - no annotation active", gui.getGuiFrame().getTitle());
		assertTrue(gui.getGuiFrame().isShowing());
		String menus = "";
		// Each menu's text is followed by a space, hence the trailing space in the expected
		// string.
		for (Component m : gui.getGuiFrame().getJMenuBar().getComponents())
			menus += ((JMenu) m).getText() + " ";
		assertEquals("Annotation Schema Evaluation Input format ? ", menus);
	}

	@Test
	public void editCorpusInputFormatAppliesOnOk() {
		GUI gui = Ui.start();
		// Adding the attribute first gives the attributes table a row 0 whose value can be edited.
		gui.getCorpusFormatEditor().getCorpusFormat().addTokenAttribute("lang", "en");
		Ui.menu(gui, "Input format", "Edit corpus input format");
		JDialog editor = Ui.dialog("edit corpus input format");
		final JTextField tokenTag = Ui.find(editor, JTextField.class, null);
		final javax.swing.JTable attributes = Ui.find(editor, javax.swing.JTable.class, null);
		assertEquals("token", tokenTag.getText());
		// The value is left in the cell editor, so clicking OK has to take over the pending edit
		// for "de" to appear in the format.
		Ui.edt(new Runnable() {
			public void run() {
				tokenTag.setText("w");
				// an attribute value typed into its table cell, still being edited
				attributes.editCellAt(0, 1);
				((JTextField) attributes.getEditorComponent()).setText("de");
			}
		});
		Ui.click(editor, "OK");
		// sync waits for the queued click and the dialog's closing before the assertions run.
		Ui.sync();
		assertNull(Ui.showing("edit corpus input format"));
		assertEquals("w", gui.getCorpusFormatEditor().getCorpusFormat().getTokenTag());
		assertEquals("de", gui.getCorpusFormatEditor().getCorpusFormat().getTokenAttribute("lang"));

		// lang is added again so that the reset to the standard format can be seen to drop all
		// token attributes.
		gui.getCorpusFormatEditor().getCorpusFormat().addTokenAttribute("lang", "en");
		Ui.menu(gui, "Input format", "Set TraDisc standard format");
		assertEquals("TraDisc standard corpus format loaded!", Ui.message("Message"));
		assertEquals("token", gui.getCorpusFormatEditor().getCorpusFormat().getTokenTag());
		assertFalse(gui.getCorpusFormatEditor().getCorpusFormat().getTokenAttributeNames().hasMoreElements());
	}

	@Test
	public void savedInputFormatLoadsBackAndAFileWithoutTokenElementIsRefused() {
		GUI gui = Ui.start();
		CorpusFormat f = gui.getCorpusFormatEditor().getCorpusFormat();
		f.setOtherTag("punct");
		f.addTokenAttribute("pos", "KON");
		// A "<" and a non-ASCII letter check that escaping and the file encoding survive the round
		// trip.
		f.addOtherAttribute("type", "a<b\u00e4");
		File file = new File(tmp.getRoot(), "format.xml");
		Ui.menu(gui, "Input format", "Save input format specifications...");
		Ui.choose("save input format specifications", file);
		assertEquals("Corpus format saved!", Ui.message("Message"));

		gui.getCorpusFormatEditor().setCorpusFormat(new CorpusFormat());
		Ui.menu(gui, "Input format", "Load input format specifications...");
		Ui.choose("load input format specifications", file);
		assertEquals("Corpus format loaded!", Ui.message("Message"));
		CorpusFormat loaded = gui.getCorpusFormatEditor().getCorpusFormat();
		// The fields not set above come back with the values of the format that was saved.
		assertEquals("token f punct f", loaded.getTokenTag() + " " + loaded.getTokenDisplayAttr() + " "
				+ loaded.getOtherTag() + " " + loaded.getOtherDisplayAttr());
		assertEquals("KON", loaded.getTokenAttribute("pos"));
		assertEquals("a<b\u00e4", loaded.getOtherAttribute("type"));

		// This file has no token element, so loading it fails with an error naming the file.
		File bad = Ui.write(tmp.getRoot(), "bad.xml", "<CorpusFormat><otherDisplayElements tag=\"o\" display=\"f\"/></CorpusFormat>");
		Ui.menu(gui, "Input format", "Load input format specifications...");
		Ui.choose("load input format specifications", bad);
		assertEquals("Format error in corpus format file bad.xml!", Ui.message("Open corpus format: Error"));
		// After the failed load the editor still holds the same format object.
		assertSame(loaded, gui.getCorpusFormatEditor().getCorpusFormat());
	}

	@Test
	public void aboutAndHelpShowTheirMessages() {
		GUI gui = Ui.start();
		Ui.menu(gui, "?", "About...");
		assertTrue(Ui.message("Message").contains("<h2>TraDisc</h2>"));
		Ui.menu(gui, "?", "Annotator help");
		assertTrue(Ui.message("Message").contains("For documentation and help on TraDisc"));
	}

	@Test
	public void exitAsksWhenTheAnnotationChanged() {
		GUI gui = Ui.newAnnotation(tmp.getRoot());
		// newAnnotation opens a corpus, which leaves the annotation with unsaved changes, so Exit
		// asks first.
		Ui.menu(gui, "Annotation", "Exit");
		assertEquals("Annotation has unsaved changes.\nExit program anyway?",
				Ui.answer("Really exit program?", JOptionPane.NO_OPTION));
		// After the "no" answer, sync lets that handling finish before checking that the window
		// still shows.
		Ui.sync();
		assertTrue(gui.getGuiFrame().isShowing());
	}
}
