/*
 * Turns embedded font programs into the TYPE1_FONT that glyph drawing works from, and reads the
 * encoding, ToUnicode and CIDFont data of PDF font dictionaries. loadFontData first creates
 * cgs.type1Font with createFont. It then hands the bytes to parseType1Font (cleartext scan, eexec
 * decryption, then CharStrings and Subrs) or to parseCffFont (INDEX and DICT walking for bare CFF
 * or a CFF table inside OpenType). Both parsers fill the shared font's charstrings, subroutines,
 * char map and scales, and both end with setCharMetrics. renderGlyph later maps a character code
 * through cgs.glyphSet's char map to a charstring, runs it with Type1CharStringExecutor and
 * returns the advance. readEncoding, readDescendant and readToUnicode work on PDF dictionary bytes
 * and fill a PdfFontInfo or a CharMap.
 */
package com.quanelix.pdf;

import com.quanelix.j2common.J2C;

import java.awt.geom.GeneralPath;
import java.util.Iterator;
import java.util.TreeMap;

final class FontParser {
	public static FontHeader createHeader() { return new FontHeader(); }
	public static CFF_TOPINDEX createTopIndex() { return new CFF_TOPINDEX(); }

    /**
     * TreeMap.put replaces an earlier value, so when a name occurs twice, the last code or slot
     * given for it is the one kept.
     */
    public static void putEntry(TreeMap<String, Integer> map, String name, int glyphIndex) {
        map.put(name, new Integer(glyphIndex));
    }

	/**
	 * Reads the dup entries after startPos into charsetStrings, then rebuilds altNames and
	 * altIndices as parallel arrays in the map's sorted name order. One extra slot holds a null
	 * name and code 0 as an end marker. Example: dups for B → 66 and A → 65 give altNames {A, B,
	 * null} and altIndices {65, 66, 0}. The caller's map keeps its entries afterwards.
	 */
	static void fillEncodingTable(TYPE1_FONT pstFontStruct, byte pdfData[], int startPos, int dataLen,
								  TreeMap<String, Integer> charsetStrings) {

		parseEncodingDups(pdfData, startPos, dataLen, charsetStrings);

        // Both iterators walk views of the same TreeMap, so they run in the same key order and the
        // j-th value always belongs to the j-th name.
        Iterator<String> i = charsetStrings.keySet().iterator();
        Iterator<Integer> j = charsetStrings.values().iterator();
		int count = charsetStrings.size() + 1;

		pstFontStruct.altNames = new String[count];
		pstFontStruct.altIndices = new int[count];
		int idx = 0;

        while (i.hasNext()) {
            Object k = i.next();
            pstFontStruct.altNames[idx] = (String) k;
            pstFontStruct.altIndices[idx] = j.next();
            idx++;
        }
		pstFontStruct.altNames[idx] = null;
		pstFontStruct.altIndices[idx] = 0;
	}

	/**
	 * Builds altNames and altIndices from the glyph names of the CharStrings dictionary rather
	 * than from an Encoding vector. parseCharStrings is called with typeDL 0, so each name gets
	 * the next slot number in the order the charstrings appear (0, 1, 2, ...), and its charstring
	 * is stored in that same slot. The table is laid out as in fillEncodingTable, sorted by name
	 * and closed by a null/0 entry, and the temporary map is then released.
	 */
	static void parseEncoding(byte pdfData[], int startPos, int dataLen, TYPE1_FONT pstFontStruct) {
		TreeMap<String, Integer> charsetStrings = new TreeMap<String, Integer>();
        parseCharStrings(pdfData, startPos, dataLen, pstFontStruct, 0, charsetStrings);
        Iterator<String> i = charsetStrings.keySet().iterator();
        Iterator<Integer> j = charsetStrings.values().iterator();
		int count = charsetStrings.size() + 1;
		pstFontStruct.altNames = new String[count];
		pstFontStruct.altIndices = new int[count];
		int idx = 0;
        while (i.hasNext()) {
            Object k = i.next();
            pstFontStruct.altNames[idx] = (String) k;
            pstFontStruct.altIndices[idx] = j.next();
            idx++;
        }
		pstFontStruct.altNames[idx] = null;
		pstFontStruct.altIndices[idx] = 0;
		J2C.pdfFree(charsetStrings);
	}

	/**
	 * For every glyph slot in the map that is above 0, row 0 of the char map gets an identity
	 * entry (slot → same slot); slot 0 and negative values are left untouched. This relies on
	 * parseCharStrings having already stored the charstrings at those slots.
	 */
	static void markEncodedChars(TYPE1_FONT pstFontStruct, TreeMap<String, Integer> charsetStrings) {
        Iterator<Integer> j = charsetStrings.values().iterator();
        Object l = null;
        while (j.hasNext()) {
            l = j.next();
            int glyphIndex = (Integer) l;
			if (glyphIndex > 0) {
				pstFontStruct.charMap.table[0][glyphIndex] = glyphIndex;
			}
		}
	}

	static int STATE_IDLE = 0 ;
	static int STATE_READY = 1 ;
	static int STATE_ACTIVE = 2 ;

	static int STATE_DONE = 3 ;

	/**
	 * Tests for an ASCII hex digit (0-9, A-F or a-f). The & 0xff keeps bytes above 127 from
	 * turning negative before the range checks. parseType1Font uses it on the first four bytes
	 * after eexec to tell hex-encoded data from binary encrypted data.
	 */
	static boolean isHexDigit(byte b) {
		int g = b & 0xff;

		if( ((g >= (int)'0') && (g <= (int)'9')) ||
			((g >= (int)'A') && (g <= (int)'F')) ||
			((g >= (int)'a') && (g <= (int)'f')) ) return true;

		return false;
	}

	/**
	 * Makes the working font for one load. It allocates buffers for 65536 glyph and subroutine
	 * slots, a 48-entry operand stack, eight flex points and a 1024-code char map. It must run
	 * before parseType1Font or parseCffFont, which take cgs.type1Font and fill it.
	 */
	static TYPE1_FONT createFont(GraphicsState cgs) {
		int j = 0;

		TYPE1_FONT pstFontStruct = FontFactory.createType1Font(cgs);

		pstFontStruct.setChar_byte_counts(J2C.newIntArray(65536));
		pstFontStruct.operandStack = J2C.newIntArray(48);
		pstFontStruct.subrs = J2C.new2DByteArray(65536);
		pstFontStruct.subrLengths = J2C.newIntArray(65536);
		pstFontStruct.globalSubrs = J2C.new2DByteArray(65536);
		pstFontStruct.globalSubrLengths = J2C.newIntArray(65536);
		pstFontStruct.charStrings = J2C.new2DByteArray(65536);
		pstFontStruct.flexX = J2C.newIntArray(8);
		pstFontStruct.flexY = J2C.newIntArray(8);

		pstFontStruct.charMap = new CharMap(1);
		pstFontStruct.charMap.reset(0);
		pstFontStruct.charMap.setAddressingMode(0);
		pstFontStruct.charMap.setCapacity(1024);

		pstFontStruct.charMap.allocate();

		// Default code mapping: codes 0x1f to 1023 map to the code minus 0x1f, so 0x20 gives 1 and
		// 0x41 gives 34. Codes below 0x1f keep the value set by reset(0).
		for( j = 0x1f; j < 1024; j++ ) {
			pstFontStruct.charMap.put(j, j - 0x1f);
		}

		// Every slot starts as null. parseCharStrings fills only null slots, and renderGlyph
		// treats a null charstring as a missing glyph, which it substitutes or skips.
		for( j = 0 ; j < 65536 ; j++ ) pstFontStruct.charStrings[j] = null;
		for( j = 0 ; j < 65536 ; j++ ) pstFontStruct.subrs[j] = null;
		for( j = 0 ; j < 65536 ; j++ ) pstFontStruct.globalSubrs[j] = null;

		return(pstFontStruct);
	}

	/*****  setCharMetrics()  ****************************************************/
     static int setCharMetrics(GraphicsState cgs, TYPE1_FONT pstFontStruct, double dWidth, double dSize) {
        // dWidth: character width, dSize: character height
        double value;

        // value is the text-space font size (font size times text scale), which later multiplies
        // every CTM entry. The x and y scales start as dSize times the font-matrix scale; for
        // example, dSize 12 with textScaleX 0.001 gives 0.012 device units per charstring unit.
        value = cgs.fontSize * cgs.textScale;
        pstFontStruct.setChar_width((int) dWidth);
        pstFontStruct.setChar_height((int) dSize);

        pstFontStruct.setX_scale(dSize * pstFontStruct.textScaleX);
        pstFontStruct.setY_scale(dSize * pstFontStruct.textScaleY);

        // When drawing into a glyph image, both scales grow by defaultScale and horizontal scaling
        // is not applied. Otherwise a positive horizontalScaling percent changes x only: 0.012 at
        // 50 gives 0.006. A zero or negative horizontalScaling leaves x unchanged.
        if (cgs.imageTarget == 1) {
            // the glyph buffer is defaultScale times the page; widths come back in its pixels
            pstFontStruct.setX_scale(pstFontStruct.getX_scale() * FontFactory.defaultScale);
            pstFontStruct.setY_scale(pstFontStruct.getY_scale() * FontFactory.defaultScale);
        } else {
            if (cgs.horizontalScaling > 0) {
                double h = pstFontStruct.getX_scale();
                h *= cgs.horizontalScaling;
                h /= 100.0;
                pstFontStruct.setX_scale(h);
            }
        }
        pstFontStruct.setMatrices(cgs);
        // x/y_scale already hold the device size dSize; the CTM entries keep only the device scale
        double factorHeight = cgs.scaleY / dSize;

        // Worked example: fontSize 12, textScale 1, scaleY 24 and dSize 12 give factorHeight 2, so
        // each entry from setMatrices is multiplied by 24. dSize must be non-zero; 0 makes
        // factorHeight infinite.
        pstFontStruct.setCtm_a(pstFontStruct.getCtm_a() * value * factorHeight);
        pstFontStruct.setCtm_b(pstFontStruct.getCtm_b() * value * factorHeight);
        pstFontStruct.setCtm_c(pstFontStruct.getCtm_c() * value * factorHeight);
        pstFontStruct.setCtm_d(pstFontStruct.getCtm_d() * value * factorHeight);
        return 0;
    } /* setCharMetrics() */

	/**
	 * Decodes one CFF integer operand that starts at data[ptr[0]] with first byte b0, and advances
	 * ptr[0] past it. Byte 28 is followed by a 16-bit big-endian value and 29 by a 32-bit one.
	 * Bytes 32-246 encode b0 − 139 in one byte. Bytes 247-250 and 251-254 take one more byte b1
	 * for ±((b0 − 247 or 251)·256 + b1 + 108). With longInt false, 255 is read like 28. Example:
	 * F8 10 gives (248 − 247)·256 + 16 + 108 = 380, and 0x8B alone gives 0.
	 */
	static final int readCharNumber( boolean longInt, int b0, byte data[], int ptr[] ) {
		int value = 0;

		if(( longInt && (b0 == 28)) || ( !longInt && ((b0 == 28) || (b0 == 255)))) {
			ptr[0]++;
			value = (((data[ptr[0]++] & 0xff) << 8) | (data[ptr[0]++] & 0xff));
		} else if( b0 == 29 ) {
			ptr[0]++;
			value = ((((((((data[ptr[0]++] & 0xff) << 8) | (data[ptr[0]++] & 0xff)) << 8 ) |
							(data[ptr[0]++] & 0xff)) << 8 ) |
								(data[ptr[0]++] & 0xff)));
		} else if( b0 <= 246 ) {
			value = (b0 - 139);
			ptr[0]++;
		} else if( b0 <= 250 ) {
			// The first read here is b0 itself, because ptr[0] still points at it, so this form
			// consumes exactly two bytes.
			value = (((data[ptr[0]++] & 0xff) - 247) * 256) +
						((data[ptr[0]++] & 0xff) + 108);
		} else if( b0 <= 254 ) {
			value = -(((data[ptr[0]++] & 0xff) - 251) * 256) -
						((data[ptr[0]++] & 0xff) + 108);
		}

		return( value );
	}

	/**
	    Reads a CFF real number operand.
	**/

	public static double readRealNumber( byte[] data, int[] ptr ) {
		// Decodes a CFF real operand (leading byte 30) by turning its nibbles into text in nbuf:
		// 0-9 become digits, a is '.', b is 'E', c is "E-", e is '-', and f ends the number;
		// nibble d only advances vptr. The high nibble is read first (state 1), then the low
		// nibble together with the byte advance (state 0). Example: 1E E2 A2 5F yields "-2.25". A
		// lone terminator returns 0; otherwise checkNumberArray turns the text into the result.
		int value = 0;
		int vptr = 0;

		int state = 1;
		// A number longer than these 30 bytes throws inside the try and comes back as 0, as does
		// any read past the end of data.
		byte nbuf[] = J2C.newByteArray( 30 );

		// Skips the leading byte 30 so that ptr[0] sits on the first nibble pair.
		ptr[0]++;

		try {
			while( value != 15 ) {
				switch( state ) {
					case 1:
						value = (data[ptr[0]] & 0xF0) >> 4;
						state = 0;
						break;
					case 0:
						value = data[ptr[0]++] & 0x0F;
						state = 1;
						break;
				}

				switch(value) {
					case 0x00: case 0x01: case 0x02: case 0x03:
					case 0x04: case 0x05: case 0x06: case 0x07:
					case 0x08: case 0x09:
						nbuf[vptr++] = (byte)(value + '0');
						break;
					case 0x0a:
						nbuf[vptr++] = '.';
						break;
					case 0x0b:
						nbuf[vptr++] = 'E';
						break;
					case 0x0c:
						nbuf[vptr++] = 'E';
						nbuf[vptr++] = '-';
						break;
					case 0x0d:
						vptr++;
						break;
					case 0x0e:
						nbuf[vptr++] = '-';
						break;
					case 0x0f:
						nbuf[vptr++] = 0;
						break;
				}
			}

			// If the terminator was a high nibble, the low nibble of that byte was never read and
			// ptr[0] still points at the byte; this step moves past it.
			if( state==0 ) {
				ptr[0]++;
			}

			if( vptr==1 ) {
				J2C.pdfFree(nbuf);
				return(0);
			}
		} catch( Exception e )
		{
			J2C.pdfFree(nbuf);
			return(0);
		}

		double arrVal[] = J2C.newDoubleArray(2);

		PDFCommon.checkNumberArray( nbuf,vptr,0,arrVal,1,0 );
		double v = arrVal[0];

		J2C.pdfFree( arrVal );

		J2C.pdfFree(nbuf);
		return( v );
	}

