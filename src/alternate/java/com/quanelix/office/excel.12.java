/*
 * Reads a spreadsheet stored as little-endian records from a file, in chunks through
 * office.office_read, and lays out one sheet on printable pages. parseRecords walks the record
 * stream through a buffer it refills as needed. It stores margins, page size, fonts, styles and
 * drawing data in the SheetState shared by every method, and uses render.scaleY to pick the sheet
 * to show. Once that sheet's start offset is known, it rereads from there and hands over to
 * processRecords. paginate calls parseRecords once per pass, sizes the page with adjustPageSize,
 * and lowers the requested page number by each skipped sheet's page count.
 */
package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.SnbdFileio;
import Snow.Snowbnd;
import com.quanelix.rastermaster.office;

public final class excel extends FormatFilter implements DocumentInputInterface {

  /**
   * Main record parsing loop. Reads BIFF records sequentially from the file buffer, dispatching each
   * record type to the appropriate handler (cell data, formatting, page setup, etc.).
   */
  private static int parseRecords(SheetState state) {
    // done ends the loop once the selected sheet's section is closed; mode becomes 1 when a 0x20B
    // record arrives while render.scaleY equals render.scaleX, and sheetStart keeps that record's
    // absolute file offset for the reread after the loop.
    int done = 0;
    int mode = 0;
    int sheetStart = 0;
    // After the fourth font is stored the index jumps from 4 to 5, so slot 4 is never filled by
    // readFont.
    int fontIndex = 0;
    int formatIndex = 0;
    int builtInStyleCount = 0;
    int userStyleCount = 0;
    int colInfoCount = 0;
    // One-element array so renderSheetRecords receives the end offset of the record body it walks.
    final int[] endOffset = new int[1];
    int status = 0;
    boolean sheetFound = false;
    // Set once drawing data from 0x05D, 0x0EB to 0x0ED or 0x866 has been handled; after the reread
    // it turns a -11 status into 0.
    int hasDrawing = 0;

    // Stays -2 until the first 0x809 record; a type 5 section sets it to -1, and each later
    // section adds one, so the first sheet gets index 0.
    state.sheetIndex = -2;
    state.recordStart = 0;
    state.pos = 0;
    state.render.strokeCount = 0;
    state.render.pageX = 0;
    state.rowStart = 0;
    state.render.scaleX = 0;
    state.render.offset.x = 0.0;
    state.render.offset.y = 0.0;
    state.render.encoding = 0;
    state.render.penX = 0;
    state.render.lineWidth = 0;
    state.pos = 0;
    state.bufferBase = 0;
    state.recordEnd = 0;
    state.pendingCount = 0;
    state.lastRowStart = 0;
    state.render.penIndex = 0;
    state.cachedLabel = null;
    state.labelIndex = 0;
    state.pendingRow = -1;
    state.formatCount = 0;
    state.currentRecord = null;
    state.continuation = null;
    state.savedRecord = null;

    if (1 == state.render.lineCap)
      state.scaleValue = state.render.textY;

    // bufferBase plus pos is the absolute file offset of the next record header, so the loop stops
    // at the file end, on a negative status, or when done is set.
    while (0 <= status && state.pos + state.bufferBase < state.totalSize && 0 == done) {
      // Refill the buffer when the next record header is not fully loaded
      if (state.pos + 4 > state.bufferLimit) {
        // bufferBase advances by pos, keeping bufferBase plus pos absolute; the unread tail moves
        // to the buffer front and the rest is filled from the file. Example: bufferLimit 1000, pos
        // 998 gives remaining 2, bytes 998 and 999 move to 0 and 1, and 998 new bytes land from
        // index 2.
        state.bufferBase += state.pos;
        int remaining = state.bufferLimit - state.pos;
        // A negative remainder means pos already ran past the loaded data, so parsing stops with
        // -11.
        if (remaining < 0)
          return -11;
        System.arraycopy(state.buffer, state.pos, state.buffer, 0, remaining);
        status = office.office_read(state.handle, state.context, state.bufferBase + remaining, state.bufferLimit - remaining,
            state.callback, state.buffer, remaining);
        state.pos = 0;
      }

      int code = doLittleInt(state.buffer, state.pos) & 0xffff;
      // While the current section is skipped or flagged, every record other than 0x00A and 0x809
      // becomes code -1, which the default case only steps over.
      if (null != state.currentRecord) {
        if ((true == state.currentRecord.skipped || 1 == state.currentRecord.flag) && 10 != code && 2057 != code)
          code = -1;
      }
      state.pos += 2;
      // size counts the two-byte length field too, so pos plus size after pos moves past the type
      // lands on the next header. Example: header at 100 with length 8 gives pos 102, size 10,
      // next record at 112.
      int size = (doLittleInt(state.buffer, state.pos) & 0xffff) + 2;
      // Refill the buffer when the record body is not fully loaded
      if (state.pos + size > state.bufferLimit) {
        state.bufferBase += state.pos;
        int remaining = state.bufferLimit - state.pos;
        if (remaining < 0)
          return -11;
        System.arraycopy(state.buffer, state.pos, state.buffer, 0, remaining);
        // This refill asks for up to 1048576 bytes minus the tail rather than bufferLimit minus
        // the tail.
        status = office.office_read(state.handle, state.context, state.bufferBase + remaining, 1048576 - remaining,
            state.callback, state.buffer, remaining);
        state.pos = 0;
      }

      int dataPos;
      switch (code) {
      // 0x00A closes a section; inside a continuation it only restores savedRecord and keeps the
      // rest of the state.
      case 0x00A:
        state.pos += size;
        if (null != state.continuation) {
          state.continuation = null;
          state.currentRecord = state.savedRecord;
          break;
        }
        // For a non-type-5 section after a matching sheet: in mode 1 with scaleY at least scaleX
        // the loop ends, with -11 when scaleY exceeds sheetIndex.
        if (null != state.currentRecord && state.currentRecord.recordType != 5) {
          if (sheetFound) {
            if (1 == mode && state.render.scaleY >= state.render.scaleX) {
              done = 1;
              if (state.render.scaleY > state.sheetIndex)
                return -11;
            } else if (state.render.pageY == state.render.pageX) {
              if (0 == state.render.lineCap) {
                state.render.textAlign = 1;
              }
            }
          }
        }
        // Clears the section's record links and row offset so the next 0x809 starts fresh.
        state.currentRecord = null;
        state.savedRecord = null;
        state.render.rowOffset = 0;
        state.prevRecord = null;
        break;
      case 0x014:

        // Each of 0x014 and 0x015 is parsed once, only on the selected sheet and only when the
        // body holds data beyond the length field.
        if (1 == state.render.textAlign && state.sheetIndex == state.render.scaleY && false == state.sawRecord20 && size > 2) {
          parseHeaderFooter(state, 0);
          state.sawRecord20 = true;
        }
        state.pos += size;
        break;
      case 0x015:

        if (1 == state.render.textAlign && state.sheetIndex == state.render.scaleY && false == state.sawRecord21 && size > 2) {
          parseHeaderFooter(state, 1);
          state.sawRecord21 = true;
        }
        state.pos += size;
        break;
      case 0x017:
        state.pos += size;
        break;
      case 0x026:
        // 0x026 to 0x029 carry a little-endian double for one margin, scaled by textY, the same
        // factor the 8.5 by 11 default page uses; only the selected sheet in mode 1 applies them.
        dataPos = state.pos + 2;
        if (1 == mode && state.render.scaleX == state.render.scaleY) {
          state.render.shape.left = (int) (readDoubleLE(state.buffer, dataPos) * state.render.textY);
        }
        state.pos += size;
        break;
      case 0x027:
        dataPos = state.pos + 2;
        if (1 == mode && state.render.scaleX == state.render.scaleY) {
          state.render.shape.right = (int) (readDoubleLE(state.buffer, dataPos) * state.render.textY);
        }
        state.pos += size;
        break;
      case 0x028:
        dataPos = state.pos + 2;
        if (1 == mode && state.render.scaleX == state.render.scaleY) {
          state.render.shape.top = (int) (readDoubleLE(state.buffer, dataPos) * state.render.textY);
        }
        state.pos += size;
        break;
      case 0x029:
        dataPos = state.pos + 2;
        if (1 == mode && state.render.scaleX == state.render.scaleY) {
          state.render.shape.bottom = (int) (readDoubleLE(state.buffer, dataPos) * state.render.textY);
          // The bottom margin is kept no smaller than dashCount.
          if (state.render.shape.bottom < state.render.dashCount) {
            state.render.shape.bottom = state.render.dashCount;
          }
        }
        state.pos += size;
        break;
      case 0x02A:
        dataPos = state.pos + 2;
        state.render.printFlag = (byte) (doLittleInt(state.buffer, dataPos) & 0xff);
        state.pos += size;
        break;
      case 0x02F:
        // A negative status stops the loop at its next check.
        status = -48;
        state.pos += size;
        break;
      case 0x031:
      case 0x231:
        status = readFont(state, fontIndex);
        if (4 == ++fontIndex) {
          fontIndex++;
        }
        state.pos += size;
        break;
      case 0x03C:
        // Handled only with no row offset, a previous record of code 21, and a first body word in
        // the range 61440 to 61719; otherwise the record is skipped.
        if (0 == state.render.rowOffset && null != state.prevRecord && 21 == state.prevRecord.code
            && 61440 <= (doLittleInt(state.buffer, state.pos + 4) & 0xffff)
            && 61719 >= (doLittleInt(state.buffer, state.pos + 4) & 0xffff)) {

          // endOffset marks the record end and pos moves past the length field so
          // renderSheetRecords starts on the body.
          endOffset[0] = state.pos + size;
          state.pos += 2;
          status = renderSheetRecords(state, endOffset);
        } else {
          state.pos += size;
        }
        break;
      case 0x055:
        dataPos = state.pos + 2;
        // The low 15 bits are scaled by the first font's scale.
        state.render.penY = (doLittleInt(state.buffer, dataPos) & 0x7fff);
        state.render.penY *= state.fontInfos[0].scale;
        state.pos += size;
        break;
      case 0x05D:

        // Drawing objects are read only on the selected sheet and when no row offset is active.
        if (0 == state.render.rowOffset && state.render.scaleY == state.render.scaleX && size > 2) {
          readObject(state);
          hasDrawing = 1;
        }
        state.pos += size;
        break;
      case 0x060:

        state.pos += size;
        break;
      case 0x063:
      case 0x07F:

        state.pos += size;
        break;
      case 0x07D:
        // colInfoCount counts filled cellStyles slots so the next 0x809 can reset their value
        // fields.
        status = readStyleEntry(state, colInfoCount);
        colInfoCount++;
        state.pos += size;
        break;
      case 0x080:
        dataPos = state.pos + 2;
        // Both 16-bit coordinates are multiplied by textY and divided by 72. Example: 144 with
        // textY 1000 gives 2000.
        state.render.origin.x = doLittleInt(state.buffer, dataPos);
        state.render.origin.x *= state.render.textY;
        state.render.origin.x = (int) (state.render.origin.x / 72.0);
        dataPos += 2;
        state.render.origin.y = doLittleInt(state.buffer, dataPos);
        state.render.origin.y *= state.render.textY;
        state.render.origin.y = (int) (state.render.origin.y / 72.0);
        state.pos += size;
        break;
      case 0x081:
        // Steps past the length field and a two-byte flags word; flag bit value 16 marks a type-16
        // section as skipped.
        state.pos += 2;
        if (null != state.currentRecord && state.currentRecord.recordType == 16 && 0 != (doLittleInt(state.buffer, state.pos) & 16)) {
          state.currentRecord.skipped = true;
        }
        state.pos += 2;
        break;
      case 0x085:

        // styleIndex is shared state, reset to 0 when a type 5 section begins.
        status = readNameEntry(state, state.styleIndex);

        state.styleIndex++;
        state.pos += size;
        break;
      case 0x086:

        state.pos += size;
        break;
      case 0x08D:

        dataPos = state.pos + 2;
        state.pos += size;
        // The low 15 bits become rowOffset; while nonzero, drawing records are stepped over, and
        // 0x00A resets it.
        state.render.rowOffset = (short) (doLittleInt(state.buffer, dataPos) & 32767);
        break;
      case 0x092:
        status = readPalette(state);
        state.pos += size;
        break;
      case 0x099: {
        dataPos = state.pos + 2;
        state.pos += size;
        // Scaled by the first font's scale with rounding: value 256 and scale 20 give (5120 + 128)
        // / 256 = 20.
        int value = readUnsignedShortLE(state.buffer, dataPos);
        if (-1 != value) {
          state.scaleValue = (short) ((value * state.fontInfos[0].scale + 128) / 256);
        } else {
          state.scaleValue = 0;
        }
        break;
      }
      case 0x0A1:

        // Page setup applies only to the selected sheet.
        if (state.sheetIndex == state.render.scaleY)
          status = readPageSetup(state);
        state.pos += size;
        break;
      case 0x0E0:

        status = readXf(state);
        state.formatCount++;
        state.pos += size;
        break;
      case 0x0E5:

        status = readColumnRanges(state);
        state.pos += size;
        break;
      case 0x0EB:
      case 0x0EC:
      case 0x0ED:

        if (0 == state.render.rowOffset && size > 2) {
          hasDrawing = 1;
          int recordStop = state.pos + size;
          state.pos += 2;

          endOffset[0] = recordStop;
          status = renderSheetRecords(state, endOffset);
        } else {
          state.pos += size;
        }
        break;
      case 0x0FC:

        // pos is not advanced here, so readSharedStrings is left to move pos past the record.
        status = readSharedStrings(state);
        break;
      case 0x200:

        readDimensions(state);
        state.pos += size;
        break;
      case 0x20B:

        // On the selected sheet this enters mode 1 and records where its records start; on any
        // other sheet it counts the sheet in scaleX and resets page size and margins.
        if (state.render.scaleY == state.render.scaleX) {
          mode = 1;
          sheetStart = state.bufferBase + state.pos;
          state.pageFlag = true;

          // With lineCap 0 all 256 column entries return to width 256 and zero style values.
          if (0 == state.render.lineCap) {
            for (int k = 0; k < 256; k++) {
              state.cellStyles[k].width = 256;
              state.cellStyles[k].style = 0;
              state.cellStyles[k].value = 0;
              state.cellStyles[k].flagA = 0;
              state.cellStyles[k].flagB = 0;
              state.cellStyles[k].flagC = 0;
            }
            state.render.textAlign = 1;
          }
        } else {
          state.render.scaleX++;
          // Default page is letter size unless the viewer supplies one
          if (0.0 > state.pageViewer.getOfficePagesizeX()) {
            state.render.bounds.x = (int) (8.5 * state.render.textY);
            state.render.bounds.y = (int) (11.0 * state.render.textY);
          } else {
            state.render.bounds.x = (int) (state.pageViewer.getOfficePagesizeX() * state.render.textY);
            state.render.bounds.y = (int) (state.pageViewer.getOfficePagesizeY() * state.render.textY);
          }

          // Default margins are 1 unit of textY top and bottom and 0.5 left and right.
          state.render.shape.top = (int) (1.0 * state.render.textY);
          state.render.shape.bottom = (int) (1.0 * state.render.textY);
          state.render.shape.left = (int) (0.5 * state.render.textY);
          state.render.shape.right = (int) (0.5 * state.render.textY);
          state.scaleValue = state.render.textY;
        }

        // Recomputed at every 0x20B; for a non-selected sheet sheetStart still holds its earlier
        // value.
        sheetFound = hasDbCellAt(state, sheetStart);

        state.recordEnd = 0;
        state.pos += size;
        break;
      case 0x225:
        dataPos = state.pos + 4;
        // The value two bytes into the body is rescaled by textY / 1440; with textY 1440 a value
        // of 255 stays 255.
        state.render.defaultRowHeight = doLittleInt(state.buffer, dataPos);
        state.render.defaultRowHeight = (int) (state.render.defaultRowHeight * (state.render.textY / 1440.0));
        state.pos += size;
        break;
      case 0x293:
        // The high bit of the first body word picks a built-in or user style, each with its own
        // counter.
        if (32768 == (doLittleInt(state.buffer, state.pos + 2) & 32768)) {
          readBuiltInStyle(state, builtInStyleCount);
          builtInStyleCount++;
        } else {
          readUserStyle(state, userStyleCount);
          userStyleCount++;
        }
        state.pos += size;
        break;
      case 0x41E:

        status = readNumberFormat(state, formatIndex);

        formatIndex++;
        state.pos += size;
        break;
      // readBofRecord errors are returned at once, before any state changes.
      case 0x809:
        status = readBofRecord(state);
        if (0 > status)
          return status;
        state.pos += size;
        // recordEnd keeps the absolute offset just past this record.
        state.recordEnd = state.pos + state.bufferBase;
        if (null == state.continuation) {
          // Resets the value of each slot filled since the last section: after three entries
          // colInfoCount drops to 2 and slots 2, 1 and 0 are cleared.
          if (--colInfoCount >= 0) {
            while (colInfoCount >= 0)
              state.cellStyles[colInfoCount--].value = 0;
          }
          if (state.pageFlag) {
            state.cachedLabel = null;
            state.labelIndex = 0;
          }
          colInfoCount = 0;
          hasDrawing = 0;

          // Sections of type 5 and 16 are parsed; every other type is skipped, and type 16 also
          // resets cellInfo.index.
          switch (state.currentRecord.recordType) {
          case 5:
            state.currentRecord.skipped = false;
            break;
          case 16:
            state.currentRecord.skipped = false;
            state.cellInfo.index = 0;
            break;
          default:
            state.currentRecord.skipped = true;
          }
          if (state.currentRecord.recordType == 5) {
            state.sheetIndex = -1;
            state.styleIndex = 0;
            state.pendingRow = -1;
          } else {
            state.sheetIndex++;
            state.pendingRow = -1;
          }

          // A sheet whose rowInfos entry has either of the two low flag bits set is skipped as
          // well.
          if (state.currentRecord.recordType != 5 && 0 <= state.sheetIndex && state.sheetIndex < state.rowInfos.length
              && 0 != (state.rowInfos[state.sheetIndex].flags & 3) && false == state.currentRecord.skipped)
            state.currentRecord.skipped = true;

          state.render.penY = 0;
          state.prevRecord = null;
        }
        break;
      case 0x862: {

        // The 4-byte options size sits 12 bytes into the body, masked to a non-negative value; the
        // bounds check keeps each read inside this record.
        dataPos = state.pos + 2;
        final int recordLimit = state.pos + size;
        state.pos += size;
        dataPos += 12;
        int optionsSize = (dataPos + 4 <= recordLimit) ? readIntLE(state.buffer, dataPos) & 2147483647 : 0;
        dataPos += 4;
        dataPos += 4;

        if (optionsSize == 40 && dataPos + 1 < recordLimit) {
          dataPos++;
          // With an options size of 40 the flags byte sits 21 bytes into the body; bit 0 flags the
          // section, so its records are ignored and mode and sheetStart are cancelled.
          byte pgSetupFlags = state.buffer[dataPos];

          if (null != state.currentRecord) {
            state.currentRecord.flag = (byte) (0 == (pgSetupFlags & 1) ? 0 : 1);
            if (1 == state.currentRecord.flag) {
              state.currentRecord.skipped = true;
              mode = 0;
              sheetStart = 0;
            }
          }
        }
        break;
      }
      case 0x863: {

        dataPos = state.pos + 2;
        final int recordLimit = state.pos + size;
        state.pos += size;
        dataPos += 12;
        int optionsSize = (dataPos + 4 <= recordLimit) ? readIntLE(state.buffer, dataPos) & 2147483647 : 0;
        dataPos += 4;
        dataPos += 4;

        // The option flags byte sits 20 bytes into the body, or 21 when the options size exceeds
        // 20; bit value 2 sets render.alignment.
        if (optionsSize > 20)
          dataPos++;

        if (optionsSize > 21 && dataPos < recordLimit) {
          byte optionFlags = state.buffer[dataPos];
          state.render.alignment = (byte) (0 == (optionFlags & 2) ? 0 : 1);
        }
        break;
      }
      case 0x866:

        hasDrawing = 1;
        // Skips the length field and the first 14 body bytes; endOffset still marks the record
        // end.
        state.pos += 16;
        endOffset[0] = state.pos + size - 16;
        // pendingCount is cleared before and after so pending entries never cross records.
        state.pendingCount = 0;
        status = renderSheetRecords(state, endOffset);
        state.pendingCount = 0;
        break;
      case 0x87D:

        state.pos += size;
        break;
      default:
        state.pos += size;
        break;
      }
    }

    // Reads up to 1048576 bytes from the selected sheet's start into the front of the buffer, then
    // processRecords lays the sheet out.
    if (1 == mode) {
      // Re-read from the start of the selected sheet and process its records
      office.office_read(state.handle, state.context, sheetStart, 1048576, state.callback, state.buffer, 0);
      state.pos = 0;

      status = processRecords(state);

      // A status of 100 with no matching sheet becomes -3 when no other sheet was counted, else
      // -11.
      if (1 == hasDrawing && -11 == status)
        status = 0;
      else {
        if (!sheetFound && 100 == status) {
          if (0 == state.render.scaleX)
            status = -3;
          else
            status = -11;
        }
      }
    } else if (!sheetFound) {
      // With no sheet counted and a zero status the result is -3, which paginate takes as a cue to
      // rescan the whole file; a found sheet that never reached mode 1 ends as -11.
      if (0 == state.render.scaleX) {
        if (0 == status)
          status = -3;
      } else {
        status = -11;
      }
    } else {
      status = -11;
    }

    return status;
  }


