/*
 * Loads an annotated corpus from two XML files: the corpus and a data file holding ann elements, a
 * schema and optionally a corpus format. read parses both, requires their root key attributes to
 * be non-empty and equal, collects annref-to-Tag pairs, parses the one raibleschema element, swaps
 * in the data file's format when exactly one is present, and hands all of it to
 * AnnotationDocument.build.
 */
package org.evdaro.tradisc.annotation;

import java.io.File;
import java.util.Hashtable;

import org.evdaro.tradisc.Tag;
import org.evdaro.tradisc.XMLUtilities;
import org.evdaro.tradisc.inputformat.CorpusFormat;
import org.evdaro.tradisc.inputformat.CorpusFormatReader;
import org.evdaro.tradisc.schema.SchemaModel;
import org.evdaro.tradisc.schema.SchemaReader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Help class specializing XML functions on annotation file parsing
 */
public class AnnotationDocumentReader 
{
	private Document doc;
	private Document datadoc;
	private File annotationFile;
	private File annotationDataFile;
	private CorpusFormat tokenFormat;


	public AnnotationDocumentReader(File annotationFile, File annotationDataFile, CorpusFormat tokenFormat){
		this.annotationFile = annotationFile;
		this.annotationDataFile = annotationDataFile;
		this.tokenFormat = tokenFormat;
	}
	
	/**
	 * Maps each ann element's annref to a Tag made from its vert and horiz values; a repeated
	 * annref keeps the last Tag. Under the DOM API getAttribute yields an empty string for an
	 * absent attribute, so such an element gives a Tag with empty parts.
	 */
	private Hashtable<String,Tag> getData(Element dataDocEl) throws AnnotationException
	{
		Hashtable<String,Tag> ret = new Hashtable<String,Tag>();
		NodeList l = dataDocEl.getElementsByTagName("ann");
		for (int i = 0; i < l.getLength(); i++) {
			Element e = (Element) l.item(i);
			String ref = null;
			String attr = "";
			Tag t = new Tag();
			attr = e.getAttribute("annref");
			if (attr != null)
				ref = attr;
			attr = e.getAttribute("vert");
			if (attr != null)
				t.setVerticalDim(attr);
			attr = e.getAttribute("horiz");
			if (attr != null)
				t.setHorizontalDim(attr);
			if (t.getVerticalDim() == null || t.getHorizontalDim() == null || ref == null) 
			{
				throw new AnnotationException("Annotation data contain errors");
			}
			else {
				ret.put(ref, t);
			}
		}
		return ret;
	}
	
	/**
	 * Throws AnnotationException when either file fails to parse, a key is empty or the keys
	 * differ, or the data file has zero or several raibleschema elements or several CorpusFormat
	 * elements; errors from build pass through.
	 */
	public AnnotationDocument read() throws Exception
	{
		AnnotationDocument ret = new AnnotationDocument();
		doc = XMLUtilities.parseXMLFile(annotationFile,false);
		if (doc == null)
		{
			System.err.println("Error: Couldn't load XML file.");
			throw new AnnotationException("Couldn't parse XML corpus file.\n");
		}
		Element docEl = doc.getDocumentElement();

		datadoc = XMLUtilities.parseXMLFile(annotationDataFile,false);
		if (datadoc == null) 
		{
			System.err.println("Error: Couldn't load XML data file.");
			throw new AnnotationException("Couldn't parse XML data file.");
		}
		Element dataDocEl = datadoc.getDocumentElement();
		// Take "key" attribute of root element
		String docKey = docEl.getAttribute("key");
		String dataDocKey = dataDocEl.getAttribute("key");
		if (docKey != null && !docKey.equals("")) {
			if (dataDocKey != null && !dataDocKey.equals("")) {
				if (!docKey.equals(dataDocKey)) {
					throw new AnnotationException("\"key\"-attributes do not match");
				}
				else {
					Hashtable annotationInformation = getData(dataDocEl);	
					// Get schema
					NodeList schemaRoots = dataDocEl.getElementsByTagName("raibleschema");
					if (schemaRoots == null || schemaRoots.getLength() != 1) {
						throw new AnnotationException(
								"No or more than one schema root element in data file");
					}
					Element schemaRoot = (Element) schemaRoots.item(0);
					SchemaModel schema = SchemaReader.parseSchema(schemaRoot);
					NodeList formatRoots = dataDocEl
							.getElementsByTagName("CorpusFormat");
					// Zero format elements keep the format given to the constructor.
					if (formatRoots.getLength() > 1) {
						throw new AnnotationException(
								"No or more than one schema root element in data file");
					}
					if (formatRoots.getLength() == 1) {
						Element corpusFormatRoot = (Element) formatRoots.item(0);
						tokenFormat = CorpusFormatReader.parseCorpusFormat(corpusFormatRoot);
					}
					ret.build(doc, schema, tokenFormat, annotationInformation);
					return ret;
				}
	
			}
			else {
				throw new AnnotationException("\"key\"-attribute in data document is missing");
			}
			
		}
		else {
				throw new AnnotationException("\"key\"-attribute in corpus document is missing");
		}
	}
}
