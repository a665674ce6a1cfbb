/*
 * Checked exception thrown when an annotation fails to load, merge or split.
 */
package org.evdaro.tradisc.annotation;

public class AnnotationException extends Exception {
	public AnnotationException() {
		super();
	}
	
	public AnnotationException(String e) {
		super(e);
	}
}
