/*
 * Builds PDF files in memory: buildDocument writes a one-page file from a page's content and the
 * resources it uses, rewritePdf copies a document and joins a page's content streams, and
 * writeUpdatedPdf appends one document's objects to another and adds its page to the page tree.
 * Before each object header, a writer stores the output position in PDF_ObjectHolder.objects[used]
 * and then advances used. The object's number is that slot plus base, and the xref writers list
 * the stored positions. Objects are copied by first writing every object an " R" reference points
 * to, then writing the referring object with its references renumbered.
 */
package com.quanelix.pdf;

import Snow.RECT_INFO;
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
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;
import java.util.zip.Deflater;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import com.quanelix.rastermaster.docext;
import java.util.Arrays;



/**
 * Holds only static members; the writers share output state through the PDF_ObjectHolder,
 * AnnotationInfo and ObjectTable passed to them, not through fields of this class.
 */
final class writePDF {

	/**
	 * Marker type: when AnnotationInfo.placeholder is not null, writeCatalogObject reserves a
	 * blank /AcroForm reference in the catalog.
	 */
	static class Placeholder
	{

	}

	static int indentWidth = 7;
	/**
	 * Size of the scratch arrays that the collect methods fill with object numbers for one group
	 * entry, starting with the entry's own number; the arrays are reset to -1 for each entry.
	 */
	static int defaultLimit = 20;
	/**
	 * Read length that writeObjectTree uses when onlyGetRefs is set and no in-memory buffer is
	 * given; otherwise it reads 400 bytes or the buffer's own length.
	 */
	static int bufferSize = 4000;

	/**
	 * One written object: offset is its byte position in the output, stored just before its
	 * header, and objectNumber is the source object it came from, or -1, 0 or its own output
	 * number for values that had no source object. findObjectIndex searches objectNumber so that
	 * an object is not copied twice.
	 */
	public static class PDF_Object
	{
		int offset;
		int objectNumber;

		PDF_Object(int offset, int objectNumber) {
			this.offset = offset;
			this.objectNumber = objectNumber;
		}
	}

