package com.quanelix.pdf;

import Snow.SnbdFileio;

import com.quanelix.j2common.J2C;
import com.quanelix.rastermaster.SNBD_PDFA_DOCSTREAM;
import java.io.IOException;
import java.util.ArrayList;

final class writePDF
{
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

    public static class PDF_ResourceItems
    {
        ArrayList<PDF_ResourceItem> extGStates;
        ArrayList<PDF_ResourceItem> colorSpaces;
        ArrayList<PDF_ResourceItem> patterns;
        ArrayList<PDF_ResourceItem> shadings;
        ArrayList<PDF_ResourceItem> xObjects;
        ArrayList<PDF_ResourceItem> fonts;
        ArrayList<PDF_ResourceItem> properties;
        int fontCount;
        int colorSpaceCount;
        int bytesWritten;
        int patternCount;
        int annotationCount;
        int extraCount;
        int extGStateDuplicates;
        PDF_ResourceItems()
        {
            this.extGStates = null;
            this.colorSpaces = null;
            this.patterns = null;
            this.shadings = null;
            this.xObjects = null;
            this.fonts = null;
            this.properties = null;
            this.fontCount = 0;
            this.colorSpaceCount = 0;
            this.bytesWritten = 0;
            this.patternCount = 0;
            this.annotationCount = 0;
            this.extraCount = 0;
            this.extGStateDuplicates = 0;
         }
    }

    static int indentWidth = 7;
    static int bufferSize = 4000;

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
        info.objectNumber = 4;
        copyPageBoxes(context, info);
        info.rotation = context.rotation;
        objectHolder.used = 1;

