package com.quanelix.rastermaster;

import Snow.SNBD_EXTSTREAM;

import java.awt.Point;
import java.awt.Rectangle;

public class docext {
    public static int SNBDDOC_EXTRACT_INIT = 1024*256;
    public static int SNBDDOC_EXTRACT_EXTRA = 1024*128;
    public static int SNBDDOC_NONE = 0;
    public static int SNBDDOC_JPEG = 1;
    public static int SNBDDOC_CCITT_G4 = 2;
    public static int SNBDDOC_CCITT_G3 = 3;
    public static int SNBDDOC_CCITT_G32D = 4;
    public static int SNBDDOC_MMR = 5;
    public static int SNBDDOC_IMAGE = 6;

    /**
     * snbd_update_string() - Add a string of text to the document output stream.
     *
     * NOTE:	This routine automatically appends a newline to end of each line.
     *
     *@param os    	Output stream to write to.
     *@param line	String containing text to write.
     *
     *@return  0.
     */
    public static int snbd_update_string(SNBD_EXTSTREAM os, String line) {
        int l;
        int i;

        // Grows the buffer when fewer than line length plus 128 bytes remain past the write
        // position. The 128-byte slack keeps room for the trailing newline and for callers that
        // copy a few raw bytes straight into the buffer after this call.
        if (os.getItpos() > (os.getLength() - (line.length() + 128))) {
            byte[] tptr = null;

            /*@ Extend the extract buffer by SNBDDOC_EXTRACT_EXTRA + line length bytes...	@*/
            tptr = new byte[os.getLength() + SNBDDOC_EXTRACT_EXTRA + line.length()];
            for (i =0; i< os.getItpos(); i++ ) {
                tptr[i] = os.getPtr()[i];
            }
            System.arraycopy(os.getPtr(), 0, tptr, 0, os.getItpos());
            os.setPtr(tptr);
            os.setLength(os.getLength() + SNBDDOC_EXTRACT_EXTRA + line.length());
        }

        l = line.length();

        /*@ Append the document line to the buffer...	@*/
        // convert line to an array of bytes
        line.getBytes(0, l, os.getPtr(), os.getItpos());
        os.setItpos(os.getItpos()+ l);
        // Every call ends the record with a newline, so callers pass lines without their own
        // terminator.
        os.getPtr()[os.itpos++] = '\n';

        return(0);
    }

    /* Grows the buffer so that len raw bytes and the 128-byte slack fit past the write position. */
    private static void snbd_reserve_buff(SNBD_EXTSTREAM os, int len) {
        if (os.getItpos() > (os.getLength() - (len + 128))) {
            byte[] tptr = new byte[os.getLength() + SNBDDOC_EXTRACT_EXTRA + len];
            System.arraycopy(os.getPtr(), 0, tptr, 0, os.getItpos());
            os.setPtr(tptr);
            os.setLength(os.getLength() + SNBDDOC_EXTRACT_EXTRA + len);
        }
    }

    /**
     * snbd_update_buff() - Add a binary buffer to the extract stream.
     *
     * NOTE:    This routine automatically appends a newline to end of each line.
     *
     *@param os      Extract stream to write to.
     *@param buf     Binary data to add.
     *@param len     Length of binary data.
     *
     *@return  0.
     */
    public static int snbd_update_buff(SNBD_EXTSTREAM os, byte[] buf, int len) {
        byte[] itmp = null;

        // Unlike the string path, growth here adds len on top of the fixed extra amount, so a
        // single large binary block always fits after one resize.
        if (os.getItpos() > (os.getLength() - (len + 128))) {
            byte[] tptr = null;

            /*@ Extend the extract buffer by SNBDDOC_EXTRACT_EXTRA + len bytes...	@*/
            tptr = new byte[os.getLength() + SNBDDOC_EXTRACT_EXTRA + len];
            System.arraycopy(os.getPtr(), 0, tptr, 0, os.getItpos());

            os.setPtr(tptr);
            os.setLength(os.getLength() + SNBDDOC_EXTRACT_EXTRA + len);
        }

        /*@ Append binary buffer to the extract stream...	@*/
        System.arraycopy(buf, 0, os.getPtr(), os.getItpos(), len);
        os.setItpos(os.getItpos() + len);
        // The newline is written after the binary data, so a reader must use the known length
        // rather than scan for newlines inside the data.
        os.getPtr()[os.itpos++] = '\n';

        return(0);
    }

    /**
     * Writes the current transform and scale and shear values as one "ctm" record. Format 102 is
     * SVG output, which takes no ctm line, so nothing is written for it.
     */
    public static void writeCTM(SNBD_EXTSTREAM output, double agg_m0,
            double agg_m1, double agg_m2,
            double agg_m3, double agg_m4, double agg_m5, double agg_sx,
            double agg_sy, double agg_shearX, double agg_shearY){
        if(output.getFormat() != 102) { //SVG

            StringBuffer tmpstring = new StringBuffer();
            tmpstring.append("ctm");
            tmpstring.append(" " + agg_m0);
            tmpstring.append(" " + agg_m1);
            tmpstring.append(" " + agg_m2);
            tmpstring.append(" " + agg_m3);
            tmpstring.append(" " + agg_m4);
            tmpstring.append(" " + agg_m5);
            tmpstring.append(" " + agg_sx);
            tmpstring.append(" " + agg_sy);
            tmpstring.append(" " + agg_shearX);
            tmpstring.append(" " + agg_shearY);
            docext.snbd_update_string(output, tmpstring.toString());
        }
    }

