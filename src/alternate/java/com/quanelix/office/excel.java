/*
 * Renders spreadsheet cells, with their fills, borders, fonts and formatted numbers, in one of two
 * ways: into an in-memory raster image through Graphics2D, or, when render.bold is set, as drawing
 * commands written to a docext stream with pixel coordinates scaled to points by 72/textY. A
 * render pass needs an order. createDib builds the DIB and its palette, then updateDibHeader sizes
 * it from anchorPoint and calls initGraphics, which creates the backing DataBuffer1_2 image and a
 * white canvas once per encoding cycle. The per-cell helpers then share SheetState: they read the
 * pen position, cell geometry and column ranges, and record in rowFlags which indexes are already
 * filled. finishRender copies the image data out and drops the render objects, resetting encoding
 * so the next initGraphics builds a fresh canvas.
 */
package com.quanelix.office;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.Rgbquad;
import Snow.Snowbnd;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.xlsx.parse.XlsxNumFmt;
import com.quanelix.office.officex.xlsx.render.numberformat.XlsxNumberProcessor;
import com.quanelix.rastermaster.DataBuffer1_2;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.docext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Locale;

/**
 * Static helpers for laying out and painting cells; each method takes its state as an argument, so
 * the class holds nothing per sheet besides its two constants.
 */
public final class excel extends FormatFilter implements DocumentInputInterface
{
    /**
     * Compared with render.textWidth, which createDib stores as the DIB bit count; on the raster
     * canvas, palette colors are used only when the two match, and black is used otherwise.
     */
    private static final int BLACK_INDEX = 24;
    /**
     * Serves two roles: initGraphics stores it in render.encoding to mark the canvas as built, and
     * createDib compares it with textWidth to choose the two-entry palette.
     */
    private static final int ENC_RAW = 1;
    /**
     * Copies the rendered pixels out only when the display DIB in cfg has a palette or a pixel
     * pointer, returning the byte count from getImageData, or 0 otherwise. It then finalizes the
     * Graphics2D and clears the graphics, buffer, font and DIB references, so it must be the last
     * call of a pass; resetting encoding to 0 lets initGraphics build a new canvas next time.
     */
    private static int finishRender(Snowbnd cfg, RenderState2 state, Dib bufDib)
    {
        int nBytes = 0;
        if ((null != cfg.dis_dib.pRgb) ||
            (null != cfg.dis_dib.dib_ptr))
            nBytes = state.rasterBuffer.getImageData(cfg, bufDib.header.biHeight,
                                                     bufDib.header.biWidth);
        state.graphics.finalize();
        state.graphics = null;
        state.rasterBuffer = null;
        state.font = null;
        // state.dib must be non-null here, so createDib must have run for this state.
        state.dib.dib_ptr = null;
        state.dib.pRgb = null;
        state.dib = null;
        state.encoding = 0;
        return nBytes;
    }

