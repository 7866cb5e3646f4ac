/*
 * Holds one font's working state as plain fields: font-program data such as charstrings,
 * subroutines, encodings and hints, plus drawing state such as a GeneralPath, line style, fill and
 * stroke colour, scales and two sets of transform terms. Most fields are package-private and are
 * read or written directly by other classes in the package; the private ones are reached only
 * through the accessor pairs below. setMatrices is the one method that fills several fields at
 * once, copying from a GraphicsState, so it and the individual matrix setters overwrite each other
 * in whichever order they are called.
 */
package com.quanelix.pdf;

import Snow.SNBD_EXTSTREAM;

import java.awt.geom.GeneralPath;

public class TYPE1_FONT
{
	private Object hdc; //HDC 
    /**
     * Starts as null; nothing in this class creates the path, so code that appends to it must
     * assign one first.
     */
    GeneralPath path;
    private int lineWidth;
    private int lineCap;
    private int lineJoin;
    private int miterLimit;
    private int fill_red, fill_green, fill_blue;
    private int stroke_red, stroke_green, stroke_blue;
    int glyphCount;
	int         subrCount;	
	int         charStringCount;
	/**
	 * Declared without an initializer, so it stays null until assigned; nothing in this class ties
	 * its length to STACK_SIZE.
	 */
	int []      operandStack;
	int         ascent;
	int         descent;
	byte [][]    charStrings;	
	private Object []     char_objs;
	private int []      char_byte_counts;	
	int         hintCount;
    int         fontFlags;
    int         nominalWidthX;
    CmapSubtable   decoder; 
    /**
     * subrs and subrLengths are separate arrays; nothing in this class keeps their lengths or
     * entries in step, so code that indexes one must bound-check against the other.
     */
    byte [][]   subrs;
    int []      subrLengths;
    byte [][]   glyphData;
    int []      glyphLengths;
    int       encodingStart;
    int       encodingEnd;
    private double x_scale, y_scale, origin_x, origin_y;
	private int char_width, char_height;
	private double []      coords;
	private double ctm_a, ctm_b, ctm_c, ctm_d, ctm_x, ctm_y;
	private double cm_a, cm_b, cm_c, cm_d;
	private int lenIV;
	private int num_glyphs;

	double textScaleX, textScaleY;

	int hintMode;
	int hintLimit;
	int weight;
	int styleFlags;
	
	byte [] fontData;
	
	int currentX;
	int currentY;

	
	boolean embedded;
	boolean subset;
	
	int [] glyphIds;
	String [] glyphNames;
	
	int version;
	int nameCount;
	
	int nameFlags;
	String [] altNames;
	int [] altIndices;
	
	int glyphIndex;
	int [] unicodes;
	int [] widths2;

	int encodingCount;
	
	boolean hasEncoding;
	int encodingOffset;
	int [] encodingValues;
	/**
	 * Three levels of byte arrays, each level sized independently and null until assigned.
	 */
	byte [][][] encodingBytes;
	
	/**
	 * A compile-time constant, so Java inlines 50 into code that reads it; changing it requires
	 * recompiling those classes too.
	 */
	public static final int STACK_SIZE  =     50;

	byte [][][] hintStreams;
	int [][] hintIndices;
	byte [][]   globalSubrs;
	int []      globalSubrLengths;
	int         globalSubrBias;
    int hintLimitIndex;
    int []   hintOffsets;
	
	int subroutineCount;
	private SNBD_EXTSTREAM pExtractStream;

	/* read by FontParser/TrueTypeLoader/FontFactory */
	CharMap charMap;
	boolean isCid;
	int fontDictCount;
	int [] fontDictOffsets;
	int fontFormat;
	boolean isOpenType;
	int retryMode;
	int flags;
	int paintType;
	boolean isFixedPitch;
	boolean symbolic;
	boolean loaded;
	byte [] fontName;
	byte [] buffer;
	double fontMatrixA, fontMatrixB;
	int charCount;
	int charstringCount;
	int hintIndex;
	int stemWidth;
	int flexCount;
	int [] flexX, flexY;
	int accentOffsetX, accentOffsetY;
	int strokeOffset;
	double strokeScale, hScale, vScale;
	int boundsLeft, boundsTop, boundsRight, boundsBottom;
	private int subrDepth;

	void setSubrDepth(int subrDepth)
	{
		this.subrDepth = subrDepth;
	}
	
	/**
	 * Returns 0 until setLineWidth is called, as Java defaults int fields to zero.
	 */
	int getLineWidth()
	{
        return lineWidth;
    }

    void setLineWidth(int lineWidth)
    {
        this.lineWidth = lineWidth;
    }

    int getLineCap()
    {
        return lineCap;
    }

    void setLineCap(int lineCap)
    {
        this.lineCap = lineCap;
    }

    int getLineJoin()
    {
        return lineJoin;
    }

    void setLineJoin(int lineJoin)
    {
        this.lineJoin = lineJoin;
    }

    int getMiterLimit()
    {
        return miterLimit;
    }

    void setMiterLimit(int miterLimit)
    {
        this.miterLimit = miterLimit;
    }


	/**
	 * Package-private getter paired with a public setter, so code outside the package can set
	 * fill_red but not read it back.
	 */
	int getFill_red()
	{
		return fill_red;
	}
	public void setFill_red(int fill_red)
	{
		this.fill_red = fill_red;
	}
	
	
	
	public Object getHdc()
	{
		return hdc;
	}
	
	public void setHdc(Object hdc)
	{
		this.hdc = hdc;
	}



	/**
	 * Returns the stored array itself, not a copy, so writes by the caller change this font's
	 * counts directly.
	 */
	public int[] getChar_byte_counts()
	{
		return char_byte_counts;
	}
	public void setChar_byte_counts(int[] char_byte_counts)
	{
		this.char_byte_counts = char_byte_counts;
	}
	
