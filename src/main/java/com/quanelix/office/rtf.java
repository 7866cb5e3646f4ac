package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import com.quanelix.rastermaster.SnowDocBuffer;
import com.quanelix.rastermaster.SnbdUtil;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import com.quanelix.rastermaster.docext;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.io.UnsupportedEncodingException;
import Snow.SnbdFileio;
import Snow.Snowbnd;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import java.util.Calendar;
import com.quanelix.rastermaster.BITMAPINFOHEADER;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.awt.font.LineMetrics;
import Snow.SNBD_EXTSTREAM;
import com.quanelix.licensing.v4.common.Enums;
import java.io.IOException;


/**
 * Format filter for RTF documents
 */
public final class rtf extends FormatFilter implements DocumentInputInterface
{
	/***************************************************************************************************************************
	* Method finds the charset that corresponds with an rtf charset code                                                       *       
	***************************************************************************************************************************/
	private static String charsetForCode(int code)
	{
		// Any code not listed below falls back to the JVM default charset, so unknown codes never
		// yield null.
		String charsetName = Charset.defaultCharset().displayName();
		
		switch (code)
		{
		case 134:
			charsetName = new String("GBK");
			break;
			
		case 161:
			charsetName = new String("Cp1253");
			break;
			
		case 162:
			charsetName = new String("Cp1254");
			break;
			
		case 163:
			charsetName = new String("Cp1258");
			break;
			
		case 177:
			charsetName = new String("Cp1255");
			break;
			
		case 178:
			charsetName = new String("Cp1256");
			break;
			
		case 186:
			charsetName = new String("Cp1257");
			break;
			
		case 204:
			charsetName = new String("Cp1251");
			break;
			
		case 222:
			charsetName = new String("Cp874");
			break;
			
		case 238:
			charsetName = new String("Cp1250");
			break;
		}
		
		return charsetName;
	}
	
	/***************************************************************************************************************************
	* Method constructs the correct font based on the current settings                                                         *
	***************************************************************************************************************************/
	private static Font buildFont(OfficeRenderer ctx)
	{
		// Local variables
		Font    			font          = null;     // new font
		Integer 			integer;
		String  			name          = null;
		int     			point         = 0;
		Map					map;
		
		// setup font
		int style = 0;
		if (true == ctx.context.layout.bold)
			style |= Font.BOLD;
		if (true == ctx.context.layout.italic)
			style |= Font.ITALIC;
			
		// look up the current font name
		int charsetHolder[] = new int[1];
		// Zero is the default charset reported when the run lookup does not fill the holder.
		charsetHolder[0] = 0;
		int indexHolder[] = new int[1];
		// Font names longer than 256 chars are cut by this buffer; trailing zero chars are removed
		// by trim() below.
		char nameChars[]  = new char[256];
		findRunText(ctx, nameChars, indexHolder, charsetHolder);
		name = new String(nameChars).trim();
		// Font size is held in half-points, so dividing by 144 (2 x 72) converts to pixels at the
		// render dpi, rounded to nearest; e.g. 24 half-points at 300 dpi gives
		// (int)(24*300/144.0+0.5) = 50.
		point = (int)(ctx.context.layout.size * ctx.state.dpi / 144.0 + 0.5);
    
		// change font
		if (null == ctx.state.font)
			{
			font = new Font(name, style, point);
			}
		else
			{
			// The cached font is reused only when style, name and size all match, so repeated
			// calls with unchanged settings keep the same Font object.
			if (ctx.state.font.getStyle()   != style || 
					ctx.state.font.getName().equals(name) == false ||
					ctx.state.font.getSize()  != point)
				{
				font = new Font(name, style, point);
				}
			else
				{
				font = ctx.state.font;	
				}
			}

		// set underline 
		map = font.getAttributes();
		integer = (Integer)map.get(TextAttribute.UNDERLINE);
		// The font is rebuilt only when the underline attribute disagrees with the character
		// format; a null attribute counts as not underlined.
		if ((true == ctx.context.layout.underline && (null == integer || TextAttribute.UNDERLINE_ON != integer))
				|| (false == ctx.context.layout.underline && TextAttribute.UNDERLINE_ON == integer))
			{
			// change
			if (true == ctx.context.layout.underline)
				{
				map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
				font = font.deriveFont(map);
				}
			else
				{
				// turn off
				font = new Font(name, style, point);
				}	
			}
			
		// set strike-through the same way
		map = font.getAttributes();
		if (ctx.context.layout.strike != TextAttribute.STRIKETHROUGH_ON.equals(map.get(TextAttribute.STRIKETHROUGH)))
			{
			map.put(TextAttribute.STRIKETHROUGH, Boolean.valueOf(ctx.context.layout.strike));
			font = font.deriveFont(map);
			}

		// The charset found by the run lookup is stored even when the cached font is reused, so
		// fontCharset always follows the latest lookup; it stays 0 when the lookup sets nothing.
		ctx.state.fontCharset = charsetHolder[0];
		return font;
	}
	
	/***************************************************************************************************************************
	* This function copies source into destination.
	***************************************************************************************************************************/
	private static void copyChars(char[] destination, char[] source)
	{
		// Destination is zero-filled first so it stays zero-terminated when source is shorter;
		// when source is longer the copy fills destination with no terminator.
		for (int i = 0; i < destination.length; i++)
			destination[i] = 0;
		
		int length = Math.min(destination.length, source.length);
		for (int i = 0; i < length; i++)
			destination[i] = source[i];
	}
	
	/***************************************************************************************************************************
	* This function copies at most limit characters of source into destination.
	***************************************************************************************************************************/
	private static void copyCharsLimit(char[] destination, char[] source, int limit)
	{
		for (int i = 0; i < destination.length; i++)
			destination[i] = 0;
		
		// At most limit chars are copied; a limit of zero or less copies nothing and leaves
		// destination all zeros.
		int length = Math.min(limit, Math.min(destination.length, source.length));
		for (int i = 0; i < length; i++)
			destination[i] = source[i];
	}
	
	public static long  strcmpNum  =  0;
	public static HashMap cwMatched   = new HashMap();
	public static HashMap cwUnmatched = new HashMap();
	/***************************************************************************************************************************
	* This function performs a strcmp on the source char array and the chars character array.  The source char array is 
	* guaranteed to be terminated in a zero.                                                        	                       *
	***************************************************************************************************************************/
	private static int matchesString(char[] source, String chars)
	{
		// Local variables
		char[] 	ourChars 	= null;
		int   	index   	= 0;
		int			result		= 1;
		
		// Is the source string the correct length?
		if (SnbdUtil.strlen(source) == chars.length())
			{
			// Lengths match
			result   = 0;
			ourChars = chars.toCharArray();
			// Indexing source here is safe because its length up to the zero equals
			// chars.length().
			for (index = ourChars.length - 1; index >= 0; index--)
				{
				if (source[index] != ourChars[index])
					{
					// Mismatch - fail
					result = 1;
					break;
					}
				}
					
			}
	
		return result;
	}
	
	/***************************************************************************************************************************
	* This function does a standard comparison between a string literal and a string representation of a char array.  The     *
	* char array is guaranteed to be terminated in a zero                                                                       *
	***************************************************************************************************************************/
	private static int compareChars(String comparator, char[] array)
	{
		return matchesString(array, comparator);
	}	
	
	/***************************************************************************************************************************
	* This function compares source with the first length characters of match                                                   *
	***************************************************************************************************************************/
	private static int comparePrefix (String source, String match, int length)
		{
		// Throws StringIndexOutOfBoundsException when length exceeds match's length; returns
		// compareTo's signed difference, 0 on equality.
		return source.compareTo (match.substring (0, length));
		} // comparePrefix ()
	
	/***************************************************************************************************************************
	* This function does a standard strcmp against the string in the byte array starting at offset with length                  *
	***************************************************************************************************************************/
	private static int comparePrefixBytes (String compare, byte[] bytes, int offset, int length)
		{
		// Bytes are decoded with the default charset, so for multi-byte charsets hold may be
		// shorter than length and the substring below can throw.
		String hold = new String(bytes,offset,length);
		return comparePrefix (compare,hold, length);
		} // comparePrefixBytes ()

	/***************************************************************************************************************************
	* The following function does a standard strcmp against the string in the char array                                        *
	***************************************************************************************************************************/
	private static int comparePrefixChars (char[] chars, String compare, int length)
		{
		// The whole array, including any trailing zero chars, becomes the string before the prefix
		// is cut.
		String hold = new String(chars);
		return comparePrefix (compare,hold,length);
		} // comparePrefixChars ()
	
	/***************************************************************************************************************************
	* The following function aligns the text offset for a run                                                                   *
	***************************************************************************************************************************/
	private static int alignOffset (int mode, int x1, int offset, int available)
		{
		// Local variables
		int result = x1;
		
		switch (mode)
			{
			case 0:
				result = x1; 
				break;	
				
			case 1: // RIGHT
				// Right alignment puts the run's end at x1 + available; e.g. x1=100,
				// available=500, offset=200 gives 400.
				result = x1 + (available - offset);
				break;
				
			case 2: // CENTER
				// Centring splits the free space; with the same numbers it gives 100 + 300/2 =
				// 250.
				result = x1 + (available - offset) / 2;
				break;
				
			default:
				result = x1;
				break;
			}
			
		// Cannot be less then left mark
		if (0 > result)
			result = x1;
			
		return result;
		}

  private static int mapFamilyCode(int code){
    int retCode;
    // Codes outside 0..4 map to the same value as code 0.
    switch(code){
      case 0:
        retCode = 1;
        break;
      case 1:
        retCode = 7;
        break;
      case 2:
        retCode = 6;
        break;
      case 3:
        retCode = 8;
        break;
      case 4:
        retCode = 9;
        break;
      default:
        retCode = 1;
    }
    return retCode;
  }
	
	/***************************************************************************************************************************
	* Function sets the current font                                                                                            *
	***************************************************************************************************************************/
	private static void applyFont(OfficeRenderer ctx)
		{
		ctx.state.font = buildFont(ctx);
		// measureGraphics is null until setupImageBuffers runs, so only the context font is set
		// before that.
		if (null != ctx.state.measureGraphics)
			ctx.state.measureGraphics.setFont(ctx.state.font);
		}
		
	/***************************************************************************************************************************
	* The following function paints the buffered image to the destination buffer                                                *
	***************************************************************************************************************************/
	private static void renderInto(OfficeRenderer ctx, CursorPair pair)
		{
		// Local variables
		Graphics2D   		graphics     			= null;
		BufferedImage		layoutImage				= null;
		int          		result       			= 0;
		Point 		 			minPoint 					= null;
		Point 		 			maxPoint 					= null;
		BufferList	 		lists[]         	= new BufferList[10];
		ImageNode	 			iNode           	= null;
		SnowDocBuffer		saveBuffer        = null;
		CursorPair	 		left[]            = new CursorPair[4];
		CursorPair	 		right[]           = new CursorPair[4];
		ImageNode				savedNode         = ctx.state.currentCell;
		
		// Vector data
		Vector savedStack   = ctx.stateStack;
		Point  savedLineOrigin   = new Point(ctx.state.lineOrigin);
		Point  savedCursor   = new Point(ctx.state.cursor);
		Point  savedLineExtent   = new Point(ctx.state.lineExtent);
		int    savedBaseline = ctx.state.baseline;
		Region savedRegion   = new Region(ctx.state.region);
		
		// Vector data
		Vector savedCells = ctx.state.cellList;
		Vector savedRows = ctx.state.rowList;
		
		// State data
		boolean savedPadded  = ctx.state.padded;
		boolean savedRowStart  = ctx.state.rowStart;
		boolean savedInTable  = ctx.state.inTable;
		boolean savedPendingText = ctx.pendingText;
		int     savedPos  = ctx.pos;
		int     savedFooterY  = ctx.state.section.footerY;
		int     savedHeaderY  = ctx.state.section.headerY;
		int     savedRowFormat = ctx.state.rowFormat;
		int     savedLineHeight  = ctx.state.lineHeight;
		Font	  savedFont = ctx.state.font;
		
		// Browse variables
		int  		inc          	= 0;
		boolean savedMeasuring  					= ctx.state.measuring;
		boolean savedWrapping  					= ctx.state.wrapping;
			
		// only render when drawing and the pair has a valid depth
		if (2 != ctx.state.passMode
				|| null == pair
				|| 4 == pair.depth)
			return;
	    
	    // Guard against nested rendering
	    if ( true == ctx.state.subRendering)
	    	return;
	    ctx.state.subRendering = true;
	    // Save off box lists
	    for (inc = 0; inc < 4; inc++)
		    {
		    left[inc]  = new CursorPair();
		    right[inc] = new CursorPair();
		    left[inc].depth  = ctx.state.leftColumns[inc].depth;
		    right[inc].depth = ctx.state.rightColumns[inc].depth;
    	}
	    
	    // Construct image for buffering
	    if (false == ctx.state.buffersReady)
	    	setBitmapHeader(ctx);
			
		// Save graphic information
		graphics						= ctx.state.pageGraphics;
		saveBuffer 					= ctx.state.pageBuffer;
		// A new buffer replaces the page buffer so the nested parse draws into layoutImage; the
		// saved one is restored near the end.
		ctx.state.pageBuffer 							= new SnowDocBuffer();
		layoutImage   			= ctx.state.pageBuffer.createImage(ctx.target, ctx.state.dib.header.biWidth, ctx.state.dib.header.biHeight);
		ctx.state.pageGraphics	 								= layoutImage.createGraphics();
		ctx.state.pageGraphics.setBackground(Color.WHITE);	
		ctx.state.pageGraphics.setColor(Color.BLACK);
		ctx.state.pageGraphics.clearRect(0,
											0, 
											ctx.state.pageBuffer.getBufferedImage().getWidth(), 
											ctx.state.pageBuffer.getBufferedImage().getHeight());
			
		// The ten buffer lists are moved aside and emptied so the nested parse starts from empty
		// lists; the saved heads are put back after drawing.
		for (inc = 0; inc < 10; inc++)
			{
			// Create new list for processing
			lists[inc] = new BufferList();
			
			// Save off current list and contents
			lists[inc].head = ctx.state.bufferLists[inc].head;
			lists[inc].tail = ctx.state.bufferLists[inc].tail;
			lists[inc].size = ctx.state.bufferLists[inc].size;
			
			// Reinitialize
			ctx.state.bufferLists[inc].head    = null;
			ctx.state.bufferLists[inc].tail    = null;
			ctx.state.bufferLists[inc].size = 0;
		}
		ctx.state.cellList = new Vector(0, 1);
		ctx.state.rowList = new Vector(0, 1);
			
			// Set default column alignment
		for (inc = 0; inc < 4; inc++)
			{
			// Set default alignment
			ctx.state.rightColumns[inc].depth  = 4;
			ctx.state.leftColumns[inc].depth  = 4;
		}
			
		// Reset padding variables
		ctx.state.padded   = false;
		ctx.state.cursor.x = 0;
		ctx.state.cursor.y = 0;
		ctx.state.lineOrigin.x = 0;
		ctx.state.lineHeight = 0;
		ctx.state.baseline = 0;
		ctx.state.lineExtent.x = 0;
		ctx.state.lineBreak.count = 0;
		ctx.state.lineBreak.forced = false;
		ctx.state.lineBreak.wrapped = false;
		ctx.state.lineBreak.offset = 0;
		ctx.state.lineBreak.width = 0;
		ctx.state.lineBreak.soft = false;
		ctx.state.para.pending = false;
		ctx.state.lineBroken = false;
		for (inc = 0; inc < 256; inc++)
			{
			ctx.state.tabPositions[inc] = 0;
			ctx.state.tabTypes[inc] = 0;
			ctx.state.tabLeaders[inc] = 0;
			ctx.state.lineBreak.positions[inc]  = 0;
		}
		
		ctx.state.currentCell = createCell();
		
		// Process from the start of the pair
		ctx.pos = pair.start;
		// findGroupEnd runs after position is set to pair.start, so result is the end of this
		// pair's group, and result - position is the length parsed.
		result = findGroupEnd(ctx);
		
		// Save state and process
		ctx.stateStack = new Vector(0, 1);
		pushState(ctx);
		
		initDefaultFrame(ctx);
	  resetDocumentDefaults(ctx);
		resetCharacterState(ctx);
		resetTableState(ctx);
		ctx.state.inTable  = false;
		ctx.state.measuring = false;
		ctx.state.wrapping = false;
		
		setLineXBounds(ctx);

		// Reset row data	
		
		ctx.state.rowStart  = true;
		ctx.pendingText     = false;
		
		ctx.state.rowFormat      = pair.rowFormat;
		
		// Start processing data
		ctx.state.cellPair = pair;
		// The document parse has ended (done) when the headers are drawn; the group is parsed anew.
		boolean wasDone = ctx.done;
		ctx.done = false;
		rtf_obj_parse(ctx, 0, result - ctx.pos, false);
		ctx.done = wasDone;
		
		// Perform final alignment
		if ((0                   != ctx.state.cellSize.x && 
				0                    <  ctx.state.currentCell.endPoint.x &&
				0                    <  ctx.state.currentCell.endPoint.y) || 
				0                    != ctx.state.lineExtent.x)
			{
			flushSegment(ctx);
			flushLine(ctx);
		}
			
		//finally draw frames on top of image data
		drawHighlights(ctx);
		
		// Check if anything was processed
		minPoint = new Point();
		maxPoint = new Point();
		if (0 != ctx.state.bufferLists[0].size)
			{
				// Default values
			if (1 == pair.align)
				{
				minPoint.x = ctx.state.section.pageSize.x;
				minPoint.y = ctx.state.section.pageSize.y;
				maxPoint.x = minPoint.x;
				maxPoint.y = 0;
			
			} else			{
				// Get starting point
				minPoint.x = ctx.state.bufferLists[0].head.startPoint.x;
				minPoint.y = ctx.state.bufferLists[0].head.startPoint.y;
				maxPoint.x = minPoint.x + ctx.state.bufferLists[0].head.endPoint.x;
				maxPoint.y = minPoint.y + ctx.state.bufferLists[0].head.endPoint.y;
			
			}
				
			for (inc = 0; inc < 10; inc++)
				{
				// Walk list
				for (iNode = ctx.state.bufferLists[inc].head; 
						 null != iNode; 
						 iNode = iNode.next)
					{
					// Check for text height
					if (0 < iNode.endPoint.x)
						{
						// Start point left
						if (iNode.startPoint.x < minPoint.x)
							minPoint.x = iNode.startPoint.x;
								
						// Hold point top
						if (iNode.startPoint.y < minPoint.y)
							minPoint.y = iNode.startPoint.y;
						
						// End point right
						if (iNode.startPoint.x + iNode.endPoint.x > maxPoint.x)
							maxPoint.x = iNode.startPoint.x + iNode.endPoint.x;
					}
					
					// Check end of line
					if (iNode.startPoint.y + iNode.endPoint.y > maxPoint.y)
						maxPoint.y = iNode.startPoint.y + iNode.endPoint.y;
				}
			}
				
				// Get the difference
			pair.size.x  = maxPoint.x - minPoint.x;
			pair.size.y  = maxPoint.y - minPoint.y;
			
			// Copy the rendered area onto the saved page graphics
				{
				// XOR mode against white merges the white-background scratch image with the page
				// without blanking what is already drawn there; paint mode is set back right
				// after.
				graphics.setXORMode(Color.white);
				graphics.drawImage(layoutImage, 
						pair.origin.x,
						pair.origin.y,
						pair.origin.x + pair.size.x + 1,
						pair.origin.y + pair.size.y + 1,
						minPoint.x,
						minPoint.y,
						minPoint.x + pair.size.x + 1,
						minPoint.y + pair.size.y + 1,
								null);
				graphics.setPaintMode();
				}
				
		}
			
		ctx.state.currentCell = null;
		ctx.state.currentCell = savedNode;
			
		// Restore environment
		clearTabStops(ctx);
		for (inc = 0; inc < 10; inc++)
			{
			// Restore saved list and contents
			ctx.state.bufferLists[inc].head = lists[inc].head;
			ctx.state.bufferLists[inc].tail = lists[inc].tail;
			ctx.state.bufferLists[inc].size = lists[inc].size;
		}
		
		// Restore state as well as vector data
		ctx.state.cursor = savedCursor;
		ctx.pos      = savedPos;
		ctx.state.pageGraphics   = graphics;
		ctx.state.pageBuffer = saveBuffer;
	
		// Restore Vector data
		ctx.stateStack = savedStack;
		
		// popState runs after the caller's stateStack is restored, so it pops from the caller's
		// stack.
		popState(ctx);
		ctx.state.inTable = savedInTable;
		ctx.state.lineOrigin = savedLineOrigin;
		ctx.state.lineHeight = savedLineHeight;
		ctx.state.baseline = savedBaseline;
			
		ctx.state.region = savedRegion;
		ctx.state.lineExtent = savedLineExtent;
		ctx.state.rowStart  = savedRowStart;
		ctx.pendingText     = savedPendingText;
		ctx.state.rowFormat = savedRowFormat;
			
		ctx.state.cellList = savedCells;
		ctx.state.rowList = savedRows;

		for (inc = 0; inc < 4; inc++)
			{
			ctx.state.rightColumns[inc].depth  = right[inc].depth;
			ctx.state.leftColumns[inc].depth  = left[inc].depth;
		}
			
		ctx.state.padded  = savedPadded;
		ctx.state.section.headerY = savedHeaderY;
		ctx.state.section.footerY = savedFooterY;
		ctx.state.font   = savedFont;
		ctx.state.measuring = savedMeasuring;
		ctx.state.wrapping = savedWrapping;
		ctx.state.subRendering = false;
		}
	
	/***************************************************************************************************************************
	* The following function paints a string to a virtual cell used only for alignment                                          *
	***************************************************************************************************************************/
	private static void renderAligned(OfficeRenderer ctx, CursorPair pair, int depth, int align)
		{
		// Local variables
		BufferList lists[]         = new BufferList[10];
		CursorPair left[]           = new CursorPair[4];
		CursorPair right[]          = new CursorPair[4];
		ImageNode  iNode           = null;
		Point      minPoint 				= null;
		Point      maxPoint 				= null;
		ImageNode  savedNode        = ctx.state.currentCell;
		
		// Vector data
		Vector savedStack   = ctx.stateStack;
		Point  savedLineOrigin   = new Point(ctx.state.lineOrigin);
		Point  savedCursor   = new Point(ctx.state.cursor);
		Point  savedLineExtent   = new Point(ctx.state.lineExtent);
		int    savedBaseline = ctx.state.baseline;
		Region savedRegion   = new Region(ctx.state.region);
		
		// Vector data
		Vector savedCells = ctx.state.cellList;
		Vector savedRows = ctx.state.rowList;
		
		// State data
		boolean savedPadded      = ctx.state.padded;
		boolean savedInTable      = ctx.state.inTable;
		int     savedHeaderY      = ctx.state.section.headerY;
		int     savedFooterY      = ctx.state.section.footerY;
		int     newDepth     = depth;
		int     savedLineHeight      = ctx.state.lineHeight;
		Font	  savedFont     = ctx.state.font;
		
		// Browse variables
		int  inc          = 0;
		boolean savedMeasuring  			= ctx.state.measuring;
		boolean savedWrapping  			= ctx.state.wrapping;
		boolean savedPendingText 				= ctx.pendingText;
		// The group end is found before the early returns, so position is not moved when nothing
		// is measured.
		int     result    = findGroupEnd(ctx);
		
		// Only measure when not drawing and the depth is valid
    if (4 == depth || 2 == ctx.state.passMode){
			return;
		}
	    else
	    {
	    	// Guard against nested rendering
	    	if ( true == ctx.state.subRendering){
	    		return;
	    	}
	    	ctx.state.subRendering = true;
	    		// Save off box lists
	    	for (inc = 0; inc < 4; inc++)
		    {
	    		left[inc]  = new CursorPair();
	    		right[inc] = new CursorPair();
	    		left[inc].depth  = ctx.state.leftColumns[inc].depth;
	    		right[inc].depth = ctx.state.rightColumns[inc].depth;
	    	}
	    } 
		// Save off buffer lists
		for (inc = 0; inc < 10; inc++)
			{
			// Create new list for processing
			lists[inc] = new BufferList();
			
			// Save off current list and contents
			lists[inc].head = ctx.state.bufferLists[inc].head;
			lists[inc].tail = ctx.state.bufferLists[inc].tail;
			lists[inc].size = ctx.state.bufferLists[inc].size;
			
			// Reinitialize
			ctx.state.bufferLists[inc].head    = null;
			ctx.state.bufferLists[inc].tail    = null;
			ctx.state.bufferLists[inc].size = 0;
		}

    // Reset the line break variables
		ctx.state.lineBreak.count = 0;
		ctx.state.lineBreak.forced = false;
		ctx.state.lineBreak.wrapped = false;
		ctx.state.lineBreak.offset = 0;
		ctx.state.lineBreak.width = 0;
		ctx.state.lineBreak.soft = false;
		ctx.state.para.pending = false;
		ctx.state.lineBroken = false;
		for (inc = 0; inc < 256; inc++)
			{
			ctx.state.tabPositions[inc] = 0;
			ctx.state.tabTypes[inc] = 0;
			ctx.state.tabLeaders[inc] = 0;
			ctx.state.lineBreak.positions[inc]  = 0;
		}
	    
		ctx.state.cellList = new Vector(0, 1);
		ctx.state.rowList = new Vector(0, 1);
			
			// Set default column alignment
		for (inc = 0; inc < 4; inc++)
			{
			// Set default alignment
			ctx.state.rightColumns[inc].depth  = 4;
			ctx.state.leftColumns[inc].depth  = 4;
		}
			
			// Reset padding variables
		ctx.state.padded  		= false;
		ctx.state.cursor.x 	= 0;
		ctx.state.cursor.y 	= 0;
		ctx.state.lineOrigin.x 	= 0;
		ctx.state.lineHeight   	= 0;
		ctx.state.baseline 		= 0;
		ctx.state.lineExtent.x 	= 0;
		ctx.state.currentCell 		= createCell();
			
		// Initialize the pair from the current position
		pair.start = ctx.pos;
		pair.align = align;
		pair.size.x = 0;
		pair.size.y = 0;
		
		// Save state and process
		ctx.stateStack = new Vector(0, 1);
		pushState(ctx);
		
		initDefaultFrame(ctx);
		resetDocumentDefaults(ctx);
		resetCharacterState(ctx);
		resetTableState(ctx);
		ctx.state.inTable  = false;
		ctx.state.measuring = false;
		ctx.state.wrapping = false;
		setLineXBounds(ctx);

		rtf_obj_parse(ctx, 0, result - ctx.pos, false);
		
		// Perform final alignment
		if ((0                   != ctx.state.cellSize.x && 
				0                    <  ctx.state.currentCell.endPoint.x &&
				0                    <  ctx.state.currentCell.endPoint.y) || 
				0                    != ctx.state.lineExtent.x)
			{
			flushSegment(ctx);
			flushLine(ctx);
		}
			
		// Check if anything was processed
		if (0 != ctx.state.bufferLists[0].size)
			{
			minPoint = new Point();
			maxPoint = new Point();
					
			if (1 == pair.align)
				{
				minPoint.x = ctx.state.section.pageSize.x;
				minPoint.y = ctx.state.section.pageSize.y;
				maxPoint.x = minPoint.x;
				maxPoint.y = 0;
			
			} else		{
				// Get starting point
				minPoint.x = ctx.state.bufferLists[0].head.startPoint.x;
				minPoint.y = ctx.state.bufferLists[0].head.startPoint.y;
				maxPoint.x = minPoint.x + ctx.state.bufferLists[0].head.endPoint.x;
				maxPoint.y = minPoint.y + ctx.state.bufferLists[0].head.endPoint.y;
			
			}
				
			for (inc = 0; inc < 10; inc++)
				{
				// Walk list
				for (iNode = ctx.state.bufferLists[inc].head; 
						 null != iNode; 
						 iNode = iNode.next)
					{
					// Check for text height
					if (0 < iNode.endPoint.x)
						{
						// Start point left
						if (iNode.startPoint.x < minPoint.x)
							minPoint.x = iNode.startPoint.x;
					
						// Hold point top
						if (iNode.startPoint.y < minPoint.y)
							minPoint.y = iNode.startPoint.y;
						
						// End point right
						if (iNode.startPoint.x + iNode.endPoint.x > maxPoint.x)
							maxPoint.x = iNode.startPoint.x + iNode.endPoint.x;
					}
					
							// Check end of line
					if (iNode.startPoint.y + iNode.endPoint.y > maxPoint.y)
						maxPoint.y = iNode.startPoint.y + iNode.endPoint.y;
				}
			}
			
			// Get the difference
		
			pair.size.x  = maxPoint.x - minPoint.x;
			pair.size.y  = maxPoint.y - minPoint.y;
		pair.origin.x = minPoint.x;
			
		// Align 0 places the block at the top margin, align 1 ends it at the bottom margin (extent
		// minus bottom minus height), and any other value puts it at the extent's y.
		if(0 == pair.align){
			pair.origin.y    = savedHeaderY;
		} else if(1 == pair.align){
			pair.origin.y    = ctx.state.section.pageSize.y - savedFooterY - pair.size.y;
		} else {
			pair.origin.y    = ctx.state.section.pageSize.y;
		}
			
		// Keep the origin inside the left margin
		if (0 == ctx.state.bufferLists[0].head.alignment &&
				0 > pair.origin.x)
				{
				pair.origin.x = ctx.state.section.margins.left;
		} 
	
			}
		else
			{
			// Depth 4 marks an empty group so renderInto skips it.
			newDepth = 4; 
		}

		pair.depth = newDepth;
		
		// Continue after the processed group
		ctx.pos = result;
		
		ctx.state.currentCell = null;
		ctx.state.currentCell = savedNode;
			
		// Restore environment
		clearTabStops(ctx);
		for (inc = 0; inc < 10; inc++)
			{
			// Restore saved list and contents
			ctx.state.bufferLists[inc].head = lists[inc].head;
			ctx.state.bufferLists[inc].tail = lists[inc].tail;
			ctx.state.bufferLists[inc].size = lists[inc].size;
		}
		
		// Restore state
		ctx.state.cursor  = savedCursor;
		
		// Restore Vector data
		ctx.stateStack = savedStack;
		popState(ctx);
		ctx.state.inTable = savedInTable;
		ctx.state.lineOrigin = savedLineOrigin;
		ctx.state.lineHeight = savedLineHeight;
		ctx.state.baseline = savedBaseline;
		ctx.state.region = savedRegion;
		ctx.state.lineExtent = savedLineExtent;
		ctx.state.cellList = savedCells;
		ctx.state.rowList = savedRows;
		for (inc = 0; inc < 4; inc++)
			{
			ctx.state.rightColumns[inc].depth = right[inc].depth;
			ctx.state.leftColumns[inc].depth = left[inc].depth;
		}
		ctx.state.padded  = savedPadded;
		ctx.state.section.headerY = savedHeaderY;
		ctx.state.section.footerY = savedFooterY;
		ctx.state.font   = savedFont;
		ctx.state.measuring = savedMeasuring;
		ctx.state.wrapping = savedWrapping;

			// Set the cell depth
		pair.depth = newDepth;
		ctx.state.subRendering = false;
		ctx.pendingText = savedPendingText;
		}
	
	/***************************************************************************************************************************
	* The following method clears the given area of the graphics                                                                *
	***************************************************************************************************************************/
	private static int clearArea(Graphics2D g, long width, long height)
		{
		g.clearRect(0, 	
	 			 			0,
							(int)width,
							(int)height);

		return 0;
		}
	
	/***************************************************************************************************************************
	* The following method creates the image buffer to capture the text                                                         *
	***************************************************************************************************************************/
	private static int setupImageBuffers(OfficeRenderer ctx)
		{
		// if the buffers already exist then do nothing
		if (true == ctx.state.buffersReady)
	    
			return 0;
	    	
			// Create image for buffering
	    if (2 == ctx.state.passMode) {
	    	ctx.target.set_header(ctx.state.dib);
				    		
				// Create graphic object
				ctx.state.pageBuffer 							= new SnowDocBuffer();
				BufferedImage mImage 	= ctx.state.pageBuffer.createImage(ctx.target, ctx.state.dib.header.biWidth, ctx.state.dib.header.biHeight);
				ctx.state.pageGraphics	 								= mImage.createGraphics();
				if(1 == ctx.state.dib.header.biBitCount){
					ctx.state.lineImage					= new BufferedImage(ctx.state.dib.header.biWidth, 256, BufferedImage.TYPE_BYTE_BINARY);
					ctx.state.measureImage					= new BufferedImage(ctx.state.dib.header.biWidth, 256, BufferedImage.TYPE_BYTE_BINARY);
				}
				else if(24 == ctx.state.dib.header.biBitCount ){
					ctx.state.lineImage					= new BufferedImage(ctx.state.dib.header.biWidth, 256, BufferedImage.TYPE_INT_RGB);
					ctx.state.measureImage					= new BufferedImage(ctx.state.dib.header.biWidth, 256, BufferedImage.TYPE_INT_RGB);
				}
				else
				{
					// Only 1- and 24-bit images are supported; other depths return -21 and
					// buffersReady stays false.
					return -21;
				}
		} else 		{
				ctx.state.pageBuffer 							= new SnowDocBuffer();
				BufferedImage mImage 	= ctx.state.pageBuffer.createImage(ctx.target, 1, 1);
				ctx.state.pageGraphics	 								= mImage.createGraphics();
				if(1 == ctx.state.dib.header.biBitCount){
					ctx.state.lineImage					= new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
					ctx.state.measureImage					= new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
				}
				else if(24 == ctx.state.dib.header.biBitCount){
					ctx.state.lineImage					= new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
					ctx.state.measureImage					= new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
				}
				else
				{
					return -21;
				}
			}
			
		ctx.state.lineGraphics            = ctx.state.lineImage.createGraphics();		
		ctx.state.measureGraphics            = ctx.state.measureImage.createGraphics();
			
		// Default is 12-point Courier scaled to pixels at the render dpi, e.g. 12 x 300 / 72 = 50
		// at 300 dpi.
		ctx.state.font 	    = new Font((new String("Courier")), Font.PLAIN, (int)(12.0 * ctx.state.dpi / 72.0));  
		ctx.state.measureGraphics.setFont(ctx.state.font);
			
		if (2 == ctx.state.passMode)
			{
				// Clear the page image
			ctx.state.pageGraphics.setBackground(Color.white);
			ctx.state.pageGraphics.setColor(Color.black);
			ctx.state.pageGraphics.clearRect(0, 
												0, 
												ctx.state.pageBuffer.getBufferedImage().getWidth(), 
												ctx.state.pageBuffer.getBufferedImage().getHeight());
  		
				// Set clear color of line
			ctx.state.lineGraphics.setBackground(Color.white);	
			ctx.state.lineGraphics.setColor(Color.black);
			ctx.state.lineGraphics.clearRect(0, 
												0, 
											  ctx.state.lineImage.getWidth(), 
												ctx.state.lineImage.getHeight());
			ctx.state.lineGraphics.setPaintMode();

				// Set clear color of line
			ctx.state.measureGraphics.setBackground(Color.white);	
			ctx.state.measureGraphics.setColor(Color.black);
			ctx.state.measureGraphics.clearRect(0, 
												0, 
											  ctx.state.measureImage.getWidth(), 
												ctx.state.measureImage.getHeight());
			ctx.state.measureGraphics.setPaintMode();
			}
		
		// Set before the line size is read, so a failure in resizeBuffers does not lead to the
		// images being built again.
		ctx.state.buffersReady = true;
		
		// build the line buffer(s)
		ctx.state.lineSize.x = ctx.state.lineImage.getWidth();
		ctx.state.lineSize.y = ctx.state.lineImage.getHeight();

		//setup the buffers
		resizeBuffers(ctx,ctx.state.lineSize.x,1);

		return 0;
		}

  static private final int setBitmapHeader(OfficeRenderer ctx){
    // A missing DIB is reported with the error code -38 before any header field is touched.
    if(null == ctx.state.dib)
      return(-38);

    ctx.state.dib.header.biWidth  = ctx.state.section.pageSize.x;
    ctx.state.dib.header.biHeight = ctx.state.section.pageSize.y;
    ctx.state.dib.header.biXPelsPerMeter = ctx.state.dpi;
    ctx.state.dib.header.biYPelsPerMeter = ctx.state.dpi;
    // Image size is the padded row length for the width and bit depth times the height.
    ctx.state.dib.header.biSizeImage = SnbdUtil.size_for_long(ctx.state.dib.header.biWidth,ctx.state.dib.header.biBitCount) * ctx.state.dib.header.biHeight;
    return(setupImageBuffers(ctx));
  }

  static private final void findRunText(OfficeRenderer ctx, char[] pszText, int[] pnOffset, int[] pnSegAlign) {

    boolean fTextFound = false;
    RunNode pNode = ctx.runHead;

    while(false == fTextFound && null != pNode)
      if(ctx.context.layout.family == pNode.fontIndex)
        fTextFound = true;
      else
        pNode = pNode.next;

    if ( true == fTextFound ) {
      // Only the first run whose index equals the anchor key is used; with no match the outputs
      // and runAlign are left unchanged.
      copyChars(pszText,pNode.text);
      pnOffset[0] = pNode.length;
      pnSegAlign[0] = pNode.start;
      ctx.state.runAlign = pNode.start;
    }
  }

