/*
 * Turns a line-oriented, keyword-tagged description of a page into the parts of a PDF page: a
 * Deflate-compressed content stream, font dictionaries and image XObjects. parseDocument must run
 * first; it checks the %%SOF and %%EOF markers and fills the page size, the font chain and the
 * bitmap chain on the shared SNBD_DOCSTREAM. writeContentStream then walks the '/' and '%' tokens,
 * turns each into PDF operators appended to the docstream's growable deflate buffer, and at the
 * end compresses that buffer to the output handle. writeFontObject and writeImageObject look up
 * the nth chain entry and write its dictionary lines straight to the output through writeString.
 * The drawing helpers share the start_text flag, the begin_path flag, the current position and the
 * stroke and fill colors kept on the docstream.
 */
package com.quanelix.rastermaster;

import Snow.SNBD_BITMAP_CHAIN;
import Snow.SNBD_DOCSTREAM;
import Snow.SNBD_FONT_CHAIN;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.zip.Deflater;

/**
 * Has no fields of its own; every method is static and keeps its state on the SNBD_DOCSTREAM
 * passed in, so calls share state only through that object.
 */
public final class pdf_vect  {

    /**  
     * initialize the deflate output buffer */
    static int initDeflateBuffer(SNBD_DOCSTREAM docstr) {
        // Sets the write position back to zero and allocates a fresh buffer of
        // docext.SNBDDOC_EXTRACT_INIT bytes, so content appended earlier is dropped; appendBytes
        // reads the buffer's length and needs it to exist before its first call.
        docstr.setDeflatePos(0);
        docstr.setDeflatePtr( new byte[docext.SNBDDOC_EXTRACT_INIT] );
        if (null == docstr.getDeflatePtr() ) {
            return (-1);
        }
        return (0);

    }

    /**   
     * write data to the content output buffer, growing it when needed */
    static int appendBytes(SNBD_DOCSTREAM docstr, byte[] curr_ptr, int offset, int curr_len) {
        byte[] newptr = null;
        // Grows when fewer than curr_len + 128 bytes would stay free after the write. Example: a
        // 1000-byte buffer at position 800 receiving 100 bytes fails 800 <= 772, so a 1000 + 100 +
        // 8192 = 9292-byte buffer replaces it.
        if( docstr.getDeflatePos() > (docstr.getDeflatePtr().length - curr_len - 128)) {
            newptr = new byte[docstr.getDeflatePtr().length + curr_len + 8*1024];
            // Only the first getDeflatePos() bytes hold content, so only they are carried into the
            // larger buffer.
            System.arraycopy(docstr.getDeflatePtr(), 0, newptr, 0, docstr.getDeflatePos());
            docstr.setDeflatePtr(newptr); }
        // The position then advances by curr_len; the bytes past it stay unused until the next
        // append, and the method reports 0 in every case.
        System.arraycopy(curr_ptr, offset, docstr.getDeflatePtr(), docstr.getDeflatePos(), curr_len);
        docstr.setDeflatePos( docstr.getDeflatePos() + curr_len);
        return (0);
    }

    /**   
     * parse the user data into data structures */
    static int parseDocument(SNBD_DOCSTREAM docstr) {
        int offset, rc;
        // The %%SOF marker must begin within the first 500 bytes; matchesAt returns false on a
        // match, hence the negations in both scans. Without the marker the method returns -3
        // before anything else is read.
        byte[] sptr = docstr.getSptr();
        /* First, make sure the user stream contains pdf data */
        for(offset = 0; offset < 500; offset++) {
            if( (sptr[offset] == '%') && !matchesAt("%%SOF", sptr, offset, 5)) break;
        }
        if(offset == 500) return(-3);

        // This scan has no bound of its own, so the data must hold %%EOF after %%SOF; slength
        // becomes the index of the marker's first '%'.
        for ( ; ; offset++) {
            if((sptr[offset] == '%') && !matchesAt("%%EOF", sptr, offset, 5))  break;
        }
        
        docstr.setSlength(offset);

        // INITIALIZE GLOBAL VALUES
        docstr.setFontAngleRelativeToPage(0);
        // Cleared before any content is written, so a Line token outside a StartPath/EndPath pair
        // sets its own stroke color and paints itself.
        docstr.begin_path = 0;

        // Page size, fonts and images are read in that order, each from the start of the buffer,
        // and the first negative result is returned unchanged; the content and object writers rely
        // on the chains built here.
        rc = readPageSize(docstr);
        if (rc < 0) return(rc);
        rc = readFonts(docstr, docstr.getPage());
        if (rc < 0) return(rc);
        rc = readImages(docstr, docstr.getPage());
        if (rc < 0) return(rc);

        return (0);
    }