  /**
   * Renders starting at startPage through readWorkbook and returns its status.
   */
  @Override
  public int decompressImage(int startPage, Snowbnd snowbnd, SnbdFileio filename, String outFile) {
    return readWorkbook(startPage, snowbnd, filename);
  }


  /**
   * Returns the page count reported by countPages.
   */
  @Override
  public int getPages(SnbdFileio interFile, Snowbnd snowbnd, String param) {
    return countPages(interFile, snowbnd);
  }


  private static int adjustPageSize(SheetState state) {
    // Sheet width is both side margins plus the column widths; without pageFlag one more column is
    // included.
    final int marginWidth = state.render.shape.left + state.render.shape.right;
    final int sheetWidth;
    if (state.pageFlag) {
      sheetWidth = marginWidth + sumColumnWidths(state, 0, state.cellInfo.index);
    } else {
      sheetWidth = marginWidth + sumColumnWidths(state, 0, state.cellInfo.index + 1);
    }

    // Only the selected sheet with lineCap 1 is resized: a page and sheet both narrower than 8.5
    // units of textY widen to that width, otherwise a visible sheet wider than the page widens the
    // page to fit.
    if (1 == state.render.lineCap && state.render.scaleX == state.render.scaleY) {
      if (state.render.bounds.x < (int) (8.5 * state.render.textY) && sheetWidth < (int) (8.5 * state.render.textY)) {
        state.render.bounds.x = (int) (8.5 * state.render.textY);
      } else if (true == state.render.visible && state.render.bounds.x < sheetWidth) {
        state.render.bounds.x = sheetWidth;
      }

      // Bottom edges of drawing objects can extend the content height kept in penIndex.
      int objectBottom = 0;

      if (!state.objects.isEmpty()) {
        for (int k = 0; k < state.objects.size(); k++) {
          if (state.objects.get(k).position.y > objectBottom)
            objectBottom = state.objects.get(k).position.y + state.objects.get(k).size.y;
        }
      }

      if (objectBottom > state.render.penIndex)
        state.render.penIndex = objectBottom;

      int sheetHeight = state.render.penIndex + state.render.shape.top + state.render.shape.bottom + state.render.strokeCount;

      if (state.render.bounds.y == (int) (11.0 * state.render.textY) && sheetHeight < (int) (11.0 * state.render.textY))
        state.render.bounds.y = (int) (11.0 * state.render.textY);
    }

    return 0;
  }


