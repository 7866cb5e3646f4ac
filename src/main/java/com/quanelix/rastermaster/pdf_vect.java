/*
 * Converts a line-oriented text page description, held as bytes in an SNBD_DOCSTREAM, into pieces
 * of a PDF file. parseDocument finds the %%SOF and %%EOF markers and fills the docstream with the
 * page size and with linked font and bitmap chains. writeContentStream then walks the commands
 * that follow runs of '/' or '%', turns each into PDF content operators in a growable byte buffer,
 * deflates that buffer and writes it out. writeFontResource and writeImage write font and image
 * object dictionaries straight to the docstream's file handle, while writeFontSelect and
 * writeDrawImage refer to the ids that parseFonts and parseBitmaps assign. Nearly all state
 * between calls lives in the docstream: buffer and position, the open-text flag, last text angle,
 * colors, current point and path mode; the static cosTheta and sinTheta must be set before
 * writeArcSegments runs.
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
import java.util.Locale;
import java.util.zip.Deflater;

/**
 * Apart from theta, every member is static, so a conversion keeps its state in the SNBD_DOCSTREAM
 * it is handed and in the two static rotation fields below.
 */
public final class pdf_vect {
    /**
     * Coefficients for computeArcLength when radiusY / radiusX is below 0.25. Entry [k][j] is the
     * four-value set that rationalFunction takes. The k index picks the constant part (0) or the
     * part multiplied by the span (1) of the exponent. The j index picks the term weight: 1 for j
     * = 0, then the cosines of 2, 4 and 6 times the middle angle.
     */
    private static final double[][][] smallCoefficients = {
		{
			{3.85268, -21.229, -0.330434, 0.0127842},
			{-1.61486, 0.706564, 0.225945, 0.263682},
			{-0.910164, 0.388383, 0.00551445, 0.00671814},
			{-0.630184, 0.192402, 0.0098871, 0.0102527}
		},
		{
			{-0.162211, 9.94329, 0.13723, 0.0124084},
			{-0.253135, 0.00187735, 0.0230286, 0.01264},
			{-0.0695069, -0.0437594, 0.0120636, 0.0163087},
			{-0.0328856, -0.00926032, -0.00173573, 0.00527385}
		}
	};
    /**
     * Same layout as smallCoefficients; computeArcLength picks this table when radiusY / radiusX
     * is 0.25 or more.
     */
    private static final double[][][] largeCoefficients = {
		{
			{0.0899116, -19.2349, -4.11711, 0.183362},
			{0.138148, -1.45804, 1.32044, 1.38474},
			{0.230903, -0.450262, 0.219963, 0.414038},
			{0.0590565, -0.101062, 0.0430592, 0.0204699}
		},
		{
			{0.0164649, 9.89394, 0.0919496, 0.00760802},
			{0.0191603, -0.0322058, 0.0134667, -0.0825018},
			{0.0156192, -0.017535, 0.00326508, -0.228157},
			{-0.0236752, 0.0405821, -0.0173086, 0.176187}
		}
	};
    /**
     * Four-value rationalFunction set for the factor that scales the exponential in
     * computeArcLength; it is read through the local alias safety there, so writing to it would
     * change every later estimate.
     */
    private static final double constants[] = {0.001, 4.98, 0.207, 0.0067};
    protected double theta;

    /**
     * Axis rotation read by writeArcSegments; writeArc and writeEllipse both set an angle of zero
     * (cos 1, sin 0) just before calling it. Being static, the pair is shared by every conversion
     * running at the same time.
     */
    private static double cosTheta;
    private static double sinTheta;

    // Replaces the UTF-16LE euro sign (AC 20) with its WinAnsi code 0x80.
    private static void replaceEuroSign(byte text[], int length)
    {
        // Walks the text two bytes at a time, low byte first, as UTF-16LE code units; the test
        // reads text[j + 1], so the pair at an odd length's end reads one byte past length.
        for(int j = 0; j < length; j += 2)
            if((text[j] & 0xff) == 172 && (text[j + 1] & 0xff) == 32)
            {
                // -128 is the signed form of 0x80; with the high byte cleared the unit reads
                // 0x0080, so AC 20 becomes 80 00 and writeText's hex path prints "0080".
                text[j] = -128;
                text[j + 1] = 0;
            }

    }

    /**
     * Starts an empty output buffer of docext.SNBDDOC_EXTRACT_INIT bytes at position 0.
     * writeContentStream calls this when no buffer exists yet, and the result is -1 only when the
     * buffer read back is null.
     */
    static int do_async(SNBD_DOCSTREAM snbd_docstream) {
		snbd_docstream.setDeflatePos(0);
		snbd_docstream.setDeflatePtr(new byte[docext.SNBDDOC_EXTRACT_INIT]);
		if (null == snbd_docstream.getDeflatePtr())
			return -1;
		else
			return 0;
	}

    /**
     * Appends length bytes of data at the buffer position and always returns 0. The buffer is
     * grown first if the append would leave fewer than 128 spare bytes. Example: buffer 1000,
     * position 900, append 50: 900 > 1000 - 50 - 128 = 822, so the new array holds 1000 +
     * max(8192, 178) = 9192 bytes. The buffer must already exist.
     */
    static int appendBytes(SNBD_DOCSTREAM snbd_docstream, byte data[], int offset, int length)
    {
        if(snbd_docstream.getDeflatePos() > snbd_docstream.getDeflatePtr().length - length - 128)
        {
            byte grown[] = new byte[snbd_docstream.getDeflatePtr().length + Math.max(8192, length + 128)];
            // Only the first position bytes hold output, so only those are copied into the larger
            // array.
            System.arraycopy(snbd_docstream.getDeflatePtr(), 0, grown, 0, snbd_docstream.getDeflatePos());
            snbd_docstream.setDeflatePtr(grown);
        }
        System.arraycopy(data, offset, snbd_docstream.getDeflatePtr(), snbd_docstream.getDeflatePos(), length);
        snbd_docstream.setDeflatePos(snbd_docstream.getDeflatePos() + length);
        return 0;
    }

    /**
     * Looks for "%%SOF" in the first 500 bytes and returns -3 if it is not there. It records where
     * "%%EOF" starts and resets the text-angle state. Then it parses the page size, fonts and
     * bitmaps in that order and returns the first negative status, or 0.
     */
    static int parseDocument(SNBD_DOCSTREAM snbd_docstream)
    {
        int i = 0;
        int end = 0;
        int start = 0;
        byte source[] = snbd_docstream.getSptr();
        i = 0;
        do
        {
            // The search for the start marker is bounded to 500 bytes so a missing marker ends in
            // -3 instead of a scan of the whole input.
            if(i >= 500)
                break;
            if(source[i] == 37 && mismatchAt("%%SOF", source, i, 5) != true)
            {
                start = i;
                break;
            }
            i++;
        } while(true);
        if(i == 500)
            return -3;
        // This scan has no upper bound, so the input must contain "%%EOF" somewhere after the
        // start marker.
        for(end = start; source[end] != 37 || mismatchAt("%%EOF", source, end, 5); end++);
        // Slength is the offset of the '%' of "%%EOF" counted from the start of the array, not
        // from the "%%SOF" marker.
        snbd_docstream.setSlength(end);
        // A last angle of -1 never equals a real angle, so the first writeText call always opens
        // its q block and records the angle.
        snbd_docstream.setFontAngleRelativeToPage(0);
        snbd_docstream.setLastFontAngle(-1);
        snbd_docstream.begin_path = 0;
        // Page size comes first; parseFonts and parseBitmaps then build ids from getPage(), so the
        // page number must be set before this call.
        i = parsePageSize(snbd_docstream);
        if(i < 0)
            return i;
        i = parseFonts(snbd_docstream, snbd_docstream.getPage());
        if(i < 0)
            return i;
        i = parseBitmaps(snbd_docstream, snbd_docstream.getPage());
        if(i < 0)
            return i;
        else
            return 0;
    }

