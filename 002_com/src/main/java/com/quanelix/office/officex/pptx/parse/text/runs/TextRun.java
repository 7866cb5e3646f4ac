package com.quanelix.office.officex.pptx.parse.text.runs;

/**
 * 
 * A run interface.
 *
 */
public interface TextRun {

}
