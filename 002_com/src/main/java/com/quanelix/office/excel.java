package com.quanelix.office;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.Rgbquad;
import Snow.Snowbnd;

import com.quanelix.rastermaster.DataBuffer1_2;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public final class excel extends FormatFilter implements DocumentInputInterface {
    /**
     * Copies the rendered pixels out only when the display image has a palette or pixel data, then
     * drops the drawing state. getImageData must run before buffer is cleared.
     */
    private static int flushImage(Snowbnd snowbnd, RenderState state, Dib dib) {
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

    private static void addFont(SheetDocument document, FontRecord fontRecord) {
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
     * Width of column posB. A hidden column gives 0, then an entry's positive offset, then sizeA
     * when nonzero, else defaultColumnWidth.
     */
    private static int currentColumnWidth(SheetDocument document) {
        if (document.mainInfo.posB < document.boundsInfo[0].code) {
            return 0 == document.mainInfo.sizeA ? document.defaultColumnWidth : document.mainInfo.sizeA;
        } else {
            int index;
            // Has no upper bound, so some entry's length must be at least posB.
            for(index = 0; document.mainInfo.posB > document.boundsInfo[index].length; ++index) {
            }

            if (document.mainInfo.posB < document.boundsInfo[index].code) {
                return 0 == document.mainInfo.sizeA ? document.defaultColumnWidth : document.mainInfo.sizeA;
            } else if (1 == (document.boundsInfo[index].flags & 1)) {
                // hidden column
                return 0;
            } else if (0 < document.boundsInfo[index].offset) {
                return document.boundsInfo[index].offset;
            } else {
                return 0 == document.mainInfo.sizeA ? document.defaultColumnWidth : document.mainInfo.sizeA;
            }
        }
    }

    /**
     * Sums columns first to last - 1, so first == last gives 0. Hidden columns add nothing.
     */
    private static int columnsWidth(SheetDocument document, int first, int last) {
        int total = 0;
        int range = 0;

        for(int column = first; column < last; ++column) {
            // Stops at 255, so boundsInfo[255] is read when no earlier entry's length reaches the
            // column. An entry's start (code) is not compared here, unlike currentColumnWidth.
            for(range = 0; range < 255 && column > document.boundsInfo[range].length; ++range) {
            }

            if (0 == (document.boundsInfo[range].flags & 1)) {
                if (0 == document.boundsInfo[range].offset) {
                    if (0 == document.mainInfo.sizeA) {
                        total += document.defaultColumnWidth;
                    } else {
                        total += document.mainInfo.sizeA;
                    }
                } else {
                    total += document.boundsInfo[range].offset;
                }
            }
        }

        return total;
    }

    /**
     * Height of rows first to last - 1, plus the unused space at the bottom of each page the rows
     * spill over. The usable page height is pointA.y - boxInfo.bottom.
     */
    private static int rowsHeight(SheetDocument document, int first, int last) {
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
                    // The top margin is added on the first break only; later breaks add just the
                    // leftover space.
                    if (0 == pageBreakExtra) {
                        pageBreakExtra += document.mainInfo.boxInfo.top;
                    }

                    pageBreakExtra += document.mainInfo.pointA.y - document.mainInfo.boxInfo.bottom - pageUsed;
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

    private static int createDib(RenderState info) {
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

    private static int createGraphics(SheetDocument document) {
        RenderState state = document.mainInfo;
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

            state.buffer = new DataBuffer1_2();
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
    private static int loadImageFrame(SheetDocument document) {
        RenderState state = document.mainInfo;
        state.image.header.biWidth = state.pointA.x;
        state.image.header.biHeight = state.pointA.y;
        state.image.header.biXPelsPerMeter = state.indexB;
        state.image.header.biYPelsPerMeter = state.indexB;
        // Bytes per row from size_for_long times the row count.
        state.image.header.biSizeImage = SnbdUtil.size_for_long(state.image.header.biWidth, state.image.header.biBitCount) * state.image.header.biHeight;
        return createGraphics(document);
    }

    private static Font createFont(SheetDocument document, FontRecord fontRecord, int angle) {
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
}
