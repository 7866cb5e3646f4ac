package com.quanelix.office;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.Rgbquad;
import Snow.Snowbnd;
import com.quanelix.rastermaster.SnowDocBuffer;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Locale;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.GraphicsEnvironment;
import java.awt.font.GlyphVector;
import java.io.UnsupportedEncodingException;
import com.quanelix.rastermaster.office;
import com.quanelix.rastermaster.pdfflate;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Date;
import Snow.SnbdFileio;
import com.quanelix.rastermaster.OFFICE_HEADER;
import com.quanelix.rastermaster.OFFICE_STREAM;
import Snow.SNBD_EXTSTREAM;
import com.quanelix.licensing.v4.common.Enums;


public final class excel extends FormatFilter implements DocumentInputInterface {
    /**
     * Copies the rendered pixels out only when the display image has a palette or pixel data, then
     * drops the drawing state. getImageData must run before buffer is cleared.
     */
    private static int flushImage(Snowbnd snowbnd, RenderState3 state, Dib dib) {
        int result = 0;
        if (null != snowbnd.dis_dib.pRgb || null != snowbnd.dis_dib.dib_ptr) {
            result = state.buffer.getImageData(snowbnd, dib.header.biHeight, dib.header.biWidth);
        }

        state.graphics.finalize();
        state.graphics = null;
        state.buffer = null;
        state.fontA = null;
        state.image.dib_ptr = null;
        state.image.pRgb = null;
        state.image = null;
        // Setting modeByte back to 0 makes the next createGraphics build a new buffer and
        // Graphics.
        state.modeByte = 0;
        return result;
    }

    private static void addFont(DocumentContext document, FontInfo fontRecord) {
        // Metrics are read from the Graphics' current font, so the caller must have set it on
        // graphics before this call.
        document.mainInfo.fontB = document.mainInfo.fontA;
        short fontSize = fontRecord.styleA;
        FontMetrics metrics = document.mainInfo.graphics.getFontMetrics();
        int[] widths = metrics.getWidths();
        // Metrics are scaled to units of 1/1000 of the font size
        int ascent = (int)((double)metrics.getAscent() * 1000.0 / (double)fontSize);
        int descent = (int)((double)metrics.getDescent() * 1000.0 / (double)fontSize);
        Rectangle bounds = metrics.getMaxCharBounds(document.mainInfo.graphics).getBounds();
        bounds.x = (int)((double)bounds.x * 1000.0 / (double)fontSize);
        bounds.y = (int)((double)bounds.y * 1000.0 / (double)fontSize);
        bounds.width = (int)((double)bounds.width * 1000.0 / (double)fontSize);
        bounds.height = (int)((double)bounds.height * 1000.0 / (double)fontSize);
        int count = widths.length;

        for(int index = 0; index < count; ++index) {
            // Scales getWidths' array in place; it holds advances for the first 256 characters.
            widths[index] = (int)((double)widths[index] * 1000.0 / (double)fontSize);
        }

        // The size passed is styleA * 72 / indexB, so styleA 16 with indexB 96 gives 12.
        docext.snbd_add_font(document.mainInfo.stream, new String(fontRecord.nameBytes), (int)((double)fontRecord.styleA * 72.0 / (double)document.mainInfo.indexB), fontRecord.flagA, fontRecord.flagB, fontRecord.flagC, ascent, descent, bounds.getBounds(), widths);
    }

    /**
     * Width of column posB. A hidden column gives 0, then an entry's positive width (x2), then sizeA
     * when nonzero, else defaultColumnWidth.
     */
    private static int currentColumnWidth(DocumentContext document) {
        if (document.mainInfo.posB < document.boundsInfo[0].x1) {
            return 0 == document.mainInfo.sizeA ? document.defaultColumnWidth : document.mainInfo.sizeA;
        } else {
            int index;
            // Has no upper bound, so some entry's length must be at least posB.
            for(index = 0; document.mainInfo.posB > document.boundsInfo[index].y1; ++index) {
            }

            if (document.mainInfo.posB < document.boundsInfo[index].x1) {
                return 0 == document.mainInfo.sizeA ? document.defaultColumnWidth : document.mainInfo.sizeA;
            } else if (1 == (document.boundsInfo[index].x3 & 1)) {
                // hidden column
                return 0;
            } else if (0 < document.boundsInfo[index].x2) {
                return document.boundsInfo[index].x2;
            } else {
                return 0 == document.mainInfo.sizeA ? document.defaultColumnWidth : document.mainInfo.sizeA;
            }
        }
    }

    /**
     * Sums columns first to last - 1, so first == last gives 0. Hidden columns add nothing.
     */
    private static int columnsWidth(DocumentContext document, int first, int last) {
        int total = 0;
        int range = 0;

        for(int column = first; column < last; ++column) {
            // Stops at 255, so boundsInfo[255] is read when no earlier entry's last column (y1) reaches the
            // column. An entry's first column (x1) is not compared here, unlike currentColumnWidth.
            for(range = 0; range < 255 && column > document.boundsInfo[range].y1; ++range) {
            }

            if (0 == (document.boundsInfo[range].x3 & 1)) {
                if (0 == document.boundsInfo[range].x2) {
                    if (0 == document.mainInfo.sizeA) {
                        total += document.defaultColumnWidth;
                    } else {
                        total += document.mainInfo.sizeA;
                    }
                } else {
                    total += document.boundsInfo[range].x2;
                }
            }
        }

        return total;
    }

    /**
     * Height of rows first to last - 1, plus the unused space at the bottom of each page the rows
     * spill over. The usable page height is pointA.y - boxInfo.bottom.
     */
    private static int rowsHeight(DocumentContext document, int first, int last) {
        int total = 0;
        int pageBreakExtra = 0;
        int pageUsed = 0;
        int height = 0;
        if (document.tabStops != null) {
            for(int row = first; row < last; ++row) {
                // A row beyond tabStops or with a 0 entry takes the default height posC.
                if (row < document.tabStops.length && 0 != document.tabStops[row]) {
                    height = document.tabStops[row];
                } else {
                    height = document.mainInfo.posC;
                }

                // Add the space left on the page and the margin when the page is full
                if (pageUsed + document.mainInfo.boxInfo.top > document.mainInfo.pointA.y - document.mainInfo.boxInfo.bottom) {
                    // Each break adds the top margin plus the leftover space, as in the branch below.
                    pageBreakExtra += document.mainInfo.boxInfo.top + (document.mainInfo.pointA.y - document.mainInfo.boxInfo.bottom - pageUsed);
                    pageUsed = 0;
                }

                total += height;
                pageUsed += height;
            }
        } else {
            for(int row = first; row < last; ++row) {
                height = document.mainInfo.posC;
                // Example: pointA.y 1000, bottom 50, top 50, posC 100. Row 10 sees 900 + 100 + 50
                // > 950, so 50 + 50 is added; ten rows give 1100.
                if (pageUsed + height + document.mainInfo.boxInfo.top > document.mainInfo.pointA.y - document.mainInfo.boxInfo.bottom) {
                    pageBreakExtra += document.mainInfo.boxInfo.top + (document.mainInfo.pointA.y - document.mainInfo.boxInfo.bottom - pageUsed);
                    pageUsed = 0;
                }

                total += height;
                pageUsed += height;
            }
        }

        total += pageBreakExtra;
        return total;
    }

    private static int createDib(RenderState3 info) {
        Dib dib = new Dib();
        dib.header = new Dib_Head();
        // 40 is the size of a BITMAPINFOHEADER. Width and height are set later by loadImageFrame.
        dib.header.biSize = 40;
        dib.header.biPlanes = 1;
        dib.header.biCompression = 0;
        dib.header.biClrUsed = 0;
        dib.header.biClrImportant = 0;
        dib.header.biBitCount = (short)info.indexC;
        dib.header.biCompression = 0;
        dib.header.biXPelsPerMeter = info.indexB;
        dib.header.biYPelsPerMeter = info.indexB;
        int index;
        // Only 1- and 8-bit images get a palette; other depths leave pRgb null.
        if (1 == info.indexC) {
            dib.pRgb = new Rgbquad[2];
            dib.pRgb[0] = new Rgbquad();
            dib.pRgb[1] = new Rgbquad();
            SnbdUtil.create_dib_palette(dib, "tiff");
        } else if (8 == info.indexC) {
            // grayscale palette
            dib.pRgb = new Rgbquad[256];

            for(index = 0; index < 256; ++index) {
                dib.pRgb[index] = new Rgbquad();
                dib.pRgb[index].rgbRed = (byte)index;
                dib.pRgb[index].rgbGreen = (byte)index;
                dib.pRgb[index].rgbBlue = (byte)index;
                dib.pRgb[index].rgbReserved = 0;
            }
        }

        info.image = dib;
        return 0;
    }

    private static int createGraphics(DocumentContext document) {
        RenderState3 state = document.mainInfo;
        // Builds the Graphics once; modeByte 1 means it is ready until flushImage clears it.
        if (0 == state.modeByte) {
            int width = 0;
            int height = 0;
            Object image = null;
            if (null == document.mainInfo.image) {
                // With no image yet, a 100 x 100 placeholder surface is used.
                width = 100;
                height = 100;
            } else {
                width = document.mainInfo.image.header.biWidth;
                height = document.mainInfo.image.header.biHeight;
                document.rasterImage.set_header(document.mainInfo.image);
            }

            state.buffer = new SnowDocBuffer();
            image = state.buffer.createImage(document.rasterImage, width, height);
            state.graphics = ((BufferedImage)image).createGraphics();
            RenderingHints hints = new RenderingHints(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
            state.graphics.setRenderingHints(hints);
            state.graphics.setColor(Color.white);
            state.graphics.fillRect(0, 0, width, height);
            state.graphics.setColor(Color.black);
            state.graphics.setBackground(Color.white);
            String fontName = new String("Courier");
            state.fontA = new Font(fontName, 0, 8);
            state.graphics.setFont(state.fontA);
            state.graphics.setPaintMode();
            state.modeByte = 1;
        }

        return 0;
    }

    /**
     * state.image must already exist (see createDib). If modeByte is already 1, createGraphics
     * keeps the old surface, so the new size applies only after flushImage.
     */
    private static int updateDibHeader(DocumentContext document) {
        RenderState3 state = document.mainInfo;
        state.image.header.biWidth = state.pointA.x;
        state.image.header.biHeight = state.pointA.y;
        state.image.header.biXPelsPerMeter = state.indexB;
        state.image.header.biYPelsPerMeter = state.indexB;
        // Bytes per row from size_for_long times the row count.
        state.image.header.biSizeImage = SnbdUtil.size_for_long(state.image.header.biWidth, state.image.header.biBitCount) * state.image.header.biHeight;
        return createGraphics(document);
    }

    private static Font createRotatedFont(DocumentContext document, FontInfo fontRecord, int angle) {
        int style = 0;
        // weights above 500 are bold
        if (fontRecord.sizeB > 500) {
            style |= 1;
            // flagA and flagB are only ever set here, never cleared; addFont passes them on.
            fontRecord.flagA = 1;
        }

        if (2 == (fontRecord.styleB & 2)) {
            style |= 2;
            fontRecord.flagB = 1;
        }

        Font font = new Font(new String(fontRecord.nameBytes), style, fontRecord.styleA);
        if (0 != angle) {
            // The angle is in degrees and negated before rotating, so 90 gives -PI/2.
            AffineTransform rotation = AffineTransform.getRotateInstance(Math.PI * (double)(-angle) / 180.0);
            font = font.deriveFont(rotation);
        }

        return font;
    }

    /**
     * 1 is Sunday through 7 Saturday; any other value gives "########".
     */
    private static String dayName(int day) {
        Object name = null;
        switch(day) {
            case 1:
                name = new String("Sunday");
                break;
            case 2:
                name = new String("Monday");
                break;
            case 3:
                name = new String("Tuesday");
                break;
            case 4:
                name = new String("Wednesday");
                break;
            case 5:
                name = new String("Thursday");
                break;
            case 6:
                name = new String("Friday");
                break;
            case 7:
                name = new String("Saturday");
                break;
            default:
                name = new String("########");
        }

        return (String)name;
    }

    /**
     * abbreviated == 1 selects the three-letter form; May is the same either way. A month outside
     * 1..12 returns null.
     */
    private static String monthName(int month, int abbreviated) {
        String name = null;
        switch(month) {
            case 1:
                if (abbreviated == 1) {
                    name = new String("Jan");
                } else {
                    name = new String("January");
                }
                break;
            case 2:
                if (abbreviated == 1) {
                    name = new String("Feb");
                } else {
                    name = new String("February");
                }
                break;
            case 3:
                if (abbreviated == 1) {
                    name = new String("Mar");
                } else {
                    name = new String("March");
                }
                break;
            case 4:
                if (abbreviated == 1) {
                    name = new String("Apr");
                } else {
                    name = new String("April");
                }
                break;
            case 5:
                name = new String("May");
                break;
            case 6:
                if (abbreviated == 1) {
                    name = new String("Jun");
                } else {
                    name = new String("June");
                }
                break;
            case 7:
                if (abbreviated == 1) {
                    name = new String("Jul");
                } else {
                    name = new String("July");
                }
                break;
            case 8:
                if (abbreviated == 1) {
                    name = new String("Aug");
                } else {
                    name = new String("August");
                }
                break;
            case 9:
                if (abbreviated == 1) {
                    name = new String("Sep");
                } else {
                    name = new String("September");
                }
                break;
            case 10:
                if (abbreviated == 1) {
                    name = new String("Oct");
                } else {
                    name = new String("October");
                }
                break;
            case 11:
                if (abbreviated == 1) {
                    name = new String("Nov");
                } else {
                    name = new String("November");
                }
                break;
            case 12:
                if (abbreviated == 1) {
                    name = new String("Dec");
                } else {
                    name = new String("December");
                }
        }

        return name;
    }

    // Splits the fractional part of a serial date-time into hours, minutes and seconds
    private static int timeFromSerial(double serial, int[] hours, int[] minutes, int[] seconds) {
        // Example: serial 45000.25 gives fraction 0.25, which is 6:00:00.
        double fraction = serial - (double)((int)serial);
        // 0.0416666666 is about 1/24 of a day, so this is hours.
        double hourValue = fraction / 0.0416666666;
        hours[0] = (int)hourValue;
        double minuteValue = (hourValue - (double)hours[0]) * 60.0;
        minutes[0] = (int)minuteValue;
        double secondValue = (minuteValue - (double)minutes[0]) * 60.0;
        // Seconds are rounded to the nearest whole, so they can come out as 60; that is not
        // carried into minutes.
        seconds[0] = (int)(secondValue + 0.5);
        return 0;
    }

    // Converts the integer part of a serial date (days since 1900, 1900 counted as a leap year) into year, month and day
    private static int dateFromSerial(double serial, int[] year, int[] month, int[] day) {
        int days = (int)serial;
        int result = 0;
        // Starting at 3 gives 1900 366 days. Every fourth year after it also gets 366, with no
        // century exception.
        int yearInCycle = 3;
        year[0] = 0;
        int leapDay = 0;

        // Example: serial 367 takes 366 off for 1900, leaving day 1 of 1901.
        while (days > 365) {
            if (yearInCycle == 3) {
                days += -366;
            } else {
                days += -365;
            }

            if (yearInCycle == 3) {
                yearInCycle = 0;
            } else {
                ++yearInCycle;
            }

            ++year[0];
        }

        if (yearInCycle == 3) {
            // leapDay shifts every boundary from March on by one. Serial 60 gives February 29 and
            // serial 61 gives March 1.
            leapDay = 1;
        }

        int dayOfYear = days;
        year[0] += 1900;
        // A remainder below 1, including a negative serial, is reported as December 31.
        if (dayOfYear < 1) {
            month[0] = 12;
            day[0] = 31;
        } else if (dayOfYear < 32) {
            month[0] = 1;
            day[0] = dayOfYear;
        } else if (dayOfYear < 60 + leapDay) {
            month[0] = 2;
            day[0] = dayOfYear - 31;
        } else if (dayOfYear < 91 + leapDay) {
            month[0] = 3;
            day[0] = dayOfYear - 59 - leapDay;
        } else if (dayOfYear < 121 + leapDay) {
            month[0] = 4;
            day[0] = dayOfYear - 90 - leapDay;
        } else if (dayOfYear < 152 + leapDay) {
            month[0] = 5;
            day[0] = dayOfYear - 120 - leapDay;
        } else if (dayOfYear < 182 + leapDay) {
            month[0] = 6;
            day[0] = dayOfYear - 151 - leapDay;
        } else if (dayOfYear < 213 + leapDay) {
            month[0] = 7;
            day[0] = dayOfYear - 181 - leapDay;
        } else if (dayOfYear < 244 + leapDay) {
            month[0] = 8;
            day[0] = dayOfYear - 212 - leapDay;
        } else if (dayOfYear < 274 + leapDay) {
            month[0] = 9;
            day[0] = dayOfYear - 243 - leapDay;
        } else if (dayOfYear < 305 + leapDay) {
            month[0] = 10;
            day[0] = dayOfYear - 273 - leapDay;
        } else if (dayOfYear < 335 + leapDay) {
            month[0] = 11;
            day[0] = dayOfYear - 304 - leapDay;
        } else {
            month[0] = 12;
            day[0] = dayOfYear - 334 - leapDay;
        }

        return result;
    }
	// Maps the format string stored for format index bfi to a built-in format id and sets the locale it names
	private static int detectBuiltinFormatId (int bfi,DocumentContext c,Locale [] localeArray)
	{
		// English is the default locale. The caller gets a locale even when no record matches or
		// the method returns early.
		localeArray[0]=Locale.ENGLISH;

		// Scans imagesInfo up to the first entry whose payload is null, which marks the end of the
		// records. The scan relies on that entry being present. A duplicate idA resolves to the
		// first entry that has it.
		int index=0;
		while(null!=c.imagesInfo[index].payload)
		{
			if(c.imagesInfo[index].idA==bfi)
				break;
			else
				index++;
		}
		// After the scan, index points either at the matching record or at the end marker.
		Chunk2 chunk=c.imagesInfo[index];
		// With no matching record the index comes back unchanged and the locale stays English.
		if(null==chunk.payload)  // no format record with this index
			return bfi;

		// bfi is overwritten by the matching below, so the index as passed in is kept here for the
		// catch block to return.
		final int storedIndex = bfi;
		// Every pattern below reads fixed offsets without checking the length first. Reading past
		// the end of a short payload throws, and the catch then returns storedIndex.
		try
		{

		// Check for locale codes such as [$-407]
		if((chunk.payload[0] == '[') &&
				(chunk.payload[1] == '$') && (chunk.payload[2] == '-') &&
				(chunk.payload[6] == ']') &&
				(chunk.payload[3] == '4'))
		{
			// The characters after "[$-4" choose the locale. Any other code leaves English in
			// place, and matching goes on either way.
			if(chunk.payload[4] == '0')
			{
				if(chunk.payload[5] == '7')
				{
					localeArray[0] = Locale.GERMAN;
				}
				else if((chunk.payload[5] == 'A') ||
						(chunk.payload[5] == 'a'))
				{
					localeArray[0] = new Locale ("Spain"); //$NON-NLS-1$
				}
				else if((chunk.payload[5] == 'C') ||
						(chunk.payload[5] == 'c'))
				{
					localeArray[0] = Locale.FRENCH;
				}
			}
			else if(chunk.payload[4] == '1')
			{
				if((chunk.payload[5] == '0'))
				{
					localeArray[0] = Locale.ITALIAN;
				}
			}
		}

		//Format string "0.0%"
		if((chunk.payload[0] & 0xff) == '0' &&
				(chunk.payload[1] & 0xff) == '.' &&
				(chunk.payload[2] & 0xff) == '0' &&
				(chunk.payload[3] & 0xff) == '%')
		{
			// This value is final. The later matching chain sits in the else branch and never sees
			// a "0.0%" string.
			bfi = 164;
		}
		else
		{
			//Format string "0#\0"
			if( (chunk.payload[0] & 0xff) == '0' &&
			         (chunk.payload[1] & 0xff) == '#' &&
			         (chunk.payload[2] & 0xff) == 0x00)
			{
				// This branch and the next do not return, so the chain that follows still runs and
				// a later match there replaces the value.
				bfi = 202;
			}
			else if((chunk.payload[0] & 0xff) == 'm' && (chunk.payload[1] & 0xff) == 'm' &&
			        (chunk.payload[2] & 0xff) == 'm' && (chunk.payload[3] & 0xff) == 'm' && (chunk.payload[6] & 0xff) == 'y' &&
					(chunk.payload[7] & 0xff) == 'y' && (chunk.payload[8] & 0xff) == 'y' && (chunk.payload[9] & 0xff) == 'y')
			{
				bfi = 205;
			}
			//Format strings starting with "0.0", told apart by their length
			else if((chunk.payload[0] & 0xff) == '0' && (chunk.payload[1] & 0xff) == '.' && (chunk.payload[2] & 0xff) == '0')
			{
				int dp;
				int xj = 0;
				// Counts bytes up to the first zero byte. For example, "0.00E+00" gives 8 and
				// "0.0" gives 3. A payload with no zero byte runs off the end and falls back to
				// storedIndex.
				while(0x0000 != (chunk.payload[xj] & 0xff))
					xj++;

				dp = xj;

				if(8 == dp)  //0.00E+00		0.00E-00
				{
					bfi = 168;
				}
				else if(6 == dp && '0' == (chunk.payload[4] & 0xff))
				{
					bfi = 170;
				}
				else if( (17 == dp && ('0' == (chunk.payload[4] & 0xff))) ||
						 (5 == dp) )
				{
					bfi = 163;
				}
				else if(3 == dp)
				{
					bfi = 171;
				}
				else
				{
					// Any other length, such as 4 for "0.00", gets the fallback 2.
					bfi = 2;
				}
				// Returns at once. The matching chain below is skipped for every "0.0" prefix.
				return bfi;
			}
			else if (('0' == (chunk.payload[2] & 0xff)) && ('.' == (chunk.payload[3] & 0xff)) && ('0' == (chunk.payload[4] & 0xff)) )
			{
				if( (chunk.payload[1] & 0xff) == '+' )
				{
					bfi = 197;
				}
				else if( (chunk.payload[1] & 0xff) == '-' )
				{
					bfi = 198;
				}
				return bfi;
			}
			else if( 0x005c == ((chunk.payload[0] & 0xff)) &&('0' == (chunk.payload[2] & 0xff)))
			{
				if( (chunk.payload[1] & 0xff) == '+' )
				{
					bfi = 199;
				}
				else if( (chunk.payload[1] & 0xff) == '-' )
				{
					bfi = 200;
				}
				else if( (chunk.payload[1] & 0xff) == 'V' )
				{
					bfi = 201;
				}
				return bfi;
			}
			else if( (chunk.payload[0] & 0xff) =='$' )
			{
				if( ',' == (chunk.payload[12] & 0xff))
				{
					bfi = 5;
				}
				else if( 'd' == (chunk.payload[12] & 0xff) )
				{
					bfi = 6;
				}
				else if('(' == (chunk.payload[13] & 0xff) )
				{
					bfi = 7;
				}
				else if ('[' == (chunk.payload[13] & 0xff))
				{
					bfi = 8;
				}
				else if(('#' == (chunk.payload[1] & 0xff) &&
						',' == (chunk.payload[2] & 0xff) &&
						'.' == (chunk.payload[6] & 0xff)) &&
						'0' == (chunk.payload[7] & 0xff) )
				{
					bfi = 8;
				}
				else if(('#' == (chunk.payload[1] & 0xff) &&
						',' == (chunk.payload[2] & 0xff)) &&
						('#' == (chunk.payload[3] & 0xff) &&
								'#' == (chunk.payload[4] & 0xff)))
				{
					bfi = 42;
				}
				return bfi;
			}
			else if( (chunk.payload[0] & 0xff) == '[' && (chunk.payload[1] & 0xff) == '$' )
			{
				if( 'd' == (chunk.payload[7] & 0xff)  &&
						'm' == (chunk.payload[9] & 0xff) && ('m' == (chunk.payload[10] & 0xff)) && (('m' == (chunk.payload[11] & 0xff))) )
				{
					if( ';' == (chunk.payload[12] & 0xff))
					{
						bfi = 166;
						return bfi;
					}
					else if('/' == (chunk.payload[12] & 0xff) && (('y' == (chunk.payload[13] & 0xff))) &&
							(('y' == (chunk.payload[14] & 0xff)) && ((';' == (chunk.payload[15] & 0xff)))))
					{
						bfi = 162;
						return bfi;
					}
					else if('/' == (chunk.payload[12] & 0xff) && (('y' == (chunk.payload[13] & 0xff))) &&
							(('y' == (chunk.payload[14] & 0xff)) && (('y' == (chunk.payload[15] & 0xff))) &&
							(('y' == (chunk.payload[16] & 0xff)))))
					{
						bfi = 221;
						return bfi;
					}
				}
				else if(('d' == (chunk.payload[7] & 0xff) ) && (('d' == (chunk.payload[8] & 0xff))) &&
						('m' == (chunk.payload[11] & 0xff)) && (('m' == (chunk.payload[12] & 0xff))) && (('m' == (chunk.payload[13] & 0xff))) &&
						(('m' == (chunk.payload[14] & 0xff))) && (('y' == (chunk.payload[17] & 0xff))) && (('y' == (chunk.payload[18] & 0xff))) &&
						(('y' == (chunk.payload[19] & 0xff))) && (('y' == (chunk.payload[20] & 0xff))) )
				{
					bfi = 172;
					return bfi;
				}
				else if(('d' == (chunk.payload[7] & 0xff) ) && (('d' == (chunk.payload[8] & 0xff))) &&
						('m' == (chunk.payload[11] & 0xff)) && (('m' == (chunk.payload[12] & 0xff))) && (('m' == (chunk.payload[13] & 0xff))) &&
						(('y' == (chunk.payload[16] & 0xff))) && (('y' == (chunk.payload[17] & 0xff))) )
				{
					bfi = 173;
					return bfi;
				}
				else if(('m' == (chunk.payload[7] & 0xff) ) && (('m' == (chunk.payload[8] & 0xff))) &&
						('m' == (chunk.payload[9] & 0xff)) && (('/' == (chunk.payload[10] & 0xff))) && (('y' == (chunk.payload[11] & 0xff))) &&
						(('y' == (chunk.payload[12] & 0xff))))
				{
					bfi = 196;
					return bfi;
				}
				else if(('m' == (chunk.payload[7] & 0xff) ) && (('m' == (chunk.payload[8] & 0xff))) &&
						('m' == (chunk.payload[9] & 0xff)) && (('m' == (chunk.payload[10] & 0xff))) && (('/' == (chunk.payload[11] & 0xff))) &&
						(('y' == (chunk.payload[12] & 0xff))) && (('y' == (chunk.payload[13] & 0xff))))
				{
					bfi = 219;
					return bfi;
				}
				else if(('m' == (chunk.payload[7] & 0xff) ) && (('m' == (chunk.payload[8] & 0xff))) &&
						('m' == (chunk.payload[9] & 0xff)) && (('m' == (chunk.payload[10] & 0xff))) &&
						//Month Day Year
						(('d' == (chunk.payload[13] & 0xff))) && (('y' == (chunk.payload[18] & 0xff))) &&
						(('y' == (chunk.payload[19] & 0xff))) && (('y' == (chunk.payload[20] & 0xff))) && (('y' == (chunk.payload[21] & 0xff))) )
				{
					bfi = 179;
					return bfi;
				}
				else if( ('m' == (chunk.payload[7] & 0xff) ) && (('m' == (chunk.payload[8] & 0xff))) &&
						('m' == (chunk.payload[9] & 0xff)) && (('m' == (chunk.payload[10] & 0xff))) &&
						(('d' == (chunk.payload[13] & 0xff))) && (('d' == (chunk.payload[14] & 0xff))) &&
						(',' == (chunk.payload[16] & 0xff)) && (('y' == (chunk.payload[19] & 0xff))) &&
						(('y' == (chunk.payload[20] & 0xff))) && (('y' == (chunk.payload[21] & 0xff))) && (('y' == (chunk.payload[22] & 0xff))))
				{
					bfi = 179;
					return bfi;
				}
				else if(('d' == (chunk.payload[7] & 0xff) ) && ('.' == (chunk.payload[9] & 0xff)) && (' ' == (chunk.payload[11] & 0xff) ) &&
						(('m' == (chunk.payload[12] & 0xff))) && (('m' == (chunk.payload[13] & 0xff))) && (('m' == (chunk.payload[14] & 0xff))) &&
						(('m' == (chunk.payload[15] & 0xff))) && (' ' == (chunk.payload[17] & 0xff) ) &&
						(('y' == (chunk.payload[18] & 0xff))) && (('y' == (chunk.payload[19] & 0xff))) && (('y' == (chunk.payload[20] & 0xff))) &&
						(('y' == (chunk.payload[21] & 0xff))) )
				{
					bfi = 182;
					return bfi;
				}
				else if(('d' == (chunk.payload[7] & 0xff) ) && (' ' == (chunk.payload[9] & 0xff)) && (('m' == (chunk.payload[10] & 0xff))) &&
						(('m' == (chunk.payload[11] & 0xff))) && (('m' == (chunk.payload[12] & 0xff))) && (('m' == (chunk.payload[13] & 0xff))) &&
						(' ' == (chunk.payload[17] & 0xff) ) &&
						(('y' == (chunk.payload[18] & 0xff))) && (('y' == (chunk.payload[19] & 0xff))) && (('y' == (chunk.payload[20] & 0xff))) &&
						(('y' == (chunk.payload[21] & 0xff))) )
				{
					bfi = 182;
					return bfi;
				}
				else if(('d' == (chunk.payload[7] & 0xff) ) && (('m' == (chunk.payload[10] & 0xff))) &&
						(('m' == (chunk.payload[11] & 0xff))) && (('m' == (chunk.payload[12] & 0xff))) &&
						(('y' == (chunk.payload[15] & 0xff))) && (('y' == (chunk.payload[16] & 0xff))) &&
						(('y' == (chunk.payload[17] & 0xff))) && (('y' == (chunk.payload[18] & 0xff))) )
				{
					bfi = 190;
					return bfi;
				}
				else if(('d' == (chunk.payload[7] & 0xff) ) && ('-' == (chunk.payload[9] & 0xff)) && (('m' == (chunk.payload[10] & 0xff))) &&
						(('m' == (chunk.payload[11] & 0xff))) && (('m' == (chunk.payload[12] & 0xff))) && ('-' == (chunk.payload[14] & 0xff)) &&
						(('y' == (chunk.payload[15] & 0xff))) && (('y' == (chunk.payload[16] & 0xff))) && (('y' == (chunk.payload[17] & 0xff))) &&
						(('y' == (chunk.payload[18] & 0xff))) )
				{
					bfi = 183;
					return bfi;
				}
				else if(chunk.payload[2] == 0xffffffac && chunk.payload[3] == 32 && chunk.payload[8] == 32 && chunk.payload[9] == '#' &&
						chunk.payload[11] == '#' && chunk.payload[12] == '#')
				{
					bfi = 187;
					return bfi;
				}
				else if(('R' == (chunk.payload[2] & 0xff) ) && ('-' == (chunk.payload[3] & 0xff)) )
				{
					bfi = 186;
					return bfi;
				}
				else if(('d' == (chunk.payload[8] & 0xff) ) && (('d' == (chunk.payload[11] & 0xff))) &&
						(('m' == (chunk.payload[16] & 0xff))) && (('m' == (chunk.payload[19] & 0xff))) &&
						(('d' == (chunk.payload[22] & 0xff))) && (('d' == (chunk.payload[23] & 0xff))) &&
						(('y' == (chunk.payload[28] & 0xff))) && (('y' == (chunk.payload[31] & 0xff))) )
				{
					bfi = 192;
					return bfi;
				}
				else if(('m' == (chunk.payload[9] & 0xff) ) && (('d' == (chunk.payload[11] & 0xff))) &&
						(('y' == (chunk.payload[13] & 0xff))) && (('y' == (chunk.payload[14] & 0xff))) &&
						(('y' == (chunk.payload[15] & 0xff))) && (('y' == (chunk.payload[16] & 0xff))) &&
						(('h' == (chunk.payload[19] & 0xff))) && (('m' == (chunk.payload[21] & 0xff))) &&
						(('m' == (chunk.payload[22] & 0xff))) && (('s' == (chunk.payload[24] & 0xff))) &&
						(('s' == (chunk.payload[25] & 0xff))) && (('A' == (chunk.payload[28] & 0xff))) )
				{
					bfi = 223;
					return bfi;
				}
				else if(('m' == (chunk.payload[10] & 0xff) ) && (('d' == (chunk.payload[12] & 0xff))) &&
						(('y' == (chunk.payload[14] & 0xff))) && (('y' == (chunk.payload[15] & 0xff))) &&
						(('y' == (chunk.payload[16] & 0xff))) && (('y' == (chunk.payload[17] & 0xff))) &&
						(('h' == (chunk.payload[19] & 0xff))) && (('m' == (chunk.payload[21] & 0xff))) &&
						(('m' == (chunk.payload[22] & 0xff))) && (('s' == (chunk.payload[24] & 0xff))) &&
						(('s' == (chunk.payload[25] & 0xff))) && (('A' == (chunk.payload[27] & 0xff))) )
				{
					bfi = 223;
					return bfi;
				}
				else if( ('d' == (chunk.payload[7] & 0xff) ) && (('m' == (chunk.payload[10] & 0xff))) &&
						(('m' == (chunk.payload[11] & 0xff))) && (('m' == (chunk.payload[12] & 0xff))))
				{
					bfi = 15;
					return bfi;
				}
			}

			// Formats not settled above are matched here
			if( (chunk.payload[0] & 0xff) == 'd' && (chunk.payload[1] & 0xff) == 'd' && chunk.payload[4] == 'm' &&
					chunk.payload[5] == 'm' && chunk.payload[6] == 'm' && chunk.payload[9] == 'y' && chunk.payload[10] == 'y')
			{
				bfi = 173;
			}
			else if( (chunk.payload[0] & 0xff) == 'd' && chunk.payload[2] == '-' && chunk.payload[3] == 'm' && chunk.payload[4] == 'm'
					&& chunk.payload[5] == 'm' && chunk.payload[7] == '-' && chunk.payload[8] == 'y' && chunk.payload[9] == 'y')
			{
				bfi = 173;
			}
			else if (chunk.idB == 5 && (chunk.payload[0] & 0xff) == 'd' && (chunk.payload[1] & 0xff) == 'd'
					&& (chunk.payload[2] & 0xff) == '/' && (chunk.payload[3] & 0xff) == 'm' && (chunk.payload[4] & 0xff) == 'm')
			{
				bfi = 188;
			}
			else if( (chunk.payload[0] & 0xff) == 'd' && (chunk.payload[1] & 0xff) == 'd' &&
					 chunk.payload[2] == '/' && chunk.payload[3] == 'm' && chunk.payload[4] == 'm' &&
					 chunk.payload[5] == '/' && chunk.payload[6] == 'y' && chunk.payload[7] == 'y')
			{
				bfi = 189;
			}
			else if(('d' == (chunk.payload[0] & 0xff) ) && (('m' == (chunk.payload[3] & 0xff))) &&
					(('m' == (chunk.payload[4] & 0xff))) && (('m' == (chunk.payload[5] & 0xff))) &&
					(('y' == (chunk.payload[8] & 0xff))) && (('y' == (chunk.payload[9] & 0xff))) &&
					(('y' == (chunk.payload[10] & 0xff))) && (('y' == (chunk.payload[11] & 0xff))) )
			{
				bfi = 190;
			}
			else if( (chunk.payload[0] & 0xff) == 'd' && (chunk.payload[1] & 0xff) == 'd' &&
					 chunk.payload[2] == '/' && chunk.payload[3] == 'm' && chunk.payload[4] == 'm' &&
					 chunk.payload[5] == '/' && chunk.payload[6] == 'y' && chunk.payload[7] == 'y' &&
					 chunk.payload[8] == 'y' && chunk.payload[9] == 'y')
			{
				bfi = 191;
			}
			else if( ('m' == (chunk.payload[0] & 0xff) ) && (('m' == (chunk.payload[1] & 0xff))) &&
					( '/' == (chunk.payload[2] & 0xff)) &&
					 (('d' == (chunk.payload[3] & 0xff))) && (('d' == (chunk.payload[4] & 0xff))) &&
					 ('/' == (chunk.payload[5] & 0xff)) &&
					 (('y' == (chunk.payload[6] & 0xff))) && (('y' == (chunk.payload[7] & 0xff))) &&
					 (('y' == (chunk.payload[8] & 0xff))) && (('y' == (chunk.payload[9] & 0xff))) )

			{
				bfi = 193;
			}
			else if( ('y' == (chunk.payload[0] & 0xff) ) && (('y' == (chunk.payload[1] & 0xff))) &&
					 (('y' == (chunk.payload[2] & 0xff))) && (('y' == (chunk.payload[3] & 0xff))) &&
					 ('/' == (chunk.payload[4] & 0xff)) &&
					 (('m' == (chunk.payload[5] & 0xff))) && (('m' == (chunk.payload[6] & 0xff))) &&
					 ('/' == (chunk.payload[7] & 0xff)) &&
					 (('d' == (chunk.payload[8] & 0xff))) && (('d' == (chunk.payload[9] & 0xff))) )
			{
				bfi = 222;
			}
			else if(('d' == (chunk.payload[0] & 0xff)) && (0 == (chunk.payload[1] & 0xff)))
			{
				bfi = 204;
			}
			else if(('m' == (chunk.payload[0] & 0xff)) && ('/' == (chunk.payload[1] & 0xff)) &&
					('d' == (chunk.payload[2] & 0xff)) && (0 == (chunk.payload[3] & 0xff)))
			{
				bfi = 220;
			}
			//Currency symbol byte 0xac or 0xa5 after "[?$?"
			else if(('[' == (chunk.payload[0] & 0xff)) && ('$' == (chunk.payload[2] & 0xff)) &&
					(0xac == (chunk.payload[4] & 0xff)))
			{
				bfi = 208;
			}
			else if(('[' == (chunk.payload[0] & 0xff)) && ('$' == (chunk.payload[2] & 0xff)) &&
					(0xa5 == (chunk.payload[4] & 0xff)))
			{
				bfi = 210;
			}
			else if(('[' == (chunk.payload[0] & 0xff)) && ('$' == (chunk.payload[1] & 0xff)) &&
					('$' == (chunk.payload[2] & 0xff)))
			{
				bfi = 175;
			}
			else if((0x005c == (chunk.payload[0] & 0xff)) && ('$' == (chunk.payload[1] & 0xff)) &&
					('#' == (chunk.payload[2] & 0xff)) &&
					(('.' == (chunk.payload[6] & 0xff)) ||
					 (',' == (chunk.payload[3] & 0xff)) && ('.' == (chunk.payload[7] & 0xff))))
			{
				bfi = 175;
			}
			//Pound sign (byte 0xa3) formats
			else if(('[' == (chunk.payload[0] & 0xff)) && ('$' == (chunk.payload[1] & 0xff)) &&
					(0xa3 == (chunk.payload[2] & 0xff)))
			{
				bfi = 209;
			}
			else if((0xa3 == (chunk.payload[0] & 0xff)) &&
					(('#' == (chunk.payload[1] & 0xff)) || ('0' == (chunk.payload[1] & 0xff))) &&
					('.' == (chunk.payload[6] & 0xff)))
			{
				bfi = 209;
			}
			else if((0xa3 == (chunk.payload[0] & 0xff)) &&
					(('#' == (chunk.payload[1] & 0xff)) || ('0' == (chunk.payload[1] & 0xff))) ||
					(0xa3 == (chunk.payload[1] & 0xff)) &&
					(('#' == (chunk.payload[3] & 0xff)) || ('0' == (chunk.payload[3] & 0xff))))
			{
				bfi = 215;
			}
			//Yen sign (byte 0xa5)
			else if((0xa5 == (chunk.payload[0] & 0xff)) &&
					(('#' == (chunk.payload[1] & 0xff)) || ('0' == (chunk.payload[1] & 0xff))))
			{
				bfi = 211;
			}
			else if(('R' == (chunk.payload[0] & 0xff)) && ('#' == (chunk.payload[3] & 0xff)) &&
					('0' == (chunk.payload[7] & 0xff)))
			{
				bfi = 186;
			}
			else if(('[' == (chunk.payload[0] & 0xff)) && ('$' == (chunk.payload[1] & 0xff)) &&
					('m' == (chunk.payload[7] & 0xff)))
			{
				if(('m' == (chunk.payload[8] & 0xff)) && ('m' == (chunk.payload[9] & 0xff)))
				{
					bfi = 17;
				}
			}
			else if(('#' == (chunk.payload[0] & 0xff)) && ('#' == (chunk.payload[2] & 0xff)) &&
					('.' == (chunk.payload[5] & 0xff)))
			{
				// If the idB and payload tests below all fail, bfi stays as passed in.
				if(('0' == (chunk.payload[6] & 0xff)) && ('0' != (chunk.payload[7] & 0xff)))
				{
					bfi = 171;
				}
				else if((0 != (chunk.payload[8] & 0xff)) && (';' != (chunk.payload[8] & 0xff)))
				{
					if(12 == chunk.idB)
					{
						bfi = 168;
					}
					else if(13 == chunk.idB)
					{
						if((0xac == (chunk.payload[10] & 0xff)) && (' ' == (chunk.payload[11] & 0xff)))
						{
							bfi = 180;
						}
						else
						{
							bfi = 169;
						}
					}
					else if(('U' == (chunk.payload[10] & 0xff)) && ('S' == (chunk.payload[11] & 0xff)) &&
							('D' == (chunk.payload[12] & 0xff)))
					{
						bfi = 178;
					}
					else if(10 == chunk.idB && ('0' == (chunk.payload[6] & 0xff)) && ('0' == (chunk.payload[7] & 0xff)) &&
							('0' == (chunk.payload[8] & 0xff)) && ('0' == (chunk.payload[9] & 0xff)))
					{
						bfi = 170;
					}
					else if(('0' == (chunk.payload[6] & 0xff)) && ('0' == (chunk.payload[7] & 0xff)) &&
							('0' == (chunk.payload[8] & 0xff)))
					{
						bfi = 185;
					}
				}
				else
				{
					bfi = 4;
				}
			}
			else if(('#' == (chunk.payload[0] & 0xff)) && ('#' == (chunk.payload[2] & 0xff)) &&
					('#' == (chunk.payload[3] & 0xff)))
			{
				if('d' == (chunk.payload[7] & 0xff))
				{
					bfi = 225;
				}
				else if('y' == (chunk.payload[7] & 0xff))
				{
					bfi = 226;
				}
				else
				{
					bfi = 3;
				}
			}
			else if(('#' == (chunk.payload[0] & 0xff)) && ('#' == (chunk.payload[1] & 0xff)) &&
					('#' == (chunk.payload[2] & 0xff)) && ('0' == (chunk.payload[3] & 0xff)))
			{
				bfi = 1;
			}
			else if(('0' == (chunk.payload[0] & 0xff)) && ('.' == (chunk.payload[1] & 0xff)) &&
					('0' == (chunk.payload[2] & 0xff)) && ('0' == (chunk.payload[3] & 0xff)) &&
					('0' == (chunk.payload[4] & 0xff)) && ('0' == (chunk.payload[5] & 0xff)) &&
					('%' == (chunk.payload[6] & 0xff)))
			{
				bfi = 213;
			}
			else if(('#' == (chunk.payload[0] & 0xff)) && ('#' == (chunk.payload[1] & 0xff)) &&
					('#' == (chunk.payload[2] & 0xff)) && (',' == (chunk.payload[3] & 0xff)) &&
					('#' == (chunk.payload[4] & 0xff)) && ('#' == (chunk.payload[5] & 0xff)) &&
					('0' == (chunk.payload[6] & 0xff)))
			{
				bfi = 212;
			}
			else if(('"' == (chunk.payload[0] & 0xff)) && ('R' == (chunk.payload[1] & 0xff)) &&
					('"' == (chunk.payload[2] & 0xff)) && ('#' == (chunk.payload[5] & 0xff)) &&
					('0' == (chunk.payload[9] & 0xff)) && ('.' == (chunk.payload[10] & 0xff)))
			{
				bfi = 214;
			}
			else if(('m' == (chunk.payload[0] & 0xff)) && ('m' == (chunk.payload[1] & 0xff)) &&
					('m' == (chunk.payload[2] & 0xff)) && ('m' == (chunk.payload[3] & 0xff)) &&
					('d' == (chunk.payload[6] & 0xff)) &&
					('y' == (chunk.payload[11] & 0xff)) && ('y' == (chunk.payload[12] & 0xff)) &&
					('y' == (chunk.payload[13] & 0xff)) && ('y' == (chunk.payload[14] & 0xff)))
			{
				bfi = 179;
			}
			else if(('m' == (chunk.payload[0] & 0xff)) && ('m' == (chunk.payload[1] & 0xff)) &&
					('m' == (chunk.payload[2] & 0xff)))
			{
				bfi = 17;
			}
			else if(('m' == (chunk.payload[0] & 0xff)) && ('m' == (chunk.payload[1] & 0xff)) &&
					('d' == (chunk.payload[3] & 0xff)))
			{
				bfi = 184;
			}
			else if(('m' == (chunk.payload[0] & 0xff)) && ('d' == (chunk.payload[2] & 0xff)) &&
					('y' == (chunk.payload[4] & 0xff)) && (';' == (chunk.payload[6] & 0xff)))
			{
				bfi = 184;
			}
			else if((('M' == (chunk.payload[0] & 0xff) ) || ('m' == (chunk.payload[0] & 0xff)) ) &&
					(('D' == (chunk.payload[2] & 0xff) ) || ('d' == (chunk.payload[2] & 0xff)) ) &&
					(('Y' == (chunk.payload[4] & 0xff) ) || ('y' == (chunk.payload[4] & 0xff)) ))
			{
				bfi = 14;
			}
			else if(('P' == (chunk.payload[0] & 0xff) ) && (('e' == (chunk.payload[1] & 0xff))) &&
					(('r' == (chunk.payload[2] & 0xff))) && (('i' == (chunk.payload[3] & 0xff))) )
			{
				bfi = 160;
			}
			else if( ('_' == (chunk.payload[0] & 0xff) ) && (('(' == (chunk.payload[1] & 0xff))) )
			{
				if(('*' == (chunk.payload[2] & 0xff) ) && (('0' == (chunk.payload[8] & 0xff))) )
				{
					bfi = 41;
				}
				else if(('*' == (chunk.payload[2] & 0xff) ) && (('.' == (chunk.payload[8] & 0xff))) )
				{
					bfi = 43;
				}
				else if(('$' == (chunk.payload[2] & 0xff) ) && (('_' == (chunk.payload[9] & 0xff))) )
				{
					bfi = 44;
				}
				else if(('$' == (chunk.payload[2] & 0xff) ) && (('.' == (chunk.payload[9] & 0xff))) )
				{
					bfi = 44;
				}
				else if(('$' == (chunk.payload[2] & 0xff) ) && (('_' == (chunk.payload[12] & 0xff))) )
				{
					bfi = 44;
				}
			}
			else if(('_' == (chunk.payload[0] & 0xff) ) && (('-' == (chunk.payload[1] & 0xff))) &&
					(('#' == (chunk.payload[16] & 0xff))) &&
					(',' == (chunk.payload[17] & 0xff)) && (('0' == (chunk.payload[20] & 0xff))) &&
					(('.' == (chunk.payload[21] & 0xff))) )
			{
				bfi = 206;
			}
			else if(('_' == (chunk.payload[0] & 0xff) ) && (('-' == (chunk.payload[1] & 0xff))) &&
					(('#' == (chunk.payload[4] & 0xff))) &&
					(',' == (chunk.payload[5] & 0xff)) && (('0' == (chunk.payload[8] & 0xff))) )
			{
				bfi = 207;
			}
			else if(('d' == (chunk.payload[0] & 0xff) ) && (('d' == (chunk.payload[1] & 0xff))) && (('d' == (chunk.payload[2] & 0xff))) && (('d' == (chunk.payload[3] & 0xff))) )
			{
				bfi = 176;
			}
			else if( ('y' == (chunk.payload[0] & 0xff) ) && (('y' == (chunk.payload[1] & 0xff))) &&
					 (('y' == (chunk.payload[2] & 0xff))) && (('y' == (chunk.payload[3] & 0xff))) &&
					((0 == (chunk.payload[4] & 0xff))) )
			{
				bfi = 161;
			}
			else if((('0' == (chunk.payload[0] & 0xff) ))  &&
					(('_' == (chunk.payload[1] & 0xff)) ) && ((')' == (chunk.payload[2] & 0xff))) &&
					 ((';' == (chunk.payload[3] & 0xff))))
			{
				bfi = 177;

			}
			else if( ('d' == (chunk.payload[0] & 0xff) ) && (('.' == (chunk.payload[2] & 0xff))) &&
					 (('m' == (chunk.payload[3] & 0xff))) && (('.' == (chunk.payload[5] & 0xff))) &&
					 (('y' == (chunk.payload[6] & 0xff))) && ('y' == (chunk.payload[7] & 0xff)) &&
					 (('y' == (chunk.payload[8] & 0xff))) && (('y' == (chunk.payload[9] & 0xff))) )
				{
					bfi = 181;
				}
			//¬ ###,##0
			else if( chunk.payload[0] == 0xffffffac && chunk.payload[1] == 32 && chunk.payload[4] == '#' &&
					 chunk.payload[6] == '#' && chunk.payload[7] == '#' && chunk.payload[8] == '0' &&
					 chunk.payload[9] == '.' && chunk.payload[10] == '0')
			{
				bfi = 187;
			}
			else if(5==chunk.idB && chunk.payload[0] == 0x30 && chunk.payload[1] == 0x30 && chunk.payload[2] == 0x30 &&
					chunk.payload[3] == 0x30 && chunk.payload[4] == 0x30)
			{
				bfi=0;
			}
			else if(chunk.payload[0] == '+' && chunk.payload[1] == 0x30 && chunk.payload[2] == '.' && chunk.payload[3] == 0x30 && chunk.payload[4] == '%')
			{
				bfi = 203;
			}
			else if(chunk.payload[0] == 0x50 && chunk.payload[1] == 0x61 && chunk.payload[2] == 0x67 && chunk.payload[3] == 0x65  && chunk.payload[5] == 0x20 && chunk.payload[6] == 0x30)
			{
				bfi = 224;
			} // ->Page 0
			else if( (0x47 == (chunk.payload[0] & 0xff)) &&
			((( 0x45 == (chunk.payload[1] & 0xff)) || ( 0x65 == (chunk.payload[1] & 0xff)))) &&
			((( 0x4e == (chunk.payload[2] & 0xff)) || ( 0x6e == (chunk.payload[2] & 0xff)))) &&
			((( 0x45 == (chunk.payload[3] & 0xff)) || ( 0x65 == (chunk.payload[3] & 0xff)))) &&
			((( 0x52 == (chunk.payload[4] & 0xff)) || ( 0x72 == (chunk.payload[4] & 0xff)))) &&
			((( 0x41 == (chunk.payload[5] & 0xff)) || ( 0x61 == (chunk.payload[5] & 0xff)))) &&
			((( 0x4c == (chunk.payload[6] & 0xff)) || ( 0x6c == (chunk.payload[6] & 0xff)))) )
			{
					bfi = 0x0000;
			}
			else if( 6 == chunk.idB && chunk.payload[0] == 0x30 && chunk.payload[1] == 0x30 && chunk.payload[2] == 0x30
					 && chunk.payload[3] == 0x30 && chunk.payload[4] == 0x30 && chunk.payload[5] == 0x30)
			{
				bfi = 216;
			}
			else if( 8 == chunk.idB && chunk.payload[0] == 0x30 && chunk.payload[1] == 0x30 && chunk.payload[2] == 0x30
					 && chunk.payload[3] == 0x30 && chunk.payload[4] == 0x30 && chunk.payload[5] == 0x30 &&
					 chunk.payload[6] == 0x30 && chunk.payload[7] == 0x30)
			{
				bfi= 194;
			}
			else if(chunk.payload[0] == 0x30 && chunk.payload[1] == 0x30 && chunk.payload[3] == 0x2d && chunk.payload[4] == 0x30 &&
					chunk.payload[5] == 0x30 && chunk.payload[7] == 0x2d && chunk.payload[8] == 0x30 && chunk.payload[9] == 0x30)
			{
				bfi = 195;
			}
			else if(chunk.payload[0] == 0x5b && chunk.payload[3] == 0x39 && chunk.payload[9] == 0x39 && chunk.payload[10] == 0x5d)
			{
				bfi = 227;
			}
		}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// format string shorter than the pattern being compared: keep the stored index
			return storedIndex;
		}
		// This is either a built-in id from the chains above or the original index when nothing
		// matched.
		return bfi;
	}
	
	/**
	 * Reports whether any record before the null-payload end marker has idA equal to formatId. Like
	 * the scan above, it relies on that end marker being present.
	 */
	private static boolean containsFormatId(DocumentContext c,int formatId)
	{
		boolean foundIt=false;
		int offset=0;
		// Stops at the first match, so records after it are never read.
		while (false==foundIt && null!=c.imagesInfo[offset].payload)
		{
			if(c.imagesInfo[offset].idA==formatId)
			{
				foundIt=true;
			}
			else
				offset++;
		}
		return foundIt;
	}
	/**
	 * Renders val in the layout chosen by nFormatId and copies the text into pText from index 0.
	 * pText must hold at least as many chars as the result, or getChars throws
	 * IndexOutOfBoundsException. No terminator is written, so chars past the result keep their old
	 * content. The return value is always 0.
	 */
	private static int formatValue(int nFormatId, double val, char[] pText, DocumentContext pContext)
	{
		int nRet = 0;
		String s = null;
		byte[] byteStr1 = null;
		byte[] byteStr2 = null;
		byte[] byteStr3 = null;

		// By default use the English Locale.
		Locale[] arg = new Locale[1];
		// The locale sits in a one-element array so that detectBuiltinFormatId can replace it
		// along with the id. Only the SimpleDateFormat cases read it; DecimalFormat and the
		// month-name helpers ignore it.
		arg[0] = new Locale ("English");

		// Is this a user defined format ID?
		if (containsFormatId (pContext, nFormatId))
		{
			// Re-evaluate the value and locale.
			nFormatId = detectBuiltinFormatId (nFormatId, pContext, arg);
		}

		switch (nFormatId)
		{
			case 1:
				// DecimalFormat rounds half-even, so 2.5 gives "2" and 3.5 gives "4".
				DecimalFormat qq = new DecimalFormat ("#0");
				s = new String (qq.format (val));
				break;
			case 2:
				qq = new DecimalFormat ("0.00");
				s = new String (qq.format (val));
				break;
			case 3:
				// DecimalFormat takes the grouping size from the last separator, so "#,#,##0"
				// still groups by three, like "#,##0": 1234567 gives "1,234,567".
				if (val >= 1000000)
					qq = new DecimalFormat ("#,#,##0");
				else
					qq = new DecimalFormat ("#,##0");
				s = new String (qq.format (val));
				break;
			case 4:
				// format is "#,##0.00;[Red](#,##0.00)"
				if (val >= 1000000)
					qq = new DecimalFormat ("#,#,##0.00");
				else
					qq = new DecimalFormat ("#,##0.00");
				s = new String (qq.format (val));
				break;
			case 5:
				// format is "$#,##0;($#,##0)"
			case 6:
				// format is "$#,##0;[Red]($#,##0)"
				if (val >= 1000000)
					qq = new DecimalFormat ("\u00A4#,#,##0");
				else
					qq = new DecimalFormat ("\u00A4#,##0");

				// The (int) casts drop the fraction toward zero before formatting, and values
				// beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE. For example,
				// -1234.9 gives "(" + symbol + "1,234)".
				if (0D > val)
					s = new String ("(" + qq.format (-(int) val) + ")");
				else
					s = new String (qq.format ((int) val));
				break;
			case 7:
				// format is "$#,##0.00;($#,##0.00)"
				qq = new DecimalFormat ("\u00A4#,##0.00");
				if (val >= 0)
					s = new String (qq.format (val));
				else
					s = new String ("(" + qq.format (-val) + ")");
				break;
			case 8:
				// format is "$#,##0.00;[Red]($#,##0.00)"
				qq = new DecimalFormat ("\u00A4#,##0.00");
				s = new String (qq.format (val));
				break;
			case 9:
				// multiplies by 100, rounds and adds the % sign
				s = new String ((int) (val * 100 + 0.5) + "%");
				break;
			case 10:
				// format is "0.00%"
				qq = new DecimalFormat ("0.00");
				// The cast binds to val alone, so the multiply runs in float precision: 0.1234
				// gives "12.34%".
				s = new String (qq.format ((float) val * 100) + "%");
				break;
			case 11:
				// format is "0.00E00"
				qq = new DecimalFormat ("0.00E00");
				s = new String (qq.format (val));
				break;
			case 13:
				// format is "0.0%"
				qq = new DecimalFormat ("0.0");
				String fillup = new String (qq.format ((float) (val * 100)));
				s = fillup + "%";
				break;
			case 14:
			case 31:
				// format is "mm/dd/yyyy" or "dd mon yy"
				qq = new DecimalFormat ("0000");
				DecimalFormat qq1 = new DecimalFormat ("#0");

				int[] year = new int[1];
				int[] month = new int[1];
				int[] day = new int[1];
				int ret = dateFromSerial (val, year, month, day);

				// Month and day are unpadded and the year is padded to four digits, so a
				// single-digit month prints as one digit.
				s = new String (qq1.format (month[0]) + "/" + qq1.format (day[0]) + "/" + qq.format (year[0]));
				break;
			case 15:
				// format is "dd-mmm-yy"
				qq = new DecimalFormat ("00");
				qq1 = new DecimalFormat ("#0");

				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				// Truncate the year to the hundredths.					
				if (year[0] > 1999)
					year[0] = year[0] - 2000;
				else
					year[0] = year[0] - 1900;

				fillup = monthName (month[0], 1);
				s = new String (qq1.format (day[0]) + "-" + fillup + "-" + qq.format (year[0]));
				break;
			case 16:
				// format is "dd-mmm"
				qq = new DecimalFormat ("#0");

				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				fillup = monthName (month[0], 1);
				s = new String (qq.format (day[0]) + "-" + fillup);
				break;
			case 17:
				// format is "mmm-yy"
				qq = new DecimalFormat ("00");

				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				// Truncate the year to the hundredths.					
				if (year[0] > 1999)
					year[0] = year[0] - 2000;
				else
					year[0] = year[0] - 1900;

				fillup = monthName (month[0], 1);
				s = new String (fillup + "-" + qq.format (year[0]));
				break;
			case 18:
				// format is "h:mm AM/PM"
				qq = new DecimalFormat ("00");
				qq1 = new DecimalFormat ("#0");

				int[] hour = new int[1];
				int[] minute = new int[1];

				int second[] = new int[1];
				ret = timeFromSerial (val, hour, minute, second);

				// 12-hour clock: 0 and 12 show as 12
				if (hour[0] > 11)
				{
					// Example: hour 13 gives (24 % 12) + 1 = 1, so "1:05 PM". Hour 0 gives 12,
					// which is the AM midnight case.
					s = new String (qq1.format ((hour[0] + 11) % 12 + 1) + ":" + qq.format (minute[0]) + " PM");
				}
				else
				{
					s = new String (qq1.format ((hour[0] + 11) % 12 + 1) + ":" + qq.format (minute[0]) + " AM");
				}
				break;
			case 19:
				// format is "h:mm:ss AM/PM"
				qq = new DecimalFormat ("00");
				qq1 = new DecimalFormat ("#0");

				hour = new int[1];
				minute = new int[1];
				second = new int[1];

				ret = timeFromSerial (val, hour, minute, second);

				// 12-hour clock: 0 and 12 show as 12
				if (hour[0] > 11)
				{
					s = new String (qq1.format ((hour[0] + 11) % 12 + 1) + ":" + qq.format (minute[0]) + ":" + qq.format (second[0]) + " PM");
				}
				else
				{
					s = new String (qq1.format ((hour[0] + 11) % 12 + 1) + ":" + qq.format (minute[0]) + ":" + qq.format (second[0]) + " AM");
				}
				break;
			case 20:
				// format is "h:mm"
				qq = new DecimalFormat ("00");
				qq1 = new DecimalFormat ("#0");

				hour = new int[1];
				minute = new int[1];

				second = new int[1];
				ret = timeFromSerial (val, hour, minute, second);

				s = new String (qq1.format (hour[0]) + ":" + qq.format (minute[0]));
				break;
			case 21:
				// format is "h:mm:ss"
				qq = new DecimalFormat ("00");
				qq1 = new DecimalFormat ("#0");

				hour = new int[1];
				minute = new int[1];
				second = new int[1];

				ret = timeFromSerial (val, hour, minute, second);

				s = new String (qq1.format (hour[0]) + ":" + qq.format (minute[0]) + ":" + qq.format (second[0]));
				break;
			case 22:
				// format is "m/d/yy h:mm
				qq = new DecimalFormat ("00");
				qq1 = new DecimalFormat ("#0");

				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				// Truncate the year to the hundredths.					
				if (year[0] > 1999)
					year[0] = year[0] - 2000;
				else
					year[0] = year[0] - 1900;

				hour = new int[1];
				minute = new int[1];

				// The seconds go into a throwaway array because this layout has no seconds field.
				ret = timeFromSerial (val, hour, minute, new int[1]);
				s = new String (qq1.format (month[0]) + "/" + qq1.format (day[0]) + "/" + qq.format (year[0]) + " " + qq1.format (hour[0]) + ":" + qq.format (minute[0]));
				break;
			case 37:
			case 38:
				// format is "#,##0;(#,##0)
				if (val >= 1000000)
					qq = new DecimalFormat ("#,#,##0");
				else
					qq = new DecimalFormat ("#,##0");

				if (0D > val)
					s = new String ("(" + qq.format (-val) + ")");
				else
					s = new String (qq.format (val));
				break;
			case 39:
			case 40:
				// format is "#,##0.00;(#,##0.00)
				qq = new DecimalFormat ("#,##0.00");
				if (0D <= val)
					s = new String (qq.format (val));
				else
					s = new String ("(" + qq.format (-val) + ")");
				break;
			case 41:
				// format is "_(* #,##0_);_(* (#,##0);_(*  ""-"" _);_(@_)"
				qq = new DecimalFormat ("#,##0");
				// The minus sign from DecimalFormat takes the place of one pad space, so both
				// signs line up: -5 gives " -5" and 5 gives "  5".
				if (0D > val)
					s = new String (" " + qq.format ((int) val));
				else
					s = new String ("  " + qq.format ((int) val));
				break;
			case 42:
				//  format is "_($* #,##0_);_($* (#,##0);_($* ""-""_);_(@_)"
				qq = new DecimalFormat ("\u00A4#,##0");

				// Only this branch keeps the fraction and lets DecimalFormat round it half-even.
				// The other branches truncate with an int cast.
				if (val >= 1000000)
				{
					DecimalFormat qqq = new DecimalFormat ("\u00A4#,#,##0");
					s = new String (" " + qqq.format (val));
				}
				else if (0D > val)
				{
					s = new String (" " + qq.format ((int) val));
				}
				else
				{
					s = new String ("  " + qq.format ((int) val));
				}
				break;
			case 43:
				// format is "_(* #,##0.00_);_(* (#,##0.00);_(* ""-""??_);_(@_)"
				qq = new DecimalFormat ("#,##0.00");
				if (0D > val)
					s = new String (" " + qq.format (val));
				else
					s = new String ("  " + qq.format (val));
				break;
			case 44:
				// format is "_($* #,##0.00_);_($* (#,##0.00);_($* ""-""??_);_(@_)"
				qq = new DecimalFormat ("\u00A4#,##0.00");
				if (0D > val)
					s = new String (" " + qq.format (val));
				else
					s = new String ("  " + qq.format (val));
				break;
			case 45:
				// format is "mm:ss"
				qq = new DecimalFormat ("00");

				hour = new int[1];
				minute = new int[1];
				second = new int[1];

				ret = timeFromSerial (val, hour, minute, second);

				// Hours are dropped, so only the minutes and seconds fields are shown.
				s = new String (qq.format (minute[0]) + ":" + qq.format (second[0]));
				break;
			case 46:
				// format is "[h]:mm:ss"
				qq = new DecimalFormat ("00");

				hour = new int[1];
				minute = new int[1];
				second = new int[1];

				ret = timeFromSerial (val, hour, minute, second);

				// With zero hours the hour field is omitted but its colon is kept, so 5 minutes 30
				// seconds prints ":05:30".
				if (hour[0] > 0)
					s = new String (hour[0] + ":" + qq.format (minute[0]) + ":" + qq.format (second[0]));
				else
					s = new String (":" + qq.format (minute[0]) + ":" + qq.format (second[0]));
				break;
			case 47:
				// format is "mm:ss.0"
				qq = new DecimalFormat ("00");
				// The leading space in the pattern is a literal prefix. Seconds are whole ints, so
				// the tenths digit is always 0: minute 4, second 7 gives "04: 07.0".
				DecimalFormat qqcorrupt = new DecimalFormat (" 00.0");

				hour = new int[1];
				minute = new int[1];
				second = new int[1];

				ret = timeFromSerial (val, hour, minute, second);

				s = new String (qq.format (minute[0]) + ":" + qqcorrupt.format (second[0]));
				break;
			case 160:
				// "label" periods
				s = new String ("Period " + (int) val);
				break;
			case 161:
				// format is "yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];

				ret = dateFromSerial (val, year, month, day);
				year[0] -= 1900;
				SimpleDateFormat qqq = new SimpleDateFormat ("yyyy", arg[0]);
				// The deprecated Date constructor takes years since 1900 and zero-based months,
				// and is lenient, so out-of-range parts roll over into the next field. It uses the
				// default time zone, which matches the formatter's zone, so the printed fields
				// come back unchanged.
				java.util.Date date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 162:
				// format is "d/mmm/yy"
				year = new int[1];
				month = new int[1];
				day = new int[1];

				ret = dateFromSerial (val, year, month, day);
				monthName (month[0], 1);
				qqq = new SimpleDateFormat ("d/MMM/yy", arg[0]);

				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 163:
				// format is "0.000"
				qq = new DecimalFormat ("0.000");
				s = new String (qq.format (val));
				break;
			case 164:
				// format is "###,###,##0.0"
				qq = new DecimalFormat ("###,###,##0.0");
				fillup = new String (qq.format (((float) val) * 100));
				s = fillup + "%";
				break;
			case 165:
				// format is "dd-mmm-yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];

				ret = dateFromSerial (val, year, month, day);

				fillup = monthName (month[0], 1);
				s = new String (day[0] + "-" + fillup + "-" + year[0]);
				break;
			case 166:
				// format is date dd/mmm
				year = new int[1];
				month = new int[1];
				day = new int[1];

				ret = dateFromSerial (val, year, month, day);

				fillup = monthName (month[0], 1);
				s = new String (day[0] + "/" + fillup);
				break;
			case 167:
				// format is "$#,##0.00;($#,##0.00)"
				if (val > 999999.0)
				{
					qq = new DecimalFormat ("\u00A4#,#,#,##0.00");
					s = new String (qq.format (val));
				}
				else
				{
					qq = new DecimalFormat ("\u00A4#,##0.00");
					s = new String (qq.format ((float) val));
				}

				break;
			case 168:
				// format is "#,##0.000000;-#,##0.000000"
				qq = new DecimalFormat ("#,##0.000000");
				s = new String (qq.format (val));
				break;
			case 169:
				// format is "#,##0.0000000;-#,##0.0000000"
				qq = new DecimalFormat ("#,##0.0000000");
				s = new String (qq.format (val));
				break;
			case 170:
				// format is "#,##0.0000;(#,##0.0000)"
				qq = new DecimalFormat ("#,##0.0000");
				s = new String (qq.format (val));
				break;
			case 171:
				// format is "#,##0.0"					
				qq = new DecimalFormat ("#,##0.0");
				s = new String (qq.format (val));
				break;
			case 172:
				// format is "dd MMMM yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("dd MMMM yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 173:
				//{ dd-MMM-yy }
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("dd-MMM-yy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 174:
				//{ "[$-409]MMM-dd" }
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				fillup = monthName (month[0], 1);
				s = new String (fillup + "-" + day[0]);
				break;
			case 175:
				// format is "$#,##0.00;($#,##0.00)"
				qq = new DecimalFormat ("\u00A4#,##0.00");
				if (val < 0)
					s = new String ("(") + new String (qq.format ((float) -val)) + new String (")");
				else
					s = new String (qq.format ((float) val));
				break;
			case 176:
				// format is "dddd"
				s = dayName ((int) val);
				break;
			case 177:
				// integer, negatives in parentheses
				if (val >= 0)
				{
					s = new String (Integer.toString ((int) val));
				}
				else
				{
					s = new String ("(" + (-1 * (int) val) + ")");
				}
				break;
			case 178:
				// format is ""#,##0.00"" + SPACE + ""\""USD\""""
				if (val > 0)
				{
					if (val >= 1000000)
						qq = new DecimalFormat ("#,#,##0.00");
					else
						qq = new DecimalFormat ("#,##0.00");
					fillup = new String (qq.format ((float) val));
					s = fillup + " USD";
				}
				else
				{
					s = new String ("");
				}
				break;
			case 179:
				// format is "MMMM d, yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("MMMM d, yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 180:
				// 'format is "#,##0.00 ""?"""
				qq = new DecimalFormat ("#,##0.00 ");
				fillup = new String (qq.format (val));
				s = fillup + " ";
				fillup = new String (new char[]
				{ (char) 128
				});
				s = s + fillup;
				break;
			case 181:
				// format is "d.M.yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("d.M.yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 182:
				// format is "d. MMMM yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("d. MMMM yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 183:
				// format is "d-MMM-yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("d-MMM-yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 184:
				// dd/mm/yy
				qq = new DecimalFormat ("00");
				qq1 = new DecimalFormat ("#0");

				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				// Truncate the year to the hundredths.					
				if (year[0] > 1999)
					year[0] = year[0] - 2000;
				else
					year[0] = year[0] - 1900;
				s = new String (qq1.format (month[0]) + "/" + qq1.format (day[0]) + "/" + qq.format (year[0]));
				break;
			case 185:
				// format is "#,##0.000"
				qq = new DecimalFormat ("#,##0.000");
				s = new String (qq.format (val));
				break;
			case 186:
				// format is "R #,##0.00"
				qq = new DecimalFormat ("R #,##0.00");
				s = new String (qq.format (val));
				break;
			case 187:
				// format is ""R"#,##0.00 ""Fr""
				s = new String (new char[]
				{ (char) 128
				});
				qq = new DecimalFormat ("#,##0.00 ");
				fillup = s + " ";
				fillup += new String (qq.format (val));
				s = fillup;
				break;
			case 188:
				// format is dd/mm
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("dd/MM", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 189:
				// dd/mm/yy
				if (0 == ((int) val))
				{
					s = new String ("00/01/00");
				}
				else
				{
					year = new int[1];
					month = new int[1];
					day = new int[1];
					ret = dateFromSerial (val, year, month, day);
					year[0] -= 1900;
					qqq = new SimpleDateFormat ("dd/MM/yy", arg[0]);

					// Java months start at 0 for January.
					date = new java.util.Date (year[0], month[0] - 1, day[0]);
					s = new String (qqq.format (date));
				}
				break;
			case 190:
				// dd MMM yyyy 
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("d MMM yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 191:
				// dd/MM/yyyy
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				// java.util.Date counts years from 1900; its months start at 0 for January.
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("dd/MM/yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 192:
				// format is "EEEE, MMMM dd, yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;
				monthName (month[0], 0);

				// Java months start at 0 for January.
				qqq = new SimpleDateFormat ("EEEE, MMMM dd, yyyy", arg[0]);
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 193:
				// MM/dd/yyyy 
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("MM/dd/yyyy", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 194:
				// format is "00000000"
				qq = new DecimalFormat ("00000000");
				// Zero-padded to eight digits: 42 gives "00000042". Fractions are rounded away.
				s = new String (qq.format (val));
				break;
			case 195:
				// format is "00""-""00""-""00"
				qq = new DecimalFormat ("00");
				// Splits a six-digit number into three pairs: 123456 gives 12.3456 → "12", (int)
				// 1234.56 % 100 = 34 → "34", and 123456 % 100 = 56 → "56", so the result is
				// "12-34-56".
				s = new String (qq.format (val / 10000) + "-" + qq.format ((int) (val / 100) % 100) + "-" + qq.format (val % 100));
				break;
			case 196:
				// format is "MMM/yy" or (MMM/yyyy)
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("MMM/yy", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 197:
				// M + 0.00
				qq = new DecimalFormat ("0.00");
				s = new String ("+" + qq.format ((float) val));
				break;
			case 198:
				// M - 0.00
				qq = new DecimalFormat ("0.00");
				s = new String ("-" + qq.format ((float) val));
				break;
			case 199:
				// M + 0
				qq = new DecimalFormat ("0");
				s = new String ("+" + qq.format ((float) val));
				break;
			case 200:
				// M - 0
				qq = new DecimalFormat ("0");
				s = new String ("-" + qq.format ((float) val));
				break;
			case 201:
				// V + 00
				qq = new DecimalFormat ("00");
				s = new String ("V" + qq.format ((float) val));
				break;
			case 202:
				// V"""""" - """""" + 00
				qq = new DecimalFormat ("00");
				s = new String (qq.format ((float) val));
				break;
			case 203:
				// M  - 0.0%
				qq = new DecimalFormat ("0.0");
				// Negative values already carry DecimalFormat's minus sign, so "+" is added only
				// for zero and above: 0.05 gives "+5.0%".
				if (val < 0)
					s = new String ((qq.format ((float) (val * 100))) + "%");
				else
					s = new String ("+" + (qq.format ((float) (val * 100))) + "%");
				break;
			case 204:
				// [$-10409]0
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);
				qq = new DecimalFormat ("0");
				// Prints only the day of the month taken from the serial date.
				s = new String (qq.format (day[0]));
				break;
			case 205:
				// format is "MMMM yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("MMMM yyyy", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 206:
				// 0.00"€";\-
				qq = new DecimalFormat ("0.00");

				// Only an exact zero shows the dash. A tiny nonzero value still formats, for
				// example as "0.00".
				if (val == 0)
					s = new String ("-");
				else
					s = new String (qq.format ((float) val) + "€");
				break;
			case 207:
				// 0.00;\-
				qq = new DecimalFormat ("0.00");

				if (val == 0)
					s = "-";
				else
					s = new String (qq.format ((float) val));
				break;
			case 208:
			case 209:
				// [$€-1]#,##0.00;([$€-1]#,##0.00)
				if (nFormatId == 208)
					qq = new DecimalFormat ("\u0080#,##0.00");
				else
					qq = new DecimalFormat ("\u00A3#,##0.00");
				if (val >= 0)
					s = new String (qq.format (val));
				else
					s = new String ("(" + qq.format (-val) + ")");

				break;
			case 210:
			case 211:
				// [$¥-411]#,##0.00;([$€-1]#,##0.00)
				if (nFormatId == 210)
					qq = new DecimalFormat ("\u0080#,##0.00");
				else
					qq = new DecimalFormat ("\u00A5#,##0.00");
				if (val >= 0)
					s = new String (qq.format (val));
				else
					s = new String ("(" + qq.format (-val) + ")");

				break;

			case 212:
				// ###,##0
				qq = new DecimalFormat ("###,##0");
				s = new String (qq.format ((float) val));
				break;
			case 213:
				// #,##0.0000"%"
				qq = new DecimalFormat ("#,##0.0000");
				fillup = new String (qq.format (val * 100));
				s = fillup + "%";
				break;
			case 214:
				// "R "#,##0.00
				qq = new DecimalFormat ("#,##0.00");
				fillup = new String (qq.format (val * 100));
				s = "R " + fillup;
				break;
			case 215:
				// \£#,##0;\£\-#,##0
				qq = new DecimalFormat ("\u00A3#,##0");
				if (val >= 0)
					s = new String (qq.format (val));
				else
					s = new String (qq.format ((-val)));
				break;

			case 216:
				// 000000
				qq = new DecimalFormat ("000000");
				s = new String (qq.format (val));
				break;

			case 219:
				// mmmm/yy
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);

				// java.util.Date counts years from 1900.
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("MMMM/yy", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 220:
				// ""#0/""#0
				qq = new DecimalFormat ("#0");
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);
				// Month then day, both unpadded, with no year.
				fillup = qq.format (month[0]);
				fillup += "/";
				fillup += qq.format (day[0]);
				s = fillup;
				break;
			case 221:
				// "d/mmm/yyyy"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("d/MMM/yyyy", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 222:
				// yyyy/MM/dd 
				year = new int[1];
				month = new int[1];
				day = new int[1];
				ret = dateFromSerial (val, year, month, day);
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("yyyy/MM/dd", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0]);
				s = new String (qqq.format (date));
				break;
			case 223:
				// "[$-409]m/d/yyyy\ h:mm:ss\ AM/PM;@"
				year = new int[1];
				month = new int[1];
				day = new int[1];
				int hours[] = new int[1];
				int minutes[] = new int[1];
				int seconds[] = new int[1];
				// Date and time both come from the same serial value. splitDate reads the day part
				// and splitTime reads the time of day.
				dateFromSerial (val, year, month, day);
				timeFromSerial (val, hours, minutes, seconds);
				year[0] -= 1900;
				qqq = new SimpleDateFormat ("M/d/yyyy h:mm:ss a", arg[0]);

				// Java months start at 0 for January.
				date = new java.util.Date (year[0], month[0] - 1, day[0], hours[0], minutes[0], seconds[0]);
				s = new String (qqq.format (date));
				break;
			case 224:
				// "\PPage\ #,##0"
				qq = new DecimalFormat ("#,##0");
				fillup = new String ("Page ");
				fillup += new String (qq.format (val));
				s = fillup;
				break;
			case 225:
				// "#,##0"" days"""
				if (val >= 1000000)
					qq = new DecimalFormat ("#,#,##0");
				else
					qq = new DecimalFormat ("#,##0");
				fillup = new String (qq.format (val));
				s = fillup + " days";
				break;

			case 226:
				fillup = null;
				if (val >= 1000000)
					qq = new DecimalFormat ("#,#,##0");
				else
					qq = new DecimalFormat ("#,##0");
				fillup = new String (qq.format (val));
				s = fillup + " years";
				break;
			case 227:
				// [<10000000]###\-####;\(###\)\ ###\-####
				if (val > 9999999)
				{
					qq = new DecimalFormat ("0000000000");
					fillup = new String (qq.format (val));
					s = "(" + fillup.substring (0, 3) + ") " + fillup.substring (3, 6) + "-" + fillup.substring (6, 10);
				}
				else
				{
					// Seven-digit form: 1234567 gives "123-4567". Smaller values are zero-padded
					// first, so 42 gives "000-0042".
					qq = new DecimalFormat ("0000000");
					fillup = new String (qq.format (val));
					s = fillup.substring (0, 3) + "-" + fillup.substring (3, 7);
				}
				break;

			default:
				// Up to two decimals with trailing zeros dropped: 2.5 gives "2.5", 3.0 gives "3",
				// and 1.236 gives "1.24".
				qq = new DecimalFormat ("#.##");
				s = new String (qq.format ((val)));
				break;
		}

		// Copies only s.length() chars. An empty result, as in the non-positive branch of 178,
		// leaves pText untouched.
		s.getChars (0, s.length (), pText, 0);

		return nRet;
	}

	// Methods

	    //---------------------------------------------------------------
    	//  Border conditions for one cell or a multi cell area
        //  Input:  User eXcel block
        //          Border type
        //          Point Start point of vector
        //          Point End point of vector
        //  Returns:  stroke width
    	//---------------------------------------------------------------
        private static int
    drawBorder(RenderState3 pSheet, byte bBorder, Point pointA, Point pointB)
        {
        int iStroke = 1;
        Graphics2D  g = pSheet.graphics;

        switch(bBorder)
            {
            case 0x01:      // Single line
            case 0x02:      // Medium line
                // Width scales with indexB and is capped at 2. For example, indexB 300 gives 2 and
                // indexB 100 gives 0.
                iStroke = Math.min(pSheet.indexB / 150, 2);
                g.setStroke(new BasicStroke(iStroke));
                break;

            case 0x03: 
            case 0x08:    // Dashed line
                {
                float[] afDash = { 5.0f, 5.0f };
                g.setStroke(
                    new BasicStroke(iStroke, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 10.0f, afDash, 0.0f));
                }
                break;

            case 0x04:      // Dotted line
                {
                float[] afDash = {2.0f, 2.0f};
                g.setStroke(
                    new BasicStroke(iStroke, BasicStroke.CAP_BUTT,
                            BasicStroke.JOIN_MITER, 10.0f, afDash, 0.0f));
                }
                break;

            case 0x05:      // Th Line
            case 0x06:      // Th2 Line
                // The thick styles are capped at 4. For example, indexB 150 gives 2.
                iStroke = Math.min(pSheet.indexB / 75, 4);
                g.setStroke(new BasicStroke(iStroke));
                break;

            case 0x07:
                g.setStroke(new BasicStroke(iStroke));
                break;

            case 0x09:      // Dash Dot Line
            case 0x0a:        // Dash Dot Line
                {
                float[] afDash = {30, 10, 10, 10};
                g.setStroke(
                    new BasicStroke(iStroke,
                    BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, afDash, 0f));
                }
                break;

            case 0x0b:
            case 0x0c:    // Nice line with dot
                {
                float[] afDash = {30, 10, 10, 10};
                g.setStroke(
                    new BasicStroke(iStroke,
                    BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, afDash, 0f));
                }
                break;

            case 0x00:
            case 0x0d:
            // This case leaves the current stroke unchanged and only reports a width.
            default:
            	// FALLS inside 'Default case'
                iStroke = Math.min(pSheet.indexB / 150, 2);
                break;
            }

        // Only styleB 1 draws anything. Otherwise only the stroke width is computed.
        if (1 == pSheet.styleB)
            {
            if (pSheet.visible)
                {
				// Stream output writes the line only when pointB.x lies left of pSheet.pointA.x.
				// The graphics stroke set above does not apply to it.
				if (pointB.x < pSheet.pointA.x)
					{
					Color	cSave = pSheet.graphics.getColor();
					docext.snbd_add_color(pSheet.stream,0,0,0);
                	// Coordinates scale by 72/indexB. For example, indexB 144 maps x 200 to 100.
                	docext.snbd_moveto(pSheet.stream,
										(float)(pointA.x * 72.0 / pSheet.indexB),
                    					(float)(pointA.y * 72.0 / pSheet.indexB));

                	docext.snbd_add_line(pSheet.stream,
										(float)(pointB.x * 72.0 / pSheet.indexB),
                    					(float)(pointB.y * 72.0 / pSheet.indexB));
					// Restores the stream colour to the graphics colour after the black line.
					docext.snbd_add_color(pSheet.stream, cSave.getRed(), cSave.getGreen(),
                            				cSave.getBlue());

					}
                }
            else
                {
				g.drawLine(pointA.x, pointA.y, pointB.x, pointB.y);
                }
            }
		// Callers store this width in mainInfo.widths.
		return (iStroke);
        }

    //-----------------------------------------------------------------
    //  Fill the cell with its background color, or fill it white
    //  Input:  DocumentContext
    //          Col object to process
    //          Fill me white flag (true=fill me white)
    //-----------------------------------------------------------------
    private static void
drawCellBackground(DocumentContext context, XfEntry cCol, boolean fillWhite)
    {
    Point       pointA = new Point();
    Point       pointB = new Point();
    Color       cOld = context.mainInfo.graphics.getColor();

    // The background index is the low 7 bits of the little-endian word in bytes 14 and 15, minus
    // 8. For example, bytes[14]=0x0A gives index 2.
    int iBack = (0x7f & ((cCol.attributes[15] << 8) | ((int)cCol.attributes[14] & 0x00ff))) - 8;
    // The pattern type is bits 2 to 7 of byte 13. Type 1 means a solid fill, and type 0 means no
    // pattern.
    byte bType = (byte)(cCol.attributes[13] >> 2 & 0x3f);

    // Solid background: 24 bit output, PDF output or a white font color
    if((24 == context.mainInfo.indexC || true == context.mainInfo.visible
         || context.layoutInfo.colors[context.fontsInfo[cCol.fontIndex].sizeA].equals(Color.white))
            	&& iBack < context.layoutInfo.colors.length
            	&& 0x0 == context.rawBytes[context.mainInfo.posB] && 0x01 == bType)
        {
        pointA.x = context.mainInfo.boxInfo.left;
        pointA.x += (rowsHeight(context, 0, context.mainInfo.posB));
        pointA.y = context.mainInfo.boxInfo.top;
        pointA.y += context.mainInfo.pointB.y;
        pointB.x = rowsHeight(context, context.mainInfo.posB, context.mainInfo.posB + 1);
        pointB.y = context.mainInfo.posD;

        // Background color !
        if(context.mainInfo.visible)
            {
            docext.snbd_add_fillcolor(context.mainInfo.stream, context.layoutInfo.colors[iBack].getRGB());

            docext.snbd_fill_rectangle(context.mainInfo.stream,
                        (float)(pointA.x * 72.0 / context.mainInfo.indexB),
                        (float)(pointA.y * 72.0 / context.mainInfo.indexB),
                        (float)(pointB.x * 72.0 / context.mainInfo.indexB),
                        (float)(pointB.y * 72.0 / context.mainInfo.indexB));
            }
        else
            {
            if(24 == context.mainInfo.indexC)
                {
                context.mainInfo.graphics.setColor(context.layoutInfo.colors[iBack]);
                }
            else
                {
                // On output that is neither 24-bit nor stream, the fill is black instead of the
                // palette colour.
                context.mainInfo.graphics.setColor(Color.black);
                }

            // fillRect takes width and height, so pointB holds a size here, not a corner.
            context.mainInfo.graphics.fillRect(pointA.x, pointA.y, pointB.x, pointB.y);
            context.mainInfo.graphics.setColor(cOld);
            }
        }
     else
        {
        // A cell with no pattern is painted white only when the caller asks for it.
        if (fillWhite == true)
            {
            if (0x0 == bType)
                {
                pointA.x = context.mainInfo.boxInfo.left;
                pointA.x += context.mainInfo.pointB.x;
                pointA.y = context.mainInfo.boxInfo.top;
                pointA.y += context.mainInfo.pointB.y;
                pointB.x = rowsHeight(context, context.mainInfo.posB, 
                							context.mainInfo.posB + 1);
                pointB.y = context.mainInfo.posD;
                Color   cWhite = Color.white;
                if (context.mainInfo.visible)
                    {
                    docext.snbd_add_fillcolor(context.mainInfo.stream, cWhite.getRGB());

                    docext.snbd_fill_rectangle(context.mainInfo.stream,
                        (float)(pointA.x * 72.0 / context.mainInfo.indexB),
                        (float)(pointA.y * 72.0 / context.mainInfo.indexB),
                        (float)(pointB.x * 72.0 / context.mainInfo.indexB),
                        (float)(pointB.y * 72.0 / context.mainInfo.indexB));
                    }
                else
                    {
                    context.mainInfo.graphics.setColor(cWhite);
                    context.mainInfo.graphics.fillRect(pointA.x, pointA.y, pointB.x, 
                    						pointB.y);
                    context.mainInfo.graphics.setColor(cOld);
                    }
                }
            }
        }
    }    // drawCellBackground

    //-----------------------------------------------------------------
    //  Set cell borders
    //  Input:  DocumentContext
    //          Index into lines, (cell properties)
    //  Returns:  always 0
    //-----------------------------------------------------------------
    //
    private static int
drawCellBorders(DocumentContext context, int iProp)
    {
    boolean     bFound = false;
    boolean     bBorders = true;
    boolean     bMulti = false;
    boolean     bFillWhite = false;


    int         iBorderSize = 0;
    int         idx = 0;
    int         iFind = 0;
     Color      colorSave = null;

    //-----------------------------------------------------------------
    //  Check for merged cell(s)
    //-----------------------------------------------------------------
    if (null != context.namesInfo)
        {
        while (false == bFound && idx < context.countS)
            {
            if (context.namesInfo[idx].countA <= context.mainInfo.posA
                && context.namesInfo[idx].countB >= context.mainInfo.posA
                && context.namesInfo[idx].countC <= context.mainInfo.posB
                && context.namesInfo[idx].countD >= context.mainInfo.posB)
                {
                bFound = true;

                //-----------------------------------------------------------------
                //  One cell merged?
                //-----------------------------------------------------------------
                if (context.namesInfo[idx].countC == context.namesInfo[idx].countD)
                    bMulti = true;
                else if (context.namesInfo[idx].countD != context.mainInfo.posB)
                    bBorders = false;
                // A merged area with extra > 0 suppresses the left border and the background, and
                // skips the width padding, because of the early return below.
                if (context.namesInfo[idx].countE > 0)
                   bFillWhite = true;
                }
            else
                idx++;
            }
        }

    // When dirty, nothing is drawn. colorSave then stays null and is what gets set back on the
    // graphics.
    if (false == context.mainInfo.dirty)
        {
        int         iCounter = 0;
        XfEntry     cCell = context.linesInfo[iProp];
        int         iWidth = 0;

        for (idx = 0; idx < 4; idx++) context.mainInfo.widths[idx] = 0;

        iWidth = context.mainInfo.sizeB;
        colorSave = context.mainInfo.graphics.getColor();
        Point       pointA = new Point();
        Point       pointB = new Point();

        // left lines !
        if (cCell.leftBorder > 0 && false == bFillWhite)
            {
            pointA.x = context.mainInfo.boxInfo.left;
            pointA.x += context.mainInfo.pointB.x;
            pointA.y = context.mainInfo.boxInfo.top;
            pointA.y += context.mainInfo.pointB.y;
            pointB.x = context.mainInfo.boxInfo.left;
            pointB.x += context.mainInfo.pointB.x;
            pointB.y = context.mainInfo.boxInfo.top;
            pointB.y += context.mainInfo.pointB.y;
            pointB.y += context.mainInfo.posD;

            
            // The left colour index is the low 7 bits of byte 8, minus 8. An index of 0 or less,
            // or one past the palette, draws black. Palette colours are only used for 24-bit or
            // stream output.
            int index = (cCell.attributes[8] & 0x7f) - 8;
            if (index > 0x00000000 && context.layoutInfo.colors.length > index
                && (24 == context.mainInfo.indexC || true == context.mainInfo.visible))
                {
                context.mainInfo.graphics.setColor(context.layoutInfo.colors[index]);
                }
            else
                context.mainInfo.graphics.setColor(Color.black);
            // widths holds one slot per side: 0 left, 1 right, 2 top, 3 bottom. An absent side
            // still advances iCounter so the later slots stay aligned.
            context.mainInfo.widths[iCounter++] = drawBorder(context.mainInfo,
                                 (byte)cCell.leftBorder, pointA, pointB);
            }
        else
            iCounter++;

        // right lines
        if (cCell.rightBorder > 0 && true == bBorders)
            {
            pointA.x = context.mainInfo.boxInfo.left;
            pointA.x += context.mainInfo.pointB.x;
            pointA.x += iWidth;
            pointA.y = context.mainInfo.boxInfo.top;
            pointA.y += context.mainInfo.pointB.y;
            pointB.x = context.mainInfo.boxInfo.left;
            pointB.x += context.mainInfo.pointB.x;
            pointB.x += iWidth;
            pointB.y = context.mainInfo.boxInfo.top;
            pointB.y += context.mainInfo.pointB.y;
            pointB.y += context.mainInfo.posD;
            // The right colour index is bits 7 to 13 of the little-endian word in bytes 8 and 9,
            // minus 8. For example, bytes[8]=0x00 and bytes[9]=0x05 give 0x0500 >> 7 = 10, so
            // index 2.
            int index = ((0x3f80 & ((cCell.attributes[9] << 8)
                		| ((int)cCell.attributes[8] & 0x00ff))) >> 7) - 8;
            if (index > 0x00000000 && context.layoutInfo.colors.length > index
                && (24 == context.mainInfo.indexC || true == context.mainInfo.visible))
                {
                context.mainInfo.graphics.setColor(context.layoutInfo.colors[index]);
                }
             else
                context.mainInfo.graphics.setColor(Color.black);

            context.mainInfo.widths[iCounter++] = drawBorder(context.mainInfo,
                                 (byte)cCell.rightBorder, pointA, pointB);
            }
        else
            iCounter++;

        // top lines !
        if (cCell.topBorder > 0)
            {
            pointA.x = context.mainInfo.boxInfo.left;
            pointA.x += context.mainInfo.pointB.x;
            pointA.y = context.mainInfo.boxInfo.top;
            pointA.y += context.mainInfo.pointB.y;
            pointB.x = context.mainInfo.boxInfo.left;
            pointB.x += context.mainInfo.pointB.x;
            pointB.x += iWidth;
            pointB.y = context.mainInfo.boxInfo.top;
            pointB.y += context.mainInfo.pointB.y;
            // The top colour index is the low 7 bits of byte 10, minus 8.
            int index = (cCell.attributes[10] & 0x7f) - 8;
            if (index > 0x00000000 && context.layoutInfo.colors.length > index
                && (24 == context.mainInfo.indexC || true == context.mainInfo.visible))
                {
                context.mainInfo.graphics.setColor(context.layoutInfo.colors[index]);
                }
            else
                context.mainInfo.graphics.setColor(Color.black);
            
            context.mainInfo.widths[iCounter++] = drawBorder(context.mainInfo,
                                 (byte)cCell.topBorder, pointA, pointB);
            }
        else
            iCounter++;

         // bottom lines !
         if (cCell.bottomBorder > 0)
            {
            pointA.x = context.mainInfo.boxInfo.left;
            pointA.x += context.mainInfo.pointB.x;
            pointA.y = context.mainInfo.boxInfo.top;
            pointA.y += context.mainInfo.pointB.y;
            pointA.y += context.mainInfo.posD;
            pointB.x = context.mainInfo.boxInfo.left;
            pointB.x += context.mainInfo.pointB.x;
            pointB.x += iWidth;
            pointB.y = context.mainInfo.boxInfo.top;
            pointB.y += context.mainInfo.pointB.y;
            pointB.y += context.mainInfo.posD;
            
            // The bottom colour index comes from bits 7 to 13 of the word in bytes 10 and 11,
            // minus 8, the same way as the right colour.
            int index = ((0x3f80 & ((cCell.attributes[11] << 8)
                		| ((int)cCell.attributes[10] & 0x00ff))) >> 7) - 8;
            
            if (index > 0x00000000 && context.layoutInfo.colors.length > index
                && (24 == context.mainInfo.indexC || true == context.mainInfo.visible))
                {
                context.mainInfo.graphics.setColor(context.layoutInfo.colors[index]);
                }
            else
                context.mainInfo.graphics.setColor(Color.black);
            context.mainInfo.widths[iCounter++] = drawBorder(context.mainInfo,
                                 (byte)cCell.bottomBorder, pointA, pointB);
            }
        
        // This return leaves the graphics colour set to the last border colour drawn.
        if (true == bFillWhite)
            return iBorderSize;
        
        // Background color !
        idx = (cCell.attributes[15] << 8) | ((int)cCell.attributes[14] & 0x00ff);
        int iBack = (0x7f & idx) - 8;
        byte bType = (byte)((int)cCell.attributes[13] >> 2 & 0x3f);

        if (context.layoutInfo.colors.length > iBack
            && 0x0 == context.rawBytes[context.mainInfo.posB]
            && 0x01 == bType
            && (24 == context.mainInfo.indexC || true == context.mainInfo.visible
                // If both are gray colors or background and font color are white,
                // set background paint mode to get the chance to see the text.
                || context.layoutInfo.colors[context.fontsInfo[cCell.fontIndex].sizeA].equals(Color.white)))
            {
            pointA.x = context.mainInfo.boxInfo.left;
            pointA.x += context.mainInfo.pointB.x;
            pointA.y = context.mainInfo.boxInfo.top;
            pointA.y += context.mainInfo.pointB.y;
            pointB.x = iWidth;
            pointB.y = context.mainInfo.posD;
            // For output that is neither 24-bit nor stream, this branch is reached only through
            // the white-font test, and the fill is black so that the white text stays readable.
            if (24 != context.mainInfo.indexC
                && true != context.mainInfo.visible)
                context.mainInfo.graphics.setColor(Color.black);
            else
                context.mainInfo.graphics.setColor(context.layoutInfo.colors[iBack]);
            // Get merged information
            int idx2 = 0;
            bFound = false;
            if (null != context.namesInfo)
                {
                while (false == bFound && idx2 < context.countS)
                    {
                    if (context.namesInfo[idx2].countA <= context.mainInfo.posA
                        && (context.namesInfo[idx2].countB >= context.mainInfo.posA)
                        && context.namesInfo[idx2].countC <= context.mainInfo.posB
                        && (context.namesInfo[idx2].countD >= context.mainInfo.posB)
                        && (context.namesInfo[idx2].countE >= 0))
                        {
                        bFound = true;
                        }
                    else
                        idx2++;
                    }
                }

            // Skip an opaque white background
            if (-1 != context.layoutInfo.colors[iBack].getRGB())
                {
                // No fill inside a merged area whose extra is positive. Areas with extra 0, or
                // cells outside any merged area, are filled.
                if(false == bFound || 0 == context.namesInfo[idx2].countE)
                    {
                    if (context.mainInfo.visible)
                        {
                        docext.snbd_add_fillcolor(context.mainInfo.stream,
                        					context.layoutInfo.colors[iBack].getRGB());
                        docext.snbd_fill_rectangle(context.mainInfo.stream,
                                				(float)(pointA.x * 72.0 / context.mainInfo.indexB),
                                				(float)(pointA.y * 72.0 / context.mainInfo.indexB),
                                				(float)(pointB.x * 72.0 / context.mainInfo.indexB),
                                				(float)(pointB.y * 72.0 / context.mainInfo.indexB));
                        }
                    else
                        {                    
                        context.mainInfo.graphics.fillRect(pointA.x, pointA.y, pointB.x, 
        						pointB.y);
						context.mainInfo.graphics.setPaintMode();
        				}
                }
            }
		// Marks this row as already filled. Later calls for the same posB fail the rawBytes test
		// here and in drawCellBackground, so a solid background is painted at most once per row.
		// The mark is set even when the fill below was skipped.
		context.rawBytes[context.mainInfo.posB] = 0x01;
            }

        for (iCounter = 0; iCounter < 4; iCounter++)
            {
            // The left, top and bottom widths are padded by min(indexB/75, 4). For example, indexB
            // 300 adds 4 and indexB 150 adds 2.
            if (1 != iCounter)      // The right border is left out
                {
                context.mainInfo.widths[iCounter] += Math.min(context.mainInfo.indexB / 75, 4);
                }
            }
        }
    if (null != colorSave)
        {
        if (context.mainInfo.visible)
            {
            docext.snbd_add_color(context.mainInfo.stream,
                                colorSave.getRed(),
                                colorSave.getGreen(),
                                colorSave.getBlue());
            }
        }

    context.mainInfo.graphics.setColor(colorSave);
    return iBorderSize;
    }    // drawCellBorders

    //-----------------------------------------------------------------
    //  Get the right edge of the cell
    //  Input:  DocumentContext
    //-----------------------------------------------------------------
    private static int
getCellRightEdge(DocumentContext context)
    {
    // This is the same x that drawCellBorders uses for the right border line.
    return ((context.mainInfo.sizeB + context.mainInfo.pointB.x) + 
    		context.mainInfo.boxInfo.left);
    }

    //-----------------------------------------------------------------
    //  Get text rotation in degrees, if none return 0
    //  Input:  DocumentContext
    //          Offset into Lines
    //-----------------------------------------------------------------
    private static int
getTextRotation(DocumentContext context, int cPropertyNum)
    {
    XfEntry     cRot = context.linesInfo[cPropertyNum];
    int         iRot = 0;
    int         iTemp;

    // At this resolution byte 3 holds the angle itself. Values 91 to 180 are reported as vertical,
    // -90. Any other value is returned as-is, for example 45 stays 45.
    if (context.resolution == 1536)
       {
       iTemp = (int)cRot.attributes[3] & 0x000000ff;

       if (iTemp >= 0x0000005b && iTemp <= 0x000000b4)        // VERTICAL
           iRot = -90;
       else
           iRot = iTemp;
       }
    else
        {
        // Otherwise only the low two bits count: 2 gives 90, 3 gives -90, and 0 or 1 gives 0.
        iTemp = cRot.attributes[3] & 0x00000003;             // VERTICAL
        if (iTemp == 0x00000002)    // up
            iRot = 90;
        else if (iTemp == 0x00000003)
            iRot = -90;
        else
            iRot = 0;
        }

    return iRot;
    }    // getTextRotation

    //-----------------------------------------------------------------
    // Is the character a Thai combining mark
    //-----------------------------------------------------------------
	private static boolean
isThaiCombiningMark(char ch)
	{
	// True for U+0E31, U+0E34 to U+0E3A and U+0E47 to U+0E4E, the Thai vowel and tone marks that
	// combine with the preceding character.
	if (ch != (char)0xE31 && ch != (char)0xE34 && ch != (char)0xE35 &&
		ch != (char)0xE36 && ch != (char)0xE37 && ch != (char)0xE38 &&
		ch != (char)0xE39 && ch != (char)0xE3A && ch != (char)0xE47 &&
		ch != (char)0xE48 && ch != (char)0xE49 && ch != (char)0xE4A &&
		ch != (char)0xE4B && ch != (char)0xE4C && ch != (char)0xE4D &&
		ch != (char)0xE4E)
		return false;
	else
		return true;
	}
    /**
     *  Draw a portion of a cell.
     */
    private static int drawCellText (DocumentContext ctx, short iCell, char[] rawContents, int iStart, int iLen, int iOptions, byte rawFlag, double value1)
    {
        int i;
        DoublePoint pt = new DoublePoint(10.0, 10.0);
        byte[] rawBuffer;
        char[] cookedBuffer;
        GlyphVector gv;
        FontMetrics fm;
        int iBufPos = 0;
        int iResult = 0;
        int xPos = 0;
        int iColumnEnd = ctx.mainInfo.clipC;
        int iAlignment;
        int iPos = ctx.mainInfo.posB;
        int xShift = 0;

        XfEntry info = ctx.linesInfo[iCell];

        rawBuffer = new byte[rawContents.length];
        cookedBuffer = new char[rawContents.length];

        // With rawFlag 1, only every second slot is copied, because the extra i++ skips one.
        // iStart 0 with iLen 6 takes slots 0, 2 and 4 into three chars. Otherwise NUL chars are
        // dropped and each char is cut to its low byte. iBufPos ends as the count kept.
        for (i = iStart; i < iStart + iLen ; i++)
        {
            if (1 == rawFlag)
            {
                cookedBuffer[iBufPos++] = rawContents[i];
                i++;
            }
            else
            {
                if ('\000' != rawContents[i])
                {
                    rawBuffer[iBufPos++] = (byte)rawContents[i];
                }
            }
        }

        // The result is indexB / 75, capped at 4. indexB 150 gives 2, and 600 gives 4.
        iAlignment = ctx.mainInfo.indexB / 75 > 4 ? 4 : ctx.mainInfo.indexB / 75 ;
        if (1 == rawFlag)
        {
            int xoffset = 1;
            String s;

            s = new String (cookedBuffer, 0, iBufPos);

            // Measures each char on its own so fallback fonts can be used. The order tried is the
            // current font, then fontC (created once), then fontD. Failing those, the first
            // installed font that can display the char is used, and it becomes the new fontD so
            // later chars try it first.
            for (int loop = 0 ; loop < s.length() ; loop++)
            {
                Font savedFont = null;
                int even = 0;
                if (false == ctx.mainInfo.graphics.getFont().canDisplay (s.charAt (loop)))
                {
                    if (null == ctx.mainInfo.fontC)
                    {
                        ctx.mainInfo.fontC = new Font ("Arial Unicode MS", Font.PLAIN, 10);
                        if (null == ctx.mainInfo.fontC)
                            ctx.mainInfo.fontC = new Font (null, Font.PLAIN, 10);
                    }
                    if (null != ctx.mainInfo.fontC && true == ctx.mainInfo.fontC.canDisplay (s.charAt (loop)))
                    {
                        if (ctx.mainInfo.fontC.getStyle() != ctx.mainInfo.graphics.getFont().getStyle ()
                            || ctx.mainInfo.fontC.getSize() != ctx.mainInfo.graphics.getFont().getSize ())
                                ctx.mainInfo.fontC = ctx.mainInfo.fontC.deriveFont (ctx.mainInfo.graphics.getFont().getStyle(),
                                                              ctx.mainInfo.graphics.getFont().getSize());
                        savedFont = ctx.mainInfo.graphics.getFont();
                        ctx.mainInfo.graphics.setFont (ctx.mainInfo.fontC);
                        even = ctx.mainInfo.fontSize;
                        // While a fallback font is active, fontSize holds its ascent. Afterwards
                        // fontSize becomes the larger of the two, so a line with fallback glyphs
                        // keeps the taller ascent.
                        ctx.mainInfo.fontSize = ctx.mainInfo.graphics.getFontMetrics().getAscent();
                    }

                    if (null != ctx.mainInfo.fontD && true == ctx.mainInfo.fontD.canDisplay (s.charAt (loop)))
                    {
                        if (ctx.mainInfo.fontD.getStyle() != ctx.mainInfo.graphics.getFont().getStyle ()
                            || ctx.mainInfo.fontD.getSize() != ctx.mainInfo.graphics.getFont().getSize ())
                                ctx.mainInfo.fontD = ctx.mainInfo.fontD.deriveFont (ctx.mainInfo.graphics.getFont().getStyle(),
                                                              ctx.mainInfo.graphics.getFont().getSize());
                        savedFont = ctx.mainInfo.graphics.getFont();
                        ctx.mainInfo.graphics.setFont (ctx.mainInfo.fontD);
                        even = ctx.mainInfo.fontSize;
                        ctx.mainInfo.fontSize = ctx.mainInfo.graphics.getFontMetrics().getAscent();
                    }
                    else
                    {
                        if (null == ctx.mainInfo.fontList)
                        {
                            // The installed font list is fetched only once and cached in ctx,
                            // since the scan may run for every char.
                            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                            ctx.mainInfo.fontList = ge.getAllFonts();
                        }
                        for (int x1 = 0 ; x1 < ctx.mainInfo.fontList.length && null == savedFont ; x1++)
                            if (true == ctx.mainInfo.fontList [x1].canDisplay (s.charAt (loop)))
                            {
                                ctx.mainInfo.fontD = ctx.mainInfo.fontList[x1].deriveFont (ctx.mainInfo.graphics.getFont().getStyle(),
                                                                   ctx.mainInfo.graphics.getFont().getSize());
                                savedFont = ctx.mainInfo.graphics.getFont();
                                ctx.mainInfo.graphics.setFont (ctx.mainInfo.fontD);
                                even = ctx.mainInfo.fontSize;
                                ctx.mainInfo.fontSize = ctx.mainInfo.graphics.getFontMetrics().getAscent();
                            }
                    }
                }

                String s2 = new String (cookedBuffer, loop, 1);
                gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), s2);
                pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
                // Widths are rounded per char and summed onto a start of 1. Widths 6.4 and 6.6
                // give 1 + 6 + 7 = 14.
                xoffset = (int)(xoffset + Math.round (pt.x));
                if (null != savedFont)
                {
                    ctx.mainInfo.graphics.setFont (savedFont);
                    ctx.mainInfo.fontSize = Math.max (even, ctx.mainInfo.fontSize);
                }
            }
            // pt.x becomes the total width, but pt.y keeps the height of the last char measured.
            pt.x = xoffset;
        }
        else
        {
            String s3 = new String (rawBuffer, 0, iBufPos);
            gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), s3);
            pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
            if (true == ctx.mainInfo.enabled)
            {
                // Outside debug mode, the canvas is grown to fit at least sizeB even when the text
                // is narrower.
                int newW = (int)(ctx.mainInfo.boxInfo.left + ctx.mainInfo.boxInfo.right + ctx.mainInfo.pointB.x + pt.x);
                if (!ctx.debug)
                    newW = (int)(ctx.mainInfo.boxInfo.left + ctx.mainInfo.boxInfo.right + ctx.mainInfo.pointB.x + Math.max (ctx.mainInfo.sizeB, pt.x));
                if (newW > ctx.mainInfo.pointA.x)
                    growCanvas (ctx, 0, 0, newW, ctx.mainInfo.pointA.y);
            }
        }

        // 1.0 is a sentinel meaning "use the text height". drawCell always passes it.
        if (1.0 == value1)
            value1 = pt.y;

        int angle = getTextRotation (ctx, iCell);

        if (0 != angle)
        {
            Font rotatedFont = createRotatedFont (ctx, ctx.fontsInfo [ctx.linesInfo [iCell].fontIndex], angle);
            ctx.mainInfo.graphics.setFont (rotatedFont);
        }

        fm = ctx.mainInfo.graphics.getFontMetrics();
        // The indent is the low 4 bits of bytes[4] in space widths, 0 to 15. A value of 3 with a
        // 6-pixel space gives 18.
        int iIndent = (info.attributes[4] & 15) * fm.charWidth (' ');

        int iWidth = ctx.mainInfo.sizeB - ctx.mainInfo.widths [0] - ctx.mainInfo.widths [1];
        // Horizontal alignment comes from the low 3 bits of bytes[2]. 0 uses the indent, or aligns
        // right when iOptions is nonzero. 2 and 6 center and 3 aligns right. With iWidth 100, text
        // 40 and widths[1] 2, right gives 58 and center gives 30.
        if (0 == angle)
            switch (info.attributes[2] & 7)
            {
                case 0:
                    xShift = (0 == iOptions ? iIndent : (int)(iWidth - pt.x - ctx.mainInfo.widths [1]));
                    break;
                case 2:
                case 6:
                    xShift = (int)((iWidth - pt.x) / 2.0);
                    break;
                case 3:
                    xShift = (int)(iWidth - pt.x - ctx.mainInfo.widths [1]);
                    break;
                default:
                    xShift = iIndent;
            }
        int yShift = 0;

        // Vertical alignment uses bits 4 to 6: 1 centers and 2 aligns to the bottom. Other values
        // leave the text at the top. Negative shifts are clamped to 0.
        if (0 == angle)
            switch ((info.attributes[2] & 112) >> 4)
            {
                case 1:
                    yShift = (int)((ctx.mainInfo.posD - value1) / 2.0);
                    if (0 > yShift)
                        yShift = 0;
                    break;
                case 2:
                    {
                        double dUseSize = Math.max (value1, fm.getHeight());
                        yShift = (int)(ctx.mainInfo.posD - dUseSize - ctx.mainInfo.widths [3] - iAlignment);
                        if (0 > yShift)
                            yShift = 0;
                    }
                    break;
            }
        else
        {
            // Rotated text reads only bits 4 and 5. It is then raised by the ascent.
            switch ((info.attributes[2] & 48) >> 4)
            {
                case 0:
                    yShift = 0;
                    break;
                case 1:
                    yShift = ctx.mainInfo.posD - (int)((ctx.mainInfo.posD - pt.x) / 2.0) - ctx.mainInfo.widths [2];
                    xShift += pt.y;
                    break;
                case 2:
                    yShift = ctx.mainInfo.posD - ctx.mainInfo.widths [3];
                    xShift += pt.y;
                    break;
                case 3:
                    yShift = 0;
                    break;
            }
            yShift -= ctx.mainInfo.fontSize;
        }
        // Centered and right-aligned text may start left of the cell, so that text wider than the
        // cell stays aligned. Only other alignments are clamped to 0.
        if (0 > xShift && 2 != (info.attributes[2] & 7) && 6 != (info.attributes[2] & 7) && 3 != (info.attributes[2] & 7))
            xShift = 0;
        int x = xShift + ctx.mainInfo.boxInfo.left + ctx.mainInfo.pointB.x + ctx.mainInfo.widths [0];
        int y = yShift + ctx.mainInfo.boxInfo.top + ctx.mainInfo.pointB.y;
        // Clipping limit: horizontal for plain text, vertical for rotated text
        int xlimit;
        // Plain text is clipped at clipC only when counter is 1, and otherwise is not clipped.
        // Rotated text instead uses a vertical limit at the cell top.
        if (0 == angle)
            xlimit = (1 == ctx.mainInfo.counter ? ctx.mainInfo.clipC : Integer.MAX_VALUE);
        else
        {
            xlimit = ctx.mainInfo.boxInfo.top + ctx.mainInfo.pointB.y + ctx.mainInfo.widths [2];
            if (-90 == angle)
                x += pt.y;
        }

        if (1 == ctx.mainInfo.styleB)
        {
            if (1 == ctx.rawBytes [ctx.mainInfo.posB])
                drawCellBackground (ctx, info, true);
            if (true == ctx.mainInfo.visible)
            {
                pt = new DoublePoint (0, 0);
                fm = ctx.mainInfo.graphics.getFontMetrics();
                Color oldColor = ctx.mainInfo.graphics.getColor();
                docext.snbd_add_color (ctx.mainInfo.stream, oldColor.getRed(), oldColor.getGreen(), oldColor.getBlue());

                for (i = 0 ; i < iBufPos ; i++)
                    if (x + (pt.x) < xlimit)
                    {
                        if (1 == rawFlag)
                        {
                            String s4 = new String (cookedBuffer, i, 1);
                            byte uuBuf[] = new byte [2];
                            try
                            {
                                // Take the code unit after the byte order mark, low byte first
                                byte[] utf16 = s4.getBytes ("UTF16");
                                uuBuf [0] = utf16 [3];
                                uuBuf [1] = utf16 [2];
                            }
                            catch (UnsupportedEncodingException uee)
                            {
                                uuBuf = s4.getBytes();
                            }
                            gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), new String (s4));
                            pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
                            // When the next glyph would cross iColumnEnd, the text spills into the
                            // next column. That column's background is painted only once, and
                            // rawBytes marks it so it is not painted again. The clip end grows by
                            // currentColumnWidth. At posB 256 the loop is forced to end, but the current
                            // glyph is still emitted.
                            if ((x + pt.x) > iColumnEnd)
                            {
                                ctx.mainInfo.posB++;
                                if (256 > ctx.mainInfo.posB)
                                {
                                    if (1 > ctx.rawBytes [ctx.mainInfo.posB])
                                    {
                                        drawCellBackground (ctx, info, false);
                                        ctx.rawBytes [ctx.mainInfo.posB] = 1;
                                        // The text color is emitted again after the background so
                                        // text written after it keeps oldColor.
                                        docext.snbd_add_color (ctx.mainInfo.stream, oldColor.getRed(), oldColor.getGreen(), oldColor.getBlue());
                                    }
                                    iColumnEnd += currentColumnWidth (ctx);
                                }
                                else
                                    i = iBufPos;
                            }
                            // Positions are converted as units * 72 / indexB. With x 300 and
                            // indexB 300 the result is 72.
                            docext.snbd_add_text_unicode (ctx.mainInfo.stream, uuBuf , 0,
                                        (float)(x * 72.0 / (ctx.mainInfo.indexB)),
                                        (float)((y - ctx.mainInfo.widths [3] + fm.getAscent()) * 72.0 / (ctx.mainInfo.indexB)),
                                        (float)((pt.x * 72.0) / (ctx.mainInfo.indexB)),
                                        (float)((pt.y * 72.0) / (ctx.mainInfo.indexB)), 2);
                        }
                        else
                        {
                            gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), new String (rawBuffer, i, 1));
                            pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
                            if ((x + pt.x) > iColumnEnd)
                            {
                                ctx.mainInfo.posB++;
                                if (256 > ctx.mainInfo.posB)
                                {
                                    if (1 > ctx.rawBytes [ctx.mainInfo.posB])
                                    {
                                        drawCellBackground (ctx, info, false);
                                        ctx.rawBytes [ctx.mainInfo.posB] = 1;
                                        docext.snbd_add_color (ctx.mainInfo.stream, oldColor.getRed(), oldColor.getGreen(), oldColor.getBlue());
                                    }
                                    iColumnEnd += currentColumnWidth (ctx);
                                }
                                else
                                    i = iBufPos;
                            }
                            docext.snbd_add_text (ctx.mainInfo.stream, rawBuffer, i,
                                            (float)(x * 72.0 / (ctx.mainInfo.indexB)),
                                            (float)((y - ctx.mainInfo.widths [3] + fm.getAscent()) * 72.0 / (ctx.mainInfo.indexB)),
                                            (float)((pt.x * 72.0) / (ctx.mainInfo.indexB)),
                                            (float)((pt.y * 72.0) / (ctx.mainInfo.indexB)), 1);

                        }
                        x += pt.x;
                        xPos += pt.x;
                    }
                    else
                        i = iBufPos;
            }
            else if (1 == rawFlag)
            {
                i = 0;
                while (i < iBufPos)
                {
                    int savedFontSize = 0;
                    Font savedFont = null;
                    String thaiCluster = null;
                    String glyphText;

                    // Thai combining marks are grouped with their base char into one glyph vector
                    // so they render on it. i jumps to the last mark of the group, and the i++ at
                    // the loop end moves past it.
                    if ((i + 1) < iBufPos && true == isThaiCombiningMark (cookedBuffer [i+1]))
                    {
                        int loop;
                        for (loop = i + 1 ; true == isThaiCombiningMark (cookedBuffer [loop]) && loop < iBufPos ; loop++)
                            ;
                        thaiCluster = new String (cookedBuffer, i, loop - i);
                    }
                    if (null != thaiCluster)
                    {
                        glyphText = thaiCluster;
                        i += thaiCluster.length() - 1;
                    }
                    else
                        glyphText = new String (cookedBuffer, i, 1);
                    if (false == ctx.mainInfo.graphics.getFont().canDisplay (glyphText.charAt(0)))
                    {
                        if (null == ctx.mainInfo.fontC)
                        {
                            ctx.mainInfo.fontC = new Font ("Arial Unicode MS", Font.PLAIN, 10);
                            if (null == ctx.mainInfo.fontC)
                                ctx.mainInfo.fontC = new Font (null, Font.PLAIN, 10);
                        }
                        if (null != ctx.mainInfo.fontC && true == ctx.mainInfo.fontC.canDisplay (glyphText.charAt (0)))
                        {
                            if (ctx.mainInfo.fontC.getStyle() != ctx.mainInfo.graphics.getFont().getStyle ()
                                || ctx.mainInfo.fontC.getSize() != ctx.mainInfo.graphics.getFont().getSize ())
                                    ctx.mainInfo.fontC = ctx.mainInfo.fontC.deriveFont (ctx.mainInfo.graphics.getFont().getStyle(),
                                                                  ctx.mainInfo.graphics.getFont().getSize());
                            savedFont = ctx.mainInfo.graphics.getFont();
                            ctx.mainInfo.graphics.setFont (ctx.mainInfo.fontC);
                            savedFontSize = ctx.mainInfo.fontSize;
                            ctx.mainInfo.fontSize = ctx.mainInfo.graphics.getFontMetrics().getAscent();
                        }

                        if (null != ctx.mainInfo.fontD && true == ctx.mainInfo.fontD.canDisplay (glyphText.charAt(0)))
                        {
                            if (ctx.mainInfo.fontD.getStyle() != ctx.mainInfo.graphics.getFont().getStyle ()
                                || ctx.mainInfo.fontD.getSize() != ctx.mainInfo.graphics.getFont().getSize ())
                                    ctx.mainInfo.fontD = ctx.mainInfo.fontD.deriveFont (ctx.mainInfo.graphics.getFont().getStyle(),
                                                                  ctx.mainInfo.graphics.getFont().getSize());
                            savedFont = ctx.mainInfo.graphics.getFont();
                            ctx.mainInfo.graphics.setFont (ctx.mainInfo.fontD);
                            savedFontSize = ctx.mainInfo.fontSize;
                            ctx.mainInfo.fontSize = ctx.mainInfo.graphics.getFontMetrics().getAscent();
                        }
                        else
                        {
                            if (null == ctx.mainInfo.fontList)
                            {
                                GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
                                ctx.mainInfo.fontList = ge.getAllFonts();
                            }

                            for (int x1 = 0 ; x1 < ctx.mainInfo.fontList.length && null == savedFont ; x1++)
                                if (true == ctx.mainInfo.fontList [x1].canDisplay (glyphText.charAt(0)))
                                {
                                    ctx.mainInfo.fontD = ctx.mainInfo.fontList[x1].deriveFont (ctx.mainInfo.graphics.getFont().getStyle(),
                                                                       ctx.mainInfo.graphics.getFont().getSize());
                                    savedFont = ctx.mainInfo.graphics.getFont();
                                    ctx.mainInfo.graphics.setFont (ctx.mainInfo.fontD);
                                    savedFontSize = ctx.mainInfo.fontSize;
                                    ctx.mainInfo.fontSize = ctx.mainInfo.graphics.getFontMetrics().getAscent();
                                }
                        }
                    }

                    gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), glyphText);
                    pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
                    // The font is restored here because the break skips the restore below. Note
                    // that this restores fontSize to the saved value, not the max.
                    if ((x + pt.x) >= xlimit)
                    {
                        if (null != savedFont)
                        {
                            ctx.mainInfo.graphics.setFont (savedFont);
                            ctx.mainInfo.fontSize = savedFontSize;
                        }
                        break;
                    }
                    if ((x + pt.x) > iColumnEnd)
                    {
                        ctx.mainInfo.posB++;
                        if (256 > ctx.mainInfo.posB)
                        {
                            if (1 > ctx.rawBytes [ctx.mainInfo.posB])
                            {
                                drawCellBackground (ctx, info, false);
                                ctx.rawBytes [ctx.mainInfo.posB] = 1;
                            }
                            iColumnEnd += currentColumnWidth (ctx);
                        }
                        else
                            i = iBufPos;
                    }
                    // The baseline offset is the ascent, capped so descent and leading still fit
                    // in posD. With fontSize 12, posD 14, descent 3 and leading 1, the offset is
                    // min(12, 10) = 10.
                    int dh = Math.min (ctx.mainInfo.fontSize, (ctx.mainInfo.posD - ctx.mainInfo.graphics.getFontMetrics().getMaxDescent() -
                            ctx.mainInfo.graphics.getFontMetrics().getLeading()));
                    ctx.mainInfo.graphics.drawGlyphVector (gv, x, y + dh);
                    if (null != savedFont)
                    {
                        ctx.mainInfo.graphics.setFont (savedFont);
                        ctx.mainInfo.fontSize = Math.max (savedFontSize, ctx.mainInfo.fontSize);
                    }
                    xPos += pt.x;
                    x += pt.x;
                    i++;
                }
            }
            else
            {
                String s3 = new String (rawBuffer, 0, iBufPos);
                gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), s3);
                pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
                // The per-char checks are needed only when the text overflows xlimit or is
                // rotated. Otherwise every char is drawn without limit checks.
                if (!(x + pt.x < xlimit) || 0 != angle)
                {
                    for (i = 0 ; i < iBufPos ; i++)
                    {
                        String s4 = new String (rawBuffer, i, 1);
                        gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), s4);
                        pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
                        // The width is counted before the limit check, so a char that breaks the
                        // loop is still included in xPos.
                        xPos += pt.x;
                        if (0 == angle ? x + pt.x > xlimit : 90 == angle && y < xlimit)
                            break;
                        if ((x + pt.x) > iColumnEnd)
                        {
                            ctx.mainInfo.posB++;
                            if (256 > ctx.mainInfo.posB)
                            {
                                if (1 > ctx.rawBytes [ctx.mainInfo.posB])
                                {
                                    drawCellBackground (ctx, info, false);
                                    ctx.rawBytes [ctx.mainInfo.posB] = 1;
                                }
                                iColumnEnd += currentColumnWidth (ctx);
                            }
                            else
                                i = iBufPos;
                        }
                        int dh = Math.min (ctx.mainInfo.fontSize, (ctx.mainInfo.posD - ctx.mainInfo.graphics.getFontMetrics().getMaxDescent() -
                                ctx.mainInfo.graphics.getFontMetrics().getLeading()));
                        ctx.mainInfo.graphics.drawGlyphVector (gv, x, y + dh);
                        // Text at 90 degrees advances up the page and stops above xlimit. Text at
                        // -90 degrees advances down and is not limited.
                        if (0 == angle)
                            x += pt.x;
                        else if (90 == angle)
                            y -= pt.x;
                        else if (-90 == angle)
                            y += pt.x;
                    }
                }
                else
                {
                    int dh = Math.min (ctx.mainInfo.fontSize, (ctx.mainInfo.posD - ctx.mainInfo.graphics.getFontMetrics().getMaxDescent() -
                            ctx.mainInfo.graphics.getFontMetrics().getLeading()));
                    for (i = 0 ; i < iBufPos ; i++)
                    {
                        String s4 = new String (rawBuffer, i, 1);
                        gv = ctx.mainInfo.graphics.getFont().createGlyphVector (ctx.mainInfo.graphics.getFontRenderContext(), s4);
                        pt = new DoublePoint (gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());
                        if ((x + pt.x) > iColumnEnd)
                        {
                            ctx.mainInfo.posB++;
                            if (256 > ctx.mainInfo.posB)
                            {
                                if (1 > ctx.rawBytes [ctx.mainInfo.posB])
                                {
                                    drawCellBackground (ctx, info, false);
                                    ctx.rawBytes [ctx.mainInfo.posB] = 1;
                                }
                                iColumnEnd += currentColumnWidth (ctx);
                            }
                            else
                                i = iBufPos;
                        }
                        ctx.mainInfo.graphics.drawGlyphVector (gv, x, y + dh);
                        x += pt.x;
                        xPos += pt.x;
                    }
                }
            }
        }

        // posB is restored after any spill. The columns spilled into stay marked in rawBytes.
        ctx.mainInfo.posB = iPos;
        // Only with iOptions 0 does the next draw continue after this text. drawCell passes 1.
        if (0 == iOptions)
            ctx.mainInfo.pointB.x += xPos;

        // Always 0.
        return iResult;
    }

    private static int drawCell (DocumentContext ctx, TrackInfo trackInfo)
    {
        int n = 0;
        double value;
        char[] temp = new char [64];
        int iLen;
        int iResult;
        Color oldColor = ctx.mainInfo.graphics.getColor();

        ctx.mainInfo.fontA = ctx.fontsInfo [ctx.linesInfo [trackInfo.kindC].fontIndex].font;
        ctx.mainInfo.graphics.setFont (ctx.mainInfo.fontA);
        ctx.mainInfo.fontSize = ctx.mainInfo.graphics.getFontMetrics().getAscent();

        // When not visible and indexC is not 24, the text is white only if all three components
        // are at least 192, otherwise black. So (200, 100, 255) draws black.
        if (true != ctx.mainInfo.visible && 24 != ctx.mainInfo.indexC)
        {
            Color clr = ctx.layoutInfo.colors [ctx.fontsInfo [ctx.linesInfo [trackInfo.kindC].fontIndex].sizeA];
            if (192 > clr.getRed() || 192 > clr.getGreen() || 192 > clr.getBlue())
                ctx.mainInfo.graphics.setColor (Color.black);
            else
                ctx.mainInfo.graphics.setColor (Color.white);
        }
        else
        {
            ctx.mainInfo.graphics.setColor (ctx.layoutInfo.colors [ctx.fontsInfo [ctx.linesInfo [trackInfo.kindC].fontIndex].sizeA]);
            // The background is the inverse of the text color, so (255, 0, 0) gives (0, 255, 255).
            ctx.mainInfo.background = new Color (0xff & (255 - ctx.mainInfo.graphics.getColor().getRed()),
                                       0xff & (255 - ctx.mainInfo.graphics.getColor().getGreen()),
                                       0xff & (255 - ctx.mainInfo.graphics.getColor().getBlue()));
        }

        // The font is added to the stream only when it differs from fontB.
        if (true == ctx.mainInfo.visible)
            if (1 == ctx.mainInfo.styleB)
                if (ctx.mainInfo.fontA != ctx.mainInfo.fontB)
                    addFont (ctx, ctx.fontsInfo [ctx.linesInfo [trackInfo.kindC].fontIndex]);

        // Bit 1 set means the value is an integer stored in the upper 30 bits; the arithmetic
        // shift keeps its sign, so 14 (binary 1110) gives 3. Otherwise the low two bits are
        // cleared and the 32 bits become the high word of an IEEE double with a zero low word, so
        // 0x3FF00000 gives 1.0.
        if (0 != (trackInfo.value & 2))
            value = (double)(trackInfo.value >> 2);
        else
	        value = Double.longBitsToDouble ((((long) (trackInfo.value & 0xFFFFFFFC) << 32) | (0 & 0xFFFFFFFFL)));

        // Bit 0 set scales either form by 1/100, so 15 gives 3 / 100 = 0.03.
        if (0 != (trackInfo.value & 1))
            value /= 100.0;
        formatValue (ctx.linesInfo [trackInfo.kindC].formatIndex, value, temp, ctx);

        drawCellBorders (ctx, trackInfo.kindC);

        // formatValue must leave a NUL within temp's 64 chars, or this scan runs past the array.
        iLen = 0;
        while ('\000' != temp [iLen])
            iLen++;

        // rawFlag 0 cuts each char to a byte and drops NULs. iOptions 1 right-aligns general
        // alignment and keeps pointB.x. The 1.0 is replaced by the text height.
        iResult = drawCellText (ctx, trackInfo.kindC, temp, 0, iLen, 1, (byte)0, 1.0);

        // The caller's color is restored, because the code above changed it.
        ctx.mainInfo.graphics.setColor (oldColor);

        return iResult;
    }
    private static int formatCellValue(DocumentContext ctx, StreamInfo streamInfo,
            int recordOffset) {
        int offset = recordOffset;
        int i, value;
        byte xf;
        Color color, oldColor;

        char[] label;
        label = new char[3000];
        for (i = 0; i < 3000; ++i) {
            label[i] = (char)0;
        }

        if (!hasCellFormat(ctx, streamInfo.valueC)) {
            return 0;
        }

        if (0xffff0000 == (streamInfo.longA & 0xffff0000)) {
            xf = (byte)(streamInfo.longB & 0x000000ff);
            switch (xf) {
            case 0x01:
                if (0x00000000 == (streamInfo.longB & 0x00ff0000)) {
                    ("FALSE").getChars(0, 5, label, 0);
                }
                else {
                    ("TRUE").getChars(0, 4, label, 0);
                }
                break;
            case 0x02:
                switch ((int)streamInfo.longB & 0x00ff0000) {
                case 0x00000000:
                    ("#NULL!").getChars(0, 6, label, 0);
                    break;
                case 0x00070000:
                    ("#DIV/0!").getChars(0, 7, label, 0);
                    break;
                case 0x000f0000:
                    ("#VALUE!").getChars(0, 7, label, 0);
                    break;
                case 0x00170000:
                    ("#REF!").getChars(0, 5, label, 0);
                    break;
                case 0x001d0000:
                    ("#NAME?").getChars(0, 6, label, 0);
                    break;
                case 0x00240000:
                    ("#NUM!").getChars(0, 5, label, 0);
                    break;
                case 0x002a0000:
                    ("#N/A").getChars(0, 4, label, 0);
                    break;
                default:
                    ("#UNKNOWN!").getChars(0, 9, label, 0);
                    break;
                }
                break;
            default:
                // skip a record that may come before the string result
                if ((0x04bc == readLeShort(ctx.bodyBytes, offset)) ||
                    (0x00bc == readLeShort(ctx.bodyBytes, offset))) {
                    offset += 2;
                    offset += (readLeShort(ctx.bodyBytes, offset) & 0x7fff) + 2;
                }
                if (0x0207 == readLeShort(ctx.bodyBytes, offset)) {
                    offset += 2;
                    offset += 2;
                    int[] pos = new int[1];
                    pos[0] = offset;
                    CellRow labelString = readStringRecord(ctx, pos);
                    int stringEnd = pos[0];
                    int nextRecord = stringEnd;
                    Tag cellInfo = new Tag();
                    cellInfo.kindA = streamInfo.valueA;
                    cellInfo.kindB = streamInfo.valueB;
                    cellInfo.kindC = streamInfo.valueC;
                    int cellWidth = currentColumnWidth(ctx);
                    ctx.mainInfo.clipC = getCellRightEdge(ctx);
                    if (6 == (ctx.linesInfo[cellInfo.kindC].attributes[2] & 7)) {
                        // extend the cell across the following blank cells
                        if (0x00be == readLeShort(ctx.bodyBytes, nextRecord)) {
                            nextRecord += 2;
                            short recSize = readLeShort(ctx.bodyBytes, nextRecord);
                            short lastColumn = readLeShort(ctx.bodyBytes, nextRecord + recSize);
                            for (; ctx.mainInfo.posB < lastColumn && cellWidth < ctx.mainInfo.pointA.x;
                                    cellWidth += currentColumnWidth(ctx)) {
                                ctx.mainInfo.posB++;
                            }
                        }
                        ctx.mainInfo.sizeB = cellWidth;
                    }
                    else if (0x0201 != readLeShort(ctx.bodyBytes, stringEnd + labelString.span)
                            && 0x00be != readLeShort(ctx.bodyBytes, stringEnd + labelString.span)
                            && ctx.mainInfo.posA == readLeShort(ctx.bodyBytes, stringEnd + labelString.span + 4)
                            && ctx.mainInfo.posB + 1 == readLeShort(ctx.bodyBytes, stringEnd + labelString.span + 6)) {
                        // the next cell of this row holds a value
                        ctx.mainInfo.nextCellOccupied = 1;
                    }
                    drawWrappedText(ctx, cellInfo, labelString);
                    return 0;
                }
                return 0;
            }
        }
        else {
            double number = Double.longBitsToDouble(
                         (streamInfo.longA << 32) | (streamInfo.longB & 0x00000000ffffffffL));

            formatValue(ctx.linesInfo[streamInfo.valueC].formatIndex, number, label, ctx);
        }

        ctx.mainInfo.fontA = ctx.fontsInfo[ctx.linesInfo[streamInfo.valueC].fontIndex].font;
        oldColor = ctx.mainInfo.graphics.getColor();

        ctx.mainInfo.graphics.setFont(ctx.mainInfo.fontA);

        ctx.mainInfo.fontSize =
            ctx.mainInfo.graphics.getFontMetrics().getAscent();

        if (!ctx.mainInfo.visible &&
            (ctx.mainInfo.indexC != 24)) {
            color =
                ctx.layoutInfo.colors[
                    ctx.fontsInfo[ctx.linesInfo[streamInfo.valueC].fontIndex].sizeA];
            if ((color.getRed() >= 192) &&
                 (color.getGreen() >= 192) &&
                 (color.getBlue() >= 192)) {
                ctx.mainInfo.graphics.setColor(Color.white);
            }
            else
                ctx.mainInfo.graphics.setColor(Color.black);
        }
        else {
            ctx.mainInfo.graphics.setColor(
                ctx.layoutInfo.colors[
                    ctx.fontsInfo[ctx.linesInfo[streamInfo.valueC].fontIndex].sizeA]);
            ctx.mainInfo.background =
                new Color(0xff & (255 - ctx.mainInfo.graphics.getColor().getRed()),
                          0xff & (255 - ctx.mainInfo.graphics.getColor().getGreen()),
                          0xff & (255 - ctx.mainInfo.graphics.getColor().getBlue()));
        }

        if ((ctx.mainInfo.visible) &&
            (1 == ctx.mainInfo.styleB) &&
            (ctx.mainInfo.fontA != ctx.mainInfo.fontB)) {
            addFont(ctx, ctx.fontsInfo[ctx.linesInfo[streamInfo.valueC].fontIndex]);
        }
        drawCellBorders(ctx, streamInfo.valueC);

        for (i = 0; '\0' != label[i]; i++) { }

        value =
            drawCellText(ctx,
                         streamInfo.valueC,
                         label,
                         0,
                         i,
                         1,
                         (byte) 0,
                         1.0);

        ctx.mainInfo.graphics.setColor(oldColor);

        return(value);
    }

    // cell formatting routines
    private static int drawCell(DocumentContext ctx, Scale value) {
        char[] label;
        int i, result;
        Color color, oldColor;

        label = new char[64];
        if (!hasCellFormat(ctx, value.unitC)) {
            return 0;
        }
        oldColor = ctx.mainInfo.graphics.getColor();
        ctx.mainInfo.graphics.setFont(ctx.fontsInfo[ctx.linesInfo[value.unitC].fontIndex].font);
        ctx.mainInfo.fontSize =
            ctx.mainInfo.graphics.getFontMetrics().getAscent();
        if (!ctx.mainInfo.visible &&
            (ctx.mainInfo.indexC != 24)) {
            color =
                ctx.layoutInfo.colors[
                    ctx.fontsInfo[ctx.linesInfo[value.unitC].fontIndex].sizeA];
            if ((color.getRed() >= 192) &&
                 (color.getGreen() >= 192) &&
                 (color.getBlue() >= 192)) {
                ctx.mainInfo.graphics.setColor(Color.white);
            }
            else
                ctx.mainInfo.graphics.setColor(Color.black);
        }
        else {
            ctx.mainInfo.graphics.setColor(
                ctx.layoutInfo.colors[
                    ctx.fontsInfo[ctx.linesInfo[value.unitC].fontIndex].sizeA]);
            ctx.mainInfo.background =
                new Color(0xff & (255 - ctx.mainInfo.graphics.getColor().getRed()),
                          0xff & (255 - ctx.mainInfo.graphics.getColor().getGreen()),
                          0xff & (255 - ctx.mainInfo.graphics.getColor().getBlue()));
        }
        if ((ctx.mainInfo.visible) &&
            (1 == ctx.mainInfo.styleB) &&
            (ctx.mainInfo.fontA != ctx.mainInfo.fontB)) {
            addFont(ctx, ctx.fontsInfo[ctx.linesInfo[value.unitC].fontIndex]);
        }
        formatValue(ctx.linesInfo[value.unitC].formatIndex, value.factor, label, ctx);
        ctx.mainInfo.sizeB = currentColumnWidth(ctx);
        ctx.mainInfo.clipC = getCellRightEdge(ctx);
        drawCellBorders(ctx, value.unitC);

        for (i = 0; '\0' != label[i]; i++) {
        }
        result =
            drawCellText(ctx,
                         value.unitC,
                         label,
                         0,
                         i,
                         1,
                         (byte) 0,
                         1.0);
        ctx.mainInfo.graphics.setColor(oldColor);

        return(result);
    }

    // calculates the required height of the label lines
    private static double measureLinesHeight(DocumentContext ctx, CellRow value,
            final int wth, final byte type, final int size) {
        int stepper, last, sLast, heightOfText, width, spaceWidth, lineStart, breakAt, carry;
        Font oldFont;
        DoublePoint tempPoint;
        GlyphVector vector;

        heightOfText = 0;
        width = 0;
        spaceWidth = 0;
        last = 0;
        sLast = 0;
        tempPoint = new DoublePoint(1.0, ctx.mainInfo.graphics.getFontMetrics().getHeight());
        oldFont = ctx.mainInfo.graphics.getFont();

        stepper = (1 == type ? 2 : 1);
        for (int i = 0; i <= value.width; i++) {
            if (0 != value.width) {
                do {
                    last = sLast;
                    if (i == value.width) {
                        sLast = value.span * stepper;
                    }
                    else {
                        sLast = value.spans[i].first * stepper;
                    }
                    if ((i < value.width) && (sLast == last)) {
                        i++;
                    }
                }
                while ((i < value.width) && (sLast == last));

                if (0 < i) {
                    ctx.mainInfo.fontA =
                        ctx.fontsInfo[value.spans[i - 1].second].font;
                }
            }
            else {
                sLast = value.span * stepper;
            }
            lineStart = last;
            breakAt = last;

            for (int j = last; ((j < sLast) && (j < (value.span * stepper))); j += stepper) {
                vector = ctx.mainInfo.fontA.createGlyphVector(
                        ctx.mainInfo.graphics.getFontRenderContext(),
                        new String(value.text, j, 1));
                tempPoint = new DoublePoint(
                    vector.getLogicalBounds().getWidth(),
                    vector.getLogicalBounds().getHeight()
                );
                switch (value.text[j]) {
                case '\000':
                case '\r':
                    break;

                case '\t':
                    width = (int)(width + tempPoint.x * 4.0);
                    break;

                case '\n':
                    heightOfText = (int)(heightOfText + tempPoint.y);
                    lineStart = j + stepper;
                    width = 0;
                    breakAt = lineStart;
                    spaceWidth = 0;
                    break;

                case ' ':
                    breakAt = j;
                    spaceWidth = width;
                    width = (int)(width + tempPoint.x);
                    if (width > wth) {
                        heightOfText = (int)(heightOfText + tempPoint.y);
                        breakAt += stepper;
                        lineStart = breakAt;
                        spaceWidth = 0;
                        width = 0;
                    }
                    break;

                default:
                    if (width + tempPoint.x > wth) {
                        if (breakAt == lineStart) {
                            heightOfText = (int)(heightOfText + tempPoint.y);
                            lineStart = j;
                            carry = 0;
                            breakAt = lineStart;
                        }
                        else {
                            heightOfText = (int)(heightOfText + tempPoint.y);
                            breakAt += stepper;
                            lineStart = breakAt;
                            carry = width - spaceWidth;
                            spaceWidth = 0;
                        }
                        width = (int)(carry + tempPoint.x);
                        break;
                    }
                    width = (int)(width + tempPoint.x);
                    break;
                }
            }
        }

        ctx.mainInfo.graphics.setFont(oldFont);

        return((int)(heightOfText + tempPoint.y));
    }

    private static int drawWrappedText(DocumentContext ctx, Tag cellInfo, CellRow value) {
        int stepper, startX, startY, heightOfText, loop, width, wth, clip, rotation,
                firstPass, spanStart, spanEnd;
        double num;
        Font oldFont;
        Color oldColor, color;
        DoublePoint tempPoint;
        GlyphVector vector;

        stepper = 1;
        clip = 0;
        startY = ctx.mainInfo.pointB.y;
        startX = ctx.mainInfo.pointB.x;
        width = 0;
        num = ctx.mainInfo.posD;
        firstPass = 1;

        tempPoint = new DoublePoint(0.0, 0.0);

        if ((ctx.linesInfo[cellInfo.kindC].attributes[2] & 8) != 0) {
            clip = 1;
        }

        oldColor = ctx.mainInfo.graphics.getColor();
        loop = drawCellBorders(ctx, cellInfo.kindC);
        wth = ctx.mainInfo.sizeB - ctx.mainInfo.widths[0] - ctx.mainInfo.widths[1];
        ctx.mainInfo.clipC = getCellRightEdge(ctx);

        if (1 == value.kind) {
            stepper = 2;
        }

        rotation = getTextRotation(ctx, cellInfo.kindC);

        if ((0 < ctx.fontsInfo[ctx.linesInfo[cellInfo.kindC].fontIndex].sizeA) &&
            (ctx.fontsInfo[ctx.linesInfo[cellInfo.kindC].fontIndex].sizeA < ctx.layoutInfo.colors.length)) {
            if (!ctx.mainInfo.visible &&
                (ctx.mainInfo.indexC != 24)) {
                color =
                    ctx.layoutInfo.colors[
                        ctx.fontsInfo[ctx.linesInfo[cellInfo.kindC].fontIndex].sizeA];
                if ((color.getRed() >= 192) &&
                     (color.getGreen() >= 192) &&
                     (color.getBlue() >= 192)) {
                    ctx.mainInfo.graphics.setColor(Color.white);
                }
                else
                    ctx.mainInfo.graphics.setColor(Color.black);
            }
            else {
                ctx.mainInfo.graphics.setColor(
                    ctx.layoutInfo.colors[
                        ctx.fontsInfo[ctx.linesInfo[cellInfo.kindC].fontIndex].sizeA]);
                ctx.mainInfo.background =
                    new Color(0xff & (255 - ctx.mainInfo.graphics.getColor().getRed()),
                              0xff & (255 - ctx.mainInfo.graphics.getColor().getGreen()),
                              0xff & (255 - ctx.mainInfo.graphics.getColor().getBlue()));
            }
        }
        else // main default text color
            ctx.mainInfo.graphics.setColor(Color.black);

        spanStart = 0;
        spanEnd = 0;
        int alignBits = ctx.linesInfo[cellInfo.kindC].attributes[2] & 7;
        // text narrower than the cell is drawn without its font runs
        if ((0 < value.width) && ((ctx.linesInfo[cellInfo.kindC].attributes[2] & 7) == 3)) {
            oldFont = ctx.mainInfo.graphics.getFont();
            ctx.mainInfo.fontA =
                ctx.fontsInfo[ctx.linesInfo[cellInfo.kindC].fontIndex].font;
            ctx.mainInfo.graphics.setFont(ctx.mainInfo.fontA);
            StringBuilder runText = new StringBuilder();
            for (int k = 0; k < value.span * stepper; k += stepper)
                runText.append(value.text[k]);
            vector = ctx.mainInfo.graphics.getFont().createGlyphVector(
                    ctx.mainInfo.graphics.getFontRenderContext(),
                    runText.toString());
            tempPoint = new DoublePoint(
                vector.getLogicalBounds().getWidth(),
                vector.getLogicalBounds().getHeight()
            );
            if ((int)tempPoint.x < wth) {
                value.width = 0;
            }
            ctx.mainInfo.graphics.setFont(oldFont);
            ctx.mainInfo.fontA = oldFont;
        }

        heightOfText = 0;
        for (int i = 0; i <= value.width; i++) {
            if (0 == value.width) {
                spanEnd = value.span * stepper;
                oldFont = ctx.mainInfo.graphics.getFont();
                ctx.mainInfo.fontA =
                    ctx.fontsInfo[ctx.linesInfo[cellInfo.kindC].fontIndex].font;
                ctx.mainInfo.graphics.setFont(ctx.mainInfo.fontA);
                ctx.mainInfo.fontSize =
                    ctx.mainInfo.graphics.getFontMetrics().getAscent();
                if ((ctx.mainInfo.visible) &&
                    (1 == ctx.mainInfo.styleB) &&
                    (ctx.mainInfo.fontA != ctx.mainInfo.fontB)) {
                    addFont(ctx, ctx.fontsInfo[ctx.linesInfo[cellInfo.kindC].fontIndex]);
                }
                vector = ctx.mainInfo.graphics.getFont().createGlyphVector(
                        ctx.mainInfo.graphics.getFontRenderContext(),
                        new String(value.text, 0, 1));
                tempPoint = new DoublePoint(
                    vector.getLogicalBounds().getWidth(),
                    vector.getLogicalBounds().getHeight()
                );
                num = tempPoint.y;
            }
            else {
                if ((((ctx.linesInfo[cellInfo.kindC].attributes[2] & 7) == 2) ||
                    ((ctx.linesInfo[cellInfo.kindC].attributes[2] & 7) == 6)) && value.width > 0) {
                    ctx.linesInfo[cellInfo.kindC].attributes[2] &= 0xf8;
                }
                spanStart = spanEnd;
                if (i == value.width) {
                   spanEnd = value.span * stepper;
                }
                else {
                    spanEnd = value.spans[i].first * stepper;
                }
                if (0 == i) {
                    oldFont = ctx.mainInfo.graphics.getFont();
                    ctx.mainInfo.fontA =
                        ctx.fontsInfo[ctx.linesInfo[cellInfo.kindC].fontIndex].font;
                    ctx.mainInfo.graphics.setFont(ctx.mainInfo.fontA);
                    if ((ctx.mainInfo.visible) &&
                        (1 == ctx.mainInfo.styleB) &&
                        (ctx.mainInfo.fontA != ctx.mainInfo.fontB)) {
                        addFont(ctx, ctx.fontsInfo[ctx.linesInfo[cellInfo.kindC].fontIndex]);
                    }
                }
                else {
                    oldFont = ctx.mainInfo.graphics.getFont();
                    ctx.mainInfo.fontA =
                        ctx.fontsInfo[value.spans[i - 1].second].font;
                    ctx.mainInfo.graphics.setFont(ctx.mainInfo.fontA);
                    if ( (ctx.mainInfo.visible) &&
                        (1 == ctx.mainInfo.styleB) &&
                        (ctx.mainInfo.fontA != ctx.mainInfo.fontB)) {
                        addFont(ctx, ctx.fontsInfo[value.spans[i - 1].second]);
                    }
                }
            }

            int lineStart = spanStart;
            int breakAt = spanStart;
            if ((1 == clip) && (0 == rotation)) {
                if ((1 == firstPass) && (0 < value.span)) {
                    num = measureLinesHeight(ctx, value, wth, value.kind, value.span);
                }
                if (((int)(255 * ctx.mainInfo.indexB / 1440.0) != ctx.mainInfo.posC) &&
                    (ctx.mainInfo.posC == ctx.mainInfo.posD) &&
                    (num > ctx.mainInfo.posD)) {
                    ctx.mainInfo.posD =
                        (int)Math.max(ctx.mainInfo.posD, num);
                }

                heightOfText = Math.max(
                    heightOfText,
                    ctx.mainInfo.posD) +
                    (startY +
                    ctx.mainInfo.widths[2] +
                    ctx.mainInfo.widths[3]);

                int spaceWidth = 0;
                int j;
                for (j = spanStart; ((j < spanEnd) && (j < (value.span * stepper)));
                        j += stepper) {
                    vector = ctx.mainInfo.graphics.getFont().createGlyphVector(
                            ctx.mainInfo.graphics.getFontRenderContext(),
                            new String(value.text, j, 1));
                    tempPoint = new DoublePoint(
                        vector.getLogicalBounds().getWidth(),
                        vector.getLogicalBounds().getHeight()
                    );
                    switch (value.text[j]) {
                    case '\000':
                    case '\r':
                        break;

                    case '\t':
                        vector = ctx.mainInfo.graphics.getFont().createGlyphVector(
                                ctx.mainInfo.graphics.getFontRenderContext(), " ");
                        tempPoint = new DoublePoint(
                            vector.getLogicalBounds().getWidth(),
                            vector.getLogicalBounds().getHeight()
                        );
                        width = (int)(width + tempPoint.x * 4.0);
                        break;

                    case '\n':
                        if (heightOfText >= (ctx.mainInfo.pointB.y +
                            (int)Math.max(tempPoint.y, ctx.mainInfo.fontSize))) {

                            loop =
                                drawCellText(ctx,
                                    cellInfo.kindC,
                                    value.text,
                                    lineStart,
                                    j - lineStart,
                                    0,
                                    value.kind,
                                    num);
                        }
                        lineStart = j + stepper;
                        width = 0;
                        breakAt = lineStart;
                        spaceWidth = 0;

                        ctx.mainInfo.pointB.x = startX;
                        ctx.mainInfo.pointB.y += (int)Math.max(tempPoint.y, ctx.mainInfo.fontSize);
                        break;

                    case ' ':
                        breakAt = j;
                        spaceWidth = width;
                        width = (int)(width + tempPoint.x);
                        if (width > wth) {
                            if (heightOfText >= (ctx.mainInfo.pointB.y + (int)Math.max(tempPoint.y, ctx.mainInfo.fontSize))) {
                                loop =
                                    drawCellText(ctx,
                                        cellInfo.kindC,
                                        value.text,
                                        lineStart,
                                        breakAt - lineStart,
                                        0,
                                        value.kind,
                                        num);

                                while ((j < (spanEnd - stepper)) && (j < ((value.span - 1) * stepper)) &&
                                    (' ' == value.text[j])) {
                                    j += stepper;
                                    breakAt += stepper;
                                }
                            }
                            lineStart = breakAt;
                            spaceWidth = 0;
                            width = 0;

                            ctx.mainInfo.pointB.x = startX;
                            ctx.mainInfo.pointB.y += (int)Math.max(tempPoint.y, ctx.mainInfo.fontSize);
                        }
                        break;

                    default:
                        if (width + tempPoint.x > wth) {
                            int carry;
                            if (breakAt == lineStart) {

                                if (heightOfText >= (ctx.mainInfo.pointB.y + (int)Math.max(tempPoint.y, ctx.mainInfo.fontSize))) {
                                    loop =
                                        drawCellText(ctx,
                                            cellInfo.kindC,
                                            value.text,
                                            lineStart,
                                            j - lineStart,
                                            0,
                                            value.kind,
                                            num);
                                }
                                lineStart = j;
                                carry = 0;
                                breakAt = lineStart;
                            }
                            else {

                                if (heightOfText >= (ctx.mainInfo.pointB.y + (int)Math.max(tempPoint.y, ctx.mainInfo.fontSize))) {
                                    loop =
                                        drawCellText(ctx,
                                            cellInfo.kindC,
                                            value.text,
                                            lineStart,
                                            breakAt - lineStart,
                                            0,
                                            value.kind,
                                            num);
                                }
                                breakAt += stepper;
                                lineStart = breakAt;
                                carry = width - spaceWidth;
                                spaceWidth = 0;
                            }
                            width = (int)(carry + tempPoint.x);

                            ctx.mainInfo.pointB.x = startX;
                            ctx.mainInfo.pointB.y += (int)Math.max(tempPoint.y, ctx.mainInfo.fontSize);
                            break;
                        }
                        width = (int)(width + tempPoint.x);
                        break;
                    }
                }

                if ( heightOfText >= ctx.mainInfo.pointB.y + (int) Math.max(tempPoint.y, ctx.mainInfo.fontSize) ) {
                    int hasText = 0;
                    for (int iterator = lineStart; iterator < j; iterator += stepper) {
                        if (' ' != value.text[iterator])
                            hasText = 1;
                    }

                    if (1 == hasText) {
                        loop =
                            drawCellText(ctx,
                                cellInfo.kindC,
                                value.text,
                                lineStart,
                                j - lineStart,
                                0,
                                value.kind,
                                num);
                        if ((ctx.linesInfo[cellInfo.kindC].attributes[2] & 7) == 3) {
                            width = 0;
                            ctx.mainInfo.pointB.y = (int)(ctx.mainInfo.pointB.y + tempPoint.y);
                            ctx.mainInfo.pointB.x = startX;
                        }
                    }
                }
            }
            else {
                loop =
                    drawCellText(ctx,
                             cellInfo.kindC,
                             value.text,
                             spanStart,
                             spanEnd - spanStart,
                             0,
                             value.kind,
                             num);
            }
            ctx.mainInfo.graphics.setFont(oldFont);
            firstPass = 0;
        }

        ctx.mainInfo.pointB.x = startX;
        ctx.mainInfo.pointB.y = startY;
        ctx.linesInfo[cellInfo.kindC].attributes[2] |= alignBits;

        ctx.mainInfo.graphics.setColor(oldColor);

        return(loop);
    }

    private static CellRow readStringRecord(DocumentContext ctx, int[] pos) {
        short          symbol;
        byte           type;
        CellRow         retVal;
        int            wch, i;

        retVal = new CellRow();
        wch = 0;

        symbol = readLeShort(ctx.bodyBytes, (pos[0]));
        symbol &= 0x7fff;
        pos[0] += 2;
        type = (byte)(ctx.bodyBytes[(pos[0])] & 0x00ff);
        pos[0]++;

        wch = 1 == (type & 1) ? 1 : 0;

        int available = (ctx.bodyBytes.length - pos[0]) / (1 + wch);
        if (symbol > available) {
            symbol = (short)Math.max(0, available);
        }

        retVal.span = symbol;
        retVal.kind = (byte)wch;
        retVal.spans = null;
        retVal.width = 0;

        if (0 == retVal.kind) {
            retVal.text = new char[retVal.span + 1];
        }
        else {
            retVal.text = new char[(retVal.span + 1) * 2];
        }
        if (0 == retVal.kind) {
            // 8-bit characters
            for (i = 0;i < retVal.span; i++) {
                retVal.text[i] = (char)(ctx.bodyBytes[pos[0]] & 0x00ff);
                pos[0]++;
            }
            retVal.text[i] = (char)(0);
        }
        else {
            // 16-bit characters
            for (i = 0;i < retVal.span; i++) {
                retVal.text[i * 2] = (char)(ctx.bodyBytes[pos[0]] & 0x00ff);
                pos[0]++;
                retVal.text[i * 2] +=
                    (char)((ctx.bodyBytes[pos[0]] & 0x00ff) << 8);
                pos[0]++;
                retVal.text[(i * 2) + 1] = (char)(0);
            }
            retVal.text[(i * 2)] = (char)(0);
            retVal.text[(i * 2) + 1] = (char)(0);
        }
        return(retVal);
    }

    private static boolean hasCellFormat(DocumentContext ctx, int xf) {
        if (xf < 0 || xf >= ctx.linesInfo.length) {
            return false;
        }
        int font = ctx.linesInfo[xf].fontIndex;
        return font >= 0 && font < ctx.fontsInfo.length;
    }

    private static int advanceX(DocumentContext ctx) {
        int offset = 0;

        // Advance the drawing position horizontally
        ctx.mainInfo.pointB.x += currentColumnWidth(ctx);

        return (offset);
    }

    private static void moveToRow(DocumentContext ctx, short value) {
        // Advance the drawing position down to the given row
        while ( value > ctx.mainInfo.posA ) {
            if ((byte)(0) == ctx.tabStops[ctx.mainInfo.posA]) {
                ctx.mainInfo.pointB.y += ctx.mainInfo.posC;
            }
            else {
                ctx.mainInfo.pointB.y += ctx.tabStops[ctx.mainInfo.posA];
            }
            ctx.mainInfo.posA++;
            ctx.mainInfo.pointB.x = 0;
            ctx.mainInfo.posB = 0;
        }
    }
    // Advances the read position by byteCount bytes, refilling the buffer from the stream when needed
    // and stepping over the header of a following continuation record (types 60, 2150, 235).
    private static int advanceRecord(DocumentContext ctx, int byteCount, int recordEnd[]) {
        int ret = 0;
        if (ctx.bufferPos + byteCount >= ctx.bufferSize) {
            ctx.bufferStart = ctx.bufferStart + ctx.bufferPos;
            final int extra = ctx.bufferSize - ctx.bufferPos;
            for (int i = 0; i < extra; ++i) {
                ctx.tailBytes[i] = ctx.tailBytes[ctx.bufferPos + i];
            }
            ret = office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + ctx.bufferStart + extra, ctx.bufferSize - extra, ctx.pageMap, ctx.tailBytes, extra);
            recordEnd[0] -= ctx.bufferPos;
            ctx.bufferPos = byteCount;
            return ret;
        }
        else if (ctx.bufferPos + byteCount > recordEnd[0]) {
            final int x2 = recordEnd[0] - ctx.bufferPos;
            final int num2 = byteCount - x2;
            ret = advanceRecord(ctx, x2, recordEnd);
            if (0 > ret) {
                return ret;
            }
            ret = advanceRecord(ctx, num2, recordEnd);
            return ret;
        }
        else if (ctx.bufferPos + byteCount == recordEnd[0]) {
            ctx.bufferPos = recordEnd[0];
            if (ctx.bufferPos + 2 >= ctx.bufferSize) {
                ctx.bufferStart = ctx.bufferStart + ctx.bufferPos;
                final int extra = ctx.bufferSize - ctx.bufferPos;
                for (int i = 0; i < extra; ++i) {
                    ctx.tailBytes[i] = ctx.tailBytes[ctx.bufferPos + i];
                }
                ret = office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + ctx.bufferStart + extra, ctx.bufferSize - extra, ctx.pageMap, ctx.tailBytes, extra);
                recordEnd[0] -= ctx.bufferPos;
                ctx.bufferPos = recordEnd[0];
            }
            final short recordId = (short)(readLeUnsignedShort(ctx.tailBytes, ctx.bufferPos) & 0xFFFF);
            if (60 == recordId || 2150 == recordId || 235 == recordId) {
                ctx.bufferPos += 2;
                recordEnd[0] = (short)(readLeUnsignedShort(ctx.tailBytes, ctx.bufferPos) & 0x7FFF);
                ctx.bufferPos += 2;
                if (2150 == recordId) {
                    if (recordEnd[0] < 14) {
                        return -1;
                    }
                    ctx.bufferPos += 14;
                    recordEnd[0] -= 14;
                }
                if (ctx.bufferPos + recordEnd[0] >= ctx.bufferSize) {
                    ctx.bufferStart = ctx.bufferStart + ctx.bufferPos;
                    final int extra = ctx.bufferSize - ctx.bufferPos;
                    for (int i = 0; i < extra; ++i) {
                        ctx.tailBytes[i] = ctx.tailBytes[ctx.bufferPos + i];
                    }
                    ret = office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + ctx.bufferStart + extra, ctx.bufferSize - extra, ctx.pageMap, ctx.tailBytes, extra);
                    ctx.bufferPos = 0;
                }
                else {
                    recordEnd[0] += ctx.bufferPos;
                }
            }
        }
        else {
            ctx.bufferPos += byteCount;
        }
        return ret;
    }

    // Like advanceRecord, but also tracks the string option flags across continuation records.
    private static int office_nextRecordGNumb(DocumentContext ctx, int byteCount, int[] recordEnd, int stringFlags) {
        if (ctx.bufferPos + byteCount >= ctx.bufferSize) {
            ctx.bufferStart = ctx.bufferStart + ctx.bufferPos;
            final int num1 = ctx.bufferSize - ctx.bufferPos;
            for (int i = 0; i < num1; ++i) {
                ctx.tailBytes[i] = ctx.tailBytes[ctx.bufferPos + i];
            }
            final int ret = office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + ctx.bufferStart + num1, ctx.bufferSize - num1, ctx.pageMap, ctx.tailBytes, num1);
            if (0 > ret) {
                return ret;
            }
            recordEnd[0] -= ctx.bufferPos;
            ctx.bufferPos = byteCount;
        }
        else if (ctx.bufferPos + byteCount == recordEnd[0]) {
            ctx.bufferPos = recordEnd[0];
            if (ctx.bufferPos + 2 >= ctx.bufferSize) {
                ctx.bufferStart = ctx.bufferStart + ctx.bufferPos;
                final int num2 = ctx.bufferSize - ctx.bufferPos;
                for (int i = 0; i < num2; ++i) {
                    ctx.tailBytes[i] = ctx.tailBytes[ctx.bufferPos + i];
                }
                final int ret = office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + ctx.bufferStart + num2, ctx.bufferSize - num2, ctx.pageMap, ctx.tailBytes, num2);
                if (0 > ret) {
                    return ret;
                }
                recordEnd[0] -= ctx.bufferPos;
                ctx.bufferPos = recordEnd[0];
            }
            final short recordId = (short)(readLeUnsignedShort(ctx.tailBytes, ctx.bufferPos) & 0xFFFF);
            if (60 == recordId || 2150 == recordId || 235 == recordId) {
                ctx.bufferPos += 2;
                recordEnd[0] = (short)(readLeUnsignedShort(ctx.tailBytes, ctx.bufferPos) & 0x7FFF);
                ctx.bufferPos += 2;
                if (60 == recordId && (0 == ctx.tailBytes[ctx.bufferPos] || 1 == ctx.tailBytes[ctx.bufferPos])) {
                    if ((ctx.tailBytes[ctx.bufferPos] & 0x1) == 0x1) {
                        final byte num4 = ctx.tailBytes[ctx.bufferPos];
                        if (0 == (stringFlags & 0x1) && 0 != (stringFlags & 0x4)) {
                            ctx.bufferPos++;
                            recordEnd[0]--;
                        }
                        stringFlags = num4;
                    }
                    else {
                        stringFlags &= 0xFE;
                    }
                    if (0 != ctx.tailBytes[ctx.bufferPos + 1]) {
                        ctx.bufferPos++;
                        recordEnd[0]--;
                    }
                }
                if (2150 == recordId) {
                    if (recordEnd[0] < 14) {
                        return -1;
                    }
                    ctx.bufferPos += 14;
                    recordEnd[0] -= 14;
                }
                if (ctx.bufferPos + recordEnd[0] >= ctx.bufferSize) {
                    ctx.bufferStart = ctx.bufferStart + ctx.bufferPos;
                    final int num5 = ctx.bufferSize - ctx.bufferPos;
                    for (int i = 0; i < num5; ++i) {
                        ctx.tailBytes[i] = ctx.tailBytes[ctx.bufferPos + i];
                    }
                    final int ret = office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + ctx.bufferStart + num5, ctx.bufferSize - num5, ctx.pageMap, ctx.tailBytes, num5);
                    if (0 > ret) {
                        return ret;
                    }
                    ctx.bufferPos = 0;
                }
                else {
                    recordEnd[0] += ctx.bufferPos;
                }
            }
        }
        else {
            ctx.bufferPos += byteCount;
        }
        return stringFlags;
    }

    private static void oasis_freeMainBuf(RenderState3 n) {
        if (null != n.pairInts) {
            n.pairInts = null;
        }
    }

    private static void detail(DocumentContext l) {
        l.rawBytes = null;
    }

    private static void oasis_freeGetrow1(TableInfo n) {
        final int intA = n.rowCount;
        if (null != n.rows) {
            for (int i = 0; i < intA; ++i) {
                n.rows[i].text = null;
                n.rows[i].width = 0;
                n.rows[i].spans = null;
            }
        }
    }

    private static void releaseAll(DocumentContext e) {
        e.pageMap = null;
        e.tailBytes = null;
        e.headerBytes = null;
        e.bodyBytes = null;
        oasis_freeGetrow1(e.extInfo);
        oasis_freeMainBuf(e.mainInfo);
        if (null != e.fontsInfo) {
            for (int i = 0; i < 512; ++i) {
                e.fontsInfo[i].nameBytes = null;
            }
            e.fontsInfo = null;
        }
        if (null != e.imagesInfo) {
            for (int i = 0; i < 2048; ++i) {
                e.imagesInfo[i].payload = null;
            }
            e.imagesInfo = null;
        }
        e.linesInfo = null;
        e.shapesInfo = null;
        if (null != e.textInfo) {
            for (int i = 0; i < 3072; ++i) {
                e.textInfo[i].bytes = null;
            }
            e.textInfo = null;
        }
        if (null != e.blockInfo) {
            for (int i = 0; i < 1024; ++i) {
                e.blockInfo[i].pixels = null;
            }
            e.blockInfo = null;
        }
        e.boundsInfo = null;
        for (int i = 0; i < 96; ++i) {
            e.rowsInfo[i].bytes = null;
        }
        detail(e);
        e.namesInfo = null;
        e.countU = 0;
        e.pageMap = null;
        e.tabStops = null;
        e.rawBytes = null;
        e.tableInfo = null;
        e.rawBytes = null;
    }

    private static int allocateBuffers(DocumentContext n) {
        int err = 0;
        int ret = 0;
        n.bufferSize = 1048576;
        n.tailBytes = new byte[n.bufferSize];
        if (null == n.tailBytes) {
            return -1;
        }
        SnbdUtil.Fmemset(n.tailBytes, 0, n.bufferSize);
        n.headerBytes = new byte[1024];
        if (null == n.headerBytes) {
            return -1;
        }
        SnbdUtil.Fmemset(n.headerBytes, 0, 1024);
        n.bodyBytes = new byte[524288];
        if (null == n.bodyBytes) {
            return -1;
        }
        SnbdUtil.Fmemset(n.bodyBytes, 0, 524288);
        n.pageMap = null;
        n.rawBytes = null;
        n.extInfo = new TableInfo();
        n.extInfo.rowCount = 0;
        n.extInfo.colCount = 0;
        n.extInfo.rows = null;
        n.fontsInfo = new FontInfo[512];
        if (null == n.fontsInfo) {
            return -1;
        }
        for (int i = 0; i < 512; ++i) {
            n.fontsInfo[i] = new FontInfo();
        }
        n.imagesInfo = new Chunk2[2048];
        if (null == n.imagesInfo) {
            return -1;
        }
        for (int i = 0; i < 2048; ++i) {
            n.imagesInfo[i] = new Chunk2();
            n.imagesInfo[i].idA = 0;
            n.imagesInfo[i].idB = 0;
        }
        n.linesInfo = new XfEntry[4096];
        if (null == n.linesInfo) {
            return -1;
        }
        for (int i = 0; i < 4096; ++i) {
            n.linesInfo[i] = new XfEntry();
            n.linesInfo[i].attributes = new byte[16];
            n.linesInfo[i].formatIndex = 0;
            n.linesInfo[i].fontIndex = 0;
        }
        n.shapesInfo = new Mark[3072];
        if (null == n.shapesInfo) {
            return -1;
        }
        for (int i = 0; i < 3072; ++i) {
            n.shapesInfo[i] = new Mark();
            n.shapesInfo[i].id = 0;
            n.shapesInfo[i].flagA = 0;
            n.shapesInfo[i].flagB = 0;
        }
        n.textInfo = new Data[3072];
        if (null == n.textInfo) {
            return -1;
        }
        for (int i = 0; i < 3072; ++i) {
            n.textInfo[i] = new Data();
            n.textInfo[i].id = 0;
            n.textInfo[i].kind = 0;
        }
        n.countV = 0;
        n.blockInfo = new ImageBlock[1024];
        if (null == n.blockInfo) {
            return -1;
        }
        for (int i = 0; i < 1024; ++i) {
            n.blockInfo[i] = new ImageBlock();
            n.blockInfo[i].id = 0;
            n.blockInfo[i].widthPx = 0;
            n.blockInfo[i].heightPx = 0;
        }
        n.boundsInfo = new Bounds[256];
        if (null == n.boundsInfo) {
            return -1;
        }
        for (int i = 0; i < 256; ++i) {
            n.boundsInfo[i] = new Bounds();
            n.boundsInfo[i].y1 = 256;
            n.boundsInfo[i].x1 = 0;
            n.boundsInfo[i].y2 = 0;
            n.boundsInfo[i].x2 = 0;
            n.boundsInfo[i].x3 = 0;
            n.boundsInfo[i].y3 = 0;
        }
        n.rowsInfo = new Block3[96];
        n.frames = null;
        for (int i = 0; i < 96; ++i) {
            n.rowsInfo[i] = new Block3();
            n.rowsInfo[i].length = 0;
            n.rowsInfo[i].bytes = null;
            n.layoutInfo = new DefaultPalette();
        }
        n.columns = new ColumnEntry[256];
        for (int i = 0; i < 256; ++i) {
            n.columns[i] = new ColumnEntry();
        }
        n.sizeInfo = new SizeInfo();
        n.mainInfo = new RenderState3();
        n.mainInfo.origin = new Point();
        n.mainInfo.pageA = new Stub();
        n.mainInfo.pageB = new Stub();
        n.mainInfo.pointA = new Point();
        n.mainInfo.pointB = new Point();
        n.mainInfo.boxInfo = new Margins();
        n.mainInfo.widths = new int[4];
        n.mainInfo.posA = 0;
        n.mainInfo.posB = 0;
        n.mainInfo.zoomB = 0;
        n.mainInfo.indexA = 0;
        n.mainInfo.fontC = null;
        n.mainInfo.pointC = new Point();
        n.mainInfo.posC = (int)(n.mainInfo.indexB * 0.16666667);
        n.pageMap = null;
        n.tabStops = null;
        n.rawBytes = null;
        n.countW = 0;
        n.tableInfo = null;
        n.rawBytes = new byte[256];
        n.debug = false;
        return ret;
    }
   /**
    * Reads a 16-bit count, then that many 8-byte entries of four 16-bit values, into a new
    * namesInfo array. Returns 0, or -1 if the array reference is null after allocation.
    */
   private static int readCellRanges(DocumentContext biffContext)
   {
      int i = biffContext.bufferPos;
      int result = 0;
      i+= 2;
      // Bit 15 is cleared, so the count is 0..32767. For example, raw 0xFFFF reads as 32767, not
      // -1.
      int countS = (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);

      i+= 2;
      // Each entry takes four 2-byte fields. When i is already past the end, this value is
      // negative, which is why the clamp below uses Math.max.
      int available = (biffContext.tailBytes.length - i) / 8;
      // The count is trimmed to whole entries that fit in the data. For example, 30 bytes left
      // allows 3 entries, so a declared count of 10 becomes 3.
      if (countS > available) {
         countS = Math.max(available, 0);
      }
      if (null != biffContext.namesInfo) {
         biffContext.namesInfo = null;
      } 

      // A fresh array replaces any previous one on every call, so earlier entries are not kept.
      biffContext.namesInfo = new Counts[countS];
      if (null == biffContext.namesInfo) {
         return -1;
      } 
      
      // countS always equals namesInfo.length after this point, and both loops below are bounded
      // by it.
      biffContext.countS = countS;

      for (int iBlock = 0; iBlock < biffContext.countS; iBlock++) {
         biffContext.namesInfo[iBlock] = new Counts();
         biffContext.namesInfo[iBlock].countA = -1;
         biffContext.namesInfo[iBlock].countB = -1;
         biffContext.namesInfo[iBlock].countC = -1;
         biffContext.namesInfo[iBlock].countD = -1;
         biffContext.namesInfo[iBlock].countE = -1;
      }

      // Each entry consumes exactly 8 bytes. countE is not set in this loop.
      for (int iBlock = 0; iBlock < biffContext.countS; iBlock++) {
         biffContext.namesInfo[iBlock] = new Counts();
         biffContext.namesInfo[iBlock].countA = (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
         i+= 2;
         biffContext.namesInfo[iBlock].countB = (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
         i+= 2;
         biffContext.namesInfo[iBlock].countC = (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
         i+= 2;
         biffContext.namesInfo[iBlock].countD = (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
         i+= 2;

         // Track the widest extent seen so far
         if (biffContext.debug) {
            // The extent is widened only when debug is set. The short cast cannot change the
            // value, because it was masked to at most 32767.
            if (biffContext.namesInfo[iBlock].countD > biffContext.sizeInfo.unitB) {
               biffContext.sizeInfo.unitB = (short) biffContext.namesInfo[iBlock].countD;
            }

         }
      }

      return result;
   } 

   /**
    * Fills boundsInfo[index] from the record. The entry must already exist, since this method does
    * not allocate it. Returns -1 and leaves the entry untouched when index is out of range or
    * there is no font.
    */
   private static int readStyleXf(DocumentContext biffContext, int index)
   {
      int result = 0;
      Bounds [] extentsInfo = biffContext.boundsInfo;
      if (null == extentsInfo || index < 0 || index >= extentsInfo.length) {
         return -1;
      }
      if (null == biffContext.fontsInfo || 0 == biffContext.fontsInfo.length) {
         return -1;
      }
      int i = biffContext.bufferPos;
      i+= 2;
      extentsInfo[index].x1 = (short) (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
      i+= 2;
      extentsInfo[index].y1 = (short) (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
      i+= 2;
      // Read unsigned, so raw values 32768..65535 keep their size in the scaling below.
      int unicode = readLeUnsignedShort(biffContext.tailBytes, i);
      i+= 2;
      extentsInfo[index].y2 = (short) (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
      i+= 2;
      // Unlike the other fields, x3 is neither masked nor unsigned, so it can be negative.
      extentsInfo[index].x3 = readLeShort(biffContext.tailBytes, i);
      i+= 2;
      // Scale by the first font's value, rounded (1/256 units)
      extentsInfo[index].x2 = (short) (((unicode * biffContext.fontsInfo[0].digitWidth) + 128) / 256);

      return result;
   }

   /**
    * Reads a string at offset i. The first byte is a character count (0..255), then a flag byte.
    * Characters are 2 bytes little-endian when the flag is nonzero, otherwise 1 byte each. The
    * result goes in returnStr[0]. A null returnStr makes the call do nothing.
    */
   private static void readUnicodeString(DocumentContext biffContext, int i, String[] returnStr)
   {
      StringBuffer values = new StringBuffer();
      if (null == returnStr) {
         return;
      }

      // Cleared first so that every early return leaves null, not a value from an earlier call.
      returnStr[0]=null;
      // Both header bytes must lie inside the data.
      if (i < 0 || i + 2 > biffContext.tailBytes.length) {
         return;
      }
      // Masking keeps the count in 0..255 instead of a negative byte value.
      int quadByteCount = biffContext.tailBytes[i++] & 0xff;
      boolean isConsecutive = (0 != (biffContext.tailBytes[i++]));

      // A zero count yields null, not an empty string.
      if (quadByteCount <= 0) {
         return;
      }

      for (int j = 0; j < quadByteCount; j++) {
         char charVal;
         // Stops at the end of the data and keeps the characters read so far. For example, a count
         // of 5 with the flag set and 6 bytes left gives 3 characters.
         if (i + (isConsecutive ? 2 : 1) > biffContext.tailBytes.length) {
            break;
         }

         // Two-byte little-endian characters when the flag is set, else one byte each
         if (isConsecutive) {
            // Low byte first. For example, bytes 0x34 0x12 give the char 0x1234.
            charVal = (char) (+ (((biffContext.tailBytes[i + 1] & 0xff) << 8)
                                                + (biffContext.tailBytes[i] & 0xff)));
            i += 2;
         }

         else {
            // A single byte maps directly to a char in 0..255.
            charVal = (char) (biffContext.tailBytes[i++] & 0xff);
         }
         values.append(charVal);
      }
      
      returnStr[0] = values.toString();
   }

   /**
    * Fills blockInfo[index], which must already exist. The layout is 2 skipped bytes, a 4-byte id,
    * a 2-byte width, then a string in the readUnicodeString layout. Returns 0, or -1 when index is
    * out of range.
    */
   private static int readExternalName(DocumentContext biffContext, int index)
   {
      ImageBlock [] externalNameInfo;
      externalNameInfo = biffContext.blockInfo;
      if (null == externalNameInfo || index < 0 || index >= externalNameInfo.length) {
         return -1;
      }
      int i = biffContext.bufferPos;
      i+= 2;
      // The stored id is the raw value plus 0x200. For example, raw 5 is stored as 517.
      externalNameInfo[index].id = readLeInt(biffContext.tailBytes, i) + 0x200;
      i+= 4;
      externalNameInfo[index].widthPx = readLeShort(biffContext.tailBytes, i);
      // Moves past the 2-byte width just read, to the string header.
      i+= 1 + 1;
      String [] nameStr = new  String[1];
      readUnicodeString( biffContext, i, nameStr);
      // When no string is read, pixels keeps its previous value.
      if (null != nameStr[0]) {
         // getBytes() uses the platform default charset, so characters outside ASCII may encode
         // differently from one platform to another.
         externalNameInfo[index].pixels = nameStr[0].getBytes();
      }

      return 0;
   }

   /**
    * Fills shapesInfo[index], which must already exist, from a 16-bit id and two flag bytes.
    * Returns 0, or -1 when index is out of range.
    */
   private static int readBuiltinStyle(DocumentContext biffContext, int index)
   {
      Mark [] xfRecordInfo = biffContext.shapesInfo;
      if (null == xfRecordInfo || index < 0 || index >= xfRecordInfo.length) {
         return -1;
      }
      int i = biffContext.bufferPos;
      i+= 2;
      // Only the low 11 bits are kept, giving 0..2047. For example, 0x1805 becomes 0x0005.
      xfRecordInfo[index].id = (short) (readLeShort(biffContext.tailBytes, i) & 0x07ff);
      i+= 2;
      xfRecordInfo[index].flagA = biffContext.tailBytes[i++ ];
      // Stored as the raw byte plus one, with byte wraparound. Raw 0xFF (-1) becomes 0, and 127
      // becomes -128.
      xfRecordInfo[index].flagB = (byte) (biffContext.tailBytes[i++ ] + 1);

      return 0;
   }

   /**
    * Turns paperType into a paper size in pixels and applies orientation. It then merges that with
    * the page size configured on rasterImage into mainInfo.pointA and usesDefaultPageSize. Pixel
    * sizes are truncated: at 96 pixels per inch, 8.5 gives 816 and 11.7 gives 1123.
    */
   private static void setPaperSize(DocumentContext biffContext, short paperType, short orientation)
   {
      Point paperSize = new Point();

      // This is the size used for any code not listed below, including 0.
      paperSize.x = (int) (8.5 * biffContext.mainInfo.indexB);
      paperSize.y = (int) (11.0 * biffContext.mainInfo.indexB);

      // Paper dimensions in inches for each paper size code
      switch (paperType) {
         case 0x0001:
         case 0x0002:
         case 0x0012:
         case 0x0030:
         case 0x0031:
            paperSize.x = (int) (8.5 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.indexB);
            break;

         case 0x0003:
         case 0x0011:
            paperSize.x = (int) (11.0 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (17.0 * biffContext.mainInfo.indexB);
            break;

         case 0x0004:
            paperSize.x = (int) (17.0 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.indexB);
            break;

         case 0x0005:
            paperSize.x = (int) (8.5 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (14.0 * biffContext.mainInfo.indexB);
            break;

         case 0x0006:
            paperSize.x = (int) (5.5 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (8.5 * biffContext.mainInfo.indexB);
            break;

         case 0x0007:
            paperSize.x = (int) (7.25 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (10.5 * biffContext.mainInfo.indexB);
            break;

         case 0x0008:
            paperSize.x = (int) (11.7 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (16.5 * biffContext.mainInfo.indexB);
            break;

         case 0x0009:
         case 0x000a:
         case 0x0037:
            paperSize.x = (int) (8.3 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (11.7 * biffContext.mainInfo.indexB);
            break;

         case 0x000b:
            paperSize.x = (int) (5.8 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (8.3 * biffContext.mainInfo.indexB);
            break;

         case 0x000c:
         case 0x002a:
            paperSize.x = (int) (9.8 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (13.9 * biffContext.mainInfo.indexB);
            break;

         case 0x000d:
            paperSize.x = (int) (6.9 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (9.8 * biffContext.mainInfo.indexB);
            break;

         case 0x000e:
            paperSize.x = (int) (8.5 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (13.0 * biffContext.mainInfo.indexB);
            break;

         case 0x000f:
            paperSize.x = (int) (8.46 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (10.83 * biffContext.mainInfo.indexB);
            break;

         case 0x0010:
            paperSize.x = (int) (10.0 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (14.0 * biffContext.mainInfo.indexB);
            break;

         case 0x0013:
            paperSize.x = (int) (3.875 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (8.875 * biffContext.mainInfo.indexB);
            break;

         case 0x0014:
            paperSize.x = (int) (4.125 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (9.5 * biffContext.mainInfo.indexB);
            break;

         case 0x0015:
            paperSize.x = (int) (4.5 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (10.375 * biffContext.mainInfo.indexB);
            break;

         case 0x0016:
            paperSize.x = (int) (4.75 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.indexB);
            break;

         case 0x0017:
            paperSize.x = (int) (5.0 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (11.5 * biffContext.mainInfo.indexB);
            break;

         case 0x0018:
            paperSize.x = (int) (17.0 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (22.0 * biffContext.mainInfo.indexB);
            break;

         case 0x0019:
            paperSize.x = (int) (22.0 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (34.0 * biffContext.mainInfo.indexB);
            break;

         case 0x001a:
            paperSize.x = (int) (34.0 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (44.0 * biffContext.mainInfo.indexB);
            break;

         case 0x001b:
            paperSize.x = (int) (4.313 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (8.625 * biffContext.mainInfo.indexB);
            break;

         case 0x001c:
            paperSize.x = (int) (6.378 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (9.01 * biffContext.mainInfo.indexB);
            break;

         case 0x001d:
            paperSize.x = (int) (12.75 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (6.22 * biffContext.mainInfo.indexB);
            break;

         case 0x001e:
            paperSize.x = (int) (9.01 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (12.75 * biffContext.mainInfo.indexB);
            break;

         case 0x001f:
            paperSize.x = (int) (4.49 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (6.38 * biffContext.mainInfo.indexB);
            break;

         case 0x0020:
            paperSize.x = (int) (6.38 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (9.01 * biffContext.mainInfo.indexB);
            break;

         case 0x0021:
            paperSize.x = (int) (9.8 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (13.9 * biffContext.mainInfo.indexB);
            break;

         case 0x0022:
            paperSize.x = (int) (6.9 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (9.8 * biffContext.mainInfo.indexB);
            break;

         case 0x0023:
            paperSize.x = (int) (4.9 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (6.9 * biffContext.mainInfo.indexB);
            break;

         case 0x0024:
            paperSize.x = (int) (4.33 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (9.05 * biffContext.mainInfo.indexB);
            break;

         case 0x0025:
            paperSize.x = (int) (3.875 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (7.5 * biffContext.mainInfo.indexB);
            break;

         case 0x0026:
            paperSize.x = (int) (3.625 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (6.5 * biffContext.mainInfo.indexB);
            break;

         case 0x0027:
            paperSize.x = (int) (14.875 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.indexB);
            break;

         case 0x0028:
            paperSize.x = (int) (8.5 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (12.0 * biffContext.mainInfo.indexB);
            break;

         case 0x0029:
            paperSize.x = (int) (8.5 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (13.0 * biffContext.mainInfo.indexB);
            break;

         case 0x002b:
            paperSize.x = (int) (3.93 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (5.83 * biffContext.mainInfo.indexB);
            break;

         case 0x002c:
            paperSize.x = (int) (9.0 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.indexB);
            break;

         case 0x002d:
            paperSize.x = (int) (10.0 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.indexB);
            break;

         case 0x002e:
            paperSize.x = (int) (15.0 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.indexB);
            break;

         case 0x002f:
            paperSize.x = (int) (8.66 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (8.66 * biffContext.mainInfo.indexB);
            break;

         case 0x0032:
         case 0x0038:
            paperSize.x = (int) (9.275 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (12.0 * biffContext.mainInfo.indexB);
            break;

         case 0x0033:
            paperSize.x = (int) (9.275 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (15.0 * biffContext.mainInfo.indexB);
            break;

         case 0x0034:
            paperSize.x = (int) (11.69 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (18.0 * biffContext.mainInfo.indexB);
            break;

         case 0x0035:
            paperSize.x = (int) (9.27 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (12.69 * biffContext.mainInfo.indexB);
            break;

         case 0x0036:
            paperSize.x = (int) (8.275 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.indexB);
            break;

         case 0x0039:
            paperSize.x = (int) (8.93 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (14.0 * biffContext.mainInfo.indexB);
            break;

         case 0x003a:
            paperSize.x = (int) (12.0 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (19.17 * biffContext.mainInfo.indexB);
            break;

         case 0x003b:
            paperSize.x = (int) (8.5 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (12.69 * biffContext.mainInfo.indexB);
            break;

         case 0x003c:
            paperSize.x = (int) (8.26 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (13.0 * biffContext.mainInfo.indexB);
            break;

         case 0x003d:
            paperSize.x = (int) (5.826 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (8.26 * biffContext.mainInfo.indexB);
            break;

         case 0x003e:
            paperSize.x = (int) (7.165 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (10.11 * biffContext.mainInfo.indexB);
            break;

         case 0x003f:
            paperSize.x = (int) (12.67 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (17.52 * biffContext.mainInfo.indexB);
            break;

         case 0x0040:
            paperSize.x = (int) (6.85 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (9.25 * biffContext.mainInfo.indexB);
            break;

         case 0x0041:
            paperSize.x = (int) (7.91 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (10.86 * biffContext.mainInfo.indexB);
            break;

         case 0x0042:
            paperSize.x = (int) (16.53 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (23.34 * biffContext.mainInfo.indexB);
            break;

         case 0x0043:
            paperSize.x = (int) (11.69 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (16.53 * biffContext.mainInfo.indexB);
            break;

         case 0x0044:
            paperSize.x = (int) (12.67 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (17.52 * biffContext.mainInfo.indexB);
            break;

         case 0x0045:
            paperSize.x = (int) (7.87 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (5.83 * biffContext.mainInfo.indexB);
            break;

         case 0x0046:
            paperSize.x = (int) (4.13 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (5.83 * biffContext.mainInfo.indexB);
            break;

         case 0x0047:
            paperSize.x = (int) (9.45 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (13.07 * biffContext.mainInfo.indexB);
            break;

         case 0x0048:
            paperSize.x = (int) (8.5 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (10.9 * biffContext.mainInfo.indexB);
            break;

         case 0x0049:
            paperSize.x = (int) (4.72 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (9.25 * biffContext.mainInfo.indexB);
            break;

         case 0x004a:
            paperSize.x = (int) (3.54 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (8.07 * biffContext.mainInfo.indexB);
            break;

         case 0x004b:
            paperSize.x = (int) (11.0 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (8.5 * biffContext.mainInfo.indexB);
            break;

         case 0x004c:
            paperSize.x = (int) (16.53 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (11.69 * biffContext.mainInfo.indexB);
            break;

         case 0x004d:
            paperSize.x = (int) (11.69 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (8.27 * biffContext.mainInfo.indexB);
            break;

         case 0x004e:
            paperSize.x = (int) (8.27 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (5.83 * biffContext.mainInfo.indexB);
            break;

         case 0x004f:
            paperSize.x = (int) (14.33 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (10.12 * biffContext.mainInfo.indexB);
            break;

         case 0x0050:
            paperSize.x = (int) (10.12 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (7.17 * biffContext.mainInfo.indexB);
            break;

         case 0x0051:
            paperSize.x = (int) (5.83 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (3.94 * biffContext.mainInfo.indexB);
            break;

         case 0x0052:
            paperSize.x = (int) (5.83 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (7.87 * biffContext.mainInfo.indexB);
            break;

         case 0x0053:
            paperSize.x = (int) (5.83 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (4.13 * biffContext.mainInfo.indexB);
            break;

         case 0x0054:
            paperSize.x = (int) (13.07 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (9.45 * biffContext.mainInfo.indexB);
            break;

         case 0x0055:
            paperSize.x = (int) (10.9 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (8.5 * biffContext.mainInfo.indexB);
            break;

         case 0x0056:
            paperSize.x = (int) (9.25 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (4.72 * biffContext.mainInfo.indexB);
            break;

         case 0x0057:
            paperSize.x = (int) (8.07 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (3.54 * biffContext.mainInfo.indexB);
            break;

         case 0x0058:
            paperSize.x = (int) (5.04 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (7.16 * biffContext.mainInfo.indexB);
            break;

         case 0x0059:
            paperSize.x = (int) (7.16 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (5.04 * biffContext.mainInfo.indexB);
            break;

         case 0x005a:
            paperSize.x = (int) (12.0 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (11.0 * biffContext.mainInfo.indexB);
            break;

         case 0x005b:
            paperSize.x = (int) (9.25 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (4.13 * biffContext.mainInfo.indexB);
            break;

         case 0x005c:
            paperSize.x = (int) (4.13 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (9.25 * biffContext.mainInfo.indexB);
            break;

         case 0x005d:
            paperSize.x = (int) (5.75 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (8.46 * biffContext.mainInfo.indexB);
            break;

         case 0x005e:
         case 0x005f:
            paperSize.x = (int) (3.82 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (5.94 * biffContext.mainInfo.indexB);
            break;

         case 0x0060:
            paperSize.x = (int) (4.01 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (6.5 * biffContext.mainInfo.indexB);
            break;

         case 0x0061:
            paperSize.x = (int) (4.01 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (6.93 * biffContext.mainInfo.indexB);
            break;

         case 0x0062:
            paperSize.x = (int) (4.92 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (6.93 * biffContext.mainInfo.indexB);
            break;

         case 0x0063:
            paperSize.x = (int) (4.33 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (8.19 * biffContext.mainInfo.indexB);
            break;

         case 0x0064:
            paperSize.x = (int) (4.33 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (8.66 * biffContext.mainInfo.indexB);
            break;

         case 0x0065:
            paperSize.x = (int) (4.72 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (9.05 * biffContext.mainInfo.indexB);
            break;

         case 0x0066:
            paperSize.x = (int) (6.3 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (9.05 * biffContext.mainInfo.indexB);
            break;

         case 0x0067:
            paperSize.x = (int) (4.72 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (12.16 * biffContext.mainInfo.indexB);
            break;

         case 0x0068:
            paperSize.x = (int) (9.02 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (12.76 * biffContext.mainInfo.indexB);
            break;

         case 0x0069:
            paperSize.x = (int) (12.76 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (18.03 * biffContext.mainInfo.indexB);
            break;

         case 0x006a:
            paperSize.x = (int) (8.46 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (5.75 * biffContext.mainInfo.indexB);
            break;

         case 0x006b:
         case 0x006c:
            paperSize.x = (int) (5.94 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (3.82 * biffContext.mainInfo.indexB);
            break;

         case 0x006d:
            paperSize.x = (int) (6.5 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (4.02 * biffContext.mainInfo.indexB);
            break;

         case 0x006e:
            paperSize.x = (int) (6.93 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (4.02 * biffContext.mainInfo.indexB);
            break;

         case 0x006f:
            paperSize.x = (int) (6.93 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (4.92 * biffContext.mainInfo.indexB);
            break;

         case 0x0070:
            paperSize.x = (int) (8.19 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (4.33 * biffContext.mainInfo.indexB);
            break;

         case 0x0071:
            paperSize.x = (int) (8.66 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (4.33 * biffContext.mainInfo.indexB);
            break;

         case 0x0072:
            paperSize.x = (int) (9.05 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (4.72 * biffContext.mainInfo.indexB);
            break;

         case 0x0073:
            paperSize.x = (int) (9.05 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (6.3 * biffContext.mainInfo.indexB);
            break;

         case 0x0074:
            paperSize.x = (int) (12.17 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (4.72 * biffContext.mainInfo.indexB);
            break;

         case 0x0075:
            paperSize.x = (int) (12.76 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (9.02 * biffContext.mainInfo.indexB);
            break;

         case 0x0076:
            paperSize.x = (int) (18.03 * biffContext.mainInfo.indexB);
            paperSize.y = (int) (12.76 * biffContext.mainInfo.indexB);
            break;
      }

      // Swap width and height unless the portrait flag is set
      if (0 == (orientation & 2)) {
         // For example, 816 x 1056 becomes 1056 x 816. The swap happens before the merge below, so
         // the configured minimum is compared against the rotated size.
         int tmp = paperSize.x;
         paperSize.x = paperSize.y;
         paperSize.y = tmp;
      }

      // A negative configured page size means "use the document's paper size"
      if (0.0 > biffContext.rasterImage.getOfficePagesizeX()) {
         // Width comes from the paper. Height is decided separately by the configured Y value.
         biffContext.mainInfo.pointA.x = paperSize.x;
         if (0.0 > biffContext.rasterImage.getOfficePagesizeY()) {
            biffContext.mainInfo.pointA.y = paperSize.y;
         }

         else {
            // For example, a configured Y of 14.0 at 96 pixels per inch gives 1344.
            biffContext.mainInfo.pointA.y = (int) (biffContext.rasterImage
                                                .getOfficePagesizeY() * biffContext.mainInfo.indexB);
         }

         biffContext.mainInfo.usesDefaultPageSize = true;
      }

      else {
         // With a non-negative configured width, each dimension becomes the larger of the
         // configured size and the paper size. For example, configured 8.5 (816) against a rotated
         // paper width of 1056 gives 1056.
         biffContext.mainInfo.pointA.x = (int) (biffContext.rasterImage
                                             .getOfficePagesizeX() * biffContext.mainInfo.indexB);

         if (paperSize.x > biffContext.mainInfo.pointA.x) {
            biffContext.mainInfo.pointA.x = paperSize.x;
         }

         biffContext.mainInfo.pointA.y = (int) (biffContext.rasterImage
                                             .getOfficePagesizeY() * biffContext.mainInfo.indexB);

         if (paperSize.y > biffContext.mainInfo.pointA.y) {
            biffContext.mainInfo.pointA.y = paperSize.y;
         }

         // This is an exact double comparison. Only a configuration of exactly 8.5 by 11.0 marks
         // the page as default, even when the paper enlarged the page.
         if ((8.5 == biffContext.rasterImage.getOfficePagesizeX()) &&
                  (11.0 == biffContext.rasterImage.getOfficePagesizeY())) {
            biffContext.mainInfo.usesDefaultPageSize = true;
         }

         else {
            biffContext.mainInfo.usesDefaultPageSize = false;
         }
      }
   }

   /**
    * Reads a page setup record. paperType is at +2 and orientation at +12, relative to position.
    * The header margin double is at +18 and the footer margin double at +26. Always returns 0.
    */
   private static int readPageSetup(DocumentContext biffContext)
   {
      int result = 0;
      int i = biffContext.bufferPos;
      i+= 2;
      short paperType = readLeShort(biffContext.tailBytes, i);
      i+= 2;
      i+= 8;
      short orientation = readLeShort(biffContext.tailBytes, i);

      // Paper size is applied only when debug is off. The margins below are read either way.
      if (!biffContext.debug) {
         setPaperSize(biffContext, paperType, orientation);
      }

      i+= 6;
      // Inches are converted to pixels by truncation. For example, 0.5 at 96 pixels per inch gives
      // 48.
      biffContext.mainInfo.sizeC = (int) (readLeDouble( biffContext.tailBytes, i) * biffContext.mainInfo.indexB);
      i+= 8;
      biffContext.mainInfo.sizeD = (int) (readLeDouble( biffContext.tailBytes, i) * biffContext.mainInfo.indexB);
      i+= 8;

      return result;
   }

   /**
    * Reads the row and column bounds into sizeInfo. The column field starts at +10 for 32-bit rows
    * and at +6 for the 1280 layout.
    */
   private static void readDimensions(DocumentContext biffContext)
   {
      int i = biffContext.bufferPos;
      i+= 2;
      // Row bounds are 32-bit except in the 1280 format, where they are 16-bit
      if (biffContext.resolution != 1280) {
         // Clearing the sign bit keeps rows in 0..2^31-1.
         biffContext.sizeInfo.cx = (readLeInt(biffContext.tailBytes, i) & Integer.MAX_VALUE);
         i+= 4;
         biffContext.sizeInfo.cy = (readLeInt(biffContext.tailBytes, i) & Integer.MAX_VALUE);
         i+= 4;
      }

      else {
         // Bit 15 is cleared, so these rows are 0..32767.
         biffContext.sizeInfo.cx = (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
         i+= 2;
         biffContext.sizeInfo.cy = (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
         i+= 2;
      }

      biffContext.sizeInfo.unitA = (short) (readLeShort(biffContext.tailBytes, i) & Short.MAX_VALUE);
      i+= 2;
      // lastColumn is not read from the record. It starts at 0 and the 2 bytes that follow are
      // skipped.
      biffContext.sizeInfo.unitB = 0;
      i+= 2;
   }

    private static int readNameEntry(DocumentContext context, int i) {
        // read the id and the length-prefixed name bytes of the entry
        Data[] textInfo = context.textInfo;
        int tailOffset = context.bufferPos;
        int t = 0;
        if (i >= textInfo.length) {
            return 0;
        }
        tailOffset += 2;
        textInfo[i].id = (short)( readLeShort(context.tailBytes, tailOffset) & 0x7ff );
        tailOffset += 2;
        textInfo[i].kind = context.tailBytes[tailOffset];
        tailOffset += 1;
        textInfo[i].bytes = new byte[ 1+(textInfo[i].kind & 0x000000ff )];
        if ( null == textInfo[i].bytes ) return -1;

        for ( int w=0; w<(textInfo[i].kind & 0x000000ff); w++ ) {
            textInfo[i].bytes[w] = context.tailBytes[tailOffset];
            tailOffset++;
        }
        textInfo[i].bytes[(textInfo[i].kind & 0x000000ff)] = 0;
        return t;
    }

    private static int readXfRecord(DocumentContext context) {
        int tailOffset = context.bufferPos;
        int t = 0;
        int w = 0;
        if (context.sizeA >= 4096) {
            return 0;
        }
        tailOffset += 2;
        context.linesInfo[context.sizeA].fontIndex = readLeShort(context.tailBytes, tailOffset);
        tailOffset += 2;
        context.linesInfo[context.sizeA].formatIndex = readLeShort(context.tailBytes, tailOffset);
        tailOffset += 2;
        for (int i = 0; i < 16; i++) {
            context.linesInfo[context.sizeA].attributes[i] = context.tailBytes[tailOffset];
            tailOffset += 1;
        } // end of for loop
        t = (byte) (context.linesInfo[context.sizeA].attributes[0] & 0x0F);
        context.linesInfo[context.sizeA].hiddenStyle = false;
        // the border bits are packed differently in version 1280 records
        if (context.resolution != 1280) {
            context.linesInfo[context.sizeA].leftBorder = context.linesInfo[context.sizeA].attributes[6] & 0x000F;
            context.linesInfo[context.sizeA].rightBorder = (context.linesInfo[context.sizeA].attributes[6] & 0x00F0) >> 4;
            context.linesInfo[context.sizeA].topBorder = (context.linesInfo[context.sizeA].attributes[7]) & 0x000F;
            context.linesInfo[context.sizeA].bottomBorder = (context.linesInfo[context.sizeA].attributes[7] & 0x00F0) >> 4;
            context.linesInfo[context.sizeA].hiddenStyle = ((((t) & 0x06) == 0x06) ? true : false);
        } else {
            context.linesInfo[context.sizeA].bottomBorder = ((context.linesInfo[context.sizeA].attributes[6] & 0xC0) >> 6) |
                    ((context.linesInfo[context.sizeA].attributes[7] & 0x01) << 2);
            context.linesInfo[context.sizeA].topBorder = (context.linesInfo[context.sizeA].attributes[8]) & 0x07;
            context.linesInfo[context.sizeA].leftBorder = (context.linesInfo[context.sizeA].attributes[8] & 0x38) >> 3;
            context.linesInfo[context.sizeA].rightBorder = ((context.linesInfo[context.sizeA].attributes[8] & 0xC0) >> 6) |
                    ((context.linesInfo[context.sizeA].attributes[9] & 0x01) << 2);
        } // end of else
        return 0;
    }

    private static int readStringEntry(DocumentContext context, int i) {
        int w = 0;
        int tailOffset = context.bufferPos;
        int t = 0;
        Chunk2[] imagesInfo = context.imagesInfo;
        tailOffset += 2;
        imagesInfo[i].idA = readLeShort(context.tailBytes, tailOffset);
        tailOffset += 2;

        if (context.resolution != 1280) {
            imagesInfo[i].idB = readLeShort(context.tailBytes, tailOffset);
            tailOffset += 2;
            imagesInfo[i].kind = context.tailBytes[tailOffset];
            tailOffset += 1;
        } else {
            imagesInfo[i].idB = (short) (context.tailBytes[tailOffset] & 0xff);
            tailOffset += 1;
        }
        imagesInfo[i].payload = new byte[10 + (imagesInfo[i].idB & 0x000000ff)];
        if ( null == imagesInfo[i].payload ) return -1;
        // quotes and zero bytes are skipped and do not count towards the length
        while (w < (imagesInfo[i].idB & 0x000000ff)) {
            if (context.tailBytes[tailOffset] != '\"' && context.tailBytes[tailOffset] != '\0') {
                imagesInfo[i].payload[w] = context.tailBytes[tailOffset];
                w++;
            }
            tailOffset++;
        } // end of while loop
        imagesInfo[i].payload[w] = 0;
        return t;
    }

    private static int readFontRecord(DocumentContext context, int i) {
        int w = 0;
        FontInfo[] fontsInfo = context.fontsInfo;
        int tailOffset = context.bufferPos;
        boolean hr = false;
        tailOffset += 2;
        // twips to pixels
        fontsInfo[i].styleA = (short) ((((readLeShort(context.tailBytes, tailOffset) * context.mainInfo.indexB) + 719) / 1440.0));
        tailOffset += 2;
        fontsInfo[i].styleB = readLeShort(context.tailBytes, tailOffset);
        tailOffset += 2;
        fontsInfo[i].sizeA = (short) (readLeShort(context.tailBytes, tailOffset) - 8);

        if (fontsInfo[i].sizeA > context.layoutInfo.colors.length) {
            fontsInfo[i].sizeA = 0;
        }
        tailOffset += 2;
        fontsInfo[i].sizeB = readLeShort(context.tailBytes, tailOffset);
        tailOffset += 2;
        fontsInfo[i].escapement = readLeShort(context.tailBytes, tailOffset);
        tailOffset += 2;
        fontsInfo[i].underline = context.tailBytes[tailOffset];
        tailOffset += 1;
        fontsInfo[i].family = context.tailBytes[tailOffset];
        tailOffset += 1;
        fontsInfo[i].charset = context.tailBytes[tailOffset];
        tailOffset += 1;
        fontsInfo[i].reserved = context.tailBytes[tailOffset];
        tailOffset += 1;
        fontsInfo[i].nameLength = context.tailBytes[tailOffset] & 0xff;
        tailOffset += 1;

        // fixup for Arial
        if (context.resolution != 1280) {
            if (1 == (context.tailBytes[tailOffset] & 1) && 0 != context.tailBytes[tailOffset + 2]) {
                hr = true;
            }
            tailOffset += 1;
        }

        if (hr) {
            fontsInfo[i].nameLength = 5;
        }
        fontsInfo[i].nameBytes = new byte[fontsInfo[i].nameLength];
        if ( null == fontsInfo[i].nameBytes ) return -1;
        if (hr) {
            fontsInfo[i].nameBytes[0] = 'A';
            fontsInfo[i].nameBytes[1] = 'r';
            fontsInfo[i].nameBytes[2] = 'i';
            fontsInfo[i].nameBytes[3] = 'a';
            fontsInfo[i].nameBytes[4] = 'l';
        } else {
            while (w < fontsInfo[i].nameLength) {
                if (0 != context.tailBytes[tailOffset]) {
                    fontsInfo[i].nameBytes[w++] = context.tailBytes[tailOffset];
                }
                tailOffset += 1;
            } // end of while loop
        }

        fontsInfo[i].font = createRotatedFont(context,  fontsInfo[i], 0);
        // the digit width is the widest of the digits 0-9 in this font
        BufferedImage bi;
        FontMetrics fm;
        fontsInfo[i].digitWidth = (short) (fontsInfo[i].styleA / 1.66);
        if (null == context.mainInfo.graphics) {
            // allocate a graphics context
            bi = new BufferedImage(100, 100, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g2 = bi.createGraphics();
            g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_DITHERING,
                    RenderingHints.VALUE_DITHER_ENABLE));
            fm = g2.getFontMetrics(fontsInfo[i].font);
        } else {
            fm = context.mainInfo.graphics.getFontMetrics(fontsInfo[i].font);
        }
        if (null != fm) {
            int i2 = 0;
            fontsInfo[i].digitWidth = 0;
            for (i2 = 0; i2 <= 9; i2++) {
                int iw = (int) (fm.charWidth(Integer.toString(i2).charAt(0)) * 1.05);
                if (iw > fontsInfo[i].digitWidth) {
                    fontsInfo[i].digitWidth = (short) iw;
                }
            }
            if (0 == fontsInfo[i].digitWidth) {
                fontsInfo[i].digitWidth = (short) (fontsInfo[i].styleA / 1.66);
            }
        }

        return 0;
    }

    private static int readPalette(DocumentContext context) {
        int t = 0;
        int tailOffset = context.bufferPos;
        int w = 0;
        if (null != context.layoutInfo) {
            context.layoutInfo = null;
        }
        context.layoutInfo = new DefaultPalette();
        if (null == context.layoutInfo) {
            return -1;
        }
        tailOffset += 2;
        w = (readLeShort(context.tailBytes, tailOffset));
        tailOffset += 2;
        if (w > context.layoutInfo.colors.length) {
            w = context.layoutInfo.colors.length;
        }
        // each entry is red, green, blue and one unused byte
        for (int i = 0; i < w; i++, tailOffset += 4) {
            context.layoutInfo.colors[i] = new Color((context.tailBytes[tailOffset + 0] & 0x000000ff),
                    (context.tailBytes[tailOffset + 1] & 0x000000ff),
                    (context.tailBytes[tailOffset + 2] & 0x000000ff));
        } // end of for loop
        return t;
    }

    private static void expandToUtf16(char[] array, int len) {
        for (int index = len - 1; index >= 0; index--) {
            array[index * 2] = array[index];
        }
        for (int index = 0; index < len; index++) {
            array[index * 2 + 1] = '\u0000';
        }
        array[len * 2] = '\u0000';
        array[len * 2 + 1] = '\u0000';
    }

    private static int readTextRecords(DocumentContext context) {
        int[] q = new int[1];
        TableInfo eiptr = context.extInfo;
        int t = 0;
        // already read once: re-read the buffer from the stored position
        if (context.countT != 0) {
            context.bufferStart = context.countT;
            office
                    .office_read(context.fileIo, context.streamSector, context.sectorOffset + context.bufferStart,
                    context.bufferSize, context.pageMap, context.tailBytes, 0);
            context.bufferPos = 0;
            return 0;
        }
        // read the record length
        short w = readLeShort(context.tailBytes, context.bufferPos);
        context.bufferPos += 2;
        // end of the record
        q[0] = context.bufferPos + w;
        // read the rowCount of t records
        eiptr.rowCount = readLeInt(context.tailBytes, context.bufferPos);
        context.bufferPos += 4;
        if (0 >= eiptr.rowCount) {
            return 0;
        }
        eiptr.colCount = readLeInt(context.tailBytes, context.bufferPos);
        context.bufferPos += 4;
        if (0 >= eiptr.colCount) {
            return 0;
        }
        eiptr.rows = new CellRow[eiptr.colCount];
        if ( null == eiptr.rows ) return -1;
        for ( int i=0; i<eiptr.colCount; i++ ) {
            eiptr.rows[i] = new CellRow();
        }
        // read in each text record
        context.open = true;
        for (int i = 0; i < eiptr.colCount; i++) {
            int k = 0;
            int l = 0;
            int bufIndex = 0;
            eiptr.rows[i].span = (short)(readLeShort(context.tailBytes, context.bufferPos) & 0x00007FFF);
            office_nextRecordGNumb(context, 2, q, bufIndex);
            int stringFlags = context.tailBytes[context.bufferPos] & 0xff;
            t = office_nextRecordGNumb(context, 1, q, stringFlags);
            int runCount = 0;
            int extSize = 0;
            eiptr.rows[i].spans = null;
            if ((0x08 & stringFlags) != 0) {
                runCount = (((readLeShort(context.tailBytes, context.bufferPos) & 0x00007FFF)));
                t = office_nextRecordGNumb(context, 2, q, stringFlags);
                if (0 < runCount) {
                    eiptr.rows[i].spans = new ShortPair2[runCount];
                    if ( null == eiptr.rows[i].spans ) return -1;
                    for (k = 0; k < runCount; k++) {
                        eiptr.rows[i].spans[k] = new ShortPair2();
                    }
                }
            }
            if ((0x04 & stringFlags) != 0) {
                extSize = readLeInt(context.tailBytes, context.bufferPos);
                t = office_nextRecordGNumb(context, 4, q, stringFlags);
            }
            eiptr.rows[i].kind = (byte) (0x0001 & stringFlags);
            eiptr.rows[i].text = new char[(eiptr.rows[i].span + 1) * 2];
            if ( null == eiptr.rows[i].text ) return -1;
            l = 0;
            for (int j = 0; j < eiptr.rows[i].span; j++) {
                int previousFlags = stringFlags;
                if (1 == (stringFlags & 0x0001)) {
                    eiptr.rows[i].text[l] = (char) (context.tailBytes[context.bufferPos] & 0xff);
                    int nextFlags = office_nextRecordGNumb(context, 1, q, stringFlags);
                    eiptr.rows[i].text[l] = (char) (((context.tailBytes[context.bufferPos] & 0xff) << 8) + eiptr.rows[i].text[l]);
                    stringFlags = office_nextRecordGNumb(context, 1, q, nextFlags);
                    l += 2;
                } else {
                    eiptr.rows[i].text[l++] = (char) (context.tailBytes[context.bufferPos] & 0xff);
                    if (j == eiptr.rows[i].span - 1 && (0x08 & stringFlags) == 0 && (0x04 & stringFlags) == 0) {
                        advanceRecord(context, 1, q);
                    } else {
                        stringFlags = office_nextRecordGNumb(context, 1, q, stringFlags);
                    }
                    if (1 == eiptr.rows[i].kind) {
                        eiptr.rows[i].text[l++] = '\u0000';
                    }
                }
                // the text switched to two-byte characters: widen what was read so far
                if ((stringFlags & 0x0001) != (previousFlags & 0x0001)) {
                    if (1 != eiptr.rows[i].kind && 1 == (stringFlags & 0x0001)) {
                        expandToUtf16(eiptr.rows[i].text, l);
                        l *= 2;
                        eiptr.rows[i].kind = 1;
                        if ((stringFlags & 0x04) != 0) {
                            extSize = readLeShort(context.tailBytes, context.bufferPos);
                            t = office_nextRecordGNumb(context, 2, q, stringFlags);
                        }
                        stringFlags |= previousFlags;
                    }
                }
            }
            if (1 == eiptr.rows[i].kind) {
                eiptr.rows[i].text[l++] = '\u0000';
                eiptr.rows[i].text[l] = '\u0000';
            } else {
                eiptr.rows[i].text[l] = '\u0000';
            }
            eiptr.rows[i].width = runCount;
            if ((stringFlags & 0x08) != 0) {
                for (k = 0; k < runCount; k++) {
                    eiptr.rows[i].spans[k].first = (short) (readLeShort(context.tailBytes, context.bufferPos) & 0x00007FFF);
                    advanceRecord(context, 2, q);
                    eiptr.rows[i].spans[k].second = (short) (readLeShort(context.tailBytes, context.bufferPos) & 0x00007FFF);
                    t = advanceRecord(context, 2, q);
                }
            }
            if (0 != (stringFlags & 0x04)) {
                t = advanceRecord(context, extSize, q);
                eiptr.rows[i].width = 0;
            }
        }
        context.open = false;
        context.countT = context.bufferStart + context.bufferPos;
        return t;
    }

    private static int readObjectBounds(DocumentContext context, int[] q, int index) {
        int t = 0;
        short n; // the id of a property
        int eof; // the offset after the last property
        int startPos;
        int omittedLength = 0;
        // length of all properties
        int l = (readLeInt(context.tailBytes, context.bufferPos));
        advanceRecord(context, 4, q);
        startPos = context.bufferPos;
        int totalLength = l;
        while (0 < l) {
            n = readLeShort(context.tailBytes, context.bufferPos);
            advanceRecord(context, 2, q);
            l -= 2;
            switch (n & 0x00003FFF) {
                case 0x0100:
                    context.frames[index].areaA.y = (readLeInt(context.tailBytes, context.bufferPos));
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
                case 0x0101:
                    context.frames[index].areaA.height = (readLeInt(context.tailBytes, context.bufferPos));
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
                case 0x0102:
                    context.frames[index].areaA.x = (readLeInt(context.tailBytes, context.bufferPos));
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
                case 0x0103:
                    context.frames[index].areaA.width = (readLeInt(context.tailBytes, context.bufferPos));
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
                case 0x0104:
                case 0x010F: {
                    int imageIndex = readLeInt(context.tailBytes, context.bufferPos);
                    imageIndex--;
                    if ((n & 0xC000) == 0x4000) {
                        context.imageIndex = imageIndex;
                    }
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
                }
                case 0x0105:
                case 0x0380:
                case 0x0381:
                case 0x0382: {
                    // the data of these properties follows all properties
                    int dataLength = readLeInt(context.tailBytes, context.bufferPos);
                    advanceRecord(context, 4, q);
                    l -= 4 + dataLength;
                    omittedLength += dataLength;
                    break;
                }
                case 0x010B:
                    readLeInt(context.tailBytes, context.bufferPos);
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
                case 0x03BF:
                    // read but ignore
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
                default:
                    advanceRecord(context, 4, q);
                    l -= 4;
                    break;
            } // end of switch statement
        } // end of while loop
        if (0 < omittedLength) {
            advanceRecord(context, omittedLength, q);
        }
        eof = context.bufferPos;
        if (eof - startPos != totalLength) {
            if (0 < totalLength - (eof - startPos)) {
                advanceRecord(context, totalLength - (eof - startPos), q);
            }
        }
        return t;
    }

    private static int readShapeEntries(DocumentContext context, int[] q, int totalBytes, int offset) {
        short j = 0;
        int i = 0;
        int k = 0;
        int l = 0;
        PackedWord[] v;
        int s, r;
        // the fixed-size entries start here, their complex data follows them
        int o = context.bufferPos;
        o += 4;
        v = new PackedWord[totalBytes];
        s = o;
        r = s + (totalBytes * 6);
        for (int d = 0; d < totalBytes; d++) {
            v[d] = new PackedWord();
            v[d].flags = readLeShort(context.tailBytes, s);
            v[d].low = readLeInt(context.tailBytes, s + 2);
            l = v[d].low;
            s += 6;
            v[d].high = 0;
            v[d].data = null;
            if ((v[d].flags & 0x8000) != 0) {
                if (v[d].low <= 0) {
                    continue;
                }
                boolean withHeader = (v[d].flags & 0x3FFF) == 0x0145 || (v[d].flags & 0x3FFF) == 0x0146 || (v[d].flags & 0x3FFF) == 0x0197 || (v[d].flags & 0x3FFF) == 0x01CF || (v[d].flags & 0x3FFF) == 0x0383;
                long needed = withHeader ? (long) v[d].low + 6 : (long) v[d].low;
                // the complex data has to lie within the buffer
                if (needed > (long) context.tailBytes.length - (long) r) {
                    continue;
                }
                v[d].data = new short[6 + v[d].low];
                if (withHeader) {
                    for (int w = 0; w < (v[d].low + 6) / 2; w++) {
                        v[d].data[w] = SnbdUtil.byte2Short(context.tailBytes, r + w * 2);
                    }
                    r += (v[d].low + 6);
                } else {
                    for (int w = 0; w < v[d].low / 2; w++) {
                        v[d].data[w] = SnbdUtil.byte2Short(context.tailBytes, r + w * 2);
                    }
                    r += (v[d].low);
                }
                v[d].high += v[d].low;
            }
        }
        context.frames[offset].cells = v;
        context.frames[offset].spanCount = totalBytes;
        return 0;
    }

    private static int readFontSegment(DocumentContext context, int[] q, short[] v,
            NameTable[] ptrAr) {
        short t;
        int rowCount;
        int k;
        int si2; /* size of record */
        int pos;
        if (ptrAr == null) {
            return -38;
        }
        ptrAr[0] = null;
        // row/index entry <b, kind >
        t = readLeShort(context.tailBytes, q[0]);
        v[0] = t;
        q[0] += 2;
        q[0] += 2;
        q[0] += 6;
        rowCount = readLeUnsignedShort(context.tailBytes, q[0]);
        q[0] += 2;
        k = readLeUnsignedShort(context.tailBytes, q[0]);
        q[0] += 2;
        // skip extra bytes on right
        q[0] += 2;
        si2 = readLeUnsignedShort(context.tailBytes, q[0]);
        q[0] += 2;
        q[0] += si2;
        if (0 != rowCount) {
            int pairCount;
            NameTable ft = new NameTable();
            char[] mychar = new char[rowCount];
            int myCharIndex = 0;
            while (myCharIndex != rowCount) {
                // each segment must be a CONTINUE record
                t = (short) readLeUnsignedShort(context.tailBytes, q[0]);
                if (60 != t) {
                    // malformed list
                    return -3;
                }
                q[0] += 2;
                // read the segment size
                si2 = readLeUnsignedShort(context.tailBytes, q[0]);
                q[0] += 2;
                // read in the bit field flag to indicate kind of characters
                byte nameType = (byte) (context.tailBytes[q[0]] & 0x01);
                q[0]++; // pos is now pointing at object data
                pos = 1;
                while (pos < si2 && myCharIndex < rowCount) {
                    // read character information
                    if (0 != nameType) {
                        mychar[myCharIndex++] = (char) readLeUnsignedShort(context.tailBytes, q[0]);
                        q[0] += 2;
                        pos += 2;
                    } else {
                        mychar[myCharIndex++] = (char) (context.tailBytes[q[0]] & 0x000000ff);
                        q[0]++;
                        pos++;
                    }
                }
                if (pos != si2) {
                    // malformed list
                    return -3;
                }
            }
            ft.name = new String(mychar);
            ft.countB = k;
            ft.countA = rowCount;
            //----------------------------------------
            // read the continue information field
            t = (short) readLeUnsignedShort(context.tailBytes, q[0]);
            if (60 != t) {
                mychar = null;
                // malformed list
                return -3;
            }
            q[0] += 2;
            // read the segment size
            si2 = readLeUnsignedShort(context.tailBytes, q[0]);
            q[0] += 2;
            //-----------------------------------------------------------
            // read in the pairs, eight bytes each
            pairCount = ((k) / 8) - 1;
            if (pairCount < 0) {
                // malformed list
                return -3;
            }
            ShortPair2[] pairs = new ShortPair2[pairCount];
            for (int p = 0; p < pairCount; p++) {
                pairs[p] = new ShortPair2();
                pairs[p].first = (short) (readLeShort(context.tailBytes, q[0]) & 0x00007FFF);
                q[0] += 2;
                pairs[p].second = (short) (readLeShort(context.tailBytes, q[0]) & 0x00007FFF);
                q[0] += 2;
                q[0] += 2;
                q[0] += 2;
            }
            // skip the last eight bytes
            q[0] += 8;
            ft.index = pairCount;
            ft.pairs = pairs;
            ptrAr[0] = ft;
        } // end of if
        return 0;
    }

	// Walks the drawing records up to limit[0]: reads each record's instance, type and length,
	// then stores shape frames and anchors, draws text boxes and unpacks picture blips.
	private static int readRecords(DocumentContext context, int[] limit)
	{
		int ii = 0;
		byte blipType = 0;
		int[] inflatedLength = new int[1];
		ShapeHeader shape = new ShapeHeader();
		int frameCount = 0;
		int stype = 0;
		int anchorFrame = 0;
		short[] textFlags = new short[1];

		int ctfrm = 0 < context.countU ? context.countU & 0xff : context.countU;

		while (context.bufferPos < limit[0])
		{
			short inst = (short) (readLeShort(context.tailBytes, context.bufferPos) >> 4 & 0xfff);
			advanceRecord(context, 2, limit);
			int recType = readLeShort(context.tailBytes, context.bufferPos) & 0xffff;
			ii = advanceRecord(context, 2, limit);
			int strmlen = readLeInt(context.tailBytes, context.bufferPos);

			switch (recType)
			{
				case 0:
					context.bufferPos = limit[0];
					break;
				case 61440:
					context.zoomValue = 0;
					ii = advanceRecord(context, 4, limit);
					break;
				case 61441:
					ii = advanceRecord(context, 4, limit);
					stype = 1;
					break;
				case 61442:
					ii = advanceRecord(context, 4, limit);
					break;
				case 61443:
					ii = advanceRecord(context, 4, limit);
					break;
				case 61444:
					ctfrm++;
					stype = 1;
					ii = advanceRecord(context, 4, limit);
					break;
				case 61446:
				{
					advanceRecord(context, 4, limit);
					int offset = 0;
					offset += 4;
					offset += 4;
					frameCount = readLeInt(context.tailBytes, context.bufferPos + offset) & 0xfffffff;

					if (null != context.frames)
					{
						context.countV = 0;
						context.frames = null;
					}

					context.countV = frameCount;

					if (frameCount > 0 && null == context.frames)
					{
						context.frames = new PageLayout2[frameCount + 512];
						for (int jj = 0; jj < frameCount + 512; jj++)
						{
							context.frames[jj] = new PageLayout2();

							context.frames[jj].originC = new Point();
							context.frames[jj].originB = new Point();
							context.frames[jj].originA = new Point();
							context.frames[jj].areaA = new Rectangle();
							context.frames[jj].areaB = new Rectangle();
						}
					}
					ii = advanceRecord(context, strmlen, limit);
					break;
				}
				case 61447:
				{
					advanceRecord(context, 4, limit);
					blipType = context.tailBytes[context.bufferPos];
					advanceRecord(context, 1, limit);
					advanceRecord(context, 1, limit);
					advanceRecord(context, 16, limit);
					advanceRecord(context, 2, limit);
					context.rowsInfo[context.zoomValue].length = readLeInt(context.tailBytes, context.bufferPos);
					advanceRecord(context, 4, limit);
					readLeInt(context.tailBytes, context.bufferPos);
					advanceRecord(context, 4, limit);
					advanceRecord(context, 4, limit);
					advanceRecord(context, 1, limit);
					byte len = context.tailBytes[context.bufferPos];
					advanceRecord(context, 1, limit);
					advanceRecord(context, 1, limit);
					ii = advanceRecord(context, 1, limit);
					if (0 < len)
					{
						ii = advanceRecord(context, len, limit);
					}
					if (blipType == 0)
					{
						context.rowsInfo[context.zoomValue].bytes = new byte[context.rowsInfo[context.zoomValue].length];
						context.zoomValue++;
					}
					break;
				}
				case 61448:
					advanceRecord(context, 4, limit);
					readLeInt(context.tailBytes, context.bufferPos);
					advanceRecord(context, 4, limit);
					ii = advanceRecord(context, 4, limit);
					break;
				case 61449:
				{
					advanceRecord(context, 4, limit);
					int xColStart = readLeInt(context.tailBytes, context.bufferPos);
					advanceRecord(context, 4, limit);
					int yRowStart = readLeInt(context.tailBytes, context.bufferPos);
					advanceRecord(context, 4, limit);
					int xColEnd = readLeInt(context.tailBytes, context.bufferPos);
					advanceRecord(context, 4, limit);
					int yRowEnd = readLeInt(context.tailBytes, context.bufferPos);
					ii = advanceRecord(context, 4, limit);

					context.frames[ctfrm].areaB.x = xColStart;
					context.frames[ctfrm].areaB.width = xColEnd - xColStart;
					context.frames[ctfrm].areaB.y = yRowStart;
					context.frames[ctfrm].areaB.height = yRowEnd - yRowStart;
					context.offsetA = ctfrm;
					break;
				}
				case 61450:
				{
					advanceRecord(context, 4, limit);
					int shapeId = readLeInt(context.tailBytes, context.bufferPos);
					context.countW = shapeId & 0xff;
					int shapeFlags = readLeInt(context.tailBytes, context.bufferPos + 4) & 0xfff;

					if (1 == stype && ctfrm >= 0)
					{
						if (null == context.frames)
						{
							context.frames = new PageLayout2[frameCount + 512];
							for (int jj = 0; jj < frameCount + 512; jj++)
							{
								context.frames[jj] = new PageLayout2();

								context.frames[jj].originC = new Point();
								context.frames[jj].originB = new Point();
								context.frames[jj].originA = new Point();
								context.frames[jj].areaA = new Rectangle();
								context.frames[jj].areaB = new Rectangle();
							}
						}
						context.frames[ctfrm].countA = shapeId;
						context.frames[ctfrm].indexB = shapeFlags;

						context.frames[ctfrm].indexA = inst;
						context.frames[ctfrm].countC = context.offsetA;
					}
					ii = advanceRecord(context, 8, limit);
					break;
				}
				case 61451:
					if (1 == stype && ctfrm >= 0)
					{
						readShapeEntries(context, limit, inst, ctfrm);
					}
					readObjectBounds(context, limit, ctfrm);
					break;
				case 61453:
				{
					advanceRecord(context, 4, limit);
					int[] textPos = new int[1];
					textPos[0] = context.bufferPos + 4;
					NameTable[] textBoxes = new NameTable[1];
					ii = readFontSegment(context, textPos, textFlags, textBoxes);
					context.frames[ctfrm].info = textBoxes[0];

					if (null != context.tableInfo)
					{
						int bit10 = 0 != (context.tableInfo.gap & 0x10) ? 1 : 0;
						int bit80 = 0 != (context.tableInfo.gap & 0x80) ? 1 : 0;
						int bit8 = 0 != (context.tableInfo.gap & 8) ? 1 : 0;
						int drawText = 1;

						if (0 == bit10 || 1 == bit80 || 0 == bit8 && 0 != context.mainInfo.gridMode)
						{
							drawText = 0;
						}

						if (context.offsetB >= context.mainInfo.activeIndex && (0 != context.frames[ctfrm].originB.x || 0 !=
							context.frames[ctfrm].originB.y))
						{
							if (0 != (context.frames[ctfrm].indexB & 2) && 0 != (context.frames[context.frames[ctfrm].countC].indexB & 1)
								&& (0 == context.frames[context.frames[ctfrm].countC].originB.y || 0 ==
								context.frames[context.frames[ctfrm].countC].originB.x))
							{
								drawText = 0;
							}
						}
						else
						{
							drawText = 0;
						}

						if (1 == context.mainInfo.styleC && context.frames[ctfrm].info != null && drawText != 0
							&& (context.tableInfo.right == 6 || context.tableInfo.right == 30 || context.tableInfo.right == 2)
							&& context.countW == (context.frames[ctfrm].countA & 0xff)
							&& context.frames[ctfrm].info.countA != 0 && context.frames[ctfrm].info.name != null
							&& context.frames[ctfrm].originC.y >= context.mainInfo.clipA
							&& context.frames[ctfrm].originC.y <= context.mainInfo.clipB)
						{
							SnowDocBuffer d = new SnowDocBuffer();
							Image img;
							if (0 < context.frames[ctfrm].originB.x && 0 < context.frames[ctfrm].originB.y)
							{
								img = d.createImage(context.mainInfo.imageType, 2 * context.frames[ctfrm].originB.x,
									context.frames[ctfrm].originB.y);
							}
							else
							{
								int pageWidth = context.mainInfo.pointA.x;
								if (pageWidth == 0)
								{
									pageWidth = context.mainInfo.pointA.y;
								}
								img = d.createImage(context.mainInfo.imageType, pageWidth, context.mainInfo.pointA.y);
							}

							Graphics2D g2 = (Graphics2D) img.getGraphics();

							g2.setBackground(Color.white);

							g2.clearRect(0, 0, img.getWidth(null), img.getHeight(null));
							g2.setColor(Color.black);

							Point sOrig = new Point(0, 0);

							int colrwd = context.frames[ctfrm].originB.x;
							if (0 == colrwd)
							{
								colrwd = context.mainInfo.pointA.x;
							}

							String text = context.frames[ctfrm].info.name;
							int ppp = 0;
							int lineStart = 0;
							for (int jj = 0; jj < context.frames[ctfrm].info.index; jj++)
							{
								Font font = context.fontsInfo[context.frames[ctfrm].info.pairs[jj].second].font;

								if (null == font)
								{
									font = createRotatedFont(context, context.fontsInfo[context.frames[ctfrm].info.pairs[jj].second], 0);
								}

								g2.setFont(font);

								if (context.mainInfo.visible)
								{
									if (font != context.mainInfo.fontB)
									{
										addFont(context, context.fontsInfo[context.frames[ctfrm].info.pairs[jj].second]);
									}
									docext.snbd_add_color(context.mainInfo.stream,
										Color.black.getRed(), Color.black.getGreen(), Color.black.getBlue());
								}
								else
								{
									context.mainInfo.graphics.setColor(Color.black);
								}

								if (4 == (textFlags[0] & 4))
								{
									// centred lines, broken only at line feeds
									int runPos = context.frames[ctfrm].info.pairs[jj].first;
									int runEnd = context.frames[ctfrm].info.countA;
									if (jj + 1 < context.frames[ctfrm].info.index)
									{
										runEnd = context.frames[ctfrm].info.pairs[jj + 1].first;
									}
									for (; runPos < runEnd; runPos++)
									{
										if ('\n' == text.charAt(ppp))
										{
											GlyphVector gv = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
												text.substring(lineStart, ppp));
											DoublePoint lineSize = new DoublePoint(gv.getLogicalBounds().getWidth(),
												gv.getLogicalBounds().getHeight());
											sOrig.x = colrwd / 2 - (int) (lineSize.x / 2.0);

											for (int nn = lineStart; nn < ppp; nn++)
											{
												GlyphVector glyph = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
													text.substring(nn, nn + 1));
												DoublePoint p_size = new DoublePoint(glyph.getLogicalBounds().getWidth(),
													glyph.getLogicalBounds().getHeight());
												if (false == context.mainInfo.visible)
												{
													g2.drawGlyphVector(glyph, sOrig.x,
														sOrig.y + g2.getFontMetrics().getAscent());
												}
												else
												{
													docext.snbd_add_text(context.mainInfo.stream, text.getBytes(), nn,
														(float) ((sOrig.x + context.frames[ctfrm].originC.x) * 72.0 / context.mainInfo.indexB),
														(float) ((sOrig.y + context.frames[ctfrm].originC.y - context.mainInfo.clipA
														+ g2.getFontMetrics().getAscent()) * 72.0 / context.mainInfo.indexB),
														(float) (p_size.x * 72.0 / context.mainInfo.indexB),
														(float) (p_size.y * 72.0 / context.mainInfo.indexB), 1);
												}
												sOrig.x = (int) (sOrig.x + p_size.x);
											}

											Rectangle2D r2d = g2.getFontMetrics().getStringBounds("\n", g2);

											sOrig.x = 0;
											sOrig.y += (int) r2d.getHeight();
											lineStart = ppp + 1;
										}

										ppp++;
									}
									if (0 != ppp && '\n' != text.charAt(ppp - 1) && jj == context.frames[ctfrm].info.index - 1
										&& runPos == runEnd)
									{
										GlyphVector gv = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
											text.substring(lineStart, runEnd));
										DoublePoint lineSize = new DoublePoint(gv.getLogicalBounds().getWidth(),
											gv.getLogicalBounds().getHeight());
										sOrig.x = colrwd / 2 - (int) (lineSize.x / 2.0);

										if (0 > sOrig.x)
										{
											sOrig.x = 0;
										}

										for (int nn = lineStart; nn < runEnd; nn++)
										{
											GlyphVector glyph = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
												text.substring(nn, nn + 1));
											DoublePoint p_size = new DoublePoint(glyph.getLogicalBounds().getWidth(),
												glyph.getLogicalBounds().getHeight());
											if (false == context.mainInfo.visible)
											{
												g2.drawGlyphVector(glyph, sOrig.x,
													sOrig.y + g2.getFontMetrics().getAscent());
											}
											else
											{
												docext.snbd_add_text(context.mainInfo.stream, text.getBytes(), nn,
													(float) ((sOrig.x + context.frames[ctfrm].originC.x) * 72.0 / context.mainInfo.indexB),
													(float) ((sOrig.y + context.frames[ctfrm].originC.y - context.mainInfo.clipA
													+ g2.getFontMetrics().getAscent()) * 72.0 / context.mainInfo.indexB),
													(float) (p_size.x * 72.0 / context.mainInfo.indexB),
													(float) (p_size.y * 72.0 / context.mainInfo.indexB), 1);
											}
											sOrig.x = (int) (sOrig.x + p_size.x);
										}
									}
								}
								else
								{
									// left-aligned lines, wrapped at spaces when wider than the box
									short runStart = context.frames[ctfrm].info.pairs[jj].first;
									int runEnd = context.frames[ctfrm].info.countA;

									if (jj + 1 < context.frames[ctfrm].info.index)
									{
										runEnd = context.frames[ctfrm].info.pairs[jj + 1].first;
										if ('\n' == text.charAt(runEnd))
										{
											runEnd++;
											context.frames[ctfrm].info.pairs[jj + 1].first++;
										}
									}

									int pprv = runStart;
									int prv_base = pprv;
									ppp = runStart;

									GlyphVector gv = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
										text.substring(0, 1));
									DoublePoint p_size = new DoublePoint(gv.getLogicalBounds().getWidth(),
										gv.getLogicalBounds().getHeight());

									for (; ppp < runEnd; ppp++)
									{
										switch (text.charAt(ppp))
										{
											case '\n':
												if ('\n' == text.charAt(pprv) && pprv < ppp)
												{
													sOrig.y += (int) p_size.y;
													pprv++;
												}

												if (pprv < ppp)
												{
													for (int nn = pprv; nn < ppp; nn++)
													{
														GlyphVector glyph = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
															text.substring(nn, nn + 1));
														p_size = new DoublePoint(glyph.getLogicalBounds().getWidth(),
															glyph.getLogicalBounds().getHeight());
														if (false == context.mainInfo.visible)
														{
															g2.drawGlyphVector(glyph, sOrig.x,
																sOrig.y + g2.getFontMetrics().getAscent());
														}
														else
														{
															docext.snbd_add_text(context.mainInfo.stream, text.getBytes(), nn,
																(float) ((sOrig.x + context.frames[ctfrm].originC.x) * 72.0
																/ context.mainInfo.indexB),
																(float) ((sOrig.y + context.frames[ctfrm].originC.y - context.mainInfo.clipA
																+ g2.getFontMetrics().getAscent()) * 72.0 / context.mainInfo.indexB),
																(float) (p_size.x * 72.0 / context.mainInfo.indexB),
																(float) (p_size.y * 72.0 / context.mainInfo.indexB), 1);
														}
														sOrig.x = (int) (sOrig.x + p_size.x);
													}
												}
												sOrig.x = 0;
												sOrig.y += (int) p_size.y;
												pprv = ppp + 1;
												prv_base = pprv;
												break;
											case ' ':
											{
												GlyphVector segment = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
													text.substring(pprv, ppp));
												p_size = new DoublePoint(segment.getLogicalBounds().getWidth(),
													segment.getLogicalBounds().getHeight());
												if (colrwd < p_size.x + sOrig.x)
												{
													int nextX;
													if (prv_base == pprv)
													{
														sOrig.x = 0;
														nextX = 0;
														prv_base = ppp;
													}
													else
													{
														nextX = 0;
													}
													int t_x = sOrig.x;
													int t_y = sOrig.y;
													for (int nn = pprv; nn < prv_base + 1; nn++)
													{
														GlyphVector glyph = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
															text.substring(nn, nn + 1));
														p_size = new DoublePoint(glyph.getLogicalBounds().getWidth(),
															glyph.getLogicalBounds().getHeight());
														if (false == context.mainInfo.visible)
														{
															g2.drawGlyphVector(glyph, t_x,
																t_y + g2.getFontMetrics().getAscent());
														}
														else
														{
															docext.snbd_add_text(context.mainInfo.stream, text.getBytes(), nn,
																(float) ((t_x + context.frames[ctfrm].originC.x) * 72.0
																/ context.mainInfo.indexB),
																(float) ((t_y + context.frames[ctfrm].originC.y - context.mainInfo.clipA
																+ g2.getFontMetrics().getAscent()) * 72.0 / context.mainInfo.indexB),
																(float) (p_size.x * 72.0 / context.mainInfo.indexB),
																(float) (p_size.y * 72.0 / context.mainInfo.indexB), 1);
														}
														t_x = (int) (t_x + p_size.x);
													}
													sOrig.x = nextX;
													sOrig.y += (int) p_size.y;
													pprv = prv_base;
													break;
												}
												if (ppp == text.length() - 1)
												{
													for (; '\n' == text.charAt(pprv) && pprv < ppp; pprv++)
													{
														sOrig.y += (int) p_size.y;
													}

													for (int nn = pprv; nn < ppp + 1; nn++)
													{
														GlyphVector glyph = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
															text.substring(nn, nn + 1));
														p_size = new DoublePoint(glyph.getLogicalBounds().getWidth(),
															glyph.getLogicalBounds().getHeight());
														if (false == context.mainInfo.visible)
														{
															g2.drawGlyphVector(glyph, sOrig.x,
																sOrig.y + g2.getFontMetrics().getAscent());
														}
														else
														{
															docext.snbd_add_text(context.mainInfo.stream, text.getBytes(), nn,
																(float) ((sOrig.x + context.frames[ctfrm].originC.x) * 72.0
																/ context.mainInfo.indexB),
																(float) ((sOrig.y + context.frames[ctfrm].originC.y - context.mainInfo.clipA
																+ g2.getFontMetrics().getAscent()) * 72.0 / context.mainInfo.indexB),
																(float) (p_size.x * 72.0 / context.mainInfo.indexB),
																(float) (p_size.y * 72.0 / context.mainInfo.indexB), 1);
														}
														sOrig.x = (int) (sOrig.x + p_size.x);
													}
													break;
												}
												prv_base = ppp;
												break;
											}
											default:
												break;
										}
									}

									if (ppp != pprv && ppp == runEnd)
									{
										for (int nn = pprv; nn < ppp; nn++)
										{
											GlyphVector glyph = g2.getFont().createGlyphVector(g2.getFontRenderContext(),
												text.substring(nn, nn + 1));
											DoublePoint charSize = new DoublePoint(glyph.getLogicalBounds().getWidth(),
												glyph.getLogicalBounds().getHeight());
											if (false == context.mainInfo.visible)
											{
												g2.drawGlyphVector(glyph, sOrig.x,
													sOrig.y + g2.getFontMetrics().getAscent());
											}
											else
											{
												docext.snbd_add_text(context.mainInfo.stream, text.getBytes(), nn,
													(float) ((sOrig.x + context.frames[ctfrm].originC.x) * 72.0 / context.mainInfo.indexB),
													(float) ((sOrig.y + context.frames[ctfrm].originC.y - context.mainInfo.clipA
													+ g2.getFontMetrics().getAscent()) * 72.0 / context.mainInfo.indexB),
													(float) (charSize.x * 72.0 / context.mainInfo.indexB),
													(float) (charSize.y * 72.0 / context.mainInfo.indexB), 1);
											}
											sOrig.x = (int) (sOrig.x + charSize.x);
										}
									}
								}
							}

							if (context.frames[ctfrm].originC.y >= context.mainInfo.clipA
								&& context.frames[ctfrm].originC.y <= context.mainInfo.clipB
								&& false == context.mainInfo.visible)
							{
								context.mainInfo.graphics.drawImage(img, context.frames[ctfrm].originC.x,
									context.frames[ctfrm].originC.y - context.mainInfo.clipA,
									context.frames[ctfrm].originC.x + colrwd,
									context.frames[ctfrm].originC.y - context.mainInfo.clipA + context.frames[ctfrm].originB.y,
									0, 0, colrwd, context.frames[ctfrm].originB.y, null);
							}
						}
					}
					context.bufferPos = textPos[0];
					break;
				}
				case 61455:
				{
					advanceRecord(context, 4, limit);

					if (0 != (context.frames[ctfrm].indexB & 2) && 0 != (context.frames[ctfrm].indexB & 0x200))
					{
						int xColStart = readLeInt(context.tailBytes, context.bufferPos);
						advanceRecord(context, 4, limit);
						int yRowStart = readLeInt(context.tailBytes, context.bufferPos);
						advanceRecord(context, 4, limit);
						int xColEnd = readLeInt(context.tailBytes, context.bufferPos);
						advanceRecord(context, 4, limit);
						int yRowEnd = readLeInt(context.tailBytes, context.bufferPos);
						ii = advanceRecord(context, 4, limit);

						if (0 != (context.frames[ctfrm].indexB & 0x202))
						{
							context.frames[ctfrm].originC.x = (int) ((xColStart - context.frames[context.offsetA].areaB.x)
								* context.mainInfo.indexB / 100.0) + context.mainInfo.origin.x;
							context.frames[ctfrm].originC.y = (int) ((yRowStart - context.frames[context.offsetA].areaB.y)
								* context.mainInfo.indexB / 100.0) + context.mainInfo.origin.y;
						}
						else
						{
							context.frames[ctfrm].originC.x = (int) (xColStart * context.mainInfo.indexB / 91.44);
							context.frames[ctfrm].originC.y = (int) (yRowStart * context.mainInfo.indexB / 100.0);
						}

						context.frames[ctfrm].originB.x = (int) ((xColEnd - xColStart) * context.mainInfo.indexB / 91.44);
						context.frames[ctfrm].originB.y = (int) ((yRowEnd - yRowStart) * context.mainInfo.indexB / 100.0);
						context.frames[ctfrm].countC = context.offsetA;

						if (context.mainInfo.autoWrap && 0 == (context.frames[ctfrm].indexB & 1))
						{
							if (context.mainInfo.pointA.x < context.frames[ctfrm].originC.x + context.frames[ctfrm].originB.x)
							{
								context.mainInfo.pointA.x = context.frames[ctfrm].originC.x + context.frames[
									ctfrm].originB.x + context.mainInfo.padding.gap;
							}

							if (0 == context.mainInfo.styleC && context.mainInfo.pointA.y <
								context.frames[ctfrm].originC.y + context.frames[ctfrm].originB.y &&
								context.frames[ctfrm].originC.y + context.frames[ctfrm].originB.y <
								1.5 * context.mainInfo.pointA.y)
							{
								context.mainInfo.pointA.y = context.frames[ctfrm].originC.y + context.frames[
									ctfrm].originB.y;
							}
						}

						if (context.mainInfo.contentHeight < context.frames[ctfrm].originC.y + context.frames[ctfrm].originB.y)
						{
							context.mainInfo.contentHeight = context.frames[ctfrm].originC.y + context.frames[ctfrm].originB.y;
						}
						break;
					}
					ii = advanceRecord(context, strmlen, limit);
					break;
				}
				case 61456:
				{
					anchorFrame = ctfrm > 0 ? ctfrm : 0;

					ii = advanceRecord(context, 4, limit);

					if (8 == strmlen)
					{
						context.frames[anchorFrame].originA.x = readLeInt(context.tailBytes, context.bufferPos);
						advanceRecord(context, 4, limit);
						context.frames[anchorFrame].originA.y = readLeInt(context.tailBytes, context.bufferPos);
						ii = advanceRecord(context, 4, limit);
						break;
					}
					if (18 == strmlen)
					{
						advanceRecord(context, 2, limit);
						int col1 = readLeUnsignedShort(context.tailBytes, context.bufferPos);
						advanceRecord(context, 2, limit);
						short dx1 = readLeShort(context.tailBytes, context.bufferPos);
						advanceRecord(context, 2, limit);
						int row1 = readLeUnsignedShort(context.tailBytes, context.bufferPos);
						advanceRecord(context, 2, limit);
						short dy1 = readLeShort(context.tailBytes, context.bufferPos);
						advanceRecord(context, 2, limit);
						int col2 = readLeUnsignedShort(context.tailBytes, context.bufferPos);
						advanceRecord(context, 2, limit);
						short dx2 = readLeShort(context.tailBytes, context.bufferPos);
						advanceRecord(context, 2, limit);
						int row2 = readLeUnsignedShort(context.tailBytes, context.bufferPos);
						advanceRecord(context, 2, limit);
						short dy2 = readLeShort(context.tailBytes, context.bufferPos);
						advanceRecord(context, 2, limit);

						int imgleft = columnsWidth(context, 0, col1) + (int) (columnsWidth(context, col1, col1 + 1)
							* (dx1 / 1024.0)) + context.mainInfo.padding.top;
						int imgright = columnsWidth(context, 0, col2) + (int) (columnsWidth(context, col2, col2 + 1)
							* (dx2 / 1024.0)) + context.mainInfo.padding.top;
						int imgtop = rowsHeight(context, 0, row1) + context.mainInfo.padding.left
							+ (int) (rowsHeight(context, row1, row1 + 1) * (dy1 / 256.0));
						int imgbottom = rowsHeight(context, 0, row2) + context.mainInfo.padding.left
							+ (int) (rowsHeight(context, row2, row2 + 1) * (dy2 / 256.0));

						if (context.offsetB == context.mainInfo.activeIndex && row2 > context.mainInfo.maxColumn)
						{
							context.mainInfo.maxColumn = row2;
						}

						if (col1 <= 256 && col2 <= 256)
						{
							if (0 < col1)
							{
								if (1 == (context.boundsInfo[col1 - 1].x3 & 1) || 1 == (context.boundsInfo[col2].x3 & 1))
								{
									context.frames[anchorFrame].indexB |= 1;
								}
							}
							else if (1 == (context.boundsInfo[col1].x3 & 1) || 1 == (context.boundsInfo[col2].x3 & 1))
							{
								context.frames[anchorFrame].indexB |= 1;
							}

							context.frames[anchorFrame].originC.x = imgleft;
							context.frames[anchorFrame].originC.y = imgtop;
							context.frames[anchorFrame].originB.x = imgright - imgleft;
							context.frames[anchorFrame].originB.y = imgbottom - imgtop;

							if (0 == (context.frames[anchorFrame].indexB & 2) && 0 != (context.frames[anchorFrame].indexB & 1))
							{
								context.mainInfo.origin.x = context.frames[anchorFrame].originC.x;
								context.mainInfo.origin.y = context.frames[anchorFrame].originC.y;
							}

							if (true == context.mainInfo.autoWrap && 0 == (context.frames[anchorFrame].indexB & 1))
							{
								if (context.mainInfo.pointA.x < context.frames[anchorFrame].originC.x
									+ context.frames[anchorFrame].originB.x)
								{
									context.mainInfo.pointA.x = context.frames[anchorFrame].originC.x
										+ context.frames[anchorFrame].originB.x + context.mainInfo.padding.gap;
								}

								if (0 == context.mainInfo.styleC && context.mainInfo.pointA.y <
									context.frames[anchorFrame].originC.y + context.frames[anchorFrame].originB.y &&
									context.frames[anchorFrame].originC.y + context.frames[anchorFrame].originB.y <
									1.5 * context.mainInfo.pointA.y)
								{
									context.mainInfo.pointA.y = context.frames[anchorFrame].originC.y
										+ context.frames[anchorFrame].originB.y;
								}
							}

							if (context.mainInfo.contentHeight < context.frames[anchorFrame].originC.y
								+ context.frames[anchorFrame].originB.y)
							{
								context.mainInfo.contentHeight = context.frames[anchorFrame].originC.y
									+ context.frames[anchorFrame].originB.y;
							}
						}
						break;
					}
					ii = advanceRecord(context, strmlen, limit);
					break;
				}
				case 61457:
					ii = advanceRecord(context, 4, limit);
					break;
				default:
					if (61464 <= recType && 61719 >= recType)
					{
						ii = advanceRecord(context, 4, limit);
						if (blipType != 2 && blipType != 3 && blipType != 4)
						{
							if (blipType != 5 && blipType != 6 && blipType != 7 && blipType != 17 && blipType != 18)
							{
								ii = advanceRecord(context, strmlen, limit);
								continue;
							}

							// bitmap blips: stored as they are after the header
							int headerLength = 17;

							if ((5 == blipType) & (1131 == inst || 1763 == inst))
							{
								headerLength += 16;
							}
							else if ((6 == blipType) & (1761 == inst))
							{
								headerLength += 16;
							}
							else if ((7 == blipType) & (1961 == inst))
							{
								headerLength += 16;
							}
							else if ((17 == blipType) & (1765 == inst))
							{
								headerLength += 16;
							}
							else if ((18 == blipType) & (1131 == inst || 1763 == inst))
							{
								headerLength += 16;
							}

							ii = advanceRecord(context, headerLength, limit);

							anchorFrame = ctfrm > 0 ? ctfrm : 0;
							context.frames[anchorFrame].countB = context.zoomValue;

							context.rowsInfo[context.zoomValue].length = Math.min(context.rowsInfo[context.zoomValue].length,
								strmlen - headerLength);
							context.rowsInfo[context.zoomValue].bytes = new byte[context.rowsInfo[context.zoomValue].length];

							for (int jj = 0; jj < context.rowsInfo[context.zoomValue].length; jj++)
							{
								context.rowsInfo[context.zoomValue].bytes[jj] = context.tailBytes[context.bufferPos];
								ii = advanceRecord(context, 1, limit);
							}
							if (strmlen - headerLength > context.rowsInfo[context.zoomValue].length)
							{
								ii = advanceRecord(context, strmlen - headerLength - context.rowsInfo[context.zoomValue].length, limit);
							}
							context.zoomValue++;
							continue;
						}

						// metafile blips: deflated, given a placeable header before the data
						int len2 = 50;
						advanceRecord(context, 16, limit);

						if ((2 == blipType) & (981 == inst))
						{
							len2 += 16;
							advanceRecord(context, 16, limit);
						}
						else if ((3 == blipType) & (535 == inst))
						{
							len2 += 16;
							advanceRecord(context, 16, limit);
						}
						else if ((4 == blipType) & (1347 == inst))
						{
							len2 += 16;
							advanceRecord(context, 16, limit);
						}

						shape.kind = readLeInt(context.tailBytes, context.bufferPos);
						advanceRecord(context, 4, limit);

						shape.bounds.x = readLeInt(context.tailBytes, context.bufferPos);
						advanceRecord(context, 4, limit);
						shape.bounds.y = readLeInt(context.tailBytes, context.bufferPos);
						advanceRecord(context, 4, limit);
						shape.bounds.width = readLeInt(context.tailBytes, context.bufferPos);
						advanceRecord(context, 4, limit);
						shape.bounds.height = readLeInt(context.tailBytes, context.bufferPos);
						advanceRecord(context, 4, limit);

						shape.offset.width = readLeInt(context.tailBytes, context.bufferPos);
						advanceRecord(context, 4, limit);
						shape.offset.height = readLeInt(context.tailBytes, context.bufferPos);
						advanceRecord(context, 4, limit);

						shape.length = readLeInt(context.tailBytes, context.bufferPos);
						advanceRecord(context, 4, limit);

						shape.flagA = (byte) (context.tailBytes[context.bufferPos] & 0xff);
						advanceRecord(context, 1, limit);
						shape.flagB = (byte) (context.tailBytes[context.bufferPos] & 0xff);
						advanceRecord(context, 1, limit);

						byte[] datatmp = new byte[strmlen - len2];
						int dataLength = strmlen - len2;
						for (int zz = 0; zz < dataLength; zz++)
						{
							datatmp[zz] = context.tailBytes[context.bufferPos];
							advanceRecord(context, 1, limit);
						}

						inflatedLength[0] = shape.length;
						byte[] inflated = pdfflate.pdf_decomp_flate_stream(datatmp, inflatedLength);

						context.rowsInfo[context.zoomValue].bytes = new byte[inflatedLength[0] + 22];

						if (2 == blipType)
						{
							context.rowsInfo[context.zoomValue].bytes[0] = (byte) (0x20);
							context.rowsInfo[context.zoomValue].bytes[1] = (byte) (0x45);
							context.rowsInfo[context.zoomValue].bytes[2] = (byte) (0x4D);
							context.rowsInfo[context.zoomValue].bytes[3] = (byte) (0x46);
						}
						else
						{
							context.rowsInfo[context.zoomValue].bytes[0] = (byte) (0xD7);
							context.rowsInfo[context.zoomValue].bytes[1] = (byte) (0xCD);
							context.rowsInfo[context.zoomValue].bytes[2] = (byte) (0xC6);
							context.rowsInfo[context.zoomValue].bytes[3] = (byte) (0x9A);
						}

						context.rowsInfo[context.zoomValue].bytes[4] = (byte) (0);
						context.rowsInfo[context.zoomValue].bytes[5] = (byte) (0);

						context.rowsInfo[context.zoomValue].bytes[6] = (byte) (shape.bounds.x & 0xff);
						context.rowsInfo[context.zoomValue].bytes[7] = (byte) ((shape.bounds.x >>
							8) & 0xff);
						context.rowsInfo[context.zoomValue].bytes[8] = (byte) (shape.bounds.y & 0xff);
						context.rowsInfo[context.zoomValue].bytes[9] = (byte) ((shape.bounds.y >>
							8) & 0xff);
						context.rowsInfo[context.zoomValue].bytes[10] = (byte) (shape.bounds.width &
							0xff);
						context.rowsInfo[context.zoomValue].bytes[11] = (byte) ((shape.bounds.
							width >> 8) & 0xff);
						context.rowsInfo[context.zoomValue].bytes[12] = (byte) (shape.bounds.height &
							0xff);
						context.rowsInfo[context.zoomValue].bytes[13] = (byte) ((shape.bounds.height >>
							8) & 0xff);

						context.rowsInfo[context.zoomValue].bytes[14] = (byte) (shape.offset.width & 0xff);
						context.rowsInfo[context.zoomValue].bytes[15] = (byte) ((shape.offset.width >>
							8) & 0xff);

						for (int mm = 16; mm < 22; mm++)
						{
							context.rowsInfo[context.zoomValue].bytes[mm] = (byte) (0);
						}

						System.arraycopy(inflated, 0, context.rowsInfo[context.zoomValue].bytes, 22,
							inflatedLength[0]);
						context.rowsInfo[context.zoomValue].length = 22 + inflatedLength[0];
						context.zoomValue++;
						continue;
					}

					if (context.bufferPos + strmlen < limit[0])
					{
						advanceRecord(context, 4, limit);
						ii = advanceRecord(context, strmlen, limit);
						continue;
					}
					context.bufferPos = limit[0];
					continue;
			}
		}

		context.countU = ctfrm;

		return ii;
	}

  // DRAWTEXTRUN -- Find and process the text fields in the record.  Universal function
  //                in that it separates out unicode and non-unicode text characters

  private static int drawTextRun(final DocumentContext ctx,
      final int currentStartingLine,
      final int horizontalAlignment,
      final int styleIdx,
      final int startAddr,
      final int endAddr,
      final int addr_incr)  {
    int f = 0; int j = 0; int startingLine = 0;
    int horizontalPosition = 0; int verticalPosition = 0; int lineSize = 0;

    int startingSize = 0;
    char string [] = new char[32];
    boolean done = false;
    String newString = null;
    Size2D dimension = new Size2D(0, 0);
    BufferedImage moveImage = null;

    // Array to hold the specific chunks in the string line.  Things like 2 strings of text,
    // image, and date field.  All get put in this array to be processed.

    int selectionCntr = 0;
    Selection2 selectionList[] = null;
    if (true == ctx.mainInfo.visible) {
      selectionList = new Selection2 [16];
    }

    BufferedImage tempImage;
    if (1 == ctx.mainInfo.image.header.biBitCount) {
      tempImage = new BufferedImage (ctx.mainInfo.image.header.biWidth,
          ctx.mainInfo.image.header.biHeight,
          BufferedImage.TYPE_BYTE_BINARY);
    } else {
      tempImage = new BufferedImage (ctx.mainInfo.image.header.biWidth,
          ctx.mainInfo.image.header.biHeight,
          BufferedImage.TYPE_3BYTE_BGR);
    }
    if (null == tempImage) {
      return -1;
    }
    Graphics2D tempGraphics = tempImage.createGraphics();
    tempGraphics.setColor (Color.white);
    tempGraphics.fillRect(0, 0, ctx.mainInfo.image.header.biWidth,
        ctx.mainInfo.image.header.biHeight);
    tempGraphics.setColor(Color.black);

    // Font for this line.

    tempGraphics.setFont(ctx.fontsInfo[ctx.linesInfo[styleIdx].fontIndex].font);

    // Set text color to font color
    if (true == ctx.mainInfo.visible && 1 == ctx.mainInfo.styleB && ctx.mainInfo.fontB != ctx.mainInfo.fontA) {
      addFont (ctx, ctx.fontsInfo[ctx.linesInfo[styleIdx].fontIndex]);
      Color c = ctx.layoutInfo.colors[ctx.fontsInfo[ctx.linesInfo[styleIdx].fontIndex].sizeA];
      docext.snbd_add_color (ctx.mainInfo.stream, c.getRed(), c.getGreen(), c.getBlue());
    }

    ctx.mainInfo.fontSize = tempGraphics.getFontMetrics().getAscent();
    Color currentTextColor = tempGraphics.getColor();
    if (ctx.mainInfo.visible || 24 == ctx.mainInfo.indexC) {
      tempGraphics.setColor (ctx.layoutInfo.colors[ctx.fontsInfo[ctx.linesInfo[styleIdx].fontIndex].sizeA]);
    }

    dimension = new Size2D(0, 0);
    dimension.height = tempGraphics.getFontMetrics().getHeight();

    int cntr;
    for (cntr = startAddr; cntr < endAddr && false == done; ) {
      if (0x26 == ctx.tailBytes[cntr]) {
        if (cntr + addr_incr >= endAddr) {
          cntr = endAddr;
          break;
        }
        switch (ctx.tailBytes [cntr + addr_incr]) {

        case 0x0022: // Skip up to the closing quote
          cntr += 2 * addr_incr;

          while (cntr < endAddr && 34 != ctx.tailBytes [cntr])
            cntr += addr_incr;
          cntr += addr_incr; // skip the closing quote
          break;

        case 0x0041: // Leave room for four characters
          cntr += 2 * addr_incr;
          horizontalPosition += ctx.fontsInfo[ctx.linesInfo[styleIdx].fontIndex].digitWidth * 4;
          break;

        case 0x0042: // Codes that are skipped
        case 0x0046:
        case 0x005A:
          cntr += 2 * addr_incr;
          break;

        case 0x0043: // Start of the center part
        case 0x004C: // Start of the left part, when it follows another part
        case 0x0052: // Start of the right part
          done = true;
          break;

        case 0x0047: // Custom graphics

        {
          cntr += 2 * addr_incr;

          if (1 == ctx.mainInfo.styleB && null != ctx.rowsInfo [ctx.zoomValue].bytes) {
            Snowbnd doc = new Snowbnd();
            int addr;
            f = ctx.zoomValue;
            addr = doc.IMG_decompress_bitmap (new DataInputStream (new ByteArrayInputStream (ctx.rowsInfo [f].bytes)), 0);
            if (0 <= addr) {

              for (int i = 0; i <= ctx.countV; i++) {
                if (((ctx.frames [i].countA & 0xFF) == ctx.countW)) {
                  j = i;
                  break;
                }
              }

              int width;
              if (0 == ctx.frames [ctx.zoomValue].originB.x) {
                // User didn't specify size
                if (0 != doc.getXdpi() && 0 != doc.getYdpi()) {
                  // Use dpi of image
                  width = (doc.getWidth() * ctx.mainInfo.indexB) / doc.getXdpi();
                  lineSize = (doc.getHeight() * ctx.mainInfo.indexB) / doc.getYdpi();
                } else {
                  // Assume 600 dpi
                  width = (int)(doc.getWidth() * 600.0 / ctx.mainInfo.indexB);
                  lineSize = (int)(doc.getHeight() * 600.0 / ctx.mainInfo.indexB);
                }
              } else {
                // Use user specified size
                width = (int)(ctx.frames [ctx.zoomValue].originB.x * (ctx.mainInfo.indexB / 100.0));
                lineSize = (int)(ctx.frames [ctx.zoomValue].originB.y * (ctx.mainInfo.indexB / 100.0));
              }

              if (true == ctx.mainInfo.visible) {
                selectionList [selectionCntr] = new Selection2();
                selectionList [selectionCntr].anchorPoint.x = horizontalPosition;
                selectionList [selectionCntr].anchorPoint.y = verticalPosition;
                selectionList [selectionCntr].startIndex = ctx.zoomValue;
                selectionList [selectionCntr].cursorPoint.x = width;
                selectionList [selectionCntr].cursorPoint.y = lineSize;
                selectionList [selectionCntr].text = null;
                selectionCntr = selectionCntr + 1;
              } else {
                if (true != ctx.mainInfo.visible && verticalPosition >= ctx.mainInfo.clipA && verticalPosition <= ctx.mainInfo.clipB) {
                  doc.IMG_display_bitmap (tempGraphics, horizontalPosition, verticalPosition, width, lineSize);
                }
              }
              BufferedImage tempBitmap = null;
              if (lineSize > dimension.height) {
                dimension.height = lineSize;
              }
              horizontalPosition += width;
            }
          }
          ctx.zoomValue++;
        }
        break;

        case 0x004E:
        case 0x0050:
        {
          // Page Numbers
          cntr += 2 * addr_incr;
          string [0] = '1';
          GlyphVector gv = tempGraphics.getFont().createGlyphVector(tempGraphics.getFontRenderContext (), new String (string, 0, 1));
          dimension = new Size2D(gv.getLogicalBounds().getWidth (), gv.getLogicalBounds().getHeight ());
          byte pageBuff [];
          pageBuff = new byte [1];
          pageBuff [0] = (byte)'1';

          if (true == ctx.mainInfo.visible) {
            selectionList [selectionCntr] = new Selection2();
            selectionList [selectionCntr].anchorPoint.x = horizontalPosition;
            selectionList [selectionCntr].anchorPoint.y = verticalPosition;
            selectionList [selectionCntr].active = false;
            selectionList [selectionCntr].startIndex = 0;
            selectionList [selectionCntr].text = pageBuff;
            selectionList [selectionCntr].endIndex = 1;
            selectionCntr = selectionCntr + 1;
          } else {
            tempGraphics.drawGlyphVector(gv, horizontalPosition, verticalPosition + ctx.mainInfo.fontSize);
          }
          horizontalPosition += dimension.width;
          break;
        }
        case 0x0054:
        {
          // Time
          cntr += 2 * addr_incr;
          int myNumStr [] = new int [3];
          Date now = new Date();
          myNumStr [0] = now.getHours();
          myNumStr [1] = now.getMinutes();

          for (f = 0; f < 32; f++) {
            string [f] = '\0';
          }
          DecimalFormat nf = new DecimalFormat ("00");

          if (12 < myNumStr [0]) {
            newString = new String ("" + nf.format (myNumStr [0] - 12)
                + ":" + nf.format (myNumStr [1])
                + " PM");
          } else if (12 == myNumStr [0]) {
            newString = new String ("" + nf.format (myNumStr [0])
                + ":" + nf.format (myNumStr [1])
                + " PM");
          } else {

            newString = new String ("" + nf.format (myNumStr [0])
                + ":" + nf.format (myNumStr [1])
                + " AM");

          }
          GlyphVector gv = tempGraphics.getFont().createGlyphVector(tempGraphics.getFontRenderContext (), newString);
          dimension = new Size2D(gv.getLogicalBounds().getWidth (), gv.getLogicalBounds().getHeight ());

          newString.getChars (0, newString.length(), string, 0);
          if (true == ctx.mainInfo.visible) {
            selectionList [selectionCntr] = new Selection2();
            selectionList [selectionCntr].anchorPoint.x = horizontalPosition;
            selectionList [selectionCntr].anchorPoint.y = verticalPosition;
            selectionList [selectionCntr].active = false;
            selectionList [selectionCntr].startIndex = 0;
            selectionList [selectionCntr].text = new byte [newString.length ()];
            for (f = 0; f < newString.length (); f++) {
              selectionList [selectionCntr].text [f] = (byte)string [f];
            }
            selectionList [selectionCntr].endIndex = newString.length ();
            selectionCntr = selectionCntr + 1;
          } else {
            tempGraphics.drawGlyphVector(gv, horizontalPosition, verticalPosition + ctx.mainInfo.fontSize);
          }
          horizontalPosition += dimension.width;
        }
        break;

        case 0x0044:
        {
          // Date
          cntr += 2 * addr_incr;
          for (f = 0; f < 32; f++) {
            string [f] = '\0';
          }
          Date currDate = new Date ();
          int myNumInt [] = new int [3];

          myNumInt [0] = currDate.getYear() + 1900;
          myNumInt [1] = currDate.getMonth() + 1;
          myNumInt [2] = currDate.getDate();

          DecimalFormat nf = new DecimalFormat ("00");
          newString = new String ("" + nf.format (myNumInt [1]) + "/"
              + nf.format (myNumInt [2]) + "/");
          nf = new DecimalFormat ("0000");
          newString += nf.format (myNumInt [0]);

          newString.getChars (0, newString.length(), string, 0);
          GlyphVector gv = tempGraphics.getFont().createGlyphVector(tempGraphics.getFontRenderContext (), newString);
          dimension = new Size2D(gv.getLogicalBounds().getWidth (), gv.getLogicalBounds().getHeight ());

          if (true == ctx.mainInfo.visible) {
            selectionList [selectionCntr] = new Selection2();
            selectionList [selectionCntr].anchorPoint.x = horizontalPosition;
            selectionList [selectionCntr].anchorPoint.y = verticalPosition;
            selectionList [selectionCntr].active = false;
            selectionList [selectionCntr].startIndex = 0;
            selectionList [selectionCntr].text = new byte [32];
            f = 0;

            while ('\0' != string [f]) {
              selectionList [selectionCntr].text [f] = (byte)string [f++];
            }
            selectionList [selectionCntr].endIndex = f;
            selectionCntr = selectionCntr + 1;
          } else {
            tempGraphics.drawGlyphVector(gv, horizontalPosition, verticalPosition + ctx.mainInfo.fontSize);

          }
          horizontalPosition += dimension.width;
        }
        break;

        default:
          cntr += 2 * addr_incr;
          while (cntr < endAddr && '0' <= ctx.tailBytes [cntr] && '9' >= ctx.tailBytes [cntr]) {
            cntr += addr_incr;
          }
          break;

        } // END OF INNER SWITCH
      } // END OF IF
      else {
        lineSize = (lineSize > tempGraphics.getFontMetrics().getHeight()) ? lineSize :
          tempGraphics.getFontMetrics().getHeight();

        byte rawBytes [] = null;
        int segmentStart = cntr;

        while (cntr < endAddr &&
            0x26 != ctx.tailBytes [cntr]) {
          if (0x0A == ctx.tailBytes [cntr]) {
            rawBytes = new byte [(cntr - segmentStart) / addr_incr];
            for (int index = 0, md = segmentStart; md < cntr;) {
              rawBytes [index++] = ctx.tailBytes [md++];
              if (2 == addr_incr)
                md++;
            }

            GlyphVector gv = tempGraphics.getFont().createGlyphVector(tempGraphics.getFontRenderContext(), new String (rawBytes));
            dimension = new Size2D(gv.getLogicalBounds().getWidth (), gv.getLogicalBounds().getHeight ());

            if (true == ctx.mainInfo.visible) {
              selectionList [selectionCntr] = new Selection2();
              selectionList [selectionCntr].anchorPoint.x = horizontalPosition;
              selectionList [selectionCntr].anchorPoint.y = verticalPosition;
              selectionList [selectionCntr].active = (1 == addr_incr) ? false : true;
              selectionList [selectionCntr].startIndex = 0;
              selectionList [selectionCntr].endIndex = (cntr - segmentStart);
              selectionList [selectionCntr].text = new byte [selectionList [selectionCntr].endIndex];
              for (f = 0; f < selectionList [selectionCntr].endIndex; f++) {
                selectionList [selectionCntr].text [f] = ctx.tailBytes [segmentStart + f];
              }
              selectionCntr = selectionCntr + 1;
            } else {
              tempGraphics.drawGlyphVector(gv, horizontalPosition, verticalPosition + ctx.mainInfo.fontSize);
            }

            segmentStart = cntr;
            lineSize += dimension.height;
            verticalPosition += dimension.height;
            if (horizontalPosition > startingSize) {
              startingSize = horizontalPosition;
            }
            horizontalPosition = 0;
          }
          cntr += addr_incr;

        }
        if (cntr >= endAddr || 0x26 == ctx.tailBytes [cntr]) {
          rawBytes = new byte [(cntr - segmentStart) / addr_incr];

          for (int index = 0, md = segmentStart; md < cntr; ) {
            rawBytes [index++] = ctx.tailBytes [md++];
            if (2 == addr_incr) {
              md++;
            }
          }
          GlyphVector gv = tempGraphics.getFont().createGlyphVector(tempGraphics.getFontRenderContext (), new String (rawBytes));
          dimension = new Size2D(gv.getLogicalBounds().getWidth(), gv.getLogicalBounds().getHeight());

          if (true == ctx.mainInfo.visible) {
            selectionList [selectionCntr] = new Selection2();
            selectionList [selectionCntr].anchorPoint.x = horizontalPosition;
            selectionList [selectionCntr].anchorPoint.y = verticalPosition;
            selectionList [selectionCntr].active = (1 == addr_incr) ? false : true;
            selectionList [selectionCntr].startIndex = 0;
            selectionList [selectionCntr].endIndex = (cntr - segmentStart);
            selectionList [selectionCntr].text = new byte [selectionList [selectionCntr].endIndex];
            for (f = 0; f < selectionList [selectionCntr].endIndex; f++) {
              selectionList [selectionCntr].text [f] = ctx.tailBytes [segmentStart + f];
            }

            selectionCntr = selectionCntr + 1;
          } else {
            tempGraphics.drawGlyphVector(gv, horizontalPosition, verticalPosition + ctx.mainInfo.fontSize);
          }

          horizontalPosition += dimension.width;
        }
      } // END OF ELSE
    } // END OF FOR

    if (horizontalPosition > startingSize) {
      startingSize = horizontalPosition;
    }
    switch (horizontalAlignment) {
    case 1: //CENTER_ALIGN

      startingLine = ctx.mainInfo.boxInfo.left + (int) ((ctx.mainInfo.pointA.x - ctx.mainInfo.boxInfo.right - ctx.mainInfo.boxInfo.left) / 2.0) - (int) (horizontalPosition / 2.0);
      break;

    case 2: //RIGHT_ALIGN

      startingLine = ctx.mainInfo.pointA.x - ctx.mainInfo.boxInfo.right - startingSize;
      break;

    case 0: //LEFT_ALIGN

      startingLine = ctx.mainInfo.boxInfo.left;
      break;

    }

    if (0 == currentStartingLine)
      verticalPosition = ctx.mainInfo.sizeC;
    else {
      verticalPosition = Math.max (ctx.mainInfo.sizeD, lineSize);
      verticalPosition = ctx.mainInfo.pointA.y - verticalPosition;
    }

    if (1 == ctx.mainInfo.styleB) {
      if (true == ctx.mainInfo.visible) {
        FontMetrics fm = tempGraphics.getFontMetrics();
        docext.snbd_add_color (ctx.mainInfo.stream, Color.black.getRed(), Color.black.getGreen(), Color.black.getBlue());
        int x,y;
        for (f = 0; f < selectionCntr; f++) {
          if (null != selectionList [f].text) {
            x = startingLine + selectionList [f].anchorPoint.x;
            y = verticalPosition + selectionList [f].anchorPoint.y + fm.getAscent();
            if (ctx.mainInfo.fontB != ctx.mainInfo.fontA) {
              addFont (ctx, ctx.fontsInfo [ctx.linesInfo [styleIdx].fontIndex]);
            }
            for (int index2 = 0; index2 < selectionList [f].endIndex; index2++) {

              GlyphVector gv = tempGraphics.getFont().createGlyphVector(tempGraphics.getFontRenderContext (), new String (selectionList [f].text, index2, 1));
              Size2D dim = new Size2D(gv.getLogicalBounds().getWidth (), gv.getLogicalBounds().getHeight ());

              if (true == selectionList [f].active) {
                docext.snbd_add_text_unicode (ctx.mainInfo.stream, selectionList [f].text, index2,
                    (float)(x * 72.0 / ctx.mainInfo.indexB), (float)(y * 72.0 / ctx.mainInfo.indexB),
                    (float)(horizontalPosition * 72.0 / ctx.mainInfo.indexB), (float)(dim.height * 72.0 / ctx.mainInfo.indexB),
                    2);
                index2++;
              } else {
                docext.snbd_add_text (ctx.mainInfo.stream, selectionList [f].text, index2, (float)(x * 72.0 / ctx.mainInfo.indexB), (float)(y * 72.0 / ctx.mainInfo.indexB),
                    (float)(horizontalPosition * 72.0 / ctx.mainInfo.indexB), (float)(dim.height * 72.0 / ctx.mainInfo.indexB), 1);
              }
              x = (int)(x + dim.width);
            }
          } else {
            if (selectionList [f].anchorPoint.y >= ctx.mainInfo.clipA &&
                selectionList [f].anchorPoint.y <= ctx.mainInfo.clipB) {
              docext.snbd_add_fillcolor (ctx.mainInfo.stream, Color.white.hashCode());
              docext.snbd_add_image (ctx.mainInfo.stream, ctx.rowsInfo [selectionList [f].startIndex].bytes,
                  ctx.rowsInfo [selectionList [f].startIndex].length, 0, 0,
                  ctx.mainInfo.indexC ,docext.SNBDDOC_IMAGE, 0);

              docext.snbd_draw_bitmap (ctx.mainInfo.stream,(float)((startingLine + selectionList [f].anchorPoint.x) * 72.0 / ctx.mainInfo.indexB), (float)(verticalPosition * 72.0 / ctx.mainInfo.indexB), (float)(selectionList [f].cursorPoint.x * 72.0 / ctx.mainInfo.indexB), (float)(selectionList [f].cursorPoint.y * 72.0 / ctx.mainInfo.indexB));

            }

          }
        }
      } else if (verticalPosition >= ctx.mainInfo.clipA && verticalPosition <= ctx.mainInfo.pointA.y && 0 < startingSize) {
        // only the part the run was drawn in: the white around it must not cover the other parts
        ctx.mainInfo.graphics.drawImage (tempImage.getSubimage (0, 0, Math.min (startingSize, tempImage.getWidth ()),
            Math.min (Math.max (tempGraphics.getFontMetrics ().getHeight (), lineSize), tempImage.getHeight ())), null, startingLine, verticalPosition);

      }
    }
    ctx.mainInfo.graphics.setColor (currentTextColor);

    return (cntr - startAddr);
  }

  /**
   * Renders a header or footer section record: each &L, &C and &R part of its text
   * is drawn with drawTextRun.
   */

  private static int renderSection(final DocumentContext ctx, final int currentStartingLine) {
    int i = ctx.bufferPos + 2;
    int staticBytes = 0;
    int addr_incr = 1; // Bytes per character: 2 for unicode, 1 otherwise

    int size = 0;

    if (0 <= i && i + 2 < ctx.tailBytes.length) {
      size = ctx.tailBytes [i] & 0x00FF;

      if (1 == ctx.tailBytes [i += 2]) {
        addr_incr = 2;
        size *= 2;
      }
      i++;

      size = Math.min (size, ctx.tailBytes.length - i);
      size -= size % addr_incr;
    }

    int styleIndex = currentStartingLine;

    for (int cntr = 0; cntr < size; ) {
      if (0x26 != ctx.tailBytes [i + cntr]) {
        cntr += addr_incr;
      } else {
        cntr += addr_incr;
        if (cntr >= size) {
          break;
        }

        switch (ctx.tailBytes [i + cntr]) {
        case 0x4C: // Print align left
          staticBytes = drawTextRun (ctx, currentStartingLine, 0, styleIndex, i + cntr + addr_incr, i + size, addr_incr);
          if (0 > staticBytes) {
            cntr = size;
            break;
          }
          cntr += addr_incr + staticBytes;
          break;

        case 0x43: // Print align center
          staticBytes = drawTextRun (ctx, currentStartingLine, 1, styleIndex, i + cntr + addr_incr, i + size, addr_incr);
          if (0 > staticBytes) {
            cntr = size;
            break;
          }
          cntr += addr_incr + staticBytes;
          break;

        case 0x52: // Print align right
          staticBytes = drawTextRun (ctx, currentStartingLine, 2, styleIndex, i + cntr + addr_incr, i + size, addr_incr);
          if (0 > staticBytes) {
            cntr = size;
            break;
          }
          cntr += addr_incr + staticBytes;
          break;
        }
      }
    }
    ctx.rotation = ctx.zoomValue;
    return staticBytes;
  }

  /**
   * Reads five consecutive 2-byte values from the record bytes at the given offset.
   */

  private static Margins2 readBoundsRecord(final DocumentContext ctx, int i) {
    final Margins2 restrictions = new Margins2();

    restrictions.left = readLeShort (ctx.tailBytes, i);
    i += 2;
    restrictions.top = readLeShort (ctx.tailBytes, i);
    i += 2;
    restrictions.right = readLeShort (ctx.tailBytes, i);
    i += 2;
    restrictions.bottom = readLeShort (ctx.tailBytes, i);
    i += 2;
    restrictions.gap = readLeShort (ctx.tailBytes, i);
    i += 2;

    return restrictions;
  }

  /**
   * Grows the canvas so that the given area fits, copying the old contents into the new one.
   */

  private static void growCanvas (final DocumentContext ctx,
      final int horizontalPosition,
      final int verticalPosition,
      final int dataWidth,
      final int dataHeight) {
    final int x = Math.max (ctx.mainInfo.image.header.biWidth, horizontalPosition + dataWidth);
    final int y = Math.max (ctx.mainInfo.image.header.biHeight, verticalPosition - ctx.mainInfo.clipA + dataHeight);

    if (null != ctx.mainInfo.graphics && null != ctx.mainInfo.buffer) {
      if (horizontalPosition + dataWidth >= ctx.mainInfo.image.header.biWidth
          || verticalPosition - ctx.mainInfo.clipA + dataHeight >= ctx.mainInfo.image.header.biHeight) {
        final SnowDocBuffer tempBuffer = new SnowDocBuffer();

        final BufferedImage tempImage = tempBuffer.createImage(ctx.mainInfo.indexC, x, y);
        final Graphics2D tempGraphics = tempImage.createGraphics();

        tempGraphics.setRenderingHints (new RenderingHints (RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE));
        tempGraphics.setFont (ctx.mainInfo.graphics.getFont());
        tempGraphics.setBackground (ctx.mainInfo.graphics.getBackground());
        tempGraphics.setColor (ctx.mainInfo.graphics.getColor());
        tempGraphics.setPaint (ctx.mainInfo.graphics.getPaint());
        tempGraphics.setStroke (ctx.mainInfo.graphics.getStroke());
        tempGraphics.setComposite (ctx.mainInfo.graphics.getComposite());
        tempGraphics.clearRect (0, 0, x, y);
        tempGraphics.setPaintMode();
        tempGraphics.drawImage (ctx.mainInfo.buffer.getBufferedImage(),
            0, 0, ctx.mainInfo.image.header.biWidth, ctx.mainInfo.image.header.biHeight, null);
        ctx.mainInfo.graphics = tempGraphics;
        ctx.mainInfo.buffer = tempBuffer;
        ctx.mainInfo.buffer.setBufferedImage(tempImage);

        if (ctx.mainInfo.pointA.x < x) {
          ctx.mainInfo.pointA.x = x;
        }
        if (ctx.mainInfo.pointA.y < y) {
          ctx.mainInfo.pointA.y = y;
        }
        if (ctx.mainInfo.lineIndex < verticalPosition + dataHeight) {
          ctx.mainInfo.lineIndex = verticalPosition + dataHeight;
        }

        ctx.mainInfo.image.header.biWidth = x;
        ctx.mainInfo.image.header.biHeight = y;
        ctx.rasterImage.set_header (ctx.mainInfo.image);
      }
    }
  }

  /**
   * Converts the first offset values from twips (1/1440 inch) to units of the given resolution.
   */
  private static int scaleTwips (final short n, final int offset, final short[] temp) {
    for (int i = 0; i < offset; i++)
      temp [i] = (short)(n * temp [i] / 1440);
    return 0;
  }
   private static int drawObject (DocumentContext biffContext, Graphics2D g2, PageLayout2 plobj, 
                           Rectangle mediaBox, int i100_dpi)
   {
      int transform;
      int rotation;
      int status = 0;

      Bundle bndl = new Bundle ();
      ColorFill lndata = new ColorFill ();
      LineStyle mdfdata = new LineStyle ();
      GradientStyle cxFlp = new GradientStyle ();
      BorderProps imgreprec = new BorderProps();
      Transform2 csprec = new Transform2 ();
      PageGeometry trxdata = new PageGeometry ();
      ImageProps iSize = new ImageProps ();
      ShapeFrame bpsprec = new ShapeFrame ();
      TextBoxProps fsp = new TextBoxProps ();
      
      ShapeRenderer.readTextProps (plobj.spanCount, plobj.cells, lndata);
      // a picture fill names its blip by 1-based index into the blips readRecords stored
      if (0 < lndata.pictureIndex && lndata.pictureIndex <= biffContext.rowsInfo.length)
         lndata.picture = biffContext.rowsInfo[lndata.pictureIndex - 1].bytes;
      ShapeRenderer.readParaProps (plobj.spanCount, plobj.cells, mdfdata);
      // fill and line colours tagged as palette indices resolve through the workbook palette,
      // packed as the renderer reads colours (red in the low byte); indices 0-7 are the fixed colours
      int[] pal = new int[256];
      Color[] fixedColors = new DefaultPalette ().colors;
      for (int k = 0; k < 64; k++)
      {
         Color c = k < 8 ? fixedColors[k] : biffContext.layoutInfo.colors[k - 8];
         pal[k] = c.getRed () | c.getGreen () << 8 | c.getBlue () << 16;
      }
      int[] rgb = { lndata.color };
      ShapeRenderer.resolveColorIndex (rgb, pal);
      lndata.color = rgb[0];
      rgb[0] = mdfdata.color;
      ShapeRenderer.resolveColorIndex (rgb, pal);
      mdfdata.color = rgb[0];
      ShapeRenderer.readFrameProps (plobj.spanCount, plobj.cells, csprec);
      ShapeRenderer.readScale (plobj.spanCount, plobj.cells, cxFlp);
      ShapeRenderer.readBorderProps (plobj.spanCount, plobj.cells, imgreprec);
      ShapeRenderer.readPageGeometry (plobj.spanCount, plobj.cells, trxdata);
      ShapeRenderer.readImageProps (plobj.spanCount, plobj.cells, iSize);
      ShapeRenderer.applyFrameRecords (plobj.spanCount, plobj.cells, bpsprec);
      ShapeRenderer.applyTextRecords (plobj.spanCount, plobj.cells, fsp);
      
      bndl.slotI = new Placeholder ();
      bndl.slotO = new EmptyHolder ();
      bndl.textBox = new PageGeometry ();
      
      status = scaleTwips ((short) i100_dpi, 2*imgreprec.leftPoints.startA, imgreprec.leftPoints.values);
      if (-1.0 == iSize.size)
      {
         if (0 == mediaBox.height - mediaBox.y)
            iSize.size = 0x24 * i100_dpi / 72.0;
         else
            iSize.size = mediaBox.height - mediaBox.y;
      }
      else
      {
        iSize.size *= i100_dpi;
        iSize.size /= 72.0;
      }
      
      bndl.fill = lndata;
      bndl.line = mdfdata;
      bndl.transform = cxFlp;
      bndl.picture = csprec;
      bndl.geometry = imgreprec;
      bndl.text = iSize;
      bndl.effects = bpsprec;
      bndl.effectStyle = fsp;
      
      // convert from EMUs
      mdfdata.width /= 9525;
      
      Rectangle extents = new Rectangle();
      extents.x = mediaBox.x;
      extents.y = mediaBox.y;
      extents.width = mediaBox.width;
      extents.height = mediaBox.height;
      
      transform = plobj.indexB;
      rotation = plobj.indexA;
      
      /* 0x40: flipped hor
         0x80: flipped ver */
      int flipHor, flipVer, tempSwap;
  
      flipHor = (plobj.indexB & 0x40);
      flipVer = (plobj.indexB & 0x80);

      if ((0 != flipHor) && (20 != rotation) && (88 != rotation) && (176 != rotation))
      {
         tempSwap = extents.x;
         extents.x = extents.width;
         extents.width = tempSwap;
      }
      if ((0 != flipVer) && (20 != rotation) && (88 != rotation) && (176 != rotation))
      {
         tempSwap = extents.y;
         extents.y = extents.height;
         extents.height = tempSwap;
      }
      bndl.flipH = flipHor;
      bndl.flipV = flipVer;
	
      // the renderer itself
      if ((75 == rotation) || (0 != (transform & 1)))
         return status;

      status = ShapeRenderer.renderShape (g2, extents, rotation, bndl, biffContext.mainInfo.stream, biffContext.mainInfo.visible);
      return status;
   }

   private static int processObjectRecords (DocumentContext biffContext)
   {
      int tmp_p = biffContext.bufferPos;
      int bVisible = 1;
      int bHidden = 0;
      int bPrint = 1;
      short tmp_shrt;
      int dim_area = 0;
      int i;

      tmp_shrt = readLeShort (biffContext.tailBytes, tmp_p);
      dim_area = tmp_shrt - 2;
      tmp_p+=2;

      if (21 != readLeShort (biffContext.tailBytes, tmp_p))
         return(0);

      // walk the sub-records of the object
      for(;tmp_p < biffContext.bufferPos+dim_area;)
      {
         switch (readLeShort (biffContext.tailBytes, tmp_p))
         {
          case 0x12:
            tmp_p+=2;
            tmp_shrt = readLeShort (biffContext.tailBytes, tmp_p);
            tmp_p+=2;
            readLeShort (biffContext.tailBytes, tmp_p);
            tmp_p+=tmp_shrt;
            continue;

          case 0x0015:
            biffContext.tableInfo = readBoundsRecord (biffContext, tmp_p);
            tmp_p+=2;
            tmp_p+=2;
            tmp_p+=biffContext.tableInfo.top;

            bVisible = (0 != (biffContext.tableInfo.gap & 0x10)) ? 1 : 0;
            bHidden = (0 != (biffContext.tableInfo.gap & 0x80)) ? 1 : 0;
            bPrint = (0 != (biffContext.tableInfo.gap & 8)) ? 1 : 0;
            continue;

          default:
            tmp_p+=2;
            tmp_shrt = readLeShort (biffContext.tailBytes, tmp_p);
            tmp_p+=2;
            tmp_p+=tmp_shrt;
            continue;
         }
      }

      if (null == biffContext.tableInfo)
         return (0);

      if (0 == bVisible || 1 == bHidden || (0 == bPrint && 0 != biffContext.mainInfo.printing))
         return (0);

      if (8 == biffContext.tableInfo.right)
      {
         int page;

         page = biffContext.zoomValue;
         i = biffContext.countU;
         // the picture names its blip by 1-based index (property 0x104) into the blips readRecords stored
         Transform2 blip = new Transform2 ();
         ShapeRenderer.readFrameProps (biffContext.frames[i].spanCount, biffContext.frames[i].cells, blip);
         if (0 < blip.countA && blip.countA <= biffContext.rowsInfo.length)
            page = blip.countA - 1;

         if (1 == (( 0 != ((biffContext.frames[i]).indexB & 8)) ? 1 : 0 ))
         {
            return(0);
         }
         if (biffContext.frames[i].originC.y + biffContext.frames[i].originB.y > biffContext.mainInfo.contentHeight)
            biffContext.mainInfo.contentHeight = biffContext.frames[i].originC.y + biffContext.frames[i].originB.y;

         if ((1 == biffContext.mainInfo.styleB) && (biffContext.offsetB >= biffContext.mainInfo.startOffset) && 
            (null != biffContext.rowsInfo[page].bytes) && (0 < i))
         {
            Snowbnd doc = new Snowbnd ();
            int ret;

            DataInputStream rSP = new DataInputStream (new ByteArrayInputStream (biffContext.rowsInfo[page].bytes));
            ret = doc.IMG_decompress_bitmap (rSP, 0);
            if (0 <= ret)
            {
               if ((1 == biffContext.mainInfo.indexC) && (1 < doc.getOrig_bits_pix()))
               {
                  doc.IMG_diffusion_mono ();
               }
               else if ((24 == biffContext.mainInfo.indexC) && (24 > doc.getOrig_bits_pix()))
               {
                  doc.IMG_promote_24 ();
               }

               int flip_vert, flip_horz;

               flip_horz = (0 != (biffContext.frames[i].indexB & 64)) ? 1 : 0;
               flip_vert = (0 != (biffContext.frames[i].indexB & 128)) ? 1 : 0;

               if (1 == flip_horz)
               {
                  ret = doc.IMG_flip_bitmapx ();
                  if (0 > ret)
                     return(ret);
               }
               if (1 == flip_vert)
               {
                  ret = doc.IMG_flip_bitmapy ();
                  if (0 > ret)
                     return(ret);
               }

               int sbdoc_width, sbdoc_height, img_width, img_height;

               sbdoc_width = doc.getWidth();
               sbdoc_height = doc.getHeight();
                     
               //--- get crop rectangle ---
               if (0 == biffContext.frames[i].crop.x && 0 == biffContext.frames[i].crop.y 
                 && 0 == biffContext.frames[i].crop.width && 0 == biffContext.frames[i].crop.height)
               {
                  // no crop: fit the image into the frame keeping its aspect ratio
                  double ratio = (double)sbdoc_width / (double)sbdoc_height;
                  img_height = biffContext.frames[i].originB.y;
                  img_width = (int)(ratio * img_height);
                  if (img_width > biffContext.frames[i].originB.x)
                  {
                     img_width = biffContext.frames[i].originB.x;
                     img_height = (int)((double)img_width / ratio);
                  }
               }
               else
               {
                  double double_x_fraction;
                  double double_y_fraction;
                  double double_width_fraction;
                  double double_height_fraction;
                  int int_x_pixel;
                  int int_y_pixel;
                  int int_width_pixel;
                  int int_height_pixel;
                  int int_right;
                  int int_bottom;
                  
                  // crop values are 16.16 fixed point fractions
                  double_x_fraction = ((biffContext.frames[i].crop.x & 0xFFFF0000) + (biffContext.frames[i].crop.x & 0x0000FFFF)/65536.0);
                  double_width_fraction = ((biffContext.frames[i].crop.width & 0xFFFF0000) + (biffContext.frames[i].crop.width & 0x0000FFFF)/65536.0);
                  double_y_fraction = ((biffContext.frames[i].crop.y & 0xFFFF0000) + (biffContext.frames[i].crop.y & 0x0000FFFF)/65536.0);
                  double_height_fraction = ((biffContext.frames[i].crop.height & 0xFFFF0000) + (biffContext.frames[i].crop.height & 0x0000FFFF)/65536.0);
                         
                  int_x_pixel = (int)(double_x_fraction * sbdoc_width);
                  int_width_pixel = (int)(double_width_fraction * sbdoc_width);
                  int_y_pixel = (int)(double_y_fraction * sbdoc_height);
                  int_height_pixel = (int)(double_height_fraction * sbdoc_height);
                  int_right = sbdoc_width - int_x_pixel - int_width_pixel;
                  int_bottom = sbdoc_height - int_y_pixel - int_height_pixel;

                  if (int_right < 0)
                     int_right = -int_right;
                  if (int_bottom < 0)
                     int_bottom = -int_bottom;

                  doc.IMG_set_croprect (int_x_pixel,int_y_pixel,int_right,int_bottom);

                  img_width = biffContext.frames[i].originB.x;
                  img_height = biffContext.frames[i].originB.y;
               }

               if ((biffContext.frames[i].originC.y >= biffContext.mainInfo.clipA) && (biffContext.frames[i].originC.y <= biffContext.mainInfo.clipB))
               {
                  //--- location and dimensions ---
                  if (false == biffContext.mainInfo.visible)
                  {
                     // anchors count from the cell grid, which starts at the left and top margins
                     doc.IMG_display_bitmap (biffContext.mainInfo.graphics, biffContext.mainInfo.boxInfo.left + biffContext.frames[i].originC.x, 
                              (biffContext.mainInfo.boxInfo.top + biffContext.frames[i].originC.y - biffContext.mainInfo.clipA), img_width, img_height);
                  }
                  else
                  {
                     docext.snbd_add_fillcolor (biffContext.mainInfo.stream, Color.white.hashCode());
                     docext.snbd_add_image (biffContext.mainInfo.stream, biffContext.rowsInfo[page].bytes, biffContext.rowsInfo[page].length, 0, 0, biffContext.mainInfo.indexC, docext.SNBDDOC_IMAGE, 0);
                     docext.snbd_draw_bitmap (biffContext.mainInfo.stream, (float)((biffContext.mainInfo.boxInfo.left + biffContext.frames[i].originC.x) * 72.0 / biffContext.mainInfo.indexB), 
                                          (float)((biffContext.mainInfo.boxInfo.top + biffContext.frames[i].originC.y - biffContext.mainInfo.clipA)* 72.0 / biffContext.mainInfo.indexB), 
                                          (float)(img_width * 72.0 / biffContext.mainInfo.indexB), (float)(img_height * 72.0 / biffContext.mainInfo.indexB));
                  }
               }
            }
         }
      }
      else if ((6 == biffContext.tableInfo.right) || (2 == biffContext.tableInfo.right))
      {
         i = biffContext.countU;
      }
      else if ((30 == biffContext.tableInfo.right) && (1 == biffContext.mainInfo.styleB))
      {
         for (i = 0; i < biffContext.countV; i++)
         {
            if ((biffContext.frames[i].countA & 0xff) == biffContext.countW)
            {
               // anchors count from the cell grid, which starts at the left and top margins
               Rectangle extents = new Rectangle();
               extents.x = biffContext.mainInfo.boxInfo.left + biffContext.frames[i].originC.x;
               extents.y = biffContext.mainInfo.boxInfo.top + biffContext.frames[i].originC.y - biffContext.mainInfo.clipA;
               extents.width = extents.x + biffContext.frames[i].originB.x;
               extents.height = extents.y + biffContext.frames[i].originB.y;

               if (0 == (biffContext.frames[i].indexB & 1))
                  drawObject (biffContext, biffContext.mainInfo.graphics, biffContext.frames[i], extents, biffContext.mainInfo.indexB);
            }
         }
      }
		
      return 0;
   }
	   
   private static int advanceRows (DocumentContext biffContext, int tgtRow)
   {
      int i;
      int tStatus = 0;

      for (i = biffContext.mainInfo.posA; i < tgtRow; i++)
      {
         if ((i < 0) || (i >= biffContext.tabStops.length) || (0 == biffContext.tabStops[i]))
            biffContext.mainInfo.pointB.y += biffContext.mainInfo.posC;
         else
            biffContext.mainInfo.pointB.y += biffContext.tabStops[i];
      }
      if ((tgtRow < 0) || (tgtRow >= biffContext.tabStops.length) || (0 == biffContext.tabStops[tgtRow]))
         biffContext.mainInfo.posD = biffContext.mainInfo.posC;
      else
         biffContext.mainInfo.posD = biffContext.tabStops[tgtRow];

      if (tgtRow != biffContext.mainInfo.posA)
      {
         // a new row starts at its first column
         biffContext.mainInfo.pointB.x = 0;
         biffContext.mainInfo.posB = 0;
      }
      biffContext.mainInfo.posA = tgtRow;
      // the lowest row holding a cell bounds the sheet's height when it is paginated
      if (tgtRow > biffContext.mainInfo.lastRow)
         biffContext.mainInfo.lastRow = tgtRow;
      if (1 == biffContext.mainInfo.styleB)
      {
         if (biffContext.mainInfo.zoomB == biffContext.mainInfo.scrollB)
         {
            if ((biffContext.mainInfo.pointB.y + biffContext.mainInfo.boxInfo.top) >= (biffContext.mainInfo.pointA.y - biffContext.mainInfo.boxInfo.bottom))
            {
               biffContext.mainInfo.pointB.y = 0;
               tStatus = 100;
            }
         }
      }
      else if (0 == biffContext.mainInfo.styleC)
      {
         if ((biffContext.mainInfo.pointB.y + biffContext.mainInfo.boxInfo.top) >= (biffContext.mainInfo.pointA.y - biffContext.mainInfo.boxInfo.bottom))
         {
            biffContext.mainInfo.zoomB++;
            biffContext.mainInfo.pointB.y = 0;
            if (biffContext.mainInfo.zoomB == biffContext.mainInfo.scrollB)
               biffContext.mainInfo.styleB = 1;
         }
      }

      return(tStatus);
   }

   private static int processCellRecord (DocumentContext biffContext, int tmp_p, int what)
   {
      int tStatus = 0;
      int i;
      int innerI;
      int h,g,j;
      int curRowHeight;

      StreamInfo exlData = new StreamInfo();

      tmp_p+=2;

      exlData.valueA = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      exlData.valueB = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      exlData.valueC = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      // the low word of the cached result comes first; formatCellValue takes longA as the high word
      exlData.longB = readLeInt (biffContext.bodyBytes, tmp_p);
      tmp_p+=4;
      exlData.longA = readLeInt (biffContext.bodyBytes, tmp_p);
      tmp_p+=4;
      exlData.valueD = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;

      if (biffContext.debug)
      {
         moveToRow (biffContext, exlData.valueA);
      }
      else
      {
         tStatus = advanceRows (biffContext, exlData.valueA);
      }

      if (((false == biffContext.debug) || (exlData.valueA == biffContext.mainInfo.posA)) && (100 != tStatus))
      {
         if (biffContext.debug)
         {
            while (biffContext.mainInfo.posB < exlData.valueB)
            {
               advanceX (biffContext);
               (biffContext.mainInfo.posB)++;
            }
         }
         else
         {
            // set the new column
            biffContext.mainInfo.pointB.x = 0;
            for (i = 0; (i < exlData.valueB) && (i < biffContext.boundsInfo.length); i++)
            {
               biffContext.mainInfo.pointB.x += columnsWidth(biffContext, i, i + 1);
            }
            (biffContext.mainInfo.posB) = exlData.valueB;
         }

         curRowHeight = currentColumnWidth (biffContext);
         h = biffContext.mainInfo.posB;
         g = biffContext.mainInfo.posA;
         j = biffContext.mainInfo.posD;
            
         if ((1 == biffContext.mainInfo.styleB) && (0 < curRowHeight))
         {
            // see if the cell is merged with others
            i = 0;
            innerI = 0;
            while ((0 == i) && (innerI < biffContext.countS))
            {
               if ((biffContext.namesInfo[innerI].countA == biffContext.mainInfo.posA) && (biffContext.namesInfo[innerI].countC == biffContext.mainInfo.posB))
               {
                  i = 1;
                  break;
               }
               innerI++;
            }

            if (1 == i)
            {
               while (biffContext.mainInfo.posB < biffContext.namesInfo[innerI].countD)      // in columns?
               {
                  biffContext.mainInfo.posB++;
                  curRowHeight += currentColumnWidth (biffContext);
               }
               while (biffContext.mainInfo.posA < biffContext.namesInfo[innerI].countB)      // in rows?
               {
                  biffContext.mainInfo.posA++;
                  biffContext.mainInfo.posD += j;
               }
            }
            biffContext.mainInfo.sizeB = curRowHeight;
            biffContext.mainInfo.clipC = getCellRightEdge (biffContext);
            // draw
            formatCellValue (biffContext, exlData, what);

            if (1 == i)
               biffContext.namesInfo[innerI].countD = biffContext.mainInfo.posB;

            // restore the saved position
            biffContext.mainInfo.posB = h;
            biffContext.mainInfo.posA = g;
            biffContext.mainInfo.posD = j;
         }

         biffContext.mainInfo.posD = j;  // restore the row height
               
         advanceX (biffContext);

         // posB follows pointB.x, which advanceX moved to the next column, so that a record
         // positioned relative to them (MULRK, LABELSST) starts in its own column
         (biffContext.mainInfo.posB)++;

         if (biffContext.mainInfo.posB > biffContext.sizeInfo.unitB)
            biffContext.sizeInfo.unitB = (short)biffContext.mainInfo.posB;
      }
      return(tStatus);
   } // processCellRecord()

   private static int processFormulaRecord (DocumentContext biffContext, int tmp_p)
   {
      int tStatus = 0;
      int i,ct;
      int innerI;
      int h,g,j;
      int curRowHeight;
      short fmla_len;
      int tmp_p2;
      int tmp_end;

      short origHcell = (short)biffContext.mainInfo.posB;

      fmla_len = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      tmp_p2 = tmp_p+fmla_len;
      tmp_end = tmp_p+fmla_len;

      TrackInfo trkdata = new TrackInfo();

      //--- Grab the cell ---
      trkdata.kindA = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      trkdata.kindB = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      trkdata.kindC = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      trkdata.value = readLeInt (biffContext.bodyBytes, tmp_p);
      tmp_p+=4;

      if (biffContext.debug)
      {
         moveToRow (biffContext, trkdata.kindA);
      }
      else
      {
         tStatus = advanceRows (biffContext, trkdata.kindA);
      }

      if (((false == biffContext.debug) || (trkdata.kindA == biffContext.mainInfo.posA)) && (100 != tStatus))
      {
         if (biffContext.debug)
         {
            while (biffContext.mainInfo.posB < trkdata.kindB)
            {
               advanceX (biffContext);
               (biffContext.mainInfo.posB)++;
            }
         }
         else
         {
            // set the new column
            biffContext.mainInfo.pointB.x = 0;
            for (i = 0; (i < trkdata.kindB) && (i < biffContext.boundsInfo.length); i++)
            {
               biffContext.mainInfo.pointB.x += columnsWidth(biffContext, i, i + 1);
            }
            (biffContext.mainInfo.posB) = trkdata.kindB;
         }

         curRowHeight = currentColumnWidth (biffContext);
         h = biffContext.mainInfo.posB;
         g = biffContext.mainInfo.posA;
         j = biffContext.mainInfo.posD;
            
         if ((1 == biffContext.mainInfo.styleB) && (0 < curRowHeight))
         {
            // see if the cell is merged with others
            i = 0;
            innerI = 0;
            while ((0 == i) && (innerI < biffContext.countS))
            {
               if ((biffContext.namesInfo[innerI].countA == biffContext.mainInfo.posA) && (biffContext.namesInfo[innerI].countC == biffContext.mainInfo.posB))
               {
                  i = 1;
                  break;
               }
               innerI++;
            }

            if (1 == i)
            {
               while (biffContext.mainInfo.posB < biffContext.namesInfo[innerI].countD)      // in columns?
               {
                  biffContext.mainInfo.posB++;
                  curRowHeight += currentColumnWidth (biffContext);
               }
               while (biffContext.mainInfo.posA < biffContext.namesInfo[innerI].countB)      // in rows?
               {
                  biffContext.mainInfo.posA++;
                  biffContext.mainInfo.posD += j;
               }
            }
            else 
            {
               if ((trkdata.kindC >= 0) && (trkdata.kindC < biffContext.linesInfo.length) &&
                   (0x06 == (biffContext.linesInfo[trkdata.kindC].attributes[2] & 0x7)))
               {
                  // widen the cell up to the last column of the following 0xBE record
                  if (0xBE == readLeShort (biffContext.bodyBytes, tmp_p2))
                  {
                     int len;

                     tmp_p2+= 2;
                     len = readLeShort (biffContext.bodyBytes, tmp_p2);
                     ct = readLeShort (biffContext.bodyBytes, tmp_p2+len);

                     while ((biffContext.mainInfo.posB < ct) && (curRowHeight < biffContext.mainInfo.pointA.x))
                     {
                        biffContext.mainInfo.posB++;
                        curRowHeight += currentColumnWidth (biffContext);
                     }
                  }
               }
               else if ((tmp_p2 < tmp_end) && (0x201 != readLeShort (biffContext.bodyBytes, tmp_p2)) && 
                        (0xBE != readLeShort (biffContext.bodyBytes, tmp_p2)) &&
                        (biffContext.mainInfo.posA == readLeShort (biffContext.bodyBytes, tmp_p2+4)) &&
                        (((biffContext.mainInfo.posB + 1) == readLeShort (biffContext.bodyBytes, tmp_p2+6))))
               {
                  // the next record is a cell in the adjacent column of this row
                  biffContext.mainInfo.nextCellOccupied = 1;
               }
            }
            biffContext.mainInfo.sizeB = curRowHeight;
            biffContext.mainInfo.clipC = getCellRightEdge (biffContext);
            // draw
            tStatus = drawCell (biffContext, trkdata);

            if (1 == i)
               biffContext.namesInfo[innerI].countD = biffContext.mainInfo.posB;

            // restore the saved position
            biffContext.mainInfo.posB = h;
            biffContext.mainInfo.posA = g;
            biffContext.mainInfo.posD = j;
         }

         advanceX (biffContext);

         // posB follows pointB.x, which advanceX moved to the next column, so that a record
         // positioned relative to them (MULRK, LABELSST) starts in its own column
         (biffContext.mainInfo.posB)++;

         if (biffContext.mainInfo.posB > biffContext.sizeInfo.unitB)
            biffContext.sizeInfo.unitB = (short)biffContext.mainInfo.posB;
      }
      return(tStatus);
   } // processFormulaRecord

   private static int processNumberRecord (DocumentContext biffContext, int tmp_p)
   {
      int tStatus = 0;
      int i;
      int high, low;

      tmp_p += 2;
      Scale trkdata = new Scale();
      trkdata.unitA = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p += 2;
      trkdata.unitB = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p += 2;
      trkdata.unitC = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p += 2;
      low = readLeInt (biffContext.bodyBytes, tmp_p);
      tmp_p += 4;
      high = readLeInt (biffContext.bodyBytes, tmp_p);

      if (biffContext.debug)
        moveToRow (biffContext, trkdata.unitA);
      else
        tStatus = advanceRows (biffContext, trkdata.unitA);

      if (((!biffContext.debug) || (trkdata.unitA == biffContext.mainInfo.posA)) && (100 != tStatus))
      {
         int val_sgn;
         int current;
         double exp_result;
         double sig_high;
         double sig_low;

         // decode the IEEE double from its two 32-bit words
         if ((high & 0x80000000) != 0)
            val_sgn = -1;
         else
            val_sgn = 1;

         current = high & 0x7fffffff;
         exp_result = Math.pow (2.0, (current >> 20) - 1023);

         sig_high = current & 0xfffff;
         for (i=0; i<20; i++)
            sig_high /= 2.0;

         sig_low = low >> 1 & 0x7fffffff;
         for (i=0; i<51; i++)
            sig_low /= 2.0;

         trkdata.factor = exp_result * (sig_high + 1.0) * (double) val_sgn; /* 1.0 adds the implicit bit */
         trkdata.factor += exp_result * sig_low * val_sgn;

         if (biffContext.debug)
         {
            while (biffContext.mainInfo.posB < trkdata.unitB)
            {
               advanceX (biffContext);
               (biffContext.mainInfo.posB)++;
            }
         }
         else
         {
            // set the new column
            biffContext.mainInfo.pointB.x = 0;
            for (i = 0; (i < trkdata.unitB) && (i < biffContext.boundsInfo.length); i++)
               biffContext.mainInfo.pointB.x += columnsWidth(biffContext, i, i + 1);
            (biffContext.mainInfo.posB) = trkdata.unitB;
         }

         // --- Display a cell ---
         if ((1 == biffContext.mainInfo.styleB) && (0 < currentColumnWidth (biffContext)))
            tStatus = drawCell (biffContext, trkdata);

         advanceX (biffContext);
      
         // posB follows pointB.x, which advanceX moved to the next column, so that a record
         // positioned relative to them (MULRK, LABELSST) starts in its own column
         (biffContext.mainInfo.posB)++;

         if (biffContext.mainInfo.posB > biffContext.sizeInfo.unitB)
            biffContext.sizeInfo.unitB = (short)biffContext.mainInfo.posB;
      }

      return(tStatus);
   } // processNumberRecord()

   // draws a run of cells that share one record
   private static int processBlankCells (DocumentContext biffContext, int tmp_p)
   {
      int tStatus = 0;
      int ct;
      TrackInfo trkdata = new TrackInfo();
      short last_cell;

      ct = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      last_cell = readLeShort (biffContext.bodyBytes, tmp_p+ct-2);

      trkdata.kindA = readLeShort (biffContext.bodyBytes, tmp_p);
      tmp_p+=2;
      trkdata.kindB = (short)(readLeShort (biffContext.bodyBytes, tmp_p) & 0x7FFF);
      tmp_p+=2;

      if (biffContext.debug)
      {
         moveToRow (biffContext, trkdata.kindA);
      }
      else
      {
         tStatus = advanceRows (biffContext, trkdata.kindA);
      }

      if (((false == biffContext.debug) || (trkdata.kindA == biffContext.mainInfo.posA)) && (100 != tStatus))
      {
         while ((biffContext.mainInfo.posB != trkdata.kindB) &&
                (biffContext.mainInfo.posB < trkdata.kindB) &&
                (biffContext.mainInfo.posB <= last_cell))
         {
            advanceX (biffContext);
            (biffContext.mainInfo.posB)++;
         }

         while (biffContext.mainInfo.posB <= last_cell)
         {
            trkdata.kindC = readLeShort (biffContext.bodyBytes, tmp_p);
            tmp_p+=2;
            trkdata.value = readLeInt (biffContext.bodyBytes, tmp_p);
            tmp_p+=4;
            if ((1 == biffContext.mainInfo.styleB) && (0 < currentColumnWidth (biffContext)))
            {
               biffContext.mainInfo.sizeB = currentColumnWidth (biffContext);
               biffContext.mainInfo.clipC = getCellRightEdge (biffContext);
               tStatus = drawCell (biffContext, trkdata);
            }

            advanceX (biffContext);
            (biffContext.mainInfo.posB)++;
         }
      }
      return(tStatus);
   }

	/**
	 * This method reads in the specified shared string cell record and, on
	 * the drawing pass, draws the referenced string into the cell. Merged
	 * ranges and cells that spill over their right neighbour are taken into
	 * account.
	 * @param ctx The DocumentContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param ofs The input offset from where to read the record in the BIFF
	 * file.
	 * @param limit The end offset of the records in the BIFF file.
	 * @return The result of drawing the cell, or 0 if nothing was drawn.
	 */
	private static int readLabelCell(DocumentContext ctx, int ofs, int limit) {
		int ofs2 = 0;
		short i2 = (short)ctx.mainInfo.posB;
		int fnd = 0, i = 0, hit = 0;
		Tag tag;
		short st;
		int next;
		int ht;
		tag = new Tag();
		st = readLeShort(ctx.bodyBytes, ofs);
		ofs += 2;
		// offset of the record that follows this one
		next = ofs + st;
		tag.kindA = (short)(readLeShort(ctx.bodyBytes, ofs) & 32767);
		ofs += 2;
		tag.kindB = (short)(readLeShort(ctx.bodyBytes, ofs) & 32767);
		ofs += 2;
		tag.kindC = (short)(readLeShort(ctx.bodyBytes, ofs) & 32767);
		ofs += 2;
		tag.value = readLeInt(ctx.bodyBytes, ofs) & 2147483647;
		ofs += 4;
		// 100: the page is full, as in the other cell readers
		ofs2 = advanceRows(ctx, tag.kindA);
		if (100 == ofs2)
			return ofs2;
		if (ctx.mainInfo.posA >= ctx.tabStops.length || 0 == ctx.tabStops[ctx.mainInfo.posA])
			ctx.mainInfo.posD = ctx.mainInfo.posC;
		else
			ctx.mainInfo.posD = ctx.tabStops[ctx.mainInfo.posA];
		if (tag.kindA == ctx.mainInfo.posA) {
			while (ctx.mainInfo.posB < tag.kindB) {
				advanceX(ctx);
				ctx.mainInfo.posB++;
			}
			ht = currentColumnWidth(ctx);
			int y2 = ctx.mainInfo.posD;
			int hc = ctx.mainInfo.posB;
			int j2 = ctx.mainInfo.posA;
			if (1 == ctx.mainInfo.styleB && 0 < ht) {
				if (null != ctx.namesInfo) {
					for (i = 0; 0 == fnd && i < ctx.countS; i++) {
						if (ctx.namesInfo[i].countA == ctx.mainInfo.posA
								&& ctx.namesInfo[i].countC <= ctx.mainInfo.posB
								&& ctx.namesInfo[i].countD >= ctx.mainInfo.posB) {
							fnd = 1;
							if (ctx.namesInfo[i].countE > 0)
								hit = 1;
							break;
						}
					}
				}
				if (1 == fnd) {
					while (ctx.mainInfo.posB < ctx.namesInfo[i].countD) {
						ctx.mainInfo.posB++;
						ht += currentColumnWidth(ctx);
					}
					while (ctx.mainInfo.posA < ctx.namesInfo[i].countB
							&& ctx.mainInfo.posA + 1 < ctx.tabStops.length) {
						ctx.mainInfo.posA++;
						if (0 != ctx.tabStops[ctx.mainInfo.posA])
							ctx.mainInfo.posD += ctx.tabStops[ctx.mainInfo.posA];
						else
							ctx.mainInfo.posD += ctx.mainInfo.posC;
					}
				} else
				if (centersAcross(ctx, tag.kindC)) {
					if (190 == readLeShort(ctx.bodyBytes, next)) {
						next += 2;
						st = readLeShort(ctx.bodyBytes, next);
						i2 = readLeShort(ctx.bodyBytes, next + st);
						while (ctx.mainInfo.posB < i2 && ht < ctx.mainInfo.pointA.x) {
							ctx.mainInfo.posB++;
							ht += currentColumnWidth(ctx);
						}
					}
				} else {
					if (next < limit &&
						513 != readLeShort(ctx.bodyBytes, next) &&
						190 != readLeShort(ctx.bodyBytes, next) &&
						ctx.mainInfo.posA ==
							readLeShort(ctx.bodyBytes, next + 4) &&
						ctx.mainInfo.posB + 1 ==
							readLeShort(ctx.bodyBytes, next + 6))
						ctx.mainInfo.spillsRight = 1;
				}
				ctx.mainInfo.sizeB = ht;
				ctx.mainInfo.clipC = getCellRightEdge(ctx);
				if (0 == hit && hasString(ctx, tag.value))
					ofs2 = drawWrappedText(ctx, tag, ctx.extInfo.rows[tag.value]);
				if (1 == fnd)
					ctx.namesInfo[i].countE = ctx.mainInfo.posB;
				if (centersAcross(ctx, tag.kindC))
					for (int v1 = hc; v1 <= i2 && v1 < ctx.rawBytes.length; v1++)
						ctx.rawBytes[v1] = 1;
				ctx.mainInfo.posB = hc;
				ctx.mainInfo.posA = j2;
			}
			if (1 == fnd)
				ctx.mainInfo.posD = y2;
			advanceX(ctx);
			// posB follows pointB.x to the next column, as in the other cell readers
			ctx.mainInfo.posB++;
			if (ctx.mainInfo.posB > ctx.sizeInfo.unitB)
				ctx.sizeInfo.unitB = (short)ctx.mainInfo.posB;
		}
		return ofs2;
	}

	/**
	 * This method reads in the specified shared string cell record, moving
	 * the horizontal position to the cell's column first, and draws the
	 * referenced string on the drawing pass.
	 * @param ctx The DocumentContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param ofs The input offset from where to read the record in the BIFF
	 * file.
	 * @param limit The end offset of the records in the BIFF file.
	 * @return The result of preparing the row or of drawing the cell.
	 */
	private static int readNumberCell(DocumentContext ctx, int ofs, int limit) {
		int ofs2;
		int fnd = 0, i = 0;
		short i2;
		Tag tag;
		short st;
		int next;
		int ht;
		tag = new Tag();
		st = readLeShort(ctx.bodyBytes, ofs);
		ofs += 2;
		// offset of the record that follows this one
		next = ofs + st;
		tag.kindA = readLeShort(ctx.bodyBytes, ofs);
		ofs += 2;
		tag.kindB = readLeShort(ctx.bodyBytes, ofs);
		ofs += 2;
		tag.kindC = readLeShort(ctx.bodyBytes, ofs);
		ofs += 2;
		tag.value = readLeInt(ctx.bodyBytes, ofs);
		ofs += 4;
		i2 = tag.kindB;
		ctx.mainInfo.posB = 0;
		ctx.mainInfo.pointB.x = 0;
		for (i = 0; i < tag.kindB; i++) {
			ctx.mainInfo.pointB.x += currentColumnWidth(ctx);
			ctx.mainInfo.posB++;
		}
		ofs2 = advanceRows(ctx, tag.kindA);
		ht = currentColumnWidth(ctx);
		if (0 >= ht || 100 == ofs2)
			return ofs2;
		int j2 = ctx.mainInfo.posB;
		int j4 = ctx.mainInfo.posA;
		if (null != ctx.namesInfo)
			for (i = 0; 0 == fnd && i < ctx.countS; i++) {
				if (ctx.namesInfo[i].countA == ctx.mainInfo.posA
						&& ctx.namesInfo[i].countC == ctx.mainInfo.posB) {
					fnd = 1;
					break;
				}
			}
		if (1 == fnd) {
			while (ctx.mainInfo.posB < ctx.namesInfo[i].countD) {
				ctx.mainInfo.posB++;
				ht += currentColumnWidth(ctx);
			}
			while (ctx.mainInfo.posA < ctx.namesInfo[i].countB
					&& ctx.mainInfo.posA + 1 < ctx.tabStops.length) {
				ctx.mainInfo.posA++;
				if (0 != ctx.tabStops[ctx.mainInfo.posA])
					ctx.mainInfo.posD += ctx.tabStops[ctx.mainInfo.posA];
				else
					ctx.mainInfo.posD += ctx.mainInfo.posC;
			}
		} else
		if (centersAcross(ctx, tag.kindC)) {
			if (190 == readLeShort(ctx.bodyBytes, next)) {
				next += 2;
				st = readLeShort(ctx.bodyBytes, next);
				i2 = readLeShort(ctx.bodyBytes, next + st);
				while (ctx.mainInfo.posB < i2 && ht < ctx.mainInfo.pointA.x) {
					ctx.mainInfo.posB++;
					ht += currentColumnWidth(ctx);
				}
			}
		} else {
			if (next < limit &&
				513 != readLeShort(ctx.bodyBytes, next) &&
				190 != readLeShort(ctx.bodyBytes, next) &&
				ctx.mainInfo.posA ==
					readLeShort(ctx.bodyBytes, next + 4) &&
				ctx.mainInfo.posB + 1 ==
					readLeShort(ctx.bodyBytes, next + 6))
				ctx.mainInfo.spillsRight = 1;
		}
		ctx.mainInfo.sizeB = ht;
		ctx.mainInfo.clipC = getCellRightEdge(ctx);
		if (1 == ctx.mainInfo.styleB && hasString(ctx, tag.value))
			ofs2 = drawWrappedText(ctx, tag, ctx.extInfo.rows[tag.value]);
		if (1 == fnd)
			ctx.namesInfo[i].countE = ctx.mainInfo.posB;
		if (centersAcross(ctx, tag.kindC))
			for (int v1 = j2; v1 <= i2 && v1 < ctx.rawBytes.length; v1++)
				ctx.rawBytes[v1] = 1;
		ctx.mainInfo.posB = j2;
		ctx.mainInfo.posA = j4;
		return ofs2;
	}

	/**
	 * This method reads in the specified string cell record, copies the
	 * string out of the record and draws it on the drawing pass.
	 * @param ctx The DocumentContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param ofs The input offset from where to read the record in the BIFF
	 * file.
	 * @param limit The end offset of the records in the BIFF file.
	 * @return The result of preparing the row or of drawing the cell.
	 */
	private static int readStringCell(DocumentContext ctx, int ofs, int limit) {
		int ofs2;
		short i2 = (short)ctx.mainInfo.posB;
		int fnd = 0, i = 0;
		Tag tag;
		short st;
		int next;
		int ht;
		CellRow row;
		tag = new Tag();
		ctx.mainInfo.merged = false;
		st = readLeShort(ctx.bodyBytes, ofs);
		ofs += 2;
		// offset of the record that follows this one
		next = ofs + st;
		tag.kindA = readLeShort(ctx.bodyBytes, ofs);
		ofs += 2;
		tag.kindB = readLeShort(ctx.bodyBytes, ofs);
		ofs += 2;
		tag.kindC = readLeShort(ctx.bodyBytes, ofs);
		ofs += 2;
		ofs2 = 0;
		if (ctx.debug)
			advanceRows(ctx, tag.kindA);
		else
			ofs2 = advanceRows(ctx, tag.kindA);
		if ((ctx.debug && tag.kindA != ctx.mainInfo.posA) || 100 == ofs2)
			return ofs2;
		row = new CellRow();
		row.text = new char[2048];
		if (ctx.debug)
			while (ctx.mainInfo.posB < tag.kindB) {
				advanceX(ctx);
				ctx.mainInfo.posB++;
			}
		else {
			ctx.mainInfo.pointB.x = 0;
			for (i = 0; i < tag.kindB; i++)
				ctx.mainInfo.pointB.x += columnsWidth(ctx, i, i + 1);
			ctx.mainInfo.posB = tag.kindB;
		}
		ht = currentColumnWidth(ctx);
		if (1 == ctx.mainInfo.styleB && 0 < ht) {
			int j2 = ctx.mainInfo.posB;
			int j4 = ctx.mainInfo.posA;
			int y2 = ctx.mainInfo.posD;
			for (i = 0; 0 == fnd && i < ctx.countS; i++) {
				if (ctx.namesInfo[i].countA == ctx.mainInfo.posA
						&& ctx.namesInfo[i].countC == ctx.mainInfo.posB) {
					fnd = 1;
					break;
				}
			}
			if (1 == fnd) {
				while (ctx.mainInfo.posB < ctx.namesInfo[i].countD) {
					ctx.mainInfo.posB++;
					ht += currentColumnWidth(ctx);
				}
				while (ctx.mainInfo.posA < ctx.namesInfo[i].countB
						&& ctx.mainInfo.posA + 1 < ctx.tabStops.length) {
					ctx.mainInfo.posA++;
					if (0 != ctx.tabStops[ctx.mainInfo.posA])
						ctx.mainInfo.posD += ctx.tabStops[ctx.mainInfo.posA];
					else
						ctx.mainInfo.posD += ctx.mainInfo.posC;
				}
			} else
			if (190 == readLeShort(ctx.bodyBytes, next)) {
				next += 2;
				st = readLeShort(ctx.bodyBytes, next);
				i2 = readLeShort(ctx.bodyBytes, next + st);
				while (ctx.mainInfo.posB < i2 && ht < ctx.mainInfo.pointA.x) {
					ctx.mainInfo.posB++;
					ht += currentColumnWidth(ctx);
				}
			}
			ctx.mainInfo.sizeB = ht;
			ctx.mainInfo.clipC = getCellRightEdge(ctx);
			row.span = (short)(ctx.bodyBytes[ofs] & 255);
			ofs++;
			if (!ctx.debug)
				ofs++;
			row.kind = (byte)(ctx.bodyBytes[ofs] & 1);
			row.spans = null;
			row.width = 0;
			ofs++;
			int k = row.span;
			if (0 != row.kind)
				k *= 2;
			if (k > ctx.bodyBytes.length - ofs)
				k = ctx.bodyBytes.length - ofs;
			for (int n = 0; n < k; n++)
				row.text[n] = (char)(ctx.bodyBytes[ofs + n] & 255);
			row.text[k] = 0;
			ofs += k;
			ofs2 = drawWrappedText(ctx, tag, row);
			if (1 == fnd) {
				ctx.namesInfo[i].countE = ctx.mainInfo.posB;
				ctx.mainInfo.merged = true;
			}
			if (centersAcross(ctx, tag.kindC))
				for (int v1 = j2; v1 <= i2 && v1 < ctx.rawBytes.length; v1++)
					ctx.rawBytes[v1] = 1;
			ctx.mainInfo.posB = j2;
			ctx.mainInfo.posA = j4;
			if (1 == fnd)
				ctx.mainInfo.posD = y2;
		}
		row.text = null;
		row = null;
		advanceX(ctx);
		// posB follows pointB.x to the next column, as in the other cell readers
		ctx.mainInfo.posB++;
		if (ctx.mainInfo.posB > ctx.sizeInfo.unitB)
			ctx.sizeInfo.unitB = (short)ctx.mainInfo.posB;
		return ofs2;
	}

	/**
	 * This method reads in a single cell record holding a row, a column and
	 * a format index, and draws the borders of that cell on the drawing pass.
	 * @param ctx The DocumentContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param ofs The input offset from where to read the record in the BIFF
	 * file.
	 * @return Always 0.
	 */
	private static int readMergeRecord(DocumentContext ctx, int ofs) {
		int ofs2;
		short kA;
		short kB;
		short kI;
		ofs2 = 0;
		ofs += 2;
		kA = readLeShort(ctx.bodyBytes, ofs);
		ofs += 2;
		kB = readLeShort(ctx.bodyBytes, ofs);
		ofs += 2;
		kI = readLeShort(ctx.bodyBytes, ofs);
		ofs2 = advanceRows(ctx, kA);
		if (100 == ofs2)
			return ofs2;
		if (kA == ctx.mainInfo.posA) {
			while (ctx.mainInfo.posB < kB) {
				advanceX(ctx);
				ctx.mainInfo.posB++;
			}
			ctx.mainInfo.sizeB = currentColumnWidth(ctx);
			if (0 < ctx.mainInfo.sizeB && 1 == ctx.mainInfo.styleB)
				drawCellBorders(ctx, kI);
			advanceX(ctx);
			// posB follows pointB.x to the next column, as in the other cell readers
			ctx.mainInfo.posB++;
			if (ctx.mainInfo.posB > ctx.sizeInfo.unitB)
				ctx.sizeInfo.unitB = (short)ctx.mainInfo.posB;
		}
		return ofs2;
	}

	/**
	 * This method reads in the specified mulblank record and draws the
	 * borders of every cell in its column range on the drawing pass.
	 * @param ctx The DocumentContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param ofs The input offset from where to read the record in the BIFF
	 * file.
	 * @return Always 0.
	 */
	private static int readMulBlankRecord(DocumentContext ctx, int ofs) {
		int ofs2;
		short len;
		short kA;
		short kB;
		short kL;
		short col;
		XfEntry cel;
		int last;
		ofs2 = 0;
		len = readLeShort(ctx.bodyBytes, ofs);
		// end of the format indexes of the range
		last = ofs + len;
		// first and last column of the range
		kB = readLeShort(ctx.bodyBytes, ofs + 4);
		kL = readLeShort(ctx.bodyBytes, ofs + len);
		ofs += 2;
		kA = readLeShort(ctx.bodyBytes, ofs);
		ofs += 4;
		ofs2 = advanceRows(ctx, kA);
		if (100 == ofs2)
			return ofs2;
		if (kA == ctx.mainInfo.posA) {
			while (ctx.mainInfo.posB < kB) {
				advanceX(ctx);
				ctx.mainInfo.posB++;
			}
			while (ctx.mainInfo.posB <= kL && ofs < last) {
				col = readLeShort(ctx.bodyBytes, ofs);
				ofs += 2;
				cel = 0 <= col && col < ctx.sizeA ? ctx.linesInfo[col] : null;
				ctx.mainInfo.sizeB = currentColumnWidth(ctx);
				if (null != cel && 0 == (cel.attributes[0] & 2)
					&& 1 == ctx.mainInfo.styleB && 0 < ctx.mainInfo.sizeB)
					drawCellBorders(ctx, col);
				ctx.mainInfo.pointB.x += ctx.mainInfo.sizeB;
				ctx.mainInfo.posB++;
			}
		}
		return ofs2;
	}

	/**
	 * This method will iterate over the records being read in the BIFF file
	 * and process them. It keeps track of the position in the biff stream.
	 * @param ctx The DocumentContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param start The starting offset in bytes of the records in the BIFF
	 * file.
	 * @param length The length in bytes of the records in the BIFF file.
	 * @return 1 if a cell with content was processed, 0 if none was, or a
	 * negative error code.
	 */
	private static int processRecordRange(DocumentContext ctx, int start, int length) {
		int found = 0, ofs = start;
		int limit2 = start + length;
		int data = 0;
		for (int i = 0; i < ctx.rawBytes.length; i++)
			ctx.rawBytes[i] = 0;
		while (ofs < limit2) {
			ctx.mainInfo.spillsRight = 0;
			short opcode = readLeShort(ctx.bodyBytes, ofs);
			ofs += 2;
			short limit = (short)(2 + (readLeShort(ctx.bodyBytes, ofs) & 32767));
			switch (opcode) {
				case 6:
				case 1030:
					data = processCellRecord(ctx, ofs, ofs + limit);
					if (0 > data)
						return data;
					ofs += limit;
					found = 1;
					continue;
				case 126:
				case 638:
					data = processFormulaRecord(ctx, ofs);
					if (0 > data)
						return data;
					ofs += limit;
					found = 1;
					continue;
				case 188:
				case 519:
				case 545:
				case 1212:
					ofs += limit;
					continue;
				case 189:
					data = processBlankCells(ctx, ofs);
					if (0 > data)
						return data;
					ofs += limit;
					if (ctx.mainInfo.posB > ctx.sizeInfo.unitB)
						ctx.sizeInfo.unitB = (short)ctx.mainInfo.posB;
					found = 1;
					continue;
				case 190:
					data = readMulBlankRecord(ctx, ofs);
					if (0 > data)
						return data;
					ofs += limit;
					continue;
				case 215:
					ofs = limit2;
					continue;
				case 253:
					data = readLabelCell(ctx, ofs, limit2);
					if (0 > data)
						return data;
					ofs += limit;
					found = 1;
					continue;
				case 513:
					data = readMergeRecord(ctx, ofs);
					if (0 > data)
						return data;
					ofs += limit;
					continue;
				case 515:
					data = processNumberRecord(ctx, ofs);
					if (0 > data)
						return data;
					ofs += limit;
					found = 1;
					continue;
				case 516:
					data = readStringCell(ctx, ofs, limit2);
					if (0 > data)
						return data;
					ofs += limit;
					found = 1;
					continue;
				case 520:
					ofs = limit2;
					continue;
				default:
					ofs += limit;
					advanceX(ctx);
					ctx.mainInfo.posB++;
					if (ctx.mainInfo.posB > ctx.sizeInfo.unitB)
						ctx.sizeInfo.unitB = (short)ctx.mainInfo.posB;
					continue;
			}
		}
		if (1 == found)
			ctx.mainInfo.lastRow = ctx.mainInfo.posA;
		return found;
	}

	/**
	 * This method reads the row index, the column range and the height of a
	 * row record. The height is converted from twips to pixels and becomes
	 * the current row height; the row is marked hidden if its flags or its
	 * format say so.
	 * @param ctx The DocumentContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param ofs The input offset from where to read the record in the BIFF
	 * file.
	 * @param rowOut The output array where the attributes of the row will be
	 * stored.
	 * @return true if flag bit 0x10 of the record is set
	 */
	private static boolean readCellSpan(DocumentContext ctx, int ofs, ShortGrid[] rowOut) {
		ofs += 2;
		rowOut[0].row = (short)(readLeShort(ctx.bodyBytes, ofs) & 32767);
		ofs += 2;
		rowOut[0].firstColumn = (short)(readLeShort(ctx.bodyBytes, ofs) & 32767);
		ofs += 2;
		rowOut[0].lastColumn = (short)(readLeShort(ctx.bodyBytes, ofs) & 32767);
		ofs += 2;
		rowOut[0].height = (short)(readLeShort(ctx.bodyBytes, ofs) & 32767);

		rowOut[0].height = (short)(rowOut[0].height * ctx.mainInfo.indexB / 1440.0);
		
		ctx.mainInfo.posD = rowOut[0].height;
		ofs += 2;
		ofs += 4;
		byte bt = (byte)(ctx.bodyBytes[ofs] & 255);
		boolean wrap = 0 != (bt & 16);
		rowOut[0].hidden = (short)(32 == (bt & 32) ? 1 : 0);
		boolean vnr = 0 != (bt & 128);
		ofs++;
		ofs++;
		if (vnr) {
			short xKi = (short)(readLeShort(ctx.bodyBytes, ofs) & 4095);
			if (xKi < ctx.sizeA && ctx.linesInfo[xKi].hiddenStyle)
				rowOut[0].hidden = 1;
		}
		ofs++;
		ofs++;
		return wrap;
	}

	/**
	 * This method is called to read in a row record and store the height of
	 * the row, unless the row is hidden. Heights below 10 pixels are
	 * replaced by a sixth of the resolution.
	 * @param ctx The DocumentContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param k The position in the BIFF file where this record is found.
	 * @return 8192 if the row height table was created by this call, else 0.
	 */
	private static int readColumnWidth(DocumentContext ctx, int k) {
		int i = 0;
		for (int j = 0; j < ctx.rawBytes.length; j++)
			ctx.rawBytes[j] = 0;
		if (ctx.tabStops == null) {
			ctx.tabStops = new int[8192];
			for (i = 0; i < 8192; i++)
				ctx.tabStops[i] = 0;
		}
		readLeShort(ctx.bodyBytes, k);
		ShortGrid rowInfo = new ShortGrid();
		ShortGrid[] rowOut = new ShortGrid[1];
		rowOut[0] = rowInfo;
		readCellSpan(ctx, k, rowOut);
		if (10 > rowInfo.height)
			rowInfo.height = (short)(ctx.mainInfo.indexB * 0.16666667);
		if (0 == rowInfo.hidden && rowInfo.row < ctx.tabStops.length)
			ctx.tabStops[rowInfo.row] = rowInfo.height;
		return i;
	}

	private static boolean centersAcross(DocumentContext ctx, int xf) {
		return 0 <= xf && xf < ctx.sizeA
			&& 6 == (ctx.linesInfo[xf].attributes[2] & 7);
	}

	private static boolean hasString(DocumentContext ctx, int idx) {
		return 0 <= idx && idx < ctx.extInfo.rows.length;
	}

	/**
	 * This method reads 1024 bytes at the given offset, takes the offset
	 * stored at byte 18 (for BIFF version 1536) or byte 14 of that block,
	 * and tests whether the record found there is a DBCELL record.
	 * @param ctx The DocumentContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param ofs The offset in the file of the block holding the offset to
	 * test.
	 * @return true if the record at the stored offset is a DBCELL record.
	 */
	private static boolean isDbCellAt(DocumentContext ctx, int ofs) {
		boolean ok1 = false;
		short opcode = 0;
		int jk = 0;
		byte[] buf = new byte[1024];
		office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + ofs, 1024, ctx.pageMap, buf, 0);
		jk = ctx.resolution == 1536 ? 18 : 14;
		ofs = readLeInt(buf, jk);
		office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + ofs, 1024, ctx.pageMap, buf, 0);
		opcode = readLeShort(buf, 0);
		if (215 == opcode)
			ok1 = true;
		return ok1;
	}

   // Reads one DBCELL block: the ROW records it points back to, then the cell records of each row.
   private static int readRecordBlock(DocumentContext ctx, int streamOffset) {
      int blockStart = streamOffset;
      int cellOffset = 0;
      int firstRow = 1;
      int emittedCell = 0;
      int offset = 0;
      short recID = readLeShort(ctx.headerBytes, offset);
      offset += 2;
      if(recID != 215) {
         return -3;
      }
      int rowCount = ((short)(readLeShort(ctx.headerBytes, offset) & 32767) - 4) / 2;
      offset += 2;
      if(rowCount < 0 || offset + 4 + rowCount * 2 > ctx.headerBytes.length) {
         return -3;
      }
      int rowStart = readLeInt(ctx.headerBytes, offset);
      offset += 4;
      short[] cellOffsets = new short[rowCount];

      for(int row = 0; row < rowCount; ++row) {
         cellOffsets[row] = readLeShort(ctx.headerBytes, offset);
         offset += 2;
      }

      int result = office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + blockStart - rowStart, 524288, ctx.pageMap, ctx.bodyBytes, 0);
      int relOffset = 0;
      if(ctx.tabStops == null) {
         ctx.tabStops = new int[500];

         for(result = 0; result < 500; ++result) {
            ctx.tabStops[result] = 0;
         }
      }

      for(int row = 0; row < rowCount; ++row) {
         short rowRecID = (short)(readLeShort(ctx.bodyBytes, relOffset) & 32767);
         relOffset += 2;
         if(rowRecID != 520) {
            return -3;
         }

         short ulRecLen = readLeShort(ctx.bodyBytes, relOffset);
         ShortGrid cell = new ShortGrid();
         ShortGrid[] pCell = new ShortGrid[1];
         pCell[0] = cell;
         boolean fExtBegin = readCellSpan(ctx, relOffset, pCell);
         relOffset += ulRecLen + 2;
         if(1 == firstRow) {
            rowStart = relOffset;
            firstRow = 0;
         }

         if(row == 0) {
            cellOffset = cellOffsets[0];
         } else {
            cellOffset += cellOffsets[row];
         }

         if(0 == ctx.mainInfo.pointB.y && 1 == cell.row && 0 == ctx.mainInfo.posA) {
            containsFormatId(ctx, cell.row);
         } else if(cell.row > ctx.mainInfo.posA + 1 && false == fExtBegin && 0 == pCell[0].hidden) {
            if(0 < ctx.mainInfo.posA) {
               ++ctx.mainInfo.posA;
            }

            containsFormatId(ctx, cell.row);
         }

         if(0 == pCell[0].hidden && cell.row >= 0 && cell.row < ctx.tabStops.length) {
            ctx.tabStops[cell.row] = cell.height;
         }

         ctx.mainInfo.posA = cell.row;
         if(1 != pCell[0].hidden) {
            emittedCell = 1;
            int ulStart = rowStart + cellOffset;
            int done = 0;
            int cellBytes = 0;

            // Sums the sizes of the cell records that follow the row, up to the first other record.
            do {
               if(ulStart < 0 || ulStart + 4 > ctx.bodyBytes.length) {
                  break;
               }

               short cellRecID = (short)(readLeShort(ctx.bodyBytes, ulStart) & 32767);
               short cellRecLen = readLeShort(ctx.bodyBytes, ulStart + 2);
               if(cellRecLen < 0) {
                  break;
               }

               ulStart += 4;
               ulStart += cellRecLen;
               switch(cellRecID) {
               case 6:
               case 126:
               case 188:
               case 189:
               case 253:
               case 515:
               case 516:
               case 517:
               case 519:
               case 638:
               case 1030:
               case 1212:
                  cellBytes += 4 + cellRecLen;
                  break;
               case 190:
               case 513:
               case 545:
                  cellBytes += 4 + cellRecLen;
                  break;
               default:
                  done = 1;
                  break;
               }
            } while(0 == done);

            int runLength;
            if(row < rowCount - 1 && false == fExtBegin) {
               runLength = cellOffsets[row + 1];
               if(cellBytes < runLength) {
                  runLength = cellBytes;
               }
            } else if(false == fExtBegin) {
               runLength = cellBytes;
            } else {
               runLength = 0;
            }

            if(ctx.mainInfo.styleB == 0) {
               result = processRecordRange(ctx, rowStart + cellOffset, runLength);
            } else if(ctx.mainInfo.zoomB == ctx.mainInfo.scrollB) {
               if(ctx.mainInfo.pointB.y + ctx.mainInfo.boxInfo.top >= ctx.mainInfo.pointA.y - ctx.mainInfo.boxInfo.bottom) {
                  return 100;
               }

               result = processRecordRange(ctx, rowStart + cellOffset, runLength);
            } else if(ctx.mainInfo.pointB.y + ctx.mainInfo.boxInfo.top >= ctx.mainInfo.pointA.y - ctx.mainInfo.boxInfo.bottom) {
               ++ctx.mainInfo.zoomB;
               ctx.mainInfo.pointB.y = 0;
               if(ctx.mainInfo.zoomB == ctx.mainInfo.scrollB) {
                  result = processRecordRange(ctx, rowStart + cellOffset, runLength);
               }
            } else {
               ctx.mainInfo.styleB = 0;
               result = processRecordRange(ctx, rowStart + cellOffset, runLength);
               ctx.mainInfo.styleB = 1;
            }

            if(cell.row == ctx.mainInfo.posA) {
               ctx.mainInfo.pointB.y += ctx.mainInfo.posD;
               if(0 == cell.hidden && cell.row >= 0 && cell.row < ctx.tabStops.length) {
                  ctx.tabStops[cell.row] = ctx.mainInfo.posD;
               }
            }

            ctx.mainInfo.pointB.x = 0;
            ctx.mainInfo.posB = 0;
            if(result == 1 && ctx.mainInfo.pointB.y > ctx.mainInfo.contentHeight) {
               ctx.mainInfo.contentHeight = ctx.mainInfo.pointB.y;
            }
         }
      }

      if(0 == emittedCell) {
         result = 1;
         ctx.mainInfo.emptyBlock = 1;
      }

      return result;
   }

   // Walks the block offsets of the current sheet's index record and reads each block.
   private static int readSubstream(DocumentContext ctx) {
      int offset = ctx.bufferPos;
      int cbBuff = 0;
      short recLen = readLeShort(ctx.tailBytes, offset);
      offset += 2;
      offset += 4;
      int nSheetCellCount;
      if(ctx.resolution == 1536) {
         offset += 4;
         nSheetCellCount = readLeInt(ctx.tailBytes, offset);
         offset += 4;
      } else {
         offset += 2;
         nSheetCellCount = readLeShort(ctx.tailBytes, offset);
         offset += 2;
      }

      offset += 4;
      // A BIFF sheet holds at most 65536 rows.
      if(nSheetCellCount < 0 || nSheetCellCount > 65536) {
         return -11;
      }

      ctx.tabStops = new int[nSheetCellCount + 150];

      for(int currentRow = 0; currentRow < nSheetCellCount + 150; ++currentRow) {
         ctx.tabStops[currentRow] = 0;
      }

      if(0 == nSheetCellCount && offset >= ctx.bufferPos + recLen) {
         return -11;
      }

      while(0 <= cbBuff && offset < ctx.bufferPos + recLen) {
         int emptyBefore = ctx.mainInfo.emptyBlock;
         int blockPos = readLeInt(ctx.tailBytes, offset);
         office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + blockPos, 1024, ctx.pageMap, ctx.headerBytes, 0);
         offset += 4;
         cbBuff = readRecordBlock(ctx, blockPos);
         if(-3 == cbBuff && offset - ctx.bufferPos > 20) {
            cbBuff = 0;
         }

         if(offset - ctx.bufferPos > 20 && emptyBefore == ctx.mainInfo.emptyBlock) {
            cbBuff = 100;
            break;
         }

         if(cbBuff == 100) {
            break;
         }
      }

      return cbBuff;
   }

   private static int loadWorkbookStream(SnbdFileio fileio, OFFICE_HEADER header, DocumentContext ctx) {
      int rootStart = 0;
      int result = 0;
      int found = 0;
      int nBlockSize = 1 << header.getuSectorShift();
      int nSSBlockSize = 1 << header.getuMiniSectorShift();
      ctx.pageMap = new int[128 * (header.getCsectFat() + header.getCsectDif())];
      if(109 < header.getCsectFat()) {
         int fatIndex;
         for(fatIndex = 0; fatIndex < 109; ++fatIndex) {
            fileio.seek((header.getSectFat()[fatIndex] + 1) * nBlockSize, 0);

            for(int entry = fatIndex * 128; entry < fatIndex * 128 + 128; ++entry) {
               ctx.pageMap[entry] = SnbdUtil.img_byteswap(fileio.readInt());
            }
         }

         fileio.seek(header.getSectDifStart() * nBlockSize, 0);

         for(int entry = fatIndex * 128; entry < fatIndex * 128 + 128; ++entry) {
            ctx.pageMap[entry] = SnbdUtil.img_byteswap(fileio.readInt());
         }

         int[] difSector = new int[128];
         int recBlockNum = fatIndex * 128;
         int recBlockId = header.getSectDifStart();
         int recBlockLen = 0;

         do {
            fileio.seek((recBlockId + 1) * nBlockSize, 0);

            for(int i = 0; i < 128; ++i) {
               difSector[i] = SnbdUtil.img_byteswap(fileio.readInt());
            }

            for(int i = 0; i < 127; ++i) {
               if(fatIndex < header.getCsectFat()) {
                  fileio.seek((difSector[i] + 1) * nBlockSize, 0);

                  for(int entry = recBlockNum; entry < recBlockNum + 128; ++entry) {
                     ctx.pageMap[entry] = SnbdUtil.img_byteswap(fileio.readInt());
                  }

                  recBlockNum += 128;
                  ++fatIndex;
               }
            }

            recBlockId = difSector[127];
            ++recBlockLen;
         } while(recBlockLen < header.getCsectDif());
      } else {
         for(int fatIndex = 0; fatIndex < header.getCsectFat(); ++fatIndex) {
            fileio.seek((header.getSectFat()[fatIndex] + 1) * nBlockSize, 0);

            for(int entry = fatIndex * 128; entry < fatIndex * 128 + 128; ++entry) {
               ctx.pageMap[entry] = SnbdUtil.img_byteswap(fileio.readInt());
            }
         }
      }

      int dirSect = header.getSectDirStart();
      int dirPos = (dirSect + 1) * nBlockSize;

      while(found == 0) {
         for(int dirEntry = 0; dirEntry < 4; ++dirEntry) {
            fileio.seek(dirPos, 0);
            OFFICE_STREAM stream = new OFFICE_STREAM(fileio);
            if(dirEntry == 0) {
               rootStart = stream.getSectStart();
            }

            // Directory entry named "Workbook" or "WorkBook" (UTF-16)
            if(stream.getAb()[0] == 87 && stream.getAb()[2] == 111 && stream.getAb()[4] == 114 && stream.getAb()[6] == 107 && (stream.getAb()[8] == 66 || stream.getAb()[8] == 98) && stream.getAb()[10] == 111 && stream.getAb()[12] == 111 && stream.getAb()[14] == 107) {
               if(stream.getUlSize() < header.ulMiniSectorCutoff) {
                  int sect = rootStart;
                  int miniOffset;

                  for(miniOffset = stream.getSectStart() * nSSBlockSize; miniOffset >= nBlockSize; miniOffset -= nBlockSize) {
                     sect = ctx.pageMap[sect];
                  }

                  ctx.streamSector = sect;
                  ctx.streamSize = stream.getUlSize();
                  ctx.sectorOffset = miniOffset;
                  found = 1;
               } else if(found == 0) {
                  ctx.streamSector = stream.getSectStart();
                  ctx.streamSize = stream.getUlSize();
                  ctx.sectorOffset = 0;
                  found = 1;
                  break;
               }
            // "WORKBOOK"
            } else if(stream.getAb()[0] == 87 && stream.getAb()[2] == 79 && stream.getAb()[4] == 82 && stream.getAb()[6] == 75 && stream.getAb()[8] == 66 && stream.getAb()[10] == 79 && stream.getAb()[12] == 79 && stream.getAb()[14] == 75) {
               if(stream.getUlSize() < header.ulMiniSectorCutoff) {
                  int sect = rootStart;
                  int miniOffset;

                  for(miniOffset = stream.getSectStart() * nSSBlockSize; miniOffset >= nBlockSize; miniOffset -= nBlockSize) {
                     sect = ctx.pageMap[sect];
                  }

                  ctx.streamSector = sect;
                  ctx.streamSize = stream.getUlSize();
                  ctx.sectorOffset = miniOffset;
                  found = 1;
               } else {
                  ctx.streamSector = stream.getSectStart();
                  ctx.streamSize = stream.getUlSize();
                  ctx.sectorOffset = 0;
                  found = 1;
               }
            // "Book"
            } else if(stream.getAb()[0] == 66 && stream.getAb()[2] == 111 && stream.getAb()[4] == 111 && stream.getAb()[6] == 107) {
               if(stream.getUlSize() < header.ulMiniSectorCutoff) {
                  int sect = rootStart;
                  int miniOffset;

                  for(miniOffset = stream.getSectStart() * nSSBlockSize; miniOffset >= nBlockSize; miniOffset -= nBlockSize) {
                     sect = ctx.pageMap[sect];
                  }

                  ctx.streamSector = sect;
                  ctx.streamSize = stream.getUlSize();
                  ctx.sectorOffset = miniOffset;
                  found = 1;
               } else {
                  ctx.streamSector = stream.getSectStart();
                  ctx.streamSize = stream.getUlSize();
                  ctx.sectorOffset = 0;
                  found = 1;
               }
            }

            dirPos += 128;
         }

         dirSect = ctx.pageMap[dirSect];
         dirPos = (dirSect + 1) * nBlockSize;
      }

      if(0 == found) {
         result = -7;
      }

      return result;
   }

   private static int readBofRecord(DocumentContext ctx) {
      int temp = ctx.bufferPos + 2;
      LayoutInfo Fbuksofly = new LayoutInfo();
      Fbuksofly.visible = false;
      Fbuksofly.styleC = 0;
      Fbuksofly.left = readLeShort(ctx.tailBytes, temp);
      temp += 2;
      Fbuksofly.top = readLeShort(ctx.tailBytes, temp);
      temp += 2;
      Fbuksofly.right = readLeShort(ctx.tailBytes, temp);
      temp += 2;
      Fbuksofly.bottom = readLeShort(ctx.tailBytes, temp);
      temp += 2;
      Fbuksofly.size = readLeInt(ctx.tailBytes, temp);
      temp += 4;
      Fbuksofly.styleA = ctx.tailBytes[temp++];
      Fbuksofly.styleB = (byte)(ctx.tailBytes[temp] & 15);
      temp += 3;
      if(1536 != Fbuksofly.left && 1280 != Fbuksofly.left) {
         return -7;
      } else {
         if(ctx.resolution == 0) {
            ctx.resolution = Fbuksofly.left;
         }

         if(null == ctx.flagsA) {
            ctx.flagsA = Fbuksofly;
            ctx.flagsC = Fbuksofly;
         } else if((ctx.flagsA.top == 16 || ctx.flagsA.top == 64) && Fbuksofly.top == 32) {
            ctx.flagsC = ctx.flagsA;
            ctx.flagsA = Fbuksofly;
            ctx.flagsB = Fbuksofly;
            ctx.flagsB.visible = ctx.flagsC.visible;
         }

         return 0;
      }
   }

   private static int parseRecords(DocumentContext ctx) {
      int trow = 0;
      int done = 0;
      int colInfoIndex = 0;
      int streamStart = ctx.bufferPos + ctx.bufferStart;
      if(null != ctx.flagsA) {
         if(ctx.flagsA == ctx.flagsC) {
            ctx.flagsC = null;
         }

         if(ctx.flagsA == ctx.flagsB) {
            ctx.flagsB = null;
         }

         ctx.flagsA = null;
      }

      if(null != ctx.flagsB) {
         if(ctx.flagsB == ctx.flagsC) {
            ctx.flagsC = null;
         }

         ctx.flagsB = null;
      }

      if(null != ctx.flagsC) {
         ctx.flagsC = null;
      }

      if(ctx.tabStops == null) {
         ctx.tabStops = new int[8192];

         for(trow = 0; trow < 8192; ++trow) {
            ctx.tabStops[trow] = 0;
         }
      }

      while(100 != trow && 0 <= trow && ctx.bufferStart - streamStart + ctx.bufferPos < ctx.streamSize && 0 == done) {
         if(ctx.bufferPos + 4 > ctx.bufferSize) {
            ctx.bufferStart += ctx.bufferPos;
            int remaining = ctx.bufferSize - ctx.bufferPos;
            if(remaining < 0) {
               return -11;
            }

            System.arraycopy(ctx.tailBytes, ctx.bufferPos, ctx.tailBytes, 0, remaining);
            trow = office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + ctx.bufferStart + remaining, ctx.bufferSize - remaining, ctx.pageMap, ctx.tailBytes, remaining);
            ctx.bufferPos = 0;
         }

         short recID = readLeShort(ctx.tailBytes, ctx.bufferPos);
         ctx.bufferPos += 2;
         short limit = (short)(readLeShort(ctx.tailBytes, ctx.bufferPos) + 2);
         if(ctx.bufferPos + limit > ctx.bufferSize) {
            ctx.bufferStart += ctx.bufferPos;
            int remaining = ctx.bufferSize - ctx.bufferPos;
            if(remaining < 0) {
               return -11;
            }

            System.arraycopy(ctx.tailBytes, ctx.bufferPos, ctx.tailBytes, 0, remaining);
            trow = office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + ctx.bufferStart + remaining, ctx.bufferSize - remaining, ctx.pageMap, ctx.tailBytes, remaining);
            ctx.bufferPos = 0;
         }

         if(limit < 2 || ctx.bufferPos + limit > ctx.tailBytes.length || limit > ctx.bodyBytes.length) {
            return -11;
         }

         ctx.mainInfo.recordFlag = 0;
         switch(recID) {
         case 6:
         case 1030:
            // with the records that may follow (SHRFMLA or ARRAY, then the STRING holding a text
            // result), which formatCellValue reads after the formula; a record is at most 8228 bytes
            System.arraycopy(ctx.tailBytes, ctx.bufferPos, ctx.bodyBytes, 0, Math.min(limit + 2 * 8228, Math.min(ctx.tailBytes.length - ctx.bufferPos, ctx.bodyBytes.length)));
            trow = processCellRecord(ctx, 0, limit);
            ctx.bufferPos += limit;
            break;
         // end of a substream
         case 10:
            ctx.bufferPos += limit;
            if(null != ctx.flagsB) {
               if(ctx.flagsB == ctx.flagsC) {
                  ctx.flagsC = null;
               }

               ctx.flagsB = null;
               ctx.flagsA = ctx.flagsC;
            } else if(null != ctx.flagsA && ctx.flagsA.top != 5) {
               if(ctx.mainInfo.pointB.y < ctx.mainInfo.pointA.y - ctx.mainInfo.boxInfo.top - ctx.mainInfo.boxInfo.bottom) {
                  ctx.mainInfo.totalHeight += ctx.mainInfo.pointA.y - ctx.mainInfo.boxInfo.top - ctx.mainInfo.boxInfo.bottom;
               } else {
                  ctx.mainInfo.totalHeight += ctx.mainInfo.pointB.y;
               }

               if(ctx.mainInfo.scrollB == ctx.mainInfo.zoomB && 0 == ctx.mainInfo.continuousSheets) {
                  done = 1;
               }
            } else if(null == ctx.flagsA) {
               // the end of the sheet whose cells the parse started in
               done = 1;
            }

            if(null != ctx.flagsC) {
               if(ctx.flagsC == ctx.flagsB) {
                  ctx.flagsB = null;
               }

               if(ctx.flagsC == ctx.flagsA) {
                  ctx.flagsA = null;
               }

               ctx.flagsC = null;
            }

            if(null != ctx.flagsA) {
               ctx.flagsA = null;
            }

            ctx.mainInfo.rowState = 0;
            ctx.tableInfo = new Margins2();
            break;
         case 38:
            if(ctx.mainInfo.sheetCounter == ctx.mainInfo.targetSheet) {
               ctx.mainInfo.boxInfo.left = (int)(readLeDouble(ctx.tailBytes, ctx.bufferPos + 2) * ctx.mainInfo.indexB);
            }

            ctx.bufferPos += limit;
            break;
         case 39:
            if(ctx.mainInfo.sheetCounter == ctx.mainInfo.targetSheet) {
               ctx.mainInfo.boxInfo.right = (int)(readLeDouble(ctx.tailBytes, ctx.bufferPos + 2) * ctx.mainInfo.indexB);
            }

            ctx.bufferPos += limit;
            break;
         case 40:
            if(ctx.mainInfo.sheetCounter == ctx.mainInfo.targetSheet) {
               ctx.mainInfo.boxInfo.top = (int)(readLeDouble(ctx.tailBytes, ctx.bufferPos + 2) * ctx.mainInfo.indexB);
               if(0 == ctx.mainInfo.boxInfo.top) {
                  ctx.mainInfo.boxInfo.top = ctx.mainInfo.defaultMargin;
               }
            }

            ctx.bufferPos += limit;
            break;
         case 41:
            if(ctx.mainInfo.sheetCounter == ctx.mainInfo.targetSheet) {
               ctx.mainInfo.boxInfo.bottom = (int)(readLeDouble(ctx.tailBytes, ctx.bufferPos + 2) * ctx.mainInfo.indexB);
               if(ctx.mainInfo.boxInfo.bottom < ctx.mainInfo.minBottomMargin) {
                  ctx.mainInfo.boxInfo.bottom = ctx.mainInfo.minBottomMargin;
               }

               if(0 == ctx.mainInfo.boxInfo.bottom) {
                  ctx.mainInfo.boxInfo.bottom = ctx.mainInfo.defaultMargin;
               }
            }

            ctx.bufferPos += limit;
            break;
         case 125:
            trow = readStyleXf(ctx, colInfoIndex);
            ++colInfoIndex;
            ctx.bufferPos += limit;
            break;
         case 126:
         case 638:
            System.arraycopy(ctx.tailBytes, ctx.bufferPos, ctx.bodyBytes, 0, limit);
            trow = processFormulaRecord(ctx, 0);
            ctx.bufferPos += limit;
            break;
         case 161:
            if(ctx.sheetIndex == ctx.mainInfo.targetSheet) {
               trow = readPageSetup(ctx);
            }

            ctx.bufferPos += limit;
            break;
         case 189:
            System.arraycopy(ctx.tailBytes, ctx.bufferPos, ctx.bodyBytes, 0, limit);
            trow = processBlankCells(ctx, 0);
            if(ctx.mainInfo.posB > ctx.sizeInfo.unitB) {
               ctx.sizeInfo.unitB = (short)ctx.mainInfo.posB;
            }

            ctx.bufferPos += limit;
            break;
         case 229:
            trow = readCellRanges(ctx);
            ctx.bufferPos += limit;
            break;
         case 252:
            trow = readTextRecords(ctx);
            break;
         case 253:
            System.arraycopy(ctx.tailBytes, ctx.bufferPos, ctx.bodyBytes, 0, limit);
            trow = readLabelCell(ctx, 0, limit);
            ctx.bufferPos += limit;
            break;
         case 512:
            readDimensions(ctx);
            ctx.bufferPos += limit;
            break;
         case 515:
            System.arraycopy(ctx.tailBytes, ctx.bufferPos, ctx.bodyBytes, 0, limit);
            trow = processNumberRecord(ctx, 0);
            ctx.bufferPos += limit;
            break;
         case 516:
            System.arraycopy(ctx.tailBytes, ctx.bufferPos, ctx.bodyBytes, 0, limit);
            trow = readStringCell(ctx, 0, limit);
            ctx.bufferPos += limit;
            break;
         case 520:
            System.arraycopy(ctx.tailBytes, ctx.bufferPos, ctx.bodyBytes, 0, limit);
            trow = readColumnWidth(ctx, 0);
            ctx.bufferPos += limit;
            break;
         // beginning of a substream
         case 2057:
            trow = readBofRecord(ctx);
            if(0 > trow) {
               return trow;
            }

            ctx.bufferPos += limit;
            ctx.substreamStart = ctx.bufferPos + ctx.bufferStart;
            ctx.mainInfo.pointB.y = 0;
            ctx.mainInfo.posA = 0;
            ctx.mainInfo.posB = 0;
            if(null == ctx.flagsB) {
               colInfoIndex = 0;
               switch(ctx.flagsA.top) {
               case 5:
                  ctx.flagsA.visible = false;
                  break;
               case 16:
                  ctx.flagsA.visible = false;
                  ctx.sizeInfo.unitB = 0;
                  break;
               default:
                  ctx.flagsA.visible = true;
                  break;
               }

               if(ctx.flagsA.top == 5) {
                  ctx.sheetIndex = -1;
                  ctx.globalsFlag = 0;
                  ctx.pendingIndex = -1;
                  ctx.mainInfo.zoomB = -1;
               } else {
                  ++ctx.sheetIndex;
                  ctx.pendingIndex = -1;
                  ctx.mainInfo.pointB.x = 0;
                  if(0 == ctx.mainInfo.continuousSheets) {
                     ++ctx.mainInfo.zoomB;
                     if(ctx.mainInfo.scrollB == ctx.mainInfo.zoomB) {
                        ctx.mainInfo.styleB = 1;
                     }
                  }
               }

               if(ctx.flagsA.top != 5 && 0 <= ctx.sheetIndex && ctx.sheetIndex < ctx.blockInfo.length && 0 != (ctx.blockInfo[ctx.sheetIndex].widthPx & 3) && false == ctx.flagsA.visible) {
                  ctx.flagsA.visible = true;
               }

               ctx.mainInfo.sheetStart = 0;
               ctx.tableInfo = new Margins2();
            }
            break;
         default:
            ctx.bufferPos += limit;
            break;
         }
      }

      return trow;
   }
	// **********************************************************************
	// parseRecords2() - Walks the BIFF records of the workbook
	// **********************************************************************
	//      Purpose: Reads the BIFF records of the input file, collecting
	//               the workbook and sheet settings and locating the sheet
	//               that is to be rendered.  That sheet is then parsed
	//               from its start.
	//
	//      Outputs: the result of parsing the selected sheet, or
	//               -3  = the wanted sheet was not reached
	//               -11 = error
	//=======================================================================
	private static final int parseRecords2 (DocumentContext ctx)
	{
		boolean hasCells = false;
		int iChar = 0, iRetCode = 0, iRecordNumber;
		int iRecordLength = 0, bDone = 0, iStartOfCurrentRange = 0;
		int inSheet = 0, sawBlock = 0;

		int f_FNT = 0, f_FMT = 0, f_STY = 0, f_USR = 0, f_COL = 0;
		int lTemp2[] = new int[1];

		//-------------------------------------------------
		// Initialize the parsing state.
		//-------------------------------------------------
		ctx.sheetIndex = -2;
		ctx.recordState = 0;
		ctx.bufferPos = 0;
		ctx.mainInfo.headerHeight = 0;
		ctx.mainInfo.firstPage = 0;
		ctx.currX0 = 0;
		ctx.mainInfo.sheetCounter = 0;
		ctx.mainInfo.origin.x = 0;
		ctx.mainInfo.origin.y = 0;
		ctx.mainInfo.objectCount = 0;
		ctx.mainInfo.rowCursor = 0;
		ctx.mainInfo.columnCursor = 0;
		ctx.bufferPos = 0;
		ctx.bufferStart = 0;
		ctx.substreamStart = 0;
		ctx.drawingOffset = 0;
		ctx.pendingObjects = 0;
		ctx.mainInfo.contentHeight = 0;
		ctx.externalReferences = null;
		ctx.externalReferenceCount = 0;
		ctx.countU = -1;
		ctx.sizeA = 0;
		ctx.flagsA = null;
		ctx.flagsB = null;
		ctx.flagsC = null;

		if (1 == ctx.mainInfo.styleC)
			ctx.defaultColumnWidth = ctx.mainInfo.indexB;

		//=======================================================
		//  Loop for parsing records until an error condition is
		//  hit, the end of the file is reached or the sheet is done.
		//=======================================================
		while ((iRetCode >= 0) &&
					 ((ctx.bufferPos + ctx.bufferStart) < ctx.streamSize) &&
					 (bDone == 0))
		{
			//-------------------------------------------------
			// Refill the buffer for the record header.
			//-------------------------------------------------
			if ((ctx.bufferPos + 4) > ctx.bufferSize)
			{
				// Move any remaining bytes to the beginning of
				// the buffer.  Then, read more data and
				// append it to the remaining.
				iChar = ctx.bufferPos;
				ctx.bufferStart += ctx.bufferPos;
				iChar = ctx.bufferSize - ctx.bufferPos;
				if (iChar<0) return(-11);
				System.arraycopy(ctx.tailBytes,ctx.bufferPos,ctx.tailBytes,0,iChar);
				iRetCode = office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + ctx.bufferStart + iChar,ctx.bufferSize - iChar,ctx.pageMap,ctx.tailBytes,iChar);
				ctx.bufferPos = 0; // Reset pointer
			}

			//-------------------------------------------------
			// Get record number.
			//-------------------------------------------------
			iRecordNumber = readLeShort(ctx.tailBytes,ctx.bufferPos) & 0xffff;

			// In a hidden or flagged substream only EOF and BOF are handled.
			if ((null != ctx.flagsA) &&
					 ((true == ctx.flagsA.visible) || (1 == ctx.flagsA.styleC)))
			{
				switch (iRecordNumber)
				{
					case 0x000a:    // EOF
					case 0x0809:    // BOF
					break;

					default:
						iRecordNumber = -1;     // Set to a non-used number
				}
			}
			ctx.bufferPos += 2;

			//-------------------------------------------------
			// Get record len and update offset.
			//-------------------------------------------------
			iRecordLength = (readLeShort(ctx.tailBytes,ctx.bufferPos) & 0xffff) + 2;

			//-------------------------------------------------
			// Refill the buffer for the whole record.
			//-------------------------------------------------
			if ((ctx.bufferPos + iRecordLength) > ctx.bufferSize)
			{
				// Move any remaining bytes to the beginning of
				// the buffer.  Then, read more data and
				// append it to the remaining.
				iChar = ctx.bufferPos;
				ctx.bufferStart += ctx.bufferPos;
				iChar = ctx.bufferSize - ctx.bufferPos;
				if (iChar<0) return(-11);

				System.arraycopy(ctx.tailBytes,ctx.bufferPos,ctx.tailBytes,0,iChar);
				iRetCode = office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + ctx.bufferStart + iChar,1048576 - iChar,ctx.pageMap,ctx.tailBytes,iChar);
				ctx.bufferPos = 0; // Reset pointer
			}

			//-------------------------------------------------
			// Determine which BIFF record to process.
			//-------------------------------------------------
			switch (iRecordNumber)
			{
				//---------------------------------------------
				// EOF - end of the current substream
				//---------------------------------------------
				case 0x000a:
					ctx.bufferPos += iRecordLength;

					// End of a nested substream: go back to its parent.
					if (null != ctx.flagsB)
					{
						ctx.flagsB = null;
						ctx.flagsA = ctx.flagsC;
						break;
					}
					if ((null != ctx.flagsA) &&
						  (ctx.flagsA.top != 5) &&
						  hasCells)
					{
						if ((1 == inSheet) &&
								 (ctx.mainInfo.targetSheet >= ctx.mainInfo.sheetCounter))
						{
							bDone = 1;
							if (ctx.mainInfo.targetSheet >
								  ctx.sheetIndex) return(-11);
						}
						else if (ctx.mainInfo.scrollB==ctx.mainInfo.firstPage &&
											 0==ctx.mainInfo.styleC)
						{
							ctx.mainInfo.renderFlag = 1;
						}
					}

					ctx.flagsA = null;
					ctx.flagsC = null;
					ctx.mainInfo.hideObjects = 0;
					ctx.currentObject = null;
				break;

				//---------------------------------------------
				// HEADER
				//---------------------------------------------
				case 0x0014:
					if ( (1==ctx.mainInfo.renderFlag) &&
						   (ctx.sheetIndex==ctx.mainInfo.targetSheet) &&
						   (false==ctx.headerDone) &&
						   (iRecordLength > 2))
					{
						renderSection(ctx,0);
						ctx.headerDone=true;
					}

					ctx.bufferPos += iRecordLength;
				break;

				//---------------------------------------------
				// FOOTER
				//---------------------------------------------
				case 0x0015:
					if ((1==ctx.mainInfo.renderFlag) &&
						  (ctx.sheetIndex==ctx.mainInfo.targetSheet) &&
						  false==ctx.footerDone && iRecordLength > 2)
					{
						renderSection(ctx,1);
						ctx.footerDone = true;
					}
					ctx.bufferPos += iRecordLength;
				break;

				case 0x0017:
					ctx.bufferPos += iRecordLength;
				break;

				//---------------------------------------------
				// LEFT MARGIN
				//---------------------------------------------
				case 0x0026:
					iChar = ctx.bufferPos + 2;
					if ((1 == inSheet) && (ctx.mainInfo.sheetCounter == ctx.mainInfo.targetSheet))
					{
						ctx.mainInfo.boxInfo.left = (int)(readLeDouble(ctx.tailBytes,iChar) * ctx.mainInfo.indexB);
					}
					ctx.bufferPos += iRecordLength;
				break;

				//---------------------------------------------
				// RIGHT MARGIN
				//---------------------------------------------
				case 0x0027:
					iChar = ctx.bufferPos + 2;
					if ((1 == inSheet) && (ctx.mainInfo.sheetCounter == ctx.mainInfo.targetSheet))
					{
						ctx.mainInfo.boxInfo.right = (int)(readLeDouble(ctx.tailBytes,iChar) * ctx.mainInfo.indexB);
					}
					ctx.bufferPos += iRecordLength;
				break;

				//---------------------------------------------
				// TOP MARGIN
				//---------------------------------------------
				case 0x0028:
					iChar = ctx.bufferPos + 2;
					if ((1 == inSheet) && (ctx.mainInfo.sheetCounter == ctx.mainInfo.targetSheet))
					{
						ctx.mainInfo.boxInfo.top = (int)(readLeDouble(ctx.tailBytes,iChar) * ctx.mainInfo.indexB);
					}
					ctx.bufferPos += iRecordLength;
				break;

				//---------------------------------------------
				// BOTTOM MARGIN - not below the minimum
				//---------------------------------------------
				case 0x0029:
					iChar = ctx.bufferPos + 2;
					if ((1 == inSheet) && (ctx.mainInfo.sheetCounter == ctx.mainInfo.targetSheet))
					{
						ctx.mainInfo.boxInfo.bottom = (int)(readLeDouble(ctx.tailBytes,iChar) * ctx.mainInfo.indexB);
						if (ctx.mainInfo.boxInfo.bottom < ctx.mainInfo.minBottomMargin)
							ctx.mainInfo.boxInfo.bottom = ctx.mainInfo.minBottomMargin;
					}
					ctx.bufferPos += iRecordLength;
				break;

				//---------------------------------------------
				// PRINT HEADERS
				//---------------------------------------------
				case 0x002a:
					iChar = ctx.bufferPos + 2;
					ctx.mainInfo.printHeaders = (byte)(readLeShort(ctx.tailBytes,iChar) & 0xff);
					ctx.bufferPos += iRecordLength;
				break;

				//-----------------------------------------------
				// FILE PASSWORD
				//-----------------------------------------------
				case 0x002f:
					iRetCode = -48;
					ctx.bufferPos += iRecordLength;
				break;

				//-----------------------------------------------
				// FONT DATA
				//-----------------------------------------------
				case 0x0031:
				case 0x0231:
					iRetCode = readFontRecord(ctx,f_FNT);
					f_FNT++;
					if (4 == f_FNT) f_FNT++;
					ctx.bufferPos += iRecordLength;
				break;

				//---------------------------------------------
				// CONTINUE RECORD of drawing data in an object
				//---------------------------------------------
				case 0x003c:
					if ((0 == ctx.mainInfo.hideObjects) &&
							(null != ctx.currentObject) &&
							(21 == ctx.currentObject.id) &&
							(0xf000 <= (readLeShort(ctx.tailBytes,ctx.bufferPos+4) & 0xffff)) &&
							(0xf117 >= (readLeShort(ctx.tailBytes,ctx.bufferPos+4) & 0xffff)))
					{
						lTemp2[0] = ctx.bufferPos + iRecordLength;
						ctx.bufferPos += 2;
						iRetCode = readRecords(ctx,lTemp2);
					}
					else
						ctx.bufferPos += iRecordLength;
				break;

				//-----------------------------------------------
				// DEFAULT COLUMN WIDTH
				//-----------------------------------------------
				case 0x0055:
					iChar = ctx.bufferPos + 2;
					ctx.mainInfo.sizeA = readLeShort(ctx.tailBytes,iChar) & 0x7fff;
					ctx.mainInfo.sizeA *= ctx.fontsInfo[0].digitWidth;
					ctx.bufferPos += iRecordLength;
				break;

				//-----------------------------------------------
				// OBJECT
				//-----------------------------------------------
				case 0x005d:
					if ((0 == ctx.mainInfo.hideObjects) &&
						  (ctx.mainInfo.targetSheet == ctx.mainInfo.sheetCounter) &&
						  (iRecordLength > 2))
					{
						processObjectRecords(ctx);
						sawBlock = 1;
					}

					ctx.bufferPos += iRecordLength;
				break;

				case 0x0060:
					ctx.bufferPos += iRecordLength;
				break;

				case 0x0063:
				case 0x007f:
					ctx.bufferPos += iRecordLength;
				break;

				//-----------------------------------------------
				// COLUMN INFO
				//-----------------------------------------------
				case 0x007d:
					iRetCode = readStyleXf(ctx,f_COL);
					f_COL++;
					ctx.bufferPos += iRecordLength;
				break;

				//-----------------------------------------------
				// GUTTERS - converted from points to pixels
				//-----------------------------------------------
				case 0x0080:
					iChar = ctx.bufferPos + 2;
					ctx.mainInfo.gutters.x = readLeShort(ctx.tailBytes,iChar);
					ctx.mainInfo.gutters.x *= ctx.mainInfo.indexB;
					ctx.mainInfo.gutters.x = (int)(ctx.mainInfo.gutters.x / 72.0);
					iChar += 2;
					ctx.mainInfo.gutters.y = readLeShort(ctx.tailBytes,iChar);
					ctx.mainInfo.gutters.y *= ctx.mainInfo.indexB;
					ctx.mainInfo.gutters.y = (int)(ctx.mainInfo.gutters.y / 72.0);
					ctx.bufferPos += iRecordLength;
				break;

				//---------------------------------------------
				// WORKSHEET OPTIONS - a sheet with bit 4 set is
				// not rendered
				//---------------------------------------------
				case 0x0081:
					ctx.bufferPos += 2;
					if ((null != ctx.flagsA)  &&
						  (ctx.flagsA.top == 0x0010))
					{
						if (0 != (readLeShort(ctx.tailBytes,ctx.bufferPos) & 0x0010))
							ctx.flagsA.visible = true;
					}
					ctx.bufferPos += 2;
				break;

				//-----------------------------------------------
				// SHEET DEFINITION
				//-----------------------------------------------
				case 0x0085:
					iRetCode = readExternalName(ctx,ctx.sheetCount);
					ctx.sheetCount++;
					ctx.bufferPos += iRecordLength;
				break;

				case 0x0086:
					ctx.bufferPos += iRecordLength;
				break;

				//-----------------------------------------------
				// HIDE OBJECTS
				//-----------------------------------------------
				case 0x008d:
					iChar = ctx.bufferPos + 2;
					ctx.bufferPos += iRecordLength;
					ctx.mainInfo.hideObjects = (short)(readLeShort(ctx.tailBytes,iChar) & 0x7fff);
				break;

				//-----------------------------------------------
				// PALETTE
				//-----------------------------------------------
				case 0x0092:
					iRetCode = readPalette(ctx);
					ctx.bufferPos += iRecordLength;
				break;

				//-----------------------------------------------
				// STANDARD COLUMN WIDTH
				//-----------------------------------------------
				case 0x0099:
				{
					iChar = ctx.bufferPos + 2;
					ctx.bufferPos += iRecordLength;

					int iWidth = readLeUnsignedShort(ctx.tailBytes,iChar);
					if (-1 != iWidth)
					{
						ctx.defaultColumnWidth = (short)((iWidth * ctx.fontsInfo[0].digitWidth + 128) / 256);
					}
					else ctx.defaultColumnWidth=0;
				}
				break;

				//---------------------------------------------
				// PAGE SETUP
				//---------------------------------------------
				case 0x00a1:
					if (ctx.sheetIndex == ctx.mainInfo.targetSheet)
						iRetCode = readPageSetup(ctx);
					ctx.bufferPos += iRecordLength;
				break;

				//-----------------------------------------------
				// XF
				//-----------------------------------------------
				case 0x00e0:
					iRetCode = readXfRecord(ctx);
					ctx.sizeA++;
					ctx.bufferPos += iRecordLength;
				break;

				//---------------------------------------------
				// MERGED CELL RANGES
				//---------------------------------------------
				case 0x00e5:
					iRetCode = readCellRanges(ctx);
					ctx.bufferPos += iRecordLength;
				break;

				//---------------------------------------------
				// Drawing records; they are read from past the
				// length field up to the end in lTemp2[0].
				//---------------------------------------------
				case 0x00eb:
				case 0x00ec:
				case 0x00ed:
					if ((0 == ctx.mainInfo.hideObjects) &&
						  (iRecordLength > 2))
					{
						sawBlock = 1;
						iChar = ctx.bufferPos + iRecordLength;
						ctx.bufferPos += 2;
						lTemp2[0] = iChar;
						iRetCode = readRecords(ctx,lTemp2);
					}
					else
						ctx.bufferPos += iRecordLength;
				break;

				//---------------------------------------------
				// SHARED STRINGS - the offset is advanced by
				// the reader
				//---------------------------------------------
				case 0x00fc:
					iRetCode = readTextRecords(ctx);
				break;

				//---------------------------------------------
				// DIMENSIONS
				//---------------------------------------------
				case 0x0200:
					readDimensions(ctx);
					ctx.bufferPos += iRecordLength;
				break;

				//---------------------------------------------
				// INDEX - start of a sheet's cells
				//---------------------------------------------
				case 0x020b:
					if (ctx.mainInfo.targetSheet == ctx.mainInfo.sheetCounter)
					{
						inSheet = 1;
						// the record number was already stepped over: start at the INDEX record itself
						iStartOfCurrentRange = ctx.bufferStart + ctx.bufferPos - 2;
						ctx.indexSeen = true;
						if (0 == ctx.mainInfo.styleC)
						{
							for (int iCol = 0; iCol < 256; iCol++)
							{
								ctx.columns[iCol].width = 256;
								ctx.columns[iCol].xfIndex = 0;
								ctx.columns[iCol].assigned = 0;
								ctx.columns[iCol].hidden = 0;
								ctx.columns[iCol].outlineLevel = 0;
								ctx.columns[iCol].collapsed = 0;
							}
							ctx.mainInfo.renderFlag = 1;
							// the sheet starts on the wanted page: draw from its first row
							if (ctx.mainInfo.scrollB == ctx.mainInfo.zoomB)
								ctx.mainInfo.styleB = 1;
						}
					}
					else
					{
						// Another sheet: fall back to the default page layout.
						ctx.mainInfo.sheetCounter++;
						if (0.0 > ctx.rasterImage.getOfficePagesizeX())
						{
							ctx.mainInfo.pointA.x = (int)(8.5 * ctx.mainInfo.indexB);
							ctx.mainInfo.pointA.y = (int)(11.0 * ctx.mainInfo.indexB);
						}
						else
						{
							ctx.mainInfo.pointA.x = (int)(ctx.rasterImage.getOfficePagesizeX() * ctx.mainInfo.indexB);
							ctx.mainInfo.pointA.y = (int)(ctx.rasterImage.getOfficePagesizeY() * ctx.mainInfo.indexB);
						}
						ctx.mainInfo.boxInfo.top = (int)(1.0 * ctx.mainInfo.indexB);
						ctx.mainInfo.boxInfo.bottom = (int)(1.0 * ctx.mainInfo.indexB);
						ctx.mainInfo.boxInfo.left = (int)(0.5 * ctx.mainInfo.indexB);
						ctx.mainInfo.boxInfo.right = (int)(0.5 * ctx.mainInfo.indexB);
						ctx.defaultColumnWidth = ctx.mainInfo.indexB;
					}
					hasCells = isDbCellAt(ctx,iStartOfCurrentRange + 2);
					ctx.substreamStart = 0;
					ctx.bufferPos += iRecordLength;
				break;

				//-----------------------------------------------
				// DEFAULT ROW HEIGHT - converted from twips to pixels
				//-----------------------------------------------
				case 0x0225:
					iChar = ctx.bufferPos + 4;
					ctx.mainInfo.posC = readLeShort(ctx.tailBytes,iChar);
					ctx.mainInfo.posC = (int)(ctx.mainInfo.posC * (ctx.mainInfo.indexB / 1440.0));
					ctx.bufferPos += iRecordLength;
				break;

				//-----------------------------------------------
				// STYLE - built-in or user defined
				//-----------------------------------------------
				case 0x0293:
					if (0x8000 == (readLeShort(ctx.tailBytes, ctx.bufferPos + 2) & 0x8000))
					{
						readBuiltinStyle(ctx,f_STY);
						f_STY++;
					}
					else
					{
						readNameEntry(ctx,f_USR);
						f_USR++;
					}
					ctx.bufferPos += iRecordLength;
				break;

				//-----------------------------------------------
				// NUMBER FORMAT
				//-----------------------------------------------
				case 0x041e:
					iRetCode = readStringEntry(ctx,f_FMT);
					f_FMT++;
					ctx.bufferPos += iRecordLength;
				break;

				//---------------------------------------------
				// BOF (beginning of a substream)
				// First, read and parse BOF then set flags.
				//---------------------------------------------
				case 0x0809:
					iRetCode = readBofRecord(ctx);
					if (0 > iRetCode) return iRetCode;
					ctx.bufferPos += iRecordLength;
					ctx.substreamStart = ctx.bufferPos + ctx.bufferStart;

					if (null == ctx.flagsB)
					{
						f_COL--;
						if (f_COL >= ctx.columns.length)
							f_COL = ctx.columns.length - 1;
						if (f_COL >= 0)
						{
							while (f_COL >= 0)
								ctx.columns[f_COL--].assigned = 0;
						}

						if (ctx.indexSeen)
						{
							ctx.externalReferences = null;
							ctx.externalReferenceCount = 0;
						}
						f_COL = 0;
						sawBlock = 0;
						switch (ctx.flagsA.top)
						{
							case 0x0005:    // workbook globals
								ctx.flagsA.visible = false;
							break;

							case 0x0010:    // worksheet
								ctx.flagsA.visible = false;
								ctx.sizeInfo.unitB = 0;
							break;

							default:
								ctx.flagsA.visible = true;
						}
						if (ctx.flagsA.top == 0x0005)
						{
							ctx.sheetIndex = -1;
							ctx.sheetCount = 0;
							ctx.countU = -1;
						}
						else
						{
							ctx.sheetIndex++;
							ctx.countU = -1;
						}

						if ( (ctx.flagsA.top != 0x0005) &&
								 (ctx.sheetIndex >= 0) &&
								 (null != ctx.blockInfo) &&
								 (ctx.sheetIndex < ctx.blockInfo.length) &&
								 ((ctx.blockInfo[ctx.sheetIndex].widthPx & 0x0003) != 0) &&
								 (false == ctx.flagsA.visible))
							ctx.flagsA.visible = true;
						ctx.mainInfo.sizeA = 0;
						ctx.currentObject = null;
					}
				break;

				//---------------------------------------------
				// Record 0x0862 - a set bit 0 marks the sheet
				// as flagged and hides it
				//---------------------------------------------
				case 0x0862:
				{
					iChar = ctx.bufferPos;
					iChar += 2;
					ctx.bufferPos += iRecordLength;
					iChar += 12;
					int iSize = readLeInt(ctx.tailBytes,iChar) & 0x7fffffff;
					iChar += 4;
					iChar += 4;

					if (iSize == 40)
					{
						iChar++;
						byte bFlags = ctx.tailBytes[iChar];
						if (null != ctx.flagsA)
						{
							ctx.flagsA.styleC = (byte)((0==(bFlags&1))?0:1);
							if (1==ctx.flagsA.styleC)
							{
								ctx.flagsA.visible=true;
								inSheet=0; iStartOfCurrentRange=0;
							}
						}
					}
				}
				break;

				//---------------------------------------------
				// Record 0x0863 - workbook extension flag
				//---------------------------------------------
				case 0x0863:
				{
					iChar = ctx.bufferPos;
					iChar += 2;
					ctx.bufferPos += iRecordLength;
					iChar += 12;
					int iSize = readLeInt(ctx.tailBytes,iChar) & 0x7fffffff;
					iChar += 4;
					iChar += 4;

					if (iSize > 20) iChar++;
					if (iSize > 21)
					{
						byte bFlags = ctx.tailBytes[iChar];
						ctx.mainInfo.bookFlag = (byte)((0==(bFlags&2))?0:1);
					}
				}
				break;

				//---------------------------------------------
				// Record 0x0866 - drawing data after a 16 byte
				// header
				//---------------------------------------------
				case 0x0866:
					sawBlock = 1;
					ctx.bufferPos += 16;
					lTemp2[0] = ctx.bufferPos + iRecordLength - 16;
					ctx.drawingOffset = 0;
					iRetCode = readRecords(ctx,lTemp2);
					ctx.drawingOffset = 0;
				break;

				case 0x087d:
					ctx.bufferPos += iRecordLength;
				break;

				default:
					// Move to next record.
					ctx.bufferPos += iRecordLength;
					break;
			}	// end of switch
		}	// end of while - loop

		//=======================================================
		// Parse the selected sheet from its start.
		//=======================================================
		if (1 == inSheet)
		{
			office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + iStartOfCurrentRange,1048576,ctx.pageMap,ctx.tailBytes,0);
			ctx.bufferStart = iStartOfCurrentRange;
			// the sheet's BOF is behind the start: begin at its first row and column
			ctx.mainInfo.pointB.x = 0;
			ctx.mainInfo.pointB.y = 0;
			ctx.mainInfo.posA = 0;
			ctx.mainInfo.posB = 0;
			ctx.bufferPos = 0;
			iChar = parseRecords(ctx);
			if ((1==sawBlock) && (-11==iChar)) iChar   = 0;
			else if ((!hasCells) && (100==iChar)) // nothing on this page
				iChar   = ((0 == ctx.mainInfo.sheetCounter) ? (-3):(-11));
		}
		else
			iChar = (!hasCells) ? (((0==ctx.mainInfo.sheetCounter)&&(iRetCode==0)) ? (-3):(-11)):(-11);

		return(iChar);
	} // end of parseRecords2

	@Override
	public int decompressImage(int pageNumber, Snowbnd snowbnd, SnbdFileio fileio, String fileName)
	{
		return open_xls(pageNumber, snowbnd, fileio);
	}

	@Override
	public int getPages(SnbdFileio fileio, Snowbnd snowbnd, String fileName)
	{
		return countPages(fileio, snowbnd);
	}

    // **********************************************************************
    // computePageLayout() - Compute the current page layout
    // **********************************************************************
    //      Purpose: Widens the page to fit the columns and makes it tall
    //               enough for the content of the target sheet.
    //
    //      Outputs: Return: 0
    //=======================================================================
    private static final int computePageLayout (DocumentContext ctx)
    {
        int r = 0;
        int j, iChar, tempInt2;

        tempInt2 = ctx.mainInfo.boxInfo.left + ctx.mainInfo.boxInfo.right;
        if (ctx.indexSeen) tempInt2 += columnsWidth(ctx,0,ctx.sizeInfo.unitB);
        else tempInt2 += columnsWidth(ctx,0,ctx.sizeInfo.unitB+1);

        if ((1==ctx.mainInfo.styleC) && (ctx.mainInfo.sheetCounter==ctx.mainInfo.targetSheet))
        {
            if (ctx.mainInfo.pointA.x < (int)(8.5 * (double)ctx.mainInfo.indexB) &&
                    tempInt2 < (int)(8.5 * (double)ctx.mainInfo.indexB))
            {
                ctx.mainInfo.pointA.x = (int)(8.5 * (double)ctx.mainInfo.indexB);
            }
            else if ((true == ctx.mainInfo.expandWidth) && (ctx.mainInfo.pointA.x < tempInt2))
            {
                ctx.mainInfo.pointA.x = tempInt2;
            }
            // lowest frame bottom
            iChar = 0;
            if(null != ctx.frames)
            {
                for (j=0; j < ctx.frames.length; j++)
                {
                    if (ctx.frames[j].originC.y + ctx.frames[j].originB.y > iChar)
                    {
                        iChar = ctx.frames[j].originC.y + ctx.frames[j].originB.y;
                    }
                }
            }
            if(iChar > ctx.mainInfo.contentHeight)
                ctx.mainInfo.contentHeight = iChar;
            iChar = ctx.mainInfo.contentHeight + ctx.mainInfo.boxInfo.top + ctx.mainInfo.boxInfo.bottom + ctx.mainInfo.headerHeight;
            if (ctx.mainInfo.pointA.y == (int)(11 * (double)ctx.mainInfo.indexB) &&
                     iChar < (int)(11 * (double)ctx.mainInfo.indexB))
            {
                ctx.mainInfo.pointA.y = (int)(11 * (double)ctx.mainInfo.indexB);
            }
        }
        return(0);
    } // end of computePageLayout

    // **********************************************************************
    // paginateSheet() - Paginate WorkSheet
    // **********************************************************************
    //      Purpose: Walks the sheets until the one holding the requested
    //               page is found, counting the pages on the way.
    //=======================================================================
    static private final int paginateSheet (DocumentContext ctx)
    {
        int iResult;

        do
        {
            // Read the start of the file.
            int tempInt1 = office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + 0,ctx.bufferSize,ctx.pageMap,ctx.tailBytes,0);
            if (tempInt1 < 0) return(tempInt1);

            tempInt1 = parseRecords2(ctx);
            if (-11 == tempInt1) return(tempInt1);

            if (-3 == tempInt1)
            {
                // Parse again from the start with the default layout.
                office.office_read(ctx.fileIo, ctx.streamSector, ctx.sectorOffset + 0,ctx.bufferSize,ctx.pageMap,ctx.tailBytes,0);
                ctx.bufferPos = 0;
                ctx.indexSeen = false;
                int iLayout = parseRecords(ctx);
                computePageLayout(ctx);

                int iRawData = ctx.mainInfo.clipB;
                int iPageHeight = ctx.mainInfo.pointA.y - ctx.mainInfo.boxInfo.top - ctx.mainInfo.boxInfo.bottom;

                if (iRawData == iPageHeight)
                {
                    ctx.mainInfo.indexA++;
                }
                else
                {
                    ctx.mainInfo.clipA = (iPageHeight * ctx.mainInfo.scrollB);
                    ctx.mainInfo.clipB = (iPageHeight * (ctx.mainInfo.scrollB + 1));
                    ctx.mainInfo.indexA += ( iPageHeight + iRawData ) / iPageHeight;
                }

                if ((ctx.mainInfo.clipA < iRawData) && (999999 != ctx.mainInfo.scrollB))
                {
                    if (ctx.mainInfo.scrollB > ctx.mainInfo.indexA - 1)
                        iLayout = -11;
                    else
                        iLayout = 0;
                }
                else
                {
                    if (999999 != ctx.mainInfo.scrollB)
                    {
                        if (ctx.mainInfo.scrollB == ctx.mainInfo.indexA)
                            iLayout = -11;
                        else ctx.mainInfo.scrollB -= ( iRawData + (iPageHeight - 1) ) / iPageHeight;
                    }
                    resetSheetState(ctx);
                }
                return(iLayout);
            }

            if ( 0 > tempInt1 )
            {
            	return(tempInt1);
            }

            computePageLayout(ctx);

            int iContentHeight = ctx.mainInfo.pointA.y;
            if (iContentHeight <= 0) return (-11);

            if ( 1 == ctx.mainInfo.styleC )
            {
                // add up the row heights, the default one for unset rows
                int iRow = 0;
                iContentHeight = 0;
                do
                {
                	if ((iRow < ctx.tabStops.length) && (0 != ctx.tabStops[iRow]))
                		iContentHeight += ctx.tabStops[iRow];
                    else
                    	iContentHeight += ctx.mainInfo.posC;
                    iRow++;
                }
                while ((iRow <= ctx.mainInfo.lastRow) && (iRow < ctx.tabStops.length));
            }

            int iPageHeight = ctx.mainInfo.pointA.y - ctx.mainInfo.boxInfo.top - ctx.mainInfo.boxInfo.bottom;
            ctx.mainInfo.clipA = (iPageHeight * ctx.mainInfo.scrollB);
            ctx.mainInfo.clipB = (iPageHeight * (ctx.mainInfo.scrollB + 1));
            ctx.mainInfo.indexA = ctx.mainInfo.indexA + ( iPageHeight + iContentHeight ) / iPageHeight;

            if ( (ctx.mainInfo.clipA < iContentHeight) && (999999 != ctx.mainInfo.scrollB))
            {
                iResult = 0;
            }
            else
            {
                // the page is on a later sheet
                ctx.mainInfo.targetSheet++;
                if (999999 != ctx.mainInfo.scrollB)
                    ctx.mainInfo.scrollB = ctx.mainInfo.scrollB - ( iContentHeight + (iPageHeight - 1) ) / iPageHeight;
                resetSheetState(ctx);
                iResult = -1;
            }
        }
        while (iResult < 0);

        if (iResult < 0)
        {
        	releaseAll(ctx);
        	return(-11);
        }

        return(0);
    }

   /**
    * Clears what the parse of one sheet leaves behind (position, row heights, merged ranges,
    * column ranges, header and footer flags), so that the next sheet is laid out from its start.
    */
   private static void resetSheetState(DocumentContext ctx) {
      ctx.mainInfo.pointB.x = 0;
      ctx.mainInfo.pointB.y = 0;
      ctx.mainInfo.posA = 0;
      ctx.mainInfo.posB = 0;
      ctx.mainInfo.contentHeight = 0;
      ctx.mainInfo.lastRow = 0;
      ctx.tabStops = null;
      ctx.namesInfo = null;
      ctx.countS = 0;
      ctx.indexSeen = false;
      ctx.headerDone = false;
      ctx.footerDone = false;
      ctx.sizeInfo.unitB = 0;
      for (int i = 0; i < ctx.boundsInfo.length; ++i) {
         ctx.boundsInfo[i].x1 = 0;
         ctx.boundsInfo[i].y1 = 256;
         ctx.boundsInfo[i].x2 = 0;
         ctx.boundsInfo[i].x3 = 0;
      }
   }

   private static int loadWorkbook(int pageFlags, Snowbnd snowbnd, SnbdFileio fileio) {
      // the low 23 bits hold the requested page number
      int page = pageFlags & 8388607;
      DocumentContext context = new DocumentContext();
      context.rasterImage = snowbnd;
      allocateBuffers(context);
      fileio.seek(0, 0);
      OFFICE_HEADER header = new OFFICE_HEADER(fileio);
      if (header == null) {
         return -3;
      } else {
         int status;
         if (0 > (status = loadWorkbookStream(fileio, header, context))) {
            return status;
         } else {
            context.fileIo = fileio;
            context.mainInfo.indexB = (int)snowbnd.getOffice_resolution();
            context.mainInfo.indexC = snowbnd.getOffice_BitsPerPix();
            if (0.0 > snowbnd.getOfficePagesizeX()) {
               context.mainInfo.pointA.x = (int)(8.5 * (double)context.mainInfo.indexB);
               if (0.0 > snowbnd.getOfficePagesizeY()) {
                  context.mainInfo.pointA.y = (int)(11.0 * (double)context.mainInfo.indexB);
               } else {
                  context.mainInfo.pointA.y = (int)(snowbnd.getOfficePagesizeY() * (double)context.mainInfo.indexB);
               }

               context.mainInfo.enabled = true;
            } else {
               context.mainInfo.pointA.x = (int)(snowbnd.getOfficePagesizeX() * (double)context.mainInfo.indexB);
               context.mainInfo.pointA.y = (int)(snowbnd.getOfficePagesizeY() * (double)context.mainInfo.indexB);
               if (snowbnd.getOfficePagesizeX() == 8.5 && snowbnd.getOfficePagesizeY() == 11.0) {
                  context.mainInfo.enabled = true;
               } else {
                  context.mainInfo.enabled = false;
               }
            }

            context.mainInfo.boxInfo.top = (int)(1.0 * (double)context.mainInfo.indexB);
            context.mainInfo.boxInfo.bottom = (int)(1.0 * (double)context.mainInfo.indexB);
            context.mainInfo.boxInfo.left = (int)(0.5 * (double)context.mainInfo.indexB);
            context.mainInfo.boxInfo.right = (int)(0.5 * (double)context.mainInfo.indexB);
            context.mainInfo.scrollB = page;
            context.mainInfo.zoomB = 0;
            context.mainInfo.image = null;
            context.bufferSize = 1048576;
            context.countT = 0;
            context.mainInfo.styleA = 0;
            context.mainInfo.styleC = 1;
            context.mainInfo.styleB = 0;
            context.mainInfo.zoomA = 0;
            if (context.mainInfo.scrollB == 999999) {
               // page count query: only paginate, report at least one page
               paginateSheet(context);
               int pageCount = context.mainInfo.indexA > 0 ? context.mainInfo.indexA : 1;
               releaseAll(context);
               return pageCount;
            } else if ((status = paginateSheet(context)) < 0) {
               releaseAll(context);
               return status;
            } else {
               int result = createDib(context.mainInfo);
               if (result < 0) {
                  releaseAll(context);
                  return result;
               } else {
                  result = updateDibHeader(context);
                  if (result < 0) {
                     releaseAll(context);
                     return result;
                  } else {
                     context.mainInfo.modeByte = 0;
                     context.mainInfo.styleC = 0;
                     context.mainInfo.styleB = 0;
                     context.mainInfo.zoomA = 0;
                     if (0 <= result) {
                        if (null != context.mainInfo.image) {
                           int headerStatus = snowbnd.set_header(context.mainInfo.image);
                           if (0 > headerStatus) {
                              releaseAll(context);
                              return headerStatus;
                           }
                        }

                        office.office_read(context.fileIo, context.streamSector, context.sectorOffset + 0, 1048576, context.pageMap, context.tailBytes, 0);

                        try {
                           result = parseRecords2(context);
                           if (-3 == result) {
                              // retry with the full record stream
                              office.office_read(context.fileIo, context.streamSector, context.sectorOffset + 0, context.bufferSize, context.pageMap, context.tailBytes, 0);
                              context.bufferPos = 0;
                              context.mainInfo.styleB = 0;
                              context.debug = false;
                              result = parseRecords(context);
                           }
                        } catch (Error e) {
                           e.printStackTrace();
                           result = -1;
                        }

                        if (null != context.mainInfo.image && 0 <= result) {
                           result = flushImage(snowbnd, context.mainInfo, context.mainInfo.image);
                           if (result < 0) {
                              releaseAll(context);
                              return result;
                           }
                        }
                     }

                     if (0 <= result) {
                        result = context.mainInfo.indexA;
                     }

                     releaseAll(context);
                     return result;
                  }
               }
            }
         }
      }
   }

   public static Integer open_xls(Integer integer, Snowbnd snowbnd, SnbdFileio fileio) {
      return new Integer(loadWorkbook(integer.intValue(), snowbnd, fileio));
   }

   @Override
   public boolean hasText(Snowbnd snowbnd, SnbdFileio fileio, int page) {
      return true;
   }

   @Override
   public byte[] extractText(Snowbnd snowbnd, SnbdFileio fileio, int pageFlags, int[] length, int[] error, int flags) {
      int page = pageFlags & 8388607;
      DocumentContext context = new DocumentContext();
      context.rasterImage = snowbnd;
      allocateBuffers(context);
      fileio.seek(0, 0);
      OFFICE_HEADER header = new OFFICE_HEADER(fileio);
      if (header == null) {
         return null;
      } else {
         int status;
         if (0 > (status = loadWorkbookStream(fileio, header, context))) {
            error[0] = status;
            return null;
         } else {
            context.fileIo = fileio;
            context.mainInfo.indexB = (int)snowbnd.getOffice_resolution();
            context.mainInfo.indexC = snowbnd.getOffice_BitsPerPix();
            if (0.0 > snowbnd.getOfficePagesizeX()) {
               context.mainInfo.pointA.x = (int)(8.5 * (double)context.mainInfo.indexB);
               if (0.0 > snowbnd.getOfficePagesizeY()) {
                  context.mainInfo.pointA.y = (int)(11.0 * (double)context.mainInfo.indexB);
               } else {
                  context.mainInfo.pointA.y = (int)(snowbnd.getOfficePagesizeY() * (double)context.mainInfo.indexB);
               }

               context.mainInfo.enabled = true;
            } else {
               context.mainInfo.pointA.x = (int)(snowbnd.getOfficePagesizeX() * (double)context.mainInfo.indexB);
               context.mainInfo.pointA.y = (int)(snowbnd.getOfficePagesizeY() * (double)context.mainInfo.indexB);
               if (snowbnd.getOfficePagesizeX() == 8.5 && snowbnd.getOfficePagesizeY() == 11.0) {
                  context.mainInfo.enabled = true;
               } else {
                  context.mainInfo.enabled = false;
               }
            }

            context.mainInfo.boxInfo.top = (int)(1.0 * (double)context.mainInfo.indexB);
            context.mainInfo.boxInfo.bottom = (int)(1.0 * (double)context.mainInfo.indexB);
            context.mainInfo.boxInfo.left = (int)(0.5 * (double)context.mainInfo.indexB);
            context.mainInfo.boxInfo.right = (int)(0.5 * (double)context.mainInfo.indexB);
            context.mainInfo.scrollB = page;
            context.mainInfo.zoomB = 0;
            context.mainInfo.modeByte = 0;
            context.mainInfo.image = null;
            context.bufferSize = 1048576;
            context.countT = 0;
            context.mainInfo.styleA = 0;
            context.rotation = 0;
            context.mainInfo.styleC = 1;
            context.mainInfo.visible = false;
            context.mainInfo.styleB = 0;
            context.mainInfo.visible = true;
            if ((status = paginateSheet(context)) < 0) {
               releaseAll(context);
               error[0] = status;
               return null;
            } else {
               createDib(context.mainInfo);
               updateDibHeader(context);
               context.mainInfo.modeByte = 0;
               context.mainInfo.styleC = 0;
               context.mainInfo.styleB = 0;
               context.mainInfo.visible = true;
               context.mainInfo.stream = null;
               if (context.mainInfo.stream == null) {
                  context.mainInfo.stream = new SNBD_EXTSTREAM();
                  if (context.mainInfo.stream == null) {
                     releaseAll(context);
                     error[0] = -1;
                     return null;
                  }
               }

               byte[] buffer = new byte[docext.SNBDDOC_EXTRACT_INIT];
               context.mainInfo.stream.setPtr(buffer);
               context.mainInfo.stream.setLength(docext.SNBDDOC_EXTRACT_INIT);
               int startWidth = context.mainInfo.pointA.x;
               docext.snbd_start_page(context.mainInfo.stream, page, docext.pixel_to_pt(context.mainInfo.pointA.x, context.mainInfo.indexB), docext.pixel_to_pt(context.mainInfo.pointA.y, context.mainInfo.indexB), context.mainInfo.indexB, Enums.Format.office);
               office.office_read(context.fileIo, context.streamSector, context.sectorOffset + 0, 1048576, context.pageMap, context.tailBytes, 0);
               status = parseRecords2(context);
               if (-3 == status) {
                  office.office_read(context.fileIo, context.streamSector, context.sectorOffset + 0, context.bufferSize, context.pageMap, context.tailBytes, 0);
                  context.bufferPos = 0;
                  context.mainInfo.styleB = 0;
                  context.debug = false;
                  status = parseRecords(context);
               }

               if (1 == context.mainInfo.styleB) {
                  docext.snbd_end_page(context.mainInfo.stream);
               }

               if (0 <= status) {
                  int pageCount = context.mainInfo.indexA;
               }

               releaseAll(context);
               byte[] text;
               if (startWidth != context.mainInfo.pointA.x) {
                  // the page width changed while parsing: rewrite the PageWidth value in the page header
                  int sourceStart = 0;
                  int writePos = 0;
                  text = new byte[context.mainInfo.stream.getItpos() + 16];
                  String headerText = new String(context.mainInfo.stream.getPtr(), 0, 128);
                  int prefixLength = headerText.indexOf("PageWidth");
                  prefixLength += 10;
                  System.arraycopy(context.mainInfo.stream.getPtr(), sourceStart, text, writePos, prefixLength);
                  writePos += prefixLength;
                  String width = " " + docext.pixel_to_pt(context.mainInfo.pointA.x, context.mainInfo.indexB);

                  for(int i = 0; i < width.length(); ++i) {
                     text[writePos++] = (byte)width.charAt(i);
                  }

                  int readPos;
                  for(readPos = sourceStart + prefixLength; 10 != context.mainInfo.stream.getPtr()[readPos]; ++readPos) {
                  }

                  System.arraycopy(context.mainInfo.stream.getPtr(), readPos, text, writePos, context.mainInfo.stream.getItpos() - readPos);
                  length[0] = writePos + context.mainInfo.stream.getItpos() - readPos;
               } else {
                  text = context.mainInfo.stream.getPtr();
                  length[0] = context.mainInfo.stream.getItpos();
               }

               context.mainInfo.visible = false;
               context.mainInfo.stream.setPtr((byte[])null);
               context.mainInfo.stream.setItpos(0);
               return text;
            }
         }
      }
   }

   private static int countPages(SnbdFileio fileio, Snowbnd snowbnd) {
      int pages = 1;
      int result = loadWorkbook(999999, snowbnd, fileio);
      if (0 <= result) {
         pages = result;
         if (0 == pages) {
            pages = 1;
         }
      }

      return pages;
   }

   public static Integer get_xls_pages(SnbdFileio fileio, Snowbnd snowbnd) {
      return new Integer(countPages(fileio, snowbnd));
   }

   private static short readLeShort(byte[] data, int offset) {
      return (short)((data[offset + 1] & 255) << 8 | data[offset] & 255);
   }

   private static int readLeUnsignedShort(byte[] data, int offset) {
      return ((data[offset] & 255) + ((data[offset + 1] & 255) << 8) & '\uffff');
   }

   private static int readLeInt(byte[] data, int offset) {
      return (((data[offset + 3] & 255) << 8 | data[offset + 2] & 255) << 8 | data[offset + 1] & 255) << 8 | data[offset] & 255;
   }

   private static double readLeDouble(byte[] data, int offset) {
      long high = (long)(data[offset + 7] << 24 | (data[offset + 6] & 255) << 16 | (data[offset + 5] & 255) << 8 | data[offset + 4] & 255);
      long lowSigned = (long)(data[offset + 3] << 24 | (data[offset + 2] & 255) << 16 | (data[offset + 1] & 255) << 8 | data[offset] & 255);
      long low = lowSigned & 4294967295L;
      long bits = high << 32;
      bits |= low;
      return Double.longBitsToDouble(bits);
   }

   @Override
   public int setDocumentInput(int resolution, int bitsPerPixel, int flags, Snowbnd snowbnd) {
      snowbnd.setOffice_BitsPerPix(bitsPerPixel);
      snowbnd.setOffice_resolution((short)resolution);
      return 0;
   }

   @Override
   public int setDocumentPagesize(double width, double height, Snowbnd snowbnd) {
      snowbnd.setOfficePagesizeX(width);
      snowbnd.setOfficePagesizeY(height);
      return 0;
   }
}
    // excel
 // end of excel class
