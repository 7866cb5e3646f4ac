package com.quanelix.pdf;

import com.quanelix.j2common.J2C;

/**
 * One subsection of cross-reference data, either a classic table read from the file at offset
 * (entrySize bytes per entry) or part of an xref stream (streamData, entries typeFieldWidth +
 * offsetFieldWidth + genFieldWidth bytes each). Sections are linked through next in the order they
 * are loaded.
 */
public class PdfXrefSection implements java.io.Serializable
{
    int    firstObjNum;
    int    objCount;
    /**
     * Number of entries that come before this subsection in streamData, i.e. the sum of the counts
     * of the earlier /Index pairs of the same stream.
     */
    int    indexBase;
    /**
     * After loadSection this is the file position of the first table entry, not of the header.
     */
    int    offset;
    /**
     * Bytes per classic table entry, 19, 20 or 21.
     */
    int    entrySize;
    /**
     * Non-null only for xref stream sections; pdfGetOffset uses this to choose how to read an
     * entry.
     */
    byte[] streamData;
    int    streamLength;
    PdfXrefSection next;
    int    typeFieldWidth;     // W array
    int    offsetFieldWidth;       // W array
    int    genFieldWidth;      // W array

    /**
     * Parses the "first count" header of a table subsection at offset. Returns null if either
     * number is missing; otherwise the input is left positioned at the first entry.
     */
    public static PdfXrefSection loadSection(PdfContext pdf, int offset) throws java.io.IOException
    {
        int         len;
        int         entry;
        PdfXrefSection section;
        int         num;
        // The buffer is 100 bytes longer than the 2560 read, so the fixed-distance lookahead below
        // stays inside the array near the end of the read.
        byte [] buf = PDFCommon.pdfNew(2660);

        len     = PDFCommon.pdfRead(pdf, offset, buf, 0, 2560);
        entry   = 0;
        
        section = new PdfXrefSection();
        section.next = null;
        section.offset = offset;

        entry = PDFCommon.skipWhitespace(buf, len, entry);
        if (!PDFCommon.isNumeric (buf, len, entry))
        {
            J2C.pdfFree(buf);
            J2C.pdfFree(section);
            return null;
        }
        section.firstObjNum = PDFCommon.parseInt(buf, len, entry);
        entry = PDFCommon.skipToNextToken(buf, len, entry);

        if (!PDFCommon.isNumeric(buf, len, entry))
        {
        	J2C.pdfFree(buf);
        	J2C.pdfFree(section);
            return null;
        }
        section.objCount = PDFCommon.parseInt(buf, len, entry);
        entry = PDFCommon.skipToNextToken(buf, len, entry);
        // entry is relative to the bytes read from offset, so offset now points at the first
        // entry. A standard entry such as "0000000017 00000 n" is 18 bytes plus a two-byte end of
        // line, giving 20. End-of-line bytes at 18, 19 and 20 give 21, and a single one gives 19.
        // Only the first entry is measured, and every entry is assumed to have that size.
        section.offset += entry;
        // Determine Entry Size
        if (PDFCommon.isEolByte (buf[entry + 18]) &&
            PDFCommon.isEolByte (buf[entry + 19]) &&
            PDFCommon.isEolByte (buf[entry + 20]) )
            section.entrySize = 21;
        else if (PDFCommon.isEolByte (buf[entry + 18]) &&
                 PDFCommon.isEolByte (buf[entry + 19]) )
            section.entrySize = 20;
        else
            section.entrySize = 19;

        // check the object referenced by the second entry: if its number is not firstObjNum + 1,
        // the table starts with an extra entry, so the section is shifted by one object
        if ( section.objCount > 2 && section.firstObjNum == 1 )
        {
            // 32 bytes cover the "num gen obj" header of the object the second entry points at.
            byte[] tmpbuf = new byte[32];
            // entry + entrySize is the second entry; its first field is that object's file offset.
            int offsetForTable = PDFCommon.parseInt ( buf, len, entry + section.entrySize);
            if ( offsetForTable > 0 )
            {
                pdfparse.img_seek_mem ( pdf.input, offsetForTable, 0 );
                int tmpBufLen = pdfparse.img_read_mem_ofs ( pdf.input, tmpbuf, 0, tmpbuf.length );
                num = PDFCommon.parseInt ( tmpbuf, tmpBufLen, 0);
                if ( num != section.firstObjNum + 1 )
                {
                    section.firstObjNum++;
                    section.objCount--;
                }
           }    
           J2C.pdfFree(tmpbuf);
        }

        // The check above moves the input position, so seek back to the first entry.
        pdfparse.img_seek_mem(pdf.input, section.offset, 0);
        J2C.pdfFree(buf);
        return section;
    }

