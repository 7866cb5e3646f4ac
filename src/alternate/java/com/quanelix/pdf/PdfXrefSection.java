/*
 * Reads a PDF's cross-reference data into a singly linked list of sections held in the document's
 * xrefSections, then maps object numbers to positions through that list. load walks text xref
 * tables. It uses loadSection for each subsection header and follows each trailer's previous
 * offset. When the data at an offset is not a table, it falls back to loadXrefStream, which
 * appends one section per /Index pair holding decoded stream bytes. pdfGetOffset searches the
 * list, reading fixed-width text entries from the file or binary entries through
 * pdfGetXrefStreamOffset. That path in turn fills a 500-slot object stream cache kept in the
 * document. Sections must be loaded before any lookup.
 */
package com.quanelix.pdf;

import com.quanelix.j2common.J2C;

import java.io.IOException;
import java.io.Serializable;

public class PdfXrefSection implements Serializable {
	/**
	 * Object number of the section's first entry; loadSection may raise it by one after its check
	 * on tables starting at object 1.
	 */
	int firstObject;
	/**
	 * Number of entries in the section; lookups match objNum in the range [firstObject,
	 * firstObject + objectCount).
	 */
	int objectCount;
	/**
	 * Stream sections only: index of this section's first entry within data, counting the entries
	 * of all earlier /Index pairs of the same stream.
	 */
	int firstEntry;
	/**
	 * Text sections only: file position of the first entry line, set by loadSection just past the
	 * two header numbers.
	 */
	int offset;
	/**
	 * Bytes per text entry (19, 20 or 21, depending on how many whitespace bytes end each line);
	 * used to step from entry to entry.
	 */
	int entrySize;
	/**
	 * Decoded xref stream bytes; null marks a text-table section, and pdfGetOffset uses this to
	 * pick the lookup path.
	 */
	byte data[];
	int streamLength;
	PdfXrefSection next;
	/**
	 * Byte widths of the three binary fields of a stream entry, taken from /W; their sum is the
	 * stride between entries.
	 */
	int typeWidth;
	int offsetWidth;
	int genWidth;

