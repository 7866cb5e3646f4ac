package com.quanelix.pdf;

import Snow.SnbdFileio;

import com.quanelix.j2common.J2C;
import com.quanelix.rastermaster.SNBD_PDFA_DOCSTREAM;
import com.quanelix.rastermaster.docext;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

final class writePDF
{
    static int maxRefsPerEntry = 7;
    static int bufferSize = 4000;

    public static class PDF_ObjectHolder
    {
        int objectCount;
        int used;
        int base;
        int lastIndex;
        PDF_Object[] objects;

        PDF_ObjectHolder(int objectCount, int used, int base) {
            this.objectCount = objectCount;
            this.used = used;
            this.base = base;
            lastIndex = -1;
            objects = new PDF_Object[objectCount];
            for (int i = 0; i < objectCount; i++) {
                objects[i] = new PDF_Object(0, 0);
            }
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

        PDF_ResourceItem(int objectNumber, int generation, byte[] bytes, int flags) {
            this.objectNumber = objectNumber;
            this.generation = generation;
            if (bytes != null) {
                name = new String(bytes, 0, bytes.length).trim();
            }
            firstIndex  = -1;
            endOffset = -1;
            this.flags = flags;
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

        PDF_ResourceItems() {}
    };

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

        ObjectEntry(int objectNumber)
        {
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

    static class ObjectTable
    {
        int count;
        int cursor = 0;
        int capacity;
        int freeHead;
        int entryCount;
        ObjectEntry[] entries;

        ObjectTable(int objectCount)
        {
            entries = new ObjectEntry[objectCount];
            for (int i = 0; i < objectCount; i++)
                entries[i] = new ObjectEntry(0);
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
        int pageObjectNumber;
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
        int type;
        int objectNumber;
        int newObjectNumber;
        int refCount;
        int[] refs;
        byte[] name;
        byte[] altName;
        int flags;
        int endOffset;
        int lastChar;
        boolean compressed;
        int entryIndex;
        int count;

        StreamEntry(int type, int objectNumber, int[] refs, String text) {
            this.type = type;
            this.objectNumber = objectNumber;
            newObjectNumber = -1;
            this.refs = refs;
            if (text != null) {
                name = text.getBytes();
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
        int count;
        StreamEntry[] entries;
    }

    static int defaultLimit = 20;
    static class Placeholder {
    }
    static boolean isUnusedId(int objectNumber, PdfContext context, PdfContext ctx2, ArrayList<int[]> blocks, boolean[] out) {
        int i;
        int i2;
        if (objectNumber == context.infoObjectNumber || objectNumber == context.metadataObjectNumber || objectNumber == context.pagesRef.objectNumber || objectNumber == context.pageObjectNumber || objectNumber == context.catalogObjectNumber) {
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
        int resolveKey = PDFCommon.findKey(context, null, 0, context.pageRef, "/Resources", pdf_key, false, 0);
        if (resolveKey == 0) {
            PDFCommon.pdfFreePdfKey(pdf_key);
            return 1;
        } else if (resolveKey < 0) {
            resolveKey = PDFCommon.findKey(context, null, 0, context.pagesRef, "/Resources", pdf_key, false, 0);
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
                                entry.offset = properties.baseOffset;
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
        GlyphState fontState = PDFCommon.lookupDictionary(context, "/Font", context.resourceDict);
        GlyphState glyphState = PDFCommon.lookupDictionary(context, "/ExtGState", context.resourceDict);
        GlyphState glyphState2 = PDFCommon.lookupDictionary(context, "/ColorSpace", context.resourceDict);
        GlyphState glyphState3 = PDFCommon.lookupDictionary(context, "/XObject", context.resourceDict);
        GlyphState glyphState4 = PDFCommon.lookupDictionary(context, "/Pattern", context.resourceDict);
        GlyphState glyphState5 = PDFCommon.lookupDictionary(context, "/Shading", context.resourceDict);
        GlyphState glyphState6 = PDFCommon.lookupDictionary(context, "/Properties", context.resourceDict);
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
            PDF_ResourceItems resources = new PDF_ResourceItems();
            if (resources != null) {
                if (stream.data != null) {
                    collectPageResources(context, stream, resources);
                }
                rewritten = rewritePdf(context, stream, resources);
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
            return context.pagesRef.objectNumber;
        }
        return context.catalogObjectNumber;
    }

    // copies an object body, renumbering every "N 0 R" reference it holds
    static void writeObjectBody(SnbdFileio fileio, byte[] data, PdfContext context, int length, PdfContext context2, PDF_ObjectHolder holder, AnnotationInfo annotationInfo, ArrayList<ObjectGroup> groups, int markMissingRefs) throws IOException {
        int objectRef = PDFCommon.parseObjectNumber(data, length, 0);
        if (objectRef == context.pageObjectNumber) {
            annotationInfo.pageObjectNumber = holder.used + holder.base;
        }
        int offset = PDFCommon.findBytes(data, length, 0, "obj", false);
        if (offset > 0) {
            offset += 5;
        }
        holder.objects[holder.used].offset = pdfparse.img_seek_mem(fileio, 0, 1);
        holder.objects[holder.used].objectNumber = objectRef;
        writeObjectStart(fileio, holder.base + holder.used);
        holder.used++;
        int refPos;
        int refEnd = refPos = PDFCommon.findBytes(data, length, 0, " 0 R", false);
        if (refEnd > 0) {
            while (refEnd < length) {
                refEnd--;
                // step back over the referenced object number
                for (; PDFCommon.isDigit(data[refEnd]); refEnd--) {}
                fileio.writeFully(data, offset, refEnd - offset);
                int objRef2 = PDFCommon.parseObjectNumber(data, length, refEnd);
                int objNum;
                if (objRef2 == context.pagesRef.objectNumber) {
                    objNum = context2.pagesRef.objectNumber;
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
                        objNum = (holder.base + holder.used) + (context.pageObjectNumber - objectRef);
                    } else if (objRef2 > holder.lastIndex) {
                        objNum = (holder.base + holder.used) + (objRef2 - objectRef);
                    }
                }
                if (objNum == -1) {
                    int used = holder.base + holder.used;
                    int delta = objRef2 - objectRef;
                    if (delta > 0) {
                        objNum = used + delta;
                    }
                }
                writeRefEntry(fileio, null, objNum, true);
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

}
