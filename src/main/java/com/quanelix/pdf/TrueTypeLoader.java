/*
 * Loads an embedded TrueType font from the graphics state's font bytes into a TYPE1_FONT and draws
 * its glyphs. loadFont walks the table directory and records where each table starts. It reads
 * head, hhea and maxp, builds a code-to-glyph decoder from a chosen cmap subtable (or a sequential
 * map), reads loca, loads the glyphs, applies widths and sets the transform. Throughout,
 * font.ascent is the read position into the byte buffer, so most readers save it, move it and
 * restore it. At draw time mapCharCode turns a character code into a glyph index, and drawGlyph
 * renders each glyph component and returns its advance.
 */
package com.quanelix.pdf;

import com.quanelix.j2common.J2C;

final class TrueTypeLoader {

    /**
     * Scratch record for the table-directory loop in loadFont; its 4-byte data holds the current
     * table tag so it can be compared byte by byte.
     */
    public static ByteSlice allocRecord() {
        ByteSlice rec = new ByteSlice();
        rec.data = J2C.img_fmalloc(4);
        return rec;
    }

    /**
     * Releases the byte data and then the record itself; call it once for each allocRecord.
     */
    public static void freeRecord(ByteSlice rec) {
        J2C.pdfFree(rec.data);
        J2C.pdfFree(rec);
    }

	/**
	 * Turns the em-space glyph data into device space: x and y are the requested character size,
	 * and the x/y scales become y divided by the head table's units-per-em. For example, y = 12
	 * and units-per-em 2048 give a scale of about 0.00586 per font unit. The method always returns
	 * 0.
	 */
	static int setupTransform(GraphicsState s,
            TYPE1_FONT ftHandle, 
            double x, 
            double y) {

		double scale = s.fontSize * s.textScale;
		ftHandle.setChar_width((int) x);
		ftHandle.setChar_height((int) y);

		// fontMatrixB is a copy of fontMatrixA (see readHeadTable), so both scales start equal and
		// only horizontal scaling separates them.
		ftHandle.setX_scale(y / ftHandle.fontMatrixA);
		ftHandle.setY_scale(y / ftHandle.fontMatrixB);

		if (s.imageTarget == 1) {
		    // the glyph buffer is defaultScale times the page; widths come back in its pixels
		    ftHandle.setX_scale(ftHandle.getX_scale() * FontFactory.defaultScale);
		    ftHandle.setY_scale(ftHandle.getY_scale() * FontFactory.defaultScale);
		} else if (s.horizontalScaling > 0.0) {
	           // horizontalScaling is a percentage, so 50 halves the glyph width; a negative value
	           // is not applied here but flips the sign of ctm_a below.
	           ftHandle.setX_scale(ftHandle.getX_scale() * s.horizontalScaling / 100.0);
		}

		// setMatrices fills the CTM entries from the state, so it must run before they are
		// rescaled below.
		ftHandle.setMatrices(s);

		// x/y_scale already hold the device size y; the CTM entries keep only the device scale
		double newscale = s.scaleY / y;

		ftHandle.setCtm_a(ftHandle.getCtm_a() * scale * (s.horizontalScaling < 0 ? -1 : 1) * newscale);
		ftHandle.setCtm_b(ftHandle.getCtm_b() * scale * newscale);
		ftHandle.setCtm_c(ftHandle.getCtm_c() * scale * newscale);
		ftHandle.setCtm_d(ftHandle.getCtm_d() * scale * newscale);

		return 0;
	}

	/**
	 * Must run after setNum_glyphs, because both the byte-count table and the object array are
	 * sized from the glyph count; the loop leaves every slot null until glyphs are loaded.
	 */
	static void allocCharObjects(TYPE1_FONT ftHandle) {

		pdfparse.newCharByteCounts(ftHandle);
		ftHandle.setChar_objs(J2C.newObjectArray(ftHandle.getNum_glyphs()));
		for (int i = 0; i < ftHandle.getNum_glyphs(); i++) {
			ftHandle.getChar_objs()[i] = null;
		}
	}

	/**
	 * Replaces any decoder with a single segment that maps code i to glyph i - offset. With
	 * use_mac the offset is 29, so code 65 maps to glyph 36 and codes below 29 map to negative
	 * glyph numbers; otherwise code and glyph are equal. Always returns 0.
	 */
	static final int buildSequentialCmap(TYPE1_FONT target, int num_glyphs, boolean use_mac) {

		int offset = use_mac ? 29 : 0;
		target.decoder = new CmapSubtable(1);
		target.decoder.setSegment(0);
		target.decoder.setStartCode(0);

		target.decoder.setEndCode(num_glyphs);
		target.decoder.allocateCurrentSegment();

		for (int i = 0; i < num_glyphs; i++) {
			target.decoder.setGlyphForCode(i, i - offset);
		}
		return 0;
	}

	static TYPE1_FONT createFont(GraphicsState s) {
		return FontFactory.createType1Font(s);
	}

	static final int readByteEncodingCmap(TYPE1_FONT target, byte[] buffer, int length) {

		// The cursor already sits past the 6-byte header (format, length, language), so a subtable
		// of length 262 leaves 256 one-byte glyph entries.
		length -= 6;
		buildSequentialCmap(target, length, false);
		for (int i = 0; i < length; i++) {
		    // Each byte read advances font.ascent, so the entries are consumed in code order.
		    target.decoder.setGlyphForCode(i, 
		            (buffer[(target.ascent++)] & 0xff));
		}
		return 0;
	}