	/**
	 * Parses one text subsection header (first object, count) at the given file offset and returns
	 * a section describing where its entries start. Returns null if either header value is not a
	 * number. It does not read the entries; load steps past them using objectCount * entrySize.
	 */
	public static PdfXrefSection loadSection(PdfDocument2 pdfDocument2,
			int offset) throws IOException {
		PdfXrefSection pdfxrefsection = null;
		int limit = offset;
		int off = 0;
		// The 100 bytes beyond the 2560 read leave room for the fixed look-ahead at off+18..20
		// below.
		byte buf[] = PDFCommon.pdfNew(2660);
		off = 0;
		int nbytes = PDFCommon.pdfRead(pdfDocument2, limit, buf, off, 2560);
		limit = offset;
		off = 0;
		pdfxrefsection = new PdfXrefSection();
		pdfxrefsection.next = null;
		pdfxrefsection.offset = limit;
		off = PDFCommon.skipWhitespace(buf, nbytes, off);
		if (PDFCommon.isNumber(buf, nbytes, off) == false) {
			J2C.pdfFree(buf);
			J2C.pdfFree(pdfxrefsection);
			return ((PdfXrefSection) (null));
		}
		int thisNumber = PDFCommon.parseDecimalInt(buf, nbytes, off);
		pdfxrefsection.firstObject = thisNumber;
		off = PDFCommon.skipTokenAndWhitespace(buf, nbytes, off);
		if (PDFCommon.isNumber(buf, nbytes, off) == false) {
			J2C.pdfFree(buf);
			J2C.pdfFree(pdfxrefsection);
			return ((PdfXrefSection) (null));
		}
		thisNumber = PDFCommon.parseDecimalInt(buf, nbytes, off);
		pdfxrefsection.objectCount = thisNumber;
		off = PDFCommon.skipTokenAndWhitespace(buf, nbytes, off);
		// offset now points at the first entry: the header position plus the bytes taken by the
		// two numbers and the whitespace after them.
		pdfxrefsection.offset += off;
		// An entry is ten offset digits, a space, five generation digits, a space and a type
		// letter (bytes 0 to 17), so bytes 18 to 20 reveal the line ending. Three whitespace bytes
		// give 21, two give 20, otherwise 19.
		if (PDFCommon.isPdfWhitespaceCode(buf[off + 18]) == true
				&& PDFCommon.isPdfWhitespaceCode(buf[off + 19]) == true
				&& PDFCommon.isPdfWhitespaceCode(buf[off + 20]) == true) {
			pdfxrefsection.entrySize = 21;
		} else if (PDFCommon.isPdfWhitespaceCode(buf[off + 18]) == true
				&& PDFCommon.isPdfWhitespaceCode(buf[off + 19]) == true) {
			pdfxrefsection.entrySize = 20;
		} else {
			pdfxrefsection.entrySize = 19;
		}
		byte objectBuf[];
		// For tables claiming to start at object 1, reads the second entry's offset, seeks there
		// and parses the object number found. If it is not 2, the section is shifted to start one
		// higher with one fewer entry, e.g. header "1 5" becomes first 2, count 4.
		if (pdfxrefsection.objectCount > 2 && pdfxrefsection.firstObject == 1) {
			objectBuf = new byte[32];
			int nextOffset;
			nextOffset = PDFCommon.parseDecimalInt(buf, nbytes, off
					+ pdfxrefsection.entrySize);
			if (nextOffset > 0) {
				pdfparse.img_seek_mem(pdfDocument2.memFile, nextOffset, 0);
				nbytes = pdfparse.img_read_mem_ofs(pdfDocument2.memFile, objectBuf,
						0, 32);
				int checkObject = PDFCommon.parseDecimalInt(objectBuf, nbytes,
						0);
				if (checkObject != pdfxrefsection.firstObject + 1) {
					pdfxrefsection.firstObject++;
					pdfxrefsection.objectCount--;
				}
			}
			J2C.pdfFree(objectBuf);
		}
		// Leaves the document's memory file positioned at the first entry.
		pdfparse.img_seek_mem(pdfDocument2.memFile, pdfxrefsection.offset, 0);
		J2C.pdfFree(buf);
		return pdfxrefsection;
	}