    /**
     * Registers the graphics' current font with the output stream, giving its metrics in
     * thousandths of the font size. Each metric is scaled as 1000 * value / size, so an ascent of
     * 9 pixels at size 12 gives 750. The point size passed on is size * 72 / textY, so a 24-unit
     * font at textY 144 becomes 12. The bold and italic flags are read from fontInfo, which
     * createFont sets when it picks those styles.
     */
    private static void addFont(SheetState state, FontInfo fontInfo)
    {
	int pitches[];
	int size, ascent, descent, i;
	Rectangle rect;
	FontMetrics metrics;

	state.render.altFont = state.render.font;
	//Process the font script information for superscripting and
	//subscripting
	size = fontInfo.size;
	// A nonzero script halves the size as createFont does, so 12 becomes 6; the halved size is
	// also the divisor for every metric below.
	if(0 != fontInfo.script)
	    size = (int) (0.5F * size);
	metrics = state.render.graphics.getFontMetrics();
	pitches = metrics.getWidths();
	ascent = (int) (1000.0 * metrics.getAscent()/size);
	descent = (int) (1000.0 * metrics.getDescent()/size);
	// The bounds are scaled the same way as the ascent, so every value passed to snbd_add_font
	// shares one unit.
	rect = metrics.getMaxCharBounds(state.render.graphics).getBounds();
	rect.x = (int) (1000.0 * rect.x/size);
	rect.y = (int) (1000.0 * rect.y/size);
	rect.width = (int) (1000.0 * rect.width/size);
	rect.height = (int) (1000.0 * rect.height/size);
	//Adjust font pitch lengths
	for(i = 0; i < pitches.length; i++)
	    pitches[i] = (int)(1000.0 * pitches[i]/size);
	docext.snbd_add_font(state.render.stream, new String(fontInfo.nameChars),
	    (int)((size * 72.0)/state.render.textY), fontInfo.boldFlag,
	    fontInfo.italicFlag, fontInfo.underlineFlag, ascent, descent,
	    rect.getBounds(), pitches);
    }

/**
 * Returns the size of the columns entry whose first..last range covers penX; the scan assumes
 * entries are in ascending order. An index before the first entry, or in a gap between entries,
 * gets clipDepth when that is nonzero and defaultRowHeight otherwise. An entry with flag bit 0 set
 * gives 0, an entry with a positive width gives that width, and a width of 0 or less falls back as
 * a gap does.
 */
private static int getRowHeight(SheetState state)
{
    int i, height = -1;

    if(state.render.penX < state.columns[0].first)
	height = 0 != state.render.clipDepth
	? state.render.clipDepth : state.defaultRowHeight;
    else
    {
	// The scan has no upper bound, so penX must not exceed the last entry's last index; it stops
	// at the first entry whose last is at or past penX.
	for(i = 0; state.render.penX > state.columns[i].last; i++);

	if(state.render.penX < state.columns[i].first)
	    height = 0 != state.render.clipDepth
	    ? state.render.clipDepth : state.defaultRowHeight;
	else
	    if(1 == (state.columns[i].flags & 0x0001))
		height = 0;
	    else
		if(0 < state.columns[i].width)
		    height = state.columns[i].width;
		else
		    height = 0 != state.render.clipDepth
		    ? state.render.clipDepth : state.defaultRowHeight;
    }
    return height;
}

/**
 * Sums the per-index sizes over the half-open range idxCol1 to idxCol2, so passing penX and penX+1
 * yields the size of that one index. Each index is charged to the first entry whose last reaches
 * it, without checking that entry's first, so an index in a gap takes that entry's size. Entries
 * with flag bit 0 set add nothing, and a zero width adds clipDepth when that is nonzero or
 * defaultRowHeight otherwise.
 */
private static int sumRowHeights(SheetState state, int idxCol1, int idxCol2)
{
    int j, k, sum;

    for(k = idxCol1, sum = 0; k < idxCol2; k++)
    {
	// The search stops at index 255 at most, so an index beyond every entry is charged to entry
	// 255.
	for(j = 0; (j < 255) && (k > state.columns[j].last); j++);
	if(0 == (state.columns[j].flags & 0x0001))
	{
            if(0 == state.columns[j].width)
                sum += 0 == state.render.clipDepth
                ? state.defaultRowHeight : state.render.clipDepth;
            else
                sum += state.columns[j].width;
	}
    }
    return sum;
}

/**
 * Returns the stored size for cellIndex from rowHeights, falling back to penY when that index has
 * no entry.
 */
private static int getColumnWidth(SheetState state, int cellIndex)
{
    return state.rowHeights.containsKey(cellIndex) ? state.rowHeights.get(cellIndex): state.render.penY;
}

/**
 * Returns the total size of items startIdx to stopIdx-1, plus the space lost where they wrap into
 * blocks of usable size anchorPoint.y - shape.bottom - shape.top. Whenever the next item would
 * overflow the current block, the unused remainder plus shape.top is added and the block total
 * restarts. Example: with anchorPoint.y 100, bottom 10, top 10 and three items of 30, the third
 * would reach 100 > 90, so the gap is 10 + (90 - 60) = 40 and the result is 90 + 40 = 130.
 */
private static int totalWrappedWidth(SheetState state, int startIdx, int stopIdx) {

    int nWrapGapHeight = 0,
        nTotalHeight = 0,
        nThisRowHeight = 0,
        nWidth;
	
    // This branch avoids calling getColumnWidth on a null map; with an empty map both branches
    // give the same total, because each item falls back to penY.
    if (state.rowHeights == null || state.rowHeights.isEmpty()) {
        for (int nCount = startIdx; nCount < stopIdx; nCount++) {
            nWidth = state.render.penY;
            if ((nThisRowHeight + nWidth + state.render.shape.top) >
                    (state.render.anchorPoint.y - state.render.shape.bottom)) {
                
                nWrapGapHeight += state.render.shape.top +
                    (state.render.anchorPoint.y - state.render.shape.bottom - nThisRowHeight);
                    // Resetting before the additions below makes the overflowing item the first
                    // one of the new block.
                    nThisRowHeight = 0;
            }
            nTotalHeight += nWidth;
            nThisRowHeight += nWidth;
        }	
    } else {
        for (int nCount = startIdx; nCount < stopIdx; nCount++) {
            nWidth = getColumnWidth(state, nCount);
            if ((nThisRowHeight + nWidth + state.render.shape.top) >
                    (state.render.anchorPoint.y - state.render.shape.bottom)) {

                // Each wrap adds shape.top plus the leftover space, as in the branch above.
                nWrapGapHeight += state.render.shape.top +
                    (state.render.anchorPoint.y - state.render.shape.bottom - nThisRowHeight);
                
                 
                nThisRowHeight = 0;
            }
            nTotalHeight += nWidth;
            nThisRowHeight += nWidth;
        }
    }
    return nTotalHeight + nWrapGapHeight;
}
//
// Creates an instance of the Dib structure.
//
private static int createDib(RenderState2 state)
{
    // Builds a DIB with only its header basics set; width, height and image size stay unset until
    // updateDibHeader fills them from anchorPoint. textWidth becomes the bit count: 1 gets a
    // two-entry palette from create_dib_palette, 8 gets a 256-step gray ramp where entry n has
    // red, green and blue all equal to n, and any other count leaves pRgb null. The method always
    // returns 0.
    Dib	bufDib;

    //Zero out the dib header
    bufDib = new Dib();
    bufDib.header = new Dib_Head();
    //Initialize fields in the dib header
    bufDib.header.biSize = 40;
    bufDib.header.biPlanes = 1;
    bufDib.header.biCompression = 0;
    bufDib.header.biClrUsed = 0;
    bufDib.header.biClrImportant = 0;
    //Fill in easily accessible dib header fields
    bufDib.header.biBitCount = (short) state.textWidth;
    bufDib.header.biCompression = 0;
    // Both resolutions take textY, the same value the drawing code divides by 72 to turn pixels
    // into points.
    bufDib.header.biXPelsPerMeter = state.textY;
    bufDib.header.biYPelsPerMeter = state.textY;
    //Figure out how to render the image to screen
    if(ENC_RAW == state.textWidth)
    {
	bufDib.pRgb = new Rgbquad[2];
	bufDib.pRgb[0] = new Rgbquad();
	bufDib.pRgb[1] = new Rgbquad();
	SnbdUtil.create_dib_palette(bufDib, "tiff");
    }
    else
	if(8 == state.textWidth)
	{
	    int idx;

	    bufDib.pRgb = new Rgbquad[256];
	    for(idx = 0; idx < 256; idx++)
	    {
		bufDib.pRgb[idx] = new Rgbquad();
		// The 0x00FF mask keeps idx in 0..255 before the byte cast, so entries above 127 are
		// stored as negative bytes with the same bit pattern.
		bufDib.pRgb[idx].rgbRed = (byte)(idx & 0x00FF);
		bufDib.pRgb[idx].rgbGreen = (byte)(idx & 0x00FF);
		bufDib.pRgb[idx].rgbBlue = (byte)(idx & 0x00FF);
		bufDib.pRgb[idx].rgbReserved = 0;
	    }
        }
    state.dib = bufDib;
    // Success!
    return 0;
}

//
//Initialize the graphics map once the draw parameters are known
//
private static int initGraphics(SheetState state)
{
    // Builds the canvas only while render.encoding is 0 and then sets it to ENC_RAW, so later
    // calls do nothing until finishRender resets it. Without a DIB it uses a 100 by 100 image;
    // with one, it takes the DIB's size and passes the header to the context before creating the
    // image. The canvas starts white, with a black pen, a white background and an 8-point Courier
    // font, and the method returns 0 in every case.
    RenderState2 render;
    int		width, height;

    render = state.render;
    if(0 == render.encoding)
    {
	if(null == state.render.dib)
	{
	    width = 100;
	    height = 100;
	}
	else
	{
	    width = state.render.dib.header.biWidth;
	    height = state.render.dib.header.biHeight;
	    state.context.set_header(state.render.dib);
	}
	render.rasterBuffer = new DataBuffer1_2();
	render.graphics = ((BufferedImage)render.rasterBuffer.createImage(
	state.context, width, height)).createGraphics();
        // Fractional metrics are switched on before any font is set, so all text drawn and
        // measured on this canvas uses them.
        render.graphics.setRenderingHints(new RenderingHints(
	RenderingHints.KEY_FRACTIONALMETRICS,
	RenderingHints.VALUE_FRACTIONALMETRICS_ON));
	render.graphics.setColor(Color.white);
	// Filling with white gives every pixel a defined starting value before any cell is drawn.
	render.graphics.fillRect(0, 0, width, height);
	render.graphics.setColor(Color.black);
	render.graphics.setBackground(Color.WHITE);
	render.font = new Font(new String("Courier"), Font.PLAIN, 8);
	render.graphics.setFont(render.font);
	render.graphics.setPaintMode();
	render.encoding = ENC_RAW;
    }
    return 0;
}

//
// Fill in dib fields that the dib will require for rendering
// to screen.
//
private static int updateDibHeader(SheetState state)
{
    // Sizes the DIB to anchorPoint, for example 200 by 100 pixels, and sets biSizeImage to the row
    // length that size_for_long returns for that width and bit count, times the height; it then
    // calls initGraphics so the canvas matches. render.dib must already exist, so createDib comes
    // first. If the canvas was already built, initGraphics does nothing and the old canvas keeps
    // its size.
    RenderState2 render;

    render = state.render;
    render.dib.header.biWidth = render.anchorPoint.x;
    render.dib.header.biHeight = render.anchorPoint.y;
    render.dib.header.biXPelsPerMeter = render.textY;
    render.dib.header.biYPelsPerMeter = render.textY;
    render.dib.header.biSizeImage = (SnbdUtil.size_for_long(render.dib.header.biWidth,
    render.dib.header.biBitCount)*render.dib.header.biHeight);
    return initGraphics(state);
}

/**
 * It creates a new font.  Caller assumes responsibility for the font created
 * when created.
 *
 * @param state
 * @param fontInfo The font record the font is created from
 * @param rotation A degree of rotation that will be applied to the font before
 * it is returned.
 * @return a new Font.
 */
private static Font createFont(SheetState state, FontInfo fontInfo,
    int rotation)
{
	Font font;
	int style = Font.PLAIN, size;

	font = null;
	//Decide which Java font style to apply
	if (fontInfo.weight > 500) {
		style |= Font.BOLD;
		fontInfo.boldFlag = 1;
	}
	// Bit 1 of flags (0x0002) marks italic and likewise sets italicFlag on fontInfo.
	if (0x0002 == (fontInfo.flags & 0x0002)) {
		style |= Font.ITALIC;
		fontInfo.italicFlag = 1;
	}
	//Process the font script information for superscripting and
	//subscripting
	size = fontInfo.size;
	// A nonzero script halves the size with truncation, so 11 becomes 5.
	if (0 != fontInfo.script)
		size = (int) (0.5F * size);
	font = new Font(new String(fontInfo.nameChars), style, size);
	// The angle is converted to radians and negated, so rotation 90 becomes -PI/2; with Java's
	// downward y axis, a negative angle turns the text counterclockwise.
	if (0 != rotation) {
		font = font.deriveFont(AffineTransform.getRotateInstance(- (rotation *
				Math.PI) / 180));
	}
	return font;
}

//
// This function finds the index into the format code table
// given a format id.
//
private static int findFormatIndex(SheetState state, int formatId)
{
    // Scans formats in order and returns the first index whose formatId matches, so with duplicate
    // ids the earliest wins; -1 means no match. The table must end with an entry whose formatCode
    // is null, since that is the only stop besides a match.
    int index, idx, nLoop;
    boolean done;

    // Find the number format by comparing the format id from the Excel cell
    // against the format ids of the number formats in the xls.  Return
    // -1 if no match is found.
    done = false;
    index = -1;
    for(idx = 0;
    ! done && (null != state.formats[idx].formatCode);
    idx++)
        if(state.formats[idx].formatId == formatId)
        {
            done = true;
            index = idx;
        }
    return index;
}

/**
 * Formats value into number using the sheet's format code for formatId, with a locale built from
 * the context's tag: de-DE gives Locale de, DE, and a tag without a hyphen gives en, US.
 * Characters are copied from the processor's result, leaving out each ESC together with the
 * character after it, and each BEL. number must hold the whole result, and nothing marks its end.
 * The returned count stays 0, so the text reaches the caller only through number.
 */
private static int formatGeneralNumber(int formatId, double value,
    char[] number, SheetState state)
{
    String[] language;
    Locale locale;
    XlsxNumberProcessor numberProcessor;
    OfficeHelper.ColoredCell coloredCell;
    int nBytes;

    locale = null;
    language = state.context.getLocale().split("-");
    if(1 < language.length)
	locale = new Locale(language[0], language[1]);
    else
	locale = new Locale("en", "US");		 //$NON-NLS-1$

    nBytes = 0;
    numberProcessor = new XlsxNumberProcessor(locale);
    XlsxNumFmt pseno = new XlsxNumFmt();
    pseno.numFmtId = formatId;
    int fmtIndex = findFormatIndex(state, formatId);
    // When formatId is not in the sheet's table, pseno keeps its default formatCode and only the
    // id is passed on.
    if (0 <= fmtIndex)
    {
        pseno.formatCode = state.formats[fmtIndex].formatCode;
    }

    coloredCell = numberProcessor.convertGeneral(value, pseno);
    for(int i = 0, k=0 ; i < coloredCell.number.length(); ++i) {
        // The ++i here plus the loop's own increment skip both the ESC and the character after it;
        // for example, ESC, X, 1, 2 yields 1, 2.
        if(coloredCell.number.charAt(i) == '\033') { //$NON-NLS-1$
            ++i;
            continue;
            }
        if(coloredCell.number.charAt(i) != '\007') { //$NON-NLS-1$
            number[k++]=coloredCell.number.charAt(i);
            }
    }
    return nBytes;
}

//
// Sets the stroke for a border style, draws the border line and
// returns the line width.
//
private static int drawBorderLine(RenderState2 render, byte borderStyle, Point p1,
    Point p2)
{
    // The base width is max(1, round(0.5 * textY / 72)): textY 144 gives 1 and textY 300 gives 2,
    // while styles 5 and 6 use the full textY / 72, so 300 gives 4. Dashed styles reuse the base
    // width with a 5-on 5-off, a 2-on 2-off, or a 30, 10, 10, 10 pattern. The line is drawn only
    // when render.lineJoin is 1, and the returned width is what drawCellBorders stores for each
    // edge.
    float[] dash;
    int width;
    Graphics2D g;

    g = render.graphics;
    width = (int) Math.max(1, Math.round(0.5 * render.textY /72.0));
    switch(borderStyle)
    {
	case 1 :
	case 2 :
	    width = (int) Math.max(1, Math.round(0.5 * render.textY /72.0));
	    g.setStroke(new BasicStroke(width));
	    break;
	case 3 :
	case 8 :
	    dash = new float[2];
	    dash[0] = 5;
	    dash[1] = 5;
	    g.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT,
		BasicStroke.JOIN_MITER, 10.0F, dash, 0.0F));
	    break;
	case 4 :
	    dash = new float[2];
	    dash[0] = 2;
	    dash[1] = 2;
	    g.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT,
		BasicStroke.JOIN_MITER, 10.0F, dash, 0.0F));
	    break;
	case 5 :
	case 6 :
	    width = (int) Math.max(1, Math.round(render.textY/72.0));
	    g.setStroke(new BasicStroke(width));
	    break;
	case 7 :
	    g.setStroke(new BasicStroke(width));
	    break;
	case 9 :
	case 10 :
	    dash = new float[4];
	    dash[0] = 30;
	    dash[1] = 10;
	    dash[2] = 10;
	    dash[3] = 10;
	    g.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT,
		BasicStroke.JOIN_MITER, 10.0F, dash, 0.0F));
	    break;
	case 11 :
	case 12 :
	    dash = new float[4];
	    dash[0] = 30;
	    dash[1] = 10;
	    dash[2] = 10;
	    dash[3] = 10;
	    g.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT,
		BasicStroke.JOIN_MITER, 10.0F, dash, 0.0F));
	    break;
	default :
	    width = (int) Math.max(1, Math.round(0.5 * render.textY /72.0));

	    break;
    }
    // In stream mode the line is sent in black, with endpoints scaled by 72/textY, so x 300 at
    // textY 300 becomes 72 points; the current graphics color is then written back to the stream.
    if (1 == render.lineJoin) {
		if (render.bold) {
			Color color = render.graphics.getColor();
			docext.snbd_add_color(render.stream, 0x000000, 0x000000, 0x000000);
			docext.snbd_moveto(render.stream, (float) (p1.x * 72.0/render.textY),
			    (float) (p1.y * 72.0/render.textY));
			docext.snbd_add_line(render.stream, (float) (p2.x * 72.0/render.textY),
			    (float) (p2.y * 72.0/render.textY));
			docext.snbd_add_color(render.stream, color.getRed(), color.getGreen(),
			    color.getBlue());
		} else g.drawLine(p1.x, p1.y, p2.x, p2.y);
    }
    return width;
}

