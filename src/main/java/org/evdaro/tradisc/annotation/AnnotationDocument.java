/*
 * Walks a parsed corpus DOM once, through build and the recursive buildNode, and records Location
 * entries in three lists: tokens, markables (elements the schema contains) and allElements (tokens
 * plus childless other-display elements). Tags from the annotation data are attached to markables
 * through their annref attribute. The count methods scan these lists, and the window variants move
 * between the token and markable lists by indexOf. rebuild re-checks token entries against a
 * changed schema, and mergeWith appends another document's lists and elements.
 */
package org.evdaro.tradisc.annotation;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.evdaro.tradisc.Location;
import org.evdaro.tradisc.Markable;
import org.evdaro.tradisc.Tag;
import org.evdaro.tradisc.inputformat.CorpusFormat;
import org.evdaro.tradisc.schema.SchemaModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class representing a corpus analyzed in terms of TagDisc Locations.
 * Initialization via build method.
 */
public class AnnotationDocument {

	private Element corpusDocEl;
	private CorpusFormat tokenFormat;
	/**
	 * Token Locations in document order; an entry's position here is its token number for the
	 * window methods and getTokenNumberFor.
	 */
	protected Vector<Location> tokens = new Vector<Location>();
	/**
	 * Markable Locations in preorder, parent before descendants; setTagOnMarkableAt indexes into
	 * this list.
	 */
	protected Vector<Location> markables = new Vector<Location>();
	protected Vector<Location> allElements = new Vector<Location>();
	private SchemaModel schema;

	public CorpusFormat getTokenFormat() {
		return tokenFormat;
	}
	
	public Element getCorpusDocumentElement() {
		return corpusDocEl;
	}
	
	public void setCorpusDocumentElement(Element corpusDocEl) {
		this.corpusDocEl = corpusDocEl;
	}
	
	public SchemaModel getSchema() {
		return schema;
	}

	public void setSchema(SchemaModel schema) {
		this.schema = schema;
	}

