/*
 * Drives the annotation workflow through a real main window: creating an annotation on the
 * 13-token test corpus, tagging and moving between markables in the annotation control dialog,
 * then saving, opening, merging, splitting and closing. Helpers turn state into strings (the
 * pane's text, the markables' tags, the control dialog's position label), so each test asserts
 * plain text. Actions go through Ui menus, buttons, file choosers and message boxes, and Ui.sync
 * runs before state is read. The @After hook closes every window. In the corpus the markables
 * "because", "but" and "so" are tokens 3, 9 and 11, and "." and "!" have no token number.
 */
package org.evdaro.tradisc.annotation;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.DefaultCaret;

import org.evdaro.tradisc.GUI;
import org.evdaro.tradisc.Location;
import org.evdaro.tradisc.Markable;
import org.evdaro.tradisc.Ui;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Annotation menu and the annotation control dialog, driven through the main window.
 */
public class AnnotationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void close() {
		Ui.closeAll();
	}

	private static String text(GUI gui) {
		return gui.getGuiTextPane().getText();
	}

	/** @return the tags of the markables, "-" for none */
	private static String tags(GUI gui) {
		// Tags are listed in markable order, one per markable, separated by spaces; trim drops the
		// trailing space, so three markables with one tag read "local-cause - -".
		String ret = "";
		for (Location l : gui.getAnnotator().getMarkableLocations())
			ret += (l.tag == null ? "-" : l.tag.toString()) + " ";
		return ret.trim();
	}

	/** @return the text of the label of the control dialog that starts with "token nr." */
	private static String position(JDialog control) {
		return findLabel(control, "token nr.").getText();
	}

	/**
	 * Searches the component tree depth-first: the first JLabel whose text starts with the prefix
	 * wins, and a nested container is searched before later siblings; it returns null if none
	 * matches, and then position throws.
	 */
	private static JLabel findLabel(java.awt.Container c, String prefix) {
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JLabel && ((JLabel) child).getText().startsWith(prefix))
				return (JLabel) child;
			if (child instanceof java.awt.Container) {
				JLabel l = findLabel((java.awt.Container) child, prefix);
				if (l != null)
					return l;
			}
		}
		return null;
	}

	/**
	 * Ui.sync runs after the click so that the following assertions read the dialog after the
	 * button's action.
	 */
	private static void press(JDialog control, String button) {
		Ui.click(control, button);
		Ui.sync();
	}

	/** Saves through Annotation > Save as... */
	private static void saveAs(GUI gui, File corpus, File data) {
		// The choosers come in this order, corpus first and then the data file, and the
		// confirmation message must appear.
		Ui.menu(gui, "Annotation", "Save as...");
		Ui.choose("save corpus", corpus);
		Ui.choose("save annotation data", data);
		assertEquals("Annotation saved!", Ui.message("Message"));
	}

	/** Opens through Annotation > Open... in a new main window. */
	private static GUI open(File corpus, File data) {
		// A fresh main window with no annotation, so whatever is checked afterwards can come only
		// from the two files.
		GUI gui = Ui.start();
		Ui.menu(gui, "Annotation", "Open...");
		Ui.choose("open annotated corpus file", corpus);
		Ui.choose("open annotation data file", data);
		Ui.sync();
		return gui;
	}

	@Test
	public void newAnnotationShowsTheTextAndTagsTheFirstMarkable() {
		GUI gui = Ui.newAnnotation(tmp.getRoot());
		assertTrue(gui.getAnnotator().isAnnotationOpen());
		assertEquals("TraDisc - unsaved annotation", gui.getGuiFrame().getTitle());
		assertEquals("I left because it rained . It was late but fine so I stayed ! ", text(gui));
		JDialog control = Ui.dialog("annotation control");
		// When the annotation opens, the first markable, "because", is current at token 3.
		assertEquals("token nr.: 3", position(control));
		press(control, "local-cause");
		// Only the current markable gets the tag.
		assertEquals("local-cause - -", tags(gui));
	}

	@Test
	public void saveWritesAnnrefsKeyAndDataFile() {
		GUI gui = Ui.newAnnotation(tmp.getRoot());
		press(Ui.dialog("annotation control"), "local-cause");
		File corpus = new File(tmp.getRoot(), "out.xml"), data = new File(tmp.getRoot(), "out.dat");
		Ui.menu(gui, "Annotation", "Save");
		Ui.choose("save corpus", corpus);
		Ui.choose("save annotation data", data);
		assertEquals("Annotation saved!", Ui.message("Message"));
		Ui.sync();
		assertEquals("TraDisc - out.xml", gui.getGuiFrame().getTitle());

		String c = Ui.read(corpus), d = Ui.read(data);
		// Pulls the numeric key attribute out of the data file's raibledata element; the corpus
		// must carry the same key.
		String key = d.replaceAll("(?s).*<raibledata key=\"(\\d+)\".*", "$1");
		assertTrue(c.contains("key=\"" + key + "\""));
		// Only tagged markables get an annref: "because" gets 0 and the untagged "but" gets none.
		assertTrue(c.contains("<token annref=\"0\" f=\"because\"/>"));
		assertFalse(c.contains("annref=\"1\""));
		assertTrue(d.contains("<raibleschema>"));
		// The annotation names its tag by schema row (vert) and column (horiz).
		assertTrue(d.contains("<ann annref=\"0\" vert=\"cause\" horiz=\"local\"/>"));
		assertTrue(d.contains("<token tag=\"token\" display=\"f\">"));

		// a new annotation has no files yet
		Ui.menu(gui, "Annotation", "New...");
		Ui.choose("open corpus file", new File(tmp.getRoot(), "corpus.xml"));
		Ui.sync();
		assertEquals("TraDisc - unsaved annotation", gui.getGuiFrame().getTitle());
	}

	@Test
	public void openRestoresTagsSchemaAndFormatAndRefusesAForeignDataFile() {
		GUI gui = Ui.newAnnotation(tmp.getRoot());
		press(Ui.dialog("annotation control"), "local-cause");
		// a markable outside ASCII, in the data file's declared encoding
		gui.getSchemaEditor().getSchema().setValueAt(new java.util.Vector<Markable>(Arrays.asList(Ui.token("but"), Ui.token("w\u00e4hrend"))), 1, 2);
		File corpus = new File(tmp.getRoot(), "out.xml"), data = new File(tmp.getRoot(), "out.dat");
		saveAs(gui, corpus, data);
		Ui.closeAll();

		// The new window first gets a different token tag and a new schema, so the assertions
		// below pass only if Open restores format and schema from the data file.
		GUI opened = Ui.start();
		opened.getCorpusFormatEditor().getCorpusFormat().setTokenTag("w");
		opened.getSchemaEditor().newSchema(true);
		Ui.menu(opened, "Annotation", "Open...");
		Ui.choose("open annotated corpus file", corpus);
		Ui.choose("open annotation data file", data);
		Ui.sync();
		assertEquals("TraDisc - out.xml", opened.getGuiFrame().getTitle());
		assertEquals("local-cause - -", tags(opened));
		assertEquals("contrast", opened.getSchemaEditor().getSchema().getRowName(1));
		assertTrue(opened.getSchemaEditor().getSchema().isNonElement(Ui.token("but")));
		assertEquals("token", opened.getCorpusFormatEditor().getCorpusFormat().getTokenTag());
		assertTrue(opened.getSchemaEditor().getSchema().contains(Ui.token("w\u00e4hrend")));

		// a refused open and a failed new leave the open annotation and its files
		String foreignData = Ui.read(data).replaceAll("key=\"\\d+\"", "key=\"1\"");
		File foreign = Ui.write(tmp.getRoot(), "foreign.dat", foreignData);
		// Snapshot of both files, taken before the refused Open and the failed New.
		String saved = Ui.read(corpus) + Ui.read(data);
		Ui.menu(opened, "Annotation", "Open...");
		Ui.choose("open annotated corpus file", corpus);
		Ui.choose("open annotation data file", foreign);
		assertTrue(Ui.message("Could not open annotations.").contains("\"key\"-attributes do not match"));
		Ui.menu(opened, "Annotation", "New...");
		// "<text>" has no closing tag, so the corpus cannot be parsed and New fails.
		Ui.choose("open corpus file", Ui.write(tmp.getRoot(), "bad.xml", "<text>"));
		Ui.message("Could not create annotation.");
		// Save shows no chooser: the annotation still writes to out.xml and out.dat.
		Ui.menu(opened, "Annotation", "Save");
		assertEquals("Annotation saved!", Ui.message("Message"));
		assertEquals("local-cause - -", tags(opened));
		// Keys are removed before comparing, so only the rest of both files must match the earlier
		// save.
		assertEquals(saved.replaceAll("key=\"\\d+\"", ""), (Ui.read(corpus) + Ui.read(data)).replaceAll("key=\"\\d+\"", ""));
		assertEquals(foreignData, Ui.read(foreign));
	}

	@Test
	public void aLatin1CorpusKeepsItsNonAsciiMarkableThroughSaveAndOpen() throws Exception {
		org.evdaro.tradisc.schema.SchemaModel schema = Ui.schema();
		schema.setValueAt(new java.util.Vector<Markable>(Arrays.asList(Ui.token("f\u00fcr"))), 0, 1);
		File latin = new File(tmp.getRoot(), "latin.xml");
		// The corpus is written in ISO-8859-1 and declares that encoding; "für" became a markable
		// through schema cell (0, 1).
		java.nio.file.Files.write(latin.toPath(), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<text><token f=\"f\u00fcr\"/><token f=\"it\"/></text>\n".getBytes("ISO-8859-1"));
		GUI gui = Ui.newAnnotation(schema, latin);
		press(Ui.dialog("annotation control"), "local-cause");
		File corpus = new File(tmp.getRoot(), "out.xml"), data = new File(tmp.getRoot(), "out.dat");
		saveAs(gui, corpus, data);
		Ui.closeAll();
		GUI opened = open(corpus, data);
		// Only "für" is a markable, so one tag comes back, and the text shows it survived the save
		// and open intact.
		assertEquals("f\u00fcr it ", text(opened));
		assertEquals("local-cause", tags(opened));
	}

	@Test
	public void mergeJoinsAnotherAnnotatedText() {
		GUI gui = Ui.newAnnotation(tmp.getRoot());
		press(Ui.dialog("annotation control"), "local-cause");
		File corpus = new File(tmp.getRoot(), "out.xml"), data = new File(tmp.getRoot(), "out.dat");
		saveAs(gui, corpus, data);

		Ui.menu(gui, "Annotation", "Merge with...");
		// Merges the annotation with its own saved files: tags, tokens (13 + 13 = 26) and text
		// each appear twice, the merged copy after the first "stayed ! ", and the result has no
		// files.
		Ui.choose("open annotated corpus file to merge", corpus);
		Ui.choose("open annotation data file to merge", data);
		Ui.sync();
		assertEquals("local-cause - - local-cause - -", tags(gui));
		assertEquals(26, gui.getAnnotator().tokenCount());
		assertTrue(text(gui).endsWith("stayed ! I left because it rained . It was late but fine so I stayed ! "));
		assertEquals("TraDisc - unsaved annotation", gui.getGuiFrame().getTitle());
	}

	/** Splits through Annotation > Split into four files: corpus and data of each half. */
	private File[] split(GUI gui) {
		// split0 to split3 in the temporary folder: the corpus and data of the first half, then
		// those of the second.
		File[] f = new File[4];
		for (int i = 0; i < 4; i++)
			f[i] = new File(tmp.getRoot(), "split" + i);
		Ui.menu(gui, "Annotation", "Split");
		Ui.choose("save first annotation corpus file", f[0]);
		Ui.choose("save first annotation data file:", f[1]);
		Ui.choose("save second annotation corpus file", f[2]);
		Ui.choose("save second annotation data file:", f[3]);
		Ui.sync();
		// All windows are closed so that each half is opened in a fresh window.
		Ui.closeAll();
		return f;
	}

	/** Tags "because" local-cause and "but" global-contrast, which stays current. */
	private static JDialog tagBecauseAndBut() {
		JDialog control = Ui.dialog("annotation control");
		press(control, "local-cause");
		// ">" moves from "because" to "but" before tagging it.
		press(control, ">");
		press(control, "global-contrast");
		return control;
	}

	/** Splits at the current position and opens both halves again. */
	private void assertSplit(GUI gui, String firstText, String secondText) {
		File[] f = split(gui);
		GUI first = open(f[0], f[1]);
		assertEquals(firstText, text(first));
		assertEquals("local-cause", tags(first));
		Ui.closeAll();
		GUI second = open(f[2], f[3]);
		assertEquals(secondText, text(second));
		assertEquals("global-contrast -", tags(second));
		// the tag of the markable before the split stays in the first data file only
		assertFalse(Ui.read(f[3]).contains("vert=\"cause\""));
	}

	@Test
	public void splitWritesTwoAnnotationsThatOpenAgain() {
		GUI gui = Ui.newAnnotation(tmp.getRoot());
		// the split element: "It", the first token of the second sentence
		jump(tagBecauseAndBut(), "6");
		Ui.sync();
		assertSplit(gui, "I left because it rained . ", "It was late but fine so I stayed ! ");
	}

	@Test
	public void splitAtTheCurrentMarkableKeepsTheTagsBeforeIt() {
		GUI gui = Ui.newAnnotation(tmp.getRoot());
		tagBecauseAndBut();
		// With no jump, the current markable "but" (token 9) starts the second half.
		assertSplit(gui, "I left because it rained . It was late ", "but fine so I stayed ! ");
	}

	@Test
	public void closeAsksForUnsavedChanges() {
		GUI gui = Ui.newAnnotation(tmp.getRoot());
		Ui.menu(gui, "Annotation", "Close");
		// Answering NO keeps the annotation open.
		Ui.answer("Please confirm", JOptionPane.NO_OPTION);
		Ui.sync();
		assertTrue(gui.getAnnotator().isAnnotationOpen());
		Ui.menu(gui, "Annotation", "Close");
		Ui.answer("Please confirm", JOptionPane.YES_OPTION);
		Ui.sync();
		assertFalse(gui.getAnnotator().isAnnotationOpen());
		assertEquals("TraDisc - no annotation active", gui.getGuiFrame().getTitle());
		// After closing, the pane is empty and the title shows that no annotation is active.
		assertEquals("", text(gui));
	}

	@Test
	public void printLayoutHoldsTheTextWithTheTags() throws Exception {
		GUI gui = Ui.newAnnotation(tmp.getRoot());
		JDialog control = Ui.dialog("annotation control");
		press(control, "local-cause");
		// ">|" jumps to the last markable, "so".
		press(control, ">|");
		press(control, "global-cause");
		JTextPane print = gui.getAnnotator().getPrintLayout();
		// Each tag is printed in brackets after its markable; the untagged "but" gets none.
		assertEquals("I left because [local-cause] it rained . It was late but fine so [global-cause] I stayed ! ",
				print.getText());
		// The print layout is its own pane, not the main text pane.
		assertNotSame(gui.getGuiTextPane(), print);
	}

	@Test
	public void navigationMovesByMarkableTokenAndElement() {
		GUI gui = Ui.newAnnotation(tmp.getRoot());
		final JDialog control = Ui.dialog("annotation control");
		// ">" goes to the next markable (3 to 9) and ">|" to the last (11). ">" at the last
		// markable and "<" at the first stay put, and "|<" goes to the first.
		press(control, ">");
		assertEquals("token nr.: 9", position(control));
		press(control, ">|");
		assertEquals("token nr.: 11", position(control));
		press(control, ">");
		assertEquals("token nr.: 11", position(control));
		press(control, "<");
		press(control, "|<");
		assertEquals("token nr.: 3", position(control));
		press(control, "<");
		assertEquals("token nr.: 3", position(control));
		// The Right and Left arrows act as ">" and "<" through the dialog's key bindings.
		key(control, java.awt.event.KeyEvent.VK_RIGHT);
		assertEquals("token nr.: 9", position(control));
		key(control, java.awt.event.KeyEvent.VK_LEFT);
		assertEquals("token nr.: 3", position(control));

		// next / previous undecided pass tagged markables
		press(control, ">");
		press(control, "local-contrast");
		press(control, "|<");
		// With "but" tagged, ">?" from 3 skips it and lands on "so" at 11, and "?<" skips it on
		// the way back to 3.
		press(control, ">?");
		assertEquals("token nr.: 11", position(control));
		press(control, "?<");
		assertEquals("token nr.: 3", position(control));

		// next / previous ambivalent stop at "but", tagging the single-choice markables on the way
		press(control, ">>");
		assertEquals("token nr.: 9", position(control));
		// At "but", the untagged "because" still shows "-": moving past it has not tagged it.
		assertEquals("- local-contrast -", tags(gui));
		press(control, ">>");
		assertEquals("token nr.: 11", position(control));
		press(control, "<<");
		assertEquals("token nr.: 9", position(control));
		press(control, "<<");
		assertEquals("token nr.: 3", position(control));
		// After the round trip "because" and "so" carry local-cause and global-cause, and "but"
		// keeps its local-contrast.
		assertEquals("local-cause local-contrast global-cause", tags(gui));

		// the active-markable filter: tokens, elements, one markable
		final JComboBox box = Ui.find(control, JComboBox.class, null);
		// With ALL TOKENS, ">" steps to the next token, 4 ("it"), even though it is not a
		// markable.
		select(box, "ALL TOKENS");
		press(control, ">");
		assertEquals("token nr.: 4", position(control));
		select(box, "ALL ELEMENTS");
		press(control, ">|");
		// With ALL ELEMENTS, ">|" reaches the final "!", an element with no token number, shown as
		// "--".
		assertEquals("token nr.: -- ", position(control));
		// With only "so" active, navigation lands on its token, 11.
		select(box, Ui.token("so").toString());
		press(control, "|<");
		press(control, ">");
		assertEquals("token nr.: 11", position(control));
	}

	/** Clicks a component with the mouse, as a user does. */
	private static void mouseClick(java.awt.Robot robot, java.awt.Component c) {
		java.awt.Point p = c.getLocationOnScreen();
		// The Robot aims 5 pixels inside the component's top-left corner on screen, so the
		// component must be showing; waitForIdle lets the events pass through before the next
		// step.
		robot.mouseMove(p.x + 5, p.y + 5);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}

	@Test
	public void arrowKeyAfterClicksOnTheCheckBoxAndATagMovesAndKeepsTheTag() throws Exception {
		GUI gui = Ui.newAnnotation(tmp.getRoot());
		JDialog control = Ui.dialog("annotation control");
		java.awt.Robot robot = new java.awt.Robot();
		// The two clicks leave the checkbox as it was but put focus on the dialog's controls, and
		// the radio click tags "because". The real Right key below must still reach the dialog's
		// binding, moving to "but" without changing the tag.
		mouseClick(robot, Ui.find(control, javax.swing.JCheckBox.class, null));
		mouseClick(robot, Ui.find(control, javax.swing.JCheckBox.class, null));
		mouseClick(robot, Ui.find(control, javax.swing.JRadioButton.class, "local-cause"));
		robot.keyPress(java.awt.event.KeyEvent.VK_RIGHT);
		robot.keyRelease(java.awt.event.KeyEvent.VK_RIGHT);
		robot.waitForIdle();
		Ui.sync();
		assertEquals("token nr.: 9", position(control));
		assertEquals("local-cause - -", tags(gui));
	}

	/** Presses an arrow key in the control dialog, through its key binding. */
	private static void key(final JDialog control, final int key) {
		Ui.edt(new Runnable() {
			public void run() {
				javax.swing.JRootPane root = control.getRootPane();
				// Reads the binding for the plain key, with no modifiers, from the root pane's
				// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map and runs the action directly with a null
				// event, so focus does not matter; an unbound key throws.
				Object action = root.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
						.get(javax.swing.KeyStroke.getKeyStroke(key, 0));
				root.getActionMap().get(action).actionPerformed(null);
			}
		});
	}

	private static void select(final JComboBox box, final String item) {
		Ui.edt(new Runnable() {
			public void run() {
				// Items are compared by toString and each match is selected in turn, so with
				// duplicates the last one stays selected; with no match the selection is
				// unchanged.
				for (int i = 0; i < box.getItemCount(); i++)
					if (box.getItemAt(i).toString().equals(item))
						box.setSelectedIndex(i);
			}
		});
	}

	@Test
	public void ignoreNonJunctorsSkipsMarkablesTaggedAsNoMarkable() {
		org.evdaro.tradisc.schema.SchemaModel schema = Ui.schema();
		// "because" and "so" are flagged as non-elements in the schema before the annotation is
		// created.
		schema.setNonElement(Ui.token("because"), true);
		schema.setNonElement(Ui.token("so"), true);
		Ui.newAnnotation(schema, Ui.corpus(tmp.getRoot(), "corpus.xml"));
		JDialog control = Ui.dialog("annotation control");
		press(control, ">");
		// "but" is tagged as no markable, yet a plain ">" from 3 still stops on it at 9.
		press(control, "No markable in this context");
		press(control, "|<");
		press(control, ">");
		assertEquals("token nr.: 9", position(control));
		press(control, "|<");
		// With "ignore non-junctors" on, ">" skips "but" and reaches "so" at 11.
		press(control, "ignore non-junctors");
		press(control, ">");
		assertEquals("token nr.: 11", position(control));

		// next / previous ambivalent stop at the last / first markable when it is no markable
		press(control, "No markable in this context");
		press(control, "|<");
		press(control, "No markable in this context");
		press(control, ">>");
		assertEquals("token nr.: 11", position(control));
		press(control, "<<");
		assertEquals("token nr.: 3", position(control));
	}

	/** Enters a token number in the control dialog and clicks "go!". */
	private static void jump(JDialog control, final String number) {
		// Sets the first JTextField found in the dialog on the event thread, then clicks "go!"
		// with no sync; callers sync or wait for a message box themselves.
		final JTextField field = Ui.find(control, JTextField.class, null);
		Ui.edt(new Runnable() {
			public void run() {
				field.setText(number);
			}
		});
		Ui.click(control, "go!");
	}

	@Test
	public void jumpToTokenRefusesNumbersOutOfRange() {
		Ui.newAnnotation(tmp.getRoot());
		JDialog control = Ui.dialog("annotation control");
		// 5 is in range: "rained" becomes current, and the label starting with "<" shows its
		// markup.
		jump(control, "5");
		Ui.sync();
		assertEquals("token nr.: 5", position(control));
		assertEquals("<token f=\"rained\"/>", findLabel(control, "<").getText());
		// 14 lies past the 13 tokens, so a message refuses it and the position stays at 5.
		jump(control, "14");
		assertEquals("Enter a number between 1 and 13!", Ui.message("Illegal input"));
		Ui.sync();
		assertEquals("token nr.: 5", position(control));
	}

	@Test
	public void doubleClickMovesToTheElementClicked() {
		final GUI gui = Ui.newAnnotation(tmp.getRoot());
		JDialog control = Ui.dialog("annotation control");
		// The character offset of "!" in the pane's text.
		final int offset = text(gui).indexOf("!") + 0;
		Ui.edt(new Runnable() {
			public void run() {
				JTextPane pane = gui.getGuiTextPane();
				// The caret is placed on "!" first, then an event with clickCount 2 and the left
				// button goes straight to the caret's mouseClicked on the event thread, as a
				// double click there.
				pane.setCaretPosition(offset);
				((DefaultCaret) pane.getCaret()).mouseClicked(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED,
						0, 0, 1, 1, 2, false, MouseEvent.BUTTON1));
			}
		});
		// The control moves to "!", an element with no token number.
		assertEquals("token nr.: -- ", position(control));
		assertEquals("<other f=\"!\"/>", findLabel(control, "<").getText());
	}
}