	/**
	 * Rebuilds t.decoder from the decoder just read (old) and fills gaps between its segments with
	 * glyphs from the previous decoder (e). Both inputs are freed at the end. The new table has
	 * room for the combined segment count plus 100.
	 */
	static final void mergeCmap(TYPE1_FONT t, CmapSubtable e) {

		CmapSubtable old = t.decoder;
		int num_segs1 = old.getSegmentCount();
		int num_segs2 = e.getSegmentCount();
		int num_segs = num_segs1 + e.getSegmentCount();
		int prevEnd = 0, start, end, lastOld = 0, i, j, k;

		t.decoder = new CmapSubtable(num_segs + 100);
		old.setSegment(0);
		// prevEnd tracks the first code not yet covered; it starts at the first segment's start,
		// so nothing is inserted before it.
		prevEnd = old.getStartCode();

		for (i = 0, j = 0; i < num_segs1; i++) {
			old.setSegment(i);
			start = old.getStartCode();
			end = old.getEndCode();

			// Seek to current new segment
			t.decoder.setSegment(j++);

			if (j >= num_segs) {
			    break;
			}

			// For example, if segment 0 is 10..20 it is copied and prevEnd becomes 21. If segment
			// 1 is 30..40, a gap segment 21..39 is written with e's glyphs, and the i-- then
			// reprocesses 30..40 as a normal copy.
			if (start > prevEnd) {
				// look for start in new cmap
				k = 0;
				// Steps through e's segments until one ends at or after prevEnd or none are left;
				// k-- then selects that segment.
				do {
					e.setSegment(k);
					lastOld = e.getStartCode();
					lastOld = e.getEndCode();
					k++;
				} while (lastOld < prevEnd && k < num_segs2);

				// back up one
				k--;

				e.setSegment(k);
				lastOld = e.getStartCode();
				lastOld = e.getEndCode();
				// write a new segment for prevEnd - end
				t.decoder.setStartCode(prevEnd);
				t.decoder.setEndCode(end - 1);
				t.decoder.allocateCurrentSegment();

				for (k = prevEnd; k < end; k++) {
					lastOld = e.lookupGlyph(k);
					// Only positive glyphs from e are copied, so codes e maps to 0 or to a
					// negative value stay unset in the gap segment.
					if (lastOld > 0) {
						t.decoder.setGlyphForCode(k, lastOld);
					}
				}

				i--; // keep going
				prevEnd = end;
			} else {
				t.decoder.setStartCode(start);
				t.decoder.setEndCode(end);
				t.decoder.allocateCurrentSegment();
				for (k = start; k <= end; k++) {
					t.decoder.setGlyphForCode(k, old.lookupGlyph(k));
				}
				prevEnd = end + 1;
			}
		}

		J2C.pdfFree(old);
		J2C.pdfFree(e);
	}

