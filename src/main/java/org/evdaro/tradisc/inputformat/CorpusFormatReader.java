/*
 * Turns a corpus format XML file into a CorpusFormat. readCorpusFormat parses the stored file into
 * a DOM through XMLUtilities and hands the root element to parseCorpusFormat, which also serves
 * callers that already hold a parsed element. Any structural problem ends in an Exception rather
 * than a partly filled result.
 */
package org.evdaro.tradisc.inputformat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;

import org.evdaro.tradisc.XMLUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CorpusFormatReader extends FileReader 
{
	private File file;
	
	public CorpusFormatReader(File file) throws FileNotFoundException
	{
		// super opens the file, so a missing file fails here with FileNotFoundException; parsing
		// later reads the stored File, not this stream.
		super(file);
		this.file = file;
	}
	
	public static CorpusFormat parseCorpusFormat(Element inputFormatDocEl) throws Exception
	{
		CorpusFormat ret = new CorpusFormat();
		
		// getElementsByTagName searches all descendants, not just children, so exactly one token
		// element must appear anywhere under the root.
		NodeList nl = inputFormatDocEl.getElementsByTagName("token");
		if (nl.getLength() != 1) throw new Exception("Couldn't load corpus format XML file.");
		Element tokenEl = (Element)nl.item(0);
		String tag = tokenEl.getAttribute("tag");
		// getAttribute gives an empty string for an absent attribute, so a missing tag and an
		// empty one are both rejected.
		if (tag.length() == 0) throw new Exception("Couldn't load corpus format XML file.");
		String displ = tokenEl.getAttribute("display");
		if (displ.length() == 0) throw new Exception("Couldn't load corpus format XML file.");
		
		ret.setTokenTag(tag);
		ret.setTokenDisplayAttr(displ);
		
		// Attribute elements are found at any depth under token, including inside an attributes
		// wrapper; a blank value is allowed, a blank name is not, and a repeated name keeps the
		// later value.
		nl = tokenEl.getElementsByTagName("attribute");
		for (int i=0; i<nl.getLength(); i++)
		{
			Element attribute = (Element)nl.item(i);
			String name = attribute.getAttribute("name");
			String value = attribute.getAttribute("value");
			if (name.length() == 0) throw new Exception("Couldn't load corpus format XML file.");
			ret.addTokenAttribute(name, value);
		}
		
		nl = inputFormatDocEl.getElementsByTagName("otherDisplayElements");
		if (nl.getLength() != 1) throw new Exception("Couldn't load corpus format XML file.");
		Element otherEl = (Element)nl.item(0);
		tag = otherEl.getAttribute("tag");
		if (tag.length() == 0) throw new Exception("Couldn't load corpus format XML file.");
		displ = otherEl.getAttribute("display");
		if (displ.length() == 0) throw new Exception("Couldn't load corpus format XML file.");
		
		ret.setOtherTag(tag);
		ret.setOtherDisplayAttr(displ);
		
		nl = otherEl.getElementsByTagName("attribute");
		for (int i=0; i<nl.getLength(); i++)
		{
			Element attribute = (Element)nl.item(i);
			String name = attribute.getAttribute("name");
			String value = attribute.getAttribute("value");
			if (name.length() == 0) throw new Exception("Couldn't load corpus format XML file.");
			ret.addOtherAttribute(name, value);
		}
		
		return ret;
	}
	
	public CorpusFormat readCorpusFormat() throws Exception
	{
		Document doc = XMLUtilities.parseXMLFile(file, false);
		if (doc == null) throw new Exception("Couldn't load XML file.");
		
		return parseCorpusFormat(doc.getDocumentElement());
	}
}