	/**
	 * Walks the Top DICT bytes from start for dictSize bytes. Bytes 28 and above are operands
	 * pushed onto operands: 30 as a real, 28, 29 and bytes above 31 as integers, and 31 is
	 * skipped. A byte below 28 is an operator that pops the values it needs into FontStruct, after
	 * which the operand count i goes back to 0. Only the offsets, IDs and scales used later are
	 * kept; other operators are passed over. operands has room for 15 values.
	 */
	static final int parseTopDict(CFF_TOPINDEX FontStruct, byte topDict[], int start, int dictSize) {
		int ptr[] = J2C.newIntArray(1);
		byte operand[] = J2C.newByteArray(30);
		int op;

		double operands[] = J2C.newDoubleArray(15);

		ptr[0] = start;

		int i = 0;

		while(ptr[0] < (start + dictSize )) {
			op = topDict[ptr[0]] & 0xff;
			// Operand bytes start at 28. Each branch advances ptr[0], and continue bypasses both
			// the operator handling and the reset of i.
			if( op >= 0x1c ) {
				if( op == 30 ) {
					operands[i++] = readRealNumber( topDict, ptr );
				} else if( op == 28 || op == 29 || (op > 31) ) {
					operands[i++] = readCharNumber( true, op, topDict, ptr );
				} else {
					ptr[0]++;
				}
				continue;
			}

			// ptr[0] moves past the operator byte before the switch, so escape 12 reads its second
			// byte at the new position.
			ptr[0]++;

			switch (op) {
				case 0: /* version */
					break;

				case 1: /* Notice */
					break;

				case 2: /* Full Name */
					i--;
					FontStruct.fullName = (int)operands[i];
					break;

				case 3: /* Family Name */
					i--;
					FontStruct.familyName = (int)operands[i];
					break;

				case 4: /* Weight */
				{
					break;
				}

				case 5: /* Font BBox */
					break;

				case 12: /* second byte */
					op = topDict[ptr[0]++] & 0xff;
					switch (op) {
						case 0: /* Copyright */
							break;

						case 1: /* isFixedPitch*/
							break;

						case 2: /* Italic Angle */
							break;

						case 3: /* Underline Pos */
							break;

						case 4: /* Underline Thickness */
							break;

						case 5: /* Paint Type */
							i--;
							FontStruct.dictPaintType = (int)operands[i];
							break;

						case 6: /* Char String Type */
							i--;
							FontStruct.charstringType = (int)operands[i];
							break;

						case 7: /* Font Matrix */
							// FontMatrix carries six operands. With i at 6, fontMatrix[0] takes
							// operands[3] and fontMatrix[1] takes operands[0], each only when
							// positive, so the 0.001 defaults remain for zero or negative entries.
							i -= 3;
							if( operands[i] > 0 ) FontStruct.fontMatrix[0] = operands[i];
							i -= 3;
							if( operands[i] > 0 ) FontStruct.fontMatrix[1] = operands[i];
							break;

						case 8: /* Stroke width */
							break;

						case 20: /* Synthetic Base Font Index */
							if(i > 0) {
								i--;
								FontStruct.defaultWidthX = (int)operands[i];
							}
							break;

						case 21: /* Post Script */
							i--;
							FontStruct.nominalWidthX = (int)operands[i];
							break;

						case 22: /* Base Font Name */
							break;

						case 23: /* Base Font Blend */
							break;

						case 30: /* ROS */
							// ROS pushes registry, ordering and supplement, so they are popped in
							// reverse order. Its presence makes parseCffFont treat the font as
							// CID-keyed.
							FontStruct.cidKeyed = true; /* Set CIDFontType0 */
							i--;
							FontStruct.rosSupplement = (int)operands[i];
							i--;
							FontStruct.rosOrdering = (int)operands[i];
							i--;
							FontStruct.rosRegistry = (int)operands[i];
							break;

						case 31: /* CID Font Version */
							i--;
							break;

						case 32: /* CID Font Revision */
							i--;
							break;

						case 33: /* CID Font Type */
							i--;
							break;

						case 34: /* CID Count */
							i--;
							break;

						case 35: /* UID Base */
							i--;
							break;

						case 36: /* FD Array */
							i--;
							FontStruct.fdArrayOffset = (int)operands[i];
							break;

						case 37: /* FD Select */
							i--;
							FontStruct.fdSelectOffset = (int)operands[i];
							break;

						case 38: /* Font Name */
							i--;
							break;

					}
					break;

				case 13: /* unique ID */
					i--;
					FontStruct.uniqueId = (int)operands[i];
					break;

				case 14: /* XUID */
					break;

				case 15: /* Charset */
					i--;
					FontStruct.charsetOffset = (int)operands[i];
					break;

				case 16: /* Enc */
					i--;
					FontStruct.encodingOffset = (int)operands[i];
					break;

				case 17: /* CharStrings */
					i--;
					FontStruct.charStringsOffset = (int)operands[i];
					break;

				case 18: /* Private */
					// Private is written as "size offset", so the offset is on top and is popped
					// first.
					i--;
					FontStruct.privateOffset = (int)operands[i];
					i--;
					FontStruct.privateSize = (int)operands[i];
					break;

				case 19:
					break;

			}
			// Every operator clears the stack, including those whose operands were not used.
			i = 0;
		}

		J2C.pdfFree( ptr );

		PDFCommon.pdfFreeBytes( operand );
		PDFCommon.pdfFreeBytes( operands );

		return( 0 );
	}

	/**
	 * Reads the CharStrings INDEX at charStringsOffset: a 2-byte count, a 1-byte offset size, then
	 * count + 1 offsets, each relative to the byte before the data (startRepStrings). Example: an
	 * INDEX at 100 with count 3, offset size 1 and offsets 1, 5, 5, 9 puts the data at 107. Glyph
	 * 0 gets bytes 107-110, glyph 1 is empty and stays null, and glyph 2 gets bytes 111-114. Byte
	 * counts go to char_byte_counts at the same glyph index.
	 */
	static final int readCharOffsets(TYPE1_FONT pstFontStruct, CFF_TOPINDEX FontStruct, byte TFbyte[]) {
		int integerType = 0, nextOffset = 0, charCount, charSize;
		int startRepStrings, fontDataLength;

		int charCountPtr = FontStruct.charStringsOffset;
		charCount = ((TFbyte[charCountPtr++] & 0xff) << 8) | ((TFbyte[charCountPtr++] & 0xff));

		charSize =(TFbyte[charCountPtr++] & 0xff);

		// fontDataLength is the first data byte: the position after the offset-size byte plus
		// (count + 1) offsets of charSize bytes each.
		fontDataLength = charCountPtr + (charCount + 1) * charSize;
		startRepStrings = fontDataLength - 1;

		// The first offset (normally 1) is read before the loop, so each pass can take the
		// difference with the next offset.
		switch(charSize) {
			case 1:
				integerType = (TFbyte[charCountPtr] & 0xff);
				charCountPtr++;
				break;

			case 2:
				integerType = ((TFbyte[charCountPtr] & 0xff) << 8) | (TFbyte[charCountPtr + 1] & 0xff);
				charCountPtr += 2;
				break;

			case 3:
				integerType = (((TFbyte[charCountPtr] & 0xff) << 16) |
						((TFbyte[charCountPtr + 1] & 0xff) <<  8) |

						(TFbyte[charCountPtr + 2] & 0xff));
				charCountPtr += 3;
				break;

			case 4:
				integerType =  (((TFbyte[charCountPtr] & 0xff) << 24) |
						((TFbyte[charCountPtr + 1] & 0xff) << 16) |
						((TFbyte[charCountPtr + 2] & 0xff) <<  8) |
						(TFbyte[charCountPtr + 3] & 0xff));
				charCountPtr += 4;
				break;
		}

		int i = 0;

		for( ; i < charCount; i++ ) {
			switch(charSize) {
				case 1:
					nextOffset = (TFbyte[charCountPtr] & 0xff);
					charCountPtr++;
					break;

				case 2:
					nextOffset = ((TFbyte[charCountPtr] & 0xff) << 8) | (TFbyte[charCountPtr + 1] & 0xff);
					charCountPtr += 2;
					break;

				case 3:
					nextOffset =(((TFbyte[charCountPtr] & 0xff) << 16) |
							((TFbyte[charCountPtr + 1] & 0xff) <<  8) |
							(TFbyte[charCountPtr + 2] & 0xff));
					charCountPtr += 3;
					break;

				case 4:
					nextOffset = (((TFbyte[charCountPtr] & 0xff) << 24) |
							((TFbyte[charCountPtr + 1] & 0xff) << 16) |
							((TFbyte[charCountPtr + 2] & 0xff) <<  8) |
							(TFbyte[charCountPtr + 3] & 0xff));
					charCountPtr += 4;
					break;
			}

			int charDataLen = nextOffset - integerType;

			if( charDataLen != 0 ) {
				pstFontStruct.charStrings[i] = J2C.newByteArray(charDataLen);
				pstFontStruct.getChar_byte_counts()[i] = charDataLen;

				J2C.arraycopy(TFbyte, startRepStrings + integerType, pstFontStruct.charStrings[i], 0, charDataLen);
			}
			integerType = nextOffset;
		}
		return(0);
	} /* readCharOffsets() */

	/**
	 * Copies the Global Subrs INDEX at globalSubrIndexOffset into globalSubrs and
	 * globalSubrLengths, using the same offset layout as readCharOffsets; empty entries stay null.
	 * The subroutine count then sets the bias that charstring calls add to their index.
	 */
	static final int readSubrs(TYPE1_FONT pstFontStruct, CFF_TOPINDEX FontStruct, byte TFbyte[]) {
		int charOffset = 0, previousOffset = 0, charDataLen = 0;
		int integerType = FontStruct.globalSubrIndexOffset, subrsCount, charSize;
		int startRepStrings, fontDataLength;

		int charCountPtr = integerType;
		subrsCount = ((TFbyte[charCountPtr++] & 0xff) << 8) | ((TFbyte[charCountPtr++] & 0xff));

		charSize =(TFbyte[charCountPtr++] & 0xff);

		fontDataLength = charCountPtr + (subrsCount + 1) * charSize;
		startRepStrings = fontDataLength - 1;

		switch(charSize) {
			case 1:
				previousOffset = (TFbyte[charCountPtr++] & 0xff);
				break;

			case 2:
				previousOffset = ((TFbyte[charCountPtr++] & 0xff) << 8) | (TFbyte[charCountPtr++] & 0xff);
				break;

			case 3:
				previousOffset = (((TFbyte[charCountPtr++] & 0xff) << 16) |
						((TFbyte[charCountPtr++] & 0xff) <<  8) |
						(TFbyte[charCountPtr++] & 0xff));
				break;

			case 4:
				previousOffset = (((TFbyte[charCountPtr++] & 0xff) << 24) |
						((TFbyte[charCountPtr++] & 0xff) << 16) |
						((TFbyte[charCountPtr++] & 0xff) <<  8) |
						(TFbyte[charCountPtr++] & 0xff));
				break;

		}

		int i = 0;

		for( ; i < subrsCount ; i++ ) {
			switch(charSize) {
				case 1:
					charOffset = (TFbyte[charCountPtr++] & 0xff);
					break;

				case 2:
					charOffset = ((TFbyte[charCountPtr++] & 0xff) << 8) | (TFbyte[charCountPtr++] & 0xff);
					break;

				case 3:
					charOffset =((TFbyte[charCountPtr++] & 0xff) << 16) | ((TFbyte[charCountPtr++] & 0xff) <<  8) |(TFbyte[charCountPtr++] & 0xff);
					break;

				case 4:
					charOffset =((TFbyte[charCountPtr++] & 0xff) << 24) | ((TFbyte[charCountPtr++] & 0xff) << 16) | ((TFbyte[charCountPtr++] & 0xff) <<  8) | (TFbyte[charCountPtr++] & 0xff);
					break;

			}

			charDataLen = (charOffset - previousOffset);
			// Save subrs

			if( charDataLen > 0 ) {
				pstFontStruct.globalSubrs[i] = J2C.newByteArray(charDataLen);
				pstFontStruct.globalSubrLengths[i] = charDataLen;

				J2C.arraycopy(TFbyte, startRepStrings + previousOffset, pstFontStruct.globalSubrs[i], 0, charDataLen);
			}

			previousOffset = charOffset;
		}
		// Type 1 charstrings use no bias. For Type 2 the CFF rule applies: fewer than 1240
		// subroutines give 107, fewer than 33900 give 1131, and more give 32768. Example: 1500
		// global subroutines give 1131. When the font has local Subrs, readCharStringEntries later
		// replaces encodingStart with their bias, while globalSubrBias keeps this value.
		if( FontStruct.charstringType==1 ) pstFontStruct.encodingStart =  0;
		else if(subrsCount < 1240)  pstFontStruct.encodingStart = 107;
		else if( subrsCount < 33900 )    pstFontStruct.encodingStart = 1131;
		else pstFontStruct.encodingStart = 32768;

		pstFontStruct.globalSubrBias = pstFontStruct.encodingStart ;

		return( 0 );
	} /* readSubrs() */

	/**
	 * Reads the FDSelect table at fdSelectOffset into hintOffsets as pairs of (glyph or first
	 * glyph, Font DICT index), with hintLimitIndex set to the number of pairs. Format 0 has one FD
	 * byte per glyph and takes the glyph count from the CharStrings INDEX. Format 3 has a 2-byte
	 * range count, then per range a 2-byte first glyph and a 1-byte FD index. Any other format
	 * leaves hintOffsets as it was. Example: format 3 ranges (0, 0) and (5, 1) give hintOffsets
	 * {0, 0, 5, 1}.
	 */
	static final int readCharset(TYPE1_FONT TypeFontStruct, CFF_TOPINDEX FontStruct, byte TFbyte[]) {
		int integerType = 0, charCount, i;
		int eSID = 0;
		int currentPtr[] = J2C.newIntArray(1);

		currentPtr[0] = FontStruct.fdSelectOffset;
		integerType = (TFbyte[currentPtr[0]++] & 0xff);

		switch(integerType) {
			case 0:
			{
				charCount = ((TFbyte[FontStruct.charStringsOffset] & 0xff) << 8) | (TFbyte[1 + FontStruct.charStringsOffset] & 0xff);
				TypeFontStruct.hintOffsets = J2C.newIntArray( charCount * 2 );
				TypeFontStruct.hintLimitIndex = charCount;
				for(i = 0; i < charCount; i++) {
					TypeFontStruct.hintOffsets[2 * i] = i;
					TypeFontStruct.hintOffsets[2 * i + 1] = (TFbyte[currentPtr[0]++] & 0xff);
				}
				break;
			}

			case 3:
			{
                int count = (TFbyte[currentPtr[0]++] & 0xff) << 8 | (TFbyte[currentPtr[0]++] & 0xff);
                int idx = count * 2;
				TypeFontStruct.hintOffsets = J2C.newIntArray( count * 2 );
				TypeFontStruct.hintLimitIndex = count;

                // idx is twice the range count, so the loop runs once per range; the sentinel
                // after the last range is not read.
                for (i = 0; i < idx; i += 2) {
                    TypeFontStruct.hintOffsets[i] = (TFbyte[currentPtr[0]++] & 0xff) << 8 | (TFbyte[currentPtr[0]++] & 0xff);
					TypeFontStruct.hintOffsets[i+1] =(TFbyte[currentPtr[0]++] & 0xff);
				}
				break;
			}
		}
		return( 0 );
	} /* readCharset() */

	/**
	 * Reads the FDArray INDEX at fdArrayOffset and turns its count + 1 offsets into absolute
	 * positions of the Font DICTs in TFbyte, so entry i+1 minus entry i is the size of dict i.
	 * charCountPtr is the byte before the data, fdArrayOffset + 2 + offSize × (count + 1), which
	 * is the base the 1-based offsets count from. Example: an FDArray at 200 with two dicts and
	 * offset size 1 has base 205, so offsets 1, 20, 40 become 206, 225, 245.
	 */
	static final int readFontDicts(TYPE1_FONT TypeFontStruct,
								   CFF_TOPINDEX FontStruct, byte TFbyte[]) {

		int offset = 0;
		int cidCount = 0;
		int charCountPtr =0;
		int cidSize = 0;

		int currentPtr[] = J2C.newIntArray(1);

		currentPtr[0] = FontStruct.fdArrayOffset;

		cidCount = ((TFbyte[currentPtr[0]++] & 0xff) << 8) | ((TFbyte[currentPtr[0]++] & 0xff));

		cidSize = (TFbyte[currentPtr[0]++] & 0xff);

		TypeFontStruct.fontDictCount = cidCount;
		TypeFontStruct.fontDictOffsets = J2C.newIntArray(cidCount+1);

		charCountPtr = FontStruct.fdArrayOffset + 2 + cidSize*(cidCount+1);
		for( int i = 0; i <= cidCount; i++ ) {
			switch(cidSize) {
				case 1:
					TypeFontStruct.fontDictOffsets[i] = charCountPtr + (TFbyte[currentPtr[0]++] & 0xff);
					break;

				case 2:
				{
					offset = ((TFbyte[currentPtr[0]++] & 0xff) << 8) | (TFbyte[currentPtr[0]++] & 0xff);
					TypeFontStruct.fontDictOffsets[i] = charCountPtr + offset;
					break;
				}

				case 3:
				{
					TypeFontStruct.fontDictOffsets[i] = charCountPtr + (((TFbyte[currentPtr[0]++] & 0xff) << 16) | ((TFbyte[currentPtr[0]++] & 0xff) <<  8) | (TFbyte[currentPtr[0]++] & 0xff));
					break;
				}

				case 4:
				{
					TypeFontStruct.fontDictOffsets[i] = charCountPtr +(((TFbyte[currentPtr[0]++] & 0xff) << 24) | ((TFbyte[currentPtr[0]++] & 0xff) << 16) |((TFbyte[currentPtr[0]++] & 0xff) <<  8) | (TFbyte[currentPtr[0]++] & 0xff));

					break;
				}
			}
		}
		return( 0 );
	} /* readFontDicts() */