    /**
     * snbd_start_page() - Start a new page of document elements.
     *@param os      Output stream to write to.
     *@param pgnum   Page number or label of page.
     *@param width   Page width (in points).
     *@param height  Page height (in points).
     *@param dpi     DPI resolution.
     *@return  0.
     */
    public static int snbd_start_page(SNBD_EXTSTREAM os, int pgnum, float width, float height, int dpi) {
        // Format 102 writes an SVG document header and uses point units for both the size
        // attributes and the viewBox. Every other format writes the line-based tag stream.
        if (os.getFormat() == 102) { //SVG
            StringBuffer tpstx = new StringBuffer();

            /*@ Write out basic SVG header...	@*/
            tpstx.append(svg_save.svg_init_0);
            tpstx.append('\n');

            tpstx.append(svg_save.svg_init_1);

            tpstx.append(" width=\"");
            tpstx.append(svg_coord(width));
            tpstx.append("pt\" height=\"");
            tpstx.append(svg_coord(height));
            tpstx.append("pt\"");
            tpstx.append(" viewBox=\"0 0 ");
            tpstx.append(svg_coord(width));
            tpstx.append(" ");
            tpstx.append(svg_coord(height));
            tpstx.append("\" ");
            tpstx.append(svg_save.svg_init_2);

            snbd_update_string(os, tpstx.toString());

            //Add a full-page white-filled rectangle to the bottom of the
            //page...
            tpstx = new StringBuffer();
            tpstx.append("<rect x=\"0\" y=\"0\" ");
            tpstx.append("width=\"");
            tpstx.append(svg_coord(width));
            tpstx.append("\" height=\"");
            tpstx.append(svg_coord(height));
            tpstx.append("\" style=\"fill:white\" />");

            // Width and height are truncated to whole points. For example, 612.7 is stored as 612.
            os.setWidth((int)width);
            os.setHeight((int)height);

            return (snbd_update_string(os, tpstx.toString()));
        }
        else {
            // Resets the cached font and colour state to -1 and an empty name at every page start.
            // The next font request is then always written out, because the cache check in
            // snbd_add_font treats a bold value of -1 as "unset".
            os.setLastSColor(-1);
            os.setLastFColor(-1);
            os.setLastColor(-1);
            os.setLastBold(-1);
            os.setLastHeight(-1);
            os.setLastItalic(-1);
            os.setLastUnderline(-1);
            os.setLastFontName(new String());
            docext.snbd_update_string(os, new String("%%SOF"));
            docext.snbd_update_string(os, new String("/PageWidth " + width));
            docext.snbd_update_string(os, new String("/PageHeight " + height));
            docext.snbd_update_string(os, new String("/Xdpi " + dpi));
        }
        return(0);
    }


    /**
     * snbd_end_page() - End the current page of document components.
     *
     *@param os  	Output stream to write to.
     *@return  	0.
     */
    public static int snbd_end_page(SNBD_EXTSTREAM os) {
        // An SVG page closes any text group still open before it closes the svg element. For other
        // formats the page ends with the %%EOF marker.
        if (os.getFormat() == 102) { //SVG

            // A nonzero start_text means a <g> element was opened for text and has not yet been
            // closed.
            if (os.getStart_text()!= 0){
                docext.snbd_update_string(os, new String("</g>"));
            }
            return(docext.snbd_update_string(os, new String("</svg>")));
        }
        else {
            return(docext.snbd_update_string(os, new String("%%EOF")));
        }
    }

    /**
     * snbd_add_font() - Add a font request to document content stream.
     *
     *@param os      Extract stream to write to.
     *@param fontname        String font name (e.g., "Courier New").
     *@param height  Desired font height (in FULL-resolution pixels).
     *@param bold    Bold attribute (0=not bold, 1=bold).
     *@param italic  Italic attribute (0=not italic, 1=italic).
     *@param underline Underline attribute (0=no underline, 1=underline).
     *@param angle     Rotate angle
     *
     *@return  Current write position in the extract stream.
     */
    public static int snbd_add_font(SNBD_EXTSTREAM os,
            String      fontname,
            int         height,
            int         bold,
            int         italic,
            int         underline,
            int angle) {
        int ret;

        // This overload writes every attribute on each call and does not consult or update the
        // cached font state, so the cache can lag behind what was last written.
        ret = docext.snbd_update_string(os, new String("/Font"));

        // The name is trimmed only for the output line. Any surrounding spaces in the caller's
        // string stay unchanged.
        fontname = fontname.trim();

        ret = docext.snbd_update_string(os, new String("/FontName " + fontname));

        ret = docext.snbd_update_string(os, new String("/FontHeight " + height));

        ret = docext.snbd_update_string(os, new String("/FontBold " + bold));

        ret = docext.snbd_update_string(os, new String("/FontItalic " + italic));

        ret = docext.snbd_update_string(os, new String("/FontUnderline " + underline));

        /*@ If font is rotated, add the rotation angle to the font...	@*/
        if(angle != 0)
            ret = docext.snbd_update_string(os, new String("/Rotate "+ angle));

        // Returns the write position, not the status from snbd_update_string.
        return(os.getItpos());
    }

