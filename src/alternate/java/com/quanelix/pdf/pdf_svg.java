/*
 * Turns PDF drawing operations into SVG markup and appends it to an SNBD_EXTSTREAM through
 * docext.snbd_update_string. A path is built by calling beginPath, then moveTo, lineTo and
 * curveTo, and is closed by endPath or finishFillPath. writeClipPath turns the current path into a
 * clipPath, and finishFillPath draws it with the fill and stroke values that applyGraphicsState
 * copied onto the stream. drawText and drawImage write glyphs and Base64 images. Paths, text and
 * images all read the same state on the stream: the path id, a zero-terminated table of clip ids
 * that becomes nested clip groups, and a start_text flag. That flag keeps one text group open
 * across characters until closeTextGroup or finishText closes it.
 */
package com.quanelix.pdf;

import Snow.SNBD_EXTSTREAM;
import Snow.Snowbnd;

import com.quanelix.j2common.J2C;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.docext;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class pdf_svg {

	static int pageWidth = 612;
	static int pageHeight = 792;

	/**
	 * Opens a path definition and writes its line cap and join attributes.
	 */
	static int beginPath(SNBD_EXTSTREAM pw) {
		String str = null;
		StringBuffer sbuff = null;
		int lineCap = 0, lineJoin = 0;
		// Any text group left open by drawText is closed first, so the path definition is not
		// nested inside it.
		closeTextGroup(pw);

		str = new String("<defs>");
		docext.snbd_update_string(pw, str);
		J2C.pdfFree(str);

		// The path id is the stream's current itpos. writeClipPath and finishFillPath refer to the
		// path as "#ID" plus getPath_id, so this id must be set before either of them runs.
		pw.setPath_id(pw.getItpos());
		sbuff = new StringBuffer();
		sbuff.append("<path id=\"ID");
		sbuff.append(pw.getItpos());
		sbuff.append("\"");

		lineCap = (pw.getLineCap());
		lineJoin = (pw.getLineJoin());

		// Only codes 1 and 2 write an attribute. A cap or join of 0, or any other value, writes
		// nothing and leaves the SVG default in place.
		if (lineCap == 1)
			sbuff.append(" stroke-linecap=\"round\" ");
		else if (lineCap == 2)
			sbuff.append(" stroke-linecap=\"square\" ");
		
		if (lineJoin == 1)
			sbuff.append(" stroke-linejoin=\"round\" ");
		else if (lineJoin == 2)
			sbuff.append(" stroke-linejoin=\"square\" ");

		// The d attribute is left open on purpose. moveTo, lineTo and curveTo append commands to
		// it, and endPath or finishFillPath later writes the closing quote, "/>" and "</defs>".
		sbuff.append(" d = \"");
		str = sbuff.toString();

		docext.snbd_update_string(pw, str);
		J2C.pdfFree(str);
		J2C.pdfFree(sbuff);

		return (0);
	}

	/**
	 * Appends an "M x y" command to the open d attribute. Coordinates are scaled by 72 over the
	 * stream's x dpi, which turns device units into points; for example x = 300 at 300 dpi becomes
	 * 72.
	 */
	static int moveTo(SNBD_EXTSTREAM pw, double x, double y) {
		double x_mm = 0.0, y_mm = 0.0;
		StringBuffer sbuff = null;
		String str = null;

		x_mm = (x * 72) / pw.getXdpi();
		y_mm = (y * 72) / pw.getXdpi();

		sbuff = new StringBuffer();
		sbuff.append("M ");
		sbuff.append(str = docext.svg_coord(x_mm));
		J2C.pdfFree(str);
		sbuff.append(" ");
		sbuff.append(str = docext.svg_coord(y_mm));
		J2C.pdfFree(str);
		
		str = sbuff.toString();

		docext.snbd_update_string(pw, str);
		J2C.pdfFree(str);
		J2C.pdfFree(sbuff);

		return (0);
	}

	/**
	 * Appends "L x y" using the same scaling as moveTo. No separator is written before the letter,
	 * because SVG path syntax accepts a command letter directly after the previous number, as in
	 * "M 10 20L 5 5".
	 */
	static int lineTo(SNBD_EXTSTREAM pw, double x, double y) {
		double x_mm = 0.0, y_mm = 0.0;
		StringBuffer sbuff = null;
		String str = null;

		x_mm = (x * 72) / pw.getXdpi();
		y_mm = (y * 72) / pw.getXdpi();

		sbuff = new StringBuffer();
		sbuff.append("L ");
		sbuff.append(str = docext.svg_coord(x_mm));
		J2C.pdfFree(str);
		sbuff.append(" ");
		sbuff.append(str = docext.svg_coord(y_mm));
		J2C.pdfFree(str);
		
		str = sbuff.toString();

		docext.snbd_update_string(pw, str);
		J2C.pdfFree(str);
		J2C.pdfFree(sbuff);

		return (0);
	}

	/**
	 * Appends a cubic "C" command made of two control points and an end point. Each of the six
	 * values is scaled from device units to points as in moveTo.
	 */
	static int curveTo(SNBD_EXTSTREAM pw, double x1, double y1, double x2,
			double y2, double x3, double y3) {
		StringBuffer sbuff = null;
		String str = null;
		double x1_mm = 0.0, y1_mm = 0.0;
		double x2_mm = 0.0, y2_mm = 0.0;
		double x3_mm = 0.0, y3_mm = 0.0;

		x1_mm = (x1 * 72) / pw.getXdpi();
		y1_mm = (y1 * 72) / pw.getXdpi();
		x2_mm = (x2 * 72) / pw.getXdpi();
		y2_mm = (y2 * 72) / pw.getXdpi();
		x3_mm = (x3 * 72) / pw.getXdpi();
		y3_mm = (y3 * 72) / pw.getXdpi();

		sbuff = new StringBuffer();
		sbuff.append("C ");

		sbuff.append(str = docext.svg_coord(x1_mm));
		J2C.pdfFree(str);
		sbuff.append(" ");
		sbuff.append(str = docext.svg_coord(y1_mm));
		J2C.pdfFree(str);
		sbuff.append(" ");
		sbuff.append(str = docext.svg_coord(x2_mm));
		J2C.pdfFree(str);
		sbuff.append(" ");
		sbuff.append(str = docext.svg_coord(y2_mm));
		J2C.pdfFree(str);
		sbuff.append(" ");
		sbuff.append(str = docext.svg_coord(x3_mm));
		J2C.pdfFree(str);
		sbuff.append(" ");
		sbuff.append(str = docext.svg_coord(y3_mm));
		J2C.pdfFree(str);

		str = sbuff.toString();

		docext.snbd_update_string(pw, str);
		J2C.pdfFree(str);
		J2C.pdfFree(sbuff);

		return (0);
	}

	/**
	 * Records the current path as a clipPath and stores its id in the first free slot of the
	 * stream's clip id table. It returns that slot's index, or 0 when nothing is written. Other
	 * code reads the table until it finds a zero entry, which is why the search stops one slot
	 * before the end and the last slot is left at zero.
	 */
	static int writeClipPath(SNBD_EXTSTREAM pw, int clip_rule) {

		StringBuffer sbuff = null;
		String str = null;
		int i = 0;

		// Without a path id there is nothing for the use element to reference, so nothing is
		// written.
		if (pw.getPath_id() == 0)
			return 0;

		while ((i < pw.getClip_id().length - 1) && (pw.getClip_id()[i] != 0))
			i++;

		// When every slot except the last one is taken, the clip is dropped and the terminating
		// zero stays in place.
		if (i >= pw.getClip_id().length - 1)
			return 0;

		// The clip id is the current itpos. finishFillPath, drawText and drawImage point at this
		// clipPath element with "url(#IDn)".
		pw.getClip_id()[i] = pw.getItpos();

		str = new String("<defs>");
		docext.snbd_update_string(pw, str);

		sbuff = new StringBuffer();
		sbuff.append("<clipPath id=\"ID");
		sbuff.append(pw.getClip_id()[i]);
		sbuff.append("\">");

		J2C.pdfFree(str);
		str = sbuff.toString();
		docext.snbd_update_string(pw, str);
		J2C.pdfFree(str);
		J2C.pdfFree(sbuff);

		/* Write path to clipPath. */
		sbuff = new StringBuffer();
		// The clipPath does not copy the path's commands; it references the path already written
		// in defs through a use element.
		sbuff.append("<use xlink:href=\"#ID");
		sbuff.append(pw.getPath_id());
		sbuff.append("\"");
		// A clip_rule of 0 selects even-odd; every other value selects nonzero.
		if (clip_rule == 0) 
			sbuff.append(" clip-rule=\"evenodd\"");
		else
			sbuff.append(" clip-rule=\"nonzero\"");
		sbuff.append("/>");
		str = sbuff.toString();
		docext.snbd_update_string(pw, str);
		J2C.pdfFree(str);
		J2C.pdfFree(sbuff);

		str = new String("</clipPath>");
		docext.snbd_update_string(pw, str);
		J2C.pdfFree(str);

		str = new String("</defs>");
		docext.snbd_update_string(pw, str);
		J2C.pdfFree(str);

		return (i);
	}

	/**
	 * Closes a path definition opened by beginPath without drawing it. The quote ends the d
	 * attribute, "/>" ends the path element, and "</defs>" ends the definition.
	 */
	static int endPath(SNBD_EXTSTREAM pw) {

		String str = null;

		str = new String("\"");
		docext.snbd_update_string(pw, str);
		J2C.pdfFree(str);

		str = new String("/>");
		docext.snbd_update_string(pw, str);
		J2C.pdfFree(str);

		str = new String("</defs>");
		docext.snbd_update_string(pw, str);
		J2C.pdfFree(str);

		return (0);
	}

	/**
	 * Closes an open text group together with its clip groups.
	 */
	static void closeTextGroup(SNBD_EXTSTREAM pw) {

		// Nothing is written unless drawText left a text group open.
		if (pw.getStart_text() != 0) {

			String str = new String("</g>");
			int i = 0;
			// One "</g>" is written per clip id, plus one for the style group, matching the tags
			// drawText opened. For example, two clip ids give three closing tags. The loop depends
			// on a zero entry ending the table.
			if (pw.getClip_id()[0] != 0) {
				while (pw.getClip_id()[i] != 0) {
					docext.snbd_update_string(pw, str);
					i++;
				}
			}
			docext.snbd_update_string(pw, str);
			J2C.pdfFree(str);

			// Clearing the flag makes the next drawText open a new group with the font and clip
			// settings in effect at that time.
			pw.setStart_text(0);
		}
	}

	/**
	 * Writes the buffer Base64 encoded, flushing after at most 100 lines of
	 * 19 chunks.
	 */
	static int encodeBase64(SNBD_EXTSTREAM pw, byte[] buff, int len) {

		// tmpbuff holds the output of one pass. A pass is at most 100 lines of 19 four-character
		// groups, which is 7600 characters, plus up to four more for the closing group. So 7620
		// bytes is always enough, whatever the value of len.
		byte[] BASE64 = new byte[96];
		String tmp = null;
		byte[] tmpbuff = new byte[7620];

		tmp = new String(
				"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
		// This deprecated String.getBytes form copies the low byte of each char, which is enough
		// for this ASCII alphabet.
		tmp.getBytes(0, 64, BASE64, 0);

		// Encode the byte string in Base64 format
		int encPtr = 0; // Encoded idx
		int wracc = 0; // 24 bit # used to hold the 3 bytes
		int nwritten = 0; // # of bytes read
		// encPtr is reset at the start of each pass, so tmpbuff is reused and snbd_update_buff
		// flushes only what this pass produced. A len of 0 skips the loop and writes nothing.
		while (nwritten < len) {
			encPtr = 0;
			for (int lines = 0; lines < 100; lines++) {
				int llen = 0; // Current line length
				while (llen < 19) {
					// Read in a chunk of bytes to wracc (24 bits)
					wracc = ((buff[nwritten] & 0xFF) << 16)
							+ ((buff[nwritten + 1] & 0xFF) << 8)
							+ (buff[nwritten + 2] & 0xFF);
					nwritten += 3;

					// Convert into 4 bytes
					tmpbuff[encPtr++] = BASE64[(wracc >> 18) & 0x3F];
					tmpbuff[encPtr++] = BASE64[(wracc >> 12) & 0x3F];
					tmpbuff[encPtr++] = BASE64[(wracc >> 6) & 0x3F];
					tmpbuff[encPtr++] = BASE64[(wracc) & 0x3F];

					// The loop continues while more than three bytes remain after the current
					// chunk. When three or fewer remain, they are read into wracc as one last
					// group and the line ends. For example, with len 7 the chunks at offsets 0 and
					// 3 are encoded; nwritten then reaches 6, which is not below 4, so byte 6
					// alone forms the final group, giving 12 characters in all.
					if (nwritten < len - 3) {
						llen++;
						continue;
					}

					// Last chunk: encode the remaining bytes
					if (nwritten < len) {
						wracc = (buff[nwritten++] & 0xFF) << 16;
					}
					if (nwritten < len) {
						wracc += (buff[nwritten++] & 0xFF) << 8;
					}
					if (nwritten < len) {
						wracc += (buff[nwritten++] & 0xFF);
					}
					tmpbuff[encPtr++] = BASE64[(wracc >> 18) & 0x3F];
					tmpbuff[encPtr++] = BASE64[(wracc >> 12) & 0x3F];
					tmpbuff[encPtr++] = BASE64[(wracc >> 6) & 0x3F];
					tmpbuff[encPtr++] = BASE64[(wracc) & 0x3F];
					break;
				}
				// Leaving the line loop once all input is used ends the pass early, and the flush
				// below writes only encPtr characters.
				if (nwritten >= len)
					break;
			}

			docext.snbd_update_buff(pw, tmpbuff, encPtr);
		}

		J2C.pdfFree(tmpbuff);
		J2C.pdfFree(BASE64);
		J2C.pdfFree(tmp);
		return (0);
	}

	/**
	 * Closes the path definition and draws it with the current fill and
	 * stroke settings inside the clip groups.
	 */
	static int finishFillPath(SNBD_EXTSTREAM pw) {

		StringBuffer sbuff = null;
		String str = null;
		double ilw = 1.0;

		// A path still open from beginPath is closed here the same way endPath closes it, so the
		// definition is complete before the use element below refers to it.
		if (pw.getBegin_path() != 0) {

			sbuff = new StringBuffer();
			sbuff.append("\"/>");

			str = sbuff.toString();
			docext.snbd_update_string(pw, str);
			J2C.pdfFree(str);
			J2C.pdfFree(sbuff);

			sbuff = new StringBuffer();
			sbuff.append("</defs>");
			str = sbuff.toString();
			docext.snbd_update_string(pw, str);
			J2C.pdfFree(str);
			J2C.pdfFree(sbuff);
		}

		// One group is opened per clip id, nested so that the drawing is cut by every clip. When
		// there are no clips, a single plain group is opened instead, so the closing code below
		// can always write a matching number of tags.
		if (pw.getClip_id()[0] != 0) {

			int i = 0;
			while (pw.getClip_id()[i] != 0) {

				sbuff = new StringBuffer();
				sbuff.append("<g ");
				sbuff.append("clip-path=\"url(#ID");
				sbuff.append(pw.getClip_id()[i]);
				sbuff.append(")\">");
				str = sbuff.toString();
				docext.snbd_update_string(pw, str);

				J2C.pdfFree(str);
				J2C.pdfFree(sbuff);
				i++;
			}
		} else {
			sbuff = new StringBuffer();
			sbuff.append("<g>");
			str = sbuff.toString();
			docext.snbd_update_string(pw, str);
			J2C.pdfFree(str);
			J2C.pdfFree(sbuff);
		}

		// The line width is already in points from applyGraphicsState and is used as it is.
		if (pw.getCur_line_width() != 1.0)
			ilw = pw.getCur_line_width();
		// An opacity of exactly 2 is replaced by 0.3 and stored back on the stream. drawImage and
		// later paths therefore read 0.3, not 2.
		if (pw.getOpacity_fill() == 2) 
			pw.setOpacity_fill(0.3);

		sbuff = new StringBuffer();
		sbuff.append("<g style=\"");
		// fill_path selects how the path is painted. 1 fills even-odd, 4 fills nonzero, 2 strokes
		// only with fill none, 3 fills nonzero and also strokes, and 5 strokes and fills even-odd.
		// A stroke width or opacity is written only when it differs from 1, which is the SVG
		// default.
		if (pw.getFill_path() == 1) {
			sbuff.append("fill-rule:evenodd; fill: rgb(");
			sbuff.append(pw.getFill_red());
			sbuff.append(",");
			sbuff.append(pw.getFill_green());
			sbuff.append(",");
			sbuff.append(pw.getFill_blue());
			sbuff.append(");");
			if (pw.getOpacity_fill() < 1) {
				sbuff.append("fill-opacity:");
				sbuff.append(str = docext.svg_coord(pw.getOpacity_fill()));
				J2C.pdfFree(str);
				sbuff.append(";");
			}
			sbuff.append("\">");
			str = sbuff.toString();
			docext.snbd_update_string(pw, str);
			J2C.pdfFree(str);
		} else if (pw.getFill_path() == 4) {
			sbuff.append("fill-rule:nonzero; fill: rgb(");
			sbuff.append(pw.getFill_red());
			sbuff.append(",");
			sbuff.append(pw.getFill_green());
			sbuff.append(",");
			sbuff.append(pw.getFill_blue());
			sbuff.append(");");
			if (pw.getOpacity_fill() < 1) {
				sbuff.append("fill-opacity:");
				sbuff.append(str = docext.svg_coord(pw.getOpacity_fill()));
				J2C.pdfFree(str);
				sbuff.append(";");
			}
			sbuff.append("\">");
			str = sbuff.toString();
			docext.snbd_update_string(pw, str);
			J2C.pdfFree(str);
		} else if (pw.getFill_path() == 2) {
			sbuff.append("fill-rule:nonzero; fill: none;");

			// A width of 1.0 is left out because 1 is SVG's default stroke width.
			if (ilw != 1.0) {
				sbuff.append("stroke-width:");
				sbuff.append(str = docext.svg_coord(ilw));
				J2C.pdfFree(str);
				sbuff.append(";");
			}

			if (pw.getOpacity_stroke() < 1) {
				sbuff.append("stroke-opacity:");
				sbuff.append(str = docext.svg_coord(pw.getOpacity_stroke()));
				J2C.pdfFree(str);
				sbuff.append(";");
			}

			sbuff.append(" stroke: ");
			sbuff.append("rgb(");
			sbuff.append(pw.getStroke_red());
			sbuff.append(", ");
			sbuff.append(pw.getStroke_green());
			sbuff.append(", ");
			sbuff.append(pw.getStroke_blue());
			sbuff.append(");\">");

			str = sbuff.toString();
			docext.snbd_update_string(pw, str);
			J2C.pdfFree(str);
		} else if (pw.getFill_path() == 3) {
			sbuff.append("fill-rule:nonzero; fill: rgb(");
			sbuff.append(pw.getFill_red());
			sbuff.append(",");
			sbuff.append(pw.getFill_green());
			sbuff.append(",");
			sbuff.append(pw.getFill_blue());
			sbuff.append(");");

			if (ilw != 1.0) {
				sbuff.append("stroke-width:");
				sbuff.append(str = docext.svg_coord(ilw));
				J2C.pdfFree(str);
				sbuff.append(";");
			}

			if (pw.getOpacity_stroke() < 1) {
				sbuff.append("stroke-opacity:");
				sbuff.append(str = docext.svg_coord(pw.getOpacity_stroke()));
				J2C.pdfFree(str);
				sbuff.append(";");
			}

			if (pw.getOpacity_fill() < 1) {
				sbuff.append("fill-opacity:");
				sbuff.append(str = docext.svg_coord(pw.getOpacity_fill()));
				J2C.pdfFree(str);
				sbuff.append(";");
			}

			// The fill part and the stroke part are written as two separate strings. The stroke
			// part ends with the closing quote of the style attribute and the end of the group's
			// opening tag.
			str = sbuff.toString();
			docext.snbd_update_string(pw, str);
			J2C.pdfFree(str);
			J2C.pdfFree(sbuff);

			sbuff = new StringBuffer();
			sbuff.append(" stroke: ");
			sbuff.append("rgb(");
			sbuff.append(pw.getStroke_red());
			sbuff.append(", ");
			sbuff.append(pw.getStroke_green());
			sbuff.append(", ");
			sbuff.append(pw.getStroke_blue());
			sbuff.append(");\">");

			str = sbuff.toString();
			docext.snbd_update_string(pw, str);
			J2C.pdfFree(str);

		} else if (pw.getFill_path() == 5) {

			sbuff.append("stroke: ");
			sbuff.append("rgb(");
			sbuff.append(pw.getStroke_red());
			sbuff.append(", ");
			sbuff.append(pw.getStroke_green());
			sbuff.append(", ");
			sbuff.append(pw.getStroke_blue());
			sbuff.append(");");

			if (ilw != 1.0) {
				sbuff.append("stroke-width:");
				sbuff.append(str = docext.svg_coord(ilw));
				J2C.pdfFree(str);
				sbuff.append(";");
			}

			if (pw.getOpacity_stroke() < 1) {
				sbuff.append("stroke-opacity:");
				sbuff.append(str = docext.svg_coord(pw.getOpacity_stroke()));
				J2C.pdfFree(str);
				sbuff.append(";");
			}

			if (pw.getOpacity_fill() < 1) {
				sbuff.append("fill-opacity:");
				sbuff.append(str = docext.svg_coord(pw.getOpacity_fill()));
				J2C.pdfFree(str);
				sbuff.append(";");
			}

			str = sbuff.toString();
			docext.snbd_update_string(pw, str);
			J2C.pdfFree(str);
			J2C.pdfFree(sbuff);

			// In mode 5 the order is reversed: stroke first, then an even-odd fill whose string
			// closes the style attribute.
			sbuff = new StringBuffer();
			sbuff.append("fill-rule:evenodd; fill: rgb(");
			sbuff.append(pw.getFill_red());
			sbuff.append(",");
			sbuff.append(pw.getFill_green());
			sbuff.append(",");
			sbuff.append(pw.getFill_blue());
			sbuff.append(");\">");

			str = sbuff.toString();
			docext.snbd_update_string(pw, str);
			J2C.pdfFree(str);
		}

		J2C.pdfFree(sbuff);

		// The path itself is drawn by a use element that points at its definition, so it takes the
		// fill and stroke set on the enclosing style group.
		sbuff = new StringBuffer();
		sbuff.append("<use xlink:href=\"#ID");
		sbuff.append(pw.getPath_id());
		sbuff.append("\"/>");
		str = sbuff.toString();

		docext.snbd_update_string(pw, str);
		J2C.pdfFree(str);
		J2C.pdfFree(sbuff);

		// Clearing begin_path stops a later call from closing the same definition a second time.
		pw.setBegin_path(0);
		// Closes the style group first, then the groups opened above: one per clip id, or the
		// single plain group.
		sbuff = new StringBuffer();
		sbuff.append("</g>");
		str = sbuff.toString();
		docext.snbd_update_string(pw, str);
		J2C.pdfFree(str);
		J2C.pdfFree(sbuff);
		if (pw.getClip_id()[0] != 0) {
			int i = 0;

			while (pw.getClip_id()[i] != 0) {
				sbuff = new StringBuffer();
				sbuff.append("</g>");
				str = sbuff.toString();
				docext.snbd_update_string(pw, str);
				J2C.pdfFree(str);
				J2C.pdfFree(sbuff);
				i++;
			}
		} else {

			sbuff = new StringBuffer();
			sbuff.append("</g>");
			str = sbuff.toString();
			docext.snbd_update_string(pw, str);
			J2C.pdfFree(str);
			J2C.pdfFree(sbuff);
		}

		return (0);
	}

	/**
	 * Copies the fill and stroke state into the stream and converts the line
	 * width to points.
	 */
	static int applyGraphicsState(PdfRenderState pr) {

		// drawText and drawImage read some of these PdfRenderState fields directly: dataLength,
		// pageNumber and flags as the fill color, and objectNumber, generation and resourceCount
		// as the stroke color. Changing this mapping means changing those readers as well.
		SNBD_EXTSTREAM pw = pr.extStream;
		pw.setBegin_path(pr.fillColorIndex);
		pw.setFill_path(pr.clipDepth);
		pw.setFill_red(pr.dataLength);
		pw.setFill_green(pr.pageNumber);
		pw.setFill_blue(pr.flags);
		pw.setStroke_red(pr.objectNumber);
		pw.setStroke_green(pr.generation);
		pw.setStroke_blue(pr.resourceCount);
		double cur_line_width = pr.miterLimit;
		pw.setOpacity_fill(pr.skew);
		pw.setOpacity_stroke(pr.angle);
		// A positive miterLimit is multiplied by leading and by textX, or by advance when textX is
		// 0. The product is truncated to an integer, made positive, and raised to 1 if it became
		// 0. For example, 2 × 1.5 × 1 = 3, which at 144 dpi is stored as 3 × 72 / 144 = 1.5
		// points; 0.4 truncates to 0 and becomes 1. A miterLimit of zero or less skips these steps
		// and is converted unchanged.
		if (pr.miterLimit > 0.0) {
			if (pr.textX != 0.0)
				cur_line_width = (int) (pr.miterLimit * pr.leading * pr.textX);
			else
				cur_line_width = (int) (pr.miterLimit * pr.leading * pr.advance);
			if (cur_line_width < 0)
				cur_line_width *= -1;
			if (cur_line_width == 0)
				cur_line_width = 1;
		}
		pw.setCur_line_width((cur_line_width * 72) / pw.getXdpi());
		return 0;
	}

	/**
	 * Maps a nibble (0-15) to its upper-case hex digit.
	 */
	public static char toHex(char nibb) {
		char retval = 0;

		// A value outside 0-15 matches no case and returns char 0.
		switch (nibb) {
		case 0:
			retval = '0';
			break;
		case 1:
			retval = '1';
			break;
		case 2:
			retval = '2';
			break;
		case 3:
			retval = '3';
			break;
		case 4:
			retval = '4';
			break;
		case 5:
			retval = '5';
			break;
		case 6:
			retval = '6';
			break;
		case 7:
			retval = '7';
			break;
		case 8:
			retval = '8';
			break;
		case 9:
			retval = '9';
			break;
		case 10:
			retval = 'A';
			break;
		case 11:
			retval = 'B';
			break;
		case 12:
			retval = 'C';
			break;
		case 13:
			retval = 'D';
			break;
		case 14:
			retval = 'E';
			break;
		case 15:
			retval = 'F';
			break;
		}
		return retval;
	}

	/**
	 * Picks the SVG font family for the current PDF font name.
	 */
	final static String fontFamily(final PdfRenderState pr) {

		// When imageBuffer is set, dataBuffer is returned as a String unchanged, decoded with the
		// platform default charset. A null dataBuffer falls back to Arial.
		if (pr.imageBuffer != null)
			return new String(pr.dataBuffer);
		else if (pr.dataBuffer == null)
			return "Arial";
		else {
			// tmp is a cleaned copy of the name that is returned only when no known family
			// matches. Each byte is masked to 7 bits and each '-' after the first byte becomes a
			// space, so "Foo-Bold" becomes "Foo Bold". At most 99 bytes are copied, leaving room
			// for the terminating zero.
			byte[] tmp = new byte[100];
			int i = 0, j = 0;
			for (i = 0; i < 99; i++)
				tmp[i] = 0;
			
			i = 0;
			tmp[j++] = (byte)(pr.dataBuffer[i++]&0x7F);	
				
			while ((i < J2C.pdfGetStringLen(pr.dataBuffer)) && (j < tmp.length - 1)) {
				if(pr.dataBuffer[i] == '-'){
					tmp[j++] = ' ';
					i++;
				}
				else
					tmp[j++] = (byte)(pr.dataBuffer[i++]&0x7F);
			}
			tmp[j] = 0;

			// A false result from matchesStringAt counts as a match here, so every negated test
			// below is a hit. MetaPlus is tested only at offset 0.
			if (!PDFCommon.matchesStringAt(pr.dataBuffer, 0, -1, "MetaPlus"))
				return "Arial Narrow";

			i = 0;
			// The other names are tried at every offset, and at each offset in the order listed,
			// so the earliest position with any match decides the result. For example,
			// "ABCDEF+Helvetica" matches nothing at offsets 0 to 6, matches Helvetica at offset 7,
			// and returns Arial.
			while (i < J2C.pdfGetStringLen(pr.dataBuffer)) {

				if (!PDFCommon.matchesStringAt(pr.dataBuffer, i, -1, "Times"))
					return "Times New Roman";
				else if (!PDFCommon.matchesStringAt(pr.dataBuffer, i, -1,
						"Free3of9")) {
					pr.xrefOffset = 0;
					return "Free 3 of 9";
				} else if (!PDFCommon.matchesStringAt(pr.dataBuffer, i, -1,
						"Symbol"))
					return "Lucida";
				else if (!PDFCommon.matchesStringAt(pr.dataBuffer, i, -1,
						"Wingdings")
						&& PDFCommon.matchesStringAt(pr.dataBuffer, i, -1, "Wingdings2")
						&& PDFCommon.matchesStringAt(pr.dataBuffer, i, -1, "Wingdings3")) {
					final String tmpStr = "Wingdings";
					// Character codes 4 to 1023 are remapped to code + 61440, which is 0xF000
					// higher. Names starting with Wingdings2 or Wingdings3 skip this branch and
					// reach their own.
					for (int q = 4; q < 1024; q++)
						pr.currentMatrix.mapChar(q, q + 61440);
					return tmpStr;
				} else if (!PDFCommon.matchesStringAt(pr.dataBuffer, i, -1,
						"Wingdings2")) {
					final String tmpStr = "Wingdings 2";
					// Wingdings 2 and Wingdings 3 apply the same remap of codes 4 to 1023 as plain
					// Wingdings.
					for (int q = 4; q < 1024; q++)
						pr.currentMatrix.mapChar(q, q + 61440);
					return tmpStr;
				} else if (!PDFCommon.matchesStringAt(pr.dataBuffer, i, -1,
						"Wingdings3")) {
					final String tmpStr = "Wingdings 3";
					for (int q = 4; q < 1024; q++)
						pr.currentMatrix.mapChar(q, q + 61440);
					return tmpStr;
				} else if (!PDFCommon.matchesStringAt(pr.dataBuffer, i, -1,
						"Helvetica"))
					return "Arial";
				else if (!PDFCommon.matchesStringAt(pr.dataBuffer, i, -1,
						"Myriad"))
					return "Helvetica";
				else if (!PDFCommon.matchesStringAt(pr.dataBuffer, i, -1,
						"Courier"))
					return "Courier New";
				else if (!PDFCommon.matchesStringAt(pr.dataBuffer, i, -1,
						"Arial"))
					return "Arial";
				

				i++;
			}

			// No known name matched, so the cleaned copy is returned. Its unused bytes stay zero,
			// and drawText's trim removes them, because trim strips characters at or below a
			// space.
			return new String(tmp);
		}
	}

	/**
	 * Draws one character as an SVG text element, opening the text group
	 * with the font settings first if none is open.
	 */
	static int drawText(PdfRenderState pr, double x, double y, byte[] buff,
			boolean forNext, double width, double nxtWidth) {

		String str1 = null;
		StringBuffer sbuff = null;
		SNBD_EXTSTREAM pw = pr.extStream;
		sbuff = new StringBuffer();
		// The group is opened once per run of characters. start_text stays 1 until closeTextGroup
		// or finishText runs, so each following character reuses the same font group and clip
		// groups.
		if (pw.getStart_text() == 0) {
			if (pr.fillColorIndex != 0)
				FontCreator.applyTextState(pr);

			// The clip groups are opened outside the style group. closeTextGroup and finishText
			// close one tag per clip id plus one for the style group to match.
			if (pw.getClip_id()[0] != 0) {

				int i = 0;

				while (pw.getClip_id()[i] != 0) {
					sbuff = new StringBuffer();
					sbuff.append("<g ");
					sbuff.append("clip-path=\"url(#ID");
					sbuff.append(pw.getClip_id()[i]);
					sbuff.append(")\">");
					str1 = sbuff.toString();
					docext.snbd_update_string(pw, str1);

					J2C.pdfFree(str1);
					J2C.pdfFree(sbuff);
					i++;
				}
				sbuff = new StringBuffer();
			}

			sbuff.append("<g");
			str1 = sbuff.toString();

			docext.snbd_update_string(pw, str1);
			J2C.pdfFree(str1);
			J2C.pdfFree(sbuff);

			sbuff = new StringBuffer();

			sbuff.append("style=\"font-family: ");
			int n = 0;

			// The font name in pr.dataBuffer is cut in place at the first NUL, space or '-', or at
			// byte 32, so fontFamily sees only the base name. For example, "Times-Bold" becomes
			// "Times" and maps to Times New Roman. The cut remains in the buffer after this call.
			while ((pr.dataBuffer[n] != 0) && (n < 32)
					&& (pr.dataBuffer[n] != ' ') && pr.dataBuffer[n] != '-')
				n++;

			pr.dataBuffer[n] = 0;

			str1 = fontFamily(pr);

			// The font size is three quarters of fillRule, scaled by 72 over the x dpi and made
			// positive. For example, a fillRule of 16 at 72 dpi gives 12pt.
			double font_height_mm = (pr.fillRule * 3 / 4);
			font_height_mm = (font_height_mm * 72) / pw.getXdpi();
		
			if(font_height_mm < 0)
				font_height_mm *= -1;
					
			// trim removes the zero padding fontFamily can return. The replacements escape
			// characters that would otherwise break the quoted style attribute.
			sbuff.append(str1.trim().replace("&", "&amp;")
					.replace("\"", "&quot;").replace("<", "&lt;"));
			J2C.pdfFree(str1);
			sbuff.append("; font-size: ");
			sbuff.append(str1 = docext.svg_coord(font_height_mm));
			J2C.pdfFree(str1);
			sbuff.append("pt;");

			// A value of 700 or more is treated as bold, which matches the CSS numeric weight for
			// bold.
			if (pr.streamIndex >= 700) {
				// process bold here
				sbuff.append(" font-weight: bold;");
			}
			
			if (pr.headerOffset != 0) {
				// process italic here
				sbuff.append(" font-style: italic;");
			}
			
			if (pr.skew < 1) {
				sbuff.append(" opacity: ");
				sbuff.append(str1 = docext.svg_coord(pr.skew));
				J2C.pdfFree(str1);
				sbuff.append(";");
			}
			
			sbuff.append("\">");
			
			str1 = sbuff.toString();

			docext.snbd_update_string(pw, str1);

			J2C.pdfFree(str1);

			J2C.pdfFree(sbuff);
			
			sbuff = new StringBuffer();
			pw.setStart_text(1);
		}

		double x_mm = 0.0, y_mm = 0.0;
		x_mm = (x * 72) / pw.getXdpi();
		y_mm = (y * 72) / pw.getXdpi();

		// The text color is chosen three ways. A bufferSize of 1 draws outlined glyphs in the
		// stroke color with no fill. A fill color of 0,0,0 writes a bare text tag and relies on
		// SVG's default black. Any other color is set as the fill.
		if (pr.bufferSize == 1) {
			sbuff.append("<text style=\"fill:none;stroke:rgb(");
			sbuff.append(pr.objectNumber);
			sbuff.append(",");
			sbuff.append(pr.generation);
			sbuff.append(",");
			sbuff.append(pr.resourceCount);
			sbuff.append(");\"");
		}
		else if((pr.dataLength == 0) && (pr.pageNumber == 0) && (pr.flags == 0))
			sbuff.append("<text");
		else {
			sbuff.append("<text style=\"fill:rgb(");
			sbuff.append(pr.dataLength);
			sbuff.append(",");
			sbuff.append(pr.pageNumber);
			sbuff.append(",");
			sbuff.append(pr.flags);
			sbuff.append(");\"");
		}
	
		/*
		 * If the text should be compressed
		 */
		
		if (nxtWidth == 0)
			nxtWidth = width;

		// Compression is taken from one of two sources. A clipHeight between 0 and 100 gives a
		// horizontal scale of clipHeight/100. Otherwise, when nxtWidth exceeds width by more than
		// 0.001, the scale is width/nxtWidth, so 9 over 10 gives 0.9. In both cases x and y are
		// set to 0 and the position moves into the matrix translation, so the scale does not shift
		// the glyph's start point.
		if ((pr.clipHeight < 100) && (pr.clipHeight > 0) && pr.fontMatrixScale == 0) {
			double scaleX = pr.clipHeight/ 100;
			
			sbuff.append(" x=");
			sbuff.append(str1 = docext.svg_coord_quoted(0.0));
			J2C.pdfFree(str1);
			sbuff.append(" y=");
			sbuff.append(str1 = docext.svg_coord_quoted(0.0));
			J2C.pdfFree(str1);
			sbuff.append(" transform=\"matrix(");
			sbuff.append(str1 = docext.svg_coord(scaleX));
			J2C.pdfFree(str1);
			sbuff.append(",0,0,1,");
			sbuff.append(str1 = docext.svg_coord(x_mm));
			J2C.pdfFree(str1);
			sbuff.append(" ,");
			sbuff.append(str1 = docext.svg_coord(y_mm));
			J2C.pdfFree(str1);
			sbuff.append(")\"");
		
		} else {
			if (((nxtWidth - width) > .001) && pr.fontMatrixScale == 0) {
				double scaleX = width / nxtWidth;

				sbuff.append(" x=");
				sbuff.append(str1 = docext.svg_coord_quoted(0.0));
				J2C.pdfFree(str1);
				sbuff.append(" y=");
				sbuff.append(str1 = docext.svg_coord_quoted(0.0));
				J2C.pdfFree(str1);
				sbuff.append(" transform=\"matrix(");
				sbuff.append(str1 = docext.svg_coord(scaleX));
				J2C.pdfFree(str1);
				sbuff.append(",0,0,1,");
				sbuff.append(str1 = docext.svg_coord(x_mm));
				J2C.pdfFree(str1);
				sbuff.append(" ,");
				sbuff.append(str1 = docext.svg_coord(y_mm));
				J2C.pdfFree(str1);
				sbuff.append(")\"");

			} else if(pr.fontMatrixScale != 0){
				
				// A nonzero fontMatrixScale rotates the glyph by the negated value around its own
				// x,y point, and the glyph is not compressed.
				sbuff.append(" x=");
				sbuff.append(str1 = docext.svg_coord_quoted((x_mm)));
				J2C.pdfFree(str1);
				
				sbuff.append(" y=");
				sbuff.append(str1 = docext.svg_coord_quoted((y_mm)));
				J2C.pdfFree(str1);
				
				sbuff.append(" transform=\"rotate(");
				sbuff.append(str1 = docext.svg_coord(-(pr.fontMatrixScale)));
				J2C.pdfFree(str1);
				
				sbuff.append(","); 
				sbuff.append(str1 = docext.svg_coord(x_mm));
				J2C.pdfFree(str1);
				
				sbuff.append(","); 
				sbuff.append(str1 = docext.svg_coord(y_mm));
				J2C.pdfFree(str1);
				
				sbuff.append(")\"");
			} else {
				// With no scale and no rotation, the position is written as plain x and y
				// attributes.
				sbuff.append(" x=");
				sbuff.append(str1 = docext.svg_coord_quoted(x_mm));
				J2C.pdfFree(str1);
				sbuff.append(" y=");
				sbuff.append(str1 = docext.svg_coord_quoted(y_mm));
				J2C.pdfFree(str1);
			}
		}

		sbuff.append(">");
		byte[] char_code = new byte[10];
		int i = 0;

		// Two-byte codes become "&#x" plus four hex digits, with buff[1] written first as the high
		// byte. For example {0x41, 0x00} is not taken here, but {0x20, 0x01} gives "&#x0120;".
		if (buff[1] != 0) {
			int p = 0;
			char_code[p++] = '&';
			char_code[p++] = '#';
			char_code[p++] = 'x';
			// 0xFFFF, and control codes whose high byte is zero, are rewritten in place as a space
			// (0x0020), so the caller's buff array is changed as well.
			if ((buff[i] == (byte) 0xFF) && (buff[i + 1] == (byte) 0xFF)) {
				buff[i] = 0;
				buff[i + 1] = ' ';
			}
			/* replace control characters with a space */
			if ((buff[i] == 0) && ((buff[i + 1] & 0xFF) < 0x20)) {
				buff[i] = 0;
				buff[i + 1] = ' ';
			}
				
			char_code[p++] = (byte)SnbdUtil.toHex((char) ((buff[i + 1] >> 4) & 0xF));		
			char_code[p++] = (byte)SnbdUtil.toHex((char) (buff[i + 1] & 0xF));
			
			char_code[p++] = (byte)SnbdUtil.toHex((char) ((buff[i] >> 4) & 0xF));
			char_code[p++] = (byte)SnbdUtil.toHex((char) (buff[i] & 0xF));
				
			char_code[p++] = ';';
			str1 = new String(char_code, 0, p);
			sbuff.append(str1);
			J2C.pdfFree(str1);
		}

		else {
			// A single byte below 0x20 becomes a space. Bytes above 0x7F, '&' and '<' are then
			// written as two-digit hex references, so 0xE9 becomes "&#xE9;". Other ASCII bytes are
			// copied unchanged.
			if ((buff[0] & 0xFF) < 0x20)
				buff[0] = 0x20;

			i = 0;
			int j = 0;
			if (((buff[i] & 0xFF) > 0x7F) || (buff[i] == '&') || (buff[i] == '<')
					|| ((buff[i] & 0xFF) < 0x20)) {
				char_code[j++] = '&';
				char_code[j++] = '#';
				char_code[j++] = 'x';
				char_code[j++] = (byte)SnbdUtil.toHex((char) ((buff[i] >> 4) & 0xF));
				char_code[j++] = (byte)SnbdUtil.toHex((char) (buff[i] & 0xF));
				char_code[j++] = ';';
			}
			else
				if (buff[i] == 0)
				char_code[j++] = ' ';
			else
				char_code[j++] = buff[i];

			str1 = new String(char_code, 0, j);
			sbuff.append(str1);
			J2C.pdfFree(str1);
			
		}

		// Each call writes one text element holding one character. The enclosing group stays open
		// for the next character.
		sbuff.append("</text>");

		str1 = sbuff.toString();

		docext.snbd_update_string(pw, str1);
		
		J2C.pdfFree(str1);

		J2C.pdfFree(sbuff);
		J2C.pdfFree(char_code);

		return 0;
	}

	/**
	 * Draws an image as an embedded Base64 data URI, using an SVG mask for
	 * image masks and soft masks.
	 */
	static int drawImage(PdfRenderState pr, PdfImage i_data, Snowbnd pb, int ix,
			int iy, int i_trans_img_w_mm, int i_trans_img_h_mm) {

		byte[] mask_buff = null;
		int mask_len = 0;
		int[] maskRet = new int[1];
		String str1 = null;
		StringBuffer sbuff = null;
		byte[] ibuff = null;
		int ibuff_len = 0;
		boolean haveMatrix = false;
		double matrix_a = 0.0;
		double matrix_b = 0.0;
		double matrix_c = 0.0;
		double matrix_d = 0.0;
		double matrix_e = 0.0;
		double matrix_f = 0.0;
		SNBD_EXTSTREAM pw = pr.extStream;
		// When both textX and textY are nonzero, the image is placed by a matrix built from textX,
		// textY, advance and spacing. Its translation comes from wordSpacing minus scaleX and
		// charSpacing minus scaleY, with y flipped against the stream height and moved up by the
		// image height in points. The image is then drawn at 0,0 as a 1 by 1 box, so the matrix
		// alone sets its size and position.
		if ((pr.textX != 0.0) && (pr.textY != 0.0)) {
			matrix_a = pr.textX;
			matrix_b = -(pr.textY);
			matrix_c = -(pr.advance);
			matrix_d = pr.spacing;
			double diff_x = pr.wordSpacing - pr.scaleX;
			double diff_y = pr.charSpacing - pr.scaleY;
			diff_y = (pw.getHeight()) - diff_y - 1;
			diff_y -= i_trans_img_h_mm * 72.0 / pw.getXdpi();
			matrix_e = diff_x + pr.advance;
			matrix_f = diff_y + pr.textY;
			ix = iy = 0;
			haveMatrix = true;
		}
		// The fill color is read now for the rect of an image mask; blackFill later forces that
		// rect to black.
		int color_r = pr.dataLength;
		int color_g = pr.pageNumber;
		int color_b = pr.flags;

		// Any text group is closed so the image groups are not nested inside it.
		closeTextGroup(pw);

		// The soft mask is decoded into its own bitmap, given the same flips as the image,
		// inverted when needed, and saved. Its encoded data becomes the image inside the mask
		// element. Encoding 2 is decoded through FontCreator.loadFontImage; every other encoding
		// is decompressed from the raw data.
		if (i_data.softMask != null) {

			Snowbnd mask = null;

			if (i_data.softMask.encoding == 2) {
				mask = new Snowbnd();

				FontCreator.loadFontImage(i_data.softMask, mask);
			} else {
				mask = new Snowbnd();
				ByteArrayInputStream tmpbuff = new ByteArrayInputStream(
						i_data.softMask.data, 0, i_data.softMask.dataSize);
				DataInputStream stream = new DataInputStream(tmpbuff);
				mask.IMG_decompress_bitmap(stream, 0);
				J2C.pdfFree(tmpbuff);
				J2C.pdfFree(stream);
			}
			// A nonzero polarity keeps the mask as it is, and an imageMask of 1 reverses that
			// choice. For example, polarity 0 with imageMask 1 leaves the mask uninverted.
			boolean do_not_invert = (i_data.softMask.polarity != 0) ? true : false;
			if (i_data.softMask.imageMask == 1)
				do_not_invert = !do_not_invert;
			/*
			 * An image placed by its transformation matrix is not flipped here
			 */
			if (i_trans_img_w_mm < 0 && haveMatrix == false)
				mask.IMG_flip_bitmapx();

			if (i_trans_img_h_mm < 0 && haveMatrix == false)
				mask.IMG_flip_bitmapy();

			if (do_not_invert == false)
				mask.IMG_invert_bitmap();

			// A quarter-turn rotation is applied to the mask bitmap and then cleared on i_data.
			if ((i_data.rotation == 90) || (i_data.rotation == -90) || (i_data.rotation == 270)
					|| (i_data.rotation == -270)) {
				mask.IMG_rotate_bitmap(i_data.rotation * 100);
				i_data.rotation = 0;
			}

			mask_buff = mask.IMG_save_bitmap(-1, -1, 43, maskRet);
			mask.finalize();
			J2C.pdfFree(mask);
			mask = null;
			mask_len = maskRet[0];
			// A null save result returns the status left in maskRet[0], and nothing is written to
			// the stream.
			if (mask_buff == null){
				return maskRet[0];
			}
		}

		// A negative width or height without a matrix marks a mirrored placement: the bitmap is
		// flipped and the size made positive. When a matrix is used, the signs stay with the
		// matrix.
		if (i_trans_img_w_mm < 0  && haveMatrix == false) {
			pb.IMG_flip_bitmapx();
			i_trans_img_w_mm = -i_trans_img_w_mm;
		}

		if (i_trans_img_h_mm < 0 && haveMatrix == false) {
			pb.IMG_flip_bitmapy();
			i_trans_img_h_mm = -i_trans_img_h_mm;
		}

		// A 32-bit bitmap is promoted to 24 bits before it is saved.
		if (pb.getBitsPerPixel() == 32)
			pb.IMG_promote_24();

		// Format 13 is chosen only for encoding 1 without a soft mask, and its data is labeled
		// image/jpeg below. All other images use format 43, which is labeled image/png.
		if ((i_data.encoding == 1) && (i_data.softMask == null))
			ibuff = pb.IMG_save_bitmap(-1, -1, 13, maskRet);
		else
			ibuff = pb.IMG_save_bitmap(-1, -1, 43, maskRet);

		ibuff_len = maskRet[0];
		if (ibuff == null){
			return maskRet[0];
		}
		maskRet = null;
		double tlcx_mm = ix * 72.0 / pw.getXdpi();
		double tlcy_mm = iy * 72.0 / pw.getXdpi();

		double trans_img_w_mm = i_trans_img_w_mm * 72.0 / pw.getXdpi();
		double trans_img_h_mm = i_trans_img_h_mm * 72.0 / pw.getXdpi();

		// Sizes from 0 up to 1 point are raised to 1. With a matrix both sizes are fixed at 1,
		// because the matrix supplies the scale.
		if ((trans_img_h_mm >= 0) && (trans_img_h_mm < 1))
			trans_img_h_mm = 1;
		if ((trans_img_w_mm >= 0) && (trans_img_w_mm < 1))
			trans_img_w_mm = 1;

		if (haveMatrix == true) {
			trans_img_w_mm = 1;
			trans_img_h_mm = 1;
		}

		// itemId is captured before the Base64 writes move itpos, so the mask element and the
		// url(#mask...) reference use the same number.
		int itemId = pw.getItpos();

		// For masked images, the next image element goes inside a mask definition instead of
		// directly on the page. The mask box runs from 0,0 to the image size.
		if (i_data.imageMask != 0 || i_data.softMask != null) {
			sbuff = new StringBuffer();
			sbuff.append("<defs>");
			str1 = sbuff.toString();
			docext.snbd_update_string(pw, str1);
			J2C.pdfFree(str1);
			J2C.pdfFree(sbuff);

			sbuff = new StringBuffer();
			sbuff.append("<mask id=\"mask");
			sbuff.append(itemId);
			sbuff.append("\"");
			
			sbuff.append(" x=");
			sbuff.append(str1 = docext.svg_coord_quoted((0.0)));
			J2C.pdfFree(str1);
			
			sbuff.append(" y=");
			sbuff.append(str1 = docext.svg_coord_quoted(0.0));
			J2C.pdfFree(str1);
			
			sbuff.append(" width=");
			sbuff.append(str1 = docext.svg_coord_quoted(trans_img_w_mm));
			J2C.pdfFree(str1);
			
			sbuff.append(" height=");
			sbuff.append(str1 = docext.svg_coord_quoted(trans_img_h_mm));
			J2C.pdfFree(str1);
			
			sbuff.append(">");

			str1 = sbuff.toString();
			docext.snbd_update_string(pw, str1);

			J2C.pdfFree(str1);
			J2C.pdfFree(sbuff);
		}

		// An unmasked image is wrapped in clip groups here. Masked images get their clip groups
		// later, around the element that uses the mask.
		if (i_data.imageMask == 0 && i_data.softMask == null) {
			int i = 0;
			if (pw.getClip_id()[0] != 0) {
				while (pw.getClip_id()[i] != 0) {
					sbuff = new StringBuffer();
					sbuff.append("<g ");
					sbuff.append("clip-path=\"url(#ID");
					sbuff.append(pw.getClip_id()[i]);
					sbuff.append(")\">");
					str1 = sbuff.toString();
					docext.snbd_update_string(pw, str1);

					J2C.pdfFree(str1);
					J2C.pdfFree(sbuff);
					i++;
				}
			} else {
				sbuff = new StringBuffer();
				sbuff.append("<g>");
				str1 = sbuff.toString();
				docext.snbd_update_string(pw, str1);

				J2C.pdfFree(str1);
				J2C.pdfFree(sbuff);
			}
		}
	
		sbuff = new StringBuffer();
		sbuff.append("<image");
		sbuff.append(" x=");
		sbuff.append(str1 = docext.svg_coord_quoted(tlcx_mm));
		J2C.pdfFree(str1);
		sbuff.append(" y=");
		sbuff.append(str1 = docext.svg_coord_quoted(tlcy_mm));
		sbuff.append(" preserveAspectRatio=\"none\"");
		J2C.pdfFree(str1);
		sbuff.append(" width=");
		sbuff.append(str1 = docext.svg_coord_quoted(trans_img_w_mm));
		J2C.pdfFree(str1);
		sbuff.append(" height=");
		sbuff.append(str1 = docext.svg_coord_quoted(trans_img_h_mm));
		J2C.pdfFree(str1);

		// The matrix is written on this image only when it is drawn directly. For masked images,
		// the rect or image that uses the mask carries the matrix instead.
		if ((haveMatrix == true) && (i_data.imageMask == 0 && i_data.softMask == null)) {
			sbuff.append(" transform=\"matrix(");
			sbuff.append(str1 = docext.svg_coord(matrix_a));
			J2C.pdfFree(str1);
			sbuff.append(",");
			sbuff.append(str1 = docext.svg_coord(matrix_b));
			J2C.pdfFree(str1);
			sbuff.append(",");
			sbuff.append(str1 = docext.svg_coord(matrix_c));
			J2C.pdfFree(str1);
			sbuff.append(",");
			sbuff.append(str1 = docext.svg_coord(matrix_d));
			J2C.pdfFree(str1);
			sbuff.append(",");
			sbuff.append(str1 = docext.svg_coord(matrix_e));
			J2C.pdfFree(str1);
			sbuff.append(",");
			sbuff.append(str1 = docext.svg_coord(matrix_f));
			J2C.pdfFree(str1);

			sbuff.append(")\"");
		}
		
		// A fill opacity other than 1, including the 0.3 that finishFillPath may have stored,
		// becomes the image opacity.
		if(pw.getOpacity_fill() != 1){
			sbuff.append(" opacity=");
			sbuff.append(str1 = docext.svg_coord_quoted(pw.getOpacity_fill()));
			J2C.pdfFree(str1);
		}
		
		sbuff.append(" xlink:href=\"data:image/");

		if ((i_data.encoding == 1) && (i_data.softMask == null))
			sbuff.append("jpeg;base64,");
		else
			sbuff.append("png;base64,");

		str1 = sbuff.toString();
		docext.snbd_update_string(pw, str1);

		J2C.pdfFree(str1);
		J2C.pdfFree(sbuff);
		pw.setItpos(pw.getItpos() - 1);
		// The Base64 data is streamed straight into the open href attribute. For a soft mask this
		// is the mask bitmap, which becomes the content of the mask; the image itself is written
		// later.
		if (i_data.softMask != null) {
			encodeBase64(pw, mask_buff, mask_len);
		} else
			encodeBase64(pw, ibuff, ibuff_len);

		pw.setItpos(pw.getItpos() - 1);

		sbuff = new StringBuffer();
		sbuff.append("\"/>");
		str1 = sbuff.toString();
		docext.snbd_update_string(pw, str1);

		J2C.pdfFree(str1);
		J2C.pdfFree(sbuff);

		if (i_data.imageMask == 0 && i_data.softMask == null) {
			int i = 0;
			if (pw.getClip_id()[0] != 0) {
				while (pw.getClip_id()[i] != 0) {
					sbuff = new StringBuffer();
					sbuff.append("</g>");
					str1 = sbuff.toString();
					docext.snbd_update_string(pw, str1);

					J2C.pdfFree(str1);

					J2C.pdfFree(sbuff);
					i++;
				}
			} else {
				sbuff = new StringBuffer();
				sbuff.append("</g>");
				str1 = sbuff.toString();
				docext.snbd_update_string(pw, str1);

				J2C.pdfFree(str1);
				J2C.pdfFree(sbuff);
			}
		}

		// For an image mask, after the mask definition is closed, a rect of the image's size
		// filled with the captured color is drawn through the mask inside its own clip groups. SVG
		// luminance masking shows the color where the mask is bright.
		if (i_data.imageMask != 0) {
			sbuff = new StringBuffer();
			sbuff.append("</mask>");
			str1 = sbuff.toString();
			docext.snbd_update_string(pw, str1);

			J2C.pdfFree(str1);

			J2C.pdfFree(sbuff);

			sbuff = new StringBuffer();
			sbuff.append("</defs>");
			str1 = sbuff.toString();
			docext.snbd_update_string(pw, str1);

			J2C.pdfFree(str1);

			J2C.pdfFree(sbuff);
			int i = 0;
			if (pw.getClip_id()[0] != 0) {
				while (pw.getClip_id()[i] != 0) {
					sbuff = new StringBuffer();
					sbuff.append("<g ");
					sbuff.append("clip-path=\"url(#ID");
					sbuff.append(pw.getClip_id()[i]);
					sbuff.append(")\">");
					str1 = sbuff.toString();
					docext.snbd_update_string(pw, str1);

					J2C.pdfFree(str1);
					J2C.pdfFree(sbuff);
					i++;
				}
			} else {
				sbuff = new StringBuffer();
				sbuff.append("<g>");
				str1 = sbuff.toString();
				docext.snbd_update_string(pw, str1);

				J2C.pdfFree(str1);
				J2C.pdfFree(sbuff);
			}

			sbuff = new StringBuffer();
			sbuff.append("<rect x=");
			sbuff.append(str1 = docext.svg_coord_quoted(tlcx_mm));
			J2C.pdfFree(str1);
			sbuff.append(" y=");
			sbuff.append(str1 = docext.svg_coord_quoted(tlcy_mm));
			J2C.pdfFree(str1);
			sbuff.append(" width=");
			sbuff.append(str1 = docext.svg_coord_quoted(trans_img_w_mm));
			J2C.pdfFree(str1);

			sbuff.append(" height=");
			sbuff.append(str1 = docext.svg_coord_quoted(trans_img_h_mm));
			J2C.pdfFree(str1);

			sbuff.append(" mask=\"url(#mask");
			sbuff.append(itemId);
			sbuff.append(")\"");

			if ((haveMatrix == true)) {
				sbuff.append(" transform=\"matrix(");
				sbuff.append(str1 = docext.svg_coord(matrix_a));
				J2C.pdfFree(str1);
				sbuff.append(",");

				sbuff.append(str1 = docext.svg_coord(matrix_b));
				J2C.pdfFree(str1);
				sbuff.append(",");

				sbuff.append(str1 = docext.svg_coord(matrix_c));
				J2C.pdfFree(str1);
				sbuff.append(",");

				sbuff.append(str1 = docext.svg_coord(matrix_d));
				J2C.pdfFree(str1);
				sbuff.append(",");

				sbuff.append(str1 = docext.svg_coord(matrix_e));
				J2C.pdfFree(str1);
				sbuff.append(",");

				sbuff.append(str1 = docext.svg_coord(matrix_f));
				J2C.pdfFree(str1);

				sbuff.append(")\"");
			}

			if (i_data.blackFill != 0) {
				color_r = 0;
				color_g = 0;
				color_b = 0;
			}

			sbuff.append(" style=\"fill: rgb(");
			sbuff.append(color_r);
			sbuff.append(",");
			sbuff.append(color_g);
			sbuff.append(",");
			sbuff.append(color_b);
			sbuff.append(")\"/>");
			str1 = sbuff.toString();
			docext.snbd_update_string(pw, str1);

			J2C.pdfFree(str1);
			J2C.pdfFree(sbuff);
			i = 0;

			if (pw.getClip_id()[0] != 0) {
				while (pw.getClip_id()[i] != 0) {
					sbuff = new StringBuffer();

					sbuff.append("</g>");
					str1 = sbuff.toString();
					docext.snbd_update_string(pw, str1);

					J2C.pdfFree(str1);
					J2C.pdfFree(sbuff);
					i++;
				}
			} else {
				sbuff = new StringBuffer();
				sbuff.append("</g>");
				str1 = sbuff.toString();
				docext.snbd_update_string(pw, str1);

				J2C.pdfFree(str1);
				J2C.pdfFree(sbuff);
			}
		}

		// For a soft mask, the real image is drawn through the mask inside its own clip groups,
		// always as PNG data, with the matrix when one is used.
		if (i_data.softMask != null) {
			sbuff = new StringBuffer();
			sbuff.append("</mask>");
			str1 = sbuff.toString();
			docext.snbd_update_string(pw, str1);

			J2C.pdfFree(str1);

			J2C.pdfFree(sbuff);

			sbuff = new StringBuffer();
			sbuff.append("</defs>");
			str1 = sbuff.toString();
			docext.snbd_update_string(pw, str1);

			J2C.pdfFree(str1);

			J2C.pdfFree(sbuff);
			int i = 0;
			if (pw.getClip_id()[0] != 0) {
				while (pw.getClip_id()[i] != 0) {
					sbuff = new StringBuffer();
					sbuff.append("<g ");
					sbuff.append("clip-path=\"url(#ID");
					sbuff.append(pw.getClip_id()[i]);
					sbuff.append(")\">");
					str1 = sbuff.toString();
					docext.snbd_update_string(pw, str1);

					J2C.pdfFree(str1);
					J2C.pdfFree(sbuff);
					i++;
				}
			} else {
				sbuff = new StringBuffer();
				sbuff.append("<g>");
				str1 = sbuff.toString();
				docext.snbd_update_string(pw, str1);

				J2C.pdfFree(str1);
				J2C.pdfFree(sbuff);
			}
			sbuff = new StringBuffer();
			sbuff.append("<image");
			sbuff.append(" x=");
			sbuff.append(str1 = docext.svg_coord_quoted(tlcx_mm));
			J2C.pdfFree(str1);
			sbuff.append(" y=");
			sbuff.append(str1 = docext.svg_coord_quoted(tlcy_mm));
			J2C.pdfFree(str1);
			sbuff.append(" preserveAspectRatio=\"none\"");
			sbuff.append(" width=");
			sbuff.append(str1 = docext.svg_coord_quoted(trans_img_w_mm));
			J2C.pdfFree(str1);
			sbuff.append(" height=");
			sbuff.append(str1 = docext.svg_coord_quoted(trans_img_h_mm));
			J2C.pdfFree(str1);

			if ((haveMatrix == true)) {
				sbuff.append(" transform=\"matrix(");
				sbuff.append(str1 = docext.svg_coord(matrix_a));
				J2C.pdfFree(str1);
				sbuff.append(",");
				sbuff.append(str1 = docext.svg_coord(matrix_b));
				J2C.pdfFree(str1);
				sbuff.append(",");
				sbuff.append(str1 = docext.svg_coord(matrix_c));
				J2C.pdfFree(str1);
				sbuff.append(",");
				sbuff.append(str1 = docext.svg_coord(matrix_d));
				J2C.pdfFree(str1);
				sbuff.append(",");
				sbuff.append(str1 = docext.svg_coord(matrix_e));
				J2C.pdfFree(str1);
				sbuff.append(",");
				sbuff.append(str1 = docext.svg_coord(matrix_f));
				J2C.pdfFree(str1);
				sbuff.append(")\"");
			}

			sbuff.append(" mask=\"url(#mask");
			sbuff.append(itemId);
			sbuff.append(")\"");

			sbuff.append(" xlink:href=\"data:image/");
			sbuff.append("png;base64,");

			str1 = sbuff.toString();
			docext.snbd_update_string(pw, str1);

			J2C.pdfFree(str1);
			J2C.pdfFree(sbuff);

			pw.setItpos(pw.getItpos() - 1);

			encodeBase64(pw, ibuff, ibuff_len);

			pw.setItpos(pw.getItpos() - 1);

			sbuff = new StringBuffer();
			sbuff.append("\"/>");
			str1 = sbuff.toString();
			docext.snbd_update_string(pw, str1);

			J2C.pdfFree(str1);

			J2C.pdfFree(sbuff);

			i = 0;

			if (pw.getClip_id()[0] != 0) {
				while (pw.getClip_id()[i] != 0) {
					sbuff = new StringBuffer();
					sbuff.append("</g>");
					str1 = sbuff.toString();
					docext.snbd_update_string(pw, str1);

					J2C.pdfFree(str1);
					J2C.pdfFree(sbuff);
					i++;
				}
			} else {
				sbuff = new StringBuffer();
				sbuff.append("</g>");
				str1 = sbuff.toString();
				docext.snbd_update_string(pw, str1);

				J2C.pdfFree(str1);
				J2C.pdfFree(sbuff);
			}
		}
		return 0;
	}

	/**
	 * Closes an open text group and always resets the text state.
	 */
	static int finishText(SNBD_EXTSTREAM pw) {
		String str = null;
		// Writes the same closing tags as closeTextGroup: one per clip id plus one for the style
		// group.
		if (pw.getStart_text() != 0) {

			str = new String("</g>");
			int i = 0;

			if (pw.getClip_id()[0] != 0) {
				while (pw.getClip_id()[i] != 0) {
					docext.snbd_update_string(pw, str);
					i++;
				}
			}
			docext.snbd_update_string(pw, str);
			J2C.pdfFree(str);
		}
		pw.setStart_text(0);
		return 0;
	}
}
