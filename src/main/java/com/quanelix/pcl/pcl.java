/*
 * Renders one page of PCL data, with embedded HP-GL/2, either into a Snowbnd bitmap or, in
 * text-extraction mode, into a docext extraction stream. The file passes through a 256 KB window
 * padded with escape bytes. parseCommand or parseEscape turns the bytes at the current offset into
 * a numeric command id and a NUL-terminated argument, and a switch applies that id to a
 * RenderContext. scanPages skips the earlier pages to find the target page's offset, and
 * interpretPcl continues from there. createDIB builds the output on the first mark and PclRenderer
 * draws. The static resolution, depth and palettes are shared by all calls.
 */
package com.quanelix.pcl;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.Rgbquad;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.docext;
import com.quanelix.licensing.v4.common.Enums;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Plugs PCL into the host imaging library as a FormatFilter. The instance overrides prepare a
 * ParserState or the defaults and then call the static decoding methods below. Decoding state
 * therefore lives in locals, in the Snowbnd passed in and in the static fields.
 */
public class pcl extends FormatFilter implements DocumentInputInterface {
	
	/**
	 * Length of the row buffer passed to PclRenderer.drawRaster. interpretPcl keeps this buffer
	 * across raster rows and zeroes it in four cases: when compression 0, 1 or 2 is selected, on
	 * command 8013, and at raster end when compression is 3.
	 */
	static int rasterBufferSize = 8192;
	/**
	 * Size of the sliding input window. Windows are allocated bufferPadding bytes larger, so
	 * look-ahead reads such as buf[i+3] or buf[index+6] just past the window still fall inside the
	 * array. Only the first inputBufferSize bytes are pre-filled with escape bytes.
	 */
	static int inputBufferSize = 256 * 1024;
	/**
	 * Extra bytes beyond the window. File reads never write into them, because every read targets
	 * offsets below inputBufferSize.
	 */
	static int bufferPadding = 1024;
	
	// once the parse position comes this close to the end of the buffer it is refilled
	static int refillMargin = 32768;
	
	/**
	 * Default output depth. set_pcl_input accepts only 1, 8 or 24, and decodePage overwrites this
	 * value and both resolutions from the Snowbnd defaults before each decode.
	 */
	static int depth = 1;
	/**
	 * The reset command copies this into ctx.resolution and ctx.rasterResolution, and it is the
	 * divisor for the fallback point size.
	 */
	static int resolution = 300;
	static int pageResolution = 300;
	
	/**
	 * Two-entry black and white palette. The four static palettes are only allocated here.
	 * initPalettes writes their colors at the start of every interpretPcl, and copyPalette copies
	 * values out of them into the working palette.
	 */
	static Rgbquad [] monoPalette = {  new Rgbquad(), new Rgbquad() } ;
	/**
	 * Four entries: black, red, green and white, with a full channel stored as byte -1.
	 */
	static Rgbquad [] quadPalette = {  new Rgbquad(), new Rgbquad(),
                        			  new Rgbquad(), new Rgbquad() } ;
	
	/**
	 * Entry i has red full when bit 0 of i is set, green for bit 1 and blue for bit 2. So entry 5
	 * (binary 101) is red plus blue and entry 7 is white.
	 */
	static Rgbquad [] rgbPalette = {  new Rgbquad(), new Rgbquad(), new Rgbquad(),
                      	   			  new Rgbquad(), new Rgbquad(), new Rgbquad(),
                      	   			  new Rgbquad(), new Rgbquad() } ;
	
	/**
	 * Each entry is the channel-wise complement of rgbPalette at the same index. Entry 1 is (0,
	 * FF, FF) against (FF, 0, 0), and entry 0 is white.
	 */
	static Rgbquad [] invertedPalette = {  new Rgbquad(), new Rgbquad(), new Rgbquad(),
                    	   			  new Rgbquad(), new Rgbquad(), new Rgbquad(),
                    	   			  new Rgbquad(), new Rgbquad() } ;
	
	
	/**
	 * Copies the red, green, blue and reserved bytes of the first entries elements of src into the
	 * Rgbquad objects already in dst. Anything sharing dst, such as dib.pRgb, which is the working
	 * colors array, sees the new values. Both arrays need at least entries elements. Elements
	 * beyond that keep their old values, so copying the two-entry palette into 256 colors changes
	 * only indices 0 and 1.
	 */
	static void copyPalette(Rgbquad [] src, Rgbquad [] dst, int entries) {

		if ( null == dst ) {
		    dst = new Rgbquad[entries];
		    for ( int w = 0; w < entries; w++ ) {
		    	dst[w] = new Rgbquad();
		    }
		}
		
		for ( int t = 0; t < entries; t++ ) {
		    dst[t].rgbRed = src[t].rgbRed;
		    dst[t].rgbGreen = src[t].rgbGreen;
		    dst[t].rgbBlue = src[t].rgbBlue;
		    dst[t].rgbReserved = src[t].rgbReserved;
		}	
	}

	/**
	 * Restores a palette saved by the 17005 or 17023 cases. A linear scan takes the first entry
	 * whose id equals n. The entry's color mode then goes to ctx.imageHeight, its id to
	 * ctx.imageWidth, its configuration to ctx.header and its 256 colors into the working palette.
	 * With no match, nothing changes.
	 */
	static void selectPalette(PaletteEntry [] table, int n, Rgbquad [] colors, RenderContext ctx ) {
		
		int t = 0;
		while ( t < table.length && table[t].id != n )
			t++;
		
		// t reaches table.length only when the scan found no entry with id n.
		if ( t == table.length )
			return;
		
		ctx.imageHeight = table[t].colorMode;
		ctx.imageWidth = table[t].id;
		ctx.header = table[t].config;
		// All 256 entries are copied; the saving cases provide them by allocating 256 colors for
		// each entry they fill.
		copyPalette(table[t].colors, colors, 256);
	}
	
	/**
	 * Frees downloaded fonts. It walks ctx.fontSlots from index 0 while the slots are non-null, at
	 * most 112 of them. Each slot whose version is 1, or every visited slot when force is 1, loses
	 * its glyph records, bitmaps, images and advance widths and is then set to null. Case 5005
	 * sets version 1 and 5006 sets 0, so the non-forced call made by a reset removes only fonts
	 * marked by 5005. Slots after the first null one are not visited.
	 */
	static void releaseCachedPatterns( RenderContext ctx, int force ) {
		
		int t = 0;
		int w;
			
		while ( t < 112 && null != ctx.fontSlots[t] ) {
							
			if ( 1 == ctx.fontSlots[t].version || 1 == force ) {
				
				for ( w = 0; w < 255; w++ ) {
					
					if ( null != ctx.fontSlots[t].glyphBitmaps[w] ) {
						ctx.fontSlots[t].glyphBitmaps[w] = null;
					}
					
					if ( null != ctx.fontSlots[t].glyphs[w] ) {
						ctx.fontSlots[t].glyphs[w] = null;
					}
					
					// images holds 112 entries while w runs up to 254, so the length check keeps
					// the index inside that array.
					if ( w < ctx.fontSlots[t].images.length && null != ctx.fontSlots[t].images[w] ) {
						ctx.fontSlots[t].images[w] = null;
					}
					
					// The advance widths are cleared on the first pass of the loop; later passes
					// find them already null.
					if ( null != ctx.fontSlots[t].fontHeader.advanceWidths ) {
						ctx.fontSlots[t].fontHeader.advanceWidths = null;
					}
				}
				ctx.fontSlots[t] = null;
			}					
			t++;
		}		
	}
	
	/**
	 * Counts pages by running scanPages over the whole file with a fresh RenderContext and
	 * ParserState and a target of 9999. The scan therefore ends at end of data unless 9999 pages
	 * are found first. The count comes back in the one-element array pages. scanPages' own return
	 * value, -11 when the target is not reached, is not used here.
	 */
	static private int countPages( SnbdFileio f ) {
		
		int [] pages = new int[1];
		pages[0] = 0;
		
		// The window is one padding block longer than the data area and is pre-filled with escape
		// bytes (27). A file shorter than the window is therefore followed by escapes, and four
		// escapes in a row mark end of data for the parsing loops.
		byte [] inBuffer = new byte[inputBufferSize + bufferPadding];
		// Argument buffer for scanPages, sized like the window so that the longest parameter or
		// binary block dataLength allows still fits.
		byte [] buf = new byte[inputBufferSize];
		SnbdUtil.Fmemset(inBuffer, 27, inputBufferSize);

		int read = f.readFully(inBuffer, 0, inputBufferSize );
		
		// Data rejected by this leading-byte test, and an empty read, both return -3 before any
		// parsing.
		if ( (inBuffer[0] != 0x40 && inBuffer[1] != 0x50 &&
				inBuffer[2] != 0x4a && inBuffer[3] != 0x4c ) && 
			(inBuffer[0] != 27 && inBuffer[1] != 27 &&
					inBuffer[2] != 27 &&inBuffer[3] != 27 ) ||
					read == 0 ) {
			return -3;
		}
		
		RenderContext ctx = new RenderContext();
		PclRenderer.resetState( ctx );
		
		scanPages(new ParserState(), ctx, f, 9999, inBuffer, buf, pages );
		
		// Data that passes the test but counts no page still reports one page, for example a file
		// of settings commands that never mark the page.
		if ( pages[0] == 0 )
			pages[0] = 1;
		
		return pages[0];			
	}
	
	/**
	 * Boxed form of countPages for callers that need an Integer. It gives the same results,
	 * including -3 for rejected data.
	 */
	public static Integer get_pcl_pages(SnbdFileio f) {		
		return new Integer(countPages(f));		
	}
	
	/**
	 * Stores the resolution and depth both in this class's statics and as the Snowbnd defaults,
	 * which decodePage and extractText later read back. extra is ignored and 0 is always returned.
	 */
	@Override
	public int setDocumentInput(int res, int bits, int extra, Snowbnd snowbnd) {
		
		set_pcl_input(res, bits);
		
		snowbnd.setDefaultResolution(res);
		snowbnd.setDefaultDepth(bits);
		
		return 0;
	}

		
	/**
	 * Accepts only depths 1, 8 and 24 and keeps the previous depth for any other value. Any
	 * resolution is taken, including 0, for which createDIB later substitutes 300. Always returns
	 * 0.
	 */
	public static int set_pcl_input(int resolution, int depth) {
		
		if ( depth == 1 || depth == 8 || depth == 24 ) {
			pcl.depth = depth;
		}
		pcl.resolution = resolution;
		pcl.pageResolution = resolution;
		
		return 0;
	}
	
	/**
	 * Restores the identity character map, where code t maps to character t for all 256 codes, and
	 * sets symbol set 0. Every symbol-set case starts here before overriding single codes, so
	 * overrides from an earlier set never carry into the next one.
	 */
	static void resetSymbolSet( RenderContext ctx ) {
		
        for ( int t = 0; t < 256; t++ ) {
        	ctx.charBuffer[t] = (char)t;
        }
        ctx.symbolSet = 0;
	}
	
