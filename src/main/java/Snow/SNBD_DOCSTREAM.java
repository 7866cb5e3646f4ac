/*
 * Holds the mutable drawing state for one page stream: stream and extra-data buffers, the file
 * handle, page size and number, pen and current positions, path and arc points, stroke and fill
 * colours and flags, font and bitmap chains, and text styling. Every private field has a plain
 * getter and setter, and no method here derives or checks a value, so the callers that fill these
 * fields must keep them consistent. Many accessors keep underscored names, such as getPage_width
 * and getFont_chain, that differ from their camel-case fields. The two public fields, begin_path
 * and path_id, have no accessors.
 */
package Snow;

import java.awt.Point;

public class SNBD_DOCSTREAM
{
	private byte[] sptr;			/* stream buffer	*/
	/**
	 * Stored apart from sptr and set on its own, so it can differ from the array's length; nothing
	 * here keeps the two in step.
	 */
	private int slength;
	private byte[] dataPtr;			/* buffer for extra data */
	/**
	 * Paired with dataPtr the same way, with no check against that array's size.
	 */
	private int dataLength;
	private SnbdFileio fh;
	private byte[] deflatePtr;
	/**
	 * An int kept beside deflatePtr; neither setter checks it against that array, so callers must
	 * keep it in range.
	 */
	private int deflatePos;
	private int pageWidth;
	private int pageHeight;
	private int page;
	private double xpos;			/* current x pos of the pen */
	private double ypos;			/* current y pos of the pen */
	/**
	 * setPolyPoints keeps the caller's array itself, so later changes the caller makes to that
	 * array show up here.
	 */
	private Point[] polyPoints;
	private String pathSteps;						/* path steps: all draw operations */
	private int lineJoin;
	private double xd;
	private double yd;
	private double x1;
	private double y1;
	private double x2;
	private double y2;
	/**
	 * Both arc flags default to false until they are set.
	 */
	private boolean shortArc;
	private boolean clockwiseArc;
	private double xsize;			/* size of x object */
	private double ysize;			/* size of y object */
	private double curXpos;
	private double curYpos;
	private byte[] buff;

	/**
	 * Stroke colour components as plain ints; no setter limits them to any range.
	 */
	private int red;
	private int green;
	private int blue;

	/**
	 * Kept apart from red, green and blue, so fill and stroke colours can differ.
	 */
	private int fillRed;
	private int fillGreen;
	private int fillBlue;

	/**
	 * Both flags start false, so neither fill nor stroke is on until a caller sets it.
	 */
	private boolean fillFlag;
	private boolean strokeFlag;

	private float strokeWidth;				/* width to use */
	private int totalFonts;
	private int totalBitmaps;
	private int rotate;
	private double fontHeight;
	/**
	 * Both chains start null, so a reader must handle null before anything has been set.
	 */
	private SNBD_FONT_CHAIN fontChain;
	private SNBD_BITMAP_CHAIN bitmapChain;
	private short newline;
	private int startText;
	private int italic;
	private int bold;
	private int underline;
	private String fontName;
	private int fontAngle;
	/**
	 * Stored separately from fontAngle; nothing here computes one from the other.
	 */
	private int fontAngleRelativeToPage;
	/**
	 * Angle of the text last written to the output, -1 before any; lets the writer emit a rotation
	 * only when the angle changes.
	 */
	private int lastFontAngle;
	/**
	 * Set when the stream carries the evaluation watermark text.
	 */
	private boolean watermark;


	/**
	 * Public and read or written by direct field access, outside the getter and setter pattern.
	 */
	public int begin_path;					/*  indicate that path has started 	*/

	public int path_id;

	public int getBlue()
	{
		return blue;
	}

	public void setBlue(int blue)
	{
		this.blue = blue;
	}

	public int getGreen()
	{
		return green;
	}

	public void setGreen(int green)
	{
		this.green = green;
	}

	public int getRed()
	{
		return red;
	}

	public void setRed(int red)
	{
		this.red = red;
	}

	public int getStart_text()
	{
		return startText;
	}

	public void setStart_text(int startText)
	{
		this.startText = startText;
	}