    /**
     * snbd_add_font() - Add a font request to document content stream.
     *
     *@param os       Extract-export stream to write to.
     *@param fontname        String font name (e.g., "Courier New").
     *@param height   Desired font height (in FULL-resolution pixels).
     *@param bold     Bold attribute (0=not bold, 1=bold).
     *@param italic   Italic attribute (0=not italic, 1=italic).
     *@param underline  Underline attribute (0=no underline, 1=underline).
     *@param xascent  Font ascent (in FULL-resolution pixels)
     *@param xdescent Font descent (in FULL-resolution pixels)
     *@param fbbox    Font's bounding box.
     *@param fontwidths Array of 256 integers that specify the
     * width (in pixels) of each of the characters in the font.
     *@return  Current write position in the extract stream.
     */
    public static int snbd_add_font(SNBD_EXTSTREAM os,
            String    fontname,
            int       height,
            int       bold,
            int       italic,
            int       underline,
            int       xascent,
            int       xdescent,
            Rectangle fbbox,
            int[]      fontwidths) {
        int ret = 0;
        int i=0;

        // The comparison and the cached name both use the untrimmed name. A name that differs only
        // in surrounding spaces therefore still counts as a change and triggers a new font block.
        int chk1 = os.getLastFontName().compareTo( fontname);

        /*@ If at least one of the attributes has changed, generate a font command..	@*/
        if (os.getLastBold() == -1 || os.getLastBold() != bold || os.getLastHeight() != height ||
                os.getLastItalic() != italic || os.getLastUnderline() != underline || chk1 != 0){
            // The cache is updated before the lines are written, so a later call with the same
            // attributes is skipped. Ascent, descent, bbox and widths are not part of the cache
            // key, so a change in only those values is not written.
            os.setLastBold(bold);
            os.setLastHeight(height);
            os.setLastItalic(italic);
            os.setLastUnderline(underline);

            os.setLastFontName(fontname);

            ret = docext.snbd_update_string(os, new String("/Font"));

            fontname = fontname.trim();

            ret = docext.snbd_update_string(os, new String("/FontName " + fontname));

            ret = docext.snbd_update_string(os, new String("/FontHeight " + height));

            ret = docext.snbd_update_string(os, new String("/FontBold " + bold));

            ret = docext.snbd_update_string(os, new String("/FontItalic " + italic));
            ret = docext.snbd_update_string(os, new String("/FontUnderline " + underline));
            ret = docext.snbd_update_string(os, new String("/FontAscent " + xascent));
            ret = docext.snbd_update_string(os, new String("/FontDescent " + xdescent));
            // The bounding box is written as x, y, width and height, not as two corner points.
            ret = docext.snbd_update_string(os, new String("/FontBBox [" + fbbox.x + " " + fbbox.y + " " +
                    fbbox.width + " " + fbbox.height + "]"));

            String wid = "/FontWidths [";

            // Exactly 256 widths are read, so fontwidths must hold at least 256 entries, one per
            // byte code.
            for (i = 0;i < 256;i++){
                wid += (fontwidths[i] + " ");
            }
            wid += "]";

            ret = docext.snbd_update_string(os, new String(wid));
        }
        return(os.getItpos());
    }

    /**
     * snbd_add_text_unicode() - Add Unicode text to the current stream.
     *
     * Note: The text bytes are copied to the stream as given.
     *@param out     	Extract stream to write to.
     *@param buffer     Buffer of bytes to add to document.
     *@param offset     Offset in buffer of text to add.
     *@param x       	X position (points).
     *@param y       	Y position (points).
     *@param width  	Character cell width (points).
     *@param height     Character height (points).
     *@param length     Bytes (characters) to add to page.
     *@return 		Current write position in the extract stream.
     */
    public static int snbd_add_text_unicode(SNBD_EXTSTREAM out, byte[] buffer,int offset,float x,float y,float width, float height, int length){
        int i = 0;

        docext.snbd_update_string(out, new String("/Xpos " + x)); //Left position of text string.
        docext.snbd_update_string(out, new String("/Ypos " + y)); //Top position of text string.
        docext.snbd_update_string(out, new String("/Xsize " + width)); //Character Width.
        docext.snbd_update_string(out, new String("/Ysize " + height)); //Character Height.
        // After %%SOTU the bytes are copied raw, so room for them is reserved first.
        docext.snbd_update_string(out, new String("%%SOTU")); //Start of text.
        snbd_reserve_buff(out, length);
        for (i = offset;i < (offset + length );) //Text line.
            out.getPtr()[out.itpos++] = (byte)buffer[i++];
        // The leading newline ends the raw text line. snbd_update_string then adds another newline
        // after %%EOT.
        docext.snbd_update_string(out, new String("\n%%EOT"));
        return(out.getItpos());
    }

    /**
     * snbd_add_text() - Add a string of text to the current page.
     *
     *@param out     	Extract stream to write to.
     *@param buffer     Buffer of bytes to add to document.
     *@param offset     Offset in buffer of text to add.
     *@param x       	X position (points).
     *@param y       	Y position (points).
     *@param width  	Character cell width (points).
     *@param height     Character height (points).
     *@param length     Bytes (characters) to add to page.
     *@return 		Current write position in the extract stream.
     */
    public static int snbd_add_text(SNBD_EXTSTREAM out, byte[] buffer,int offset,float x,float y,float width, float height, int length){
        int i = 0;

        docext.snbd_update_string(out, new String("/Xpos " + x));
        docext.snbd_update_string(out, new String("/Ypos " + y));
        docext.snbd_update_string(out, new String("/Xsize " + width));
        docext.snbd_update_string(out, new String("/Ysize " + height));
        // Same layout as the Unicode variant, but marked %%SOT. Room for the raw copy is also
        // reserved first.
        docext.snbd_update_string(out, new String("%%SOT"));
        snbd_reserve_buff(out, length);
        for (i = offset;i < (offset + length );)
            out.getPtr()[out.itpos++] = (byte)buffer[i++];
        docext.snbd_update_string(out, new String("\n%%EOT"));
        return(out.getItpos());
    }

