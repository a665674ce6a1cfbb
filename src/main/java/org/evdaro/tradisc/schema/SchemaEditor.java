package org.evdaro.tradisc.schema;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.evdaro.tradisc.GUI;
import org.evdaro.tradisc.Markable;

/**
 * <p>The SchemaEditor is a modal dialog for viewing and editing the
 * dimensions (rows and columns) of a schema. It also allows reading,
 * merging and saving of schemas.</p>
 */
public class SchemaEditor implements ActionListener
{
    // GUI variables:
    ////////////////////////////////////////

    /**
     * The schema editor dialog. 
     */
    private JDialog dialog;

    /** 
     * The main GUI.
     */
    private GUI gui;

    /**
     * <code>true</code> if the dimensions are fixed. Please note that this does
     * <i>not</i> refer to the {@link #isSchemaChanged} property.
     */
    private boolean dimensionsFixed;

    /**
     * Instruction label.
     */
    private JLabel instrLabel;

    /**
     * The schema being edited.
     */
    private SchemaModel schema;

    /**
     * <code>true</code> if the schema has been changed since it was created,
     * opened or saved.
     */
    private boolean isSchemaChanged;

    /**
     * This helps us determining what complexity features have been selected
     * to be non-elements. This hash table also catches features which later
     * turn out not to belong to the schema.
     */
    private Hashtable<String, Boolean> nonElements;

    /**
     * Main table for displaying the contents of the schema dimensions.
     */
    private JTable dimensionTable;

    /**
     * Dialog for entering row and column names. 
     */
    private DimensionInputDialog raibleDimensionInputDialog;

    /**
     * Action command indicating closing of the dialog.
     */
    protected final static String QUIT = "quit";

    /**
     * Action command indicating column category editing.
     */
    protected final static String EDIT_COL_CAT = "editcolcat";

    /**
     * Action command indicating row category editing.
     */
    protected final static String EDIT_ROW_CAT = "editrowcat";

    /**
     * Action command indicting row addition to schema.
     */
    protected final static String ADD_ROW = "saddrow";

    /**
     * Action command indicting column addition to schema.
     */
    protected final static String ADD_COL = "addcol";

    /**
     * Action command indicting row insertion to schema.
     */
    protected final static String INSERT_ROW = "insertrow";

    /**
     * Action command indicting column insertion to schema.
     */
    protected final static String INSERT_COL = "insertcol";

    /**
     * Action command indicting column deletion to schema.
     */
    protected final static String DEL_COL = "delcol";

    /**
     * Action command indicting row deletion to schema.
     */
    protected final static String DEL_ROW = "delrow";

    /**
     * Action command indicting that the user wishes to view an overview
     *  of the schema.
     */
    protected final static String OVERVIEW = "show schema overview";

