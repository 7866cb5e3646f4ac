package com.quanelix.pdf;

import Snow.SnbdFileio;

import com.quanelix.j2common.J2C;
import com.quanelix.rastermaster.SNBD_PDFA_DOCSTREAM;
import java.io.IOException;
import java.util.ArrayList;

final class writePDF {
    static int indentWidth = 7;
    static int bufferSize = 4000;

    public static class PDF_ObjectHolder {
        PDF_Object[] objects;
        int objectCount;
        int used;
        int base;
        int lastIndex;

        PDF_ObjectHolder(int count, int used, int base) {
            objectCount = count;
            this.used = used;
            this.base = base;
            lastIndex = -1;
            objects = new PDF_Object[count];
            for (int i = 0; i < count; i++) {
                objects[i] = new PDF_Object(0, 0);
            }
        }
    }

    public static class PDF_ResourceItem {
        int objectNumber;
        int generation;
        String name;
        int firstIndex;
        int endOffset;
        int flags;

        PDF_ResourceItem(int objectNumber, int generation, byte[] rawName, int flags) {
            this.objectNumber = objectNumber;
            this.generation = generation;
            if (rawName != null) {
                name = new String(rawName, 0, rawName.length).trim();
            }
            firstIndex = -1;
            endOffset = -1;
            this.flags = flags;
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
        int extGStateCount = 0;
        int colorSpaceCount = 0;
        int patternCount = 0;
        int shadingCount = 0;
        int xObjectCount = 0;
        int fontCount = 0;
        int propertiesCount = 0;

        PDF_ResourceItems() {
        }
    }

    static class Placeholder {
    }

    static class ObjectTable {
        ObjectEntry[] entries;
        int cursor = 0;
        int entryCount;
        int capacity;
        int count;
        int freeHead;

        ObjectTable(int count) {
            entries = new ObjectEntry[count];
            for (int i = 0; i < count; i++) {
                entries[i] = new ObjectEntry(0);
            }
        }
    }

    static class ObjectEntry {
        int objectNumber;
        int offset;
        int end;
        int length;
        int endOffset;
        int dataOffset;
        int flags;
        boolean isStream;
        boolean isWritten;

        ObjectEntry(int objectNumber) {
            this.objectNumber = objectNumber;
            offset = -1;
            end = -1;
            length = -1;
            endOffset = -1;
            dataOffset = -1;
            isStream = false;
            isWritten = false;
        }
    }

    static class AnnotationInfo {
        PDF_RECT mediaBox;
        PDF_RECT cropBox;
        PDF_RECT bleedBox;
        PDF_RECT trimBox;
        PDF_RECT artBox;
        int rotation;
        int objectNumber;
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

    static class ObjectGroup {
        StreamEntry[] entries;
        int count;
    }

    static int defaultLimit = 20;