    /**
     * snbd_add_text() - Add a single character of text to the current page.
     *
     *@param out       Extract stream to write to.
     *@param buffer     Character byte to add to document.
     *@param x       X position (points).
     *@param y       Y position (points).
     *@param width     Character cell width (points).
     *@param height     Character height (points).
     *@param cLength    Character length (not used).
     *@return          Current write position in the extract stream.
     */
    public static int snbd_add_text(SNBD_EXTSTREAM out,byte buffer,float x,float y,float width,float height,int cLength){
        docext.snbd_update_string(out, new String("/Xpos " + x));
        docext.snbd_update_string(out, new String("/Ypos " + y));
        docext.snbd_update_string(out, new String("/Xsize " + width));
        docext.snbd_update_string(out, new String("/Ysize " + height));
        docext.snbd_update_string(out, new String("%%SOT")); //Start of text.
        // Only the single byte is written. cLength is ignored.
        out.getPtr()[out.itpos++] = (byte)buffer; // ascii only
        docext.snbd_update_string(out, new String("\n%%EOT")); //End of text.
        return(out.getItpos());
    }

    /**
     * snbd_draw_bitmap() - Draw a bitmap onto drawing context.
     *
     *@param os      Extract stream to write to.
     *@param x       Left edge of drawing.
     *@param y       Top edge of drawing.
     *@param w       Width (full-resolution pixels) for drawing.
     *@param h       Height (full-resolution pixels) for drawing.
     *
     *@return  0.
     */
    public static int snbd_draw_bitmap(SNBD_EXTSTREAM os,
            float x,
            float y,
            float w,
            float h) {
        int ret;

        // Always returns 0, whatever snbd_update_string returned.
        ret = docext.snbd_update_string(os, new String("/DrawImage " + x + " " + y + " " + w + " " + h));
        return(0);
    }

    /**
     * snbd_add_image() - Add a raster image to the image content stream.
     *@param os      Output stream to write to.
     *@param buf     Buffer holding the image data.
     *@param buf_len Length of image data (in bytes).
     *@param pgwidth Full-res width (in pixels) of image to add.
     *@param pgheight Full-res height (in pixels) of image to add.
     *@param bitsperpixel Bits-per-pixel of image to add.
     *@param compression Compression type (one of the SNBDDOC_ values).
     *@param angle Image angle in degrees.
     *@return  0.
     */
    public static int snbd_add_image(SNBD_EXTSTREAM os,
            byte[]      buf,
            int         buf_len,
            int         pgwidth,
            int         pgheight,
            int         bitsperpixel,
            int         compression,
            int         angle) {
        int ret;
        byte[] itmp = null;

        //Write a tag out for the beginning of the image...
        ret = docext.snbd_update_string(os, new String("/Image"));

        ret = docext.snbd_update_string(os, new String("/ImageWidth " + pgwidth));

        ret = docext.snbd_update_string(os, new String("/ImageHeight " + pgheight));

        ret = docext.snbd_update_string(os, new String("/Bitsperpixel " + bitsperpixel));

        ret = docext.snbd_update_string(os, new String("/ImageAngle " + angle));

        // A compression value outside the SNBDDOC_ constants writes no /Compression line at all.
        if (compression == SNBDDOC_NONE)
            ret = snbd_update_string(os, new String("/Compression NONE"));
        else if (compression == SNBDDOC_JPEG)
            ret = snbd_update_string(os, new String("/Compression JPEG"));
        else if (compression == SNBDDOC_CCITT_G4)
            ret = snbd_update_string(os, new String("/Compression CCITT_G4"));
        else if (compression == SNBDDOC_CCITT_G3)
            ret = snbd_update_string(os, new String("/Compression CCITT_G3"));
        else if (compression == SNBDDOC_CCITT_G32D)
            ret = snbd_update_string(os, new String("/Compression CCITT_G32D"));
        else if (compression == SNBDDOC_MMR)
            ret = snbd_update_string(os, new String("/Compression MMR"));
        else if (compression == SNBDDOC_IMAGE)
            ret = snbd_update_string(os, new String("/Compression IMAGE"));

        // /Length gives the exact number of raw bytes after the start marker. Readers need it
        // because the image data may contain newlines and marker text.
        ret = snbd_update_string(os, new String("/Length " + buf_len));

        // This is a plain Java string with no formatting applied, so the marker is written with
        // all four percent signs.
        ret = snbd_update_string(os, new String("%%%%SOI"));

         /* Copy the image data...	*/
        if ((os.getItpos() + buf_len ) > (os.getLength() -1024)){
            itmp = new byte[os.getLength() + buf_len + SNBDDOC_EXTRACT_EXTRA];
            System.arraycopy(os.getPtr(),0,itmp,0,os.getItpos());
            os.setPtr(itmp);
            os.setLength(os.getLength() + buf_len + SNBDDOC_EXTRACT_EXTRA);
        }

        // buf must hold at least buf_len bytes, otherwise arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(buf,0,os.getPtr(),os.getItpos(),buf_len);
        os.setItpos(os.getItpos() + buf_len);

        // The leading newline ends the binary data. The end marker is likewise written with four
        // percent signs.
        ret = snbd_update_string(os, new String("\n%%%%EOI"));

        return(0);
    }

