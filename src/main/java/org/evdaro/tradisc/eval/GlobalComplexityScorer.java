package org.evdaro.tradisc.eval;

import javax.swing.JOptionPane;

import org.evdaro.tradisc.GUI;
import org.evdaro.tradisc.Tag;
import org.evdaro.tradisc.annotation.Annotator;
import org.evdaro.tradisc.schema.SchemaModel;

/**
 * Computes the complexity score of the whole annotated text: the sum over the schema's
 * non-empty cells of the cell's weight in the complexity score table times the number of
 * markables annotated with the cell's tag.
 */
public class GlobalComplexityScorer {

	private GUI gui;

	public GlobalComplexityScorer(GUI gui) {
		this.gui = gui;
	}

	/** Computes the score and shows it together with the token count. */
	public void computeGlobalComplexityScore() {
		SchemaModel schema = gui.getSchemaEditor().getSchema();
		ComplexityTable.ComplexityModel weights = gui.getComplexityTable().getComplexityModel();
		Annotator ann = gui.getAnnotator();
		double score = 0d;
		for (int row = 0; row < schema.getRowCount(); row++) {
			// Column 0 holds the row names; the weight table uses the same row and column
			// coordinates as the schema.
			for (int col = 1; col < schema.getColumnCount(); col++) {
				Tag t = schema.getTagAtPosition(row, col);
				if (!schema.isCellEmpty(t))
					score += (Double) weights.getValueAt(row, col) * ann.getTagDistribution(t, 0);
			}
		}
		// Rounded to two decimals: 3.14159 becomes 3.14.
		score = Math.round(score * 100) / 100d;
		JOptionPane.showMessageDialog(gui.getGuiFrame(),
				"<html><center>Complexity score: <br><font size=+2>" + score + "</font><br>"
				+ "Corpus length: " + ann.tokenCount() + " tokens</center></html>",
				"complexity score", JOptionPane.INFORMATION_MESSAGE);
	}
}
