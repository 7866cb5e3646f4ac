package com.quanelix.pdf;

import com.quanelix.rastermaster.SNBD_PDFA_DOCSTREAM;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.zip.Deflater;

final class writePDF {
    static int indentWidth = 7;
    static int bufferSize = 4000;

    /**
     * Object slot i maps to PDF object number i + base. used is the next free slot, and the xref
     * later writes slots 1 to used-1.
     */
    public static class PDF_ObjectHolder {
        int objectCount;
        int used;
        PDF_Object[] objects;
        int base;
        int lastIndex;

        PDF_ObjectHolder(int size, int countIn, int objNumber) {
            this.objectCount = size;
            this.used = countIn;
            this.base = objNumber;
            this.lastIndex = -1;
            this.objects = new PDF_Object[size];
            for (int i = 0; i < size; i++)
                this.objects[i] = new PDF_Object(0, 0);
        }
    }

    public static class PDF_ResourceItems {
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

    static class PageInfo {
        int objectNumber;
        PDF_RECT mediaBox;
        PDF_RECT cropBox;
        PDF_RECT artBox;
        PDF_RECT trimBox;
        PDF_RECT bleedBox;
        int rotation;
        int catalogNumber;
        int lastObjNumber;
        int parentNumber;
        int contentsNumber;
        int annotsEnd;
        int infoNumber;
        int formCount2;
        int annotsNumber;
        int groupNumber;
        int extGStateCount;
        int flags;
        AnnotationTable annotations;
        int depth;
        PageExtras placeholder;
    }

    public static class PDF_RECT {
        int left;
        int top;
        int width;
        int height;

        PDF_RECT(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }

    static class AnnotationTable {
        int count;
        int cursor = 0;
        int freeHead;
        int endObject;
        int entryCount;
        AnnotationEntry[] entries;

        AnnotationTable(int size) {
            this.entries = new AnnotationEntry[size];
            for (int i = 0; i < size; i++)
                this.entries[i] = new AnnotationEntry(0);
        }
    }

    static class AnnotationEntry {
        int objectNumber;
        int offset;
        int end;
        int length;
        int endOffset;
        int dataOffset;
        int flags;
        boolean isStream;
        boolean isWritten;

        AnnotationEntry(int objNumber) {
            this.objectNumber = objNumber;
            // -1 marks an offset or length that has not been set yet.
            this.offset = -1;
            this.end = -1;
            this.length = -1;
            this.endOffset = -1;
            this.dataOffset = -1;
            this.isStream = false;
            this.isWritten = false;
        }
    }

    static int defaultLimit = 20;

    static class PageExtras {
    }

    public static class PDF_ObjectCounter {
        int count;
        /**
         * There is room for 1000 offsets, and -1 marks an object that has not been seen.
         */
        int[] offsets = new int[1000];

        PDF_ObjectCounter() {
            this.count = 0;
            for (int i = 0; i < 1000; i++)
                this.offsets[i] = -1;
        }
    }

    static void buildAnnotations(PdfContext pdf, PageInfo objInfo) throws IOException {
        PDF_KEY annotKey = pdfparse.newPdfKey();
        PDF_KEY subtypeKey = pdfparse.newPdfKey();
        PDF_KEY ftKey = pdfparse.newPdfKey();
        boolean[] widgetOut = new boolean[1];
        // The table is sized for every annotation id, even those that end up skipped.
        AnnotationTable table = new AnnotationTable(pdf.annotationCount);
        table.cursor = 0;
        for (int i = 0; i < pdf.annotationCount; i++) {
            // The widget flag is reset for each annotation, since isSupportedAnnotation reports
            // through this array.
            widgetOut[0] = false;
            int annotObj = pdf.annotationIds[i];
            PDFCommon.loadObjectIntoKey(pdf, pdf.pdfBytes, annotObj, annotKey);
            int subtypeIndex = PDFCommon.parseObject(pdf, annotKey.bytes, annotKey.offset,
                    null, "/Subtype", subtypeKey, true, 0);
            int ftIndex = PDFCommon.parseObject(pdf, annotKey.bytes, annotKey.offset,
                    null, "/FT", ftKey, true, 0);
            // signature fields are skipped
            if (ftIndex < 0 || PDFCommon.matchesStringAt(ftKey.bytes, 0, -1, "/Sig")) {
                if (subtypeIndex >= 0 && isSupportedAnnotation(subtypeKey, widgetOut))
                    addAnnotation(table, annotObj, pdf, annotKey, widgetOut[0]);
                PDFCommon.pdfClearPdfKey(annotKey);
                PDFCommon.pdfClearPdfKey(subtypeKey);
                PDFCommon.pdfClearPdfKey(ftKey);
            }
        }
        PDFCommon.pdfFreePdfKey(ftKey);
        PDFCommon.pdfFreePdfKey(subtypeKey);
        PDFCommon.pdfFreePdfKey(annotKey);
        // annotsNumber is -1 when no annotation was added to the table.
        if (table.count == 0)
            objInfo.annotsNumber = -1;
        else
            objInfo.annotations = table;
    }