    /**
     * Loads an xref stream and every older one reached through /Prev, appending one section per
     * /Index pair. Returns 0 when a stream has no /Prev, and -1 when a read or its length fails.
     */
    public static int loadXrefStream(PdfContext pdf, int offset) throws java.io.IOException
    {
    	GlyphState	        xrefTrailer = null;
    	PDF_KEY             key         = null;
    	int                 w0, w1, w2;
    	int[]               array  = null;
    	int[]               widths = null;
    	PdfXrefSection  	section     = null;
    	PdfXrefSection      newSection;
    	int[]	     		index      = null;
        int                 numIndices = 0;
        int                 val      = 0;
        int                 base      = 0;
        byte [] 	    	buf   = PDFCommon.pdfNew(2660);
    	int[]	     		length = null;
        for (section = null; PDFCommon.pdfRead(pdf,offset, buf, 0, 2560) >= 0;  )
        {
            xrefTrailer = new GlyphState(offset);
            
            //  get the trailer
            if (PDFCommon.readLengthEntry(pdf, xrefTrailer, pdf.xrefEntry) < 0)
            {
            	// couldn't read the length
                xrefTrailer.next();
                return -1;
            }
            if (pdf.trailer == null)
            {
                // Only the first trailer read, the one at the starting offset, is kept; /Size
                // below is always taken from it.
                pdf.trailer = new GlyphState(xrefTrailer);
            }

            key = pdfparse.newPdfKey();
            pdf.objectCount = PDFCommon.parseObjectAsInt(pdf, null, 0, pdf.trailer, "/Size", key, false);
            PDFCommon.pdfFreePdfKey(key);
            // get the W array
            
            array = J2C.newIntArray(1);
            length = J2C.newIntArray(1);
            w0 = w1 = w2 = 0;      
            key = pdfparse.newPdfKey();
            PDFCommon.parseObject(pdf, null, 0, xrefTrailer, "/W", key, true, 0);
            
            widths = J2C.newIntArray(3);
            // /W gives the byte widths of the type, offset and third field of each entry.
            PDFCommon.parseIntArray(key.data, key.length, 0, widths, 3, 0);
            
            w0 = widths[0];
            w1 = widths[1];
            w2 = widths[2];
            J2C.pdfFree(widths);
            J2C.pdfFree(key.data);
            key.data = null;
            // read the index value
            numIndices = 0;
            base = 0;
            int indexLen = 0;
            if (PDFCommon.parseObject(pdf, null, 0, xrefTrailer, "/Index", key, true, 0) < 0)
            {
                // Without /Index the stream covers objects 0 to /Size - 1 as a single pair.
                index = new int[2];

                index[index.length - 2] = 0;
                index[index.length - 1] = PDFCommon.parseObjectAsInt(pdf, null, 0, xrefTrailer, "/Size", key, true);
                numIndices = 2;
            }
            else
            {
                // Each number needs at least a digit and a separator, so the text length halved
                // bounds the count; "[0 5 10 3]" has length 10, giving 5 slots with 4 used.
                indexLen = key.length / 2;
                index = new int[indexLen];
                numIndices = PDFCommon.parseIntArray(key.data, key.length, 0, index, indexLen, 0);
            }

            // For /Index [0 5 10 3] this makes sections (0, 5, indexBase 0) and (10, 3, indexBase
            // 5), so object 11 is entry 1 + 5 = 6 of the stream data.
            for (int i = 0; i + 1 < numIndices; i += 2)
            {
                newSection = new PdfXrefSection();
                newSection.next = null;
                newSection.streamData = PDFCommon.loadStreamBytes(pdf, 0, xrefTrailer, array, length);

                newSection.streamLength = length[0];
                newSection.firstObjNum = index[i + 0];
                newSection.objCount = index[i + 1];
                newSection.indexBase = base;
                base += newSection.objCount;
                newSection.typeFieldWidth = w0;
                newSection.offsetFieldWidth = w1;
                newSection.genFieldWidth = w2;
                
                // initialize the first section
                if (pdf.xrefSections == null)
                {
                    pdf.xrefSections = newSection;
                }
                else
                {
                    // otherwise link the new section into the list
                    if (section == null)
                    {
                        // section tracks the tail of the list; the walk to the end happens only on
                        // the first append in this call.
                        section = pdf.xrefSections;
                        while (section.next != null)
                            section = section.next;
                    }
                    // store the pointer to the next section
                    section.next = newSection;
                }
                section = newSection;

                /* KNOWN ISSUE
                   We do NOT check for the return value here */
            }
            
            J2C.pdfFree(index);
            J2C.pdfFree(array);
            J2C.pdfFree(length);
            PDFCommon.pdfFreePdfKey(key);

            /*  follow a chain of '/Prev' entries back to any previous
                cross reference stream objects */
            if ((val = PDFCommon.readPrevOffset(pdf, xrefTrailer, null)) < 0)
            {
            	xrefTrailer.next();
                J2C.pdfFree(buf);
                return 0;
            }
            // /Prev is taken relative to baseOffset, as the entry offsets are.
            offset = val + pdf.baseOffset;
            xrefTrailer.next();
        }
        return -1;
    }

