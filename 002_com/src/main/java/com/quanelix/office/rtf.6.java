package com.quanelix.office;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.Rgbquad;
import com.quanelix.rastermaster.SnbdUtil;

import java.awt.Color;
import java.awt.Point;
import java.util.Calendar;

/**
 * RTF input filter; each helper below advances ctx.pos through ctx.buffer and edits the current
 * DocContext, which pushState and popState chain through parent.
 */
public final class rtf extends FormatFilter implements DocumentInputInterface
{

	// Expand a date/time field format into the current date and time.
	private static int formatDatePattern(RtfContext ctx, int end_field, char []str)
	{

		char [] tmp = new char[256];
		String msg = new String();
		Calendar cal = Calendar.getInstance();

		// Go to the format part.
		while (end_field > ctx.pos && 0x22 != ctx.buffer[ctx.pos])
		{
			++ctx.pos;
		}
		++ctx.pos; //advance past the open quote.

		while (end_field > ctx.pos && 0x22 != ctx.buffer[ctx.pos]) //until the closing quote.
		{
			for (int i = 0; i < 256; i++)
				tmp[i] = 0;

			// Longer patterns are tested first so "MMMM" is not read as "MM" twice; the same holds
			// for dddd before dd before d and yyyy before yy.
			if (0 == comparePrefixBytes("MMMM", ctx.buffer, ctx.pos, 4))
			{
				// Found the pattern MMMM
				for (int i = 0; i < 4; ++i) {
					++ctx.pos;
				}

				int month = cal.get(Calendar.MONTH);
				switch(month)
				{
				case Calendar.JANUARY:
					msg += "January";
					break;
				case Calendar.FEBRUARY:
					msg += "February";
					break;
				case Calendar.MARCH:
					msg += "March";
					break;
				case Calendar.APRIL:
					msg += "April";
					break;
				case Calendar.MAY:
					msg += "May";
					break;
				case Calendar.JUNE:
					msg += "June";
					break;
				case Calendar.JULY:
					msg += "July";
					break;
				case Calendar.AUGUST:
					msg += "August";
					break;
				case Calendar.SEPTEMBER:
					msg += "September";
					break;
				case Calendar.OCTOBER:
					msg += "October";
					break;
				case Calendar.NOVEMBER:
					msg += "November";
					break;
				case Calendar.DECEMBER:
					msg += "December";
					break;
				}
			}

			else if (0 == comparePrefixBytes("MMM", ctx.buffer, ctx.pos, 3))
			{
				// Found the pattern MMM
				for (int i = 0; i < 3; ++i) {
					++ctx.pos;
				}

				int month = cal.get(Calendar.MONTH);
				switch(month) {
				case Calendar.JANUARY:
					msg += "Jan";
					break;
				case Calendar.FEBRUARY:
					msg += "Feb";
					break;
				case Calendar.MARCH:
					msg += "Mar";
					break;
				case Calendar.APRIL:
					msg += "Apr";
					break;
				case Calendar.MAY:
					msg += "May";
					break;
				case Calendar.JUNE:
					msg += "Jun";
					break;
				case Calendar.JULY:
					msg += "Jul";
					break;
				case Calendar.AUGUST:
					msg += "Aug";
					break;
				case Calendar.SEPTEMBER:
					msg += "Sep";
					break;
				case Calendar.OCTOBER:
					msg += "Oct";
					break;
				case Calendar.NOVEMBER:
					msg += "Nov";
					break;
				case Calendar.DECEMBER:
					msg += "Dec";
					break;
				}
			}

			else if (0 == comparePrefixBytes("MM", ctx.buffer, ctx.pos, 2))
			{
				//Found the pattern MM
				if (10 > (cal.get(Calendar.MONTH) + 1))
					msg += '0';
				msg += Integer.toString((cal.get(Calendar.MONTH) + 1));

				for (int i = 0; i < 2; ++i) {
					++ctx.pos;
				}
			}

			else if (0 == comparePrefixBytes("M", ctx.buffer, ctx.pos, 1))
			{
				// Found the pattern M
				msg += Integer.toString((cal.get(Calendar.MONTH) + 1));

				++ctx.pos;
			}

			else if (0 == comparePrefixBytes("dddd", ctx.buffer, ctx.pos, 4))
			{
				// Found the pattern dddd
				for (int i = 0; i < 4; ++i) {
					++ctx.pos;
				}

				int day = cal.get(Calendar.DAY_OF_WEEK);
				switch(day)
				{
				case Calendar.SUNDAY:
					msg += "Sunday";
					break;
				case Calendar.MONDAY:
					msg += "Monday";
					break;
				case Calendar.TUESDAY:
					msg += "Tuesday";
					break;
				case Calendar.WEDNESDAY:
					msg += "Wednesday";
					break;
				case Calendar.THURSDAY:
					msg += "Thursday";
					break;
				case Calendar.FRIDAY:
					msg += "Friday";
					break;
				case Calendar.SATURDAY:
					msg += "Saturday";
					break;
				}
			}

			else if (0 == comparePrefixBytes("dd", ctx.buffer, ctx.pos, 2))
			{
				// found the pattern dd.
				for (int i = 0; i < 2; ++i) {
					++ctx.pos;
				}

				if (10 > cal.get(Calendar.DAY_OF_MONTH))
					msg += '0';
				msg += Integer.toString(cal.get(Calendar.DAY_OF_MONTH));

			}

			else if (0 == comparePrefixBytes("d", ctx.buffer, ctx.pos, 1))
			{
				// found the pattern d
				++ctx.pos;

				msg += Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
			}

			else if (0 == comparePrefixBytes("yyyy", ctx.buffer, ctx.pos, 4))
			{
				// found the pattern yyyy
				for (int i = 0; i < 4; ++i) {
					++ctx.pos;
				}

				msg += Integer.toString(cal.get(Calendar.YEAR));
			}

			else if (0 == comparePrefixBytes("yy", ctx.buffer, ctx.pos, 2))
			{
				// found the pattern yy
				for (int i = 0; i < 2; ++i) {
					++ctx.pos;
				}

				msg += Integer.toString(cal.get(Calendar.YEAR));
			}

			else if (0x68 == ctx.buffer[ctx.pos])
			{
				// found the pattern h
				++ctx.pos;

				int hour = cal.get(Calendar.HOUR_OF_DAY);
				if (hour > 12)
					hour -= 12;

				msg += Integer.toString(hour);
			}

			else if (0 == comparePrefixBytes("HH", ctx.buffer, ctx.pos, 2))
			{
				// found the pattern HH
				for (int i = 0; i < 2; ++i) {
					++ctx.pos;
				}

				if (10 > cal.get(Calendar.HOUR_OF_DAY))
					msg += '0';
				msg += Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
			}

			else if (0 == comparePrefixBytes("mm", ctx.buffer, ctx.pos, 2))
			{
				// found the pattern mm
				for (int i = 0; i < 2; ++i) {
					++ctx.pos;
				}

				if (10 > cal.get(Calendar.MINUTE))
					msg += '0';
				msg += Integer.toString(cal.get(Calendar.MINUTE));

			}

			else if (0 == comparePrefixBytes("ss", ctx.buffer, ctx.pos, 2))
			{
				// found the pattern ss
				for (int i = 0; i < 2; ++i) {
					++ctx.pos;
				}

				if (10 > cal.get(Calendar.SECOND))
					msg += '0';
				msg += Integer.toString(cal.get(Calendar.SECOND));

			}

			else if (0 == comparePrefixBytes("am/pm", ctx.buffer, ctx.pos, 5))
			{
				// found the pattern am/pm
				for (int i = 0; i < 5; ++i) {
					++ctx.pos;
				}

				if (11 < cal.get(Calendar.HOUR_OF_DAY))
					msg += "PM";
				else
					msg += "AM";
			}

			else
			{
				// Any other character is copied as is.
				msg += new String(ctx.buffer, ctx.pos, 1);
				ctx.pos++;
			}
		} // while

		// Fill the buffer
		for (int i = 0; i < msg.length() && i < str.length; i++)
			str[i] = msg.charAt(i);

		return msg.length();
	}

