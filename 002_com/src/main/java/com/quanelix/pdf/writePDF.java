package com.quanelix.pdf;

import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.j2common.J2C;
import com.quanelix.rastermaster.SNBD_PDFA_DOCSTREAM;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

final class writePDF {

	static class Placeholder
	{

	}

	static int indentWidth = 7;
	static int defaultLimit = 20;
	static int bufferSize = 4000;

	public static class PDF_Object
	{
		int offset;
		int objectNumber;

		PDF_Object(int offset, int objectNumber) {
			this.offset = offset;
			this.objectNumber = objectNumber;
		}
	}

	public static class PDF_ObjectCounter
	{
		int count;
		int offsets[] = new int[1000];

		PDF_ObjectCounter() {
			count = 0;
			int i = 0;
			while (i < 1000) {
				offsets[i] = -1;
				i++;
			}
		}
	}

	public static class PDF_ObjectHolder
	{
		PDF_Object objects[];
		int objectCount;
		int used;
		int base;

		int lastIndex;

		PDF_ObjectHolder(int objCount, int usedNow, int start) {
			int i = 0;
			objectCount = objCount;
			used = usedNow;
			base = start;
			lastIndex = -1;
			objects = new PDF_Object[objCount];
			while (i < objCount) {
				objects[i] = new PDF_Object(0, 0);
				i++;
			}
		}
	}

	public static class PDF_RECT
	{
		int left;
		int top;
		int width;
		int height;

		PDF_RECT(int r, int t, int w, int h) {
			left = r;
			top = t;
			width = w;
			height = h;
		}
	}

	public static class PDF_ResourceItem
	{
		int objectNumber;
		int generation;
		String name;
		int firstIndex;
		int endOffset;
		int flags;

		PDF_ResourceItem(int obj, int gen, byte[] n, int flag) {
			objectNumber = obj;
			generation = gen;
			if (n != null) {
				name = new String(n, 0, n.length).trim();
			}
			firstIndex = -1;
			endOffset = -1;
			flags = flag;
		}
	}

	public static class PDF_ResourceItems
	{
		ArrayList<PDF_ResourceItem> extGStates = null;
		ArrayList<PDF_ResourceItem> colorSpaces = null;
		ArrayList<PDF_ResourceItem> patterns = null;
		ArrayList<PDF_ResourceItem> shadings = null;
		ArrayList<PDF_ResourceItem> xObjects = null;
		ArrayList<PDF_ResourceItem> fonts = null;
		ArrayList<PDF_ResourceItem> properties = null;
		int fontCount = 0;
		int colorSpaceCount = 0;
		int bytesWritten = 0;
		int patternCount = 0;
		int annotationCount = 0;
		int extraCount = 0;
		int extGStateDuplicates = 0;

		PDF_ResourceItems() {
		}
	}

	static class ObjectEntry
	{
		int objectNumber;
		int offset;
		int end;
		int length;
		int endOffset;
		int dataOffset;
		int flags;
		boolean isStream;
		boolean isWritten;

		ObjectEntry(int objNumber) {
			objectNumber = objNumber;
			offset = -1;
			end = -1;
			length = -1;
			endOffset = -1;
			dataOffset = -1;
			isStream = false;
			isWritten = false;
		}
	}

	static class ObjectTable
	{
		ObjectEntry[] entries;
		int count;
		int cursor = 0;
		int capacity;
		int freeHead;
		int entryCount;

		ObjectTable(int size) {
			int i = 0;
			entries = new ObjectEntry[size];
			while (i < size) {
				entries[i] = new ObjectEntry(0);
				i++;
			}
		}
	}

	static class AnnotationInfo
	{
		int objectNumber;
		PDF_RECT mediaBox;
		PDF_RECT cropBox;
		PDF_RECT bleedBox;
		PDF_RECT trimBox;
		PDF_RECT artBox;
		int rotation;
		int catalogNumber;
		int lastObjNumber;
		int annotationCount;
		int contentsNumber;
		int annotsEnd;
		int formCount;
		int formCount2;
		int annotsNumber;
		int colorSpaceCount;
		int extGStateCount;
		int flags;
		ObjectTable resources;
		int depth;
		Placeholder placeholder;
	}

	static class StreamEntry
	{
		int objectNumber;
		int gen;
		int firstIndex;
		int length;
		int[] filter;
		byte[] data;
		byte[] altName;
		int flags;
		int endOffset;
		int lastChar;
		boolean compressed;
		int entryIndex;
		int count;