    /**
     * Returns the index of the first "xref" at or after offset and before max, or -1. The compare
     * reads data[i + 3], so max must be at most data.length - 3.
     */
    public static int searchForXref(byte[] data, int offset, int max) throws java.io.IOException
    {
        int i;

        i = offset;
        while (i < max)
        {
            if ( data[i + 0] == 'x' && data[i + 1] == 'r' && data[i + 2] == 'e' && data[i + 3] == 'f'  )
                return i;
            i++;
        }
        return -1;
    }


    /**
     * This function searches for the cross reference table.  It also finds the location for the trailer and the object count.
     * It then follows any previous cross reference sections until all cross reference
     * sections have been scanned.
     */
    public static int load(PdfContext pdf, int offset) throws java.io.IOException
    {
        int         xref, len, r, p, start, old;
        GlyphState trailer = null;
        PDF_KEY      key     = null;
        PdfXrefSection  section = null;
        PdfXrefSection  loaded;
        int         newOffset;
        int         firstOffset;
        // allocate an XREF buffer, which will be used to store
        // the bytes returned from pdfRead()
        byte [] buf = PDFCommon.pdfNew(2660);
        xref = 0;
        newOffset = 0;
        old = 0;
        firstOffset = offset;
        do
        {
            len = PDFCommon.pdfRead(pdf, offset, buf, 0, 2560);
            if (len < 0)
            {
                J2C.pdfFree(buf);
                return -1;
            }
            // xrefs start with the keyword 'xref'
            start = PDFCommon.skipWhitespace (buf, len, 0);
            if ( buf[start + 0] == 'x' && buf[start + 1] == 'r' && buf[start + 2] == 'e' && buf[start + 3] == 'f'  )
            {
                xref = offset;
            }
           
            // or the keyword 'ref' (handles files where the 'x' of 'xref' is missing)
            else if ( buf[start] == 'r' && buf[start + 1] == 'e' && buf[start + 2] == 'f' )
            {
                // start now sits after "ref", so the skip below lands on the subsection header
                // just as it does after "xref".
                start = start + 3;
            }
            // if we do not find this token, then this file might be using the new xref stream objects
            else
            {
                // Also taken when neither keyword is present at all; any result other than a
                // failure at a nonzero offset is returned as is, including a failure at offset 0.
                r = loadXrefStream(pdf, offset);
                // If there is any problem, try to scan for the xref beginning.
                if ((r < 0) && (offset != 0))
                {
                	// On success start points at the found "xref" and parsing continues as a
                	// classic table.
                	start = searchForXref(buf, start, buf.length - 3);
                    if  (start < 0)
                    {
                    	J2C.pdfFree(buf);
    	                return -1;
                    }
                }
                else
                {
                    J2C.pdfFree(buf);
                    return r;
                }
            }
            // move past the keyword
            p = offset + PDFCommon.skipToNextToken(buf, len, start);
	    	// p is four keyword bytes and one separator past an "xref". If that equals the
	    	// previous table's start, /Prev has led back to the table just read, so stop.
	    	if ((p - 5) == old)
	    		return -1;
            while (true)
            {   
                // Each pass reads either the trailer keyword or one subsection header at p.
                len = PDFCommon.pdfRead(pdf, p, buf, 0, 2560);
                start = PDFCommon.skipWhitespace (buf, len, 0);
                int indexOfDelim = PDFCommon.findNextDelimiter(buf, len, start);
                // limit the keyword search to the next delimiter, if any
                if (indexOfDelim < 0)
                	indexOfDelim = len;
                
                // if we found either 'trailer' or 'railer' then we are done scanning
                if ( PDFCommon.findKeywordSkippingStrings(buf, indexOfDelim, start, "trailer") >= 0 
                   || PDFCommon.findKeywordSkippingStrings(buf, indexOfDelim, start, "railer") >= 0)
                	break;
                // otherwise load a section. sections are broken up by number (first number after xref) and count (number after first)
                if ((loaded = PdfXrefSection.loadSection(pdf, p)) == null)
                {
                	J2C.pdfFree(buf);
                	return -1;
                }
                // initialize the first section to point to the section we just loaded
                if (pdf.xrefSections == null)
                {
                	pdf.xrefSections = loaded;
                }
                else
                {
                    // otherwise link the new section into the list
                    if (section == null)
                    {
                    	section = pdf.xrefSections;
                        while (section.next != null)
                        	section = section.next;
                    }
                    // store the pointer to the next section
                    section.next = loaded;
                }
                // move our seek offset to the end of the section just loaded
                section = loaded;
                // The next subsection header follows the last entry. Starting at 2000 with 3
                // entries of 20 bytes, it is at 2060.
                p = section.offset + (section.objCount * section.entrySize);
            }
            
            // move just past the keyword 'trailer'
            start = PDFCommon.skipToNextToken(buf, len, start);
            // load the trailer
            trailer = new GlyphState(p + start);
            if (pdf.trailer == null)
                pdf.trailer = new GlyphState(p + start);
            key = pdfparse.newPdfKey();
            pdf.objectCount = PDFCommon.parseObjectAsInt(pdf, null, 0, pdf.trailer, "/Size", key, false);
            PDFCommon.pdfFreePdfKey(key);
            // get the location of the next xref  by searching for /Prev
            newOffset = PDFCommon.readPrevOffset(pdf, trailer, null);
            J2C.pdfFree(trailer);
            if (newOffset < 0)
            {
            	J2C.pdfFree(buf);
            	return 0;
            }
            // A /Prev pointing back to the first table would repeat the whole chain.
            if (newOffset == firstOffset)
            {
                J2C.pdfFree(buf);
                return 0;
            }
            offset = newOffset;
            old = xref;

        } while (true);
    }

