package Snow;

import com.quanelix.licensing.v4.common.Enums;

/**
 * Holds the state of one drawing stream: the byte buffer and read position, frame origin and size,
 * resolution, current path and clip, fill and stroke colours, line attributes and saved text
 * state. The fields are plain holders, and nothing here checks ranges or parses data.
 */
public class SNBD_EXTSTREAM
{
    public SNBD_EXTSTREAM()
    {
		// Clip state starts as 20 slots, each 0. A later setClip_id can replace the array with one
		// of any length.
		setClip_id(new int[20]);

		for (int x = 0; x < 20; x++)
		{
			getClip_id()[x] = 0;
		}
    }

	/**
	 * <code>data: </code> Data stream.
	 */
	private byte[]		data;
	
	/**
	 * <code>itpos: </code> A pointer to the current position in the data 
	 * stream.
	 */
	public int			itpos;
	
	/**
	 * <code>originX:</code> X value of the frame origin.
	 */
	int				originX;
	
	/**
	 * <code>originY: </code> Y value of the frame origin.
	 */
	int				originY;
	
	/**
	 * <code>width: </code> Width of the frame.
	 */
	int				width;
	
	/**
	 * <code>height: </code> Height of the frame.
	 */
	int				height;
	
	/**
	 * <code>xdpi: </code> Resolution.
	 */
	private int				xdpi;
	
	/**
	 * <code>ydpi: </code> Resolution.
	 */
	private int				ydpi;
	
	/**
	 * <code>length: </code> Length of data stream.
	 */
	private int				length;
	
	/**
	 * <code>pendingCount: </code> Pending count, cleared on reset.
	 */
	int    			pendingCount;
	
	/**
	 * <code>format: </code> Color format.
	 */
	private int				format;
	
	/**
	 * <code>startText: </code> Pointer to start of text string.
	 */
	private int				startText;
	
	/**
	 * <code>pathStringLength: </code> Length of current string.
	 */
	private int				pathStringLength;
	
	/**
	 * <code>pathId: </code> Current path ID.
	 */
	private int				pathId;
	
	/**
	 * <code>clipId: </code> The clip currently in use.
	 */
	private int             clipId[];
	
	/**
	 * <code>beginPath: </code> Non-zero if a path is currently 
	 * open.
	 */
	private int				beginPath;
	
	/**
	 * <code>fillPath: </code> Non-zero if fill mode.
	 */
	private int				fillPath;
	
	/**
	 * <code>fillRed: </code> Red for fill color.
	 */
	private int				fillRed;
	
	/**
	 * <code>fillGreen: </code> Green for fill color.
	 */
	private int				fillGreen;
	
	/**
	 * <code>fillBlue: </code> Blue for fill color.
	 */
	private int				fillBlue;
	
	/**
	 * <code>strokeRed: </code> Red for stroke color.
	 */
	private int				strokeRed;
	
	/**
	 * <code>strokeGreen: </code> Green for stroke color.
	 */
	private int				strokeGreen;
	
	/**
	 * <code>strokeBlue: </code> Blue for stroke color.
	 */
	private int				strokeBlue;
	
	/**
	 * <code>curLineWidth: </code> Line width for stroking a path.
	 */
	private double				curLineWidth;
	
	/**
	 * <code>opacityFill: </code> Opacity for filling a path.
	 */
	private double				opacityFill;
	
	/**
	 * <code>opacityStroke: </code> Opacity for stroking a path.
	 */
	private double				opacityStroke;
	
	/**
	 * <code>lineCap: </code> Line linecap attribute.
	 */
	private int				lineCap;
	
	/**
	 * <code>lineJoin: </code> Line linejoin attribute.
	 */
	private int				lineJoin;
	
	/**
	 * <code>lastSColor: </code> For state saving.
	 */
	private int				lastSColor;
	
	/**
	 * <code>lastFColor: </code> For state saving.
	 */
	private int				lastFColor;
	
	/**
	 * <code>lastColor: </code> For state saving.
	 */
	private int				lastColor;
	
