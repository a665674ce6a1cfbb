package org.evdaro.tradisc.eval;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Vector;

import org.evdaro.tradisc.Location;
import org.evdaro.tradisc.Markable;
import org.evdaro.tradisc.Tag;
import org.evdaro.tradisc.annotation.Annotator;
import org.evdaro.tradisc.schema.SchemaModel;

/**
 * Writes evaluation results as ';'-separated lines, a header line first.
 */
public class Exporter {

	/**
	 * @return the token windows {start, end} that MarkableCountDistribution and
	 *         ComplexityDistribution show: the first one windowsize tokens long, each later one
	 *         steplength tokens further, all clipped to the text
	 */
	private static Vector<int[]> windows(int windowsize, int steplength, int tokenCount) {
		Vector<int[]> ret = new Vector<int[]>();
		int start = 0;
		int end = Math.min(windowsize, tokenCount);
		boolean goon = true;
		// steplength must be positive, or start and end never advance. The end is tested before it
		// moves, so the loop stops after the first window that reaches tokenCount. Windowsize 100,
		// steplength 50 and 180 tokens give {0,100}, {50,150}, {100,180}. There is always at least
		// one window, {0,0} for an empty text.
		while (goon) {
			ret.add(new int[] {start, end});
			start += steplength;
			goon = start < tokenCount && end < tokenCount;
			end = Math.min(end + steplength, tokenCount);
		}
		return ret;
	}

	/** Writes start token, end token and the number of annotated markables of each window. */
	public static void csvMarkableCountDistributionExport(BufferedWriter w, int windowsize, int steplength,
			Annotator ann) throws IOException {
		w.write("start token;end token;annotated markables\n");
		for (int[] win : windows(windowsize, steplength, ann.tokenCount()))
			w.write((win[0] + 1) + ";" + win[1] + ";" + ann.getWindowMarkableCount(win[0], win[1]) + "\n");
	}

	/** Writes start token, end token and the count of each non-empty cell's tag of each window. */
	public static void csvComplexityDistributionExport(BufferedWriter w, int windowsize, int steplength,
			Annotator ann, SchemaModel schema) throws IOException {
		Vector<Tag> tags = new Vector<Tag>();
		w.write("start token;end token");
		for (int row = 0; row < schema.getRowCount(); row++) {
			for (int col = 1; col < schema.getColumnCount(); col++) {
				Tag t = schema.getTagAtPosition(row, col);
				if (!schema.isCellEmpty(t)) {
					tags.add(t);
					// Header and values both come from the tags list, so the columns stay aligned.
					w.write(";" + t);
				}
			}
		}
		w.write("\n");
		for (int[] win : windows(windowsize, steplength, ann.tokenCount())) {
			w.write((win[0] + 1) + ";" + win[1]);
			for (Tag t : tags)
				w.write(";" + ann.getWindowTagDistribution(t, win[0], win[1]));
			w.write("\n");
		}
	}

	/**
	 * Writes one line per annotated markable in text order: its first token (1-based), the row and
	 * column of its tag in the schema (1-based), the tag and the markable.
	 */
	public static void csvJunctogramExport(BufferedWriter w, Annotator ann, SchemaModel schema)
			throws IOException {
		csvJunctogramSelectedExport(w, ann, schema, null);
	}

	/** Writes the lines of csvJunctogramExport for the markables compatible with one of those given. */
	public static void csvJunctogramSelectedExport(BufferedWriter w, Annotator ann, SchemaModel schema,
			Vector markables) throws IOException {
		w.write("token;row;column;tag;markable\n");
		for (Location l : ann.getMarkableLocations()) {
			// Untagged markables and those with a non-markable tag are skipped.
			if (l.tag == null || l.tag.isNonMarkableTag() || !isSelected(l, markables))
				continue;
			// The row index is shifted to 1-based but the column is not, since schema column 0
			// holds the row names.
			w.write((ann.getTokenNumberFor(l.firstToken) + 1) + ";"
					+ (schema.getRowIndex(l.tag.getVerticalDim()) + 1) + ";"
					+ schema.getColumnIndex(l.tag.getHorizontalDim()) + ";"
					+ l.tag + ";" + l + "\n");
		}
	}

	/** @return true if markables is null or l is compatible with one of them */
	private static boolean isSelected(Location l, Vector markables) {
		if (markables == null)
			return true;
		Markable m = Markable.element2markable(l.node);
		for (Object selected : markables)
			if (m.isCompatibleWith((Markable) selected))
				return true;
		return false;
	}
}