		StreamEntry(int objectNumberNow, int generationNow, int filters[], String saved) {
			objectNumber = objectNumberNow;
			gen = generationNow;
			firstIndex = -1;
			filter = filters;
			if (saved != null) {
				data = saved.getBytes();
			}
			flags = -1;
			endOffset = -1;
			lastChar = -1;
			compressed = false;
			entryIndex = -1;
			count = 0;
		}
	}

	static class ObjectGroup
	{
		StreamEntry[] entries;
		int count;
	}

	static int writeLine(String s, SNBD_PDFA_DOCSTREAM docStream) {
		byte[] byteArray = s.getBytes();
		docStream.getFh().writeFully(byteArray, 0, s.length());
		docStream.getFh().writeShort((short) 3338); // CR LF
		return (s.length() + 2);
	}

	static int writeLineN(String s, int len, SNBD_PDFA_DOCSTREAM docStream) {
		byte[] byteArray = s.getBytes();
		docStream.getFh().writeFully(byteArray, 0, len);
		docStream.getFh().writeShort((short) 3338);
		return (s.length() + 2);
	}

	static int writeBytesLine(byte[] buffer, int len, SNBD_PDFA_DOCSTREAM docStream) {
		docStream.getFh().writeFully(buffer, 0, len);
		docStream.getFh().writeShort((short) 3338);
		return (len + 2);
	}

	static int writeBytesRange(byte[] buffer, int off, int len, SNBD_PDFA_DOCSTREAM docStream) {
		docStream.getFh().writeFully(buffer, off, len);
		docStream.getFh().writeShort((short) 3338);
		return (len + 2);
	}

	static void writeDictStart(SNBD_PDFA_DOCSTREAM docStream) {
		byte[] byteArray = new String("<< ").getBytes();
		docStream.getFh().writeFully(byteArray, 0, 3);
	}

	static void writeDictStart(SnbdFileio docStream) {
		byte[] byteArray = new String("<< ").getBytes();
		docStream.writeFully(byteArray, 0, 3);
	}

	static void writeDictEnd(SNBD_PDFA_DOCSTREAM docStream) {
		writeLineN(">>", 2, docStream);
	}

	static void writeStreamStart(SNBD_PDFA_DOCSTREAM docStream) {
		writeLineN(">>\r\nstream", 10, docStream);
	}

	static void writeDictEnd(SnbdFileio docStream) {
		byte[] byteArray = new String(">>\r\n").getBytes();
		docStream.writeFully(byteArray, 0, 4);
	}

	static void writeDictEndObj(SNBD_PDFA_DOCSTREAM docStream) {
		byte[] buffer = ">>\r\nendobj".getBytes();
		writeBytesLine(buffer, 10, docStream);
	}

	static void writeDictEndObj(SnbdFileio fh) {
		byte[] byteArray = new String(">>\r\nendobj\r\n").getBytes();
		fh.writeFully(byteArray, 0, 10);
	}

	static void writeArrayEndSpaced(SnbdFileio fh) {
		byte[] byteArray = new String(" ] ").getBytes();
		int len = byteArray.length;
		fh.writeFully(byteArray, 0, len);
	}

	static void writeArrayEnd(SnbdFileio fh) {
		byte[] byteArray = new String(" ]").getBytes();
		int len = byteArray.length;
		fh.writeFully(byteArray, 0, len);
	}

	static int writeObjHeader(SnbdFileio fh, int offset) {
		int status = 0;
		String line = new String(offset + " 0 obj\r\n");
		byte[] byteArray = line.getBytes();
		status = fh.writeFully(byteArray, 0, line.length());
		return (status);
	}

	static int writeObjHeader(SNBD_PDFA_DOCSTREAM docStream, int offset) {
		String line = new String(offset + " 0 obj");
		int status = writeLine(line, docStream);
		status = 0;
		return (status);
	}

	static void writeEndObjCrlf(SnbdFileio fh) {
		byte[] byteArray = new String("\r\nendobj\r\n").getBytes();
		fh.writeFully(byteArray, 0, 10);
	}

	static void writeEndObj(SNBD_PDFA_DOCSTREAM docStream) {
		writeLine("\r\nendobj", docStream);
	}

	static void writeEndObjKeyword(SNBD_PDFA_DOCSTREAM docStream) {
		writeLine("endobj", docStream);
	}

