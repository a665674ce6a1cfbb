package org.evdaro.tradisc.schema;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.evdaro.tradisc.Markable;
import org.evdaro.tradisc.Tag;

/**
 * The schema: a table whose column 0 holds the row names and whose other columns are the column
 * dimensions. Each cell holds a Vector of the markables that may be annotated with the cell's tag.
 */
public class SchemaModel extends AbstractTableModel
{
    /** The names of the rows (vertical dimension). */
    private Vector<String> rowNames = new Vector<String>();

    /** The names of the columns (horizontal dimension), without the heading column. */
    private Vector<String> columnNames = new Vector<String>();

    /** The cells: cells.get(row).get(column - 1). */
    private Vector<Vector<Vector<Markable>>> cells = new Vector<Vector<Vector<Markable>>>();

    /** The distinct markables of all cells, in table order. */
    private Vector<Markable> markables = new Vector<Markable>();

    /** One record per distinct markable, keyed by its toString(). */
    private Hashtable<String, JunktorTableElement> junktors = new Hashtable<String, JunktorTableElement>();

    // The table:
    ////////////////////////////////////////

    public int getRowCount()
    {
        return rowNames.size();
    }

    public int getColumnCount()
    {
        // Column 0 is the heading column of row names, so the table has one column more than there
        // are names; 2 names give 3 columns.
        return columnNames.size() + 1;
    }

    public String getColumnName(int column)
    {
        return column == 0 ? "" : columnNames.get(column - 1);
    }

    public Object getValueAt(int row, int column)
    {
        // Table columns are shifted by one against cells: table column 2 reads
        // cells.get(row).get(1).
        return column == 0 ? rowNames.get(row) : cells.get(row).get(column - 1);
    }

    public Class<?> getColumnClass(int column)
    {
        return column == 0 ? String.class : Vector.class;
    }

    public boolean isCellEditable(int row, int column)
    {
        return column >= 1;
    }

    @SuppressWarnings("unchecked")
    public void setValueAt(Object value, int row, int column)
    {
        if (column >= 1)
        {
            // The given Vector itself becomes the cell; update() then rebuilds the markables and
            // records from all cells.
            cells.get(row).set(column - 1, (Vector<Markable>) value);
            update();
            fireTableCellUpdated(row, column);
        }
    }

    // Dimensions:
    ////////////////////////////////////////

    public String getRowName(int row)
    {
        return rowNames.get(row);
    }

    /** @return the index of the row with this name, or -1 */
    public int getRowIndex(String name)
    {
        return rowNames.indexOf(name);
    }

    /** @return the table index of the column with this name, or -1 */
    public int getColumnIndex(String name)
    {
        int i = columnNames.indexOf(name);
        // Turns a name index into a table index: the first name is table column 1, and -1 stays
        // -1.
        return i < 0 ? -1 : i + 1;
    }

    public void setRowHead(String name, int row)
    {
        rowNames.set(row, name);
        // Tags in the records carry the names, so they are built again.
        update();
    }

    public void setColumnHead(String name, int column)
    {
        // column is a table index and must be at least 1; the heading column has no name here.
        columnNames.set(column - 1, name);
        update();
    }

    public boolean validateRowName(String name)
    {
        return !rowNames.contains(name);
    }

    public boolean validateColumnName(String name)
    {
        return !columnNames.contains(name);
    }

    public void addRow(String name)
    {
        insertRow(rowNames.size(), name);
    }

    public void addColumn(String name)
    {
        // getColumnCount() is one past the last table index, so the new column goes last.
        insertColumn(getColumnCount(), name);
    }

    /** Puts a new empty row at this row index. */
    public void insertRow(int index, String name)
    {
        Vector<Vector<Markable>> row = new Vector<Vector<Markable>>();
        // A new row gets one empty cell per existing column; with no columns yet it holds no
        // cells.
        for (int c = 0; c < columnNames.size(); c++)
        {
            row.add(new Vector<Markable>());
        }
        // No update() is needed: an empty row adds no markables or tags.
        rowNames.add(index, name);
        cells.add(index, row);
    }

    /** Puts a new empty column at this table index; index 0, the heading column, puts it first. */
    public void insertColumn(int index, String name)
    {
        // Table index 3 becomes name index 2; indexes 0 and 1 both put the column first.
        int i = Math.max(index, 1) - 1;
        columnNames.add(i, name);
        for (Vector<Vector<Markable>> row : cells)
        {
            // Every row gets an empty cell at the same place, so all rows keep columnNames.size()
            // cells.
            row.add(i, new Vector<Markable>());
        }
    }

    public void delRow(int row)
    {
        rowNames.remove(row);
        cells.remove(row);
        // A markable held only in the removed row loses its record, and with it its flag.
        update();
    }

    public void delCol(int column)
    {
        columnNames.remove(column - 1);
        for (Vector<Vector<Markable>> row : cells)
        {
            row.remove(column - 1);
        }
        update();
    }

    /** Fills the schema with a few named rows and columns, all cells empty. */
    public void fillSchemaWithSampleData()
    {
        addRow("row 1");
        addRow("row 2");
        addColumn("column 1");
        addColumn("column 2");
    }

    /** @return true if no cell holds a markable */
    public boolean isEmpty()
    {
        return markables.isEmpty();
    }

    // Markables and tags:
    ////////////////////////////////////////

    /** @return the distinct markables of the schema in table order */
    public Vector<Markable> getAllMarkables()
    {
        return new Vector<Markable>(markables);
    }

