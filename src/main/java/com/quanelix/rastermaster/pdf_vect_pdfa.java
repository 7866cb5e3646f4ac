package com.quanelix.rastermaster;

import Snow.FONT_REMAP_ENTRY;
import Snow.SNBD_PDFA_BITMAP_CHAIN;
import Snow.SNBD_PDFA_FONT_CHAIN;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.Deflater;

import org.apache.fontbox.ttf.CmapSubtable;
import org.apache.fontbox.ttf.HorizontalMetricsTable;
import org.apache.fontbox.ttf.OS2WindowsMetricsTable;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;

final class pdf_vect_pdfa {
    /****************************************************************** 
      *
      * Function: Initializes the deflation buffer.
      * 
      * Description:
      * Allocate an initial amount of memory to the deflation buffer, where 
      * compressed data will temporarily be stored while we are generating
      * the PDF/A
      * 
      *******************************************************************/
    static int initDeflateBuffer(SNBD_PDFA_DOCSTREAM docstream) {
        // reset the write position of the deflate buffer
        docstream.setDeflatePos(0);

        // allocate a chunk of memory for the data to compress.  if there
        // is not enough left, it will be extended	
        docstream.setDeflatePtr(new byte[docext.SNBDDOC_EXTRACT_INIT]);

        // make sure it worked
        if (null == docstream.getDeflatePtr())
            return -1;
        return 0;
    } // initDeflateBuffer

    /****************************************************************** 
      *
      * Function: Appends data to the end of the deflate buffer
      * 
      * Description:
      * If adding len bytes to the deflate buffer would push it into
      * the redzone, make more room.  Then, append the bytes into the 
      * deflate buffer
      * 
      * pp0 = bytes to append
      * len = number of bytes to append
      *
      *******************************************************************/
    static int appendBytes(SNBD_PDFA_DOCSTREAM docstream, byte[] pp0,
            int pp0offset, int len) {
        // temporarily holds the deflate data as we expand it
        byte[] new_deflate_ptr = null;

        int extra_amt_needed = docext.SNBDDOC_EXTRACT_EXTRA;

        // len is bigger than what we'd have allocated in initDeflateBuffer,
        // adjust accordingly
        if (len > docext.SNBDDOC_EXTRACT_INIT)
            extra_amt_needed = len - docstream.getDeflatePtr().length;

        // if the position is in the red zone, get more memory
        // or, if the length is bigger than the initial allocation, get 
        // a new deflate block
        if ((docstream.getDeflatePos() > docstream.getDeflatePtr().length
                - len - 128)
                || (len > docext.SNBDDOC_EXTRACT_INIT)) {
            // allocate more room and copy the existing data to it
            new_deflate_ptr = new byte[docstream.getDeflatePtr().length
                    + extra_amt_needed];
            System.arraycopy(docstream.getDeflatePtr(), 0, new_deflate_ptr, 0,
                    docstream.getDeflatePos());
            docstream.setDeflatePtr(new_deflate_ptr);
        }

        // copy the bytes to the end of the deflate buffer
        System.arraycopy(pp0, pp0offset, docstream.getDeflatePtr(),
                docstream.getDeflatePos(), len);

        docstream.setDeflatePos(docstream.getDeflatePos() + len);

        return 0;
    } // appendBytes

    /****************************************************************** 
      * Function: Parses the document thoroughly
      * 
      * Description:
      * If the document has been edited, check the entire page to make
      * sure everything is valid.
      * This function will find all the images, all the fonts and the page size.
      * 
      *******************************************************************/
    static int parseDocument(SNBD_PDFA_DOCSTREAM docstream,
            PageSettings[] totalPages) {
        int i;
        int retval;

        // there are certain keywords that will let us know if this document
        // has been edited
        for (i = 0; i < 500; i++)
            if ((docstream.pageData[i] == '%') && !pdf_vect.mismatchAt("%%SOF",
                    docstream.pageData, i, 5))
                break;
        if (i == 500)
            return -3; // not edited... parse as usual

        try {
            // find the end of the page
            while ((docstream.pageData[i] != '%') || pdf_vect.mismatchAt(
                    "%%EOF", docstream.pageData, i, 5))
                i++;
        } catch (ArrayIndexOutOfBoundsException e) {
            return -3;
        }

        // end of page
        docstream.pageEnd = i;
        // initialize on this page length
        docstream.rotation = 0;

        // find the page width and height
        retval = readPageSize(docstream);
        if (retval < 0)
            return retval;

        // find all the fonts
        retval = readFonts(docstream);
        if (retval < 0)
            return retval;

        // find all the images
        retval = readImages(docstream, docstream.pageNumber);
        if (retval < 0)
            return retval;

        return 0;
    } // parseDocument

    /****************************************************************** 
     * Function: Reads LW vector commands and regurgitates PDF/A version
     * 
     * Description:
     * Once we know where each page begins and ends, and which lines in the file
     * are associated with that page, we can parse those lines to figure out
     * which vector LW commands are associated with this page.
     * 
     * Once we know the command, we can read the parameters associated with that
     * command, and then extract that info so we can rewrite it in PDF/A format,
     * then the new PDF/A line is immediately placed into the deflation
     * buffer, where it will make it easier to compress it all when we actually
     * write out the content.
     * 
    *******************************************************************/
    static int compressContent(SNBD_PDFA_DOCSTREAM docstream) {
        int i;
        double[] o = new double[8];
        byte[] soString = new byte[5000]; // might need a lot of room
        int[] soRetLen = new int[1];
        int pi = 0;

        docstream.textOpen = 0;
        byte[] data = docstream.pageData;

        initDeflateBuffer(docstream);

        // do an in-memory deflate operation
        Deflater defl = new Deflater();

        defl.reset();

        i = 0;
        while (i < docstream.pageEnd) {
            // search for a '/' or '%' command
            while (data[i] != '/' && data[i] != '%'
                    && i < docstream.pageEnd)
                i++;

            if (i >= docstream.pageEnd)
                break;

            // skip the command prefix
            while ((data[i] == '/' || data[i] == '%')
                    && i < docstream.pageEnd)
                i++;

            if (i >= docstream.pageEnd)
                break;

            switch (data[i]) {
            case 'C':
                if (!pdf_vect.mismatchAt("Color", data, i, 5)) {
                    // extract the ops
                    i = pdf_vect.readOperands(data, i, o, null, soRetLen, 1);

                    // make sure we're not trying to set what's already set
                    if ((docstream.red != (int) o[0])
                            || (docstream.green != (int) o[1])
                            || (docstream.blue != (int) o[2])) {
                        // set the current color
                        docstream.red = (int) o[0];
                        docstream.green = (int) o[1];
                        docstream.blue = (int) o[2];
                        setColor(docstream);
                    }
                } else if (!pdf_vect.mismatchAt("Curve", data, i, 5)) {
                    // get the operands for this op
                    i = pdf_vect.readOperands(data, i, o, null, soRetLen, 1);

                    // save the points
                    docstream.curX = o[0];
                    docstream.curY = o[1];
                    docstream.width = o[2];
                    docstream.height = o[3];
                    docstream.ctrlX = o[2];
                    docstream.ctrlY = o[3];
                    docstream.endX = o[4];
                    docstream.endY = o[5];

                    // paint the bezier curve
                    curveTo(docstream);
                }
                break;
            case 'D':
                if (!pdf_vect.mismatchAt("DrawImage", data, i, 9)) {
                    // before we draw the image, we need to know the boundaries
                    // of the img, so load up the operands first
                    i = pdf_vect.readOperands(data, i, o, null, soRetLen, 1);

                    // the boundaries of the image
                    docstream.curX = o[0];
                    docstream.curY = o[1];
                    docstream.width = o[2];
                    docstream.height = o[3];

                    // draw an image in a bounding box of width and height
                    drawImage(docstream, pi);

                    pi++;
                }
                break;
            case 'E':
                // an EOF ends the parsing of this page
                if (!pdf_vect.mismatchAt("EOF", data, i, 3)) {
                    i = docstream.pageEnd;
                }
                break;
            case 'F':
                // check for font or fillrect op
                if (!pdf_vect.mismatchAt("Font", data, i, 4)) {
                    // switch to the font if this is a font selection
                    if (data[i + 4] <= 'A') {
                        i = selectFont(docstream, i);
                    } else
                        // otherwise just skip the opcode
                        i += 4;
                } else if (!pdf_vect.mismatchAt("FilledRectangle", data, i, 15)) {
                    // extract the operands
                    i = pdf_vect.readOperands(data, i, o, null, soRetLen, 1);

                    // load up the rectangle settings
                    docstream.curX = o[0];
                    docstream.curY = o[1];
                    docstream.width = o[2];
                    docstream.height = o[3];

                    // paint a filled rectangle
                    fillRectangle(docstream);
                }
                break;
            case 'L':
                if (!pdf_vect.mismatchAt("LineColor", data, i, 9)) {
                    // extract the operand list
                    i = pdf_vect.readOperands(data, i, o, null, soRetLen, 1);

                    // only reset the color if it's different from the current
                    if ((docstream.red != (int) o[0])
                            || (docstream.green != (int) o[1])
                            || (docstream.blue != (int) o[2])) {
                        // save the color
                        docstream.red = (int) o[0];
                        docstream.green = (int) o[1];
                        docstream.blue = (int) o[2];
                        setColor(docstream);
                    }
                } else if (!pdf_vect.mismatchAt("Line", data, i, 4)) {
                    // extract the operands of the line command
                    i = pdf_vect.readOperands(data, i, o, null, soRetLen, 1);

                    docstream.curX = o[0];
                    docstream.curY = o[1];
                    strokeLine(docstream);
                }
                break;
            case 'M':
                // check for moveto command
                if (!pdf_vect.mismatchAt("Moveto", data, i, 6)) {
                    // get operands
                    i = pdf_vect.readOperands(data, i, o, null, soRetLen, 1);

                    // save off the new moveto point
                    docstream.curX = o[0];
                    docstream.curY = o[1];
                    moveTo(docstream);
                }
                break;
            case 'R':
                // check for rotation op
                if (!pdf_vect.mismatchAt("Rotate", data, i, 6)) {
                    // the only operand for this one is the rotation angle
                    i = pdf_vect.readOperands(data, i, o, null, soRetLen, 1);
                    // save the new rotation angle
                    docstream.rotation = (int) o[0];
                } else if (!pdf_vect.mismatchAt("Rectangle", data, i, 9)) {
                    // extract the params
                    i = pdf_vect.readOperands(data, i, o, null, soRetLen, 1);

                    // save off the rectangle settings
                    docstream.curX = o[0];
                    docstream.curY = o[1];
                    docstream.width = o[2];
                    docstream.height = o[3];

                    // paint a stroked rectangle
                    strokeRectangle(docstream);
                }
                break;
            case 'S':
                if (!pdf_vect.mismatchAt("SOTU", data, i, 4)) {
                    // get the string we're going to show
                    i = pdf_vect.readOperands(data, i, o, soString, soRetLen, 1);

                    // show the text at the last x,y
                    docstream.curX = docstream.lastX;
                    docstream.curY = docstream.lastY;

                    docstream.text = soString;
                    // the string length is returned in the first element
                    if (soRetLen[0] > 0) {
                        docstream.textLength = soRetLen[0];
                        showText(docstream, true);
                    }
                } else if (!pdf_vect.mismatchAt("SOT", data, i, 3)) {
                    // get the string we're going to show
                    i = pdf_vect.readOperands(data, i, o, soString, soRetLen, 1);
                    // use the last position of x,y here...
                    docstream.curX = docstream.lastX;
                    docstream.curY = docstream.lastY;

                    docstream.text = soString;
                    if (soRetLen[0] > 0) {
                        docstream.textLength = soRetLen[0];
                        showText(docstream, false);
                    }
                }
                break;
            case 'X':
                // check for X coordinate for showtext
                if (!pdf_vect.mismatchAt("Xpos", data, i, 4)) {
                    // get the x location from the operand list
                    i = pdf_vect.readOperands(data, i, o, null, soRetLen, 1);

                    // set the last x
                    docstream.lastX = o[0];
                }
                break;
            case 'Y':
                // check for Y coordinate for showtext
                if (!pdf_vect.mismatchAt("Ypos", data, i, 4)) {
                    // get the coordinate from the operand list
                    i = pdf_vect.readOperands(data, i, o, null, soRetLen, 1);
                    // set the last y
                    docstream.lastY = o[0];
                }
                break;
            default:
            }
        } // end of while loop

        // if we had open text, close it
        if (docstream.textOpen == 1) {
            byte[] pp1 = (new String("ET\n")).getBytes();

            appendBytes(docstream, pp1, 0, pp1.length);
            docstream.textOpen = 0;
        }

        defl.setInput(docstream.getDeflatePtr(), 0,
                docstream.getDeflatePos());
        defl.finish();

        int totalout = 0;

        byte[] out0 = new byte[128 + docstream.getDeflatePos()];

        int len;

        do {
            len = defl.deflate(out0);
            totalout += len;
            docstream.getFh().writeFully(out0, 0, len);
        } while (len > 0);

        return totalout;
    } // compressContent