	/**
	 * Reads a format 4 subtable, entered with the cursor on segCountX2. Four parallel arrays are
	 * read in order: end codes, start codes, signed deltas and range offsets. Every code in each
	 * segment is then resolved to a glyph. Any previous decoder is merged in, and code 128 may
	 * receive the glyph of code 8364.
	 */
	static final int readSegmentCmap(TYPE1_FONT font, byte[] buffer, int length, GraphicsState s) {
		CmapSubtable old = font.decoder;
		int i, j, val;
		int seg_count2 = truetypeRender.readUShort(buffer, font);
		int num_segs = seg_count2 / 2;
		int start, end, segvals, ch;
		int startEuro = -1, endEuro, startEuroNew;
		int euroSegment;

		font.decoder = new CmapSubtable(num_segs);
		int[] deltas = J2C.newIntArray(num_segs);
		int[] range_offsets = J2C.newIntArray(num_segs);
		// Skips searchRange, entrySelector and rangeShift.
		font.ascent += 6;

		for (i = 0; i < num_segs; i++) {

			font.decoder.setSegment(i);
			end = truetypeRender.readUShort(buffer, font);
			font.decoder.setEndCode(end);
		}

		// Skips the reserved pad that sits between the end-code and start-code arrays.
		font.ascent += 2;

		for (i = 0; i < num_segs; i++) {

			font.decoder.setSegment(i);
			start = truetypeRender.readUShort(buffer, font);
			font.decoder.setStartCode(start);
		}

		for (i = 0; i < num_segs; i++) {
			deltas[i] = (int) ((short) truetypeRender.readShort(buffer, font));
		}

		for (i = 0; i < num_segs; i++) {
			range_offsets[i] = truetypeRender.readUShort(buffer, font);
		}
		// The cursor now sits just past the range-offset array, so this is the address of
		// range_offsets[0]; offsets in the file are relative to each entry's own position.
		int rangeBase = font.ascent - 2 * num_segs;

		for (j = 0, i = 0;; i++) {
			font.decoder.setSegment(i);
			start = font.decoder.getStartCode();
			end = font.decoder.getEndCode();

			font.decoder.allocateCurrentSegment();

			for (ch = start; ch <= end; ch++) {
				int tmp = ch - start;

				if (range_offsets[i] == 0) {
					// With no range offset the glyph is code plus delta modulo 65536; for example
					// code 65 with delta -29 gives glyph 36.
					val = (ch + deltas[i]) % 65536;
					font.decoder.setGlyphForCode(tmp + start, val);
				} else {
					// Address of the glyph entry: range-offset entry i at rangeBase + 2*i, plus
					// its offset, plus 2 bytes per code. For example, i = 1, offset 6 and tmp = 2
					// give rangeBase + 12.
					font.ascent = rangeBase + 2 * i + range_offsets[i] + 2 * tmp;
					val = truetypeRender.readUShort(buffer, font);
					// A glyph of 0 read from the array means the code is unmapped, so the delta is
					// applied only to non-zero values.
					if (val != 0) {
						val = (val + deltas[i]) % 65536;
					}
					font.decoder.setGlyphForCode(tmp + start, val);
				}
			}

			j++;
			if (j >= num_segs) {
			    break;
			}
		}

		// For symbolic fonts, segment bounds are passed through stripSymbolOffset only after the
		// glyphs have been stored under the original codes.
		if (font.symbolic) {
			for (j = 0; j < num_segs; j++) {
				font.decoder.setSegment(j);
				segvals = FontFactory.stripSymbolOffset(font.decoder.getEndCode());
				font.decoder.setEndCode(segvals);
			}
			for (j = 0; j < num_segs; j++) {
				font.decoder.setSegment(j);
				segvals = FontFactory.stripSymbolOffset(font.decoder.getStartCode());
				font.decoder.setStartCode(segvals);
			}
		}

		PDFCommon.pdfFreeBytes(deltas);
		PDFCommon.pdfFreeBytes(range_offsets);

		if (old != null) {
			mergeCmap(font, old);
		}

		/* handle euro */
		try {
			// startEuro stays -1 when the lookup throws, which skips the whole euro block below.
			startEuro = font.decoder.lookupGlyph(8364);
		} catch (Exception e) {
		}

		endEuro = -1;

		if ((startEuro >= 0) && (s.baseEncodingNames != null)) {
			if (s.baseEncodingNames[2].equals("Aacute")) {

				euroSegment = font.decoder.findSegment(128);

				startEuroNew = font.decoder.lookupGlyph(128);
				if ((startEuroNew == 0) && (euroSegment > 0)) {

					/* replace do nothing char with Euro */
					font.decoder.setSegment(euroSegment);
					font.decoder.setGlyphForCode(128, startEuro);
				} else if (startEuroNew < 0) {
					font.decoder.setStartCode(128);
					font.decoder.setEndCode(128);
					font.decoder.allocateCurrentSegment();
					font.decoder.setGlyphForCode(128, startEuro);
				}

			}
		}
		return 0;
	}

	static final int readTrimmedCmap(TYPE1_FONT font, byte[] buffer, int length) {

		// Format 6 gives a first code and an entry count; num_segs becomes the exclusive end code,
		// so first code 32 and count 3 cover codes 32, 33 and 34.
		int start = truetypeRender.readUnsigned(buffer, font, 2) & 0xffff;
		int num_segs = start + (truetypeRender.readUnsigned(buffer, font, 2) & 0xffff);

		font.decoder = new CmapSubtable(1);
		font.decoder.setSegment(0);
		font.decoder.setStartCode(0);
		font.decoder.setEndCode(num_segs);
		font.decoder.allocateCurrentSegment();

		for (int i = start; i < num_segs; i++) {
			// Each glyph id is a big-endian 16-bit value read by hand, advancing the cursor two
			// bytes.
			int index = (buffer[(font.ascent++)] & 0xff);
			index <<= 8;
			index |= (buffer[(font.ascent++)] & 0xff);

			font.decoder.setGlyphForCode(i, index);
		}

		return 0;
	}

	static final void readGroupCmap(TYPE1_FONT font, byte[] buffer, int length) {

		int start = 0;
		int seg = 0;
		int temp;

		// The caller moved the cursor past format, a 2-byte length and 2 more bytes. Backing up 2
		// puts it on the 32-bit length field, which is read and dropped along with the language
		// field before numGroups.
		font.ascent -= 2;
		truetypeRender.readInt(buffer, font);
		truetypeRender.readUnsigned(buffer, font, 4);
		int num_segs = truetypeRender.readUnsigned(buffer, font, 4);
		// each group is 12 bytes; never expect more groups than the buffer holds
		int maxSegs = (buffer.length - font.ascent) / 12;
		if (num_segs > maxSegs) {
			num_segs = maxSegs;
		}
		start = truetypeRender.readInt(buffer, font);
		int end = truetypeRender.readInt(buffer, font);

		font.decoder = new CmapSubtable(num_segs);
		font.decoder.setSegment(seg);
		font.decoder.setStartCode(start);
		font.decoder.setEndCode(end);
		font.decoder.allocateCurrentSegment();

		// Each group is startCode, endCode and startGlyph, so group 65..67 with start glyph 10
		// maps 65 to 10, 66 to 11 and 67 to 12.
		for (int i = 0; i < num_segs; i++) {
			temp = truetypeRender.readUnsigned(buffer, font, 4);
			// the group maps start..end to consecutive glyphs from temp
			for (int code = start; code <= end; code++)
				font.decoder.setGlyphForCode(code, temp + code - start);
			// The next group is read only when another remains, so the cursor never moves past the
			// last group.
			if (i == num_segs - 1)
				break;

			start = truetypeRender.readInt(buffer, font);
			end = truetypeRender.readInt(buffer, font);

			font.decoder.setSegment(++seg);
			font.decoder.setStartCode(start);
			font.decoder.setEndCode(end);
			font.decoder.allocateCurrentSegment();
		}
	}