	static void writeStreamKeyword(SNBD_PDFA_DOCSTREAM docStream) {
		writeLine("\r\nstream", docStream);
	}

	static void writeEndStreamObj(SNBD_PDFA_DOCSTREAM docStream) {
		String text = "\r\nendstream\r\nendobj";
		writeLine(text, docStream);
	}

	static void writeTypeName(SNBD_PDFA_DOCSTREAM docStream, String type) {
		String line = new String("/Type /" + type);
		byte[] byteArray = line.getBytes();
		docStream.getFh().writeFully(byteArray, 0, line.length());
	}

	static void writeTypeName(SnbdFileio fh, String type) {
		String line = new String("/Type /" + type + " ");
		byte[] byteArray = line.getBytes();
		fh.writeFully(byteArray, 0, line.length());
	}

	static void writeNamedRef(SnbdFileio fh, String name, int refNumber) {
		String line;
		if (name == null) {
			line = " " + refNumber + " 0 R ";
		}
		else {
			line = "/" + name.trim() + " " + refNumber + " 0 R ";
		}
		byte[] byteArray = line.getBytes();
		fh.writeFully(byteArray, 0, line.length());
	}

	static void writeNamedRefCompact(SnbdFileio fh, String name, int refNumber) {
		String line;
		if (name == null) {
			line = refNumber + " 0 R ";
		}
		else {
			line = "/" + name.trim() + " " + refNumber + " 0 R ";
		}
		byte[] byteArray = line.getBytes();
		fh.writeFully(byteArray, 0, line.length());
	}

	static void writeSpacedNamedRef(SnbdFileio fh, String name, int refNumber, boolean skipSlash) {
		String line;
		if (name == null) {
			line = " " + refNumber + " 0 R ";
		}
		else {
			line = " /" + name.trim() + " " + refNumber + " 0 R ";
		}
		byte[] byteArray = line.getBytes();
		fh.writeFully(byteArray, 0, line.length());
	}

	static void writeRawNamedRef(SNBD_PDFA_DOCSTREAM docStream, String name, int refNumber) {
		String line;
		if (name == null) {
			line = " " + refNumber + " 0 R ";
		}
		else {
			line = name + " " + refNumber + " 0 R ";
		}
		byte[] byteArray = line.getBytes();
		docStream.getFh().writeFully(byteArray, 0, line.length());
	}

	static void writeNamedRef(SNBD_PDFA_DOCSTREAM docStream, String name, int refNumber) {
		String line;
		if (name == null) {
			line = " " + refNumber + " 0 R ";
		}
		else {
			line = "/" + name + " " + refNumber + " 0 R ";
		}
		byte[] byteArray = line.getBytes();
		docStream.getFh().writeFully(byteArray, 0, line.length());
	}

	static void writeHeader(SNBD_PDFA_DOCSTREAM docStream, int version) {
		byte[] byteArray = new byte[8];
		String line = new String("%PDF-1." + version);
		writeLine(line, docStream);
		byteArray[0] = '%';
		byteArray[1] = (byte) 0x81;
		byteArray[2] = (byte) 0x82;
		byteArray[3] = (byte) 0x83;
		byteArray[4] = (byte) 0x84;
		byteArray[5] = '\r';
		byteArray[6] = '\n';
		docStream.getFh().writeFully(byteArray, 0, 7);
	}

	static boolean writeOcProperties(SNBD_PDFA_DOCSTREAM docStream, PDF_ObjectHolder holder, PdfContext ctx, AnnotationInfo annotInfo) throws IOException {
		boolean handled = false;
		byte[] value = null;
		PDF_KEY key = pdfparse.newPdfKey();
		int status = PDFCommon.lookupKey(ctx, value, 0, ctx.root, "/OCProperties", key, true, 0);
		if (status >= 0) {
			int[] result = new int[1];
			result[0] = 0;
			writeKeyRef(docStream, ctx, key, holder, result);
			annotInfo.extGStateCount = result[0];
			handled = true;
		}
		PDFCommon.pdfFreePdfKey(key);
		return handled;
	}

