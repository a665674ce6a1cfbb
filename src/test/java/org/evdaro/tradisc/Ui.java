package org.evdaro.tradisc;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.evdaro.tradisc.schema.SchemaModel;

/**
 * Drives the program as a user would: menu items, dialogs, file choosers and buttons, each on
 * the event dispatch thread; modal dialogs are answered from the test thread.
 */
public class Ui {

	/** Creates the main window as GUI.main does. */
	public static GUI start() {
		// Swing components are created on the event dispatch thread.
		return edt(new Callable<GUI>() {
			public GUI call() {
				return new GUI();
			}
		});
	}

	/** Closes every window that the tests opened. */
	public static void closeAll() {
		edt(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows())
					w.dispose();
			}
		});
	}

	public static <T> T edt(final Callable<T> c) {
		// The array carries the result out of the Runnable, which can only use final locals.
		final Object[] ret = new Object[1];
		edt(new Runnable() {
			public void run() {
				try {
					ret[0] = c.call();
				} catch (Exception e) {
					// Checked exceptions are wrapped; edt(Runnable) wraps them again.
					throw new RuntimeException(e);
				}
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) ret[0];
		return t;
	}

	public static void edt(Runnable r) {
		try {
			// invokeAndWait throws an Error on the dispatch thread itself, so these helpers are
			// for the test thread only.
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Clicks a menu item of the main window; the test thread goes on while its dialogs wait. */
	public static void menu(final GUI gui, final String menu, final String item) {
		// invokeLater, not invokeAndWait: an item opening a modal dialog would block until it
		// closes, and the test thread must answer it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (Component m : gui.getGuiFrame().getJMenuBar().getComponents())
					if (((JMenu) m).getText().equals(menu))
						for (Component i : ((JMenu) m).getMenuComponents())
							if (i instanceof JMenuItem && ((JMenuItem) i).getText().equals(item))
								((JMenuItem) i).doClick();
			}
		});
	}

	/** Clicks the button of that text in c; the test thread goes on while its dialogs wait. */
	public static void click(final Container c, final String text) {
		final AbstractButton b = find(c, AbstractButton.class, text);
		if (b == null)
			throw new AssertionError("no button " + text);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
	}

	/**
	 * @return the first component of that class in c, with that text or action command if text is
	 *         not null
	 */
	public static <T> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			// With a text given, only buttons can match, by text or action command.
			if (type.isInstance(child) && (text == null || (child instanceof AbstractButton
					&& (text.equals(((AbstractButton) child).getText())
							|| text.equals(((AbstractButton) child).getActionCommand())))))
				return type.cast(child);
			// Depth first, so the first match in component order wins.
			if (child instanceof Container) {
				T t = find((Container) child, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** @return the dialog of that title shown last, or null if none is showing */
	public static JDialog showing(final String title) {
		return edt(new Callable<JDialog>() {
			public JDialog call() {
				JDialog ret = null;
				// Later windows in Window.getWindows() replace earlier ones, so the last listed
				// wins.
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
						ret = (JDialog) w;
				return ret;
			}
		});
	}

	/** Types text into the first text field of the dialog of that title and clicks a button. */
	public static void type(String title, final String text, String button) {
		JDialog d = dialog(title);
		final javax.swing.JTextField field = find(d, javax.swing.JTextField.class, null);
		edt(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
		click(d, button);
	}

	/** Waits for a showing dialog with that title; of several, the one shown last. */
	public static JDialog dialog(String title) {
		// Dialogs open after queued clicks run, so this polls every 50 ms for up to 20 seconds.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			JDialog d = showing(title);
			if (d != null)
				return d;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Picks a file in the file chooser dialog of that title. */
	public static void choose(String title, final File file) {
		final JFileChooser fc = find(dialog(title), JFileChooser.class, null);
		edt(new Runnable() {
			public void run() {
				fc.setSelectedFile(file);
				fc.approveSelection();
			}
		});
	}

	/** Answers the option pane dialog of that title and returns its message. */
	public static String answer(String title, final Object value) {
		final JOptionPane pane = find(dialog(title), JOptionPane.class, null);
		return edt(new Callable<String>() {
			public String call() {
				String message = String.valueOf(pane.getMessage());
				// Setting the value closes the option pane's dialog, so the message is read first.
				pane.setValue(value);
				return message;
			}
		});
	}

	/** Closes the message dialog of that title and returns its message. */
	public static String message(String title) {
		return answer(title, JOptionPane.OK_OPTION);
	}

	/** Waits until the event dispatch thread has handled everything queued so far. */
	public static void sync() {
		// invokeAndWait returns only after this empty task, queued behind all earlier ones, has
		// run.
		edt(new Runnable() {
			public void run() {
			}
		});
	}

	public static File write(File dir, String name, String text) {
		File f = new File(dir, name);
		try {
			// UTF-8 matches the declaration that corpus() writes.
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return f;
	}

	public static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A corpus in the default input format: "I left because it rained . It was late but fine so I
	 * stayed !", 15 shown elements, 13 tokens, the markables "because", "but" and "so".
	 */
	public static File corpus(File dir, String name) {
		StringBuilder text = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<text><s>");
		for (String w : "I left because it rained . </s><s> It was late but fine so I stayed !".split(" "))
			text.append(w.startsWith("<") ? w : "<" + (w.matches("\\w+") ? "token" : "other") + " f=\"" + w + "\"/>");
		return write(dir, name, text.append("</s></text>\n").toString());
	}

	public static Markable token(String f) {
		Hashtable<String, String> a = new Hashtable<String, String>();
		a.put("f", f);
		return new Markable("token", a);
	}

	/**
	 * A schema with the rows cause and contrast and the columns local and global: "because" stands
	 * in cause/local, "so" in cause/global, "but" in contrast/local and contrast/global and is
	 * flagged as sometimes not a markable.
	 */
	public static SchemaModel schema() {
		SchemaModel s = new SchemaModel();
		s.addRow("cause");
		s.addRow("contrast");
		s.addColumn("local");
		s.addColumn("global");
		s.setValueAt(new Vector<Markable>(Arrays.asList(token("because"))), 0, 1);
		s.setValueAt(new Vector<Markable>(Arrays.asList(token("so"))), 0, 2);
		s.setValueAt(new Vector<Markable>(Arrays.asList(token("but"))), 1, 1);
		s.setValueAt(new Vector<Markable>(Arrays.asList(token("but"))), 1, 2);
		// Set after all cells because each setValueAt rebuilds the records; this fresh token finds
		// its record only through Markable equality.
		s.setNonElement(token("but"), true);
		return s;
	}

	/** Starts a new annotation of a corpus with schema() through the Annotation menu. */
	public static GUI newAnnotation(File dir) {
		return newAnnotation(schema(), corpus(dir, "corpus.xml"));
	}

	/** Starts a new annotation of the corpus file with the schema through the Annotation menu. */
	public static GUI newAnnotation(final SchemaModel schema, File corpus) {
		final GUI gui = start();
		edt(new Runnable() {
			public void run() {
				// The schema is set on the dispatch thread before the menu click, so the new
				// annotation uses it.
				gui.getSchemaEditor().setSchema(schema);
				gui.getComplexityTable().ensureCompatibility();
			}
		});
		menu(gui, "Annotation", "New...");
		choose("open corpus file", corpus);
		// Waits until the work queued by choosing the corpus file has run.
		sync();
		return gui;
	}
}
