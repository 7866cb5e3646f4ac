/*
 * Interprets byte-coded glyph outline programs against a TYPE1_FONT that holds all interpreter
 * state: the operand stack with its depth in ascent, the current point in currentX/currentY, hint
 * counts, flex-point buffers and the path being built. executeCharString decodes numbers onto the
 * stack and dispatches operators, recursing through executeNested for subroutines and accented
 * characters. Drawing operators turn relative deltas into absolute glyph points and pass them to
 * relativeMoveTo, lineTo and curveTo, which map them to device space and append them to ft.path
 * or, for extract-stream format 102, to pdf_svg. The end-of-glyph operator closes the subpath and
 * calls paintPath to fill or stroke it.
 */
package com.quanelix.pdf;

import com.quanelix.j2common.J2C;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;

/*

Execution engine for Type 1 CharStrings.

*/
final class Type1CharStringExecutor {
  /**
   * Maps count/2 glyph-space (x, y) pairs to device coordinates in place: each pair goes through
   * the ctm a–d matrix, then the cm matrix plus the ctm translation, then X/Y scale with y
   * flipped. The two ybase terms cancel, so sy = origin_y - cy * y_scale - 1; for cy = 10, y_scale
   * = 0.5 and origin_y = 100 this gives 94, while sx = cx * x_scale + origin_x. count must be even
   * and no larger than coords.length.
   */
  static final void lineTo(TYPE1_FONT ft, double[] coords, int count) {
    int ybase = ft.getChar_height();

    for (int i = 0; i < count; i += 2) {
      double d0 = coords[i];
      double d1 = coords[i + 1];

      double tx = ft.getCtm_a() * d0 + ft.getCtm_c() * d1;
      double ty = ft.getCtm_b() * d0 + ft.getCtm_d() * d1;

      double cx = ft.getCm_a() * tx + ft.getCm_c() * ty + ft.getCtm_x();
      double cy = ft.getCm_b() * tx + ft.getCm_d() * ty + ft.getCtm_y();

      double sx = cx * ft.getX_scale();
      double sy = ybase - cy * ft.getY_scale() - 1.0;

      sx += ft.getOrigin_x();
      sy += (ft.getOrigin_y() - ybase);

      coords[i    ] = sx;
      coords[i + 1] = sy;
    }
  }

  /**
   * Resolves a character code to a glyph index by name. For each position whose standard code
   * equals charCode, it takes the standard name and searches altNames for it, returning the
   * parallel altIndices entry of the first match. It returns -1 when the code has no standard name
   * or the font has no glyph by that name. The scan costs up to nameCount times aCount name
   * comparisons.
   */
  static int lookupGlyphIndex(TYPE1_FONT ft, int charCode) {
    int aCount = EncodingTables.count(ft.altNames);
    int nameCount = EncodingTables.count(EncodingTables.standardNames);

    for (int i = 0; i < nameCount; i++)
      if (EncodingTables.standardCodes[i] == charCode) {
        String name = EncodingTables.standardNames[i];
        for (int j = 0; j < aCount; j++)
          if (J2C.pdfEquals(name, ft.altNames[j]))
            return ft.altIndices[j];
      }

    return -1;
  }

  // subroutines nest at most ten deep; an accented character adds one level
  private static final int MAX_CALL_DEPTH = 11;

  /**
   * One counter per thread, held in a one-element array so executeNested can raise and lower it in
   * place; it counts active nested executions, not the outermost call.
   */
  private static final ThreadLocal<int[]> callDepth = new ThreadLocal<int[]>() {
    @Override
    protected int[] initialValue() {
      return new int[1];
    }
  };

  /**
   * Runs a nested program (subroutine, base glyph or accent glyph) on the same ft, so it shares
   * the caller's operand stack and current point. When MAX_CALL_DEPTH nested runs are already
   * active on this thread, the call is skipped silently. The finally block keeps the counter
   * balanced even when the nested run throws. The nested return value is discarded, so a return or
   * endchar inside ends only that level.
   */
  private static void executeNested(
    TYPE1_FONT ft, double x, double y, byte[] pcs, int char_byte_count,
    int char_index, int scan_line_mode) {
    int[] depth = callDepth.get();
    if (depth[0] >= MAX_CALL_DEPTH)
      return;
    depth[0]++;
    try {
      executeCharString(ft, x, y, pcs, char_byte_count, char_index, scan_line_mode);
    } finally {
      depth[0]--;
    }
  }