	static int writeCatalogObject(SNBD_PDFA_DOCSTREAM docStream, PDF_ObjectHolder holder, int pagesRef, PdfContext ctx, AnnotationInfo annotInfo) throws IOException {
		int status;
		PDF_KEY key = pdfparse.newPdfKey();
		annotInfo.catalogNumber = holder.used;
		holder.objects[holder.used].offset = pdfparse.img_seek_mem(docStream.getFh(), 0, 1);
		status = writePDF.writeObjHeader(docStream, holder.used++);
		if (status < 0) {
			return status;
		}
		writePDF.writeDictStart(docStream);
		writePDF.writeTypeName(docStream, "Catalog ");
		if (status < 0) {
			return status;
		}
		byte[] value = null;
		status = PDFCommon.lookupKey(ctx, value, 0, ctx.root, "/PageLayout", key, true, 0);
		if (status >= 0) {
			String text = new String(key.value, 0, key.valueLength);
			writeLine("/PageLayout " + text, docStream);
		}
		PDFCommon.pdfClearPdfKey(key);
		status = PDFCommon.lookupKey(ctx, value, 0, ctx.root, "/ViewerPreferences", key, true, 0);
		if (status >= 0) {
			String text = new String(key.value, 0, key.valueLength);
			writeLine("/ViewerPreferences " + text, docStream);
		}
		PDFCommon.pdfClearPdfKey(key);
		status = PDFCommon.lookupKey(ctx, value, 0, ctx.root, "/Metadata", key, false, 0);
		if (status >= 0 && annotInfo.formCount2 > 0) {
			writeNamedRef(docStream, "Metadata", annotInfo.formCount2);
		}
		if (annotInfo.extGStateCount > 0) {
			writeNamedRef(docStream, "OCProperties", annotInfo.extGStateCount);
		}
		writeNamedRef(docStream, "Pages", pagesRef);
		if (annotInfo.placeholder != null) {
			int pu = pdfparse.img_seek_mem(docStream.getFh(), 0, 1);
			// the object number is patched into the blank run later
			String refline = " /AcroForm         0 R ";
			annotInfo.depth = pu + (refline.length() / 2);
			int size = refline.length();
			byte[] sbytes = refline.getBytes();
			docStream.getFh().writeFully(sbytes, 0, size);
		}
		PDFCommon.pdfFreePdfKey(key);
		writeDictEndObj(docStream);
		return 1;
	}

	static void writeMetadata(SNBD_PDFA_DOCSTREAM docStream, PDF_ObjectHolder holder, PdfContext ctx, AnnotationInfo annotInfo) throws IOException {
		PDF_KEY key = pdfparse.newPdfKey();
		byte[] value = null;
		int status = PDFCommon.lookupKey(ctx, value, 0, ctx.root, "/Metadata", key, true, 0);
		if (status >= 0) {
			int[] output = J2C.newIntArray(1);
			int[] extra = J2C.newIntArray(1);
			PdfStreamContents chunk = PDFCommon.readObjectStream(ctx, -1, key.objNumber, output, extra);
			if (chunk != null) {
				holder.objects[holder.used].offset = pdfparse.img_seek_mem(docStream.getFh(), 0, 1);
				writeObjHeader(docStream, holder.used);
				writeDictStart(docStream);
				annotInfo.formCount2 = holder.used++;
				String text = "/Length " + chunk.length + " /Type/Metadata/Subtype/XML";
				writeLine(text, docStream);
				writeStreamStart(docStream);
				writeBytesLine(chunk.data, chunk.length, docStream);
				writeEndStreamObj(docStream);
			}
			J2C.pdfFree(output);
			J2C.pdfFree(extra);
		}
		PDFCommon.pdfFreePdfKey(key);
	}

