/*
 * Renders worksheet header and footer strings onto a page, either as pixels on a scratch image or
 * as text and image entries for a vector document, and also holds helpers to enlarge the page
 * raster and convert twips. parseHeaderFooter reads a string record at state.recordOffset, splits
 * it at &L, &C and &R codes and hands each section to drawCellText. drawCellText lays out literal
 * text, date, time, page fields and pictures, then positions the block by alignment and by header
 * or footer placement. All methods work through a shared SheetState: its data bytes, fonts, XF
 * records, palette, images and page fields such as graphics, margins, dpi and document handle.
 * imageIndex persists in that state across calls, so each &G code consumes the next image slot.
 */
package com.quanelix.office;

import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.Snowbnd;
import com.quanelix.rastermaster.DataBuffer1_2;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.GlyphVector;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * The helpers shown are static and act only on the SheetState passed to them.
 */
final public class excel extends FormatFilter implements DocumentInputInterface
{
	/**
	 * Lays out one aligned section of a header or footer, reading state.data from offset up to end
	 * and stepping increaser bytes (1 or 2) per character. Items are measured in pixels relative
	 * to the section origin. Alignment and header or footer placement are applied only after the
	 * whole section is measured, because right and centre alignment need the final width. Returns
	 * the bytes consumed, stopping at &R or &C without consuming the '&', or -1 if the scratch
	 * image is null.
	 */
	private static int drawCellText(SheetState state, int alignUse, int aligntype, int xfIndex, int offset, int end, int increaser)
	{
		String s = null;
		int x;
		int j;
		int n;
		int height = 0;
		float xpos = 0;
		float ypos = 0;
		float xstart = 0;
		int index = 0;
		float maxwidth = 0;
		boolean endfound = false;
		Snowbnd imgd = null;
		// Holds zero-terminated characters for the date and time fields; 32 slots exceed the
		// longest field written here.
		char[] store = new char[32];
		int numentries = 0;
		HeaderEntry[] entrys = null;
		// In vector mode nothing is drawn during the scan; each run or picture becomes a
		// HeaderEntry with its offset, and all entries are emitted after the start position is
		// known.
		if (true == state.page.vectorOutput)
		{
			entrys = new HeaderEntry[16];
		}
		BufferedImage bi;
		// The scratch image matches the page bitmap size, binary for 1-bit pages; raster output is
		// drawn here first and copied to the page at the aligned position at the end.
		if (1 == state.page.dib.header.biBitCount)
		{
			bi = new BufferedImage(state.page.dib.header.biWidth, state.page.dib.header.biHeight, BufferedImage.TYPE_BYTE_BINARY);
		}
		else
		{
			bi = new BufferedImage(state.page.dib.header.biWidth, state.page.dib.header.biHeight, BufferedImage.TYPE_3BYTE_BGR);
		}
		if (null == bi)
		{
			return -1;
		}
		Graphics2D primaryImg = bi.createGraphics();
		primaryImg.setColor(Color.white);
		primaryImg.fillRect(0, 0, state.page.dib.header.biWidth, state.page.dib.header.biHeight);
		primaryImg.setColor(Color.black);
		primaryImg.setFont(state.fonts[state.xfRecords[xfIndex].fontIndex].font);
		// The font and its palette colour are registered with the vector document only when
		// addedFontId differs from fontId.
		if ((true == state.page.vectorOutput) && (1 == state.page.renderMode) && (state.page.addedFontId != state.page.fontId))
		{
			addFont(state, state.fonts[state.xfRecords[xfIndex].fontIndex]);
			Color scolor = state.palette.colors[state.fonts[state.xfRecords[xfIndex].fontIndex].colorIndex];
			docext.snbd_add_color(state.page.docHandle, scolor.getRed(), scolor.getGreen(), scolor.getBlue());
		}
		state.page.ascent = primaryImg.getFontMetrics().getAscent();
		Color tempc = primaryImg.getColor();
		// The font colour is applied only for vector or 24-bit output; other depths keep black.
		if ((true == state.page.vectorOutput) || (24 == state.page.bitDepth))
		{
			primaryImg.setColor(state.palette.colors[state.fonts[state.xfRecords[xfIndex].fontIndex].colorIndex]);
		}
		CharMetrics metrics = new CharMetrics(0, 0);
		metrics.height = primaryImg.getFontMetrics().getHeight();
		// Clamped so that a count larger than the data cannot index past it.
		if (end > state.data.length)
		{
			end = state.data.length;
		}
		x = offset;
		while ((x < end) && (!endfound))
		{
			if ('&' == state.data[x])
			{
				// A trailing '&' with no code after it ends the scan.
				if (x + increaser >= end)
				{
					x = end;
					break;
				}
				switch(state.data[x + increaser])
				{
				case '"':	// font using format: &"Arial"&10
					x += (2 * increaser);	// Advance past the opening delimiter.
					while ((x < end) && ('"' != state.data[x]))
					{
						// skip the font name up to the closing ".
						x += increaser;
					}
					x += increaser;	// advance past the closing ".
					break;
				case 'D':	// Date.

					x += (2 * increaser);	// Advance to the start of the next. 
					for (j = 0; j < 32; j ++)
					{
						store[j] = 0;
					}
					Date date = Snowbnd.getDate();
					// Date months run 0 to 11 and years count from 1900, hence the +1 and +1900;
					// the result is MM/DD/YYYY with zero padding.
					int year = date.getYear() + 1900;
					int month = date.getMonth() + 1;
					int day = date.getDate();
					DecimalFormat format = new DecimalFormat("00");
					s = new String(format.format(month) + "/" + format.format(day) + "/");
					format = new DecimalFormat("0000");
					s += format.format(year);
					s.getChars(0, s.length(), store, 0);

					GlyphVector gv = primaryImg.getFont().createGlyphVector(primaryImg.getFontRenderContext(), s);
					// The glyph vector's logical width later moves xpos, so the next item follows
					// this field.
					metrics = new CharMetrics(gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());

					// write the line to the image.
					if (true == state.page.vectorOutput)
					{
						entrys = growEntries(entrys, numentries);
						entrys[numentries] = new HeaderEntry();
						entrys[numentries].position.x = (int)xpos;
						entrys[numentries].position.y = (int)ypos;
						entrys[numentries].unicode = false;
						entrys[numentries].imageIndex = 0;
						entrys[numentries].bytes = new byte[32];
						// Copies up to the zero the clearing loop left, so length equals the
						// field's character count.
						for (j = 0; 0 != store[j];)
						{
							entrys[numentries].bytes[j] = (byte)store[j++];
						}
						entrys[numentries].length = j;
						numentries ++;
					}
					else
					{
						primaryImg.drawGlyphVector(gv, (float)xpos, (float)(ypos + state.page.ascent));
					}
					xpos += metrics.width;		// Advance the horizontal position by the length of the text drawn.
					break;
				case 'A':	// Tabname
					x += (2 * increaser);	// Advance to the start of the next.
					// Reserve the width of 4 characters.
					xpos += state.fonts[state.xfRecords[xfIndex].fontIndex].charWidth * 4.0;
					break;
				case 'R':	// right alignment.
				case 'C':	// center alignment.
					// x is not advanced, so the returned count stops at this '&' and
					// parseHeaderFooter dispatches the next section from it.
					endfound = true;
					break;
				// imageIndex is incremented after this case whatever happens, so a failed decode
				// or empty data still uses up an image slot.
				case 'G':	// Picture
					if ((1 == state.page.renderMode) && (false == state.images.isEmpty()))
					{
						if (null != state.images.get(state.imageIndex).data)
						{
							imgd = new Snowbnd();
							int imageNo = state.imageIndex;
							int loc_filetype = ((Snowbnd)imgd).IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(state.images.get(imageNo).data)), 0);
							if (0 <= loc_filetype)
							{
								n = 0;
								while (n <= state.lastPicture)
								{
									if ((int)(state.pictures.get(n).id & 0xFF) == state.pictureId)
										break;
									n ++;
								}
								index = n;
								int templh, templw, lh, lw;
								// A zero stored width means the size comes from the bitmap: 300 px
								// with no dpi on a 200 dpi page gives 300*600/200 = 900; 300 px at
								// 150 dpi gives 400. A stored size is scaled by dpi/100, so 150 at
								// 200 dpi gives 300.
								if (0 == state.pictures.get(state.imageIndex).size.x)
								{
									if ((0 == imgd.getXdpi()) || (0 == imgd.getYdpi()))
									{
										templw = (int)((imgd).getWidth() * 600.0 / state.page.dpi);
										templh = (int)((imgd).getHeight() * 600.0 / state.page.dpi);
									}
									else
									{
										templw = (imgd).getWidth() * state.page.dpi / imgd.getXdpi();
										templh = (imgd).getHeight() * state.page.dpi / imgd.getYdpi();
									}
								}
								else
								{
									templw = (int)(state.pictures.get(state.imageIndex).size.x * (state.page.dpi / 100.0));
									templh = (int)(state.pictures.get(state.imageIndex).size.y * (state.page.dpi / 100.0));
								}
								lh = templh;
								lw = templw;
								// place the picture.
								if (true == state.page.vectorOutput)
								{
									entrys = growEntries(entrys, numentries);
									entrys[numentries] = new HeaderEntry();
									entrys[numentries].position.x = (int)xpos;
									entrys[numentries].position.y = (int)ypos;
									entrys[numentries].imageIndex = imageNo;
									entrys[numentries].size.x = lw;
									entrys[numentries].size.y = lh;
									entrys[numentries].bytes = null;
									numentries ++;
								}
								else if ((ypos >= state.page.visibleTop) && (ypos <= state.page.visibleBottom) )
								{
									imgd.IMG_display_bitmap(primaryImg, (int)(xpos), (int)(ypos), lw, lh);
								}
								imgd = null;
								height = lh;
								if (height > metrics.height)
									metrics.height = height;
								xpos += lw;		// Advance the starting position 
							}
						}
					}
					state.imageIndex ++;
					x += (2 * increaser);	// Advance to the start of the next. 
					break;
				case 'P':	// page number
				case 'N':	// page count.
					x += (2 * increaser);	// Advance to the start of the next. 
					// write the pgno/pg count.
					store[0] = '1';
					n = 1;
					gv = primaryImg.getFont().createGlyphVector(primaryImg.getFontRenderContext(),
							new String(store, 0, n));
					metrics = new CharMetrics(gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());

					// write the line to the image.
					if (true == state.page.vectorOutput)
					{
						entrys = growEntries(entrys, numentries);
						entrys[numentries] = new HeaderEntry();
						entrys[numentries].position.x = (int)xpos;
						entrys[numentries].position.y = (int)ypos;
						entrys[numentries].unicode = false;
						entrys[numentries].imageIndex = 0;
						entrys[numentries].bytes = new byte[ 1 ];
						entrys[numentries].bytes[0] = (byte)'1';
						entrys[numentries].length = 1;
						numentries ++;
					}
					else
					{
						primaryImg.drawGlyphVector(gv, (float)xpos,
								(float)(ypos + state.page.ascent));
					}
					xpos += metrics.width;		// Advance the starting position.
					break;
				case 'B':	// bold text
				case 'F':	// Filename
				case 'Z':
					// These codes draw nothing; only the two-character code is skipped.
					x += (2 * increaser);	// Advance to the start of the next. 
					break;
				case 'T':	// time
					x += (2 * increaser);	// Advance to the start of the next. 
					// write the time.
					for (j = 0; j < 32; j ++)
					{
						store[j] = 0;
					}
					format = new DecimalFormat("00");
					date = Snowbnd.getDate();
					int hour = date.getHours();
					int minute = date.getMinutes();
					// Twelve-hour form: hour 13 gives 01 PM, 12 gives 12 PM, 0 gives 00 AM.
					if (12 < hour)
					{
						s = new String("" + format.format(hour - 12) + ":" + format.format(minute) + " PM");
					}
					else if (12 == hour)
					{
						s = new String("" + format.format(hour) + ":" +  format.format(minute) + " PM");
					}
					else 
					{
						s = new String("" + format.format(hour) + ":" + format.format(minute) + " AM");
					}
					gv = primaryImg.getFont().createGlyphVector(primaryImg.getFontRenderContext(),
							s);
					metrics = new CharMetrics(gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
					s.getChars(0, s.length(), store, 0);
					// write the line to the image.
					if (true == state.page.vectorOutput)
					{
						entrys = growEntries(entrys, numentries);
						entrys[numentries] = new HeaderEntry();
						entrys[numentries].position.x = (int)xpos;
						entrys[numentries].position.y = (int)ypos;
						entrys[numentries].unicode = false;
						entrys[numentries].imageIndex = 0;
						entrys[numentries].bytes = new byte[s.length()];
						for (j = 0; j < s.length(); j ++)
						{
							entrys[numentries].bytes[j] = (byte)store[j]; 
						}
						entrys[numentries].length = s.length();
						numentries ++;
					}
					else
					{
						primaryImg.drawGlyphVector(gv, (float)xpos,
								(float)(ypos + state.page.ascent));
					}
					xpos += metrics.width;		// Advance the starting position.
					break;
				// &L inside a section also lands here, so it is skipped instead of starting a new
				// section.
				default:
					x += (2 * increaser);	// skip the code and any digits following it.
					while ((x < end) && (('0' <= state.data[x]) && (state.data[x] <= '9')))
					{
						x += increaser;
					}
					break;
				}
				continue;
			}
			// height keeps the larger of the earlier lines and the font height; for footers it
			// decides how far the block is lifted.
			height = (height > primaryImg.getFontMetrics().getHeight()) ? height : primaryImg.getFontMetrics().getHeight();
			n = x;
			// Scans a literal run up to the next '&'; each '\n' flushes the text so far as its own
			// line and moves the next line down.
			while ((x < end) && ('&' != state.data[x]))
			{
				if ('\n' == state.data[x])	// Check for a line break
				{
					int i = 0;
					// For two-byte text only the first byte of each pair goes into the measured
					// string, while the vector entry keeps all bytes with the unicode flag.
					byte[] localbuf = new byte[ (x - n) / increaser];
					for (int y = n; y < x; y ++)
					{
						localbuf[i++] = state.data[y];
						if (2 == increaser)	// just jump next item.
							y ++;
					}
					GlyphVector gv = primaryImg.getFont().createGlyphVector(primaryImg.getFontRenderContext(),
							new String(localbuf));
					metrics = new CharMetrics(gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());

					// write the line to the image.
					if (true == state.page.vectorOutput)
					{
						entrys = growEntries(entrys, numentries);
						entrys[numentries] = new HeaderEntry();
						entrys[numentries].position.x = (int)xpos;
						entrys[numentries].position.y = (int)ypos;
						entrys[numentries].unicode = (2 == increaser);
						entrys[numentries].imageIndex = 0;
						entrys[numentries].length = x - n;
						entrys[numentries].bytes = new byte[entrys[numentries].length];
						for (int y = 0; y < entrys[numentries].length; y ++)
						{
							entrys[numentries].bytes[y] = state.data[n + y];
						}
						numentries ++;
					}
					else
					{
						primaryImg.drawGlyphVector(gv, (float)xpos,
								(float)(ypos + state.page.ascent));
					}
					// Go to the next line.
					n = x;
					height += metrics.height;
					ypos += metrics.height;
					if (xpos > maxwidth)
						maxwidth = xpos;
					xpos = 0;
				}
				x += increaser;
			}
			// The run is flushed only when the scan stopped on '&' or exactly at end; if a
			// two-byte step overshot end, continue exits the outer loop without flushing.
			if ((x < end) ? ('&' != state.data[x]) : (x != end))
			{
				continue;
			}

			int i = 0;
			byte[] localbuf = new byte[ (x - n) / increaser];
			for (int y = n; y < x; y ++)
			{
				localbuf[i++] = state.data[y];
				if (2 == increaser)	// just jump next item.
					y ++;
			}
			GlyphVector gv = primaryImg.getFont().createGlyphVector(primaryImg.getFontRenderContext(),
					new String(localbuf));

			metrics = new CharMetrics(gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());

			// Draw the string or character code.
			if (true == state.page.vectorOutput)
			{
				entrys = growEntries(entrys, numentries);
				entrys[numentries] = new HeaderEntry();
				entrys[numentries].position.x = (int)xpos;
				entrys[numentries].position.y = (int)ypos;
				entrys[numentries].unicode = (2 == increaser);
				entrys[numentries].imageIndex = 0;
				entrys[numentries].length = x - n;
				entrys[numentries].bytes = new byte[entrys[numentries].length];
				for (int y = 0; y < entrys[numentries].length; y ++)
				{
					entrys[numentries].bytes[y] = state.data[n + y];
				}
				numentries ++;
			}
			else
			{
				primaryImg.drawGlyphVector(gv, (float)xpos,
						(float)(ypos + state.page.ascent));
			}
			xpos += metrics.width;		// Advance the starting position.

		}
		if (xpos > maxwidth)
		{
			maxwidth = xpos;
		}