	// Hex char ('0'-'9','a'-'f','A'-'F') to value (0 - 15).
	private static int hexDigitValue(char ch)
	{
		if('0' <= ch && '9' >= ch) // 0 - 9
			return((int)ch - (int)'0');

		if('a' <= ch && 'f' >= ch) // a - f
			return((int)ch - (int)'a' + 10);
		else
			if('A' <= ch && 'F' >= ch) // A - F
				return((int)ch - (int)'A' + 10);
			else
				return(-1); // not a hex char
	}

	// Read and convert the next 2 chars which specify the hex char code.
	private static char parseHexChar(byte[] str)
	{
		int h1 = hexDigitValue((char)str[0]);
		int h2 = hexDigitValue((char)str[1]);

		if(0 <= h1 && 0 <= h2)
			return((char)((int)h1*16 + (int)h2));
		else
			return(0);	// not hex chars
	}

	/**
	 * Moves down by scrollX only when flipX is set and both edge x values are 0; under flipY it
	 * moves position.start.y instead of the cursor.
	 */
	private static void advanceLinePosition(RtfContext ctx) {
		if (ctx.state.flipX == true && 0 == ctx.state.leftEdge.x && 0 == ctx.state.topEdge.x) {
			if (ctx.context.render.flipY == true)
				ctx.context.render.position.start.y += ctx.context.render.scrollX;
			else if (ctx.context.render.flipX) {
				if (ctx.context.document.thickness == 0)
					ctx.state.cursor.y += ctx.context.render.scrollX;
			}
			else
				ctx.state.cursor.y += ctx.context.render.scrollX;
		}
	}