	static int writeInfo(SNBD_PDFA_DOCSTREAM docStream, PDF_ObjectHolder holder, PdfContext ctx, AnnotationInfo annotInfo) throws IOException {
		int status = 0;
		byte[] value = null;
		PDF_KEY key = pdfparse.newPdfKey();
		PDF_KEY tmpKey = pdfparse.newPdfKey();
		writeMetadata(docStream, holder, ctx, annotInfo);
		int objectNumber = holder.used;
		holder.objects[holder.used].offset = pdfparse.img_seek_mem(docStream.getFh(), 0, 1);
		annotInfo.formCount = holder.used;
		status = writeObjHeader(docStream, objectNumber);
		writeDictStart(docStream);
		Date date = new Date();
		String pattern0 = "yyyyMMddHHmmss";
		DateFormat df = new SimpleDateFormat(pattern0);
		DateFormat dfZone = new SimpleDateFormat("Z");
		String line1 = new String(df.format(date));
		String line2 = new String(dfZone.format(date));
		char[] dateC = new char[1];
		int len = line2.length();
		char[] creationDate = line2.toCharArray();
		// zone offset "+hhmm" becomes "+hh'mm'"
		char[] ncrd = new char[len + 2];
		int idx = 0;
		while (idx < (len - 2)) {
			ncrd[idx] = creationDate[idx];
			idx++;
		}
		ncrd[idx++] = '\'';
		ncrd[idx++] = creationDate[len - 2];
		ncrd[idx++] = creationDate[len - 1];
		ncrd[idx++] = '\'';
		line2 = "/CreationDate(D:" + line1 + new String(ncrd) + ")";
		String line3 = "/ModDate(D:" + line1 + new String(ncrd) + ")";
		writeLine(line2, docStream);
		writeLine(line3, docStream);
		status = PDFCommon.lookupDictKey(ctx, value, 0, ctx.trailer, "/Info", key, true, 0, 0);
		if (status >= 0) {
			writeLine("/Creator(Examplesoft)", docStream);
			writeLine("/Producer(javaExamplesoft)", docStream);
			status = PDFCommon.lookupDictKey(ctx, key.value, key.valueLength, value, "/Title", tmpKey, true, ctx.lookupMode, 0);
			if (status == 0) {
				String text = new String(tmpKey.value, 0, tmpKey.valueLength);
				writeLine("/Title(" + text + ")", docStream);
				PDFCommon.pdfClearPdfKey(tmpKey);
			}
			status = PDFCommon.lookupDictKey(ctx, key.value, key.valueLength, value, "/Author", tmpKey, true, ctx.lookupMode, 0);
			if (status == 0) {
				String text = new String(tmpKey.value, 0, tmpKey.valueLength);
				writeLine("/Author(" + text + ")", docStream);
				PDFCommon.pdfClearPdfKey(tmpKey);
			}
			status = PDFCommon.lookupDictKey(ctx, key.value, key.valueLength, value, "/Subject", tmpKey, true, ctx.lookupMode, 0);
			if (status == 0) {
				String text = new String(tmpKey.value, 0, tmpKey.valueLength);
				writeLine("/Subject(" + text + ")", docStream);
				PDFCommon.pdfClearPdfKey(tmpKey);
			}
		}
		PDFCommon.pdfFreePdfKey(key);
		PDFCommon.pdfFreePdfKey(tmpKey);
		writeDictEndObj(docStream);
		return (objectNumber);
	}

	static int writeRawStreamAt(SNBD_PDFA_DOCSTREAM docStream, byte[] data, int length, PDF_ObjectHolder holder) throws IOException {
		if (length > 0) {
			int offset = holder.used;
			holder.objects[holder.used].offset = pdfparse.img_seek_mem(docStream.getFh(), 0, 1);
			writeObjHeader(docStream, offset + holder.base);
			holder.used++;
			writeBytesLine(data, length, docStream);
			writeEndObjKeyword(docStream);
		}
		return 0;
	}

	static int writeRawStreamRange(SNBD_PDFA_DOCSTREAM docStream, byte[] data, int startOffset, int length, PDF_ObjectHolder holder) throws IOException {
		if (length > 0) {
			int offset = holder.used;
			holder.objects[holder.used].offset = pdfparse.img_seek_mem(docStream.getFh(), 0, 1);
			writeObjHeader(docStream, offset + holder.base);
			holder.used++;
			writeBytesRange(data, startOffset, length, docStream);
			writeEndObjKeyword(docStream);
		}
		return 0;
	}

