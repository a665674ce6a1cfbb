/*
 * Reads a schema from an XML file by parsing it into a DOM document and building a SchemaModel
 * from its root element. Column names are read first, then each row with exactly one cell per
 * column, then the nonelement flags. Any structural violation ends the read with a
 * SchemaException, and no partial schema is returned.
 */
package org.evdaro.tradisc.schema;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Vector;

import org.evdaro.tradisc.Markable;
import org.evdaro.tradisc.XMLUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SchemaReader extends FileReader
{
    private File file;

    public SchemaReader(File file) throws FileNotFoundException
    {
        // The super call throws FileNotFoundException when the file cannot be opened; readSchema
        // parses the stored File.
        super(file);
        this.file = file;
    }

    public SchemaModel readSchema() throws SchemaException
    {
        Document doc = XMLUtilities.parseXMLFile(file, false);
        // A null document is reported as a load failure.
        if (doc == null)
        {
            throw new SchemaException("Couldn't load XML file.");
        }
        return parseSchema(doc.getDocumentElement());
    }

    /**
     * Builds a schema from a raibleschema element as SchemaWriter writes it.
     * @throws SchemaException if the element is not a well-formed schema
     */
    public static SchemaModel parseSchema(Element schemaEl) throws SchemaException
    {
        // The root must be the raibleschema element that SchemaWriter writes.
        if (!schemaEl.getTagName().equals("raibleschema"))
        {
            throw new SchemaException("No schema element");
        }
        SchemaModel schema = new SchemaModel();
        // Columns are read before rows so that each row's cell count can be checked against them.
        for (Element column : children(schemaEl, "column"))
        {
            String name = column.getAttribute("name");
            // getAttribute returns an empty string for a missing attribute, so a missing name and
            // an empty one are both rejected, and validateColumnName rejects repeats.
            if (name.length() == 0 || !schema.validateColumnName(name))
            {
                throw new SchemaException("Missing or repeated column name");
            }
            schema.addColumn(name);
        }
        // setNonElement only finds markables that some cell already holds, so the flags are
        // collected here and applied after all cells are set.
        Vector<Markable> nonElements = new Vector<Markable>();
        for (Element row : children(schemaEl, "row"))
        {
            String name = row.getAttribute("name");
            if (name.length() == 0 || !schema.validateRowName(name))
            {
                throw new SchemaException("Missing or repeated row name");
            }
            schema.addRow(name);
            Vector<Element> cells = children(row, "cell");
            // getColumnCount includes the heading column: with 2 columns it returns 3, so exactly
            // 2 cell elements are required.
            if (cells.size() != schema.getColumnCount() - 1)
            {
                throw new SchemaException("Row " + name + " has a wrong number of cells");
            }
            for (int c = 1; c < schema.getColumnCount(); c++)
            {
                Vector<Markable> cell = new Vector<Markable>();
                for (Element markable : children(cells.get(c - 1), "markable"))
                {
                    Markable m = parseMarkable(markable);
                    cell.add(m);
                    if (markable.getAttribute("nonelement").equals("true"))
                    {
                        nonElements.add(m);
                    }
                }
                // The row just added is the last one, and setValueAt rebuilds the model's distinct
                // markables after each cell.
                schema.setValueAt(cell, schema.getRowCount() - 1, c);
            }
        }
        // A row with no columns passes the cell count check with 0 cells, so an empty dimension is
        // only caught here, after the loop.
        if (schema.getRowCount() == 0 || schema.getColumnCount() < 2)
        {
            throw new SchemaException("The schema has no rows or no columns");
        }
        for (Markable m : nonElements)
        {
            // Flags belong to distinct markables, so a markable flagged in one cell is flagged
            // wherever it stands.
            schema.setNonElement(m, true);
        }
        return schema;
    }

    private static Markable parseMarkable(Element markable) throws SchemaException
    {
        String element = markable.getAttribute("element");
        if (element.length() == 0)
        {
            throw new SchemaException("Markable without element name");
        }
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        for (Element attribute : children(markable, "attribute"))
        {
            String name = attribute.getAttribute("name");
            if (name.length() == 0)
            {
                throw new SchemaException("Markable attribute without name");
            }
            // A repeated attribute name keeps its last value, and a missing value is stored as an
            // empty string.
            attributes.put(name, attribute.getAttribute("value"));
        }
        return new Markable(element, attributes);
    }

    /** @return the child elements of parent that are named name */
    private static Vector<Element> children(Element parent, String name)
    {
        Vector<Element> ret = new Vector<Element>();
        // Only direct child elements with exactly that node name are kept, in document order; text
        // and comment nodes are skipped.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
            {
                ret.add((Element) n);
            }
        }
        return ret;
    }
}
