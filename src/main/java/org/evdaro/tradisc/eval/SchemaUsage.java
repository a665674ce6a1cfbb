/*
 * The constructor builds two HTML tables from the schema model and shows one of them in a modal
 * dialog. One table lists each markable by its token display attribute, the other by its full
 * string form, and a checkbox switches between them. Export writes the table currently selected to
 * a file that always ends in .html or .htm. createTexts must run before the editor pane is built,
 * because the pane starts with displayAttributes. The dialog is modal and is shown at the end of
 * the constructor, so the constructor returns only after the dialog closes.
 */
package org.evdaro.tradisc.eval;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;

import org.evdaro.tradisc.GUI;
import org.evdaro.tradisc.Markable;
import org.evdaro.tradisc.annotation.Annotator;
import org.evdaro.tradisc.schema.SchemaModel;

/**
 * This class implements a dialog showing an overview of the schema usage.
 * Two display options (only display attributes / all attributes) are offered.
 * There is a export option to save the schema usage overview in html format.
 *
 */

public class SchemaUsage
{
  // graphical components
  private GUI gui;
  
  private JEditorPane textPane;
  
  // html code
  private String tokenElements;
  /**
   * Both HTML strings are built once in createTexts; toggling the checkbox only swaps which one is
   * shown, without rebuilding it.
   */
  private String displayAttributes;
  
  /**
   * The checkbox state chooses the text for the view and also for the export.
   */
  private JCheckBox displayBox;
  
  /**
   * Constructs a new schema usage display.
   * @param gui GUI reference
   */
  public SchemaUsage( final GUI gui)
  {
    super();
    this.gui = gui;
    
    final JDialog dialog = new JDialog( gui.getGuiFrame(), true);
    dialog.setTitle("schema usage overview");
    dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE);
    
    JPanel contentPane = new JPanel( new BorderLayout());
    JPanel buttonPane = new JPanel();
    