    /** 
     * walk the user data tokens, write the page content stream compressed to the output
     * @return the number of compressed bytes written */
    static int writeContentStream(SNBD_DOCSTREAM docstr) {
        int tokenSize;
        boolean isRedaction;
        int bcount, rectOffset, imageOffset;
        // One-element arrays serve as output parameters for findKeyValue and readStreamData.
        int[] pd_length = new int[1];
        int c;
        byte[] token = new byte[40];
        int[] tokenlength = new int[2];
        // Receives the numbers of each token line; it is not cleared between tokens, so a value
        // missing from a line leaves the number read for an earlier token in its slot.
        double numlist[] = new double[8];
        int def_length;
        // Holds the text between SOT or SOTU and %%EOT; readStreamData drops text beyond these
        // 5000 bytes.
        byte[] path_data = new byte[5000];
        int offset;
        boolean HexFlag;

        // No BT is open when the walk starts; the helpers test and flip this flag to keep text and
        // graphics operators apart.
        docstr.setStart_text(0);

        byte[] sptr = docstr.getSptr();
        byte[] append_ptr = null;
        // The buffer is created only on first use, so content already in an existing buffer stays
        // in front of this page's operators and is compressed with them.
        if (null == docstr.getDeflatePtr()) {
            initDeflateBuffer(docstr);
        }

        /* deflater to compress the content stream */
        Deflater deflater = new Deflater();
        deflater.reset();

        // walk through the stream, searching for tokens that start after '/' or '%'
        bcount = 0;
        offset = 0;
        // The walk covers the whole user buffer, not only up to the slength found by
        // parseDocument; a %%EOF token ends it early.
        def_length = docstr.getSptr().length;
        // Each pass skips to the next '/' or '%' and then past the whole run of them, so both
        // '/Line' and '%%EOT' leave offset on the first letter of the keyword.
        while (offset < def_length) {
            while (sptr[offset] != '/' && sptr[offset] != '%' && offset < def_length) offset++;
            if (offset >= def_length) { break; }
            while ((sptr[offset] == '/' || sptr[offset] == '%') && offset < def_length) offset++;
            if (offset >= def_length) { break; }
            // Dispatch is on that first letter; each case then compares the full keyword with
            // matchesAt, and a keyword matching none is passed over without output.
            switch (sptr[offset]) {
                case 'C':   // Curve or Color
                    // Curve carries six numbers: the start point, a second control point and the
                    // end point; curveTo also uses the start as the first Bezier control point.
                    if (!matchesAt("Curve", sptr, offset, 5)) {
                        offset = readStreamData(sptr, offset, numlist, null, tokenlength, 1);
                        docstr.setXpos(numlist[0]);
                        docstr.setYpos(numlist[1]);
                        docstr.setXsize(numlist[2]);
                        docstr.setYsize(numlist[3]);
                        docstr.setXd(numlist[4]);
                        docstr.setYd(numlist[5]);

                        curveTo(docstr);
                    } else if (!matchesAt("Color", sptr, offset, 5)) {
                        // Color sets the components used for lines and text, on a 0-255 scale;
                        // fractions are cut off by the int casts.
                        offset = readStreamData(sptr, offset, numlist, null, tokenlength, 1);
                        docstr.setRed((int)numlist[0]);
                        docstr.setGreen((int)numlist[1]);
                        docstr.setBlue((int)numlist[2]);
                    }
                    break;

                case 'D':   // DrawImage
                    // Images are drawn in the order readImages chained their /Image entries: the
                    // first DrawImage uses entry 0, the second entry 1, and bcount advances even
                    // when drawImage returns -1.
                    if (!matchesAt("DrawImage", sptr, offset, 9) ) {
                        offset = readStreamData(sptr, offset, numlist, null, tokenlength, 1);
                        docstr.setXpos(numlist[0]);
                        docstr.setYpos(numlist[1]);
                        docstr.setXsize(numlist[2]);
                        docstr.setYsize(numlist[3]);
                        drawImage(docstr, bcount);
                        bcount++;
                    }
                    break;

                case 'E':   // EOT or EOF or EndPath
                    // EOT closes a text block whose text readStreamData has already copied, so
                    // only the keyword is skipped here.
                    if ( !matchesAt("EOT", sptr, offset, 3) ) {
                        offset += 3;
                        break;
                    }

                    // EOF ends the walk by moving offset to the buffer length, so nothing after it
                    // is processed.
                    if (!matchesAt("EOF", sptr, offset, 3) ) {
                        offset = def_length;
                        break;
                    }

                    // EndPath clears begin_path, writes the Color components as the fill color
                    // through setDefaultColor, then b, which closes, fills and strokes the path
                    // built since StartPath.
                    if (!matchesAt("EndPath", sptr, offset, 7)) {
                        offset += 7;

                        docstr.begin_path = 0;
                        setDefaultColor(docstr);

                        closePath(docstr);
                    }
                    break;

                case 'F':   // Font or FilledRectangle or FillColor
                    // The byte after "Font" decides the case: a space, '=' or line end sorts at or
                    // below 'A' and marks the bare Font token, which selectFont handles; keys such
                    // as FontHeight or FontName have a letter there and are only skipped.
                    if ( (sptr[offset] == 'F') && !matchesAt("Font", sptr, offset, 4) ) {
                        if ( sptr[offset+4] <= 'A') {
                            // select the font and font height
                            offset = selectFont(docstr, offset);
                        }
                        else {
                            offset += 4;
                        }
                        break;
                    }

                    // FilledRectangle reads x, y, width, height and a stroke width that falls back
                    // to 1 when not positive, then paints a filled rectangle in the fill color.
                    if ( !matchesAt("FilledRectangle", sptr, offset, 15) ) {
                        offset = readStreamData(sptr, offset, numlist, null, tokenlength, 1);
                        docstr.setXpos(numlist[0]);
                        docstr.setYpos(numlist[1]);
                        docstr.setXsize(numlist[2]);
                        docstr.setYsize(numlist[3]);

                        if (numlist[4] > 0) 
                            docstr.setStrokeWidth((float) numlist[4]);
                        else 
                            docstr.setStrokeWidth(1);

                        setFillColor(docstr);

                        fillRectangle(docstr);
                        break;
                    }

                    // FillColor only stores the 0-255 fill components; they take effect at the
                    // next setFillColor call made by a filled shape or path.
                    if ( !matchesAt("FillColor", sptr, offset, 9) ) {
                        offset = readStreamData(sptr, offset, numlist, null, tokenlength, 1);
                        docstr.setFillRed((int) numlist[0]);
                        docstr.setFillGreen((int) numlist[1]);
                        docstr.setFillBlue((int) numlist[2]);
                        break;
                    }
                    break;

                case 'I':   // Image
                    // An Image entry carries its bytes inline in the user buffer, so the walk
                    // jumps forward by its /Length to keep those bytes from being read as tokens.
                    if ( !matchesAt("Image", sptr, offset, 5) ) {
                        // skip over the image data, so its bytes are not read as tokens
                        imageOffset = findKeyValue(docstr, "/Length", offset, token, pd_length);

                        // pd_length[0] is -1 when no /Length follows; offset then stays on the
                        // keyword letter and the next pass moves on to the next '/' or '%'.
                        if (pd_length[0] >= 0) {
                            // the length was stored as a string, skip over it too
                            tokenSize = 0;
                            while (token[tokenSize] != '\0') tokenSize++;

                            // findKeyValue returns the offset at the end of the /Length line, and
                            // the value's character count is added on top of the length itself.
                            // Example: '/Length 1200' moves offset to that line end plus 4 plus
                            // 1200.
                            offset = imageOffset + tokenSize + snbddoc_atoi(token);
                        }
                    }
                    break;

                case 'L':   // Line
                    // Line reads an end point and a width (1 when not positive) and draws from the
                    // current point, which Moveto, a shape or an earlier Line left behind.
                    if (!matchesAt("Line", sptr, offset, 4) ) {
                        offset = readStreamData(sptr, offset, numlist, null, tokenlength, 1);
                        docstr.setXpos(numlist[0]);
                        docstr.setYpos(numlist[1]);

                        if (numlist[2] > 0) 
                            docstr.setStrokeWidth((float) numlist[2]);
                        else 
                            docstr.setStrokeWidth(1);

                        // within a path, the stroke color is not changed
                        if (docstr.begin_path == 0) setStrokeColor(docstr);

                        strokeLine(docstr); 
                    }
                    break;

                case 'M':   // Moveto
                    if (!matchesAt("Moveto", sptr, offset, 6) ) {
                        // Moveto starts a new subpath and makes its point the current position.
                        offset = readStreamData(sptr, offset, numlist, null, tokenlength, 1);
                        docstr.setXpos(numlist[0]);
                        docstr.setYpos(numlist[1]);
                        moveTo(docstr);
                    }
                    break;

                case 'P':   // Path or PageRotate
                    // The Path line gives the fill flag, stroke flag and width; readStreamData
                    // returns the offset of that line's end, where writePathOperators starts
                    // reading operator letters, and the offset it returns resumes the walk.
                    if (!matchesAt("Path", sptr, offset, 4) ) {
                        // "Path fill stroke width" followed by the path operators
                        offset = writePathOperators(docstr, numlist, sptr, readStreamData(sptr, offset, numlist, null, tokenlength, 0));
                        break;
                    }

                    // PageRotate stores the angle that writeTextShow reads, so only text written
                    // afterwards is turned with the page.
                    if (!matchesAt("PageRotate", sptr, offset, 10) ) {
                        offset = readStreamData(sptr, offset, numlist, null, tokenlength, 0);
                        docstr.setFontAngleRelativeToPage((int)numlist[0]);
                    }
                    break;

                case 'R':   // RedactionRectangle or Rectangle or RoundRectangle
                    // A second letter 'e' covers both RedactionRectangle and Rectangle, leaving
                    // 'o' for RoundRectangle.
                    if (sptr[offset+1] == 'e') {
                        // rectOffset keeps the keyword position because readStreamData moves
                        // offset to the line end before the keyword is tested again.
                        isRedaction = !matchesAt("RedactionRectangle", sptr, offset, 18);

                        rectOffset = offset;
                        offset = readStreamData(sptr, offset, numlist, null, tokenlength, 1);

                        // A redaction box is moved 3 units right before it is filled; other
                        // rectangles use the values as read.
                        if (isRedaction) {
                            docstr.setXpos(numlist[0]+3);
                        } else {
                            docstr.setXpos(numlist[0]);
                        }
                        docstr.setYpos(numlist[1]);
                        docstr.setXsize(numlist[2]);
                        docstr.setYsize(numlist[3]);

                        // Rectangle is stroked in the stroke color and RedactionRectangle filled
                        // in the fill color; any other keyword starting with 'Re' consumes its
                        // numbers and draws nothing.
                        if (!matchesAt("Rectangle", sptr, rectOffset, 9) ) {
                            setStrokeColor(docstr);
                            strokeRectangle(docstr);
                        } else if (isRedaction) {
                            setFillColor(docstr);
                            fillRectangle(docstr);
                        }
                        break;
                    }

                    // RoundRectangle takes eight values, in the order writeRoundRectangle
                    // documents.
                    if (!matchesAt("RoundRectangle", sptr, offset, 14) ) {
                        offset = readStreamData(sptr, offset, numlist, null, tokenlength, 1);
                        writeRoundRectangle(docstr, numlist);
                    }
                    break;

                case 'S':   // StartPath, SOT or SOTU
                    // matchesAt returns true on a mismatch, so this branch runs only when the
                    // keyword is neither SOTU nor SOT; since "SOT" also equals the first three
                    // bytes of "SOTU", SOTU reaches the text code below as well.
                    if ( matchesAt("SOTU", sptr, offset, 4) && matchesAt("SOT", sptr, offset, 3) ) {
                        if (!matchesAt("StartPath", sptr, offset, 9) ) {
                            offset += 9;

                            // set the begin path flag, so lines don't set the stroke color
                            docstr.begin_path = 1;
                        }
                        break;
                    }

                    // text follows until %%EOT, SOTU marks two-byte text written as hex
                    HexFlag = sptr[offset+3] == 'U';
                    // Text mode of readStreamData copies everything up to %%EOT into path_data and
                    // returns the offset of the last kept text byte, so the %%EOT token is found
                    // on the next pass.
                    offset = readStreamData(sptr, offset, numlist, path_data, tokenlength, 1);

                    tokenSize = tokenlength[0];
                    if (0 < tokenSize) {
                        // Text is placed at the current position, which Xpos and Ypos tokens or
                        // the last drawn shape set, and is painted with the Color components
                        // written as a fill color.
                        docstr.setXpos(docstr.getCur_xpos());
                        docstr.setYpos(docstr.getCur_ypos());
                        docstr.setData_ptr(path_data);
                        docstr.setData_length(tokenSize);

                        setNonStrokeColor(docstr);
                        writeTextShow(docstr, HexFlag);
                    }
                    break;

                case 'X':   // Xpos
                    // Xpos and Ypos only move the current position and write no operator; the next
                    // text run, or curveTo's moveto test, picks them up.
                    if (!matchesAt("Xpos", sptr, offset, 4)) {
                        offset = readStreamData(sptr, offset, numlist, null, tokenlength, 1);
                        docstr.setCur_xpos(numlist[0]);
                    }
                    break;

                case 'Y':   // Ypos
                    if (!matchesAt("Ypos", sptr, offset, 4)) {
                        offset = readStreamData(sptr, offset, numlist, null, tokenlength, 1);
                        docstr.setCur_ypos(numlist[0]);
                    }
                    break;

                default:
                    break;  // unrecognized token is not fatal, we will continue
            }	// end of processing tokens

        }	//end of walking through the stream

        // mark the end of the text, if we added any
        if (docstr.getStart_text() == 1) {
            // A BT left open by the last text token is closed, so the content stream ends outside
            // a text object.
            append_ptr = new String("ET\n").getBytes();
            appendBytes(docstr, append_ptr, 0, append_ptr.length);
        }

        // compress the content stream we have created 
        deflater.setInput(docstr.getDeflatePtr(), 0, docstr.getDeflatePos());
        // finish marks the end of input, so deflate flushes all remaining data and the checksum.
        deflater.finish();
        int compressedDataLength = 0;
        // Sized at the uncompressed length plus 128 bytes; deflate is called until it returns no
        // bytes, and compressedDataLength adds up what each call returned.
        byte[] output = new byte[docstr.getDeflatePos() + 128];       // slightly bigger than the input
        do {
            c = deflater.deflate( output);
            compressedDataLength += c;

            if( c <= 0) {
                break;
            }
        } while( true );

        // write content stream, compressed, to the new file
        docstr.getFh().writeFully(output, 0, compressedDataLength);

        // The result is the number of compressed bytes just written to the output handle.
        return (compressedDataLength);
    }

    /**   
    * writePathOperators()
    * inPathData holds: fill flag (1 if filled), stroke flag (1 if stroked), stroke width.
    * Operators are M (moveto), L (lineto), C (curveto) and Z (close); the path ends at Z or the next '/'.
    * @return the offset after the path
    */
    static int writePathOperators(SNBD_DOCSTREAM docstr, double[] inPathData, byte[] sptr, int inPathDataLength) {
        int pathEndOffset;
        boolean done;
        float strokeWidth;
        double numbers[] = new double[8];
        int def_length = sptr.length;
        String sentinel_ptr, fill_ptr, stroke_ptr, both_ptr;
        double page_height = docstr.getPage_height();

        done = false;
        // inPathData is writeContentStream's numlist: [0] fill flag, [1] stroke flag, [2] width;
        // only the value 1 counts as set.
        strokeWidth = (float) inPathData[2];

        // write q (save) and Q (restore) around the changes to the graphics state
        sentinel_ptr = "q ";
        fill_ptr = new String(" f Q\n");
        stroke_ptr = new String(" S Q\n");
        both_ptr = new String(" B Q\n");
        // The painting suffixes written later each end in Q, restoring the state saved by this q
        // together with the path's color and width changes.
        appendBytes(docstr, sentinel_ptr.getBytes(), 0, sentinel_ptr.length());

        // The scan starts at the end of the Path line and stops at the next '/' or after a Z;
        // spaces, line ends and other bytes fall through to the default case.
        for (pathEndOffset = inPathDataLength; (pathEndOffset < def_length) && (!done); pathEndOffset++) {

            switch (sptr[pathEndOffset]) {
                case '/':
                    // reached the next token - done with the path
                    done = true;
                    // Backing up one makes the loop's increment leave pathEndOffset on the '/', so
                    // the caller's walk sees that token next.
                    pathEndOffset--;

                    // A path both filled and stroked gets width, stroke and fill colors and B;
                    // stroke only gets width, stroke color and S; fill only gets the fill color
                    // and f.
                    if ((inPathData[0] == 1) && (inPathData[1] == 1)) {
                        sentinel_ptr = String.format("%.2f w ", strokeWidth);
                        appendBytes(docstr, sentinel_ptr.getBytes(), 0, sentinel_ptr.length());

                        setStrokeColor(docstr);
                        setFillColor(docstr);

                        appendBytes(docstr, both_ptr.getBytes(), 0, both_ptr.length());
                    } else if (inPathData[1] == 1) {
                        sentinel_ptr = String.format("%.2f w ", strokeWidth);
                        appendBytes(docstr, sentinel_ptr.getBytes(), 0, sentinel_ptr.length());

                        setStrokeColor(docstr);

                        appendBytes(docstr, stroke_ptr.getBytes(), 0, stroke_ptr.length());
                    } else if (inPathData[0] == 1) {
                        setFillColor(docstr);
                        appendBytes(docstr, fill_ptr.getBytes(), 0, fill_ptr.length());
                    }
                    break;

                case 'C':   // Curve
                    pathEndOffset++;
                    // parseNumbers starts just past the operator letter and returns the offset
                    // after the last number it read.
                    pathEndOffset = parseNumbers(sptr, pathEndOffset, numbers, 6);

                    // Path points flip y as page_height - y, without the extra 1 the standalone
                    // helpers subtract. Example: page height 792 and y 100 give 692.000.
                    sentinel_ptr = String.format("%.3f %.3f %.3f %.3f %.3f %.3f c\n", 
                            numbers[0], page_height - numbers[1], 
                            numbers[2], page_height - numbers[3], 
                            numbers[4], page_height - numbers[5]);
                    appendBytes(docstr, sentinel_ptr.getBytes(), 0, sentinel_ptr.length());
                    break;

                case 'L':   // Line
                    pathEndOffset++;
                    pathEndOffset = parseNumbers(sptr, pathEndOffset, numbers, 2);

                    sentinel_ptr = String.format("%.3f %.3f l\n",	
                            numbers[0], page_height - numbers[1]);
                    appendBytes(docstr, sentinel_ptr.getBytes(), 0, sentinel_ptr.length());
                    break;

                case 'M':   // Moveto
                    pathEndOffset++;
                    pathEndOffset = parseNumbers(sptr, pathEndOffset, numbers, 2);

                    sentinel_ptr = String.format("%.3f %.3f m\n",	
                            numbers[0], page_height - numbers[1]);
                    appendBytes(docstr, sentinel_ptr.getBytes(), 0, sentinel_ptr.length());
                    break;

                // Z ends the path at once: a filled path gets f, any other gets S, and no width is
                // written in either case.
                case 'Z':   // close the path, fill it if filled, else stroke it
                    // With this increment and the loop's own, the returned offset lies two bytes
                    // past the Z.
                    pathEndOffset++;
                    done = true;
                    if (inPathData[0] == 1) {
                        setFillColor(docstr);
                        appendBytes(docstr, fill_ptr.getBytes(), 0, fill_ptr.length());
                        break;
                    }
                    setStrokeColor(docstr);
                    appendBytes(docstr, stroke_ptr.getBytes(), 0, stroke_ptr.length());
                    break;

                default:
                    break;
            }   // end of processing tokens
        }

        // When neither '/' nor Z is found, the result is the buffer length and the caller's walk
        // ends.
        return (pathEndOffset);
    }