    /****************************************************************** 
         * Function: Strokes a line from the last x,y to new x,y
         * 
         * Description:
         * Strokes a line from the last x,y to new x,y
         * 
        *******************************************************************/
    static int strokeLine(SNBD_PDFA_DOCSTREAM docstream) {
        double a, b;

        a = docstream.curX;
        b = (double) docstream.pageHeight - docstream.curY - 1;

        // close the text block if there is one open
        if (docstream.textOpen == 1) {
            docstream.textOpen = 0;
            byte[] pp1 = (new String("ET\n")).getBytes();
            appendBytes(docstream, pp1, 0, pp1.length);
        }
        byte[] pp1 = (new String("" + a + " " + b + " l\n")).getBytes();
        appendBytes(docstream, pp1, 0, pp1.length);

        byte[] pp = (new String("S\n")).getBytes();
        appendBytes(docstream, pp, 0, pp.length);

        // save off last x,y
        docstream.lastX = docstream.curX;
        docstream.lastY = docstream.curY;
        return 0;
    } //strokeLine

    /****************************************************************** 
      * Function: Strokes outline of a rectangle with given bounding box
      * 
      * Description:
      * Strokes outline of a rectangle with given bounding box
      * 
     *******************************************************************/
    static int strokeRectangle(SNBD_PDFA_DOCSTREAM docstream) {

        // close the text block if there is one open
        if (docstream.textOpen == 1) {
            docstream.textOpen = 0;
            byte[] pp1 = (new String("ET\n")).getBytes();
            appendBytes(docstream, pp1, 0, pp1.length);
        }
        byte[] pp = (new String("" + docstream.curX + " "
                + ((double) docstream.pageHeight - docstream.height - docstream.curY - 1)
                + " "
                + docstream.width + " " + docstream.height + " re\n")).getBytes();
        appendBytes(docstream, pp, 0, pp.length);

        byte[] pp1 = (new String("S\n")).getBytes();
        appendBytes(docstream, pp1, 0, pp1.length);

        // save off last x,y
        docstream.lastX = docstream.curX;
        docstream.lastY = docstream.curY;

        return 0;
    } // strokeRectangle

    /****************************************************************** 
       * Function: Paints a filled rectangle at the specified coordinates
       * 
       * Description:
       * Paints a filled rectangle at the specified coordinates this will be
       * rendered with the current run color and can be used for highlights
       * For example
       * 
     *******************************************************************/
    static int fillRectangle(SNBD_PDFA_DOCSTREAM docstream) {
        // close the text if text is currently open
        if (docstream.textOpen == 1) {
            docstream.textOpen = 0;
            byte[] pp1 = (new String("ET\n")).getBytes();
            appendBytes(docstream, pp1, 0, pp1.length);
        }
        byte[] pp = (new String("" + docstream.curX + " "
                + ((double) docstream.pageHeight - docstream.height - docstream.curY - 1)
                + " "
                + docstream.width + " " + docstream.height + " re\nF\n")).getBytes();
        appendBytes(docstream, pp, 0, pp.length);

        // save off last x,y
        docstream.lastX = docstream.curX;
        docstream.lastY = docstream.curY;

        return 0;
    } // fillRectangle

    /****************************************************************** 
      * Function: Draws an image to the current page
      * 
      * Description:
      * Uses the cm command to scale the 1x1 image space across the
      * specified bounding box.
      * Also sets the opacity level (for watermark images esp)
      * And rotates the image by the amount specified in the structure
      * 
     *******************************************************************/
    static int drawImage(SNBD_PDFA_DOCSTREAM docstream, int pi) {
        double a, b;
        int mismatch = 0;
        int pi2;

        a = docstream.curX;
        b = (double) docstream.pageHeight - docstream.curY - 1 - docstream.height;

        SNBD_PDFA_BITMAP_CHAIN last = docstream.bitmapChain;

        // find the right image for this spot in the document
        for (pi2 = 0; (pi2 < pi) && (last.getNext() != null); pi2++) {
            last = last.getNext();
            // just ignore transparency masks since they aren't in the doc-struct
            if (3 == last.getMask())
                pi2--;
        }

        if ((pi2 != pi) || (last == null))
            return -1;

        if (docstream.textOpen == 1) {
            docstream.textOpen = 0;
            byte[] pp = (new String("ET\n")).getBytes();
            appendBytes(docstream, pp, 0, pp.length);
        }

        byte[] pp1 = (new String("q\n")).getBytes();
        appendBytes(docstream, pp1, 0, pp1.length);

        // append the opacity level, if it is set
        if ((last.getOpacity() < 1) && (last.getOpacity() > 0)) {
            // make a number between 0 and 100
            last.setOpacity((int) (100.0 * last.getOpacity()));

            byte[] pp0 = (new String("/XPgs" + ((int) last.getOpacity())
                    + " gs\n")).getBytes();
            appendBytes(docstream, pp0, 0, pp0.length);
        }

        double rangle;

        // set the matrix to whatever it is supposed to be to paint the image
        if (last.getAngle() < 0)
            last.setAngle(last.getAngle() * -1);

        byte[] pp = null;

        switch (last.getAngle()) {
        case 0:
            pp = (new String("" + docstream.width + " 0 0 " + docstream.height + " "
                    + a + " " + b + " cm\n")).getBytes();
            break;
        case 90:
            pp = (new String("0 " + docstream.width + " " + (-docstream.height)
                    + " 0 " + (docstream.width - docstream.curX) + " " + b + " cm\n"))
                    .getBytes();
            break;
        case 180:
            pp = (new String("" + docstream.width + " " + 0 + " " + 0 + " "
                    + (-docstream.height) + " " + a + " " + b + " cm\n"))
                    .getBytes();
            break;
        case 270:
            pp = (new String("0 " + (-docstream.width) + " " + docstream.height + " 0"
                    + " " + a + " " + (b + docstream.curY) + " cm\n"))
                    .getBytes();
            break;
        default:
            rangle = Math.toRadians(last.getAngle());
            double cosR = Math.cos(rangle);
            double sinR = Math.sin(rangle);

            // handle a positive angle of rotation
            pp = (new String("" + (docstream.width * cosR) + " " + (docstream.width * sinR) + " "
                    + (-docstream.height * sinR) + " " + (docstream.height * cosR) + " "
                    + (a + docstream.width * cosR) + " "
                    + (b - docstream.height * sinR) + " cm\n")).getBytes();
        }

        appendBytes(docstream, pp, 0, pp.length);

        // we need to stop at the first null
        for (mismatch = 0; mismatch < last.getBitmap_id().length; mismatch++)
            if (0 == last.getBitmap_id()[mismatch])
                break;

        String bitmapId = new String(last.getBitmap_id(), 0, mismatch);
        byte[] pp3 = (new String(bitmapId + " Do\n")).getBytes();
        appendBytes(docstream, pp3, 0, pp3.length);

        byte[] pp2 = (new String("Q\n")).getBytes();
        appendBytes(docstream, pp2, 0, pp2.length);

        return 0;
    } // drawImage

    /****************************************************************** 
      * Function: Sets the XY to a new point for the next function to work from
      * 
      *******************************************************************/
    static int moveTo(SNBD_PDFA_DOCSTREAM docstream) {
        double a, b;

        a = docstream.curX;
        b = (double) docstream.pageHeight - docstream.curY - 1;

        // close the text block if there is one open
        if (docstream.textOpen == 1) {
            docstream.textOpen = 0;
            byte[] pp1 = (new String("ET\n")).getBytes();
            appendBytes(docstream, pp1, 0, pp1.length);
        }
        byte[] pp = (new String("" + a + " " + b + " m\n")).getBytes();
        appendBytes(docstream, pp, 0, pp.length);

        // save off last x,y
        docstream.lastX = docstream.curX;
        docstream.lastY = docstream.curY;

        return 0;
    } // moveTo

    /****************************************************************** 
       * Function: Draws a Bezier curve from the last X,Y to the new X,Y
       * 
      *******************************************************************/
    static int curveTo(SNBD_PDFA_DOCSTREAM docstream) {
        // do we have to move before we curve?
        if ((docstream.curX != docstream.lastX) || (docstream.curY != docstream.lastY)) {
            // moveto
            byte[] pp = (new String("" + docstream.curX + " " + ((double) docstream.pageHeight - docstream.curY - 1) + " m\n")).getBytes();
            appendBytes(docstream, pp, 0, pp.length);
        }

        // curve
        byte[] pp = (new String("" + docstream.curX + " " + ((double) docstream.pageHeight - docstream.curY - 1) + " " + docstream.ctrlX + " "
                + ((double) docstream.pageHeight - docstream.ctrlY - 1) + " " + docstream.endX + " " + ((double) docstream.pageHeight - docstream.endY - 1) + " c\n"))
                .getBytes();
        appendBytes(docstream, pp, 0, pp.length);

        // save off last x,y
        docstream.lastX = docstream.endX;
        docstream.lastY = docstream.endY;

        return 0;
    } // curveTo

    /****************************************************************** 
       * Sets an RGB color for the next object.  Must be in the range 0->255
       * for all R,G,B
       * 
      *******************************************************************/
    static int setColor(SNBD_PDFA_DOCSTREAM docstream) {
        // set color takes a range of 0 -> 1
        double red, green, blue;

        red = (double) docstream.red / 255;
        green = (double) docstream.green / 255;
        blue = (double) docstream.blue / 255;

        // generate a text string of the new color and append it to the stream
        byte[] pp = (String.format(Locale.US, "%1.3f %1.3f %1.3f rg\n", red,
                green, blue)).getBytes();

        appendBytes(docstream, pp, 0, pp.length);

        // do the same for the line color
        byte[] pp0 = (String.format(Locale.US, "%1.3f %1.3f %1.3f RG\n", red,
                green, blue)).getBytes();

        appendBytes(docstream, pp0, 0, pp0.length);

        return 0;
    } // setColor

    /****************************************************************** 
           * Make a varying tag of 6 uppercase letters followed by a '+'
           * and a terminating 0.
           * 
           * The argument is a buffer into which the tag will be placed.
           * It must hold at least 8 bytes.
           * 
          *******************************************************************/
    static void makeRandomTag(byte[] tag) {
        int i;
        long r = System.currentTimeMillis();
        long lowBits;

        for (i = 0; i < 6; i++) {
            lowBits = r & 0x1f;
            tag[i] = (byte) ('Z' - (byte) (r % 26));
            r >>= 5;
            r |= lowBits << 27;
        }
        // add the '+' separator and the terminator after the tag
        tag[i++] = '+';
        tag[i++] = 0;

    } // makeRandomTag