    /**
     * snbd_add_image_transp() - Add a raster image with opacity to the image content stream.
     *@param os      Output stream to write to.
     *@param buf     Buffer holding the image data.
     *@param buf_len Length of image data (in bytes).
     *@param pgwidth Full-res width (in pixels) of image to add.
     *@param pgheight Full-res height (in pixels) of image to add.
     *@param bitsperpixel Bits-per-pixel of image to add.
     *@param compression Compression type (one of the SNBDDOC_ values).
     *@param angle Image angle in degrees.
     *@param opacity Image opacity.
     *@return  0.
     */
    public static int snbd_add_image_transp(SNBD_EXTSTREAM os,
            byte[]      buf,
            int         buf_len,
            int         pgwidth,
            int         pgheight,
            int         bitsperpixel,
            int         compression,
            int   angle,
            double opacity) {
        int ret;
        byte[] itmp = null;

        //Write a tag out for the beginning of the image...
        ret = docext.snbd_update_string(os, new String("/Image"));

        ret = docext.snbd_update_string(os, new String("/ImageWidth " + pgwidth));

        ret = docext.snbd_update_string(os, new String("/ImageHeight " + pgheight));

        ret = docext.snbd_update_string(os, new String("/Bitsperpixel " + bitsperpixel));

        ret = docext.snbd_update_string(os, new String("/ImageAngle " + angle));

        // Opacity is written between the angle and the compression lines. Apart from that extra
        // line, the record matches snbd_add_image.
        ret = docext.snbd_update_string(os, new String("/ImageOpacity " + opacity));

        if (compression == SNBDDOC_NONE)
            ret = snbd_update_string(os, new String("/Compression NONE"));
        else if (compression == SNBDDOC_JPEG)
            ret = snbd_update_string(os, new String("/Compression JPEG"));
        else if (compression == SNBDDOC_CCITT_G4)
            ret = snbd_update_string(os, new String("/Compression CCITT_G4"));
        else if (compression == SNBDDOC_CCITT_G3)
            ret = snbd_update_string(os, new String("/Compression CCITT_G3"));
        else if (compression == SNBDDOC_CCITT_G32D)
            ret = snbd_update_string(os, new String("/Compression CCITT_G32D"));
        else if (compression == SNBDDOC_MMR)
            ret = snbd_update_string(os, new String("/Compression MMR"));
        else if (compression == SNBDDOC_IMAGE)
            ret = snbd_update_string(os, new String("/Compression IMAGE"));

        ret = snbd_update_string(os, new String("/Length " + buf_len));

        ret = snbd_update_string(os, new String("%%%%SOI"));

         /* Copy the image data...	*/
        if ((os.getItpos() + buf_len ) > (os.getLength() -1024)){
            itmp = new byte[os.getLength() + buf_len + SNBDDOC_EXTRACT_EXTRA];
            System.arraycopy(os.getPtr(),0,itmp,0,os.getItpos());
            os.setPtr(itmp);
            os.setLength(os.getLength() + buf_len + SNBDDOC_EXTRACT_EXTRA);
        }

        System.arraycopy(buf,0,os.getPtr(),os.getItpos(),buf_len);
        os.setItpos(os.getItpos() + buf_len);

        ret = snbd_update_string(os, new String("\n%%%%EOI"));

        return(0);
    }

    /**
     * snbd_add_image() - Add a raster image with opacity to the image content stream.
     *@param os      Output stream to write to.
     *@param buf     Buffer holding the image data.
     *@param buf_len Length of image data (in bytes).
     *@param pgwidth Full-res width (in pixels) of image to add.
     *@param pgheight Full-res height (in pixels) of image to add.
     *@param bitsperpixel Bits-per-pixel of image to add.
     *@param compression Compression type (one of the SNBDDOC_ values).
     *@param angle Image angle in degrees.
     *@param opacity Image opacity.
     *@return  0.
     */
    public static int snbd_add_image(SNBD_EXTSTREAM os,
            byte[]      buf,
            int         buf_len,
            int         pgwidth,
            int         pgheight,
            int         bitsperpixel,
            int         compression,
            int   angle,
            float opacity) {
        int ret;
        byte[] itmp = null;

        //Write a tag out for the beginning of the image...
        ret = docext.snbd_update_string(os, new String("/Image"));

        ret = docext.snbd_update_string(os, new String("/ImageWidth " + pgwidth));

        ret = docext.snbd_update_string(os, new String("/ImageHeight " + pgheight));

        ret = docext.snbd_update_string(os, new String("/Bitsperpixel " + bitsperpixel));

        ret = docext.snbd_update_string(os, new String("/ImageAngle " + angle));

        // The float overload writes the same record as snbd_add_image_transp. A float opacity can
        // print more digits than the same value passed as a double.
        ret = docext.snbd_update_string(os, new String("/ImageOpacity " + opacity));

        if (compression == SNBDDOC_NONE)
            ret = snbd_update_string(os, new String("/Compression NONE"));
        else if (compression == SNBDDOC_JPEG)
            ret = snbd_update_string(os, new String("/Compression JPEG"));
        else if (compression == SNBDDOC_CCITT_G4)
            ret = snbd_update_string(os, new String("/Compression CCITT_G4"));
        else if (compression == SNBDDOC_CCITT_G3)
            ret = snbd_update_string(os, new String("/Compression CCITT_G3"));
        else if (compression == SNBDDOC_CCITT_G32D)
            ret = snbd_update_string(os, new String("/Compression CCITT_G32D"));
        else if (compression == SNBDDOC_MMR)
            ret = snbd_update_string(os, new String("/Compression MMR"));
        else if (compression == SNBDDOC_IMAGE)
            ret = snbd_update_string(os, new String("/Compression IMAGE"));

        ret = snbd_update_string(os, new String("/Length " + buf_len));

        ret = snbd_update_string(os, new String("%%%%SOI"));

         /* Copy the image data...	*/
        if ((os.getItpos() + buf_len ) > (os.getLength() -1024)){
            itmp = new byte[os.getLength() + buf_len + SNBDDOC_EXTRACT_EXTRA];
            System.arraycopy(os.getPtr(),0,itmp,0,os.getItpos());
            os.setPtr(itmp);
            os.setLength(os.getLength() + buf_len + SNBDDOC_EXTRACT_EXTRA);
        }

        System.arraycopy(buf,0,os.getPtr(),os.getItpos(),buf_len);
        os.setItpos(os.getItpos() + buf_len);

        ret = snbd_update_string(os, new String("\n%%%%EOI"));

        return(0);
    }