	/**
	 * Scans one Font DICT from the FDArray for its FontMatrix and Private entries. Numbers go onto
	 * stackArray, and a FontMatrix with six operands sets textScaleX and textScaleY from its first
	 * and fourth values. Once a Private entry has been seen and the scan has reached csEnd, the
	 * loop stops and readSubroutine reads that Private DICT for font dict fdIndex. Without a
	 * Private entry the scan continues to dataLength. A Private operator with an empty stack
	 * returns at once.
	 */
	static final int parseCharString(TYPE1_FONT pstFontStruct,
									 int fdIndex, byte cBuf[], int dataLength, int start, int csSize) {
		int currentPtr[] = J2C.newIntArray(1);
		currentPtr[0] = start;

		int stack = 0, privateOffset = 0, privateSize = 0, op, prevOp = 0;

		double stackArray[] = J2C.newDoubleArray(15);

		int csEnd = currentPtr[0] + csSize;
		while(currentPtr[0] <= dataLength) {
			op = cBuf[currentPtr[0]] & 0xff;

			switch(op) {
				// Private is "size offset", so the offset is on top of the stack.
				case 18: {
					if( stack <= 0 ) {
						return 0;
					}
					stack--;
					privateOffset = (int)stackArray[stack];
					stack--;
					privateSize = (int)stackArray[stack];
					currentPtr[0] += 1;
				}
				break;

				case 28:
				case 29:
					stackArray[stack++] = readCharNumber( false, op, cBuf, currentPtr );
					break;

				case 30:
					stackArray[stack++] = readRealNumber( cBuf, currentPtr );
					break;

				case 12:
				{
					currentPtr[0]++;
					prevOp = cBuf[currentPtr[0]] & 0xff;
					currentPtr[0]++;

					switch(prevOp) {
						case 7:
							// stack > 5 means all six matrix values are present.
							if(stack > 5) {
								pstFontStruct.textScaleX = stackArray[0];
								pstFontStruct.textScaleY = stackArray[3];
							}
							stack = 0;
							break;

						// FontName has one operand, which is dropped here.
						case 38:
							stack--;
							break;

						default:
							stack = 0;
							break;
					}

					break;
				}
				default: {
					if( op > 31 ) {
						stackArray[stack++] = readCharNumber( false, op, cBuf, currentPtr );
					} else {
						currentPtr[0]++;
					}

					break;
				}
			}

			if ((currentPtr[0] >= csEnd) && privateOffset != 0) {
				break;
			}
		}

		if( privateOffset > 0 ) {
			readSubroutine( pstFontStruct, fdIndex, cBuf, dataLength, privateOffset, privateSize );
		}

		return( 0 );
	} /* parseCharString() */


	/**
	 * Reads the Private DICT of font dict fdIndex, from start for csSize bytes. Subrs (19) gives
	 * an offset relative to the dict's start, which becomes the absolute xhint; 20 stores its
	 * value in fontFlags; other operators clear the stack. Scanning stops at csEnd or as soon as
	 * xhint is known. Then, if xhint points somewhere other than the dict's start, the local Subrs
	 * INDEX there is copied into hintStreams[fdIndex], with the lengths in hintIndices[fdIndex].
	 */
	static final void readSubroutine(TYPE1_FONT pstFontStruct, int fdIndex,
									 byte cBuf[], int dataLength, int start, int csSize) {
		int currentPtr[] = J2C.newIntArray(1);
		int stack = 0, xhint = 0, val = 0, op;
		int stackArray[] = J2C.newIntArray(50);
		int csEnd = start + csSize;

		currentPtr[0] = start;

		while(true) {
			op = cBuf[currentPtr[0]] & 0xff;

			switch(op) {
				case 6:
					currentPtr[0]++;
					stack = 0;
					break;

				case 7:
					currentPtr[0]++;
					stack = 0;
					break;

				case 10:
				case 11:
					currentPtr[0]++;
					stack = 0;
					break;

				case 12: {
					currentPtr[0]++;
					// For second bytes 9 to 13, one further byte is skipped beyond the two bytes
					// of the escape.
					switch(cBuf[currentPtr[0]++] & 0xff) {
						case 9:
							currentPtr[0]++;
							break;

						case 10:
							stack = 0;
							currentPtr[0]++;
							break;

						case 12:
						case 13:
							stack = 0;
							currentPtr[0]++;
							break;

						case 11:
							currentPtr[0]++;
							break;
					}
					break;
				}

				case 19: {
					if( stack > 0 ) {
						stack--;
						xhint = stackArray[stack] + start;
					}
					currentPtr[0] += 1;
					break;
				}

				case 20: {
					if( stack > 0 ) {
						stack--;
						pstFontStruct.fontFlags = stackArray[stack];
					}

					currentPtr[0] += 1;
					stack = 0;
					break;
				}

				case 28:
				case 29:
				{
					val = readCharNumber( false, op, cBuf, currentPtr );
					stackArray[stack++] = val;
					break;
				}

				case 30:
				{
					val = (int) readRealNumber( cBuf, currentPtr );
					stackArray[stack++] = val;
					break;
				}
				default:
					if( op> 31 ) {
						val = readCharNumber( false, op, cBuf, currentPtr );
						stackArray[stack++] = val;
					} else {
						currentPtr[0]++;
					}
					break;
			}

			if( currentPtr[0] >= csEnd ) break;
			if( xhint != 0 ) break;
		}

		if( (xhint > 0) && start != xhint ) {
			int integerType = 0, charCount, offSize, i, startRepStrings;
			currentPtr[0] = xhint;
			charCount = ((cBuf[currentPtr[0]++] & 0xff) << 8) | ((cBuf[currentPtr[0]++] & 0xff));
			offSize = (cBuf[currentPtr[0]++] & 0xff);

			// startRepStrings is the byte before the data, the base for the 1-based offsets, as in
			// readCharOffsets.
			startRepStrings = currentPtr[0] + (charCount + 1) * offSize - 1;

			pstFontStruct.hintStreams[fdIndex] = new byte[charCount][];
			pstFontStruct.hintIndices[fdIndex] = new int[charCount];
			// Only offset sizes 1 to 3 are decoded. With any other size, integerType stays 0 and
			// every next offset counts as 1, so the first entry gets one byte and the rest stay
			// empty.
			switch (offSize) {
				case 1:
					integerType = (cBuf[currentPtr[0]] & 0xff);
					break;
				case 2:
					integerType = ((cBuf[currentPtr[0]] & 0xff) << 8) | (cBuf[currentPtr[0] + 1] & 0xff);
					break;
				case 3:
					integerType = (((cBuf[currentPtr[0]] & 0xff) << 16) | ((cBuf[currentPtr[0] + 1] & 0xff) << 8) | (cBuf[currentPtr[0] + 2] & 0xff));
					break;
			}
			currentPtr[0] = currentPtr[0] + offSize;

			for (i = 0; i < charCount; i++) {
				int nextOffset;
				switch (offSize) {
					case 1:
						nextOffset = (cBuf[currentPtr[0]] & 0xff);
						break;
					case 2:
						nextOffset = ((cBuf[currentPtr[0]] & 0xff) << 8) | (cBuf[currentPtr[0] + 1] & 0xff);
						break;
					case 3:
						nextOffset = (((cBuf[currentPtr[0]] & 0xff) << 16) | ((cBuf[currentPtr[0] + 1] & 0xff) << 8) | (cBuf[currentPtr[0] + 2] & 0xff));
						break;
					default:
						nextOffset = 1;
						break;
				}
				currentPtr[0] = currentPtr[0] + offSize;
				int charDataLen = nextOffset - integerType;
				if (charDataLen > 0) {
					pstFontStruct.hintStreams[fdIndex][i] = J2C.newByteArray(charDataLen);
					pstFontStruct.hintIndices[fdIndex][i] = charDataLen;
					J2C.arraycopy(cBuf, startRepStrings + integerType, pstFontStruct.hintStreams[fdIndex][i], 0, charDataLen);
				}
				integerType = nextOffset;
				// The loop stops early once the offset reader has moved more than dataLength bytes
				// past the data base.
				if (currentPtr[0] > (startRepStrings + dataLength)) {
					break;
				}
			}
		}

		PDFCommon.pdfFreeBytes(stackArray);

		J2C.pdfFree( currentPtr );
	} /* readSubroutine() */

	/**
	 * For a CID-keyed font, reads each Font DICT in turn, taking its size from consecutive
	 * fontDictOffsets, so readFontDicts must run first. Each dict can set textScaleX and
	 * textScaleY and fill hintStreams[i]. A resulting scale strictly between 0 and 1 then replaces
	 * the Top DICT's fontMatrix value. Other fonts have a single Private DICT, which
	 * readCharStringEntries reads.
	 */
	static final int readCharStringsAll(TYPE1_FONT TypeFontStruct, CFF_TOPINDEX FontStruct,
										byte TFbyte[], int charDataLen) {
		int cidCount = 0;
		if( TypeFontStruct.isCid ) {
			cidCount = TypeFontStruct.fontDictCount;

			// One placeholder per Font DICT, replaced by readSubroutine when that dict has local
			// Subrs.
			TypeFontStruct.hintStreams = new byte[cidCount][1][1];
			TypeFontStruct.hintIndices = new int[cidCount][1];

			for(int i = 0; i < cidCount; i++ ) {
				parseCharString( TypeFontStruct, i, TFbyte, charDataLen, TypeFontStruct.fontDictOffsets[i],(TypeFontStruct.fontDictOffsets[i+1]- TypeFontStruct.fontDictOffsets[i]));
			}

			if (TypeFontStruct.textScaleX < 1.0
					&& TypeFontStruct.textScaleX > 0.0) {
				FontStruct.fontMatrix[0] = TypeFontStruct.textScaleX;
			}
			if (TypeFontStruct.textScaleY < 1.0
					&& TypeFontStruct.textScaleY > 0.0) {
				FontStruct.fontMatrix[1] = TypeFontStruct.textScaleY;
			}

		} else {
			readCharStringEntries( TypeFontStruct,FontStruct,TFbyte,TypeFontStruct.charMap,charDataLen);
		}

		return(0);
	} /* readCharStringsAll() */

	/**
	 * Reads the Top DICT's Private DICT at privateOffset, privateSize bytes long (or up to
	 * charDataLen when the size is 0), keeping the last number read in value. Subrs (19) makes
	 * xhint the absolute offset of the local Subrs INDEX; 20 and 21 set defaultWidthX and
	 * nominalWidthX, which are cleared first. When the INDEX is found, it is copied into subrs and
	 * subrLengths, and its count sets encodingStart, the local bias.
	 */
	static final int readCharStringEntries(TYPE1_FONT TypeFontStruct, CFF_TOPINDEX FontStruct,
			byte TFbyte[], CharMap mapZ, int charDataLen) {
        int charOffset = 0, nextOffset = 0, charDataLen1 = 0;
		int value = 0;
		int op;
		int stack = 0, xhint = 0;
        int charCount;
        int charSize;
		int currentPtr[] = J2C.newIntArray(1);
		byte operand[] = J2C.newByteArray(30);
		int stackMax = 100;

		int stackArray[] = J2C.newIntArray(stackMax);

		int i = 0;
		int j = FontStruct.privateOffset;

		// t1End is the end of the Private DICT. charDataLen takes that end as well, so the checks
		// after each step use it.
		if( FontStruct.privateSize != 0 ) {
			charDataLen = FontStruct.privateSize + j;
		}
		int t1End = charDataLen;

		stack = 0;

		xhint = 0;
		FontStruct.defaultWidthX = FontStruct.nominalWidthX = 0;

		while( j < t1End ) {
			op = (TFbyte[j] & 0xff);

			switch(op) {
				case 5:
					j += 4;
					break;

				case 12: /* read two byte operators */
					j++;
					op = (TFbyte[j++] & 0xff);
					break;

				case 18: {

					j++;
					if( stack > 0 ) {
						stack--;
						// An operator 18 inside this dict takes up to two numbers from the stack;
						// the top one becomes the new scan end t1End.
						t1End = stackArray[stack];
					}
					if( stack > 0 ) {
						stack--;
						op = stackArray[stack];
					}
					break;
				}

				case 19: { // Subrs

					j += 1;
					xhint = value + FontStruct.privateOffset;
					break;
				}

				case 20: { // defaultWidthX

					j += 1;
					FontStruct.defaultWidthX = value;
					break;
				}

				case 21: { // nominalWidthX

					j += 1;
					FontStruct.nominalWidthX = value;
					break;
				}

				case 29:
				case 28: {
					currentPtr[0] = j;
					value = readCharNumber( false, op, TFbyte, currentPtr );
					j = currentPtr[0];
					stackArray[stack++] = value;
					break;
				}

				case 30: {
					currentPtr[0] = j;
					value = (int) readRealNumber( TFbyte, currentPtr );
					j = currentPtr[0];
					stackArray[stack++] = value;
					break;
				}

				default: {
					if( op > 31 ) {
						currentPtr[0] = j;
						value = readCharNumber( false, op, TFbyte, currentPtr );
						j = currentPtr[0];
						stackArray[stack++] = value;
					} else {
						j += 1;
					}
					break;
				}
			}

			if( j >= charDataLen || j >= t1End ) break;
			// The scan ends early once Subrs and both widths have been seen with positive values;
			// a width of zero keeps it going to the dict's end.
			if((xhint > 0) && FontStruct.defaultWidthX > 0 && FontStruct.nominalWidthX > 0 ) break;
		}

		// With no Subrs offset found, the font has no local subroutines and nothing more is read.
		if( xhint <= 0 ) {
			PDFCommon.pdfFreeBytes(stackArray);
			PDFCommon.pdfFreeBytes( operand );
			J2C.pdfFree( j );

			return( 0 );
		}

		int charCountPtr = xhint;

		charCount = ((TFbyte[charCountPtr++] & 0xff) << 8) | ((TFbyte[charCountPtr++] & 0xff));

		charSize =(TFbyte[charCountPtr++] & 0xff);

		// Same INDEX layout as in readCharOffsets: fontDataLength is the first data byte and
		// startRepStrings is the base for the offsets.
		int fontDataLength = charCountPtr + (charCount + 1) * charSize;

		int startRepStrings = fontDataLength - 1;

		switch(charSize) {
			case 1:
				charOffset = (TFbyte[charCountPtr++] & 0xff);
				break;
			case 2:
				charOffset =((TFbyte[charCountPtr++] & 0xff) << 8) | (TFbyte[charCountPtr++] & 0xff);
				break;
			case 3:
				charOffset =(((TFbyte[charCountPtr++] & 0xff) << 16) | ((TFbyte[charCountPtr++] & 0xff) <<  8) | (TFbyte[charCountPtr++] & 0xff));
				break;
			case 4:
				charOffset =(((TFbyte[charCountPtr++] & 0xff) << 24) |((TFbyte[charCountPtr++] & 0xff) << 16) | ((TFbyte[charCountPtr++] & 0xff) <<  8) | (TFbyte[charCountPtr++] & 0xff));
				break;
		}

		i = 0;

		for( ; i < charCount; i++ ) {
			switch(charSize) {
				case 1:
					nextOffset = TFbyte[charCountPtr++] & 0xff;
					break;

				case 2:
					nextOffset =((TFbyte[charCountPtr++] & 0xff) << 8) | (TFbyte[charCountPtr++] & 0xff);
					break;

				case 3:
					nextOffset =(((TFbyte[charCountPtr++] & 0xff) << 16) |((TFbyte[charCountPtr++] & 0xff) <<  8) | (TFbyte[charCountPtr++] & 0xff));
					break;

				case 4:
					nextOffset =(((TFbyte[charCountPtr++] & 0xff) << 24) | ((TFbyte[charCountPtr++] & 0xff) << 16) | ((TFbyte[charCountPtr++] & 0xff) <<  8) | (TFbyte[charCountPtr++] & 0xff));
					break;
			}

			charDataLen1 = nextOffset - charOffset ;
			if( charDataLen1 > 0 ) {
				TypeFontStruct.subrs[i] = J2C.newByteArray(charDataLen1);
				TypeFontStruct.subrLengths[i] = charDataLen1;

				J2C.arraycopy(TFbyte, startRepStrings + charOffset, TypeFontStruct.subrs[i], 0, charDataLen1);
			}

			charOffset = nextOffset ;

			// The loop stops early once the offset reader is more than charDataLen bytes past the
			// data base.
			if( charCountPtr > (startRepStrings + charDataLen) ) {
				break;
			}
		}
		// Same bias rule as in readSubrs, applied to the local count; for example, 200 subroutines
		// give 107.
		if( FontStruct.charstringType==1 ) {
			TypeFontStruct.encodingStart = 0;
		} else if( charCount < 1240 ) {
			TypeFontStruct.encodingStart = 107;
		} else if( charCount < 33900 ) {
			TypeFontStruct.encodingStart = 1131;
		} else {
			TypeFontStruct.encodingStart = 32768 ;
		}

		J2C.pdfFree( charCountPtr );

		PDFCommon.pdfFreeBytes(stackArray);
		PDFCommon.pdfFreeBytes( operand );

		return( 0 );
	} /* readCharStringEntries() */

