package com.quanelix.office;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.DocumentInputInterface;
import Snow.Rgbquad;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.rastermaster.OFFICE_HEADER;
import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.docext;
import com.quanelix.rastermaster.office;
import java.io.DataInputStream;

public class doc extends SnowDoc implements DocumentInputInterface {

	private static int DIB_BASE = 40;
	private int offset = 0;
	private PageContext context = null; // office doc processing context data structure

	static int processDocument(PageContext pageContext, RenderState rs) {

		int page_length = 0;

		pageContext.shortValue = 0;

		// parse the document
		if (0 > (page_length = parseDocument(pageContext, rs))) {
			releaseState(pageContext);
			return page_length;
		}

		// build the palette for the dib
		int palette = buildPalette(rs);
		ColorMapper.applyHeader(rs.snowbnd, rs);
		rs.underlineFlag = false;
		if (0 == palette) {
			// lay out the document to count its pages
			page_length = paginate(pageContext, pageContext.reader, pageContext.document, rs);
		} else {
			page_length = 0;
		}
		rs.underlineFlag = true;
		return page_length;
	}

	static int parseDocument(PageContext pageContext, RenderState rs) {
		int fat_index = 0;

		if (!pageContext.eof) {
			resetState(pageContext);
		}

		// initialize the office structures
		initState(pageContext);

		// position the file pointer at the beginning of the document
		pageContext.file.seek(0, 0);

		// read the header bytes
		pageContext.header = new OFFICE_HEADER(pageContext.file);
		if (null == pageContext.header) {
			return -1;
		}
		if (0 == pageContext.header.getCsectFat()) {
			return -3;
		}

		resetDocState(rs);

		// read the fat and directory listing
		if (0 > (fat_index = buildFatAndDirectory(pageContext))) {
			return fat_index;
		}
		
		byte[] b = new byte[CharNode.blockSize];

		if (null == b) {
			return -1;
		}

		// read the document block
		office.office_read(pageContext.file, pageContext.extent, pageContext.lineCount, CharNode.blockSize, pageContext.buffer, b, 0);

		//
		// parse the block
		//
		pageContext.reader = CharNode.parse(b, 0, pageContext);

		if (0 != (pageContext.reader.flags & 0x81)) {
			return -48;
		}

		pageContext.position = 0;
		if (pageContext.reader.version >= 0x69) {
			office.office_read(pageContext.file, pageContext.extent, pageContext.lineCount, CharNode.blockSize, pageContext.buffer, b, 0);
		} else {
			pageContext.position = 1;
			pageContext.pair[0] = pageContext.extent;
			pageContext.total = pageContext.extent;
			pageContext.pageCount = pageContext.lineCount;
		}

		// check the list table flag
		if (0 == (pageContext.reader.options & 4)) {
			int list = 0;
			pageContext.document.listTotal = 0;
		} else {
			int list = 1;
			pageContext.document.listTotal = 1;
		}

		// get the object table index
		if (0 != (pageContext.reader.flags & 2)) {
			pageContext.objectCount = 1;
		} else {
			pageContext.objectCount = 0;
		}

		//
		// get the color count
		//
		pageContext.colorCount = pageContext.pair[pageContext.objectCount];

		int status = 0;

		// read the document flags
		if ((0 < pageContext.reader.documentFlagsSize && 0 == status))
			status = readDocumentFlags(pageContext, rs);

		// read the object records
		if (0 < pageContext.reader.objectRecordsSize || 0 < pageContext.reader.extraObjectRecordsSize && 0 == status)
			status = parseObjectRecords(pageContext, rs);

		// read the string table
		if ((0 < pageContext.reader.stringTableSize && 0 == status))
			status = readStringTable(pageContext);

		// read the sector index
		if (( 0 != pageContext.reader.sectorIndexSize && 0 == status )) 
			status = readSectorIndex(pageContext);

		// read the page table
		if (0 == status)
			status = readPageTable(pageContext);

		// find the section range of the first paragraph
		if (0 == status)
			findSectionRange(rs, rs.footerLayout, pageContext.document.paragraphs[0].data, pageContext.document.paragraphs[0].dataLength);

		// read the section table
		if (0 != pageContext.reader.sectionTableSize && 0 == status)
			readSectionTable(pageContext);
			
		// read the sector map
		if (0 == status)
			status = readSectorMap(pageContext);

		// read the extenders
		if (0 == status)
			status = readExtenders(pageContext);

		// read the frame table
		if (0 < pageContext.reader.frameTableSize  && 0 == status)			
			status = readFrameTable(pageContext);
			
		// read the sort table
		if (0 < pageContext.reader.sortTableSize && 0 == status)
			status = readSortTable(pageContext);

		// read the paragraph table
		if (0 < pageContext.reader.paragraphTableSize  && 0 == status)
			status = readParagraphTable(pageContext);

		// read the font table
		if (0 < pageContext.reader.fontTableSize && 0 == status)
			status = readFontTable(pageContext);

		// read the record stream
		if ((0 < pageContext.reader.recordStreamSize && 0 == status))
			status = readRecordStream(pageContext, rs.resolution);

		// read the character runs
		if (0 < pageContext.reader.characterRunsSize && 0 == status)
			status = readCharacterRuns(pageContext, rs.resolution);

		// read the style table
		if (0 < pageContext.reader.styleTableSize && 0 == status)
			status = readStyleTable(pageContext, rs.resolution);

		return status;
	}