//
// This function determines how write the background color for
// the current cell.
//
private static void drawCellFill(SheetState state, Bitmap border, boolean patternXor)
{
    // Decodes the cell's fill pattern from bits 2 to 7 of pixels[13], and its color index from the
    // low 7 bits of pixels[14] minus 8, so 0x0A gives palette entry 2. A solid fill is painted
    // only when the pattern is 1, the index is in range, penX is not yet flagged in rowFlags, and
    // the target is the 24-bit canvas, stream mode, or a cell whose style color is white.
    // Otherwise the cell is painted white, and only when patternXor is set and the pattern is 0.
    Point origin, size;
    Color savedColor;
    byte background;
    int colorIndex;

    origin = new Point();
    size = new Point();
    savedColor = state.render.graphics.getColor();
    background = (byte)((border.pixels[13] >> 2) & 0x003F);
    colorIndex = (((border.pixels[14] & 0x00FF) & 0x007F) - 8);
    int bgColorIndex = (((border.pixels[13] >> 7) | ((border.pixels[14] << 1) & 0x007F)) - 8);

    if(((BLACK_INDEX != state.render.textWidth) && (true != state.render.bold) &&
    !state.palette.colors[state.cellStyles[border.format].colorIndex].equals(
    Color.white)) || (0 > colorIndex) || (state.palette.colors.length <= colorIndex) ||
    (0 != state.rowFlags[state.render.penX]) ||
    (1 != background))
    {
	if(patternXor && (0 == background))
	{
	    origin.x = (int) (state.render.shape.left + state.render.offset.x);
	    origin.y = (int) (state.render.shape.top + state.render.offset.y);
	    size.x = sumRowHeights(state, state.render.penX,
	    (state.render.penX + 1));
	    size.y = state.render.strokeCount;
	    if(state.render.bold)
	    {
		docext.snbd_add_fillcolor(state.render.stream, Color.white.getRGB());
		docext.snbd_fill_rectangle(state.render.stream,
		    (float) (origin.x * 72.0/state.render.textY),
		    (float) (origin.y * 72.0/state.render.textY),
		    (float) (size.x * 72.0/state.render.textY),
		    (float) (size.y * 72.0/state.render.textY));
	    }
	    else
	    {
		state.render.graphics.setColor(Color.white);
		state.render.graphics.fillRect(origin.x, origin.y, size.x,
		size.y);
		state.render.graphics.setColor(savedColor);
	    }
	}
    }
    else
    {
	// The solid fill's x is shape.left plus the sizes of all indexes before penX, while the white
	// fill above uses offset.x; both are one index wide and strokeCount tall.
	origin.x = (int) (state.render.shape.left + sumRowHeights(state, 0,
	state.render.penX));
	origin.y = (int) (state.render.shape.top + state.render.offset.y);
	size.x = sumRowHeights(state,
	state.render.penX,(state.render.penX + 1));
	size.y = state.render.strokeCount;
	if(state.render.bold)
	{
	    docext.snbd_add_fillcolor(state.render.stream, state.palette.colors[colorIndex].getRGB());
	    docext.snbd_fill_rectangle(state.render.stream,
		(float) (origin.x * 72.0/state.render.textY),
		(float) (origin.y * 72.0/state.render.textY),
		(float) (size.x * 72.0/state.render.textY),
		(float) (size.y *72.0/state.render.textY));
	}
	else
	{
	    // On the raster canvas only the 24-bit case paints the palette color; other depths paint
	    // black.
	    if(BLACK_INDEX == state.render.textWidth)
		state.render.graphics.setColor(state.palette.colors[colorIndex]);
	    else
		state.render.graphics.setColor(Color.black);
	    state.render.graphics.fillRect(origin.x, origin.y,
		size.x, size.y);
	    state.render.graphics.setColor(savedColor);
	}
    }
}

