package com.quanelix.office;
import Snow.DocumentInputInterface;
import com.quanelix.rastermaster.SnowDoc;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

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
		return( (float)( (double)( ( bytes[adr+1]&0xFF ) / 256.0 ) + (double)( ( bytes[adr]&0xFF ) / 32769.0 ) ) );
	}

	private static float fixedToFloat( int val )
	{
		float ret = (float)0.0;
		if( 0 != val )
		{
			ret = (float)( ( val>>16 ) + ( ( val&0x0000FFFF ) / (float)65536.0 ) );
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
		maxStart = fib.fonts[0].start;
		// If the #_of_pieces is > 1
        if( 1 < fib.version )
		{
			for( ; ( start < fib.colors.length - 1 ) && ( start < fib.fonts.length - 1 ) && ( pos > fib.colors[start].end ); start++ )
			{}
			for( int i=0; i < ( start + 1 ); i++ )
			{
				if( maxStart < fib.fonts[i].start )
				{
					maxStart = fib.fonts[i].start;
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

		for( start = 0; ( start < fib.version - 1 ) && ( start < fib.fonts.length - 1 ) && ( offset >= fib.fonts[ start + 1 ].start ); start++ )
		{
		}

		piece =  fib.fonts[ start ].encoding;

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
			logical += fib.fonts[ i ].start;
		}
		else if( 1 == fib.version )
		{
			logical += fib.fonts[ i ].start;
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
				visual = offset - fib.fonts[ 0 ].start;
                if ( fib.fonts[ 0 ].encoding == 1 )
					visual /= 2;
				return( visual );
			}
			else
			{
				for( ; ( i < ( fib.version - 1 ) ) && ( i < ( fib.fonts.length - 1 ) ) &&
					   ( ( offset < fib.fonts[ i ].start ) || ( offset >= fib.fonts[ i + 1 ].start ) ); i++ )
				{
				}

				if (fib.fonts[ i ].encoding != 1)
					visual += (offset - fib.fonts[ i ].start);
				else
					visual += (offset - fib.fonts[ i ].start) / 2;

				for( piece = 0; ( piece < i ) && ( piece < fib.colors.length ); piece++ )
					visual += ( fib.colors[ piece ].end - fib.colors[ piece ].begin );
			}
		}
		else
			visual = offset - ctx.reader.position;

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
					logical += fib.fonts[ i ].start;
				}
				catch (ArrayIndexOutOfBoundsException e) {}
			}
			else if( 1 == fib.version )
			{
				logical += fib.fonts[ i ].start;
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
					logical += ctx.reader.position;
				}
			}
			catch (ArrayIndexOutOfBoundsException e) {}
		}
		else
			logical += ctx.reader.position;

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
		int buff = (int)( (int)val * (int)resolution / 1440 );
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
		runState.bold = false;
		runState.italic = false;
		runState.indentLeft = 0;
		runState.colorIndex = 0;
		runState.borderType =  0;
		runState.borders = new GraphicsState();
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
		layout.pageSize.width = (int)( (double)8.5 * (double)renderState.resolution );
		layout.pageSize.height = (int)( (double)11 * (double)renderState.resolution );
		layout.pageMargins.left = (int)( (double)1 * (double)renderState.resolution );
		layout.pageMargins.top = (int)( (double)1.25 * (double)renderState.resolution );
		layout.pageMargins.right = (int)( (double)1 * (double)renderState.resolution );
		layout.pageMargins.bottom = (int)( (double)1.25 * (double)renderState.resolution );
		layout.headerDist = 0;
		layout.footerDist = (int)( (double)0.5 * (double)renderState.resolution );
		layout.gutterWidth = (int)( (double)0.5 * (double)renderState.resolution );
		layout.lineGap = (int)( (double)0.25 * (double)renderState.resolution );
		layout.orientation = 0;
		layout.columnCount = 1;
		layout.columnFlag = 1;
		layout.columnSpacing = (int)( (double)0.5 * (double)renderState.resolution );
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

}