		switch (aligntype)
		{
		case 0:	// left
			xstart = state.page.margins.left;
			break;
		case 1:	// center
			xstart = state.page.margins.left + (int)((state.page.pageSize.x - state.page.margins.right - state.page.margins.left) / 2.0);
			xstart -= (int)(xpos / 2.0);
			break;
		case 2:	// right
			xstart = state.page.pageSize.x - state.page.margins.right - maxwidth;
			break;
		}
		// Headers start at the header margin; footers end at the page bottom,
		// lifted by the larger of the footer margin and the text height.
		if (0 == alignUse)
		{
			ypos = state.page.headerMargin;
		}
		else
		{
			height = Math.max(state.page.footerMargin, height);
			// Example: page height 3300, footer margin 150 and text 60 tall give a start at 3150.
			ypos = state.page.pageSize.y - height;
		}
		// Output happens only in renderMode 1; in other modes the scan still measures the section
		// and returns the consumed count.
		if (1 == state.page.renderMode)
		{
			if (true == state.page.vectorOutput)
			{
				FontMetrics fm = primaryImg.getFontMetrics();
				docext.snbd_add_color(state.page.docHandle, Color.black.getRed(), Color.black.getGreen(), Color.black.getBlue());
				// Positions are pixels at page.dpi, converted to points by *72/dpi, so 300 px at
				// 300 dpi is 72 points. Each character is emitted separately and tx advances by
				// its measured width.
				for (int y = 0; y < numentries; y ++)
				{
					if (null != entrys[y].bytes)
					{
						float tx = xstart + entrys[y].position.x;
						float ty = ypos + entrys[y].position.y + fm.getAscent();
						// Add the font to the list of document fonts.
						if (state.page.fontId != state.page.addedFontId)
						{
							addFont(state, state.fonts[state.xfRecords[xfIndex].fontIndex]);
						}
						for (int z = 0; z < entrys[y].length; z ++)
						{
							GlyphVector gv = primaryImg.getFont().createGlyphVector(primaryImg.getFontRenderContext(),
									new String(entrys[y].bytes, z, 1));
							CharMetrics metric = new CharMetrics(gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
							if (true == entrys[y].unicode)
							{
								docext.snbd_add_text_unicode(state.page.docHandle, entrys[y].bytes, z,
										(float)((tx * 72.0) / state.page.dpi), 
										(float)((ty * 72.0) / state.page.dpi),
										(float)((xpos * 72.0) / state.page.dpi),
										(float)((metric.height * 72.0) / state.page.dpi), 2);
								// Unicode entries use two bytes per character, so z skips the
								// second byte.
								z ++;
							}
							else
							{
								docext.snbd_add_text(state.page.docHandle, entrys[y].bytes, z,
										(float)((tx * 72.0) / state.page.dpi), 
										(float)((ty * 72.0) / state.page.dpi),
										(float)((xpos * 72.0) / state.page.dpi),
										(float)((metric.height * 72.0) / state.page.dpi), 1);
							}
							tx += metric.width;
						}
					}
					else
					{
						// Pictures above the visible top, less the top margin, or below the
						// visible bottom are skipped.
						if ((entrys[y].position.y < state.page.visibleTop - state.page.margins.top) || (entrys[y].position.y > state.page.visibleBottom) )
							continue;
						// A file type of 6 defers the picture to pendingImages with placement 2
						// and its entry index; any other type is added and drawn at once at the
						// aligned position.
						if (6 == new Snowbnd().IMGLOW_get_filetype(new DataInputStream(new ByteArrayInputStream(state.images.get(entrys[y].imageIndex).data))))
						{
							ImageEntry2 tiffimg = new ImageEntry2();
							tiffimg.imageIndex = entrys[y].imageIndex;
							tiffimg.entryIndex = y;
							tiffimg.width = entrys[y].size.x;
							tiffimg.height = entrys[y].size.y;
							tiffimg.placement = 2;
							state.pendingImages.add(tiffimg);
						}
						else
						{
							docext.snbd_add_fillcolor(state.page.docHandle, Color.white.hashCode());
							docext.snbd_add_image(state.page.docHandle,
									state.images.get(entrys[y].imageIndex).data, state.images.get(entrys[y].imageIndex).length,
									0, 0,
									state.page.bitDepth, docext.SNBDDOC_IMAGE,
									0, 1.0F, 0);
							docext.snbd_draw_bitmap(state.page.docHandle, (float)((xstart + entrys[y].position.x) * 72.0 / state.page.dpi), (float)(ypos * 72.0 / state.page.dpi), (float)((entrys[y].size.x) * 72.0 / state.page.dpi), (float)((entrys[y].size.y) * 72.0 / state.page.dpi));
						}
					}
				}
			}
			else if ((ypos >= state.page.visibleTop - state.page.margins.top) && (ypos <= state.page.pageSize.y))
			{
				state.page.graphics.drawImage(bi, null, (int)xstart, (int)ypos);
			}
		}
		// Sets the page colour to the one the scratch graphics had before the font colour was
		// applied.
		state.page.graphics.setColor(tempc);
		// Here we return the number of characters parsed.
		return x - offset;
	}

