package com.quanelix.pdf;

import com.quanelix.j2common.J2C;
import com.quanelix.rastermaster.SNBD_PDFA_DOCSTREAM;
import java.io.IOException;
import java.util.ArrayList;

final class writePDF {

    static int indentWidth = 7;
    static int bufferSize = 4000;


    /**
     * Object numbers already visited while walking an object tree.
     */
    public static class PDF_ObjectCounter {
        int count;
        int[] offsets = new int[1000];

        PDF_ObjectCounter() {
            count = 0;
            for (int i = 0; i < 1000; i++)
                offsets[i] = -1;
        }
    }

    /**
     * The objects written to the output so far.
     */
    public static class PDF_ObjectHolder {
        int objectCount = 0;
        int used = 0;
        int base = 0;
        int lastIndex;
        PDF_Object[] objects;

        PDF_ObjectHolder(int n, int used, int base) {
            this.objectCount = n;
            this.used = used;
            this.base = base;
            this.lastIndex = -1;
            objects = new PDF_Object[n];
            for (int i = 0; i < n; ++i) {
                objects[i] = new PDF_Object(0, 0);
            }
        }
    }

    /**
     * A resource object to copy to the output.
     */
    public static class PDF_ResourceItem {
        int objectNumber;
        int generation;
        String name;
        int firstIndex;
        int endOffset;
        int flags;

        PDF_ResourceItem(int n, int g, byte[] b, int flags) {
            this.objectNumber = n;
            this.generation = g;
            if (null != b)
                this.name = new String(b, 0, b.length).trim();
            this.firstIndex = -1;
            this.endOffset = -1;
            this.flags = flags;
        }

    }

    static class ObjectTable {
        int count;
        int cursor = 0;
        int capacity;
        int freeHead;
        int entryCount;

        ObjectEntry[] entries;

        ObjectTable(int n) {
            entries = new ObjectEntry[n];
            for (int i = 0; i < n; ++i)
                entries[i] = new ObjectEntry(0);
        }
    }

    static class AnnotationInfo {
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

    static class StreamEntry {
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

        StreamEntry(int n, int g, int[] filt, String data) {
            objectNumber = n;
            gen = g;
            firstIndex = -1;
            filter = filt;

            if (null != data) this.data = data.getBytes();

            flags = -1;
            endOffset = -1;
            lastChar = -1;
            entryIndex = -1;
            compressed = false;
            count = 0;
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
        byte appendNO = (objData != null) ? (byte) 1 : 0;
        int nIndCount = 0;
        int len = findEndDictionary(strbuff, strlen);
        int streamFlag = (p.resourceDict == null) ? 0 : (p.resourceDict.id > 0) ? 1 : 0;
        if (p.streamMode == 1 && len < strlen &&
            ((0 == PDFCommon.compareStringLength(strbuff, len, 6, "stream")) ||
              (0 == PDFCommon.compareStringLength(strbuff, len + 1, 6, "stream")) ||
              (0 == PDFCommon.compareStringLength(strbuff, len + 2, 6, "stream"))))
        {
            PdfStreamContents se = PDFCommon.loadStream(p, nObj, null, new int[1], new int[1]);
            writeStreamObject(docstream, p, pOHolds, se, nObj, indices, cElems);
            return 0;
        }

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

            i++;
            if (lIndex[indirectIndex] == -1) {
                lIndex[indirectIndex] = i;
            }

            int i2 = PDFCommon.parseInt(strbuff, strlen, i);
            if (xObj == 0) {
                iIndices[indirectIndex] = i2;
            }

            lObj_rep[indirectIndex++] = j + 2;
            i = PDFCommon.findKeywordAtDepth(strbuff, strlen, j + 2, " R", false);
        }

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

            if (indices != null) {
                indices[0] = pOHolds.used + pOHolds.base;
            }
        }


        pOHolds.objects[pOHolds.used].offset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);