    /** @return true if m is compatible with one of the schema's markables */
    public boolean contains(Markable m)
    {
        for (Markable s : markables)
        {
            // Compatibility, not equality, decides here, unlike junktorFor.
            if (m.isCompatibleWith(s))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the tags of every cell holding a markable that m is compatible with, in table order,
     * followed by Tag.nonTag() if such a markable is flagged as sometimes not a markable
     */
    public Vector<Tag> getTagsFor(Markable m)
    {
        Vector<JunktorTableElement> found = new Vector<JunktorTableElement>();
        boolean nonElement = false;
        for (Markable s : markables)
        {
            if (m.isCompatibleWith(s))
            {
                // Records are keyed by toString(), so markables with equal strings share one
                // record.
                JunktorTableElement j = junktors.get(s.toString());
                found.add(j);
                // One flagged compatible markable is enough to add Tag.nonTag().
                nonElement |= j.nonElement;
            }
        }
        Vector<Tag> ret = new Vector<Tag>();
        // Cells are walked in table order, so tags come row by row, left to right, each at most
        // once.
        for (int r = 0; r < getRowCount(); r++)
        {
            for (int c = 1; c < getColumnCount(); c++)
            {
                Tag t = getTagAtPosition(r, c);
                for (JunktorTableElement j : found)
                {
                    // t is a fresh Tag, so this match rests on Tag's equals.
                    if (j.tablePositions.contains(t))
                    {
                        ret.add(t);
                        break;
                    }
                }
            }
        }
        if (nonElement)
        {
            ret.add(Tag.nonTag());
        }
        return ret;
    }

    public boolean containsTagforMarkable(Markable m, Tag t)
    {
        return getTagsFor(m).contains(t);
    }

    /** @return the tag of a cell: the row name is its vertical, the column name its horizontal dimension */
    public Tag getTagAtPosition(int row, int column)
    {
        Tag t = new Tag();
        t.setVerticalDim(getRowName(row));
        t.setHorizontalDim(getColumnName(column));
        return t;
    }

    /** @return true if the cell that t names holds no markable (or does not exist) */
    public boolean isCellEmpty(Tag t)
    {
        int r = getRowIndex(t.getVerticalDim());
        int c = getColumnIndex(t.getHorizontalDim());
        // An unknown row or column name counts as empty instead of failing.
        return r < 0 || c < 0 || cells.get(r).get(c - 1).isEmpty();
    }

    /** @return the schema's markable whose toString() is s, or null */
    public Markable getMarkableForString(String s)
    {
        for (Markable m : markables)
        {
            if (m.toString().equals(s))
            {
                return m;
            }
        }
        return null;
    }

    /** Flags m as sometimes not a markable, or takes the flag away. */
    public void setNonElement(Markable m, boolean nonElement)
    {
        JunktorTableElement j = junktorFor(m);
        // Only a markable equal to one in a cell has a record; for any other the flag is dropped
        // silently.
        if (j != null)
        {
            j.nonElement = nonElement;
        }
    }

    /** @return true if m is flagged as sometimes not a markable */
    public boolean isNonElement(Markable m)
    {
        JunktorTableElement j = junktorFor(m);
        return j != null && j.nonElement;
    }

    /**
     * Appends the rows and columns of other that this schema lacks, adds the markables of other's
     * cells to the cells of the same names, and takes over other's flags.
     */
    public void mergeWith(SchemaModel other)
    {
        // All names of other are added first, so the cell lookups below always find a row and a
        // column.
        for (String name : other.rowNames)
        {
            if (validateRowName(name))
            {
                addRow(name);
            }
        }
        for (String name : other.columnNames)
        {
            if (validateColumnName(name))
            {
                addColumn(name);
            }
        }
        for (int r = 0; r < other.getRowCount(); r++)
        {
            for (int c = 1; c < other.getColumnCount(); c++)
            {
                Vector<Markable> cell = cells.get(getRowIndex(other.getRowName(r)))
                    .get(getColumnIndex(other.getColumnName(c)) - 1);
                for (Markable m : other.cells.get(r).get(c - 1))
                {
                    // A markable already in the target cell is not added twice.
                    if (!cell.contains(m))
                    {
                        cell.add(m);
                    }
                }
            }
        }
        // Records must exist before flags are copied, since setNonElement ignores markables
        // without one.
        update();
        for (Markable m : other.markables)
        {
            if (other.isNonElement(m))
            {
                setNonElement(m, true);
            }
        }
    }

    /** @return the record of the schema's markable that equals m, or null */
    private JunktorTableElement junktorFor(Markable m)
    {
        for (Markable s : markables)
        {
            if (s.equals(m))
            {
                return junktors.get(s.toString());
            }
        }
        return null;
    }

    /**
     * Collects the distinct markables and their cell tags again after the cells or names changed;
     * flags of markables that stay in the schema are kept.
     */
    private void update()
    {
        // The old records serve only to carry flags over by key.
        Hashtable<String, JunktorTableElement> old = junktors;
        junktors = new Hashtable<String, JunktorTableElement>();
        markables = new Vector<Markable>();
        for (int r = 0; r < getRowCount(); r++)
        {
            for (int c = 1; c < getColumnCount(); c++)
            {
                for (Markable m : cells.get(r).get(c - 1))
                {
                    String key = m.toString();
                    JunktorTableElement j = junktors.get(key);
                    if (j == null)
                    {
                        j = new JunktorTableElement();
                        // A flag survives only while some cell still holds a markable with that
                        // key.
                        j.nonElement = old.containsKey(key) && old.get(key).nonElement;
                        junktors.put(key, j);
                        markables.add(m);
                    }
                    // One tag per holding cell; a markable listed twice in one cell adds that tag
                    // twice.
                    j.tablePositions.add(getTagAtPosition(r, c));
                }
            }
        }
    }
}
