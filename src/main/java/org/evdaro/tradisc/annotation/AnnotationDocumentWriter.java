/*
 * Writes an annotation as two linked files: a data file holding the schema, one entry per tagged
 * markable and the corpus format, and a corpus file holding the corpus XML, both carrying the same
 * millisecond key. A recursive walk over the corpus DOM, kept in step with the markable list,
 * numbers each tagged markable, stamps that number on its element as annref and produces the
 * matching data entry. That walk must therefore run before the corpus part is written. write saves
 * everything, and splitWrite saves one side of a split position. markableIndex is never reset, so
 * one instance serves one save.
 */
package org.evdaro.tradisc.annotation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.Vector;

import org.evdaro.tradisc.Location;
import org.evdaro.tradisc.XMLUtilities;
import org.evdaro.tradisc.inputformat.CorpusFormatWriter;
import org.evdaro.tradisc.schema.SchemaException;
import org.evdaro.tradisc.schema.SchemaWriter;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AnnotationDocumentWriter extends FileWriter {
    /**
     * Data file stream, encoded in ISO-8859-1 to match the XML declaration written first;
     * splitWrite later points it at the corpus file.
     */
    private BufferedWriter datafs;
    /**
     * markableIndex is the position in the markable list the walk is waiting to meet;
     * taggedMarkableInd numbers tagged markables in walk order and restarts at 0 for each save.
     */
    private int markableIndex = 0, taggedMarkableInd = 0;
    /**
     * Kept because splitWrite writes the corpus file itself instead of going through the inherited
     * writer.
     */
    private File corpusFile;

    public AnnotationDocumentWriter(File corpusFile, File dataFile)
    throws IOException {
        // The inherited writer opens the corpus file; write sends the serialized DOM through it.
        super(corpusFile);
        this.corpusFile = corpusFile;
        datafs = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dataFile), "ISO-8859-1"));
    }

    /** Closes the data file too, which write and splitWrite close only when they succeed. */
    @Override
    public void close() throws IOException {
        datafs.close();
        super.close();
    }

    /**
     * Key taken from the clock in milliseconds; two calls within the same millisecond give the
     * same key.
     */
    public static String createID() {
        return Long.toString(System.currentTimeMillis());
    }

    public void write(AnnotationDocument annDoc) throws SchemaException, IOException {
        String key = createID();
        datafs.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
        datafs.write("<raibledata key=\"" + key + "\">\n");
        SchemaWriter.schema2xml(annDoc.getSchema(), datafs);
        datafs.write("<annotationdata>\n");
        taggedMarkableInd = 0;
        // The walk starts at the document element and sets annref attributes on the DOM, which
        // must happen before the DOM is serialized below.
        Iterator it = updateAnnotation(annDoc.markables, annDoc.getCorpusDocumentElement()).iterator();
        while (it.hasNext())
            datafs.write("  " + (String) it.next() + "\n");
        datafs.write("</annotationdata>\n");
        CorpusFormatWriter.corpusFormat2xml(annDoc.getTokenFormat(), datafs);
        datafs.write("</raibledata>\n");
        // Closed here so the data file is complete before the corpus file is written.
        datafs.close();
        Element docEl = annDoc.getCorpusDocumentElement();
        // Same key as the data root, which ties the corpus file to its data file.
        docEl.setAttribute("key", key);
        XMLUtilities.writeDOMDocument(docEl.getOwnerDocument(), this);
        super.close();
    }

    /**
     * Recursive walk that returns the data entries in walk order. Only the markable at
     * markableIndex is compared with the current node, so markables must come in the order the
     * walk meets their nodes. Example with markables A tagged, B untagged, C tagged: A gets annref
     * 0 and entry 0, B loses any stale annref, and C gets annref 1. A node that matches no pending
     * markable is left unchanged.
     */
    private Vector<String> updateAnnotation(Vector markables, Element node) {
        Vector<String> ret = new Vector<String>();
        if (markableIndex < markables.size()) {
            Location ml = (Location) markables.elementAt(markableIndex);

            if (ml.node.equals(node)) {
                markableIndex++;
                if (ml.tag != null) {
                    node.setAttribute("annref", new Integer(taggedMarkableInd).toString());
                    ret.add("<ann annref=\"" + taggedMarkableInd
                            + "\" vert=\"" + ml.tag.getVerticalDim()
                            + "\" horiz=\"" + ml.tag.getHorizontalDim() + "\"/>");
                    taggedMarkableInd++;
                } else if (node.hasAttribute("annref")) {
                    node.removeAttribute("annref");
                }
            }
        }
        // getElementsByTagName("*") lists every descendant element in document order, not only
        // direct children.
        NodeList children = node.getElementsByTagName("*");
        for (int i = 0; i < children.getLength(); i++) {
            node = (Element) children.item(i);
            ret.addAll(updateAnnotation(markables, node));
        }
        return ret;
    }

    /**
     * Writes one side of a split, chosen by firstHalf. The data file gets the entries selected by
     * splitMarkable. The corpus file gets the elements whose position among all descendants of the
     * document element falls on that side of splitElement. Unlike write, the entries are written
     * with no line breaks between them. The corpus is written as a flat list of empty tags that
     * carry only attributes, with no text and no nesting.
     */
    public void splitWrite( AnnotationDocument annDoc, int splitMarkable, int splitElement, boolean firstHalf)
    throws SchemaException, IOException{
        // write data file
        String key = createID();
        datafs.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
        datafs.write("<raibledata key=\"" + key + "\">\n");
        SchemaWriter.schema2xml(annDoc.getSchema(), datafs);
        datafs.write("<annotationdata>\n");
        taggedMarkableInd = 0;
        // Must run before the corpus part so that the annref values on the DOM match the entries
        // numbered from 0 for this file.
        Iterator<String> it = splitUpdateAnnotation(
                annDoc.markables,
                annDoc.getCorpusDocumentElement(),
                splitMarkable,
                firstHalf).iterator();
        while (it.hasNext())
            datafs.write(it.next());
        datafs.write("</annotationdata>\n");
        CorpusFormatWriter.corpusFormat2xml(annDoc.getTokenFormat(), datafs);
        datafs.write("</raibledata>\n");
        datafs.close();


        // write corpus file
        datafs = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(corpusFile), "ISO-8859-1"));
        datafs.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
        datafs.write("<corpus key=\"" + key + "\">\n");
        Element docEl = annDoc.getCorpusDocumentElement();
        NodeList children = docEl.getElementsByTagName("*");
        Element element;
        int elementCount = 0;
        element = (Element)children.item(0);
        // elementCount always equals i. With splitElement 3, the first half gets elements 0 to 2
        // and the second half gets elements 3 onward.
        for (int i = 0; i < children.getLength(); i++) {
            element = (Element)children.item(i);
            if (
                    (
                            firstHalf
                            && (elementCount < splitElement)   // element occurs in first half
                    )
                    || (
                            !firstHalf
                            && (elementCount >= splitElement)  // element occurs in second half
                    )
            ) {
                datafs.write("<" + element.getTagName() + " ");
                // write out element
                NamedNodeMap attributes = element.getAttributes();
                String attributesString = "";
                for (int j = 0; j < attributes.getLength(); j++) {
                    Node attNode = attributes.item(j);
                    String value = attNode.getNodeValue();
                    // & is escaped before < so the &lt; it produces is not escaped again. A quote
                    // becomes &quot; because values are wrapped in double quotes.
                    value = value.replace("&", "&amp;").replace("<", "&lt;");
                    if (value.contains("\""))
                        value = value.replaceAll("\"", "&quot;");
                    attributesString += attNode.getNodeName()+ "=\"" + value + "\" ";
                }
                datafs.write(attributesString + "/>\n");
            }
            elementCount++;
        }
        datafs.write("</corpus>");
        datafs.close();
        // NOTICE: annDoc must not be written out from now on!
        // annDoc must not be reused !!
    } 

    /**
     * Same walk as updateAnnotation, but it keeps only one side's tagged markables. Example with
     * splitMarkable 2: the first half stops comparing once markableIndex reaches 2, so only
     * markables 0 and 1 can be emitted. The second half moves markableIndex from 0 to 1 and from 1
     * to 2 without output. Markable 2 then moves it to 3, which passes the check and gets annref
     * 0.
     */
    private Vector<String> splitUpdateAnnotation(Vector markables, Element node, int splitMarkable, boolean firstHalf) {
        Vector<String> ret = new Vector<String>();
        // In the second half, markables before the split are still walked, which moves
        // markableIndex forward, but they emit nothing. markableIndex is counted past the matched
        // markable before its half is checked.
        if (   (firstHalf && (markableIndex < splitMarkable))
                || (!firstHalf && (markableIndex < markables.size()))
        ) {
            Location ml = (Location) markables.elementAt(markableIndex);
            if (ml.node.equals(node)) {
                markableIndex++;
                if (ml.tag != null) {
                    if (    firstHalf
                            || (!firstHalf && (markableIndex > splitMarkable))
                    ) {
                        node.setAttribute("annref", new Integer(taggedMarkableInd).toString());
                        ret.add("<ann annref=\"" + taggedMarkableInd
                                + "\" vert=\"" + ml.tag.getVerticalDim()
                                + "\" horiz=\"" + ml.tag.getHorizontalDim() + "\"/>");
                        taggedMarkableInd++;
                    }
                } else if (node.hasAttribute("annref")) {
                    node.removeAttribute("annref");
                }
            }
        }
        NodeList children = node.getElementsByTagName("*");
        for (int i = 0; i < children.getLength(); i++) {
            node = (Element) children.item(i);
            ret.addAll(splitUpdateAnnotation(markables, node, splitMarkable, firstHalf));
        }
        return ret;
    }

}
