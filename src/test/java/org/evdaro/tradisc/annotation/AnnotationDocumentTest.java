/*
 * Checks AnnotationDocument's tag counts and annotated-markable counts, over the whole text and
 * inside token windows. Each test builds a fresh document from the test corpus with document(),
 * tags markables by index and reads the counts back. Markable 0 is "because", 1 is "but" and 2 is
 * "so".
 */
package org.evdaro.tradisc.annotation;

import static org.junit.Assert.*;

import org.evdaro.tradisc.Tag;
import org.evdaro.tradisc.Ui;
import org.evdaro.tradisc.XMLUtilities;
import org.evdaro.tradisc.inputformat.CorpusFormat;
import org.evdaro.tradisc.schema.SchemaModel;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The counts of AnnotationDocument that the evaluation rests on, on the test corpus: "because" is
 * token 2, "but" token 8, "so" token 10.
 */
public class AnnotationDocumentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a new document for each test from a corpus file in the temporary folder, using the
	 * standard corpus format and Ui's schema; the last build argument is null.
	 */
	private AnnotationDocument document() throws Exception {
		CorpusFormat f = new CorpusFormat();
		f.setTraDiscStandard();
		AnnotationDocument doc = new AnnotationDocument();
		doc.build(XMLUtilities.parseXMLFile(Ui.corpus(tmp.getRoot(), "c.xml"), false), Ui.schema(), f, null);
		return doc;
	}

	@Test
	public void windowCountsTakeTheMarkablesWhoseTokensLieInTheWindow() throws Exception {
		AnnotationDocument doc = document();
		SchemaModel s = doc.getSchema();
		// The tag at schema row 0, column 1 goes on markables 0 and 2; a different tag goes on
		// markable 1.
		Tag cause = s.getTagAtPosition(0, 1);
		doc.setTagOnMarkableAt(cause, 0);
		doc.setTagOnMarkableAt(s.getTagAtPosition(1, 2), 1);
		doc.setTagOnMarkableAt(cause, 2);

		assertEquals(2, doc.getTagCount(cause));
		// Windows are zero-based token ranges with the start included and the end excluded: [0,5)
		// holds "because" (2), [3,10) misses "so" (10) and [3,11) catches it.
		assertEquals(1, doc.getWindowTagCount(cause, 0, 5));
		assertEquals(0, doc.getWindowTagCount(cause, 3, 10));
		assertEquals(1, doc.getWindowTagCount(cause, 3, 11));
		assertEquals(2, doc.getWindowTagCount(cause, 0, 13));
		assertEquals(1, doc.countAnnotatedMarkablesInWindow(0, 5));
		assertEquals(2, doc.countAnnotatedMarkablesInWindow(5, 13));
		assertEquals(3, doc.countAnnotatedMarkablesInWindow(0, 13));
		// [11,13) lies after "so", so it holds no annotated markable.
		assertEquals(0, doc.countAnnotatedMarkablesInWindow(11, 13));
	}

	@Test
	public void nonMarkableTagsAndUntaggedMarkablesAreNotCountedAsAnnotated() throws Exception {
		AnnotationDocument doc = document();
		doc.setTagOnMarkableAt(doc.getSchema().getTagAtPosition(0, 1), 0);
		// Tag.nonTag() on markable 1 does not count as an annotation, so both counts stay at 1.
		doc.setTagOnMarkableAt(Tag.nonTag(), 1);
		assertEquals(1, doc.countAnnotatedMarkables());
		assertEquals(1, doc.countAnnotatedMarkablesInWindow(0, 13));
		// Clearing the tag of markable 0 leaves no annotated markable.
		doc.setNoTagOnMarkableAt(0);
		assertEquals(0, doc.countAnnotatedMarkables());
	}
}
