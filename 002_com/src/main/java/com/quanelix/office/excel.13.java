package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import com.quanelix.rastermaster.office;

/**
 * This filter provides format conversion for Microsoft Excel spreadsheets.
 */
public final class excel extends FormatFilter implements DocumentInputInterface {

	/**
	 * This method reads in the specified shared string cell record and, on
	 * the drawing pass, draws the referenced string into the cell. Merged
	 * ranges and cells that spill over their right neighbour are taken into
	 * account.
	 * @param ctx The BiffContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param ofs The input offset from where to read the record in the BIFF
	 * file.
	 * @param limit The end offset of the records in the BIFF file.
	 * @return The result of drawing the cell, or 0 if nothing was drawn.
	 */
	private static int readLabelCell(BiffContext ctx, int ofs, int limit) {
		int ofs2 = 0;
		short i2 = (short)ctx.mainInfo.column;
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
		advanceRows(ctx, tag.kindA);
		if (ctx.mainInfo.row >= ctx.tabStops.length || 0 == ctx.tabStops[ctx.mainInfo.row])
			ctx.mainInfo.rowHeight = ctx.mainInfo.defaultRowHeight;
		else
			ctx.mainInfo.rowHeight = ctx.tabStops[ctx.mainInfo.row];
		if (tag.kindA == ctx.mainInfo.row) {
			while (ctx.mainInfo.column < tag.kindB) {
				advanceX(ctx);
				ctx.mainInfo.column++;
			}
			ht = getRowHeight(ctx);
			int y2 = ctx.mainInfo.rowHeight;
			int hc = ctx.mainInfo.column;
			int j2 = ctx.mainInfo.row;
			if (1 == ctx.mainInfo.drawPass && 0 < ht) {
				if (null != ctx.namesInfo) {
					for (i = 0; 0 == fnd && i < ctx.countS; i++) {
						if (ctx.namesInfo[i].firstRow == ctx.mainInfo.row
								&& ctx.namesInfo[i].firstColumn <= ctx.mainInfo.column
								&& ctx.namesInfo[i].lastColumn >= ctx.mainInfo.column) {
							fnd = 1;
							if (ctx.namesInfo[i].drawnColumn > 0)
								hit = 1;
							break;
						}
					}
				}
				if (1 == fnd) {
					while (ctx.mainInfo.column < ctx.namesInfo[i].lastColumn) {
						ctx.mainInfo.column++;
						ht += getRowHeight(ctx);
					}
					while (ctx.mainInfo.row < ctx.namesInfo[i].lastRow
							&& ctx.mainInfo.row + 1 < ctx.tabStops.length) {
						ctx.mainInfo.row++;
						if (0 != ctx.tabStops[ctx.mainInfo.row])
							ctx.mainInfo.rowHeight += ctx.tabStops[ctx.mainInfo.row];
						else
							ctx.mainInfo.rowHeight += ctx.mainInfo.defaultRowHeight;
					}
				} else
				if (centersAcross(ctx, tag.kindC)) {
					if (190 == readLeShort(ctx.bodyBytes, next)) {
						next += 2;
						st = readLeShort(ctx.bodyBytes, next);
						i2 = readLeShort(ctx.bodyBytes, next + st);
						while (ctx.mainInfo.column < i2 && ht < ctx.mainInfo.pageExtent.x) {
							ctx.mainInfo.column++;
							ht += getRowHeight(ctx);
						}
					}
				} else {
					if (next < limit &&
						513 != readLeShort(ctx.bodyBytes, next) &&
						190 != readLeShort(ctx.bodyBytes, next) &&
						ctx.mainInfo.row ==
							readLeShort(ctx.bodyBytes, next + 4) &&
						ctx.mainInfo.column + 1 ==
							readLeShort(ctx.bodyBytes, next + 6))
						ctx.mainInfo.spillsRight = 1;
				}
				ctx.mainInfo.cellWidth = ht;
				ctx.mainInfo.cellRight = getCellRightEdge(ctx);
				if (0 == hit && hasString(ctx, tag.value))
					ofs2 = drawWrappedText(ctx, tag, ctx.extInfo.strings[tag.value]);
				if (1 == fnd)
					ctx.namesInfo[i].drawnColumn = ctx.mainInfo.column;
				if (centersAcross(ctx, tag.kindC))
					for (int v1 = hc; v1 <= i2 && v1 < ctx.rawBytes.length; v1++)
						ctx.rawBytes[v1] = 1;
				ctx.mainInfo.column = hc;
				ctx.mainInfo.row = j2;
			}
			if (1 == fnd)
				ctx.mainInfo.rowHeight = y2;
			advanceX(ctx);
			if (ctx.debug)
				ctx.mainInfo.column++;
			if (ctx.mainInfo.column > ctx.sizeInfo.maxColumn)
				ctx.sizeInfo.maxColumn = (short)ctx.mainInfo.column;
		}
		return ofs2;
	}

