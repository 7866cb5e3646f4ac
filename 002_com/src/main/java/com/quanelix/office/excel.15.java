package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import Snow.SnbdFileio;
import Snow.Snowbnd;
import com.quanelix.rastermaster.office;

public final class excel extends FormatFilter implements DocumentInputInterface
{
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
		ctx.recordOffset = 0;
		ctx.exMainInfo.headerHeight = 0;
		ctx.exMainInfo.firstPage = 0;
		ctx.currX0 = 0;
		ctx.exMainInfo.sheetCounter = 0;
		ctx.exMainInfo.origin.x = 0;
		ctx.exMainInfo.origin.y = 0;
		ctx.exMainInfo.objectCount = 0;
		ctx.exMainInfo.rowCursor = 0;
		ctx.exMainInfo.columnCursor = 0;
		ctx.recordOffset = 0;
		ctx.blockOffset = 0;
		ctx.substreamStart = 0;
		ctx.drawingOffset = 0;
		ctx.pendingObjects = 0;
		ctx.exMainInfo.contentHeight = 0;
		ctx.externalReferences = null;
		ctx.externalReferenceCount = 0;
		ctx.currentObjectIndex = -1;
		ctx.xfCount = 0;
		ctx.currentSubstream = null;
		ctx.nestedSubstream = null;
		ctx.parentSubstream = null;

		if (1 == ctx.exMainInfo.layoutMode)
			ctx.standardWidth = ctx.exMainInfo.dpi;