	/**
	 * Decodes one page and returns 0 or a negative status. targetPage, masked to its low 23 bits,
	 * counts the pages scanPages skips first, so 0 decodes the first page and 2 the third. The
	 * loop parses one command at returnValue, advances by its length, applies it in the switch and
	 * refills the window when near its end. It stops when bufferReady becomes 0: at end of data,
	 * or on a page-ending command or form feed once something has been drawn. The page is then
	 * finished as an image or closed in the text stream.
	 */
	static int interpretPcl( ParserState pState, int targetPage, Snowbnd snowbnd, SnbdFileio dataFile ) {
		// Number of entries on the cursor push stack cursorStates, from 0 to 20.
		int usedCursorStates = 0;
		// Row counter returned by drawRaster, set back to 0 whenever the raster buffer is cleared.
		int rasterLine = 0;
		// Set once the automatic macro has been started at end of data, so it runs at most once
		// per decode.
		int macroStarted = 0;
		// Shared with the parsers. 1 means the next parse starts at an escape byte or at plain
		// text. 0 means the previous parameter ended in a lowercase letter, so the next one
		// continues the same escape sequence without a new escape byte.
		int [] rerunFlag = new int[1];
		int pageCount = 0;
		// Parts of one palette entry, collected from commands 17000 to 17003.
		int paletteIndex = 0;
		int red = 0;
		int green = 0;
		int blue = 0;
		// One bit per part given: index 1, red 2, green 4, blue 8. When all four are set the mask
		// is 15 and the entry is written after the switch, so the four parts may arrive in any
		// order.
		int paletteMask = 0;
		int indexBit = 1;
		int redBit = 2;
		int greenBit = 4;
		int blueBit = 8;
		// Palette id given by 17015 and used when 17023 saves the working palette.
		int paletteId = 0;
		// Top of pushedPalettes. A push increments this before writing, so slot 0 is never pushed
		// into, and a pop with nothing pushed finds slot 0 without colors and does nothing.
		int pushedPaletteCount = 0;
		// Highest slot index written in savedPalettes.
		int savedPaletteCount = 0;
		// HP-GL/2 graphics state. The mode-entry cases seed it from the PCL state, and the
		// PclRenderer drawing calls read and update it.
		RenderState hpgl = new RenderState();
		// 32 slots in each table; an id of -1 marks a free slot.
		PaletteEntry [] pushedPalettes = new PaletteEntry[32];
		PaletteEntry [] savedPalettes = new PaletteEntry[32];
		// Working 256-entry palette. dib.pRgb points to this same array, so every palette change
		// below also changes the palette the page is written with.
		Rgbquad [ ] colors = new Rgbquad[256];
		int [] commandId = new int[1];
		int multiByteCount;
		int result;
		
		// Keeps the low 23 bits, giving a value from 0 to 8388607.
		targetPage &= 0x7FFFFF;
		
		// The static palettes are refilled on each decode, before anything copies from them.
		initPalettes();
		
		// Every pushed and saved slot starts with id -1, which the saved-palette lookup in 17005
		// treats as the first free slot.
		for ( int t = 0; t < 32; t++ ) {
			savedPalettes[t] = new PaletteEntry();
			savedPalettes[t].id = -1;
			pushedPalettes[t] = new PaletteEntry();
			pushedPalettes[t].id = -1;
		}
		
		Dib dib = new Dib();
		
		for ( int t = 0; t < colors.length; t++) {
			colors[t] = new Rgbquad();
		}
		
		// 1-bit output uses black at index 0 and white at index 1. A full channel is written as
		// byte -1, which is 0xFF.
		if ( pState.bitDepth == 1 ) {
			colors[0].rgbRed = 0;
			colors[0].rgbGreen = 0;
			colors[0].rgbBlue = 0;
			colors[0].rgbReserved = 0;
			
			colors[1].rgbRed = -1;
			colors[1].rgbGreen = -1;
			colors[1].rgbBlue = -1;
			colors[1].rgbReserved = 0;
		} else if ( 8 == pState.bitDepth ) {
			for ( int t = 0; t < colors.length; t++ ) {
				colors[t].rgbRed = (byte)t;
				colors[t].rgbGreen = (byte)t;
				colors[t].rgbBlue = (byte)t;
				colors[t].rgbReserved = 0;
			}
		} else if ( 24 == pState.bitDepth ) {	
			copyPalette(rgbPalette, colors, rgbPalette.length);
			for ( int t = 8; t < 255; t++ ) {
				colors[t].rgbRed = -1;
				colors[t].rgbGreen = -1;
				colors[t].rgbBlue = -1;
				colors[t].rgbReserved = 0;
			}
		}
			
		// Forty-byte bitmap info header with one plane, no compression and the requested depth.
		// createDIB fills in width, height, resolution and image size once the page size and
		// orientation are known.
		dib.header = new Dib_Head();
		dib.header.biSize = 40;
		dib.header.biPlanes = 1;
		dib.header.biBitCount = (short)pState.bitDepth;
		dib.header.biCompression = 0;
		dib.header.biClrUsed = 0;
		dib.header.biClrImportant = 0;
		dib.pRgb = colors;	     	

		// Same padded, escape-filled window as countPages uses.
		byte [] inBuffer = new byte[ inputBufferSize+bufferPadding ];
		SnbdUtil.Fmemset(inBuffer, 27, inputBufferSize);
		
		// buf is another name for inBuffer. The end-of-data and form-feed tests below therefore
		// read the current window, including refilled or macro-swapped content.
		byte []buf = inBuffer;
		// Each command's parameter lands here NUL-terminated. Binary-data commands store the byte
		// count, a 0 byte and then the data.
		byte [] argBuf = new byte[ inputBufferSize ];
		// Raster row buffer, kept across rows and cleared explicitly by the compression and raster
		// cases.
		byte [] rasterBuffer = new byte[rasterBufferSize];
		for ( int t = 0; t < rasterBuffer.length; t++ ) {
			rasterBuffer[t] = 0;
		}
		
	    int bufferReady = dataFile.readFully(inBuffer, 
	    		dataFile.seek( 0, inputBufferSize ), inputBufferSize );
	    // bytesRead totals the bytes taken from the file. bufferReady starts as the first read's
	    // count. It is then reused as each command's length and as the loop's continue flag, which
	    // any case sets to 0 to end the page.
	    int bytesRead = bufferReady;
	    int returnValue = 0;
	    
	    // Same leading-byte test as countPages; rejected data or an empty read return -3.
	    if ( (inBuffer[0] != 0x40 && inBuffer[1] != 0x50 &&
				inBuffer[2] != 0x4a && inBuffer[3] != 0x4c ) && 
			(inBuffer[0] != 27 && inBuffer[1] != 27 &&
					inBuffer[2] != 27 &&inBuffer[3] != 27 ) ||
					bufferReady == 0 ) {
	    	return -3;
	    }		
		
		// Up to 20 saved cursor positions for the push and pop cases 3000 and 3001; pushes beyond
		// 20 are ignored.
		CursorState [ ] cursorStates = new CursorState[20];
		for ( int t = 0; t < 20; t++ ) {
			cursorStates[t] = new CursorState();
		}
			
		RenderContext ctx = new RenderContext();
		// paletteSize carries the page index into createDIB, which passes it to
		// docext.snbd_start_page when extracting text.
		ctx.paletteSize = targetPage;
		PclRenderer.resetState( ctx );
		// The page size defaults to 8.5 by 11 inches for both PCL and HP-GL/2 until a page-size
		// command changes it.
		ctx.pageWidthInches = 8.5;
		ctx.pageHeightInches = 11.0;
		hpgl.pageWidth = 8.5;
		hpgl.pageHeight = 11.0;
		
		PclRenderer.resetState( ctx );		
		ctx.dib = dib;
		
		// Parsing starts in PCL mode. scanPages may leave ctx in HP-GL/2 mode, and the main loop
		// then continues in that mode.
		ctx.parserMode = 0;		
		// locate target page
		if ( targetPage != 0 ) {
			// scanPages skips the pages before the target, using the same window and argument
			// buffer. It returns the offset of the target page's first byte, which becomes the
			// parse position, or -11 when the data ends first.
			int [] ref = new int[1]; ref[0] = pageCount;
			returnValue = scanPages( pState, ctx, dataFile, targetPage, inBuffer, argBuf, ref );
			pageCount = ref[0];
			
			if ( returnValue < 0 ) {
				return returnValue;
			}
		}
		
		// 0 means there is no output page yet. createDIB sets it to 1 on the first command that
		// marks the page, and the page-ending cases stop the loop only once it is 1.
		ctx.dibFlags = 0; 					
        rerunFlag[0] = 1;
        while ( bufferReady > 0 ) {
        	// Clearing the first byte keeps a command that takes no parameter from reading the
        	// previous command's text.
        	argBuf[0] = 0;
        	
        	// mode 0 parses PCL, mode 1 parses HP-GL/2
        	if ( ctx.parserMode == 0 ) {
        		bufferReady = parseCommand(inBuffer, returnValue, 
        				                   argBuf, commandId, rerunFlag );
        	} else if ( ctx.parserMode == 1 ) {
        		bufferReady = parseEscape(inBuffer, returnValue, 
        				                  argBuf, commandId, rerunFlag );
        	}

           	// 65535 is the parsers' id for unrecognised bytes. Its length is not applied here,
           	// because the default case steps over those bytes itself.
           	multiByteCount = commandId[0];
        	if ( multiByteCount != 65535 ) {
        		returnValue += bufferReady; 
        	}
    		    	
            switch( multiByteCount ) {
            
            	case 0: {
            		// Printer reset. It restores units of 300 per inch, resolution, raster
            		// resolution, margins, cursor, orientation, symbol set and pitch, and releases
            		// fonts marked by 5005. Once the output page exists, the reset also ends the
            		// page loop.
            		ctx.recording = false;
            		ctx.unitOfMeasure = 300;
            		ctx.resolution = resolution;
            		ctx.rasterResolution = resolution; 
            		ctx.condensedFlag = 0;
            		ctx.dashLength = 1;
            		ctx.clipMode = 1;
            		ctx.aspectRatio = 0.0;
            		resetSymbolSet( ctx );
            		ctx.orientation = 0;
            		ctx.rasterRotation = 0;
            		releaseCachedPatterns(ctx, 0 );
            		ctx.fontSlotCount = -1;
            		ctx.pageOffsetX = 0;
            		// Half an inch, which is 150 rows at 300 dpi.
            		ctx.topMargin = (int)(0.5 * ctx.resolution);
            		ctx.pageOffsetY = 0;
            		ctx.posY = 0.0;
            		ctx.posX = 0.0;
            		// Default vertical motion index of 8; the line-feed case shows what it means
            		// in rows.
            		ctx.verticalMotionIndex = 8.0;
 
            		if ( 1 == ctx.dibFlags ) {
            			bufferReady = 0;
            		}
            		
            		ctx.condensedFlag = 0;
            		ctx.symbolSet = 0;
            		ctx.aspectRatio = 0.0;
            		break;
            	}
            	
            	// Recognised commands with no effect on the output; they are consumed and change
            	// nothing.
            	case 1: case 4: case 5: case 14: case 100: case 1011:
            	case 1022: case 1023: case 1024: case 1025: case 1026: case 1027:
            	case 1028: case 1029: case 1030: case 1031:
            	case 2007: case 2008: case 2009: case 2010:
            	case 4500: case 4501: case 4502: case 4503: case 4504: case 4505:
            	case 4506: case 4507: case 4508: case 4509: case 4510: case 4511:
            	case 4512: case 4513: case 4514: case 4515: case 4516: case 4517:
            	case 4518: case 4519: case 4520: case 4521: case 4522: case 4523:
            	case 4524: case 4525: case 4526: case 4527: case 4529: case 4531:
            	case 4533: case 5002: case 5003: case 5004: case 5007: case 6001:
            	case 8000: case 8003: case 8011: case 9002: case 9003:
            	case 12001: case 12002: case 12003: case 12004: case 12005:
            	case 12006: case 12007: case 12008:
            	case 13000: case 13001: case 13002: case 13003: case 13004:
            	case 13005: case 13100: case 14000: case 14001: case 15000:
            	case 15001: case 16006: case 16007: case 16008: case 16009:
            	case 16010: case 17010: case 17011: case 17020: case 17021:
            	case 17022: case 17040: case 17041: case 17042: case 17043:
            	case 17044: case 17045: case 17046: case 17047: case 17048:
            	case 17049: case 17050: case 17051: case 17052: case 17053:
            	case 17054: case 17055: case 17056: case 17057: case 17058:
            	case 17059: case 18103: case 18108: case 18109: case 18201:
            	case 18303:
            		break;
            	
            	case 2: {
            		// The parameter is in 1/720 inch, and integer division truncates: 100 at 300
            		// dpi gives 30000 / 720 = 41 pixels.
            		ctx.pageOffsetX = pcl.parseInt(argBuf) * ctx.resolution / 720;
            		break;
            	}
            	
            	case 3: {
            		// Vertical counterpart of the offset above, with the same units and
            		// truncation.
            		ctx.pageOffsetY = pcl.parseInt(argBuf) * ctx.resolution / 720;
            		break;
            	}
                
            	case 6: {
            		// Units per inch for the unit-based cursor moves and rectangle sizes below; a
            		// reset sets it back to 300.
            		ctx.unitOfMeasure = pcl.parseInt(argBuf);
            		break; 
            	}
            	
            	case 10:
            	case 17:
            	case 1000: {
            		// Page-ending commands, including form feed (17), stop the loop only once the
            		// output page exists. Before anything has been drawn they change nothing and
            		// parsing continues.
            		if ( 1 == ctx.dibFlags ) {
            			bufferReady = 0;
            		}
            		break; 
            	}
            	
               	case 15: {            
               		// A line feed moves down by verticalMotionIndex / 48 inch. With the default 8
               		// at 300 dpi that is 8 * 300 / 48 = 50 rows, six lines per inch.
               		ctx.posY += ctx.verticalMotionIndex * ctx.resolution / 48.0;
               		break; 
               	}
               	
                case 16: {
                	// A carriage return goes to the left edge without moving down.
                	ctx.posX = 0.0;
                	break; 
                }
                
            	case 1001:
            	case 1002: {
            		// Ends the page only when earlier pages were skipped to reach this one and the
            		// output page exists; on the first page these commands are ignored.
            		if ( 0 < targetPage && 1 == ctx.dibFlags ) {
                    	bufferReady = 0;
                    }
            		break;
            	}
            	
            	case 1003: {
            		// Page-size commands set width and height in inches, and createDIB multiplies
            		// by the resolution: 8.5 by 11 at 300 dpi gives 2550 by 3300 pixels. They
            		// affect the output only when they come before the first mark.
            		ctx.pageWidthInches = 7.25;
                    ctx.pageHeightInches = 11.0;
            		break;
            	}
            	
            	case 1004: {
            		ctx.pageWidthInches = 8.5;
            		ctx.pageHeightInches = 11.0;
            		break; 
            	}
            	
                case 1005: { 
                	ctx.pageWidthInches = 8.5;
                	ctx.pageHeightInches = 14.0;
                	break; 
                }
                
                case 1006: {
                	ctx.pageWidthInches = 8.266;
                	ctx.pageHeightInches = 11.69;
                	break; 
                }
                
                case 1007: { 
                	ctx.pageWidthInches = 3.87;
                	ctx.pageHeightInches = 7.5;
                	break; 
                }
                
                case 1008: { 
                	ctx.pageWidthInches = 4.1233;
                	ctx.pageHeightInches = 9.5;
                	break; 
                }
                
                case 1009: { 
                	ctx.pageWidthInches = 4.33;
                	ctx.pageHeightInches = 8.66;
                	break; 
                }
                
                case 1010: { 
                	ctx.pageWidthInches = 6.376;
                	ctx.pageHeightInches = 9.01;
                	break; 
                }
                
                case 1012: {
                	ctx.printDirection = pcl.parseInt(argBuf);
                	break;
                }
            
                case 1013: {
            		// Top margin given in lines. lines * units * motion index is truncated,
            		// divided by 48 in integer arithmetic, then scaled from units to pixels. With
            		// 3 lines, 300 units, index 8 and 300 dpi: 3 * 300 * 8 = 7200, then / 48 =
            		// 150, then * 1.0 = 150 rows.
            		int position = (int)((int)(pcl.parseInt(argBuf) * ctx.unitOfMeasure * ctx.verticalMotionIndex) / 48
            				* ((float)ctx.resolution / ctx.unitOfMeasure));
            		
            		// A negative result, or one at or past the page height in pixels, is ignored
            		// and the previous margin stays.
            		if ( position >= 0 && 
            				position < ctx.pageHeightInches * ctx.resolution ) {
                		ctx.topMargin = position;
                    }
            		break;
                }
                
                case 1014: {
                	ctx.textLength = pcl.parseInt(argBuf);
                	break;
                }
                
            	case 1015: {
            		// resolution / unitOfMeasure is an integer division. With both at 300 the
            		// factor is 1, so a parameter of 100 gives 100 / 4.0 = 25 pixels.
            		ctx.leftMargin = (int)(pcl.parseInt(argBuf) * (ctx.resolution / ctx.unitOfMeasure) / 4.0);
            		break; 
            	}
            	
            	case 1016: {
            		ctx.rightEdge = pcl.parseInt(argBuf);
            		break;
            	}
                
                case 1017: {                  	
                	// Clears the horizontal margins. The left margin becomes a quarter inch (75
                	// pixels at 300 dpi) and the right edge the full width (2550 pixels for 8.5
                	// inches at 300 dpi).
                	ctx.leftMargin = (int)(ctx.resolution * 0.25);
                	ctx.rightEdge = (int)(ctx.pageWidthInches * ctx.resolution);
                	break;
                }
                
                case 1018: { 
                	ctx.perforationSkip = 1;              	
                	break;
                }
                
                case 1019: {
                	ctx.perforationSkip = 0;
                	break; 
                }
                
                case 1020: {
                	// Column width in 1/120 inch, used by the column moves in 2003.
                	ctx.horizontalSpacing = pcl.parseDouble(argBuf);
                	break;
            	}
                
                case 1021: {
                	// Line spacing in 1/48 inch, used by line feed, half-line feed, line moves and
                	// the top margin.
                	ctx.verticalMotionIndex = pcl.parseDouble(argBuf);
                	break;
            	}
                
                case 1032: { 
                	// Two ids select 0 degrees and two select 90; createDIB swaps page width and
                	// height for 90.
                	ctx.orientation = 0;
                	break; 
                }
                	
                case 1033: { 
                	ctx.orientation = 90;
                	break; 
                }
                
                case 1034: { 
                	ctx.orientation = 0;
                	break; 
                }
                	
                case 1035: { 
                	ctx.orientation = 90;
                	break; 
                }
                
            	case 1036: { 
            		if ( 1 == ctx.dibFlags ) {
                    	bufferReady = 0;
                    }
            		break; 
                }
            	
            	case 2000: {
            		// Vertical move in lines. The row height is motion index * resolution / 48
            		// plus 0.9, truncated, so 8 at 300 dpi gives 50.9, which becomes 50. A leading
            		// '+' or '-' (bytes 43 and 45) makes the move relative; otherwise the cursor
            		// is set absolutely.
            		ctx.unitMode = 0;
            		int rowHeight = (int)(ctx.resolution * ctx.verticalMotionIndex / 48.0 + 0.9);
            		
            		if ( argBuf[0] != 43 && argBuf[0] != 45 ) {
            			ctx.posY = (int)(pcl.parseInt(argBuf) * rowHeight + 0.5);
            		} else {
            			ctx.posY += (double)(int)(pcl.parseInt(argBuf) * rowHeight + 0.5);
            		}
            		
            		// keep the cursor on the page
            		if ( ctx.posY + ctx.topMargin + ctx.pageOffsetY > ctx.resolution * ctx.pageHeightInches ) {
            			// When the move would pass the page bottom, the cursor is clamped so one
            			// line of the current font still fits. Without a graphics context that
            			// height is 0, so at 300 dpi, 11 inches and a 150-row top margin the
            			// cursor stops at row 3150.
            			int height = null != ctx.graphics2D ? ctx.graphics2D.getFontMetrics().getHeight() : 0;
            			ctx.posY = (int)(ctx.resolution * ctx.pageHeightInches - ctx.topMargin - ctx.pageOffsetY - height);
            		}
            		break;
            	}
            	
            	case 2001: {
            		// Vertical move in units: parameter * resolution / unitOfMeasure, so 600 units
            		// at 300 per inch and 300 dpi move 600 rows. The sign rule is the same as for
            		// line moves.
            		ctx.unitMode = 1;
            		if ( argBuf[0] != 43 && argBuf[0] != 45 ) {
            			ctx.posY = (double)(pcl.parseInt(argBuf) * ctx.resolution) / ctx.unitOfMeasure;
            			break;
            		}
            		ctx.posY += (double)(pcl.parseInt(argBuf) * ctx.resolution) / ctx.unitOfMeasure;
            		break;
            	}
            	
            	case 2002: {
            		// Vertical move in 1/720 inch; 720 at 300 dpi is 300 rows. The absolute form
            		// rounds the parameter to a whole number before scaling.
            		ctx.unitMode = 2;
            		if ( argBuf[0] != 43 && argBuf[0] != 45 ) {
            			ctx.posY = (int)(pcl.parseDouble(argBuf) + 0.5) * ctx.resolution / 720.0;
            			break;
            		}
            		ctx.posY += pcl.parseInt(argBuf) * ctx.resolution / 720.0;
            		break;
            	}
            	
            	case 2003: {
            		// Horizontal move in columns, each horizontalSpacing / 120 inch wide. 10
            		// columns at spacing 12 and 300 dpi move 10 * 300 * 12 / 120 = 300 pixels.
            		ctx.unitMode = 0;
            		if ( argBuf[0] != 43 && argBuf[0] != 45 ) {
            			ctx.posX = pcl.parseInt(argBuf) * ctx.resolution * ctx.horizontalSpacing / 120.0;
            			break;
            		}
            		ctx.posX += pcl.parseInt(argBuf) * ctx.resolution * ctx.horizontalSpacing / 120.0;
            		break;
            	}
            	
            	case 2004: {
            		// Horizontal move in units, converted the same way as the vertical unit move.
            		ctx.unitMode = 1;
            		if ( argBuf[0] != 43 && argBuf[0] != 45 ) {
            			ctx.posX = (double)(pcl.parseInt(argBuf) * ctx.resolution) / ctx.unitOfMeasure;
            			break;
            		}
            		ctx.posX += (double)(pcl.parseInt(argBuf) * ctx.resolution) / ctx.unitOfMeasure;
            		break;
            	}
            	
            	case 2005: {
            		// Horizontal move in 1/720 inch; 720 at 300 dpi is 300 pixels.
            		ctx.unitMode = 2;
            		if ( argBuf[0] != 43 && argBuf[0] != 45 ) {
            			ctx.posX = pcl.parseInt(argBuf) * ctx.resolution / 720.0;
            			break;
            		}
            		ctx.posX += pcl.parseInt(argBuf) * ctx.resolution / 720.0;
            		break;
            	}
            	
            	case 2006: {
            		// Half-line feed: 8 * 300 / 96 = 25 rows with the default motion index at 300
            		// dpi.
            		ctx.posY += ctx.verticalMotionIndex * ctx.resolution / 96.0;
            		break;
            	}
            	
            	// push cursor position
            	case 3000: {
            		// Positions are stored truncated to whole pixels, together with the raster
            		// offset, mode and width; a 21st push is dropped.
            		if ( 20 > usedCursorStates ) {
            			cursorStates[usedCursorStates].position.x = (int)ctx.posX;
            			cursorStates[usedCursorStates].position.y = (int)ctx.posY;
            			cursorStates[usedCursorStates].rasterYOffset = ctx.rasterYOffset;
            			cursorStates[usedCursorStates].rasterMode = ctx.rasterMode;
            			cursorStates[usedCursorStates].rasterWidth = ctx.rasterWidth;
            			usedCursorStates++;
            		}
            		break;
            	}
            	
            	// pop cursor position
            	case 3001: {
            		// A pop with an empty stack changes nothing.
            		if ( usedCursorStates != 0 ) {
            			usedCursorStates--;
            			ctx.posX = cursorStates[usedCursorStates].position.x;
            			ctx.posY = cursorStates[usedCursorStates].position.y;
            			ctx.rasterYOffset = cursorStates[usedCursorStates].rasterYOffset;
            			ctx.rasterMode = cursorStates[usedCursorStates].rasterMode;
            			ctx.rasterWidth = cursorStates[usedCursorStates].rasterWidth;
            		}
            		break;
            	}
            	
            	case 4003: case 4005: case 4006: case 4007: case 4008: case 4009:
            	case 4010: case 4011: case 4012: case 4013: case 4014: case 4015:
            	case 4016: case 4017: case 4018: case 4019: case 4020: case 4021:
            	case 4022: {
            		// Symbol sets that need no remapped codes only reset to the identity map.
            		resetSymbolSet( ctx );
            		break;
            	}
            	
            	case 4004: {
            		resetSymbolSet( ctx );
            		// After the reset, ctx.symbolSet records 2 instead of 0.
            		ctx.symbolSet = 2;
            		break;
            	}
            	
            	case 4023: {
            		// Remaps single codes, all at 161 or above, to Latin-1 characters; every other
            		// code keeps its identity mapping.
            		resetSymbolSet( ctx );
            		ctx.charBuffer[189] = '\u00a7';
            		ctx.charBuffer[214] = '\u00f8';
            		ctx.charBuffer[215] = '\u00e6';
            		ctx.charBuffer[212] = '\u00e5';
            		ctx.charBuffer[204] = '\u00e4';
            		ctx.charBuffer[216] = '\u00c4';
            		ctx.charBuffer[201] = '\u00e8';
            		ctx.charBuffer[206] = '\u00f6';
            		ctx.charBuffer[207] = '\u00fc';
            		ctx.charBuffer[173] = '\u00d9';
            		ctx.charBuffer[218] = '\u00d6';
            		ctx.charBuffer[200] = '\u00e0';
            		ctx.charBuffer[219] = '\u00dc';
            		ctx.charBuffer[211] = '\u00c6';
            		ctx.charBuffer[208] = '\u00c5';
            		ctx.charBuffer[168] = '\u00b4';
            		ctx.charBuffer[161] = '\u00ed';
            		ctx.charBuffer[166] = '\u00aa';
            		ctx.charBuffer[197] = '\u00e9';
            		ctx.charBuffer[210] = '\u00d8';
            		ctx.charBuffer[247] = '\u00bc';
            		ctx.charBuffer[248] = '\u00bd';
            		break;
            	}
            	
            	case 4024: {
            		// Records symbol set 22 and remaps codes from 21 to 218; codes 191, 192, 217
            		// and 218 all map to the same middle dot.
            		resetSymbolSet( ctx );
            		ctx.symbolSet = 22;
            		ctx.charBuffer[214] = '\u00f8';
            		ctx.charBuffer[210] = '\u00d8';
            		ctx.charBuffer[145] = '\u00e6';
            		ctx.charBuffer[179] = '|';
            		ctx.charBuffer[196] = '\u0096';
            		ctx.charBuffer[134] = '\u00e5';
            		ctx.charBuffer[143] = '\u00c5';
            		ctx.charBuffer[21] = '\u00a7';
            		ctx.charBuffer[217] = '\u00b7';
            		ctx.charBuffer[218] = '\u00b7';
            		ctx.charBuffer[191] = '\u00b7';
            		ctx.charBuffer[192] = '\u00b7';
            		ctx.charBuffer[146] = '\u00c6';
            		ctx.charBuffer[141] = '\u00ec';
            		ctx.charBuffer[200] = '\u00e0';
            		ctx.charBuffer[201] = '\u00e8';
            		break;
            	}
            	
            	case 4025: {
            		resetSymbolSet( ctx );
            		// Remaps three codes only; all others stay identity.
            		ctx.charBuffer[155] = '\u00f8';
            		ctx.charBuffer[157] = '\u00d8';
            		ctx.charBuffer[250] = '\u00b7';
            		break;
            	}
            	
            	case 4026: {
            		resetSymbolSet( ctx );
            		// Remaps thirteen codes between 129 and 250 to accented Latin-1 letters and a
            		// middle dot.
            		ctx.charBuffer[155] = '\u00f8';
            		ctx.charBuffer[142] = '\u00c4';
            		ctx.charBuffer[211] = '\u00cb';
            		ctx.charBuffer[216] = '\u00cf';
            		ctx.charBuffer[153] = '\u00d6';
            		ctx.charBuffer[154] = '\u00dc';
            		ctx.charBuffer[132] = '\u00e4';
            		ctx.charBuffer[134] = '\u00e5';
            		ctx.charBuffer[137] = '\u00eb';
            		ctx.charBuffer[139] = '\u00ef';
            		ctx.charBuffer[148] = '\u00f6';
            		ctx.charBuffer[129] = '\u00fc';
            		ctx.charBuffer[250] = '\u00b7';
            		break;
            	}
            	
            	case 4027: {
            		ctx.mode = 0;
            		break;
            	}
            	
            	case 4028: {
            		ctx.mode = 1;
            		break;
            	}
            	
            	case 4029: {
            		// The pitch is given directly. horizontalSpacing is set to 0, so column moves
            		// (2003) compute a distance of 0 until a spacing is set again.
            		ctx.aspectRatio = pcl.parseDouble(argBuf);
            		ctx.horizontalSpacing = 0.0;
            		break;
            	}
            	
            	case 4030: {
            		// Three commands set fixed pitches of 10, 16.5 and 12, and each also clears
            		// the column width.
            		ctx.aspectRatio = 10.0;
            		ctx.horizontalSpacing = 0.0;
            		break;
            	}
            	
            	case 4031: {
            		ctx.aspectRatio = 16.5;
            		ctx.horizontalSpacing = 0.0;
            		break;
            	}
            	
            	case 4032: {
            		ctx.aspectRatio = 12.0;
            		ctx.horizontalSpacing = 0.0;
            		break;
            	}
            	
            	case 4033: {
            		// Point size. A value below 1, which truncates to 0, falls back to 3600 /
            		// resolution, which is 12.0 at 300 dpi.
            		ctx.pointSize = pcl.parseDouble(argBuf);
            		if ( 0 == (int)ctx.pointSize ) {
            			ctx.pointSize = 3600.0 / resolution;
            		}
            		break;
            	}
            	
            	case 4034: {
            		// Style 0 here and style 1 in 4035, both with condensed off; 4055 and 4056 set
            		// the same styles with condensed on.
            		ctx.fontStyle = 0;
            		ctx.condensedFlag = 0;
            		break;
            	}
            	
            	case 4035: {
            		ctx.fontStyle = 1;
            		ctx.condensedFlag = 0;
            		break;
            	}
            	
            	case 4036: case 4037: case 4038: case 4039: case 4040: case 4041:
            	case 4042: case 4043: case 4044: case 4045: case 4046: case 4047:
            	case 4048: case 4049: case 4050: {
            		// Fifteen ids share this handler, which stores the parameter as the font
            		// weight.
            		ctx.fontWeightValue = pcl.parseInt(argBuf);
            		break;
            	}
            	
            	case 4051: {
            		ctx.fontName = "Courier New";
            		// multiByteCount is 4051 here, and its low byte is 211, so this test always
            		// passes and fontSlotCount returns to -1.
            		if ( (multiByteCount & 0xff) != 80 ) {
            			ctx.fontSlotCount = -1;
            		}
            		ctx.condensedFlag = 0;
            		break;
            	}
            	
            	// typeface selection
            	case 4052:
            	case 4054: {
            		// Typeface numbers are matched on their low byte only. So 258 selects the same
            		// face as 2 (258 & 0xff = 2), which falls to the default name.
            		int typeface = pcl.parseInt(argBuf);
            		ctx.recording = false;
            		
            		switch ( typeface & 0xff ) {
            			case 3:
            				ctx.fontName = "Courier New";
            				ctx.condensedFlag = 0;
            				break;
            			case 6:
            			case 8:
            				ctx.fontName = "Letter Gothic";
            				ctx.condensedFlag = 0;
            				break;
            			case 18:
            			case 101:
            			case 182:
            				ctx.fontName = "Garamond";
            				ctx.condensedFlag = 0;
            				break;
            			case 44:
            				ctx.fontName = "Clarendon";
            				ctx.condensedFlag = 0;
            				break;
            			case 52:
            				// Only this face keeps the condensed flag, choosing between two names
            				// with it, and only it sets ctx.recording; every other face clears
            				// condensed.
            				if ( 1 == ctx.condensedFlag ) {
            					ctx.fontName = "Univers Condensed";
            				} else {
            					ctx.fontName = "Univers";
            				}
            				ctx.recording = true;
            				break;
            			case 170:
            				ctx.fontName = "Wingdings";
            				ctx.condensedFlag = 0;
            				break;
            			case 193:
            				ctx.fontName = "Lucida";
            				ctx.condensedFlag = 0;
            				break;
            			case 218:
            				ctx.fontName = "Arial";
            				ctx.condensedFlag = 0;
            				break;
            			default:
            				ctx.fontName = "Times New Roman";
            				ctx.condensedFlag = 0;
            				break;
            		}
            		
            		// Any face whose low byte is not 80 clears fontSlotCount. A face of 80 gets
            		// the default name but keeps fontSlotCount.
            		if ( (typeface & 0xff) != 80 ) {
            			ctx.fontSlotCount = -1;
            		}
            		break;
            	}
            	
            	case 4053: {
            		ctx.fontName = "Courier";
            		ctx.condensedFlag = 0;
            		break;
            	}
            	
            	case 4055: {
            		ctx.condensedFlag = 1;
            		ctx.fontStyle = 0;
            		break;
            	}
            	
            	case 4056: {
            		ctx.fontStyle = 1;
            		ctx.condensedFlag = 1;
            		break;
            	}
            	
            	// text
            	case 4499: {
            		// Text marks the page, so the output page is created first; a negative status
            		// from createDIB ends the decode.
            		int status = createDIB( dib, snowbnd, ctx, pState );
            		if ( status < 0 ) {
            			return status;
            		}
            		
            		// Copies the argument up to and including its first 0 into an exact-length
            		// array. Setting t to argBuf.length ends the scan.
            		byte [] text = null;
            		for ( int t = 0; t < argBuf.length; t++ ) {
            			if ( argBuf[t] == 0 ) {
            				text = new byte[t + 1];
            				t = argBuf.length;
            			}
            		}
            		System.arraycopy(argBuf, 0, text, 0, text.length);
            		// drawText's return value becomes bufferReady, so a 0 from it ends the page
            		// loop.
            		bufferReady = PclRenderer.drawText( pState, ctx, text );
            		break;
            	}
            	
            	case 4528: {
            		ctx.fontSlotCount = -1;
            		break;
            	}
            	
            	case 4530: {
            		ctx.underline = 1;
            		break;
            	}
            	
            	case 4532: {
            		ctx.underline = 0;
            		break;
            	}
            	
            	case 4558: {
            		// These symbol-set commands also clear fontSlotCount. 4559 records set 15 and
            		// remaps three codes, and 4561 remaps two.
            		resetSymbolSet( ctx );
            		ctx.fontSlotCount = -1;
            		ctx.symbolSet = 629;
            		break;
            	}
            	
            	case 4559: {
            		resetSymbolSet( ctx );
            		ctx.symbolSet = 15;
            		ctx.charBuffer[102] = '\u0097';
            		ctx.charBuffer[45] = '\u00a9';
            		ctx.charBuffer[42] = '\u0099';
            		ctx.fontSlotCount = -1;
            		break;
            	}
            	
            	case 4560: {
            		resetSymbolSet( ctx );
            		ctx.fontSlotCount = -1;
            		break;
            	}
            	
            	case 4561: {
            		resetSymbolSet( ctx );
            		ctx.fontSlotCount = -1;
            		ctx.charBuffer[176] = '\u0093';
            		ctx.charBuffer[177] = '\u0094';
            		break;
            	}
            	
            	case 5000: {
            		// Font id used by defineFontHeader, defineGlyph and the 5005 and 5006 marks.
            		ctx.fontId = pcl.parseInt(argBuf);
            		break;
            	}
            	
            	case 5001: {
            		// A forced release drops every font reachable from slot 0, whatever its
            		// version.
            		releaseCachedPatterns( ctx, 1 );
            		break;
            	}
            	
            	case 5005: {
            		// Marks every slot holding the current font id with version 1, so the
            		// non-forced release at the next reset removes it. 5006 sets version 0, so the
            		// font survives resets.
            		for ( int t = 0; t < 112; t++ ) {
            			if ( null != ctx.fontSlots[t] && ctx.fontSlots[t].id == ctx.fontId ) {
            				ctx.fontSlots[t].version = 1;
            			}
            		}
            		break;
            	}
            	
            	case 5006: {
            		for ( int t = 0; t < 112; t++ ) {
            			if ( null != ctx.fontSlots[t] && ctx.fontSlots[t].id == ctx.fontId ) {
            				ctx.fontSlots[t].version = 0;
            			}
            		}
            		break;
            	}
            	
            	case 6000: {
            		ctx.fontSlotCount = pcl.parseInt(argBuf);
            		break;
            	}
            	
            	case 6002: {
            		// The argument holds the byte count, a 0 and the header bytes.
            		defineFontHeader( ctx, argBuf );
            		break;
            	}
            	
            	case 6003: {
            		// The argument holds the byte count, a 0 and the character record; the
            		// character code comes from 6004.
            		defineGlyph( ctx, argBuf );
            		break;
            	}
            	
            	case 6004: {
            		ctx.characterCode = pcl.parseInt(argBuf);
            		break;
            	}
            	
            	case 7000: {
            		// Six command ids set fixed raster resolutions of 75, 100, 150, 300, 600 and
            		// 200 dpi; a reset sets the raster resolution back to the page resolution.
            		ctx.rasterResolution = 75;
            		break;
            	}
            	
            	case 7001: {
            		ctx.rasterResolution = 100;
            		break;
            	}
            	
            	case 7002: {
            		ctx.rasterResolution = 150;
            		break;
            	}
            	
            	case 7003: {
            		ctx.rasterResolution = 300;
            		break;
            	}
            	
            	case 7004: {
            		ctx.rasterResolution = 600;
            		break;
            	}
            	
            	case 7005: {
            		ctx.rasterResolution = 200;
            		break;
            	}
            	
            	case 8001: {
            		ctx.rasterRotation = 90;
            		break;
            	}
            	
            	case 8002: {
            		ctx.posX = 0.0;
            		break;
            	}
            	
            	case 8004: {
            		// Raster offsets accumulate, so two offsets of 10 move 20 rows; raster end
            		// (8010) sets the offset back to 0.
            		ctx.rasterYOffset += pcl.parseInt(argBuf);
            		break;
            	}
            	
            	case 8005: {
            		// Selecting compression 0, 1 or 2 clears the row buffer and row counter, so no
            		// earlier row carries into the new mode. Selecting 3 (8008) leaves them, and
            		// the buffer is cleared at raster end instead.
            		ctx.compression = 0;
            		for ( int t = 0; t < rasterBuffer.length; t++ ) {
            			rasterBuffer[t] = 0;
            		}
            		rasterLine = 0;
            		break;
            	}
            	
            	case 8006: {
            		ctx.compression = 1;
            		for ( int t = 0; t < rasterBuffer.length; t++ ) {
            			rasterBuffer[t] = 0;
            		}
            		rasterLine = 0;
            		break;
            	}
            	
            	case 8007: {
            		ctx.compression = 2;
            		for ( int t = 0; t < rasterBuffer.length; t++ ) {
            			rasterBuffer[t] = 0;
            		}
            		rasterLine = 0;
            		break;
            	}
            	
            	case 8008: {
            		ctx.compression = 3;
            		break;
            	}
            	
               	// raster row data
               	case 8009: {
               		// The output page has to exist before the first row is drawn.
               		int status = createDIB( dib, snowbnd, ctx, pState );
               		if ( status < 0 ) {
               			return status;
               		}
               		// drawRaster returns the next row counter, which the next 8009 passes back in.
               		rasterLine = PclRenderer.drawRaster( pState, ctx, argBuf, rasterBuffer, colors, rasterLine );
               		break;
               	}
               	
               	case 8010: {
               		// Raster end resets fontSlotCount and the raster offset.
               		ctx.fontSlotCount = -1;
               		ctx.rasterYOffset = 0;
               		
               		if ( 3 == ctx.compression ) {
               			for ( int t = 0; t < rasterBuffer.length; t++ ) {
               				rasterBuffer[t] = 0;
               			}
               		}
               		
               		// inPath is true only during text extraction; there, pending runs are flushed
               		// at raster end.
               		if ( pState.inPath ) {
               			PclRenderer.flushRuns( pState, ctx );
               		}
               		break;
               	}
               	
               	case 8012: {
               		ctx.rasterWidth = pcl.parseInt(argBuf);
               		break;
               	}
               	
               	case 8013: {
               		// Clears the row buffer and counter; the parser has already copied this
               		// command's data into argBuf.
               		for ( int t = 0; t < rasterBuffer.length; t++ ) {
               			rasterBuffer[t] = 0;
               		}
               		rasterLine = 0;
               		break;
               	}
               	
               	case 9000: {
               		ctx.red = 0;
               		ctx.green = 0;
               		ctx.blue = 0;
               		break;
               	}
               	
               	case 9001: {
               		ctx.red = 255;
               		ctx.green = 255;
               		ctx.blue = 255;
               		break;
               	}
               	
               	case 9004: {
               		ctx.dashLength = 1;
               		break;
               	}
               	
               	case 9005: {
               		ctx.dashLength = 0;
               		break;
               	}
               	
               	case 9006: {
               		ctx.clipMode = 1;
               		break;
               	}
               	
               	case 9007: {
               		ctx.clipMode = 0;
               		break;
               	}
               	
               	case 10000: {
               		// Rectangle width, in units here and in 1/720 inch in 10001. Integer division
               		// truncates: 100 units at 300 per inch and 300 dpi give 100 pixels, and 100 in
               		// 1/720 inch gives 41.
               		ctx.rectWidth = pcl.parseInt(argBuf) * ctx.resolution / ctx.unitOfMeasure;
               		break;
               	}
               	
               	case 10001: {
               		ctx.rectWidth = pcl.parseInt(argBuf) * ctx.resolution / 720;
               		break;
               	}
               	
               	case 10002: {
               		// Height counterparts of the two widths above.
               		ctx.rectHeight = pcl.parseInt(argBuf) * ctx.resolution / ctx.unitOfMeasure;
               		break;
               	}
               	
               	case 10003: {
               		ctx.rectHeight = pcl.parseInt(argBuf) * ctx.resolution / 720;
               		break;
               	}
               	
               	// rectangular area fill
               	case 11000: case 11001: case 11002: case 11003: case 11004:
               	case 11005: {
               		// The output page is created first, as for text.
               		int status = createDIB( dib, snowbnd, ctx, pState );
               		if ( status < 0 ) {
               			return status;
               		}
               		// The command id itself tells fillRectangle which of the six fills to use.
               		PclRenderer.fillRectangle( pState, ctx, multiByteCount );
               		break;
               	}
               	
               	case 12000: {
               		// Stores the raw value as shadeLevel. For values 1 to 6 it sets area fill type
               		// 12999 + value, so 3 gives 13002; other values keep the previous fill type.
               		ctx.shadeLevel = pcl.parseInt(argBuf);
               		if ( pcl.parseInt(argBuf) == 1 ) {
               			ctx.areaFillType = 13000;
               			break;
               		}
               		if ( pcl.parseInt(argBuf) == 2 ) {
               			ctx.areaFillType = 13001;
               			break;
               		}
               		if ( pcl.parseInt(argBuf) == 3 ) {
               			ctx.areaFillType = 13002;
               			break;
               		}
               		if ( pcl.parseInt(argBuf) == 4 ) {
               			ctx.areaFillType = 13003;
               			break;
               		}
               		if ( pcl.parseInt(argBuf) == 5 ) {
               			ctx.areaFillType = 13004;
               			break;
               		}
               		if ( pcl.parseInt(argBuf) == 6 ) {
               			ctx.areaFillType = 13005;
               		}
               		break;
               	}
               	
               	// macro definition: store the commands up to the end marker
               	case 16000: {
               		// Finds the cache entry for the active macro id, or else the first free entry
               		// (macroId -1), and claims it for that id.
               		CacheEntry cursor = pState.cache[0];
               		int t = 0;
               		for ( ; cursor.macroId != -1 && cursor.macroId != pState.activeId; cursor = pState.cache[t] ) {
               			t++;
               		}
               		
               		if ( cursor.macroId != pState.activeId ) {
               			cursor.macroId = pState.activeId;
               		}
               		
               		// start marks where the body begins in the window. The loop then parses ahead
               		// without applying anything. It raises cacheIndex on each nested definition,
               		// lowers it on each end, and stops at the first end command.
               		int start = returnValue;
               		int destination = 0;
               		pState.cacheIndex++;
               		cursor.id = 0;
               		
               		while ( multiByteCount != 16001 && 0 != pState.cacheIndex ) {
               			if ( ctx.parserMode == 0 ) {
               				bufferReady = parseCommand(inBuffer, returnValue, argBuf, commandId, rerunFlag );
               				multiByteCount = commandId[0];
               			} else if ( ctx.parserMode == 1 ) {
               				bufferReady = parseEscape(inBuffer, returnValue, argBuf, commandId, rerunFlag );
               				multiByteCount = commandId[0];
               			}
               			returnValue += bufferReady;
               			
               			if ( 16000 == multiByteCount ) {
               				pState.cacheIndex++;
               			} else if ( 16001 == multiByteCount ) {
               				pState.cacheIndex--;
               			}
               			
               			// When the body nears the end of the window, it is shifted down so start
               			// becomes 0, and the freed tail is filled from the file. With start at
               			// 200000, bytes 200000 to 262143 move to 0 to 62143, and up to 200000 new
               			// bytes land from 62144. A short read is padded with escapes.
               			if ( returnValue + refillMargin >= inputBufferSize && rerunFlag[0] == 1 ) {
               				System.arraycopy( inBuffer, start, inBuffer, 0, inputBufferSize - start );
               				bufferReady = dataFile.readFully(inBuffer, inputBufferSize - start, start );
               				bytesRead += bufferReady;
               				
               				if ( bufferReady != start ) {
               					byte [] temp = new byte[ start - bufferReady ];
               					SnbdUtil.Fmemset(temp, 27, start - bufferReady );
               					System.arraycopy(temp, 0, inBuffer, inputBufferSize - start + bufferReady, 
               							start - bufferReady );
               				}
               				returnValue -= start;
               				start = 0;
               			}
               		}
               		
               		// The body, up to and including the end command, is copied into the entry's
               		// macroData. cursor.id holds its length, which the call cases use as the copy
               		// length, and savedPosition records where parsing resumes.
               		System.arraycopy(inBuffer, start, cursor.macroData, destination, returnValue - start );
               		cursor.id += returnValue - start;
               		cursor.savedPosition = returnValue;
               		pState.startEntry = cursor;
               		break;
               	}
               	
               	// end of macro: restore the buffer that was active before it
               	case 16001: {
               		pState.cacheIndex--;
               		
               		// Back at level 1 with a nested call active. The caller's window, offset,
               		// macro id, units and raster resolution come back from currentEntry, plus the
               		// top margin if the call was started by 16003.
               		if ( 1 == pState.cacheIndex && null != pState.currentEntry ) {
               			if ( null != pState.currentEntry.savedBuffer ) {
               				System.arraycopy(pState.currentEntry.savedBuffer, 0, inBuffer, 0, 
               						pState.currentEntry.savedBuffer.length );
               				returnValue = pState.currentEntry.savedPosition;
               				pState.activeId = pState.currentEntry.macroId;
               				rerunFlag[0] = 1;
               				ctx.unitOfMeasure = pState.currentEntry.savedUnitOfMeasure;
               				ctx.rasterResolution = pState.currentEntry.savedRasterResolution;
               				if ( 16003 == pState.currentEntry.commandType ) {
               					ctx.topMargin = pState.currentEntry.savedTopMargin;
               				}
               				break;
               			}
               			
               			// When currentEntry holds no saved buffer, the outermost call's state is
               			// restored instead and one more level is dropped.
               			returnValue = pState.startEntry.savedPosition;
               			System.arraycopy(pState.startEntry.savedBuffer, 0, inBuffer, 0, 
               					pState.startEntry.savedBuffer.length );
               			pState.cacheIndex--;
               			ctx.unitOfMeasure = pState.startEntry.savedUnitOfMeasure;
               			ctx.rasterResolution = pState.startEntry.savedRasterResolution;
               			if ( 16003 == pState.startEntry.commandType ) {
               				ctx.topMargin = pState.startEntry.savedTopMargin;
               			}
               			break;
               		}
               		
               		// Ending the outermost call restores the window and offset saved when it
               		// started, with the same rule for the top margin.
               		if ( 0 == pState.cacheIndex ) {
               			returnValue = pState.startEntry.savedPosition;
               			System.arraycopy(pState.startEntry.savedBuffer, 0, inBuffer, 0, 
               					pState.startEntry.savedBuffer.length );
               			ctx.unitOfMeasure = pState.startEntry.savedUnitOfMeasure;
               			ctx.rasterResolution = pState.startEntry.savedRasterResolution;
               			if ( 16003 == pState.startEntry.commandType ) {
               				ctx.topMargin = pState.startEntry.savedTopMargin;
               			}
               		}
               		break;
               	}
               	
               	// run a stored macro: save the current buffer and parse the macro data
               	case 16002:
               	case 16003: {
               		// Nesting is raised before the lookup. When no entry has the active id, it is
               		// lowered again and nothing runs.
               		pState.cacheIndex++;
               		CacheEntry cursor = pState.cache[0];
               		int t = 0;
               		for ( ; cursor.macroId != pState.activeId && -1 != cursor.macroId; cursor = pState.cache[t] ) {
               			t++;
               		}
               		
               		if ( cursor.macroId == pState.activeId ) {
               			cursor.savedUnitOfMeasure = ctx.unitOfMeasure;
               			cursor.savedRasterResolution = ctx.rasterResolution;
               			cursor.savedTopMargin = ctx.topMargin;
               			cursor.commandType = multiByteCount;
               			
               			// An outermost call is tracked as startEntry with size -1. A nested call
               			// is tracked as currentEntry, with size holding the previous macro id.
               			if ( 1 == pState.cacheIndex ) {
               				cursor.size = -1;
               				pState.startEntry = cursor;
               			} else {
               				cursor.size = pState.lastUsedId;
               				pState.currentEntry = cursor;
               			}
               			
               			// The whole window is saved so the end command can restore it exactly. The
               			// body then overwrites the start of the window and parsing restarts at
               			// offset 0.
               			cursor.savedPosition = returnValue;
               			System.arraycopy(inBuffer, 0, cursor.savedBuffer, 0, inBuffer.length );
               			System.arraycopy(cursor.macroData, 0, inBuffer, 0, cursor.id );
               			returnValue = 0;
               			break;
               		}
               		
               		pState.cacheIndex--;
               		break;
               	}
               	
               	case 16004: {
               		// A positive activeSlot enables the automatic macro run after the loop; 16005
               		// turns it off with -1.
               		pState.activeSlot = pState.activeId;
               		break;
               	}
               	
               	case 16005: {
               		pState.activeSlot = -1;
               		break;
               	}
               	
               	case 16100: {
               		// The previous id is kept in lastUsedId, which a nested call stores in its
               		// entry's size.
               		pState.lastUsedId = pState.activeId;
               		pState.activeId = pcl.parseInt(argBuf);
               		break;
               	}
               	
               	case 17000: {
               		// Palette parts are ignored while ctx.imageHeight is 1, the value that 17200
               		// and 17202 set. Otherwise each part stores its value and its bit in
               		// paletteMask.
               		if ( 1 != ctx.imageHeight ) {
               			paletteIndex = pcl.parseInt(argBuf);
               			paletteMask |= indexBit;
               		}
               		break;
               	}
               	
               	case 17001: {
               		if ( 1 != ctx.imageHeight ) {
               			red = pcl.parseInt(argBuf);
               			paletteMask |= redBit;
               		}
               		break;
               	}
               	
               	case 17002: {
               		if ( 1 != ctx.imageHeight ) {
               			green = pcl.parseInt(argBuf);
               			paletteMask |= greenBit;
               		}
               		break;
               	}
               	
               	case 17003: {
               		if ( 1 != ctx.imageHeight ) {
               			blue = pcl.parseInt(argBuf);
               			paletteMask |= blueBit;
               		}
               		break;
               	}
               	
               	// configure image data
               	case 17005: {
               		// The configuration is parsed from offset 2 of the argument, and color mode 2
               		// is set. Color space 0 picks the 2-, 4- or 8-entry palette by bits per index,
               		// and color space 1 the complemented eight. Any other color space keeps the
               		// current colors.
               		ctx.header = TagHeader.parse( argBuf, 2 );
               		ctx.imageHeight = 2;
               		
               		if ( 0 == ctx.header.colorSpace ) {
               			if ( 1 == ctx.header.bitsPerIndex ) {
               				copyPalette( monoPalette, colors, monoPalette.length );
               			} else if ( 2 == ctx.header.bitsPerIndex ) {
               				copyPalette( quadPalette, colors, quadPalette.length );
               			} else {
               				copyPalette( rgbPalette, colors, rgbPalette.length );
               			}
               		} else if ( 1 == ctx.header.colorSpace ) {
               			copyPalette( invertedPalette, colors, invertedPalette.length );
               		}
               		
               		// The resulting palette is then saved under id ctx.imageWidth. An entry
               		// already holding that id is overwritten in place; otherwise the first free
               		// slot (id -1) takes it.
               		int t = 0;
               		PaletteEntry entry;
               		for ( entry = savedPalettes[0]; entry.id != ctx.imageWidth && entry.id != -1; entry = savedPalettes[t] ) {
               			t++;
               		}
               		
               		if ( entry.id == ctx.imageWidth ) {
               			entry.config = ctx.header;
               			entry.colors = new Rgbquad[256];
               			for ( int w = 0; w < entry.colors.length; w++ ) {
               				entry.colors[w] = new Rgbquad();
               			}
               			copyPalette( colors, entry.colors, colors.length );
               			break;
               		}
               		
               		// savedPaletteCount follows the highest slot written, so that 17023 appends
               		// after it.
               		if ( t > savedPaletteCount ) {
               			savedPaletteCount = t;
               		}
               		
               		savedPalettes[t].id = ctx.imageWidth;
               		savedPalettes[t].colorMode = ctx.imageHeight;
               		savedPalettes[t].config = ctx.header;
               		savedPalettes[t].colors = new Rgbquad[256];
               		for ( int w = 0; w < savedPalettes[t].colors.length; w++ ) {
               			savedPalettes[t].colors[w] = new Rgbquad();
               		}
               		copyPalette( colors, savedPalettes[t].colors, colors.length );
               		break;
               	}
               	
               	// foreground color
               	case 17007: {
               		// The color comes from the working palette at that index, masked to 0 to 255
               		// because bytes are signed (byte -1 gives 255). The drawing color changes only
               		// once a graphics context exists.
               		ctx.colorIndex = pcl.parseInt(argBuf);
               		ctx.red = colors[ctx.colorIndex].rgbRed & 0xff;
               		ctx.green = colors[ctx.colorIndex].rgbGreen & 0xff;
               		ctx.blue = colors[ctx.colorIndex].rgbBlue & 0xff;
               		
               		if ( null != ctx.graphics2D ) {
               			ctx.graphics2D.setColor( new Color( ctx.red, ctx.green, ctx.blue ) );
               			ctx.foreground = new Color( ctx.red, ctx.green, ctx.blue );
               		}
               		break;
               	}
               	
               	case 17015: {
               		paletteId = pcl.parseInt(argBuf);
               		break;
               	}
               	
               	case 17023: {
               		// Appends the working palette under paletteId in the slot after
               		// savedPaletteCount. selectPalette returns the first slot with a matching id,
               		// so an earlier slot with the same id takes precedence.
               		savedPaletteCount++;
               		savedPalettes[savedPaletteCount].id = paletteId;
               		savedPalettes[savedPaletteCount].colorMode = ctx.imageHeight;
               		savedPalettes[savedPaletteCount].config = ctx.header;
               		savedPalettes[savedPaletteCount].colors = new Rgbquad[256];
               		for ( int t = 0; t < savedPalettes[savedPaletteCount].colors.length; t++ ) {
               			savedPalettes[savedPaletteCount].colors[t] = new Rgbquad();
               		}
               		copyPalette( colors, savedPalettes[savedPaletteCount].colors, colors.length );
               		break;
               	}
               	
               	// push palette
               	case 17030: {
               		// Nothing is pushed until a configuration exists. Each slot's colors array is
               		// allocated on its first push and reused on later ones.
               		if ( null != ctx.header ) {
               			pushedPaletteCount++;
               			pushedPalettes[pushedPaletteCount].colorMode = ctx.imageHeight;
               			pushedPalettes[pushedPaletteCount].config = ctx.header;
               			if ( null == pushedPalettes[pushedPaletteCount].colors ) {
               				pushedPalettes[pushedPaletteCount].colors = new Rgbquad[256];
               				for ( int w = 0; w < pushedPalettes[pushedPaletteCount].colors.length; w++ ) {
               					pushedPalettes[pushedPaletteCount].colors[w] = new Rgbquad();
               				}
               			}
               			copyPalette( colors, pushedPalettes[pushedPaletteCount].colors, colors.length );
               		}
               		break;
               	}
               	
               	// pop palette
               	case 17031: {
               		// A slot whose colors were never allocated, such as slot 0 when nothing was
               		// pushed, makes the pop do nothing. Otherwise the colors, configuration and
               		// color mode return, and the slot takes the current ctx.imageWidth as its id.
               		if ( null != pushedPalettes[pushedPaletteCount].colors ) {
               			copyPalette( pushedPalettes[pushedPaletteCount].colors, colors, colors.length );
               			ctx.header = pushedPalettes[pushedPaletteCount].config;
               			ctx.imageHeight = pushedPalettes[pushedPaletteCount].colorMode;
               			pushedPalettes[pushedPaletteCount].id = ctx.imageWidth;
               			pushedPaletteCount--;
               		}
               		break;
               	}
               	
               	case 17100: {
               		// Restores a saved palette by id; an unknown id changes nothing.
               		selectPalette( savedPalettes, pcl.parseInt(argBuf), colors, ctx );
               		break;
               	}
               	
               	case 17200: {
               		// Color mode 1, with the complemented eight colors and palette id 0.
               		ctx.imageHeight = 1;
               		copyPalette( invertedPalette, colors, invertedPalette.length );
               		ctx.imageWidth = 0;
               		break;
               	}
               	
               	case 17201: {
               		// Switches the defaults and the header to 1 bit per pixel with the two-entry
               		// palette. createDIB sizes the canvas from biBitCount, so this reaches the
               		// canvas only if the output page has not been created yet.
               		set_pcl_input( ctx.resolution, 1 );
               		dib.header.biBitCount = 1;
               		dib.header.biCompression = 0;
               		dib.header.biClrUsed = 0;
               		dib.header.biClrImportant = 0;
               		ctx.imageHeight = 0;
               		copyPalette( monoPalette, colors, monoPalette.length );
               		ctx.imageWidth = 0;
               		break;
               	}
               	
               	case 17202: {
               		// Color mode 1, with the eight RGB colors and palette id 0.
               		ctx.imageHeight = 1;
               		copyPalette( rgbPalette, colors, rgbPalette.length );
               		ctx.imageWidth = 0;
               		break;
               	}
               	
               	// back to PCL mode
               	case 18000: {
               		ctx.parserMode = 0;
               		break;
               	}
               	
               	case 18001: {
               		// Returns to PCL with the cursor at the HP-GL/2 pen position. The page offset,
               		// print offset and top margin that entry case 18011 adds are removed again.
               		ctx.posX = hpgl.current.x - ctx.pageOffsetX - ctx.printOffsetX;
               		ctx.posY = hpgl.current.y - ctx.topMargin;
               		ctx.parserMode = 0;
               		break;
               	}
               	
               	// enter HP-GL/2 mode
               	case 18010:
               	case 18012:
               	case 18013: {
               		// The pen starts at the bottom of the plot page, pageHeight inches times the
               		// resolution: 3300 at 11 inches and 300 dpi. The origin follows the PCL
               		// margins, the scale is 1 and no line type is set.
               		hpgl.current.y = (int)(hpgl.pageHeight * ctx.resolution);
               		ctx.parserMode = 1;
               		hpgl.initialized = 0;
               		hpgl.scaleX = 1.0;
               		hpgl.scaleY = 1.0;
               		hpgl.originY = ctx.topMargin;
               		hpgl.originX = ctx.leftMargin + ctx.pageOffsetX;
               		hpgl.deviceScale = ctx.resolution;
               		hpgl.plotRotation = ctx.orientation;
               		hpgl.lineType = -1;
               		break;
               	}
               	
               	case 18011: {
               		// Unlike the other entries, this one starts the pen at the PCL cursor plus the
               		// page and print offsets and top margin, and it turns transparency on.
               		hpgl.current.x = (int)ctx.posX + ctx.pageOffsetX + ctx.printOffsetX;
               		hpgl.current.y = (int)ctx.posY + ctx.topMargin;
               		ctx.parserMode = 1;
               		hpgl.scaleX = 1.0;
               		hpgl.scaleY = 1.0;
               		hpgl.initialized = 0;
               		hpgl.originY = ctx.topMargin;
               		hpgl.originX = ctx.leftMargin + ctx.pageOffsetX;
               		hpgl.deviceScale = ctx.resolution;
               		hpgl.transparent = 1;
               		hpgl.plotRotation = ctx.orientation;
               		hpgl.lineType = -1;
               		break;
               	}
               	
               	case 18014: {
               		// Enters HP-GL/2 mode without moving the pen or clearing hpgl.initialized.
               		ctx.parserMode = 1;
               		hpgl.scaleX = 1.0;
               		hpgl.scaleY = 1.0;
               		hpgl.originY = ctx.topMargin;
               		hpgl.originX = ctx.leftMargin + ctx.pageOffsetX;
               		hpgl.deviceScale = ctx.resolution;
               		hpgl.plotRotation = ctx.orientation;
               		hpgl.lineType = -1;
               		break;
               	}
               	
               	// IN
               	case 18100: {
               		// The graphics context comes from the output page, so createDIB runs before
               		// that context is copied into hpgl.
               		createDIB( dib, snowbnd, ctx, pState );
               		hpgl.graphics = ctx.graphics2D;
               		hpgl.originX = ctx.leftMargin;
               		hpgl.rightEdge = ctx.rightEdge;
               		hpgl.unitsPerInch = 1016; // HP-GL/2 plotter units
               		hpgl.deviceScale = ctx.resolution;
               		dib.header.biCompression = 0;
               		dib.header.biClrUsed = 0;
               		dib.header.biClrImportant = 0;
               		// Color mode 3 and palette id 0. Line style, fill, relative mode and arc mode
               		// are reset here, before PclRenderer resets the rest.
               		ctx.imageHeight = 3;
               		ctx.imageWidth = 0;
               		hpgl.initialized = 1;
               		hpgl.lineStyle = -1;
               		hpgl.lineType = -1;
               		hpgl.polygonFill = 0;
               		hpgl.relative = 0;
               		hpgl.arcMode = 0;
               		PclRenderer.resetHpgl( hpgl, 1 );
               		break;
               	}
               	
               	case 18101: {
               		hpgl.penCount = pcl.parseInt(argBuf);
               		break;
               	}
               	
               	case 18102: {
               		// For these setup commands, PclRenderer parses the parameters from the raw
               		// argument text.
               		PclRenderer.parseViewport( hpgl, argBuf );
               		break;
               	}
               	
               	case 18104: {
               		PclRenderer.parseRotation( hpgl, argBuf );
               		break;
               	}
               	
               	case 18106: {
               		PclRenderer.setUnitScale( ctx, argBuf );
               		break;
               	}
               	
               	case 18107: {
               		// The command parsed from PG ends the page loop at once, whether or not
               		// anything was drawn.
               		bufferReady = 0;
               		break;
               	}
               	
               	case 18110: {
               		// Plot page height and width in 1/720 inch, so 7920 gives 11.0 inches.
               		hpgl.pageHeight = pcl.parseInt(argBuf) / 720.0;
               		break;
               	}
               	
               	case 18111: {
               		hpgl.pageWidth = pcl.parseInt(argBuf) / 720.0;
               		break;
               	}
               	
               	case 18200: {
               		// hpgl.relative picks absolute (0) or relative (1) coordinates for the
               		// following drawing call. The relative rectangle cases set it back to 0
               		// afterwards.
               		hpgl.relative = 0;
               		PclRenderer.drawArc( hpgl, argBuf );
               		break;
               	}
               	
               	case 18202: {
               		PclRenderer.drawCircle( hpgl, argBuf );
               		break;
               	}
               	
               	case 18203: {
               		hpgl.relative = 0;
               		PclRenderer.drawPolyline( hpgl, argBuf );
               		break;
               	}
               	
               	case 18204: {
               		hpgl.relative = 1;
               		PclRenderer.drawPolyline( hpgl, argBuf );
               		break;
               	}
               	
               	case 18205: {
               		// Pen down and pen up both draw through drawPolyline, which reads
               		// hpgl.penDown.
               		hpgl.penDown = 1;
               		PclRenderer.drawPolyline( hpgl, argBuf );
               		break;
               	}
               	
               	case 18206: {
               		hpgl.penDown = 0;
               		PclRenderer.drawPolyline( hpgl, argBuf );
               		break;
               	}
               	
               	case 18207: {
               		PclRenderer.parseCharacterVectors( hpgl, argBuf );
               		break;
               	}
               	
               	case 18300: {
               		PclRenderer.setPathState( hpgl, argBuf );
               		break;
               	}
               	
               	case 18301: {
               		hpgl.relative = 0;
               		PclRenderer.drawRectangle( hpgl, argBuf, 0 );
               		break;
               	}
               	
               	case 18302: {
               		hpgl.relative = 1;
               		PclRenderer.drawRectangle( hpgl, argBuf, 0 );
               		hpgl.relative = 0;
               		break;
               	}
               	
               	case 18304: {
               		PclRenderer.drawEllipticArc( hpgl, argBuf, 0 );
               		break;
               	}
               	
               	case 18311: {
               		hpgl.relative = 0;
               		PclRenderer.drawRectangle( hpgl, argBuf, 1 );
               		break;
               	}
               	
               	case 18312: {
               		hpgl.relative = 1;
               		PclRenderer.drawRectangle( hpgl, argBuf, 1 );
               		hpgl.relative = 0;
               		break;
               	}
               	
               	case 18313: {
               		PclRenderer.fillCurrentPath( hpgl );
               		break;
               	}
               	
               	case 18314: {
               		PclRenderer.drawEllipticArc( hpgl, argBuf, 1 );
               		break;
               	}
               	
               	case 18402: {
               		// The brush pattern is given the working palette as well as the argument.
               		PclRenderer.setBrushPattern( hpgl, colors, argBuf );
               		break;
               	}
               	
               	case 18403: {
               		PclRenderer.anchorCorner( hpgl, argBuf );
               		break;
               	}
               	
               	case 18404: {
               		PclRenderer.parsePenWidth( hpgl, argBuf );
               		break;
               	}
               	
               	case 18405: {
               		PclRenderer.defineRaster( hpgl, argBuf );
               		break;
               	}
               	
               	// SP: select pen
               	case 18407: {
               		// The graphics context comes from the output page, so the page is created
               		// first when missing, and a failure ends the decode.
               		if ( 0 == ctx.dibFlags ) {
               			int status = createDIB( dib, snowbnd, ctx, pState );
               			if ( status < 0 ) {
               				return status;
               			}
               		}
               		hpgl.graphics = ctx.graphics2D;
               		hpgl.originX = ctx.leftMargin;
               		hpgl.rightEdge = ctx.rightEdge;
               		hpgl.unitsPerInch = 1016;
               		hpgl.deviceScale = ctx.resolution;
               		hpgl.currentPen = pcl.parseInt(argBuf);
               		// Pen 0 maps to palette index 7 and pen n to index n - 1. With the eight RGB
               		// colors, pen 1 draws black and pen 0 white. The stroke width is looked up by
               		// pen number, not by palette index.
               		hpgl.penIndex = hpgl.currentPen == 0 ? 7 : hpgl.currentPen - 1;
               		hpgl.penRed = colors[hpgl.penIndex].rgbRed;
               		hpgl.penGreen = colors[hpgl.penIndex].rgbGreen;
               		hpgl.penBlue = colors[hpgl.penIndex].rgbBlue;
               		
               		if ( null != hpgl.graphics ) {
               			hpgl.graphics.setColor( new Color( hpgl.penRed & 0xff, hpgl.penGreen & 0xff, hpgl.penBlue & 0xff ) );
               			hpgl.graphics.setStroke( new BasicStroke( hpgl.penWidths[hpgl.currentPen] ) );
               		}
               		break;
               	}
               	
               	// SV: screened vectors, the value after the comma is a percentage
               	case 18408: {
               		int shade;
               		// Only a first argument of 1 screens the pen. The number after the comma is a
               		// percentage turned into a gray level, 255 minus that share of 255, so 50
               		// gives 255 - 127 = 128. Any other first argument gives black.
               		if ( argBuf[0] == 49 ) {
               			int comma;
               			for ( comma = 0; argBuf[comma] != 44; comma++ ) {}
               			int length;
               			for ( length = 0; argBuf[comma + 1 + length] != 0; length++ ) {}
               			byte [] value = new byte[length + 1];
               			System.arraycopy(argBuf, comma + 1, value, 0, length );
               			shade = 255 - (int)(pcl.parseInt(value) * 255 / 100.0);
               		} else {
               			shade = 0;
               		}
               		
               		hpgl.penRed = shade;
               		hpgl.penGreen = shade;
               		hpgl.penBlue = shade;
               		
               		if ( null != hpgl.graphics ) {
               			hpgl.graphics.setColor( new Color( hpgl.penRed & 0xff, hpgl.penGreen & 0xff, hpgl.penBlue & 0xff ) );
               			hpgl.graphics.setStroke( new BasicStroke( hpgl.penWidths[hpgl.currentPen] ) );
               		}
               		break;
               	}
               	
               	// TR: transparency mode
               	case 18409: {
               		// An argument starting with '0' (byte 48) turns transparency off. Anything
               		// else, including an empty argument, turns it on.
               		if ( argBuf[0] == 48 ) {
               			hpgl.transparent = 0;
               			break;
               		}
               		hpgl.transparent = 1;
               		break;
               	}
               	
               	case 18410: {
               		// The entry is written straight into the working palette, which is also the
               		// page's palette.
               		PclRenderer.setPaletteEntry( colors, argBuf );
               		break;
               	}
               	
               	// LB: label
               	case 18511: {
               		int status = createDIB( dib, snowbnd, ctx, pState );
               		if ( status < 0 ) {
               			return status;
               		}
               		
               		byte [] text = null;
               		for ( int t = 0; t < argBuf.length; t++ ) {
               			if ( argBuf[t] == 0 ) {
               				text = new byte[t + 1];
               				t = argBuf.length;
               			}
               		}
               		System.arraycopy(argBuf, 0, text, 0, text.length);
               		
               		// In opaque mode (transparency off) the label is drawn in white. The PCL color
               		// is parked in the pen fields and restored after drawText.
               		if ( 0 == hpgl.transparent ) {
               			hpgl.penRed = ctx.red;
               			hpgl.penGreen = ctx.green;
               			hpgl.penBlue = ctx.blue;
               			ctx.red = 255;
               			ctx.green = 255;
               			ctx.blue = 255;
               		}
               		
               		// The label starts at the pen position. posY is rewritten only when it differs
               		// from the pen's y, and then has the top margin removed.
               		ctx.posX = hpgl.current.x;
               		if ( (int)ctx.posY != hpgl.current.y ) {
               			ctx.posY = hpgl.current.y - ctx.topMargin;
               		}
               		
               		// As for PCL text, a 0 returned by drawText ends the loop.
               		bufferReady = PclRenderer.drawText( pState, ctx, text );
               		
               		if ( 0 == hpgl.transparent ) {
               			ctx.red = hpgl.penRed;
               			ctx.green = hpgl.penGreen;
               			ctx.blue = hpgl.penBlue;
               		}
               		break;
               	}
               	
               	default: {
               		// the buffer is padded with escapes past the end of the data
               		if ( buf[returnValue] == 27 && buf[returnValue + 1] == 27 &&
               				buf[returnValue + 2] == 27 && buf[returnValue + 3] == 27 ) {
               			bufferReady = 0;
               			break;
               		}
               		
               		// In PCL mode, unknown bytes are skipped up to the next escape or form feed;
               		// in HP-GL/2 mode, one byte is skipped at a time. Reaching the window end
               		// stops the loop.
               		if ( ctx.parserMode == 0 ) {
               			do {
               				returnValue++;
               			} while ( buf[returnValue] != 27 && buf[returnValue] != 12 && returnValue < inputBufferSize );
               		} else {
               			returnValue++;
               		}
               		
               		if ( returnValue == inputBufferSize ) {
               			bufferReady = 0;
               		}
               		break;
               	}
            }
            
            // all of index, red, green and blue have been given
            if ( 15 == paletteMask ) {
            	// The parts are stored as bytes, keeping the low eight bits, so 255 becomes -1 and
            	// 256 becomes 0.
            	colors[paletteIndex].rgbRed = (byte)red;
            	colors[paletteIndex].rgbGreen = (byte)green;
            	colors[paletteIndex].rgbBlue = (byte)blue;
            	paletteMask = 0;
            }
            
            // A form feed at the new position ends the page once something has been drawn. Before
            // that, parseCommand reads it next as command 17.
            if ( buf[returnValue] == 12 &&
            		1 == ctx.dibFlags ) {
            	bufferReady = 0;
            }
              
            // Refill: the unparsed tail moves to offset 0 and the file fills the rest. At offset
            // 230000, the 32144 bytes from there move down and up to 230000 new bytes land at
            // 32144; missing bytes become escapes. This is done only between sequences (rerunFlag
            // 1), because a continued sequence finds its prefix by scanning back to its escape
            // byte.
            if( returnValue + refillMargin >= inputBufferSize &&
            	rerunFlag[0] == 1 ) {
            	// Remembers a stop requested by this step's command before bufferReady is reused
            	// for the read count.
            	boolean pageEnded = ( 0 == bufferReady );
            	
            	System.arraycopy( inBuffer, returnValue,
            					 inBuffer, 0, 
            					 inputBufferSize - returnValue );
            	
            	bufferReady = dataFile.readFully(inBuffer,
            			inputBufferSize - returnValue, returnValue );
            	bytesRead += bufferReady;
            	
            	if ( bufferReady != returnValue ) {
            		byte [] temp = new byte [ returnValue - bufferReady ];
            		SnbdUtil.Fmemset(temp, 27, returnValue - bufferReady );
            		System.arraycopy(temp, 0, inBuffer, 
            				inputBufferSize - returnValue + bufferReady, 
            				returnValue - bufferReady );
            	}
            	
            	returnValue = 0;
            	
            	// A read of 0 bytes still lets parsing continue over the tail already in the
            	// window, so bufferReady is set to 1.
            	if ( pageEnded ) {
            		bufferReady = 0;
            	} else if ( 0 == bufferReady ) {
            		bufferReady = 1;
            	}
            }
               
            // at the end of the data run the automatic macro once
            if ( 0 == bufferReady &&
            	 0 < pState.activeSlot && 0 == macroStarted ) {
            	 
           		// Revives the loop for one more run. macroStarted keeps this from repeating when
           		// the macro's own end stops the loop again.
           		bufferReady = 1;
           		macroStarted = 1;
           		pState.cacheIndex++;
           			
           		CacheEntry cursor = pState.cache[0];
           		int t = 0;
           			
           		// Same entry lookup and bookkeeping as the call cases 16002 and 16003.
           		while ( cursor.macroId != pState.activeId &&
           				-1 != cursor.macroId ) {
           			t++;
           			cursor = pState.cache[t];
           		}
           			
           		if ( cursor.macroId == pState.activeId ) { 
           			if ( 1 == pState.cacheIndex ) {
           				cursor.size = -1;
           				pState.startEntry = cursor;
           			} else {
           				cursor.size = pState.lastUsedId;
           				pState.currentEntry = cursor;
           			}
           				   				
           			cursor.savedPosition = returnValue;
           				
            		// The rest of the window from the current offset is saved, and the macro body
            		// replaces the start of the window.
            		System.arraycopy(inBuffer, returnValue, cursor.savedBuffer, 0, 
            				inBuffer.length - returnValue);
    
            		System.arraycopy(cursor.macroData, 0, inBuffer, 
            				0, cursor.id );
            		returnValue = 0;
           		}           	
            }
        }
        
        // Image output: if nothing was drawn and the byte before the last step is not an escape,
        // createDIB still runs so a page without marks is produced.
        if ( false == pState.inPath ) {
        	if ( buf[returnValue - bufferReady ] != 27 &&
        		 0 == ctx.dibFlags ) {
        		createDIB( dib, snowbnd, ctx, pState );
        	}
        	
        	if ( 1 == ctx.dibFlags ) {
        		
        		// Before the page is written, 1-bit output switches to the two-entry palette and
        		// 24-bit output to the complemented eight colors; other depths keep the working
        		// palette.
        		if ( 1 == pState.bitDepth ) {
        			copyPalette( monoPalette, dib.pRgb, monoPalette.length );
        		} else if ( 24 == pState.bitDepth ) {
        			copyPalette( invertedPalette, dib.pRgb, invertedPalette.length );
        		}
        		
        		PclRenderer.finishPage(snowbnd, ctx, dib );
                result = 0;
        	} else if ( targetPage > 0 ) {
        		result = -11;
        	} else {
        		result = -3;
        	}
        } else {
        	
        	// Text extraction: pending runs are flushed and the page is closed in the extraction
        	// stream, and the result is 0.
        	if ( 0 < ctx.lookupTable.count ) {
        		PclRenderer.flushRuns( pState, ctx );
        		ctx.lookupTable.count = 0;
        	}
        	docext.snbd_end_page( pState.stream );
        	result = 0;
        }
        
        return ( result );
 	}
	