  static private final void setLineXBounds(OfficeRenderer ctx) {

    ctx.state.cellSize.y  = 0;
    ctx.state.lineBounds.left= ctx.state.section.margins.left;
    ctx.state.lineBounds.top = computeRowTop(ctx);
    ctx.state.lineBounds.bottom= computeRowBottom(ctx);

    if ( true == ctx.state.para.inTable ) {
      ctx.state.lineBounds.left += ctx.state.table.cellBounds[ctx.state.table.cellPos];
      // Alignments 0 and 3 pad the left edge, 1 and 3 pad the right, so alignment 3 gets padding
      // on both sides.
      if ( 0 == ctx.state.para.alignment || 3 == ctx.state.para.alignment )
        ctx.state.lineBounds.left += ctx.state.table.gapHalf;
      ctx.state.lineBounds.left += ctx.state.para.numberIndent;
      // A nonpositive offset for the next column means this is the last cell, so the line runs to
      // the right margin less the right indent.
      if ( 0 >= ctx.state.table.cellBounds[ctx.state.table.cellPos + 1] )
        ctx.state.lineBounds.right  = ctx.state.section.pageSize.x - ctx.state.section.margins.right- ctx.state.para.rightIndent;
      else
        ctx.state.lineBounds.right = ctx.state.section.margins.left + ctx.state.table.cellBounds[ctx.state.table.cellPos + 1];
      if ( 1 == ctx.state.para.alignment || 3 == ctx.state.para.alignment )
        ctx.state.lineBounds.right-= ctx.state.table.gapHalf;
      if ( true == ctx.state.lineStarted )
        ctx.state.lineBounds.left += ctx.state.para.firstIndent;
    } else if ( true == ctx.state.para.framePositioned ) {
      ctx.state.lineBounds.top  = ctx.state.para.frame.origin.y;
      ctx.state.lineBounds.left= ctx.state.para.frame.origin.x;
      if ( 0 != ctx.state.para.frame.size.x && 0 != ctx.state.para.frame.size.y )
        ctx.state.lineBounds.right = ctx.state.lineBounds.left+ ctx.state.para.frame.size.x;
      else
        ctx.state.lineBounds.right  = ctx.state.section.pageSize.x - ctx.state.section.margins.right;
    } else {
     if ( 1 < ctx.state.section.columnCount ) {
        if ( 1 == ctx.state.section.columnMode  ) {
          // Column width divides what is left of the page after both margins and one gap per
          // column, e.g. 1000 wide, margins 100 and 100, two columns with gap 50 gives 350.
          ctx.state.section.columnWidth = (ctx.state.section.pageSize.x - (ctx.state.section.margins.left + ctx.state.section.margins.right + ctx.state.section.columnSpacing * ctx.state.section.columnCount)) / ctx.state.section.columnCount;
          // page columnIndex is one-based: the first column starts at the left margin and each
          // later one moves by a width plus a gap.
          ctx.state.lineBounds.left += (ctx.state.section.curColumn- 1) * (ctx.state.section.columnWidth + ctx.state.section.columnSpacing);
          ctx.state.lineBounds.right = ctx.state.lineBounds.left+ ctx.state.section.columnWidth;
        }
      } else
        ctx.state.lineBounds.right = ctx.state.section.pageSize.x - ctx.state.section.margins.right - ctx.state.para.rightIndent;
      ctx.state.lineBounds.left += ctx.state.para.numberIndent;
      if ( true == ctx.state.lineStarted )
        ctx.state.lineBounds.left += ctx.state.para.firstIndent;
    }
  }

 // Resize offscreen bitmaps
  static private final void resizeBuffers(OfficeRenderer ctx, int xExtent, int yExtent) {
    ctx.state.lineSize.x = xExtent;
    ctx.state.lineSize.y = yExtent;

    // Resize image
    if((2 != ctx.state.passMode) || (false == ctx.state.bitmapEnabled)) {
      return;
    }

    // The font is saved first because the new Graphics2D starts with a default font.
    Font pFont = ctx.state.lineGraphics.getFont();
    // Sizes are held at one pixel minimum because BufferedImage rejects zero or negative
    // dimensions.
    BufferedImage buf1 = new BufferedImage(
        Math.max(xExtent,1),
        Math.max(yExtent,1),
        ctx.state.lineImage.getType());

    Graphics2D gr1 = buf1.createGraphics();
    gr1.setColor(Color.black);
    gr1.setBackground(Color.white);
    gr1.setPaintMode();
    gr1.clearRect (0, 0, buf1.getWidth(), buf1.getHeight());
    // Old content is copied into the new buffer; anything beyond its new bounds is cropped, and
    // new area stays white.
    gr1.drawImage(ctx.state.lineImage,null,0,0);

    ctx.state.lineImage=buf1;
    ctx.state.lineGraphics=gr1;
    ctx.state.lineGraphics.setFont(pFont);

    pFont=ctx.state.measureGraphics.getFont();
    BufferedImage buf2 = new BufferedImage(
        Math.max(xExtent,1),
        Math.max(yExtent,1),
        ctx.state.measureImage.getType());

    Graphics2D gr2 = buf2.createGraphics();
    gr2.setColor(Color.black);
    gr2.setBackground(Color.white);
    gr2.setPaintMode();
    gr2.clearRect (0, 0, buf2.getWidth(), buf2.getHeight());
    gr2.drawImage(ctx.state.measureImage,null,0,0);

    ctx.state.measureImage   = buf2;
    ctx.state.measureGraphics= gr2;
    ctx.state.measureGraphics.setFont(pFont);
  }

  static private final void computeLineHeight(OfficeRenderer ctx){

    // First, compute the height of the current font
    int iLineHeight = 0;
    Font pFont = buildFont(ctx);
    ctx.state.measureGraphics.setFont(pFont);
    FontMetrics pFontMetrics = ctx.state.measureGraphics.getFontMetrics();
    iLineHeight = pFontMetrics.getAscent() + pFontMetrics.getDescent();

    // Next adjust for line spacing, if any
    if(1 == ctx.state.para.lineMultiple) {
      // With lineRule 1, lineHeight is a multiple expressed against a 12pt single line in
      // twentieths of a point; the divisor is that line in device units, e.g. dpi 96 gives
      // 96*240/1440 = 16.
      iLineHeight = (int)(iLineHeight * ctx.state.para.lineSpacing / (ctx.state.dpi * 20.0 * 12.0 / 1440.0));
    } else {
      // A negative lineHeight means an exact height: its magnitude is used even when smaller than
      // the font, and it also overwrites lineSize.y directly.
      if(ctx.state.para.lineSpacing < 0)
        ctx.state.lineSize.y = iLineHeight = -ctx.state.para.lineSpacing;
      else
        iLineHeight = Math.max(iLineHeight,ctx.state.para.lineSpacing);
    }

    if(true == ctx.state.para.inTable)
      iLineHeight += pFontMetrics.getLeading() + ctx.state.para.spacing;

    ctx.state.lineSize.x = ctx.state.lineBounds.right - ctx.state.lineBounds.left;

    if(iLineHeight > ctx.state.lineSize.y)
      ctx.state.lineSize.y = iLineHeight;
  }

  static private final void advancePastObstacles(OfficeRenderer ctx,FontMetrics pFont, boolean fMergeParaSpacing) {

    if(true == ctx.state.para.framePositioned)
      return;

    for(int nMarker = 0; nMarker < ctx.markers.size(); nMarker++)
      if (false == ((Marker)ctx.markers.get(nMarker)).active)
        while(ctx.state.cursor.y + ctx.state.lineBounds.top + (pFont.getAscent() + pFont.getDescent()) > ((Marker)ctx.markers.get(nMarker)).bounds.y &&
              ctx.state.cursor.y + ctx.state.lineBounds.top < ((Marker)ctx.markers.get(nMarker)).bounds.height) {
            // Each step moves at least one measured line, so the loop ends only when a positive
            // height clears the marker.
            ctx.state.cursor.y += Math.max(ctx.state.previousLineHeight,measureLineHeight(ctx, false));
            if(true == fMergeParaSpacing)
              ctx.state.cursor.y += ctx.state.para.spacing;
          }
  }

  static private final void advanceLine(OfficeRenderer ctx, FontMetrics pFont, boolean fMergeParaSpacing) {
    int iLineHeight = measureLineHeight(ctx, false);

    if(false == ctx.state.para.framePositioned) {
      ctx.state.cursor.y += Math.max(ctx.state.previousLineHeight, iLineHeight);
      if(true == fMergeParaSpacing)
        ctx.state.cursor.y += ctx.state.para.spacing;
      advancePastObstacles(ctx,pFont, fMergeParaSpacing);
    } else {
      // Frame text advances the frame's own offset instead of the page cursor, unless it is also
      // in a cell.
      ctx.state.para.frame.offset.y += Math.max(ctx.state.previousLineHeight, iLineHeight);
      if (true == ctx.state.para.inTable) {
        ctx.state.cursor.y += Math.max(ctx.state.previousLineHeight, iLineHeight);
        if(true == fMergeParaSpacing)
          ctx.state.cursor.y += ctx.state.para.spacing;
      }
    }
  }

  static private final void endLine(OfficeRenderer ctx,FontMetrics pFont, boolean fMergeParaSpacing) {
    advanceLine (ctx,pFont, fMergeParaSpacing);

    // Outside a table the next line starts at x 0; inside a cell it starts at that cell's column
    // offset.
    if(false == ctx.state.para.inTable)
      ctx.state.cursor.x  = 0;
    else
      ctx.state.cursor.x  = ctx.state.table.cellBounds[ctx.state.table.cellPos];

    ctx.state.previousLineHeight = 0;
  }

  static private final void breakLine(OfficeRenderer ctx) {
    Font pFont = buildFont(ctx);
    ctx.state.measureGraphics.setFont(pFont);
    endLine(ctx,ctx.state.measureGraphics.getFontMetrics(), true);
    ctx.state.inCell = false;
  }

  static private final int nextTabStop(OfficeRenderer ctx, int iOldPosition) {
    int iNewPosition = 0;

    // A hanging indent with no tabs defined gets an implicit stop at the left indent, which the
    // tab then jumps to.
    if(false == ctx.state.para.tabsDefined && 0 < ctx.state.para.numberIndent && 0 > ctx.state.para.firstIndent) {
      TabStop newStop = new TabStop();
      newStop.position   = ctx.state.para.numberIndent;
      newStop.kind= 0;
      newStop.leader = 0;
      insertTabStop(ctx,newStop);
    }

    if(0 != ctx.state.para.tabCount) {
      int iTabStop = 0;
      // Finds the first defined tab stop strictly beyond the current position; stops are assumed
      // sorted by position.
      while ((iTabStop < ctx.state.para.tabCount) && (iOldPosition >= ctx.state.para.tabStops[iTabStop].position ))
        iTabStop++;
      if (iTabStop < ctx.state.para.tabCount) {
        if (2 == ctx.state.para.tabStops[iTabStop].kind) {
          iNewPosition = ctx.state.para.tabStops[iTabStop].position;
          ctx.state.segmentAlign = 2;
        } else {
          if(1 == ctx.state.para.tabStops[iTabStop].kind) {
            ctx.state.segmentAlign = 1;
            // Alignment-1 stops are clamped to the line width so such text never starts past the
            // right edge.
            if(ctx.state.para.tabStops[iTabStop].position > (ctx.state.lineBounds.right - ctx.state.lineBounds.left)) {
              iNewPosition = (ctx.state.lineBounds.right - ctx.state.lineBounds.left);
            } else {
              iNewPosition = ctx.state.para.tabStops[iTabStop].position;
            }
          } else {
            ctx.state.segmentAlign  = 0;
            iNewPosition = ctx.state.para.tabStops[iTabStop].position;
          }
        }
        return(iNewPosition);
      }
    }

    // No explicit stop beyond the position: use the default tab interval
    ctx.state.segmentAlign = 0;
    // With no stop ahead, moves to the next multiple of tabUnit, e.g. position 700 with unit 720
    // gives 720 and 720 gives 1440; tabUnit must not be zero.
    iNewPosition = (iOldPosition / ctx.state.defaults.defaultTab + 1) * ctx.state.defaults.defaultTab;

    return(iNewPosition);
  }

  static private final void addFrameBox(OfficeRenderer ctx) {
    boolean fFrameMarker = false;
    int  i = 0;

    // Ensure this Frame is not already recorded
    for ( i = 0; (false == fFrameMarker) && (i < ctx.markers.size()); i++) {
      // A frame counts as already recorded only when left, top, right and bottom all match; stored
      // right and bottom hold computed edges, while the frame fields compared are sizes.
      if (ctx.state.para.frame.offset.x == ((Marker)ctx.markers.get(i)).bounds.x &&
          ctx.state.para.frame.offset.y + ctx.state.lineBounds.top == ((Marker)ctx.markers.get(i)).bounds.y &&
          ctx.state.para.frame.size.x   == ((Marker)ctx.markers.get(i)).bounds.width &&
          ctx.state.para.frame.size.y   == ((Marker)ctx.markers.get(i)).bounds.height ) {
        fFrameMarker = true;
      }
    }

    if(false == fFrameMarker) {

      // Upper frames should be encountered first
      boolean fPlaced = false;
      for(i = 0; (false == fPlaced) && (i < ctx.markers.size()); i++) {
        // Markers are kept sorted by top edge; a new frame above an existing one is inserted
        // there, shifting the later entries down by one.
        if(ctx.state.para.frame.offset.y + ctx.state.lineBounds.top < ((Marker)ctx.markers.get(i)).bounds.y) {
          // The shift copies fields between existing objects and never grows the list, so the last
          // marker's values are overwritten and lost.
          for(int j = ctx.markers.size() - 1; j > i; j--) {
            ((Marker)ctx.markers.get(j)).bounds.y = ((Marker)ctx.markers.get(j-1)).bounds.y;
            ((Marker)ctx.markers.get(j)).bounds.x = ((Marker)ctx.markers.get(j-1)).bounds.x;
            ((Marker)ctx.markers.get(j)).bounds.height = ((Marker)ctx.markers.get(j-1)).bounds.height;
            ((Marker)ctx.markers.get(j)).bounds.width = ((Marker)ctx.markers.get(j-1)).bounds.width;
            ((Marker)ctx.markers.get(j)).active= ((Marker)ctx.markers.get(j-1)).active;
          }
          ((Marker)ctx.markers.get(i)).bounds.y   = ctx.state.para.frame.offset.y + ctx.state.lineBounds.top;
          ((Marker)ctx.markers.get(i)).bounds.x  = ctx.state.para.frame.offset.x;
          ((Marker)ctx.markers.get(i)).bounds.height= ctx.state.para.frame.extent.y + ctx.state.para.frame.size.y + ctx.state.lineBounds.top;
          ((Marker)ctx.markers.get(i)).bounds.width = ((Marker)ctx.markers.get(i)).bounds.x + ctx.state.para.frame.size.x;
          ((Marker)ctx.markers.get(i)).active= ctx.state.para.frame.flag;
          fPlaced = true;
        }
      }

      // If no marker lies below the new frame, it goes to index i, the list end, and one new
      // Marker is appended to hold it.
      if(false == fPlaced && null != ctx.markers) {
        if(i >= ctx.markers.size()) {
          ctx.markers.addElement(new Marker());
        }
        ((Marker)ctx.markers.get(i)).bounds.y   = ctx.state.para.frame.offset.y + ctx.state.lineBounds.top;
        ((Marker)ctx.markers.get(i)).bounds.x  = ctx.state.para.frame.offset.x;
        ((Marker)ctx.markers.get(i)).bounds.height= ctx.state.para.frame.extent.y + ctx.state.para.frame.size.y + ctx.state.lineBounds.top;
        ((Marker)ctx.markers.get(i)).bounds.width = ((Marker)ctx.markers.get(i)).bounds.x + ctx.state.para.frame.size.x;
        ((Marker)ctx.markers.get(i)).active= ctx.state.para.frame.flag;
      }
    }
  }

  static private final void drawHighlights(OfficeRenderer ctx) {

    // XOR with white reverses each cell image against the page; paint mode is restored afterward
    // so later drawing is unaffected.
    ctx.state.pageGraphics.setXORMode(Color.white);
    ImageNode pNode = null;
    for ( int iCellRow = 0; iCellRow < 10; iCellRow++) {
      pNode = ctx.state.bufferLists[iCellRow].head;
      while ( null != pNode ) {
        // Cells that were never rendered to an image or have no positive size are skipped.
        if ( null != pNode.graphics && null != pNode.image && 0 < pNode.endPoint.x && 0 < pNode.endPoint.y ) {
          ctx.state.pageGraphics.drawImage(pNode.image,pNode.startPoint.x, pNode.startPoint.y,pNode.startPoint.x+pNode.endPoint.x,pNode.startPoint.y+pNode.endPoint.y,0,0,pNode.endPoint.x,pNode.endPoint.y,null);
        }
        pNode=pNode.next;
      }
    }
    ctx.state.pageGraphics.setPaintMode();
  }

  static private final int measureLineHeight(OfficeRenderer ctx, boolean fRefreshFont) {
    int iLineHeight = 0;

    DoublePoint pTextSize = new DoublePoint(0,0);

    if(true == fRefreshFont) {
      Font pFont = buildFont(ctx);
      ctx.state.measureGraphics.setFont(pFont);
    }

    FontMetrics pFontMetrics = ctx.state.measureGraphics.getFontMetrics();
    pTextSize.y = pFontMetrics.getAscent() + pFontMetrics.getDescent();

    if(1 == ctx.state.para.lineMultiple) {
      // A zero lineHeight under lineRule 1 would collapse the line, so the plain font height is
      // used instead.
      if(0 == ctx.state.para.lineSpacing)
        iLineHeight = (int)pTextSize.y;
      else
        iLineHeight = (int)(pTextSize.y * ctx.state.para.lineSpacing / (ctx.state.dpi * 20.0 * 12.0 / 1440.0));
    } else {
      // Negative means an exact height and wins over the font; otherwise lineHeight acts as a
      // minimum.
      if(ctx.state.para.lineSpacing < 0)
        iLineHeight = -ctx.state.para.lineSpacing;
      else
        iLineHeight = (int)Math.max(pTextSize.y,ctx.state.para.lineSpacing);
    }

    return(iLineHeight);
  }

  //copy the current cell and act as if a new image buffer is about to be initialized.

  static private final void flushLine(OfficeRenderer ctx) {
    int xPos = 0;
    int yPos = 0;
    // The bitmap header and buffers are set up lazily on the first flush that finds them not
    // ready.
    if(false == ctx.state.dibReady)
      setBitmapHeader(ctx);

    yPos = ctx.state.lineBounds.top + ctx.state.cursor.y;

    if(true == ctx.state.para.framePositioned) {
      addFrameBox(ctx);
      xPos = alignOffset(ctx.state.para.alignment, ctx.state.cursor.x, ctx.state.cellSize.x, ctx.state.para.frame.size.x) + ctx.state.para.frame.offset.x;
      yPos = ctx.state.para.frame.offset.y + ctx.state.lineBounds.top;

      if(true == ctx.state.para.inTable) {
        xPos = ctx.state.cursor.x + ctx.state.section.margins.left;
        if(0 == ctx.state.para.frame.hasBorder)
          yPos = ctx.state.lineBounds.top + ctx.state.cursor.y;
        else
          yPos = ctx.state.para.frame.extent.y + ctx.state.lineBounds.top + ctx.state.columnBottoms[ctx.state.table.cellPos];
      } else {
        xPos += ctx.state.lineBounds.left;
      }
    } else {
      if(true == ctx.state.para.inTable)
        xPos = ctx.state.lineBounds.left;
      else
        xPos = alignOffset(ctx.state.para.alignment, ctx.state.cursor.x, ctx.state.cellSize.x, ctx.state.lineBounds.right - ctx.state.lineBounds.left) + ctx.state.lineBounds.left;
    }

    ctx.state.currentCell.startPoint.x  = xPos;
    ctx.state.currentCell.startPoint.y  = yPos;
    ctx.state.currentCell.endPoint.x  = ctx.state.cellSize.x;
    ctx.state.currentCell.endPoint.y  = Math.max(ctx.state.currentCell.endPoint.y,measureLineHeight(ctx, true));
    ctx.state.currentCell.right  = 0;// Normal line values
    ctx.state.currentCell.top    = ctx.state.section.columnSpacing;

    if(true == ctx.state.para.framePositioned) {
      ctx.state.currentCell.left  = ctx.state.para.frame.anchor.x;
      ctx.state.currentCell.alignment=ctx.state.para.frame.color;
    }
    else {
      ctx.state.currentCell.left   = ctx.state.section.columnWidth;
      ctx.state.currentCell.alignment=ctx.state.para.alignment;
    }

    // Append the cell to the list of its column
    if (0 == ctx.state.bufferLists[ctx.state.section.curColumn - 1].size) {
      ctx.state.bufferLists[ctx.state.section.curColumn - 1].head = ctx.state.currentCell;
      ctx.state.bufferLists[ctx.state.section.curColumn - 1].tail = ctx.state.currentCell;
      ctx.state.bufferLists[ctx.state.section.curColumn - 1].size++;
    } else {
      ctx.state.bufferLists[ctx.state.section.curColumn - 1].tail.next = ctx.state.currentCell;
      ctx.state.currentCell.previous = ctx.state.bufferLists[ctx.state.section.curColumn - 1].tail;
      ctx.state.bufferLists[ctx.state.section.curColumn - 1].tail = ctx.state.bufferLists[ctx.state.section.curColumn - 1].tail.next;
      ctx.state.bufferLists[ctx.state.section.curColumn - 1].size++;

      ImageNode pLastNode  = ctx.state.bufferLists[ctx.state.section.curColumn - 1].head;
      ImageNode pCurrNode  = ctx.state.bufferLists[ctx.state.section.curColumn - 1].tail;
      // Every later cell in a column takes the top and left of the column's first cell, so the
      // whole column shares the values set on its head.
      if((pCurrNode.top != pLastNode.top) || (pCurrNode.left != pLastNode.left)) {
        pCurrNode.top  = pLastNode.top;
        pCurrNode.left = pLastNode.left;
      }
    }

    if(2== ctx.state.passMode && true == ctx.state.bitmapEnabled) {
      if(0 < ctx.state.cellSize.x) {
          // Copy a portion of the page
          ctx.state.currentCell.image = new BufferedImage(
              Math.max(ctx.state.currentCell.endPoint.x,1),
              Math.max(ctx.state.currentCell.endPoint.y,1),
              ctx.state.lineImage.getType());

          ctx.state.currentCell.graphics = ctx.state.currentCell.image.createGraphics();
          ctx.state.currentCell.graphics.setBackground(Color.white);
          ctx.state.currentCell.graphics.setColor(Color.black);
          clearArea(ctx.state.currentCell.graphics, ctx.state.currentCell.image.getWidth(), ctx.state.currentCell.image.getHeight());
          ctx.state.currentCell.graphics.drawImage(ctx.state.lineImage,0,0,
              ctx.state.currentCell.endPoint.x,ctx.state.currentCell.endPoint.y,
              0,0,ctx.state.currentCell.endPoint.x,ctx.state.currentCell.endPoint.y,null);

          // Empty the line, without releasing its handle though
          clearArea(ctx.state.lineGraphics, ctx.state.lineImage.getWidth(), ctx.state.lineImage.getHeight());

          if(true == ctx.state.extractMode && !ctx.state.text.runs.isEmpty() && 0 < ctx.state.text.runs.get(0).length) {
            if(true == ctx.state.pendingRuns) {
              yPos = ctx.state.text.origin.y + ctx.state.cursor.y;
              if(true == ctx.state.extractMode)
                xPos += ctx.state.text.origin.x - ctx.state.section.margins.left;
            }

            for(int iRun = 0; iRun < ctx.state.text.runs.size(); iRun++) {
              TextItem pTextRun = ctx.state.text.runs.get(iRun);
              FontMetrics pFontMetrics = ctx.state.pageGraphics.getFontMetrics(pTextRun.font);

              // Converts the font size from device pixels to points, e.g. size 40 at 300 dpi gives
              // 9; integer truncation applies.
              int iPointSize = (int)(pTextRun.font.getSize() * 72.0/ ctx.state.dpi);
              if ( true == ctx.state.para.framePositioned && 0 < ctx.state.para.frame.size.y ) {
                // Shrinks the point size in proportion when the font is taller than the frame,
                // e.g. height 30 in a frame 20 high turns 12pt into 8pt.
                if ( pFontMetrics.getHeight() > ctx.state.para.frame.size.y )
                  iPointSize=iPointSize*ctx.state.para.frame.size.y/pFontMetrics.getHeight();
              }

              // Scale the metrics to a 1000-unit em of the point size
              int[] anWidth = pFontMetrics.getWidths();
              // Metrics are rescaled to a 1000-unit em of the point size, e.g. ascent 12 at 10pt
              // gives 1200; iPointSize of zero would divide by zero here.
              int nAscent = (int)((pFontMetrics.getAscent() * 1000.0)/iPointSize);
              int nDescent= (int)((pFontMetrics.getDescent() * 1000.0)/iPointSize);
              Rectangle pCharWidth = pFontMetrics.getMaxCharBounds(ctx.state.pageGraphics).getBounds();
              pCharWidth.x= (int)((pCharWidth.x * 1000.0)/iPointSize);
              pCharWidth.y= (int)((pCharWidth.y * 1000.0)/iPointSize);
              pCharWidth.width= (int)((pCharWidth.width * 1000.0)/iPointSize);
              pCharWidth.height= (int)((pCharWidth.height * 1000.0)/iPointSize);

              for(int i1 = 0; i1 < anWidth.length; i1++)
                anWidth[i1] = (int)((anWidth[i1] * 1000.0)/iPointSize);

              docext.snbd_add_font(ctx.state.text.stream,
                  pTextRun.font.getFamily(),
                  iPointSize,
                  (0 != (pTextRun.font.getStyle() & Font.BOLD))?1:0,
                  (0 != (pTextRun.font.getStyle() & Font.ITALIC))?1:0,
                  (true == ctx.context.layout.underline)?1:0,
                  nAscent,
                  nDescent,
                  pCharWidth.getBounds(),
                  anWidth);

              DoublePoint szRun = new DoublePoint(0,0);
              int nLength = pTextRun.length;
              int xRun = xPos + pTextRun.position.x;

              docext.snbd_add_color(ctx.state.text.stream,
                  pTextRun.color.getRed(),
                  pTextRun.color.getGreen(),
                  pTextRun.color.getBlue());

              // The index steps by two, so only every other char of the run is measured and
              // emitted; xRun advances by the width of the emitted char only.
              for(int nChar = 0; nChar < nLength; nChar+=2) {
                Rectangle piRect = pFontMetrics.getStringBounds(new String(pTextRun.text,nChar,1),0,1,ctx.state.pageGraphics).getBounds();
                szRun.x = piRect.getWidth();
                szRun.y = piRect.getHeight();

                docext.snbd_add_text_unicode(ctx.state.text.stream,
                    pTextRun.text,
                    nChar,
                    (float)((double)xRun * 72.0/ ctx.state.dpi),
                    (float)((double)(yPos + pFontMetrics.getAscent()) * 72.0/ ctx.state.dpi),
                    (float)(szRun.x * 72.0/ ctx.state.dpi),
                    (float)(szRun.y * 72.0/ ctx.state.dpi),
                    2);

                xRun = (int)(xRun + szRun.x);
              }

              pTextRun.length = 0;
              pTextRun.offset.x = 0.0;
              pTextRun.offset.y = 0.0;
            }
            ctx.state.text.runs.clear();
            ctx.state.text.placed = 0;
          }
      }
    }

    // The finished cell height becomes the minimum advance for the next line, as advanceLine takes
    // the larger of this and the measured height.
    ctx.state.previousLineHeight = ctx.state.currentCell.endPoint.y;

    if(true == ctx.state.para.inTable)
      ctx.state.columnBottoms[ctx.state.table.cellPos] = Math.max(ctx.state.cursor.y + ctx.state.currentCell.endPoint.y, ctx.state.columnBottoms[ctx.state.table.cellPos]);

    // A fresh cell replaces the one just linked into its column list; reusing it would corrupt
    // that list.
    ctx.state.currentCell = createCell();
    ctx.state.currentCell.index    = ctx.index;

    ctx.state.cellSize.x  = 0;
    ctx.state.minX = 0;
    ctx.state.cellX  = ctx.state.cellSize.x;
    ctx.state.segmentAlign = 0;
    // Shrinks the line buffers to one pixel high at the current width, ready for the next line to
    // grow them.
    resizeBuffers(ctx, ctx.state.lineSize.x,1);

    return;
  }

    // Places the buffered line segment on the page according to the current alignment.
    private static void flushSegment(OfficeRenderer ctx) {
        if (false == ctx.state.pageStarted) {
            startPage(ctx);
        }
        int left;
        if (true == ctx.state.para.inTable) {
            int x = ctx.state.cellSize.x;
            if (1 == ctx.state.segmentAlign && 0 == ctx.state.para.alignment) {
                x = ctx.state.cellSize.x - ctx.state.segment.x;
            }
            if (2 == ctx.state.segmentAlign && 0 == ctx.state.para.alignment) {
                x = ctx.state.cellSize.x - ctx.state.segment.x / 2;
            }
            left = alignOffset(ctx.state.para.alignment, x, ctx.state.segment.x, ctx.state.lineBounds.right - ctx.state.lineBounds.left);
        } else {
            left = alignOffset(ctx.state.segmentAlign, ctx.state.cellSize.x, ctx.state.segment.x, 0);
        }
        if (false == ctx.state.para.inTable && left < ctx.state.minX) {
            left = ctx.state.minX;
        }
        if (ctx.state.lineSize.x < left + ctx.state.segment.x) {
            resizeBuffers(ctx, left + ctx.state.segment.x + 1, ctx.state.lineSize.y);
        }
        if (2 == ctx.state.passMode) {
            if (true == ctx.state.rendering && 0 < ctx.state.segment.x) {
                if (false == ctx.state.extractMode) {
                    ctx.state.lineGraphics.drawImage(ctx.state.measureImage, left, 0, left + ctx.state.lineSize.x, ctx.state.lineSize.y, 0, 0, ctx.state.lineSize.x, ctx.state.lineSize.y, null);
                } else {
                    for (int i = ctx.state.text.placed; i < ctx.state.text.runs.size(); i++) {
                        ctx.state.text.runs.get(i).position.x += left;
                    }
                    ctx.state.text.placed = ctx.state.text.runs.size();
                }
            }
            clearArea(ctx.state.measureGraphics, 99999L, 99999L);
        }
        ctx.state.cellSize.x = left + ctx.state.segment.x;
        ctx.state.minX = ctx.state.cellSize.x;
        ctx.state.segment.x = 0;
    }

    // Bullet and box characters that need a Unicode font to be shown.
    private static boolean isSymbolChar(char c) {
        switch (c) {
            case '\u00b7':
            case '\u2022':
            case '\u2024':
            case '\u20ac':
            case '\u2219':
            case '\u25e6':
            case '\u2610':
            case '\u2612':
                return true;
            default:
                return false;
        }
    }

    private static void drawText(OfficeRenderer ctx, byte[] bytes, int offset, int length, boolean applyFont) {
        if (0 >= length) {
            return;
        }
        char[] chars = new char[length];
        for (int n = 0; n < length && offset + n < bytes.length; n++) {
            chars[n] = (char) bytes[offset + n];
        }
        drawText(ctx, chars, 0, length, applyFont);
    }

    private static void drawText(OfficeRenderer ctx, char[] chars, int offset, int length, boolean applyFont) {
        if (false == ctx.state.pageStarted) {
            if (0 > startPage(ctx)) {
                return;
            }
            prepareLine(ctx);
        }
        if (true == applyFont) {
            applyFont(ctx);
        }
        FontMetrics fontMetrics = ctx.state.measureGraphics.getFontMetrics();
        if (true == ctx.context.layout.hidden) {
            return;
        }
        ctx.state.currentCell.endPoint.y = Math.max(ctx.state.currentCell.endPoint.y, measureLineHeight(ctx, false));
        int count = 0;
        TextItem run = null;
        if (true == ctx.state.rendering && 2 == ctx.state.passMode && ctx.state.extractMode) {
            ctx.state.text.runs.add(new TextItem());
            int last = ctx.state.text.runs.size() - 1;
            run = ctx.state.text.runs.get(last);
            run.font = ctx.state.font;
            if (ctx.state.para.inTable && ctx.context.layout.color.getRGB() == Color.white.getRGB()
                    && ctx.state.table.cellColors[ctx.state.table.cellPos].getRGB() == Color.black.getRGB()) {
                run.color = Color.black;
            } else {
                run.color = ctx.context.layout.color;
            }
            run.position.x = ctx.state.segment.x;
        }
        for (int n = 0; n < length; n++) {
            boolean canDisplay = fontMetrics.getFont().canDisplay(chars[n + offset]);
            String s;
            if (false == applyFont && 0 == ctx.state.charset && chars[n + offset] < '\u00ff' || 160 < ctx.state.charset && ctx.state.charset < 239
                    || false == canDisplay) {
                try {
                    s = new String(new byte[]{(byte) chars[n + offset]}, charsetForCode(ctx.state.charset));
                } catch (UnsupportedEncodingException e) {
                    s = new String(chars, n + offset, 1);
                }
            } else {
                s = new String(chars, n + offset, 1);
            }
            Size2D extent = new Size2D(0.0, 0.0);
            extent.width = fontMetrics.getStringBounds(s, 0, 1, ctx.state.measureGraphics).getWidth();
            extent.height = fontMetrics.getStringBounds(s, 0, 1, ctx.state.measureGraphics).getHeight();
            if (ctx.state.lineSize.x < extent.width + ctx.state.segment.x) {
                resizeBuffers(ctx, (int) extent.width + ctx.state.segment.x + 1, ctx.state.lineSize.y);
            }
            if (ctx.state.lineSize.y < extent.height + ctx.state.segment.y + fontMetrics.getAscent()) {
                resizeBuffers(ctx, ctx.state.lineSize.x, (int) extent.height + ctx.state.segment.y + fontMetrics.getAscent() + 1);
            }
            if (true == ctx.state.rendering && 2 == ctx.state.passMode) {
                Color color = ctx.state.measureGraphics.getColor();
                if (ctx.state.para.inTable && ctx.context.layout.color.getRGB() == Color.white.getRGB()
                        && ctx.state.table.cellColors[ctx.state.table.cellPos].getRGB() == Color.black.getRGB()) {
                    ctx.state.measureGraphics.setColor(Color.black);
                } else {
                    ctx.state.measureGraphics.setColor(ctx.context.layout.color);
                }
                if (false == ctx.state.extractMode) {
                    ctx.state.measureGraphics.drawString(s, ctx.state.segment.x, ctx.state.segment.y + fontMetrics.getAscent());
                } else if ('\u001f' < chars[n + offset]) {
                    // Stored as little-endian UTF-16 code units
                    if ('\u00ff' > chars[n + offset]) {
                        run.text[run.length++] = (byte) chars[n + offset];
                        run.text[run.length++] = 0;
                    } else {
                        run.text[run.length++] = (byte) (chars[n + offset] & 0xff);
                        run.text[run.length++] = (byte) (chars[n + offset] >> 8 & 0xff);
                    }
                    run.offset.x += extent.width;
                    run.offset.y = extent.height;
                }
                ctx.state.measureGraphics.setColor(color);
            }
            Point point = ctx.state.segment;
            point.x = (int) (point.x + extent.width);
            ctx.state.hasContent = true;
        }
    }

    private static void drawChar(OfficeRenderer ctx, char c, boolean mapped) {
        char[] chars = new char[1];
        chars[0] = c;
        String s = null;
        boolean symbol = isSymbolChar(chars[0]);
        if (true == mapped) {
            int[] start = new int[1];
            start[0] = 0;
            int[] nameLength = new int[1];
            char[] fontName = new char[256];
            findRunText(ctx, fontName, nameLength, start);
            s = SnbdUtil.mapUnicodeChar(new String(fontName).trim(), (byte) chars[0]);
        }
        if (false == ctx.state.pageStarted && 0 > startPage(ctx)) {
            return;
        }
        checkPageBreak(ctx);
        if (!ctx.done) {
            if (null != s) {
                Font font = ctx.state.measureGraphics.getFont();
                ctx.state.measureGraphics.setFont(new Font("Arial Unicode MS", font.getStyle(), font.getSize()));
                s.getChars(0, 1, chars, 0);
                drawText(ctx, chars, 0, chars.length, false);
                ctx.state.measureGraphics.setFont(font);
            } else if (!symbol && 2 != ctx.state.charset) {
                drawText(ctx, chars, 0, chars.length, mapped);
            } else {
                Font font = ctx.state.measureGraphics.getFont();
                ctx.state.measureGraphics.setFont(new Font("Arial Unicode MS", font.getStyle(), font.getSize()));
                drawText(ctx, chars, 0, chars.length, false);
                ctx.state.measureGraphics.setFont(font);
            }
        }
    }

    private static void drawPlainChar(OfficeRenderer ctx, char c, boolean applyFont) {
        char[] chars = new char[1];
        chars[0] = c;
        drawText(ctx, chars, 0, chars.length, applyFont);
    }

    private static void drawSymbolChar(OfficeRenderer ctx, char c) {
        char[] chars = new char[1];
        chars[0] = c;
        int[] start = new int[1];
        start[0] = 0;
        int[] nameLength = new int[1];
        char[] fontName = new char[256];
        findRunText(ctx, fontName, nameLength, start);
        String s = SnbdUtil.mapUnicodeChar(new String(fontName).trim(), (byte) chars[0]);
        if (null != s) {
            chars[0] = (char) (s.getBytes()[0] & 0xff);
            Font font = ctx.state.measureGraphics.getFont();
            ctx.state.measureGraphics.setFont(new Font("Arial Unicode MS", ctx.state.font.getStyle(), ctx.state.font.getSize()));
            drawText(ctx, chars, 0, chars.length, false);
            ctx.state.measureGraphics.setFont(font);
        } else {
            drawText(ctx, chars, 0, chars.length, true);
        }
    }

    private static void nextColumn(OfficeRenderer ctx) {
        ctx.state.section.curColumn++;
        prepareLine(ctx);
        ctx.state.prevColumnY = ctx.state.cursor.y;
        ctx.state.cursor.y = 0;
        if (1 < ctx.state.section.curColumn) {
            FontMetrics fontMetrics = ctx.state.measureGraphics.getFontMetrics();
            ctx.state.cursor.y = ctx.state.columnStartY;
            beginLine(ctx, fontMetrics, false);
        }
        if (true == ctx.state.para.framePositioned) {
            ctx.state.para.frame.origin.y = ctx.state.cursor.y + ctx.state.section.margins.top;
        }
        ctx.state.lineIndex = 0;
    }

