/*
 * Parses a TrueType font, or the first font of a collection, from the render state's image buffer
 * into a TYPE1_FONT, then draws its glyphs. loadTrueTypeFont walks the table directory, reads the
 * head, hhea, maxp, cmap, loca and metric data in a fixed order, loads the outlines and fits the
 * font matrix; drawCharacter later maps a character code to a glyph and renders it. Every reader
 * uses the font's ascent field as the byte cursor into the data: it is set before each read, the
 * read helpers move it forward, and most readers save and restore it. The cmap readers fill
 * font.decoder, which holds per-segment start and end codes and a glyph map that its setters
 * change for the currently selected segment.
 */
package com.quanelix.pdf;

import com.quanelix.j2common.J2C;

final class TrueTypeFontLoader
{
  /**
   * Makes a directory entry whose 4-byte buffer holds the current table tag split into bytes;
   * release it with freeTableEntry, which frees both the buffer and the entry.
   */
  public static TableBuffer allocTableEntry()
  {
    TableBuffer table = new TableBuffer();
    table.bytes = J2C.img_fmalloc(4);
    return table;
  }

  public static void freeTableEntry(TableBuffer table)
  {
    J2C.pdfFree(table.bytes);
    J2C.pdfFree(table);
  }

  static int applyFontMatrix(PdfRenderState r, TYPE1_FONT font, double x, double y)
  {
    // The scale comes from the render state, not from the font; its sign decides below whether the
    // horizontal matrix term is negated.
    double scale = r.ctmF * r.boundsLeft;

    font.setChar_width((int)x);
    font.setChar_height((int)y);
    // y is the requested size and textScaleX comes from readHeadTable, so that must run first; for
    // example y = 12 and 2048 units give about 0.00586 per unit.
    font.setX_scale(y / font.textScaleX);
    font.setY_scale(y / font.textScaleY);

    if (r.tableIndex == 1)
    {
      // With tableIndex 1 the clipHeight percentage is not applied.
      scale *= FontCreator.scaleFactor;
    }
    else if (r.clipHeight > 0.0D)
    {
      // clipHeight is a percentage of the horizontal scale, so 50 halves the glyph width.
      font.setX_scale(font.getX_scale() * r.clipHeight / 100.0D);
    }

    font.setCtm_a(r.horizScale);
    font.setCtm_b(r.rise);
    font.setCtm_c(r.leadingOffset);
    font.setCtm_d(r.ctmA);

    font.setCm_a(r.textX);
    font.setCm_b(r.textY);
    font.setCm_c(r.advance);
    font.setCm_d(r.spacing);

    // All four terms are multiplied by scale * leading / y, so a positive ctmF keeps the
    // orientation.
    if (r.ctmF > 0.0D)
    {
      font.setCtm_a(font.getCtm_a() * scale * r.leading / y);
      font.setCtm_b(font.getCtm_b() * scale * r.leading / y);
      font.setCtm_c(font.getCtm_c() * scale * r.leading / y);
      font.setCtm_d(font.getCtm_d() * scale * r.leading / y);
    }
    else
    {
      // only the horizontal component is mirrored
      font.setCtm_a(font.getCtm_a() * -scale * r.leading / y);
      font.setCtm_b(font.getCtm_b() * scale * r.leading / y);
      font.setCtm_c(font.getCtm_c() * scale * r.leading / y);
      font.setCtm_d(font.getCtm_d() * scale * r.leading / y);
    }

    return 0;
  }

  static void initCharObjs(TYPE1_FONT font)
  {
    // The byte-count array is created here, before readGlyphOffsets fills it; char_objs gets one
    // slot per glyph, each set to null until loadGlyphs fills it.
    pdfparse.newCharByteCounts(font);
    font.setChar_objs(J2C.newObjectArray(font.getNum_glyphs()));
    for (int i = 0; i < font.getNum_glyphs(); i++)
      font.getChar_objs()[i] = null;
  }

