/*
 * Drives the annotation control dialog. It builds a Swing dialog with navigation buttons, a combo
 * box that chooses what to step over, a non-junctor check box, a jump-to-token field and a tag
 * chooser, and it turns each button press or arrow key into one or more ann.move calls on the
 * AnnotationModel. After every move, annotate redraws the chooser for the location the model now
 * points at, and a radio button click writes the chosen tag back through setTagOnCurrentMarkable.
 * newAnnotation or openAnnotation must run before any navigation, since they create ann and fill
 * the combo box that navigation reads. The annotationOpen and annotationHasChanged flags record
 * whether an annotation is open and holds unsaved edits.
 */
package org.evdaro.tradisc.annotation;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultStyledDocument;

import org.evdaro.tradisc.GUI;
import org.evdaro.tradisc.Location;
import org.evdaro.tradisc.Markable;
import org.evdaro.tradisc.Tag;
import org.evdaro.tradisc.inputformat.CorpusFormat;
import org.evdaro.tradisc.schema.SchemaException;
import org.evdaro.tradisc.schema.SchemaModel;

/**
 * Annotator class
 * This class handles 
 * - AnnotationModel
 * - GUI
 *
 */
public class Annotator implements ActionListener {

	// Action commands
	protected static final String TOEND = "toend";
	protected static final String TOSTART = "tostart";
	protected static final String FWD_MARKABLE = "forward_m";
	protected static final String FWD_DECISION = "forward_d";
	protected static final String BWD_MARKABLE = "backward_m";
	protected static final String BWD_DECISION = "backward_d";
	protected static final String FWD_UNDECIDED = "forward_u";
	protected static final String BWD_UNDECIDED = "backward_u";
	protected static final String FWD_TOKEN = "forward_t";
	protected static final String BWD_TOKEN = "backward_t";
	protected static final String TOEND_TOKEN = "toend_t";
	protected static final String TOSTART_TOKEN = "tostart_t";
	/**
	 * The _t and _a commands are never set on a button; actionPerformed and the arrow key actions
	 * send them in place of the button commands when the combo box selects all tokens or all
	 * elements.
	 */
	protected static final String FWD_ALL = "forward_a";
	protected static final String BWD_ALL = "backward_a";
	protected static final String TOEND_ALL = "toend_a";
	protected static final String TOSTART_ALL = "tostart_a";


	/**
	 * ACTIVE_MARKABLE is the combo box's command and JUMP_TO the go button's; neither is passed to
	 * ann.move.
	 */
	protected static final String ACTIVE_MARKABLE = "active markable changed";
	protected static final String JUMP_TO = "jump to token by number";

	private GUI caller;  // the instance of the GUI which called this object

	private JButton toEndButton;
	private JButton toStartButton;
	private JButton fwdDecisionButton;
	private JButton bwdDecisionButton;
	private JButton fwdUndecidedButton;
	private JButton bwdUndecidedButton;
	private JButton fwdMarkableButton;
	private JButton bwdMarkableButton;
	private JDialog annotatorDialog;
	private JPanel tagChooserPane;
	/**
	 * Holds three fixed strings followed by the schema's markables; navigation compares the
	 * selected item with those strings and otherwise casts it to Markable.
	 */
	private JComboBox markableBox;
	/**
	 * When checked, moves keep going past locations whose tag is a non-markable tag, but they
	 * still stop at either end.
	 */
	private JCheckBox ignoreNoJunktors;

	private JLabel tokenLabel;
	private JLabel numLabel;
	private JTextField tokenNumberField;

	/**
	 * Null until newAnnotation or openAnnotation succeeds; each of them replaces it with a fresh
	 * model.
	 */
	private AnnotationModel ann;
	/**
	 * Set by tag changes, a new annotation, a reload or a merge; only openAnnotation and
	 * saveAnnotation clear it.
	 */
	private boolean annotationHasChanged;
	/**
	 * True from opening an annotation until hide; reloadAnnotation does nothing while it is false.
	 */
	private boolean annotationOpen;

	
	public Annotator(GUI caller) {
		this.caller = caller;
		createControllDialog();
	}
	

	public JTextPane getGuiTextPane() {
		return caller.getGuiTextPane();
	}

	public DefaultStyledDocument getGuiDoc() {
		return (DefaultStyledDocument) caller.getGuiTextPane().getStyledDocument();
	}