	// Push a copy of the current context.
	private static int pushState(RtfContext ctx) {
		DocContext save = new DocContext();

		if (null == save)
			return -1;

		save.parent = ctx.context;

		save.layout = new FontSettings(ctx.context.layout);

		save.render = new RenderState(ctx.context.render);

		save.selection = new Selection(ctx.context.selection);

		save.marker = new TextSettings(ctx.context.marker);

		save.document = new PaletteState(ctx.context.document);

		ctx.context = save;

		return 0;
	}

	/**
	 * Returns -1 when no context exists. At the outermost level the context is kept and only the
	 * pending font is applied.
	 */
	private static int popState(RtfContext ctx) {
		if (null == ctx.context)
			return -1;

		// If there is a parent context, step back into it and carry some of the nested settings over.
		if (null != ctx.context.parent) {
			DocContext old = ctx.context;
			ctx.context = ctx.context.parent;  // step back into parent context.

			// Vertical position, the table and selection fields and the marker fields are carried
			// back to the parent, so they outlast the group that set them; other settings go back
			// to their saved values.
			if (true == ctx.context.render.flipY) {
				ctx.context.render.position.start.y = old.render.position.start.y;
				// A negative start.y leaves the parent's end.y untouched.
				if (0 <= old.render.position.start.y)
					ctx.context.render.position.end.y = old.render.position.end.y;
				ctx.context.render.position.indent = old.render.position.indent;
			}

			ctx.context.document.thickness = old.document.thickness;
			ctx.context.document.active = old.document.active;

			ctx.context.selection.count = old.selection.count;
			ctx.context.selection.marginX = old.selection.marginX;
			ctx.context.selection.marginY = old.selection.marginY;

			ctx.context.marker.origin = new Point(old.marker.origin);
			ctx.context.marker.bounds = new Region(old.marker.bounds);
			ctx.context.marker.leading = old.marker.leading;
			ctx.context.marker.trailing = old.marker.trailing;
		}

		// Make sure pending updated font selected.
		if (true == ctx.state.offsetX)
			applyFont(ctx);

		return 0;
	}