  static final int buildGlyphMap(TYPE1_FONT font, int count, boolean skip30)
  {
    // With skip30, code i maps to glyph i - 29, so code 32 maps to glyph 3; without it the map is
    // the identity.
    int start = skip30 ? 29 : 0;

    font.decoder = new FontFileData(1);
    font.decoder.selectSegment(0);
    font.decoder.setStartCode(0);
    font.decoder.setEndCode(count);

    font.decoder.allocateMap();
    for (int i = 0; i < count; i++)
      font.decoder.setGlyph(i, i - start);
    return 0;
  }

  static TYPE1_FONT createFont(PdfRenderState r)
  {
    return FontCreator.newFontInstance(r);
  }

  static final int readCmapFormat0(TYPE1_FONT font, byte[] data, int length)
  {
    // The 6 header bytes are removed from length, so a 262-byte subtable gives 256 one-byte
    // entries, read straight from the cursor.
    int numGlyphs = length - 6;
    buildGlyphMap(font, numGlyphs, false);
    for (int i = 0; i < numGlyphs; i++)
      font.decoder.setGlyph(i, data[(font.ascent++)] & 0xFF);

    return 0;
  }

  static final int readCmapFormat4(TYPE1_FONT font, byte[] data, int length)
  {
    // The first value is twice the segment count, so it is halved; the 6 bytes skipped next follow
    // it before the end codes.
    int numSegments = truetypeRender.readUShort(data, font) / 2;

    font.decoder = new FontFileData(numSegments);

    int[] startCodes = J2C.newIntArray(numSegments);
    int[] offsets    = J2C.newIntArray(numSegments);

    font.ascent += 6;

    for (int i = 0; i < numSegments; i++)
    {
      font.decoder.selectSegment(i);
      font.decoder.setEndCode(truetypeRender.readUShort(data, font));
    }

    // Two bytes sit between the end-code and start-code arrays.
    font.ascent += 2;

    for (int i = 0; i < numSegments; i++)
    {
      font.decoder.selectSegment(i);
      font.decoder.setStartCode(truetypeRender.readUShort(data, font));
    }

    // The third array is read as signed 16-bit values into startCodes and is later added to each
    // code or glyph as a delta.
    for (int i = 0; i < numSegments; i++)
      startCodes[i] = (short)truetypeRender.readShort(data, font);

    for (int i = 0; i < numSegments; i++) {
      offsets[i] = truetypeRender.readUShort(data, font);
    }

    // After the offsets have been read the cursor is one array past them, so stepping back 2 bytes
    // per segment gives the start of the offsets array.
    int rangeBase = font.ascent - 2 * numSegments;
    int segIndex = 0;
    int segEnd = 0;
    int i = 0;

    do { font.decoder.selectSegment(segIndex);
      i = font.decoder.getStartCode();
      segEnd = font.decoder.getEndCode();

      font.decoder.allocateMap();

      for (int c = i; c <= segEnd; c++) {
        int index = c - i;

        if (offsets[segIndex] == 0)
        {
          // A zero offset means glyph = (code + delta) mod 65536; code 65 with delta -29 gives 36.
          font.decoder.setGlyph(index + i, (c + startCodes[segIndex]) % 65536);
        }
        else
        {
          // The offset is relative to this segment's own slot in the offsets array: segment 1,
          // offset 10 and index 3 read at rangeBase + 2 + 10 + 6.
          font.ascent = rangeBase + 2 * segIndex + offsets[segIndex] + 2 * index;
          int glyph = truetypeRender.readUShort(data, font);

          // A glyph of 0 stays 0; any other glyph gets the segment delta added.
          if (glyph != 0)
            glyph = (glyph + startCodes[segIndex]) % 65536;
          font.decoder.setGlyph(index + i, glyph);
        }
      }

    }

    while (++segIndex < numSegments);

    // For subset fonts the codes are mapped only after every glyph map is filled, so the maps are
    // still keyed by the original codes.
    if (font.subset)
    {
      for (segIndex = 0; segIndex < numSegments; segIndex++)
      {
        font.decoder.selectSegment(segIndex);
        i = font.decoder.getEndCode();
        i = FontCreator.mapCode(i);
        font.decoder.setEndCode(i);
      }
      for (segIndex = 0; segIndex < numSegments; segIndex++)
      {
        font.decoder.selectSegment(segIndex);
        i = font.decoder.getStartCode();
        i = FontCreator.mapCode(i);
        font.decoder.setStartCode(i);
      }
    }

    PDFCommon.pdfFreeBytes(startCodes);
    PDFCommon.pdfFreeBytes(offsets);
    return 0;
  }

