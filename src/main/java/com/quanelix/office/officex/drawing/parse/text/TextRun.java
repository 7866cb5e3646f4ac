package com.quanelix.office.officex.drawing.parse.text;

/**
 * 
 * A run interface.
 *
 */
public interface TextRun {

	/** An independent copy of the run. */
	TextRun copy();

	/** The text of the run. */
	String toString();
}
