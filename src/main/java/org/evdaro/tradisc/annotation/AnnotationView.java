package org.evdaro.tradisc.annotation;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.evdaro.tradisc.Location;
import org.evdaro.tradisc.inputformat.CorpusFormat;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Draws the corpus of an AnnotationModel in the main window's text pane and holds the current
 * position: the current markable, token and element. Unmarked elements are drawn black, marked
 * ones blue while their markable is untagged and green once it is tagged; the current position
 * is highlighted.
 */
public class AnnotationView {

	private AnnotationModel model;

	/**
	 * Indices into markables, tokens and elements; clamp keeps them in range.
	 */
	private int currentMarkable = 0;
	private int currentToken = 0;
	private int currentElement = 0;

	/** true after a markable move, false after a token or element move */
	private boolean atMarkable = true;

	/** for each element: the innermost markable it is or lies in, or -1 */
	private int[] markableOf;
	/** for each element: its token index, or -1 */
	private int[] tokenOf;
	/** for each token: its element index */
	private int[] elementOf;
	/** for each markable: its first and last element, or -1 */
	private int[] firstElementOf, lastElementOf;

	/** the highlighted elements */
	private int highlightFirst = -1, highlightLast = -1;

	private SimpleAttributeSet plain = new SimpleAttributeSet();
	private SimpleAttributeSet untagged = new SimpleAttributeSet();
	private SimpleAttributeSet tagged = new SimpleAttributeSet();

	public AnnotationView(AnnotationModel model) {
		this.model = model;
		StyleConstants.setForeground(plain, Color.BLACK);
		StyleConstants.setForeground(untagged, Color.BLUE);
		StyleConstants.setBold(untagged, true);
		StyleConstants.setForeground(tagged, new Color(0, 128, 0));
		StyleConstants.setBold(tagged, true);
	}

	private Vector<Location> markables() {
		return model.annDoc.markables;
	}

	private Vector<Location> tokens() {
		return model.annDoc.tokens;
	}

	private Vector<Location> elements() {
		return model.annDoc.allElements;
	}

	/**
	 * Writes every element into a new document of the main window's text pane, each followed by
	 * a space, and moves to the first markable.
	 */
	public void doLayout(CorpusFormat f) throws AnnotationException {
		DefaultStyledDocument doc = new DefaultStyledDocument();
		try {
			for (Location l : elements()) {
				// DOM getAttribute gives an empty string for a missing attribute, so such an
				// element shows only its trailing space.
				String text = ((Element) l.node).getAttribute(l.isToken ? f.getTokenDisplayAttr() : f.getOtherDisplayAttr());
				int offset = doc.getLength();
				// The trailing space lies outside l.len, so styling an element never colours the
				// separator.
				doc.insertString(offset, text + " ", plain);
				// A Position moves with edits made before it, unlike a plain offset.
				l.start = doc.createPosition(offset);
				l.len = text.length();
			}
		} catch (BadLocationException e) {
			throw new AnnotationException(e.getMessage());
		}
		model.caller.getGuiTextPane().setStyledDocument(doc);
		atMarkable = true;
		currentMarkable = 0;
		redoLayout();
	}