  static final int readCmapFormat6(TYPE1_FONT font, byte[] data, int length)
  {
    int numGlyphs = 0;
    int first = 0;
    int segIndex = 0;

    // The first value is the first code and the second the entry count, so first 32 and count 95
    // fill codes 32 to 126; codes below first keep whatever allocateMap set.
    first = truetypeRender.readNumber(data, font, 2) & 0xFFFF;
    numGlyphs = first + (truetypeRender.readNumber(data, font, 2) & 0xFFFF);

    font.decoder = new FontFileData(1);
    font.decoder.selectSegment(0);
    font.decoder.setStartCode(0);
    font.decoder.setEndCode(numGlyphs);
    font.decoder.allocateMap();

    for (int i = first; i < numGlyphs; i++) {
      // Each entry is a big-endian 16-bit glyph read byte by byte from the cursor.
      segIndex = (data[(font.ascent++)] & 0xFF) << 8 | data[(font.ascent++)] & 0xFF;
      font.decoder.setGlyph(i, segIndex);
    }

    return 0;
  }

  static final int readCmapTable(PdfRenderState r, TYPE1_FONT font, int offset, byte[] data)
  {
    int savedAscent = font.ascent;
    int index = -1;
    int i = -1;
    int j = -1;
    int k = -1;
    int numTables = 1;
    int tag = 0;

    font.nameCount = font.nameFlags = 0;

    // Skips the 2-byte version; each 8-byte encoding record then gives the two values kept in
    // nameCount and nameFlags, followed by a 4-byte offset.
    font.ascent = (offset + 2);
    numTables = truetypeRender.readNumber(data, font, 2);

    tag = font.ascent;

    for (int iTable = 0; iTable < numTables; iTable++)
    {
      // k holds the start of the record being read, so after the loop it points to the last
      // record.
      k = font.ascent;

      font.nameCount = truetypeRender.readUShort(data, font);
      font.nameFlags = truetypeRender.readUShort(data, font);
      truetypeRender.readULong(data, font);

      if ((font.nameCount == 1) && (font.nameFlags == 0))
      {
        j = k;
      }

      if ((font.nameCount == 3) && (font.nameFlags == 0))
      {
        i = k;
      }

      if ((font.nameCount == 3) && (font.nameFlags == 1))
      {
        index = k;
      }

    }
  
    // Priority: a (3,1) record first; otherwise a non-symbolic font prefers (1,0) and then (3,0),
    // a symbolic font prefers (3,0) and then (1,0), and if neither is present the last record is
    // used.
    font.ascent = index;
    if (index == -1)
    {
      if (!PDFCommon.isSymbolicFont(r.xrefOffset))
      {
        if (j != -1)
        {
          font.ascent = j;
        }
        else
        {
          font.ascent = i;
        }

      }
      else if (i != -1)
      {
        font.ascent = i;
      }
      else
      {
        font.ascent = j;
      }

      if (font.ascent == -1)
      {
        font.ascent = k;
      }

    }

    // Reads the chosen record again; nameCount and nameFlags keep its values after this method
    // returns.
    font.nameCount = truetypeRender.readUShort(data, font);
    font.nameFlags = truetypeRender.readUShort(data, font);
    index = truetypeRender.readULong(data, font);
 
    // A symbolic font using a (3,0) record gets the standard glyph id and name tables, which
    // mapCharToGlyph then uses to go through glyph names.
    if ((font.nameCount == 3) && (font.nameFlags == 0) && (PDFCommon.isSymbolicFont(r.xrefOffset)))
    {
      font.glyphIds = CMapTables.standardGlyphIds;
      font.glyphNames = CMapTables.standardGlyphNames;
    }

    // The subtable offset is relative to the cmap table; the 2 bytes skipped after format and
    // length come before its data.
    font.ascent = (offset + index);
    int version = truetypeRender.readUShort(data, font);
    int length  = truetypeRender.readUShort(data, font);
    font.ascent += 2;

    font.version = version;

    // Formats other than 0, 4 and 6 leave font.decoder unchanged.
    switch (version)
    {
    case 0:
      readCmapFormat0(font, data, length);
      break;
    case 4:
      readCmapFormat4(font, data, length);
      break;
    case 6:
      readCmapFormat6(font, data, length);
    case 1:
    case 2:
    case 3:
    case 5: } font.ascent = savedAscent;

    return 0;
  }