	/**
	 * This method reads in the specified shared string cell record, moving
	 * the horizontal position to the cell's column first, and draws the
	 * referenced string on the drawing pass.
	 * @param ctx The BiffContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param ofs The input offset from where to read the record in the BIFF
	 * file.
	 * @param limit The end offset of the records in the BIFF file.
	 * @return The result of preparing the row or of drawing the cell.
	 */
	private static int readNumberCell(BiffContext ctx, int ofs, int limit) {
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
		ctx.mainInfo.column = 0;
		ctx.mainInfo.position.x = 0;
		for (i = 0; i < tag.kindB; i++) {
			ctx.mainInfo.position.x += getRowHeight(ctx);
			ctx.mainInfo.column++;
		}
		ofs2 = processNumberRecordOrSkip(ctx, tag.kindA);
		ht = getRowHeight(ctx);
		if (0 >= ht || 100 == ofs2)
			return ofs2;
		int j2 = ctx.mainInfo.column;
		int j4 = ctx.mainInfo.row;
		if (null != ctx.namesInfo)
			for (i = 0; 0 == fnd && i < ctx.countS; i++) {
				if (ctx.namesInfo[i].firstRow == ctx.mainInfo.row
						&& ctx.namesInfo[i].firstColumn == ctx.mainInfo.column) {
					fnd = 1;
					break;
				}
			}
		if (1 == fnd) {
			while (ctx.mainInfo.column < ctx.namesInfo[i].lastColumn) {
				ctx.mainInfo.column++;
				ht += getRowHeight(ctx);
			}
			while (ctx.mainInfo.row < ctx.namesInfo[i].lastRow
					&& ctx.mainInfo.row + 1 < ctx.tabStops.length) {
				ctx.mainInfo.row++;
				if (0 != ctx.tabStops[ctx.mainInfo.row])
					ctx.mainInfo.rowHeight += ctx.tabStops[ctx.mainInfo.row];
				else
					ctx.mainInfo.rowHeight += ctx.mainInfo.defaultRowHeight;
			}
		} else
		if (centersAcross(ctx, tag.kindC)) {
			if (190 == readLeShort(ctx.bodyBytes, next)) {
				next += 2;
				st = readLeShort(ctx.bodyBytes, next);
				i2 = readLeShort(ctx.bodyBytes, next + st);
				while (ctx.mainInfo.column < i2 && ht < ctx.mainInfo.pageExtent.x) {
					ctx.mainInfo.column++;
					ht += getRowHeight(ctx);
				}
			}
		} else {
			if (next < limit &&
				513 != readLeShort(ctx.bodyBytes, next) &&
				190 != readLeShort(ctx.bodyBytes, next) &&
				ctx.mainInfo.row ==
					readLeShort(ctx.bodyBytes, next + 4) &&
				ctx.mainInfo.column + 1 ==
					readLeShort(ctx.bodyBytes, next + 6))
				ctx.mainInfo.spillsRight = 1;
		}
		ctx.mainInfo.cellWidth = ht;
		ctx.mainInfo.cellRight = getCellRightEdge(ctx);
		if (1 == ctx.mainInfo.drawPass && hasString(ctx, tag.value))
			ofs2 = drawWrappedText(ctx, tag, ctx.extInfo.strings[tag.value]);
		if (1 == fnd)
			ctx.namesInfo[i].drawnColumn = ctx.mainInfo.column;
		if (centersAcross(ctx, tag.kindC))
			for (int v1 = j2; v1 <= i2 && v1 < ctx.rawBytes.length; v1++)
				ctx.rawBytes[v1] = 1;
		ctx.mainInfo.column = j2;
		ctx.mainInfo.row = j4;
		return ofs2;
	}