	/**
	 * Reports text for every page without reading the file.
	 */
	@Override
	public boolean hasText(Snowbnd s, SnbdFileio f, int pgno) {		
		return true;
	}
	
	/**
	 * The file name is not used; the page is decoded from f.
	 */
	@Override
	public int decompressImage(final int page, final Snowbnd snowbnd, 
            final SnbdFileio f, final String filename) {		
		
		return decodePage( page, snowbnd, f );		
	}
	
	/**
	 * Ignored: the page size comes from the data's own commands and defaults to 8.5 by 11 inches.
	 */
	@Override
	public int setDocumentPagesize(double w, double h, Snowbnd s) {
		return 0;
	}
	
	/**
	 * Same count as countPages gives, including -3 for rejected data.
	 */
	@Override
	public int getPages(SnbdFileio f, Snowbnd s, String ign) {		
		return countPages(f);
	}
	
	/**
	 * Sets up a ParserState for image output (inPath false) with the Snowbnd default depth and
	 * resolution. It also copies those defaults into the statics that interpretPcl reads, then
	 * decodes page target, a zero-based index.
	 */
	private static int decodePage( int target, Snowbnd snowbnd, SnbdFileio fileObject ) {
		
		ParserState pState = new ParserState();
		pState.inPath = false;
		pState.snowbnd = snowbnd;
		pState.bitDepth  = snowbnd.getDefaultDepth();
		pState.dpi = snowbnd.getDefaultResolution();
		
		pcl.depth = snowbnd.getDefaultDepth();
		pcl.resolution = snowbnd.getDefaultResolution();
		pcl.pageResolution = snowbnd.getDefaultResolution();
		
		return interpretPcl(pState, target, snowbnd, fileObject );	
	}
	
