package org.evdaro.tradisc;

import java.util.Vector;

import javax.swing.text.Position;

import org.w3c.dom.Node;

/** Helper class to store information about markables, tokens or other highlighted things */
public class Location {
	
	/**
	 * The DOM object that is somehow represented or highlighted
	 *  
	 */
	public Node node;
	/**
	 * The first token contained in node
	 *  
	 */
	public Location firstToken = null;
	/**
	 * Start of the highlight
	 *  
	 */
	public Position start;
	/**
	 * Length of highlight text in characters
	 *  
	 */
	public int len;
	/**
	 * Whether this represents a markable
	 *  
	 */
	public boolean marked;
	/**
	 * Whether it represents a token
	 *  
	 */
	public boolean isToken;
	/**
	 * Annotated tag
	 *  
	 */
	public Tag tag;
	/**
	 * Holds the Tag objects the schema offers for this markable; the annotator fills it when it
	 * looks the tags up, so it is null until then.
	 */
	public Vector tags = null;
	public Location(){
		firstToken = null;
		node = null;
	}
	public double complex_score = 0;
	/**
	 * Renders only the node's name and attributes, not its content; throws if node is still null,
	 * as after the no-argument constructor.
	 */
	public String toString(){
		return Markable.element2markable(node).toString();
	}
}
