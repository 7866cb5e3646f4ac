/*
 * Mutable state holder for one font being read or drawn. It keeps glyph program tables
 * (charstrings, subrs and their lengths), encoding and glyph-name tables, metrics and bounds. It
 * also keeps drawing state: colour components, ctm and cm matrix terms, origin, scale and an
 * output path. Apart from setMatrices, which copies eight matrix terms from a GraphicsState, each
 * method reads or writes one private field. Nothing is checked or copied, so values must be set
 * before they are read.
 */
package com.quanelix.pdf;

import Snow.SNBD_EXTSTREAM;

import java.awt.geom.GeneralPath;

public class TYPE1_FONT {

	/**
	 * Typed Object so any drawing context can be stored; the class itself only hands it back
	 * through getHdc.
	 */
	private Object hdc;
	GeneralPath path;

	private int pathFlags;
	boolean hasHints;

	private int charWidth;
	private int charHeight;

	/**
	 * Private, so reachable only through getChar_byte_counts and setChar_byte_counts, which share
	 * the caller's array rather than copying it.
	 */
	private int[] charByteCounts;
	private Object[] charObjs;

	public static final int STACK_SIZE = 50;
	boolean isSymbolic;
	boolean isFixedPitch;
	int[] charCodes;

	int charCount;
	int subrCount;
	int charstringCount;
	byte [][] charstrings;
	byte [][] subrs;
	int [] subrLengths;

	byte [][] fontFileParts;

	int [] partLengths;

	int stemWidth;
	int ascent;
	int descent;
	private int lenIV;
	/**
	 * Private scale factors reached through getX_scale and getY_scale; setMatrices leaves them
	 * unchanged.
	 */
	private double xScale;
	private double yScale;
	int boundsLeft;
	int boundsBottom;
	int boundsRight;
	int boundsTop;
	double fontMatrixA;
	double fontMatrixB;
	byte [] fontData;

	int [] glyphIds;
	String [] glyphNames;

	int [] altCodes;
	String [] altNames;

	int encodingIndex;
	int flexCount;
	CharMap encodingTable;
	int encodingType;
	int glyphIndex;
	int glyphOffset;
	int glyphLength;

	int hintCount;
	int hintIndex;

	int fontFlags;

	int rotation;
	/**
	 * Exposed as getNum_glyphs and setNum_glyphs; no method keeps it in step with charCount or
	 * charstringCount.
	 */
	private int numGlyphs;
	/**
	 * setCoords stores the caller's array itself, so later changes to that array show through
	 * getCoords.
	 */
	private double[] coords;
	int codeOffset;

	int nameCount;

	int[] sidebearings;
	int version;
	int [] glyphHeights;
	int [] glyphWidths;

	byte[][][] charstringSets;
	int[][] hintRanges;
	int stackDepth;
	int[] stackValues;
	/**
	 * Only getpExtractStream and setpExtractStream touch this field.
	 */
	private SNBD_EXTSTREAM extractStream;

	int getPathFlags() {
		return pathFlags;
	}

	void setPathFlags(int pathFlags) {
		this.pathFlags = pathFlags;
	}

	int getPathCount() {
		return pathCount;
	}

	void setPathCount(int pathCount) {
		this.pathCount = pathCount;
	}

	private int pathCount;

	int getPathIndex() {
		return pathIndex;
	}

	void setPathIndex(int pathIndex) {
		this.pathIndex = pathIndex;
	}

	private int pathIndex;

	int getPathLimit() {
		return pathLimit;
	}

	void setPathLimit(int pathLimit) {
		this.pathLimit = pathLimit;
	}

	private int pathLimit;

	int getFillRed() {
		return fillRed;
	}

	/**
	 * Writes the same fillRed field that the package-private getFillRed reads, despite the
	 * different naming.
	 */
	public void setFill_red(final int fill_red) {
		fillRed = fill_red;
	}

	private int fillRed;

	public Object getHdc() {
		return hdc;
	}

	public void setHdc(final Object hdc) {
		this.hdc = hdc;
	}

	public int[] getChar_byte_counts() {
		return charByteCounts;
	}

	public void setChar_byte_counts(final int[] char_byte_counts) {
		charByteCounts = char_byte_counts;
	}

	public double getOrigin_x() {
		return originX;
	}

	public void setOrigin_x(final double origin_x) {
		originX = origin_x;
	}

	private double originX;

	public double getOrigin_y() {
		return originY;
	}

	public void setOrigin_y(final double origin_y) {
		originY = origin_y;
	}