    /**
     * Scans the whole source array for keywords that follow '/' or '%' runs and dispatches on the
     * first letter. Each handler reads the rest of its line and appends PDF operators to the
     * buffer. At the end it closes any open text object, deflates the buffer and writes the
     * compressed bytes to the file handle. It returns the compressed byte count, or -69 when the
     * thread was interrupted.
     */
    static int writeContentStream(SNBD_DOCSTREAM snbd_docstream)
    {
        // value and lengthStatus receive the /Length lookup that lets the Image case jump over
        // embedded image data.
        int lengthStatus[] = new int[1];
        byte value[] = new byte[40];
        int counts[] = new int[2];
        // readOperands stores one number per slot here and clears only the slot after the last
        // one, so unread slots keep values from earlier commands.
        double operands[] = new double[32];
        // Receives text copied by readOperands for SOT and SOTU blocks and the Watermark text;
        // readOperands drops bytes past its 5000-byte capacity.
        byte text[] = new byte[5000];
        // 0 means no BT text object is open; writeText sets it to 1 and every graphics writer
        // closes the text object with ET and resets it.
        snbd_docstream.setStart_text(0);
        byte source[] = snbd_docstream.getSptr();
        // Counts DrawImage commands; writeDrawImage skips mask-3 copies, so the nth DrawImage
        // draws the nth image that is not such a copy.
        int imageIndex = 0;
        if(null == snbd_docstream.getDeflatePtr())
            do_async(snbd_docstream);
        // The whole buffer is compressed once, after the scan, with the default compression level.
        Deflater deflater = new Deflater();
        deflater.reset();
        // The scan covers the whole array, not just up to Slength; it stops early because the EOF
        // case sets pos to length.
        int length = snbd_docstream.getSptr().length;
        int pos = 0;
        while(pos < length)
        {
        	// Thread.interrupted() clears the interrupt flag; on -69 nothing is written to the
        	// file, though the buffer keeps the partial output.
        	if (Thread.interrupted())
        		return -69;
            // Moves to the next '/' or '%' that may start a keyword.
            for(; source[pos] != 47 && source[pos] != 37 && pos < length; pos++);
            if(pos >= length)
                break;
            // Skips the whole marker run, so "%%SOT" and "/Line" both leave pos on the first
            // letter of the keyword.
            for(; (source[pos] == 47 || source[pos] == 37) && pos < length; pos++);
            if(pos >= length)
                break;
            // Keywords are told apart with mismatchAt prefix tests, so within a letter the order
            // of the tests matters. For example, "Font" is tested before "FilledRectangle", and
            // "Curve" before "Color".
            switch(source[pos])
            {
            case 65: // 'A'
                if(mismatchAt("Arc", source, pos, 3) != true)
                {
                    // Arc passes escape 0; in numeric mode readOperands ignores it, so every
                    // number on the line lands in operands.
                    pos = readOperands(source, pos, operands, null, counts, 0);
                    writeArc(snbd_docstream, operands);
                }
                break;

            case 67: // 'C'
                // The six Curve operands are the two control points and the end point, in source
                // coordinates with y measured downward.
                if(mismatchAt("Curve", source, pos, 5) != true)
                {
                    pos = readOperands(source, pos, operands, null, counts, 1);
                    snbd_docstream.setXpos(operands[0]);
                    snbd_docstream.setYpos(operands[1]);
                    snbd_docstream.setXsize(operands[2]);
                    snbd_docstream.setYsize(operands[3]);
                    snbd_docstream.setXd(operands[4]);
                    snbd_docstream.setYd(operands[5]);
                    writeCurveTo(snbd_docstream);
                    break;
                }
                // Color stores stroke and text RGB as 0..255 values; the writers divide by 255
                // when they emit them.
                if(mismatchAt("Color", source, pos, 5) != true)
                {
                    pos = readOperands(source, pos, operands, null, counts, 1);
                    snbd_docstream.setRed((int)operands[0]);
                    snbd_docstream.setGreen((int)operands[1]);
                    snbd_docstream.setBlue((int)operands[2]);
                }
                break;

            case 68: // 'D'
                // DrawImage operands are x, y, width and height of the target box; the image
                // itself is picked by imageIndex, not by an operand.
                if(mismatchAt("DrawImage", source, pos, 9) != true)
                {
                    pos = readOperands(source, pos, operands, null, counts, 1);
                    snbd_docstream.setXpos(operands[0]);
                    snbd_docstream.setYpos(operands[1]);
                    snbd_docstream.setXsize(operands[2]);
                    snbd_docstream.setYsize(operands[3]);
                    writeDrawImage(snbd_docstream, imageIndex);
                    imageIndex++;
                }
                break;

            case 69: // 'E'
                // Under 'E', "EOT" on its own is stepped over, "EOF" ends the scan, "EndPath"
                // paints the collected path, and "Ellipse" draws an ellipse.
                if(mismatchAt("EOT", source, pos, 3) == true)
                {
                    if(mismatchAt("EOF", source, pos, 3) == true)
                    {
                        if(mismatchAt("EndPath", source, pos, 7) == true)
                        {
                            if(mismatchAt("Ellipse", source, pos, 7) != true)
                            {
                                // Skipping the seven letters is harmless, because readOperands
                                // starts by looking for the next space or '='.
                                pos += 7;
                                pos = readOperands(source, pos, operands, null, counts, 1);
                                writeEllipse(snbd_docstream, operands);
                            }
                        } else
                        {
                            // EndPath clears path mode, so later Line commands stroke one by one
                            // again. It writes a nonstroking color from the stroke RGB, then
                            // closePath's "b" closes, fills and strokes the collected segments.
                            pos += 7;
                            snbd_docstream.begin_path = 0;
                            writeDefaultColor(snbd_docstream);
                            closePath(snbd_docstream);
                        }
                    } else
                    {
                        // Setting pos to length ends the while loop, so anything after "%%EOF" is
                        // ignored.
                        pos = length;
                    }
                } else
                {
                    pos += 3;
                }
                break;

            case 70: // 'F'
                // A byte at or below 'A' (65) after "Font", such as a space or '=', makes this a
                // font selection. Names such as FontName or FontHeight, whose next letter is above
                // 'A', are just passed over by four bytes.
                if(source[pos] == 70 && mismatchAt("Font", source, pos, 4) != true)
                {
                    if(source[pos + 4] <= 65)
                    {
                        // writeFontSelect returns the position where the scan resumes, which is
                        // the next object found by findNextObject.
                        pos = writeFontSelect(snbd_docstream, pos);
                    } else
                    {
                        pos += 4;
                    }
                } else
                if(mismatchAt("FilledRectangle", source, pos, 15) != true)
                {
                    pos = readOperands(source, pos, operands, null, counts, 1);
                    snbd_docstream.setXpos(operands[0]);
                    snbd_docstream.setYpos(operands[1]);
                    snbd_docstream.setXsize(operands[2]);
                    snbd_docstream.setYsize(operands[3]);
                    // A width of zero or less becomes 1. The width is only stored, since
                    // writeFilledRectangle paints with "re f" and does not read it.
                    if(operands[4] > 0.0D)
                        snbd_docstream.setStrokeWidth((float)operands[4]);
                    else
                        snbd_docstream.setStrokeWidth(1.0F);
                    // The fill color is emitted before each filled rectangle, so a FillColor
                    // command takes effect at the next drawing command.
                    writeFillColor(snbd_docstream);
                    writeFilledRectangle(snbd_docstream);
                } else
                if(mismatchAt("FillColor", source, pos, 9) != true)
                {
                    pos = readOperands(source, pos, operands, null, counts, 1);
                    snbd_docstream.setFillRed((int)operands[0]);
                    snbd_docstream.setFillGreen((int)operands[1]);
                    snbd_docstream.setFillBlue((int)operands[2]);
                }
                break;

            case 73: // 'I'
                if(mismatchAt("Image", source, pos, 5) != true)
                {
                    // Inline image data can contain '/' and '%' bytes that would look like
                    // keywords, so the scan jumps to valueEnd + digit count + the /Length value.
                    // Example: "/Length 1200" gives pos = valueEnd + 4 + 1200. Without a /Length
                    // key, pos is left unchanged and the scan goes on byte by byte.
                    int valueEnd = findKeyValue(snbd_docstream, "/Length", pos, value, lengthStatus);
                    int status = lengthStatus[0];
                    if(status >= 0)
                    {
                        int digits;
                        for(digits = 0; value[digits] != 0; digits++);
                        // skip over the embedded image data
                        pos = valueEnd + digits + snbddoc_atoi(value);
                    }
                }
                break;

            case 76: // 'L'
                if(mismatchAt("Line", source, pos, 4) != true)
                {
                    // Line operands are the end point x, y and a stroke width; a missing width
                    // reads as the cleared slot 0 and becomes 1.
                    pos = readOperands(source, pos, operands, null, counts, 1);
                    snbd_docstream.setXpos(operands[0]);
                    snbd_docstream.setYpos(operands[1]);
                    if(operands[2] > 0.0D)
                        snbd_docstream.setStrokeWidth((float)operands[2]);
                    else
                        snbd_docstream.setStrokeWidth(1.0F);
                    // Inside a StartPath block the stroke color is not repeated per segment, and
                    // writeLineSegment leaves out the S, so EndPath paints the whole path.
                    if(snbd_docstream.begin_path == 0)
                        writeStrokeColor(snbd_docstream);
                    writeLineSegment(snbd_docstream);
                }
                break;

            case 77: // 'M'
                if(mismatchAt("Moveto", source, pos, 6) != true)
                {
                    // Moveto starts a new subpath at x, y and makes that point the current
                    // position.
                    pos = readOperands(source, pos, operands, null, counts, 1);
                    snbd_docstream.setXpos(operands[0]);
                    snbd_docstream.setYpos(operands[1]);
                    writeMoveTo(snbd_docstream);
                }
                break;

            case 80: // 'P'
                // "Path" is tested first; "PageRotate" and "Polygon" differ from it at the second
                // letter, so the three tests never overlap.
                if(mismatchAt("Path", source, pos, 4) != true)
                {
                    pos = readOperands(source, pos, operands, null, counts, 0);
                    // writePathOperators consumes the path data that follows and returns where the
                    // main scan continues.
                    pos = writePathOperators(snbd_docstream, operands, source, pos);
                } else
                if(mismatchAt("PageRotate", source, pos, 10) != true)
                {
                    pos = readOperands(source, pos, operands, null, counts, 0);
                    // The angle is stored for writeText, which applies it to all later text until
                    // the next PageRotate or Watermark.
                    snbd_docstream.setFontAngleRelativeToPage((int)operands[0]);
                } else
                if(mismatchAt("Polygon", source, pos, 7) != true)
                {
                    pos = readOperands(source, pos, operands, null, counts, 0);
                    pos = writePolygon(snbd_docstream, operands, source, pos);
                }
                break;

            case 82: // 'R'
                // An 'e' in second place covers both Rectangle and RedactionRectangle;
                // RoundRectangle falls to the else branch.
                if(source[pos + 1] == 101)
                {
                    int keywordPos = pos;
                    // The keyword position is kept because readOperands moves pos to the end of
                    // the line before the keyword is tested again.
                    boolean redaction = mismatchAt("RedactionRectangle", source, pos, 18) != true;
                    pos = readOperands(source, pos, operands, null, counts, 1);
                    if(redaction)
                        snbd_docstream.setXpos(operands[0] + 3D);
                    else
                        snbd_docstream.setXpos(operands[0]);
                    snbd_docstream.setYpos(operands[1]);
                    snbd_docstream.setXsize(operands[2]);
                    snbd_docstream.setYsize(operands[3]);
                    // An exact "Rectangle" draws a stroked outline. "RedactionRectangle" fails
                    // this test at "Red" and is painted as a filled box. Other keywords starting
                    // with "Re" set the position and size but draw nothing.
                    if(mismatchAt("Rectangle", source, keywordPos, 9) != true)
                    {
                        writeStrokeColor(snbd_docstream);
                        writeRectangle(snbd_docstream);
                    } else
                    if(redaction)
                    {
                        writeFillColor(snbd_docstream);
                        writeFilledRectangle(snbd_docstream);
                    }
                } else
                if(mismatchAt("RoundRectangle", source, pos, 14) != true)
                {
                    pos = readOperands(source, pos, operands, null, counts, 1);
                    // writeRoundRectangle reads its geometry straight from operands instead of
                    // from the docstream fields.
                    writeRoundRectangle(snbd_docstream, operands);
                }
                break;

            case 83: // 'S'
                // A keyword that is neither "SOTU" nor "SOT" may be "StartPath"; continue restarts
                // the scan without reading any text.
                if(mismatchAt("SOTU", source, pos, 4) == true && mismatchAt("SOT", source, pos, 3) == true)
                {
                    if(mismatchAt("StartPath", source, pos, 9) != true)
                    {
                        pos += 9;
                        // Path mode 1 makes Line commands append only "l", so the segments build
                        // one path until EndPath.
                        snbd_docstream.begin_path = 1;
                    }
                    continue;
                }
                // The fourth byte is 'U' only for "SOTU", which marks UTF-16LE text instead of
                // single-byte text.
                boolean unicode = source[pos + 3] == 85;
                // With the text buffer, readOperands copies everything up to "%%EOT". Escape 1
                // puts a backslash before '(' , ')' and '\' in single-byte text, so it can sit
                // inside a PDF literal string.
                pos = readOperands(source, pos, operands, text, counts, 1);
                if(0 < counts[0])
                {
                    // Text is drawn at the current position, which was set by Xpos and Ypos or by
                    // the last drawing command.
                    snbd_docstream.setXpos(snbd_docstream.getCur_xpos());
                    snbd_docstream.setYpos(snbd_docstream.getCur_ypos());
                    if(unicode)
                        replaceEuroSign(text, counts[0]);
                    snbd_docstream.setData_ptr(text);
                    snbd_docstream.setData_length(counts[0]);
                    // The text color is set as a nonstroking color from the stroke RGB right
                    // before each text run.
                    writeRgbColor(snbd_docstream);
                    writeText(snbd_docstream, unicode);
                }
                break;

            case 87: // 'W'
                // The watermark text runs from the byte after "Watermark" and its separator up to
                // the newline. It is drawn along the rising page diagonal in a fixed color, after
                // the /XPgs40 graphics-state operator.
                if(mismatchAt("Watermark", source, pos, 9) != true)
                {
                    pos += 10;
                    int textLength = 0;
                    do
                        text[textLength++] = source[pos++];
                    while(source[pos] != 10);
                    // x is half the font height, truncated: height 25.0 gives 12. writeText later
                    // turns y = page height + 12 into a text y of -13.
                    int x = (int)((int)snbd_docstream.getFont_height() / 2.0F);
                    int y = snbd_docstream.getPage_height() + x;
                    // The angle is 360 minus the diagonal angle. Example: a 612 by 792 page gives
                    // atan(792 / 612) = 52.3 degrees, so 307.7 degrees, stored as 307 after the
                    // int cast.
                    double diagonal = Math.toDegrees(Math.atan((double)snbd_docstream.getPage_height() / (double)snbd_docstream.getPage_width()));
                    double angle = 360D - diagonal;
                    byte graphicsState[] = "/XPgs40 gs\n".getBytes();
                    appendBytes(snbd_docstream, graphicsState, 0, graphicsState.length);
                    snbd_docstream.setWatermark(true);
                    snbd_docstream.setXpos(x);
                    snbd_docstream.setYpos(y);
                    snbd_docstream.setData_ptr(text);
                    snbd_docstream.setData_length(textLength);
                    snbd_docstream.setFontAngleRelativeToPage((int)angle);
                    snbd_docstream.setRed(37);
                    snbd_docstream.setGreen(122);
                    snbd_docstream.setBlue(182);
                    // The stroke and fill flags are only stored here; writeRgbColor and writeText
                    // do not read them.
                    snbd_docstream.setStrokeFlag(true);
                    snbd_docstream.setFillFlag(false);
                    writeRgbColor(snbd_docstream);
                    writeText(snbd_docstream, false);
                }
                break;

            case 88: // 'X'
                if(mismatchAt("Xpos", source, pos, 4) != true)
                {
                    pos = readOperands(source, pos, operands, null, counts, 1);
                    snbd_docstream.setCur_xpos(operands[0]);
                }
                break;

            case 89: // 'Y'
                if(mismatchAt("Ypos", source, pos, 4) != true)
                {
                    pos = readOperands(source, pos, operands, null, counts, 1);
                    snbd_docstream.setCur_ypos(operands[0]);
                }
                break;

            default:
                break;
            }
        }
        // The last text object is closed after the scan; a Q is added only when the last text
        // angle was nonzero.
        if(snbd_docstream.getStart_text() == 1)
        {
            byte endText[] = (new String("ET\n")).getBytes();
            appendBytes(snbd_docstream, endText, 0, endText.length);
            if(snbd_docstream.getLastFontAngle() != 0)
            {
                snbd_docstream.setLastFontAngle(0);
                appendBytes(snbd_docstream, "Q ".getBytes(), 0, 2);
            }
        }
        // The whole buffer, from 0 to the write position, is compressed in one pass after
        // finish().
        deflater.setInput(snbd_docstream.getDeflatePtr(), 0, snbd_docstream.getDeflatePos());
        deflater.finish();
        int total = 0;
        int count = 0;
        // The output array is sized at the input length plus 128 bytes, and the loop stops once
        // deflate returns 0.
        byte compressed[] = new byte[snbd_docstream.getDeflatePos() + 128];
        do
        {
            count = deflater.deflate(compressed);
            total += count;
        } while(count > 0);
        // The returned count is the compressed length actually written.
        snbd_docstream.getFh().writeFully(compressed, 0, total);
        return total;
    }

    /**
     * Draws a polygon whose point count, paint mode (1 fill, 0 stroke) and line width come from
     * the Polygon line; each point is read from a following line. The first point becomes "m", the
     * rest "l", and "h S" or "h f" closes and paints. Other paint modes build the path without a
     * paint operator. It returns the position after the last point line.
     */
    static int writePolygon(SNBD_DOCSTREAM snbd_docstream, double operands[], byte source[], int i)
    {
        double point[] = new double[8];
        int pointCount = (int)operands[0];
        double pageHeight = snbd_docstream.getPage_height();
        boolean filled = operands[1] == 1.0D;
        boolean stroked = operands[1] == 0.0D;
        float lineWidth = (float)operands[2];
        byte bytes[] = null;
        String s = null;
        // Path operators are not allowed inside a BT/ET text object, so an open one is closed
        // first, together with the q of a rotated text block.
        if(snbd_docstream.getStart_text() == 1)
        {
            snbd_docstream.setStart_text(0);
            bytes = (" ET ").getBytes();
            appendBytes(snbd_docstream, bytes, 0, bytes.length);
            if(snbd_docstream.getLastFontAngle() != 0)
            {
                snbd_docstream.setLastFontAngle(0);
                bytes = ("Q ").getBytes();
                appendBytes(snbd_docstream, bytes, 0, bytes.length);
            }
        }
        String fillOp = new String("h f \n");
        String strokeOp = new String("h S \n");
        new String("h B \n");
        int n = 0;
        do
        {
            if(n >= pointCount)
                break;
            // Steps over the one line-break byte that ends the previous line before parsing the
            // next point.
            i++;
            i = parseDoubles(source, i, point);
            if(n == 0)
            {
                // y is flipped without the extra -1 used by Line and Moveto. Example: point (100,
                // 50) on a 792-high page gives "100.000 742.000 m ".
                s = String.format(Locale.US, "%.3f %.3f m ", new Object[] {Double.valueOf(point[0]), Double.valueOf(pageHeight - point[1])});
                appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
            } else
            {
                s = String.format(Locale.US, "%.3f %.3f l ", new Object[] {Double.valueOf(point[0]), Double.valueOf(pageHeight - point[1])});
                appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
            }
            n++;
        } while(true);
        if(stroked)
        {
            s = String.format(Locale.US, "%.2f w ", new Object[] {Float.valueOf(lineWidth)});
            appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
            writeStrokeColor(snbd_docstream);
            appendBytes(snbd_docstream, strokeOp.getBytes(), 0, strokeOp.length());
        } else
        if(filled)
        {
            writeFillColor(snbd_docstream);
            appendBytes(snbd_docstream, fillOp.getBytes(), 0, fillOp.length());
        }
        // Steps past the line break after the last point so the main scan resumes on the next
        // line.
        i++;
        return i;
    }