  static boolean isSpecialFontType(PdfRenderState r)
  {
    // Only encryptionLevel values 1, 2 and 3 count; these fonts skip the cmap and, when the state
    // is locked, the decoder lookup.
    return (r.encryptionLevel == 1) || (r.encryptionLevel == 2) || (r.encryptionLevel == 3);
  }

  static final TYPE1_FONT loadTrueTypeFont(PdfRenderState r, int x, int y)
  {
    int fontOffset = 0;
    int nTables = 0;
    byte[] data = r.imageBuffer;
    int numGlyphs = 0;
    int glyfOffset = 0;
    int locaOffset = 0;
    int maxpOffset = 0;
    int hmtxOffset = 0;
    int temp = 0;
    int cmapOffset = 0;
    int headOffset = 0;
    int hheaOffset = 0;

    TYPE1_FONT font = createFont(r);
    if (font == null) return null;

    // The cursor starts at 0 to read the first 4 bytes of the header.
    font.setLenIV(r.bufferOffset);
    font.ascent = 0;
    // 1953784678 is the 'ttcf' tag of a TrueType collection header
    if (truetypeRender.readNumber(data, font, 4) != 1953784678)
    {
      // In a single font the table count follows the 4-byte header value.
      font.ascent = 4;
    }
    else
    {
      font.ascent = 8;
      truetypeRender.readNumber(data, font, 4);

      // A collection stores its first font's offset at byte 12; that font's table count sits 4
      // bytes past that offset.
      font.ascent = 12 + 4 * 0;

      fontOffset = truetypeRender.readNumber(data, font, 4);
      font.ascent = (fontOffset + 4);
    }

    TableBuffer table = allocTableEntry();

    nTables = truetypeRender.readNumber(data, font, 2);
    // Directory entries start 12 bytes into the font, 16 bytes each: the tag, then three 32-bit
    // values kept in position, limit and mark.
    font.ascent = (fontOffset + 12);
    for (int iTable = 0; iTable < nTables; iTable++)
    {
      table.limit = truetypeRender.readNumber(data, font, 4);

      table.bytes[0] = (byte)(table.limit >> 24 & 0xFF);
      table.bytes[1] = (byte)(table.limit >> 16 & 0xFF);
      table.bytes[2] = (byte)(table.limit >> 8 & 0xFF);
      table.bytes[3] = (byte)(table.limit & 0xFF);

      table.position = truetypeRender.readNumber(data, font, 4);
      table.limit = truetypeRender.readNumber(data, font, 4);
      table.mark = truetypeRender.readNumber(data, font, 4);

      // The first three tag bytes select which variable gets the table's offset, which is the
      // value read into limit.
      if ((table.bytes[0] == 99) && (table.bytes[1] == 109) && (table.bytes[2] == 97))
      {
        cmapOffset = table.limit;
      }
      else if ((table.bytes[0] == 109) && (table.bytes[1] == 97) && (table.bytes[2] == 120))
      {
        maxpOffset = table.limit;
      }
      else if ((table.bytes[0] == 103) && (table.bytes[1] == 108) && (table.bytes[2] == 121))
      {
        glyfOffset = table.limit;
      }
      else if ((table.bytes[0] == 104) && (table.bytes[1] == 101) && (table.bytes[2] == 97))
      {
        headOffset = table.limit;
      }
      else if ((table.bytes[0] == 108) && (table.bytes[1] == 111) && (table.bytes[2] == 99))
      {
        locaOffset = table.limit;
      }
      else if ((table.bytes[0] == 104) && (table.bytes[1] == 104) && (table.bytes[2] == 101))
      {
        hheaOffset = table.limit;
      }
      else if ((table.bytes[0] == 104) && (table.bytes[1] == 109) && (table.bytes[2] == 116))
      {
        hmtxOffset = table.limit;
      }
      else if (((table.bytes[0] == 102) && (table.bytes[1] == 112) && (table.bytes[2] == 103)) || ((table.bytes[0] == 99) && (table.bytes[1] == 118) && (table.bytes[2] == 116)))
      {
        continue;
      }
      if ((table.bytes[0] != 112) || (table.bytes[1] != 114) || (table.bytes[2] == 101))
        continue;
    }
    freeTableEntry(table);

    // head is read before loca so that encodingCount, taken 50 bytes into head, picks the offset
    // width in readGlyphOffsets.
    if (headOffset != 0)
      readHeadTable(font, headOffset, data);
    if (hheaOffset != 0) {
      // The 16-bit value 34 bytes into hhea becomes the count of metric entries used by
      // applyGlyphAdvances.
      temp = readIndexToLocFormat(font, hheaOffset, data);
    }
    // maxp sets the glyph count and creates the per-glyph arrays that the glyph map, offsets and
    // metrics below depend on.
    if (maxpOffset != 0)
      readMaxpTable(font, maxpOffset, data);
    if ((locaOffset != 0) && (cmapOffset != 0) && (!isSpecialFontType(r)))
    {
      readCmapTable(r, font, cmapOffset, data);
      // isDirty records whether the cmap was used or a generated map was built instead.
      r.isDirty = true;
    }
    else
    {
      // !r.isBold selects the mapping shifted by 29 in buildGlyphMap.
      buildGlyphMap(font, font.getNum_glyphs(), !r.isBold);
      r.isDirty = false;
    }

    readGlyphOffsets(font, locaOffset, data);

    if (truetypeRender.loadGlyphs(font, glyfOffset, data) <= 0)
    {
      J2C.pdfFree(font);
      return null;
    }

    applyGlyphAdvances(font, hmtxOffset, data, temp);

    font.charStringCount = numGlyphs;

    applyFontMatrix(r, font, x, y);

    // The copy length adds 1 so the string's terminator is copied as well.
    J2C.arraycopy(r.dataBuffer, 0, font.fontData, 0, J2C.pdfGetStringLen(r.dataBuffer) + 1);

    return font;
  }