	/**
	 * Draws all elements again after the schema or the markables changed and highlights the
	 * current position, which stays within the markables.
	 */
	public void redoLayout() throws AnnotationException {
		Vector<Location> markables = markables(), tokens = tokens(), elements = elements();
		// Identity maps: nodes and Locations are matched by reference, not by equals.
		IdentityHashMap<Node, Integer> markableIndex = new IdentityHashMap<Node, Integer>();
		for (int m = 0; m < markables.size(); m++)
			markableIndex.put(markables.get(m).node, m);
		IdentityHashMap<Location, Integer> tokenIndex = new IdentityHashMap<Location, Integer>();
		for (int t = 0; t < tokens.size(); t++)
			tokenIndex.put(tokens.get(t), t);

		markableOf = new int[elements.size()];
		tokenOf = new int[elements.size()];
		elementOf = new int[tokens.size()];
		firstElementOf = new int[markables.size()];
		lastElementOf = new int[markables.size()];
		Arrays.fill(markableOf, -1);
		Arrays.fill(tokenOf, -1);
		Arrays.fill(firstElementOf, -1);
		Arrays.fill(lastElementOf, -1);
		for (int e = 0; e < elements.size(); e++) {
			Integer t = tokenIndex.get(elements.get(e));
			if (t != null) {
				tokenOf[e] = t;
				elementOf[t] = e;
			}
			// Walking upward, the first markable met is the innermost, so markableOf keeps it.
			// Every enclosing markable also takes e into its span.
			for (Node n = elements.get(e).node; n != null; n = n.getParentNode()) {
				Integer m = markableIndex.get(n);
				if (m != null) {
					if (markableOf[e] < 0)
						markableOf[e] = m;
					// e only rises, so firstElementOf keeps the lowest index and lastElementOf the
					// highest.
					if (firstElementOf[m] < 0)
						firstElementOf[m] = e;
					lastElementOf[m] = e;
				}
			}
		}

		for (int e = 0; e < elements.size(); e++)
			draw(e, false);
		// All elements were just drawn plain, and the old range may not fit the rebuilt arrays, so
		// highlight() must not undraw it.
		highlightFirst = -1;
		// Returns to whichever kind of position was used last.
		if (atMarkable)
			toMarkable(currentMarkable);
		else
			toElement(currentElement);
	}

	/**
	 * Moves the current position as Annotator's command says. A step past either end stays at
	 * that end.
	 * @return the markable, token or element reached
	 */
	public Location move(String command) {
		if (Annotator.FWD_MARKABLE.equals(command))
			return toMarkable(currentMarkable + 1);
		if (Annotator.BWD_MARKABLE.equals(command))
			return toMarkable(currentMarkable - 1);
		if (Annotator.TOSTART.equals(command))
			return toMarkable(0);
		if (Annotator.TOEND.equals(command))
			return toMarkable(markables().size() - 1);
		if (Annotator.FWD_TOKEN.equals(command))
			return toToken(currentToken + 1);
		if (Annotator.BWD_TOKEN.equals(command))
			return toToken(currentToken - 1);
		if (Annotator.TOSTART_TOKEN.equals(command))
			return toToken(0);
		if (Annotator.TOEND_TOKEN.equals(command))
			return toToken(tokens().size() - 1);
		if (Annotator.FWD_ALL.equals(command))
			return toElement(currentElement + 1);
		if (Annotator.BWD_ALL.equals(command))
			return toElement(currentElement - 1);
		if (Annotator.TOSTART_ALL.equals(command))
			return toElement(0);
		if (Annotator.TOEND_ALL.equals(command))
			return toElement(elements().size() - 1);
		return getCurrentElement();
	}

	/** Sets the position to a token, 0-based. */
	public void jumpToToken(int i) {
		toToken(i);
	}

	/** Sets the position to an element, 0-based. */
	public void jumpToElement(int i) {
		toElement(i);
	}

	/**
	 * clamp(-1, 5) is 0 and clamp(7, 5) is 4. With size 0 it returns 0, which no list of that size
	 * holds, so callers need size > 0.
	 */
	private static int clamp(int i, int size) {
		return Math.max(0, Math.min(i, size - 1));
	}

	/** Moves to a markable; token and element go to its first element. */
	private Location toMarkable(int m) {
		currentMarkable = clamp(m, markables().size());
		atMarkable = true;
		// A markable without elements leaves the element and token where they were.
		if (firstElementOf[currentMarkable] >= 0)
			setElement(firstElementOf[currentMarkable]);
		highlight();
		return markables().get(currentMarkable);
	}

	private Location toToken(int t) {
		// Token moves go through the token's element, so they also clear atMarkable.
		return toElement(elementOf[clamp(t, tokens().size())]);
	}

	/** Moves to an element; onto a marked one, the markable follows. */
	private Location toElement(int e) {
		atMarkable = false;
		setElement(clamp(e, elements().size()));
		// Only a marked element pulls the current markable along; an unmarked element inside a
		// markable leaves it alone.
		if (elements().get(currentElement).marked && markableOf[currentElement] >= 0)
			currentMarkable = markableOf[currentElement];
		highlight();
		return elements().get(currentElement);
	}