    static void loadResourceItems(int kind, PdfContext doc, PDF_ResourceItems outItems) {
        int result = -1;
        PDF_ResourceItem resourceItem = null;
        int objectNumber = 0;
        PDF_KEY key = null;

        key = pdfparse.newPdfKey();
        try {
            switch (kind) {
                case 1:
                    result = PDFCommon.parseObject(doc, null, 0, doc.pageResources, "/ExtGState", key, true, 0);
                    break;
                case 2:
                    result = PDFCommon.parseObject(doc, null, 0, doc.pageResources, "/ColorSpace", key, true, 0);
                    break;
                case 3:
                    result = PDFCommon.parseObject(doc, null, 0, doc.pageResources, "/Pattern", key, true, 0);
                    break;
                case 4:
                    result = PDFCommon.parseObject(doc, null, 0, doc.pageResources, "/Font", key, true, 0);
                    break;
                case 5:
                    result = PDFCommon.parseObject(doc, null, 0, doc.pageResources, "/Shading", key, true, 0);
                    break;
                case 6:
                    result = PDFCommon.parseObject(doc, null, 0, doc.pageResources, "/XObject", key, true, 0);
                    break;
                case 7:
                    result = PDFCommon.parseObject(doc, null, 0, doc.pageResources, "/Properties", key, true, 0);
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

        if (PDFCommon.parseObject(doc, null, 0, doc.catalog, "/OCProperties", key, false, 0) >= 0 && key.type == 9) {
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
        if (srcDoc.annotCount > 0) {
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

        int srcPos = pdfparse.img_seek_mem(srcDoc.fh, 0, 1);
        int srcSize = pdfparse.img_seek_mem(srcDoc.fh, 0, 2);
        pdfparse.img_seek_mem(srcDoc.fh, srcPos, 0);

        pdfparse.img_seek_mem(dstDoc.fh, dstDoc.pages.offset, 0);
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
                    pdfparse.img_seek_mem(srcDoc.fh, srcOffsets[i], 0);
                    bytesRead = pdfparse.img_read_mem_ofs(srcDoc.fh, objectData, 0, objectLen);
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
                    writeObjectBody(dstDoc.fh, objectData, srcDoc, bytesRead, dstDoc, holder, annotations, groups, -1);
                }
            }

            if (onelast[0]) {
                holder.lastIndex = i;
                break;
            }
        }

        if (annotations.resources != null) {
            for (; i < srcDoc.offsetCount - 1; i++) {
                int objectLen = 0;
                int bytesRead = 0;

                objectLen = objectLength(srcOffsets, i, srcSize);
                if (objectLen >= 0 && objectLen <= objectData.length) {
                    pdfparse.img_seek_mem(srcDoc.fh, srcOffsets[i], 0);
                    bytesRead = pdfparse.img_read_mem_ofs(srcDoc.fh, objectData, 0, objectLen);
                }
                if (bytesRead == objectLen) {
                    writeObjectBody(dstDoc.fh, objectData, srcDoc, bytesRead, dstDoc, holder, annotations, null, i);
                }
            }
        }

        int objectLen = objectLength(srcOffsets, srcDoc.offsetCount - 1, srcSize);
        int bytesRead = 0;
        if (objectLen >= 0 && objectLen <= objectData.length) {
            pdfparse.img_seek_mem(srcDoc.fh, srcOffsets[srcDoc.offsetCount - 1], 0);
            bytesRead = pdfparse.img_read_mem_ofs(srcDoc.fh, objectData, 0, objectLen);
        }
        if (bytesRead == objectLen) {
            writeObjectBody(dstDoc.fh, objectData, srcDoc, bytesRead, dstDoc, holder, annotations, groups, -1);
        }

        return 0;
    }

    private static int objectLength(int[] offsets, int index, int fileSize) {
        if (index < 0 || index + 1 >= offsets.length) {
            return -1;
        }
        int start = offsets[index];
        int end = offsets[index + 1];
        if (start < 0 || end < start || end > fileSize) {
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
            xrefPos = pdfparse.img_seek_mem(doc.fh, 0, 1);
        } catch (IOException e) {
        }

        doc.fh.writeFully("xref\r\n".getBytes(), 0, 6);
        String section = "0 " + nElementsInXrefTable + "\r\n";
        doc.fh.writeFully(section.getBytes(), 0, section.length());
        String line = "0000000000 65535 f\r\n";

        if (doc.fh.writeFully(line.getBytes(), 0, line.length()) < 0) {
            status = -9;
            return status;
        }

        for (i = 0; i < annotations.annotationCount - 1; i++) {
            line = String.format("%010d 00000 n\r\n", offsets[i]);
            doc.fh.writeFully(line.getBytes(), 0, line.length());
        }

        line = String.format("%010d 00000 n\r\n", annotations.lastObjNumber);
        doc.fh.writeFully(line.getBytes(), 0, line.length());
        i++;

        for (; i < xrefStart; i++) {
            line = String.format("%010d 00000 n\r\n", offsets[i]);
            doc.fh.writeFully(line.getBytes(), 0, line.length());
        }

        for (j = 0; j <= holder.used; j++) {
            line = String.format("%010d 00000 n\r\n", holder.objects[j].offset);
            doc.fh.writeFully(line.getBytes(), 0, line.length());
        }

        doc.fh.writeFully("trailer\r\n".getBytes(), 0, 9);
        beginDict(doc.fh);
        line = String.format("/Size %d\r\n", nElementsInXrefTable);
        doc.fh.writeFully(line.getBytes(), 0, line.length());

        writeRef(doc.fh, "Root", annotations.catalogNumber);
        writeRef(doc.fh, "Info", doc.infoObject);
        endDict(doc.fh);
        line = String.format("startxref\r\n%d\r\n", xrefPos);
        doc.fh.writeFully(line.getBytes(), 0, line.length());

        if (doc.fh.writeFully("%%EOF\r\n".getBytes(), 0, 7) < 0) {
            status = -9;
            return status;
        }

        return status;
    }

    static int writeCatalog(PdfContext srcDoc, PDF_ObjectHolder holder, PdfContext dstDoc, AnnotationInfo annotations) {
        int status = 0;

        annotations.catalogNumber = holder.used + holder.base;
        try {
            holder.objects[holder.used].offset = pdfparse.img_seek_mem(srcDoc.fh, 0, 1);
        } catch (IOException e) {
        }

        if ((status = beginObject(srcDoc.fh, annotations.catalogNumber)) < 0) {
            return status;
        }

        beginDict(srcDoc.fh);

        writeType(srcDoc.fh, "Catalog");
        if (srcDoc.metadataObject > 0) {
            writeRef(srcDoc.fh, "Metadata", srcDoc.metadataObject);
        }

        if (annotations.flags > 0) {
            writeRef(srcDoc.fh, "OCProperties", annotations.flags);
            srcDoc.fh.writeFully("/PageMode/UseOC".getBytes(), 0, 15);
        }

        writeRef(srcDoc.fh, "Pages", srcDoc.pages.objectNumber);
        endDictObject(srcDoc.fh);
        return 0;
    }

    static int writePageTree(PdfContext doc, int[] offsets, PDF_ObjectHolder holder, AnnotationInfo annotations) {
        int status = 0;
        int i;

        try {
            annotations.lastObjNumber = pdfparse.img_seek_mem(doc.fh, 0, 1);
        } catch (IOException e) {
        }

        beginObject(doc.fh, annotations.annotationCount);

        beginDict(doc.fh);

        writeType(doc.fh, "Pages");
        doc.fh.writeFully("/Kids [".getBytes(), 0, 7);
        for (i = 0; i < doc.pageCount; i++) {
            writeRef(doc.fh, (String) null, offsets[i]);
        }

        writeRef(doc.fh, (String) null, annotations.annotsEnd);
        endArray(doc.fh);
        String line = String.format("/Count %d\r\n", doc.pageCount + 1);
        doc.fh.writeFully(line.getBytes(), 0, line.length());
        endDictObject(doc.fh);
        return status;
    }

    static boolean matchesIndex(int objNum, int[] indexArray, boolean[] exitLoop) {
        int i;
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
        if ((doc.editState != null) && (doc.editState.changes == null)) {
            return doc.fh.getDos();
        }

        int[] srcOffsets = PdfXrefSection.loadXRefOffsets(doc);
        int[] objectNumbers = null;
        int[] pdf_errorCode = J2C.newIntArray(1);
        SNBD_PDFA_DOCSTREAM dstDoc = new SNBD_PDFA_DOCSTREAM();
        PDF_ObjectHolder holder = new PDF_ObjectHolder(4000, 0, 0);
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

        // A page with an array of content streams gets them joined into one stream
        if (PDFCommon.parseObject(doc, null, 0, doc.page, "/Contents", pdf_key, true, 0) == 0 && pdf_key.type == 4) {
            objectNumbers = J2C.newIntArray(10);
            PDFCommon.parseRefArray(pdf_key.data, pdf_key.length, objectNumbers, objectNumbers.length, false);
            if (objectNumbers.length > 1) {
                jump = true;
                getDecodedBytesLength = J2C.newIntArray(1);
                contentBytes = collectObjectBytes(objectNumbers, doc, getDecodedBytesLength);
            }
        }

        PDFCommon.pdfClearPdfKey(pdf_key);
        if (PDFCommon.parseObject(doc, null, 0, doc.page, "/Annots", pdf_key, true, 0) == 0) {
            int[] annotNumbers = J2C.newIntArray(PDFCommon.countArrayRefs(pdf_key.data, pdf_key.length));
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
            if ((srcOffsets[i] < 0) || ((jump && (contentKey > 0)) && contentsWritten[0])) {
                writeObjFlag = false;
            }

            if (!jump || writeObjFlag) {
                if (jump && contentsWritten[0]) {
                    contentKey = j;
                    holder.objects[j].offset = pdfparse.img_seek_mem(dstDoc.getFh(), 0, 1);
                    beginObject(dstDoc.getFh(), j++);
                    writeRawStream(dstDoc, contentBytes, getDecodedBytesLength[0]);
                    endStreamObject(dstDoc);
                    contentsWritten[0] = false;
                } else {
                    int pdf_errorCode2 = PDFCommon.loadObjectIntoKey(doc, doc.xref, j, nextPdf_key);
                    int pageEndPt = 0;
                    if (contentsWritten[0] || (pdf_errorCode2 != 0)) {
                        continue;
                    }

                    if (j == doc.page.objectNumber) {
                        nextPdf_key.length = 9 + PDFCommon.findKeywordSkippingStrings(nextPdf_key.data, nextPdf_key.length, 0, "/Contents");
                        holder.objects[j].offset = pdfparse.img_seek_mem(dstDoc.getFh(), 0, 1);
                        beginObject(dstDoc.getFh(), j++);
                        dstDoc.getFh().writeFully(nextPdf_key.data, 0, nextPdf_key.length);

                        String stripLine = new String(" " + contentKey + " 0 R >>");
                        writeString(stripLine, stripLine.length(), dstDoc);
                        endObject(dstDoc.getFh());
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
                                PDFCommon.readObject(doc, doc.xref, i, nextPdf_key, 1024 + streamLen);
                                findObjectEnd(nextPdf_key.data, 0, nextPdf_key.length);
                            }

                            PDFCommon.pdfFreePdfKey(tmpPdf_key);
                        }

                        holder.objects[j].offset = pdfparse.img_seek_mem(dstDoc.getFh(), 0, 1);
                        beginObject(dstDoc.getFh(), j++);
                        dstDoc.getFh().writeFully(nextPdf_key.data, 0, nextPdf_key.length);
                        endObject(dstDoc.getFh());
                    }
                }
            }
        }

