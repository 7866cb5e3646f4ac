/*
 * Holds the six annotation defaults given to the constructor, and the getters return them as they
 * were passed. Nothing in the class changes them after construction.
 */
package com.quanelix.common.utils;

import java.awt.Color;

/**
 * The default colours, font and line weight given to new annotations.
 */
public class AnnotationProperties {

	private Color foregroundColor;
	private Color backgroundColor;
	private String fontFace;
	private boolean fontBold;
	private int fontSize;
	private int lineWeight;

	/**
	 * Values are stored without checks, so a null colour or a zero or negative size or weight
	 * reaches callers unchanged.
	 */
	public AnnotationProperties(Color foregroundColor, Color backgroundColor, String fontFace,
			boolean fontBold, int fontSize, int lineWeight) {
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
		this.fontFace = fontFace;
		this.fontBold = fontBold;
		this.fontSize = fontSize;
		this.lineWeight = lineWeight;
	}

	public Color getForegroundColor() {
		return foregroundColor;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public String getFontFace() {
		return fontFace;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getLineWeight() {
		return lineWeight;
	}
}