	/**
	 * Returns the same array while slot numentries exists, otherwise a copy of double length, so
	 * 16 slots become 32 when the 17th entry is added; callers must keep the returned array.
	 */
	private static HeaderEntry[] growEntries(HeaderEntry[] entrys, int numentries)
	{
		if (numentries < entrys.length)
		{
			return entrys;
		}
		return Arrays.copyOf(entrys, entrys.length * 2);
	}

	/**
	 * Reads a string record whose character count is the byte two past recordOffset, with a flag
	 * two bytes further where 1 means two-byte characters. Only &L, &C and &R start sections; text
	 * before the first one and other codes are stepped over. Each section goes to drawCellText
	 * with alignment 0, 1 or 2 and n advances by the bytes it consumed; a negative result ends
	 * parsing. alignUse selects header (0) or footer and is also passed as the XF index. Returns
	 * the last section's status, or 0 if none ran.
	 */
	private static int parseHeaderFooter(SheetState state, int alignUse)
	{
		int increaser = 1;	// amount to advance through the data.
		int n, x = state.recordOffset + 2;
		int status = 0, numchar = (int)(state.data[x] & 0xFF);
		x += 2;
		if ( 1 == state.data[x])
		{
			increaser = 2;
			// The count becomes a byte count: 20 two-byte characters span 40 bytes.
			numchar *= 2;
		}
		x ++;	// skip the encoding flag.
		// Clamped so that a count larger than the remaining data stops at its end.
		numchar = Math.min(numchar, state.data.length - x);
		int mfont = alignUse;	// font index for the text.
		// parse the string, drawing the left, center and right sections.
		int next;
		for (n = 0; n < numchar;)
		{
			if ('&' == state.data[x + n])
			{
				n += increaser;
				// A '&' as the last character ends parsing.
				if (n >= numchar)
				{
					break;
				}
				switch(state.data[x + n])
				{
				case 'C':	// center alignment
					n += increaser;	// skip
					next = 1;
					status = drawCellText(state, alignUse, next, mfont, x + n, x + numchar, increaser);
					if (0 <= status)
					{
						n += status;
					}
					else
					{
						n = numchar;
					}
					break;
				case 'L':	// left alignment
					n += increaser;	// skip
					next = 0;
					status = drawCellText(state, alignUse, next, mfont, x + n, x + numchar, increaser);
					if (0 <= status)
					{
						n += status;
					}
					else
					{
						n = numchar;
					}
					break;
				case 'R':	// right alignment
					n += increaser;	// skip
					next = 2;
					status = drawCellText(state, alignUse, next, mfont, x + n, x + numchar, increaser);
					if (0 <= status)
					{
						n += status;
					}
					else
					{
						n = numchar;
					}
					break;
				default:
					break;
				}
			}
			else
			{
				n += increaser;
			}
		}
		// Records the image slot reached after all &G codes in this string.
		state.savedImageIndex = state.imageIndex;
		return status;
	}