    displayBox = new JCheckBox();
    // Starts selected so that it matches the pane, which is initialised with displayAttributes.
    displayBox.setSelected( true);
    displayBox.setText("show only display attribute");
    displayBox.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent arg0)
      {
        // display changed
        updateDisplay( displayBox.isSelected());
      }
    });
    
    buttonPane.add( displayBox);
    
    JButton printButton = new JButton("HTML export");
    printButton.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent arg0)
      {
        export();
      }
    });
    buttonPane.add( printButton);
    
    JButton closeButton = new JButton("close");
    closeButton.addActionListener( new ActionListener(){
      public void actionPerformed( ActionEvent arg0)
      {
        dialog.dispose();
      }
    });
    buttonPane.add( closeButton);
    
    createTexts();
    textPane = new JEditorPane("text/html", displayAttributes);
    textPane.setEditable( false);
    JPanel p = new JPanel();
    p.add( textPane);
    JScrollPane scroller = new JScrollPane( p);
    
    contentPane.add( scroller, BorderLayout.CENTER);
    contentPane.add( buttonPane, BorderLayout.SOUTH);
    dialog.setContentPane( contentPane);
    // The first pack sizes the scroller to the whole table; its preferred size is then capped at
    // 950x700 and the dialog packed again. For example, content of 1200x400 becomes 950x400 with a
    // horizontal scrollbar.
    dialog.pack();
    // set the scroller to the right size
    Dimension dim = scroller.getSize();
    scroller.setPreferredSize( new Dimension( (int) Math.min(dim.getWidth(), 950), (int) Math.min(dim.getHeight(), 700)));
    dialog.pack();
    dialog.setVisible( true);
  }

  /**
   * Updates the shown html code.
   * @param showOnlyDisplayAttribute true for display attribute mode, false for rich mode
   */
  private void updateDisplay(boolean showOnlyDisplayAttribute)
  {
    if( showOnlyDisplayAttribute)
    {
      textPane.setText( displayAttributes); 
    }
    else
    {
      textPane.setText(tokenElements);
    }
  }
  
  /**
   * Finds the extension of the given file.
   * @param file given file
   * @return extension of the given file
   */
  private String getExtension( File file)
  {
    String ext = null;
    String nom = file.getName();
    // Returns null when there is no dot, when the dot is the first character, or when the dot is
    // the last character, as in ".html" and "report.". Otherwise it returns the lowercased text
    // after the last dot, so "Table.HTM" gives "htm".
    int i = nom.lastIndexOf('.');

    if ((i > 0) && (i < nom.length() - 1))
    {
      ext = nom.substring(i + 1).toLowerCase();
    }
    return ext;
  }

  /**
   * Provides a file chooser dialog for saving the current shown html code.
   */
  private void export()
  {
  
    JFileChooser fc = new JFileChooser();
    fc.setDialogTitle( "select export location");
    // The filter only limits what the chooser lists; the name is still corrected below.
    fc.addChoosableFileFilter( new FileFilter(){
      public boolean accept( final File f)
      {
        if( f.isDirectory()) 
        {
          return true;
        }
        else
        {
          String extension = getExtension( f);
          if( extension != null)
          {
            if( extension.equals( "html") ||
                extension.equals( "htm"))
            {
              return true;
            }
            else
            {
              return false;
            }
          }
          return false;
        }
      }
      
      public String getDescription()
      {
        return "HTML Files (*.html, *.htm)";
      }
    });
    
    int choice = fc.showSaveDialog( gui.getGuiFrame());
    if( choice != JFileChooser.APPROVE_OPTION)
    {
      return;
    }
    File file = fc.getSelectedFile();
    // Any name without an html or htm extension gets ".html" appended, so "usage" becomes
    // "usage.html" and "usage.txt" becomes "usage.txt.html".
    if( null == getExtension( file) ||
       (!getExtension( file).equals("html") &&
        !getExtension( file).equals("htm")))
    {
      file = new File( file.getPath() + ".html");
    }

    // check, if file exists
    boolean exists = file.exists();
    // Repeats until the user allows the overwrite, picks a name that does not exist yet, or
    // cancels the chooser.
    while( exists)
    {
      choice = JOptionPane.showConfirmDialog( gui.getGuiFrame(), file.getName() + " already exists. Overwrite?", "Please confirm",
          JOptionPane.YES_NO_OPTION);
      
      // A confirm result that is neither YES nor NO, such as closing the confirm dialog, changes
      // nothing, so the same question is asked again.
      if( choice == JOptionPane.YES_OPTION)
      {
        // overwrite
        exists = false;
      }
      else if( choice == JOptionPane.NO_OPTION)
      {
        // no? Then choose new file or cancel
        choice = fc.showSaveDialog( gui.getGuiFrame());
        if( choice == JFileChooser.APPROVE_OPTION)
        {
          // go on
          file = fc.getSelectedFile();
          if( null == getExtension( file) ||
             (!getExtension( file).equals("html") &&
              !getExtension( file).equals("htm")))
          {
            file = new File( file.getPath() + ".html");
          }
          // check if exists again
        }
        // This checks the newly chosen file; if the chooser was not approved, it checks the same
        // file again.
        exists = file.exists();
        
        if( choice == JFileChooser.CANCEL_OPTION)
        {
          // cancel saving
          JOptionPane.showMessageDialog( gui.getGuiFrame(), "Operation canceled!");
          return;
        }
      }
    }
    // if we got here, there exists an exportable file
    try( BufferedWriter writer = new BufferedWriter( new FileWriter( file)))
    {
      // Writes whichever of the two documents the checkbox currently selects.
      if( displayBox.isSelected())
      {
        // display only display attribute
        writer.write( displayAttributes); 
      }
      else
      {
        writer.write( tokenElements);
      }
    }
    catch( IOException e)
    {
      JOptionPane.showMessageDialog( gui.getGuiFrame(), "Error during export process");
      e.printStackTrace();
    }
  }
  
  /**
   * Creates the text documents for export / viewing. Two HTML documents are prepared
   * with complete table in rich mode and in display attribute mode.
   */
  private void createTexts()
  {
    SchemaModel schema = gui.getSchemaEditor().getSchema();
    String displayAtt = gui.getCorpusFormatEditor().getCorpusFormat().getTokenDisplayAttr();
    Annotator ann = gui.getAnnotator();
    
    // Column 0 of the schema holds the row labels; every other cell holds a Vector of markables.
    int rows = schema.getRowCount();
    int cols = schema.getColumnCount();
    
    // Both documents open with a header row whose first cell is an empty grey corner, above the
    // label column.
    tokenElements = "<HTML>\n" + 
                "  <BODY>\n" + 
                "    <table border=\"1\">\n" + 
                "      <tr>\n"+
                "        <td bgcolor=\"#C0C0C0\"></td>\n";
                
    displayAttributes = "<HTML>\n" + 
                    "  <BODY>\n" + 
                    "    <table border=\"1\">\n" + 
                    "      <tr>\n"+
                    "        <td bgcolor=\"#C0C0C0\"></td>\n";

    // Starts at 1 because column 0 has no name header; its place is the grey corner cell.
    for( int c=1; c<cols; c++)
    {
      displayAttributes = displayAttributes + "        <td bgcolor=\"#C0C0C0\">" + schema.getColumnName( c) + "</td>\n";
      tokenElements = tokenElements +"        <td bgcolor=\"#C0C0C0\">" + schema.getColumnName( c) + "</td>\n";
    }
    displayAttributes = displayAttributes + "      </tr>\n";
    tokenElements = tokenElements + "      </tr>\n";

    for( int r=0; r<rows; r++)
    {
      displayAttributes = displayAttributes + "      <tr>\n";
      tokenElements = tokenElements + "      <tr>\n";
      for( int c=0; c<cols; c++)
      {
        // Label cells in column 0 are grey and hold the cell value cast to String; every other
        // column lists markables.
        if( c != 0) 
        {
          displayAttributes = displayAttributes + "        <td>";
          tokenElements = tokenElements + "        <td>";
          Vector markables = (Vector) schema.getValueAt(r, c);
          boolean empty = true;
          for( int i=0; i<markables.size(); i++)
          {
            String displayText = "";
            String markableText = "";
            Markable m = (Markable) markables.elementAt(i);
            Vector<Markable> temp = new Vector<Markable>();
            temp.add( m);
            // Each markable is queried on its own, as a one-element vector, together with the tag
            // at this cell's position.
            double count =  ann.getDistributionFor( temp, schema.getTagAtPosition(r, c), 0);
            // Markables whose count is not positive are left out, and the count is truncated when
            // written, so 2.7 appears as "(2)".
            if( count > 0)
            {
            
              // The empty flag puts a <br> between listed markables but never before the first
              // one.
              if( empty)
              {
                empty = false;
              }
              else
              {
                displayAttributes = displayAttributes + "<br>\n            ";
                tokenElements = tokenElements + "<br>\n            ";
              }
              // A markable without the display attribute falls back to its string form in the
              // display document.
              if( m.getAttributeValue( displayAtt) != null) 
              {
                displayText = m.getAttributeValue( displayAtt);
              }
              else 
              {
                displayText = m.toString();
              }
              // Both texts get only their angle brackets escaped, so markable text cannot open or
              // close tags inside the cell.
              markableText = markables.elementAt(i).toString();
            
              // transform html specific characters
              displayText = displayText.replaceAll( "<", "&lt;");
              displayText = displayText.replaceAll( ">", "&gt;");
              markableText = markableText.replaceAll( "<", "&lt;");
              markableText = markableText.replaceAll( ">", "&gt;");
              
              displayAttributes = displayAttributes + displayText + " (" + (int) count + ")";
              tokenElements = tokenElements + markableText + " (" + (int) count + ")";
            }
          }
          // A cell with no markables, or with only non-positive counts, gets a non-breaking space,
          // so the bordered cell still has content.
          if( markables.size() == 0 || empty )
          {
            displayAttributes += "&nbsp;";
            tokenElements += "&nbsp;";
          } 
        }
        else
        {
          displayAttributes = displayAttributes + "        <td bgcolor=\"#C0C0C0\">";
          tokenElements = tokenElements + "         <td bgcolor=\"#C0C0C0\">";
          displayAttributes += (String) schema.getValueAt( r, c);
          tokenElements += (String) schema.getValueAt( r, c);
        }
        displayAttributes = displayAttributes + "</td>\n";
        tokenElements = tokenElements + "</td>\n";
      }
      
      displayAttributes = displayAttributes + "      </tr>\n";
      tokenElements = tokenElements + "      </tr>\n";
      
    }
    
    // Both documents are closed with the same end tags after the last row.
    displayAttributes = displayAttributes + "    </table>\n" + 
                    "  </BODY>\n" + 
                    "</HTML>";
                    
    tokenElements  = tokenElements + "    </table>  \n" +
                    "</BODY>\n" + 
                    "</HTML>"; 
  }
}