	private static int countPages(SnbdFileio file, Snowbnd snowbnd) {
		int page_count = 0;
		PageContext pageContext = new PageContext();
		RenderState rs = new RenderState(snowbnd.getOffice_resolution());
		pageContext.file = file;
		rs.lineCount = snowbnd.getOffice_BitsPerPix();
		rs.snowbnd = snowbnd;

		page_count = processDocument(pageContext, rs);
		return page_count;
	}

	public int decompressImage(int page, Snowbnd snowbnd, SnbdFileio file, String parm) {
		return renderPage(page, snowbnd, file);
	}

	public int getPages(SnbdFileio file, Snowbnd snowbnd, String parm) {
		return countPages(file, snowbnd);
	}

	static int resetState(PageContext pageContext) {
		int i = 0, j = 0;

		if (null != pageContext) {

			if (null != pageContext.groups) {
				for (i = 0; i < pageContext.entryCount; i++) {
					if (null != pageContext.groups[i].data) {
						pageContext.groups[i].data = null;
					}
					if (null != pageContext.groups[i].items) {
						pageContext.groups[i].items = null;
						pageContext.groups[i].itemCount = 0;
					}
					for (j = 0; j < 9; j++) {
						if (null != pageContext.groups[i].levels[j].data) {
							pageContext.groups[i].levels[j].data = null;
						}
					}
				}
				pageContext.groups = null;

				pageContext.entryCount = 0;
			}
			if (null != pageContext.entries) {
				pageContext.entries = null;
				pageContext.span = 0;
			}

			if (null != pageContext.sections) {

				for (i = 0; i < pageContext.groupCount; i++) {

					for (j = 0; j < 9; j++) {
						if (null != pageContext.sections[i].entries[j]) {
							if (null != pageContext.sections[i].entries[j].textData) {
								pageContext.sections[i].entries[j].textData = null;
							}
							if (null != pageContext.sections[i].entries[j].charData) {
								pageContext.sections[i].entries[j].charData = null;
							}
							if (null != pageContext.sections[i].entries[j].paraData) {
								pageContext.sections[i].entries[j].paraData = null;
							}
							if (null != pageContext.sections[i].entries[j].styleData) {
								pageContext.sections[i].entries[j].styleData = null;
							}
							if (null != pageContext.sections[i].entries[j].auxData) {
								pageContext.sections[i].entries[j].auxData = null;
							}
						}
					}

				}
				pageContext.sections = null;
				pageContext.groupCount = 0;
			}
			if (null != pageContext.blocks) {
				pageContext.blocks = null;
			}
			if (null != pageContext.rangesA) {
				pageContext.rangesA = null;
				pageContext.blockCount = 0;
			}
			if (null != pageContext.rangesB) {
				pageContext.rangesB = null;
				pageContext.rangeCountA = 0;
			}
			if (null != pageContext.rangesC) {
				pageContext.rangesC = null;
				pageContext.rangeCountB = 0;
			}
			if (0 != pageContext.fontCount) {
				for (i = 0; i < pageContext.fontCount; i++) {
					if (null != pageContext.fonts[i].data) {
						pageContext.fonts[i].data = null;
						pageContext.fontCount = 0;
					}
				}
				pageContext.fontCount = 0;
			}
		}
		if (null != pageContext.document) {
			if (null != pageContext.document.images) {
				pageContext.document.images = null;
				pageContext.document.imageCount = 0;
			}

			if (null != pageContext.document.brushes) {
				pageContext.document.brushes = null;
				pageContext.document.brushCount = 0;
			}
			if (null != pageContext.document.tables) {
				pageContext.document.tables = null;
				pageContext.document.penTotal = 0;
			}

			if (null != pageContext.document.pens) {
				pageContext.document.pens = null;
				pageContext.document.penCount = 0;
			}

			if (null != pageContext.document.sections) {
				for (i = 0; i < pageContext.document.sectionCount; i++) {
					if (null != pageContext.document.sections[i].data) {
						pageContext.document.sections[i].data = null;
					}
				}
				pageContext.document.sections = null;
				pageContext.document.sectionCount = 0;
			}
			if (null != pageContext.document.chunks) {
				for (i = 0; i < pageContext.document.chunkCount; i++) {
					if (null != pageContext.document.chunks[i].data) {
						pageContext.document.chunks[i].data = null;

					}
				}
				pageContext.document.chunks = null;
				pageContext.document.chunkCount = 0;
			}
			if (null != pageContext.document.paragraphs) {
				for (i = 0; i < pageContext.document.paragraphCount; i++) {
					if (null != pageContext.document.paragraphs[i].data) {
						pageContext.document.paragraphs[i].data = null;
					}
				}
				pageContext.document.paragraphs = null;
				pageContext.document.paragraphCount = 0;
			}

			if (null != pageContext.document.styles) {
				pageContext.document.styles = null;
				pageContext.document.styleCount = 0;
			}
			if (null != pageContext.document.fonts) {
				pageContext.document.fonts = null;
				pageContext.document.version = 0;
			}
			if (null != pageContext.document.colors) {
				pageContext.document.colors = null;
				pageContext.document.version = 0;
			}
			if (null != pageContext.document.lists) {
				pageContext.document.lists = null;
				pageContext.document.listCount = 0;
			}
			if (null != pageContext.document.lists2) {
				pageContext.document.lists2 = null;
				pageContext.document.listCount = 0;
			}

		}
		for (i = 0; i < pageContext.shortValue; i++) {
			pageContext.xs[i] = 0;
			pageContext.ys[i] = 0;
		}
		pageContext.shortValue = 0;
		releaseState(pageContext);

		return 0;
	}

