/*
 * Turns a PDF page's annotations and AcroForm fields into drawing operations, and resolves link
 * targets for them. flattenAnnotations fills parser.annotRefs from the page's /Annots.
 * flattenAnnotation, checkFormFields and findNthAnnotation read that list, so it must be loaded
 * before they run; countLinks loads it itself. flattenAnnotation chooses or builds an appearance
 * through resolveAppearanceState and buildTextFieldStream, wraps it with createAppearanceStream,
 * and parses the result into parser.graphicObjects, advancing parser.graphicObjectCount; when
 * redaction is on it also calls Redactor. getLinkInfo reads a link's /Rect and its /A or /Dest
 * entry, using getActionTarget and findNamedDestination to reach a page index, a URI or a named
 * action, and stores the raw target in parser.linkTarget.
 */
package com.quanelix.pdf;

import Snow.SNBD_EXTSTREAM;

import com.quanelix.j2common.J2C;
import com.quanelix.rastermaster.LinkInfo;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Locale;

/**
 * Every member is static and the class keeps no state of its own; lists and results pass between
 * calls through PdfParser fields such as annotRefs, fieldRefs, graphicObjects, graphicObjectCount,
 * linkTarget, needsRegen and cachedTitle.
 */
public class PdfForms {

   /*************************************************************************
     *
     * function name: getActionTarget
     * description: get the action target from a parsed action dictionary.
     *
     * input arguments:
     *  actionDict      parsed action dictionary
     *  actionRef       object reference of this action
     *  parser          the document being parsed
     *
     * output arguments:
     *  returns the target (page number, URI or named action) as bytes.
     *  null is returned if no target is found.
     *
     *************************************************************************
     */
    static byte[] getActionTarget(PDF_KEY actionDict, int actionRef,
                                  PdfParser parser) throws IOException {
        // The target is sought in a fixed order, and the first source that yields one wins. First
        // comes the /S type, which rejects /GoToR and marks /URI. Next comes a /D value of type 2,
        // looked up as a named destination. Last is a raw byte scan of the dictionary for /S
        // /Named or for a /D string or array.
        PDF_KEY     actionTypeKey; /* holder of action type attribute object */
        PDF_KEY     destKey; /* holder of destination object */
        PDF_KEY     uriKey; /* holder for uri key */
        // A page target comes back as decimal text in a 64-byte buffer, so a caller can tell a
        // page number from a URI or an action name only by its content.
        byte[]     result = null;
        // Once /S is /URI, this flag blocks the /D branch below, so a URI action is never turned
        // into a page target.
        boolean     isUri = false;

        actionTypeKey = pdfparse.newPdfKey();
        destKey = pdfparse.newPdfKey();
        uriKey = pdfparse.newPdfKey();

        // Only a result of 0 counts as a found /S here. A missing /S goes straight on to the /D
        // test and the raw scan.
        if (PDFCommon.parseObjectDefault(parser,
                actionDict.data, actionDict.length,
                null, "/S", actionTypeKey, true, 0) == 0) {
            /* remote go-to actions are not followed */
            if (!PDFCommon.matchesAt(actionTypeKey.data, 0, -1, "/GoToR")) {
                PDFCommon.pdfFreePdfKey(actionTypeKey);
                PDFCommon.pdfFreePdfKey(destKey);
                return null;
            }
            if (!PDFCommon.matchesAt(actionTypeKey.data, 0, -1, "/URI")) {
                isUri = true;
                // If /URI parses but its type is not 2, it is read again through parseObject with
                // actionRef and a final argument of 1, into the same uriKey.
                if (PDFCommon.parseObjectDefault(parser,
                        actionDict.data, actionDict.length,
                        null, "/URI", uriKey, true, 0) == 0 &&
                                uriKey.type != 2) {
                    PDFCommon.parseObject(parser,
                            actionDict.data, actionDict.length,
                            null, "/URI", uriKey, true, actionRef, 1);
                }
            }
        }

        // A /D value of type 2 is resolved by name to a page object and then to a page index. For
        // example, a destination on the page with index 4 returns the bytes "4".
        if (PDFCommon.parseObjectDefault(parser, actionDict.data, actionDict.length,
                null, "/D", destKey, true, 0) == 0 &&
                destKey.type == 2 && !isUri) {
            /* named destination */
            int destination = findNamedDestination(parser, destKey.data, 0);
            // A negative result from findNamedDestination means nothing was found, so the action
            // returns null after both keys are freed.
            if (destination < 0) {
                findNamedDestination(parser, destKey.data, 0);
                PDFCommon.pdfFreePdfKey(actionTypeKey);
                PDFCommon.pdfFreePdfKey(destKey);
                return null;
            }
            int[] page = J2C.newIntArray(1);
            page[0] = 0;
            // findPageIndex signals success with a positive result and writes the index into
            // page[0]; any other result returns null below.
            if (PDFCommon.findPageIndex(parser.xrefTable, parser, parser.objectCache,
                    destination, page) > 0) {
                result = J2C.newByteArray(64);
                J2C.printIntString(result, 0,  "%d", 0, page[0]);
                J2C.pdfFree(page);
                PDFCommon.pdfFreePdfKey(actionTypeKey);
                PDFCommon.pdfFreePdfKey(destKey);
                return result;
            }
            J2C.pdfFree(page);
            PDFCommon.pdfFreePdfKey(actionTypeKey);
            PDFCommon.pdfFreePdfKey(destKey);
            return null;
        }
        // The parsed /URI bytes are returned as they are, without a copy, so the result shares
        // uriKey's array.
        if (isUri && uriKey.length > 0) {
            return uriKey.data;
        }
        /*
         * Scan the raw dictionary for a named action or a /D destination.
         */
        for (int c = 0; c < actionDict.length; c++) {
            if (actionDict.data[c] != (byte)'/')
                continue;
            // After /S the scan skips two bytes and moves on to the next '/', which begins the
            // action type. Only /Named is handled; for any other type the outer loop goes on from
            // that point.
            if (!PDFCommon.matchesAt(actionDict.data, c, -1, "/S")) {
                c += 2;
                while (actionDict.data[c] != (byte)'/')
                    c++;
                if (!PDFCommon.matchesAt(actionDict.data, c, -1, "/Named")) {
                    /* copy the name of the named action */
                    c += 6;
                    while (actionDict.data[c] != (byte)'/')
                        c++;
                    c++;
                    int nameLength;
                    // The copied length is fixed rather than measured: 9 bytes when the name
                    // starts with 'F', otherwise 8. For example, FirstPage has 9 letters and
                    // NextPage has 8. No terminator is added after the copied bytes.
                    if (actionDict.data[c] == (byte)'F')
                        nameLength = 9;
                    else
                        nameLength = 8;
                    result = J2C.newByteArray(nameLength);
                    J2C.arraycopy(actionDict.data, c, result, 0, nameLength);
                    PDFCommon.pdfFreePdfKey(actionTypeKey);
                    PDFCommon.pdfFreePdfKey(destKey);
                    return result;
                }
            } else if (!PDFCommon.matchesAt(actionDict.data, c, -1, "/D") ||
                    !PDFCommon.matchesAt(actionDict.data, c + 1, -1, "/D")) {
                int[] page = J2C.newIntArray(1);

                // After the two-byte key, the value is expected at c or at c+1, which allows one
                // separator byte before it.
                c += 2; /* skip name */
                // A value that does not start with '[' at either position is handled here. A '('
                // string is looked up by name, and any other form breaks out of the scan and
                // returns null.
                if (actionDict.data[c] != (byte)'[' && actionDict.data[c+1] != (byte)'[') {
                    if (actionDict.data[c] == (byte)'(') {
                        int p;
                        // The closing ')' is overwritten with 0 so that findNamedDestination sees
                        // a terminated name starting just after '('. It is put back right after
                        // the lookup, so the caller's dictionary bytes come back unchanged.
                        for (p = 0; p < actionDict.length; p++) {
                            if (actionDict.data[c + p] == (byte)')') {
                                actionDict.data[c + p] = 0;
                                break;
                            }
                        }
                        int page_obj = findNamedDestination(parser, actionDict.data, c + 1);
                        actionDict.data[c + p] = (byte)')';
                        page[0] = 0;
                        if (PDFCommon.findPageIndex(parser.xrefTable, parser, parser.objectCache,
                                page_obj, page) > 0) {
                            result = J2C.newByteArray(64);
                            J2C.printIntString(result, 0,  "%d", 0, page[0]);
                            PDFCommon.pdfFreePdfKey(actionTypeKey);
                            PDFCommon.pdfFreePdfKey(destKey);
                            return result;
                        }
                        PDFCommon.pdfFreePdfKey(actionTypeKey);
                        PDFCommon.pdfFreePdfKey(destKey);
                        return null;
                    }
                    break;
                }
                // For an array destination, the scan moves past '[' and reads the first number as
                // the page object. For example, "/D [12 0 R /XYZ]" gives object 12.
                result = J2C.newByteArray(64);
                c++;
                if (actionDict.data[c] == (byte)'[')
                    c++;
                int page_obj_ref = PDFCommon.parseDecimalInt(actionDict.data, actionDict.length, c);
                // page[0] is preset to 0 and the result of findPageIndex is not checked, so if the
                // lookup does not set an index the target text is "0".
                page[0] = 0;
                PDFCommon.findPageIndex(parser.xrefTable, parser, parser.objectCache,
                        page_obj_ref, page);
                J2C.printIntString(result, 0,  "%d", 0, page[0]);
                PDFCommon.pdfFreePdfKey(actionTypeKey);
                PDFCommon.pdfFreePdfKey(destKey);
                return result;
            }
        }
        PDFCommon.pdfFreePdfKey(actionTypeKey);
        PDFCommon.pdfFreePdfKey(destKey);
        return null;
    }
    /* getActionTarget() */


