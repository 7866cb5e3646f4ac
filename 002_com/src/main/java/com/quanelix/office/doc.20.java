package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;
import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.docext;
import com.quanelix.rastermaster.exceptions.PageNotFoundException;

public class doc extends SnowDoc implements DocumentInputInterface {

	private static int defaultLimit = 40;

	// Renders a page of the document read through pSnbd_file into pSnow.
	//
	// RETURN: result of the last layout step, 0 if the document has nothing to render,
	// or a negative error number

	private static int renderPage(int nPageNumber, Snowbnd pSnow, SnbdFileio pSnbd_file) {
		int iRet = 0;
		PageContext pc = null;
		RenderState rs;
		try {

			pc = new PageContext();
			rs = new RenderState(pSnow.getOffice_resolution());

			if (null == pc)
				return -1;

			pc.reader = null;
			pc.header = null;
			pc.shortValue = 0;
			pc.document = null;
			pc.buffer = null;

			rs.inHeader = false;

			rs.snowbnd = pSnow;
			pc.file = pSnbd_file;
			rs.resolution = pSnow.getOffice_resolution();
			rs.lineCount = pSnow.getOffice_BitsPerPix();

			// Parse the document
			iRet = processDocument(pc, rs);
			// A zero result from processDocument means there are no pages, so the output is
			// released and 0 is returned before any page index is used.
			if (0 == iRet)
			{
				ColorMapper.releaseOutput(pSnow, rs, rs.pageOutput);
				resetState(pc);
				return 0;
			} else if (0 > iRet) {
				if (null != rs)
					ColorMapper.releaseOutput(pSnow, rs, rs.pageOutput);

				resetState(pc);
				return iRet;
			}

			// Make sure the page is within bounds

			if ((nPageNumber & 0x7fffff) > pc.shortValue - 1) {
				ColorMapper.releaseOutput(pSnow, rs, rs.pageOutput);
				resetState(pc);
				return -11;
			}

			// Reset the page layout state

			rs.charWidth = (nPageNumber & 0x7fffff);
			rs.charHeight = pc.shortValue;
			rs.padding.x = 0;
			rs.padding.y = 0;
			rs.footerLayout.lineStart = 0;
			rs.posY = 0.0;
			rs.footerLayout.lines = 1;
			rs.scaleX = 0.0;
			rs.scaleY = 0.0;


			// An out-of-range section index is swallowed here, so layout continues with whatever
			// footerLayout held before the call.
			try {
				findSectionRange(rs, rs.footerLayout, pc.document.sections[pc.offsets[rs.charWidth]].startPos, pc.document.sections[pc.offsets[rs.charWidth]].endPos);
			} catch (ArrayIndexOutOfBoundsException e) {
			}

			rs.italicFlag = false;
			ColorMapper.applyHeader(rs.snowbnd, rs);

			rs.indentA = 0;
			rs.indentB = 0;
			rs.tabIndexB = pc.offsets[rs.charWidth];

			// tabIndexB is kept within 0..8192; any value outside that range falls back to 0.
			if (rs.tabIndexB < 0 || rs.tabIndexB > 8192)
				rs.tabIndexB = 0;

			// row stuff

			if (0 != pc.reader.runWidth) {
				computeRowLayout(pc, rs);
			}
			rs.runWidth = pc.widths[rs.charWidth];
			if (0 < rs.runWidth && pc.document.runCount > 0) {
				drawDirectRuns(pc, rs);
			}

			// end row stuff
			rs.charSet = 0;
			rs.glyphCount = 0;
			rs.glyphIndex = 0;

			// xs is read at charWidth and charWidth + 1, so it must hold one more entry than there
			// are pages.
			iRet = layoutRuns(pc, pc.xs[rs.charWidth], pc.xs[rs.charWidth + 1], 0, pc.ys[rs.charWidth], pc.reader, pc.document, rs);

			// When runs exist, this result replaces the one from layoutRuns, and layoutSpanRows
			// may replace it again; only the last step's result is returned.
			if (pc.document.runCount > 0)
				iRet = drawDirectAndFlaggedRuns(pc, rs);

			if (rs.charSet > 0)
				iRet = layoutSpanRows(pc, rs);

			ColorMapper.releaseOutput(pSnow, rs, rs.pageOutput);
		} catch (Exception e) {
			// Any exception during rendering becomes -38, and in that case resetState is not
			// reached.
			return -38;
		}

		resetState(pc);
		return iRet;
	}

	public boolean hasText(Snowbnd out, SnbdFileio file, int pageNumber) {
		return true;
	}