	/**
	 * <code>lastBold: </code> For state saving.
	 */
	private int				lastBold;
	
	/**
	 * <code>lastHeight: </code> For state saving.
	 */
	private int				lastHeight;
	
	/**
	 * <code>lastItalic: </code> For state saving.
	 */
	private int				lastItalic;
	
	/**
	 * <code>lastUnderline: </code> For state saving.
	 */
	private int				lastUnderline;
	
	/**
	 * <code>lastFontName: </code> For state saving.
	 */
	private String			lastFontName;

	/**
	 * Rewinds for a new stream. It drops the buffer, sets position, origin, size, length and
	 * pendingCount to 0, and sets both resolutions to res. Colours, line attributes, path, clip,
	 * format and saved text state are kept, so they carry over unless set again.
	 */
	public void reset(int res)
	{
		// Until setPtr attaches a new buffer, getPtr returns null.
		setPtr(null);
		setItpos(0);
		originX = 0;
		originY = 0;
		width = 0;
		height = 0;
		// One value serves both axes, so reset(300) gives 300 by 300.
		setXdpi(res);
		setYdpi(res);
		setLength(0);
		pendingCount = 0;
	}

	public void setPtr(byte[] newData)
	{
		// The caller's array is held, not copied, so later changes to it show through getPtr.
		data = newData;
	}
	
	public byte[] getPtr()
	{
		return data;
	}
	
	/**
	 * height and width are package-visible, so classes in Snow may set them without these setters.
	 */
	public int getHeight()
	{
		return height;
	}
	public void setHeight(int newHeight)
	{
		height = newHeight;
	}
	public int getWidth()
	{
		return width;
	}
	public void setWidth(int newWidth)
	{
		width = newWidth;
	}