		//=======================================================
		//  Loop for parsing records until an error condition is
		//  hit, the end of the file is reached or the sheet is done.
		//=======================================================
		while ((iRetCode >= 0) &&
					 ((ctx.recordOffset + ctx.blockOffset) < ctx.EOFpointer) &&
					 (bDone == 0))
		{
			//-------------------------------------------------
			// Refill the buffer for the record header.
			//-------------------------------------------------
			if ((ctx.recordOffset + 4) > ctx.tbSpace)
			{
				// Move any remaining bytes to the beginning of
				// the buffer.  Then, read more data and
				// append it to the remaining.
				iChar = ctx.recordOffset;
				ctx.blockOffset += ctx.recordOffset;
				iChar = ctx.tbSpace - ctx.recordOffset;
				if (iChar<0) return(-11);
				System.arraycopy(ctx.exFileData,ctx.recordOffset,ctx.exFileData,0,iChar);
				iRetCode = office.office_read(ctx.inFile,ctx.imageOut,ctx.blockOffset + iChar,ctx.tbSpace - iChar,ctx.docStruct,ctx.exFileData,iChar);
				ctx.recordOffset = 0; // Reset pointer
			}

			//-------------------------------------------------
			// Get record number.
			//-------------------------------------------------
			iRecordNumber = readLeShort(ctx.exFileData,ctx.recordOffset) & 0xffff;

			// In a hidden or flagged substream only EOF and BOF are handled.
			if ((null != ctx.currentSubstream) &&
					 ((true == ctx.currentSubstream.hidden) || (1 == ctx.currentSubstream.flagged)))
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
			ctx.recordOffset += 2;

			//-------------------------------------------------
			// Get record len and update offset.
			//-------------------------------------------------
			iRecordLength = (readLeShort(ctx.exFileData,ctx.recordOffset) & 0xffff) + 2;

			//-------------------------------------------------
			// Refill the buffer for the whole record.
			//-------------------------------------------------
			if ((ctx.recordOffset + iRecordLength) > ctx.tbSpace)
			{
				// Move any remaining bytes to the beginning of
				// the buffer.  Then, read more data and
				// append it to the remaining.
				iChar = ctx.recordOffset;
				ctx.blockOffset += ctx.recordOffset;
				iChar = ctx.tbSpace - ctx.recordOffset;
				if (iChar<0) return(-11);

				System.arraycopy(ctx.exFileData,ctx.recordOffset,ctx.exFileData,0,iChar);
				iRetCode = office.office_read(ctx.inFile,ctx.imageOut,ctx.blockOffset + iChar,1048576 - iChar,ctx.docStruct,ctx.exFileData,iChar);
				ctx.recordOffset = 0; // Reset pointer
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
					ctx.recordOffset += iRecordLength;

					// End of a nested substream: go back to its parent.
					if (null != ctx.nestedSubstream)
					{
						ctx.nestedSubstream = null;
						ctx.currentSubstream = ctx.parentSubstream;
						break;
					}
					if ((null != ctx.currentSubstream) &&
						  (ctx.currentSubstream.kind != 5) &&
						  hasCells)
					{
						if ((1 == inSheet) &&
								 (ctx.exMainInfo.targetSheet >= ctx.exMainInfo.sheetCounter))
						{
							bDone = 1;
							if (ctx.exMainInfo.targetSheet >
								  ctx.sheetIndex) return(-11);
						}
						else if (ctx.exMainInfo.pageNumber==ctx.exMainInfo.firstPage &&
											 0==ctx.exMainInfo.layoutMode)
						{
							ctx.exMainInfo.renderFlag = 1;
						}
					}

					ctx.currentSubstream = null;
					ctx.parentSubstream = null;
					ctx.exMainInfo.hideObjects = 0;
					ctx.currentObject = null;
				break;

				//---------------------------------------------
				// HEADER
				//---------------------------------------------
				case 0x0014:
					if ( (1==ctx.exMainInfo.renderFlag) &&
						   (ctx.sheetIndex==ctx.exMainInfo.targetSheet) &&
						   (false==ctx.headerDone) &&
						   (iRecordLength > 2))
					{
						renderSection(ctx,0);
						ctx.headerDone=true;
					}

					ctx.recordOffset += iRecordLength;
				break;

				//---------------------------------------------
				// FOOTER
				//---------------------------------------------
				case 0x0015:
					if ((1==ctx.exMainInfo.renderFlag) &&
						  (ctx.sheetIndex==ctx.exMainInfo.targetSheet) &&
						  false==ctx.footerDone && iRecordLength > 2)
					{
						renderSection(ctx,1);
						ctx.footerDone = true;
					}
					ctx.recordOffset += iRecordLength;
				break;

				case 0x0017:
					ctx.recordOffset += iRecordLength;
				break;

				//---------------------------------------------
				// LEFT MARGIN
				//---------------------------------------------
				case 0x0026:
					iChar = ctx.recordOffset + 2;
					if ((1 == inSheet) && (ctx.exMainInfo.sheetCounter == ctx.exMainInfo.targetSheet))
					{
						ctx.exMainInfo.margins.left = (int)(readLeDouble(ctx.exFileData,iChar) * ctx.exMainInfo.dpi);
					}
					ctx.recordOffset += iRecordLength;
				break;

				//---------------------------------------------
				// RIGHT MARGIN
				//---------------------------------------------
				case 0x0027:
					iChar = ctx.recordOffset + 2;
					if ((1 == inSheet) && (ctx.exMainInfo.sheetCounter == ctx.exMainInfo.targetSheet))
					{
						ctx.exMainInfo.margins.right = (int)(readLeDouble(ctx.exFileData,iChar) * ctx.exMainInfo.dpi);
					}
					ctx.recordOffset += iRecordLength;
				break;

				//---------------------------------------------
				// TOP MARGIN
				//---------------------------------------------
				case 0x0028:
					iChar = ctx.recordOffset + 2;
					if ((1 == inSheet) && (ctx.exMainInfo.sheetCounter == ctx.exMainInfo.targetSheet))
					{
						ctx.exMainInfo.margins.top = (int)(readLeDouble(ctx.exFileData,iChar) * ctx.exMainInfo.dpi);
					}
					ctx.recordOffset += iRecordLength;
				break;

				//---------------------------------------------
				// BOTTOM MARGIN - not below the minimum
				//---------------------------------------------
				case 0x0029:
					iChar = ctx.recordOffset + 2;
					if ((1 == inSheet) && (ctx.exMainInfo.sheetCounter == ctx.exMainInfo.targetSheet))
					{
						ctx.exMainInfo.margins.bottom = (int)(readLeDouble(ctx.exFileData,iChar) * ctx.exMainInfo.dpi);
						if (ctx.exMainInfo.margins.bottom < ctx.exMainInfo.minBottomMargin)
							ctx.exMainInfo.margins.bottom = ctx.exMainInfo.minBottomMargin;
					}
					ctx.recordOffset += iRecordLength;
				break;

				//---------------------------------------------
				// PRINT HEADERS
				//---------------------------------------------
				case 0x002a:
					iChar = ctx.recordOffset + 2;
					ctx.exMainInfo.printHeaders = (byte)(readLeShort(ctx.exFileData,iChar) & 0xff);
					ctx.recordOffset += iRecordLength;
				break;

				//-----------------------------------------------
				// FILE PASSWORD
				//-----------------------------------------------
				case 0x002f:
					iRetCode = -48;
					ctx.recordOffset += iRecordLength;
				break;

				//-----------------------------------------------
				// FONT DATA
				//-----------------------------------------------
				case 0x0031:
				case 0x0231:
					iRetCode = readFontRecord(ctx,f_FNT);
					f_FNT++;
					if (4 == f_FNT) f_FNT++;
					ctx.recordOffset += iRecordLength;
				break;

				//---------------------------------------------
				// CONTINUE RECORD of drawing data in an object
				//---------------------------------------------
				case 0x003c:
					if ((0 == ctx.exMainInfo.hideObjects) &&
							(null != ctx.currentObject) &&
							(21 == ctx.currentObject.objectType) &&
							(0xf000 <= (readLeShort(ctx.exFileData,ctx.recordOffset+4) & 0xffff)) &&
							(0xf117 >= (readLeShort(ctx.exFileData,ctx.recordOffset+4) & 0xffff)))
					{
						lTemp2[0] = ctx.recordOffset + iRecordLength;
						ctx.recordOffset += 2;
						iRetCode = readRecords(ctx,lTemp2);
					}
					else
						ctx.recordOffset += iRecordLength;
				break;

				//-----------------------------------------------
				// DEFAULT COLUMN WIDTH
				//-----------------------------------------------
				case 0x0055:
					iChar = ctx.recordOffset + 2;
					ctx.exMainInfo.defaultColumnWidth = readLeShort(ctx.exFileData,iChar) & 0x7fff;
					ctx.exMainInfo.defaultColumnWidth *= ctx.fonts[0].charWidth;
					ctx.recordOffset += iRecordLength;
				break;

				//-----------------------------------------------
				// OBJECT
				//-----------------------------------------------
				case 0x005d:
					if ((0 == ctx.exMainInfo.hideObjects) &&
						  (ctx.exMainInfo.targetSheet == ctx.exMainInfo.sheetCounter) &&
						  (iRecordLength > 2))
					{
						processObjectRecords(ctx);
						sawBlock = 1;
					}

					ctx.recordOffset += iRecordLength;
				break;

				case 0x0060:
					ctx.recordOffset += iRecordLength;
				break;

				case 0x0063:
				case 0x007f:
					ctx.recordOffset += iRecordLength;
				break;

				//-----------------------------------------------
				// COLUMN INFO
				//-----------------------------------------------
				case 0x007d:
					iRetCode = readColumnInfo(ctx,f_COL);
					f_COL++;
					ctx.recordOffset += iRecordLength;
				break;

				//-----------------------------------------------
				// GUTTERS - converted from points to pixels
				//-----------------------------------------------
				case 0x0080:
					iChar = ctx.recordOffset + 2;
					ctx.exMainInfo.gutters.x = readLeShort(ctx.exFileData,iChar);
					ctx.exMainInfo.gutters.x *= ctx.exMainInfo.dpi;
					ctx.exMainInfo.gutters.x = (int)(ctx.exMainInfo.gutters.x / 72.0);
					iChar += 2;
					ctx.exMainInfo.gutters.y = readLeShort(ctx.exFileData,iChar);
					ctx.exMainInfo.gutters.y *= ctx.exMainInfo.dpi;
					ctx.exMainInfo.gutters.y = (int)(ctx.exMainInfo.gutters.y / 72.0);
					ctx.recordOffset += iRecordLength;
				break;

				//---------------------------------------------
				// WORKSHEET OPTIONS - a sheet with bit 4 set is
				// not rendered
				//---------------------------------------------
				case 0x0081:
					ctx.recordOffset += 2;
					if ((null != ctx.currentSubstream)  &&
						  (ctx.currentSubstream.kind == 0x0010))
					{
						if (0 != (readLeShort(ctx.exFileData,ctx.recordOffset) & 0x0010))
							ctx.currentSubstream.hidden = true;
					}
					ctx.recordOffset += 2;
				break;

				//-----------------------------------------------
				// SHEET DEFINITION
				//-----------------------------------------------
				case 0x0085:
					iRetCode = readBoundSheet(ctx,ctx.sheetCount);
					ctx.sheetCount++;
					ctx.recordOffset += iRecordLength;
				break;

				case 0x0086:
					ctx.recordOffset += iRecordLength;
				break;

				//-----------------------------------------------
				// HIDE OBJECTS
				//-----------------------------------------------
				case 0x008d:
					iChar = ctx.recordOffset + 2;
					ctx.recordOffset += iRecordLength;
					ctx.exMainInfo.hideObjects = (short)(readLeShort(ctx.exFileData,iChar) & 0x7fff);
				break;

				//-----------------------------------------------
				// PALETTE
				//-----------------------------------------------
				case 0x0092:
					iRetCode = readPalette(ctx);
					ctx.recordOffset += iRecordLength;
				break;

				//-----------------------------------------------
				// STANDARD COLUMN WIDTH
				//-----------------------------------------------
				case 0x0099:
				{
					iChar = ctx.recordOffset + 2;
					ctx.recordOffset += iRecordLength;

					int iWidth = readLeWord(ctx.exFileData,iChar);
					if (-1 != iWidth)
					{
						ctx.standardWidth = (short)((iWidth * ctx.fonts[0].charWidth + 128) / 256);
					}
					else ctx.standardWidth=0;
				}
				break;

				//---------------------------------------------
				// PAGE SETUP
				//---------------------------------------------
				case 0x00a1:
					if (ctx.sheetIndex == ctx.exMainInfo.targetSheet)
						iRetCode = readPageSetup(ctx);
					ctx.recordOffset += iRecordLength;
				break;

				//-----------------------------------------------
				// XF
				//-----------------------------------------------
				case 0x00e0:
					iRetCode = readXfRecord(ctx);
					ctx.xfCount++;
					ctx.recordOffset += iRecordLength;
				break;

				//---------------------------------------------
				// MERGED CELL RANGES
				//---------------------------------------------
				case 0x00e5:
					iRetCode = readCellRanges(ctx);
					ctx.recordOffset += iRecordLength;
				break;

				//---------------------------------------------
				// Drawing records; they are read from past the
				// length field up to the end in lTemp2[0].
				//---------------------------------------------
				case 0x00eb:
				case 0x00ec:
				case 0x00ed:
					if ((0 == ctx.exMainInfo.hideObjects) &&
						  (iRecordLength > 2))
					{
						sawBlock = 1;
						iChar = ctx.recordOffset + iRecordLength;
						ctx.recordOffset += 2;
						lTemp2[0] = iChar;
						iRetCode = readRecords(ctx,lTemp2);
					}
					else
						ctx.recordOffset += iRecordLength;
				break;

				//---------------------------------------------
				// SHARED STRINGS - the offset is advanced by
				// the reader
				//---------------------------------------------
				case 0x00fc:
					iRetCode = readSharedStrings(ctx);
				break;

				//---------------------------------------------
				// DIMENSIONS
				//---------------------------------------------
				case 0x0200:
					readDimensions(ctx);
					ctx.recordOffset += iRecordLength;
				break;

				//---------------------------------------------
				// INDEX - start of a sheet's cells
				//---------------------------------------------
				case 0x020b:
					if (ctx.exMainInfo.targetSheet == ctx.exMainInfo.sheetCounter)
					{
						inSheet = 1;
						iStartOfCurrentRange = ctx.blockOffset + ctx.recordOffset;
						ctx.indexSeen = true;
						if (0 == ctx.exMainInfo.layoutMode)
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
							ctx.exMainInfo.renderFlag = 1;
						}
					}
					else
					{
						// Another sheet: fall back to the default page layout.
						ctx.exMainInfo.sheetCounter++;
						if (0.0 > ctx.snowbnd.getOfficePagesizeX())
						{
							ctx.exMainInfo.pageSize.x = (int)(8.5 * ctx.exMainInfo.dpi);
							ctx.exMainInfo.pageSize.y = (int)(11.0 * ctx.exMainInfo.dpi);
						}
						else
						{
							ctx.exMainInfo.pageSize.x = (int)(ctx.snowbnd.getOfficePagesizeX() * ctx.exMainInfo.dpi);
							ctx.exMainInfo.pageSize.y = (int)(ctx.snowbnd.getOfficePagesizeY() * ctx.exMainInfo.dpi);
						}
						ctx.exMainInfo.margins.top = (int)(1.0 * ctx.exMainInfo.dpi);
						ctx.exMainInfo.margins.bottom = (int)(1.0 * ctx.exMainInfo.dpi);
						ctx.exMainInfo.margins.left = (int)(0.5 * ctx.exMainInfo.dpi);
						ctx.exMainInfo.margins.right = (int)(0.5 * ctx.exMainInfo.dpi);
						ctx.standardWidth = ctx.exMainInfo.dpi;
					}
					hasCells = sheetHasCells(ctx,iStartOfCurrentRange);
					ctx.substreamStart = 0;
					ctx.recordOffset += iRecordLength;
				break;

				//-----------------------------------------------
				// DEFAULT ROW HEIGHT - converted from twips to pixels
				//-----------------------------------------------
				case 0x0225:
					iChar = ctx.recordOffset + 4;
					ctx.exMainInfo.defaultRowHeight = readLeShort(ctx.exFileData,iChar);
					ctx.exMainInfo.defaultRowHeight = (int)(ctx.exMainInfo.defaultRowHeight * (ctx.exMainInfo.dpi / 1440.0));
					ctx.recordOffset += iRecordLength;
				break;

				//-----------------------------------------------
				// STYLE - built-in or user defined
				//-----------------------------------------------
				case 0x0293:
					if (0x8000 == (readLeShort(ctx.exFileData, ctx.recordOffset + 2) & 0x8000))
					{
						readBuiltinStyle(ctx,f_STY);
						f_STY++;
					}
					else
					{
						readUserStyle(ctx,f_USR);
						f_USR++;
					}
					ctx.recordOffset += iRecordLength;
				break;

				//-----------------------------------------------
				// NUMBER FORMAT
				//-----------------------------------------------
				case 0x041e:
					iRetCode = readNumberFormat(ctx,f_FMT);
					f_FMT++;
					ctx.recordOffset += iRecordLength;
				break;

				//---------------------------------------------
				// BOF (beginning of a substream)
				// First, read and parse BOF then set flags.
				//---------------------------------------------
				case 0x0809:
					iRetCode = readBofRecord(ctx);
					if (0 > iRetCode) return iRetCode;
					ctx.recordOffset += iRecordLength;
					ctx.substreamStart = ctx.recordOffset + ctx.blockOffset;

					if (null == ctx.nestedSubstream)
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
						switch (ctx.currentSubstream.kind)
						{
							case 0x0005:    // workbook globals
								ctx.currentSubstream.hidden = false;
							break;

							case 0x0010:    // worksheet
								ctx.currentSubstream.hidden = false;
								ctx.dimensions.lastColumn = 0;
							break;

							default:
								ctx.currentSubstream.hidden = true;
						}
						if (ctx.currentSubstream.kind == 0x0005)
						{
							ctx.sheetIndex = -1;
							ctx.sheetCount = 0;
							ctx.currentObjectIndex = -1;
						}
						else
						{
							ctx.sheetIndex++;
							ctx.currentObjectIndex = -1;
						}

						if ( (ctx.currentSubstream.kind != 0x0005) &&
								 (ctx.sheetIndex >= 0) &&
								 (null != ctx.sheets) &&
								 (ctx.sheetIndex < ctx.sheets.length) &&
								 ((ctx.sheets[ctx.sheetIndex].options & 0x0003) != 0) &&
								 (false == ctx.currentSubstream.hidden))
							ctx.currentSubstream.hidden = true;
						ctx.exMainInfo.defaultColumnWidth = 0;
						ctx.currentObject = null;
					}
				break;