    /*************************************************************************
     *
     * function name: getLinkInfo
     * description: get the link object information (rectangle and target)
     *              for a link.
     *
     * input arguments:
     *  parser             the document being parsed
     *  objNum             the object number of the link
     * output arguments:
     *  linkInfoLen        length of the target found
     *
     *************************************************************************
     */
    static LinkInfo getLinkInfo(PdfParser parser, PageContext pageCtx, int objNum, int[] linkInfoLen)
            throws IOException {
        // linkInfo stays null unless a usable target is found; a missing /Rect only leaves the
        // rectangle r null.
        LinkInfo linkInfo = null;
        PDF_KEY     key; /* Parse dictionary key. */
        PDF_KEY     rectData; /* Parse key for the rectangle. */
        PDF_KEY     actionData; /* Parse key for action info. */
        Rectangle   r = null;
        double[]   rect = new double[4];   /* Rectangle of the link. */

        key = pdfparse.newPdfKey();
        rectData = pdfparse.newPdfKey();
        actionData = pdfparse.newPdfKey();
        // The link annotation's dictionary is loaded into key, and its buffer is taken over by
        // keyData; every later parse in this method reads from keyData.
        PDFCommon.loadObjectKey(parser, pageCtx, objNum, key);
        byte[] keyData = key.data;
        key.data = null;
        int keyLength = key.length;

        // A /Rect that does not give four numbers makes the whole call return null. A missing
        // /Rect leaves r null and the link is still reported.
        if (PDFCommon.parseObjectDefault(parser, keyData, keyLength, null,
                "/Rect", rectData, true, 0) == 0) {
            /* Parse the link rectangle. */
            if (PDFCommon.parseDoublesChecked(rectData.data, rectData.length, 1,
                    rect, 4, 0) != 0)
                return null;

            /* Allocate and store the rectangle. */
            r = new Rectangle();
            // The corners are cut to integers separately for x, y, width and height. For example,
            // [100.7 200 300 250.5] gives x 100, y 200, width (int)199.3 = 199 and height
            // (int)50.5 = 50.
            r.x = (int)rect[0];
            r.y = (int)rect[1];
            r.width = (int)(rect[2] - rect[0]);
            r.height = (int)(rect[3] - rect[1]);
        }
        /*
         * For encrypted documents, an indirect /A reference gives the
         * object number used for the action.
         */
        int rc;
        // With encryptMode 1, a refID of 0 or less keeps the link's own objNum. In both branches
        // the second read resolves /A into its dictionary for getActionTarget.
        if (parser.encryptMode == 1) {
            rc = PDFCommon.parseObjectDefault(parser, keyData, keyLength, null, "/A",
                    actionData, false, 0);
            if (rc == 0) {
                int refID = PDFCommon.parseDecimalInt(actionData.data, actionData.length, 0);
                if (refID > 0) objNum = refID;
                rc = PDFCommon.parseObjectDefault(parser, keyData, keyLength, null, "/A",
                        actionData, true, 0);
            }
        } else {
            rc = PDFCommon.parseObjectDefault(parser, keyData, keyLength, null, "/A",
                    actionData, true, 0);
        }
        // Any non-negative result for /A counts. The target is stored in parser.linkTarget, so
        // each call replaces the previous link's target.
        if (rc >= 0) {
            parser.linkTarget = getActionTarget(actionData, objNum, parser);
            if (parser.linkTarget != null) {
                // linkInfoLen gets the byte count up to the first zero byte, as measured by
                // J2C.strlen.
                linkInfoLen[0] = J2C.strlen(parser.linkTarget);
                PDFCommon.pdfFreePdfKey(key);
                PDFCommon.pdfFreePdfKey(actionData);
                try {
                    /*
                     * If this looks like a page number, just set it as the
                     * page number.
                     */
                    String path = new String(parser.linkTarget).trim();
                    if (path.length() < 5) {
                        int pageNum = PDFCommon.parseDecimalInt(parser.linkTarget, -1, 0);
                        if (pageNum > 0) {
                            linkInfo = new LinkInfo(r, null, pageNum);
                        }
                    } else {
                        linkInfo = new LinkInfo(r, path, -1);
                    }
                    return linkInfo;
                } catch (Exception e) {
                    return null;
                }
            }
            // An /A entry that yields no target ends the lookup here; /Dest is consulted only when
            // /A is absent or fails to parse.
            return null;
        }
        /* Otherwise look for a /Dest entry. */
        int destination = -1;
        if (PDFCommon.parseObjectDefault(parser, keyData, keyLength, null,
                        "/Dest", actionData, true, 0) >= 0) {
            int[] page = new int[1];

            // For a type 3 value, a digit in its second byte means the page number is written
            // inline and read from offset 1. Otherwise the value is resolved as a named
            // destination and mapped to a page index.
            if (actionData.type == 3) {
                int pageNum = -1;
                if (actionData.data[1] >= '0' && actionData.data[1] <= '9') {
                    pageNum = PDFCommon.parseDecimalInt(actionData.data, actionData.length, 1);
                } else {
                    int namedDest = findNamedDestination(parser, actionData.data, 0);
                    page[0] = 0;
                    if (PDFCommon.findPageIndex(parser.xrefTable, parser, parser.objectCache,
                            namedDest, page) == 1) {
                        pageNum = page[0];
                        return new LinkInfo(r, null, pageNum);
                    }
                }
                // A page number read inline must lie between 0 and pageCount - 1; with 10 pages,
                // 10 is rejected and null is returned.
                if (pageNum >= 0 && pageNum < parser.pageCount) {
                    return new LinkInfo(r, null, pageNum);
                }
                return null;
            }
            // A type 2 value is looked up by name. A type 4 value, or one whose name lookup
            // failed, is read as a page object number starting at offset 1.
            if (actionData.type == 2)
                destination = findNamedDestination(parser, actionData.data, 0);
            if (destination < 0 && actionData.type == 4)
                destination = PDFCommon.parseDecimalInt(actionData.data, actionData.length, 1);

            page[0] = 0;
            // Any findPageIndex result other than -21 is accepted as long as page[0] is not
            // negative. Because page[0] starts at 0, a lookup that writes no index yields page 0.
            if (PDFCommon.findPageIndex(parser.xrefTable, parser, parser.objectCache,
                    destination, page) != -21 && page[0] >= 0) {
                return new LinkInfo(r, null, page[0]);
            }
        }
        PDFCommon.pdfFreePdfKey(key);
        PDFCommon.pdfFreePdfKey(actionData);
        // This point is reached only when neither /A nor /Dest gave a target, so linkInfo is still
        // null here.
        linkInfoLen[0] = 0;
        return linkInfo;
    }
    /* getLinkInfo() */



    /*************************************************************************
     *
     * function name: createAppearanceStream
     * description: create an appearance stream that can be dropped over a
     *   widget annotation's text.
     *
     * input arguments:
     *  parser
     *  objNum     appearance stream object (used when data is null)
     *  data       prepared stream contents, or null
     *  rect       annotation rectangle
     *  flags      annotation rotation
     *
     * output arguments:
     *  returns the head of a chain of stream contents that maps the
     *  appearance onto the annotation rectangle.
     *
     *************************************************************************
     */
    static final ByteChunk createAppearanceStream(PdfParser parser, PageContext pageCtx, int objNum,
            ByteChunk data, double[] rect, int flags)
             throws IOException {
        // The result is a chain of three chunks. The first holds q, a cm transform and, for a
        // loaded appearance, a clip. The second holds the appearance operators. The third holds
        // the closing Q.
        ByteChunk   wCurrent = null;
        ByteChunk   result = null;
        PDF_KEY     key = null;

        key = pdfparse.newPdfKey();
        result = pdfparse.newPdfStreamContents();
        pdfparse.initStreamContents(result);

        // w and h are the annotation rectangle's size, which the appearance is scaled to fill.
        double w = rect[2] - rect[0];
        double h = rect[3] - rect[1];
        /* image boundary */
        double[] matrix = J2C.newDoubleArray(6); /* image current */
        double x, y, w_img = 0.0, h_img = 0.0;
        double[] bbox = null;

        /*
         * if there is no data, the appearance stream object is loaded
         * and normalized
         */
        if (data != null) {
            // Caller-supplied content is treated as already laid out in the rectangle's own units,
            // so it gets an identity matrix and an image size equal to the rectangle.
            matrix[0] = 1.0;
            matrix[1] = 0.0;
            matrix[2] = 0.0;
            matrix[3] = 1.0;
            matrix[4] = 0.0;
            matrix[5] = 0.0;
            x = y = 0;
            w_img = w;
            h_img = h;
        } else {
            // Without a /BBox the appearance object cannot be placed, so nothing is built and null
            // is returned.
            if (PDFCommon.pdfGetKeyValId(parser, pageCtx, objNum, "/BBox", key) < 0) {
                PDFCommon.pdfFreePdfKey(key);
                J2C.pdfFree(matrix);
                J2C.pdfFree(result);
                return null;
            }
            bbox = PDFCommon.pdfGetRect(parser, key.data, key.length);
            J2C.pdfFree(key.data);
            key.data = null;
            if (PDFCommon.pdfGetKeyValId(parser, pageCtx, objNum, "/Matrix", key) < 0) {
                matrix[0] = 1.0;
                matrix[1] = 0.0;
                matrix[2] = 0.0;
                matrix[3] = 1.0;
                matrix[4] = 0.0;
                matrix[5] = 0.0;
            } else {
                PDFCommon.parseDoublesChecked(key.data, key.length, 1, matrix, 6, 0);
            }
            // The BBox corners are mapped through the matrix's linear part only; the translation
            // terms matrix[4] and matrix[5] take part only in the diagonal fallback further down.
            x = bbox[0] * matrix[0] + bbox[1] * matrix[2];
            y = bbox[1] * matrix[3] + bbox[0] * matrix[1];
            double x0 = x, x1 = bbox[2] * matrix[0] + bbox[3] * matrix[2];
            double y0 = y, y1 = bbox[3] * matrix[3] + bbox[2] * matrix[1];
            // Ordering each pair keeps w_img and h_img positive when the matrix flips an axis. For
            // example, matrix [-1 0 0 1 0 0] on bbox [0 0 100 20] gives x0 0 and x1 -100, so x is
            // -100 and w_img is 100.
            if (x0 < x1) {
                x = x0;
                w_img = x1 - x0;
            } else {
                x = x1;
                w_img = x0 - x1;
            }
            if (y0 < y1) {
                y = y0;
                h_img = y1 - y0;
            } else {
                y = y1;
                h_img = y0 - y1;
            }
            /*
             * With a rotated or skewed matrix, the other pair of corners
             * may give a larger extent.
             */
            if (matrix[0] != 0.0 && matrix[1] != 0.0) {
                x0 = bbox[0] * matrix[0] + bbox[3] * matrix[2];
                y0 = bbox[3] * matrix[3] + bbox[0] * matrix[1];
                x1 = bbox[2] * matrix[0] + bbox[1] * matrix[2];
                y1 = bbox[1] * matrix[3] + bbox[2] * matrix[1];
                double w_prev, h_prev;
                if (x0 < x1)
                    w_prev = x1 - x0;
                else
                    w_prev = x0 - x1;
                if (y0 < y1)
                    h_prev = y1 - y0;
                else
                    h_prev = y0 - y1;
                // When the other diagonal is wider or taller, its extent is used and the origin on
                // that axis becomes the negated translation.
                if (w_prev > w_img) {
                    x = -matrix[4];
                    w_img = w_prev;
                }
                if (h_prev > h_img) {
                    y = -matrix[5];
                    h_img = h_prev;
                }
            }
        }
        double[] ctm = J2C.newDoubleArray(6); /* image transformation */
        ctm[3] = 1;
        ctm[0] = 1;

        /*
         * FIXME: the rotation passed in flags is not applied.
         */
        double nw, nh;
        // nw and nh scale the image extent onto the rectangle. For example, a 200 by 40 rectangle
        // over a 100 by 20 image gives 2 and 2.
        nw = w / w_img;
        nh = h / h_img;
        // When the horizontal scale is within 0.001 of matrix[0], scaling is dropped on both axes.
        // An appearance already as wide as the rectangle is then drawn at its own size, even if
        // its height differs.
        if (nw - matrix[0] < 0.001 && nw - matrix[0] > -0.001) {
            nh = 1;
            nw = 1;
        }

        // ctm combines the appearance matrix with the scale and moves the image's lower-left (x,
        // y) onto the rectangle's lower-left. For example, rect [50 60 250 100] with an identity
        // matrix and a 100 by 20 image at (0, 0) gives [2 0 0 2 50 60].
        ctm[0] = (matrix[0] * nw);
        ctm[1] = (matrix[1] * nh);
        ctm[2] = (matrix[2] * nw);
        ctm[3] = (matrix[3] * nh);
        ctm[4] = (rect[0] - x * nw);
        ctm[5] = (rect[1] - y * nh);

        {
            // Locale.US keeps '.' as the decimal separator, which PDF content numbers require
            // whatever the default locale is.
            String foo = String.format(Locale.US, "q %3.3f %3.3f %3.3f %3.3f %3.3f %3.3f cm ",
                    ctm[0], ctm[1], ctm[2], ctm[3], ctm[4], ctm[5]);

            // The clip covers the BBox extended 2 units below its bottom and 2 units past its
            // right edge, and it uses the even-odd rule (W*). It is added only for an appearance
            // loaded from its object.
            if (bbox != null)
                foo += String.format(Locale.US, "%3.3f %3.3f %3.3f %3.3f re W* ",
                        bbox[0], bbox[1] - 2,
                        bbox[2] - bbox[0] + 2, bbox[3] - bbox[1] + 2);

            // The prefix is ASCII digits, spaces and operators, so its character count equals its
            // byte count.
            result.data = foo.getBytes();
            result.length = foo.length();
        }

        J2C.pdfFree(matrix);
        J2C.pdfFree(ctm);
        if (data == null) {
            result.next = wCurrent = pdfparse.newPdfStreamContents();
            pdfparse.initStreamContents(wCurrent);
            // The appearance object's content is loaded into its own chunk, which sits between the
            // prefix and the closing Q.
            PDFCommon.loadObjectData(parser, pageCtx, wCurrent, objNum);
            /* drop trailing control characters */
            int DataIndex = wCurrent.length-1;
            if (DataIndex > 0) {
                while (wCurrent.data[DataIndex] < 32 && DataIndex > 0) {
                    wCurrent.length--;
                    DataIndex--;
                }
            }
        } else {
            // Caller content is linked into the chain rather than copied, and its next field is
            // overwritten with the closing chunk below.
            wCurrent = data;
            result.next = wCurrent;
        }
        ByteChunk closing = wCurrent.next = pdfparse.newPdfStreamContents();
        pdfparse.initStreamContents(closing);
        // Four bytes leave room for the three bytes of " Q " plus one more.
        closing.data = J2C.newByteArray(4);
        closing.length = 0;
        closing.length += J2C.printString(closing.data, closing.length, " Q ", 0);
        PDFCommon.pdfFreePdfKey(key);
        return result;
    }
    /* createAppearanceStream() */