	static int initState(PageContext pageContext) {
		int status = 0;

		if (null == pageContext.header) {
			pageContext.header = new OFFICE_HEADER();
		}
		if (null == pageContext.reader) {
			pageContext.reader = new CharNode();
		}
		if (null == pageContext.document) {
			pageContext.document = new DocumentTables();
			pageContext.document.selectedIndex = -1;
		}
		return status;
	}

	static int buildPalette(RenderState rs) {
		int iPalSize = 0;

		rs.dib = new Dib();
		if (null == rs.dib) {
			return -1;
		}

		if (1 == rs.lineCount) {
			Rgbquad[] palette = new Rgbquad[2];

			// Set Black to 0...
			palette[0] = new Rgbquad();

			palette[0].rgbRed = 0;
			palette[0].rgbGreen = 0;
			palette[0].rgbBlue = 0;
			palette[0].rgbReserved = 0;

			// Set White to 1...
			palette[1] = new Rgbquad();

			palette[1].rgbRed = (byte) 0xFF;
			palette[1].rgbGreen = (byte) 0xFF;
			palette[1].rgbBlue = (byte) 0xFF;
			palette[1].rgbReserved = 0;
			rs.dib.pRgb = palette;

		} else if (8 == rs.lineCount) {
			Rgbquad[] palette = new Rgbquad[256];
			for (iPalSize = 0; iPalSize < 256; iPalSize++) {
				palette[iPalSize] = new Rgbquad();

				palette[iPalSize].rgbRed = (byte) iPalSize;
				palette[iPalSize].rgbGreen = (byte) iPalSize;
				palette[iPalSize].rgbBlue = (byte) iPalSize;
				palette[iPalSize].rgbReserved = 0;
			}
			rs.dib.pRgb = palette;

		} else if (24 == rs.lineCount) {
			Rgbquad[] palette = new Rgbquad[256];
			palette[0] = new Rgbquad();

			palette[0].rgbRed = 0x0;
			palette[0].rgbGreen = 0x0;
			palette[0].rgbBlue = 0x0;
			palette[0].rgbReserved = 0;
			palette[1] = new Rgbquad();

			palette[1].rgbRed = (byte) 0xFF;
			palette[1].rgbGreen = (byte) 0x0;
			palette[1].rgbBlue = (byte) 0x0;
			palette[1].rgbReserved = 0;
			palette[2] = new Rgbquad();

			palette[2].rgbRed = (byte) 0x0;
			palette[2].rgbGreen = (byte) 0xFF;
			palette[2].rgbBlue = (byte) 0x0;
			palette[2].rgbReserved = 0;
			palette[3] = new Rgbquad();

			palette[3].rgbRed = (byte) 0xFF;
			palette[3].rgbGreen = (byte) 0x0;
			palette[3].rgbBlue = (byte) 0xFF;
			palette[3].rgbReserved = 0;
			palette[4] = new Rgbquad();

			palette[4].rgbRed = (byte) 0x0;
			palette[4].rgbGreen = (byte) 0x0;
			palette[4].rgbBlue = (byte) 0xFF;
			palette[4].rgbReserved = 0;
			palette[5] = new Rgbquad();

			palette[5].rgbRed = (byte) 0xFF;
			palette[5].rgbGreen = (byte) 0x0;
			palette[5].rgbBlue = (byte) 0xFF;
			palette[5].rgbReserved = 0;
			palette[6] = new Rgbquad();

			palette[6].rgbRed = (byte) 0x0;
			palette[6].rgbGreen = (byte) 0xFF;
			palette[6].rgbBlue = (byte) 0xFF;
			palette[6].rgbReserved = 0;
			palette[7] = new Rgbquad();

			palette[7].rgbRed = (byte) 0xFF;
			palette[7].rgbGreen = (byte) 0xFF;
			palette[7].rgbBlue = (byte) 0xFF;
			palette[7].rgbReserved = 0;

			//
			// fill the rest of the palette with white.
			//
			for (iPalSize = 8; iPalSize < 256; iPalSize++) {
				palette[iPalSize] = new Rgbquad();

				palette[iPalSize].rgbRed = (byte) 0xFF;
				palette[iPalSize].rgbGreen = (byte) 0xFF;
				palette[iPalSize].rgbBlue = (byte) 0xFF;
				palette[iPalSize].rgbReserved = 0x0;
			}
			rs.dib.pRgb = palette;
		}

		rs.dib.header = new Dib_Head();
		rs.dib.header.biSize = DIB_BASE;

		rs.dib.header.biPlanes = 1;
		rs.dib.header.biCompression = 0;
		rs.dib.header.biClrUsed = 0;
		rs.dib.header.biClrImportant = 0;
		rs.dib.header.biBitCount = (short) rs.lineCount;

		return 0;
	}