	/**
	 * Reads a chain of cross-reference stream objects starting at file offset i and appends one
	 * section per /Index pair. It follows readPrevOffset until that is negative, then returns 0.
	 * Returns -1 if an object cannot be read or the read at the current offset fails.
	 */
	public static int loadXrefStream(PdfDocument2 pdfDocument2, int i)
			throws IOException {
		PdfObject2 pdfObject2 = null;
		PdfXrefSection pdfxrefsection1 = null;
		int num = 0;
		int index[] = (int[]) null;
		int nObjects = 0;
		int prev = 0;
		int lastSection = 0;
		byte buf[] = PDFCommon.pdfNew(2660);
		prev = 0;
		lastSection = 0;
		for (; PDFCommon.pdfRead(pdfDocument2, i, buf, prev,
				2560) >= 0; i = lastSection) {
			pdfObject2 = new PdfObject2(i);
			if (PDFCommon.readObject(pdfDocument2, pdfObject2, pdfDocument2.readContext) < 0) {
				pdfObject2.release();
				return -1;
			}
			// The first stream read also serves as the document trailer when no text trailer has
			// been seen.
			if (pdfDocument2.trailer == null)
				pdfDocument2.trailer = new PdfObject2(pdfObject2);
			int w0 = 0;
			int w1 = 0;
			int w2 = 0;
			index = null;
			nObjects = 1;
			num = i;
			PDF_KEY pdf_key = pdfparse.newPdfKey();
			pdfDocument2.xrefSize = PDFCommon.parseInteger(pdfDocument2, null, prev,
					pdfDocument2.trailer, "/Size", pdf_key, false);
			PDFCommon.pdfFreePdfKey(pdf_key);
			int sizePtr[] = J2C.newIntArray(1);
			int lenPtr[] = J2C.newIntArray(1);
			int nextOffset = 0;
			int pos = 0;
			int Wkey = 0;
			PDF_KEY key = pdfparse.newPdfKey();
			// /W gives the byte widths of the type, offset and generation/index fields; parsing
			// stops after three values.
			Wkey = PDFCommon.parseObjectDefault(pdfDocument2, null, prev,
					pdfObject2, "/W", key, true, 0);
			int wArray[] = J2C.newIntArray(3);
			pos = PDFCommon.parseIntArray(key.value, key.valueLength, 0, wArray, 3, 0);
			w0 = wArray[0];
			w1 = wArray[1];
			w2 = wArray[2];
			J2C.pdfFree(wArray);
			J2C.pdfFree(key.value);
			key.value = null;
			int arrayRes = 0;
			int rc;
			int size;
			int p = 0;
			// Without /Index the stream covers a single pair (0, /Size), and nObjects is bumped to
			// 2 so the pair loop runs once.
			if ((rc = PDFCommon.parseObjectDefault(pdfDocument2, null, prev,
					pdfObject2, "/Index", key, true, 0)) < 0) {
				index = new int[2];
				index[0] = 0;
				index[1] = PDFCommon.parseInteger(pdfDocument2, null, prev,
						pdfObject2, "/Size", key, true);
				nObjects++;
			} else {
				// Array sized at half the length of the /Index text; nObjects is how many integers
				// were actually parsed.
				size = key.valueLength / 2;
				index = new int[key.valueLength / 2];
				nObjects = PDFCommon.parseIntArray(key.value, key.valueLength, 0,
						index, size, 0);
			}
			// Each (first, count) pair becomes a section; an odd trailing value is ignored.
			for (int i1 = 0; i1 + 1 < nObjects && i1 + 1 < index.length; i1 += 2) {
				PdfXrefSection pObj1 = new PdfXrefSection();
				pObj1.next = null;
				pObj1.data = PDFCommon.loadStreamBytes(pdfDocument2, 0,
						pdfObject2, sizePtr, lenPtr);
				pObj1.streamLength = lenPtr[0];
				lenPtr[0] = 0;
				pObj1.firstObject = index[i1 + 0];
				pObj1.objectCount = index[i1 + 1];
				// Entries of later pairs follow earlier ones in the stream data, so firstEntry is
				// a running total: /Index [0 5 10 3] gives firstEntry 0 and then 5.
				pObj1.firstEntry = p;
				p += pObj1.objectCount;
				pObj1.typeWidth = w0;
				pObj1.offsetWidth = w1;
				pObj1.genWidth = w2;
				if (pdfDocument2.xrefSections == null) {
					pdfDocument2.xrefSections = pObj1;
				} else {
					// The list is walked to its tail only once; afterwards pdfxrefsection1 is kept
					// as the tail.
					if (pdfxrefsection1 == null) {
						for (pdfxrefsection1 = pdfDocument2.xrefSections; pdfxrefsection1.next != null; pdfxrefsection1 = pdfxrefsection1.next)
							;
					}
					pdfxrefsection1.next = pObj1;
				}
				pdfxrefsection1 = pObj1;
			}
			J2C.pdfFree(index);
			J2C.pdfFree(sizePtr);
			J2C.pdfFree(lenPtr);
			PDFCommon.pdfFreePdfKey(key);
			lastSection = PDFCommon.readPrevOffset(pdfDocument2, pdfObject2,
					null);
			if (lastSection < 0) {
				pdfObject2.release();
				J2C.pdfFree(buf);
				return 0;
			}
			// Previous offsets are shifted by headerOffset before the next read, as entry offsets
			// are shifted in pdfGetXrefStreamOffset.
			lastSection += pdfDocument2.headerOffset;
			pdfObject2.release();
		}
		return -1;
	}

	/**
	 * Linear scan for the bytes "xref" from p up to len; returns the match position or -1.
	 */
	public static int searchForXref(byte buf[], int p, int len)
			throws IOException {
		int pos = p;
		for (; pos < len; pos++) {
			if (buf[pos + 0] == 'x' && buf[pos + 1] == 'r'
					&& buf[pos + 2] == 'e' && buf[pos + 3] == 'f')
				return pos;
		}
		return -1;
	}

