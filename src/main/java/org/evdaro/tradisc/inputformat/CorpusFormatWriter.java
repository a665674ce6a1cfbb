package org.evdaro.tradisc.inputformat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;

/**
 * Writes the format as XML that CorpusFormatReader accepts. The caller must close the writer.
 */
public class CorpusFormatWriter extends OutputStreamWriter 
{
	public CorpusFormatWriter(File formatFile) throws IOException
	{
		super(new FileOutputStream(formatFile), "ISO-8859-1");
	}
	
	public void write(CorpusFormat corpusFormat) throws IOException
	{
		super.write("<?xml version='1.0' encoding='ISO-8859-1'?>\n");
		corpusFormat2xml(corpusFormat, this);
	}
	
	@Override
	public void write(String s) throws IOException
	{
		super.write(s);
	}
	
	// escapes characters that would break an XML attribute value, or the editor's HTML preview
	static String escape(String s)
	{
		// String.valueOf turns null into the text "null" instead of throwing. Ampersand is
		// replaced first so entities made by later replacements are not escaped twice; a < b
		// becomes a &lt; b.
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	public static void corpusFormat2xml(CorpusFormat corpusFormat, Writer w) throws IOException
	{
		w.write("<CorpusFormat>\n");
		
		w.write("  <token tag=\""+escape(corpusFormat.getTokenTag())+"\" display=\""+escape(corpusFormat.getTokenDisplayAttr())+"\">\n");
		// The attributes wrapper has no meaning to the reader, which looks for attribute elements
		// at any depth.
		w.write("    <attributes>\n");
		Enumeration e = corpusFormat.getTokenAttributeNames();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			String value = corpusFormat.getTokenAttribute(name);
			w.write("      <attribute name=\""+escape(name)+"\" value=\""+escape(value)+"\"/>\n");
		}
		w.write("    </attributes>\n");
		w.write("  </token>\n");
		
		w.write("  <otherDisplayElements tag=\""+escape(corpusFormat.getOtherTag())+"\" display=\""+escape(corpusFormat.getOtherDisplayAttr())+"\">\n");
		w.write("    <attributes>\n");
		e = corpusFormat.getOtherAttributeNames();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			String value = corpusFormat.getOtherAttribute(name);
			w.write("      <attribute name=\""+escape(name)+"\" value=\""+escape(value)+"\"/>\n");
		}
		w.write("    </attributes>\n");
		w.write("  </otherDisplayElements>\n");
		
		w.write("</CorpusFormat>\n");
	}
}