				//---------------------------------------------
				// Record 0x0862 - a set bit 0 marks the sheet
				// as flagged and hides it
				//---------------------------------------------
				case 0x0862:
				{
					iChar = ctx.recordOffset;
					iChar += 2;
					ctx.recordOffset += iRecordLength;
					iChar += 12;
					int iSize = readLeInt(ctx.exFileData,iChar) & 0x7fffffff;
					iChar += 4;
					iChar += 4;

					if (iSize == 40)
					{
						iChar++;
						byte bFlags = ctx.exFileData[iChar];
						if (null != ctx.currentSubstream)
						{
							ctx.currentSubstream.flagged = (byte)((0==(bFlags&1))?0:1);
							if (1==ctx.currentSubstream.flagged)
							{
								ctx.currentSubstream.hidden=true;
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
					iChar = ctx.recordOffset;
					iChar += 2;
					ctx.recordOffset += iRecordLength;
					iChar += 12;
					int iSize = readLeInt(ctx.exFileData,iChar) & 0x7fffffff;
					iChar += 4;
					iChar += 4;

					if (iSize > 20) iChar++;
					if (iSize > 21)
					{
						byte bFlags = ctx.exFileData[iChar];
						ctx.exMainInfo.bookFlag = (byte)((0==(bFlags&2))?0:1);
					}
				}
				break;

				//---------------------------------------------
				// Record 0x0866 - drawing data after a 16 byte
				// header
				//---------------------------------------------
				case 0x0866:
					sawBlock = 1;
					ctx.recordOffset += 16;
					lTemp2[0] = ctx.recordOffset + iRecordLength - 16;
					ctx.drawingOffset = 0;
					iRetCode = readRecords(ctx,lTemp2);
					ctx.drawingOffset = 0;
				break;

				case 0x087d:
					ctx.recordOffset += iRecordLength;
				break;

				default:
					// Move to next record.
					ctx.recordOffset += iRecordLength;
					break;
			}	// end of switch
		}	// end of while - loop

		//=======================================================
		// Parse the selected sheet from its start.
		//=======================================================
		if (1 == inSheet)
		{
			office.office_read(ctx.inFile,ctx.imageOut,iStartOfCurrentRange,1048576,ctx.docStruct,ctx.exFileData,0);
			ctx.recordOffset = 0;
			iChar = parseRecords(ctx);
			if ((1==sawBlock) && (-11==iChar)) iChar   = 0;
			else if ((!hasCells) && (100==iChar)) // nothing on this page
				iChar   = ((0 == ctx.exMainInfo.sheetCounter) ? (-3):(-11));
		}
		else
			iChar = (!hasCells) ? (((0==ctx.exMainInfo.sheetCounter)&&(iRetCode==0)) ? (-3):(-11)):(-11);

		return(iChar);
	} // end of parseRecords2

