/*
 * Holds the corpus input format as two parallel groups of settings, one for token elements and one
 * for other elements to display. Each group has an XML tag name, the attribute whose value is
 * displayed, and a map of required attribute name/value pairs. A new instance starts with empty
 * strings and empty maps, and setTraDiscStandard fills in the fixed standard values. The reader,
 * writer and editor move data in and out only through the getters, setters and attribute methods.
 */
package org.evdaro.tradisc.inputformat;

import java.util.Enumeration;
import java.util.Hashtable;

public class CorpusFormat 
{
	private String tokenTag;
	private String tokenDisplayAttr;
	/**
	 * Name-to-value map of required attributes; Hashtable rejects null, so adding a null name or
	 * value throws NullPointerException.
	 */
	private Hashtable tokenAttributes;
	
	private String otherTag;
	private String otherDisplayAttr;
	private Hashtable otherAttributes;
	
	public CorpusFormat()
	{
		tokenTag = "";
		tokenDisplayAttr = "";
		tokenAttributes = new Hashtable();
		otherTag = "";
		otherDisplayAttr = "";
		otherAttributes = new Hashtable();
	}
	
	/**
	 * Sets the tags and display attributes of the standard format, which requires no attributes.
	 */
	public void setTraDiscStandard()
	{
		tokenTag = "token";
		tokenDisplayAttr = "f";
		tokenAttributes.clear();
		otherTag = "other";
		otherDisplayAttr = "f";
		otherAttributes.clear();
	}
	
	public String getOtherDisplayAttr()
	{
		return otherDisplayAttr;
	}
	
	public void setOtherDisplayAttr(String otherDisplayAttr)
	{
		this.otherDisplayAttr = otherDisplayAttr;
	}
	
	public String getOtherTag()
	{
		return otherTag;
	}
	
	public void setOtherTag(String otherTag)
	{
		this.otherTag = otherTag;
	}
	
	/**
	 * The order of the names follows the Hashtable and is not fixed.
	 */
	public Enumeration getOtherAttributeNames()
	{
		return otherAttributes.keys();
	}
	
	public String getOtherAttribute(String name)
	{
		if (otherAttributes.containsKey(name))
			return (String)otherAttributes.get(name);
		else
			return null;
	}
	
	/**
	 * An existing name is overwritten, so names stay unique.
	 */
	public void addOtherAttribute(String name, String value)
	{
		otherAttributes.put(name, value);
	}
	
	public void removeOtherAttribute(String name)
	{
		if (otherAttributes.containsKey(name))
			otherAttributes.remove(name);
	}
	
	public void clearOtherAttributes()
	{
		otherAttributes.clear();
	}
	
	public String getTokenDisplayAttr()
	{
		return tokenDisplayAttr;
	}
	
	public void setTokenDisplayAttr(String tokenDisplayAttr)
	{
		this.tokenDisplayAttr = tokenDisplayAttr;
	}
	
	public String getTokenTag()
	{
		return tokenTag;
	}
	
	public void setTokenTag(String tokenTag)
	{
		this.tokenTag = tokenTag;
	}
	
	public Enumeration getTokenAttributeNames()
	{
		return tokenAttributes.keys();
	}
	
	public String getTokenAttribute(String name)
	{
		if (tokenAttributes.containsKey(name))
			return (String)tokenAttributes.get(name);
		else
			return null;
	}
	
	public void addTokenAttribute(String name, String value)
	{
		tokenAttributes.put(name, value);
	}
	
	public void removeTokenAttribute(String name)
	{
		if (tokenAttributes.containsKey(name))
			tokenAttributes.remove(name);
	}
	
	public void clearTokenAttributes()
	{
		tokenAttributes.clear();
	}
}