	/**
	 * Boxed form of decodePage: 0 on success or a negative status.
	 */
	public static Integer open_pcl( Integer pageno, Snowbnd snowbnd, SnbdFileio in ) {	
		return new Integer(decodePage(pageno.intValue(), snowbnd, in ));
	}
	
	/**
	 * Extracts one page's text using a fresh Snowbnd and filter. length[0] receives the stream
	 * position. On failure, error[0] receives the negative status and null is returned.
	 */
	public static byte[] pcl_extract_text( SnbdFileio in, Integer pageno, int[] length, int[] error ) {
		return new pcl().extractText( new Snowbnd(), in, pageno.intValue(), length, error, 0 );
	}
	
	/**
	 * Creates the output page once; a later call returns 0 at once because dibFlags is already
	 * set. Width and height come from the page inches, orientation and resolution. For image
	 * output the header goes to snowbnd.set_header; for text extraction, a page is started in the
	 * extraction stream with its size in points. Returns a negative set_header status, or else the
	 * dibFlags of the canvas that PclRenderer.createCanvas builds.
	 */
	static int createDIB( Dib dib, Snowbnd snowbnd, RenderContext ctx, ParserState context ) {
	
		int result = 0;
		
		if ( ctx.dibFlags > 0 ) {
			return 0;
		}
		
		// Set before anything can fail, so later marks do not attempt a failed page again.
		ctx.dibFlags = 1;	
	
	    // A resolution of 0 would give a 0 by 0 page, so 300 is used instead.
	    if ( ctx.resolution == 0 ) {
	    	ctx.resolution = 300;
	    }
	    
	   	// Orientation 90 swaps the axes: 8.5 by 11 inches at 300 dpi becomes 3300 wide by 2550
	   	// high.
	   	if ( ctx.orientation == 0 ) {
			dib.header.biWidth = (int)(ctx.pageWidthInches * ctx.resolution);
			dib.header.biHeight = (int)(ctx.pageHeightInches * ctx.resolution);
		}  else {
    		dib.header.biHeight = (int)(ctx.pageWidthInches * ctx.resolution);
    	    dib.header.biWidth = (int)(ctx.pageHeightInches * ctx.resolution);
    	}
    	
    	// The pixels-per-meter fields hold the resolution value as given.
    	dib.header.biXPelsPerMeter = ctx.resolution;
    	dib.header.biYPelsPerMeter = ctx.resolution;
    	// The image size is the row size SnbdUtil.size_for_long gives for this width and bit
    	// depth, times the height.
    	dib.header.biSizeImage = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount) * dib.header.biHeight;
	    