	/**
	 * Runs once, from the constructor; later annotations reuse these components, and only the
	 * combo box items and the tag chooser contents change.
	 */
	private void createControllDialog() {

		annotatorDialog = new JDialog(caller.getGuiFrame(), "annotation control");
		// The close box does nothing, so the dialog goes away only through hide, which also resets
		// annotationOpen.
		annotatorDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		annotatorDialog.setLocationRelativeTo(null);
		annotatorDialog.setResizable(false);

		JPanel markablePanel = new JPanel();
		markablePanel.setBorder(BorderFactory.createTitledBorder("token information"));
		tokenLabel = new JLabel(" ");
		numLabel = new JLabel(" ");
		markablePanel.add(numLabel);
		markablePanel.add(tokenLabel);
		// GridLayout(2, 1) stacks the two labels, token number above token text.
		markablePanel.setLayout(new GridLayout(2, 1));

		JPanel movementPanel = new JPanel(new BorderLayout());
		movementPanel.setBorder(BorderFactory.createTitledBorder("navigation"));
		JPanel buttonPane = new JPanel();
		toStartButton = new JButton("|<");
		toStartButton.addActionListener(this);
		toStartButton.setActionCommand(TOSTART);
		buttonPane.add(toStartButton);
		toStartButton.setToolTipText("first markable");
		toEndButton = new JButton(">|");
		toEndButton.addActionListener(this);
		toEndButton.setActionCommand(TOEND);
		buttonPane.add(toEndButton);
		toEndButton.setToolTipText("last markable");
		bwdUndecidedButton = new JButton("?<");
		bwdUndecidedButton.addActionListener(this);
		bwdUndecidedButton.setActionCommand(BWD_UNDECIDED);
		buttonPane.add(bwdUndecidedButton);
		bwdUndecidedButton.setToolTipText("previous unannotated markable");
		fwdUndecidedButton = new JButton(">?");
		fwdUndecidedButton.addActionListener(this);
		fwdUndecidedButton.setActionCommand(FWD_UNDECIDED);
		buttonPane.add(fwdUndecidedButton);
		fwdUndecidedButton.setToolTipText("next unannotated markable");
		bwdDecisionButton = new JButton("<<");
		bwdDecisionButton.addActionListener(this);
		bwdDecisionButton.setActionCommand(BWD_DECISION);
		buttonPane.add(bwdDecisionButton);
		bwdDecisionButton.setToolTipText("previous ambivalent markable");
		fwdDecisionButton = new JButton(">>");
		fwdDecisionButton.addActionListener(this);
		fwdDecisionButton.setActionCommand(FWD_DECISION);
		fwdDecisionButton.setToolTipText("next ambivalent markable");
		buttonPane.add(fwdDecisionButton);
		bwdMarkableButton = new JButton("<");
		bwdMarkableButton.addActionListener(this);
		bwdMarkableButton.setActionCommand(BWD_MARKABLE);
		bwdMarkableButton.setToolTipText("previous markable");
		buttonPane.add(bwdMarkableButton);
		fwdMarkableButton = new JButton(">");
		fwdMarkableButton.addActionListener(this);
		fwdMarkableButton.setActionCommand(FWD_MARKABLE);
		fwdMarkableButton.setToolTipText("next markable");
		buttonPane.add(fwdMarkableButton);
		// Four rows of two buttons: start/end, undecided, ambivalent and single step, each
		// backward button left of its forward one.
		buttonPane.setLayout(new GridLayout(4, 2));

		markableBox = new JComboBox();
		// A selection made by the user fires ACTIVE_MARKABLE into actionPerformed, which updates
		// the tool tips and redraws the current location.
		markableBox.addActionListener(this);
		markableBox.setActionCommand(ACTIVE_MARKABLE);

		ignoreNoJunktors = new JCheckBox("ignore non-junctors");
		// Focused, a check box or radio button takes the arrow keys (Java 9 and newer) before the
		// dialog's bindings that move to the next or previous markable; none of them takes focus.
		ignoreNoJunktors.setFocusable(false);

		JPanel p = new JPanel(new BorderLayout());
		JPanel markableChooserPane = new JPanel();
		markableChooserPane.setBorder(BorderFactory.createTitledBorder("active markable"));
		markableChooserPane.add(markableBox);
		p.add(markableChooserPane, BorderLayout.CENTER);
		p.add(ignoreNoJunktors, BorderLayout.SOUTH);
		
		JLabel l = new JLabel("jump to token nr:");
		tokenNumberField = new JTextField(3);
		JPanel fieldp = new JPanel();
		JButton go = new JButton("go!");
		go.addActionListener(this);
		go.setActionCommand(JUMP_TO);
		
		fieldp.add(l);
		fieldp.add(tokenNumberField);
		fieldp.add(go);
		p.add(fieldp, BorderLayout.NORTH);

		movementPanel.add(buttonPane, BorderLayout.CENTER);
		movementPanel.add(p, BorderLayout.SOUTH);

		tagChooserPane = new JPanel();
		tagChooserPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		JPanel annotContentPane = new JPanel(new BorderLayout());
		annotContentPane.add(markablePanel, BorderLayout.NORTH);
		annotContentPane.add(movementPanel, BorderLayout.CENTER);
		annotContentPane.add(tagChooserPane, BorderLayout.SOUTH);

		annotatorDialog.setContentPane(annotContentPane);
		annotatorDialog.pack();
		
		// register Key Bindings
		Action leftAction = new AbstractAction() {
			// Mirrors the BWD_MARKABLE branches of actionPerformed for the left arrow, in all four
			// combo box modes, but does not call caller.setHeader.
			public void actionPerformed(ActionEvent e) {
				System.err.println("[Annotator] backward_m");
				if (markableBox.getSelectedItem().equals("ALL MARKABLES")) {

					Location l;
					if (ignoreNoJunktors.isSelected()) {
						
						l = ann.move(BWD_MARKABLE);
						// The loop also halts at either end, so the first or last location can be
						// shown even when its tag is non-markable.
						while (l.tag != null && l.tag.isNonMarkableTag() && !ann.isCurrentPositionEnd() && !ann.isCurrentPositionStart()) {
							l = ann.move(BWD_MARKABLE);
						} 
					} else {
						ann.move(BWD_MARKABLE);
					}
				} else if (markableBox.getSelectedItem().equals("ALL TOKENS")) {
					ann.move(BWD_TOKEN);
				} else if (markableBox.getSelectedItem().equals("ALL ELEMENTS")) {
					ann.move(BWD_ALL);
				} else {
					Location l = ann.move(BWD_MARKABLE);
					Markable m = Markable.element2markable(l.node);
					Markable navm = (Markable) markableBox.getSelectedItem();
					// Skips markables not compatible with the selected one, and non-markable tags
					// while the box is checked; testing both ends lets the same condition serve
					// both directions.
					while (((ignoreNoJunktors.isSelected() && l.tag != null && l.tag.isNonMarkableTag()) ||
							m.isCompatibleWith(navm)==false) && !ann.isCurrentPositionEnd() && !ann.isCurrentPositionStart()) {
						l = ann.move(BWD_MARKABLE);
						m = Markable.element2markable(l.node);
					}
				}
				annotate(ann.getCurrentElementLocation());
			}
		};
		// The false argument makes the binding fire on key press rather than on release.
		KeyStroke left = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false);
		// Putting the key in both input maps lets the arrow work whether a child of the dialog or
		// the root pane itself holds focus; both maps name the same action key.
		annotatorDialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(left, "LEFT");
		annotatorDialog.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(left, "LEFT");
		annotatorDialog.getRootPane().getActionMap().put("LEFT", leftAction);

		
		// Forward twin of leftAction for the right arrow, matching the FWD_MARKABLE branches of
		// actionPerformed.
		Action rightAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				System.err.println("[Annotator] forward_m");
				if (markableBox.getSelectedItem().equals("ALL MARKABLES")) {

					Location l;
					if (ignoreNoJunktors.isSelected()) {
						
						l = ann.move(FWD_MARKABLE);
						while (l.tag != null && l.tag.isNonMarkableTag() && !ann.isCurrentPositionEnd() && !ann.isCurrentPositionStart()) {
							l = ann.move(FWD_MARKABLE);
						} 
					} else {
						ann.move(FWD_MARKABLE);
					}
				} else if (markableBox.getSelectedItem().equals("ALL TOKENS")) {
					ann.move(FWD_TOKEN);
				} else if (markableBox.getSelectedItem().equals("ALL ELEMENTS")) {
					ann.move(FWD_ALL);
				} else {
					Location l = ann.move(FWD_MARKABLE);
					Markable m = Markable.element2markable(l.node);
					Markable navm = (Markable) markableBox.getSelectedItem();
					while (((ignoreNoJunktors.isSelected() && l.tag != null && l.tag.isNonMarkableTag()) ||
							m.isCompatibleWith(navm)==false) && !ann.isCurrentPositionEnd() && !ann.isCurrentPositionStart()) {
						l = ann.move(FWD_MARKABLE);
						m = Markable.element2markable(l.node);
					}
				}
				annotate(ann.getCurrentElementLocation());
			}
		};
		KeyStroke right = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false);
		annotatorDialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(right, "RIGHT");
		annotatorDialog.getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(right, "RIGHT");
		annotatorDialog.getRootPane().getActionMap().put("RIGHT", rightAction);

	}
	

	public void show() {
		annotatorDialog.setVisible(true);
	}

	/**
	 * Clears the chooser only when annotate last built one, empties the main text pane and marks
	 * the annotation closed, after which isAnnotationChanged returns false whatever was edited.
	 */
	public void hide() {
		if(choicesShown) {
			choicesShown = false;
			tagChooserPane.removeAll();
			annotatorDialog.pack();
		}
		caller.getGuiTextPane().setText("");
		annotationOpen = false;
		annotatorDialog.setVisible(false);
	}

	
	/**
	 * Edits count as unsaved only while an annotation is open.
	 */
	public boolean isAnnotationChanged() {
		if (annotationOpen && annotationHasChanged) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isAnnotationOpen() {
		return annotationOpen;
	}


	/**
	 * The schema editor's schema is the one getTagsForLocation reads tag lists from.
	 */
	public void schemaReload(SchemaModel schema) {
		caller.getSchemaEditor().setSchema(schema);
	}

	public void corpusFormatReload(CorpusFormat corpusFormat) {
		caller.getCorpusFormatEditor().setCorpusFormat(corpusFormat);
	}

	/**
	 * Rebuilds the model from its current data, marks it changed and refills the combo box, which
	 * puts its selection back on ALL MARKABLES.
	 */
	public void reloadAnnotation() {
		if (!annotationOpen)
			return;
		ann.rebuildAnnotation();
		annotationHasChanged = true;
		caller.setHeader();
		loadActiveMarkables();
	}

	/**
	 * Rethrows with only the message, so the cause's stack trace is not carried along.
	 */
	public JTextPane getPrintLayout() throws AnnotationException {
		try {
			return ann.annView.getPrintLayout();
		} catch (AnnotationException e) {
			throw new AnnotationException(e.getMessage());
		}
	}


 	/**
 	 * A layout failure is printed to stderr and otherwise ignored.
 	 */
 	public void doStandardLayout() {
		try {
			ann.annView.doLayout(getInputFormat());
		} catch (AnnotationException e) {
			e.printStackTrace();
		}
	}


	/**
	 * In token and element modes the undecided and ambivalent buttons step one place, like the
	 * single-step buttons, so all three pairs get the same tips; an empty combo box leaves the
	 * tips unchanged.
	 */
	private void setButtonToolTipTexts() {
		if (markableBox.getItemCount()>0) {
			if (markableBox.getSelectedItem().equals("ALL TOKENS")) {
				toStartButton.setToolTipText("first token");
				toEndButton.setToolTipText("last token");
				bwdUndecidedButton.setToolTipText("previous token");
				fwdUndecidedButton.setToolTipText("next token");
				bwdDecisionButton.setToolTipText("previous token");
				fwdDecisionButton.setToolTipText("next token");
				bwdMarkableButton.setToolTipText("previous token");
				fwdMarkableButton.setToolTipText("next token");
			} else if (markableBox.getSelectedItem().equals("ALL ELEMENTS")) {
				toStartButton.setToolTipText("first element");
				toEndButton.setToolTipText("last element");
				bwdUndecidedButton.setToolTipText("previous element");
				fwdUndecidedButton.setToolTipText("next element");
				bwdDecisionButton.setToolTipText("previous element");
				fwdDecisionButton.setToolTipText("next element");
				bwdMarkableButton.setToolTipText("previous element");
				fwdMarkableButton.setToolTipText("next element");
			} else {
				toStartButton.setToolTipText("first markable");
				toEndButton.setToolTipText("last markable");
				bwdUndecidedButton.setToolTipText("previous unannotated markable");
				fwdUndecidedButton.setToolTipText("next unannotated markable");
				bwdDecisionButton.setToolTipText("previous ambivalent markable");
				fwdDecisionButton.setToolTipText("next ambivalent markable");
				bwdMarkableButton.setToolTipText("previous markable");
				fwdMarkableButton.setToolTipText("next markable");
			}
		}
	

	}
	
	
	/**
	 * Dispatches first on the command, then on the combo box selection (ALL MARKABLES, ALL TOKENS,
	 * ALL ELEMENTS, otherwise a schema markable); each path moves ann, and the end of the method
	 * redraws the header and chooser for wherever the model stopped. Needs ann set and the combo
	 * box filled.
	 */
	public void actionPerformed(ActionEvent e) {

		String command = e.getActionCommand();
		System.err.println("[Annotator] " + command);

		
		if (JUMP_TO.equals(command)) {
			String str = tokenNumberField.getText();

			try {
			    int i = Integer.parseInt(str);
			    // Example: with 40 tokens, "5" passes and jumps to zero-based token 4, while "0",
			    // "41", "" and "x" all lead to the error message.
			    if (i<1 || i> tokenCount()) {
			    	throw new Exception("Token number out of bounds");
			    }
			    
				ann.annView.jumpToToken(--i);
			} catch (Exception ex) {
			    // error - not an integer or out of range
			    JOptionPane.showMessageDialog(annotatorDialog, "Enter a number between 1 and " + tokenCount() + "!", "Illegal input", JOptionPane.ERROR_MESSAGE);
			    ex.printStackTrace();
			}

			// Cleared after success and failure alike.
			tokenNumberField.setText("");
		} else if (ACTIVE_MARKABLE.equals(command)) {
			// Only the tool tips change here, but the end of the method still redraws the current
			// location.
			setButtonToolTipTexts();
		} else if (markableBox.getSelectedItem().equals("ALL MARKABLES")) {
			if (FWD_DECISION.equals(command)) {
				Vector v = null;
				Tag t = null;
				Location l;
				// The loop auto-tags every single-choice markable it passes and continues until a
				// markable offers at least two tags or the end is reached. While non-junctors are
				// ignored, it also keeps moving past non-markable tags, up to the end as well.
				do {
					l = ann.move(FWD_MARKABLE);
					v = getTagsForLocation(l);
					// Example: passing markables that offer 1, 1 and 3 tags, the first two get
					// their single tag and the move stops on the third.
					if (v.size() == 1) {
						t = (Tag) v.elementAt(0);
						setTagOnTheWay(l, t);
					}					
				} while ((v.size() < 2
						|| (ignoreNoJunktors.isSelected() && l.tag != null && l.tag.isNonMarkableTag()))
						&& !ann.isCurrentPositionEnd());
			} else if (BWD_DECISION.equals(command)) {
				Vector v = null;
				Tag t = null;
				Location l;
				// Backward mirror of the loop above, ending at the start instead of the end.
				do {
					l = ann.move(BWD_MARKABLE);
					v = getTagsForLocation(l);
					if (v.size() == 1) {
						t = (Tag) v.elementAt(0);
						setTagOnTheWay(l, t);
					}
				} while ((v.size() < 2
						|| (ignoreNoJunktors.isSelected() && l.tag != null && l.tag.isNonMarkableTag()))
						&& !ann.isCurrentPositionStart());
			} else if (FWD_UNDECIDED.equals(command)) {
				// Steps at least once, then keeps going while the markable already has a tag; at
				// the end it stops even on a tagged markable.
				do {
					ann.move(FWD_MARKABLE);
				} while (ann.isCurrentMarkableTagged() && !ann.isCurrentPositionEnd());
			} else if (BWD_UNDECIDED.equals(command)) {
				do {
					ann.move(BWD_MARKABLE);
				} while (ann.isCurrentMarkableTagged() && !ann.isCurrentPositionStart());
			} else if (FWD_MARKABLE.equals(command) || BWD_MARKABLE.equals(command)) {
				if (ignoreNoJunktors.isSelected()) {
					Location l = ann.move(command);
					// Both ends are tested because the same loop serves both directions.
					while (l.tag != null && l.tag.isNonMarkableTag() && !ann.isCurrentPositionEnd() && !ann.isCurrentPositionStart()) {
						l = ann.move(command);
					} 
				} else {
					ann.move(command);
				}
			} else {
				// TOSTART and TOEND reach the model unchanged.
				ann.move(command);
			}
		} else if (markableBox.getSelectedItem().equals("ALL TOKENS")) {
			if (FWD_DECISION.equals(command) || FWD_UNDECIDED.equals(command) || FWD_MARKABLE.equals(command)) {
				// Any of the three forward commands steps exactly one token.
				ann.move(FWD_TOKEN);
			} else if (BWD_DECISION.equals(command) || BWD_UNDECIDED.equals(command) || BWD_MARKABLE.equals(command)) {
				ann.move(BWD_TOKEN);	
			} else if (TOEND.equals(command)) {
				ann.move(TOEND_TOKEN);
			} else if (TOSTART.equals(command)) {
				ann.move(TOSTART_TOKEN);
			}
		} else if (markableBox.getSelectedItem().equals("ALL ELEMENTS")) {
			if (FWD_DECISION.equals(command) || FWD_UNDECIDED.equals(command) || FWD_MARKABLE.equals(command)) {
				// Any of the three forward commands steps exactly one element, tokens and
				// markables alike.
				ann.move(FWD_ALL);
			} else if (BWD_DECISION.equals(command) || BWD_UNDECIDED.equals(command) || BWD_MARKABLE.equals(command)) {
				ann.move(BWD_ALL);	
			} else if (TOEND.equals(command)) {
				ann.move(TOEND_ALL);
			} else if (TOSTART.equals(command)) {
				ann.move(TOSTART_ALL);
			}
		}else {

			// Here the combo box holds a schema markable, and only markables compatible with it
			// are stopped at or auto-tagged.
			Markable navm = (Markable) markableBox.getSelectedItem();

			if (FWD_DECISION.equals(command)) {

				Location l = ann.move(FWD_MARKABLE);
				Markable m = Markable.element2markable(l.node);
				Vector v = getTagsForLocation(l);
				// Testing size()==1 here matches the size()<2 tests above, since
				// getTagsForLocation never returns an empty vector.
				while ((v.size() == 1
						|| (ignoreNoJunktors.isSelected() && l.tag != null && l.tag.isNonMarkableTag())
						|| m.isCompatibleWith(navm)==false)
						&& !ann.isCurrentPositionEnd()) {
					// A single-choice markable of an incompatible kind is passed without being
					// tagged.
					if (v.size() == 1 && m.isCompatibleWith(navm)) {
						Tag t = (Tag) v.elementAt(0);
						setTagOnTheWay(l, t);
					}
					l = ann.move(FWD_MARKABLE);
					m = Markable.element2markable(l.node);
					v = getTagsForLocation(l);
				}


			} else if (BWD_DECISION.equals(command)) {
				Location l = ann.move(BWD_MARKABLE);
				Markable m = Markable.element2markable(l.node);
				Vector v = getTagsForLocation(l);
				while ((v.size() == 1
						|| (ignoreNoJunktors.isSelected() && l.tag != null && l.tag.isNonMarkableTag())
						|| m.isCompatibleWith(navm)==false)
						&& !ann.isCurrentPositionStart()) {
					if (v.size() == 1 && m.isCompatibleWith(navm)) {
						Tag t = (Tag) v.elementAt(0);
						setTagOnTheWay(l, t);
					}
					l = ann.move(BWD_MARKABLE);
					m = Markable.element2markable(l.node);
					v = getTagsForLocation(l);
				}

			} else if (FWD_UNDECIDED.equals(command)) {
				Location l = ann.move(FWD_MARKABLE);
				Markable m = Markable.element2markable(l.node);
				// Stops on the first compatible markable that has no tag, or on the end.
				while((!m.isCompatibleWith(navm)
						|| ann.isCurrentMarkableTagged())
						&& !ann.isCurrentPositionEnd()) {
					l = ann.move(FWD_MARKABLE);
					m = Markable.element2markable(l.node);
				}
			} else if (BWD_UNDECIDED.equals(command)) {
				Location l = ann.move(BWD_MARKABLE);
				Markable m = Markable.element2markable(l.node);
				while((!m.isCompatibleWith(navm)
						|| ann.isCurrentMarkableTagged())
						&& !ann.isCurrentPositionStart()) {
					l = ann.move(BWD_MARKABLE);
					m = Markable.element2markable(l.node);
				}

			} else if (FWD_MARKABLE.equals(command) || BWD_MARKABLE.equals(command)) {
				// command is passed on as it is, so one loop covers both directions.
				Location l = ann.move(command);
				Markable m = Markable.element2markable(l.node);
				while (((ignoreNoJunktors.isSelected() && l.tag != null && l.tag.isNonMarkableTag()) ||
						m.isCompatibleWith(navm)==false) && !ann.isCurrentPositionEnd() && !ann.isCurrentPositionStart()) {
					l = ann.move(command);
					m = Markable.element2markable(l.node);
				}
			} else {
				ann.move(command);
			}
		}

		// the decision buttons may have tagged markables on the way
		caller.setHeader();
		annotate(ann.getCurrentElementLocation());
	}


	/**
	 * The new annotation counts as changed since none of it is saved yet; loadActiveMarkables and
	 * annotate must follow the assignment because they read the new ann.
	 */
	public void newAnnotation(File corpusFile, SchemaModel schema) throws AnnotationException {
		// the open annotation stays until the new one is built
		AnnotationModel model = new AnnotationModel(this);
		model.build(corpusFile, schema);
		ann = model;
		annotationOpen = true;
		annotationHasChanged = true;
		loadActiveMarkables();
		show();
		annotate(ann.getCurrentMarkableLocation());
	}

	
	/**
	 * Puts the three fixed strings first and then the markables of the annotation document's
	 * schema, which is the layout the string tests in navigation rely on.
	 */
	private void loadActiveMarkables() {
		markableBox.removeAllItems();
		Vector v = ann.annDoc.getSchema().getAllMarkables();
		markableBox.addItem("ALL MARKABLES");
		markableBox.addItem("ALL TOKENS");
		markableBox.addItem("ALL ELEMENTS");
		Iterator it = v.iterator();
		while(it.hasNext()) {
			markableBox.addItem(it.next());
		}
	}

	public String getSelectedMarkable() {
		return markableBox.getSelectedItem().toString();
	}


	public CorpusFormat getInputFormat() {
		return caller.getCorpusFormatEditor().getCorpusFormat();
	}


	/**
	 * Unlike newAnnotation this starts unchanged, since the model matches the files just read; if
	 * rebuild throws, the previous model and flags stay.
	 */
	public void openAnnotation(File annotationFile, File annotationDataFile) throws Exception {
		AnnotationModel model = new AnnotationModel(this);
		model.rebuild(annotationFile, annotationDataFile);
		ann = model;
		annotationOpen = true;
		annotationHasChanged = false;
		loadActiveMarkables();
		show();
		// Focuses the dialog so its arrow key bindings respond right away.
		annotatorDialog.requestFocus();
		annotate(ann.getCurrentMarkableLocation());
	}


	/**
	 * schemaReload runs before annotate so getTagsForLocation sees the merged schema's tags;
	 * reloadAnnotation marks the result changed. Any failure is rethrown as a plain Exception
	 * carrying only the message.
	 */
	public void mergeWithAnnotation(File mergeCorpusFile, File mergeDataFile) throws Exception {
		try {
			ann.mergeWith(mergeCorpusFile, mergeDataFile);
			schemaReload(ann.annDoc.getSchema());
			annotationOpen = true;
			loadActiveMarkables();
			reloadAnnotation();
			show();
			annotate(ann.getCurrentMarkableLocation());
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}

	}


	/**
	 * Needs an open annotation; failures are rethrown with only their message.
	 */
	public void splitAnnotation(File corpusFile1, File dataFile1, File corpusFile2, File dataFile2) throws Exception {
		try {
			ann.splitAnnotation(corpusFile1, dataFile1, corpusFile2, dataFile2);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}


	public void saveAnnotation(File annotationFile, File annotationDataFile) throws AnnotationException, IOException, SchemaException {
		// The changed flag is cleared only after save returns, so a thrown exception leaves it
		// set.
		ann.save(annotationFile, annotationDataFile);
		annotationHasChanged = false;
	}

	
	/**
	 * True while the chooser shows radio buttons; hide uses it to decide whether to clear them.
	 */
	private boolean choicesShown = false;
	/**
	 * Last tag preselected by annotate or picked through a radio button.
	 */
	private Tag currentChoice = null;
	/**
	 * Tags of the marked location now shown, in radio button order; each button's action command
	 * is its index here.
	 */
	private Vector choices = null;

	/**
	 * These return the document's own vectors, so changes made through them reach the model.
	 */
	public Vector<Location> getMarkableLocations() {
		return ann.annDoc.markables;
	}

	public Vector<Location> getTokenLocations() {
		return ann.annDoc.tokens;
	}
	
	public Vector<Location> getAllElementLocations() {
		return ann.annDoc.allElements;
	}
	
	public int getTokenNumberFor(Location l) {
		return ann.annDoc.getTokenNumberFor(l);
	}
	
	/**
	 * Looks up the tags that the schema editor's schema allows for the location's markable and
	 * stores them in l.tags. An empty list prints an error and ends the whole program with status
	 * 1, so the schema must offer at least one tag for every marked location's markable.
	 */
	private Vector getTagsForLocation(Location l) {
		Markable m = Markable.element2markable(l.node);
		Vector v = caller.getSchemaEditor().getSchema().getTagsFor(m);
		l.tags = v;
		if(v.size()==0) {

			System.err.println("Keine Tags gefunden, Element war aber markiert."); 
			System.exit(1);
		}
		return v;
	}

	
	/**
	 * Sets the single tag of a markable passed on the way; the annotation counts as changed only
	 * when the tag differs from the one the markable had.
	 */
	private void setTagOnTheWay(Location l, Tag t) {
		// When l.tag is null, equals returns false and the change is flagged.
		if (!t.equals(l.tag))
			annotationHasChanged = true;
		ann.setTagOnCurrentMarkable(t);
		System.err.println("Setting tag " + t.toString());
	}

	
	/**
	 * Jumps by element index and then redraws for the element the view lands on.
	 */
	public void setPositionToElement(int index) {
		ann.annView.jumpToElement(index);
		annotate(ann.getCurrentElementLocation());
	}


	/**
	 * Redraws the token information and tag chooser for l: an unmarked location gets an empty
	 * chooser, and a marked one gets one radio button per allowed tag plus a no-tag button, with
	 * its current tag preselected.
	 */
	private void annotate(Location l) {

		if(!l.marked) {
			choices = new Vector();
			choicesShown = false;
			tagChooserPane.removeAll();
			tokenLabel.setText(ann.getCurrentElementLocation().toString());
			if (l.isToken) {
				// Adding 1 shows the zero-based token number one-based, the same numbering that
				// JUMP_TO accepts.
				numLabel.setText("token nr.: " + (ann.getCurrentTokenNumber()+1));
			} else {
				numLabel.setText("token nr.: -- ");
			}
			annotatorDialog.pack();
			annotatorDialog.requestFocus();
			tagChooserPane.requestFocus();

		} else {
			choicesShown = true;
			choices = getTagsForLocation(l);
			JPanel choicePanel = new JPanel();
			choicePanel.setBorder(BorderFactory.createTitledBorder("select tag"));
			choicePanel.setLayout(new BoxLayout(choicePanel, BoxLayout.PAGE_AXIS));

			int actionCmdCreateCounter = 0;
			ButtonGroup bg = new ButtonGroup();

			if (l.tag != null) {

				Tag t = l.tag;
				// A non-markable tag is shown as the nonTag entry, and a tag that the schema no
				// longer offers is removed from l, so the no-tag button gets selected.
				if (t.isNonMarkableTag()) {
					l.tag = Tag.nonTag();
					t = Tag.nonTag();
				}

				if (!choices.contains(t)) {
					l.tag = null;
				}

			}

			for(Iterator it=choices.iterator();it.hasNext();) {
				JRadioButton rb;
				Tag t = (Tag)it.next();

				rb = new JRadioButton(t.toString());
				rb.setFocusable(false);
				// Preselection matches tags by their display text, not by equals.
				if(l.tag != null && rb.getText().equals(l.tag.toString())) {
					rb.setSelected(true);
					currentChoice = l.tag;
				}
				// Captures the location's tag as it was drawn, so the change flag is set only when
				// the pick differs from it; with no earlier tag, every pick counts as a change.
				class ChoiceListener implements ActionListener {
					private Tag t;
					public ChoiceListener(Tag t) {
						this.t = t;
					}
					public void actionPerformed(ActionEvent e) {
						String cmd = e.getActionCommand();
						// Example: with choices [A, B, C], B's button carries command "1" and
						// resolves to choices.elementAt(1).
						currentChoice = (Tag)choices.elementAt(Integer.parseInt(cmd)); 
						if(!currentChoice.equals(t)) {
							annotationHasChanged = true;
							caller.setHeader();
						}
						ann.setTagOnCurrentMarkable(currentChoice);
						System.err.println("[Annotator] Choice: " + cmd + " -> " + currentChoice.toString()); 
					}
				}

				rb.addActionListener(new ChoiceListener(l.tag));
				rb.setActionCommand(new Integer(actionCmdCreateCounter++).toString());

				bg.add(rb);
				choicePanel.add(rb);

			}
			

			// A second local class of the same name is allowed because the first one's scope ended
			// with the loop body.
			class ChoiceListener implements ActionListener {
				public ChoiceListener() {}
				public void actionPerformed(ActionEvent e) {
					// Always flags a change, even when the markable had no tag before.
					ann.setNoTagOnCurrentMarkable();
					annotationHasChanged= true;
					caller.setHeader();
					System.err.println("[Annotator] Choice: No Tag selected"); 
				}
			}
			JRadioButton rb = new JRadioButton("no tag selected");
			rb.setFocusable(false);
			if (l.tag == null) {
				rb.setSelected(true);
			}
			rb.addActionListener(new ChoiceListener());
			// Gets command choices.size(), which no listener parses.
			rb.setActionCommand(new Integer(actionCmdCreateCounter++).toString());

			bg.add(rb);
			choicePanel.add(rb);

			
			
			tagChooserPane.removeAll();
			tagChooserPane.add(choicePanel);

			tagChooserPane.requestFocus();
			// Keeps keyboard focus traversal inside the chooser.
			tagChooserPane.setFocusCycleRoot(true);
			tokenLabel.setText(ann.getCurrentMarkableLocation().toString());
			numLabel.setText("token nr.: " + (ann.getCurrentTokenNumber()+1));
			annotatorDialog.pack();
		}
	}


	/**
	 * Returns 0.0 with no annotation loaded; a constant at or below zero gives the raw tag count,
	 * and a positive one gives the model's normalized count.
	 */
	public double getTagDistribution(Tag t, int constant) {
		
		if (ann == null)
			return 0.0;

		if (constant<=0)
			return ann.getTagCount(t);
		else
			return ann.getNormalizedTagCount(t, constant);
	}

	public double getWindowTagDistribution(Tag t, int start, int end) {
		if (ann == null)
			return 0.0;

		return ann.getWindowTagCount(t, start, end);
	}

	public int getWindowMarkableCount (int start, int end) {
		// With no annotation loaded, the count is 0.
		if (ann == null)
			return 0;

		return ann.getWindowMarkableCount(start, end);
	}


	/**
	 * Same rule as getTagDistribution: normfactor at or below zero gives the plain distribution,
	 * and a positive one gives the normalized one.
	 */
	public double getDistributionFor(Vector<Markable> v, Tag t, int normfactor) {

		if (ann == null)
			return 0.0;

		if (normfactor<=0)
			return ann.getDistributionFor(v, t);
		else
			return ann.getNormalizedDistributionFor(v, t, normfactor);
	}


	/**
	 * Needs an open annotation, since ann is used without a null check.
	 */
	public int countAnnotatedMarkables() {
		return ann.countAnnotatedMarkables();
	}

	
	/**
	 * 0 with no annotation, so a JUMP_TO attempt then asks for a number between 1 and 0.
	 */
	public int tokenCount() {
		if (ann==null)
			return 0;
		return ann.annDoc.getTokenCount();
	}

	/**
	 * Focuses the dialog first and then the tag chooser inside it, the same order annotate uses.
	 */
	public void getFocus() {
		annotatorDialog.requestFocus();
		tagChooserPane.requestFocus();
		
	}
}