    /**   
     * parseNumbers() parse numbers separated by spaces or '=' until the end of the line
     *  
     *  @param sptr			PDF data
     *  @param offset		starting position for parsing
     *  @param values		holds the numbers found 
     *  @param length		maximum count of numbers to return
     */
    static int parseNumbers(byte[] sptr, int offset, double[] values, int length) {
        // Reads up to length numbers from one line; callers pass the offset just after an operator
        // letter.
        boolean done = false;
        boolean skip_white_space = false;
        int readLength = 0;

        // quit when done or runoff out of length
        while (!done) {
            // A count of zero or less returns at once with offset unchanged.
            if (length <= 0) break;

            // A CR or LF at the start of a pass ends the line, so numbers are not read across it.
            if ((sptr[offset] == 13) || (sptr[offset] == 10)) break;

            // skip to the next separator
            while ((sptr[offset] != ' ') && (sptr[offset] != '=')) offset++;

            // done is set before the last number is read, so the pass that brings the count to
            // zero still stores it. Example: length 2 on ' 10 20' plus line end stores 10, then
            // 20, and returns the offset of the line end.
            if (--length <= 0) done = true;

            // skip over the separators
            skip_white_space = true;
            // Runs of spaces and '=' both count as separators, so 'x=10' and 'x 10' read alike.
            while (skip_white_space) {
                if ((sptr[offset] != ' ') && (sptr[offset] != '='))
                    skip_white_space = false;
                else    offset++;
            }

            // values must have room for length entries; writePathOperators passes an 8-slot array
            // and asks for at most 6.
            values[readLength++] = (double) snbddoc_dtoi(sptr, offset);

            // skip over the number
            while ((sptr[offset] != ' ') && (sptr[offset] != '=') && (sptr[offset] != 10)) offset++;
        }	
        return (offset);
    }

    /**   
     * readStreamData() read the numbers of a line, or the text up to %%EOT when tokenStr is given
     *  
     *  @param sptr			PDF data
     *  @param offset		starting position for parsing
     *  @param values		returns the numbers found
     *  @param tokenStr		receives the text, null to read numbers
     *  @param tokenLength	returns how many bytes of text were read
     *  @param lookForNum	when not 0, parentheses and backslashes in non-hex text are escaped
    */
    static int readStreamData(byte[] sptr, int offset, double[] values, byte[] tokenStr, int[] tokenLength, int lookForNum) {

        boolean isHexData;
        int l_buff_cnt;

        // l_buff_cnt counts text bytes in text mode and stored numbers in number mode.
        l_buff_cnt = 0;

        // A non-null tokenStr selects text mode: the token at offset is SOT or SOTU and the text
        // runs over the following lines up to %%EOT. SOTU text holds raw two-byte characters, so
        // only one line break after its start line is skipped, keeping a leading data byte that
        // equals 10 or 13.
        if (tokenStr != null) {
            // multiline entry:
            // SOT or SOTU
            // text...
            // %%EOT
            isHexData = !matchesAt("SOTU", sptr, offset, 4);

            // skip over the rest of the start of text line
            while ((sptr[offset] != '\n') && (sptr[offset] != '\r')) offset++;

            // hex text skips a single newline, other text skips all of them
            if (!isHexData) {
                while ((sptr[offset] == '\n') || (sptr[offset] == '\r')) offset++;
            } else if ((sptr[offset] == '\n') || (sptr[offset] == '\r')) offset++;

            // copy the text until the end of text entry
            while (matchesAt("%%EOT", sptr, offset, 5) ) {

                // In literal text each '(', ')' and backslash gets a backslash in front, as PDF
                // literal strings require, and the room check leaves space for both bytes; no
                // escaping is done when lookForNum is 0 or for SOTU text, which writeTextShow
                // writes as hex.
                if (lookForNum != 0 && !isHexData && l_buff_cnt < tokenStr.length - 2 && (sptr[offset] == '(' || sptr[offset] == ')' || sptr[offset] == '\\')) {
                    tokenStr[l_buff_cnt++] = (byte) '\\';
                    if ( (byte) 0  == sptr[offset+1]) {
                        tokenStr[l_buff_cnt++] = 0;
                    }
                }
                // Java evaluates the index and sptr[offset++] before the failing store, so once
                // tokenStr is full offset still advances toward %%EOT while the count is taken
                // back and stays at the buffer length.
                try {
                    tokenStr[l_buff_cnt++] = sptr[offset++];
                } catch (ArrayIndexOutOfBoundsException e) {
                    // text beyond the end of the buffer is dropped
                    l_buff_cnt--;
                }
            }

            // drop the trailing newlines
            offset--;
            // Stepping back from the %%EOT marker, each trailing CR or LF is taken off the count.
            // Example: 'Hi', a newline, then %%EOT copies 3 bytes; the newline is dropped,
            // tokenLength[0] becomes 2 and offset ends on the 'i'.
            while (sptr[offset] == '\n' || (sptr[offset] == '\r')) {
                offset--;
                l_buff_cnt--;
            }
            // The clamp keeps the reported length at zero for text that was empty or only line
            // breaks.
            if (l_buff_cnt < 0) l_buff_cnt = 0;
            tokenLength[0] = (l_buff_cnt);
        }
        else {

            // scan for numbers until the end of the line
            while ((sptr[offset] != '\n') && (sptr[offset] != '\r')) {
                // skip to the next separator
                while ((sptr[offset] != ' ') && (sptr[offset] != '=')) offset++;

                // skip over the separators
                while ((sptr[offset] == ' ') || (sptr[offset] == '=')) offset++;

                values[l_buff_cnt++] = (double) snbddoc_dtoi(sptr, offset);

                // skip over the number
                while ((sptr[offset] != ' ') && (sptr[offset] != '=') && (sptr[offset] != '\n')) offset++;

            }	// end of processing tokens
        }
        // Number mode returns the offset of the line end, text mode the offset of the last kept
        // text byte.
        return (offset);
    }

    /** 
     * writeFontObject() */
    static int writeFontObject(SNBD_DOCSTREAM docstr, int font_num) {
        int s;
        String t;
        String faceName;
        SNBD_FONT_CHAIN l_font;

        // Walks font_num links from the head of a non-empty chain; a chain with fewer entries
        // returns -1 before anything is written.
        l_font = docstr.getFont_chain();
        for (s=0; s<font_num && (l_font.getNext() != null); 
                s++, l_font = l_font.getNext()
            )
            continue;
        if (s != font_num) return(-1);

        // face_name is a zero-terminated byte array; only the bytes before the first zero form the
        // name.
        for (s=0; (l_font.getFace_name()[s] != (byte) 0x00) && (s<l_font.getFace_name().length); s++);
        faceName = new String(l_font.getFace_name(), 0, s);


        // Font Name ----------------------------
        writeString("/Type /Font", docstr);
        // normalizeFontName sets type 1 for names it does not map to a standard font, and those
        // are declared TrueType; mapped names are Type1.
        if (l_font.getFont_type() == 1) writeString("/Subtype /TrueType", docstr);

        else writeString("/Subtype /Type1", docstr);
        writeString("/Encoding /WinAnsiEncoding", docstr);
        // matchesAt is false on a match, so this branch is for Times names: a plain one keeps its
        // own name, such as Times-Roman, while bold or italic ones start from /Times for the
        // suffix below to complete.
        if (!matchesAt("Times", l_font.getFace_name(), 0, 5) ) {
            if ((l_font.getFont_bold() != 1) && (l_font.getFont_italic() != 1)) {
                t = new String("/BaseFont /" + faceName);
            } else {
                t = new String("/BaseFont /Times");
            }
        } else if (!matchesAt("+", l_font.getFace_name(), 6, 1) ) {
            // A name other than Times with '+' at byte 6 is also written as /Times; any other name
            // is used as normalized.
            t = new String("/BaseFont /Times");
        } else {
            t = new String("/BaseFont /" + faceName);
        }

        // add the style suffix for bold and/or italic
        if ((l_font.getFont_bold() == 1) && (l_font.getFont_italic() == 1)) {
            // Times takes Italic in the style suffix and other names take Oblique. Example:
            // Helvetica, bold and italic, becomes /BaseFont /Helvetica-BoldOblique; Times, bold
            // only, becomes /BaseFont /Times-Bold.
            if (!matchesAt("Times", l_font.getFace_name(), 0, 5))
                t = t + (new String("-BoldItalic"));
            else 
                t = t + (new String("-BoldOblique"));
        } else if (l_font.getFont_bold() == 1)  t = t + (new String("-Bold"));
        else if (l_font.getFont_italic() == 1) {
            if (!matchesAt("Times", l_font.getFace_name(), 0, 5))
                t = t + (new String("-Italic"));

            else 
                t = t + (new String("-Oblique"));
        }

        // for TrueType fonts with widths, add the widths and the font descriptor
        if ((l_font.getFont_type() == 1) ) {
            // Widths and an inline font descriptor are added only for TrueType fonts that had
            // /FontWidths; the bbox, widths, ascent and descent come from readFonts, while Flags,
            // StemV, CapHeight and ItalicAngle are fixed values.
            if ( null != l_font.getWidths() ) {
                t += (new String("\n/FirstChar 0/LastChar 255/Widths "));
                t += (new String(l_font.getWidths()));

                t += (new String("/FontDescriptor <</Type/FontDescriptor" +"/FontBBox" + (new String(l_font.getBbox())) + 
                            "/FontName"+ "/" + faceName + "/Flags 32/StemV 88/CapHeight 718" +
                            "/Ascent "+ l_font.getAscent()+	"/Descent "+ l_font.getDescent() + "/ItalicAngle 0" + ">>"));

            }
        }
        // The whole BaseFont entry, with any widths and descriptor, goes out in one writeString
        // call ending in a single newline.
        writeString(t, docstr);
        return(0); 
    }

    /** 
     * writeImageObject() */
    static int writeImageObject(SNBD_DOCSTREAM docstr, int img_num) {
        SNBD_BITMAP_CHAIN bmp = null;
        Snowbnd snb = null;
        int s;
        String t = null;
        int c;
        SnbdFileio Snb_fh = null;

        // Finds entry img_num by walking from the head; a chain with fewer entries returns -1 with
        // nothing written.
        bmp = docstr.getBitmap_chain();
        for (s=0; s<img_num && bmp.getNext() != null; s++, bmp = bmp.getNext())
            continue;
        if (s != img_num) return(-1);

        // image order data is decoded, then saved as CCITT G4 (bitonal) or JPEG (color)
        if (bmp.getCompression() == -1) {
            // Compression -1 marks data that Snowbnd decodes here before it is re-encoded in
            // memory; a failed decode returns -1.
            snb = new Snowbnd();
            if (snb.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(bmp.getData())), 0) < 0) {
                return(-1);
            }