	    if ( false == context.inPath ) {
	    	result = snowbnd.set_header(dib);
	    } else if ( 90 == ctx.orientation ) {
	    	// Sizes are in points: inches times resolution times 72, divided by resolution. So 11
	    	// inches gives 792 points at any resolution. At 90 degrees width and height are
	    	// swapped, and paletteSize carries the page index.
	    	docext.snbd_start_page( context.stream, 
	    			ctx.paletteSize, 
	    			(float)(ctx.pageHeightInches * ctx.resolution * 72.0 / ctx.resolution),
	    			(float)(ctx.pageWidthInches * ctx.resolution * 72.0 / ctx.resolution),
	    			ctx.resolution,
	    			Enums.Format.pcl
	    	);
	    } else {
	    	docext.snbd_start_page(context.stream, 
	    			ctx.paletteSize, 
	    			(float)(ctx.pageWidthInches * ctx.resolution * 72.0 / ctx.resolution),
	    			(float)(ctx.pageHeightInches * ctx.resolution * 72.0 / ctx.resolution),
	    			ctx.resolution,
	    			Enums.Format.pcl
	    	);
	    }
	    
	    if ( result < 0 ) {
	    	return result;
	    }
	    
	    // The returned dibFlags is read from the canvas object that createCanvas returns.
	    return PclRenderer.createCanvas( dib.header.biWidth, dib.header.biHeight, dib.header.biBitCount, 
	    		 0.0, 0.0, 0, ctx.resolution,
	    		 ctx, snowbnd ).dibFlags;
	}

	// HP-GL/2 command parser
	static int parseEscape(byte[] buf, int i, 
						   byte[] argBuffer, int[] returnID, 
						   int[] rerunFlag ) {
		
		// Reads one HP-GL/2 command at buf[i]. With rerunFlag 1, the two mnemonic letters form a
		// 16-bit code, first letter high, matched against fixed values such as 18766 for IN (73 *
		// 256 + 78). The parameter is copied into argBuffer, and the id, 65535 when unknown, goes
		// to returnID[0]. Returns the bytes consumed counted from i, including a trailing ';'.
		int rc = 0;
		
		returnID[0] = 65535;
		argBuffer[0] = 0;
		
		// A ';' or a 0 byte at the start is an empty command: id 100, with one byte consumed.
		if ( buf[i] != 59 &&
			 buf[i] != 0 ) {
			
			// An escape followed by either of two three-byte sequences returns to PCL mode as id
			// 18000 or 18001, consuming four bytes.
			if ( buf[i] == 27 ) {
				if ( buf[i+1] == 37 &&
						buf[i+2] == 48 &&
						buf[i+3] == 65 ) {
					returnID[0] = 18000;
					rerunFlag[0] = 1;
					return 4;
				}
				if ( buf[i+1] == 37 &&
						buf[i+2] == 49 &&
						buf[i+3] == 65 ) {
					returnID[0] = 18001;
					rerunFlag[0] = 1;
					return 4;
				}
			}
		
			int baseOffset;
			// With rerunFlag 0 no mnemonic code is built, so rc stays 0 and nothing below matches.
			if (rerunFlag[0] == 1) {
				baseOffset = 2;
				rc = (buf[i] & 0xff)<<8 | (buf[i+1]&0xff);
			} else {
				baseOffset = i + 1;
			}
			
			if ( rc == 18766 ) { // IN
				returnID[0] = 18100;
			} else if ( rc == 18000 ) { // FP
				returnID[0] = 18313;
			} else if ( rc == 17744 ) { // EP
				returnID[0] = 18303;
			} else if ( rc == 20551 ) { // PG
				returnID[0] = 18107;
			} else if ( rc == 17231 ) { // CO
				returnID[0] = 18109;
				// The text between double quotes is copied without the quotes; baseOffset steps
				// over both the opening and the closing quote.
				int t = 0;
				baseOffset++;
				while ( buf[i + baseOffset] != 34 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				baseOffset++;
				argBuffer[t] = 0;
			} else if ( rc == 20048 ) { // NP
				// A single parameter byte, terminated in argBuffer.
				argBuffer[0] = buf[i + baseOffset++];
				argBuffer[1] = 0;
				returnID[0] = 18101;
			} else if ( rc == 21328 ) { // SP
				argBuffer[0] = buf[i + baseOffset++];
				argBuffer[1] = 0;
				returnID[0] = 18407;
			} else if ( rc == 20557 ) { // PM
				returnID[0] = 18300;
				argBuffer[0] = buf[i + baseOffset++];
				argBuffer[1] = 0;
			} else if ( rc == 18004 ) { // FT
				returnID[0] = 18402;
				int t = 0;
				// Numeric parameters are the bytes 44 to 57, which covers ',', '-', '.', '/' and
				// the digits. Copying stops at the first other byte, normally ';' or the next
				// mnemonic.
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 21062 ) { // RF
				returnID[0] = 18405;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 18000 ) { // FP
				returnID[0] = 18313;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 20565 ) { // PU
				returnID[0] = 18206;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 20548 ) { // PD
				returnID[0] = 18205;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 20545 ) { // PA
				returnID[0] = 18203;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 20562 ) { // PR
				returnID[0] = 18204;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 21315 ) { // SC
				returnID[0] = 18104;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 18768 ) { // IP
				returnID[0] = 18102;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 18770 ) { // IR
				returnID[0] = 18103;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 16705 ) { // AA
				returnID[0] = 18200;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 17225 ) { // CI
				returnID[0] = 18202;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 17729 ) { // EA
				returnID[0] = 18301;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 17746 ) { // ER
				returnID[0] = 18302;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 21057 ) { // RA
				returnID[0] = 18311;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 21074 ) { // RR
				returnID[0] = 18312;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 17751 ) { // EW
				returnID[0] = 18304;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 22343 ) { // WG
				returnID[0] = 18314;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 20563 ) { // PS
				returnID[0] = 18106;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 20549 ) { // PE
				returnID[0] = 18207;
				int t = 0;
				// Takes every byte up to and including the ';', whatever its value. That ';' is
				// part of the argument and is not consumed a second time below.
				while ( buf[i + baseOffset] != 59 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t++] = buf[i + baseOffset++];
				argBuffer[t] = 0;
			} else if ( rc == 17731 ) { // EC
				returnID[0] = 18108;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 16707 ) { // AC
				returnID[0] = 18403;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 20567 ) { // PW
				returnID[0] = 18404;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 20547 ) { // PC
				returnID[0] = 18410;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 21334 ) { // SV
				returnID[0] = 18408;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 21586 ) { // TR
				returnID[0] = 18409;
				int t = 0;
				while ( buf[i + baseOffset] >= 44 && buf[i + baseOffset] <= 57 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			} else if ( rc == 19522 ) { // LB
				returnID[0] = 18511;
				int t = 0;
				// Label text runs to a 0, 3, line feed or carriage return byte, and that byte is
				// left for the next parse.
				while ( buf[i + baseOffset] != 0 &&
						buf[i + baseOffset] != 3 && buf[i + baseOffset] != 10 &&
						buf[i + baseOffset] != 13 ) {
					argBuffer[t++] = buf[i + baseOffset++];
				}
				argBuffer[t] = 0;
			}
			
			// Unknown mnemonic: only one byte is consumed, so the next call starts one byte later.
			if ( returnID[0] == 65535 ) {
				baseOffset = 1;
			}
			
			// A ';' right after the command is consumed together with it.
			if ( buf[i + baseOffset] == 59 ) {
				baseOffset++;
			}
			return baseOffset;
		}
		
		rerunFlag[0] = 1;
		returnID[0] = 100;
		return 1;
	}
	
	// PCL command parser
	static int parseCommand( byte[] buf, int index, 
			                 byte[] arg, 
			                 int[] delta, 
			                 int[] rerunFlag ) {
		
		// Reads one PCL item at buf[index] and returns its length, with the command id in delta[0]
		// (65535 when unknown) and any parameter in arg. It tries control bytes, then plain text,
		// then escape sequences of two to seven bytes packed into a long and compared with fixed
		// codes, and finally the parameterized groups. A lowercase final letter is folded to
		// uppercase and leaves rerunFlag 0, so the next call continues the same sequence without
		// an escape byte.
		int escapeStart = 0;
		boolean isLower = false;
		
		delta[0] = 65535;  
		
		// Carriage return, line feed and form feed become ids 16, 15 and 17, one byte each, and
		// always start a fresh sequence.
		if ( buf[index + 0] == 13 ) {
			rerunFlag[0] = 1;
			delta[0] = 16;
			return 1;
		}
		
		if ( buf[index + 0] == 10 ) {
			rerunFlag[0] = 1;
			delta[0] = 15;
			return 1;
		}
		
		if ( buf[index + 0] == 12 ) {
			rerunFlag[0] = 1;
			delta[0] = 17;
			return 1;
		}
		
		// text outside an escape sequence
		if ( rerunFlag[0] == 1 &&
			 buf[index + 0] != 27 ) {
			
			// Text runs to the next escape or form feed. 0 bytes are dropped from arg but counted
			// in the length, so a run of zeros yields id 100 with no text.
			int baseOffset = 0;
			delta[0] = 4499;
			int t = 0;
			
			while ( buf[index + baseOffset] != 27 &&
					buf[index + baseOffset] != 12 ) {
				if ( buf[index + baseOffset] != 0 ) {
					arg[t++] = buf[index + baseOffset++];
					continue;
				}
				baseOffset++;
			}
			 
			arg[t] = 0;
			 
			if ( t == 0 ) {
				delta[0] = 100;
			}
			 
			return baseOffset;
		}
		
		// one character after the escape
		int length1 = 1;
		long code1;
		// In a continued sequence (rerunFlag 0) the current byte is the next final letter.
		// escapeStart is found by scanning back to the escape byte and stepping one past it. The
		// lengths returned in this mode are shorter, since no escape or prefix bytes precede the
		// current position.
		if ( rerunFlag[0] == 1 ) {
			length1++;
			code1 = buf[index + 1] & 0xff;
		} else {
			code1 = buf[index + 0] & 0xff;
			escapeStart = index;
			for ( ; escapeStart != 0 && buf[escapeStart] != 27; escapeStart-- ) {}
			escapeStart++;
		}
		
		// Lowercase 97 to 122 is folded to uppercase by subtracting 32, so a lowercase final
		// matches the same code as its capital.
		if ( ( code1 & 0xffL ) >= 97L && ( code1 & 0xffL ) <= 122L ) { 
			isLower = true;
			code1 -= 32L;
		}
		
		if ( rerunFlag[0] == 1 ) {
			if ( code1 == 69L ) { // esc E
				delta[0] = 0;
			} else if ( code1 == 57L ) { // esc 9
				delta[0] = 1017;
			} else if ( code1 == 61L ) { // esc =
				delta[0] = 2006;
			} else if ( code1 == 89L ) {
				delta[0] = 14000;
			} else if ( code1 == 90L ) {
				delta[0] = 14001;
			}
		}
		
		// An uppercase final ends the sequence (rerunFlag 1) and a lowercase one keeps it open
		// (rerunFlag 0); every length group below applies the same rule.
		if ( delta[0] != 65535 ) {
			if ( false == isLower ) {
				rerunFlag[0] = 1;
			} else {
				rerunFlag[0] = 0;
			}
			return length1;
		}
		
		// two characters
		int length2;
		long code2;
		// Two-byte codes put the first byte after the escape in the high byte.
		if ( rerunFlag[0] == 1 ) {
			length2 = 3;
			code2 = ((long)(buf[index + 1] & 0xff) << 8) | (buf[index + 2] & 0xff);
		} else {
			length2 = 1;
			code2 = ((long)(escapeStart & 0xff) << 8) | (buf[index + 0] & 0xff);
		}
		
		if ( ( code2 & 0xffL ) >= 97L && ( code2 & 0xffL ) <= 122L ) { 
			isLower = true;
			code2 -= 32L;
		}
		
		if ( rerunFlag[0] == 1 ) {
			if ( code2 == 9538L ) {
				delta[0] = 18010;
			} else if ( code2 == 10306L ) {
				delta[0] = 4004;
			} else if ( code2 == 10325L ) {
				delta[0] = 4021;
			}
		}
		
		if ( delta[0] != 65535 ) {	
			if ( false == isLower ) {
				rerunFlag[0] = 1;
			} else {
				rerunFlag[0] = 0;
			}
			return length2;
		}
		
		// three characters
		int length3;
		long code3;
		// Three-byte codes pack the bytes after the escape in order, first byte highest, and fold
		// only the last one.
		if ( rerunFlag[0] == 1 ) {
			length3 = 4;
			code3 = ((((long)(buf[index + 1] & 0xff) << 8) | (buf[index + 2] & 0xff)) << 8) | (buf[index + 3] & 0xff);
		} else {
			length3 = 1;
			code3 = ((((long)(buf[escapeStart] & 0xff) << 8) | (buf[escapeStart + 1] & 0xff)) << 8) | (buf[index + 0] & 0xff);
		}
		
		boolean lower3;
		if ( ( code3 & 0xffL ) >= 97L && ( code3 & 0xffL ) <= 122L ) { 
			code3 -= 32L;
			lower3 = true;
		} else {
			lower3 = false;
		}
	 		
		// The fixed three-byte table. Several ids here are also reached through codes of other
		// lengths.
		if ( code3 == 2633796L ) {
			delta[0] = 4003;
		} else if ( code3 == 2634052L ) {
			delta[0] = 4004;
		} else if ( code3 == 2634053L ) {
			delta[0] = 4005;
		} else if ( code3 == 2633798L ) {
			delta[0] = 4006;
		} else if ( code3 == 2634054L ) {
			delta[0] = 4007;
		} else if ( code3 == 2633799L ) {
			delta[0] = 4008;
		} else if ( code3 == 2634055L ) {
			delta[0] = 4009;
		} else if ( code3 == 2633801L ) {
			delta[0] = 4010;
		} else if ( code3 == 2633803L ) {
			delta[0] = 4011;
		} else if ( code3 == 2634315L ) {
			delta[0] = 4012;
		} else if ( code3 == 2633806L ) {
			delta[0] = 4013;
		} else if ( code3 == 2633811L ) {
			delta[0] = 4014;
		} else if ( code3 == 2634067L ) {
			delta[0] = 4015;
		} else if ( code3 == 2634323L ) {
			delta[0] = 4016;
		} else if ( code3 == 2634579L ) {
			delta[0] = 4017;
		} else if ( code3 == 2634835L ) {
			delta[0] = 4018;
		} else if ( code3 == 2635091L ) {
			delta[0] = 4019;
		} else if ( code3 == 2635347L ) {
			delta[0] = 4020;
		} else if ( code3 == 2633813L ) {
			delta[0] = 4021;
		} else if ( code3 == 2634325L ) {
			delta[0] = 4022;
		} else if ( code3 == 2635861L ) {
			delta[0] = 4023;
		} else if ( code3 == 2635594L ) {
			delta[0] = 4561;
		} else if ( code3 == 2634560L ) {
			delta[0] = 4528;
		} else if ( code3 == 2700096L ) {
			delta[0] = 4529;
		} else if ( code3 == 2516032L ) {
			delta[0] = 4532;
		} else if ( code3 == 2516036L ) {
			delta[0] = 4530;
		} else if ( code3 == 2781762L ) {
			delta[0] = 8010;
		} else if ( code3 == 2518095L ) {
			delta[0] = 1032;
		} else if ( code3 == 2518092L ) {
			delta[0] = 1019;
		} else if ( code3 == 2650964L ) {
			delta[0] = 4053;
		} else if ( code3 == 2699332L ) {
			delta[0] = 4534;
		} else if ( code3 == 2699588L ) {
			delta[0] = 4435;
		} else if ( code3 == 2699589L ) {
			delta[0] = 4453;
		} else if ( code3 == 2699334L ) {
			delta[0] = 4537;
		} else if ( code3 == 2699590L ) {
			delta[0] = 4538;
		} else if ( code3 == 2699335L ) {
			delta[0] = 4539;
		} else if ( code3 == 2699591L ) {
			delta[0] = 4540;
		} else if ( code3 == 2699337L ) {
			delta[0] = 4541;
		} else if ( code3 == 2699339L ) {
			delta[0] = 4542;
		} else if ( code3 == 2699851L ) {
			delta[0] = 4543;
		} else if ( code3 == 2699342L ) {
			delta[0] = 4544;
		} else if ( code3 == 2699347L ) {
			delta[0] = 4545;
		} else if ( code3 == 2699603L ) {
			delta[0] = 4546;
		} else if ( code3 == 2699859L ) {
			delta[0] = 4547;
		} else if ( code3 == 2700115L ) {
			delta[0] = 4548;
		} else if ( code3 == 2700371L ) {
			delta[0] = 4549;
		} else if ( code3 == 2700627L ) {
			delta[0] = 4550;
		} else if ( code3 == 2700883L ) {
			delta[0] = 4551;
		} else if ( code3 == 2699349L ) {
			delta[0] = 4552;
		} else if ( code3 == 2699861L ) {
			delta[0] = 4553;
		} else if ( code3 == 2701397L ) {
			delta[0] = 4554;
		} else if ( code3 == 2650963L ) {
			delta[0] = 4034;
		} else if ( code3 == 2650946L ) {
			delta[0] = 4043;
		} else if ( code3 == 2650960L ) {
			delta[0] = 4028;
		} else if ( code3 == 2437185L ) {
			delta[0] = 18000;
		} else if ( code3 == 2437441L ) {
			delta[0] = 18001;
		} else if ( code3 == 2437186L ) {
			delta[0] = 18010;
		} else if ( code3 == 2437442L ) {
			delta[0] = 18011;
		} else if ( code3 == 2437698L ) {
			delta[0] = 18012;
		} else if ( code3 == 2437954L ) {
			delta[0] = 18013;
		} else if ( code3 == 2516568L ) {
			delta[0] = 16000;
		}
		
		if ( delta[0] != 65535 ) {
			if ( false == lower3 ) {
				rerunFlag[0] = 1;
			} else {
				rerunFlag[0] = 0;
			}
			return length3;
		}
		
		// four characters
		int length4;
		long code4;
		// Four-byte codes use the same packing. In a continued sequence the first two bytes come
		// from escapeStart and the last two from the current position.
		if ( rerunFlag[0] == 1 ) {
			length4 = 5;
			code4 = ((((((long)(buf[index + 1] & 0xff) << 8) | (buf[index + 2] & 0xff)) << 8)
					| (buf[index + 3] & 0xff)) << 8) | (buf[index + 4] & 0xff);
		} else {
			length4 = 2;
			code4 = ((((((long)(buf[escapeStart] & 0xff) << 8) | (buf[escapeStart + 1] & 0xff)) << 8)
					| (buf[index + 0] & 0xff)) << 8) | (buf[index + 1] & 0xff);
		}
		
		boolean lower4;
		if ( ( code4 & 0xffL ) >= 97L && ( code4 & 0xffL ) <= 122L ) { 
			code4 -= 32L;
			lower4 = true;
		} else {
			lower4 = false;
		}
		
		if ( code4 == 644624456L ) {
			delta[0] = 1000;
		} else if ( code4 == 644624467L ) {
			delta[0] = 4;
		} else if ( code4 == 644624723L ) {
			delta[0] = 5;
		} else if ( code4 == 644624723L ) {
			delta[0] = 1037;
		} else if ( code4 == 644624712L ) {
			delta[0] = 1001;
		} else if ( code4 == 644625224L ) {
			delta[0] = 1002;
		} else if ( code4 == 644624705L ) {
			delta[0] = 1003;
		} else if ( code4 == 644624961L ) {
			delta[0] = 1004;
		} else if ( code4 == 644625217L ) {
			delta[0] = 1005;
		} else if ( code4 == 644624463L ) {
			delta[0] = 1032;
		} else if ( code4 == 644624719L ) {
			delta[0] = 1033;
		} else if ( code4 == 644624975L ) {
			delta[0] = 1034;
		} else if ( code4 == 644625231L ) {
			delta[0] = 1035;
		} else if ( code4 == 644624460L ) {
			delta[0] = 1018;
		} else if ( code4 == 644624716L ) {
			delta[0] = 1019;
		} else if ( code4 == 644624708L ) {
			delta[0] = 1022;
		} else if ( code4 == 644624964L ) {
			delta[0] = 1023;
		} else if ( code4 == 644625220L ) {
			delta[0] = 1024;
		} else if ( code4 == 644625476L ) {
			delta[0] = 1025;
		} else if ( code4 == 644625988L ) {
			delta[0] = 1026;
		} else if ( code4 == 644626500L ) {
			delta[0] = 1027;
		} else if ( code4 == 644558919L ) {
			delta[0] = 2007;
		} else if ( code4 == 644559175L ) {
			delta[0] = 2008;
		} else if ( code4 == 644559431L ) {
			delta[0] = 2009;
		} else if ( code4 == 644559687L ) {
			delta[0] = 2010;
		} else if ( code4 == 644231251L ) {
			delta[0] = 3000;
		} else if ( code4 == 644231507L ) {
			delta[0] = 3001;
		} else if ( code4 == 674312277L ) {
			delta[0] = 4024;
		} else if ( code4 == 674312533L ) {
			delta[0] = 4025;
		} else if ( code4 == 674312789L ) {
			delta[0] = 4026;
		} else if ( code4 == 678637904L ) {
			delta[0] = 4027;
		} else if ( code4 == 678637648L ) {
			delta[0] = 4028;
		} else if ( code4 == 644558931L ) {
			delta[0] = 4030;
		} else if ( code4 == 644559443L ) {
			delta[0] = 4031;
		} else if ( code4 == 644559955L ) {
			delta[0] = 4032;
		} else if ( code4 == 678637651L ) {
			delta[0] = 4034;
		} else if ( code4 == 678637907L ) {
			delta[0] = 4035;
		} else if ( code4 == 678638675L ) {
			delta[0] = 4055;
		} else if ( code4 == 678638931L ) {
			delta[0] = 4056;
		} else if ( code4 == 678638420L ) {
			delta[0] = 4051;
		} else if ( code4 == 678637652L ) {
			delta[0] = 4053;
		} else if ( code4 == 691089493L ) {
			delta[0] = 4555;
		} else if ( code4 == 691089749L ) {
			delta[0] = 4556;
		} else if ( code4 == 691090005L ) {
			delta[0] = 4557;
		} else if ( code4 == 695415120L ) {
			delta[0] = 4500;
		} else if ( code4 == 695414864L ) {
			delta[0] = 4501;
		} else if ( code4 == 644558931L ) {
			delta[0] = 4503;
		} else if ( code4 == 644559443L ) {
			delta[0] = 4504;
		} else if ( code4 == 644559955L ) {
			delta[0] = 4505;
		} else if ( code4 == 695414867L ) {
			delta[0] = 4507;
		} else if ( code4 == 695415123L ) {
			delta[0] = 4508;
		} else if ( code4 == 695453762L ) {
			delta[0] = 4509;
		} else if ( code4 == 695453506L ) {
			delta[0] = 4510;
		} else if ( code4 == 695453250L ) {
			delta[0] = 4511;
		} else if ( code4 == 695452994L ) {
			delta[0] = 4512;
		} else if ( code4 == 695452738L ) {
			delta[0] = 4513;
		} else if ( code4 == 695452482L ) {
			delta[0] = 4514;
		} else if ( code4 == 695452226L ) {
			delta[0] = 4515;
		} else if ( code4 == 695414850L ) {
			delta[0] = 4516;
		} else if ( code4 == 695415106L ) {
			delta[0] = 4517;
		} else if ( code4 == 695415362L ) {
			delta[0] = 4518;
		} else if ( code4 == 695415618L ) {
			delta[0] = 4519;
		} else if ( code4 == 695415874L ) {
			delta[0] = 4520;
		} else if ( code4 == 695416130L ) {
			delta[0] = 4521;
		} else if ( code4 == 695416386L ) {
			delta[0] = 4522;
		} else if ( code4 == 695416642L ) {
			delta[0] = 4523;
		} else if ( code4 == 695415636L ) {
			delta[0] = 4524;
		} else if ( code4 == 695414868L ) {
			delta[0] = 4526;
		} else if ( code4 == 644100164L ) {
			delta[0] = 4530;
		} else if ( code4 == 644100932L ) {
			delta[0] = 4531;
		} else if ( code4 == 711143494L ) {
			delta[0] = 5001;
		} else if ( code4 == 711143750L ) {
			delta[0] = 5002;
		} else if ( code4 == 711144006L ) {
			delta[0] = 5003;
		} else if ( code4 == 711144262L ) {
			delta[0] = 5004;
		} else if ( code4 == 711144518L ) {
			delta[0] = 5005;
		} else if ( code4 == 711144774L ) {
			delta[0] = 5006;
		} else if ( code4 == 711145030L ) {
			delta[0] = 5007;
		} else if ( code4 == 712126534L ) {
			delta[0] = 8000;
		} else if ( code4 == 712127302L ) {
			delta[0] = 8001;
		} else if ( code4 == 712126529L ) {
			delta[0] = 8002;
		} else if ( code4 == 712126785L ) {
			delta[0] = 8003;
		} else if ( code4 == 711077965L ) {
			delta[0] = 8005;
		} else if ( code4 == 711078221L ) {
			delta[0] = 8006;
		} else if ( code4 == 711078477L ) {
			delta[0] = 8007;
		} else if ( code4 == 711078733L ) {
			delta[0] = 8008;
		} else if ( code4 == 712388692L ) {
			delta[0] = 9000;
		} else if ( code4 == 712389716L ) {
			delta[0] = 9000;
		} else if ( code4 == 712388948L ) {
			delta[0] = 9001;
		} else if ( code4 == 712389204L ) {
			delta[0] = 9002;
		} else if ( code4 == 712389460L ) {
			delta[0] = 9003;
		} else if ( code4 == 712388686L ) {
			delta[0] = 9004;
		} else if ( code4 == 712388942L ) {
			delta[0] = 9005;
		} else if ( code4 == 712388687L ) {
			delta[0] = 9006;
		} else if ( code4 == 712388943L ) {
			delta[0] = 9007;
		} else if ( code4 == 711143504L ) {
			delta[0] = 11000;
		} else if ( code4 == 711143760L ) {
			delta[0] = 11001;
		} else if ( code4 == 711144016L ) {
			delta[0] = 11002;
		} else if ( code4 == 711144272L ) {
			delta[0] = 11003;
		} else if ( code4 == 711144528L ) {
			delta[0] = 11004;
		} else if ( code4 == 711144784L ) {
			delta[0] = 11005;
		} else if ( code4 == 645083203L ) {
			delta[0] = 15000;
		} else if ( code4 == 645083459L ) {
			delta[0] = 15001;
		} else if ( code4 == 644624724L ) {
			delta[0] = 14;
		} else if ( code4 == 647508045L ) {
			delta[0] = 17010;
		} else if ( code4 == 647508301L ) {
			delta[0] = 17011;
		} else if ( code4 == 644886595L ) {
			delta[0] = 17020;
		} else if ( code4 == 644886851L ) {
			delta[0] = 17021;
		} else if ( code4 == 644887107L ) {
			delta[0] = 17022;
		} else if ( code4 == 644888131L ) {
			delta[0] = 17023;
		} else if ( code4 == 711995472L ) {
			delta[0] = 17030;
		} else if ( code4 == 711995728L ) {
			delta[0] = 17031;
		} else if ( code4 == 712257610L ) {
			delta[0] = 17040;
		} else if ( code4 == 712257866L ) {
			delta[0] = 17041;
		} else if ( code4 == 712258122L ) {
			delta[0] = 17042;
		} else if ( code4 == 712258378L ) {
			delta[0] = 17043;
		} else if ( code4 == 712258634L ) {
			delta[0] = 17044;
		} else if ( code4 == 712258890L ) {
			delta[0] = 17045;
		} else if ( code4 == 712259146L ) {
			delta[0] = 17046;
		} else if ( code4 == 712259402L ) {
			delta[0] = 17047;
		} else if ( code4 == 712259658L ) {
			delta[0] = 17048;
		} else if ( code4 == 712259914L ) {
			delta[0] = 17049;
		} else if ( code4 == 712126805L ) {
			delta[0] = 17201;
		} else if ( code4 == 712127317L ) {
			delta[0] = 17202;
		} else if ( code4 == 623718722L ) {
			delta[0] = 18014;
		} else if ( code4 == 644231256L ) {
			delta[0] = 16000;
		} else if ( code4 == 644231512L ) {
			delta[0] = 16001;
		} else if ( code4 == 644231768L ) {
			delta[0] = 16002;
		} else if ( code4 == 644232024L ) {
			delta[0] = 16003;
		} else if ( code4 == 644232280L ) {
			delta[0] = 16004;
		} else if ( code4 == 644232536L ) {
			delta[0] = 16005;
		} else if ( code4 == 644232792L ) {
			delta[0] = 16006;
		} else if ( code4 == 644233048L ) {
			delta[0] = 16007;
		} else if ( code4 == 644233304L ) {
			delta[0] = 16008;
		} else if ( code4 == 644233560L ) {
			delta[0] = 16009;
		} else if ( code4 == 674314581L ) {
			delta[0] = 4558;
		} else if ( code4 == 674313557L ) {
			delta[0] = 4559;
		} else if ( code4 == 674312266L ) {
			delta[0] = 4560;
		}
		
		if ( delta[0] != 65535 ) {		
			if ( false == lower4 ) {
				rerunFlag[0] = 1;
			} else {
				rerunFlag[0] = 0;
			}
			return length4;
		}
		
		// four characters and a terminator
		int length5;
		long code5;
		int suffix5;
		// Here the first four bytes after the escape form the code, and the fifth, the final
		// letter, is compared separately, so only it is case-folded.
		if ( rerunFlag[0] == 1 ) {
			length5 = 6;
			code5 = ((((((long)(buf[index + 1] & 0xff) << 8) | (buf[index + 2] & 0xff)) << 8)
					| (buf[index + 3] & 0xff)) << 8) | (buf[index + 4] & 0xff);
			suffix5 = buf[index + 5] & 0xff;
		} else {
			length5 = 3;
			code5 = ((((((long)(buf[escapeStart] & 0xff) << 8) | (buf[escapeStart + 1] & 0xff)) << 8)
					| (buf[index + 0] & 0xff)) << 8) | (buf[index + 1] & 0xff);
			suffix5 = buf[index + 3] & 0xff;
		}
		
		boolean lower5;
		if ( suffix5 >= 97 && suffix5 <= 122 ) {
			lower5 = true;
			suffix5 -= 32;
		} else {
			lower5 = false;
		}
		
		if ( code5 == 644624950L && suffix5 == 65 ) {
			delta[0] = 1006;
		} else if ( code5 == 644626480L && suffix5 == 65 ) {
			delta[0] = 1007;
		} else if ( code5 == 644626481L && suffix5 == 65 ) {
			delta[0] = 1008;
		} else if ( code5 == 644626736L && suffix5 == 65 ) {
			delta[0] = 1009;
		} else if ( code5 == 644626737L && suffix5 == 65 ) {
			delta[0] = 1010;
		} else if ( code5 == 644624690L && suffix5 == 68 ) {
			delta[0] = 1028;
		} else if ( code5 == 644624694L && suffix5 == 68 ) {
			delta[0] = 1029;
		} else if ( code5 == 644624948L && suffix5 == 68 ) {
			delta[0] = 1030;
		} else if ( code5 == 644625464L && suffix5 == 68 ) {
			delta[0] = 1031;
		} else if ( code5 == 712259381L && suffix5 == 82 ) {
			delta[0] = 7000;
		} else if ( code5 == 712257840L && suffix5 == 74 ) {
			delta[0] = 17050;
		} else if ( code5 == 712257841L && suffix5 == 74 ) {
			delta[0] = 17051;
		} else if ( code5 == 712257842L && suffix5 == 74 ) {
			delta[0] = 17052;
		} else if ( code5 == 712257843L && suffix5 == 74 ) {
			delta[0] = 17053;
		} else if ( code5 == 712257844L && suffix5 == 74 ) {
			delta[0] = 17054;
		} else if ( code5 == 712257845L && suffix5 == 74 ) {
			delta[0] = 17055;
		} else if ( code5 == 712257846L && suffix5 == 74 ) {
			delta[0] = 17056;
		} else if ( code5 == 712257847L && suffix5 == 74 ) {
			delta[0] = 17057;
		} else if ( code5 == 712257848L && suffix5 == 74 ) {
			delta[0] = 17058;
		} else if ( code5 == 712257849L && suffix5 == 74 ) {
			delta[0] = 17059;
		} else if ( code5 == 712125747L && suffix5 == 85 ) {
			delta[0] = 17200;
		} else if ( code5 == 644231472L && suffix5 == 88 ) {
			delta[0] = 16010;
		} else if ( code5 == 644231216L && suffix5 == 88 ) {
			delta[0] = 16000;
		} else if ( code5 == 644231217L && suffix5 == 88 ) {
			delta[0] = 16001;
		} else if ( code5 == 644231218L && suffix5 == 88 ) {
			delta[0] = 16002;
		} else if ( code5 == 644231219L && suffix5 == 88 ) {
			delta[0] = 16003;
		} else if ( code5 == 644231220L && suffix5 == 88 ) {
			delta[0] = 16004;
		} else if ( code5 == 644231221L && suffix5 == 88 ) {
			delta[0] = 16005;
		} else if ( code5 == 644231222L && suffix5 == 88 ) {
			delta[0] = 16006;
		} else if ( code5 == 644231223L && suffix5 == 88 ) {
			delta[0] = 16007;
		} else if ( code5 == 644231224L && suffix5 == 88 ) {
			delta[0] = 16008;
		} else if ( code5 == 644231225L && suffix5 == 88 ) {
			delta[0] = 16009;
		}
		
		if ( delta[0] != 65535 ) {		
			if ( false == lower5 ) {
				rerunFlag[0] = 1;
			} else {
				rerunFlag[0] = 0;
			}
			return length5;
		}
		
		// four characters, a digit and a terminator
		int length6;
		long code6;
		int digit6;
		int suffix6;
		// Adds one more byte, compared as digit6, before the final letter.
		if ( rerunFlag[0] == 1 ) {
			length6 = 7;
			code6 = ((((((long)(buf[index + 1] & 0xff) << 8) | (buf[index + 2] & 0xff)) << 8)
					| (buf[index + 3] & 0xff)) << 8) | (buf[index + 4] & 0xff);
			digit6 = buf[index + 5] & 0xff;
			suffix6 = buf[index + 6] & 0xff;
		} else {
			length6 = 4;
			code6 = ((((((long)(buf[escapeStart] & 0xff) << 8) | (buf[escapeStart + 1] & 0xff)) << 8)
					| (buf[index + 0] & 0xff)) << 8) | (buf[index + 1] & 0xff);
			digit6 = buf[index + 3] & 0xff;
			suffix6 = buf[index + 3] & 0xff;
		}
		
		boolean lower6;
		if ( suffix6 >= 97 && suffix6 <= 122 ) {
			suffix6 -= 32;
			lower6 = true;
		} else {
			lower6 = false;
		}
		
		if ( code6 == 712257840L && digit6 == 48 && suffix6 == 82 ) {
			delta[0] = 7001;
		} else if ( code6 == 712257845L && digit6 == 48 && suffix6 == 82 ) {
			delta[0] = 7002;
		} else if ( code6 == 712258352L && digit6 == 48 && suffix6 == 82 ) {
			delta[0] = 7003;
		} else if ( code6 == 712258096L && digit6 == 48 && suffix6 == 82 ) {
			delta[0] = 7005;
		} else if ( code6 == 712259120L && digit6 == 48 && suffix6 == 82 ) {
			delta[0] = 7004;
		}
		
		if ( delta[0] != 65535 ) { 		
			if ( false == lower6 ) {
				rerunFlag[0] = 1;
			} else {
				rerunFlag[0] = 0;
			}
			return length6;
		}
		
		// parameterized commands: two character prefix, value, terminating letter
		long prefix;
		int offset;
		// The prefix packs the two bytes after the escape. The value and its final letter start at
		// offset 3, or at the current byte in a continued sequence.
		if ( rerunFlag[0] == 1 ) {
			prefix = ((long)(buf[index + 1] & 0xff) << 8) | (buf[index + 2] & 0xff);
			offset = 3;
		} else {
			offset = 0;
			prefix = ((long)(buf[escapeStart] & 0xff) << 8) | (buf[escapeStart + 1] & 0xff);
		}
		
		// Each pass copies one value byte and checks whether the next byte is one of this group's
		// final letters, in either case. Copying stops at a final or an escape. For an escape, two
		// prefix bytes, '1', '2' and a final letter, arg becomes "12", offset ends at 5 and 6
		// bytes are returned, the final included.
		if ( prefix == 9836L ) {
			int count = 0;
			do {
				arg[count++] = buf[index + offset++];
				if ( buf[index + offset] != 88 && buf[index + offset] != 120 ) {
					if ( buf[index + offset] != 85 && buf[index + offset] != 117 ) {
						if ( buf[index + offset] != 90 && buf[index + offset] != 122 ) {
							if ( buf[index + offset] != 69 && buf[index + offset] != 101 ) {
								if ( buf[index + offset] != 70 && buf[index + offset] != 102 ) {
									if ( buf[index + offset] != 67 && buf[index + offset] != 99 ) {
										if ( buf[index + offset] != 80 && buf[index + offset] != 112 ) {
											if ( buf[index + offset] == 72 || buf[index + offset] == 104 ) {
												delta[0] = 1036;
											}
										} else {
											delta[0] = 1011;
										}
									} else {
										delta[0] = 1021;
									}
								} else {
									delta[0] = 1014;
								}
							} else {
								delta[0] = 1013;
							}
						} else {
							delta[0] = 3;
						}
					} else {
						delta[0] = 2;
					}
				} else {
					delta[0] = 1;
				}
			} while ( delta[0] == 65535 && buf[index + offset] != 27 );
			arg[count] = 0;
			
			// rerunFlag is 0 when the final is above 90 (a lowercase letter) and the next byte is
			// not an escape, so the next call reads another parameter of the same group.
			if ( buf[index + offset] > 90 && buf[index + offset + 1] != 27 ) {
				rerunFlag[0] = 0;
			} else {
				rerunFlag[0] = 1;
			}
			
			// When stopped at an escape, the length excludes it, so that escape starts the next
			// parse.
			if ( buf[index + offset] == 27 ) {
				return offset;
			}
			return offset + 1;
		}
		
		if ( prefix == 9825L ) {
			int count = 0;
			do {
				arg[count++] = buf[index + offset++];
				if ( buf[index + offset] != 80 && buf[index + offset] != 112 ) {
					if ( buf[index + offset] != 76 && buf[index + offset] != 108 ) {
						if ( buf[index + offset] != 77 && buf[index + offset] != 109 ) {
							if ( buf[index + offset] != 82 && buf[index + offset] != 114 ) {
								if ( buf[index + offset] != 86 && buf[index + offset] != 118 ) {
									if ( buf[index + offset] != 67 && buf[index + offset] != 99 ) {
										if ( buf[index + offset] != 72 && buf[index + offset] != 104 ) {
											if ( buf[index + offset] == 71 || buf[index + offset] == 103 ) {
												delta[0] = 10;
											}
										} else {
											delta[0] = 2005;
										}
									} else {
										delta[0] = 2003;
									}
								} else {
									delta[0] = 2002;
								}
							} else {
								delta[0] = 2000;
							}
						} else {
							delta[0] = 1016;
						}
					} else {
						delta[0] = 1015;
					}
				} else {
					delta[0] = 1012;
				}
			} while ( delta[0] == 65535 && buf[index + offset] != 27 );
			
			if ( buf[index + offset] > 90 && buf[index + offset + 1] != 27 ) {
				rerunFlag[0] = 0;
			} else {
				rerunFlag[0] = 1;
			}
			arg[count] = 0;
			
			if ( buf[index + offset] == 27 ) {
				return offset;
			}
			return offset + 1;
		}
		
		if ( prefix == 9835L ) {
			int count = 0;
			do {
				arg[count++] = buf[index + offset++];
				if ( buf[index + offset] != 72 && buf[index + offset] != 104 ) {
					if ( buf[index + offset] == 83 || buf[index + offset] == 115 ) {
						delta[0] = 4029;
					}
				} else {
					delta[0] = 1020;
				}
			} while ( delta[0] == 65535 && buf[index + offset] != 27 );
			
			if ( buf[index + offset] > 90 && buf[index + offset + 1] != 27 ) {
				rerunFlag[0] = 0;
			} else {
				rerunFlag[0] = 1;
			}
			arg[count] = 0;
			
			if ( buf[index + offset] == 27 ) {
				return offset;
			}
			return offset + 1;
		}
		
		if ( prefix == 10864L ) {
			int count = 0;
			do {
				arg[count++] = buf[index + offset++];
				if ( buf[index + offset] != 89 && buf[index + offset] != 121 ) {
					if ( buf[index + offset] == 88 || buf[index + offset] == 120 ) {
						delta[0] = 2004;
					}
				} else {
					delta[0] = 2001;
				}
			} while ( delta[0] == 65535 && buf[index + offset] != 27 );
			
			if ( buf[index + offset] > 90 && buf[index + offset + 1] != 27 ) {
				rerunFlag[0] = 0;
			} else {
				rerunFlag[0] = 1;
			}
			arg[count] = 0;
			
			if ( buf[index + offset] == 27 ) {
				return offset;
			}
			return offset + 1;
		}
		
		if ( prefix == 10355L ) {
			int count = 0;
			do {
				arg[count++] = buf[index + offset++];
				if ( buf[index + offset] != 72 && buf[index + offset] != 104 ) {
					if ( buf[index + offset] != 86 && buf[index + offset] != 118 ) {
						if ( buf[index + offset] != 84 && buf[index + offset] != 116 ) {
							if ( buf[index + offset] != 66 && buf[index + offset] != 98 ) {
								if ( buf[index + offset] == 87 || buf[index + offset] == 119 ) {
									// binary data follows the byte count
									delta[0] = 6003;
									arg[count++] = 0;
									offset++;
									// Binary-data command: the digits copied so far are the byte
									// count. A 0 is stored after them, the final letter is
									// skipped, and that many bytes follow, capped by dataLength.
									// arg ends up as count, 0, data.
									for ( int n = 0, end = dataLength( pcl.parseInt(arg), buf, index + offset, arg, count ); n < end; n++ ) {
										arg[count++] = buf[index + offset++];
									}
								}
							} else {
								delta[0] = 4043;
							}
						} else {
							delta[0] = 4052;
						}
					} else {
						delta[0] = 4033;
					}
				} else {
					delta[0] = 4029;
				}
			} while ( delta[0] == 65535 && buf[index + offset] != 27 );
			
			// After binary data, rerunFlag stays 1 and no final is added to the length, because
			// offset already stands past the data.
			if ( buf[index + offset] > 90 && buf[index + offset + 1] != 27 && delta[0] != 6003 ) {
				rerunFlag[0] = 0;
			} else {
				rerunFlag[0] = 1;
			}
			arg[count] = 0;
			
			if ( buf[index + offset] == 27 ) {
				rerunFlag[0] = 1;
				return offset;
			}
			
			if ( 6003 == delta[0] ) {
				return offset;
			}
			return offset + 1;
		}
		
		if ( prefix == 9840L ) {
			int count = 0;
			do {
				arg[count++] = buf[index + offset++];
				if ( buf[index + offset] != 88 && buf[index + offset] != 120 ) {
					if ( buf[index + offset] != 73 && buf[index + offset] != 105 ) {
						if ( buf[index + offset] != 67 && buf[index + offset] != 99 ) {
							if ( buf[index + offset] == 83 || buf[index + offset] == 115 ) {
								delta[0] = 17100;
							}
						} else {
							delta[0] = 17023;
						}
					} else {
						delta[0] = 17015;
					}
				} else {
					delta[0] = 4533;
				}
			} while ( delta[0] == 65535 && buf[index + offset] != 27 );
			
			if ( buf[index + offset] > 90 && buf[index + offset + 1] != 27 ) {
				rerunFlag[0] = 0;
			} else {
				rerunFlag[0] = 1;
			}
			arg[count] = 0;
			
			if ( buf[index + offset] == 27 ) {
				return offset;
			}
			return offset + 1;
		}
		
		if ( prefix == 10851L ) {
			int count = 0;
			do {
				arg[count++] = buf[index + offset++];
				if ( buf[index + offset] != 68 && buf[index + offset] != 100 ) {
					if ( buf[index + offset] != 69 && buf[index + offset] != 101 ) {
						if ( buf[index + offset] != 65 && buf[index + offset] != 97 ) {
							if ( buf[index + offset] != 72 && buf[index + offset] != 104 ) {
								if ( buf[index + offset] != 66 && buf[index + offset] != 98 ) {
									if ( buf[index + offset] != 86 && buf[index + offset] != 118 ) {
										if ( buf[index + offset] != 71 && buf[index + offset] != 103 ) {
											if ( buf[index + offset] != 88 && buf[index + offset] != 120 ) {
												if ( buf[index + offset] != 89 && buf[index + offset] != 121 ) {
													if ( buf[index + offset] == 87 || buf[index + offset] == 119 ) {
														delta[0] = 13100;
														arg[count++] = 0;
														offset++;
														for ( int n = 0, end = dataLength( pcl.parseInt(arg), buf, index + offset, arg, count ); n < end; n++ ) {
															arg[count++] = buf[index + offset++];
														}
													}
												} else {
													delta[0] = 18110;
												}
											} else {
												delta[0] = 18111;
											}
										} else {
											delta[0] = 12000;
										}
									} else {
										delta[0] = 10003;
									}
								} else {
									delta[0] = 10002;
								}
							} else {
								delta[0] = 10001;
							}
						} else {
							delta[0] = 10000;
						}
					} else {
						delta[0] = 6004;
					}
				} else {
					delta[0] = 5000;
				}
			} while ( delta[0] == 65535 && buf[index + offset] != 27 );
			
			if ( buf[index + offset] > 90 && buf[index + offset + 1] != 27 ) {
				rerunFlag[0] = 0;
			} else {
				rerunFlag[0] = 1;
			}
			arg[count] = 0;
			
			if ( buf[index + offset] == 27 ) {
				return offset;
			}
			return offset + 1;
		}
		
		if ( prefix == 10850L ) {
			int count = 0;
			do {
				arg[count++] = buf[index + offset++];
				if ( buf[index + offset] != 89 && buf[index + offset] != 121 ) {
					if ( buf[index + offset] != 86 && buf[index + offset] != 118 ) {
						if ( buf[index + offset] == 87 || buf[index + offset] == 119 ) {
							// raster row data follows the byte count
							delta[0] = 8009;
							arg[count++] = 0;
							offset++;
							// Raster row data uses the same count, 0, data layout; 8013 below
							// reads its data the same way.
							for ( int n = 0, end = dataLength( pcl.parseInt(arg), buf, index + offset, arg, count ); n < end; n++ ) {
								arg[count] = buf[index + offset];
								count++;
								offset++;
							}
						}
					} else {
						delta[0] = 8013;
						arg[count++] = 0;
						offset++;
						for ( int n = 0, end = dataLength( pcl.parseInt(arg), buf, index + offset, arg, count ); n < end; n++ ) {
							arg[count] = buf[index + offset];
							count++;
							offset++;
						}
					}
				} else {
					delta[0] = 8004;
				}
			} while ( delta[0] == 65535 && buf[index + offset] != 27 );
			
			if ( buf[index + offset] > 90 && buf[index + offset + 1] != 27 ) {
				rerunFlag[0] = 0;
			} else {
				rerunFlag[0] = 1;
			}
			arg[count] = 0;
			
			if ( buf[index + offset] == 27 ) {
				rerunFlag[0] = 1;
				return offset;
			}
			return offset + 1;
		}
		
		if ( prefix == 10866L ) {
			int count = 0;
			do {
				arg[count++] = buf[index + offset++];
				if ( buf[index + offset] != 84 && buf[index + offset] != 116 ) {
					if ( buf[index + offset] == 83 || buf[index + offset] == 115 ) {
						delta[0] = 8012;
					}
				} else {
					delta[0] = 8011;
				}
			} while ( delta[0] == 65535 && buf[index + offset] != 27 );
			
			if ( buf[index + offset] > 90 && buf[index + offset + 1] != 27 ) {
				rerunFlag[0] = 0;
			} else {
				rerunFlag[0] = 1;
			}
			arg[count] = 0;
			
			if ( buf[index + offset] == 27 ) {
				return offset;
			}
			return offset + 1;
		}
		
		if ( prefix == 10611L ) {
			int count = 0;
			do {
				arg[count++] = buf[index + offset++];
				if ( buf[index + offset] != 84 && buf[index + offset] != 116 ) {
					if ( buf[index + offset] != 86 && buf[index + offset] != 118 ) {
						if ( buf[index + offset] != 72 && buf[index + offset] != 120 ) {
							if ( buf[index + offset] == 87 || buf[index + offset] == 119 ) {
								// font header data follows the byte count
								delta[0] = 6002;
								arg[count++] = 0;
								offset++;
								for ( int n = 0, end = dataLength( pcl.parseInt(arg), buf, index + offset, arg, count ); n < end; n++ ) {
									arg[count++] = buf[index + offset++];
								}
							}
						} else {
							delta[0] = 4502;
						}
					} else {
						delta[0] = 4506;
					}
				} else {
					delta[0] = 4525;
				}
			} while ( delta[0] == 65535 && buf[index + offset] != 27 );
			
			if ( buf[index + offset] > 90 && buf[index + offset + 1] != 27 ) {
				rerunFlag[0] = 0;
			} else {
				rerunFlag[0] = 1;
			}
			arg[count] = 0;
			
			if ( buf[index + offset] == 27 ) {
				rerunFlag[0] = 1;
				return offset;
			}
			return offset + 1;
		}
		
		if ( prefix == 9845L ) {
			int count = 0;
			do {
				arg[count++] = buf[index + offset++];
				if ( buf[index + offset] == 68 || buf[index + offset] == 100 ) {
					delta[0] = 6;
				}
			} while ( delta[0] == 65535 && buf[index + offset] != 27 );
			
			if ( buf[index + offset] > 90 && buf[index + offset + 1] != 27 ) {
				rerunFlag[0] = 0;
			} else {
				rerunFlag[0] = 1;
			}
			arg[count] = 0;
			
			if ( buf[index + offset] == 27 ) {
				return offset;
			}
			return offset + 1;
		}
		
		if ( prefix == 9830L ) {
			int count = 0;
			do {
				arg[count++] = buf[index + offset++];
				if ( buf[index + offset] == 89 || buf[index + offset] == 121 ) {
					delta[0] = 16100;
				}
			} while ( delta[0] == 65535 && buf[index + offset] != 27 );
			
			if ( buf[index + offset] > 90 && buf[index + offset + 1] != 27 ) {
				rerunFlag[0] = 0;
			} else {
				rerunFlag[0] = 1;
			}
			arg[count] = 0;
			
			// This group and the next also stop before a form feed when choosing the length.
			if ( buf[index + offset] != 27 && buf[index + offset] != 12 ) {
				return offset + 1;
			}
			return offset;
		}
		
		if ( prefix == 10870L ) {
			int count = 0;
			do {
				arg[count++] = buf[index + offset++];
				if ( buf[index + offset] != 73 && buf[index + offset] != 105 ) {
					if ( buf[index + offset] != 65 && buf[index + offset] != 97 ) {
						if ( buf[index + offset] != 66 && buf[index + offset] != 98 ) {
							if ( buf[index + offset] != 67 && buf[index + offset] != 99 ) {
								if ( buf[index + offset] != 83 && buf[index + offset] != 115 ) {
									if ( buf[index + offset] == 87 || buf[index + offset] == 119 ) {
										delta[0] = 17005;
										arg[count++] = 0;
										offset++;
										for ( int n = 0, end = dataLength( pcl.parseInt(arg), buf, index + offset, arg, count ); n < end; n++ ) {
											arg[count++] = buf[index + offset++];
										}
									}
								} else {
									delta[0] = 17007;
								}
							} else {
								delta[0] = 17003;
							}
						} else {
							delta[0] = 17002;
						}
					} else {
						delta[0] = 17001;
					}
				} else {
					delta[0] = 17000;
				}
			} while ( delta[0] == 65535 && buf[index + offset] != 27 );
			
			if ( buf[index + offset] > 90 && buf[index + offset + 1] != 27 ) {
				rerunFlag[0] = 0;
			} else {
				rerunFlag[0] = 1;
			}
			arg[count] = 0;
			
			if ( buf[index + offset] != 27 && buf[index + offset] != 12 ) {
				return offset + 1;
			}
			return offset;
		}
		
		// single character prefix
		long group;
		int groupOffset;
		if ( rerunFlag[0] == 1 ) {
			group = buf[index + 1] & 0xff;
			groupOffset = 2;
		} else {
			groupOffset = 0;
			group = buf[escapeStart] & 0xff;
		}
		
		// Group 40 gives id 6000, whose value interpretPcl stores as fontSlotCount.
		if ( group == 40L ) {
			int count = 0;
			do {
				arg[count++] = buf[index + groupOffset++];
				if ( buf[index + groupOffset] == 88 || buf[index + groupOffset] == 120 ) {
					delta[0] = 6000;
				}
			} while ( delta[0] == 65535 && buf[index + groupOffset] != 27 );
			
			if ( buf[index + groupOffset] > 90 && buf[index + groupOffset + 1] != 27 ) {
				rerunFlag[0] = 0;
			} else {
				rerunFlag[0] = 1;
			}
			arg[count] = 0;
			
			if ( buf[index + groupOffset] == 27 ) {
				return groupOffset;
			}
			return groupOffset + 1;
		}
		
		// Group 41 gives id 6001, which interpretPcl ignores. Its value copy always starts at
		// offset 1.
		if ( group == 41L ) {
			int count = 0;
			int position = 1;
			do {
				arg[count++] = buf[index + position++];
				if ( buf[index + position] == 88 || buf[index + position] == 120 ) {
					delta[0] = 6001;
				}
			} while ( delta[0] == 65535 && buf[index + position] != 27 );
			
			if ( buf[index + position] > 90 && buf[index + position + 1] != 27 ) {
				rerunFlag[0] = 0;
			} else {
				rerunFlag[0] = 1;
			}
			arg[count] = 0;
			
			if ( buf[index + position] == 27 ) {
				return position;
			}
			return position + 1;
		}
		
		// Nothing matched: one byte is consumed and the id stays 65535. interpretPcl's default
		// case then skips ahead to the next escape or form feed.
		return 1;
	}

	// number of data bytes that fit both the input buffer and the argument buffer
	private static int dataLength( int length, byte[] buf, int position, byte[] arg, int count ) {
		// Keeps two bytes of the window and one byte of the argument spare, the latter for its
		// terminating 0. At position 262000 in the 263168-byte window, a count of 5000 is cut to
		// 263168 - 262000 - 2 = 1166. A negative count or limit gives 0.
		int limit = Math.min( buf.length - position - 2, arg.length - count - 1 );
		return Math.max( 0, Math.min( length, limit ) );
	}

	/**
	 * Parses digits until a space, a 0 or '.', ignoring any other byte; a leading '-' negates.
	 * "12.7" gives 12, "-3" gives -3 and "+5" gives 5. The array must hold one of the stop bytes,
	 * and values beyond the int range wrap around.
	 */
	static int parseInt( byte[] buf ) {
		int sign = 1;
		if ( buf[0] == 45 ) {
			sign = -1;
		}
		int value = 0;
		for ( int t = 0; buf[t] != 32 && buf[t] != 0 && buf[t] != 46; t++ ) {
			if ( buf[t] >= 48 && buf[t] <= 57 ) {
				value = value * 10 + ( (buf[t] & 0xff) - 48 );
			}
		}
		return value * sign;
	}
	
	/**
	 * Every byte of the integer part other than '-' is taken as a digit (byte minus 48), and a '-'
	 * anywhere in that part sets the sign. After '.', the k-th digit adds digit * 10^-k, so "2.5"
	 * gives 2.5 and "-0.25" gives -0.25. Parsing stops at a 0 or a space.
	 */
	static double parseDouble( byte[] buf ) {
		int sign = 1;
		int value = 0;
		int t;
		for ( t = 0; buf[t] != 46 && buf[t] != 0 && buf[t] != 32; t++ ) {
			if ( buf[t] != 45 ) {
				value = value * 10 + ( buf[t] - 48 );
			} else {
				sign = -1;
			}
		}
		
		if ( buf[t] == 46 ) {
			double factor = 0.1;
			double result = value;
			t++;
			for ( ; buf[t] != 0 && buf[t] != 32; t++ ) {
				result += ( buf[t] - 48 ) * factor;
				factor *= 0.1;
			}
			return result * sign;
		}
		return (double)value * sign;
	}
	
	// walks the data up to the requested page and returns the parse position
	static int scanPages( ParserState cContext, RenderContext ctx, 
			   SnbdFileio dataFile, int targetPage, 
			   byte[] buf, byte[] arg, int[] pageCount ) {
		
		// Runs the same parsers as interpretPcl but applies only the state that matters for page
		// breaks and later pages: page size, margins, units, fonts, symbol sets, macros and parser
		// mode. Pages are counted at resets, form feeds and page commands that follow marks. Stops
		// when pageCount[0] reaches targetPage or the data runs out. Returns the offset in buf
		// where the next page begins, or -11 if fewer pages were found.
		int subVal = 0;
		// newPage is 1 while marks are pending since the last counted break. sawFormFeed is 1
		// right after a form feed or reset counted a page, so a following page command does not
		// count the same page twice.
		int newPage = 0;
		int sawFormFeed = 0;
		int [] delta = new int[1];
		int [] rerunFlag = new int[1];
		CacheEntry cursor = null;
		int baseOffset = 0;
		pageCount[0] = 0;
		// byteCount keeps the loop running; a 0 means end of data.
		int byteCount = 1;
		rerunFlag[0] = 1;
		
		while ( byteCount > 0 &&
				pageCount[0] < targetPage ) {
			
			if ( ctx.parserMode == 0 ) {
				byteCount = parseCommand( buf, baseOffset, arg, delta, rerunFlag );
			} else if ( ctx.parserMode == 1 ) {
				byteCount = parseEscape( buf, baseOffset, arg, delta, rerunFlag );
			}
			
			int multiByte = delta[0];
			if ( multiByte != 65535 ) {
				baseOffset += byteCount;
			}
			
			switch ( multiByte ) {
				case 0: {					
					// A reset counts a page only when marks are pending. It then resets units,
					// offset, top margin, marked fonts and the font selection, as interpretPcl
					// does.
					if ( 1 == newPage ) {
						pageCount[0]++;
						sawFormFeed = 1;												
					}
					newPage = 0;
					releaseCachedPatterns( ctx, 0 );
					
					ctx.unitOfMeasure = 300;
					ctx.pageOffsetX = 0;
					ctx.topMargin = (int)(0.5 * ctx.resolution);
					
					ctx.fontSlotCount = -1;
					break;
				}
				
				// Commands that neither mark the page nor change anything the scan tracks.
				case 1: case 4: case 5: case 14: case 15: case 16: case 100:
				case 1011: case 1012: case 1017: case 1018: case 1019: case 1022:
				case 1023: case 1024: case 1025: case 1026: case 1027: case 1028:
				case 1029: case 1030: case 1031: case 1034: case 1035:
				case 2000: case 2001: case 2002: case 2003: case 2004: case 2005:
				case 2006: case 2007: case 2008: case 2009: case 2010:
				case 3000: case 3001: case 4030: case 4031: case 4032:
				case 4034: case 4035: case 4036: case 4037: case 4038: case 4039:
				case 4040: case 4041: case 4042: case 4043: case 4044: case 4045:
				case 4046: case 4047: case 4048: case 4049: case 4050:
				case 4055: case 4056:
				case 4500: case 4501: case 4502: case 4503: case 4504: case 4505:
				case 4506: case 4507: case 4508: case 4509: case 4510: case 4511:
				case 4512: case 4513: case 4514: case 4515: case 4516: case 4517:
				case 4518: case 4519: case 4520: case 4521: case 4522: case 4523:
				case 4524: case 4525: case 4526: case 4527: case 4529: case 4530:
				case 4531: case 4532: case 4533:
				case 5002: case 5003: case 5004: case 5005: case 5007: case 6001:
				case 8000: case 8001: case 8002: case 8003: case 8004: case 8005:
				case 8006: case 8007: case 8008: case 8010: case 8011: case 8012:
				case 9000: case 9001: case 9002: case 9003: case 9004: case 9005:
				case 9006: case 9007:
				case 12000: case 12001: case 12002: case 12003: case 12004:
				case 12005: case 12006: case 12007: case 12008:
				case 13000: case 13001: case 13002: case 13003: case 13004:
				case 13005: case 13100: case 14000: case 14001: case 15000:
				case 15001: case 16004: case 16005: case 16006: case 16007:
				case 16008: case 16009: case 16010:
				case 17000: case 17001: case 17002: case 17003: case 17005:
				case 17007: case 17010: case 17011: case 17015: case 17020:
				case 17021: case 17022: case 17023: case 17030: case 17031:
				case 17040: case 17041: case 17042: case 17043: case 17044:
				case 17045: case 17046: case 17047: case 17048: case 17049:
				case 17050: case 17051: case 17052: case 17053: case 17054:
				case 17055: case 17056: case 17057: case 17058: case 17059:
				case 17100: case 17200: case 17201: case 17202: case 18109:
					break;
					
				case 2: {
					ctx.pageOffsetX = pcl.parseInt(arg) * ctx.resolution / 720;
					break;
				}
				
				case 3: {
					ctx.pageOffsetY = pcl.parseInt(arg) * ctx.resolution / 720;
					break;
				}
				
				case 6: {
					ctx.unitOfMeasure = pcl.parseInt(arg);
					break;
				}
				
				case 10:
				case 1000:
				case 1002: {
					// These page commands count a page only when marks are pending and no form
					// feed or reset has just counted it.
					if ( 0 == sawFormFeed && 
						 1 == newPage ) {
						pageCount[0]++;
					}
					newPage = 0;
					sawFormFeed = 0;
					break;
				}	
				
				// form feed
				case 17: {
					// A form feed counts a page when marks are pending or when no form feed came
					// just before. So text, FF, text, FF counts two pages, while two form feeds at
					// the very start count one.
					if ( 0 == sawFormFeed || 
						 1 == newPage ) {
						pageCount[0]++;
					}
					newPage = 0;
					sawFormFeed = 1;
					break;
				}
				
				case 1003: {
					ctx.pageWidthInches = 7.25;
					ctx.pageHeightInches = 11.0;
					break;
				}
				
				case 1004: {
					ctx.pageWidthInches = 8.5;
					ctx.pageHeightInches = 11.0;
					break;
				}
				
				case 1005: {
					ctx.pageWidthInches = 8.5;
					ctx.pageHeightInches = 14.0;
					break;
				}
				
				case 1006: {
					ctx.pageWidthInches = 8.266;
					ctx.pageHeightInches = 11.69;
					break;
				}
				
				case 1007: {
					ctx.pageWidthInches = 3.87;
					ctx.pageHeightInches = 7.5;
					break;
				}
				
				case 1008: {
					ctx.pageWidthInches = 4.1233;
					ctx.pageHeightInches = 9.5;
					break;
				}
				
				case 1009: {
					ctx.pageWidthInches = 4.33;
					ctx.pageHeightInches = 8.66;
					break;
				}
				
				case 1010: {
					ctx.pageWidthInches = 6.376;
					ctx.pageHeightInches = 9.01;
					break;
				}
				
				case 1013: {
					int position = (int)((int)(pcl.parseInt(arg) * ctx.unitOfMeasure * ctx.verticalMotionIndex) / 48
							* ((float)ctx.resolution / ctx.unitOfMeasure));
					if ( position >= 0 && position < ctx.pageHeightInches * ctx.resolution ) {
						ctx.topMargin = position;
					}
					break;
				}
				
				case 1014: {
					ctx.textLength = pcl.parseInt(arg);
					break;
				}
				
				case 1015: {
					// Here the left margin is computed in columns: 10 columns at spacing 12 and
					// 300 dpi give 10 * 300 * 12 / 120 = 300 pixels.
					ctx.leftMargin = (int)(pcl.parseInt(arg) * ctx.resolution * ctx.horizontalSpacing / 120.0);
					break;
				}
				
				case 1016: {
					ctx.rightEdge = pcl.parseInt(arg);
					break;
				}
				
				case 1020: {
					ctx.horizontalSpacing = pcl.parseDouble(arg);
					break;
				}
				
				case 1021: {
					ctx.verticalMotionIndex = pcl.parseDouble(arg);
					break;
				}
				
				case 1032: {
					ctx.orientation = 0;
					break;
				}
				
				case 1033: {
					ctx.orientation = 90;
					break;
				}
				
				case 1036: {
					if ( 0 == sawFormFeed && 
						 1 == newPage ) {
						pageCount[0]++;
					}
					newPage = 0;
					sawFormFeed = 0;
					break;
				}
				
				case 4003: case 4005: case 4006: case 4007: case 4008: case 4009:
				case 4010: case 4011: case 4012: case 4013: case 4014: case 4015:
				case 4016: case 4017: case 4018: case 4019: case 4020: case 4021:
				case 4022: {
					resetSymbolSet( ctx );
					break;
				}
				
				case 4004: {
					resetSymbolSet( ctx );
					ctx.symbolSet = 2;
					break;
				}
				
				case 4023: {
					resetSymbolSet( ctx );
					ctx.charBuffer[189] = '\u00a7';
					ctx.charBuffer[214] = '\u00f8';
					ctx.charBuffer[215] = '\u00e6';
					ctx.charBuffer[212] = '\u00e5';
					ctx.charBuffer[204] = '\u00e4';
					ctx.charBuffer[216] = '\u00c4';
					ctx.charBuffer[201] = '\u00e8';
					ctx.charBuffer[206] = '\u00f6';
					ctx.charBuffer[207] = '\u00fc';
					ctx.charBuffer[173] = '\u00d9';
					ctx.charBuffer[218] = '\u00d6';
					ctx.charBuffer[200] = '\u00e0';
					ctx.charBuffer[219] = '\u00dc';
					ctx.charBuffer[211] = '\u00c6';
					ctx.charBuffer[208] = '\u00c5';
					ctx.charBuffer[168] = '\u00b4';
					ctx.charBuffer[161] = '\u00ed';
					ctx.charBuffer[166] = '\u00aa';
					ctx.charBuffer[197] = '\u00e9';
					ctx.charBuffer[210] = '\u00d8';
					ctx.charBuffer[247] = '\u00bc';
					ctx.charBuffer[248] = '\u00bd';
					break;
				}
				
				case 4024: {
					resetSymbolSet( ctx );
					ctx.symbolSet = 22;
					ctx.charBuffer[214] = '\u00f8';
					ctx.charBuffer[210] = '\u00d8';
					ctx.charBuffer[145] = '\u00e6';
					ctx.charBuffer[179] = '|';
					ctx.charBuffer[196] = '\u0096';
					ctx.charBuffer[134] = '\u00e5';
					ctx.charBuffer[143] = '\u00c5';
					ctx.charBuffer[21] = '\u00a7';
					ctx.charBuffer[217] = '\u00b7';
					ctx.charBuffer[218] = '\u00b7';
					ctx.charBuffer[191] = '\u00b7';
					ctx.charBuffer[192] = '\u00b7';
					ctx.charBuffer[146] = '\u00c6';
					ctx.charBuffer[141] = '\u00ec';
					ctx.charBuffer[200] = '\u00e0';
					ctx.charBuffer[201] = '\u00e8';
					break;
				}
				
				case 4025: {
					resetSymbolSet( ctx );
					ctx.charBuffer[155] = '\u00f8';
					ctx.charBuffer[157] = '\u00d8';
					ctx.charBuffer[250] = '\u00b7';
					break;
				}
				
				case 4026: {
					resetSymbolSet( ctx );
					ctx.charBuffer[155] = '\u00f8';
					ctx.charBuffer[142] = '\u00c4';
					ctx.charBuffer[211] = '\u00cb';
					ctx.charBuffer[216] = '\u00cf';
					ctx.charBuffer[153] = '\u00d6';
					ctx.charBuffer[154] = '\u00dc';
					ctx.charBuffer[132] = '\u00e4';
					ctx.charBuffer[134] = '\u00e5';
					ctx.charBuffer[137] = '\u00eb';
					ctx.charBuffer[139] = '\u00ef';
					ctx.charBuffer[148] = '\u00f6';
					ctx.charBuffer[129] = '\u00fc';
					ctx.charBuffer[250] = '\u00b7';
					break;
				}
				
				case 4027: {
					ctx.mode = 0;
					break;
				}
				
				case 4028: {
					ctx.mode = 1;
					break;
				}
				
				case 4029: {
					ctx.aspectRatio = pcl.parseDouble(arg);
					ctx.horizontalSpacing = 0.0;
					break;
				}
				
				case 4033: {
					ctx.pointSize = pcl.parseDouble(arg);
					if ( 0 == (int)ctx.pointSize ) {
						ctx.pointSize = 3600.0 / resolution;
					}
					break;
				}
				
				case 4051: {
					ctx.fontName = "Courier New";
					break;
				}
				
				case 4052:
				case 4054: {
					// Only the font name is tracked here, matched on the typeface number's low
					// byte, and fontSlotCount is cleared for every face.
					switch ( pcl.parseInt(arg) & 0xff ) {
						case 3:
							ctx.fontName = "Courier New";
							break;
						case 6:
							ctx.fontName = "Letter Gothic";
							break;
						case 18:
						case 101:
						case 182:
							ctx.fontName = "Garamond";
							break;
						case 44:
							ctx.fontName = "Clarendon";
							break;
						case 52:
							ctx.fontName = "Arial";
							break;
						case 170:
							ctx.fontName = "Wingdings";
							break;
						case 193:
							ctx.fontName = "Lucida";
							break;
						case 218:
							ctx.fontName = "Arial";
							break;
						default:
							ctx.fontName = "Times New Roman";
							break;
					}
					ctx.fontSlotCount = -1;
					break;
				}
				
				case 4053: {
					ctx.fontName = "Courier";
					break;
				}
				
				// commands that put marks on the page, HP-GL/2 drawing included
				case 4499: case 8009: case 8013: case 11000: case 11001: case 11002:
				case 11003: case 11004: case 11005: case 18511:
				case 18200: case 18202: case 18205: case 18207: case 18301: case 18302:
				case 18304: case 18311: case 18312: case 18313: case 18314: {
					// Marks inside a macro definition or call, where cacheIndex is above 0, do not
					// make a page pending.
					if ( 0 == cContext.cacheIndex ) {
						newPage = 1;
						sawFormFeed = 0;
					}
					break;
				}
				
				case 4528: {
					ctx.fontSlotCount = -1;
					break;
				}
				
				case 4558: {
					resetSymbolSet( ctx );
					ctx.fontSlotCount = -1;
					ctx.symbolSet = 629;
					break;
				}
				
				case 4559: {
					resetSymbolSet( ctx );
					ctx.symbolSet = 15;
					ctx.charBuffer[102] = '\u0097';
					ctx.charBuffer[45] = '\u00a9';
					ctx.charBuffer[42] = '\u0099';
					ctx.fontSlotCount = -1;
					break;
				}
				
				case 4560: {
					resetSymbolSet( ctx );
					ctx.fontSlotCount = -1;
					break;
				}
				
				case 4561: {
					resetSymbolSet( ctx );
					ctx.fontSlotCount = -1;
					ctx.charBuffer[176] = '\u0093';
					ctx.charBuffer[177] = '\u0094';
					break;
				}
				
				case 5000: {
					ctx.fontId = pcl.parseInt(arg);
					break;
				}
				
				case 5001: {
					releaseCachedPatterns( ctx, 1 );
					break;
				}
				
				case 5006: {
					for ( int t = 0; t < 112; t++ ) {
						if ( null != ctx.fontSlots[t] && ctx.fontSlots[t].id == ctx.fontId ) {
							ctx.fontSlots[t].version = 0;
						}
					}
					break;
				}
				
				case 6000: {
					ctx.fontSlotCount = pcl.parseInt(arg);
					break;
				}
				
				case 6002: {
					defineFontHeader( ctx, arg );
					break;
				}
				
				case 6003: {
					defineGlyph( ctx, arg );
					break;
				}
				
				case 6004: {
					ctx.characterCode = pcl.parseInt(arg);
					break;
				}
				
				case 7000: {
					ctx.rasterResolution = 75;
					break;
				}
				
				case 7001: {
					ctx.rasterResolution = 100;
					break;
				}
				
				case 7002: {
					ctx.rasterResolution = 150;
					break;
				}
				
				case 7003: {
					ctx.rasterResolution = 300;
					break;
				}
				
				case 7004: {
					ctx.rasterResolution = 600;
					break;
				}
				
				case 7005: {
					ctx.rasterResolution = 200;
					break;
				}
				
				case 10000: {
					ctx.rectWidth = pcl.parseInt(arg) * ctx.resolution / ctx.unitOfMeasure;
					break;
				}
				
				case 10001: {
					ctx.rectWidth = pcl.parseInt(arg) * ctx.resolution / 720;
					break;
				}
				
				case 10002: {
					ctx.rectHeight = pcl.parseInt(arg) * ctx.resolution / ctx.unitOfMeasure;
					break;
				}
				
				case 10003: {
					ctx.rectHeight = pcl.parseInt(arg) * ctx.resolution / 720;
					break;
				}
				
				// macro definition
				case 16000: {
					// Macros are captured during the scan too, so a body defined on a skipped page
					// is available when the target page calls it.
					cursor = cContext.cache[0];
					int t = 0;
					for ( ; cursor.macroId != -1 && cursor.macroId != cContext.activeId; cursor = cContext.cache[t] ) {
						t++;
					}
					
					if ( cursor.macroId != cContext.activeId ) {
						cursor.macroId = cContext.activeId;
					}
					
					int start = baseOffset;
					int destination = 0;
					cContext.cacheIndex++;
					cursor.id = 0;
					
					while ( multiByte != 16001 && 0 != cContext.cacheIndex ) {
						if ( ctx.parserMode == 0 ) {
							byteCount = parseCommand( buf, baseOffset, arg, delta, rerunFlag );
							multiByte = delta[0];
						} else if ( ctx.parserMode == 1 ) {
							byteCount = parseEscape( buf, baseOffset, arg, delta, rerunFlag );
							multiByte = delta[0];
						}
						baseOffset += byteCount;
						
						if ( 16000 == multiByte ) {
							cContext.cacheIndex++;
						} else if ( 16001 == multiByte ) {
							cContext.cacheIndex--;
						}
						
						// Same window shift as in interpretPcl, keeping the body contiguous from
						// offset 0.
						if ( baseOffset + refillMargin >= inputBufferSize && rerunFlag[0] == 1 ) {
							System.arraycopy(buf, start, buf, 0, inputBufferSize - start);
							byteCount = dataFile.readFully(buf, inputBufferSize - start, start );
							subVal += byteCount;
							
							if ( byteCount != start ) {
								byte [] temp = new byte[ start - byteCount ];
								SnbdUtil.Fmemset(temp, 27, start - byteCount );
								System.arraycopy(temp, 0, buf, inputBufferSize - start + byteCount, start - byteCount );
							}
							baseOffset -= start;
							start = 0;
						}
					}
					
					System.arraycopy(buf, start, cursor.macroData, destination, baseOffset - start );
					cursor.id += baseOffset - start;
					cursor.savedPosition = baseOffset;
					cContext.startEntry = cursor;
					break;
				}
				
				case 16001: {
					// Unwinds one call level and restores the parse offset from the nested or the
					// outermost entry. The window itself is restored only from the entry captured
					// by the last definition in this scan, and only when that entry holds a saved
					// buffer.
					cContext.cacheIndex--;
					if ( 1 == cContext.cacheIndex ) {
						baseOffset = cContext.currentEntry.savedPosition;
						cContext.activeId = cContext.currentEntry.macroId;
						rerunFlag[0] = 1;
					} else if ( 0 == cContext.cacheIndex ) {
						baseOffset = cContext.startEntry.savedPosition;
					}
					
					if ( null != cursor && null != cursor.savedBuffer ) {
						System.arraycopy(cursor.savedBuffer, 0, buf, 0, cursor.savedBuffer.length );
					}
					break;
				}
				
				case 16002:
				case 16003: {
					// Calls are not executed during the scan; a top-level call simply counts as a
					// mark.
					if ( 0 == cContext.cacheIndex ) {
						newPage = 1;
						sawFormFeed = 0;
					}
					break;
				}
				
				case 16100: {
					// Macro id bookkeeping matches interpretPcl, so definitions land in the same
					// cache entries.
					cContext.lastUsedId = cContext.activeId;
					cContext.activeId = pcl.parseInt(arg);
					break;
				}
				
				case 18000:
				case 18001: {
					// The parser mode is tracked so HP-GL/2 sections are read with parseEscape and
					// PCL with parseCommand.
					ctx.parserMode = 0;
					break;
				}
				
				case 18010: case 18011: case 18012: case 18013: case 18014: {
					ctx.parserMode = 1;
					break;
				}
				
				case 18107: {
					// The command parsed from PG counts a page by itself, even when nothing is
					// marked.
					pageCount[0]++;
					sawFormFeed = 1;
					newPage = 0;
					break;
				}
				
				default: {
					// Four escapes in a row are the padding after the file's data, so the scan
					// ends.
					if ( ( buf[baseOffset] == 27 ) &&
					     ( buf[baseOffset + 1] == 27 ) &&
					     ( buf[baseOffset + 2] == 27 ) &&
					     ( buf[baseOffset + 3] == 27 ) ) {
						byteCount = 0;
						break;
					}
					
					// in HP-GL/2 mode a known command has been stepped over already, else one byte is skipped
					if ( ctx.parserMode == 0 ) {
						do {
							baseOffset += 1;
						} while ( buf[baseOffset] != 27 &&
							      buf[baseOffset] != 12 &&
							      baseOffset < inputBufferSize );
					} else if ( multiByte == 65535 ) {
						baseOffset += 1;
					}
					
					// Reaching the window end stops the scan.
					if ( baseOffset == inputBufferSize ) {
						byteCount = 0;
					}
					break;
				}
			}
			
			if( baseOffset + refillMargin >= inputBufferSize &&
					rerunFlag[0] == 1 ) {
				// Refills as interpretPcl does, padding a short read with escapes in place.
				// byteCount is set to 1 so the loop goes on even when the read returned nothing;
				// the padding then ends it.
				System.arraycopy(buf, baseOffset, buf, 0, inputBufferSize - baseOffset);
				
				int read = dataFile.readFully(buf, inputBufferSize - baseOffset, baseOffset );
				
				subVal += read;
				
				if ( read != baseOffset ) {
					for ( int t = 0; t < ( baseOffset - read );  t++ ) {
						buf[t + (inputBufferSize - baseOffset) + read] = 27;
					}
				}
				byteCount = 1;
				baseOffset = 0;
			}			
		}
				
		// Marks still pending at end of data count as a final page.
		if ( 1 == newPage ) {
			pageCount[0]++;
		}
		// Succeeds only when exactly targetPage pages were reached. The offset then points just
		// past the break that completed the last skipped page.
		if ( pageCount[0] == targetPage ) {
			return baseOffset;
		}
		return -11;  
	}
	
	/**
	 * Records a downloaded font header for ctx.fontId. The slot already holding that id is reused,
	 * otherwise the first empty one of 112, and it is replaced by a fresh FontCache with its glyph
	 * tables cleared. The header is parsed from the bytes after the first 0 in buf, that is after
	 * the byte count. When all 112 slots hold other ids, nothing is stored. Always returns 0.
	 */
	static int defineFontHeader( RenderContext context, byte[] buf ) {
		
		int t = 0;
		int arg1FontSlot = 0;

		while ( t < 112  && context.fontSlots[t] != null &&
				arg1FontSlot == 0 ) {
			if ( context.fontId == context.fontSlots[t].id ) {
				arg1FontSlot = 1;
			} else {
				t += 1;
			}
		}
		
		if ( t < 112 ) {
			context.fontSlots[t] = new FontCache();
			if ( null == context.fontSlots[t].images ) {
				context.fontSlots[t].images = new BufferedImage[112];
			}
		    for ( int i = 0; i < 256; i++ ) {
		    	context.fontSlots[t].glyphBitmaps[i] = null;
		    	context.fontSlots[t].glyphs[i] = null;
		    } 
			context.fontSlots[t].id = context.fontId;
			// Steps over the byte count and its terminating 0.
			int i = 0;
			while ( buf[i] != 0 ) {
				i++;
			}
			i += 1;
			FontHeader fontHeader = FontHeader.parseFontDescriptor(buf, i );
			context.fontSlots[t].fontHeader = fontHeader;
		}
		return 0;
	}
	
	/**
	 * Stores one downloaded character for the current font at ctx.characterCode, using 255 when
	 * that is 65535. buf holds the byte count, a 0 and a record. Format 15 keeps the record's own
	 * data. Other formats copy bitmap rows starting 16 bytes after the record start, inverted when
	 * compression is 1 and as is when it is 2. Returns -3 when no slot holds the font id or the
	 * code is outside the glyph tables.
	 */
	static int defineGlyph( RenderContext context, 
			 byte[] buf ) {
		
		byte [] arg_local = new byte[30];
		int rc = 0;
		
		int charCode = context.characterCode;
		if ( 65535 == context.characterCode ) {
			 charCode = 255;
		 }
	
		// Copies at most 29 count digits into the 30-byte local buffer so parseInt sees a
		// terminated number, and leaves digits just past the 0.
		int digits = 0;
		int i = 0;
		while ( buf[digits] != 0 ) {
			if ( i < arg_local.length - 1 ) {
				arg_local[i++] = buf[digits];
			}
			digits++;
		}
		digits++;
		arg_local[i] = 0;
		int bytesLeft = pcl.parseInt(arg_local);
		int fontSlot = 0; 

		while ( fontSlot < 112 && ( context.fontSlots[fontSlot] == null ||
				context.fontSlots[fontSlot].id != context.fontId ) ) {
			fontSlot += 1;
		}
		
		if ( fontSlot >= 112 ) {
			return -3;
		}
		
		if ( charCode < 0 || charCode >= context.fontSlots[fontSlot].glyphs.length ||
				charCode >= context.fontSlots[fontSlot].glyphBitmaps.length ) {
			return -3;
		}
		
		RecordHeader record = RecordHeader.parseRecord(buf, digits);
			
		context.fontSlots[fontSlot].glyphs[charCode] = record;
				
		if ( 15 == record.format ) {
			context.fontSlots[fontSlot].glyphBitmaps[charCode] =  record.data;
		} else {
			digits += 16;
			// The row size in bytes is (width + 15) / 8 with the lowest bit cleared, which rounds
			// each row up to whole 16-bit words. Width 10 gives 25 / 8 = 3, cleared to 2; width 17
			// gives 4.
			rc = ((record.width + 15 ) / 8 ) & 0xffffe; 
			context.fontSlots[fontSlot].glyphBitmaps[charCode] = new byte[ Math.max( 0, rc * record.height ) ];
			if ( record.compression == 1 ) {
				// stored inverted
				for ( int t = 0; t < rc * record.height && t + digits < buf.length; t++ ) {
					context.fontSlots[fontSlot].glyphBitmaps[charCode][t] = 
						(byte)( buf[t+digits]^0xff );
				}
			} else if ( record.compression == 2 ) {
				// The copy is bounded by the count minus the 16-byte header, by the bitmap size
				// and by the bytes left in buf.
				int copyLength = Math.min( bytesLeft - 16,
						Math.min( context.fontSlots[fontSlot].glyphBitmaps[charCode].length, buf.length - digits ) );
				if ( copyLength > 0 ) {
					System.arraycopy(buf, digits, context.fontSlots[fontSlot].glyphBitmaps[charCode], 0, copyLength );
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Writes every channel of the four static palettes, with a full channel as byte -1;
	 * interpretPcl calls this at the start of each decode.
	 */
	static void initPalettes() {
		monoPalette[0].rgbRed = 0;
		monoPalette[0].rgbGreen = 0;
		monoPalette[0].rgbBlue = 0;
		monoPalette[0].rgbReserved = 0;
		monoPalette[1].rgbRed = -1;
		monoPalette[1].rgbGreen = -1;
		monoPalette[1].rgbBlue = -1;
		monoPalette[1].rgbReserved = 0;
		quadPalette[0].rgbRed = 0;
		quadPalette[0].rgbGreen = 0;
		quadPalette[0].rgbBlue = 0;
		quadPalette[0].rgbReserved = 0;
		quadPalette[1].rgbRed = -1;
		quadPalette[1].rgbGreen = 0;
		quadPalette[1].rgbBlue = 0;
		quadPalette[1].rgbReserved = 0;
		quadPalette[2].rgbRed = 0;
		quadPalette[2].rgbGreen = -1;
		quadPalette[2].rgbBlue = 0;
		quadPalette[2].rgbReserved = 0;
		quadPalette[3].rgbRed = -1;
		quadPalette[3].rgbGreen = -1;
		quadPalette[3].rgbBlue = -1;
		quadPalette[3].rgbReserved = 0;
		rgbPalette[0].rgbRed = 0;
		rgbPalette[0].rgbGreen = 0;
		rgbPalette[0].rgbBlue = 0;
		rgbPalette[0].rgbReserved = 0;
		rgbPalette[1].rgbRed = -1;
		rgbPalette[1].rgbGreen = 0;
		rgbPalette[1].rgbBlue = 0;
		rgbPalette[1].rgbReserved = 0;
		rgbPalette[2].rgbRed = 0;
		rgbPalette[2].rgbGreen = -1;
		rgbPalette[2].rgbBlue = 0;
		rgbPalette[2].rgbReserved = 0;
		rgbPalette[3].rgbRed = -1;
		rgbPalette[3].rgbGreen = -1;
		rgbPalette[3].rgbBlue = 0;
		rgbPalette[3].rgbReserved = 0;
		rgbPalette[4].rgbRed = 0;
		rgbPalette[4].rgbGreen = 0;
		rgbPalette[4].rgbBlue = -1;
		rgbPalette[4].rgbReserved = 0;
		rgbPalette[5].rgbRed = -1;
		rgbPalette[5].rgbGreen = 0;
		rgbPalette[5].rgbBlue = -1;
		rgbPalette[5].rgbReserved = 0;
		rgbPalette[6].rgbRed = 0;
		rgbPalette[6].rgbGreen = -1;
		rgbPalette[6].rgbBlue = -1;
		rgbPalette[6].rgbReserved = 0;
		rgbPalette[7].rgbRed = -1;
		rgbPalette[7].rgbGreen = -1;
		rgbPalette[7].rgbBlue = -1;
		rgbPalette[7].rgbReserved = 0;
		invertedPalette[0].rgbRed = -1;
		invertedPalette[0].rgbGreen = -1;
		invertedPalette[0].rgbBlue = -1;
		invertedPalette[0].rgbReserved = 0;
		invertedPalette[1].rgbRed = 0;
		invertedPalette[1].rgbGreen = -1;
		invertedPalette[1].rgbBlue = -1;
		invertedPalette[1].rgbReserved = 0;
		invertedPalette[2].rgbRed = -1;
		invertedPalette[2].rgbGreen = 0;
		invertedPalette[2].rgbBlue = -1;
		invertedPalette[2].rgbReserved = 0;
		invertedPalette[3].rgbRed = 0;
		invertedPalette[3].rgbGreen = 0;
		invertedPalette[3].rgbBlue = -1;
		invertedPalette[3].rgbReserved = 0;
		invertedPalette[4].rgbRed = -1;
		invertedPalette[4].rgbGreen = -1;
		invertedPalette[4].rgbBlue = 0;
		invertedPalette[4].rgbReserved = 0;
		invertedPalette[5].rgbRed = 0;
		invertedPalette[5].rgbGreen = -1;
		invertedPalette[5].rgbBlue = 0;
		invertedPalette[5].rgbReserved = 0;
		invertedPalette[6].rgbRed = -1;
		invertedPalette[6].rgbGreen = 0;
		invertedPalette[6].rgbBlue = 0;
		invertedPalette[6].rgbReserved = 0;
		invertedPalette[7].rgbRed = 0;
		invertedPalette[7].rgbGreen = 0;
		invertedPalette[7].rgbBlue = 0;
		invertedPalette[7].rgbReserved = 0;
	}
	
	/**
	 * Decodes page pgno in text-extraction mode (inPath true) with no Snowbnd for drawing. Output
	 * collects in an SNBD_EXTSTREAM that starts with a buffer of docext.SNBDDOC_EXTRACT_INIT
	 * bytes. On success it returns the stream's buffer and puts the stream position in
	 * position[0]. On failure retval[0] gets the negative status and null is returned.
	 */
	@Override
	public byte[] extractText(Snowbnd snowbnd, SnbdFileio fil, int pgno,
			int[] position, int[] retval, int options) {
		
		ParserState pState = new ParserState();
		pState.inPath = true;
		pState.snowbnd = snowbnd;
		pState.bitDepth  = snowbnd.getDefaultDepth();
		pState.dpi = snowbnd.getDefaultResolution();
		int result = 0;
		
		if ( pState.stream == null ) {
			pState.stream = new SNBD_EXTSTREAM();
			if ( pState.stream == null ) {
				retval[0] = -1;
				return null;
			}
		}

		byte [] buffer = new byte[ docext.SNBDDOC_EXTRACT_INIT];
		pState.stream.setPtr(buffer);
		
		pState.stream.setLength(docext.SNBDDOC_EXTRACT_INIT);
		// With inPath true, createDIB starts a page in the stream instead of calling snowbnd, so
		// null is passed for it.
		result = interpretPcl(pState, pgno, null, fil );
		
		if ( result < 0 ) {	
			retval[0] = result;
			return null;
		}
		
		byte [] rc = pState.stream.getPtr();
		// The stream is detached after reading, so it no longer refers to the returned array.
		pState.inPath = false;
		position[0] = pState.stream.getItpos();
		pState.stream.setPtr(null);
		pState.stream.setItpos(0);
		
		return rc;
	}
}