  /**
   * Determines the page count and paginates the Excel sheet into printable pages, parsing one sheet
   * per pass until the requested page falls inside the current sheet.
   */
  private static int paginate(SheetState state) {
    int result;
    do {
      // Each pass rereads the file head and parses again, since parseRecords resets the buffer
      // position and counters.
      int readStatus = office.office_read(state.handle, state.context, 0, state.bufferLimit, state.callback, state.buffer, 0);
      if (readStatus < 0)
        return readStatus;
      int parseStatus = parseRecords(state);

      // -3 means no sheet matched, so the workbook is processed as a whole and paged here.
      if (-3 == parseStatus) {
        // No sheet matched: rescan the whole file from the start
        office.office_read(state.handle, state.context, 0, state.bufferLimit, state.callback, state.buffer, 0);
        state.pos = 0;
        state.pageFlag = false;
        int status = processWorkbook(state);

        adjustPageSize(state);
        // shadowY from the earlier pass is the previous height; printHeight is the page height
        // less top and bottom margins.
        int previousHeight = state.render.shadowY;
        int printHeight = state.render.bounds.y - state.render.shape.top - state.render.shape.bottom;
        if (previousHeight == printHeight) {
          state.render.textX++;
        } else {
          state.render.shadowX = (printHeight + state.render.shape.top) * state.render.pageY;
          state.render.shadowY = (printHeight + state.render.shape.top) * (state.render.pageY + 1);
          // Adds the page count for previousHeight: printHeight 1000 and previousHeight 2500 add
          // 3500 / 1000 = 3.
          state.render.textX += (printHeight + previousHeight) / printHeight;
        }
        // The value 999999 in pageY is excluded from page checks and never reduced.
        if (printHeight * state.render.pageY < previousHeight && state.render.pageY != 999999) {
          if (state.render.pageY > state.render.textX - 1) {
            status = -11;
          } else {
            status = 0;
          }
        } else {
          if (state.render.pageY != 999999) {
            if (state.render.pageY == state.render.textX) {
              status = -11;
            } else {
              // Subtracts the pages rounded up: (2500 + 999) / 1000 = 3.
              state.render.pageY -= (previousHeight + (printHeight - 1)) / printHeight;
            }
          }
          clearCellCache(state);
        }
        return status;
      }
      if (0 > parseStatus)
        return parseStatus;

      adjustPageSize(state);

      // bounds.y is the height unless lineCap is 1, in which case rows 0 through lastRow are
      // summed.
      int sheetHeight = state.render.bounds.y;
      if (sheetHeight <= 0)
        return -11;

      if (1 == state.render.lineCap) {
        int row = 0;
        sheetHeight = 0;
        do {
          sheetHeight += getRowHeight(state, row);
          row++;
        } while (row <= state.render.lastRow);
      }

      // shadowX and shadowY bound the requested page as a band of printHeight plus top margin per
      // page.
      int printHeight = state.render.bounds.y - state.render.shape.top - state.render.shape.bottom;
      state.render.shadowX = (printHeight + state.render.shape.top) * state.render.pageY;
      state.render.shadowY = (printHeight + state.render.shape.top) * (state.render.pageY + 1);

      // Number of pages this sheet spans
      state.render.textX = state.render.textX + (printHeight + sheetHeight) / printHeight;

      // The page lies in this sheet when pageY pages of printHeight do not cover sheetHeight.
      if (printHeight * state.render.pageY < sheetHeight && state.render.pageY != 999999) {
        result = 0;
      } else {
        // Requested page lies beyond this sheet: move on to the next one
        state.render.scaleY++;
        // Subtracts this sheet's pages rounded up: sheetHeight 2500 and printHeight 1000 give 3,
        // so page 4 becomes page 1 of the next sheet.
        if (state.render.pageY != 999999) {
          state.render.pageY = state.render.pageY - (sheetHeight + (printHeight - 1)) / printHeight;
        }
        // Cached cells are dropped before the next sheet is parsed.
        clearCellCache(state);
        result = -1;
      }
    } while (result < 0);
    if (result < 0) {
      releaseBuffers(state);
      return -11;
    }
    return 0;
  }
}