	/**
	 * Position of the first data byte of the INDEX at indexStart: 3 header bytes plus count + 1
	 * offsets of offSize bytes. Example: count 1 and offSize 1 at position 4 give 4 + 3 + 1 + 1 =
	 * 9.
	 */
	static int indexEnd(byte data[], int indexStart) {
		int count = ((data[indexStart] & 0xff)<< 8) | (data[indexStart+1] & 0xff);
		// size  of individual offset
		int offSize = (data[indexStart + 2] & 0xff);
		return(indexStart + 3 + count * offSize + offSize);
	}
	/**
	 * The byte before the data, which is the base that the INDEX's 1-based offsets are added to.
	 */
	static int indexLastByte(byte data[], int indexStart) {
        return indexEnd(data, indexStart) - 1;
    }

	/**
	 * Position just past the INDEX's data, where the next structure starts: the last of the count
	 * + 1 offsets added to the base byte. Example: an INDEX at 4 with count 1, offSize 1 and
	 * offsets 1 and 9 has its last offset at 8 and its base at 8, so the result is 17 and the data
	 * is bytes 9-16.
	 */
	static int indexDataEnd(byte data[], int indexStart) {
		int ptrOffset = 0;
		int count = ((data[indexStart] & 0xff)<< 8) | (data[indexStart+1] & 0xff);
		int offSize = (data[indexStart + 2] & 0xff);
		int fromStart = indexStart + 3 + (count * offSize);
		int toEndofIndex = (fromStart + offSize) - 1;
		switch( offSize ) {
			case 1:
				ptrOffset = (data[fromStart] & 0xff);
				break;
			case 2:
				ptrOffset = ((data[fromStart]& 0xff) << 8) | (data[fromStart + 1] & 0xff);
				break;
			case 3:
				ptrOffset = ((data[fromStart] & 0xff) << 16) | ((data[fromStart + 1] & 0xff) << 8) |(data[fromStart + 2] & 0xff);
				break;
			case 4:
				ptrOffset = ((data[fromStart] & 0xff) << 24) | ((data[fromStart + 1] & 0xff) << 16) | ((data[fromStart + 2] & 0xff) << 8) | (data[fromStart + 3] & 0xff);
				break;
		}
		return((toEndofIndex + ptrOffset));
	}

    /**
     * Number of data bytes in the INDEX: 17 − 9 = 8 in the indexDataEnd example.
     */
    static int indexDataLength(byte data[], int indexStart) {
		return(indexDataEnd(data, indexStart) - indexEnd(data, indexStart));
	}

	/**
	 * Parses a bare CFF font program in tfByte into cgs.type1Font, which createFont must already
	 * have made. CFF lays out the header, Name INDEX, Top DICT INDEX, String INDEX and Global
	 * Subrs INDEX back to back, so each offset is found from the end of the one before. The Top
	 * DICT supplies the remaining offsets. The readers then run in a fixed order: encoding or CID
	 * charset, global subrs, charstrings, then the FDArray and FDSelect for CID fonts, and last
	 * the private dicts.
	 */
	final static TYPE1_FONT parseCffFont(GraphicsState cgs, byte tfByte[], int charWidth, int charHeight) {
		int error;

		TYPE1_FONT TypeFontStruct = cgs.type1Font;

		CFF_TOPINDEX FontStruct = createTopIndex();

		// Defaults for entries the Top DICT may omit: Type 2 charstrings and a 0.001 scale on both
		// axes.
		FontStruct.fullName = FontStruct.familyName = FontStruct.dictPaintType = 0;

		FontStruct.uniqueId = FontStruct.reserved = FontStruct.charStringsOffset = 0;
		FontStruct.charsetOffset = FontStruct.privateOffset = FontStruct.privateSize = 0;
		FontStruct.encodingOffset = 0;
		FontStruct.charstringType = 2;

		FontStruct.fontMatrix = J2C.newDoubleArray(2);
		FontStruct.fontMatrix[0] = 0.001;
		FontStruct.fontMatrix[1] = 0.001;

		FontHeader header = createHeader();

		header.major = tfByte[0];
		header.minor = tfByte[1];
		header.headerSize = tfByte[2];
		header.offsetSize = tfByte[3];

		// The header's size byte gives the position where the Name INDEX begins.
		FontStruct.nameIndexOffset = header.headerSize & 0xff;

		FontStruct.topDictIndexOffset = indexDataEnd(tfByte, FontStruct.nameIndexOffset);

		FontStruct.topDictDataLength = indexDataLength(tfByte, FontStruct.topDictIndexOffset);

		FontStruct.topDictDataOffset = indexEnd(tfByte, FontStruct.topDictIndexOffset);

		FontStruct.stringIndexOffset = indexDataEnd(tfByte, FontStruct.topDictIndexOffset);

		FontStruct.globalSubrIndexOffset = indexDataEnd(tfByte, FontStruct.stringIndexOffset);

		FontStruct.fdArrayOffset = 0;

		// parseTopDict reads the data of the whole Top DICT INDEX as a single dict.
		parseTopDict(FontStruct, tfByte, FontStruct.topDictDataOffset, FontStruct.topDictDataLength);

		TypeFontStruct.fontDictCount = 0;

		TypeFontStruct.hintLimitIndex = 0;
		// The CFF standard names are installed before the encoding is built, because
		// buildGlyphEncoding passes altNames and altIndices to mapDifferences.
		cgs.type1Font.altNames = EncodingTables.cffStandardNames;
		cgs.type1Font.altIndices = EncodingTables.cffStandardCodes;

		if(!FontStruct.cidKeyed) {
			error = buildGlyphEncoding(cgs, FontStruct, tfByte, TypeFontStruct);
		} else {
			TypeFontStruct.isCid = true; // Set CIDFontType0
			CharMap.free(TypeFontStruct.charMap);
			// A CID-keyed font gets a glyph-index → CID map in place of a code map.
			TypeFontStruct.charMap = resolveCffCharset(cgs, FontStruct, tfByte);
		}

		readSubrs(TypeFontStruct, FontStruct, tfByte);

		if((error = readCharOffsets(TypeFontStruct, FontStruct, tfByte)) < 0) {
			PDFCommon.pdfFreeBytes( tfByte );
			PDFCommon.pdfFreeBytes( TypeFontStruct );
			PDFCommon.pdfFreeBytes( header );
			PDFCommon.pdfFreeBytes( FontStruct.fontMatrix );
			PDFCommon.pdfFreeBytes( FontStruct );
			return null;
		}

		if( TypeFontStruct.isCid ) {
			if( (error = readFontDicts(TypeFontStruct, FontStruct, tfByte)) < 0 ) {
				PDFCommon.pdfFreeBytes( tfByte );
				PDFCommon.pdfFreeBytes( TypeFontStruct );
				PDFCommon.pdfFreeBytes( header );
				PDFCommon.pdfFreeBytes( FontStruct.fontMatrix );
				PDFCommon.pdfFreeBytes( FontStruct );
				return null;
			} else {
				if( (error = readCharset(TypeFontStruct, FontStruct, tfByte)) < 0 ) {
					PDFCommon.pdfFreeBytes( tfByte );
					PDFCommon.pdfFreeBytes( TypeFontStruct );
					PDFCommon.pdfFreeBytes( header );
					PDFCommon.pdfFreeBytes( FontStruct.fontMatrix );
					PDFCommon.pdfFreeBytes( FontStruct );
					return null;
				}
			}
		}

		if( (error = readCharStringsAll(TypeFontStruct, FontStruct, tfByte, cgs.embeddedLength)) < 0 ) {
			PDFCommon.pdfFreeBytes( tfByte );
			PDFCommon.pdfFreeBytes( TypeFontStruct );
			PDFCommon.pdfFreeBytes( header );
			PDFCommon.pdfFreeBytes( FontStruct.fontMatrix );
			PDFCommon.pdfFreeBytes( FontStruct );
			return null;
		}

		TypeFontStruct.fontFormat = 1;

		TypeFontStruct.nominalWidthX = FontStruct.nominalWidthX;

		// fontFlags ends up as defaultWidthX when that is positive; otherwise it keeps a positive
		// value already set by readSubroutine, and failing that it takes nominalWidthX.
		if( FontStruct.defaultWidthX > 0 ) TypeFontStruct.fontFlags = FontStruct.defaultWidthX;
		else if( TypeFontStruct.fontFlags <= 0 ) {
			TypeFontStruct.fontFlags = FontStruct.nominalWidthX;
		}

		// The scales come from the Top DICT or the Font DICTs and feed setCharMetrics, so that
		// call must come after them.
		TypeFontStruct.textScaleX = FontStruct.fontMatrix[0];
		TypeFontStruct.textScaleY = FontStruct.fontMatrix[1];

		setCharMetrics(cgs, TypeFontStruct, charWidth, charHeight);

		TypeFontStruct.flags = 0;

		// fontName receives the base font name with one byte more than pdfGetStringLen returns.
		J2C.arraycopy(cgs.baseFontName, 0, TypeFontStruct.fontName, 0, J2C.pdfGetStringLen(cgs.baseFontName) + 1);

		PDFCommon.pdfFreeBytes( tfByte );
		PDFCommon.pdfFreeBytes( header );
		PDFCommon.pdfFreeBytes( FontStruct.fontMatrix );
		PDFCommon.pdfFreeBytes( FontStruct );

		return TypeFontStruct;
	} /* parseCffFont() */

	/**
	 * Builds charMap for codes 0-255 of a Type 1 font. encFrmPst starts from mapEncoding of the
	 * font's altNames and altIndices against the document's base encoding. A Differences array
	 * then overrides codes with the glyph slot that charsetStrings gives for each name. Without
	 * one, and when encList has fewer than 2 entries, charsetStrings' slots are assigned to codes
	 * 0, 1, 2, ... in name order. The result is copied only when at least three of the 256 codes
	 * are non-zero; otherwise charMap is left cleared to 0.
	 */
	static final void fillCharMap(GraphicsState cgs, CharMap charMap,
								  TreeMap<String, Integer> charsetStrings, TreeMap<String, Integer> encList) {

		CharMap encFrmPst = EncodingTables.newMap( 65536 );
        Iterator i;
        Object j;
        int idx = 0;
		int count = charsetStrings.size();

		EncodingTables.mapEncoding(cgs.type1Font.altNames, cgs.type1Font.altIndices, cgs.baseEncodingNames, cgs.baseEncodingCodes, encFrmPst);
		if( cgs.differences != null ) {
			EncodingTables.mapDifferences(cgs.differences, cgs.type1Font.altNames, cgs.type1Font.altIndices, encFrmPst);

			count = charsetStrings.size();
			String key;

			// A name missing from charsetStrings makes get return null and intValue throw, so the
			// first unknown name ends the loop; the names before it are already applied.
			for( int x = 0; x < count && x < cgs.differences.length; x++ ) {
				key = cgs.differences[x];
				if( cgs.differences[x]==null ) continue;

				try {
					encFrmPst.put(x, charsetStrings.get(key).intValue());
				} catch( Exception e ) {
					break;
				}
			}
		} else {
			if( (count > 0) && (encList.size() < 2) ) {
                for (i = charsetStrings.values().iterator(); i.hasNext(); ) {
                    j = i.next();
                    encFrmPst.put(idx++, (Integer) j);
                }
			}
		}

		if( encFrmPst != null ) {
			charMap.reset(0);
			int s = 0;
			for( int x = 0; x < 256; x++ ) {
				// s counts the codes still mapped to 0.
				if(encFrmPst.get(x) == 0) s++;
			}
			if(s < 254) {
				for( int x = 0; x < 256; x++ ) {
					// Negative entries are skipped, so those codes keep the 0 from reset.
					if( (s = encFrmPst.get(x)) >= 0 ) charMap.put(x, s);
				}
			}
			CharMap.free(encFrmPst);
		}
	}