    /**
     * Draws an elliptic arc. Operands 0..3 are the start and end points, 4..5 the top-left of the
     * bounding box, 6..7 the radii, 9 a direction flag, 10 the line width and 11 the paint mode (1
     * fill, 0 stroke, else both). The center is the box corner plus the radii. Example: corner
     * (100, 100) with radii 50 and 30 on a 792 page gives center (150, 662).
     */
    static void writeArc(SNBD_DOCSTREAM snbd_docstream, double operands[])
    {
        double pageHeight = snbd_docstream.getPage_height();
        double startX = operands[0];
        double startY = pageHeight - operands[1];
        double endX = operands[2];
        double endY = pageHeight - operands[3];
        double centerX = operands[4] + operands[6];
        double centerY = pageHeight - operands[5] - operands[7];
        double radiusX = operands[6];
        double radiusY = operands[7];
        // Start and end angles are measured around the center in the flipped, y-up space;
        // writeArcSegments turns them into parametric angles.
        double startAngle = Math.atan2(startY - centerY, startX - centerX);
        double endAngle = Math.atan2(endY - centerY, endX - centerX);
        // A missing or non-positive line width becomes 1.
        float f = (float)operands[10];
        if(f <= 0.0F)
            f = 1.0F;
        if(snbd_docstream.getStart_text() == 1)
        {
            snbd_docstream.setStart_text(0);
            appendBytes(snbd_docstream, " ET ".getBytes(), 0, 4);
            if(snbd_docstream.getLastFontAngle() != 0)
            {
                snbd_docstream.setLastFontAngle(0);
                appendBytes(snbd_docstream, "Q ".getBytes(), 0, 2);
            }
        }
        // The arc's axes are not rotated, so writeArcSegments gets cos 1 and sin 0.
        cosTheta = Math.cos(0.0D);
        sinTheta = Math.sin(0.0D);
        String paintOp;
        if(operands[11] == 1.0D)
        {
            writeFillColor(snbd_docstream);
            paintOp = new String(" f\n");
        } else
        if(operands[11] == 0.0D)
        {
            writeStrokeColor(snbd_docstream);
            paintOp = new String(" S\n");
        } else
        {
            writeStrokeColor(snbd_docstream);
            writeFillColor(snbd_docstream);
            paintOp = new String(" B\n");
        }
        // Direction flag 1 swaps the two angles, so the arc is traced from the end point back to
        // the start.
        if(operands[9] == 1.0D)
            writeArcSegments(snbd_docstream, centerX, centerY, radiusX, radiusY, endAngle, startAngle, operands[11] == 1.0D);
        else
            writeArcSegments(snbd_docstream, centerX, centerY, radiusX, radiusY, startAngle, endAngle, operands[11] == 1.0D);
        // Only a stroked arc gets a width operator, and it is written after the path and just
        // before the paint operator.
        if(operands[11] == 0.0D)
        {
            String s = String.format(Locale.US, "%.2f w ", new Object[] {Float.valueOf(f)});
            appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
        }
        appendBytes(snbd_docstream, paintOp.getBytes(), 0, paintOp.length());
    }

    /**
     * Reads path data after a Path line. Operands 0 and 1 are fill and stroke flags and 2 is the
     * width. M, L and C become "m", "l" and "c" with y flipped against the page height. The whole
     * path sits inside "q" and a closing "Q". A 'Z' or the next '/' ends it with the paint
     * operator the flags ask for.
     */
    static int writePathOperators(SNBD_DOCSTREAM snbd_docstream, double operands[], byte source[], int i)
    {
        double point[] = new double[8];
        int length = source.length;
        double d = snbd_docstream.getPage_height();
        float lineWidth = (float)operands[2];
        String s = "q ";
        String fillOp = new String(" f Q\n");
        String strokeOp = new String(" S Q\n");
        String fillStrokeOp = new String(" B Q\n");
        appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
        boolean flag = false;
        // The loop ends at the end of the source or once a 'Z' or '/' has set flag.
        for(; i < length && flag == false; i++)
        {
            switch(source[i])
            {
            case 76: // 'L'
                i++;
                // parseNumbers reads two numbers after the letter. Example: "L 10 20" on a 792
                // page appends "10.000 772.000 l".
                i = parseNumbers(source, i, point, 2);
                String lineOp = String.format(Locale.US, "%.3f %.3f l\n", new Object[] {Double.valueOf(point[0]), Double.valueOf(d - point[1])});
                appendBytes(snbd_docstream, lineOp.getBytes(), 0, lineOp.length());
                break;

            case 77: // 'M'
                i++;
                i = parseNumbers(source, i, point, 2);
                String moveOp = String.format(Locale.US, "%.3f %.3f m\n", new Object[] {Double.valueOf(point[0]), Double.valueOf(d - point[1])});
                appendBytes(snbd_docstream, moveOp.getBytes(), 0, moveOp.length());
                break;

            case 67: // 'C'
                i++;
                i = parseNumbers(source, i, point, 6);
                String curveOp = String.format(Locale.US, "%.3f %.3f %.3f %.3f %.3f %.3f c\n", new Object[] {
                    Double.valueOf(point[0]), Double.valueOf(d - point[1]), Double.valueOf(point[2]), Double.valueOf(d - point[3]), Double.valueOf(point[4]), Double.valueOf(d - point[5])
                });
                appendBytes(snbd_docstream, curveOp.getBytes(), 0, curveOp.length());
                break;

            case 90: // 'Z'
                i++;
                // At 'Z' the path is painted with fill if operand 0 is 1, otherwise stroked. The
                // two increments leave the returned position two bytes past the 'Z'.
                flag = true;
                if(operands[0] == 1.0D)
                {
                    writeFillColor(snbd_docstream);
                    appendBytes(snbd_docstream, fillOp.getBytes(), 0, fillOp.length());
                } else
                {
                    writeStrokeColor(snbd_docstream);
                    appendBytes(snbd_docstream, strokeOp.getBytes(), 0, strokeOp.length());
                }
                break;

            case 47: // '/'
                flag = true;
                // Stepping back one byte cancels the loop's i++, so the returned position is the
                // '/' itself and writeContentStream reads the next command from there.
                i--;
                // Both flags give width, both colors and "B" (fill then stroke). The stroke flag
                // alone gives width and "S", the fill flag alone gives "f". With neither flag no
                // paint operator is written.
                if(operands[0] == 1.0D && operands[1] == 1.0D)
                {
                    String widthOp = String.format(Locale.US, "%.2f w ", new Object[] {Float.valueOf(lineWidth)});
                    appendBytes(snbd_docstream, widthOp.getBytes(), 0, widthOp.length());
                    writeStrokeColor(snbd_docstream);
                    writeFillColor(snbd_docstream);
                    appendBytes(snbd_docstream, fillStrokeOp.getBytes(), 0, fillStrokeOp.length());
                } else
                if(operands[1] == 1.0D)
                {
                    String widthOp = String.format(Locale.US, "%.2f w ", new Object[] {Float.valueOf(lineWidth)});
                    appendBytes(snbd_docstream, widthOp.getBytes(), 0, widthOp.length());
                    writeStrokeColor(snbd_docstream);
                    appendBytes(snbd_docstream, strokeOp.getBytes(), 0, strokeOp.length());
                } else
                if(operands[0] == 1.0D)
                {
                    writeFillColor(snbd_docstream);
                    appendBytes(snbd_docstream, fillOp.getBytes(), 0, fillOp.length());
                }
                break;

            default:
                break;
            }
        }

        return i;
    }

    /**
     * Reads up to count numbers from the current line, each after a run of spaces or '='. It stops
     * early at CR or LF and returns the position just after the last number read.
     */
    static int parseNumbers(byte source[], int i, double values[], int count)
    {
        int k = 0;
        do
        {
            // Each number must follow a space or '=' on the same line, since the separator search
            // below has no bound of its own.
            if(k >= count || source[i] == 13 || source[i] == 10)
                break;
            for(; source[i] != 32 && source[i] != 61; i++);
            for(; source[i] == 32 || source[i] == 61; i++);
            values[k++] = snbddoc_dtoi(source, i);
            for(; source[i] != 32 && source[i] != 61 && source[i] != 10; i++);
        } while(true);
        return i;
    }

    // With a text buffer, copies the text up to %%EOT; otherwise reads the numbers of the line.
    static int readOperands(byte source[], int i, double values[], byte text[], int counts[], int escape)
    {
        // Set when the block starts with "SOTU", meaning the text is UTF-16LE pairs.
        int unicode = 0;
        int k = 0;
        if(text != null)
        {
            if(mismatchAt("SOTU", source, i, 4) != true)
                unicode = 1;
            // Moves past the rest of the keyword line.
            for(; source[i] != 13 && source[i] != 10; i++);
            // Single-byte text skips every following line-break byte. UTF-16LE text skips just
            // one, so a following 0x0D or 0x0A byte stays part of the text.
            if(unicode == 0)
            {
                for(; source[i] == 13 || source[i] == 10; i++);
            } else
            if(source[i] == 13 || source[i] == 10)
                i++;
            int textLength = 0;
            // mismatchAt returns true until the bytes at i read "%%EOT", so the copy stops right
            // at the end marker.
            while(mismatchAt("%%EOT", source, i, 5))
            {
                if(escape != 0 && unicode == 0 && textLength < text.length - 2 && (source[i] == 40 || source[i] == 41 || source[i] == 92))
                {
                    text[textLength++] = 92;
                    if(0 == source[i + 1])
                        text[textLength++] = 0;
                }
                // The store fails only after textLength and i have both been increased. The catch
                // takes back textLength, so bytes past the buffer's end are dropped while i keeps
                // advancing to "%%EOT".
                try
                {
                    text[textLength++] = source[i++];
                }
                catch(ArrayIndexOutOfBoundsException e) { textLength--; }
            }
            // Backs up from the marker over trailing CR and LF bytes, removing one byte from the
            // count for each, so the line break before "%%EOT" is not drawn.
            for(i--; source[i] == 13 || source[i] == 10; textLength--)
                i--;
            // An empty block can drive the count below zero while trailing line breaks are
            // removed, so it is clamped to 0.
            if(textLength < 0)
                textLength = 0;
            counts[0] = textLength;
        } else
        {
            while(source[i] != 13 && source[i] != 10)
            {
                for(; source[i] != 32 && source[i] != 61; i++);
                for(; source[i] == 32 || source[i] == 61; i++);
                values[k++] = snbddoc_dtoi(source, i);
                for(; source[i] != 32 && source[i] != 61 && source[i] != 10; i++);
            }
        }
        // Only the slot after the last value is cleared, so a missing trailing operand reads as 0.
        // In text mode k is 0 and slot 0 is cleared.
        if(k < values.length)
            values[k] = 0.0D;
        return i;
    }

    /**
     * Writes the dictionary entries for the i-th font of the chain (counted from 0) and returns -1
     * if the chain is shorter. Fonts named Zapf or Wingdings get Type1 with a Differences
     * encoding; the rest get TrueType or Type1 with WinAnsiEncoding. A /BaseFont line carries a
     * style suffix and, for TrueType fonts with widths, a FontDescriptor.
     */
    static int writeFontResource(SNBD_DOCSTREAM snbd_docstream, int i)
    {
        int j = 0;
        SNBD_FONT_CHAIN snbd_font_chain = snbd_docstream.getFont_chain();
        while(j < i && snbd_font_chain.getNext() != null)
        {
            j++;
            snbd_font_chain = snbd_font_chain.getNext();
        }
		if (j != i) {
			return -1;
		} else {
			int iterator_;
			// The face name is zero-terminated inside its fixed array, so its length is found by
			// scanning for the 0 byte.
			for (iterator_ = 0; snbd_font_chain.getFace_name()[iterator_] != 0 && iterator_ < snbd_font_chain.getFace_name().length; ++iterator_);
			String face_font_name = new String(snbd_font_chain.getFace_name(), 0, iterator_);
			writeStringLine("/Type /Font", snbd_docstream);
			if (!face_font_name.contains("Zapf")
					&& !face_font_name.toLowerCase().startsWith("wingdings")) {
				// font_type 1 comes from mapStandardFontName for names it did not map to a
				// standard font, so only those are declared TrueType.
				if (1 == snbd_font_chain.getFont_type()) {
					writeStringLine("/Subtype /TrueType", snbd_docstream);
				} else {
					writeStringLine("/Subtype /Type1", snbd_docstream);
				}
				writeStringLine("/Encoding /WinAnsiEncoding", snbd_docstream);
			} else {
				writeStringLine("/Subtype /Type1 /Encoding <</Differences [108 /a71 117 /a173 162 /a173 167 /a73 216 /a173 251 /a21 252 /a19]>> ", snbd_docstream);
			}
			byte[] faceName = snbd_font_chain.getFace_name();
			String baseFont;
			// A face name starting with "Times" keeps its full name (e.g. Times-Roman) when plain.
			// With bold or italic it becomes /Times, so the suffix below yields names such as
			// /Times-Bold.
			if (!mismatchAt("Times", faceName, 0, 5)) {
				if (1 != snbd_font_chain.getFont_bold()
						&& 1 != snbd_font_chain.getFont_italic())
					baseFont = new String("/BaseFont /" + face_font_name);
				else
					baseFont = new String("/BaseFont /Times");
			} else if (!mismatchAt("+", faceName, 6, 1))
				baseFont = new String("/BaseFont /Times");
			else if (face_font_name.contains("ding"))
				baseFont = new String("/BaseFont /ZapfDingBats");
			else
				baseFont = new String("/BaseFont /" + face_font_name);
			// Times fonts take -Italic and -BoldItalic; others take -Oblique and -BoldOblique. For
			// example, Helvetica bold italic gives /Helvetica-BoldOblique.
			if (!face_font_name.contains("Zapf")
					&& !face_font_name.toLowerCase().startsWith("wingdings")) {
				if ((1 == snbd_font_chain.getFont_bold())
						&& (1 == snbd_font_chain.getFont_italic())) {
					if (!mismatchAt("Times", faceName, 0, 5)) {
						baseFont += new String("-BoldItalic");
					} else
						baseFont += new String("-BoldOblique");
				} else if (1 == snbd_font_chain.getFont_bold()) {
					baseFont += new String("-Bold");
				} else if (1 == snbd_font_chain.getFont_italic()) {
					if (!mismatchAt("Times", faceName, 0, 5)) {
						baseFont += new String("-Italic");
					} else
						baseFont += new String("-Oblique");
				}
			}
			// The widths and bbox bytes stored by parseFonts are pasted in as they were read. The
			// descriptor uses fixed Flags, StemV and CapHeight values with the font's own ascent
			// and descent.
			if ((1 == snbd_font_chain.getFont_type())
					&& (null != snbd_font_chain.getWidths())) {
				baseFont += new String("\n/FirstChar 0/LastChar 255/Widths ");
				baseFont += new String(snbd_font_chain.getWidths());
				baseFont += new String("/FontDescriptor <</Type/FontDescriptor"
						+ "/FontBBox" + new String(snbd_font_chain.getBbox())
						+ "/FontName/"
						+ face_font_name
						+ "/Flags 32"
						+ "/StemV 88"
						+ "/CapHeight 718"
						+ "/Ascent " + snbd_font_chain.getAscent()
						+ "/Descent " + snbd_font_chain.getDescent() + "/ItalicAngle 0" + ">>");
			}
			writeStringLine(baseFont, snbd_docstream);
			return 0;
		}
	}

