package org.evdaro.tradisc;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Reads XML files into DOM documents and writes DOM documents out again.
 */
public class XMLUtilities {

	/**
	 * Parses an XML file with the JDK's DOM parser.
	 * @param file the file to parse
	 * @param validating whether the parser validates against the document's DTD
	 * @return the document, or null if the file cannot be read or parsed
	 */
	public static Document parseXMLFile(File file, boolean validating) {
		// Any exception, from a missing file to a parse error, ends in null with a message on
		// stderr.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(validating);
			return factory.newDocumentBuilder().parse(file);
		} catch (Exception e) {
			System.err.println("Couldn't parse " + file + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Writes a whole DOM document to a writer. The XML declaration names the writer's own
	 * encoding when the writer has one. The document is written from a copy without the encoding
	 * of the file it was parsed from, which the transformer would otherwise declare and use.
	 */
	public static void writeDOMDocument(Document doc, Writer w) throws IOException {
		try {
			Document copy = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			// Only the document node's children are copied, and the doctype is left out, so the
			// output has no DOCTYPE declaration.
			for (Node n = doc.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() != Node.DOCUMENT_TYPE_NODE)
					copy.appendChild(copy.importNode(n, true));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			// getEncoding gives the historical charset name; Charset.forName turns it into the
			// canonical name the declaration needs. Other writers get the transformer's default
			// encoding in the declaration.
			if (w instanceof OutputStreamWriter)
				t.setOutputProperty(OutputKeys.ENCODING,
						Charset.forName(((OutputStreamWriter) w).getEncoding()).name());
			t.transform(new DOMSource(copy), new StreamResult(w));
			// Flushed so the text reaches the writer's target; closing the writer is left to the
			// caller.
			w.flush();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			// Parser and transformer failures surface as IOException carrying only the message.
			throw new IOException(e.getMessage());
		}
	}
}