	/**
	 * Always returns 0. The header is 40 bytes, 1 plane, no compression, with the same resolution
	 * on both axes; width and height are left unset here.
	 */
	private static int createBitmapHeader(RtfContext ctx) {
		int result = 0;

		ctx.state.state = new Dib();
		if (null == ctx.state.state) {
			return -1;
		}

		ctx.state.state.header = new Dib_Head();

		ctx.state.state.header.biSize = 40;
		ctx.state.state.header.biPlanes = 1;
		ctx.state.state.header.biCompression = 0;

		ctx.state.state.header.biXPelsPerMeter = ctx.state.resolution;
		ctx.state.state.header.biYPelsPerMeter = ctx.state.resolution;
		ctx.state.state.header.biClrUsed = 0;
		ctx.state.state.header.biClrImportant = 0;

		ctx.state.state.header.biBitCount = (short) ctx.bitCount;

		// Other bit counts get no color table.
		if (1 == ctx.bitCount) {
			// Set the default black & white color table.
			ctx.state.state.pRgb = new Rgbquad[2];
			ctx.state.state.pRgb[0] = new Rgbquad();
			ctx.state.state.pRgb[0].rgbRed = 0x00;
			ctx.state.state.pRgb[0].rgbGreen = 0x00;
			ctx.state.state.pRgb[0].rgbBlue = 0x00;
			ctx.state.state.pRgb[0].rgbReserved = 0;
			ctx.state.state.pRgb[1] = new Rgbquad();
			ctx.state.state.pRgb[1].rgbRed = (byte) 0xFF;
			ctx.state.state.pRgb[1].rgbGreen = (byte) 0xFF;
			ctx.state.state.pRgb[1].rgbBlue = (byte) 0xFF;
			ctx.state.state.pRgb[1].rgbReserved = 0;
		}
		else if (8 == ctx.bitCount) {
			// Default 8 bit gray scale color table.
			ctx.state.state.pRgb = new Rgbquad[256];
			for (int ii = 0; ii < 256; ii++) {
				ctx.state.state.pRgb[ii] = new Rgbquad();
				ctx.state.state.pRgb[ii].rgbRed = (byte) ii;
				ctx.state.state.pRgb[ii].rgbGreen = (byte) ii;
				ctx.state.state.pRgb[ii].rgbBlue = (byte) ii;
				ctx.state.state.pRgb[ii].rgbReserved = 0;
			}
		}
		else if (24 == ctx.bitCount) {
			// For 24 bit, the first eight colors are standard colors.
			ctx.state.state.pRgb = new Rgbquad[256];
			for (int ii = 0; ii < 256; ii++) {
				ctx.state.state.pRgb[ii] = new Rgbquad();
			}
			ctx.state.state.pRgb[0].rgbRed = 0x00;
			ctx.state.state.pRgb[0].rgbGreen = 0x00;
			ctx.state.state.pRgb[0].rgbBlue = 0x00;
			ctx.state.state.pRgb[0].rgbReserved = 0;
			ctx.state.state.pRgb[1].rgbRed = (byte) 0xFF;
			ctx.state.state.pRgb[1].rgbGreen = 0x00;
			ctx.state.state.pRgb[1].rgbBlue = 0x00;
			ctx.state.state.pRgb[1].rgbReserved = 0;
			ctx.state.state.pRgb[2].rgbRed = 0x00;
			ctx.state.state.pRgb[2].rgbGreen = (byte) 0xFF;
			ctx.state.state.pRgb[2].rgbBlue = 0x00;
			ctx.state.state.pRgb[2].rgbReserved = 0;
			ctx.state.state.pRgb[3].rgbRed = (byte) 0xFF;
			ctx.state.state.pRgb[3].rgbGreen = 0x00;
			ctx.state.state.pRgb[3].rgbBlue = (byte) 0xFF;
			ctx.state.state.pRgb[3].rgbReserved = 0;
			ctx.state.state.pRgb[4].rgbRed = 0x00;
			ctx.state.state.pRgb[4].rgbGreen = 0x00;
			ctx.state.state.pRgb[4].rgbBlue = (byte) 0xFF;
			ctx.state.state.pRgb[4].rgbReserved = 0;
			ctx.state.state.pRgb[5].rgbRed = (byte) 0xFF;
			ctx.state.state.pRgb[5].rgbGreen = 0x00;
			ctx.state.state.pRgb[5].rgbBlue = (byte) 0xFF;
			ctx.state.state.pRgb[5].rgbReserved = 0;
			ctx.state.state.pRgb[6].rgbRed = 0x00;
			ctx.state.state.pRgb[6].rgbGreen = (byte) 0xFF;
			ctx.state.state.pRgb[6].rgbBlue = (byte) 0xFF;
			ctx.state.state.pRgb[6].rgbReserved = 0;
			ctx.state.state.pRgb[7].rgbRed = (byte) 0xFF;
			ctx.state.state.pRgb[7].rgbGreen = (byte) 0xFF;
			ctx.state.state.pRgb[7].rgbBlue = (byte) 0xFF;
			ctx.state.state.pRgb[7].rgbReserved = 0;

			// Entries 8 to 254 default to white.
			for (int ii = 8; ii < 0xff; ii++) {
				ctx.state.state.pRgb[ii].rgbRed = (byte) 0xFF;
				ctx.state.state.pRgb[ii].rgbGreen = (byte) 0xFF;
				ctx.state.state.pRgb[ii].rgbBlue = (byte) 0xFF;
				ctx.state.state.pRgb[ii].rgbReserved = 0;
			}
		}

		return result;
	}