	/*****  readEncoding()  *******************************************************
	 * Reads the /Encoding of a font dictionary into f: a base encoding name (its glyph names and
	 * codes), an encoding dictionary's /BaseEncoding and /Differences (names by code), and for a
	 * Type 0 font Identity-H/V (codes are CIDs) with its descendant's /CIDToGIDMap stream
	 * (2 bytes per CID) as f.cidMap. f.fontFlags must be read first: a nonsymbolic font without a
	 * base encoding gets StandardEncoding. Returns 0, or -1 when the dictionary cannot be read.
	 */
	static int readEncoding(PdfContext pdf, byte dict[], int dictLen, PdfFontInfo f) {
		PDF_KEY k = new PDF_KEY();
		PDF_KEY v = new PDF_KEY();
		// without /Encoding (or /BaseEncoding) a nonsymbolic font uses StandardEncoding
		if( !PDFCommon.isSymbolic(f.fontFlags) ) {
			f.baseEncodingNames = EncodingTables.standardNames;
			f.baseEncodingCodes = EncodingTables.standardCodes;
		}
		try {
			if( PDFCommon.parseObject(pdf, dict, dictLen, null, "/Encoding", k, true, 0) >= 0 ) {
				if( k.type == PDFCommon.KEY_NAME ) {
					setBaseEncoding(f, k);
					// identityEncoding is set when the name begins with /Identity-, which covers
					// both Identity-H and Identity-V.
					f.identityEncoding = !PDFCommon.matchesAt(k.data, 0, -1, "/Identity-");
				} else if( k.type == PDFCommon.KEY_DICT ) {
					if( PDFCommon.parseObject(pdf, k.data, k.length, null, "/BaseEncoding", v, true, 0) >= 0 )
						setBaseEncoding(f, v);
					if( PDFCommon.parseObject(pdf, k.data, k.length, null, "/Differences", v, true, 0) >= 0 )
						f.differences = readDifferences(v.data, v.length);
				}
			}
			// Only a Type 0 font has /DescendantFonts; for any other font the work ends here and 0
			// is returned.
			if( PDFCommon.parseObject(pdf, dict, dictLen, null, "/DescendantFonts", k, true, 0) < 0 || k.type != PDFCommon.KEY_ARRAY )
				return 0;
			// the first descendant, a reference or a dictionary
			int pos = PDFCommon.skipWhitespace(k.data, k.length, 1);
			byte desc[] = new byte[k.length - pos];
			J2C.arraycopy(k.data, pos, desc, 0, desc.length);
			if( PDFCommon.parseObject(pdf, desc, desc.length, null, "", v, true, 0) < 0 || v.type != PDFCommon.KEY_DICT )
				return 0;
			// readDescendant sets fontType, the widths and the embedded program before the
			// CIDToGIDMap is looked at, so those values are kept even when the map is absent.
			readDescendant(pdf, v, f);
			// Only a stream reference is read; a name such as /Identity leaves cidMap unset.
			if( PDFCommon.parseObject(pdf, v.data, v.length, null, "/CIDToGIDMap", k, false, 0) < 0 || k.type != PDFCommon.KEY_REF )
				return 0;
			int status[] = new int[1];
			int len[] = new int[1];
			byte map[] = PDFCommon.loadStreamBytes(pdf, PDFCommon.parseInt(k.data, k.length, 0), null, status, len);
			if( map == null || status[0] < 0 )
				return 0;
			// The map uses two bytes per CID, big-endian: bytes 00 05 00 07 give CID 0 → glyph 5
			// and CID 1 → glyph 7. A trailing odd byte fails the loop test and is ignored, and the
			// capacity is at least 1 for an empty stream.
			f.cidMap = EncodingTables.newMap(Math.max(1, len[0] / 2));
			for( int cid = 0; 2 * cid + 1 < len[0]; cid++ )
				f.cidMap.put(cid, ((map[2 * cid] & 0xff) << 8) | (map[2 * cid + 1] & 0xff));
			return 0;
		} catch( Exception e ) {
			return -1;
		}
	} /* readEncoding() */

	/**
	 * A font's /ToUnicode CMap stream (object obj) as a code -> Unicode map, read by FontFactory's
	 * text extraction; a code the CMap does not map keeps its own value. Null when it cannot be read.
	 */
	static CharMap readToUnicode(PdfContext pdf, int obj) {
		int status[] = new int[1];
		int len[] = new int[1];
		try {
			byte data[] = PDFCommon.loadStreamBytes(pdf, obj, null, status, len);
			if( data == null || status[0] < 0 )
				return null;
			org.apache.fontbox.cmap.CMap cmap = new org.apache.fontbox.cmap.CMapParser().parse(
				new org.apache.pdfbox.io.RandomAccessReadBuffer(java.util.Arrays.copyOf(data, len[0])));
			CharMap map = EncodingTables.newMap(65536);
			// Only the first UTF-16 unit of a mapped string is kept, so a code mapped to "fi"
			// stores 'f'.
			for( int code = 0; code < 65536; code++ ) {
				String u = cmap.toUnicode(code);
				map.put(code, u == null || u.isEmpty() ? code : u.charAt(0));
			}
			return map;
		} catch( Exception e ) {
			// Any read or parse failure gives null, the same result as an unreadable stream.
			return null;
		}
	}

	/**
	 * A Type 0 font's descendant CIDFont: a CIDFontType2 is drawn as TrueType (fontType 0), a
	 * CIDFontType0 as CFF (4), from the descendant's FontFile2/FontFile3 program; its /Flags, and
	 * /W (CID -> width in 1/1000 em, /DW for the rest) as f.widths. Codes are CIDs, so the glyph
	 * set is kept in code order (useCharCodes).
	 */
	static final void readDescendant(PdfContext pdf, PDF_KEY cidFont, PdfFontInfo f) throws java.io.IOException {
		PDF_KEY k = new PDF_KEY();
		f.cidFont = true;
		f.useCharCodes = true;
		if( PDFCommon.parseObject(pdf, cidFont.data, cidFont.length, null, "/Subtype", k, true, 0) >= 0 )
			f.fontType = !PDFCommon.matchesAt(k.data, 0, -1, "/CIDFontType2") ? 0 : 4;
		PDF_KEY desc = new PDF_KEY();
		if( PDFCommon.parseObject(pdf, cidFont.data, cidFont.length, null, "/FontDescriptor", desc, true, 0) >= 0 ) {
			f.descriptor = desc.data;
			// A negative /Flags result is clamped to 0.
			f.fontFlags = Math.max(0, PDFCommon.parseObjectAsInt(pdf, desc.data, desc.length, null, "/Flags", k, true));
			String files[] = { "/FontFile2", "/FontFile3" };
			// FontFile2 is tried before FontFile3, and the loop stops at the first program that
			// loads with status 0.
			for( int i = 0; i < files.length && f.embeddedFont == null; i++ ) {
				if( PDFCommon.parseObject(pdf, desc.data, desc.length, null, files[i], k, false, 0) < 0 || k.type != PDFCommon.KEY_REF )
					continue;
				int status[] = new int[1];
				int len[] = new int[1];
				byte program[] = PDFCommon.loadStreamBytes(pdf, PDFCommon.parseInt(k.data, k.length, 0), null, status, len);
				if( program != null && status[0] == 0 ) {
					f.embeddedFont = program;
					f.embeddedLength = len[0];
				}
			}
			f.standardFont = f.embeddedFont == null;
		}
		// /DW defaults to 1000 when absent. widths is reset to it, rounded, so every CID not
		// listed in /W gets that width.
		double dw = 1000;
		if( PDFCommon.parseObject(pdf, cidFont.data, cidFont.length, null, "/DW", k, true, 0) >= 0 )
			dw = PDFCommon.parseDouble(k.data, PDFCommon.skipWhitespace(k.data, k.length, 0));
		f.missingWidth = dw;
		CharMap widths = EncodingTables.newMap(65536);
		widths.reset((int) Math.round(dw));
		if( PDFCommon.parseObject(pdf, cidFont.data, cidFont.length, null, "/W", k, true, 0) >= 0 && k.type == PDFCommon.KEY_ARRAY ) {
			// c [w1 w2 ...]  or  c_first c_last w
			double nums[] = new double[3];
			// nums collects pending numbers. A '[' after one number lists widths for consecutive
			// CIDs from that number, and three numbers set one width for a CID range. Example: [1
			// [500 600] 10 12 250] gives CID 1 → 500, CID 2 → 600 and CIDs 10-12 → 250.
			int n = 0;
			int pos = 1;
			while( (pos = PDFCommon.skipWhitespace(k.data, k.length, pos)) < k.length && k.data[pos] != ']' ) {
				if( k.data[pos] == '[' ) {
					int cid = (int) nums[0];
					pos = PDFCommon.skipWhitespace(k.data, k.length, pos + 1);
					while( pos < k.length && k.data[pos] != ']' ) {
						widths.put(cid++, (int) Math.round(PDFCommon.parseDouble(k.data, pos)));
						pos = PDFCommon.skipWhitespace(k.data, k.length, PDFCommon.skipObject(k.data, k.length, pos));
					}
					// After the inner list, pending numbers are discarded and pos moves past its
					// ']'.
					n = 0;
					pos++;
					continue;
				}
				nums[n++] = PDFCommon.parseDouble(k.data, pos);
				if( n == 3 ) {
					// The range form is cut off at CID 65535.
					for( int cid = (int) nums[0]; cid <= (int) nums[1] && cid < 65536; cid++ )
						widths.put(cid, (int) Math.round(nums[2]));
					n = 0;
				}
				pos = PDFCommon.skipObject(k.data, k.length, pos);
			}
		}
		f.widths = widths;
		// Codes are CIDs, so all 16-bit codes count as in range.
		f.firstChar = 0;
		f.lastChar = 65535;
	}

	/**
	 * Picks the name and code tables for the four named base encodings. Any other name, such as
	 * Identity-H, leaves the tables already set, which for a nonsymbolic font are StandardEncoding
	 * from readEncoding.
	 */
	static final void setBaseEncoding(PdfFontInfo f, PDF_KEY name) {
		if( !PDFCommon.matchesAt(name.data, 0, -1, "/StandardEncoding") ) {
			f.baseEncodingNames = EncodingTables.standardNames;
			f.baseEncodingCodes = EncodingTables.standardCodes;
		} else if( !PDFCommon.matchesAt(name.data, 0, -1, "/WinAnsiEncoding") ) {
			f.baseEncodingNames = EncodingTables.winAnsiNames;
			f.baseEncodingCodes = EncodingTables.winAnsiCodes;
		} else if( !PDFCommon.matchesAt(name.data, 0, -1, "/MacRomanEncoding") ) {
			f.baseEncodingNames = EncodingTables.macRomanNames;
			f.baseEncodingCodes = EncodingTables.macRomanCodes;
		} else if( !PDFCommon.matchesAt(name.data, 0, -1, "/MacExpertEncoding") ) {
			f.baseEncodingNames = EncodingTables.macExpertNames;
			f.baseEncodingCodes = EncodingTables.macExpertCodes;
		}
	}

	/** A /Differences array as glyph names by code: a number sets the code of the names after it. */
	static final String[] readDifferences(byte data[], int len) {
		// Names are stored without the slash and indexed by code; codes start at 0 until the first
		// number. Example: [39 /quotesingle /a] gives names[39] = "quotesingle" and names[40] =
		// "a". A name whose code falls outside 0-255 is dropped but still advances the code.
		String names[] = new String[256];
		int code = 0;
		int pos = 1;
		while( (pos = PDFCommon.skipWhitespace(data, len, pos)) < len && data[pos] != ']' ) {
			if( PDFCommon.isNumeric(data, len, pos) ) {
				code = PDFCommon.parseInt(data, len, pos);
			} else if( data[pos] == '/' ) {
				StringBuilder name = new StringBuilder();
				int end = PDFCommon.regularEnd(data, len, pos + 1);
				for( int i = pos + 1; i < end; i++ ) {
					// #xx is a byte given in hex
					if( data[i] == '#' && i + 2 < end ) {
						// The two hex digits after '#' become one char of that value; for example,
						// #20 gives a space.
						name.append((char) Integer.parseInt(new String(data, i + 1, 2, java.nio.charset.StandardCharsets.ISO_8859_1), 16));
						i += 2;
					} else
						name.append((char) (data[i] & 0xff));
				}
				if( code >= 0 && code < names.length )
					names[code] = name.toString();
				code++;
			}
			pos = PDFCommon.skipObject(data, len, pos);
		}
		return names;
	}

	/**
	 * Reads "dup code /name put" entries into charsetdic as name → code. Starting on the line
	 * after start, it loops while the token at ptr is dup: the next token is the code, and the
	 * token after that is the name, whose '/' is skipped. The list ends when the word after a name
	 * is not put, when a name has no end, or when ptr turns negative. Returns the position
	 * reached. Example: dup 65 /A put stores "A" → 65.
	 */
	static int parseEncodingDups(byte[] data, int start, int dataLen,
                                 TreeMap<String, Integer> charsetdic) {
        int ptr;
        int glyphIndex;
        int nameStart;
        int nameEnd;
        String name;

        ptr = PDFCommon.skipWhitespace(data, dataLen, PDFCommon.skipToLineBreak(data, dataLen, start == -1 ? -1 : start+1));

        while( (ptr > -1) && !PDFCommon.matchesAt(data, ptr, -1, "dup")) {
            ptr = PDFCommon.skipToNextToken(data, dataLen, ptr);
            glyphIndex = PDFCommon.parseInt(data, dataLen, ptr);

            ptr = PDFCommon.skipToNextToken(data, dataLen, ptr);

            ptr++;
            nameStart = ptr;

            if( (nameEnd = PDFCommon.regularEnd( data, dataLen, nameStart)) < 0 ) {
                break;
            }

            name = J2C.newStringCount( data, nameStart, nameEnd - nameStart );

            putEntry( charsetdic, name, glyphIndex );

            ptr = PDFCommon.skipWhitespace(data, dataLen, nameEnd);

            if(PDFCommon.matchesAt(data, ptr, -1, "put")) {
                break;
            }

            ptr = PDFCommon.skipToNextToken(data, dataLen, ptr);
        }
		return ptr;
	}

	/**
	 * Handles the /Encoding entry in a Type 1 font's cleartext, with startPos at its 'E'; the
	 * eight letters of "Encoding" are skipped. StandardEncoding installs the standard tables, and
	 * ExpertEncoding changes only altIndices. Anything else is treated as a dup list, read from
	 * the '{' when one appears within 25 bytes, after which codes 0-1023 map to themselves.
	 * Returns the position where parseType1Font resumes its scan.
	 */
	static int parseEncodingVector(TYPE1_FONT pstFontStruct, byte[] pdfData,
                                   int startPos, int dataLen, TreeMap<String, Integer> charsetStrings) {
		// -- Find std encoding type
		int subStrStart;
        int idx;

		subStrStart = PDFCommon.skipWhitespace(pdfData, dataLen, startPos + 8);

        if(!PDFCommon.matchesAt(pdfData, subStrStart, -1, "StandardEncoding")) {
			pstFontStruct.altNames = EncodingTables.standardNames;
			pstFontStruct.altIndices = EncodingTables.standardCodes;
		} else if(!PDFCommon.matchesAt(pdfData, subStrStart, -1, "ExpertEncoding")) {
			pstFontStruct.altIndices = EncodingTables.standardCodes;
		} else {
			// -- Build encoding list
			// -- Scan to dup, & dup type encoding
			// -- add to the new list
			for(idx = 0; pdfData[subStrStart + idx] != '{' && idx < 25; idx++) ;

			if(pdfData[subStrStart + idx] == '{') {
				subStrStart = PDFCommon.indexOfByte(pdfData, dataLen, subStrStart, '{');
			}

			fillEncodingTable( pstFontStruct, pdfData, subStrStart, dataLen, charsetStrings );

			pstFontStruct.charMap.reset(0);

			for(int x = 0; x < 1024; x++) {
				pstFontStruct.charMap.put(x, x);
			}
		}
		return subStrStart;
	}


