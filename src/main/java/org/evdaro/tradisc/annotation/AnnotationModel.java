/*
 * Keeps the loaded annotation document and its view in step, giving the caller one place to load,
 * merge, split, save, navigate, tag and count. Loading builds an AnnotationDocument, either from a
 * raw corpus file or from a saved corpus and data pair, then lays out a fresh AnnotationView over
 * it. Navigation and tagging pass the view's current markable number into the document. Failures
 * while loading, merging or splitting come back as AnnotationException carrying only the original
 * message. The delegating methods need a document and view already built by build or rebuild.
 */
package org.evdaro.tradisc.annotation;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.evdaro.tradisc.Location;
import org.evdaro.tradisc.Markable;
import org.evdaro.tradisc.Tag;
import org.evdaro.tradisc.XMLUtilities;
import org.evdaro.tradisc.inputformat.CorpusFormat;
import org.evdaro.tradisc.schema.SchemaException;
import org.evdaro.tradisc.schema.SchemaModel;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class AnnotationModel {
	/**
	 * Supplies the input format and receives schema and format reloads after rebuild.
	 */
	protected Annotator caller;
	/**
	 * Set only by build and setCorpusDocument.
	 */
	private Document corpus;
	protected AnnotationDocument annDoc;
	protected AnnotationView annView;

	public AnnotationModel(Annotator annotator) {
		caller = annotator;
	}

	public void build(File corpusFile, SchemaModel schema)
	throws AnnotationException {
		corpus = XMLUtilities.parseXMLFile(corpusFile,
				false);
		// A null parse result is turned into an error naming the file.
		if (corpus == null)
			throw new AnnotationException(
					"Couldn't parse corpus xml file " + corpusFile.getName());
		CorpusFormat tokenFormat = caller.getInputFormat();
		annDoc = new AnnotationDocument();
		annDoc.build(corpus, schema, tokenFormat, null);
		annView = new AnnotationView(this);
		annView.doLayout(caller.getInputFormat());
	}

	public void rebuild(File annotationFile, File annotationDataFile)
	throws AnnotationException, SchemaException {
		try {
			CorpusFormat tokenFormat = caller.getInputFormat();
			AnnotationDocumentReader adr = new AnnotationDocumentReader(
					annotationFile, annotationDataFile, tokenFormat);
			annDoc = adr.read();
			annView = new AnnotationView(this);
			annView.doLayout(annDoc.getTokenFormat());
			// The schema and format read from the saved files replace the caller's, so the caller
			// matches what was loaded.
			caller.schemaReload(annDoc.getSchema());
			caller.corpusFormatReload(annDoc.getTokenFormat());
		} catch (Exception e) {
			// On any failure no document stays loaded, so later calls that use annDoc throw
			// NullPointerException until a load succeeds.
			annDoc = null;
			throw new AnnotationException(e.getMessage());
		}

	}

	public void mergeWith(File mergeCorpusFile, File mergeDataFile)
	throws AnnotationException, SchemaException {
		try {
			AnnotationDocumentReader adr = new AnnotationDocumentReader(
					mergeCorpusFile, mergeDataFile, caller.getInputFormat());
			AnnotationDocument mergeDoc = adr.read();
			annDoc.mergeWith(mergeDoc);
			// The view is rebuilt and laid out again over the merged document.
			annView = new AnnotationView(this);
			annView.doLayout(caller.getInputFormat());
		}

		catch (Exception e) {
			throw new AnnotationException(e.getMessage());
		}
	}

	/**
	 * Splits the annotation at the view's current element into two pairs of corpus and data files.
	 * The split markable is the first marked element from the current one onward. If none is
	 * found, or it is not in the markable list, the split markable is the markable count, so every
	 * tagged markable lands in the first half.
	 */
	public void splitAnnotation(File corpusFile1, File dataFile1,
			File corpusFile2, File dataFile2)
	throws Exception {
		try {
			// scan current view for split position (first marked element)
			int splitElement = annView.getCurrentElementNum();
			Location l;
			int splitMarkable = -1;
			for (int i = splitElement; i < annDoc.allElements.size(); i++) {
				l = annDoc.allElements.elementAt(i);
				if (l.marked) {
					splitMarkable = annDoc.markables.indexOf(l);
					break;
				}
			}
			if (splitMarkable == -1)
				splitMarkable = annDoc.getMarkableCount();
			System.err.println("splitMarkable: " + splitMarkable);
			System.err.println("splitElement: " + splitElement);

			// splitWrite bounds the corpus elements, shown or not: find the current one among them
			NodeList corpusElements = annDoc.getCorpusDocumentElement().getElementsByTagName("*");
			int splitCorpusElement = 0;
			// Compares node identity, so the current element's node must be among the corpus
			// elements.
			while (corpusElements.item(splitCorpusElement) != annDoc.allElements.elementAt(splitElement).node)
				splitCorpusElement++;

			// write out modified annotation view to two separate files

			AnnotationDocumentWriter adw = new AnnotationDocumentWriter(
					corpusFile1, dataFile1);
			try {
				adw.splitWrite(annDoc, splitMarkable, splitCorpusElement, true);
			} finally {
				adw.close();
			}
			adw = new AnnotationDocumentWriter(corpusFile2, dataFile2);
			try {
				adw.splitWrite(annDoc, splitMarkable, splitCorpusElement, false);
			} finally {
				adw.close();
			}
		} // try

		catch (Exception e) {
			// Only the message survives; the original exception type and stack trace are dropped.
			throw new AnnotationException(e.getMessage());
		}
	}

	/**
	 * Layout errors are printed, not thrown, so the document is rebuilt even when the view cannot
	 * follow.
	 */
	public void rebuildAnnotation() {
		// rebuild annotation document
		annDoc.rebuild();
		try {
			// redo layout in annotation view
			annView.redoLayout();
		} catch (AnnotationException e) {
			System.err.println(e.getMessage());
		}
	}

	public void save(File annotationFile, File annotationDataFile)
	throws AnnotationException, SchemaException, IOException {
		AnnotationDocumentWriter adw = new AnnotationDocumentWriter(
				annotationFile, annotationDataFile);
		// Closing in finally releases both files even when write throws.
		try {
			adw.write(annDoc);
		} finally {
			adw.close();
		}
	}

	public Location move(String command) {
		return annView.move(command);
	}

	public Location getCurrentMarkableLocation() {
		return annView.getCurrentMarkable();
	}

	public Location getCurrentTokenLocation() {
		return annView.getCurrentToken();
	}

	public Location getCurrentElementLocation() {
		return annView.getCurrentElement();
	}

	public int getCurrentTokenNumber() {
		return annView.getCurrentTokenNum();
	}

	public boolean isCurrentPositionStart() {
		if (annView.getCurrentMarkableNum() == 0)
			return true;
		return false;
	}

	public boolean isCurrentPositionEnd() {
		// Compares with the last markable index; with no markables that index is -1.
		if (annView.getCurrentMarkableNum() == (annDoc.getMarkableCount() - 1))
			return true;
		return false;
	}

	public void setTagOnCurrentMarkable(Tag t) {
		System.err.println("setting tag to " + t.toString());
		System.err.println(annView.getCurrentMarkableNum());
		// Tags the markable the view is on, addressed by its number in the document's markable
		// list.
		annDoc.setTagOnMarkableAt(t, annView.getCurrentMarkableNum());
	}

	public void setNoTagOnCurrentMarkable() {
		System.err.println("Setting no Tag.");
		System.err.println(annView.getCurrentMarkableNum());
		annDoc.setNoTagOnMarkableAt(annView.getCurrentMarkableNum());
	}

	public boolean isCurrentMarkableTagged() {
		Location l = annView.getCurrentMarkable();
		if (l.tag != null)
			return true;
		return false;
	}

	public Document getCorpusDocument() {
		return corpus;
	}

	public void setCorpusDocument(Document doc) {
		corpus = doc;
	}

	public int getTagCount(Tag t) {
		return annDoc.getTagCount(t);
	}

	public int getWindowTagCount(Tag t, int start, int end) {
		return annDoc.getWindowTagCount(t, start, end);
	}

	public double getDistributionFor(Vector<Markable> v, Tag t) {
		return annDoc.getDistributionFor(v, t);
	}

	public int countAnnotatedMarkables() {
		return annDoc.countAnnotatedMarkables();
	}

	/**
	 * Tag distribution per normfact tokens, rounded to two decimals. For example, a distribution
	 * of 12 in 4000 tokens with normfact 1000 gives 12 / 4.0 = 3.0. A normfact below 1 returns 0
	 * instead of dividing by zero or by a negative.
	 */
	public double getNormalizedDistributionFor(Vector<Markable> v, Tag t,
			int normfact) {
		if (normfact < 1)
			return 0.00;
		double d = (Math.round((annDoc.getDistributionFor(v, t) / ((double) annDoc
				.getTokenCount() / normfact)) * 100.00)) / 100.00;
		return d;
	}

	/**
	 * Same scaling for the total tag count. For example, 7 tags in 3000 tokens with constant 1000
	 * gives 7 / 3.0 = 2.333, which is scaled to 233.33, rounded to 233 and divided back to 2.33.
	 */
	public double getNormalizedTagCount(Tag t, int constant) {
		if (constant < 1)
			return 0.00;
		double d = (Math.round((annDoc.getTagCount(t) / ((double) annDoc
				.getTokenCount() / constant)) * 100.00)) / 100.00;
		return d;
	}

	/**
	 * Counts annotated markables between start and end by delegating to the document.
	 */
	public int getWindowMarkableCount(int start, int end) {
		return annDoc.countAnnotatedMarkablesInWindow(start, end);
	}
}