            Snb_fh = new SnbdFileio();
            // The in-memory output starts at width * height + 20000 bytes.
            Snb_fh.OS_open(new byte[snb.getWidth() * snb.getHeight() + 20000], 0, 3);
            // One bit per pixel is saved through tif_save and recorded as compression 2 (CCITT);
            // any other depth is promoted to 24 bits, saved as JPEG and recorded as 1.
            if (1 == snb.dis_dib.header.biBitCount) {
                // An image with a nonzero Mask has its bits inverted before saving.
                if (bmp.getMask() != 0 && (snb.dis_dib.header.biBitCount == 1)) {
                    snb.IMG_invert_bitmap();
                }

                c = tif_save.saveTiff(Snb_fh, snb.dis_dib, snb, 0, 4);
                bmp.setCompression(2);
                bmp.setData_length(Snb_fh.getFile_pos());
            }
            else {
                if ( 24 !=  snb.dis_dib.header.biBitCount) 
                    snb.IMG_promote_24();

                c = jpg_save.save_jpg_file(Snb_fh, snb.dis_dib, snb);
                bmp.setCompression(1);
                bmp.setData_length(Snb_fh.getFile_pos());
            }
            // A negative save result closes the memory file and returns -1; the entry keeps the
            // compression code set just above.
            if (0 > c) {
                Snb_fh.OS_close();
                return (-1);
            }

            // The decoded size replaces the width and height read from the user data.
            bmp.setWidth(snb.getWidth());
            bmp.setHeight(snb.getHeight());

            // Both branches store the decoded depth and copy the encoded bytes, the first
            // getFile_pos() bytes of the memory file, into a new data array whose length becomes
            // the stream length.
            if (0 == bmp.getBits_pix()) {
                bmp.setBits_pix(snb.getBitsPerPixel());

                if (bmp.getCompression() != 2 && bmp.getCompression() != 1) {
                    bmp.setData_length(((bmp.getWidth() * bmp.getBits_pix()) + 7) / 8 * bmp.getHeight());
                }

                bmp.setData(new byte[Snb_fh.getFile_pos()]);
                System.arraycopy(Snb_fh.getDos(), 0, bmp.getData(), 0, Snb_fh.getFile_pos());

            } else {
                bmp.setBits_pix(snb.getBitsPerPixel());
                bmp.setData(new byte[Snb_fh.getFile_pos()]);
                System.arraycopy(Snb_fh.getDos(), 0, bmp.getData(), 0, Snb_fh.getFile_pos());
                bmp.setData_length(bmp.getData().length);
            }