//
// This function reads the current borders attributes to determine
// whether to draw the current border and does so to the graphics
// context if necessary.
//
private static int drawCellBorders(SheetState state, int borderIndex)
{
    // Draws up to four edges of the current cell from the border record at borderIndex, then its
    // solid fill, and then widens the stored edge widths. penX and lineWidth place the cell
    // against the merge regions. A region with span above 0 suppresses the edge at the cell's
    // starting x and the fill. A cell not on the region's bottom skips the edge at stepSize. Each
    // region remembers in altIndex the first borderIndex seen. Nothing is drawn when render.filled
    // is true, and the result is always 0.
    Point origin, size;
    Bitmap border, nextBorder;
    Color savedColor;
    byte localBorder;
    boolean compound, interior, nSpan, found;
    int stepSize, localBorderIndex;
    int idx, borderStyle, i;
    int colorIndex, bgColorIndex;

    border = nextBorder = null;
    origin = size = null;
    savedColor = null;
    localBorderIndex = i = 0;
    colorIndex = bgColorIndex = 0;
    borderStyle = 0;
    compound = interior = nSpan = found = false;
    //Loop through the number of merge regions
    for(idx = 0, found = false, nSpan = false, compound = false,
    localBorderIndex = borderIndex, localBorder = 0x00;
    (null != state.mergeRegions) && (false == found) && (idx < state.mergeCount);
    idx++)
    {
	//Figure out if the current cell is in a merge region
	if((state.mergeRegions[idx].left <= state.render.lineWidth) &&
	(state.mergeRegions[idx].right >= state.render.lineWidth) &&
	(state.mergeRegions[idx].top <= state.render.penX) &&
	(state.mergeRegions[idx].bottom >= state.render.penX))
	{
	    // The search stops at the first region holding the cell, so where regions overlap only the
	    // earliest counts.
	    found = true;
	    //Note whether the region is one cell wide and whether the
	    //cell lies before the region's last cell
	    if(state.mergeRegions[idx].top == state.mergeRegions[idx].bottom)
		compound = true;
	    else
	    {
		if(state.mergeRegions[idx].bottom !=
		state.render.penX)
		    interior = true;
	    }
	    // The first cell seen in a region stores its borderIndex, and later cells fill from that
	    // record; a borderIndex of 0 is never remembered, since 0 means unset.
	    if(0 == state.mergeRegions[idx].altIndex)
		state.mergeRegions[idx].altIndex = borderIndex;
	    else
		localBorderIndex = state.mergeRegions[idx].altIndex;
	    if(state.mergeRegions[idx].span > 0)
		nSpan = true;
	}
    }
    if(false == state.render.filled)
    {
	border = state.borders[borderIndex];
	//Reset the dash pattern from the previous call in case all
	//four borders are not going to be drawn
	for(idx = 0; idx < 4; idx++)
	    state.render.dashPattern[idx] = 0;
	// gradientStep serves as the cell's extent along x, the same value getCellRight adds to find
	// the right coordinate.
	stepSize = state.render.gradientStep;
	savedColor = state.render.graphics.getColor();
	origin = new Point();
	size = new Point();
	if((border.width > 0) && !nSpan)
	{
	    origin.x = (int) (state.render.shape.left + state.render.offset.x);
	    origin.y = (int) (state.render.shape.top + state.render.offset.y);
	    size.x = (int) (state.render.shape.left + state.render.offset.x);
	    size.y = (int) (state.render.shape.top + state.render.offset.y +
	    state.render.strokeCount);
	    // The first edge's color is the low 7 bits of pixels[8] minus 8; only an in-range index
	    // above 0 picks a palette color, and only on the 24-bit canvas or in stream mode, so every
	    // other case draws black.
	    colorIndex = ((border.pixels[8] & 0x007F) - 8);
	    if((colorIndex > 0) && (state.palette.colors.length > colorIndex)
	    && ((BLACK_INDEX == state.render.textWidth) || (true == state.render.bold)))
	        state.render.graphics.setColor(state.palette.colors[colorIndex]);
	    else
		state.render.graphics.setColor(Color.black);
	    borderStyle = drawBorderLine(state.render, (byte) border.width,
	    origin, size);
	    state.render.dashPattern[0] = borderStyle;
	}
	if((border.height > 0) && !interior)
	{
	    origin.x = (int) (state.render.shape.left + state.render.offset.x +
	    stepSize);
	    origin.y = (int) (state.render.shape.top + state.render.offset.y);
	    size.x = (int) (state.render.shape.left + state.render.offset.x +
	    stepSize);
	    size.y = (int) (state.render.shape.top + state.render.offset.y +
	    state.render.strokeCount);
	    // The second color sits in bits 7 to 13 of the 16-bit value pixels[9]:pixels[8]; for
	    // example, 0x04 and 0x88 give 0x0488, which masks to 0x0480, shifts to 9, and yields index
	    // 1.
	    colorIndex = (((((border.pixels[9] << 8) |
	    (border.pixels[8] & 0x00FF)) & 0x3F80) >> 7) - 8);
	    if((colorIndex > 0) && (state.palette.colors.length > colorIndex)
	    && ((BLACK_INDEX == state.render.textWidth) || (true == state.render.bold)))
	        state.render.graphics.setColor(state.palette.colors[colorIndex]);
	    else
		state.render.graphics.setColor(Color.black);
	    borderStyle = drawBorderLine(state.render, (byte) border.height,
	    origin, size);
	    state.render.dashPattern[1] = borderStyle;
	}
	if(border.stride > 0)
	{
	    origin.x = (int) (state.render.shape.left + state.render.offset.x);
    	    origin.y = (int) (state.render.shape.top + state.render.offset.y);
    	    size.x = (int) (state.render.shape.left + state.render.offset.x +
    	    stepSize);
    	    size.y = (int) (state.render.shape.top + state.render.offset.y);
    	    colorIndex = ((border.pixels[10] & 0x007F) - 8);
    	    if((colorIndex > 0) && (state.palette.colors.length > colorIndex)
    	    && ((BLACK_INDEX == state.render.textWidth) || (true == state.render.bold)))
    	        state.render.graphics.setColor(state.palette.colors[colorIndex]);
    	    else
    		state.render.graphics.setColor(Color.black);
    	    borderStyle = drawBorderLine(state.render, (byte) border.stride, 
    	    origin, size);
    	    state.render.dashPattern[2] = borderStyle;
    }
    if(border.rowBytes > 0)
    {
    	    origin.x = (int) (state.render.shape.left + state.render.offset.x);
    	    origin.y = (int) (state.render.shape.top + state.render.offset.y +
    	    state.render.strokeCount);
    	    size.x = (int) (state.render.shape.left + state.render.offset.x +
    	    stepSize);
    	    size.y = (int) (state.render.shape.top + state.render.offset.y +
    	    state.render.strokeCount);
	    // The fourth color uses bits 7 to 13 of pixels[11]:pixels[10], the same layout as the
	    // second.
	    colorIndex = (((((border.pixels[11] << 8) |
	    (border.pixels[10] & 0x00FF)) & 0x3F80) >> 7) - 8);
	    if((colorIndex > 0) && (state.palette.colors.length > colorIndex)
	    && ((BLACK_INDEX == state.render.textWidth) || (true == state.render.bold)))
	        state.render.graphics.setColor(state.palette.colors[colorIndex]);
	    else
		state.render.graphics.setColor(Color.black);
	    borderStyle = drawBorderLine(state.render, (byte)border.rowBytes,
	    origin, size);
	    state.render.dashPattern[3] = borderStyle;
    }
    // Cells of a region with span above 0 stop here, with no fill.
    if(nSpan)
	return 0;
    nextBorder = state.borders[localBorderIndex];
    localBorder = (byte)((nextBorder.pixels[13] >> 2) & 0x003F);
    colorIndex = (((nextBorder.pixels[14] & 0x00FF) & 0x007F) - 8);
    bgColorIndex = (((nextBorder.pixels[13] >> 7) |
    ((nextBorder.pixels[14] << 1) & 0x007F)) - 8);
    // The fill reads its pattern and colors from the region's remembered record, decoded as in
    // drawCellFill, and applies only when the pattern is 1 and rowFlags has not yet marked penX.
    if((0 <= colorIndex) && (state.palette.colors.length > colorIndex) &&
    (0 == state.rowFlags[state.render.penX]) && (1 == localBorder)
    && ((BLACK_INDEX == state.render.textWidth) || (true == state.render.bold) ||
    state.palette.colors[state.cellStyles[nextBorder.format].colorIndex]
    .equals(Color.white)))
    {
	origin.x = (int) (state.render.shape.left + state.render.offset.x);
	origin.y = (int) (state.render.shape.top + state.render.offset.y);
	size.x = stepSize;
	size.y = state.render.strokeCount;
	if((BLACK_INDEX == state.render.textWidth) || (true == state.render.bold))
	    state.render.graphics.setColor(state.palette.colors[colorIndex]);
	else
	    state.render.graphics.setColor(Color.black);
	idx = 0;
	found = false;
	// This second search accepts only regions whose span is 0 or more, and a match with span above
	// 0 suppresses the fill.
	if(null != state.mergeRegions)
	    while((false == found) && (idx < state.mergeCount))
	    {
	        if((state.mergeRegions[idx].left <= state.render.lineWidth) &&
	        (state.mergeRegions[idx].right >= state.render.lineWidth) &&
	        (state.mergeRegions[idx].top <= state.render.penX) &&
	        (state.mergeRegions[idx].bottom >= state.render.penX) &&
	        (state.mergeRegions[idx].span >= 0))
	        {
		    found = true;
	        }
	        else
	            idx++;
	    }
	// A getRGB value of -1 is opaque white, so a white palette color paints nothing.
	if(-1 != state.palette.colors[colorIndex].getRGB())
	    if((false == found) || (0 == state.mergeRegions[idx].span))
	    {
		if(state.render.bold)
		{
		    docext.snbd_add_fillcolor(state.render.stream,
			state.palette.colors[colorIndex].getRGB());
		    docext.snbd_fill_rectangle(state.render.stream,
			(float) (origin.x * 72.0/state.render.textY),
			(float) (origin.y * 72.0/state.render.textY),
			(float) (size.x * 72.0/state.render.textY),
			(float) (size.y * 72.0/state.render.textY));
		}
		else
		{
		    // On the 24-bit canvas, a cell not in a region whose top equals its bottom is filled
		    // in XOR mode against white; paint mode is restored right after.
		    if((BLACK_INDEX == state.render.textWidth) &&
		    !compound)
			state.render.graphics.setXORMode(Color.white);
		    state.render.graphics.fillRect(origin.x, origin.y,
			size.x, size.y);
		    state.render.graphics.setPaintMode();
		}
	    }
	// Marking penX makes later fills for the same index, both here and in drawCellFill, skip it.
	state.rowFlags[state.render.penX] = 1;
	}
	//Augment specified border line width by the width of one pixel
	for(i = 0; i < 4; i++)
	    if(1 != i)
		state.render.dashPattern[i] += (int) Math.max(1, Math.round(
		state.render.textY/72.0));
    }
    // In stream mode the color saved on entry is also sent to the stream, so the stream and the
    // canvas end with the same color.
    if((null != savedColor) && (state.render.bold))
	docext.snbd_add_color(state.render.stream, savedColor.getRed(), 
	savedColor.getGreen(), savedColor.getBlue());
    state.render.graphics.setColor(savedColor);
    return 0;
}

//
// Calculate the right coordinate for the current cell.
//
private static int getCellRight(SheetState state)
{
    // Returns the cell's right x as shape.left plus offset.x plus gradientStep, rounded, so 10 +
    // 5.5 + 40 gives 56.
    int right;

    right = (int) Math.round(state.render.gradientStep + state.render.offset.x +
    state.render.shape.left);
    return right;
}


}