	/**
	 * Reads a format 2 subtable only when the first sub-header key is 0; otherwise it returns and
	 * leaves the decoder as it was.
	 */
	static final void readHighByteCmap(TYPE1_FONT font, byte[] buffer, int length) {

		int i = 0;
		int lowCh = 0;
		int val;
		int entryCount = 0;
		int subHeaderKeys;
		int subHeaderSize = 0;

		subHeaderKeys = truetypeRender.readUShort(buffer, font);

		// just support no subheader right now.
		if (subHeaderKeys > 0) {
			return;
		}

		// Skips the remaining 255 sub-header keys of 2 bytes each.
		font.ascent += 255 * 2;
		// read subheaders until the one covering the whole single-byte range
		do {
			lowCh = truetypeRender.readUShort(buffer, font);
			entryCount = truetypeRender.readUShort(buffer, font);
			val = truetypeRender.readShort(buffer, font);
			subHeaderSize = truetypeRender.readUShort(buffer, font);
		} while (!(lowCh == 0 && entryCount == 256 && val == 0));

		// The sub-header that ends the search starts at code 0 with 256 entries and delta 0.
		font.decoder = new CmapSubtable(entryCount);
		font.decoder.setSegment(0);
		font.decoder.setStartCode(lowCh);
		font.decoder.setEndCode(lowCh + entryCount);
		font.decoder.allocateCurrentSegment();

		// skip number of subheads in bytes to get to first subhead
		font.ascent += subHeaderSize - 2;

		// Codes run from lowCh to entryCount - 2, so with 256 entries codes 0 to 254 receive
		// signed 16-bit glyph values.
		for (i = lowCh; i < entryCount - 1; i++) {

			val = truetypeRender.readShort(buffer, font);

			font.decoder.setGlyphForCode(i, val);
		}

	}

	/**
	 * Picks one cmap encoding record and parses its subtable, restoring the cursor afterwards.
	 * Returns 1 for format 6 and 0 otherwise. nameCount and nameFlags hold the platform and
	 * encoding IDs of the record being read.
	 */
	static final int selectCmapSubtable(GraphicsState s, TYPE1_FONT font, int cmap_start, byte[] b) {

		int old_index = font.ascent;
		int num_entries = 0;
		int count = 0;
		int entryOffset = 0;
		int val = 0;

		font.nameCount = 0;
		font.nameFlags = 0;
		int subLength = 0;
		font.ascent = cmap_start + 2; // skip version
		num_entries = truetypeRender.readUnsigned(b, font, 2);

		int table_start = font.ascent;

		int unicodePos = -1;
		int macPos = -1;
		int winSymbolPos = -1;
		int default_pos = -1;

		// find a table we can use
		for (count = 0; count < num_entries; count++) {
			default_pos = font.ascent;
			font.nameCount = truetypeRender.readUShort(b, font);

			font.nameFlags = truetypeRender.readUShort(b, font);

			truetypeRender.readInt(b, font);

			// remember the Mac, Windows symbol and Windows Unicode entries
			if (font.nameCount == 1 && font.nameFlags == 0) {
				macPos = default_pos;
			}

			if (font.nameCount == 3 && font.nameFlags == 0) {
				winSymbolPos = default_pos;
			}

			if (font.nameCount == 3 && font.nameFlags == 1) {
				unicodePos = default_pos;
			}
		}

		// Preference order: Windows Unicode, then by symbolic flag Mac or Windows symbol, and
		// finally the last record scanned.
		font.ascent = unicodePos;
		if (unicodePos == -1) {
			// no Windows Unicode table: non-symbolic fonts prefer the Mac
			// table, symbolic fonts prefer the Windows symbol table.
			if (!PDFCommon.isSymbolic(s.fontFlags)) {

				if (macPos != -1) {
					font.ascent = macPos;
				} else {
					// if not mac pos, only thing left is windows symbol
					font.ascent = winSymbolPos;
				}
			} else {
				if (winSymbolPos != -1) {
					font.ascent = winSymbolPos;
				} else {
					// not symbol use Mac Roman
					font.ascent = macPos;
				}
			}

			if (font.ascent == -1) {
				font.ascent = default_pos;
			}
		}

		// Re-reads the chosen record to get its IDs and its subtable offset, which is relative to
		// the start of the cmap table.
		font.nameCount = truetypeRender.readUShort(b, font);

		font.nameFlags = truetypeRender.readUShort(b, font);

		entryOffset = truetypeRender.readInt(b, font);

		// symbolic fonts with a Windows symbol table map through the glyph name tables
		if (font.nameCount == 3 && font.nameFlags == 0 && PDFCommon.isSymbolic(s.fontFlags)) {
			font.glyphIds = EncodingTables.symbolGlyphIds;
			font.glyphNames = EncodingTables.symbolGlyphNames;
		}

		font.ascent = cmap_start + entryOffset;

		val = truetypeRender.readUShort(b, font);

		subLength = truetypeRender.readUShort(b, font);

		// Skips the language field so that each format reader starts on its first format-specific
		// field.
		font.ascent += 2;

		// font.version keeps the subtable format; drawGlyph tests it for formats 0, 6 and 12.
		font.version = val;

		// read encoding table
		switch (val) {

		case 0:
			readByteEncodingCmap(font, b, subLength);
			break;
		case 2:
			readHighByteCmap(font, b, subLength);
			break;
		case 4:
			readSegmentCmap(font, b, subLength, s);
			break;
		case 6:
			readTrimmedCmap(font, b, subLength);
			font.ascent = old_index;
			return 1;
		case 12:
			readGroupCmap(font, b, subLength);
			break;
		// Any other format leaves the decoder unchanged.
		default:

			break;
		}
		font.ascent = old_index;
		return 0;
	}

