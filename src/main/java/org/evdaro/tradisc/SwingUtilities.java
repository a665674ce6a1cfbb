package org.evdaro.tradisc;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Layout helper for containers that use a SpringLayout.
 */
public class SwingUtilities {

	/**
	 * Lays the components of parent out as a grid of rows x cols, filled row by row. Each column is
	 * as wide as its widest component and each row as tall as its tallest one. The grid starts at
	 * (initialX, initialY), its cells are xPad and yPad apart, and the parent is sized to fit.
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols,
			int initialX, int initialY, int xPad, int yPad) {
		// The cast throws ClassCastException unless parent uses a SpringLayout.
		SpringLayout layout = (SpringLayout) parent.getLayout();

		Spring x = Spring.constant(initialX);
		// Columns first: each column is as wide as its widest cell, and x advances by that width
		// plus xPad.
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++)
				width = Spring.max(width, layout.getConstraints(cell(parent, r, c, cols)).getWidth());
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints cons = layout.getConstraints(cell(parent, r, c, cols));
				cons.setX(x);
				cons.setWidth(width);
			}
			// With initialX 5, column widths 40 and 60 and xPad 3, the columns start at 5 and 48
			// and x ends at 111.
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++)
				height = Spring.max(height, layout.getConstraints(cell(parent, r, c, cols)).getHeight());
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints cons = layout.getConstraints(cell(parent, r, c, cols));
				cons.setY(y);
				cons.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		SpringLayout.Constraints parentCons = layout.getConstraints(parent);
		// x and y end one pad past the last column and row, so the parent keeps that margin at its
		// east and south edges.
		parentCons.setConstraint(SpringLayout.SOUTH, y);
		parentCons.setConstraint(SpringLayout.EAST, x);
	}

	private static Component cell(Container parent, int row, int col, int cols) {
		// Components must have been added row by row; fewer than rows * cols components makes
		// getComponent throw.
		return parent.getComponent(row * cols + col);
	}
}