    /****************************************************************** 
       * Loads the TrueType font specified by the font structure and 
       * attaches it to the structure
       * 
      *******************************************************************/  
    static void loadTrueTypeFont(SNBD_PDFA_FONT_CHAIN last_font,
            SNBD_PDFA_DOCSTREAM docstream) throws IOException {
        int path_len = 0;
        byte[] fontPathBytes = new byte[128];
        int style = 1;

        TTFParser parser = new TTFParser();
        last_font.setTtfont(null);

        if (null == pdf_save_pdfa.fontPath) {
            int rval = pdf_save_pdfa.set_font_path("c:\\Fonts", true);
            if (rval > 0) {
                switch (rval) {
                case 1:
                    throw new IOException(
                            "Default font path: c:\\Fonts does not exist.");
                case 2:
                    throw new IOException(
                            "Default font path is empty. Add fonts to c:\\Fonts");
                case 3:
                    throw new IOException(
                            "Default font path: c:\\Fonts has no truetype fonts (*.ttf)");
                case 4:
                    throw new IOException(
                            "Default font path: c:\\Fonts has fewer than 10 Truetype fonts, check installation.");
                }
            }
        }

        String fontFileName = new String(last_font.getFace_name()).trim();
        int len = fontFileName.length();

        if (last_font.isFont_bold() && last_font.isFont_italic())
            style = 8;
        else if (last_font.isFont_bold())
            style = 2;
        else if (last_font.isFont_italic())
            style = 4;

        int i = 0;

        for (i = 0; i < docstream.fontRemapCount; i++) {
            if (!pdf_vect.mismatchAt(fontFileName,
                    docstream.fontRemap[i].getFontName(), 0, len))
                if (style == docstream.fontRemap[i].getStyle())
                    break;
        }
        if (i < docstream.fontRemapCount) {
            path_len = pdf_save_pdfa.fontPath.length();
            String remapFileName = new String(docstream.fontRemap[i].getFontFileName()).trim();
            // build the full path: font path + font file name (+ ".ttf")
            System.arraycopy(pdf_save_pdfa.fontPath.getBytes(), 0, fontPathBytes, 0, path_len);
            len = remapFileName.length();
            System.arraycopy(docstream.fontRemap[i].getFontFileName(), 0, fontPathBytes, path_len,
                    len);
            if (docstream.fontRemap[i].getFontFileName()[len - 4] != '.')
                System.arraycopy(".ttf".getBytes(), 0, fontPathBytes, path_len + len, 4);
            String fontFilePath = (new String(fontPathBytes)).trim();
            TrueTypeFont ttf = parser.parse(new RandomAccessReadBufferedFile(fontFilePath));
            if (null != ttf)
                last_font.setTtfont(ttf);
        }
    }

    /** Units of the font's glyph space scaled to the 1000 units of PDF text space. */
    private static int scaled(TrueTypeFont ttf, double v) throws IOException {
        return (int) Math.round(v * 1000.0 / ttf.getUnitsPerEm());
    }

