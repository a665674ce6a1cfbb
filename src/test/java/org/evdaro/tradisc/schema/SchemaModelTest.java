/*
 * Tests SchemaModel on its own, without the GUI. It covers how markables are matched against cell
 * entries, including wildcard values, and which tags a markable then gets. It also covers how
 * renaming and deleting rows and columns change those tags, and how SchemaReader refuses malformed
 * XML. Most tests start from the fixture schema returned by Ui.schema().
 */
package org.evdaro.tradisc.schema;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.evdaro.tradisc.Markable;
import org.evdaro.tradisc.Tag;
import org.evdaro.tradisc.Ui;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The rules of the schema: markables and their tags, and what a schema file must hold.
 */
public class SchemaModelTest {

	/**
	 * Builds a Markable from its name and alternating attribute name/value pairs, so
	 * markable("token", "f", "so") carries the single attribute f=so; an odd count of strings
	 * throws ArrayIndexOutOfBoundsException on the last pair.
	 */
	private static Markable markable(String name, String... attributes) {
		Hashtable<String, String> a = new Hashtable<String, String>();
		for (int i = 0; i < attributes.length; i += 2)
			a.put(attributes[i], attributes[i + 1]);
		return new Markable(name, a);
	}

	@Test
	public void wildcardsApplyThroughContainsAndGetTagsFor() {
		SchemaModel s = Ui.schema();
		Vector<Markable> cell = new Vector<Markable>();
		cell.add(markable("token", "f", "*ever*"));
		// Cells are addressed as (row, column), with tag columns starting at 1.
		s.setValueAt(cell, 1, 1);
		cell = new Vector<Markable>();
		cell.add(markable("token", "f", "how*"));
		cell.add(markable("token", "f", "so"));
		s.setValueAt(cell, 1, 2);

		// Extra attributes on the markable, here pos, do not stop a match, but the element name
		// must be the same, as the "w" case shows.
		assertTrue(s.contains(markable("token", "f", "However", "pos", "ADV")));
		assertTrue(s.contains(markable("token", "f", "whatever")));
		assertFalse(s.contains(markable("w", "f", "whatever")));
		assertFalse(s.contains(markable("token", "f", "but")));
		// Tags come in row-major order: "however" matches *ever* in (1,1), local-contrast, then
		// how* in (1,2), global-contrast; "so" hits the fixture's cause row before the contrast
		// row.
		assertEquals("[local-contrast, global-contrast]", s.getTagsFor(markable("token", "f", "however")).toString());
		assertEquals("[global-cause, global-contrast]", s.getTagsFor(markable("token", "f", "so")).toString());
		assertTrue(s.containsTagforMarkable(markable("token", "f", "so"), s.getTagAtPosition(1, 2)));
		assertFalse(s.containsTagforMarkable(markable("token", "f", "so"), s.getTagAtPosition(0, 1)));
		// A markable that matches no cell gets an empty Vector rather than null.
		assertEquals(new Vector<Tag>(), s.getTagsFor(markable("token", "f", "but")));
	}

	@Test
	public void aFlaggedMarkableOffersTheNonTagAfterItsCells() {
		SchemaModel s = Ui.schema();
		Vector<Tag> tags = s.getTagsFor(Ui.token("but"));
		// The fixture flags "but" as sometimes not a markable, so the non-markable tag is appended
		// after the tags of its cells and cleared again with the flag.
		assertEquals("[local-contrast, global-contrast, No markable in this context]", tags.toString());
		assertTrue(tags.lastElement().isNonMarkableTag());
		s.setNonElement(Ui.token("but"), false);
		assertEquals("[local-contrast, global-contrast]", s.getTagsFor(Ui.token("but")).toString());
	}

	@Test
	public void tagsFollowRenamedAndDeletedDimensions() {
		SchemaModel s = Ui.schema();
		// Tag names are derived from the current column and row names, so renaming row 0 and
		// column 2 turns the fixture's tag for "so" into wide-reason.
		s.setRowHead("reason", 0);
		s.setColumnHead("wide", 2);
		assertEquals("[wide-reason]", s.getTagsFor(Ui.token("so")).toString());
		// Deleting column 1 leaves "because" with no tags, while "but" keeps its flag because it
		// still sits in column 2; removing row 1 then drops "but" and leaves a single markable.
		s.delCol(1);
		assertEquals("[]", s.getTagsFor(Ui.token("because")).toString());
		assertTrue(s.isNonElement(Ui.token("but")));
		s.delRow(1);
		assertFalse(s.contains(Ui.token("but")));
		assertEquals(1, s.getAllMarkables().size());
	}

	private static SchemaModel parse(String xml) throws Exception {
		return SchemaReader.parseSchema(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement());
	}

	@Test
	public void malformedSchemasAreRefused() throws Exception {
		// Each string breaks one rule in turn: a wrong root element, a duplicate column name, an
		// empty row name, more cells than columns, a markable without element, an attribute
		// without a name, and no rows at all.
		String[] bad = {
				"<schema><column name=\"a\"/><row name=\"r\"><cell/></row></schema>",
				"<raibleschema><column name=\"a\"/><column name=\"a\"/><row name=\"r\"><cell/><cell/></row></raibleschema>",
				"<raibleschema><column name=\"a\"/><row name=\"\"><cell/></row></raibleschema>",
				"<raibleschema><column name=\"a\"/><row name=\"r\"><cell/><cell/></row></raibleschema>",
				"<raibleschema><column name=\"a\"/><row name=\"r\"><cell><markable/></cell></row></raibleschema>",
				"<raibleschema><column name=\"a\"/><row name=\"r\"><cell><markable element=\"t\"><attribute value=\"v\"/></markable></cell></row></raibleschema>",
				"<raibleschema><column name=\"a\"/></raibleschema>" };
		for (String xml : bad) {
			try {
				parse(xml);
				fail(xml);
			} catch (SchemaException e) {
				// refused
			}
		}
		// One column and one row holding one empty cell is the smallest schema accepted.
		assertEquals(1, parse("<raibleschema><column name=\"a\"/><row name=\"r\"><cell/></row></raibleschema>").getRowCount());
	}
}