	/**
	 * This method reads in the specified string cell record, copies the
	 * string out of the record and draws it on the drawing pass.
	 * @param ctx The BiffContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param ofs The input offset from where to read the record in the BIFF
	 * file.
	 * @param limit The end offset of the records in the BIFF file.
	 * @return The result of preparing the row or of drawing the cell.
	 */
	private static int readStringCell(BiffContext ctx, int ofs, int limit) {
		int ofs2;
		short i2 = (short)ctx.mainInfo.column;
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
			ofs2 = processNumberRecordOrSkip(ctx, tag.kindA);
		if ((ctx.debug && tag.kindA != ctx.mainInfo.row) || 100 == ofs2)
			return ofs2;
		row = new CellRow();
		row.text = new char[2048];
		if (ctx.debug)
			while (ctx.mainInfo.column < tag.kindB) {
				advanceX(ctx);
				ctx.mainInfo.column++;
			}
		else {
			ctx.mainInfo.position.x = 0;
			for (i = 0; i < tag.kindB; i++)
				ctx.mainInfo.position.x += ctx.boundsInfo[i].width;
			ctx.mainInfo.column = tag.kindB;
		}
		ht = getRowHeight(ctx);
		if (1 == ctx.mainInfo.drawPass && 0 < ht) {
			int j2 = ctx.mainInfo.column;
			int j4 = ctx.mainInfo.row;
			for (i = 0; 0 == fnd && i < ctx.countS; i++) {
				if (ctx.namesInfo[i].firstRow == ctx.mainInfo.row
						&& ctx.namesInfo[i].firstColumn == ctx.mainInfo.column) {
					fnd = 1;
					break;
				}
			}
			if (1 == fnd) {
				while (ctx.mainInfo.column < ctx.namesInfo[i].lastColumn) {
					ctx.mainInfo.column++;
					ht += getRowHeight(ctx);
				}
				while (ctx.mainInfo.row < ctx.namesInfo[i].lastRow
						&& ctx.mainInfo.row + 1 < ctx.tabStops.length) {
					ctx.mainInfo.row++;
					if (0 != ctx.tabStops[ctx.mainInfo.row])
						ctx.mainInfo.rowHeight += ctx.tabStops[ctx.mainInfo.row];
					else
						ctx.mainInfo.rowHeight += ctx.mainInfo.defaultRowHeight;
				}
			} else
			if (190 == readLeShort(ctx.bodyBytes, next)) {
				next += 2;
				st = readLeShort(ctx.bodyBytes, next);
				i2 = readLeShort(ctx.bodyBytes, next + st);
				while (ctx.mainInfo.column < i2 && ht < ctx.mainInfo.pageExtent.x) {
					ctx.mainInfo.column++;
					ht += getRowHeight(ctx);
				}
			}
			ctx.mainInfo.cellWidth = ht;
			ctx.mainInfo.cellRight = getCellRightEdge(ctx);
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
				ctx.namesInfo[i].drawnColumn = ctx.mainInfo.column;
				ctx.mainInfo.merged = true;
			}
			if (centersAcross(ctx, tag.kindC))
				for (int v1 = j2; v1 <= i2 && v1 < ctx.rawBytes.length; v1++)
					ctx.rawBytes[v1] = 1;
			ctx.mainInfo.column = j2;
			ctx.mainInfo.row = j4;
		}
		row.text = null;
		row = null;
		advanceX(ctx);
		if (ctx.debug)
			ctx.mainInfo.column++;
		if (ctx.mainInfo.column > ctx.sizeInfo.maxColumn)
			ctx.sizeInfo.maxColumn = (short)ctx.mainInfo.column;
		return ofs2;
	}

	/**
	 * This method reads in a single cell record holding a row, a column and
	 * a format index, and draws the borders of that cell on the drawing pass.
	 * @param ctx The BiffContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param ofs The input offset from where to read the record in the BIFF
	 * file.
	 * @return Always 0.
	 */
	private static int readMergeRecord(BiffContext ctx, int ofs) {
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
		advanceRows(ctx, kA);
		if (kA == ctx.mainInfo.row) {
			while (ctx.mainInfo.column < kB) {
				advanceX(ctx);
				ctx.mainInfo.column++;
			}
			ctx.mainInfo.cellWidth = getRowHeight(ctx);
			if (0 < ctx.mainInfo.cellWidth && 1 == ctx.mainInfo.drawPass)
				drawCellBorders(ctx, kI);
			advanceX(ctx);
			if (ctx.debug)
				ctx.mainInfo.column++;
			if (ctx.mainInfo.column > ctx.sizeInfo.maxColumn)
				ctx.sizeInfo.maxColumn = (short)ctx.mainInfo.column;
		}
		return ofs2;
	}

	/**
	 * This method reads in the specified mulblank record and draws the
	 * borders of every cell in its column range on the drawing pass.
	 * @param ctx The BiffContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param ofs The input offset from where to read the record in the BIFF
	 * file.
	 * @return Always 0.
	 */
	private static int readMulBlankRecord(BiffContext ctx, int ofs) {
		int ofs2;
		short len;
		short kA;
		short kB;
		short kL;
		short col;
		Cell cel;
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
		advanceRows(ctx, kA);
		if (kA == ctx.mainInfo.row) {
			while (ctx.mainInfo.column < kB) {
				advanceX(ctx);
				ctx.mainInfo.column++;
			}
			while (ctx.mainInfo.column <= kL && ofs < last) {
				col = readLeShort(ctx.bodyBytes, ofs);
				ofs += 2;
				cel = 0 <= col && col < ctx.sizeA ? ctx.linesInfo[col] : null;
				ctx.mainInfo.cellWidth = getRowHeight(ctx);
				if (null != cel && 0 == (cel.bytes[0] & 2)
					&& 1 == ctx.mainInfo.drawPass && 0 < ctx.mainInfo.cellWidth)
					drawCellBorders(ctx, col);
				ctx.mainInfo.position.x += ctx.mainInfo.cellWidth;
				ctx.mainInfo.column++;
			}
		}
		return ofs2;
	}

	/**
	 * This method will iterate over the records being read in the BIFF file
	 * and process them. It keeps track of the position in the biff stream.
	 * @param ctx The BiffContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param start The starting offset in bytes of the records in the BIFF
	 * file.
	 * @param length The length in bytes of the records in the BIFF file.
	 * @return 1 if a cell with content was processed, 0 if none was, or a
	 * negative error code.
	 */
	private static int processRecordRange(BiffContext ctx, int start, int length) {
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
					data = processFormulaRecord(ctx, ofs, ofs + limit);
					if (0 > data)
						return data;
					ofs += limit;
					found = 1;
					continue;
				case 126:
				case 638:
					data = processNumberRecord(ctx, ofs);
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
					if (ctx.mainInfo.column > ctx.sizeInfo.maxColumn)
						ctx.sizeInfo.maxColumn = (short)ctx.mainInfo.column;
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
					data = processCellRecord(ctx, ofs);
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
					ctx.mainInfo.column++;
					if (ctx.mainInfo.column > ctx.sizeInfo.maxColumn)
						ctx.sizeInfo.maxColumn = (short)ctx.mainInfo.column;
					continue;
			}
		}
		if (1 == found)
			ctx.mainInfo.lastRow = ctx.mainInfo.row;
		return found;
	}

	/**
	 * This method reads the row index, the column range and the height of a
	 * row record. The height is converted from twips to pixels and becomes
	 * the current row height; the row is marked hidden if its flags or its
	 * format say so.
	 * @param ctx The BiffContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param ofs The input offset from where to read the record in the BIFF
	 * file.
	 * @param k2 The output array where the attributes of the row will be
	 * stored.
	 * @return true if flag bit 0x10 of the record is set
	 */
	private static boolean readCellSpan(BiffContext ctx, int ofs, ShortGrid[] k2) {
		ofs += 2;
		k2[0].v1 = (short)(readLeShort(ctx.bodyBytes, ofs) & 32767);
		ofs += 2;
		k2[0].v2 = (short)(readLeShort(ctx.bodyBytes, ofs) & 32767);
		ofs += 2;
		k2[0].v3 = (short)(readLeShort(ctx.bodyBytes, ofs) & 32767);
		ofs += 2;
		k2[0].v4 = (short)(readLeShort(ctx.bodyBytes, ofs) & 32767);

		k2[0].v4 = (short)(k2[0].v4 * ctx.mainInfo.dpi / 1440.0);
		
		ctx.mainInfo.rowHeight = k2[0].v4;
		ofs += 2;
		ofs += 4;
		byte bt = (byte)(ctx.bodyBytes[ofs] & 255);
		boolean wrap = 0 != (bt & 16);
		k2[0].v5 = (short)(32 == (bt & 32) ? 1 : 0);
		boolean vnr = 0 != (bt & 128);
		ofs++;
		ofs++;
		if (vnr) {
			short xKi = (short)(readLeShort(ctx.bodyBytes, ofs) & 4095);
			if (xKi < ctx.sizeA && ctx.linesInfo[xKi].hidden)
				k2[0].v5 = 1;
		}
		ofs++;
		ofs++;
		return wrap;
	}

	/**
	 * This method is called to read in a row record and store the height of
	 * the row, unless the row is hidden. Heights below 10 pixels are
	 * replaced by a sixth of the resolution.
	 * @param ctx The BiffContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param k The position in the BIFF file where this record is found.
	 * @return 8192 if the row height table was created by this call, else 0.
	 */
	private static int readColumnWidth(BiffContext ctx, int k) {
		int i = 0;
		for (int j = 0; j < ctx.rawBytes.length; j++)
			ctx.rawBytes[j] = 0;
		if (ctx.tabStops == null) {
			ctx.tabStops = new int[8192];
			for (i = 0; i < 8192; i++)
				ctx.tabStops[i] = 0;
		}
		readLeShort(ctx.bodyBytes, k);
		ShortGrid k2 = new ShortGrid();
		ShortGrid[] k1 = new ShortGrid[1];
		k1[0] = k2;
		readCellSpan(ctx, k, k1);
		if (10 > k2.v4)
			k2.v4 = (short)(ctx.mainInfo.dpi * 0.16666667);
		if (0 == k2.v5 && k2.v1 < ctx.tabStops.length)
			ctx.tabStops[k2.v1] = k2.v4;
		return i;
	}

	private static boolean centersAcross(BiffContext ctx, int xf) {
		return 0 <= xf && xf < ctx.sizeA
			&& 6 == (ctx.linesInfo[xf].bytes[2] & 7);
	}

	private static boolean hasString(BiffContext ctx, int idx) {
		return 0 <= idx && idx < ctx.extInfo.strings.length;
	}

	/**
	 * This method reads 1024 bytes at the given offset, takes the offset
	 * stored at byte 18 (for BIFF version 1536) or byte 14 of that block,
	 * and tests whether the record found there is a DBCELL record.
	 * @param ctx The BiffContext object that stores all the BIFF parsing
	 * state for this pass over the BIFF stream.
	 * @param ofs The offset in the file of the block holding the offset to
	 * test.
	 * @return true if the record at the stored offset is a DBCELL record.
	 */
	private static boolean isDbCellAt(BiffContext ctx, int ofs) {
		boolean ok1 = false;
		short opcode = 0;
		int jk = 0;
		byte[] buf = new byte[1024];
		office.office_read(ctx.fileIo, ctx.leftMargin, ofs, 1024, ctx.pageMap, buf, 0);
		jk = ctx.resolution == 1536 ? 18 : 14;
		ofs = readLeInt(buf, jk);
		office.office_read(ctx.fileIo, ctx.leftMargin, ofs, 1024, ctx.pageMap, buf, 0);
		opcode = readLeShort(buf, 0);
		if (215 == opcode)
			ok1 = true;
		return ok1;
	}
}