    /**
     * Writes the image object for the bitmapLocalNum-th chain entry, counting mask-3 copies too,
     * unlike writeDrawImage. Entries marked -1 ("IMAGE") are decoded and re-encoded first: 1-bit
     * ones and 32-bit mask-3 ones through tif_save.saveTiff (compression 2), all others through
     * jpg_save (compression 1). The dictionary lines, the stream data and "endstream" follow.
     */
    static int writeImage(final SNBD_DOCSTREAM snbd_docstream, final int bitmapLocalNum, final int currentId)
    {
		Snowbnd lowlevel_snowbnd = null;
		int l = 0;
		SNBD_BITMAP_CHAIN chain = snbd_docstream.getBitmap_chain();
		while(l < bitmapLocalNum && chain.getNext() != null)
		{
		    l++;
		    chain = chain.getNext();
		}
		if(l != bitmapLocalNum)
		    return -1;
		// Re-encoding stores the new data, size and compression code back in the chain entry, so a
		// later call on the same entry takes the stored-data path.
		if(chain.getCompression() == -1)
		{
		    lowlevel_snowbnd = new Snowbnd();
		    DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(chain.getData()));
		    if(lowlevel_snowbnd.IMG_decompress_bitmap(datainputstream, 0) < 0)
		        return -1;
		    SnbdFileio fileio = new SnbdFileio();
		    // The work buffer for the encoder is one byte per pixel plus 20000 bytes.
		    byte[] tempBuffer = new byte[lowlevel_snowbnd.getWidth() * lowlevel_snowbnd.getHeight() + 20000];
		    fileio.OS_open(tempBuffer, 0, 3);
			int err;
			if (1 == lowlevel_snowbnd.dis_dib.header.biBitCount) {
				// A 1-bit image with mask 1 is inverted before it is saved.
				if (1 == chain.getMask() && lowlevel_snowbnd.dis_dib.header.biBitCount == 1)
					lowlevel_snowbnd.IMG_invert_bitmap();
				err = tif_save.saveTiff(fileio, lowlevel_snowbnd.dis_dib, lowlevel_snowbnd, 0, 4);
				chain.setCompression(2);
				chain.setData_length(fileio.getFile_pos());
			} else if (32 == lowlevel_snowbnd.dis_dib.header.biBitCount && 3 == chain.getMask()) {
				// The 32-bit mask copy is thresholded at 32 to one bit and inverted. It is saved
				// as a 1-bit TIFF with bits_pix set to 1.
				lowlevel_snowbnd.threshold = 32;
				lowlevel_snowbnd.IMG_thresh_mono();
				lowlevel_snowbnd.IMG_invert_bitmap();
				err = tif_save.saveTiff(fileio, lowlevel_snowbnd.dis_dib, lowlevel_snowbnd, 0, 4);
				chain.setCompression(2);
				chain.setData_length(fileio.getFile_pos());
				chain.setBits_pix(1);
			} else {
				if (24 != lowlevel_snowbnd.dis_dib.header.biBitCount)
					lowlevel_snowbnd.IMG_promote_24();
				err = jpg_save.save_jpg_file(fileio, lowlevel_snowbnd.dis_dib, lowlevel_snowbnd);
				chain.setCompression(1);
				chain.setData_length(fileio.getFile_pos());
			}
		    // On encoder failure the work file is closed and -1 returned.
		    if(0 > err)
		    {
		        fileio.OS_close();
		        return -1;
		    }
		    chain.setWidth(lowlevel_snowbnd.getWidth());
		    chain.setHeight(lowlevel_snowbnd.getHeight());
		    // Both branches copy the encoded bytes (file_pos of them) into a new data array, and
		    // the sizes come from the decoded bitmap.
		    if(0 == chain.getBits_pix())
		    {
		        chain.setBits_pix(lowlevel_snowbnd.getBitsPerPixel());
		        if(chain.getCompression() != 2 && chain.getCompression() != 1)
		        {
		            // Rows are padded to whole bytes: width 100 at 1 bit per pixel gives (100 + 7)
		            // / 8 = 13 bytes.
		            int rowBytes = (chain.getWidth() * chain.getBits_pix() + 7) / 8;
		            chain.setData_length(rowBytes * chain.getHeight());
		        }
		        chain.setData(new byte[fileio.getFile_pos()]);
		        System.arraycopy(fileio.getDos(), 0, chain.getData(), 0, fileio.getFile_pos());
		    } else
		    {
		        chain.setBits_pix(lowlevel_snowbnd.getBitsPerPixel());
		        chain.setData(new byte[fileio.getFile_pos()]);
		        System.arraycopy(fileio.getDos(), 0, chain.getData(), 0, fileio.getFile_pos());
		        chain.setData_length(chain.getData().length);
		    }
		    fileio.OS_close();
		}
		String baseFont = null;
		String startMarker = "/Type /XObject /Subtype /Image /Width " + chain.getWidth() + " /Height " + chain.getHeight();
		writeStringLine(startMarker, snbd_docstream);

		// 24-bit RGB is declared as 8 bits per component.
		if (chain.getBits_pix() == 24)
			baseFont = new String(("/BitsPerComponent 8").getBytes());
		else
			baseFont = new String(("/BitsPerComponent "
					+ chain.getBits_pix()).getBytes());
		writeStringLine(baseFont, snbd_docstream);
		// A 1-bit image with any mask becomes a stencil mask painted in the current fill color,
		// which writeDrawImage sets to black.
		if (chain.getBits_pix() == 1 && 0 < chain.getMask()) {
			baseFont = new String(("/ImageMask true").getBytes());
			writeStringLine(baseFont, snbd_docstream);
		}
		else if (chain.getBits_pix() > 8) {
			baseFont = new String(("/ColorSpace /DeviceRGB").getBytes());
			writeStringLine(baseFont, snbd_docstream);
			// A mask-2 image names object currentId + 1 as its /Mask. parseBitmaps puts the mask-3
			// copy directly after such an image in the chain.
			if (2 == chain.getMask()) {
				baseFont = new String(("/Mask " + (currentId + 1) + " 0 R").getBytes());
				writeStringLine(baseFont, snbd_docstream);
			}
		}
		else {
			baseFont = new String(("/ColorSpace /DeviceGray").getBytes());
			writeStringLine(baseFont, snbd_docstream);
		}
		// Compression 1 is declared as JPEG data (DCTDecode), and 2 as CCITT group 4 (K -1) with
		// the image width as the column count.
		if (chain.getCompression() == 1) {
			baseFont = new String(("/Filter /DCTDecode").getBytes());
			writeStringLine(baseFont, snbd_docstream);
		} else if (chain.getCompression() == 2) {
			baseFont = new String(("/Filter /CCITTFaxDecode").getBytes());
			writeStringLine(baseFont, snbd_docstream);
			baseFont = new String(("/DecodeParms << /K -1 /Columns "
					+ chain.getWidth() + ">>").getBytes());
			writeStringLine(baseFont, snbd_docstream);
		}
		// The length counts the two bytes that writeShort appends after the stream data.
		baseFont = new String(("/Length "
				+ (chain.getData_length() + 2)).getBytes());
		writeStringLine(baseFont, snbd_docstream);

		writeStringLine(">>", snbd_docstream);
		writeStringLine("stream", snbd_docstream);