  static final int applyGlyphAdvances(TYPE1_FONT font, int fontOffset, byte[] data, int numlMetrics)
  {
    int save_ascent = font.ascent;
    int width = 0;

    font.ascent = fontOffset;
    for (int i = 0; i < font.getNum_glyphs(); i++)
    {
      // Only the first numlMetrics entries hold a width, each 4 bytes long; later glyphs reuse the
      // last width read, so with 3 entries and 5 glyphs, glyphs 3 and 4 get glyph 2's width, and
      // with 0 entries every width is 0.
      if (i < numlMetrics)
      {
        width = truetypeRender.readUShort(data, font);

        font.ascent += 2;
      }

      Object[] charPaths = (Object[])font.getChar_objs()[i];
      if (charPaths != null)
      {
        TT_GLYPH charPath = (TT_GLYPH)charPaths[0];
        if (charPath != null)
        {
          // The advance is stored in xMin of the glyph's first outline, where drawCharacter reads
          // it as the width.
          charPath.xMin = width;
        }
      }
    }
    font.ascent = save_ascent;
    return 0;
  }

  static final int readHeadTable(TYPE1_FONT font, int fontOffset, byte[] data)
  {
    int save_ascent = font.ascent;

    font.ascent = fontOffset;

    font.ascent += 18;

    // The 16-bit value 18 bytes in sets both scale divisors used by applyFontMatrix.
    font.textScaleX = truetypeRender.readUShort(data, font);
    font.textScaleY = font.textScaleX;
    font.ascent += 30;

    font.encodingCount = truetypeRender.readUShort(data, font);
    font.ascent = save_ascent;
    return 0;
  }