	/**
	 * Parses a Type 1 program in fontData into cgs.type1Font. The cleartext part is scanned from
	 * byte 2 for /PaintType, /Encoding and /FontMatrix, up to eexec. The encrypted part that
	 * follows is decrypted in place and read for CharStrings and Subrs. Then the char map, paint
	 * type, scale and metrics are set. Returns null when the scan has run past the data.
	 */
	final static TYPE1_FONT parseType1Font(GraphicsState cgs, byte fontData[],
										   int headerOffset, int charWidth, int charHeight) {
		double fontMat[];
		TreeMap<String, Integer> charsetStrings = new TreeMap<String, Integer>();

		TYPE1_FONT PST1Font = cgs.type1Font;
		fontMat = J2C.newDoubleArray(4);
		int paintType = 0;

		int idx = 2;
		while( idx < cgs.embeddedLength ) {
			// Each pass moves to the next line break or '/', then on to the next '/'. The word
			// eexec stops the inner scan one byte early, so the idx++ below lands on its 'e'.
			while( fontData[idx] != 13 && fontData[idx] != 10 && fontData[idx] != '/' ) {
				idx++;
			}

			while( fontData[idx] != '/' ) {
				if( fontData[idx] == 'e' && !PDFCommon.matchesAt( fontData,idx, -1, "eexec") ) {
					idx--;
					break;
				}

				idx++;
			}

			idx++;

			if( fontData[idx] == 'P' && !PDFCommon.matchesAt(fontData,idx, -1, "PaintType" ) ) {
				// The nine letters of PaintType are skipped, then anything up to the first digit.
				idx += 9;
				while( fontData[idx] < '0' || fontData[idx] > '9' ) {
					idx++;
				}
				paintType = PDFCommon.parseInt(fontData, -1, idx);
				idx++;
				continue;
			}

			if( fontData[idx] == 'E' && !PDFCommon.matchesAt(fontData, idx, -1, "Encoding") ) {
				idx = parseEncodingVector(PST1Font, fontData, idx, cgs.embeddedLength, charsetStrings);
				continue;
			}

			if( fontData[idx] == 'F' && !PDFCommon.matchesAt(fontData,idx,-1, "FontMatrix") ) {
				// After the ten letters of FontMatrix, the whitespace and the '[', the numbers go
				// into fontMat; fontMat[0] and fontMat[3] are later taken as the x and y scales.
				idx += 10;

				idx = PDFCommon.skipWhitespace( fontData, cgs.embeddedLength, idx );

				idx++;
				PDFCommon.checkNumberArray( fontData,cgs.embeddedLength,idx,fontMat,4,0);

				continue;
			}
			if( fontData[idx] == 'e' && !PDFCommon.matchesAt(fontData, idx, -1, "eexec") ) break;
		}

		if( idx >= ((cgs.embeddedLength) + 10)) {
			// We were unable to find the start of the file
			PDFCommon.pdfFreeBytes( fontData );
			PDFCommon.pdfFreeBytes( PST1Font );
			PDFCommon.pdfFreeBytes( fontMat );
			return null;
		}

		/*** -- Increment CTR Until White Space***/
		while(fontData[idx] != 13 && fontData[idx] != 10 && fontData[idx] != 32) {
			idx++;
		}
		/*** -- Skip the line break ***/
		if(fontData[idx] == 13 && fontData[idx+1] == 10) {
			// After eexec, a CR LF pair is skipped as a unit; any other single line-end or space
			// byte is skipped alone.
			idx += 2;
		} else {
			idx++;
		}
		/**   -- Save Data Pointer  ****/

		int dataPtr = idx + headerOffset;
		// zCount is the length of the encrypted part: the bytes before the first run of ten '0'
		// characters, which form the Type 1 trailer.
		int zCount = countLeadingZeros(fontData, dataPtr, cgs.embeddedLength);
		int isHex;
		/*** -- Check for hex-encoded data ***/

		if(isHexDigit(fontData[dataPtr+ 0]) && isHexDigit(fontData[dataPtr+ 1]) && isHexDigit(fontData[dataPtr + 2]) && isHexDigit(fontData[dataPtr + 3])) {
			// Four hex digits in a row mark hex-encoded data, which decrypt reads two characters
			// per byte, halving the length.
			isHex = 1;
		} else {
			isHex = 0;
		}
		// 55665 is the Type 1 eexec key. The plain bytes overwrite the start of the encrypted
		// area.
		decrypt(fontData, dataPtr, zCount, 55665,isHex);
		/***-- Push Data Pointer 4 forward***/
		if(isHex==1) {
			zCount = zCount/2;
		}
		// The first four decrypted bytes are random padding and are skipped.
		dataPtr += 4;
		zCount -= 4;

		TreeMap<String, Integer> encodings = new TreeMap<String, Integer>();

		// When the font has its own dup encoding with at least seven names, charstrings are placed
		// at each glyph's code slot (typeDL 1) and marked in the char map. Otherwise slots follow
		// charstring order.
		if((PST1Font.altNames != EncodingTables.standardNames) && (charsetStrings.size() >= 7) ) {
			// It's a custom font
			// -- Embed the glyphs in custom slots
			parseCharStrings(fontData, dataPtr, zCount, PST1Font, 1, encodings);
			markEncodedChars(PST1Font, encodings);
		} else {
			// -- Build encoding list
			parseEncoding(fontData, dataPtr, zCount, PST1Font);
		}

		parseSubrs(fontData, dataPtr, zCount, PST1Font);

		// The arguments are the charstring slots (encodings) and the encoding names
		// (charsetStrings), matching fillCharMap's charsetStrings and encList parameters.
		fillCharMap(cgs, PST1Font.charMap, encodings, charsetStrings);

		J2C.pdfFree( encodings );
		PST1Font.paintType = paintType;
		PDFCommon.pdfFreeBytes( fontData );
		PST1Font.fontFormat = 0;
		PST1Font.flags = 0;

		PST1Font.textScaleX = fontMat[0];
		PST1Font.textScaleY = fontMat[3];

		PDFCommon.pdfFreeBytes( fontMat );

		setCharMetrics(cgs, PST1Font, charWidth, charHeight);

		J2C.arraycopy(cgs.baseFontName, 0, PST1Font.fontName, 0, J2C.pdfGetStringLen(cgs.baseFontName) + 1);
		return(PST1Font);
	} /*** parseType1Font()  **/

	/**
	 * Big-endian unsigned value of upto bytes starting at offset: 00 00 01 2C gives 300. Four
	 * bytes with the top bit set come out negative as an int.
	 */
	static final int readUnsigned( byte[] data, int offset, int upto ) {
		int val = 0 ;
		int idx = 0 ;

		while( idx < upto ) {
			val = (val << 8) | ((data[offset++] & 0xff)) ;
			idx++ ;
		}
		return( val ) ;
	} /* readUnsigned() */

	/**
	 * Copies the embedded program and dispatches on its format. OTTO at the start means OpenType
	 * with a CFF table, %! within the first 32 bytes means Type 1, and anything else is parsed as
	 * bare CFF. createFont runs first, because every parser fills cgs.type1Font.
	 */
	static final TYPE1_FONT loadFontData(GraphicsState cgs, int charWidth, int charHeight) {

		int i = 0;

		// The 2000 spare bytes let look-ahead reads such as tfByte[i + 3] go past the program's
		// length without leaving the array.
		byte[] tfByte = J2C.newByteArray(cgs.embeddedLength + 2000);
		if (tfByte == null) {
			return null;
		}

		cgs.type1Font = createFont(cgs);

		J2C.arraycopy(cgs.embeddedFont, 0, tfByte, 0, cgs.embeddedLength);

		if(tfByte[0] == 'O' && tfByte[1] == 'T' && tfByte[2] == 'T' && tfByte[3] == 'O' ) {
			cgs.type1Font.isOpenType = true;

			int cffOffset = -1;
			int cmapOffset = -1;
			// Table records hold the tag, then checksum, offset and length, so the offset sits at
			// tag + 8. Only the first 64 bytes are searched for the CFF tag, while cmap is
			// searched across the whole file.
			for( i = 0; i < cgs.embeddedLength && i < 64; i++ ) {
				if( (tfByte[i+ 0] == 'C') && (tfByte[i+ 1] == 'F') && (tfByte[i + 2] == 'F') && (tfByte[i + 3]== 32) ) {
					cffOffset = readUnsigned(tfByte, i + 8, 4 );
					break;
				}
			}

			for( i = 0; i < cgs.embeddedLength; i++ ) {
				if( (tfByte[i+ 0] == 'c') && (tfByte[i+ 1] == 'm') && (tfByte[i + 2] == 'a') && (tfByte[i + 3]== 'p') ) {
					cmapOffset = readUnsigned(tfByte, i + 8, 4 );
					break;
				}
			}

			if( cffOffset > 0 ) {
				// The CFF table is copied to the front of tfByte so that parseCffFont sees CFF
				// offsets counted from 0.
				J2C.arraycopy(cgs.embeddedFont, cffOffset, tfByte, 0, cgs.embeddedLength - cffOffset );

				TYPE1_FONT pstFontStruct = parseCffFont(cgs, tfByte, charWidth, charHeight);

				if( cmapOffset > 0 ) {
					TrueTypeLoader.selectCmapSubtable( cgs, pstFontStruct, cmapOffset, cgs.embeddedFont );
				}

				return( pstFontStruct );
			}
		}

		// Bytes before %! are dropped, and their count is passed to parseType1Font as
		// headerOffset.
		for( i = 0; i < cgs.embeddedLength && i < 32; i++ ) {
			if( (tfByte[i+ 0] == '%') && (tfByte[i+ 1] == '!') ) {
				if( i > 0 ) {
					cgs.embeddedLength -= i;
					J2C.arraycopy(cgs.embeddedFont, i, tfByte, 0, cgs.embeddedLength);
				}
				return parseType1Font(cgs, tfByte, i, charWidth, charHeight);
			}
		}

		return parseCffFont(cgs, tfByte, charWidth, charHeight);
	} /*** loadFontData()  **/

