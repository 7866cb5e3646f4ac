package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.SnbdFileio;
import com.quanelix.rastermaster.OFFICE_HEADER;
import com.quanelix.rastermaster.OFFICE_STREAM;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.office;

public final class excel extends FormatFilter implements DocumentInputInterface {

   // Reads one DBCELL block: the ROW records it points back to, then the cell records of each row.
   private static int readRecordBlock(BiffContext ctx, int streamOffset) {
      int blockStart = streamOffset;
      int cellOffset = 0;
      int firstRow = 1;
      int emittedCell = 0;
      int offset = 0;
      short recID = readShort(ctx.headerBytes, offset);
      offset += 2;
      if(recID != 215) {
         return -3;
      }
      int rowCount = ((short)(readShort(ctx.headerBytes, offset) & 32767) - 4) / 2;
      offset += 2;
      if(rowCount < 0 || offset + 4 + rowCount * 2 > ctx.headerBytes.length) {
         return -3;
      }
      int rowStart = readInt(ctx.headerBytes, offset);
      offset += 4;
      short[] cellOffsets = new short[rowCount];

      for(int row = 0; row < rowCount; ++row) {
         cellOffsets[row] = readShort(ctx.headerBytes, offset);
         offset += 2;
      }

      int result = office.office_read(ctx.fileIo, ctx.leftMargin, blockStart - rowStart, 524288, ctx.pageMap, ctx.bodyBytes, 0);
      int relOffset = 0;
      if(ctx.tabStops == null) {
         ctx.tabStops = new int[500];

         for(result = 0; result < 500; ++result) {
            ctx.tabStops[result] = 0;
         }
      }

      for(int row = 0; row < rowCount; ++row) {
         short rowRecID = (short)(readShort(ctx.bodyBytes, relOffset) & 32767);
         relOffset += 2;
         if(rowRecID != 520) {
            return -3;
         }

         short ulRecLen = readShort(ctx.bodyBytes, relOffset);
         WorkCellFmt cell = new WorkCellFmt();
         WorkCellFmt[] pCell = new WorkCellFmt[1];
         pCell[0] = cell;
         boolean fExtBegin = checkRowFlags(ctx, relOffset, pCell);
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

         if(0 == ctx.m_sStateInfo.position.y && 1 == cell.xf && 0 == ctx.m_sStateInfo.currentRow) {
            containsFormatId(ctx, cell.xf);
         } else if(cell.xf > ctx.m_sStateInfo.currentRow + 1 && false == fExtBegin && 0 == pCell[0].h_out) {
            if(0 < ctx.m_sStateInfo.currentRow) {
               ++ctx.m_sStateInfo.currentRow;
            }

            containsFormatId(ctx, cell.xf);
         }

         if(0 == pCell[0].h_out && cell.xf >= 0 && cell.xf < ctx.tabStops.length) {
            ctx.tabStops[cell.xf] = cell.ixfe;
         }

         ctx.m_sStateInfo.currentRow = cell.xf;
         if(1 != pCell[0].h_out) {
            emittedCell = 1;
            int ulStart = rowStart + cellOffset;
            int done = 0;
            int cellBytes = 0;

            // Sums the sizes of the cell records that follow the row, up to the first other record.
            do {
               if(ulStart < 0 || ulStart + 4 > ctx.bodyBytes.length) {
                  break;
               }

               short cellRecID = (short)(readShort(ctx.bodyBytes, ulStart) & 32767);
               short cellRecLen = readShort(ctx.bodyBytes, ulStart + 2);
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

            if(ctx.m_sStateInfo.paginate == 0) {
               result = emitRun(ctx, rowStart + cellOffset, runLength);
            } else if(ctx.m_sStateInfo.currentPage == ctx.m_sStateInfo.targetPage) {
               if(ctx.m_sStateInfo.position.y + ctx.m_sStateInfo.margins.top >= ctx.m_sStateInfo.pageExtent.y - ctx.m_sStateInfo.margins.bottom) {
                  return 100;
               }

               result = emitRun(ctx, rowStart + cellOffset, runLength);
            } else if(ctx.m_sStateInfo.position.y + ctx.m_sStateInfo.margins.top >= ctx.m_sStateInfo.pageExtent.y - ctx.m_sStateInfo.margins.bottom) {
               ++ctx.m_sStateInfo.currentPage;
               ctx.m_sStateInfo.position.y = 0;
               if(ctx.m_sStateInfo.currentPage == ctx.m_sStateInfo.targetPage) {
                  result = emitRun(ctx, rowStart + cellOffset, runLength);
               }
            } else {
               ctx.m_sStateInfo.paginate = 0;
               result = emitRun(ctx, rowStart + cellOffset, runLength);
               ctx.m_sStateInfo.paginate = 1;
            }

            if(cell.xf == ctx.m_sStateInfo.currentRow) {
               ctx.m_sStateInfo.position.y += ctx.m_sStateInfo.rowHeight;
               if(0 == cell.h_out && cell.xf >= 0 && cell.xf < ctx.tabStops.length) {
                  ctx.tabStops[cell.xf] = ctx.m_sStateInfo.rowHeight;
               }
            }

            ctx.m_sStateInfo.position.x = 0;
            ctx.m_sStateInfo.currentColumn = 0;
            if(result == 1 && ctx.m_sStateInfo.position.y > ctx.m_sStateInfo.maxY) {
               ctx.m_sStateInfo.maxY = ctx.m_sStateInfo.position.y;
            }
         }
      }

      if(0 == emittedCell) {
         result = 1;
         ctx.m_sStateInfo.emptyBlock = 1;
      }

      return result;
   }

   // Walks the block offsets of the current sheet's index record and reads each block.
   private static int readSubstream(BiffContext ctx) {
      int offset = ctx.heightValue;
      int cbBuff = 0;
      short recLen = readShort(ctx.tailBytes, offset);
      offset += 2;
      offset += 4;
      int nSheetCellCount;
      if(ctx.resolution == 1536) {
         offset += 4;
         nSheetCellCount = readInt(ctx.tailBytes, offset);
         offset += 4;
      } else {
         offset += 2;
         nSheetCellCount = readShort(ctx.tailBytes, offset);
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

      if(0 == nSheetCellCount && offset >= ctx.heightValue + recLen) {
         return -11;
      }

      while(0 <= cbBuff && offset < ctx.heightValue + recLen) {
         int emptyBefore = ctx.m_sStateInfo.emptyBlock;
         int blockPos = readInt(ctx.tailBytes, offset);
         office.office_read(ctx.fileIo, ctx.leftMargin, blockPos, 1024, ctx.pageMap, ctx.headerBytes, 0);
         offset += 4;
         cbBuff = readRecordBlock(ctx, blockPos);
         if(-3 == cbBuff && offset - ctx.heightValue > 20) {
            cbBuff = 0;
         }

         if(offset - ctx.heightValue > 20 && emptyBefore == ctx.m_sStateInfo.emptyBlock) {
            cbBuff = 100;
            break;
         }

         if(cbBuff == 100) {
            break;
         }
      }

      return cbBuff;
   }

   private static int loadWorkbookStream(SnbdFileio fileio, OFFICE_HEADER header, BiffContext ctx) {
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

                  ctx.leftMargin = sect;
                  ctx.topMargin = stream.getUlSize();
                  ctx.rightMargin = miniOffset;
                  found = 1;
               } else if(found == 0) {
                  ctx.leftMargin = stream.getSectStart();
                  ctx.topMargin = stream.getUlSize();
                  ctx.rightMargin = ctx.pageMap[stream.getSectStart()] * nBlockSize;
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

                  ctx.leftMargin = sect;
                  ctx.topMargin = stream.getUlSize();
                  ctx.rightMargin = miniOffset;
                  found = 1;
               } else {
                  ctx.leftMargin = stream.getSectStart();
                  ctx.topMargin = stream.getUlSize();
                  ctx.rightMargin = ctx.pageMap[stream.getSectStart()] * nBlockSize;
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

                  ctx.leftMargin = sect;
                  ctx.topMargin = stream.getUlSize();
                  ctx.rightMargin = miniOffset;
                  found = 1;
               } else {
                  ctx.leftMargin = stream.getSectStart();
                  ctx.topMargin = stream.getUlSize();
                  ctx.rightMargin = ctx.pageMap[stream.getSectStart()] * nBlockSize;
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

   private static int readBofRecord(BiffContext ctx) {
      int temp = ctx.heightValue + 2;
      LayoutInfo Fbuksofly = new LayoutInfo();
      Fbuksofly.visible = false;
      Fbuksofly.styleC = 0;
      Fbuksofly.left = readShort(ctx.tailBytes, temp);
      temp += 2;
      Fbuksofly.top = readShort(ctx.tailBytes, temp);
      temp += 2;
      Fbuksofly.right = readShort(ctx.tailBytes, temp);
      temp += 2;
      Fbuksofly.bottom = readShort(ctx.tailBytes, temp);
      temp += 2;
      Fbuksofly.size = readInt(ctx.tailBytes, temp);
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

   private static int parseRecords(BiffContext ctx) {
      int trow = 0;
      int done = 0;
      int colInfoIndex = 0;
      int streamStart = ctx.heightValue + ctx.widthValue;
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

      while(100 != trow && 0 <= trow && ctx.widthValue - streamStart + ctx.heightValue < ctx.topMargin && 0 == done) {
         if(ctx.heightValue + 4 > ctx.countR) {
            ctx.widthValue += ctx.heightValue;
            int remaining = ctx.countR - ctx.heightValue;
            if(remaining < 0) {
               return -11;
            }

            System.arraycopy(ctx.tailBytes, ctx.heightValue, ctx.tailBytes, 0, remaining);
            trow = office.office_read(ctx.fileIo, ctx.leftMargin, ctx.widthValue + remaining, ctx.countR - remaining, ctx.pageMap, ctx.tailBytes, remaining);
            ctx.heightValue = 0;
         }

         short recID = readShort(ctx.tailBytes, ctx.heightValue);
         ctx.heightValue += 2;
         short limit = (short)(readShort(ctx.tailBytes, ctx.heightValue) + 2);
         if(ctx.heightValue + limit > ctx.countR) {
            ctx.widthValue += ctx.heightValue;
            int remaining = ctx.countR - ctx.heightValue;
            if(remaining < 0) {
               return -11;
            }

            System.arraycopy(ctx.tailBytes, ctx.heightValue, ctx.tailBytes, 0, remaining);
            trow = office.office_read(ctx.fileIo, ctx.leftMargin, ctx.widthValue + remaining, ctx.countR - remaining, ctx.pageMap, ctx.tailBytes, remaining);
            ctx.heightValue = 0;
         }

         if(limit < 2 || ctx.heightValue + limit > ctx.tailBytes.length || limit > ctx.bodyBytes.length) {
            return -11;
         }

         ctx.m_sStateInfo.recordFlag = 0;
         switch(recID) {
         case 6:
         case 1030:
            System.arraycopy(ctx.tailBytes, ctx.heightValue, ctx.bodyBytes, 0, limit);
            trow = readCellEntry(ctx, 0, limit);
            ctx.heightValue += limit;
            break;
         // end of a substream
         case 10:
            ctx.heightValue += limit;
            if(null != ctx.flagsB) {
               if(ctx.flagsB == ctx.flagsC) {
                  ctx.flagsC = null;
               }

               ctx.flagsB = null;
               ctx.flagsA = ctx.flagsC;
            } else if(null != ctx.flagsA && ctx.flagsA.top != 5) {
               if(ctx.m_sStateInfo.position.y < ctx.m_sStateInfo.pageExtent.y - ctx.m_sStateInfo.margins.top - ctx.m_sStateInfo.margins.bottom) {
                  ctx.m_sStateInfo.totalHeight += ctx.m_sStateInfo.pageExtent.y - ctx.m_sStateInfo.margins.top - ctx.m_sStateInfo.margins.bottom;
               } else {
                  ctx.m_sStateInfo.totalHeight += ctx.m_sStateInfo.position.y;
               }

               if(ctx.m_sStateInfo.targetPage == ctx.m_sStateInfo.currentPage && 0 == ctx.m_sStateInfo.continuousSheets) {
                  done = 1;
               }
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

            ctx.m_sStateInfo.rowState = 0;
            ctx.tableInfo = new Margins2();
            break;
         case 38:
            if(ctx.m_sStateInfo.marginSheet == ctx.m_sStateInfo.targetSheet) {
               ctx.m_sStateInfo.margins.left = (int)(readDouble(ctx.tailBytes, ctx.heightValue + 2) * ctx.m_sStateInfo.scale);
            }

            ctx.heightValue += limit;
            break;
         case 39:
            if(ctx.m_sStateInfo.marginSheet == ctx.m_sStateInfo.targetSheet) {
               ctx.m_sStateInfo.margins.right = (int)(readDouble(ctx.tailBytes, ctx.heightValue + 2) * ctx.m_sStateInfo.scale);
            }

            ctx.heightValue += limit;
            break;
         case 40:
            if(ctx.m_sStateInfo.marginSheet == ctx.m_sStateInfo.targetSheet) {
               ctx.m_sStateInfo.margins.top = (int)(readDouble(ctx.tailBytes, ctx.heightValue + 2) * ctx.m_sStateInfo.scale);
               if(0 == ctx.m_sStateInfo.margins.top) {
                  ctx.m_sStateInfo.margins.top = ctx.m_sStateInfo.defaultMargin;
               }
            }

            ctx.heightValue += limit;
            break;
         case 41:
            if(ctx.m_sStateInfo.marginSheet == ctx.m_sStateInfo.targetSheet) {
               ctx.m_sStateInfo.margins.bottom = (int)(readDouble(ctx.tailBytes, ctx.heightValue + 2) * ctx.m_sStateInfo.scale);
               if(ctx.m_sStateInfo.margins.bottom < ctx.m_sStateInfo.minBottomMargin) {
                  ctx.m_sStateInfo.margins.bottom = ctx.m_sStateInfo.minBottomMargin;
               }

               if(0 == ctx.m_sStateInfo.margins.bottom) {
                  ctx.m_sStateInfo.margins.bottom = ctx.m_sStateInfo.defaultMargin;
               }
            }

            ctx.heightValue += limit;
            break;
         case 125:
            trow = readStyleXf(ctx, colInfoIndex);
            ++colInfoIndex;
            ctx.heightValue += limit;
            break;
         case 126:
         case 638:
            System.arraycopy(ctx.tailBytes, ctx.heightValue, ctx.bodyBytes, 0, limit);
            trow = processFormulaRecord(ctx, 0);
            ctx.heightValue += limit;
            break;
         case 161:
            if(ctx.sheetIndex == ctx.m_sStateInfo.targetSheet) {
               trow = readPageSetup(ctx);
            }

            ctx.heightValue += limit;
            break;
         case 189:
            System.arraycopy(ctx.tailBytes, ctx.heightValue, ctx.bodyBytes, 0, limit);
            trow = processBlankCells(ctx, 0);
            if(ctx.m_sStateInfo.currentColumn > ctx.sizeInfo.maxColumn) {
               ctx.sizeInfo.maxColumn = (short)ctx.m_sStateInfo.currentColumn;
            }

            ctx.heightValue += limit;
            break;
         case 229:
            trow = readCellRanges(ctx);
            ctx.heightValue += limit;
            break;
         case 252:
            trow = readTextRecords(ctx);
            break;
         case 253:
            System.arraycopy(ctx.tailBytes, ctx.heightValue, ctx.bodyBytes, 0, limit);
            trow = readStringCell(ctx, 0, limit);
            advanceX(ctx);
            ++ctx.m_sStateInfo.currentColumn;
            ctx.heightValue += limit;
            break;
         case 512:
            readDimensions(ctx);
            ctx.heightValue += limit;
            break;
         case 515:
            System.arraycopy(ctx.tailBytes, ctx.heightValue, ctx.bodyBytes, 0, limit);
            trow = processNumberRecord(ctx, 0);
            ctx.heightValue += limit;
            break;
         case 516:
            System.arraycopy(ctx.tailBytes, ctx.heightValue, ctx.bodyBytes, 0, limit);
            trow = readLabelCell(ctx, 0, limit);
            ctx.heightValue += limit;
            break;
         case 520:
            System.arraycopy(ctx.tailBytes, ctx.heightValue, ctx.bodyBytes, 0, limit);
            trow = readRowRecord(ctx, 0);
            ctx.heightValue += limit;
            break;
         // beginning of a substream
         case 2057:
            trow = readBofRecord(ctx);
            if(0 > trow) {
               return trow;
            }

            ctx.heightValue += limit;
            ctx.rightMargin = ctx.heightValue + ctx.widthValue;
            ctx.m_sStateInfo.position.y = 0;
            ctx.m_sStateInfo.currentRow = 0;
            ctx.m_sStateInfo.currentColumn = 0;
            if(null == ctx.flagsB) {
               colInfoIndex = 0;
               switch(ctx.flagsA.top) {
               case 5:
                  ctx.flagsA.visible = false;
                  break;
               case 16:
                  ctx.flagsA.visible = false;
                  ctx.sizeInfo.maxColumn = 0;
                  break;
               default:
                  ctx.flagsA.visible = true;
                  break;
               }

               if(ctx.flagsA.top == 5) {
                  ctx.sheetIndex = -1;
                  ctx.globalsFlag = 0;
                  ctx.pendingIndex = -1;
                  ctx.m_sStateInfo.currentPage = -1;
               } else {
                  ++ctx.sheetIndex;
                  ctx.pendingIndex = -1;
                  ctx.m_sStateInfo.position.x = 0;
                  if(0 == ctx.m_sStateInfo.continuousSheets) {
                     ++ctx.m_sStateInfo.currentPage;
                     if(ctx.m_sStateInfo.targetPage == ctx.m_sStateInfo.currentPage) {
                        ctx.m_sStateInfo.paginate = 1;
                     }
                  }
               }

               if(ctx.flagsA.top != 5 && 0 <= ctx.sheetIndex && ctx.sheetIndex < ctx.offsetB.length && 0 != (ctx.offsetB[ctx.sheetIndex].flags & 3) && false == ctx.flagsA.visible) {
                  ctx.flagsA.visible = true;
               }

               ctx.m_sStateInfo.sheetStart = 0;
               ctx.tableInfo = new Margins2();
            }
            break;
         default:
            ctx.heightValue += limit;
            break;
         }
      }

      return trow;
   }
}