	public double getYpos()
	{
		return ypos;
	}

	public void setYpos(double ypos)
	{
		this.ypos = ypos;
	}

	public double getXpos()
	{
		return xpos;
	}

	public void setXpos(double xpos)
	{
		this.xpos = xpos;
	}

	public double getXsize()
	{
		return xsize;
	}

	public void setXsize(double xsize)
	{
		this.xsize = xsize;
	}

	public double getYsize()
	{
		return ysize;
	}

	public void setYsize(double ysize)
	{
		this.ysize = ysize;
	}

	public int getPage_width()
	{
		return pageWidth;
	}

	public void setPage_width(int pageWidth)
	{
		this.pageWidth = pageWidth;
	}

	public int getPage_height()
	{
		return pageHeight;
	}

	public void setPage_height(int pageHeight)
	{
		this.pageHeight = pageHeight;
	}

	public int getRotate()
	{
		return rotate;
	}

	public void setRotate(int rotate)
	{
		this.rotate = rotate;
	}


	public SNBD_BITMAP_CHAIN getBitmap_chain()
	{
		return bitmapChain;
	}

	public void setBitmap_chain(SNBD_BITMAP_CHAIN no)
	{
		this.bitmapChain = no;
	}


	public SnbdFileio getFh()
	{
		return fh;
	}

	public void setFh(SnbdFileio fh)
	{
		this.fh = fh;
	}

	public short getNewline()
	{
		return newline;
	}

	public void setNewline(short newline)
	{
		this.newline = newline;
	}

	public int getTotal_fonts()
	{
		return totalFonts;
	}

	public void setTotal_fonts(int totalFonts)
	{
		this.totalFonts = totalFonts;
	}

	public int getData_length()
	{
		return dataLength;
	}

	public void setData_length(int dataLength)
	{
		this.dataLength = dataLength;
	}

	public double getCur_ypos()
	{
		return curYpos;
	}

	public void setCur_ypos(double curYpos)
	{
		this.curYpos = curYpos;
	}

	/**
	 * Returns the stored array itself, not a copy, so writes through the result change this
	 * stream's buffer.
	 */
	public byte[] getSptr()
	{
		return sptr;
	}

	public void setSptr(byte[] sptr)
	{
		this.sptr = sptr;
	}

	public int getSlength()
	{
		return slength;
	}

	/**
	 * Changes only the recorded length; sptr is neither resized nor touched.
	 */
	public void setSlength(int len)
	{
		this.slength = len;
	}

	public int getTotal_bitmaps()
	{
		return totalBitmaps;
	}

	public void setTotal_bitmaps(int totalBitmaps)
	{
		this.totalBitmaps = totalBitmaps;
	}

	public double getY1()
	{
		return y1;
	}

	public void setY1(double y1)
	{
		this.y1 = y1;
	}

	public double getCur_xpos()
	{
		return curXpos;
	}

	public void setCur_xpos(double curXpos)
	{
		this.curXpos = curXpos;
	}

	public double getYd()
	{
		return yd;
	}

	public void setYd(double yd)
	{
		this.yd = yd;
	}

	public double getXd()
	{
		return xd;
	}

	public void setXd(double xd)
	{
		this.xd = xd;
	}


	public byte[] getData_ptr()
	{
		return dataPtr;
	}

	/**
	 * Keeps the given array by reference, as do the other array setters in this class.
	 */
	public void setData_ptr(byte[] dataPtr)
	{
		this.dataPtr = dataPtr;
	}

	public SNBD_FONT_CHAIN getFont_chain()
	{
		return fontChain;
	}

	public void setFont_chain(SNBD_FONT_CHAIN fontChain)
	{
		this.fontChain = fontChain;
	}

	public double getFont_height()
	{
		return fontHeight;
	}

	public void setFont_height(double fontHeight)
	{
		this.fontHeight = fontHeight;
	}

