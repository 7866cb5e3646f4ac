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
import java.util.Date;

public final class excel extends FormatFilter implements DocumentInputInterface {

  // DRAWTEXTRUN -- Find and process the text fields in the record.  Universal function
  //                in that it separates out unicode and non-unicode text characters

  private static int drawTextRun(final BiffContext ctx,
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
          horizontalPosition += ctx.fontsInfo[ctx.linesInfo[styleIdx].fontIndex].charWidth * 4;
          break;

        case 0x0042: // Codes that are skipped
        case 0x0046:
        case 0x005A:
          cntr += 2 * addr_incr;
          break;

        case 0x0043: // Start of the center part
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
                if (((ctx.frames [i].frameId & 0xFF) == ctx.countW)) {
                  j = i;
                  break;
                }
              }

              int width;
              if (0 == ctx.frames [ctx.zoomValue].size.x) {
                // User didn't specify size
                if (0 != doc.getXdpi() && 0 != doc.getYdpi()) {
                  // Use dpi of image
                  width = (int)((doc.getWidth() * ctx.mainInfo.indexB) / doc.getXdpi());
                  lineSize = (int)((doc.getHeight() * ctx.mainInfo.indexB) / doc.getYdpi());
                } else {
                  // Assume 600 dpi
                  width = (int)(doc.getWidth() * 600.0 / ctx.mainInfo.indexB);
                  lineSize = (int)(doc.getHeight() * 600.0 / ctx.mainInfo.indexB);
                }
              } else {
                // Use user specified size
                width = (int)(ctx.frames [ctx.zoomValue].size.x * (ctx.mainInfo.indexB / 100.0));
                lineSize = (int)(ctx.frames [ctx.zoomValue].size.y * (ctx.mainInfo.indexB / 100.0));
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
              rawBytes [index++] = (byte)ctx.tailBytes [md++];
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
            rawBytes [index++] = (byte)ctx.tailBytes [md++];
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

      startingLine = ctx.mainInfo.boxInfo.top + (int) ((ctx.mainInfo.pointA.x - ctx.mainInfo.boxInfo.bottom - ctx.mainInfo.boxInfo.top) / 2.0) - (int) (horizontalPosition / 2.0);
      break;

    case 2: //RIGHT_ALIGN

      startingLine = ctx.mainInfo.pointA.x - ctx.mainInfo.boxInfo.bottom - startingSize;
      break;

    case 0: //LEFT_ALIGN

      startingLine = ctx.mainInfo.boxInfo.top;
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
                  ctx.rowsInfo [selectionList [f].startIndex].size, 0, 0,
                  ctx.mainInfo.indexC ,docext.SNBDDOC_IMAGE, 0);

              docext.snbd_draw_bitmap (ctx.mainInfo.stream,(float)((startingLine + selectionList [f].anchorPoint.x) * 72.0 / ctx.mainInfo.indexB), (float)(verticalPosition * 72.0 / ctx.mainInfo.indexB), (float)(selectionList [f].cursorPoint.x * 72.0 / ctx.mainInfo.indexB), (float)(selectionList [f].cursorPoint.y * 72.0 / ctx.mainInfo.indexB));

            }

          }
        }
      } else if (verticalPosition >= ctx.mainInfo.clipA && verticalPosition <= ctx.mainInfo.pointA.y) {
        ctx.mainInfo.graphics.drawImage (tempImage, null, startingLine, verticalPosition);

      }
    }
    ctx.mainInfo.graphics.setColor (currentTextColor);

    return (cntr - startAddr);
  }

  /**
   * Renders a header or footer section record: each &L, &C and &R part of its text
   * is drawn with drawTextRun.
   */

  private static int renderSection(final BiffContext ctx, final int currentStartingLine) {
    int i = ctx.heightValue + 2;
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

  private static Margins2 readBoundsRecord(final BiffContext ctx, int i) {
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

  private static void growCanvas (final BiffContext ctx,
      final int horizontalPosition,
      final int verticalPosition,
      final int dataWidth,
      final int dataHeight) {
    final int x = Math.max (ctx.mainInfo.image.header.biWidth, horizontalPosition + dataWidth);
    final int y = Math.max (ctx.mainInfo.image.header.biHeight, verticalPosition - ctx.mainInfo.clipA + dataHeight);

    if (null != ctx.mainInfo.graphics && null != ctx.mainInfo.buffer) {
      if (horizontalPosition + dataWidth >= ctx.mainInfo.image.header.biWidth
          || verticalPosition - ctx.mainInfo.clipA + dataHeight >= ctx.mainInfo.image.header.biHeight) {
        final DataBuffer1_2 tempBuffer = new DataBuffer1_2();

        final BufferedImage tempImage = (BufferedImage) tempBuffer.createImage(ctx.mainInfo.indexC, x, y);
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

} // end of excel class