	public doc() {
		super();
		offset = 0;
		fileType = 86;
	}

	@Override
	public void decompress(SnbdFileio f) {
		decompress(0, f);
	}

	@Override
	public boolean hasText() {
		return true;
	}

	private int getResolution() {
		if (resolution == 0) {
			return 300;
		}
		return super.resolution();
	}

	private int getBitDepth() {
		if (bitDepth == 0) {
			return 24;
		}
		return super.bitDepth();
	}

	public void decompress(int index, SnbdFileio f) {
		Snowbnd snowbnd = new Snowbnd();
		try {
			this.context = new PageContext();
			RenderState rs = new RenderState(getResolution());
			this.context.reader = null;
			this.context.header = null;
			this.context.shortValue = 0;
			this.context.document = null;
			this.context.buffer = null;
			this.context.eof = true;
			rs.inHeader = false;
			rs.snowbnd = snowbnd;
			rs.resolution = getResolution();
			rs.lineCount = getBitDepth();
			this.context.file = new SnbdFileio();

			if (null != f.getDis()) {
				f.seek(0, 0);
				this.context.file.OS_open(new DataInputStream(f.getDis()), 0);
			} else {
				this.context.file.OS_open(f.filename, 0);
			}
			offset = getNumberOfPages();
		} catch (Exception e) {
			offset = -38;
		}
	}