	public double getOpacity_stroke()
	{
		return opacityStroke;
	}
	public void setOpacity_stroke(double newOpacity_stroke)
	{
		opacityStroke = newOpacity_stroke;
	}
	public double getOpacity_fill()
	{
		return opacityFill;
	}
	public void setOpacity_fill(double newOpacity_fill)
	{
		opacityFill = newOpacity_fill;
	}
	public void setLineCap(int newLineCap)
	{
		lineCap = newLineCap;
	}
	public int getLineCap()
	{
		return lineCap;
	}
	public void setLineJoin(int newLineJoin)
	{
		lineJoin = newLineJoin;
	}
	public int getLineJoin()
	{
		return lineJoin;
	}
	public int getFormat()
	{
		return format;
	}
	public void setFormat(int newFormat)
	{
		format = newFormat;
	}
	public int getYdpi()
	{
		return ydpi;
	}
	public void setYdpi(int newYdpi)
	{
		ydpi = newYdpi;
	}
	public int getItpos()
	{
		return itpos;
	}
	/**
	 * itpos is also public, so code may move it without this setter.
	 */
	public void setItpos(int newItpos)
	{
		itpos = newItpos;
	}
	public int getStroke_red()
	{
		return strokeRed;
	}
	public void setStroke_red(int newStroke_red)
	{
		strokeRed = newStroke_red;
	}
	public int getStroke_green()
	{
		return strokeGreen;
	}
	public void setStroke_green(int newStroke_green)
	{
		strokeGreen = newStroke_green;
	}
	public int getStroke_blue()
	{
		return strokeBlue;
	}
	public void setStroke_blue(int newStroke_blue)
	{
		strokeBlue = newStroke_blue;
	}
	public int getFill_red()
	{
		return fillRed;
	}
	public void setFill_red(int newFill_red)
	{
		fillRed = newFill_red;
	}
	public int getFill_green()
	{
		return fillGreen;
	}
	public void setFill_green(int newFill_green)
	{
		fillGreen = newFill_green;
	}
	public int getFill_blue()
	{
		return fillBlue;
	}
	public void setFill_blue(int newFill_blue)
	{
		fillBlue = newFill_blue;
	}
	public int getBegin_path()
	{
		return beginPath;
	}
	public void setBegin_path(int newBegin_path)
	{
		beginPath = newBegin_path;
	}
	public int getFill_path()
	{
		return fillPath;
	}
	public void setFill_path(int newFill_path)
	{
		fillPath = newFill_path;
	}
	public int getLength()
	{
		return length;
	}
	public void setLength(int newLength)
	{
		length = newLength;
	}
	public int getPath_id()
	{
		return pathId;
	}
	public void setPath_id(int newPath_id)
	{
		pathId = newPath_id;
	}
	/**
	 * Returns the live array; writing an element changes this object's clip state directly.
	 */
	public int[] getClip_id()
	{
		return clipId;
	}
	/**
	 * Replaces the array outright; its length need not be 20.
	 */
	public void setClip_id(int[] newClip_id)
	{
		clipId = newClip_id;
	}
	public double getCur_line_width()
	{
		return curLineWidth;
	}
	public void setCur_line_width(double newCur_line_width)
	{
		curLineWidth = newCur_line_width;
	}
	public int getStart_text()
	{
		return startText;
	}
	public void setStart_text(int newStart_text)
	{
		startText = newStart_text;
	}
	public int getXdpi()
	{
		return xdpi;
	}
	public void setXdpi(int newXdpi)
	{
		xdpi = newXdpi;
	}
	public int getLastHeight()
	{
		return lastHeight;
	}
	public void setLastHeight(int newLastHeight)
	{
		lastHeight = newLastHeight;
	}
	public int getLastSColor()
	{
		return lastSColor;
	}
	public void setLastSColor(int newLastSColor)
	{
		lastSColor = newLastSColor;
	}
	public int getLastFColor()
	{
		return lastFColor;
	}
	public void setLastFColor(int newLastFColor)
	{
		lastFColor = newLastFColor;
	}
	public int getLastColor()
	{
		return lastColor;
	}
	public void setLastColor(int newLastColor)
	{
		lastColor = newLastColor;
	}
	public int getLastBold()
	{
		return lastBold;
	}
	public void setLastBold(int newLastBold)
	{
		lastBold = newLastBold;
	}
	public int getLastItalic()
	{
		return lastItalic;
	}
	public void setLastItalic(int newLastItalic)
	{
		lastItalic = newLastItalic;
	}
	public int getLastUnderline()
	{
		return lastUnderline;
	}
	public void setLastUnderline(int newLastUnderline)
	{
		lastUnderline = newLastUnderline;
	}
	public String getLastFontName()
	{
		return lastFontName;
	}
	public void setLastFontName(String newLastFontName)
	{
		lastFontName = newLastFontName;
	}
	public int getPath_string_length()
	{
		return pathStringLength;
	}
	public void setPath_string_length(int newPathStringLength)
	{
		pathStringLength = newPathStringLength;

	}

	/**
	 * <code>blendmode: </code> PDF blend mode of the drawing state.
	 */
	private int				blendmode;

	/**
	 * <code>inputFormat: </code> Format of the document being drawn; picks the watermark.
	 */
	private Enums.Format	inputFormat;

	/**
	 * <code>isRasterImage: </code> The page is a raster image, not drawn content.
	 */
	private boolean			isRasterImage;

	/**
	 * <code>svgCheckOnPage: </code> The SVG writer drops path and text points outside the page.
	 */
	private boolean			svgCheckOnPage;

	public int getBlendmode()
	{
		return blendmode;
	}
	public void setBlendmode(int newBlendmode)
	{
		blendmode = newBlendmode;
	}
	public Enums.Format getInputFormat()
	{
		return inputFormat;
	}
	public void setInputFormat(Enums.Format newInputFormat)
	{
		inputFormat = newInputFormat;
	}
	public boolean getIsRasterImage()
	{
		return isRasterImage;
	}
	public void setIsRasterImage(boolean newIsRasterImage)
	{
		isRasterImage = newIsRasterImage;
	}
	public boolean svgCheckOnPage()
	{
		return svgCheckOnPage;
	}
	public void setSvgCheckOnPage(boolean newSvgCheckOnPage)
	{
		svgCheckOnPage = newSvgCheckOnPage;
	}
}