    private static void nextPage(OfficeRenderer ctx) {
        if (true == ctx.state.layoutOnly) {
            ctx.done = true;
            return;
        }
        ctx.state.columnStartY = 0;
        ctx.state.prevColumnY = 0;
        ctx.state.section.curColumn = 1;
        if (2 != ctx.state.passMode) {
            outputPage(ctx);
        }
        ctx.state.pageIndex++;
        ctx.state.lineIndex = 0;
        ctx.state.pagesRendered++;
        prepareLine(ctx);
        ctx.state.cursor.y = 0;
        ctx.pendingRuns.clear();
        ctx.state.hasContent = false;
        resetPageState(ctx);
        beginPageLayout(ctx);
        if (true != ctx.done) {
            drawHeaders(ctx);
        }
        if (true == ctx.state.para.framePositioned) {
            ctx.state.para.frame.origin.y = ctx.state.section.margins.top;
            ctx.state.lineBounds.top = ctx.state.para.frame.origin.y;
        }
    }

    private static void checkPageBreak(OfficeRenderer ctx) {
        FontMetrics fontMetrics = ctx.state.measureGraphics.getFontMetrics();
        int lineBottom = ctx.state.cursor.y + ctx.state.lineBounds.top + fontMetrics.getHeight();
        if (1 < ctx.state.section.curColumn) {
            lineBottom -= ctx.state.columnStartY;
        }
        if (0 < ctx.state.section.pageSize.y && ctx.state.lineBounds.bottom < lineBottom) {
            if (false == ctx.state.rendering) {
                nextPage(ctx);
            } else {
                ctx.done = true;
            }
        }
    }

    // Lays out the plain text run at the current position, wrapping lines at word boundaries.
    private static int layoutText(OfficeRenderer ctx) {
        int stop = 0;
        int widthAtSpace = 0;
        int lineWidth = 0;
        if (false == ctx.state.pageStarted) {
            int result = startPage(ctx);
            if (0 > result) {
                return result;
            }
        }
        if (true == ctx.state.para.inTable && 0 == ctx.state.segmentAlign && 2 > ctx.state.para.nestLevel) {
            lineWidth = ctx.state.cellSize.x;
        }
        int cur = ctx.pos;
        int segStart = cur;
        int lastSpace = cur;
        if (5 == ctx.state.breakType) {
            if (0 < ctx.state.cursor.y || true == ctx.state.para.framePositioned) {
                if (true == ctx.state.layoutOnly) {
                    ctx.done = true;
                    return 0;
                }
                if (2 != ctx.state.passMode) {
                    outputPage(ctx);
                }
                ctx.state.pageIndex++;
                ctx.state.pagesRendered++;
                ctx.pendingRuns.clear();
                ctx.state.hasContent = false;
                ctx.state.cursor.y = 0;
                ctx.state.columnStartY = 0;
                ctx.state.prevColumnY = 0;
                beginPageLayout(ctx);
                if (true != ctx.done) {
                    drawHeaders(ctx);
                }
            }
            ctx.state.breakType = 0;
            stop = 1;
            for (int cell = 0; cell < 256; cell++) {
                ctx.state.cellWidths[cell] = 0;
                ctx.state.rowTops[cell] = 0;
                ctx.state.cellEndY[cell] = 0;
            }
            if (true == ctx.state.para.framePositioned && false == ctx.state.para.frame.locked) {
                ctx.state.lineBounds.top = ctx.state.section.margins.top;
                if (0 == ctx.state.para.frame.vRelative) {
                    ctx.state.para.frame.start.y = ctx.state.section.margins.top;
                }
            }
        }
        if (true == ctx.state.para.inTable) {
            if (true == ctx.state.table.newRow && false == ctx.state.cellDone) {
                ctx.state.cursor.y = ctx.state.rowTops[ctx.state.table.cellPos];
            } else if (ctx.state.cellEndY[ctx.state.table.cellPos] > ctx.state.cursor.y) {
                ctx.state.cursor.y = ctx.state.cellEndY[ctx.state.table.cellPos];
            }
        }
        applyParagraph(ctx);
        prepareLine(ctx);
        applyFont(ctx);
        FontMetrics fontMetrics = ctx.state.measureGraphics.getFontMetrics();
        ctx.state.currentCell.endPoint.y = Math.max(ctx.state.currentCell.endPoint.y, measureLineHeight(ctx, false));
        if (0 == ctx.state.cursor.y) {
            beginLine(ctx, fontMetrics, true);
        }
        if (fontMetrics.getAscent() + fontMetrics.getDescent() > ctx.state.lineSize.y) {
            resizeBuffers(ctx, ctx.state.lineSize.x, fontMetrics.getAscent() + fontMetrics.getDescent());
        }
        if (0 == ctx.state.segment.x && 2 == ctx.state.passMode) {
            clearArea(ctx.state.measureGraphics, 99999L, 99999L);
        }
        // Runs until a control word ('\\') or group delimiter ('{', '}') is reached
        while (ctx.buffer.length > ctx.pos && 92 != ctx.buffer[ctx.pos] && 123 != ctx.buffer[ctx.pos] && 125 != ctx.buffer[ctx.pos] && 0 == stop) {
            if (true == ctx.context.layout.hidden) {
                cur++;
                ctx.pos++;
                continue;
            }
            Size2D extent = new Size2D(0.0, 0.0);
            extent.width = fontMetrics.charWidth((char) ctx.buffer[cur]);
            int lineBottom = ctx.state.cursor.y + ctx.state.lineBounds.top + fontMetrics.getHeight();
            if (1 < ctx.state.section.curColumn) {
                lineBottom -= ctx.state.columnStartY;
            }
            if (0 < ctx.state.section.pageSize.y && ctx.state.lineBounds.bottom < lineBottom) {
                if (false == ctx.state.rendering) {
                    if (ctx.state.section.curColumn < ctx.state.section.columnCount) {
                        nextColumn(ctx);
                    } else {
                        nextPage(ctx);
                        lineWidth = 0;
                    }
                } else {
                    if (ctx.state.section.curColumn >= ctx.state.section.columnCount) {
                        stop = 1;
                        ctx.done = true;
                        break;
                    }
                    nextColumn(ctx);
                }
            }
            if (0 == stop) {
                if (true == ctx.context.layout.allCaps) {
                    ctx.buffer[cur] = (byte) new String(ctx.buffer, cur, 1).toUpperCase().charAt(0);
                }
                if (32 == ctx.buffer[cur]) {
                    lastSpace = cur;
                    widthAtSpace = lineWidth;
                    cur++;
                    ctx.pos++;
                    lineWidth = (int) (lineWidth + extent.width);
                    int wordWidth = measureWord(ctx, cur);
                    int fits;
                    if (true == ctx.state.para.inTable) {
                        int right = ctx.state.segment.x + lineWidth + wordWidth;
                        fits = ctx.state.lineBounds.right > right + ctx.state.lineBounds.left ? 1 : 0;
                    } else if (1 == ctx.state.segmentAlign) {
                        int right = ctx.state.segment.x + lineWidth + ctx.state.minX + wordWidth;
                        fits = ctx.state.cellSize.x > right ? 1 : 0;
                    } else {
                        int right = ctx.state.cellSize.x + ctx.state.segment.x + lineWidth + wordWidth;
                        fits = ctx.state.lineBounds.right > right + ctx.state.lineBounds.left ? 1 : 0;
                    }
                    if (0 == fits) {
                        drawText(ctx, ctx.buffer, segStart, cur - segStart - 1, true);
                        flushSegment(ctx);
                        flushLine(ctx);
                        advanceLine(ctx, fontMetrics, false);
                        ctx.state.lineStarted = false;
                        prepareLine(ctx);
                        clearLineBuffer(ctx);
                        resizeBuffers(ctx, ctx.state.lineSize.x, ctx.state.lineSize.y);
                        if (2 == ctx.state.passMode) {
                            clearArea(ctx.state.lineGraphics, 99999L, 99999L);
                        }
                        while (cur < ctx.buffer.length && !fontMetrics.getFont().canDisplay((char) ctx.buffer[cur])) {
                            cur++;
                            ctx.pos++;
                        }
                        segStart = cur;
                        lastSpace = cur;
                        widthAtSpace = 0;
                        lineWidth = (int) extent.width;
                    }
                    continue;
                }
                if (!fontMetrics.getFont().canDisplay((char) ctx.buffer[cur])) {
                    cur++;
                    ctx.pos++;
                    continue;
                }
                lineWidth = (int) (lineWidth + extent.width);
                int fits;
                if (true == ctx.state.para.inTable) {
                    int right = ctx.state.segment.x + lineWidth;
                    fits = ctx.state.lineBounds.right > right + ctx.state.lineBounds.left ? 1 : 0;
                } else if (1 == ctx.state.segmentAlign) {
                    int right = ctx.state.segment.x + lineWidth + ctx.state.minX;
                    fits = ctx.state.cellSize.x > right ? 1 : 0;
                } else {
                    int right = ctx.state.cellSize.x + ctx.state.segment.x + lineWidth;
                    fits = ctx.state.lineBounds.right > right + ctx.state.lineBounds.left ? 1 : 0;
                }
                if (0 == fits) {
                    if (segStart == lastSpace) {
                        if (0 == ctx.state.segment.x) {
                            if (cur != segStart) {
                                drawText(ctx, ctx.buffer, segStart, cur - segStart, true);
                            }
                            flushSegment(ctx);
                            flushLine(ctx);
                            advanceLine(ctx, fontMetrics, false);
                            ctx.state.lineStarted = false;
                            prepareLine(ctx);
                            clearLineBuffer(ctx);
                            resizeBuffers(ctx, ctx.state.lineSize.x, ctx.state.lineSize.y);
                            if (2 == ctx.state.passMode) {
                                clearArea(ctx.state.lineGraphics, 99999L, 99999L);
                            }
                            while (cur < ctx.buffer.length && !fontMetrics.getFont().canDisplay((char) ctx.buffer[cur])) {
                                cur++;
                                ctx.pos++;
                            }
                            segStart = cur;
                            lastSpace = cur;
                            widthAtSpace = 0;
                            lineWidth = (int) extent.width;
                        } else {
                            flushSegment(ctx);
                            flushLine(ctx);
                            advanceLine(ctx, fontMetrics, false);
                            ctx.state.lineStarted = false;
                            prepareLine(ctx);
                            clearLineBuffer(ctx);
                            resizeBuffers(ctx, ctx.state.lineSize.x, ctx.state.lineSize.y);
                            if (2 == ctx.state.passMode) {
                                clearArea(ctx.state.lineGraphics, 99999L, 99999L);
                            }
                        }
                    } else {
                        drawText(ctx, ctx.buffer, segStart, lastSpace - segStart, true);
                        flushSegment(ctx);
                        flushLine(ctx);
                        advanceLine(ctx, fontMetrics, false);
                        ctx.state.lineStarted = false;
                        prepareLine(ctx);
                        clearLineBuffer(ctx);
                        resizeBuffers(ctx, ctx.state.lineSize.x, ctx.state.lineSize.y);
                        if (2 == ctx.state.passMode) {
                            clearArea(ctx.state.lineGraphics, 99999L, 99999L);
                        }
                        if (32 == ctx.buffer[lastSpace]) {
                            lastSpace++;
                        }
                        while (!fontMetrics.getFont().canDisplay((char) ctx.buffer[cur])) {
                            lastSpace++;
                        }
                        segStart = lastSpace;
                        lineWidth -= widthAtSpace;
                        widthAtSpace = 0;
                    }
                }
                cur++;
                ctx.pos++;
            }
        }
        if (cur != segStart) {
            if (fontMetrics.getAscent() + fontMetrics.getDescent() > ctx.state.lineSize.y) {
                clearLineBuffer(ctx);
                resizeBuffers(ctx, ctx.state.lineSize.x, ctx.state.lineSize.y);
            }
            drawText(ctx, ctx.buffer, segStart, cur - segStart, true);
            if (1 == stop) {
                ctx.pos++;
            }
        }
        if (true == ctx.state.para.inTable) {
            ctx.state.cellEndY[ctx.state.table.cellPos] = ctx.state.cursor.y;
            ctx.state.cellDone = true;
        }
        return 0;
    }

    // Width of the word starting at the given position, skipping bold/italic groups and decoding \'xx escapes.
    private static int measureWord(OfficeRenderer ctx, int index) {
        int width = 0;
        while (index < ctx.buffer.length) {
            if (123 == ctx.buffer[index] && index + 2 < ctx.buffer.length && 92 == ctx.buffer[index + 1]
                    && (98 == ctx.buffer[index + 2] || 105 == ctx.buffer[index + 2])) {
                index += 4;
            } else if (92 == ctx.buffer[index] && index + 1 < ctx.buffer.length && 39 == ctx.buffer[index + 1]) {
                if (index + 3 >= ctx.buffer.length) {
                    return width;
                }
                Size2D extent = new Size2D(0.0, 0.0);
                byte[] hex = new byte[2];
                hex[0] = ctx.buffer[index + 2];
                hex[1] = ctx.buffer[index + 2 + 1];
                short code = toUnicodeShort((short) parseHexChar(hex));
                extent.width = ctx.state.measureGraphics.getFontMetrics().charWidth((char) code);
                width = (int) (width + extent.width);
                index += 4;
            } else {
                if (123 == ctx.buffer[index] || 125 == ctx.buffer[index] || 32 == ctx.buffer[index]) {
                    return width;
                }
                if (92 == ctx.buffer[index] && (index + 1 >= ctx.buffer.length || 39 != ctx.buffer[index + 1])) {
                    return width;
                }
                Size2D extent = new Size2D(0.0, 0.0);
                extent.width = ctx.state.measureGraphics.getFontMetrics().charWidth(ctx.buffer[index]);
                width = (int) (width + extent.width);
                index++;
            }
        }
        return width;
    }

    private static void addRegion(OfficeRenderer ctx, Point from, Point to) {
        if (false == ctx.state.layoutOnly) {
            return;
        }
        if (null == ctx.state.regions) {
            return;
        }
        ImageNode region = createCell();
        region.startPoint = (Point) from.clone();
        region.startPoint.x = Math.max(0, region.startPoint.x - 1);
        region.startPoint.y = Math.max(0, region.startPoint.y - 1);
        region.endPoint.x = Math.abs(from.x - to.x) + 3;
        region.endPoint.y = Math.abs(from.y - to.y) + 3;
        region.next = ctx.state.regions[0].head;
        ctx.state.regions[0].head = region;
        if (0 == ctx.state.regions[0].size) {
            ctx.state.regions[0].tail = region;
        }
        ctx.state.regions[0].size++;
    }

    private static Point makePoint(int x, int y) {
        Point point = new Point();
        point.x = x;
        point.y = y;
        return point;
    }
   private static void drawBorderSegment( Graphics2D g, BorderEdge border,
         Point point1, Point point2 )
   {
      // Saves the current colour and restores it on exit, so the caller's colour is unchanged
      // after the border is drawn.
      Color prev = g.getColor();
      g.setColor( border.color );
      // A zero-length segment draws nothing.
      if( point1.x == point2.x && point1.y == point2.y )
         ; // ignore
      else if( point1.x == point2.x )
      {
         // vertical line
         g.fillRect( Math.max( 0, point1.x - border.width / 2 ),
            Math.min( point1.y, point2.y ), border.width,
            Math.abs( point2.y - point1.y ) );
      }
      else if( point1.y == point2.y )
      {
         // horizontal line
         g.fillRect( Math.min( point1.x, point2.x ),
            Math.max( 0, point1.y - border.width / 2 ),
            Math.abs( point2.x - point1.x ), border.width );
      }
      else
      {
         // diagonal line
         g.drawLine( point1.x, point1.y, point2.x, point2.y );
      }
      g.setColor( prev );
   }

   /**
    * Fills a cell's background inside its borders. Each side is pulled in by half the width of the
    * edge drawn there, so a left edge of width 3 moves the fill right by 1. The fill is only drawn
    * for raster output, but the colour is still set and restored in both modes.
    */
   private static void fillCellShading( OfficeRenderer renderer, Rectangle rc,
         int cellIndex, BorderSet border )
   {
      Graphics2D g = renderer.state.pageGraphics;
      Color prevColor = g.getColor();
      // The colour comes from the current row's cell colour table, indexed by cell.
      g.setColor( renderer.state.table.cellColors[cellIndex] );
      if( false == renderer.state.extractMode )
      {
         /* edges: 0 top, 1 left, 2 bottom, 3 right */
         g.fillRect(
            rc.x + (int)( border.edges[1].width / 2.0 ),
            rc.y + (int)( border.edges[0].width / 2.0 ),
            rc.width
                  - (int)( border.edges[1].width / 2.0 )
                  - (int)( border.edges[3].width / 2.0 ),
            rc.height
                  - (int)( border.edges[0].width / 2.0 )
                  - (int)( border.edges[2].width / 2.0 ) );
      }
      g.setColor( prevColor );
   }