	/**
	 * Set of source object numbers that writeObjectTree has already visited, kept in
	 * offsets[0..count); empty slots hold -1. At most 1000 numbers are kept, and once the set is
	 * full writeObjectTree counts nothing more.
	 */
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
		int[] objnum;
	}

	/**
	 * Table of output objects: slot i holds the position and source number of the object written
	 * as number i + base, and used is the next free slot. writeUpdatedPdf takes base from
	 * resolveRootId, while buildDocument and rewritePdf use 0.
	 */
	public static class PDF_ObjectHolder
	{
		PDF_Object objects[];
		int objectCount;
		int used;
		int base;

		/**
		 * Index at which writeObjects stopped its first pass, at the first shared object;
		 * writeObjectBody maps references to source numbers above it by their distance. Starts at
		 * -1.
		 */
		int lastIndex;

		/**
		 * Creates every slot up front: the writers store into objects[used] without growing the
		 * array, so objCount must exceed the number of objects the caller will write.
		 */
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

	/**
	 * Rectangle kept as corner and size: pageRect puts the lower-left x and y in left and top and
	 * the extent in width and height, and writePageBoxes adds them back to print the upper-right
	 * corner.
	 */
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

	/**
	 * A named resource to copy. objectNumber is its source object (negative when only a file
	 * position is known), name is the resource name with its leading slash, flags is the count
	 * that addResource computes, and firstIndex is the output number that /Resources lists once
	 * the item is written. writeResourceItemsWithData reads generation as a source file position.
	 */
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
				// trim drops leading and trailing characters up to U+0020, which includes the zero
				// padding of the 120-byte name buffer filled by scanContentStream, so equal names
				// compare equal in addResourceItem and containsName.
				name = new String(n, 0, n.length).trim();
			}
			// -1 marks an item not yet written; writeNamedResources leaves out items whose
			// firstIndex is not positive and sets those to 0.
			firstIndex = -1;
			endOffset = -1;
			flags = flag;
		}
	}

	/**
	 * Resource items of one page, by category, filled by addResourceItem or loadResourceItems and
	 * written by writeResources; a null list means the category is absent. loadResourceItems sets
	 * the counts, addResourceItem bumps them when a name repeats, and countResources sums three of
	 * them to size the object holder.
	 */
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
        int extGStateCount = 0;
        int shadingCount = 0;
        int xObjectCount = 0;
        int propertiesCount = 0;
	}

	/**
	 * One annotation in the table that addAnnotation builds. objectNumber is the source annotation
	 * and isStream marks a popup. end holds the number in /Popup, or -1 for a popup; endOffset
	 * holds /Parent, or for a popup the annotation pointing to it. offset is the output number
	 * after writing. A positive flags is read as an output position holding a reserved reference;
	 * patchOffset is used instead when deferred.
	 */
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
		boolean deferred;
		int altObjectNumber;
		int patchOffset;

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

	/**
	 * Annotation table for one page, filled by addAnnotation up to the size given at construction.
	 * count is the number of entries in use and capacity receives the last /P value read. freeHead
	 * and entryCount are numbers that writeIndirectArray writes in place of references under
	 * certain keys, and writePage sets endObject.
	 */
	static class ObjectTable
	{
		ObjectEntry[] entries;
		int count;
		int cursor = 0;
		int capacity;
		int freeHead;
		int entryCount;
		int endObject;

		ObjectTable(int size) {
			int i = 0;
			entries = new ObjectEntry[size];
			while (i < size) {
				entries[i] = new ObjectEntry(0);
				i++;
			}
		}
	}

	/**
	 * Bookkeeping for one output, shared by the writers, with several fields reused to hold object
	 * numbers: formCount holds /Info and formCount2 /Metadata. extGStateCount holds /OCProperties
	 * for buildDocument and flags holds it for writeUpdatedPdf. In writeUpdatedPdf,
	 * annotationCount holds the old page tree number and lastObjNumber its new position. resources
	 * holds the annotation table.
	 */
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
		int pageNumber;
		int pageObjectNumber;
		int parentNumber;
		int resourcesNumber;
		int contentsOffset;
		int contentsLength;
		int thumbNumber;
		int groupNumber;
		int metadataNumber;
		int structParents;
        int parent;
	}

	/**
	 * A resource entry in an ObjectGroup. The loaders build it as StreamEntry(tag, number, null,
	 * name), so objectNumber holds the tag, gen the source object number and data the name bytes.
	 * The collect methods fill filter[0..length) with the object numbers the entry depends on.
	 * flags, endOffset, lastChar and altName receive font details that sameEntryFull compares, and
	 * matchEntries sets newObjectNumber.
	 */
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
				// The name is kept as bytes in the platform charset; the loaders compare entries
				// with new String(data).
				data = saved.getBytes();
			}
			flags = -1;
			endOffset = -1;
			lastChar = -1;
			compressed = false;
			entryIndex = -1;
			count = 0;
		}
        int type;
        int newObjectNumber;
        int refCount;
        int[] refs;
        byte[] name;
	}

	/**
	 * A list of StreamEntry values with count in use; when names are appended, the loaders replace
	 * entries with a larger array and keep count equal to its filled length.
	 */
	static class ObjectGroup
	{
		StreamEntry[] entries;
		int count;

      ObjectGroup()
      {
      }
	}

	/**
	 * Writes s in the platform charset, then CR LF, and returns the number of bytes written; for
	 * example, trailer gives 9.
	 */
	static int writeLine(String s, SNBD_PDFA_DOCSTREAM docStream) {
		byte[] byteArray = s.getBytes();
		docStream.getFh().writeFully(byteArray, 0, byteArray.length);
		docStream.getFh().writeShort((short) 3338); // CR LF
		return (byteArray.length + 2);
	}

	/**
	 * Writes the first len bytes of s and a line break. The return value is the character count of
	 * s plus two whatever len is, so callers pass the full length, as writeStreamStart does with
	 * the ten characters of >>, CR, LF and stream.
	 */
	static int writeLineN(String s, int len, SNBD_PDFA_DOCSTREAM docStream) {
		byte[] byteArray = s.getBytes();
		docStream.getFh().writeFully(byteArray, 0, len);
		docStream.getFh().writeShort((short) 3338);
		return (s.length() + 2);
	}

	/**
	 * Writes len bytes of buffer followed by CR LF and returns len + 2.
	 */
	static int writeBytesLine(byte[] buffer, int len, SNBD_PDFA_DOCSTREAM docStream) {
		docStream.getFh().writeFully(buffer, 0, len);
		docStream.getFh().writeShort((short) 3338);
		return (len + 2);
	}

	/**
	 * Same as writeBytesLine for a slice starting at off; writeRawStreamRange uses it to copy one
	 * entry out of a larger parser buffer.
	 */
	static int writeBytesRange(byte[] buffer, int off, int len, SNBD_PDFA_DOCSTREAM docStream) {
		docStream.getFh().writeFully(buffer, off, len);
		docStream.getFh().writeShort((short) 3338);
		return (len + 2);
	}

	/**
	 * Opens a dictionary with << and a space but no line break, so the keys that follow stay on
	 * the same line.
	 */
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

	/**
	 * Ends the stream dictionary and writes the stream keyword followed by CR LF, so the stream
	 * data written next starts on its own line, as PDF requires.
	 */
	static void writeStreamStart(SNBD_PDFA_DOCSTREAM docStream) {
		writeLineN(">>\r\nstream", 10, docStream);
	}

	static void writeDictEnd(SnbdFileio docStream) {
		byte[] byteArray = new String(">>\r\n").getBytes();
		docStream.writeFully(byteArray, 0, 4);
	}

	/**
	 * Closes a dictionary and its object with >>, CR LF, endobj and CR LF.
	 */
	static void writeDictEndObj(SNBD_PDFA_DOCSTREAM docStream) {
		byte[] buffer = ">>\r\nendobj".getBytes();
		writeBytesLine(buffer, 10, docStream);
	}

	static void writeDictEndObj(SnbdFileio fh) {
		byte[] byteArray = new String(">>\r\nendobj\r\n").getBytes();
		fh.writeFully(byteArray, 0, byteArray.length);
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

	/**
	 * Writes n 0 obj and CR LF for object number offset (always generation 0) and returns the
	 * result of writeFully; writeCatalog treats a negative value as a failure.
	 */
	static int writeObjHeader(SnbdFileio fh, int offset) {
		int status = 0;
		String line = new String(offset + " 0 obj\r\n");
		byte[] byteArray = line.getBytes();
		status = fh.writeFully(byteArray, 0, line.length());
		return (status);
	}

	/**
	 * Docstream form of the header. The writeLine result is discarded and 0 is returned in every
	 * case, so status checks on this form never fail.
	 */
	static int writeObjHeader(SNBD_PDFA_DOCSTREAM docStream, int offset) {
		String line = new String(offset + " 0 obj");
		int status = writeLine(line, docStream);
		status = 0;
		return (status);
	}

	/**
	 * Ends an object whose body may not end in a newline: CR LF, endobj, CR LF, ten bytes in all.
	 */
	static void writeEndObjCrlf(SnbdFileio fh) {
		byte[] byteArray = new String("\r\nendobj\r\n").getBytes();
		fh.writeFully(byteArray, 0, 10);
	}

	/**
	 * The leading CR LF keeps endobj off the last line of the copied body.
	 */
	static void writeEndObj(SNBD_PDFA_DOCSTREAM docStream) {
		writeLine("\r\nendobj", docStream);
	}

	static void writeEndObjKeyword(SNBD_PDFA_DOCSTREAM docStream) {
		writeLine("endobj", docStream);
	}

	static void writeStreamKeyword(SNBD_PDFA_DOCSTREAM docStream) {
		writeLine("\r\nstream", docStream);
	}

	/**
	 * Writes CR LF, endstream, CR LF, endobj and CR LF after stream data; the leading break is
	 * needed because the data may not end with one.
	 */
	static void writeEndStreamObj(SNBD_PDFA_DOCSTREAM docStream) {
		String text = "\r\nendstream\r\nendobj";
		writeLine(text, docStream);
	}

	/**
	 * The docstream form writes no trailing space, so callers that follow it with other text
	 * supply their own separator, as writeCatalogObject does with "Catalog ".
	 */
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

	/**
	 * Writes an indirect reference: " n 0 R " for an array element when name is null, or "/name n
	 * 0 R " as a dictionary entry; for example, Root and 7 give "/Root 7 0 R ". The surrounding
	 * spaces keep the number apart from the text written next to it.
	 */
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

	/**
	 * Form with a leading space, used by writeObjectBody so that the new number never runs into
	 * the copied byte before it; skipSlash does not change the output.
	 */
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

	/**
	 * Writes name exactly as given, so it must carry its own slash, as the names from
	 * parseNameList do; writeNamedResources uses it to print entries such as "/F1 12 0 R ".
	 */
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

	/**
	 * Writes %PDF-1.<version> and then a comment line of four bytes above 127, which by PDF
	 * convention tells readers that the file holds binary data; seven of the eight array bytes are
	 * written.
	 */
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

	/**
	 * Copies the catalog's /OCProperties value into the output through writeKeyRef and stores the
	 * number left in result[0] in extGStateCount, where writeCatalogObject emits it. The number
	 * stays 0, and the entry is left out, when writeKeyRef sets none. Returns whether the key was
	 * found.
	 */
	static boolean writeOcProperties(SNBD_PDFA_DOCSTREAM docStream, PDF_ObjectHolder holder, PdfContext ctx, AnnotationInfo annotInfo) throws IOException {
		boolean handled = false;
		byte[] value = null;
		PDF_KEY key = pdfparse.newPdfKey();
		int status = PDFCommon.parseObject(ctx, value, 0, ctx.root, "/OCProperties", key, true, 0);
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

	/**
	 * Writes the catalog as the next object. It takes holder.used as its number without adding
	 * base, so it assumes base 0, as in buildDocument. /PageLayout and /ViewerPreferences are
	 * copied as resolved text. /Metadata and /OCProperties are referenced only if writeMetadata
	 * and writeOcProperties wrote them earlier, and /Pages points at pagesRef.
	 */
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
		status = PDFCommon.parseObject(ctx, value, 0, ctx.root, "/PageLayout", key, true, 0);
		if (status >= 0) {
			String text = new String(key.data, 0, key.length);
			writeLine("/PageLayout " + text, docStream);
		}
		PDFCommon.pdfClearPdfKey(key);
		status = PDFCommon.parseObject(ctx, value, 0, ctx.root, "/ViewerPreferences", key, true, 0);
		if (status >= 0) {
			String text = new String(key.data, 0, key.length);
			writeLine("/ViewerPreferences " + text, docStream);
		}
		PDFCommon.pdfClearPdfKey(key);
		status = PDFCommon.parseObject(ctx, value, 0, ctx.root, "/Metadata", key, false, 0);
		// formCount2 is positive only if writeMetadata wrote a /Metadata stream earlier in this
		// output.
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
			// refline is 23 characters long, so depth is pu + 11, an offset inside the run of
			// blanks between /AcroForm and 0 R where a number can later be written over the
			// spaces.
			annotInfo.depth = pu + (refline.length() / 2);
			int size = refline.length();
			byte[] sbytes = refline.getBytes();
			docStream.getFh().writeFully(sbytes, 0, size);
		}
		PDFCommon.pdfFreePdfKey(key);
		writeDictEndObj(docStream);
		return 1;
	}

	/**
	 * When the catalog's /Metadata is an indirect reference that loadStream can read, copies the
	 * stream as a new uncompressed object with /Type/Metadata/Subtype/XML and the loaded length,
	 * and records its number in formCount2 for the catalog.
	 */
	static void writeMetadata(SNBD_PDFA_DOCSTREAM docStream, PDF_ObjectHolder holder, PdfContext ctx, AnnotationInfo annotInfo) throws IOException {
		PDF_KEY key = pdfparse.newPdfKey();
		byte[] value = null;
		int status = PDFCommon.parseObject(ctx, value, 0, ctx.root, "/Metadata", key, false, 0);
		if (status >= 0 && key.type == PDFCommon.KEY_REF) {
			int[] output = J2C.newIntArray(1);
			int[] extra = J2C.newIntArray(1);
			PdfStreamContents chunk = PDFCommon.loadStream(ctx, PDFCommon.parseInt(key.data, key.length, 0), null, output, extra);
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

	/**
	 * Writes /Metadata first and then the information dictionary in the next slot, and returns
	 * that slot's number. The number is also stored in formCount for the trailer, but holder.used
	 * is not advanced past it, so buildDocument advances used after the call. Title, Author and
	 * Subject are copied only when the source trailer has /Info.
	 */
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
		// Both dates come from one reading of the clock, so CreationDate and ModDate are equal.
		Date date = new Date();
		String pattern0 = "yyyyMMddHHmmss";
		DateFormat df = new SimpleDateFormat(pattern0);
		// The Z pattern prints the zone offset as a sign and four digits, such as +0530, which the
		// code below turns into the PDF form.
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
		// With line2 = +0530, len is 5: the loop copies +05, and the two quotes around the last
		// two digits complete +05'30', filling all seven chars of ncrd.
		ncrd[idx++] = '\'';
		ncrd[idx++] = creationDate[len - 2];
		ncrd[idx++] = creationDate[len - 1];
		ncrd[idx++] = '\'';
		// The value is D:, fourteen digits from year to second and the converted zone, inside
		// parentheses as a PDF string.
		line2 = "/CreationDate(D:" + line1 + new String(ncrd) + ")";
		String line3 = "/ModDate(D:" + line1 + new String(ncrd) + ")";
		writeLine(line2, docStream);
		writeLine(line3, docStream);
		// /Info is looked up in the source trailer; once found, its value is searched for the
		// three keys using the context's lookup mode.
		status = PDFCommon.parseObject(ctx, null, 0, ctx.trailer, "/Info", key, true, 0);
		if (status >= 0) {
			// Fixed creator and producer names are written only when the source has an information
			// dictionary.
			writeLine("/Creator(Examplesoft)", docStream);
			writeLine("/Producer(javaExamplesoft)", docStream);
			status = PDFCommon.parseObject(ctx, key.data, key.length, null, "/Title", tmpKey, true, ctx.lookupMode);
			// A status of exactly 0 means the key was found; its text is written between
			// parentheses as the parser returned it, and the key is cleared for the next lookup.
			if (status == 0) {
				String text = new String(tmpKey.data, 0, tmpKey.length);
				writeLine("/Title(" + text + ")", docStream);
				PDFCommon.pdfClearPdfKey(tmpKey);
			}
			status = PDFCommon.parseObject(ctx, key.data, key.length, null, "/Author", tmpKey, true, ctx.lookupMode);
			if (status == 0) {
				String text = new String(tmpKey.data, 0, tmpKey.length);
				writeLine("/Author(" + text + ")", docStream);
				PDFCommon.pdfClearPdfKey(tmpKey);
			}
			status = PDFCommon.parseObject(ctx, key.data, key.length, null, "/Subject", tmpKey, true, ctx.lookupMode);
			if (status == 0) {
				String text = new String(tmpKey.data, 0, tmpKey.length);
				writeLine("/Subject(" + text + ")", docStream);
				PDFCommon.pdfClearPdfKey(tmpKey);
			}
		}
		PDFCommon.pdfFreePdfKey(key);
		PDFCommon.pdfFreePdfKey(tmpKey);
		writeDictEndObj(docStream);
		return (objectNumber);
	}

	/**
	 * Writes data as the whole body of a new object numbered used + base, with no stream wrapper,
	 * then advances used. When length is not positive nothing is written and used stays where it
	 * is. Callers set objects[used].objectNumber first, because the slot is taken here. Returns 0
	 * in every case.
	 */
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

	/**
	 * Same as writeRawStreamAt for the slice of data starting at startOffset, used to copy one
	 * entry out of a parser buffer.
	 */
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

	/**
	 * Writes a stream object that has no references as number used + base. writeFlateStream
	 * rewrites the dictionary text in data[0..length) without /Filter and /Length and compresses
	 * the stream bytes under a new /FlateDecode filter. writeFlateStream also advances
	 * holder.used, so this method does not.
	 */
	static int writeStreamData(SNBD_PDFA_DOCSTREAM docStream, PDF_ObjectHolder holder, byte[] data, int length, PdfStreamContents stream) throws IOException {
		int status = 0;
		if (length > 0) {
			String text = new String(data, 0, length);
			holder.objects[holder.used].offset = pdfparse.img_seek_mem(docStream.getFh(), 0, 1);
			status = writeObjHeader(docStream, holder.used + holder.base);
			Snowbnd dib = null;
			// An image stream is first decoded into a bitmap; on success the raw bitmap bytes,
			// biSizeImage of them, replace the stream data before compression. If decoding fails,
			// the original stream is compressed as it is.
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

	/**
	 * Copies a stream object that holds references. Each object named by an "n g R" in its decoded
	 * data, up to refCount of them, is written first. The stream object is then written with its
	 * dictionary tokens renumbered and its data recompressed. Returns 0.
	 */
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
		// The search runs over the decoded data and stops once refCount references have been
		// found.
		int pos = PDFCommon.findKeywordAtDepth(stream.decodedData, stream.dataLength, 0, " R", false);
		while (pos > 0 && pos < stream.dataLength && total < refCount) {
			int endToken = pos;
			pos--;
			// step back over the generation and object numbers of "n g R"
			if (!PDFCommon.isPdfWhitespace(stream.decodedData[pos])) {
				while (pos > 0 && !PDFCommon.isPdfWhitespace(stream.decodedData[pos])) {
					pos--;
				}
			}
			while (pos > 0 && PDFCommon.isPdfWhitespace(stream.decodedData[pos])) {
				pos--;
			}
			while (pos > 0 && !PDFCommon.isPdfWhitespace(stream.decodedData[pos])) {
				pos--;
			}
			while (pos > 0 && PDFCommon.isPdfWhitespace(stream.decodedData[pos])) {
				pos--;
			}
			// The backward walk leaves pos at or just before the object number token. The parsed
			// number is kept, and endPositions records the offset just past the R.
			pos++;
			if (startPositions[total] == -1) {
				startPositions[total] = pos;
			}
			int objNumber = PDFCommon.parseInt(stream.decodedData, stream.dataLength, pos);
			if (status == 0) {
				objectNumbers[total] = objNumber;
			}
			endPositions[total++] = endToken + 2;
			pos = PDFCommon.findKeywordAtDepth(stream.decodedData, stream.dataLength, endToken + 2, " R", false);
		}
		ObjectTable table = null;
		index = total - 1;
		// Writes the referenced objects last first, each through writeObjectByNumber. After each
		// one offsets[0] is reset to used + base, so it ends holding the number that the stream
		// object is about to take.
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
		// The stream object takes the next slot; its position and source number are stored before
		// the header so that the xref lists it.
		holder.objects[holder.used].offset = pdfparse.img_seek_mem(docStream.getFh(), 0, 1);
		holder.objects[holder.used].objectNumber = streamObj;
		status = writeObjHeader(docStream, holder.used + holder.base);
		holder.used++;
		// writeContentTokens copies the dictionary with each reference replaced, in the order
		// found, by the result stored for it. writeFlateStream then adds /Filter, /Length and the
		// compressed data without opening another dictionary, because pageDict is false.
		writeContentTokens(docStream, streamObj, stream.decodedData, stream.dataLength, startPositions, writeResults);
		writeFlateStream(docStream, stream, holder, false, null, 0);
		writeEndStreamObj(docStream);
		return 0;
	}

	/**
	 * Returns the slot whose source object number equals number, or -1. The result is a slot
	 * index, which equals the output number only while base is 0.
	 */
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

	/**
	 * Writes streamOffset into the space reserved for a related entry. The entry's length names
	 * the reserved number, the loop finds the popup entry whose offset equals it, and if that
	 * entry still has a reserved position in flags the reference is written there. Nothing happens
	 * when length is negative.
	 */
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
			// Clearing flags makes sure the reserved position is written only once.
			table.entries[idx].flags = 0;
		}
	}

    /**
     * Copies a dictionary to the output, writing the objects of its indirect
     * references first and replacing each reference with the new object number.
     */
    static int writeIndirectArray(SNBD_PDFA_DOCSTREAM docstream, PdfContext p, int cElems, PDF_ObjectHolder pOHolds, int nObj, byte[] strbuff, int strlen, int[] indices, ObjectTable objData, int lev2ind)
            throws IOException
    {
        int found = 0;
        int xObj = 0;
        // Annotation mode: when an ObjectTable is given, references under certain keys are
        // replaced by numbers from the table instead of being written first.
        byte appendNO = (objData != null) ? (byte) 1 : 0;
        int nIndCount = 0;
        // Only references inside the leading value are renumbered. len is where that value ends,
        // so bytes after it, such as stream data, are copied unchanged.
        int len = findValueEnd(strbuff, strlen);
        // streamFlag is set when the page's resources come from a located object (id above 0); in
        // that case a reference under a key starting with /Pg is not written first.
        int streamFlag = (p.resources == null) ? 0 : (p.resources.id > 0) ? 1 : 0;
        // A stream whose keyword follows the dictionary within two bytes is handed to
        // writeContentRefs instead, which rewrites its dictionary tokens and recompresses its
        // data.
        if (p.streamMode == 1 && len < strlen &&
            ((0 == PDFCommon.compareStringLength(strbuff, len, 6, "stream")) ||
              (0 == PDFCommon.compareStringLength(strbuff, len + 1, 6, "stream")) ||
              (0 == PDFCommon.compareStringLength(strbuff, len + 2, 6, "stream"))))
        {
            PdfStreamContents se = PDFCommon.loadStream(p, nObj, null, new int[1], new int[1]);
            writeContentRefs(docstream, p, pOHolds, se, nObj, indices, cElems);
            return 0;
        }

        // Per-reference arrays in which -1 means unset: iIndices holds the source object to write
        // first, lIndex where the reference starts in strbuff, lObj_rep the offset just past its
        // R, and lObj_Table the number to write in its place.
        int[] iIndices = new int[cElems];
        int[] lIndex = new int[cElems];
        int[] lObj_rep = new int[cElems];
        int[] lObj_Table = new int[cElems];

        int i = 0;
        for (i = 0; i < cElems; i++) {
            lObj_Table[i] = -1;
            lObj_rep[i] = -1;
            lIndex[i] = -1;
            iIndices[i] = -1;
        }

        i = PDFCommon.findKeywordAtDepth(strbuff, strlen, 0, " R", false);
        int indirectIndex = 0;
        int j;
        while (i > 0 && i < len) {
            j = i;
            // step back over the generation and the object number before " R"
            i--;
            // Walks back from " R" past any non-digits, the generation digits, the spaces between,
            // and the object number digits, leaving i one byte before the object number. For /F 12
            // 0 R, i ends on the space after F.
            if (PDFCommon.isDigit(strbuff[i]) == false) {
                while (i >= 0 && PDFCommon.isDigit(strbuff[i]) == false) {
                    i--;
                }
            }

            while (i >= 0 && PDFCommon.isDigit(strbuff[i]) == true) {
                i--;
            }

            while (i >= 0 && PDFCommon.isDigit(strbuff[i]) == false) {
                i--;
            }

            while (i >= 0 && PDFCommon.isDigit(strbuff[i]) == true) {
                i--;
            }

            // Looks back from the reference to the nearest slash before any < and checks the key's
            // first bytes. A reference under /A followed by a space, /Ac, /P followed by a space,
            // /Pag or /Par is not written first. /Ac and /P take freeHead, /Par takes -2, and /Po
            // takes entryCount. Any other key ends the search with no change.
            if (appendNO != 0) {
                int n = 0;
                xObj = 0;
                // look back for the key that holds this reference
                for (int k = i; k >= 0 && strbuff[k] != 60; k--) {
                    if (strbuff[k] == 47) {
                        switch (strbuff[(k + 1)]) {
                            case 65:
                                if (strbuff[(k + 2)] == 32) {
                                    xObj = 1;
                                } else if (strbuff[(k + 2)] == 99) {
                                    lIndex[indirectIndex] = i;
                                    lObj_Table[indirectIndex] = objData.freeHead;
                                    xObj = 1;
                                }
                                n = 1;
                                break;
                            case 80:
                                if (strbuff[(k + 2)] == 32) {
                                    lIndex[indirectIndex] = i;
                                    lObj_Table[indirectIndex] = objData.freeHead;
                                    xObj = 1;
                                } else if (strbuff[(k + 2)] == 97) {
                                    if (strbuff[(k + 3)] == 103) {
                                        lIndex[indirectIndex] = i;
                                        xObj = 1;
                                    } else if (strbuff[(k + 3)] == 114) {
                                        lIndex[indirectIndex] = i;
                                        lObj_Table[indirectIndex] = -2;
                                        xObj = 1;
                                    }
                                } else if (strbuff[(k + 2)] == 111) {
                                    lIndex[indirectIndex] = i;
                                    lObj_Table[indirectIndex] = objData.entryCount;
                                }
                                n = 1;
                                break;
                            default:
                                n = 1;
                        }
                    }

                    if (n != 0) {
                        break;
                    }
                }
            } else if (streamFlag != 0) {
                // Without a table but with located page resources, only a reference under a key
                // starting with /Pg is kept from being written first.
                xObj = 0;
                for (int k = i; k >= 0 && strbuff[k] != 60; k--) {
                    if (strbuff[k] == 47) {
                        if (strbuff[(k + 1)] == 80 && strbuff[(k + 2)] == 103) {
                            lIndex[indirectIndex] = i;
                            lObj_Table[indirectIndex] = -1;
                            xObj = 1;
                        }

                        break;
                    }
                }
            }

            // i now points at the object number; a reference with no recorded start gets this
            // position.
            i++;
            if (lIndex[indirectIndex] == -1) {
                lIndex[indirectIndex] = i;
            }

            // Only references that were not marked above become objects to write first.
            int i2 = PDFCommon.parseInt(strbuff, strlen, i);
            if (xObj == 0) {
                iIndices[indirectIndex] = i2;
            }

            // The next search resumes just past this reference's R.
            lObj_rep[indirectIndex++] = j + 2;
            i = PDFCommon.findKeywordAtDepth(strbuff, strlen, j + 2, " R", false);
        }

        // References are written last first. When a table is given, only references to the table's
        // first annotation or to its alternate number pass the table and their index along.
        for (i = indirectIndex - 1; i >= 0; i--) {
            if (iIndices[i] != -1) {
                if (objData == null) {
                    lObj_Table[i] = writeObjectByNumber(docstream, p, iIndices[i], pOHolds, (i == 0) ? indices : null, false, null, -1);
                } else if (iIndices[i] == objData.entries[0].objectNumber || iIndices[i] == objData.entries[0].altObjectNumber) {
                    lObj_Table[i] = writeObjectByNumber(docstream, p, iIndices[i], pOHolds, (i == 0) ? indices : null, false, objData, i);
                } else {
                    lObj_Table[i] = writeObjectByNumber(docstream, p, iIndices[i], pOHolds, (i == 0) ? indices : null, false, null, 0);
                }
            }

            // indices[0] is reset to used + base after each write, so it ends holding the number
            // that the referring object is about to take.
            if (indices != null) {
                indices[0] = pOHolds.used + pOHolds.base;
            }
        }


        // The referring object takes the next slot, and base is added to form its number.
        pOHolds.objects[pOHolds.used].offset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);

        pOHolds.objects[pOHolds.used].objectNumber = nObj;
        writeObjHeader(docstream, pOHolds.used + pOHolds.base);
        pOHolds.used++;
        // Copies the bytes before the first reference; lIndex[0] is the reference's start, or the
        // earlier position recorded for a keyed reference.
        docstream.getFh().writeFully(strbuff, 0, lIndex[0]);
        // Writes each replacement: the new number when it is positive, twelve reserved blanks for
        // a deferred table entry, x and freeHead for -2, or freeHead otherwise. The bytes between
        // this reference and the next are then copied.
        for (i = 0; i < indirectIndex; i++) {
            if (lObj_Table[i] > 0) {
                writeNamedRef(docstream, null, lObj_Table[i]);
            } else if (objData != null && objData.entries != null && objData.entries[lev2ind].deferred == true) {
                // leave room for the reference and remember where it goes
                objData.entries[lev2ind].patchOffset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
                // Twelve blanks leave room for a reference with up to six digits, such as " 123456
                // 0 R ", when the slot is patched.
                docstream.getFh().writeFully("            ".getBytes(), 0, 12);
            } else if (lObj_Table[i] == -2) {
                docstream.getFh().writeFully("x ".getBytes(), 0, 2);
                writeNamedRef(docstream, null, objData.freeHead);
            } else {
                writeNamedRef(docstream, null, objData.freeHead);
            }

            if ((i + 1 < indirectIndex) && (lIndex[(i + 1)] - lObj_rep[i] > 0)) {
                docstream.getFh().writeFully(strbuff, lObj_rep[i], lIndex[(i + 1)] - lObj_rep[i]);
            }
        }

        // i equals indirectIndex here, so this copies everything after the last reference up to
        // strlen, including any stream data.
        docstream.getFh().writeFully(strbuff, lObj_rep[(i - 1)], strlen - lObj_rep[(i - 1)]);

        writeEndObj(docstream);
        // For a table entry that is not deferred, this object's number, now in indices[0], is
        // written into the position reserved by the related popup entry.
        if (objData != null && objData.entries[lev2ind].deferred == false && indices != null) {
        	patchStreamLength(docstream, objData, lev2ind, indices[0]);
        }

        return 1;
    }

    /**
     * Writes the named entry of the /Properties resource and the objects it refers to.
     *
     * @return the number of objects held, or -1 if rc is not 7
     */
    static int writePropertyObjects(SNBD_PDFA_DOCSTREAM docstream, PdfContext p, String lpszName, int rc, PDF_ObjectHolder pOHolds, int[] indices)
            throws IOException {
        int cElems = 0;
        byte[] strbuff;
        int len;
        GlyphState pdfkeyProps;
        GlyphState se;
        int lDstSize = 0;
        // Only the /Properties category (rc 7) is handled; the entry named lpszName is looked up
        // in the page's /Properties dictionary.
        if (rc == 7) {
            pdfkeyProps = PDFCommon.resolveNamedObject(p, "/Properties", p.resources);
            se = PDFCommon.lookupEntry(p, lpszName.getBytes(), pdfkeyProps);
            pdfkeyProps.next();
            // When the entry has no inline data, its value is read from the source file at se.id,
            // up to 2000 bytes, and cut where the first value ends. With inline data, se.other
            // bytes are copied from se.data starting at se.id.
            if (se.data == null) {
                lDstSize = 2000;
                pdfparse.img_seek_mem(p.input, se.id, 0);
                strbuff = new byte[lDstSize];
                int read = pdfparse.img_read_mem_ofs(p.input, strbuff, 0, lDstSize);
                len = findValueEnd(strbuff, read);
            } else {
                strbuff = new byte[se.other];
                J2C.arraycopy(se.data, se.id, strbuff, 0, lDstSize = se.other);
                len = lDstSize;
            }

            // A value with no reference becomes an object by itself and indices[0] receives its
            // number; otherwise its references are counted and the value is copied with renumbered
            // references.
            int refPos = PDFCommon.findKeywordAtDepth(strbuff, len, 0, " R", false);
            if (refPos < 0) {
                if (indices != null) {
                    indices[0] = pOHolds.used + pOHolds.base;
                }

                pOHolds.objects[pOHolds.used].objectNumber = -1;
                writeRawStreamAt(docstream, strbuff, len, pOHolds);
            } else {
                while (refPos > 0 && refPos < len) {
                    cElems++;
                    refPos++;
                    refPos = PDFCommon.findKeywordAtDepth(strbuff, len, refPos, " R", false);
                }

                if (cElems > 0) {
                    writeIndirectArray(docstream, p, cElems, pOHolds, -1, strbuff, len, indices, null, -1);
                }
            }

            if (se.data == null) {
                J2C.pdfFree(strbuff);
            }

            se.next();
            // Returns the slot count after writing, not an object number.
            return pOHolds.used;
        } else {
            return -1;
        }
    }

    /**
     * Writes a key's value as a new object when it holds no indirect reference.
     *
     * @return the index of the last object written
     */
    static int writeKeyObject(SNBD_PDFA_DOCSTREAM docstream, PdfContext p, PDF_KEY userkey, PDF_ObjectHolder pOHolds, int[] startingIndex, boolean bGetObjects)
            throws IOException {
        // -11 is the result the code takes to mean that no reference was found. Only such a value
        // is written, with startingIndex receiving its number; a value that holds references
        // writes nothing.
        if (PDFCommon.findKeywordAtDepth(userkey.data, userkey.length, 0, " R", false) == -11) {
            if (startingIndex != null) {
                startingIndex[0] = pOHolds.used + pOHolds.base;
            }

            pOHolds.objects[pOHolds.used].objectNumber = -1;
            writeRawStreamAt(docstream, userkey.data, userkey.length, pOHolds);
        }

        // Returns the number of the last object written, which is the new object when one was
        // written.
        return (pOHolds.used + pOHolds.base - 1);
    }

    /**
     * Writes an object of the source document, unless it was written already,
     * together with the objects it refers to.
     *
     * @return the index of the object in the output
     */
    static int writeObjectByNumber(SNBD_PDFA_DOCSTREAM docstream, PdfContext p, int onum, PDF_ObjectHolder pOHolds, int[] startingIndex, boolean load_stream, ObjectTable objData, int level2)
            throws IOException {
        int cElems = 0;
        int strlen;
        PDF_KEY pdfkeyContents;
        PdfStreamContents se = null;
        int startpos = 0;
        PDF_KEY pdfkeyAllReturns;
        int[] index = new int[1];
        boolean[] inStream = new boolean[1];
        boolean b = (objData != null);
        // Unless load_stream is set, an object already in the holder is not written again; its
        // slot index is returned and also stored in startingIndex.
        if (!load_stream) {
            if ((startpos = findObjectIndex(onum, pOHolds)) >= 0) {
                if (startingIndex != null) {
                    startingIndex[0] = startpos;
                }

                return startpos;
            }
        }

        pdfkeyAllReturns = pdfparse.newPdfKey();
        pdfkeyContents = pdfparse.newPdfKey();
        // Reads at most 2000 bytes of the object. resolveStreamEnd reads it again with more room
        // when /Length is larger, and returns where the copied text ends.
        if ((strlen = PDFCommon.readObject(p, (PdfDictContext)null, onum, pdfkeyContents, 2000)) < 0) {
            strlen = -1;
        }

        startpos = resolveStreamEnd(p, onum, pdfkeyContents, index, inStream);
        // In stream mode the stream data is loaded, so that a stream without references can be
        // recompressed by writeStreamData.
        if (inStream[0] && (p.streamMode == 1) && (p.streamMode == 1) && (onum > 0)) {
            GlyphState sRet = null;
            int[] lSrcStart = new int[1];
            int[] i = new int[1];
            se = PDFCommon.loadStream(p, onum, sRet, i, lSrcStart);
            J2C.pdfFree(i);
            J2C.pdfFree(lSrcStart);
        }

        int len;
        // For a stream, only its dictionary, up to the stream keyword at index[0], is searched for
        // references.
        if (inStream[0]) {
            len = PDFCommon.findKeywordAtDepth(pdfkeyContents.data, index[0], 0, " R", false);
        } else {
            len = PDFCommon.findKeywordAtDepth(pdfkeyContents.data, pdfkeyContents.length, 0, " R", false);
        }

        // With no references, the object is written as it is: through writeStreamData for a stream
        // in stream mode, otherwise as raw text up to the end found above. startingIndex receives
        // its slot.
        if (len == -11) {
            if (startingIndex != null) {
                startingIndex[0] = pOHolds.used;
            }

            pOHolds.objects[pOHolds.used].objectNumber = onum;
            if (p.streamMode == 1 && inStream[0]) {
                writeStreamData(docstream, pOHolds, pdfkeyContents.data, index[0], se);
            } else {
                writeRawStreamAt(docstream, pdfkeyContents.data, startpos, pOHolds);
            }

            PDFCommon.pdfFreePdfKey(pdfkeyAllReturns);
            PDFCommon.pdfFreePdfKey(pdfkeyContents);
            return (pOHolds.used + pOHolds.base - 1);
        }

        // With references, writeIndirectArray writes the referenced objects first and then this
        // one.
        cElems = countReferences(pdfkeyContents.data, pdfkeyContents.length, len, b);

        if (cElems > 0) {
            writeIndirectArray(docstream, p, cElems, pOHolds, onum, pdfkeyContents.data, pdfkeyContents.length, startingIndex, objData, level2);
        }

        if (se != null) {
            J2C.pdfFree(se.data);
            J2C.pdfFree(se);
        }

        PDFCommon.pdfFreePdfKey(pdfkeyAllReturns);
        PDFCommon.pdfFreePdfKey(pdfkeyContents);
        // The referenced objects are written before this one, so used + base - 1 is this object's
        // number.
        return (pOHolds.used + pOHolds.base - 1);
    }

    /**
     * Writes a key's value as a new object, with the objects it refers to.
     *
     * @return the index of the last object written
     */
    static int writeKeyRef(SNBD_PDFA_DOCSTREAM docstream, PdfContext p, PDF_KEY szKey, PDF_ObjectHolder pOHolds, int[] indices)
            throws IOException {
        int cElems = 0;
        int i = PDFCommon.findKeywordAtDepth(szKey.data, szKey.length, 0, " R", false);
        // A value with no reference becomes a new object and indices[0] receives its slot;
        // otherwise the value is copied with renumbered references through writeIndirectArray.
        if (i == -11) {
            if (indices != null) {
                indices[0] = pOHolds.used;
            }

            pOHolds.objects[pOHolds.used].objectNumber = 0;
            writeRawStreamAt(docstream, szKey.data, szKey.length, pOHolds);
        } else {
            cElems = countReferences(szKey.data, szKey.length, i, false);

            if (cElems > 0) {
                writeIndirectArray(docstream, p, cElems, pOHolds, -1, szKey.data, szKey.length, indices, null, -1);
            } else {
                writeEndObj(docstream);
            }
        }

        // Returns used - 1, the slot of the last object written; this equals its number only when
        // base is 0.
        return (pOHolds.used - 1);
    }

    /**
     * Counts the indirect references in the outermost dictionary of a buffer.
     *
     * @return the count, at least 1
     */
    static int countRefs(GlyphState se) {
        int cElems = 0;
        int depth = 0;
        int i;

        // Finds the end of the outermost << >> that starts at se.id: depth rises at each << and
        // falls at each >>, and the scan stops when depth returns to 0.
        for (i = se.id; i < (se.id + se.other); i++) {
            if ((se.data[i] == 60) && (se.data[(i + 1)] == 60)) {
                depth++;
            }

            if (se.data[i] == 62) {

                if (se.data[(i + 1)] == 62) {
                    depth--;
                    if (depth == 0) {
                        break;
                    }
                }
            }
        }

        int len = i - se.id;
        i = 1;
        while ((i > 0) && (i < len)) {
            i = PDFCommon.findKeywordAtDepth(se.data, len, (i + se.id), " R", false);
            if (i > 0) {
                cElems++;
                i++;
                i = PDFCommon.findKeywordAtDepth(se.data, len, (i + se.id), " R", false);
            }
        }

        // The result is at least 1, so a buffer without references still counts as one object.
        return cElems == 0 ? 1 : cElems;
    }

    /**
     * Counts the objects reachable from an object through its indirect references,
     * recording each object number visited in the counter.
     *
     * @return the number of objects found, 0 if the object was visited already
     */
    static int writeObjectTree(PdfContext p, PDF_ObjectHolder pOHolds, GlyphState se, PDF_ObjectCounter pOCounter, int startingIndex, boolean onlyGetRefs, boolean ignoreUntil, boolean checkOps)
            throws IOException {
        int cElems = 0;
        int strlen;
        PDF_KEY pdfkeyAllReturns;
        PDF_KEY pdfkeyContents;
        int total = 1;
        int foundOperator = 0;
        int bufflen = 400;
        // streamBuff marks an in-memory buffer; when one is given, the object number comes from
        // se.tag instead of startingIndex.
        int streamBuff = (se == null) ? 0 : (se.alloc == true) ? 1 : 0;
        startingIndex = (se != null) ? se.tag : startingIndex;
        // An object already visited counts 0, so objects shared by several calls using the same
        // pOCounter are counted once.
        for (int i = 0; i < pOCounter.count; i++) {
            if (pOCounter.offsets[i] == startingIndex) {
                return 0;
            }
        }

        // Only the first 1000 visited objects are recorded; once the set is full, every call
        // returns 0.
        if (pOCounter.count < 1000) {
            pOCounter.offsets[pOCounter.count++] = startingIndex;
            // An object with no number but a buffer in memory is counted by its references alone.
            if ((startingIndex < 0) && (se.alloc == true)) {
                return countRefs(se);
            } else {
                pdfkeyAllReturns = pdfparse.newPdfKey();
                pdfkeyContents = pdfparse.newPdfKey();

                // Read size: the buffer's own length, bufferSize when onlyGetRefs is set, else 400
                // bytes.
                if (streamBuff != 0) {
                    bufflen = se.other;
                } else if (onlyGetRefs) {
                    bufflen = bufferSize;
                }

                // An object that cannot be read counts 0.
                if ((strlen = PDFCommon.readObject(p, (PdfDictContext)null, startingIndex, pdfkeyAllReturns, bufflen)) < 0) {
                    return 0;
                }

                // end the object at its stream data, or else at "endobj"
                strlen = PDFCommon.findKeywordAtDepth(pdfkeyAllReturns.data, pdfkeyAllReturns.length, 0, "stream", true);
                if (strlen > 0) {
                    pdfkeyAllReturns.length = strlen;
                }

                // When the read was cut short and holds no stream keyword, the object ends at
                // endobj. If endobj is missing, the object is read again with its /Length value as
                // the size, and it counts 1 if no end is found even then.
                if (pdfkeyAllReturns.complete == false && strlen < 0) {
                    strlen = PDFCommon.findKeywordSkippingComments(pdfkeyAllReturns.data, pdfkeyAllReturns.length, 0, "endobj");
                    if (strlen < 0) {
                        int i = 0;
                        strlen = PDFCommon.findKeywordAtDepth(pdfkeyAllReturns.data, pdfkeyAllReturns.length, 0, "Length", true);
                        if (strlen > 0) {
                            // strlen + 7 skips the six letters of Length and the space after them.
                            i = PDFCommon.parseInt(pdfkeyAllReturns.data, pdfkeyAllReturns.length, strlen + 7);
                        }

                        if (i > 0) {
                            PDFCommon.pdfClearPdfKey(pdfkeyAllReturns);
                            PDFCommon.readObject(p, (PdfDictContext)null, startingIndex, pdfkeyAllReturns, i);
                            if (PDFCommon.findKeywordSkippingComments(pdfkeyAllReturns.data, pdfkeyAllReturns.length, 0, "endobj") < 0) {
                                strlen = PDFCommon.findKeywordSkippingComments(pdfkeyAllReturns.data, pdfkeyAllReturns.length, 0, "endobj");
                                if (strlen > 0) {
                                    pdfkeyAllReturns.length = strlen;
                                } else {
                                    PDFCommon.pdfFreePdfKey(pdfkeyContents);
                                    PDFCommon.pdfFreePdfKey(pdfkeyAllReturns);
                                    return 1;
                                }
                            }
                        }
                    } else {
                        pdfkeyAllReturns.length = strlen;
                    }
                }


                // An object with no reference counts as itself alone, 1.
                strlen = PDFCommon.findKeywordAtDepth(pdfkeyAllReturns.data, pdfkeyAllReturns.length, 0, " R", false);
                if (strlen == -11) {
                    PDFCommon.pdfFreePdfKey(pdfkeyContents);
                    PDFCommon.pdfFreePdfKey(pdfkeyAllReturns);
                    return 1;
                }

                // The first pass only counts the references, so that the array of numbers can be
                // sized.
                while (strlen > 0 && strlen < pdfkeyAllReturns.length) {
                    cElems++;
                    strlen++;
                    strlen = PDFCommon.findKeywordAtDepth(pdfkeyAllReturns.data, pdfkeyAllReturns.length, strlen, " R", false);
                }

                if (cElems > 0) {
                    int[] indices = new int[cElems];
                    bufflen = PDFCommon.findKeywordAtDepth(pdfkeyAllReturns.data, pdfkeyAllReturns.length, 0, " R", false);
                    int i = 0;
                    while (bufflen > 0 && bufflen < pdfkeyAllReturns.length) {
                        // step back over the generation and the object number before " R"
                        bufflen--;
                        while (bufflen > 0 && PDFCommon.isDigit(pdfkeyAllReturns.data[bufflen]) == true) {
                            bufflen--;
                        }

                        while (bufflen > 0 && PDFCommon.isDigit(pdfkeyAllReturns.data[bufflen]) == false) {
                            bufflen--;
                        }

                        while (bufflen > 0 && PDFCommon.isDigit(pdfkeyAllReturns.data[bufflen]) == true) {
                            bufflen--;
                        }

                        int objNum = PDFCommon.parseInt(pdfkeyAllReturns.data, pdfkeyAllReturns.length, bufflen);

                        // With checkOps, a reference under /A or /P followed by a space, under
                        // /Pa, or under /Pop sets foundOperator, and such references are not
                        // followed.
                        if (checkOps == true) {
                            foundOperator = 0;
                            int localKeyIndex = bufflen;
                            int k = bufflen;
                            // look back for the key that holds this reference
                            while (k >= 0 && pdfkeyAllReturns.data[k] != 60) {
                                if (pdfkeyAllReturns.data[k] != 47) {
                                    k--;
                                    continue;
                                }

                                switch (pdfkeyAllReturns.data[k + 1]) {
                                    case 65:
                                        if (pdfkeyAllReturns.data[k + 2] == 32) {
                                            foundOperator = 1;
                                            localKeyIndex += 2;
                                        }
                                        break;
                                    case 80:
                                        if (pdfkeyAllReturns.data[k + 2] == 32) {
                                            foundOperator = 1;
                                            localKeyIndex += 2;
                                        } else if (pdfkeyAllReturns.data[k + 2] == 97) {
                                            foundOperator = 1;
                                            localKeyIndex += 6;
                                        } else if (pdfkeyAllReturns.data[k + 2] == 111 && pdfkeyAllReturns.data[k + 3] == 112) {
                                            foundOperator = 1;
                                            localKeyIndex += 5;
                                        }

                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }

                            bufflen = localKeyIndex;
                        }

                        bufflen++;
                        // A reference is followed only if it is not under a skipped key and the
                        // object is not already written, listed or visited.
                        if ((foundOperator == 0) && isUnwritten(objNum, pOHolds, pOCounter, indices, i)) {
                            indices[i++] = objNum;
                        }

                        // Moves to the R of this reference, so that the next search starts after
                        // it.
                        while (bufflen < pdfkeyAllReturns.length && pdfkeyAllReturns.data[bufflen] != 82) {
                            bufflen++;
                        }

                        bufflen = PDFCommon.findKeywordAtDepth(pdfkeyAllReturns.data, pdfkeyAllReturns.length, bufflen, " R", false);
                    }

                    // Each listed object is counted recursively, last first and without the key
                    // check; total started at 1 for this object.
                    for (i = i - 1; i >= 0; i--) {
                        total += writeObjectTree(p, pOHolds, (GlyphState) null, pOCounter, indices[i], onlyGetRefs, false, false);
                    }
                }

                PDFCommon.pdfFreePdfKey(pdfkeyContents);
                PDFCommon.pdfFreePdfKey(pdfkeyAllReturns);
                return total;
            }
        }

        return 0;
    }

    /**
     * Tells whether an object number is neither written, nor listed, nor visited yet.
     */
    static boolean isUnwritten(int objNum, PDF_ObjectHolder pOHolds, PDF_ObjectCounter pOCounter, int[] rIndex, int activeRefs) {
        int i = 0;
        for (i = 0; i < pOHolds.used; i++) {
            if (pOHolds.objects[i].objectNumber == objNum) {
                return false;
            }
        }

        for (i = 0; i < activeRefs; i++) {
            if (rIndex[i] == objNum) {
                return false;
            }
        }

        for (i = 0; i < pOCounter.count; i++) {
            if (pOCounter.offsets[i] == objNum) {
                return false;
            }
        }

        return true;
    }


    /**
     * Writes the objects of the resource items.
     */
    static void writeResourceItems(SNBD_PDFA_DOCSTREAM docstream, PdfContext p, PDF_ObjectHolder pOHolds, ArrayList<PDF_ResourceItem> resourceTable)
            throws IOException {

        if (resourceTable == null) {
            return;
        }

        int[] indices = new int[1];
        for (PDF_ResourceItem item : resourceTable) {
            // The output position is stored in the item and in the next slot before
            // writeObjectByNumber writes there. firstIndex first gets the predicted number and
            // then the number reported in indices[0].
            item.endOffset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
            pOHolds.objects[pOHolds.used].offset = item.endOffset;
            pOHolds.objects[pOHolds.used].objectNumber = item.objectNumber;
            item.firstIndex = pOHolds.used + pOHolds.base;
            // load_stream is false, so a resource object already written for another item is
            // reused rather than copied again.
            writeObjectByNumber(docstream, p, item.objectNumber, pOHolds, indices, false, null, -1);
            item.firstIndex = indices[0];
            if (pOHolds.used > pOHolds.objectCount) {
                pOHolds.objectCount++;
            }
        }
    }

    /**
     * Writes the resource items; an item without an object number is copied
     * from its position in the source file.
     */
    static void writeResourceItemsWithData(SNBD_PDFA_DOCSTREAM docstream, PdfContext p, PDF_ObjectHolder pOHolds, ArrayList<PDF_ResourceItem> resourceTable)
            throws IOException {
        int[] indices = new int[1];
        int read = 0;
        byte[] buff = new byte[2000];
        if (resourceTable == null) {
            return;
        }

        for (PDF_ResourceItem item : resourceTable) {
            pOHolds.objects[pOHolds.used].offset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
            // An item with a negative object number has its dictionary copied raw from source
            // position item.generation: 2000 bytes are read and cut one byte past the end that
            // findDictionaryEnd reports.
            if (item.objectNumber < 0) {
                int[] dContent = new int[1];
                pdfparse.img_seek_mem(p.input, item.generation, 0);
                read = pdfparse.img_read_mem_ofs(p.input, buff, 0, 2000);
                PDFCommon.findDictionaryEnd(buff, read, 0, dContent);
                item.firstIndex = pOHolds.used + pOHolds.base;
                writeRawStreamAt(docstream, buff, 1 + dContent[0], pOHolds);
            } else {
                // load_stream is true, so the object is written even if an object with the same
                // source number was written before.
                writeObjectByNumber(docstream, p, item.objectNumber, pOHolds, indices, true, null, -1);
                item.firstIndex = indices[0];
            }
        }
    }

	// Write color spaces to PDF file
	static void writeColorSpaces(SNBD_PDFA_DOCSTREAM fh, PdfContext context, PDF_ObjectHolder objectHolder, ArrayList<PDF_ResourceItem> colorSpaceList) throws IOException
	{
		if (colorSpaceList == null)
		{
			return;
		}

		int[] outcs = new int[1];
		PDF_KEY pdfKey;

		for (PDF_ResourceItem item : colorSpaceList)
		{
			objectHolder.objects[objectHolder.used].offset = pdfparse.img_seek_mem(fh.getFh(), 0, 1);

			// An item without a positive object number is looked up by name in the page's
			// /ColorSpace dictionary; a numbered item is copied directly at the end of the loop.
			if (item.objectNumber <= 0)
			{
				pdfKey = pdfparse.newPdfKey();
				String colorSpaceName;

				// DeviceRGB, DeviceGray and DeviceCMYK need no object of their own
				if (!(PDFCommon.matchesAt("/DeviceRGB".getBytes(), 0, 10, item.name) &&
					PDFCommon.matchesAt("/DeviceGray".getBytes(), 0, 11, item.name) &&
					PDFCommon.matchesAt("/DeviceCMYK".getBytes(), 0, 11, item.name)))
				{
					continue;
				}

				colorSpaceName = new String(item.name);

				// Find the colorSpace resource
				GlyphState colorSpaceDict = PDFCommon.resolveNamedObject(context, "/ColorSpace", context.resources);
				// The value is parsed without resolving, so an indirect value comes back as its n
				// 0 R text.
				int result = PDFCommon.parseObject(context, null, 0, colorSpaceDict, colorSpaceName, pdfKey, false, 0);

				int refIndex = PDFCommon.findKeywordAtDepth(pdfKey.data, pdfKey.length, 0, " R", false);
				if (refIndex < 0)
				{
					// no indirect reference: write the color space as an object of its own
					if (result == 0)
					{
						// A value that was found is parsed again, resolved. A plain name is
						// skipped; anything else is written as raw text under a new number, which
						// is also stored as the slot's source number.
						PDFCommon.pdfClearPdfKey(pdfKey);
						PDFCommon.parseObject(context, null, 0, colorSpaceDict, colorSpaceName, pdfKey, true, 0);
						if (pdfKey.type == PDFCommon.KEY_NAME)
						{
							PDFCommon.pdfClearPdfKey(pdfKey);
							continue;
						}
						objectHolder.objects[objectHolder.used].objectNumber = objectHolder.used + objectHolder.base;
						item.firstIndex = objectHolder.used + objectHolder.base;
						writeRawStreamAt(fh, pdfKey.data, pdfKey.length, objectHolder);
						PDFCommon.pdfClearPdfKey(pdfKey);
						continue;
					}
					// A failed lookup still writes whatever the key holds; writeRawStreamAt writes
					// nothing when that is empty.
					objectHolder.objects[objectHolder.used].objectNumber = objectHolder.used + objectHolder.base;
					item.firstIndex = objectHolder.used + objectHolder.base;
					writeRawStreamAt(fh, pdfKey.data, pdfKey.length, objectHolder);
					continue;
				}

				// Walks back from " R" over the generation, the space and the object number,
				// ending on the byte before the number. For [/ICCBased 7 0 R], numEnd ends on the
				// space after /ICCBased.
				int numEnd = refIndex;
				numEnd--;
				while (PDFCommon.isDigit(pdfKey.data[numEnd]))
				{
					numEnd--;
				}
				while (PDFCommon.isPdfWhitespace(pdfKey.data[numEnd]))
				{
					numEnd--;
				}
				while (PDFCommon.isDigit(pdfKey.data[numEnd]))
				{
					numEnd--;
				}

				int objectNum = PDFCommon.parseInt(pdfKey.data, pdfKey.length, numEnd);
				if (objectNum > 0)
				{
					int[] outcs0 = new int[1];
					// write the referenced object first
					writeObjectByNumber(fh, context, objectNum, objectHolder, outcs0, false, null, -1);

					// The color space takes the next slot. If object 7 was copied as 12,
					// [/ICCBased 7 0 R] becomes [/ICCBased 12 0 R ].
					item.firstIndex = objectHolder.used + objectHolder.base;

					objectHolder.objects[objectHolder.used].offset = pdfparse.img_seek_mem(fh.getFh(), 0, 1);
					writeObjHeader(fh, objectHolder.used + objectHolder.base);

					objectHolder.used++;

					// write the color space up to the reference, the new reference, then the rest
					fh.getFh().writeFully(pdfKey.data, 0, numEnd);

					writeNamedRef(fh, (String) null, outcs0[0]);

					fh.getFh().writeFully(pdfKey.data, refIndex + 2, pdfKey.length - (refIndex + 2));

					writeEndObj(fh);
					colorSpaceDict.next();
					PDFCommon.pdfFreePdfKey(pdfKey);
					continue;
				}

				// When the parsed number is not positive, the text is written raw as it is, and
				// the slot index without base is stored as its number.
				objectHolder.objects[objectHolder.used].objectNumber = objectHolder.used;
				item.firstIndex = objectHolder.used;
				writeRawStreamAt(fh, pdfKey.data, pdfKey.length, objectHolder);
				colorSpaceDict.next();
				PDFCommon.pdfFreePdfKey(pdfKey);

				continue;
			}

			// A numbered color space is copied with its references even if it was written before,
			// and firstIndex takes the reported number.
			writeObjectByNumber(fh, context, item.objectNumber, objectHolder, outcs, true, null, -1);
			item.firstIndex = outcs[0];
		}
	} // writeColorSpaces


	// Write patterns to PDF file
	static void writePatterns(SNBD_PDFA_DOCSTREAM fh, PdfContext context, PDF_ObjectHolder objectHolder, ArrayList<PDF_ResourceItem> patternList) throws IOException
	{
		if (patternList == null)
		{
			return;
		}

		int[] objectOffset = new int[1];

		for (PDF_ResourceItem item : patternList)
		{
			// Each pattern is copied with the objects it references. load_stream is true, so a
			// pattern is copied again even if written before, and firstIndex takes the number the
			// write reports.
			objectHolder.objects[objectHolder.used].offset = pdfparse.img_seek_mem(fh.getFh(), 0, 1);
			writeObjectByNumber(fh, context, item.objectNumber, objectHolder, objectOffset, true, (ObjectTable)null, -1);
			item.firstIndex = objectOffset[0];
		}
	} // writePatterns


	// Write shadings to PDF file
	static void writeShadings(SNBD_PDFA_DOCSTREAM fh, PdfContext context, PDF_ObjectHolder objectHolder, ArrayList<PDF_ResourceItem> shadingList) throws IOException
	{
		if (shadingList == null)
		{
			return;
		}

		int[] objectOffset = new int[1];

		for (PDF_ResourceItem item : shadingList)
		{
			// Each shading is copied the same way as a pattern, and firstIndex receives the number
			// that writeObjectByNumber reports in objectOffset.
			objectHolder.objects[objectHolder.used].offset = pdfparse.img_seek_mem(fh.getFh(), 0, 1);
			writeObjectByNumber(fh, context, item.objectNumber, objectHolder, objectOffset, true, (ObjectTable)null, -1);
			item.firstIndex = objectOffset[0];
		}
	} // writeShadings


	// Write XObjects to PDF file
	static void writeXObjects(SNBD_PDFA_DOCSTREAM fh, PdfContext context, PDF_ObjectHolder objectHolder, ArrayList<PDF_ResourceItem> xObjList) throws IOException
	{
		if (xObjList == null)
		{
			return;
		}

		int[] objectOffset = new int[1];

		for (PDF_ResourceItem item : xObjList)
		{
			objectHolder.objects[objectHolder.used].offset = pdfparse.img_seek_mem(fh.getFh(), 0, 1);
			// firstIndex first holds the predicted number and is then replaced by the number the
			// write reports.
			item.firstIndex = objectHolder.used + objectHolder.base;
			writeObjectByNumber(fh, context, item.objectNumber, objectHolder, objectOffset, true, (ObjectTable)null, -1);
			item.firstIndex = objectOffset[0];
		}
	} // writeXObjects


	static void writeProperties(SNBD_PDFA_DOCSTREAM fh, PdfContext context, PDF_ObjectHolder objectHolder, ArrayList<PDF_ResourceItem> propList) throws IOException
	{
		// if page has no resources, just return
		if (context.resources == null)
		{
			return;
		}

		// With no list, the /Properties entry of the resources is copied as one raw object when
		// g.dirty is set.
		if (propList == null)
		{
			// no list: write the /Properties entry of the resources directly
			GlyphState g = PDFCommon.resolveNamedObject(context, "/Properties", context.resources);
			if (g != null)
			{
				if (g.dirty)
				{
					writeRawStreamRange(fh, g.data, g.id, g.other, objectHolder);
				}
				g.next();
			}

			return;
		}

		int[] objectOffset = new int[1];
		int objectNumber;

		for (PDF_ResourceItem item : propList)
		{
			// if a matching objectNumber was previously written, use that one
			objectNumber = findObjectIndex(item.objectNumber, objectHolder);
			
			// A slot index of 0 is not treated as a match, so only later slots are reused.
			if (objectNumber > 0)
			{
				item.firstIndex = objectNumber;
				continue;
			}

			objectHolder.objects[objectHolder.used].offset = pdfparse.img_seek_mem(fh.getFh(), 0, 1);
			item.firstIndex     = objectHolder.used + objectHolder.base;

			// Numbered items are copied by number; named items are rebuilt from the /Properties
			// entry of that name.
			if (item.objectNumber > 0)
			{
				writeObjectByNumber(fh, context, item.objectNumber, objectHolder, objectOffset, true, (ObjectTable)null, -1);
			}
			else
			{
				writePropertyObjects(fh, context, item.name, 7, objectHolder, objectOffset);
			}

			item.firstIndex = objectOffset[0];
		}
	} // writeProperties


	/**
	 * Writes every resource category in a fixed order before the page dictionary, so that each
	 * item's firstIndex is known when writeResourceDict lists it. Returns 1 in every case.
	 */
	static int writeResources(SNBD_PDFA_DOCSTREAM fh, PdfContext context, PDF_ObjectHolder objectHolder, PDF_ResourceItems resourceItems) throws IOException
	{
		// Write ExtGState objects
		writeResourceItems(fh, context, objectHolder, resourceItems.extGStates);

		// Write font objects
		writeResourceItemsWithData(fh, context, objectHolder, resourceItems.fonts);

		// Write color spaces
		writeColorSpaces(fh, context, objectHolder, resourceItems.colorSpaces);

		// Write patterns
		writePatterns(fh, context, objectHolder, resourceItems.patterns);

		// Write shadings
		writeShadings(fh, context, objectHolder, resourceItems.shadings);

		// Write XObjects
		writeXObjects(fh, context, objectHolder, resourceItems.xObjects);

		// Write properties
		writeProperties(fh, context, objectHolder, resourceItems.properties);

		return 1;
	} // writeResources


	/**
	 * Writes one category as /Name << /F1 12 0 R ... >> followed by CR LF. Items without a
	 * positive firstIndex are left out and their firstIndex is set to 0.
	 */
	static void writeNamedResources(SNBD_PDFA_DOCSTREAM fh, String name, ArrayList<PDF_ResourceItem> resourceList)
	{
		String prefix = "/" + name + " ";
		fh.getFh().writeFully(prefix.getBytes(), 0, prefix.length());
		writeDictStart(fh);
		for (PDF_ResourceItem item : resourceList)
		{
			if (item.firstIndex > 0)
			{
				writeRawNamedRef(fh, item.name, item.firstIndex);
			}
			else
			{
				item.firstIndex = 0;
			}
		}
		writeDictEnd(fh);
	} // writeNamedResources


	/**
	 * Opens /Resources and lists only categories with at least one item; writeNamedResources
	 * closes each category, and the final writeDictEnd closes the whole dictionary.
	 */
	static void writeResourceDict(SNBD_PDFA_DOCSTREAM fh, PDF_ResourceItems resourceItems)
	{
		fh.getFh().writeFully("/Resources<< ".getBytes(), 0, "/Resources<< ".length());

		if ((resourceItems.extGStates != null) && (resourceItems.extGStates.size() > 0))
		{
			writeNamedResources(fh, "ExtGState", resourceItems.extGStates);
		}

		if ((resourceItems.fonts != null) && (resourceItems.fonts.size() > 0))
		{
			writeNamedResources(fh, "Font", resourceItems.fonts);
		}

		if ((resourceItems.patterns != null) && (resourceItems.patterns.size() > 0))
		{
			writeNamedResources(fh, "Pattern", resourceItems.patterns);
		}

		if ((resourceItems.shadings != null) && (resourceItems.shadings.size() > 0))
		{
			writeNamedResources(fh, "Shading", resourceItems.shadings);
		}

		if ((resourceItems.colorSpaces != null) && (resourceItems.colorSpaces.size() > 0))
		{
			writeNamedResources(fh, "ColorSpace", resourceItems.colorSpaces);
		}

		if ((resourceItems.xObjects != null) && (resourceItems.xObjects.size() > 0))
		{
			writeNamedResources(fh, "XObject", resourceItems.xObjects);
		}

		if ((resourceItems.properties != null) && (resourceItems.properties.size() > 0))
		{
			writeNamedResources(fh, "Properties", resourceItems.properties);
		}

		writeDictEnd(fh);
	} // writeResourceDict


	// Count the " R" references found from offset up to the end of the value
	static int countReferences(byte[] objBuf, int objIndex, int offset, boolean checkFlag)
	{
		// i is the end of the leading value, so references after it, such as those in stream data,
		// are not counted.
		int count = 0;
		int i = findValueEnd(objBuf, objIndex);
		int prevIndex;

		// Each next search starts two bytes past the previous match, just after its R.
		for (int result = offset; result > 0 && result < i; result = PDFCommon.findKeywordAtDepth(objBuf, objIndex, prevIndex + 2, " R", false))
		{
			prevIndex = result;
			result--;
			while (PDFCommon.isDigit(objBuf[result]))
			{
				result--;
			}

			if (checkFlag != false)
			{
				int ix, start, doAdd;
				start = result;

				// back up to the '<', looking at the keys before the reference
				for (doAdd = 0, ix = start; (objBuf[ix] != '<') && (doAdd == 0); ix--)
				{
					if (objBuf[ix] == '/')
					{
						switch (objBuf[ix+1])
						{
							case 'A':
								doAdd = 1;
								break;

							case 'P':
								switch (objBuf[ix+2])
								{
									case ' ':
									case 'a':
									case 'o':
										doAdd = 1;
										break;
								}
								break;

							default:
								doAdd = 1;
								break;
						}
					}
				}
			}

			count++;
		}

		return count;
	} // countReferences


	/**
	 * Returns the index just past the value that starts at buf[0]: a dictionary through its
	 * matching >>, an array through its matching ], a name up to the next delimiter, a number
	 * through its digits, or 1 for anything else. For <</A <</B 1>> >> it returns 16, the full
	 * length; -1 marks an indexed color space it cannot measure.
	 */
	static int findValueEnd(byte[] buf, int bufLen)
	{
		int i = 1;
		int depth = 0;

		if (buf[0] == '<' && buf[1] == '<')
		{
			// dict object
			while (i < bufLen - 1)
			{
				// depth counts nested dictionaries; the >> met at depth 0 is the outer one, and
				// the index just past it is returned.
				if (buf[i] == '<' && buf[i + 1] == '<')
				{
					depth++;
					i++;
				}
				else if (buf[i] == '>' && buf[i + 1] == '>')
				{
					i += 2;
					if (depth > 0)
					{
						depth--;
					}
					else
					{
						return i;
					}
				}
				else
				{
					i++;
				}
			}
			return i;
		}
		if (buf[0] == '[')
		{
			int inString = 0;
			int icmp = 0;

			// indexed color space with a string lookup table
			if ((buf[i] == '/') && !PDFCommon.matchesAt(buf, i, 8, "/Indexed"))
			{
				// This branch is entered when the array starts with /Indexed (matchesAt returns
				// false on a match), and 8 skips that name. The lookup string can hold any byte,
				// including ) and ], so it is skipped by length.
				i += 8;
				while (PDFCommon.isPdfWhitespace(buf[i]))
				{
					i++;
				}

				if (!PDFCommon.matchesAt(buf, i, 10, "/DeviceRGB"))
				{
					icmp = 3;
				}
				else if (!PDFCommon.matchesAt(buf, i, 11, "/DeviceGray"))
				{
					icmp = 1;
				}
				else if (!PDFCommon.matchesAt(buf, i, 11, "/DeviceCMYK"))
				{
					icmp = 4;
				}

				// i skips the base name: 10 bytes for /DeviceRGB, and one more for the 11-byte
				// /DeviceGray and /DeviceCMYK.
				if (icmp > 0)
				{
					i += 10;
					if ((icmp == 1) || (icmp == 4))
					{
						i++;
					}

					// get hival
					while (PDFCommon.isPdfWhitespace(buf[i]))
					{
						i++;
					}

					int ibpc = PDFCommon.parseInt(buf, bufLen, i);
					if (ibpc <= 0)
					{
						return -1;  // error
					}

					// The string is skipped by length only when ( directly follows hival; if a
					// space comes before it, the general scan below measures the array.
					while ((i < bufLen) && !PDFCommon.isPdfWhitespace(buf[i]) && (buf[i] != '('))
					{
						i++;
					}

					if ((i < bufLen) && (buf[i] == '('))
					{
						// skip the lookup table string
						switch (icmp)
						{
							// Skips hival times the component count, which is 1 for gray, 3 for
							// RGB and 4 for CMYK; for an RGB table with hival 255 that is 765
							// bytes.
							case 1:
								i += ibpc;
								break;
							case 3:
								i += 3*ibpc;
								break;
							case 4:
								i += 4*ibpc;
								break;
							default:
								break;
						}
						if ((i < 0) || (i >= bufLen))
						{
							return -1;  // error
						}
						while ((i < bufLen) && (buf[i] != ']'))
						{
							i++;
						}
						if ((i < bufLen) && (buf[i] == ']'))
						{
							return i + 1;
						}
						return -1;
					}
				}
			}

			// General array scan: depth counts nested brackets outside strings, and inString, set
			// by ( and cleared by ), keeps brackets inside strings from being counted.
			while (i < bufLen)
			{
				if (buf[i] == '(')
				{
					inString = 1;
				}
				if ((inString != 0) && (buf[i] == ')'))
				{
					inString = 0;
				}
				if ((inString == 0) && (buf[i] == '['))
				{
					depth++;
					i++;
				}
				else if ((inString == 0) && (buf[i] == ']'))
				{
					i++;
					if (depth > 0)
					{
						depth--;
					}
					else
					{
						return i;
					}
				}
				else
				{
					i++;
				}
			}
			return i;
		}

		// A name ends at a space, <, [, / or (; a number ends at its first non-digit.
		if (buf[0] == '/')
		{
			while (i < bufLen)
			{
				if (buf[i] == ' ' || buf[i] == '<' || buf[i] == '[' || buf[i] == '/' || buf[i] == '(')
				{
					break;
				}
				i++;
			}
		}
		else if (PDFCommon.isDigit(buf[0]))
		{
			while (i < bufLen && PDFCommon.isDigit(buf[i]))
			{
				i++;
			}
		}

		return i;
	} // findValueEnd


	/**
	 * Prepares a stream object read into pStm. When a stream keyword is present, it sets hasStream
	 * and puts the dictionary end in pDictPos. It reads the object again with more room when
	 * /Length exceeds what was read, and cuts pStm at endobj when the read was incomplete. Returns
	 * the usable length, or -1 if no end is found; an IOException is ignored.
	 */
	static int resolveStreamEnd(PdfContext context, int objnum, PDF_KEY pStm, int[] pDictPos, boolean[] hasStream)
	{
		int ret;
		int streamEnd = 0;

		pDictPos[0] = 0;
		PDF_KEY pLen = pdfparse.newPdfKey();

		try
		{
			int streamStart = PDFCommon.findKeywordAtDepth(pStm.data, pStm.length, 0, "stream", false);
			if (streamStart > 0)
			{
				int len;

				ret = PDFCommon.parseObject(context, pStm.data, pStm.length, null, "/Length", pLen, false, 0);

				hasStream[0] = true;
				pDictPos[0] = streamStart;
				if (ret == 0)
				{
					len = PDFCommon.parseInt(pLen.data, pLen.length, 0);
					// An indirect /Length is resolved through the xref to get the real value.
					if (pLen.type == PDFCommon.KEY_REF)
					{
						GlyphState g = PdfXrefSection.pdfGetOffset(context, len);
						if (g != null)
						{
							len = PDFCommon.readStreamLength(context, g, 1, pLen);
							g.next();
						}
					}
				}
				else
				{
					len = 0;
				}

				// long stream: read the object again with extra room
				if (len > 2000)
				{
					// writeObjectByNumber first reads an object with 2000 bytes, so a longer
					// stream is read again with its length plus 16000 bytes.
					len += 16000;
					PDFCommon.pdfClearPdfKey(pStm);
					PDFCommon.readObject(context, null, objnum, pStm, len);
				}
			}

			streamEnd = pStm.length;

			if (!pStm.complete)
			{
				streamEnd = PDFCommon.findKeywordSkippingComments(pStm.data, pStm.length, 0, "endobj");
				if (streamEnd >= 0)
				{
					pStm.length = streamEnd;
				}
				else
				{
					int lenPos;
					int len = 0;
					// Fallback when no endobj was read: if what was read is shorter than the
					// stream's end, the object is read again with its /Length as the size.
					lenPos = PDFCommon.findKeywordAtDepth(pStm.data, pStm.length, 0, "Length", false);
					if (lenPos > 0)
					{
						len = PDFCommon.parseInt(pStm.data, pStm.length, lenPos+7);
					}

					if (len > 0)
					{
						if (pStm.length < (len + streamStart))
						{
							PDFCommon.pdfClearPdfKey(pStm);
							if (PDFCommon.readObject(context, null, objnum, pStm, len) == 0)
							{
								streamEnd = PDFCommon.findKeywordSkippingComments(pStm.data, pStm.length, 0, "endobj");
							}
							if (streamEnd < 0)
							{
								PDFCommon.pdfFreePdfKey(pLen);
								PDFCommon.pdfFreePdfKey(pStm);

								return -1;
							}
							pStm.length = streamEnd;
						}
					}
				}
			}

		} // try
		catch (IOException E)
		{
		}

		PDFCommon.pdfFreePdfKey(pLen);

		return streamEnd;
	} // resolveStreamEnd


	// Return true if the annotation in pStm should be included in the output,
	// false otherwise
	static boolean isIncludedAnnotation(PDF_KEY pStm, boolean[] isPopup) throws IOException
	{
		String[] annotTypes =
		{
			"Widget",   // 0
			"FreeText",     // 1
			"Square",   // 2
			"Stamp",    // 3
			"Ink",      // 4
			"StrikeOut",    // 5
			"Line",         // 6
			"Polygon",  // 7
			"Underline",    // 8
			"Text",         // 9
			"Highlight" // 10
		};

		// matchesAt returns false on a match, and the subtype is compared from index 1, after its
		// slash. A popup is included and flagged through isPopup, the listed subtypes are
		// included, and any other subtype, such as /Link, is not.
		if (!PDFCommon.matchesAt(pStm.data, 1, -1, "Popup"))
		{
			isPopup[0] = true;

			return true;
		}

		for (int i = 0; i < annotTypes.length; i++)
		{
			if (!PDFCommon.matchesAt(pStm.data, 1, -1, annotTypes[i]))
			{
				return true;
			}
		}

		return false;
	} // isIncludedAnnotation


	/**
	 * Adds an entry at table.count holding the annotation's number, whether it is a popup, and its
	 * /Parent number. A popup is linked to the annotation already in the table whose /Popup names
	 * it; any other annotation records its /Popup number in end. buildAnnotations sizes the table
	 * to the page's annotation count.
	 */
	static void addAnnotation(ObjectTable table, int objectNumber, PdfContext context, PDF_KEY pDict, boolean isAnnot) throws IOException
	{
		PDF_KEY pKey = pdfparse.newPdfKey();
		int i = table.count;
		table.entries[i].objectNumber = objectNumber;
		table.entries[i].isStream = isAnnot;

		if (PDFCommon.parseObject(context, pDict.data, pDict.length, null, "/Parent", pKey, false, 0) == 0)
		{
			table.entries[i].endOffset = PDFCommon.parseInt(pKey.data, pKey.length, 0);
			PDFCommon.pdfClearPdfKey(pKey);
		}

		if (isAnnot)
		{
			table.entries[i].end = -1;

			for (int j = 0; j < table.count; j++)
			{
				if (objectNumber == table.entries[j].end)
				{
					table.entries[i].endOffset = table.entries[j].objectNumber;
					break;
				}
			}
		}
		else
		{
			if (PDFCommon.parseObject(context, pDict.data, pDict.length, null, "/Popup", pKey, false, 0) == 0)
			{
				table.entries[i].end = PDFCommon.parseInt(pKey.data, pKey.length, 0);
				PDFCommon.pdfClearPdfKey(pKey);
			}
		}

		if (PDFCommon.parseObject(context, pDict.data, pDict.length, null, "/P", pKey, false, 0) == 0)
		{
			// capacity takes the /P value, so after all calls it holds the last /P value read.
			table.capacity = PDFCommon.parseInt(pKey.data, pKey.length, 0);
			PDFCommon.pdfClearPdfKey(pKey);
		}

		table.count++;
	} // addAnnotation


	// write the number of the first entry that has a saved position at that position
	static void writeAnnotationName(SNBD_PDFA_DOCSTREAM fh, ObjectTable table) throws IOException
	{
		// Finds the first entry that holds a reserved output position in flags, writes its
		// dataOffset there as a space, the number and CR LF, and returns to the previous output
		// position. Nothing is written if no entry has a reserved position.
		int index;

		for (index = 0; index < table.count; index++)
		{
			if (table.entries[index].flags > 0)
			{
				break;
			}
		}

		int resetPos;
		if (index < table.count)
		{
			resetPos = pdfparse.img_seek_mem(fh.getFh(), 0, 1);
			pdfparse.img_seek_mem(fh.getFh(), table.entries[index].flags, 0);
			writeLine(" " + table.entries[index].dataOffset, fh);
			pdfparse.img_seek_mem(fh.getFh(), resetPos, 0);
		}
	} // writeAnnotationName


	// Write an array object of indirect references to the written annotations
	// and store its object number in pi
	static void writeAnnotationArray(SNBD_PDFA_DOCSTREAM fh, PdfContext context, PDF_ObjectHolder objectHolder, AnnotationInfo pi) throws IOException
	{
		// Writes the /Annots array as a new object and stores its number for writePage. Each entry
		// is listed by the output number in offset; entries never written (offset not positive)
		// are left out.
		pi.annotsNumber = objectHolder.used + objectHolder.base;
		objectHolder.objects[objectHolder.used].offset = pdfparse.img_seek_mem(fh.getFh(), 0, 1);
		writeObjHeader(fh, objectHolder.used + objectHolder.base);
		objectHolder.used++;
		fh.getFh().writeFully("[ ".getBytes(), 0, 2);

		for (int i = 0; i < pi.resources.count; i++)
		{
			if (pi.resources.entries[i].offset > 0)
			{
				writeNamedRef(fh, (String) null, pi.resources.entries[i].offset);
			}
		}
		writeArrayEnd(fh.getFh());
		writeEndObj(fh);
	} // writeAnnotationArray


	// Write out all the annotations, each popup before the annotation it belongs to,
	// then the array that references them.
	static void writeAnnotationGroups(SNBD_PDFA_DOCSTREAM fh, PDF_ObjectHolder objectHolder, PdfContext context, AnnotationInfo pi) throws IOException
	{
		// Writes each annotation once, and writes an annotation's popup before the annotation.
		// writeObjectTree counts the objects the annotation brings, and derived numbers are placed
		// in entryCount and dataOffset while the popup is written, then put back. Finally the
		// /Annots array is written and any reserved position filled.
		int objectStart;
		int[] objectOffset = new int[1];

		ObjectTable table = pi.resources;

		for (int i = 0; i < table.count; i++)
		{
			if (table.entries[i].end > 0 && !table.entries[i].isWritten)
			{   // This is an annotation with a popup
				for (int j = 0; j < table.count; j++)
				{
					if (table.entries[i].end == table.entries[j].objectNumber && !table.entries[j].isWritten)
					{
						// We have the popup that matches this annotation:
						// write it with the number the annotation will get
						PDF_ObjectCounter pPageCount = new PDF_ObjectCounter();
						// objectStart is the count of objects reachable from the annotation,
						// itself included. length keeps used + base, the popup's position in
						// numbering, and used + objectStart goes into entryCount and dataOffset
						// while the popup is written.
						objectStart = writeObjectTree(context, objectHolder, null, pPageCount, table.entries[i].objectNumber, false, false, true);
						table.entries[i].length = objectHolder.used + objectHolder.base;
						int saveOffset = table.entries[i].dataOffset;
						table.entryCount = objectHolder.used + objectStart;
						table.entries[i].dataOffset = objectHolder.used + objectStart;
						writeObjectByNumber(fh, context, table.entries[j].objectNumber, objectHolder, objectOffset, true, table, j);
						table.entries[j].offset = objectOffset[0];
						table.entries[j].isWritten = true;
						table.entries[i].dataOffset = saveOffset;
						table.entryCount = 0;
						break;
					}
				}
			}

			if (table.entries[i].objectNumber > 0 && !table.entries[i].isWritten)
			{   // write this entry if it has not been written yet
				if (table.entries[i].end > 0)
				{   // an annotation with a popup uses the number recorded for it above
					table.entryCount = table.entries[i].length;
				}
				writeObjectByNumber(fh, context, table.entries[i].objectNumber, objectHolder, objectOffset, true, table, i);
				table.entries[i].offset = objectOffset[0];
				table.entries[i].isWritten = true;
			}
		}

		writeAnnotationArray(fh, context, objectHolder, pi);
		writeAnnotationName(fh, table);
	} // writeAnnotationGroups



    /**
     * Builds the annotation table for the page. Each annotation is loaded, signature fields are
     * left out, and the rest that isIncludedAnnotation accepts are added. annotsNumber is -1 when
     * none qualify; otherwise resources holds the table.
     */
    static void buildAnnotations(PdfContext pdf, AnnotationInfo objInfo) throws IOException {
        PDF_KEY annotKey = pdfparse.newPdfKey();
        PDF_KEY subtypeKey = pdfparse.newPdfKey();
        PDF_KEY ftKey = pdfparse.newPdfKey();
        boolean[] widgetOut = new boolean[1];
        ObjectTable table = new ObjectTable(pdf.annotationCount);
        table.cursor = 0;
        for (int i = 0; i < pdf.annotationCount; i++) {
            widgetOut[0] = false;
            int annotObj = pdf.annotationIds[i];
            PDFCommon.loadObjectIntoKey(pdf, null, annotObj, annotKey);
            int subtypeIndex = PDFCommon.parseObject(pdf, annotKey.data, annotKey.length,
                    null, "/Subtype", subtypeKey, true, 0);
            int ftIndex = PDFCommon.parseObject(pdf, annotKey.data, annotKey.length,
                    null, "/FT", ftKey, true, 0);
            // signature fields are skipped
            if (ftIndex < 0 || PDFCommon.matchesAt(ftKey.data, 0, -1, "/Sig")) {
                if (subtypeIndex >= 0 && isIncludedAnnotation(subtypeKey, widgetOut))
                    addAnnotation(table, annotObj, pdf, annotKey, widgetOut[0]);
                PDFCommon.pdfClearPdfKey(annotKey);
                PDFCommon.pdfClearPdfKey(subtypeKey);
                PDFCommon.pdfClearPdfKey(ftKey);
            }
        }
        PDFCommon.pdfFreePdfKey(ftKey);
        PDFCommon.pdfFreePdfKey(subtypeKey);
        PDFCommon.pdfFreePdfKey(annotKey);
        if (table.count == 0)
            objInfo.annotsNumber = -1;
        else
            objInfo.resources = table;
    }

    /**
     * Copies the page's /Group, by number when it is a reference or as a new object when it is
     * inline, and records the output number in groupNumber (0 when absent). It then resets the
     * annotation fields and builds the annotation table.
     */
    static void writePageGroup(SNBD_PDFA_DOCSTREAM docstream, PdfContext pdf, PDF_ObjectHolder holder,
            AnnotationInfo objInfo) throws IOException {
        PDF_KEY group = pdfparse.newPdfKey();
        int groupIndex = PDFCommon.parseObject(pdf, null, 0, pdf.pageObject, "/Group",
                group, false, 0);
        if (groupIndex == 0) {
            int i = 0;
            int[] objNum = new int[1];
            if (group.type == PDFCommon.KEY_REF) {
                writeObjectByNumber(docstream, pdf, PDFCommon.parseInt(group.data, group.length, 0),
                        holder, objNum, true, null, -1);
                objInfo.groupNumber = objNum[0];
            } else {
                writeKeyObject(docstream, pdf, group, holder, objNum, true);
                objInfo.groupNumber = objNum[0];
            }
        } else
            objInfo.groupNumber = 0;
        objInfo.annotsNumber = -1;
        objInfo.resources = null;
        if (pdf.annotationCount > 0)
            buildAnnotations(pdf, objInfo);
        PDFCommon.pdfFreePdfKey(group);
    }

    /**
     * Counts the objects reachable from the page's included annotations without writing anything.
     * The shared counter makes an object reached from several annotations count once. writePage
     * uses the total to predict the page dictionary's number.
     */
    static int writeAnnotations(PdfContext pdf, PDF_ObjectHolder holder) throws IOException {
        int total = 0;
        PDF_KEY annotKey = pdfparse.newPdfKey();
        PDF_KEY subtypeKey = pdfparse.newPdfKey();
        PDF_KEY ftKey = pdfparse.newPdfKey();
        boolean[] widgetOut = new boolean[1];
        PDF_ObjectCounter counter = new PDF_ObjectCounter();
        for (int i = 0; i < pdf.annotationCount; i++) {
            int annotObj = pdf.annotationIds[i];
            PDFCommon.loadObjectIntoKey(pdf, null, annotObj, annotKey);
            int subtypeIndex = PDFCommon.parseObject(pdf, annotKey.data, annotKey.length,
                    null, "/Subtype", subtypeKey, true, 0);
            int ftIndex = PDFCommon.parseObject(pdf, annotKey.data, annotKey.length,
                    null, "/FT", ftKey, true, 0);
            if (ftIndex < 0 || PDFCommon.matchesAt(ftKey.data, 0, -1, "/Sig")) {
                if (subtypeIndex >= 0 && isIncludedAnnotation(subtypeKey, widgetOut))
                    total += writeObjectTree(pdf, holder, (GlyphState) null, counter,
                            pdf.annotationIds[i], false, false, true);
                PDFCommon.pdfClearPdfKey(annotKey);
                PDFCommon.pdfClearPdfKey(subtypeKey);
                PDFCommon.pdfClearPdfKey(ftKey);
            }
        }
        PDFCommon.pdfFreePdfKey(annotKey);
        PDFCommon.pdfFreePdfKey(subtypeKey);
        PDFCommon.pdfClearPdfKey(ftKey);
        return total;
    }

    /**
     * Writes the page's resources, group and annotations, then the page dictionary, so every
     * number the dictionary references already exists. annotsEnd receives the number the page will
     * take: with annotations it is predicted as used + count + 1, the extra one being the /Annots
     * array; without them it is used + base. buildDocument passes annotsEnd to /Kids.
     */
    static void writePage(SNBD_PDFA_DOCSTREAM docstream, PdfContext pdf, PDF_ObjectHolder holder, AnnotationInfo objInfo,
            PDF_ResourceItems resources) throws IOException {
        writeResources(docstream, pdf, holder, resources);
        holder.objects[holder.used].offset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
        writePageGroup(docstream, pdf, holder, objInfo);
        int annotCount = writeAnnotations(pdf, holder);
        int i;
        if (annotCount > 0) {
            objInfo.annotsEnd = holder.used + annotCount + 1;
            i = objInfo.annotsEnd - 1;
            if (objInfo.resources != null)
                objInfo.resources.endObject = objInfo.annotsEnd;
            writeAnnotationGroups(docstream, holder, pdf, objInfo);
        } else {
            objInfo.annotsEnd = holder.used + holder.base;
            i = 0;
        }
        holder.objects[holder.used].offset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
        writeObjHeader(docstream, holder.used + holder.base);
        writeDictStart(docstream);
        writeTypeName(docstream, "Page");
        // i is positive only when annotations exist, so /Annots is written only then.
        if (i > 0)
            writeNamedRef(docstream, "Annots", objInfo.annotsNumber);
        writeResourceDict(docstream, resources);
        // buildDocument writes the page tree node right after this page, in the next slot, so
        // /Parent is used + 1 while base is 0.
        objInfo.parentNumber = holder.used + 1;
        writeNamedRef(docstream, "Parent", objInfo.parentNumber);
        writePageBoxes(docstream, objInfo);
        if (objInfo.rotation != 0) {
            String line = "/Rotate " + objInfo.rotation;
            writeLine(line, docstream);
        }
        if (objInfo.groupNumber > 0)
            writeNamedRef(docstream, "Group", objInfo.groupNumber);
        if (objInfo.contentsNumber > 0)
            writeNamedRef(docstream, "Contents", objInfo.contentsNumber);
        writeDictEndObj(docstream);
        // The page's slot is taken only after its dictionary is written, which keeps parentNumber
        // one above the page's own slot.
        holder.used++;
    }

    static void writePageBoxes(SNBD_PDFA_DOCSTREAM docstream, AnnotationInfo objInfo) {
        String s;
        // A media box with a non-zero origin is printed with three decimals in US format, so the
        // decimal separator is a point; origin 10,20 with size 600 by 770 gives /MediaBox [10.000
        // 20.000 610.000 790.000].
        if (objInfo.mediaBox.left != 0 || objInfo.mediaBox.top != 0) {
            s = String.format(Locale.US, "/MediaBox [%3.3f %3.3f %3.3f %3.3f]", (double) objInfo.mediaBox.left,
                    (double) objInfo.mediaBox.top,
                    (double) (objInfo.mediaBox.left + objInfo.mediaBox.width),
                    (double) (objInfo.mediaBox.top + objInfo.mediaBox.height));
        } else {
            int r = objInfo.mediaBox.left + objInfo.mediaBox.width;
            int b = objInfo.mediaBox.top + objInfo.mediaBox.height;
            // A box at the origin is printed with integers: size 612 by 792 gives /MediaBox [0 0
            // 612 792].
            s = String.format("/MediaBox [%d %d %d %d]", objInfo.mediaBox.left, objInfo.mediaBox.top, r, b);
        }
        writeLine(s, docstream);
        // The crop box is written only when its size differs from the media box's; a crop box of
        // the same size at another origin is not written.
        if (objInfo.cropBox.width != objInfo.mediaBox.width
                || objInfo.cropBox.height != objInfo.mediaBox.height) {
            if (objInfo.cropBox.left != 0 || objInfo.cropBox.top != 0
                    || objInfo.cropBox.width != objInfo.mediaBox.width
                    || objInfo.cropBox.height != objInfo.mediaBox.height) {
                s = String.format("/CropBox [%d %d %d %d]", objInfo.cropBox.left, objInfo.cropBox.top,
                        objInfo.cropBox.left + objInfo.cropBox.width, objInfo.cropBox.top + objInfo.cropBox.height);
            } else {
                int r = objInfo.cropBox.left + objInfo.cropBox.width;
                int b = objInfo.cropBox.top + objInfo.cropBox.height;
                s = String.format("/CropBox [ %d %d %d %d ]", objInfo.cropBox.left, objInfo.cropBox.top, r, b);
            }
            writeLine(s, docstream);
        }
        // The art, trim and bleed boxes are written only when they are present and differ from the
        // media box in origin or size.
        if (objInfo.artBox != null && (objInfo.artBox.left != 0 || objInfo.artBox.top != 0
                || objInfo.artBox.width != objInfo.mediaBox.width
                || objInfo.artBox.height != objInfo.mediaBox.height)) {
            if (objInfo.artBox.left != 0) {
                s = String.format("/ArtBox [%d %d %d %d]", objInfo.artBox.left, objInfo.artBox.top,
                        objInfo.artBox.left + objInfo.artBox.width, objInfo.artBox.top + objInfo.artBox.height);
            } else {
                int r = objInfo.artBox.left + objInfo.artBox.width;
                int b = objInfo.artBox.top + objInfo.artBox.height;
                s = String.format("/ArtBox [ %d %d %d %d ]", objInfo.artBox.left, objInfo.artBox.top, r, b);
            }
            writeLine(s, docstream);
        }
        if (objInfo.trimBox != null && (objInfo.trimBox.left != 0 || objInfo.trimBox.top != 0
                || objInfo.trimBox.width != objInfo.mediaBox.width
                || objInfo.trimBox.height != objInfo.mediaBox.height)) {
            if (objInfo.trimBox.left != 0) {
                s = String.format("/TrimBox [%d %d %d %d]", objInfo.trimBox.left, objInfo.trimBox.top,
                        objInfo.trimBox.left + objInfo.trimBox.width, objInfo.trimBox.top + objInfo.trimBox.height);
            } else {
                int r = objInfo.trimBox.left + objInfo.trimBox.width;
                int b = objInfo.trimBox.top + objInfo.trimBox.height;
                s = String.format("/TrimBox [ %d %d %d %d ]", objInfo.trimBox.left, objInfo.trimBox.top, r, b);
            }
            writeLine(s, docstream);
        }
        if (objInfo.bleedBox != null && (objInfo.bleedBox.left != 0 || objInfo.bleedBox.top != 0
                || objInfo.bleedBox.width != objInfo.mediaBox.width
                || objInfo.bleedBox.height != objInfo.mediaBox.height)) {
            if (objInfo.bleedBox.left != 0) {
                s = String.format("/BleedBox [%d %d %d %d]", objInfo.bleedBox.left, objInfo.bleedBox.top,
                        objInfo.bleedBox.left + objInfo.bleedBox.width, objInfo.bleedBox.top + objInfo.bleedBox.height);
            } else {
                int r = objInfo.bleedBox.left + objInfo.bleedBox.width;
                int b = objInfo.bleedBox.top + objInfo.bleedBox.height;
                s = String.format("/BleedBox [ %d %d %d %d ]", objInfo.bleedBox.left, objInfo.bleedBox.top, r, b);
            }
            writeLine(s, docstream);
        }
    }

    /**
     * Writes a one-page page tree whose /Kids holds pageObjNumber and whose /Count is 1. The
     * node's number is holder.used without base, which matches /Parent in writePage when base is
     * 0.
     */
    static int writePagesNode(SNBD_PDFA_DOCSTREAM docstream, PDF_ObjectHolder holder, int pageObjNumber) throws IOException {
        holder.objects[holder.used].offset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
        writeObjHeader(docstream, holder.used);
        writeDictStart(docstream);
        writeTypeName(docstream, "Pages");
        String line = "/Kids[ " + pageObjNumber + " 0 R]";
        writeLine(line, docstream);
        writeLine("/Count 1", docstream);
        writeDictEndObj(docstream);
        holder.used++;
        return 0;
    }

    /**
     * Writes the xref section, trailer and end of file. Subsection 0 used lists the free entry 0
     * and then slots 1 to used - 1 from their stored offsets; each line is 18 characters plus CR
     * LF, the fixed 20 bytes an xref entry takes. Returns the position after %%EOF, which is the
     * file length.
     */
    static int writeXref(SNBD_PDFA_DOCSTREAM docstream, PDF_ObjectHolder holder, AnnotationInfo objInfo) throws IOException {
        int xrefOffset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
        String line = "xref";
        writeLine(line, docstream);
        line = "0 " + holder.used;
        writeLine(line, docstream);
        line = "0000000000 65535 f";
        writeLine(line, docstream);
        for (int i = 1; i < holder.used; i++) {
            int offset = holder.objects[i].offset;
            line = String.format("%010d %05d %s", offset, 0, "n");
            writeLine(line, docstream);
        }
        line = "trailer";
        writeLine(line, docstream);
        writeDictStart(docstream);
        line = "/Size " + holder.used;
        writeLine(line, docstream);
        writeNamedRef(docstream, "Root", objInfo.catalogNumber);
        // formCount holds the /Info number; rewritePdf sets it to the source's own /Info number.
        if (objInfo.formCount > 0)
            writeNamedRef(docstream, "Info", objInfo.formCount);
        // the file identifier is an MD5 hash of the current time
        String id_str = String.valueOf((int) System.currentTimeMillis());
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(id_str.getBytes());
            byte[] output = md.digest();
            // The digest is read as a positive number and printed in hexadecimal, so leading zero
            // digits are dropped and the string can be shorter than 32 characters; both halves of
            // /ID are the same.
            BigInteger hash = new BigInteger(1, output);
            id_str = hash.toString(16);
            line = new String("/ID [<" + id_str + "><" + id_str + ">]");
            writeLine(line, docstream);
        } catch (NoSuchAlgorithmException e) {
            // A fixed identifier is written when the platform provides no MD5.
            line = "/ID [<10BD9075344DD4E3034823FF419E85B1><10BD9075344DD4E3034823FF419E85B1>]";
            writeLine(line, docstream);
        }
        writeDictEnd(docstream);
        line = "startxref";
        writeLine(line, docstream);
        // startxref gives the position recorded just before the xref keyword was written.
        line = String.format("%d", xrefOffset);
        writeLine(line, docstream);
        byte[] footer = "%%EOF".getBytes();
        docstream.getFh().writeFully(footer, 0, footer.length);
        return pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
    }

    // Copies the dictionary tokens from the first '<' on, dropping /Filter and /Length
    // and replacing indirect references with the numbers from nTbl.
    static void writeContentTokens(SNBD_PDFA_DOCSTREAM docstream, int mode, byte[] buffer, int len,
            int[] objTbl, int[] nTbl) {
        String token = null;
        String lin = null;
        int eq = 0;
        int n = 0;
        int slen = 1;
        boolean filter = true;
        int iBuffer = 0;
        // Skips to the first <, so anything before the dictionary, such as an object header, is
        // dropped.
        while (iBuffer < len && buffer[iBuffer] != 60) {
            iBuffer++;
        }
        String s = new String(buffer, iBuffer, len - iBuffer);
        // The text is split on whitespace only, and each token is also printed to standard output.
        StringTokenizer st = new StringTokenizer(s, " \t\n\r");
        if (st.hasMoreTokens()) {
            lin = st.nextToken();
        }
        while (lin != null) {
            filter = true;
            slen = 1;
            System.out.println(lin);
            // /Filter and its value are dropped, an array value through the token that starts with
            // ]; /Length and its value are dropped; /Length1 and /Length2 are kept with their
            // values.
            if (lin.indexOf(47) == 0) {
                if (0 == lin.compareTo("/Filter")) {
                    filter = false;
                    lin = st.nextToken();
                    if (lin.indexOf(91) == 0)
                        while (lin.indexOf(93) != 0)
                            lin = st.nextToken();
                } else if (0 == lin.compareTo("/Length")) {
                    filter = false;
                    lin = st.nextToken();
                } else if (0 == lin.compareTo("/Length1") || 0 == lin.compareTo("/Length2")) {
                    filter = false;
                    docstream.getFh().writeFully(lin.getBytes(), 0, lin.length());
                    docstream.getFh().writeFully(" ".getBytes(), 0, " ".length());
                    lin = st.nextToken();
                    docstream.getFh().writeFully(lin.getBytes(), 0, lin.length());
                }
            } else if (lin.matches("\\d+(\\d+)?")) {
                // A token of digits may start a reference. When the next token is a single digit
                // and the one after it is R, a space and the next number from nTbl are written, in
                // the order the references were found: 12 0 R with nTbl value 15 becomes 15 0 R.
                if (st.hasMoreTokens()) {
                    token = st.nextToken();
                }
                if (token.matches("\\d")) {
                    String gen = token;
                    token = st.nextToken();
                    if (0 == token.compareTo("R")) {
                        filter = false;
                        docstream.getFh().writeFully(" ".getBytes(), 0, " ".length());
                        writeNamedRef(docstream, (String) null, nTbl[n++]);
                    } else {
                        // not a reference: both numbers are written and the token read ahead
                        // is carried into the next pass
                        String pair = " " + lin + " " + gen + " ";
                        docstream.getFh().writeFully(pair.getBytes(), 0, pair.getBytes().length);
                        lin = token;
                        filter = false;
                        slen = 0;
                    }
                } else {
                    // A number not followed by a one-digit token is written with a space before
                    // it, and the token already read is handled in the next pass.
                    docstream.getFh().writeFully(" ".getBytes(), 0, " ".length());
                    docstream.getFh().writeFully(lin.getBytes(), 0, lin.length());
                    lin = token;
                    filter = false;
                    slen = 0;
                }
            }
            // filter stays true for tokens no branch handled, and those are copied without
            // separators; names keep their slash as separator.
            if (filter)
                docstream.getFh().writeFully(lin.getBytes(), 0, lin.length());
            // the token already read ahead is handled in the next pass
            if (slen == 0)
                continue;
            if (!st.hasMoreTokens())
                break;
            lin = st.nextToken();
        }
    }

    /**
     * Copies dictionary text token by token with a space before each, splitting on spaces, angle
     * brackets and line breaks. /Length and its value are dropped, the /Filter key itself is not
     * written, and an array after it is skipped through the token starting with ]. /Length1 and
     * /Length2 are kept with their values.
     */
    static void writeDictTokens(SNBD_PDFA_DOCSTREAM docstream, byte[] buffer, int len, int[] nTbl) {
        boolean flen = true;
        String bufStr = new String(buffer, 0, len);
        StringTokenizer st = new StringTokenizer(bufStr, " <>\n\r");
        String token = null;
        if (st.hasMoreTokens())
            token = st.nextToken();
        while (token != null) {
            boolean filter = true;
            if (token.indexOf(47) == 0) {
                if (0 == token.compareTo("/Filter")) {
                    token = st.nextToken();
                    if (token.indexOf(91) == 0) {
                        filter = false;
                        while (token.indexOf(93) != 0)
                            token = st.nextToken();
                    }
                } else if (0 == token.compareTo("/Length")) {
                    filter = false;
                    token = st.nextToken();
                } else if (0 == token.compareTo("/Length1") || 0 == token.compareTo("/Length2")) {
                    filter = false;
                    docstream.getFh().writeFully(token.getBytes(), 0, token.length());
                    docstream.getFh().writeFully(" ".getBytes(), 0, " ".length());
                    token = st.nextToken();
                    docstream.getFh().writeFully(token.getBytes(), 0, token.length());
                }
            }
            if (filter) {
                docstream.getFh().writeFully(" ".getBytes(), 0, " ".length());
                docstream.getFh().writeFully(token.getBytes(), 0, token.length());
            }
            if (!st.hasMoreTokens())
                break;
            token = st.nextToken();
        }
    }

    /**
     * Compresses the chained contents of sc and writes the dictionary end and stream start:
     * /Filter /FlateDecode /Length n, the other keys of buffer when len > 0, the stream keyword
     * and the compressed bytes; callers write endstream. With pageDict it also opens the
     * dictionary and advances holder.used, taking the slot of the object whose header the caller
     * wrote.
     */
    static void writeFlateStream(SNBD_PDFA_DOCSTREAM docstream, PdfStreamContents sc, PDF_ObjectHolder holder,
            boolean pageDict, byte[] buffer, int len) {
        int n = 0;
        initDeflateBuffer(docstream);
        // Deflater's default output carries the zlib header and checksum that the FlateDecode
        // filter expects.
        Deflater deflate = new Deflater();
        deflate.reset();
        if (pageDict) {
            writeDictStart(docstream);
            holder.used++;
        }
        // All chunks are gathered into the docstream's deflate buffer first, so the result is one
        // compressed stream.
        for (PdfStreamContents x = sc; x != null;) {
            appendBytes(docstream, x.data, 0, x.length);
            x = x.next;
        }
        deflate.setInput(docstream.getDeflatePtr(), 0, docstream.getDeflatePos());
        deflate.finish();
        // The output array holds the input size plus 128 bytes; deflate is called until it returns
        // no more bytes, and n sums what it produced.
        byte[] out = new byte[docstream.getDeflatePos() + 128];
        while (true) {
            int k = deflate.deflate(out);
            n += k;
            if (k <= 0)
                break;
        }
        String line = "/Filter /FlateDecode /Length " + n;
        writeLine(line, docstream);
        if (len > 0)
            writeDictTokens(docstream, buffer, len, null);
        writeStreamStart(docstream);
        docstream.getFh().writeFully(out, 0, n);
    }

    /**
     * Writes an empty stream for a content object of length 0 and advances holder.used, as
     * writeFlateStream would; the caller writes endstream.
     */
    static void writeEmptyStream(SNBD_PDFA_DOCSTREAM docstream, PDF_ObjectHolder holder) {
        holder.used++;
        String line = "<</Length 0 >>";
        writeLine(line, docstream);
        writeStreamKeyword(docstream);
    }

    /**
     * Writes an uncompressed stream of the given length; writeBytesLine puts CR LF after the data,
     * and writeEndStreamObj adds another before endstream.
     */
    static void writeRawStream(SNBD_PDFA_DOCSTREAM docstream, byte[] buffer, int len) {
        writeDictStart(docstream);
        String line = "/Length " + len;
        writeLine(line, docstream);
        writeStreamStart(docstream);
        writeBytesLine(buffer, len, docstream);
    }

    /**
     * Writes the page content as the next object and stores its number for /Contents. With no
     * data, contentsNumber is -1 and the page gets no /Contents. An empty stream is written
     * plainly; any other is compressed.
     */
    static void writeContentObject(SNBD_PDFA_DOCSTREAM docstream, PdfStreamContents sc, PDF_ObjectHolder holder,
            AnnotationInfo objInfo) throws IOException {
        if (sc.data == null) {
            objInfo.contentsNumber = -1;
            return;
        }
        objInfo.contentsNumber = holder.used + holder.base;
        holder.objects[holder.used].offset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
        writeObjHeader(docstream, holder.used + holder.base);
        if (sc.length == 0) {
            writeEmptyStream(docstream, holder);
        } else {
            writeFlateStream(docstream, sc, holder, true, null, 0);
        }
        writeEndStreamObj(docstream);
        // Also records the current position in the next slot, before writePage writes there.
        holder.objects[holder.used].offset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
    }

    static void copyPageBoxes(PdfContext pdf, AnnotationInfo objInfo) {
        // The parser's boxes hold the lower-left corner in x, y and the upper-right corner in
        // width, height; PDF_RECT holds the corner and the size. A missing crop box is the media box.
        objInfo.mediaBox = pageRect(pdf.mediaBox);
        // A crop box counts only when its upper-right x exceeds its lower-left x; otherwise the
        // media box is used.
        objInfo.cropBox = pdf.cropBox.width > pdf.cropBox.x ? pageRect(pdf.cropBox) : pageRect(pdf.mediaBox);
        // Art, trim and bleed boxes are kept only when their upper-right x is positive; readBox
        // leaves a missing box as newly constructed.
        if (pdf.artBox.width > 0.0D)
            objInfo.artBox = pageRect(pdf.artBox);
        if (pdf.trimBox.width > 0.0D)
            objInfo.trimBox = pageRect(pdf.trimBox);
        if (pdf.bleedBox.width > 0.0D)
            objInfo.bleedBox = pageRect(pdf.bleedBox);
    }

    /**
     * Turns two corners into a corner and a size, truncating to whole units: corners 36,36 and
     * 576,756 become left 36, top 36, width 540 and height 720.
     */
    private static PDF_RECT pageRect(RECT_INFO box) {
        return new PDF_RECT((int) box.x, (int) box.y, (int) (box.width - box.x), (int) (box.height - box.y));
    }

    /**
     * Sums extraCount, fontCount and annotationCount; buildDocument uses the sum to size the
     * object holder, adding 2000 above 7000 and keeping at least 4000 slots.
     */
    static int countResources(PDF_ResourceItems resources) {
        int count = 0;
        if (resources == null)
            return count;
        count += resources.extraCount + resources.fontCount + resources.annotationCount;
        return count;
    }
    /**
     * Adds a named resource to the list that headerValue selects: 1 ExtGState, 2 ColorSpace, 3
     * Pattern, 4 Font, 5 Shading, 6 XObject, 7 Properties; other values are ignored. The first
     * item of a category creates its list. A later item with the same number and name is dropped,
     * and one with only the same name bumps a counter and is dropped. resourceType becomes flags
     * and index the object number.
     */
    static void addResourceItem(PDF_ResourceItems items, int headerValue, byte[] outputStream, int resourceType, int index)
    {
        ArrayList<PDF_ResourceItem> iRList;
        switch (headerValue) {
            case 1:
                if(items.extGStates == null){
                    items.extGStates = new ArrayList<>();
                    items.extGStates.add(new PDF_ResourceItem(index, 0, outputStream, resourceType));
                    return;
                }else{
                    iRList = items.extGStates;
                }
                break;
            case 2:
                if(items.colorSpaces == null){
                    items.colorSpaces = new ArrayList<>();
                    items.colorSpaces.add(new PDF_ResourceItem(index, 0, outputStream, resourceType));
                    return;
                }
                iRList = items.colorSpaces;
                break;
            case 3:
                if(items.patterns == null){
                    items.patterns = new ArrayList<>();
                    items.patterns.add(new PDF_ResourceItem(index, 0, outputStream, resourceType));
                    return;
                }
                iRList = items.patterns;
                break;
            case 4:
                if(items.fonts == null){
                    items.fonts = new ArrayList<>();
                    items.fonts.add(new PDF_ResourceItem(index, 0, outputStream, resourceType));
                    return;
                }
                iRList = items.fonts;
                break;
            case 5:
                if(items.shadings == null){
                    items.shadings = new ArrayList<>();
                    items.patternCount++;
                    items.shadings.add(new PDF_ResourceItem(index, 0, outputStream, resourceType));
                    return;
                }
                iRList = items.shadings;
                break;
            case 6:
                if(items.xObjects == null){
                    items.xObjects = new ArrayList<>();
                    items.xObjects.add(new PDF_ResourceItem(index, 0, outputStream, resourceType));
                    return;
                }
                iRList = items.xObjects;
                break;
            case 7:
                if(items.properties == null){
                    items.properties = new ArrayList<>();
                    items.properties.add(new PDF_ResourceItem(index, 0, outputStream, resourceType));
                    return;
                }
                iRList = items.properties;
                break;
            default:
                return;

        }
        // The name is trimmed as in PDF_ResourceItem, so the zero padding of a name buffer does
        // not prevent a match.
        String name = new String(outputStream, 0, outputStream.length).trim();
        for (PDF_ResourceItem object: iRList) {
            if(object.objectNumber == index && 0 == object.name.compareTo(name)){
                return;
            }
            if(0 == name.compareTo(object.name)){
                switch (headerValue){
                    case 1: items.fontCount++; break;
                    case 2:items.colorSpaceCount++; break;
                    case 3:items.bytesWritten++; break;
                    case 4: items.extraCount++; break;
                    case 5: items.patternCount++; break;
                    case 6: items.annotationCount++; break;
                    case 7:items.extGStateDuplicates++; break;
                }
                return;
            }
        }
        iRList.add(new PDF_ResourceItem(index, 0, outputStream, resourceType));

    }

    /**
     * Builds a one-page PDF and returns its bytes. The order of the writes fixes the numbers: slot
     * 0 stays free, then come /Metadata if any, /Info, the content, the resources, group and
     * annotations, the page, the page tree node, the catalog and the xref. With none of the
     * optional parts, /Info is 1, the content 2, the page 3, the tree 4 and the catalog 5, in a
     * six-entry xref.
     */
    static byte[] buildDocument(PdfContext context, PdfStreamContents contents, PDF_ResourceItems pdfResourceItems) throws IOException
    {
        SNBD_PDFA_DOCSTREAM docStream = new SNBD_PDFA_DOCSTREAM();
        PDF_ObjectHolder objectHolder;
        int memNeeded = countResources(pdfResourceItems);
        if(memNeeded > 7000){
            memNeeded = memNeeded+2000;
        }
        //calculate new array size
        int size = Math.max(4000, memNeeded);
        objectHolder = new PDF_ObjectHolder( size, 0, 0);
        byte[] dos = new byte[14000];
        docStream.setFh(new SnbdFileio());
        //open a new byte array inside SNBD_PDFA_DOCSTREAM
        docStream.getFh().OS_open(dos,8192,0);
        AnnotationInfo info = new AnnotationInfo();
        // objectNumber serves here as the PDF minor version passed to writeHeader, giving
        // %PDF-1.4.
        info.objectNumber = 4;
        copyPageBoxes(context, info);
        info.rotation = context.rotation;
        // Slot 0 is the free head of the xref, so numbering starts at 1.
        objectHolder.used = 1;

        writeHeader(docStream, info.objectNumber);
        writeInfo(docStream, objectHolder, context, info);
        // writeInfo leaves used on the /Info slot, so it is advanced here.
        objectHolder.used++;
        writeContentObject(docStream, contents, objectHolder, info);
        writePage(docStream, context, objectHolder, info, pdfResourceItems);
        // use is the slot that writePagesNode takes next, and the catalog names it as /Pages.
        int use = objectHolder.used;
        writePagesNode(docStream, objectHolder, info.annotsEnd);
        writeCatalogObject(docStream, objectHolder, use, context, info);
        // writeXref returns the output length, which bounds the copy.
        int xref = writeXref(docStream, objectHolder, info);
        //new byte array
        byte[] file = new byte[xref];
        J2C.arraycopy(docStream.getFh().getDos(), 0, file, 0, xref);
        return file;
    }

    /**
     * Returns 1 in every case; addResource stores the value as the item's flags.
     */
    static int countImageRefs(PdfContext context, GlyphState refTable, byte[] objectTable) {
        return 1;
    }

    static int countFormRefs(PdfContext context, GlyphState refTable, byte[] objectTable) {
        return 1;
    }

    /**
     * A constant 1 like countImageRefs; addResource doubles it for property items.
     */
    static int countShadingRefs(PdfContext context, GlyphState refTable, byte[] objectTable) {
        return 1;
    }

    static int countPatternRefs(PdfContext context, GlyphState refTable, byte[] objectTable) {
        return 1;
    }

    /**
     * Returns 2 when the object named by xrefTable.tag has an /SMask entry, else 1.
     */
    static int countSoftMasks(PdfContext context, GlyphState xrefTable, byte[] objectTable) throws IOException
    {
        int cnt = 1;
        PDF_KEY objKey = pdfparse.newPdfKey();
        PDF_KEY valueKey = pdfparse.newPdfKey();
        int retval = PDFCommon.loadObjectIntoKey(context, null, xrefTable.tag, objKey);
        if(retval >= 0) {
            retval = PDFCommon.parseObject(context, objKey.data, objKey.length, xrefTable,"/SMask", valueKey, true, 0);
        }
        if(retval == 0){
            cnt++;
        }
        PDFCommon.pdfFreePdfKey(objKey);
        PDFCommon.pdfFreePdfKey(valueKey);
        return cnt;
    }

    /**
     * Counts the indirect references of an object that names /Separation or /DeviceN, scanning
     * from offset 8; a null entry counts 1.
     */
    static int countSeparations(PdfContext context, GlyphState xrefTable, byte[] objectTable) throws IOException
    {
        if(xrefTable == null){
            return 1;
        }
        String separation = "/Separation";
        String deviceN = "/DeviceN";
        String r = " R";
        int colorCount = 0;
        PDF_KEY objKey = pdfparse.newPdfKey();
        int retVal = PDFCommon.loadObjectIntoKey(context, null, xrefTable.tag, objKey);
        int result = PDFCommon.findKeywordAtDepth(objKey.data, objKey.length, 0, separation, false);
        int result2 = PDFCommon.findKeywordAtDepth(objKey.data, objKey.length, 0, deviceN, false);
        if(retVal != 0 && result != 0 && result2 != 0){
            PDFCommon.pdfFreePdfKey(objKey);
            return colorCount;
        }
        // scan for " R" references starting at offset 8
        result = 8;
        while(result > 0 && result < objKey.length){
            result = PDFCommon.findKeywordAtDepth(objKey.data, objKey.length, result, r, false);
            if(result < 0){
                break;
            }
            // Backs up to the space before the reference and searches again, which finds the same
            // R; the step past it then moves on, so each reference counts once.
            for(--result;result > 0 && objKey.data[result] != ' ';--result){
                //intentionally empty
            }
            result = PDFCommon.findKeywordAtDepth(objKey.data, objKey.length, result, r, false);
            colorCount++;
            ++result;
        }
        PDFCommon.pdfFreePdfKey(objKey);
        return colorCount;
    }

    /**
     * Used by addResource for shadings: adds two for each n 0 R in the /Functions entry of the
     * /Function value, and three more when a /ColorSpace is present.
     */
    static int countFunctions(PdfContext context, GlyphState xrefTable, byte[] objectTable) throws IOException
    {
        int result = 0;
        int funcCount = 0;
        PDF_KEY objKey = pdfparse.newPdfKey();
        PDF_KEY objKey2 = pdfparse.newPdfKey();
        PDF_KEY objKey3 = pdfparse.newPdfKey();
        PDFCommon.loadObjectIntoKey(context, null, xrefTable.tag, objKey);
        if(PDFCommon.parseObject(context, objKey.data, objKey.length, xrefTable,"/Function", objKey2, true, 0) == 0){
            if(PDFCommon.parseObject(context, objKey.data, objKey.length, xrefTable, "/Function", objKey2, true, 0) == 0){
                int retVal = PDFCommon.parseObject(context, objKey2.data, objKey2.length, xrefTable, "/Functions", objKey3, true, 0);
                if(retVal == 0){
                    for(int pos = 0;pos >= 0 && pos < objKey3.length;++pos){
                        String r = " 0 R";
                        pos = PDFCommon.findKeywordAtDepth(objKey3.data, objKey3.length, pos, r, false);
                        if(pos <= 0){
                            break;
                        }
                        ++funcCount;
                    }
                    result += 2*funcCount;
                }
            }
        }
        PDFCommon.pdfClearPdfKey(objKey);
        if(PDFCommon.parseObject(context, objKey.data, objKey.length, xrefTable, "/ColorSpace", objKey, true, 0) == 0){
            result += 3;
        }
        PDFCommon.pdfFreePdfKey(objKey);
        PDFCommon.pdfFreePdfKey(objKey2);
        PDFCommon.pdfFreePdfKey(objKey3);
        return result;
    }

    /**
     * Fills each entry's filter with the object numbers its category depends on: 1 soft mask and
     * BG, 2 ICC and separation values, 4 font parts, 6 XObject parts, 7 the entry alone. Other
     * types leave the group unchanged, and an IOException stops the work without notice.
     */
    static void collectRefsByType(int type, PdfContext context, ObjectGroup group){
        try {
            switch (type){
                case 1:
                    collectSMaskFontRefs(context, group);
                    break;
                case 2: collectIccRefs(context, group);
                    break;
                case 4: collectFontDescriptors(context, group);
                    break;
                case 6:collectXObjectRefs(context, group);
                    break;
                case 7:assignSingleRef(context,group);
                    break;
                default:break;

            }

        } catch (IOException e) {
            //Intentionally left blank
        }
    }

    /**
     * Each entry depends only on itself: filter holds just its own object number, taken from gen.
     */
    static void assignSingleRef(PdfContext context, ObjectGroup group) throws IOException
    {
        for(int x = 0;x < group.count;x++){
            group.entries[x].length = 1;
            group.entries[x].filter = new int[1];
            group.entries[x].filter[0] = group.entries[x].gen;
        }
    }

    /**
     * For each entry, filter lists its own number and then the numbers under ICCBased and
     * Separation when they are present and their key type is not 5; length is how many were found.
     */
    static void collectIccRefs(PdfContext context, ObjectGroup group) throws IOException
    {
        int counter;
        int value;
        int x;
        int[] filter = new int[defaultLimit];
        PDF_KEY objKey = null;
        String tagSeparation = "Separation";
        String tagIcc = "ICCBased";

        for(x = 0; x < group.count; ++x){
            for(counter = 0;counter < defaultLimit;++counter){
                filter[counter] = -1;
            }
            counter = 0;
            objKey = pdfparse.newPdfKey();
            filter[counter++] = group.entries[x].gen;
            GlyphState xrefEntry = PdfXrefSection.pdfGetOffset(context, group.entries[x].gen);
            if(xrefEntry != null){
                if(PDFCommon.parseObject(context, null, 0, xrefEntry, tagIcc, objKey, false, 0) == 0){
                    if(objKey.type != 5){
                        value = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                        filter[counter++] = value;
                    }
                }
                PDFCommon.pdfClearPdfKey(objKey);
                if(PDFCommon.parseObject(context, null, 0, xrefEntry, tagSeparation, objKey, false, 0) == 0){
                    if(objKey.type != 5){
                        value = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                        filter[counter++] = value;
                    }
                }
                PDFCommon.pdfClearPdfKey(objKey);
            }
            PDFCommon.pdfFreePdfKey(objKey);
            group.entries[x].length = counter;
            // filter is cut to exactly counter entries from the 20-slot scratch array.
            group.entries[x].filter = new int[counter];
            if(group.entries[x].filter != null){
                for(value = 0; value < counter; ++value){
                    group.entries[x].filter[value] = filter[value];
                }
            }
            if(xrefEntry != null){
                xrefEntry.next();
            }
        }
    }

    /**
     * Works like collectIccRefs, but for the SMask and BG keys, and skips null entries.
     */
    static void collectSMaskFontRefs(PdfContext context, ObjectGroup group) throws IOException
    {
        int counter;
        int value;
        int[] filter = new int[defaultLimit];
        PDF_KEY objKey = null;
        String tagSMask = "SMask";
        String tagBG = "BG";

        for(int x = 0; x < group.count; x++){
            for(counter = 0;counter < defaultLimit;counter++){
                filter[counter] = -1;
            }
            counter = 0;
            if(group.entries[x] != null){
                objKey = pdfparse.newPdfKey();
                filter[counter++] = group.entries[x].gen;
                GlyphState xrefEntry = PdfXrefSection.pdfGetOffset(context, group.entries[x].gen);
                if(xrefEntry != null){
                    if(PDFCommon.parseObject(context, null, 0, xrefEntry, tagSMask, objKey, false, 0) == 0){
                        if(objKey.type != 5){
                            value = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                            filter[counter++] = value;
                        }
                    }
                    PDFCommon.pdfClearPdfKey(objKey);
                    if(PDFCommon.parseObject(context, null, 0, xrefEntry, tagBG, objKey, false, 0) == 0){
                        if(objKey.type != 5){
                            value = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                            filter[counter++] = value;
                        }
                    }
                    PDFCommon.pdfClearPdfKey(objKey);
                }
                PDFCommon.pdfFreePdfKey(objKey);
                group.entries[x].length = counter;
                group.entries[x].filter = new int[counter];
                if(group.entries[x].filter != null){
                    for(value = 0; value < counter; value++){
                        group.entries[x].filter[value] = filter[value];
                    }
                }
                if(xrefEntry != null){
                    xrefEntry.next();
                }
            }
        }
    }

    /**
     * For each font entry, filter collects its own number and the objects it depends on, by
     * /Subtype. TrueType takes widths, descriptor and FontFile2. Type0 takes ToUnicode, a
     * referenced encoding, the descendant font, and its CIDSystemInfo, W, descriptor and
     * FontFile2. Type1 takes ToUnicode, encoding, descriptor, and FontFile3 or else FontFile2.
     * CIDFontType2 takes the descriptor's font file.
     */
    static void collectFontDescriptors(PdfContext context, ObjectGroup group) throws IOException
    {
        int filterSize;
        int cidSystem;
        int x;
        int retVal;
        int[] filter = new int[defaultLimit];
        PDF_KEY objKey = null;
        String subType = "Subtype";
        String trueType= "/TrueType";
        String type0 = "/Type0";
        String type1 = "/Type1";
        String type2 = "/CIDFontType2";
        String fontWidths = "Widths";
        String file2 = "FontFile2";
        String file3 = "FontFile3";
        String fontDescriptor = "FontDescriptor";
        String toUnicode = "ToUnicode";
        String encoding = "Encoding";
        String firstChar = "FirstChar";
        String lastChar = "LastChar";
        String cidSystemInfo = "CIDSystemInfo";
        String cidWidths = "W";
        String descendantFonts = "DescendantFonts";
        String fontName = "FontName";

        for(x = 0; x < group.count; ++x){
            for(filterSize = 0;filterSize < defaultLimit;++filterSize){
                filter[filterSize] = -1;
            }
            filterSize = 0;
            objKey = pdfparse.newPdfKey();
            filter[filterSize++] = group.entries[x].gen;
            GlyphState xrefEntry = PdfXrefSection.pdfGetOffset(context, group.entries[x].gen);
            if(xrefEntry != null){
                /*Check the Subtype of the font object*/
                if(PDFCommon.parseObject(context, null, 0, xrefEntry, subType, objKey, true, 0) == 0){
                    // matchesAt returns false on a match. flags marks the subtype, 42 for
                    // TrueType, 0 for Type0 and 1 for Type1, with CIDFontType2 left at -1, so
                    // sameEntryFull never pairs fonts of different subtypes.
                    if(!PDFCommon.matchesAt(objKey.data, 0, 9, trueType)){
                        group.entries[x].flags = 42;
                        PDFCommon.pdfClearPdfKey(objKey);


                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, fontWidths, objKey, false, 0) == 0){
                            if(objKey.type != 4){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                filter[filterSize++] = cidSystem;
                            }
                        }
                        PDFCommon.pdfClearPdfKey(objKey);
                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, fontDescriptor, objKey, false, 0) == 0){
                            if(objKey.type == PDFCommon.KEY_REF){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                if(cidSystem > 0){
                                    filter[filterSize++] = cidSystem;
                                    GlyphState entry = PdfXrefSection.pdfGetOffset(context, cidSystem);
                                    PDFCommon.pdfClearPdfKey(objKey);

                                    if(PDFCommon.parseObject(context, objKey.data, objKey.length, entry, file2, objKey, false, 0) == 0){
                                        if(objKey.type == PDFCommon.KEY_REF){
                                            cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                            filter[filterSize++] = cidSystem;
                                        }
                                    }
                                }
                            }
                        }
                    }else if(!PDFCommon.matchesAt(objKey.data, 0, 6, type0)){
                        PDFCommon.pdfClearPdfKey(objKey);
                        group.entries[x].flags = 0;

                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, toUnicode, objKey, false, 0) == 0){
                            if(objKey.type == PDFCommon.KEY_REF){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                filter[filterSize++] = cidSystem;
                            }
                        }
                        PDFCommon.pdfClearPdfKey(objKey);
                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, encoding, objKey, true, 0) == 0){
                            if(objKey.type == PDFCommon.KEY_REF){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                filter[filterSize++] = cidSystem;
                            }
                            // An /Encoding name sets entryIndex to -1, and an array sets count to
                            // 1.
                            if(objKey.data[0] == '/'){
                                group.entries[x].entryIndex = -1;
                            }else if(objKey.data[0] == '['){
                                group.entries[x].count = 1;
                            }
                        }
                        PDFCommon.pdfClearPdfKey(objKey);

                        retVal = PDFCommon.parseObject(context, null, 0, xrefEntry, descendantFonts, objKey, false, 0);
                        if(retVal == 0){
                            if(objKey.type == PDFCommon.KEY_REF){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                if(cidSystem > 0){
                                    filter[filterSize++] = cidSystem;
                                }
                                PDFCommon.pdfClearPdfKey(objKey);

                                retVal = PDFCommon.parseObject(context, null, 0, xrefEntry, descendantFonts, objKey, true, 0);
                            }
                            // With the descendant array resolved, its first reference is read from
                            // index 1, after the [.
                            if(retVal == 0 && objKey.type == 4){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 1);
                                if(cidSystem > 0){
                                    filter[filterSize++] = cidSystem;
                                    GlyphState entry = PdfXrefSection.pdfGetOffset(context, cidSystem);
                                    PDFCommon.pdfClearPdfKey(objKey);
                                    if(PDFCommon.parseObject(context, null, 0, entry, cidSystemInfo, objKey, false, 0) == 0){
                                        if(objKey.type == PDFCommon.KEY_REF){
                                            cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                            filter[filterSize++] = cidSystem;
                                        }
                                    }
                                    PDFCommon.pdfClearPdfKey(objKey);

                                    if(PDFCommon.parseObject(context, null, 0, entry, cidWidths, objKey, false, 0) == 0){
                                        if(objKey.type == PDFCommon.KEY_REF){
                                            cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                            filter[filterSize++] = cidSystem;
                                        }
                                    }
                                    PDFCommon.pdfClearPdfKey(objKey);

                                    if(PDFCommon.parseObject(context, null, 0, entry, fontDescriptor, objKey, false, 0) == 0){
                                        if(objKey.type == PDFCommon.KEY_REF){
                                            group.entries[x].compressed = true;
                                            cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                            if(cidSystem > 0){
                                                GlyphState second = PdfXrefSection.pdfGetOffset(context, cidSystem);
                                                filter[filterSize++] = cidSystem;
                                                PDFCommon.pdfClearPdfKey(objKey);
                                                if(PDFCommon.parseObject(context, null, 0, second, file2, objKey, false, 0) == 0){
                                                    if(objKey.type == PDFCommon.KEY_REF){
                                                        cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                                        filter[filterSize++] = cidSystem;
                                                    }
                                                }
                                                second.next();
                                            }
                                        }
                                    }
                                    entry.next();
                                }
                            }
                        }
                    }else if(!PDFCommon.matchesAt(objKey.data, 0, 6, type1)){
                        group.entries[x].flags = 1;
                        PDFCommon.pdfClearPdfKey(objKey);

                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, toUnicode, objKey, true, 0) == 0){
                            if(objKey.type == PDFCommon.KEY_REF){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                filter[filterSize++] = cidSystem;
                            }
                        }
                        PDFCommon.pdfClearPdfKey(objKey);
                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, encoding, objKey, true, 0) == 0){
                            if(objKey.type == PDFCommon.KEY_REF){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                filter[filterSize++] = cidSystem;
                            }
                        }
                        PDFCommon.pdfClearPdfKey(objKey);

                        // FirstChar is kept in endOffset and LastChar in lastChar, and
                        // sameEntryFull compares both.
                        group.entries[x].endOffset = PDFCommon.parseObjectAsInt(context, null, 0, xrefEntry, firstChar, objKey, false);
                        group.entries[x].lastChar = PDFCommon.parseObjectAsInt(context, null, 0, xrefEntry, lastChar, objKey, false);

                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, fontDescriptor, objKey, false, 0) == 0){
                            if(objKey.type == PDFCommon.KEY_REF){
                                group.entries[x].compressed = true;
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                if(cidSystem > 0){
                                    GlyphState second = PdfXrefSection.pdfGetOffset(context, cidSystem);
                                    filter[filterSize++] = cidSystem;
                                    PDFCommon.pdfClearPdfKey(objKey);
                                    if(PDFCommon.parseObject(context, null, 0, second, file3, objKey, false, 0) == 0){
                                        if(objKey.type == PDFCommon.KEY_REF){
                                            cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                            filter[filterSize++] = cidSystem;
                                        }
                                    }else{
                                        PDFCommon.pdfClearPdfKey(objKey);
                                        if(PDFCommon.parseObject(context, null, 0, second, file2, objKey, false, 0) == 0){
                                            if(objKey.type == PDFCommon.KEY_REF){
                                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                                filter[filterSize++] = cidSystem;
                                            }
                                        }
                                    }
                                    second.next();
                                }
                            }
                        }
                    }else if(!PDFCommon.matchesAt(objKey.data, 0, 6, type2)){
                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, fontDescriptor, objKey, false, 0) == 0){
                            if(objKey.type == PDFCommon.KEY_REF){
                                group.entries[x].compressed = true;
                                if(PDFCommon.parseObject(context, null, 0, xrefEntry, fontName, objKey, true, 0) == 0){
                                    // The FontName is kept in altName, which sameEntryFull
                                    // compares when both fonts have one.
                                    group.entries[x].altName = new byte[objKey.length];
                                    J2C.arraycopy(objKey.data, 0, group.entries[x].altName, 0, objKey.length);
                                    PDFCommon.pdfClearPdfKey(objKey);
                                }
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                if(cidSystem > 0){
                                    GlyphState second = PdfXrefSection.pdfGetOffset(context, cidSystem);
                                    filter[filterSize++] = cidSystem;
                                    PDFCommon.pdfClearPdfKey(objKey);
                                    if(PDFCommon.parseObject(context, null, 0, second, file3, objKey, false, 0) == 0){
                                        if(objKey.type == PDFCommon.KEY_REF){
                                            cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                            filter[filterSize++] = cidSystem;
                                        }
                                    }else{
                                        PDFCommon.pdfClearPdfKey(objKey);
                                        if(PDFCommon.parseObject(context, null, 0, second, file2, objKey, false, 0) == 0){
                                            if(objKey.type == PDFCommon.KEY_REF){
                                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.length, 0);
                                                filter[filterSize++] = cidSystem;
                                            }
                                        }
                                    }
                                    second.next();
                                }
                            }
                        }
                    }
                }
                PDFCommon.pdfFreePdfKey(objKey);

                /*Copy the collected object numbers into an array of exactly filterSize entries*/
                group.entries[x].length = filterSize;
                group.entries[x].filter = new int[filterSize];
                if(group.entries[x].filter != null){
                    for(cidSystem = 0; cidSystem < filterSize; cidSystem++){
                        group.entries[x].filter[cidSystem] = filter[cidSystem];
                    }
                }
                xrefEntry.next();
            }
        }
    }
   static int GROUP_OBJECT_NUMBER_DIGITS = 7;

   /**
    * Size of the buffer used when scanning an object's dictionary
    */
   static int OBJECT_SCAN_BUF_SIZE = 4000;
   /**
    * For each entry of the group, records its own object number followed by
    * the XObjects found in a form's resources or the masks of an image.
    */

   static void collectXObjectRefs(PdfContext contxt, 
                                  ObjectGroup group)
      throws IOException
   {
      int isForm;
      int isImage;
      int[] gnum=new int[defaultLimit];
      int i,j,idx;
      PDF_KEY key1 = pdfparse.newPdfKey();
      PDF_KEY key2 = pdfparse.newPdfKey();
      GlyphState pdfObjInput;
      
      isImage = 0;
      isForm = 0;
      for (j= 0; j < group.count; j++)
      {
		 for (idx = 0; idx < defaultLimit; idx++)
			 gnum[idx] = -1;
         idx = 0;
         gnum[idx++]=group.entries[j].gen;
		// gen holds the entry's source object number, and the object is found through the xref.
		if ((pdfObjInput = PdfXrefSection.pdfGetOffset(contxt, group.entries[j].gen)) != null)
		{
			// check the subtype to see if it's an image or a form
			if (PDFCommon.parseObject(contxt, null, 0, pdfObjInput, "Subtype", key1, true, 0) == 0)
			{
				// matchesAt returns false on a match, so isForm or isImage is set from /Subtype.
				if (PDFCommon.matchesAt(key1.data, 0, 5, "/Form") == false)
					isForm = 1;
				else if (PDFCommon.matchesAt(key1.data, 0, 6, "/Image") == false)
					isImage = 1;
				PDFCommon.pdfFreePdfKey(key1);

			}
			if (isForm != 0)
			{
				// add the XObjects of the form's resources
				PDF_KEY xobjectKey = pdfparse.newPdfKey();
				if (PDFCommon.parseObject(contxt, null, 0, pdfObjInput,
							"Resources", key2, true, 0) == 0
						&& PDFCommon.parseObject(contxt, key2.data, key2.length, null, "XObject",
								xobjectKey, false, 0) == 0
						&& xobjectKey.type != 4)
				{
					int size = PDFCommon.countDictRefs(xobjectKey.data, xobjectKey.length);
					if (size > 0)
					{
						int[] xobjectIds = new int[size];
						PDFCommon.parseRefArray(xobjectKey.data, xobjectKey.length, xobjectIds, size, true);
						// The scratch array grows when a form lists more XObjects than it has room
						// for.
						if (idx + xobjectIds.length > gnum.length)
						{
							int[] grown = new int[idx + xobjectIds.length];
							System.arraycopy(gnum, 0, grown, 0, idx);
							gnum = grown;
						}
						for (i= 0; i < xobjectIds.length;i++)
							gnum[idx++] = xobjectIds[i];
					}
				}
			}
			 else if(isImage != 0)
			 {	// check for the mask and the smask
				
				// Mask and SMask values are added when their key type is not 4.
				if (PDFCommon.parseObject(contxt, null, 0, pdfObjInput, "Mask", key2, false, 0) == 0)
				{
					if (key2.type != 4)
						gnum[idx++] = PDFCommon.parseInt(key2.data, key2.length, 0);
				}
				PDFCommon.pdfClearPdfKey(key2);
				if (PDFCommon.parseObject(contxt, null, 0, pdfObjInput, "SMask", key2, false, 0) == 0)
				{
					if (key2.type != 4)
						gnum[idx++] = PDFCommon.parseInt(key2.data, key2.length, 0);
				}
				PDFCommon.pdfClearPdfKey(key2);
			}
			// Both subtype flags are reset before the next entry.
			isImage = 0;
            isForm = 0;

			}
			PDFCommon.pdfClearPdfKey(key2);
	        group.entries[j].length = idx;
            group.entries[j].filter= new int[idx];
	        if (group.entries[j].filter != null)
	        {
			  for (i= 0; i < idx; i++)
					 group.entries[j].filter[i] = gnum[i];
			}

		}
		PDFCommon.pdfFreePdfKey(key2);
   }

   /**
    * Returns the font object numbers of a form XObject, or null if none
    */
   static int[] findFontObjectIds(PdfContext contxt, int dictOfs, int[] objectIds)
	  throws IOException
   {
	  int[] out = null;
	  int sz;
	  PDF_KEY key = pdfparse.newPdfKey();
	  PDF_KEY key1 = pdfparse.newPdfKey();
	  PDF_KEY key2 = pdfparse.newPdfKey();

	  // Reads up to 2000 bytes of the object and returns its /Font references only when the object
	  // is a form; out stays null otherwise or when none are found.
	  if (PDFCommon.readObject(contxt, (PdfXrefEntry) null, dictOfs, key, 2000) == 0)
	  {
		 if (PDFCommon.parseObject(contxt, key.data, key.length, null, "Subtype", key1, true, 0) == 0
				 && PDFCommon.matchesAt(key1.data, 0, 5, "/Form") == false)
		 {
			 PDFCommon.pdfClearPdfKey(key1);
			 if (PDFCommon.parseObject(contxt, key.data, key.length, null, "Resources", key1, true, 0) == 0)
			 {
				 if (PDFCommon.parseObject(contxt, key.data, key.length, null, "Font", key2, true, 0) == 0)
				 {
					 sz = PDFCommon.countDictRefs(key2.data, key2.length);
					 if (sz > 0)
					 {
						 out = new int[sz];
						 PDFCommon.parseRefArray(key2.data, key2.length, out, out.length, true);
						 PDFCommon.pdfClearPdfKey(key2);
					 }
				 }
				 PDFCommon.pdfClearPdfKey(key1);
			 }
		 }
		 PDFCommon.pdfClearPdfKey(key);
	  }
	  return out;
   }

   /**
    * Merges two lists into one with no duplicates and no zeros; either list may be null. The order
    * follows the HashSet, not the inputs: [5, 7, 0] and [7, 9] give 5, 7 and 9 in some order.
    */
   static int[] mergeUniqueIds(int[] src1, int[] src2)
   {

	  Set objList = new HashSet();
      Integer id = null;
	  // add both existing lists
	  if (src1 != null)
	  {
		 for (int idx = 0; idx < src1.length; idx++)
			objList.add(src1[idx]);
	  }
	  if (src2 != null)
	  {
		 for (int idx = 0; idx < src2.length; idx++)
			objList.add(src2[idx]);
	  }
	  objList.remove(0);
	  // The merged array is created here.
	  int[] out = new int[objList.size()];
	  int cnt = 0;
	  for (Iterator it=objList.iterator(); it.hasNext(); )
	  {
		 out[cnt++] = (id=(Integer)it.next()).intValue();
	  }
	  return out;
   }
   
   /**
    * Given a byte array and its length, strips out the names used in
    * a dictionary of resources
    * @param src - the source byte array of dictionary definitions
    * @param srcLen - lenth of src
    * @param namelist - a list to receive the names found
    * @param listCount - max number of names to store
    * @param utf8 - true to stop at '>', false to stop at ']'
    * @returns: the number of names (strings) found
    */
   static final int parseNameList(byte[] src, int srcLen,
                                  String[] namelist, int listCount, boolean utf8)
   {
      int result = 0;
      int idx = 0;
      int len = 0;
      int startOfs;
      int region;
      byte chEnd;
	  byte[] data = src;

      if (utf8)
    	  chEnd = (byte) '>';
      else
    	  chEnd = (byte) ']';

      // If there is a valid end angle or bracket, adjust the search box to it
      idx = 0;
      // region ends at the first chEnd, so names after it are not read.
      while (idx < srcLen && chEnd != data[idx])
    	  idx++;
      region = idx;

      idx = 0;
      /* Multiple strings of the form /abc ended by a space, newline or '<' */
      while (idx < region && result < listCount && chEnd != data[idx]) {
         // A name runs from its slash to the byte before a space, newline or <, and keeps the
         // slash; for <</F1 5 0 R/F2 6 0 R>> the names are /F1 and /F2.
         if (data[idx] == '/') {
            startOfs = idx;
            idx++;
            len = 0;
            while ((data[idx-1] != ' ') && (data[idx-1] != '\n') &&
                   (data[idx-1] != '<') && (idx <= region)) {
               len++;
               idx++;
            }
            namelist[result++] = new String(data, startOfs, len);
			if (result >= listCount)
				return result;

			if (startOfs > region || startOfs < 0)
				return result;
         }
         idx++;
      }   
      return result;
   }

   /**
    * Reads the XObject names and object numbers of a resource dictionary
    * into the group
    */

    
   static void loadXObjectNames(PdfContext contxt, ObjectGroup group, GlyphState resourceObject)
   {
      int size = 0;
      int strCnt;
      GlyphState xObject;
      int[] gnum=null;
      String[] nameList;
      byte[] localSrc = new byte[OBJECT_SCAN_BUF_SIZE]; // local scan buffer
      try
      {
		 if (resourceObject != null)
			xObject = resourceObject;
		 else
		 {
			 xObject = PDFCommon.resolveNamedObject(contxt, "/XObject", contxt.resources);
		 }
		 /*
		  * Now we have a place holder to the resource's object. Read it
		  * in with many bytes
		  */
		 if (xObject != null)
		 {
			 // Reads up to 4000 bytes at the dictionary's file position and takes its references
			 // and names in order, pairing the i-th name with the i-th number.
			 pdfparse.img_seek_mem(contxt.input, xObject.id, 0);
			 size = pdfparse.img_read_mem_ofs(contxt.input, localSrc, 0, OBJECT_SCAN_BUF_SIZE);
			 strCnt = PDFCommon.countDictRefs(localSrc, size);
			 gnum = new int[strCnt];
			 nameList = new String[strCnt];
			 PDFCommon.parseRefArray(localSrc, size, gnum, gnum.length, true);
			 parseNameList(localSrc, size, nameList, nameList.length, true);

			 // Allocate a new XObject in the entry list
			if (group.entries == null) {
				int idx = 0;
				// The first call creates one entry per reference with tag 6. Later calls append
				// only names not already in the group; repeats are marked -1 and skipped.
				group.count = gnum.length;
		    	group.entries = new StreamEntry[group.count];
				for (idx = 0; idx < group.count; idx++)
				{
		        	group.entries[idx] = new StreamEntry(6, gnum[idx], null, nameList[idx]);
				}
			}
			else
			{
				int idx = 0;
				int idx2 = 0;
				int count = 0;
				int newcount = gnum.length;
				for(idx = 0; idx < gnum.length; idx++)
				{
					int len = group.count;
					for(idx2 = 0; idx2 < len; idx2++)
					{
						if (new String(group.entries[idx2].data).compareTo(nameList[idx]) == 0)
						{
							newcount--;
						    gnum[idx] = -1;
							break;
						}
					}
				}
				// The new array keeps the old entries first, followed by the new ones in order.
				StreamEntry[] StreamEntryTemp=new StreamEntry[newcount+group.count];
				for (count =0; count < group.count; count++)
					 StreamEntryTemp[count] = group.entries[count];
				int curcnt = count;
				for (idx = 0; idx < gnum.length; idx++) {
					if (gnum[idx] < 0)
						continue;
					StreamEntryTemp[curcnt] = new StreamEntry(6, gnum[idx], null, nameList[idx]);
		        	curcnt++;
		        }
				group.entries=StreamEntryTemp;
		        group.count += newcount;
		    }
		}
			
      } catch(IOException e) {}
   }

   /**
    * Reads the ExtGState names and object numbers of a resource dictionary
    * into the group
    */

	static int loadExtGStateNames(PdfContext contxt, ObjectGroup group, GlyphState resourceObject)
	{
		int[] gnum=null;
		String[] nameList;
		int count = 0;
		int idx = 0;
	    byte[] localSrc = new byte[OBJECT_SCAN_BUF_SIZE]; // local scan buffer
	    GlyphState extGState;
		int size = 0;

	    try {
		    
			 if (resourceObject != null)
			 	extGState = resourceObject;
			 else
			 {
			 	extGState = PDFCommon.resolveNamedObject(contxt, "/ExtGState", contxt.resources);
			 }
	    	if (extGState != null) {
				/*
		    	 * Now we have a place holder to the resource's object. Read it
		    	 * in with many bytes
		    	 */
	    		pdfparse.img_seek_mem(contxt.input, extGState.id, 0);
	    	    
	    		size = pdfparse.img_read_mem_ofs(contxt.input, localSrc, 0, OBJECT_SCAN_BUF_SIZE);
	    		// Same as loadXObjectNames with tag 1, except that names are read only for the
	    		// references parseRefArray returned, and null names or entries are passed over.
	    		if (size > 0) {
					count = PDFCommon.countDictRefs(localSrc, size);
					gnum = new int[count];
					nameList = new String[count];
					int refCount = PDFCommon.parseRefArray(localSrc, size, gnum, gnum.length, true);
					parseNameList(localSrc, size, nameList, refCount, true);	
					if (group.entries == null && refCount > 0) {
						count = refCount;
						group.count = refCount;
				    	group.entries = new StreamEntry[group.count];
						for (idx = 0; idx < count; idx++)
				        	group.entries[idx] = new StreamEntry(1, gnum[idx], null, nameList[idx]);
			    	}
					else {
						int idx2 = 0;
						int newcount = refCount;
						for(idx = 0; idx < refCount; idx++)
						{
							if (nameList[idx] == null)
								continue;
							for(idx2 = 0; idx2 < group.count; idx2++)
							{
								if (group.entries[idx2] == null)
									continue;
								if (new String(group.entries[idx2].data).compareTo(new String(nameList[idx])) == 0)
								{
									newcount--;
						            gnum[idx] = -1;
									break;
								}
							}
						}
						StreamEntry[] newlist=new StreamEntry[newcount + group.count];
						for (idx = 0; idx < group.count; idx++)
							 newlist[idx] = group.entries[idx];
						idx2 = group.count;
						for (idx = 0; idx < refCount; idx++) {
							if (gnum[idx] < 0)
								continue;
							newlist[idx2++] = new StreamEntry(1, gnum[idx], null, nameList[idx]);
						}
						group.entries = newlist;
				        group.count += newcount;
					}
	    		}
			}
		} catch(IOException e) {}
		return 0;
	}

	/**
	 * Collects the font object numbers of the form XObjects listed in a
	 * resource dictionary; count[0] receives their number
	 */
	static int[] collectFontIdsFromResources(PdfContext contxt, GlyphState resourceObject, int[] count)
	{
		int[] gnum = null;
		int[] gnum2=new int[1];
	    byte[] localSrc = new byte[OBJECT_SCAN_BUF_SIZE]; // local scan buffer
		int size = 0;	    
		try {
			// Reads the XObject dictionary and merges the fonts of every form it lists. count[0]
			// gets the merged size, and null is returned when no form has fonts.
			pdfparse.img_seek_mem(contxt.input, resourceObject.id, 0);
			size = pdfparse.img_read_mem_ofs(contxt.input, localSrc, 0, OBJECT_SCAN_BUF_SIZE);
			int refCount = PDFCommon.countDictRefs(localSrc, size);
			int[] objectIds = new int[refCount];
			PDFCommon.parseRefArray(localSrc, size, objectIds, objectIds.length, true);
			for (int idx = 0; idx < objectIds.length; idx++)
			{
				int[] fontIds = findFontObjectIds(contxt, objectIds[idx], gnum2);
				if (fontIds != null)
				{
					gnum = mergeUniqueIds(fontIds, gnum);
					count[0] = gnum.length;
				}
			}					    	
		} catch(IOException e) {}
		return gnum;
	}
    
	/**
	 * Dispatches on the resource type codes used throughout: 1 ExtGState, 2 ColorSpace, 4 Font, 6
	 * XObject, 7 Properties; other codes do nothing. Returns 0 in every case.
	 */
	static int loadResourceNames(int tagtype, PdfContext contxt, ObjectGroup group,
			GlyphState resourceObject) {
		switch (tagtype) {
			case 1:
				return loadExtGStateNames(contxt, group, resourceObject);
			case 2:
				return loadColorSpaceNames(contxt, group, resourceObject);
			case 4:
				return loadFontNames(contxt, group, resourceObject);
			case 6:
				loadXObjectNames(contxt, group, resourceObject);
				break;
			case 7:
				return loadPropertyNames(contxt, group, resourceObject);
			default:
				break;
		}
		return 0;
	}

    // Optional content dictionary
  
	static int loadPropertyNames(PdfContext contxt, ObjectGroup group, GlyphState resourceObject)
	{
		int size = 0;
		int refCount = 0;
		int[] gnum = new int[20];
		byte[] localSrc = new byte[OBJECT_SCAN_BUF_SIZE]; // local scan buffer
		GlyphState properties;

		try {
			properties = PDFCommon.resolveNamedObject(contxt, "/Properties", contxt.resources);
			if (properties == null)
				return 0;
			pdfparse.img_seek_mem(contxt.input, properties.id, 0);
			size = pdfparse.img_read_mem_ofs(contxt.input, localSrc, 0, OBJECT_SCAN_BUF_SIZE);
			if (size > 0)
				refCount = PDFCommon.parseRefArray(localSrc, size, gnum, gnum.length, true);
			if (refCount == 0)
				return 0;
			String[] nameList = new String[refCount];
			parseNameList(localSrc, size, nameList, refCount, true);
			if (group.entries == null) {
				int idx = 0;
				group.count = refCount;
		    	group.entries = new StreamEntry[group.count];
				for (idx = 0; idx < group.count; idx++)
		        	group.entries[idx] = new StreamEntry(2, gnum[idx], null, nameList[idx]);
			}
				
		} catch (IOException e) {
			return 0;
		}
		return 0;
	}
    
    // ColorSpace
    
	static int loadColorSpaceNames(PdfContext contxt, ObjectGroup group, GlyphState resourceObject)
	{
		int[] gnum;
		int count = 0;
		int size = 0;
		int refCount = 0;
		int idx = 0;
		gnum = new int[20];
	    byte[] localSrc = new byte[OBJECT_SCAN_BUF_SIZE]; // local scan buffer
		GlyphState colorSpace;
		try {
			colorSpace = PDFCommon.resolveNamedObject(contxt, "/ColorSpace", contxt.resources);
			if (colorSpace == null)
				return 0;
			pdfparse.img_seek_mem(contxt.input, colorSpace.id, 0);
			size = pdfparse.img_read_mem_ofs(contxt.input, localSrc, 0, OBJECT_SCAN_BUF_SIZE);
			if (size > 0)
				refCount = PDFCommon.parseRefArray(localSrc, size, gnum, gnum.length, true);
			if (refCount == 0)
				return 0;
			String[] nameList = new String[refCount];
			parseNameList(localSrc, size, nameList, refCount, true);
			if (group.entries == null) {
				count = refCount;
				group.count = refCount;
				group.entries = new StreamEntry[group.count];
		    	for (idx = 0; idx < count; idx++)
		        	group.entries[idx] = new StreamEntry(
		        	       2,
		        	       gnum[idx], null, nameList[idx]);
			}
			else {
				int idx2 = 0;
				int newcount= refCount;
				for(idx = 0; idx < refCount; idx++) {
					int len = group.count;
					for(idx2 = 0; idx2 < len; idx2++) {
						if (new String(group.entries[idx2].data).compareTo(nameList[idx]) == 0) {
							newcount--;
						    gnum[idx] = -1;
							break;
						}
					}
				}
				StreamEntry[] refCons = new StreamEntry[newcount + group.count];
				for (idx = 0; idx < group.count; idx++)
					refCons[idx] = group.entries[idx];

				idx2 = group.count;
				for (idx = 0; idx < refCount; idx++) {
					if (gnum[idx] < 0)
						continue;
					refCons[idx2] = new StreamEntry(4, gnum[idx], null, nameList[idx]);
					idx2++;
				}
				group.entries = refCons;				
				group.count += newcount;
			}
			colorSpace.next();
				
		} catch(IOException e) {}
		return 0;
	}
    
    /**
     * Reads the fonts of a resource dictionary, together with the fonts of
     * the page's form XObjects, into the group, naming each by its
     * BaseFont or Name
     */
	static int loadFontNames(PdfContext contxt, ObjectGroup group, GlyphState resourceObject) {
		int[] gnum;
		int size = 0;
		int idx = 0;
		int[] xobjectFontIds = null;
		gnum = new int[20];
		int[] count2=new int[1];
		count2[0] = 0;
	    byte[] localSrc = new byte[OBJECT_SCAN_BUF_SIZE]; // local scan buffer
		GlyphState fontObj;
		try {
			if (resourceObject != null)
				fontObj = resourceObject;
			else {
				fontObj = PDFCommon.resolveNamedObject(contxt, "/Font",	contxt.resources);
				
				GlyphState	xObject = PDFCommon.resolveNamedObject(contxt, "/XObject", contxt.resources);
				if (xObject != null) {
					count2[0] = 0;
					xobjectFontIds = collectFontIdsFromResources(contxt, xObject, count2);
				}
			}
			if (fontObj == null)
				return 0;

			pdfparse.img_seek_mem(contxt.input, fontObj.id, 0);
			size = pdfparse.img_read_mem_ofs(contxt.input, localSrc, 0, OBJECT_SCAN_BUF_SIZE);
			if (size > 0) {
				size = PDFCommon.parseRefArray(localSrc, size, gnum, gnum.length, true);
				if (size > 0 || count2[0] > 0) {
					if(xobjectFontIds != null)
						gnum = mergeUniqueIds(xobjectFontIds, gnum);
				    if (group.entries == null) {							
						group.count = size;
						if (count2[0] > 0)
							group.count = gnum.length;
						group.entries = new StreamEntry[group.count];
						for (idx = 0; idx < group.count; idx++) {
						    group.entries[idx] = new StreamEntry(4, gnum[idx], null, null);
						    GlyphState efo = PdfXrefSection.pdfGetOffset(contxt, group.entries[idx].gen);
						    if (efo != null) {
						    	PDF_KEY key = pdfparse.newPdfKey();
						       	if (PDFCommon.parseObject(contxt, null, 0, efo, "BaseFont", key, true, 0) == 0) {
						    		group.entries[idx].data = new byte[key.length];
						       		J2C.arraycopy(key.data, 0, group.entries[idx].data, 0, key.length);
						       	}
						       	else if (PDFCommon.parseObject(contxt,  null, 0, efo, "Name", key, true, 0) == 0) {
						    		group.entries[idx].data = new byte[key.length];
						       		J2C.arraycopy(key.data, 0, group.entries[idx].data, 0, key.length);
						       	}
						    	efo.next();
						    	PDFCommon.pdfFreePdfKey(key);
						    }
						}
					}
					else {
						int idx2 = 0;
						int newcount = size;

						for(idx = 0; idx < size; idx++) {
							byte[] fontName = readFontName(contxt, gnum[idx]);
							if (fontName == null)
								continue;
							for(idx2 = 0; idx2 < group.count; idx2++) {
								if (group.entries[idx2].data == null)
									continue;
								if (new String(group.entries[idx2].data).compareTo(new String(fontName)) == 0) {
									newcount--;
								    gnum[idx] = -1;
									break;
								}
							}
						}
						StreamEntry[] refCons = new StreamEntry[newcount + group.count];
						for (idx = 0; idx < group.count; idx++)
							refCons[idx] = group.entries[idx];

						idx2 = group.count;
						for (idx = 0; idx < newcount; idx++) {
							refCons[idx2] = new StreamEntry(4, gnum[idx], null, null);
							for (int fontno = 0; fontno < 10; fontno++) {
								if (gnum[fontno] >= 0) {
									GlyphState efo = PdfXrefSection.pdfGetOffset(contxt, gnum[fontno]);
									gnum[fontno] = -1;
									if (efo != null) {
								    	PDF_KEY key = pdfparse.newPdfKey();
								       	if (PDFCommon.parseObject(contxt, null, 0, efo, "BaseFont", key, true, 0) == 0) {
								       		refCons[idx2].data = new byte[key.length];
								           	J2C.arraycopy(key.data, 0, refCons[idx2].data, 0, key.length);
								           	break;         
								       	}
								    	efo.next();
								    	PDFCommon.pdfFreePdfKey(key);
									}
								}
							}
							idx2++;
						}
						group.entries = refCons;				
						group.count += newcount;
					}
				}
			}
			fontObj.next();
		} catch(IOException e) {}
		return 0;
	}

   /**
    * Reads the BaseFont (or else the Name) of the given font object
    */
   static byte[] readFontName(PdfContext contxt, int objNum)
   {
      byte[] result = null;

	 try {
	 	GlyphState pdfObjInput = PdfXrefSection.pdfGetOffset(contxt, objNum);
	 	if (pdfObjInput != null) {
		    PDF_KEY key = pdfparse.newPdfKey();
	       	if (PDFCommon.parseObject(contxt, null, 0, pdfObjInput, "BaseFont", key, true, 0) == 0) {
	    		result = new byte[Math.max(256, key.length)];
	       		J2C.arraycopy(key.data, 0, result, 0, key.length);
	       	}
	       	else if (PDFCommon.parseObject(contxt, null, 0, pdfObjInput, "Name", key, true, 0) == 0) {
	    		result = new byte[Math.max(256, key.length)];
	       		J2C.arraycopy(key.data, 0, result, 0, key.length);
	       	}
		    pdfObjInput.next();
		    PDFCommon.pdfFreePdfKey(key);
	 	}
	 } catch (IOException e) {}
      return result;
   }
   /**
    * Returns true if the name is already in the list, false otherwise
    */
   static boolean containsName(byte[] data, ObjectGroup group)
   {
		int i;
		String test = null;
	
		if(data != null)
			test = new String(data);
		for(i = 0; i < group.count; i++)  {
			if (group.entries[i] == null)
				return(false);
			else if(group.entries[i].data == null)
				return(false);
			else if ((new String(group.entries[i].data)).compareTo(test) == 0)
				return(true);
		}
		return(false);
   }
   /**
    * Loads the resources of the given type of each listed object into the
    * group, stopping once every name of exist is found in it
    */
   static int matchResourceNames(int tagtype, PdfContext contxt,
		   ObjectGroup group, ObjectGroup exist, int[] objectIds) {
		int i, j, cnt;
		GlyphState resourceObject = null;
		GlyphState fontObj = null;
		for (i = 0; i < contxt.pageCount; i++) {
			try {
				fontObj = PdfXrefSection.pdfGetOffset(contxt, objectIds[i]);
				switch (tagtype) {
					case 1:
						resourceObject = PDFCommon.resolveNamedObject(contxt, "/ExtGState", fontObj);
						break;
					case 2:
						resourceObject = PDFCommon.resolveNamedObject(contxt, "/ColorSpace", fontObj);
						break;
					case 4:
						resourceObject = PDFCommon.resolveNamedObject(contxt, "/Font", fontObj);
						break;
					case 6:
						resourceObject = PDFCommon.resolveNamedObject(contxt, "/XObject", fontObj);
						break;
					case 7:
						resourceObject = PDFCommon.resolveNamedObject(contxt, "/Properties", fontObj);
						break;
					default:
						break;
				}
				if (resourceObject != null) {
					cnt = 0;
					loadResourceNames(tagtype, contxt, group, resourceObject);
					if (exist.count <= group.count) {
						for (j = 0; j < exist.count; j++) {
							if (exist.entries[j].data == null)
								continue;
							if (containsName(exist.entries[j].data, group))
								cnt++;
						}
						if (cnt == exist.count)
							return (0);
					}
					resourceObject.next();
				}
			} catch (IOException e) {
			}
			fontObj.next();
		}
		return 0;
   }
    static int maxRefsPerEntry = 7;
    static boolean isUnusedId(int objectNumber, PdfContext context, PdfContext ctx2, ArrayList<int[]> blocks, boolean[] out) {
        int i;
        int i2;
        if (objectNumber == context.infoObjectNumber || objectNumber == context.metadataObjectNumber || objectNumber == context.pagesObjectNumber || objectNumber == context.catalogObjectNumber) {
            return false;
        }
        int block = 0;
        while (block < blocks.size()) {
            int[] resources = blocks.get(block);
            block++;
            if (resources != null) {
                int i3 = 0;
                while (i3 < resources.length && resources[i3] >= 0) {
                    if (objectNumber == resources[i3]) {
                        return false;
                    }
                    i3++;
                }
            }
        }
        if (context.sharedObjectCount <= 0) {
            return true;
        }
        for (i2 = 0; i2 < context.sharedObjectCount; i2++) {
            if (objectNumber == context.sharedObjects[i2]) {
                out[0] = true;
                return false;
            }
        }
        return true;
    }
    static void addResource(PdfContext context, PDF_ResourceItems resourceItems, GlyphState glyphState, byte[] name, int type) throws IOException {
        int i = 0;
        // only color spaces are recorded without a resolved entry
        if (glyphState == null && type != 2) {
            return;
        }
        switch (type) {
            case 1:
                addResourceItem(resourceItems, 1, name, countSoftMasks(context, glyphState, name), glyphState.tag);
                break;
            case 2:
                {
                    int count = countSeparations(context, glyphState, name);
                    if (glyphState != null) {
                        addResourceItem(resourceItems, 2, name, count, glyphState.tag);
                        break;
                    }
                    addResourceItem(resourceItems, 2, name, count, -1);
                    break;
                }
            case 3:
                addResourceItem(resourceItems, 3, name, countPatternRefs(context, glyphState, name), glyphState.tag);
                break;
            case 4:
                addResourceItem(resourceItems, 4, name, countFormRefs(context, glyphState, name), glyphState.tag);
                break;
            case 5:
                addResourceItem(resourceItems, 5, name, countFunctions(context, glyphState, name), glyphState.tag);
                break;
            case 6:
                addResourceItem(resourceItems, 6, name, countImageRefs(context, glyphState, name), glyphState.tag);
                break;
            case 7:
                addResourceItem(resourceItems, 7, name, countShadingRefs(context, glyphState, name) * 2, glyphState.tag);
                break;
            default:
                break;
        }
    }

    static boolean containsName(byte[] name, ArrayList<PDF_ResourceItem> list) {
        String stringName = new String(name).trim();
        if (list == null) {
            return false;
        }
        for (PDF_ResourceItem patternName : list) {
            if (patternName.name.compareTo(stringName.toString()) == 0) {
                return true;
            }
        }
        return false;
    }

    static boolean containsName(String name, ArrayList<PDF_ResourceItem> list) {
        if (list == null) {
            return false;
        }
        for (PDF_ResourceItem nextName : list) {
            if (name.compareTo(nextName.name) == 0) {
                return true;
            }
        }
        return false;
    }

    // 1: the page has its own /Resources, 0: they come from the pages node, -1: none found
    static int locateResources(PdfContext context) throws IOException {
        PDF_KEY pdf_key = pdfparse.newPdfKey();
        int resolveKey = PDFCommon.parseObject(context, null, 0, context.pageObject, "/Resources", pdf_key, false, 0);
        if (resolveKey == 0) {
            PDFCommon.pdfFreePdfKey(pdf_key);
            return 1;
        } else if (resolveKey < 0) {
            resolveKey = PDFCommon.parseObject(context, null, 0, PDFCommon.getObject(context, context.pagesObjectNumber), "/Resources", pdf_key, false, 0);
        }
        if (resolveKey == 0) {
            PDFCommon.pdfFreePdfKey(pdf_key);
            return 0;
        }
        return -1;
    }

    static void collectResources(PdfContext context, PdfStreamContents stream, PDF_ResourceItems items,
                                 GlyphState fonts, GlyphState extGStates, GlyphState colorSpaces, GlyphState xObjects,
                                 GlyphState patterns, GlyphState shadings, GlyphState properties) throws IOException {
        switch (locateResources(context)) {
            case 0:
                scanContentStream(context, stream, items, fonts, extGStates, colorSpaces, xObjects, patterns, shadings, properties);
                return;
            case 1:
                loadResourceItems(4, context, items);
                loadResourceItems(1, context, items);
                loadResourceItems(2, context, items);
                loadResourceItems(3, context, items);
                loadResourceItems(5, context, items);
                loadResourceItems(6, context, items);
                loadResourceItems(7, context, items);
                return;
            default:
        }
    }
    static void scanContentStream(PdfContext context, PdfStreamContents startStream, PDF_ResourceItems items,
                                  GlyphState fonts, GlyphState extGStates, GlyphState colorSpaces, GlyphState xObjects,
                                  GlyphState patterns, GlyphState shadings, GlyphState properties) throws IOException {
        PdfStreamContents stream;
        byte[] nameBuffer = null;
        int inColorSpacePath = 0;
        int waitingForColor = 0;
        int isAdditionalPath = 0;
        int readingBI = 0;
        int readingInlineCS = 0;
        for (stream = startStream; stream != null; stream = stream.next) {
            StringTokenizer component = new StringTokenizer(new String(stream.data, 0, stream.length), " [<\n\r");
            if (!component.hasMoreTokens()) {
                break;
            }
            String value = component.nextToken();
            while (value != null) {
                if (readingBI != 0 && readingInlineCS != 0 && value.charAt(0) == '[') {
                    readingBI = 0;
                    readingInlineCS = 0;
                    waitingForColor = 0;
                } else if (0 == value.compareTo("BI")) {
                    readingBI = 1;
                    waitingForColor = 0;
                } else if (0 == value.compareTo("ID")) {
                    readingBI = 0;
                    readingInlineCS = 0;
                    waitingForColor = 0;
                } else if (0 == value.compareTo("EI")) {
                    readingBI = 0;
                    waitingForColor = 0;
                } else if (waitingForColor != 0) {
                    // a numeric operand between the name and its operator, e.g. the size before Tf
                    if (PDFCommon.isDigit(value.getBytes()[0])) {
                        inColorSpacePath = 1;
                        value = component.nextToken();
                        continue;
                    }
                    if (inColorSpacePath != 0 && 0 == value.compareTo("Tf")) {
                        if (!containsName(nameBuffer, items.fonts)) {
                            addResource(context, items, PDFCommon.lookupEntry(context, nameBuffer, fonts), nameBuffer, 4);
                        }
                        inColorSpacePath = 0;
                    } else if (0 == value.compareTo("gs")) {
                        if (!containsName(nameBuffer, items.extGStates)) {
                            addResource(context, items, PDFCommon.lookupEntry(context, nameBuffer, extGStates), nameBuffer, 1);
                        }
                    } else if (0 == value.compareTo("cs") || 0 == value.compareTo("CS")) {
                        String str = new String(nameBuffer).trim();
                        if (0 != str.compareTo("DeviceRGB") && 0 != str.compareTo("DeviceCMYK") && 0 != str.compareTo("DeviceGray") && !containsName(str, items.colorSpaces)) {
                            addResource(context, items, PDFCommon.lookupEntry(context, nameBuffer, colorSpaces), nameBuffer, 2);
                        }
                        if (value.length() > 2) {
                            int slash = value.indexOf('/');
                            if (slash > -1) {
                                isAdditionalPath = 1;
                                copyTokenBytes(value.getBytes(), slash, nameBuffer, value.length() - slash);
                            }
                        }
                    } else if (0 == value.compareTo("Do")) {
                        if (!containsName(nameBuffer, items.xObjects)) {
                            addResource(context, items, PDFCommon.lookupEntry(context, nameBuffer, xObjects), nameBuffer, 6);
                        }
                    } else if (0 == value.compareTo("sh")) {
                        if (!containsName(nameBuffer, items.shadings)) {
                            addResource(context, items, PDFCommon.lookupEntry(context, nameBuffer, shadings), nameBuffer, 5);
                        }
                    } else if (value.length() == 3 && (0 == value.compareTo("scn") || 0 == value.compareTo("SCN"))) {
                        if (patterns != null) {
                            if (!containsName(nameBuffer, items.patterns)) {
                                addResource(context, items, PDFCommon.lookupEntry(context, nameBuffer, patterns), nameBuffer, 3);
                            }
                        } else {
                            patterns = null;
                        }
                    } else if (value.compareTo("BDC") == 0 && properties != null) {
                        GlyphState entry = PDFCommon.lookupEntry(context, nameBuffer, properties);
                        if (entry != null) {
                            if (entry.tag == -1) {
                                entry.flags = properties.tag;
                                entry.offset = properties.id;
                            }
                            addResource(context, items, entry, nameBuffer, 7);
                        } else {
                            addResource(context, items, properties, nameBuffer, 7);
                        }
                    }
                    waitingForColor = isAdditionalPath;
                    isAdditionalPath = 0;
                }
                if (value.charAt(0) == '/') {
                    if (!value.regionMatches(0, "/Pattern", 0, 8)) {
                        int length = value.length();
                        if (length > 120) {
                            length = 119;
                        }
                        waitingForColor = 1;
                        nameBuffer = new byte[120];
                        int indexOf2 = value.indexOf('/', 1);
                        if (-1 == indexOf2) {
                            copyTokenBytes(value.getBytes(), 0, nameBuffer, length);
                        } else {
                            copyTokenBytes(value.getBytes(), indexOf2, nameBuffer, length - indexOf2);
                        }
                    }
                    if (readingBI != 0) {
                        // inline image color space that is not RGB, CMYK, G or I
                        if (readingInlineCS != 0 && colorSpaces != null && nameBuffer != null
                                && (nameBuffer[1] != 82 || nameBuffer[2] != 71 || nameBuffer[3] != 66)
                                && (nameBuffer[1] != 67 || nameBuffer[2] != 77 || nameBuffer[3] != 89 || nameBuffer[4] != 75)
                                && nameBuffer[1] != 71 && nameBuffer[1] != 73) {
                            addResource(context, items, PDFCommon.lookupEntry(context, nameBuffer, colorSpaces), nameBuffer, 2);
                            readingInlineCS = 0;
                            readingBI = 0;
                        }
                        if (value.regionMatches(1, "CS", 0, 2)) {
                            if (value.regionMatches(3, "/", 0, 1)) {
                                if (!value.regionMatches(4, "RGB", 0, 3) && !value.regionMatches(4, "CMYK", 0, 4)
                                        && !value.regionMatches(4, "G", 0, 1) && !value.regionMatches(4, "I", 0, 1)) {
                                    copyTokenBytes(value.getBytes(), 4, nameBuffer, value.length() - 5);
                                    addResource(context, items, PDFCommon.lookupEntry(context, nameBuffer, colorSpaces), nameBuffer, 2);
                                }
                                readingBI = 0;
                                readingInlineCS = 0;
                            } else {
                                readingInlineCS = 1;
                            }
                        }
                    }
                }
                if (!component.hasMoreTokens()) {
                    break;
                }
                value = component.nextToken();
            }
        }
    }

    private static void copyTokenBytes(byte[] src, int srcOff, byte[] dst, int len) {
        if (src == null || dst == null || srcOff < 0) {
            return;
        }
        int count = Math.min(len, Math.min(src.length - srcOff, dst.length));
        if (count > 0) {
            J2C.arraycopy(src, srcOff, dst, 0, count);
        }
    }

    static void collectPageResources(PdfContext context, PdfStreamContents contents, PDF_ResourceItems resourceItems) throws IOException {
        PdfStreamContents streamContents = contents;
        GlyphState fontState = PDFCommon.resolveNamedObject(context, "/Font", context.resources);
        GlyphState glyphState = PDFCommon.resolveNamedObject(context, "/ExtGState", context.resources);
        GlyphState glyphState2 = PDFCommon.resolveNamedObject(context, "/ColorSpace", context.resources);
        GlyphState glyphState3 = PDFCommon.resolveNamedObject(context, "/XObject", context.resources);
        GlyphState glyphState4 = PDFCommon.resolveNamedObject(context, "/Pattern", context.resources);
        GlyphState glyphState5 = PDFCommon.resolveNamedObject(context, "/Shading", context.resources);
        GlyphState glyphState6 = PDFCommon.resolveNamedObject(context, "/Properties", context.resources);
        if (fontState != null || glyphState != null || glyphState2 != null || glyphState3 != null || glyphState4 != null || glyphState5 != null || glyphState6 != null) {
            collectResources(context, streamContents, resourceItems, fontState, glyphState, glyphState2, glyphState3, glyphState4, glyphState5, glyphState6);
        }
        if (fontState != null) {
            fontState.next();
        }
        if (glyphState != null) {
            glyphState.next();
        }
        if (glyphState2 != null) {
            glyphState2.next();
        }
        if (glyphState3 != null) {
            glyphState3.next();
        }
        if (glyphState4 != null) {
            glyphState4.next();
        }
        if (glyphState5 != null) {
            glyphState5.next();
        }
        if (glyphState6 != null) {
            glyphState6.next();
        }
    }

    static byte[] extractContent(PdfContext context, PdfStreamContents stream, int[] outLength) throws IOException {
        byte[] rewritten = null;
        outLength[0] = 0;
        try {
            readDocumentObjects(context);
            PDF_ResourceItems resources = new PDF_ResourceItems();
            if (resources != null) {
                if (stream.data != null) {
                    collectPageResources(context, stream, resources);
                }
                rewritten = buildDocument(context, stream, resources);
            }
        } catch (Exception e) {
            e.printStackTrace();
            outLength[0] = 0;
        }
        return rewritten;
    }

    static int initDeflateBuffer(SNBD_PDFA_DOCSTREAM docstream) {
        docstream.setDeflatePos(0);
        docstream.setDeflatePtr(new byte[docext.SNBDDOC_EXTRACT_INIT]);
        if (null == docstream.getDeflatePtr()) {
            return -1;
        }
        return 0;
    }

    static int appendBytes(SNBD_PDFA_DOCSTREAM docstream, byte[] src, int srcOff, int len) {
        byte[] newBuf = null;
        int growBy = docext.SNBDDOC_EXTRACT_EXTRA;
        if (len > docext.SNBDDOC_EXTRACT_INIT) {
            growBy = len - docstream.getDeflatePtr().length;
        }
        if (len + docstream.getDeflatePos() > docstream.getDeflatePtr().length) {
            growBy = (len + docstream.getDeflatePos() - docstream.getDeflatePtr().length) + 128;
        }
        if (docstream.getDeflatePos() > (docstream.getDeflatePtr().length - len) - 128 || len > docext.SNBDDOC_EXTRACT_INIT) {
            newBuf = new byte[(docstream.getDeflatePtr().length + growBy)];
            System.arraycopy(docstream.getDeflatePtr(), 0, newBuf, 0, docstream.getDeflatePos());
            docstream.setDeflatePtr(newBuf);
        }
        System.arraycopy(src, srcOff, docstream.getDeflatePtr(), docstream.getDeflatePos(), len);
        docstream.setDeflatePos(docstream.getDeflatePos() + len);
        return 0;
    }

    static int resolveRootId(PdfContext context) {
        if (context.writeMode == 1 && context.sharedObjectCount == 0) {
            return context.pagesObjectNumber;
        }
        return context.catalogObjectNumber;
    }

    // copies an object body, renumbering every "N 0 R" reference it holds
    static void writeObjectBody(SnbdFileio fileio, byte[] data, PdfContext context, int length, PdfContext context2, PDF_ObjectHolder holder, AnnotationInfo annotationInfo, ArrayList<ObjectGroup> groups, int markMissingRefs) throws IOException {
        int objectRef = PDFCommon.parseInt(data, length, 0);
        if (objectRef == context.pageObjectNumber) {
            annotationInfo.pageObjectNumber = holder.used + holder.base;
        }
        int offset = PDFCommon.findBytes(data, length, 0, "obj", false);
        if (offset > 0) {
            offset += 5;
        }
        holder.objects[holder.used].offset = pdfparse.img_seek_mem(fileio, 0, 1);
        holder.objects[holder.used].objectNumber = objectRef;
        writeObjHeader(fileio, holder.base + holder.used);
        holder.used++;
        int refPos;
        int refEnd = refPos = PDFCommon.findBytes(data, length, 0, " 0 R", false);
        if (refEnd > 0) {
            while (refEnd < length) {
                refEnd--;
                // step back over the referenced object number
                for (; PDFCommon.isDigit(data[refEnd]); refEnd--) {}
                fileio.writeFully(data, offset, refEnd - offset);
                int objRef2 = PDFCommon.parseInt(data, length, refEnd);
                int objNum;
                if (objRef2 == context.pagesObjectNumber) {
                    objNum = context2.pagesObjectNumber;
                } else {
                    objNum = -1;
                    if (groups != null) {
                        for (ObjectGroup objectGroup : groups) {
                            for (int jj = 0; jj < objectGroup.count; jj++) {
                                if (objRef2 == objectGroup.entries[jj].objectNumber && objectGroup.entries[jj].newObjectNumber > 0) {
                                    objNum = objectGroup.entries[jj].newObjectNumber;
                                    break;
                                }
                            }
                        }
                    }
                    if (objNum == -1) {
                        for (int j = 0; j < holder.objectCount; j++) {
                            if (holder.objects[j].objectNumber == objRef2) {
                                objNum = j + holder.base;
                                break;
                            }
                        }
                    }
                }
                if (objNum == -1 && markMissingRefs > 0 && annotationInfo.resources != null) {
                    if (objRef2 == context.pageObjectNumber) {
                        objNum = (holder.base + holder.used - 1) + (context.pageObjectNumber - objectRef);
                    } else if (objRef2 > holder.lastIndex) {
                        objNum = (holder.base + holder.used - 1) + (objRef2 - objectRef);
                    }
                }
                if (objNum == -1) {
                    // a forward reference keeps its distance from this object's new number
                    int used = holder.base + holder.used - 1;
                    int delta = objRef2 - objectRef;
                    if (delta > 0) {
                        objNum = used + delta;
                    }
                }
                writeSpacedNamedRef(fileio, null, objNum, true);
                refPos += 4;
                refEnd = PDFCommon.findBytes(data, length, refPos, " 0 R", false);
                if (refEnd < 0) {
                    break;
                }
                offset = refPos;
                refPos = refEnd;
            }
            fileio.writeFully(data, refPos, length - refPos);
            return;
        }
        fileio.writeFully(data, offset, length - offset);
    }

    static boolean sameEntryName(ObjectGroup first, int firstIndex, ObjectGroup second, int secondIndex) {
        if (second.entries[secondIndex] == null) {
            return false;
        }
        return new String(first.entries[firstIndex].name).compareTo(new String(second.entries[secondIndex].name)) == 0;
    }

    static boolean sameEntryFull(ObjectGroup first, int firstIndex, ObjectGroup second, int secondIndex) {
        boolean same = false;
        if (first.entries[firstIndex].name == null || second.entries[secondIndex].name == null) {
            return false;
        }
        if (new String(first.entries[firstIndex].name).compareTo(new String(second.entries[secondIndex].name)) == 0 && first.entries[firstIndex].flags == second.entries[secondIndex].flags && first.entries[firstIndex].endOffset == second.entries[secondIndex].endOffset && first.entries[firstIndex].lastChar == second.entries[secondIndex].lastChar) {
            same = true;
        }
        if (!same) {
            return false;
        }
        if (first.entries[firstIndex].altName == null || second.entries[secondIndex].altName == null) {
            return same;
        }
        return new String(first.entries[firstIndex].altName).compareTo(new String(second.entries[secondIndex].altName)) == 0;
    }

    // maps entries of the first group onto matching ones of the second and returns the object numbers they refer to
    static int[] matchEntries(int filterType, ObjectGroup first, ObjectGroup second) {
        int[] result = null;
        int matchIndex = 0;
        int altIndex = 0;
        int size = first.count * maxRefsPerEntry;
        int[] temp = new int[size];
        for (int q = 0; q < size; q++) {
            temp[q] = -1;
        }
        for (int k = 0; k < first.count; k++) {
            int m2 = 0;
            while (m2 < second.count) {
                boolean matched;
                if (filterType == 4) {
                    matched = sameEntryFull(first, k, second, m2);
                } else {
                    matched = sameEntryName(first, k, second, m2);
                }
                if (!matched) {
                    m2++;
                    continue;
                }
                int[] refs = first.entries[k].refs;
                int refLimit = refs == null ? 0 : Math.min(first.entries[k].refCount, refs.length);
                for (int r = 0; r < refLimit; r++) {
                    if (matchIndex >= temp.length) {
                        temp = Arrays.copyOf(temp, temp.length + refLimit + maxRefsPerEntry);
                    }
                    temp[matchIndex++] = refs[r];
                }
                first.entries[k].newObjectNumber = second.entries[m2].objectNumber;
                break;
            }
        }
        if (matchIndex > 0) {
            result = new int[matchIndex];
            for (int j = 0; j < matchIndex; j++) {
                result[j] = temp[j];
            }
        }
        return result;
    }

    static void loadResourceItems(int kind, PdfContext doc, PDF_ResourceItems outItems) {
        int result = -1;
        PDF_ResourceItem resourceItem = null;
        int objectNumber = 0;
        PDF_KEY key = null;

        key = pdfparse.newPdfKey();
        try {
            switch (kind) {
                case 1:
                    result = PDFCommon.parseObject(doc, null, 0, doc.resources, "/ExtGState", key, true, 0);
                    break;
                case 2:
                    result = PDFCommon.parseObject(doc, null, 0, doc.resources, "/ColorSpace", key, true, 0);
                    break;
                case 3:
                    result = PDFCommon.parseObject(doc, null, 0, doc.resources, "/Pattern", key, true, 0);
                    break;
                case 4:
                    result = PDFCommon.parseObject(doc, null, 0, doc.resources, "/Font", key, true, 0);
                    break;
                case 5:
                    result = PDFCommon.parseObject(doc, null, 0, doc.resources, "/Shading", key, true, 0);
                    break;
                case 6:
                    result = PDFCommon.parseObject(doc, null, 0, doc.resources, "/XObject", key, true, 0);
                    break;
                case 7:
                    result = PDFCommon.parseObject(doc, null, 0, doc.resources, "/Properties", key, true, 0);
                    break;
            }

            int nRefs = PDFCommon.countDictRefs(key.data, key.length);
            if (result == 0 && nRefs > 0) {
                resourceItem = null;
                ArrayList<PDF_ResourceItem> resourceItems = new ArrayList<PDF_ResourceItem>();
                int[] refs = new int[nRefs];
                String[] names = new String[nRefs];
                PDFCommon.parseRefArray(key.data, key.length, refs, nRefs, true);
                parseNameList(key.data, key.length, names, nRefs, true);

                switch (kind) {
                    case 1:
                        outItems.extGStateCount = nRefs;
                        outItems.extGStates = resourceItems;
                        break;
                    case 2:
                        outItems.colorSpaceCount = nRefs;
                        outItems.colorSpaces = resourceItems;
                        break;
                    case 3:
                        outItems.patternCount = nRefs;
                        outItems.patterns = resourceItems;
                        break;
                    case 4:
                        outItems.fontCount = nRefs;
                        outItems.fonts = resourceItems;
                        break;
                    case 5:
                        outItems.shadingCount = nRefs;
                        outItems.shadings = resourceItems;
                        break;
                    case 6:
                        outItems.xObjectCount = nRefs;
                        outItems.xObjects = resourceItems;
                        break;
                    case 7:
                        outItems.propertiesCount = nRefs;
                        outItems.properties = resourceItems;
                        break;
                }

                for (int i = 0; i < nRefs; i++) {
                    resourceItems.add(new PDF_ResourceItem(refs[i], 0, names[i].getBytes(), 0));
                }
            }

            PDFCommon.pdfFreePdfKey(key);
        } catch (IOException e) {
        }
    }

    static int[] mapResources(int kind, PdfContext srcDoc, PdfContext dstDoc, ObjectGroup srcGroup, int[] srcNumbers) {
        ObjectEntry objectEntry = null;
        ObjectGroup dstGroup = new ObjectGroup();
        matchResourceNames(kind, dstDoc, dstGroup, srcGroup, srcNumbers);
        collectRefsByType(kind, srcDoc, srcGroup);
        collectRefsByType(kind, dstDoc, dstGroup);
        int[] srcNums = matchEntries(kind, srcGroup, dstGroup);
        return srcNums;
    }

    static final int readOcgCount(PdfContext doc) throws IOException {
        PDF_KEY key = pdfparse.newPdfKey();
        int nOCRefs = 0;

        if (PDFCommon.parseObject(doc, null, 0, doc.root, "/OCProperties", key, false, 0) >= 0 && key.type == PDFCommon.KEY_REF) {
            nOCRefs = PDFCommon.parseInt(key.data, key.length, 0);
        }

        PDFCommon.pdfFreePdfKey(key);
        return nOCRefs;
    }

    static int writeObjects(PdfContext srcDoc, int[] srcOffsets, PdfContext dstDoc, PDF_ObjectHolder holder, AnnotationInfo annotations, int[] numbers) throws IOException {
        int maxObjectLen = 0;
        int i;
        int streamLen = 0;
        int nOCRefs = 0;
        int[] fontnums = null;
        int[] gstatenums = null;
        int[] pnums = null;
        PdfStreamContents streamData = null;
        boolean[] onelast = new boolean[1];
        byte[] objectData = null;
        ObjectGroup fonts = null;
        ObjectGroup extGState = null;
        ObjectGroup properties = null;

        ObjectGroup images = new ObjectGroup();
        fonts = new ObjectGroup();
        extGState = new ObjectGroup();
        properties = new ObjectGroup();

        loadResourceNames(1, srcDoc, extGState, null);
        if (extGState.count > 0) {
            gstatenums = mapResources(1, srcDoc, dstDoc, extGState, numbers);
        }

        loadResourceNames(4, srcDoc, fonts, null);
        if (fonts.count > 0) {
            fontnums = mapResources(4, srcDoc, dstDoc, fonts, numbers);
        }

        loadResourceNames(6, srcDoc, images, null);
        if (srcDoc.annotationCount > 0) {
            buildAnnotations(srcDoc, annotations);
        }

        nOCRefs = readOcgCount(srcDoc);
        int nNewOCRefs = readOcgCount(dstDoc);

        if (nOCRefs > 0) {
            loadResourceNames(7, srcDoc, properties, null);
            if (properties.count > 0) {
                pnums = mapResources(7, srcDoc, dstDoc, properties, numbers);
            }
        }

        int srcPos = pdfparse.img_seek_mem(srcDoc.input, 0, 1);
        int srcSize = pdfparse.img_seek_mem(srcDoc.input, 0, 2);
        pdfparse.img_seek_mem(srcDoc.input, srcPos, 0);

        pdfparse.img_seek_mem(dstDoc.input, PDFCommon.getObject(dstDoc, dstDoc.pagesObjectNumber).id, 0);
        for (i = 0; i + 1 < srcOffsets.length; i++) {
            int len = objectLength(srcOffsets, i, srcSize);
            if (maxObjectLen < len) {
                maxObjectLen = len;
            }
        }

        objectData = new byte[maxObjectLen];
        ArrayList<int[]> numsList = new ArrayList<int[]>(1);
        if (fontnums != null) {
            numsList.add(fontnums);
        }
        if (gstatenums != null) {
            numsList.add(gstatenums);
        }
        if (pnums != null) {
            numsList.add(pnums);
        }

        ArrayList<ObjectGroup> groups = new ArrayList<ObjectGroup>(1);
        groups.add(fonts);
        groups.add(extGState);
        groups.add(properties);

        for (i = 0; i < srcDoc.objectCount - 1; i++) {
            onelast[0] = false;
            if (isUnusedId(i + 1, srcDoc, dstDoc, numsList, onelast)) {
                int objectLen = 0;
                int bytesRead = 0;
                objectLen = objectLength(srcOffsets, i, srcSize);
                if (objectLen >= 0 && objectLen <= objectData.length) {
                    pdfparse.img_seek_mem(srcDoc.input, srcOffsets[i], 0);
                    bytesRead = pdfparse.img_read_mem_ofs(srcDoc.input, objectData, 0, objectLen);
                }
                if (i + 1 == nOCRefs) {
                    // Keep the destination's optional content properties if it has them
                    if (nNewOCRefs > 0) {
                        annotations.flags = nNewOCRefs;
                        continue;
                    }
                    annotations.flags = holder.used + holder.base;
                }

                if (bytesRead == objectLen) {
                    writeObjectBody(dstDoc.input, objectData, srcDoc, bytesRead, dstDoc, holder, annotations, groups, -1);
                }
            }

            if (onelast[0]) {
                holder.lastIndex = i;
                break;
            }
        }

        if (annotations.resources != null) {
            for (; i < srcOffsets.length - 1; i++) {
                int objectLen = 0;
                int bytesRead = 0;

                objectLen = objectLength(srcOffsets, i, srcSize);
                if (objectLen >= 0 && objectLen <= objectData.length) {
                    pdfparse.img_seek_mem(srcDoc.input, srcOffsets[i], 0);
                    bytesRead = pdfparse.img_read_mem_ofs(srcDoc.input, objectData, 0, objectLen);
                }
                if (bytesRead == objectLen) {
                    writeObjectBody(dstDoc.input, objectData, srcDoc, bytesRead, dstDoc, holder, annotations, null, i);
                }
            }
        }

        int objectLen = objectLength(srcOffsets, srcOffsets.length - 1, srcSize);
        int bytesRead = 0;
        if (objectLen >= 0 && objectLen <= objectData.length) {
            pdfparse.img_seek_mem(srcDoc.input, srcOffsets[srcOffsets.length - 1], 0);
            bytesRead = pdfparse.img_read_mem_ofs(srcDoc.input, objectData, 0, objectLen);
        }
        if (bytesRead == objectLen) {
            writeObjectBody(dstDoc.input, objectData, srcDoc, bytesRead, dstDoc, holder, annotations, groups, -1);
        }

        return 0;
    }

    // An object runs to the start of the object that follows it in the file
    private static int objectLength(int[] offsets, int index, int fileSize) {
        if (index < 0 || index + 1 >= offsets.length) {
            return -1;
        }
        int start = offsets[index];
        int end = -1;
        for (int k = 0; k < offsets.length; k++) {
            if (offsets[k] > start && (end < 0 || offsets[k] < end)) {
                end = offsets[k];
            }
        }
        if (start <= 0 || end < start || end > fileSize) {
            return -1;
        }
        return end - start;
    }

    static int writeXrefTable(PdfContext doc, int[] offsets, PDF_ObjectHolder holder, AnnotationInfo annotations, int xrefStart) {
        int status = 0;
        int xrefPos = 0;
        int i, j;
        int nElementsInXrefTable = annotations.catalogNumber + 1;

        try {
            xrefPos = pdfparse.img_seek_mem(doc.input, 0, 1);
        } catch (IOException e) {
        }

        doc.input.writeFully("xref\r\n".getBytes(), 0, 6);
        String section = "0 " + nElementsInXrefTable + "\r\n";
        doc.input.writeFully(section.getBytes(), 0, section.length());
        String line = "0000000000 65535 f\r\n";

        if (doc.input.writeFully(line.getBytes(), 0, line.length()) < 0) {
            status = -9;
            return status;
        }

        for (i = 0; i < annotations.annotationCount - 1; i++) {
            line = String.format("%010d 00000 n\r\n", offsets[i]);
            doc.input.writeFully(line.getBytes(), 0, line.length());
        }

        line = String.format("%010d 00000 n\r\n", annotations.lastObjNumber);
        doc.input.writeFully(line.getBytes(), 0, line.length());
        i++;

        for (; i < xrefStart; i++) {
            line = String.format("%010d 00000 n\r\n", offsets[i]);
            doc.input.writeFully(line.getBytes(), 0, line.length());
        }

        for (j = 0; j <= holder.used; j++) {
            line = String.format("%010d 00000 n\r\n", holder.objects[j].offset);
            doc.input.writeFully(line.getBytes(), 0, line.length());
        }

        doc.input.writeFully("trailer\r\n".getBytes(), 0, 9);
        writeDictStart(doc.input);
        line = String.format("/Size %d\r\n", nElementsInXrefTable);
        doc.input.writeFully(line.getBytes(), 0, line.length());

        writeNamedRef(doc.input, "Root", annotations.catalogNumber);
        if (doc.infoObjectNumber > 0)
            writeNamedRef(doc.input, "Info", doc.infoObjectNumber);
        writeDictEnd(doc.input);
        line = String.format("startxref\r\n%d\r\n", xrefPos);
        doc.input.writeFully(line.getBytes(), 0, line.length());

        if (doc.input.writeFully("%%EOF\r\n".getBytes(), 0, 7) < 0) {
            status = -9;
            return status;
        }

        return status;
    }

    static int writeCatalog(PdfContext srcDoc, PDF_ObjectHolder holder, PdfContext dstDoc, AnnotationInfo annotations) {
        int status = 0;

        annotations.catalogNumber = holder.used + holder.base;
        try {
            holder.objects[holder.used].offset = pdfparse.img_seek_mem(srcDoc.input, 0, 1);
        } catch (IOException e) {
        }

        if ((status = writeObjHeader(srcDoc.input, annotations.catalogNumber)) < 0) {
            return status;
        }

        writeDictStart(srcDoc.input);

        writeTypeName(srcDoc.input, "Catalog");
        if (srcDoc.metadataObjectNumber > 0) {
            writeNamedRef(srcDoc.input, "Metadata", srcDoc.metadataObjectNumber);
        }

        if (annotations.flags > 0) {
            writeNamedRef(srcDoc.input, "OCProperties", annotations.flags);
            srcDoc.input.writeFully("/PageMode/UseOC".getBytes(), 0, 15);
        }

        writeNamedRef(srcDoc.input, "Pages", srcDoc.pagesObjectNumber);
        writeDictEndObj(srcDoc.input);
        return 0;
    }

    static int writePageTree(PdfContext doc, int[] offsets, PDF_ObjectHolder holder, AnnotationInfo annotations, byte[] inherited) {
        int status = 0;
        int i;

        try {
            annotations.lastObjNumber = pdfparse.img_seek_mem(doc.input, 0, 1);
        } catch (IOException e) {
        }

        writeObjHeader(doc.input, annotations.annotationCount);

        writeDictStart(doc.input);

        writeTypeName(doc.input, "Pages");
        doc.input.writeFully(inherited, 0, inherited.length);
        doc.input.writeFully("/Kids [".getBytes(), 0, 7);
        for (i = 0; i < doc.pageCount; i++) {
            writeNamedRef(doc.input, (String) null, offsets[i]);
        }

        writeNamedRef(doc.input, (String) null, annotations.pageObjectNumber);
        writeArrayEnd(doc.input);
        String line = String.format("/Count %d\r\n", doc.pageCount + 1);
        doc.input.writeFully(line.getBytes(), 0, line.length());
        writeDictEndObj(doc.input);
        return status;
    }

    static boolean matchesIndex(int objNum, int[] indexArray, boolean[] exitLoop) {
        int i;
        if (indexArray == null) {
            return true;
        }
        for (i = 0; i < indexArray.length; i++) {
            if (objNum == indexArray[i]) {
                if (exitLoop != null) {
                    exitLoop[0] = true;
                }
                return true;
            }
        }
        if (i == indexArray.length) {
            return true;
        }
        return false;
    }

    static byte[] collectObjectBytes(int[] objectNumbers, PdfContext doc, int[] outLength) throws IOException {
        PdfStreamContents stream = null;
        int totalLen = 0;
        int off = 0;
        int i;
        GlyphState state = null;
        int[] getDecodedBytesLength = J2C.newIntArray(1);
        int[] pdf_errorCode = J2C.newIntArray(1);

        for (i = 0; i < objectNumbers.length && objectNumbers[i] > 0; i++) {
            state = PdfXrefSection.pdfGetOffset(doc, objectNumbers[i]);
            stream = PDFCommon.loadStream(doc, -1, state, getDecodedBytesLength, pdf_errorCode);
            totalLen = totalLen + stream.length + 1;
            state.next();
        }

        byte[] objectData = new byte[totalLen];
        for (i = 0; i < objectNumbers.length && objectNumbers[i] > 0; i++) {
            state = PdfXrefSection.pdfGetOffset(doc, objectNumbers[i]);
            stream = PDFCommon.loadStream(doc, -1, state, getDecodedBytesLength, pdf_errorCode);
            J2C.arraycopy(stream.data, 0, objectData, off, stream.length);
            off = off + stream.length;
            if (stream.data[stream.length - 1] != 32) {
                objectData[off++] = 32;
            }
            state.next();
        }

        outLength[0] = off;
        J2C.pdfFree(getDecodedBytesLength);
        J2C.pdfFree(pdf_errorCode);
        return objectData;
    }

    static byte[] rewritePdf(PdfContext doc) throws IOException {
        readDocumentObjects(doc);
        int[] srcOffsets = PdfXrefSection.loadXRefOffsets(doc);
        int[] objectNumbers = null;
        int[] pdf_errorCode = J2C.newIntArray(1);
        SNBD_PDFA_DOCSTREAM dstDoc = new SNBD_PDFA_DOCSTREAM();
        PDF_ObjectHolder holder = new PDF_ObjectHolder(Math.max(4000, srcOffsets.length + 1), 0, 0);
        byte[] outputBuffer = new byte[36000];
        PDF_KEY pdf_key = pdfparse.newPdfKey();
        PDF_KEY nextPdf_key = pdfparse.newPdfKey();
        int i;
        int j = 1;
        byte[] contentBytes = null;
        int[] getDecodedBytesLength = null;
        int contentRef = 0;
        int contentKey = -1;
        AnnotationInfo annotations = new AnnotationInfo();
        boolean[] contentsWritten = null;
        boolean jump = false;
        // The page tree root and the catalog are written last, the catalog under a new number
        // above all others: writeUpdatedPdf appends a document's objects after them.
        byte[] pagesBody = null;
        byte[] catalogBody = null;

        // A page with an array of content streams gets them joined into one stream
        if (PDFCommon.parseObject(doc, null, 0, doc.pageObject, "/Contents", pdf_key, true, 0) == 0 && pdf_key.type == 4) {
            objectNumbers = J2C.newIntArray(10);
            PDFCommon.parseRefArray(pdf_key.data, pdf_key.length, objectNumbers, objectNumbers.length, false);
            if (objectNumbers.length > 1) {
                jump = true;
                getDecodedBytesLength = J2C.newIntArray(1);
                contentBytes = collectObjectBytes(objectNumbers, doc, getDecodedBytesLength);
                // the joined stream takes the number of the first content stream in the file
                for (int n : objectNumbers) {
                    if (n > 0 && (contentKey < 0 || n < contentKey)) {
                        contentKey = n;
                    }
                }
            }
        }

        PDFCommon.pdfClearPdfKey(pdf_key);
        if (PDFCommon.parseObject(doc, null, 0, doc.pageObject, "/Annots", pdf_key, true, 0) == 0) {
            int[] annotNumbers = J2C.newIntArray(PDFCommon.countDictRefs(pdf_key.data, pdf_key.length));
            PDFCommon.parseRefArray(pdf_key.data, pdf_key.length, annotNumbers, 10, false);
        }

        dstDoc.setFh(new SnbdFileio());
        dstDoc.getFh().OS_open(outputBuffer, 8192, 0);
        writeHeader(dstDoc, 4);

        if (jump) {
            contentsWritten = new boolean[1];
            contentsWritten[0] = false;
        }

        for (i = 1; i < srcOffsets.length; i++) {
            boolean writeObjFlag = matchesIndex(i, objectNumbers, contentsWritten);
            if (srcOffsets[i] < 0) {
                writeObjFlag = false;
            }

            if (!jump || writeObjFlag) {
                if (jump && contentsWritten[0]) {
                    // the other content streams keep their numbers as null objects
                    holder.objects[j].offset = pdfparse.img_seek_mem(dstDoc.getFh(), 0, 1);
                    if (j == contentKey) {
                        writeObjHeader(dstDoc.getFh(), j++);
                        writeRawStream(dstDoc, contentBytes, getDecodedBytesLength[0]);
                        writeEndStreamObj(dstDoc);
                    } else {
                        writeObjHeader(dstDoc.getFh(), j++);
                        writeLine("null", dstDoc);
                        writeEndObjKeyword(dstDoc);
                    }
                    contentsWritten[0] = false;
                } else {
                    int pdf_errorCode2 = PDFCommon.loadObjectIntoKey(doc, null, j, nextPdf_key);
                    int pageEndPt = 0;
                    if (jump && contentsWritten[0]) {
                        continue;
                    }
                    if (pdf_errorCode2 != 0 || j == doc.pagesObjectNumber || j == doc.catalogObjectNumber) {
                        // a free or unreadable slot, and the moved catalog, keep their numbers as null objects
                        if (j == doc.pagesObjectNumber) {
                            pagesBody = Arrays.copyOf(nextPdf_key.data, nextPdf_key.length);
                            j++;
                            continue;
                        }
                        if (pdf_errorCode2 == 0) {
                            catalogBody = Arrays.copyOf(nextPdf_key.data, nextPdf_key.length);
                        }
                        holder.objects[j].offset = pdfparse.img_seek_mem(dstDoc.getFh(), 0, 1);
                        writeObjHeader(dstDoc.getFh(), j++);
                        writeLine("null", dstDoc);
                        writeEndObjKeyword(dstDoc);
                        continue;
                    }

                    if (jump && j == doc.pageObjectNumber) {
                        // the /Contents array is replaced by the joined stream
                        int[] contentsValue = PDFCommon.findKeyValue(nextPdf_key.data, nextPdf_key.length, "/Contents");
                        holder.objects[j].offset = pdfparse.img_seek_mem(dstDoc.getFh(), 0, 1);
                        writeObjHeader(dstDoc.getFh(), j++);
                        dstDoc.getFh().writeFully(nextPdf_key.data, 0, contentsValue[0]);

                        String stripLine = new String(" " + contentKey + " 0 R ");
                        dstDoc.getFh().writeFully(stripLine.getBytes(), 0, stripLine.length());
                        dstDoc.getFh().writeFully(nextPdf_key.data, contentsValue[1], nextPdf_key.length - contentsValue[1]);
                        writeEndObjCrlf(dstDoc.getFh());
                    } else {
                        PDF_KEY tmpPdf_key = null;
                        pageEndPt = findObjectEnd(nextPdf_key.data, 0, nextPdf_key.length);
                        if (pageEndPt > 0) {
                            nextPdf_key.length = pageEndPt;
                        } else {
                            tmpPdf_key = pdfparse.newPdfKey();
                            int streamLen = PDFCommon.parseObjectAsInt(doc, nextPdf_key.data, nextPdf_key.length, null, "/Length", tmpPdf_key, true);
                            if (streamLen > 0) {
                                PDFCommon.pdfClearPdfKey(nextPdf_key);
                                PDFCommon.readObject(doc, null, i, nextPdf_key, 1024 + streamLen);
                                findObjectEnd(nextPdf_key.data, 0, nextPdf_key.length);
                            }

                            PDFCommon.pdfFreePdfKey(tmpPdf_key);
                        }

                        holder.objects[j].offset = pdfparse.img_seek_mem(dstDoc.getFh(), 0, 1);
                        writeObjHeader(dstDoc.getFh(), j++);
                        dstDoc.getFh().writeFully(nextPdf_key.data, 0, nextPdf_key.length);
                        writeEndObjCrlf(dstDoc.getFh());
                    }
                }
            }
        }

        if (pagesBody != null) {
            holder.objects[doc.pagesObjectNumber].offset = pdfparse.img_seek_mem(dstDoc.getFh(), 0, 1);
            writeObjHeader(dstDoc.getFh(), doc.pagesObjectNumber);
            dstDoc.getFh().writeFully(pagesBody, 0, pagesBody.length);
            writeEndObjCrlf(dstDoc.getFh());
        }
        annotations.catalogNumber = doc.catalogObjectNumber;
        if (catalogBody != null) {
            annotations.catalogNumber = j;
            holder.objects[j].offset = pdfparse.img_seek_mem(dstDoc.getFh(), 0, 1);
            writeObjHeader(dstDoc.getFh(), j++);
            dstDoc.getFh().writeFully(catalogBody, 0, catalogBody.length);
            writeEndObjCrlf(dstDoc.getFh());
        }
        annotations.formCount = doc.infoObjectNumber;
        holder.used = j;
        writeXref(dstDoc, holder, annotations);
        J2C.pdfFree(objectNumbers);
        PDFCommon.pdfFreePdfKey(pdf_key);
        PDFCommon.pdfFreePdfKey(nextPdf_key);
        J2C.pdfFree(pdf_errorCode);
        J2C.pdfFree(holder);
        byte[] rewriteBytes = new byte[dstDoc.getFh().getFile_pos()];
        J2C.arraycopy(dstDoc.getFh().getDos(), 0, rewriteBytes, 0, dstDoc.getFh().getFile_pos());
        return rewriteBytes;
    }

    static int findObjectEnd(byte[] buffer, int start, int len) {
        int i = 0;
        int position_in_stream = start;
        int indirectObjectEnd_pos = PDFCommon.findKeywordSkippingStrings(buffer, len, position_in_stream, "endobj");
        int streamPos = PDFCommon.findKeywordSkippingStrings(buffer, len, position_in_stream, "stream");
        int pos2 = -1;
        int streamLen = 0;
        if (streamPos > 0) {
            position_in_stream = streamPos + position_in_stream + 7;
            // Look for "/Length " ahead of the stream keyword to skip over the stream data
            for (i = 0; i < streamPos; i++) {
                String s = "/Length ";
                if ((buffer[i] == s.charAt(0)) && (buffer[i + 1] == s.charAt(1)) && (buffer[i + 2] == s.charAt(2)) && (buffer[i + 3] == s.charAt(3)) && (buffer[i + 4] == s.charAt(4)) && (buffer[i + 5] == s.charAt(5)) && (buffer[i + 6] == s.charAt(6)) && (buffer[i + 7] == 32)) {
                    pos2 = i + 8;
                    streamLen = PDFCommon.parseInt(buffer, len, pos2);
                    break;
                }
            }

            if (streamLen > 0) {
                position_in_stream = position_in_stream + streamLen;
                return PDFCommon.findKeywordSkippingStrings(buffer, len, position_in_stream, "endstream") + 10;
            }
        }

        if ((streamPos > 0) && (streamPos < indirectObjectEnd_pos) && (streamLen > 0) && (streamLen < indirectObjectEnd_pos)) {
            return 10 + streamLen;
        }

        if ((indirectObjectEnd_pos > 0) && (indirectObjectEnd_pos < len)) {
            return indirectObjectEnd_pos;
        }

        return position_in_stream;
    }

    static byte[] writeUpdatedPdf(PdfContext fromPdfDoc, PdfContext toPdfDoc, int[] pPDFErrorCode) throws IOException {
        int i = 0;
        int numPgBytes = 0;
        int lastPage = 0;
        int[] pBufLen = new int[1];
        int[] errorCode = new int[1];
        pPDFErrorCode[0] = 0;
        PDFCommon.processPage(toPdfDoc, 1, pBufLen, 64, null, 0);
        if (pBufLen[0] < 0) {
            pPDFErrorCode[0] = pBufLen[0];
        }

        PDFCommon.processPage(fromPdfDoc, 1, pBufLen, 64, null, 0);
        if ((pBufLen[0] < 0) || (pPDFErrorCode[0] < 0)) {
            return null;
        }
        readDocumentObjects(toPdfDoc);
        readDocumentObjects(fromPdfDoc);

        int[] pageLeaves = new int[fromPdfDoc.pageCount];
        int origNumber = 0;
        int[] srcOffsets = PdfXrefSection.loadXRefOffsets(fromPdfDoc);
        int[] numbers = PdfXrefSection.loadXRefOffsets(toPdfDoc);
        int[] pageOCIDs = new int[fromPdfDoc.pageCount];
        errorCode[0] = 0;
        PDFCommon.collectPageLeaves(fromPdfDoc, fromPdfDoc.pagesObjectNumber, pageOCIDs, errorCode);
        if (errorCode[0] < 0) {
            pPDFErrorCode[0] = errorCode[0];
            return null;
        }

        AnnotationInfo annotations = new AnnotationInfo();
        int j = resolveRootId(fromPdfDoc);
        PDF_ObjectHolder holder = null;
        if (fromPdfDoc.pageCount < 2) {
            holder = new PDF_ObjectHolder(toPdfDoc.objectCount, 0, j + 1);
        } else {
            holder = new PDF_ObjectHolder(toPdfDoc.objectCount, 0, j);
        }

        annotations.annotationCount = fromPdfDoc.pagesObjectNumber;
        // the attributes the old page tree root handed down to its pages are kept on the new one
        StringBuilder inherited = new StringBuilder();
        GlyphState oldRoot = PDFCommon.getObject(fromPdfDoc, fromPdfDoc.pagesObjectNumber);
        for (String name : new String[] {"/Resources", "/MediaBox", "/CropBox", "/Rotate"}) {
            PDF_KEY value = pdfparse.newPdfKey();
            if (oldRoot != null && PDFCommon.parseObject(fromPdfDoc, null, 0, oldRoot, name, value, false, 0) == 0) {
                inherited.append(name).append(' ').append(new String(value.data, 0, value.length, "ISO-8859-1")).append(' ');
            }
        }
        writeObjects(toPdfDoc, numbers, fromPdfDoc, holder, annotations, pageOCIDs);
        writePageTree(fromPdfDoc, pageOCIDs, holder, annotations, inherited.toString().getBytes("ISO-8859-1"));
        writeCatalog(fromPdfDoc, holder, toPdfDoc, annotations);

        if (fromPdfDoc.pageCount == 1) {
            writeXrefTable(fromPdfDoc, srcOffsets, holder, annotations, j);
        } else {
            writeXrefTable(fromPdfDoc, srcOffsets, holder, annotations, j - 1);
        }

        pPDFErrorCode[0] = pdfparse.img_seek_mem(fromPdfDoc.input, 0, 1);
        return fromPdfDoc.input.getDos();
    }

    // A page box entry of the page dictionary, held as the parser holds mediaBox: x, y the
    // lower-left corner, width, height the upper-right corner
    private static RECT_INFO readBox(PdfContext ctx, String name) throws IOException {
        RECT_INFO r = new RECT_INFO();
        PDF_KEY box = pdfparse.newPdfKey();
        double[] v = new double[4];
        if (ctx.pageObject != null && PDFCommon.parseObject(ctx, null, 0, ctx.pageObject, name, box, true, 0) == 0
                && PDFCommon.checkNumberArray(box.data, box.length, 0, v, 4, 0) == 4) {
            r.x = Math.min(v[0], v[2]);
            r.y = Math.min(v[1], v[3]);
            r.width = Math.max(v[0], v[2]);
            r.height = Math.max(v[1], v[3]);
        }
        return r;
    }

    /**
     * Reads the object numbers the writers use from the trailer, the catalog and the page tree:
     * catalog, /Pages, /Info, /Metadata, the page being copied (pageIndex), its boxes and
     * annotations.
     */
    static void readDocumentObjects(PdfContext ctx) throws IOException {
        PDF_KEY key = pdfparse.newPdfKey();
        if (ctx.trailer == null) {
            return;
        }
        if (PDFCommon.parseObject(ctx, null, 0, ctx.trailer, "/Root", key, false, 0) == 0 && key.type == PDFCommon.KEY_REF) {
            ctx.catalogObjectNumber = PDFCommon.parseInt(key.data, key.length, 0);
            ctx.root = PDFCommon.getObject(ctx, ctx.catalogObjectNumber);
        }
        if (PDFCommon.parseObject(ctx, null, 0, ctx.trailer, "/Info", key, false, 0) == 0 && key.type == PDFCommon.KEY_REF) {
            ctx.infoObjectNumber = PDFCommon.parseInt(key.data, key.length, 0);
        }
        if (ctx.root == null) {
            return;
        }
        if (PDFCommon.parseObject(ctx, null, 0, ctx.root, "/Metadata", key, false, 0) == 0 && key.type == PDFCommon.KEY_REF) {
            ctx.metadataObjectNumber = PDFCommon.parseInt(key.data, key.length, 0);
        }
        if (PDFCommon.parseObject(ctx, null, 0, ctx.root, "/Pages", key, false, 0) == 0 && key.type == PDFCommon.KEY_REF) {
            ctx.pagesObjectNumber = PDFCommon.parseInt(key.data, key.length, 0);
            int[] leaves = new int[Math.max(1, ctx.pageCount)];
            int[] err = new int[1];
            int n = PDFCommon.collectPageLeaves(ctx, ctx.pagesObjectNumber, leaves, err);
            if (n > leaves.length) {
                leaves = new int[n];
                PDFCommon.collectPageLeaves(ctx, ctx.pagesObjectNumber, leaves, err);
            }
            // the parser counts pages only up to the one it loads
            ctx.pageCount = Math.max(ctx.pageCount, n);
            if (ctx.pageIndex >= 0 && ctx.pageIndex < Math.min(n, leaves.length)) {
                ctx.pageObjectNumber = leaves[ctx.pageIndex];
            }
        }
        ctx.trimBox = readBox(ctx, "/TrimBox");
        ctx.bleedBox = readBox(ctx, "/BleedBox");
        ctx.artBox = readBox(ctx, "/ArtBox");
        ctx.annotationCount = 0;
        if (ctx.pageObject != null && PDFCommon.parseObject(ctx, null, 0, ctx.pageObject, "/Annots", key, true, 0) == 0) {
            ctx.annotationIds = PDFCommon.refNumbers(key.data, key.length);
            ctx.annotationCount = ctx.annotationIds.length;
        }
    }
}
 // writePDF