	/** A CID-keyed font (Type 0): codes are CIDs, not looked up in the font's cmap. */
	static boolean isSimpleFontType(GraphicsState s) {
	    return s.cidFont;
	}

	/**
	 * Returns null when the font cannot be created, when head reports zero units per em, or when
	 * no glyph loads; otherwise it returns a fully scaled font.
	 */
	static final TYPE1_FONT loadFont(GraphicsState s, int x, int y) {
		int loca = 0;
		int hmtx_start = 0;
		int num_hmetrics = 0;
		byte[] b = s.embeddedFont;
		int charstring_count = 0;
		int font_offset = 0;
		int cmap_start = 0;
		int glyf_start = 0;
		TYPE1_FONT font = s.glyphSet;

		int maxp_start = 0;
		int head_start = 0;
		int hhea_start = 0;
		int post_start = 0;
		int num_tables = 0;
		int i;
		ByteSlice ent;

		font = createFont(s);

		if (font == null) {
			return null;
		}

		font.setLenIV(s.embeddedLength); // truetypeRender reads glyph data up to this end

		font.ascent = 0;
		// A plain font has numTables at offset 4. A collection stores the offset of its first font
		// at byte 12, and that font's numTables sits 4 bytes past its offset.
		i = truetypeRender.readUnsigned(b, font, 4);
		if (i != 0x74746366) { /* 'ttcf' */
			font.ascent = 4;
		} else {
			font.ascent = 8;
			truetypeRender.readUnsigned(b, font, 4);
			font.ascent = 12; /* offset of the first font */
			font_offset = truetypeRender.readUnsigned(b, font, 4);
			font.ascent = font_offset + 4;
		}

		ent = allocRecord(); /* table entry */

		num_tables = truetypeRender.readUnsigned(b, font, 2);
		// Table records start 12 bytes into the font and are 16 bytes each: tag, checksum, offset
		// and length.
		font.ascent = font_offset + 8 + 4;

		/* form map */
		for (i = 0; i < num_tables; i++) {

			// ent.length briefly holds the tag so its bytes can be split into data; after the next
			// three reads, offset holds the checksum, length holds the table offset and position
			// holds the table length.
			ent.length = truetypeRender.readUnsigned(b, font, 4);

			ent.data[0] = ((byte) ((ent.length >> 24) & 0xff));
			ent.data[1] = ((byte) ((ent.length >> 16) & 0xff));
			ent.data[2] = ((byte) ((ent.length >> 8) & 0xff));
			ent.data[3] = ((byte) (ent.length & 0xff));
			ent.offset = truetypeRender.readUnsigned(b, font, 4);
			ent.length = truetypeRender.readUnsigned(b, font, 4);
			ent.position = truetypeRender.readUnsigned(b, font, 4);

			// Tags are matched on their first three bytes; "hea" is head, while hhea begins with
			// "hhe".
			if (ent.data[0] == 'c' && ent.data[1] == 'm' && ent.data[2] == 'a') {
				cmap_start = ent.length;
			} else if (ent.data[0] == 'm' && ent.data[1] == 'a' && ent.data[2] == 'x') {
				maxp_start = ent.length;
			} else if (ent.data[0] == 'g' && ent.data[1] == 'l' && ent.data[2] == 'y') {
				glyf_start = ent.length;
			} else if (ent.data[0] == 'h' && ent.data[1] == 'e' && ent.data[2] == 'a') {
				head_start = ent.length;
			} else if (ent.data[0] == 'l' && ent.data[1] == 'o' && ent.data[2] == 'c') {
				loca = ent.length;
			} else if (ent.data[0] == 'h' && ent.data[1] == 'h' && ent.data[2] == 'e') {
				hhea_start = ent.length;
			} else if (ent.data[0] == 'h' && ent.data[1] == 'm' && ent.data[2] == 't') {
				hmtx_start = ent.length;
			} else if (ent.data[0] == 'p' && ent.data[1] == 'o' && ent.data[2] == 's') {
				post_start = ent.length;
			} else if ((ent.data[0] == 'f' && ent.data[1] == 'p' && ent.data[2] == 'g')
					|| (ent.data[0] == 'c' && ent.data[1] == 'v' && ent.data[2] == 't')
					|| (ent.data[0] == 'p' && ent.data[1] == 'r' && ent.data[2] == 'e')) {
				continue;
			} else {
				continue;
			}
		}

		freeRecord(ent);

		if (head_start != 0) {
			if (readHeadTable(font, head_start, b) < 0) {
				return null;
			}
		}

		if (hhea_start != 0) {
			num_hmetrics = readHheaNumMetrics(font, hhea_start, b);
		}

		if (maxp_start != 0) {
			readMaxp(font, maxp_start, b);
		}

		// read cmap
		if (loca != 0 && cmap_start != 0 && !isSimpleFontType(s)) {
			selectCmapSubtable(s, font, cmap_start, b);

			s.trueTypeEncoding = true;
			if (post_start > 0 && s.baseEncodingNames == EncodingTables.postGlyphNames) {
				applyPostTable(s, font, post_start, b);
			}
		} else {
			buildSequentialCmap(font, font.getNum_glyphs(), !s.useCharCodes);
			s.trueTypeEncoding = false;
		}

		// Must follow readHeadTable and readMaxp: the loca format and the glyph count come from
		// them.
		readLocaTable(font, loca, b);
		if (truetypeRender.loadGlyph(font, glyf_start, b) <= 0) {
			J2C.pdfFree(font);
			return null;
		}

		applyGlyphWidths(font, hmtx_start, b, num_hmetrics);
		font.charstringCount = charstring_count;
		setupTransform(s, font, x, y);

		// The +1 copies the string terminator as well.
		J2C.arraycopy(s.fontName, 0, font.fontName, 0, J2C.pdfGetStringLen(s.fontName) + 1);
		return font;
	}