    static void writePageGroup(SNBD_PDFA_DOCSTREAM docstream, PdfContext pdf, PDF_ObjectHolder holder,
            PageInfo objInfo) throws IOException {
        PDF_KEY group = pdfparse.newPdfKey();
        int groupIndex = PDFCommon.parseObject(pdf, null, 0, pdf.pageDict, "/Group",
                group, false, 0);
        // A result of 0 from parseObject means /Group was found in the page dictionary.
        if (groupIndex == 0) {
            int i = 0;
            int[] objNum = new int[1];
            // A key of kind 9 is parsed as an object number and copied by number; any other kind
            // is written directly from the key.
            if (group.kind == 9) {
                writeObjectByNumber(docstream, pdf, PDFCommon.parseInt(group.bytes, group.offset, 0),
                        holder, objNum, true, null, -1);
                objInfo.groupNumber = objNum[0];
            } else {
                writeKeyObject(docstream, pdf, group, holder, objNum, true);
                objInfo.groupNumber = objNum[0];
            }
        } else
            objInfo.groupNumber = 0;
        // Annotation state is reset on every call so nothing carries over from an earlier page.
        objInfo.annotsNumber = -1;
        objInfo.annotations = null;
        if (pdf.annotationCount > 0)
            buildAnnotations(pdf, objInfo);
        PDFCommon.pdfFreePdfKey(group);
    }