        writeHeader(docStream, info.objectNumber);
        writePageInfo(docStream, objectHolder, context, info);
        objectHolder.used++;
        writeContentObject(docStream, contents, objectHolder, info);
        writeAnnotationGroups(docStream, objectHolder, context, info);
        writePage(docStream, context, objectHolder, info, pdfResourceItems);
        int use = objectHolder.used;
        writePagesNode(docStream, objectHolder, info.annotsEnd);
        writeTrailerObjects(docStream, objectHolder, use, context, info);
        int xref = writeXref(docStream, objectHolder, info);
        //new byte array
        byte[] file = new byte[xref];
        J2C.arraycopy(docStream.getFh().getDos(), 0, file, 0, xref);
        return file;
    }

    public static class PDF_ObjectHolder
    {
        int objectCount;
        int used;
        int base;
        int lastIndex;
        PDF_Object[] objects;
        PDF_ObjectHolder(int objectsLength, int used, int base)
        {
            this.objectCount = objectsLength;
            this.used = used;
            this.base = base;
            this.lastIndex = -1;
            this.objects = new PDF_Object[objectsLength];
            for(int x = 0;x < objectsLength;x++){
                this.objects[x] = new PDF_Object(0, 0);
            }
        }
    }

    static int countImageRefs(PdfContext context, GlyphState refTable, byte[] objectTable) {
        return 1;
    }

    static int countFormRefs(PdfContext context, GlyphState refTable, byte[] objectTable) {
        return 1;
    }

    static int countShadingRefs(PdfContext context, GlyphState refTable, byte[] objectTable) {
        return 1;
    }

    static int countPatternRefs(PdfContext context, GlyphState refTable, byte[] objectTable) {
        return 1;
    }

    static int countSoftMasks(PdfContext context, GlyphState xrefTable, byte[] objectTable) throws IOException
    {
        int cnt = 1;
        PDF_KEY objKey = pdfparse.newPdfKey();
        PDF_KEY valueKey = pdfparse.newPdfKey();
        int retval = PDFCommon.loadObjectIntoKey(context, null, xrefTable.tag, objKey);
        if(retval >= 0) {
            retval = PDFCommon.parseObject(context, objKey.data, objKey.size, xrefTable,"/SMask", valueKey, true, 0);
        }
        if(retval == 0){
            cnt++;
        }
        PDFCommon.pdfFreePdfKey(objKey);
        PDFCommon.pdfFreePdfKey(valueKey);
        return cnt;
    }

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
        int result = PDFCommon.findKeywordAtDepth(objKey.data, objKey.size, 0, separation, false);
        int result2 = PDFCommon.findKeywordAtDepth(objKey.data, objKey.size, 0, deviceN, false);
        if(retVal != 0 && result != 0 && result2 != 0){
            PDFCommon.pdfFreePdfKey(objKey);
            return colorCount;
        }
        // scan for " R" references starting at offset 8
        result = 8;
        while(result > 0 && result < objKey.size){
            result = PDFCommon.findKeywordAtDepth(objKey.data, objKey.size, result, r, false);
            if(result < 0){
                break;
            }
            for(--result;result > 0 && objKey.data[result] != ' ';--result){
                //intentionally empty
            }
            result = PDFCommon.findKeywordAtDepth(objKey.data, objKey.size, result, r, false);
            colorCount++;
            ++result;
        }
        PDFCommon.pdfFreePdfKey(objKey);
        return colorCount;
    }

    static int countFunctions(PdfContext context, GlyphState xrefTable, byte[] objectTable) throws IOException
    {
        int result = 0;
        int funcCount = 0;
        PDF_KEY objKey = pdfparse.newPdfKey();
        PDF_KEY objKey2 = pdfparse.newPdfKey();
        PDF_KEY objKey3 = pdfparse.newPdfKey();
        PDFCommon.loadObjectIntoKey(context, null, xrefTable.tag, objKey);
        if(PDFCommon.parseObject(context, objKey.data, objKey.size, xrefTable,"/Function", objKey2, true, 0) == 0){
            if(PDFCommon.parseObject(context, objKey.data, objKey.size, xrefTable, "/Function", objKey2, true, 0) == 0){
                int retVal = PDFCommon.parseObject(context, objKey2.data, objKey2.size, xrefTable, "/Functions", objKey3, true, 0);
                if(retVal == 0){
                    for(int pos = 0;pos >= 0 && pos < objKey3.size;++pos){
                        String r = " 0 R";
                        pos = PDFCommon.findKeywordAtDepth(objKey3.data, objKey3.size, pos, r, false);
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
        if(PDFCommon.parseObject(context, objKey.data, objKey.size, xrefTable, "/ColorSpace", objKey, true, 0) == 0){
            result += 3;
        }
        PDFCommon.pdfFreePdfKey(objKey);
        PDFCommon.pdfFreePdfKey(objKey2);
        PDFCommon.pdfFreePdfKey(objKey3);
        return result;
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
        StreamEntry(int objectNumber, int gen, int[] filter, String streamData)
        {
            this.objectNumber = objectNumber;
            this.gen = gen;
            this.firstIndex = -1;
            this.filter = filter;
            if(streamData != null) {
                this.data = streamData.getBytes();
            }
            this.flags = -1;
            this.endOffset = -1;
            this.lastChar = -1;
            this.compressed = false;
            this.entryIndex = -1;
            this.count = 0;
        }
    }

    static class ObjectGroup
    {
        int count;
        StreamEntry[] entries;
    }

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

    static void assignSingleRef(PdfContext context, ObjectGroup group) throws IOException
    {
        for(int x = 0;x < group.count;x++){
            group.entries[x].length = 1;
            group.entries[x].filter = new int[1];
            group.entries[x].filter[0] = group.entries[x].gen;
        }
    }

    static int defaultLimit = 20;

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
                        value = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                        filter[counter++] = value;
                    }
                }
                PDFCommon.pdfClearPdfKey(objKey);
                if(PDFCommon.parseObject(context, null, 0, xrefEntry, tagSeparation, objKey, false, 0) == 0){
                    if(objKey.type != 5){
                        value = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                        filter[counter++] = value;
                    }
                }
                PDFCommon.pdfClearPdfKey(objKey);
            }
            PDFCommon.pdfFreePdfKey(objKey);
            group.entries[x].length = counter;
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
                            value = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                            filter[counter++] = value;
                        }
                    }
                    PDFCommon.pdfClearPdfKey(objKey);
                    if(PDFCommon.parseObject(context, null, 0, xrefEntry, tagBG, objKey, false, 0) == 0){
                        if(objKey.type != 5){
                            value = PDFCommon.parseInt(objKey.data, objKey.size, 0);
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
                    if(!PDFCommon.matchesStringAt(objKey.data, 0, 9, trueType)){
                        group.entries[x].flags = 42;
                        PDFCommon.pdfClearPdfKey(objKey);


                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, fontWidths, objKey, false, 0) == 0){
                            if(objKey.type != 4){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                filter[filterSize++] = cidSystem;
                            }
                        }
                        PDFCommon.pdfClearPdfKey(objKey);
                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, fontDescriptor, objKey, false, 0) == 0){
                            if(objKey.type == 9){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                if(cidSystem > 0){
                                    filter[filterSize++] = cidSystem;
                                    GlyphState entry = PdfXrefSection.pdfGetOffset(context, cidSystem);
                                    PDFCommon.pdfClearPdfKey(objKey);

                                    if(PDFCommon.parseObject(context, objKey.data, objKey.size, entry, file2, objKey, false, 0) == 0){
                                        if(objKey.type == 9){
                                            cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                            filter[filterSize++] = cidSystem;
                                        }
                                    }
                                }
                            }
                        }
                    }else if(!PDFCommon.matchesStringAt(objKey.data, 0, 6, type0)){
                        PDFCommon.pdfClearPdfKey(objKey);
                        group.entries[x].flags = 0;

                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, toUnicode, objKey, false, 0) == 0){
                            if(objKey.type == 9){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                filter[filterSize++] = cidSystem;
                            }
                        }
                        PDFCommon.pdfClearPdfKey(objKey);
                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, encoding, objKey, true, 0) == 0){
                            if(objKey.type == 9){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                filter[filterSize++] = cidSystem;
                            }
                            if(objKey.data[0] == '/'){
                                group.entries[x].entryIndex = -1;
                            }else if(objKey.data[0] == '['){
                                group.entries[x].count = 1;
                            }
                        }
                        PDFCommon.pdfClearPdfKey(objKey);

                        retVal = PDFCommon.parseObject(context, null, 0, xrefEntry, descendantFonts, objKey, false, 0);
                        if(retVal == 0){
                            if(objKey.type == 9){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                if(cidSystem > 0){
                                    filter[filterSize++] = cidSystem;
                                }
                                PDFCommon.pdfClearPdfKey(objKey);

                                retVal = PDFCommon.parseObject(context, null, 0, xrefEntry, descendantFonts, objKey, true, 0);
                            }
                            if(retVal == 0 && objKey.type == 4){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 1);
                                if(cidSystem > 0){
                                    filter[filterSize++] = cidSystem;
                                    GlyphState entry = PdfXrefSection.pdfGetOffset(context, cidSystem);
                                    PDFCommon.pdfClearPdfKey(objKey);
                                    if(PDFCommon.parseObject(context, null, 0, entry, cidSystemInfo, objKey, false, 0) == 0){
                                        if(objKey.type == 9){
                                            cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                            filter[filterSize++] = cidSystem;
                                        }
                                    }
                                    PDFCommon.pdfClearPdfKey(objKey);

                                    if(PDFCommon.parseObject(context, null, 0, entry, cidWidths, objKey, false, 0) == 0){
                                        if(objKey.type == 9){
                                            cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                            filter[filterSize++] = cidSystem;
                                        }
                                    }
                                    PDFCommon.pdfClearPdfKey(objKey);

                                    if(PDFCommon.parseObject(context, null, 0, entry, fontDescriptor, objKey, false, 0) == 0){
                                        if(objKey.type == 9){
                                            group.entries[x].compressed = true;
                                            cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                            if(cidSystem > 0){
                                                GlyphState second = PdfXrefSection.pdfGetOffset(context, cidSystem);
                                                filter[filterSize++] = cidSystem;
                                                PDFCommon.pdfClearPdfKey(objKey);
                                                if(PDFCommon.parseObject(context, null, 0, second, file2, objKey, false, 0) == 0){
                                                    if(objKey.type == 9){
                                                        cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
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
                    }else if(!PDFCommon.matchesStringAt(objKey.data, 0, 6, type1)){
                        group.entries[x].flags = 1;
                        PDFCommon.pdfClearPdfKey(objKey);

                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, toUnicode, objKey, true, 0) == 0){
                            if(objKey.type == 9){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                filter[filterSize++] = cidSystem;
                            }
                        }
                        PDFCommon.pdfClearPdfKey(objKey);
                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, encoding, objKey, true, 0) == 0){
                            if(objKey.type == 9){
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                filter[filterSize++] = cidSystem;
                            }
                        }
                        PDFCommon.pdfClearPdfKey(objKey);

                        group.entries[x].endOffset = PDFCommon.parseObjectAsInt(context, null, 0, xrefEntry, firstChar, objKey, false);
                        group.entries[x].lastChar = PDFCommon.parseObjectAsInt(context, null, 0, xrefEntry, lastChar, objKey, false);

                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, fontDescriptor, objKey, false, 0) == 0){
                            if(objKey.type == 9){
                                group.entries[x].compressed = true;
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                if(cidSystem > 0){
                                    GlyphState second = PdfXrefSection.pdfGetOffset(context, cidSystem);
                                    filter[filterSize++] = cidSystem;
                                    PDFCommon.pdfClearPdfKey(objKey);
                                    if(PDFCommon.parseObject(context, null, 0, second, file3, objKey, false, 0) == 0){
                                        if(objKey.type == 9){
                                            cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                            filter[filterSize++] = cidSystem;
                                        }
                                    }else{
                                        PDFCommon.pdfClearPdfKey(objKey);
                                        if(PDFCommon.parseObject(context, null, 0, second, file2, objKey, false, 0) == 0){
                                            if(objKey.type == 9){
                                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                                filter[filterSize++] = cidSystem;
                                            }
                                        }
                                    }
                                    second.next();
                                }
                            }
                        }
                    }else if(!PDFCommon.matchesStringAt(objKey.data, 0, 6, type2)){
                        if(PDFCommon.parseObject(context, null, 0, xrefEntry, fontDescriptor, objKey, false, 0) == 0){
                            if(objKey.type == 9){
                                group.entries[x].compressed = true;
                                if(PDFCommon.parseObject(context, null, 0, xrefEntry, fontName, objKey, true, 0) == 0){
                                    J2C.arraycopy(objKey.data, 0, group.entries[x].altName, 0, objKey.size);
                                    PDFCommon.pdfClearPdfKey(objKey);
                                }
                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                if(cidSystem > 0){
                                    GlyphState second = PdfXrefSection.pdfGetOffset(context, cidSystem);
                                    filter[filterSize++] = cidSystem;
                                    PDFCommon.pdfClearPdfKey(objKey);
                                    if(PDFCommon.parseObject(context, null, 0, second, file3, objKey, false, 0) == 0){
                                        if(objKey.type == 9){
                                            cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
                                            filter[filterSize++] = cidSystem;
                                        }
                                    }else{
                                        PDFCommon.pdfClearPdfKey(objKey);
                                        if(PDFCommon.parseObject(context, null, 0, second, file2, objKey, false, 0) == 0){
                                            if(objKey.type == 9){
                                                cidSystem = PDFCommon.parseInt(objKey.data, objKey.size, 0);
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

    static class Placeholder
    {
    }

    static class AnnotationInfo
    {
        int objectNumber;
        int catalogNumber;
        int parent;
        int annotationCount;
        int contentsNumber;
        int annotsEnd;
        int formCount;
        int formCount2;
        int annotsNumber;
        int colorSpaceCount;
        int extGStateCount;
        int flags;
        int depth;
        int rotation;
        Placeholder placeholder;
        PDF_RECT mediaBox;
        PDF_RECT cropBox;
        PDF_RECT bleedBox;
        PDF_RECT trimBox;
        PDF_RECT artBox;
        ObjectTable resources;
    }

    static class ObjectTable
    {
        int count;
        int cursor;
        int capacity;
        int freeHead;
        int entryCount;
        ObjectEntry[] entries;
        ObjectTable(int n)
        {
            this.cursor = 0;
            this.entries = new ObjectEntry[n];
            for(int x = 0;x < n;x++){
                this.entries[x] = new ObjectEntry(0);
            }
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
        ObjectEntry(int objectNumber)
        {
            this.objectNumber = objectNumber;
            this.offset = -1;
            this.end = -1;
            this.length = -1;
            this.endOffset = -1;
            this.dataOffset = -1;
            this.isStream = false;
            this.isWritten = false;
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
        PDF_ResourceItem(int objectNumber, int generation, byte[] bufferName, int flags)
        {
            this.objectNumber = objectNumber;
            this.generation = generation;
            if(bufferName != null) {
                this.name = new String(bufferName, 0, bufferName.length).trim();
            }
            this.firstIndex = -1;
            this.endOffset = -1;
            this.flags = flags;
        }
    }
}