		if(chain.getCompression() != -1) {
			if(snbd_docstream.getFh().writeFully(chain.getData(), 0, chain.getData_length()) != chain.getData_length())
			    return -1;
		}
		else {
			int width_for_long = SnbdUtil.size_for_long(chain.getWidth(), chain.getBits_pix());
			byte[] row = new byte[width_for_long];
			for(int y = 0; y < chain.getHeight(); y++) {
		        lowlevel_snowbnd.IMGLOW_get_raster(y, row);
		        for(; 0 != width_for_long % 3; width_for_long--);
		        // swap the blue and red samples of each pixel
		        for(int k = 0; k < width_for_long; k += 3) {
		            byte swap = row[k];
		            row[k] = row[k + 2];
		            row[k + 2] = swap;
		        }
		        int rowBytes = (chain.getWidth() * chain.getBits_pix() + 7) / 8;
		        snbd_docstream.getFh().writeFully(row, 0, rowBytes);
			}
		}
		// writeShort writes two bytes, the docstream's newline value, between the data and
		// "endstream".
		snbd_docstream.getFh().writeShort(snbd_docstream.getNewline());
		writeStringLine("endstream", snbd_docstream);
		return 0;
    }

    /**
     * Draws the docstream's text run at xpos, ypos with the current page angle. On an angle change
     * it closes any open text object, opens "q" and sets a rotation with cm. It opens BT if
     * needed, places the text with an absolute Tm, and writes it as a hex string (UTF-16LE input)
     * or a literal string.
     */
    static int writeText(final SNBD_DOCSTREAM snbd_docstream, boolean unicode)
    {
		int angle = snbd_docstream.getFontAngleRelativeToPage();
		int lastAngle = snbd_docstream.getLastFontAngle();
		String s = null;
		double x = snbd_docstream.getXpos();
		double y;
		// At 90 or 270 degrees the rotated frame swaps page axes, so y is flipped against the
		// width. Example: angle 0, height 792, ypos 100 gives y = 691.
		if(angle == 90 || angle == 270)
		    y = snbd_docstream.getPage_width() - snbd_docstream.getYpos() - 1.0D;
		else
		    y = snbd_docstream.getPage_height() - snbd_docstream.getYpos() - 1.0D;
		if(angle != lastAngle)
		{
		    // The open text object and the q of the previous angle are closed before the new
		    // rotation is set up.
		    if(snbd_docstream.getStart_text() != 0)
		    {
		        snbd_docstream.setStart_text(0);
		        appendBytes(snbd_docstream, " ET\n".getBytes(), 0, 4);
		        byte restore[] = (new String("Q\n")).getBytes();
		        appendBytes(snbd_docstream, restore, 0, restore.length);
		    }
		    byte bytes[] = (new String("q\n")).getBytes();
		    appendBytes(snbd_docstream, bytes, 0, bytes.length);
		    // 90 and 270 rotate and shift the origin by the page height or width, and 180 shifts
		    // it to the far corner, so text stays on the page.
		    if(angle == 90)
		    {
		        bytes = (new String("0 -1 1 0 0 " + snbd_docstream.getPage_height() + " cm\n")).getBytes();
		        appendBytes(snbd_docstream, bytes, 0, bytes.length);
		    } else
		    if(angle == 270)
		    {
		        bytes = (new String("0 1 -1 0 " + snbd_docstream.getPage_width() + " 0 cm\n")).getBytes();
		        appendBytes(snbd_docstream, bytes, 0, bytes.length);
		    } else
		    if(angle == 180)
		    {
		        bytes = (new String("-1 0 0 -1 " + (snbd_docstream.getPage_width() + " " + snbd_docstream.getPage_height()) + " cm\n")).getBytes();
		        appendBytes(snbd_docstream, bytes, 0, bytes.length);
		    } else
		    if(angle != 0)
		    {
		        // Other angles rotate by -angle about the origin. Example: 307 gives cos 0.602 and
		        // sin 0.799, so "0.602 0.799 -0.799 0.602 0.000 0.000 cm".
		        double radians = Math.toRadians(-angle);
		        double cos = Math.cos(radians);
		        double sin = Math.sin(radians);
		        s = String.format(Locale.US, "%.3f %.3f %.3f %.3f %.3f %.3f cm\n", new Object[] {
		            Double.valueOf(cos), Double.valueOf(sin), Double.valueOf(-sin), Double.valueOf(cos), Double.valueOf(0.0D), Double.valueOf(0.0D)
		        });
		        bytes = s.getBytes();
		        appendBytes(snbd_docstream, bytes, 0, bytes.length);
		    }
		    snbd_docstream.setLastFontAngle(angle);
		}
		// BT is written only when no text object is open, so runs at the same angle share one text
		// object.
		if(snbd_docstream.getStart_text() == 0)
		{
		    snbd_docstream.setStart_text(1);
		    appendBytes(snbd_docstream, " BT ".getBytes(), 0, 4);
		}
		// Tm sets the text matrix absolutely, so each run starts at its own point no matter what
		// was drawn before.
		s = String.format(Locale.US, "1 0 0 1 %.3f %.3f Tm\n", new Object[] {
		    Double.valueOf(x), Double.valueOf(y)
		});
		byte matrix[] = s.getBytes();
		appendBytes(snbd_docstream, matrix, 0, matrix.length);
		if(unicode)
		{
		    byte open[] = (new String("<")).getBytes();
		    appendBytes(snbd_docstream, open, 0, open.length);
		    // For Zapf fonts only the low byte of each pair is written (2 hex digits). Other fonts
		    // get the high byte then the low byte. Example: bytes 41 00 give "0041", or "41" with
		    // a Zapf font.
		    boolean zapf = snbd_docstream.getFont_name().toLowerCase().contains("zapf");
		    byte hex[] = new byte[snbd_docstream.getData_length() * 4];
		    int l = 0;
		    for(int i1 = 0; i1 < snbd_docstream.getData_length(); i1 += 2)
		    {
		        if(!zapf)
		        {
		            hex[l++] = (byte)SnbdUtil.toHex((char)(snbd_docstream.getData_ptr()[i1 + 1] >> 4 & 0xf));
		            hex[l++] = (byte)SnbdUtil.toHex((char)(snbd_docstream.getData_ptr()[i1 + 1] & 0xf));
		        }
		        hex[l++] = (byte)SnbdUtil.toHex((char)(snbd_docstream.getData_ptr()[i1] >> 4 & 0xf));
		        hex[l++] = (byte)SnbdUtil.toHex((char)(snbd_docstream.getData_ptr()[i1] & 0xf));
		    }

		    appendBytes(snbd_docstream, hex, 0, l);
		    byte close[] = (new String("> Tj\n")).getBytes();
		    appendBytes(snbd_docstream, close, 0, close.length);
		} else
		{
		    byte open[] = (new String("(")).getBytes();
		    appendBytes(snbd_docstream, open, 0, open.length);
		    // Literal text is copied as stored; for SOT blocks readOperands has already put
		    // backslashes before parentheses and backslashes.
		    appendBytes(snbd_docstream, snbd_docstream.getData_ptr(), 0, snbd_docstream.getData_length());
		    byte close[] = (new String(") Tj\n")).getBytes();
		    appendBytes(snbd_docstream, close, 0, close.length);
		}
		return 0;
    }

    /**
     * Appends a line from the current point to xpos, ypos, with y flipped as height - ypos - 1;
     * ypos 100 on a 792 page gives 691. Outside a path each segment is stroked at once with its
     * width; inside one only "l" is added. The end point becomes the current position.
     */
    static int writeLineSegment(SNBD_DOCSTREAM snbd_docstream)
    {
        String s = null;
        double x = snbd_docstream.getXpos();
        double y = snbd_docstream.getPage_height() - snbd_docstream.getYpos() - 1.0D;
        if(snbd_docstream.getStart_text() == 1)
        {
            snbd_docstream.setStart_text(0);
            appendBytes(snbd_docstream, "ET\n".getBytes(), 0, "ET\n".length());
            if(snbd_docstream.getLastFontAngle() != 0)
            {
                snbd_docstream.setLastFontAngle(0);
                appendBytes(snbd_docstream, "Q ".getBytes(), 0, 2);
            }
        }
        float f = snbd_docstream.getStrokeWidth();
        if(snbd_docstream.begin_path == 0)
            s = String.format(Locale.US, "%.3f %.3f l %.1f w S\n", new Object[] {
                Double.valueOf(x), Double.valueOf(y), Float.valueOf(f)
            });
        else
            s = String.format(Locale.US, "%.3f %.3f l\n", new Object[] {
                Double.valueOf(x), Double.valueOf(y)
            });
        byte bytes[] = s.getBytes();
        appendBytes(snbd_docstream, bytes, 0, bytes.length);
        snbd_docstream.setCur_xpos(snbd_docstream.getXpos());
        snbd_docstream.setCur_ypos(snbd_docstream.getYpos());
        return 0;
    }

    /**
     * Strokes the rectangle with "re S". The lower-left y is height - ysize - ypos - 1. Numbers
     * use Java's default double text: x 10, ypos 10, ysize 100, xsize 50 on a 792 page gives "10.0
     * 681.0 50.0 100.0 re".
     */
    static int writeRectangle(SNBD_DOCSTREAM snbd_docstream)
    {
        String s = null;
        if(snbd_docstream.getStart_text() == 1)
        {
            snbd_docstream.setStart_text(0);
            byte endText[] = (new String("ET\n")).getBytes();
            appendBytes(snbd_docstream, endText, 0, endText.length);
            if(snbd_docstream.getLastFontAngle() != 0)
            {
                snbd_docstream.setLastFontAngle(0);
                appendBytes(snbd_docstream, "Q ".getBytes(), 0, 2);
            }
        }
        s = new String("" + snbd_docstream.getXpos() + " " + (snbd_docstream.getPage_height() - snbd_docstream.getYsize() - snbd_docstream.getYpos() - 1.0D) + " " + snbd_docstream.getXsize() + " " + snbd_docstream.getYsize() + " re\n");
        byte bytes[] = s.getBytes();
        appendBytes(snbd_docstream, bytes, 0, bytes.length);
        bytes = (new String("S\n")).getBytes();
        appendBytes(snbd_docstream, bytes, 0, bytes.length);
        snbd_docstream.setCur_xpos(snbd_docstream.getXpos());
        snbd_docstream.setCur_ypos(snbd_docstream.getYpos());
        return 0;
    }

    /**
     * Draws a rounded rectangle from operands: 0 and 1 the top-left corner, 2 and 3 the size, 4
     * the corner radius, 6 the line width, 7 the fill flag. The path starts on the left edge at
     * bottom + radius, goes up, and takes each corner with a Bézier curve. It ends with "c f" to
     * fill or "c s" to close and stroke.
     */
    static int writeRoundRectangle(SNBD_DOCSTREAM snbd_docstream, double operands[])
    {
        String s = null;
        double pageHeight = snbd_docstream.getPage_height();
        double height = operands[3];
        double left = operands[0];
        // bottom is the flipped lower edge: height - box height - top y.
        double bottom = pageHeight - height - operands[1];
        double width = operands[2];
        double radius = operands[4];
        int filled = operands[7] == 1.0D ? 1 : 0;
        // control point distance for a quarter circle
        double kappa = operands[4] * 0.552284749831D;
        if(snbd_docstream.getStart_text() == 1)
        {
            snbd_docstream.setStart_text(0);
            appendBytes(snbd_docstream, "ET\n".getBytes(), 0, "ET\n".length());
            if(snbd_docstream.getLastFontAngle() != 0)
            {
                snbd_docstream.setLastFontAngle(0);
                appendBytes(snbd_docstream, "Q ".getBytes(), 0, 2);
            }
        }
        if(filled != 0)
            writeFillColor(snbd_docstream);
        else
            writeStrokeColor(snbd_docstream);
        // The width operator is written only for a positive width, using Java's default double
        // text, so 2 gives "2.0  w".
        if(operands[6] > 0.0D)
        {
            s = operands[6] + "  w\n";
            appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
        }
        s = String.format(Locale.US, "%.3f %.3f m\n", new Object[] {
            Double.valueOf(left), Double.valueOf(bottom + radius)
        });
        appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
        s = String.format(Locale.US, "%.3f %.3f l\n", new Object[] {
            Double.valueOf(left), Double.valueOf(bottom + height - radius)
        });
        appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
        s = String.format(Locale.US, "%.3f %.3f %.3f %.3f %.3f %.3f c\n", new Object[] {
            Double.valueOf(left), Double.valueOf(bottom + height - radius + kappa), Double.valueOf(left + kappa), Double.valueOf(bottom + height), Double.valueOf(left + radius), Double.valueOf(bottom + height)
        });
        appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
        s = String.format(Locale.US, "%.3f %.3f l\n", new Object[] {
            Double.valueOf(left + width - radius), Double.valueOf(bottom + height)
        });
        appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
        s = String.format(Locale.US, "%.3f %.3f %.3f %.3f %.3f %.3f c\n", new Object[] {
            Double.valueOf(left + width - radius + kappa), Double.valueOf(bottom + height), Double.valueOf(left + width), Double.valueOf(bottom + height - kappa), Double.valueOf(left + width), Double.valueOf(bottom + height - radius)
        });
        appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
        s = String.format(Locale.US, "%.3f %.3f l\n", new Object[] {
            Double.valueOf(left + width), Double.valueOf(bottom + radius)
        });
        appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
        s = String.format(Locale.US, "%.3f %.3f %.3f %.3f %.3f %.3f c\n", new Object[] {
            Double.valueOf(left + width), Double.valueOf(bottom + radius - kappa), Double.valueOf(left + width - kappa), Double.valueOf(bottom), Double.valueOf(left + width - radius), Double.valueOf(bottom)
        });
        appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
        s = String.format(Locale.US, "%.3f %.3f l\n", new Object[] {
            Double.valueOf(left + radius), Double.valueOf(bottom)
        });
        appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
        if(operands[7] == 1.0D)
            s = String.format(Locale.US, "%.3f %.3f %.3f %.3f %.3f %.3f c f\n", new Object[] {
                Double.valueOf(left + radius - kappa), Double.valueOf(bottom), Double.valueOf(left), Double.valueOf(bottom + kappa), Double.valueOf(left), Double.valueOf(bottom + radius)
            });
        else
            s = String.format(Locale.US, "%.3f %.3f %.3f %.3f %.3f %.3f c s\n", new Object[] {
                Double.valueOf(left + radius - kappa), Double.valueOf(bottom), Double.valueOf(left), Double.valueOf(bottom + kappa), Double.valueOf(left), Double.valueOf(bottom + radius)
            });
        appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
        // The current position becomes the top-left corner from the operands.
        snbd_docstream.setCur_xpos(operands[0]);
        snbd_docstream.setCur_ypos(operands[1]);
        return 0;
    }

    /**
     * Fills the rectangle with "re f", using y = height - ysize - ypos with no -1. The y field
     * prints six decimals. Example: ypos 10, ysize 100 on a 792 page gives 682.000000.
     */
    static int writeFilledRectangle(SNBD_DOCSTREAM snbd_docstream)
    {
        String s = null;
        if(snbd_docstream.getStart_text() == 1)
        {
            snbd_docstream.setStart_text(0);
            byte endText[] = (new String("ET\n")).getBytes();
            appendBytes(snbd_docstream, endText, 0, endText.length);
            if(snbd_docstream.getLastFontAngle() != 0)
            {
                snbd_docstream.setLastFontAngle(0);
                appendBytes(snbd_docstream, "Q ".getBytes(), 0, 2);
            }
        }
        s = String.format(Locale.US, "%.3f %f %.3f %.3f re f\n", new Object[] {
            Double.valueOf(snbd_docstream.getXpos()), Double.valueOf(snbd_docstream.getPage_height() - snbd_docstream.getYsize() - snbd_docstream.getYpos()), Double.valueOf(snbd_docstream.getXsize()), Double.valueOf(snbd_docstream.getYsize())
        });
        byte bytes[] = s.getBytes();
        appendBytes(snbd_docstream, bytes, 0, bytes.length);
        snbd_docstream.setCur_xpos(snbd_docstream.getXpos());
        snbd_docstream.setCur_ypos(snbd_docstream.getYpos());
        return 0;
    }

    /**
     * Draws the i-th image that is not a mask copy into the box xpos, ypos, xsize, ysize, inside q
     * and Q. Example: for a chain A (mask 2), A-copy (mask 3), B, i = 1 skips the copy and lands
     * on B. It returns -1 when there are not enough images.
     */
    static int writeDrawImage(SNBD_DOCSTREAM snbd_docstream, int i)
    {
        byte bytes[] = null;
        double x = snbd_docstream.getXpos();
        double y = snbd_docstream.getPage_height() - snbd_docstream.getYpos() - 1.0D - snbd_docstream.getYsize();
        SNBD_BITMAP_CHAIN snbd_bitmap_chain = snbd_docstream.getBitmap_chain();
        int j = 0;
        // mask copies (mask 3) do not count as separate images
        while(j < i && snbd_bitmap_chain.getNext() != null)
        {
            snbd_bitmap_chain = snbd_bitmap_chain.getNext();
            if(3 != snbd_bitmap_chain.getMask())
                j++;
        }

        if(j != i || snbd_bitmap_chain == null)
            return -1;
        // Image drawing is not allowed inside a text object, so an open BT block (and its rotation
        // q) is closed first.
        if(snbd_docstream.getStart_text() == 1)
        {
            snbd_docstream.setStart_text(0);
            bytes = (new String("ET\n")).getBytes();
            appendBytes(snbd_docstream, bytes, 0, bytes.length);
            if(snbd_docstream.getLastFontAngle() != 0)
            {
                snbd_docstream.setLastFontAngle(0);
                appendBytes(snbd_docstream, "Q ".getBytes(), 0, 2);
            }
        }
        bytes = (new String("q\n")).getBytes();
        appendBytes(snbd_docstream, bytes, 0, bytes.length);
        String s = null;
        // Masked images are stencils painted with the fill color, so it is set to black.
        if(0 < snbd_bitmap_chain.getMask())
        {
            s = new String("0 0 0 rg\n");
            bytes = s.getBytes();
            appendBytes(snbd_docstream, bytes, 0, bytes.length);
        }
        // An opacity below 1 is taken as a fraction and stored back as a percentage: 0.4 becomes
        // 40 and selects "/XPgs40 gs". Zero, exactly 1 and values of 100 or more select no
        // graphics state.
        if(snbd_bitmap_chain.getOpacity() < 1.0D)
            snbd_bitmap_chain.setOpacity((int)(100D * snbd_bitmap_chain.getOpacity()));
        if(snbd_bitmap_chain.getOpacity() > 1.0D && snbd_bitmap_chain.getOpacity() < 100D)
        {
            s = new String("/XPgs" + (int)snbd_bitmap_chain.getOpacity() + " gs\n");
            bytes = s.getBytes();
            appendBytes(snbd_docstream, bytes, 0, bytes.length);
        }
        // cm maps the unit square of the image onto the target box. Example: angle 0, size 200 by
        // 100 at (50, 600) gives "200.000 0 0 100.000 50.000 600.000 cm". 90, 180 and 270 rotate
        // within the box, and other angles rotate about its lower-left corner.
        switch(snbd_bitmap_chain.getAngle())
        {
        case 0:
            s = String.format(Locale.US, "%.3f 0 0 %.3f %.3f %.3f cm\n", new Object[] {
                Double.valueOf(snbd_docstream.getXsize()), Double.valueOf(snbd_docstream.getYsize()), Double.valueOf(x), Double.valueOf(y)
            });
            break;

        case 90:
            s = new String("0 " + -snbd_docstream.getYsize() + " " + snbd_docstream.getXsize() + " 0 " + x + " " + (y + snbd_docstream.getYsize()) + " cm\n");
            break;

        case 180:
            s = new String(-snbd_docstream.getXsize() + " 0 -0 " + -snbd_docstream.getYsize() + " " + (x + snbd_docstream.getXsize()) + " " + (y + snbd_docstream.getYsize()) + " cm\n");
            break;

        case 270:
            s = new String("0 " + snbd_docstream.getYsize() + " " + -snbd_docstream.getXsize() + " 0 " + (x + snbd_docstream.getXsize()) + " " + y + " cm\n");
            break;

        default:
            double radians = Math.toRadians(-snbd_bitmap_chain.getAngle());
            double cos = Math.cos(radians);
            double sin = Math.sin(radians);
            s = new String(snbd_docstream.getXsize() * cos + " " + snbd_docstream.getXsize() * sin + " " + -snbd_docstream.getYsize() * sin + " " + snbd_docstream.getYsize() * cos + " " + x + " " + (y - snbd_docstream.getYsize() * sin) + " cm\n");
            break;
        }
        bytes = s.getBytes();
        appendBytes(snbd_docstream, bytes, 0, bytes.length);
        int idLength;
        // The bitmap id is zero-terminated in its array; "/IM..." from parseBitmaps is the name Do
        // paints.
        for(idLength = 0; snbd_bitmap_chain.getBitmap_id()[idLength] != 0 && idLength < snbd_bitmap_chain.getBitmap_id().length; idLength++);
        String bitmapId = new String(snbd_bitmap_chain.getBitmap_id(), 0, idLength);
        bytes = (new String(bitmapId + " Do\n")).getBytes();
        appendBytes(snbd_docstream, bytes, 0, bytes.length);
        bytes = (new String("Q\n")).getBytes();
        appendBytes(snbd_docstream, bytes, 0, bytes.length);
        return 0;
    }

    /**
     * Starts a new subpath at xpos, ypos with y flipped as height - ypos - 1, after closing any
     * open text object, and makes that point current.
     */
    static int writeMoveTo(SNBD_DOCSTREAM snbd_docstream)
    {
        double x = snbd_docstream.getXpos();
        double y = snbd_docstream.getPage_height() - snbd_docstream.getYpos() - 1.0D;
        if(snbd_docstream.getStart_text() == 1)
        {
            snbd_docstream.setStart_text(0);
            byte endText[] = (new String("ET\n")).getBytes();
            appendBytes(snbd_docstream, endText, 0, endText.length);
            if(snbd_docstream.getLastFontAngle() != 0)
            {
                snbd_docstream.setLastFontAngle(0);
                appendBytes(snbd_docstream, "Q ".getBytes(), 0, 2);
            }
        }
        String s = String.format(Locale.US, "%.3f %.3f m\n", new Object[] {
            Double.valueOf(x), Double.valueOf(y)
        });
        byte bytes[] = s.getBytes();
        appendBytes(snbd_docstream, bytes, 0, bytes.length);
        snbd_docstream.setCur_xpos(snbd_docstream.getXpos());
        snbd_docstream.setCur_ypos(snbd_docstream.getYpos());
        return 0;
    }

    /**
     * Appends one Bézier curve with y flipped against the page height without the -1 offset. It
     * does not close an open text object, and its end point becomes the current position.
     */
    static int writeCurveTo(SNBD_DOCSTREAM snbd_docstream)
    {
        int pageHeight = snbd_docstream.getPage_height();
        String s = String.format(Locale.US, "%.3f %.3f %.3f %.3f %.3f %.3f c\n", new Object[] {
            Double.valueOf(snbd_docstream.getXpos()), Double.valueOf(pageHeight - snbd_docstream.getYpos()), Double.valueOf(snbd_docstream.getXsize()), Double.valueOf(pageHeight - snbd_docstream.getYsize()), Double.valueOf(snbd_docstream.getXd()), Double.valueOf(pageHeight - snbd_docstream.getYd())
        });
        byte bytes[] = s.getBytes();
        appendBytes(snbd_docstream, bytes, 0, bytes.length);
        snbd_docstream.setCur_xpos(snbd_docstream.getXd());
        snbd_docstream.setCur_ypos(snbd_docstream.getYd());
        return 0;
    }

    /**
     * Draws a full ellipse inside the box given by operands 0..3 (top-left, width, height), with
     * line width 5 and paint mode 6 (1 fill, 0 stroke, else fill and stroke with "b"). Example:
     * box (100, 100, 200, 100) on a 792 page gives radii 100 and 50 and center (200, 642).
     */
    static int writeEllipse(SNBD_DOCSTREAM snbd_docstream, double operands[])
    {
        String paintOp = null;
        double pageHeight = snbd_docstream.getPage_height();
        double radiusX = operands[2] / 2D;
        double radiusY = operands[3] / 2D;
        double centerX = operands[0] + radiusX;
        double centerY = pageHeight - operands[1] - radiusY;
        double lineWidth = operands[5];
        if(operands[6] == 1.0D)
        {
            writeFillColor(snbd_docstream);
            paintOp = new String(" f\n");
        } else
        if(operands[6] == 0.0D)
        {
            writeStrokeColor(snbd_docstream);
            paintOp = new String(" S\n");
        } else
        {
            writeFillColor(snbd_docstream);
            writeStrokeColor(snbd_docstream);
            paintOp = new String(" b\n");
        }
        if(snbd_docstream.getStart_text() == 1)
        {
            snbd_docstream.setStart_text(0);
            appendBytes(snbd_docstream, "ET\n".getBytes(), 0, "ET\n".length());
            if(snbd_docstream.getLastFontAngle() != 0)
            {
                snbd_docstream.setLastFontAngle(0);
                appendBytes(snbd_docstream, "Q ".getBytes(), 0, 2);
            }
        }
        if(lineWidth > 0.0D)
        {
            String s = String.format(Locale.US, " %1.2f w\n", new Object[] {
                Double.valueOf(lineWidth)
            });
            appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
        }
        // The ellipse axes are not rotated.
        cosTheta = 1.0D;
        sinTheta = 0.0D;
        // The start angle is 0. The end angle is about minus 2.4e-16, since sin(2π) is not exactly
        // zero. writeArcSegments wraps that to almost 2π, so a full turn is drawn.
        writeArcSegments(snbd_docstream, centerX, centerY, radiusX, radiusY, Math.atan2(Math.sin(0D) / radiusY, Math.cos(0D) / radiusX), Math.atan2(Math.sin(6.283185307179586D) / radiusY, Math.cos(6.283185307179586D) / radiusX), operands[11] == 1.0D);
        appendBytes(snbd_docstream, paintOp.getBytes(), 0, paintOp.length());
        return 0;
    }

    /**
     * Returns (c0·x² + c1·x + c2) / (x + c3). Example: x = 0.5 with the constants set gives
     * 2.69725 / 0.5067 ≈ 5.32.
     */
    private static double rationalFunction(double x, double coefficients[])
    {
    	double c0 = coefficients[0];
        double linear = c0 * x + coefficients[1];
        double numerator = linear * x + coefficients[2];
        double c3 = coefficients[3];
        double denominator = x + c3;
        double result = numerator / denominator;
        return result;
    }

    // Rational-polynomial estimate used to decide how finely an elliptical arc is split.
    static double computeArcLength(double startEta, double endEta, double radiusX, double radiusY)
    {
        // Terms depend on the middle angle of the segment, the axis ratio and the swept span.
        double middle = 0.5D * (startEta + endEta);
        double ratio = radiusY / radiusX;
        double span = endEta - startEta;
        double cos2 = Math.cos(2D * middle);
        double cos4 = Math.cos(4D * middle);
        double cos6 = Math.cos(6D * middle);
        // A ratio below 0.25 picks smallCoefficients, so 0.25 exactly falls in the large set.
        double coefficients[][][] = ratio < 0.25D ? smallCoefficients : largeCoefficients;
        double safety[] = constants;
        // Each exponent part sums four rationalFunction terms weighted by 1, cos 2m, cos 4m and
        // cos 6m, where m is the middle angle.
        double c0 = rationalFunction(ratio, coefficients[0][0]) + cos2 * rationalFunction(ratio, coefficients[0][1])
                + cos4 * rationalFunction(ratio, coefficients[0][2]) + cos6 * rationalFunction(ratio, coefficients[0][3]);
        double c1 = rationalFunction(ratio, coefficients[1][0]) + cos2 * rationalFunction(ratio, coefficients[1][1])
                + cos4 * rationalFunction(ratio, coefficients[1][2]) + cos6 * rationalFunction(ratio, coefficients[1][3]);
        // The estimate scales linearly with radiusX, so larger ellipses need more segments to stay
        // at or below writeArcSegments' limit of 0.5.
        return rationalFunction(ratio, safety) * radiusX * Math.exp(c0 + c1 * span);
    }

    /**
     * Approximates the arc from startAngle to endAngle with cubic Bézier curves, using the
     * parametric angle eta where a point is (a·cos eta, b·sin eta), rotated by cosTheta and
     * sinTheta. With pie set, it starts at the center, draws a line to the arc and closes back
     * with "h".
     */
    static void writeArcSegments(SNBD_DOCSTREAM snbd_docstream, double centerX, double centerY, double radiusX, double radiusY,
		double startAngle, double endAngle, boolean pie) {
		int accurate = 0;
		// Converts a polar angle to the parametric angle by scaling sine and cosine by the inverse
		// radii.
		double startEta = Math.atan2(Math.sin(startAngle) / radiusY, Math.cos(startAngle) / radiusX);
		double rawEndEta = Math.atan2(Math.sin(endAngle) / radiusY, Math.cos(endAngle) / radiusX);
		// Moves endEta into the range from startEta up to startEta + 2π. Example: start 0 and raw
		// end -0.1 give 2π - 0.1.
		double endEta = rawEndEta - 6.283185307179586D * Math.floor((rawEndEta - startEta) / 6.283185307179586D);
		// A requested sweep of more than π that wrapped to less than π gets another full turn
		// added.
		if (endAngle - startAngle > 3.141592653589793D && endEta - startEta < 3.141592653589793D)
			endEta += 6.283185307179586D;

		// double the number of segments until each one is accurate enough
		int segments;
		// Tries 1, 2, 4, ... segments. A pass is accepted when each step is at most π/2 and every
		// segment's estimate is at most 0.5. The increment still runs after the accepting pass, so
		// if four segments pass, eight are written. The count never exceeds 1024.
		for (segments = 1; accurate == 0 && segments < 1024; segments <<= 1) {
			double step = (endEta - startEta) / segments;
			if (step <= 1.5707963267948966D) {
				double etaB = startEta;
				accurate = 1;
				int n = 0;
				double etaA;
				// The estimate for each segment is evaluated after its bounds are set; the first
				// failing segment stops the pass.
				for (; accurate != 0 && n < segments; accurate = computeArcLength(etaA, etaB, radiusX, radiusY) <= 0.5D ? 1 : 0, n++) {
					etaA = etaB;
					etaB += step;
				}
			}
		}

		double step = (endEta - startEta) / segments;
		double eta = startEta;
		double cos = Math.cos(eta);
		double sin = Math.sin(eta);
		double aCos = radiusX * cos;
		double bSin = radiusY * sin;
		double aSin = radiusX * sin;
		double bCos = radiusY * cos;
		// Point on the rotated ellipse, and its derivative with respect to eta, which gives the
		// tangent for the control points.
		double x = centerX + aCos * cosTheta - bSin * sinTheta;
		double y = centerY + aCos * sinTheta + bSin * cosTheta;
		double dx = -aSin * cosTheta - bCos * sinTheta;
		double dy = -aSin * sinTheta + bCos * cosTheta;

		// A pie slice starts at the center and draws a line to the arc's first point; a plain arc
		// just moves there.
		if (pie) {
			String s = String.format(Locale.US, "%.3f %.3f m\n", new Object[] {
					Double.valueOf(centerX), Double.valueOf(centerY) });
			appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
			String lineOp = String.format(Locale.US, "%.3f %.3f l\n",
					new Object[] { Double.valueOf(x), Double.valueOf(y) });
			appendBytes(snbd_docstream, lineOp.getBytes(), 0, lineOp.length());
		} else {
			String moveOp = String.format(Locale.US, "%.3f %.3f m\n",
					new Object[] { Double.valueOf(x), Double.valueOf(y) });
			appendBytes(snbd_docstream, moveOp.getBytes(), 0, moveOp.length());
		}

		double tan = Math.tan(0.5D * step);
		// Control points lie along the end tangents at this fraction of the derivative. Example: a
		// step of π/4 gives sin(π/4)·(√(4 + 3·0.1716) - 1) / 3 ≈ 0.265.
		double factor = Math.sin(step) * (Math.sqrt(4D + 3D * tan * tan) - 1.0D) / 3D;
		for (int i2 = 0; i2 < segments; i2++) {
			double prevX = x;
			double prevY = y;
			double prevDx = dx;
			double prevDy = dy;
			eta += step;
			double cos1 = Math.cos(eta);
			double sin1 = Math.sin(eta);
			double aCos1 = radiusX * cos1;
			double bSin1 = radiusY * sin1;
			double aSin1 = radiusX * sin1;
			double bCos1 = radiusY * cos1;
			x = centerX + aCos1 * cosTheta - bSin1 * sinTheta;
			y = centerY + aCos1 * sinTheta + bSin1 * cosTheta;
			dx = -aSin1 * cosTheta - bCos1 * sinTheta;
			dy = -aSin1 * sinTheta + bCos1 * cosTheta;

			String curveOp = String.format(Locale.US, "%.4f %.4f %.4f %.4f %.4f %.4f c\n",
					new Object[] { Double.valueOf(prevX + factor * prevDx),
							Float.valueOf((float) (prevY + factor * prevDy)),
							Float.valueOf((float) (x - factor * dx)),
							Float.valueOf((float) (y - factor * dy)),
							Float.valueOf((float) x), Float.valueOf((float) y) });
			appendBytes(snbd_docstream, curveOp.getBytes(), 0, curveOp.length());
		}

		// "h" closes the pie slice back to the center.
		if (pie) {
			String s = " h ";
			appendBytes(snbd_docstream, s.getBytes(), 0, s.length());
		}
	}

    /**
     * "b" closes the current path, fills it with the nonzero rule and strokes it, so an EndPath
     * block is both filled and stroked.
     */
    static int closePath(SNBD_DOCSTREAM snbd_docstream)
    {
        byte bytes[] = (new String("b\n")).getBytes();
        appendBytes(snbd_docstream, bytes, 0, bytes.length);
        return 0;
    }

    /**
     * Sets the nonstroking (text) color from the stroke RGB. Pure black and white use the shorter
     * gray form. Example: (255, 128, 0) gives "1.00 0.50 0.00 rg".
     */
    static int writeRgbColor(SNBD_DOCSTREAM snbd_docstream)
    {
        double red = (double)snbd_docstream.getRed() / 255D;
        double green = (double)snbd_docstream.getGreen() / 255D;
        double blue = (double)snbd_docstream.getBlue() / 255D;
        String s = null;
        if(red == 0.0D && green == 0.0D && blue == 0.0D)
            s = "0 g\n";
        else
        if(red == 1.0D && green == 1.0D && blue == 1.0D)
            s = "1 g\n";
        else
            s = String.format(Locale.US, "%2.2f %2.2f %2.2f rg\n", new Object[] {
                Double.valueOf(red), Double.valueOf(green), Double.valueOf(blue)
            });
        byte bytes[] = s.getBytes();
        appendBytes(snbd_docstream, bytes, 0, bytes.length);
        return 0;
    }

    /**
     * Same conversion as writeRgbColor but with the stroking operators G and RG.
     */
    static int writeStrokeColor(SNBD_DOCSTREAM snbd_docstream)
    {
        double red = (double)snbd_docstream.getRed() / 255D;
        double green = (double)snbd_docstream.getGreen() / 255D;
        double blue = (double)snbd_docstream.getBlue() / 255D;
        String s = null;
        if(red == 0.0D && green == 0.0D && blue == 0.0D)
            s = "0 G\n";
        else
        if(red == 1.0D && green == 1.0D && blue == 1.0D)
            s = "1 G\n";
        else
            s = String.format(Locale.US, "%2.2f %2.2f %2.2f RG\n", new Object[] {
                Double.valueOf(red), Double.valueOf(green), Double.valueOf(blue)
            });
        byte bytes[] = s.getBytes();
        appendBytes(snbd_docstream, bytes, 0, bytes.length);
        return 0;
    }

    /**
     * Nonstroking color from the separate fill RGB set by FillColor; (0, 0, 0) gives "0 g".
     */
    static int writeFillColor(SNBD_DOCSTREAM snbd_docstream)
    {
        double red = (double)snbd_docstream.getFillRed() / 255D;
        double green = (double)snbd_docstream.getFillGreen() / 255D;
        double blue = (double)snbd_docstream.getFillBlue() / 255D;
        String s = null;
        if(red == 0.0D && green == 0.0D && blue == 0.0D)
            s = "0 g\n";
        else
        if(red == 1.0D && green == 1.0D && blue == 1.0D)
            s = "1 g\n";
        else
            s = String.format(Locale.US, "%2.2f %2.2f %2.2f rg\n", new Object[] {
                Double.valueOf(red), Double.valueOf(green), Double.valueOf(blue)
            });
        byte bytes[] = s.getBytes();
        appendBytes(snbd_docstream, bytes, 0, bytes.length);
        return 0;
    }

    /**
     * Produces the same bytes as writeRgbColor: a nonstroking color from the stroke RGB.
     */
    static int writeDefaultColor(SNBD_DOCSTREAM snbd_docstream)
    {
        double red = (double)snbd_docstream.getRed() / 255D;
        double green = (double)snbd_docstream.getGreen() / 255D;
        double blue = (double)snbd_docstream.getBlue() / 255D;
        String s = null;
        if(red == 0.0D && green == 0.0D && blue == 0.0D)
            s = "0 g\n";
        else
        if(red == 1.0D && green == 1.0D && blue == 1.0D)
            s = "1 g\n";
        else
            s = String.format(Locale.US, "%2.2f %2.2f %2.2f rg\n", new Object[] {
                Double.valueOf(red), Double.valueOf(green), Double.valueOf(blue)
            });
        byte bytes[] = s.getBytes();
        appendBytes(snbd_docstream, bytes, 0, bytes.length);
        return 0;
    }

    /**
     * Selects the font named by the keys after position i. /FontHeight and /FontName are required
     * (their negative status is returned), and /FontBold and /FontItalic default to 0. It appends
     * "id height Tf" for the first chain font with the same name and style. The font chain must
     * hold at least one entry.
     */
    static int writeFontSelect(SNBD_DOCSTREAM snbd_docstream, int i)
    {
        int status[] = new int[1];
        int nameStatus[] = new int[1];
        byte value[] = new byte[40];
        byte command[] = new byte[1536];
        int bold = 0;
        int italic = 0;
        if(snbd_docstream.getStart_text() == 1)
        {
            snbd_docstream.setStart_text(0);
            appendBytes(snbd_docstream, " ET ".getBytes(), 0, 4);
            if(snbd_docstream.getLastFontAngle() != 0)
            {
                snbd_docstream.setLastFontAngle(0);
                appendBytes(snbd_docstream, "Q ".getBytes(), 0, 2);
            }
        }
        SNBD_FONT_CHAIN snbd_font_chain = snbd_docstream.getFont_chain();
        // findKeyValue searches forward through the whole source, so a key missing from this block
        // is taken from a later one.
        findKeyValue(snbd_docstream, "/FontHeight", i, value, status);
        if(status[0] < 0)
            return status[0];
        // The height keeps its fraction; it is printed later with Java's default double text.
        double height = snbddoc_dtoi(value, 0);
        snbd_docstream.setFont_height(height);
        findKeyValue(snbd_docstream, "/FontBold", i, value, status);
        if(status[0] >= 0)
            bold = snbddoc_atoi(value);
        else
            bold = 0;
        findKeyValue(snbd_docstream, "/FontItalic", i, value, status);
        if(status[0] >= 0)
            italic = snbddoc_atoi(value);
        else
            italic = 0;
        // The position of the next object is found before the name lookup, and the scan resumes
        // there.
        int next = findNextObject(snbd_docstream, i);
        findKeyValue(snbd_docstream, "/FontName", i, value, status);
        if(status[0] < 0)
            return status[0];
		// The name is mapped the same way parseFonts mapped it, so "Arial" finds the entry stored
		// as "Helvetica".
		mapStandardFontName(value);
		snbd_docstream.setFont_name(new String(value));
		// nameStatus is never written and stays 0, so i is always replaced by the next-object
		// position.
		if(nameStatus[0] >= 0)
		    i = next;
		do
		{
		    int i2 = 0;
		    for(; snbd_font_chain.getFace_name()[i2] != 0 && i2 < snbd_font_chain.getFace_name().length; i2++);
		    String s = new String(snbd_font_chain.getFace_name(), 0, i2);
		    // The chain name must match the start of value and be followed by a 0 byte there, so
		    // "Times" does not match "Times-Roman".
		    if(!mismatchAt(s, value, 0, s.length()) && s.length() < value.length && value[s.length()] == 0 && snbd_font_chain.getFont_bold() == bold && snbd_font_chain.getFont_italic() == italic)
		    {
		        int j2 = 0;
		        for(; snbd_font_chain.getFont_id()[j2] != 0 && j2 < snbd_font_chain.getFont_id().length; j2++);
		        String fontId = new String(snbd_font_chain.getFont_id(), 0, j2);
		        // Example: the first font of page 1 with height 12 appends "/F10000 12.0 Tf".
		        command = (new String(fontId + " " + height + " Tf\n")).getBytes();
		        appendBytes(snbd_docstream, command, 0, command.length);
		        return i;
		    }
		    snbd_font_chain = snbd_font_chain.getNext();
		} while(snbd_font_chain != null);
		// Without a match nothing is appended and the font stays as it was.
		return i;
    }

    /**
     * Reads /PageWidth and /PageHeight from the start of the source, truncating to int ("612.5"
     * gives 612), and returns -1 if either key is missing.
     */
    static int parsePageSize(SNBD_DOCSTREAM snbd_docstream)
    {
        int status[] = new int[1];
        byte value[] = new byte[30];
        int start = 0;
        findKeyValue(snbd_docstream, "/PageWidth", start, value, status);
        if(status[0] < 0)
            return -1;
        snbd_docstream.setPage_width((int)snbddoc_dtoi(value, 0));
        findKeyValue(snbd_docstream, "/PageHeight", start, value, status);
        if(status[0] < 0)
            return -1;
        snbd_docstream.setPage_height((int)snbddoc_dtoi(value, 0));
        return 0;
    }

    /**
     * Builds the font chain from every /FontName key in the source, with one entry per distinct
     * name, bold and italic combination. Each entry's other keys are read from just after its
     * name. Ids are "/F" followed by page·10000 plus the font count, and total_fonts ends as the
     * number of entries.
     */
    static int parseFonts(SNBD_DOCSTREAM snbd_docstream, int i)
    {
        int status[] = new int[1];
        byte value[] = new byte[64];
        byte longValue[] = new byte[1532];
        SNBD_FONT_CHAIN snbd_font_chain = new SNBD_FONT_CHAIN();
        int pos = 0;
        snbd_docstream.setTotal_fonts(0);
        snbd_docstream.setFont_chain(null);
        int fontType = 0;
        int length = snbd_docstream.getSptr().length;
        do
        {
            int nameEnd = findKeyValue(snbd_docstream, "/FontName", pos, value, status);
            if(status[0] >= 0)
                fontType = mapStandardFontName(value);
            if(status[0] >= 0 && findMatchingFont(snbd_docstream, value, nameEnd) == 1)
            {
                SNBD_FONT_CHAIN next = new SNBD_FONT_CHAIN();
                if(null == snbd_docstream.getFont_chain())
                    snbd_docstream.setFont_chain(next);
                else
                	snbd_font_chain.setNext(next);
                snbd_font_chain = next;
                // All 64 bytes of value are copied, so the face-name array must hold at least 64
                // bytes.
                System.arraycopy(value, 0, snbd_font_chain.getFace_name(), 0, value.length);
                int start = nameEnd;
                findKeyValue(snbd_docstream, "/FontHeight", start, value, status);
                snbd_font_chain.setFont_height((int)snbddoc_dtoi(value, 0));
                findKeyValue(snbd_docstream, "/FontBold", start, value, status);
                if(status[0] >= 0)
                    snbd_font_chain.setFont_bold(snbddoc_atoi(value));
                else
                    snbd_font_chain.setFont_bold(0);
                int italicEnd = findKeyValue(snbd_docstream, "/FontItalic", start, value, status);
                if(status[0] >= 0)
                    snbd_font_chain.setFont_italic(snbddoc_atoi(value));
                else
                    snbd_font_chain.setFont_italic(0);
                findKeyValue(snbd_docstream, "/FontUnderline", start, value, status);
                if(status[0] >= 0)
                    snbd_font_chain.setFont_underline(snbddoc_atoi(value));
                else
                    snbd_font_chain.setFont_underline(0);
                findKeyValue(snbd_docstream, "/FontAscent", start, value, status);
                if(status[0] >= 0)
                    snbd_font_chain.setAscent(snbddoc_atoi(value));
                else
                    snbd_font_chain.setAscent(0);
                int descentEnd = findKeyValue(snbd_docstream, "/FontDescent", start, value, status);
                if(status[0] >= 0)
                    snbd_font_chain.setDescent(snbddoc_atoi(value));
                else
                    snbd_font_chain.setDescent(0);
                int bboxStart = descentEnd;
                int bboxEnd = findKeyValue(snbd_docstream, "/FontBBox", bboxStart, longValue, status);
                if(status[0] >= 0)
                {
                    // The bbox length is the gap between the descent line's end and the bbox
                    // line's end, minus 10, clamped to 0..1532. It therefore assumes /FontBBox
                    // directly follows /FontDescent.
                    snbd_font_chain.setBbox(new byte[Math.max(0, Math.min(bboxEnd - bboxStart - 10, longValue.length))]);
                    System.arraycopy(longValue, 0, snbd_font_chain.getBbox(), 0, snbd_font_chain.getBbox().length);
                }
                // The work array is cleared so bbox bytes do not show up inside the widths copy.
                Arrays.fill(longValue, (byte)0);
                int widthsStart = bboxEnd;
                int widthsEnd = findKeyValue(snbd_docstream, "/FontWidths", widthsStart, longValue, status);
                if(status[0] >= 0)
                {
                    // Widths use the same gap rule as the bbox, minus 11, and assume /FontWidths
                    // follows /FontBBox.
                    snbd_font_chain.setWidths(new byte[Math.max(0, Math.min(widthsEnd - widthsStart - 11, longValue.length))]);
                    System.arraycopy(longValue, 0, snbd_font_chain.getWidths(), 0, snbd_font_chain.getWidths().length);
                }
                // Example: the third font of page 2 gets the id "/F20002".
                String s = new String("/F" + (snbd_docstream.getPage() * 10000 + snbd_docstream.getTotal_fonts()));
                // This older String.getBytes overload keeps only the low eight bits of each
                // character.
                s.getBytes(0, s.length(), snbd_font_chain.getFont_id(), 0);
                snbd_font_chain.setFont_num(snbd_docstream.getTotal_fonts());
                snbd_docstream.setTotal_fonts(snbd_docstream.getTotal_fonts() + 1);
                snbd_font_chain.setFont_type(fontType);
                snbd_font_chain.setNext(null);
                // The next /FontName search starts after this entry's italic line; when none is
                // left findKeyValue returns the length and the loop ends.
                pos = italicEnd;
            } else
            {
                pos = nameEnd;
            }
        } while(pos < length);
        return 0;
    }

    /**
     * Builds the bitmap chain: each key beginning with "/Image" starts an entry filled from the
     * keys after it. The data is copied from the line after the next "%%SOI" marker, /Length bytes
     * long. A mask-2 image also gets a mask-3 copy. It returns -1 for a bad length or missing data
     * and 0 when no more images are found.
     */
    static int parseBitmaps(SNBD_DOCSTREAM snbd_docstream, int i)
    {
        int status[] = new int[1];
        byte value[] = new byte[40];
        SNBD_BITMAP_CHAIN snbd_bitmap_chain = new SNBD_BITMAP_CHAIN();
        int pos = 0;
        snbd_docstream.setBitmap_chain(null);
        snbd_docstream.setTotal_bitmaps(0);
        int length = snbd_docstream.getSptr().length;
        do
        {
            findKeyValue(snbd_docstream, "/Image", pos, value, status);
            if(status[0] < 0)
                return 0;
            SNBD_BITMAP_CHAIN next = new SNBD_BITMAP_CHAIN();
            if(null == snbd_docstream.getBitmap_chain())
                snbd_docstream.setBitmap_chain(next);
            else
                snbd_bitmap_chain.setNext(next);
            snbd_bitmap_chain = next;
            int widthEnd = findKeyValue(snbd_docstream, "/ImageWidth", pos, value, status);
            snbd_bitmap_chain.setWidth(snbddoc_atoi(value));
            int heightEnd = findKeyValue(snbd_docstream, "/ImageHeight", widthEnd, value, status);
            snbd_bitmap_chain.setHeight(snbddoc_atoi(value));
            int start = findKeyValue(snbd_docstream, "/Bitsperpixel", heightEnd, value, status);
            snbd_bitmap_chain.setBits_pix(snbddoc_atoi(value));
            // Optional keys count as present when findKeyValue stops before the end. Since the
            // search runs forward, a key may come from a later image's block.
            if(findKeyValue(snbd_docstream, "/Mask", start, value, status) < snbd_docstream.getSptr().length)
                snbd_bitmap_chain.setMask((int)snbddoc_dtoi(value, 0));
            else
                snbd_bitmap_chain.setMask(0);
            if(findKeyValue(snbd_docstream, "/ImageAngle", start, value, status) < snbd_docstream.getSptr().length)
                snbd_bitmap_chain.setAngle((int)snbddoc_dtoi(value, 0));
            else
                snbd_bitmap_chain.setAngle(0);
            if(findKeyValue(snbd_docstream, "/ImageOpacity", start, value, status) < snbd_docstream.getSptr().length)
                snbd_bitmap_chain.setOpacity(snbddoc_dtoi(value, 0));
            else
                snbd_bitmap_chain.setOpacity(0.0D);
            findKeyValue(snbd_docstream, "/Compression", start, value, status);
            // CCITT_G4 maps to 2, JPEG to 1, NONE to 0 and IMAGE to -1; writeImage re-encodes -1
            // entries before writing them.
            if(mismatchAt("CCITT_G4", value, 0, 8) != true)
                snbd_bitmap_chain.setCompression(2);
            else
            if(mismatchAt("JPEG", value, 0, 4) != true)
                snbd_bitmap_chain.setCompression(1);
            else
            if(mismatchAt("NONE", value, 0, 4) != true)
                snbd_bitmap_chain.setCompression(0);
            else
            if(mismatchAt("IMAGE", value, 0, 5) != true)
                snbd_bitmap_chain.setCompression(-1);
            int j = findKeyValue(snbd_docstream, "/Length", start, value, status);
            snbd_bitmap_chain.setData_length(snbddoc_atoi(value));
            // A negative length or one larger than the whole source is rejected before any buffer
            // is allocated.
            if(snbd_bitmap_chain.getData_length() < 0 || snbd_bitmap_chain.getData_length() > length)
                return -1;
            // Example: the first image of page 1 gets the id "/IM10000".
            String s = new String("/IM" + (snbd_docstream.getPage() * 10000 + snbd_docstream.getTotal_bitmaps()));
            s.getBytes(0, s.length(), snbd_bitmap_chain.getBitmap_id(), 0);
            snbd_bitmap_chain.setBitmap_num(snbd_docstream.getTotal_bitmaps());
            snbd_docstream.setTotal_bitmaps(snbd_docstream.getTotal_bitmaps() + 1);
            snbd_bitmap_chain.setData(new byte[snbd_bitmap_chain.getData_length() + 100]);
            byte source[] = snbd_docstream.getSptr();
            // The data begins after the "%%SOI" marker that follows the /Length key; -1 is
            // returned if no marker is left.
            while(source[j] != 37 || mismatchAt("%%SOI", source, j, 5))
            {
                j++;
                if(j >= snbd_docstream.getSptr().length)
                    break;
            }
            if(j >= snbd_docstream.getSptr().length)
                return -1;
            // Skips the rest of the marker line and its line breaks; the image bytes start on the
            // next line.
            for(; j < length && source[j] != 10 && source[j] != 13; j++);
            for(; j < length && (source[j] == 10 || source[j] == 13); j++);
            // The stated length must fit within the source from the data start onward.
            if(j + snbd_bitmap_chain.getData_length() > length)
                return -1;
            System.arraycopy(source, j, snbd_bitmap_chain.getData(), 0, snbd_bitmap_chain.getData_length());
            pos = j + snbd_bitmap_chain.getData_length();
            // A mask-2 image gets a second entry with mask 3 and the next id number. It shares the
            // same data array, and writeImage turns it into a one-bit mask.
            if(2 == snbd_bitmap_chain.getMask())
            {
                // add a second entry that serves as the soft mask of this image
                SNBD_BITMAP_CHAIN maskChain = new SNBD_BITMAP_CHAIN();
                maskChain.setAngle(snbd_bitmap_chain.getAngle());
                String maskId = new String("/IM" + (snbd_docstream.getPage() * 10000 + snbd_docstream.getTotal_bitmaps()));
                maskId.getBytes(0, maskId.length(), maskChain.getBitmap_id(), 0);
                snbd_docstream.setTotal_bitmaps(snbd_docstream.getTotal_bitmaps() + 1);
                maskChain.setBitmap_num(snbd_docstream.getTotal_bitmaps());
                maskChain.setBits_pix(snbd_bitmap_chain.getBits_pix());
                maskChain.setCompression(snbd_bitmap_chain.getCompression());
                maskChain.setData(snbd_bitmap_chain.getData());
                maskChain.setData_length(snbd_bitmap_chain.getData_length());
                maskChain.setHeight(snbd_bitmap_chain.getHeight());
                maskChain.setMask(3);
                maskChain.setOpacity(snbd_bitmap_chain.getOpacity());
                maskChain.setWidth(snbd_bitmap_chain.getWidth());
                snbd_bitmap_chain.setNext(maskChain);
                snbd_bitmap_chain = maskChain;
            }
            snbd_bitmap_chain.setNext(null);
        } while(pos < length);
        return 0;
    }

    /**
     * Reads space-separated numbers from position i until a CR, LF or 0 byte or the end of the
     * source. Example: "10 20\n" stores 10 and 20 and returns the index of the '\n'. values must
     * have room for every number on the line.
     */
    static int parseDoubles(byte source[], int i, double values[])
    {
        int j = 0;
        int k = i;
        do
        {
            if(k >= source.length || source[k] == 13 || source[k] == 10)
                break;
            values[j++] = snbddoc_dtoi(source, k);
            for(; k < source.length && source[k] != 32; k++);
            for(; k < source.length && source[k] == 32; k++)
                ;
            if(k >= source.length || source[k] == 0)
                break;
        } while(true);
        return k;
    }

    // Maps common font names to the standard PDF fonts; returns 1 for any other font.
    static int mapStandardFontName(byte name[])
    {
        // The first five bytes decide the mapping, and the new name is written over the old one
        // with a 0 terminator. Example: "Arial Bold" becomes "Helvetica" followed by 0. Mapped
        // names return 0.
        int other = 0;
        if(mismatchAt("Times", name, 0, 5) != true)
        {
            System.arraycopy("Times-Roman".getBytes(), 0, name, 0, 11);
            name[11] = 0;
        } else
        if(mismatchAt("Arial", name, 0, 5) != true)
        {
            System.arraycopy("Helvetica".getBytes(), 0, name, 0, 9);
            name[9] = 0;
        } else
        if(mismatchAt("Couri", name, 0, 5) != true)
        {
            System.arraycopy("Courier".getBytes(), 0, name, 0, 7);
            name[7] = 0;
        } else
        if(mismatchAt("Symbo", name, 0, 5) != true)
        {
            System.arraycopy("Symbol".getBytes(), 0, name, 0, 6);
            name[6] = 0;
        } else
        if((new String(name)).toLowerCase().startsWith("wingdings"))
        {
            // Writing "ZapfDingbats" and its terminator needs at least 13 bytes in name.
            System.arraycopy("ZapfDingbats".getBytes(), 0, name, 0, 12);
            name[12] = 0;
        } else
        {
            int read = 0;
            int write = 0;
            // remove spaces from the name
            while(read < name.length)
            {
                // One space is skipped per step, so "Book Antiqua" becomes "BookAntiqua"; of two
                // spaces in a row the second is kept.
                if(name[read] == 32)
                    read++;
                name[write] = name[read];
                read++;
                write++;
            }
            if(read != write)
                name[write] = 0;
            other = 1;
        }
        return other;
    }

    /**
     * Returns the position of the next '/' key not of the form "/Fo" plus three bytes plus a
     * non-line-break byte, or of the next "%%". It stops five bytes short of the end. Keys such as
     * /FontHeight are passed over, while a command like /Line stops the scan.
     */
    static int findNextObject(SNBD_DOCSTREAM snbd_docstream, int i)
    {
        byte source[] = snbd_docstream.getSptr();
        int length = snbd_docstream.getSptr().length;
        int k = i;
        do
        {
            if(k >= length - 5)
                break;
            if(source[k] == 47)
            {
                if(!(source[k + 1] == 70 && source[k + 2] == 111 && source[k + 5] != 10 && source[k + 5] != 13))
                    break;
            } else
            if(source[k] == 37 && source[k + 1] == 37)
                break;
            k++;
        } while(true);
        return k;
    }

    // Copies the value following the key into value and returns the position after it; status[0] is -1 if not found.
    static int findKeyValue(SNBD_DOCSTREAM snbd_docstream, String s, int i, byte value[], int status[])
    {
        byte key[] = new byte[s.length()];
        s.getBytes(0, s.length(), key, 0);
        int keyLength = key.length;
        byte source[] = snbd_docstream.getSptr();
        status[0] = 0;
        int length = snbd_docstream.getSptr().length;
        for(; i < length; i++)
        {
            // Matching is by prefix, so looking up "/Image" also stops at "/ImageWidth".
            if(source[i] == 47 && key[0] == source[i] && mismatchAt(s, source, i, keyLength) != true)
            {
                // Skips the rest of the key, then the spaces or '=' that separate it from the
                // value.
                for(; i < length && source[i] != 32 && source[i] != 61; i++);
                for(; i < length && (source[i] == 32 || source[i] == 61); i++);
                int j1 = 0;
                // The value runs to the end of the line, and anything beyond value.length - 1
                // bytes is dropped. Example: "/PageWidth 612\r\n" stores "612" and returns the
                // index of the '\r'.
                for(; i < length && source[i] != 13 && source[i] != 10; i++)
                    if(j1 < value.length - 1)
                        value[j1++] = source[i];
                value[j1] = 0;
                break;
            }
        }
        // status -1 also results when the key sits on the last line with no line break after it,
        // because i then reaches the length.
        if(i >= length)
            status[0] = -1;
        return i;
    }

    /**
     * Reads decimal digits up to the first 0 byte, skipping spaces, so "1 200" gives 1200. The
     * input must be zero-terminated, as findKeyValue leaves it.
     */
    public static int snbddoc_atoi(byte digits[])
    {
        int i = 0;
        int j = 0;
        for(i = 0; digits[i] != 0;)
            if(digits[i] != 32)
                j = j * 10 + ((digits[i++] & 0xff) - 48);
            else
                i++;

        return j;
    }

    /**
     * Parses a decimal number starting at i. A '-' anywhere in the integer part makes it negative.
     * The integer part ends at '.', 0, space, CR or LF, and the fraction adds digits at 0.1, 0.01,
     * and so on. Example: "-12.5" gives 12, then 12.5, then -12.5.
     */
    public static double snbddoc_dtoi(byte digits[], int i)
    {
        int sign = 1;
        int whole = 0;
        double value = 0.0D;
        do
        {
            if(digits[i] == 46 || digits[i] == 0 || digits[i] == 32 || digits[i] == 13 || digits[i] == 10)
                break;
            if(digits[i] != 45)
                whole = whole * 10 + (digits[i] - 48);
            else
                sign = -1;
            i++;
        } while(true);
        if(digits[i] == 46)
        {
            double scale = 0.1D;
            value = whole;
            for(i++; digits[i] != 0 && digits[i] != 32 && digits[i] != 13 && digits[i] != 10; i++)
            {
                value += (double)(digits[i] - 48) * scale;
                scale *= 0.1D;
            }

            value *= sign;
            return value;
        } else
        {
            value = (double)whole * (double)sign;
            return value;
        }
    }

    /**
     * Returns 0 when a chain font has the same name, bold and italic as the block at i, and 1
     * otherwise (also for an empty chain). parseFonts adds an entry only on 1. The style values
     * come from the next /FontBold and /FontItalic keys after i.
     */
    static int findMatchingFont(SNBD_DOCSTREAM snbd_docstream, byte name[], int i)
    {
        int status[] = new int[1];
        byte value[] = new byte[40];
        SNBD_FONT_CHAIN snbd_font_chain = snbd_docstream.getFont_chain();
        if(snbd_font_chain == null)
            return 1;
        do
        {
            int k = 0;
            for(; snbd_font_chain.getFace_name()[k] != 0 && k < snbd_font_chain.getFace_name().length; k++);
            String s = new String(snbd_font_chain.getFace_name(), 0, k);
            // Requires a 0 byte right after the chain name in name, so a shorter stored name that
            // is a prefix does not count as a match.
            if(!mismatchAt(s, name, 0, s.length()) && s.length() < name.length && name[s.length()] == 0)
            {
                findKeyValue(snbd_docstream, "/FontBold", i, value, status);
                int bold = snbddoc_atoi(value);
                findKeyValue(snbd_docstream, "/FontItalic", i, value, status);
                int italic = snbddoc_atoi(value);
                if(snbd_font_chain.getFont_bold() == bold && snbd_font_chain.getFont_italic() == italic)
                    return 0;
            }
            snbd_font_chain = snbd_font_chain.getNext();
        } while(snbd_font_chain != null);
        return 1;
    }

    // Returns true when the bytes at offset i do not spell out the string s.
    static final boolean mismatchAt(String s, byte temp_data_buf[], int i, int j)
    {
        // A negative offset is treated as a mismatch, so callers may pass a position before the
        // buffer start.
        if(i < 0)
            return true;
        int k;
        // A 0 byte within the first j bytes counts as a mismatch, so a zero-terminated name
        // shorter than s never matches. The bytes read must lie inside the array.
        for(k = 0; k < j && temp_data_buf[k + i] != 0; k++);
        if(k < j)
        {
            return true;
        }
        // The j bytes are decoded with the platform charset and compared exactly, so j should
        // equal s.length(). Example: mismatchAt("%%SOF", src, i, 5) is false only when those five
        // bytes spell "%%SOF".
        String text = new String(temp_data_buf, i, j);
		final int compare = text.compareTo(s);
		return !(0 == compare);
    }

    /**
     * Writes the string directly to the file handle, not to the content buffer, followed by the
     * two-byte newline. It is used for object dictionaries and returns what writeFully reports.
     * s.length() equals the byte count only for single-byte characters.
     */
    static int writeStringLine(String s, SNBD_DOCSTREAM snbd_docstream)
    {
        byte bytes[] = s.getBytes();
        snbd_docstream.setBuff(bytes);
        int i = snbd_docstream.getFh().writeFully(snbd_docstream.getBuff(), 0, s.length());
        snbd_docstream.getFh().writeShort(snbd_docstream.getNewline());
        return i;
    }

}