            Snb_fh.OS_close();
        }

        //-----------------------------------------------------------
        // width
        writeString("/Type /XObject /Subtype /Image /Width " + bmp.getWidth() + " /Height "+ bmp.getHeight(), docstr);

        //-----------------------------------------------------------
        // bits per pixel
        if (bmp.getBits_pix() ==24) t = new String("/BitsPerComponent 8");
        else  t = new String("/BitsPerComponent " + bmp.getBits_pix());
        // 24-bit images are written as 8 bits per component; other depths are written as stored,
        // so a 1-bit CCITT image reports 1.
        writeString(t, docstr);

        //-----------------------------------------------------------
        // image mask or color space
        if (bmp.getBits_pix() == 1 && bmp.getMask() != 0) {
            // A 1-bit image with a nonzero Mask becomes a stencil mask painted in the current fill
            // color, which drawImage sets to black; above 8 bits the data is RGB, otherwise gray.
            writeString("/ImageMask true", docstr);
        } else if (bmp.getBits_pix() > 8) {
            writeString("/ColorSpace /DeviceRGB", docstr);
        } else {
            writeString("/ColorSpace /DeviceGray", docstr);
        }

        //-----------------------------------------------------------
        // whether it is a jpg or CCITTFaxDecode
        if (bmp.getCompression() == 1) {
            // Compression 1 maps to DCTDecode and 2 to CCITTFaxDecode, where K -1 selects Group 4
            // and Columns gives the width; code 0 writes no filter, so the bytes are taken as raw
            // samples.
            writeString("/Filter /DCTDecode", docstr);
        } else if (bmp.getCompression() == 2) {
            writeString("/Filter /CCITTFaxDecode", docstr);
            writeString("/DecodeParms << /K -1 /Columns "+bmp.getWidth()+">>", docstr);
        }

        // /Length counts two bytes beyond the image data, which is followed by the newline value
        // written through writeShort before endstream; the >> line closes the dictionary.
        writeString((new String("/Length " + (bmp.getData_length() + 2))), docstr);
        writeString(">>", docstr);

        writeString("stream", docstr);

        if (bmp.getCompression() != -1 ) {

            // A write reporting fewer bytes than data_length returns -1 before endstream is
            // written.
            c = docstr.getFh().writeFully(bmp.getData(), 0, bmp.getData_length());

            if (c != bmp.getData_length()) {
                return(-1);
            }
        }
        else {
            // write the raster lines uncompressed
            int bufferSize = SnbdUtil.size_for_long(bmp.getWidth(), bmp.getBits_pix());
            byte[] buffer = new byte[bufferSize];

            for (int i = 0; i < bmp.getHeight(); i++) {
                snb.IMGLOW_get_raster(i, buffer);

                while (0 != bufferSize % 3)
                    bufferSize--;

                // swap B and R value, go from BGR -to-> RGB
                for (int k = 0; k < bufferSize; k+=3) { 
                    byte bluetemp = buffer[k]; buffer[k] = buffer[k+2]; buffer[k+2] = bluetemp;
                }
                c = docstr.getFh().writeFully(buffer, 0, (bmp.getWidth() * bmp.getBits_pix()+7)/8);
            }
        }

        // binary data is written, write newline character, finish with "endstream"
        docstr.getFh().writeShort(docstr.getNewline());

        writeString("endstream", docstr);

        return(0);
    }

    /** writes the current text at the current position, as a hex string or as a literal string */
    static int writeTextShow(SNBD_DOCSTREAM docstr, boolean HexFlag) {
        int offset;
        byte[] append_ptr;
        byte c1, c2, nibble1, nibble2;
        double xpos = docstr.getXpos();
        // Text y runs down from the top, so it is flipped into PDF's bottom-up space; on a page
        // turned 90 or 270 degrees the page width is the height flipped against. Example: height
        // 792 and y 100 give 691.
        double ypos = (docstr.getFontAngleRelativeToPage() == 90 || docstr.getFontAngleRelativeToPage() == 270 ?
                (docstr.getPage_width() - docstr.getYpos() - 1) : (docstr.getPage_height() - docstr.getYpos() - 1));

        // A text object is opened only when none is open, so consecutive text tokens share one BT
        // block until a graphics helper or the end of the walk closes it.
        if (docstr.getStart_text() == 0) {
            docstr.setStart_text(1);

            offset = 4;
            append_ptr = (" BT ").getBytes();
            appendBytes(docstr, append_ptr, 0, offset);
        }

        // rotated page: save the state and rotate the coordinate system
        if (docstr.getFontAngleRelativeToPage() !=0) {
            // Any nonzero angle saves the state and turns the coordinate system: 90 uses 0 -1 1 0
            // 0 H, every other angle 0 1 -1 0 W 0, and the matching Q follows the text.
            append_ptr = (new String("q\n")).getBytes();
            offset = append_ptr.length;
            appendBytes(docstr, append_ptr, 0, offset);

            String s;
            if (docstr.getFontAngleRelativeToPage() == 90)
                s = new String("0 -1 1 0 "+ 0  +" "+(docstr.getPage_height()) +" cm\n");
            else 
                s = new String("0 1 -1 0 "+ (docstr.getPage_width()) +" "+ 0+" cm\n");
            append_ptr = s.getBytes();
            offset = append_ptr.length;
            appendBytes(docstr, append_ptr, 0, offset);

        }

        // Tm sets the text matrix to a plain translation, so each text run is placed at its own
        // absolute position rather than after the previous one.
        String s = String.format("1 0 0 1 %.3f %.3f Tm\n", xpos, ypos);
        append_ptr = s.getBytes();
        offset = append_ptr.length;
        appendBytes(docstr, append_ptr, 0, offset);

        if (HexFlag) {
            String copy = new String("<");
            append_ptr = copy.getBytes();
            offset = append_ptr.length;
            appendBytes(docstr, append_ptr, 0, offset);

            // Four hex digits per two input bytes need twice the data length; the buffer allows
            // four times.
            byte[] outBuff = new byte[docstr.getData_length()*4];

            // each two-byte character is written high byte first as four hex digits
            int numLength = 0;
            for (int i = 0; i < docstr.getData_length(); i+=2) {
                // The byte at i+1 is written first, so each pair is read low byte then high byte.
                // Example: bytes 0x41, 0x00 become 0041.
                c1 = docstr.getData_ptr()[i+1]; c2 = docstr.getData_ptr()[i]; 
                nibble1 = (byte) ((c1 >>4)&0xf);
                nibble1 = (byte) SnbdUtil.toHex((char) nibble1);
                outBuff[numLength] = nibble1;
                numLength++;

                nibble2 = (byte) ((c1)&0xf);
                nibble2 = (byte) SnbdUtil.toHex((char) nibble2);
                outBuff[numLength] = nibble2;
                numLength++;

                nibble1 = (byte) ((c2 >>4)&0xf);
                nibble1 = (byte) SnbdUtil.toHex((char) nibble1);
                outBuff[numLength] = nibble1;
                numLength++;

                nibble2 = (byte) ((c2)&0xf);
                nibble2 = (byte) SnbdUtil.toHex((char) nibble2);
                outBuff[numLength] = nibble2;
                numLength++;
            }
            append_ptr = outBuff;
            offset = numLength;
            appendBytes(docstr, append_ptr, 0, offset);

            copy = new String("> Tj\n");
            append_ptr = copy.getBytes();
            offset = append_ptr.length;
            appendBytes(docstr, append_ptr, 0, offset);
        }
        else {
            // write text out as a literal string
            String copy = new String("(");
            append_ptr = copy.getBytes();
            offset = append_ptr.length;
            appendBytes(docstr, append_ptr, 0, offset);

            // Literal text is written as readStreamData copied it, with the backslash escapes that
            // keep parentheses from ending the string early.
            append_ptr = docstr.getData_ptr();
            offset = docstr.getData_length();
            appendBytes(docstr, append_ptr, 0, offset);

            copy= new String(") Tj\n");
            append_ptr = copy.getBytes();
            offset = append_ptr.length;
            appendBytes(docstr, append_ptr, 0, offset);
        }

        // restore the state saved for the rotation
        if (docstr.getFontAngleRelativeToPage() !=0) {
            // Restores the state saved for a rotated page; the text object itself stays open.
            append_ptr = (" Q ").getBytes();
            offset = append_ptr.length;
            appendBytes(docstr, append_ptr, 0, offset);

        }

        return (0);
    }

    /**
     * strokeLine() line from the current position to xpos, ypos */
    static int strokeLine(SNBD_DOCSTREAM docstr) {

        // y is flipped with a further 1 subtracted, the convention shared by moveTo, curveTo and
        // the text code. Example: height 792 and y 100 give 691.
        double xpos = docstr.getXpos(), ypos = docstr.getPage_height() - docstr.getYpos() - 1;
        String strokeLine_ptr;
        byte[] append_ptr;
        int offset;

        // Path operators cannot appear inside a PDF text object, so an open BT is closed first, as
        // the other shape helpers also do.
        if (docstr.getStart_text() == 1) {
            docstr.setStart_text(0);

            String copy = new String("ET\n");
            offset = copy.length();
            append_ptr = copy.getBytes();
            appendBytes(docstr, append_ptr, 0, offset);
        }

        float width = docstr.getStrokeWidth();

        // Outside a path the segment is stroked at once with its own width; inside one only the
        // lineto is written and EndPath paints the whole path. The lineto starts from whatever
        // current point the content stream already has.
        if (docstr.begin_path == 0) 
            strokeLine_ptr = String.format("%.3f %.3f l %.1f w S\n", xpos, ypos, width);

        else 
            // within a path, the painting operator is written when the path ends
            strokeLine_ptr = String.format("%.3f %.3f l\n", xpos, ypos);


        offset = strokeLine_ptr.length();
        append_ptr = strokeLine_ptr.getBytes();
        appendBytes(docstr, append_ptr, 0, offset);

        // set the current position
        docstr.setCur_xpos(docstr.getXpos());
        docstr.setCur_ypos(docstr.getYpos());

        return (0);
    }

    /**   
     * strokeRectangle() */
    static int strokeRectangle(SNBD_DOCSTREAM docstr) {
        String sprintf_ptr;
        int offset;
        byte[] append_ptr;

        if (docstr.getStart_text() == 1) {
            docstr.setStart_text(0);

            String copy =new String("ET\n");
            offset = copy.length();
            append_ptr = copy.getBytes();
            appendBytes(docstr, append_ptr, 0, offset);
        }

        // re takes the lower-left corner, so y becomes page height minus box height minus y minus
        // 1, with doubles joined by Java's default formatting. Example: page 792, y 100 and box
        // height 50 give 641.0.
        sprintf_ptr = new String(""+docstr.getXpos()+" "+(docstr.getPage_height()- docstr.getYsize()- docstr.getYpos()-1)+ " "+docstr.getXsize()+" "+docstr.getYsize() +" re\n");
        offset = sprintf_ptr.length();

        append_ptr = sprintf_ptr.getBytes();
        appendBytes(docstr, append_ptr, 0, offset);
        append_ptr = (new String("S\n")).getBytes();
        appendBytes(docstr, append_ptr, 0, append_ptr.length);

        // The current position becomes the rectangle's top-left corner as given in the user data.
        docstr.setCur_xpos(docstr.getXpos());
        docstr.setCur_ypos(docstr.getYpos());

        return (0);
    }

    /**  
     * writeRoundRectangle() values are: x, y, width, height, corner radius, (unused), stroke width, fill flag */
    static int writeRoundRectangle(SNBD_DOCSTREAM docstr, double inData[]) {

        String lineOut_ptr;
        int offset;

        // control point distance for a quarter circle drawn as a bezier curve
        double MAGIC_KAPPA = 0.552284749831;
        double x, y, width, height, corner_radius;
        boolean fillStroke;
        double control_point_offset;

        // inData[5] is not read; inData[6] is the line width, written only when positive, and
        // inData[7] == 1 selects fill instead of stroke.
        x					= inData[0];
        y					= inData[1];
        width				= inData[2];
        height				= inData[3];
        corner_radius		= inData[4];
        fillStroke 			= inData[7] == 1  ? true : false;

        // Placing the Bezier control points 0.5523 radii from each corner end makes the corner
        // follow a quarter circle closely. Example: radius 10 gives an offset of about 5.523.
        control_point_offset = inData[4] * MAGIC_KAPPA;

        // write the EndText stream, if started
        if (docstr.getStart_text() == 1) {
            docstr.setStart_text(0);
            appendBytes(docstr, "ET\n".getBytes(), 0, "ET\n".length());
        }

        // Only the color that the final painting operator uses is set.
        if (fillStroke) {
            setFillColor(docstr);
        } else {
            setStrokeColor(docstr);
        }

        if( inData[6] > 0 ) {
            // The width uses Java's default double formatting, so 2 becomes '2.0  w'; it is
            // written before the q below and so stays in effect after the Q.
            String copy = inData[6] + " " + " w\n";

            offset = copy.length();
            appendBytes(docstr, copy.getBytes(), 0, offset);
        }

        // save the state and map the data coordinates, y running down from the top, to page space
        lineOut_ptr = String.format("q 1 0 0 -1 0 %.3f cm\n", docstr.getPage_height() - 1.0);
        // The matrix 1 0 0 -1 0 H-1 flips y, so the corner coordinates below are written in the
        // user data's top-down space. Example: height 792 maps y 100 to 691, matching the helpers
        // that subtract 1.
        appendBytes(docstr, lineOut_ptr.getBytes(), 0, lineOut_ptr.length());

        // Move to a point "corner_radius" from the top left of the rectangle

        lineOut_ptr = String.format("%.3f %.3f m\n", 	x, 
                y + corner_radius);
        // The outline starts on the left edge one radius below the top and runs counterclockwise
        // on screen: down the left side, along the bottom, up the right side and back along the
        // top.
        appendBytes(docstr, lineOut_ptr.getBytes(), 0, lineOut_ptr.length());

        // line to a point "corner_radius" from the bottom left

        lineOut_ptr = String.format("%.3f %.3f l\n",	x, 
                y + height - corner_radius);
        appendBytes(docstr, lineOut_ptr.getBytes(), 0, lineOut_ptr.length());

        // curve around the bottom left corner

        lineOut_ptr = String.format(
                "%.3f %.3f %.3f %.3f %.3f %.3f c\n",	
                x, 
                y + height - corner_radius + control_point_offset,
                x + control_point_offset,
                y + height, 
                x + corner_radius,
                y + height);
        appendBytes(docstr, lineOut_ptr.getBytes(), 0, lineOut_ptr.length());

        // line to a point "corner_radius" from the bottom right

        lineOut_ptr = String.format(
                "%.3f %.3f l\n", 
                x + width - corner_radius,
                y + height);
        appendBytes(docstr, lineOut_ptr.getBytes(), 0, lineOut_ptr.length());

        // curve around the bottom right corner

        lineOut_ptr = String.format(
                "%.3f %.3f %.3f %.3f %.3f %.3f c\n",
                x + width - corner_radius + control_point_offset,
                y + height,
                x + width,
                y + height - control_point_offset,
                x + width,
                y + height - corner_radius);
        appendBytes(docstr, lineOut_ptr.getBytes(), 0, lineOut_ptr.length());

        // line to a point "corner_radius" from the top right

        lineOut_ptr = String.format(
                "%.3f %.3f l\n", 
                x + width,
                y + corner_radius);
        appendBytes(docstr, lineOut_ptr.getBytes(), 0, lineOut_ptr.length());

        // curve around the top right corner

        lineOut_ptr = String.format(
                "%.3f %.3f %.3f %.3f %.3f %.3f c\n",
                x + width,
                y + corner_radius - control_point_offset,
                x + width - control_point_offset,
                y,
                x + width - corner_radius,
                y );
        appendBytes(docstr, lineOut_ptr.getBytes(), 0, lineOut_ptr.length());

        // line to a point "corner_radius" from the top left

        lineOut_ptr = String.format(
                "%.3f %.3f l\n", 
                x + corner_radius,
                y );
        appendBytes(docstr, lineOut_ptr.getBytes(), 0, lineOut_ptr.length());

        // curve around the top left corner, then fill or close and stroke
        if (inData[7] == 1) {
            // The last curve returns to the starting point; f fills the outline, while s closes
            // and strokes it.
            lineOut_ptr = String.format(
                    "%.3f %.3f %.3f %.3f %.3f %.3f c f\n",
                    x + corner_radius - control_point_offset,
                    y,
                    x,
                    y + control_point_offset,
                    x,
                    y + corner_radius);

        } else {
            lineOut_ptr = String.format(
                    "%.3f %.3f %.3f %.3f %.3f %.3f c s\n",
                    x + corner_radius - control_point_offset,
                    y,
                    x,
                    y + control_point_offset,
                    x,
                    y + corner_radius);
        }

        appendBytes(docstr, lineOut_ptr.getBytes(), 0, lineOut_ptr.length());
        // Q ends the flipped coordinate system opened by the q above.
        appendBytes(docstr, "Q\n".getBytes(), 0, 2);

        // set the current position
        docstr.setCur_xpos(inData[0]);
        docstr.setCur_ypos(inData[1]);

        return (0);
    }

    /**   
     * fillRectangle() */
    static int fillRectangle(SNBD_DOCSTREAM docstr) {
        String lineOut_ptr;
        int offset;
        byte[] append_ptr;

        // An open text object is closed before the path operators.
        if (docstr.getStart_text() == 1) {
            docstr.setStart_text(0);

            String copy = new String("ET\n");
            offset = copy.length();
            append_ptr = copy.getBytes();
            appendBytes(docstr, append_ptr, 0, offset);
        }

        // adjust the Y_pos to the bottom left corner
        lineOut_ptr = String.format("%.3f %f %.3f %.3f re f\n",	docstr.getXpos(),
                (docstr.getPage_height() - docstr.getYsize() - docstr.getYpos()),
                docstr.getXsize(), docstr.getYsize());
        // The lower-left y is page height minus box height minus y, without the 1 that
        // strokeRectangle subtracts, printed with six decimals. Example: page 792, y 100 and box
        // height 50 give 642.000000.
        offset = lineOut_ptr.length();
        append_ptr = lineOut_ptr.getBytes();

        appendBytes(docstr, append_ptr, 0, offset);

        // set the current position
        docstr.setCur_xpos(docstr.getXpos());
        docstr.setCur_ypos(docstr.getYpos());

        return (0);
    }

    /** 
     * drawImage() places the image XObject number imgnum at the current position and size */
    static int drawImage(SNBD_DOCSTREAM docstr, int imgnum) {
        int i;
        byte[] append_ptr;
        String sprintf_ptr;
        int offset;
        SNBD_BITMAP_CHAIN bmp = null;
        double  _sin, _cos, rot;
        double xpos, ypos;

        // ypos is the lower edge of the image box in PDF space. Example: page height 792, y 100
        // and height 50 give 641.
        ypos = docstr.getPage_height() - docstr.getYpos() - 1 - docstr.getYsize();
        xpos = docstr.getXpos();

        // Entry imgnum is reached by walking from the head; with too few entries -1 is returned
        // before any output.
        bmp = docstr.getBitmap_chain();
        for (i=0; i<imgnum && bmp.getNext() != null; i++, bmp = bmp.getNext());
        if (i != imgnum) return(-1);
        if (bmp == null) return (-1);

        // first close a BT stream, if needed
        if (docstr.getStart_text() == 1) {
            docstr.setStart_text(0);

            String copy = new String("ET\n");
            offset = copy.length();
            append_ptr = copy.getBytes();
            appendBytes(docstr, append_ptr, 0, offset);
        }

        // save the graphics state, restored by the Q at the end
        String copy = new String("q\n");
        // Everything set below, fill color, transparency state and matrix, is undone by the Q
        // written last.
        offset = copy.length();
        append_ptr = copy.getBytes();
        appendBytes(docstr, append_ptr, 0, offset);

        // A mask image is painted in the fill color, so black is set here.
        if (bmp.getMask() != 0) {
            copy = new String("0 0 0 rg\n");
            offset = copy.length();
            append_ptr = copy.getBytes();
            appendBytes(docstr, append_ptr, 0, offset);
        }

        // Opacity may arrive as a fraction or a percent; a fraction is turned into a whole percent
        // and stored back on the entry. Example: 0.75 becomes 75, giving '/XPgs75 gs'. Values of 1
        // or less and 100 or more, including 0 and 1.0, write no gs.
        if (bmp.getOpacity()<1.0) bmp.setOpacity((int)(100 * bmp.getOpacity()));
        if ((bmp.getOpacity() > 1) && (bmp.getOpacity() <100)) {
            copy = new String("/XPgs" + (int)bmp.getOpacity()+" gs\n");
            offset = copy.length();
            append_ptr = copy.getBytes();
            appendBytes(docstr, append_ptr, 0, offset);
        }

        // transformation from the unit square to the image position, size and angle
        switch (bmp.getAngle()) {
            // Images are painted into the unit square, so each matrix maps that square onto the w
            // by h box at (xpos, ypos). Example at 0 degrees: 200 by 100 at 50, 600 gives '200.000
            // 0 0 100.000 50.000 600.000 cm'.
            case 0:
                sprintf_ptr = String.format("%.3f 0 0 %.3f %.3f %.3f cm\n", docstr.getXsize(), docstr.getYsize(), xpos, ypos);
                break;
            // The 90, 180 and 270 cases turn the picture while still filling the same box, by
            // moving the origin to the corner the turned image starts from.
            case 90:
                sprintf_ptr =  new String("0 "+(-docstr.getYsize()) +" "+docstr.getXsize() +" 0 "+(xpos)+ " "+(ypos+ docstr.getYsize())+ " cm\n");
                break;
            case 180:
                sprintf_ptr =  new String((-docstr.getXsize())+ " 0 0 "+(-docstr.getYsize())+ " "+(xpos+docstr.getXsize())+ " "+(ypos+ docstr.getYsize())+ " cm\n");
                break;
            case 270:
                sprintf_ptr =  new String("0 "+docstr.getYsize() +" "+(-docstr.getXsize())+ " 0 "+(xpos+docstr.getXsize())+ " "+(ypos)+ " cm\n");
                break;
            default:
                // Other angles rotate by the negative angle with the axes scaled to w and h, and
                // the origin placed at (xpos, ypos - h*sin).
                rot = Math.toRadians(-bmp.getAngle());
                _cos = Math.cos(rot);		_sin = Math.sin(rot);
                sprintf_ptr= new String(docstr.getXsize()*_cos+" "+ docstr.getXsize()*_sin+" "+(-docstr.getYsize()*_sin)+" "+
                    docstr.getYsize()*_cos+" "+(xpos)+" "+(ypos-docstr.getYsize()*_sin)+ " cm\n");
                break;
        }
        append_ptr = sprintf_ptr.getBytes();
        appendBytes(docstr, append_ptr, 0, append_ptr.length);

        // paint the XObject by its bitmap id
        for (i=0; (bmp.getBitmap_id()[i] != (byte) 0x00) && (i<bmp.getBitmap_id().length); i++);
        // The bitmap id built by readImages, such as /IM10000 for the first image of page 1, names
        // the XObject that Do paints.
        String copy2 = new String(bmp.getBitmap_id(), 0, i);
        copy = new String(copy2 + " Do\n");
        append_ptr = copy.getBytes();
        appendBytes(docstr, append_ptr, 0, append_ptr.length);

        copy = new String("Q\n");
        append_ptr = copy.getBytes();
        appendBytes(docstr, append_ptr, 0, append_ptr.length);

        return (0);
    }

    /** moveTo() */
    static int moveTo(SNBD_DOCSTREAM docstr) {
        String copy;
        byte[] append_ptr;
        int offset;
        
        double xpos = docstr.getXpos(), ypos = docstr.getPage_height() - docstr.getYpos() - 1;

        if (docstr.getStart_text() == 1) {
            docstr.setStart_text(0);

            copy = new String("ET\n");
            offset = copy.length();
            append_ptr = copy.getBytes();
            appendBytes(docstr, append_ptr, 0, offset);
        }

        // m starts a new subpath at the flipped point, which becomes the current position for a
        // following Line, curve or text run.
        copy = String.format("%.3f %.3f m\n", xpos, ypos);

        offset = copy.length();
        append_ptr = copy.getBytes();
        appendBytes(docstr, append_ptr, 0, offset);

        // set the current position
        docstr.setCur_xpos(docstr.getXpos());
        docstr.setCur_ypos(docstr.getYpos());

        return (0);
    }

    // if the current position has moved, output a moveto first
    /** curveTo() */
    static int curveTo(SNBD_DOCSTREAM docstr) {
        String curveTo_ptr;
        int offset;
        byte[] append_ptr;
        // A moveto is written only when the curve's start differs from the current position, so
        // curves chained end to start stay one continuous subpath.
        if      (	docstr.getXpos() != docstr.getCur_xpos() ||		docstr.getYpos() != docstr.getCur_ypos() ) {
            curveTo_ptr = String.format("%.3f %.3f m\n", 	docstr.getXpos(), docstr.getPage_height() - docstr.getYpos() - 1);
            offset = curveTo_ptr.length();
            append_ptr = curveTo_ptr.getBytes();
            appendBytes(docstr, append_ptr, 0, offset);
        }
        // c takes the start as the first control point, the Xsize/Ysize pair as the second and
        // Xd/Yd as the end, each flipped with the extra 1; the end then becomes the current
        // position.
        curveTo_ptr = String.format("%.3f %.3f %.3f %.3f %.3f %.3f c\n",
                    	docstr.getXpos(), docstr.getPage_height() - docstr.getYpos() - 1,
                        docstr.getXsize(), docstr.getPage_height() - docstr.getYsize() - 1,
                        docstr.getXd(), docstr.getPage_height() - docstr.getYd() - 1 
                        );
        offset = curveTo_ptr.length();
        append_ptr = curveTo_ptr.getBytes();
        appendBytes(docstr, append_ptr, 0, offset);

        // set the current position
        docstr.setCur_xpos(docstr.getXd());
        docstr.setCur_ypos(docstr.getYd());

        return (0);
    }

    /** closes, fills and strokes the current path */
    static int closePath(SNBD_DOCSTREAM docstr) {
        String curveTo_ptr;
        int offset;
        byte[] append_ptr;
        // b closes the current subpath, fills it with the nonzero winding rule and strokes it.
        curveTo_ptr = new String("b\n");
        offset = curveTo_ptr.length();
        append_ptr = curveTo_ptr.getBytes();
        appendBytes(docstr, append_ptr, 0, offset);
        return (0);
    }

    /** setNonStrokeColor() */
    static int setNonStrokeColor(SNBD_DOCSTREAM docstr) {
        String cmd;
        byte[] append_ptr;
        double r,g,b;
        int offset;

        // Components are scaled from 0-255 to 0-1; pure black and pure white use the short gray
        // operator and any other color uses rg with two decimals. Example: 255, 128, 0 gives '1.00
        // 0.50 0.00 rg'.
        r = (double)docstr.getRed()/255.0;
        g = (double)docstr.getGreen()/255.0;
        b = (double)docstr.getBlue()/255.0;

        if (r==0 && g==0 && b == 0)
            cmd = "0 g\n";
        else if (r==1 && g==1 && b==1) cmd = "1 g\n";
        else {
            cmd = String.format("%2.2f %2.2f %2.2f rg\n", r,g,b);
        }

        append_ptr = cmd.getBytes();
        offset = cmd.length();
        appendBytes(docstr, append_ptr, 0, offset);
        return (0);
    }
    /** setStrokeColor() */
    static int setStrokeColor(SNBD_DOCSTREAM docstr) {
        String cmd;
        int offset;
        byte[] append_ptr;
        double r,g,b;

        // Same scaling and shortcuts as setNonStrokeColor, but with the stroking operators G and
        // RG.
        r = (double)docstr.getRed()/255.0;
        g = (double)docstr.getGreen()/255.0;
        b = (double)docstr.getBlue()/255.0;

        if (r==0 && g==0 && b == 0)
            cmd = "0 G\n";
        else if (r==1 && g==1 && b==1) cmd = "1 G\n";
        else {
            cmd = String.format("%2.2f %2.2f %2.2f RG\n", r,g,b);
        }

        append_ptr = cmd.getBytes();
        offset = cmd.length();
        appendBytes(docstr, append_ptr, 0, offset);
        return (0);
    }
    /** setFillColor() */
    static int setFillColor(SNBD_DOCSTREAM docstr) {
        String cmd;
        byte[] append_ptr;
        double r,g,b;
        int offset;

        // Reads the separate fill components set by FillColor and writes them with the nonstroking
        // g or rg operators.
        r = (double)docstr.getFillRed()/255.0;
        g = (double)docstr.getFillGreen()/255.0;
        b = (double)docstr.getFillBlue()/255.0;
        if (r==0 && g==0 && b == 0)
            cmd = "0 g\n";
        else if (r==1 && g==1 && b==1) cmd = "1 g\n";
        else {
            cmd = String.format("%2.2f %2.2f %2.2f rg\n", r,g,b);
        }

        append_ptr = cmd.getBytes();
        offset = cmd.length();
        appendBytes(docstr, append_ptr, 0, offset);
        return (0);
    }
    /** setDefaultColor() */
    static int setDefaultColor(SNBD_DOCSTREAM docstr)  {
        String cmd;
        byte[] append_ptr;
        double r,g,b;
        int offset;

        // Writes the Color components with the nonstroking operators, so EndPath fills in the line
        // color; the output equals setNonStrokeColor's.
        r = (double)docstr.getRed()/255.0;
        g = (double)docstr.getGreen()/255.0;
        b = (double)docstr.getBlue()/255.0;
        if (r==0 && g==0 && b == 0)
            cmd = "0 g\n";
        else if (r==1 && g==1 && b==1) cmd = "1 g\n";
        else {
            cmd = String.format("%2.2f %2.2f %2.2f rg\n", r,g,b);
        }

        append_ptr = cmd.getBytes();
        offset = cmd.length();
        appendBytes(docstr, append_ptr, 0, offset);
        return (0);
    }

    /** 
     * selectFont() writes the Tf operator for the font described at inOffset
     * @return the offset to continue parsing from, or a negative value if the font is incomplete */
    static int selectFont(SNBD_DOCSTREAM docstr, int inOffset) {
        double fontHeight;
        int offset, i, nextToken, tokenLength[], nameLength[], isBold, isItalic;
        byte header_token[];
        byte[] append_ptr;
        SNBD_FONT_CHAIN font_ptr;
        String copy;

        tokenLength = new int[1];
        nameLength = new int[1];
        header_token = new byte[40];
        offset = inOffset;

        // Opens a text object if none is open, so the Tf written below and the following text
        // tokens share it.
        if (docstr.getStart_text() == 0) {
            docstr.setStart_text(1);

            copy = new String("BT\n");
            append_ptr = copy.getBytes();
            appendBytes(docstr, append_ptr, 0, append_ptr.length);
        }

        font_ptr = docstr.getFont_chain();

        // get the "/FontHeight" value
        findKeyValue(docstr, "/FontHeight", inOffset, header_token, tokenLength);
        // Font keys are searched forward from the Font token, so a key missing here is taken from
        // a later entry; with no /FontHeight ahead, -1 is returned as the new offset.
        if (tokenLength[0] < 0) return(tokenLength[0]);	// no font

        // The height is kept as a double and later written as Java formats it, such as 12.0.
        fontHeight = snbddoc_dtoi(header_token, 0);
        docstr.setFont_height(fontHeight);

        // Bold and italic default to 0 when no key is found ahead.
        findKeyValue(docstr, "/FontBold", inOffset, header_token, tokenLength);
        if (tokenLength[0] >= 0)   isBold = pdf_save.parseInt(header_token, 0);
        else 		isBold = 0;

        findKeyValue(docstr, "/FontItalic", inOffset, header_token, tokenLength);
        if (tokenLength[0] >= 0)   isItalic = pdf_save.parseInt(header_token, 0);
        else 		isItalic = 0;

        // findNextToken skips this entry's /Fo... keys and gives the offset where the main walk
        // resumes.
        nextToken = findNextToken(docstr, inOffset);

        // get the "/FontName" value
        findKeyValue(docstr, "/FontName", inOffset, header_token, tokenLength);
        if (tokenLength[0] < 0) return(tokenLength[0]);		// no font

        // The name is normalized as readFonts stored it, so 'Arial' here matches the Helvetica
        // entry in the chain.
        normalizeFontName(header_token);

        if (nameLength[0] >= 0) offset = nextToken;

        // walk the chain looking for the font with this name and style
        do {
            for (i=0; (font_ptr.getFace_name()[i] != (byte) 0x00) && (i<font_ptr.getFace_name().length); i++);
            copy = new String(font_ptr.getFace_name(), 0, i);

            // A font matches when its whole name equals the token, checked by the zero right after
            // it, and its bold and italic flags equal the values read. Example output: '/F10002
            // 12.0 Tf' for the third font of page 1.
            if (!matchesAt(copy, header_token, 0, copy.length()) && copy.length() < header_token.length && header_token[copy.length()] == 0
                    && (font_ptr.getFont_bold() == isBold) && (font_ptr.getFont_italic() == isItalic)) {
                for (i=0; (font_ptr.getFont_id()[i] != 0x00) && (i<font_ptr.getFont_id().length); i++);
                copy = new String(font_ptr.getFont_id(), 0, i);

                append_ptr = new String(copy + " " + fontHeight + " Tf\n").getBytes();
                appendBytes(docstr, append_ptr, 0, append_ptr.length);
                return(offset);
            }

            font_ptr = font_ptr.getNext();
        } while (font_ptr != null);

        // With no matching font no Tf is written, but the walk still resumes after the font keys;
        // the chain must not be empty.
        return(offset);
    }

    /**
     * readPageSize() */
    static int readPageSize(SNBD_DOCSTREAM docstr) {
        int offset;
        byte[] token;
        int[] tokenLength;

        offset = 0;
        token = new byte[30];
        tokenLength = new int[1];

        // Both keys are searched from the start of the buffer; a missing one returns -1, which
        // parseDocument passes on. Fractions are cut off, so 612.5 becomes 612.
        findKeyValue(docstr, "/PageWidth", offset, token, tokenLength);
        if (tokenLength[0] < 0) return(-1);
        docstr.setPage_width((int) snbddoc_dtoi(token, 0));
        findKeyValue(docstr, "/PageHeight", offset, token, tokenLength);
        if (tokenLength[0] < 0) return(-1);
        docstr.setPage_height((int) snbddoc_dtoi(token, 0));

        return(0);
    }

    /**
     * readFonts() builds the font chain from the "/FontName" entries of the user data */
    static int readFonts(SNBD_DOCSTREAM docstr, int page) {
        int offset, nameOffset, italicOffset, descentOffset, bboxOffset, widthsOffset, maxbuff;
        byte[] token, font_values; 
        int[] token_length;
        SNBD_FONT_CHAIN font_ptr, l_font_chain;
        int fonttype;
        String copy;

        offset = 0;
        token = new byte[64];
        // font_values holds the longer /FontBBox and /FontWidths values; token holds names and
        // numbers of up to 63 bytes plus the terminator.
        font_values = new byte[1532];
        token_length = new int[1];
        // l_font_chain tracks the tail; the node made here is only a placeholder until the first
        // real font becomes the head.
        l_font_chain = new SNBD_FONT_CHAIN();
        fonttype = 0;

        // The chain is rebuilt from scratch on each call and font numbers restart at 0.
        docstr.setTotal_fonts(0);
        docstr.setFont_chain(null);
        maxbuff = docstr.getSptr().length;

        do {
            // Each pass looks for the next /FontName from offset; when none is left, nameOffset is
            // the buffer length and the loop ends.
            nameOffset = findKeyValue(docstr, "/FontName", offset, token, token_length);
            if (token_length[0] >= 0) {
                fonttype = normalizeFontName(token);
            }

            // Only a name whose bold and italic combination is not in the chain yet gets a node,
            // so repeated Font entries share one font object.
            if (token_length[0] >= 0 && isNewFont(docstr, token, nameOffset) == 1) {
                font_ptr = new SNBD_FONT_CHAIN();

                if (docstr.getFont_chain() == null) 
                    docstr.setFont_chain(font_ptr); 
                else l_font_chain.setNext(font_ptr);
                l_font_chain = font_ptr;
                // face_name must hold the 64 bytes of token, which carry the normalized name and
                // its zero terminator.
                System.arraycopy(token, 0, font_ptr.getFace_name(), 0, token.length);

                // The other keys are searched from the end of the name line, so each value comes
                // from the first such key after this /FontName; bold, italic, underline, ascent
                // and descent read 0 when missing.
                findKeyValue(docstr, "/FontHeight", nameOffset, token, token_length);
                font_ptr.setFont_height((int) snbddoc_dtoi(token, 0));

                findKeyValue(docstr, "/FontBold", nameOffset, token, token_length);
                if (token_length[0] >= 0) {
                    font_ptr.setFont_bold(snbddoc_atoi(token));
                } else 
                    font_ptr.setFont_bold(0);
                // italicOffset, the end of the /FontItalic line, is where the next /FontName
                // search resumes, so a missing /FontItalic ends the scan after this font.
                italicOffset = findKeyValue(docstr, "/FontItalic", nameOffset, token, token_length);
                if (token_length[0] >= 0) 
                    font_ptr.setFont_italic(snbddoc_atoi(token));
                else 
                    font_ptr.setFont_italic(0);

                findKeyValue(docstr, "/FontUnderline", nameOffset, token, token_length);
                if (token_length[0] >= 0) 
                    font_ptr.setFont_underline(snbddoc_atoi(token));
                else 
                    font_ptr.setFont_underline(0);

                findKeyValue(docstr, "/FontAscent", nameOffset, token, token_length);
                if (token_length[0] >= 0) 
                    font_ptr.setAscent(snbddoc_atoi(token));
                else 
                    font_ptr.setAscent(0);
                descentOffset = findKeyValue(docstr, "/FontDescent", nameOffset, token, token_length);
                if (token_length[0] >= 0) 
                    font_ptr.setDescent(snbddoc_atoi(token));
                else 
                    font_ptr.setDescent(0);

                // The bbox is searched after the descent line and its length derived from the
                // offsets. Example: '/FontDescent -200', line end, '/FontBBox [0 0 1000 1000]'
                // returns 26 past descentOffset, and 26 - 10 = 16 keeps the 15-byte value plus its
                // zero.
                bboxOffset = findKeyValue(docstr, "/FontBBox", descentOffset, font_values, token_length);
                if (token_length[0] >= 0) {
                    font_ptr.setBbox(new byte[bboxOffset-descentOffset-10]);
                    System.arraycopy(font_values, 0, font_ptr.getBbox(), 0, font_ptr.getBbox().length);
                }
                // Clearing the buffer means bytes copied past the widths value are zeros rather
                // than leftover bbox bytes.
                Arrays.fill(font_values, (byte) 0);

                // Derived the same way: a /FontWidths line right after the bbox line with an
                // n-byte value returns bboxOffset + n + 13, so n + 2 bytes are kept.
                widthsOffset = findKeyValue(docstr, "/FontWidths", bboxOffset, font_values, token_length);
                if (token_length[0] >= 0) {
                    font_ptr.setWidths(new byte[widthsOffset-bboxOffset-11]);
                    System.arraycopy(font_values, 0, font_ptr.getWidths(), 0, font_ptr.getWidths().length);
                }

                // font resource id, unique per page
                copy = new String("/F"+(docstr.getPage()*10000+docstr.getTotal_fonts()));
                // The id is '/F' plus page*10000 plus the font count, such as '/F10002' for the
                // third font of page 1; this String.getBytes form copies the low byte of each
                // char.
                copy.getBytes(0,copy.length(), font_ptr.getFont_id(), 0);
                font_ptr.setFont_num(docstr.getTotal_fonts());
                docstr.setTotal_fonts(docstr.getTotal_fonts() + 1);

                font_ptr.setFont_type(fonttype);
                font_ptr.setNext(null);
                offset = italicOffset;
            } else {
                // A name already in the chain lets the search continue from the end of its name
                // line.
                offset = nameOffset;
            }
        } while (offset < maxbuff);

        return(0);	
    }

    /**   
     * readImages() 	reads the values for each image entry into the bitmap chain */
    static int readImages(SNBD_DOCSTREAM sh, int page) {
        int offset, offset1;
        byte[] token;
        int[] tokenLength;
        SNBD_BITMAP_CHAIN bitmap_ptr, bmp_ptr;
        int msg_start;
        String copy;

        token = new byte[40];
        // bmp_ptr tracks the tail; the node made here is a placeholder until the first image
        // becomes the head.
        bmp_ptr = new SNBD_BITMAP_CHAIN();
        tokenLength = new int[1];
        offset = 0;

        // The chain and the image count are rebuilt on every call.
        sh.setBitmap_chain(null);
        sh.setTotal_bitmaps(0);
        int maxbuff = sh.getSptr().length;

        do {
            // '/Image' also matches the start of /ImageWidth and the other /Image keys, since only
            // its six bytes are compared; no further match ends the scan with 0.
            findKeyValue(sh, "/Image", offset, token, tokenLength);
            // if not there, we are at the end of the page
            if (tokenLength[0] < 0) return(0);

            // connect in the last or first
            bitmap_ptr = new SNBD_BITMAP_CHAIN();
            if (sh.getBitmap_chain() == null) {
                sh.setBitmap_chain(bitmap_ptr);
            } else 
                bmp_ptr.setNext(bitmap_ptr);

            bmp_ptr = bitmap_ptr;
            // Width, height and depth are read in sequence, each search starting where the
            // previous value ended.
            offset = findKeyValue(sh, "/ImageWidth", offset, token, tokenLength);
            bitmap_ptr.setWidth( snbddoc_atoi(token));

            offset = findKeyValue(sh, "/ImageHeight", offset, token, tokenLength);
            bitmap_ptr.setHeight( snbddoc_atoi(token));

            offset = findKeyValue(sh, "/Bitsperpixel", offset, token, tokenLength);
            bitmap_ptr.setBits_pix( snbddoc_atoi(token));

            offset1 = offset;
            // Mask, angle and opacity count as present when findKeyValue returns an offset inside
            // the buffer, and are 0 otherwise.
            if (findKeyValue(sh, "/Mask", offset1, token, tokenLength) < sh.getSptr().length) {
                bitmap_ptr.setMask((int) snbddoc_dtoi(token, 0));
            } else bitmap_ptr.setMask(0);

            if (findKeyValue(sh, "/ImageAngle", offset1, token, tokenLength) < sh.getSptr().length) {
                bitmap_ptr.setAngle( (int) snbddoc_dtoi(token, 0));
            }
            else bitmap_ptr.setAngle(0);

            if (findKeyValue(sh, "/ImageOpacity", offset1, token, tokenLength) < sh.getSptr().length) {
                bitmap_ptr.setOpacity( snbddoc_dtoi(token, 0));
            }
            else 
                bitmap_ptr.setOpacity(0.0);

            // CCITT_G4 gives code 2, JPEG 1, and IMAGE -1 for data that writeImageObject decodes
            // first; a value matching none leaves the entry's compression as it was.
            findKeyValue(sh, "/Compression", offset1, token, tokenLength);
            if (!matchesAt("CCITT_G4", token,  0, 8)) 
                bitmap_ptr.setCompression(2);
            else if (!matchesAt("JPEG", token, 0, 4)) 
                bitmap_ptr.setCompression(1);
            else if (!matchesAt("NONE", token, 0, 5)) 
                bitmap_ptr.setCompression(0);
            else if (!matchesAt("IMAGE", token, 0, 5)) 
                bitmap_ptr.setCompression(-1);

            // msg_start, the end of the /Length line, is where the search for this image's %%SOI
            // marker begins.
            msg_start = findKeyValue(sh, "/Length", offset1, token, tokenLength);
            bitmap_ptr.setData_length(snbddoc_atoi(token));

            // image resource id, unique per page
            copy = new String("/IM"+(sh.getPage()*10000+sh.getTotal_bitmaps()));
            // The id is '/IM' plus page*10000 plus the image count, such as '/IM10001' for the
            // second image of page 1.
            copy.getBytes(0, copy.length(), bitmap_ptr.getBitmap_id(), 0);

            bitmap_ptr.setBitmap_num(sh.getTotal_bitmaps());
            sh.setTotal_bitmaps(sh.getTotal_bitmaps() + 1);

            // A length below zero or above the whole buffer returns -1 before any data is copied;
            // the entry stays in the chain.
            if (bitmap_ptr.getData_length() < 0 || bitmap_ptr.getData_length() > maxbuff) {
                return(-1);
            }
            // The data array is 100 bytes longer than the recorded length.
            bitmap_ptr.setData(new byte[ bitmap_ptr.getData_length()+100 ]);

            // step to start of actual image stream, after %%SOI
            byte[] sptr = sh.getSptr();
            // matchesAt is false at the marker, so this stops on '%%SOI'; reaching the end of the
            // buffer instead returns -1.
            while (sptr[msg_start] != '%' || matchesAt("%%SOI", sptr, msg_start, 5)) {
                msg_start++;
                if(msg_start >= sh.getSptr().length) break;
            }
            if(msg_start >= sh.getSptr().length) {
                return(-1);
            }

            // The data begins after the rest of the marker line and every CR or LF that follows
            // it.
            while (sptr[msg_start] != '\n' && sptr[msg_start] != '\r') 
                msg_start++;

            while ((sptr[msg_start] == '\n') || (sptr[msg_start] == '\r')) 
                msg_start ++;
            // The recorded length must fit between the data start and the end of the buffer.
            if (bitmap_ptr.getData_length() > maxbuff - msg_start) {
                return(-1);
            }
            System.arraycopy(sptr, msg_start, bitmap_ptr.getData(), 0, bitmap_ptr.getData_length());

            // The next /Image search starts right after this image's bytes, so its binary data is
            // not scanned for keys.
            offset = msg_start + bitmap_ptr.getData_length();
            bitmap_ptr.setNext(null);

        } while (offset < maxbuff);

        return(0);	
    }

    /**
     * normalizeFontName() maps known font names to the standard PDF names, else removes spaces
     * @return 0 for a standard font, 1 otherwise */
    static int normalizeFontName(byte[] fontName) {
        // Only the first five bytes are compared, so 'Times New Roman' also becomes Times-Roman;
        // the name is rewritten in place with a zero after it, which needs at least 12 bytes.
        int fonttype = 0;
        if (!matchesAt("Times", fontName, 0, 5)) {
            "Times-Roman".getBytes(0, 11, fontName, 0);
            fontName[11] = 0;
        } else if (!matchesAt("Arial", fontName, 0, 5)) {
            "Helvetica".getBytes(0, 9, fontName, 0);
            fontName[9] = 0;
        } else if (!matchesAt("Couri", fontName, 0, 5)) {
            "Courier".getBytes(0, 7, fontName, 0);
            fontName[7] = 0;
        } else if (!matchesAt("Symbo", fontName, 0, 5)) {
            "Symbol".getBytes(0, 6, fontName, 0);
            fontName[6] = 0;
        } else {
            // Other names have their spaces squeezed out in place. Example: 'Book Antiqua' becomes
            // 'BookAntiqua' followed by a zero, and the font counts as type 1.
            int from = 0;
            int to = 0;
            while (from < fontName.length) {
                if (fontName[from] == ' ') {
                    from++;
                }
                fontName[to] = fontName[from];
                from++;
                to++;
            }
            // The zero is written only if a space was removed; otherwise the name's own terminator
            // stays.
            if (from != to) {
                fontName[to] = 0;
            }
            fonttype = 1;
        }
        return fonttype;
    }

    /** 
     * findNextToken() - offset of the next '/' that does not start a "/Fo..." key with a value on the same line */
    static int findNextToken(SNBD_DOCSTREAM docstr, int offsetIn) {
        int offset, maxbuff;
        byte[] sptr;

        sptr = docstr.getSptr();
        maxbuff = docstr.getSptr().length;

        // Returns the first qualifying '/' at or after offsetIn, or the buffer length when there
        // is none.
        for (offset = offsetIn; offset < maxbuff; offset++) {
            if (sptr[offset] != '/') continue;

            // A '/Fo' key with something other than a line end five bytes in, such as /FontName or
            // /FontHeight, is passed over; a bare '/Font' line stops the search as the next font
            // token.
            if (sptr[offset+1] == 'F' && sptr[offset+2] == 'o'
                    && sptr[offset+5] != '\n' && sptr[offset+5] != '\r') continue;

            break;
        }

        return (offset);
    }

    /**   
     * findKeyValue() - finds key_Text after offsetIn and copies its value, up to the end of the line, null terminated
     * 
     *  @param docstr		Data structure
     *  @param key_Text		key to search for
     *  @param offsetIn		offset in the stream
     *  @param outKeyValue	returns the value
     *  @param outKeyValue_length	[0] is set to -1 if the key was not found
     *  @return        		offset after the value, or the stream length if not found
     */
    static int findKeyValue(SNBD_DOCSTREAM docstr, String key_Text, int offsetIn, byte[] outKeyValue, int[] outKeyValue_length) {
        int offset, stringLength;
        byte[] keyText, sptr;
        int maxbuff;

        // The key is converted with the String.getBytes(int, int, byte[], int) form, which keeps
        // the low byte of each char.
        keyText = new byte[key_Text.length()];
        key_Text.getBytes(0, key_Text.length(), keyText, 0);
        stringLength = keyText.length;

        sptr = docstr.getSptr();
        // The length slot starts at 0 and is set to -1 only when the key is not found.
        outKeyValue_length[0] = 0;

        maxbuff = docstr.getSptr().length;

        for (offset = offsetIn; offset < maxbuff; offset++) {
            // Only the key's own bytes are compared, so a key also matches longer keys that begin
            // with it, such as /Image inside /ImageWidth.
            if ( (sptr[offset] == '/') && (keyText[0] == sptr[offset]) && !matchesAt( key_Text, sptr, offset, stringLength) ) {
                // skip the key and the separators
                while ( sptr[offset] != ' ' && sptr[offset] != '=' ) 	offset++;
                while ((sptr[offset] == ' ') || (sptr[offset] == '=')) 	offset++;

                // After the rest of the key word and any spaces or '=' are skipped, the value runs
                // to the line end and is zero-terminated, so outKeyValue must hold the value plus
                // one byte. Example: '/PageWidth=612' stores '612' and a zero and returns the
                // offset of the line end.
                int valueLength = 0;
                while ((sptr[offset] != '\n') && (sptr[offset] != '\r')){
                    outKeyValue[valueLength++] = (byte) sptr[offset++];
                }
                outKeyValue[valueLength] = (byte) 0;
                break;
            }
        }

        // Not found leaves offset at the buffer length, which callers use both as the -1 flag and
        // as the end of their scans.
        if ( offset >= maxbuff ) 	outKeyValue_length[0] = -1;

        return(offset);
    }

    /** 
     * snbddoc_atoi()
     *  String to Integer conversion routine, spaces are skipped   */
    public static int snbddoc_atoi(byte[] token) {
        int key_value, i;

        i = key_value = 0;
        // Reads to the zero terminator, adding one decimal digit per non-space byte and taking
        // every other byte as a digit. Example: '1 200' gives 1200.
        while (token[i] != 0) {
            if (token[i] != ' ') key_value = key_value*10 + ((int)token[i++]&0xFF) - '0';
            else i++;
        }

        return (key_value);
    }

    /**   
     * snbddoc_dtoi()
     *  converts the number starting at index, up to a null, space or line end
     * 
     *  @param buffer     	Input buffer of data
     *  @param index			Start parsing at this location
     *  @return  			Parsed number
     */
    public static double snbddoc_dtoi(byte[] buffer, int index) {
        int i, ii;
        double ret_value;
        int multi;
        double ret_value_dec;

        ret_value = i = 0;

        // read to the decimal point, watch for neg values
        multi = 1;
        // The whole part ends at '.', a zero, a space, CR or LF; a '-' anywhere in it makes the
        // result negative.
        for (ii = index; (buffer[ii] != '.') && (buffer[ii]) != 0 ; ii++)  {
            if ((buffer[ii] == ' ')||(buffer[ii] == 13)||(buffer[ii] == 10)) break;

            if (buffer[ii] != '-') i = i*10 + (buffer[ii] -48);
            else multi = -1;		
        }
        ret_value = i;

        // read the decimals
        if ((buffer[ii] == '.'))  {
            // Each decimal digit weighs a tenth of the one before. Example: '-12.5' reads 12, adds
            // 0.5 and returns -12.5.
            ii++;
            ret_value_dec = 0.1;
            for (; buffer[ii] != '\0'; ii++)  {
                if ((buffer[ii] == ' ')||(buffer[ii] == 13)||(buffer[ii] == 10)) break;
                ret_value += (double)(buffer[ii] -48)*ret_value_dec;
                ret_value_dec *= 0.1;
            }
        }

        ret_value *= multi;
        return (ret_value);
    }

    /**
     * isNewFont() - whether no font in the chain has this name with the bold and italic values found at offset
     * @return 1 for a new font, 0 if it is already in the chain */
    static int isNewFont(SNBD_DOCSTREAM docstr, byte[] fontName, int offset) {
        int[] tokenLength = new int[1];
        byte[] token = new byte[40];
        int i, isBold, isItalic;
        String copy;
        SNBD_FONT_CHAIN font_ptr = docstr.getFont_chain();
        // An empty chain makes every name new.
        if (font_ptr == null) {
            return (1);
        }
        do {
            for (i=0; (font_ptr.getFace_name()[i] != (byte) 0x00) && (i<font_ptr.getFace_name().length); i++);
            copy = new String(font_ptr.getFace_name(), 0, i);
            // A chain entry with exactly this name is compared on the bold and italic values found
            // after offset; only a full match makes the font known.
            if (!matchesAt(copy, fontName, 0, copy.length()) && copy.length() < fontName.length && fontName[copy.length()] == 0) {
                // pdf_save.parseInt reads the flags here, as in selectFont.
                findKeyValue(docstr, "/FontBold", offset, token, tokenLength);
                isBold = pdf_save.parseInt(token, 0);
                findKeyValue(docstr, "/FontItalic", offset, token, tokenLength);
                isItalic = pdf_save.parseInt(token, 0);
                if ((font_ptr.getFont_bold() == isBold) && (font_ptr.getFont_italic() == isItalic)) {
                    return (0);
                }
            }
            font_ptr = font_ptr.getNext();
        } while (font_ptr != null);
        return (1);
    }

    /**   
     * matchesAt() 
     *  compares keyText to compare_length bytes of the buffer at offsetStart
     *  @return false when they are equal, true when they differ, the offset is negative or a null byte is in the range */
    static final boolean matchesAt(String keyText, byte[] compareBuffer, int offsetStart, int compare_length) {
        int offset = 0;
        // Returns true, meaning no match, for a negative start.
        if (offsetStart < 0) return (true);

        // A zero byte inside the range also counts as no match, so a zero-terminated value shorter
        // than the key never matches it.
        for( offset = 0; (offset < compare_length) && (compareBuffer[offsetStart+offset] != 0); offset++);
        if (offset < compare_length) return (true);	

        // The range is decoded with the platform charset and compared whole, so equality needs
        // keyText to be exactly compare_length characters long.
        String copy = new String(compareBuffer, offsetStart, compare_length);
        return (copy.compareTo(keyText) != 0); 
    }

    /** writes the string and a newline to the output file */
    static int writeString(String inString, SNBD_DOCSTREAM docstr) {
        int c;

        // The bytes are kept on the docstream's buff field; the count passed is the string's char
        // count, equal to its byte count for single-byte text.
        docstr.setBuff(inString.getBytes());
        c = docstr.getFh().writeFully(docstr.getBuff(), 0, inString.length());
        // Each call ends with the docstream's newline value, so every dictionary entry lands on
        // its own line; the return value is the writeFully result for the string alone.
        docstr.getFh().writeShort(docstr.getNewline());
        return(c);
    }
}