    /**
     * This function is responsible for freeing all object streams cached by the PDF_Context structure pointed to by pdf.
     */
    public static void pdfFreeObjectStreams(PdfContext pdf)
    {
        int i;

        if (pdf.streamData == null) return;
        for (i = 0; i < 500; i++)
        	if (pdf.streamData[i] != null)
        		J2C.pdfFree(pdf.streamData[i]);
        if (pdf.streamData != null)
        {
            J2C.pdfFree(pdf.streamData);
            J2C.pdfFree(pdf.objNums);
            J2C.pdfFree(pdf.dataOffsets);
            J2C.pdfFree(pdf.firstOffsets);
            J2C.pdfFree(pdf.entryCounts);
        }
    }


    /**
     * This function searches the cached object streams to find the corresponding objNum that is passed. <br>
     * If the objNum is found, the search structure's gs will be updated to contain all of the object stream's information
     * that is used later.
     */
    static boolean findCachedObject(PdfContext pdf, int objNum, GlyphState gs)
    {
        int	i;

        // Allocated on first lookup. cacheObjectStream indexes these arrays without checking them,
        // so a lookup must come first.
        if (pdf.streamData == null)
        {
            pdf.streamData = J2C.new2DByteArray(500);
            pdf.objNums = new int[500];
            pdf.dataOffsets = new int[500];
            pdf.firstOffsets = new int[500];
            pdf.entryCounts = new int[500];
        }
        for (i = 0; i < 500; i++)
            if (pdf.objNums[i] == objNum)
            {
                // gs.offset is the decoded length of the stream rather than a position, gs.size is
                // /First (where object data starts within it) and gs.count is /N.
                gs.data = pdf.streamData[i];
                gs.flags = pdf.objNums[i];
                gs.offset = pdf.dataOffsets[i];
                gs.size = pdf.firstOffsets[i];
                gs.count = pdf.entryCounts[i];

                return true;
            }
        return false;
    }