	@Override
	public int getNumberOfPages() {
		if (null == context) {
			context = new PageContext();
		}
		PageContext pageContext = this.context;
		RenderState rs = new RenderState(getResolution());
		
		rs.lineCount = getBitDepth();

		if (0 == this.context.shortValue) {
			// get the number of pages which forces the processing to happen
			this.context.shortValue = (short) processDocument(pageContext, rs);
			this.width = rs.snowbnd.getWidth();
			this.height = rs.snowbnd.getHeight();
			this.pageCount = this.context.shortValue;
		}

		try {
			this.context.file.getDis().reset();
			this.context.file.seek(0, 0);
		} catch (Exception e) {
			
		}
		return this.context.shortValue;
	}

	@Override
	public double pageHeight() {
		return this.height;
	}

	@Override
	public double pageHeight(int index) {
		return this.height;
	}

	@Override
	public double pageWidth() {
		return this.width;
	}

	@Override
	public double pageWidth(int index) {
		return this.width;
	}

	@Override
	public void openRaster(Snowbnd snowbnd, int page_mask) {
		int page = 0;

		this.context.file.seek(0, 0);

		RenderState rs = new RenderState(getResolution());
		rs.lineCount = getBitDepth();

		if (0 == this.context.shortValue) {
			// get the number of pages which forces the processing to happen
			this.context.shortValue = (short) processDocument(this.context, rs);
		}
		rs.snowbnd = snowbnd;
		page = (page_mask & 0x7fffff);
		rs.charWidth = page;
		rs.charHeight = this.context.shortValue;

		rs.padding.x = 0;
		rs.padding.y = 0;

		rs.footerLayout.position = 0;
		rs.posY = 0;
		rs.footerLayout.columns = 1;
		rs.scaleX = 0;
		rs.scaleY = 0;
		rs.underlineFlag = true;
		rs.inHeader = false;
		try {
			findSectionRange(rs, rs.footerLayout, this.context.document.paragraphs[this.context.offsets[rs.charWidth]].data, this.context.document.paragraphs[this.context.offsets[rs.charWidth]].dataLength);
		} catch (ArrayIndexOutOfBoundsException bounds) {
		
		}

		rs.italicFlag = false;

		// create the dib
		buildPalette(rs);
		ColorMapper.applyHeader(snowbnd, rs);

		// initialize the region of text
		rs.indentA = 0;
		rs.indentB = 0;
		rs.tabIndexB = this.context.offsets[rs.charWidth];

		// force within range
		if (rs.tabIndexB < 0 || rs.tabIndexB > 0x2000) {
			rs.tabIndexB = 0;
		}

		// if there is enough text
		if (0 != this.context.reader.textLength) {
			computeRowLayout(this.context, rs);
		}

		rs.runWidth = this.context.widths[rs.charWidth];
		if (0 < rs.runWidth && this.context.document.styleCount > 0) {
			drawDirectRuns(this.context, rs);
		}

		// draw the text on the canvas
		rs.charSet = 0;
		rs.glyphCount = 0;
		rs.glyphIndex = 0;
		int status = 0;
		status = layoutRuns(this.context, this.context.xs[rs.charWidth], this.context.xs[rs.charWidth + 1], 0, this.context.ys[rs.charWidth], this.context.reader, this.context.document, rs);
		if (this.context.document.styleCount > 0) {
			status = drawDirectAndFlaggedRuns(this.context, rs);
		}

		// lay out the pending span rows
		if (rs.charSet > 0) {
			status = layoutSpanRows(this.context, rs);
		}
		try {
			if ((null != rs.snowbnd.dis_dib.pRgb) || (null != rs.snowbnd.dis_dib.dib_ptr)) {

				if ((rs.snowbnd.dis_dib.header.biHeight > 0) && (rs.snowbnd.dis_dib.header.biWidth > 0)) {
					rs.dataBuffer.getImageData(rs.snowbnd, rs.snowbnd.dis_dib.header.biHeight, rs.snowbnd.dis_dib.header.biWidth);
				}
			}
		} catch (NullPointerException e) {
			offset = -38;
		}
	}

