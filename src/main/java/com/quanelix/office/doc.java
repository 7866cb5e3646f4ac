package com.quanelix.office;
import Snow.DocumentInputInterface;
import com.quanelix.rastermaster.SnowDoc;
import java.awt.Color;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import java.awt.TexturePaint;
import com.quanelix.rastermaster.office;
import com.quanelix.rastermaster.OFFICE_STREAM;
import com.quanelix.rastermaster.SnbdUtil;
import Snow.SnbdFileio;
import com.quanelix.rastermaster.docext;
import java.awt.Font;
import java.awt.FontMetrics;
import Snow.Snowbnd;
import com.quanelix.rastermaster.pdfflate;
import com.quanelix.rastermaster.wmf;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.awt.Graphics2D;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.OFFICE_HEADER;
import com.quanelix.rastermaster.exceptions.PageNotFoundException;
import com.quanelix.licensing.v4.common.Enums;
import static com.quanelix.office.WordBinary.*;


public class doc extends SnowDoc implements DocumentInputInterface {

	// ---- DEFAULTS / CONSTANTS ----

	public static final int          SIZE_OF_INT  = 4;
	public static final int          SIZE_OF_SHORT = 2;
	private static int               defaultLimit = 40;
	public static final int          WORD_MAX_PAGES			=8192;
	public static final int 		WORD_FIB_VERSION		=0x69;

	public static final int 			WORD_LTR_FIRST_CHAR			=0x0027; // 039
	public static final int 			WORD_LTR_LAST_CHAR			=0x003a; // 058

	public static final int 			WORD_ARABIC_INITIAL		=0x0000;
	public static final int 			WORD_ARABIC_MEDIAL		=0x0001;
	public static final int 			WORD_ARABIC_FINAL			=0x0002;
	public static final int 			WORD_ARABIC_ISOLATED		=0x0003;

	public static final int 			WORD_ARABIC_FIRST_CHAR		=0x0626;	// Unicode
	public static final int 			WORD_ARABIC_LAST_CHAR		=0x064a;
	public static final int 			WORD_ARABIC_MAP_SIZE		=0x0030;

	// ---- FIELDS ----

	private int					offset	= 0;
	private ReaderState				context	= null;

	protected int getStatus()
	{
		return offset;
	}

	public static Map word_create_arabic_character_map()
	{
		Map glyphMap = new HashMap(WORD_ARABIC_MAP_SIZE, (float)0.80);

		glyphMap.put(	new Integer( 0x0626 ), new GlyphCache( 0x0626, 0xfe8a, 0xfe8c, 0xfe8b ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x0627 ), new GlyphCache( 0x0627, 0xfe8e, 0, 0 ) );			// Final
		glyphMap.put(	new Integer( 0x0628 ), new GlyphCache( 0x0628, 0xfe8f, 0xfe92, 0xfe91 ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x062A ), new GlyphCache( 0x062A, 0xfe95, 0xfe98, 0xfe97 ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x062B ), new GlyphCache( 0x062B, 0xfe99, 0xfe9c, 0xfe9b ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x062C ), new GlyphCache( 0x062C, 0xfe9e, 0xfea0, 0xfe9f ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x062D ), new GlyphCache( 0x062D, 0xfea2, 0xfea4, 0xfea3 ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x062E ), new GlyphCache( 0x062E, 0xfea6, 0xfea8, 0xfea7 ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x062F ), new GlyphCache( 0x062F, 0xfea9, 0, 0 ) );			// Final
		glyphMap.put(	new Integer( 0x0630 ), new GlyphCache( 0x0630, 0xfeab, 0, 0 ) );			// Final
		glyphMap.put(	new Integer( 0x0631 ), new GlyphCache( 0x0631, 0xfead, 0, 0 ) );			// Final
		glyphMap.put(	new Integer( 0x0632 ), new GlyphCache( 0x0632, 0xfeaf, 0, 0 ) );			// Final
		glyphMap.put(	new Integer( 0x0633 ), new GlyphCache( 0x0633, 0xfeb1, 0xfeb4, 0xfeb3 ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x0634 ), new GlyphCache( 0x0634, 0xfeb5, 0xfeb8, 0xfeb7 ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x0635 ), new GlyphCache( 0x0635, 0xfeb9, 0xfebc, 0xfebb ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x0636 ), new GlyphCache( 0x0636, 0xfebd, 0xfec0, 0xfebf ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x0637 ), new GlyphCache( 0x0637, 0xfec1, 0xfec4, 0xfec3 ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x0638 ), new GlyphCache( 0x0638, 0xfec5, 0xfec8, 0xfec7 ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x0639 ), new GlyphCache( 0x0639, 0xfeca, 0xfecc, 0xfecb ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x063A ), new GlyphCache( 0x063A, 0xfece, 0xfed0, 0xfecf ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x0641 ), new GlyphCache( 0x0641, 0xfed1, 0xfed4, 0xfed3 ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x0642 ), new GlyphCache( 0x0642, 0xfed5, 0xfed8, 0xfed7 ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x0643 ), new GlyphCache( 0x0643, 0xfed9, 0xfedc, 0xfedb ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x0644 ), new GlyphCache( 0x0644, 0xfedd, 0xfee0, 0xfedf ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x0645 ), new GlyphCache( 0x0645, 0xfee1, 0xfee4, 0xfee3 ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x0646 ), new GlyphCache( 0x0646, 0xfee5, 0xfee8, 0xfee7 ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x0647 ), new GlyphCache( 0x0647, 0xfeea, 0xfeec, 0xfeeb ) );	// Initial/Final/Medial
		glyphMap.put(	new Integer( 0x0648 ), new GlyphCache( 0x0648, 0xfeed, 0, 0 ) );		// Final
		glyphMap.put(	new Integer( 0x064a ), new GlyphCache( 0x064a, 0xfef2, 0xfef4, 0xfef3 ) );
		glyphMap.put(	new Integer( 0x4427 ), new GlyphCache( 0xfefb, 0xfefc, 0, 0 ) );	// lam-alef
    	glyphMap.put(	new Integer( 0x4425 ), new GlyphCache( 0xfef9, 0xfefa, 0, 0 ) );	// lam-alef with hamza below
    	glyphMap.put(	new Integer( 0x4423 ), new GlyphCache( 0xfef7, 0xfef8, 0, 0 ) );		// lam-alef with hamza above

		glyphMap.put(	new Integer( 0x274b ), new GlyphCache( 0xfd3d, 0xfd3c, 0, 0 ) );		// alef with fathatan
		return ( glyphMap );
	}

	public static int word_arabic_get_char(RenderContext2 renderState, int wordChar, int nextWordChar)
	{
		int wordAlChar = wordChar;
		GlyphCache glyph;

		renderState.fontFlag = false;

		switch ( wordChar )
		{
			case 0x0627:
				switch ( nextWordChar )
				{
					case 0x064B:
						glyph = (GlyphCache)renderState.fontTable.get(new Integer(0x274B));
						renderState.fontFlag = true;
						break;
					default:
						glyph = (GlyphCache)renderState.fontTable.get(new Integer(wordChar));
						break;
				}
				break;
			case 0x0644:     /* Handle Al + AlAlef combine */
				switch ( nextWordChar )
				{
					case 0x0627:
						glyph = (GlyphCache)renderState.fontTable.get(new Integer(0x4427));
						renderState.fontFlag = true;
						break;
					case 0x0625:
						glyph = (GlyphCache)renderState.fontTable.get(new Integer(0x4425));
						renderState.fontFlag = true;
						break;
					case 0x0623:
						glyph = (GlyphCache)renderState.fontTable.get(new Integer(0x4423));
						renderState.fontFlag = true;
						break;
					default:
						glyph = (GlyphCache)renderState.fontTable.get(new Integer(wordChar));
						break;
				}
				break;
			default:
				glyph = (GlyphCache)renderState.fontTable.get(new Integer(wordChar));
				break;
		}

		if ( null != glyph )
		{
			/*
			 * Determine what type of char is next, if
			 * the currently starting form is isolated, and the
			 * next char is also not part of the arabic alphabet
			 * then return the appropriate isolated char.
			 */
			wordAlChar = glyph.isolated;
			switch ( renderState.fontSizeAlt )
			{
				case WORD_ARABIC_INITIAL:
					if ( ( nextWordChar&0xFFFF ) >= WORD_ARABIC_FIRST_CHAR &&
						 ( nextWordChar&0xFFFF ) <= WORD_ARABIC_LAST_CHAR   )
					{
						if ( 0 != glyph.initialForm )
						{
							wordAlChar = glyph.initialForm;
							renderState.fontSizeAlt = WORD_ARABIC_MEDIAL;
						}
						else
						{
							wordAlChar = glyph.isolated;
							renderState.fontSizeAlt = WORD_ARABIC_INITIAL;
						}
					}
					else
					{
						wordAlChar = glyph.isolated;
					}
					break;
				case WORD_ARABIC_MEDIAL:
					if ( ( nextWordChar&0xFFFF ) >= WORD_ARABIC_FIRST_CHAR &&
						 ( nextWordChar&0xFFFF ) <= WORD_ARABIC_LAST_CHAR   )
					{
						if ( 0 != glyph.medialForm )
						{
							wordAlChar = glyph.medialForm;
						}
						else
						{
							wordAlChar = glyph.finalForm;
							renderState.fontSizeAlt = WORD_ARABIC_INITIAL;
						}
					}
					else
					{
						wordAlChar = glyph.finalForm;
						renderState.fontSizeAlt = WORD_ARABIC_INITIAL;
					}
					break;
				default:
					break;
			}
		}

		return ( wordAlChar );
	}

	// Writes value as a zero-terminated roman numeral and returns its length
	private static int toRoman( char[] bytes, boolean upper, int value )
	{
		int adr = 0;
		while( 1000 <= value )
		{
			bytes[adr++] = 'M';
			value -= 1000;
		}
		if( 900 <= value )
		{
			bytes[adr++] = 'C';
			bytes[adr++] = 'M';
			value -= 900;
		}
		else if( 800 <= value )
		{
			bytes[adr++] = 'C';
			bytes[adr++] = 'C';
			bytes[adr++] = 'M';
			value -= 800;
		}
		else if( 700 <= value )
		{
			bytes[adr++] = 'D';
			bytes[adr++] = 'C';
			bytes[adr++] = 'C';
			value -= 700;
		}
		else if( 600 <= value )
		{
			bytes[adr++] = 'D';
			bytes[adr++] = 'C';
			value -= 600;
		}
		else if( 500 <= value )
		{
			bytes[adr++] = 'D';
			value -= 500;
		}
		else if( 400 <= value )
		{
			bytes[adr++] = 'C';
			bytes[adr++] = 'D';
			value -= 400;
		}
		else if( 300 <= value )
		{
			bytes[adr++] = 'C';
			bytes[adr++] = 'C';
			bytes[adr++] = 'C';
			value -= 300;
		}
		else if( 200 <= value )
		{
			bytes[adr++] = 'C';
			bytes[adr++] = 'C';
			value -= 200;
		}
		else if( 100 <= value )
		{
			bytes[adr++] = 'C';
			value -= 100;
		}
		if( 90 <= value )
		{
			bytes[adr++] = 'X';
			bytes[adr++] = 'C';
			value -= 90;
		}
		else if( 80 <= value )
		{
			bytes[adr++] = 'X';
			bytes[adr++] = 'X';
			bytes[adr++] = 'C';
			value -= 80;
		}
		else if( 70 <= value )
		{
			bytes[adr++] = 'L';
			bytes[adr++] = 'X';
			bytes[adr++] = 'X';
			value -= 70;
		}
		else if( 60 <= value )
		{
			bytes[adr++] = 'L';
			bytes[adr++] = 'X';
			value -= 60;
		}
		else if( 50 <= value )
		{
			bytes[adr++] = 'L';
			value -= 50;
		}
		else if( 40 <= value )
		{
			bytes[adr++] = 'X';
			bytes[adr++] = 'L';
			value -= 40;
		}
		else if( 30 <= value )
		{
			bytes[adr++] = 'X';
			bytes[adr++] = 'X';
			bytes[adr++] = 'X';
			value -= 30;
		}
		else if( 20 <= value )
		{
			bytes[adr++] = 'X';
			bytes[adr++] = 'X';
			value -= 20;
		}
		else if( 10 <= value )
    	{
			bytes[adr++] = 'X';
			value -= 10;
		}
		if( 9 == value )
		{
			bytes[adr++] = 'I';
			bytes[adr++] = 'X';
		}
		else if( 8 == value )
		{
			bytes[adr++] = 'I';
			bytes[adr++] = 'I';
			bytes[adr++] = 'X';
		}
		else if( 7 == value )
		{
			bytes[adr++] = 'V';
			bytes[adr++] = 'I';
			bytes[adr++] = 'I';
		}
		else if( 6 == value )
		{
			bytes[adr++] = 'V';
			bytes[adr++] = 'I';
		}
		else if( 5 == value )
		{
			bytes[adr++] = 'V';
		}
		else if( 4 == value )
		{
			bytes[adr++] = 'I';
			bytes[adr++] = 'V';
		}
		else if( 3 == value )
		{
			bytes[adr++] = 'I';
			bytes[adr++] = 'I';
			bytes[adr++] = 'I';
		}
		else if( 2 == value )
		{
			bytes[adr++] = 'I';
			bytes[adr++] = 'I';
		}
		else if( 1 == value )
		{
			bytes[adr++] = 'I';
		}
		if( false == upper && 0 < adr )
		{
			for( int k = 0; k < adr; k++ )
			{
				bytes[k] += 0x20;
			}
		}
		bytes[adr] = 0;
		return( adr );
	}

	//  Reads a two-byte fixed-point value as a float
	private static float readFixedFloat( byte[] bytes, int adr )
	{
		return( (float)( ( ( bytes[adr+1]&0xFF ) / 256.0 ) + ( ( bytes[adr]&0xFF ) / 32769.0 ) ) );
	}

	private static float fixedToFloat( int val )
	{
		float ret = (float)0.0;
		if( 0 != val )
		{
			ret =  ( val>>16 ) + ( ( val&0x0000FFFF ) / (float)65536.0 ) ;
		}
		return( ret );
	}

	private static int findPieceEnd( ReaderState ctx, int piece )
	{
		int start = 0;
		int maxPiece = 0;
		int maxStart = 0;
		int pos = piece;

		ObjectTable fib = ctx.document;
		maxStart = fib.fonts[0].offset;
		// If the #_of_pieces is > 1
        if( 1 < fib.version )
		{
			for( ; ( start < fib.colors.length - 1 ) && ( start < fib.fonts.length - 1 ) && ( pos > fib.colors[start].end ); start++ )
			{}
			for( int i=0; i < ( start + 1 ); i++ )
			{
				if( maxStart < fib.fonts[i].offset )
				{
					maxStart = fib.fonts[i].offset;
					maxPiece = i;
				}
			}
		}
		piece = maxStart + ( fib.colors[ maxPiece ].end - fib.colors[ maxPiece ].begin );
		if( 1 == word_is_unicode( ctx, fib.colors[maxPiece].end ) )
		{
			piece += ( fib.colors[ maxPiece ].end - fib.colors[ maxPiece ].begin );
		}

		return ( piece );
	}

	public static int word_is_unicode(ReaderState ctx, int offset )
	{
		int piece = 0;
		int start = 0;
		Object fd = null;

		if ( 0 != ctx.position )
		{
			return( 0 );
		}

		ObjectTable fib = ctx.document;

		for( start = 0; ( start < fib.version - 1 ) && ( start < fib.fonts.length - 1 ) && ( offset >= fib.fonts[ start + 1 ].offset ); start++ )
		{
		}

		piece =  fib.fonts[ start ].type;

		return( piece );
	}
	public static boolean word_is_pap_rtl( RenderContext2 renderState )
	{
		boolean PAPdir = false;

		if ( renderState.paragraphState.visible )
			PAPdir = ( renderState.shading.runHeight | renderState.shading.runDepth );
		else
		{
			if ( renderState.paragraphState.cells[0].visible )
			{
				if ( ( 1 == renderState.paragraphState.columnCount ) ||
					 ( ( renderState.paragraphState.cells[0].text[ renderState.paragraphState.cells[0].charIndex ] != 0x0d ) &&
					   ( renderState.paragraphState.cells[0].text[ renderState.paragraphState.cells[0].charIndex ] != 0x20   ) ) )
			    {
					PAPdir = true;
			    }
			}
		}

		return( PAPdir );
	}

	private static int toLogicalOffset( ReaderState ctx, int offset )
	{
		int logical = offset;
		int i = 0;

		ObjectTable fib = ctx.document;

        if ( 1 < fib.version )
	    {
			for( ; ( i < fib.colors.length - 1 ) && ( i < fib.fonts.length - 1 ) && ( offset > fib.colors[ i ].end ); i++ )
			{
			}
			logical -= fib.colors[ i ].begin;
			logical += fib.fonts[ i ].offset;
		}
		else if( 1 == fib.version )
		{
			logical += fib.fonts[ i ].offset;
		}

		if ( 1 == word_is_unicode( ctx, logical ) )
		    logical += ( offset - fib.colors[ i ].begin );

		return( logical );
	}

	private static int toVisualOffset( ReaderState ctx, int offset )
	{
		int piece = 0;
		int visual = 0;
		int i = 0;

		ObjectTable fib = ctx.document;

		if ( 0 == ctx.position )
		{
			if ( 1 == fib.version )
			{
				visual = offset - fib.fonts[ 0 ].offset;
                if ( fib.fonts[ 0 ].type == 1 )
					visual /= 2;
				return( visual );
			}
			else
			{
				for( ; ( i < ( fib.version - 1 ) ) && ( i < ( fib.fonts.length - 1 ) ) &&
					   ( ( offset < fib.fonts[ i ].offset ) || ( offset >= fib.fonts[ i + 1 ].offset ) ); i++ )
				{
				}

				if (fib.fonts[ i ].type != 1)
					visual += (offset - fib.fonts[ i ].offset);
				else
					visual += (offset - fib.fonts[ i ].offset) / 2;

				for( piece = 0; ( piece < i ) && ( piece < fib.colors.length ); piece++ )
					visual += ( fib.colors[ piece ].end - fib.colors[ piece ].begin );
			}
		}
		else
			visual = offset - ctx.reader.textStart;

		return( visual );
	}

	private static int toExtendedOffset( ReaderState ctx, int offset )
	{
		int logical = offset;
		int i = 0;

		ObjectTable fib = ctx.document;
		if ( 0 == ctx.position )
		{
		    if ( 1 < fib.version )
			{
				try
				{
					for( ; ( offset > fib.colors[ i ].end ); i++ )
					{
					}

					logical -= fib.colors[ i ].begin;
					logical += fib.fonts[ i ].offset;
				}
				catch (ArrayIndexOutOfBoundsException e) {}
			}
			else if( 1 == fib.version )
			{
				logical += fib.fonts[ i ].offset;
			}

			try
			{
				if ( 0 < fib.version )
				{
					if ( 1 == word_is_unicode( ctx, logical ) )
						logical += ( offset - fib.colors[ i ].begin );
				}
				else
				{
					logical += ctx.reader.textStart;
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {}
		}
		else
			logical += ctx.reader.textStart;

		return( logical );
	}

	static float toPoints(int val,int resolution)
	{
		float buff = (float)( (float)val * 72.0 / (float)resolution );
		return( buff );
	}

	// Copies every second byte of src up to a zero byte
	private static void copyZeroTerminated(byte[] src,int srcIx,byte[] dest,int destIx)
	{
		for( ; src[ srcIx ] != 0; srcIx++ )
		{
			dest[ destIx++ ] = src[ srcIx++ ];
		}
		dest[ destIx ] = 0;
	}

	// Converts twips to device units
	private static int toDeviceUnits(  int val, int resolution )
	{
		int buff =  val * resolution / 1440 ;
		return( buff );
	}

	// Decodes a character property flag relative to the given state
	private static boolean decodeFlag( byte value, boolean state )
    {
    	switch( (short)( value&0xff ) )
		{
			case 0:
				state = false;
				break;
			case 1:
				state = true;
				break;
			case 128:
				break;
			case 129:
				state = !state;
				break;
			default:
				state = false;
				break;
		}
    	return( state );
    }

	// Erases the paragraph attributes in runstate
	static void resetDecodeState( RenderState2 runState, int abFC )
	{
		runState.visible = false;
		runState.lineSpacing = 0;
		runState.alignment = 0;
		runState.indentLeft = 0;
		runState.indentRight = 0;
		runState.indentFirst = 0;
		runState.tabCount = 0;
		runState.spaceBefore = (float)0.00;
		runState.spaceAfter = (float)0.00;
		runState.keepLines = 1;
		runState.outlineLevel = 0;
		runState.styleId = 0;
		runState.inTable = false;
		runState.italic = false;
		runState.indentLeft = 0;
		runState.colorIndex = 0;
		runState.borderType =  0;
		runState.frame = new GraphicsState();
		runState.tabPositions = new double [ 64 ];
		runState.shadingPattern = new byte [ 64 ];
		runState.dashPattern = new int [4];
		runState.hAlign = 0;
		runState.vAlign = 0;
		runState.wrap = 0;
		runState.lineHeight = 240;
		runState.charSpacing = 1;
		runState.wordSpacing = 0;
		runState.rowSpan = 0;
		runState.spanFlag = 0;
		runState.vMerge = 0;
		runState.shadowX = (float)0.0;
		runState.underline = 0;
		runState.fontSize = 0;
		runState.strike = 0;
		runState.shadowY = (float)0.00;
		runState.widthPt = (float)0.00;
		runState.cellWidth = (float)0.00;
		runState.shadowH = (float)0.00;
		runState.fit = 0;
		runState.shadowW = (float)0.00;
		runState.scale = (float)0.00;
		runState.listId = 0;
		runState.listLevel = 0;
		runState.cellPos = new Position2();
		for( int i = 0; i < 64; i++)
        {
			runState.tabPositions[i] = 0;
			runState.shadingPattern[i] = 0;
        }
        for(int j = 0; j < 4; j++)
        {
			runState.dashPattern[j] = 0;
        }
	}
	/**
    	Provides default values for the character properties selected by the flags.
    */
	static Attributes applyCharFlags( Attributes charCache, byte plcf )
	{
		if ( null == charCache )
			charCache = new Attributes();

		if ( ( plcf&0x01 ) > 0 )
		{
				charCache.outline = false;
				charCache.shadow = false;
				charCache.emboss = false;
				charCache.imprint = false;
				charCache.keepNext = false;
				charCache.keepLines = false;
				charCache.pageBreak = false;
				charCache.justify = false;
				charCache.hidden = false;
				charCache.smallCaps = false;
				charCache.bold = false;
		}

		if ( ( plcf&0x02 ) > 1 )
		{
				charCache.caps = false;
				charCache.underline = 0;
				charCache.strike = 1;
				charCache.color = Color.black;
		}

		if ( ( plcf&0x04 ) > 3 )
		{
			charCache.indent = 20;
			charCache.before = 10;
			charCache.line = 100;
			charCache.leftMargin = 1024;
			charCache.rightMargin = 1024;
			charCache.firstLine = 1024;
			charCache.tabs = 1024;
			charCache.tabCount = 0;
			charCache.border = 0;
			charCache.shading = 0;
			charCache.frame = 0;
			charCache.frameWidth = 0;
			charCache.rtl = false;
			charCache.spacing = (float)0.0;
			charCache.after = 128;
			charCache.script = 0;
			charCache.frameHeight = 0;
		}

		return( charCache );
	}
	/**
    	Resets the character attributes.
    	This is set to a consistent non-zero state to account for variable properties
    */
	static void resetCharProps( Attributes charCache )
	{
		charCache.bold = false;
		charCache.frameHeight = 0;
		charCache.script = 0;
		charCache.indent = 20;
		charCache.before = 10;
		charCache.line = 100;
		charCache.leftMargin = 1024;
		charCache.rightMargin = 1024;
		charCache.firstLine = 1024;
		charCache.tabs = 1024;
		charCache.tabCount = 0;
		charCache.border = 0;
		charCache.shading = 0;
		charCache.frame = 0;
		charCache.frameWidth = 0;
		charCache.outline = false;
		charCache.shadow = false;
		charCache.emboss = false;
		charCache.imprint = false;
		charCache.keepNext = false;
		charCache.rtl = false;
		charCache.keepLines = false;
		charCache.spacing = (float)0.0;
		charCache.after = 128;
		charCache.pageBreak = false;
		charCache.justify = false;
		charCache.underline = 0;
		charCache.caps = false;
		charCache.strike = 1;
		charCache.italic = false;
		charCache.wrap = 0;
		charCache.widow = false;
		charCache.hidden = false;
		charCache.smallCaps = false;
		charCache.color = Color.black;
		charCache.anchor = 0;
		charCache.extraLength = 0;
		charCache.size = 0;
	}

	static void initPageDefaults(RenderContext2 renderState,PageLayout layout)
	{
		layout.pageSize.width = (int)( 8.5 * (double)renderState.resolution );
		layout.pageSize.height = (int)( (double)11 * (double)renderState.resolution );
		layout.pageMargins.left = (int)( (double)1 * (double)renderState.resolution );
		layout.pageMargins.top = (int)( 1.25 * (double)renderState.resolution );
		layout.pageMargins.right = (int)( (double)1 * (double)renderState.resolution );
		layout.pageMargins.bottom = (int)( 1.25 * (double)renderState.resolution );
		layout.headerDist = 0;
		layout.footerDist = (int)( 0.5 * (double)renderState.resolution );
		layout.gutterWidth = (int)( 0.5 * (double)renderState.resolution );
		layout.lineGap = (int)( 0.25 * (double)renderState.resolution );
		layout.orientation = 0;
		layout.columnCount = 1;
		layout.columnFlag = 1;
		layout.columnSpacing = (int)( 0.5 * (double)renderState.resolution );
		layout.lineNumbering = 0;
		layout.numberFormat = 2;
		layout.fillChar = (char)0;
		layout.sectionType = 0;
		layout.titlePage = 0;
		layout.evenOdd = 0;
		layout.firstPage = 0;
		layout.originX = 0;
		layout.originY = 0;
	}

	static void resetDocState(RenderContext2 renderState)
	{
		int i;

		renderState.boldFlag = false;
		renderState.listLevelIndex = 0;
		renderState.lineHeight = 0;
		renderState.lineWidth = 0;
		renderState.isList = false;
		renderState.active = true;
		renderState.resolution = renderState.resolution;
		renderState.padding.x = 0;
		renderState.padding.y = 0;
		renderState.charWidth = 0;
		renderState.charHeight = 0;
		renderState.dibIndex = -1;
		renderState.dib = null;

		renderState.fillColor = Color.black;
		renderState.textColor = Color.white;
		renderState.strokeColor =  Color.black;
		renderState.shadeColor =  Color.white;
		renderState.hasShadow = false;
		renderState.hasStroke = false;

		renderState.margins.left = 0;
		renderState.margins.top = 0;
		renderState.margins.right = 0;
		renderState.margins.bottom = 0;

		renderState.posX = 0;
		renderState.posY = 0;

		renderState.inText = false;

		renderState.hasFill = false;
		renderState.styleId = -1;
		renderState.verticalAlign = 0;
		renderState.indentD = 0;
		renderState.lineRule = 0;
		renderState.spaceBeforeB = 0;
		renderState.spaceAfterB = 0;
		renderState.firstLine = 0;
		renderState.hangingIndent = 0;
		renderState.rotation = 0;
		renderState.skew = 0;
		renderState.zoom = 0;
		renderState.tabIndexB = 0;
		renderState.scaleX = 0;
		renderState.scaleY = 0;
		renderState.indentA = 0;
		renderState.indentB = 0;
		renderState.hyphenWidth = 0;
		renderState.skew = 0;
		renderState.zoom = 0;
		renderState.hyphenHeight = 0;
		renderState.ligature = 0;
		renderState.orphanControl = 0;
		renderState.widowControl = 0;
		renderState.direction = 0;
		renderState.langId = 0;
		renderState.charSet = 0;
		renderState.glyphCount = 0;
		renderState.glyphIndex = 0;
		renderState.fontFace = 0;
		renderState.fontWeight = 0;
		renderState.fontStyle = 0;
		renderState.fontFamily = 0;
		renderState.runX = 0;
		renderState.runY = 0;
		renderState.boldFont = null;
		renderState.ascent = 0;
		renderState.descent = 0;
		renderState.leading = 0;
		renderState.posZ = 0;
		renderState.decoderIndex = 0;
		renderState.decodeIndex = 0;

		for(i = 0; i < 9; i++)
		{
			renderState.widths[i] = 0;
		}

		initPageDefaults( renderState, renderState.footerLayout );
		initPageDefaults( renderState, renderState.headerLayout );

		renderState.headerLayout.pageNumberStart = 1;

		renderState.bottomBorder = new GraphicsState();
		renderState.leftMargin = new Margins();
		for(i = 0; i < 16; i++)
		{
			renderState.decodeTable[ i ] = 0;
		}
		renderState.clipRect = new Rectangle();
		for(i = 0; i < 64; i++)
		{
			renderState.decodeBuf[i] = 0;
		}
	}

	static void resetMargins(Margins m)
    {
        m.left = 0;
        m.top = 0;
        m.right = 0;
        m.bottom = 0;
    }

    static void resetState(DecodeState state) {
        state.flagC = false;
        state.flagD = false;
        state.modeByte = 0;
        state.subMode = 0;
        state.bitCount = 0;
        state.scale = 0;
        state.stride = 0;
        state.offsetA = 0;
        state.offsetB = 0;
        state.tableSize = 0;
        state.limit = 0;
        state.depthByte = 0;
        state.typeByte = 0;
        state.rowCount = 0;
        state.finalByte = 0;
        state.palette = null;
        state.palette = new Span();
        state.codeTable = null;
        state.codeTable = new short[130];
        state.huffTables = null;
        state.huffTables = new ColorInfo[64];
        state.lengthTable = new short[128];
        state.dcPred = null;
        state.dcPred = new int[6];
        state.coded = new boolean[64];
        state.patterns = new TexturePaint[64];
        state.blocks = null;
        state.blocks = new Position2[64];

        for (int i1 = 0; i1 < 64; i1++) {
            if (state.blocks[i1] == null) {
                state.blocks[i1] = new Position2();
            }

            state.blocks[i1].y = 16777215;
            state.blocks[i1].x = 0;
            state.blocks[i1].code = 0;
        }

        for (int i1 = 0; i1 < 6; i1++) {
            state.dcPred[i1] = 257;
        }

        state.hMode = 1;
        state.vMode = 0;
        state.sampleA = '\0';
        state.sampleB = '\0';
        state.posX = 0;
        state.posY = 0;
        state.tagByte = 0;
        state.pixelCount = 0;
        state.lineCount = 0;
        state.bandStart = 0;
        state.bandEnd = 0;
        state.mapA = 0;
        state.mapB = 0;
        state.mapC = 0;
        state.mapD = 0;
        state.runB = 0;
        state.runC = 0;
        state.runD = 0;
        state.runE = 0;
        state.runF = 0;
        state.runG = 0;
        state.runH = 0;
        state.runJ = 0;
        state.ready = false;
        state.tableA = new int[64];
        state.tableB = new int[64];
        state.tableC = new int[64];
        state.tableD = new int[64];
        state.tableE = new int[64];
        state.tableF = new int[64];
        state.tableG = new int[64];
        state.tableH = new int[64];
        state.tableI = new int[64];
        state.tableJ = new int[64];
        state.tableK = new int[64];
        state.tableL = new int[64];
        state.tableM = new int[64];
        state.tableN = new int[64];
        state.tableO = new int[64];
        state.tableP = new int[64];
        state.tableQ = new int[64];
        state.extraA = 0;
        state.extraB = 0;
        state.extraC = 0;
        state.extraD = false;
        state.mcuState = new Margins();
    }

    static void copyState(RenderState2 target, RenderState2 source) {
        target.visible = source.visible;
        target.inTable = source.inTable;
        target.rowEnd = source.rowEnd;
        target.alignment = source.alignment;
        target.outlineLevel = source.outlineLevel;
        target.italic = source.italic;
        target.indentRight = source.indentRight;
        target.indentFirst = source.indentFirst;
        target.indentLeft = source.indentLeft;
        target.colorIndex = source.colorIndex;
        target.tabCount = source.tabCount;
        target.styleId = source.styleId;
        target.listId = source.listId;
        target.listLevel = source.listLevel;
        target.keepLines = source.keepLines;
        target.keepWithNext = source.keepWithNext;
        target.pageBreakBefore = source.pageBreakBefore;
        target.spaceAfter = source.spaceAfter;
        target.spaceBefore = source.spaceBefore;
        target.lineSpacing = source.lineSpacing;
        target.tabPositions = source.tabPositions.clone();
        target.shadingPattern = source.shadingPattern.clone();
        target.dashPattern = source.dashPattern.clone();
        target.cellPos = source.cellPos;
        target.frame = source.frame.copy();
        target.hAlign = source.hAlign;
        target.vAlign = source.vAlign;
        target.wrap = source.wrap;
        target.lineHeight = source.lineHeight;
        target.charSpacing = source.charSpacing;
        target.wordSpacing = source.wordSpacing;
        target.rowSpan = source.rowSpan;
        target.colSpan = source.colSpan;
        target.vMerge = source.vMerge;
        target.shadowX = source.shadowX;
        target.underline = source.underline;
        target.fontSize = source.fontSize;
        target.strike = source.strike;
        target.fit = source.fit;
    }

    static boolean isSamePosition(RenderState2 first, RenderState2 second) {
        return first.indentRight + first.indentFirst == second.indentRight + second.indentFirst
            && first.fontSize == second.fontSize && first.listId == second.listId;
    }

    static void copyStyle(RenderContext2 context, Attributes target, Attributes source) {
        target.bold = source.bold;
        target.frameHeight = source.frameHeight;
        target.script = source.script;
        target.indent = source.indent;
        target.before = source.before;
        target.line = source.line;
        target.leftMargin = source.leftMargin;
        target.rightMargin = source.rightMargin;
        target.firstLine = source.firstLine;
        target.tabs = source.tabs;
        target.tabCount = source.tabCount;
        target.border = source.border;
        target.shading = source.shading;
        target.frame = source.frame;
        target.frameWidth = source.frameWidth;
        target.outline = source.outline;
        target.shadow = source.shadow;
        target.emboss = source.emboss;
        target.imprint = source.imprint;
        target.keepNext = source.keepNext;
        target.rtl = source.rtl;
        target.keepLines = source.keepLines;
        target.spacing = source.spacing;
        target.after = source.after;
        target.pageBreak = source.pageBreak;
        target.justify = source.justify;
        target.underline = source.underline;
        target.caps = source.caps;
        target.strike = source.strike;
        target.italic = source.italic;
        target.wrap = source.wrap;
        target.widow = source.widow;
        target.kerning = source.kerning;
        target.hidden = source.hidden;
        target.smallCaps = source.smallCaps;
        if (1 == context.lineCount && false == context.inHeader) {
            target.color = Color.black;
        } else {
            target.color = source.color;
        }
    }

    private static boolean byteToBoolean(byte value) {
        if (value == 1) {
            return true;
        } else if (value == 0) {
            return false;
        }

        return false;
    }

    public static int strlen(byte[] buffer) {
        int i = 0;

        for (i = 0; i < buffer.length && buffer[i] != 0; i++) {
        }

        return i;
    }

    public static byte[] shortToByte(short[] values) {
        byte[] r = new byte[values.length * 2];
        int pos = 0;

        for (int i = 0; i < values.length; i++) {
            byte high = (byte)(values[i] >>> 8);
            byte low = (byte)(values[i] - (high << 8));
            r[pos++] = high;
            r[pos++] = low;
        }

        return r;
    }

    public static byte[] intToBytes(byte[] buffer, int offset, int value) {
        buffer[offset++] = (byte)(value >>> 24);
        buffer[offset++] = (byte)(value >>> 16);
        buffer[offset++] = (byte)(value >>> 8);
        buffer[offset++] = (byte)(value >>> 0);
        return buffer;
    }

    public static byte[] intToBytes(int value) {
        return intToBytes(new byte[4], 0, value);
    }

    public static int ByteToInt(byte value) {
        return 255 & value;
    }

    public static char[] shortToChar(short[] values) {
        char[] r = new char[values.length + 2];

        for (int i = 0; i < values.length; i++) {
            r[i] = (char)values[i];
        }

        return r;
    }

    // The operand size is encoded in the top three bits of the opcode
    private static int operandLength(int opcode, byte[] buffer, int offset) {
        int r = 1;
        switch(0xE000 & opcode) {
            case 0: r = 1; break;
            case 8192: r = 1; break;
            case 16384: r = 2; break;
            case 24576: r = 4; break;
            case 32768: r = 2; break;
            case 40960: r = 2; break;
            case 49152: r = buff2Byte(buffer, offset) & 255; ++r; break;
            case 57344: r = 3; break;
            default: r = 1; break;
        }

        return r;
    }

    // Applies the property records in data[pos..end) to a copy of the given attributes
    static Attributes parseRecords(RenderContext2 context, byte[] data, int pos, Attributes base, int end, byte charFlags, int mode) {
        int opcode = 0;
        int resolution = context.resolution;
        char scriptMode = 0;
        Attributes attrs = base;
        attrs = applyCharFlags(attrs, charFlags);
        int remaining = end - pos;

        Attributes result;
        while(true) {
            if (1 >= remaining - 1) {
                if ('\u0001' == scriptMode || '\u0002' == scriptMode) {
                    attrs.indent = (short)((double)attrs.indent * 0.7);
                }

                result = attrs;
                break;
            }

            opcode = byte2Short(data, pos, false) & '\uffff';
            switch(opcode) {
                case 2049:
                    pos += 2;
                    attrs.hidden = decodeFlag(buff2Byte(data, pos), attrs.hidden);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2054:
                    pos += 2;
                    ++pos;
                    remaining -= 3;
                    break;
                case 2058:
                    pos += 2;
                    attrs.widow = byteToBoolean(buff2Byte(data, pos));
                    ++pos;
                    remaining -= 3;
                    break;
                case 2101:
                    pos += 2;
                    attrs.outline = decodeFlag((byte)(buff2Byte(data, pos) & 255), attrs.outline);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2102:
                    pos += 2;
                    attrs.emboss = decodeFlag((byte)(buff2Byte(data, pos) & 255), attrs.emboss);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2103:
                    pos += 2;
                    attrs.keepLines = decodeFlag(buff2Byte(data, pos), attrs.keepLines);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2104:
                    pos += 2;
                    attrs.keepNext = decodeFlag(buff2Byte(data, pos), attrs.keepNext);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2105:
                    pos += 3;
                    remaining -= 3;
                    break;
                case 2107:
                    pos += 2;
                    if (0 != mode) {
                        attrs.justify = decodeFlag(buff2Byte(data, pos), attrs.justify);
                    }
                    else if (0 != (buff2Byte(data, pos) & 128)) {
                        attrs.justify |= byteToBoolean((byte)(buff2Byte(data, pos) & 1));
                    }
                    else {
                        attrs.justify = byteToBoolean((byte)(buff2Byte(data, pos) & 1));
                    }

                    ++pos;
                    remaining -= 3;
                    break;
                case 2133:
                    pos += 2;
                    attrs.rtl = byteToBoolean(buff2Byte(data, pos));
                    ++pos;
                    remaining -= 3;
                    break;
                case 2134:
                    pos += 2;
                    attrs.widow = byteToBoolean(buff2Byte(data, pos));
                    ++pos;
                    remaining -= 3;
                    break;
                case 2138:
                    pos += 2;
                    attrs.bold = decodeFlag(buff2Byte(data, pos), attrs.bold);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2140:
                    pos += 2;
                    attrs.shadow = decodeFlag((byte)(buff2Byte(data, pos) & 255), attrs.shadow);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2141:
                    pos += 2;
                    attrs.imprint = decodeFlag((byte)(buff2Byte(data, pos) & 255), attrs.imprint);
                    ++pos;
                    remaining -= 3;
                    break;
                case 2048:
                case 2108:
                    pos += 2;
                    attrs.smallCaps = decodeFlag(buff2Byte(data, pos), attrs.smallCaps);
                    ++pos;
                    remaining -= 3;
                    break;
                case 10351:
                    pos += 2;
                    attrs.italic = byteToBoolean(buff2Byte(data, pos));
                    ++pos;
                    remaining -= 3;
                    break;
                case 10764:
                    pos += 2;
                    attrs.strike = buff2Byte(data, pos);
                    ++pos;
                    remaining -= 3;
                    if (attrs.underline == 1) {
                        attrs.caps = true;
                    }
                    break;
                case 10814:
                    pos += 2;
                    attrs.pageBreak = decodeFlag(buff2Byte(data, pos), attrs.pageBreak);
                    ++pos;
                    remaining -= 3;
                    break;
                case 10818:
                    pos += 2;
                    attrs.underline = buff2Byte(data, pos);
                    ++pos;
                    remaining -= 3;
                    break;
                case 10824:
                    pos += 2;
                    scriptMode = (char)buff2Byte(data, pos);
                    ++pos;
                    remaining -= 3;
                    break;
                case 18514:
                    pos += 4;
                    remaining -= 4;
                    break;
                case 18527:
                    pos += 2;
                    attrs.tabs = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 18541:
                case 19009:
                    pos += 2;
                    attrs.rightMargin = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    attrs.size = 0;
                    break;
                case 18542:
                    pos += 2;
                    attrs.firstLine = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 18547:
                    pos += 2;
                    attrs.rightMargin = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 18548:
                    pos += 2;
                    attrs.firstLine = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 18992:
                    pos += 2;
                    attrs.before = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 19011:
                    pos += 2;
                    attrs.indent = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 18507:
                    pos += 2;
                    attrs.after = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 19023:
                    pos += 2;
                    attrs.border = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 19024:
                    pos += 2;
                    attrs.shading = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 19025:
                    pos += 2;
                    attrs.frame = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 19038:
                    pos += 2;
                    attrs.frameWidth = byte2Short(data, pos);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 19040:
                    pos += 4;
                    remaining -= 4;
                    break;
                case 26645:
                case 26646:
                    pos += 6;
                    remaining -= 6;
                    break;
                case 26736:
                    pos += 2;
                    attrs.color = new Color(buff2Byte(data, pos) & 255, buff2Byte(data, pos + 1) & 255, buff2Byte(data, pos + 2) & 255);
                    attrs.borderStyle.r = buff2Byte(data, pos++);
                    attrs.borderStyle.g = buff2Byte(data, pos++);
                    attrs.borderStyle.b = buff2Byte(data, pos++);
                    attrs.borderStyle.a = buff2Byte(data, pos++);
                    remaining -= 6;
                    break;
                case 27139:
                    pos += 2;
                    attrs.wrap = byte2Int(data, pos);
                    pos += 4;
                    remaining -= 6;
                    attrs.rtl = true;
                    break;
                case 27145:
                    pos += 2;
                    attrs.frameHeight = byte2Short(data, pos);
                    pos += 2;
                    attrs.script = buff2Byte(data, pos);
                    pos += 2;
                    attrs.rtl = true;
                    remaining -= 6;
                    break;
                case 34880:
                    pos += 2;
                    attrs.spacing = (short)((double)(byte2Short(data, pos) * resolution) / 1440.0);
                    pos += 2;
                    remaining -= 4;
                    break;
                case 51845:
                    pos += 2;
                    int skip = byte2Short(data, pos) & '\uffff';
                    pos += skip + 1;
                    remaining -= skip + 3;
                    break;
                default:
                    pos += 2;
                    remaining -= 2;
                    int length = operandLength(opcode, data, pos);
                    pos += length;
                    remaining -= length;
            }
        }

        return result;
    }

    // Copies the payload of each 51845 record of slot 0 into the slots selected by its flags
    static void parseRecordBlock(Snapshot snapshot) {
        long remaining = snapshot.slots[0].length;
        byte[] data = snapshot.slots[0].payload;
        int pos = 0;

        while (1L < remaining) {
            int opcode = byte2Short(data, pos, false) & '\uffff';
            switch (opcode) {
                case 51845: {
                    pos += 2;
                    int size = buff2Byte(data, pos) & 255;
                    ++pos;
                    int flags = byte2Short(data, pos) & '\uffff';
                    pos += 2;
                    if ((flags & 1) == 1) {
                        snapshot.slots[1].length = size;
                        snapshot.slots[1].payload = new byte[size];
                        copyPayload(data, pos, snapshot.slots[1].payload, size);
                        snapshot.slots[5].length = size;
                        snapshot.slots[5].payload = new byte[size];
                        copyPayload(data, pos, snapshot.slots[5].payload, size);
                        snapshot.slots[7].length = size;
                        snapshot.slots[7].payload = new byte[size];
                        copyPayload(data, pos, snapshot.slots[7].payload, size);
                    }

                    if ((flags & 2) != 0) {
                        snapshot.slots[2].length = size;
                        snapshot.slots[2].payload = new byte[size];
                        copyPayload(data, pos, snapshot.slots[2].payload, size);
                        snapshot.slots[6].length = size;
                        snapshot.slots[6].payload = new byte[size];
                        copyPayload(data, pos, snapshot.slots[6].payload, size);
                        snapshot.slots[8].length = size;
                        snapshot.slots[8].payload = new byte[size];
                        copyPayload(data, pos, snapshot.slots[8].payload, size);
                    }

                    if ((flags & 4) != 0) {
                        snapshot.slots[3].length = size;
                        snapshot.slots[3].payload = new byte[size];
                        copyPayload(data, pos, snapshot.slots[3].payload, size);
                        snapshot.slots[5].length = size;
                        snapshot.slots[5].payload = new byte[size];
                        copyPayload(data, pos, snapshot.slots[5].payload, size);
                        snapshot.slots[6].length = size;
                        snapshot.slots[6].payload = new byte[size];
                        copyPayload(data, pos, snapshot.slots[6].payload, size);
                    }

                    if ((flags & 8) != 0) {
                        snapshot.slots[4].length = size;
                        snapshot.slots[4].payload = new byte[size];
                        copyPayload(data, pos, snapshot.slots[4].payload, size);
                        snapshot.slots[7].length = size;
                        snapshot.slots[7].payload = new byte[size];
                        copyPayload(data, pos, snapshot.slots[7].payload, size);
                        snapshot.slots[8].length = size;
                        snapshot.slots[8].payload = new byte[size];
                        copyPayload(data, pos, snapshot.slots[8].payload, size);
                    }

                    if ((flags & 2048) != 0) {
                        snapshot.slots[6].length = size;
                        snapshot.slots[6].payload = new byte[size];
                        copyPayload(data, pos, snapshot.slots[6].payload, size);
                    }

                    if ((flags & 256) != 0) {
                        snapshot.slots[7].length = size;
                        snapshot.slots[7].payload = new byte[size];
                        copyPayload(data, pos, snapshot.slots[7].payload, size - 2);
                    }

                    pos += size - 2;
                    remaining -= (long)(3 + size);
                    break;
                }
                default: {
                    pos += 2;
                    remaining -= 2L;
                    int length = operandLength(opcode, data, pos);
                    pos += length;
                    remaining -= (long)length;
                    break;
                }
            }
        }
    }

    // Copies up to count bytes from data[pos..] into the start of target, limited to what both arrays hold
    private static void copyPayload(byte[] data, int pos, byte[] target, int count) {
        if (pos < 0 || pos >= data.length) {
            return;
        }

        int available = Math.min(count, Math.min(target.length, data.length - pos));
        if (available > 0) {
            System.arraycopy(data, pos, target, 0, available);
        }
    }

    static void applyCellStyle(ReaderState reader, int styleIndex, RenderContext2 context, int slot, int mode, byte charFlags) {
        int index = 0;
        int found = 0;

        for (int i = 0; 0 == found && i < reader.entryCount; ++i) {
            if (styleIndex == reader.groups[i].pageState.lineSpacing) {
                found = 1;
                index = i;
            }
        }

        // A group based on another one applies that one first
        if (4095 != reader.groups[index].countA) {
            applyCellStyle(reader, reader.groups[index].countA, context, slot, mode, charFlags);
            charFlags = 0;
        }

        if (1 == mode) {
            copyState(context.paragraphState, reader.groups[index].pageState);
            copyStyle(context, context.cellState, reader.groups[index].cellState);
        }
        else {
            parseRecords(context, reader.groups[index].slots[slot].payload, 0, context.cellState, reader.groups[index].slots[slot].length, charFlags, 0);
        }

        if (!context.paragraphState.inTable) {
            context.fillColor = TextLayout.paletteColor(context.cellState.underline, context.textSize);
            if (0 == context.cellState.underline && 1 == context.cellState.underline || 0 != context.cellState.color.getRed() || 0 != context.cellState.color.getGreen() || 0 != context.cellState.color.getBlue()) {
                return;
            }

            context.cellState.color = TextLayout.paletteColor(context.cellState.underline, context.textSize);
        }
    }
	private static int m_pagPageSize = 40;
	private int m_offset = 0;

	/**
	 * Finds the group whose style matches the given stream (directly, or through a
	 * 0x0ffe/kind 2 group keyed on it) and copies that group's style.
	 */
	static void applyShapeById(ReaderState page,
			int styleIndex, RenderContext2 sdi)
	{
		int count = 0;
		int found = 0;

		for (int i = 0;found == 0 && i < page.entryCount;i++)
		{
			if (styleIndex == page.groups[i].cellState.styleIndex)
			{
				found = 1;
				count = i;
			}
		}

		if (0 == found)
		{
			for (int i = 0;0 == found && i < page.entryCount;i++)
			{
				if (page.groups[i].version == 0x0ffe &&
						page.groups[i].flagByte == 2 &&
						styleIndex == page.groups[i].countA)
				{
					found = 1;
					count = i;
				}
			}
		}

		if (0 != found && count < page.entryCount)
		{
			copyStyle(sdi, sdi.cellState, page.groups[count].cellState);
		}
	}

	/**
	 * Walks the opcode/operand records in bindata, starting at index, and stores
	 * the values into shading. Measurements are converted from twips to pixels.
	 */
	static void readProperties(ReaderState page,
			RenderContext2 sdi, byte[] bindata, int index,
			DecodeState shading, int bsize, int type)
	{
		int n1 = 0;
		int dvpi = sdi.resolution;
		int iMaxDimension = 0;
		int segstart = 0;
		int cposi = 0;
		int cposb = 0;
		int ntposi = 0;
		int ntposb = 0;

		if (type == 1)
		{
			resetState(shading);
		}

		while (1 < bsize)
		{
			short snum = byte2Short(bindata, index,false);
			int numID = (int)snum ;
			numID &= 0x0ffff;
			switch (numID)
			{
				case 0x3404:
					index += 2;
					shading.brcTop = buff2Byte(bindata, index);
					index++;
					bsize -= 3;
					break;

				case 0x3465:
					index += 2;
					shading.brcBottom = buff2Byte(bindata, index);
					index++;
					bsize -= 3;
					break;

				case 0x360d:	/* Two 2-bit values packed in one byte */
					index += 2;
					shading.vertAlign = (char)(bindata[index] >> 6 & 3);
					shading.horzAlign = (char)(bindata[index] >> 4 & 3);
					index++;
					bsize -= 3;
					break;

				case 0x3615:
					index += 2;
					shading.brcLeft = buff2Byte(bindata, index);
					index++;
					bsize -= 3;
					break;

				case 0x5400:
					index += 2;
					shading.nScale = byte2Short(bindata,index);
					index += 2;
					bsize -= 4;
					break;
				case 0x560b:
					index += 2;
					shading.ptPattern = byteToBoolean(buff2Byte(bindata, index));
					index += 2;
					bsize -= 4;
					break;

				case 0x563a:
					index += 2;
					shading.nLgnt = byte2Short(bindata, index);
					index += 2;
					bsize -= 4;
					break;

				case 0x5664:
					index += 2;
					shading.ptClear = byteToBoolean(buff2Byte(bindata, index));
					index += 2;
					bsize -= 4;
					break;

				case 0x6646:	/* Records stored elsewhere in the file */
					index += 2;
					n1 = byte2Int(bindata, index);		/* File offset */

					byte bindata2[] = new byte[1024];

					office.office_read(page.file,
						page.total, n1, 1024,
						page.buffer, bindata2, 0);
					n1 = byte2Short(bindata2, 0);
					n1 &= 0x0000FFFF;
					readProperties(page, sdi, bindata2, 2, shading, n1, 1);
					index += 4;
					bsize -= 6;
					break;

				case 0x740a:
					index += 2;
					shading.palette = Span.read(bindata,index);
					index += 4;
					bsize -= 6;
					break;

				case 0x7629:
					index += 2;		/* Step Past Opcode */
					bsize -= 2;		/* Adjust Buffer Size */
					n1 = operandLength(numID, bindata, index);
					index += n1;		/* Step Past Operand */
					bsize -= n1;		/* Adjust Buffer Size */
					break;

				case 0x9407:
					index += 2;
					shading.leftPos = byte2Short(bindata,index)*sdi.resolution/1440;
					index += 2;
					bsize -= 4;
					break;

				case 0x940e:
					index += 2;
					shading.yPos = byte2Short(bindata,index);
					shading.posFlag = 1;
					index += 2;
					bsize -= 4;
					break;

				case 0x940f:
					index += 2;
					shading.xPos = byte2Short(bindata,index);
					shading.posFlag = 1;
					index += 2;
					bsize -= 4;
					break;

				case 0x9410:	/* Twips To Pixels */
					index += 2;
					shading.xPix = byte2Short(bindata,index);
					shading.xPix = (int) (shading.xPix * dvpi / 1440.0)  ;
					shading.yPix = 1;
					index += 2;
					bsize -= 4;
					break;

				case 0x9411:	/* Twips To Pixels */
					index += 2;
					shading.startx = byte2Short(bindata,index);
					shading.startx = (int) (shading.startx * dvpi / 1440.0);
					shading.xPix2 = 1;
					index += 2;
					bsize -= 4;
					break;

				case 0x941e: 		/* Twips To Pixels */
					index += 2;
					shading.lineCount = byte2Short(bindata,index);
					shading.lineCount = (int) (shading.lineCount * dvpi / 1440.0);
					shading.lineCountFlag = 1;
					index += 2;
					bsize -= 4;
					break;

				case 0x941f:	/* Twips To Pixels */
					index += 2;
					shading.starty = byte2Short(bindata,index);
					shading.starty = (int) (shading.starty * dvpi / 1440.0);
					shading.yPix2 = 1;
					index += 2;
					bsize -= 4;
					break;

				case 0x9601:
					index += 2;
					index += 2;	/* Step Past Value */
					bsize -= 4;	/* Deduct Op+Value (4 Bytes) From Buffer Size */
					break;

				case 0x9602:
					index += 2;
					shading.iWidthW = (short)(byte2Short(bindata,index)*sdi.resolution/1440);
					index += 2;
					bsize -= 4;
					break;

				case 0xd605:	/* Six 4-byte entries */
					shading.remoteDrawing = 1 ;
					index += 2;
					buff2Byte(bindata, index);
					index++;
					bsize -= 1;

					for (int i = 0; i < 6; i++)
					{
						shading.coefA[i] = byte2Int (bindata, index);
						index += 4;
					}
					bsize -= 26;
					break;

				case 0xd608: /* Positions followed by color entries */
				{
					index += 2;
					int arraySize = byte2Short(bindata, index);
					index += 2;
					shading.cellCount = (short)buff2Byte(bindata, index);
					index++;
					arraySize--;
					bsize -= 5;

					for (int i = 0; i <= shading.cellCount; i++)
					{
						if (i < shading.cellEdges.length)
						{
							shading.cellEdges[i] = (int)(byte2Short(bindata, index) * sdi.resolution / 1440.0 + 0.5);

							if (iMaxDimension > 0 && i > 0)
							{
								shading.cellEdges[i] = (shading.cellEdges[i] + iMaxDimension);
							}
						}
						index += 2;
						bsize -= 2;
						arraySize -= 2;
					}

					int i;
					for (i = 0; i < shading.cellCount; i++)
					{
						if (arraySize > ColorInfo.SIZE)
						{
							ColorInfo info = ColorInfo.read(bindata, index);
							index += ColorInfo.SIZE;
							bsize -= ColorInfo.SIZE;
							arraySize -= ColorInfo.SIZE;
							if (i < shading.huffTables.length)
							{
								shading.huffTables[i] = info;
							}
							if((0x00040 & info.typeA) == 0x00040)
							{
								shading.padTag = 1;
							}
						}
						else if (i < shading.huffTables.length)
						{
							shading.huffTables[i] = new ColorInfo();
						}
					}
					if (i < shading.huffTables.length)
					{
						shading.huffTables[i] = new ColorInfo();
					}
					break;
				}

				case 0xd609:	/* Word Array */
					index += 2;
					short shortB = (short)buff2Byte(bindata, index);
					index++;
					bsize -= 3;

					for (int i = 0; i < shortB / 2; i++)
					{
						short shortA = byte2Short (bindata, index);
						if (i < shading.blocks.length)
						{
							TextLayout.decodeCharPair (shading.blocks[i], shortA);
						}
						index += 2;
						bsize -= 2;
					}
					break;

				case 0xd60c:	/* VARIABLE length */
					index += 2;
					short shortE = (short)(buff2Byte(bindata, index) & 0x0ff);
					index++;
					bsize -= 3;
					for (int i = 0; i < shortE / 10; i++)
					{
						if (i + 44 < shading.blocks.length)
						{
							shading.blocks[i + 44].x = byte2Int(bindata, index);
							shading.blocks[i + 44].y = byte2Int(bindata, index + 4);
							shading.blocks[i + 44].code = byte2Short(bindata, index + 8);
						}
						index += 10;
					}
					bsize -= shortE ;
					shading.greenTag = 1 ;
					break;

				case 0xd612:	/* VARIABLE length */
					index += 2;
					short shortF = (short)(buff2Byte(bindata, index) & 0x0ff);
					index++;
					bsize -= 3;

					for (int i = 0; i < shortF / 10 && i < shading.blocks.length; i++)
					{
						shading.blocks[i].x = byte2Int(bindata, index + (i * 10));
						shading.blocks[i].y = byte2Int(bindata, index + 4 + (i * 10));
						shading.blocks[i].code = byte2Short(bindata, index + 8 + (i * 10));
					}
					bsize -= shortF ;
					index += shortF;
					shading.greenTag = 1 ;
					break;

				case 0xd613:	/* Six pairs of 4-byte values */
					shading.pageMode = 1;
					index += 2;
					buff2Byte(bindata, index);
					index++;
					shading.components = new IntPair[6];

					for (int i = 0; i < 6; i++)
					{
						shading.components[i] = new IntPair();
						shading.components[i].first = byte2Int(bindata, index);
						index += 4;
						shading.components[i].second = byte2Int(bindata, index);
						index += 4;
					}

					for (int i = 0; i < 6; i++)
					{
						shading.components[i].first >>= 8;
					}

					bsize -= 51;
					break;

				case 0xd616:	/* VARIABLE length */
					index += 2;
					short shortG = (short)(buff2Byte(bindata, index) & 0x0ff);
					index++;
					bsize -= 3;
					for (int i = 0; i < shortG / 10 && i < shading.blocks.length; i++)
					{
						shading.blocks[i].x = byte2Int(bindata, index + (i * 10));
						shading.blocks[i].y = byte2Int(bindata, index + 4 + (i * 10));
						shading.blocks[i].code = byte2Short(bindata, index + 8 + (i * 10));
					}
					bsize -= shortG ;
					index += shortG;
					shading.greenTag = 1 ;
					break;

				case 0xd61a:	/* Length-prefixed, skipped */
					index += 2;
					bsize -= 2;
					short shortH = (short)(bindata[index] & 0x0ff);
					index += shortH+1 ;
					bsize -= ((shortH+1));
					break;

				case 0xd61b:	/* Length-prefixed, skipped */
					index += 2;
					bsize -= 2;
					shortH = (short)(bindata[index] & 0x0ff);
					index += shortH+1 ;
					bsize -= ((shortH+1));
					break;

				case 0xd61c:	/* Length-prefixed, skipped */
					index += 2;
					bsize -= 2;
					shortH = (short)(bindata[index] & 0x0ff);
					index += shortH+1 ;
					bsize -= ((shortH+1));
					break;

				case 0xd61d:	/* Length-prefixed, skipped */
					index += 2;
					bsize -= 2;
					shortH = (short)(bindata[index] & 0x0ff);
					index += shortH+1 ;
					bsize -= ((shortH+1));
					break;

				case 0xd62a:
					index += 2;
					shading.lInner = byte2Int(bindata, index);
					index += 4;
					bsize -= 6;
					break;

				case 0xd631:
					index += 2;
					bsize -= 2;
					int nCount       = byte2Int(bindata, index);
					index++;
					int iIdx         = bindata[index]&0xff;
					index++;
					int iIdxLast     = bindata[index]&0xff;
					index++;
					int nApply       = bindata[index]&0xff;
					index++;
					int nSrc         = bindata[index]&0xff;
					index++;
					short snHint        = byte2Short(bindata, index);
					index +=2;

					if((iIdx >= 0) && (iIdx < 64) && (nSrc==3))   // ARRAY of 64
					{
						int val  = (int)((float)snHint * dvpi/1440.0);
						if (val < 1)
						{
							val = 1;
						}

						for (int p = iIdx; p < iIdxLast && p < 64; ++p)
						{
							if(0!=(nApply&0x01))
								shading.tableF[p] = val;
							if(0!=(nApply&0x02))
								shading.tableJ[p] = val;
							if(0!=(nApply&0x04))
								shading.tableP[p] = val;
							if(0!=(nApply&0x08))
								shading.tableN[p] = val;
						}
					}
					bsize -= (1+nCount);
					shading.extraD = true;
					break;

				case 0xd632:
					index += 2;
					bsize -= 2;
						nCount        = byte2Int(bindata, index);
					index++;
						iIdx          = bindata[index]&0xff;
					index++;
						iIdxLast      = bindata[index]&0xff;
					index++;
						nApply        = bindata[index]&0xff;
					index++;
						nSrc          = bindata[index]&0xff;
					index++;
						snHint         = byte2Short(bindata, index);
					index +=2;

					if((iIdx >= 0) && (iIdx < 64) && (nSrc==3))   // ARRAY of 64
					{
						int val  = (int)(snHint * dvpi/1440.0);
						if (val < 1)
						{
							val = 1;
						}

						for (int p = iIdx; p < iIdxLast && p < 64; ++p)
						{
							if(0!=(nApply&0x01))
								shading.tableH[p] = val;
							if(0!=(nApply&0x02))
								shading.tableL[p] = val;
							if(0!=(nApply&0x04))
								shading.tableK[p] = val;
							if(0!=(nApply&0x08))
								shading.tableO[p] = val;
						}
					}
					bsize -= (1+nCount);
					shading.extraD = true;
					break;

				case 0xd633:
					index += 2;
					bsize -= 2;

						nCount        = byte2Int(bindata, index);
					index++;
						iIdx          = bindata[index]&0xff;
					index++;
						iIdxLast      = bindata[index]&0xff;
					index++;
						nApply        = bindata[index]&0xff;
					index++;
						nSrc          = bindata[index]&0xff;
					index++;
						snHint         = byte2Short(bindata, index);
					index +=2;

					if((iIdx >= 0) && (iIdxLast < 64) && (nSrc==3))
					{
						for (int p = 0; p < 64; ++p)
						{
							if(0!=(nApply&0x01))
								shading.tableE[p] = snHint * dvpi/1440;
							if(0!=(nApply&0x02))
								shading.tableI[p] = snHint * dvpi/1440;
							if(0!=(nApply&0x04))
								shading.tableG[p] = snHint * dvpi/1440;
							if(0!=(nApply&0x08))
								shading.tableM[p] = snHint * dvpi/1440;
						}
					}
					bsize -= (1+nCount);
					shading.extraD = true;
					break;

				case 0xd634:	/* VARIABLE length */
					index += 2;
					bsize -= 2;

						nCount        = bindata[index];
					index++;
						iIdx          = bindata[index]&0xff;
					index++;
						iIdxLast      = bindata[index]&0xff;
					index++;
						nApply        = bindata[index]&0xff;
					index++;
						nSrc          = bindata[index]&0xff;
					index++;
						snHint         = byte2Short(bindata, index);
					index +=2;

					if((iIdx >= 0) && (iIdxLast < 64) && (nSrc==3))
					{
						for (int p = 0; p < 64; ++p)
						{
							if(0!=(nApply&0x01))
							{
								shading.tableD[p] = snHint * dvpi/1440;
							}
							if(0!=(nApply&0x02))
							{
								shading.tableA[p] = snHint * dvpi/1440;
							}
							if(0!=(nApply&0x04))
							{
								shading.tableC[p] = snHint * dvpi/1440;
							}
							if(0!=(nApply&0x08))
							{
								shading.tableB[p] = snHint * dvpi/1440;
							}
						}
					}
					bsize -= nCount+1;
					shading.extraD = true;
					break;

				case 0xd642:	/* Range of indices set to one byte value */
					index += 2;
					bsize -= 2;
					index++;
					iIdx          = bindata[index]&0xff;
					index++;
					iIdxLast      = bindata[index]&0xff;
					index++;

					if((iIdx >= 0) && (iIdx < 64))
					{
						for (int p = iIdx; p < iIdxLast && p < shading.tableQ.length; ++p)
						{
							shading.tableQ[p] = bindata[index]&0xff;
						}
					}
					index++;
					bsize -= 4;
					break;

				case 0xd670:	/* VARIABLE length */
					index += 2;
						shortH         = (short)(buff2Byte(bindata, index) & 0x0ff);
					index += shortH ;
					bsize -= (2+shortH) ;
					break;

				case 0xf614:
					index += 2;
					shading.runC = buff2Byte(bindata, index);
					index++;
					if (shading.runC == 3)
					{
						shading.charPitch = (byte2Short(bindata,index) *
							sdi.resolution/1440);
					}
					index += 2;
					bsize -= 5;
					break;

				case 0xf617:
					index += 2;
					shading.runA = buff2Byte(bindata, index);
					index++;
					if (shading.runA == 3)
					{
						shading.runB = byte2Short(bindata, index) * sdi.resolution/1440;
					}
					index += 2;
					bsize -= 5;
					break;

				case 0xf618:
					index += 2;
					shading.runE = buff2Byte(bindata, index);
					index++;
					if (shading.runE == 3)
					{
						shading.runF = byte2Short(bindata, index) * sdi.resolution/1440;
					}
					index += 2;
					bsize -= 5;
					break;

				case 0xf661:
					index += 2;
					shading.runD = buff2Byte(bindata, index);
					index++;
					if (shading.runD == 3)
					{
						shading.runG = byte2Short(bindata, index) * sdi.resolution/1440;
					}
					index += 2;
					bsize -= 5;
					break;

				default:
				{
					index += 2;		/* Step Past Opcode */
					bsize -= 2;		/* Adjust Buffer Size */
					n1 = operandLength(numID, bindata, index);
					index += n1;
					bsize -= n1;
				}
			}
		}
	}

	/**
	 * Reads the record header to find where the records start and how many
	 * bytes they take, then reads them into shading.
	 */
	static void readPropertyHeader(ReaderState page,
			RenderContext2 sdi, byte[] bindata, DecodeState shading, int type)
	{
		short bsize = 0;
		int index = 0;

		short snTemp = (short)buff2Byte(bindata, index);

		if (0 == snTemp)
		{
			index++;
			snTemp = (short)Integer.valueOf(Integer.toHexString((int)buff2Byte(bindata,index)&0x0ff),16).intValue();

			index += 3;
			bsize = (short)(snTemp - 1);
			bsize *= 2;
		}
		else
		{
			snTemp =
				(short)(Integer.valueOf(Integer.toHexString((int)snTemp & 0x0ff),16)).intValue();

			index += 3;
			bsize = (short)(snTemp * 2);
			bsize -= 3;
		}

		readProperties(page, sdi, bindata, index, shading, bsize, type);
	}

	/**
	 * Removes the listed tab positions (and, for mergeType 1, those within the
	 * given tolerance) from paragraphState, then inserts the added tabs in sorted order.
	 */
	static void mergeEntries(RenderContext2 sdi, byte bindata[], int index,
			RenderState2 paragraphState, int mergeType)
	{
		int tIdx = 0;
		short dxTrailingEdgeTT        = 0;
		short[] dxpTTp             = new short[50];
		short[] merge_dxWidthTT    = new short[50];
		int i = 0;
		int j = 0;
		int done = 0;

		short snCount = (short)(buff2Byte(bindata, index)&0x0ff);
		index++;

		if (snCount > dxpTTp.length)
		{
			dxpTTp = new short[snCount];
			merge_dxWidthTT = new short[snCount];
		}

		for (i = 0; i < snCount; ++i)
		{
			dxpTTp[i] = (short)(byte2Short(bindata, index)*sdi.resolution/1440);
			index += 2;

			done = 0;
			for (j = 0; j < paragraphState.colorIndex&&done!=1; ++j)
			{
				if (paragraphState.tabPositions[j] == dxpTTp[i])
				{
					for (int k = j; k < paragraphState.colorIndex && k + 1 < tabCapacity(paragraphState); ++k)
					{
						paragraphState.tabPositions[k] = paragraphState.tabPositions[k + 1];
						paragraphState.shadingPattern[k] = paragraphState.shadingPattern[k + 1];

					}
					done = 1;
					paragraphState.colorIndex--;
				}
			}
		}

		if (1 == mergeType)
		{
			for (i = 0; i < snCount; ++i)
			{
				merge_dxWidthTT[i] = (short)(byte2Short(bindata, index)*sdi.resolution/1440);
				index += 2;
			}

			for (i = 0; i < snCount; ++i)
			{
				for (j = 0; j < paragraphState.colorIndex; ++j)
				{
					if(((paragraphState.tabPositions[j] <= (dxpTTp[i] + merge_dxWidthTT[i])) &&
							(paragraphState.tabPositions[j] >= (dxpTTp[i] - merge_dxWidthTT[i]))))
					{
						 for (int k = j; k < paragraphState.colorIndex && k + 1 < tabCapacity(paragraphState); ++k)
						 {
							 paragraphState.tabPositions[k] = paragraphState.tabPositions[k + 1];
							 paragraphState.shadingPattern[k] = paragraphState.shadingPattern[k + 1];
						 }
						 paragraphState.colorIndex--;
					}
				}
			}
		}

		snCount = (short)(buff2Byte(bindata, index) & 0x0ff);
		index++;
		int terminate = paragraphState.colorIndex;
		tIdx = index + (snCount * 2);

		for (i = 0; i < snCount; ++i)
		{
			dxTrailingEdgeTT = (short)(byte2Short(bindata, index)*sdi.resolution/1440);
			byte cType = buff2Byte(bindata, tIdx);
			index += 2;
			tIdx++;

			done = 0;
			terminate = paragraphState.colorIndex;
			for (j = 0; j < paragraphState.colorIndex&&done!=1; ++j)
			{
				if (paragraphState.tabPositions[j] > dxTrailingEdgeTT)
				{
					if (paragraphState.colorIndex < tabCapacity(paragraphState))
					{
						for (int k = paragraphState.colorIndex; k > j; --k)
						{
							paragraphState.tabPositions[k] = paragraphState.tabPositions[k - 1];
							paragraphState.shadingPattern[k] = paragraphState.shadingPattern[k - 1];
						}
						paragraphState.tabPositions[j] = dxTrailingEdgeTT;
						paragraphState.shadingPattern[j] = cType;
						paragraphState.colorIndex++;
					}
					done = 1;
				}
				else if (paragraphState.tabPositions[j] == dxTrailingEdgeTT)
				{
					paragraphState.tabPositions[j] = dxTrailingEdgeTT;
					paragraphState.shadingPattern[j] = cType;
					done = 1;
				}
			}

			if (done!=1 && paragraphState.colorIndex < tabCapacity(paragraphState))
			{
				paragraphState.tabPositions[paragraphState.colorIndex] = dxTrailingEdgeTT;
				paragraphState.shadingPattern[paragraphState.colorIndex] = cType;
				paragraphState.colorIndex++;
			}
		}
	}

	private static int tabCapacity(RenderState2 paragraphState)
	{
		return Math.min(paragraphState.tabPositions.length, paragraphState.shadingPattern.length);
	}

	static void parseParagraphRecords (ReaderState fcd, RenderContext2 vlayout, byte[] parlst, int pos, RenderState2 plci, int remain, int mask)
	{
		parseParagraphRecords ( fcd, vlayout, parlst, pos, plci, remain, mask, 0 );
	}

	private static void parseParagraphRecords (ReaderState fcd, RenderContext2 vlayout, byte[] parlst, int pos, RenderState2 plci, int remain, int mask, int depth)
	{
		int p = 0;
		int d = 0;
		int vertBorder = 0;// set once a frame property has been read

		//if mask=1, reset the paragraph state first
		if ( 1 == mask )
		{
			resetDecodeState (plci, 0);
		}

		//parsing the plc buffer
		while ( ( 0x001 < remain ) && 0 <= pos && pos + 1 < parlst.length )
		{
			int sprm = byte2Short (parlst, pos, false );
			sprm &= 0xffff;
			switch (sprm)
			{
				case 0x2403:
					pos += 2;
					plci.alignment = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2406:
					pos += 2;
					plci.keepWithNext = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2407:
					pos += 2;
					plci.pageBreakBefore = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2416:
					pos += 2;
					plci.inTable = (buff2Byte (parlst, pos)==1);
					pos ++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2417:
					pos += 2;
					plci.rowEnd = byteToBoolean(parlst[pos]);
					pos ++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2423:
					pos += 2;
					plci.wrap = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2431:
					pos += 2;
					plci.widowControl = parlst[pos] ;
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2433:
					pos += 2;
					byte fTtpEmbedded = parlst[pos] ;
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2441:
					pos += 2;
					plci.rightToLeft = byteToBoolean(buff2Byte (parlst, pos));
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x244B:
					pos += 2;
					plci.innerTableCell = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x244C:
					pos += 2;
					plci.innerTableRowEnd = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x245B:
					pos += 2;
					plci.asianLayout = parlst[pos];
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x245C:
					pos += 2;
					plci.asianWrap = parlst[pos];
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2461:
					pos += 2;
					plci.alignment = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2462:
					pos += 2;
					plci.bulletOption = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2602:
					pos += 0x003;
					remain -= (0x002 + 0x001);
					break;

				case 0x260A:
					pos += 2;
					plci.listLevel = buff2Byte ( parlst, pos );
					if (9 < plci.listLevel)
						plci.listLevel %= 9;
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x261B:
					pos += 2;
					// two-bit anchors; the value 3 leaves the current anchor unchanged
					int horzAnchor = (parlst[pos] >> 6) & 3;
					if (horzAnchor != 3)
					{
						vlayout.topBorder.anchor.horizontal = horzAnchor;
						plci.frame.anchor.horizontal = horzAnchor;
					}
					int vertAnchor = (parlst[pos] >> 4) & 3;
					if (vertAnchor != 3)
					{
						vlayout.topBorder.anchor.vertical = vertAnchor;
						plci.frame.anchor.vertical = vertAnchor;
					}
					plci.frame.enabled = true;
					vertBorder = 1;
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x2640:
					pos += 0x002;
					remain -= 0x002;
					int plen = operandLength (  sprm, parlst, pos );
					pos += plen;
					remain -= plen;
					break;

				case 0x442B:
					pos += 2;
					vlayout.topBorder.size.vertical = (int)((byte2Short(parlst, pos) & 0X7FFF) * vlayout.resolution / 1440.0);
					plci.frame.size.vertical = (int)((byte2Short(parlst, pos) & 0X7FFF) * vlayout.resolution / 1440.0);
					if(0!= (parlst[pos] & 0X8000))
					{
						plci.frame.sizeRule.y = 0x00;
					}
					else
					{
						plci.frame.sizeRule.y = 0x01;
					}
					plci.frame.enabled = true;
					vertBorder = 1;
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x442D:
					pos += 2;
					plci.shade = byte2Short (parlst, pos);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x4600:
					pos += 2;
					plci.styleId = byte2Short (parlst, pos);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x460B:
					pos += 2;
					plci.listId = byte2Short (parlst, pos);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x6412:
					pos += 2;
					plci.lineSpacing = byte2Short(parlst, pos);

					plci.lineSpacing = (short)(((double)plci.lineSpacing * vlayout.resolution)/ 1440.0 +0.5);
					pos += 2;
					plci.lineSpacingMode = ((byte2Short (parlst, pos))&0XFFFF);
					pos += 2;
					remain -= 6;
					break;

				case 0x6424:
					pos += 2;
					plci.borders[0] = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x6425:
					pos += 2;
					plci.borders[1] = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x6426:
					pos += 2;
					plci.borders[2] = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x6427:
					pos += 2;
					plci.borders[3] = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x6465:
					pos += 2;
					plci.foregroundColor = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x6467:
					pos += 2;
					plci.backgroundColor = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x6646:
					// the operand is the file offset of a separately stored property block
					pos += 2;
					int pfc = byte2Int (parlst, pos);
					if ( 0 == depth )
					{
						byte[] chpxBuffer = new byte[488];
						office.office_read( fcd.file, fcd.total, pfc, 488, fcd.buffer, chpxBuffer, 0 );

						parseParagraphRecords ( fcd, vlayout, chpxBuffer, 2, plci, 486, 0, depth + 1 );
					}
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x6649:
					pos += 2;
					plci.tableReference = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x664A:
					pos += 2;
					plci.tableReference = byte2Int (parlst, pos);
					pos += 4;
					remain -= (0x002 + 0x004);
					break;

				case 0x840E:
					pos += 2;
					plci.indentRight = (short)( byte2Short (parlst, pos) * vlayout.resolution / 1440.0);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x840F:
					pos += 2;
					plci.indentLeft = (short)(byte2Short(parlst, pos) * vlayout.resolution / 1440.0);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x8411:
					pos += 2;
					plci.indentFirst = (short)(byte2Short (parlst, pos) * vlayout.resolution / 1440.0);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x8418:
					pos += 2;
					vlayout.topBorder.position.horizontal = byte2Short(parlst, pos);
					plci.frame.position.horizontal = byte2Short(parlst, pos);
					plci.frame.enabled = true;
					vertBorder = 1;
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x8419:
					pos += 2;
					vlayout.topBorder.position.vertical = byte2Short(parlst, pos);
					plci.frame.position.vertical = byte2Short(parlst, pos);
					plci.frame.enabled = true;
					vertBorder = 1;
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x841A:
					pos += 2;
					vlayout.topBorder.size.horizontal =  (int)(byte2Short(parlst, pos) * vlayout.resolution / 1440.0);
					plci.frame.size.horizontal =  (int)(byte2Short(parlst, pos) * vlayout.resolution / 1440.0);
					if(0!= (parlst[pos] & 0X8000))
					{
						plci.frame.sizeRule.y = 0x00;
					}
					else
					{
						plci.frame.sizeRule.y = 0x01;
					}
					plci.frame.enabled = true;
					vertBorder = 1;
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x845E:
					pos += 2;
					plci.indentLeft = (short)(byte2Short(parlst, pos) * vlayout.resolution / 1440.0);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0x8460:
					pos += 2;
					plci.indentFirst = (short)(byte2Short(parlst, pos) * vlayout.resolution / 1440.0);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0xa413:
					pos += 2;

					plci.spaceBefore = (short)( ( (double)((byte2Short(parlst, pos))&0xFFFF) * vlayout.resolution) / 1440.0 + 0.5);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0xa414:
					pos += 2;
					plci.spaceAfter = (short)( ( (double)((byte2Short(parlst, pos))&0xFFFF) * vlayout.resolution) / 1440.0 + 0.5);
					pos += 2;
					remain -= (0x002 + 0x002);
					break;

				case 0xc60d:
					pos += 2;
					byte  dtLong = buff2Byte (parlst, pos);
					pos++;
					if ( 0 < ((dtLong&0xFF )))
					{
				    	int mergeType= 0;
				    	mergeEntries (  vlayout, parlst, pos, plci, mergeType );
					}
					pos += ( (dtLong&0xFF ) );
					remain -= ((dtLong&0xFF ) + 0x003);

					break;

				case 0xc615:
					pos += 2;
					dtLong = buff2Byte (parlst, pos);
					pos++;
					if ( 0 < ((dtLong& 0xFF ) ))
					{
						int mergeType= 1;
						mergeEntries (  vlayout, parlst, pos, plci, mergeType );
					}
					pos += ( (dtLong& 0xFF ) );
					remain -= ( (dtLong& 0xFF ) + 0x003);
					break;

				case 0xc64d:
					pos += 2;
					plci.shading = new Position2();
					plci.shading.x = byte2Int (parlst,pos+1);
					plci.shading.y = byte2Int (parlst,pos+5);
					plci.shading.code = (short)(( ((byte2Int (parlst,pos+9)) )  & 0X0000FF00)>>8);
					remain -= 0x002;
					int len = operandLength (  sprm, parlst, pos );
					pos += len;
					remain -= len;
					break;

				case 0xc66c:
					pos += 2;
					dtLong =  buff2Byte (parlst, pos);
					pos++;
					plci.styleId = buff2Byte (parlst, pos);
					pos += 0x10;
					remain -= (0x002 + ( (dtLong&0xFF ) ));
					break;

				case 0xd608: // two-byte operand length
					pos += 2;
					int sz = byte2Short(parlst, pos) & 0xFFFF;
					pos += sz;
					remain -= (0x002 + sz);
					break;

				// one-byte operand length
				case 0xd609:
				case 0xd613:
				case 0xd61a:
				case 0xd61b:
				case 0xd61c:
				case 0xd61d:
				case 0xd634:
				case 0xd670:
				   pos += 2;
				   sz = (parlst[pos] ) & 0XFF;
				   pos += sz;
				   remain -= (0x002 + sz);
				   break;

				case 0x2405:
				default:
					// this operand ends the list
					if ( ( 0x1400 & sprm ) == 0x1400 )
					{
						remain = 0;
						continue;
					}

					pos += 2;
					remain -= 2;
					plen = operandLength (  sprm, parlst, pos);
					pos += plen;
					remain -= plen;
					break;
				}
			}

			if ( (0 == plci.frame.size.horizontal) && (0 == vlayout.topBorder.size.vertical)
				&& (0 == plci.frame.position.vertical) && (0 == plci.frame.position.horizontal) )
			{
				plci.frame.enabled = false;
				vlayout.topBorder.enabled = false;
			}
			else
			{
			 	if ( 1 == vertBorder )
					 vlayout.topBorder.enabled = true;
			}

	}

	static int readFieldBlock( ReaderState fdcd, PropertyBlock plst, RenderContext2 vlayout )
	{
		int k = 0;
		int result = 0;
		int pos = 0;

		applyCellStyle ( fdcd,plst.style, vlayout, 0, 1, (byte) 0 );

		if ( plst.sprmData != null )
		{

			byte[] pagBuf = plst.sprmData;

			byte sizeByte =  buff2Byte (pagBuf, pos);

			if ( 0x00 == sizeByte)
			{
				pos++;
				sizeByte =  buff2Byte (pagBuf, pos);
				k = (Integer.valueOf (Integer.toHexString(sizeByte&0XFF),16).intValue());
				k--;
				k *= 2;
				pos += 0x003;
	   		}
			else
			{
			    k = (Integer.valueOf (Integer.toHexString(sizeByte&0XFF),16).intValue());
			    k *= 2;
			    pos += 0X003;
			    k -= 0X003;
			}
			parseParagraphRecords ( fdcd, vlayout, pagBuf, pos, vlayout.paragraphState, k,0 );

		}
		return result;
	}

	static int findIndexByKey (Section[] fkps, int nKey, int iKey)
	{
		int i = 0;
		int isFound = 0;
		int k = 0;
		while (  i < nKey && 1 != isFound)
		{
			if ( iKey == fkps[i].header.offset )
			{
                k = i;
                isFound = 1;
            }
           i++;
        }
        return k;
    }

	static int parseTableRecords ( RenderContext2 vlayout, PageLayout plci, byte[] parlst, int remain )
	{
		int result = 0;
		int pos = 0;
		int iParam = 0;

		while (0x0001<remain && 0 <= pos && pos + 1 < parlst.length)
		{
			int sprm = byte2Short (parlst, pos, false);
			sprm &= 0xFFFF;
			switch (sprm)
			{
				case 0x008E:
					plci.sectionType = 0;
					pos +=  0x002;
					remain -= 0x002;
					break;

				case 0x3005:
					pos +=  0x002;
					plci.columnFlag = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x3009:
					pos +=  0x002;
					plci.sectionType = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x300A:
					pos +=  0x002;
					plci.titlePage = buff2Byte (parlst, pos);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x300E:
					pos +=  0x002;
					plci.numberFormat = (byte)((parlst[pos]) & 0x03);
					pos++;
					remain -= (0x002 + 0x001);
					break;

				case 0x500B:
					pos +=  0x002;
					plci.columnCount = byte2Short (parlst, pos) + 1;
					pos +=  0x002;
					remain -= (0x002 + 0x002);
					break;

				case 0x5033:
					pos +=  0x002;
					remain -= 0x002;
					int defLength = operandLength (  sprm, parlst, pos);
					pos += defLength;
					remain -= defLength;
					break;

				case 0x702B:
					pos +=  0x002;
					plci.borderTop = byte2Int (parlst, pos);
					pos +=  0x004;
					remain -= (0x002 + 0x004);
					break;

				case 0x702C:
					pos +=  0x002;
					plci.borderLeft = byte2Int (parlst, pos);
					pos +=  0x004;
					remain -= (0x002 + 0x004);
					break;

				case 0x702D:
					pos +=  0x002;
					plci.borderBottom = byte2Int (parlst, pos);
					pos +=  0x004;
					remain -= (0x002 + 0x004);
					break;

				case 0x702E:
					pos +=  0x002;
					plci.borderRight = byte2Int (parlst, pos);
					pos +=  0x004;
					remain -= (0x002 + 0x004);
					break;

				case 0x703A:
				   pos += 0x006;
				   remain -= 0x006;
				   break;

				case 0x900C:
					pos +=  0x002;
					plci.columnSpacing = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/ 1440.0);
					pos +=   0x02;
					remain -= (0x002+0x002);
					break;

				case 0x9023:
					pos +=  0x002;
					plci.pageMargins.top = ((short)(((byte2Short (parlst, pos))*vlayout.resolution)/ 1440.0));
					if (0 > plci.pageMargins.top)
					{
						plci.pageMargins.top = 0 ;
					}
					if (plci.leftLimit > plci.pageMargins.top)
					{
						plci.leftLimit = plci.pageMargins.top;
					}
					pos +=  0x002;
					remain -= (0x002+0x002);
					break;

				case 0x9024:
					pos +=  0x002;
					plci.pageMargins.bottom = ((short)(((byte2Short (parlst, pos))*vlayout.resolution)/ 1440));
					if (0 > plci.pageMargins.bottom)
					{
						plci.pageMargins.bottom = 0 ;
					}
					if (plci.rightLimit > plci.pageMargins.bottom)
					{
						plci.pageMargins.bottom = plci.rightLimit ;
					}
					pos +=  0x002;
					remain -= (0x002+0x002);
					break;

				case 0x9031:
					pos +=  0x002;
					plci.lineGap = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440.0);
					pos +=   0x02;
					remain -= (0x002+0x002);
					break;

				case 0xB017:
					pos +=  0x002;
					plci.headerDist = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440.0);
					if (plci.headerDist > plci.leftLimit)
					{
						plci.leftLimit = plci.headerDist;
					}
					pos +=  0x002;
					remain -= (0x002 + 0x002) ;
					break;

				case 0xB018:
					pos +=  0x002;
					plci.footerDist = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440.0);
					if (plci.footerDist > plci.rightLimit)
					{
						plci.rightLimit = plci.footerDist;
					}
					pos +=  0x002;
					remain -= (0x002 + 0x002) ;
					break;

				case 0xB01F:
					pos +=  0x002;
					plci.pageSize.width = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440.0);
					pos +=  0x002;
					remain -= (0x002 + 0x002) ;
					break;

				case 0xB020:
					pos +=  0x002;
					plci.pageSize.height = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440.0);
					pos +=  0x002;
					remain -= (0x002 + 0x002) ;
					break;

				case 0xB021:
					pos +=  0x002;
					plci.pageMargins.left = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440.0);
					pos +=  0x002;
					remain -= (0x002 + 0x002) ;
					break;

				case 0xB022:
					pos +=  0x002;
					plci.pageMargins.right = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440.0);
					pos +=  0x002;
					remain -= (0x002 + 0x002) ;
					break;

				case 0xB025:
					pos +=  0x002;
					short dxaAdjust = (short)(((byte2Short (parlst, pos))*vlayout.resolution)/1440);
					pos +=  0x002;
					remain -= (0x002+0x002);
					break;

				case 0xF203:
					pos +=  0x002;
					iParam = (parlst[pos])&0x0FF;
					if ( iParam < 0 || iParam >= 16 )
					{
						iParam = 0;
					}
					pos++;
					plci.columnWidths[iParam] = (int)((float)((byte2Short (parlst, pos))*vlayout.resolution/1440.0) );
					pos +=  0x002;
					remain -= (0x003 + 0x002) ;
					break;


				case 0xF204:
					pos +=  0x002;
					iParam = (parlst[pos])&0x0FF;
					if ( iParam < 0 || iParam >= 16 )
					{
						iParam = 0;
					}
					pos++;
					plci.columnGaps[iParam]= (int)((float)((byte2Short (parlst, pos))*vlayout.resolution/1440.0) );
					pos +=  0x002;
					remain -= (0x003 + 0x002) ;
				   break;

				default:
					pos +=  0x002;
					remain -= 0x002;
					int nLength = operandLength (  sprm, parlst, pos);
					pos += nLength;
					remain -= nLength;
					break;
				}
			}
		   	if (plci.pageMargins.top < vlayout.indentA)
		   	{
				plci.pageMargins.top = vlayout.indentA;
			}
			if (vlayout.footerLayout.pageMargins.bottom < vlayout.indentB)
			{
				vlayout.footerLayout.pageMargins.bottom = vlayout.indentB;
			}

			return result;
			}

    /**
     * Reads the style records; a record may take its settings from an
     * earlier record given by index (0xfff means none).
     */
    static int parseObjectRecords( ReaderState state, RenderContext2 page )
    {
	Descriptor header = null;
	Object tmp = null;
	long limit = 0;
	int pos = 0;
	byte [] data = null;
	int pending = 0;
	int count = 0;
	int status = 0;
	int tmp2 = 0;
	short size = 0;

	if ( 0 < state.reader.primaryLength )
	{
	    limit = state.reader.primaryLength;
	    data = new byte[state.reader.primaryLength];
	    if ( null == data )
		return -1;
	    office.office_read( state.file, state.pair[state.objectCount],
		state.reader.primaryOffset + state.pageCount,
		state.reader.primaryLength, state.buffer, data, 0 );
	  
	    int offset = 0;
	    int temp = byte2Short( data, offset );
	    offset += 2;
	    header = Descriptor.read( data, offset );
	    pos = offset + temp;
	    size = header.kindA;
	}
	else if ( 0 < state.reader.altLength )
	{
	    limit = state.reader.altLength;
	    data = new byte[state.reader.altLength + 200];
	    if ( null == data )
		return -1;
	    office.office_read( state.file, state.pair[state.objectCount],
		state.reader.altOffset + state.pageCount,
		state.reader.altLength, state.buffer, data, 0 );
	  
	    int offset = 0;
	    int temp = byte2Short( data, offset );
	    offset += 2;
	    header = Descriptor.read( data, offset );
	    pos = offset + temp;
	    size = header.kindA;
	}
		
	if ( 0 >= size )
	    return 0;

	state.groups = new Snapshot[size];
	if ( null == state.groups )
	    return -1;
	
	for ( int idx = 0; idx < header.kindA; idx++ )
	{
	    state.groups[idx] = new Snapshot();
	}

	int idx = 0;
	while ( pos + 4 < limit && idx < size )
	{
	    resetCharProps( state.groups[idx].decodeState );
	    resetDecodeState( state.groups[idx].pageState,
			      page.resolution );
	    resetCharProps( state.groups[idx].cellState );
	    state.groups[idx].cellState.asciiFont = header.extras[0];
	    state.groups[idx].cellState.highAnsiFont = header.extras[0];
	    state.groups[idx].cellState.eastAsiaFont = header.extras[1];
	    state.groups[idx].cellState.otherFont = header.extras[2];
	    
	    for ( int core = 0; core < 9; core++ )
	    {
		state.groups[idx].slots[core] = new Chunk();
	    }
	    
	    int start = pos;

	    short len = byte2Short( data, pos );
	    pos += 2;
	    
	    if ( len < 0 || len < header.kindB || pos + len > data.length )
	    {
		pos = (int)limit;
		continue;
	    }
		    
	    DirEntry [] group =
		DirEntry.readEntries( data,
				      pos, 
				      header.kindB );

	    int offset = pos + header.kindB;
	    short val;
	    if ( state.position == 0 )
	    {
		val = byte2Short( data, offset );
		offset += 2;
	    }
	    else
	    {
		val = data[offset];
		offset += 1;
	    }

	    int valLen = ( state.position == 0 ) ? (val + 1) * 2 : val + 1;
	    if ( val < -1 || offset + valLen > data.length )
		break;

	    state.groups[idx].payloadA = new byte[(val + 1) * 2];
      
	    if ( state.position == 0 )
	    {
		if ( state.groups[idx].payloadA != null )
		{
		    System.arraycopy( data, offset,
				      state.groups[idx].payloadA, 0,
				      (val + 1) * 2 );
		}
		offset += (val + 1) * 2;
	    }
	    else
	    {
		if ( null != state.groups[idx].payloadA )
		{
		    System.arraycopy( data, offset,
				      state.groups[idx].payloadA, 0,
				      val + 1 );
		}
		
		offset += val + 1;
		if ( 1 == offset % 2 )
		    ++offset;
	    }
		    
	    state.groups[idx].version = (short)(group[0].prevSibling & 0xfff);
	    state.groups[idx].flagByte = (byte)(group[0].nextSibling & 0x00f);
	    state.groups[idx].countA = (short)((group[0].nextSibling >> 4) & 0xfff);
	    state.groups[idx].countB = (short)((group[0].childId >> 4) & 0xfff);
	    state.groups[idx].countC = 0;
	    state.groups[idx].payloadB = null;
	    int match = -1;
		    
	    for ( int n = 0; n < idx; n++ )
	    {
		if ( state.groups[n].pageState.paraStyle == state.groups[idx].countA &&
		     state.groups[idx].countA != 0xfff )
		{
		    copyState( state.groups[idx].pageState,
			       state.groups[n].pageState );
		    state.groups[idx].pageState.paraStyle = state.groups[n].pageState.paraStyle;
		    copyStyle( page, state.groups[idx].cellState, 
			       state.groups[n].cellState );
		    break;
		}
		else if ( state.groups[idx].countA != 0xfff &&
			  state.groups[n].cellState.styleIndex == state.groups[idx].countA )
		{
		    copyStyle( page, state.groups[idx].cellState, 
			       state.groups[n].cellState );
		    break;
		}
	    }
	    
	    switch ( state.groups[idx].flagByte )
	    {
		case 3:
		    if ( (group[0].childId & 0xf) > 0 )
		    {
			short xsize = byte2Short( data, offset );
			offset += 2;
			if ( xsize < 0 || offset + xsize > data.length )
			    xsize = 0;
		
			parseRecords( page, data, offset, 
					       state.groups[idx].decodeState, 
					       offset + xsize, (byte)0, 1 );
			offset += xsize;
			if ( 1 == (offset - start) % 2 )
			{
			    offset += 1;
			}
		    }
		    pending = 1;
		    // falls through
		case 1:
		    if ( 1 == state.groups[idx].flagByte ||
			 0 != pending )
		    {
			int blockLen = byte2Short( data, offset );
			offset += 2;
			if ( 2 <= blockLen && offset + blockLen <= data.length )
			{
			    blockLen -= 2;
			    int num = byte2Short( data, offset, false ) & 0xffff;
			    offset += 2;
			    
			    state.groups[idx].countC = (short)blockLen;
			    state.groups[idx].payloadB = new byte[blockLen+8];
			    System.arraycopy( data, offset,
					      state.groups[idx].payloadB, 0, 
					      blockLen );
			    
			    parseParagraphRecords( state, page, 
						   state.groups[idx].payloadB,
						   0,
						   state.groups[idx].pageState, 
						   blockLen, 0 );
			    
			    offset += blockLen;

			    state.groups[idx].pageState.paraStyle = num;
			}
			
			if ( 1 == (offset - start) % 2 )
			{
			    offset += 1;
			}
		    }
		    
		    pending = 1;
		    // falls through
		case 2:
		    if ( (2 == state.groups[idx].flagByte ||
			  0 != pending) &&
			 offset < start + len + 2 )
		    {
			int off = byte2Short( data, offset );
			if ( 1 == off % 2 ) off++;
			offset += 2;
			if ( 2 != state.groups[idx].flagByte )
			    state.groups[idx].cellState.styleIndex = (short)state.groups[idx].pageState.paraStyle;
				    
			if ( 0 < off && offset + off <= data.length )
			{
			    state.groups[idx].slots[0].length = off;
			    state.groups[idx].slots[0].payload = 
				new byte[off + 8];

			    if ( null != state.groups[idx].slots[0].payload )
			    {
				System.arraycopy( data, offset, 
						  state.groups[idx].slots[0].payload, 0,
						  off );
			    }
			
			    parseRecordBlock( state.groups[idx] );
			    parseRecords( page, state.groups[idx].slots[0].payload,
					  0, 
					  state.groups[idx].cellState, off, 
					  (byte)0, 1 );
			}
			
			int end = offset + off;
		    }
		    break;
		case 4:
		    if ( 4 == state.groups[idx].flagByte )
		    {
			int blockLen = byte2Short( data, offset );
			offset += 2;
			if ( 2 <= blockLen && offset + blockLen <= data.length )
			{
			    blockLen -= 2;
			    short num = byte2Short( data, offset );
			    offset += 2;

			    for ( int n = 0; n < idx; n++ )
			    {
				if ( state.groups[n].pageState.paraStyle == state.groups[idx].countA &&
				     state.groups[idx].countA != 0xfff )
				{
				    copyState( state.groups[idx].pageState,
					       state.groups[n].pageState );
				    copyStyle( page, state.groups[idx].cellState, 
					       state.groups[n].cellState );
				}
			    }
			    
			    parseParagraphRecords( state, page, data, offset,
						   state.groups[idx].pageState, 
						   blockLen, 0 );
			    offset += blockLen;

			    state.groups[idx].pageState.paraStyle = num;
			}
			
			if ( 1 == (offset - start) % 2 )
			{
			    offset += 1;
			}
		    }
		    
		    pending = 0;
		    break;
		case 0:
		default:
		{
		    int val1 = start + len + 2;
		    break;
		}
	    }
		    
	    pos = start + len + 2;
      
	    while ( (pos < data.length) &&
		    (0 == buff2Byte( data, pos )) )
	    {
		pos++;
	    }
		    
	    if ( 1 == (pos - start) % 2 )
	    {
		pos--;
	    }

	    idx++;
	}

        state.entryCount = idx;
	return status;
    }
    
    /**
     * Finds the table entry whose range holds the given offset and applies
     * its settings to the current layout.
     */
    static int locatePageRange( ReaderState state, int msgOffset, 
				ObjectTable table, 
				RenderContext2  page )
    {
	int i = 0;
	int lastOffset = 0;
	int span = 0;
	int range = 0;
	long first = 0;
	long second = 0;
	int value = 0;

	int oldLevel = page.footerLayout.level;
	
	initPageDefaults( page, page.footerLayout );
	while ( range == 0 && i < table.paragraphCount )
	{
	    if ( table.paragraphs[i].type <= msgOffset && 
		 msgOffset < table.paragraphs[i].offset )
	    {
		range = 1;
		span = i;
		break;
	    }
	    
	    i++;
	}
	
	if ( range == 0 && 0 == table.paragraphCount )
	{
	    page.footerLayout = page.headerLayout.copyScaled( page.resolution );
	}
	else
	{
	    parseTableRecords( page, page.footerLayout,
			       table.paragraphs[span].data,
			       table.paragraphs[span].flags );
	}

	if ( oldLevel > page.footerLayout.level && 
	     0.0 == page.posY )
	{
	    page.posY = ((page.footerLayout.outer.bottom - 
			  page.footerLayout.inner.top) *
			 (page.footerLayout.rowCount - 1) + page.padding.baseline) /
		page.footerLayout.rowCount;
	}
	
	if ( oldLevel > page.footerLayout.level && 
	     (int)page.posY > page.padding.baseline )
	{
	    page.padding.baseline = page.posY;
	}

	return span;
    }

    
    /**
     * Reads document flags from the info block.
     */
    static int readDocumentFlags( ReaderState state, RenderContext2  page )
    {
	int idx = 0;
	byte [] data = new byte[state.reader.infoLength];
	if ( null == data )
	    return -1;
	office.office_read( state.file, state.pair[state.objectCount],
	    state.reader.infoOffset + state.pageCount,
	    state.reader.infoLength, state.buffer, data, 0 );
      
	state.error = ((1 == (data[0] & 1)) ? true : false);
	int tmp = byte2Short( data, 10);
      
	int lineHeight = (int)(tmp * page.resolution / 1440.0);
	state.mark = lineHeight;
      
	int lvalue = byte2Int( data, 84 );
      
	if ( (lvalue & 0x00080000) != 0 )
	    state.byteA = 1;
	else
	    state.byteA = 0;
      
	state.byteB = 0;
	if ( 85 < data.length )
	    if ( (data[85] & 0x40) != 0 )
		state.byteB = 1;
      
      
	if ( state.reader.infoLength > 512 )
	    lvalue = data[512];
      
	if ( (lvalue & 2) != 0 && 
	     state.reader.infoLength > 512 )
	    state.counter = 1;
	else
	    state.counter = 0;

	return idx;
    }
    

    /**
     * Reads Word page table entries.
     */
    static int readPageTable( ReaderState state )
    {
          int idx = 0;
          int status = 0;
	  byte [] buff = null;
	  
          state.document.paragraphCount = state.reader.listLength / 0x10;
	  if ( 0 == state.document.paragraphCount )
	      return status;
          
	  if ( 512 < state.reader.listLength )
	  {
	      buff = new byte[state.reader.listLength];
	  }
	  else
	  {
	      buff = new byte[0x200];
	  }
	  
	  if ( null == buff )
	      return -1;

          office.office_read( state.file, state.pair[state.objectCount],
                    state.reader.listOffset + state.pageCount,
                    state.reader.listLength, state.buffer, buff, 0 );
          
          state.document.paragraphs = new Block[state.document.paragraphCount];
	  if ( null == state.document.paragraphs )
	      return -1;
	  
          for ( int i = 0; i < state.document.paragraphCount; i++ )
          {
                state.document.paragraphs[i] = 
			new Block();
                state.document.paragraphs[i].type = byte2Int( buff, idx );
                idx = idx + 4;
                
                state.document.paragraphs[i].offset = byte2Int( buff, idx );
	  }
          idx = idx + 4;
          
          for ( int i = 0; i < state.document.paragraphCount; i++ )
          {
                idx = idx + 2;
                            
                state.document.paragraphs[i].length = byte2Int( buff, idx );
                idx = idx + 4;
                idx = idx + 4;
                idx = idx + 2;
	  }
          
          for ( int i = 0; i < state.document.paragraphCount; i++ )
          {
                if ( state.document.paragraphs[i].length != 0xffffffff )
                {
                      office.office_read( state.file, state.extent,
                                state.lineCount + state.document.paragraphs[i].length,
                                0x200, state.buffer, buff, 0 );
                            
                      int pos = 0;
                      state.document.paragraphs[i].flags = byte2Short( buff, pos );
                      if ( state.document.paragraphs[i].flags > 512 )
                      {
                            short limit = state.document.paragraphs[i].flags;
                      }
                            
                      pos += 2;
                            
                      if ( state.document.paragraphs[i].flags > 0 &&
                           pos + state.document.paragraphs[i].flags <= buff.length )
                            state.document.paragraphs[i].data = 
				new byte[state.document.paragraphs[i].flags];
                      
                      if ( null != state.document.paragraphs[i].data )
                      {
                            System.arraycopy( buff, pos, 
					      state.document.paragraphs[i].data, 0,
					      state.document.paragraphs[i].flags );
		      }
		}
	  }
          
          return status;
    }
    
    /**
     * Reads Word section/object table data.
     */
    static int readSectionTable( ReaderState state )
    {
          int start = 0;
          int status = 0;
	  
	  byte [] buff = new byte[state.reader.stringLength];
	  if ( null == buff )
	      return -1;
      
          office.office_read( state.file, state.pair[state.objectCount],
                    state.reader.stringOffset + state.pageCount,
                    state.reader.stringLength, state.buffer, buff, start );

          int idx = 0;
          while ( 0x01 == (buff[idx]) )
          {
                idx++;
                int val = byte2Short( buff, idx );
                idx = idx + 2;
                idx = idx + val;
          }
          
          if ( 0x02 == (buff[idx]) )
          {
                idx++;
                int val = byte2Int( buff, idx );
                idx = idx + 4;
                
                state.document.version = (val - 4) / 12;
                if ( (state.document.version + 1L) * 4 +
                     (long)state.document.version * PointRecord.SIZE > buff.length - idx )
                      state.document.version = 0;
                
                if ( 0 < state.document.version )
                {
                      state.document.fonts = 
			new PointRecord[state.document.version];

		      state.document.colors = 
			new Pair2[state.document.version];

		      if ( null == state.document.fonts ||
			   null == state.document.colors )
		      {
			  return -1;
		      }
                
                      for ( int i = 0; i < state.document.version; i++ )
                      {
                            state.document.colors[i] = new Pair2();
                            state.document.colors[i].begin = byte2Int( buff, idx );
                            idx = idx + 4;
                            state.document.colors[i].end = byte2Int( buff, idx );
			}
                      idx += 4;
                      
                      for ( int i = 0; i < state.document.version; i++ )
                      {
                            state.document.fonts[i] = 
			     PointRecord.read( buff, idx );
                            
                            if ( 0 != (state.document.fonts[i].offset & 0x40000000) )
                            {
                                  state.document.fonts[i].offset &= 0xbfffffff;
                                  state.document.fonts[i].offset /= 2;
                                  state.document.fonts[i].type = 0;
                            }
                            else
                            {
                                  state.document.fonts[i].type = 1;
			      }
                            idx += PointRecord.SIZE;
			}
		}
	  }
          
          return status;
    }
    
    /**
     * Reads the Word document string table.
     */
    static int readStringTable( ReaderState state )
    {
	int pos = 0;
	int count = 0;
	int length = 0;
	short size = 0;
	int pre = 0;
	byte [] data = null;
	byte [] origin = null;
	int i = 0;
	int src = 0;

	data = new byte[state.reader.tableLength];
	if ( null == data )
	    return -1;

	office.office_read( state.file, state.pair[state.objectCount], 
	    state.reader.tableOffset + state.pageCount,
	    state.reader.tableLength, state.buffer, data, pos );

	origin = data;
	src = pos;
       
	if ( state.position == 0 )
	{
	    state.span = byte2Int( origin, src );
	    src += 4;
	}
	else
	{
	    size = byte2Short( data, src );
	    state.span = size / 10;
	    src += 2;
	    pre = 2;
	}
	
	if ( state.span < 0 || state.span > data.length )
	    return -1;

	state.entries = new DocRecord[state.span];
	if ( null == state.entries )
	    return -1;
	
	for ( i = 0; i < state.span; i++)
	{
	    state.entries[i] = new DocRecord();
	    
	    state.entries[i].kind = buff2Byte( origin, src );
	    ++src;
	    if ( state.position != 0 )
		++pre;
        
	    if ( state.position == 0 )
	    {
		if ( DocRecord.SIZE < state.entries[i].kind )
		    state.entries[i].read( origin, src, 
			DocRecord.SIZE - 0x20, 
			false );
		else
		    state.entries[i].read( origin, src, state.entries[i].kind, 
			false );
	    }
	    else
	    {
		state.entries[i].read(origin, src, 
			state.entries[i].kind - 6, true );
	    }
                
	    src += state.entries[i].kind;
	    if ( state.position != 0 )
		pre += state.entries[i].kind;

	    if ( state.position == 0 )
	    {
		doc.copyZeroTerminated( state.entries[i].text, 0, 
		    state.entries[i].extra, 0 );
		
		if ( 0 != state.entries[i].level &&
		     0 != state.entries[i].text[1] )
		{
		    doc.copyZeroTerminated( state.entries[i].text, 
			state.entries[i].level * 2, 
			state.entries[i].extra, 0 );
		}
	    }
	    else if ( pre >= size )
		break;
	}
	    
	if ( state.position != 0 )
	    state.span = Math.min( i + 1, state.entries.length );

	return length;
    }
  	
    /**
     * Walks the directory tree and records where the Data, table and
     * WordDocument streams start.
     */
    private static void locateStreams( ReaderState s, OFFICE_STREAM[] docs, int i )
    {
          locateStreams( s, docs, i, new boolean[docs.length] );
    }

    private static void locateStreams( ReaderState s, OFFICE_STREAM[] docs, int i,
                                       boolean[] visited )
    {
          if ( i < 0 || i >= docs.length || visited[i] )
                return;
          visited[i] = true;

          int ss = 1 << s.header.getuSectorShift();
          int mss = 1 << s.header.getuMiniSectorShift();
          
          if ( 0 < docs[i].getSidLeftSib() )
                locateStreams( s, docs, docs[i].getSidLeftSib(), visited );
          
          if ( 0 < docs[i].getSidChild() )
                locateStreams( s, docs, docs[i].getSidChild(), visited );

          if ( 0 < docs[i].getSidRightSib() )
                locateStreams( s, docs, docs[i].getSidRightSib(), visited );
          
          //the "Data" stream
          if ( docs[i].getAb()[0] == 0x44 && 
                docs[i].getAb()[2] == 0x61 && 
                docs[i].getAb()[4] == 0x74 && 
                docs[i].getAb()[6] == 0x61 && 
                docs[i].getAb()[8] == 0x00 )
          {
                //if the stream size is less than the mini sector cutoff (passed in the header)
                if ( docs[i].getUlSize() < s.header.ulMiniSectorCutoff )
                {
                      int loc;
                      if ( s.header.getCsectDif() > 1 )
                      {
                            //follow the chain from the entry after the mini FAT start
                            int br = s.buffer[s.header.getSectMiniFatStart() + 1 ];
                            loc = s.buffer[br];
                      }
                      else
                      {
                            loc = docs[0].getSectStart();
                      
			    while ( s.pageCount >= ss )
			    {
				loc = s.buffer[loc];
			    }
                      }
                      
                      s.total = loc;
                }
                else
                {
                      if ( 0 == s.total )
                      {
                            s.total = docs[i].getSectStart();
                            s.pageCount = 0;
			}
		  }

	    }
          //the "0Table" / "1Table" stream
          else if ( (docs[i].getAb()[2] == 0x54) &&
                ( (docs[i].getAb()[4] == 0x61) ||
                        (docs[i].getAb()[4] == 0x41) ) &&
                ( (docs[i].getAb()[6] == 0x62) ||
                        (docs[i].getAb()[6] == 0x42) ) && 
                ( (docs[i].getAb()[8] == 0x6c) ||
                        (docs[i].getAb()[8] == 0x4c) ) )
          {
                if ( docs[i].getUlSize() < s.header.ulMiniSectorCutoff )
                {
                      int loc;
                      if ( s.header.getCsectDif() > 1 )
                      {
                            s.pageCount = mss + (s.header.getCsectDif() - 1 ) *
                                  0x140;
				  
                            int br = s.buffer[s.header.getSectMiniFatStart() + 1];
                            loc = s.buffer[br];
                      }
                      else
                      {
                            loc = docs[0].getSectStart();
			    s.pageCount = docs[i].getSectStart() * mss;
			    
			    while ( s.pageCount >= ss )
			    {
				loc = s.buffer[loc];
				s.pageCount -= ss;
			    }
		      }
                      
                      if ( docs[i].getAb()[0] == 0x30 )
                            s.pair[0] = loc;
                      else
                            s.pair[1] = loc;
		}
                else
                {
                      if ( docs[i].getAb()[0] == 0x30 )
                      {
                            if ( 0 == s.pair[0] ||
                                 docs[i].getUlSize() > s.header.ulMiniSectorCutoff )
                                  s.pair[0] = docs[i].getSectStart();
			}
                      else
                      {
                            if ( 0 == s.pair[1] || 
                                 docs[i].getUlSize() > s.header.ulMiniSectorCutoff )
                                  s.pair[1] = docs[i].getSectStart();
			}
                      s.pageCount = 0;
		}

}
        else if ( docs[i].getAb()[0] == 0x57 && //is this the WordDocument stream?
                docs[i].getAb()[2] == 0x6f &&
                docs[i].getAb()[4] == 0x72 &&
                docs[i].getAb()[6] == 0x64 &&
                docs[i].getAb()[8] == 0x44 &&
                docs[i].getAb()[10] == 0x6f )
        {
                if ( docs[i].getUlSize() < s.header.ulMiniSectorCutoff )
                {
                      int loc;
                      
                      if ( s.header.getCsectDif() > 1 )
                      {
                            s.lineCount = mss + (s.header.getCsectDif() - 1) *
                                  0x140;
                      
                            //follow the chain from the entry after the mini FAT start
                            int br = s.buffer[s.header.getSectMiniFatStart() + 1];
                            loc = s.buffer[br];
                      }
                      else
                      {
                            loc = docs[0].getSectStart();
			    s.lineCount = docs[i].getSectStart() * mss;
			    
			    while ( s.lineCount >= ss )
			    {
				loc = s.buffer[loc];
				s.lineCount = s.lineCount - ss;
                            }

                      }
                      
                      s.extent = loc;
		}
                else
                        s.extent = docs[i].getSectStart();

}
  }


    // Reads the sector allocation table (including DIF sectors) and the directory entries.
    static int buildFatAndDirectory(ReaderState rs) {
        int onecntr, twocntr, sectorOffset;
        int[] buff = null;
        int num = 0;
        int sect = 0;

        int sectorSize = (1 << (rs.header.getuSectorShift()));
        int numBlocks = rs.header.getCsectFat() + rs.header.getCsectDif();
        rs.buffer = new int[128 * numBlocks];

        if ((int[]) null == rs.buffer) {
            return (-1);
        }
        if (109 < rs.header.getCsectFat()) {

            for (sect = 0; sect < 109; sect++) {
                sectorOffset = (rs.header.getSectFat()[sect] + 1) * sectorSize;
                rs.file.seek(sectorOffset, 0);

                for (twocntr = (sect * 128);
                     twocntr < (sect * 128) + 128;
                     twocntr++) {
                    rs.buffer[twocntr] = SnbdUtil.img_byteswap(rs.file.readInt());
                }
            }
            sectorOffset = (rs.header.getSectDifStart()) * sectorSize;
            rs.file.seek(sectorOffset, 0);
            for (twocntr = (sect * 128);
                 twocntr < (sect * 128) + 128;
                 twocntr++) {
                rs.buffer[twocntr] = SnbdUtil.img_byteswap(rs.file.readInt());
            }

            // continue iterating through the DIF
            buff = new int[512];
            int fatIndex = (sect * 128);
            num = rs.header.getSectDifStart();
            int difCount = 0;
            do {
                rs.file.seek(((num + 1) * sectorSize), 0);

                for (twocntr = 0; twocntr < 128; twocntr++) {
                    buff[twocntr] = SnbdUtil.img_byteswap(rs.file.readInt());

                }
                for (onecntr = 0; onecntr < 127; onecntr++) {
                    if (sect < rs.header.getCsectFat()) {
                        sectorOffset = (buff[onecntr] + 1) * sectorSize;
                        rs.file.seek(sectorOffset, 0);
                        twocntr = fatIndex;
                        while (twocntr < fatIndex + 128) {
                            rs.buffer[twocntr] = SnbdUtil.img_byteswap(rs.file.readInt());
                            twocntr++;
                        }
                        fatIndex += 128;
                        sect++;
                    }
                }
                // the last entry links to the next DIF sector
                num = buff[127];
                difCount++;
            } while (difCount < rs.header.getCsectDif());

        } else {
            for (sect = 0; sect < rs.header.getCsectFat(); sect++) {
                sectorOffset = (rs.header.getSectFat()[sect] + 1) * sectorSize;
                rs.file.seek(sectorOffset, 0);
                for (twocntr = (sect * 128);
                     twocntr < (sect * 128) + 128;
                     twocntr++) {
                    rs.buffer[twocntr] = SnbdUtil.img_byteswap(rs.file.readInt());
                }
            }
        }


        sect = rs.header.getSectDirStart();
        num = 1;
        if (sect < 0 || sect >= rs.buffer.length) {
            return (-1);
        }
        while (rs.buffer[sect] != -2) {
            sect = rs.buffer[sect];
            num++;
            if (sect < 0 || sect >= rs.buffer.length || num > rs.buffer.length) {
                return (-1);
            }
        }

        int offset = 0;

        sect = rs.header.getSectDirStart();
        offset = (sect + 1) * sectorSize;
        int sectItems = sectorSize / 128;
        OFFICE_STREAM[] directory = new OFFICE_STREAM[sectItems * num];
        if ((OFFICE_STREAM[]) null == directory) {
            return (-1);
        }
        int index = 0;
        for (twocntr = 0; twocntr < num; twocntr++) {
            for (onecntr = 0; onecntr < sectItems; onecntr++) {
                rs.file.seek(offset, 0);
                directory[index] = new OFFICE_STREAM(rs.file);
                index++;
                offset += 128;
            }
            sect = rs.buffer[sect];
            offset = (sect + 1) * sectorSize;
        }

        locateStreams(rs, directory, 0);

        return (0);
    }

    // Applies a shape property table to the current style entry.
    static int applyShapeRecord(ReaderState rs, byte[] bytes, int boff, int shapeId, int shapeType, boolean full, int propCount, int resolution) {

        ObjectTable dt = rs.document;
        int idx = dt.fontCount;

        int propIndex = 0;

        int len = byte2Int(bytes, boff);
        boff += 4;


        while (0 < len && propIndex < propCount) {
            int propId = byte2Short(bytes, boff, false) & 0xffff;
            boff += 2;
            len -= 2;
            propIndex++;

            switch (propId & 0x3fff) {
                case 4:
                    dt.styles[idx].data.rotation = (byte2Int(bytes, boff) >> 16) + (byte2Int(bytes, boff) & 0xffff) / 32768;
                    boff += 4;
                    len -= 4;
                    break;

                case 129:
                    dt.styles[idx].data.leftInset = (int) (byte2Int(bytes, boff) * resolution / 914400.0);
                    boff += 4;
                    len -= 4;
                    break;
                case 130:
                    dt.styles[idx].data.topInset = (int) (byte2Int(bytes, boff) * resolution / 914400.0);
                    boff += 4;
                    len -= 4;
                    break;
                case 131:
                    dt.styles[idx].data.rightInset = (int) (byte2Int(bytes, boff) * resolution / 914400.0);
                    boff += 4;
                    len -= 4;
                    break;
                case 132:
                    dt.styles[idx].data.bottomInset = (int) (byte2Int(bytes, boff) * resolution / 914400.0);
                    boff += 4;
                    len -= 4;
                    break;

                case 133:
                    dt.styles[idx].data.mode = byte2Int(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 256:
                    dt.styles[idx].data.cropFlag = true;
                    dt.styles[idx].data.yRatio = readFixedFloat(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 257:
                    dt.styles[idx].data.cropFlag = true;
                    dt.styles[idx].data.bottomRatio = readFixedFloat(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 258:
                    dt.styles[idx].data.cropFlag = true;
                    dt.styles[idx].data.xRatio = readFixedFloat(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;
 
                case 259:
                    dt.styles[idx].data.cropFlag = true;
                    dt.styles[idx].data.rightRatio = readFixedFloat(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 260:
                    if (full) {
                        int ord;
                        ord = byte2Int(bytes, boff);
                        ord -= 1;
                        if (ord < 0 || ord >= dt.styles.length) {
                            boff += 4;
                            len -= 4;
                            break;
                        }
                        dt.styles[ord].data.cropFlag =
                                dt.styles[idx].data.cropFlag;
                        dt.styles[ord].data.yRatio =
                                dt.styles[idx].data.yRatio;
                        dt.styles[ord].data.xRatio =
                                dt.styles[idx].data.xRatio;
                        dt.styles[ord].data.bottomRatio =
                                dt.styles[idx].data.bottomRatio;
                        dt.styles[ord].data.rightRatio =
                                dt.styles[idx].data.rightRatio;
                        dt.styles[ord].data.layer = (short) shapeType;
                        dt.styles[dt.fontCount].blipIndex = ord;
                    }
                    boff += 4;
                    len -= 4;
                    break;

                case 261: {
                    // the value is the size of extra data at the end of the table
                    int extra = byte2Int(bytes, boff);
                    boff += 4;
                    len -= 4 + extra;
                    break;
                }

                case 459:
                    if (full) {
                        dt.styles[idx].data.lineWidth
                                = (int) (byte2Int(bytes, boff)
                                / 12700.0 / 72.0 * resolution);
                    }
                    boff += 4;
                    len -= 4;
                    break;

                case 462:
                    if (full) {
                        dt.styles[idx].data.lineDash = 7;
                        dt.styles[idx].data.lineWidth = 1;
                    }
                    boff += 4;
                    len -= 4;
                    break;

                case 511:
                    if (full) {
                        dt.styles[idx].data.enabled = 1;
                    }
                    boff += 4;
                    len -= 4;
                    break;

                case 831:
                    boff += 4;
                    len -= 4;
                    break;

                case 911:
                    dt.styles[idx].data.padLeft = byte2Int(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 912:
                    dt.styles[idx].data.padTop = byte2Int(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 913:
                    dt.styles[idx].data.padRight = byte2Int(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 914:
                    dt.styles[idx].data.padBottom = byte2Int(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                case 959:
                    dt.styles[idx].data.effects |= byte2Int(bytes, boff);
                    boff += 4;
                    len -= 4;
                    break;

                default:
                    // skip the property value
                    boff += 4;
                    len -= 4;
                    break;

            }

        }

        return (0);
    }

    // Walks the drawing records and fills the style entries of the document.
    static int parseShapeOperands(byte[] bytes, int boff, int len, ReaderState rs, int resolution) {
        int word, newn, outnum = 0;
        int tcidx = 0;  // style index
        int innum = 0;
        int shapeType = 0;
        int shapeId = 0;
        int result = 0;

        ObjectTable dt = rs.document;
        int newlen = 0, nesType = 0;

        while (1 < len) {
            outnum = byte2Short(bytes, boff, false) & 0x000f;
            innum = (byte2Short(bytes, boff, false) >> 4)
                    & 0x00000fff;
            boff += 2;
            len -= 2;
            word = ((int) byte2Short(bytes, boff, false) & 0x0000FFFF);

            switch (word) {
                case 61440:
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    result = parseShapeOperands(bytes, boff + 4, newlen, rs, resolution);
                    len -= 4 + newlen;
                    boff += newlen + 5;
                    break;
                case 61441:
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    result = parseShapeOperands(bytes, boff + 4, newlen, rs, resolution);
                    len -= 4 + newlen;
                    boff += newlen + 4;
                    break;
                case 61442:
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    result = parseShapeOperands(bytes, boff + 4, newlen, rs, resolution);
                    len -= 5 + newlen;
                    boff += newlen + 5;
                    break;
                case 61443:
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    newn = dt.fontCount;


                    if (0 <= dt.fontCount) {
                        dt.styles[dt.fontCount + 1].totalSize = newlen;
                    } else {
                        dt.styles[0].totalSize = newlen;
                    }
                    result = parseShapeOperands(bytes, boff + 4, newlen, rs, resolution);
                    if ((0 <= newn) && (0 <= dt.fontCount)) {
                        shapeId = 0;
                        for (tcidx = (newn + 1);
                             tcidx <= dt.fontCount;
                             tcidx++) {
                            nesType = (dt.styles[tcidx].isContainer) ? 1 : 0;
                            if (nesType == 1) {
                                shapeId = dt.styles[tcidx].id;
                                break;
                            }
                        }
                        for (tcidx = (newn + 2);
                             tcidx <= dt.fontCount;
                             tcidx++) {
                            nesType = (dt.styles[tcidx].data.parentId == 0) ? 1 : 0;
                            if (nesType == 1) {
                                dt.styles[tcidx].data.parentId = shapeId;
                            }
                        }
                    }
                    len -= 4 + newlen;
                    boff += newlen + 4;
                    break;
                case 61444:
                    dt.fontCount += 1;
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    dt.styles[dt.fontCount].size = newlen;
                    dt.styles[dt.fontCount].fileOffset = rs.reader.dataOffset
                            + rs.pageCount + boff + 4;
                    result = parseShapeOperands(bytes, boff + 4, newlen, rs, resolution);
                    if ((dt.styles[dt.fontCount].data.flags & 0x08) == 1) {
                        dt.fontCount -= 1;
                        if (dt.fontCount < -1) {
                            dt.fontCount = -1;
                        }
                        if (0 <= dt.fontCount) {
                            dt.styles[dt.fontCount].data.flags = 0;
                        }
                    }
                    len -= 4 + newlen;
                    boff += newlen + 4;
                    break;
                case 61446:
                    newlen = byte2Int(bytes, boff + 2);
                    boff += 14;
                    // two entries per shape, at least 16
                    int total = (byte2Int(bytes, boff) & 0xffff) * 2;
                    if (total < 16) {
                        total = 16;
                    }
                    dt.styleCapacity = total;
                    dt.styles = new Entry[total];
                    if (null != dt.styles) {
                        for (tcidx = 0; tcidx < total; tcidx++) {
                            dt.styles[tcidx] = new Entry();
                            dt.styles[tcidx].data = new Metrics();
                        }
                    }
                    boff += 4;
                    byte2Int(bytes, boff);
                    boff += newlen - 12;
                    len -= newlen + 6;
                    break;
                case 61447:
                    dt.fontCount += 1;
                    boff += 6;
                    dt.styles[dt.fontCount].kind = bytes[boff];
                    boff += 20;
                    dt.styles[dt.fontCount].size = byte2Int(bytes, boff);
                    boff += 4;
                    byte2Int(bytes, boff);
                    boff += 4;
                    dt.styles[dt.fontCount].fileOffset = byte2Int(bytes, boff);
                    boff += 8;
                    len -= 42;
                    break;
                case 61448:
                    boff += 2;
                    newlen = byte2Int(bytes, boff);
                    boff += 4 + newlen;
                    len -= 6 + newlen;
                    break;
                case 61449:

                    dt.styles[dt.fontCount].isContainer = true;
                    boff += 2;

                    // create new Rectangle and read in the data
                    Rectangle r = new Rectangle();
                    if ((Rectangle) null == r) {
                        return (-1);
                    }

                    r.x = byte2Int(bytes, boff + 4);
                    r.y = byte2Int(bytes, boff + 8);
                    r.width = byte2Int(bytes, boff + 12);
                    r.height = byte2Int(bytes, boff + 16);

                    r.y = (int) (r.y * resolution / 1440.0);
                    r.x = (int) (r.x * resolution / 1440.0);
                    r.height = (int) (r.height * resolution / 1440.0);
                    r.width = (int) (r.width * resolution / 1440.0);

                    dt.styles[dt.fontCount].data.box = new Rectangle();
                    dt.styles[dt.fontCount].data.box = (Rectangle) r.clone();

                    newlen = byte2Int(bytes, boff);
                    boff += 4 + newlen;
                    len -= 6 + newlen;
                    break;
                case 61450:
                    boff += 6;
                    shapeId = byte2Int(bytes, boff);
                    word = byte2Int(bytes, boff + 4);
                    shapeType = innum;
                    dt.styles[dt.fontCount].data.layer = (short) shapeType;
                    dt.styles[dt.fontCount].id = shapeId;
                    dt.styles[dt.fontCount].data.flags = word;
                    dt.styles[dt.fontCount].blipIndex = -1;

                    dt.styles[dt.fontCount].data.leftInset = resolution / 10;
                    dt.styles[dt.fontCount].data.rightInset = resolution / 10;
                    dt.styles[dt.fontCount].data.topInset = resolution / 20;
                    dt.styles[dt.fontCount].data.bottomInset = resolution / 20;

                    boff += 8;
                    len -= 14;
                    break;
                case 61451:
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);

                    if (0 <= dt.fontCount) {
                        applyShapeRecord(rs, bytes, boff, shapeId, shapeType, true, innum, resolution);
                    }

                    len -= 4 + newlen;
                    boff += newlen + 4;
                    dt.styleCount++;
                    break;
                case 61455:
                    boff += 2;

                    Rectangle re = new Rectangle();
                    if ((Rectangle) null == re) {
                        return (-1);
                    }
                    re.x = byte2Int(bytes, boff + 4);
                    re.y = byte2Int(bytes, boff + 8);
                    re.width = byte2Int(bytes, boff + 12);
                    re.height = byte2Int(bytes, boff + 16);

                    re.y = (int) (re.y * resolution / 1440.0);
                    re.x = (int) (re.x * resolution / 1440.0);
                    re.height = (int) (re.height * resolution / 1440.0);
                    re.width = (int) (re.width * resolution / 1440.0);

                    dt.styles[dt.fontCount].data.bounds = new Rectangle();
                    dt.styles[dt.fontCount].data.bounds = (Rectangle) re.clone();

                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    len -= 4 + newlen;
                    boff += newlen + 4;
                    break;
                case 61456:
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    boff += 4;
                    boff += newlen;
                    len -= 4 + newlen;
                    break;
                case 61730:
                    boff += 2;
                    len -= 2;
                    newlen = byte2Int(bytes, boff);
                    if (0 <= dt.fontCount) {
                        dt.styles[dt.fontCount].data.padLeft = -1;
                        dt.styles[dt.fontCount].data.padTop = -1;
                        dt.styles[dt.fontCount].data.padRight = -1;
                        dt.styles[dt.fontCount].data.padBottom = -1;
                        applyShapeRecord(rs, bytes, boff, shapeId, shapeType, true, innum, resolution);
                    }

                    len -= 4 + newlen;
                    boff += newlen + 4;
                    break;
                default:
                    boff += 2;
                    newlen = byte2Int(bytes, boff);
                    newlen = (newlen < 0) ? 0 : newlen;
                    boff += 4 + newlen;
                    len -= 6 + newlen;
                    break;
            }
        }
        return result;
    }


    static int readRecordStream(ReaderState rs, int resolution) {
        byte[] bytes = null;
        int u3Len = rs.reader.dataLength;
        int boff = 0;
        bytes = new byte[u3Len];
        if ((byte[]) null == bytes) {
            return (-1);
        }
        office.office_read(rs.file, rs.pair[rs.objectCount],
                rs.reader.dataOffset + rs.pageCount,
                rs.reader.dataLength, rs.buffer, bytes, 0);

        return parseShapeOperands(bytes, boff, rs.reader.dataLength, rs, resolution);
    }

    static int readStyleTable(ReaderState rs, int resolution) {
        byte[] bytes = null;
        int ndx = 0;
        int boff = 0;
        int u2Len = rs.reader.styleTableSize;

        rs.document.imageCount = (u2Len - 4)
                / 30;
        if (0 == rs.document.imageCount) {
            return (0);
        }

        bytes = new byte[u2Len];
        if ((byte[]) null == bytes) {
            return (-1);
        }
        office.office_read(rs.file, rs.pair[rs.objectCount],
                rs.reader.styleTableOffset + rs.pageCount,
                rs.reader.styleTableSize, rs.buffer, bytes, 0);

        rs.document.images = new IndexEntry[rs.document.imageCount];
        if ((IndexEntry[]) null == rs.document.images) {
            return (-1);
        }
        for (ndx = 0; ndx < rs.document.imageCount; ndx++) {
            rs.document.images[ndx] = new IndexEntry();
            rs.document.images[ndx].start = byte2Int(bytes, boff);
            boff += 4;
            rs.document.images[ndx].length = byte2Int(bytes, boff);
        }

        boff += 4;
        for (ndx = 0; ndx < rs.document.imageCount; ndx++) {
            rs.document.images[ndx].header = FileHeader2.read(bytes, boff);
            // scale to the output resolution
            rs.document.images[ndx].header.top =
                    toDeviceUnits(rs.document.images[ndx].header.top, resolution);
            rs.document.images[ndx].header.left =
                    toDeviceUnits(rs.document.images[ndx].header.left, resolution);
            rs.document.images[ndx].header.bottom =
                    toDeviceUnits(rs.document.images[ndx].header.bottom, resolution);
            rs.document.images[ndx].header.right =
                    toDeviceUnits(rs.document.images[ndx].header.right, resolution);

            boff += 26;
        }
        return (0);
    }

    static int readSortTable(ReaderState rs) {
        ObjectTable dt = rs.document;
        FileHeader rr = rs.reader;
        byte[] bytes;
        int ndx = 0;
        int boff = 0;

        dt.listCount = (rr.rowBlockLength - 4)
                / 26;

        bytes = new byte[rr.rowBlockLength];
        if ((byte[]) null == bytes) {
            return (-1);
        }
        office.office_read(rs.file, rs.pair[rs.objectCount],
                rr.rowBlockOffset + rs.pageCount,
                rr.rowBlockLength, rs.buffer, bytes, 0);

        dt.lists2 = new Anchor[dt.listCount];
        if ((Anchor[]) null == dt.lists2) {
            return (-1);
        }
        for (ndx = 0; ndx < dt.listCount; ndx++) {
            dt.lists2[ndx] = new Anchor();
            dt.lists2[ndx].row = byte2Int(bytes, boff);
            boff += 4;
            dt.lists2[ndx].column = byte2Int(bytes, boff);
        }

        boff += 4;
        for (ndx = 0; ndx < dt.listCount; ndx++) {
            dt.lists2[ndx].info = TimeInfo.read(bytes, boff);
            boff += 22;
        }

        return (0);
    }


    static int readFrameTable(ReaderState rs) {
        ObjectTable dt = rs.document;
        FileHeader rr = rs.reader;
        byte[] bytes;
        int ndx = 0;
        int boff = 0;

        if (rs.position == 0) {
            dt.chunkCount = (rr.colBlockLength - 4)
                    / 26;
        } else {
            dt.chunkCount = (rr.colBlockLength - 4)
                    / 4;
        }

        bytes = new byte[rr.colBlockLength];

        if ((byte[]) null == bytes) {
            return (-1);
        }
        office.office_read(rs.file, rs.pair[rs.objectCount],
                rr.colBlockOffset + rs.pageCount,
                rr.colBlockLength, rs.buffer, bytes, 0);

        dt.lists = new Anchor[dt.chunkCount];
        if ((Anchor[]) null == dt.lists) {
            return (-1);
        }
        for (ndx = 0; ndx < dt.chunkCount; ndx++) {
            dt.lists[ndx] = new Anchor();
            dt.lists[ndx].row = byte2Int(bytes, boff);
            boff += 4;
            dt.lists[ndx].column = byte2Int(bytes, boff);
        }

        boff += 4;
        if (rs.position == 0) {
            for (ndx = 0; ndx < dt.chunkCount; ndx++) {
                dt.lists[ndx].info = TimeInfo.read(bytes, boff);
                boff += 22;
            }
        }

        return (0);
    }

	static int readCharacterRuns(ReaderState ctx, int units)
	{
		byte [] scratch = null;
		int returnCode = 0;
		int offset = 0;

		ctx.document.brushCount = (ctx.reader.sizeA - 4) / 30;
		if (0 == ctx.document.brushCount) {
			return (returnCode);
		}

		/* read character style run array */
		if(null == (scratch = new byte[ctx.reader.sizeA]))
			return (-1);

		office.office_read(ctx.file, ctx.pair[ctx.objectCount],
			ctx.reader.offsetA + ctx.pageCount,
			ctx.reader.sizeA, ctx.buffer, scratch, 0);

		/* parse run boundaries */

		ctx.document.brushes = new IndexEntry [ctx.document.brushCount];
		if(null == ctx.document.brushes)
			return (-1);

		for(int i = 0; i < ctx.document.brushCount; i++)
		{
			/* character style run boundaries */
			ctx.document.brushes[i] = new IndexEntry();
			ctx.document.brushes[i].start = byte2Int(scratch, offset);
			offset += 4;
			ctx.document.brushes[i].length = byte2Int(scratch, offset);
		}

		offset += 4;
		for(int i = 0; i < ctx.document.brushCount; i++)
		{
			/* character style run data */
			ctx.document.brushes[i].header = FileHeader2.read(scratch, offset);
			ctx.document.brushes[i].header.top = toDeviceUnits(ctx.document.brushes[i].header.top,  units);
			ctx.document.brushes[i].header.left = toDeviceUnits(ctx.document.brushes[i].header.left, units);
			ctx.document.brushes[i].header.bottom = toDeviceUnits(ctx.document.brushes[i].header.bottom, units);
			ctx.document.brushes[i].header.right = toDeviceUnits(ctx.document.brushes[i].header.right, units);
			offset += 26;
		}
		return (returnCode);
	}

	static int readFontTable(ReaderState ctx)
	{
		byte [] scratch = null;
		int returnCode = 0;
		int offset = 0;
		ctx.document.penCount = (ctx.reader.sizeK - 4) / 6;
		if (0 == ctx.document.penCount) {
			return (returnCode);
		}

		/* read font information block */

		if(null == (scratch = new byte[ctx.reader.sizeK]))
			return (-1);

		office.office_read(ctx.file, ctx.pair[ctx.objectCount],
			ctx.reader.offsetK + ctx.pageCount,
			ctx.reader.sizeK, ctx.buffer, scratch, 0);

		/* parse font information block */

		ctx.document.pens = new Index [ctx.document.penCount];
		if(null == ctx.document.pens)
			return (-1);

		for(int i = 0; i < ctx.document.penCount; i++)
		{
			int tmp;
			ctx.document.pens[i] = new Index();
			tmp = byte2Int(scratch, offset);
			ctx.document.pens[i].start = toExtendedOffset(ctx, tmp);
			offset += 4;
			tmp = byte2Int(scratch, offset);
			ctx.document.pens[i].end = toExtendedOffset(ctx, tmp);
		}

		offset += 4;
		for(int i = 0; i < ctx.document.penCount; i++)
		{
			ctx.document.pens[i].record = ShortRecord.read(scratch, offset);

			/**
			* take only the first 5 bits (bits 0-4).
			**/
			ctx.document.pens[i].record.kind &= 0x1F;
			offset += 2;
		}

		return (returnCode);
	}

	static int readParagraphTable(ReaderState ctx)
	{
		byte [] scratch = null;
		int returnCode = 0;
		int offset = 0;

		ctx.document.penTotal = (ctx.reader.sizeL - 4) / (6);
		if (0 == ctx.document.penTotal) {
			return (returnCode);
		}

		/* read paragraph style run array */

		if(null == (scratch = new byte[ctx.reader.sizeL]))
			return (-1);

		office.office_read(ctx.file, ctx.pair[ctx.objectCount],
			ctx.reader.offsetL + ctx.pageCount,
			ctx.reader.sizeL, ctx.buffer, scratch, 0);

		/* parse paragraph style run array */

		ctx.document.tables = new Index [ctx.document.penTotal];
		if(null == ctx.document.tables)
			return (-1);

		for(int i = 0; i < ctx.document.penTotal; i++)
		{
			/* positions are shifted by the reader's base and extra counts */

			ctx.document.tables[i] = new Index();
			int tmp = byte2Int(scratch, offset);
			ctx.document.tables[i].start = toExtendedOffset(ctx, tmp+ctx.reader.mainLength+ctx.reader.auxLength);
			offset += 4;
			tmp = byte2Int(scratch, offset);
			ctx.document.tables[i].end = toExtendedOffset(ctx, tmp+ctx.reader.mainLength+ctx.reader.auxLength);
		}

		offset += 4;
		for(int i = 0; i < ctx.document.penTotal; i++)
		{
			ctx.document.tables[i].record = ShortRecord.read(scratch, offset);

			/**
			* take only the first 5 bits (bits 0-4).
			**/

			ctx.document.tables[i].record.kind &= 0x1F;
			offset += ShortRecord.SIZE;
		}

		return (returnCode);
	}

	static int readSectionTable2(ReaderState ctx)
	{
		byte [] scratch = null;
		byte [] levels = null;
		byte [] tailA = null;
		byte [] tailB = null;
		byte [] body = null;
		int returnCode = 0;
		int offset = 0;

		if(null == (scratch = new byte [ctx.reader.sizeD]))
			return (-1);

		office.office_read(ctx.file, ctx.pair[ctx.objectCount],
			ctx.reader.offsetD + ctx.pageCount,
			ctx.reader.sizeD, ctx.buffer, scratch, 0);

		/* parse section table */

		ctx.groupCount = byte2Short(scratch, offset) & 0xFFFF;
		offset += 2;

		/* section header array */
		ctx.sections = new Section [ctx.groupCount];
		if(null == ctx.sections)
			return (-1);

		for(int i = 0; i < ctx.groupCount; i++)
		{
			ctx.sections[i] = new Section();
			ctx.sections[i].header = Header3.read(scratch, offset);
			offset += Header3.SIZE;
		}

		/* section data array */
		if(null == (levels = new byte[4096]))
			return (-1);

		/* parse section/row data for each section */

		int locationInFile = ctx.reader.offsetD + ctx.reader.sizeD + ctx.pageCount;
		for(int i = 0; i < ctx.groupCount; i++)
		{
			/* read section recs */
			office.office_read(ctx.file, ctx.pair[ctx.objectCount],
				locationInFile, 4096, ctx.buffer, levels, 0);
			offset = 0;

			/* traverse rows */
			int tmp = 0x01 & ctx.sections[i].header.flags;

			int rows = 0;
			if(tmp == 1)
				rows = 1;
			else
				rows = 9;

			for(int j = 0; j < 9; j++)
			{
				ctx.sections[i].rows[j] = new Block2();
				ctx.sections[i].rows[j].header = new Header4();
			}
			for (int j=0; j<rows; j++)
			{
				ctx.sections[i].rows[j].header = Header4.read(levels, offset);
				offset += Header4.SIZE;
				if((0xFF & (int)ctx.sections[i].rows[j].header.code) != 0 &&
					(0x80 & (int)ctx.sections[i].rows[j].header.level) != 0)
				{
					j = rows;
					i = ctx.groupCount;
					continue;
				}

				/* read section data from levels pages */

				/* read section data according to section type */

				if ((0xFF & (int)ctx.sections[i].rows[j].header.mode) > 0)
				{
					ctx.sections[i].rows[j].first = new byte[0xFF & (int)ctx.sections[i].rows[j].header.mode];
					if(null != ctx.sections[i].rows[j].first)
						System.arraycopy(levels, offset, ctx.sections[i].rows[j].first, 0,
														 0xFF & (int)ctx.sections[i].rows[j].header.mode);
					ctx.sections[i].rows[j].offset = 0xFF & (int)ctx.sections[i].rows[j].header.mode;
					offset += 0xFF & (int)ctx.sections[i].rows[j].header.mode;
				}

				if ((0xFF & (int)ctx.sections[i].rows[j].header.style) > 0)
				{
					ctx.sections[i].rows[j].third = new byte[0xFF & (int)ctx.sections[i].rows[j].header.style];
					try{
						if(null != ctx.sections[i].rows[j].third)
							System.arraycopy(levels, offset, ctx.sections[i].rows[j].third, 0,
															 0xFF & (int)ctx.sections[i].rows[j].header.style);
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						/* data past the end of the buffer is left unread */
					}
					ctx.sections[i].rows[j].thirdLength = 0xFF & (int)ctx.sections[i].rows[j].header.style;
					offset += 0xFF & (int)ctx.sections[i].rows[j].header.style;
				}

				/* read count for variable section data */
				ctx.sections[i].rows[j].code = byte2Short(levels, offset);
				ctx.sections[i].rows[j].code *= 2;
				offset += 2;

				if (0 < ctx.sections[i].rows[j].code)
				{
					/* read variable section data */
					ctx.sections[i].rows[j].tail = new byte [ctx.sections[i].rows[j].code];
					if(null == ctx.sections[i].rows[j].tail)
						return (-1);

					if (levels.length - offset < ctx.sections[i].rows[j].code)
						return (0);

					System.arraycopy(levels, offset, ctx.sections[i].rows[j].tail, 0,
													 ctx.sections[i].rows[j].code);
					offset += ctx.sections[i].rows[j].code;
				}

				/* the running number starts at the level's start value */
				ctx.sections[i].rows[j].header.counter = (short)ctx.sections[i].rows[j].header.offset;
			}
			locationInFile += offset;
		}

		/* get overrides for original section if overrides exist */

		if (0 != ctx.reader.sizeE) {
			tailA = new byte [ctx.reader.sizeE];
			if(null == tailA)
				return (-1);

			office.office_read(ctx.file, ctx.pair[ctx.objectCount],
				ctx.reader.offsetE + ctx.pageCount,
				ctx.reader.sizeE, ctx.buffer, tailA, 0);

			int sections = 0;
			offset = 0;

		    /* parse override section table */

		    sections = byte2Int(tailA, offset);
		    offset += 4;

		    if ((sections < 0) || (sections > (tailA.length - offset) / Record2.SIZE))
				return (-1);

		    ctx.sectionCount = sections;

		    ctx.blocks = new Record2 [sections];
		    int [] tSno  = new int [sections];			  /* to pick info from block */
		    if((null == ctx.blocks) || (null == tSno))
				return (-1);

		    for(int i = 0; i < sections; i++)
		    {
				ctx.blocks[i] = Record2.read(tailA, offset);
				offset += Record2.SIZE;

				if ( 0 >= ctx.blocks[i].kind )	  /* null section range */
					tSno[i] = 0;
				else
					tSno[i] = ctx.blocks[i].offset;
			}

			for(int i = 0; i < sections; i++)
			{
				/* if entry is for deleted section */
				if ( (ctx.blocks[i].kind == 0) && (-1 == byte2Int(tailA, offset)))
					offset += 4;
				else
				{
					offset = offset + 4;	/* section index */
					for(int j = 0; j < ctx.blocks[i].kind; j++)
					{
						Record3 flags = Record3.read(tailA, offset);
						offset += Record3.SIZE;
						if (-1 != flags.kind)
						{
							/* if entry is for section */
							if (0 != (flags.kind & 0x20))
							{
								/* read header of section contents */
								Header4 props = Header4.read(tailA, offset);
								offset += Header4.SIZE;

								int index = findIndexByKey(ctx.sections, ctx.groupCount, tSno[i]);
								int j2 = flags.kind&0x0F;
								if (j2 < 9)
								{
									/* insert section content into section table for modified */

									ctx.sections[index].rows[j2].header.offset = props.offset;
									ctx.sections[index].rows[j2].header.kind = props.kind;
									ctx.sections[index].rows[j2].header.flags = props.flags;
									ctx.sections[index].rows[j2].header.start = props.start;

									if ( null != ctx.sections[index].rows[j2].second )
										ctx.sections[index].rows[j2].second = null;

									if ( 0 < ((int)props.mode&0xFF) )
									{
										/* read section data for invariant section data */
										ctx.sections[index].rows[j2].second = new byte [(int)props.mode&0xFF];
										System.arraycopy(tailA,offset, ctx.sections[index].rows[j2].second,
																		  0, (int)props.mode&0xFF );
										ctx.sections[index].rows[j2].firstLength = (int)props.mode&0xFF;
										offset += (int)props.mode&0xFF;
									}

									if ( null != ctx.sections[index].rows[j2].fourth )
										ctx.sections[index].rows[j2].fourth = null;

									if ( 0 < ((int)props.style&0xFF) )
									{
										/* read section data for invariant section data */
										ctx.sections[index].rows[j2].fourth = new byte [(int)props.style&0xFF];
										System.arraycopy(tailA, offset, ctx.sections[index].rows[j2].fourth,
																		   0, (int)props.style&0xFF );
										ctx.sections[index].rows[j2].secondLength = (int)props.style&0xFF;
                   								offset += (int)props.style&0xFF;
									}

									/* read count for variable section data */
									ctx.sections[index].rows[j2].code = byte2Short(tailA, offset);
									ctx.sections[index].rows[j2].code *= 2;
									offset += 2;
									if(0 < ctx.sections[index].rows[j2].code)
									{
										if ( null != ctx.sections[index].rows[j2].tail )
											ctx.sections[index].rows[j2].tail = null;

										/* read variable section data */
										ctx.sections[index].rows[j2].tail = new byte [ctx.sections[index].rows[j2].code];
										if ( null != ctx.sections[index].rows[j2].tail )
										{
											System.arraycopy(tailA, offset, ctx.sections[index].rows[j2].tail,
																			   0, ctx.sections[index].rows[j2].code);
										}
										offset += ctx.sections[index].rows[j2].code;
									}
									else if ( null != ctx.sections[index].rows[j2].tail )
									{
										ctx.sections[index].rows[j2].tail = null;
										ctx.sections[index].rows[j2].code = 0;
									}
								}
							}
							else if ( 0 != (flags.kind & 0x10) )	  /*  original section */
							{
								int index = findIndexByKey(ctx.sections, ctx.groupCount, tSno[i]);
								int j2 = flags.kind&0x0F;
								if (j2 < 9)
								{
									   ctx.sections[index].rows[j2].header.offset = flags.offset;
									   ctx.sections[index].rows[j2].header.counter = (short)ctx.sections[index].rows[j2].header.offset;
								}
							}
						}
					}
				}
			}
		}

		return (returnCode);
		}


	static int readSectorMap(ReaderState ctx)
	{
		byte [] sector = new byte[512];
		byte [] scratch = null;
		int returnCode = 0;
		int offset = 0;
		int count = 0;
		int index = 0;

		if(null == (scratch = new byte[ctx.reader.sizeF]))
			return (-1);

		office.office_read(ctx.file, ctx.pair[ctx.objectCount],
						ctx.reader.offsetF + ctx.pageCount, ctx.reader.sizeF,
						ctx.buffer, scratch, 0);

		int ctxA = (0 == ctx.position) ? (ctx.reader.sizeF / 8) : ((ctx.reader.sizeF - 4)/6);
		/* page numbers follow the (ctxA + 1) four-byte file positions */
		offset = (ctxA+1) * 4;
		int tmp = 0;
		int tmpOffset = 0;
		for (int i = 0; i<ctxA; i++)
		{
			tmp = (0 == ctx.position) ?
				byte2Int(scratch, ((ctxA + 1 + i) * 4))*512 :
				byte2Short(scratch, offset+(i*2))*512;
			tmpOffset = tmp + ctx.lineCount;
			   office.office_read(ctx.file, ctx.extent, tmpOffset, 512, ctx.buffer,
										 sector, 0);
			count += sector[511];
		}
		ctx.document.sectionCount = count;
		ctx.document.sections = new DocEntry [ctx.document.sectionCount];
		if(null == ctx.document.sections)
			return (-1);

		for (int i = 0; i<ctxA; i++)
		{
			tmp = (0 == ctx.position) ?
				byte2Int(scratch, ((ctxA + 1 + i) * 4))*512 :
				byte2Short(scratch, offset+(i*2))*512;
			tmpOffset = tmp + ctx.lineCount;
			office.office_read(ctx.file, ctx.extent, tmpOffset, 512, ctx.buffer,
						       sector, 0);

			final int LENGTH = (int)sector[511];
			for (int j = 0; j<LENGTH; j++, index++)
			{
				ctx.document.sections[index] = new DocEntry();
				ctx.document.sections[index].rowIndex =
					byte2Int(sector, j*4);
				ctx.document.sections[index].colIndex =
					byte2Int(sector, ((j+1)*4));

				int entryOffset = j*(SegmentRecord.SIZE+1) + ((LENGTH+1)*4);
				ctx.document.sections[index].type =
					(byte)byte2Short(sector, entryOffset);
				ctx.document.sections[index].style =
					SegmentRecord.read(sector, entryOffset+1);

				int tmpush = (0xFF&(int)ctx.document.sections[index].type)*2;
				int size = (int)sector[tmpush];
				if ( 0 == size)
				{   
					tmpush = (0xFF&(int)ctx.document.sections[index].type)*2 + 1;
					int tmp3 = byte2Short(sector, tmpush);
					tmpush++;
					ctx.document.sections[index].count =
						byte2Short(sector, tmpush);
					tmp3 = tmp3 & 0xFF;
					tmpush = Integer.valueOf(Integer.toHexString(tmp3), 16);
					if (tmpush > 1)
					{
						int dataLength = (tmpush + 1) * 2;
						ctx.document.sections[index].data =
							new byte [(1+dataLength)];
						if(null != ctx.document.sections[index].data)
						{
									   try
						{
							System.arraycopy(sector, (0xFF&(int)ctx.document.sections[index].type)*2,
													 ctx.document.sections[index].data, 0, dataLength);
							} 
							catch (ArrayIndexOutOfBoundsException e)
							{	
								/* data past the end of the sector is left unread */
							}
						}
					}
				}
				else
				{
					int wordCount = Integer.valueOf(Integer.toHexString(size & 0xFF), 16);

					ctx.document.sections[index].count =
						byte2Short(sector, (0xFF&(int)ctx.document.sections[index].type)*2 + 1);
					ctx.document.sections[index].data = new byte [1+(wordCount*2)];
					if (index >= ctx.document.sections.length)
					{
						index=ctx.document.sections.length-1;
					}
					if(null != ctx.document.sections[index].data)
					{
				     if((0xFF&(int)ctx.document.sections[index].type)*2 != 0)
					{
						   try
						{
							System.arraycopy(sector, (0xFF&(int)ctx.document.sections[index].type)*2,
													 ctx.document.sections[index].data, 0, (wordCount*2));
							} 
							catch (ArrayIndexOutOfBoundsException e)
							{	
								/* data past the end of the sector is left unread */
							}
					}
					}
				}
			}
		}
		return (returnCode);
	}

	static int readSectorIndex(ReaderState ctx)
	{
		final int SECTOR_BYTESIZE = 512;
		byte [] sector = new byte[SECTOR_BYTESIZE];
		byte [] scratch = null;

		int returnCode = 0;
		int offset = 0;
		int count = 0;
		int index = 0;

		if(null == (scratch = new byte[ctx.reader.sizeG]))
			return (-1);

		office.office_read(ctx.file, ctx.pair[ctx.objectCount],
						ctx.reader.offsetG + ctx.pageCount, ctx.reader.sizeG,
						ctx.buffer, scratch, 0);

		int ctxA = (0 == ctx.position) ? (ctx.reader.sizeG / 8) : ((ctx.reader.sizeG - 4)/6);
		/* page numbers follow the (ctxA + 1) four-byte file positions */
		offset = (ctxA+1) * 4;
		int tmp = 0;
		int tmpOffset = 0;
		for (int i = 0; i<ctxA; i++)
		{
			tmp = (0 == ctx.position) ?
				byte2Int(scratch, ((ctxA + 1 + i) * 4))*SECTOR_BYTESIZE :
				byte2Short(scratch, offset+(i*2))*SECTOR_BYTESIZE;
			tmpOffset = tmp + ctx.lineCount;
			   office.office_read(ctx.file, ctx.extent, tmpOffset, SECTOR_BYTESIZE, ctx.buffer,
										 sector, 0);
			count += sector[SECTOR_BYTESIZE-1];
		}

		ctx.document.runCount = count;
		ctx.document.runs = new Chunk [ctx.document.runCount];
		if(null == ctx.document.runs)
			return (-1);

		for (int i = 0; i<ctxA; i++)
		{
			tmp = (0 == ctx.position) ?
				byte2Int(scratch, ((ctxA + 1 + i) * 4))*SECTOR_BYTESIZE :
				byte2Short(scratch, offset+(i*2))*SECTOR_BYTESIZE;
			tmpOffset = tmp + ctx.lineCount;
			office.office_read(ctx.file, ctx.extent, tmpOffset, SECTOR_BYTESIZE, ctx.buffer,
						       sector, 0);

			final int LENGTH = (int)sector[SECTOR_BYTESIZE-1];
			for (int j = 0; j<LENGTH; j++, index++)
			{
				ctx.document.runs[index] = new Chunk();
				ctx.document.runs[index].left =
					byte2Int(sector, j*4);
				ctx.document.runs[index].top =
					byte2Int(sector, (j+1)*4);

				int entryOffset = j + ((LENGTH+1)*4);
				ctx.document.runs[index].kind =
					sector[entryOffset];

				int tmpush = (0xFF&(int)ctx.document.runs[index].kind)*2;
				int size = (int)sector[tmpush];
				if ( size > 0)
				{
					int runDataLen = size+1;
					ctx.document.runs[index].payload = new byte [runDataLen];
					   if(null != ctx.document.runs[index].payload)
					{
					System.arraycopy(sector, (0xFF&(int)ctx.document.runs[index].kind)*2,
													 ctx.document.runs[index].payload, 0, runDataLen);
				}
				}
			}
		}
		return (returnCode);
	}

	static int readSmallOffsets(ReaderState ctx)
	{
		byte [] scratch = null;
		int returnCode = 0;
		int offset = 0;

		   if (512 < ctx.reader.sizeH)
		{
			scratch = new byte[ctx.reader.sizeH];
		}
		else
		{
			scratch = new byte[512];
		}

		if(null == scratch)
			return (-1);

		office.office_read(ctx.file, ctx.pair[ctx.objectCount],
						ctx.reader.offsetH + ctx.pageCount, ctx.reader.sizeH,
						ctx.buffer, scratch, 0);

		ctx.blockCount = (ctx.reader.sizeH / 4) - 1;

		ctx.rangesA = new Range2 [ctx.blockCount];
		if(null == ctx.rangesA)
			return (-1);

		for(int i = 0; i < ctx.blockCount; i++)
		{
			ctx.rangesA[i] = new Range2();
			ctx.rangesA[i].start = byte2Short(scratch, offset);
			offset += 4;
			ctx.rangesA[i].end = byte2Short(scratch, offset);
		}

		return (returnCode);
	}

	static int readRunOffsets(ReaderState ctx)
	{
		byte [] scratch = null;
		byte [] other = null;
		int returnCode = 0;
		int offset = 0;

		SnbdFileio file = ctx.file;

		if(null == (scratch = new byte[ctx.reader.sizeI]))
			return (-1);

		office.office_read(file, ctx.pair[ctx.objectCount],
					    ctx.reader.offsetI + ctx.pageCount, ctx.reader.sizeI,
					    ctx.buffer, scratch, 0);

		ctx.rangeCountA = (ctx.reader.sizeI / 4) - 2;

		ctx.rangesB = new Range2 [ctx.rangeCountA];
		for (int i=0; i<ctx.rangeCountA; i++)
			ctx.rangesB[i] = new Range2();

		if(null == ctx.rangesB)
			return (-1);

		for(int i = 0; i < ctx.rangeCountA; i++)
		{
			ctx.rangesB[i].start = byte2Int(scratch, offset);
			offset += 4;
			ctx.rangesB[i].end = byte2Int(scratch, offset);
		}

	    if ( null != scratch )
			scratch = null;

		ctx.rangeCountB = ctx.rangeCountA;
		if(ctx.rangeCountB > 0)
		{
			ctx.rangesC = new Range2 [ctx.rangeCountB];
		    for (int i=0; i<ctx.rangeCountB; i++)
				ctx.rangesC[i] = new Range2();

			if(null == (other = new byte[ctx.reader.sizeJ]))
				return (-1);

			office.office_read(file, ctx.pair[ctx.objectCount],
			 				ctx.reader.offsetJ + ctx.pageCount, ctx.reader.sizeJ,
			 				ctx.buffer, other, 0);

			offset=0;

			for(int i = 0; i < ctx.rangeCountB; i++)
			{
				ctx.rangesC[i].start = byte2Int(other, offset);
				offset += 4;
				ctx.rangesC[i].end = byte2Int(other, offset);
			}

			if ( null != other )
				other = null;
		}
		return (returnCode);
	}

	static int drawTextRecord(ReaderState state, RenderContext2 ctx) {
		int textwidth, textheight, idx;
		double x, y;
		DoublePoint bounds = null;
		FontMetrics fm = null;
		Font f = null;
		Font oldf = null;
		byte[] buffer = null;
		BlockTable block = null;
		String sTmp = null;
		Buffer n = new Buffer();
		byte[] str = new byte[256];
		byte[] xstr = new byte[256];
		byte f1; // unicode flag
		int f2, len, xlen;
		try {
		byte[] header = new byte[PageSetup.SIZE];
		if (null == header)
		    return (-1);

		office.office_read(state.file, state.total, ctx.paragraphState.cells[ctx.paragraphState.columnIndex].fileOffset,
                               PageSetup.SIZE, state.buffer, header, 0);

		PageSetup.read(header, 0);

		if ( PageSetup.firstShort != PageSetup.SIZE )
		    return (0);

		if ( PageSetup.firstInt < 512 )
		    buffer = new byte[512];
		else
		    buffer = new byte[PageSetup.firstInt];

		if (null == buffer)
		    return (-1);

		if ( PageSetup.firstInt < 512 ) {
		    office.office_read(state.file, state.total, 
				    ctx.paragraphState.cells[ctx.paragraphState.columnIndex].fileOffset + PageSetup.SIZE,
		    		512, state.buffer, buffer, 0);
		}
		else {
		    office.office_read(state.file, state.total, 
				    ctx.paragraphState.cells[ctx.paragraphState.columnIndex].fileOffset + PageSetup.SIZE,
		    		PageSetup.firstInt, state.buffer, buffer, 0);
		}

		int pos = 0;
		block = new BlockTable();
		if (null == block)
		    return (-1);

		block.x = byte2Int(buffer, pos);
		if ( block.x == 0xffffffff )
		    pos += 4;
		block.y = byte2Short(buffer, pos, false);
		idx = (block.y >> 2) & 0x001f;
		if ( idx == 25 ) 
		    idx = 0;

		// a leading 0xffffffff marks the layout with two-byte string lengths
		if ( block.x == 0xffffffff ) {
		    pos += 2;
		    f2 = 1;
		}
		else {
		    pos += 4;
		    f2 = 0;
		}

		block.width = byte2Short(buffer, pos, false);
		pos += 2;
		block.height = byte2Short(buffer, pos, false);
		pos += 2;

		if ( f2 == 0 ) {
		    len = buffer[pos]&0xff;
		    n.size = len;
		    if ( (n.size > 0) && (n.data.length > 0) && (len <= n.data.length) )
		    	System.arraycopy(buffer, pos+1, n.data, 0, len);
		    if ( n.size + 1 < n.data.length )
		    	n.data[n.size+1] = 0;
		    block.top = n.copy();
		    pos += n.size + 2;

		    len = buffer[pos]&0xff;
		    n.size = len;
		    if (n.size > 0) {
			if ( (n.data.length > 0) && (len <= n.data.length) )
		            System.arraycopy(buffer, pos+1, n.data, 0, len);
			if ( n.size + 1 < n.data.length )
		            n.data[n.size+1] = 0;
			block.bottom = n.copy();
		    }
		    else {
		    	block.bottom = new Buffer();
		    }
		    pos += n.size + 2;

		    block.depth = byte2Short(buffer, pos, false);
		    pos += 2;

		    len = buffer[pos]&0xff;
		    n.size = len;
		    if (n.size > 0) {
			if ( (n.data.length > 0) && (len <= n.data.length) )
		            System.arraycopy(buffer, pos+1, n.data, 0, len);
			if ( n.size + 1 < n.data.length )
		            n.data[n.size+1] = 0;
			block.right = n.copy();
		    }
		    else {
		    	block.right = new Buffer();
		    }
		    pos += n.size + 2;

		    len = buffer[pos]&0xff;
		    n.size = len;
		    if (n.size > 0) {
			if ( (n.data.length > 0) && (len <= n.data.length) )
		            System.arraycopy(buffer, pos+1, n.data, 0, len);
			if ( n.size + 1 < n.data.length )
		            n.data[n.size+1] = 0;
			block.front = n.copy();
		    }
		    else {
		    	block.front = new Buffer();
		    }
		    pos += n.size + 2;

		    n.size = buffer[pos]&0xff;
		    pos += n.size + 2;

		    n.size = buffer[pos]&0xff;
		    pos += n.size + 2;
		}
		else {
		    len = byte2Short(buffer, pos, false);
		    n.size = len;
		    if (n.data != null) {
			if ( len * 2 <= n.data.length )
		            System.arraycopy(buffer, pos+2, n.data, 0, len*2);
			if ( n.size + 2 < n.data.length ) {
		            n.data[n.size+1] = 0;
		            n.data[n.size+2] = 0;
			}
			block.top = n.copy();
		    }
		    pos += n.size*2 + 4;

		    len = byte2Short(buffer, pos, false);
		    n.size = len;
		    if (n.size > 0) {
			if ( len * 2 <= n.data.length )
		            System.arraycopy(buffer, pos+2, n.data, 0, len*2);
			if ( n.size + 2 < n.data.length ) {
		            n.data[n.size+1] = 0;
		            n.data[n.size+2] = 0;
			}
			block.bottom = n.copy();
		    }
		    else {
		    	block.bottom = new Buffer();
		    }
		    pos += n.size*2 + 4;

		    block.depth = byte2Short(buffer, pos, false);
		    pos += 2;

		    len = byte2Short(buffer, pos, false);
		    n.size = len;
		    if (n.size > 0) {
			if ( (n.data != null) && (len * 2 <= n.data.length) )
		            System.arraycopy(buffer, pos+2, n.data, 0, len*2);
			if ( n.size + 2 < n.data.length ) {
		            n.data[n.size+1] = 0;
		            n.data[n.size+2] = 0;
			}
			block.right = n.copy();
		    }
		    else {
		    	block.right = new Buffer();
		    }
		    pos += n.size*2 + 4;

		    len = byte2Short(buffer, pos, false);
		    n.size = len;
		    if (n.size > 0) {
			if ( (n.data.length > 0) && (len * 2 <= n.data.length) )
		            System.arraycopy(buffer, pos+2, n.data, 0, len*2);
			if ( n.size + 2 < n.data.length ) {
		            n.data[n.size+1] = 0;
		            n.data[n.size+2] = 0;
			}
			block.front = n.copy();
		    }
		    else {
		    	block.front = new Buffer();
		    }
		    pos += n.size*2 + 4;

		    n.size = byte2Short(buffer, pos, false);
		    pos += n.size*2 + 4;

		    n.size = byte2Short(buffer, pos, false);
		    pos += n.size*2 + 4;

		}

		len = byte2Short(buffer, pos, false);
		if ( (short) len == -1 )
		    f1 = 1;
		else
		    f1 = 0;

		pos += 2;
		int num = 0;
		if ( f1 == 1 ) {
		    len = byte2Short(buffer, pos, false);
		    if (len < 0)
		    	len = 0;
		    num = len;
		    pos += 2;
		    len = byte2Short(buffer, pos, false);
		    xlen = len;
		    pos += 2;
		}
		else {
		    len = byte2Short(buffer, pos, false);
		    if (len < 0)
		    	len = 0;
		    num = len;
		    pos += 4;
		    len = byte2Short(buffer, pos, false);
		    xlen = len;
		    pos += 2;
		    pos += 2;
		    pos += byte2Short(buffer, pos, false);
		}

		// walk the string entries, stopping at the one selected by idx
		len = 0;
		for (int item = 0; item < num; item++) {
		    str = new byte[256];
		    if (f1 == 1) {
			int count = byte2Short(buffer, pos, false);
			pos += 2;
			if ((str != null) && (count*2 <= str.length)) {
            	System.arraycopy(buffer, pos, str, 0, count*2);
			}
			pos += count*2;
			len = count*2;
		    }
		    else {
			int count = buffer[pos]&0xff;
			pos += 1;
			if ((str != null) && (count > 0) && (count < str.length)) {
            	System.arraycopy(buffer, pos, str, 0, count);
			}
			pos += count;
			len = count;
		    }
			
		    if ( (xstr != null) &&  (xlen <= xstr.length)) {
				System.arraycopy(buffer, pos, xstr, 0, xlen);
			}
		    pos += xlen;
		    if ( idx == item )
		    	break;
		}

		f = TextLayout.createFont(state, ctx, true, false);
		oldf = TextLayout.restoreFont(ctx.gfxAlt, f);

		if ( 0 == f1 ) {
		    sTmp = new String(str, 0, len);
		    bounds = TextLayout.measureText(f, sTmp, ctx.gfxAlt);
		}
		else {
		    char[] temparr = new char[len];
		    int i, j;
		    for (i = 0, j = 0; i < len; i += 2, j++)
	    		temparr[j] = (char) ((str[i+1]<<8) + (str[i]&0xff));
		    temparr[j] = 0;
		    sTmp = new String(temparr, 0, len/2);
		    bounds = TextLayout.measureText(f, sTmp, ctx.gfxAlt);
		}

		textwidth = (int)bounds.x;
		textheight = (int)bounds.y;

		y = ctx.paragraphState.widthPt + ctx.paragraphState.cellWidth + ctx.paragraphState.shadowX;
		if (ctx.paragraphState.margins.y + y + textwidth > ctx.paragraphState.margins.height) {
		    x = 0;
		    ctx.paragraphState.cellWidth = textwidth;
		    ctx.padding.y += ctx.rotation;
		    y = 0;
		}
		else {
		    x = y;
		    ctx.paragraphState.cellWidth += textwidth;
		    if (ctx.rotation < textheight)
		    	ctx.rotation = textheight;
		    y = ctx.rotation - textheight + ctx.skew;
		}


		if (ctx.underlineFlag) {
		    if (false == ctx.inHeader) {
				ctx.gfxAlt.drawString(sTmp,
				    (int) (x + ctx.paragraphState.margins.y), 
				    (int) (ctx.padding.y + ctx.paragraphState.margins.x + ctx.paragraphState.spacing.y + y + ctx.gfxAlt.getFontMetrics().getMaxAscent()));
		    }
		    else {
				DoublePoint db;
				int advance = 0;
				int i;
				fm = ctx.gfxAlt.getFontMetrics();
		
				for (i = 0; i < len; ) {
				    sTmp = new String(str, i, 1);
				    db = TextLayout.measureText(f, sTmp, ctx.gfxAlt);
				    if (0 == f1) {
						docext.snbd_add_text(ctx.extStream, str, i, 
						    toPoints((int)(ctx.paragraphState.margins.y + x + advance), ctx.resolution), 
						    toPoints((int)(ctx.padding.y + ctx.paragraphState.margins.x + ctx.paragraphState.spacing.y + y + fm.getAscent()), ctx.resolution), 
						    toPoints((int)db.x, ctx.resolution), 
						    toPoints((int)db.y, ctx.resolution), 1);
						i += 1;
				    }
				    else {
						db = TextLayout.measureText(f, new String(str, i, 1), ctx.gfxAlt);
						docext.snbd_add_text_unicode(ctx.extStream, str, i, 
						    toPoints((int)(ctx.paragraphState.margins.y + x + advance), ctx.resolution), 
						    toPoints((int)(ctx.padding.y + ctx.paragraphState.margins.x + ctx.paragraphState.spacing.y + y + fm.getAscent()), ctx.resolution), 
						    toPoints((int)db.x, ctx.resolution), 
						    toPoints((int)db.y, ctx.resolution), 2);
						i += 2;	
				    }
		
				    advance = (int) (advance + db.x);
				}
		    }
		}

		TextLayout.restoreFont(ctx.gfxAlt, oldf);

		ctx.glyphBounds[ctx.tabStop].x = (int) (ctx.paragraphState.margins.y + ctx.padding.x + x);
		ctx.glyphBounds[ctx.tabStop].y = (int) (ctx.shadow.y + ctx.paragraphState.margins.x + ctx.paragraphState.spacing.y);
		ctx.glyphBounds[ctx.tabStop].width = ctx.glyphBounds[ctx.tabStop].x + textwidth;
		ctx.glyphBounds[ctx.tabStop].height = ctx.glyphBounds[ctx.tabStop].y + textheight;
		ctx.tabStop++;
		return (textheight);
		}
		catch (Exception e) {
			return (-38);
		}
	}
	
	static	int renderRecord(ReaderState context, RenderContext2 param)
	{

		ShapeHeader sh = new ShapeHeader();
		int[] sLen = new int[1];
		int dibIdx = 0;
		byte r = 0;
		short endtype;
		int c;
		Rectangle rt = new Rectangle();
		Flags f = new Flags();
		Size pt1 = new Size(), pt2 = new Size();
		int limit;
		int xoff = 0;
		int yoff;
		double dy=0,dx=0;
		int sw= 0;
		int leftMarg;
		int rightMarg;
		int len;
		int index = 0;
		PageSetup ph;
		float cropLeft=0;
		float cropRight=0;
		float cropTop=0;
		float cropBottom=0;
		int cropping=0;

		int rotation=0;
		short typeBit=(short) 'K';
		byte[] pixels = null;
		PointD sz=new PointD();
		int propertyBytes = 0;
		
		int sx=0;
		int sy=0;
		int dx2=0;
		int dy2=0;

		int flowDisable=0;
		byte[] buffer=null;
		
        try
	   	{
        	RenderContext2 state = param;
	        if (state.paragraphState.cells[state.paragraphState.columnIndex].spaceBefore)
	        {
	            return(0);
	        }
	        if (true == state.paragraphState.cells[state.paragraphState.columnIndex].tabPositions) 
	            return(0);
	        buffer = new byte[PageSetup.SIZE];
	        if (null == buffer) return -1;
	        //get the picture header
	        office.office_read(context.file,context.total,state.paragraphState.cells[state.paragraphState.columnIndex].wrap, PageSetup.SIZE, context.buffer, buffer, 0);
	        ph = PageSetup.read(buffer, 0);
	        if (PageSetup.SIZE != PageSetup.firstShort) return(0);
	        //get first record ID
	        if(PageSetup.firstInt>512){
	        	buffer = new byte[PageSetup.firstInt];
	        }else{
		        buffer = new byte[512];
	        }
	        if (null == buffer) return -1;
	        leftMarg= (state.paragraphState.margins.left);
	        rightMarg= (state.paragraphState.margins.right);
	        if(state.paragraphState.inTable){
	        	limit = (rightMarg - leftMarg);
	        	dy = (state.margins.left + state.shading.inset);	        	
	        }else{
	        	limit = (rightMarg - leftMarg);
	        }
		
	        yoff=state.footerLayout.pageMargins.top;
	        len = PageSetup.firstInt;
			if (len < 512)
			{
				//get first record data
                office.office_read(context.file,context.total,state.paragraphState.cells[state.paragraphState.columnIndex].wrap+(sw += PageSetup.SIZE), 512, context.buffer, buffer, 0);
           		len=PageSetup.firstInt;
			}else{
                //get first record data
				if (state.paragraphState.cells[state.paragraphState.columnIndex] != null)
				{
					office.office_read(context.file,context.total,state.paragraphState.cells[state.paragraphState.columnIndex].wrap+(sw += PageSetup.SIZE), PageSetup.firstInt, context.buffer, buffer, 0);
				}		
				len=PageSetup.firstInt;
		    }
	        sw=0;      
	        // loop until we find an image record
	        while ((0 == dibIdx) && (sw < len))
	        {
	           short splitBits= byte2Short(buffer, sw, false);
	      	   short verbBits = (short)(splitBits & 0x0F);
	      	   short idBits = (short)((splitBits >> 4) & 0x0FFF);
	      	   sw += 2;
	            c = byte2Short(buffer,sw, false) & 0xFFFF;
	            if ((0xF018 <= c) && (c <= 0xF117))
	            {
	                dibIdx = 1;
	                sw += 6;
	                switch (r)
	                {
		                case 2:
		                case 3:
		                case 4:
		                	sw+=16;
		                	if( 535 == idBits || 981 == idBits || 
		                			1347 == idBits )sw+=16;
		                	sh.parse(buffer, sw);

		                	sw+=17+17;	                
		                	break;
		                default:
		                	sw += 17;
		                    if  (1761 == idBits)sw+=16;
		                    break;
	                }
	            }
	            else if (0xF007 == c)
	            {
	            	sw += 6;
	            	r = buffer[sw];
	            	sw += 36;
	            }
	            else if (0xF004 == c)//property table
	            {
	            	sw += 2;
	            	propertyBytes = byte2Int(buffer, sw);
	            	sw += 4;
	            	int propertyIndex = sw;
	                for (; propertyIndex < (sw + propertyBytes); ) 
	                {
	                    short numElements=0;
	                	splitBits= byte2Short(buffer,propertyIndex, false);
	              	 	verbBits = (short)(splitBits & 0x0F);
	              	 	idBits = (short)((splitBits >> 4) & 0x0FFF);
	                	propertyIndex += 2;           
	                	switch ((byte2Short(buffer,propertyIndex, false) & 0x0000FFFF))
		                {
	                	case 0xF00A:
	                		propertyIndex += 2;
	                		typeBit = idBits;
	                		propertyIndex += 4 + byte2Int(buffer, propertyIndex);
		                    break;
		                case 0xF00B:
		                {
		                	int start = propertyIndex + 2;
		                	numElements = idBits; 
		                	byte[] bytes = new byte[3];
		                	propertyIndex += 6;
                            for (int j = 0; j < numElements; j++)
		                    {
		                        PackedWord packedWord=new PackedWord();
		                        packedWord.flags=byte2Short(buffer,propertyIndex);
		                        packedWord.low=byte2Int(buffer, propertyIndex+2);
		                        bytes[1] = (byte)((packedWord.low >> 8) & 0x000000FF);
		                        bytes[0] = (byte)(packedWord.low & 0x000000FF);                  
		                        if (4 == packedWord.type())
		                        {
		                        	if (0 != packedWord.low)
		                        	{
		                        		rotation = packedWord.low >> 16;
		                        	}
		                        }
		                        
		                        // crop fractions are 16.16 fixed point
		                        if (256 == packedWord.type())
		                        {
		                        	if (0 != packedWord.low)
		                        	{
										cropTop = fixedToFloat(packedWord.low);
										cropping=1;
		                        	}
		                        }

		                        if (257 == packedWord.type())
		                        {
		                        	if (0 != packedWord.low)
		                        	{
										cropBottom = fixedToFloat(packedWord.low);
										cropping=1;
		                        	}
		                        }
		                        
		                        if (258 == packedWord.type())
		                        {
		                        	if (0 != packedWord.low)
		                        	{
			                        	cropLeft = fixedToFloat(packedWord.low);
			                        	cropping=1;
		                        	}
		                        }

		                        if (259 == packedWord.type())
		                        {
		                        	if (0 != packedWord.low)
		                        	{
										cropRight = fixedToFloat(packedWord.low);
										cropping=1;
		                        	}
		                        }
		                        if ((260 == packedWord.type()) && (1 == packedWord.lowValue()))
		                        {
		                        }

		                        propertyIndex += 6;
		                    }
		                	propertyIndex = start + (4 + byte2Int(buffer, start));
		                	break;
		                }
		                case 0xF010:
		                	propertyIndex += 2;
		                	propertyIndex += 4 + byte2Int(buffer, propertyIndex);
		                	break;
		                case 0xF122:
		                {
		                	int start = propertyIndex + 2;
		                	numElements = idBits; 
		                	propertyIndex += 6;
		                	for(int k = 0; k < numElements; k++)
		                	{

		                        PackedWord packedWord = new PackedWord();
		                        packedWord.flags = byte2Short(buffer,propertyIndex);
		                        packedWord.low = byte2Int(buffer, propertyIndex+2);
		                        if ((938 == packedWord.type()) && (0 == packedWord.lowValue()))
		                        {
		                            if ((false != state.hasStroke) || (false != state.hasShadow))
		                            {
		                                flowDisable = packedWord.low & 0x02000000;
		                            }
		                        }

		                        propertyIndex += 6;
		                	}
		                	propertyIndex = start + (4 + byte2Int(buffer, start));
		                	break;
		                }
		                default:
		                	propertyIndex += 2;
		                	propertyIndex += 4 + byte2Int(buffer, propertyIndex);
		                	break;
			            }
	                }
   	                
					// keep a copy of the property table for drawing the shape later
					if (false == (typeBit < 0) && (false != state.underlineFlag)
							&& (0 <= propertyBytes) && (propertyBytes <= buffer.length - sw))
					{
						pixels = new byte[propertyBytes];
						if ((null != pixels) && (propertyBytes <= pixels.length))
						{
							System.arraycopy(buffer, sw, pixels, 0, propertyBytes);
						}
					}
                    sw += propertyBytes;
	            }
	            else  if (0xF00A == c)
	            {
	            	sw += 6;
	            	byte2Int(buffer,sw);
	            	sw += 8;
	            }
	            else
	            {
	            	if ((0xFFFF == c) && (71 == state.indentD))
	            	{
	            		state.indentD = 0;
	            		//insure fontmetrics are set correctly.
	            		Font fnt = TextLayout.createFont(context, state,false,false);
	                   	Font altfont = TextLayout.applyFont(state.gfxAlt, fnt);
	            	    FontMetrics metrics = state.gfxAlt.getFontMetrics();
	            	    altfont = TextLayout.applyFont(state.gfxAlt, altfont);
	            	    int cx = metrics.getHeight();
	            	    int cy = cx; 
	            	    
	           			
	            		if (true == state.paragraphState.inTable)
	            		{
	            			rt.x=(int) (leftMarg + xoff +  state.paragraphState.widthPt + state.paragraphState.cellWidth + state.paragraphState.shadowX);
	            			rt.width=rt.x+cx;
	            			rt.y=(int) (yoff + state.padding.y);
	            			rt.height=rt.y+cy;
	            		}
	            		else
	            		{
	            			if (1 == state.paragraphState.alignment)
	            			{
	            				rt.x=(int) ((limit/2.0) - leftMarg -(cx*2) + xoff +  state.paragraphState.widthPt + state.paragraphState.cellWidth + state.paragraphState.shadowX);
	            				rt.width=rt.x+cx;
	            				rt.y=(int) (yoff + state.padding.y);
	            				rt.height=rt.y+cy;
	            			}
	            			else	//other alignments are placed like left
	            			{
	            				rt.x=(int) (leftMarg + xoff +  state.paragraphState.widthPt + state.paragraphState.cellWidth + state.paragraphState.shadowX);
	            				rt.width=rt.x+cx;
	            				rt.y=(int) (yoff + state.padding.y);
	            				rt.height=rt.y+cy;
	            			}
	            		}
	            		    	
	                	state.paragraphState.cellWidth += (double)cx;
	                	state.glyphBounds[state.tabStop] = new Rectangle();
		            	state.glyphBounds[state.tabStop].x=rt.x;
		            	state.glyphBounds[state.tabStop].y=rt.y;
		            	state.glyphBounds[state.tabStop].width=rt.width;
		            	state.glyphBounds[state.tabStop].height=rt.height;
		            	state.tabStop += 1;
	            		if (true == state.underlineFlag)
	            		{
	            			if(false==state.inHeader){
	            				ShapeRenderer.fillFrame(state.gfxAlt,rt,0xFFFFFF, 0, 2, 2);
	            			}else{
	               	            state.gfxAlt.getFontMetrics();
			            		docext.snbd_add_rectangle(state.extStream,toPoints(rt.x,state.resolution),toPoints(rt.y,state.resolution),
			            				toPoints((rt.width - rt.x), state.resolution), toPoints((rt.height - rt.y), state.resolution));
	            			}
	            			
		            		if (0x65 == buffer[4])
		            		{
		            			endtype = byte2Short(buffer, 10 + (byte2Short(buffer, 10) * 2 + 4));
		            		}
		            		else
		            		{
		            			endtype = 0;
		            		}
		            		
		            		// draw a cross over the box
		            		if ((0x05 == buffer[4]) || (0x0001 == endtype)) 
		            		{
				            	f.first = 1;
				            	f.third = 2;
				            	f.second = 0;
				            	
						       	pt1.width=rt.x;
						       	pt1.height=rt.y;
		            			pt2.width=(rt.width-1);
		            			pt2.height=(rt.height-1);
		         			    TextLayout.drawEdge(context, state, state.gfxAlt, f, new Point(pt1.width, pt1.height), new Point(pt2.width,pt2.height));
				            	pt1.width=(rt.width-1);
		            			pt1.height=(rt.y-1);
		            			pt2.width=(rt.x-1);
		            			pt2.height=(rt.height-1);

		            			TextLayout.drawEdge(context, state, state.gfxAlt, f, new Point(pt1.width, pt1.height), new Point(pt2.width,pt2.height));
		            		}
		            	}
	            		return(0);
	            	}
	            	if (0 >= c)
	            	{
	            		sw = len;
	            	}
	            	else
	            	{
	            		sw += 2;
	            		sw += 4 + byte2Int(buffer,sw);
	            	}
	            }
	            
	            if (sw < 0)
	            {
	                sw = len;
	            }
	        }

	    	//the bitmap is not at the start of the record, go get it
	    	if((dibIdx!=0)&& buffer !=null && (state.paragraphState.cells[state.paragraphState.columnIndex] != null))
	    	{
	    		office.office_read(context.file,context.total,state.paragraphState.cells[state.paragraphState.columnIndex].wrap + sw + PageSetup.SIZE, PageSetup.firstInt, context.buffer, buffer, 0);		
	    	}
	    
	        // picture size in twips scaled by per mille factors
	        int picWidth		= (int) (((int) (ph.marginLeft * state.resolution / 1440.0)) * ph.gutter /1000.0);
	        int picHeight		= (int) (((int) (ph.marginRight * state.resolution / 1440.0)) * ph.headerDist /1000.0);
	        if ((true == state.hasStroke) && (picHeight > (0.4 * state.footerLayout.pageSize.height)))
	        {
	            flowDisable = 1;
	        }

			switch (state.paragraphState.alignment)
			{
				case 0: // left
				{
					dx = state.paragraphState.cellWidth + state.paragraphState.widthPt + state.paragraphState.shadowX;
					if (leftMarg + dx + picWidth > rightMarg && dx >0)
					{
						state.kerning=(int) state.paragraphState.cellWidth;
	                	dx = 0;
	                	state.paragraphState.cellWidth = picWidth;
	                	state.padding.y += state.rotation;
	                	dy =  state.rotation;
	                	
					}
	                else
	                {
	                	state.paragraphState.cellWidth += (double)picWidth;
	                	if ((0 == flowDisable) && (state.rotation < picHeight))
	                	{
	                		state.rotation = picHeight;
	                	}
	                	if (0 == flowDisable)
	                	{
		                	dy = state.rotation - picHeight;
	                	}
	                	else
	                	{
	                		dy = 0;
	                	}
	                }
				}
				break;
				case 1: // center
					{
						double box = state.paragraphState.cellWidth + state.paragraphState.widthPt + state.paragraphState.shadowX;
						if (leftMarg + box + picWidth > state.paragraphState.margins.right && box > 0)
						{
							state.kerning= (int)state.paragraphState.cellWidth;
		                	dx = (limit - picWidth)/2.0;
		                	state.paragraphState.cellWidth = dx + picWidth;
		                	
		                	state.padding.y += (int)state.rotation;
			            	
		                	
		                	state.rotation = picHeight;
		                	dy =  state.rotation;
		                	
						}
		                else
		                {
		                	dx = (limit - picWidth - state.paragraphState.widthPt - state.paragraphState.cellWidth)/2.0 + (state.paragraphState.widthPt + state.paragraphState.cellWidth);
		                	state.paragraphState.cellWidth += (double)picWidth;
		                	if ((0 == flowDisable) && (state.rotation < picHeight))
		                	{
		                		state.rotation = picHeight;
		                	}
		                	picHeight = (int)state.rotation;
		                	if (0 == flowDisable)
		                	{
			                	dy = state.rotation - picHeight;
		                	}
		                	else
		                	{
		                		dy = 0;
		                	}
		                }
					}
					break;
					case 2: // right
					{
						if (state.paragraphState.visible == false)
						{
							dx = limit - picWidth;
						}
						else
						{
							dx = 0;
						}
		                if ((0 == flowDisable) && (state.rotation < picHeight))
		                {
		                	state.rotation = picHeight;
		                }
		                if (0 == flowDisable)
		                {
		                	dy = (state.rotation - picHeight);
		                }
		                else
		                {
		                	dy = 0;
		                }	
					}
					break;
					
					case 3: // justified
					dx = state.paragraphState.cellWidth + state.paragraphState.widthPt + state.paragraphState.shadowX;
					if (leftMarg + dx + picWidth > state.paragraphState.margins.right)
					{
	                	dx = 0;
	                	state.paragraphState.cellWidth = picWidth;
	                	state.padding.y += state.rotation;
	                	dy =  state.rotation;
	                	
					}
	                else
	                {
	                	state.paragraphState.cellWidth += (double)picWidth;
	                	if ((0 == flowDisable) && (state.rotation < picHeight))
	                	{
	                		state.rotation = picHeight;
	                	}
	                	if (0 == flowDisable)
	                	{
		                	dy = state.rotation - picHeight;
	                	}
	                	else
	                	{
	                		dy = 0;
	                	}
	                }
	                break;
	                default:
	                break;
			}
			state.glyphBounds[state.tabStop].x=(int) (leftMarg + dx);
			state.glyphBounds[state.tabStop].y=(int) (state.shadow.y + yoff + dy + state.skew);
			state.glyphBounds[state.tabStop].width= state.glyphBounds[state.tabStop].x+ picWidth;
			state.glyphBounds[state.tabStop].height=state.glyphBounds[state.tabStop].y+ picHeight;
	    	state.tabStop += 1;
			if (false == state.inHeader )
			{ 
	    		if ((true == state.underlineFlag) && (0 != dibIdx))
	    		{
		    		Snowbnd snbd;
		    		snbd = new Snowbnd(state.snowbnd);
	
		    		if ((0x02 != r) && (0x03 != r))
		    		{
		    			state.imageIndex = snbd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(buffer)), 0);
				        if (0 > state.imageIndex)
				        {
				            snbd.IMGLOW_add_warning(1);
				        }
		    		}
	    			else
	    			{
	    				sLen[0] = sh.length;

	    				byte[] uncompDibData;
	    				if (sh.kind != sh.length)
	    				{
	    					uncompDibData =  pdfflate.pdf_decomp_flate_stream(buffer, sLen);
	    				}
	    				else
	    				{
	    					if ((sLen[0] < 0) || (sLen[0] > buffer.length)) return -1;
	    					uncompDibData = new byte[sLen[0] + 2000];
	    					System.arraycopy(buffer, 0, uncompDibData, 0, sLen[0]);
	    				}
						
						byte[] tempDibData = new byte[sLen[0] + 22];
						if (null == tempDibData) return -1;
						
						if( 0x02 == r )
						{
							// EMF signature
							tempDibData[0]=32;
							tempDibData[1]=69;
							tempDibData[2]=77;
							tempDibData[3]=70;
						}
						else
						{
							// placeable WMF key
							tempDibData[0]=-41;            
							tempDibData[1]=-51;            
							tempDibData[2]=-58;        
							tempDibData[3]=-102;      
						}
						
						tempDibData[4]=0;
						tempDibData[5]=0;
						tempDibData[6]=(byte)(sh.bounds.x & 0xFF);
						tempDibData[7]=(byte)(sh.bounds.x>>8 & 0xFF );
						tempDibData[8]=(byte)(sh.bounds.y & 0xFF);
						tempDibData[9]=(byte)(sh.bounds.y>>8 & 0xFF);
						tempDibData[10]=(byte)(sh.bounds.width & 0xFF);
						tempDibData[11]=(byte)(sh.bounds.width>>8 & 0xFF );
						tempDibData[12]=(byte)(sh.bounds.height & 0xFF );
						tempDibData[13]=(byte)(sh.bounds.height>>8 & 0xFF );
						tempDibData[14]=(byte)(sh.offset.width & 0xFF );
						tempDibData[15]=(byte)(sh.offset.width>>8 & 0xFF);
						
						for(int i=16;i<22;i++){
							tempDibData[i]=0;
						}
						System.arraycopy(uncompDibData,0,tempDibData,22,sLen[0]); 

			            if (rotation == 180)
			            {
			            	picWidth *= -1;
			            	picHeight *= -1;
			            }
			                     
			            if ((0.0F == cropLeft) && (0.0F == cropTop))
			            {
			                cropping = 0;
			            }   
			            
			            if (0 != cropping)
			            {   
			                int wx = sh.bounds.width - sh.bounds.x;
			                int hx = sh.bounds.height - sh.bounds.y;
			                sx=(int) (cropLeft * wx); 
			                int ex=(int) (cropRight * wx);
			                sy=(int) (cropTop * hx); 
			                int ey=(int) (cropBottom * hx);
			                dx2=wx-sx-ex;
			                dy2=hx-sy-ey;
			                if (dx2 < 0) dx2 = -dx2;
			                if (dy2 < 0) dy2 = -dy2;		                
		                }
			            
			            wmf.IMG_display_wmf(tempDibData, state.gfxAlt, (int)(leftMarg + dx), (int)(state.shadow.y + yoff + dy), picWidth, picHeight, cropping, sx, sy, dx2, dy2);
			            
		    			state.imageIndex = -1;
		    		}
	
	    			if (0 <= state.imageIndex)
		            {
		                snbd.IMG_resize_bitmap(picWidth, picHeight);
		                if ((state.lineCount == 1) && (1 < snbd.getBitsPerPixel())&&(32 > snbd.getBitsPerPixel()))
		                {
		                    snbd.IMG_diffusion_mono();
		                }
	
		                if (0 != cropping)
		                {
		                    int w = snbd.getWidth();
		                    int h = snbd.getHeight();
		                    int startX=(int) (cropLeft * w); 
		                    int endX=(int) (cropRight * w);
		                    int startY=(int) (cropTop * h); 
		                    int endY=(int) (cropBottom * h);
		                    int cropW=w-startX-endX;
		                    int cropH=h-startY-endY;
		                    if (cropW < 0) cropW = -cropW;
		                    if (cropH < 0) cropH = -cropH;
		                    
			            	snbd.IMG_set_croprect(startX, startY, cropW, cropH);
		                }
			                
		                if (!state.hasFill)
		                	snbd.IMG_display_bitmap(state.gfxAlt, (int) (leftMarg + dx), (int) (state.shadow.y + yoff + dy), picWidth, picHeight);
		                else//draw only when the bitmap fits above the bottom margin
		                {
		                	int adjustWidth = picWidth;
		                	int adjustHeight = picHeight;
		                	
		                	//check width
		                	if (adjustWidth > (int)(state.paragraphState.margins.right - (leftMarg + dx)))
		                	{
		                		adjustWidth = (int)(state.paragraphState.margins.right - (leftMarg + dx));
		                	}
		                	
		                	//check height
		                	if (adjustHeight > (state.footerLayout.pageSize.height - state.footerLayout.pageMargins.bottom))
		                	{
		                		adjustHeight = (state.footerLayout.pageSize.height - state.paragraphState.margins.top);  
		                	}
		                	if ((state.footerLayout.pageSize.height - Math.min(state.footerLayout.pageMargins.bottom, .25*state.resolution)) >= (state.shadow.y + yoff + adjustHeight))
		                	{
		                		snbd.IMG_display_bitmap(state.gfxAlt, (int) (leftMarg + dx), (int) (state.shadow.y + yoff), picWidth, picHeight);
		                	}
		                	
		                }		                
		                state.imageIndex = -1;
		            }
	    			
		        }
		        else
		        {
		        	int ox[]={0},oy[]={0};
		            sz.x = 1.0;
		            sz.y = 1.0;
		            
		            rt.x=(int) (leftMarg + dx);
		            rt.y=(int) (yoff + state.padding.y + dy);
		            rt.width=(rt.x+picWidth);
                	rt.height=(rt.y+picHeight);

		            if (state.paragraphState.inTable == true)
		            {
		            	if (rt.x < leftMarg)
		            	{
		            		rt.x = leftMarg; 
		            	}
		            	if (rt.width > rightMarg)
		            	{
		            		rt.width = rightMarg;
		            	}
		            }
		        	
		        	Rectangle test= new Rectangle();
		        	Rectangle test2= new Rectangle();
		        	if(true==state.underlineFlag&&null!=pixels)
		        	renderRecord(context, state, state.gfxAlt,  rt, test,sz,test2, state.resolution,pixels,propertyBytes, ox, oy,null);
		            
		        }
	    		pixels=null;
	    		return(picHeight);
			}
			else
			{
				if ((true == state.underlineFlag) && (0 != dibIdx))
				{
		    		if ((0x02 == r) || (0x03 == r))
		    		{
		    	    	Snowbnd wnd = new Snowbnd();
						sLen[0] = sh.length;
						byte[] uncompDibData;
						if (sh.kind != sh.length)
						{
							uncompDibData =  pdfflate.pdf_decomp_flate_stream(buffer, sLen);
						}
						else
						{
							if ((sLen[0] < 0) || (sLen[0] > buffer.length)) return -1;
							uncompDibData = new byte[sLen[0] + 2000];
							System.arraycopy(buffer, 0, uncompDibData, 0, sLen[0]);		
						}
						
						byte[] tempDibData = new byte[sLen[0] + 22];
						if (null != tempDibData)
						{
							if( 0x02 == r )
							{
								// EMF signature
								tempDibData[0]=32;
								tempDibData[1]=69;
								tempDibData[2]=77;
								tempDibData[3]=70;
							}
							else
							{
								// placeable WMF key
								tempDibData[0]=-41;            
								tempDibData[1]=-51;            
								tempDibData[2]=-58;        
								tempDibData[3]=-102;      
							}
							tempDibData[4]=0;
							tempDibData[5]=0;
							tempDibData[6]=(byte)(sh.bounds.x & 0xFF);
							tempDibData[7]=(byte)(sh.bounds.x>>8 & 0xFF );
							tempDibData[8]=(byte)(sh.bounds.y & 0xFF);
							tempDibData[9]=(byte)(sh.bounds.y>>8 & 0xFF);
							tempDibData[10]=(byte)(sh.bounds.width & 0xFF);
							tempDibData[11]=(byte)(sh.bounds.width>>8 & 0xFF );
							tempDibData[12]=(byte)(sh.bounds.height & 0xFF );
							tempDibData[13]=(byte)(sh.bounds.height>>8 & 0xFF );
							tempDibData[14]=(byte)(sh.offset.width & 0xFF );
							tempDibData[15]=(byte)(sh.offset.width>>8 & 0xFF);
						
							for(int i=16;i<22;i++){
								tempDibData[i]=0;
							}
							System.arraycopy(uncompDibData,0,tempDibData,22,sLen[0]); 
	
				            if (rotation == 180)
				            {
				            	picWidth *= -1;
				            	picHeight *= -1;
				            }
				            
				            state.imageIndex= wnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(tempDibData)), 0);
					        if ((0 <= state.imageIndex) && ((state.footerLayout.pageSize.height - Math.min(state.footerLayout.pageMargins.bottom, .25*state.resolution)) >= (state.shadow.y + yoff + dy + picHeight)))
					        {
				        		byte[] dibout=new byte[33554432]; 
				        		int dibOut = wnd.IMG_save_bitmap(dibout, 0x2b);
						       
				        		docext.snbd_add_image(state.extStream, dibout, dibOut, picWidth, picHeight, state.lineCount,docext.SNBDDOC_IMAGE, 0);
				        		docext.snbd_draw_bitmap(state.extStream, toPoints((int)(state.padding.x + leftMarg + dx), state.resolution), toPoints((int)(state.shadow.y + yoff + dy), state.resolution), toPoints(picWidth, state.resolution), toPoints(picHeight, state.resolution));
					        }
					        state.imageIndex = -1;
					        return(picHeight);
		    			}
					    else
					    	return -1;	
		    		}
		    		else
		    		{
		    			if ((state.hasShadow && state.footerLayout.pageSize.height >= state.shadow.y + yoff + dy + picHeight)
		    					|| (state.footerLayout.pageSize.height - Math.min(state.footerLayout.pageMargins.bottom, .25*state.resolution)) >= (state.shadow.y + yoff + dy + picHeight))
		    			{
		    				docext.snbd_add_image(state.extStream, buffer, PageSetup.firstInt - index, (int) toPoints(picWidth, state.resolution), (int) toPoints(picHeight, state.resolution), state.lineCount, docext.SNBDDOC_IMAGE, 0);
		    				docext.snbd_draw_bitmap(state.extStream, toPoints((int)(state.padding.x + leftMarg + dx), state.resolution), toPoints((int)(state.shadow.y + yoff + dy), state.resolution), toPoints(picWidth, state.resolution), toPoints(picHeight, state.resolution));
		    			}
		    		}
				}
			}
			return(picHeight);
	   		} 
	   		catch (Exception e) 
	   		{
	   			return(-38);
	   		}
    }

	static double getZoomScale(int flags1)
	{
		double scale=0;

		switch (flags1)
		{
			case 1:
				scale=100.0;
				break; // 100%
			case 2:
				scale=5.0;
				break; // 5%
			case 3:
				scale=10.0;
				break; // 10%
			case 4:
				scale=20.0;
				break; // 20%
			case 5:
				scale=25.0;
				break; // 25%
			case 6:
				scale=30.0;
				break;
			case 7:
				scale=40.0;
				break;
			case 8:
				scale=50.0;
				break;
			case 9:
				scale=60.0;
				break;
			case 10:
				scale=70.0;
				break;
			case 11:
				scale=75.0;
				break;
			case 12:
				scale=80.0;
				break;
			case 13:
				scale=90.0;
				break;
			case 0x23:
				scale=2.5;
				break;
			case 0x24:
				scale=7.5;
				break;
			case 0x25:
				scale=12.5;
				break;
			case 0x26:
				scale=15.0;
				break;
			case 0x27:
				scale=17.5;
				break;
			case 0x28:
				scale=22.5;
				break;
			case 0x29:
				scale=27.5;
				break;
			case 0x2A:
				scale=32.5;
				break;
			case 0x2B:
				scale=35.0;
				break;
			case 0x2C:
				scale=37.5;
				break;
			case 0x2D:
				scale=42.5;
				break;
			case 0x2E:
				scale=45.0;
				break;
			case 0x2F:
				scale=47.5;
				break;
			case 0x30:
				scale=52.5;
				break;
			case 0x31:
				scale=55.0;
				break;
			case 0x32:
				scale=57.5;
				break;
			case 0x33:
				scale=62.5;
				break;
			case 0x34:
				scale=65.0;
				break;
			case 0x35:
				scale=67.5;
				break;
			case 0x36:
				scale=72.5;
				break;
			case 0x37:
				scale=77.5;
				break;
			case 0x38:
				scale=82.5;
				break;
			case 0x39:
				scale=85.0;
				break;
			case 0x3A:
				scale=87.5;
				break;
			case 0x3B:
				scale=92.5;
				break;
			case 0x3C:
				scale=95.0;
				break;
			case 0x3D:
				scale=97.5;
				break; // 97.5%
			case 0x3E:
				scale=97.0;
				break; // 97%
		}

		return (scale);
	}

	/**
	 * Inserts a region into columnMargins so the list stays sorted by ascending top. Entries from
	 * pos onward are shifted up one slot along with their tabs. A region whose top is not below
	 * any existing top is appended. columnIndexB is always incremented, even when a write went out
	 * of bounds and was ignored.
	 */
	static int addRegionEntry(RenderContext2 ctx,
			int top, int left, int height, int width)
	{
		int pos=0;
		boolean done=false;

		while (!done && pos < ctx.columnIndexB)
		{
			try
			{
				// keep the regions sorted by their top coordinate
				if (top < ctx.columnMargins[pos].y)
				{
					for (int tabCount=ctx.columnIndexB; tabCount>pos; tabCount--)
					{
						// A fresh Margins is made for each slot so shifted entries never share an
						// object with the slot below them.
						ctx.columnMargins[tabCount] = new Margins();
						ctx.columnMargins[tabCount].y
								= ctx.columnMargins[tabCount-1].y;
						ctx.columnMargins[tabCount].x
								= ctx.columnMargins[tabCount-1].x;
						ctx.columnMargins[tabCount].height
								= ctx.columnMargins[tabCount-1].height;
						ctx.columnMargins[tabCount].width
								= ctx.columnMargins[tabCount-1].width;
						ctx.tabs[tabCount] = ctx.tabs[tabCount-1];
					}

					ctx.columnMargins[pos].y = top;
					ctx.columnMargins[pos].x = left;
					ctx.columnMargins[pos].height = height;
					ctx.columnMargins[pos].width = width;

					done = true;
				}
			}
			catch (java.lang.ArrayIndexOutOfBoundsException e)
			{
			}
			pos++;
		}

		if (!done)
		{
			try
			{
				ctx.columnMargins[ctx.columnIndexB] = new Margins();
				ctx.columnMargins[ctx.columnIndexB].y = top;
				ctx.columnMargins[ctx.columnIndexB].x = left;
				ctx.columnMargins[ctx.columnIndexB].height = height;
				ctx.columnMargins[ctx.columnIndexB].width = width;
				// An appended region is marked as not yet rendered in underline. Inserted regions
				// leave palette unchanged, so palette is not shifted together with the margins.
				ctx.palette[ctx.columnIndexB] = 0;
				ctx.tabCount = ctx.columnIndexB;
			}
			catch (java.lang.ArrayIndexOutOfBoundsException e)
			{
			}
		}

		ctx.columnIndexB++;

		return (0);
	}

	/**
	 * Looks up an exact match on all four coordinates and records its index in tabCount. Otherwise
	 * the region is added. In underline mode each region is prepared at most once, tracked by its
	 * palette flag.
	 */
	static void markRegion(RenderContext2 ctx,
			int top, int left, int height, int width)
	{
		boolean done = false;
		int i = 0;
		Rectangle curRegion = new Rectangle();

		while (false == done && i < ctx.columnIndexB)
		{
			try
			{
				if ((top == ctx.columnMargins[i].y)
						&& (left == ctx.columnMargins[i].x)
						&& (height == ctx.columnMargins[i].height)
						&& (width == ctx.columnMargins[i].width))
				{
					done = true;
					ctx.tabCount = i;
				}
			}
			catch (java.lang.ArrayIndexOutOfBoundsException e)
			{
			}

			i++;
		}

		if (false == done)
		{
			addRegionEntry(ctx, top, left, height, width);
		}

		try
		{
			if (ctx.underlineFlag)
			{
				// The index i is one past the matched entry, or columnIndexB before adding when
				// there was no match, so it is not always the slot of this region.
				if (ctx.palette[i] == 0) // If this object was not yet rendered in underline
											// then do it.
				{
					curRegion.x = left;
					curRegion.width = width;
					curRegion.y = top;
					curRegion.height = height;

					TextLayout.prepareRectangle(ctx, curRegion);

					ctx.palette[i] = 1;
				}
			}
		}
		catch (java.lang.ArrayIndexOutOfBoundsException e)
		{
		}
	}

	/**
	 * Walks the record stream and fills ats, range, win and fromHeader. Returns -1 when a property
	 * table does not fit in the stream or has a negative count, and 0 otherwise.
	 */
	static int parseRecords(ParseState ats, byte[] stream,
			int streamLength, int ex_dpi,
			Rectangle range, Rectangle win,
			int[] fromHeader)
	{
		BlockHeader txrec=new BlockHeader();

		int pos=0;

		Pair rangebuf = new Pair();
		PackedWord[] grpf = null;
		int grpf_length=0;
		int grpf_index=0;
		Rectangle oldRange = new Rectangle();
		Rectangle window = (Rectangle)win.clone();

		int count=0;

		// go as long as at least the header is in the stream

		while ((pos+8) <= streamLength)
		{
			// read the header for the next record

			txrec.low = byte2Short(stream, pos);
			txrec.high = byte2Short(stream, pos+2);
			txrec.checksum = byte2Int(stream, pos+4);


			// step forward byte by byte until a valid record type is found
			while ( (txrec.high&0xf000) != 0xF000)
			{
				pos++;
				if ((pos+8) <= streamLength)
				{
					txrec.low = byte2Short(stream, pos);
					txrec.high = byte2Short(stream, pos+2);
					txrec.checksum = byte2Int(stream, pos+4);
				}
				else
				{
					break; // Leave so we don't get into a busted position
				}
			}

			// The position always moves past the 8-byte header here, even when the resync loop ran
			// out of stream, so the outer condition then ends the loop.
			pos += 8;
			switch (txrec.high&0xffff)
			{
				// No body skip is done for 0xF004, so parsing continues with the first child
				// record inside it.
				case 0xF004:
					// container record: its children follow directly

					break;

				case 0xF00A:
					rangebuf.first = byte2Int(stream, pos);
					rangebuf.second = byte2Int(stream, pos+4);

					ats.value = rangebuf.first;
					ats.flags = rangebuf.second;
					ats.type = txrec.getCount();

					pos += txrec.checksum;

					break;

				case 0xF00B:
					count = txrec.getCount();

					// free up any previous grpf buffer
					if (null != grpf)
					{
						grpf = null;
					}

					// the fixed entries must fit in the remaining stream
					if ((count < 0) || ((long) count*6 > (long) streamLength-pos))
					{
						return (-1);
					}

					grpf = new PackedWord[count];

					// make sure allocation occurred properly, abort now if not
					if (null == grpf)
					{
						return (-1);
					}

					// the fixed 6-byte entries come first, their extra data follows them
					grpf_length = pos;
					grpf_index = pos + (count * 6);

					for (int i=0; i<count; i++)
					{
						grpf[i] = new PackedWord();
						grpf[i].flags = byte2Short(stream, pos);
						grpf[i].low = byte2Int(stream, pos+2);
						pos += 2+4;
						grpf[i].high = 0;
						grpf[i].data = null;

						// now read in the actual data, if any, into the word
						// status words with no data will skip this

						if (grpf[i].highValue() != 0)
						{
							if (grpf[i].low > 0)
							{
								// the data cannot be larger than the stream holding it
								if ((long) grpf[i].low > streamLength)
								{
									return (-1);
								}

								// allocate a buffer for its data
								grpf[i].data = new short[grpf[i].low+6];

								// make sure allocation occurred properly
								if (grpf[i].data == null)
								{
									return (-1);
								}

								// read in the data
								if ((grpf[i].type() == 325)
										|| (grpf[i].type() == 326)
										|| (grpf[i].type() == 407)
										|| (grpf[i].type() == 463)
										|| (grpf[i].type() == 899))
								{
									if ((long) grpf_index+((long) grpf[i].low+6) > streamLength)
									{
										return (-1);
									}
									for (int k=0; k<(grpf[i].low+6)/2; k++)
									{
										grpf[i].data[k] = byte2Short(stream, grpf_index+k*2);
									}
									// low+6 bytes are read as 16-bit units, and the index
									// advances by the same byte count. Both branches step the
									// same way.
									grpf_index = grpf_index+grpf[i].low+6;
								}
								else
								{
									if ((long) grpf_index+(long) grpf[i].low > streamLength)
									{
										return (-1);
									}
									for (int k=0; k<grpf[i].low/2; k++)
									{
										grpf[i].data[k] = byte2Short(stream, grpf_index+k*2);
									}
									grpf_index = grpf_index+grpf[i].low;
								}
								grpf[i].high = grpf[i].low;
							}
						}
					}

					ats.count = count;
					ats.entries = grpf;

					// The record is skipped using the saved start of its body, so the extra data
					// read through grpf_index does not move the position.
					pos = grpf_length+txrec.checksum;
					break;

				case 0xF00D:
					fromHeader[0] = stream[pos+3]&0xff;
					fromHeader[0] <<= 8;
					fromHeader[0] |= stream[pos+2]&0xff;
					fromHeader[0] <<= 8;
					fromHeader[0] |= stream[pos+1]&0xff;
					fromHeader[0] <<= 8;
					fromHeader[0] |= stream[pos]&0xff;
					fromHeader[0] <<= 8;
					// only the upper 16 bits of the value are kept
					fromHeader[0] = byte2Int(stream, pos);
					fromHeader[0] >>= 16;
					pos += txrec.checksum;

					break;

				case 0xF009:
					window.x = byte2Int(stream, pos);
					window.y = byte2Int(stream, pos+4);
					window.width = byte2Int(stream, pos+8);
					window.height = byte2Int(stream, pos+12);

					// note: this is in 1440ths of an inch
					window.y = ((int) (((window.y)*ex_dpi)/1440.0));
					window.x = ((int) (((window.x)*ex_dpi)/1440.0));
					window.height = ((int) (((window.height)*ex_dpi)/1440.0));
					window.width = ((int) (((window.width)*ex_dpi)/1440.0));
					pos += txrec.checksum;

					// hand the new window back to the caller and keep the
					// previous one for offsetting the clip extents
					oldRange.y = win.y;
					oldRange.height = win.height;
					oldRange.width = win.width;
					oldRange.x = win.x;
					win.y = window.y;
					win.height = window.height;
					win.width = window.width;
					win.x = window.x;
					window.y = oldRange.y;
					window.height = oldRange.height;
					window.width = oldRange.width;
					window.x = oldRange.x;
					break;

				case 0xF00F:
					range.x = byte2Int(stream, pos);
					range.y = byte2Int(stream, pos+4);
					range.width = byte2Int(stream, pos+8);
					range.height = byte2Int(stream, pos+12);

					// note: this is in 1440ths of an inch
					range.y = ((int) (((range.y)*ex_dpi)/1440.0));
					range.x = ((int) (((range.x)*ex_dpi)/1440.0));
					range.height = ((int) (((range.height)*ex_dpi)/1440.0));
					range.width = ((int) (((range.width)*ex_dpi)/1440.0));

					// To offset clipping extents & add the Window.x & Window.y values
					range.y -= window.y;
					range.x -= window.x;
					range.height -= window.y;
					range.width -= window.x;

					pos += txrec.checksum;

					break;
				default:
					if ((txrec.high&0xffff) >= 0xF000)
					{
						pos += txrec.checksum;
					}
					break;
			}
		}

		return (0);
	}

	/**
	 * Parses the record, places its extents within clipWin using scale, reads the properties and
	 * draws the shape. Drawing is skipped for type 75 and for records with flag bit 0 set. Returns
	 * 0 when clipWin is null.
	 */
	static int renderRecord(ReaderState context,
			RenderContext2 m_ctx,
			Graphics2D g,
			Rectangle clipWin,
			Rectangle winData,
			PointD scale,
			Rectangle scaledClipWin,
			int xdpi,
			byte[] stream,
			int length,
			int[] currentArg,
			int[] argR,
			Metrics groupMetrics)
	{
		int type=0;
		int formatFlags=0;
		int status=0;
		Bundle ags=new Bundle();
		ColorFill props=new ColorFill();
		LineStyle props2=new LineStyle();
		GradientStyle props3=new GradientStyle();
		BorderProps props4=new BorderProps();
		Transform2 props7=new Transform2();
		PageGeometry props8=new PageGeometry();
		ImageProps props9=new ImageProps();
		ShapeFrame props12=new ShapeFrame();
		TextBoxProps props13=new TextBoxProps();
		ParseState ats=new ParseState();
		Rectangle outRegion=new Rectangle();
		int flipH=0;
		int flipV=0;

		// parse the format
		parseRecords(ats,stream,length,xdpi,scaledClipWin,winData,currentArg);
		formatFlags = ats.flags;
		type = ats.type;
		// Bits 0x40 and 0x80 of the parsed flags select horizontal and vertical flips.
		flipH = (ats.flags&0x40);
		flipV = (ats.flags&0x80);
		argR[0] = 0;

		if (clipWin == null)
		{
			return 0;
		}

		if (75 == type)
		{
			// no extents were parsed, so the clip window is used
			if (scaledClipWin.y == 0 && scaledClipWin.x == 0 && scaledClipWin.height == 0
					&& scaledClipWin.width == 0)
			{

				scaledClipWin.y = clipWin.y;
				scaledClipWin.x = clipWin.x;
				scaledClipWin.height = clipWin.height;
				scaledClipWin.width = clipWin.width;
			}
			else
			{
				// scale the parsed extents and place them inside the clip window
				int width=(int) ((scaledClipWin.width-scaledClipWin.x)*scale.x);
				int height=(int) ((scaledClipWin.height-scaledClipWin.y)*scale.y);

				scaledClipWin.x = (int) (clipWin.x+(scaledClipWin.x)*scale.x);
				scaledClipWin.y = (int) (clipWin.y+(scaledClipWin.y)*scale.y);
				scaledClipWin.width = scaledClipWin.x+width;
				scaledClipWin.height = scaledClipWin.y+height;
			}
			argR[0] = ats.value;
		}
		else if (type == 0 && 0 != (formatFlags&1))
		{
			if (scaledClipWin.y == 0 && scaledClipWin.x == 0 && scaledClipWin.height == 0
					&& scaledClipWin.width == 0)
			{
				scaledClipWin.y = clipWin.y;
				scaledClipWin.x = clipWin.x;
				scaledClipWin.height = clipWin.height;
				scaledClipWin.width = clipWin.width;
			}
			else
			{
				int width=(int) ((scaledClipWin.width-scaledClipWin.x)*scale.x);
				int height=(int) ((scaledClipWin.height-scaledClipWin.y)*scale.y);

				scaledClipWin.x = (int) (clipWin.x+(scaledClipWin.x)*scale.x);
				scaledClipWin.y = (int) (clipWin.y+(scaledClipWin.y)*scale.y);
				scaledClipWin.width = scaledClipWin.x+width;
				scaledClipWin.height = scaledClipWin.y+height;
			}

			// For a group record, the scale becomes output size over parsed window size. A window
			// with equal left and right edges divides by zero and yields an infinite or NaN scale.
			if ((0 != winData.x) || (winData.y != 0) || (winData.width != 0)
					|| (winData.height != 0))
			{
				// derive the scale from the output region and the parsed window
				scale.x = (float) (scaledClipWin.width-scaledClipWin.x)
						/(winData.width-winData.x);
				scale.y = (float) (scaledClipWin.height-scaledClipWin.y)
						/(winData.height-winData.y);
			}
		}
		else
		{
			if (scaledClipWin.y == 0 && scaledClipWin.x == 0 && scaledClipWin.height == 0
					&& scaledClipWin.width == 0)
			{
				scaledClipWin.y = clipWin.y;
				scaledClipWin.x = clipWin.x;
				scaledClipWin.height = clipWin.height;
				scaledClipWin.width = clipWin.width;
			}
			else
			{
				int width=(int) ((scaledClipWin.width-scaledClipWin.x)*scale.x);
				int height=(int) ((scaledClipWin.height-scaledClipWin.y)*scale.y);

				scaledClipWin.x = (int) (clipWin.x+(scaledClipWin.x)*scale.x);
				scaledClipWin.y = (int) (clipWin.y+(scaledClipWin.y)*scale.y);
				scaledClipWin.width = scaledClipWin.x+width;
				scaledClipWin.height = scaledClipWin.y+height;
			}
		}

		outRegion.x = scaledClipWin.x;
		outRegion.y = scaledClipWin.y;
		outRegion.width = scaledClipWin.width;
		outRegion.height = scaledClipWin.height;

		// get the property records
		ShapeRenderer.readTextProps(ats.count,ats.entries,props);
		ShapeRenderer.readParaProps(ats.count,ats.entries,props2);
		ShapeRenderer.readFrameProps(ats.count,ats.entries,props7);
		ShapeRenderer.readScale(ats.count,ats.entries,props3);
		ShapeRenderer.readBorderProps(ats.count,ats.entries,props4);
		ShapeRenderer.readPageGeometry(ats.count,ats.entries,props8);
		ShapeRenderer.readImageProps(ats.count,ats.entries,props9);
		ShapeRenderer.applyFrameRecords(ats.count,ats.entries,props12);
		ShapeRenderer.applyTextRecords(ats.count,ats.entries,props13);

		ags.effects = null;
		ags.effectStyle = null;
		ags.shadow = null;
		ags.text = null;
		ags.perspective = null;
		ags.callout = null;
		ags.extrusion = null;
		ags.connector = null;
		ags.protection = null;

		status = ShapeRenderer.scalePoints(outRegion,(short) xdpi,props4.leftPoints.startA*2,
				props4.leftPoints.values,props4.leftPoints.startB);

		// When the text size is -1 it falls back to the scaled region height. Otherwise it is
		// treated as points and converted to pixels at xdpi/72.
		if (-1.0 == props9.size)
		{
			props9.size = (scaledClipWin.height-scaledClipWin.y)*scale.y;
		}
		else
		{
			props9.size = props9.size*xdpi/72;
		}

		ags.fill = props;
		ags.line = props2;
		ags.transform = props3;
		ags.picture = props7;
		ags.geometry = props4;
		ags.text = props9;
		ags.effects = props12;
		ags.effectStyle = props13;

		// EMU to points
		props2.width /= 9525;

		// mirror horizontally inside the container bounds
		if ((null != groupMetrics) && (null != groupMetrics.bounds)
				&& (0 != (groupMetrics.flags&0x40)))
		{
			// Mirroring within the container maps x to bounds.x + bounds.width - x for both edges.
			// With bounds 0..100, edges 10 and 30 become 90 and 70, so left and right end up
			// reversed.
			int swap = outRegion.x;
			outRegion.x = groupMetrics.bounds.width+groupMetrics.bounds.x-swap;
			outRegion.width = groupMetrics.bounds.x+groupMetrics.bounds.width-outRegion.width;
		}

		if (flipH != 0)
		{
			// These shape types do not get their edges swapped when flipped.
			if ((type != 20) && (type != 87) && (type != 88) && (type != 176))
			{
				int swap = outRegion.x;
				outRegion.x = outRegion.width;
				outRegion.width = swap;
			}
		}

		// mirror vertically inside the container bounds
		if ((null != groupMetrics) && (null != groupMetrics.bounds)
				&& (0 != (groupMetrics.flags&0x80)))
		{
			int swap = outRegion.y;
			outRegion.y = groupMetrics.bounds.height+groupMetrics.bounds.y-swap;
			outRegion.height = groupMetrics.bounds.y+groupMetrics.bounds.height-outRegion.height;
		}
		if ((flipV != 0))
		{
			if ((type != 20) && (type != 87) && (type != 88) && (type != 176))
			{
				int swap = outRegion.y;
				outRegion.y = outRegion.height;
				outRegion.height = swap;
			}
		}

		ags.flipH = flipH;
		ags.flipV = flipV;

		if (m_ctx.inHeader)
		{
			m_ctx.extStream.setXdpi(xdpi);
			m_ctx.extStream.setYdpi(xdpi);
		}

		if ((type != 75)
				&& (0 == (formatFlags&1)))
		{
			status = ShapeRenderer.renderShape(g,outRegion,type,ags,
					m_ctx.extStream,m_ctx.inHeader);
		}

		return status;
	}
    static int renderImageRecords(ReaderState context, RenderContext2 state, int nStart, int nLimit, Rectangle lineRect, Rectangle box, PointD pos)
    {
        int[] uResult = new int[1];
        int[] uKind = new int[1];
        PointD savedPadding = new PointD();
        Margins margins = new Margins();
        RenderState2 ds = new RenderState2();
        ObjectTable map = context.document;
        Rectangle recordRect = new Rectangle();
        int uAnchor = 0;
        int uConsumed = 0;
        int uIndex = nStart;
        int uStatus = 0;
        int[] pnInflated = new int[1];
        ShapeHeader metafileHeader = new ShapeHeader();
        PointD savedPos = new PointD();
        new Rectangle();
        int uFirstForeign = 0;
        recordRect.y = 0;
        recordRect.x = 0;
        recordRect.height = 0;
        recordRect.width = 0;
        int uGroup = map.styles[nStart].data.parentId;

        while (uConsumed < nLimit)
        {
            if (true == context.document.styles[uIndex].isContainer)
            {
                byte[] pBuffer = new byte[context.document.styles[uIndex].size];
                office.office_read(context.file, context.pair[context.objectCount], map.styles[uIndex].fileOffset, context.document.styles[uIndex].size, context.buffer, pBuffer, 0);
                uResult[0] = 0;
                savedPos.x = pos.x;
                savedPos.y = pos.y;
                Rectangle savedBox = (Rectangle) box.clone();

                if (map.styles[uIndex].data.parentId != uGroup && map.styles[uIndex].id != uGroup)
                {
                    return uIndex;
                }

                uStatus = renderRecord(context, state, state.gfxAlt, lineRect, box, pos, recordRect, state.resolution, pBuffer, context.document.styles[uIndex].size, uResult, uKind, null);
                if (0 > uStatus)
                {
                    state.snowbnd.IMGLOW_add_warning(0);
                }

                uConsumed += context.document.styles[uIndex].size + 8;
                int uFirst = uIndex + 1;

                // render the children of this container
                uIndex = renderImageRecords(context, state, uIndex + 1, context.document.styles[uIndex].totalSize - context.document.styles[uIndex].size - 8, recordRect, box, pos);

                if (map.styles[uFirst - 1].id != map.styles[uIndex].data.parentId)
                {
                    pos.x = savedPos.x;
                    pos.y = savedPos.y;
                    box = (Rectangle) savedBox.clone();
                }
                else
                {
                    uGroup = map.styles[uFirst - 1].id;
                }

                for (int k = uFirst; k < uIndex; k++)
                {
                    uConsumed += map.styles[k].size + 8;
                    if (map.styles[k].isContainer)
                    {
                        uConsumed += 8;
                    }
                }
                continue;
            }

            byte[] pBuffer = new byte[context.document.styles[uIndex].size];
            office.office_read(context.file, context.pair[context.objectCount], map.styles[uIndex].fileOffset, context.document.styles[uIndex].size, context.buffer, pBuffer, 0);
            uResult[0] = 0;

            if (map.styles[uIndex].data.parentId == uGroup)
            {
                // find the record that owns this group
                uAnchor = uIndex;
                while (uAnchor > 0)
                {
                    uAnchor--;
                    if (map.styles[uAnchor].id == uGroup)
                    {
                        break;
                    }
                }
                if (uAnchor < 0)
                {
                    uAnchor = 0;
                }
                uStatus = renderRecord(context, state, state.gfxAlt, lineRect, box, pos, recordRect, state.resolution, pBuffer, context.document.styles[uIndex].size, uResult, uKind, map.styles[uAnchor].data);
            }
            else if (uFirstForeign == 0)
            {
                uFirstForeign = uIndex;
            }
            if (0 > uStatus)
            {
                state.snowbnd.IMGLOW_add_warning(0);
            }

            if (0 < uResult[0] && (uResult[0] <= context.document.chunkCount && false == state.hasStroke || uResult[0] <= context.document.listCount && (true == state.hasStroke || true == state.hasShadow)))
            {
                uResult[0]--;

                RenderContext2 render = new RenderContext2(state.resolution);
                state.copyInto(render);
                copyState(ds, state.paragraphState);

                int oldColumnCount = state.paragraphState.columnCount;
                state.paragraphState.columnCount = 0;
                Attributes[] oldCells = state.paragraphState.cells;
                state.paragraphState.cells = null;
                int oldColumnIndex = state.paragraphState.columnIndex;
                state.paragraphState.columnIndex = 0;
                savedPadding.x = state.padding.x;
                savedPadding.y = state.padding.y;
                boolean oldStroke = state.hasStroke;
                boolean oldShadow = state.hasShadow;
                state.padding.x = 0.0;
                state.padding.y = 0.0;
                int oldFontSize = state.fontSize;
                margins.left = state.footerLayout.pageMargins.left;
                margins.right = state.footerLayout.pageMargins.right;
                margins.top = state.footerLayout.pageMargins.top;
                margins.bottom = state.footerLayout.pageMargins.bottom;

                state.footerLayout.pageMargins.left = recordRect.x + map.styles[uIndex].data.leftInset;
                state.footerLayout.pageMargins.right = state.footerLayout.pageSize.width - recordRect.width + map.styles[uIndex].data.rightInset;
                state.footerLayout.pageMargins.top = recordRect.y + map.styles[uIndex].data.topInset;

                if (0 != (map.styles[uAnchor].data.flags & 0x40))
                {
                    state.footerLayout.pageMargins.left = context.document.styles[uAnchor].data.box.x + context.document.styles[uAnchor].data.box.width - recordRect.width + context.document.styles[uIndex].data.rightInset;
                    state.footerLayout.pageMargins.right = state.footerLayout.pageSize.width - context.document.styles[uAnchor].data.box.x - context.document.styles[uAnchor].data.box.width + recordRect.x;
                }

                state.hasFill = true;

                int oldLayoutMode = state.footerLayout.layoutMode;
                state.footerLayout.layoutMode = 1;

                if (map.styles[uIndex].data.mode == 2)
                {
                    state.footerLayout.pageMargins.right -= 300;
                }

                copyState(ds, state.paragraphState);
                DecodeState oldShading = state.shading;
                int oldStyleId = state.styleId;
                state.styleId = -1;
                short oldAlign = state.verticalAlign;
                int oldIndent = state.indentD;
                state.indentD = 0;
                state.clipRect = (Rectangle) recordRect.clone();

                int nStartCp;
                int nEndCp;
                int nKind;
                if (true != state.hasStroke && true != state.hasShadow)
                {
                    nStartCp = toLogicalOffset(context, context.reader.mainLength + context.reader.auxLength + context.reader.headerLength + context.reader.annotationLength + context.reader.endnoteLength + context.document.lists[uResult[0]].row);
                    nEndCp = toLogicalOffset(context, context.reader.mainLength + context.reader.auxLength + context.reader.headerLength + context.reader.annotationLength + context.reader.endnoteLength + context.document.lists[uResult[0]].column);
                    nKind = 0;
                }
                else
                {
                    nStartCp = toLogicalOffset(context, context.reader.mainLength + context.reader.auxLength + context.reader.headerLength + context.reader.annotationLength + context.reader.endnoteLength + context.reader.textboxLength + context.document.lists2[uResult[0]].row);
                    nEndCp = toLogicalOffset(context, context.reader.mainLength + context.reader.auxLength + context.reader.headerLength + context.reader.annotationLength + context.reader.endnoteLength + context.reader.textboxLength + context.document.lists2[uResult[0]].column);
                    nKind = 1;
                }

                if (nEndCp > nStartCp)
                {
                    layoutRuns(context, nStartCp, nEndCp, nKind, 0, context.reader, context.document, state);
                }

                render.copyInto(state);
                copyState(state.paragraphState, ds);

                state.padding.x = 0.0;
                state.padding.y = savedPadding.y;
                state.paragraphState.columnCount = oldColumnCount;
                state.paragraphState.cells = oldCells;
                state.paragraphState.columnIndex = oldColumnIndex;
                state.hasStroke = oldStroke;
                state.hasShadow = oldShadow;
                state.fontSize = oldFontSize;
                state.footerLayout.pageMargins.left = margins.left;
                state.footerLayout.pageMargins.right = margins.right;

                if (!state.hasShadow)
                {
                    state.footerLayout.pageMargins.top = margins.top;
                    state.footerLayout.pageMargins.bottom = margins.bottom;
                }

                state.hasFill = false;

                copyState(state.paragraphState, ds);
                state.shading = oldShading;
                state.styleId = oldStyleId;
                state.verticalAlign = oldAlign;
                state.indentD = oldIndent;
                state.footerLayout.layoutMode = oldLayoutMode;
            }

            if (0 != uKind[0])
            {
                int nShape;
                for (nShape = 0; context.document.styles[nShape].id != uKind[0]; nShape++)
                {
                }

                int rotation = map.styles[nShape].data.rotation;
                int angle = map.styles[nShape].data.rotation;
                int nBlip = context.document.styles[nShape].blipIndex;

                if (nBlip >= 0 && 0 < context.document.styles[nBlip].size)
                {
                    byte[] imgBuff = new byte[context.document.styles[nBlip].size];
                    if (null == imgBuff)
                    {
                        return -1;
                    }

                    office.office_read(context.file, context.extent, context.document.styles[nBlip].fileOffset + context.lineCount, context.document.styles[nBlip].size, context.buffer, imgBuff, 0);

                    // walk the records until the picture record is found
                    int found = 0;
                    int nOffset = 0;
                    while (0 == found && nOffset + 8 <= context.document.styles[nBlip].size)
                    {
                        short recVer = (short) (byte2Short(imgBuff, nOffset, false) & 0x0f);
                        short recInstance = (short) ((byte2Short(imgBuff, nOffset, false) >> 4) & 0xfff);
                        nOffset += 2;
                        int recType = byte2Short(imgBuff, nOffset, false) & 0xffff;

                        if (0xF018 <= recType && recType <= 0xF117)
                        {
                            found = 1;
                            nOffset += 6;

                            switch (context.document.styles[nBlip].kind)
                            {
                            case 2:
                            case 3:
                            case 4:
                                nOffset += 16;
                                if (0x0217 == recInstance || 0x03D5 == recInstance || 0x0543 == recInstance)
                                {
                                    nOffset += 16;
                                }
                                if (nOffset + 34 > context.document.styles[nBlip].size)
                                {
                                    found = 0;
                                    nOffset = context.document.styles[nBlip].size;
                                    break;
                                }
                                metafileHeader.parse(imgBuff, nOffset);
                                nOffset += 34;
                                break;

                            default:
                                nOffset += 17;
                                if (0x06E1 == recInstance)
                                {
                                    nOffset += 16;
                                }
                                break;
                            }
                        }
                        else if (0 >= recType)
                        {
                            nOffset = context.document.styles[nBlip].size;
                        }
                        else
                        {
                            nOffset += 2;
                            int recLen = byte2Int(imgBuff, nOffset);
                            if (recLen < 0 || recLen > context.document.styles[nBlip].size - nOffset - 4)
                            {
                                nOffset = context.document.styles[nBlip].size;
                            }
                            else
                            {
                                nOffset += 4 + recLen;
                            }
                        }
                    }

                    if (found != 0 && nOffset <= context.document.styles[nBlip].size)
                    {
                        if (!state.inHeader)
                        {
                            if (state.underlineFlag)
                            {
                                Snowbnd snbd = new Snowbnd(state.snowbnd);

                                if (2 == context.document.styles[nBlip].kind || 3 == context.document.styles[nBlip].kind)
                                {
                                    System.arraycopy(imgBuff, nOffset, imgBuff, 0, imgBuff.length - nOffset);
                                    pnInflated[0] = metafileHeader.length;

                                    byte[] inflated;
                                    // 254 marks data that is not deflated
                                    if (254 == (metafileHeader.flagA & 0xff))
                                    {
                                        inflated = imgBuff;
                                    }
                                    else
                                    {
                                        inflated = pdfflate.pdf_decomp_flate_stream(imgBuff, pnInflated);
                                    }

                                    if (null == inflated || pnInflated[0] < 0 || pnInflated[0] > inflated.length)
                                    {
                                        return -1;
                                    }

                                    // 22-byte header in front of the metafile data
                                    byte[] pTmp2 = new byte[pnInflated[0] + 22];
                                    if (null == pTmp2)
                                    {
                                        return -1;
                                    }

                                    if (2 == context.document.styles[nBlip].kind)
                                    {
                                        pTmp2[0] = (byte) ' ';
                                        pTmp2[1] = (byte) 'E';
                                        pTmp2[2] = (byte) 'M';
                                        pTmp2[3] = (byte) 'F';
                                    }
                                    else
                                    {
                                        pTmp2[0] = (byte) 0xd7;
                                        pTmp2[1] = (byte) 0xcd;
                                        pTmp2[2] = (byte) 0xc6;
                                        pTmp2[3] = (byte) 0x9a;
                                    }
                                    pTmp2[4] = 0;
                                    pTmp2[5] = 0;
                                    pTmp2[6] = (byte) (metafileHeader.bounds.x & 0xff);
                                    pTmp2[7] = (byte) ((metafileHeader.bounds.x >> 8) & 0xff);
                                    pTmp2[8] = (byte) (metafileHeader.bounds.y & 0xff);
                                    pTmp2[9] = (byte) ((metafileHeader.bounds.y >> 8) & 0xff);
                                    pTmp2[10] = (byte) (metafileHeader.bounds.width & 0xff);
                                    pTmp2[11] = (byte) ((metafileHeader.bounds.width >> 8) & 0xff);
                                    pTmp2[12] = (byte) (metafileHeader.bounds.height & 0xff);
                                    pTmp2[13] = (byte) ((metafileHeader.bounds.height >> 8) & 0xff);
                                    pTmp2[14] = (byte) (metafileHeader.offset.width & 0xff);
                                    pTmp2[15] = (byte) ((metafileHeader.offset.width >> 8) & 0xff);

                                    for (int k = 16; k < 22; k++)
                                    {
                                        pTmp2[k] = 0x00;
                                    }

                                    System.arraycopy(inflated, 0, pTmp2, 22, pnInflated[0]);

                                    wmf.IMG_display_wmf(pTmp2, state.gfxAlt, recordRect.x, recordRect.y, recordRect.width - recordRect.x, recordRect.height - recordRect.y, 0, 0, 0, 0, 0);

                                    state.dibIndex = -1;
                                }
                                else
                                {
                                    byte[] pBuf = new byte[context.document.styles[nBlip].size - nOffset];
                                    if (null == pBuf)
                                    {
                                        return -1;
                                    }

                                    System.arraycopy(imgBuff, nOffset, pBuf, 0, context.document.styles[nBlip].size - nOffset);

                                    state.dibIndex = snbd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(pBuf)), 0);

                                    if (0 > state.dibIndex)
                                    {
                                        snbd.IMGLOW_add_warning(1);
                                    }
                                }

                                if (0 <= state.dibIndex)
                                {
                                    if (true == context.document.styles[nBlip].data.cropFlag)
                                    {
                                        Rectangle clip = new Rectangle();
                                        if (null == clip)
                                        {
                                            return -1;
                                        }

                                        int width = snbd.getWidth();
                                        int height = snbd.getHeight();

                                        clip.x = (int) (width * context.document.styles[nBlip].data.xRatio);
                                        clip.y = (int) (height * context.document.styles[nBlip].data.yRatio);
                                        clip.width = width - (int) (width * context.document.styles[nBlip].data.rightRatio) - clip.x;
                                        clip.height = height - (int) (height * context.document.styles[nBlip].data.bottomRatio) - clip.y;

                                        snbd.IMG_set_croprect(clip.x, clip.y, clip.width, clip.height);
                                    }

                                    if (1 == state.lineCount && 1 < snbd.getBitsPerPixel() && 32 > snbd.getBitsPerPixel())
                                    {
                                        snbd.IMG_resize_bitmap(recordRect.width - recordRect.x, recordRect.height - recordRect.y);
                                        snbd.IMG_diffusion_mono();
                                    }

                                    if (0 != rotation)
                                    {
                                        int nLeft = recordRect.x;
                                        int nTop = recordRect.y;
                                        float sx = (float) (recordRect.width - recordRect.x) / snbd.getWidth();
                                        float sy = (float) (recordRect.height - recordRect.y) / snbd.getHeight();

                                        snbd.IMG_rotate_bitmap(rotation * 100);

                                        // keep the rotated bitmap centred on the original box
                                        int nDrawLeft = nLeft - (int) (((snbd.getWidth() * sx) - (recordRect.width - recordRect.x)) / 2.0);
                                        int nDrawTop = nTop - (int) (((snbd.getHeight() * sy) - (recordRect.height - recordRect.y)) / 2.0);

                                        snbd.IMG_display_bitmap(state.gfxAlt, nDrawLeft, nDrawTop, (int) (snbd.getWidth() * sx), (int) (snbd.getHeight() * sy));
                                    }
                                    else
                                    {
                                        snbd.IMG_display_bitmap(state.gfxAlt, recordRect.x, recordRect.y, recordRect.width - recordRect.x, recordRect.height - recordRect.y);
                                    }
                                    state.dibIndex = -1;
                                }
                            }
                        }
                        else if (state.underlineFlag)
                        {
                            Snowbnd snbd2 = new Snowbnd();

                            if (2 == context.document.styles[nBlip].kind || 3 == context.document.styles[nBlip].kind)
                            {
                                System.arraycopy(imgBuff, nOffset, imgBuff, 0, imgBuff.length - nOffset);
                                pnInflated[0] = metafileHeader.length;

                                byte[] inflated;
                                // 254 marks data that is not deflated
                                if (254 == (metafileHeader.flagA & 0xff))
                                {
                                    inflated = imgBuff;
                                }
                                else
                                {
                                    inflated = pdfflate.pdf_decomp_flate_stream(imgBuff, pnInflated);
                                }

                                if (null == inflated || pnInflated[0] < 0 || pnInflated[0] > inflated.length)
                                {
                                    return -1;
                                }

                                // 22-byte header in front of the metafile data
                                byte[] pTmp2_2 = new byte[pnInflated[0] + 22];
                                if (null == pTmp2_2)
                                {
                                    return -1;
                                }

                                if (2 == context.document.styles[nBlip].kind)
                                {
                                    pTmp2_2[0] = (byte) ' ';
                                    pTmp2_2[1] = (byte) 'E';
                                    pTmp2_2[2] = (byte) 'M';
                                    pTmp2_2[3] = (byte) 'F';
                                }
                                else
                                {
                                    pTmp2_2[0] = (byte) 0xd7;
                                    pTmp2_2[1] = (byte) 0xcd;
                                    pTmp2_2[2] = (byte) 0xc6;
                                    pTmp2_2[3] = (byte) 0x9a;
                                }
                                pTmp2_2[4] = 0;
                                pTmp2_2[5] = 0;
                                pTmp2_2[6] = (byte) (metafileHeader.bounds.x & 0xff);
                                pTmp2_2[7] = (byte) ((metafileHeader.bounds.x >> 8) & 0xff);
                                pTmp2_2[8] = (byte) (metafileHeader.bounds.y & 0xff);
                                pTmp2_2[9] = (byte) ((metafileHeader.bounds.y >> 8) & 0xff);
                                pTmp2_2[10] = (byte) (metafileHeader.bounds.width & 0xff);
                                pTmp2_2[11] = (byte) ((metafileHeader.bounds.width >> 8) & 0xff);
                                pTmp2_2[12] = (byte) (metafileHeader.bounds.height & 0xff);
                                pTmp2_2[13] = (byte) ((metafileHeader.bounds.height >> 8) & 0xff);
                                pTmp2_2[14] = (byte) (metafileHeader.offset.width & 0xff);
                                pTmp2_2[15] = (byte) ((metafileHeader.offset.width >> 8) & 0xff);

                                for (int k = 16; k < 22; k++)
                                {
                                    pTmp2_2[k] = 0x00;
                                }

                                System.arraycopy(inflated, 0, pTmp2_2, 22, pnInflated[0]);
                                state.dibIndex = snbd2.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(pTmp2_2)), 0);

                                if (0 <= state.dibIndex)
                                {
                                    byte[] big = new byte[0x02000000];
                                    int nSaved = snbd2.IMG_save_bitmap(big, 0x2B);

                                    docext.snbd_add_image(state.extStream, big, nSaved, recordRect.width - recordRect.x, recordRect.height - recordRect.y, state.lineCount, docext.SNBDDOC_IMAGE, rotation);

                                    docext.snbd_draw_bitmap(state.extStream, toPoints(recordRect.x, state.resolution), toPoints(recordRect.y, state.resolution), toPoints(recordRect.width - recordRect.x, state.resolution), toPoints(recordRect.height - recordRect.y, state.resolution));

                                    state.dibIndex = -1;
                                }
                            }
                            else
                            {
                                byte[] pBuf = new byte[context.document.styles[nBlip].size - nOffset];
                                if (null == pBuf)
                                {
                                    return -1;
                                }

                                System.arraycopy(imgBuff, nOffset, pBuf, 0, context.document.styles[nBlip].size - nOffset);

                                docext.snbd_add_image_transp(state.extStream, pBuf, pBuf.length, (int) toPoints(recordRect.width - recordRect.x, state.resolution), (int) toPoints(recordRect.height - recordRect.y, state.resolution), state.lineCount, docext.SNBDDOC_IMAGE, rotation, 1.0f);

                                docext.snbd_draw_bitmap(state.extStream, toPoints(recordRect.x, state.resolution), toPoints(recordRect.y, state.resolution), toPoints(recordRect.width - recordRect.x, state.resolution), toPoints(recordRect.height - recordRect.y, state.resolution));
                            }
                        }
                    }
                }
            }

            uConsumed += context.document.styles[uIndex].size + 8;
            uIndex++;
        }

        if (uFirstForeign == 1)
        {
            return uFirstForeign;
        }

        return uIndex;
    }

    static int placeLine(ReaderState context, RenderContext2 state, int cp, int wm, int record, int style, int id)
    {
        ObjectTable cm = context.document;
        SnbdFileio fio = context.file;

        IndexEntry[] wms;
        int wmCount;

        if (0 == wm)
        {
            wms = cm.images;
            wmCount = cm.imageCount;
        }
        else
        {
            wms = cm.brushes;
            wmCount = cm.brushCount;
        }

        int nTmp = 0;
        boolean fPlaced = false;
        int result = 0;

        if (true != fPlaced)
        {
            nTmp = toVisualOffset(context, cp);

            for (int k = 0; fPlaced == false && k < context.rangeCountB; k = k + 1)
            {
                if (context.rangesC[k].start == nTmp)
                {
                    fPlaced = true;
                    result = k;
                }
            }
        }

        if (false == fPlaced)
        {
            return 0;
        }
        if (state.charSet >= 0)
        {
            state.charMap[state.charSet] = result;
        }

        if (state.padding.y + state.glyphCount + state.glyphCache[result] < state.footerLayout.pageSize.height - state.footerLayout.pageMargins.top - state.footerLayout.pageMargins.bottom)
        {
            state.glyphCount += state.glyphCache[result];
            state.charMapAlt[state.charSet] = state.glyphCache[result];
        }
        else
        {
            // no room left: start over at the top
            TextLayout.pushContext(context, state, style, false);

            state.shadow.x = state.padding.x;
            state.padding.y = state.shadow.y = 0.0;
            state.rotation = 0.0;
            state.glyphCount = state.glyphCache[result];
            state.charMapAlt[state.charSet] = state.glyphCache[result];
        }

        state.charSet += 1;

        return 0;
    }

  /**
   * Places one index entry's cell and returns a vertical value for the caller: 0 when no entry or
   * no cell matches, -38 when any exception occurs during placement, otherwise startY. It writes
   * the placed box, type, layer and run indices into the matched cell, and may update ctx offsets,
   * rotation, spacing and run counters.
   */
  static int placeCell(ReaderState state, RenderContext2 ctx, int target,
      int section, int edge, int flag) {
        new Size();
        new Margins();
        new RenderState2();
        new Flags();
        Rectangle cellRect = new Rectangle();
        new Rectangle();
        new PointD();
        int match = 0;
        int eventCount = 0;
        boolean sectionDetected = false;
        int startY = 0;
        int orgTarget = target;
        int cellIndex;
        int eventHeight;

        try {
            IndexEntry[] ieList;
            int numEntries;
            if (0 == section) {
                ieList = state.document.images;
                numEntries = state.document.imageCount;
            } else {
                ieList = state.document.brushes;
                numEntries = state.document.brushCount;
                // Only the secondary list shifts the target, by the gap between edge and the first
                // column edge. For example, edge 120 with a first edge of 20 subtracts 100.
                target -= edge - state.document.fonts[0].offset;
            }

            int position;
            if (0 == flag) {
                position = target - state.document.fonts[0].offset;
            } else {
                // A nonzero flag halves the offset. For example, target 140 with a first edge of
                // 20 gives 60 instead of 120. The division is integer, so odd offsets round toward
                // zero.
                position = (target - state.document.fonts[0].offset) / 2;
            }

            // Look for an entry that starts at the requested position.
            for (; (false == sectionDetected) && (eventCount < numEntries); eventCount++) {
                if (ieList[eventCount].start == position) {
                    sectionDetected = true;
                    match = eventCount;
                }
            }

            if (false == sectionDetected) {
                // Retry with the offset derived from the original position.
                int visualOffset = toVisualOffset(state, orgTarget);
                if (0 != section) {
                    // For the secondary list, the reader's left and right insets are removed from
                    // the retried offset.
                    visualOffset -= state.reader.mainLength + state.reader.auxLength;
                }
                for (int i = 0; (false == sectionDetected) && (i < numEntries); i++) {
                    if (ieList[i].start == visualOffset) {
                        sectionDetected = true;
                        match = i;
                    }
                }
            }

            if (false == sectionDetected) {
                return 0;
            }

            // Find the document cell that belongs to the matched entry.
            boolean cellFound = false;
            cellIndex = 0;
            // The first cell whose id equals the entry's cellId is used. Later cells with a
            // duplicate id are ignored.
            for (int i = 0; (false == cellFound) && (i < state.document.styleCapacity); i++) {
                if (state.document.styles[i].id == ieList[match].header.cellId) {
                    cellFound = true;
                    cellIndex = i;
                }
            }

            if (false == cellFound) {
                return 0;
            }

            int eventWidth = ieList[match].header.right - ieList[match].header.left;
            eventHeight = ieList[match].header.bottom - ieList[match].header.top;
            // Bits 5 to 8 of the header flags give cellType in the range 0 to 15. For example,
            // flags 0x60 yields 3.
            int cellType = (ieList[match].header.kind & 0x1e0) >> 5;

            // Horizontal base position from the cell's alignment.
            double cellWidth;
            switch (state.document.styles[cellIndex].data.padLeft) {
            case 1:
                if ((true == ctx.paragraphState.inTable)
                        && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                    cellWidth = ctx.shading.starts[ctx.shading.index];
                    break;
                }
                cellWidth = 0.0;
                break;

            case 2:
                if ((true == ctx.paragraphState.inTable)
                        && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                    int span = ctx.shading.starts[ctx.shading.index + 1] - ctx.shading.starts[ctx.shading.index];
                    // The integer division centres the cell in the shading span. For example,
                    // start 40, span 100 and width 30 give 40 + 35 = 75.
                    cellWidth = ctx.shading.starts[ctx.shading.index] + (span - eventWidth) / 2;
                    break;
                }
                // Without shading, the cell is centred on the layout width.
                cellWidth = ctx.footerLayout.pageSize.width / 2 - eventWidth / 2;
                break;

            case 3:
                if ((true == ctx.paragraphState.inTable)
                        && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                    cellWidth = ctx.shading.starts[ctx.shading.index + 1] - eventWidth;
                    break;
                }
                cellWidth = ctx.footerLayout.pageSize.width - eventWidth;
                break;

            default:
                if ((true == ctx.paragraphState.inTable)
                        && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                    cellWidth = ctx.shading.starts[ctx.shading.index];
                    break;
                }
                cellWidth = 0.0;
                break;
            }

            // Adjust the horizontal position as per the cell's anchor.
            switch (state.document.styles[cellIndex].data.padTop) {
            case 0:
                switch (state.document.styles[cellIndex].data.padLeft) {
                case 1:
                    cellWidth += ctx.footerLayout.pageMargins.left;
                    break;

                case 2:
                    cellWidth += (ctx.footerLayout.pageMargins.left - ctx.footerLayout.pageMargins.right) / 2.0;
                    break;

                case 3:
                    cellWidth -= ctx.footerLayout.pageMargins.right;
                    break;

                default:
                    // flags & 6 gives 0, 2, 4 or 6. The value 6 takes the default branch.
                    switch (ieList[match].header.kind & 6) {
                    case 0:
                        cellWidth += ctx.footerLayout.pageMargins.left + ieList[match].header.left;
                        break;

                    case 2:
                        cellWidth += ieList[match].header.left;
                        break;

                    case 4: {
                        int indent = ctx.paragraphState.indentRight;
                        // In mirrored layout with style 0, the first-line indent is added to the
                        // right indent before it is subtracted.
                        if (true == ctx.mirrored && 0 == ctx.paragraphState.styleId) {
                            indent += ctx.paragraphState.indentFirst;
                        }
                        if (!ctx.paragraphState.inTable) {
                            cellWidth += ctx.paragraphState.margins.left + ieList[match].header.left - indent;
                            break;
                        }
                        cellWidth += ctx.footerLayout.pageMargins.left + ieList[match].header.left;
                        break;
                    }

                    default:
                        cellWidth += ctx.paragraphState.margins.left + ctx.offsets.x + ieList[match].header.left;
                        break;
                    }
                    break;
                }
                break;

            case 1:
                if ((true == ctx.paragraphState.inTable)
                        && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                    cellWidth += ctx.footerLayout.pageMargins.left + ieList[match].header.left;
                    break;
                }
                switch (state.document.styles[cellIndex].data.padLeft) {
                case 1:
                case 2:
                case 3:
                    break;
                default:
                    cellWidth += ieList[match].header.left;
                    break;
                }
                break;

            case 2: {
                int indent = ctx.paragraphState.indentRight;
                if (true == ctx.mirrored && 0 == ctx.paragraphState.styleId) {
                    indent += ctx.paragraphState.indentFirst;
                }
                cellWidth += ctx.paragraphState.margins.left + ctx.offsets.x + ieList[match].header.left - indent;
                break;
            }

            case 3:
                if (ctx.paragraphState.inTable) {
                    cellWidth += ctx.footerLayout.pageMargins.left + ctx.offsets.x + ieList[match].header.left;
                } else {
                    // Keep the running position only if the cell still fits inside the right margin.
                    if (cellWidth + ctx.paragraphState.margins.left + ctx.paragraphState.leadOffset
                            + ctx.paragraphState.textWidth + ctx.paragraphState.placedWidth
                            + ieList[match].header.left + eventWidth <= ctx.paragraphState.margins.right) {
                        cellWidth += ctx.paragraphState.margins.left + ctx.paragraphState.leadOffset
                                + ctx.paragraphState.textWidth + ctx.paragraphState.placedWidth
                                + ieList[match].header.left;
                    } else {
                        cellWidth += ctx.paragraphState.margins.left + ieList[match].header.left;
                    }
                    // When the cell would push the running height past the layout height,
                    // decoderIndex is set to 1. This happens only for indentD 95 and cellType 2 or
                    // 3.
                    if (ctx.paragraphState.margins.top + ctx.offsets.y + ctx.rotation
                            + ctx.paragraphState.margins.bottom + eventHeight > ctx.footerLayout.pageSize.height
                            && ctx.indentD == 95
                            && (2 == cellType || cellType == 3)) {
                        ctx.decoderIndex = 1;
                    }
                }
                if (ctx.paragraphState.alignment == 2) {
                    cellWidth += ctx.paragraphState.margins.left + ctx.offsets.x + ieList[match].header.left
                            + ctx.paragraphState.margins.bottom;
                }
                break;

            case 4:
                cellWidth += ctx.footerLayout.pageMargins.left + ctx.offsets.x + ctx.paragraphState.textWidth
                        + ctx.paragraphState.leadOffset + ieList[match].header.left;
                break;

            default:
                switch (ieList[match].header.kind & 6) {
                case 0:
                    switch (state.document.styles[cellIndex].data.padLeft) {
                    case 1:
                        cellWidth += ctx.footerLayout.pageMargins.left;
                        break;
                    case 2:
                        cellWidth += (ctx.footerLayout.pageMargins.left - ctx.footerLayout.pageMargins.right) / 2.0;
                        break;
                    case 3:
                        cellWidth -= ctx.footerLayout.pageMargins.right;
                        break;
                    default:
                        cellWidth += ctx.footerLayout.pageMargins.left + ieList[match].header.left;
                        break;
                    }
                    break;

                case 2:
                    cellWidth += ieList[match].header.left;
                    break;

                case 4:
                    switch (state.document.styles[cellIndex].data.padLeft) {
                    case 1:
                        if (ctx.paragraphState.inTable) {
                            cellWidth += ctx.footerLayout.pageMargins.left;
                            break;
                        }
                        cellWidth += ctx.footerLayout.pageMargins.left + ctx.offsets.x + ieList[match].header.left;
                        break;

                    case 2:
                        if (ctx.paragraphState.inTable) {
                            cellWidth += ctx.footerLayout.pageMargins.left;
                            break;
                        }
                        cellWidth += (ctx.footerLayout.pageMargins.left - ctx.footerLayout.pageMargins.right) / 2.0 + ctx.offsets.x;
                        break;

                    case 3:
                        if (ctx.paragraphState.inTable) {
                            cellWidth += ctx.footerLayout.pageMargins.left;
                            break;
                        }
                        cellWidth -= ctx.footerLayout.pageMargins.right;
                        break;

                    default:
                        if ((true == ctx.paragraphState.inTable)
                                && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                            int indent = ctx.paragraphState.indentRight;
                            if (true == ctx.mirrored && 0 == ctx.paragraphState.styleId) {
                                indent += ctx.paragraphState.indentFirst;
                            }
                            cellWidth += ctx.footerLayout.pageMargins.left + ieList[match].header.left - indent;
                        } else {
                            int indent = ctx.paragraphState.indentRight;
                            if (true == ctx.mirrored && 0 == ctx.paragraphState.styleId) {
                                indent += ctx.paragraphState.indentFirst;
                            }
                            cellWidth += ctx.paragraphState.margins.left + ieList[match].header.left - indent;
                            if (cellType == 2 || cellType == 1) {
                                // Keep the cell on the page.
                                if (cellWidth + eventWidth > ctx.footerLayout.pageSize.width) {
                                    cellWidth = ctx.footerLayout.pageSize.width - eventWidth;
                                }
                                if (cellWidth < 0.0) {
                                    cellWidth = 0.0;
                                }
                            }
                        }
                        if (cellType != 0 && cellType != 2 && cellType != 4 && cellType != 5) {
                            break;
                        }
                        // Only types 0, 2, 4 and 5 add their width to placedWidth. rotation keeps
                        // the tallest such cell seen so far.
                        ctx.paragraphState.placedWidth += eventWidth;
                        if (!ctx.paragraphState.inTable && cellType != 2 && ctx.rotation < eventHeight) {
                            ctx.rotation = eventHeight;
                        }
                        break;
                    }
                    break;

                default:
                    cellWidth += ctx.footerLayout.pageMargins.left + ctx.offsets.x + ieList[match].header.left;
                    break;
                }
                break;
            }

            // Vertical base position from the cell's alignment.
            double baseY;
            switch (state.document.styles[cellIndex].data.padRight) {
            case 1:
                if ((true == ctx.paragraphState.inTable)
                        && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                    baseY = ctx.shading.tops[0];
                    break;
                }
                baseY = 0.0;
                break;

            case 2:
                if ((true == ctx.paragraphState.inTable)
                        && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                    int span = ctx.frame.end - ctx.frame.start;
                    baseY = ctx.shading.tops[0] + (span - eventHeight) / 2;
                    break;
                }
                baseY = ctx.footerLayout.pageSize.height / 2 - eventHeight / 2;
                break;

            case 3:
                if ((true == ctx.paragraphState.inTable)
                        && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                    baseY = ctx.shading.tops[0] + ctx.shading.extent - eventHeight;
                    break;
                }
                baseY = ctx.footerLayout.pageSize.height - eventHeight;
                break;

            default:
                if ((true == ctx.paragraphState.inTable)
                        && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                    baseY = ctx.shading.tops[0];
                    break;
                }
                baseY = 0.0;
                break;
            }

            // Adjust the vertical position as per the cell's anchor.
            double dotPos;
            switch (state.document.styles[cellIndex].data.padBottom) {
            case 0:
                switch (state.document.styles[cellIndex].data.padRight) {
                case 1:
                    dotPos = baseY + ctx.footerLayout.pageMargins.top;
                    break;

                case 2:
                    if ((true == ctx.paragraphState.inTable)
                            && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                        dotPos = baseY + ctx.footerLayout.pageMargins.top;
                        break;
                    }
                    dotPos = baseY + (ctx.footerLayout.pageMargins.top - ctx.footerLayout.pageMargins.bottom) / 2.0;
                    break;

                case 3:
                    if ((true == ctx.paragraphState.inTable)
                            && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                        dotPos = baseY + ctx.footerLayout.pageMargins.top;
                        break;
                    }
                    dotPos = baseY - ctx.footerLayout.pageMargins.bottom;
                    break;

                default:
                    // flags & 0x18 gives 0, 8, 16 or 24. The value 24 takes the default branch.
                    switch (ieList[match].header.kind & 0x18) {
                    case 0:
                        dotPos = baseY + (ctx.footerLayout.pageMargins.top + ieList[match].header.top);
                        if (true == ctx.hasStroke) {
                            dotPos += ctx.footerLayout.headerDist - ctx.footerLayout.pageMargins.top;
                        }
                        // Only inline types with no stroke, shadow or bold that end up above
                        // box.top are pushed down by offsets.y. They also raise rotation to at
                        // least their height.
                        if (cellType != 0 && cellType != 1 && cellType != 2 && cellType != 4 && cellType != 5
                                || ctx.hasStroke || ctx.hasShadow
                                || ctx.paragraphState.inTable || !(dotPos < ctx.footerLayout.pageMargins.top)) {
                            break;
                        }
                        dotPos += ctx.offsets.y;
                        if (ctx.rotation < eventHeight) {
                            ctx.rotation = eventHeight;
                        }
                        break;

                    case 8:
                        dotPos = baseY + ieList[match].header.top;
                        break;

                    case 16:
                        if (ctx.hasStroke) {
                            dotPos = baseY + (ctx.offsets.y + ieList[match].header.top + ctx.footerLayout.pageMargins.top);
                        } else if (ctx.hasShadow) {
                            dotPos = baseY + (ctx.offsets.y + ieList[match].header.top + ctx.footerLayout.pageMargins.top);
                        } else if ((true == ctx.paragraphState.inTable)
                                && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                            dotPos = baseY + (ctx.footerLayout.pageMargins.top + ctx.offsets.y
                                    - ctx.shading.tops[0] + ieList[match].header.top);
                        } else {
                            dotPos = baseY + (ctx.footerLayout.pageMargins.top + ctx.border.y + ieList[match].header.top);
                        }

                        // Type 3 cells, and type 2 cells in multi-column layouts or more than
                        // three quarters across the width, are not allowed above box.top.
                        if ((3 == cellType || cellType == 2
                                && (1 < ctx.footerLayout.columns || cellWidth > ctx.footerLayout.pageSize.width * 0.75))
                                && !ctx.hasStroke && !ctx.hasShadow && !ctx.paragraphState.inTable
                                && dotPos < ctx.footerLayout.pageMargins.top) {
                            dotPos = ctx.footerLayout.pageMargins.top + ctx.offsets.y;
                        }

                        if ((cellType != 3 || cellType == 2 && 1 < ctx.footerLayout.columns)
                                && ctx.spacing.bottom < dotPos + eventHeight) {
                            // spacing.bottom is stored relative to box.top, while the test
                            // compares the absolute bottom.
                            ctx.spacing.bottom = dotPos + eventHeight - ctx.footerLayout.pageMargins.top;
                        }

                        if (cellType != 0 && cellType != 1 && (cellType != 2 || 1 >= ctx.footerLayout.columns)
                                && cellType != 4 && cellType != 5
                                || ctx.hasStroke || ctx.hasShadow || ctx.paragraphState.inTable
                                || !(ctx.rotation < eventHeight)) {
                            break;
                        }
                        ctx.rotation = eventHeight;
                        break;

                    default:
                        dotPos = baseY + (ctx.footerLayout.pageMargins.top + ctx.offsets.y + ieList[match].header.top);
                        if (2 != cellType && cellType != 3 && ctx.spacing.bottom < dotPos + eventHeight) {
                            ctx.spacing.bottom = dotPos + eventHeight - ctx.footerLayout.pageMargins.top;
                        }
                        break;
                    }
                    break;
                }
                break;

            case 1:
                if ((true == ctx.paragraphState.inTable)
                        && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                    dotPos = baseY + (ctx.footerLayout.pageMargins.top + ieList[match].header.top);
                    break;
                }
                dotPos = baseY + ieList[match].header.top;
                break;

            case 2:
                if ((true == ctx.paragraphState.inTable)
                        && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                    dotPos = baseY + (ctx.footerLayout.pageMargins.top + ieList[match].header.top);
                    break;
                }
                if (ctx.paragraphState.inTable) {
                    dotPos = baseY + (ctx.footerLayout.pageMargins.top + ctx.offsets.y + ieList[match].header.top);
                    break;
                }
                dotPos = baseY + (ctx.footerLayout.pageMargins.top + ctx.border.y + ieList[match].header.top);
                break;

            case 3:
                if ((true == ctx.paragraphState.inTable)
                        && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                    // The cast truncates the sum, and baseY is not added in this branch.
                    dotPos = (int) (ctx.footerLayout.pageMargins.top + ctx.offsets.y + ieList[match].header.top);
                    break;
                }
                if (state.document.styles[cellIndex].data.padRight == 1) {
                    dotPos = baseY + (ctx.footerLayout.pageMargins.top + ctx.shadow.y);
                    break;
                }
                dotPos = baseY + (ctx.footerLayout.pageMargins.top + ctx.shadow.y + ieList[match].header.top);
                break;

            case 4:
                dotPos = baseY + (ctx.footerLayout.pageMargins.top + ctx.offsets.y + ieList[match].header.top);
                break;

            default:
                switch (ieList[match].header.kind & 0x18) {
                case 0:
                    switch (state.document.styles[cellIndex].data.padRight) {
                    case 1:
                        dotPos = baseY + ctx.footerLayout.pageMargins.top;
                        break;
                    case 2:
                        dotPos = baseY + (ctx.footerLayout.pageMargins.top - ctx.footerLayout.pageMargins.bottom) / 2.0;
                        break;
                    case 3:
                        dotPos = baseY - ctx.footerLayout.pageMargins.bottom;
                        break;
                    default:
                        dotPos = baseY + (ctx.footerLayout.pageMargins.top + ieList[match].header.top);
                        break;
                    }
                    break;

                case 8:
                    dotPos = baseY + (ctx.footerLayout.pageMargins.top + ieList[match].header.top);
                    break;

                case 16:
                    if ((true == ctx.paragraphState.inTable)
                            && (Integer.MIN_VALUE != (state.document.styles[cellIndex].data.effects & 0x80008000))) {
                        dotPos = baseY + (ctx.footerLayout.pageMargins.top + ctx.offsets.y
                                - ctx.shading.tops[0] + ieList[match].header.top);
                    } else if (ctx.hasStroke) {
                        dotPos = baseY + (ctx.border.y + ieList[match].header.top + ctx.footerLayout.pageMargins.top);
                    } else if (ctx.hasShadow) {
                        dotPos = baseY + (ctx.border.y + ieList[match].header.top + ctx.footerLayout.pageMargins.top);
                    } else if (ctx.paragraphState.inTable) {
                        dotPos = baseY + (ctx.footerLayout.pageMargins.top + ctx.offsets.y + ieList[match].header.top);
                    } else {
                        dotPos = baseY + (ctx.footerLayout.pageMargins.top + ctx.border.y + ieList[match].header.top);
                    }

                    if (cellType != 2 && cellType != 3
                            && ctx.spacing.bottom < dotPos + eventHeight - ctx.footerLayout.pageMargins.top) {
                        ctx.spacing.bottom = dotPos + eventHeight - ctx.footerLayout.pageMargins.top;
                    }

                    if (cellType != 1 && cellType != 2) {
                        break;
                    }

                    // A cell that runs past the page bottom is moved back onto the page.
                    if (cellType == 2 && dotPos + eventHeight > ctx.footerLayout.pageSize.height) {
                        if (ctx.border.y == 0.0) {
                            dotPos = ctx.footerLayout.pageSize.height - eventHeight;
                        } else {
                            dotPos = ctx.border.y + ctx.footerLayout.pageMargins.top;
                            ctx.decoderIndex = 1;
                        }
                    }

                    // A negative position is clamped to 0 before rotation is measured.
                    if (dotPos < 0.0) {
                        dotPos = 0.0;
                    }

                    if (ctx.footerLayout.columns <= 1) {
                        // In a single column, rotation grows to the cell's bottom measured from
                        // box.top less border.y. In several columns, only cells narrower than
                        // maxSpan plus minSpan count.
                        if (ctx.rotation < dotPos - ctx.footerLayout.pageMargins.top + eventHeight - ctx.border.y) {
                            ctx.rotation = dotPos - ctx.footerLayout.pageMargins.top + eventHeight - ctx.border.y;
                        }
                    } else if (ctx.rotation < eventHeight
                            && eventWidth <= ctx.footerLayout.maxSpan + ctx.footerLayout.minSpan) {
                        ctx.rotation = eventHeight;
                    }

                    // With bold, the cell is not allowed above the current shading row.
                    if (ctx.paragraphState.inTable
                            && dotPos < ctx.shading.tops[ctx.shading.index] + ctx.footerLayout.pageMargins.top) {
                        dotPos = ctx.shading.tops[ctx.shading.index] + ctx.footerLayout.pageMargins.top;
                    }
                    break;

                default:
                    dotPos = baseY + (ctx.footerLayout.pageMargins.top + ctx.offsets.y + ieList[match].header.top);
                    if (2 != cellType && cellType != 3
                            && ctx.spacing.bottom < dotPos + eventHeight - ctx.footerLayout.pageMargins.top) {
                        ctx.spacing.bottom = dotPos + eventHeight - ctx.footerLayout.pageMargins.top;
                    }
                    if (cellType != 0 && cellType != 1 && cellType != 2 && cellType != 4 && cellType != 5
                            || !(ctx.rotation < eventHeight)) {
                        break;
                    }
                    ctx.rotation = eventHeight;
                    break;
                }
                break;
            }

            new Rectangle();

            if (true == ctx.underlineFlag) {
                startY = 0;
            } else {
                // The rectangle holds the cell's corners: x, y and the far x, y.
                cellRect.x = (int) cellWidth;
                cellRect.y = (int) dotPos;
                // width and height hold the far corner, not the size. For example, x 10 with
                // eventWidth 50 stores 60 in width.
                cellRect.width = cellRect.x + eventWidth;
                cellRect.height = cellRect.y + eventHeight;

                state.document.styles[cellIndex].props.bounds = new Rectangle();
                // A clone is stored so the cell keeps its own box, independent of cellRect.
                state.document.styles[cellIndex].props.bounds = (Rectangle) cellRect.clone();
                state.document.styles[cellIndex].props.type = cellType;

                // Type 2 and 3 cells are marked kerned when flags contain both 0x4000 and 0x2, or
                // both 0x8 and 0x2, or when sizeD has both 0x200000 and 0x20 set. A kerned cell
                // skips the final startY adjustment.
                if (!ctx.hasStroke && !ctx.hasShadow && (2 == cellType || 3 == cellType)) {
                    if ((ieList[match].header.kind & 0x4002) == 0x4002) {
                        state.document.styles[cellIndex].props.inline = 1;
                    } else if ((ieList[match].header.kind & 0xa) == 0xa) {
                        state.document.styles[cellIndex].props.inline = 1;
                    }
                    if ((state.document.styles[cellIndex].data.effects & 0x200020) == 0x200020) {
                        state.document.styles[cellIndex].props.inline = 1;
                    }
                }

                if (!ctx.hasStroke && !ctx.hasShadow) {
                    // runWidth, runHeight and runDepth keep the highest cell index placed on
                    // layers 0, 1 and 2. hyphenWidth keeps the latest index on layer 0.
                    if (ctx.runWidth < cellIndex) {
                        ctx.runWidth = cellIndex;
                    }
                    ctx.hyphenWidth = cellIndex;
                    state.document.styles[cellIndex].props.ownerId = ctx.charWidth;
                    state.document.styles[cellIndex].props.section = 0;
                } else if (ctx.hasStroke) {
                    state.document.styles[cellIndex].props.section = 1;
                    if (ctx.runHeight < cellIndex) {
                        ctx.runHeight = cellIndex;
                    }
                    state.document.styles[cellIndex].props.ownerId = ctx.runX;
                } else if (ctx.hasShadow) {
                    state.document.styles[cellIndex].props.section = 2;
                    if (ctx.runDepth < cellIndex) {
                        ctx.runDepth = cellIndex;
                    }
                    state.document.styles[cellIndex].props.ownerId = ctx.runY;
                }
            }

            // Advance the running vertical position unless the cell sits far to the right.
            if (cellType != 3 && (2 != cellType || !(cellWidth > (int) (ctx.footerLayout.pageSize.width * 0.75)))) {
                if (cellType == 1 || 5 == cellType
                        || cellType == 2 && !ctx.hasStroke && !ctx.hasShadow && !ctx.paragraphState.inTable) {
                    if (ctx.footerLayout.columns <= 1) {
                        if (cellType == 1 || cellType == 2 || 5 == cellType) {
                            startY = 0;
                            // offsets.y moves to the cell's bottom measured from box.top, and
                            // rotation is reset for the next line.
                            ctx.offsets.y = dotPos + eventHeight - ctx.footerLayout.pageMargins.top;
                            ctx.rotation = 0.0;
                            eventHeight = 0;
                            if (ctx.hasStroke) {
                                ctx.offsets.y = (int) ctx.shadow.y;
                                if (ctx.rotation < eventHeight) {
                                    ctx.rotation = eventHeight;
                                }
                            }
                            ctx.shadow.y = ctx.offsets.y;
                        }
                    } else {
                        // In several columns, startY is reset only for cells no wider than maxSpan
                        // plus minSpan. offsets.y then advances by the accumulated rotation.
                        if (eventWidth <= ctx.footerLayout.maxSpan + ctx.footerLayout.minSpan) {
                            startY = 0;
                        }
                        if (!ctx.hasStroke && !ctx.hasShadow) {
                            ctx.offsets.y += ctx.rotation;
                            ctx.rotation = 0.0;
                            ctx.shadow.y = ctx.offsets.y;
                        }
                    }
                }
            } else {
                startY = 0;
            }
        } catch (Exception e) {
            // Any runtime failure lands here, including an out-of-range ctx.shading.index + 1 or a
            // null field, and the call returns -38. In that case no partial result is returned,
            // although earlier ctx updates remain.
            return -38;
        }

        // This runs after the try. On every path that reaches it, a cell was matched, so cellIndex
        // is set. eventHeight may have been zeroed at the running-position step; then this
        // adjustment applies only if box.bottom is negative.
        if (!ctx.paragraphState.inTable && 1 != state.document.styles[cellIndex].props.inline
                && eventHeight < ctx.footerLayout.pageSize.height - ctx.footerLayout.pageMargins.top - ctx.footerLayout.pageMargins.bottom
                && eventHeight > ctx.footerLayout.pageMargins.bottom) {
            startY = eventHeight - ctx.footerLayout.pageMargins.bottom;
        }

        return startY;
  }

    /**
     * Draws the inline type 3 runs of section 0 for the charWidth owner and always returns 0.
     */
    static int drawDirectRuns(ReaderState docData, RenderContext2 rs) {
        int i, obj_id;
        Rectangle runrect = new Rectangle();
        PointD pos = new PointD();
        ObjectTable runs;
        int runIndex, max;
        runs = docData.document;

        int firstRun = 0;

        // The upper bound is the largest of runWidth, runHeight and runDepth; with runWidth 4,
        // runHeight 9 and runDepth 2, runs 0 through 9 are scanned.
        max = rs.runWidth;
        // A table with no colors draws nothing and returns before any run is read.
        if (runs.styleCount <= 0)
            return (0);
        if (max < rs.runHeight)
            max = rs.runHeight;
        if (max < rs.runDepth)
            max = rs.runDepth;
        // The start search matches on owner or on section 0 alone, so a run of another owner in
        // section 0 can set the start; the loop below still filters on both.
        for (i = 0; i < max && i < runs.styles.length; i++) {
            // If no run matches before max, firstRun stays 0 and the scan starts at the first
            // run.
            if (runs.styles[i].props.ownerId == rs.charWidth || runs.styles[i].props.section == 0) {
                firstRun = i;
                break;
            }
        }
        pos.x = 1;
        pos.y = 1;
        // The scan starts at the first run found for this owner and runs up to and including max,
        // so max itself is visited when it is a valid index.
        for (runIndex = firstRun; runIndex <= max && runIndex < runs.styles.length; runIndex++) {
            int serial = runs.styles[runIndex].props.serial;
            // The serial is read back from the same field it was just taken from, so this test
            // never skips a run.
            if (runs.styles[runIndex].props.serial != serial) continue;
            // Only inline runs of type 3 in section 0 that belong to the charWidth owner are
            // drawn.
            if (runs.styles[runIndex].props.ownerId != rs.charWidth || runs.styles[runIndex].props.section != 0 || runs.styles[runIndex].props.type != 3 || runs.styles[runIndex].props.inline != 1)
                continue;
            // A linked run draws the object it links to when linkedId is positive; otherwise it
            // draws its own object.
            if (runs.styles[runIndex].linked && runs.styles[runIndex].linkedId > 0)
                obj_id = runs.styles[runIndex].linkedId;
            else
                obj_id = runs.styles[runIndex].size;
            renderImageRecords(docData, rs, runIndex, obj_id, runs.styles[runIndex].props.bounds, runrect, pos);
        }
        return (0);
    }

    /**
     * Draws the inline type 3 runs of section 1 for the runX owner with the stroke flag set, and
     * always returns 0.
     */
    static int drawOddRuns(ReaderState docData, RenderContext2 rs) {
        int i, obj_id;
        Rectangle runrect = new Rectangle();
        PointD pos = new PointD();
        ObjectTable runs;
        int runIndex, max;
        runs = docData.document;

        int firstRun = 0;

        max = rs.runWidth;
        if (runs.styleCount <= 0)
            return (0);
        if (max < rs.runHeight)
            max = rs.runHeight;
        if (max < rs.runDepth)
            max = rs.runDepth;
        for (i = 0; i < max && i < runs.styles.length; i++) {
            if (runs.styles[i].props.ownerId == rs.runX && runs.styles[i].props.section == 1) {
                firstRun = i;
                break;
            }
        }
        pos.x = 1;
        pos.y = 1;
        for (runIndex = firstRun; runIndex <= max && runIndex < runs.styles.length; runIndex++) {
            int serial = runs.styles[runIndex].props.serial;
            if (runs.styles[runIndex].props.serial != serial) continue;

            if (runs.styles[runIndex].props.section != 1 || runs.styles[runIndex].props.ownerId != rs.runX || runs.styles[runIndex].props.type != 3 || runs.styles[runIndex].props.inline != 1)
                continue;
            // The filter above already requires section 1, so the stroke flag is set for every run
            // that reaches this point.
            if (runs.styles[runIndex].props.section == 1)
                rs.hasStroke = true;
            if (runs.styles[runIndex].linked && runs.styles[runIndex].linkedId > 0)
                obj_id = runs.styles[runIndex].linkedId;
            else
                obj_id = runs.styles[runIndex].size;
            renderImageRecords(docData, rs, runIndex, obj_id, runs.styles[runIndex].props.bounds, runrect, pos);
            // Both flags are cleared after each run so they do not carry over to the next run or
            // to later drawing.
            rs.hasStroke = false;
            rs.hasShadow = false;
        }
        return (0);
    }

    /**
     * Draws the inline type 3 runs of section 2 for the runY owner with the shadow flag set, and
     * always returns 0.
     */
    static int drawEvenRuns(ReaderState docData, RenderContext2 rs) {
        int i, obj_id;
        Rectangle runrect = new Rectangle();
        PointD pos = new PointD();
        ObjectTable runs;
        int runIndex, max;
        runs = docData.document;

        int firstRun = 0;

        max = rs.runWidth;
        if (runs.styleCount <= 0)
            return (0);
        if (max < rs.runHeight)
            max = rs.runHeight;
        if (max < rs.runDepth)
            max = rs.runDepth;
        for (i = 0; i < max && i < runs.styles.length; i++) {
            if (runs.styles[i].props.ownerId == rs.runY && runs.styles[i].props.section == 2) {
                firstRun = i;
                break;
            }
        }
        pos.x = 1;
        pos.y = 1;
        for (runIndex = firstRun; runIndex <= max && runIndex < runs.styles.length; runIndex++) {
            int serial = runs.styles[runIndex].props.serial;
            if (runs.styles[runIndex].props.serial != serial) continue;

            if (runs.styles[runIndex].props.section != 2 || runs.styles[runIndex].props.ownerId != rs.runY || runs.styles[runIndex].props.type != 3 || runs.styles[runIndex].props.inline != 1)
                continue;
            // The shadow flag is set for this run only and is cleared again after it is drawn.
            rs.hasShadow = true;
            if (runs.styles[runIndex].linked && runs.styles[runIndex].linkedId > 0)
                obj_id = runs.styles[runIndex].linkedId;
            else
                obj_id = runs.styles[runIndex].size;
            renderImageRecords(docData, rs, runIndex, obj_id, runs.styles[runIndex].props.bounds, runrect, pos);
            rs.hasStroke = false;
            rs.hasShadow = false;
        }
        return (0);
    }

    /**
     * Renders the section's runs of a type other than 3 that have bounds,
     * then its non-inline runs of type 3 that have bounds.
     */
    static int drawDirectAndFlaggedRuns(ReaderState docData, RenderContext2 rs) {
        int i, obj_id;
        Rectangle runrect = new Rectangle();
        PointD pos = new PointD();
        ObjectTable runs;
        int runIndex, max;
        runs = docData.document;

        int firstRun = 0;
        max = rs.runWidth;
        if (runs.styleCount <= 0)
            return (0);
        if (max < rs.runHeight)
            max = rs.runHeight;
        if (max < rs.runDepth)
            max = rs.runDepth;
        for (i = 0; i < max && i < runs.styles.length; i++) {
            if (runs.styles[i].props.ownerId == rs.charWidth && runs.styles[i].props.section == 0) {
                firstRun = i;
                break;
            }
        }
        pos.x = 1;
        pos.y = 1;
        // The first pass draws runs of any type but 3, and the second pass draws the non-inline
        // type 3 runs, so those always come after the others.
        for (runIndex = firstRun; runIndex <= max && runIndex < runs.styles.length; runIndex++) {
            int serial = runs.styles[runIndex].props.serial;
            if (runs.styles[runIndex].props.serial != serial) continue;

            if (runs.styles[runIndex].props.ownerId != rs.charWidth || runs.styles[runIndex].props.section != 0 || runs.styles[runIndex].props.type == 3)
                continue;
            // A run with null bounds or with x, y, width and height all zero is skipped.
            if (false == (runs.styles[runIndex].props.bounds != null && (runs.styles[runIndex].props.bounds.x != 0 || runs.styles[runIndex].props.bounds.y != 0 || runs.styles[runIndex].props.bounds.width != 0 || runs.styles[runIndex].props.bounds.height != 0)))
                continue;
            if (runs.styles[runIndex].linked && runs.styles[runIndex].linkedId > 0)
                obj_id = runs.styles[runIndex].linkedId;
            else
                obj_id = runs.styles[runIndex].size;
            renderImageRecords(docData, rs, runIndex, obj_id, runs.styles[runIndex].props.bounds, runrect, pos);
        }
        for (runIndex = firstRun; runIndex <= max && runIndex < runs.styles.length; runIndex++) {
            int serial = runs.styles[runIndex].props.serial;
            if (runs.styles[runIndex].props.serial != serial) continue;

            if (runs.styles[runIndex].props.ownerId != rs.charWidth || runs.styles[runIndex].props.section != 0 || runs.styles[runIndex].props.type != 3 || runs.styles[runIndex].props.inline != 0)
                continue;
            if (false == (runs.styles[runIndex].props.bounds != null && (runs.styles[runIndex].props.bounds.x != 0 || runs.styles[runIndex].props.bounds.y != 0 || runs.styles[runIndex].props.bounds.width != 0 || runs.styles[runIndex].props.bounds.height != 0)))
                continue;
            if (runs.styles[runIndex].linked && runs.styles[runIndex].linkedId > 0)
                obj_id = runs.styles[runIndex].linkedId;
            else
                obj_id = runs.styles[runIndex].size;
            renderImageRecords(docData, rs, runIndex, obj_id, runs.styles[runIndex].props.bounds, runrect, pos);
        }
        return (0);
    }

    /**
     * Renders the section's runs of a type other than 3 that have bounds,
     * then its non-inline runs of type 3 that have bounds.
     */
    static int drawOddAndFlaggedRuns(ReaderState docData, RenderContext2 rs) {
        int i, obj_id;
        Rectangle runrect = new Rectangle();
        PointD pos = new PointD();
        ObjectTable runs;
        int runIndex, max;
        runs = docData.document;

        int firstRun = 0;

        max = rs.runWidth;
        if (runs.styleCount <= 0)
            return (0);
        if (max < rs.runHeight)
            max = rs.runHeight;
        if (max < rs.runDepth)
            max = rs.runDepth;
        for (i = 0; i < max && i < runs.styles.length; i++) {
            if (runs.styles[i].props.ownerId == rs.runX && runs.styles[i].props.section == 1) {
                firstRun = i;
                break;
            }
        }
        pos.x = 1;
        pos.y = 1;
        for (runIndex = firstRun; runIndex <= max && runIndex < runs.styles.length; runIndex++) {
            int serial = runs.styles[runIndex].props.serial;
            if (runs.styles[runIndex].props.serial != serial) continue;

            if (runs.styles[runIndex].props.section != 1 || runs.styles[runIndex].props.ownerId != rs.runX || runs.styles[runIndex].props.type == 3)
                continue;
            // Here bounds is read with no null test, so every run that passes the filter must
            // carry bounds.
            if (!(runs.styles[runIndex].props.bounds.x != 0 || runs.styles[runIndex].props.bounds.y != 0 || runs.styles[runIndex].props.bounds.width != 0 || runs.styles[runIndex].props.bounds.height != 0)) {
                continue;
            }
            // The stroke flag is set before each drawn run and cleared after it.
            rs.hasStroke = true;

            if (runs.styles[runIndex].linked && runs.styles[runIndex].linkedId > 0)
                obj_id = runs.styles[runIndex].linkedId;
            else
                obj_id = runs.styles[runIndex].size;
            renderImageRecords(docData, rs, runIndex, obj_id, runs.styles[runIndex].props.bounds, runrect, pos);
            rs.hasStroke = false;
            rs.hasShadow = false;
        }
        for (runIndex = firstRun; runIndex <= max && runIndex < runs.styles.length; runIndex++) {
            int serial = runs.styles[runIndex].props.serial;
            if (runs.styles[runIndex].props.serial != serial) continue;

            if (runs.styles[runIndex].props.section != 1 || runs.styles[runIndex].props.ownerId != rs.runX || runs.styles[runIndex].props.type != 3 || runs.styles[runIndex].props.inline != 0)
                continue;
            if (false == (runs.styles[runIndex].props.bounds.x != 0 || runs.styles[runIndex].props.bounds.y != 0 || runs.styles[runIndex].props.bounds.width != 0 || runs.styles[runIndex].props.bounds.height != 0))
                continue;
            rs.hasStroke = true;

            if (runs.styles[runIndex].linked && runs.styles[runIndex].linkedId > 0)
                obj_id = runs.styles[runIndex].linkedId;
            else
                obj_id = runs.styles[runIndex].size;
            renderImageRecords(docData, rs, runIndex, obj_id, runs.styles[runIndex].props.bounds, runrect, pos);
            rs.hasStroke = false;
            rs.hasShadow = false;
        }
        return (0);
    }

    /**
     * Renders the section's runs of a type other than 3 that have bounds,
     * then its non-inline runs of type 3 that have bounds.
     */
    static int drawEvenAndFlaggedRuns(ReaderState docData, RenderContext2 rs) {
        int i, obj_id;
        Rectangle runrect = new Rectangle();
        PointD pos = new PointD();
        ObjectTable runs;
        int runIndex, max;
        runs = docData.document;

        int firstRun = 0;

        max = rs.runWidth;
        if (runs.styleCount <= 0)
            return (0);
        if (max < rs.runHeight)
            max = rs.runHeight;
        if (max < rs.runDepth)
            max = rs.runDepth;
        for (i = 0; i < max && i < runs.styles.length; i++) {
            if (runs.styles[i].props.ownerId == rs.runY && runs.styles[i].props.section == 2) {
                firstRun = i;
                break;
            }
        }
        pos.x = 1;
        pos.y = 1;
        for (runIndex = firstRun; runIndex <= max && runIndex < runs.styles.length; runIndex++) {
            int serial = runs.styles[runIndex].props.serial;
            if (runs.styles[runIndex].props.serial != serial) continue;

            if (runs.styles[runIndex].props.section != 2 || runs.styles[runIndex].props.ownerId != rs.runY || runs.styles[runIndex].props.type == 3)
                continue;
            if (!(runs.styles[runIndex].props.bounds.x != 0 || runs.styles[runIndex].props.bounds.y != 0 || runs.styles[runIndex].props.bounds.width != 0 || runs.styles[runIndex].props.bounds.height != 0)) {
                continue;
            }
            // In section 2 the shadow flag takes the place of the stroke flag used in section 1.
            rs.hasShadow = true;

            if (runs.styles[runIndex].linked && runs.styles[runIndex].linkedId > 0)
                obj_id = runs.styles[runIndex].linkedId;
            else
                obj_id = runs.styles[runIndex].size;
            renderImageRecords(docData, rs, runIndex, obj_id, runs.styles[runIndex].props.bounds, runrect, pos);
            rs.hasStroke = false;
            rs.hasShadow = false;
        }
        for (runIndex = firstRun; runIndex <= max && runIndex < runs.styles.length; runIndex++) {
            int serial = runs.styles[runIndex].props.serial;
            if (runs.styles[runIndex].props.serial != serial) continue;

            if (runs.styles[runIndex].props.section != 2 || runs.styles[runIndex].props.ownerId != rs.runY || runs.styles[runIndex].props.type != 3 || runs.styles[runIndex].props.inline != 0)
                continue;
            if (false == (runs.styles[runIndex].props.bounds.x != 0 || runs.styles[runIndex].props.bounds.y != 0 || runs.styles[runIndex].props.bounds.width != 0 || runs.styles[runIndex].props.bounds.height != 0))
                continue;
            rs.hasShadow = true;

            if (runs.styles[runIndex].linked && runs.styles[runIndex].linkedId > 0)
                obj_id = runs.styles[runIndex].linkedId;
            else
                obj_id = runs.styles[runIndex].size;
            renderImageRecords(docData, rs, runIndex, obj_id, runs.styles[runIndex].props.bounds, runrect, pos);
            rs.hasStroke = false;
            rs.hasShadow = false;
        }
        return (0);
    }

    /**
     * Returns the largest bounds height minus y among the section 1 runs of the runX owner that
     * are not type 3 and are nearly as wide as the footer margins allow, or 0 when none qualifies.
     */
    static int maxBodyHeight(ReaderState docData, RenderContext2 rs) {
        ObjectTable runs;
        int runIndex, max;
        int firstRun = 0;
        int maxHeight = 0;
        runs = docData.document;
        // This bound comes from scale, not from the three run sizes the drawing methods use.
        max = rs.scale;
        for (runIndex = 0; runIndex < max && runIndex < runs.styles.length; runIndex++) {
            if (runs.styles[runIndex].props.ownerId == rs.runX && runs.styles[runIndex].props.section == 1) {
                firstRun = runIndex;
                break;
            }
        }
        // The check comes after the start search, which has already read runs.styles, so a null
        // table fails before it is reached.
        if (runs.styleCount == 0 || null == runs.styles)
            return 0;

        for (runIndex = firstRun; runIndex <= max && runIndex < runs.styles.length; runIndex++) {
            int serial = runs.styles[runIndex].props.serial;
            if (runs.styles[runIndex].props.serial != serial) continue;

            if (runs.styles[runIndex].props.section != 1 || runs.styles[runIndex].props.ownerId != rs.runX || runs.styles[runIndex].props.type == 3)
                continue;
            if (!(runs.styles[runIndex].props.bounds.x != 0 || runs.styles[runIndex].props.bounds.y != 0 || runs.styles[runIndex].props.bounds.width != 0 || runs.styles[runIndex].props.bounds.height != 0))
                continue;

            // Bounds width and height are used here as right and bottom edges, so extents are the
            // differences; with x 100, width 700, y 50 and height 150, the extent is 600 wide and
            // 100 high.
            if (maxHeight < (runs.styles[runIndex].props.bounds.height - runs.styles[runIndex].props.bounds.y)) {
                // only runs spanning more than nine tenths of the width between the margins count
                if ((runs.styles[runIndex].props.bounds.width - runs.styles[runIndex].props.bounds.x) > ((rs.footerLayout.pageMargins.right - rs.footerLayout.pageMargins.left) * 9 / 10))
                    maxHeight = (runs.styles[runIndex].props.bounds.height - runs.styles[runIndex].props.bounds.y);
            }

            rs.hasStroke = false;
            rs.hasShadow = false;
        }
        return maxHeight;
    }

    /**
     * Returns the tallest span, measured from a run's top down to the page bottom, among the wide
     * section 2 runs of the runY owner that are not type 3 and cross the line above the bottom
     * margin.
     */
    static int maxFootnoteHeight(ReaderState docData, RenderContext2 rs) {
        int runIndex;
        int max;
        int maxHeight = 0;
        int i = 0;
        int firstRun = 0;
        ObjectTable runs;
        runs = docData.document;
        // The bound here is pageIndex, which differs from the bounds used by the other methods.
        max = rs.pageIndex;
        if (runs.styleCount == 0 || null == runs.styles)
            return 0;
        for (i = 0; i < max && i < runs.styles.length; i++) {
            if (runs.styles[i].props.ownerId == rs.runY && runs.styles[i].props.section == 2) {
                firstRun = i;
                break;
            }
        }
        for (runIndex = firstRun; runIndex <= max && runIndex < runs.styles.length; runIndex++) {
            int serial = runs.styles[runIndex].props.serial;
            if (runs.styles[runIndex].props.serial != serial) continue;

            if (runs.styles[runIndex].props.section != 2 || runs.styles[runIndex].props.ownerId != rs.runY || runs.styles[runIndex].props.type == 3)
                continue;
            if (false == (runs.styles[runIndex].props.bounds.x != 0 || runs.styles[runIndex].props.bounds.y != 0 || runs.styles[runIndex].props.bounds.width != 0 || runs.styles[runIndex].props.bounds.height != 0))
                continue;

            if (maxHeight < (runs.styles[runIndex].props.bounds.height - runs.styles[runIndex].props.bounds.y)) {
                // only runs spanning more than nine tenths of the width between the margins count
                if ((runs.styles[runIndex].props.bounds.width - runs.styles[runIndex].props.bounds.x) > ((rs.footerLayout.pageMargins.right - rs.footerLayout.pageMargins.left) * 9 / 10)) {
                    // the run must cross the line above the bottom margin
                    if ((runs.styles[runIndex].props.bounds.height) > (rs.footerLayout.pageSize.height - rs.footerLayout.pageMargins.bottom)) {
                        // With page height 1000 and bottom margin 80 the line is at 920; a run
                        // with y 900 and height 950 crosses it and gives 1000 - 900 = 100.
                        if ((runs.styles[runIndex].props.bounds.y) < (rs.footerLayout.pageSize.height - rs.footerLayout.pageMargins.bottom)) {
                            maxHeight = (rs.footerLayout.pageSize.height) - runs.styles[runIndex].props.bounds.y;
                        }
                    }

                }
            }
            rs.hasStroke = false;
            rs.hasShadow = false;
        }
        return maxHeight;
    }

    /**
     * classify a cell position by its column and its line
     */
    static int classifyLinePosition(DecodeState pos, int maxline) {
        int type;
        // The first column is tested before lastColumn, so a cell that is both counts as first.
        if (0 == pos.column) {
            // The first line is tested before the last, so with maxline 1 a single line is typed
            // as first.
            if (0 == pos.line)
                type = 5;
            else if (pos.line == maxline - 1)
                type = 7;
            else
                type = 1;
        } else if (1 == pos.lastColumn) {
            if (0 == pos.line)
                type = 6;
            else if (pos.line == maxline - 1)
                type = 8;
            else
                type = 2;
        } else {
            if (0 == pos.line)
                type = 3;
            else if (pos.line == maxline - 1)
                type = 4;
            else
                type = 0;
        }
        return (type);
    }

    /**
     * When the current cell's font is named "Tms Rmn", the font index is moved to the first entry
     * named "Wingdings"; if there is none, the index is left unchanged.
     */
    static void mapSymbolFont(ReaderState docData, RenderContext2 rs) {
        int sysfont;

        sysfont = rs.paragraphState.cells[rs.paragraphState.columnIndex].fontIndex;
        try {
            // A font index at or past span is left as it is, which keeps entries from being read
            // past span.
            if (sysfont < docData.span) {
                // Face names are decoded as ISO-8859-1 and trimmed before they are compared, so
                // padding around a name does not stop a match.
                if ((0 == (new String(docData.entries[sysfont].extra, "ISO-8859-1").trim().compareTo("Tms Rmn")))) {
                    int max = docData.span;
                    for (int fontIndex = 0; fontIndex < max; fontIndex++) {
                        if (0 == (new String(docData.entries[fontIndex].extra, "ISO-8859-1").trim().compareTo("Wingdings"))) {
                            rs.paragraphState.cells[rs.paragraphState.columnIndex].fontIndex = fontIndex;
                            break;
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
    }

    // Writes the number or bullet text that opens a list paragraph, followed by its tab or space.
    static void writeListField(ReaderState reader, RenderContext2 context, DocEntry item, byte type, boolean next, int skipWide) {
        int j = 0;
        int k = 0;
        int fntId = context.clipId;
        char[] content = new char[64];
        int m = 0;
        byte[] tabBytes = new byte[1];
        byte[] spaceBytes = new byte[1];
        byte[] quoteSpace = new byte[2];
        byte[] tmpBytes = new byte[2];
        tabBytes[0] = (byte) 9;
        spaceBytes[0] = (byte) 32;
        quoteSpace[0] = (byte) 34;
        quoteSpace[1] = (byte) 32;
        int pp = 0;
        boolean keepFormat = context.paragraphState.inTable;
        int editSection = context.paragraphState.listId - 1;
        if (editSection > reader.groupCount - 1) {
            editSection = 0;
        }
        byte listLevel = (byte) context.paragraphState.listLevel;
        if (reader.blocks != null) {
            if (context.paragraphState.listId - 1 < reader.sectionCount) {
                editSection = findIndexByKey(reader.sections, reader.groupCount, reader.blocks[context.paragraphState.listId - 1].offset);
            } else {
                editSection = findIndexByKey(reader.sections, reader.groupCount, reader.blocks[editSection].offset);
            }
        }
        if (null == new Block2()) {
            return;
        }
        Block2 block = null;
        if (listLevel >= 0 && listLevel < reader.sections[editSection].rows.length) {
            block = reader.sections[editSection].rows[listLevel];
        }
        context.paragraphState.spacing.value = 0.0;
        if (context.paragraphState.inTable) {
            context.paragraphState.zOrder = context.paragraphState.margins.right;
        } else {
            context.paragraphState.zOrder = context.footerLayout.pageSize.width - context.footerLayout.pageMargins.right;
        }
        context.pageOrigin.x = context.paragraphState.spacing.value;
        if (block != null) {
            if (0 < block.offset) {
                parseParagraphRecords(reader, context, block.first, 0, context.paragraphState, block.offset, 0);
            }
            if (listLevel < reader.sections[editSection].header.widths.length && reader.sections[editSection].header.widths[listLevel] != 4095) {
                int i = -1;
                short styleId = reader.sections[editSection].header.widths[listLevel];
                for (int jj = 0; jj < reader.groupCount; jj++) {
                    if (styleId == reader.groups[jj].cellState.styleIndex) {
                        i = jj;
                        break;
                    }
                }
                if (i >= 0 && i <= reader.groupCount) {
                    parseParagraphRecords(reader, context, reader.groups[i].payloadB, 0, context.paragraphState, reader.groups[i].countC, 0);
                }
            }
            if (0 < block.firstLength) {
                parseParagraphRecords(reader, context, block.second, 0, context.paragraphState, block.firstLength, 0);
            }
        }
        if (null != item.data) {
            byte[] font = item.data;
            short firstWord = byte2Short(font, j, false);
            int length;
            if (0 == firstWord) {
                j++;
                int count = byte2Short(font, j, false);
                j += 3;
                count--;
                length = count * 2;
            } else {
                j += 3;
                length = firstWord * 2;
                length -= 3;
            }
            parseParagraphRecords(reader, context, font, j, context.paragraphState, length, 0);
        }
        if (!context.paragraphState.inTable && skipWide != 0) {
            if (context.paragraphState.spaceBefore > 0.0d) {
                if (reader.counter == 0) {
                    if (context.zoom < context.paragraphState.spaceBefore) {
                        context.pageOrigin.y += context.paragraphState.spaceBefore - context.zoom;
                    }
                } else {
                    context.pageOrigin.y += context.paragraphState.spaceBefore;
                }
            }
            context.lineWidth = context.lineHeight;
        }
        context.ready = true;
        context.afterTab = false;
        if (context.paragraphState.inTable || 0.0 == context.pageOrigin.x || Math.round(context.pageOrigin.x) == context.footerLayout.pageSize.width - context.footerLayout.pageMargins.right) {
            Attributes cellCopy = context.paragraphState.cells[context.paragraphState.columnIndex].copy();
            if (block != null) {
                parseRecords(context, block.third, 0, context.paragraphState.cells[context.paragraphState.columnIndex], block.thirdLength, (byte) 0, 0);
                parseRecords(context, block.fourth, 0, context.paragraphState.cells[context.paragraphState.columnIndex], block.secondLength, (byte) 0, 0);
            }
            context.paragraphState.cells[context.paragraphState.columnIndex].keepLines = false;
            context.paragraphState.cells[context.paragraphState.columnIndex].pageBreak = false;
            if (type == 0 && block != null) {
                if (5 > (block.header.kind & 255)) {
                    for (int idx = listLevel + 1; idx < 9; idx++) {
                        reader.sections[editSection].rows[idx].header.counter = (short) reader.sections[editSection].rows[idx].header.offset;
                    }
                    for (int idx = 0; idx < 64; idx++) {
                        content[idx] = '\u0000';
                    }
                    int outPos = 0;
                    int levelIdx = 0;
                    for (int pos = 0; pos < block.code && pos < block.tail.length && outPos < content.length - 1; pos += 2) {
                        if (9 < block.tail[pos]) {
                            content[outPos++] = (char) block.tail[pos];
                        } else if (levelIdx < block.header.names.length && 0 != block.header.names[levelIdx]) {
                            // Placeholder bytes in the level text refer to the level whose counter is shown
                            int placeholder = (block.header.names[levelIdx] - 1) * 2;
                            if (placeholder < 0 || placeholder >= block.tail.length) {
                                levelIdx++;
                                continue;
                            }
                            byte refLevel = block.tail[placeholder];
                            if (refLevel < 0 || refLevel >= reader.sections[editSection].rows.length || refLevel >= item.table.length) {
                                levelIdx++;
                                continue;
                            }
                            int number;
                            if (context.paragraphState.inTable) {
                                if (refLevel < listLevel) {
                                    if (reader.sections[editSection].rows[refLevel].header.offset < reader.sections[editSection].rows[refLevel].header.counter) {
                                        number = reader.sections[editSection].rows[refLevel].header.counter - 1;
                                    } else {
                                        number = reader.sections[editSection].rows[refLevel].header.offset;
                                    }
                                } else {
                                    number = reader.sections[editSection].rows[refLevel].header.counter;
                                }
                            } else if (false == context.inText && false == next) {
                                if (refLevel < listLevel) {
                                    if (reader.sections[editSection].rows[refLevel].header.offset < reader.sections[editSection].rows[refLevel].header.counter) {
                                        number = reader.sections[editSection].rows[refLevel].header.counter - 1;
                                    } else {
                                        number = reader.sections[editSection].rows[refLevel].header.offset;
                                    }
                                } else {
                                    number = reader.sections[editSection].rows[refLevel].header.counter;
                                }
                                item.table[refLevel] = number;
                            } else {
                                number = item.table[refLevel];
                            }
                            if (2 >= reader.sections[editSection].rows[listLevel].header.kind) {
                                char[] digits = String.valueOf(number).toCharArray();
                                int digitCount = Math.min(digits.length, content.length - 1 - outPos);
                                System.arraycopy(digits, 0, content, outPos, digitCount);
                                outPos += digitCount;
                            } else if (3 == reader.sections[editSection].rows[listLevel].header.kind) {
                                content[outPos++] = (char) (number - 1 + 65);
                            } else {
                                content[outPos++] = (char) (number - 1 + 97);
                            }
                            switch (block.header.kind) {
                                case 0:
                                    break;
                                case 1:
                                    {
                                        outPos += toRoman(content, true, number);
                                        int converted = 1;
                                        break;
                                    }
                                case 2:
                                    {
                                        outPos += toRoman(content, false, number);
                                        int converted = 1;
                                        break;
                                    }
                                case 3:
                                    {
                                        byte letter = (byte) (block.header.offset - 1 + 65);
                                        break;
                                    }
                                case 4:
                                    {
                                        byte letter = (byte) (block.header.offset - 1 + 97);
                                        break;
                                    }
                                default:
                                    {
                                        itoa(number, content, 10);
                                        int len = number / 10;
                                        while (len > 0) {
                                            len /= 10;
                                            outPos++;
                                        }
                                        break;
                                    }
                            }
                            levelIdx++;
                        }
                    }
                    int drawPos = 0;
                    while (drawPos < content.length && '\u0000' != content[drawPos]) {
                        tmpBytes[0] = (byte) content[drawPos++];
                        TextLayout.drawCharacter(reader, context, tmpBytes, 1, 1, 0);
                    }
                    if (context.paragraphState.inTable) {
                        if (true == context.inText && true == next) {
                            block.header.counter++;
                        }
                    } else if (false == context.inText) {
                        block.header.counter++;
                    }
                } else if (null != block.tail) {
                    for (int pos = 0; pos < block.code && pos + 1 < block.tail.length; pos += 2) {
                        if (240 == (block.tail[pos + 1] & 255)) {
                            TextLayout.drawCharacter(reader, context, quoteSpace, 1, 1, 1);
                        } else {
                            context.paragraphState.cells[context.paragraphState.columnIndex].tabCount = context.paragraphState.cells[context.paragraphState.columnIndex].border;
                            mapSymbolFont(reader, context);
                            tmpBytes[0] = block.tail[pos];
                            tmpBytes[1] = block.tail[pos + 1];
                            TextLayout.drawCharacter(reader, context, tmpBytes, 1, 1, 1);
                        }
                    }
                    if (0 < block.header.names[0] && listLevel < item.table.length) {
                        for (int idx = listLevel + 1; idx < 9; idx++) {
                            reader.sections[editSection].rows[idx].header.counter = (short) reader.sections[editSection].rows[idx].header.offset;
                        }
                        int number;
                        if (false == context.inText && false == next) {
                            if (reader.sections[editSection].rows[listLevel].header.offset < reader.sections[editSection].rows[listLevel].header.counter) {
                                number = reader.sections[editSection].rows[listLevel].header.counter;
                            } else {
                                number = reader.sections[editSection].rows[listLevel].header.offset;
                            }
                            item.table[listLevel] = number;
                            block.header.counter++;
                        } else {
                            number = item.table[listLevel];
                        }
                        switch (block.header.kind) {
                            case 22:
                                {
                                    byte[] s = new DecimalFormat("00").format(number).getBytes();
                                    tmpBytes[0] = s[0];
                                    TextLayout.drawCharacter(reader, context, tmpBytes, 1, 1, 0);
                                    tmpBytes[0] = s[1];
                                    TextLayout.drawCharacter(reader, context, tmpBytes, 1, 1, 0);
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                }
                if (0 == block.header.flags) {
                    TextLayout.drawCharacter(reader, context, tabBytes, 1, 1, 0);
                    context.afterTab = true;
                    if (0 == context.paragraphState.indentRight) {
                        context.paragraphState.spacing.value = context.pageOrigin.x;
                    }
                    context.paragraphState.shadowX = context.pageOrigin.x;
                } else if (1 == block.header.flags) {
                    TextLayout.drawCharacter(reader, context, spaceBytes, 1, 1, 0);
                    context.paragraphState.shadowX = context.pageOrigin.x;
                } else {
                    context.paragraphState.shadowX = context.pageOrigin.x;
                }
            }
            context.paragraphState.cells[context.paragraphState.columnIndex] = cellCopy.copy();
        }
        context.paragraphState.inTable = keepFormat;
        if (word_is_pap_rtl(context)) {
            context.paragraphState.shadowX = 0.0d;
        }
    }

    // Expands the quoted date/time picture starting near buf[i] into nbuf at k, using the current date.
    static void formatDateField(byte[] buf, int i, byte[] nbuf, int k) {
        Date today = new Date();
        while (34 != buf[i] && 20 != buf[i]) {
            i++;
        }
        if (20 == buf[i]) {
            return;
        }
        i++;
        while (34 != buf[i]) {
            if (0 == SnbdUtil.strncmp(buf, i, "MMMM", 4)) {
                i += 4;
                switch (today.getMonth()) {
                    case 0:
                        System.arraycopy("January".getBytes(), 0, nbuf, k, 7);
                        k += 7;
                        continue;
                    case 1:
                        System.arraycopy("February".getBytes(), 0, nbuf, k, 8);
                        k += 8;
                        continue;
                    case 2:
                        System.arraycopy("March".getBytes(), 0, nbuf, k, 5);
                        k += 5;
                        continue;
                    case 3:
                        System.arraycopy("April".getBytes(), 0, nbuf, k, 5);
                        k += 5;
                        continue;
                    case 4:
                        System.arraycopy("May".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 5:
                        System.arraycopy("June".getBytes(), 0, nbuf, k, 4);
                        k += 4;
                        continue;
                    case 6:
                        System.arraycopy("July".getBytes(), 0, nbuf, k, 4);
                        k += 4;
                        continue;
                    case 7:
                        System.arraycopy("August".getBytes(), 0, nbuf, k, 6);
                        k += 6;
                        continue;
                    case 8:
                        System.arraycopy("September".getBytes(), 0, nbuf, k, 9);
                        k += 9;
                        continue;
                    case 9:
                        System.arraycopy("October".getBytes(), 0, nbuf, k, 7);
                        k += 7;
                        continue;
                    case 10:
                        System.arraycopy("November".getBytes(), 0, nbuf, k, 8);
                        k += 8;
                        continue;
                    case 11:
                        System.arraycopy("December".getBytes(), 0, nbuf, k, 8);
                        k += 8;
                        continue;
                    default:
                        continue;
                }
            }
            if (0 == SnbdUtil.strncmp(buf, i, "MMM", 3)) {
                i += 3;
                switch (today.getMonth()) {
                    case 0:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 1:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 2:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 3:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 4:
                        System.arraycopy("May".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 5:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 6:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 7:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 8:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 9:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 10:
                        System.arraycopy("".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    case 11:
                        System.arraycopy("Dec".getBytes(), 0, nbuf, k, 3);
                        k += 3;
                        continue;
                    default:
                        continue;
                }
            }
            if (0 == SnbdUtil.strncmp(buf, i, "MM", 2)) {
                Integer toInt = new Integer(today.getMonth() + 1);
                if (10 > toInt.intValue()) {
                    nbuf[k++] = (byte) 48;
                }
                System.arraycopy(toInt.toString().getBytes(), 0, nbuf, k, toInt.toString().length());
                k += toInt.toString().length();
                i += 2;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "", 1)) {
                Integer toInt = new Integer(today.getMonth() + 1);
                System.arraycopy(toInt.toString().getBytes(), 0, nbuf, k, toInt.toString().length());
                k += toInt.toString().length();
                i++;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "dddd", 4)) {
                i += 4;
                switch (today.getDay()) {
                    case 0:
                        System.arraycopy("Sunday".getBytes(), 0, nbuf, k, 6);
                        k += 6;
                        continue;
                    case 1:
                        System.arraycopy("Monday".getBytes(), 0, nbuf, k, 6);
                        k += 6;
                        continue;
                    case 2:
                        System.arraycopy("Tuesday".getBytes(), 0, nbuf, k, 7);
                        k += 7;
                        continue;
                    case 3:
                        System.arraycopy("Wednesday".getBytes(), 0, nbuf, k, 9);
                        k += 9;
                        continue;
                    case 4:
                        System.arraycopy("Thursday".getBytes(), 0, nbuf, k, 8);
                        k += 8;
                        continue;
                    case 5:
                        System.arraycopy("Friday".getBytes(), 0, nbuf, k, 6);
                        k += 6;
                        continue;
                    case 6:
                        System.arraycopy("Saturday".getBytes(), 0, nbuf, k, 8);
                        k += 8;
                        continue;
                    default:
                        continue;
                }
            }
            if (0 == SnbdUtil.strncmp(buf, i, "dd", 2)) {
                Integer toInt = new Integer(today.getDate());
                if (10 > toInt.intValue()) {
                    nbuf[k++] = (byte) 48;
                }
                System.arraycopy(toInt.toString().getBytes(), 0, nbuf, k, toInt.toString().length());
                k += toInt.toString().length();
                i += 2;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "", 1)) {
                Integer toInt = new Integer(today.getDate());
                System.arraycopy(toInt.toString().getBytes(), 0, nbuf, k, toInt.toString().length());
                k += toInt.toString().length();
                i++;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "yyyy", 4)) {
                System.arraycopy(new Integer(today.getYear() + 1900).toString().getBytes(), 0, nbuf, k, 4);
                k += 4;
                i += 4;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "yy", 2)) {
                System.arraycopy(new Integer(today.getYear() + 1900).toString().getBytes(), 2, nbuf, k, 2);
                k += 2;
                i += 2;
                continue;
            }
            if (104 == buf[i]) {
                i++;
                int t;
                if (12 < today.getHours()) {
                    t = today.getHours() - 12;
                } else {
                    t = today.getHours();
                }
                Integer toInt2 = new Integer(t);
                System.arraycopy(toInt2.toString().getBytes(), 0, nbuf, k, toInt2.toString().length());
                k += toInt2.toString().length();
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "HH", 2)) {
                Integer hours = new Integer(today.getHours());
                if (10 > hours.intValue()) {
                    nbuf[k++] = (byte) 48;
                }
                System.arraycopy(hours.toString().getBytes(), 0, nbuf, k, hours.toString().length());
                k += hours.toString().length();
                i += 2;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "mm", 2)) {
                Integer min2 = new Integer(today.getMinutes());
                if (10 > min2.intValue()) {
                    nbuf[k++] = (byte) 48;
                }
                System.arraycopy(min2.toString().getBytes(), 0, nbuf, k, min2.toString().length());
                k += min2.toString().length();
                i += 2;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "ss", 2)) {
                Integer sec = new Integer(today.getSeconds());
                if (10 > sec.intValue()) {
                    nbuf[k++] = (byte) 48;
                }
                System.arraycopy(sec.toString().getBytes(), 0, nbuf, k, sec.toString().length());
                k += sec.toString().length();
                i += 2;
                continue;
            }
            if (0 == SnbdUtil.strncmp(buf, i, "", 5)) {
                i += 5;
                if (11 < today.getHours()) {
                    System.arraycopy("".getBytes(), 0, nbuf, k, 2);
                    continue;
                }
                System.arraycopy("".getBytes(), 0, nbuf, k, 2);
                continue;
            }
            nbuf[k] = buf[i];
            i++;
            k++;
        }
    }

    static int writeNumberText(char[] nbuf, RenderContext2 context) {
        int temp = context.charWidth + 1;
        int len;
        if (context.footerLayout.numberFormat == '\u0001') {
            len = toRoman(nbuf, true, temp);
        } else if (context.footerLayout.numberFormat == '\u0002') {
            len = toRoman(nbuf, false, temp);
        } else {
            itoa(temp, nbuf, 10);
            for (len = 0; nbuf[len] != '\u0000'; len++) {}
        }
        return len;
    }

    public static int word_get_pap_headinglevel(ReaderState reader, RenderContext2 context) {
        int i = 0;
        byte[] headingcontent = new String("").getBytes();
        byte[] temp = new byte[14];
        for (int i2 = 0; i2 < 14; i2++) {
            temp[i2] = headingcontent[i2];
        }
        byte[] content_buf_s = new byte[32];
        int j = context.paragraphState.lineSpacing;
        if (j >= 0 && j < reader.groupCount) {
            content_buf_s = reader.groups[j].payloadA;
        }
        byte[] arrcontent_buf_s = new byte[14];
        for (int i2 = 0; i2 < 14; i2++) {
            arrcontent_buf_s[i2] = content_buf_s[i2];
        }
        if (content_buf_s != null && Arrays.equals(arrcontent_buf_s, temp)) {
            i = (content_buf_s[16] & 0xff) - 48;
        }
        return i;
    }

    public static int word_get_auto_legal_number(int[] number, byte[] num_str, int numlevel) {
        int byte_index = 0;
        DecimalFormat myFormatter = new DecimalFormat("#.");
        for (int i = 0; i < numlevel; i++) {
            String output = myFormatter.format(number[i]);
            for (int j = 0; j < output.length(); j++) {
                num_str[byte_index] = (byte) output.charAt(j);
                byte_index++;
            }
        }
        return 0;
    }

        
        static int applyAdvanceField ( RenderContext2 rs, byte [] buff, int offset, int inc ) {
                  byte [] fieldName = new byte[10];
                  byte [] numBuff = new byte[10];
                  int fieldIndex = 0, i, result;
                  int skip = 0;
                  int size = 7;
                  byte c = 0;
                  String tempStr = null;
                  byte [] advanceBytes = null;

                  tempStr = new String ( "ADVANCE" );
                  advanceBytes = tempStr.getBytes ();

                  byte [] fieldPrefix = new byte[7];

                  offset++;
                  if ( 1 == inc )
                          offset++;

                  for ( i=0; i<size; i++ ) {
                          fieldName[i] = buff [offset+i+skip];
                          if ( 1 == inc )
                                  skip++;
                  }

                  for ( i=0; i<size; i++ )
                          fieldPrefix[i] = fieldName[i];

                  if ( Arrays.equals ( fieldPrefix, advanceBytes) ) {
                          size += 2;
                          if ( 1 == inc )
                                  c = buff [offset+size*2];
                          else
                                  c = buff [offset+size];

                          i=0;
                          if ( 1 == inc )
                                  fieldIndex = offset+(size+1)*2;
                          else
                                  fieldIndex = offset+(size+1);
                          while ( buff[fieldIndex] != 21 ) {
                                  numBuff [i] = buff [fieldIndex];
                              i++;
                                  fieldIndex++;
                              if ( 1 == inc )
                                  fieldIndex++;
                              if ( i>=9 ) break;
                          }
                          numBuff [i] = 0;
                          result = atoi(numBuff)*rs.dpi/72;
                          switch ( c ) {
                          case 'd':
                                  rs.padding.value += result;
                                  rs.widths[rs.decodeIndex] = 0;
                                  rs.decodeIndex++;
                                  break;
                          case 'u':
                                  rs.padding.value -= result;
                                  rs.widths[rs.decodeIndex] = 0;
                                  rs.decodeIndex++;
                                  break;
                          case 'l':
                                  rs.widths[rs.decodeIndex] = -result;
                                  rs.paragraphState.shadowW += -result;
                                  rs.decodeIndex++;
                                  break;
                          case 'r':
                                  rs.widths[rs.decodeIndex] = result;
                                  rs.paragraphState.shadowW += 0+result;
                                  rs.decodeIndex++;
                                  break;
                          case 'x':
                                  rs.widths[rs.decodeIndex] = (int)(result-rs.paragraphState.widthPt-rs.paragraphState.cellWidth-rs.paragraphState.shadowX-rs.paragraphState.shadowW);
                                  rs.paragraphState.shadowW += rs.widths[rs.decodeIndex];
                                  rs.decodeIndex++;
                                  break;
                          case 'y':
                                  rs.padding.value += result - rs.paragraphState.margins.start - rs.padding.value;
                                  rs.widths[rs.decodeIndex] = 0;
                                  rs.decodeIndex++;
                                  break;
                          default:
                              rs.widths[rs.decodeIndex] = 0;
                                  rs.decodeIndex++;
                              break;
                }
            }

            return 0;
        }

        static int processFieldRun( int type, int inc, int startpos, byte [] buff, int offset, int table, ReaderState pageContext, RenderContext2 rs, int readSz) {
          int i = 0, index = 0, fieldW = 0, level = 0, found = 0, done = 0;
          byte text = 0;
          byte [] temp = new byte[32];
          int curstartpos = startpos;
          int startOffset = offset;
          ObjectTable pM = pageContext.document;

          try {
                  Index rp[];
                  int little;
                  if ( 0 == table ) {
                          rp = pM.pens;
                          little = pM.penCount;
                  } else {
                          rp = pM.tables;
                          little = pM.penTotal;
                          startpos -= inc;
                  }
                  for ( ; i<little && found == 0; i++ ) {
                          if ( rs.hasStroke || rs.hasShadow ) {
                                  if ( curstartpos == rp[i].start ) {
                                          index = i;
                                          found = 1;
                                   }
                          } else {
                                  if ( startpos == rp[i].start ) {
                                          index = i;
                                          found = 1;
                                  }
                          }
                  }

                  if ( 19 == (buff2Byte(buff,offset)&0x1f) ) {
                          if ( found == 0 ) {
                                  // look for a PAGE or NUMPAGES field code
                                  for ( int k=0; k<10; k++ ){
                                          if ( buff[offset+k] == 20 || buff[offset+k] == 21 )
                                                  break;
                                          if ( 0 == readSz ) {
                                                  if ( buff[offset+k+1]==80 && buff[offset+k+2]==65 && buff[offset+k+3]==71 && buff[offset+k+4]==69 && buff[offset+k+5]==32 ) {
                                                          found = 1;
                                                          text = 23+10;
                                                          break;
                                                  }
                                                  if ( buff[offset+k+1]==78 && buff[offset+k+2]==85 && buff[offset+k+3]==77 && buff[offset+k+4]==80 && buff[offset+k+5]==65
                                                          && buff[offset+k+6]==71 && buff[offset+k+7]==69 && buff[offset+k+8]==83 ) {
                                                          found = 1;
                                                          text = 23+3;
                                                          break;
                                                  }
                                          } else {
                                                  if ( buff[offset+k]==80 && buff[offset+k+2]==65 && buff[offset+k+4]==71 && buff[offset+k+6]==69 ) {
                                                          found = 1;
                                                          text = 23+10;
                                                          break;
                                                  }
                                                  if ( buff[offset+k]==78 && buff[offset+k+2]==85 && buff[offset+k+4]==77 && buff[offset+k+6]==80 && buff[offset+k+8]==65
                                                           && buff[offset+k+10]==71 && buff[offset+k+12]==69 && buff[offset+k+14]==83 ) {
                                                          found = 1;
                                                          text = 23+3;
                                                          break;
                                                  }
                                                  k++;
                                          }
                                  }
                          } else {
                                  text = rp[index].record.value;
                          }

                          if ( 0 != found ) {
                                fieldW = 0;
                                if ( rp != null ) {
                                    fieldW = rp[index].end - rp[index].start;
                                }
                                if ( true == rs.hasShadow && rp != null ) {
                                    text = rp[index].record.value;
                                }
                                if ( text != 84 ) {
                                    rs.widths[rs.decodeIndex] = 0;
                                    rs.decodeIndex++;
                                }
                                fieldSwitch:
                                switch ( text ) {
                                case 6: {
                                        int runE = 0, runW = 0, r = index, nest = 0;
                                        if ( rp != null ) {
                                                for ( ; r<little; r++ ) {
                                                        if ( rp [ r ].record.kind == 19 )
                                                                nest++;
                                                        if ( rp [ r ].record.kind == 21 && --nest <= 0 )
                                                                break;
                                                        if ( rp [ r ].start >= runE ) {
                                                                runW += rp [ r ].end - rp [ r ].start;
                                                                runE = rp[r].end;
                                                        }
                                                }
                                        }

                                        fieldW = 0;
                                        int col = rs.paragraphState.columnIndex;
                                        int j;
                                        for ( j=0; rs.paragraphState.cells[col].text[offset+j] != 19 && j<rs.paragraphState.cells[col].length; j++ )
                                                ;
                                        int pos = 0 - j;
                                        do {
                                                if ( pos >= runW )
                                                        break fieldSwitch;
                                                if ( !rs.paragraphState.cells[col].fixed ) {
                                                        if ( pos < 0 )
                                                                pos = 0;
                                                        for ( int q=0; q<rs.paragraphState.cells[col].length; q++ )
                                                                buff [ offset+pos+q] = 0;
                                                } else {
                                                        fieldW = pos;
                                                }
                                                pos += rs.paragraphState.cells[col].length;
                                                col++;
                                        } while ( col < rs.paragraphState.columnCount );

                                        for ( int q=pos;q<fieldW; q++ )
                                                buff [ offset + q ] = 0;

                                        break;
                                }
                                case 37:
                                        rs.indentD = text;
                                case 13:
                                case 67:
                                case 88:
                                           rs.paragraphState.cells[rs.paragraphState.columnIndex].marked = true;
                                default: {
                                        int width = fieldW;
                                        fieldW = 0;
                                        int q = 0;
                                        int col = rs.paragraphState.columnIndex;
                                        int n = rs.paragraphState.cells[col].start;
                                        while ( buff [ n ] != buff[offset] && q < rs.paragraphState.cells[col].length ) {
                                                n++;
                                                q++;
                                                if ( 1 == readSz ) {
                                                        n++;
                                                        q++;
                                                }
                                        }
                                        while ( done == 0 && ( fieldW != width || (buff[offset]!=21 && buff[offset]!=20) ) ) {
                                                switch ( buff[offset]&0xff ) {
                                                case 19:
                                                        offset++;
                                                        fieldW++;
                                                        level++;
                                                        q++;
                                                        break;
                                                case 20:
                                                        if ( 1 < level ) {
                                                              offset++;
                                                              fieldW++;
                                                              q++;
                                                              break;
                                                        }
                                                        done = 1;
                                                        break;
                                                case 21:
                                                        if ( 1 < level ) {
                                                              level--;
                                                              offset++;
                                                              fieldW++;
                                                              q++;
                                                              break;
                                                        }
                                                        done = 1;
                                                        break;
                                                default:
                                                        if ( ( rs.indentD != 95 && rs.indentD != 58 && rs.indentD != 83 ) || !rs.paragraphState.cells[col].fixed ) {
                                                                buff[offset] = 0;
                                                                fieldW++;
                                                        }
                                                        offset++;
                                                        q++;
                                                        break;
                                                }
                                                if ( rs.paragraphState.columnCount != col && null != rs.paragraphState.cells[col] && rs.paragraphState.cells[col].length == q ) {
                                                        col++;
                                                        q = 0;
                                                }
                                        }
                                        break;
                                }
                                case 26: {
                                        if ( true == rs.underlineFlag && true == rs.paragraphState.inTable ) {
                                                rs.indentD = text;
                                                break;
                                        }
                                        offset++;
                                        if ( 1 == readSz )
                                                offset++;
                                        char [] digits = new char[32];
                                        itoa(rs.charHeight, digits, 10);
                                        int j;
                                        for ( j=0; '\0' != digits[j]; j++ ) {
                                                buff [ offset++ ] = (byte)digits[j];
                                                if ( 1 == readSz )
                                                        buff [ offset++ ] = 0;
                                        }
                                        int k=j;
                                        for ( ; j < fieldW-1; j++ )
                                                buff[offset++] = 0;
                                        buff[offset] = 0;
                                        offset++;
                                        fieldW = k;
                                        while ( 21 != buff2Byte(buff,offset) ) {
                                                buff[offset++] = 0;
                                        }
                                        rs.indentD = text;
                                        break;
                                }
                                case 31:
                                case 32: {
                                        if ( true == rs.underlineFlag && true == rs.paragraphState.inTable )
                                                break;
                                        if ( 0 != readSz ) {
                                                // compact the wide characters to single bytes
                                                for ( int j=0; buff[j*2+offset]!=21; j++ )
                                                        buff[j+offset] = buff[j*2+offset];
                                        }
                                        formatDateField ( buff, offset, temp, 0);

                                        offset++;
                                        int j;
                                        for ( j=0; 0 != temp[j]; j++ ) {
                                                if ( 0!=readSz ) {
                                                       buff[offset] = 0;
                                                       offset++;
                                                }
                                                buff[offset] = temp[j];
                                                offset++;
                                        }
                                        fieldW = offset-startOffset;

                                        while ( 21 != buff2Byte(buff,offset) ) {
                                                buff[offset++] = 0;
                                                j++;
                                        }
                                        rs.indentD = text;
                                        break;
                                }
                                case 33: {
                                        if ( true == rs.underlineFlag && true == rs.paragraphState.inTable ) {
                                                rs.indentD = text;
                                                break;
                                        }
                                        if ( true == rs.paragraphState.inTable && true == rs.hasShadow ) {
                                            buff[offset] = 0;
                                        }
                                        offset++;
                                        if ( 1 == readSz )
                                            offset++;
                                        char [] digits = new char[32];
                                        itoa(rs.charWidth+1, digits, 10);
                                        writeNumberText ( digits, rs );
                                        rs.paragraphState.hAlign = 1;
                                        fieldW=1;
                                        int j=0;
                                        int k=0;
                                        int p=0;

                                        for ( int n=0; n<1000; n++ ) {
                                            if ( buff[offset+n] == 20 ) {
                                                k = 1;
                                                if ( 1 == readSz )
                                                    n++;
                                            } else if ( 0 == k ) {
                                                buff[offset+n] = 0;
                                                if ( 1 == readSz )
                                                    n++;
                                            } else if ( 48 <= (buff[offset+n]&0xff) &&  (buff[offset+n]&0xff) <= 122 ) {
                                                if ( 0 == p ) {
                                                    p = 1;
                                                    int q = 0;
                                                    while ( '\0' != digits[q] && j<=n && buff[offset+j] != 20  ) {
                                                            buff[offset+(j++)] = (byte)digits[q++];
                                                            if ( 1 == readSz )
                                                                    j++;
                                                    }
                                                }
                                                if ( j <= n ) {
                                                    buff[offset+n] = 0;
                                                }
                                            } else {
                                                if ( buff[offset+n] == 21 ) {
                                                        if ( buff[offset+n+1] == 13 )
                                                            buff[offset+n+1] = 0;
                                                        break;
                                                }
                                                if ( j<= n && buff[offset+j] != 20 ) {
                                                        buff[offset+j] = buff[offset+n];
                                                        j++;
                                                }
                                                buff[offset+n] = 0;
                                            }
                                        }
                                        rs.indentD = text;
                                        break;
                                }
                                case 53: {
                                        if ( true == rs.underlineFlag && true == rs.paragraphState.inTable ) {
                                                rs.indentD = text;
                                                break;
                                        }
                                        offset++;
                                        if ( 1 == readSz )
                                                offset++;
                                        for ( int j=0; j<32; j++ )
                                                temp[j] = 0;
                                        int headingLevel = word_get_pap_headinglevel ( pageContext, rs );
                                        if ( headingLevel > 0 && headingLevel <= 9 ) {
                                                rs.headingNumbers[headingLevel-1]++;
                                                for ( int j=headingLevel; j<9; j++ )
                                                        rs.headingNumbers[j]=0;
                                                rs.leading = 1;
                                                word_get_auto_legal_number ( rs.headingNumbers, temp, headingLevel );
                                        }
                                        for ( int j=0; 0 != temp[j]; j++ ) {
                                                buff[offset++] = temp[j];
                                              if ( 1 == readSz )
                                                      buff[offset++] = 0;
                                        }
                                        while ( 21 != buff2Byte(buff,offset) ) {
                                                buff[offset++] = 0;
                                        }
                                        rs.indentD = text;
                                        break;
                                }
                                case 58: {
                                        rs.indentD = text;
                                        int col = rs.paragraphState.columnIndex;
                                        int j;
                                        for ( j=0; rs.paragraphState.cells[col].text[rs.paragraphState.cells[col].start+j] != 19 && j<rs.paragraphState.cells[col].length; j++ ) ;
                                        int k = 0 - j;
                                        do {
                                                if ( k >= fieldW )
                                                        break;
                                                if ( !rs.paragraphState.cells[col].fixed ) {
                                                        if ( k < 0 )
                                                                k = 0;
                                                        for ( int q=0; q<rs.paragraphState.cells[col].length; q++ )
                                                                buff[ offset + k + q] = 0;
                                                }
                                                k += rs.paragraphState.cells[col].length;
                                                col++;
                                        } while ( col < rs.paragraphState.columnCount );
                                        break;
                                }
                                case 70: {
                                        int col = rs.paragraphState.columnIndex;
                                        int j;
                                        for ( j=0; rs.paragraphState.cells[col].text[rs.paragraphState.cells[col].start+j] != 19 && j<rs.paragraphState.cells[col].length; j++ ) ;
                                        int k = 0 - j;
                                        do {
                                                if ( k >= fieldW + 1000 )
                                                        break;
                                                if ( !rs.paragraphState.cells[col].fixed ) {
                                                        if ( k < 0 )
                                                                k = 0;
                                                        for ( int q=0; q<rs.paragraphState.cells[col].length; q++ )
                                                                buff[ offset + k + q] = 0;
                                                } else {
                                                        if ( buff[offset+k] == 1 ) {
                                                                fieldW = k;
                                                                break;
                                                        }
                                                }
                                                k += rs.paragraphState.cells[col].length;
                                                col++;
                                        } while ( col < rs.paragraphState.columnCount );
                                        break;
                                }
                                case 71: {
                                        fieldW = 1;
                                        for ( int j=0; j<1000 && buff[offset+j] != 21; j++ ) {
                                                if ( buff[offset+j] == 1 ) {
                                                        rs.indentD = rp[index].record.value;
                                                } else if ( (buff[offset+j]&0xff) >= 32 && (buff[offset+j]&0xff) <= 122 ) {
                                                        buff[offset+j] = 0;
                                                }
                                        }
                                        break;
                                }
                                case 83: {
                                        rs.indentD = text;
                                        int col = rs.paragraphState.columnIndex;
                                        int j;
                                        for ( j=0; rs.paragraphState.cells[col].text[rs.paragraphState.cells[col].start+j] != 19 && j<rs.paragraphState.cells[col].length; j++ ) ;
                                        int k = 0 - j;
                                        do {
                                                if ( k >= fieldW )
                                                        break;
                                                if ( !rs.paragraphState.cells[col].fixed ) {
                                                        if ( k < 0 )
                                                                k = 0;
                                                        for ( int q=0; q<rs.paragraphState.cells[col].length; q++ )
                                                                buff[ offset + k + q] = 0;
                                                } else {
                                                        if ( buff[offset+k] == 1 ) {
                                                                fieldW = k;
                                                                break;
                                                        }
                                                }
                                                k += rs.paragraphState.cells[col].length;
                                                col++;
                                        } while ( col < rs.paragraphState.columnCount );
                                        break;
                                }
                                case 84:
                                        if ( true == rs.underlineFlag && true == rs.paragraphState.inTable ) {
                                                rs.indentD = text;
                                        } else {
                                                offset++;
                                                if ( readSz == 1 )
                                                        offset++;
                                                 applyAdvanceField ( rs, buff, offset, readSz );
                                                 while ( 21 != buff2Byte(buff,offset) ) {
                                                          buff[offset++] = 0;
                                                }
                                                rs.indentD = text;
                                        }
                                        break;
                                case 95: {
                                        rs.indentD = text;
                                        int col = rs.paragraphState.columnIndex;
                                        int j;
                                        for ( j=0; rs.paragraphState.cells[col].text[offset+j] != 19 && j<rs.paragraphState.cells[col].length; j++ ) ;
                                        int k = 0 - j;
                                        do {
                                                if ( k >= fieldW )
                                                        break;
                                                if ( !rs.paragraphState.cells[col].fixed ) {
                                                        if ( k < 0 )
                                                                k = 0;
                                                        for ( int q=0; q<rs.paragraphState.cells[col].length; q++ )
                                                                buff[ offset + k + q] = 0;
                                                }
                                                k += rs.paragraphState.cells[col].length;
                                                col++;
                                        } while ( col < rs.paragraphState.columnCount );
                                        break;
                                }
                                }
                                rs.indentD = text;
                        } else { // unrecognized field sequence: blank out its contents
                            int steps = 0;
                            while ( done == 0 ) {
                                        steps++;
                                        switch ( buff[offset] & 0xff ) {
                                        case 19:
                                                offset++;
                                                fieldW++;
                                                level++;
                                                break;
                                        case 20:
                                                if ( 1 < level ) {
                                                        offset++;
                                                        fieldW++;
                                                } else {
                                                        done = 1;
                                                }
                                                break;
                                        case 21:
                                                if ( 1 < level ) {
                                                        level--;
                                                        offset++;
                                                        fieldW++;
                                                } else {
                                                        done = 1;
                                                }
                                                break;
                                        default:
                                                buff [ offset++ ] = 0;
                                                fieldW++;
                                                break;
                                        }
                                }
                         }
                }
          } catch ( Exception e ) {
                  return fieldW;
          }
            return fieldW;
       }

        static int findSectionRange( RenderContext2 rs, ObjectTable pM, int startpos, int length ) {
                  int found = 0, index = 0, i;
                  int endpos = startpos + length;

                  try {
                        rs.paragraphState.columnCount = 0;
                        while ( found == 0 && index < pM.runCount ) {
                                if( (pM.runs[index].left <= startpos) &&(pM.runs[index].top > startpos) )
                                        found = 1;
                                else
                                        index++;
                        }

                        if ( index >= pM.runCount )
                            index = pM.runCount - 1;

                        i = index;
                      found = 0;
                        while ( found == 0 && i < pM.runCount ) {
                                if ( (pM.runs[i].left >= endpos) && (pM.runs[i].top >= endpos) )
                                        found = 1;
                                else {
                                        rs.paragraphState.columnCount++;
                                        i++;
                                }
                        }
                        if ( 0 == rs.paragraphState.columnCount )
                            rs.paragraphState.columnCount = 1;
                }
                catch ( Exception e ) {
                        return -38;
                }

                return index;
          }

    /* Places the current frame from its positioning modes and arguments (given in twips) */
    static void applyLineLayout(ReaderState state, RenderContext2 ctx) {
        int ii, maxH = 0, oldY;
        int savedX, savedWidth;

        // Nothing runs unless the frame is active, so an inactive frame leaves every margin as it
        // was.
        if (true == ctx.topBorder.active) {
            if (ctx.hasFill) {
                // With a fill, the margins start again from the saved rightMargin copy, so offsets
                // added below apply to that base and not to values left over from an earlier
                // frame.
                ctx.footerLayout.pageMargins = ctx.rightMargin.copy();
            }
            ctx.topBorder.origin.x = (int) ctx.padding.x;
            ctx.topBorder.origin.y = (int) ctx.padding.y;

            switch (ctx.topBorder.mode.x) {
                case 0:
                    switch (ctx.topBorder.position.x)    /* positioning argument */
                    {
                        // -8 sets the left edge so the frame ends at the right margin. For
                        // example, a width of 1000, a right margin of 50 and a frame width of 200
                        // give left = 750.
                        case -8:
                            ctx.footerLayout.pageMargins.left = ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.right -
                                    ctx.topBorder.size.x;
                            break;
                        // -4 centres the frame on the full page width and ignores the margins. For
                        // example, 1000 / 2 - 200 / 2 = 400.
                        case -4:
                            ctx.footerLayout.pageMargins.left = ctx.footerLayout.pageSize.width / 2 - ctx.topBorder.size.x / 2;
                            break;
                        // -16 and -12 leave the horizontal placement as it is.
                        case -16:
                        case -12:
                            break;

                        default:
                            // A frame with an explicit width moves relative to the current left
                            // margin.
                            if (ctx.topBorder.size.x != 0)
                                ctx.footerLayout.pageMargins.left += ctx.topBorder.position.x * ctx.resolution / 1440;
                            else {
                                // At end of input, a positive argument is taken as an absolute
                                // left edge rather than an offset.
                                if (state.eof && 0 < ctx.topBorder.position.x)
                                    ctx.footerLayout.pageMargins.left = ctx.topBorder.position.x * ctx.resolution / 1440;
                                else
                                    ctx.footerLayout.pageMargins.left += ctx.topBorder.position.x * ctx.resolution / 1440;

                                // A zero width is widened to reach the page edge, and a left edge
                                // past the page is clamped to 0 below.
                                ctx.topBorder.size.x = ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.left;
                            }

                            if (ctx.topBorder.size.x < 0)
                                ctx.topBorder.size.x = 0;
                            break;
                    }
                    break;

                case 1:
                    switch (ctx.topBorder.position.x)    /* positioning argument */
                    {
                        case -8:
                            ctx.footerLayout.pageMargins.left = ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.right -
                                    ctx.topBorder.size.x;
                            break;
                        case -4:
                            // In this mode a centred frame with no width is given the full width
                            // between the margins rather than being centred.
                            if (ctx.topBorder.size.x != 0)
                            {
                                ctx.footerLayout.pageMargins.left = ctx.footerLayout.pageSize.width / 2 - ctx.topBorder.size.x / 2;
                            } else {
                                ctx.topBorder.size.x = ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.left - ctx.footerLayout.pageMargins.right;
                            }
                            break;
                        case -16:
                        case -12:
                            break;

                        default:
                            ctx.footerLayout.pageMargins.left += ctx.topBorder.position.x * ctx.resolution / 1440;
                            break;
                    }
                    break;
                case 2:
                    switch (ctx.topBorder.position.x)    /* absolute positioning argument */
                    {
                        case -8:
                            ctx.footerLayout.pageMargins.left = ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.right -
                                    ctx.topBorder.size.x;
                            break;
                        case -4:
                            // A nonzero width is centred first, then the width is recomputed to
                            // the right margin in every case, so the centred width does not
                            // survive.
                            if (ctx.topBorder.size.x != 0)
                            {
                                ctx.footerLayout.pageMargins.left = ctx.footerLayout.pageSize.width / 2 - ctx.topBorder.size.x / 2;
                            }
                            /* Width extends to the right margin only */
                            ctx.topBorder.size.x = ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.left - ctx.footerLayout.pageMargins.right;
                            break;
                        case -16:
                        case -12:
                            break;

                        default:
                            // In this mode the argument is an absolute left edge, computed in
                            // float and truncated, so fractional pixels are dropped.
                            ctx.footerLayout.pageMargins.left = (int) ((float) ctx.topBorder.position.x * ctx.resolution / 1440);

                            if (ctx.topBorder.size.x == 0)
                                ctx.topBorder.size.x = ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.left;

                            if (ctx.topBorder.size.x < 0)
                                ctx.topBorder.size.x = 0;
                            break;
                    }
                    break;
            }

            // When the frame fits to the right of the left edge, the right margin is derived so
            // that left + width + right equals the page width. For example, 1000 - 200 - 400 =
            // 400.
            if (ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.left >= ctx.topBorder.size.x &&
                    ctx.topBorder.size.x > 0) {
                ctx.footerLayout.pageMargins.right = ctx.footerLayout.pageSize.width - ctx.topBorder.size.x -
                        ctx.footerLayout.pageMargins.left;
            } else {
                // A zero width that does not fit is widened to the page edge with no right margin.
                // A negative or oversized width is left unchanged.
                if (ctx.topBorder.size.x == 0) {
                    ctx.topBorder.size.x = ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.left;
                    ctx.footerLayout.pageMargins.right = 0;
                }
            }

    /* - - - - - - - - - - - - */
    /*    Y Coordinate Calc    */
    /* - - - - - - - - - - - - */

            switch (ctx.topBorder.mode.y)    /* - - - - Positioning mode - - - - */
            {
                case 0:
                    switch (ctx.topBorder.position.y)    /* positioning argument */
                    {
                        // -12 places the frame so its bottom meets the bottom margin.
                        case -12:
                            ctx.footerLayout.pageMargins.top = ctx.footerLayout.pageMargins.bottom - ctx.topBorder.size.y;
                            break;
                        case -8:
                            // -8 with stroke and no height measures the height first. Margins are
                            // temporarily set to centre a zero-height frame, the region is marked,
                            // and the height is read back from tabs[tabCount]. The tabCount range
                            // check matches a 32-entry tabs table.
                            if (ctx.hasStroke && ctx.topBorder.size.y == 0) {
                                /* Measure the frame height with temporary margins */
                                oldY = ii = 0;
                                // Despite the names, savedX and savedWidth hold the top and bottom
                                // margins, and they must be restored before centring with the
                                // measured height.
                                savedX = ctx.footerLayout.pageMargins.top;
                                savedWidth = ctx.footerLayout.pageMargins.bottom;
                                ctx.footerLayout.pageMargins.top = (ctx.footerLayout.pageSize.height + ctx.footerLayout.pageMargins.top -
                                        ctx.footerLayout.pageMargins.bottom) / 2 - ctx.topBorder.size.y / 2;
                                ctx.footerLayout.pageMargins.bottom = (ctx.footerLayout.pageSize.height - ctx.topBorder.size.y -
                                        ctx.footerLayout.pageMargins.top);
                                markRegion(ctx, ctx.footerLayout.pageMargins.top, ctx.footerLayout.pageMargins.left,
                                        ctx.footerLayout.pageMargins.top + ctx.topBorder.size.y,
                                        ctx.footerLayout.pageMargins.left + ctx.topBorder.size.x);

                                if (ctx.tabCount >= 0 && ctx.tabCount < 32) {
                                    ctx.topBorder.size.y = ctx.tabs[ctx.tabCount].height;
                                }

                                // We're done with it, so restore
                                ctx.footerLayout.pageMargins.top = savedX;
                                ctx.footerLayout.pageMargins.bottom = savedWidth;
                            }
                            // Centres vertically between the margins using the height measured
                            // above, if any.
                            ctx.footerLayout.pageMargins.top = (ctx.footerLayout.pageSize.height + ctx.footerLayout.pageMargins.top -
                                    ctx.footerLayout.pageMargins.bottom) / 2 - ctx.topBorder.size.y / 2;
                            break;
                        case -4:
                            break;
                        default:
                            // Moves down relative to the current top. At end of input the origin
                            // taken from padding is also added.
                            ctx.footerLayout.pageMargins.top += ctx.topBorder.position.y * ctx.resolution / 1440;
                            if (state.eof)
                                ctx.footerLayout.pageMargins.top += ctx.topBorder.origin.y;
                            break;
                    }
                    break;
                case 1:
                    switch (ctx.topBorder.position.y) {
                        case -12:
                            // -12 in this mode aligns the frame bottom with the page bottom and
                            // ignores margins.
                            ctx.footerLayout.pageMargins.top = ctx.footerLayout.pageSize.height - ctx.topBorder.size.y;
                            break;
                        case -8:

                            if (ctx.hasStroke && ctx.topBorder.size.y == 0) {
                                /* Measure the frame height with temporary margins */
                                oldY = ii = 0;
                                savedX = ctx.footerLayout.pageMargins.top;
                                savedWidth = ctx.footerLayout.pageMargins.bottom;
                                ctx.footerLayout.pageMargins.top = ctx.footerLayout.pageSize.height / 2 - ctx.topBorder.size.y / 2;
                                ctx.footerLayout.pageMargins.bottom = (ctx.footerLayout.pageSize.height - ctx.topBorder.size.y -
                                        ctx.footerLayout.pageMargins.top);

                                markRegion(ctx, ctx.footerLayout.pageMargins.top, ctx.footerLayout.pageMargins.left,
                                        ctx.footerLayout.pageMargins.top + ctx.topBorder.size.y,
                                        ctx.footerLayout.pageMargins.left + ctx.topBorder.size.x);

                                if (ctx.tabCount >= 0 && ctx.tabCount < 32) {
                                    ctx.topBorder.size.y = ctx.tabs[ctx.tabCount].height;
                                }

                                // We're done with it, so restore
                                ctx.footerLayout.pageMargins.top = savedX;
                                ctx.footerLayout.pageMargins.bottom = savedWidth;
                            }
                            ctx.footerLayout.pageMargins.top = ctx.footerLayout.pageSize.height / 2 - ctx.topBorder.size.y / 2;
                            break;
                        case -4:
                            // -4 in this mode pins the frame to the page top.
                            ctx.footerLayout.pageMargins.top = 0;
                            break;
                        default:
                            // The argument becomes an absolute top. The measuring block below then
                            // restores that top, so the measurement does not move it.
                            ctx.footerLayout.pageMargins.top = ctx.topBorder.position.y * ctx.resolution / 1440;

                            if (ctx.hasStroke && ctx.topBorder.size.y == 0) {
                            /* Measure the frame height with temporary margins */
                                oldY = ii = 0;
                                savedX = ctx.footerLayout.pageMargins.top;
                                savedWidth = ctx.footerLayout.pageMargins.bottom;
                                ctx.footerLayout.pageMargins.top = ctx.footerLayout.pageSize.height / 2 - ctx.topBorder.size.y / 2;
                                ctx.footerLayout.pageMargins.bottom = (ctx.footerLayout.pageSize.height - ctx.topBorder.size.y -
                                        ctx.footerLayout.pageMargins.top);

                                markRegion(ctx, ctx.footerLayout.pageMargins.top, ctx.footerLayout.pageMargins.left,
                                        ctx.footerLayout.pageMargins.top + ctx.topBorder.size.y,
                                        ctx.footerLayout.pageMargins.left + ctx.topBorder.size.x);

                                if (ctx.tabCount >= 0 && ctx.tabCount < 32) {
                                    ctx.topBorder.size.y = ctx.tabs[ctx.tabCount].height;
                                }
                                // We're done with it, so restore
                                ctx.footerLayout.pageMargins.top = savedX;
                                ctx.footerLayout.pageMargins.bottom = savedWidth;

                                // After measuring, a frame that would run past the page bottom is
                                // pulled up so it ends exactly at the page height, leaving a zero
                                // bottom margin.
                                if (ctx.footerLayout.pageMargins.top > (ctx.footerLayout.pageSize.height - ctx.topBorder.size.y)) {
                                    ctx.footerLayout.pageMargins.top = ctx.footerLayout.pageSize.height - ctx.topBorder.size.y;
                                    ctx.footerLayout.pageMargins.bottom = ctx.footerLayout.pageSize.height - ctx.topBorder.size.y -
                                            ctx.footerLayout.pageMargins.top;
                                }
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (ctx.topBorder.position.y) {
                        case -8:
                        case -4:
                        case -12:
                            break;
                        default:
                            // Offset is relative to the current padding. Float arithmetic keeps
                            // fractional twips until the final cast.
                            ctx.footerLayout.pageMargins.top += (int) (ctx.padding.y + ((float) ctx.topBorder.position.y * ctx.resolution / 1440.0F));
                            break;
                    }
                    break;
            }

            // Only an anchored frame keeps a bottom margin below its height. Otherwise the bottom
            // margin is 0.
            if (0 != ctx.topBorder.anchor.y)
            {
                ctx.footerLayout.pageMargins.bottom = ctx.footerLayout.pageSize.height - ctx.topBorder.size.y - ctx.footerLayout.pageMargins.top;
            } else {
                ctx.footerLayout.pageMargins.bottom = 0;
            }

            // A negative top from keyword arithmetic is clamped to the page top.
            if (ctx.footerLayout.pageMargins.top < 0) {
                ctx.footerLayout.pageMargins.top = 0;
            }

            // If the frame has not moved from the leftMargin position, the frame's padding and
            // spacing carry over. Otherwise vertical state, skew and zoom are reset and the
            // baseline restarts at the new padding.
            if (ctx.footerLayout.pageMargins.left == ctx.leftMargin.left && ctx.footerLayout.pageMargins.top == ctx.leftMargin.top) {
                ctx.padding.y = ctx.topBorder.padding.y;
                ctx.spacing.y = ctx.topBorder.spacing.y;
            } else {
                ctx.padding.y = 0.0;
                ctx.spacing.y = 0.0;
                ctx.topBorder.padding.x = 0.0;
                ctx.topBorder.padding.y = 0.0;
                ctx.skew = 0.0;
                ctx.zoom = 0.0;

                ctx.shading.baseline = (int) ctx.padding.y;
                ctx.shading.lineIndex = 0;
            }
            // The final region is always marked, even when no margin changed.
            markRegion(ctx, ctx.footerLayout.pageMargins.top, ctx.footerLayout.pageMargins.left,
                    ctx.footerLayout.pageMargins.top + ctx.topBorder.size.y,
                    ctx.footerLayout.pageMargins.left + ctx.topBorder.size.x);
        }
    }

    /* Takes over the paragraph's frame state and lays it out */
    static void updateLineState(ReaderState state, RenderContext2 ctx) {
        int ii = 0, jj = 0, kk = 0, size = 0;
        int available;
        boolean fontChange = false;
        boolean lineChange = false;
        boolean forceDraw;

        // Entering a frame saves fontSize into fontStyle.
        if (ctx.paragraphState.frame.active && true != ctx.bottomBorder.active) {
            fontChange = true;
            ctx.fontStyle = ctx.fontSize;
        }
        else if (!ctx.paragraphState.frame.active && true == ctx.bottomBorder.active) {
            // Leaving a frame, a zero frame width falls back to tabs[tabCount].width. Here tabCount is
            // not range-checked.
            lineChange = true;
            if (ctx.bottomBorder.size.x == 0)
            {
                size = ctx.tabs[ctx.tabCount].width;
            } else {
                size = ctx.bottomBorder.size.x;
            }

            available = ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.right - ctx.footerLayout.pageMargins.left;


            forceDraw = (ctx.bottomBorder.wrapMode == 1);
            // With wrap mode 1, or wrap mode 2 when the frame takes at least 90% of the text
            // width, the text continues below the frame. For example, available 1000 gives a
            // threshold of 900.
            if (forceDraw || (ctx.bottomBorder.wrapMode == 2 && size >= 9 * available / 10)) {
                ctx.padding.y = ctx.bottomBorder.padding.y + ctx.bottomBorder.origin.y;
            }

            ctx.spacing.x = ctx.topBorder.spacing.x;
            ctx.spacing.y = ctx.topBorder.spacing.y;
        }

        ctx.topBorder.active = ctx.paragraphState.frame.active;
        ctx.topBorder.mode = ctx.paragraphState.frame.mode.copy();
        ctx.topBorder.position = ctx.paragraphState.frame.position.copy();
        ctx.topBorder.size = ctx.paragraphState.frame.size.copy();
        ctx.topBorder.wrapMode = ctx.paragraphState.wrap;

        applyLineLayout(state, ctx);
    }

    /* Shifts the run positions for the line's alignment */
    static void alignRunPosition(ReaderState state, RenderContext2 ctx) {
        int ii = 0, jj = 0, alignment = 0;
        int shiftX = 0;

        int size = ctx.shading.positions[ctx.shading.lastPosition] - ctx.shading.positions[0];
        if (size < 0) {
            size = 0;
        }

        switch (ctx.shading.alignment) {
            case 0:
                // Absolute-positioned shading places the run directly, then clears the frame so
                // later lines do not inherit it.
                if (ctx.shading.absolute != 0)
                {
                    switch (ctx.shading.horizontalMode)    /* absolute positioning mode */
                    {
                        case 1:
                            switch (ctx.shading.horizontalPosition)    /* absolute positioning argument */
                            {
                                case -8:
                                    // Shifts are relative to the left margin, so the margin is
                                    // subtracted from page-based targets.
                                    shiftX = ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.right -
                                            ctx.shading.positions[ctx.shading.lastPosition]
                                            - ctx.footerLayout.pageMargins.left;
                                    break;
                                case -4:
                                    shiftX = ctx.footerLayout.pageSize.width / 2 - size / 2 - ctx.shading.positions[0]
                                            - ctx.footerLayout.pageMargins.left;
                                    break;
                                case -16:
                                case -12:
                                    break;
                                default:
                                    shiftX = ctx.shading.horizontalPosition * ctx.resolution / 1440; /* new left origin (X) */
                                    break;
                            }
                            break;

                        case 2:
                            switch (ctx.shading.horizontalPosition)    /* absolute positioning argument */
                            {
                                case -8:
                                    shiftX = ctx.footerLayout.pageSize.width - ctx.shading.positions[ctx.shading.lastPosition];
                                    break;
                                case -4:
                                    shiftX = ctx.footerLayout.pageSize.width / 2 - size / 2 - ctx.shading.positions[0];   /* new left origin (X) */
                                    break;
                                case -16:
                                case -12:
                                    break;
                                default:
                                    shiftX = ctx.shading.horizontalPosition * ctx.resolution / 1440 - ctx.footerLayout.pageMargins.left; /* new left origin (X) */
                                    break;
                            }
                            break;
                    }

                    switch (ctx.shading.verticalMode)    /* absolute positioning mode */
                    {
                        case 1:
                            switch (ctx.shading.verticalPosition) {
                                case -16:
                                case -12:
                                case -8:
                                case -4:
                                    break;

                                default:
                                    // Only the first line sets the vertical offset. All 64 line
                                    // offsets are overwritten with it, so later lines start from
                                    // the same base.
                                    if (ctx.shading.lineIndex == 0) {
                                        ii = ctx.shading.verticalPosition * ctx.resolution / 1440 - ctx.footerLayout.pageMargins.top;

                                        if (ii != 0) {
                                            ctx.padding.y = ii;

                                            for (jj = 0; jj < 64; jj++) {
                                                ctx.shading.lineOffsets[jj] = ii;
                                            }
                                        }
                                    }
                                    break;
                            }
                            break;

                        case 2:
                            switch (ctx.shading.verticalPosition) {
                                case -16:
                                case -12:
                                case -8:
                                case -4:
                                    break;

                                default:
                                    if (ctx.shading.lineIndex == 0) {
                                        ii = ctx.shading.verticalPosition * ctx.resolution / 1440;

                                        if (ii != 0) {
                                            ctx.padding.y = ctx.padding.y + ii;

                                            for (jj = 0; jj < 64; jj++) {
                                                ctx.shading.lineOffsets[jj] = (int) ctx.padding.y;
                                            }
                                        }
                                    }
                                    break;
                            }
                            break;
                    }

                    ctx.paragraphState.frame.active = false;
                    ctx.topBorder.active = false;
                    ctx.topBorder.mode = ctx.paragraphState.frame.mode.copy();
                    ctx.topBorder.position = ctx.paragraphState.frame.position.copy();
                    ctx.topBorder.size = ctx.paragraphState.frame.size.copy();
                    ctx.topBorder.wrapMode = ctx.paragraphState.wrap;

                } else {
                    // A non-absolute shading frame is laid out first, so the column widths below
                    // use the margins it produces.
                    ctx.topBorder = ctx.shading.frame.copy();
                    applyLineLayout(state, ctx);

                    if (ctx.footerLayout.columnCount > 1) {
                        if (1 == ctx.footerLayout.columnMode) {
                            // Equal columns: width = (text width - gaps) / count. For example,
                            // (900 - 2 * 30) / 3 = 280, and column 2 shifts by 310.
                            ctx.footerLayout.columnWidth = (ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.left -
                                    ctx.footerLayout.pageMargins.right - (ctx.footerLayout.columnSpacing * (ctx.footerLayout.columnCount - 1))) /
                                    ctx.footerLayout.columnCount;
                            shiftX = (ctx.footerLayout.currentColumn - 1) * (ctx.footerLayout.columnWidth + ctx.footerLayout.columnSpacing);
                        } else {
                            for (ii = 0; ii < ctx.footerLayout.currentColumn - 1; ii++) {
                                shiftX += (ctx.footerLayout.columnWidths[ii] + ctx.footerLayout.columnGaps[ii]);
                            }
                        }
                    }
                    else if (true == ctx.hasFill) {
                        // With a fill and no columns, the line starts at clipRect.x. The break
                        // skips any later adjustment.
                        shiftX = ctx.clipRect.x - ctx.footerLayout.pageMargins.left;
                        break;
                    }
                }
                break;

            case 1:    /* - - - - - Center Alignment - - - - - */

                if (ctx.footerLayout.columnCount <= 1) {
                    // A single line is centred on the page. Multi-line text is centred between the
                    // margins, with no subtraction of positions[0].
                    if (ctx.paragraphState.lineCount <= 1) {
                        shiftX = ctx.footerLayout.pageSize.width / 2 - size / 2 - ctx.shading.positions[0] -
                                ctx.footerLayout.pageMargins.left;
                    } else {
                        shiftX = (ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.right - ctx.footerLayout.pageMargins.left) / 2 - size / 2;
                    }
                }
                /* Let's handle multi-column text center aligmnent. */
                else {
                    if (1 == ctx.footerLayout.columnMode) {
                        ctx.footerLayout.columnWidth = (ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.left -
                                ctx.footerLayout.pageMargins.right - (ctx.footerLayout.columnSpacing * (ctx.footerLayout.columnCount - 1))) /
                                ctx.footerLayout.columnCount;
                        shiftX = (ctx.footerLayout.currentColumn - 1) * (ctx.footerLayout.columnWidth + ctx.footerLayout.columnSpacing) - ctx.shading.positions[0];
                    } else {
                        for (ii = 0; ii < ctx.footerLayout.currentColumn - 1; ii++) {
                            // This assigns rather than accumulates, so only the last column before
                            // the current one counts.
                            shiftX = ctx.footerLayout.columnWidths[ii] + ctx.footerLayout.columnGaps[ii];
                        }
                    }

                    // The first run's offset is removed, so the line starts at the column edge.
                    shiftX -= ctx.shading.positions[0];
                }
                break;

            case 2:     /* - - - - - Right Alignment - - - - - */
                shiftX = ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.right - ctx.shading.positions[ctx.shading.lastPosition] - ctx.footerLayout.pageMargins.left;
                break;
        }

        if (shiftX != 0) {
            for (ii = 0; ii <= ctx.shading.lastPosition; ii++) {
                ctx.shading.positions[ii] += shiftX;
            }
        }
    }

    /* Returns 1 when the current run does not fit beside the page shading bounds */
    static int isInsideRegion(RenderContext2 ctx) {
        int size = ctx.pageShading.bounds.right - ctx.pageShading.bounds.left;
        int avail = ctx.shading.positions[ctx.shading.lastPosition] - ctx.shading.positions[0];
        int space = ctx.footerLayout.pageSize.width - ctx.footerLayout.pageMargins.left - ctx.footerLayout.pageMargins.right;

        boolean currentActive = (ctx.pageShading.runWidth == ctx.objectIndex && ctx.padding.y >= ctx.pageShading.bounds.top &&
                ctx.padding.y < ctx.pageShading.bounds.bottom) && (space - size < avail);
        return (currentActive ? 1 : 0);
    }

    /**
     * Resets per-object layout state before a new object is parsed. The margins are saved into
     * rightMargin so frame layout can start from them.
     */
    static void resetRenderState(ReaderState state, RenderContext2 ctx) {
        int ii = 0;

        ctx.paragraphState.attachment = null;

        ctx.footerLayout.currentColumn = 1;
        ctx.writtenX = 0.0;
        ctx.writtenY = 0.0;
        ctx.lineStartX = ctx.writtenX;
        ctx.shading.lineIndex = 0;
        ctx.shading.baseline = 0;
        ctx.charCount = 0;
        ctx.fontStyle = 0;
        ctx.rightMargin = ctx.footerLayout.pageMargins.copy();

        ctx.leftMargin = new Margins();
        ctx.lastPoint = new PointD();
        ctx.topBorder.spacing = new PointD();

        ctx.textExtent = new Size();
        ctx.lineExtent = new Size();
        ctx.glyphCount = 0;
        ctx.skew = 0.0d;
        ctx.ascent = 0;
        ctx.descent = 0;

        // Line flags are kept for stroked objects.
        if (!ctx.hasStroke) {
            for (ii = 0; ii < 9; ii++) {
                ctx.lineFlags[ii] = 0;
            }
        }
        ctx.leading = 0;
        // Baseline and all 64 line offsets restart at the current vertical padding, so the new
        // object begins where the last one ended.
        ctx.shading.baseline = (int) ctx.padding.y;

        ctx.breakCount = 0;

        ctx.pageShading.selectedIndex = -1;
        ctx.pageShading.bounds = new Margins();

        // New GraphicsState objects replace the old ones. The active flag is then cleared
        // explicitly.
        ctx.topBorder = new GraphicsState();
        ctx.bottomBorder = new GraphicsState();

        for (ii = 0; ii < 64; ii++) {
            ctx.shading.lineOffsets[ii] = ctx.shading.ascentOffsets[ii] = ctx.shading.descentOffsets[ii] = (int) ctx.padding.y;
        }

        ctx.columnIndexB = 0;
        ctx.tabCount = 0;
        ctx.topBorder.active = false;

        // Stroked objects take their run width and tab index from the per-object tables in state.
        if (ctx.hasStroke) {
            ctx.runWidth = state.widths[ctx.objectIndex];
            ctx.tabCount = state.heights[ctx.objectIndex];
        }

        // Shadow, outline and fill discard the tab index and group state taken above, and set
        // fontWeight to 1.
        if (ctx.hasShadow || ctx.hasOutline || ctx.hasFill) {
            ctx.tabCount = 0;
            ctx.columnIndexB = 0;
            ctx.groupLevel = 0;
            ctx.groupEnd = 0;
            ctx.groupCount = 0;
            ctx.groupStart = 0;

            ctx.fontWeight = 1;
        }
        ctx.headingIndex = -1;

        ctx.skew = 0.0;
        ctx.zoom = 0.0;

        resetDecodeState(ctx.styleState, ctx.resolution);
    }
    private static int docl = 40;

    /**
     * Applies the paragraph of a paragraph table entry: the character properties of its style,
     * then its style's paragraph properties and its own (count is the style, data the property
     * records).
     */
    static void applyParagraph(ReaderState ctx, DocEntry entry, RenderContext2 ctx2) {
        applyShapeById(ctx, entry.count, ctx2);
        PropertyBlock block = new PropertyBlock();
        block.style = entry.count;
        block.sprmData = entry.data;
        readFieldBlock(ctx, block, ctx2);
    }

    /**
     * Takes the page setup of the section that holds character position cp (counted from the
     * start of the main text) when the text enters it, and notes the section of the page being
     * counted. Returns the section index, or 0 when the document has no section table.
     */
    static int layoutLetters(ReaderState ctx, int cp, ObjectTable objectTable, RenderContext2 ctx2) {
        int section = 0;
        if (null == objectTable.paragraphs || 0 == objectTable.paragraphCount) {
            return 0;
        }
        while (section < objectTable.paragraphCount - 1 && cp >= objectTable.paragraphs[section].offset) {
            section++;
        }
        if (section != ctx2.tabIndexB && null != objectTable.paragraphs[section].data) {
            parseTableRecords(ctx2, ctx2.footerLayout, objectTable.paragraphs[section].data, objectTable.paragraphs[section].flags);
        }
        ctx2.tabIndexB = section;
        if (!ctx2.underlineFlag && ctx2.charHeight < ctx.offsets.length) {
            ctx.offsets[ctx2.charHeight] = section;
        }
        return section;
    }

    /**
     * Takes the frame of the paragraph about to be laid out (paragraphState.frame) as the current
     * frame and places it; a paragraph outside a frame leaves no frame set.
     */
    static void flushRunState(ReaderState ctx, RenderContext2 ctx2) {
        GraphicsState frame = ctx2.paragraphState.frame;
        if (null == frame || !frame.active) {
            ctx2.topBorder.active = false;
            return;
        }
        ctx2.topBorder.active = true;
        ctx2.topBorder.horizontal = frame.horizontal.copy();
        ctx2.topBorder.vertical = frame.vertical.copy();
        ctx2.topBorder.size = frame.size.copy();
        ctx2.topBorder.wrapMode = ctx2.paragraphState.vMerge;
        applyLineLayout(ctx, ctx2);
    }

    static int layoutRuns(ReaderState ctx, int startChar, int endChar, int page, int leadingCount, FileHeader fh, ObjectTable objectTable, RenderContext2 ctx2) {
        int lineIndex = 0;
        int runLength = 0;
        int charIndex = 0;
        int runOffset = 0;
        int keptBytes = 0;
        int fillersAdded = 0;
        int delayedCount = 0;
        int cellIndex = 0;
        int delayedBytes = 0;
        int result = 0;
        int rowIndex = 0;
        int columnIndex = 0;
        int needsLayout = 0;
        int sectionIndex = 0;
        Object lineData = null;
        Object runData = null;
        int cellMarkByte = 7;
        int partialSection = 0;
        Drawing[] delayed = new Drawing[4096];
        PointD savedPosition = new PointD();
        int cellMarkChar = 7;
        int returnchar = 13;
        int returnbyte = 13;
        byte previousDirection = 0;
        int tableWidth = 0;
        int pageNumber = 0;
        int[] savedTops = new int[64];
        int[] savedTextTops = new int[64];
        int[] savedBottoms = new int[64];
        int delayCount = 0;
        Object cache = null;
        try {
            byte[] buffer = new byte[524288];
            if (null == buffer) {
                return -1;
            }
            savedPosition.x = 0.0;
            savedPosition.y = 0.0;
            resetRenderState(ctx, ctx2);
            // startChar is a file offset already (loadPage starts at textStart): only the stream base is added
            int filePos = startChar + ctx.lineCount;
            office.office_read(ctx.file, ctx.extent, filePos, 524288, ctx.buffer, buffer, 0);
            byte[] runBuffer = buffer;
            ctx2.fontSize = startChar;
            try {
                objectTable.runs[0].left = ctx.xs[0];
                objectTable.sections[0].rowIndex = ctx.xs[0];
            } catch (ArrayIndexOutOfBoundsException ignored) {}
            int restoreY = 0;
            int section = 0;
            if (0 < objectTable.sectionCount) {
                for (; objectTable.sections[section].colIndex <= startChar; section++) {}
                try {
                    if (objectTable.sections[section].rowIndex != startChar) {
                        partialSection = 1;
                    } else {
                        partialSection = 0;
                    }
                } catch (ArrayIndexOutOfBoundsException ignored) {}
            }
            ctx2.verticalAlign = (short) (int) (ctx2.resolution / 3.0);
            int charPos = startChar;
            int bufPos = 0;
            for (; section < objectTable.sectionCount && charPos < endChar; section++) {
                ctx2.savedTopBorder = ctx2.topBorder.copy();
                ctx2.currentRowHeightEm = 0;
                ctx2.startOfLine = 0 == partialSection;
                if (null != ctx2.paragraphState.cells) {
                    ctx2.paragraphState.cells = null;
                }
                try {
                    if (section > 0 && (runBuffer[runOffset] != 7 || runLength > 1)) {
                        previousDirection = ctx2.paragraphState.keepWithNext;
                    }
                } catch (ArrayIndexOutOfBoundsException ignored) {}
                int sectionLength = objectTable.sections[section].colIndex - charPos;
                int remaining = endChar - charPos;
                if (sectionLength > remaining) {
                    sectionLength = remaining;
                }
                if (sectionLength > 524288) {
                    filePos = filePos + (sectionLength + bufPos - keptBytes);
                    runLength = sectionLength;
                    bufPos = 0;
                    keptBytes = 0;
                    office.office_read(ctx.file, ctx.extent, filePos, 524288, ctx.buffer, buffer, 0);
                    section++;
                } else {
                    if (sectionLength + bufPos >= 524287) {
                        // refill the buffer, keeping the bytes of the delayed table cells at its start
                        if (0 < delayedCount) {
                            delayedBytes = delayed[delayedCount - 1].charPos + delayed[delayedCount - 1].length - delayed[0].charPos;
                        }
                        filePos = filePos + (524288 - keptBytes);
                        int keepFrom = bufPos - delayedBytes;
                        keptBytes = 524288 - keepFrom;
                        System.arraycopy(buffer, keepFrom, buffer, 0, keptBytes);
                        office.office_read(ctx.file, ctx.extent, filePos, 524288 - keptBytes, ctx.buffer, buffer, keptBytes);
                        bufPos = 0;
                        if (0 < delayedCount) {
                            for (int n = 0; n < delayedCount; n++) {
                                delayed[n].dataOffset = bufPos;
                                bufPos += delayed[n].length;
                            }
                        }
                    }
                    runBuffer = buffer;
                    runOffset = bufPos;
                    if (!ctx2.hasStroke && !ctx2.hasShadow && !ctx2.hasFill) {
                        result = layoutLetters(ctx, toVisualOffset(ctx, charPos) - toVisualOffset(ctx, objectTable.runs[0].left), objectTable, ctx2);
                    } else {
                        ctx2.footerLayout.textArea = ctx2.marginState.copy();
                    }
                    ctx2.currentSection = section;
                    applyParagraph(ctx, objectTable.sections[section], ctx2);
                    runLength = objectTable.sections[section].colIndex - charPos;
                    if (runLength + charPos >= endChar) {
                        ctx2.lastSection = 1;
                    } else {
                        ctx2.lastSection = 0;
                    }
                    int firstPiece = findSectionRange(ctx2, objectTable, charPos, sectionLength);
                    byte[] cellBuffer = runBuffer;
                    int cellOffset = runOffset;
                    int cellsDone = 0;
                    int cellChar = charPos;
                    ctx2.paragraphState.cells = new Attributes[ctx2.paragraphState.columnCount];
                    if (null == ctx2.paragraphState.cells) {
                        return -1;
                    }

                    byte pattern = (byte) TextLayout.checkPattern(runOffset, runLength, word_is_unicode(ctx, ctx2.fontSize));

                    if (ctx2.underlineFlag && 0 == pattern) {
                        if (runBuffer[runOffset] != 14) {
                            if (ctx2.fontFace == 0) {
                                if (isSamePosition(ctx2.paragraphState, ctx2.previousParagraph) && ctx2.paragraphState.firstLine[0] == ctx2.previousParagraph.firstLine[0]) {
                                    ctx2.continuedParagraph = 1;
                                }
                            } else {
                                ctx2.continuedParagraph = 0;
                            }

                            ctx2.previousParagraph = ctx2.paragraphState.copy();

                            if (false == ctx2.paragraphState.inTable && false == ctx2.topBorder.active) {
                                TextLayout.flushPending(ctx, ctx2);
                            }
                        }
                    }

                    int piece = firstPiece;
                    for (int column = 0; column < ctx2.paragraphState.columnCount; column++) {
                        ctx2.paragraphState.columnIndex = column;
                        ctx2.paragraphState.cells[column] = ctx2.cellState.copy();
                        if (null != objectTable.runs[piece].payload) {
                            byte propLength = objectTable.runs[piece].payload[0];
                            if (propLength > 0) {
                                short oldStyle = ctx2.paragraphState.cells[ctx2.paragraphState.columnIndex].styleIndex;
                                parseRecords(ctx2, objectTable.runs[piece].payload, 1, ctx2.paragraphState.cells[ctx2.paragraphState.columnIndex], propLength + 1, (byte) 0, 0);
                                if (ctx2.paragraphState.cells[ctx2.paragraphState.columnIndex].styleIndex != oldStyle) {
                                    short newStyle = ctx2.paragraphState.cells[ctx2.paragraphState.columnIndex].styleIndex;
                                    applyShapeById(ctx, ctx2.paragraphState.cells[ctx2.paragraphState.columnIndex].styleIndex, ctx2);

                                    parseRecords(ctx2, objectTable.runs[piece].payload, 1, ctx2.paragraphState.cells[ctx2.paragraphState.columnIndex], propLength + 1, (byte) 0, 0);
                                }
                            }
                        }

                        if (objectTable.sections[section].colIndex < endChar) {
                            if (objectTable.sections[section].colIndex < objectTable.runs[piece].top) {
                                ctx2.paragraphState.cells[column].length = objectTable.sections[section].colIndex - cellChar;
                            } else {
                                ctx2.paragraphState.cells[column].length = objectTable.runs[piece].top - cellChar;
                            }
                        } else if (endChar < objectTable.runs[piece].top) {
                            ctx2.paragraphState.cells[column].length = endChar - cellChar;
                        } else {
                            ctx2.paragraphState.cells[column].length = objectTable.runs[piece].top - cellChar;
                        }

                        ctx2.paragraphState.cells[column].data = cellBuffer;
                        ctx2.paragraphState.cells[column].offset = cellOffset;
                        cellOffset += ctx2.paragraphState.cells[column].length;
                        cellChar += ctx2.paragraphState.cells[column].length;
                        piece++;
                    }

                    if (ctx2.paragraphState.inTable) {
                        if (0 != ctx2.paragraphState.keepWithNext && runBuffer[runOffset] != 12 && !ctx2.underlineFlag) {
                            if (0 != ctx2.paragraphState.pageBreakBefore) {
                                TextLayout.pushContext(ctx, ctx2, ctx2.fontSize, false);
                                ctx2.shadow.x = ctx2.padding.x;
                                ctx2.shadow.y = ctx2.padding.y;
                                ctx2.rotation = 0.0;
                            } else if (0 == previousDirection && runBuffer[runOffset] != 7) {
                                ctx2.ligature = section;
                                ctx2.orphanControl = ctx2.fontSize;
                                ctx2.widowControl = (int) ctx2.padding.y;
                            }
                        } else if (ctx2.paragraphState.keepWithNext == 0) {
                            if (runBuffer[runOffset] != 7) {
                                ctx2.ligature = 0;
                                ctx2.orphanControl = 0;
                                ctx2.widowControl = 0;
                            }
                        }

                        if (false == ctx2.hasStroke && false == ctx2.hasShadow && false == ctx2.hasFill) {
                            if (ctx2.scaleX < ctx2.footerLayout.textArea.top) {
                                ctx2.scaleX = ctx2.footerLayout.textArea.top;
                            } else {
                                ctx2.footerLayout.textArea.top = (int) ctx2.scaleX;
                            }

                            if (ctx2.scaleY < ctx2.footerLayout.textArea.bottom) {
                                ctx2.scaleY = ctx2.footerLayout.textArea.bottom;
                            } else {
                                ctx2.footerLayout.textArea.bottom = (int) ctx2.scaleY;
                            }
                        }

                        if (ctx2.paragraphState.fontSize >= 0) {
                            if (0 == delayedCount) {
                                TextLayout.swapColor(ctx2, 0);
                                if (0 == fillersAdded) {
                                    fillersAdded = 1;
                                    for (int n = 0; n < leadingCount; n++) {
                                        int unicode = word_is_unicode(ctx, ctx2.fontSize);
                                        Drawing entry = new Drawing();
                                        delayed[delayedCount] = entry;
                                        entry.data = new byte[2];
                                        entry.charPos = 0;
                                        entry.length = 1;
                                        entry.position.x = (int) ctx2.padding.x;
                                        entry.position.y = (int) ctx2.padding.y;
                                        entry.section = section;
                                        if (unicode == 0) {
                                            entry.data[0] = (byte) cellMarkByte;
                                            entry.data[1] = 0;
                                        } else {
                                            entry.data[0] = (byte) cellMarkChar;
                                        }
                                        entry.dataOffset = 0;
                                        delayed[delayedCount].inserted = 1;
                                        applyCharFlags(entry.attributes, (byte) 7);
                                        entry.attributes.length = 1;
                                        entry.attributes.data = new byte[1];
                                        if (unicode == 0) {
                                            entry.data[0] = (byte) cellMarkByte;
                                            entry.data[1] = 0;
                                        } else {
                                            entry.data[0] = (byte) cellMarkChar;
                                        }
                                        entry.attributes.offset = 0;
                                        copyState(entry.table, ctx2.paragraphState);
                                        entry.table.cells = new Attributes[1];
                                        entry.table.cells[0] = new Attributes();
                                        entry.table.cells[0].length = 1;
                                        entry.table.cells[0].data = new byte[1];
                                        entry.table.cells[0].data[0] = (byte) cellMarkByte;
                                        entry.table.cells[0].offset = 0;
                                        delayedCount++;
                                    }
                                }

                                ctx2.shading.vMerge = ctx2.paragraphState.vMerge;
                            }

                            int entryChar = ctx2.fontSize;
                            int entryOffset = runOffset;
                            byte[] entryBuffer = runBuffer;
                            for (int column = 0; column < ctx2.paragraphState.columnCount; column++) {
                                Drawing entry = new Drawing();
                                delayed[delayedCount] = entry;
                                entry.charPos = entryChar;
                                entry.position.x = (int) ctx2.padding.x;
                                entry.position.y = (int) ctx2.padding.y;
                                entry.section = section;
                                entry.data = entryBuffer;
                                entry.dataOffset = entryOffset;
                                entry.length = ctx2.paragraphState.cells[column].length;
                                delayed[delayedCount].inserted = 0;
                                entry.table = ctx2.paragraphState.copy();
                                entry.table.x = 0.0;
                                entry.table.y = 0.0;
                                entry.attributes = ctx2.paragraphState.cells[column].copy();
                                if (false == entry.attributes.hidden) {
                                    needsLayout = 1;
                                }
                                delayedCount++;
                                entryChar += ctx2.paragraphState.cells[column].length;
                                entryOffset += ctx2.paragraphState.cells[column].length;
                            }

                            if (ctx2.paragraphState.rowEnd && 0 < delayedCount) {
                                // the table row is complete: lay out its delayed cells
                                ctx2.shading.lastRow = 0;
                                resetDecodeState(ctx2.paragraphState, ctx2.resolution);
                                int nextSection = section + 1;
                                applyParagraph(ctx, objectTable.sections[nextSection], ctx2);

                                if (false == ctx2.paragraphState.inTable || nextSection == objectTable.sectionCount - 1) {
                                    ctx2.shading.lastRow = 1;
                                }

                                int savedLevel = ctx2.paragraphState.fontSize;

                                if (null != delayed[delayedCount]) {
                                    copyState(ctx2.paragraphState, delayed[delayedCount].table);
                                }

                                readPropertyHeader(ctx, ctx2, objectTable.sections[section].data, ctx2.shading, 1);
                                if (ctx2.shading.tableId != ctx2.pageShading.tableId) {
                                    ctx2.shading.rowIndex = 0;
                                }

                                if (ctx2.shading.rowIndex == 0 && ctx2.shading.tableId != 0 && (ctx2.shading.spanA != 0 || ctx2.shading.spanB != 0) ||
                                        ctx2.hasStroke && ctx2.shading.vMerge == 2) {
                                    restoreY = 1;
                                    savedPosition.x = ctx2.padding.x;
                                    savedPosition.y = ctx2.padding.y;
                                } else {
                                    restoreY = 0;
                                }

                                ctx2.paragraphState.fontSize = savedLevel;
                                ctx2.topBorder = ctx2.shading.frameSpec.copy();
                                updateLineState(ctx, ctx2);

                                if (ctx2.shading.rowIndex == 0) {
                                    if (ctx2.pageShading.bounds.bottom != 0 && ctx2.pageShading.bounds.bottom - ctx2.pageShading.bounds.top > 0 && 0 != isInsideRegion(ctx2)) {
                                        ctx2.padding.y = ctx2.pageShading.bounds.bottom;
                                    }

                                    ctx2.shading.rowTop = (int) ctx2.padding.y;
                                    for (int cell = 0; cell < 64; cell++) {
                                        ctx2.shading.cellTops[cell] = (int) ctx2.padding.y;
                                        ctx2.shading.cellTextTops[cell] = (int) ctx2.padding.y;
                                        ctx2.shading.cellBottoms[cell] = (int) ctx2.padding.y;
                                    }
                                } else {
                                    ctx2.shading.mergedCells = 0;
                                    for (int cell = 0; cell < ctx2.shading.cellCount; cell++) {
                                        if ((ctx2.shading.huffTables[cell].typeA & 0x20) != 0 && (ctx2.shading.huffTables[cell].typeA & 0x40) == 0) {
                                            ctx2.shading.mergedCells = 1;
                                        } else {
                                            int firstCell = ctx2.pageShading.cellCount;
                                            int lastCell = ctx2.pageShading.cellCount;

                                            for (int other = 0; other < ctx2.pageShading.cellCount; other++) {
                                                if (ctx2.shading.cellEdges[cell] < ctx2.pageShading.cellEdges[other + 1] && ctx2.shading.cellEdges[cell] >= ctx2.pageShading.cellEdges[other] && other < firstCell) {
                                                    firstCell = other;
                                                }

                                                if (ctx2.shading.cellEdges[cell + 1] <= ctx2.pageShading.cellEdges[other + 1] && ctx2.shading.cellEdges[cell + 1] > ctx2.pageShading.cellEdges[other] && other < lastCell) {
                                                    lastCell = other;
                                                }
                                            }

                                            for (int other = firstCell; other <= lastCell; other++) {
                                                if ((int) ctx2.padding.y < ctx2.shading.cellBottoms[cell]) {
                                                    ctx2.padding.y = ctx2.shading.cellBottoms[cell];
                                                }

                                                if (ctx2.pageShading.extraHeight < ctx2.pageShading.cellBottoms[other] - ctx2.pageShading.cellTops[other] && ((ctx2.pageShading.huffTables[other].typeA & 0x20) == 0 || (ctx2.shading.huffTables[other].typeA & 0x20) == 0)) {
                                                    ctx2.pageShading.extraHeight = ctx2.pageShading.cellBottoms[other] - ctx2.pageShading.cellTops[other];
                                                    ctx2.pageShading.heightChanged = 1;
                                                }
                                            }

                                            ctx2.shading.cellTextTops[cell] = ctx2.pageShading.cellTops[firstCell] + ctx2.pageShading.extraHeight;
                                            ctx2.shading.cellTops[cell] = ctx2.pageShading.cellTops[firstCell] + ctx2.pageShading.extraHeight;
                                            ctx2.shading.cellBottoms[cell] = ctx2.pageShading.cellBottoms[firstCell];
                                        }
                                    }

                                    if (ctx2.shading.mergedCells == 0) {
                                        for (int cell = 0; cell < ctx2.pageShading.cellCount; cell++) {
                                            if (ctx2.pageShading.extraHeight < ctx2.shading.rowTop - ctx2.pageShading.cellTops[cell]) {
                                                ctx2.pageShading.extraHeight = ctx2.shading.rowTop - ctx2.pageShading.cellTops[cell];
                                            }

                                            ctx2.pageShading.heightChanged = 1;
                                        }

                                        for (int cell = 0; cell < ctx2.shading.cellCount; cell++) {
                                            ctx2.shading.cellTops[cell] = ctx2.shading.rowTop;
                                            ctx2.shading.cellTextTops[cell] = ctx2.shading.rowTop;
                                            ctx2.shading.cellBottoms[cell] = ctx2.shading.rowTop;
                                        }

                                        ctx2.padding.y = ctx2.shading.cellBottoms[0];
                                    } else {
                                        for (int cell = 0; cell < ctx2.shading.cellCount; cell++) {
                                            for (int other = 0; other < ctx2.pageShading.cellCount; other++) {
                                                if (ctx2.shading.cellEdges[cell] >= ctx2.pageShading.cellEdges[other] && ctx2.shading.cellEdges[cell + 1] <= ctx2.pageShading.cellEdges[other + 1]) {
                                                    if (ctx2.shading.cellBottoms[cell] < ctx2.pageShading.cellBottoms[other]) {
                                                        ctx2.shading.cellBottoms[cell] = ctx2.pageShading.cellBottoms[other];
                                                    }

                                                    ctx2.shading.cellTextTops[cell] = ctx2.pageShading.cellTops[other] + ctx2.pageShading.extraHeight;
                                                    ctx2.shading.cellTops[cell] = ctx2.pageShading.cellTops[other] + ctx2.pageShading.extraHeight;
                                                    break;
                                                }
                                            }
                                        }

                                        ctx2.padding.y = ctx2.shading.cellTops[0];
                                    }
                                }

                                int lineBefore = ctx2.charHeight;

                                if (ctx2.shading.rowIndex == 0) {
                                    ctx2.shading.bounds.left = ctx2.shading.cellEdges[0];
                                    ctx2.shading.bounds.top = (int) ctx2.padding.y;
                                }

                                if (needsLayout != 0) {
                                    int savedY = (int) ctx2.padding.y;
                                    int savedRowTop = ctx2.shading.rowTop;

                                    for (int cell = 0; cell < ctx2.shading.cellCount; cell++) {
                                        savedTops[cell] = ctx2.shading.cellTops[cell];
                                        savedTextTops[cell] = ctx2.shading.cellTextTops[cell];
                                        savedBottoms[cell] = ctx2.shading.cellBottoms[cell];
                                    }

                                    ctx2.hyphenHeight = 1;
                                    DecodeState savedPageShading = ctx2.pageShading.copy();

                                    result = TextLayout.layoutText(ctx, ctx.file, ctx2, page, objectTable, fh, delayed, delayedCount, false);

                                    if (ctx2.underlineFlag) {
                                        ctx2.padding.y = savedY;
                                        ctx2.shading.rowTop = savedRowTop;
                                        for (int cell = 0; cell < ctx2.shading.cellCount; cell++) {
                                            ctx2.shading.cellTops[cell] = savedTops[cell];
                                            ctx2.shading.cellTextTops[cell] = savedTextTops[cell];
                                            ctx2.shading.cellBottoms[cell] = savedBottoms[cell];
                                        }

                                        ctx2.pageShading = savedPageShading.copy();
                                        result = TextLayout.layoutText(ctx, ctx.file, ctx2, page, objectTable, fh, delayed, delayedCount, true);
                                    }

                                    if (ctx2.shading.lastRow == 1) {
                                        ctx2.shading.bounds.right = ctx2.shading.cellEdges[ctx2.shading.cellCount];
                                        ctx2.shading.bounds.bottom = (int) ctx2.padding.y;
                                        ctx2.shading.lastLine = ctx2.charWidth;
                                    }
                                    ctx2.pageShading = ctx2.shading.copy();
                                    if (ctx2.topBorder.active) {
                                        ctx2.topBorder.end.x = ctx2.footerLayout.textArea.left;
                                        ctx2.topBorder.end.y = (int) ctx2.padding.y;
                                        ctx2.padding.x = ctx2.topBorder.origin.x;
                                        ctx2.padding.y = ctx2.topBorder.origin.y;
                                        ctx2.leftMargin = ctx2.footerLayout.textArea.copy();
                                        ctx2.footerLayout.textArea = ctx2.topBorder.area.copy();

                                        if (ctx2.topBorder.size.y == 0 && ctx2.frameIndex >= 0 && ctx2.frameIndex < 32) {
                                            ctx2.frameSizes[ctx2.frameIndex].height = (int) ctx2.topBorder.end.y - ctx2.footerLayout.textArea.top;
                                            ctx2.leftMargin.bottom = ctx2.footerLayout.pageSize.height - (int) ctx2.topBorder.end.y;
                                        }

                                        if (ctx2.topBorder.size.x == 0 && ctx2.frameIndex >= 0 && ctx2.frameIndex < 32) {
                                            ctx2.frameSizes[ctx2.frameIndex].width = ctx2.shading.cellEdges[ctx2.shading.cellCount] - ctx2.shading.cellEdges[0];
                                            ctx2.leftMargin.right = ctx2.footerLayout.pageSize.width - ctx2.shading.cellEdges[ctx2.shading.cellCount];
                                        }
                                    }
                                }

                                ctx2.previousSection = ctx2.currentSection;
                                needsLayout = 0;
                                delayedCount = 0;
                                delayedBytes = 0;

                                ctx2.shading.rowIndex++;

                                resetMargins(ctx2.margins);
                                TextLayout.swapColor(ctx2, 1);

                                if (lineBefore != ctx2.charHeight) {
                                    restoreY = 0;
                                }

                                if (ctx2.shading.lastRow == 1) {
                                    ctx2.shading.rowIndex = 0;
                                }
                            } else {
                                ctx2.topBorder.active = ctx2.paragraphState.frame.active;
                                ctx2.topBorder.horizontal = ctx2.paragraphState.frame.horizontal.copy();
                                ctx2.topBorder.vertical = ctx2.paragraphState.frame.vertical.copy();
                                ctx2.topBorder.size = ctx2.paragraphState.frame.size.copy();
                                ctx2.topBorder.wrapMode = ctx2.paragraphState.vMerge;

                                if (!ctx2.topBorder.active) {
                                    ctx2.topBorder = new GraphicsState();
                                }

                                ctx2.shading.frameSpec = (GraphicsState) ctx2.topBorder.clone();
                            }
                        }
                    } else {
                        ctx2.shading.rowIndex = 0;
                        ctx2.shading.rowTop = (int) ctx2.padding.y;
                        if (false == ctx2.hasStroke && false == ctx2.hasShadow && false == ctx2.hasFill) {
                            if (ctx2.scaleX < ctx2.footerLayout.textArea.top) {
                                ctx2.scaleX = ctx2.footerLayout.textArea.top;
                            } else {
                                ctx2.footerLayout.textArea.top = (int) ctx2.scaleX;
                            }
                        }

                        if (restoreY != 0) {
                            restoreY = 0;
                            ctx2.padding.y = savedPosition.y;
                        }

                        if (!ctx2.paragraphState.frame.active) {
                            if (12 == runBuffer[runOffset]) {
                                int[] fitResult = new int[1];
                                boolean lineWasFilled;

                                if (false == (lineWasFilled = TextLayout.measureLineFit(ctx, ctx2.fontSize, fitResult))) {
                                    int unicode = word_is_unicode(ctx, ctx2.fontSize);

                                    if (false == ctx2.underlineFlag) {
                                        ctx.widths[ctx2.charWidth] = ctx2.runWidth;
                                        ctx2.charHeight++;
                                        if (1 == unicode) {
                                            ctx.xs[ctx2.charHeight] = ctx2.fontSize + 2;
                                        } else {
                                            ctx.xs[ctx2.charHeight] = ctx2.fontSize + 1;
                                        }

                                        ctx.xs[ctx2.charHeight] = ctx2.fontSize;
                                        TextLayout.resetState(ctx, ctx2);
                                        ctx2.footerLayout.currentColumn = 1;
                                        ctx2.columnLeft = 0.0;
                                        ctx2.columnTop = 0.0;
                                        runBuffer[runOffset] = 0;
                                        if (!ctx2.underlineFlag) {
                                            computeRowLayout(ctx, ctx2);
                                        }
                                    }
                                }
                            }

                            ctx2.paragraphState.indent = 0.0;
                            if (!ctx2.underlineFlag && 1 == ctx2.footerLayout.columnCount) {
                                int startY = (int) ctx2.padding.y;
                                int lineBefore = ctx2.charHeight;

                                if (0 != ctx2.paragraphState.listId && runBuffer[runOffset] != 14 && runBuffer[runOffset] != 12) {
                                    ctx2.shadow.y = ctx2.padding.y;
                                    writeListField(ctx, ctx2, objectTable.sections[section], (byte) partialSection, false, 1);
                                    ctx2.padding.y = ctx2.shadow.y;
                                }

                                if (lineBefore != ctx2.charHeight) {
                                    computeRowLayout(ctx, ctx2);
                                    ctx2.padding.y = 0.0;
                                }
                            } else if (0 != ctx2.paragraphState.listId && runBuffer[runOffset] != 14 && runBuffer[runOffset] != 12) {
                                ctx2.shadow.y = ctx2.padding.y;
                                writeListField(ctx, ctx2, objectTable.sections[ctx2.currentSection], (byte) partialSection, false, 1);

                                ctx2.padding.y = (int) ctx2.shadow.y;
                            }
                        }

                        partialSection = 0;
                        int lineBefore = ctx2.charHeight;
                        if (ctx2.paragraphState.pageBreakBefore != 0 && runBuffer[runOffset] != 12 && false == ctx2.underlineFlag) {
                            TextLayout.pushContext(ctx, ctx2, ctx2.fontSize, false);
                            ctx2.shadow.x = ctx2.padding.x;
                            ctx2.shadow.y = ctx2.padding.y;
                            ctx2.rotation = 0.0;
                        }

                        flushRunState(ctx, ctx2);
                        if (true == ctx2.topBorder.active) {
                            if (0 != ctx2.paragraphState.listId) {
                                writeListField(ctx, ctx2, objectTable.sections[section], (byte) partialSection, false, 1);
                            }
                        } else {
                            int unicodeBreak = 0;
                            int breakCount = 0;
                            int breakOffset = 0;
                            if (ctx2.pageOrigin.y < ctx2.topBorder.extent.y) {
                                ctx2.pageOrigin.y = ctx2.topBorder.extent.y;
                            }

                            ctx2.topBorder = new GraphicsState();
                            if (ctx2.hasStroke || ctx2.hasShadow) {
                                ctx2.footerLayout.textArea = ctx2.marginState.copy();
                            }

                            if (ctx2.underlineFlag) {
                                TextLayout.flushRun(ctx, ctx2);
                            }

                            if (runBuffer[runOffset] == 14) {
                                ctx2.continuedParagraph = 0;
                                ctx2.footerLayout.currentColumn++;
                                if (1 < ctx2.footerLayout.columnCount && ctx2.footerLayout.columnCount > ctx2.footerLayout.currentColumn) {
                                    ctx2.padding.y = ctx2.columnTop;
                                }

                                ctx2.previousParagraph = ctx2.paragraphState.copy();
                                if (1 == unicodeBreak) {
                                    if (objectTable.sections[ctx2.currentSection].colIndex - ctx2.fontSize > 2) {
                                        TextLayout.flushPending(ctx, ctx2);
                                    }
                                } else if (objectTable.sections[ctx2.currentSection].colIndex - ctx2.fontSize > 1) {
                                    TextLayout.flushPending(ctx, ctx2);
                                }

                                ctx2.footerLayout.currentColumn--;
                            }
                        }

                        result = TextLayout.layoutLine(ctx, ctx2, page, objectTable, fh);
                        if (true == ctx2.topBorder.active) {
                            ctx2.topBorder.end.x = ctx2.footerLayout.textArea.left;
                            ctx2.topBorder.end.y = (int) ctx2.padding.y;
                            ctx2.padding.x = ctx2.topBorder.origin.x;
                            if (1 != ctx2.topBorder.wrapMode) {
                                ctx2.padding.y = ctx2.topBorder.origin.y;
                            }

                            if (ctx2.topBorder.wrapMode == 1) {
                                if (ctx2.hasStroke || ctx2.hasShadow) {
                                    if (ctx2.topBorder.extent.y < ctx2.footerLayout.textArea.top + ctx2.topBorder.size.y - ctx2.marginState.top) {
                                        ctx2.topBorder.extent.y = ctx2.footerLayout.textArea.top + ctx2.topBorder.size.y - ctx2.marginState.top;
                                    }

                                    if (ctx2.topBorder.extent.y < ctx2.footerLayout.textArea.top + ctx2.topBorder.end.y - ctx2.marginState.top) {
                                        ctx2.topBorder.extent.y = ctx2.footerLayout.textArea.top + ctx2.topBorder.end.y - ctx2.marginState.top;
                                    }
                                }
                            }

                            ctx2.leftMargin = ctx2.footerLayout.textArea.copy();
                            ctx2.footerLayout.textArea = ctx2.marginState.copy();
                            if (ctx2.topBorder.size.y == 0 && ctx2.frameIndex >= 0 && ctx2.frameIndex < 32) {
                                ctx2.frameSizes[ctx2.frameIndex].height = (int) ctx2.topBorder.end.y - ctx2.footerLayout.textArea.top;
                                ctx2.leftMargin.bottom = ctx2.footerLayout.pageSize.height - (int) ctx2.topBorder.end.y - ctx2.leftMargin.top;
                            }

                            if ((ctx2.topBorder.origin.y + ctx2.topBorder.end.y + ctx2.marginState.top + ctx2.marginState.bottom + ctx2.glyphCount > ctx2.footerLayout.pageSize.height && ctx2.topBorder.sizeRule.y == 0 || ctx2.topBorder.origin.y + ctx2.topBorder.size.y + ctx2.marginState.top + ctx2.marginState.bottom + ctx2.glyphCount > ctx2.footerLayout.pageSize.height && ctx2.topBorder.sizeRule.y == 1) && !ctx2.underlineFlag && !ctx2.hasStroke && !ctx2.hasShadow && 1 == ctx2.footerLayout.columnCount && 2 == ctx2.topBorder.wrapMode && 2 == ctx2.topBorder.horizontal.y) {
                                TextLayout.pushContext(ctx, ctx2, ctx2.fontWeight, false);
                                ctx2.shadow.x = ctx2.padding.x;
                                PointD shadow = ctx2.shadow;
                                ctx2.padding.y = 0.0;
                                shadow.y = 0.0;
                                ctx2.rotation = 0.0;
                                ctx2.topBorder.origin.x = 0.0;
                                ctx2.topBorder.origin.y = 0.0;
                                ctx2.leftMargin.left = 0;
                                ctx2.leftMargin.top = 0;
                                if (ctx2.topBorder.size.y == 0) {
                                    ctx2.leftMargin.bottom = ctx2.footerLayout.pageSize.height - (int) ctx2.topBorder.end.y - ctx2.leftMargin.top;
                                }
                            }
                        } else {
                            ctx2.topBorder.end.x = 0.0;
                            ctx2.topBorder.end.y = 0.0;
                            ctx2.continuedParagraph = 0;
                        }

                        ctx2.fontFace = 0;
                    }

                    bufPos += runLength;
                }
                charPos += runLength;
                ctx2.fontSize += runLength;
            }

            if (ctx2.underlineFlag && ctx2.paragraphState.inTable && 0 < delayedCount) {
                // the text ended inside a table row: lay out the cells collected so far
                for (; !ctx2.paragraphState.rowEnd && ctx2.paragraphState.inTable && section < objectTable.sectionCount; section++) {
                    applyParagraph(ctx, objectTable.sections[section], ctx2);
                }

                section--;

                readPropertyHeader(ctx, ctx2, objectTable.sections[section].data, ctx2.shading, 1);
                for (int cell = 0; cell < 64; cell++) {
                    if (1 == ctx2.shading.layoutMode) {
                        ctx2.shading.cellTextTops[cell] = (int) ctx2.padding.y;
                    }

                    ctx2.shading.cellTops[cell] = (int) ctx2.padding.y;
                }

                int count;
                for (count = 0; count < delayedCount && delayed[count].charPos + delayed[count].length <= endChar; count++) {
                }

                int savedY = (int) ctx2.padding.y;
                ctx2.hyphenHeight = 1;
                if (count < delayedCount && delayed[count - 1].table.fontSize > 1) {
                    delayed[count].inserted = 1;
                    applyCharFlags(delayed[count].attributes, (byte) 7);
                    if (0 == word_is_unicode(ctx, delayed[count].charPos)) {
                        delayed[count].dataOffset = returnbyte;
                        delayed[count].attributes.length = 1;
                        delayed[count].attributes.offset = returnbyte;
                    } else {
                        delayed[count].dataOffset = returnchar;
                        delayed[count].attributes.length = 2;
                        delayed[count].attributes.offset = returnchar;
                    }

                    delayed[count].table = ctx2.paragraphState.copy();
                    delayed[count].table.fontSize = delayed[count - 1].table.fontSize - 1;
                    delayed[count].table.continued = 1;
                    delayed[count].table.cells = null;
                    delayed[count].table.columnCount = 0;

                    count++;
                }

                TextLayout.layoutText(ctx, ctx.file, ctx2, page, objectTable, fh, delayed, count, false);
                ctx2.padding.y = savedY;
                TextLayout.layoutText(ctx, ctx.file, ctx2, page, objectTable, fh, delayed, count, true);
            }

            if (ctx2.underlineFlag) {
                ctx2.paragraphState.firstLine[0] = 0;
                ctx2.paragraphState.firstLine[2] = 0;
                TextLayout.flushPending(ctx, ctx2);
            }

            if (ctx2.skew > 0.0) {
                ctx2.padding.y += ctx2.skew;
            }

            if (null != ctx2.paragraphState.cells) {
                ctx2.paragraphState.cells = null;
            }

            if (null != delayed) {
                delayed = null;
            }

            if (null != buffer) {
                buffer = null;
            }

            return result;
        } catch (Exception ignored) {
            return result;
        }
    }

	/**
	 * Lays out the top and bottom rows of the current column and
	 * updates the row heights and insets of the render state.
	 * 
	 * @param 	pc			(ReaderState) The document context
	 * @param	rs			(RenderContext2) The rendering state space
	 * @return (int) The page range of the current column
	 */
	static int computeRowLayout(ReaderState pc, RenderContext2 rs)
	{
		ObjectTable 	pCi = pc.document;
		FileHeader 		pni = pc.reader;
		SnbdFileio 		pri = pc.file;
		int 			startX = 0;					// start offset of the row text
		int 			endX = 0;					// end offset of the row text
		int 			rngIndexT = 7;				// index into range array for top row height
		int 			rngIndexB = 9;				// index into range array for bottom row height
		int 			numCols = 0;				// number of columns on page
		PointD		ptPenPosOld = new PointD();	// old pen position	
		int 			rCnt = 1;
		
        rs.indentA = 0;
        rs.indentB = 0;

		// Nothing to lay out without ranges
		if ( 0 == (pc.rangeCountA))
			return 0;
			
	    // Save the paragraph state; restored at the end
	    int savedColumnCount = rs.paragraphState.columnCount;
	    rs.paragraphState.columnCount = 0;
	    Attributes[] savedCells = rs.paragraphState.cells;
	    rs.paragraphState.cells = null;
	    int savedColumnIndex = rs.paragraphState.columnIndex;
	    rs.paragraphState.columnIndex          = 0;

	    //save the iX and iY.  we will restore at end
		ptPenPosOld.x = rs.padding.x;
		ptPenPosOld.y = rs.padding.y;
		int fontSize = rs.fontSize;
        int backPct = rs.shading.percent;
        int drawStyle = rs.footerLayout.drawStyle;

		if(pc.rowMode == 0)
		{	
			if(rngIndexT > pc.rangeCountA || rngIndexT < 7)
				rngIndexT = 7;
			
			if(rngIndexB > pc.rangeCountA || rngIndexB < 9)
				rngIndexB = 9;
		}	
		else
		{
			if(rngIndexT > pc.rangeCountA || rngIndexT < 7)
				rngIndexT = 0;
			
			if(rngIndexB > pc.rangeCountA || rngIndexB < 9)
				rngIndexB = 1;
		}

		int pageRange;
		if(0 == rs.charWidth)
			{
				pageRange = locatePageRange(pc, 0, pCi, rs);
				if(1 == rs.footerLayout.mode)
					{
						rngIndexT = 10;
						rngIndexB = 11;
					}
			}
		else
			{
				int startRange = locatePageRange(pc, toVisualOffset(pc, pc.xs[rs.charWidth]), pCi, rs);
				if(rs.charWidth  > 0)
			   	{
			   	    if(pc.offsets[rs.charWidth] == pc.offsets[rs.charWidth-1])
			   	    	rCnt = 0;
			   	    else
			   	    	rCnt = 1;
			   	} 
				if( true == pc.mirrored)
					{
						pageRange = rs.tabIndexB;
						int i = pageRange * 6;		// *6 gets offset into table;
						if(  1 == rs.charWidth%2 )
							{
								rngIndexT = i + 6;
								rngIndexB = i + 8;
								// Step back to the last non-empty range
								while((0 == pc.lengths[rngIndexT] && rngIndexT > 7) 
									||(rngIndexT > 0 && rngIndexT > pc.rangeCountA-1))
									rngIndexT -= 6;
								
								// Step back to the last non-empty range
								while((0 == pc.lengths[rngIndexB] && rngIndexB > 9) 
									||(rngIndexB >0 && rngIndexB > pc.rangeCountA-1 ))
									rngIndexB -= 6;
							}
						else
							{
								rngIndexT = i + 7;
								rngIndexB = i + 9;
								// Step back to the last non-empty range
								while((0 == pc.lengths[rngIndexT] && rngIndexT > 7)
									||(rngIndexT > 0 && rngIndexT > pc.rangeCountA-1))
									rngIndexT -= 6;
								
								// Step back to the last non-empty range
								while((0 == pc.lengths[rngIndexB] && rngIndexB > 9) 
									||(rngIndexB >0 && rngIndexB > pc.rangeCountA-1 ))
									rngIndexB -= 6;
							}
					}
				else
					{
						if( 1 == startRange )
							startRange = 0;
						int i = startRange * 6;		// *6 gets offset into table;
						pageRange = rs.tabIndexB;
						int j = pageRange * 6;		// *6 gets offset into table;
					    if(rs.charWidth  > 0)
					    {
					      if(pc.offsets[rs.charWidth] == pc.offsets[rs.charWidth-1])
					         rCnt = 0;
					      else
					         rCnt = 1;
					    } 
						if( (1 == rs.footerLayout.mode) && (rCnt != 0)
							&&(pCi.columnsPerPage > 1) && (rs.tabIndexB > 0))
							{
								rngIndexT = j + 10;
								rngIndexB = j + 11;
								// Step back to the last non-empty range
								while((0 == pc.lengths[rngIndexT] && rngIndexT > 10)
									|| rngIndexT > pc.rangeCountA - 1)
									rngIndexT -= 6;
								
								// Step back to the last non-empty range
								while((0 == pc.lengths[rngIndexB] && rngIndexB > 11)
									|| rngIndexB > pc.rangeCountA - 1)
									rngIndexB -= 6;
								
								if(rngIndexT > pc.rangeCountA || rngIndexT < 10)
									rngIndexT = 10;
								
								if(rngIndexB > pc.rangeCountA || rngIndexB < 11)
									rngIndexB = 11;
							}
						else
							{
								rngIndexT = j + 7;
								rngIndexB = j + 9;
								// Step back to the last non-empty range
								try{
								    while((0 == pc.lengths[rngIndexT] && rngIndexT > 7)
									    || rngIndexT > pc.rangeCountA-1)
									    rngIndexT -= 6;
								
								    while((0 == pc.lengths[rngIndexB] && rngIndexB > 9) 
									    || rngIndexB > pc.rangeCountA-1 )
									    rngIndexB -= 6;
								}
								catch(ArrayIndexOutOfBoundsException _ex){}
							}
							
						if(pc.rowMode == 0)
						{	
							if(rngIndexT > pc.rangeCountA || rngIndexT < 7)
								rngIndexT=7;
							
							if(rngIndexB > pc.rangeCountA || rngIndexB < 9)
								rngIndexB = 9;
						}	
						else
						{
							if(rngIndexT > pc.rangeCountA || rngIndexT < 7)
								rngIndexT=0;
							
							if(rngIndexB > pc.rangeCountA || rngIndexB < 9)
								rngIndexB = 1;
						}	
					}
			}
							
		/*********		TOP ROW **********/	
		if (rs.underlineFlag == true)
			{
				rs.footerLayout.drawStyle = 1;
				rs.hasStroke = true;
				rs.rangeBase = toExtendedOffset(pc, pni.mainLength + pni.auxLength);
					
				try{
					startX = toExtendedOffset(pc, (pni.mainLength + pni.auxLength) + pc.rangesB[rngIndexT].start);
					int endPos = (pni.mainLength + pni.auxLength) + pc.rangesB[rngIndexT].end;									
					if(endPos > 0)
						endPos--;
					endX = toExtendedOffset(pc, endPos);	
				}
				catch(ArrayIndexOutOfBoundsException _ex)
                {}
							
				// Set up initial port size				
				rs.footerLayout.topHeight = pc.lengths[rngIndexT];				
				rs.padding.x = 0.0;	
				rs.padding.y = rs.footerLayout.headerDist - rs.footerLayout.pageMargins.top;
				rs.spacing.y = rs.padding.y;
            								
				if (endX > startX)
				{
					int startY = (int) rs.padding.y;
					rs.scaleX = 0.0;
					rs.underlineFlag = false;
					rs.hasStroke = true;
					rs.runHeight = 0;
					rs.runX = rngIndexT;
					// Just Calculate
                    layoutRuns(pc, startX, endX, 1, 0, pc.reader, pc.document, rs);
										
					// Reset port to default	
					rs.footerLayout.drawStyle = 1;
					rs.padding.y = rs.footerLayout.headerDist - rs.footerLayout.pageMargins.top;					
					rs.spacing.y = rs.padding.y;
							
					// Now layout again and draw
					rs.underlineFlag = true;
					rs.hasStroke = true;
							
					if(pCi.markCount > 0)
						drawOddRuns(pc, rs);
                    layoutRuns(pc, startX, endX, 1, 0, pc.reader, pc.document, rs);
							
					if(pCi.markCount > 0)
					    drawOddAndFlaggedRuns(pc, rs);

					// The row height is how far the pen has moved
					rs.footerLayout.topHeight = (int) (rs.padding.y - startY);	
					if(rs.footerLayout.topHeight < (int) (rs.spacing.y - startY))
						rs.footerLayout.topHeight = (int) (rs.spacing.y - startY);

					rs.runX = rngIndexT;
					int spillT = maxBodyHeight(pc, rs);
					rs.indentA = rs.footerLayout.headerDist + rs.footerLayout.topHeight;
					if(rs.indentA < spillT)
						rs.indentA = spillT;
						
					// Test for changing the row heights
					if(rs.footerLayout.pageMargins.top < rs.indentA)
						rs.footerLayout.pageMargins.top = rs.indentA;
				}
				else
					{
						rs.footerLayout.topHeight = pc.lengths[rngIndexT];
						rs.indentA = 0;

						// Test for changing the row heights
						if(rs.footerLayout.pageMargins.top < rs.indentA)
							rs.footerLayout.pageMargins.top = rs.indentA;
					}
			}
		else
			{
				rs.footerLayout.topHeight = pc.lengths[rngIndexT];
				rs.indentA = rs.footerLayout.headerDist + rs.footerLayout.topHeight;	
					
				if(rs.footerLayout.topHeight == 0)
					rs.indentA = 0;
				// Find row height ranges		
				rs.runX = rngIndexT; 	

				int spillT = maxBodyHeight(pc, rs);
				if(rs.indentA < spillT)
					rs.indentA = spillT;
									
				// Test for changing the row heights
				if(rs.footerLayout.pageMargins.top < rs.indentA)
					rs.footerLayout.pageMargins.top = rs.indentA;
			}
		
		/*********		BOTTOM ROW **********/	
		rs.hasShadow = true;
		rs.hasStroke = false;
		rs.padding.x = 0.0; 
		try{
			startX = toExtendedOffset(pc, (pni.mainLength + pni.auxLength) + pc.rangesB[rngIndexB].start);
			int endPos = (pni.mainLength + pni.auxLength) + pc.rangesB[rngIndexB].end;									
			if(endPos > 0)
				endPos--;
			endX = toExtendedOffset(pc, endPos);	
		}
		catch(ArrayIndexOutOfBoundsException _ex)
		{}
			
		rs.footerLayout.bottomHeight = pc.lengths[rngIndexB];	
		rs.indentB = rs.footerLayout.bottomHeight;
		
		// Reset port
		rs.padding.y = rs.footerLayout.pageSize.height - rs.footerLayout.pageMargins.top;
		rs.padding.y -= (double) (rs.footerLayout.bottomHeight + rs.footerLayout.footerDist);
        	
		if (endX > startX && true == rs.underlineFlag)
			{
				rs.padding.y = rs.footerLayout.pageSize.height - rs.footerLayout.pageMargins.top;
				rs.padding.y -= (double) (rs.footerLayout.bottomHeight + rs.footerLayout.footerDist);
				int startY = (int) rs.padding.y;
				rs.spacing.y = rs.padding.y;

				rs.scaleX = 0.0; rs.scaleY = 0.0;
				rs.underlineFlag = false;
						
				// Find row height range	
				rs.runDepth = 0;
				rs.runY = rngIndexB;
															
				// Just Calculate
                layoutRuns(pc, startX, endX, 2, 0, pc.reader, pc.document, rs);
							
				rs.footerLayout.bottomHeight = (int) (rs.padding.y - startY);
				if(rs.footerLayout.bottomHeight < (int) rs.spacing.y - startY)
					rs.footerLayout.bottomHeight = (int) (rs.spacing.y - startY);
						
				// Reset the pen point
				rs.padding.y = rs.footerLayout.pageSize.height - rs.footerLayout.pageMargins.top;
				rs.padding.y -= (double) (rs.footerLayout.bottomHeight + rs.footerLayout.footerDist);			
				rs.spacing.y = rs.padding.y;

				// Now layout again and draw
				rs.underlineFlag = true;
				if(pCi.markCount > 0)
					drawEvenRuns(pc, rs);
                
                layoutRuns(pc, startX, endX, 2, 0, pc.reader, pc.document, rs);
					
				if(pCi.markCount > 0)
					drawEvenAndFlaggedRuns(pc, rs);
						
				rs.indentB = rs.footerLayout.footerDist + rs.footerLayout.bottomHeight;
					
				// Find row height range		
				rs.runY = rngIndexB; 														

				int spillB = maxFootnoteHeight(pc, rs);
				if(rs.indentB < spillB)
					rs.indentB = spillB;
					
				// Test for changing the row heights
				if(rs.footerLayout.pageMargins.bottom < rs.indentB)
					rs.footerLayout.pageMargins.bottom = rs.indentB;
			}	
		else
			{
				rs.footerLayout.bottomHeight = pc.lengths[rngIndexB];
				rs.indentB = rs.footerLayout.footerDist + rs.footerLayout.bottomHeight;
					
				if(rs.footerLayout.bottomHeight == 0)
					rs.indentB = 0;
					
				// Find row height range	
				rs.runY = rngIndexB; 														
                
				int spillB = maxFootnoteHeight(pc, rs);
				if(rs.indentB < spillB)
					rs.indentB = spillB;
					
				// Test for changing the row heights
				if(rs.footerLayout.pageMargins.bottom < rs.indentB)
					rs.footerLayout.pageMargins.bottom = rs.indentB;	
			}
		
		rs.shading.percent = backPct;
        rs.fontSize = fontSize;
	    rs.padding.x = ptPenPosOld.x;
	    rs.padding.y = ptPenPosOld.y;

	    rs.paragraphState.columnCount  = savedColumnCount;
	    rs.paragraphState.cells        = savedCells;
	    rs.paragraphState.columnIndex  = savedColumnIndex;

    	rs.hasShadow     = false;
		rs.hasStroke     = false;
		rs.footerLayout.drawStyle = drawStyle;
	    rs.spacing.y = ptPenPosOld.y;
		
		return pageRange;
	}		

	/**
	 * Lays out every range of the table and every extra range and
	 * records their heights.
	 * 
	 * @param 	pc			(ReaderState) The document context
	 * @param	rs			(RenderContext2) The rendering state space
	 * @return (int) The page range of the first line
	 */
	static int layoutAllRows(ReaderState pc, RenderContext2 rs)
	{
		ObjectTable 	pCi = pc.document;
		FileHeader 		pni = pc.reader;
		SnbdFileio		pri= pc.file;
		int						numLines=7;
		int 					rngIndexT;			// index into range array
		int 					rngIndexB;			// index into extra range array
		int				startX;				// start offset of the range text
		int				startY;				// end offset of the range text
		PointD 		saved = new PointD();

		// Nothing to lay out without ranges
		if ( 0 == (pc.rangeCountA))
			return 0;
			
	    // Save the paragraph state; restored at the end
	    int savedColumnCount = rs.paragraphState.columnCount;
	    rs.paragraphState.columnCount = 0;
	    Attributes[] savedCells = rs.paragraphState.cells;
	    rs.paragraphState.cells = null;
	    int savedColumnIndex = rs.paragraphState.columnIndex;
	    rs.paragraphState.columnIndex          = 0;

	    //save the iX and iY.  we will restore at end
		saved.x = rs.padding.x;
		saved.y = rs.padding.y;
		int fontSize = rs.fontSize;
        int backPct = rs.shading.percent;
        int drawStyle = rs.footerLayout.drawStyle;
				
		// Layout the First line		    
	    int pageRange = locatePageRange(pc, 0, pCi, rs);
	
	rs.rangeBase = toExtendedOffset(pc,pni.mainLength + pni.auxLength);
	for(rngIndexT = 0; rngIndexT < pc.rangeCountA; rngIndexT++)
	{
		rs.hasStroke = true;
		rs.hasShadow = false;
		startX = toExtendedOffset(pc,pni.mainLength + pni.auxLength + pc.rangesB[rngIndexT].start);
		startY = (pni.mainLength + pni.auxLength) + (pc.rangesB[rngIndexT].end);
		if(startY>0)
			startY -=1;
		startY = toExtendedOffset(pc,startY);
	
	 // Reset port
		rs.padding.x = 0.0;
		rs.padding.y = 0.0;

		if ( rngIndexT  == 8 || rngIndexT == 9 || rngIndexT == 11)
		{
	        // Reset port
			rs.padding.y = rs.footerLayout.pageSize.height - rs.footerLayout.pageMargins.bottom;
			rs.hasShadow = true;
			rs.hasStroke = false;
		}
		
		rs.paragraphState.columnCount = 0;
		rs.paragraphState.cells = null;
		rs.paragraphState.columnIndex = 0;
									
		if (startY > startX)
		{
			int startPenY = (int)rs.padding.y;
			rs.spacing.y = rs.padding.y;

			rs.scaleX = 0.0; 
			rs.runHeight = 0;
			rs.runDepth = 0;
			rs.runX = rngIndexT; rs.runY = rngIndexT; 
            layoutRuns(pc, startX, startY, 1, 0, pc.reader, pc.document, rs);

			// The row height is how far the pen has moved
			rs.footerLayout.topHeight = (int) (rs.padding.y - startPenY);	
			if(rs.spacing.y < rs.padding.y)
				rs.spacing.y = rs.padding.y;
			if(rs.footerLayout.topHeight < (int) (rs.spacing.y - startPenY))
				rs.footerLayout.topHeight = (int) (rs.spacing.y - startPenY);
			pc.lengths[rngIndexT] = rs.footerLayout.topHeight;
					
			if (rs.scale < rs.runHeight)
				rs.scale = rs.runHeight;
			if (rs.pageIndex < rs.runDepth)
				rs.pageIndex = rs.runDepth;
		}
		else
			pc.lengths[rngIndexT] = 0;	
	}
				
    /*********		EXTRA ROWS **********/	

	for(rngIndexB = 0; rngIndexB < pc.rangeCountB; rngIndexB++){

		startX = toExtendedOffset(pc, (pni.mainLength) + pc.rangesC[rngIndexB].start);
		startY = (pni.mainLength) + pc.rangesC[rngIndexB].end;
		if(startY>0)
			startY -=1;
		startY = toExtendedOffset(pc,startY);
		
		rs.padding.x = 0.0;
		rs.padding.y = 0.0;
		// Reset port to default	
		rs.paragraphState.columnCount = 0;
		rs.paragraphState.cells = null;
		rs.paragraphState.columnIndex = 0;
		
		if (startY > startX)
		{
			int startPenY = (int) rs.padding.y;
			rs.spacing.y = rs.padding.y;
			rs.scaleX = 0.0;
			rs.scaleY = 0.0;					
			rs.runHeight = 0;
			rs.runDepth = 0;
			rs.runX = rngIndexB;
			// Just Calculate
			layoutRuns(pc, startX, startY, 1, 0, pc.reader, pc.document, rs);
			rs.footerLayout.topHeight = (int) (rs.padding.y -startPenY);
			if(rs.spacing.y < rs.padding.y)
		    	rs.spacing.y = rs.padding.y;
			if(rs.footerLayout.topHeight < (int) (rs.spacing.y - startPenY))
				rs.footerLayout.topHeight = (int) (rs.spacing.y - startPenY);
			rs.glyphCache[rngIndexB] = rs.footerLayout.topHeight;
		}

		else
			rs.glyphCache[rngIndexB] = 0;
	}
	
	rs.shading.percent = backPct;
    rs.fontSize = fontSize;
	rs.padding.x = saved.x;
	rs.padding.y = saved.y;
	// Restore the paragraph state
	rs.paragraphState.columnCount = savedColumnCount;
	rs.paragraphState.cells =  savedCells;
	rs.paragraphState.columnIndex = savedColumnIndex;
		
    rs.hasStroke = false;
	rs.hasShadow = false;
	rs.footerLayout.drawStyle = drawStyle;
		
    for (int i = 0; i < pc.groupCount; i++) {
       for (int j = 0; j < 9 && null != pc.sections[i].rows[j]; j++) {
            pc.sections[i].rows[j].header.counter = (short) pc.sections[i].rows[j].header.offset;
        }
    }
    return pageRange;
	}
    
    static int layoutSpanRows(ReaderState pc, RenderContext2 rs){
		ObjectTable 	pCi = pc.document;
		FileHeader 		pni = pc.reader;
		SnbdFileio		pri= pc.file;
		int 					startX;				// start offset of the range text
		int 					startY;				// end offset of the range text
		int					j;					// range counter
		int					i;					// range counter
        PointD         saved = new PointD();
		// Nothing to do without extra ranges or spans
		if (( 0 == (pc.rangeCountB)) || ( 0 == rs.charSet))
			return 0;
											
		int savedColumnCount = rs.paragraphState.columnCount;
		rs.paragraphState.columnCount = 0;
		Attributes[] savedCells = rs.paragraphState.cells;
		rs.paragraphState.cells        = null;
		int savedColumnIndex = rs.paragraphState.columnIndex;
		rs.paragraphState.columnIndex        = 0;

	    //save the iX and iY.  We will restore at end 
		saved.x = rs.padding.x;
		saved.y = rs.padding.y;
		int fontSize = rs.fontSize;
        int backPct = rs.shading.percent;
        int drawStyle = rs.footerLayout.drawStyle;

		rs.hasShadow = false;
		rs.hasStroke = false;								 		
        	
	/*********		SPANNING ROWS **********/	

		rs.padding.x = 0.0;
        
        int totalSpans = 0;
        for(int indexp1 = 0; indexp1 < rs.charSet; indexp1++){
			j = rs.charMap[indexp1];
            totalSpans += rs.glyphCache[j]; // add the total of the spans
        }
       
       rs.padding.y = rs.footerLayout.pageSize.height - rs.footerLayout.pageMargins.top; 
       
       // back off the bottom inset and the span height
       rs.padding.y -= (double) (rs.footerLayout.pageMargins.bottom + rs.spanHeight);
       
		for(i = 0; i < rs.charSet; i++){
			j = rs.charMap[i];
			startX = toExtendedOffset(pc, (pni.mainLength) + pc.rangesC[j].start);
			startY = (pni.mainLength) + (pc.rangesC[j].end);
			if(startY>0)
				startY -=1;
			startY = toExtendedOffset(pc,startY);
			
			if (startY > startX && true == rs.underlineFlag)
			{
				layoutRuns(pc, startX, startY, 2, 0, pc.reader, pc.document, rs);
			}
		}
		
		rs.shading.percent = backPct;
        rs.fontSize = fontSize;
		rs.padding.x = saved.x;
		rs.padding.y = saved.y;
		// Restore the paragraph state
	    rs.paragraphState.columnCount = savedColumnCount;
		rs.paragraphState.cells        = savedCells;
		rs.paragraphState.columnIndex        = savedColumnIndex;
		rs.hasStroke = false;
		rs.hasShadow = false;
		rs.footerLayout.drawStyle = drawStyle;
	    rs.spacing.y = saved.y;
    	return 0;
    }
	
	static int loadPage(ReaderState pc, FileHeader pni, ObjectTable pCi, RenderContext2 rs){
		
		int 		i;							// loop index	
        byte[]		buff = new byte[524288];
        int 		buffIdx = 0;

		if ( null == buff){
			return -1;
		}
        
		pc.shortValue = 0;

		for(i = 0; i < 8192; i++){
			pc.xs[i] = 0; 
			pc.ys[i] = 0;
			pc.offsets[0] = 0; 
			pc.heights[i] = 0; 
		}
        			
		try{
			for(i = 0; i < 9; i++)
				pc.table[8192][i] = 0;
		}
		catch(ArrayIndexOutOfBoundsException _ex){}
                    			
		rs.scale = 0;
		rs.pageIndex = 0;

        office.office_read(pc.file, pc.extent, pni.textStart + pc.lineCount, 524288, pc.buffer, buff, 0);
        byte[] bbuf = buff;
		// Skip the leading zero bytes
		for(; 0 == buff2Byte(bbuf, buffIdx); buffIdx++);
		int start;
		if (0 == pCi.listTotal)
			start = pni.textStart + buffIdx;
		else
            {
			start = toLogicalOffset(pc,0);
            }
		pc.xs[0] = start;
		rs.fontSize = start;
		
		rs.indentA = 0;
		rs.indentB = 0;
	
		// Read the run offsets
		if(0 != pni.sizeI)
			{
				readRunOffsets(pc);
			}
				
		// Read the small offsets & lay out the rows before the main text
		if(0 != pc.reader.sizeH)
			{
				readSmallOffsets(pc); 
				layoutAllRows(pc, rs);
				computeRowLayout(pc, rs);
			}
				
		if(0 == pCi.listTotal)
			i = toExtendedOffset(pc, pni.mainLength);
		else
			i = findPieceEnd(pc, pni.mainLength);
			
		layoutRuns(pc, start, i, 0,0, pni, pCi, rs);
		// the pages are counted: list numbers start again for the pass that draws them
		for (int li = 0; li < pc.groupCount; li++)
			for (int lj = 0; lj < 9 && null != pc.sections[li].rows[lj]; lj++)
				pc.sections[li].rows[lj].header.counter = (short) pc.sections[li].rows[lj].header.offset;

		pc.widths[rs.charWidth] = rs.runWidth;
			
		pc.xs[rs.charHeight + 1] = rs.fontSize;
		pc.shortValue = (short) (rs.charHeight + 1);
			
		// Return the Page Number
		return rs.charHeight + 1;
	}
    
    static void releaseState(ReaderState pc){
        pc.linkedData = null;
        pc.reader = null;
        pc.document = null;
        pc.buffer = null;
        pc.shortValue = 0;
        Object thread = null;
    }

	private static int DIB_BASE = 40; // office doc processing context data structure

	static int processDocument(ReaderState pageContext, RenderContext2 rs) {

		int page_length = 0;

		pageContext.shortValue = 0;

		// parse the document
		if (0 > (page_length = parseDocument(pageContext, rs))) {
			releaseState(pageContext);
			return page_length;
		}

		// build the palette for the dib
		int palette = buildPalette(rs);
		ColorMapper.applyHeader(rs.snowbnd, rs);
		rs.underlineFlag = false;
		if (0 == palette) {
			// lay out the document to count its pages
			page_length = loadPage(pageContext, pageContext.reader, pageContext.document, rs);
		} else {
			page_length = 0;
		}
		rs.underlineFlag = true;
		return page_length;
	}

	static int parseDocument(ReaderState pageContext, RenderContext2 rs) {
		int fat_index = 0;

		if (!pageContext.eof) {
			resetState(pageContext);
		}

		// initialize the office structures
		initState(pageContext);

		// position the file pointer at the beginning of the document
		pageContext.file.seek(0, 0);

		// read the header bytes
		pageContext.header = new OFFICE_HEADER(pageContext.file);
		if (null == pageContext.header) {
			return -1;
		}
		if (0 == pageContext.header.getCsectFat()) {
			return -3;
		}

		resetDocState(rs);

		// read the fat and directory listing
		if (0 > (fat_index = buildFatAndDirectory(pageContext))) {
			return fat_index;
		}
		
		byte[] b = new byte[FileHeader.blockSize];

		if (null == b) {
			return -1;
		}

		// read the document block
		office.office_read(pageContext.file, pageContext.extent, pageContext.lineCount, FileHeader.blockSize, pageContext.buffer, b, 0);

		//
		// parse the block
		//
		pageContext.reader = FileHeader.parse(b, 0, pageContext);

		if (0 != (pageContext.reader.flags & 0x81)) {
			return -48;
		}

		pageContext.position = 0;
		if (pageContext.reader.version >= 0x69) {
			office.office_read(pageContext.file, pageContext.extent, pageContext.lineCount, FileHeader.blockSize, pageContext.buffer, b, 0);
		} else {
			pageContext.position = 1;
			pageContext.pair[0] = pageContext.extent;
			pageContext.total = pageContext.extent;
			pageContext.pageCount = pageContext.lineCount;
		}

		// check the list table flag
		if (0 == (pageContext.reader.options & 4)) {
			int list = 0;
			pageContext.document.listTotal = 0;
		} else {
			int list = 1;
			pageContext.document.listTotal = 1;
		}

		// get the object table index
		if (0 != (pageContext.reader.flags & 2)) {
			pageContext.objectCount = 1;
		} else {
			pageContext.objectCount = 0;
		}

		//
		// get the color count
		//
		pageContext.colorCount = pageContext.pair[pageContext.objectCount];

		int status = 0;

		// read the document flags
		if ((0 < pageContext.reader.infoLength && 0 == status))
			status = readDocumentFlags(pageContext, rs);

		// read the object records
		if (0 < pageContext.reader.primaryLength || 0 < pageContext.reader.altLength && 0 == status)
			status = parseObjectRecords(pageContext, rs);

		// read the string table
		if ((0 < pageContext.reader.tableLength && 0 == status))
			status = readStringTable(pageContext);

		// read the sector index
		if (( 0 != pageContext.reader.sizeG && 0 == status )) 
			status = readSectorIndex(pageContext);

		// read the page table
		if (0 == status)
			status = readPageTable(pageContext);

		// find the section range of the first paragraph
		if (0 == status)
			parseTableRecords(rs, rs.footerLayout, pageContext.document.paragraphs[0].data, pageContext.document.paragraphs[0].flags);

		// read the section table
		if (0 != pageContext.reader.stringLength && 0 == status)
			readSectionTable(pageContext);
			
		// read the sector map
		if (0 == status)
			status = readSectorMap(pageContext);

		// read the extenders
		if (0 == status)
			status = readSectionTable2(pageContext);

		// read the frame table
		if (0 < pageContext.reader.colBlockLength  && 0 == status)			
			status = readFrameTable(pageContext);
			
		// read the sort table
		if (0 < pageContext.reader.rowBlockLength && 0 == status)
			status = readSortTable(pageContext);

		// read the paragraph table
		if (0 < pageContext.reader.sizeL  && 0 == status)
			status = readParagraphTable(pageContext);

		// read the font table
		if (0 < pageContext.reader.sizeK && 0 == status)
			status = readFontTable(pageContext);

		// read the record stream
		if ((0 < pageContext.reader.dataLength && 0 == status))
			status = readRecordStream(pageContext, rs.resolution);

		// read the character runs
		if (0 < pageContext.reader.sizeA && 0 == status)
			status = readCharacterRuns(pageContext, rs.resolution);

		// read the style table
		if (0 < pageContext.reader.styleTableSize && 0 == status)
			status = readStyleTable(pageContext, rs.resolution);

		return status;
	}

	private static int countPages(SnbdFileio file, Snowbnd snowbnd) {
		int page_count = 0;
		ReaderState pageContext = new ReaderState();
		RenderContext2 rs = new RenderContext2(snowbnd.getOffice_resolution());
		pageContext.file = file;
		rs.lineCount = snowbnd.getOffice_BitsPerPix();
		rs.snowbnd = snowbnd;

		page_count = processDocument(pageContext, rs);
		return page_count;
	}

	public int decompressImage(int page, Snowbnd snowbnd, SnbdFileio file, String parm) {
		return renderPage(page, snowbnd, file);
	}

	public int getPages(SnbdFileio file, Snowbnd snowbnd, String parm) {
		return countPages(file, snowbnd);
	}

	static int resetState(ReaderState pageContext) {
		int i = 0, j = 0;

		if (null != pageContext) {

			if (null != pageContext.groups) {
				for (i = 0; i < pageContext.entryCount; i++) {
					if (null != pageContext.groups[i].payloadA) {
						pageContext.groups[i].payloadA = null;
					}
					if (null != pageContext.groups[i].payloadB) {
						pageContext.groups[i].payloadB = null;
						pageContext.groups[i].countC = 0;
					}
					for (j = 0; j < 9; j++) {
						if (null != pageContext.groups[i].slots[j].payload) {
							pageContext.groups[i].slots[j].payload = null;
						}
					}
				}
				pageContext.groups = null;

				pageContext.entryCount = 0;
			}
			if (null != pageContext.entries) {
				pageContext.entries = null;
				pageContext.span = 0;
			}

			if (null != pageContext.sections) {

				for (i = 0; i < pageContext.groupCount; i++) {

					for (j = 0; j < 9; j++) {
						if (null != pageContext.sections[i].rows[j]) {
							if (null != pageContext.sections[i].rows[j].tail) {
								pageContext.sections[i].rows[j].tail = null;
							}
							if (null != pageContext.sections[i].rows[j].third) {
								pageContext.sections[i].rows[j].third = null;
							}
							if (null != pageContext.sections[i].rows[j].first) {
								pageContext.sections[i].rows[j].first = null;
							}
							if (null != pageContext.sections[i].rows[j].second) {
								pageContext.sections[i].rows[j].second = null;
							}
							if (null != pageContext.sections[i].rows[j].fourth) {
								pageContext.sections[i].rows[j].fourth = null;
							}
						}
					}

				}
				pageContext.sections = null;
				pageContext.groupCount = 0;
			}
			if (null != pageContext.blocks) {
				pageContext.blocks = null;
			}
			if (null != pageContext.rangesA) {
				pageContext.rangesA = null;
				pageContext.blockCount = 0;
			}
			if (null != pageContext.rangesB) {
				pageContext.rangesB = null;
				pageContext.rangeCountA = 0;
			}
			if (null != pageContext.rangesC) {
				pageContext.rangesC = null;
				pageContext.rangeCountB = 0;
			}
			if (0 != pageContext.fontCount) {
				for (i = 0; i < pageContext.fontCount; i++) {
					if (null != pageContext.fonts[i].buffer) {
						pageContext.fonts[i].buffer = null;
						pageContext.fontCount = 0;
					}
				}
				pageContext.fontCount = 0;
			}
		}
		if (null != pageContext.document) {
			if (null != pageContext.document.images) {
				pageContext.document.images = null;
				pageContext.document.imageCount = 0;
			}

			if (null != pageContext.document.brushes) {
				pageContext.document.brushes = null;
				pageContext.document.brushCount = 0;
			}
			if (null != pageContext.document.tables) {
				pageContext.document.tables = null;
				pageContext.document.penTotal = 0;
			}

			if (null != pageContext.document.pens) {
				pageContext.document.pens = null;
				pageContext.document.penCount = 0;
			}

			if (null != pageContext.document.sections) {
				for (i = 0; i < pageContext.document.sectionCount; i++) {
					if (null != pageContext.document.sections[i].data) {
						pageContext.document.sections[i].data = null;
					}
				}
				pageContext.document.sections = null;
				pageContext.document.sectionCount = 0;
			}
			if (null != pageContext.document.chunks) {
				for (i = 0; i < pageContext.document.chunkCount; i++) {
					if (null != pageContext.document.chunks[i].payload) {
						pageContext.document.chunks[i].payload = null;

					}
				}
				pageContext.document.chunks = null;
				pageContext.document.chunkCount = 0;
			}
			if (null != pageContext.document.paragraphs) {
				for (i = 0; i < pageContext.document.paragraphCount; i++) {
					if (null != pageContext.document.paragraphs[i].data) {
						pageContext.document.paragraphs[i].data = null;
					}
				}
				pageContext.document.paragraphs = null;
				pageContext.document.paragraphCount = 0;
			}

			if (null != pageContext.document.styles) {
				pageContext.document.styles = null;
				pageContext.document.styleCount = 0;
			}
			if (null != pageContext.document.fonts) {
				pageContext.document.fonts = null;
				pageContext.document.version = 0;
			}
			if (null != pageContext.document.colors) {
				pageContext.document.colors = null;
				pageContext.document.version = 0;
			}
			if (null != pageContext.document.lists) {
				pageContext.document.lists = null;
				pageContext.document.listCount = 0;
			}
			if (null != pageContext.document.lists2) {
				pageContext.document.lists2 = null;
				pageContext.document.listCount = 0;
			}

		}
		for (i = 0; i < pageContext.shortValue; i++) {
			pageContext.xs[i] = 0;
			pageContext.ys[i] = 0;
		}
		pageContext.shortValue = 0;
		releaseState(pageContext);

		return 0;
	}

	static int initState(ReaderState pageContext) {
		int status = 0;

		if (null == pageContext.header) {
			pageContext.header = new OFFICE_HEADER();
		}
		if (null == pageContext.reader) {
			pageContext.reader = new FileHeader();
		}
		if (null == pageContext.document) {
			pageContext.document = new ObjectTable();
			pageContext.document.selectedIndex = -1;
		}
		return status;
	}

	static int buildPalette(RenderContext2 rs) {
		int iPalSize = 0;

		rs.dib = new Dib();
		if (null == rs.dib) {
			return -1;
		}

		if (1 == rs.lineCount) {
			Rgbquad[] palette = new Rgbquad[2];

			// Set Black to 0...
			palette[0] = new Rgbquad();

			palette[0].rgbRed = 0;
			palette[0].rgbGreen = 0;
			palette[0].rgbBlue = 0;
			palette[0].rgbReserved = 0;

			// Set White to 1...
			palette[1] = new Rgbquad();

			palette[1].rgbRed = (byte) 0xFF;
			palette[1].rgbGreen = (byte) 0xFF;
			palette[1].rgbBlue = (byte) 0xFF;
			palette[1].rgbReserved = 0;
			rs.dib.pRgb = palette;

		} else if (8 == rs.lineCount) {
			Rgbquad[] palette = new Rgbquad[256];
			for (iPalSize = 0; iPalSize < 256; iPalSize++) {
				palette[iPalSize] = new Rgbquad();

				palette[iPalSize].rgbRed = (byte) iPalSize;
				palette[iPalSize].rgbGreen = (byte) iPalSize;
				palette[iPalSize].rgbBlue = (byte) iPalSize;
				palette[iPalSize].rgbReserved = 0;
			}
			rs.dib.pRgb = palette;

		} else if (24 == rs.lineCount) {
			Rgbquad[] palette = new Rgbquad[256];
			palette[0] = new Rgbquad();

			palette[0].rgbRed = 0x0;
			palette[0].rgbGreen = 0x0;
			palette[0].rgbBlue = 0x0;
			palette[0].rgbReserved = 0;
			palette[1] = new Rgbquad();

			palette[1].rgbRed = (byte) 0xFF;
			palette[1].rgbGreen = (byte) 0x0;
			palette[1].rgbBlue = (byte) 0x0;
			palette[1].rgbReserved = 0;
			palette[2] = new Rgbquad();

			palette[2].rgbRed = (byte) 0x0;
			palette[2].rgbGreen = (byte) 0xFF;
			palette[2].rgbBlue = (byte) 0x0;
			palette[2].rgbReserved = 0;
			palette[3] = new Rgbquad();

			palette[3].rgbRed = (byte) 0xFF;
			palette[3].rgbGreen = (byte) 0x0;
			palette[3].rgbBlue = (byte) 0xFF;
			palette[3].rgbReserved = 0;
			palette[4] = new Rgbquad();

			palette[4].rgbRed = (byte) 0x0;
			palette[4].rgbGreen = (byte) 0x0;
			palette[4].rgbBlue = (byte) 0xFF;
			palette[4].rgbReserved = 0;
			palette[5] = new Rgbquad();

			palette[5].rgbRed = (byte) 0xFF;
			palette[5].rgbGreen = (byte) 0x0;
			palette[5].rgbBlue = (byte) 0xFF;
			palette[5].rgbReserved = 0;
			palette[6] = new Rgbquad();

			palette[6].rgbRed = (byte) 0x0;
			palette[6].rgbGreen = (byte) 0xFF;
			palette[6].rgbBlue = (byte) 0xFF;
			palette[6].rgbReserved = 0;
			palette[7] = new Rgbquad();

			palette[7].rgbRed = (byte) 0xFF;
			palette[7].rgbGreen = (byte) 0xFF;
			palette[7].rgbBlue = (byte) 0xFF;
			palette[7].rgbReserved = 0;

			//
			// fill the rest of the palette with white.
			//
			for (iPalSize = 8; iPalSize < 256; iPalSize++) {
				palette[iPalSize] = new Rgbquad();

				palette[iPalSize].rgbRed = (byte) 0xFF;
				palette[iPalSize].rgbGreen = (byte) 0xFF;
				palette[iPalSize].rgbBlue = (byte) 0xFF;
				palette[iPalSize].rgbReserved = 0x0;
			}
			rs.dib.pRgb = palette;
		}

		rs.dib.header = new Dib_Head();
		rs.dib.header.biSize = DIB_BASE;

		rs.dib.header.biPlanes = 1;
		rs.dib.header.biCompression = 0;
		rs.dib.header.biClrUsed = 0;
		rs.dib.header.biClrImportant = 0;
		rs.dib.header.biBitCount = (short) rs.lineCount;

		return 0;
	}

	public doc() {
		super();
		offset = 0;
		fileType = 86;
	}

	@Override
	public void decompress(SnbdFileio f) {
		decompress(0, f);
	}

	@Override
	public boolean hasText() {
		return true;
	}

	private int getResolution() {
		if (resolution == 0) {
			return 300;
		}
		return super.resolution();
	}

	private int getBitDepth() {
		if (bitDepth == 0) {
			return 24;
		}
		return super.bitDepth();
	}

	public void decompress(int index, SnbdFileio f) {
		Snowbnd snowbnd = new Snowbnd();
		try {
			this.context = new ReaderState();
			RenderContext2 rs = new RenderContext2(getResolution());
			this.context.reader = null;
			this.context.header = null;
			this.context.shortValue = 0;
			this.context.document = null;
			this.context.buffer = null;
			this.context.eof = true;
			rs.inHeader = false;
			rs.snowbnd = snowbnd;
			rs.resolution = getResolution();
			rs.lineCount = getBitDepth();
			this.context.file = new SnbdFileio();

			if (null != f.getDis()) {
				f.seek(0, 0);
				this.context.file.OS_open(new DataInputStream(f.getDis()), 0);
			} else {
				this.context.file.OS_open(f.filename, 0);
			}
			offset = getNumberOfPages();
		} catch (Exception e) {
			offset = -38;
		}
	}

	@Override
	public int getNumberOfPages() {
		if (null == context) {
			// a document made by SnowDocFactory is read on first use, from its file handle
			if (null != fileHandle) {
				decompress(fileHandle);
				return offset;
			}
			context = new ReaderState();
		}
		ReaderState pageContext = this.context;
		RenderContext2 rs = new RenderContext2(getResolution());
		
		rs.lineCount = getBitDepth();

		if (0 == this.context.shortValue) {
			// get the number of pages which forces the processing to happen
			this.context.shortValue = (short) processDocument(pageContext, rs);
			this.width = rs.snowbnd.getWidth();
			this.height = rs.snowbnd.getHeight();
			this.pageCount = this.context.shortValue;
		}

		try {
			this.context.file.getDis().reset();
			this.context.file.seek(0, 0);
		} catch (Exception e) {
			
		}
		return this.context.shortValue;
	}

	@Override
	public double pageHeight() {
		return this.height;
	}

	@Override
	public double pageHeight(int index) {
		return this.height;
	}

	@Override
	public double pageWidth() {
		return this.width;
	}

	@Override
	public double pageWidth(int index) {
		return this.width;
	}

	@Override
	public void openRaster(Snowbnd snowbnd, int page_mask) {
		int page = 0;

		this.context.file.seek(0, 0);

		RenderContext2 rs = new RenderContext2(getResolution());
		rs.lineCount = getBitDepth();

		if (0 == this.context.shortValue) {
			// get the number of pages which forces the processing to happen
			this.context.shortValue = (short) processDocument(this.context, rs);
		}
		rs.snowbnd = snowbnd;
		page = (page_mask & 0x7fffff);
		rs.charWidth = page;
		rs.charHeight = this.context.shortValue;

		rs.padding.x = 0;
		rs.padding.y = 0;

		rs.footerLayout.position = 0;
		rs.posY = 0;
		rs.footerLayout.columns = 1;
		rs.scaleX = 0;
		rs.scaleY = 0;
		rs.underlineFlag = true;
		rs.inHeader = false;
		try {
			parseTableRecords(rs, rs.footerLayout, this.context.document.paragraphs[this.context.offsets[rs.charWidth]].data, this.context.document.paragraphs[this.context.offsets[rs.charWidth]].flags);
		} catch (ArrayIndexOutOfBoundsException bounds) {
		
		}

		rs.italicFlag = false;

		// create the dib
		buildPalette(rs);
		ColorMapper.applyHeader(snowbnd, rs);

		// initialize the region of text
		rs.indentA = 0;
		rs.indentB = 0;
		rs.tabIndexB = this.context.offsets[rs.charWidth];

		// force within range
		if (rs.tabIndexB < 0 || rs.tabIndexB > 0x2000) {
			rs.tabIndexB = 0;
		}

		// if there is enough text
		if (0 != this.context.reader.sizeI) {
			computeRowLayout(this.context, rs);
		}

		rs.runWidth = this.context.widths[rs.charWidth];
		if (0 < rs.runWidth && this.context.document.styleCount > 0) {
			drawDirectRuns(this.context, rs);
		}

		// draw the text on the canvas
		rs.charSet = 0;
		rs.glyphCount = 0;
		rs.glyphIndex = 0;
		int status = 0;
		status = layoutRuns(this.context, this.context.xs[rs.charWidth], this.context.xs[rs.charWidth + 1], 0, this.context.ys[rs.charWidth], this.context.reader, this.context.document, rs);
		if (this.context.document.styleCount > 0) {
			status = drawDirectAndFlaggedRuns(this.context, rs);
		}

		// lay out the pending span rows
		if (rs.charSet > 0) {
			status = layoutSpanRows(this.context, rs);
		}
		try {
			if ((null != rs.snowbnd.dis_dib.pRgb) || (null != rs.snowbnd.dis_dib.dib_ptr)) {

				if ((rs.snowbnd.dis_dib.header.biHeight > 0) && (rs.snowbnd.dis_dib.header.biWidth > 0)) {
					rs.dataBuffer.getImageData(rs.snowbnd, rs.snowbnd.dis_dib.header.biHeight, rs.snowbnd.dis_dib.header.biWidth);
				}
			}
		} catch (NullPointerException e) {
			offset = -38;
		}
	}

	@Override
	public byte[] openVector(int page_mask) {
		Snowbnd snowbnd = new Snowbnd();
		boolean bStartPage = false;
		int page = 0;
		RenderContext2 rs = new RenderContext2(getResolution());
		rs.lineCount = getBitDepth();
		this.context.file.seek(0, 0);
		
		if (0 == this.context.shortValue) {
			// get the number of pages which forces the processing to happen
			this.context.shortValue = (short) processDocument(this.context, rs);
		}
		rs.snowbnd = snowbnd;
		page = (page_mask & 0x7fffff);
		rs.charWidth = page;
		rs.charHeight = this.context.shortValue;

		rs.padding.x = 0;
		rs.padding.y = 0;

		rs.footerLayout.position = 0;
		rs.posY = 0;
		rs.footerLayout.columns = 1;
		rs.scaleX = 0;
		rs.scaleY = 0;
		rs.inHeader = true;
		rs.underlineFlag = true;
		try {
			parseTableRecords(rs, rs.footerLayout, this.context.document.paragraphs[this.context.offsets[rs.charWidth]].data, this.context.document.paragraphs[this.context.offsets[rs.charWidth]].flags);
		} catch (ArrayIndexOutOfBoundsException bounds) {
			
		}
		rs.italicFlag = false;
		// create the dib
		buildPalette(rs);
		ColorMapper.applyHeader(snowbnd, rs);

		// create the vector stream
		rs.extStream = new SNBD_EXTSTREAM();
		if (rs.extStream == null) {
			offset = -1;
			return null;
		}
		
		byte[] b = new byte[262144];
		if (b == null) {
			offset = -1;
			return null;
		}
		rs.extStream.setLength(b.length);
		rs.extStream.setPtr(b);
		if (rs.underlineFlag) {
			docext.snbd_start_page(rs.extStream, rs.charWidth, toPoints(rs.footerLayout.pageSize.width, rs.resolution), toPoints(rs.footerLayout.pageSize.height, rs.resolution), rs.resolution, Enums.Format.office);
			bStartPage = rs.underlineFlag;
		}

		// initialize the region of text
		rs.indentA = 0;
		rs.indentB = 0;
		rs.tabIndexB = this.context.offsets[rs.charWidth];

		// force within range
		if (rs.tabIndexB < 0 || rs.tabIndexB > 0x2000) {
			rs.tabIndexB = 0;
		}

		// if there is enough text
		if (0 != this.context.reader.sizeI) {
			computeRowLayout(this.context, rs);
		}

		// if there is enough text
		if (0 != this.context.reader.sizeI) {
			computeRowLayout(this.context, rs);
		}

		rs.runWidth = this.context.widths[rs.charWidth];
		if (0 < rs.runWidth && this.context.document.styleCount > 0) {
			drawDirectRuns(this.context, rs);
		}

		// draw the text on the canvas
		rs.charSet = 0;
		rs.glyphCount = 0;
		rs.glyphIndex = 0;
		int status = 0;
		status = layoutRuns(this.context, this.context.xs[rs.charWidth], this.context.xs[rs.charWidth + 1], 0, this.context.ys[rs.charWidth], this.context.reader, this.context.document, rs);
		if (this.context.document.styleCount > 0) {
			status = drawDirectAndFlaggedRuns(this.context, rs);
		}

		// lay out the pending span rows
		if (rs.charSet > 0) {
			status = layoutSpanRows(this.context, rs);
		}

		// end the current page, if drawn 
		if (rs.underlineFlag || bStartPage) {
			docext.snbd_end_page(rs.extStream);
		}

		// return on error
		if (status < 0) {
			offset = status;
			return null;
		}

		return rs.extStream.getPtr();
	}

	protected void activate() {
		
	}

	@Override
	public byte[] getText() {
		return null;
	}

	@Override
	public int setDocumentInput(int resolution, int bpp, int htmlImageMagnify, Snowbnd s) {
		s.setOffice_BitsPerPix(bpp);
		s.setOffice_resolution((short) resolution);
		return 0;
	}
	
	@Override
	public int setDocumentPagesize(double wpt, double hpt, Snowbnd s) {
		s.setOfficePagesizeX(wpt);
		s.setOfficePagesizeY(hpt);
		return 0;
	}

	// Renders a page of the document read through pSnbd_file into pSnow.
	//
	// RETURN: result of the last layout step, 0 if the document has nothing to render,
	// or a negative error number

	private static int renderPage(int nPageNumber, Snowbnd pSnow, SnbdFileio pSnbd_file) {
		int iRet = 0;
		ReaderState pc = null;
		RenderContext2 rs;
		try {

			pc = new ReaderState();
			rs = new RenderContext2(pSnow.getOffice_resolution());

			if (null == pc)
				return -1;

			pc.reader = null;
			pc.header = null;
			pc.shortValue = 0;
			pc.document = null;
			pc.buffer = null;

			rs.inHeader = false;

			rs.snowbnd = pSnow;
			pc.file = pSnbd_file;
			rs.resolution = pSnow.getOffice_resolution();
			rs.lineCount = pSnow.getOffice_BitsPerPix();

			// Parse the document
			iRet = processDocument(pc, rs);
			// A zero result from processDocument means there are no pages, so the output is
			// released and 0 is returned before any page index is used.
			if (0 == iRet)
			{
				ColorMapper.releaseOutput(pSnow, rs, rs.pageOutput);
				resetState(pc);
				return 0;
			} else if (0 > iRet) {
				if (null != rs)
					ColorMapper.releaseOutput(pSnow, rs, rs.pageOutput);

				resetState(pc);
				return iRet;
			}

			// Make sure the page is within bounds

			if ((nPageNumber & 0x7fffff) > pc.shortValue - 1) {
				ColorMapper.releaseOutput(pSnow, rs, rs.pageOutput);
				resetState(pc);
				return -11;
			}

			// Reset the page layout state

			rs.charWidth = (nPageNumber & 0x7fffff);
			rs.charHeight = pc.shortValue;
			rs.padding.x = 0;
			rs.padding.y = 0;
			rs.footerLayout.lineStart = 0;
			rs.posY = 0.0;
			rs.footerLayout.lines = 1;
			rs.scaleX = 0.0;
			rs.scaleY = 0.0;


			// An out-of-range section index is swallowed here, so layout continues with whatever
			// footerLayout held before the call.
			try {
				parseTableRecords(rs, rs.footerLayout, pc.document.paragraphs[pc.offsets[rs.charWidth]].data, pc.document.paragraphs[pc.offsets[rs.charWidth]].flags);
			} catch (ArrayIndexOutOfBoundsException e) {
			}

			rs.italicFlag = false;
			ColorMapper.applyHeader(rs.snowbnd, rs);

			rs.indentA = 0;
			rs.indentB = 0;
			rs.tabIndexB = pc.offsets[rs.charWidth];

			// tabIndexB is kept within 0..8192; any value outside that range falls back to 0.
			if (rs.tabIndexB < 0 || rs.tabIndexB > 8192)
				rs.tabIndexB = 0;

			// row stuff

			if (0 != pc.reader.sizeI) {
				computeRowLayout(pc, rs);
			}
			rs.runWidth = pc.widths[rs.charWidth];
			if (0 < rs.runWidth && pc.document.runCount > 0) {
				drawDirectRuns(pc, rs);
			}

			// end row stuff
			rs.charSet = 0;
			rs.glyphCount = 0;
			rs.glyphIndex = 0;

			// xs is read at charWidth and charWidth + 1, so it must hold one more entry than there
			// are pages.
			iRet = layoutRuns(pc, pc.xs[rs.charWidth], pc.xs[rs.charWidth + 1], 0, pc.ys[rs.charWidth], pc.reader, pc.document, rs);

			// When runs exist, this result replaces the one from layoutRuns, and layoutSpanRows
			// may replace it again; only the last step's result is returned.
			if (pc.document.runCount > 0)
				iRet = drawDirectAndFlaggedRuns(pc, rs);

			if (rs.charSet > 0)
				iRet = layoutSpanRows(pc, rs);

			ColorMapper.releaseOutput(pSnow, rs, rs.pageOutput);
		} catch (Exception e) {
			// Any exception during rendering becomes -38, and in that case resetState is not
			// reached.
			return -38;
		}

		resetState(pc);
		return iRet;
	}

	public boolean hasText(Snowbnd out, SnbdFileio file, int pageNumber) {
		return true;
	}

	public byte[] extractText(Snowbnd out, SnbdFileio file, int pageNumber, int[] numBytes, int[] errorCode, int options) {
		int len;
		int iRet;
		boolean bFlagged = false;
		ReaderState pc = new ReaderState();
		RenderContext2 rs = new RenderContext2(out.getOffice_resolution());

		pc.file = file;
		rs.resolution = out.getOffice_resolution();
		rs.lineCount = out.getOffice_BitsPerPix();

		rs.snowbnd = out;
		rs.inHeader = true;

		iRet = processDocument(pc, rs);

		// For text extraction an empty document is reported as -11, the same code used for a page
		// out of range.
		if (0 == iRet) {
			errorCode[0] = -11;
			return null;
		} else if (0 > iRet) {
			errorCode[0] = iRet;
			return null;
		}

		// Make sure the page within bounds

		if ((pageNumber & 0x7fffff) > pc.shortValue - 1) {
			errorCode[0] = -11;
			return null;
		}

		rs.charWidth = (pageNumber & 0x7fffff);
		rs.charHeight = pc.shortValue;
		rs.padding.x = 0;
		rs.padding.y = 0;
		rs.footerLayout.lineStart = 0;
		rs.posY = 0.0;
		rs.footerLayout.lines = 1;
		rs.scaleX = 0.0;
		rs.scaleY = 0.0;

		try {
			parseTableRecords(rs, rs.footerLayout, pc.document.paragraphs[pc.offsets[rs.charWidth]].data, pc.document.paragraphs[pc.offsets[rs.charWidth]].flags);
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		rs.italicFlag = false;
		ColorMapper.applyHeader(rs.snowbnd, rs);
		rs.extStream = new SNBD_EXTSTREAM();

		if (rs.extStream == null) {
			resetState(pc);
			errorCode[0] = -1;
			return null;
		}
		// The extraction buffer holds 262144 bytes; the returned array is this buffer, and
		// numBytes[0] gives how many of its bytes were written.
		byte[] tmpBuf = new byte[262144];
		if (tmpBuf == null) {
			errorCode[0] = -1;
			return null;
		}
		rs.extStream.setLength(tmpBuf.length);
		rs.extStream.setPtr(tmpBuf);

		if (rs.underlineFlag) {
			docext.snbd_start_page(rs.extStream, rs.charWidth, toPoints(rs.footerLayout.pageSize.width, rs.resolution), toPoints(rs.footerLayout.pageSize.height, rs.resolution), rs.resolution, Enums.Format.office);
			// The flag is captured before layout so that end_page is still written even if layout
			// clears underlineFlag after start_page.
			bFlagged = rs.underlineFlag;
		}

		rs.indentA = 0;
		rs.indentB = 0;
		rs.tabIndexB = pc.offsets[rs.charWidth];

		if (rs.tabIndexB < 0 || rs.tabIndexB > 8192)
			rs.tabIndexB = 0;

		if (0 != pc.reader.sizeI)
		{
			computeRowLayout(pc, rs);
		}

		rs.runWidth = pc.widths[rs.charWidth];
		if (0 < rs.runWidth && pc.document.runCount > 0) {
			drawDirectRuns(pc, rs);
		}

		rs.charSet = 0;
		rs.glyphCount = 0;
		rs.glyphIndex = 0;

		iRet = layoutRuns(pc, pc.xs[rs.charWidth], pc.xs[rs.charWidth + 1], 0, pc.ys[rs.charWidth], pc.reader, pc.document, rs);

		if (pc.document.runCount > 0)
			iRet = drawDirectAndFlaggedRuns(pc, rs);

		if (rs.charSet > 0)
			iRet = layoutSpanRows(pc, rs);

		if (rs.underlineFlag || bFlagged)
			docext.snbd_end_page(rs.extStream);

		if (iRet < 0) {
			resetState(pc);
			errorCode[0] = iRet;
			return null;
		}

		byte[] pCmp = null;
		pCmp = rs.extStream.getPtr();

		rs.inHeader = false;

		len = rs.extStream.getItpos();
		numBytes[0] = len;
		// The pointer and position are cleared so the stream no longer refers to the array handed
		// back to the caller.
		rs.extStream.setPtr(null);
		rs.extStream.setItpos(0);
		return pCmp;
	}

	/** Convert an int to a character array. */
	public static void itoa(int intToConvert, char[] pCharsToReceiveTheChars, int unused) {
		String str = String.valueOf(intToConvert);
		char[] charArr = str.toCharArray();
		System.arraycopy(charArr, 0, pCharsToReceiveTheChars, 0, charArr.length);
	}

	/**
	 * Convert a zero terminated byte array to an integer.
	 */
	public static int atoi(byte[] str) {

		// If no zero byte is found, b gets one extra zero byte, so the parse loop always stops at
		// a terminator; e.g. {'1','2'} gives b = {'1','2',0}.
		int idxLen = str.length + 1; // the whole array is used when no terminator is found
		byte[] b = null;
		int start = 0;
		// find null char
		for (int i = 0; i < str.length; i++) {
			if (str[i] == 0) {
				idxLen = i + 1;
				i = str.length; // stop the search
			}
		}
		b = new byte[idxLen];
		System.arraycopy(str, 0, b, 0, Math.min(str.length, b.length));
		int num = 0;
		int base = 1;

		// parse the sign
		if (b[start] == 43) { // 43 == '+'
			start++;
		} else if (b[start] == 45) { // 45 == '-'
			start++;
			base = -1;
		}

		// Parsing stops at the first '.', so "12.9" yields 12; characters that are not digits are
		// skipped, so "1a2" yields 12. Overflow wraps silently.
		while (start < b.length && b[start] != 0) {

			if (b[start] == 46) { // 46 == '.'
				break;
			} else if (b[start] >= 48 && b[start] <= 57) { // 48 == '0', 57 ==
				// '9'

				num = num * 10 + ((b[start++] & 0xFF) - 48);
			} else
				// bad char is skipped
				start++;

		}

		return num * base;
	}

	/**
	 * Throws an exception if the page is not contained in this document.
	 * 
	 * @param pageNumber
	 *        0-based page number.
	 */
	@Override
	protected void checkPage(int pageNumber) throws PageNotFoundException {
		// Valid pages are 0 to pageCount - 1; a negative number or one equal to pageCount throws.
		int pageCount = getNumberOfPages();
		if (pageNumber < 0 || pageNumber >= pageCount)
			throw new PageNotFoundException(pageNumber, pageCount);
	}
}
