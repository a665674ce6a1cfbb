package org.evdaro.tradisc.schema;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Vector;

import org.evdaro.tradisc.Markable;

/**
 * Writes a schema as XML that SchemaReader accepts. The caller must close the writer.
 */
public class SchemaWriter extends FileWriter
{
    public SchemaWriter(File schemaFile) throws IOException
    {
        super(schemaFile);
    }

    public void write(SchemaModel schema) throws SchemaException, IOException
    {
        // The declared encoding is the writer's own, turned into its canonical charset name, so
        // non-ASCII names read back unchanged.
        super.write("<?xml version='1.0' encoding='" + Charset.forName(getEncoding()).name() + "'?>\n");
        schema2xml(schema, this);
    }

    // escapes characters that would break an XML attribute value
    private static String escape(String s)
    {
        // & goes first; the quote is escaped because every value sits in a double-quoted
        // attribute.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Writes the schema as one raibleschema element: the column names, then each row with one
     * cell per column, each cell with its markables and their flags.
     * @throws SchemaException if no cell of the schema holds a markable
     */
    @SuppressWarnings("unchecked")
    public static void schema2xml(SchemaModel schema, Writer w) throws SchemaException, IOException
    {
        // A schema whose cells hold no markable is refused even if it has rows and columns.
        if (schema.isEmpty())
        {
            throw new SchemaException("The schema is empty");
        }
        w.write("<raibleschema>\n");
        for (int c = 1; c < schema.getColumnCount(); c++)
        {
            w.write("  <column name=\"" + escape(schema.getColumnName(c)) + "\"/>\n");
        }
        for (int r = 0; r < schema.getRowCount(); r++)
        {
            w.write("  <row name=\"" + escape(schema.getRowName(r)) + "\">\n");
            for (int c = 1; c < schema.getColumnCount(); c++)
            {
                w.write("    <cell>\n");
                // Every cell is written even when empty, because SchemaReader checks the cell
                // count of each row.
                for (Markable m : (Vector<Markable>) schema.getValueAt(r, c))
                {
                    // The flag is written with every occurrence, so a markable in several cells
                    // repeats it.
                    w.write("      <markable element=\"" + escape(m.getXmlElementName())
                        + "\" nonelement=\"" + schema.isNonElement(m) + "\">\n");
                    for (Map.Entry<String, String> a : m.getXmlElementAttributes().entrySet())
                    {
                        w.write("        <attribute name=\"" + escape(a.getKey())
                            + "\" value=\"" + escape(a.getValue()) + "\"/>\n");
                    }
                    w.write("      </markable>\n");
                }
                w.write("    </cell>\n");
            }
            w.write("  </row>\n");
        }
        w.write("</raibleschema>\n");
    }
}
