package org.evdaro.tradisc.schema;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * The dialog that makes users enter the name of a flexible table dimension.
 */
class DimensionInputDialog extends JDialog implements ActionListener,
		PropertyChangeListener {
	private JOptionPane optionPane;

	/** the label on the button */
	private String btnString1 = "enter";
	private String btnString2 = "cancel";

	/** the text field, for entering text */
	private JTextField textField;

	private String typedText = null;

	// used to check if input is empty
	private Pattern emptyStringPattern = Pattern.compile("^\\s*$");

	/** creates the dimension input dialog */
	public DimensionInputDialog(Frame aFrame) {
		// Modal, so setVisible(true) blocks the caller until clearAndHide runs, and
		// getValidatedData can be read right after it.
		super(aFrame, true);

		setTitle("");

		textField = new JTextField(10);
		String msgString = "The name of the raible dimension:";

		// create an array of the text and components to be displayed.
		Object[] array = { msgString, textField };

		// create an array specifying the number of dialog buttons
		// and their text.
		Object[] options = { btnString1, btnString2 };

		// create the JOptionPane.
		optionPane = new JOptionPane(array, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_OPTION, null, options, options[0]);

		// make this dialog display it.
		setContentPane(optionPane);

		// handle window closing correctly.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// With DO_NOTHING_ON_CLOSE the window close turns into CLOSED_OPTION on the pane, so
		// propertyChange treats it as a cancel and hides the dialog.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {

				// instead of directly closing the window
				optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
			}
		});

		// ensure the text field always gets the first focus.
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent ce) {
				textField.requestFocusInWindow();
			}
		});

		// register an event handler that reacts to option pane state changes.
		textField.addActionListener(this);
		optionPane.addPropertyChangeListener(this);
	}

	/**
	 * <p>
	 * Set the message.
	 * </p>
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		// The text field has to stay in the message array, or replacing the message would drop the
		// input field from the dialog.
		optionPane.setMessage(new Object[] { message, textField });
	}

	/**
	 * <p>
	 * Prepares the dialog for editing of text.
	 * </p>
	 * 
	 * @param text
	 */
	public void setText(String text) {
		textField.setText(text);
	}

	/**
	 * Returns the entered name, or null if it is null or consists only of
	 * white spaces.
	 */
	public String getValidatedData() {
		// Returns null when nothing was entered, on cancel or close, or when the text is empty or
		// only whitespace; find() on "^\s*$" matches only such strings.
		if (typedText == null || emptyStringPattern.matcher(typedText).find()) {
			return null;
		}
		return typedText;
	}

	/** here, it does an action after the associated control was pushed */
	public void actionPerformed(ActionEvent e) {
		// Pressing Enter in the text field acts as the enter button, so it goes through the same
		// propertyChange path.
		optionPane.setValue(btnString1);
	}

	/** here, it does a concluding action after closing the dialog */
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();

		// Events from a hidden dialog are ignored, so the reset done while hiding, and changes
		// made before showing, never overwrite typedText.
		if (isVisible() && (e.getSource() == optionPane)
				&& (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY
						.equals(prop))) {
			Object value = optionPane.getValue();

			// Setting the value back to UNINITIALIZED_VALUE just below fires this listener again;
			// returning here keeps that reset from being taken as a cancel.
			if (value == JOptionPane.UNINITIALIZED_VALUE) {
				// ignore reset
				return;
			}

			// reset the JOptionPane's value.
			// If you don't do this, then if the user
			// presses the same button next time, no
			// property change event will be fired.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

			// Only the enter button or pressing Enter in the text field stores the text; cancel,
			// closing the window and any other value all leave typedText null.
			if (btnString1.equals(value)) {
				typedText = textField.getText();
				clearAndHide();

			} else { // user closed dialog or clicked cancel

				typedText = null;
				clearAndHide();
			}
		}
	}

	/** clears the text field and hides this dialog */
	public void clearAndHide() {
		// Clearing happens before hiding, so text typed this time never shows up the next time the
		// dialog opens.
		textField.setText(null);
		setVisible(false);
	}
}