	private double originY;

	public Object[] getChar_objs() {
		return charObjs;
	}

	public void setChar_objs(final Object[] char_objs) {
		charObjs = char_objs;
	}

	public double getCtm_c() {
		return ctmC;
	}

	public void setCtm_c(final double ctm_c) {
		ctmC = ctm_c;
	}

	private double ctmC;

	public double getCtm_b() {
		return ctmB;
	}

	public void setCtm_b(final double ctm_b) {
		ctmB = ctm_b;
	}

	private double ctmB;

	public double getCtm_a() {
		return ctmA;
	}

	public void setCtm_a(final double ctm_a) {
		ctmA = ctm_a;
	}

	private double ctmA;

	/**
	 * Copies only the four ctm and four cm terms; ctmX and ctmY keep their old values and must be
	 * set separately.
	 */
	public void setMatrices(final GraphicsState gstate) {
		setCtm_a(gstate.ctmA);
		setCtm_b(gstate.ctmB);
		setCtm_c(gstate.ctmC);
		setCtm_d(gstate.ctmD);
		setCm_a(gstate.cmA);
		setCm_b(gstate.cmB);
		setCm_c(gstate.cmC);
		setCm_d(gstate.cmD);
	}

	public int getStroke_blue() {
		return strokeBlue;
	}

	public void setStroke_blue(final int stroke_blue) {
		strokeBlue = stroke_blue;
	}

	private int strokeBlue;

	public int getFill_green() {
		return fillGreen;
	}

	public void setFill_green(final int fill_green) {
		fillGreen = fill_green;
	}

	private int fillGreen;

	public int getFill_blue() {
		return fillBlue;
	}

	public void setFill_blue(final int fill_blue) {
		fillBlue = fill_blue;
	}

	private int fillBlue;

	public int getStroke_green() {
		return strokeGreen;
	}

	public void setStroke_green(final int stroke_green) {
		strokeGreen = stroke_green;
	}

	private int strokeGreen;

	public int getStroke_red() {
		return strokeRed;
	}

	public void setStroke_red(final int stroke_red) {
		strokeRed = stroke_red;
	}

	private int strokeRed;

	public double getCtm_d() {
		return ctmD;
	}

	public void setCtm_d(final double ctm_d) {
		ctmD = ctm_d;
	}

	public double getCtm_x() {
		return ctmX;
	}

	public void setCtm_x(final double ctm_x) {
		ctmX = ctm_x;
	}

	private double ctmD;

	public double getCtm_y() {
		return ctmY;
	}

	public void setCtm_y(final double ctm_y) {
		ctmY = ctm_y;
	}

	private double ctmX;
	private double ctmY;

	public double getCm_b() {
		return cmB;
	}

	public void setCm_b(final double cm_b) {
		cmB = cm_b;
	}

	private double cmB;

	public double getCm_a() {
		return cmA;
	}

	public void setCm_a(final double cm_a) {
		cmA = cm_a;
	}

	private double cmA;

	public double getCm_c() {
		return cmC;
	}

	public void setCm_c(final double cm_c) {
		cmC = cm_c;
	}

	private double cmC;

	public double[] getCoords() {
		return coords;
	}

	public void setCoords(final double[] coords) {
		this.coords = coords;
	}

	public int getChar_width() {
		return charWidth;
	}

	public void setChar_width(final int char_width) {
		charWidth = char_width;
	}

	public int getLenIV() {
		return lenIV;
	}

	public void setLenIV(final int lenIV) {
		this.lenIV = lenIV;
	}

	public int getNum_glyphs() {
		return numGlyphs;
	}

	public void setNum_glyphs(final int num_glyphs) {
		numGlyphs = num_glyphs;
	}

	public double getCm_d() {
		return cmD;
	}

	public void setCm_d(final double cm_d) {
		cmD = cm_d;
	}

	private double cmD;

	public double getX_scale() {
		return xScale;
	}

	public void setX_scale(final double x_scale) {
		xScale = x_scale;
	}

	public double getY_scale() {
		return yScale;
	}

	public void setY_scale(final double y_scale) {
		yScale = y_scale;
	}

	public int getChar_height() {
		return charHeight;
	}

	public void setChar_height(final int char_height) {
		charHeight = char_height;
	}

	public SNBD_EXTSTREAM getpExtractStream() {
		return extractStream;
	}

	public void setpExtractStream(final SNBD_EXTSTREAM pExtractStream) {
		this.extractStream = pExtractStream;
	}

}