        annotations.catalogNumber = doc.catalog.objectNumber;
        annotations.formCount = 1;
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

        int[] pageLeaves = new int[fromPdfDoc.pageCount];
        int origNumber = 0;
        int[] srcOffsets = PdfXrefSection.loadXRefOffsets(fromPdfDoc);
        int[] numbers = PdfXrefSection.loadXRefOffsets(toPdfDoc);
        int[] pageOCIDs = new int[fromPdfDoc.pageCount];
        errorCode[0] = 0;
        PDFCommon.collectPageLeaves(fromPdfDoc, fromPdfDoc.pages, pageOCIDs, errorCode);
        if (errorCode[0] < 0) {
            pPDFErrorCode[0] = pBufLen[0];
        }

        AnnotationInfo annotations = new AnnotationInfo();
        int j = resolveRootId(fromPdfDoc);
        PDF_ObjectHolder holder = null;
        if (fromPdfDoc.pageCount < 2) {
            holder = new PDF_ObjectHolder(toPdfDoc.objectCount, 0, j + 1);
        } else {
            holder = new PDF_ObjectHolder(toPdfDoc.objectCount, 0, j);
        }

        annotations.annotationCount = fromPdfDoc.pages.objectNumber;
        writeObjects(toPdfDoc, numbers, fromPdfDoc, holder, annotations, pageOCIDs);
        writePageTree(fromPdfDoc, pageOCIDs, holder, annotations);
        writeCatalog(fromPdfDoc, holder, toPdfDoc, annotations);

        if (fromPdfDoc.pageCount == 1) {
            writeXrefTable(fromPdfDoc, srcOffsets, holder, annotations, j);
        } else {
            writeXrefTable(fromPdfDoc, srcOffsets, holder, annotations, j - 1);
        }

        pPDFErrorCode[0] = pdfparse.img_seek_mem(fromPdfDoc.fh, 0, 1);
        return fromPdfDoc.fh.getDos();
    }
}