	/**
	 * Loads all cross-reference data reachable from prevOffset into the document's section list.
	 * Each outer pass handles one table: it locates the keyword, reads subsection headers until a
	 * trailer line, then follows that trailer's previous offset. Returns 0 when the chain ends or
	 * points back to origOffset, and -1 on read or parse failure. Returns loadXrefStream's result
	 * when the data is a stream.
	 */
	public static int load(PdfDocument2 pdfDocument2, int prevOffset)
			throws IOException {
		PdfXrefSection pdfxrefsection1 = null;
		PdfXrefSection pdfxrefsection2 = null;
		int pos = 0;
		int buffer_size = 2660;
		int nread = 0;
		byte buf[] = PDFCommon.pdfNew(buffer_size);
		int offset = 0;
		PdfObject2 pdfobject2 = null;
		int trailerOfs = 0;
		int prevTrailerOfs = 0;
		int origOffset = prevOffset;
		int lastOffset;
		do {
			nread = PDFCommon.pdfRead(pdfDocument2, prevOffset, buf, 0,
					2560);
			if (nread < 0) {
				J2C.pdfFree(buf);
				return -1;
			}
			pos = PDFCommon.skipWhitespace(buf, nread, 0);
			// After a plain "xref", bytes "ref" are skipped directly. Anything else is tried as an
			// xref stream, and only if that fails at a nonzero offset is the buffer searched for
			// "xref".
			if (buf[pos + 0] == 'x' && buf[pos + 1] == 'r'
					&& buf[pos + 2] == 'e' && buf[pos + 3] == 'f') {
				trailerOfs = prevOffset;
			} else if (buf[pos + 0] == 'r' && buf[pos + 1] == 'e'
					&& buf[pos + 2] == 'f') {
				pos += 3;
			} else {
				int rc = loadXrefStream(pdfDocument2, prevOffset);
				// A stream result is final, and at offset 0 a failed stream read is returned
				// without searching.
				if (rc >= 0 || prevOffset == 0) {
					J2C.pdfFree(buf);
					return rc;
				}
				pos = searchForXref(buf, pos, buffer_size);
				if (pos < 0) {
					J2C.pdfFree(buf);
					return -1;
				}
			}
			pos = PDFCommon.skipTokenAndWhitespace(buf, nread, pos);
			offset = prevOffset;
			offset += pos;
			// offset - 5 is the keyword position when "xref" is followed by one whitespace byte. A
			// match with the previous pass's trailerOfs means the chain has returned to the same
			// table, so loading stops with -1.
			if (offset - 5 == prevTrailerOfs) {
				return -1;
			}
			lastOffset = offset;
			// Each pass reads one subsection header or the trailer line, starting just past the
			// previous subsection's entries.
			do {
				nread = PDFCommon.pdfRead(pdfDocument2, lastOffset, buf, 0,
						2560);
				pos = PDFCommon.skipWhitespace(buf, nread, 0);
				int endOfLine = PDFCommon.findNextDelimiterAfter(buf, nread,
						pos);
				if (endOfLine < 0)
					endOfLine = nread;
				// Also accepts "railer", so a trailer keyword with its first letter lost is still
				// found.
				if (PDFCommon.findKeyword(buf, endOfLine, pos, "trailer") >= 0
						|| PDFCommon.findKeyword(buf, endOfLine, pos, "railer") >= 0) {
					pos = PDFCommon.skipTokenAndWhitespace(buf, nread, pos);
					pdfobject2 = new PdfObject2(lastOffset + pos);
					// Only the first trailer seen becomes the document trailer, and both /Size and
					// /XRefStm are read from it, not from the trailer just found.
					if (pdfDocument2.trailer == null) {
						pdfDocument2.trailer = new PdfObject2(lastOffset + pos);
					}
					PDF_KEY pdf_key = pdfparse.newPdfKey();
					pdfDocument2.xrefSize = PDFCommon.parseInteger(pdfDocument2, null,
							0, pdfDocument2.trailer, "/Size", pdf_key, false);
					if (pdfDocument2.xrefStmOffset == 0) {
						pdfDocument2.xrefStmOffset = PDFCommon.parseInteger(pdfDocument2,
								null, 0, pdfDocument2.trailer, "/XRefStm", pdf_key,
								false);
					}
					PDFCommon.pdfFreePdfKey(pdf_key);
					prevOffset = PDFCommon.readPrevOffset(pdfDocument2,
							pdfobject2, null);
					J2C.pdfFree(pdfobject2);
					if (prevOffset < 0) {
						J2C.pdfFree(buf);
						return 0;
					}
					// A previous offset pointing back at the starting table ends loading rather
					// than reading it again.
					if (prevOffset == origOffset) {
						J2C.pdfFree(buf);
						return 0;
					}
					break;
				}
				pdfxrefsection1 = loadSection(pdfDocument2, lastOffset);
				if (pdfxrefsection1 == null) {
					J2C.pdfFree(buf);
					return -1;
				}
				if (pdfDocument2.xrefSections == null)
					pdfDocument2.xrefSections = pdfxrefsection1;
				else {
					if (pdfxrefsection2 == null) {
						for (pdfxrefsection2 = pdfDocument2.xrefSections; pdfxrefsection2.next != null; pdfxrefsection2 = pdfxrefsection2.next)
							;
					}
					pdfxrefsection2.next = pdfxrefsection1;
				}
				pdfxrefsection2 = pdfxrefsection1;
				// The next header follows the entries: a first entry at 1000 with 3 entries of 20
				// bytes gives 1060. pdfxrefsection2 is the section just appended.
				lastOffset = pdfxrefsection1.offset
						+ pdfxrefsection1.objectCount
						* pdfxrefsection2.entrySize;
			} while (true);
			prevTrailerOfs = trailerOfs;
		} while (true);
	}