    /**
     * Creates the schema editor dialog, initializes the schema model and
     * fills it with sample data (an example schema). 
     * 
     * @param caller The main GUI whose frame serves as parent for the dialog.
     */
    public SchemaEditor(GUI caller) 
    {
        // Create the dialog: 
        this.dialog = new JDialog(caller.getGuiFrame(), "schema editor", true);
        this.gui = caller;
        // Initialize schema and fill it with sample data:
        this.schema = new SchemaModel();
        // The editor starts with sample content, so opening it before newSchema or openSchema
        // shows the sample schema rather than an empty table.
        this.schema.fillSchemaWithSampleData();
        this.nonElements = new Hashtable<String, Boolean>();
        //Prepare the dialog:
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Closing by the window button goes through dispose() so the non-element flags are applied
        // and the annotation reload check runs; DO_NOTHING_ON_CLOSE keeps Swing from hiding the
        // dialog first.
        dialog.addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent we)
                {
                    SchemaEditor.this.dispose(); //Closing the dialog
                }
            });
        // Allow dialog to be resized: 
        dialog.setResizable(true);
        // Add content to the dialog pane: 
        dialog.setContentPane(createContentPane());
        // Size the dialog to its content: 
        dialog.pack();
        // Position dialog in the middle of the screen:  
        dialog.setLocationRelativeTo(null); 
        // Now create the dialog for entering row and column names.
        this.raibleDimensionInputDialog = 
            new DimensionInputDialog(gui.getGuiFrame());
        // The name input dialog is created once and reused for every add, insert and rename; each
        // command sets its own title and message before showing it.
        this.raibleDimensionInputDialog.pack();
        this.raibleDimensionInputDialog.setLocationRelativeTo(gui.getGuiFrame());
    }

    /**
     * Returns the SchemaEditor's {@link #dialog dialog}.
     * @return The SchemaEditor's {@link #dialog}
     */
    public JDialog getSchemaEditorDialog()
    {
        return dialog;
    }

    /**
     * Takes the general pathname of an image and returns an ImageIcon object.
     * @param path The path (relative path is assumed).
     * @return The {@link javax.swing.ImageIcon}, or <tt>null</tt> if the
     * image resource could not be found.
     */
    protected static ImageIcon createImageIcon(String path)
    {
        // The path is resolved relative to this class's package, so "images/x.gif" must sit beside
        // SchemaEditor on the classpath.
        URL imgURL = SchemaEditor.class.getResource(path);
        if (imgURL != null) 
        {
            return new ImageIcon(imgURL);
        } 
        else 
        {
            // A missing image is reported, not thrown; the button is then built with a null icon
            // and shows neither icon nor text.
            System.err.println("Couldn't find image resource: " + path);
            return null;
        }
    }

    /**
     * Builds the content pane of the dialog, holding the schema table
     * and the button panes.
     */
    protected JPanel createContentPane()
    {
        // ****** BEGIN ROW AND COLUMN BUTTONS *********
        ImageIcon ii = createImageIcon("images/insertRow.gif");
        JButton insertRowButton = new JButton(ii);
        insertRowButton.setActionCommand(INSERT_ROW);
        insertRowButton.addActionListener(this);
        insertRowButton.setToolTipText("insert row above current position");
        insertRowButton.setEnabled(true);
        // Button: delete  row
        ii = createImageIcon("images/delRow.gif");
        JButton delRowButton = new JButton(ii);
        delRowButton.setActionCommand(DEL_ROW);
        delRowButton.addActionListener(this);
        delRowButton.setToolTipText("delete current row");
        delRowButton.setEnabled(true);
        // Button: add row
        ii = createImageIcon("images/addRow.gif");
        JButton addRowButton = new JButton(ii);
        addRowButton.setActionCommand(ADD_ROW);
        addRowButton.addActionListener(this);
        addRowButton.setToolTipText("add row to the end of the table");
        addRowButton.setEnabled(true);
        // Button: edit row header name
        ii = createImageIcon("images/text.gif");
        JButton editRowCatButton = new JButton(ii);
        editRowCatButton.setActionCommand(EDIT_ROW_CAT);
        editRowCatButton.addActionListener(this);
        editRowCatButton.setToolTipText("edit row category name");
        editRowCatButton.setEnabled(true);
        // Button: insert column
        ii = createImageIcon("images/insertCol.gif");
        JButton insertColButton = new JButton(ii);
        insertColButton.setActionCommand(INSERT_COL);
        insertColButton.addActionListener(this);
        insertColButton.setToolTipText("insert column above current position");
        insertColButton.setEnabled(true);
        // Button: delete column
        ii = createImageIcon("images/delCol.gif");
        JButton delColButton = new JButton(ii);
        delColButton.setActionCommand(DEL_COL);
        delColButton.addActionListener(this);
        delColButton.setToolTipText("delete current column");
        delColButton.setEnabled(true);
        //Button: add column
        ii = createImageIcon("images/addCol.gif");
        JButton addColButton = new JButton(ii);
        addColButton.setActionCommand(ADD_COL);
        addColButton.addActionListener(this);
        addColButton.setToolTipText("add column to the end of the table");
        addColButton.setEnabled(true);
        // Button: edit column header name
        ii = createImageIcon("images/text.gif");
        JButton editColCatButton = new JButton(ii);
        editColCatButton.setActionCommand(EDIT_COL_CAT);
        editColCatButton.addActionListener(this);
        editColCatButton.setToolTipText("edit column category name");
        editColCatButton.setEnabled(true);

        // Button pane for columns:
        JPanel columnPane = new JPanel();
        columnPane.setLayout(new BoxLayout(columnPane, BoxLayout.LINE_AXIS));
        columnPane.setBorder(BorderFactory.createTitledBorder("columns"));
        columnPane.add(editColCatButton);
        columnPane.add(addColButton);
        columnPane.add(insertColButton);
        columnPane.add(delColButton);
        // *** END COLUMN BUTTONS  ********

        // BEGIN ROW BUTTONS 
        // Button pane for rows:
        JPanel rowPane = new JPanel();
        rowPane.setLayout(new BoxLayout(rowPane, BoxLayout.LINE_AXIS));
        rowPane.setBorder(BorderFactory.createTitledBorder("rows"));
        rowPane.add(editRowCatButton);
        rowPane.add(addRowButton);
        rowPane.add(insertRowButton);
        rowPane.add(delRowButton);
        // *** END ROW BUTTONS ***

        // BEGIN CLOSE BUTTON ****
        // Button: quit
        JButton quitButton = new JButton("quit editor");
        quitButton.setActionCommand(QUIT);
        quitButton.addActionListener(this);
        quitButton.setEnabled(true);
        // Button: Show overview
        JButton overviewButton = new JButton("overview");
        overviewButton.setActionCommand(OVERVIEW);
        overviewButton.addActionListener(this);
        overviewButton.setEnabled(true);
        // Button pane for the quit and overview buttons:
        JPanel controlButtonPane = new JPanel();
        controlButtonPane.setLayout(new BoxLayout(controlButtonPane,
            BoxLayout.LINE_AXIS));
        controlButtonPane.setBorder(BorderFactory.createTitledBorder
            ("controls"));
        controlButtonPane.add(quitButton);
        controlButtonPane.add(overviewButton);
        // *** END CLOSE BUTTON PANEL ***

        // Overall button pane:
        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        buttonPane.add(controlButtonPane);
        buttonPane.add(rowPane);
        buttonPane.add(columnPane);

        // BEGIN TABLE PANE:
        // Create the dimension variable table, consisting of rows and columns.
        dimensionTable = new JTable(this.schema);
        // Avoid that columns can be dragged around:
        dimensionTable.getTableHeader().setReorderingAllowed(false);
        // This property makes drag&drop work (bad!):
        dimensionTable.setDragEnabled(false);
        // Always have one cell selected:
        dimensionTable.changeSelection(0, 1, false, false);
        // Allow only single selections:
        dimensionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Allow cell-at-a-time (as opposed to row, column) selection:
        dimensionTable.setCellSelectionEnabled(true);
        // Renderer for cell contents:
        dimensionTable.setDefaultRenderer(Vector.class, 
            new DefaultTableCellRenderer() 
            {
                // Cells hold Vectors; only the first entry is shown, and "..." marks that more
                // follow. An empty Vector shows as an empty cell, e.g. [a, b] shows "a...".
                public void setValue(Object value) 
                {
                    Vector cellContent = (Vector) value;
                    String text = "";
                    if (cellContent.size() > 0) 
                    {
                        text = cellContent.elementAt(0).toString();
                        if (cellContent.size() > 1) 
                        {
                            text += "...";
                        }
                    }
                    setText(text);
                }
            });
        // Renderer for row headings:
        dimensionTable.setDefaultRenderer(String.class, 
            new DefaultTableCellRenderer()
            {
                public void setValue(Object value) 
                {
                    // Row headings are painted opaque grey to set the heading column apart from
                    // the editable Vector cells.
                    setOpaque(true);
                    Color newColor = Color.LIGHT_GRAY;
                    setBackground(newColor);
                    setText((String) value);
                }
            });

        // The editor is used, when TAB or mouse click is activated:
        dimensionTable.setDefaultEditor(Vector.class, new SchemaCellEditor(this));
        // Instruction label:
        instrLabel  = new JLabel("click on a cell or press space to edit it.");
        instrLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        // Put the schema table in a pane:
        JScrollPane dimensionTableSp =  new JScrollPane(dimensionTable);
        //Make the table fit into its JScrollPane
        dimensionTable.setPreferredScrollableViewportSize(new Dimension(500, 120));
        // Put the instruction label and the schema table into the table pane:
        JPanel tablePane = new JPanel(new BorderLayout());
        tablePane.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        tablePane.add(instrLabel, BorderLayout.PAGE_START);
        tablePane.add(dimensionTableSp, BorderLayout.CENTER);
        // *** END TABLE PANE ***

        dialog.addComponentListener(new ComponentAdapter()
        {
            // Each time the dialog is shown the table regains focus and cell (0, 1) is selected,
            // so keyboard editing works at once and the heading column is not selected.
            public void componentShown(ComponentEvent ce) 
            {
                dimensionTable.requestFocusInWindow();
                dimensionTable.changeSelection(0, 1, false, false); 
            }
        });
        // Allows for cancelling table cell Editors by ESCAPE:
        Action escapeAction2 = new AbstractAction()
        {
            // While a cell is being edited, Escape only cancels that edit; a second Escape then
            // closes the editor.
            public void actionPerformed(ActionEvent e)
            {
                // If the table is being edited, then just cancel edit.
                if (dimensionTable.isEditing())
                {
                    int row = dimensionTable.getEditingRow();
                    int col = dimensionTable.getEditingColumn();
                    dimensionTable.getCellEditor(row, col).cancelCellEditing();
                }
                else // close the schema editor
                {
                    SchemaEditor.this.dispose(); //Closing the dialog
                }
            }
        };
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        // This binding on the table takes precedence over the root pane binding below, because the
        // table is an ancestor of the focused editor component.
        dimensionTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escape, "ESCAPE");
        dimensionTable.getActionMap().put("ESCAPE", escapeAction2);

        // This allows for cancelling the Schemaeditor by Escape key:
        Action escapeAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                SchemaEditor.this.dispose(); //Closing the dialog
            }
        };
        // Fallback binding so Escape closes the dialog even when the table does not have focus.
        dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "ESCAPE");
        dialog.getRootPane().getActionMap().put("ESCAPE", escapeAction);

        // Create a content pane: 
        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(tablePane, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.PAGE_END);
        contentPane.setOpaque(true);
        return contentPane;
    }

    /**
     * Sets whether the dimensions of the schema may be changed. The dialog
     * is made modal in either case.
     * @param fixDimensions If <tt>true</tt>, it indicates that the
     * dimension may not change, otherwise they may be changed.
     */
    public void setFixDimensions(boolean fixDimensions)
    {
        this.dimensionsFixed = fixDimensions;
        // The dialog is forced modal on every call, so show() blocks the caller until the editor
        // is hidden.
        this.dialog.setModal(true);
        if (fixDimensions)
        {
            instrLabel.setText("dimension changes are not allowed");
        }
        else
        {
            instrLabel.setText("");
        }
    }

    /**
     * Creates a new Schema, possibly with sample data.
     * @param sampleData Indicates whether the newly created schema should be
     * initiated with sample data.
     */
    public void newSchema(boolean sampleData)
    {
        this.schema = new SchemaModel();
        if (sampleData)
        {
            this.schema.fillSchemaWithSampleData();
        }
        // setSchema must run so the table switches to the new model; assigning the field alone
        // would leave the old model displayed.
        this.setSchema(schema);
        this.isSchemaChanged = false;
    }

    /**
     * Reads a new schema with a SchemaReader. It replaces
     * the old schema.
     * @param schemaFile The File object pointing to the schema
     * to be opened.
     * @throws FileNotFoundException If the schema file cannot be found.
     * @throws SchemaException If the schema cannot be read.
     * @see #mergeWithSchema
     */
    public void openSchema(File schemaFile)
            throws FileNotFoundException, SchemaException 
    {
        SchemaReader sr = new SchemaReader(schemaFile);
        // If reading fails the exception leaves the current schema and the changed flag untouched.
        this.setSchema(sr.readSchema());
        this.isSchemaChanged = false;
    }

    /**
     * Reads a schema with a SchemaReader and merges it
     * into the current one.
     * @param schemaFile The File object pointing to the schema
     * to be merged.
     * @throws FileNotFoundException If the schema file cannot be found.
     * @throws SchemaException If the schema cannot be read.
     * @see #openSchema
     */
    public void mergeWithSchema(File schemaFile)
            throws FileNotFoundException, SchemaException 
    {
        SchemaReader sr = new SchemaReader(schemaFile);
        SchemaModel mergeSchema = sr.readSchema();
        // Only columns up to the second last are printed; this loop is diagnostic output and does
        // not affect the merge.
        for (int i = 0; i < mergeSchema.getColumnCount() - 1; i++)
        {
            for (int j = 0; j < mergeSchema.getRowCount(); j++)
            {
                System.err.println(mergeSchema.getValueAt(j, i));
            }
        }
        // Merge into the current schema:
        this.schema.mergeWith(mergeSchema);
        // The merged schema is the same object, but setSchema re-fires a structure change so new
        // rows and columns appear.
        this.setSchema(schema);
        // The Schema has definitely been altered.
        this.isSchemaChanged = true;
    }

    /**
     * Offers a schema file to the SchemaWriter, which writes 
     * the current schema.
     * @param schemaFile The File object pointing to the file 
     * where the schema is to be stored at .
     * @throws SchemaException If the schema cannot be written.
     * @throws IOException If an I/O error occcurs.  
     */
    public void saveSchema(File schemaFile) 
        throws SchemaException, IOException 
    {
        // The flag is reset only after a successful write and close; an exception leaves the
        // schema marked as changed, and the file closed.
        try (SchemaWriter out = new SchemaWriter(schemaFile))
        {
            out.write(this.schema);
        }
        // The saved schema counts as unchanged:
        this.isSchemaChanged = false;
    }

    /** 
     * Indicates whether the Schema has been changed during execution of the
     * SchemaEditor.
     * @return <tt>true</tt> if, and only if the Schema has been altered.
     */
    public boolean isSchemaChanged()
    {
        return this.isSchemaChanged;
    }

    /**
     * Sets the schema for this object:
     * @param schema The new SchemaModel object.
     */
    public void setSchema(SchemaModel schema)
    {
        // The table model, the field and the SchemaCellEditor view all follow this one schema
        // object.
        this.schema = schema;
        dimensionTable.setModel(schema); // Uses the schema TableModel
        schema.fireTableStructureChanged();
    }

    /**
     * Returns the schema stored by this Editor.
     * @return The schema
     */
    public SchemaModel getSchema()
    {
        return this.schema;
    }

    /**
     * Shows the schema editor dialog.
     */
    public void show()
    {
        this.dialog.setVisible(true);
    }

    /**
     * Disposes the schema editor dialog.
     */
    private void dispose()
    {
        // Now process the {@link #nonElements} hash table and pass the
        // corresponding "feature markables" to the schema object.
        Markable m;
        String key;
        boolean isNonElement;

        // Keys are strings; entries whose markable is not found in the current schema are dropped
        // silently, so flags for features outside the schema have no effect.
        Enumeration enumeration = nonElements.keys();
        while(enumeration.hasMoreElements()) 
        {
            key = (String) enumeration.nextElement();
            m = schema.getMarkableForString(key);
            isNonElement = nonElements.get(key).booleanValue();
            if (m != null)
            {
                System.err.println(m.toString() + ": " + isNonElement);
                schema.setNonElement(m, isNonElement);
            }
        }

        // The annotation is reloaded only when editing happened under fixed dimensions and the
        // schema actually changed.
        if (this.dimensionsFixed && this.isSchemaChanged())
        {
            // Reload annotation and, thereby, the schema currently proposed.
            this.gui.reloadAnnotation();
        }

        // Empty the non-elements table:
        this.nonElements = new Hashtable<String, Boolean>();
        // Allow dimension changes again:
        this.setFixDimensions(false);
        // Actually hide the dialog:
        this.dialog.setVisible(false);
        // Runs after hiding so the complexity table is adjusted to the schema as it stands after
        // this session.
        this.gui.getComplexityTable().ensureCompatibility();
    }

    // SchemaEditor ACTION LISTENER
    ///////////////////////////////////////////
    public void actionPerformed(ActionEvent e)
    {
        // Command string:
        String command = e.getActionCommand();
        System.err.println("[SchemaEditor] Command: " + command);
        // Focus returns to the table after a button click so keyboard navigation and Escape keep
        // working.
        dimensionTable.requestFocusInWindow();

        
        //BEGIN SHOW OVERVIEW
        if (OVERVIEW.equals(command)) 
        {
            new SchemaOverview(gui);
        }//END SHOW OVERVIEW
        else 
        {
            // Under fixed dimensions every command except quit is refused; overview is handled
            // above so it stays available.
            if (dimensionsFixed && !QUIT.equals(command))
            {
                JOptionPane.showMessageDialog(this.dialog, 
                    "You may not edit the Dimensions.");
                return;
            }
            if (OVERVIEW.equals(command)) 
            {
                new SchemaOverview(gui);
            }
            else if (EDIT_COL_CAT.equals(command)) // BEGIN EDIT COLUMN CATEGORY
            {
                //Begin checking for sensible input and selections of
                //the xml dimension table:
                if (!isTableSelectionOK(4))
                {
                    return;
                }
                //End checking if table selections are OK.
                //Initializations:
                String col_name;
                int sel_col_num = dimensionTable.getSelectedColumn();
                col_name = dimensionTable.getColumnName(sel_col_num);
                if (col_name == null)
                {
                    col_name = "";
                }
                int sel_row_num = dimensionTable.getSelectedRow();
                //Passing the column category name to the input dialog, 
                //getting and checking answer.
                raibleDimensionInputDialog.setTitle("edit column category");
                raibleDimensionInputDialog.setText(col_name);
                raibleDimensionInputDialog.setMessage("change the name of the column:");
                //We show the dialog prompting the user to enter new name:
                raibleDimensionInputDialog.setVisible(true);
                // A null result means the user aborted the dialog.
                String r = raibleDimensionInputDialog.getValidatedData();
                // A rejected name and an aborted dialog both end in the same "already exists"
                // message.
                if ((r != null) && (schema.validateColumnName(r))) //Action if user didn't abort:
                {
                    System.err.println("Change col name from "
                            + col_name + " to " + r);
                    schema.setColumnHead(r, sel_col_num);
                    schema.fireTableStructureChanged();
                    isSchemaChanged = true;
                }
                else
                {
                    JOptionPane.showMessageDialog(null,
                        "A column with this name already exists in the table");
                }
                // Restoring the selection is needed because fireTableStructureChanged clears it.
                dimensionTable.changeSelection(sel_row_num, sel_col_num, false, false);
                // END EDIT COLUMN CATEGORY
            }
            else if (EDIT_ROW_CAT.equals(command)) // BEGIN EDIT ROW CATEGORY
            {
                //Begin checking for sensible input and selections of
                //the xml dimension table:
                if (!isTableSelectionOK(0))
                {
                    return;
                }
                //End checking if table selections are OK.
                //Initializations:
                String row_name;
                int sel_row_num = dimensionTable.getSelectedRow();
                // Column 0 holds the row heading strings, so the row name is read from there.
                row_name = (String) dimensionTable.getValueAt(sel_row_num, 0);
                if (row_name == null) 
                {
                    row_name = "";
                }
                int sel_col_num = dimensionTable.getSelectedColumn();

                // Passing the row category name to the input dialog for editing,
                // get and check answer.
                raibleDimensionInputDialog.setTitle("edit row category");
                raibleDimensionInputDialog.setText(row_name);
                raibleDimensionInputDialog.setMessage("change the name of the row:");
                // We show the dialog prompting the user to enter new name:
                raibleDimensionInputDialog.setVisible(true);
                // Get the newly enterred data and validate it:
                String r = raibleDimensionInputDialog.getValidatedData();
                if ((r != null) && (schema.validateRowName(r))) //Action if user didn't abort:
                {
                    System.err.println("Change row name from "
                            + row_name + " to " + r);
                    schema.setRowHead(r, sel_row_num);
                    schema.fireTableStructureChanged();
                    isSchemaChanged = true;
                    dimensionTable.changeSelection(sel_row_num, sel_col_num, false, false);
                }
                else
                {
                    JOptionPane.showMessageDialog(null,
                        "A row with this name already exists in the table");
                }
                // END EDIT ROW CATEGORY
            }
            else if (ADD_COL.equals(command)) // BEGIN ADD COLUMN
            {
                // Begin checking for sensible input and selections of 
                // the xml dimension table:
                if (!isTableSelectionOK(0))
                {
                    return;
                }
                // End checking if table selections are OK.
                int sel_row_num = dimensionTable.getSelectedRow();
                int sel_col_num = dimensionTable.getSelectedColumn();

                // Asking the input dialog for the name of the new column,
                // get and check answer.
                raibleDimensionInputDialog.setTitle("add column");
                raibleDimensionInputDialog.setMessage("enter the name of the new column:");

                // Getting the answers entered to the dialog:
                // we show the dialog prompting the user to enter new name:
                raibleDimensionInputDialog.setVisible(true);
                // get the newly enterred data and validate it:
                String r = raibleDimensionInputDialog.getValidatedData();
                if ((r != null) && (schema.validateColumnName(r))) //Action if user didn't abort:
                {
                    System.err.println("Adding column named " + r);
                    // addColumn appends at the end, so the previously selected cell keeps its
                    // indices.
                    schema.addColumn(r);
                    schema.fireTableStructureChanged();
                    isSchemaChanged = true;
                    dimensionTable.changeSelection(sel_row_num, sel_col_num, false, false);
                }
                else
                {
                    JOptionPane.showMessageDialog(null,
                        "A column with this name already exists in the table");
                }
                // END ADD COLUMN
            }
            else if (ADD_ROW.equals(command)) // BEGIN ADD ROW
            {
                // Begin checking for sensible input and selections of
                // the xml dimension table:
                if (!isTableSelectionOK(0)) 
                {
                    return;
                }
                // End checking if table selections are OK.
                int sel_row_num = dimensionTable.getSelectedRow();
                int sel_col_num = dimensionTable.getSelectedColumn();

                // Asking the input dialog for the name of the new row,
                // get and check answer.
                raibleDimensionInputDialog.setTitle("add row");
                raibleDimensionInputDialog.setMessage("enter the name of the new row:");
                // Getting the answers entered to the dialog:
                // We show the dialog prompting the user to enter new name:
                raibleDimensionInputDialog.setVisible(true);
                // Get newly entered data and validate it:
                String r = raibleDimensionInputDialog.getValidatedData();
                if ((r != null) && (schema.validateRowName(r))) // Action if user didn't abort:
                {
                    System.err.println("Adding row named " + r);
                    schema.addRow(r);
                    schema.fireTableStructureChanged();
                    isSchemaChanged = true;
                    dimensionTable.changeSelection(sel_row_num, sel_col_num, false, false);
                }
                else
                {
                    JOptionPane.showMessageDialog(null,
                        "A row with this name already exists in the table");
                }
                // END ADD ROW
            }
            else if (INSERT_COL.equals(command)) // BEGIN INSERT COLUMN
            {
                //Begin checking for sensible input and selections of
                //the xml dimension table:
                if (!isTableSelectionOK(0))
                {
                    return;
                }
                //End checking if table selections are OK.
                int sel_row_num = dimensionTable.getSelectedRow();
                int sel_col_num = dimensionTable.getSelectedColumn();
                //Asking the input dialog for the name of the new column,
                //getting and checking answer.
                raibleDimensionInputDialog.setTitle("insert column");
                raibleDimensionInputDialog.setMessage("enter the name of the new column:");
                //We show the dialog prompting the user to enter new name:
                raibleDimensionInputDialog.setVisible(true);
                // Get the new data and check it:
                String r = raibleDimensionInputDialog.getValidatedData();
                if ((r != null) && (schema.validateColumnName(r))) //Action if user didn't abort:
                {
                    System.err.println("Inserting column named " + r);
                    // The new column goes in at the selected index, pushing the selected column
                    // one to the right; the selection follows it with sel_col_num + 1.
                    schema.insertColumn(dimensionTable.getSelectedColumn(), r);
                    schema.fireTableStructureChanged();
                    isSchemaChanged = true;
                    dimensionTable.changeSelection(sel_row_num, sel_col_num + 1, false, false);
                }
                else
                {
                    JOptionPane.showMessageDialog(null,
                        "A column with this name already exists in the table");
                }
                // END INSERT COLUMN
            }
            else if (INSERT_ROW.equals(command)) // BEGIN INSERT ROW
            {
                //Begin checking for sensible input and selections of
                //the xml dimension table:
                if (!isTableSelectionOK(0))
                {
                    return;
                }
                //End checking if table selections are OK.
                int sel_row_num = dimensionTable.getSelectedRow();
                int sel_col_num = dimensionTable.getSelectedColumn();
                //Asking the input dialog for the name of the new row,
                //getting and checking answer.
                raibleDimensionInputDialog.setTitle("insert row");
                raibleDimensionInputDialog.setMessage("type in the name of the new row:");
                //We show the dialog prompting the user to enter new name:
                raibleDimensionInputDialog.setVisible(true);
                // Get the new data and check it:
                String r = raibleDimensionInputDialog.getValidatedData();
                if ((r != null) && (schema.validateRowName(r)))
                {
                    //Action if user didn't abort:
                    System.err.println("Inserting row named " + r);
                    // Same as for columns: the new row takes the selected index, so the selection
                    // moves down one row to stay on the old row.
                    schema.insertRow(dimensionTable.getSelectedRow(), r);
                    schema.fireTableStructureChanged();
                    isSchemaChanged = true;
                    dimensionTable.changeSelection(sel_row_num + 1, sel_col_num, false, false);
                }
                else
                {
                    JOptionPane.showMessageDialog(null,
                        "A row with this name already exists in the table");
                }
                // END INSERT ROW 
            }
            else if (DEL_COL.equals(command)) // BEGIN DEL COL
            {
                // Begin checking for sensible input and selections of
                // the xml dimension table:
                if (!isTableSelectionOK(2))
                {
                    return;
                }
                // End checking if table selections are OK.
                Object[] options = {"yes", "no"};
                int n = JOptionPane.showOptionDialog(
                        null, "This will delete the selected column forever. Proceed?",
                        "Delete Column", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE, null, options, options[0]);
                // Index 0 is "yes"; closing the option dialog returns -1 and deletes nothing.
                if (n == 0)
                {
                    int sel_row_num = dimensionTable.getSelectedRow();
                    int sel_col_num = dimensionTable.getSelectedColumn();
                    // If the last column is deleted, the selection steps one left so it stays
                    // inside the smaller table.
                    if (sel_col_num == (dimensionTable.getColumnCount() - 1))
                    {
                        sel_col_num--;
                    }
                    int sc = dimensionTable.getSelectedColumn();
                    // check twice whether the column can be deleted:
                    // - in order to have at least one dimension,
                    // - in order not to delete the row heading column:
                    if ((sc > 0) && (dimensionTable.getColumnCount() > 2))
                    {
                        schema.delCol(sc);
                        schema.fireTableStructureChanged();
                        isSchemaChanged = true;
                        dimensionTable.changeSelection(sel_row_num, sel_col_num, false, false);
                    }
                }
            }
            else if (DEL_ROW.equals(command)) // BEGIN DEL ROW
            {
                // Begin checking for sensible input and selections of
                // the xml dimension table:
                if (!this.isTableSelectionOK(1))
                {
                    return;
                }
                if (dimensionTable.getSelectedRow() < 0 
                    && dimensionTable.getSelectedRow() >= dimensionTable.getRowCount())
                {
                    return;
                }
                // End checking if table selections are OK.
                Object[] options = {"yes", "no"};
                int n = JOptionPane.showOptionDialog(
                        null, "This will delete the selected row forever. Proceed?",
                        "Delete Row", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.WARNING_MESSAGE, null, options, options[0]);
                if (n == 0)
                {
                    int sel_row_num = dimensionTable.getSelectedRow();
                    // If the last row is deleted, the selection steps one up so it stays inside
                    // the smaller table.
                    if (sel_row_num == (dimensionTable.getRowCount() - 1))
                    {
                        sel_row_num--;
                    }
                    int sel_col_num = dimensionTable.getSelectedColumn();

                    int sr = dimensionTable.getSelectedRow();
                    // At least one row must remain after the deletion.
                    if ((sr > -1) && (dimensionTable.getRowCount() > 1))
                    {
                        // check twice, whether row can be deleted.  
                        schema.delRow(sr);
                        schema.fireTableStructureChanged();
                        isSchemaChanged = true;
                        dimensionTable.changeSelection(sel_row_num, sel_col_num, false, false);
                    }
                }
            }
            else if (QUIT.equals(command)) // BEGIN QUIT
            {
                this.dispose();
            }
        }
    }

    /**
     * Checks whether the selection of the dimension table
     * conforms to the purpose given.
     * Examples for purposes are adding a column or
     * deleting a row.
     * @param forPurpose Indicates the purpose the dimension table
     * selection schould be checked for, modi are 0 = working, 1 = delete row,
     * 2 = delete col, 4 = edit column category
     * @return <tt>true</tt> if the dimension table selection is sensible
     * for the purpose given, otherrwise it returns false.
     */
    private boolean isTableSelectionOK(int forPurpose)
    {
        // Check for selectability at all:
        if ((dimensionTable.getSelectedColumn() >= dimensionTable.getColumnCount())
                || (dimensionTable.getSelectedRow() >= dimensionTable.getRowCount()))
        {
            return false;
        }
        // Check, according to the purpose given:
        boolean ret = false; //initialised to false, overwritten, when the selections are OK.
        // Any unknown purpose value falls through and returns false.
        if (forPurpose == 0) //working; selection of a row and column is O.K.
        {
            ret = (dimensionTable.getSelectedColumn() > -1)
                    && (dimensionTable.getSelectedRow() > -1);
        }
        else if (forPurpose == 1) //delete row; >1 row
        {
            ret = (dimensionTable.getSelectedColumn() > -1)
                    && (dimensionTable.getSelectedRow()
                    > -1) && ((dimensionTable.getRowCount() - 1) > 0);
        }
        else if (forPurpose == 2) //delete column; >2 columns
        {
            ret = (dimensionTable.getSelectedColumn()
                    > 0) && (dimensionTable.getSelectedRow() > -1)
                    && ((dimensionTable.getColumnCount() - 1) > 1);
        }
        else if (forPurpose == 4) //Edit column category: columns must be selected - no delete here
        {
            ret = (dimensionTable.getSelectedColumn()
                    > 0) && (dimensionTable.getSelectedRow() > -1);
        }
        return ret;
    }

    /**
     * The live table is returned, so the cell editor's entries are what dispose() applies.
     */
    protected Hashtable<String, Boolean> getNonElements()
    {
        return nonElements;
    }

    protected void setSchemaChanged(boolean isSchemaChanged)
    {
        this.isSchemaChanged = isSchemaChanged;
    }

    protected GUI getGui()
    {
        return this.gui;
    }
}