	/**
	 * Only version 2 post tables are used. Each glyph whose name index is 258 or more takes the
	 * next Pascal-style name from the string data. If that name is in postGlyphNames, its code is
	 * mapped to the glyph, but only where the decoder currently gives 0.
	 */
	static final void applyPostTable(GraphicsState s, TYPE1_FONT font, int post_start, byte[] b) {

		int index_pos = 0;
		int i;
		int glyph_ind = -1;

		font.ascent = post_start;
		i = truetypeRender.readUnsigned(b, font, 2); // Post table version
		if (i != 2) {
			return;
		}
		// Skips the remaining 30 bytes of the 32-byte header to reach the glyph count.
		font.ascent += 30; // the rest of the fields

		i = truetypeRender.readUnsigned(b, font, 2); // number of glyphs.

		index_pos = font.ascent;
		// Names start right after the 2-byte index array, so the cursor jumps there while
		// index_pos walks the array.
		font.ascent += 2 * i;
		for (int val = 0; val < i; val++) {
			int num_index = (b[index_pos++] & 0xff);
			num_index = (num_index << 8) | (b[index_pos++] & 0xff);
			if (num_index >= 258) {
				if (font.ascent < 0 || font.ascent >= b.length) {
					return;
				}
				int l = b[font.ascent++] & 0xff;
				if (l > b.length - font.ascent) {
					return;
				}
				String glyph_name = new String(b, font.ascent, l);
				font.ascent += l;

				glyph_ind = EncodingTables.indexOfName(EncodingTables.postGlyphNames, EncodingTables.postGlyphNames.length, glyph_name);

				if (glyph_ind >= 0) {

					glyph_ind = EncodingTables.postGlyphCodes[glyph_ind];
					if (font.decoder.lookupGlyph(glyph_ind) == 0) {
						font.decoder.setGlyphForCode(glyph_ind, val);
					}
				}
			}
		}
	}

	/**
	 * Reads units per em (offset 18) into both font-matrix fields and the loca format flag (offset
	 * 50) into flexCount. Returns -1 on a zero unit count, which would otherwise divide by zero in
	 * setupTransform.
	 */
	static final int readHeadTable(TYPE1_FONT font, int head_start, byte[] b) {

		int old = font.ascent;
		font.ascent = head_start;
		font.ascent = font.ascent + 18;
		font.fontMatrixA = truetypeRender.readUShort(b, font);

		if (font.fontMatrixA == 0.0) {
			return -1;
		}

		font.fontMatrixB = font.fontMatrixA;
		font.ascent += 30;
		font.flexCount = truetypeRender.readUShort(b, font);
		font.ascent = old;
		return 0;
	}

	static final int readHheaNumMetrics(TYPE1_FONT font, int hhea_start, byte[] b) {

		int old = font.ascent;
		// Offset 34 of hhea holds the number of horizontal metrics.
		font.ascent = hhea_start + 34;
		int numMetrics = truetypeRender.readUShort(b, font);
		font.ascent = old;
		return numMetrics;
	}

	static final int readLocaTable(TYPE1_FONT font, int loca_start, byte[] b) {

		int old = font.ascent;

		font.ascent = loca_start;
		int num_glyphs = font.getNum_glyphs();
		// Returns -1 without reading when the byte-count table was never allocated, as happens
		// when maxp is absent.
		if (font.getChar_byte_counts() == null) {
			return -1;
		}
		
		// Reads num_glyphs + 1 offsets so each glyph's size is the difference of two neighbours.
		for (int i = 0; i < num_glyphs + 1; i++) {
			if (font.flexCount == 0) {
				/* short version */
				font.getChar_byte_counts()[i] = truetypeRender.readUShort(b, font) * 2;
			} else {
				font.getChar_byte_counts()[i] = truetypeRender.readInt(b, font);
			}
		}
		font.ascent = old;
		return 0;
	}