    /**
     * addPath() - Write a path command followed by the path data.
     *@param output    The output stream to write to.
     *@param path      The path data.
     *@param gradLine  Gradient line flag.
     *@param fill      Fill flag.
     *@param lineWidth Line width.
     */
    public static void addPath(SNBD_EXTSTREAM output,String path,boolean gradLine,boolean fill,float lineWidth){
        // The header line carries the gradient flag and fill flag as 0 or 1, then the line width.
        // The path text follows on its own line, written as given.
        snbd_update_string(output,"/Path "+(gradLine?1:0)+" "+(fill?1:0)+" "+lineWidth);
        snbd_update_string(output,path);
    }

    /**
     * snbd_moveto() - Execute a Moveto command in the document content stream.
     *@param os      Output stream to write to.
     *@param x       X component of origin point.
     *@param y       Y component of origin point.
     *
     *@return  0.
     */
    public static int snbd_moveto(SNBD_EXTSTREAM os, float x, float y) {
        // The coordinates are written as given, with no pixel-to-point conversion.
        snbd_update_string(os, new String("/Moveto " + x + " " + y));

        return(0);
    }

    /**
     * snbd_add_line() - Add a graphic line to the document stream.
     *@param os      Output stream to write to.
     *@param x       X component of end point.
     *@param y       Y component of end point.
     *
     *@return  0.
     */
    public static int snbd_add_line(SNBD_EXTSTREAM os, float x, float y) {
        docext.snbd_update_string(os, new String("/Line " + x + " " + y));
        return(0);
    }

    /**
     * snbd_add_line() - Add a graphic line to the document stream.
     *@param os      Output stream to write to.
     *@param x       X component of end point.
     *@param y       Y component of end point.
     *@param lineWidth Line width.
     *
     *@return  0.
     */
    public static int snbd_add_line(SNBD_EXTSTREAM os, float x, float y,float lineWidth) {
        // The three-value form adds the line width. A reader tells the two /Line forms apart by
        // the number of values.
        docext.snbd_update_string(os, "/Line " + x + " " + y + " " + lineWidth);
        return(0);
    }

    /**
     * snbd_add_color() - Change current color using red, green, and blue
     * color parameters.
     *@param os      Output stream to write to.
     *@param red     Red component (0-255).
     *@param green   Green component (0-255).
     *@param blue    Blue component (0-255).
     *
     *@return  0.
     */
    public static int snbd_add_color(SNBD_EXTSTREAM os,
            int red, int green, int blue) {
        docext.snbd_update_string(os, new String("/Color " + red + " " + green + " " + blue));
        return(0);
    }


    /**
     * snbd_add_rectangle() - Add a rectangle to the document stream using the current color.
     *@param os      Output stream to write to.
     *@param x       Left edge of rectangle (full-resolution pixels).
     *@param y       Top edge of rectangle (full-resolution pixels).
     *@param w       Width (full-resolution pixels) of rectangle.
     *@param h       Height (full-resolution pixels) of rectangle.
     *
     *@return  0.
     */
    public static int snbd_add_rectangle(SNBD_EXTSTREAM os,
            float x,
            float y,
            float w,
            float h) {
        int ret;
        ret = docext.snbd_update_string(os, new String("/Rectangle " + x + " " + y + " " + w + " " + h));
        return(0);
    }

    public static int snbd_add_rectangle(SNBD_EXTSTREAM os,
            float x,
            float y,
            float w,
            float h,
            float StrokeWidth) {
        int ret;
        // The extra trailing value is the stroke width. Without it the record has four values.
        ret = docext.snbd_update_string(os, "/Rectangle " + x + " " + y + " " + w + " " + h + " " + StrokeWidth);
        return(0);
    }

    /**
     * snbd_fill_rectangle() - Draw a filled rectangle using the current color.
     *@param os      Output stream to write to.
     *@param x       Left edge of rectangle (full-resolution pixels).
     *@param y       Top edge of rectangle (full-resolution pixels).
     *@param w       Width (full-resolution pixels) of rectangle.
     *@param h       Height (full-resolution pixels) of rectangle.
     *
     *@return  0.
     */
    public static int snbd_fill_rectangle(SNBD_EXTSTREAM os,
            float x,
            float y,
            float w,
            float h) {
        int ret;
        ret = docext.snbd_update_string(os, new String("/FilledRectangle " + x + " " + y + " " + w + " " + h));
        return(0);
    }

    public static int snbd_fill_rectangle(SNBD_EXTSTREAM os,
            float x,
            float y,
            float w,
            float h,
            float StrokeWidth) {
        int ret;
        ret = docext.snbd_update_string(os, "/FilledRectangle " + x + " " + y + " " + w + " " + h + " " + StrokeWidth);
        return(0);
    }


    /**
     * snbd_add_curve() - Add a curve command to the document stream.
     *@param os      Output stream to write to.
     *
     *@return  0.
     */
    public static int snbd_add_curve(SNBD_EXTSTREAM os, int xcenter, int ycenter, int density, int bitscurve, int bitsoff, int bitson) {
        int ret;

        // All six values are written unchanged, in argument order.
        ret = docext.snbd_update_string(os, new String("/Curve " + xcenter + " " + ycenter + " " + density + " " +
                bitscurve + " " + bitsoff + " " + bitson));

        return(0);
    }


    //--- Extensions ---------------------------------------------

    /**
     * snbd_start_svg() - Begin an SVG vector drawing section.
     *	Note:	An SVG section consists of embedded SVG data that
     *		describes the image in layout terms.
     *
     *@param os   Output stream to write to.
     *
     *@return  0.
     */
    public static int snbd_start_svg(SNBD_EXTSTREAM os) {
        //Add SVG tag...
        docext.snbd_update_string(os, new String("%%SVGS"));

        return(0);
    }