	/**
	 * A token has the token tag name, the token display attribute and every required token
	 * attribute with its exact value; when token and other elements share a tag name, a match on
	 * an other-element attribute that the token format does not require rejects the node.
	 */
	private boolean isToken(Node node) {
		if (!node.getNodeName().equals(tokenFormat.getTokenTag()))
			return false;
		Element el = (Element) node;
		if (!el.hasAttribute(tokenFormat.getTokenDisplayAttr())) {
			return false;
		}
		Enumeration e = tokenFormat.getTokenAttributeNames();
		String att;
		while (e.hasMoreElements()) {
			att = (String) e.nextElement();
			if (!el.hasAttribute(att)) {
				return false;
			}
			if (!tokenFormat.getTokenAttribute(att).equals(el.getAttribute(att))) {
				return false;
			}
		}
		// Eliminate false positives caused by other display elements
		// Only if other and token tags are same
		if (tokenFormat.getTokenTag().equals(tokenFormat.getOtherTag())) {
			e = tokenFormat.getOtherAttributeNames();
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				if ((tokenFormat.getTokenAttribute(name) == null)
						&& el.hasAttribute(name)
						&& el.getAttribute(name).equals(
								tokenFormat.getOtherAttribute(name)))
					return false;
			}
		}
		return true;
	}

	/**
	 * The loop returns true once every other-format attribute is present with a matching value,
	 * and false at the first one that is missing or differs.
	 */
	private boolean isOtherDisplayElement(Node node) {
		if (!node.getNodeName().equals(tokenFormat.getOtherTag()))
			return false;
		Element el = (Element) node;
		if (!el.hasAttribute(tokenFormat.getOtherDisplayAttr())) {
			return false;
		}
		Enumeration e = tokenFormat.getOtherAttributeNames();
		String att;
		do {
			if (!e.hasMoreElements())
				return true;
			att = (String) e.nextElement();
			if (!el.hasAttribute(att)) {
				return false;
			}
		} while (tokenFormat.getOtherAttribute(att).equals(el.getAttribute(att)));
		return false;
	}

	private boolean isMarkable(Node node) {
		Markable m = Markable.element2markable(node);
		return schema.contains(m);
	}

	/**
	 * Preorder walk in which isMarked is inherited, so a markable and all its descendants get
	 * marked=true. A markable's tag is looked up by its annref value and stays null without a
	 * matching key. Token children are never visited, and the returned Location lets the parent
	 * copy its firstToken.
	 */
	private Location buildNode(Node node,boolean isMarked, Hashtable annotationInformation) {

		Location nodeLocation = new Location();
		nodeLocation.node = node;
		if (isMarkable(node)) {
			isMarked = true;
			if (node.getAttributes().getNamedItem("annref") != null) {
				String reference = node.getAttributes().getNamedItem("annref").getNodeValue();
				if (annotationInformation.containsKey(reference)) {
					nodeLocation.tag = (Tag) annotationInformation.get(reference);
				}
			}
			markables.addElement(nodeLocation);
		}
		nodeLocation.marked = isMarked;
		if (isToken(node)) {
			nodeLocation.isToken = true;
			Element el = (Element) node;
			String text = el.getAttribute(tokenFormat.getTokenDisplayAttr());
			nodeLocation.len = text.length();
			tokens.addElement(nodeLocation);
			allElements.addElement(nodeLocation);
			// A token is its own first token; parents take theirs from their first child that has
			// one, in document order.
			nodeLocation.firstToken = nodeLocation;
		} else {
			NodeList children = node.getChildNodes();
			if (children.getLength() > 0) {
				for (int i = 0; i < children.getLength(); i++) {
					Node child = children.item(i);
					Location childLocation = buildNode(child, isMarked, annotationInformation);
					if ((nodeLocation.firstToken == null) && (childLocation.firstToken != null))
						nodeLocation.firstToken = childLocation.firstToken;
				}
			} else {
				// Only childless non-tokens are tested here; a match enters allElements but not
				// tokens.
				if (isOtherDisplayElement(nodeLocation.node)) {
					nodeLocation.isToken = false;
					allElements.addElement(nodeLocation);
					Element el = (Element) node;
					String text = el
							.getAttribute(tokenFormat.getOtherDisplayAttr());
					nodeLocation.len = text.length();
				}
			}
		}
		isMarked = false;
		return nodeLocation;
	}

	/**
	 * Must run before any count method: it normalizes the corpus, stores schema and format for
	 * buildNode and walks from the document element. A null annotationInformation leaves every tag
	 * null. Throws if no token or no markable is found.
	 */
	public void build(Document corpus, SchemaModel schema,
			CorpusFormat tokenFormat, Hashtable annotationInformation) throws AnnotationException 
	{
		corpus.normalize();
		corpusDocEl = corpus.getDocumentElement();
		this.schema = schema;
		this.tokenFormat = tokenFormat;
		if (annotationInformation == null)
			annotationInformation = new Hashtable();
		buildNode(corpusDocEl, false, annotationInformation);
		if (tokens.size() == 0)
			throw new AnnotationException("No tokens found");
		if (markables.size() == 0)
			throw new AnnotationException("No markables found");

	}
	
	/** Relocate markables and tokens. Must be called when markable schema changed */
	public void rebuild() {
		
		// Only entries of tokens are re-examined, so afterwards markables holds just token
		// Locations the schema contains, each keeping its tag only if the schema still offers it;
		// other tokens lose marked and tag, and allElements is untouched.
		Vector<Location> newMarkables = new Vector<Location>();
		Vector<Location> newTokens = new Vector<Location>();
		for (Iterator it = tokens.iterator(); it.hasNext();) {
			Location l = (Location) it.next();
			Node node = l.node;
			Markable m = Markable.element2markable(node);
			if (!schema.contains(m)) {
				l.marked = false;
				l.tag = null;
			} else {
				l.marked = true;
				if ((l.tag != null) && !(schema.containsTagforMarkable(m,l.tag))){
					l.tag = null;
				}
				newMarkables.add(l);
			}
			newTokens.add(l);
		}
		markables = newMarkables;
		tokens = newTokens;
	}

	/**
	 * The other document's entries are appended after this one's, so they take the following
	 * indexes; its schema is merged in and its elements are moved under this document element. Any
	 * exception is rethrown as AnnotationException carrying only the message.
	 */
	public void mergeWith(AnnotationDocument mergeDoc) throws AnnotationException {
		try {
			markables.addAll(mergeDoc.markables);
			tokens.addAll(mergeDoc.tokens);
			allElements.addAll(mergeDoc.allElements);
			
			schema.mergeWith(mergeDoc.getSchema());
			
			Document mergeCorp = mergeDoc.getCorpusDocumentElement().getOwnerDocument();
			Document corpus = corpusDocEl.getOwnerDocument();
			if (mergeCorp == null || corpus == null)
				throw new AnnotationException("Couldn't get Document "+mergeCorp.getNodeName());
			else {
				System.err.println(mergeCorp.getDocumentElement().getTagName());
				// Item 0 is the first remaining element in document order, a child of the other
				// root, so each pass moves one whole subtree and its descendants leave the list
				// with it.
				NodeList children = mergeCorp.getDocumentElement().getElementsByTagName("*");
				System.err.println("laenge: "+children.getLength());
				// The node list is live: adopting a node removes it from the list
				while (children.getLength() > 0) {
					Node n =  children.item(0);
					Node replacingNode = corpus.adoptNode(n);
					corpusDocEl.appendChild(replacingNode);
				}
			}
			
		} catch (Exception e)
			{
				throw new AnnotationException(e.getMessage());
			}

	}

	public int getTagCount(Tag t) {
		int ret = 0;
		for (Iterator it = markables.iterator(); it.hasNext();) {
			Location l = (Location) it.next();
			if ((l.tag != null) && l.tag.equals(t))
				ret++;
		}
		return ret;
	}

	/**
	 * Counts tag t on markables whose token position lies in [start, end). It steps from start to
	 * the first marked token, then hops markable to markable, mapping each back with indexOf.
	 * Example: marked tokens 2 and 4, window 1 to 4: token 2 is counted, then 4 fails tokenpos <
	 * 4, giving 1.
	 */
	public int getWindowTagCount(Tag t, int start, int end) {
		int ret = 0;
		int tokenpos = start;
		Location ll = tokens.elementAt(tokenpos);
		// get first markable in window
		for (; tokenpos < tokens.size() - 1 && !ll.marked; ll = tokens
				.elementAt(++tokenpos));
		int markablepos = markables.indexOf(ll);
		while (tokenpos >= start && tokenpos < end
				&& markablepos < markables.size()) {
			if ((ll.tag != null) && ll.tag.equals(t))
				ret++;
			if (markablepos == markables.size() - 1)
				return ret;
			ll = markables.elementAt(++markablepos);
			tokenpos = tokens.indexOf(ll);
		}
		return ret;
	}

	/**
	 * Each markable tagged t counts once if it matches any pattern in v (wildcards as in
	 * isCompatibleWith); the break stops double counting.
	 */
	public double getDistributionFor(Vector<Markable> v, Tag t) {

		double ret = 0;
		for (Iterator it = markables.iterator(); it.hasNext();) {
			Location l = (Location) it.next();
			Markable lm = Markable.element2markable(l.node);
			for (Iterator<Markable> im = v.iterator(); im.hasNext();) {
				Markable m = im.next();
				if (l.tag != null && lm.isCompatibleWith(m)
						&& l.tag.equals(t)) {
					ret++;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Tags for which isNonMarkableTag is true, such as nonTag(), are not counted.
	 */
	public int countAnnotatedMarkables() {
		int ret = 0;
		for (Iterator<Location> it = markables.iterator(); it.hasNext();) {
			Location l = it.next();
			if (l.marked && l.tag != null && !(l.tag.isNonMarkableTag()))
				ret++;
		}
		return ret;
	}
	/**
	 * Same window walk as getWindowTagCount, but counts any tag that is not a non-markable tag.
	 */
	public int countAnnotatedMarkablesInWindow(int start, int end) {
		int ret = 0;
		int tokenpos = start;
		Location ll = tokens.elementAt(tokenpos);
		// get first markable in window
		for (; tokenpos < tokens.size() - 1 && !ll.marked; ll = tokens.elementAt(++tokenpos));
		int markablepos = markables.indexOf(ll);
		while (tokenpos >= start && tokenpos < end && markablepos < markables.size()) {
			if (ll.tag != null && !(ll.tag.isNonMarkableTag()))
				ret++;
			if (markablepos == markables.size() - 1)
				return ret;
			ll = markables.elementAt(++markablepos);
			tokenpos = tokens.indexOf(ll);
		}
		return ret;
	}
	/**
	 * Returns -1 when l is not in the token list.
	 */
	public int getTokenNumberFor(Location l){
		return tokens.indexOf(l);
	}
	
	public int getTokenCount() {
		return tokens.size();
	}
	public int getTotalCount() {
		return allElements.size();
	}

	public int getMarkableCount() {
		return markables.size();
	}

	public void setTagOnMarkableAt(Tag t, int at) {
		Location l = markables.elementAt(at);
		l.tag = t;
	}

	public void setNoTagOnMarkableAt(int at) {
		Location l = markables.elementAt(at);
		l.tag = null;
	}
}