	/**
	 * Resolution is in pixels per inch, so 0.5 * resolution is half an inch: 300 gives 150.
	 */
	private static void initDefaultFrame(RtfContext ctx)
	{
		// Before processing the style, always make all the frame settings defaults.
		ctx.context.selection.kind = 1;
		ctx.context.selection.extra = 0;
		ctx.context.selection.width = (int)(0.5 * ctx.state.resolution);
		ctx.context.selection.step = 1;
		ctx.context.selection.index = ctx.context.marker.origin.x;
		ctx.context.selection.count = 1;
		ctx.context.selection.marginY = (int)(0.5 * ctx.state.resolution);
		ctx.context.selection.marginX = (int)(0.5 * ctx.state.resolution);
		ctx.context.selection.anchor.x = (int)(0.5 * ctx.state.resolution);
		ctx.context.selection.anchor.y = (int)(0.5 * ctx.state.resolution);
		ctx.context.selection.bounds = new Region(ctx.context.marker.bounds);
		ctx.context.selection.origin = new Point(ctx.context.marker.origin);
	}

	/**
	 * Styles are matched by DataBlock.length. A pos of 4095, or a pos equal to the style's own id,
	 * means no based-on style; otherwise the base is applied first so this style can override it.
	 */
	private static void applyStyleById(RtfContext ctx, int id) {
		DataBlock ptr = ctx.blockHead;
		int found = 0;                    // True if record found.

		// Save parse pointer, current position.
		byte[] save_ptr = ctx.buffer;

		int save_pos = ctx.pos;

		while (0 == found && null != ptr) {
			if (id == ptr.length)
				found = 1;
			else
				ptr = ptr.next;
		}
		if (1 == found) {
			if (4095 != ptr.pos && id != ptr.pos) //then there is a based style.
				applyStyleById(ctx, ptr.pos);

			// Only uncompressed styles start from default frame settings.
			if (false == ptr.compressed) {
				initDefaultFrame(ctx);
			}

			if (0 < ptr.bytes.length) {
				ctx.buffer = ptr.bytes;   // Make current buffer the style buffer.
				ctx.pos = 0;	// Start of buffer.

				// Parse the style buffer.
				parseGroup (ctx, 0, ptr.bytes.length, false);

				// Resume the former buffer.

				ctx.suspended = false;

				ctx.buffer = save_ptr;   // Restore current buffer.
				ctx.pos = save_pos;	// Restore buffer offset.
			}
		}
	}