	public double getOrigin_x()
	{
		return origin_x;
	}
	public void setOrigin_x(double origin_x)
	{
		this.origin_x = origin_x;
	}
	
	public double getOrigin_y()
	{
		return origin_y;
	}
	
	public void setOrigin_y(double origin_y)
	{
		this.origin_y = origin_y;
	}
	
	public Object[] getChar_objs()
	{
		return char_objs;
	}
	
	/**
	 * Stores the caller's array reference, so later changes the caller makes to that array show up
	 * here.
	 */
	public void setChar_objs(Object[] char_objs)
	{
		this.char_objs = char_objs;
	}
	
	public double getCtm_c()
	{
		return ctm_c;
	}
	
	public void setCtm_c(double ctm_c)
	{
		this.ctm_c = ctm_c;
	}
	
	public double getCtm_b()
	{
		return ctm_b;
	}
	
	public void setCtm_b(double ctm_b)
	{
		this.ctm_b = ctm_b;
	}
	
	public double getCtm_a()
	{
		return ctm_a;
	}
	
	public void setCtm_a(double ctm_a)
	{
		this.ctm_a = ctm_a;
	}
	
	public int getStroke_blue()
	{
		return stroke_blue;
	}
	
	public void setStroke_blue(int stroke_blue)
	{
		this.stroke_blue = stroke_blue;
	}
	
	public int getFill_green()
	{
		return fill_green;
	}
	
	public void setFill_green(int fill_green)
	{
		this.fill_green = fill_green;
	}
	
	public int getFill_blue()
	{
		return fill_blue;
	}
	
	public void setFill_blue(int fill_blue)
	{
		this.fill_blue = fill_blue;
	}
	
	public int getStroke_green()
	{
		return stroke_green;
	}
	
	public void setStroke_green(int stroke_green)
	{
		this.stroke_green = stroke_green;
	}
	
	public int getStroke_red()
	{
		return stroke_red;
	}
	
	public void setStroke_red(int stroke_red)
	{
		this.stroke_red = stroke_red;
	}
	
	public double getCtm_d()
	{
		return ctm_d;
	}
	
	public void setCtm_d(double ctm_d)
	{
		this.ctm_d = ctm_d;
	}
	
	public double getCtm_x()
	{
		return ctm_x;
	}
	
	public void setCtm_x(double ctm_x)
	{
		this.ctm_x = ctm_x;
	}
	
	public double getCtm_y()
	{
		return ctm_y;
	}
	
	public void setCtm_y(double ctm_y)
	{
		this.ctm_y = ctm_y;
	}
	

	/** Takes the glyph transforms from the graphics state: the text matrix into ctm (glyph space to
	 *  user space, scaled by the caller for the font size) and the CTM into cm (user space to page). */
	void setMatrices(GraphicsState gs)
	{
		// Only the four linear terms are copied; ctm_x and ctm_y keep whatever setCtm_x and
		// setCtm_y last stored, or 0.0 if never set, and cm has no translation terms at all.
		ctm_a = gs.textMatrixA;
		ctm_b = gs.textMatrixB;
		ctm_c = gs.textMatrixC;
		ctm_d = gs.textMatrixD;
		// This overwrites any values set earlier through setCm_a to setCm_d, so call those after
		// setMatrices if they must win.
		cm_a = gs.ctmA;
		cm_b = gs.ctmB;
		cm_c = gs.ctmC;
		cm_d = gs.ctmD;
	}

	public double getCm_b()
	{
		return cm_b;
	}
	
	public void setCm_b(double cm_b)
	{
		this.cm_b = cm_b;
	}
	
	public double getCm_a()
	{
		return cm_a;
	}
	
	public void setCm_a(double cm_a)
	{
		this.cm_a = cm_a;
	}
	
	public double getCm_c()
	{
		return cm_c;
	}
	
	public void setCm_c(double cm_c)
	{
		this.cm_c = cm_c;
	}
	
	public double[] getCoords()
	{
		return coords;
	}
	
	/**
	 * Keeps the given reference without copying; null is accepted, and getCoords then returns
	 * null.
	 */
	public void setCoords(double[] coords)
	{
		this.coords = coords;
	}

	public int getChar_width()
	{
		return char_width;
	}
	public void setChar_width(int char_width)
	{
		this.char_width = char_width;
	}

	public int getLenIV()
	{
		return lenIV;
	}
	public void setLenIV(int lenIV)
	{
		this.lenIV = lenIV;
	}

	public int getNum_glyphs()
	{
		return num_glyphs;
	}
	public void setNum_glyphs(int num_glyphs)
	{
		this.num_glyphs = num_glyphs;
	}

	public double getCm_d()
	{
		return cm_d;
	}
	public void setCm_d(double cm_d)
	{
		this.cm_d = cm_d;
	}

	public double getX_scale()
	{
		return x_scale;
	}
	public void setX_scale(double x_scale)
	{
		this.x_scale = x_scale;
	}
	
	public double getY_scale()
	{
		return y_scale;
	}
	public void setY_scale(double y_scale)
	{
		this.y_scale = y_scale;
	}

	public int getChar_height()
	{
		return char_height;
	}
	public void setChar_height(int char_height)
	{
		this.char_height = char_height;
	}

	/**
	 * Returns the stored stream reference, which is null until setpExtractStream is called.
	 */
	public SNBD_EXTSTREAM getpExtractStream() {
		return pExtractStream;
	}

	public void setpExtractStream(SNBD_EXTSTREAM pExtractStream) {
		this.pExtractStream = pExtractStream;
	}
}