	private void setElement(int e) {
		currentElement = e;
		// A non-token element leaves currentToken at the last token reached.
		if (tokenOf[e] >= 0)
			currentToken = tokenOf[e];
	}

	/** Draws the elements left plain, highlights the current ones and scrolls to them. */
	private void highlight() {
		// == compares by identity; getCurrentElement returns the markable's own Location when the
		// position is on the markable.
		boolean onMarkable = getCurrentElement() == getCurrentMarkable();
		int first = onMarkable ? firstElementOf[currentMarkable] : currentElement;
		int last = onMarkable ? lastElementOf[currentMarkable] : currentElement;
		// The old range is undrawn first, and any overlap with the new range is drawn highlighted
		// again below. e >= 0 skips the -1 state.
		for (int e = highlightFirst; e >= 0 && e <= highlightLast; e++)
			draw(e, false);
		highlightFirst = first;
		highlightLast = last;
		for (int e = first; e >= 0 && e <= last; e++)
			draw(e, true);
		if (first >= 0) {
			JTextPane pane = model.caller.getGuiTextPane();
			try {
				// modelToView returns null while the pane has not been laid out yet.
				Rectangle r = pane.modelToView(elements().get(first).start.getOffset());
				if (r != null)
					pane.scrollRectToVisible(r);
			} catch (BadLocationException ex) {
				System.err.println(ex.getMessage());
			}
		}
	}

	private void draw(int e, boolean highlighted) {
		Location l = elements().get(e);
		// An element outside every markable takes its colour from its own tag.
		Location m = markableOf[e] >= 0 ? markables().get(markableOf[e]) : l;
		// A copy, so the shared style sets never get a background.
		SimpleAttributeSet style = new SimpleAttributeSet(!l.marked ? plain : m.tag != null ? tagged : untagged);
		if (highlighted)
			StyleConstants.setBackground(style, Color.YELLOW);
		// Replacing all attributes clears a yellow background left by an earlier draw.
		model.caller.getGuiDoc().setCharacterAttributes(l.start.getOffset(), l.len, style, true);
	}

	public Location getCurrentMarkable() {
		return markables().get(currentMarkable);
	}

	public Location getCurrentToken() {
		return tokens().get(currentToken);
	}

	/**
	 * @return the current element, or the current markable after a markable move or when the
	 *         element is marked only because it lies inside a larger markable
	 */
	public Location getCurrentElement() {
		Location l = elements().get(currentElement);
		int m = markableOf[currentElement];
		// An element that is itself a markable is returned as itself.
		if (atMarkable || (l.marked && (m < 0 || markables().get(m) != l)))
			return getCurrentMarkable();
		return l;
	}

	public int getCurrentMarkableNum() {
		return currentMarkable;
	}

	public int getCurrentTokenNum() {
		return currentToken;
	}

	public int getCurrentElementNum() {
		return currentElement;
	}

	/**
	 * @return a new text pane with the text in black on white, each tagged markable followed by
	 *         its tag in brackets
	 */
	public JTextPane getPrintLayout() throws AnnotationException {
		Vector<Location> elements = elements();
		String[] tags = new String[elements.size()];
		for (int m = 0; m < markables().size(); m++) {
			int last = lastElementOf[m];
			if (markables().get(m).tag != null && last >= 0)
				tags[last] = "[" + markables().get(m).tag + "] " + (tags[last] == null ? "" : tags[last]);
		}
		StringBuilder text = new StringBuilder();
		try {
			for (int e = 0; e < elements.size(); e++) {
				Location l = elements.get(e);
				// Text is read back from the shown document, one space after each element.
				text.append(model.caller.getGuiDoc().getText(l.start.getOffset(), l.len)).append(' ');
				if (tags[e] != null)
					text.append(tags[e]);
			}
		} catch (BadLocationException e) {
			throw new AnnotationException(e.getMessage());
		}
		JTextPane ret = new JTextPane();
		ret.setForeground(Color.BLACK);
		ret.setBackground(Color.WHITE);
		ret.setText(text.toString());
		return ret;
	}
}