  static final int readIndexToLocFormat(TYPE1_FONT font, int fontOffset, byte[] data)
  {
    int save_ascent = font.ascent;
    int offsetSize = 0;

    font.ascent = (fontOffset + 34);
    offsetSize = truetypeRender.readUShort(data, font);
    font.ascent = save_ascent;
    return offsetSize;
  }

  static final int readGlyphOffsets(TYPE1_FONT font, int fontOffset, byte[] data)
  {
    int save_ascent = font.ascent;
    font.ascent = fontOffset;
    if (font.getChar_byte_counts() == null) return -1;
    // There are num_glyphs + 1 offsets, so each glyph's length is the gap between neighbours.
    for (int i = 0; i < font.getNum_glyphs() + 1; i++)
    {
      if (font.encodingCount == 0)
      {
        // With encodingCount 0 offsets are 16-bit and stored halved, so 100 means byte 200.
        font.getChar_byte_counts()[i] = (truetypeRender.readUShort(data, font) * 2);
      }
      else {
        font.getChar_byte_counts()[i] = truetypeRender.readULong(data, font);
      }
    }
    font.ascent = save_ascent;

    return 0;
  }

  static final int readMaxpTable(TYPE1_FONT font, int fontOffset, byte[] data)
  {
    int save_ascent = font.ascent;

    font.ascent = fontOffset;

    // The glyph count is 4 bytes into the table; initCharObjs must run after it, since it sizes
    // the arrays by this count.
    font.ascent += 4;

    font.setNum_glyphs(truetypeRender.readUShort(data, font));
    font.ascent = save_ascent;

    initCharObjs(font);

    return 0;
  }

  static final int mapCharToGlyph(PdfRenderState r, int code)
  {
    int glyphIndex = code;
    TYPE1_FONT font = r.type1Font;

    if (font == null) return 0;

    // When glyphIds is set, the code is first turned into a glyph name through the shared tables
    // and then into an index through the font's own names, falling back to the code itself.
    if (font.glyphIds != null)
    {
      int defaultIndex = code;
      int totalNames = CMapTables.countEntries(CMapTables.glyphNameTable);
      int totalInputTable = CMapTables.countEntries(font.glyphNames);
      int tableIndex = CMapTables.findEntry(CMapTables.glyphNameIndexes, totalNames, code);

      glyphIndex = -1;

      if (tableIndex > -1)
      {
        String glyphName = CMapTables.glyphNameTable[tableIndex];

        glyphIndex = CMapTables.lookupEntry(font.glyphNames, font.glyphIds, totalInputTable, glyphName);
      }

      if (glyphIndex < 0)
      {
        glyphIndex = defaultIndex;
      }
    }
    int result;
    if ((isSpecialFontType(r)) && (r.isLocked)) {
      result = glyphIndex;
    }
    else {
      result = font.decoder.lookupGlyph(glyphIndex);
    }

    // For a non-subset font with glyph tables, a failed lookup falls back to glyphIndex - 32, so
    // 65 gives 33.
    if ((result < 0) && (!font.subset) && (font.glyphIds != null))
    {
      result = glyphIndex - 32;
    }

    return result;
  }