	private static void resetColorEntries(RenderState renderState) {
		for (int i = 0; i < 256; i++) {
			renderState.palette[i].top = 0;
			renderState.palette[i].right = 0;
			renderState.palette[i].left = 0;
		}
	}

	private static void resetCharacterState(RtfContext ctx) {
		if (false == ctx.context.render.position.inline) {
			if (false == ctx.context.render.flipX) {
				ctx.context.render.flipY = false;
			}
		} else
			ctx.context.render.flipY = false;

		ctx.context.render.flipX = false;

		ctx.context.render.offsetY = 0;
		ctx.context.render.originX = 0;
		ctx.context.render.offsetX = 0;
		ctx.context.render.originY = 0;
		// Points scaled by 20 twips per point over 1440 twips per inch, rounded: at 300 dpi, 300 *
		// 240 / 1440 = 50.
		ctx.context.render.dpi = (int)(ctx.state.resolution * 20.0 * 12.0/1440.0 + 0.5);

		ctx.context.render.zoom = 1;	// Unity.
		ctx.context.render.scrollY = 0;
		ctx.context.render.scrollX = 0;
		ctx.context.render.state = 0;
		ctx.context.render.count = 0;

		resetColorEntries(ctx.context.render);

		ctx.context.render.visible = false;

		final boolean state = false;
		ctx.context.render.locked = state;

		ctx.context.render.position.start.x = 0;
		// Width and height are swapped on purpose; the selection is stored transposed.
		ctx.context.render.position.end.x = ctx.context.selection.bounds.y;		// Note, because selection is transposed.
		ctx.context.render.position.end.y = ctx.context.selection.bounds.x;		// Note, because selection is transposed.

		ctx.context.render.mode = 0;
	}

	private static void resetDocumentDefaults(RtfContext ctx) {
		ctx.context.layout.hidden = false;
		ctx.context.layout.bold = false;
		ctx.context.layout.caps = false;
		ctx.context.layout.smallCaps = false;
		ctx.context.layout.italic = false;
		ctx.context.layout.outline = false;
		ctx.context.layout.strike = false;
		ctx.context.layout.underline = false;
		// Drop any pending font change and rebuild the font.
		ctx.state.pendingFont = null;

		// Built before the colors, size and family below are reset, so the new font is made from
		// the earlier values of those fields.
		buildFont(ctx);

		ctx.context.layout.foreground = new ColorSettings(Color.white);
		ctx.context.layout.background = new ColorSettings(Color.black);

		ctx.context.layout.charset = 0;

		ctx.context.layout.size = 24;
		ctx.context.layout.spacing = 0;

		ctx.context.layout.family = ctx.context.marker.defaultFamily;
		ctx.context.layout.scale = 1;
	}

	// Like applyStyleById, but resets the font defaults and keeps the cursor's vertical position.
	private static void applyStyleKeepPosition(RtfContext ctx, int id) {
		DataBlock ptr = ctx.blockHead;
		int found = 0;                       // True if record found.

		// Save parse pointer, current position.
		byte[] save_ptr = ctx.buffer;

		int save_pos = ctx.pos;
		int save_y = ctx.state.cursor.y;

		while (0 == found && null != ptr) {
			if (id == ptr.length)
				found = 1;
			else
				ptr = ptr.next;
		}
		if (1 == found) {

			if (4095 != ptr.pos && id != ptr.pos) //then there is a based style.
				applyStyleKeepPosition(ctx, ptr.pos);

			if (false == ptr.compressed) {
				// Before processing the style, always make all the font defaults.
				resetDocumentDefaults(ctx);

			}

			if (null != ptr.bytes && 0 < ptr.bytes.length) {
				// Set new text to correspond to the style.
				ctx.buffer = ptr.bytes;   // Make current buffer the style buffer.
				ctx.pos = 0;	// Start of buffer.
				// Find the end of the style buffer.
				int i = 0;
				while (i < ptr.bytes.length) {
					if (0 == ptr.bytes[i])     // Until the data is exhausted
						break;
					i++;
				}

				// Parse the style buffer.
				parseGroup (ctx, 0, i, false);

				// Resume the former buffer.
				ctx.suspended = false;

				ctx.buffer = save_ptr;   // Restore current buffer.
				ctx.pos = save_pos;	// Restore buffer offset.
			}
		}

		// Restored even when no style matches, so the style never moves the cursor up or down.
		ctx.state.cursor.y = save_y;
	}