    static int writeAnnotations(PdfContext pdf, PDF_ObjectHolder holder) throws IOException {
        int total = 0;
        PDF_KEY annotKey = pdfparse.newPdfKey();
        PDF_KEY subtypeKey = pdfparse.newPdfKey();
        PDF_KEY ftKey = pdfparse.newPdfKey();
        boolean[] widgetOut = new boolean[1];
        PDF_ObjectCounter counter = new PDF_ObjectCounter();
        for (int i = 0; i < pdf.annotationCount; i++) {
            int annotObj = pdf.annotationIds[i];
            PDFCommon.loadObjectIntoKey(pdf, pdf.pdfBytes, annotObj, annotKey);
            int subtypeIndex = PDFCommon.parseObject(pdf, annotKey.bytes, annotKey.offset,
                    null, "/Subtype", subtypeKey, true, 0);
            int ftIndex = PDFCommon.parseObject(pdf, annotKey.bytes, annotKey.offset,
                    null, "/FT", ftKey, true, 0);
            if (ftIndex < 0 || PDFCommon.matchesStringAt(ftKey.bytes, 0, -1, "/Sig")) {
                if (subtypeIndex >= 0 && isSupportedAnnotation(subtypeKey, widgetOut))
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

    static void writePage(SNBD_PDFA_DOCSTREAM docstream, PdfContext pdf, PDF_ObjectHolder holder, PageInfo objInfo,
            PDF_ResourceItems resources) throws IOException {
        writeResources(docstream, pdf, holder, resources);
        // The page's file offset is recorded before the group and annotation objects are written;
        // it is set again below once the page dictionary itself starts.
        holder.objects[holder.used].offset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
        writePageGroup(docstream, pdf, holder, objInfo);
        int annotCount = writeAnnotations(pdf, holder);
        int i;
        if (annotCount > 0) {
            // Annotation objects take the numbers right after the current slot. For example,
            // used=5 and annotCount=3 give annotsEnd=9 and i=8.
            objInfo.annotsEnd = holder.used + annotCount + 1;
            i = objInfo.annotsEnd - 1;
            if (objInfo.annotations != null)
                objInfo.annotations.endObject = objInfo.annotsEnd;
            writeAnnotationGroups(docstream, holder, pdf, objInfo);
        } else {
            // With no annotations i stays 0, so no /Annots entry is written.
            objInfo.annotsEnd = holder.used + holder.base;
            i = 0;
        }
        holder.objects[holder.used].offset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
        writeObjectHeader(docstream, holder.used + holder.base);
        writeObjectStart(docstream);
        writeTypeEntry(docstream, "Page");
        if (i > 0)
            writeNameRef(docstream, "Annots", objInfo.annotsNumber);
        writeResourceDict(docstream, resources);
        // The parent /Pages node is expected to be the next object; writePagesNode takes the
        // number from holder.used after this page's increment.
        objInfo.parentNumber = holder.used + 1;
        writeNameRef(docstream, "Parent", objInfo.parentNumber);
        writePageBoxes(docstream, objInfo);
        if (objInfo.rotation != 0) {
            String line = "/Rotate " + objInfo.rotation;
            writeLine(line, docstream);
        }
        if (objInfo.groupNumber > 0)
            writeNameRef(docstream, "Group", objInfo.groupNumber);
        if (objInfo.contentsNumber > 0)
            writeNameRef(docstream, "Contents", objInfo.contentsNumber);
        writeObjectEnd(docstream);
        // Advancing used afterwards keeps the page's number equal to the slot whose offset was
        // recorded above.
        holder.used++;
    }

    static void writePageBoxes(SNBD_PDFA_DOCSTREAM docstream, PageInfo objInfo) {
        String s;
        // A box with a nonzero origin is written with three decimals; one at the origin uses plain
        // integers. For example, left=0, top=0, width=612, height=792 gives "/MediaBox [0 0 612
        // 792]".
        if (objInfo.mediaBox.left != 0 || objInfo.mediaBox.top != 0) {
            s = String.format("/MediaBox [%3.3f %3.3f %3.3f %3.3f]", (double) objInfo.mediaBox.left,
                    (double) objInfo.mediaBox.top,
                    (double) (objInfo.mediaBox.left + objInfo.mediaBox.width),
                    (double) (objInfo.mediaBox.top + objInfo.mediaBox.height));
        } else {
            int r = objInfo.mediaBox.left + objInfo.mediaBox.width;
            int b = objInfo.mediaBox.top + objInfo.mediaBox.height;
            s = String.format("/MediaBox [%d %d %d %d]", objInfo.mediaBox.left, objInfo.mediaBox.top, r, b);
        }
        writeLine(s, docstream);
        // The crop box is written only when its size differs from the media box.
        if (objInfo.cropBox.width != objInfo.mediaBox.width
                || objInfo.cropBox.height != objInfo.mediaBox.height) {
            if (objInfo.cropBox.left != 0 || objInfo.cropBox.top != 0
                    || objInfo.cropBox.width != objInfo.mediaBox.width
                    || objInfo.cropBox.height != objInfo.mediaBox.height) {
                s = String.format("/CropBox [%d %d %d %d]", objInfo.cropBox.left, objInfo.cropBox.top,
                        objInfo.cropBox.width, objInfo.cropBox.height);
            } else {
                int r = objInfo.cropBox.left + objInfo.cropBox.width;
                int b = objInfo.cropBox.top + objInfo.cropBox.height;
                s = String.format("/CropBox [ %d %d %d %d ]", objInfo.cropBox.left, objInfo.cropBox.top, r, b);
            }
            writeLine(s, docstream);
        }
        // The art, trim and bleed boxes are null unless copyPageBoxes found a positive width, and
        // each is written only when it differs from the media box.
        if (objInfo.artBox != null && (objInfo.artBox.left != 0 || objInfo.artBox.top != 0
                || objInfo.artBox.width != objInfo.mediaBox.width
                || objInfo.artBox.height != objInfo.mediaBox.height)) {
            if (objInfo.artBox.left != 0) {
                s = String.format("/ArtBox [%d %d %d %d]", objInfo.artBox.left, objInfo.artBox.top,
                        objInfo.artBox.width, objInfo.artBox.height);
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
                        objInfo.trimBox.width, objInfo.trimBox.height);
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
                        objInfo.bleedBox.width, objInfo.bleedBox.height);
            } else {
                int r = objInfo.bleedBox.left + objInfo.bleedBox.width;
                int b = objInfo.bleedBox.top + objInfo.bleedBox.height;
                s = String.format("/BleedBox [ %d %d %d %d ]", objInfo.bleedBox.left, objInfo.bleedBox.top, r, b);
            }
            writeLine(s, docstream);
        }
    }

    static int writePagesNode(SNBD_PDFA_DOCSTREAM docstream, PDF_ObjectHolder holder, int pageObjNumber) throws IOException {
        holder.objects[holder.used].offset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
        writeObjectHeader(docstream, holder.used);
        writeObjectStart(docstream);
        writeTypeEntry(docstream, "Pages");
        // The tree always holds exactly one page, hence a single kid and /Count 1.
        String line = "/Kids[ " + pageObjNumber + " 0 R]";
        writeLine(line, docstream);
        writeLine("/Count 1", docstream);
        writeObjectEnd(docstream);
        holder.used++;
        return 0;
    }

    static int writeXref(SNBD_PDFA_DOCSTREAM docstream, PDF_ObjectHolder holder, PageInfo objInfo) throws IOException {
        int xrefOffset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
        String line = "xref";
        writeLine(line, docstream);
        // The single xref subsection starts at object 0 and has holder.used entries.
        line = "0 " + holder.used;
        writeLine(line, docstream);
        // Entry 0 is the head of the free list, with the fixed generation 65535.
        line = "0000000000 65535 f";
        writeLine(line, docstream);
        // Slot i's offset becomes the in-use entry for object i, padded to 10 digits with a
        // 5-digit generation.
        for (int i = 1; i < holder.used; i++) {
            int offset = holder.objects[i].offset;
            line = String.format("%010d %05d %s", offset, 0, "n");
            writeLine(line, docstream);
        }
        line = "trailer";
        writeLine(line, docstream);
        writeObjectStart(docstream);
        line = "/Size " + holder.used;
        writeLine(line, docstream);
        writeNameRef(docstream, "Root", objInfo.catalogNumber);
        writeNameRef(docstream, "Info", objInfo.infoNumber);
        // the file identifier is an MD5 hash of the current time
        String id_str = String.valueOf((int) System.currentTimeMillis());
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(id_str.getBytes());
            byte[] output = md.digest();
            BigInteger hash = new BigInteger(1, output);
            id_str = hash.toString(16);
            line = new String("/ID [<" + id_str + "><" + id_str + ">]");
            writeLine(line, docstream);
        } catch (NoSuchAlgorithmException e) {
            line = "/ID [<10BD9075344DD4E3034823FF419E85B1><10BD9075344DD4E3034823FF419E85B1>]";
            writeLine(line, docstream);
        }
        writeTrailerEnd(docstream);
        line = "startxref";
        writeLine(line, docstream);
        // startxref must give the byte offset at which "xref" began, captured before any xref line
        // was written.
        line = String.format("%d", xrefOffset);
        writeLine(line, docstream);
        byte[] footer = "%%EOF".getBytes();
        docstream.getFh().writeFully(footer, 0, footer.length);
        // The return value is the file position after "%%EOF".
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
        // Skip everything before the first '<' (byte 60), so output starts at the dictionary
        // opener and any object header ahead of it is dropped.
        while (iBuffer < len && buffer[iBuffer] != 60) {
            iBuffer++;
        }
        // The tokens are rebuilt as a String with the platform default charset and split only on
        // whitespace, so delimiters such as '<<' and '/Name' stay glued to their neighbours.
        String s = new String(buffer, iBuffer, len - iBuffer);
        StringTokenizer st = new StringTokenizer(s, " \t\n\r");
        if (st.hasMoreTokens()) {
            lin = st.nextToken();
        }
        while (lin != null) {
            filter = true;
            slen = 1;
            System.out.println(lin);
            // A token starting with '/' (char 47) is a name key; only /Filter, /Length, /Length1
            // and /Length2 get special handling, and every other name falls through to the plain
            // copy below.
            if (lin.indexOf(47) == 0) {
                if (0 == lin.compareTo("/Filter")) {
                    filter = false;
                    lin = st.nextToken();
                    // A filter given as an array starts with '[' (char 91); tokens are consumed
                    // until one starting with ']' (char 93), so the whole array is dropped with
                    // its key.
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
                if (st.hasMoreTokens()) {
                    token = st.nextToken();
                }
                // A single-digit generation followed by "R" is replaced by the next entry of nTbl,
                // so nTbl must hold one number per reference, in order of appearance.
                if (token.matches("\\d")) {
                    token = st.nextToken();
                    if (0 == token.compareTo("R")) {
                        filter = false;
                        docstream.getFh().writeFully(" ".getBytes(), 0, " ".length());
                        writeNameRef(docstream, (String) null, nTbl[n++]);
                    } else {
                        docstream.getFh().writeFully("X".getBytes(), 0, "X".length());
                    }
                } else {
                    // Not a reference: the number is written now and the token already read is
                    // carried into the next pass by setting slen to 0.
                    docstream.getFh().writeFully(" ".getBytes(), 0, " ".length());
                    docstream.getFh().writeFully(lin.getBytes(), 0, lin.length());
                    lin = token;
                    filter = false;
                    slen = 0;
                }
            }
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
            if (filter)
                docstream.getFh().writeFully(token.getBytes(), 0, token.length());
            if (!st.hasMoreTokens())
                break;
            token = st.nextToken();
        }
    }

    static void writeFlateStream(SNBD_PDFA_DOCSTREAM docstream, PdfStreamContents sc, PDF_ObjectHolder holder,
            boolean pageDict, byte[] buffer, int len) {
        int n = 0;
        initDeflateBuffer(docstream);
        Deflater deflate = new Deflater();
        deflate.reset();
        if (pageDict) {
            writeObjectStart(docstream);
            holder.used++;
        }
        for (PdfStreamContents x = sc; x != null;) {
            appendBytes(docstream, x.data, 0, x.length);
            x = x.next;
        }
        // All chunks of the content list are gathered into the deflate buffer first and compressed
        // in a single pass.
        deflate.setInput(docstream.getDeflatePtr(), 0, docstream.getDeflatePos());
        deflate.finish();
        // The output array is the input size plus 128 bytes; deflate is called until it returns 0,
        // and n counts the compressed bytes.
        byte[] out = new byte[docstream.getDeflatePos() + 128];
        while (true) {
            int k = deflate.deflate(out);
            n += k;
            if (k <= 0)
                break;
        }
        // /Length is the compressed byte count, so it must be computed before the dictionary line
        // is written.
        String line = "/Filter /FlateDecode /Length " + n;
        writeLine(line, docstream);
        // Extra dictionary tokens are copied only when a buffer length is given; their /Filter and
        // /Length are dropped so the ones written above are not repeated.
        if (len > 0)
            writeDictTokens(docstream, buffer, len, null);
        writeStreamStart(docstream);
        docstream.getFh().writeFully(out, 0, n);
    }

    static void writeEmptyStream(SNBD_PDFA_DOCSTREAM docstream, PDF_ObjectHolder holder) {
        holder.used++;
        String line = "<</Length 0 >>";
        writeLine(line, docstream);
        writeStreamObjectEnd(docstream);
    }

    static void writeRawStream(SNBD_PDFA_DOCSTREAM docstream, byte[] buffer, int len) {
        writeObjectStart(docstream);
        String line = "/Length " + len;
        writeLine(line, docstream);
        writeStreamStart(docstream);
        writeBytes(buffer, len, docstream);
    }

    static void writeContentObject(SNBD_PDFA_DOCSTREAM docstream, PdfStreamContents sc, PDF_ObjectHolder holder,
            PageInfo objInfo) throws IOException {
        if (sc.data == null) {
            objInfo.contentsNumber = -1;
            return;
        }
        // The number used by /Contents is the slot index plus base, matching the header written
        // below.
        objInfo.contentsNumber = holder.used + holder.base;
        holder.objects[holder.used].offset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
        writeObjectHeader(docstream, holder.used + holder.base);
        // A zero-length stream is written as an empty stream with /Length 0 instead of being
        // compressed.
        if (sc.length == 0) {
            writeEmptyStream(docstream, holder);
        } else {
            writeFlateStream(docstream, sc, holder, true, null, 0);
        }
        writeStreamEnd(docstream);
        // The position after the stream is stored in the new current slot as that object's
        // starting offset.
        holder.objects[holder.used].offset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
    }

    static void copyPageBoxes(PdfContext pdf, PageInfo objInfo) {
        objInfo.mediaBox = new PDF_RECT((int) pdf.mediaBox.x, (int) pdf.mediaBox.y,
                (int) pdf.mediaBox.width, (int) pdf.mediaBox.height);
        objInfo.cropBox = new PDF_RECT((int) pdf.cropBox.x, (int) pdf.cropBox.y,
                (int) pdf.cropBox.width, (int) pdf.cropBox.height);
        // The optional boxes are set only when the source width is positive. Casting to int
        // truncates, so 612.7 becomes 612.
        if (pdf.artBox.width > 0.0D)
            objInfo.artBox = new PDF_RECT((int) pdf.artBox.x, (int) pdf.artBox.y,
                    (int) pdf.artBox.width, (int) pdf.artBox.height);
        if (pdf.trimBox.width > 0.0D)
            objInfo.trimBox = new PDF_RECT((int) pdf.trimBox.x, (int) pdf.trimBox.y,
                    (int) pdf.trimBox.width, (int) pdf.trimBox.height);
        if (pdf.bleedBox.width > 0.0D)
            objInfo.bleedBox = new PDF_RECT((int) pdf.bleedBox.x, (int) pdf.bleedBox.y,
                    (int) pdf.bleedBox.width, (int) pdf.bleedBox.height);
    }

    static int countResources(PDF_ResourceItems resources) {
        int count = 0;
        if (resources == null)
            return count;
        // Only extra, font and annotation counts are added; colour space, pattern and ExtGState
        // counts are left out. A null argument gives 0.
        count += resources.extraCount + resources.fontCount + resources.annotationCount;
        return count;
    }
}