   /**
    * Draws the borders of every cell in the current row, then its shading. Each side of a cell
    * draws at most one edge. If the cell has no style for that side, it uses the row's outer edge
    * on the table boundary or the row's inside edge between cells. Otherwise it uses the cell's
    * own edge.
    */
   private static void drawCellBorders( OfficeRenderer renderer )
   {
      Rectangle cellRect;
      Point p1;
      Point p2;
      BorderSet ri;
      BorderSet lci;
      BorderSet li;

      // ri holds the row edges (0 top, 1 left, 2 bottom, 3 right, 4 inside horizontal, 5 inside
      // vertical). lci holds the cell's four edges. li records the edges actually drawn. All three
      // are reused across cells and never reset inside the loop.
      ri = new BorderSet();
      lci = new BorderSet();
      li = new BorderSet();

      for( int j = 0; j < renderer.state.table.lastCell; j++ )
      {
         cellRect = new Rectangle();
         // cellEdges has cellCount + 1 entries, so cell j spans cellEdges[j] to cellEdges[j + 1],
         // measured from the left margin. The height runs from the cell's own top down to the
         // shared row end.
         cellRect.setBounds( renderer.state.section.margins.left + renderer.state.table.cellBounds[j],
            renderer.state.lineBounds.top + renderer.state.rowTops[j], renderer.state.table.cellBounds[j + 1]
                  - renderer.state.table.cellBounds[j],
            renderer.state.cursor.y - renderer.state.rowTops[j] );
         // Inside a frame the rectangle is moved by the frame origin, and its height comes from
         // cellOffsets. That array holds cellCount top offsets followed by cellCount bottom
         // offsets.
         if( true == renderer.state.frameState.inFrame )
         {
            cellRect.x += renderer.state.frameState.frame.origin.x;
            cellRect.width += renderer.state.frameState.frame.origin.x;
            cellRect.y = renderer.state.frameState.frame.origin.y
                  - ( renderer.state.cellOffsets[j + renderer.state.table.lastCell] - renderer.state.cellOffsets[j] );
            cellRect.height = renderer.state.cellOffsets[j + renderer.state.table.lastCell]
                  - renderer.state.cellOffsets[j];
         }

         // Borders are drawn only when the whole cell ends above the clip bottom. Shading below
         // still runs for every cell.
         if( renderer.state.lineBounds.bottom > (int)cellRect.getMaxY() )
         {

            /* copy borders */
            for( int k = 0; k < 6; k++ )
            {
               ri.edges[k].width = renderer.state.table.rowBorders.edges[k].width;
               ri.edges[k].style = renderer.state.table.rowBorders.edges[k].style;
               ri.edges[k].color = renderer.state.table.rowBorders.edges[k].color;
            }
            for( int k = 0; k < 4; k++ )
            {
               lci.edges[k].width = renderer.state.table.cellBorders[j].edges[k].width;
               lci.edges[k].style = renderer.state.table.cellBorders[j].edges[k].style;
               lci.edges[k].color = renderer.state.table.cellBorders[j].edges[k].color;
            }
            /* no cell top border: the first row uses the row's top edge */
            if( ( 0 == lci.edges[0].style )
                  && ( 0 == renderer.state.table.rowIndex )
                  && ( 0 != ri.edges[0].style ) )
            {
               // Every branch draws only while drawing is on, in render mode 2, and when the
               // chosen edge has a non-zero width.
               if( ( true == renderer.state.rendering )
                     && ( 0 != ri.edges[0].width )
                     && ( 2 == renderer.state.passMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMinX(), (int)cellRect
                        .getMinY() );
                  p2 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                        .getMinY() );
                  // Each segment is recorded as a layout box before it is drawn, in both raster
                  // and vector mode.
                  addRegion( renderer, p1, p2 );
                  if( false == renderer.state.extractMode )
                     drawBorderSegment( renderer.state.pageGraphics, ri.edges[0], p1, p2 );
                  else
                  {
                     // Vector output takes coordinates in points. Pixels are scaled by 72/dpi, so
                     // at 300 dpi pixel 150 becomes 36.0.
                     docext.snbd_moveto( renderer.state.text.stream,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.text.stream,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  // li takes the row's edge object itself, not a copy, so the shading inset
                  // matches the edge that was drawn.
                  li.edges[0] = ri.edges[0];
               }
               renderer.state.table.borderSpacing = ri.edges[0].spacing;
            } /* later rows use the inside horizontal edge */
            else if( ( 0 == lci.edges[0].style )
                  && ( 0 != renderer.state.table.rowIndex )
                  && ( 0 != ri.edges[4].style ) )
            {
               if( ( true == renderer.state.rendering )
                     && ( 0 != ri.edges[4].width )
                     && ( 2 == renderer.state.passMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMinX(), (int)cellRect
                        .getMinY() );
                  p2 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                        .getMinY() );
                  addRegion( renderer, p1, p2 );
                  if( false == renderer.state.extractMode )
                     drawBorderSegment( renderer.state.pageGraphics, ri.edges[4], p1, p2 );
                  else
                  {
                     docext.snbd_moveto( renderer.state.text.stream,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.text.stream,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  li.edges[4] = ri.edges[4];
               }
               renderer.state.table.borderSpacing = ri.edges[4].spacing;
            } /* the cell's own top border */
            else if( ( true == renderer.state.rendering )
                  && ( 0 != lci.edges[0].width )
                  && ( 2 == renderer.state.passMode ) )
            {
               p1 = makePoint( (int)cellRect.getMinX(),
                  (int)cellRect.getMinY() );
               p2 = makePoint( (int)cellRect.getMaxX(),
                  (int)cellRect.getMinY() );
               addRegion( renderer, p1, p2 );
               if( false == renderer.state.extractMode )
                  drawBorderSegment( renderer.state.pageGraphics, lci.edges[0], p1, p2 );
               else
               {
                  docext.snbd_moveto( renderer.state.text.stream,
                     (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                  docext.snbd_add_line( renderer.state.text.stream,
                     (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
               }
               li.edges[0] = lci.edges[0];
            } /* no cell bottom border: the last row uses the row's bottom edge */
            // The bottom side follows the same rule as the top side. The row's bottom edge applies
            // only to the last row, and other rows use the inside horizontal edge 4.
            if( ( 0 == lci.edges[2].style )
                  && ( true == renderer.state.table.lastRow )
                  && ( 0 != ri.edges[2].style ) )
            {
               if( ( true == renderer.state.rendering )
                     && ( 0 != ri.edges[2].width )
                     && ( 2 == renderer.state.passMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMinX(),
                     (int)cellRect.getMaxY() );
                  p2 = makePoint( (int)cellRect.getMaxX(),
                     (int)cellRect.getMaxY() );
                  addRegion( renderer, p1, p2 );
                  if( false == renderer.state.extractMode )
                     drawBorderSegment( renderer.state.pageGraphics, ri.edges[2], p1, p2 );
                  else
                  {
                     docext.snbd_moveto( renderer.state.text.stream,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.text.stream,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  li.edges[2] = ri.edges[2];
               }
               renderer.state.table.borderSpacing = ri.edges[2].spacing;
            } /* other rows use the inside horizontal edge */
            else if( ( 0 == lci.edges[2].style )
                  && ( false == renderer.state.table.lastRow )
                  && ( 0 != ri.edges[4].style ) )
            {
               if( ( true == renderer.state.rendering )
                     && ( 0 != ri.edges[4].width )
                     && ( 2 == renderer.state.passMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMinX(),
                     (int)cellRect.getMaxY() );
                  p2 = makePoint( (int)cellRect.getMaxX(),
                     (int)cellRect.getMaxY() );
                  addRegion( renderer, p1, p2 );
                  if( false == renderer.state.extractMode )
                     drawBorderSegment( renderer.state.pageGraphics, ri.edges[4], p1, p2 );
                  else
                  {
                     docext.snbd_moveto( renderer.state.text.stream,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.text.stream,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  li.edges[4] = ri.edges[4];
               }
               renderer.state.table.borderSpacing = ri.edges[4].spacing;
            } /* the cell's own bottom border */
            else if( ( true == renderer.state.rendering )
                  && ( 0 != lci.edges[2].width )
                  && ( 2 == renderer.state.passMode ) )
            {
               p1 = makePoint( (int)cellRect.getMinX(),
                  (int)cellRect.getMaxY() );
               p2 = makePoint( (int)cellRect.getMaxX(),
                  (int)cellRect.getMaxY() );
               addRegion( renderer, p1, p2 );
               if( false == renderer.state.extractMode )
                  drawBorderSegment( renderer.state.pageGraphics, lci.edges[2], p1, p2 );
               else
               {
                  docext.snbd_moveto( renderer.state.text.stream,
                     (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                  docext.snbd_add_line( renderer.state.text.stream,
                     (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
               }
               li.edges[2] = lci.edges[2];
            } /* no cell left border: the first cell uses the row's left edge */
            // The left side uses the row's left edge only for cell 0. Later cells use the inside
            // vertical edge 5.
            if( ( 0 == lci.edges[1].style )
                  && ( 0 == j )
                  && ( 0 != ri.edges[1].style ) )
            {
               if( ( true == renderer.state.rendering )
                     && ( 0 != ri.edges[1].width )
                     && ( 2 == renderer.state.passMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMinX(),
                     (int)cellRect.getMinY() );
                  p2 = makePoint( (int)cellRect.getMinX(),
                     (int)cellRect.getMaxY() );
                  addRegion( renderer, p1, p2 );
                  if( false == renderer.state.extractMode )
                     drawBorderSegment( renderer.state.pageGraphics, ri.edges[1], p1, p2 );
                  else
                  {
                     docext.snbd_moveto( renderer.state.text.stream,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.text.stream,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  li.edges[1] = ri.edges[1];
               }
               renderer.state.table.borderSpacing = ri.edges[1].spacing;
            } /* other cells use the inside vertical edge */
            else if( ( 0 == lci.edges[1].style )
                  && ( 0 < j )
                  && ( 0 != ri.edges[5].style ) )
            {
               if( ( true == renderer.state.rendering )
                     && ( 0 != ri.edges[5].width )
                     && ( 2 == renderer.state.passMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMinX(),
                     (int)cellRect.getMinY() );
                  p2 = makePoint( (int)cellRect.getMinX(),
                     (int)cellRect.getMaxY() );
                  addRegion( renderer, p1, p2 );
                  if( false == renderer.state.extractMode )
                     drawBorderSegment( renderer.state.pageGraphics, ri.edges[5], p1, p2 );
                  else
                  {
                     docext.snbd_moveto( renderer.state.text.stream,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.text.stream,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  li.edges[5] = ri.edges[5];
               }
               renderer.state.table.borderSpacing = ri.edges[5].spacing;
            } /* the cell's own left border */
            else if( ( true == renderer.state.rendering )
                  && ( 0 != lci.edges[1].width )
                  && ( 2 == renderer.state.passMode ) )
            {
               p1 = makePoint( (int)cellRect.getMinX(),
                  (int)cellRect.getMinY() );
               p2 = makePoint( (int)cellRect.getMinX(),
                  (int)cellRect.getMaxY() );
               addRegion( renderer, p1, p2 );
               if( false == renderer.state.extractMode )
                  drawBorderSegment( renderer.state.pageGraphics, lci.edges[1], p1, p2 );
               else
               {
                  docext.snbd_moveto( renderer.state.text.stream,
                     (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                  docext.snbd_add_line( renderer.state.text.stream,
                     (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
               }
               li.edges[1] = lci.edges[1];
            } /* no cell right border: the last cell uses the row's right edge */
            // The right side uses the row's right edge only for the last cell (cellCount - 1).
            // Earlier cells use the inside vertical edge 5.
            if( ( 0 == lci.edges[3].style )
                  && ( ( renderer.state.table.lastCell - 1 ) == j )
                  && ( 0 != ri.edges[3].style ) )
            {
               if( ( true == renderer.state.rendering )
                     && ( 0 != ri.edges[3].width )
                     && ( 2 == renderer.state.passMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                        .getMinY() );
                  p2 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                        .getMaxY() );
                  addRegion( renderer, p1, p2 );
                  if( false == renderer.state.extractMode )
                     drawBorderSegment( renderer.state.pageGraphics, ri.edges[3], p1, p2 );
                  else
                  {
                     docext.snbd_moveto( renderer.state.text.stream,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.text.stream,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  li.edges[3] = ri.edges[3];
               }
               renderer.state.table.borderSpacing = ri.edges[3].spacing;
            } /* other cells use the inside vertical edge */
            else if( ( 0 == lci.edges[3].style )
                  && ( ( renderer.state.table.lastCell - 1 ) > j )
                  && ( 0 != ri.edges[5].style ) )
            {
               if( ( true == renderer.state.rendering )
                     && ( 0 != ri.edges[5].width )
                     && ( 2 == renderer.state.passMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                        .getMinY() );
                  p2 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                        .getMaxY() );
                  addRegion( renderer, p1, p2 );
                  if( false == renderer.state.extractMode )
                     drawBorderSegment( renderer.state.pageGraphics, ri.edges[5], p1, p2 );
                  else
                  {
                     docext.snbd_moveto( renderer.state.text.stream,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.text.stream,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  li.edges[5] = ri.edges[5];
               }
               renderer.state.table.borderSpacing = ri.edges[5].spacing;
            } /* the cell's own right border */
            else if( ( true == renderer.state.rendering )
                  && ( 0 != lci.edges[3].width )
                  && ( 2 == renderer.state.passMode ) )
            {
               p1 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                     .getMinY() );
               p2 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                     .getMaxY() );
               addRegion( renderer, p1, p2 );
               if( false == renderer.state.extractMode )
                  drawBorderSegment( renderer.state.pageGraphics, lci.edges[3], p1, p2 );
               else
               {
                  docext.snbd_moveto( renderer.state.text.stream,
                     (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                  docext.snbd_add_line( renderer.state.text.stream,
                     (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
               }
               li.edges[3] = lci.edges[3];
            }
         } /* fill non-white cell shading */
         // White cells are skipped. Shading is drawn after the borders and is inset by the edges
         // recorded in li, which may still hold edges from an earlier cell.
         if( ( true == renderer.state.rendering )
               && ( 2 == renderer.state.passMode )
               && ( Color.white.getRGB() != renderer.state.table.cellColors[j].getRGB() ) )
         {
            fillCellShading( renderer, cellRect, j, li );
         }
      }
   }

   private static boolean isOdd( int number )
   {
      // Math.abs keeps the remainder non-negative, so negative odd numbers count as odd.
      return ( ( Math.abs( number ) % 2 > 0 ) );
   }

   private static boolean isEven( int number )
   {
      return ( ( Math.abs( number ) % 2 <= 0 ) );
   }

   private static boolean isEvenRaw( int number )
   {
      // Unlike isEven, the remainder keeps the sign of the number, so every negative input returns
      // true.
      return ( ( number % 2 <= 0 ) );
   }

   /**
    * Replaces a fixed set of single-byte values with Unicode code points and returns every other
    * value unchanged.
    */
   private static short toUnicodeShort( short s )
   {
      short result;

      switch( s )
      {
         case 0x80:
            result = 0x20ac;
            break;
         case 0x91:
            result = 0x2018;
             break;
         case 0x92:
            result = 0x2019;
            break;
         case 0x93:
            result = 0x201c;
            break;
         case 0x94:
            result = 0x201d;
            break;
         case 0x95:
            result = 0x2022;
            break;
         case 0x96:
            result = 0x2013;
            break;
         case 0x97:
            result = 0x2014;
            break;
         default:
            result = s;
            break;
      }
      return result;
   }

   private static char toUnicodeChar( char c )
   {
      // A char above 0x7FFF becomes a negative short. It falls to the default case, so the cast
      // back returns the same char.
      return ( (char)toUnicodeShort( (short)c ) );
   }

   private static void clearTabStops( OfficeRenderer renderer )
   {
      // There are always 10 tab lists. Each one is emptied by dropping its head and tail.
      for( int tempTabCount = 0; tempTabCount < 10; tempTabCount++ )
      {
         renderer.state.bufferLists[tempTabCount].head = null;
         renderer.state.bufferLists[tempTabCount].tail = null;
         renderer.state.bufferLists[tempTabCount].size = 0;
      }
   }

   /**
    * Picks the header (0) or footer (1) cursor pair for the current page. Slot 3 serves a title
    * first page (page 0). Slot 2 serves even pages and slot 1 odd pages when facing pages are on.
    * Otherwise slot 0 is used, with slot 2 as fallback. A slot only counts when its kind equals
    * its index. Any other side index, or no match, gives null.
    */
   private static CursorPair selectSideBorder( OfficeRenderer renderer,
         int sideIndex )
   {
      if( null == renderer )
         return ( null );
      CursorPair[] pairs;
      if( 0 == sideIndex )
         pairs = renderer.state.topBorders;
      else if( 1 == sideIndex )
         pairs = renderer.state.bottomBorders;
      else
         return ( null );
      if( ( 0 == renderer.state.pageIndex )
            && ( true == renderer.state.titlePage )
            && ( 3 == pairs[3].depth ) )
         return ( pairs[3] );
      // With a title page, page 0 is already handled above, so this branch leaves it out.
      if( ( true == renderer.state.facingPages )
            && ( true == isEven( renderer.state.pageIndex ) )
            && ( ( 0 != renderer.state.pageIndex )
                  || ( true != renderer.state.titlePage ) )
            && ( 2 == pairs[2].depth ) )
         return ( pairs[2] );
      if( ( true == renderer.state.facingPages )
            && ( true == isOdd( renderer.state.pageIndex ) )
            && ( 1 == pairs[1].depth ) )
         return ( pairs[1] );
      // Without facing pages, a title page 0 gets no border when slot 3 is not set.
      if( ( false == renderer.state.facingPages )
            && ( ( 0 != renderer.state.pageIndex )
                  || ( true != renderer.state.titlePage ) ) )
      {
         if( 0 == pairs[0].depth )
            return ( pairs[0] );
         if( 2 == pairs[2].depth )
            return ( pairs[2] );
      }
      return ( null );
   }

   private static CursorPair findTopBorder( OfficeRenderer renderer )
   {
      // In render mode 2 the border comes from the per-page list. In any other mode it is chosen
      // from the slots.
      if( 2 == renderer.state.passMode )
         return ( findEntry( renderer.state.topBorderList, renderer.state.pageIndex ) );
      return ( selectSideBorder( renderer, 0 ) );
   }

   private static CursorPair findBottomBorder( OfficeRenderer renderer )
   {
      if( 2 == renderer.state.passMode )
         return ( findEntry( renderer.state.bottomBorderList, renderer.state.pageIndex ) );
      return ( selectSideBorder( renderer, 1 ) );
   }

   /**
    * Returns the index of the next non-empty tab list after currentStop, searching up to index 9.
    * It returns -1 when none is found or when the input is null or negative.
    */
   private static int findNextTabStop( OfficeRenderer renderer,
         int currentStop )
   {
      if( ( null == renderer )
            || ( currentStop < 0 ) )
         return ( -1 );
      for( int list = currentStop + 1; list < 10; list++ )
      {
         if( null != renderer.state.bufferLists[list].head )
         {
            return ( list );
         }
      }
      return ( -1 );
   }



   /**
    * Type 1 offsets the stop position by xPosition. Type 2 centres the text. For example, position
    * 100, pre 40, post 20 and x 10 give 40 + 50 - 10 = 80. Any other type starts after the
    * preceding width.
    */
   static private int alignTabPosition( int type, int preWidth, int position,
         int xPosition, int postWidth )
   {
      switch( type )
      {
         case 1:
            return ( position + xPosition );
         case 2:
            return ( ( ( position - postWidth ) / 2 ) + ( preWidth + xPosition ) - ( ( preWidth - postWidth ) / 2 ) );
         default:
            return ( preWidth + xPosition );
      }
   }

   /**
    * Swaps the contents of two tab lists, then moves each list's entries by the stop distance
    * times the head entry's width plus padding. For example, swapping 2 and 5 with width 30 and
    * padding 2 shifts the list now at 2 by -96 and the list at 5 by +96.
    */
   static private void swapTabStops( OfficeRenderer renderer, int tabA, int tabB )
   {
      BufferList tabListLocal = new BufferList();
      // The delta is computed before validation. It only takes effect after the early returns
      // pass.
      int tabDelta = tabB - tabA;
      if( ( null == renderer )
            || ( tabA < 0 )
            || ( tabB < 0 ) )
         return;
      // Swapping a list with itself would leave it unchanged, so it returns without shifting
      // anything.
      if( tabA == tabB )
         return;
      tabListLocal.size = renderer.state.bufferLists[tabB].size;
      tabListLocal.head = renderer.state.bufferLists[tabB].head;
      tabListLocal.tail = renderer.state.bufferLists[tabB].tail;
      renderer.state.bufferLists[tabB].size = renderer.state.bufferLists[tabA].size;
      renderer.state.bufferLists[tabB].head = renderer.state.bufferLists[tabA].head;
      renderer.state.bufferLists[tabB].tail = renderer.state.bufferLists[tabA].tail;
      renderer.state.bufferLists[tabA].size = tabListLocal.size;
      renderer.state.bufferLists[tabA].head = tabListLocal.head;
      renderer.state.bufferLists[tabA].tail = tabListLocal.tail;
      /* shift the swapped entries by the distance between the two stops */
      ImageNode imageListTemp1 = renderer.state.bufferLists[tabA].head;
      if( null != imageListTemp1 )
      {
         int xPositionDelta = ( -tabDelta ) * ( imageListTemp1.left + imageListTemp1.top );
         while( null != imageListTemp1 )
         {
            imageListTemp1.startPoint.x = imageListTemp1.startPoint.x + xPositionDelta;
            imageListTemp1 = imageListTemp1.next;
         }
      }
      ImageNode imageListTemp2 = renderer.state.bufferLists[tabB].head;
      if( null != imageListTemp2 )
      {
         int xPositionDelta = ( tabDelta ) * ( imageListTemp2.left + imageListTemp2.top );
         while( null != imageListTemp2 )
         {
            imageListTemp2.startPoint.x = imageListTemp2.startPoint.x + xPositionDelta;
            imageListTemp2 = imageListTemp2.next;
         }
      }
      return;
   }


   /**
    * Returns the top y for content. It lies below the page's header border when that border still
    * leaves space above the bottom margin, and never above the top margin.
    */
   private static int computeRowTop( OfficeRenderer renderer )
   {
      if( true == renderer.state.frameState.inHeader )
      {
         // The flag is cleared so the recursive call computes the plain page value. It is restored
         // before returning, and the caller's state must not be read in between.
         renderer.state.frameState.inHeader = false;
         int nested = computeRowTop( renderer );
         renderer.state.frameState.inHeader = true;
         return ( Math.max( renderer.state.section.margins.top, nested ) );
      }
      if( true == renderer.state.frameState.inFrame )
      {
         renderer.state.frameState.inFrame = false;
         int nested = computeRowTop( renderer );
         renderer.state.frameState.inFrame = true;
         return ( Math.max( renderer.state.section.margins.top, nested ) );
      }
      CursorPair topBorder = findTopBorder( renderer );
      if( null != topBorder )
      {
         // If the border's extent would reach the bottom margin, only its origin is used.
         int top = topBorder.origin.y + 0;
         if( topBorder.size.y + top < renderer.state.section.pageSize.y - renderer.state.section.margins.bottom )
            top = topBorder.size.y + top;
         return ( Math.max( top, renderer.state.section.margins.top ) );
      }
      return ( renderer.state.section.margins.top );
   }

   /**
    * Returns the bottom y for content. This is the bottom margin line, raised to a footer border's
    * origin when that applies.
    */
   private static int computeRowBottom( OfficeRenderer renderer )
   {
      if( true == renderer.state.frameState.inHeader )
      {
         renderer.state.frameState.inHeader = false;
         int nested = computeRowBottom( renderer );
         renderer.state.frameState.inHeader = true;
         return ( Math.min( renderer.state.section.pageSize.y - renderer.state.section.margins.bottom, nested ) );
      }
      if( true == renderer.state.frameState.inFrame )
      {
         renderer.state.frameState.inFrame = false;
         int nested = computeRowBottom( renderer );
         renderer.state.frameState.inFrame = true;
         return ( Math.min( renderer.state.section.pageSize.y - renderer.state.section.margins.bottom, nested ) );
      }
      int bottom = renderer.state.section.pageSize.y - renderer.state.section.margins.bottom;
      CursorPair bottomBorder = findBottomBorder( renderer );
      if( null != bottomBorder )
      {
         // A footer running past the bottom margin lowers the limit to its origin only if that
         // origin is positive and above the margin line.
         if( bottomBorder.origin.y + bottomBorder.size.y > renderer.state.section.pageSize.y
               - renderer.state.section.margins.bottom )
         {
            if( 0 < bottomBorder.origin.y
                  && bottom > bottomBorder.origin.y )
               bottom = bottomBorder.origin.y;
         }
         else
         {
            bottom = bottomBorder.origin.y + 0;
            bottom = Math.min( bottom, renderer.state.section.pageSize.y - renderer.state.section.margins.bottom );
            // If the footer origin falls below minBottom, the limit falls back to the margin line.
            if( bottom < renderer.state.section.minBottom )
               bottom = renderer.state.section.pageSize.y - renderer.state.section.margins.bottom;
         }
      }
      return ( bottom );
   }

   /**
    * Removes and returns the tail entry, so the queue works last in, first out. It returns null
    * when the queue is null. The queue must hold at least one entry, because the else branch reads
    * the tail's previous link.
    */
   private static ImageNode popTabEntry( BufferList queue )
   {
      ImageNode entry = null;
      if( null == queue )
         return ( null );
      entry = queue.tail;
      if( 1 == queue.size )
      {
         queue.size = 0;
         queue.head = null;
         queue.tail = null;
      }
      else
      {
         queue.size--;
         queue.tail = queue.tail.previous;
         queue.tail.next = null;
      }
      return ( entry );
   }

    private static void updateCursor(OfficeRenderer ctx)
    {
        int maxNonEmpty = 0;
        int col = 0;

        // Finds the highest of the 10 columns that holds any cell, capped at columnCount - 1.
        // curRow becomes one-based, so 0 non-empty columns still gives curRow 1.
        for (col = 0; col < 10; col++)
        {
            if (null != ctx.state.bufferLists[col].head)
            {
                maxNonEmpty = col;
            }
        }
        if (maxNonEmpty > (ctx.state.section.columnCount - 1))
        {
            maxNonEmpty = ctx.state.section.columnCount - 1;
        }
        ctx.state.section.curColumn = maxNonEmpty + 1;
        if (ctx.state.section.curColumn > ctx.state.section.columnCount)
        {
            ctx.state.section.curColumn = ctx.state.section.columnCount;
        }
        // A pending dirty cell moves the cursor into the next column, at the top of the row, past
        // the widths of all earlier columns.
        if (true == ctx.state.pending.dirty)
        {
            maxNonEmpty = maxNonEmpty + 1;
            if (maxNonEmpty > (ctx.state.section.columnCount - 1))
            {
                maxNonEmpty = ctx.state.section.columnCount - 1;
            }
            ctx.state.section.curColumn = maxNonEmpty + 1;
            if (ctx.state.section.curColumn > ctx.state.section.columnCount)
            {
                ctx.state.section.curColumn = ctx.state.section.columnCount;
            }
            ctx.state.cursor.y = computeRowTop(ctx);
            ctx.state.cursor.x = 0;
            for (col = 0; col < maxNonEmpty; col++)
            {
                ImageNode cell = ctx.state.bufferLists[col].head;
                // The x offset of a column is the sum of left + top of the head cell of every
                // earlier column. This assumes every earlier column has a head; an empty one would
                // raise a NullPointerException.
                ctx.state.cursor.x = ctx.state.cursor.x + cell.left + cell.top;
            }
            return;
        }
        ctx.state.cursor.x = 0;
        for (col = 0; col < maxNonEmpty; col++)
        {
            ImageNode cell = ctx.state.bufferLists[col].head;
            ctx.state.cursor.x = ctx.state.cursor.x + cell.left + cell.top;
        }

        // Otherwise y continues just below the last cell of the current column, or at the row top
        // if that column is empty.
        if (null != ctx.state.bufferLists[maxNonEmpty].tail)
        {
            ImageNode cell = ctx.state.bufferLists[maxNonEmpty].tail;
            ctx.state.cursor.y = cell.startPoint.y + cell.endPoint.y + cell.bottom;
        }
        else
        {
            ctx.state.cursor.y = computeRowTop(ctx);
        }
    }

    private static void pullRowsUp(OfficeRenderer ctx, int rowHeight)
    {
        int col, sourceIdx, targetIdx;
        int targetBottom, targetUsed;
        if (null == ctx)
        {
            return;
        }
        if (0 > rowHeight)
        {
            return;
        }
        if (null == ctx.state.bufferLists[0].head)
        {
            return;
        }
        for (col = 0; col < 10; col++)
        {
            ImageNode cell = ctx.state.bufferLists[col].head;
            while (null != cell)
            {
                // Cells with y == 0 are left in place; only cells already placed away from the top
                // are shifted.
                if (0 != cell.startPoint.y)
                {
                    cell.startPoint.y -= rowHeight;
                }
                cell = cell.next;
            }
        }

        sourceIdx = 0;
        while (sourceIdx < 9)
        {
            targetIdx = findNextTabStop(ctx, sourceIdx);
            if (-1 == targetIdx)
            {
                break;
            }
            if (targetIdx <= sourceIdx)
            {
                break;
            }
            if (targetIdx >= 10)
            {
                break;
            }

            // An empty source column is filled by swapping in the target's tab stop; the loop then
            // retries the same source index.
            if (null == ctx.state.bufferLists[sourceIdx].head)
            {
                swapTabStops(ctx, targetIdx, sourceIdx);
                continue;
            }
            // When the target is not the next column, its tab stop is moved next to the source
            // first so that only adjacent columns are merged.
            if (1 < targetIdx - sourceIdx)
            {
                swapTabStops(ctx, targetIdx, sourceIdx + 1);
                continue;
            }
            // A dirty head in the target column is not moved; scanning resumes from that column.
            if (true == ctx.state.bufferLists[targetIdx].head.dirty)
            {
                sourceIdx = targetIdx;
                continue;
            }
            targetBottom = computeRowBottom(ctx);
            targetUsed = ctx.state.bufferLists[sourceIdx].tail.startPoint.y + ctx.state.bufferLists[sourceIdx].tail.endPoint.y;
            targetBottom = targetBottom - targetUsed;
            // The target's first cell moves back only if its height plus the source tail's bottom
            // gap fits below the source's used height. Otherwise the next column is tried.
            if ((ctx.state.bufferLists[targetIdx].head.endPoint.y + ctx.state.bufferLists[sourceIdx].tail.bottom) > targetBottom)
            {
                sourceIdx++;
                continue;
            }

            ImageNode cell = ctx.state.bufferLists[targetIdx].head;
            if (1 == ctx.state.bufferLists[targetIdx].size)
            {
                ctx.state.bufferLists[targetIdx].size = 0;
                ctx.state.bufferLists[targetIdx].head = null;
                ctx.state.bufferLists[targetIdx].tail = null;
            }
            else
            {
                ctx.state.bufferLists[targetIdx].size = ctx.state.bufferLists[targetIdx].size - 1;
                ctx.state.bufferLists[targetIdx].head = ctx.state.bufferLists[targetIdx].head.next;
                ImageNode shift = ctx.state.bufferLists[targetIdx].head;
                while (null != shift)
                {
                    // The remaining target cells move up by the removed cell's height plus its
                    // bottom gap.
                    shift.startPoint.y -= (cell.endPoint.y + cell.bottom);
                    shift = shift.next;
                }
            }
            cell.next = null;
            cell.previous = ctx.state.bufferLists[sourceIdx].tail;
            // The moved cell's x is re-aligned to the source column's left and top before it takes
            // on that column's geometry.
            cell.startPoint.x = cell.startPoint.x - alignTabPosition(cell.alignment,
                                                                     ctx.state.bufferLists[sourceIdx].head.left,
                                                                     cell.left,
                                                                     ctx.state.bufferLists[sourceIdx].head.top,
                                                                     cell.endPoint.x);
            cell.startPoint.y = targetUsed;
            cell.top = ctx.state.bufferLists[sourceIdx].head.top;
            cell.left = ctx.state.bufferLists[sourceIdx].head.left;
            if (0 == ctx.state.bufferLists[sourceIdx].size)
            {
                ctx.state.bufferLists[sourceIdx].size = 1;
                ctx.state.bufferLists[sourceIdx].head = cell;
                ctx.state.bufferLists[sourceIdx].tail = cell;
            }
            else
            {
                ctx.state.bufferLists[sourceIdx].size = ctx.state.bufferLists[sourceIdx].size + 1;
                ctx.state.bufferLists[sourceIdx].tail.next = cell;
                ctx.state.bufferLists[sourceIdx].tail = cell;
            }
        }
        updateCursor(ctx);
        return;
    }

    private static void pushRowsDown(OfficeRenderer ctx, int rowHeight)
    {
        int targetIdx, dest;
        BufferList floaters = new BufferList();
        if (null == ctx)
        {
            return;
        }
        if (0 > rowHeight)
        {
            return;
        }
        if (null == ctx.state.bufferLists[0].head)
        {
            return;
        }
        for (targetIdx = 0; targetIdx < 10; targetIdx++)
        {
            ImageNode node = ctx.state.bufferLists[targetIdx].head;
            while (null != node)
            {
                if (0 != node.startPoint.y)
                {
                    node.startPoint.y += rowHeight;
                }
                node = node.next;
            }
        }
        floaters.size = 0;
        floaters.head = null;
        floaters.tail = null;
        for (dest = 0; (dest < 10) && (dest < ctx.state.section.columnCount); dest++)
        {
            int rowLimit = computeRowBottom(ctx);
            int scanLimit = computeRowTop(ctx);
            // Cells that spilled from the previous column are put back at the head of this column
            // one at a time, re-aligned against column dest-1. Floaters exist only after column 0
            // has been processed, so dest - 1 is never negative here.
            while (null != floaters.tail)
            {
                ImageNode cell = popTabEntry(floaters);
                cell.previous = null;
                cell.next = ctx.state.bufferLists[dest].head;
                ctx.state.bufferLists[dest].size = ctx.state.bufferLists[dest].size + 1;
                if (null == ctx.state.bufferLists[dest].head)
                {
                    ctx.state.bufferLists[dest].head = cell;
                    ctx.state.bufferLists[dest].tail = ctx.state.bufferLists[dest].head;
                }
                else
                {
                    ctx.state.bufferLists[dest].head.previous = cell;
                    ctx.state.bufferLists[dest].head = ctx.state.bufferLists[dest].head.previous;
                }
                int fontWidth = ctx.state.bufferLists[dest].head.alignment;
                int widthA = ctx.state.bufferLists[dest - 1].head.left;
                int widthB = ctx.state.bufferLists[dest].head.left;
                int heightA = ctx.state.bufferLists[dest - 1].head.top;
                int heightB = ctx.state.bufferLists[dest].head.endPoint.x;
                heightB = alignTabPosition(fontWidth, widthA, widthB, heightA, heightB);
                ctx.state.bufferLists[dest].head.startPoint.x = ctx.state.bufferLists[dest].head.startPoint.x + heightB;
                ctx.state.bufferLists[dest].head.startPoint.y = scanLimit;
                ImageNode node = ctx.state.bufferLists[dest].head.next;
                while (null != node)
                {
                    node.startPoint.y = node.startPoint.y + ctx.state.bufferLists[dest].head.endPoint.y + ctx.state.bufferLists[dest].head.bottom;
                    node = node.next;
                }
            }
            int rowsPushed = 0;
            ImageNode node = ctx.state.bufferLists[dest].head;
            while (null != node)
            {
                rowsPushed++;
                // The first cell whose bottom passes rowLimit, together with every cell after it,
                // is cut off into floaters; a head cell is never cut off, since it has no previous
                // cell.
                if ((node.startPoint.y + node.endPoint.y) > rowLimit)
                {
                    if (null != node.previous)
                    {
                        floaters.head = node;
                        floaters.tail = ctx.state.bufferLists[dest].tail;
                        floaters.size = ctx.state.bufferLists[dest].size - rowsPushed;
                        ctx.state.bufferLists[dest].tail = node.previous;
                        ctx.state.bufferLists[dest].tail.next = null;
                        ctx.state.bufferLists[dest].size = ctx.state.bufferLists[dest].size - rowsPushed;
                    }
                }
                node = node.next;
            }
        }
        // Cells still spilling after the last column go onto new pages, filling columns top-down
        // until a cell no longer fits. The loop stops if the document ends.
        if (0 != floaters.size)
        {
            ImageNode node = floaters.head;
            while (null != node)
            {
                nextPage(ctx);
                checkPageEnd(ctx);
                if (true == ctx.atEnd)
                {
                    return;
                }
                int rowLimit = computeRowBottom(ctx);
                int scanLimit = computeRowTop(ctx);
                for (dest = 0; (dest < ctx.state.section.columnCount) && (null != node); dest++)
                {
                    int scanY = scanLimit;
                    boolean colDone = false;
                    while (false == colDone)
                    {
                        if ((scanY + node.endPoint.y) < rowLimit)
                        {
                            ImageNode nextNode = node.next;
                            node.previous = ctx.state.bufferLists[dest].tail;
                            node.next = null;
                            if (null == ctx.state.bufferLists[dest].head)
                            {
                                ctx.state.bufferLists[dest].head = node;
                                ctx.state.bufferLists[dest].tail = ctx.state.bufferLists[dest].head;
                            }
                            else
                            {
                                ctx.state.bufferLists[dest].tail.next = node;
                                ctx.state.bufferLists[dest].tail = ctx.state.bufferLists[dest].tail.next;
                            }
                            ctx.state.bufferLists[dest].size = ctx.state.bufferLists[dest].size + 1;
                            ctx.state.bufferLists[dest].tail.startPoint.x = 0;
                            ctx.state.bufferLists[dest].tail.startPoint.y = scanY;
                            scanY = ctx.state.bufferLists[dest].tail.startPoint.y + ctx.state.bufferLists[dest].tail.endPoint.y + ctx.state.bufferLists[dest].tail.bottom;
                            node = nextNode;
                            if (null == node)
                            {
                                colDone = true;
                            }
                            continue;
                        }
                        colDone = true;
                    }
                }
            }
        }

        updateCursor(ctx);
        return;
    }

    private static void setVerticalOffset(OfficeRenderer ctx, int newTop)
    {
        int currentTop = computeRowTop(ctx);
        int delta = newTop - currentTop;
        // A larger top shifts rows up and a smaller one shifts them down. paused is cleared only
        // for the move and restored after it.
        if (newTop > currentTop)
        {
            boolean wasPaused = ctx.state.paused;
            ctx.state.paused = false;
            pullRowsUp(ctx, delta);
            ctx.state.paused = wasPaused;
        }
        if (newTop < currentTop)
        {
            boolean wasPaused = ctx.state.paused;
            ctx.state.paused = false;
            pushRowsDown(ctx, currentTop - newTop);
            ctx.state.paused = wasPaused;
        }

        return;
    }

    private static void setHorizontalOffset(OfficeRenderer ctx, int newLeft)
    {
        // The left offset is compared against computeRowBottom; the move is done with zero
        // distance, so only reflow happens and no y shift.
        int currentLeft = computeRowBottom(ctx);
        if (newLeft > currentLeft)
        {
            boolean wasPaused = ctx.state.paused;
            ctx.state.paused = false;
            pullRowsUp(ctx, 0);
            ctx.state.paused = wasPaused;
        }
        if (newLeft < currentLeft)
        {
            boolean wasPaused = ctx.state.paused;
            ctx.state.paused = false;
            pushRowsDown(ctx, 0);
            ctx.state.paused = wasPaused;
        }

        return;
    }

    private static CursorPair findEntry(Vector entries, int key)
    {
        if (null == entries)
        {
            return null;
        }
        if (0 > key)
        {
            return null;
        }
        for (int i = 0; i < entries.size(); i++)
        {
            if (((CursorPair)entries.get(i)).row == key)
            {
                return (CursorPair)entries.get(i);
            }
        }
        return null;
    }

    private static void addEntryCopy(Vector entries, CursorPair entry, int key)
    {
        CursorPair newEntry = new CursorPair(entry);
        newEntry.row = key;
        entries.add(newEntry);
        return;
    }

    private static void removeEntries(Vector entries, int key)
    {
        if (null == entries)
        {
            return;
        }
        if (0 > key)
        {
            return;
        }
        // Removing at i shifts the next entry into slot i, which is then skipped, so two adjacent
        // matches leave one behind.
        for (int i = 0; i < entries.size(); i++)
        {
            if (((CursorPair)entries.get(i)).row == key)
            {
                entries.remove(i);
            }
        }
        return;
    }

    private static void updateEntries(OfficeRenderer ctx)
    {
        CursorPair entry = findTopBorder(ctx);
        CursorPair newEntry = findBottomBorder(ctx);

        // Each row keeps at most one top and one bottom entry: any old entry for currentRow is
        // removed before a copy is added.
        if (null != entry)
        {
            removeEntries(ctx.state.topBorderList, ctx.state.pageIndex);
            addEntryCopy(ctx.state.topBorderList, entry, ctx.state.pageIndex);
        }
        if (null != newEntry)
        {
            removeEntries(ctx.state.bottomBorderList, ctx.state.pageIndex);
            addEntryCopy(ctx.state.bottomBorderList, newEntry, ctx.state.pageIndex);
        }

        return;
    }

    private static void readLetters(OfficeRenderer ctx, char[] buffer)
    {
        int i;
        if (null == ctx)
        {
            return;
        }
        if (null == buffer)
        {
            return;
        }

        i = 0;

        // Collects ASCII letters only (a-z, A-Z), at most 255 of them, so the buffer needs room
        // for 256 chars including the 0 terminator.
        while ((ctx.pos < ctx.buffer.length) && (((97 <= ctx.buffer[ctx.pos]) && (122 >= ctx.buffer[ctx.pos])) || ((65 <= ctx.buffer[ctx.pos]) && (90 >= ctx.buffer[ctx.pos]))) && (255 > i))
        {
            buffer[i] = (char)ctx.buffer[ctx.pos];
            ctx.pos++;
            i++;
        }
        // The 0 written here is the terminator; callers read up to it and not up to the buffer
        // length.
        buffer[i] = 0;

        if (ctx.pos == ctx.buffer.length)
        {
            ctx.atEnd = true;
        }

        // After the 255-letter limit, the rest of the word is consumed so the next read does not
        // start in the middle of a word.
        if (255 <= i)
        {
            // skip the rest of an over-long word
            while ((ctx.pos < ctx.buffer.length) && ((97 <= ctx.buffer[ctx.pos]) && (122 >= ctx.buffer[ctx.pos]) || ((65 <= ctx.buffer[ctx.pos]) && (90 >= ctx.buffer[ctx.pos]))))
            {
                ctx.pos++;
            }
        }

        return;
    }

    private static void readControlWord(OfficeRenderer ctx, char[] name, int[] value, boolean[] has_param)
    {
        if (null == ctx)
        {
            return;
        }
        if (null == name)
        {
            return;
        }
        readControlName(ctx, name);
        if (null != has_param)
        {
            has_param[0] = false;
        }
        if ((0 != name[0]) && (null != value) && (null != has_param))
        {
            // Control symbols such as \\ \{ \} \~ \* take no numeric parameter, so the reader
            // stops here with has_param left false.
            if (('\\' == name[0]) || ('{' == name[0]) || ('}' == name[0]) || ('-' == name[0]) || ('_' == name[0]) || ('~' == name[0]) || (':' == name[0]) || ('*' == name[0]) || ('|' == name[0]) || ('\n' == name[0]) || ('\r' == name[0]))
            {
                return;
            }
            if ('\'' == name[0])
            {
                // \'hh : two hex digits give the character code
                int z1 = -1, z2 = -1;
                // Both hex digits must exist and be valid before value is set. pos still moves
                // past two characters, and has_param is true even when value was left as it was.
                // Example: "\'e9" gives 14*16+9 = 233.
                if (ctx.pos + 1 < ctx.buffer.length)
                {
                    z1 = hexDigitValue((char)ctx.buffer[ctx.pos]);
                    z2 = hexDigitValue((char)ctx.buffer[ctx.pos + 1]);
                }
                if ((0 <= z1) && (0 <= z2))
                {
                    value[0] = (z1 * 16) + z2;
                }
                has_param[0] = true;
                ctx.pos += 2;
                return;
            }
            readIntParam(ctx, value, has_param);
        }
        else
        {
            // With no usable name or output arrays, a single space that delimits a control word is
            // consumed, since the space belongs to the word.
            if ((ctx.pos < ctx.buffer.length) && (32 == ctx.buffer[ctx.pos]))
            {
                ctx.pos++;
            }
        }
        return;
    }

    private static void readControlName(OfficeRenderer ctx, char[] buffer)
    {
        int i;
        if (null == buffer)
        {
            return;
        }
        buffer[0] = 0;
        if (null == ctx)
        {
            return;
        }
        // An escaped backslash, brace or apostrophe after "\" becomes a one-character name and is
        // consumed at once; the name loop below never sees it.
        if (92 == ctx.buffer[ctx.pos])
        {
            ctx.pos++;
            if (92 == ctx.buffer[ctx.pos])
            {
                buffer[0] = '\\';
                buffer[1] = 0;
                ctx.pos++;
                return;
            }
            if (123 == ctx.buffer[ctx.pos])
            {
                buffer[0] = '{';
                buffer[1] = 0;
                ctx.pos++;
                return;
            }
            if (125 == ctx.buffer[ctx.pos])
            {
                buffer[0] = '}';
                buffer[1] = 0;
                ctx.pos++;
                return;
            }
            if (39 == ctx.buffer[ctx.pos])
            {
                buffer[0] = '\'';
                buffer[1] = 0;
                ctx.pos++;
                return;
            }
        }
        else
        {
            // When not on a backslash, a name is read only if the previous character was one; this
            // reads ctx.buffer[ctx.pos - 1], so the cursor must not be at 0 here.
            if (92 != ctx.buffer[ctx.pos - 1])
            {
                buffer[0] = 0;
                return;
            }
        }
        i = 0;

        // The first character is always stored, so a control symbol such as "\~" yields a
        // one-character name. Further characters are added only while the first is a letter and
        // the next is a letter, which stops at a space, digit or '-' (the start of a parameter).
        do

        {
            buffer[i] = (char)ctx.buffer[ctx.pos];
            ctx.pos++;
            i++;
        } while ((ctx.pos < ctx.buffer.length) && ((('a' <= buffer[0]) && ('z' >= buffer[0])) || (('A' <= buffer[0]) && ('Z' >= buffer[0]))) && (32 != ctx.buffer[ctx.pos]) && ((48 > ctx.buffer[ctx.pos]) || (57 < ctx.buffer[ctx.pos])) && (45 != ctx.buffer[ctx.pos]) && ((((97 <= ctx.buffer[ctx.pos]) && (122 >= ctx.buffer[ctx.pos]))) || ((65 <= ctx.buffer[ctx.pos]) && (90 >= ctx.buffer[ctx.pos]))) && (255 > i));

        buffer[i] = 0;

        // Reaching the end of the data while reading a name marks the whole stream as finished.
        if (ctx.pos == ctx.buffer.length)
        {
            ctx.atEnd = true;
        }
        if (255 <= i)
        {
            // skip the rest of an over-long control word
            while ((ctx.pos < ctx.buffer.length) && (32 != ctx.buffer[ctx.pos]) && ((48 > ctx.buffer[ctx.pos]) || (57 < ctx.buffer[ctx.pos])) && (45 != ctx.buffer[ctx.pos]) && (((97 <= ctx.buffer[ctx.pos]) && (122 >= ctx.buffer[ctx.pos])) || ((65 <= ctx.buffer[ctx.pos]) && (90 >= ctx.buffer[ctx.pos]))))
            {
                ctx.pos++;
            }
        }

        return;
    }

    private static void readIntParam(OfficeRenderer ctx, int[] value, boolean[] has_param)
    {
        char[] val = new char[256];
        int i = 0;
        boolean hasSign = false;
        int z;
        if ((null == ctx) || (null == value))
        {
            // This reads has_param[0] even when value is null, so has_param must not be null here.
            if (false != has_param[0])
            {
                has_param[0] = false;
            }
            return;
        }
        z = ctx.pos;
        if ((ctx.pos < ctx.buffer.length) && (45 == ctx.buffer[ctx.pos]))
        {
            hasSign = true;
            ctx.pos++;
        }

        while ((ctx.pos < ctx.buffer.length) && (48 <= ctx.buffer[ctx.pos]) && (57 >= ctx.buffer[ctx.pos]) && (255 > i))
        {
            val[i] = (char)ctx.buffer[ctx.pos];
            ctx.pos++;
            i++;
        }

        val[i] = 0;
        // With no digits after an optional '-', the position returns to where it started, which
        // undoes the consumed sign, and only a delimiting space is skipped.
        if (0 == i)
        {
            has_param[0] = false;
            ctx.pos = z;
            if ((ctx.pos < ctx.buffer.length) && (32 == ctx.buffer[ctx.pos]))
            {
                ctx.pos++;
            }
            return;
        }

        if (ctx.pos == ctx.buffer.length)
        {
            ctx.atEnd = true;
        }

        // Digits past 255 are skipped so they cannot be taken as text; only the first 255 are
        // parsed.
        if (255 <= i)
        {
            while ((ctx.pos < ctx.buffer.length) && (48 <= ctx.buffer[ctx.pos]) && (57 >= ctx.buffer[ctx.pos]))
            {
                ctx.pos++;
            }
        }

        if ((ctx.pos < ctx.buffer.length) && (32 == ctx.buffer[ctx.pos]))
        {
            ctx.pos++;
        }

        has_param[0] = true;
        try {
	    // Integer.valueOf throws on values outside int range, so an overflowing parameter becomes
	    // 0 rather than failing.
	    value[0] = Integer.valueOf(new String(val,0,i)).intValue();
	} catch (NumberFormatException e) {
	    value[0] = 0;
	}
        // The sign is applied after parsing because only digits were gathered into val.
        if (true == hasSign)
        {
            value[0] = -value[0];
        }

        return;
    }

    private static int skipWhileAny(OfficeRenderer ctx, char[] chars, int[] colorDepth)
    {
        int z = 0;
        boolean keepGoing = true;
        if (null == ctx)
        {
            return 0;
        }
        if (null == chars)
        {
            return 0;
        }

        int chars_len = chars.length;
        int i;

        if (null != colorDepth)
        {
            colorDepth[0] = 0;
        }
        while (true == keepGoing)
        {
            keepGoing = false;
            for (i = 0; (i < chars_len) && (false == keepGoing); i++)
            {
                if (chars[i] == ctx.buffer[ctx.pos])
                {
                    keepGoing = true;
                }
            }

            if (true == keepGoing)
            {
		// Counts each '{' skipped so the caller can tell how many groups were opened. The extra
		// decrement cancels the increment if it wrapped below zero.
		if ((null != colorDepth) && ('{' == ctx.buffer[ctx.pos]))
                {
                    colorDepth[0]++;
                    if (colorDepth[0] < 0)
                    {
                        colorDepth[0]--;
                    }
                }
                ctx.pos++;
                z++;
                // At the end of the data, pos is clamped to the last index and that last step is
                // not counted, so ctx.pos always stays a valid index.
                if (ctx.pos >= ctx.buffer.length)
                {
                    ctx.pos = ctx.buffer.length - 1;
                    keepGoing = false;
                    z--;
                }
            }
        }

        return z;
    }

    private static int skipWhileChars(OfficeRenderer ctx, String chars, int[] increment_z)
    {
        return skipWhileAny(ctx, chars.toCharArray(), increment_z);
    }

    private static int skipUntilAny(OfficeRenderer ctx, char[] chars)
    {
        int z = 0;
        boolean keepGoing = true;
        if (null == ctx)
        {
            return 0;
        }
        if (null == chars)
        {
            return 0;
        }

        int chars_len = chars.length;
        int i;
        while (true == keepGoing)
        {
            keepGoing = true;
            for (i = 0; (i < chars_len) && (true == keepGoing); i++)
            {
                if (chars[i] == ctx.buffer[ctx.pos])
                {
                    keepGoing = false;
                }
            }

            if (true == keepGoing)
            {
                ctx.pos++;
                z++;
                // Same clamp as in skipWhileAny: the scan stops on the last character whether or
                // not it is a cutoff character.
                if (ctx.pos >= ctx.buffer.length)
                {
                    ctx.pos = ctx.buffer.length - 1;
                    keepGoing = false;
                    z--;
                }
            }
        }

        return z;
    }

    private static int skipUntilChars(OfficeRenderer ctx, String cutoffString)
    {
        return skipUntilAny(ctx, cutoffString.toCharArray());
    }

    private static int countBackslashes(byte[] chars, int position)
    {
        int z = 0;

        // The scan stops before index 0, so a backslash in the first byte is never counted.
        for (int i = position - 1; (i > 0) && ('\\' == (char)chars[i]); i--)
        {
            z++;
        }

        return z;
    }

    // Finds the closing brace of the current group, skipping the data of \bin control words.
    private static int findGroupEnd(OfficeRenderer ctx)
    {
        // Starts at depth 1: ctx.pos is taken to be just inside an open group, so the first
        // unmatched close brace ends it.
        int pos = ctx.pos;
        int nestDepth = 1;

        while (pos < ctx.buffer.length)
        {
            if (125 == ctx.buffer[pos])
            {
                int bsCount = countBackslashes(ctx.buffer, pos);
                if ((0 == bsCount) || ((0 < bsCount) && (isEvenRaw(bsCount))))
                {
                    nestDepth--;
                    // Only a brace preceded by an even number of backslashes (zero included)
                    // closes a group; with an odd count the last backslash escapes it, as in "\}".
                    // Example: "\\}" has two backslashes and still closes.
                    if (0 == nestDepth)
                    {
                        return pos;
                    }
                }
                pos++;
            }
            else if ('{' == ctx.buffer[pos])
            {
                int bsCount = countBackslashes(ctx.buffer, pos);
                if ((0 == bsCount) || ((0 < bsCount) && (isEvenRaw(bsCount))))
                {
                    nestDepth++;
                }
                pos++;
            }
            else if ('\\' == ctx.buffer[pos])
            {
                int bsCount = countBackslashes(ctx.buffer, pos);
                if ((0 == bsCount) || ((0 < bsCount) && (isEvenRaw(bsCount))))
                {
                    char[] keyword = new char[256];
                    int[] cw_value = new int[1];
                    boolean[] cw_has_param = new boolean[1];
                    int saved_pos = ctx.pos;
                    // readControlWord works on ctx.pos, so the scan position is lent to it and
                    // ctx.pos is put back afterwards, leaving the caller's position unchanged.
                    ctx.pos = pos;
                    readControlWord(ctx, keyword, cw_value, cw_has_param);
                    pos = ctx.pos;
                    ctx.pos = saved_pos;
                    // \bin N is followed by N raw bytes that may contain braces, so they are
                    // jumped over rather than scanned. A count larger than what remains moves pos
                    // to the end of the data.
                    if ((0 == compareChars("bin", keyword)) && (true == cw_has_param[0]))
                    {
                        if (0 < cw_value[0])
                        {
                            if (cw_value[0] > (ctx.buffer.length - pos))
                            {
                                pos = ctx.buffer.length;
                            }
                            else
                            {
                                pos = pos + cw_value[0];
                            }
                        }
                    }
                }
            }
            else
            {
                pos++;
            }
        }

        // Returns the end of the data when no matching close brace is found; the post-decrement
        // does not affect the returned value.
        return pos--;
    }

    private static ImageNode createCell()
    {
        ImageNode pending = new ImageNode();
        pending.index = 0;
        pending.next = null;
        pending.previous = null;
        pending.startPoint.x = 0;
        pending.startPoint.y = 0;
        pending.endPoint.x = 0;
        pending.endPoint.y = 0;

	pending.graphics = null;

	pending.image = null;
	pending.left = 0;
	pending.top = 0;
	pending.bottom = 0;
	pending.dirty = false;
	pending.alignment = 0;

        return pending;
    }

    private static void resetEntry(CursorPair entry)
    {
        entry.origin.x = 0;
        entry.origin.y = 0;
        entry.size.x = 0;
        entry.size.y = 0;
        entry.style = 0;
        // Default width is 4 and row -1, so a reset entry matches no row in findEntry or
        // removeEntries, which reject negative keys.
        entry.width = 4;
        entry.row = -1;
        return;
    }

    private static OfficeRenderer createRtfReader(Snowbnd h, SnbdFileio file_in, int args)
    {
	OfficeRenderer ctx = new OfficeRenderer(h, file_in);

        if (null == ctx)
        {
            return null;
        }
        ctx.bitsPerPix = h.getOffice_BitsPerPix();
        ctx.resolution = h.getOffice_resolution();

        ctx.state.dpi = h.getOffice_resolution();
        ctx.state.pending = createCell();

        if (args > 0)
        {
            ctx.state.targetPage = args;
        }
	if (0 > validateLayout(ctx))
	{
	    return null;
	}

        // A document whose current row already equals rowCount is handled as a single last row;
        // otherwise it is multi-row.
        if (ctx.state.pageIndex == ctx.state.targetPage)
        {
            ctx.state.lastRow = true;
            ctx.state.multiRow = false;
        }
        else
        {
            ctx.state.multiRow = true;
            ctx.state.lastRow = false;
        }

        ctx.context = new DocContext();
        if (null == ctx.context)
        {
            return null;
        }

        // Margins default to one inch on each side and the header offset to half an inch, in
        // pixels at the office resolution.
        ctx.state.section.margins.top = (int)(1.00 * h.getOffice_resolution());
        ctx.state.section.margins.right = (int)(1.00 * h.getOffice_resolution());
        ctx.state.section.margins.bottom = (int)(1.00 * h.getOffice_resolution());
        ctx.state.section.margins.left = (int)(1.00 * h.getOffice_resolution());
        ctx.state.section.headerY = (int)(0.50 * h.getOffice_resolution());

        // A negative page width falls back to 8.5 inches; a negative height is used as given.
        if (0.00 > h.getOfficePagesizeX())
        {
            ctx.state.section.pageSize.x = (int)(8.5 * h.getOffice_resolution());
        }
        else
        {
            ctx.state.section.pageSize.x = (int)(h.getOfficePagesizeX() * h.getOffice_resolution());
        }
        ctx.state.section.pageSize.y = (int)(h.getOfficePagesizeY() * h.getOffice_resolution());

        computeLayout(ctx);
        ctx.entries = new Vector(0, 1);
        if (null == ctx.entries)
        {
            return null;
        }
        ctx.entries.clear();

        // Four top and four bottom border entries start at the layout top and at one line above
        // the marker bottom.
        for (int i = 0; i < 4; i++)
        {
            resetEntry(ctx.state.topBorders[i]);
            ctx.state.topBorders[i].origin.y = ctx.state.section.margins.top;
            ctx.state.topBorders[i].spacing = 4;
            ctx.state.topBorders[i].width = 4;

            resetEntry(ctx.state.bottomBorders[i]);
            ctx.state.bottomBorders[i].origin.y = ctx.state.section.pageSize.y - ctx.state.section.margins.bottom;
            ctx.state.bottomBorders[i].spacing = 4;
            ctx.state.bottomBorders[i].width = 4;
        }

        ctx.state.topBorderList = new Vector(0, 1);
        ctx.state.bottomBorderList = new Vector(0, 1);

        ctx.state.paused = true;

        return ctx;
    }

    private static void checkPageEnd(OfficeRenderer ctx)
    {
        // In single-row mode the end is reported one call after the last row is reached. In
        // multi-row mode reaching rowCount only switches to last-row mode.
        if (false == ctx.state.multiRow)
        {
            if (true == ctx.state.lastRow)
            {
                ctx.atEnd = true;
                return;
            }
            if (ctx.state.pageIndex == ctx.state.targetPage)
            {
                ctx.state.lastRow = true;
            }
        }
        else
        {
            if (ctx.state.pageIndex == ctx.state.targetPage)
            {
                ctx.state.multiRow = false;
                ctx.state.lastRow = true;
            }
        }

        return;
    }

	// Expand a date/time field format into the current date and time.
	private static int formatDatePattern(OfficeRenderer ctx, int end_field, char []str)
	{

		char [] tmp = new char[256];
		String msg = new String();
		Calendar cal = Calendar.getInstance();

		// Go to the format part.
		while (end_field > ctx.pos && 0x22 != ctx.buffer[ctx.pos])
		{
			++ctx.pos;
		}
		++ctx.pos; //advance past the open quote.

		while (end_field > ctx.pos && 0x22 != ctx.buffer[ctx.pos]) //until the closing quote.
		{
			for (int i = 0; i < 256; i++)
				tmp[i] = 0;

			// Longer patterns are tested first so "MMMM" is not read as "MM" twice; the same holds
			// for dddd before dd before d and yyyy before yy.
			if (0 == comparePrefixBytes("MMMM", ctx.buffer, ctx.pos, 4))
			{
				// Found the pattern MMMM
				for (int i = 0; i < 4; ++i) {
					++ctx.pos;
				}

				int month = cal.get(Calendar.MONTH);
				switch(month)
				{
				case Calendar.JANUARY:
					msg += "January";
					break;
				case Calendar.FEBRUARY:
					msg += "February";
					break;
				case Calendar.MARCH:
					msg += "March";
					break;
				case Calendar.APRIL:
					msg += "April";
					break;
				case Calendar.MAY:
					msg += "May";
					break;
				case Calendar.JUNE:
					msg += "June";
					break;
				case Calendar.JULY:
					msg += "July";
					break;
				case Calendar.AUGUST:
					msg += "August";
					break;
				case Calendar.SEPTEMBER:
					msg += "September";
					break;
				case Calendar.OCTOBER:
					msg += "October";
					break;
				case Calendar.NOVEMBER:
					msg += "November";
					break;
				case Calendar.DECEMBER:
					msg += "December";
					break;
				}
			}

			else if (0 == comparePrefixBytes("MMM", ctx.buffer, ctx.pos, 3))
			{
				// Found the pattern MMM
				for (int i = 0; i < 3; ++i) {
					++ctx.pos;
				}

				int month = cal.get(Calendar.MONTH);
				switch(month) {
				case Calendar.JANUARY:
					msg += "Jan";
					break;
				case Calendar.FEBRUARY:
					msg += "Feb";
					break;
				case Calendar.MARCH:
					msg += "Mar";
					break;
				case Calendar.APRIL:
					msg += "Apr";
					break;
				case Calendar.MAY:
					msg += "May";
					break;
				case Calendar.JUNE:
					msg += "Jun";
					break;
				case Calendar.JULY:
					msg += "Jul";
					break;
				case Calendar.AUGUST:
					msg += "Aug";
					break;
				case Calendar.SEPTEMBER:
					msg += "Sep";
					break;
				case Calendar.OCTOBER:
					msg += "Oct";
					break;
				case Calendar.NOVEMBER:
					msg += "Nov";
					break;
				case Calendar.DECEMBER:
					msg += "Dec";
					break;
				}
			}

			else if (0 == comparePrefixBytes("MM", ctx.buffer, ctx.pos, 2))
			{
				//Found the pattern MM
				if (10 > (cal.get(Calendar.MONTH) + 1))
					msg += '0';
				msg += Integer.toString((cal.get(Calendar.MONTH) + 1));

				for (int i = 0; i < 2; ++i) {
					++ctx.pos;
				}
			}

			else if (0 == comparePrefixBytes("M", ctx.buffer, ctx.pos, 1))
			{
				// Found the pattern M
				msg += Integer.toString((cal.get(Calendar.MONTH) + 1));

				++ctx.pos;
			}

			else if (0 == comparePrefixBytes("dddd", ctx.buffer, ctx.pos, 4))
			{
				// Found the pattern dddd
				for (int i = 0; i < 4; ++i) {
					++ctx.pos;
				}

				int day = cal.get(Calendar.DAY_OF_WEEK);
				switch(day)
				{
				case Calendar.SUNDAY:
					msg += "Sunday";
					break;
				case Calendar.MONDAY:
					msg += "Monday";
					break;
				case Calendar.TUESDAY:
					msg += "Tuesday";
					break;
				case Calendar.WEDNESDAY:
					msg += "Wednesday";
					break;
				case Calendar.THURSDAY:
					msg += "Thursday";
					break;
				case Calendar.FRIDAY:
					msg += "Friday";
					break;
				case Calendar.SATURDAY:
					msg += "Saturday";
					break;
				}
			}

			else if (0 == comparePrefixBytes("dd", ctx.buffer, ctx.pos, 2))
			{
				// found the pattern dd.
				for (int i = 0; i < 2; ++i) {
					++ctx.pos;
				}

				if (10 > cal.get(Calendar.DAY_OF_MONTH))
					msg += '0';
				msg += Integer.toString(cal.get(Calendar.DAY_OF_MONTH));

			}

			else if (0 == comparePrefixBytes("d", ctx.buffer, ctx.pos, 1))
			{
				// found the pattern d
				++ctx.pos;

				msg += Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
			}

			else if (0 == comparePrefixBytes("yyyy", ctx.buffer, ctx.pos, 4))
			{
				// found the pattern yyyy
				for (int i = 0; i < 4; ++i) {
					++ctx.pos;
				}

				msg += Integer.toString(cal.get(Calendar.YEAR));
			}

			else if (0 == comparePrefixBytes("yy", ctx.buffer, ctx.pos, 2))
			{
				// found the pattern yy
				for (int i = 0; i < 2; ++i) {
					++ctx.pos;
				}

				msg += Integer.toString(cal.get(Calendar.YEAR));
			}

			else if (0x68 == ctx.buffer[ctx.pos])
			{
				// found the pattern h
				++ctx.pos;

				int hour = cal.get(Calendar.HOUR_OF_DAY);
				if (hour > 12)
					hour -= 12;

				msg += Integer.toString(hour);
			}

			else if (0 == comparePrefixBytes("HH", ctx.buffer, ctx.pos, 2))
			{
				// found the pattern HH
				for (int i = 0; i < 2; ++i) {
					++ctx.pos;
				}

				if (10 > cal.get(Calendar.HOUR_OF_DAY))
					msg += '0';
				msg += Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
			}

			else if (0 == comparePrefixBytes("mm", ctx.buffer, ctx.pos, 2))
			{
				// found the pattern mm
				for (int i = 0; i < 2; ++i) {
					++ctx.pos;
				}

				if (10 > cal.get(Calendar.MINUTE))
					msg += '0';
				msg += Integer.toString(cal.get(Calendar.MINUTE));

			}

			else if (0 == comparePrefixBytes("ss", ctx.buffer, ctx.pos, 2))
			{
				// found the pattern ss
				for (int i = 0; i < 2; ++i) {
					++ctx.pos;
				}

				if (10 > cal.get(Calendar.SECOND))
					msg += '0';
				msg += Integer.toString(cal.get(Calendar.SECOND));

			}

			else if (0 == comparePrefixBytes("am/pm", ctx.buffer, ctx.pos, 5))
			{
				// found the pattern am/pm
				for (int i = 0; i < 5; ++i) {
					++ctx.pos;
				}

				if (11 < cal.get(Calendar.HOUR_OF_DAY))
					msg += "PM";
				else
					msg += "AM";
			}

			else
			{
				// Any other character is copied as is.
				msg += new String(ctx.buffer, ctx.pos, 1);
				ctx.pos++;
			}
		} // while

		// Fill the buffer
		for (int i = 0; i < msg.length() && i < str.length; i++)
			str[i] = msg.charAt(i);

		return msg.length();
	}

	// Hex char ('0'-'9','a'-'f','A'-'F') to value (0 - 15).
	private static int hexDigitValue(char ch)
	{
		if('0' <= ch && '9' >= ch) // 0 - 9
			return((int)ch - (int)'0');

		if('a' <= ch && 'f' >= ch) // a - f
			return((int)ch - (int)'a' + 10);
		else
			if('A' <= ch && 'F' >= ch) // A - F
				return((int)ch - (int)'A' + 10);
			else
				return(-1); // not a hex char
	}

	// Read and convert the next 2 chars which specify the hex char code.
	private static char parseHexChar(byte[] str)
	{
		int h1 = hexDigitValue((char)str[0]);
		int h2 = hexDigitValue((char)str[1]);

		if(0 <= h1 && 0 <= h2)
			return((char)(h1*16 + h2));
		else
			return(0);	// not hex chars
	}

	/**
	 * Moves down by scrollX only when flipX is set and both edge x values are 0; under flipY it
	 * moves position.start.y instead of the cursor.
	 */
	private static void advanceLinePosition(OfficeRenderer ctx) {
		if (ctx.state.flipX == true && 0 == ctx.state.leftEdge.x && 0 == ctx.state.topEdge.x) {
			if (ctx.context.render.flipY == true)
				ctx.context.render.position.start.y += ctx.context.render.scrollX;
			else if (ctx.context.render.flipX) {
				if (ctx.context.document.thickness == 0)
					ctx.state.cursor.y += ctx.context.render.scrollX;
			}
			else
				ctx.state.cursor.y += ctx.context.render.scrollX;
		}
	}

	// Push a copy of the current context.
	private static int pushState(OfficeRenderer ctx) {
		DocContext save = new DocContext();

		if (null == save)
			return -1;

		save.parent = ctx.context;

		save.layout = new FontSettings(ctx.context.layout);

		save.render = new RenderState(ctx.context.render);

		save.selection = new Selection(ctx.context.selection);

		save.marker = new TextSettings(ctx.context.marker);

		save.document = new PaletteState(ctx.context.document);

		ctx.context = save;

		return 0;
	}

	/**
	 * Returns -1 when no context exists. At the outermost level the context is kept and only the
	 * pending font is applied.
	 */
	private static int popState(OfficeRenderer ctx) {
		if (null == ctx.context)
			return -1;

		// If there is a parent context, step back into it and carry some of the nested settings over.
		if (null != ctx.context.parent) {
			DocContext old = ctx.context;
			ctx.context = ctx.context.parent;  // step back into parent context.

			// Vertical position, the table and selection fields and the marker fields are carried
			// back to the parent, so they outlast the group that set them; other settings go back
			// to their saved values.
			if (true == ctx.context.render.flipY) {
				ctx.context.render.position.start.y = old.render.position.start.y;
				// A negative start.y leaves the parent's end.y untouched.
				if (0 <= old.render.position.start.y)
					ctx.context.render.position.end.y = old.render.position.end.y;
				ctx.context.render.position.indent = old.render.position.indent;
			}

			ctx.context.document.thickness = old.document.thickness;
			ctx.context.document.active = old.document.active;

			ctx.context.selection.count = old.selection.count;
			ctx.context.selection.marginX = old.selection.marginX;
			ctx.context.selection.marginY = old.selection.marginY;

			ctx.context.marker.origin = new Point(old.marker.origin);
			ctx.context.marker.bounds = new Region(old.marker.bounds);
			ctx.context.marker.leading = old.marker.leading;
			ctx.context.marker.trailing = old.marker.trailing;
		}

		// Make sure pending updated font selected.
		if (true == ctx.state.offsetX)
			applyFont(ctx);

		return 0;
	}

	/**
	 * Always returns 0. The header is 40 bytes, 1 plane, no compression, with the same resolution
	 * on both axes; width and height are left unset here.
	 */
	private static int createBitmapHeader(OfficeRenderer ctx) {
		int result = 0;

		ctx.state.dib = new Dib();
		if (null == ctx.state.dib) {
			return -1;
		}

		ctx.state.dib.header = new Dib_Head();

		ctx.state.dib.header.biSize = 40;
		ctx.state.dib.header.biPlanes = 1;
		ctx.state.dib.header.biCompression = 0;

		ctx.state.dib.header.biXPelsPerMeter = ctx.state.dpi;
		ctx.state.dib.header.biYPelsPerMeter = ctx.state.dpi;
		ctx.state.dib.header.biClrUsed = 0;
		ctx.state.dib.header.biClrImportant = 0;

		ctx.state.dib.header.biBitCount = (short) ctx.bitsPerPix;

		// Other bit counts get no color table.
		if (1 == ctx.bitsPerPix) {
			// Set the default black & white color table.
			ctx.state.dib.pRgb = new Rgbquad[2];
			ctx.state.dib.pRgb[0] = new Rgbquad();
			ctx.state.dib.pRgb[0].rgbRed = 0x00;
			ctx.state.dib.pRgb[0].rgbGreen = 0x00;
			ctx.state.dib.pRgb[0].rgbBlue = 0x00;
			ctx.state.dib.pRgb[0].rgbReserved = 0;
			ctx.state.dib.pRgb[1] = new Rgbquad();
			ctx.state.dib.pRgb[1].rgbRed = (byte) 0xFF;
			ctx.state.dib.pRgb[1].rgbGreen = (byte) 0xFF;
			ctx.state.dib.pRgb[1].rgbBlue = (byte) 0xFF;
			ctx.state.dib.pRgb[1].rgbReserved = 0;
		}
		else if (8 == ctx.bitsPerPix) {
			// Default 8 bit gray scale color table.
			ctx.state.dib.pRgb = new Rgbquad[256];
			for (int ii = 0; ii < 256; ii++) {
				ctx.state.dib.pRgb[ii] = new Rgbquad();
				ctx.state.dib.pRgb[ii].rgbRed = (byte) ii;
				ctx.state.dib.pRgb[ii].rgbGreen = (byte) ii;
				ctx.state.dib.pRgb[ii].rgbBlue = (byte) ii;
				ctx.state.dib.pRgb[ii].rgbReserved = 0;
			}
		}
		else if (24 == ctx.bitsPerPix) {
			// For 24 bit, the first eight colors are standard colors.
			ctx.state.dib.pRgb = new Rgbquad[256];
			for (int ii = 0; ii < 256; ii++) {
				ctx.state.dib.pRgb[ii] = new Rgbquad();
			}
			ctx.state.dib.pRgb[0].rgbRed = 0x00;
			ctx.state.dib.pRgb[0].rgbGreen = 0x00;
			ctx.state.dib.pRgb[0].rgbBlue = 0x00;
			ctx.state.dib.pRgb[0].rgbReserved = 0;
			ctx.state.dib.pRgb[1].rgbRed = (byte) 0xFF;
			ctx.state.dib.pRgb[1].rgbGreen = 0x00;
			ctx.state.dib.pRgb[1].rgbBlue = 0x00;
			ctx.state.dib.pRgb[1].rgbReserved = 0;
			ctx.state.dib.pRgb[2].rgbRed = 0x00;
			ctx.state.dib.pRgb[2].rgbGreen = (byte) 0xFF;
			ctx.state.dib.pRgb[2].rgbBlue = 0x00;
			ctx.state.dib.pRgb[2].rgbReserved = 0;
			ctx.state.dib.pRgb[3].rgbRed = (byte) 0xFF;
			ctx.state.dib.pRgb[3].rgbGreen = 0x00;
			ctx.state.dib.pRgb[3].rgbBlue = (byte) 0xFF;
			ctx.state.dib.pRgb[3].rgbReserved = 0;
			ctx.state.dib.pRgb[4].rgbRed = 0x00;
			ctx.state.dib.pRgb[4].rgbGreen = 0x00;
			ctx.state.dib.pRgb[4].rgbBlue = (byte) 0xFF;
			ctx.state.dib.pRgb[4].rgbReserved = 0;
			ctx.state.dib.pRgb[5].rgbRed = (byte) 0xFF;
			ctx.state.dib.pRgb[5].rgbGreen = 0x00;
			ctx.state.dib.pRgb[5].rgbBlue = (byte) 0xFF;
			ctx.state.dib.pRgb[5].rgbReserved = 0;
			ctx.state.dib.pRgb[6].rgbRed = 0x00;
			ctx.state.dib.pRgb[6].rgbGreen = (byte) 0xFF;
			ctx.state.dib.pRgb[6].rgbBlue = (byte) 0xFF;
			ctx.state.dib.pRgb[6].rgbReserved = 0;
			ctx.state.dib.pRgb[7].rgbRed = (byte) 0xFF;
			ctx.state.dib.pRgb[7].rgbGreen = (byte) 0xFF;
			ctx.state.dib.pRgb[7].rgbBlue = (byte) 0xFF;
			ctx.state.dib.pRgb[7].rgbReserved = 0;

			// Entries 8 to 254 default to white.
			for (int ii = 8; ii < 0xff; ii++) {
				ctx.state.dib.pRgb[ii].rgbRed = (byte) 0xFF;
				ctx.state.dib.pRgb[ii].rgbGreen = (byte) 0xFF;
				ctx.state.dib.pRgb[ii].rgbBlue = (byte) 0xFF;
				ctx.state.dib.pRgb[ii].rgbReserved = 0;
			}
		}

		return result;
	}

	/**
	 * Resolution is in pixels per inch, so 0.5 * resolution is half an inch: 300 gives 150.
	 */
	private static void initDefaultFrame(OfficeRenderer ctx)
	{
		// Before processing the style, always make all the frame settings defaults.
		ctx.context.selection.kind = 1;
		ctx.context.selection.extra = 0;
		ctx.context.selection.width = (int)(0.5 * ctx.state.dpi);
		ctx.context.selection.step = 1;
		ctx.context.selection.index = ctx.context.marker.origin.x;
		ctx.context.selection.count = 1;
		ctx.context.selection.marginY = (int)(0.5 * ctx.state.dpi);
		ctx.context.selection.marginX = (int)(0.5 * ctx.state.dpi);
		ctx.context.selection.anchor.x = (int)(0.5 * ctx.state.dpi);
		ctx.context.selection.anchor.y = (int)(0.5 * ctx.state.dpi);
		ctx.context.selection.bounds = new Region(ctx.context.marker.bounds);
		ctx.context.selection.origin = new Point(ctx.context.marker.origin);
	}

	/**
	 * Styles are matched by DataBlock.length. A pos of 4095, or a pos equal to the style's own id,
	 * means no based-on style; otherwise the base is applied first so this style can override it.
	 */
	private static void applyStyleById(OfficeRenderer ctx, int id) {
		DataBlock ptr = ctx.blockHead;
		int found = 0;                    // True if record found.

		// Save parse pointer, current position.
		byte[] save_ptr = ctx.buffer;

		int save_pos = ctx.pos;

		while (0 == found && null != ptr) {
			if (id == ptr.length)
				found = 1;
			else
				ptr = ptr.next;
		}
		if (1 == found) {
			if (4095 != ptr.pos && id != ptr.pos) //then there is a based style.
				applyStyleById(ctx, ptr.pos);

			// Only uncompressed styles start from default frame settings.
			if (false == ptr.compressed) {
				initDefaultFrame(ctx);
			}

			if (0 < ptr.bytes.length) {
				ctx.buffer = ptr.bytes;   // Make current buffer the style buffer.
				ctx.pos = 0;	// Start of buffer.

				// Parse the style buffer.
				rtf_obj_parse(ctx, 0, ptr.bytes.length, false);

				// Resume the former buffer.

				ctx.suspended = false;

				ctx.buffer = save_ptr;   // Restore current buffer.
				ctx.pos = save_pos;	// Restore buffer offset.
			}
		}
	}

	private static void resetColorEntries(RenderState renderState) {
		for (int i = 0; i < 256; i++) {
			renderState.palette[i].red = 0;
			renderState.palette[i].green = 0;
			renderState.palette[i].blue = 0;
		}
	}

	private static void resetCharacterState(OfficeRenderer ctx) {
		if (false == ctx.context.render.position.inline) {
			if (false == ctx.context.render.flipX) {
				ctx.context.render.flipY = false;
			}
		} else
			ctx.context.render.flipY = false;

		ctx.context.render.flipX = false;

		ctx.context.render.offsetY = 0;
		ctx.context.render.originX = 0;
		ctx.context.render.offsetX = 0;
		ctx.context.render.originY = 0;
		// Points scaled by 20 twips per point over 1440 twips per inch, rounded: at 300 dpi, 300 *
		// 240 / 1440 = 50.
		ctx.context.render.dpi = (int)(ctx.state.dpi * 20.0 * 12.0/1440.0 + 0.5);

		ctx.context.render.zoom = 1;	// Unity.
		ctx.context.render.scrollY = 0;
		ctx.context.render.scrollX = 0;
		ctx.context.render.state = 0;
		ctx.context.render.count = 0;

		resetColorEntries(ctx.context.render);

		ctx.context.render.visible = false;

		final boolean state = false;
		ctx.context.render.locked = state;

		ctx.context.render.position.start.x = 0;
		// Width and height are swapped on purpose; the selection is stored transposed.
		ctx.context.render.position.end.x = ctx.context.selection.bounds.y;		// Note, because selection is transposed.
		ctx.context.render.position.end.y = ctx.context.selection.bounds.x;		// Note, because selection is transposed.

		ctx.context.render.mode = 0;
	}

	private static void resetDocumentDefaults(OfficeRenderer ctx) {
		ctx.context.layout.hidden = false;
		ctx.context.layout.bold = false;
		ctx.context.layout.allCaps = false;
		ctx.context.layout.smallCaps = false;
		ctx.context.layout.italic = false;
		ctx.context.layout.outline = false;
		ctx.context.layout.strike = false;
		ctx.context.layout.underline = false;
		// Drop any pending font change and rebuild the font.
		ctx.state.pendingFont = null;

		// Built before the colors, size and family below are reset, so the new font is made from
		// the earlier values of those fields.
		buildFont(ctx);

		// Plain text is black on white.
		ctx.context.layout.color = new ColorSettings(Color.black);
		ctx.context.layout.background = new ColorSettings(Color.white);

		ctx.context.layout.charset = 0;

		ctx.context.layout.size = 24;
		ctx.context.layout.spacing = 0;

		ctx.context.layout.family = ctx.context.marker.defaultFamily;
		ctx.context.layout.scale = 1;
	}

	// Like applyStyleById, but resets the font defaults and keeps the cursor's vertical position.
	private static void applyStyleKeepPosition(OfficeRenderer ctx, int id) {
		DataBlock ptr = ctx.blockHead;
		int found = 0;                       // True if record found.

		// Save parse pointer, current position.
		byte[] save_ptr = ctx.buffer;

		int save_pos = ctx.pos;
		int save_y = ctx.state.cursor.y;

		while (0 == found && null != ptr) {
			if (id == ptr.length)
				found = 1;
			else
				ptr = ptr.next;
		}
		if (1 == found) {

			if (4095 != ptr.pos && id != ptr.pos) //then there is a based style.
				applyStyleKeepPosition(ctx, ptr.pos);

			if (false == ptr.compressed) {
				// Before processing the style, always make all the font defaults.
				resetDocumentDefaults(ctx);

			}

			if (null != ptr.bytes && 0 < ptr.bytes.length) {
				// Set new text to correspond to the style.
				ctx.buffer = ptr.bytes;   // Make current buffer the style buffer.
				ctx.pos = 0;	// Start of buffer.
				// Find the end of the style buffer.
				int i = 0;
				while (i < ptr.bytes.length) {
					if (0 == ptr.bytes[i])     // Until the data is exhausted
						break;
					i++;
				}

				// Parse the style buffer.
				rtf_obj_parse(ctx, 0, i, false);

				// Resume the former buffer.
				ctx.suspended = false;

				ctx.buffer = save_ptr;   // Restore current buffer.
				ctx.pos = save_pos;	// Restore buffer offset.
			}
		}

		// Restored even when no style matches, so the style never moves the cursor up or down.
		ctx.state.cursor.y = save_y;
	}

	private static void resetTableState(OfficeRenderer ctx) {
		ctx.context.document.enabled = false;

		ctx.context.document.style = 0;
		ctx.context.document.thickness = 0;
		ctx.context.document.cap = 0;
		ctx.context.document.dash = 0;
		ctx.context.document.mask = 0;
		ctx.context.document.active = false;

		ctx.context.document.transform = new ShortPair();

		// widths holds 257 entries and is cleared to the end.
		for (int i = 0; i < 256 + 1; ++i)
			ctx.context.document.widths[i] = 0;

		for (int i = 0; i < 256; ++i) {
			ctx.context.document.colors[i] = new ColorSettings(Color.white);
			ctx.context.document.pens[i] = new PenState();
			ctx.context.document.indices[i] = 0;
		}

		// A new row definition: no cells yet, and every cell starts at the row's top.
		ctx.state.table.lastCell = 0;
		ctx.state.table.cellPos = 0;
		for (int i = 0; i < ctx.state.rowTops.length; ++i)
			ctx.state.rowTops[i] = ctx.state.cursor.y;
	}

	private static void skipGroup(OfficeRenderer ctx) {
		ctx.pos = findGroupEnd(ctx);
	}

	// Use the first font that is neither Symbol nor Wingdings as the default font.
	private static void selectFallbackFont(OfficeRenderer ctx) {
		RunNode fptr = ctx.runHead;

		while (null != fptr &&
				(0 == comparePrefixChars(fptr.text, "Symbol", SnbdUtil.strlen("Symbol"))
						|| 0 == comparePrefixChars(fptr.text, "Wingdings", SnbdUtil.strlen("Wingdings"))))
			fptr = fptr.next;       // Skip Symbol and Wingdings.

		if (null != fptr)
			ctx.state.symbolFont = fptr.fontIndex;
		else
			ctx.state.symbolFont = 0;

		DocContext savePtr = ctx.context;			// Current.

		while (null != savePtr) {
			savePtr.layout.charset = ctx.state.symbolFont;
			savePtr = savePtr.parent;
		}
	}

	// Process the color table.
	private static int parseColorTable(OfficeRenderer ctx) {
		int result = 0;
		int r = -1;
		int g = -1;
		int b = -1;

		int group_end = findGroupEnd(ctx);
		skipUntilChars(ctx, "\\");         // Get to start of first RGB color.

		while (group_end > ctx.pos) {	// Get the rgb data from the color table.
			int start = ctx.pos;
			skipUntilChars(ctx, ";");	// Locate end of entry.

			int end = ctx.pos;			// Save the terminus.
			ctx.pos = start;

			while (end > ctx.pos) {
				char [] key = new char[256];
				int [] value = new int[1];
				boolean [] twips = new boolean[1];

				skipUntilChars(ctx, "\\");

				if (end > ctx.pos) {
					readControlWord(ctx, key, value, twips);
					if (true == twips[0]
							&& 0 <= value[0] && 255 >= value[0])  {
						if (0 == compareChars("red", key))
							r = value[0];
						else if (0 == compareChars("green", key))
							g = value[0];
						else if (0 == compareChars("blue", key))
							b = value[0];
					}
				}
			}
			// Add in the color to the color table
			ctx.pos = end + 1;

			if (-1 != r && -1 != g && -1 != b) {
				// The Right amount of elements.
				if (ctx.colorTable.count >= 128)
					result = -38;
				else {
					ctx.colorTable.colors[ctx.colorTable.count] =
						new ColorSettings(r, g, b);
					ctx.colorTable.count++;
				}
			}

			r = -1;
			g = -1;
			b = -1;
		}

		// Return to the end point.
		ctx.pos=group_end;
		return result;
	}
	private static int parseFontTable(OfficeRenderer ctx)
	{
		int result = 0;

		int fontTableEnd = findGroupEnd(ctx);

		// Walk the font table, reading the font information
		//
		while (fontTableEnd > ctx.pos)
		{
			int[] theInt = new int[1];
			int hasOpenBrace = 0;
			boolean done = false;

			// Create an entry for the new font
			//
			RunNode font = new RunNode();
			if (null == font)
			{
				return -1;
			}

			// Some files do not contain first bracket
			//
			skipWhileChars(ctx, " {\n\r", theInt);

			if (1 <= theInt[0])
				hasOpenBrace = 1;
			else
				hasOpenBrace = 0;

			done = false;
			while (false == done)
			{
				// Read the font table fields
				//
				skipWhileChars(ctx, " ", null);
				if ('\\' != ctx.buffer[ctx.pos])
				{
					char[] tmp = new char[256];
					int i = 0;

					if ('{' == ctx.buffer[ctx.pos])
					{
						// Some fonts are specified with a {\*\fname arial}
						// Find the group end and read to that location
						skipUntilChars(ctx, "}");
						ctx.pos++;
					}

					while (';' != ctx.buffer[ctx.pos])
					{
						if ('{' == ctx.buffer[ctx.pos])
						{
							ctx.pos++;

							// Skip over the font {\* \falt Arial}
							//
							skipGroup(ctx);
							ctx.pos++;
						}
						else
						{
							if (i < tmp.length - 1)
								tmp[i++] = (char) ctx.buffer[ctx.pos];
							ctx.pos++;
						}
					}

					// Read the font name
					tmp[i] = 0;
					skipWhileChars(ctx, " ;\n\r", null);
					skipUntilChars(ctx, "}");
					if (1 == hasOpenBrace)
						if ('}' == ctx.buffer[ctx.pos])
							ctx.pos++;

					int fontNameLength = tmp.length;
					font.text = new char[fontNameLength + 1];
					for (i = 0; i < fontNameLength + 1; i++)
						font.text[i] = 0;

					copyCharsLimit(font.text, tmp, fontNameLength);
					font.text[fontNameLength] = 0;

					done = true;
				}
				else
				{
					char[] type = null;
					boolean[] gotVal = null;
					int[] value = null;
					int j = 0;

					type = new char[256];
					gotVal = new boolean[1];
					value = new int[1];

					readControlWord(ctx, type, value, gotVal);
					if (0 == matchesString(type, "froman"))
					{
						font.flags = 1;
					}
					else if (0 == matchesString(type, "fnil"))
					{
						font.flags = 0;
					}
					else if (0 == matchesString(type, "fswiss"))
					{
						font.flags = 2;
					}
					else if (0 == matchesString(type, "fmodern"))
					{
						font.flags = 3;
					}
					else if (0 == matchesString(type, "fscript"))
					{
						font.flags = 4;
					}
					else if (0 == matchesString(type, "fdecor"))
					{
						font.flags = 5;
					}
					else if (0 == matchesString(type, "ftech"))
					{
						font.flags = 6;
					}
					else if (0 == matchesString(type, "fbidi"))
					{
						font.flags = 7;
					}
					else if (0 == matchesString(type, "fcharset"))
					{
						if ((true == gotVal[0])
							&& (0 <= value[0])
							&& (256 > value[0]))
							font.start = value[0];
						else
							font.start = 1;
					}
					else if (0 == matchesString(type, "fprq"))
					{
						if ((true == gotVal[0])
							&& (0 <= value[0])
							&& (3 > value[0]))
							font.length = value[0];
						else
							font.length = 0;
					}
					else if (0 == matchesString(type, "f"))
					{
						if (true == gotVal[0])
							font.fontIndex = value[0];
						else
							font.fontIndex = 0;
					}
					else if (0 == matchesString(type, "'"))
					{
						byte[] alternateFontTable = null;

						ctx.pos++;
						j = 0;

						// The name is given as hex digit pairs
						while (';' != ctx.buffer[ctx.pos])
						{
							switch (ctx.buffer[ctx.pos])
							{
								case '\'':
									ctx.pos++;
									break;

								case '\\':
									ctx.pos++;
									break;

								case '{':
									ctx.pos++;
									skipGroup(ctx);
									// Read to the end of this group
									ctx.pos++;
									break;

								default:
									alternateFontTable = new byte[2];
									alternateFontTable[0] = ctx.buffer[ctx.pos];
									alternateFontTable[1] = ctx.buffer[ctx.pos + 1];
									if (j < type.length - 1)
										type[j++] = parseHexChar(alternateFontTable);
									ctx.pos += 2;
									break;

							} // end switch

						} // end while

						type[j] = 0;

						skipWhileChars(ctx, " ;\n\r", null);
						if (1 == hasOpenBrace)
							if ('}' == ctx.buffer[ctx.pos])
								ctx.pos++;

						// A font name of Arial Unicode MS is used to read all unicode characters
						copyChars(type, "Arial Unicode MS".toCharArray());
						font.text = new char[type.length + 1];
						copyCharsLimit(font.text, type, type.length);
						font.text[type.length] = 0;

						done = true;
					}
				}

			} // End of while(!done)

			// Start new font table block
			skipWhileChars(ctx, ";\n\r", null);

			// Link the font into the font list
			//
			if (null == ctx.runHead)
			{
				ctx.runHead = font;
			}
			else
			{
				RunNode tempFont = ctx.runHead;
				while (null != tempFont.next)
				{
					tempFont = tempFont.next;
				}
				tempFont.next = font;
			}
		}

		// Move to the end of the font table
		//
		ctx.pos = fontTableEnd;

		// Select the font to use for rendering
		//
		selectFallbackFont(ctx);

		return (result);
	}

	private static int parseStylesheet(OfficeRenderer ctx)
	{
		int result = 0;
		int stylesheetEnd = 0;
		char[] readBuf = null;

		stylesheetEnd = findGroupEnd(ctx);

		// Walk the stylesheet, reading the style information
		//
		readBuf = new char[2048];
		if (null == readBuf)
		{
			// Out of memory
			return -1;
		}

		while (stylesheetEnd > ctx.pos)
		{
			DataBlock orgStyleDesc = null;
			DataBlock styleDesc = null;
			String tempString = null;
			int groupEnd = 0;
			int saveGroupStart = ctx.pos;

			// Move to the start of a group
			skipUntilChars(ctx, "{");
			ctx.pos++;

			// Determine the end of this group
			groupEnd = findGroupEnd(ctx);
			if (stylesheetEnd <= groupEnd)
			{
				ctx.pos = stylesheetEnd;
				continue;
			}

			// Reset the iterator to the start of the group
			ctx.pos = saveGroupStart;

			// Create a paragraph to use for the style
			styleDesc = new DataBlock();
			if (null == styleDesc)
			{
				// Out of memory
				return -1;
			}
			styleDesc.rowCount = 1; // paragraph style
			styleDesc.length = 0;
			styleDesc.compressed = false;
			styleDesc.pos = 0xfff;
			styleDesc.colCount = 0;
			styleDesc.bytes = null;
			styleDesc.next = null;

			// Load the style information
			tempString = new String();
			while (groupEnd > ctx.pos)
			{
				int[] theInt = null;
				boolean[] gotParam = null;

				theInt = new int[1];
				gotParam = new boolean[1];

				// Read the style characteristics
				skipUntilChars(ctx, "\\");
				if (ctx.pos > stylesheetEnd)
				{
					ctx.pos = stylesheetEnd;
					continue;
				}
				if (ctx.pos > groupEnd)
				{
					ctx.pos = groupEnd;
					continue;
				}

				// Read the command letters of the command
				readControlWord(ctx, readBuf, theInt, gotParam);
				if ((0 == readBuf.length)
					|| (0 == compareChars("*", readBuf)))
				{
					ctx.pos++;
				}
				else if (0 == compareChars(";", readBuf))
				{
					ctx.pos++;
				}
				else if (0 == compareChars("styrsid", readBuf))
				{
					// Skip style identification
				}
				else if (0 == compareChars("sautoupd", readBuf))
				{
					// Skip AutoUpdate Flag
				}
				else if (0 == compareChars("ssemihidden", readBuf))
				{
					// Skip Hidden Flag
				}
				else if (0 == compareChars("fn", readBuf))
				{
					// Skipped
				}
				else if (0 == compareChars("shidden", readBuf))
				{
					// Skip Hidden Flag
				}
				else if (0 == compareChars("slocked", readBuf))
				{
					// Skip Protection Flag
				}
				else if (0 == compareChars("spersonal", readBuf))
				{
					// Skip personal style Flag
				}
				else if (0 == compareChars("scompose", readBuf))
				{
					// Skip used in a compose style Flag
				}
				else if (0 == compareChars("sreply", readBuf))
				{
					// Skip used in a reply style Flag
				}
				else if (0 == compareChars("keycode", readBuf))
				{
					int nextGroupStart = findGroupEnd(ctx);

					if (nextGroupStart < stylesheetEnd)
						ctx.pos = nextGroupStart + 1;
					else
						ctx.pos = stylesheetEnd;
				}
				else if (0 == compareChars("slink", readBuf))
				{
					// Skip linked style
				}
				else if (0 == compareChars("cs", readBuf))
				{
					// Character style
					//
					if (true == gotParam[0])
					{
						styleDesc.rowCount = 2;
						styleDesc.length = theInt[0];
					}
				}
				else if (0 == compareChars("ds", readBuf))
				{
					// Section style
					//
					if (true == gotParam[0])
					{
						styleDesc.rowCount = 0;
						styleDesc.length = theInt[0];
					}
				}
				else if (0 == compareChars("ts", readBuf))
				{
					// Table style
					//
					if (true == gotParam[0])
					{
						styleDesc.rowCount = 3;
						styleDesc.length = theInt[0];
					}
				}
				else if (0 == compareChars("additive", readBuf))
				{
					// Additive to the other style
					styleDesc.compressed = true;
				}
				else if (0 == compareChars("sbasedon", readBuf))
				{
					// Based on the other style
					if (true == gotParam[0])
						styleDesc.pos = theInt[0];
				}
				else if (0 == compareChars("snext", readBuf))
				{
					// Save the next style number
					if (true == gotParam[0])
						styleDesc.colCount = theInt[0];
				}
				else if (0 == compareChars("slmult", readBuf))
				{
					// Save the sl value type
					if ((true == gotParam[0])
						&& ((1 == theInt[0]) || (0 == theInt[0])))
						ctx.state.para.lineMultiple = theInt[0];
				}
				else if (0 == compareChars("sl", readBuf))
				{
					// Save the line spacing, converting twips to pixels
					if ((true == gotParam[0])
						&& (0 != theInt[0])
						&& (0 < theInt[0]))
					{
						ctx.state.para.lineSpacing = (int) ((float) theInt[0]
							* ctx.state.dpi / 1440.0 + 0.5);
					}
					else if ((true == gotParam[0])
						&& (0 != theInt[0])
						&& (0 > theInt[0]))
					{
						// The number is negative
						ctx.state.para.lineSpacing = (int) ((float) (-1 * theInt[0])
							* ctx.state.dpi / 1440.0 + 0.5);
					}
					else if (((false == gotParam[0]))
						|| (true == gotParam[0])
						&& (0 == theInt[0]))
					{
						ctx.state.para.lineSpacing = (int) (1.0 * ctx.state.dpi
							/ 1440.0 + 0.5);
					}
				}
				else if (0 == compareChars("s", readBuf))
				{
					// Paragraph style
					if (true == gotParam[0])
					{
						styleDesc.rowCount = 1;
						styleDesc.length = theInt[0];
					}
				}
				else if (null != readBuf)
				{
					tempString = tempString.concat("\\").concat(new String(readBuf).trim());
					if (gotParam[0])
						tempString = tempString.concat(Integer.toString(theInt[0]));
				}

				// Move to the start of the next command
				skipWhileChars(ctx, " ;\n\r", null);
				if (ctx.pos > groupEnd)
					ctx.pos = groupEnd;
			} // End of while(groupEnd > ctx.pos)

			styleDesc.bytes = tempString.getBytes();

			// Link the style into the style list
			if (null == ctx.blockHead)
			{
				ctx.blockHead = styleDesc;
			}
			else
			{
				orgStyleDesc = ctx.blockHead;
				while (null != orgStyleDesc.next)
				{
					orgStyleDesc = orgStyleDesc.next;
				}
				orgStyleDesc.next = styleDesc;
			}

			// Move to the next style
			if (('}' != ctx.buffer[ctx.pos])
				&& (ctx.pos < ctx.buffer.length))
				ctx.pos++;
			skipWhileChars(ctx, " \n\r", null);
		}

		// Leave the file at the end of the stylesheet
		//
		ctx.pos = stylesheetEnd;

		return (result);
	}

	private static boolean isGrayscalePalette(Rgbquad[] pRgb)
	{
		int i;
		byte j;
		if (null == pRgb)
			return false;
		j = 0;
		for (i = 0; i < pRgb.length; i++)
		{
			if ((pRgb[i].rgbBlue != j)
				|| (pRgb[i].rgbGreen != j)
				|| (pRgb[i].rgbRed != j))
				return false;
			j++;
		}
		return true;
	}

	private static void placeImage(
		OfficeRenderer ctx,
		Snowbnd snowbnd,
		int scaleColorsTo,
		int orgUseWidth,
		int orgUseHeight,
		int scaleColorsFrom)
	{
		double xdpi = 0;
		double ydpi = 0;
		int width = 0;
		int height = 0;
		int bpp = 0;
		byte[] savedBitmap = null;

		int startXPos = ctx.state.cellSize.x;
		// Make sure we have valid margins before rendering the image
		if (false == ctx.state.marginsSet)
		{
			setBitmapHeader(ctx);
			setLineXBounds(ctx);
		}

		if (0 != ctx.state.segment.x)
			flushSegment(ctx);

		int useWidth = orgUseWidth;
		int useHeight = orgUseHeight;
		int placeBitsPerPixel = scaleColorsFrom;

		if (0 <= scaleColorsTo)
		{
			width = snowbnd.getWidth();
			height = snowbnd.getHeight();
			bpp = snowbnd.getBitsPerPixel();

			if (0 >= placeBitsPerPixel)
			{
				placeBitsPerPixel = bpp;
			}

			if (0 >= useWidth)
			{
				// Check for page layout override
				if ((false == ctx.state.para.absolutePicture)
					&& (false == ctx.state.para.framePositioned))
				{
					xdpi = snowbnd.getXdpi();
					if ((10.0 >= xdpi)
						|| (9000.0 < xdpi))
						xdpi = 72.0;
					useWidth = (int) (width * ctx.resolution / xdpi);
				}
				else
				{
					useWidth = width;
				}
			}
			if (0 >= useHeight)
			{
				// Check for page layout override
				if ((false == ctx.state.para.absolutePicture)
					&& (false == ctx.state.para.framePositioned))
				{
					ydpi = snowbnd.getYdpi();
					if ((10.0 >= ydpi)
						|| (9000.0 < ydpi))
						ydpi = 72.0;
					useHeight = (int) (height * ctx.resolution / ydpi);
				}
				else
				{
					useHeight = height;
				}
			}
			// Handle the case where neither is set
			if (0 == useWidth)
			{
				useWidth = width;
			}
			if (0 == useHeight)
			{
				useHeight = height;
			}

			int maximumWidth = 0;
			if (1 == ctx.state.direction)
			{
				maximumWidth = ctx.state.section.margins.right - ctx.state.section.margins.left - ctx.state.cellSize.x - ctx.state.segment.x + useWidth; // Keep left for RTL
				startXPos -= useWidth;
			}
			else if (1 == ctx.state.para.alignment)
			{
				maximumWidth = ctx.state.section.margins.right - ctx.state.section.margins.left - ctx.state.cellSize.x - ctx.state.segment.x + useWidth;
				startXPos = maximumWidth - useWidth - useWidth;
			}
			else
			{
				maximumWidth = ctx.state.section.margins.right - ctx.state.section.margins.left - ctx.state.cellSize.x - ctx.state.segment.x;
			}

			ctx.state.hasContent = true; // Mark as not empty

			if ((bpp != 1)
				&& (bpp != 24)
				&& (true == ctx.state.rendering)
				&& (2 == ctx.state.passMode))
			{
				snowbnd.IMG_window_level(0, 0, 1);
				if (ctx.state.extractMode)
				{
					snowbnd.IMG_promote_24();
					bpp = 24;
				}
			}

			// Turn grayscale images into monochrome
			if ((true == ctx.state.rendering)
				&& (2 == ctx.state.passMode)
				&& (1 != placeBitsPerPixel)
				&& (snowbnd.getBitsPerPixel() == 8)
				&& isGrayscalePalette(snowbnd.dis_dib.pRgb))
			{
				snowbnd.IMGLOW_set_brightness(-40);
				snowbnd.IMG_thresh_mono();
				snowbnd.alias = 0;
			}

			int linePad = 0;
			int copyCount = 0;
			int line = 0;
			// Copy the raster lines of the image to the saved bitmap
			//
			linePad = SnbdUtil.size_for_long(width, bpp);
			copyCount = ((width * bpp) + 7) / 8;
			if ((true == ctx.state.rendering)
				&& (2 == ctx.state.passMode)
				&& (ctx.state.extractMode))
			{
				byte[] line_img = null;
				int offset = 0;

				line_img = new byte[linePad];

				savedBitmap = new byte[linePad * height];
				offset = 0;
				SnbdUtil.Fmemset(savedBitmap, 255, savedBitmap.length);

				for (line = 0; line < height; line++)
				{
					snowbnd.IMGLOW_get_raster(line, line_img);

					System.arraycopy(line_img, 0, savedBitmap, offset, linePad);

					offset += copyCount;
				}
			}

			// Start a new line when the image does not fit on the current one
			//
			if (((useWidth > maximumWidth)
				|| (useHeight > ctx.state.lineSize.y))
				&& (0 < ctx.state.cellSize.x))
			{
				flushLine(ctx);
				breakLine(ctx);
				setLineXBounds(ctx);
				computeLineHeight(ctx);
				resizeBuffers(ctx, Math.max(useWidth, ctx.state.lineSize.x),
					Math.max(useHeight, ctx.state.lineSize.y));

				if (2 == ctx.state.passMode)
					clearArea(ctx.state.lineGraphics, 99999L, 99999L);
			}

			if (useWidth > ctx.state.lineSize.x)
			{
				resizeBuffers(ctx, Math.min(useWidth, maximumWidth), ctx.state.lineSize.y);
			}
			if (useHeight > ctx.state.lineSize.y)
			{
				resizeBuffers(ctx, ctx.state.lineSize.x, useHeight); // Height on page
			}

			// Now render the bitmap at the newly aligned point
			if ((true == ctx.state.rendering)
				&& (2 == ctx.state.passMode))
			{
				if (false == ctx.state.extractMode)
				{
					if (useWidth > ctx.state.lineSize.x)
					{
						snowbnd.IMG_display_bitmap(ctx.state.lineGraphics, startXPos, 0,
							Math.min(useWidth, maximumWidth),
							useHeight);
					}
					else
					{
						snowbnd.IMG_display_bitmap(ctx.state.lineGraphics, startXPos, 0,
							useWidth,
							useHeight);
					}
				}
				else
				{
					int offX = 0;
					int offY = 0;

					offY = ctx.state.section.margins.top + ctx.state.cursor.y;
					// Apply any page layout offsets
					if (true == ctx.state.para.absolutePicture)
					{
						offX = ctx.state.cursor.x
							+ ctx.state.pictureLeft; // Picture position offset parameter
					}
					else
					{
						if (true == ctx.state.para.framePositioned)
						{
							addFrameBox(ctx); // Draw frame box for picture (if any)

							offX = alignOffset(ctx.state.para.alignment,
								ctx.state.cursor.x,
								ctx.state.cellSize.x,
								ctx.state.para.frame.anchor.x);
							offX += ctx.state.para.frame.origin.x;
							offY = ctx.state.para.frame.origin.y + ctx.state.section.margins.top;
						}
						else
						{
							offX = ctx.state.cursor.x + startXPos;
						}
						offX += ctx.state.section.margins.left;
					}

					// Place the picture at the position of its cell
					if (ctx.state.inCell)
					{
						offY = ctx.state.para.frame.offset.y;
						if (1 == ctx.state.para.frame.vAlign)
						{
							offY += ctx.state.cursor.y; // Vertical offset.
						}
						offX = ctx.state.para.frame.offset.x;
					}

					docext.snbd_add_image(ctx.state.text.stream,
						savedBitmap,
						savedBitmap.length,
						width,
						height,
						bpp,
						docext.SNBDDOC_NONE,
						0);

					int targetWidth = 0;
					targetWidth = useWidth;
					if (useWidth > ctx.state.lineSize.x)
					{
						targetWidth = Math.min(useWidth, maximumWidth);
					}
					// Convert pixels to points
					docext.snbd_draw_bitmap(ctx.state.text.stream,
						(float) (offX * 72.0 / ctx.state.dpi),
						(float) (offY * 72.0 / ctx.state.dpi),
						(float) (targetWidth * 72.0 / ctx.state.dpi),
						(float) (useHeight * 72.0 / ctx.state.dpi));
				}
			}

			// Set the in-line X position
			//
			ctx.state.cellSize.x = startXPos + useWidth;
			ctx.state.currentCell.endPoint.y = Math.max(ctx.state.currentCell.endPoint.y, useHeight);

		}
		else if ((false == ctx.state.rendering)
			|| (2 != ctx.state.passMode))
		{
			// Just set end location
			//
			ctx.state.hasContent = true; // Mark not empty
			ctx.state.cellSize.x += useWidth;
			ctx.state.currentCell.endPoint.y = Math.max(ctx.state.currentCell.endPoint.y, useHeight);
		}
	}
	private static void readPicture(OfficeRenderer context)
	{
		Snowbnd snowbnd;
		int bmp;
		int data_size;
		int bits_per_pixel, bytes_per_row;
		int format;
		Point image_scale;
		Point goal_size;
		Region offsets;
		int max_group_pointer;
		char control_word[];
		int param_value[];
		boolean param_value_found[];
		int width = 0;
		int height = 0;
		int twips_per_inch = 1440;

		snowbnd = new Snowbnd();
		offsets = new Region();
		image_scale = new Point();
		goal_size = new Point();
		bits_per_pixel = context.state.dib.header.biBitCount;
		bytes_per_row = 8;
		// 0 = none, 1 = bitmap, 2 = metafile
		format = 0;

		max_group_pointer = findGroupEnd(context);

		setLineXBounds(context);

		image_scale.x = 100;
		image_scale.y = 100;
		width = 0;
		height = 0;
		goal_size.x = 0;
		goal_size.y = 0;
		while (max_group_pointer > context.pos)
		{
			skipWhileChars(context, " ", null);

			if ('{' == context.buffer[context.pos])
			{
				context.pos += 1;
				context.pos = findGroupEnd(context) + 1;
				if (max_group_pointer < context.pos)
				{
					context.pos = max_group_pointer;
				}
			}
			else if ('\\' == context.buffer[context.pos])
			{
				control_word = new char[256];
				param_value = new int[1];
				param_value_found = new boolean[1];
				readControlWord(context, control_word, param_value, param_value_found);

				if (('\0' != control_word[0]) && (0 != compareChars("*", control_word)))
				{
					if (0 == compareChars("picscalex", control_word))
					{
						if (true == param_value_found[0])
						{
							image_scale.x = param_value[0];
						}
					}
					else if (0 == compareChars("picscaley", control_word))
					{
						if (true == param_value_found[0])
						{
							image_scale.y = param_value[0];
						}
					}
					else if ((0 == compareChars("picwgoal", control_word)) || (0 == compareChars("picwGoal", control_word)))
					{
						if (true == param_value_found[0])
						{
							goal_size.x = param_value[0];
						}
					}
					else if ((0 == compareChars("pichgoal", control_word)) || (0 == compareChars("pichGoal", control_word)))
					{
						if (true == param_value_found[0])
						{
							goal_size.y = param_value[0];
						}
					}
					else if (0 == compareChars("picw", control_word))
					{
						if (true == param_value_found[0])
						{
							width = param_value[0];
						}
					}
					else if (0 == compareChars("pich", control_word))
					{
						if (true == param_value_found[0])
						{
							height = param_value[0];
						}
					}
					else if (0 == compareChars("piccropl", control_word))
					{
						if (true == param_value_found[0])
						{
							offsets.y = (int)((float)param_value[0] * context.state.dpi / 1440.0);
						}
					}
					else if (0 == compareChars("piccropr", control_word))
					{
						if (true == param_value_found[0])
						{
							offsets.height = (int)((float)param_value[0] * context.state.dpi / 1440.0);
						}
					}
					else if (0 == compareChars("piccropt", control_word))
					{
						if (true == param_value_found[0])
						{
							offsets.x = (int)((float)param_value[0] * context.state.dpi / 1440.0);
						}
					}
					else if (0 == compareChars("piccropb", control_word))
					{
						if (true == param_value_found[0])
						{
							offsets.width = (int)((float)param_value[0] * context.state.dpi / 1440.0);
						}
					}
					else if (0 == compareChars("wmetafile", control_word))
					{
						format = 2;
					}
					else if (0 == compareChars("dbitmap", control_word))
					{
					}
					else if (0 == compareChars("wbitmap", control_word))
					{
						format = 1;
					}
					else if (0 == compareChars("wbmbitspixel", control_word))
					{
						if (true == param_value_found[0])
						{
							bits_per_pixel = param_value[0];
						}
					}
					else if (0 == compareChars("wbmwidthbytes", control_word))
					{
						if (true == param_value_found[0])
						{
							bytes_per_row = param_value[0] * 8;
						}
					}
					else if (0 == compareChars("emfblip", control_word))
					{
					}
					else if (0 == compareChars("pngblip", control_word))
					{
						bits_per_pixel = 24;
					}
					else if (0 == compareChars("jpegblip", control_word))
					{
						bits_per_pixel = 24;
					}
					else if (0 == compareChars("macpict", control_word))
					{
					}
					else if (0 == compareChars("bin", control_word))
					{
						if (true == param_value_found[0])
						{
							int orientation;
							int image_width;

							image_width = (int)((float)goal_size.x * context.state.dpi / 1440.0 * image_scale.x / 100.0);
							int image_height = (int)((float)goal_size.y * context.state.dpi / 1440.0 * image_scale.y / 100.0);

							orientation = 0;

							if (((true == context.state.rendering) && (2 == context.state.passMode)) || ((0 >= image_width) || (0 >= image_height)))
							{
								byte[] buffer;

								data_size = Math.max(0, Math.min(param_value[0], context.buffer.length - context.pos));
								buffer = new byte[data_size];
								for (int i = 0; i < data_size; i++)
								{
									buffer[i] = context.buffer[context.pos + i];
								}
								DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(buffer));

								bmp = snowbnd.IMG_decompress_bitmap(dataInputStream, 0);

								if (0 <= bmp)
								{
									placeImage(context, snowbnd, bmp, image_width, image_height, orientation);
								}
							}
							else if ((0 < image_width) && (0 < image_height))
							{
								placeImage(context, snowbnd, -1, image_width, image_height, orientation);
							}

							context.pos = max_group_pointer;
						}
					}
				}
				else
				{
					skipGroup(context);
					context.pos += 1;
				}
			}
			else if ((('a' <= context.buffer[context.pos]) && ('f' >= context.buffer[context.pos])) || (('A' <= context.buffer[context.pos]) && ('F' >= context.buffer[context.pos]))
					|| (('0' <= context.buffer[context.pos]) && ('9' >= context.buffer[context.pos])))
			{
				int image_width;

				int group_end = findGroupEnd(context);

				image_width = (int)((float)goal_size.x * context.state.dpi / 1440.0 * image_scale.x / 100.0);
				int image_height = (int)((float)goal_size.y * context.state.dpi / 1440.0 * image_scale.y / 100.0);

				int orientation = bits_per_pixel;
				data_size = -2;
				if (((true == context.state.rendering) && (2 == context.state.passMode)) || ((0 >= image_width) || (0 >= image_height)))
				{
					byte[] buffer;
					int dest_i;
					final int border = 1024;
					final int truncate_border = 256;

					int ch, hbmp, sz;

					long allocation_size = ((group_end - context.pos) / 2) + border + truncate_border;

					buffer = new byte[(int)allocation_size];

					sz = 0;

					if (null == buffer)
					{
						context.pos = max_group_pointer;
						return;
					}

					for (dest_i = 0; dest_i < allocation_size; dest_i++)
					{
						buffer[dest_i] = (byte)0;
					}
					dest_i = 0;

					if (1 == format)
					{

						Rgbquad[] rgb;

						BITMAPINFOHEADER bmpInfoHeader = new BITMAPINFOHEADER();

						rgb = null;

						bmpInfoHeader.setBiSize(40);
						bmpInfoHeader.setBiWidth(bytes_per_row);
						bmpInfoHeader.setBiHeight(-height);
						bmpInfoHeader.setBiPlanes((short)1);
						bmpInfoHeader.setBiBitCount((short)bits_per_pixel);
						// BI_RGB
						bmpInfoHeader.setBiCompression(0);
						bmpInfoHeader.setBiSizeImage(height * bytes_per_row);
						bmpInfoHeader.setBiXPelsPerMeter(context.resolution);
						bmpInfoHeader.setBiYPelsPerMeter(context.resolution);
						bmpInfoHeader.setBiClrUsed(0);
						bmpInfoHeader.setBiClrImportant(0);

						buffer[dest_i] = (byte)(bmpInfoHeader.getBiSize() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiSize() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiSize() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiSize() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiWidth() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiWidth() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiWidth() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiWidth() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiHeight() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiHeight() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiHeight() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiHeight() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiPlanes() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiPlanes() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiBitCount() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiBitCount() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiCompression() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiCompression() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiCompression() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiCompression() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiSizeImage() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiSizeImage() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiSizeImage() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiSizeImage() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiXPelsPerMeter() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiXPelsPerMeter() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiXPelsPerMeter() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiXPelsPerMeter() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiYPelsPerMeter() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiYPelsPerMeter() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiYPelsPerMeter() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiYPelsPerMeter() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiClrUsed() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiClrUsed() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiClrUsed() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiClrUsed() >> 24) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)(bmpInfoHeader.getBiClrImportant() & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiClrImportant() >> 8) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiClrImportant() >> 16) & 0xFF);
						dest_i++;
						buffer[dest_i] = (byte)((bmpInfoHeader.getBiClrImportant() >> 24) & 0xFF);
						dest_i++;

						switch(bits_per_pixel)
						{
						case 1:
							sz = 2;
							rgb = new Rgbquad[sz];
							if (null == rgb)
							{
								context.pos = max_group_pointer;
								return;
							}
							rgb[0].rgbRed = 0;
							rgb[0].rgbGreen = 0;
							rgb[0].rgbBlue = 0;
							rgb[0].rgbReserved = (byte)0;
							rgb[1].rgbRed = (byte)0xFF;
							rgb[1].rgbGreen = (byte)0xFF;
							rgb[1].rgbBlue = (byte)0xFF;
							rgb[1].rgbReserved = 0;
							break;
						case 4:
							sz = 16;
							rgb = new Rgbquad[sz];
							if (null == rgb)
							{
								context.pos = max_group_pointer;
								return;
							}
							for (int i = 0; i < 16; i++)
							{
								rgb[i].rgbRed = (byte)(i * 16);
								rgb[i].rgbGreen = (byte)(i * 16);
								rgb[i].rgbBlue = (byte)(i * 16);
								rgb[i].rgbReserved = (byte)0;
							}
							break;
						case 8:
							sz = 256;
							rgb = new Rgbquad[sz];
							if (null == rgb)
							{
								context.pos = max_group_pointer;
								return;
							}
							for (int i = 0; i < 256; i++)
							{
								rgb[i].rgbRed = (byte)i;
								rgb[i].rgbGreen = (byte)i;
								rgb[i].rgbBlue = (byte)i;
								rgb[i].rgbReserved = (byte)0;
							}
							break;
						case 24:
							sz = 256;
							rgb = new Rgbquad[sz];
							if (null == rgb)
							{
								context.pos = max_group_pointer;
								return;
							}
							rgb[0].rgbRed = 0;
							rgb[0].rgbGreen = 0;
							rgb[0].rgbBlue = 0;
							rgb[0].rgbReserved = (byte)0;
							rgb[1].rgbRed = (byte)0xFF;
							rgb[1].rgbGreen = 0;
							rgb[1].rgbBlue = 0;
							rgb[1].rgbReserved = (byte)0;
							rgb[2].rgbRed = 0;
							rgb[2].rgbGreen = (byte)0xFF;
							rgb[2].rgbBlue = 0;
							rgb[2].rgbReserved = (byte)0;
							rgb[3].rgbRed = (byte)0xFF;
							rgb[3].rgbGreen = 0;
							rgb[3].rgbBlue = (byte)0xFF;
							rgb[3].rgbReserved = (byte)0;
							rgb[4].rgbRed = 0;
							rgb[4].rgbGreen = 0;
							rgb[4].rgbBlue = (byte)0xFF;
							rgb[4].rgbReserved = (byte)0;
							rgb[5].rgbRed = (byte)0xFF;
							rgb[5].rgbGreen = 0;
							rgb[5].rgbBlue = (byte)0xFF;
							rgb[5].rgbReserved = (byte)0;
							rgb[6].rgbRed = 0;
							rgb[6].rgbGreen = (byte)0xFF;
							rgb[6].rgbBlue = (byte)0xFF;
							rgb[6].rgbReserved = (byte)0;
							rgb[7].rgbRed = (byte)0xFF;
							rgb[7].rgbGreen = (byte)0xFF;
							rgb[7].rgbBlue = (byte)0xFF;
							rgb[7].rgbReserved = (byte)0;
							for (int i = 8; i < 255; i++)
							{
								rgb[i].rgbRed = (byte)0xFF;
								rgb[i].rgbGreen = (byte)0xFF;
								rgb[i].rgbBlue = (byte)0xFF;
								rgb[i].rgbReserved = (byte)0;
							}
							break;
						default:
							break;
						}

						for (int i = 0; i < sz; i++)
						{
							buffer[dest_i] = rgb[i].rgbRed;
							dest_i++;
							buffer[dest_i] = rgb[i].rgbGreen;
							dest_i++;
							buffer[dest_i] = rgb[i].rgbBlue;
							dest_i++;
							buffer[dest_i] = rgb[i].rgbReserved;
							dest_i++;
						}
					}
					else if (2 == format)
					{
						// placeable metafile header
						buffer[0] = (byte)0xD7;
						buffer[1] = (byte)0xCD;
						buffer[2] = (byte)0xC6;
						buffer[3] = (byte)0x9A;
						buffer[4] = (byte)0x00;
						buffer[5] = (byte)0x00;
						buffer[6] = (byte)0x00;
						buffer[7] = (byte)0x00;
						buffer[8] = (byte)0x00;
						buffer[9] = (byte)0x00;

						if ((0 == width) || (0 == height))
						{
							width = goal_size.x * context.resolution / twips_per_inch;
							height = goal_size.y * context.resolution / twips_per_inch;
						}
						buffer[10] = (byte)(width & 0xFF);
						buffer[11] = (byte)((width >> 8) & 0xFF);
						buffer[12] = (byte)(height & 0xFF);
						buffer[13] = (byte)((height >> 8) & 0xFF);
						buffer[14] = (byte)((short)twips_per_inch & 0xFF);
						buffer[15] = (byte)(((short)twips_per_inch >> 8) & 0xFF);
						buffer[16] = (byte)0x00;
						buffer[17] = (byte)0x00;
						buffer[18] = (byte)0x00;
						buffer[19] = (byte)0x00;
						buffer[20] = (byte)0x00;
						buffer[21] = (byte)0x00;
						dest_i = 22;
					}

					int ii;

					// decode hex digit pairs into bytes
					while (group_end > context.pos)
					{
						ch = context.buffer[context.pos++];
						byte hval;
						byte lval;
						byte tval;

						if (('a' <= ch) && ('f' >= ch))
						{
							hval = (byte)(ch - 'a' + 10);
						}
						else if (('A' <= ch) && ('F' >= ch))
						{
							hval = (byte)(ch - 'A' + 10);
						}
						else if (('0' <= ch) && ('9' >= ch))
						{
							hval = (byte)(ch - '0');
						}
						else
						{
							continue;
						}

						ch = context.buffer[context.pos++];

						if (('a' <= ch) && ('f' >= ch))
						{
							lval = (byte)(ch - 'a' + 10);
						}
						else if (('A' <= ch) && ('F' >= ch))
						{
							lval = (byte)(ch - 'A' + 10);
						}
						else if (('0' <= ch) && ('9' >= ch))
						{
							lval = (byte)(ch - '0');
						}
						else
						{
							lval = 0;
						}

						tval = (byte)((hval * 16) + lval);
						buffer[dest_i] = tval;
						dest_i++;
					}

					byte p1[] = new byte[dest_i];

					for (ii = 0; ii < dest_i; ii++)
					{
						p1[ii] = buffer[ii];
					}

					buffer = p1;
					hbmp = dest_i;

					DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(buffer));

					bmp = snowbnd.IMG_decompress_bitmap(dataInputStream, 0);

					if (0 <= bmp)
					{
						placeImage(context, snowbnd, bmp, image_width, image_height, orientation);
					}
				}
				else
				{
					if (0 < image_width && 0 < image_height)
					{
						placeImage(context, snowbnd, -1, image_width, image_height, orientation);
					}
				}

				context.pos = max_group_pointer;
			}
			else
			{
				context.pos += 1;
			}
		}

		context.pos = max_group_pointer;

	}

	private static int findMaxY(OfficeRenderer context)
	{
		int i;
		int y_max;

		y_max = context.state.cursor.y;
		for (i = 0; i < context.state.table.lastCell + 1; i++)
		{
			y_max = Math.max(y_max, context.state.columnBottoms[i]);
		}

		return (y_max);
	}

	private static void resetHeights(OfficeRenderer context)
	{
		int i;

		for (i = 0; i < 256; i++)
		{
			context.state.lineTops[i] = context.state.cursor.y;
			context.state.columnBottoms[i] = context.state.cursor.y;
			context.state.lineHeights[i] = context.state.cursor.y;
		}
	}

  /** 
   * Process all group markers for fields in the input document
   */
  private static void processFields(OfficeRenderer f) {
    int fldpriv = 0, fldalt = 0, fldrslt = 0, endBrace = 0;
    int[] param;
    boolean[] val;
    char[] cw, field;
    // endBrace is the close of the enclosing field group; every inner scan stops there, and on
    // exit the position is left on that brace.
    endBrace = findGroupEnd(f);
    while (endBrace > f.pos) {
      // Skip the tag
      skipUntilChars(f, "\\{");
      // We now know that this is either a control word, couldn't find
      // a control word or a field.
      if (endBrace <= f.pos) {
         continue;
      } // we couldn't find any group markers
      // Read the tag
      if (92 == f.buffer[f.pos]) {
        cw = new char[256];
        readControlWord(f, cw, new int[1], new boolean[1]);
        // fldpriv is set only when the word is "fldpriv"; compareChars returns 0 on a match, so
        // the first test is true for any other word and the second for "fldlock" alone, which
        // means as written this branch never sets it.
        if (0 != compareChars("fldpriv", cw) &&
            0 == compareChars("fldlock", cw)) {
          fldpriv = 1;
        }
      }
      else if (123 == f.buffer[f.pos]) {
        // Skip the {'s
        f.pos++;
        // We have found the group marker for the field tag or content itself
        // Start by scanning the field tag for field names and field types
        int fieldlen = findGroupEnd(f);
        while (fieldlen > f.pos) {
          cw = new char[256];
          param = new int[1];
          val = new boolean[1];
          // Skip the {'s and the *s
          skipUntilChars(f, "\\");
          // We now know that this is either a control word, couldn't find
          // a control word or a field.
          if (fieldlen <= f.pos) {
             continue;
          } // we couldn't find any group markers
          // Read the control word to find out what we have...
          readControlWord(f, cw, param, val);
          if (0 == compareChars("*", cw)) { /* ignore */ }
          else if (0 == compareChars("fldinst", cw)) {
            // The \fldalt search runs only once per field and covers the rest of the instruction
            // group, not just the next word.
            if (0 == fldalt &&
                -1 != (new String(f.buffer, f.pos, fieldlen-f.pos)).indexOf("\\fldalt")) {
              fldalt = 1;
            }
            if (1 == fldpriv) {
              // Private fields are not evaluated
            }
            else {
              // Parse the field instructions as if they were the content
              // of the field, with the current state saved.
              pushState(f);
              // Instruction text is walked one character at a time up to fieldlen; every branch
              // must advance f.pos, or this loop never ends.
              while (fieldlen > f.pos) {
                if (92 == f.buffer[f.pos]) {
                  // The literal-only flag is saved so a control word inside the instructions can
                  // be handled normally without changing how the following text is treated.
                  boolean L_only = f.state.literalOnly;
                  cw = new char[256];
                  param = new int[1];
                  val = new boolean[1];
                  // Read the control word
                  readControlWord(f, cw, param, val);
                  // Should not accidentally kill any literal text:
                  if (0 != compareChars("\\", cw) &&
                      0 != compareChars("}", cw) &&
                      0 != compareChars("{", cw) &&
                      0 != compareChars("'", cw)) {
                    // Turn the flag off while the control word is handled
                    // and restore it afterwards
                    f.state.literalOnly = false;
                    handleControlWord(f, cw, param, val);
                    f.state.literalOnly = L_only;
                  }
                }
                // If we have a group marker then save the state
                else if (123 == f.buffer[f.pos]) {
                  // Nested groups inside the instructions get their own state; each push here must
                  // be matched by the pop at a closing brace so the outer pushState/popState pair
                  // stays balanced.
                  pushState(f); f.pos++;
                }
                // Restore the state at the end of a group
                else if (125 == f.buffer[f.pos]) {
                  popState(f); f.pos++;
                }
                else if (fieldlen > f.pos &&
                       ((97 <= f.buffer[f.pos] && 122 >= f.buffer[f.pos]) ||
                        (65 <= f.buffer[f.pos] && 90 >= f.buffer[f.pos]))) {
                  field = new char[256];
                  // Read the field name
                  readLetters(f, field);
                  // Looking for the basics
                  if (0 == compareChars("PAGE", field) ||
                      0 == compareChars("page", field)) {
                    // Paste this number into the output stream
                    // with the same options as every other letter
                    // would be displayed
                    String n = new String(Integer.toString(f.state.pageIndex + 1));
                    if (0 < n.length()) {
                      drawText(f, n.toCharArray(), 0, n.length(), true);
                      fldrslt = 1;
                    }
                  }
                  else if (0 == compareChars("TIME", field) ||
                           0 == compareChars("time", field)) {
                    // The format may not be present
                    int fmaxn = findGroupEnd(f);
                    // Look for a format field
                    char[] fn = new char[256];
                    // A zero first character means no pattern was written, so nothing is drawn and
                    // the field result may still be used.
                    fn[0] = 0;
                    int fl = formatDatePattern(f, fmaxn, fn);
                    // Possible that we couldn't find the format
                    if (0 != fn[0]) {
                      drawText(f, fn, 0, fl, true);
                      fldrslt = 1;
                    }
                  }
                  else if (0 == compareChars("DATE", field) ||
                           0 == compareChars("date", field)) {
                    // The format may not be present
                    int fmaxn = findGroupEnd(f);
                    // Look for a format field
                    char[] fn = new char[256];
                    fn[0] = 0;
                    int fl = formatDatePattern(f, fmaxn, fn);
                    // Possible that we couldn't find the format
                    if (0 != fn[0]) {
                      drawText(f, fn, 0, fl, true);
                      fldrslt = 1;
                    }
                  }
                  else if (0 == compareChars("FORMCHECKBOX", field) ||
                           0 == compareChars("formcheckbox", field)) {
                    // Unchecked box unless \ffres says otherwise
                    int chckbox = 0x2610;

                    // Save the location to return to afterwards
                    int outRef = f.pos;

                    // Look for the \ffres
                    int off = new String(f.buffer, f.pos, fieldlen-f.pos).indexOf("\\ffres");
                    if (-1 != off) {
                      char[] ocn = new char[256];
                      int[] oprm = new int[1];
                      boolean[] oval = new boolean[1];
                      f.pos+=off;
                      readControlWord(f, ocn, oprm, oval);
                      if (true == oval[0]) {
                        if (1 == oprm[0]) {
                          chckbox = 0x2612;
                        }
                        else {
                          chckbox = 0x2610;
                        }
                      }
                    }
                    // Both branches draw the symbol, but the first leaves character formatting
                    // enabled afterwards even though it was disabled on entry.
                    if (false == f.state.charFormatEnabled) {
                      f.state.charFormatEnabled = false;
                      drawChar(f, (char)chckbox, false);
                      f.state.charFormatEnabled = true;
                    }
                    else {
                      drawChar(f, (char)chckbox, false);
                    }
                    // Setting fldrslt stops a later \fldrslt group from painting its cached text
                    // over the value just drawn.
                    fldrslt = 1;

                    // Restore the position in the text
                    f.pos = outRef;
                  }
                  else { /* ignore */ }
                }
                // else must keep looking!
                else {
                  f.pos++;
                }
              }
              // Must restore the state.
              popState(f);
              // Jumping to fieldlen throws away any instruction text left unparsed, so the closing
              // brace is handled by the outer loop.
              if (fieldlen > f.pos) {
                f.pos = fieldlen;
              }
            }
          }
          else if (0 == compareChars("fldrslt", cw)) {
            // The default is to use the field results as the
            // text to be painted. If some previous fields result was
            // used then don't use this field result
            if (0 == fldrslt) {
              skipWhileChars(f, " ", null);
              int len = fieldlen - f.pos;
              if (0 < len) {
                pushState(f);
                // Parse the group
                rtf_obj_parse(f, 0, len, false);
                // Restore the state
                popState(f);
                // Skip the result group
                if (125 == f.buffer[f.pos]) {
                  f.pos++;
                }
              }
            }
          }
          else { /* ignore */ }
        }
        // Moves past the closing brace of the group that was just handled.
        f.pos = fieldlen + 1;
      }
      // else keep searching for field markers
    }
    // The net effect leaves f.pos on endBrace itself, so the caller's group handling sees the
    // closing brace.
    f.pos = endBrace + 1;
    f.pos--;
  }

  /**
   * Processes a form field group and draws the label of the selected entry.
   */
  private static void processFormFields(OfficeRenderer f) {
    int endBrace, formnum = 0, formres = 0;
    // initialize
    endBrace = findGroupEnd(f);
    int[] param;
    boolean[] val;
    char[] cw;
    while (endBrace > f.pos) {
      skipUntilChars(f, "\\{");
      // We now know that this is either a control word, couldn't find
      // a control word or a field.
      if (endBrace <= f.pos) {
        continue;
      } // we couldn't find any group markers
      // Read the tag
      if (92 == f.buffer[f.pos]) {
        cw = new char[256];
        param = new int[1];
        val = new boolean[1];
        // Read the first form tag
        readControlWord(f, cw, param, val);
        // This is something else
        skipUntilChars(f, "\\{");
      }
      else if (123 == f.buffer[f.pos]) {
        // Skip the {'s
        f.pos++;
        // fieldlen is the closing brace of this subgroup; reading stops there.
        int fieldlen = findGroupEnd(f);
        while (fieldlen > f.pos) {
          cw = new char[256];
          param = new int[1];
          val = new boolean[1];
          // Skip all of the characters up to the next control word
          skipUntilChars(f, "\\");
          // We now know that this is either a control word, couldn't find
          // a control word or a field.
          if (fieldlen <= f.pos) {
             continue;
          } // We couldn't find any group markers
          // Read the control word
          readControlWord(f, cw, param, val);
          // compareChars returns 0 on a match; this empty branch does nothing, and the "if" below
          // is checked regardless.
          if (0 == compareChars("*", cw)) {
          }
          if (0 == compareChars("fftype", cw)) {
          }
          else if (0 == compareChars("ffres", cw)) {
            // index of the selected entry
            formres = param[0];
          }
          else if (0 == compareChars("fftypetxt", cw)) {
          }
          else if (0 == compareChars("ffl", cw)) {
            // Labels are numbered in the order they appear, so the label at index formres is drawn
            // and each one before it only moves the count up.
            if (formnum == formres) {
              int outRef = f.pos;
              // The label runs up to the next closing brace; that span is drawn as is.
              skipUntilChars(f, "}");
              // Insert the label into the text
              drawText(f, f.buffer, outRef, (f.pos-outRef), true);
            }
            // Else skip the label and try again for the next label
            else {
              skipUntilChars(f, "}");
              formnum++;
            }
          }
          else {
            skipUntilChars(f, "\\{");
          }
        }
        f.pos = fieldlen + 1;
      }
    }
    // Set the position to the end of the group to exit.
    f.pos = endBrace;
  }

  
  /**
   * Keeps the tab stops sorted by position with no duplicates, holding at most 256 entries.
   */
  private static void insertTabStop(OfficeRenderer f, TabStop tstp) {
    TabStop temptstp, tstp2;
    int tstpIndex, i;

    // clone the tab stop
    temptstp = new TabStop(tstp);
    // negative positions are ignored
    if (0 > temptstp.position) {
      return;
    }

    // default to appending at the end
    tstpIndex = f.state.para.tabCount;
    for (i=0; i<f.state.para.tabCount; i++) {
      if (temptstp.position == f.state.para.tabStops[i].position) {
        return;
      }
    }
    // well, okay we didn't find the tab stop
    for (i=0; i<f.state.para.tabCount; i++) {
      if (temptstp.position < f.state.para.tabStops[i].position) {
        tstpIndex = i;
        break;
      }
    }

    // Now tstpIndex has the correct index for our objects
    tstp2 = temptstp;


    // Each entry from the insert point shifts one slot to the right; the last one ends up in
    // tstp2.
    for (i=tstpIndex; i<f.state.para.tabCount; i++) {
      // clone the entry
      temptstp = new TabStop(f.state.para.tabStops[i]);
      // set the old one to the new one
      f.state.para.tabStops[i] = tstp2;
      // replace temp with tstp2
      tstp2 = temptstp;
    }
    // count the tab stops if there is room
    if (f.state.para.tabCount < 256) {
      f.state.para.tabCount++;
      f.state.para.tabStops[f.state.para.tabCount - 1] = tstp2;
    }
  }

  /** Wrap up outstanding objects
   */
  private static void finishLayout(OfficeRenderer f) {
    // The pending segment is aligned before the line is flushed, so its x offset counts toward
    // that line.
    if (f.state.segment.x > 0) {
      flushSegment(f);
    }
    flushLine(f);

    breakLine(f);
    // finished is set before the final layout so later calls can tell no more content follows.
    f.state.finished = true;
    if (true == f.state.active) {
      setLineXBounds(f);

      computeLineHeight(f);

      resizeBuffers(f, f.state.cursor.x, f.state.cursor.y);

      if (2 == f.state.passMode) {
        // In layout mode 2 both areas are cleared with a very large extent so nothing from earlier
        // passes is left.
        clearArea(f.state.lineGraphics, 99999L, 99999L);
        clearArea(f.state.measureGraphics, 99999L, 99999L);
      }
    }
  }

  /**
   * Leaves the initial parse state for state 5 when a shape, a segment
   * or a pending shape group is present.
   */
  private static void updateParseState(OfficeRenderer f) {
    // Only state 0 moves on; every other state stays as it is.
    switch (f.state.parseState) {
      case 0:
        if (true == f.state.shapeMode ||
            0 < f.state.segment.x ||
            0 < f.state.shape.x) {
          f.state.parseState = 5;
        }
        break;

      default:
        break;
    }
  }

    // Applies one RTF control word to the parser state. Returns 0, or -33 for an unknown word.
    private static int handleControlWord(OfficeRenderer ctx, char[] word, int[] values, boolean[] hasValue) {
        if (0 == matchesString(word, "f")) {
            if (true == hasValue[0]) {
                if (0 <= values[0]) {
                    ctx.context.layout.family = values[0];
                }
            }

        }
        else if (0 == matchesString(word, "fs")) {
            if ((true == hasValue[0]) && (0 <= values[0])) {
                ctx.context.layout.size = values[0];
            }
            else {
                ctx.context.layout.size = 24;
            }

        } // fs
        else if (0 == matchesString(word, "clcbpat") || 0 == matchesString(word, "clcbpatraw")) {
            if ((true == hasValue[0]) && (0 <= values[0])) {
                int colorIdx = values[0] - 1;
                if ((0 <= colorIdx) && (ctx.colorTable.count > colorIdx)) {
                    for (int cellIdx = ctx.state.table.cellPos; cellIdx <= ctx.state.table.lastCell; cellIdx++) {
                        ctx.state.table.cellColors[cellIdx] = ctx.colorTable.colors[colorIdx];
                    }
                }
            }
        } // clcbpat
        else if (0 == matchesString(word, "clshdng")) {
            if (true == hasValue[0]) {
                int shade = (int) (255 - (values[0] / 10000.0) * 255);
                for (int cellIdx = ctx.state.table.cellPos; cellIdx <= ctx.state.table.lastCell; cellIdx++) {
                    ctx.state.table.cellColors[cellIdx] = new ColorSettings(shade, shade, shade);
                }
            }
        }
        else if (0 == matchesString(word, "clbrdrb")) {
            ctx.state.table.borderSide = 2;
        }
        else if (0 == matchesString(word, "brdrtbl")) {
            ctx.state.table.cellBorders[ctx.state.table.cellIndex].edges[ctx.state.table.borderSide].style = 0;
        }
        else if (0 == matchesString(word, "brdrnone")) {
            ctx.state.table.cellBorders[ctx.state.table.cellIndex].edges[ctx.state.table.borderSide].style = 0;
        }
        else if (0 == matchesString(word, "brdrnil")) {
            ctx.state.table.cellBorders[ctx.state.table.cellIndex].edges[ctx.state.table.borderSide].style = 0;
        }
        else if (0 == matchesString(word, "brdrcf")) {
            if (true == hasValue[0]) {
                if (0 <= values[0]) {
                    int colorIdx = values[0];
                    if (((ctx.colorTable.count >= colorIdx) && (0 < colorIdx))) {
                        ctx.state.table.cellBorders[ctx.state.table.cellIndex].edges[ctx.state.table.borderSide].color = ctx.colorTable.colors[(colorIdx - 1)];
                    }
                }
            }
        } // brdrcf
        else if (0 == matchesString(word, "lang")) {
            if (true == hasValue[0]) {
                if (0 <= values[0]) {
                    ctx.state.language = values[0];
                }
            }
        } // lang
        else if (0 == matchesString(word, "brdrw")) {
            if (true == hasValue[0]) {
                if (75 >= values[0]) {
                    ctx.state.table.cellBorders[ctx.state.table.cellIndex].edges[ctx.state.table.borderSide].width = (char) (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                }
            }
        } // brdrw
        else if (0 == matchesString(word, "li") || 0 == matchesString(word, "lin")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.numberIndent = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
            }
            else {
                ctx.state.para.numberIndent = 0;
            }

            setLineXBounds(ctx);
        } // li, lin
        else if (0 == matchesString(word, "ql")) {
            ctx.state.para.alignment = 0;
        } // ql
        else if (0 == matchesString(word, "b")) {
            ctx.context.layout.bold = true;
            if (true == hasValue[0]) {
                if (0 == values[0]) {
                    ctx.context.layout.bold = false;
                }
            }

        } // BOLD
        else if (0 == matchesString(word, "plain")) {
            resetDocumentDefaults(ctx);
        } // plain
        else if (0 == matchesString(word, "af")) {
            return 0;
        }
        else if (0 == matchesString(word, "insrsid")) {
            if ((!ctx.state.inShape)) {
                return 0;
            }
            skipUntilChars(ctx, "{}");
        } // insrsid
        else if (0 == matchesString(word, "ltrch")) {
            return 0;
        }
        else if (0 == matchesString(word, "fcs")) {
            return 0;
        }
        else if (0 == matchesString(word, "hich")) {
            return 0;
        }
        else if (0 == matchesString(word, "loch")) {
            return 0;
        }
        else if (0 == matchesString(word, "dbch")) {
            return 0;
        }
        else if (0 == matchesString(word, "faauto")) {
            return 0;
        }
        else if (0 == matchesString(word, "langfe")) {
            return 0;
        }
        else if (0 == matchesString(word, "*")) {
            char []cword = new char[256];
            int []val = new int[1];
            // hold on to the old word and skip till next one. if next
            // one is one of the handled destinations, deal with it,
            // otherwise skip the group
            boolean []bval = new boolean[1];
            int i0 = findGroupEnd(ctx);
            skipUntilChars(ctx, "\\");
            if(i0 < ctx.pos)
            {
                // no more keywords in this group, go read another group
                ctx.pos = i0;
                return 0;
            }
            readControlWord(ctx, cword, val, bval);
            if(0 == compareChars("shppict", cword))
            {
                return handleControlWord(ctx, cword, val, bval);
            }
            else if(0 == compareChars("cs", cword))
            {
                return handleControlWord(ctx, cword, val, bval);
            }
            else if(0 == compareChars("nesttableprops", cword))
            {
                return handleControlWord(ctx, cword, val, bval);
            }
            else if(0 == compareChars("formfield", cword))
            {
                return handleControlWord(ctx, cword, val, bval);
            }
            else if(0 == compareChars("shpinst", cword))
            {
                return handleControlWord(ctx, cword, val, bval);
            }

            skipGroup(ctx);
        }
        else if (0 == matchesString(word, "shppict")) {
            // regular picture, proceed as normal
            return 0;
        }
        else if (0 == matchesString(word, "shpinst")) {
            if (0 < ctx.state.segment.x) {
                flushSegment(ctx);
                flushLine(ctx);
            }

            ctx.state.cellSize.x = 0;
            ctx.state.inShape = true;
        } // shpinst
        else if (0 == matchesString(word, "sp")) {
            skipGroup(ctx);
        }
        else if (0 == matchesString(word, "shprslt")) {
            skipGroup(ctx);
            ctx.state.cellSize.x = 0;
            ctx.state.inShape = false;
        } // shprslt
        else if (0 == matchesString(word, "shpleft")) {
            ctx.state.cellSize.x = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
        } // shpleft
        else if (0 == matchesString(word, "shptop")) {
        }
        else if (0 == matchesString(word, "nonshppict")) {
            skipGroup(ctx);
        }
        else if (0 == matchesString(word, "info")) {
            skipGroup(ctx);
        }
        else if (0 == matchesString(word, "footnote")) {
            skipGroup(ctx);
        }
        else if (0 == matchesString(word, "itap")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.tableIndent = values[0];
            }
            else {
                ctx.state.para.tableIndent = 0;
            }

        }
        else if (0 == matchesString(word, "colortbl")) {
            parseColorTable(ctx);
        }
        else if (0 == matchesString(word, "nonesttables")) {
        }
        else if (0 == matchesString(word, "nesttableprops")) {
            skipGroup(ctx);
        }
        else if (0 == matchesString(word, "field")) {
            processFields(ctx);
        }
        else if (0 == matchesString(word, "formfield")) {
            processFormFields(ctx);
        }
        else if ((0 == matchesString(word, "line")) && (false == hasValue[0])) {
            flushSegment(ctx);
            flushLine(ctx);
            breakLine(ctx);
        }
        else if (0 == matchesString(word, "~")) {
            drawChar(ctx, ' ', true);
        }
        else if (0 == matchesString(word, "-")) {
            drawChar(ctx, '-', true);
        }
        else if (0 == matchesString(word, "_")) {
            drawChar(ctx, '-', true);
        }
        else if (0 == matchesString(word, "{")) {
            drawChar(ctx, '{', true);
            layoutText(ctx);
        }
        else if (0 == matchesString(word, "}")) {
            drawChar(ctx, '}', true);
            layoutText(ctx);
        }
        else if (0 == matchesString(word, "\\")) {
            drawChar(ctx, '\\', true);
            layoutText(ctx);
        }
        else if (0 == matchesString(word, "tab")) {
            advanceLinePosition(ctx);
            if (0 < ctx.state.segment.x) {
                flushSegment(ctx);
            }

            ctx.state.tabAnchor = ctx.state.cellSize.x;
            applyFont(ctx);
            int tabPos = nextTabStop(ctx, ctx.state.cellSize.x);
            // a tab stop behind the current position or past the right margin
            // is handled like a paragraph end
            if (((tabPos < ctx.state.cellSize.x)) || ((tabPos > ctx.state.section.pageSize.x - ctx.state.section.margins.right))) {
                handleUnknown(ctx);
            }
            else {
                if (true == ctx.context.layout.underline) {
                    if (((2 == ctx.state.passMode) && (true == ctx.state.drawBorders))) {
                        BorderEdge edge = new BorderEdge();
                        Point start = new Point();
                        Point end = new Point();
                        FontMetrics fontMetrics = ctx.state.measureGraphics.getFontMetrics();
                        LineMetrics lineMetrics = fontMetrics.getLineMetrics(" ", ctx.state.measureGraphics);
                        edge.style = toUnicodeChar((char) 0);
                        edge.width = Math.max(1, (int) lineMetrics.getUnderlineThickness());
                        edge.color = ctx.context.layout.color;
                        start.x = ctx.state.cellSize.x;
                        start.y = Math.min(ctx.state.lineAnchor.y, (fontMetrics.getAscent() + (int) lineMetrics.getUnderlineOffset()));
                        end.x = tabPos;
                        end.y = start.y;
                        drawBorderSegment(ctx.state.pageGraphics, edge, start, end);
                    }
                }

                if ((((true != ctx.state.hasRuns) || (true == ctx.state.text.runs.isEmpty())) || (0 >= ctx.state.text.runs.get(0).length))) {
                    // do not process if there is no pending text run
                }
                else {
                    int baseline = ctx.state.lineBounds.baseY + ctx.state.cursor.y;
                    int lineX;
                    if (true == ctx.state.para.inTable) {
                        lineX = ctx.state.cursor.x + ctx.state.section.margins.left;
                    }
                    else {
                        int offsetX;
                        if (true == ctx.state.para.framePositioned) {
                            addFrameBox(ctx);
                            offsetX = (alignOffset(ctx.state.para.alignment, ctx.state.cursor.x, ctx.state.cellSize.x, ctx.state.para.frame.extent.x) + ctx.state.para.frame.offset.x);
                            baseline = (ctx.state.para.frame.offset.y + ctx.state.lineBounds.baseY);
                        }
                        else {
                            offsetX = alignOffset(ctx.state.para.alignment, ctx.state.cursor.x, ctx.state.cellSize.x, (ctx.state.lineBounds.bottom - ctx.state.lineBounds.top));
                        }

                        lineX = (offsetX + ctx.state.lineBounds.top);
                    }

                    // in anchor mode the position comes from the recorded anchor
                    if (true == ctx.state.anchorMode) {
                        baseline = (ctx.state.text.origin.y + ctx.state.cursor.y);
                        lineX = (ctx.state.text.origin.x);
                    }

                    // left aligned paragraphs write their pending runs now,
                    // other alignments keep the tab position pending
                    if ((ctx.state.para.alignment == 0)) {
                        for (int runIdx = 0; (runIdx < ctx.state.text.runs.size()); runIdx++) {
                            TextItem run = ctx.state.text.runs.get(runIdx);
                            if (null == run.font) {
                                run.font = ctx.state.font;
                            }
                            int i0;
                            FontMetrics fontMetrics = ctx.state.measureGraphics.getFontMetrics(run.font);
                            int fontSize = (int) (run.font.getSize() * 72.0 / ctx.state.dpi);
                            int []widths = fontMetrics.getWidths();
                            int ascent = (int) (fontMetrics.getAscent() * 1000.0 / fontSize);
                            int descent = (int) (fontMetrics.getDescent() * 1000.0 / fontSize);
                            Rectangle mycb = fontMetrics.getMaxCharBounds(ctx.state.measureGraphics).getBounds();
                            mycb.x = (int) (mycb.x * 1000.0 / fontSize);
                            mycb.y = (int) (mycb.y * 1000.0 / fontSize);
                            mycb.width = (int) (mycb.width * 1000.0 / fontSize);
                            mycb.height = (int) (mycb.height * 1000.0 / fontSize);
                            for (i0 = 0; i0 < widths.length; i0++) {
                                widths[i0] = (int) (widths[i0] * 1000.0 / fontSize);
                            }

                            docext.snbd_add_font(ctx.state.text.stream, run.font.getFamily(), (int) (run.font.getSize() * 72.0 / ctx.state.dpi),
                                    (0 != (run.font.getStyle() & 1)) ? 1 : 0,
                                    (0 != (run.font.getStyle() & 2)) ? 1 : 0, ctx.context.layout.underline ? 1 : 0, ascent, descent,
                                    mycb.getBounds(), widths);

                            DoublePoint charSize = new DoublePoint(0.0, 0.0);
                            int textLen = run.length;
                            int i = lineX + run.position.x;
                            docext.snbd_add_color(ctx.state.text.stream, run.color.getRed(), run.color.getGreen(), run.color.getBlue());
                            // loop through each char, draw it,
                            // and record positions
                            for (int ci = 0; ci < textLen; ci = ci + 2) {
                                Rectangle cb = fontMetrics.getStringBounds(new String(run.text, ci, 1), 0, 1, ctx.state.measureGraphics).getBounds();
                                charSize.x = cb.getWidth();
                                charSize.y = cb.getHeight();

                                docext.snbd_add_text_unicode(ctx.state.text.stream, run.text,  ci
                                        ,(float)(i * 72.0 / ctx.state.dpi), (float)(((baseline + fontMetrics.getAscent()) * 72.0) / ctx.state.dpi),(float)(charSize.x * 72.0 / ctx.state.dpi),
                                        (float)(charSize.y * 72.0 / ctx.state.dpi), 2);
                                // one char, one write
                                i = (int) (i + charSize.x);
                            }

                            run.length = 0;
                            run.offset.x = 0.0;
                            run.offset.y = 0.0;
                            // the run now ends at the tab stop
                            if ((tabPos > lineX + run.offset.x)) {
                                run.size = tabPos;
                            }
                            else {
                                run.size = (int) (lineX + run.offset.x);
                            }

                        }// end of each run loop

                        ctx.state.text.runs.clear();
                        ctx.state.text.placed = 0;
                    } // alignment left
                    else {
                        ctx.state.segment.x = tabPos;
                    }
                }
                ctx.state.cellSize.x = tabPos;
            }
        } // tab
        else if (0 == matchesString(word, "endash"))
        {
            int code = 0x2013;
            drawChar(ctx, '\u2013', true);
        }
        else if (0 == matchesString(word, "emdash"))
        {
            int code = 0x2014;
            drawChar(ctx, '\u2014', true);
        }
        else if (0 == matchesString(word, "lquote"))
        {
            int code = 0x2018;
            drawChar(ctx, '\u2018', true);
        }
        else if (0 == matchesString(word, "rquote"))
        {
            int code = 0x2019;
            drawChar(ctx, '\u2019', true);
        }
        else if (0 == matchesString(word, "bullet"))
        {
            int code = 0x2022;
            drawChar(ctx, '\u2022', true);
        }
        else if (0 == matchesString(word, "'")) {
            byte []twoBytes = new byte[2];
            if (true == hasValue[0]) {
                if (0xA0 == values[0]) {
                    layoutText(ctx);
                }
                else if (134 == ctx.state.codePage) {
                    byte []tmp = new byte[2];
                    ctx.pos -= 2;
                    tmp[0] = ctx.buffer[ctx.pos++];
                    tmp[1] = ctx.buffer[ctx.pos++];
                    twoBytes[0] = (byte) parseHexChar(tmp);
                    ctx.pos++;
                    ctx.pos++;
                    tmp[0] = ctx.buffer[ctx.pos++];
                    tmp[1] = ctx.buffer[ctx.pos++];
                    twoBytes[1] = (byte) parseHexChar(tmp);

                    char ch;
                    try
                    {
                        ch = new String(twoBytes, charsetForCode(ctx.state.codePage)).toCharArray()[0];
                    }
                    catch(UnsupportedEncodingException ex)
                    {
                        // encoding not available, fall back to the single byte mapping
                        twoBytes[0] = tmp[0];
                        twoBytes[1] = tmp[1];
                        ch = toUnicodeChar(parseHexChar(twoBytes));
                    }

                    drawChar(ctx, ch, true);
                    layoutText(ctx);
                }
                else {
                    drawChar(ctx, toUnicodeChar((char)values[0]), true);
                    layoutText(ctx);
                }

            }
            else {
                twoBytes[0] = ctx.buffer[ctx.pos++];
                twoBytes[1] = ctx.buffer[ctx.pos++];
                drawChar(ctx, toUnicodeChar(parseHexChar(twoBytes)), true);
                layoutText(ctx);
            }

        } // '
        else if (0 == matchesString(word, "page") || 0 == matchesString(word, "pagebb")) {
            if (((false == ctx.state.hasContent) && (0 == ctx.state.segment.x)) && (0 == ctx.state.cellSize.x)) {
                return 0;
            }

            if (true == ctx.state.anchorMode) {
                ctx.pageBreakDeferred = true;
                return 0;
            }

            if (2 != ctx.state.passMode) {
                outputPage(ctx);
            }

            if ((0 != ctx.state.segment.x) && (2 == ctx.state.passMode)) {
                flushSegment(ctx);
                flushLine(ctx);
            }

            ctx.pendingRuns.clear();
            ctx.state.pageIndex++;
            ctx.state.pagesRendered++;
            ctx.state.cursor.y = 0;
            ctx.state.hasContent = false;
            ctx.state.colBaseY = 0;
            ctx.state.colTopY = 0;
            resetPageState(ctx);
            if (true != ctx.pageBreakDeferred) {
                beginPage(ctx);
            }
        } // page
        else if (0 == matchesString(word, "column")) {
            if (ctx.state.section.curColumn < ctx.state.section.columnCount) {
                nextColumn(ctx);
                ctx.state.columnBreak = true;
            }
            else {
                ctx.state.section.curColumn = (ctx.state.section.columnCount - 1);
                nextColumn(ctx);
                ctx.state.columnBreak = true;
            }

        }
        else if (0 == matchesString(word, "deftab")) {
            if (true == hasValue[0]) {
                if (0 != values[0]) {
                    ctx.state.defaults.defaultTab = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                }
                else {
                    ctx.state.defaults.defaultTab = (int) (720.0 * ctx.state.dpi / 1440.0);
                }

            }
            else {
                ctx.state.defaults.defaultTab = (int) (720.0 * ctx.state.dpi / 1440.0);
            }

        } // deftab
        else if (0 == matchesString(word, "deflang")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.defaults.defaultLang = values[0];
            }
            else {
                ctx.state.defaults.defaultLang = 0;
            }

        } // deflang
        else if (0 == matchesString(word, "paperw")) {
            if (((int) (8.5 * ctx.state.dpi) == ctx.state.defaults.paperSize.x)) {
                if ((true == hasValue[0]) && (0 < values[0])) {
                    ctx.state.defaults.paperSize.x = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                }
                else {
                    ctx.state.defaults.paperSize.x = (int) (12240.0 * ctx.state.dpi / 1440.0);
                }

            }

            ctx.state.section.pageSize.x = ctx.state.defaults.paperSize.x;
        } // paperw
        else if (0 == matchesString(word, "paperh")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.defaults.paperSize.y = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
            }
            else {
                ctx.state.defaults.paperSize.y = (int) (15840.0 * ctx.state.dpi / 1440.0);
            }

            ctx.state.section.pageSize.y = ctx.state.defaults.paperSize.y;
        } // paperh
        else if (0 == matchesString(word, "marglsxn")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.section.margins.left = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
            }

        } // marglsxn
        else if (0 == matchesString(word, "margrsxn")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.section.margins.right = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
            }

        } // margrsxn
        else if (0 == matchesString(word, "margtsxn")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.section.margins.top = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                if (ctx.state.section.headerY > ctx.state.section.margins.top) {
                    ctx.state.section.margins.top = (ctx.state.section.headerY);
                }
            }

        } // margtsxn
        else if (0 == matchesString(word, "margbsxn")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.section.margins.bottom = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
            }

        } // margbsxn
        else if (0 == matchesString(word, "margl")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.defaults.margins.left = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                if (0 > ctx.state.defaults.margins.left) {
                    ctx.state.defaults.margins.left = (-ctx.state.defaults.margins.left);
                }
            }
            else {
                ctx.state.defaults.margins.left = (int) (1800.0 * ctx.state.dpi / 1440.0);
            }

            ctx.state.section.margins.left = ctx.state.defaults.margins.left;
        } // margl
        else if (0 == matchesString(word, "margr")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.defaults.margins.right = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                if (0 > ctx.state.defaults.margins.right) {
                    ctx.state.defaults.margins.right = (-ctx.state.defaults.margins.right);
                }
            }
            else {
                ctx.state.defaults.margins.right = (int) (1800.0 * ctx.state.dpi / 1440.0);
            }

            ctx.state.section.margins.right = ctx.state.defaults.margins.right;
        } // margr
        else if (0 == matchesString(word, "margt")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.defaults.margins.top = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                if (0 > ctx.state.defaults.margins.top) {
                    ctx.state.defaults.margins.top = (-ctx.state.defaults.margins.top);
                }
            }
            else {
                ctx.state.defaults.margins.top = (int) (1440.0 * ctx.state.dpi / 1440.0);
            }

            ctx.state.section.margins.top = ctx.state.defaults.margins.top;
        } // margt
        else if (0 == matchesString(word, "margb")) {
            if ((true == hasValue[0]) && (0 < values[0])) {
                ctx.state.defaults.margins.bottom = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                if (0 > ctx.state.defaults.margins.bottom) {
                    ctx.state.defaults.margins.bottom = (-ctx.state.defaults.margins.bottom);
                }
                else {
                    if (ctx.state.defaults.paperSize.y < ctx.state.defaults.margins.bottom) {
                        ctx.state.defaults.margins.bottom = ((int) (1440.0 * ctx.state.dpi / 1440.0));
                    }
                }

            }
            else {
                ctx.state.defaults.margins.bottom = (int) (1440.0 * ctx.state.dpi / 1440.0);
            }

            ctx.state.section.margins.bottom = ctx.state.defaults.margins.bottom;
        } // margb
        else if (0 == matchesString(word, "fonttbl")) {
            parseFontTable(ctx);
        } // fonttbl
        else if (0 == matchesString(word, "stylesheet")) {
            parseStylesheet(ctx);
        } // stylesheet
        else if (0 == matchesString(word, "pict")) {
            readPicture(ctx);
            if ( ctx.state.para.inTable ) {
                ctx.state.hasPicture = true;
            }

        } // pict
        else if (0 == matchesString(word, "sectd")) {
            if (1 < ctx.state.section.curColumn) {
                if (ctx.state.segment.x > 0) {
                    flushSegment(ctx);
                    flushLine(ctx);
                }

            }

            initDefaultFrame(ctx);
            if (ctx.state.colTopY > ctx.state.cursor.y) {
                ctx.state.cursor.y = ctx.state.colTopY;
            }

        } // sectd
        else if (0 == matchesString(word, "sect")) {
            updateParseState(ctx);
        } // sect
        else if (0 == matchesString(word, "ds")) {
            if (true == hasValue[0]) {
                applyStyleKeepPosition(ctx, values[0]);
            }

        } // ds
        else if (0 == matchesString(word, "sbknone")) {
            ctx.state.sectionBreak = 1;
        } // sbknone
        else if (0 == matchesString(word, "sbkcol")) {
            if (((false == ctx.state.hasContent) && (0 == ctx.state.segment.x)) && (0 == ctx.state.cellSize.x)) {
                return 0;
            }

            ctx.state.sectionBreak = 2;
        } // sbkcol
        else if (0 == matchesString(word, "sbkpage")) {
            if (((false == ctx.state.hasContent) && (0 == ctx.state.segment.x)) && (0 == ctx.state.cellSize.x)) {
                return 0;
            }

            ctx.state.sectionBreak = 5;
        } // sbkpage
        else if (0 == matchesString(word, "sbkeven")) {
            if (((false == ctx.state.hasContent) && (0 == ctx.state.segment.x)) && (0 == ctx.state.cellSize.x)) {
                return 0;
            }

            ctx.state.sectionBreak = 3;
        } // sbkeven
        else if (0 == matchesString(word, "sbkodd")) {
            if (((false == ctx.state.hasContent) && (0 == ctx.state.segment.x)) && (0 == ctx.state.cellSize.x)) {
                return 0;
            }

            ctx.state.sectionBreak = 4;
        } // sbkodd
        else if (0 == matchesString(word, "colsr")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.section.columnSpacing = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
            }

        } // colsr
        else if (0 == matchesString(word, "colsx")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.section.columnSpacing = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
            }
            else {
                ctx.state.section.columnSpacing = (int) (720.0 * ctx.state.dpi / 1440.0);
            }

        } // colsx
        else if (0 == matchesString(word, "cols")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                if (10 > values[0]) {
                    ctx.state.section.columnCount = values[0];
                }

            }
            else {
                ctx.state.section.columnCount = 1;
            }

            ctx.state.colBaseY = ctx.state.cursor.y;
            ctx.state.colTopY = ctx.state.cursor.y;
        } // cols
        else if (0 == matchesString(word, "colw")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.section.columnWidth = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
            }
            else {
                ctx.state.defaults.margins.right = ((ctx.state.defaults.paperSize.x - ctx.state.defaults.margins.left - ctx.state.defaults.margins.right) / ctx.state.section.columnCount);
            }

        } // colw
        else if (0 == matchesString(word, "pgwsxn")) {
            if ((true == hasValue[0]) && (0 > values[0])) {
                ctx.state.section.pageSize.x = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
            }

        } // pgwsxn
        else if (0 == matchesString(word, "pghsxn")) {
            if ((true == hasValue[0]) && (0 > values[0])) {
                ctx.state.section.pageSize.y = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
            }

        } // pghsxn
        else if (0 == matchesString(word, "headery")) {
            if (((false == ctx.state.headersAllowed) || (2 == ctx.state.passMode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                return 0;
            }

            if (true == hasValue[0]) {
                int top = computeRowTop(ctx);
                ctx.state.section.headerY = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                for (int idx = 0; (idx < 4); idx++) {
                    ctx.state.topBorders[idx].origin.y = ctx.state.section.headerY;
                }

                setVerticalOffset(ctx, top);
            }

        } // headery
        else if (0 == matchesString(word, "footery")) {
            if (((false == ctx.state.headersAllowed) || (2 == ctx.state.passMode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                return 0;
            }

            if (true == hasValue[0]) {
                int bottom = computeRowBottom(ctx);
                ctx.state.section.footerY = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                for (int idx = 0; (idx < 4); idx++) {
                    ctx.state.bottomBorders[idx].origin.y = (ctx.state.section.pageSize.y - ctx.state.section.footerY - ctx.state.bottomBorders[idx].size.y);
                }

                setHorizontalOffset(ctx, bottom);
            }

        } // footery
        else if (0 == matchesString(word, "headerf")) {
            if (((false == ctx.state.headersAllowed) || (2 == ctx.state.passMode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int top = computeRowTop(ctx);
            renderAligned(ctx, ctx.state.topBorders[3], 3, 0);
            setVerticalOffset(ctx, top);
        } // headerf
        else if (0 == matchesString(word, "headerl")) {
            if (((false == ctx.state.headersAllowed) || (2 == ctx.state.passMode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int top = computeRowTop(ctx);
            renderAligned(ctx, ctx.state.topBorders[1], 1, 0);
            setVerticalOffset(ctx, top);
        } // headerl
        else if (0 == matchesString(word, "headerr")) {
            if (((false == ctx.state.headersAllowed) || (2 == ctx.state.passMode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int top = computeRowTop(ctx);
            renderAligned(ctx, ctx.state.topBorders[2], 2, 0);
            setVerticalOffset(ctx, top);
        } // headerr
        else if (0 == matchesString(word, "header")) {
            if (((false == ctx.state.headersAllowed) || (2 == ctx.state.passMode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int top = computeRowTop(ctx);
            renderAligned(ctx, ctx.state.topBorders[0], 0, 0);
            setVerticalOffset(ctx, top);
        } // header
        else if (0 == matchesString(word, "footerf")) {
            if (((false == ctx.state.headersAllowed) || (2 == ctx.state.passMode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int bottom = computeRowBottom(ctx);
            renderAligned(ctx, ctx.state.bottomBorders[3], 3, 1);
            setHorizontalOffset(ctx, bottom);
        } // footerf
        else if (0 == matchesString(word, "footerl")) {
            if (((false == ctx.state.headersAllowed) || (2 == ctx.state.passMode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int bottom = computeRowBottom(ctx);
            renderAligned(ctx, ctx.state.bottomBorders[1], 1, 1);
            setHorizontalOffset(ctx, bottom);
        } // footerl
        else if (0 == matchesString(word, "footerr")) {
            if (((false == ctx.state.headersAllowed) || (2 == ctx.state.passMode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int bottom = computeRowBottom(ctx);
            renderAligned(ctx, ctx.state.bottomBorders[2], 2, 1);
            setHorizontalOffset(ctx, bottom);
        } // footerr
        else if (0 == matchesString(word, "footer")) {
            if (((false == ctx.state.headersAllowed) || (2 == ctx.state.passMode)) || (true == ctx.state.para.framePositioned) || (true == ctx.state.para.inTable)) {
                skipGroup(ctx);
                return 0;
            }

            int bottom = computeRowBottom(ctx);
            renderAligned(ctx, ctx.state.bottomBorders[0], 0, 1);
            setHorizontalOffset(ctx, bottom);
        } // footer
        else if (0 == matchesString(word, "titlepg")) {
            ctx.state.titlePage = true;
        } // titlepg
        else if (0 == matchesString(word, "facingp")) {
            ctx.state.facingPages = true;
        } // facingp
        else if (0 == matchesString(word, "pard")) {
            // Back to the default paragraph properties.
            ctx.state.para = new RtfPara();
            resetCharacterState(ctx);
            ctx.state.table.cellIndex = 0;
            if (true == ctx.state.pendingPard) {
                setLineXBounds(ctx);
                computeLineHeight(ctx);
                resizeBuffers(ctx, ctx.state.lineAnchor.x, ctx.state.lineAnchor.y);
            }

        } // pard
        else if ((0 == matchesString(word, "par")) || (word[0] == '\n') || (word[0] == '\r')) {
            handleUnknown(ctx);
        } // par
        else if (0 == matchesString(word, "qc")) {
            ctx.state.para.alignment = 2;
        } // qc
        else if (0 == matchesString(word, "qj")) {
            ctx.state.para.alignment = 0;
        } // qj
        else if (0 == matchesString(word, "qr")) {
            ctx.state.para.alignment = 1;
        } // qr
        else if (0 == matchesString(word, "fi")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.firstIndent = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
            }
            else {
                ctx.state.para.firstIndent = 0;
            }

            setLineXBounds(ctx);
        } // fi
        else if ((0 == matchesString(word, "ri")) || (0 == matchesString(word, "rin"))) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.rightIndent = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
            }
            else {
                ctx.state.para.rightIndent = 0;
            }
        } // ri, rin
        else if (0 == matchesString(word, "sbauto")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.spaceBefore = 0;
            }

        }
        else if (0 == matchesString(word, "sb")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.spaceBefore = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                if ((ctx.state.para.inTable && (0 == ctx.state.table.cellPos))) {
                    ctx.state.cursor.y = (ctx.state.cursor.y + ctx.state.para.spaceBefore);
                    for (int cellIdx = ctx.state.table.cellPos; cellIdx < ctx.state.table.lastCell; cellIdx++) {
                        ctx.state.rowTops[cellIdx] = ctx.state.cursor.y;
                    }
                }

            }
            else {
                ctx.state.para.spaceBefore = 0;
            }

        } // sb
        else if (0 == matchesString(word, "saauto")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.spaceAfter = 0;
            }

        }
        else if (0 == matchesString(word, "sa")) {
            if ((true == hasValue[0]) && (0 != values[0])) {
                ctx.state.para.spaceAfter = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
            }
            else {
                ctx.state.para.spaceAfter = 0;
            }

        } // sa
        else if (0 == matchesString(word, "tlul")) {
            ctx.state.para.tabStops[ctx.state.para.tabIndex].leader = 4;
        } // tlul
        else if (0 == matchesString(word, "tldot")) {
            ctx.state.para.tabStops[ctx.state.para.tabIndex].leader = 1;
        } // tldot
        else if (0 == matchesString(word, "tqc")) {
            ctx.state.para.tabAlign = 2;
        } // tqc
        else if (0 == matchesString(word, "tqr")) {
            ctx.state.para.tabAlign = 1;
        } // tqr
        else if (0 == matchesString(word, "tx")) {
            if (true == hasValue[0]) {
                TabStop tabStop = new TabStop();
                tabStop.position = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                tabStop.kind = ctx.state.para.tabAlign;
                tabStop.leader = 0;
                insertTabStop(ctx, tabStop);
                ctx.state.para.tabAlign = 0;
            }

        } // tx
        else if (0 == matchesString(word, "intbl")) {
            ctx.state.para.inTable = true;
            if ((0 == ctx.state.table.cellPos) && (false == ctx.state.hasPicture)) {
                resetHeights(ctx);
            }

        } // intbl
        else if (0 == matchesString(word, "pnhang")) {
            if ((false == ctx.state.para.numberHang) && (false == ctx.state.para.noTabBind)) {
                TabStop tabStop = new TabStop();
                tabStop.position = ctx.state.para.numberIndent;
                tabStop.kind = 0;
                tabStop.leader = 0;
                insertTabStop(ctx, tabStop);
            }

            ctx.state.para.numberHang = true;
        } // pnhang
        else if (0 == matchesString(word, "notabind")) {
            ctx.state.para.noTabBind = true;
        } // notabind
        else if (0 == matchesString(word, "slmult")) {
            if ((true == hasValue[0])) {
                ctx.state.para.lineMultiple = values[0];
            }

        } // slmult
        else if (0 == matchesString(word, "sl")) {
            if ((true == hasValue[0])) {
                if ((true == hasValue[0]) && (0 != values[0]) && (0 < values[0])) {
                    ctx.state.para.lineSpacing = (int) ((float) values[0] * ctx.state.dpi / 1440.0 + 0.5);
                }
                else if ((true == hasValue[0]) && (0 != values[0]) && (0 > values[0])) {
                    ctx.state.para.lineSpacing = (int) ((float) (-1 * values[0]) * ctx.state.dpi / 1440.0 + 0.5);
                }
                else if ((false == hasValue[0]) || ((true == hasValue[0]) && (0 == values[0]))) {
                    ctx.state.para.lineSpacing = (int) (1.0 * ctx.state.dpi / 1440.0 + 0.5);
                }
            }

        } // sl
        else if (0 == matchesString(word, "phpg")) {
            ctx.state.para.frame.anchor.x = 0;
            ctx.state.para.frame.hRelative = 0;
            ctx.state.para.framePositioned = true;
        } // phpg
        else if (0 == matchesString(word, "phmrg")) {
            ctx.state.para.frame.anchor.x = ctx.state.section.margins.left;
            ctx.state.para.frame.hRelative = 1;
            ctx.state.para.framePositioned = true;
        } // phmrg
        else if (0 == matchesString(word, "phcol")) {
            ctx.state.para.frame.anchor.x = ctx.state.section.margins.left;
            ctx.state.para.frame.hRelative = 2;
            ctx.state.para.framePositioned = true;
        } // phcol
        else if (0 == matchesString(word, "pvpg")) {
            ctx.state.para.frame.anchor.y = 0;
            ctx.state.para.frame.vRelative = 0;
            ctx.state.para.framePositioned = true;
        } // pvpg
        else if (0 == matchesString(word, "pvmrg")) {
            ctx.state.para.frame.anchor.y = ctx.state.section.margins.top;
            ctx.state.para.frame.vRelative = 1;
            ctx.state.para.framePositioned = true;
        } // pvmrg
        else if (0 == matchesString(word, "pvpara")) {
            ctx.state.para.frame.anchor.y = (ctx.state.cursor.y + ctx.state.section.margins.top);
            ctx.state.para.frame.vRelative = 3;
            ctx.state.para.framePositioned = true;
        } // pvpara
        else if (0 == matchesString(word, "posxc")) {
            ctx.state.para.frame.hAlign = 2;
        } // posxc
        else if (0 == matchesString(word, "posxi")) {
            ctx.state.para.frame.hAlign = 0;
        } // posxi
        else if (0 == matchesString(word, "posxo")) {
            ctx.state.para.frame.hAlign = 0;
        } // posxo
        else if (0 == matchesString(word, "posxr")) {
            ctx.state.para.frame.hAlign = 1;
        } // posxr
        else if (0 == matchesString(word, "posxl")) {
            ctx.state.para.frame.hAlign = 0;
        } // posxl
        else if (0 == matchesString(word, "posx")) {
            if (true == hasValue[0]) {
                if (0 <= values[0]) {
                    int value = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                    if (value == ctx.state.para.frame.lastOffset.x) {
                        ctx.state.para.frame.moved = false;
                    }
                    else {
                        ctx.state.para.frame.moved = true;
                    }

                    ctx.state.para.frame.offset.x = value;
                    if ((0 == ctx.state.para.frame.hRelative) && (true == ctx.state.anchorMode)) {
                        ctx.state.para.frame.offset.x -= ctx.state.section.margins.left;
                    }

                    ctx.state.para.frame.lastOffset.x = value;
                }
            }

        } // posx
        else if (0 == matchesString(word, "posnegx")) {
            if (true == hasValue[0]) {
                int value = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                if (value == ctx.state.para.frame.lastOffset.x) {
                    ctx.state.para.frame.moved = false;
                }
                else {
                    ctx.state.para.frame.moved = true;
                }

                ctx.state.para.frame.offset.x = value;
                ctx.state.para.frame.lastOffset.x = value;
            }

        } // posnegx
        else if (0 == matchesString(word, "posyc")) {
            ctx.state.para.frame.vAlign = 2;
        } // posyc
        else if (0 == matchesString(word, "posyt")) {
            ctx.state.para.frame.vAlign = 4;
        } // posyt
        else if (0 == matchesString(word, "posyb")) {
            ctx.state.para.frame.vAlign = 5;
        } // posyb
        else if (0 == matchesString(word, "posyil")) {
            ctx.state.para.frame.vAlign = 0;
        } // posyil
        else if (0 == matchesString(word, "posyin")) {
            ctx.state.para.frame.vAlign = 0;
        } // posyin
        else if (0 == matchesString(word, "posyout")) {
            ctx.state.para.frame.vAlign = 0;
        } // posyout
        else if (0 == matchesString(word, "posy")) {
            if (true == hasValue[0]) {
                if (0 <= values[0]) {
                    int value = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                    if ((((value != ctx.state.para.frame.lastOffset.y) || (true == ctx.state.para.frame.moved)))) {
                        ctx.state.para.frame.offset.y = value;
                    }

                    ctx.state.para.frame.lastOffset.y = value;
                }
            }

        } // posy
        else if (0 == matchesString(word, "posnegy")) {
            if (true == hasValue[0]) {
                int value = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                if ((((value != ctx.state.para.frame.lastOffset.y) || (true == ctx.state.para.frame.moved)))) {
                    ctx.state.para.frame.offset.y = value;
                }

                ctx.state.para.frame.lastOffset.y = value;
            }

        } // posnegy
        else if (0 == matchesString(word, "absw")) {
            if (true == hasValue[0]) {
                if (0 <= values[0]) {
                    ctx.state.para.frame.extent.x = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                    if (0 == ctx.state.para.frame.extent.x) {
                        ctx.state.para.frame.extent.x = ctx.state.section.margins.right;
                    }

                }

            }

            ctx.state.para.framePositioned = true;
        } // absw
        else if (0 == matchesString(word, "absh")) {
            if (true == hasValue[0]) {
                int height = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                if (height < 0) {
                    ctx.state.para.frame.extent.y = (-height);
                }
                else {
                    ctx.state.para.frame.extent.y = (height);
                }

                if (0 == ctx.state.para.frame.extent.y) {
                    ctx.state.para.frame.extent.y = ctx.state.section.margins.bottom;
                }

            }

            ctx.state.para.framePositioned = true;
        } // absh
        else if (0 == matchesString(word, "tsrowd")) {
            resetTableState(ctx);
        } // tsrowd
        else if (0 == matchesString(word, "trowd")) {
            if (true == ctx.state.table.nested) {
                ctx.state.table.nested = false;
            }
            else {
                resetTableState(ctx);
            }

        } // trowd
        else if (0 == matchesString(word, "nestcell")) {
            ctx.state.table.nested = true;
        } // nestcell
        else if (0 == matchesString(word, "row")) {
            // increment the cursor y with the value of the tallest
            // cell
            ctx.state.cursor.y = findMaxY(ctx);
            drawCellBorders(ctx);

            ctx.state.table.cellPos = 0;
            ctx.state.cellSize.x = 0;
            ctx.state.cursor.x = 0;
            ctx.state.hasPicture = false;
            if (true == ctx.state.para.framePositioned) {
                ctx.state.para.frame.offset.y = (
                        ctx.state.para.frame.offset.y + ctx.state.rowSpacing);
            }

            if (true == ctx.state.table.lastRow) {
                ctx.state.table.rowBand = 0;
                ctx.state.table.lastRow = false;
                ctx.state.para.inTable = false;
                ctx.state.table.mergedFlag = false;
                ctx.state.hasPicture = false;
                // reset table widths
                ctx.state.table.cellPos = 0;
                ctx.state.table.lastCell = 0;
                ctx.state.table.nested = false;
                for (int idx = 0; (idx < 256); idx++) {
                    ctx.state.rowTops[idx] = 0;
                    ctx.state.rowHeights[idx] = 0;
                    ctx.state.mergeStates[idx] = 0;
                    ctx.state.table.cellBounds[idx] = 0;
                }

                // add row spacing now
                ctx.state.cursor.y = (ctx.state.cursor.y + ctx.state.para.spaceAfter);
            }

            // reset all cell colors
            for (int idx = 0; (idx < 256); idx++) {
                ctx.state.table.cellColors[idx] = new ColorSettings(Color.white);
            }

        } // row
        else if (0 == matchesString(word, "irowband")) {
            if (true == hasValue[0]) {
                ctx.state.table.rowBand = (values[0] + 1);
            }

        } // irowband
        else if (0 == matchesString(word, "irow")) {
            if (true == hasValue[0]) {
                ctx.state.table.rowBand = values[0];
            }

        } // irow
        else if (0 == matchesString(word, "lastrow")) {
            ctx.state.table.lastRow = true;
        } // lastrow
        else if (0 == matchesString(word, "trgaph")) {
            if ((true == hasValue[0])) {
                ctx.state.table.gapHalf = (int) ((float) values[0] * ctx.state.dpi / 1440.0);
            }
        } // trgaph
        else if (0 == matchesString(word, "cellx")) {
            if ((true == hasValue[0]) && (0 < values[0]) && (ctx.state.table.lastCell + 1 < ctx.state.table.cellBounds.length)) {
                ctx.state.table.cellBounds[++ctx.state.table.lastCell] = (short) (int) ((float) values[0] * ctx.state.dpi / 1440.0);
                ctx.state.table.cellIndex++;
            }

        } // cellx
        else if (0 == matchesString(word, "cell")) {
            flushSegment(ctx);
            flushLine(ctx);
            ctx.state.hasPicture = false;
            if (ctx.state.table.cellPos < ctx.state.table.lastCell) {
                ctx.state.cursor.y = ctx.state.rowTops[ctx.state.table.cellPos];
            }

            ctx.state.table.cellPos++;
            ctx.state.lineStarted = true;
            ctx.state.table.mergedFlag = false;
            if (ctx.state.table.cellPos < ctx.state.table.cellBounds.length) {
                ctx.state.cursor.x = ctx.state.table.cellBounds[ctx.state.table.cellPos];
            }
        } // cell
        else if (0 == compareChars("ts", word)) {
        }
        else if (0 == matchesString(word, "clvmrg")) {
            ctx.state.table.mergedFlag = true;
            if ((0 < ctx.state.table.cellPos) && (ctx.state.table.cellPos < ctx.state.mergeStates.length)) {
                ctx.state.mergeStates[ctx.state.table.cellPos] = ctx.state.mergeStates[(ctx.state.table.cellPos - 1)];
            }

        }
        else if (0 == matchesString(word, "clbrdrt")) {
            ctx.state.table.borderSide = 0;
        }
        else if (0 == matchesString(word, "clbrdrl")) {
            ctx.state.table.borderSide = 1;
        }
        else if (0 == matchesString(word, "clbrdrr")) {
            ctx.state.table.borderSide = 3;
        }
        else if (0 == matchesString(word, "brdrs")) {
            ctx.state.table.cellBorders[ctx.state.table.cellIndex].edges[ctx.state.table.borderSide].style = 1;
        }
        else if (0 == matchesString(word, "brdrth")) {
            ctx.state.table.cellBorders[ctx.state.table.cellIndex].edges[ctx.state.table.borderSide].style = 2;
        }
        else if (0 == matchesString(word, "caps")) {
            ctx.context.layout.allCaps = true;
            if (true == hasValue[0]) {
                if (0 == values[0]) {
                    ctx.context.layout.allCaps = false;
                }
            }
        }
        else if ((0 == matchesString(word, "cb")) || (0 == matchesString(word, "highlight"))) {
            if (true == hasValue[0]) {
                if (0 <= values[0] && 1 < ctx.state.dib.header.biBitCount) {
                    int colorIdx = values[0];
                    if (((ctx.colorTable.count >= colorIdx) && (0 < colorIdx))) {
                        ctx.context.layout.background = ctx.colorTable.colors[(colorIdx - 1)];
                    }

                }

            }

        }
        else if (0 == matchesString(word, "cf")) {
            if (true == hasValue[0]) {
                if (0 <= values[0] && 1 < ctx.state.dib.header.biBitCount) {
                    int colorIdx = values[0];
                    if (((ctx.colorTable.count >= colorIdx) && (0 < colorIdx))) {
                        ctx.context.layout.color = ctx.colorTable.colors[(colorIdx - 1)];
                    }

                }

            }

        }
        else if (0 == matchesString(word, "cs")) {
            if (true == hasValue[0]) {
                if (0 <= values[0]) {
                    applyStyleById(ctx, values[0]);
                }

            }

        }
        else if ((0 == matchesString(word, "strike")) || (0 == matchesString(word, "deleted"))) {
            ctx.context.layout.strike = true;
            if (true == hasValue[0]) {
                if (0 == values[0]) {
                    ctx.context.layout.strike = false;
                }
            }
        }
        else if (0 == matchesString(word, "i")) {
            ctx.context.layout.italic = true;
            if (true == hasValue[0]) {
                if (0 == values[0]) {
                    ctx.context.layout.italic = false;
                }
            }
        }
        else if (0 == matchesString(word, "ulnone")) {
            ctx.context.layout.underline = false;
            ctx.state.font = null;
            applyFont(ctx);
        }
        else if (0 == matchesString(word, "ul")) {
            ctx.context.layout.underline = true;
            if (true == hasValue[0]) {
                if (0 == values[0]) {
                    ctx.context.layout.underline = false;
                }
            }
            ctx.state.font = null;
            applyFont(ctx);
        }
        else if (0 == matchesString(word, "v")) {
            ctx.context.layout.hidden = true;
            if (true == hasValue[0]) {
                if (0 == values[0]) {
                    ctx.context.layout.hidden = false;
                }
            }
        }
        else if (0 == matchesString(word, "uc")) {
            if ((true == hasValue[0]) && (0 <= values[0])) {
                ctx.state.uniSkip = values[0];
            }
            else {
                ctx.state.uniSkip = (1);
            }

        }
        else if (0 == matchesString(word, "u")) {
            if (true == hasValue[0]) {
                drawSymbolChar(ctx, (char) values[0]);
                // skip the N fallback characters that uc sets: a \' escape counts as one, line ends do not
                for (int n = ctx.state.uniSkip; (0 < n) && (ctx.pos + 3 < ctx.buffer.length); n--) {
                    if ((10 == ctx.buffer[ctx.pos]) || (13 == ctx.buffer[ctx.pos])) {
                        ctx.pos++;
                        n++;
                    }
                    else if ((92 == ctx.buffer[ctx.pos]) && (39 == ctx.buffer[(ctx.pos + 1)])) {
                        ctx.pos += 4;
                    }
                    else if ((92 == ctx.buffer[ctx.pos]) || (123 == ctx.buffer[ctx.pos]) || (125 == ctx.buffer[ctx.pos])) {
                        break;
                    }
                    else {
                        ctx.pos++;
                    }
                }

            }

        }
        else if (0 == matchesString(word, "\r")) {
            handleUnknown(ctx);
        }
        else if (('\0' != word[0])) {
            return -33;
        }

        return 0;
    }	
	/*
	 * Checks the render settings of a new reader and makes its page bitmap header.
	 * Returns a negative value when the resolution cannot be used.
	 */
	private static int validateLayout(OfficeRenderer ctx)
	{
		if (0 >= ctx.state.dpi)
			return -1;
		return createBitmapHeader(ctx);
	}

	/*
	 * Derives the document defaults from the section set up by createRtfReader: paper size and
	 * margins, a half-inch default tab, and the first line cell.
	 */
	private static void computeLayout(OfficeRenderer ctx)
	{
		ctx.state.defaults.paperSize.x = ctx.state.section.pageSize.x;
		ctx.state.defaults.paperSize.y = ctx.state.section.pageSize.y;
		ctx.state.defaults.margins.left = ctx.state.section.margins.left;
		ctx.state.defaults.margins.right = ctx.state.section.margins.right;
		ctx.state.defaults.margins.top = ctx.state.section.margins.top;
		ctx.state.defaults.margins.bottom = ctx.state.section.margins.bottom;
		ctx.state.defaults.defaultTab = (int) (720.0 * ctx.state.dpi / 1440.0);
		ctx.state.currentCell = createCell();
		// The document starts from plain character formatting.
		resetDocumentDefaults(ctx);
		setLineXBounds(ctx);
	}

	/*
	 * Starts the page on first output: sets the bitmap header and the drawing buffers up, and
	 * decides whether this page is the one being drawn (decode pass, target page).
	 */
	private static int startPage(OfficeRenderer ctx)
	{
		if (false == ctx.state.dibReady)
		{
			int err = setBitmapHeader(ctx);
			if (0 > err)
				return err;
			ctx.state.dibReady = true;
		}
		ctx.state.pageStarted = true;
		drawHeaders(ctx);
		ctx.state.rendering = (2 == ctx.state.passMode) && (ctx.state.pageIndex == ctx.state.targetPage);
		applyFont(ctx);
		return 0;
	}

	// Sets the horizontal and vertical bounds of the next line from the paragraph and section.
	private static void prepareLine(OfficeRenderer ctx)
	{
		setLineXBounds(ctx);
	}

	// A new paragraph's first line picks up the indents, alignment and line height in force.
	private static void applyParagraph(OfficeRenderer ctx)
	{
		if (0 == ctx.state.cellSize.x && 0 == ctx.state.segment.x)
		{
			setLineXBounds(ctx);
			computeLineHeight(ctx);
		}
	}

	// Empties the segment buffer for the next line.
	private static void clearLineBuffer(OfficeRenderer ctx)
	{
		ctx.state.segment.x = 0;
		ctx.state.segment.y = 0;
		ctx.state.currentCell.endPoint.y = 0;
		if (2 == ctx.state.passMode && null != ctx.state.measureGraphics)
			clearArea(ctx.state.measureGraphics, 99999L, 99999L);
	}

	// Sets the baseline of the first line of a page or column from the font.
	private static void beginLine(OfficeRenderer ctx, FontMetrics fontMetrics, boolean first)
	{
		ctx.state.lineBounds.baseY = fontMetrics.getAscent();
		ctx.state.currentCell.endPoint.y = Math.max(ctx.state.currentCell.endPoint.y, fontMetrics.getAscent() + fontMetrics.getDescent());
		if (true == first)
			ctx.state.previousLineHeight = 0;
	}

	// Ends a paragraph (\par, a carriage return, a tab past the margin): the pending segment and
	// line are placed and the next line starts below with the paragraph spacing.
	private static void handleUnknown(OfficeRenderer ctx)
	{
		if (false == ctx.state.pageStarted && 0 > startPage(ctx))
			return;
		flushSegment(ctx);
		flushLine(ctx);
		breakLine(ctx);
		ctx.state.lineStarted = true;
		prepareLine(ctx);
		clearLineBuffer(ctx);
	}

	// Closes a page in the counting pass: places what is left of the line and records the
	// page's header and footer.
	private static void outputPage(OfficeRenderer ctx)
	{
		if (0 != ctx.state.segment.x)
			flushSegment(ctx);
		if (0 != ctx.state.cellSize.x)
			flushLine(ctx);
		updateEntries(ctx);
	}

	/*
	 * Called once the page index has moved on. In the decode pass, passing the target page ends
	 * the parse (done) with the target's lines kept; otherwise the laid-out lines of the old page are
	 * dropped and the new page starts empty.
	 */
	private static void resetPageState(OfficeRenderer ctx)
	{
		if (2 == ctx.state.passMode && ctx.state.pageIndex > ctx.state.targetPage)
		{
			// The target stays the current page for its headers and footers.
			ctx.state.pageIndex = ctx.state.targetPage;
			ctx.done = true;
			return;
		}
		for (int i = 0; i < ctx.state.bufferLists.length; i++)
		{
			ctx.state.bufferLists[i].head = null;
			ctx.state.bufferLists[i].tail = null;
			ctx.state.bufferLists[i].size = 0;
		}
		for (int i = 0; i < ctx.state.columnBottoms.length; i++)
			ctx.state.columnBottoms[i] = 0;
		ctx.markers.clear();
		ctx.state.text.runs.clear();
		ctx.state.text.placed = 0;
		ctx.state.currentCell = createCell();
		ctx.state.cursor.y = 0;
		ctx.state.rendering = (2 == ctx.state.passMode) && (ctx.state.pageIndex == ctx.state.targetPage);
	}

	// Starts laying out a new page at its first column and top line.
	private static void beginPageLayout(OfficeRenderer ctx)
	{
		if (true == ctx.done)
			return;
		ctx.state.cursor.y = 0;
		ctx.state.section.curColumn = 1;
		setLineXBounds(ctx);
	}

	// Starts a new page after a page break: its layout, then its header and footer.
	private static void beginPage(OfficeRenderer ctx)
	{
		beginPageLayout(ctx);
		drawHeaders(ctx);
	}

	// In the counting pass, records which header and footer the new page uses.
	private static void drawHeaders(OfficeRenderer ctx)
	{
		if (2 != ctx.state.passMode)
			updateEntries(ctx);
	}

	private static final int MAX_TO_READ = 1000000;
	
	private static int readChunk(OfficeRenderer ctx, int offset, int length)
	{
		if (null != ctx.buffer)
			ctx.buffer = null;
		ctx.buffer = new byte[length];
		if (null == ctx.buffer)
			return -1;
		ctx.fileio.seek(offset, 0);
		int nread;
		try
		{
			nread = ctx.fileio.readBuffer(ctx.buffer, 0, length);
		}
		catch (IOException e)
		{
			// An I/O failure returns its own negative code, which the caller turns into -12 along
			// with any other negative result.
			return -38;
		}
		// A short read leaves the buffer exactly nread bytes long, so later bounds checks against
		// buffer.length stop at real data.
		if (nread < length)
		{
			/* Shrink the buffer to the bytes actually read. */
			byte[] trimmed = new byte[nread];
			for (int i = 0; i < nread; i++)
				trimmed[i] = ctx.buffer[i];
			ctx.buffer = trimmed;
			if (null == ctx.buffer)
				return -1;
		}
		else if (length == nread)
		{
			/* The buffer was filled; if more data follows, read again
			   with twice the size. */
			byte[] probe = new byte[1];
			// The one-byte probe sits just past the bytes already read; only a successful read
			// there shows that the file is longer than the buffer.
			ctx.fileio.seek(offset + length, 0);
			if (0 < ctx.fileio.readFully(probe, 0, 1))
			{
				ctx.buffer = null;
				if (length > Integer.MAX_VALUE / 2)
					return -1;
				// Each retry doubles the size and rereads from the same offset, so a 1000000-byte
				// first try becomes 2000000, then 4000000, until the probe past the end finds no
				// byte; the guard above stops the doubling before 2 * length can overflow an int.
				return readChunk(ctx, offset, 2 * length);
			}
		}
		return nread;
	}
	
	private static int rtf_obj_parse(OfficeRenderer ctx, int maxpages, int pagenum, boolean read_chunk) 
	{
		int id = 0;
		int err = 0;
		char[] keyword = null;
		int[] arg = null;
		boolean[] has_arg = null;
		if (true == read_chunk) 
		{
		/* Read the input from the given offset into the buffer. */
			err = readChunk(ctx, maxpages, MAX_TO_READ);
			if (0 > err) 
				return -12;
			/* Quit if there is no buffer. */
			if (null == ctx.buffer) 
				return -3;
			/* With a length limit below what was read, replace the buffer
			   with one of that length. */
			if (0 < pagenum && pagenum < err) 
			{
				ctx.buffer = new byte[pagenum];
				if (null == ctx.buffer) 
					return -1;
			}
			/* Loading of the input is complete, so start at the beginning. */
			ctx.pos = 0;
			// Parsing starts just past the first opening brace, so the outer group is open before
			// the loop runs.
			skipUntilChars(ctx, "{");
		}
		int start = ctx.pos;
		// The loop ends when the input is used up, when the outermost group closes, when a handler
		// returns a negative id, or when the byte limit is reached.
		while	((false == ctx.done)		&&
				(0 <= id)	&&
					((0 >= pagenum) || 
					 (pagenum > (ctx.pos - start))))
		{
		/* Dispatch on the next byte: groups, control words, white space
		   and text runs. */
			if (ctx.pos >= ctx.buffer.length) 
				{ctx.done = true;}
			else switch (ctx.buffer[ctx.pos])
				{
				case 123: /* { */
				{
					id = pushState(ctx);
					ctx.pos++;
				}
				break;
				case 125: /* } */
				{
					id = popState(ctx);
					ctx.pos++;
					// A closing brace that leaves no parent group ends the document, and any bytes
					// after it are never parsed.
					if (null == ctx.context.parent) 
					{
						ctx.done = true;
						break;}
					if (ctx.pos >= ctx.buffer.length) 
					{
						ctx.done = true;
						break;
					}
					// A single space right after a closing brace is drawn as text so that words on
					// each side of the group stay apart.
					if (32 == ctx.buffer[ctx.pos]) 
					{
						drawChar(ctx, ' ', true);
						ctx.pos++;
					}
				}
				break;
				case 32: /* space */
					{
						ctx.pos++;//advance past space
						if (ctx.pos >= ctx.buffer.length) 
							{ctx.done = true;break;}
						//double whitespace denotes text run
						if (32 == ctx.buffer[ctx.pos]) 
							id = layoutText(ctx);
					}
					break;
				case 92: /* backslash */
					{
						arg = new int[1];
						keyword = new char[256];
						has_arg = new boolean[1];
						readControlWord(ctx, keyword, arg, has_arg);
						handleControlWord(ctx, keyword, arg, has_arg);
						// pos - 1 is valid here because readControlWord has moved past at least
						// the backslash.
						if  ((32 == ctx.buffer[ctx.pos])	&&
							 (32 == ctx.buffer[ctx.pos-1]))
							id = layoutText(ctx);
					}
					break;
				case 10: /* newline */
				case 13: /* carriage return */
					ctx.pos++;
					break;
				default:
					id = layoutText(ctx);
					break;
				}
			}
		// If the last token ran past the byte limit, the position is pulled back to exactly start
		// + pagenum.
		if ((0 < pagenum) && pagenum < (ctx.pos - start)) 
			ctx.pos = start + pagenum;
		/* When parsing is done and the current line holds content,
		   align and flush it. */
		if ((true == ctx.done) && 
			(0 != ctx.state.segment.x) && 
			((true == read_chunk) || 
			(2 == ctx.state.passMode))) 
		{
			flushSegment(ctx);
			flushLine(ctx);
		}
	
		/* After a full read outside the decode pass, update the entries
		   once the target page is the current one. */
	
		if ((true == ctx.done) && (true == read_chunk) && (2 != ctx.state.passMode) && (ctx.state.targetPage == ctx.state.pageIndex)) 
			updateEntries(ctx);
	
		// 99999 is the page number that rtf_obj_get_pages asks for; an abort on any lower page
		// becomes error -11, while an abort during a page count is not an error.
		if ((true == ctx.done) && (true == ctx.state.aborted) && (99999 >  ctx.state.pageIndex)) 
			id = -11;
	
	return id;
	}

	private static int rtf_decompress(int value, Snowbnd smdd, SnbdFileio snb_io) 
	{
		int err = 0;
		OfficeRenderer ctx = null;
		OfficeRenderer decodeCtx = null;
	
		// Only the low 23 bits select the page; higher bits in the argument are dropped.
		value = value & 0x7fffff;
		ctx = createRtfReader(smdd, snb_io, value);
		if (null == ctx) return -1;
	
		/* First pass: read and scan the whole document to count its pages. */
		ctx.context.render = new RenderState(ctx); /* allocate the current position struct */
		ctx.context.selection = new Selection(ctx); /* current text selection */
		ctx.state.passMode = 1;
		err = rtf_obj_parse(ctx, 0, 0, true);
		if (0 > err) return err;
	
		/* If the requested page is past the last page, return the page count. */
		if (value > ctx.state.pageIndex) 
		{
			err = ctx.state.pageIndex + 1;
			return err;
		}
	
		decodeCtx = createRtfReader(smdd, snb_io, value);
		if (null == decodeCtx) return -1;
	
		/* Second pass: decode the requested page, taking over the tables
		   and the buffer from the first pass. */
		decodeCtx.context.render = new RenderState(decodeCtx); /* allocate the current position struct */
		decodeCtx.context.selection = new Selection(decodeCtx); /* allocate the current text selection */
	
		decodeCtx.state.passMode = 2;
		if (null != decodeCtx.runHead)
			decodeCtx.runHead = null;
	
		// The tables and the buffer are moved, not copied, and the first context's references are
		// cleared, so only the decode context uses them from here on.
		decodeCtx.runHead = ctx.runHead;
		ctx.runHead = null;
		if (null != decodeCtx.colorTable)
			decodeCtx.colorTable = null;
		decodeCtx.colorTable = ctx.colorTable;
		ctx.colorTable = null;
		decodeCtx.state.firstPass = false;
		// The headers and footers found for each page in the first pass are drawn by this one.
		decodeCtx.state.topBorderList = ctx.state.topBorderList;
		decodeCtx.state.bottomBorderList = ctx.state.bottomBorderList;
		decodeCtx.buffer = ctx.buffer;
		ctx.buffer = null;
		decodeCtx.pos = 0;
		// The decode pass uses the buffer already loaded, so it calls rtf_obj_parse with
		// read_chunk false and must set the start position itself.
		skipUntilChars(decodeCtx, "{");
	
		err = rtf_obj_parse(decodeCtx, 0, 0, false);
		if (0 > err) return err;
	
		if (true == decodeCtx.state.rendering) 
			drawHighlights(decodeCtx);
	
		decodeCtx.state.targetPage = value;

		renderInto(decodeCtx, findTopBorder(decodeCtx));
		renderInto(decodeCtx, findBottomBorder(decodeCtx));
			
		err = decodeCtx.target.set_header(decodeCtx.state.dib);
		if (0 > err) 
			return err;
	
		// Image data is fetched only for a pass that was not aborted and has a target bitmap, and
		// only when the display buffer holds pixel data.
		if ((false == decodeCtx.state.aborted) && 
			(null != decodeCtx.state.dib) &&
			((null != decodeCtx.target.dis_dib.pRgb) || 
			(null != decodeCtx.target.dis_dib.dib_ptr))) 
		{
			err = decodeCtx.state.pageBuffer.getImageData(decodeCtx.target,
					        decodeCtx.state.dib.header.biHeight,
					        decodeCtx.state.dib.header.biWidth);
			if (0 > err) {return err;}
		}
	
		/* Return the number of pages, which the first pass counted. */
		if (0 <= err)
			err = ctx.state.pageIndex + 1;
		return err;
	}// rtf_decompress
	
	@Override
	public int decompressImage(int startPage, 
                               Snowbnd smdd, 
                               SnbdFileio snb_io, 
                               String fileName) 
	{ 
		return rtf_decompress(startPage, smdd, snb_io);
	}
	
	public static Integer decode_rtf(Integer value, Snowbnd smdd, SnbdFileio snb_io) 
    { 
        return new Integer(rtf_decompress(value.intValue(), smdd, snb_io));
    }// decode_rtf
	
	
	
	/*
	 * Returns the number of pages in the document, or a negative error code.
	 */
	@Override
	public int getPages(SnbdFileio snb_io, Snowbnd smdd, String fileName) 
	{ 
			int err = 0;
			err = rtf_get_pages(smdd, snb_io);
			return err;
	}
	
	public static Integer rtf_get_pages(Snowbnd smdd, SnbdFileio snb_io) 
    { 
            int number_of_pages;
            number_of_pages = rtf_obj_get_pages(smdd, snb_io);
            return new Integer(number_of_pages);
    }
	
	private static int rtf_obj_get_pages(Snowbnd smdd,  SnbdFileio snb_io) 
	{
		int err = 0;
	
		/* Ask for a page far past the end, so the whole document is scanned
		   and the page count is returned. */
		err = rtf_decompress(99999, smdd, snb_io);
		// A zero or negative result, including any error, is reported as a single page.
		if (0 >= err) 
			return 1; /* default to only 1 page */
		else 
			return (err);
	}
	
    @Override
    public int setDocumentInput(int startPageProperty, int outputColorMode,int endPageProperty,Snowbnd smdd) 
    { 
        //Note endPage property is ignored in this filter 
        smdd.setOffice_BitsPerPix(outputColorMode);
        smdd.setOffice_resolution((short)startPageProperty);
        return 0;
    }

    @Override
    public int setDocumentPagesize(double pageSizeX, double pageSizeY, Snowbnd smdd) 
    { 
            smdd.setOfficePagesizeX(pageSizeX); 
            smdd.setOfficePagesizeY(pageSizeY); 
           
            return 0; 
    }

    @Override
    public boolean hasText(Snowbnd smdd, SnbdFileio snb_io, int num_of_pages) 
    { 
            return true;
    }

    @Override
    public byte[] extractText(Snowbnd smdd,  SnbdFileio snb_io,  int startPage,
                    int[] nbytes, int[] errorCode,
                    int maxchars) 
    {   
                int err = 0;
                byte[] ascii_result;
                ascii_result = new byte[docext.SNBDDOC_EXTRACT_INIT];
                if(ascii_result==null)
                    {
                        errorCode[0] = -1;
                        return null; /* failed alloc */
                    }
        
                OfficeRenderer ctx;
                OfficeRenderer decodeCtx;
            
                // The page is masked the same way as in rtf_decompress, but the unmasked startPage
                // goes to snbd_start_page below.
                int pgnum = startPage & 0x7fffff;
                ctx = createRtfReader(smdd, snb_io, pgnum);
                if (null == ctx) 
                {
                    errorCode[0] = -1;
                    return null; /* failed alloc */
                }
            
            /* First pass: read and scan the whole document to count its pages. */
                ctx.context.render = new RenderState(ctx); /* allocate the current position struct */
                ctx.context.selection = new Selection(ctx); /* allocate the current text selection */
            
                ctx.state.passMode = 1;
                err = rtf_obj_parse(ctx, 0, 0, true);
                if (0 > err) 
                {
                    errorCode[0] = err;
                    return null;
                }
            
            if (pgnum > ctx.state.pageIndex) 
            {
                /* the requested page is past the end of the document */
                errorCode[0] = ctx.state.pageIndex + 1;
                return null;
            }
            
            decodeCtx = createRtfReader(smdd, snb_io, pgnum);
            if (null == decodeCtx) 
            {
                errorCode[0] = -1;
                return null; /* failed alloc */
            }

        /* Second pass: decode the requested page, taking over the tables
           and the buffer from the first pass. */
        decodeCtx.context.render = new RenderState(ctx); /* allocate the current position struct */
        decodeCtx.context.selection = new Selection(ctx); /* current text selection */
        decodeCtx.state.passMode = 2;
        if (null != decodeCtx.runHead)
            decodeCtx.runHead = null;
        
        decodeCtx.runHead = ctx.runHead;
        ctx.runHead = null;
        if (null != decodeCtx.colorTable)
            decodeCtx.colorTable = null;
    decodeCtx.colorTable = ctx.colorTable;
    ctx.colorTable = null;
    decodeCtx.state.firstPass = false;
    decodeCtx.state.topBorderList = ctx.state.topBorderList;
    decodeCtx.state.bottomBorderList = ctx.state.bottomBorderList;
        decodeCtx.buffer = ctx.buffer;
        ctx.buffer = null;
        decodeCtx.pos = 0;
        /* position after the opening brace */
        skipUntilChars(decodeCtx, "{");
        
        if(decodeCtx.state.text.stream == null)
        {
            decodeCtx.state.text.stream = new SNBD_EXTSTREAM();
            if(decodeCtx.state.text.stream == null) 
            {
                errorCode[0] = -1;
                return null; /* failed alloc */
            }
            decodeCtx.state.text.stream.reset(decodeCtx.state.dpi);
        }

        decodeCtx.state.extractMode = true; /* set text extract mode */
        decodeCtx.state.text.stream.setPtr(ascii_result); /* set the ascii output dest */
        decodeCtx.state.text.stream.setLength(docext.SNBDDOC_EXTRACT_INIT);
            
        /* Start the text page, with the page size converted using the
           resolution. */
        docext.snbd_start_page(decodeCtx.state.text.stream,startPage, 
            (float) ShapeRenderer.toPoints(ctx.state.dib.header.biWidth,decodeCtx.state.dpi),
            (float) ShapeRenderer.toPoints(ctx.state.dib.header.biHeight,decodeCtx.state.dpi),decodeCtx.state.dpi, Enums.Format.office);
            
        int tmp_id = rtf_obj_parse(decodeCtx, 0, 0, false);
        if (0 > tmp_id) 
        {
            errorCode[0] = tmp_id;
            return null;
        }

        /* Finish the page after parsing. */
        drawHighlights(decodeCtx);

        decodeCtx.state.targetPage = pgnum;
        renderInto(decodeCtx, findTopBorder(decodeCtx));
        renderInto(decodeCtx, findBottomBorder(decodeCtx));

        err = decodeCtx.target.set_header(decodeCtx.state.dib);
        if (0 > err) 
        {
            errorCode[0] = err;
            return null;
        }
        errorCode[0] = err;
        
        /* end the text page if one was started */ 
        if (true == decodeCtx.state.pageStarted)
        docext.snbd_end_page(decodeCtx.state.text.stream); /* ends page */
        // The pointer is read back after parsing because the stream may hold a different array
        // than the one set above.
        ascii_result = decodeCtx.state.text.stream.getPtr();
        decodeCtx.state.extractMode = false; /* leave text extract mode */
        nbytes[0] = decodeCtx.state.text.stream.getItpos();
        return ascii_result;
    }
}