	static int writeStreamData(SNBD_PDFA_DOCSTREAM docStream, PDF_ObjectHolder holder, byte[] data, int length, PdfStreamContents stream) throws IOException {
		int status = 0;
		if (length > 0) {
			String text = new String(data, 0, length);
			holder.objects[holder.used].offset = pdfparse.img_seek_mem(docStream.getFh(), 0, 1);
			status = writeObjHeader(docStream, holder.used + holder.base);
			Snowbnd dib = null;
			if (text.contains("/Image")) {
				dib = new Snowbnd();
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(stream.data, 0, stream.length));
				status = dib.IMG_decompress_bitmap(dis, 0);
				if (status == 0) {
					stream.data = dib.dis_dib.dib_ptr;
					stream.length = (dib.dis_dib.header.biSizeImage);
					writeFlateStream(docStream, stream, holder, true, data, length);
					writeEndStreamObj(docStream);
					return 0;
				}
			}
			writeFlateStream(docStream, stream, holder, true, data, length);
			writeEndStreamObj(docStream);
		}
		return 0;
	}

	static int writeContentRefs(SNBD_PDFA_DOCSTREAM docStream, PdfContext ctx, PDF_ObjectHolder holder, PdfStreamContents stream, int streamObj, int[] offsets, int refCount) throws IOException {
		int total = 0;
		int status = 0;
		int index = 0;
		int[] objectNumbers = new int[refCount];
		int[] startPositions = new int[refCount];
		int[] endPositions = new int[refCount];
		int[] writeResults = new int[refCount];
		while (index < refCount) {
			writeResults[index] = -1;
			endPositions[index] = -1;
			startPositions[index] = -1;
			objectNumbers[index] = -1;
			index++;
		}
		int pos = PDFCommon.indexOf(stream.decodedData, stream.dataLength, 0, " R", false);
		while (pos > 0 && pos < stream.dataLength && total < refCount) {
			int endToken = pos;
			pos--;
			// step back over the generation and object numbers of "n g R"
			if (!PDFCommon.isWhitespace(stream.decodedData[pos])) {
				while (pos > 0 && !PDFCommon.isWhitespace(stream.decodedData[pos])) {
					pos--;
				}
			}
			while (pos > 0 && PDFCommon.isWhitespace(stream.decodedData[pos])) {
				pos--;
			}
			while (pos > 0 && !PDFCommon.isWhitespace(stream.decodedData[pos])) {
				pos--;
			}
			while (pos > 0 && PDFCommon.isWhitespace(stream.decodedData[pos])) {
				pos--;
			}
			pos++;
			if (startPositions[total] == -1) {
				startPositions[total] = pos;
			}
			int objNumber = PDFCommon.readInt(stream.decodedData, stream.dataLength, pos);
			if (status == 0) {
				objectNumbers[total] = objNumber;
			}
			endPositions[total++] = endToken + 2;
			pos = PDFCommon.indexOf(stream.decodedData, stream.dataLength, endToken + 2, " R", false);
		}
		ObjectTable table = null;
		index = total - 1;
		while (index >= 0) {
			if (objectNumbers[index] != -1) {
				if (table == null) {
					writeResults[index] = writePDF.writeObjectByNumber(docStream, ctx, objectNumbers[index], holder, (index == 0 ? offsets : null), false, table, -1);
				}
				else if (objectNumbers[index] == table.entries[0].objectNumber || objectNumbers[index] == table.entries[0].end) {
					writeResults[index] = writePDF.writeObjectByNumber(docStream, ctx, objectNumbers[index], holder, (index == 0 ? offsets : null), false, table, index);
				}
			}
			if (offsets != null) {
				offsets[0] = holder.used + holder.base;
			}
			index--;
		}
		status = 0;
		holder.objects[holder.used].offset = pdfparse.img_seek_mem(docStream.getFh(), 0, 1);
		holder.objects[holder.used].objectNumber = streamObj;
		status = writeObjHeader(docStream, holder.used + holder.base);
		holder.used++;
		writeContentTokens(docStream, streamObj, stream.decodedData, stream.dataLength, startPositions, writeResults);
		status = writeFlateStream(docStream, stream, holder, false, null, 0);
		writeEndStreamObj(docStream);
		return 0;
	}

	static int findObjectIndex(int number, PDF_ObjectHolder holder) {
		int idx = 0;
		while (idx < holder.used) {
			if (holder.objects[idx].objectNumber == number) {
				return idx;
			}
			idx++;
		}
		return -1;
	}

	static void patchStreamLength(SNBD_PDFA_DOCSTREAM docStream, ObjectTable table, int entryIndex, int streamOffset) throws IOException {
		int current = pdfparse.img_seek_mem(docStream.getFh(), 0, 1);
		int lengthRef = table.entries[entryIndex].length;
		if (lengthRef < 0) {
			return;
		}
		int idx = 0;
		while (idx < table.count && (!table.entries[idx].isStream || table.entries[idx].offset != lengthRef)) {
			idx++;
		}
		if (table.entries[idx].flags > 0) {
			// overwrite the reserved reference, then return to the end of the output
			pdfparse.img_seek_mem(docStream.getFh(), table.entries[idx].flags, 0);
			writeNamedRef(docStream.getFh(), null, streamOffset);
			pdfparse.img_seek_mem(docStream.getFh(), current, 0);
			table.entries[idx].flags = 0;
		}
	}
}