    /**************************************************************************
     * function name: findDefaultAppearance
     * description: get the object number of the first entry of the /N
     *              appearance of an appearance dictionary.
     *
     * @return int, -1 if the first entry has no usable name
     */
    static int findDefaultAppearance(PdfParser parser, byte[] apData, int apLength)
            throws IOException {
        // /N is read unresolved. A type 5 value has its first key taken as a name starting after
        // the two opening bytes, and that key is looked up in the same data; a final type 9 value
        // gives the object number. For example, "<</Off 12 0 R /Yes 13 0 R>>" gives /Off and then
        // 12. Any other outcome leaves 0.
        PDF_KEY key = pdfparse.newPdfKey();
        int objNum = 0;
        PDFCommon.parseObjectDefault(parser, apData, apLength, null, "/N", key, false, 0);
        if (key.type == 5) {
            byte[] data = key.data;
            int length = key.length;
            int nameStart = PDFCommon.skipWhitespace(data, length, 2);
            int nameLength = PDFCommon.findTokenEnd(data, length, nameStart + 1) - nameStart;
            // A name of fewer than two bytes, such as a lone '/', cannot be looked up, so -1 is
            // returned. Callers that test for 0 treat -1 as a found object.
            if (nameLength < 2) {
                PDFCommon.pdfFreePdfKey(key);
                return -1;
            }
            String name = J2C.newStringCount(data, nameStart, nameLength);
            PDFCommon.parseObjectDefault(parser, data, length, null, name, key, false, 0);
            J2C.pdfFree(name);
        }
        if (key.type == 9) {
            objNum = PDFCommon.parseDecimalInt(key.data, key.length, 0);
        }
        PDFCommon.pdfFreePdfKey(key);
        return objNum;
    }


    /**************************************************************************
     * function name: resolveAppearanceEntry
     * description: get the object number of an appearance (/N, /D or /R),
     *              for the given state if it is a sub-dictionary.
     *
     * @return int, 0 if not found
     */
    static int resolveAppearanceEntry(PdfParser parser, byte[] apData, int apLength,
            String entry, String state) throws IOException {
        // entry is read unresolved. A type 5 value is searched for the state name, and a final
        // type 9 value gives the object number; anything else returns 0.
        PDF_KEY key = pdfparse.newPdfKey();
        int objNum = 0;
        PDFCommon.parseObjectDefault(parser, apData, apLength, null, entry, key, false, 0);
        if (key.type == 5) {
            byte[] data = key.data;
            // The sub-dictionary bytes are detached before key is reused for the state lookup, and
            // they are freed once that lookup is done.
            key.data = null;
            PDFCommon.parseObjectDefault(parser, data, key.length, null, state, key, false, 0);
            J2C.pdfFree(data);
        }
        if (key.type == 9) {
            objNum = PDFCommon.parseDecimalInt(key.data, key.length, 0);
            // With a state, the entry is also read resolved and the state is looked up in it with
            // entryObject as context. A type 9 hit there replaces objNum; otherwise the number
            // found first is kept.
            if (state != null) {
                PdfObject2 entryObject = PdfXrefSection.pdfGetOffset(parser, objNum);
                PDF_KEY entryKey = pdfparse.newPdfKey();
                PDF_KEY stateKey = pdfparse.newPdfKey();
                if (PDFCommon.parseObjectDefault(parser, apData, apLength, null, entry, entryKey, true, 0) >= 0
                        && PDFCommon.parseObjectDefault(parser, entryKey.data, entryKey.length, entryObject,
                                state, stateKey, false, 0) >= 0
                        && stateKey.type == 9) {
                    objNum = PDFCommon.parseDecimalInt(stateKey.data, stateKey.length, 0);
                }
                if (entryObject != null) {
                    entryObject.release();
                }
                PDFCommon.pdfFreePdfKey(stateKey);
                PDFCommon.pdfFreePdfKey(entryKey);
            }
        }
        PDFCommon.pdfFreePdfKey(key);
        return objNum;
    }


    /**************************************************************************
     * function name: resolveAppearanceState
     * description: find the appearance object for the appearance state,
     *              falling back to the down and rollover appearances.
     *
     * @return int
     */
    static int resolveAppearanceState(PdfParser parser, byte[] apData, int apLength,
            String stateKey, String stateValue) throws IOException {
        // The order of preference is as follows. With no state at all, the first /N entry is used.
        // With a state value, only /N is searched. With only a state key, /N, /D and /R are tried
        // in turn until one gives a nonzero object number.
        if (stateKey == null && stateValue == null) {
            return findDefaultAppearance(parser, apData, apLength);
        }
        if (stateValue != null) {
            return resolveAppearanceEntry(parser, apData, apLength, "/N", stateValue);
        }
        int objNum = resolveAppearanceEntry(parser, apData, apLength, "/N", stateKey);
        if (objNum == 0) {
            objNum = resolveAppearanceEntry(parser, apData, apLength, "/D", stateKey);
        }
        if (objNum == 0) {
            objNum = resolveAppearanceEntry(parser, apData, apLength, "/R", stateKey);
        }
        return objNum;
    }


    /**************************************************************************
     * function name: fitTextToRect
     * description: shrink the font size so the text fits the rectangle and
     *              compute the text offsets for the quadding
     *              (0 left, 1 centered, 2 right).
     */
    static final void fitTextToRect(PDF_KEY text, double[] fontSize, int quadding,
            double[] xOffset, double[] yOffset, double[] rect) {
        // Widths come from the single FontWidths.defaultWidths table, indexed by each unsigned
        // byte, in thousandths of the font size, whatever font will actually draw the text.
        double textWidth = 0.0;
        int textLength = text.length;
        boolean scaled = false;
        double rectWidth = rect[2] - rect[0];
        double rectHeight = rect[3] - rect[1];
        xOffset[0] = 0.0;
        yOffset[0] = 0.0;
        for (int ii = 0; ii < textLength; ii++) {
            textWidth += (double) FontWidths.defaultWidths[text.data[ii] & 0xff];
        }
        // Take a text whose widths sum to 5000 at size 10: it is 50 units wide. In a 40-unit
        // rectangle the limit is 39.6, so the size shrinks to 1000 * 39.6 / 5000 = 7.92. An empty
        // text sums to 0 and is never shrunk.
        double scaledWidth = textWidth * fontSize[0] / 1000.0;
        // Only 99% of the rectangle width is usable, which leaves a 1% margin.
        double maxWidth = rectWidth - 0.01 * rectWidth;
        if (scaledWidth > maxWidth) {
            fontSize[0] = 1000.0 * maxWidth / textWidth;
            scaled = true;
        }
        // Left quadding insets the text by 1% of the width and centres it vertically only when the
        // font was shrunk. Centred quadding centres on both axes, for example (20 - 10) / 2 = 5
        // for height 20 and size 10. Right quadding sets the text flush right with no vertical
        // offset. Any other value leaves both offsets at 0.
        switch (quadding) {
            case 0:
                xOffset[0] = 0.01 * rectWidth;
                if (scaled) {
                    yOffset[0] = (rectHeight - fontSize[0]) / 2.0;
                }
                break;
            case 1:
                xOffset[0] = (rectWidth - scaledWidth) / 2.0;
                yOffset[0] = (rectHeight - fontSize[0]) / 2.0;
                break;
            case 2:
                xOffset[0] = rectWidth - scaledWidth;
                break;
            default:
                break;
        }
    }