	/**
	 * Reads five consecutive 16-bit words via readShortLE starting at offset, ten bytes in all;
	 * offset is local, so the caller must advance its own position by 10.
	 */
	private static PendingRecord readPendingRecord(SheetState state, int offset)
	{
				PendingRecord record = new PendingRecord();
				record.firstWord = readShortLE(state.data, offset);
				offset += 2;
				record.secondWord = readShortLE(state.data, offset);
				offset += 2;
				record.thirdWord = readShortLE(state.data, offset);
				offset += 2;
				record.fourthWord = readShortLE(state.data, offset);
				offset += 2;
				record.fifthWord = readShortLE(state.data, offset);
				offset += 2;
		return record;
	}

	/**
	 * Enlarges the page raster so that an item at x, with y offset by visibleTop, of size templw
	 * by templh fits. Nothing changes without page graphics and buffer, or when the item ends
	 * inside both dimensions. Otherwise a larger image is made, the old pixels are copied to its
	 * top-left corner and the new graphics and buffer replace the old, so callers must fetch
	 * state.page.graphics again. Example: width 2000, x 1900, templw 300 gives 2200.
	 */
	private static void growPageBuffer(SheetState state, int x, int y, int templw, int templh)
	{
				int mw = Math.max(state.page.dib.header.biWidth, x + templw);
				int mh = Math.max(state.page.dib.header.biHeight, y - state.page.visibleTop + templh);
				BufferedImage bi;
				DataBuffer1_2 db;
				if ((null == state.page.graphics) || (null == state.page.buffer))
				{
					return;
				}
				else
				{
					if ((x + templw < state.page.dib.header.biWidth) && (y - state.page.visibleTop + templh < state.page.dib.header.biHeight))
						return;
					db = new DataBuffer1_2();
					bi = (BufferedImage)db.createImage(state.page.bitDepth, mw, mh);
					Graphics2D pdfg2d = bi.createGraphics();
					pdfg2d.setRenderingHints(new RenderingHints(
							RenderingHints.KEY_FRACTIONALMETRICS,
							RenderingHints.VALUE_FRACTIONALMETRICS_ON));

					// replication of most graphic attribute.
					pdfg2d.setFont(state.page.graphics.getFont());
					// Font, colours, paint, stroke and composite are carried over so that drawing
					// continues with the same settings on the new surface.
					pdfg2d.setBackground(state.page.graphics.getBackground());
					pdfg2d.setColor(state.page.graphics.getColor());
					pdfg2d.setPaint(state.page.graphics.getPaint());
					pdfg2d.setStroke(state.page.graphics.getStroke());
					pdfg2d.setComposite(state.page.graphics.getComposite());

					// Clearing fills the added area with the background before the old pixels are
					// copied in.
					pdfg2d.clearRect(0, 0, mw, mh);
					pdfg2d.setPaintMode();
					pdfg2d.drawImage(state.page.buffer.getBufferedImage(), 0, 0, state.page.dib.header.biWidth, state.page.dib.header.biHeight, null);

					state.page.graphics = pdfg2d;	// set pointer to the new graphic object.
					// set the pointer to the new buffer.
					state.page.buffer = db;
					// set the pointer to the new image.
					state.page.buffer.setBufferedImage(bi);
					// pageSize only grows; contentBottom uses y without the visibleTop offset that
					// mh subtracts.
					if (state.page.pageSize.x < mw)
					{
						state.page.pageSize.x = mw;
					}
					if (state.page.pageSize.y < mh)
					{
						state.page.pageSize.y = mh;
					}
					if (state.page.contentBottom < y + (int)templh)
					{
						state.page.contentBottom  = y + (int)templh;
					}
					state.page.dib.header.biWidth = mw;
					state.page.dib.header.biHeight = mh;
					// reset to compute the image size.
					state.target.set_header(state.page.dib);
				}
	}

	/**
	 * Converts the first size values of array in place from twips (1440 per inch) to units at
	 * scale per inch, so 720 twips at scale 200 gives 100. The product is computed as an int
	 * before the division and the result is truncated toward zero. size must not exceed
	 * array.length, and the return value is always 0.
	 */
	private static int scaleTwips(short scale, int size, short[] array)
	{
		for (int n = 0; n < size; n ++)
		{
			array[n] = (short)(array[n] * scale / 1440);	// Values are in twips.
		}
		return 0;
	}
}