    /**
     * This function loads the specified object stream into the cache.
     * After the stream is loaded, gs contains information regarding the stream loaded.
     */
    public static void cacheObjectStream(PdfContext pdf, int objNum, GlyphState gs) throws java.io.IOException
    {
        GlyphState   stream = null;
        int         i;
        int[]      array  = null;
        int[]	    length = null;
        PDF_KEY      key    = null;

        // Takes the first empty slot of the 500; once all are used, slot 0 is replaced.
        for (i = 0; i < 500; i++)
            if (pdf.streamData[i] == null) break;
        if (i >= 500)
            i = 0;

        // load the stream from the file or cache it from an object stream
        array = J2C.newIntArray(1);
        length = J2C.newIntArray(1);
        stream = pdfGetOffset(pdf, objNum);
        // get the stream length
        key = pdfparse.newPdfKey();
        pdf.objNums[i] = gs.flags = objNum;
        pdf.firstOffsets[i] = gs.size = PDFCommon.parseObjectAsInt(pdf, null, 0, stream, "/First", key, true);
        pdf.entryCounts[i] = gs.count = PDFCommon.parseObjectAsInt(pdf, null, 0, stream, "/N", key, true);
        pdf.streamData[i] = gs.data = PDFCommon.loadStreamBytes(pdf, objNum, stream, array, length);
        pdf.dataOffsets[i] = gs.offset = length[0];
        /* KNOWN ISSUE
           We do NOT check for the return value here */
        // clean up
        PDFCommon.pdfFreePdfKey(key);
        stream.next();
        J2C.pdfFree(array);
        J2C.pdfFree(length);
    }