    /**************************************************************************
     * function name: buildTextFieldStream
     * description: generate a content stream that draws the value of a text
     *              field (or the contents of an annotation).
     *
     * @return the stream, or null for an empty rectangle
     */
    static final ByteChunk buildTextFieldStream(PdfParser parser, byte[] textBuffer, int text_len,
            double[] rect, int objNum) throws IOException {
        // The output buffer starts at 8192 bytes. Each variable-length write is preceded by
        // ensureCapacity, and pos counts the bytes written, which becomes result.length at the
        // end.
        ByteChunk result = pdfparse.newPdfStreamContents();
        pdfparse.initStreamContents(result);
        PDF_KEY rectKey = pdfparse.newPdfKey();
        PDF_KEY valueKey = pdfparse.newPdfKey();
        result.length = 8192;
        result.data = J2C.newByteArray(result.length);
        int pos = 0;
        String fontName = null;
        PDF_KEY daKey = pdfparse.newPdfKey();
        // A /Rect of type 4 replaces the rectangle passed in, and an all-zero one returns null.
        // Without such a /Rect the caller's rectangle is kept.
        PDFCommon.parseObjectDefault(parser, textBuffer, text_len, null, "/Rect", rectKey, true, 0);
        if (rectKey.type == 4) {
            rect = PDFCommon.pdfGetRect(parser, rectKey.data, rectKey.length);
            if (rect[0] == 0.0 && rect[1] == 0.0 && rect[2] == 0.0 && rect[3] == 0.0) {
                return null;
            }
        }
        // The font scan over parser.fontList stops at the first null slot, so the list must end
        // with null.
        if (PDFCommon.parseObjectDefault(parser, textBuffer, text_len, null, "/DA", daKey, true, 0) != 0) {
            PDFCommon.pdfFreePdfKey(daKey);
            daKey = null;
            /* no default appearance: take the first matching font without font file */
            int ii = 0;
            while (parser.fontList[ii] != null) {
                PdfFont font = parser.fontList[ii];
                if (font.fontFile != null) {
                    ii++;
                    continue;
                }
                if (font.fontType == FontType.STANDARD) {
                    fontName = J2C.newStringCount(font.name, 0, J2C.strlen(font.name));
                    break;
                }
                ii++;
            }
        }
        if (fontName == null) {
            fontName = "/Arial";
        }
        // A negative result, as for a missing /Q, becomes left quadding (0).
        int quadding = PDFCommon.parseInteger(parser, textBuffer, text_len, null, "/Q", valueKey, false);
        if (quadding < 0) {
            quadding = 0;
        }
        // Any rejected /V value gets rc -1, which sends the lookup on to /Contents below.
        int rc = PDFCommon.parseObjectDefault(parser, textBuffer, text_len, null, "/V", valueKey, true, 0);
        if (rc >= 0) {
            /* ignore JavaScript values, empty values and values too large for the buffer */
            if (valueKey.length > 4 && valueKey.data[0] == (byte)'<' && valueKey.data[1] == (byte)'<'
                    && valueKey.data[2] == (byte)'/' && valueKey.data[3] == (byte)'J'
                    && valueKey.data[4] == (byte)'S') {
                rc = -1;
            }
            if (valueKey.length == 0 || valueKey.length > 8192) {
                rc = -1;
            }
        } else {
            /* take the value from the parent field */
            rc = PDFCommon.parseObjectDefault(parser, textBuffer, text_len, null, "/Parent", valueKey, true, 0);
            if (rc == 0) {
                // A /Parent of type 7 is discarded. Otherwise /V is read from the parent's own
                // bytes, and read again with a final flag of 1 when the first result is not type
                // 2.
                if (valueKey.type != 7) {
                    byte[] parentData = valueKey.data;
                    int parentLength = valueKey.length;
                    valueKey.data = null;
                    rc = PDFCommon.parseObjectDefault(parser, parentData, parentLength, null, "/V",
                            valueKey, true, 0);
                    if (rc == 0 && valueKey.type != 2) {
                        rc = PDFCommon.parseObjectDefault(parser, parentData, parentLength, null, "/V",
                                valueKey, true, 1);
                    }
                    J2C.pdfFree(parentData);
                } else {
                    PDFCommon.pdfClearPdfKey(valueKey);
                    rc = -1;
                }
            }
        }
        // /Contents is the last source, so an annotation with no usable /V, on itself or on its
        // parent, still draws its contents text.
        if (rc < 0) {
            rc = PDFCommon.parseObjectDefault(parser, textBuffer, text_len, null, "/Contents", valueKey, true, 0);
        }
        // Text is drawn only when a value was found; otherwise the stream stays empty with length
        // 0 rather than null.
        if (rc >= 0 && valueKey.data != null) {
            double defaultSize = 10.0;
            int daSize = 10;
            double[] xOffset = new double[1];
            double[] yOffset = new double[1];
            double[] fontSize = new double[1];
            fontSize[0] = defaultSize;
            fitTextToRect(valueKey, fontSize, quadding, xOffset, yOffset, rect);
            double size = fontSize[0];
            // The text block begins with five Q operators, then opens its own state with q and
            // starts a text object with BT.
            pos += J2C.printString(result.data, pos, " Q Q Q Q Q ", 0);
            pos += J2C.printString(result.data, pos, " q ", 0);
            pos += J2C.printString(result.data, pos, " BT ", 0);
            if (daKey != null) {
                if (parser.encryptMode == 1 && objNum >= 0) {
                    PdfEncryption.decryptString(parser, objNum, daKey.data, 0, daKey.length);
                }
                String da = J2C.newStringCount(daKey.data, 0, daKey.length);
                // prev trails next by one token. When next reaches "Tf", prev holds the operand
                // before it, the font size; for example, "/Helv 12 Tf 0 g" gives daSize 12. If no
                // Tf is found, daSize stays 10.
                int prev = PDFCommon.nextToken(daKey.data, daKey.length, 0);
                int next = PDFCommon.nextToken(daKey.data, daKey.length, prev);
                /* find the size operand of the Tf operator */
                while (next != -1 && next < daKey.length) {
                    if (daKey.data[next] != (byte)'T' || daKey.data[next + 1] != (byte)'f') {
                        prev = next;
                        next = PDFCommon.nextToken(daKey.data, daKey.length, prev);
                        continue;
                    }
                    daSize = PDFCommon.parseDecimalInt(daKey.data, daKey.length, prev);
                    // A /DA size of 0 asks for an automatic size, which becomes one third of the
                    // rectangle height; for example, height 30 gives 10.
                    if (daSize == 0) {
                        size = (int) ((rect[3] - rect[1]) / 3.0);
                    }
                    break;
                }
                ensureCapacity(result, pos, daKey.length + 64);
                // A positive /DA size is written unchanged. For size 0 the text is rebuilt from
                // the bytes before the size, then size + 5, then the bytes from just before Tf.
                // For example, "/Helv 0 Tf 0 g" at height 30 becomes "/Helv 15.0 Tf 0 g".
                if (daSize > 0) {
                    pos += J2C.printString(result.data, pos, da, 0);
                } else {
                    /* automatic size: write the computed size instead */
                    String head = J2C.newStringCount(daKey.data, 0, prev);
                    String tail = J2C.newStringCount(daKey.data, next - 1, daKey.length - next + 1);
                    String sizeText = Double.toString(size + 5.0);
                    pos += J2C.printString(result.data, pos, head, 0);
                    pos += J2C.printString(result.data, pos, sizeText, 0);
                    pos += J2C.printString(result.data, pos, tail, 0);
                }
                PDFCommon.pdfFreePdfKey(daKey);
                J2C.pdfFree(da);
                daKey = null;
            } else {
                // Without /DA the text uses the chosen font at the fitted size, cut to an integer,
                // and sets black fill with "0 g".
                ensureCapacity(result, pos, fontName.length() + 64);
                pos += J2C.printString(result.data, pos, fontName, 0);
                pos += J2C.printString(result.data, pos, " ", 0);
                pos += J2C.printDouble(result.data, pos, (int) size);
                pos += J2C.printString(result.data, pos, " Tf  ", 0);
                pos += J2C.printString(result.data, pos, " 0 g ", 0);
            }
            // top is the larger of the two y values, so a rectangle stored upside down still
            // anchors the text at its top edge. For example, rect [50 100 250 130] with xOffset 2,
            // size 10 and yOffset 0 gives "1 0 0 1 52 120 cm".
            double top = rect[3] > rect[1] ? rect[3] : rect[1];
            String position = String.format(Locale.US, " 1 0 0 1 %f %f cm",
                    Double.valueOf(rect[0] + xOffset[0]), Double.valueOf(top - size - yOffset[0]));
            ensureCapacity(result, pos, position.length() + 64);
            pos += J2C.printString(result.data, pos, position, 0);
            // The leading is the size plus 5, which sets the line spacing used by each T* below.
            pos += J2C.printDouble(result.data, pos, (int) size + 5);
            pos += J2C.printString(result.data, pos, " TL ", 0);
            pos += J2C.printString(result.data, pos, " 0 0 Td ", 0);
            pos += J2C.printString(result.data, pos, " (", 0);
            // firstByte is taken before decryption, so the UTF-16 test below sees the first byte
            // as it was stored.
            byte firstByte = valueKey.data[0];
            int valueLength = valueKey.length;
            if (parser.encryptMode == 1 && objNum >= 0) {
                PdfEncryption.decryptString(parser, objNum, valueKey.data, 0, valueKey.length);
            }
            if (firstByte == (byte)0xfe) {
                /* UTF-16 text: keep the low byte of each character */
                valueLength = 0;
                // Starting at index 3 keeps bytes 3, 5, 7 and so on, compacted in place. For
                // example, FE FF 00 41 00 42 becomes "AB" with valueLength 2.
                for (int ii = 3; ii < valueKey.length; ii += 2) {
                    valueKey.data[valueLength++] = valueKey.data[ii];
                }
            }
            /* break lines at carriage returns and after 140 bytes */
            ensureCapacity(result, pos, valueLength * 10 + 64);
            int lineStart = pos;
            // Only carriage returns (13) start a new line. A line breaks once it holds more than
            // 140 bytes, so a 300-byte value with no line break is drawn as lines of 141, 141 and
            // 18 bytes.
            for (int ii = 0; ii < valueLength; ii++) {
                if (valueKey.data[ii] == 13) {
                    pos += J2C.printString(result.data, pos, ") Tj T* (", 0);
                    lineStart = pos;
                } else {
                    result.data[pos++] = valueKey.data[ii];
                    if (pos - lineStart > 140) {
                        pos += J2C.printString(result.data, pos, ") Tj T* (", 0);
                        lineStart = pos;
                    }
                }
            }
            pos += J2C.printString(result.data, pos, ") Tj ", 0);
            pos += J2C.printString(result.data, pos, " ET ", 0);
            pos += J2C.printString(result.data, pos, " Q ", 0);
        }
        // With no value, pos is still 0, so an empty but non-null stream is returned.
        result.length = pos;
        if (daKey != null) {
            PDFCommon.pdfFreePdfKey(daKey);
        }
        PDFCommon.pdfFreePdfKey(valueKey);
        J2C.pdfFree(fontName);
        return result;
    }


    /**************************************************************************
     * function name: ensureCapacity
     * description: grow the data of a chunk so that extra bytes fit after pos.
     */
    private static void ensureCapacity(ByteChunk chunk, int pos, int extra) {
        // The array grows to at least twice its size, and only the first pos bytes are copied
        // because nothing beyond pos has been written yet. For example, 8192 bytes with pos 8000
        // and extra 500 grow to 16384.
        int needed = pos + extra;
        if (needed > chunk.data.length) {
            byte[] grown = J2C.newByteArray(Math.max(needed, chunk.data.length * 2));
            System.arraycopy(chunk.data, 0, grown, 0, pos);
            chunk.data = grown;
        }
    }


    /**************************************************************************
     * function name: isRedactionEnabled
     * description:   determines if redaction is to be performed (mode 8)
     *
     * @return boolean
     */
    final static boolean isRedactionEnabled(int inMode, SNBD_EXTSTREAM extStream) {
        // Every Redactor call in this class is reached only when this returns true, which needs
        // mode 8 and a non-null extStream.
        return inMode == 8 && extStream != null;
    }



    /**************************************************************************
     * function name: intersectsRedactArea
     * description: determines if the annotation rectangle intersects one of
     *              the redaction areas
     *
     * @return boolean
     */
    final static boolean intersectsRedactArea(SNBD_EXTSTREAM extStream, double[] rect,
            Rectangle2D.Double[] redactList, PdfParser parser) {
        Rectangle2D.Double r;

        // The annotation rectangle [x1 y1 x2 y2] becomes x, y, width and height, and on a rotated
        // page it is mapped into the rotated frame. For example, with rotation 180 on a 612 by 792
        // page, [100 200 300 250] becomes x 312, y 542, width 200 and height 50.
        r = new Rectangle2D.Double(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);

        // adjust the annotation rectangle to fit the rotation
        switch(parser.rotation) {
        case -90:
        case 270:
            // Rotation -90 and rotation 270 share one mapping. This case and the 90 case swap
            // width and height.
            r = new Rectangle2D.Double(parser.pageSize.height - rect[3],
                    parser.pageSize.width - rect[2],
                    rect[3] - rect[1], rect[2] - rect[0]);
            break;
        case 180:
            r = new Rectangle2D.Double(parser.pageSize.width - rect[2],
                    parser.pageSize.height - rect[3],
                    rect[2] - rect[0], rect[3] - rect[1]);
            break;
        case 90:
            r = new Rectangle2D.Double(rect[1], parser.pageSize.width - rect[2],
                    rect[3] - rect[1], rect[2] - rect[0]);
            break;
        default:
            break;
        }
        // redactList must end with a null entry; the loop stops there and never checks the array
        // length.
        for (int l = 0; redactList[l] != null; l++) {
            if (Redactor.myIntersect(redactList[l], r, 1))
                return true;
        }
        return false;
    }