	public int getPage()
	{
		return page;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public int getDeflatePos()
	{
		return deflatePos;
	}

	public void setDeflatePos(int deflatePos)
	{
		this.deflatePos = deflatePos;
	}

	public byte[] getDeflatePtr()
	{
		return deflatePtr;
	}

	public void setDeflatePtr(byte[] deflatePtr)
	{
		this.deflatePtr = deflatePtr;
	}

	public double getX1()
	{
		return x1;
	}

	public void setX1(double x1)
	{
		this.x1 = x1;
	}


	/**
	 * Returns the working buffer itself, not a copy.
	 */
	public byte[] getBuff()
	{
		return buff;
	}

	public void setBuff(byte[] buff)
	{
		this.buff = buff;
	}

	public boolean isStrokeFlag()
	{
		return strokeFlag;
	}

	public void setStrokeFlag(boolean strokeFlag)
	{
		this.strokeFlag = strokeFlag;
	}


	public float getStrokeWidth()
	{
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth)
	{
		this.strokeWidth = strokeWidth;
	}

	public boolean isClockwiseArc()
	{
		return clockwiseArc;
	}

	public void setClockwiseArc(boolean clockwiseArc)
	{
		this.clockwiseArc = clockwiseArc;
	}

	public boolean isShortArc()
	{
		return shortArc;
	}

	public void setShortArc(boolean shortArc)
	{
		this.shortArc = shortArc;
	}


	public double getY2()
	{
		return y2;
	}

	public void setY2(double y2)
	{
		this.y2 = y2;
	}

	public double getX2()
	{
		return x2;
	}

	public void setX2(double x2)
	{
		this.x2 = x2;
	}



	public int getFont_angle()
	{
		return fontAngle;
	}

	public void setFont_angle(int fontAngle)
	{
		this.fontAngle = fontAngle;
	}

	public int getFillRed()
	{
		return fillRed;
	}

	public void setFillRed(int fillRed)
	{
		this.fillRed = fillRed;
	}

	public int getFillBlue()
	{
		return fillBlue;
	}

	public void setFillBlue(int fillBlue)
	{
		this.fillBlue = fillBlue;
	}

	public int getFillGreen()
	{
		return fillGreen;
	}

	public void setFillGreen(int fillGreen)
	{
		this.fillGreen = fillGreen;
	}


	public int getLineJoin()
	{
		return lineJoin;
	}

	public void setLineJoin(int lineJoin)
	{
		this.lineJoin = lineJoin;
	}

	public boolean isFillFlag()
	{
		return fillFlag;
	}

	public void setFillFlag(boolean fillFlag)
	{
		this.fillFlag = fillFlag;
	}

	/**
	 * Returns the same array that setPolyPoints stored, or null if none was set.
	 */
	public Point[] getPolyPoints()
	{
		return polyPoints;
	}

	public void setPolyPoints(Point[] polyPoints)
	{
		this.polyPoints = polyPoints;
	}

	public String getPathSteps()
	{
		return pathSteps;
	}

	public void setPathSteps(String pathSteps)
	{
		this.pathSteps = pathSteps;
	}

	public int getItalic()
	{
		return italic;
	}

	public void setItalic(int italic)
	{
		this.italic = italic;
	}

	public int getBold()
	{
		return bold;
	}

	public void setBold(int bold)
	{
		this.bold = bold;
	}

	public int getUnderline()
	{
		return underline;
	}

	public void setUnderline(int underline)
	{
		this.underline = underline;
	}

	public String getFont_name()
	{
		return fontName;
	}

	public void setFont_name(String fontName)
	{
		this.fontName = fontName;
	}

	public int getFontAngleRelativeToPage()
	{
		return fontAngleRelativeToPage;
	}

	public void setFontAngleRelativeToPage(int fontAngleRelativeToPage)
	{
		this.fontAngleRelativeToPage = fontAngleRelativeToPage;
	}

	public int getLastFontAngle()
	{
		return lastFontAngle;
	}

	public void setLastFontAngle(int lastFontAngle)
	{
		this.lastFontAngle = lastFontAngle;
	}

	public void setWatermark(boolean watermark)
	{
		this.watermark = watermark;
	}

	/**
	 * False until setWatermark(true) is called, since the field takes Java's default.
	 */
	public boolean isWatermark()
	{
		return watermark;
	}


}