    /**
     * This function searches the specified section for the given objNum.  If it finds the objNum then it fills in gs with
     * the offset where the object is at, and then returns true.  Otherwise it returns false.
     */
    public static boolean pdfGetXrefStreamOffset(PdfContext pdf, PdfXrefSection section, int objNum, GlyphState gs) throws java.io.IOException
    {
        int offset, foffs, goffs;
        int type, val;
        int i = 0, w;

        // w is at most the sum of the three widths; the offset bounds below are checked as a long
        // so the sum cannot wrap.
        if (section.typeFieldWidth < 0 || section.offsetFieldWidth < 0 || section.genFieldWidth < 0)
            return false;
        // calculate offset of 'type' into data
        w = section.typeFieldWidth + section.offsetFieldWidth + section.genFieldWidth;
        // Entry index within streamData: object 11 in a section starting at 10 with indexBase 5 is
        // entry 6, at byte 6 * w.
        offset = (objNum - section.firstObjNum + section.indexBase) * w;
        if (offset < 0 || (long) offset + w > section.streamData.length)
            return false;
        // calculate the offsets of the fields within the section
        foffs = offset + section.typeFieldWidth;
        goffs = foffs + section.offsetFieldWidth;

        // read entry type (0 = free, 1 = full object, 2 = compressed)
        type = val = 0;
        // A type width of 0 means every entry is type 1.
        if (section.typeFieldWidth == 0)
            type = 1;
        // Fields are big-endian: bytes 01 2C read as 300.
        if (section.typeFieldWidth > 0)
            type = (type << 8) | (section.streamData[offset + 0] & 0xff);
        if (section.typeFieldWidth > 1)
            type = (type << 8) | (section.streamData[offset + 1] & 0xff);
        if (section.typeFieldWidth > 2)
            type = (type << 8) | (section.streamData[offset + 2] & 0xff);
        if (section.typeFieldWidth > 3)
            type = (type << 8) | (section.streamData[offset + 3] & 0xff);
        // ignore the field if its free
        if (type == 0) return false;

        // next read the value
        if (section.offsetFieldWidth > 0)
            val = (val << 8) | (section.streamData[foffs + 0] & 0xff);
        if (section.offsetFieldWidth > 1)
            val = (val << 8) | (section.streamData[foffs + 1] & 0xff);
        if (section.offsetFieldWidth > 2)
            val = (val << 8) | (section.streamData[foffs + 2] & 0xff);
        if (section.offsetFieldWidth > 3)
            val = (val << 8) | (section.streamData[foffs + 3] & 0xff);
        if (section.offsetFieldWidth > 4)
            val = (val << 8) | (section.streamData[foffs + 4] & 0xff);
        if (section.offsetFieldWidth > 5)
            val = (val << 8) | (section.streamData[foffs + 5] & 0xff);
        if (section.offsetFieldWidth > 6)
            val = (val << 8) | (section.streamData[foffs + 6] & 0xff);
        if (section.offsetFieldWidth > 7)
            val = (val << 8) | (section.streamData[foffs + 7] & 0xff);
        if (section.offsetFieldWidth > 8)
            val = (val << 8) | (section.streamData[foffs + 8] & 0xff);
        // if a full object entry, then fill in the object reference
        if (type == 1)
        {
            // For type 1, val is a file offset. For type 2, val is the number of the object stream
            // and i is the object's index in it.
            gs.id = val + pdf.baseOffset;
            return true;
        }
        // types other than compressed objects are not handled
        else if (type > 2) return false;

        // read the index of the object within the object stream
        if (section.genFieldWidth > 0)
            i = section.streamData[goffs + 0] & 0xff;
        if (section.genFieldWidth > 1)
            i = i << 8 | section.streamData[goffs + 1] & 0xff;
        if (section.genFieldWidth > 2)
            i = i << 8 | section.streamData[goffs + 2] & 0xff;
        if (section.genFieldWidth > 3)
            i = i << 8 | section.streamData[goffs + 3] & 0xff;
        // flag that the stream has been allocated
        gs.alloc = true;

        // try to find this object stream in the the cache
        if (!findCachedObject(pdf, val, gs))
            cacheObjectStream(pdf, val, gs);

        // get the object within the stream (i is the stream index, without the offset added in)
        foffs = goffs = val = 0;
        // The header of an object stream is "num offset" pairs before /First. With /First 20 and
        // header "5 0 7 35", index 0 gives gs.id 20 and gs.other 35. With no index field, the
        // object starts at /First and runs to the end of the data.
        if (section.genFieldWidth > 0)
        {
            val = 0;
            // Each pass skips one pair; reaching /First means the index is past the header.
            for (int n = 0; n < i; n++)
            {
                if (val >= gs.size)
                    return false;
                offset = PDFCommon.skipToNextToken(gs.data, gs.offset, val);
                val = PDFCommon.skipToNextToken(gs.data, gs.offset, offset);
            }
            offset = PDFCommon.parseInt(gs.data, gs.offset, val);
            goffs = PDFCommon.skipToNextToken(gs.data, gs.offset, val);
            val = PDFCommon.parseInt(gs.data, gs.offset, goffs);

            goffs = PDFCommon.skipToNextToken(gs.data, gs.offset, goffs);
            offset = PDFCommon.skipToNextToken(gs.data, gs.offset, goffs);
            foffs = PDFCommon.parseInt(gs.data, gs.offset, offset);
        }

        // adjust offset of object within stream
        gs.id = gs.size + val;
        // the length is the difference between this entry and the next entry
        if (foffs > 0 && (foffs - val) > 0)
            gs.other = foffs - val;
        // or the entire stream
        else
            gs.other = gs.offset - gs.size - val;
        // indicate that the return value has data loaded
        return true;
    }

