/*
 * Builds an HTML table from the schema model and shows it in a modal dialog with one close button.
 * The schema's column 0 gives the empty corner cell and the row names, and columns 1 and up give
 * the cells, one markable per line. The dialog is packed once at the table's natural size, capped
 * at 950 by 700 pixels, and packed again.
 */
package org.evdaro.tradisc.schema;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.evdaro.tradisc.GUI;
import org.evdaro.tradisc.Markable;

/**
 * A modal dialog showing the current schema as an HTML table: the row and column names and the
 * markables of each cell. Markables that are sometimes not a markable are marked with "(*)".
 */
public class SchemaOverview
{
    public SchemaOverview(GUI gui)
    {
        // Because the dialog is modal, setVisible(true) at the end of the constructor blocks until
        // the dialog is disposed.
        final JDialog dialog = new JDialog(gui.getGuiFrame(), "schema overview", true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // The HTML is built once, when the dialog opens, so schema changes made while it is
        // showing do not appear in it.
        JEditorPane textPane = new JEditorPane("text/html", createText(gui.getSchemaEditor().getSchema()));
        textPane.setEditable(false);
        JScrollPane scroller = new JScrollPane(textPane);

        JButton closeButton = new JButton("close");
        closeButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Disposing the dialog ends its modal wait, so the constructor returns.
                    dialog.dispose();
                }
            });
        JPanel buttonPane = new JPanel();
        buttonPane.add(closeButton);

        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(scroller, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.SOUTH);
        dialog.setContentPane(contentPane);
        // This first pack sizes the scroller to the whole table; the cap is taken from that size.
        // For example, a 1200 by 400 table gives a preferred size of 950 by 400.
        dialog.pack();
        // Large schemas scroll instead of growing the dialog past 950 by 700 pixels.
        Dimension dim = scroller.getSize();
        scroller.setPreferredSize(new Dimension((int) Math.min(dim.getWidth(), 950),
            (int) Math.min(dim.getHeight(), 700)));
        dialog.pack();
        dialog.setLocationRelativeTo(gui.getGuiFrame());
        dialog.setVisible(true);
    }

    private static String escape(String s)
    {
        // The ampersand is replaced first so the entities from the later replacements are not
        // escaped again: "a<b&c" becomes "a&lt;b&amp;c".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    @SuppressWarnings("unchecked")
    private static String createText(SchemaModel schema)
    {
        StringBuilder html = new StringBuilder("<html><body><table border=\"1\">\n<tr>");
        // Starting at column 0 puts the heading column's empty name in the corner cell.
        for (int c = 0; c < schema.getColumnCount(); c++)
        {
            html.append("<td bgcolor=\"#C0C0C0\">").append(escape(schema.getColumnName(c))).append("</td>");
        }
        html.append("</tr>\n");
        for (int r = 0; r < schema.getRowCount(); r++)
        {
            html.append("<tr><td bgcolor=\"#C0C0C0\">").append(escape(schema.getRowName(r))).append("</td>");
            for (int c = 1; c < schema.getColumnCount(); c++)
            {
                html.append("<td>");
                // Columns 1 and up hold each cell's Vector of markables, as getValueAt returns it.
                for (Markable m : (Vector<Markable>) schema.getValueAt(r, c))
                {
                    html.append(escape(m.toString()));
                    if (schema.isNonElement(m))
                    {
                        html.append(" (*)");
                    }
                    html.append("<br>");
                }
                // The non-breaking space gives even an empty cell some content.
                html.append("&nbsp;</td>");
            }
            html.append("</tr>\n");
        }
        return html.append("</table>(*) sometimes not a markable</body></html>").toString();
    }
}