	static final int readMaxp(TYPE1_FONT font, int maxp_start, byte[] b) {

		int old = font.ascent;

		font.ascent = maxp_start;
		font.ascent += 4;
		// Offset 4 of maxp holds the glyph count, which sizes the arrays created by
		// allocCharObjects.
		font.setNum_glyphs(truetypeRender.readUShort(b, font));
		font.ascent = old;
		allocCharObjects(font);
		return 0;
	}

	/**
	 * Stores each glyph's advance width in its first glyph record's xMin field, which drawGlyph
	 * reads as the character width. A record is created for a glyph that has none when the width
	 * is positive.
	 */
	static final int applyGlyphWidths(TYPE1_FONT font, int hmtx_start, byte[] buffer, int num_hmetrics) {
		int l = font.ascent;
		Object ot;

		font.ascent = hmtx_start;
		int usedvals = 0;

		TT_GLYPH tt;
		for (int i = 0; i < font.getNum_glyphs(); i++) {

			// Only the first num_hmetrics glyphs have their own entry; later glyphs keep the last
			// width read, as in the hmtx layout.
			if (i < num_hmetrics) {
				usedvals = truetypeRender.readUShort(buffer, font);
				// Skips the left side bearing that follows each advance width.
				font.ascent += 2;
			}

			ot = font.getChar_objs()[i];
			if (ot == null || ((Object[]) ot)[0] == null) {

				if (usedvals > 0) {
					tt = truetypeRender.newTtGlyph();
					tt.xMin = usedvals;
					ot = truetypeRender.newTtGlyphArray(2);
					((Object[]) ot)[0] = tt;
					font.getChar_objs()[i] = ot;
				}
			}

			if (ot != null) {

				tt = (TT_GLYPH) ((Object[]) ot)[0];
				if (tt != null) {
					tt.xMin = usedvals;
				}
			}
		}
		font.ascent = l;

		return 0;
	}

	/**
	 * Returns 0 without a font. Otherwise it returns the decoder's glyph for the code, the code
	 * itself for CID fonts with identity encoding, or code - 32 as a last resort.
	 */
	static final int mapCharCode(GraphicsState s, int ch) {
		TYPE1_FONT font = s.glyphSet;

		if (font == null) {
			return 0;
		}

		// if we have glyph ids, look first at the table
		// then override them if we have a match in the cmap
		if (font.glyphIds != null) {

			int old = ch;
			String glyphName = null;

			// The code is converted to a standard glyph name and then to the font's own code via
			// glyphNames and glyphIds; if either step fails, the original code is used.
			int num_entries = EncodingTables.count(EncodingTables.standardNames);
			int new_end = EncodingTables.count(font.glyphNames);
			ch = EncodingTables.indexOfCode(EncodingTables.standardCodes, num_entries, ch);

			if (ch > -1) {

				glyphName = EncodingTables.standardNames[ch];

				ch = EncodingTables.findCode(font.glyphNames, font.glyphIds, new_end, glyphName);
			}
			if (ch < 0) {
				ch = old;
			}
		}

		int glyph;
		if (isSimpleFontType(s) && s.identityEncoding) {
			glyph = ch;
		}
		else {
			glyph = font.decoder.lookupGlyph(ch);
		}
		
		// For example, an unmapped code 65 becomes glyph 33.
		if (glyph < 0 && !font.symbolic && font.glyphIds != null) {
			// look for otherwise undefined
			glyph = ch - 32;
		}
		return glyph;
	}

	/**
	 * Both fill and stroke take the fill colour in render modes 0, 2 and 4 and the stroke colour
	 * otherwise. Non-zero image targets get a fixed value of 10 and fixed bounds.
	 */
	static final void applyColors(TYPE1_FONT font, GraphicsState s) {

		if (s.imageTarget == 0) {
			if (s.textRenderMode == 0 || s.textRenderMode == 2 || s.textRenderMode == 4) {
				font.setFill_red(s.fillRed);
				font.setFill_green(s.fillGreen);
				font.setFill_blue(s.fillBlue);

				font.setStroke_red(s.fillRed);
				font.setStroke_green(s.fillGreen);
				font.setStroke_blue(s.fillBlue);
			} else {
				font.setFill_red(s.strokeRed);
				font.setFill_green(s.strokeGreen);
				font.setFill_blue(s.strokeBlue);

				font.setStroke_red(s.strokeRed);
				font.setStroke_green(s.strokeGreen);
				font.setStroke_blue(s.strokeBlue);
			}
		} else {
			font.setFill_red(10);
			font.setFill_green(10);
			font.setFill_blue(10);

			font.setStroke_red(10);
			font.setStroke_green(10);
			font.setStroke_blue(10);

			font.setLineWidth(0);
			font.setLineCap(0);
			font.boundsRight = 1;
			font.boundsTop = 0;
		}

		font.boundsLeft = 1;

		font.boundsBottom = 1;

		font.charCount = 0;
		font.subrCount = 0;

		font.stemWidth = 0;
		font.hintCount = 0;
		// ascent is the read cursor, so after this any further buffer read must first set its
		// position.
		font.ascent = 0;

		font.hintIndex = 0;
		font.flexCount = 0;
	}