	private static void resetTableState(RtfContext ctx) {
		ctx.context.document.enabled = false;

		ctx.context.document.style = 0;
		ctx.context.document.thickness = 0;
		ctx.context.document.cap = 0;
		ctx.context.document.dash = 0;
		ctx.context.document.mask = 0;
		ctx.context.document.active = false;

		ctx.context.document.transform = new ShortPair();

		// widths holds 257 entries and is cleared to the end.
		for (int i = 0; i < 256 + 1; ++i)
			ctx.context.document.widths[i] = 0;

		for (int i = 0; i < 256; ++i) {
			ctx.context.document.colors[i] = new ColorSettings(Color.white);
			ctx.context.document.pens[i] = new PenSettings();
			ctx.context.document.indices[i] = 0;
		}
	}

	private static void skipGroup(RtfContext ctx) {
		ctx.pos = findGroupEnd(ctx);
	}

	// Use the first font that is neither Symbol nor Wingdings as the default font.
	private static void selectFallbackFont(RtfContext ctx) {
		RunNode fptr = ctx.runHead;

		while (null != fptr &&
				(0 == comparePrefix(fptr.name, "Symbol", SnbdUtil.strlen("Symbol"))
						|| 0 == comparePrefix(fptr.name, "Wingdings", SnbdUtil.strlen("Wingdings"))))
			fptr = fptr.next;       // Skip Symbol and Wingdings.

		if (null != fptr)
			ctx.state.symbolFont = fptr.index;
		else
			ctx.state.symbolFont = 0;

		DocContext savePtr = ctx.context;			// Current.

		while (null != savePtr) {
			savePtr.layout.charset = ctx.state.symbolFont;
			savePtr = savePtr.parent;
		}
	}

	// Process the color table.
	private static int parseColorTable(RtfContext ctx) {
		int result = 0;
		int r = -1;
		int g = -1;
		int b = -1;

		int group_end = findGroupEnd(ctx);
		skipUntilChars(ctx, "\\");         // Get to start of first RGB color.

		while (group_end > ctx.pos) {	// Get the rgb data from the color table.
			int start = ctx.pos;
			skipUntilChars(ctx, ";");	// Locate end of entry.

			int end = ctx.pos;			// Save the terminus.
			ctx.pos = start;

			while (end > ctx.pos) {
				char [] key = new char[256];
				int [] value = new int[1];
				boolean [] twips = new boolean[1];

				skipUntilChars(ctx, "\\");

				if (end > ctx.pos) {
					readControlWord(ctx, key, value, twips);
					if (true == twips[0]
							&& 0 <= value[0] && 255 >= value[0])  {
						if (0 == compareChars("red", key))
							r = value[0];
						else if (0 == compareChars("green", key))
							g = value[0];
						else if (0 == compareChars("blue", key))
							b = value[0];
					}
				}
			}
			// Add in the color to the color table
			ctx.pos = end + 1;

			if (-1 != r && -1 != g && -1 != b) {
				// The Right amount of elements.
				if (ctx.colorTable.count >= 128)
					result = -38;
				else {
					ctx.colorTable.colors[ctx.colorTable.count] =
						new ColorSettings((int) r, (int) g, (int) b);
					ctx.colorTable.count++;
				}
			}

			r = -1;
			g = -1;
			b = -1;
		}

		// Return to the end point.
		ctx.pos=group_end;
		return result;
	}
}