    /**
     * The object objNum inside the object stream streamNum, found through the stream's "number offset"
     * pairs (as pdfGetXrefStreamOffset fills gs for a compressed entry), or null when it is not there.
     */
    static GlyphState objectInStream(PdfContext pdf, int streamNum, int objNum) throws java.io.IOException
    {
        // Finds objNum by scanning up to /N pairs within the first /First bytes. A slot that was
        // never filled also matches object number 0, so missing data forces a load.
        GlyphState gs = new GlyphState();
        gs.tag = objNum;
        gs.alloc = true;
        if (!findCachedObject(pdf, streamNum, gs) || gs.data == null)
            cacheObjectStream(pdf, streamNum, gs);
        if (gs.data == null)
            return null;
        int pos = 0;
        for (int n = 0; n < gs.count && pos < gs.size; n++)
        {
            int num = PDFCommon.parseInt(gs.data, gs.offset, pos);
            pos = PDFCommon.skipToNextToken(gs.data, gs.offset, pos);
            int off = PDFCommon.parseInt(gs.data, gs.offset, pos);
            pos = PDFCommon.skipToNextToken(gs.data, gs.offset, pos);
            if (num != objNum)
                continue;
            // the object runs to the next one's offset, or the last one to the end of the stream
            int next = n + 1 < gs.count ? PDFCommon.parseInt(gs.data, gs.offset, PDFCommon.skipToNextToken(gs.data, gs.offset, pos)) : 0;
            // With /First 30 and header "12 0 15 48", object 15 gets id 78 and runs to the end
            // (gs.offset - 78), while object 12 gets a length of 48.
            gs.id = gs.size + off;
            gs.other = next > off ? next - off : gs.offset - gs.id;
            return gs;
        }
        return null;
    }

    /**
     * This function searches for the offset that the obj num is stored in.
     * First, this function searches the offset table to see if the gs is already stored. 
     * If it is not in the offset table then the object offset is loaded from the PDF file.
     */
    public static GlyphState pdfGetOffset(PdfContext pdf, int objnum) throws java.io.IOException
    {
        // try to get the object from the cached offset table
        int r;
        byte [] b = null;
        GlyphState gs;
        PdfXrefSection section;

        // Once a rebuilt offset table exists, it replaces the xref sections for every lookup.
        if (pdf.offsetTable != null)
        {
            if (objnum < 0 || objnum >= pdf.offsetTable.length)
                return null;
            // a rebuilt table points an object kept in an object stream at the stream (its number negated)
            if (pdf.offsetTable[objnum] < 0)
                return objectInStream(pdf, -pdf.offsetTable[objnum], objnum);
            return new GlyphState(pdf.offsetTable[objnum]);
        }
        // Sections are searched in load order, newest first along /Prev, so the first section
        // covering objnum decides. If it has no usable entry, the result is null and older
        // sections are not tried.
        section = pdf.xrefSections;

        // set gs name to the object number being searched for
        gs = new GlyphState();
        gs.tag = objnum;

        // search in each xref section until the object found
        while (section != null)
        {
            // object in this section?
            if (section.firstObjNum <= objnum && objnum < (section.firstObjNum + section.objCount))
            {
                // handle objects contained within xref streams
                // if there is stream data referenced then this object is within and is from the new format
                if (section.streamData != null)
                {
                	if (PdfXrefSection.pdfGetXrefStreamOffset(pdf, section, objnum, gs))
                		// retrieve the offset within the data
                		return gs;
                	else										
                	{
                		// not in the xref stream
                		gs.next();
                		return null;
                	}
                }
                // otherwise load the objects offset from the file
                else
                {
                    // the object is not held in an object stream
                    gs.alloc = false;
                    // get the byte data offset for the object
                    r = objnum - section.firstObjNum;
                    // Entries are fixed size, so entry r starts at offset + r * entrySize. Its
                    // first 10 digits, as in "0000012345 00000 n", give 12345 + baseOffset.
                    r = section.offset + (r * section.entrySize);
                    b = new byte[section.entrySize];
                    if (PDFCommon.pdfRead(pdf, r, b, 0, section.entrySize) != section.entrySize)
                    {
                    	gs.next();
                    	return null;
                    }
                    // store the offset into the return value in 'id'
                    gs.id = PDFCommon.parseInt(b, section.entrySize, 0) + pdf.baseOffset;
                    J2C.pdfFree(b);
                    return gs;
                }
            }
            section = section.next;
        }
        // no match found
        gs.next();
        return null;
    }