        pOHolds.objects[pOHolds.used].objectNumber = nObj;
        writeObjectHeader(docstream, pOHolds.used + pOHolds.base);
        pOHolds.used++;
        docstream.getFh().writeFully(strbuff, 0, lIndex[0]);
        for (i = 0; i < indirectIndex; i++) {
            if (lObj_Table[i] > 0) {
                writeIndirectRef(docstream, null, lObj_Table[i]);
            } else if (objData != null && objData.entries != null && objData.entries[lev2ind].deferred == true) {
                // leave room for the reference and remember where it goes
                objData.entries[lev2ind].patchOffset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
                docstream.getFh().writeFully("            ".getBytes(), 0, 12);
            } else if (lObj_Table[i] == -2) {
                docstream.getFh().writeFully("x ".getBytes(), 0, 2);
                writeIndirectRef(docstream, null, objData.freeHead);
            } else {
                writeIndirectRef(docstream, null, objData.freeHead);
            }

            if ((i + 1 < indirectIndex) && (lIndex[(i + 1)] - lObj_rep[i] > 0)) {
                docstream.getFh().writeFully(strbuff, lObj_rep[i], lIndex[(i + 1)] - lObj_rep[i]);
            }
        }

        docstream.getFh().writeFully(strbuff, lObj_rep[(i - 1)], strlen - lObj_rep[(i - 1)]);

