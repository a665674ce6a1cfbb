package org.evdaro.tradisc;

import java.awt.print.PrinterException;

import javax.swing.JTextPane;

/**
 * Sends text panes to a printer.
 */
public class PrintUtilities {

	/**
	 * Shows the print dialog and prints the pane on the printer chosen there. Nothing is printed
	 * if the dialog is cancelled.
	 * @throws PrinterException if the print job fails
	 */
	public static void printTextPane(JTextPane pane) throws PrinterException {
		// JTextPane.print() opens the print dialog itself; its false result on cancel is not
		// passed on.
		pane.print();
	}
}