	@Override
	public byte[] openVector(Snowbnd snowbnd, int page_mask) {
		boolean bStartPage = false;
		int page = 0;
		RenderState rs = new RenderState(getResolution());
		rs.lineCount = getBitDepth();
		this.context.file.seek(0, 0);
		
		if (0 == this.context.shortValue) {
			// get the number of pages which forces the processing to happen
			this.context.shortValue = (short) processDocument(this.context, rs);
		}
		rs.snowbnd = snowbnd;
		page = (page_mask & 0x7fffff);
		rs.charWidth = page;
		rs.charHeight = this.context.shortValue;

		rs.padding.x = 0;
		rs.padding.y = 0;

		rs.footerLayout.position = 0;
		rs.posY = 0;
		rs.footerLayout.columns = 1;
		rs.scaleX = 0;
		rs.scaleY = 0;
		rs.inHeader = true;
		rs.underlineFlag = true;
		try {
			findSectionRange(rs, rs.footerLayout, this.context.document.paragraphs[this.context.offsets[rs.charWidth]].data, this.context.document.paragraphs[this.context.offsets[rs.charWidth]].dataLength);
		} catch (ArrayIndexOutOfBoundsException bounds) {
			
		}
		rs.italicFlag = false;
		// create the dib
		buildPalette(rs);
		ColorMapper.applyHeader(snowbnd, rs);

		// create the vector stream
		rs.extStream = new SNBD_EXTSTREAM();
		if (rs.extStream == null) {
			offset = -1;
			return null;
		}
		
		byte[] b = new byte[262144];
		if (b == null) {
			offset = -1;
			return null;
		}
		rs.extStream.setLength(b.length);
		rs.extStream.setPtr(b);
		if (rs.underlineFlag) {
			docext.snbd_start_page(rs.extStream, rs.charWidth, toPoints(rs.footerLayout.pageSize.width, rs.resolution), toPoints(rs.footerLayout.pageSize.height, rs.resolution), rs.resolution);
			bStartPage = rs.underlineFlag;
		}

		// initialize the region of text
		rs.indentA = 0;
		rs.indentB = 0;
		rs.tabIndexB = this.context.offsets[rs.charWidth];

		// force within range
		if (rs.tabIndexB < 0 || rs.tabIndexB > 0x2000) {
			rs.tabIndexB = 0;
		}

		// if there is enough text
		if (0 != this.context.reader.textLength) {
			computeRowLayout(this.context, rs);
		}

		// if there is enough text
		if (0 != this.context.reader.textLength) {
			computeRowLayout(this.context, rs);
		}

		rs.runWidth = this.context.widths[rs.charWidth];
		if (0 < rs.runWidth && this.context.document.styleCount > 0) {
			drawDirectRuns(this.context, rs);
		}

		// draw the text on the canvas
		rs.charSet = 0;
		rs.glyphCount = 0;
		rs.glyphIndex = 0;
		int status = 0;
		status = layoutRuns(this.context, this.context.xs[rs.charWidth], this.context.xs[rs.charWidth + 1], 0, this.context.ys[rs.charWidth], this.context.reader, this.context.document, rs);
		if (this.context.document.styleCount > 0) {
			status = drawDirectAndFlaggedRuns(this.context, rs);
		}

		// lay out the pending span rows
		if (rs.charSet > 0) {
			status = layoutSpanRows(this.context, rs);
		}

		// end the current page, if drawn 
		if (rs.underlineFlag || bStartPage) {
			docext.snbd_end_page(rs.extStream);
		}

		// return on error
		if (status < 0) {
			offset = status;
			return null;
		}

		return rs.extStream.getPtr();
	}

	protected void activate() {
		
	}

	@Override
	public byte[] getText() {
		return null;
	}

	@Override
	public int setDocumentInput(int resolution, int bpp, int htmlImageMagnify, Snowbnd s) {
		s.setOffice_BitsPerPix(bpp);
		s.setOffice_resolution((short) resolution);
		return 0;
	}
	
	@Override
	public int setDocumentPagesize(double wpt, double hpt, Snowbnd s) {
		s.setOfficePagesizeX(wpt);
		s.setOfficePagesizeY(hpt);
		return 0;
	}
	
}