        writeEndObject(docstream);
        if (objData != null && objData.entries[lev2ind].deferred == false && indices != null) {
        	writeObjectRefEntry(docstream, objData, lev2ind, indices[0]);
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
        if (rc == 7) {
            pdfkeyProps = PDFCommon.resolveNamedObject(p, "/Properties", p.resourceDict);
            se = PDFCommon.resolveKeyObject(p, lpszName.getBytes(), pdfkeyProps);
            pdfkeyProps.next();
            if (se.data == null) {
                lDstSize = 2000;
                pdfparse.img_seek_mem(p.fileHandle, se.id, 0);
                strbuff = new byte[lDstSize];
                int read = pdfparse.img_read_mem_ofs(p.fileHandle, strbuff, 0, lDstSize);
                len = findEndDictionary(strbuff, read);
            } else {
                strbuff = new byte[se.other];
                J2C.arraycopy(se.data, se.id, strbuff, 0, lDstSize = se.other);
                len = lDstSize;
            }

            int refPos = PDFCommon.findKeywordAtDepth(strbuff, len, 0, " R", false);
            if (refPos < 0) {
                if (indices != null) {
                    indices[0] = pOHolds.used + pOHolds.base;
                }

                pOHolds.objects[pOHolds.used].objectNumber = -1;
                writeRawBytes(docstream, strbuff, len, pOHolds);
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
        if (PDFCommon.findKeywordAtDepth(userkey.data, userkey.length, 0, " R", false) == -11) {
            if (startingIndex != null) {
                startingIndex[0] = pOHolds.used + pOHolds.base;
            }

            pOHolds.objects[pOHolds.used].objectNumber = -1;
            writeRawBytes(docstream, userkey.data, userkey.length, pOHolds);
        }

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
        if (!load_stream) {
            if ((startpos = findObjectSlot(onum, pOHolds)) >= 0) {
                if (startingIndex != null) {
                    startingIndex[0] = startpos;
                }

                return startpos;
            }
        }

        pdfkeyAllReturns = pdfparse.newPdfKey();
        pdfkeyContents = pdfparse.newPdfKey();
        if ((strlen = PDFCommon.readObject(p, (PdfDictContext)null, onum, pdfkeyContents, 2000)) < 0) {
            strlen = -1;
        }

        startpos = resolveStreamEnd(p, onum, pdfkeyContents, index, inStream);
        if (inStream[0] && (p.streamMode == 1) && (p.streamMode == 1) && (onum > 0)) {
            GlyphState sRet = null;
            int[] lSrcStart = new int[1];
            int[] i = new int[1];
            se = PDFCommon.loadStream(p, onum, sRet, i, lSrcStart);
            J2C.pdfFree(i);
            J2C.pdfFree(lSrcStart);
        }

        int len;
        if (inStream[0]) {
            len = PDFCommon.findKeywordAtDepth(pdfkeyContents.data, index[0], 0, " R", false);
        } else {
            len = PDFCommon.findKeywordAtDepth(pdfkeyContents.data, pdfkeyContents.length, 0, " R", false);
        }

        if (len == -11) {
            if (startingIndex != null) {
                startingIndex[0] = pOHolds.used;
            }

            pOHolds.objects[pOHolds.used].objectNumber = onum;
            if (p.streamMode == 1 && inStream[0]) {
                writeStreamEntry(docstream, pOHolds, pdfkeyContents.data, index[0], se);
            } else {
                writeRawBytes(docstream, pdfkeyContents.data, startpos, pOHolds);
            }

            PDFCommon.pdfFreePdfKey(pdfkeyAllReturns);
            PDFCommon.pdfFreePdfKey(pdfkeyContents);
            return (pOHolds.used + pOHolds.base - 1);
        }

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
        if (i == -11) {
            if (indices != null) {
                indices[0] = pOHolds.used;
            }

            pOHolds.objects[pOHolds.used].objectNumber = 0;
            writeRawBytes(docstream, szKey.data, szKey.length, pOHolds);
        } else {
            cElems = countReferences(szKey.data, szKey.length, i, false);

            if (cElems > 0) {
                writeIndirectArray(docstream, p, cElems, pOHolds, -1, szKey.data, szKey.length, indices, null, -1);
            } else {
                writeEndObject(docstream);
            }
        }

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
        int streamBuff = (se == null) ? 0 : (se.inMemory == true) ? 1 : 0;
        startingIndex = (se != null) ? se.objectNumber : startingIndex;
        for (int i = 0; i < pOCounter.count; i++) {
            if (pOCounter.offsets[i] == startingIndex) {
                return 0;
            }
        }

        if (pOCounter.count < 1000) {
            pOCounter.offsets[pOCounter.count++] = startingIndex;
            if ((startingIndex < 0) && (se.inMemory == true)) {
                return countRefs(se);
            } else {
                pdfkeyAllReturns = pdfparse.newPdfKey();
                pdfkeyContents = pdfparse.newPdfKey();

                if (streamBuff != 0) {
                    bufflen = se.end - se.id;
                } else if (onlyGetRefs) {
                    bufflen = bufferSize;
                }

                if ((strlen = PDFCommon.readObject(p, (PdfDictContext)null, startingIndex, pdfkeyAllReturns, bufflen)) < 0) {
                    return 0;
                }

                // end the object at its stream data, or else at "endobj"
                strlen = PDFCommon.findKeywordAtDepth(pdfkeyAllReturns.data, pdfkeyAllReturns.length, 0, "stream", true);
                if (strlen > 0) {
                    pdfkeyAllReturns.length = strlen;
                }

                if (pdfkeyAllReturns.complete == false && strlen < 0) {
                    strlen = PDFCommon.findKeywordSkippingComments(pdfkeyAllReturns.data, pdfkeyAllReturns.length, 0, "endobj");
                    if (strlen < 0) {
                        int i = 0;
                        strlen = PDFCommon.findKeywordAtDepth(pdfkeyAllReturns.data, pdfkeyAllReturns.length, 0, "Length", true);
                        if (strlen > 0) {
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


                strlen = PDFCommon.findKeywordAtDepth(pdfkeyAllReturns.data, pdfkeyAllReturns.length, 0, " R", false);
                if (strlen == -11) {
                    PDFCommon.pdfFreePdfKey(pdfkeyContents);
                    PDFCommon.pdfFreePdfKey(pdfkeyAllReturns);
                    return 1;
                }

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
                        if ((foundOperator == 0) && isUnwritten(objNum, pOHolds, pOCounter, indices, i)) {
                            indices[i++] = objNum;
                        }

                        while (bufflen < pdfkeyAllReturns.length && pdfkeyAllReturns.data[bufflen] != 82) {
                            bufflen++;
                        }

                        bufflen = PDFCommon.findKeywordAtDepth(pdfkeyAllReturns.data, pdfkeyAllReturns.length, bufflen, " R", false);
                    }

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
            item.endOffset = pdfparse.img_seek_mem(docstream.getFh(), 0, 1);
            pOHolds.objects[pOHolds.used].offset = item.endOffset;
            pOHolds.objects[pOHolds.used].objectNumber = item.objectNumber;
            item.firstIndex = pOHolds.used + pOHolds.base;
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
            if (item.objectNumber < 0) {
                int[] dContent = new int[1];
                pdfparse.img_seek_mem(p.fileHandle, item.generation, 0);
                read = pdfparse.img_read_mem_ofs(p.fileHandle, buff, 0, 2000);
                PDFCommon.findDictionaryEnd(buff, read, 0, dContent);
                item.firstIndex = pOHolds.used + pOHolds.base;
                writeRawBytes(docstream, buff, 1 + dContent[0], pOHolds);
            } else {
                writeObjectByNumber(docstream, p, item.objectNumber, pOHolds, indices, true, null, -1);
                item.firstIndex = indices[0];
            }
        }
    }

}