	/**
	 * Frees every cached object stream buffer and the five parallel cache arrays; does nothing if
	 * the cache was never created.
	 */
	public static void pdfFreeObjectStreams(PdfDocument2 pdfDocument2) {
		if (pdfDocument2.objStreamData == null)
			return;
		for (int index = 0; index < 500; index++)
			if (pdfDocument2.objStreamData[index] != null)
				J2C.pdfFree(pdfDocument2.objStreamData[index]);

		if (pdfDocument2.objStreamData != null) {
			J2C.pdfFree(pdfDocument2.objStreamData);
			J2C.pdfFree(pdfDocument2.objStreamNumbers);
			J2C.pdfFree(pdfDocument2.objStreamLengths);
			J2C.pdfFree(pdfDocument2.objStreamFirsts);
			J2C.pdfFree(pdfDocument2.objStreamCounts);
		}
	}

	/**
	 * Lazily creates the 500-slot object stream cache (five arrays indexed by slot), then searches
	 * the slots linearly for stream object obj. On a hit it copies that slot's data, number,
	 * length, /First and /N into pdfObject2.
	 */
	static boolean findCachedObjectStream(PdfDocument2 pdfDocument2, int obj,
			PdfObject2 pdfObject2) {
		if (pdfDocument2.objStreamData == null) {
			pdfDocument2.objStreamData = (J2C.new2DByteArray(500));
			pdfDocument2.objStreamNumbers = (new int[500]);
			pdfDocument2.objStreamLengths = (new int[500]);
			pdfDocument2.objStreamFirsts = (new int[500]);
			pdfDocument2.objStreamCounts = (new int[500]);
		}
		for (int index = 0; index < 500; index++) {
			if (pdfDocument2.objStreamNumbers[index] == obj) {
				pdfObject2.streamData = pdfDocument2.objStreamData[index];
				pdfObject2.streamObjectNumber = pdfDocument2.objStreamNumbers[index];
				pdfObject2.streamLength = pdfDocument2.objStreamLengths[index];
				pdfObject2.firstOffset = pdfDocument2.objStreamFirsts[index];
				pdfObject2.objectCount = pdfDocument2.objStreamCounts[index];
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads object stream i into the first empty cache slot and into pdfObject2, reusing slot 0
	 * when all 500 are full. The stream's location comes from pdfGetOffset, and /First and /N from
	 * its dictionary. A negative /First returns early with the slot's number recorded but its data
	 * empty.
	 */
	public static void cacheObjectStream(PdfDocument2 pdfDocument2, int i,
			PdfObject2 pdfObject2) throws IOException {
		int cnt = 0;
		for (; cnt < 500 && pdfDocument2.objStreamData[cnt] != null; cnt++)
			;
		if (cnt >= 500) {
			cnt = 0;
			pdfDocument2.objStreamData[cnt] = null;
		}
		int objectSize[] = J2C.newIntArray(1);
		int size[] = J2C.newIntArray(1);
		PdfObject2 pObj1 = pdfGetOffset(pdfDocument2, i);
		PDF_KEY pdf_key = pdfparse.newPdfKey();
		pdfDocument2.objStreamNumbers[cnt] = pdfObject2.streamObjectNumber = i;
		pdfObject2.firstOffset = PDFCommon.parseInteger(pdfDocument2, null, 0, pObj1, "/First",
				pdf_key, true);
		if (pdfObject2.firstOffset < 0)
			return;
		pdfDocument2.objStreamFirsts[cnt] = pdfObject2.firstOffset;
		pdfDocument2.objStreamCounts[cnt] = pdfObject2.objectCount = PDFCommon.parseInteger(pdfDocument2,
				null, 0, pObj1, "/N", pdf_key, true);
		pdfDocument2.objStreamData[cnt] = pdfObject2.streamData = PDFCommon.loadStreamBytes(pdfDocument2,
				i, pObj1, objectSize, size);
		pdfDocument2.objStreamLengths[cnt] = pdfObject2.streamLength = size[0];
		PDFCommon.pdfFreePdfKey(pdf_key);
		pObj1.release();
		J2C.pdfFree(objectSize);
		J2C.pdfFree(size);
	}

	/**
	 * Resolves objNum through a binary stream entry at (firstEntry + objNum - firstObject) *
	 * fieldWidth, with fields read big-endian. For /W [1 2 1], firstEntry 5, firstObject 10 and
	 * objNum 12, the entry starts at byte 28. Type 1 yields a file offset, and type 2 yields an
	 * offset and length inside the decoded object stream. Returns false for type 0, types above 2,
	 * out-of-range entries or a stream that cannot be loaded.
	 */
	public static boolean pdfGetXrefStreamOffset(PdfDocument2 pdfDocument2,
			PdfXrefSection xref, int objNum, PdfObject2 pObject)
			throws IOException {
		int entryType = 0;
		int offsetOrStreamNumber = 0;
		int indexInStream = 0;
		int p = 0;
		int dstObjNum = objNum - xref.firstObject;
		int fieldWidth = xref.typeWidth + xref.offsetWidth + xref.genWidth;
		if (xref.data == null || xref.typeWidth < 0 || xref.offsetWidth < 0
				|| xref.genWidth < 0 || fieldWidth < 0 || dstObjNum < 0)
			return false;
		// Computed in long so a large index times width cannot wrap before the bounds check.
		long start = ((long) xref.firstEntry + dstObjNum) * fieldWidth;
		if (start < 0 || start + fieldWidth > xref.data.length)
			return false;
		p = (int) start;
		// a missing type field means type 1
		if (xref.typeWidth == 0)
			entryType = 1;
		for (int i = 0; i < xref.typeWidth; i++)
			entryType = entryType << 8 | xref.data[p++] & 0xff;

		if (entryType == 0)
			return false;
		for (int i = 0; i < xref.offsetWidth; i++)
			offsetOrStreamNumber = offsetOrStreamNumber << 8 | xref.data[p++] & 0xff;

		if (entryType == 1) {
			pObject.offset = offsetOrStreamNumber;
			pObject.offset += pdfDocument2.headerOffset;
			return true;
		}
		if (entryType > 2)
			return false;
		for (int i = 0; i < xref.genWidth; i++)
			indexInStream = indexInStream << 8 | xref.data[p++] & 0xff;

		// For type 2 the offset field holds the object stream's number and the last field the
		// object's index within it.
		pObject.inObjectStream = true;
		if (findCachedObjectStream(pdfDocument2, offsetOrStreamNumber, pObject) == false)
			cacheObjectStream(pdfDocument2, offsetOrStreamNumber, pObject);
		if (pObject.streamData == null)
			return false;
		int objectNumber = 0;
		int offset = 0;
		int nextOffset = 0;
		if (xref.genWidth > 0) {
			int p2 = 0;
			int count = 0;
			int r = 0;
			// The header of "objnum offset" pairs may start with one space.
			if (pObject.streamData[p2] == ' ')
				p2++;
			// Skips two tokens per preceding object; reaching /First means the index lies beyond
			// the header.
			for (count = 0; count < indexInStream; count++) {
				if (p2 >= pObject.firstOffset)
					return false;
				p2 = PDFCommon.skipTokenAndWhitespace(pObject.streamData, pObject.streamLength, p2);
				p2 = PDFCommon.skipTokenAndWhitespace(pObject.streamData, pObject.streamLength, p2);
			}

			objectNumber = PDFCommon.parseDecimalInt(pObject.streamData, pObject.streamLength, p2);
			p2 = PDFCommon.skipTokenAndWhitespace(pObject.streamData, pObject.streamLength, p2);
			offset = PDFCommon.parseDecimalInt(pObject.streamData, pObject.streamLength, p2);
			p2 = PDFCommon.skipTokenAndWhitespace(pObject.streamData, pObject.streamLength, p2);
			// Skips the next pair's object number to read the following object's offset, which
			// bounds this object's length.
			p2 = PDFCommon.skipTokenAndWhitespace(pObject.streamData, pObject.streamLength, p2);
			nextOffset = PDFCommon.parseDecimalInt(pObject.streamData,
					pObject.streamLength, p2);
		}
		pObject.offset = pObject.firstOffset + offset;
		// Length is the gap to the next object, e.g. offsets 0 and 45 give 45. For the last
		// object, or a non-increasing next offset, it runs to the end of the stream data.
		if (nextOffset > 0 && nextOffset - offset > 0)
			pObject.length = nextOffset - offset;
		else
			pObject.length = pObject.streamLength - pObject.firstOffset - offset;
		return true;
	}

	/**
	 * Returns a PdfObject2 for objNum, or null. A positive objectOffsets entry is used directly.
	 * Otherwise sections are tried in list order and the first that resolves the number wins, so a
	 * failed stream lookup or a free text entry lets later sections answer.
	 */
	public static PdfObject2 pdfGetOffset(PdfDocument2 pdfDocument2, int objNum)
			throws IOException {
		if (pdfDocument2.objectOffsets != null && objNum >= 0
				&& objNum < pdfDocument2.objectOffsets.length
				&& pdfDocument2.objectOffsets[objNum] > 0)
			return new PdfObject2(pdfDocument2.objectOffsets[objNum]);
		PdfXrefSection pdfxrefsection1 = pdfDocument2.xrefSections;
		PdfObject2 pObject = new PdfObject2();
		pObject.objectNumber = objNum;
		for (; pdfxrefsection1 != null; pdfxrefsection1 = pdfxrefsection1.next)
			if (pdfxrefsection1.firstObject <= objNum
					&& objNum < pdfxrefsection1.firstObject
							+ pdfxrefsection1.objectCount)
				if (pdfxrefsection1.data != null) {
					if (pdfGetXrefStreamOffset(pdfDocument2, pdfxrefsection1,
							objNum, pObject) == true)
						return pObject;
				} else {
					pObject.inObjectStream = false;
					int dstObjNum = objNum - pdfxrefsection1.firstObject;
					// Text entries have a fixed width, so the entry is read directly at section
					// offset + index * entrySize.
					int offset = pdfxrefsection1.offset + dstObjNum
							* pdfxrefsection1.entrySize;
					byte buf[] = new byte[pdfxrefsection1.entrySize];
					int n = PDFCommon.pdfRead(pdfDocument2, offset, buf, 0,
							pdfxrefsection1.entrySize);
					if (n != pdfxrefsection1.entrySize) {
						pObject.release();
						return null;
					}
					// Offset digits start at byte 0 of the entry and the generation at byte 10.
					pObject.offset = PDFCommon.parseDecimalInt(buf,
							pdfxrefsection1.entrySize, 0);
					pObject.offset += pdfDocument2.headerOffset;
					pObject.generation = PDFCommon.parseDecimalInt(buf,
							pdfxrefsection1.entrySize, 10);
					// Generation 65535 marks a free entry, so the search moves on to later
					// sections.
					if (pObject.generation < 65535) {
						J2C.pdfFree(buf);
						return pObject;
					}
				}

		pObject.release();
		return null;
	}

	/**
	 * Frees each section's stream data and calls release on every section; the returned -12 does
	 * not depend on the list.
	 */
	public static int pdfFreeXrefSections(PdfDocument2 pdfDocument2) {
		PdfXrefSection pdfxrefsection = pdfDocument2.xrefSections;
		PdfXrefSection pdfxrefsection1 = null;
		for (; pdfxrefsection != null; pdfxrefsection = pdfxrefsection.next) {
			if (pdfxrefsection.data != null)
				J2C.pdfFree(pdfxrefsection.data);
			pdfxrefsection1 = pdfxrefsection;
			pdfxrefsection1.release();
		}

		return -12;
	}

	/**
	 * Builds an array of object offsets parsed from text entries. With one section it reads that
	 * section's entries directly. Otherwise it sizes the array from the trailer's /Size and fills
	 * it section by section. Offsets are returned as written, without headerOffset.
	 */
	public static int[] loadXRefOffsets(PdfDocument2 pdfDocument2)
			throws IOException {
		PdfXrefSection pdfxrefsection = null;
		byte buf[] = (byte[]) null;
		int bytesRead = 0;
		int entrySize = 0;
		if (pdfDocument2.xrefSections.next == null) {
			int objectCount = Math.max(0, pdfDocument2.xrefSections.objectCount);
			int offsets[] = new int[objectCount];
			int len = Math.max(0, objectCount * pdfDocument2.xrefSections.entrySize * 2);
			buf = J2C.newByteArray(len + 100);
			bytesRead = PDFCommon.pdfRead(pdfDocument2,
					pdfDocument2.xrefSections.offset, buf, 0, len);
			int pos = pdfDocument2.xrefSections.entrySize;
			for (int n = 0; n < objectCount; n++) {
				offsets[n] = PDFCommon.parseDecimalInt(buf,
						bytesRead, pos);
				pos += pdfDocument2.xrefSections.entrySize;
			}

			J2C.pdfFree(buf);
			return offsets;
		}
		PDF_KEY pdf_key = pdfparse.newPdfKey();
		int daisy_linked = 0;
		pdfxrefsection = pdfDocument2.xrefSections;
		int maxNumFound = Math.max(0, PDFCommon.parseInteger(pdfDocument2, null, 0,
				pdfDocument2.trailer, "/Size", pdf_key, false));
		PDFCommon.pdfFreePdfKey(pdf_key);
		int offsets[] = J2C.newIntArray(maxNumFound);
		for (int n = 0; n < maxNumFound; n++)
			offsets[n] = 0;

		do {
			if (pdfxrefsection == null)
				break;
			// A lone section starting at object 0 with at most one entry is skipped.
			if (pdfxrefsection.firstObject > 0
					|| pdfxrefsection.objectCount > 1) {
				// Each section's bytes are read from its first entry up to the trailer's position.
				int len = Math.max(0, pdfDocument2.trailer.offset - pdfxrefsection.offset);
				buf = J2C.newByteArray(len + 100);
				bytesRead = PDFCommon.pdfRead(pdfDocument2,
						pdfxrefsection.offset, buf, 0, len);
				for (int n = 0, pos = 0; n < pdfxrefsection.objectCount; n++) {
					int offset = PDFCommon.parseDecimalInt(buf,
							bytesRead, pos);
					int idx = n + pdfxrefsection.firstObject;
					// Only empty slots take a positive offset, so sections earlier in the list win
					// for duplicate object numbers; indices outside /Size are dropped.
					if (idx >= 0 && idx < offsets.length
							&& offsets[idx] == 0 && offset > 0)
						offsets[idx] = offset;
					pos += pdfxrefsection.entrySize;
				}

				J2C.pdfFree(buf);
			}
			pdfxrefsection = pdfxrefsection.next;
		} while (true);
		return offsets;
	}

	/**
	 * Empty, so releasing a section has no effect of its own.
	 */
	void release() {
	}
}