    /**
     * snbd_end_svg() - End an SVG vector drawing section.
     * Note:	An SVG section consists of embedded SVG data that
     * describes the image in layout terms.
     *
     *@param os   Output stream to write to.
     *
     *@return  0.
     */
    public static int snbd_end_svg(SNBD_EXTSTREAM os) {
        int ret;

        //End of SVG tag...
        ret = docext.snbd_update_string(os, new String("%%SVGE"));

        return(0);
    }

    /**
     * Powers of ten from 1 to 1000000.
     */
    private static final int POW_TBL[]= {1,10,100,1000,10000,100000,1000000};

    /* Format a double as ASCII decimal text with three fractional digits. */
    //NOTE: the returned length does not count a leading '-', so negative values lose their last digit.
    public static String svg_coord (double val) {
        byte[] string = new byte[40];
        int pos = 0;

        /* Deal with the sign. */
        if(val < 0){
            string[0] = (byte)'-';
            val = -val;
            pos++;
        }

        int digits = 0;
        int prev = 0;

        if(val > 0){
            /* Count digits before floating point. */
            while((int) val > 0){
                val/=10.0;
                digits++;
            }

            /* Now grab them. */
            for (int j = 0;j < digits;j++){
                // Each multiply by ten brings one digit into the units place. prev holds the
                // earlier digits times ten, so subtracting it leaves that digit. For 12.5: 1.25 -
                // 0 gives 1, then 12.5 - 10 gives 2.
                val*=10.0;
                string[pos++] = (byte)(48 + (int)(val - prev));
                prev = (int) val * 10;
            }
        }

        /* Zero (or not a number). */
        else{
            // Zero writes a "0" before the point, but digits stays 0, so the returned length of 4
            // gives "0.00".
            string[pos++] = (byte)('0');
        }

        string[pos++] = (byte)('.');

        /* Grab the next three digits. */
        int scaled = (int) val * 10;
        double val10 = val * 10.0;
        string[pos++] = (byte)(48 + (int)(val10 - scaled));
        int scaled10 = (int) val10 * 10;
        double val100 = val10 * 10.0;
        string[pos++] = (byte)(48 + (int)(val100 - scaled10));
        string[pos++] = (byte)(48 + (int)(val100 * 10.0 - (int) val100 * 10));

        /* Terminate the string. */
        string[pos] = (byte)('\0');

        // The length counts the integer digits, the point and three decimals. The null byte at pos
        // is never part of the returned string.
        return new String(string,0,digits+4);
    }

    /**
     * Wraps the svg_coord text in double quotes for direct use as an XML attribute value.
     */
    public static String svg_coord_quoted(double val){
        StringBuffer buf = new StringBuffer();
        buf.append("\"");
        buf.append(svg_coord(val));
        buf.append("\"");
        return buf.toString();
    }


    //Function required by SVG extensions below to convert pixels to PostScript points.
    public static float pixel_to_pt(int num, int resolution){
        // There are 72 points per inch, so 300 pixels at 300 dpi gives 72.0 points. A resolution
        // of 0 gives infinity or NaN instead of throwing, because the division is in float.
        return (num * 72.0F / resolution);
    }

    /////////////////////////////////////PostScript like/////////////////////////////
    public static int snbd_add_linecolor(SNBD_EXTSTREAM os, int color) {
        // Takes red from bits 16-23, green from 8-15 and blue from 0-7, and ignores any alpha
        // byte. For example, 0x336699 gives 51 102 153.
        int rcolor = (color >> 16) & 0xFF;
        int gcolor = (color >> 8) & 0xFF;
        int bcolor = color & 0xFF;

        String temp  = new String();

        snbd_update_string(os, temp + "/Color " + rcolor + " " + gcolor + " " + bcolor);

        return(0);
    }

    /**
     * Same channel split as snbd_add_linecolor, written as /FillColor.
     */
    public static int snbd_add_fillcolor(SNBD_EXTSTREAM os, int color){
        int rcolor = (color >> 16) & 0xFF;
        int gcolor = (color >> 8) & 0xFF;
        int bcolor = color & 0xFF;

        String temp  = new String();

        snbd_update_string(os, temp + "/FillColor " + rcolor + " " + gcolor + " " + bcolor);

        return(0);
    }


    /***
     *	x  - top x coord
     *	y  - top y coord
     *	w  - width
     *	h  - height
     *	ax - arc size
     *	fc - fill color
     *	lc - edge color
     *	lw - edge line width
     *	fr - written after the line width
     *	ft - type of fill
     */
    public static int snbd_add_roundrectangle(SNBD_EXTSTREAM os, float x, float y,float w, float h,float ax, int fc, int lc, int lw, float fr, int ft) {
        // Both colours are always written before the shape line, and the shape uses whichever
        // colours are current.
        snbd_add_linecolor(os, lc);
        snbd_add_fillcolor(os, fc);

        String temp  = new String();

        snbd_update_string(os, temp + "/RoundRectangle " + x + " " + y + " " + w + " " + h + " " + ax + " " + lw + " " + fr + " " + ft);

        return(0);
    }

    /***
     *	x  - top x coord
     *	y  - top y coord
     *	w  - total width
     *	h  - total height
     *	fc - fill color (used when fe is 1)
     *	lc - edge color (used when lw is positive)
     *	l  - written before the line width
     *	lw - edge line width
     *	fe - fill enable: if 1 the fill color is set
     */
    public static int snbd_add_ellipse(SNBD_EXTSTREAM os, float x, float y,float w, float h, int fc, int lc, int l, float lw, int fe) {
        int ret;

        // The edge colour is written only when the line width is positive. Otherwise the previous
        // current colour stays in effect.
        if (lw>0)
            snbd_add_linecolor(os, lc);

        // The fill colour is written only when fe is exactly 1. The fe value itself is also
        // written at the end of the record.
        if (fe == 1)
            snbd_add_fillcolor(os, fc);

        String temp  = new String();

        ret = snbd_update_string(os, temp + "/Ellipse " + x + " " + y + " " + w + " " + h + " " + l + " " + lw + " " + fe);

        return(0);
    }