    /**************************************************************************
     * function name: flattenAnnotation
     * description: render a pdf annotation or form field onto the page's
     *  graphic objects. Fields with /Kids are processed recursively.
     *
     * @param mode              content stream mode
     * @param resources         pre-parsed resource dictionary
     * @param annotation_obj    the object we want to load
     * @param is_load_all       are we loading all fields?
     * @param fieldType         the field type we are being passed if any.
     */
    static void flattenAnnotation(
            PdfParser parser,
            int mode,
            PageContext pageCtx,
            PdfObject2 resources,
            int annotation_obj,         /* object number of the annotation */
            boolean is_load_all,        /* load all fields */
            byte[] fieldType,           /* Field type passed (if any) */
            int inMode,
            Rectangle2D.Double[] redactList,
            SNBD_EXTSTREAM extStream)
            throws IOException {
        Object      noTextBuffer = null;
        double[]    rect = null;
        ByteChunk   stream = null;
        boolean     need_to_delete_fieldtype = false;

        // A negative object number means there is no annotation to load, and nothing happens.
        if (annotation_obj < 0)
            return;
        PDF_KEY key = pdfparse.newPdfKey();

        PDFCommon.readKeyData(parser, pageCtx, annotation_obj, key);
        // Only data starting with '<' in its first or second byte is treated as a dictionary.
        // Anything else skips to the final cleanup.
        if (key.data != null && (key.data[0] == (byte)'<' || key.data[1] == (byte)'<')) {
            byte[] textBuffer = key.data;
            key.data = null;
            int text_len = key.length;

            /* When loading all fields, skip those of other pages */
            if (is_load_all) {
                // In load-all mode a field whose /P names another page is skipped; a field with no
                // /P (a negative result) is kept.
                int ref_num = PDFCommon.parseInteger(parser, textBuffer, text_len,
                        null, "/P", key, false);
                if (ref_num >= 0 && ref_num != parser.pageRef) {
                    J2C.pdfFree(textBuffer);
                    PDFCommon.pdfFreePdfKey(key);
                    return;
                }
            }

            // A flag value of 0 or a missing /F keeps the annotation. For example, /F 4 is drawn,
            // while /F 6 is skipped because bit value 2 is set.
            int field_flags = PDFCommon.parseInteger(parser, textBuffer, text_len,
                    null, "/F", key, true);
            if (field_flags > 0 && ((field_flags & 2) != 0 || (field_flags & 32) != 0)) {
                /*
                 * Hidden or no-view annotation - don't load it.
                 */
                J2C.pdfFree(textBuffer);
                PDFCommon.pdfFreePdfKey(key);
                if (need_to_delete_fieldtype)
                    J2C.pdfFree(fieldType);
                return;
            }
            boolean annotation_is_link = false;
            boolean annotation_is_text_field = false;
            boolean annotation_is_button = false;
            boolean annotation_is_signature_field = false;
            // /FT is read only when no field type was passed in. Kids reached through /Kids
            // receive the parent's fieldType, so their own /FT and the text field, signature and
            // button flags are not set for them. Only the call that read /FT frees it, as tracked
            // by need_to_delete_fieldtype.
            if (fieldType == null) {
                key.data = null;
                if (PDFCommon.parseObjectDefault(parser, textBuffer, text_len, null,
                        "/FT", key, true, 0) >= 0) {
                    annotation_is_text_field = !PDFCommon.matchesAt(key.data, 0, -1, "/Tx");
                    annotation_is_signature_field = !PDFCommon.matchesAt(key.data, 0, -1,  "/Sig");
                    annotation_is_button = !PDFCommon.matchesAt(key.data, 0, -1,  "/Btn");
                    fieldType = key.data;
                    key.data = null;
                    key.length = 0;
                    need_to_delete_fieldtype = true;
                }
            }
            key.data = null;
            // annotation_is_link is set for every subtype in the list below except /Popup, and
            // stays false for subtypes not listed. Within the list, /FreeText sets free text and
            // widget, /Highlight sets is_highlight, /Ink sets is_stamp, and /Widget and /Stamp set
            // widget.
            int subtype_rc = PDFCommon.parseObjectDefault(parser, textBuffer, text_len, null,
                    "/Subtype", key, true, 0);
            boolean annotation_is_popup = false;
            boolean annotation_is_free_text = false;
            boolean annotation_is_widget = false;
            boolean is_highlight = false;
            boolean is_stamp = false;
            boolean annotation_is_text_or_note = false;
            if (subtype_rc >= 0) {
                annotation_is_popup = false;
                // The text-or-note flag covers /Text and /FreeText, and it later decides whether
                // redaction rewrites the annotation's form values.
                annotation_is_text_or_note = !PDFCommon.matchesAt(key.data, 0, -1, "/Text") ||
                        !PDFCommon.matchesAt(key.data, 0, -1, "/FreeText");
                if (!PDFCommon.matchesAt (key.data, 0, -1,  "/Popup")) {
                    annotation_is_link = false;
                } else if (!PDFCommon.matchesAt (key.data, 0, -1, "/FreeText") ||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/Stamp") ||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/Widget") ||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/Ink") ||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/StrikeOut") ||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/Circle") ||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/Line") ||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/Square") ||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/Polygon") ||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/PolyLine") ||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/Popup") ||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/Underline") ||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/Text") ||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/Highlight")||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/Redact") ||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/Screen") ||
                    !PDFCommon.matchesAt (key.data, 0, -1, "/HeaderFooter")) {
                    annotation_is_link = true;
                    if (!PDFCommon.matchesAt (key.data, 0, -1,  "/FreeText")) {
                        annotation_is_free_text = true;
                        annotation_is_widget = true;
                    } else if (!PDFCommon.matchesAt (key.data, 0, -1,  "/Highlight")) {
                        is_highlight = true;
                    } else if (PDFCommon.matchesAt (key.data, 0, -1, "/Widget") &&
                            PDFCommon.matchesAt (key.data, 0, -1, "/Stamp")) {
                        if (!PDFCommon.matchesAt (key.data, 0, -1, "/Ink")) {
                            is_stamp = true;
                        }
                    } else {
                        annotation_is_widget = true;
                    }
                }
                PDFCommon.pdfClearPdfKey(key);
            }
            // Outside load-all mode, an annotation whose subtype did not set annotation_is_link
            // goes no further.
            if (!is_load_all && (annotation_is_popup || !annotation_is_link)) {
                J2C.pdfFree(textBuffer);
                PDFCommon.pdfFreePdfKey(key);
                if (need_to_delete_fieldtype)
                    J2C.pdfFree(fieldType);
                return;
            }

            /*
             * Pre-load the XFA value.
             */
            PDF_KEY xfaKey = pdfparse.newPdfKey();
            if (parser.xfaDict != null) {
                PDFCommon.parseObjectDefault(parser, null, 0, parser.xfaDict, "/XFA", xfaKey, false, 0);
            }
            // This path draws a text field or a button from parser.fieldStream, finding the
            // field's entry there by its /TU title. The generated operators are parsed directly,
            // without an appearance chain.
            if (parser.fieldStream != null && annotation_is_popup &&
                    (annotation_is_text_field || annotation_is_button)) {
                byte[] tu = null;
                int qo = 0;
                int tu_ref_count = 0;
                int tu_ref_len = 0;
                key.data = null;
                int rc = PDFCommon.parseObjectDefault(parser, textBuffer, text_len, null,
                        "/TU", key, true, 0);
                if (key.data[0] == (byte)0xfe) {
                    /* UTF-16 title: keep the low byte of each character */
                    for (int ii = 3; ii < key.length; ii += 2) {
                        key.data[qo++] = key.data[ii];
                    }
                    key.data[qo] = 0;
                }
                if (rc == 0) {
                    /* cache the field data stream */
                    if (parser.cachedTitle == null) {
                        int[] temp_len = J2C.newIntArray(1);
                        int[] temp_off = J2C.newIntArray(1);
                        PDF_KEY temp_key = pdfparse.newPdfKey();
                        if (PDFCommon.parseObjectDefault(parser, textBuffer, text_len, null,
                                "/TM", temp_key, true, 0) == 0) {
                            int tm_out;
                            for (tm_out = 0; tm_out < temp_key.length &&
                                    temp_key.data[tm_out] != (byte)'['; tm_out++) {
                            }
                            if (tm_out < temp_key.length) {
                                temp_key.data[tm_out] = 0;
                            }
                        }
                        parser.cachedTitle = PDFCommon.loadStreamBytes(parser,
                                parser.fieldStream.objectNumber, null, temp_len, temp_off);
                        parser.cachedTitleLength = temp_off[0];
                        J2C.pdfFree(temp_len);
                        J2C.pdfFree(temp_off);
                    }
                    tu = parser.cachedTitle;
                    byte[] cmpval = key.data;
                    boolean foundMatch = false;
                    tu_ref_len = J2C.strlen(cmpval);
                    // The cache is searched for a '<' followed by the title, and the match must be
                    // followed by '>'.
                    for (tu_ref_count = 0; !foundMatch &&
                            tu_ref_count < parser.cachedTitleLength;
                            tu_ref_count++) {
                        if (parser.cachedTitle[tu_ref_count] == cmpval[tu_ref_count] &&
                                parser.cachedTitle[tu_ref_count + 1] == cmpval[tu_ref_count + 1] &&
                                parser.cachedTitle[tu_ref_count - 1] == (byte)'<') {
                            foundMatch = parser.cachedTitle[tu_ref_len] == (byte)'>';
                        }
                        if (foundMatch)
                            break;
                    }
                }
                if (tu_ref_count < parser.cachedTitleLength) {
                    /* A field name within the /TU is not rendered */
                    if (tu[tu_ref_count + (tu_ref_len + 1)] == (byte)'<') {
                        return;
                    }
                    /* cut the data at its first tag */
                    int kk;
                    // tu is cut with a 0 at its first '<', so the string conversions below stop
                    // there; the byte is put back before the stream is parsed.
                    for (kk = 0; tu[kk] != (byte)'<'; kk++) {
                    }
                    tu[kk] = 0;

                    int chunkLength = 0;
                    PDF_KEY rect_key_abtxt = pdfparse.newPdfKey();
                    ByteChunk stream_abtxt = pdfparse.newPdfStreamContents();
                    pdfparse.initStreamContents(stream_abtxt);
                    stream_abtxt.length = 4096;
                    stream_abtxt.data = J2C.newByteArray(stream_abtxt.length);
                    int rc2 = PDFCommon.parseObjectDefault(parser, textBuffer, text_len, null,
                            "/Rect", rect_key_abtxt, true, 0);
                    if (key.type == 4) {
                        rect = PDFCommon.pdfGetRect(parser, rect_key_abtxt.data,
                                rect_key_abtxt.length);
                    }
                    // A text field gets q, a clip to /Rect when it parsed, BT, the /DA operators,
                    // a Td to the rectangle's lower-left raised by 2, and the cached text shown
                    // with Tj.
                    if (annotation_is_text_field) {
                        chunkLength += J2C.printString(stream_abtxt.data, chunkLength,
                                "q ", 0);
                        if (rc2 == 0 && rect != null) {
                            chunkLength += J2C.printDouble(stream_abtxt.data, chunkLength,
                                    rect[0]);
                            chunkLength += J2C.printDouble(stream_abtxt.data, chunkLength,
                                    rect[1]);
                            chunkLength += J2C.printDouble(stream_abtxt.data, chunkLength,
                                    rect[2] - rect[0]);
                            chunkLength += J2C.printDouble(stream_abtxt.data, chunkLength,
                                    rect[3] - rect[1]);
                            chunkLength += J2C.printString(stream_abtxt.data,
                                    chunkLength, " re W n ", 0);
                        }
                        chunkLength += J2C.printString(stream_abtxt.data, chunkLength,
                                " BT ", 0);
                        PDFCommon.parseObjectDefault(parser, textBuffer, text_len, null,
                                "/DA", key, true, 0);
                        String defaultAppearance = J2C.newStringFromBytes(key.data, 0);
                        chunkLength += J2C.printString(stream_abtxt.data, chunkLength,
                                defaultAppearance, 0);
                        chunkLength += J2C.printString(stream_abtxt.data, chunkLength,
                                " ", 0);
                        chunkLength += J2C.printDouble(stream_abtxt.data, chunkLength,
                                rect[0]);
                        chunkLength += J2C.printDouble(stream_abtxt.data, chunkLength,
                                rect[1] + 2);
                        chunkLength += J2C.printString(stream_abtxt.data, chunkLength,
                                " Td \n(", 0);
                        String tu_temp = J2C.newStringFromBytes(tu, 0);
                        chunkLength += J2C.printString(stream_abtxt.data, chunkLength,
                                tu_temp, 0);
                        chunkLength += J2C.printString(stream_abtxt.data, chunkLength,
                                ") Tj ET Q ", 0);
                    }
                    // A button draws the /N entry named by the cached state text, translated to
                    // the rectangle's lower-left. Its stream is taken from key.value or, failing
                    // that, from the object number after the first whitespace in /N.
                    if (annotation_is_button) {
                        /* draw the appearance of the button state */
                        if (PDFCommon.parseObjectDefault(parser, textBuffer, text_len,
                                null, "/N", key, true, 0) != 0) {
                            return;
                        }
                        int[] temp_len = J2C.newIntArray(1);
                        int[] temp_off = J2C.newIntArray(1);
                        byte[] tTemp = J2C.newByteArray(key.length + 1);
                        J2C.arraycopy(tu, 0, tTemp, 0, key.length);
                        tTemp[key.length] = 0;
                        String stateName = J2C.newStringCount(tTemp, 0, key.length);
                        PDF_KEY temp_key = pdfparse.newPdfKey();
                        int tIsStateAKey = PDFCommon.parseObjectDefault(parser,
                                key.data, key.length, null, stateName,
                                temp_key, true, 0);
                        if (tIsStateAKey == 0) {
                            chunkLength += J2C.printString (stream_abtxt.data, chunkLength,
                                    " q 1 0 0 1 ", 0);
                            chunkLength += J2C.printDouble (stream_abtxt.data, chunkLength,
                                    rect[0]);
                            chunkLength += J2C.printDouble (stream_abtxt.data, chunkLength,
                                    rect[1]);
                            chunkLength += J2C.printString (stream_abtxt.data,
                                    chunkLength, "cm ", 0);

                            byte[] button_stream = PDFCommon.loadStreamBytes(parser,
                                    0, key.value, temp_len, temp_off);
                            if (button_stream == null) {
                                int ws;
                                for (ws = 0; !PDFCommon.isPdfWhitespaceCode(
                                        (int)(key.data[ws])); ws++) {
                                }
                                int state_start = PDFCommon.skipWhitespace(key.data,
                                        key.length, ws);
                                button_stream = PDFCommon.loadStreamBytes(parser,
                                        PDFCommon.parseDecimalInt(key.data, key.length, state_start),
                                        null, temp_len, temp_off);
                            }
                            String buttonText = J2C.newStringFromBytes(button_stream, 0);
                            chunkLength += J2C.printString (stream_abtxt.data,
                                    chunkLength, buttonText, 0);
                            chunkLength += J2C.printString (stream_abtxt.data,
                                    chunkLength, " Q ", 0);
                        }
                        J2C.pdfFree(temp_len);
                        J2C.pdfFree(temp_off);
                        J2C.pdfFree(tTemp);
                        PDFCommon.pdfFreePdfKey(temp_key);
                        if (tIsStateAKey < 0) {
                            return;
                        }
                    }

                    /* restore the cut */
                    tu[kk] = (byte)'<';

                    /* Execute the generated stream on this page. */
                    int[] temp_len = J2C.newIntArray(1);
                    // The generated operators are parsed straight into parser.graphicObjects with
                    // mode 1, and the returned count replaces graphicObjectCount.
                    byte[] temp_buf = PDFCommon.convertBufferToBytes(stream_abtxt, temp_len);
                    parser.graphicObjectCount = PDFCommon.parseContentStream(annotation_obj,
                            temp_buf, J2C.strlen(temp_buf), parser, pageCtx, resources,
                            parser.graphicObjects, parser.graphicObjectCount, 1, null, null);
                    J2C.pdfFree(temp_buf);
                    J2C.pdfFree(temp_len);
                    J2C.pdfFree(rect);
                    return;
                }
            }
            PDFCommon.pdfFreePdfKey(xfaKey);

            key.data = null;
            if (PDFCommon.parseObjectDefault(parser, textBuffer, text_len, null,
                    "/Kids", key, true, 0) >= 0) {
                // A /Kids value that is not type 4 ends processing with nothing drawn.
                if (key.type != 4) {
                    J2C.pdfFree(textBuffer);
                    PDFCommon.pdfFreePdfKey(key);
                    if (need_to_delete_fieldtype)
                        J2C.pdfFree(fieldType);
                    return;
                }
                byte[] kidsData = key.data;
                key.data = null;
                int kidsLen = key.length;
                // Kids are visited in array order by 1-based index; for example, "[5 0 R 9 0 R]"
                // flattens objects 5 and 9. The parent field itself is not drawn.
                int kidCount = PDFCommon.countArrayIndirectRefs(kidsData, kidsLen);
                for (int ii = 0; ii < kidCount; ++ii) {
                    flattenAnnotation(parser, mode, pageCtx,
                        resources, PDFCommon.findArrayRefOffset(
                        kidsData, kidsLen, ii + 1),
                        is_load_all,
                        fieldType,
                        inMode,
                        redactList,
                        extStream);
                }
                J2C.pdfFree(kidsData);
                J2C.pdfFree(textBuffer);
                if (need_to_delete_fieldtype)
                    J2C.pdfFree(fieldType);
                PDFCommon.pdfFreePdfKey(key);
                return;
            }
            /* Only annotations listed on the page are rendered. */
            if (!containsInt(parser.annotRefs, parser.annotRefCount, annotation_obj)) {
                J2C.pdfFree(textBuffer);
                PDFCommon.pdfFreePdfKey(key);
                if (need_to_delete_fieldtype)
                    J2C.pdfFree(fieldType);
                return;
            }

            String a_state_key = null;
            String a_state_value = null;
            key.data = null;
            // /AS selects the appearance state. It is converted up to the first zero byte and
            // freed once the appearance lookup is done.
            if (PDFCommon.parseObjectDefault(parser, textBuffer, text_len, null,
                    "/AS", key, true, 0) >= 0) {
                a_state_value = J2C.newStringFromBytes(key.data, 0);
            }
            PDFCommon.pdfClearPdfKey(key);

            // The rotation read here is passed to createAppearanceStream as its flags argument.
            int rotation = PDFCommon.parseInteger(parser, textBuffer, text_len, null,
                    "/Rotate", key, true);

            PDFCommon.parseObjectDefault(parser, textBuffer, text_len, null,
                    "/Rect", key, true, 0);
            if (key.type == 4) {
                rect = PDFCommon.pdfGetRect(parser, key.data, key.length);
            }
            PDFCommon.pdfClearPdfKey(key);
            // An annotation without a type 4 /Rect cannot be placed, so it is dropped.
            if (rect == null) {
                J2C.pdfFree(a_state_key);
                if (a_state_value != null) {
                    J2C.pdfFree(a_state_value);
                }
                J2C.pdfFree(textBuffer);
                PDFCommon.pdfFreePdfKey(key);
                if (need_to_delete_fieldtype) J2C.pdfFree(fieldType);
                return;
            }
            Object noAppearance = null;
            byte[] appearanceStream;
            int appearance_len;
            // /AP is accepted only when it parses with result 0 and is longer than 4 bytes, so an
            // empty "<<>>" counts as missing.
            if (PDFCommon.parseObjectDefault(parser, textBuffer, text_len, null,
                    "/AP", key, true, 0) == 0 && key.length > 4) {
                appearanceStream = key.data;
                key.data = null;
                appearance_len = key.length;
            } else {
                /*
                 * No usable appearance: it has to be regenerated.
                 */
                parser.needsRegen = true;
                // Without a field type, only free-text and widget annotations get a generated text
                // stream; all others stop here.
                if (fieldType == null) {
                    if (!annotation_is_free_text && !annotation_is_widget) {
                        J2C.pdfFree(noAppearance);
                        J2C.pdfFree(textBuffer);
                        PDFCommon.pdfFreePdfKey(key);
                        J2C.pdfFree(rect);
                        if (need_to_delete_fieldtype)
                            J2C.pdfFree(fieldType);
                        return;
                    }
                    stream = buildTextFieldStream(parser, textBuffer,
                            text_len, rect, annotation_obj);
                } else {
                    PDF_KEY subtype = pdfparse.newPdfKey();
                    subtype.length = 1024;
                    subtype.data = J2C.newByteArray(subtype.length);
                    /* text fields get a generated stream unless redacting */
                    if (!isRedactionEnabled(inMode, extStream) &&
                            (fieldType[0] == (byte)'/' &&
                        fieldType[1] == (byte)'T' &&
                        fieldType[2] == (byte)'x')) {
                        stream = buildTextFieldStream(parser, textBuffer,
                            text_len, rect, annotation_obj);
                    }
                    // With no stream generated, key receives a new 1024-byte buffer, which becomes
                    // appearanceStream below.
                    if (stream == null) {
                        key.length = 1024;
                        key.data = J2C.newByteArray(key.length);
                    }
                    PDFCommon.pdfFreePdfKey(subtype);
                }
                appearanceStream = key.data;
                key.data = null;
                appearance_len = key.length;
            }

            boolean changeText = false;
            // Redaction is considered only for free-text or widget annotations. changeText is
            // computed only for text or note, text field and signature annotations, and form
            // values are rewritten only when the rectangle meets a redaction area.
            if (extStream != null &&
                    (annotation_is_free_text || annotation_is_widget)
                    && isRedactionEnabled(inMode, extStream)) {

                if (annotation_is_text_or_note ||
                        annotation_is_text_field ||
                        annotation_is_signature_field) {
                    changeText =
                            intersectsRedactArea(extStream, rect, redactList, parser);
                }
                if (changeText)
                    Redactor.writeFormValues(
                            annotation_obj,
                            extStream,
                            changeText,
                            rect,
                            parser,
                            textBuffer,
                            text_len);
            }
            // Outside load-all mode, and while needsRegen is unset, the full state fallback is
            // used; otherwise only /N is searched with the /AS value. A result of 0 with no
            // generated stream means there is nothing to draw.
            int normal_state = 0;
            if (appearanceStream != null) {
                if (!is_load_all && !parser.needsRegen) {
                    normal_state = resolveAppearanceState(parser, appearanceStream,
                            appearance_len, a_state_key, a_state_value);
                } else {
                    normal_state = resolveAppearanceEntry(parser, appearanceStream,
                            appearance_len, "/N", a_state_value);
                }
                J2C.pdfFree(a_state_value);
                J2C.pdfFree(a_state_key);
            }
            if (normal_state == 0 && stream == null) {
                J2C.pdfFree(appearanceStream);
                J2C.pdfFree(textBuffer);
                J2C.pdfFree(rect);
                if (need_to_delete_fieldtype)
                    J2C.pdfFree(fieldType);
                PDFCommon.pdfFreePdfKey(key);
                return;
            }
            PdfObject2 appearanceResources = null;
            PdfObject2 fonts = null;
            PdfObject2 dict;

            // resolvePdfObject's result is kept in appearanceResources and released after parsing.
            if (appearanceStream != null && normal_state != 0) {
                /*
                 * Use the resources of the normal appearance if it has
                 * any, otherwise the resources passed in.
                 */
                PdfObject2 stateDict = PdfXrefSection.pdfGetOffset(parser, normal_state);
                appearanceResources = PDFCommon.resolvePdfObject(stateDict, parser,
                        parser.objectCache, "/Resources");
                if (stateDict != null) stateDict.release();
                dict = appearanceResources != null ? appearanceResources : resources;
            } else {
                /*
                 * A generated stream uses the fonts of the form.
                 */
                dict = null;
                // A generated stream, or one with no resolved appearance object, needs the form's
                // /AcroForm /Font dictionary. If either /AcroForm or /Font is not type 5, the
                // annotation is dropped even though a stream was built.
                PDFCommon.parseObjectDefault(parser, null, 0, parser.catalog, "/AcroForm",
                     key, true, 0);
                if (key.type != 5) {
                    PDFCommon.pdfFreePdfKey(key);
                    J2C.pdfFree(rect);
                    pdfparse.freeStreamContents(stream);
                    J2C.pdfFree(textBuffer);
                    if (need_to_delete_fieldtype) J2C.pdfFree(fieldType);
                    return;
                }
                PdfObject2 acroForm = new PdfObject2(key.value);

                PDFCommon.pdfClearPdfKey(key);
                int rc = PDFCommon.parseObjectDefault(parser, null, 0, acroForm, "/Font",
                        key, true, 0);
                if (key.type != 5) {
                    acroForm.release();
                    PDFCommon.pdfFreePdfKey(key);
                    J2C.pdfFree(rect);
                    pdfparse.freeStreamContents(stream);
                    J2C.pdfFree(textBuffer);
                    if (need_to_delete_fieldtype) J2C.pdfFree(fieldType);
                    return;
                }
                if (rc >= 0) {
                    fonts = new PdfObject2(key.value);
                    dict = fonts;
                }
                acroForm.release();
            }
            if (need_to_delete_fieldtype)
                J2C.pdfFree(fieldType);

            J2C.pdfFree(textBuffer);
            Object freedTextBuffer = null;

            // When stream is non-null it becomes the appearance content, and normal_state is not
            // used to load anything. Otherwise the normal_state object is loaded, and a missing
            // /BBox gives null, so nothing is drawn.
            ByteChunk resultingStream = createAppearanceStream(
                    parser, pageCtx, normal_state, stream, rect, rotation);
            // Redaction commands for the appearance object are written when form values were
            // rewritten or when the rectangle meets a redaction area.
            if (isRedactionEnabled(inMode, extStream) &&
                    (changeText || intersectsRedactArea(
                            extStream, rect, redactList, parser))) {
                Redactor.writeRedactCommands(extStream, normal_state);
            }

            if (resultingStream != null && resultingStream.data != null) {
                int[] temp_len = J2C.newIntArray(1);
                byte[] temp_buf = PDFCommon.convertBufferToBytes(resultingStream,
                        temp_len);

                if (temp_buf != null) {
                    // For a highlight, an occupied current slot (op > 0) first advances the count
                    // so it is not overwritten. Objects with op 41, op 72 with x 2.0, op 43
                    // holding the rectangle and op 68 are then placed before the parsed content.
                    if (is_highlight) {
                        if (parser.graphicObjects[parser.graphicObjectCount] != null &&
                            parser.graphicObjects[parser.graphicObjectCount].op > 0) {
                            parser.graphicObjectCount++;
                        }
                        parser.graphicObjects[parser.graphicObjectCount] = pdfparse.newGraphicObject(parser);
                        parser.graphicObjects[parser.graphicObjectCount++].op = 41;

                        parser.graphicObjects[parser.graphicObjectCount] = pdfparse.newGraphicObject(parser);
                        parser.graphicObjects[parser.graphicObjectCount].op = 72;
                        parser.graphicObjects[parser.graphicObjectCount++].x = 2.0;

                        /*
                         * Draw the rectangle of the annotation.
                         */
                        parser.graphicObjects[parser.graphicObjectCount] = pdfparse.newGraphicObject(parser);
                        parser.graphicObjects[parser.graphicObjectCount].op = 43;
                        parser.graphicObjects[parser.graphicObjectCount].x = rect[0];
                        parser.graphicObjects[parser.graphicObjectCount].y = rect[1];
                        parser.graphicObjects[parser.graphicObjectCount].w = rect[2] - rect[0];
                        parser.graphicObjects[parser.graphicObjectCount++].h = rect[3] - rect[1];

                        parser.graphicObjects[parser.graphicObjectCount] = pdfparse.newGraphicObject(parser);
                        parser.graphicObjects[parser.graphicObjectCount].op = 68;
                    }
                    J2C.pdfFree(rect);
                    // A stamp's content is parsed into a separate list held by a GraphicState,
                    // which is attached to a single op 17 object. The list has half the stream
                    // length in slots with a floor of 1000; for example, 5000 bytes give 2500
                    // slots and 1200 bytes give 1000.
                    if (is_stamp) {
                        GraphicState pdfImage = pdfparse.newPdfImageInfo();
                        pdfImage.imageType = 1;
                        if (parser.graphicObjects[parser.graphicObjectCount] != null &&
                            parser.graphicObjects[parser.graphicObjectCount].op > 0) {
                            parser.graphicObjectCount++;
                        }
                        parser.graphicObjects[parser.graphicObjectCount] = pdfparse.newGraphicObject(parser);
                        parser.graphicObjects[parser.graphicObjectCount].op = 17;
                        int ii = temp_len[0] / 2;
                        if (ii < 1000) ii = 1000;
                        pdfImage.graphicObjects = pdfparse.newGraphicObjectArray(ii);

                        pdfImage.count = PDFCommon.parseContentStream(
                                normal_state, temp_buf, temp_len[0], parser, pageCtx,
                                dict, pdfImage.graphicObjects,
                                0, ii,
                                null, null);
                        parser.graphicObjects[parser.graphicObjectCount++].image = pdfImage;
                    } else {
                        // Other annotations are parsed into the page's graphicObjects from the
                        // current count with the caller's mode, and the returned count replaces
                        // graphicObjectCount.
                        parser.graphicObjectCount = PDFCommon.parseContentStream(
                                normal_state, temp_buf, temp_len[0], parser, pageCtx,
                                dict, parser.graphicObjects,
                                parser.graphicObjectCount, mode,
                                null, null);
                    }
                }
                // After a highlight's content, op 72 with x 1.0 and op 42 are appended.
                if (is_highlight) {
                    parser.graphicObjects[parser.graphicObjectCount] = pdfparse.newGraphicObject(parser);
                    parser.graphicObjects[parser.graphicObjectCount].op = 72;
                    parser.graphicObjects[parser.graphicObjectCount++].x = 1.0;

                    parser.graphicObjects[parser.graphicObjectCount] = pdfparse.newGraphicObject(parser);
                    parser.graphicObjects[parser.graphicObjectCount++].op = 42;
                }

                if (fonts != null) {
                    fonts.release();
                }
                if (appearanceResources != null) {
                    appearanceResources.release();
                }
                J2C.pdfFree(temp_buf);
                J2C.pdfFree(temp_len);
                pdfparse.freeStreamContents(resultingStream);
                J2C.pdfFree(appearanceStream);
                J2C.pdfFree(freedTextBuffer);
                PDFCommon.pdfFreePdfKey(key);
                return;
            }
            // This path is reached when createAppearanceStream returned null or empty data, so
            // only cleanup remains.
            J2C.pdfFree(appearanceStream);
            PDFCommon.pdfFreePdfKey(key);
            if (appearanceResources != null) {
                appearanceResources.release();
            }
            if (resultingStream != null) {
                J2C.pdfFree(resultingStream);
            }
            return;
        }
        J2C.pdfFree(noTextBuffer);
        PDFCommon.pdfFreePdfKey(key);
    }
    /* flattenAnnotation() */


    /**************************************************************************
     * function name: flattenFields
     * description: render all fields of the document's AcroForm with the
     *              form's default resources.
     *
     * @return int, the result of reading /DR
     */
    static final int flattenFields(
            PdfParser parser,
            int mode,
            PageContext pageCtx,
            int inMode,
            Rectangle2D.Double[] redactList,
            SNBD_EXTSTREAM extStream)
            throws IOException {
        PDF_KEY key;
        PdfObject2   rv = null;                 /* default resources */
        PdfObject2   dict = null;               /* the AcroForm dictionary */
        byte[]      fields = null;

        key = pdfparse.newPdfKey();
        // When /AcroForm is not type 5, a lookup result of -13 is returned as 0 and any other
        // result is passed on.
        int rc = PDFCommon.parseObjectDefault(parser, null, 0, parser.catalog,
                "/AcroForm", key, true, 0);
        if (key.type != 5) {
            PDFCommon.pdfFreePdfKey(key);
            return (rc == -13) ? 0 : rc;
        }

        dict = new PdfObject2(key.value);
        PDFCommon.pdfClearPdfKey(key);

        PDFCommon.parseObjectDefault(parser, null, 0, dict, "/Fields", key, true, 0);
        if (key.type != 4) {
            dict.release();
            PDFCommon.pdfFreePdfKey(key);
            return -13;
        }

        fields = key.data;
        int text_len = key.length;
        key.data = null;
        int[] out_len1 = J2C.newIntArray(1);
        // The field references are stored on the parser before /DR is checked, so they stay set
        // even when -13 is returned below.
        parser.fieldRefs = parseObjectRefs(parser, pageCtx, fields, text_len, out_len1);
        parser.fieldRefCount = out_len1[0];
        J2C.pdfFree(out_len1);

        // The form's /DR must be type 5; it supplies the resources for every field drawn below.
        rc = PDFCommon.parseObjectDefault(parser, null, 0, dict, "/DR", key, true, 0);
        dict.release();
        if (key.type != 5) {
            PDFCommon.pdfFreePdfKey(key);
            return -13;
        }

        rv = new PdfObject2(key.value);
        PDFCommon.pdfClearPdfKey(key);

        // Each field is flattened in load-all mode with no field type, so fields of other pages
        // are filtered out by /P against parser.pageRef.
        for (int ii = 0; ii < parser.fieldRefCount; ++ii) {
             flattenAnnotation(parser, mode, pageCtx, rv, parser.fieldRefs[ii], true, null,
                  inMode, redactList, extStream);
        }
        rv.release();
        J2C.pdfFree(fields);
        PDFCommon.pdfFreePdfKey(key);
        return rc;
    }
    /* flattenFields() */


    /*************************************************************************
     *
     * function name: flattenAnnotations
     * description: load the annotations for this page. A list of all the
     *              annotation references of this page is generated
     *
     * @param parser    the document being worked on
     * @param pageCtx   the page being worked on
     *
     * @return int
     *
     */
    static final int flattenAnnotations(PdfParser parser, PageContext pageCtx)
            throws IOException {
        PDF_KEY key = null;
        int rv = 0;
        byte[] annots = null;

        key = pdfparse.newPdfKey();
        // /Annots must be type 4, or -13 is returned and annotRefs is left unchanged.
        rv = PDFCommon.parseObjectDefault(parser, null, 0, parser.pageDict,
                "/Annots", key, true, 0);
        if (key.type != 4) {
            PDFCommon.pdfFreePdfKey(key);
            return -13;
        }
        annots = key.data;
        int len = key.length;
        key.data = null;

        // Whitespace is skipped up to '[' and again after it. References are collected only when a
        // number follows, so an empty array leaves parser.annotRefs and annotRefCount as they
        // were.
        int cChar = PDFCommon.skipWhitespace ( annots, len, 0 );
        cChar = PDFCommon.skipWhitespace ( annots, len, cChar + 1 );
        if (PDFCommon.isNumberAt(annots, len, cChar)) {
            int[] out_len3 = J2C.newIntArray(1);
            parser.annotRefs = parseObjectRefs(parser, pageCtx, annots, len, out_len3);
            parser.annotRefCount = out_len3[0];
            J2C.pdfFree(out_len3);
        }
        J2C.pdfFree(annots);
        PDFCommon.pdfFreePdfKey(key);
        return rv;
    }
    /* flattenAnnotations() */


    /*************************************************************************
     *
     * function name: checkFormFields
     * description: check whether the form can be flattened. -97 is returned
     *              if the form has XFA data or a signature widget.
     *
     * @return int
     *
     */
    static final int checkFormFields(PdfParser parser, PageContext pageCtx) throws IOException {
        PDF_KEY key = pdfparse.newPdfKey();
        // An /AcroForm that has an /XFA entry gives -97 at once.
        if (PDFCommon.parseObjectDefault(parser, null, 0, parser.catalog, "/AcroForm", key, true, 0) == 0) {
            PDF_KEY xfaKey = pdfparse.newPdfKey();
            if (PDFCommon.parseObjectDefault(parser, key.data, key.length, null, "/XFA", xfaKey, true, 0) == 0) {
                PDFCommon.pdfFreePdfKey(xfaKey);
                return -97;
            }
            PDFCommon.pdfFreePdfKey(xfaKey);
        }
        // For each listed annotation, a /Subtype of /Widget and an /FT of /Sig, both read with
        // parser.pageDict as context, give -97; otherwise 0 is returned.
        for (int ii = 0; ii < parser.annotRefCount; ii++) {
            PDFCommon.loadObjectKey(parser, pageCtx, parser.annotRefs[ii], key);
            if (PDFCommon.parseObjectDefault(parser, null, 0, parser.pageDict, "/Subtype", key, true, 0) == 0
                    && !PDFCommon.matchesAt(key.data, 0, -1, "/Widget")) {
                PDFCommon.pdfClearPdfKey(key);
                if (PDFCommon.parseObjectDefault(parser, null, 0, parser.pageDict, "/FT", key, true, 0) == 0) {
                    if (!PDFCommon.matchesAt(key.data, 0, -1, "/Sig")) {
                        PDFCommon.pdfFreePdfKey(key);
                        return -97;
                    }
                    key = PDFCommon.pdfClearPdfKey(key);
                }
            }
        }
        PDFCommon.pdfFreePdfKey(key);
        return 0;
    }


    /*************************************************************************
     *
     * function name: isNameInLimits
     * description: check whether a name lies within the /Limits of a name
     *              tree node.
     *
     *************************************************************************
     */
    static boolean isNameInLimits(PdfParser parser, byte[] name, int nameOffset,
            PDF_KEY limits, int objNum) {
        int matches = 0;
        boolean foundArray = false;
        int limitIndex = 0;
        byte[] data = limits.data;
        int start = 0;
        // The scan skips to just past the first '['; without one, no limits are read and the
        // result is false.
        for (; start < limits.length; start++) {
            if (data[start] == (byte)'[') {
                start++;
                foundArray = true;
                break;
            }
        }
        if (foundArray) {
            // Limits are strings between '(' and ')', where a '(' preceded by a backslash does not
            // start a string. Hex strings are not recognised, so such limits give false.
            for (int pos = start; pos < limits.length; pos++) {
                switch (data[pos]) {
                    case '(':
                        if (data[pos - 1] != (byte)'\\') {
                            start = pos + 1;
                        }
                        break;
                    case ')': {
                        // With encryptMode 1, each limit string is decrypted in place within the
                        // limits data before it is compared.
                        if (parser.encryptMode == 1 && objNum >= 0) {
                            PdfEncryption.decryptString(parser, objNum, data, start, pos - start);
                        }
                        String nameString = J2C.newStringFromBytes(name, nameOffset);
                        int cmp = PDFCommon.compareBytes(data, start, pos - start, nameString);
                        /* lower limit first, then upper limit */
                        if (limitIndex == 0) {
                            if (cmp <= 0) {
                                matches++;
                            }
                        } else if (cmp >= 0) {
                            matches++;
                        }
                        start = pos + 1;
                        limitIndex++;
                        J2C.pdfFree(nameString);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        return matches > 1;
    }


    /*************************************************************************
     *
     * function name: findNamedDestination
     * description: resolve a named destination through the catalog's /Dests
     *              dictionary or the /Dests name tree.
     *
     *************************************************************************
     */
    static int findNamedDestination(PdfParser parser, byte[] name, int nameOffset) throws IOException {
        PDF_KEY key = pdfparse.newPdfKey();
        PDF_KEY kidsKey = pdfparse.newPdfKey();
        PDF_KEY kidKey = pdfparse.newPdfKey();
        PDF_KEY namesKey = pdfparse.newPdfKey();
        PDF_KEY limitsKey = pdfparse.newPdfKey();
        int namesRc = -1;
        int kidRef = -1;
        // The whole name array is converted to a String and trimmed, which drops leading and
        // trailing spaces and zero bytes. A type 4 value returns its first reference; for example,
        // "[12 0 R /Fit]" gives 12.
        if (PDFCommon.parseObjectDefault(parser, null, 0, parser.catalog, "/Dests", key, true, 0) >= 0
                && key.type == 5) {
            PDF_KEY destKey = pdfparse.newPdfKey();
            String destName = new String(name).trim();
            if (PDFCommon.parseObjectDefault(parser, key.data, key.length, null, destName, destKey, true, 0) == 0
                    && destKey.type == 4) {
                return PDFCommon.findArrayRefOffset(destKey.data, destKey.length, 1);
            }
        }
        // The name tree is reached through catalog /Names, read unresolved for its object number,
        // and then that object's /Dests node.
        int rc = PDFCommon.parseObjectDefault(parser, null, 0, parser.catalog, "/Names", key, false, 0);
        if (rc >= 0 && key.type == 9) {
            PdfObject2 names = PdfXrefSection.pdfGetOffset(parser,
                    PDFCommon.parseDecimalInt(key.data, key.length, 0));
            PDFCommon.pdfClearPdfKey(key);
            PDFCommon.parseObjectDefault(parser, null, 0, names, "/Dests", key, false, 0);
            PdfObject2 node = PdfXrefSection.pdfGetOffset(parser,
                    PDFCommon.parseDecimalInt(key.data, key.length, 0));
            rc = PDFCommon.parseObjectDefault(parser, null, 0, node, "/Kids", kidsKey, false, 0);
            if (rc >= 0 && kidsKey.type == 4) {
                /* descend until a node with /Names is reached */
                for (; namesRc < 0; namesRc = PDFCommon.parseObjectDefault(parser, null, 0, node, "/Names",
                        namesKey, false, 0)) {
                    rc = PDFCommon.parseObjectDefault(parser, null, 0, node, "/Kids", kidsKey, false, 0);
                    int kidCount = PDFCommon.countArrayIndirectRefs(kidsKey.data, kidsKey.length);
                    for (int ii = 0; ii < kidCount; ii++) {
                        kidRef = PDFCommon.findArrayRefOffset(kidsKey.data, kidsKey.length, ii + 1);
                        rc = PDFCommon.loadObjectKey(parser, parser.objectCache, kidRef, kidKey);
                        if (kidKey != null) {
                            rc = PDFCommon.parseObjectDefault(parser, kidKey.data, kidKey.length, null,
                                    "/Limits", limitsKey, true, 0);
                        }
                        node = PdfXrefSection.pdfGetOffset(parser, kidRef);
                        if (isNameInLimits(parser, name, nameOffset, limitsKey, kidRef)) {
                            break;
                        }
                    }
                }
                // lookupNameTreeValue searches the leaf's /Names array, and its result becomes the
                // return value. Callers treat a negative value as not found.
                if (rc >= 0) {
                    rc = PDFCommon.lookupNameTreeValue(parser, name, nameOffset, namesKey, kidRef);
                }
            }
        }
        PDFCommon.pdfFreePdfKey(key);
        PDFCommon.pdfFreePdfKey(kidsKey);
        PDFCommon.pdfFreePdfKey(kidKey);
        PDFCommon.pdfFreePdfKey(namesKey);
        PDFCommon.pdfFreePdfKey(limitsKey);
        return rc;
    }


    /**************************************************************************
     * function name: countLinks
     * description: load the annotation list of the page and count its links
     *
     * @return int
     */
    static int countLinks(PdfParser parser, PageContext pageCtx) throws IOException {
        int count = 0;
        PDF_KEY key = pdfparse.newPdfKey();
        // parser.annotRefs is refreshed for the page first, so this count always reflects the
        // current page's /Annots.
        flattenAnnotations(parser, pageCtx);
        for (int j = 0; j < parser.annotRefCount; j++) {
            PDFCommon.loadObjectKey(parser, pageCtx, parser.annotRefs[j], key);
            // The annotation's bytes are detached so that key can take the /Subtype value without
            // replacing them.
            byte[] keyData = key.data;
            key.data = null;
            if (PDFCommon.parseObjectDefault(parser, keyData, key.length, null, "/Subtype", key, true, 0) >= 0
                    && !PDFCommon.matchesAt(key.data, 0, -1, "/Link")) {
                count++;
            }
            PDFCommon.pdfClearPdfKey(key);
        }
        PDFCommon.pdfFreePdfKey(key);
        return count;
    }


    /**************************************************************************
     * function name: findNthAnnotation
     * description: get the object number of the nth link of the page
     *
     * @param parser        the page of interest
     * @param linkNumber    the nth link we want
     *
     * @return int, -1 if there is no such link
     */
    static int findNthAnnotation(
            PdfParser parser,
            PageContext pageCtx,
            int linkNumber)
            throws IOException {
        PDF_KEY key = null;
        int count = 0;

        key = pdfparse.newPdfKey();
        // This relies on parser.annotRefs from an earlier flattenAnnotations or countLinks.
        // linkNumber is zero-based, so 0 returns the first link.
        for (int j = 0; j < parser.annotRefCount; ++j) {
            PDFCommon.loadObjectKey ( parser, pageCtx, parser.annotRefs[j], key );
            byte[] keyData = key.data;
            key.data = null;
            if (PDFCommon.parseObjectDefault ( parser, keyData, key.length,
                    null, "/Subtype", key, true, 0) >= 0 &&
                    !PDFCommon.matchesAt (key.data, 0, -1, "/Link")) {
                if (count == linkNumber) {
                    PDFCommon.pdfFreePdfKey(key);
                    return parser.annotRefs[j];
                }
                ++count;
            }
            PDFCommon.pdfClearPdfKey(key);
        }
        PDFCommon.pdfFreePdfKey(key);
        return -1;
    }


    /*************************************************************************
     *
     * function name: containsInt
     * description: check whether a value is among the first entries of an
     *              array.
     *
     *************************************************************************
     */
    static boolean containsInt(int[] intArray, int arrayLength, int i) {
       // Only the first arrayLength entries are checked, so anything stored past the count is
       // ignored.
       for (int j = 0; j < arrayLength; j++) {
           if (intArray[j] == i) {
               return true;
           }
       }
       return false;
    }




    /*************************************************************************
     *
     * function name: parseObjectRefs
     * description: collect the object references of an array
     *
     * input arguments:
     *  textBuffer
     *  text_len
     *
     * output arguments:
     *  out_len1   the number of references
     *  returns the array of object references
     *
     *************************************************************************
     */
    static int[] parseObjectRefs (
            PdfParser parser, PageContext pageCtx, byte[] textBuffer, int text_len,
            int[] out_len1)
    {
        // References are counted first and then fetched by 1-based index; for example, "[3 0 R 7 0
        // R]" gives {3, 7} with a count of 2.
        out_len1[0] = PDFCommon.countArrayIndirectRefs(textBuffer, text_len);
        int[] pData = J2C.newIntArray(out_len1[0]);
        for (int ii = 0; ii < out_len1[0]; ++ii) {
            pData[ii] = PDFCommon.findArrayRefOffset(textBuffer, text_len, ii + 1);
        }
        return pData;
    }

}