	/**
	 * Draws a glyph of the current TrueType font.
	 * 
	 * @param s Current graphics state.
	 * @param x1 X coordinate of current text position.
	 * @param y1 Y coordinate of current text position.
	 * @param ch Character code to draw.
	 * @param pdc Current device context used in drawing. 
	 * @param cw Character width. Used if width cannot otherwise be determined.
	 */
	static final double drawGlyph(GraphicsState s, double x1, double y1, int ch, Object pdc, double cw) {

		TYPE1_FONT font = s.glyphSet;
		int width = 0, left = 0, charWidth = 0;

		if (font == null) {
			return -1;
		}

		if (font.getChar_objs() == null) {
			return -1;
		}

		// The raw code is kept because formats 6 and 0 with useCharCodes index glyphs by code
		// directly.
		int old_char = ch;
		ch = mapCharCode(s, ch);

		if (ch < 0 && s.glyphSet.version != 12) {
			return -1;
		}
		
		// For format 12, glyph 0 is also treated as missing.
		if (ch < 1 && s.glyphSet.version == 12) {
			return -1;
		}

		if ((s.glyphSet.version == 6 || s.glyphSet.version == 0) && s.useCharCodes) {
			ch = old_char;
		}

		if (ch < 0 || ch >= font.getChar_objs().length) {
			return -1;
		}

		Object oa = font.getChar_objs()[ch];
		if (oa == null) {
			return -1;
		}

		TT_GLYPH tt = (TT_GLYPH) ((Object[]) oa)[0];
		if (tt == null) {
			return -1;
		}

		width = tt.advanceWidth;
		left = tt.leftSideBearing;

		// This is the origin of the glyph itself.
		// we move it to the LSB
		font.setOrigin_x((int) x1);
		font.setOrigin_y((int) y1);
		font.setOrigin_x(font.getOrigin_x() + width * font.getX_scale());
		font.setOrigin_y(font.getOrigin_y() - left * font.getY_scale());

		s.glyphSet.setHdc(pdc);
		applyColors(font, s);
		font.path = null; // a glyph without contours must not paint the previous glyph's path

		int i = 0;

		// Sign bits in xMax and yMax flip the first component's width and bearing when bit 0x40 of
		// yMin is set.
		if ((tt.yMin & 0x40) != 0) {
			if ((tt.xMax & 0x8000) != 0) {
				width *= -1;
			}
			if ((tt.yMax & 0x8000) != 0) {
				left *= -1;
			}
		}

		// At most 60 components are drawn, stopping at the first null slot; the last component's
		// xMin sets the returned width.
		while (i < 60 && i < ((Object[]) oa).length && ((Object[]) oa)[i] != null) {
			tt = (TT_GLYPH) ((Object[]) oa)[i];

			if (i > 0) {
				width = tt.advanceWidth;
				left = tt.leftSideBearing;
			}
			charWidth = tt.xMin;

			// The cw argument is used only when the glyph carries no positive width.
			if (charWidth <= 0 && cw > 0) {
				charWidth = (int) cw;
			}

			font.setOrigin_x(x1);
			font.setOrigin_y(y1);
			font.setCtm_x(width);
			font.setCtm_y(left);

			// Component scaling is applied to the font's scales and undone after drawing, so it
			// never carries over to the next component.
			double old_scalex = font.getX_scale();
			double old_scaley = font.getY_scale();

			if ((tt.yMin & 8) != 0) {
				int num = tt.xMax & 0x3fff;
				double yscale = ((tt.xMax & 0x4000) != 0) ? (double) 1 : (double) 0;

				// The value is 1 if bit 0x4000 is set plus the low 14 bits over 16383, negated by
				// bit 0x8000. For example, 0x6000 gives 1 + 8192/16383, about 1.5.
				yscale += ((double) (num)) / ((double) (16383));

				if ((tt.xMax & 0x8000) != 0) {
					yscale *= -1;
				}

				font.setX_scale(font.getX_scale() * yscale);
				font.setY_scale(font.getY_scale() * yscale);
			}

			if ((tt.yMin & 0x40) != 0) {
				int num = tt.xMax & 0x3fff;
				double yscale = ((tt.xMax & 0x4000) != 0) ? (double) 1 : (double) 0;

				yscale += ((double) (num)) / ((double) (16383));

				if ((tt.xMax & 0x8000) != 0) {
					yscale *= -1;
				}

				font.setX_scale(font.getX_scale() * yscale);

				yscale = ((tt.yMax & 0x4000) != 0) ? (double) 1 : (double) 0;

				yscale += ((double) (tt.yMax & 0x3fff)) / ((double) (16383));

				if ((tt.yMax & 0x8000) != 0) {
					yscale *= -1;
				}

				font.setY_scale(old_scalex * yscale);
			}

			// Render mode 3 draws nothing, but the width is still returned so the text position
			// advances.
			if (s.textRenderMode != 3) {
			    truetypeRender.truetype_draw_glyph(font, x1, y1, tt, s.textRenderMode);
			}
			font.setX_scale(old_scalex);
			font.setY_scale(old_scaley);

			i += 1;
		}
		// For example, width 1229 at scale 0.00586 gives an advance of about 7.2 device units.
		return charWidth * font.getX_scale();
	}
}