    /**
     * Reverse lookup: returns the lowest code whose char map value equals unicode, or -1. Each
     * call can take up to 65536 lookups.
     */
    static int findCharIndex(int unicode, CharMap cm) {
        for (int i = 0; i < 65536; i++) {
            if (cm.get(i) == unicode) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Turns a standard-encoding code, as used by accented glyphs, into a code in this font: code →
     * standard glyph name → Unicode through the glyph list → charMap. When the map gives 0, it
     * tries unicode − 4. Returns -1 when the code is not in the standard encoding or its name is
     * not in the glyph list.
     */
    static int lookupGlyphCode(TYPE1_FONT glyph, int code) {
        int unicode = -1;
        int enc[] = EncodingTables.standardCodes;
        int standardNameCount = EncodingTables.count(EncodingTables.standardNames);
        for (int uidx = 0; uidx < standardNameCount; uidx++) {
            if (enc[uidx] == code) {
                String glyName = EncodingTables.standardNames[uidx];
                int aglsz = EncodingTables.count(EncodingTables.glyphListNames);
                for (int aglIdx = 0; aglIdx < aglsz; aglIdx++) {
                    if (J2C.pdfEquals(glyName, EncodingTables.glyphListNames[aglIdx])) {
                        unicode = EncodingTables.glyphListCodes[aglIdx];
                        code = glyph.charMap.get(unicode);
                        if (code == 0) {
                            code = glyph.charMap.get(unicode - 4);
                        }
                        return code;
                    }
                }
                break;
            }
        }
        return unicode;
    }

    /**
     * Draws one character and returns its advance. The code is turned into a glyph slot: used
     * directly when DeUnicode is set for a non-CID font, found by reverse lookup for a CID font,
     * and mapped through charMap otherwise. A miss sets err[0] to 1 and tries cgs.fallbackMap. A
     * slot with no charstring sets err[0] to 2 and is replaced by comma or hyphen for a few codes.
     * Returns 0 when nothing can be drawn.
     */
    static final double renderGlyph(GraphicsState cgs, double XPos, double YPos,
                                    int unicode, Object hdc, boolean DeUnicode, double autoStrike,
                                    int err[]) {
        int glyphCode;
        int totalRep = -1;
        double XBackup = XPos;
        double YBackup = YPos;

        // Only the low 16 bits of the code are used.
        unicode = unicode & 0xffff;

        TYPE1_FONT glyph = cgs.glyphSet;

        if (DeUnicode && !glyph.isCid) {
            glyphCode = unicode;
        } else if (glyph.isCid) {
            // translate Unicode to CIDFont code before using CharMap
            glyphCode = findCharIndex(unicode, glyph.charMap);
        } else {
            // No de-Unicode specified, translate to codepoint
            glyphCode = glyph.charMap.get(unicode);
        }

        if (glyphCode < 0) {
            err[0] = 1;

            if (cgs.fallbackMap == null) {
                return 0.0;
            }
            totalRep = cgs.fallbackMap.get(unicode);
            if (totalRep < 0) {
                return 0.0;
            }

            if (glyph.isCid) {
                // translate Unicode to CIDFont code before using CharMap
                glyphCode = findCharIndex(totalRep, glyph.charMap);
            } else {
                glyphCode = glyph.charMap.get(totalRep);
            }
            if (glyphCode < 0) {
                return 0.0;
            }
            // A fallback that resolves clears the error.
            err[0] = 0;
        }

        int charSize = glyph.getChar_byte_counts()[glyphCode];
        byte charRep[] = glyph.charStrings[glyphCode];

        if (charRep == null) {
            err[0] = 2;
            // Code 146 is drawn with the comma glyph, lowered by textRise + 20. Codes 45, 149, 150
            // and 151 use the hyphen glyph. Any other empty slot draws nothing.
            if (glyphCode == 146) {
                // Map as comma
                glyphCode = EncodingTables.findCode(glyph.altNames, glyph.altIndices,
                        EncodingTables.count(glyph.altNames), "comma");
                if (glyphCode < 0) {
                    return 0.0;
                }
                charSize = glyph.getChar_byte_counts()[glyphCode];
                charRep = glyph.charStrings[glyphCode];
                YBackup -= cgs.textRise + 20;
            } else if ((glyphCode == 150) ||
                    (glyphCode == 151) ||(glyphCode == 45) ||
                    (glyphCode == 149)) {
                // Map as hyphen
                glyphCode = EncodingTables.findCode(glyph.altNames, glyph.altIndices,
                        EncodingTables.count(glyph.altNames),
                        "hyphen");

                if (glyphCode < 0) {
                    return 0.0;
                }
                charSize = glyph.getChar_byte_counts()[glyphCode];
                charRep = glyph.charStrings[glyphCode];
            } else {
                return 0.0;
            }
        }
        glyph.setOrigin_x((int) XBackup);
        glyph.setOrigin_y((int) YBackup);

        glyph.setHdc(hdc);

        // For an image target, fill and stroke both use the fixed level 10 on each channel.
        // Otherwise modes 0 and 4 use the fill color, and every other mode uses the stroke color,
        // for both fill and stroke.
        if (cgs.imageTarget != 0) {
            glyph.setFill_red(10);
            glyph.setFill_green(10);
            glyph.setFill_blue(10);
            glyph.setStroke_red(10);
            glyph.setStroke_green(10);
            glyph.setStroke_blue(10);

        } else {
            if ((cgs.textRenderMode == 0) || (cgs.textRenderMode == 4)) {
                // Fill text rendering modes
                glyph.setFill_red(cgs.fillRed);
                glyph.setFill_green(cgs.fillGreen);
                glyph.setFill_blue(cgs.fillBlue);
                glyph.setStroke_red(cgs.fillRed);
                glyph.setStroke_green(cgs.fillGreen);
                glyph.setStroke_blue(cgs.fillBlue);
            } else {
                // Other text rendering modes
                glyph.setFill_red(cgs.strokeRed);
                glyph.setFill_green(cgs.strokeGreen);
                glyph.setFill_blue(cgs.strokeBlue);
                glyph.setStroke_red(cgs.strokeRed);
                glyph.setStroke_green(cgs.strokeGreen);
                glyph.setStroke_blue(cgs.strokeBlue);
            }
        }

        // Per-glyph state that the executor accumulates is reset, so nothing carries over from the
        // previous glyph.
        glyph.setSubrDepth(0);
        glyph.setLineWidth(0);

        glyph.strokeScale = glyph.hScale = glyph.vScale = 1;
        glyph.strokeOffset = glyph.currentX = glyph.currentY = glyph.accentOffsetX = glyph.accentOffsetY = glyph.ascent = 0;
        glyph.flexCount = glyph.hintCount = glyph.descent = 0;
        glyph.path = (GeneralPath) null;
        totalRep = Type1CharStringExecutor.executeCharString(glyph, XBackup, YBackup, charRep, charSize, glyphCode, cgs.textRenderMode);

        if (totalRep > 0) {
            // glyph.ascent counts the values the executor left on operandStack; four or more mean
            // a composite glyph. They are popped top first as accent code, base code, x and y
            // offsets, and an optional side bearing. The base is drawn at the origin, then the
            // accent shifted by offsetX − sideBearing and offsetY; for example, offsetX 120 with
            // side bearing 20 shifts it by 100.
            if (glyph.ascent >= 4) {
                // Accented character: base and accent are drawn separately
                int accentBase = 0, sideBearing = 0;
                int accentCode = glyph.operandStack[--glyph.ascent];
                int baseCode = glyph.operandStack[--glyph.ascent];
                int offsetX = glyph.operandStack[--glyph.ascent];
                int offsetY = glyph.operandStack[--glyph.ascent];
                if (glyph.ascent >= 1) {
                    sideBearing = glyph.operandStack[--glyph.ascent];
                }

                accentBase = offsetX - sideBearing;
                glyph.ascent = 0;

                glyphCode = lookupGlyphCode(glyph, baseCode);
                if (glyphCode >= 0) {
                    charSize = glyph.getChar_byte_counts()[glyphCode];
                    totalRep = Type1CharStringExecutor.executeCharString(glyph, XBackup, YBackup, glyph.charStrings[glyphCode], charSize, glyphCode, cgs.textRenderMode);
                }
                glyphCode = lookupGlyphCode(glyph, accentCode);
                // A standard-encoding lookup that gives 0 is retried through lookupGlyphIndex.
                if (glyphCode == 0) {
                    glyphCode = Type1CharStringExecutor.lookupGlyphIndex(glyph, accentCode);
                }
                if (glyphCode >= 0) {
                    glyph.accentOffsetX = accentBase;
                    glyph.accentOffsetY = offsetY;
                    charSize = glyph.getChar_byte_counts()[glyphCode];
                    totalRep = Type1CharStringExecutor.executeCharString(glyph, XBackup, YBackup, glyph.charStrings[glyphCode], charSize, glyphCode, cgs.textRenderMode);
                }
            }
        }
        // The advance is hintCount, as left by the executor, times the x scale: 500 × 0.012 gives
        // 6.0.
        return (glyph.hintCount * glyph.getX_scale());
    }

    /**
     * Counts bytes from start until a '0' that begins a run of ten '0' characters, or until last.
     * Example: 400 bytes of ciphertext followed by the zeros trailer give 400.
     */
    static final int countLeadingZeros(byte buf[], int start, int last) {
        int i = start;
        final String extZeros = "0000000000";
        while (i < last) {
            if (buf[i] == '0' && !PDFCommon.matchesAt(buf, i, -1, extZeros)) {
                break;
            }
            i++;
        }
        return (i - start);
    }

	/**
	 * Type 1 decryption in place. Each cipher byte c gives c ^ (r >> 8), then r becomes (c + r) ×
	 * 52845 + 22719 mod 65536, with r starting from key. Example: key 55665 (0xD971) and a first
	 * byte of 0xD9 give 0. With hex = 1, each output byte comes from two hex characters and line
	 * breaks are skipped, so dataLen counts input characters and the output is packed from start
	 * at half the length.
	 */
	static int decrypt(byte[] data, int start, int dataLen, int key, int hex) {
		int xorVal = 0, keyVal = 0, temp = 0;
		int outCtr = start;
		int c1 = 52845;
		int c2 = 22719;
		int ptr = 0;

		keyVal = key&0xffff;

		for( ptr = start; ptr < start + dataLen; ptr++ ) {
			if ( hex == 1 ) {
				while(true) {
					if(data[ptr] != 13 && data[ptr] != 10) break;
					ptr++;
				}
				if( (data[ptr] >= '0') && (data[ptr] <= '9') ) {
					xorVal =(0xff & (data[ptr]))- '0';
				} else
				if( (data[ptr] >= 'a') && (data[ptr] <= 'f') ) {
					xorVal =(0xff & (data[ptr])) - 'a' + 10;
				} else
				if( (data[ptr] >= 'A') && (data[ptr] <= 'F') ) {
					xorVal =(0xff & (data[ptr]))- 'A' + 10;
				} else {
					// A non-hex first character is treated as digit 0 and not consumed, so it is
					// read again as the second digit.
					ptr--;
					xorVal = 0;
				}
				xorVal = xorVal << 4;
				ptr++;
				if( (data[ptr] >= '0') && (data[ptr] <= '9') ) {
					xorVal += (0xff & (data[ptr]))- '0';
				} else
				if( (data[ptr] >= 'a') && (data[ptr] <= 'f') ) {
					xorVal += (0xff & (data[ptr]))- 'a' + 10;
				} else
				if( (data[ptr] >= 'A') && (data[ptr] <= 'F') ) {
					xorVal += (0xff & (data[ptr]))- 'A' + 10;
				}
			} else {
				xorVal = (0xff & (data[ptr]));
			}

			temp =(xorVal ^ (keyVal >> 8));

			keyVal = ((((((xorVal & 0xff) + keyVal) & 0xffff) * c1) & 0xffff) + c2) & 0xffff;
			data[outCtr++] = (byte)temp;
		}
		return(0);
	}

	/**
	 * Reads the /CharStrings dictionary of decrypted Type 1 data into charStrings. It looks for
	 * /CharStrings, noting /lenIV on the way (default 4), reads the glyph count and finds begin.
	 * Each entry "/name length RD bytes" is decrypted with key 4330, its lenIV leading bytes are
	 * dropped, and the rest is stored. The slot is the name's code in altNames when charsetStrings
	 * is null or typeDL is 1, and otherwise the next number in charstring order. A filled slot
	 * keeps its first charstring, and slots from 1024 up are skipped.
	 */
	final static void parseCharStrings(byte pdfData[], int startPos, int nestedDataLen,
			TYPE1_FONT pstFontStruct, int typeDL,
			TreeMap<String, Integer> charsetStrings) {

        /***  -- Read & Save CharStrings ***/
		int ptr;
		int dataEnd = 0;
		int whiteSpace;
		String builtInName;
		int found = 0;
		int typeCode;
		int nameKept;

		int slotIncrementCounter = 0;
		int entryCount = 0;
		int dataLength = 0;
        int endPointer = 0;

		// -- Compute Data's End
		dataEnd = startPos + nestedDataLen;
		// -- Set default length of four if not set
		pstFontStruct.setLenIV(4);

		ptr = startPos;

		// -- Scan to get /CharStrings & Get Data Ptr
        while (ptr < (startPos + nestedDataLen)) {
            if (pdfData[ptr] == '/') {
                ptr++;

                if (pdfData[ptr] == 'C' && !PDFCommon.matchesAt(pdfData, ptr, -1, "CharStrings")) {
                    break;
                }

                if (pdfData[ptr] == 'l' && !PDFCommon.matchesAt(pdfData, ptr, -1, "lenIV")) {
                    ptr += 5;
                    while (pdfData[ptr] < '0' || pdfData[ptr] > '9') {
                        ptr++;
                    }
                    pstFontStruct.setLenIV(PDFCommon.parseInt(pdfData, -1, ptr));
                    ptr++;
                }
            }
            ptr++;
        }

		if(ptr >= ((startPos + nestedDataLen))) {
			return;
		}

		// Skips the keyword, then anything up to the first digit of the glyph count.
		ptr += 10;
		// -- advance to the glyph count
		while(pdfData[ptr] < '0' || pdfData[ptr] > '9') {
			ptr++;
		}

		dataLength = PDFCommon.parseInt(pdfData, -1, ptr);
		// -- Scan till we get to begin
		while(ptr < ((startPos + nestedDataLen))) {
			if (pdfData[ptr] == 'b' ) {
				if (!PDFCommon.matchesAt(pdfData,ptr,-1,"begin")) {
					break;
				}
			}
			ptr++;
		}
		// -- Not enough space for BEGIN and 1 white space
		if(ptr >= ((startPos + nestedDataLen))) {
			return;
		}
		// -- Skip the begin and a byte of white space
		ptr += 5;
        // typeCode is the number of names that findCode searches in altNames.
        typeCode = EncodingTables.count(pstFontStruct.altNames);
		// -- Save every glyph char string and length
		while((ptr < dataEnd) && entryCount < dataLength) {
			// -- Skip tabs and space characters
			whiteSpace = PDFCommon.skipWhitespace(pdfData, dataEnd, ptr);

			if (whiteSpace < 0 || whiteSpace >= dataEnd) {
				return;
			}

			// -- If we see end, exit
			if( (whiteSpace + 2) < dataEnd )
                if (pdfData[whiteSpace] == 'e' && pdfData[whiteSpace +1] == 'n' && pdfData[whiteSpace +2] == 'd'){
                    return;
                }

			// A token that is not a name makes the scan move to the next '/'; if none is found,
			// the read ends.
			if(pdfData[whiteSpace] != '/'){
				whiteSpace++;
				while(pdfData[whiteSpace] != '/' && whiteSpace < dataEnd ){
					whiteSpace++;
				}
				if(pdfData[whiteSpace] != '/'){
					return;
				}
			}

			// -- Increment for character postion
			whiteSpace++;
			// Determine end of the glyph name
			endPointer = PDFCommon.regularEnd(pdfData, dataEnd, whiteSpace);


			if (endPointer < 0 || endPointer >= dataEnd) {
				return;
			}

			builtInName = J2C.newStringCount(pdfData, whiteSpace, endPointer - whiteSpace);

			nameKept = 0;

			if(charsetStrings == null || typeDL == 1){
				found = EncodingTables.findCode(pstFontStruct.altNames, pstFontStruct.altIndices, typeCode, builtInName);
				if(found < 0) {
					// A name absent from the encoding takes the next fallback slot, counting from
					// 0.
					found = slotIncrementCounter++;
				}
			}

			/***-- get the charstring length ***/
			whiteSpace = PDFCommon.skipToNextToken(pdfData, dataEnd, whiteSpace);

			if (whiteSpace < 0 || whiteSpace >= dataEnd) {
				return;
			}

			int searchCtr1 = PDFCommon.parseInt(pdfData,-1,whiteSpace);
			whiteSpace = PDFCommon.skipToNextToken(pdfData, dataEnd, whiteSpace);

			if (whiteSpace < 0 || whiteSpace >= dataEnd) {
				return;
			}

			// After the length comes the RD-style token; the data begins after the space that ends
			// it.
			while(pdfData[whiteSpace] != ' '){
				whiteSpace++;
			}

			whiteSpace++;

			if(found >= 0 && found < 1024) {
				if(charsetStrings != null) {
					putEntry(charsetStrings, builtInName, found);
					nameKept = 1;
				}

				// Decryption happens in place before the slot check, so even a duplicate entry's
				// bytes are decrypted.
				decrypt(pdfData, whiteSpace, searchCtr1,4330, 0);

				searchCtr1 -= pstFontStruct.getLenIV();
				whiteSpace += pstFontStruct.getLenIV();
				// -- Keep the first char string stored in a slot
				if(pstFontStruct.charStrings[found] == null) {
					pstFontStruct.charStrings[found] = J2C.newByteArray(searchCtr1);
					pstFontStruct.getChar_byte_counts()[found] = searchCtr1;
					J2C.arraycopy(pdfData, whiteSpace, pstFontStruct.charStrings[found], 0, searchCtr1);
				}
				found++;
			}

			entryCount++;

			if(nameKept == 0){
				J2C.pdfFree(builtInName);
			}

			// The next entry is searched from two bytes past this charstring's data.
			ptr= searchCtr1 + whiteSpace + 2;
		}
		return;
	} /*** parseCharStrings()  ********************************/

	/**
	 * Reads the /Subrs array of decrypted Type 1 data: the count after /Subrs, then "dup index
	 * length RD bytes" entries until count entries are read or the data ends. Each entry is
	 * decrypted with key 4330 and stored at subrs[index], with its lenIV bytes dropped when it is
	 * longer than 4 bytes; subrLengths keeps the length before that drop. Returns -1 when /Subrs
	 * or array is missing or an entry's index or length is out of range, and 0 otherwise; entries
	 * stored before a failure remain.
	 */
	final static int parseSubrs(byte pdfData[], int startPos, int dataLength, TYPE1_FONT pstFontStruct) {
		/*** -- Read & Save Subrs ***/
		int subRoutines = 0;
		int arrayEnd = 0, whiteSpace1 = 0, dataLen = 0, arrayIndex = 0;
		int whiteSpace2 = 0;

		int searchCtr = 0;
		searchCtr = startPos;
		arrayEnd = startPos + dataLength;

		while(searchCtr < ((startPos + dataLength))) {
			if (pdfData[searchCtr] == '/' ) {
				searchCtr++;
				if (pdfData[searchCtr] == 'S' && !PDFCommon.matchesAt(pdfData, searchCtr, -1, "Subrs")) {
					break;
				}
			}
			searchCtr++;
		}

		if(searchCtr >= ((startPos + dataLength))) {
			return(-1);
		}
		searchCtr += 5;


		while(pdfData[searchCtr] < '0'|| pdfData[searchCtr] > '9') {
			searchCtr++;
		}

		arrayIndex = 0;


		subRoutines = PDFCommon.parseInt(pdfData,-1,searchCtr);

		// Moves to the word array, after which the dup entries begin.
		while (searchCtr < ((startPos + dataLength)) && (pdfData[searchCtr] != 'a' || PDFCommon.matchesAt(pdfData, searchCtr, -1, "array"))) {
			searchCtr++;
		}

		if(searchCtr >= ((startPos + dataLength))) {
			return(-1);
		}

		searchCtr = searchCtr + 5;

		while(searchCtr < arrayEnd && (arrayIndex < subRoutines)) {
			if (pdfData[searchCtr] == 'd' && !PDFCommon.matchesAt(pdfData, searchCtr, -1, "dup")) {
				searchCtr += 3;
				while(pdfData[searchCtr] < '0' || pdfData[searchCtr] > '9') {
					searchCtr++;
				}
				whiteSpace1 = PDFCommon.parseInt(pdfData,-1,searchCtr);
				while(pdfData[searchCtr] >= '0' && pdfData[searchCtr] <= '9'){
					searchCtr++;
				}

				while (pdfData[searchCtr] != ' ' && searchCtr < arrayEnd) {
					searchCtr++;
				}

				while(pdfData[searchCtr] < '0' || pdfData[searchCtr] > '9') {
					searchCtr++;
				}

				whiteSpace2 = PDFCommon.parseInt(pdfData,-1,searchCtr);
				while(pdfData[searchCtr] >= '0' && pdfData[searchCtr] <= '9') {
					searchCtr++;
				}

				// The data begins after the space that ends the RD or -| token.
				while (pdfData[searchCtr] != '-' && pdfData[searchCtr] != 'R') {
					searchCtr++;
				}

				while (pdfData[searchCtr] != ' ') {
					searchCtr++;
				}

				searchCtr += 1;
				// The index must fit both subrs and subrLengths, and the length must fit in the
				// data left after searchCtr.
				if (whiteSpace1 < 0 || whiteSpace1 >= pstFontStruct.subrs.length
						|| whiteSpace1 >= pstFontStruct.subrLengths.length
						|| whiteSpace2 < 0 || whiteSpace2 > arrayEnd - searchCtr) {
					return(-1);
				}
				decrypt(pdfData, searchCtr, whiteSpace2,4330, 0);
				pstFontStruct.subrs[whiteSpace1] = J2C.newByteArray(whiteSpace2+ 5);
				dataLen = whiteSpace2;

				pstFontStruct.subrLengths[whiteSpace1] = whiteSpace2;
				// Entries of up to 4 bytes are copied whole, with no lenIV removal.
				if(whiteSpace2 > 4) {
					searchCtr += pstFontStruct.getLenIV();
					dataLen -= pstFontStruct.getLenIV();
				}

				if (dataLen < 0 || dataLen > whiteSpace2 + 5 || searchCtr < 0
						|| searchCtr > pdfData.length - dataLen) {
					return(-1);
				}

				J2C.arraycopy(pdfData, searchCtr, pstFontStruct.subrs[whiteSpace1], 0, dataLen);
				arrayIndex++;
				// -- Move to next entry
				searchCtr  += dataLen + 2;
				continue;
			}
			searchCtr++;
		}
		return(0);
	} /*** parseSubrs()  ****/

	/**
	 * Maps SIDs to glyph indices from the charset table. Offsets 0-2 denote the predefined
	 * charsets, for which this returns null. count[0] gets the glyph count from the CharStrings
	 * INDEX. Glyph 0 is not listed, so glyphs start at 1. Format 0 lists one SID per remaining
	 * glyph; formats 1 and 2 list ranges of a first SID plus a 1- or 2-byte count of further
	 * glyphs. Example: format 1 range (34, 2) maps SIDs 34, 35, 36 to glyphs 1, 2, 3.
	 */
	final static CharMap readCffCharset(CFF_TOPINDEX FontStruct, byte TFbyte[], int count[]) {
		int integerType = 0, eSID, cidCount, cidSize, i, gid;
		int currentPtr = 0;
		CharMap glyphNames = null;

		if(FontStruct.charsetOffset > 2) {
			gid = 1;
			currentPtr = FontStruct.charStringsOffset;

			cidCount = ((TFbyte[currentPtr++] & 0xff) << 8) | ((TFbyte[currentPtr++] & 0xff));

			count[0] = cidCount;

			if(cidCount > 0) {
				glyphNames  = EncodingTables.newMap(65536);

				currentPtr = FontStruct.charsetOffset;
				integerType =(TFbyte[currentPtr++] & 0xff);

				if(integerType == 0) {
					cidCount--;
					for(i = 0; i < cidCount; i++) {
						eSID = (((TFbyte[currentPtr++] & 0xff) << 8) | ((TFbyte[currentPtr++] & 0xff)));

						if(eSID < 65536) { glyphNames.put(eSID, gid); }
						gid++;
					}
				} else {
					if(integerType == 1 || integerType == 2) {
						while( gid < cidCount ) {
							eSID = (((TFbyte[currentPtr++] & 0xff) << 8) | ((TFbyte[currentPtr++] & 0xff)));

							cidSize = (TFbyte[currentPtr++] & 0xff);

							if(integerType==2) cidSize = (cidSize << 8) | ((int)TFbyte[currentPtr++] & 0xff);

							for( i = 0; i <= cidSize; i++ ) {

								if( (eSID +1) < 65536 ) { glyphNames.put(eSID +i, gid);}
								gid++;
							}
						}
					}
				}
			}
		}
        return glyphNames;
	}

	/**
	 * Maps codes to glyph indices for a custom CFF encoding. Offsets 0 and 1 denote predefined
	 * encodings and give null with count 0. Format 0 lists one code per glyph from glyph 1; format
	 * 1 lists ranges of a first code plus a count of further codes. Example: format 1 range (65,
	 * 2) maps codes 65, 66, 67 to glyphs 1, 2, 3. count[0] gets the number of codes or ranges.
	 */
	final static CharMap readCffEncoding( CFF_TOPINDEX FontStruct, byte TFbyte[], int count[] )
	// Computes the encoding array for Custom CFF fonts
	{
		int i;
		int encFmt, nRanges, curRange, rStart, nCodes, gid;

		int currentPtr = 0;
		CharMap encodings = null ;

		count[0] = 0 ;

		if(FontStruct.encodingOffset > 1) {
			currentPtr = FontStruct.encodingOffset;

			// Read encoding format
			encFmt = (TFbyte[currentPtr++] & 0xff);

			// The high bit of the format byte flags supplements, which are masked off and not
			// read.
			if( (encFmt&0x80)>0 ) {
				encFmt = encFmt&0x7F;
			}

			nRanges = (TFbyte[currentPtr++] & 0xff);
			count[0] = nRanges ;
			if( nRanges > 0 ) {
				encodings = EncodingTables.newMap( 65536 ) ;

				if( encFmt==0 ) {
					// Encoding Format is sequential list
					for( i = 1; i < nRanges+1; i++ ) {
						encodings.put( ((int)TFbyte[currentPtr++] & 0xff), i ) ;
					}
				} else if( encFmt==1 ) {
					// Encoding Format is range list
					for( curRange = 0, gid = 1; curRange < nRanges; curRange++ ) {
						rStart = (int)TFbyte[currentPtr++] & 0xff;
						nCodes = (int)TFbyte[currentPtr++] & 0xff;

						for( i = 0; i <= nCodes; i++ ) {
							encodings.put(rStart+i, gid++ ) ;
						}
					}
				}
			}
		}
		return( encodings ) ;
	}

	/**
	 * Builds a per-code map for the document's base encoding, matched by glyph name against the
	 * CFF standard names; buildGlyphEncoding uses its values as SIDs. With no base encoding it
	 * returns the default map.
	 */
	final static CharMap buildDefaultEncoding( GraphicsState cgs )
	{
		CharMap sfntCM ;
		String glyphNames[] ;
		int codePoints[] ;

		glyphNames = EncodingTables.cffStandardNames ;
		codePoints = EncodingTables.cffStandardCodes ;

		if( EncodingTables.count(cgs.baseEncodingNames) < 1 ) {
			sfntCM = EncodingTables.newDefaultMap();
		} else {
			sfntCM = EncodingTables.newMap(65536);
			EncodingTables.mapEncoding( glyphNames, codePoints, cgs.baseEncodingNames, cgs.baseEncodingCodes, sfntCM);
		}
        return sfntCM;
	}

	/**
	 * Reads the String INDEX into an array indexed by position (SID − 391), closed by a null.
	 * Offset sizes 1, 2 and 4 are decoded, and a string of length 0 stays null. With offset size 3
	 * no string is read and the array starts with null.
	 */
	final static String[] readCffStrings( CFF_TOPINDEX FontStruct, byte TFbyte[] )
	// Reads the String INDEX into an array
	{
		int i, doff, stringCount, eSID = 0, charOffset, charDataLen;

		int currentPtr = 0;
		String stringTable[] = null ;

		currentPtr = FontStruct.stringIndexOffset ;

		stringCount = ((TFbyte[currentPtr++] & 0xff)<< 8) | ((TFbyte[currentPtr++] & 0xff));

		i = (TFbyte[currentPtr++] & 0xff);

		stringTable = J2C.newStringArray( stringCount+1 ) ;
		doff = indexLastByte( TFbyte, FontStruct.stringIndexOffset );
		switch( i ) {
			case 1:
				for( eSID =0 ; eSID < stringCount; eSID++ ) {
					charOffset = ((TFbyte[currentPtr]& 0xff));

					charDataLen = ((TFbyte[currentPtr+1]& 0xff)) -
							((TFbyte[currentPtr]& 0xff));

					currentPtr++;
					if( charDataLen > 0 ) {
						stringTable[eSID] = J2C.newStringCount(TFbyte, doff + charOffset, charDataLen );
					}
				}
				break;

			case 2:
				for( eSID = 0; eSID < stringCount; eSID++ ) {
					charOffset = (((TFbyte[currentPtr]& 0xff) << 8) | ((TFbyte[currentPtr+1]& 0xff)));

					charDataLen = (((TFbyte[currentPtr+2]& 0xff) << 8) |
							((TFbyte[currentPtr+3]& 0xff))) -

							(((TFbyte[currentPtr]& 0xff) << 8) |
									((TFbyte[currentPtr+1]& 0xff)));

					currentPtr += 2;
					if( charDataLen > 0 ) {
						stringTable[eSID] = J2C.newStringCount(TFbyte, doff + charOffset, charDataLen );
					}
				}
				break;

			case 4:
				for( eSID = 0; eSID < stringCount; eSID++ ) {
					charOffset = (((TFbyte[currentPtr]& 0xff) << 24) |
							((TFbyte[currentPtr+1]& 0xff) << 16) |
							((TFbyte[currentPtr+2]& 0xff) << 8)	|
							((TFbyte[currentPtr+3]& 0xff)));

					charDataLen = (((TFbyte[currentPtr+4]& 0xff) << 24) |
							((TFbyte[currentPtr+5]& 0xff) << 16) |
							((TFbyte[currentPtr+6]& 0xff) << 8) |
							((TFbyte[currentPtr+7] & 0xff))) -
							(((TFbyte[currentPtr]& 0xff) << 24) |
									((TFbyte[currentPtr+1]& 0xff) << 16) |
									((TFbyte[currentPtr+2]& 0xff) <<  8) |
									(TFbyte[currentPtr+3]& 0xff));
					currentPtr += 4;
					if( charDataLen > 0 ) {
						stringTable[eSID] = J2C.newStringCount(TFbyte, doff + charOffset, charDataLen );
					}
				}
				break;

		}
		// After the loop eSID equals stringCount, which is the extra last slot.
		stringTable[eSID]= null ; /* set the last string to null */
		return( stringTable ) ;
	}

	/**
	 * Linear search up to the first null entry; returns -1 when the key is not found or when
	 * strings is null.
	 */
	static int indexOfString( String strings[], String key ) {
		int index = 0 ;

		if( strings != null ) {
			for( index=0; strings[index]!= null; index++ ) {
				if( J2C.pdfCompareTo(strings[index],key)==0 ) {
					return( index ) ;
				}
			}
		}
		return( -1 ) ;
	}

	/***  readCffCharsetMap()  **************************************************/
	// Same as readCffCharset except that it maps glyph index to SID
	final static CharMap readCffCharsetMap( CFF_TOPINDEX FontStruct, byte TFbyte[] )
	{
		// The reverse of readCffCharset: glyph index → SID, or → CID for a CID-keyed font. The
		// charset offset is used as given. In formats 1 and 2, a range starting at SID 0 ends the
		// read. Example: format 2 range (1000, 0x0102) covers 259 glyphs from glyph 1, with CIDs
		// 1000-1258.
		int i, fmt, gid, eSID, cidCount, cidSize;
		int currentPtr = 0;
		CharMap glyphNames = null;

		gid = 1;
		currentPtr = FontStruct.charStringsOffset;

		cidCount = ((TFbyte[currentPtr++] & 0xff) << 8) | ((TFbyte[currentPtr++] & 0xff));

		if( cidCount > 0 ) {
			glyphNames = EncodingTables.newMap(65536);
			currentPtr = FontStruct.charsetOffset;

			fmt = (TFbyte[currentPtr++] & 0xff);

			if( fmt==0 ) {
				cidCount--;
				for( i = 0; i < cidCount; i++ ) {
					eSID = (((TFbyte[currentPtr++] & 0xff) << 8) | ((TFbyte[currentPtr++] & 0xff)));
					if( gid < 65536 ) glyphNames.put(gid, eSID);
					gid++;
				}
			} else if( (fmt==1) || (fmt==2) ) {
				while( gid < cidCount ) {
					eSID = (((TFbyte[currentPtr++]& 0xff)<< 8) | ((TFbyte[currentPtr++]& 0xff)));
					cidSize = (TFbyte[currentPtr++] & 0xff);
					if( fmt==2 ) cidSize = (cidSize<<8)|(TFbyte[currentPtr++] & 0xff);

					if( eSID ==0 ) return( glyphNames ) ;
					for( i=0 ; i <= cidSize; i++ ) {
						if( gid < 65536 ) glyphNames.put(gid, eSID+i );
						gid++;
					}
				}
				return( glyphNames ) ;
			}
		}
		return( glyphNames ) ;
	}

	final static CharMap resolveCffCharset(GraphicsState cgs, CFF_TOPINDEX FontStruct, byte TFbyte[]) {
		return(readCffCharsetMap( FontStruct, TFbyte ));
	}

	/**
	 * Sets charMap codes 0-255 to glyph indices for a non-CID CFF font, using the custom encoding
	 * when one is present. When the base encoding is the glyph list, all 256 codes come from the
	 * base encoding's SIDs through the charset. Otherwise the base encoding fills the codes left
	 * at 0, except when a custom table has at least as many codes as glyphs minus one, or the font
	 * name contains Math. A Differences array applies last, first by standard name, then by names
	 * in the String INDEX.
	 */
	static int buildGlyphEncoding(GraphicsState cgs, CFF_TOPINDEX FontStruct, byte TFbyte[], TYPE1_FONT pstFontStruct ) {
		String glyphNames[] = null;
		CharMap emap = null ;
		CharMap std = null ;
		CharMap pstCM = null ;
		int encode = 0, i, n;
		boolean customEnc = false;
		int countCustEnc[]= new int[1] ;
		int countCharset[]= new int[1] ;

		String songTi=new String(cgs.baseFontName);
		boolean mathFont = false;
		if(songTi.contains("Math")) {
			mathFont = true;

		}
		//// Parse Encoding
		emap = readCffEncoding( FontStruct, TFbyte, countCustEnc ) ;
		pstCM = readCffCharset( FontStruct, TFbyte, countCharset ) ;
		if( (emap == null) || (countCustEnc[0] == 0) ) {
			emap = EncodingTables.newMap(65536);
		} else {
			customEnc = true ;
		}

		if( cgs.baseEncodingNames == EncodingTables.glyphListNames && pstCM != null ) {
			std = buildDefaultEncoding(cgs);
			for( i = 0; i < 256; i++ ) {
				encode = std.get(i);
				emap.put( i, pstCM.get(encode) ) ;
			}
		} else {
			if( pstCM==null ) {
				pstCM = EncodingTables.newDefaultMap() ;
			}
			// Any exception from here leaves emap as far as it was filled.
			try {
				if( (customEnc==false) || ((countCustEnc[0] < (countCharset[0]-1)) && (mathFont == false)) ){
					// Try Std Encoding, then match up to glyph names
					std = buildDefaultEncoding(cgs);
					for( i = 0; i < 256; i++ ) {
						encode = std.get(i);
						n = pstCM.get(encode);
						// Code 0x27 with no glyph falls back to the glyph of SID 8.
						if( (i == 0x27)&&(n<=0) ) emap.put( i, pstCM.get(8) ) ;
						else if( emap.get(i)==0 ) emap.put( i, n ) ;
					}
					CharMap.free(std);
				}
			} catch(Exception e) { }
		}

		// Apply the font's Differences array
		if( cgs.differences != null ) {
			glyphNames = readCffStrings( FontStruct, TFbyte ) ;

			CharMap AdobeEncoding = EncodingTables.newMap( 65536 );

			EncodingTables.mapDifferences(cgs.differences, cgs.type1Font.altNames, cgs.type1Font.altIndices, AdobeEncoding);

			for (i = 0; i < 256; i++) {
				n = AdobeEncoding.get(i);
				if(n > 0) {
					// mapDifferences values are used as SIDs into pstCM.
					emap.put(i, pstCM.get(n));
				}
			}

			for( i = 0; i < 256; i++ ) {
				if (cgs.differences[i] != null) {
					n = indexOfString( glyphNames, cgs.differences[i] ) ;
					if( n!=-1 ) {
						// String INDEX entry n has SID n + 391, because SIDs 0-390 are the CFF
						// standard strings.
						emap.put( i, pstCM.get(n+391) ) ;
					}
				}
			}
			for (i = 0; glyphNames[i] != null; i++) {
				PDFCommon.pdfFreeBytes(glyphNames[i]);
			}
			PDFCommon.pdfFreeBytes(glyphNames);

			CharMap.free(AdobeEncoding);
		}
		// Only codes 0-255 are copied after reset, so codes above 255 stay 0.
		pstFontStruct.charMap.reset(0);
		for( int bitVar = 0; bitVar < 256; bitVar++ ) {
			pstFontStruct.charMap.put(bitVar, emap.get(bitVar));
		}

		/**----Clean Up---****/
		CharMap.free(pstCM);
		CharMap.free(emap);

		return(0);
	}
}