  /**
   * Interprets pcs[0..char_byte_count) and returns 0 at a return operator or after endchar. It
   * returns 1 if endchar finds operands still on the stack, and -1 when the bytes run out first.
   * It also returns 0 at once when scan_line_mode is 3 or 7 or when there is neither a drawing
   * target nor an extract stream. x and y are only passed on to nested calls.
   */
  static final int executeCharString(
    TYPE1_FONT ft, double x, double y, byte[] pcs, int char_byte_count,
    int char_index, int scan_line_mode) {

    // Chooses the paintPath mode: 2 and 6 give 3 (stroke then non-zero fill), 0 and 4 give 1
    // (even-odd fill), and 1 and 5 give 2 (stroke only); any other value keeps 1.
    int fillRule = 1;

    switch(scan_line_mode) {
    case 3:
    case 7:
      return 0;

    case 2:
    case 6:
      fillRule = 3;
      break;

    case 4:
    case 0:
      fillRule = 1;
      break;

    case 1:
    case 5:
      fillRule = 2;
      break;
    }

    if (ft.getHdc() == null && ft.getpExtractStream() == null)
      return 0;

    // last decoded operand; kept across operators
    int unpacked = 0;
    // Byte cursor into pcs; number encodings with payload bytes advance it by more than one.
    int pTest = 0;

    while (pTest < char_byte_count) {
      int ch = pcs[pTest] & 0xff;

      // Bytes below 32 are operators, except 28, which introduces a 16-bit number; every other
      // byte starts an operand.
      if (ch < 0x20 && ch != 28) {
        ++pTest;

        switch(ch) {
        case 0:
          // hintCount is set only while it is still 0. If operands are present, the first one is
          // taken as a delta added to nominalWidthX; with an empty stack fontFlags is used
          // instead. The same block recurs in the stem, move and width operators below.
          if (ft.hintCount == 0) {
            if (ft.ascent != 0)
              ft.hintCount = ft.nominalWidthX + ft.operandStack[0];
            else
              ft.hintCount = ft.fontFlags;
          }
          ft.ascent = 0;
          break;

        case 1:
        case 3:
          {
            // Each stem takes two operands, so ascent / 2 adds the stem count to descent, which
            // later sizes hint masks; an odd depth means one extra leading operand, taken as the
            // width delta. Example: 5 operands add 2 stems and set hintCount to nominalWidthX +
            // operandStack[0].
            ft.descent += ft.ascent / 2;
            if (ft.hintCount == 0) {
              if ((ft.ascent & 1) == 1)
                ft.hintCount = ft.nominalWidthX + ft.operandStack[0];
              else
                ft.hintCount = ft.fontFlags;
            }
          }
          ft.ascent = 0;
          break;

        case 4:
          {
            // Pops dy into currentY and starts a new subpath there; after the pop, any operand
            // still left marks a leading width delta.
            --ft.ascent;
            ft.currentY += ft.operandStack[ft.ascent];
            relativeMoveTo(ft, 1);
            if (ft.hintCount == 0) {
              if (ft.ascent != 0)
                ft.hintCount = ft.nominalWidthX + ft.operandStack[0];
              else
                ft.hintCount = ft.fontFlags;
            }
            ft.ascent = 0;
          }
          break;

        case 5:
          // Consumes dx,dy pairs, each relative to the previous end point; the bound ascent - 1
          // ignores a trailing unpaired operand. Example: [10, 0, 0, 20] from (0, 0) draws lines
          // to (10, 0) and then (10, 20).
          for (int h = 0; h < ft.ascent - 1; ) {
            int x1 = ft.operandStack[h++];
            int y1 = ft.operandStack[h++];

            x1 += ft.currentX;
            y1 += ft.currentY;
            lineTo(ft, x1, y1);

            ft.currentX = x1;
            ft.currentY = y1;
          }
          ft.ascent = 0;
          break;

        case 6:
          {
            int pTest7 = 0;
            int x1 = 0;
            int y1 = 0;
            // The first operand is always horizontal; later ones alternate, with odd h vertical
            // and even h horizontal, while the other coordinate stays put. Example: [10, 20, 30]
            // from (0, 0) gives (10, 0), (10, 20) and (40, 20).
            x1 = ft.operandStack[pTest7++];
            x1 += ft.currentX;
            y1 += ft.currentY;
            ft.weight = ft.hintMode;
            lineTo(ft, x1, y1);

            ft.currentX = x1;
            ft.currentY = y1;

            x1 = 0;
            y1 = 0;

            int h = 1;
            for (; h < ft.ascent; ) {
              if ((h & 1) == 0)
                x1 = ft.operandStack[h++];
              else
                y1 = ft.operandStack[h++];

              x1 += ft.currentX;
              y1 += ft.currentY;
              ft.weight = ft.hintMode;
              lineTo(ft, x1, y1);

              ft.currentX = x1;
              ft.currentY = y1;

              x1 = 0;
              y1 = 0;
            }
          }
          ft.ascent = 0;
          break;

        case 7:
          {
            int pTest7 = 0;
            int x1 = 0;
            int y1 = 0;
            // Mirror of the previous case: the first operand is vertical, then odd h is horizontal
            // and even h vertical.
            y1 = ft.operandStack[pTest7++];
            x1 += ft.currentX;
            y1 += ft.currentY;
            ft.weight = ft.hintLimit;
            lineTo(ft, x1, y1);

            ft.currentX = x1;
            ft.currentY = y1;

            x1 = 0;
            y1 = 0;

            int h = 1;
            for (; h < ft.ascent; ) {
              if ((h & 1) == 0)
                y1 = ft.operandStack[h++];
              else
                x1 = ft.operandStack[h++];

              x1 += ft.currentX;
              y1 += ft.currentY;
              lineTo(ft, x1, y1);

              ft.currentX = x1;
              ft.currentY = y1;

              x1 = 0;
              y1 = 0;
            }
          }
          ft.ascent = 0;
          break;

        case 8:
          {
            // Clearing bit 0 drops an unpaired operand. Each curve takes six operands, and each
            // control point is relative to the previous one. Example: [10, 0, 10, 10, 0, 10] from
            // (0, 0) gives controls (10, 0) and (20, 10) and the end point (20, 20), which becomes
            // the current point.
            ft.ascent &= 0xFFFE;
            for (int h = 0; h < ft.ascent - 5; ) {
              int x1 = ft.operandStack[h++];
              int y1 = ft.operandStack[h++];
              int x2 = x1 + ft.operandStack[h++];
              int y2 = y1 + ft.operandStack[h++];
              int x3 = x2 + ft.operandStack[h++];
              int y3 = y2 + ft.operandStack[h++];

              curveTo(
                ft,
                (double)(x1 + ft.currentX),
                (double)(y1 + ft.currentY),
                (double)(x2 + ft.currentX),
                (double)(y2 + ft.currentY),
                (double)(x3 + ft.currentX),
                (double)(y3 + ft.currentY));

              ft.currentX += x3;
              ft.currentY += y3;
            }
          }
          ft.ascent = 0;
          break;

        case 9:
          {
            // Draws a line back to the subpath start, which flushPendingPath keeps in the
            // lineJoin/miterLimit fields, and keeps the current point as it was. lineCap 1 then
            // makes the next move record a new start point.
            int cx = ft.currentX;
            int cy = ft.currentY;
            lineTo(ft, ft.getLineJoin(), ft.getMiterLimit());
            ft.currentX = cx;
            ft.currentY = cy;

            ft.setLineCap(1);
            ft.ascent = 0;
          }
          break;

        case 10:
          {
            int n;
            // Pops the subroutine number and adds encodingStart as a bias; with an empty stack,
            // ascent goes negative and the operator has no effect.
            --ft.ascent;
            n = (ft.ascent >= 0) ? ft.operandStack[ft.ascent] : -1;
            n += ft.encodingStart;

            if (n < 0 || ft.ascent < 0)
              break;

            if (ft.isCid && ft.fontDictCount > 0) {
              // hintOffsets holds hintLimitIndex pairs of (first char_index, table index) in
              // ascending order. The loop stops at the first pair whose start exceeds char_index,
              // and hintOffsets[i - 1] is the table index of the pair before it. Example: [0,0,
              // 100,1, 200,2] with char_index 150 stops at i = 4 and picks table 1. A char_index
              // at or past the last start runs to i = entryCount, and nothing is called.
              int entryCount = 2 * ft.hintLimitIndex;
              int i;
              for (i = 0; i < entryCount && char_index >= ft.hintOffsets[i]; i += 2) {
              }

              if (i > 0 && i < entryCount) {
                int index = ft.hintOffsets[i - 1];

                if (index >= 0 && index < ft.hintStreams.length &&
                    n < ft.hintStreams[index].length &&
                    ft.hintStreams[index][n] != null) {
                  executeNested(
                    ft, x, y,
                    ft.hintStreams[index][n],
                    ft.hintIndices[index][n],
                    char_index, scan_line_mode);
                  break;
                }
                // A missing or out-of-range subroutine clears the stack instead of running.
                ft.ascent = 0;
              }
              break;
            }

            // Non-CID fonts index the local subrs directly, and subrLengths gives the byte count
            // to run.
            if (n < ft.subrs.length && ft.subrs[n] != null) {
              executeNested(
                ft, x, y,
                ft.subrs[n],
                ft.subrLengths[n],
                char_index, scan_line_mode);
              break;
            }
            ft.ascent = 0;
          }
          break;

        case 11:
          // Ends this program level; executeNested discards the value, and the caller resumes
          // after its call operator.
          return 0;

        case 12:
          // Two-byte operators: the second byte selects the operation and is consumed here.
          switch(pcs[pTest++] & 0xff) {
          case 0:
            ft.ascent = 0;
            break;

          case 1:
            ft.ascent = 0;
            // Three stems are declared at once, so descent grows by 3.
            ft.descent += 3;
            break;

          case 2:
            if (ft.hintCount == 0) {
              if (ft.ascent != 0)
                ft.hintCount = ft.nominalWidthX + ft.operandStack[0];
              else
                ft.hintCount = ft.fontFlags;
            }
            ft.ascent = 0;
            ft.descent += 3;
            break;

          case 3:
            {
              // Binary-operator pattern used below: pop the top into arg2, read arg1 beneath it,
              // overwrite arg1's slot with the result and step ascent back up, so the depth drops
              // by one. Example with [5, 3] and add: ascent goes 2 → 1 → 0, slot 0 becomes 8, and
              // ascent ends at 1.
              --ft.ascent;
              int arg2 = ft.operandStack[ft.ascent--];
              int result = (ft.operandStack[ft.ascent] != 0 && arg2 != 0) ? 1 : 0;
              ft.operandStack[ft.ascent++] = result;
            }
            break;

          case 4:
            {
              --ft.ascent;
              int arg2 = ft.operandStack[ft.ascent--];
              int result = ft.operandStack[ft.ascent] | arg2;
              ft.operandStack[ft.ascent++] = result;
            }
            break;

          case 5:
            {
              --ft.ascent;
              // 0 becomes 1, and any other value becomes 0; the depth is unchanged.
              int value = (ft.operandStack[ft.ascent] == 0) ? 1 : 0;
              ft.operandStack[ft.ascent++] = value;
            }
            break;

          case 6:
            {
              --ft.ascent;
              // Pops five operands, top first: accent code, base code, offsets ady and adx, and
              // asb. The base index comes from charMap and the accent index from lookupGlyphIndex;
              // if either is out of range, nothing is drawn and the stack is cleared.
              int achar = ft.operandStack[ft.ascent--];
              int bchar = ft.operandStack[ft.ascent--];
              int ady   = ft.operandStack[ft.ascent--];
              int adx   = ft.operandStack[ft.ascent--];
              int asb   = ft.operandStack[ft.ascent];

              int base_index = ft.charMap.get(bchar);
              int acc_index  = lookupGlyphIndex(ft, achar);

              if (base_index < 0 || base_index >= ft.charStrings.length ||
                  acc_index < 0 || acc_index >= ft.charStrings.length) {
                ft.ascent = 0;
                break;
              }

              // The base glyph runs first, at the unshifted origin.
              executeNested(
                ft, x, y,
                ft.charStrings[base_index],
                ft.getChar_byte_counts()[base_index],
                char_index, scan_line_mode);

              double xy[] = new double[2];
              xy[0] = adx;
              xy[1] = ady;

              int acc_x, acc_y;

              // Transforms the offset like a point (without the cm matrix), scales it and rounds
              // by adding 0.5 and truncating. y is subtracted from origin_y because device y grows
              // downward in the coordinate lineTo. Example: an identity ctm with zero translation,
              // x_scale 0.01 and adx 250 shift origin_x by (int)(2.5 + 0.5) = 3.
              acc_x = (int)((ft.getCtm_a() * xy[0] + ft.getCtm_c() * xy[1] + ft.getCtm_x())
                            * ft.getX_scale() + 0.5);
              acc_y = (int)((ft.getCtm_b() * xy[0] + ft.getCtm_d() * xy[1] + ft.getCtm_y())
                            * ft.getY_scale() + 0.5);

              ft.setOrigin_x(ft.getOrigin_x() + acc_x);
              ft.setOrigin_y(ft.getOrigin_y() - acc_y);
              ft.glyphCount = asb;

              executeNested(
                ft, x, y,
                ft.charStrings[acc_index],
                ft.getChar_byte_counts()[acc_index],
                char_index, scan_line_mode);

              J2C.pdfFree(xy);
            }
            break;

          case 7:
            {
              --ft.ascent;
              // Pops the side bearing (sbx, sby) and the width (wx, wy) and starts the current
              // point at the side bearing; the widths go to hintMode/hintLimit, which the line
              // operators copy into weight.
              int  wy = ft.operandStack[ft.ascent--];
              int  wx = ft.operandStack[ft.ascent--];
              int  sby = ft.operandStack[ft.ascent--];
              int  sbx = ft.operandStack[ft.ascent];

              ft.currentX = sbx;
              ft.currentY = sby;
              ft.hintMode = wx;
              ft.hintLimit = wy;

              if (ft.hintCount == 0) {
                if (ft.ascent != 0)
                  ft.hintCount = ft.nominalWidthX + ft.operandStack[0];
                else
                  ft.hintCount = ft.fontFlags;
              }
            }
            break;

          case 9:
            {
              --ft.ascent;
              int  value = ft.operandStack[ft.ascent];
              // Absolute value in place; the depth is unchanged.
              if (value < 0)
                value *= -1;
              ft.operandStack[ft.ascent++] = value;
            }
            break;

          case 10:
            {
              --ft.ascent;
              int  arg2 = ft.operandStack[ft.ascent--];
              int  result = ft.operandStack[ft.ascent] + arg2;
              ft.operandStack[ft.ascent++] = result;
            }
            break;

          case 11:
            {
              --ft.ascent;
              int  arg2 = ft.operandStack[ft.ascent--];
              int  result = ft.operandStack[ft.ascent] - arg2;
              ft.operandStack[ft.ascent++] = result;
            }
            break;

          case 12:
            {
              --ft.ascent;
              int  arg2 = ft.operandStack[ft.ascent--];
              // Integer division truncates toward zero; for example, -7 / 2 gives -3.
              int  result = ft.operandStack[ft.ascent] / arg2;
              ft.operandStack[ft.ascent++] = result;
            }
            break;

          case 14:
            {
              --ft.ascent;
              // Negation in place; the depth is unchanged.
              int value = -ft.operandStack[ft.ascent];
              ft.operandStack[ft.ascent++] = value;
            }
            break;

          case 15:
            {
              --ft.ascent;
              int  arg2 = ft.operandStack[ft.ascent--];
              int  result;
              // Pushes 1 when the two operands are equal, otherwise 0.
              if (ft.operandStack[ft.ascent] == arg2)
                result = 1;
              else
                result = 0;
              ft.operandStack[ft.ascent++] = result;
            }
            break;

          case 16:
            {
              // The top operand selects the action. With 0 and at least three entries, every
              // buffered flex point is drawn as a line in order, the buffer is emptied and a move
              // starts at the current point. 1 starts the buffer with the current point and 2
              // appends the current point; these and 3 drop two operands, and anything else clears
              // the stack. Example: after 1 and then two 2s, unicodes/widths2 hold three points
              // and glyphIndex is 3.
              int value = ft.operandStack[ft.ascent - 1];

              if (value ==  0 && ft.ascent >= 3) {
                int n5 =  ft.operandStack[ft.ascent - 2];
                int n4 =  ft.operandStack[ft.ascent - 3];
                int n3 =  ft.operandStack[ft.ascent - 4];

                for (int i = 0; i < ft.glyphIndex; i++) {
                  lineTo(ft, ft.unicodes[i], ft.widths2[i]);
                  ft.currentX = ft.unicodes[i];
                  ft.currentY = ft.widths2[i];
                }
                ft.glyphIndex = 0;
                relativeMoveTo(ft, 0);
              } else if (value == 1) {
                ft.ascent -= 2;
                ft.unicodes[0] = ft.currentX;
                ft.widths2[0] = ft.currentY;
                ft.glyphIndex = 1;
              } else if (value == 2) {
                ft.ascent -= 2;
                ft.unicodes[ft.glyphIndex] = ft.currentX;
                ft.widths2[ft.glyphIndex] = ft.currentY;
                ++ft.glyphIndex;
              } else if (value == 3) {
                ft.ascent -= 2;
              } else {
                ft.ascent = 0;
              }
            }
            break;

          case 17:
            // Removes one operand.
            --ft.ascent;
            break;

          case 18:
            {
              --ft.ascent;
            }
            break;

          case 20:
            // Operators 20, 21 and 22 only discard the stack.
            ft.ascent = 0;
            break;

          case 21:
            ft.ascent = 0;
            break;

          case 22:
            ft.ascent = 0;
            break;

          case 23:
            // Pushes unpacked + 3 when there is room. unpacked holds the last decoded operand
            // unless a later roll or curve operator has reused it.
            if (ft.ascent < ft.operandStack.length)
              ft.operandStack[ft.ascent++] = unpacked + 3;
            break;

          case 24:
            {
              --ft.ascent;
              int  arg2 = ft.operandStack[ft.ascent--];
              // Multiplication through the binary pattern.
              int  result = ft.operandStack[ft.ascent] * arg2;
              ft.operandStack[ft.ascent++] = result;
            }
            break;

          case 26:
            {
              --ft.ascent;
              // Truncated square root: 10 gives 3. A negative operand gives NaN, which the int
              // cast turns into 0.
              int value = (int)Math.sqrt(ft.operandStack[ft.ascent]);
              ft.operandStack[ft.ascent++] = value;
            }
            break;

          case 27:
            {
              --ft.ascent;
              // Reads the top entry and then writes it again one slot higher, so [4] becomes [4,
              // 4].
              int value = ft.operandStack[ft.ascent++];
              ft.operandStack[ft.ascent++] = value;
            }
            break;

          case 28:
            {
              --ft.ascent;
              // Swaps the top two entries without changing the depth.
              int arg2 = ft.operandStack[ft.ascent--];
              int arg1 = ft.operandStack[ft.ascent];
              ft.operandStack[ft.ascent++] = arg2;
              ft.operandStack[ft.ascent++] = arg1;
            }
            break;

          case 29:
            {
              // Replaces the index operand with the entry that many places below it: [a, b, 0]
              // becomes [a, b, b].
              int index = ft.operandStack[ft.ascent - 1];
              int value = ft.operandStack[ft.ascent - 2 - index];
              ft.operandStack[ft.ascent - 1] = value;
            }
            break;

          case 30:
            {
              --ft.ascent;
              // Pops the shift and then the count, and rotates slots 0..count-1 of the stack;
              // afterwards the depth is count, which drops anything that was above them. With a
              // positive shift, each pass moves every entry up one slot and copies slot count back
              // to slot 0: [1, 2, 3] with count 3 and shift 1 becomes [3, 1, 2]. Either loop
              // leaves unpacked at 0.
              unpacked = ft.operandStack[ft.ascent--];
              int count = ft.operandStack[ft.ascent--];
              if (unpacked >= 0) {
                for (; unpacked > 0; unpacked--) {
                  for (int k = count; k > 0; k--)
                    ft.operandStack[k] = ft.operandStack[k - 1];
                  ft.operandStack[0] = ft.operandStack[count];
                }
              } else {
                for (; unpacked < 0; unpacked++) {
                  ft.operandStack[count - 1] = ft.operandStack[0];
                  for (int k = 0; k < count; k++)
                    ft.operandStack[k] = ft.operandStack[k + 1];
                }
              }
              ft.ascent = count;
            }
            break;

          case 33:
            {
              --ft.ascent;
              // Reads the two operands and clears the stack.
              int y1 = ft.operandStack[ft.ascent--];
              int x1 = ft.operandStack[ft.ascent];
              ft.ascent = 0;
            }
            break;

          case 34:
            {
              --ft.ascent;
              // Operands sit at fixed positions. The first curve rises by operandStack[2] and the
              // second uses its negative, so the pair leaves y where it started. Example: [10, 10,
              // 20, 10, 10, 10, 10] from (0, 0) ends the first curve at (30, 20) and the second at
              // (60, 0).
              int x1 = ft.operandStack[0] + ft.currentX;
              int y1 = ft.currentY;
              int dx2 = ft.operandStack[1];
              int dy2 = ft.operandStack[2];
              int dx3 = ft.operandStack[3];
              int dy3 = 0;
              curveTo(ft, x1, y1, dx2 + x1, dy2 + y1, dx3 + dx2 + x1, dy3 + dy2 + y1);
              ft.currentX = dx3 + dx2 + x1;
              ft.currentY = dy3 + dy2 + y1;

              int x4 = ft.operandStack[4] + ft.currentX;
              int y4 = ft.currentY;
              int dx5 = ft.operandStack[5];
              int dy5 = -ft.operandStack[2];
              int dx6 = ft.operandStack[6];
              int dy6 = 0;
              curveTo(ft, x4, y4, dx5 + x4, dy5 + y4, dx6 + dx5 + x4, dy6 + dy5 + y4);
              ft.currentX = dx6 + dx5 + x4;
              ft.currentY = dy6 + dy5 + y4;
            }
            ft.ascent = 0;
            break;

          case 35:
            {
              --ft.ascent;
              // Two curves from twelve fixed-position relative operands, each control point
              // relative to the previous one.
              int dx1 = ft.operandStack[0];
              int dy1 = ft.operandStack[1];
              int dx2 = ft.operandStack[2];
              int dy2 = ft.operandStack[3];
              int dx3 = ft.operandStack[4];
              int dy3 = ft.operandStack[5];
              curveTo(
                ft,
                (double)(dx1 + ft.currentX),
                (double)(dy1 + ft.currentY),
                (double)(dx2 + dx1 + ft.currentX),
                (double)(dy2 + dy1 + ft.currentY),
                (double)(dx3 + dx2 + dx1 + ft.currentX),
                (double)(dy3 + dy2 + dy1 + ft.currentY));
              ft.currentX += dx3 + dx2 + dx1;
              ft.currentY += dy3 + dy2 + dy1;

              int dx4 = ft.operandStack[6];
              int dy4 = ft.operandStack[7];
              int dx5 = ft.operandStack[8];
              int dy5 = ft.operandStack[9];
              int dx6 = ft.operandStack[10];
              int dy6 = ft.operandStack[11];
              curveTo(
                ft,
                (double)(dx4 + ft.currentX),
                (double)(dy4 + ft.currentY),
                (double)(dx5 + dx4 + ft.currentX),
                (double)(dy5 + dy4 + ft.currentY),
                (double)(dx6 + dx5 + dx4 + ft.currentX),
                (double)(dy6 + dy5 + dy4 + ft.currentY));
              ft.currentX += dx6 + dx5 + dx4;
              ft.currentY += dy6 + dy5 + dy4;
            }
            ft.ascent = 0;
            break;

          case 36:
            {
              --ft.ascent;
              // The first curve may move in y by operands 1 and 3. The second curve's final dy is
              // the negative of those plus operand 7, so the pair ends at the starting y. Example:
              // with operands 1, 3 and 7 equal to 4, 6 and 5, dy6 is -15 and the total rise is 4 +
              // 6 + 5 - 15 = 0.
              int x1 = ft.operandStack[0] + ft.currentX;
              int y1 = ft.operandStack[1] + ft.currentY;
              int dx2 = ft.operandStack[2];
              int dy2 = ft.operandStack[3];
              int dx3 = ft.operandStack[4];
              int dy3 = 0;
              curveTo(ft, x1, y1, dx2 + x1, dy2 + y1, dx3 + dx2 + x1, dy3 + dy2 + y1);
              ft.currentX = dx3 + dx2 + x1;
              ft.currentY = dy3 + dy2 + y1;

              int x4 = ft.operandStack[5] + ft.currentX;
              int y4 = ft.currentY;
              int dx5 = ft.operandStack[6];
              int dy5 = ft.operandStack[7];
              int dx6 = ft.operandStack[8];
              int dy6 = -(ft.operandStack[1] + ft.operandStack[3] + ft.operandStack[7]);
              curveTo(ft, x4, y4, dx5 + x4, dy5 + y4, dx6 + dx5 + x4, dy6 + dy5 + y4);
              ft.currentX = dx6 + dx5 + x4;
              ft.currentY = dy6 + dy5 + y4;

              int sum = ft.operandStack[0] + ft.operandStack[1] + ft.operandStack[3]
                + ft.operandStack[4] + ft.operandStack[5] + ft.operandStack[6];
            }
            ft.ascent = 0;
            break;

          case 37:
            {
              --ft.ascent;
              int dx1 = ft.operandStack[0];
              int dy1 = ft.operandStack[1];
              int dx2 = ft.operandStack[2];
              int dy2 = ft.operandStack[3];
              int dx3 = ft.operandStack[4];
              int dy3 = ft.operandStack[5];
              curveTo(
                ft,
                (double)(dx1 + ft.currentX),
                (double)(dy1 + ft.currentY),
                (double)(dx2 + dx1 + ft.currentX),
                (double)(dy2 + dy1 + ft.currentY),
                (double)(dx3 + dx2 + dx1 + ft.currentX),
                (double)(dy3 + dy2 + dy1 + ft.currentY));
              ft.currentX += dx3 + dx2 + dx1;
              ft.currentY += dy3 + dy2 + dy1;

              // The overall deltas through the fifth point choose the axis of the sixth. If |x|
              // exceeds |y|, the last operand is dx6 and dy6 returns y to the start; otherwise the
              // roles swap. Example: a first curve of (30, 5) with dx4 + dx5 = 20 and dy4 + dy5 =
              // 0 gives 50 > 5, so dx6 = operandStack[10] and dy6 = -5.
              int sumX = dx3 + dx2 + dx1;
              int sumY = dy3 + dy2 + dy1;
              int dx4 = ft.operandStack[6];
              int dy4 = ft.operandStack[7];
              int dx5 = ft.operandStack[8];
              int dy5 = ft.operandStack[9];
              int absX = sumX + (dx4 + dx5);
              int absY = sumY + (dy4 + dy5);

              if (absX < 0)
                absX *= -1;
              if (absY < 0)
                absY *= -1;

              // the last argument is the delta along the dominant axis
              int dx6, dy6;
              if (absX > absY) {
                dx6 = ft.operandStack[10];
                dy6 = -(sumY + dy4 + dy5);
              } else {
                dx6 = -(sumX + dx4 + dx5);
                dy6 = ft.operandStack[10];
              }

              curveTo(
                ft,
                (double)(dx4 + ft.currentX),
                (double)(dy4 + ft.currentY),
                (double)(dx5 + dx4 + ft.currentX),
                (double)(dy5 + dy4 + ft.currentY),
                (double)(dx6 + dx5 + dx4 + ft.currentX),
                (double)(dy6 + dy5 + dy4 + ft.currentY));
              ft.currentX += dx6 + dx5 + dx4;
              ft.currentY += dy6 + dy5 + dy4;
            }
            ft.ascent = 0;
            break;

          default:
            // Unknown escape codes discard the stack.
            ft.ascent = 0;
            break;
          }
          break;

        case 13:
          {
            --ft.ascent;
            // Pops the side bearing x and the width, and restarts the current point at (sbx, 0).
            // With fontFormat 1, the stem operators' width rule applies; otherwise wx itself
            // becomes hintCount.
            int wx = ft.operandStack[ft.ascent--];
            int sbx = ft.operandStack[ft.ascent];
            ft.hintMode = wx;
            ft.glyphCount = sbx;
            ft.subrCount = 0;
            ft.currentX = sbx;
            ft.currentY = 0;

            if (ft.hintCount == 0) {
              if (ft.fontFormat == 1) {
                if (ft.ascent != 0)
                  ft.hintCount = ft.nominalWidthX + ft.operandStack[0];
                else
                  ft.hintCount = ft.fontFlags;
              } else
                ft.hintCount = wx;
            }

            ft.ascent = 0;
          }
          break;

        case 14:
          // Leftover operands make this return 1 without closing or painting.
          if (ft.ascent > 0)
            return 1;

          try {
            if (ft.path != null) {
              // Closes the open subpath by drawing back to its start unless it is already there;
              // an exception here is printed, and the glyph is still painted.
              int cx = ft.getLineJoin(), cy = ft.getMiterLimit();
              if (cx != ft.currentX || cy != ft.currentY)
                lineTo(ft, cx, cy);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

          // lineWidth serves as the path-begun flag that flushPendingPath sets, so a glyph without
          // any moveto paints nothing.
          if (ft.getLineWidth() != 0)
            paintPath(ft, fillRule);
          return 0;

        case 16:
          {
            int value = ft.operandStack[ft.ascent - 1];

            if (value ==  0 && ft.ascent >= 3) {
              int n5 =  ft.operandStack[ft.ascent - 2];
              int n4 =  ft.operandStack[ft.ascent - 3];
              int n3 =  ft.operandStack[ft.ascent - 4];

              for (int i = 0; i < ft.glyphIndex; i++) {
                lineTo(ft, ft.unicodes[i], ft.widths2[i]);
                ft.currentX = ft.unicodes[i];
                ft.currentY = ft.widths2[i];
              }
              ft.glyphIndex = 0;
              relativeMoveTo(ft, 0);
              // Same dispatch as escape 16 above; this form also sets subroutineCount to 1 after
              // flushing the flex points.
              ft.subroutineCount = 1;
            } else if (value == 1) {
              ft.ascent -= 2;
              ft.unicodes[0] = ft.currentX;
              ft.widths2[0] = ft.currentY;
              ft.glyphIndex = 1;
            } else if (value == 2) {
              ft.ascent -= 2;
              ft.unicodes[ft.glyphIndex] = ft.currentX;
              ft.widths2[ft.glyphIndex] = ft.currentY;
              ++ft.glyphIndex;
            } else if (value == 3) {
              ft.ascent -= 2;
            } else {
              ft.ascent = 0;
            }
          }
          break;

        case 17:
          break;

        case 18:
        case 23:
          {
            // Same stem counting and width rule as operators 1 and 3.
            ft.descent += ft.ascent / 2;
            if (ft.hintCount == 0) {
              if ((ft.ascent & 1) == 1)
                ft.hintCount = ft.nominalWidthX + ft.operandStack[0];
              else
                ft.hintCount = ft.fontFlags;
            }
          }
          ft.ascent = 0;
          break;

        case 19:
        case 20:
          {
            // Operands present before a mask are counted as stems first, so descent holds every
            // hint so far. The mask then takes one bit per hint, rounded up to whole bytes; for
            // example, 9 hints skip 2 bytes.
            ft.descent += ft.ascent / 2;
            if (ft.hintCount == 0) {
              if ((ft.ascent & 1) == 1)
                ft.hintCount = ft.nominalWidthX + ft.operandStack[0];
              else
                ft.hintCount = ft.fontFlags;
            }
          }
          // skip the mask bytes, one bit per hint
          pTest += (7 + ft.descent) / 8;
          ft.ascent = 0;
          break;

        case 21:
          {
            int x1, y1;
            --ft.ascent;
            // Pops dy and then dx; with only one operand, dx defaults to 0. Any operand left after
            // the pops marks a leading width delta.
            y1 = ft.operandStack[ft.ascent--];
            if (ft.ascent >= 0)
              x1 = ft.operandStack[ft.ascent];
            else
              x1 = 0;

            ft.currentX += x1;
            ft.currentY += y1;
            relativeMoveTo(ft, 1);
            if (ft.hintCount == 0) {
              if (ft.ascent != 0)
                ft.hintCount = ft.nominalWidthX + ft.operandStack[0];
              else
                ft.hintCount = ft.fontFlags;
            }
            ft.ascent = 0;
          }
          break;

        case 22:
          {
            --ft.ascent;
            // Pops dx only and starts a new subpath at the shifted point.
            ft.currentX += ft.operandStack[ft.ascent];
            relativeMoveTo(ft, 1);
            if (ft.hintCount == 0) {
              if (ft.ascent != 0)
                ft.hintCount = ft.nominalWidthX + ft.operandStack[0];
              else
                ft.hintCount = ft.fontFlags;
            }
            ft.ascent = 0;
          }
          break;

        case 24:
          {
            // Curves take six operands each while more than two remain, and the final two form a
            // line. Example: 8 operands draw one curve from operands 0..5 and a line from 6 and 7.
            ft.ascent &= 0xFFFE;
            int h = 0;
            for (; h < ft.ascent - 2; ) {
              int x1 = ft.operandStack[h++];
              int y1 = ft.operandStack[h++];
              int x2 = x1 + ft.operandStack[h++];
              int y2 = y1 + ft.operandStack[h++];
              int x3 = x2 + ft.operandStack[h++];
              int y3 = y2 + ft.operandStack[h++];

              curveTo(
                ft,
                (double)(x1 + ft.currentX),
                (double)(y1 + ft.currentY),
                (double)(x2 + ft.currentX),
                (double)(y2 + ft.currentY),
                (double)(x3 + ft.currentX),
                (double)(y3 + ft.currentY));

              ft.currentX += x3;
              ft.currentY += y3;
            }
            {
              int x1 = ft.operandStack[h++];
              int y1 = ft.operandStack[h++];
              x1 += ft.currentX;
              y1 += ft.currentY;
              lineTo(ft, x1, y1);

              ft.currentX = x1;
              ft.currentY = y1;
            }

            ft.ascent = 0;
          }
          break;

        case 25:
          {
            int h = 0;
            // Lines take pairs while more than six operands remain, then the last six form a
            // curve. Example: 10 operands give lines from 0..3 and a curve from 4..9.
            ft.ascent &= 0xFFFE;
            for (; h < ft.ascent - 6; ) {
              int x1 = ft.operandStack[h++];
              int y1 = ft.operandStack[h++];
              x1 += ft.currentX;
              y1 += ft.currentY;
              lineTo(ft, x1, y1);

              ft.currentX = x1;
              ft.currentY = y1;
            }
            {
              int x1 = ft.operandStack[h++];
              int y1 = ft.operandStack[h++];
              int x2 = x1 + ft.operandStack[h++];
              int y2 = y1 + ft.operandStack[h++];
              int x3 = x2 + ft.operandStack[h++];
              int y3 = y2 + ft.operandStack[h++];

              curveTo(
                ft,
                (double)(x1 + ft.currentX),
                (double)(y1 + ft.currentY),
                (double)(x2 + ft.currentX),
                (double)(y2 + ft.currentY),
                (double)(x3 + ft.currentX),
                (double)(y3 + ft.currentY));

              ft.currentX += x3;
              ft.currentY += y3;
            }
            ft.ascent = 0;
          }
          break;

        case 26:
          {
            int h = 0;
            int dx1, dy1, dx2, dy2, dx3, dy3;

            // An odd count puts a leading dx1 on the first curve. Otherwise every curve starts and
            // ends vertically, taking four operands each while more than three remain.
            if ((ft.ascent & 1) == 1)
              dx1 = ft.operandStack[h++];
            else
              dx1 = 0;
            dy1 = ft.operandStack[h++];
            dx2 = ft.operandStack[h++];
            dy2 = ft.operandStack[h++];
            dx3 = 0;
            dy3 = ft.operandStack[h++];

            curveTo(
              ft,
              (double)(dx1 + ft.currentX),
              (double)(dy1 + ft.currentY),
              (double)(dx2 + dx1 + ft.currentX),
              (double)(dy2 + dy1 + ft.currentY),
              (double)(dx3 + dx2 + dx1 + ft.currentX),
              (double)(dy3 + dy2 + dy1 + ft.currentY));
            ft.currentX += dx3 + dx2 + dx1;
            ft.currentY += dy3 + dy2 + dy1;

            while (h < ft.ascent - 3) {
              dx1 = 0;
              dy1 = ft.operandStack[h++];
              dx2 = ft.operandStack[h++];
              dy2 = ft.operandStack[h++];
              dx3 = 0;
              dy3 = ft.operandStack[h++];

              curveTo(
                ft,
                (double)(dx1 + ft.currentX),
                (double)(dy1 + ft.currentY),
                (double)(dx2 + dx1 + ft.currentX),
                (double)(dy2 + dy1 + ft.currentY),
                (double)(dx3 + dx2 + dx1 + ft.currentX),
                (double)(dy3 + dy2 + dy1 + ft.currentY));
              ft.currentX += dx3 + dx2 + dx1;
              ft.currentY += dy3 + dy2 + dy1;
            }
          }
          ft.ascent = 0;
          break;

        case 27:
          {
            int h = 0;
            int dx1, dy1, dx2, dy2, dx3, dy3;

            // Mirror of the previous case: an odd count leads with dy1, and the curves start and
            // end horizontally.
            if ((ft.ascent & 1) == 1)
              dy1 = ft.operandStack[h++];
            else
              dy1 = 0;
            dx1 = ft.operandStack[h++];
            dx2 = ft.operandStack[h++];
            dy2 = ft.operandStack[h++];
            dx3 = ft.operandStack[h++];
            dy3 = 0;

            curveTo(
              ft,
              (double)(dx1 + ft.currentX),
              (double)(dy1 + ft.currentY),
              (double)(dx2 + dx1 + ft.currentX),
              (double)(dy2 + dy1 + ft.currentY),
              (double)(dx3 + dx2 + dx1 + ft.currentX),
              (double)(dy3 + dy2 + dy1 + ft.currentY));
            ft.currentX += dx3 + dx2 + dx1;
            ft.currentY += dy3 + dy2 + dy1;

            while (h < ft.ascent - 3) {
              dx1 = ft.operandStack[h++];
              dy1 = 0;
              dx2 = ft.operandStack[h++];
              dy2 = ft.operandStack[h++];
              dx3 = ft.operandStack[h++];
              dy3 = 0;

              curveTo(
                ft,
                (double)(dx1 + ft.currentX),
                (double)(dy1 + ft.currentY),
                (double)(dx2 + dx1 + ft.currentX),
                (double)(dy2 + dy1 + ft.currentY),
                (double)(dx3 + dx2 + dx1 + ft.currentX),
                (double)(dy3 + dy2 + dy1 + ft.currentY));
              ft.currentX += dx3 + dx2 + dx1;
              ft.currentY += dy3 + dy2 + dy1;
            }
          }
          ft.ascent = 0;
          break;

        case 29:
          {
            --ft.ascent;
            // Global subroutine call biased by globalSubrBias. An empty stack skips it; an
            // out-of-range or missing entry clears the stack.
            int n = (ft.ascent >= 0 ? ft.operandStack[ft.ascent] : -1) + ft.globalSubrBias;

            if (n >= 0 && ft.ascent >= 0) {
              if (n < ft.globalSubrs.length && ft.globalSubrs[n] != null) {
                executeNested(
                  ft, x, y,
                  ft.globalSubrs[n],
                  ft.globalSubrLengths[n],
                  char_index, scan_line_mode);
                break;
              }
              ft.ascent = 0;
            }
          }
          break;

        case 30:
          {
            int h = 0;
            // unpacked is reused as the segment counter, so after this operator it no longer holds
            // the last decoded number. A depth of 6 is cut to 5 before the loop. Each segment
            // takes four operands, and a fifth is read as the final delta only when exactly one
            // would be left: with 5 operands, one vertical-start curve takes dy3 from operand 4.
            unpacked = 0;
            if (ft.ascent == 6)
              ft.ascent--;

            while (h < ft.ascent - 3) {
              int dx1, dy1, dx2, dy2, dx3, dy3;

              // segments alternate between vertical and horizontal start
              if ((unpacked++ & 1) == 0) {
                dx1 = 0;
                dy1 = ft.operandStack[h++];
                dx2 = ft.operandStack[h++];
                dy2 = ft.operandStack[h++];
                dx3 = ft.operandStack[h++];
                if (h == ft.ascent - 1)
                  dy3 = ft.operandStack[h++];
                else
                  dy3 = 0;
              } else {
                dx1 = ft.operandStack[h++];
                dy1 = 0;
                dx2 = ft.operandStack[h++];
                dy2 = ft.operandStack[h++];
                dy3 = ft.operandStack[h++];
                if (h == ft.ascent - 1)
                  dx3 = ft.operandStack[h++];
                else
                  dx3 = 0;
              }

              curveTo(
                ft,
                (double)(dx1 + ft.currentX),
                (double)(dy1 + ft.currentY),
                (double)(dx2 + dx1 + ft.currentX),
                (double)(dy2 + dy1 + ft.currentY),
                (double)(dx3 + dx2 + dx1 + ft.currentX),
                (double)(dy3 + dy2 + dy1 + ft.currentY));
              ft.currentX += dx3 + dx2 + dx1;
              ft.currentY += dy3 + dy2 + dy1;
            }
          }
          ft.ascent = 0;
          break;

        case 31:
          {
            // Same shape as the previous case, with the alternation starting horizontal.
            if (ft.ascent == 6)
              ft.ascent--;
            int h = 0;
            unpacked = 0;

            while (h < ft.ascent - 3) {
              int dx1, dy1, dx2, dy2, dx3, dy3;

              // segments alternate between horizontal and vertical start
              if ((unpacked++ & 1) == 0) {
                dx1 = ft.operandStack[h++];
                dy1 = 0;
                dx2 = ft.operandStack[h++];
                dy2 = ft.operandStack[h++];
                dy3 = ft.operandStack[h++];
                if (h == ft.ascent - 1)
                  dx3 = ft.operandStack[h++];
                else
                  dx3 = 0;
              } else {
                dx1 = 0;
                dy1 = ft.operandStack[h++];
                dx2 = ft.operandStack[h++];
                dy2 = ft.operandStack[h++];
                dx3 = ft.operandStack[h++];
                if (h == ft.ascent - 1)
                  dy3 = ft.operandStack[h++];
                else
                  dy3 = 0;
              }

              curveTo(
                ft,
                (double)(dx1 + ft.currentX),
                (double)(dy1 + ft.currentY),
                (double)(dx2 + dx1 + ft.currentX),
                (double)(dy2 + dy1 + ft.currentY),
                (double)(dx3 + dx2 + dx1 + ft.currentX),
                (double)(dy3 + dy2 + dy1 + ft.currentY));
              ft.currentX += dx3 + dx2 + dx1;
              ft.currentY += dy3 + dy2 + dy1;
            }
          }
          ft.ascent = 0;
          break;

        default:
          ft.ascent = 0;
          break;
        }
        // Pops from an empty stack leave ascent negative; clamping keeps the next push at slot 0.
        if (ft.ascent < 0)
          ft.ascent = 0;
      } else {
        if (ch == 28) {
          ++pTest;

          // Two big-endian bytes follow the 28.
          unpacked = ((pcs[pTest++] & 0xFF) << 8) | (pcs[pTest++] & 0xFF);

          // 16-bit two's complement value
          if ((unpacked & 0x8000) != 0) {
            // Example: bytes FF FE give 0xFFFE; inverting gives 1 and adding one gives 2, so the
            // value is -2.
            int magnitude = unpacked ^ 0xFFFF;
            magnitude++;
            unpacked = magnitude * -1;
          }
        } else if(ch <= 246) {
          // Single-byte range: 32 gives -107, 139 gives 0 and 246 gives 107.
          unpacked = ch - 139;
          ++pTest;
        } else if (ch <= 250) {
          // ch itself is read again here as the first byte: 247 0 gives 108, and 250 255 gives 3 *
          // 256 + 255 + 108 = 1131.
          unpacked = ((pcs[pTest++] & 0xFF) - 247) * 256 + (pcs[pTest++] & 0xFF) + 108;
        } else if (ch <= 254) {
          // Negative mirror of the previous range: 251 0 gives -108, and 254 255 gives -1131.
          unpacked = -((pcs[pTest++] & 0xFF) - 251) * 256 - (pcs[pTest++] & 0xFF) - 108;
        } else if (ch == 255) {
          ++pTest;
          // After the 255 marker, four bytes form a big-endian 32-bit value. For fontFormat 1, an
          // arithmetic shift right by 16 keeps only the high half, so 0x00028000 becomes 2.
          unpacked = ((pcs[pTest++] & 0xFF) << 8) | (pcs[pTest++] & 0xFF);

          unpacked = ((unpacked << 8) | (pcs[pTest++] & 0xFF)) << 8;
          unpacked |= (pcs[pTest++] & 0xFF);

          if (ft.fontFormat == 1)
            unpacked >>= 16;
        }

        // A push onto a full stack is dropped silently.
        if (ft.ascent < ft.operandStack.length)
          ft.operandStack[ft.ascent++] = unpacked;
      }
    }

    // Running out of bytes without a return or endchar yields -1.
    return -1;
  }

  /**
   * Creates the output path lazily and tracks the subpath start in lineJoin/miterLimit. A pending
   * lineCap of 1 first records the current point as the start. Once lineWidth is 1, the path
   * already exists and nothing more happens. Otherwise it begins a pdf_svg path (format 102) or a
   * new GeneralPath, sets lineWidth to 1 and stores the start.
   */
  static final void flushPendingPath(TYPE1_FONT ft) {
    if (ft.getLineCap() == 1) {
      ft.setLineJoin(ft.currentX);
      ft.setMiterLimit(ft.currentY);
      ft.setLineCap(0);
    }

    if (ft.getLineWidth() >= 1)
      return;

    if (ft.getpExtractStream() != null &&
        ft.getpExtractStream().getFormat() == 102) {
      pdf_svg.beginPath(ft.getpExtractStream());

      ft.setLineWidth(1);
      ft.setLineJoin(ft.currentX);
      ft.setMiterLimit(ft.currentY);
      return;
    }

    beginGlyphPath(ft);
    ft.setLineWidth(1);
    ft.setLineJoin(ft.currentX);
    ft.setMiterLimit(ft.currentY);
  }

  /**
   * Replaces any previous path, so earlier segments are discarded.
   */
  static final void beginGlyphPath(TYPE1_FONT typeFace) {
    typeFace.path = new GeneralPath();
  }

  /**
   * Starts a subpath at the current point. If a path is open and no flex points are buffered,
   * fontFormat 1 first closes the old subpath back to its start, and lineCap 1 makes
   * flushPendingPath record the new start. flushPendingPath must run before the moveTo because it
   * is what creates ft.path. While flex points are buffered in fontFormat 0, the move is drawn as
   * a line and subroutineCount is reset.
   */
  static final int relativeMoveTo(TYPE1_FONT ft, int bForce) {
    double[] coords  = ft.getCoords();
    int iWidth  = ft.getLineWidth();
    boolean needClose = (iWidth > 0) && (ft.glyphIndex == 0);

    if (needClose) {
      if ((ft.getLineJoin() != ft.currentX || ft.getMiterLimit() != ft.currentY) &&
          ft.fontFormat == 1)
        lineTo(ft, ft.getLineJoin(), ft.getMiterLimit());
      ft.setLineCap(1);
    }

    flushPendingPath(ft);
    coords[0] = (double)ft.currentX;
    coords[1] = (double)ft.currentY;
    lineTo(ft, coords, 2);

    if (ft.glyphIndex != 0 && ft.fontFormat == 0) {
      lineTo(ft, ft.currentX, ft.currentY);
      ft.subroutineCount = 0;
    } else if (ft.getpExtractStream() != null &&
               ft.getpExtractStream().getFormat() == 102)
      pdf_svg.moveTo(ft.getpExtractStream(), coords[0], coords[1]);
    else
      ft.path.moveTo((float)coords[0], (float)coords[1]);

    return 0;
  }

  /**
   * Transforms a glyph-space point and appends a line to it, but does not update
   * currentX/currentY; callers do that. Outside format 102, ft.path must already exist, so a
   * moveto has to come first.
   */
  static final int lineTo(TYPE1_FONT ft, double x1, double y1) {
    double[] coords  = ft.getCoords();
    coords[0] = x1;
    coords[1] = y1;
    lineTo(ft, coords, 2);

    if (ft.getpExtractStream() != null &&
        ft.getpExtractStream().getFormat() == 102)
      pdf_svg.lineTo(ft.getpExtractStream(), coords[0], coords[1]);
    else
      ft.path.lineTo((float)coords[0], (float)coords[1]);

    return 0;
  }

  /**
   * Transforms the three points in one call and appends a cubic curve. The count of 6 covers slots
   * 0..5, so the current point stored in slots 6 and 7 stays in glyph space.
   */
  static final int curveTo(TYPE1_FONT ft, double x1, double y1, double x2, double y2,
                           double x3, double y3) {
    double[] coords = ft.getCoords();

    coords[0] = x1;
    coords[1] = y1;
    coords[2] = x2;
    coords[3] = y2;
    coords[4] = x3;
    coords[5] = y3;
    coords[6] = ft.currentX;
    coords[7] = ft.currentY;
    lineTo(ft, coords, 6);

    x1 = coords[0];
    y1 = coords[1];
    x2 = coords[2];
    y2 = coords[3];
    x3 = coords[4];
    y3 = coords[5];
    if (ft.getpExtractStream() != null &&
        ft.getpExtractStream().getFormat() == 102)
      pdf_svg.curveTo(ft.getpExtractStream(), x1, y1, x2, y2, x3, y3);
    else
      ft.path.curveTo((float)x1, (float)y1, (float)x2, (float)y2,
                      (float)x3, (float)y3);
    return 0;
  }

  /**
   * Transforms three absolute glyph-space points and appends a cubic curve, like curveTo; coords
   * slots 6 and 7 are not written here.
   */
  static final int curveThrough(
    TYPE1_FONT ft,
    double x0, double y0, double x1,
    double y1, double x2, double y2,
    double x3, double y3) {
    double[] coords  = ft.getCoords();
    coords[0] = x1;
    coords[1] = y1;
    coords[2] = x2;
    coords[3] = y2;
    coords[4] = x3;
    coords[5] = y3;
    lineTo(ft, coords, 6);

    x1 = coords[0];
    y1 = coords[1];
    x2 = coords[2];
    y2 = coords[3];
    x3 = coords[4];
    y3 = coords[5];
    if (ft.getpExtractStream() != null &&
        ft.getpExtractStream().getFormat() == 102)
      pdf_svg.curveTo(ft.getpExtractStream(), x1, y1, x2, y2, x3, y3);
    else
      ft.path.curveTo((float)x1, (float)y1, (float)x2, (float)y2,
                      (float)x3, (float)y3);
    return 0;
  }


  /**
   * Shared zero rectangle that paintPath compares path bounds against; Rectangle is mutable, so it
   * must not be changed.
   */
  static final Rectangle emptyBounds = new Rectangle(0, 0, 0, 0);
  /**
   * Paints ft.path on the Graphics2D from getHdc: mode 1 fills even-odd, 4 fills non-zero, 2
   * strokes, 3 strokes then fills non-zero, and 5 strokes then fills even-odd. Other modes draw
   * nothing. Strokes draw the outline of a 1-unit BasicStroke shape, and only when the path bounds
   * are non-empty.
   */
  static final void paintPath(TYPE1_FONT ft, int mode) {
    int strokeWidth = 1;

    if (ft.getpExtractStream() != null &&
        ft.getpExtractStream().getFormat() == 102) {
      // In format 102, the stream receives the mode and the begun flag, and pdf_svg paints the
      // path.
      int w = ft.getLineWidth();
      ft.getpExtractStream().setFill_path(mode);
      ft.getpExtractStream().setBegin_path(w);
      pdf_svg.paintPath(ft.getpExtractStream(), null, true);
      ft.setLineWidth(0);
      return;
    }

    // Clearing the flag before painting means the next moveto begins a fresh path, even when
    // ft.path is null here.
    resetPathFlag(ft);

    if (ft.path == null)
      return;

    if (mode == 1) {
      ft.path.setWindingRule(Path2D.WIND_EVEN_ODD);
      Color fillColor = new Color(ft.getFill_red(), ft.getFill_green(),
                                  ft.getFill_blue());
      ((Graphics2D) ft.getHdc()).setColor(fillColor);
      ((Graphics2D) ft.getHdc()).fill(ft.path);
    } else if (mode == 4) {
      Color fillColor = new Color(ft.getFill_red(), ft.getFill_green(),
                                  ft.getFill_blue());
      ((Graphics2D) ft.getHdc()).setColor(fillColor);
      ft.path.setWindingRule(Path2D.WIND_NON_ZERO);
      ((Graphics2D) ft.getHdc()).fill(ft.path);
    } else if (mode == 2) {
      Color strokeColor = new Color(ft.getStroke_red(), ft.getStroke_green(),
                                    ft.getStroke_blue());
      ((Graphics2D) ft.getHdc()).setColor(strokeColor);
      BasicStroke stroke = new BasicStroke(strokeWidth);
      ((Graphics2D) ft.getHdc()).setStroke(stroke);
      if (!ft.path.getBounds().equals(emptyBounds))
        ((Graphics2D) ft.getHdc()).draw(stroke.createStrokedShape(ft.path));
    } else if (mode == 3) {
      ft.path.setWindingRule(Path2D.WIND_NON_ZERO);
      Color strokeColor = new Color(ft.getStroke_red(), ft.getStroke_green(),
                                    ft.getStroke_blue());
      ((Graphics2D) ft.getHdc()).setColor(strokeColor);
      BasicStroke stroke = new BasicStroke(strokeWidth);
      ((Graphics2D) ft.getHdc()).setStroke(stroke);
      if (!ft.path.getBounds().equals(emptyBounds))
        ((Graphics2D) ft.getHdc()).draw(stroke.createStrokedShape(ft.path));
      Color fillColor = new Color(ft.getFill_red(), ft.getFill_green(),
                                  ft.getFill_blue());
      ((Graphics2D) ft.getHdc()).setColor(fillColor);
      ((Graphics2D) ft.getHdc()).fill(ft.path);
    } else if (mode == 5) {
      ft.path.setWindingRule(Path2D.WIND_EVEN_ODD);
      Color strokeColor = new Color(ft.getStroke_red(), ft.getStroke_green(),
                                    ft.getStroke_blue());
      ((Graphics2D) ft.getHdc()).setColor(strokeColor);
      BasicStroke stroke = new BasicStroke(strokeWidth);
      ((Graphics2D) ft.getHdc()).setStroke(stroke);
      if (!ft.path.getBounds().equals(emptyBounds))
        ((Graphics2D) ft.getHdc()).draw(stroke.createStrokedShape(ft.path));
      Color fillColor = new Color(ft.getFill_red(), ft.getFill_green(),
                                  ft.getFill_blue());
      ((Graphics2D) ft.getHdc()).setColor(fillColor);
      ((Graphics2D) ft.getHdc()).fill(ft.path);
    }
  }

  /**
   * A lineWidth of 0 marks that no glyph path is open.
   */
  static final void resetPathFlag(TYPE1_FONT ft) {
    ft.setLineWidth(0);
  }
}