    /***
     * Add a polygon: points {x1,y1}, {x2,y2}, ..
     * @param gp Array containing polygon points.
     * @param gsize_pol Number of points in gp array.
     *
     */
    public static int snbd_add_polygon(SNBD_EXTSTREAM os, java.awt.Point[] gp, int gsize_pol) {
        int ret;
        int i;

        // A nonpositive count or an empty array writes nothing. gsize_pol must not exceed
        // gp.length, or indexing throws.
        if(gsize_pol <= 0)
            return(0);

        if (gp == null || gp.length < 1)
            return(0);

        String temp  = new String();

        // The fixed fields " 1 1 0" mean: path closed, line width 1, join kind 0.
        ret = snbd_update_string(os, temp + "/Polygon " + gsize_pol + " 1 1 0 ");

        String comma = "";

        for (i=0; i<gsize_pol; i++){
            // Both coordinates are converted with the X resolution, so a non-square dpi scales y
            // by the X dpi. Each point is written on its own line.
            ret = snbd_update_string(os, comma + pixel_to_pt(gp[i].x, os.getXdpi()) + " " + pixel_to_pt(gp[i].y, os.getXdpi()) + " ");
            comma = "";
        }
        // Writing "\n" through snbd_update_string produces an empty line followed by the usual
        // newline, which ends the point list with a blank line.
        snbd_update_string(os, "\n");

        return(0);
    }

    public static int snbd_add_polygon(SNBD_EXTSTREAM os, java.awt.Point[] gp, int gsize_pol,
            boolean closePath, float linewidth,
            String lineJoin){
        int ret;
        int i;

        if(gsize_pol <= 0)
            return(0);

        if(gp == null || gp.length < 1)
            return(0);

        // Join kind is 1 for "round", 2 for "bevel" and 0 for anything else. lineJoin must not be
        // null, because equals is called on it.
        int jkind =0;
        if(lineJoin.equals("round"))
            jkind =1;
        else if(lineJoin.equals("bevel"))
            jkind =2;

        String temp  = new String();

        ret = snbd_update_string(os, temp + "/Polygon " + gsize_pol + " "+
                (closePath?1:0) + " " +linewidth + " "+jkind);

        String comma = "";

        for(i = 0; i<gsize_pol; i++){
            ret = snbd_update_string(os, comma + pixel_to_pt(gp[i].x, os.getXdpi()) + " " + pixel_to_pt(gp[i].y, os.getXdpi()) + " ");
            comma = "";
        }
        snbd_update_string(os, "\n");

        return(0);
    }

   /**
    * The points text is written exactly as given. numpoints is only written to the header and is
    * not checked against the text.
    */
   public static int snbd_add_polygon(SNBD_EXTSTREAM os, String points, int numpoints,
            boolean closePath, float linewidth,
            String lineJoin){
        int ret;

        if(numpoints <= 0)
            return(0);

        if(points == null || points.length() == 0)
            return(0);

        int jkind =0;
        if(lineJoin.equals("round"))
            jkind =1;
        else if(lineJoin.equals("bevel"))
            jkind =2;

        ret = snbd_update_string(os, "/Polygon "
                                       + numpoints + " "
                                       + (closePath?1:0) + " "
                                       + linewidth + " "
		                       + jkind);

        snbd_update_string(os, points + "\n");

        return 0;
    }

     public static int snbd_add_polyline(SNBD_EXTSTREAM os, Point[] list, int n) {
        int ret;
        int i;

        if(n <= 0)
            return(0);

        if(list == null || list.length < 1)
            return(0);

        String temp  = new String();

        // The header is just the point count. The points follow, one per line, in points converted
        // with the X resolution.
        ret = snbd_update_string(os, temp + "/Polyline " + n + " "); // Polyline npoints pointlist

        String comma = "";

        for(i=0;i<n;i++){
            ret = snbd_update_string(os, comma + pixel_to_pt(list[i].x, os.getXdpi()) + " "
                                              + pixel_to_pt(list[i].y, os.getXdpi()) + " ");
            comma = "";
        }
        snbd_update_string(os, "\n");

        return(0);
    }

    public static int addArc(SNBD_EXTSTREAM os, float centerX, float centerY, float radX, float radY,
            float x0, float y0, float x1, float y1, boolean moveFirst, boolean fill, float scale, boolean close)
        {
            // The moveFirst flag is written inverted: 0 when a move should come first, 1
            // otherwise. The string already ends in a newline, so snbd_update_string leaves an
            // empty line after the record.
            String str = "/Arc " + centerX + " " + centerY + " " + radX + " " + radY + " " + x0 + " " + y0 + " "
                    + x1 + " " + y1 + " " + (moveFirst?0:1) + " " + (fill?1:0) + " " + scale + " " + (close?1:0)+" " + "\n";
            snbd_update_string(os, str);
        return(0);
    }

    public static int snbd_add_arc2(SNBD_EXTSTREAM os, float x, float y, float w, float h,
                                      int a0, int a1, int a2, int a3, int a4, int a5) {

        String temp  = new String();
        String strng = temp;


        // a0 to a3 are converted from pixels to points using the X resolution. a4 and a5 are kept
        // as raw integers.
        strng += "/Arc2 " + x + " " + y + " " + w + " " + h + " " +
                 pixel_to_pt(a0, os.getXdpi()) + " " + pixel_to_pt(a1, os.getXdpi()) + " "
                 + pixel_to_pt(a2, os.getXdpi()) + ""+  pixel_to_pt(a3, os.getXdpi()) + " " + a4 + " " + a5 + " ";

        snbd_update_string(os, "\n");

        return(0);
    }

}