	@Override
	public int decompressImage(int pageNumber, Snowbnd snowbnd, SnbdFileio fileio, String fileName)
	{
		return renderPage(pageNumber, snowbnd, fileio);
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

        tempInt2 = ctx.exMainInfo.margins.left + ctx.exMainInfo.margins.right;
        if (ctx.indexSeen) tempInt2 += sumColumnWidths(ctx,0,ctx.dimensions.lastColumn);
        else tempInt2 += sumColumnWidths(ctx,0,ctx.dimensions.lastColumn+1);

        if ((1==ctx.exMainInfo.layoutMode) && (ctx.exMainInfo.sheetCounter==ctx.exMainInfo.targetSheet))
        {
            if (ctx.exMainInfo.pageSize.x < (int)(8.5 * (double)ctx.exMainInfo.dpi) &&
                    tempInt2 < (int)(8.5 * (double)ctx.exMainInfo.dpi))
            {
                ctx.exMainInfo.pageSize.x = (int)(8.5 * (double)ctx.exMainInfo.dpi);
            }
            else if ((true == ctx.exMainInfo.expandWidth) && (ctx.exMainInfo.pageSize.x < tempInt2))
            {
                ctx.exMainInfo.pageSize.x = tempInt2;
            }
            // lowest frame bottom
            iChar = 0;
            if(null != ctx.frames)
            {
                for (j=0; j < ctx.frames.length; j++)
                {
                    if (ctx.frames[j].position.y + ctx.frames[j].size.y > iChar)
                    {
                        iChar = ctx.frames[j].position.y + ctx.frames[j].size.y;
                    }
                }
            }
            if(iChar > ctx.exMainInfo.contentHeight)
                ctx.exMainInfo.contentHeight = iChar;
            iChar = ctx.exMainInfo.contentHeight + ctx.exMainInfo.margins.top + ctx.exMainInfo.margins.bottom + ctx.exMainInfo.headerHeight;
            if (ctx.exMainInfo.pageSize.y == (int)(11 * (double)ctx.exMainInfo.dpi) &&
                     iChar < (int)(11 * (double)ctx.exMainInfo.dpi))
            {
                ctx.exMainInfo.pageSize.y = (int)(11 * (double)ctx.exMainInfo.dpi);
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
            int tempInt1 = office.office_read(ctx.inFile,ctx.imageOut,0,ctx.tbSpace,ctx.docStruct,ctx.exFileData,0);
            if (tempInt1 < 0) return(tempInt1);

            tempInt1 = parseRecords2(ctx);
            if (-11 == tempInt1) return(tempInt1);

            if (-3 == tempInt1)
            {
                // Parse again from the start with the default layout.
                office.office_read(ctx.inFile,ctx.imageOut,0,ctx.tbSpace,ctx.docStruct,ctx.exFileData,0);
                ctx.recordOffset = 0;
                ctx.indexSeen = false;
                int iLayout = parseLayoutRecords(ctx);
                computePageLayout(ctx);

                int iRawData = ctx.exMainInfo.pageBottom;
                int iPageHeight = ctx.exMainInfo.pageSize.y - ctx.exMainInfo.margins.top - ctx.exMainInfo.margins.bottom;

                if (iRawData == iPageHeight)
                {
                    ctx.exMainInfo.pageCount++;
                }
                else
                {
                    ctx.exMainInfo.pageTop = (iPageHeight * ctx.exMainInfo.pageNumber);
                    ctx.exMainInfo.pageBottom = (iPageHeight * (ctx.exMainInfo.pageNumber + 1));
                    ctx.exMainInfo.pageCount += ( iPageHeight + iRawData ) / iPageHeight;
                }

                if ((ctx.exMainInfo.pageTop < iRawData) && (999999 != ctx.exMainInfo.pageNumber))
                {
                    if (ctx.exMainInfo.pageNumber > ctx.exMainInfo.pageCount - 1)
                        iLayout = -11;
                    else
                        iLayout = 0;
                }
                else
                {
                    if (999999 != ctx.exMainInfo.pageNumber)
                    {
                        if (ctx.exMainInfo.pageNumber == ctx.exMainInfo.pageCount)
                            iLayout = -11;
                        else ctx.exMainInfo.pageNumber -= ( iRawData + (iPageHeight - 1) ) / iPageHeight;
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

            int iContentHeight = ctx.exMainInfo.pageSize.y;
            if (iContentHeight <= 0) return (-11);

            if ( 1 == ctx.exMainInfo.layoutMode )
            {
                // add up the row heights, the default one for unset rows
                int iRow = 0;
                iContentHeight = 0;
                do
                {
                	if ((iRow < ctx.rowHeights.length) && (0 != ctx.rowHeights[iRow]))
                		iContentHeight += ctx.rowHeights[iRow];
                    else
                    	iContentHeight += ctx.exMainInfo.defaultRowHeight;
                    iRow++;
                }
                while ((iRow <= ctx.exMainInfo.lastRow) && (iRow < ctx.rowHeights.length));
            }

            int iPageHeight = ctx.exMainInfo.pageSize.y - ctx.exMainInfo.margins.top - ctx.exMainInfo.margins.bottom;
            ctx.exMainInfo.pageTop = (iPageHeight * ctx.exMainInfo.pageNumber);
            ctx.exMainInfo.pageBottom = (iPageHeight * (ctx.exMainInfo.pageNumber + 1));
            ctx.exMainInfo.pageCount = ctx.exMainInfo.pageCount + ( iPageHeight + iContentHeight ) / iPageHeight;

            if ( (ctx.exMainInfo.pageTop < iContentHeight) && (999999 != ctx.exMainInfo.pageNumber))
            {
                iResult = 0;
            }
            else
            {
                // the page is on a later sheet
                ctx.exMainInfo.targetSheet++;
                if (999999 != ctx.exMainInfo.pageNumber)
                    ctx.exMainInfo.pageNumber = ctx.exMainInfo.pageNumber - ( iContentHeight + (iPageHeight - 1) ) / iPageHeight;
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
}
