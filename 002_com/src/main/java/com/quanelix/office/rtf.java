package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import com.quanelix.rastermaster.DataBuffer1_2;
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
	private static Font buildFont(RtfContext ctx)
	{
		// Local variables
		Font    			font          = null;     // new font
		Integer 			integer;
		String  			name          = null;
		int     			point         = 0;
		Map					map;
		
		// setup font
		int style = 0;
		if (true == ctx.format.character.bold)
			style |= Font.BOLD;
		if (true == ctx.format.character.italic)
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
		point = (int)(ctx.format.character.fontSize * ctx.render.dpi / 144.0 + 0.5);
    
		// change font
		if (null == ctx.render.font)
			{
			font = new Font(name, style, point);
			}
		else
			{
			// The cached font is reused only when style, name and size all match, so repeated
			// calls with unchanged settings keep the same Font object.
			if (ctx.render.font.getStyle()   != style || 
					ctx.render.font.getName().equals(name) == false ||
					ctx.render.font.getSize()  != point)
				{
				font = new Font(name, style, point);
				}
			else
				{
				font = ctx.render.font;	
				}
			}

		// set underline 
		map = font.getAttributes();
		integer = (Integer)map.get(TextAttribute.UNDERLINE);
		// The font is rebuilt only when the underline attribute disagrees with the character
		// format; a null attribute counts as not underlined.
		if ((true == ctx.format.character.underline && (null == integer || TextAttribute.UNDERLINE_ON != integer))
				|| (false == ctx.format.character.underline && TextAttribute.UNDERLINE_ON == integer))
			{
			// change
			if (true == ctx.format.character.underline)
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
			
		// The charset found by the run lookup is stored even when the cached font is reused, so
		// fontCharset always follows the latest lookup; it stays 0 when the lookup sets nothing.
		ctx.render.fontCharset = charsetHolder[0];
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
	private static void applyFont(RtfContext ctx)
		{
		ctx.render.font = buildFont(ctx);
		// measureGraphics is null until setupImageBuffers runs, so only the context font is set
		// before that.
		if (null != ctx.render.measureGraphics)
			ctx.render.measureGraphics.setFont(ctx.render.font);
		}
		
	/***************************************************************************************************************************
	* The following function paints the buffered image to the destination buffer                                                *
	***************************************************************************************************************************/
	private static void renderInto(RtfContext ctx, CursorPair pair)
		{
		// Local variables
		Graphics2D   		graphics     			= null;
		BufferedImage		layoutImage				= null;
		int          		result       			= 0;
		Point 		 			minPoint 					= null;
		Point 		 			maxPoint 					= null;
		BufferList	 		lists[]         	= new BufferList[10];
		ImageNode	 			iNode           	= null;
		DataBuffer1_2		saveBuffer        = null;
		CursorPair	 		left[]            = new CursorPair[4];
		CursorPair	 		right[]           = new CursorPair[4];
		ImageNode				savedNode         = ctx.render.currentNode;
		
		// Vector data
		Vector ok   = ctx.stateStack;
		Point  p1   = new Point(ctx.render.lineOrigin);
		Point  p2   = new Point(ctx.render.cursor);
		Point  p3   = new Point(ctx.render.lineExtent);
		int    save = ctx.render.baseline;
		Region r1   = new Region(ctx.render.region);
		
		// Vector data
		Vector P = ctx.render.cellList;
		Vector Q = ctx.render.rowList;
		
		// State data
		boolean L  = ctx.render.padded;
		boolean d  = ctx.render.rowStart;
		boolean i  = ctx.render.inTable;
		boolean d1 = ctx.pendingText;
		int     e  = ctx.position;
		int     g  = ctx.format.layout.bottom;
		int     f  = ctx.format.layout.top;
		int     g1 = ctx.render.rowFormat;
		int     B  = ctx.render.lineHeight;
		Font	  s1 = ctx.render.font;
		
		// Browse variables
		int  		inc          	= 0;
		boolean P1  					= ctx.render.measuring;
		boolean Q1  					= ctx.render.wrapping;
			
		// only render when drawing and the pair has a valid depth
		if (2 != ctx.render.mode
				|| null == pair
				|| 4 == pair.depth)
			return;
	    
	    // Guard against nested rendering
	    if ( true == ctx.render.subRendering)
	    	return;
	    ctx.render.subRendering = true;
	    // Save off box lists
	    for (inc = 0; inc < 4; inc++)
		    {
		    left[inc]  = new CursorPair();
		    right[inc] = new CursorPair();
		    left[inc].depth  = ctx.render.leftColumns[inc].depth;
		    right[inc].depth = ctx.render.rightColumns[inc].depth;
    	}
	    
	    // Construct image for buffering
	    if (false == ctx.render.buffersReady)
	    	setBitmapHeader(ctx);
			
		// Save graphic information
		graphics						= ctx.render.pageGraphics;
		saveBuffer 					= ctx.render.pageBuffer;
		// A new buffer replaces the page buffer so the nested parse draws into layoutImage; the
		// saved one is restored near the end.
		ctx.render.pageBuffer 							= new DataBuffer1_2();
		layoutImage   			= (BufferedImage) ctx.render.pageBuffer.createImage(ctx.target, ctx.render.bitmap.header.biWidth, ctx.render.bitmap.header.biHeight);
		ctx.render.pageGraphics	 								= layoutImage.createGraphics();
		ctx.render.pageGraphics.setBackground(Color.WHITE);	
		ctx.render.pageGraphics.setColor(Color.BLACK);
		ctx.render.pageGraphics.clearRect(0,
											0, 
											ctx.render.pageBuffer.getBufferedImage().getWidth(), 
											ctx.render.pageBuffer.getBufferedImage().getHeight());
			
		// The ten buffer lists are moved aside and emptied so the nested parse starts from empty
		// lists; the saved heads are put back after drawing.
		for (inc = 0; inc < 10; inc++)
			{
			// Create new list for processing
			lists[inc] = new BufferList();
			
			// Save off current list and contents
			lists[inc].head = ctx.render.bufferLists[inc].head;
			lists[inc].tail = ctx.render.bufferLists[inc].tail;
			lists[inc].count = ctx.render.bufferLists[inc].count;
			
			// Reinitialize
			ctx.render.bufferLists[inc].head    = null;
			ctx.render.bufferLists[inc].tail    = null;
			ctx.render.bufferLists[inc].count = 0;
		}
		ctx.render.cellList = new Vector(0, 1);
		ctx.render.rowList = new Vector(0, 1);
			
			// Set default column alignment
		for (inc = 0; inc < 4; inc++)
			{
			// Set default alignment
			ctx.render.rightColumns[inc].depth  = 4;
			ctx.render.leftColumns[inc].depth  = 4;
		}
			
		// Reset padding variables
		ctx.render.padded   = false;
		ctx.render.cursor.x = 0;
		ctx.render.cursor.y = 0;
		ctx.render.lineOrigin.x = 0;
		ctx.render.lineHeight = 0;
		ctx.render.baseline = 0;
		ctx.render.lineExtent.x = 0;
		ctx.format.lineBreak.count = 0;
		ctx.format.lineBreak.forced = false;
		ctx.format.lineBreak.wrapped = false;
		ctx.format.lineBreak.offset = 0;
		ctx.format.lineBreak.width = 0;
		ctx.format.lineBreak.soft = false;
		ctx.format.paragraph.pending = false;
		ctx.render.lineBroken = false;
		for (inc = 0; inc < 256; inc++)
			{
			ctx.render.tabPositions[inc] = 0;
			ctx.render.tabTypes[inc] = 0;
			ctx.render.tabLeaders[inc] = 0;
			ctx.format.lineBreak.positions[inc]  = 0;
		}
		
		ctx.render.currentNode = createCell();
		
		// Process from the start of the pair
		ctx.position = pair.start;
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
		ctx.render.inTable  = false;
		ctx.render.measuring = false;
		ctx.render.wrapping = false;
		
		setLineXBounds(ctx);

		// Reset row data	
		
		ctx.render.rowStart  = true;
		ctx.pendingText     = false;
		
		ctx.render.rowFormat      = pair.rowFormat;
		
		// Start processing data
		ctx.render.cellContext.pair = pair;
		parseGroup(ctx, 0, result - ctx.position, false);
		
		// Perform final alignment
		if ((0                   != ctx.render.currentNode.length && 
				0                    <  ctx.render.currentNode.size.x &&
				0                    <  ctx.render.currentNode.size.y) || 
				0                    != ctx.render.lineExtent.x)
			{
			alignSegment(ctx);
			flushLine(ctx);
		}
			
		//finally draw frames on top of image data
		drawHighlights(ctx);
		
		// Check if anything was processed
		minPoint = new Point();
		maxPoint = new Point();
		if (0 != ctx.render.bufferLists[0].count)
			{
				// Default values
			if (1 == pair.align)
				{
				minPoint.x = ctx.format.layout.extent.x;
				minPoint.y = ctx.format.layout.extent.y;
				maxPoint.x = minPoint.x;
				maxPoint.y = 0;
			
			} else			{
				// Get starting point
				minPoint.x = ctx.render.bufferLists[0].head.position.x;
				minPoint.y = ctx.render.bufferLists[0].head.position.y;
				maxPoint.x = minPoint.x + ctx.render.bufferLists[0].head.size.x;
				maxPoint.y = minPoint.y + ctx.render.bufferLists[0].head.size.y;
			
			}
				
			for (inc = 0; inc < 10; inc++)
				{
				// Walk list
				for (iNode = ctx.render.bufferLists[inc].head; 
						 null != iNode; 
						 iNode = iNode.next)
					{
					// Check for text height
					if (0 < iNode.size.x)
						{
						// Start point left
						if (iNode.position.x < minPoint.x)
							minPoint.x = iNode.position.x;
								
						// Hold point top
						if (iNode.position.y < minPoint.y)
							minPoint.y = iNode.position.y;
						
						// End point right
						if (iNode.position.x + iNode.size.x > maxPoint.x)
							maxPoint.x = iNode.position.x + iNode.size.x;
					}
					
					// Check end of line
					if (iNode.position.y + iNode.size.y > maxPoint.y)
						maxPoint.y = iNode.position.y + iNode.size.y;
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
			
		ctx.render.currentNode = null;
		ctx.render.currentNode = savedNode;
			
		// Restore environment
		clearTabStops(ctx);
		for (inc = 0; inc < 10; inc++)
			{
			// Restore saved list and contents
			ctx.render.bufferLists[inc].head = lists[inc].head;
			ctx.render.bufferLists[inc].tail = lists[inc].tail;
			ctx.render.bufferLists[inc].count = lists[inc].count;
		}
		
		// Restore state as well as vector data
		ctx.render.cursor = p2;
		ctx.position      = e;
		ctx.render.pageGraphics   = graphics;
		ctx.render.pageBuffer = saveBuffer;
	
		// Restore Vector data
		ctx.stateStack = ok;
		
		// popState runs after the caller's stateStack is restored, so it pops from the caller's
		// stack.
		popState(ctx);
		ctx.render.inTable = i;
		ctx.render.lineOrigin = p1;
		ctx.render.lineHeight = B;
		ctx.render.baseline = save;
			
		ctx.render.region = r1;
		ctx.render.lineExtent = p3;
		ctx.render.rowStart  = d;
		ctx.pendingText     = d1;
		ctx.render.rowFormat = g1;
			
		ctx.render.cellList = P;
		ctx.render.rowList = Q;

		for (inc = 0; inc < 4; inc++)
			{
			ctx.render.rightColumns[inc].depth  = right[inc].depth;
			ctx.render.leftColumns[inc].depth  = left[inc].depth;
		}
			
		ctx.render.padded  = L;
		ctx.format.layout.top = f;
		ctx.format.layout.bottom = g;
		ctx.render.font   = s1;
		ctx.render.measuring = P1;
		ctx.render.wrapping = Q1;
		ctx.render.subRendering = false;
		}
	
	/***************************************************************************************************************************
	* The following function paints a string to a virtual cell used only for alignment                                          *
	***************************************************************************************************************************/
	private static void renderAligned(RtfContext ctx, CursorPair pair, int depth, int align)
		{
		// Local variables
		BufferList lists[]         = new BufferList[10];
		CursorPair left[]           = new CursorPair[4];
		CursorPair right[]          = new CursorPair[4];
		ImageNode  iNode           = null;
		Point      minPoint 				= null;
		Point      maxPoint 				= null;
		ImageNode  savedNode        = ctx.render.currentNode;
		
		// Vector data
		Vector ok   = ctx.stateStack;
		Point  p1   = new Point(ctx.render.lineOrigin);
		Point  p2   = new Point(ctx.render.cursor);
		Point  p3   = new Point(ctx.render.lineExtent);
		int    save = ctx.render.baseline;
		Region r1   = new Region(ctx.render.region);
		
		// Vector data
		Vector P = ctx.render.cellList;
		Vector Q = ctx.render.rowList;
		
		// State data
		boolean L      = ctx.render.padded;
		boolean i      = ctx.render.inTable;
		int     f      = ctx.format.layout.top;
		int     g      = ctx.format.layout.bottom;
		int     g1     = depth;
		int     B      = ctx.render.lineHeight;
		Font	  s1     = ctx.render.font;
		
		// Browse variables
		int  inc          = 0;
		boolean P1  			= ctx.render.measuring;
		boolean Q1  			= ctx.render.wrapping;
		boolean d1 				= ctx.pendingText;
		// The group end is found before the early returns, so position is not moved when nothing
		// is measured.
		int     result    = findGroupEnd(ctx);
		
		// Only measure when not drawing and the depth is valid
    if (4 == depth || 2 == ctx.render.mode){
			return;
		}
	    else
	    {
	    	// Guard against nested rendering
	    	if ( true == ctx.render.subRendering){
	    		return;
	    	}
	    	ctx.render.subRendering = true;
	    		// Save off box lists
	    	for (inc = 0; inc < 4; inc++)
		    {
	    		left[inc]  = new CursorPair();
	    		right[inc] = new CursorPair();
	    		left[inc].depth  = ctx.render.leftColumns[inc].depth;
	    		right[inc].depth = ctx.render.rightColumns[inc].depth;
	    	}
	    } 
		// Save off buffer lists
		for (inc = 0; inc < 10; inc++)
			{
			// Create new list for processing
			lists[inc] = new BufferList();
			
			// Save off current list and contents
			lists[inc].head = ctx.render.bufferLists[inc].head;
			lists[inc].tail = ctx.render.bufferLists[inc].tail;
			lists[inc].count = ctx.render.bufferLists[inc].count;
			
			// Reinitialize
			ctx.render.bufferLists[inc].head    = null;
			ctx.render.bufferLists[inc].tail    = null;
			ctx.render.bufferLists[inc].count = 0;
		}

    // Reset the line break variables
		ctx.format.lineBreak.count = 0;
		ctx.format.lineBreak.forced = false;
		ctx.format.lineBreak.wrapped = false;
		ctx.format.lineBreak.offset = 0;
		ctx.format.lineBreak.width = 0;
		ctx.format.lineBreak.soft = false;
		ctx.format.paragraph.pending = false;
		ctx.render.lineBroken = false;
		for (inc = 0; inc < 256; inc++)
			{
			ctx.render.tabPositions[inc] = 0;
			ctx.render.tabTypes[inc] = 0;
			ctx.render.tabLeaders[inc] = 0;
			ctx.format.lineBreak.positions[inc]  = 0;
		}
	    
		ctx.render.cellList = new Vector(0, 1);
		ctx.render.rowList = new Vector(0, 1);
			
			// Set default column alignment
		for (inc = 0; inc < 4; inc++)
			{
			// Set default alignment
			ctx.render.rightColumns[inc].depth  = 4;
			ctx.render.leftColumns[inc].depth  = 4;
		}
			
			// Reset padding variables
		ctx.render.padded  		= false;
		ctx.render.cursor.x 	= 0;
		ctx.render.cursor.y 	= 0;
		ctx.render.lineOrigin.x 	= 0;
		ctx.render.lineHeight   	= 0;
		ctx.render.baseline 		= 0;
		ctx.render.lineExtent.x 	= 0;
		ctx.render.currentNode 		= createCell();
			
		// Initialize the pair from the current position
		pair.start = ctx.position;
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
		ctx.render.inTable  = false;
		ctx.render.measuring = false;
		ctx.render.wrapping = false;
		setLineXBounds(ctx);

		parseGroup(ctx, 0, result - ctx.position, false);
		
		// Perform final alignment
		if ((0                   != ctx.render.currentNode.length && 
				0                    <  ctx.render.currentNode.size.x &&
				0                    <  ctx.render.currentNode.size.y) || 
				0                    != ctx.render.lineExtent.x)
			{
			alignSegment(ctx);
			flushLine(ctx);
		}
			
		// Check if anything was processed
		if (0 != ctx.render.bufferLists[0].count)
			{
			minPoint = new Point();
			maxPoint = new Point();
					
			if (1 == pair.align)
				{
				minPoint.x = ctx.format.layout.extent.x;
				minPoint.y = ctx.format.layout.extent.y;
				maxPoint.x = minPoint.x;
				maxPoint.y = 0;
			
			} else		{
				// Get starting point
				minPoint.x = ctx.render.bufferLists[0].head.position.x;
				minPoint.y = ctx.render.bufferLists[0].head.position.y;
				maxPoint.x = minPoint.x + ctx.render.bufferLists[0].head.size.x;
				maxPoint.y = minPoint.y + ctx.render.bufferLists[0].head.size.y;
			
			}
				
			for (inc = 0; inc < 10; inc++)
				{
				// Walk list
				for (iNode = ctx.render.bufferLists[inc].head; 
						 null != iNode; 
						 iNode = iNode.next)
					{
					// Check for text height
					if (0 < iNode.size.x)
						{
						// Start point left
						if (iNode.position.x < minPoint.x)
							minPoint.x = iNode.position.x;
					
						// Hold point top
						if (iNode.position.y < minPoint.y)
							minPoint.y = iNode.position.y;
						
						// End point right
						if (iNode.position.x + iNode.size.x > maxPoint.x)
							maxPoint.x = iNode.position.x + iNode.size.x;
					}
					
							// Check end of line
					if (iNode.position.y + iNode.size.y > maxPoint.y)
						maxPoint.y = iNode.position.y + iNode.size.y;
				}
			}
			
			// Get the difference
		
			pair.size.x  = maxPoint.x - minPoint.x;
			pair.size.y  = maxPoint.y - minPoint.y;
		pair.origin.x = minPoint.x;
			
		// Align 0 places the block at the top margin, align 1 ends it at the bottom margin (extent
		// minus bottom minus height), and any other value puts it at the extent's y.
		if(0 == pair.align){
			pair.origin.y    = f;
		} else if(1 == pair.align){
			pair.origin.y    = ctx.format.layout.extent.y - g - pair.size.y;
		} else {
			pair.origin.y    = ctx.format.layout.extent.y;
		}
			
		// Keep the origin inside the left margin
		if (0 == ctx.render.bufferLists[0].head.mode &&
				0 > pair.origin.x)
				{
				pair.origin.x = ctx.format.section.margins.left;
		} 
	
			}
		else
			{
			// Depth 4 marks an empty group so renderInto skips it.
			g1 = 4; 
		}

		pair.depth = g1;
		
		// Continue after the processed group
		ctx.position = result;
		
		ctx.render.currentNode = null;
		ctx.render.currentNode = savedNode;
			
		// Restore environment
		clearTabStops(ctx);
		for (inc = 0; inc < 10; inc++)
			{
			// Restore saved list and contents
			ctx.render.bufferLists[inc].head = lists[inc].head;
			ctx.render.bufferLists[inc].tail = lists[inc].tail;
			ctx.render.bufferLists[inc].count = lists[inc].count;
		}
		
		// Restore state
		ctx.render.cursor  = p2;
		
		// Restore Vector data
		ctx.stateStack = ok;
		popState(ctx);
		ctx.render.inTable = i;
		ctx.render.lineOrigin = p1;
		ctx.render.lineHeight = B;
		ctx.render.baseline = save;
		ctx.render.region = r1;
		ctx.render.lineExtent = p3;
		ctx.render.cellList = P;
		ctx.render.rowList = Q;
		for (inc = 0; inc < 4; inc++)
			{
			ctx.render.rightColumns[inc].depth = right[inc].depth;
			ctx.render.leftColumns[inc].depth = left[inc].depth;
		}
		ctx.render.padded  = L;
		ctx.format.layout.top = f;
		ctx.format.layout.bottom = g;
		ctx.render.font   = s1;
		ctx.render.measuring = P1;
		ctx.render.wrapping = Q1;

			// Set the cell depth
		pair.depth = g1;
		ctx.render.subRendering = false;
		ctx.pendingText = d1;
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
	private static int setupImageBuffers(RtfContext ctx)
		{
		// if the buffers already exist then do nothing
		if (true == ctx.render.buffersReady)
	    
			return 0;
	    	
			// Create image for buffering
	    if (2 == ctx.render.mode) {
	    	ctx.target.set_header(ctx.render.bitmap);
				    		
				// Create graphic object
				ctx.render.pageBuffer 							= new DataBuffer1_2();
				BufferedImage mImage 	= (BufferedImage) ctx.render.pageBuffer.createImage(ctx.target, ctx.render.bitmap.header.biWidth, ctx.render.bitmap.header.biHeight);
				ctx.render.pageGraphics	 								= mImage.createGraphics();
				if(1 == ctx.render.bitmap.header.biBitCount){
					ctx.render.lineImage					= new BufferedImage(ctx.render.bitmap.header.biWidth, 256, BufferedImage.TYPE_BYTE_BINARY);
					ctx.render.measureImage					= new BufferedImage(ctx.render.bitmap.header.biWidth, 256, BufferedImage.TYPE_BYTE_BINARY);
				}
				else if(24 == ctx.render.bitmap.header.biBitCount ){
					ctx.render.lineImage					= new BufferedImage(ctx.render.bitmap.header.biWidth, 256, BufferedImage.TYPE_INT_RGB);
					ctx.render.measureImage					= new BufferedImage(ctx.render.bitmap.header.biWidth, 256, BufferedImage.TYPE_INT_RGB);
				}
				else
				{
					// Only 1- and 24-bit images are supported; other depths return -21 and
					// buffersReady stays false.
					return -21;
				}
		} else 		{
				ctx.render.pageBuffer 							= new DataBuffer1_2();
				BufferedImage mImage 	= (BufferedImage) ctx.render.pageBuffer.createImage(ctx.target, 1, 1);
				ctx.render.pageGraphics	 								= mImage.createGraphics();
				if(1 == ctx.render.bitmap.header.biBitCount){
					ctx.render.lineImage					= new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
					ctx.render.measureImage					= new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
				}
				else if(24 == ctx.render.bitmap.header.biBitCount){
					ctx.render.lineImage					= new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
					ctx.render.measureImage					= new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
				}
				else
				{
					return -21;
				}
			}
			
		ctx.render.lineGraphics            = ctx.render.lineImage.createGraphics();		
		ctx.render.measureGraphics            = ctx.render.measureImage.createGraphics();
			
		// Default is 12-point Courier scaled to pixels at the render dpi, e.g. 12 x 300 / 72 = 50
		// at 300 dpi.
		ctx.render.font 	    = new Font((new String("Courier")), Font.PLAIN, (int)(12.0 * ctx.render.dpi / 72.0));  
		ctx.render.measureGraphics.setFont(ctx.render.font);
			
		if (2 == ctx.render.mode)
			{
				// Clear the page image
			ctx.render.pageGraphics.setBackground(Color.white);
			ctx.render.pageGraphics.setColor(Color.black);
			ctx.render.pageGraphics.clearRect(0, 
												0, 
												ctx.render.pageBuffer.getBufferedImage().getWidth(), 
												ctx.render.pageBuffer.getBufferedImage().getHeight());
  		
				// Set clear color of line
			ctx.render.lineGraphics.setBackground(Color.white);	
			ctx.render.lineGraphics.setColor(Color.black);
			ctx.render.lineGraphics.clearRect(0, 
												0, 
											  ctx.render.lineImage.getWidth(), 
												ctx.render.lineImage.getHeight());
			ctx.render.lineGraphics.setPaintMode();

				// Set clear color of line
			ctx.render.measureGraphics.setBackground(Color.white);	
			ctx.render.measureGraphics.setColor(Color.black);
			ctx.render.measureGraphics.clearRect(0, 
												0, 
											  ctx.render.measureImage.getWidth(), 
												ctx.render.measureImage.getHeight());
			ctx.render.measureGraphics.setPaintMode();
			}
		
		// Set before the line size is read, so a failure in resizeBuffers does not lead to the
		// images being built again.
		ctx.render.buffersReady = true;
		
		// build the line buffer(s)
		ctx.render.lineSize.x = ctx.render.lineImage.getWidth();
		ctx.render.lineSize.y = ctx.render.lineImage.getHeight();

		//setup the buffers
		resizeBuffers(ctx,ctx.render.lineSize.x,1);

		return 0;
		}

}
