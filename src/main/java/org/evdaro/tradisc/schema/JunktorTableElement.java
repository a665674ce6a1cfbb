package org.evdaro.tradisc.schema;

import java.util.Vector;

import org.evdaro.tradisc.Tag;

/**
 * The class for a junktor table element. It stores the positions where the
 * junktor is seen.
 * 
 */
public class JunktorTableElement {

	/** A vector of tags that this junktor is embedded in */
	public Vector<Tag> tablePositions;

	/**
	 * this flag indicates whether the markable of the junktor does not have a
	 * markable element.
	 */
	public boolean nonElement = false;

	/** basic constructor, nothing special */
	public JunktorTableElement() {
		// Starts empty; positions are appended by whoever owns this element.
		tablePositions = new Vector<Tag>();
	}
}
