/*
 * Stores an annotation label as a horizontal and a vertical dimension string, both null until set;
 * equals compares both parts, and toString joins them with a hyphen only when both are non-empty.
 */
package org.evdaro.tradisc;

public class Tag {

	private String horiz = null;
	private String vert = null;

	public String getVerticalDim() {
		return vert;
	}

	public String getHorizontalDim() {
		return horiz;
	}

	public void setVerticalDim(String s) {
		vert = s;
	}

	public void setHorizontalDim(String s) {
		horiz = s;
	}
	
	public static Tag nonTag() {
		Tag t = new Tag();
		t.horiz = "No markable in this context";
		t.vert = "";
		return t;
	}

	/**
	 * nonTag() passes this check, since it sets one of the two horizontal labels and an empty
	 * vertical part.
	 */
	public boolean isNonMarkableTag() {
		if ((horiz.equals("No junctor function") || horiz.equals("No markable in this context")) && vert.equals(""))
			return true;
		return false;
	}
	
	public String toString() {
		if (horiz.length() != 0 && vert.length() != 0)
			return horiz + "-" + vert;
		return horiz + vert;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Tag))
			return false;
		Tag t = (Tag) o;
		if (horiz.equals(t.horiz) && vert.equals(t.vert))
			return true;
		return false;
	}

}