    /** x-height, cap height, descender, ascender (1000 units) and italic angle of the font. */
    static void readMetrics(TrueTypeFont ttf, int[] xHeight, int[] capHeight, int[] descend,
            int[] ascend, int[] italicAngle) {
        try {
            OS2WindowsMetricsTable os2 = ttf.getOS2Windows();
            ascend[0] = scaled(ttf, os2 != null ? os2.getTypoAscender() : ttf.getHorizontalHeader().getAscender());
            descend[0] = scaled(ttf, os2 != null ? os2.getTypoDescender() : ttf.getHorizontalHeader().getDescender());
            capHeight[0] = os2 != null && os2.getCapHeight() != 0 ? scaled(ttf, os2.getCapHeight()) : ascend[0];
            xHeight[0] = os2 != null && os2.getHeight() != 0 ? scaled(ttf, os2.getHeight()) : capHeight[0] / 2;
            italicAngle[0] = ttf.getPostScript() == null ? 0 : (int) ttf.getPostScript().getItalicAngle();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The font bounding box (xMin, yMin, xMax, yMax) in 1000 units. */
    static short[] fontBBox(TrueTypeFont ttf) {
        try {
            return new short[] { (short) scaled(ttf, ttf.getHeader().getXMin()), (short) scaled(ttf, ttf.getHeader().getYMin()),
                    (short) scaled(ttf, ttf.getHeader().getXMax()), (short) scaled(ttf, ttf.getHeader().getYMax()) };
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Advance width of every glyph, by glyph id, in 1000 units. */
    static int[] glyphWidths(TrueTypeFont ttf) {
        try {
            HorizontalMetricsTable h = ttf.getHorizontalMetrics();
            int[] w = new int[ttf.getNumberOfGlyphs()];
            for (int g = 0; g < w.length; g++)
                w[g] = scaled(ttf, h.getAdvanceWidth(g));
            return w;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static CmapSubtable[] cmapSubtables(TrueTypeFont ttf) {
        try {
            return ttf.getCmap().getCmaps();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /****************************************************************** 
       * Writes the CIDSet stream for a Type 0 font.
       * 
       * The stream is a bit set with one bit for each character code
       * used in the font.
       * 
      *******************************************************************/
    static int writeCidSet(SNBD_PDFA_DOCSTREAM docstream,
            SNBD_PDFA_FONT_CHAIN last_font, PageSettings[] totalPages, int cur_obj) {

        int i = 0;
        int byte_num = 0, bit_num = 0;
        int max_byte = 0;
        SnbdFileio fh = docstream.getFh();

        // bit set of the used character codes
        byte[] cidSet = new byte[32];
        for (i = 0; i < 16; i++)
            cidSet[i] = 0;

        totalPages[cur_obj].offset = fh.seek(0, 1);

        docstream.setDeflatePos(0);
        writeString(cur_obj + " 0 obj", docstream);
        if (null != last_font.getTtfont()) {
            for (i = 0; i < last_font.getNumChars(); i++) {
                bit_num = last_font.getCharList()[i] % 8;
                byte_num = (last_font.getCharList()[i] / 8);
                if ((byte_num) < 0) {
                    byte_num = ((byte_num + 255) / 8);
                    bit_num = ((last_font.getCharList()[i] + 255) % 8);
                }
                if (bit_num == 0) {
                    byte_num--;
                    bit_num = 8;
                }
                if (byte_num > max_byte)
                    max_byte = byte_num;

                switch (bit_num - 1) {
                case 0:
                    cidSet[byte_num] |= 0x01;
                    break;
                case 1:
                    cidSet[byte_num] |= 0x02;
                    break;
                case 2:
                    cidSet[byte_num] |= 0x04;
                    break;
                case 3:
                    cidSet[byte_num] |= 0x08;
                    break;
                case 4:
                    cidSet[byte_num] |= 0x10;
                    break;
                case 5:
                    cidSet[byte_num] |= 0x20;
                    break;
                case 6:
                    cidSet[byte_num] |= 0x40;
                    break;
                case 7:
                    cidSet[byte_num] |= 0x80;
                    break;
                default:
                }

            }

            byte_num = max_byte;
            byte_num++;
            if (byte_num % 2 == 1)
                byte_num++;
            writeString("<< /Filter /FlateDecode ", docstream);
            if (byte_num > 0) {
                initDeflateBuffer(docstream);
                appendBytes(docstream, cidSet, 0, byte_num);

                // do an in-memory deflate operation
                Deflater defl = new Deflater();
                defl.reset();
                defl.setInput(docstream.getDeflatePtr(), 0,
                        docstream.getDeflatePos());
                defl.finish();
                byte[] outb = new byte[docstream.getDeflatePos() + 128];
                int len = defl.deflate(outb);
                //"Length" is the compressed length
                if (len > 0) {
                    writeString("/Length " + len + " >>", docstream);
                }
                writeString("stream", docstream);
                docstream.getFh().writeFully(outb, 0, len);
            }

            pdf_save_pdfa.closeStream(docstream);
            pdf_save_pdfa.closeObject(docstream);

        } else
            return -1;

        return 3;
    }

    /****************************************************************** 
      * Writes the font file
      * 
      * Description:
      * Writes the font program as a FlateDecode stream object followed
      * by an object holding the stream length.
      * 
      * Pre: Last_font has been initialized... face_name+font_type+ttfont(actually load the true type font)
      * 
     *******************************************************************/
    static int writeFontFile(SNBD_PDFA_DOCSTREAM docstream,
            SNBD_PDFA_FONT_CHAIN last_font, byte[] truncated_name,
            PageSettings[] totalPages, int cur_obj, boolean include_entire_font) {
        int retval = 0;
        SnbdFileio fh = docstream.getFh();

        if (null == last_font.getTtfont())
            return -1; // cant write the font file
        TrueTypeFont ttfont = last_font.getTtfont();
        byte[] aRetBuffer = null;

        try {
            if (include_entire_font) {
                int[] pnCount = new int[1];
                retval = pnCount[0];
            } else {
                aRetBuffer = new byte[(int) ttfont.getOriginalDataSize()];
                try (InputStream in = ttfont.getOriginalData()) {
                    retval = in.readNBytes(aRetBuffer, 0, aRetBuffer.length);
                }
            }
        } catch (IOException e) {
            retval = 0;
        }
        if (retval == 0)
            return -1;

        totalPages[cur_obj].offset = fh.seek(0, 1);
        last_font.setFontFileObject(cur_obj); // save off the obj #
        writeString(cur_obj + " 0 obj", docstream);
        writeString("<<", docstream);
        writeString("/Filter /FlateDecode ", docstream);

        // build the "length" entries...
        if (retval > 0)
            writeString("/Length1 " + retval + " /Length " + (cur_obj + 1) + " 0 R ", docstream);

        writeString(">>", docstream);
        writeString("stream", docstream);
        // now the stream starts...
        int start_pos = fh.seek(0, 1);

        // now write the font file itself
        initDeflateBuffer(docstream);

        if ((retval > 0) && (aRetBuffer != null))
            appendBytes(docstream, aRetBuffer, 0, retval);

        // do an in-memory deflate operation
        Deflater defl = new Deflater();
        defl.reset();
        defl.setInput(docstream.getDeflatePtr(), 0, docstream.getDeflatePos());
        defl.finish();
        byte[] outb = new byte[docstream.getDeflatePos() + 128];
        int totalout = 0, len = 0;

        do {
            len = defl.deflate(outb);
            totalout += len;
            docstream.getFh().writeFully(outb, 0, len);
        } while (len > 0);
        int stop_pos = fh.seek(0, 1);

        pdf_save_pdfa.closeStream(docstream);

        pdf_save_pdfa.closeObject(docstream);

        totalPages[cur_obj + 1].offset = fh.seek(0, 1);

        writeLengthObject(docstream, cur_obj + 1, stop_pos - start_pos);

        return retval;
    }

    /****************************************************************** 
       * Writes a font descriptor entry for a composite font
       * 
       * Description:
       * A font descriptor distinguishes a particular font among other similar 
       * fonts. It contains the name of the Font, and other metrics about the
       * font (e.g., capheight, descender height, italic angle)
       * 
       * Parameters:
       * -the docstream
       * -the font chain which maintains the font-related info
       * -the object offset table
       * -the name of the font
       * -the current object number
       * -flag indicating whether or not the entire font should be copied to the 
       * pdf or only a font subset
       * 
       * Returns the number of objects used after the font file objects
      *******************************************************************/
    static int writeFontDescriptor(SNBD_PDFA_DOCSTREAM docstream,
            SNBD_PDFA_FONT_CHAIN last_font, PageSettings[] totalPages, byte[] truncated_name,
            int cur_obj, boolean include_entire_font) {
        int start_obj = cur_obj;
        int cidSetCurObj = -1;
        SnbdFileio fh = docstream.getFh();
        // First check to see if font file contents were written.  If not dont create
        // font descriptor for this font
        if (writeFontFile(docstream, last_font, truncated_name,
                totalPages, cur_obj, include_entire_font) <= 0)
            return -1;

        cur_obj += 2;

        // Write the cidSet
        if (last_font.getNumChars() > 0) {
            cidSetCurObj = cur_obj;

            writeCidSet(docstream, last_font,
                    totalPages, cur_obj);
            cur_obj++;
        }

        totalPages[cur_obj].offset = fh.seek(0, 1);

        last_font.setFontDescriptorObject(cur_obj); // save off the obj #
        int[] xHeight = new int[1];
        int[] capHeight = new int[1];
        int[] descend = new int[1];
        int[] ascend = new int[1];
        int[] italicAngle = new int[1];

        readMetrics(last_font.getTtfont(), xHeight, capHeight, descend,
                ascend, italicAngle);

        short[] bbox = fontBBox(last_font.getTtfont());

        writeString(cur_obj + " 0 obj", docstream);
        writeString("<< /Type /FontDescriptor", docstream);

        //Add CIDSet
        if (cidSetCurObj > 0)
            writeObjectRef(docstream, "/CIDSet ", cidSetCurObj);

        writeObjectRef(docstream, "/FontFile2 ", last_font.getFontFileObject());

        writeString("/FontName /" + new String(truncated_name).trim(), docstream);

        writeString("/Ascent " + ascend[0], docstream);

        writeString("/CapHeight " + capHeight[0], docstream);

        writeString("/Descent " + descend[0], docstream);

        writeString("/Flags 32", docstream);

        writeString("/FontBBox [" + bbox[0] + " " + bbox[1] + " " + bbox[2] + " " + bbox[3] + "]", docstream);

        writeString("/ItalicAngle " + italicAngle[0], docstream);

        writeString("/StemV 88", docstream);

        writeString("/XHeight " + xHeight[0], docstream);
        writeString(">>", docstream);

        writeString("endobj", docstream);

        return cur_obj - start_obj;
    }

    /****************************************************************** 
       * Writes the CMap representing the ToUnicode table.
       * 
       * Maps the glyph id of every used character back to its
       * character code and writes the CMap as a FlateDecode stream
       * followed by an object holding the stream length.
       * 
      *******************************************************************/
    private static int writeToUnicode(SNBD_PDFA_DOCSTREAM docstream,
            SNBD_PDFA_FONT_CHAIN last_font, PageSettings[] totalPages, int cur_obj) {

        CmapSubtable[] cmaps = null;
        SnbdFileio fh = docstream.getFh();

        cmaps = cmapSubtables(last_font.getTtfont());

        // use the Windows platform cmap
        int i;
        for (i = 0; i < cmaps.length; i++) {
            if (cmaps[i].getPlatformId() == 3)
                break;
        }

        if (cur_obj < 0)
            return -1;

        totalPages[cur_obj].offset = fh.seek(0, 1);

        last_font.setToUnicodeObject(cur_obj); // save off the obj #
        writeString(new String(cur_obj + " 0 obj"), docstream);
        writeString("<<", docstream);
        writeString("/Filter /FlateDecode ", docstream);
        writeString("/Length " + (cur_obj + 1) + " 0 R", docstream);
        writeString(">>", docstream);

        initDeflateBuffer(docstream); // prepare for deflate operation...
        // do an in-memory deflate operation
        Deflater defl = new Deflater();

        defl.reset();

        writeString("stream", docstream);
        // now the stream starts...
        int start_pos = fh.seek(0, 1);
        int uncompressedLength = 0;
        String cmapText;
        cmapText = "/CIDInit /ProcSet findresource begin\r\n"
                + "12 dict begin\r\n" + "begincmap\r\n";
        byte[] pp = cmapText.getBytes();
        appendBytes(docstream, pp, 0, pp.length);
        uncompressedLength += pp.length;

        cmapText = "/CIDSystemInfo\r\n" + "<< /Registry (Adobe)\r\n"
                + "/Ordering (UCS) ";
        pp = cmapText.getBytes();
        appendBytes(docstream, pp, 0, pp.length);
        uncompressedLength += pp.length;

        cmapText = "/Supplement 0 >> def\r\n" + "/CMapName /Adobe-Identity-UCS def\r\n"
                + "/CMapType 2 def\r\n";
        pp = cmapText.getBytes();
        appendBytes(docstream, pp, 0, pp.length);
        uncompressedLength += pp.length;

        cmapText = "1 begincodespacerange\r\n" + "<0000> <FFFF>\r\n"
                + "endcodespacerange\r\n";
        pp = cmapText.getBytes();
        appendBytes(docstream, pp, 0, pp.length);
        uncompressedLength += pp.length;

        cmapText = last_font.getNumChars() + " beginbfchar";
        pp = cmapText.getBytes();
        appendBytes(docstream, pp, 0, pp.length);
        uncompressedLength += pp.length;

        // control characters are mapped to 0
        int code;
        for (int n = 0; n < last_font.getNumChars(); n++) {

            code = cmaps[i].getGlyphId(last_font.getCharList()[n] & 0xFF);
            cmapText = String.format("<%04X> <%04X>\n", code,
                    last_font.getCharList()[n] > 0x1F ? last_font.getCharList()[n]
                            : (short) 0);
            pp = cmapText.getBytes();

            appendBytes(docstream, pp, 0, pp.length);
            uncompressedLength += pp.length;
        }

        cmapText = "endbfchar\n"
                + "endcmap CMapName currentdict /CMap defineresource pop end end\n";
        pp = cmapText.getBytes();
        appendBytes(docstream, pp, 0, pp.length);
        uncompressedLength += pp.length;

        // now flush out remaining bytes in deflate buffer
        defl.setInput(docstream.getDeflatePtr(), 0, docstream.getDeflatePos());
        defl.finish();
        byte[] out0 = new byte[128 + docstream.getDeflatePos()];
        int totalout = 0, len = 0;

        do {
            len = defl.deflate(out0);
            totalout += len;
            docstream.getFh().writeFully(out0, 0, len);
        } while (len > 0);

        int stop_pos = fh.seek(0, 1);

        // close up the stream and the object
        pdf_save_pdfa.closeStream(docstream);

        pdf_save_pdfa.closeObject(docstream);

        totalPages[cur_obj + 1].offset = fh.seek(0, 1);

        writeLengthObject(docstream, cur_obj + 1, stop_pos - start_pos);
        return cur_obj;
    } // writeToUnicode

    private static void writeIntArray(SNBD_PDFA_DOCSTREAM docstream,
            int[] pai, int num2write) {
        int i;
        byte[] pp1 = ("[").getBytes();
        docstream.getFh().writeFully(pp1, 0, pp1.length);
        for (i = 0; i < num2write; i++) {
            byte[] pp = (new String(pai[i] + " ")).getBytes();
            docstream.getFh().writeFully(pp, 0, pp.length);
        }
        byte[] pp = ("]").getBytes();
        docstream.getFh().writeFully(pp, 0, pp.length);
    } // writeIntArray

    static void writeTriple(SNBD_PDFA_DOCSTREAM docstream, int i, int j, int k) {
        byte[] pp0 = new String(i + " " + j + " " + k + " ").getBytes();
        docstream.getFh().writeFully(pp0, 0, pp0.length);
    } // writeTriple

    /******************************************************************* 
      * Writes the width array for the CID Font
      * 
      * Writes the width of each glyph out to the PDF, as ranges of equal
      * widths or as lists of individual widths.  Glyphs with the default
      * width of 1000 are left out.
      * 
      *******************************************************************/  
    private static void writeWidths(SNBD_PDFA_DOCSTREAM docstream,
        SNBD_PDFA_FONT_CHAIN last_font) {
        int i;
        int rangestart = -1, rangeend = -1, lasthorz = 0;
        int bufptr = 0;
        int maxnum = 2000;
        int[] outbuf = new int[maxnum];
        int num_glyphs = 0;
        // get number of glyphs and compare with the number of widths
        num_glyphs = glyphWidths(last_font.getTtfont()).length;
        int[] uniToPsCharCode = glyphWidths(last_font.getTtfont());
        int num_uni = uniToPsCharCode.length;
        if (num_uni < num_glyphs)
            num_glyphs = num_uni;

        writeString("/W [", docstream);
        lasthorz = uniToPsCharCode[0];
        for (i = 1; i < num_glyphs; i++) {
            if (1000 == uniToPsCharCode[i]) {
                if (rangestart != -1) {
                    writeTriple(docstream, rangestart, i - 1, lasthorz);

                } else if (rangeend != -1) {
                    if (bufptr > 0) {
                        // write out the buffer
                        String pp1 = new String(rangeend + " ");
                        docstream.getFh().writeFully(pp1.getBytes(), 0, pp1.length());
                        outbuf[bufptr++] = lasthorz;

                        writeIntArray(docstream, outbuf, bufptr);
                    } else
                        writeString(rangeend + "[" + lasthorz + "]", docstream);
                }
                // reset counters to mark we've figured out an entry
                bufptr = 0;
                rangestart = -1;
                rangeend = -1;
                lasthorz = -1;
            } else if (lasthorz != uniToPsCharCode[i]) {
                // a different width - put the last one in the current list
                if (rangestart != -1) {// NO LONGER IN A RANGE
                    writeTriple(docstream, rangestart, i - 1, lasthorz);
                    rangestart = -1;
                    bufptr = 0;
                    rangeend = i;
                } else if (rangeend != -1) {// A DIFFERENT ENTRY IN THE SAME LIST
                    outbuf[bufptr++] = lasthorz;
                    if (bufptr > maxnum - 1) {
                        maxnum *= 2;
                        outbuf = Arrays.copyOf(outbuf, maxnum);
                    }
                } else { // don't have rangestart or rangeend
                    bufptr = 0;
                    if (lasthorz != (-1)) {
                        rangeend = i - 1;
                        outbuf[bufptr++] = lasthorz;// STORE IN BUFFER LASTHORZ

                        if (bufptr > maxnum - 1) {
                            int maxnum_old = maxnum;
                            int[] tmpbuf;
                            maxnum *= 2;
                            tmpbuf = new int[maxnum];
                            if (tmpbuf != null) {
                                for (int m = 0; m < maxnum_old; m++)
                                    tmpbuf[m] = outbuf[m];
                                outbuf = tmpbuf;
                            }
                        }
                    } else
                        rangeend = i;
                }
                lasthorz = uniToPsCharCode[i];
            }
            // if the two widths match, then we have the potential for a range
            else if (rangeend != -1) {
                if (bufptr > 0) {
                    // end the list and start a new range
                    writeString(rangeend + " ", docstream);
                    if (bufptr > 0)
                        writeIntArray(docstream, outbuf, bufptr);

                    bufptr = 0;
                    rangestart = i - 1;
                    rangeend = -1;
                } else {
                    rangestart = rangeend;
                    rangeend = -1;
                }
            }
        }
        // see if there's a trailing range or list
        if (rangestart != -1)
            writeTriple(docstream, rangestart, i - 1, lasthorz);
        else if ((rangeend != -1) && (bufptr > 0)) {
            writeString(rangeend + " ", docstream);
            writeIntArray(docstream, outbuf, bufptr);
        }

        writeString(" ]\r\n", docstream);
        return;
    }

    /******************************************************************* 
     * Writes the Descendant Font
     * 
     * The descendant font is a CIDFont dictionary which contains the widths,
     * BaseFont, subtype and FontDescriptor.  It is followed by the
     * descendant font array object.
     * 
     *******************************************************************/
    private static int writeDescendantFont(SNBD_PDFA_DOCSTREAM docstream,
            SNBD_PDFA_FONT_CHAIN last_font, byte[] fontName,
            PageSettings[] totalPages, int cur_obj, boolean include_entire_font) {
        int rval = 0;
        int start_obj = cur_obj;
        SnbdFileio fh = docstream.getFh();

        rval = writeFontDescriptor(docstream, last_font, totalPages,
                fontName, cur_obj, include_entire_font);
        if (rval < 0)
            return -1;

        cur_obj += rval + 1;
        totalPages[cur_obj].offset = fh.seek(0, 1);

        last_font.setDescendantFontObject(cur_obj); // save off the obj #
        writeString(cur_obj + " 0 obj", docstream);

        writeString("<<", docstream);

        writeObjectRef(docstream, "/FontDescriptor ",
                last_font.getFontDescriptorObject());
        writeString("/BaseFont/" + new String(fontName).trim(), docstream);

        writeString("/Type /Font", docstream);

        writeString("/Subtype /CIDFontType2 ", docstream);

        writeString("/DW 1000 ", docstream);

        writeString("/CIDToGIDMap /Identity ", docstream);

        writeWidths(docstream, last_font);

        // If a cid system has not been utilized yet in this document,
        // use the one of this font
        if (0 == docstream.cidSystemObject)
            docstream.cidSystemObject = last_font.getCidSystemObject();

        writeObjectRef(docstream, "/CIDSystemInfo ", docstream.cidSystemObject);

        writeString(">>", docstream);

        writeString("endobj", docstream);

        cur_obj++;

        totalPages[cur_obj].offset = fh.seek(0, 1);

        last_font.setDescendantFontArrayObject(cur_obj); // save off the obj #

        writeString(cur_obj + " 0 obj", docstream);
        writeString("[ ", docstream);
        // Add the DescendantFontObject
        writeString(last_font.getDescendantFontObject() + " 0 R", docstream);
        writeString("] ", docstream);
        writeString("endobj", docstream);

        return cur_obj - start_obj;
    }// writeDescendantFont

    static void replaceSpaces(byte[] fontName) {
        int i;
        for (i = 0; i < fontName.length; i++) {
            if (fontName[i] == ' ')
                fontName[i] = '-';
        }
    } // replaceSpaces

    /****************************************************************** 
     * Writes a Type 0 (composite) font with its ToUnicode CMap, 
     * CIDSystemInfo dictionary, descendant font and font dictionary.
     *******************************************************************/
    static int writeType0Font(SNBD_PDFA_DOCSTREAM docstream,
            SNBD_PDFA_FONT_CHAIN last_font, PageSettings[] totalPages, int cur_obj, boolean include_entire_font) {

        int rval = 0;
        byte[] randomTag = new byte[10];
        byte[] truncated_name = new byte[15 * 16];
        SnbdFileio fh = docstream.getFh();
        if (null == last_font.getTtfont())
            return 1; // font doesn't exist

        // Compile the font name, incorporating a random tag if needed
        if (include_entire_font == true) {
            makeRandomTag(randomTag);
            System.arraycopy(randomTag, 0, truncated_name, 0, 7);

            String faceName = new String(last_font.getFace_name()).trim();
            System.arraycopy(last_font.getFace_name(), 0, truncated_name, 7,
                    faceName.length());
            System.arraycopy(randomTag, 0, last_font.getPrefix(), 0, 7);
        } else {
            String faceName = new String(last_font.getFace_name()).trim();
            last_font.getPrefix()[0] = 0;
            System.arraycopy(faceName.getBytes(), 0, truncated_name, 0, faceName.length());
        }

        // Changes spaces to dashes for PDF files
        replaceSpaces(truncated_name);

        if (last_font.getNumChars() > 0) {
            writeToUnicode(docstream,
                    last_font, totalPages, cur_obj);
            cur_obj += 2;
        }
        if (0 == docstream.cidSystemObject) {
            writeOrderingDict(docstream, last_font, fh, totalPages, cur_obj);
            cur_obj++;
        }
        rval = writeDescendantFont(docstream, last_font,
                truncated_name, totalPages, cur_obj, include_entire_font);
        if (rval < 0)
            return -1;

        cur_obj += (rval + 1);
        totalPages[cur_obj].offset = fh.seek(0, 1);

        // now write the dictionary entry for this font
        last_font.setBaseFontObject(cur_obj); // save off the obj #
        writeString(cur_obj + " 0 obj", docstream);
        writeString("<< /BaseFont/" + new String(truncated_name).trim(),
                docstream);

        writeString("/Type /Font", docstream);

        writeString("/Subtype /Type0", docstream);

        // Writes default CMap string
        writeString("/Encoding/Identity-H", docstream);

        writeObjectRef(docstream, "/DescendantFonts ",
                last_font.getDescendantFontArrayObject());

        // Add the ToUnicodeObject if needed
        if (0 < last_font.getToUnicodeObject())
            writeObjectRef(docstream, "/ToUnicode ",
                    last_font.getToUnicodeObject());
        writeString(">>", docstream);
        writeString("endobj", docstream);

        return 0;
    }

    static int writeImage(SNBD_PDFA_DOCSTREAM docstream, int pi,
            PageSettings[] totalPages, int cur_obj) {
        int j, k;

        SNBD_PDFA_BITMAP_CHAIN last = docstream.bitmapChain;
        int pi2, j2;

        // find the right image for this spot in the document
        for (pi2 = 0; (pi2 < pi) && (last.getNext() != null); pi2++) {
            last = last.getNext();
        }

        if (pi2 != pi)
            return -1;

        totalPages[cur_obj].offset = docstream.getFh().seek(0, 1);

        last.setObjNum(cur_obj); // save off the bitmap obj num

        writeString(cur_obj + " 0 obj", docstream);
        writeString("<<", docstream);

        // a compression of -1 marks an image that has to be decoded and re-encoded
        Snowbnd dib = null;
        if (-1 == last.getCompression()) {
            dib = new Snowbnd();
            j2 = dib.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(last.getData())), 0);
            if (j2 < 0) {
                // it failed, something was wrong with the image
                return -1;
            }
            SnbdFileio fh = new SnbdFileio();
            fh.OS_open(
                    new byte[dib.getWidth() * dib.getHeight() + 20000],
                    0, 3);
            if (1 == dib.dis_dib.header.biBitCount) {
                // save 1-bit images as ccitt-g4
                if ((1 == last.getMask())
                        && (dib.dis_dib.header.biBitCount == 1))
                    dib.IMG_invert_bitmap();
                j2 = tif_save.saveTiff(fh, dib.dis_dib, dib, 0, 4);
                last.setCompression(2);
                last.setData_length(fh.getFile_pos());
            } else if ((32 == dib.dis_dib.header.biBitCount)
                    && (3 == last.getMask())) {
                // this is a transparency mask, reduce it to 1 bpp and invert
                dib.threshold = 32;
                dib.IMG_thresh_mono();
                dib.IMG_invert_bitmap();

                j2 = tif_save.saveTiff(fh, dib.dis_dib, dib, 0, 4);
                last.setCompression(2);
                last.setData_length(fh.getFile_pos());
                last.setBits_pix(1);
            } else {
                // otherwise convert other images to 24-bit jpeg
                if (24 > dib.dis_dib.header.biBitCount)
                    dib.IMG_promote_24();

                j2 = jpg_save.save_jpg_file(fh, dib.dis_dib, dib);
                last.setCompression(1);
                last.setData_length(fh.getFile_pos());

            }
            if (0 > j2) {
                // it failed, something was wrong with the conversion
                fh.OS_close();
                return -1;
            }
            last.setWidth(dib.getWidth());
            last.setHeight(dib.getHeight());

            // reallocate memory to hold the new converted image
            if (0 == last.getBits_pix()) {
                last.setBits_pix(dib.getBitsPerPixel());
                last.setData(new byte[fh.getFile_pos()]);
                System.arraycopy(fh.getDos(), 0, last.getData(), 0,
                        fh.getFile_pos());
                last.setData_length(last.getData().length);
            } else {
                last.setBits_pix(dib.getBitsPerPixel());
                last.setData(new byte[fh.getFile_pos()]);
                System.arraycopy(fh.getDos(), 0, last.getData(), 0,
                        fh.getFile_pos());
                last.setData_length(last.getData().length);
            }
        }

        // now write all the characteristics of this image
        writeString("/Type /XObject /Subtype /Image "
                + "/Width " + last.getWidth() + " "
                + "/Height " + last.getHeight(), docstream);

        String a1;
        if (last.getBits_pix() == 24)
            a1 = new String("/BitsPerComponent 8");
        else
            a1 = new String("/BitsPerComponent " + last.getBits_pix());
        writeString(a1, docstream);

        if ((1 == last.getBits_pix()) && (0 < last.getMask())) {
            writeString("/ImageMask true", docstream);
        } else if (last.getBits_pix() > 8) {
            // this is a color bitmap, so add a /ColorSpace entry
            writeString("/ColorSpace /DeviceRGB", docstream);
            if (2 == last.getMask()) {
                writeString("/Mask " + (cur_obj + 1) + " 0 R", docstream);
            }
        } else
            writeString("/ColorSpace /DeviceGray", docstream);

        if (last.getCompression() == 1) {
            writeString("/Filter /DCTDecode", docstream);
        } else if (last.getCompression() == 2) {
            writeString("/Filter /CCITTFaxDecode", docstream);
            writeString("/DecodeParms << /K -1 "
                    + "/Columns " + last.getWidth() + ">>", docstream);
        }

        a1 = new String("/Length " + last.getData_length());

        writeString(a1, docstream);

        writeString(">>", docstream);
        writeString("stream", docstream);

        if (last.getCompression() != -1) {
            if (docstream.getFh().writeFully(last.getData(), 0,
                    last.getData_length()) != last.getData_length())
                return -1;
        } else {
            // uncompressed bitmap... we must go get it
            int dsize = SnbdUtil.size_for_long(last.getWidth(),
                    last.getBits_pix());
            byte[] ppt = new byte[dsize];
            for (k = 0; k < last.getHeight(); k++) {
                dib.IMGLOW_get_raster(k, ppt);

                // only swap complete pixels
                for (; 0 != dsize % 3; dsize--)
                    ;
                // swap the R and B bytes
                for (j = 0; j < dsize; j += 3) {
                    byte ppc = ppt[j];
                    ppt[j] = ppt[j + 2];
                    ppt[j + 2] = ppc;
                }
                docstream.getFh().writeFully(ppt, 0,
                        (last.getWidth()
                                * last.getBits_pix() + 7) / 8);
            }
        }

        // close up the stream and the object
        pdf_save_pdfa.closeStream(docstream);

        pdf_save_pdfa.closeObject(docstream);

        return 0;
    } // writeImage

    /****************************************************************** 
      * Outputs Pdf/A text
      * 
      * Description:
      * Opens a text block if needed, positions the text and writes the
      * characters as glyph ids of the currently selected font.
      * Returns -1 if a double-byte character could not be mapped.
    *******************************************************************/
    static int showText(SNBD_PDFA_DOCSTREAM docstream, boolean paintOnOriginal) {
        int j;
        double textx;
        int ii = 0, missing_chars = 0;

        double y;
        SNBD_PDFA_FONT_CHAIN last_font = null;

        textx = docstream.curX;

        docstream.rotation = 0;

        // get the currently selected font
        last_font = docstream.fontChain;
        for (ii = 0; (ii < docstream.fontIndex) && (last_font.getNext() != null); ii++)
            last_font = last_font.getNext();

        if (null == last_font.getTtfont())
            return 1;

        // the last y is the top of the text, not the baseline - so bump it
        if (docstream.rotation == 90)
            y = (((double) docstream.pageWidth - docstream.curY) - 1);
        else
            y = (((double) docstream.pageHeight - docstream.curY) - 1);

        byte[] pp1 = null;
        if (0 == docstream.textOpen) {
            pp1 = (new String("BT\n")).getBytes();
            appendBytes(docstream, pp1, 0, pp1.length);
            docstream.textOpen = 1;
        }

        if (docstream.rotation != 0) {
            String pmatrix = "";
            if (docstream.rotation == 90)
                pmatrix = new String("q 0 -1 1 0 0 "
                        + docstream.pageHeight + " cm\n");
            else if (docstream.rotation == 180)
                pmatrix = new String("q -1 0 0 -1 " + docstream.pageWidth + " "
                        + docstream.pageHeight + " cm\n");
            else if (docstream.rotation == 270)
                pmatrix = String.format("q 0 1 -1 0 " + docstream.pageWidth + " 0 cm\n");
            else
                pmatrix = String.format("q 1 0 0 1 " + docstream.pageWidth
                        + docstream.pageHeight + " cm\n");
            pp1 = pmatrix.getBytes();
            appendBytes(docstream, pp1, 0, pp1.length);
        }

        String a1 = docstream.fontSize + " 0 0 " + docstream.fontSize + " "
                + (textx) + " " + y + " Tm\n";
        pp1 = a1.getBytes();
        appendBytes(docstream, pp1, 0, pp1.length);

        pp1 = ("[").getBytes();
        appendBytes(docstream, pp1, 0, pp1.length);

        // output the characters using the Windows platform cmap
        CmapSubtable[] cmaps = null;
        cmaps = cmapSubtables(last_font.getTtfont());
        for (ii = 0; ii < cmaps.length; ii++)
            if (cmaps[ii].getPlatformId() == 3)
                break;
        if (paintOnOriginal && docstream.textLength == 2) {
            // a single double-byte character
            int charPos;
            if (0 == docstream.text[1])
                charPos = docstream.text[0] & 0xFF;
            else
                charPos = (docstream.text[0] & 0xFF) + ((docstream.text[1] & 0xFF) << 8);
            charPos = cmaps[ii].getGlyphId(charPos);
            String a2;
            if (charPos > 0)
                a2 = String.format("<%04x>", charPos);
            else {
                missing_chars = 1; // eventually bail;
                a2 = new String("<0003> ");
            }

            pp1 = a2.getBytes();
            appendBytes(docstream, pp1, 0, pp1.length);
        } else {
            for (j = 0; j < docstream.textLength; j++) {
                char c = (char) (docstream.text[j] & 0x0FF);

                if (c == '\\')
                    continue;
                int code = docstream.text[j] & 0xFF;
                code = cmaps[ii].getGlyphId(code);
                if (last_font.isSymbol()
                        && ((docstream.text[j] & 0xFF) == 0xb7))
                    code = 0x4f;
                String a2;
                if (code > 0) {
                    if (j == docstream.textLength - 1)
                        a2 = String.format("<%04x> ", code);
                    else
                        a2 = String.format("<%04x>-0.1 ", code);
                } else {
                    //look for smart quotes
                    switch (c & 0xFF) {
                    case 0x91:
                        code = cmaps[ii].getGlyphId(0x2018);
                        break;
                    case 0x92:
                        code = cmaps[ii].getGlyphId(0x2019);
                        break;
                    case 0x93:
                        code = cmaps[ii].getGlyphId(0x201c);
                        break;
                    case 0x94:
                        code = cmaps[ii].getGlyphId(0x201d);
                        break;
                    default:
                        break;
                    }
                    if (code > 0) {
                        if (j == docstream.textLength - 1)
                            a2 = String.format("<%04x> ", code);
                        else
                            a2 = String.format("<%04x>-0.1 ", code);
                    } else {
                        a2 = new String("<0003> ");
                    }
                }

                pp1 = a2.getBytes();
                appendBytes(docstream, pp1, 0, pp1.length);
            }
        }
        pp1 = ("] TJ\n").getBytes();
        appendBytes(docstream, pp1, 0, pp1.length);

        if (0 != docstream.rotation) {
            pp1 = ("Q\n").getBytes();
            appendBytes(docstream, pp1, 0, pp1.length);
        }

        if (missing_chars != 0) {
            return -1;
        }

        return 0;
    }

    static void clearFontName(SNBD_PDFA_DOCSTREAM docstream,
            byte[] aFontName, int aFontNo) {
        Arrays.fill(aFontName, (byte) 0);
        if (aFontNo < docstream.fontRemapCount) {
            String pp0 = (new String(docstream.fontRemap[aFontNo]
                    .getFontName())).trim();
            int i = pp0.length();
            System.arraycopy(docstream.fontRemap[aFontNo].getFontName(), 0, aFontName, 0,
                    i);
        }
        return;
    } // clearFontName

    /****************************************************************** 
       * Selects the font to be used in the document.
       * 
       * Description:
       * Determines the font requested by the document, maps it to a font
       * of the remap table and writes out the font selection if the font
       * is in the font chain.
       * 
       * Returns the position after the font metrics entries.
       *******************************************************************/
    static int selectFont(SNBD_PDFA_DOCSTREAM docstream, int j) {
        int fontNumber = -1;
        int i = 0, k = 0;

        byte[] fontName = new byte[40];

        int[] buflen = new int[1];

        if (0 == docstream.textOpen) {
            byte[] pp1 = (new String("BT\r\n")).getBytes();
            appendBytes(docstream, pp1, 0, pp1.length);
            docstream.textOpen = 1;
        }
        int[] metricsLen = new int[1];
        SNBD_PDFA_FONT_CHAIN last_font = docstream.fontChain;
        SNBD_PDFA_FONT_CHAIN req_font = new SNBD_PDFA_FONT_CHAIN();

        findEntryValue(docstream, "/FontName", j, fontName, buflen);

        buflen[0] = readFontMetrics(docstream, req_font, j, metricsLen);
        if (buflen[0] < 0)
            return buflen[0];
        int j2 = buflen[0];

        if (req_font.isFont_italic() && req_font.isFont_bold())
            i = 8;
        else if (req_font.isFont_italic())
            i = 4;
        else if (req_font.isFont_bold())
            i = 2;
        else
            i = 1;

        clearFontName(docstream, fontName, findFontAlias(docstream, fontName, i));

        if (null != last_font) {
            do {

                String faceName = (new String(last_font.getFace_name())).trim();

                // find whether the required font already exists in the list of fonts
                if ((0 == faceName.compareTo((new String(fontName)).trim()))
                        && (last_font.isFont_bold() == req_font.isFont_bold())
                        && (last_font.isFont_italic() == req_font.isFont_italic())) {
                    docstream.fontSize = req_font.getFont_height();
                    String pp = new String(last_font.getFont_id()).trim();

                    if ((null == docstream.lastFontName)
                            || (0 != docstream.lastFontName.compareTo(faceName))) {
                        docstream.lastFontName = faceName;
                        byte[] pp0 = (pp + " 1 Tf 0 Tr\n").getBytes();
                        appendBytes(docstream, pp0, 0, pp0.length);
                    }

                    docstream.fontIndex = k;
                    return j2;
                }
                last_font = last_font.getNext();
                k++;
            } while (last_font != null);
        } else {
            if (docstream.baseFontCount > 0) {
                fontNumber = pdf_save_pdfa.getFontNumber(docstream, fontName);

                docstream.fontSize = req_font.getFont_height();

                String a1 = "/F" + fontNumber + " 1 Tf\r\n";
                byte[] pp1 = a1.getBytes();
                appendBytes(docstream, pp1, 0, pp1.length);

                docstream.fontIndex = -1;

                return j2;
            }
        }

        return j2;
    }

    /****************************************************************** 
       * Reads the metrics for the given font
       * 
       * This function loads the characteristics of a given font into a
       * font chain structure: its height, whether it is bold, italic or
       * underlined, its ascent, descent, bounding box and character widths.
       * 
       * Returns the position of the last metrics entry found.
      *******************************************************************/  
    static int readFontMetrics(SNBD_PDFA_DOCSTREAM docstream,
            SNBD_PDFA_FONT_CHAIN last_font, int j, int[] buflen) {
        byte[] pp1 = new byte[40];
        byte[] pp2 = new byte[1532];
        int[] retLen = new int[1];
        int next = j;

        findEntryValue(docstream, "/FontHeight", j, pp1, retLen);
        last_font.setFont_height((int) pdf_vect.snbddoc_dtoi(pp1, 0));

        int boldPos = findEntryValue(docstream, "/FontBold", j, pp1, retLen);
        if (retLen[0] >= 0)
            last_font.setFont_bold((1 == pdf_save.readInt(pp1, 0)));
        else
            last_font.setFont_bold(false);
        if (boldPos < docstream.pageEnd)
            next = boldPos;

        int italicPos = findEntryValue(docstream, "/FontItalic", j, pp1, retLen);
        if (retLen[0] >= 0)
            last_font.setFont_italic((1 == pdf_save.readInt(pp1, 0)));
        else
            last_font.setFont_italic(false);
        if (italicPos < docstream.pageEnd)
            next = italicPos;

        findEntryValue(docstream, "/FontUnderline", j, pp1, retLen);
        if (retLen[0] >= 0)
            last_font.setFont_underline((1 == pdf_save.readInt(pp1, 0)));
        else
            last_font.setFont_underline(false);
        if (italicPos < docstream.pageEnd)
            next = italicPos;

        findEntryValue(docstream, "/FontAscent", j, pp1, retLen);
        if (retLen[0] >= 0)
            last_font.setAscent(pdf_save.readInt(pp1, 0));
        else
            last_font.setAscent(0);
        if (italicPos < docstream.pageEnd)
            next = italicPos;

        int word1 = findEntryValue(docstream, "/FontDescent", j, pp1, retLen);
        if (retLen[0] >= 0)
            last_font.setDescent(pdf_save.readInt(pp1, 0));
        else
            last_font.setDescent(0);
        if (word1 < docstream.pageEnd)
            next = word1;

        int word2 = findEntryValue(docstream, "/FontBBox", word1, pp2, retLen);
        if (retLen[0] >= 0) {
            byte pbox[] = new byte[word2 - word1 - 10];
            last_font.setBbox(pbox);
            System.arraycopy(pp2, 0, last_font.getBbox(), 0,
                    last_font.getBbox().length);
        }
        word1 = word2;
        word2 = findEntryValue(docstream, "/FontWidths", word1, pp2, retLen);
        if (retLen[0] >= 0) {
            byte pbox[] = new byte[word2 - word1 - 11];
            last_font.setWidths(pbox);
            System.arraycopy(pp2, 0, last_font.getWidths(), 0,
                    last_font.getWidths().length);
        }

        return next;
    }

    static SNBD_PDFA_FONT_CHAIN findLastFont(SNBD_PDFA_DOCSTREAM docstream) {
        SNBD_PDFA_FONT_CHAIN last_font = null;
        last_font = docstream.fontChain;
        while (last_font.getNext() != null)
            last_font = last_font.getNext();
        return last_font;
    }

    static int readPageSize(SNBD_PDFA_DOCSTREAM docstream) {
        int[] buflen = new int[1];

        byte[] entryValue = new byte[30];
        findEntryValue(docstream, "/PageWidth", 0, entryValue,
                buflen);
        if (buflen[0] < 0) {
            return -1;
        }
        docstream.pageWidth = (int) pdf_vect
                .snbddoc_dtoi(entryValue, 0);

        findEntryValue(docstream, "/PageHeight", 0, entryValue, buflen);
        if (buflen[0] < 0) {
            return -1;
        }
        docstream.pageHeight = (int) pdf_vect
                .snbddoc_dtoi(entryValue, 0);
        return 0;
    }

    /****************************************************************** 
       * Finds the entry aName starting at position j and copies its value,
       * up to the end of the line, to aValue.  aRetLen[0] is set to -1 if
       * the entry was not found.  Returns the position after the value.
       ******************************************************************/
    static int findEntryValue(SNBD_PDFA_DOCSTREAM docstream, String aName, int j,
            byte[] aValue, int[] aRetLen) {
        int i = 0;

        byte[] word = new byte[aName.length()];
        aRetLen[0] = 0;

        for (; j < docstream.pageEnd; j++) {
            if ((docstream.pageData[j] == '/')
                    && !pdf_vect.mismatchAt(aName, docstream.pageData, j, word.length)) {
                // skip to end of the word and then past the spaces and the '='
                while ((docstream.pageData[j] != ' ') && (docstream.pageData[j] != '='))
                    j++;
                while ((docstream.pageData[j] == ' ') || (docstream.pageData[j] == '='))
                    j++;
                i = 0;
                while ((docstream.pageData[j] != '\r') && (docstream.pageData[j] != '\n'))
                    aValue[i++] = docstream.pageData[j++];
                aValue[i] = 0;
                break;
            }
        }

        if (j >= docstream.pageEnd)
            aRetLen[0] = -1;
        return j;
    }

    /****************************************************************** 
       * Reads the images in the structure.
       * 
       * The images must be counted and analyzed so their sizes and locations
       * can be known for the image library resources section.
       * 
       * This function reads every single image in the document pertaining to
       * this page and adds a bitmap chain entry for each one.
       ******************************************************************/ 
    static int readImages(SNBD_PDFA_DOCSTREAM docstream, int page) {
        SNBD_PDFA_BITMAP_CHAIN last_bitmap = new SNBD_PDFA_BITMAP_CHAIN();
        int j = 0;
        int[] buflen = new int[1];
        byte[] pp1 = new byte[40];

        docstream.bitmapChain = null;
        docstream.bitmapCount = 0;

        do {
            findEntryValue(docstream, "/Image", j, pp1, buflen);
            if (buflen[0] < 0)
                return 0;

            SNBD_PDFA_BITMAP_CHAIN k = new SNBD_PDFA_BITMAP_CHAIN();
            if (docstream.bitmapChain == null) {
                docstream.bitmapChain = k;
            } else {
                last_bitmap.setNext(k);
            }
            last_bitmap = k;
            int pos = findEntryValue(docstream, "/ImageWidth", j, pp1, buflen);
            last_bitmap.setWidth(pdf_vect
                    .snbddoc_atoi(pp1));

            pos = findEntryValue(docstream, "/ImageHeight", pos, pp1, buflen);
            last_bitmap
                    .setHeight(pdf_vect.snbddoc_atoi(pp1));

            pos = findEntryValue(docstream, "/Bitsperpixel", pos, pp1, buflen);
            last_bitmap.setBits_pix(pdf_vect
                    .snbddoc_atoi(pp1));

            // if there is a mask, set the flag
            if (findEntryValue(docstream, "/Mask", pos, pp1, buflen) < docstream.pageEnd)
                last_bitmap.setMask((int) pdf_vect.snbddoc_dtoi(
                        pp1, 0));
            else
                last_bitmap.setMask(0);

            // copy angle and opacity info, if it was stored
            if (findEntryValue(docstream, "/ImageAngle", pos, pp1, buflen) < docstream.pageEnd)
                last_bitmap.setAngle(pdf_vect
                        .snbddoc_atoi(pp1));
            else
                last_bitmap.setAngle(0);

            if (findEntryValue(docstream, "/ImageOpacity", pos, pp1, buflen) < docstream.pageEnd)
                last_bitmap.setOpacity(pdf_vect.snbddoc_dtoi(
                        pp1, 0));
            else
                last_bitmap.setOpacity(0.0);

            findEntryValue(docstream, "/Compression", pos, pp1, buflen);
            if (!pdf_vect.mismatchAt("CCITT_G4", pp1, 0, 8))
                last_bitmap.setCompression(2);
            else if (!pdf_vect.mismatchAt("JPEG", pp1, 0, 4))
                last_bitmap.setCompression(1);
            else if (!pdf_vect.mismatchAt("NONE", pp1, 0, 5))
                last_bitmap.setCompression(0);
            // an image that has to be decoded and re-encoded
            else if (!pdf_vect.mismatchAt("IMAGE", pp1, 0, 5))
                last_bitmap.setCompression(-1);

            int dataPos = findEntryValue(docstream, "/Length", pos, pp1, buflen);
            last_bitmap.setData_length(pdf_vect
                    .snbddoc_atoi(pp1));

            // save off the bitmap object name
            last_bitmap.setBitmap_id(new String("/IM"
                    + (docstream.pageNumber * 10000 + docstream.bitmapCount)).getBytes());
            last_bitmap.setBitmap_num(docstream.bitmapCount);
            docstream.bitmapCount++;

            // now find the actual data and save it off
            byte[] docBytes = docstream.pageData;
            while ((docBytes[dataPos] != '%')
                    || pdf_vect.mismatchAt("%%SOI", docBytes, dataPos, 5)) {
                dataPos++;
                if (dataPos >= docstream.pageEnd)
                    break;
            }
            if (dataPos >= docstream.pageEnd)
                return -1;

            //skip til next line
            while ((dataPos < docBytes.length) && (docBytes[dataPos] != 0xa)
                    && (docBytes[dataPos] != 0xd))
                dataPos++;
            while ((dataPos < docBytes.length) && ((docBytes[dataPos] == 0xa)
                    || (docBytes[dataPos] == 0xd)))
                dataPos++;

            // the image data must lie within the document
            if ((last_bitmap.getData_length() < 0)
                    || (last_bitmap.getData_length() > docBytes.length - dataPos))
                return -1;

            last_bitmap.setData(new byte[last_bitmap.getData_length() + 100]);

            System.arraycopy(docBytes, dataPos, last_bitmap.getData(), 0, last_bitmap
                    .getData_length());
            j = dataPos + last_bitmap.getData_length();

            // an image with a mask of 2 gets a duplicate as its transparency mask
            if (2 == last_bitmap.getMask()) {
                SNBD_PDFA_BITMAP_CHAIN last_bitmask = new SNBD_PDFA_BITMAP_CHAIN();
                last_bitmask.setAngle(last_bitmap.getAngle());
                String pp0 = new String("/IM"
                        + (docstream.getPage() * 10000 + docstream.getTotal_bitmaps()));
                pp0.getBytes(0, pp0.length(), last_bitmask.getBitmap_id(), 0);
                docstream.setTotal_bitmaps(docstream.getTotal_bitmaps() + 1);
                last_bitmask.setBitmap_num(docstream.getTotal_bitmaps());
                last_bitmask.setBits_pix(last_bitmap.getBits_pix());
                last_bitmask.setCompression(last_bitmap.getCompression());
                last_bitmask.setData(last_bitmap.getData());
                last_bitmask.setData_length(last_bitmap.getData_length());
                last_bitmask.setHeight(last_bitmap.getHeight());
                last_bitmask.setMask(3);
                last_bitmask.setOpacity(last_bitmap.getOpacity());
                last_bitmask.setWidth(last_bitmap.getWidth());

                // now add the bitmask to the chain
                last_bitmap.setNext(last_bitmask);
                last_bitmap = last_bitmask;
            }

            last_bitmap.setNext(null);

        } while (j < docstream.pageEnd);
        return 0;
    }

    /******************************************************************** 
     * Reads the document fonts.
     * 
     * We look through the list of fonts reported by the document and copy 
     * the information about each from the original document.
     * 
     * Every time a new font is found, it is copied into a new item in the chain
     *******************************************************************/
    static int readFonts(SNBD_PDFA_DOCSTREAM docstream) {
        int i = -1;
        int j = 0;
        byte[] pp1 = new byte[40];
        int[] buflen = new int[1];
        new SNBD_PDFA_FONT_CHAIN();
        int font_num = -1;
        int font_type = 0;

        docstream.fontCount = 0;
        docstream.fontChain = null;
        docstream.fontObjectCount = 0;
        int[] unusedLen = new int[1];
        SNBD_PDFA_FONT_CHAIN t_font = new SNBD_PDFA_FONT_CHAIN();

        // The following loop iterates each font which comprises this document.
        // The loop looks for the FontName declaration and reads the name
        // It then calls readFontMetrics to extract the characteristics of
        // each font (e.g., whether it is bold, italicized, or has
        // an underline, ascent and descent values, bounding box dimensions, etc.)

        do {
            Arrays.fill(pp1, (byte) 0);

            int j1 = findEntryValue(docstream, "/FontName", j, pp1, buflen);

            if (buflen[0] >= 0) {
                font_num = -1;

                // Read all the font metrics (bold, italic, etc.) and map the
                // font to an entry of the remap table
                buflen[0] = readFontMetrics(docstream, t_font, j1, unusedLen);
                if (buflen[0] >= 0) {
                    int k;
                    if (t_font.isFont_italic() && t_font.isFont_bold())
                        k = 8;
                    else if (t_font.isFont_italic())
                        k = 4;
                    else if (t_font.isFont_bold())
                        k = 2;
                    else
                        k = 1;
                    i = findFontAlias(docstream, pp1, k);
                    clearFontName(docstream, pp1, i);
                }
            }

            if ((buflen[0] >= 0)
                    && (true == allFontsMatch(docstream, pp1, j1))) {
                if (docstream.baseFontCount > 0) {
                    font_num = pdf_save_pdfa.getFontNumber(docstream, pp1);
                }
                boolean reader;
                SNBD_PDFA_FONT_CHAIN last_font;
                if (font_num >= 0) {
                    SNBD_PDFA_FONT_CHAIN nl = new SNBD_PDFA_FONT_CHAIN();
                    nl.setNext(null);
                    nl.getFont_id()[0] = 0;
                    if (docstream.fontChain == null) {
                        docstream.fontChain = nl;
                    } else {
                        findLastFont(docstream).setNext(nl);
                    }
                    last_font = nl;

                    last_font.setNumChars(0);
                    System.arraycopy(pp1, 0, last_font.getFace_name(), 0, pp1.length);

                    last_font.setTtfont(null);

                    try {
                        loadTrueTypeFont(last_font, docstream);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        return -1;
                    }

                    last_font.setFont_bold(t_font.isFont_bold());
                    last_font.setFont_italic(t_font.isFont_italic());
                    last_font.setFont_height(t_font.getFont_height());
                    last_font.setFont_underline(t_font.isFont_underline());
                    // remap entry 0 is the symbol font
                    last_font.setSymbol((0 == i));
                    last_font.setFont_id(new String("/F" + font_num).getBytes());
                    docstream.fontCount++;
                    reader = false;
                } else {
                    reader = true;
                    SNBD_PDFA_FONT_CHAIN cl = new SNBD_PDFA_FONT_CHAIN();
                    cl.setNext(null);
                    // Adds font to font chain
                    if (docstream.fontChain == null) {
                        docstream.fontChain = cl;
                    } else {
                        findLastFont(docstream).setNext(cl);
                    }
                    last_font = cl;

                    cl.setNumChars(0);

                    System.arraycopy(pp1, 0, cl.getFace_name(), 0, pp1.length);

                    last_font.setFont_bold(t_font.isFont_bold());
                    last_font.setFont_height(t_font.getFont_height());
                    last_font.setFont_italic(t_font.isFont_italic());
                    last_font.setFont_underline(t_font.isFont_underline());
                    last_font.setResident(false);
                    last_font.setSymbol((0 == i));
                }

                j = j1;
                if (reader) {
                    // allocate a new font number for this font
                    last_font.setFont_id(new String("/F" + (docstream.baseFontCount + docstream.fontCount)).getBytes());
                    last_font.setFont_num(docstream.fontCount);
                    docstream.fontCount++;

                    last_font.setFont_type(font_type);
                    if ((last_font.isFont_bold() || last_font
                            .isFont_italic())
                            && !pdf_vect.mismatchAt("Symbo",
                            last_font.getFace_name(), 0, 5)) {
                        last_font.setFont_type(1);
                    }
                }

            } else {
                j = j1;
            }

        } while (j < docstream.pageEnd);

        return 0;
    }

    /****************************************************************** 
       * Locates the most appropriate font for the requested style.
       * 
       * The font name is first reduced to a family (Courier, Times, Arial,
       * Symbol or the name itself).  If the remap table has an entry with
       * this family and style, its index is returned; otherwise the index
       * of a default Times entry for the style.
      *******************************************************************/  
    static int findFontAlias(SNBD_PDFA_DOCSTREAM docstream, byte[] fontName,
            int neededStyle) {
        String name;
        int retval = 5; // default to times
        int rval = 0;

        // skip a subset tag of the form "XXXXXX+"
        name = new String(fontName).trim();
        if (name.regionMatches(6, "+", 0, 1))
            rval = 7;

        String family;
        if (name.regionMatches(rval, "Courier New", 0, 11))
            family = new String("Courier");
        else if ((name.regionMatches(0, "TimesRoman", 0, 10))
                || (name.regionMatches(0, "Times New Roman", 0, 15)))
            family = new String("Times");
        else if (name.regionMatches(rval, "ArialMT", 0, 7))
            family = new String("Arial");
        else if ((name.regionMatches(rval, "Arial", 0, 5))
                || (name.regionMatches(rval, "Courier", 0, 7))
                || (name.regionMatches(rval, "Times", 0, 5))) {
            if (rval == 0)
                family = name;
            else
                family = name.substring(rval, name.length());
        } else if (name.regionMatches(rval, "Helvetica", 0, 9))
            family = new String("Arial");
        else if (name.regionMatches(rval, "Couri", 0, 5))
            family = new String("Courier");
        else if (name.regionMatches(rval, "Symbo", 0, 5))
            family = new String("Symbol");
        else
            family = new String("Times");

        for (int k = 0; k < docstream.fontRemapCount; k++) {
            if (!pdf_vect.mismatchAt(family, docstream.fontRemap[k].getAlias(), 0, family.length())
                    && (neededStyle == docstream.fontRemap[k].getStyle()))
                return k;// return appropriate substitute font for this style
        }
        // there was no match.
        // select a default font for this style
        if (retval == 5) {
            switch (neededStyle) {
                case 2:
                    retval++;
                    break;
                case 4:
                    retval += 2;
                    break;
                case 8:
                    retval += 3;
                    break;
                default:
                    break;
            } // end of switch
        }
        return retval;
    } // findFontAlias

    /****************************************************************** 
     * Load fonts from PDF remap table
     *
     * The input buffer holds one comma delimited line per font:
     * alias, font name, font file name, bold flag, italic flag
     *******************************************************************/  
    static int parseFontRemapTable(SNBD_PDFA_DOCSTREAM docstream, byte[] buffer,int len_buffer) {
        int num_fonts=0;

        if ((null != buffer) && (len_buffer >= 5))
        {
            int len=len_buffer,n;
            int ni=0,font_num=0;

            for (n=0;n<len;n++)// count the lines of the table
            {
                if (buffer[n] == '\n')
                num_fonts++;
            }
            num_fonts++;

            docstream.fontRemapCount=(num_fonts);
            docstream.fontRemap=(new FONT_REMAP_ENTRY[num_fonts]);
            for (n=0;n<num_fonts;n++)
            {
              docstream.fontRemap[n]=new FONT_REMAP_ENTRY();
              docstream.fontRemap[n].setAlias(new byte[20]);
              docstream.fontRemap[n].setFontName(new byte[32]);
              docstream.fontRemap[n].setFontFileName(new byte[32]);
            }
            do
            {
                int nj=0;// get alias
                while (buffer[ni]!=',')
                {
                    if ((buffer[ni]!= ' ') && (buffer[ni] != '\n') && (buffer[ni] != '\r'))
                    {
                      docstream.fontRemap[font_num].getAlias()[nj++]=buffer[ni];
                    }
                    if (++ni == len)
                    break;
                }
                nj=0;// get font name
                ni++;
                while (buffer[ni]!=',')
                {
                    if ((buffer[ni]!= ' ')||(nj>0))
                    {
                    docstream.fontRemap[font_num].getFontName()[nj++]=buffer[ni];
                    }
                    if (++ni == len)
                    break;
                }
                nj=0;// get font filename
                ni++;
                while (buffer[ni]!=',')
                {
                    if ((buffer[ni]!= ' ')||(nj>0))
                    {
                        docstream.fontRemap[font_num].getFontFileName()[nj++]=buffer[ni];
                    }
                    if (++ni == len)
                    break;
                }
                // GET STYLE
                boolean bold=false,italics=false;
                ni++;
                for (; (buffer[ni]!=',') && (ni < len); ni++)
                {
                 if (buffer[ni] == '1')
                 bold=true;
                }
                ni++;
                for (; (ni < len) && (buffer[ni]!='\n') && (buffer[ni]!= '\r'); ni++)
                {
                 if (buffer[ni] == '1')
                 italics=true;
                }
                while ((ni < len) && ((buffer[ni] == '\n') || (buffer[ni] == '\r')))
                 ni++;

                if (!bold && !italics)
                docstream.fontRemap[font_num].setStyle(1);
                else if (bold && !italics)
                docstream.fontRemap[font_num].setStyle(2);
                else if (!bold && italics)
                docstream.fontRemap[font_num].setStyle(4);
                else
                docstream.fontRemap[font_num].setStyle(8);

                font_num++;
            }while(ni < len);

            return 0;
        }

        return -1;
    }

    /****************************************************************** 
      * Loads the built-in default font remap table
      * 
      * The table maps Symbol, Courier, Times and Arial in their plain,
      * bold, italic and bold-italic styles to the default fonts.
      *******************************************************************/  
    static void loadDefaultFontRemap(SNBD_PDFA_DOCSTREAM docstream) {
        docstream.fontRemap = new FONT_REMAP_ENTRY[13];
        docstream.fontRemapCount = 13;
        int j = 0;
        for (j = 0; j < 13; j++) {
            docstream.fontRemap[j] = new FONT_REMAP_ENTRY();
            docstream.fontRemap[j].setAlias(new byte[10]);
            docstream.fontRemap[j].setFontName(new byte[32]);
            docstream.fontRemap[j].setFontFileName(new byte[8]);
        }

        docstream.fontRemap[0].setStyle(1);
        System.arraycopy("Symbol".getBytes(), 0, docstream.fontRemap[0].getAlias(), 0, 6);
        System.arraycopy("URW Dingbats".getBytes(), 0, docstream.fontRemap[0].getFontName(), 0, 12);
        System.arraycopy("d050000i".getBytes(), 0, docstream.fontRemap[0].getFontFileName(), 0, 8);

        docstream.fontRemap[1].setStyle(1);
        System.arraycopy("Courier".getBytes(), 0, docstream.fontRemap[1].getAlias(), 0, 7);
        System.arraycopy("NimbusMono-Regular".getBytes(), 0, docstream.fontRemap[1].getFontName(), 0, 18);
        System.arraycopy("n022003i".getBytes(), 0, docstream.fontRemap[1].getFontFileName(), 0, 8);

        docstream.fontRemap[2].setStyle(2);
        System.arraycopy("Courier".getBytes(), 0, docstream.fontRemap[2].getAlias(), 0, 7);
        System.arraycopy("NimbusMono-Bold".getBytes(), 0, docstream.fontRemap[2].getFontName(), 0, 15);
        System.arraycopy("n022004i".getBytes(), 0, docstream.fontRemap[2].getFontFileName(), 0, 8);

        docstream.fontRemap[3].setStyle(4);
        System.arraycopy("Courier".getBytes(), 0, docstream.fontRemap[3].getAlias(), 0, 7);
        System.arraycopy("NimbusMono-Italic".getBytes(), 0, docstream.fontRemap[3].getFontName(), 0, 17);
        System.arraycopy("n022023i".getBytes(), 0, docstream.fontRemap[3].getFontFileName(), 0, 8);

        docstream.fontRemap[4].setStyle(8);
        System.arraycopy("Courier".getBytes(), 0, docstream.fontRemap[4].getAlias(), 0, 7);
        System.arraycopy("NimbusMono-BoldItalic".getBytes(), 0, docstream.fontRemap[4].getFontName(), 0, 21);
        System.arraycopy("n022024i".getBytes(), 0, docstream.fontRemap[4].getFontFileName(), 0, 8);

        docstream.fontRemap[5].setStyle(1);
        System.arraycopy("Times".getBytes(), 0, docstream.fontRemap[5].getAlias(), 0, 5);
        System.arraycopy("NimbusRomanNo9-Regular".getBytes(), 0, docstream.fontRemap[5].getFontName(), 0, 22);
        System.arraycopy("n021003i".getBytes(), 0, docstream.fontRemap[5].getFontFileName(), 0, 8);

        docstream.fontRemap[6].setStyle(2);
        System.arraycopy("Times".getBytes(), 0, docstream.fontRemap[6].getAlias(), 0, 5);
        System.arraycopy("NimbusRomanNo9-Bold".getBytes(), 0, docstream.fontRemap[6].getFontName(), 0, 19);
        System.arraycopy("n021004i".getBytes(), 0, docstream.fontRemap[6].getFontFileName(), 0, 8);

        docstream.fontRemap[7].setStyle(4);
        System.arraycopy("Times".getBytes(), 0, docstream.fontRemap[7].getAlias(), 0, 5);
        System.arraycopy("NimbusRomanNo9-Italic".getBytes(), 0, docstream.fontRemap[7].getFontName(), 0, 21);
        System.arraycopy("n021023i".getBytes(), 0, docstream.fontRemap[7].getFontFileName(), 0, 8);

        docstream.fontRemap[8].setStyle(8);
        System.arraycopy("Times".getBytes(), 0, docstream.fontRemap[8].getAlias(), 0, 5);
        System.arraycopy("NimbusRomanNo9-BoldItalic".getBytes(), 0, docstream.fontRemap[8].getFontName(), 0, 25);
        System.arraycopy("n021024i".getBytes(), 0, docstream.fontRemap[8].getFontFileName(), 0, 8);

        docstream.fontRemap[9].setStyle(1);
        System.arraycopy("Arial".getBytes(), 0, docstream.fontRemap[9].getAlias(), 0, 5);
        System.arraycopy("NimbusSansNo2-Regular".getBytes(), 0, docstream.fontRemap[9].getFontName(), 0, 21);
        System.arraycopy("n019003i".getBytes(), 0, docstream.fontRemap[9].getFontFileName(), 0, 8);

        docstream.fontRemap[10].setStyle(2);
        System.arraycopy("Arial".getBytes(), 0, docstream.fontRemap[10].getAlias(), 0, 5);
        System.arraycopy("NimbusSansNo2-Bold".getBytes(), 0, docstream.fontRemap[10].getFontName(), 0, 18);
        System.arraycopy("n019004i".getBytes(), 0, docstream.fontRemap[10].getFontFileName(), 0, 8);

        docstream.fontRemap[11].setStyle(4);
        System.arraycopy("Arial".getBytes(), 0, docstream.fontRemap[11].getAlias(), 0, 5);
        System.arraycopy("NimbusSansNo2-Italic".getBytes(), 0, docstream.fontRemap[11].getFontName(), 0, 20);
        System.arraycopy("n019023i".getBytes(), 0, docstream.fontRemap[11].getFontFileName(), 0, 8);

        docstream.fontRemap[12].setStyle(8);
        System.arraycopy("Arial".getBytes(), 0, docstream.fontRemap[12].getAlias(), 0, 5);
        System.arraycopy("NimbusSansNo2-BoldItalic".getBytes(), 0, docstream.fontRemap[12].getFontName(), 0, 24);
        System.arraycopy("n019024i".getBytes(), 0, docstream.fontRemap[12].getFontFileName(), 0, 8);
    } // loadDefaultFontRemap

    /****************************************************************** 
      * Returns false if a font with this name is already in the font
      * chain, true otherwise
      * 
       *******************************************************************/  
    static boolean allFontsMatch(SNBD_PDFA_DOCSTREAM docstream, byte[] fontName,
            int fontLen) {
        SNBD_PDFA_FONT_CHAIN last_font = null;

        last_font = docstream.fontChain; // point to the first member of the chain
        if (null == last_font)
            return (true);
        do {
            String name = (new String(fontName)).trim();
            if (!pdf_vect.mismatchAt(name, last_font.getFace_name(), 0,
                    name.length()))
                return false;
            last_font = last_font.getNext();// take a step further to get down the chain
        } while (last_font != null);
        return true;
    }

    /****************************************************************** 
    * Writes the CIDSystemInfo dictionary object
    * 
   *******************************************************************/ 
    static void writeOrderingDict(SNBD_PDFA_DOCSTREAM docstream,
            SNBD_PDFA_FONT_CHAIN last_font, SnbdFileio fh, PageSettings[] totalPages,
            int cur_obj) {
        last_font.setCidSystemObject(cur_obj);
        totalPages[cur_obj].offset = fh.seek(0, 1);
        writeString(cur_obj + " 0 obj", docstream);
        writeString("<<", docstream);
        writeString("/Ordering(Identity) /Registry(Adobe) "
                + "/Supplement 0 >>", docstream);
        writeString("endobj", docstream);
    }

    static void writeObjectRef(SNBD_PDFA_DOCSTREAM docstream, String head,
            int objectNumber) {
        writeString(head + " " + objectNumber + " 0 R", docstream);
    }

    static void writeLengthObject(SNBD_PDFA_DOCSTREAM docstream,
            int cur_obj, int streamLen) {
        String a2 = new String(cur_obj + " 0 obj");
        writeString(a2, docstream);

        writeString(streamLen + " ", docstream);
        writeString("endobj", docstream);
    }

    static int writeString(String str, SNBD_PDFA_DOCSTREAM docstream) {
        int retval = docstream.getFh().writeFully(str.getBytes(), 0, str.length());
        docstream.getFh().writeShort(docstream.lineEnd);
        return retval;
    } // writeString
}
