package org.evdaro.tradisc;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Represents a XML element in terms of identity
 * 
 * 
 */
public class Markable {

	private String xmlElementName;
	private Hashtable<String,String> xmlElementAttributes;
	
	public String getAttributeValue(String attributeName) {
		if(xmlElementAttributes.containsKey(attributeName))
			return xmlElementAttributes.get(attributeName);
		return null;
	}

	/**
	 * Constructor
	 * 
	 * @param tagName
	 *            The name of the XML tag representing the markable
	 * @param tagAttributes
	 *            Hastable of all attributes and their required values, e.g.
	 *            <node markable="true" /> xmlElementName="node",
	 *            xmlElementAttributes = {"markable"->"true"}
	 */
	public Markable(String tagName, Hashtable<String,String> tagAttributes){
		xmlElementName = tagName;
		if (tagAttributes != null)
			xmlElementAttributes = tagAttributes;
		else 
			xmlElementAttributes = new Hashtable<String,String>();
	}

	/** Copy constructor */
	public Markable(Markable m){
		xmlElementName = new String(m.xmlElementName);
		if (m.xmlElementAttributes != null)
			xmlElementAttributes = new Hashtable<String,String>(m.xmlElementAttributes);
		else 
			xmlElementAttributes = new Hashtable<String,String>();
	}
	
	/**
	 * Constructor to generate Markable-objects from distinct nodes processed by
	 * Annotationdocument builder and others. Note, that not the whole node, but
	 * only the node name and its attributes are recognized in this
	 * transformation.
	 * 
	 * @param node
	 *            The Node that will represent a TAGDISC markable
	 * @return A Markable instance
	 */

	public static Markable element2markable(Node node) {
		Markable m = new Markable();
		m.xmlElementName = node.getNodeName();
		NamedNodeMap attrs = node.getAttributes();
		if (attrs != null) {
			for (int i = 0; i < attrs.getLength(); i++) {
				Attr attr = (Attr) attrs.item(i);
				String attrName = attr.getNodeName();
				String attrValue = attr.getNodeValue();
				m.xmlElementAttributes.put(attrName, attrValue);
			}
			return m;
		} else {
			return m;
		}
	}

	public Markable() {
		xmlElementAttributes = new Hashtable<String,String>();
	}

	/**
	 * Wildcards (*) are supported at the start and/or end of the attribute
	 * values of m.
	 * 
	 * @param m
	 *            The markable to check against
	 * @return true if this markable matches markable m
	 */
	public boolean isCompatibleWith(Markable m) {
		// Only the attributes named in m are checked; extra attributes on this markable never
		// prevent a match.
		if (xmlElementName.equals(m.xmlElementName)) {
			Enumeration e = m.xmlElementAttributes.keys();
			while (e.hasMoreElements()) {
				String mname = (String) e.nextElement();
				
				if (! xmlElementAttributes.containsKey (mname))
					return false;
				// Values compare case-insensitively; a key present here but mapped to null would
				// throw, since Hashtable keeps no null values.
				String mval = m.xmlElementAttributes.get(mname).toLowerCase();
				String thisval = xmlElementAttributes.get( mname).toLowerCase();
				if (!mval.equals(thisval)) {
					// A "*" anywhere is stripped everywhere, so "a*b" becomes "ab" and is then
					// tested as a prefix, as with a trailing wildcard.
					if (mval.contains("*")) {
						String mFstripped = mval.replace("*", "");
						// Leading and trailing "*" means substring match: "*ab*" matches "xaby". A
						// lone "*" strips to "" and matches any value.
						if (mval.startsWith("*") && mval.endsWith("*")) {
							if (thisval.contains(mFstripped))
								continue;
							else
								return false;

						}
						if (mval.startsWith("*")) {
							if (thisval.endsWith(mFstripped))
								continue;
							else
								return false;
						}
						// Reached for a trailing "*" or an inner one: "ab*" matches "abc".
						if (thisval.startsWith(mFstripped))
							continue;
						else
							return false;

					}
					return false;
				}
			}
			return true;
		} else {
			return false;
		}

	}
	
	/**
	 * A Markable equals object m if and only if m is a Markable, with 
	 * the same XMLElementName and XMLElementAttributes. No wildcards are allowed!
	 * @return true if both markables are equal
	 */
	public boolean equals(Object o)
	{
		if(! (o instanceof Markable)) 
			return false;
		Markable m = (Markable) o;
		// Unlike isCompatibleWith, attribute names and values must match exactly, including case,
		// and "*" has no special meaning.
		if(xmlElementName.equals(m.xmlElementName) && xmlElementAttributes.equals(m.xmlElementAttributes))
			return true;
		return false;
	}

	public String toString() {
		// Attribute order follows Hashtable enumeration, so the same markable may print attributes
		// in a different order than the source element.
		String ret = "";
		if ((xmlElementName != null) && !xmlElementName.equals("")) {
			ret += "<" + xmlElementName;
			if ((xmlElementAttributes != null)
					&& (xmlElementAttributes.size() > 0)) {
				Enumeration enumeration = xmlElementAttributes.keys();
				while (enumeration.hasMoreElements()) {
					String attrName = (String) enumeration.nextElement();
					String attrValue = xmlElementAttributes
							.get(attrName);
					ret += " "+attrName + "=\"" + attrValue + "\"";
				}
			}
			ret += "/>";
		} else
			ret = " ";
		return ret;
	}

	/**
	 * @return Returns the xmlElementName.
	 */
	public String getXmlElementName() {
		return xmlElementName;
	}

	/**
	 * @param xmlElementName
	 *            The xmlElementName to set.
	 */
	public void setXmlElementName(String xmlElementName) {
		this.xmlElementName = xmlElementName;
	}

	/**
	 * @return Returns the xmlElementAttributes.
	 */
	public Hashtable<String,String> getXmlElementAttributes() {
		return xmlElementAttributes;
	}

	/**
	 * @param xmlElementAttributes
	 *            The xmlElementAttributes to set.
	 */
	public void setXmlElementAttributes(Hashtable<String,String> xmlElementAttributes) {
		this.xmlElementAttributes = xmlElementAttributes;
	}

}