	public byte[] extractText(Snowbnd out, SnbdFileio file, int pageNumber, int[] numBytes, int[] errorCode, int options) {
		int len;
		int iRet;
		boolean bFlagged = false;
		PageContext pc = new PageContext();
		RenderState rs = new RenderState(out.getOffice_resolution());

		pc.file = file;
		rs.resolution = out.getOffice_resolution();
		rs.lineCount = out.getOffice_BitsPerPix();

		rs.snowbnd = out;
		rs.inHeader = true;

		iRet = processDocument(pc, rs);

		// For text extraction an empty document is reported as -11, the same code used for a page
		// out of range.
		if (0 == iRet) {
			errorCode[0] = -11;
			return null;
		} else if (0 > iRet) {
			errorCode[0] = iRet;
			return null;
		}

		// Make sure the page within bounds

		if ((pageNumber & 0x7fffff) > pc.shortValue - 1) {
			errorCode[0] = -11;
			return null;
		}

		rs.charWidth = (pageNumber & 0x7fffff);
		rs.charHeight = pc.shortValue;
		rs.padding.x = 0;
		rs.padding.y = 0;
		rs.footerLayout.lineStart = 0;
		rs.posY = 0.0;
		rs.footerLayout.lines = 1;
		rs.scaleX = 0.0;
		rs.scaleY = 0.0;

		try {
			findSectionRange(rs, rs.footerLayout, pc.document.sections[pc.offsets[rs.charWidth]].startPos, pc.document.sections[pc.offsets[rs.charWidth]].endPos);
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		rs.italicFlag = false;
		ColorMapper.applyHeader(rs.snowbnd, rs);
		rs.extStream = new SNBD_EXTSTREAM();

		if (rs.extStream == null) {
			freeContext(pc);
			errorCode[0] = -1;
			return null;
		}
		// The extraction buffer holds 262144 bytes; the returned array is this buffer, and
		// numBytes[0] gives how many of its bytes were written.
		byte[] tmpBuf = new byte[262144];
		if (tmpBuf == null) {
			errorCode[0] = -1;
			return null;
		}
		rs.extStream.setLength(tmpBuf.length);
		rs.extStream.setPtr(tmpBuf);

		if (rs.underlineFlag) {
			docext.snbd_start_page(rs.extStream, rs.charWidth, toPoints(rs.footerLayout.pageSize.width, rs.resolution), toPoints(rs.footerLayout.pageSize.height, rs.resolution), rs.resolution);
			// The flag is captured before layout so that end_page is still written even if layout
			// clears underlineFlag after start_page.
			bFlagged = rs.underlineFlag;
		}

		rs.indentA = 0;
		rs.indentB = 0;
		rs.tabIndexB = pc.offsets[rs.charWidth];

		if (rs.tabIndexB < 0 || rs.tabIndexB > 8192)
			rs.tabIndexB = 0;

		if (0 != pc.reader.runWidth)
		{
			computeRowLayout(pc, rs);
		}

		if (0 != pc.reader.runWidth)
		{
			computeRowLayout(pc, rs);

		}

		rs.runWidth = pc.widths[rs.charWidth];
		if (0 < rs.runWidth && pc.document.runCount > 0) {
			drawDirectRuns(pc, rs);
		}

		rs.charSet = 0;
		rs.glyphCount = 0;
		rs.glyphIndex = 0;

		iRet = layoutRuns(pc, pc.xs[rs.charWidth], pc.xs[rs.charWidth + 1], 0, pc.ys[rs.charWidth], pc.reader, pc.document, rs);

		if (pc.document.runCount > 0)
			iRet = drawDirectAndFlaggedRuns(pc, rs);

		if (rs.charSet > 0)
			iRet = layoutSpanRows(pc, rs);

		if (rs.underlineFlag || bFlagged)
			docext.snbd_end_page(rs.extStream);

		if (iRet < 0) {
			freeContext(pc);
			errorCode[0] = iRet;
			return null;
		}

		byte[] pCmp = null;
		pCmp = rs.extStream.getPtr();

		rs.inHeader = false;

		len = rs.extStream.getItpos();
		numBytes[0] = len;
		// The pointer and position are cleared so the stream no longer refers to the array handed
		// back to the caller.
		rs.extStream.setPtr(null);
		rs.extStream.setItpos(0);
		return pCmp;
	}

	/** Convert an int to a character array. */
	public static void itoa(int intToConvert, char[] pCharsToReceiveTheChars, int unused) {
		String str = String.valueOf(intToConvert);
		char[] charArr = str.toCharArray();
		System.arraycopy(charArr, 0, pCharsToReceiveTheChars, 0, charArr.length);
	}

	/**
	 * Convert a zero terminated byte array to an integer.
	 */
	public static int atoi(byte[] str) {

		// If no zero byte is found, b gets one extra zero byte, so the parse loop always stops at
		// a terminator; e.g. {'1','2'} gives b = {'1','2',0}.
		int idxLen = str.length + 1; // the whole array is used when no terminator is found
		byte[] b = null;
		int start = 0;
		// find null char
		for (int i = 0; i < str.length; i++) {
			if (str[i] == 0) {
				idxLen = i + 1;
				i = str.length; // stop the search
			}
		}
		b = new byte[idxLen];
		System.arraycopy(str, 0, b, 0, Math.min(str.length, b.length));
		int num = 0;
		int base = 1;

		// parse the sign
		if (b[start] == 43) { // 43 == '+'
			start++;
		} else if (b[start] == 45) { // 45 == '-'
			start++;
			base = -1;
		}

		// Parsing stops at the first '.', so "12.9" yields 12; characters that are not digits are
		// skipped, so "1a2" yields 12. Overflow wraps silently.
		while (start < b.length && b[start] != 0) {

			if (b[start] == 46) { // 46 == '.'
				break;
			} else if (b[start] >= 48 && b[start] <= 57) { // 48 == '0', 57 ==
				// '9'

				num = num * 10 + ((b[start++] & 0xFF) - 48);
			} else
				// bad char is skipped
				start++;

		}

		return num * base;
	}

	/**
	 * Throws an exception if the page is not contained in this document.
	 * 
	 * @param pageNumber
	 *        0-based page number.
	 */
	@Override
	protected void checkPage(int pageNumber) throws PageNotFoundException {
		// Valid pages are 0 to pageCount - 1; a negative number or one equal to pageCount throws.
		int pageCount = getNumberOfPages();
		if (pageNumber < 0 || pageNumber >= pageCount)
			throw new PageNotFoundException(pageNumber, pageCount);
	}
}