    public static int pdfFreeXrefSections(PdfContext pdf)
    {
        PdfXrefSection section = pdf.xrefSections, next = null;

        while (section != null)
        {
            if (section.streamData != null)
                J2C.pdfFree(section.streamData);

            next = section;
            section = section.next;
            next.release();
        }
        return -12;
    }


    /**
     * This structure is used to store the XREF object. It can be assumed safely that there is an xref location for every obj num.  
     * If the xref could not read the offset for an object, zero will be stored there.  Also note that this will start at zero.
     */
    public static int[] loadXRefOffsets(PdfContext pdf) throws java.io.IOException
    {
        int num, pos, x, i;
        int  end, spot;  
        byte [] buf = null;
        int[]  offsets   = null; 
        PDF_KEY xref = null;
        PdfXrefSection ref;

        if (pdf.xrefSections.next == null)
        {
            offsets = new int[pdf.xrefSections.objCount];
            num = pdf.xrefSections.objCount * pdf.xrefSections.entrySize * 2;
            buf = J2C.newByteArray(num + 100);
            x = PDFCommon.pdfRead(pdf, pdf.xrefSections.offset, buf, 0, num);
            // parse the xref table for offsets
            pos = pdf.xrefSections.entrySize;
            i = 0;
            while (i < pdf.xrefSections.objCount)
            {
                offsets[i] = PDFCommon.parseInt(buf, x, pos);
                pos += pdf.xrefSections.entrySize;
                i++;
            }
            // clean up
            J2C.pdfFree(buf);
            return offsets;
        }
    
        // otherwise the PDF file contains multiple xref sections. so we build
        // an array of all object offsets and flag all unused object addresses as 0

        // allocate the return array
        xref    = pdfparse.newPdfKey();
        pos     = 0;
        ref     = pdf.xrefSections;
        
        // Offsets are indexed by object number and sized by the first trailer's /Size; a negative
        // /Size gives an empty array.
        num = PDFCommon.parseObjectAsInt(pdf, null, 0, pdf.trailer, "/Size", xref, false);
        PDFCommon.pdfFreePdfKey(xref);
        if (num < 0)
            num = 0;
        offsets = J2C.newIntArray(num);
        for (i = 0; i < num; i++)
        	offsets[i] = 0;

        // fill in the offsets by iterating through all xref sections
        ref = pdf.xrefSections;
        while (ref != null)
        {
            // skip a section that holds only object 0
            if (ref.firstObjNum > 0 || ref.objCount > 1)
            {
                // Reads from the section start up to the first trailer's position. A section
                // placed after that trailer reads nothing.
                end = pdf.trailer.id - ref.offset;
                if (end < 0)
                    end = 0;
                buf = J2C.newByteArray(end + 100);
                x = PDFCommon.pdfRead(pdf, ref.offset, buf, 0, end);
                i = num = 0;
                // read the data for this section
                while (i < ref.objCount)
                {
                    // Entry i of this section begins at i * entrySize from its start.
                    spot = PDFCommon.parseInt(buf, x, num);
                    // store the offset into the global array
                    int slot = i + ref.firstObjNum;
                    // Only empty slots are filled, so the section met first keeps its offset over
                    // older ones; non-positive offsets are never stored.
                    if (slot >= 0 && slot < offsets.length && offsets[slot] == 0)
                        if (spot > 0)
                        	offsets[slot] = spot;
                    num += ref.entrySize;
                    i++;
                }
                // clean up
                J2C.pdfFree(buf);
                buf = null;
            }
            ref = ref.next;
        }

        // return the offsets
        return offsets;
    }

    void release ()
    {
        
    }
}