  static final double drawCharacter(PdfRenderState r, double x, double y, int code, Object hdc, double charWidth)
  {
    int index = 0;
    TYPE1_FONT font = r.type1Font;

    // A return of -1.0 means nothing was drawn.
    if (font == null) return -1.0D;

    if (font.getChar_objs() == null) return -1.0D;

    index = mapCharToGlyph(r, code);

    if (index < 0) {
      return -1.0D;
    }
    int version = font.version;

    // Format 0 and 6 maps are bypassed for bold text, so the raw code indexes char_objs directly
    // once mapping has succeeded.
    if (((version == 6) || (version == 0)) && (r.isBold))
    {
      index = code;
    }

    if ((index < 0) || (index >= font.getChar_objs().length)) {
      return -1.0D;
    }

    Object[] target = (Object[])font.getChar_objs()[index];

    if (target == null) return -1.0D;

    TT_GLYPH glyph = (TT_GLYPH)target[0];

    if (glyph == null) return -1.0D;

    font.setOrigin_x((int)x);
    font.setOrigin_y((int)y);

    font.setOrigin_x(font.getOrigin_x() + glyph.advanceWidth * font.getX_scale());
    font.setOrigin_y(font.getOrigin_y() - glyph.flags * font.getY_scale());

    r.type1Font.setHdc(hdc);

    if (r.tableIndex == 0)
    {
      // With tableIndex 0, bufferSize 0, 2 or 4 takes fill and stroke from one trio of state
      // fields and any other value from the other; otherwise a fixed gray of 10 is used.
      if ((r.bufferSize == 0) || (r.bufferSize == 2) || (r.bufferSize == 4))
      {
        font.setFill_red(r.dataLength);
        font.setFill_green(r.pageNumber);
        font.setFill_blue(r.flags);

        font.setStroke_red(r.dataLength);
        font.setStroke_green(r.pageNumber);
        font.setStroke_blue(r.flags);
      }
      else
      {
        font.setFill_red(r.objectNumber);
        font.setFill_green(r.generation);
        font.setFill_blue(r.resourceCount);

        font.setStroke_red(r.objectNumber);
        font.setStroke_green(r.generation);
        font.setStroke_blue(r.resourceCount);
      }

    }
    else
    {
      font.setFill_red(10);
      font.setFill_green(10);
      font.setFill_blue(10);

      font.setStroke_red(10);
      font.setStroke_green(10);
      font.setStroke_blue(10);

      font.setLineCap(0);
      font.setLineWidth(0);

      font.weight = 1;
      font.styleFlags = 0;
    }

    font.hintMode = 1;
    font.hintLimit = 1;

    font.glyphCount = 0;
    font.subrCount = 0;
    font.currentX = 0;
    font.currentY = 0;
    // The cursor and encodingCount are cleared for each draw, so font state from loading is not
    // kept here.
    font.ascent = 0;
    font.glyphIndex = 0;

    font.encodingCount = 0;
    int defaultWidth = 0;

    // A glyph with xMax below -20 is changed in place: its advance is made negative and its x and
    // y factors become -1 and 1, so later draws see the changed values.
    if (glyph.xMax < -20)
    {
      if (glyph.advanceWidth > 0) glyph.advanceWidth *= -1;
      glyph.xMax = -1;
      glyph.yMax = 1;
    }

    // Up to 60 outlines per glyph are drawn, stopping at the first null slot.
    for (int j = 0; j < 60; j++)
    {
      if (target[j] == null) break;
      glyph = (TT_GLYPH)target[j];
      defaultWidth = glyph.xMin;

      // A missing width falls back to charWidth, then textRenderMode, then 600 units.
      if (defaultWidth <= 0)
      {
        if (charWidth > 0.0D)
          defaultWidth = (int)charWidth;
        else if (r.textRenderMode != 0)
          defaultWidth = r.textRenderMode;
        else
          defaultWidth = 600;
      }  font.setOrigin_x(x);
      font.setOrigin_y(y);

      font.setCtm_x(glyph.advanceWidth);
      font.setCtm_y(glyph.flags);

      double oldScaleX = font.getX_scale();
      double oldScaleY = font.getY_scale();
      // Each outline scales x by its own xMax, and outlines after the first set y from the old x
      // scale times yMax; both scales are restored afterwards so factors do not build up.
      font.setX_scale(font.getX_scale() * glyph.xMax);

      if (j > 0) font.setY_scale(oldScaleX * glyph.yMax);

      // bufferSize 3 draws nothing but still computes the width.
      if (r.bufferSize != 3) {
        truetypeRender.truetype_draw_glyph(font, x, y, glyph, r.bufferSize);
      }
      font.setX_scale(oldScaleX);
      font.setY_scale(oldScaleY);
    }
    // The width of the last outline in font units times the x scale; 1229 units at 0.00586 give
    // about 7.2.
    return defaultWidth * font.getX_scale();
  }
}
