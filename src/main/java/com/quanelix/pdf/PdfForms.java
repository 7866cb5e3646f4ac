/*
 * Turns a page's form fields and annotations into drawing operations, and resolves link targets,
 * for a PDF renderer. processAcroFormFields reads the /AcroForm /Fields list and hands each field,
 * with the form's /DR resources, to processAnnotation. processAnnotation walks /Kids recursively,
 * filters hidden, off-page or unlisted objects, and picks or builds an appearance stream. It wraps
 * that stream with buildAppearance and appends the resulting operations to pdfFile.graphicObjects
 * at pdfFile.graphicIndex. loadAnnotations must fill pdfFile.annotationIds first, because
 * processAnnotation, checkFormFields and the link helpers all read that list. Link lookups go
 * through getLinkDestination, getActionUri and findNamedDest, which return byte strings such as
 * "/PageNum n", "/PageNumDest n" or "/URI text".
 */
package com.quanelix.pdf;

import Snow.SNBD_EXTSTREAM;

import com.quanelix.j2common.J2C;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Locale;

/**
 * All members are static, and the state they share lives on the PdfContext passed in:
 * graphicObjects and graphicIndex, annotationIds and annotationCount, fieldRefs and fieldCount,
 * and the needsAppearance flag.
 */
public class PdfForms
{

  /**
   * Reports whether a field rectangle, given as corners [x1, y1, x2, y2], overlaps any rectangle
   * parsed from the redaction stream. The corners become x, y, width and height for Rectangle2D,
   * so [10, 20, 110, 70] becomes (10, 20, 100, 50). The parsed array must end with a null entry,
   * because the scan stops at the first null and not at the array length. The first overlap ends
   * the scan. The parsed array and the temporary rectangle are both released before returning.
   */
  static final boolean hitsRedaction(SNBD_EXTSTREAM regionsStream, double[] fieldRect)
  {
    Rectangle2D.Double[] rects = Redactor.parseRectsFromStream(regionsStream);
    Rectangle2D.Double fieldRectObj = 
        new Rectangle2D.Double(fieldRect[0], fieldRect[1], 
        fieldRect[2] - fieldRect[0], fieldRect[3] - fieldRect[1]);
    boolean hit = false;
    for(int i = 0; rects[i] != null; i++)
    {
      if(Redactor.myIntersect(rects[i], fieldRectObj))
      {
        hit = true;
        break;
      }
    }
    PDFCommon.release(rects);
    pdfparse.discardRectangle(fieldRectObj);
    return hit;
  }

  /**
   * True only when redactionMode is exactly 8 and a regions stream exists. Any other mode, or a
   * null stream, means fields are not redacted, and processAnnotation may then build text
   * appearances for /Tx fields.
   */
  static final boolean isRedactable(int redactionMode, 
      SNBD_EXTSTREAM redactionRegionsStream)
  {
    if(redactionMode == 8 && redactionRegionsStream != null)
      return true;
    return false;
  }

  /**
   * Draws one field or annotation object, numbered field, and recurses into its /Kids. main is
   * true for the AcroForm pass, where the /P page check and the state-based /N lookup apply.
   * formType carries a /FT value inherited from a parent, or null. glyph is the resource context
   * used when the appearance stream has no /Resources of its own. Most exit paths free obj and
   * keyptr, and also formType when this call read /FT itself; any new exit should release the same
   * things.
   */
  static void processAnnotation(PdfContext pdfFile, int numOffsets, 
      PdfXrefEntry page, GlyphState glyph, int field, boolean main, 
      byte[] formType, int redactionMode, 
      SNBD_EXTSTREAM redactionRegionsStream) 
      throws IOException
  {
    int            x;
    int            isKids = 0, isAnnotation = 0, isText = 0, isButton = 0;
    byte[]   subtype = null;
    double         rect[] = null;
    PdfStreamContents appearance = null;
    boolean        isFreeText = false;
    boolean        isHighlight = false;
    boolean        isWidget = false;
    boolean        isInk = false;
    // freeFromAcrobat records that formType was read by this call, so this call owns it and frees
    // it on exit; an inherited formType belongs to the caller.
    boolean        freeFromAcrobat = false;

    // Negative object numbers are rejected before any key is allocated.
    if(field < 0)
      return;

    PDF_KEY keyptr = pdfparse.newPdfKey();

    // load Page table entry
    PDFCommon.loadObjectIntoKey(pdfFile, page, field, keyptr);
    if(keyptr.data[0] != '<' && keyptr.data[1] != '<')
    {
      J2C.pdfFree(subtype);
      PDFCommon.pdfFreePdfKey(keyptr);
      return;
    }

    // Ownership of the object bytes moves to obj so keyptr can be reused for each key lookup
    // below. length is saved because those lookups overwrite keyptr.length.
    byte[] obj = keyptr.data;
    keyptr.data = null;
    int length = keyptr.length;

    // Check page
    if(main)
    {
      // In the AcroForm pass, a field that carries /P is drawn only on the page whose object
      // number matches. A missing /P gives a negative result, and the field is kept.
      int pageRef = 
          PDFCommon.parseObjectAsInt(pdfFile, obj, length, null, "/P", keyptr, false);
      if(pageRef >= 0 && pageRef != pdfFile.pageObjectNumber)
      {
        J2C.pdfFree(obj);
        obj = null;
        PDFCommon.pdfFreePdfKey(keyptr);
        return;
      }
    }

    // Check Hidden (no /F: no flags)
    if((Math.max(0, PDFCommon.parseObjectAsInt(pdfFile, obj, length, null, "/F", keyptr, true)) & 2) != 0)
    {
      J2C.pdfFree(obj);
      obj = null;
      PDFCommon.pdfFreePdfKey(keyptr);
      // freeFromAcrobat is still false at this point, so formType, which the caller owns, is left
      // alone.
      if (freeFromAcrobat == true) J2C.pdfFree(formType);
      return;
    }

    // Check button / text
    if(formType == null)
    {
      keyptr.data = null;
      if(PDFCommon.parseObject(pdfFile, obj, length, null, "/FT", keyptr, true, 0) >= 0)
      {
        isText = 
            PDFCommon.matchesAt(keyptr.data, 0, -1, "/Tx") == false ? 1 : 0;
        isButton = 
            PDFCommon.matchesAt(keyptr.data, 0, -1, "/Btn") == false ? 1 : 0;
        formType = keyptr.data;
        keyptr.data = null;
        keyptr.length = 0;
        freeFromAcrobat = true;
      }
    }

    // Check annotation subtype
    keyptr.data = null;
    // Throughout this file, a false result from matchesAt counts as a match. A /Popup subtype is
    // classed as not an annotation. Any other listed subtype sets isAnnotation, and FreeText,
    // Highlight, Widget or Ink also set their own flag. An object without /Subtype keeps
    // isAnnotation at 0.
    int offset = PDFCommon.parseObject(pdfFile, obj, length, null, "/Subtype", keyptr, true, 0);
    if(offset >= 0)
    {
      isKids = 0;
      if(PDFCommon.matchesAt(keyptr.data, 0, -1, "/Popup") == false)
      {
        isAnnotation = 0;
      }
      else if(PDFCommon.matchesAt(keyptr.data, 0, -1, "/FreeText") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/Stamp") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/Widget") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/Ink") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/StrikeOut") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/Circle") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/Line") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/Square") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/Polygon") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/PolyLine") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/Popup") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/Underline") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/Text") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/Highlight") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/Redact") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/Screen") == false || 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/HeaderFooter") == false)
      {
        isAnnotation = 1;
        if(PDFCommon.matchesAt(keyptr.data, 0, -1, "/FreeText") == false)
          isFreeText = true;
        else if(PDFCommon.matchesAt(keyptr.data, 0, -1, "/Highlight") == false)
          isHighlight = true;
        else if(PDFCommon.matchesAt(keyptr.data, 0, -1, "/Widget") == false)
          isWidget = true;
        else if(PDFCommon.matchesAt(keyptr.data, 0, -1, "/Ink") == false)
          isInk = true;
      }
      PDFCommon.pdfClearPdfKey(keyptr);
    }

    // Outside the AcroForm pass, only objects classed as annotations continue; everything else is
    // dropped here.
    if(main == false && (isKids != 0 || isAnnotation == 0))
    {
      J2C.pdfFree(obj);
      obj = null;
      PDFCommon.pdfFreePdfKey(keyptr);
      if (freeFromAcrobat == true) J2C.pdfFree(formType);
      return;
    }

    PDF_KEY obj2share = pdfparse.newPdfKey();

    if(pdfFile.xfaRoot != null)
    {
      PDFCommon.parseObject(pdfFile, null, 0, pdfFile.xfaRoot, 
          "/XFA", obj2share, false, 0);
    }

    // Text and button fields are written directly as graphic objects
    if(pdfFile.fieldContext != null && isKids != 0 && 
        (isText != 0 || isButton != 0))
    {

      byte[] AP        = null;
      int     apLen    = 0;
      int     copyPos  = 0;
      int     i        = 0;

      // Check type - only copes with tooltip at present.
      keyptr.data = null;
      offset = PDFCommon.parseObject(pdfFile, obj, length, null, "/TU", keyptr, true, 0);

      if(keyptr.data[0] == (byte)0xfe)   // Big Endian
      {
        // strip (0xfe/0xff and \0's)
        for(x = 3; x < keyptr.length; x+=2)
          keyptr.data[copyPos++] = keyptr.data[x];

        keyptr.data[copyPos] = 0;
      }

      if(offset == 0)
      {
        if(pdfFile.cachedAppearance == null)
        {
          int[] tmpint = J2C.newIntArray(1);
          int[] count  = J2C.newIntArray(1);

          PDF_KEY objPtr = pdfparse.newPdfKey();
          if(PDFCommon.parseObject(pdfFile, obj, length, null, "/TM", objPtr, true, 0) == 0)
          {
            for(x = 0; x < objPtr.length && objPtr.data[x] != '['; x++);

            if(x < objPtr.length)
              objPtr.data[x] = 0;
          }

          pdfFile.cachedAppearance = 
              PDFCommon.loadStreamBytes(pdfFile, 0, pdfFile.fieldContext, 
              tmpint, count);

          pdfFile.cachedAppearanceLength = count[0];
          J2C.pdfFree(tmpint);
          J2C.pdfFree(count);
        }

        AP = pdfFile.cachedAppearance;

        boolean ok = false;

        byte[] TU = keyptr.data;

        apLen = J2C.strlen(TU);

        //extract the hex string and return the first thing that matches
        for(i = 0; ok == false && i < pdfFile.cachedAppearanceLength; i++)
        {
          if((pdfFile.cachedAppearance[i] == TU[i]) && 
              (pdfFile.cachedAppearance[i+1] == TU[i+1]) && 
              (pdfFile.cachedAppearance[i-1] == '<'))
            ok = pdfFile.cachedAppearance[apLen] == '>' ?  true : false;

          if(ok)
            break;
        }
      }

      if(i < pdfFile.cachedAppearanceLength)
      {
        //ignore form fields with partial field names
        if(AP[i+ ( apLen+1 )] == '<')
          return;

        for(x = 0; AP[x] != '<'; x++); // scan up to '<' as a hex field.

        AP[x] = 0; // terminate the string

        // ok, have field
        copyPos = 0;

        PDF_KEY rectKey = pdfparse.newPdfKey();

        //set up a buffer to print into
        appearance = pdfparse.newPdfStreamContents();
        pdfparse.resetStreamContents(appearance);

        appearance.length = 4096;
        appearance.data = J2C.newByteArray(appearance.length);

        offset = PDFCommon.parseObject(pdfFile, obj, length, null, "/Rect", rectKey, true, 0);
        if(keyptr.type == 4)
          rect = PDFCommon.pdfGetRect(pdfFile, rectKey.data, rectKey.length);

        if(isText != 0)
        {
          copyPos  += J2C.printString(appearance.data, copyPos, "q ", 0);

          // clip to the field rectangle
          if(offset == 0 && rect != null)
          {
            copyPos  += J2C.printDouble(appearance.data, copyPos, rect[0]);
            copyPos  += J2C.printDouble(appearance.data, copyPos, rect[1]);
            copyPos  += J2C.printDouble(appearance.data, copyPos, (rect[2] - rect[0]));
            copyPos  += J2C.printDouble(appearance.data, copyPos, (rect[3] - rect[1]));
            copyPos  += J2C.printString(appearance.data, copyPos, " re W n ", 0);
          }

          copyPos  += J2C.printString(appearance.data, copyPos, " BT ", 0);
          PDFCommon.parseObject(pdfFile, obj, length, null, "/DA", keyptr, true, 0);
          String idu = J2C.newStringFromBytes(keyptr.data, 0);

          copyPos += J2C.printString(appearance.data, copyPos, idu, 0);
          copyPos += J2C.printString(appearance.data, copyPos, " ", 0);  // Insert a space
          copyPos += J2C.printDouble(appearance.data, copyPos, rect[0]);       // x
          copyPos += J2C.printDouble(appearance.data, copyPos, rect[1] + 2.0); // y
          copyPos += J2C.printString(appearance.data, copyPos, " Td \n(", 0);
          idu = J2C.newStringFromBytes(AP, 0);
          copyPos += J2C.printString(appearance.data, copyPos, idu, 0);
          copyPos += J2C.printString(appearance.data, copyPos, ") Tj ET Q ", 0);
        }

        if(isButton != 0)
        {
          // Refer to state for button
          if(PDFCommon.parseObject(pdfFile, obj, length, null, "/N", keyptr, true, 0) != 0) 
            return;

          int[] statusLen = J2C.newIntArray(1);
          int[] offPtr    = J2C.newIntArray(1);
          byte[] subkey = J2C.newByteArray(keyptr.length + 1);
          J2C.arraycopy(AP, 0, subkey, 0, keyptr.length);
          subkey[keyptr.length] = 0;
          String stateName = J2C.newStringCount(subkey, 0, keyptr.length);

          PDF_KEY startptr = pdfparse.newPdfKey();
          int stateFound = PDFCommon.parseObject(pdfFile, keyptr.data, keyptr.length, null, stateName, startptr, true, 0);
          if(stateFound == 0)
          {
            copyPos  += J2C.printString(appearance.data, copyPos, " q 1 0 0 1 ", 0);
            copyPos  += J2C.printDouble(appearance.data, copyPos, rect[0]); // x
            copyPos  += J2C.printDouble(appearance.data, copyPos, rect[1]); // y
            copyPos  += J2C.printString(appearance.data, copyPos, "cm ", 0);

            byte[] status = PDFCommon.loadStreamBytes(pdfFile, 0, keyptr.entry, statusLen, offPtr);
            if(status == null)
            {
              int y;
              for(y = 0; PDFCommon.isPdfWhitespace(keyptr.data[y]) == false; y++);
              y = PDFCommon.skipWhitespace(keyptr.data, keyptr.length, y);
              status = PDFCommon.loadStreamBytes(pdfFile, PDFCommon.parseInt(keyptr.data, keyptr.length, y), null, statusLen, offPtr);
            }

            String statusText = J2C.newStringFromBytes(status, 0);
            copyPos  += J2C.printString(appearance.data, copyPos, statusText, 0);
            copyPos  += J2C.printString(appearance.data, copyPos, " Q ", 0);
          }

          J2C.pdfFree(statusLen);
          J2C.pdfFree(offPtr);
          J2C.pdfFree(subkey);
          PDFCommon.pdfFreePdfKey(startptr);

          if(stateFound < 0)
            return;
        }

        AP[x] = '<';  // restore the terminated character

        int[] iptr = J2C.newIntArray(1);
        byte[] data = PDFCommon.joinStringChain(appearance, iptr);

        // Now convert
        pdfFile.graphicIndex = 
            appendGraphicObjects(pdfFile, data, J2C.strlen(data), glyph);

        J2C.pdfFree(data);
        J2C.pdfFree(iptr);
        J2C.pdfFree(rect);
        return;
      } 
    }

    PDFCommon.pdfFreePdfKey(obj2share);

    // Process child fields
    keyptr.data = null;
    // A node with /Kids is a container. Each kid is processed with the same main flag and this
    // node's formType, and then the node returns without drawing itself. getArrayReference indexes
    // from 1, so i + 1 walks the kids in order. A /Kids value that is not an array (type 4) ends
    // processing of this node.
    if(PDFCommon.parseObject(pdfFile, obj, length, null, "/Kids", keyptr, true, 0) >= 0)
    {
      if(keyptr.type != 4)
      {
        J2C.pdfFree(obj);
        obj = null;
        PDFCommon.pdfFreePdfKey(keyptr);
        if (freeFromAcrobat == true) J2C.pdfFree(formType);
        return;
      }

      byte[] kids = keyptr.data;
      keyptr.data = null;
      int kidsLength = keyptr.length;
      int kidCount = PDFCommon.countArrayElements(kids, kidsLength);
      for(int i = 0; i < kidCount; i++)
      {
        processAnnotation(pdfFile, numOffsets, page, glyph, 
            PDFCommon.getArrayReference(kids, kidsLength, i + 1), main, formType, 
            redactionMode, redactionRegionsStream);
      }

      J2C.pdfFree(kids);
      J2C.pdfFree(obj);
      obj = null;
      if (freeFromAcrobat == true) J2C.pdfFree(formType);
      PDFCommon.pdfFreePdfKey(keyptr);
      return;
    }

    // Only annotations listed on the page are drawn
    if(containsInt(pdfFile.annotationIds, pdfFile.annotationCount, field) == false)
    {
      J2C.pdfFree(obj);
      obj = null;
      PDFCommon.pdfFreePdfKey(keyptr);
      if (freeFromAcrobat == true) J2C.pdfFree(formType);
      return;
    }

    String stage = null;
    String appState = null;

    // Appearance state
    keyptr.data = null;
    // The /AS name selects one entry from a state dictionary inside /AP when the appearance has
    // several states.
    if(PDFCommon.parseObject(pdfFile, obj, length, null, "/AS", keyptr, true, 0) >= 0)
      appState = J2C.newStringFromBytes(keyptr.data, 0);
    PDFCommon.pdfClearPdfKey(keyptr);

    // /Rotate gives a negative value when absent and is only passed on to buildAppearance. Without
    // a /Rect array (type 4) the object has no position, so it is dropped below.
    int rotation = PDFCommon.parseObjectAsInt(pdfFile, obj, length, null, "/Rotate", keyptr, true);
    PDFCommon.parseObject(pdfFile, obj, length, null, "/Rect", keyptr, true, 0);
    if(keyptr.type == 4)
      rect = PDFCommon.pdfGetRect(pdfFile, keyptr.data, keyptr.length);
    PDFCommon.pdfClearPdfKey(keyptr);

    if(rect == null)
    {
      J2C.pdfFree(stage);
      if(appState != null)
        J2C.pdfFree(appState);
      J2C.pdfFree(obj);
      obj = null;
      PDFCommon.pdfFreePdfKey(keyptr);
      if (freeFromAcrobat == true) J2C.pdfFree(formType);
      return;
    }

    byte[] value;
    int valueLength;

    // Check AP
    if(PDFCommon.parseObject(pdfFile, obj, length, null, "/AP", keyptr, true, 0) == 0 && 
        keyptr.length > 4)
    {
      value = keyptr.data;
      keyptr.data = null;
      valueLength = keyptr.length;
    }
    else
    {
      pdfFile.needsAppearance = true;

      // With no field type, only FreeText and Widget annotations get an appearance built from
      // their /DA and their /V or /Contents. Other subtypes without /AP are dropped.
      if(formType == null)
      {
        // Free text is not always marked as a Widget, so handle it anyway
        if(isFreeText == false && isWidget == false)
        {
          J2C.pdfFree(appearance);
          appearance = null;
          J2C.pdfFree(obj); obj = null;
          PDFCommon.pdfFreePdfKey(keyptr); keyptr = null;
          J2C.pdfFree(rect); rect = null;
          if (freeFromAcrobat == true) J2C.pdfFree(formType);
          return;
        }

        appearance = buildTextAppearance(pdfFile, obj, length, rect, field);
      } 
      else
      {
        PDF_KEY siptr = pdfparse.newPdfKey();
        siptr.length = 1024;
        siptr.data = J2C.newByteArray(siptr.length);

        // Without an AP, create a free text field from the text object
        // (only if not redactable).
        if(isRedactable(redactionMode, redactionRegionsStream) == false && 
            formType[0] == '/' && formType[1] == 'T' && formType[2] == 'x')
          appearance = buildTextAppearance(pdfFile, obj, length, rect, field);

        if(appearance == null)
        {
          keyptr.length = 1024;
          keyptr.data = J2C.newByteArray(keyptr.length);
        }

        PDFCommon.pdfFreePdfKey(siptr);
      }

      value = keyptr.data;
      keyptr.data = null;
      valueLength = keyptr.length;
    }

    // write appearance to external stream
    if(redactionRegionsStream != null && (isFreeText || isWidget) && 
        isRedactable(redactionMode, redactionRegionsStream))
    { 
      Redactor.writeFormEntries(field, redactionRegionsStream, 
          hitsRedaction(redactionRegionsStream, rect), 
          rect, pdfFile, obj, length);
    }

    // Find the appearance stream object
    int startPos = 0;

    // Main-pass objects, and objects without an appearance, look up /N by state. Other annotations
    // go through getAppearanceRefOrDefault, which with stage null takes either the first /N state
    // (no /AS) or the /AS state under /N. A result of 0 means no stream reference was found.
    if(value != null)
    {
      if(!main && !pdfFile.needsAppearance)
        startPos = getAppearanceRefOrDefault(pdfFile, value, valueLength, stage, appState);
      else
        startPos = getAppearanceRefByState(pdfFile, value, valueLength, "/N", appState);
      J2C.pdfFree(appState);
      J2C.pdfFree(stage);
    }

    // There is nothing to paint: no appearance stream reference and no built text.
    if(startPos == 0 && appearance == null)
    {
      J2C.pdfFree(value);
      J2C.pdfFree(obj);
      J2C.pdfFree(rect);
      if (freeFromAcrobat == true) J2C.pdfFree(formType);
      PDFCommon.pdfFreePdfKey(keyptr);
      return; 
    }

    GlyphState parent = null;
    GlyphState fontResources = null;
    GlyphState resptr;

    // Load resources for this field
    if(value != null && startPos != 0)
    {
      GlyphState appearanceRef = PdfXrefSection.pdfGetOffset(pdfFile, startPos);

      parent = PDFCommon.resolveDictEntry(pdfFile, appearanceRef, "/Resources");

      if(appearanceRef != null)
        appearanceRef.next();

      resptr = parent != null ? parent : glyph;
    }
    else            // not on a page, look up the AcroForm fonts
    {
      resptr = null;
      PDFCommon.parseObject(pdfFile, null, 0, pdfFile.root, "/AcroForm", keyptr, true, 0);

      if(keyptr.type != 5)
      {
        PDFCommon.pdfFreePdfKey(keyptr);
        J2C.pdfFree(rect);
        pdfparse.discardStreamContents(appearance);
        J2C.pdfFree(obj);
        if (freeFromAcrobat == true) J2C.pdfFree(formType);
        return;
      }

      GlyphState acroForm = PDFCommon.resolveDictEntry(pdfFile, pdfFile.root, "/AcroForm");
      PDFCommon.pdfClearPdfKey(keyptr);
      int nextValue = PDFCommon.parseObject(pdfFile, null, 0, acroForm, "/DR", keyptr, true, 0);
      if(keyptr.type != 5)
      {
        acroForm.next();
        PDFCommon.pdfFreePdfKey(keyptr);
        J2C.pdfFree(rect);
        pdfparse.discardStreamContents(appearance);
        J2C.pdfFree(obj);
        if (freeFromAcrobat == true) J2C.pdfFree(formType);
        return;
      }
      if(nextValue >= 0)
      {
        fontResources = PDFCommon.resolveDictEntry(pdfFile, acroForm, "/DR");
        resptr = fontResources;
      }
      acroForm.next();
    }

    if(freeFromAcrobat == true) J2C.pdfFree(formType);
    J2C.pdfFree(obj);
    obj = null;

    // appearance is either a text object or the standard appearance
    PdfStreamContents content = buildAppearance(pdfFile, page, startPos, appearance, rect, rotation);
    if(isRedactable(redactionMode, redactionRegionsStream) && hitsRedaction(redactionRegionsStream, rect))
    {
      Redactor.writeXObjectEntry(redactionRegionsStream, startPos);

      pdfparse.discardStreamContents(content);
      content = null;
    }

    if(content != null && content.data != null)
    {
      int[] remain = J2C.newIntArray(1);
      byte[] data = PDFCommon.joinStringChain(content, remain);

      if(data != null)
      {
        // Highlights get extra operations around their content. Before it come opcode 41, then 72
        // with x1 2.0, then 43 carrying the rectangle as x, y, width and height (rect [10, 20,
        // 110, 70] gives 10, 20, 100, 50), then a slot set to 68. After the content come 72 with
        // x1 1.0 and 42. ensureGraphicObjects reserves room first, because these slots are written
        // directly.
        if(isHighlight)
        {
          ensureGraphicObjects(pdfFile, 5);
          // A slot already holding an operation (opcode above 0) is stepped over so it is not
          // overwritten.
          if(pdfFile.graphicObjects[pdfFile.graphicIndex] != null && pdfFile.graphicObjects[pdfFile.graphicIndex].opcode > 0)
            pdfFile.graphicIndex++; // do not overwrite the current object
          pdfFile.graphicObjects[pdfFile.graphicIndex] = 
              pdfparse.newGraphicObject(pdfFile);
          pdfFile.graphicObjects[pdfFile.graphicIndex++].opcode = 41;

          pdfFile.graphicObjects[pdfFile.graphicIndex] = 
              pdfparse.newGraphicObject(pdfFile);
          pdfFile.graphicObjects[pdfFile.graphicIndex].opcode = 72;
          pdfFile.graphicObjects[pdfFile.graphicIndex++].x1 = 2.0;

          pdfFile.graphicObjects[pdfFile.graphicIndex] = 
              pdfparse.newGraphicObject(pdfFile); 
          pdfFile.graphicObjects[pdfFile.graphicIndex].opcode = 43;
          pdfFile.graphicObjects[pdfFile.graphicIndex].x1 = rect[0];  // lowx
          pdfFile.graphicObjects[pdfFile.graphicIndex].y1 = rect[1];  // lowy
          pdfFile.graphicObjects[pdfFile.graphicIndex].x2 = 
              rect[2] - rect[0];  // w
          pdfFile.graphicObjects[pdfFile.graphicIndex++].y2 = 
              rect[3] - rect[1];  // h

          pdfFile.graphicObjects[pdfFile.graphicIndex] = 
              pdfparse.newGraphicObject(pdfFile);
          pdfFile.graphicObjects[pdfFile.graphicIndex].opcode = 68;
        } 

        // rect can be freed here because nothing after this point reads it.
        J2C.pdfFree(rect);
        rect = null;

        // An ink annotation's operations are built into a separate list held by a PdfImage record
        // at form level 1. That record becomes the operand of a single opcode-17 object, so the
        // page list grows by one entry rather than by the whole content.
        if(isInk)
        {
          PdfImage img = pdfparse.newPdfImageInfo(); // Create internal record
          img.formObjectLevel = 1;
          ensureGraphicObjects(pdfFile, 2);

          if(pdfFile.graphicObjects[pdfFile.graphicIndex] != null && pdfFile.graphicObjects[pdfFile.graphicIndex].opcode > 0)
            pdfFile.graphicIndex++;

          // Ink annotations get their own graphic object list
          pdfFile.graphicObjects[pdfFile.graphicIndex] = 
              pdfparse.newGraphicObject(pdfFile);
          pdfFile.graphicObjects[pdfFile.graphicIndex].opcode = 17;

          int[] built = J2C.newIntArray(1);
          img.graphicObjects = PDFCommon.buildGraphicObjects(pdfFile, data, 
              remain[0], resptr, built, 0);
          img.graphicCount = built[0];

          pdfFile.graphicObjects[pdfFile.graphicIndex++].operand = img;
        }
        else
          pdfFile.graphicIndex = 
              appendGraphicObjects(pdfFile, data, remain[0], resptr);
      }

      if(isHighlight)
      {
        ensureGraphicObjects(pdfFile, 2);
        pdfFile.graphicObjects[pdfFile.graphicIndex] = 
            pdfparse.newGraphicObject(pdfFile);
        pdfFile.graphicObjects[pdfFile.graphicIndex].opcode = 72;
        pdfFile.graphicObjects[pdfFile.graphicIndex++].x1 = 1.0;

        pdfFile.graphicObjects[pdfFile.graphicIndex] = 
            pdfparse.newGraphicObject(pdfFile);
        pdfFile.graphicObjects[pdfFile.graphicIndex++].opcode = 42;
      }

      // The resolved resource entries are handed back with next(), as is done after other
      // resolveDictEntry results in this file.
      if(fontResources != null)
        fontResources.next();
      if(parent != null)
        parent.next();

      J2C.pdfFree(data);
      J2C.pdfFree(remain);
      pdfparse.discardStreamContents(content);
      J2C.pdfFree(value);
      J2C.pdfFree(obj);
      PDFCommon.pdfFreePdfKey(keyptr);
      return;
    }

    // Reached when the content was redacted away or has no data; only value, keyptr, parent and
    // content are left to release.
    J2C.pdfFree(value);
    PDFCommon.pdfFreePdfKey(keyptr);
    if(parent != null)
      parent.next();
    if(content != null)
      J2C.pdfFree(content);
  }


  /**
   * Passes every top-level AcroForm field to processAnnotation for the given page. A -13 result
   * from the /AcroForm lookup becomes 0, and any other failure of that lookup is returned as it
   * is. A /Fields that is not an array, or a /DR that is not a dictionary, gives -13. The field
   * references are kept in pdfFile.fieldRefs and fieldCount. On success, the result of the /DR
   * lookup is returned.
   */
  static final int processAcroFormFields(PdfContext pdfFile, int numOffsets, 
      PdfXrefEntry page,
      int redactionMode, SNBD_EXTSTREAM redactionRegionsStream) throws IOException
  {
    PDF_KEY seek  = pdfparse.newPdfKey();

    // Check AcroForm Resources
    int nextValue = PDFCommon.parseObject(pdfFile, null, 0, pdfFile.root,  
        "/AcroForm", seek, true, 0);

    if(seek.type != 5)
    {
      PDFCommon.pdfFreePdfKey(seek);
      return nextValue == -13 ? 0 : nextValue; // a missing form is not an error
    }

    GlyphState acroForm = PDFCommon.resolveDictEntry(pdfFile, pdfFile.root, "/AcroForm");
    PDFCommon.pdfClearPdfKey(seek);
    PDFCommon.parseObject(pdfFile, null, 0, acroForm, "/Fields", seek, true, 0);

    if(seek.type != 4)
    {
      acroForm.next();
      PDFCommon.pdfFreePdfKey(seek);
      return -13;
    }

    // The array bytes move to xref so seek can be reused for /DR; xref is freed at the end.
    byte[] xref = seek.data;
    int xrefLength = seek.length;
    seek.data = null;

    int[] count = J2C.newIntArray(1);
    pdfFile.fieldRefs = readIntArray(pdfFile, page, xref, xrefLength, count);
    pdfFile.fieldCount = count[0];
    J2C.pdfFree(count);

    // check form resources
    nextValue = PDFCommon.parseObject(pdfFile, null, 0, acroForm, "/DR", seek, true, 0);

    acroForm.next();
    if(seek.type != 5)
    {
      PDFCommon.pdfFreePdfKey(seek);
      return -13;
    }

    GlyphState resources = PDFCommon.resolveDictEntry(pdfFile, acroForm, "/DR");
    PDFCommon.pdfClearPdfKey(seek);

    // Each field is passed with main set and formType null, so it reads its own /FT. The form's
    // /DR serves as the fallback resources.
    for(int i = 0; i < pdfFile.fieldCount; ++i)
    {
      processAnnotation(pdfFile, numOffsets, page, resources, 
          pdfFile.fieldRefs[i], true, null, redactionMode, redactionRegionsStream);
    }
    resources.next();

    J2C.pdfFree(xref);
    PDFCommon.pdfFreePdfKey(seek);
    return nextValue;
  }

  /* This will load the page annotations */

  static final int loadAnnotations(PdfContext pdfFile, 
      PdfXrefEntry page) throws IOException
  {
    // Fills pdfFile.annotationIds and annotationCount from the /Annots array of
    // pdfFile.pageObject, which must already be the page being processed. An /Annots that is not
    // an inline array (type 4) returns -13 and leaves the previous list in place. Otherwise the
    // result of the /Annots lookup is returned.
    PDF_KEY seek = pdfparse.newPdfKey();

    // Locate Annots of Page
    int offset = PDFCommon.parseObject(pdfFile, null, 0, pdfFile.pageObject, 
        "/Annots", seek, true, 0);
    if(seek.type != 4)
    {
      PDFCommon.pdfFreePdfKey(seek);
      return -13; // error can't handle named elements
    }

    byte[] xref = seek.data;
    int max = seek.length;
    seek.data = null;

    // The first skip lands on the opening bracket and the second on the first element. The array
    // is read only when that element starts numerically, so an empty "[]" leaves annotationIds and
    // annotationCount as they were.
    int x = PDFCommon.skipWhitespace(xref, max, 0);
    x = PDFCommon.skipWhitespace(xref, max, x + 1);

    if(PDFCommon.isNumeric(xref, max, x))
    {
      int[] count = J2C.newIntArray(1);
      pdfFile.annotationIds = readIntArray(pdfFile, page, xref, max, count);
      pdfFile.annotationCount = count[0];
      J2C.pdfFree(count);
    }

    J2C.pdfFree(xref);
    PDFCommon.pdfFreePdfKey(seek);
    return offset;
  }

  // Returns -97 if the AcroForm has XFA or a page has a signature field
  static int checkFormFields(PdfContext pdfFile, 
      PdfXrefEntry page) throws IOException
  {
    // Returns -97 in two cases: /AcroForm contains /XFA, or, while looping over the page's
    // annotation ids, a /Subtype test against /Widget and a /FT test against /Sig both give
    // matchesAt's false-for-match result. Otherwise it returns 0. annotationIds must already be
    // loaded.
    PDF_KEY seek = pdfparse.newPdfKey();

    // Test for ACROFORM with XFA
    if(PDFCommon.parseObject(pdfFile, null, 0, pdfFile.root,  
        "/AcroForm", seek, true, 0) == 0)
    {
      PDF_KEY xfaKey = pdfparse.newPdfKey();
      if(PDFCommon.parseObject(pdfFile, seek.data, seek.length, 
          null, "/XFA", xfaKey, true, 0) == 0)
      {
        // Found XFA in Acroform, treat as Invalid Form
        PDFCommon.pdfFreePdfKey(xfaKey);
        return -97;
      }

      PDFCommon.pdfFreePdfKey(xfaKey);
    }

    // Process Annotations
    for(int i = 0; i < pdfFile.annotationCount; ++i)
    {
      PDFCommon.loadObjectIntoKey(pdfFile, page, pdfFile.annotationIds[i], seek);

      if(PDFCommon.parseObject(pdfFile, null, 0, 
          pdfFile.pageObject, "/Subtype", seek, true, 0) == 0 && 
          PDFCommon.matchesAt(seek.data, 0, -1, "/Widget") == false) 
      {
        PDFCommon.pdfClearPdfKey(seek);
        if(PDFCommon.parseObject(pdfFile, null, 0, 
            pdfFile.pageObject, "/FT", seek, true, 0) == 0)
        {
          if(PDFCommon.matchesAt(seek.data, 0, -1, "/Sig") == false)
          {
            PDFCommon.pdfFreePdfKey(seek);
            return -97;
          }
          PDFCommon.pdfClearPdfKey(seek);
        }
      }
    }

    PDFCommon.pdfFreePdfKey(seek);
    return 0;
  }

  /**
   * Checks if the provided string (key, keyLen) falls lexicographically
   * between the two strings in the form:
   * [0 (Subject001.rtf) (Subject014.rtf)]
   *
   */
  static boolean isKeyInRange(PdfContext pdfFile, byte[] key, 
      int keyLen, PDF_KEY dest, int numTestPos)
  {
    // Walks the /Limits array that follows '['. A '(' marks the start of a string and ')' its end.
    // Each finished string is decrypted in place when the file is encrypted and numTestPos is not
    // negative, and is then compared with the key. The first string is the lower limit and counts
    // when compareStringLength returns 0 or less; later strings count when it returns 0 or more.
    // The key is in range only when at least two limits count, and with no '[' the result is
    // false.
    int matchCount = 0;
    boolean inRange = true;
    boolean rangeFound = false;
    int GT = 0;
    byte[] dbytes = dest.data;
    int lowPos = 0;

    // Find the opening bracket
    for(; lowPos < dest.length; lowPos++)
    {
      if(dbytes[lowPos] == '[')
      {
        lowPos++;
        rangeFound = true;
        break;
      }
    }

    if(rangeFound)
    {
      for(int i = lowPos; i < dest.length && inRange; i++)
      {
        switch(dbytes[i])
        {
        case '(':
          // A '(' preceded by a backslash is an escaped character inside the string and does not
          // restart it.
          if (dbytes[i - 1] != '\\') lowPos = i + 1; // Set low pos
          break;
        case ')':
        {
          // Encryption
          if(pdfFile.encryption == 1 && numTestPos >= 0)
            PdfEncryption.decryptString(pdfFile, numTestPos, dbytes, lowPos, i -  lowPos);

          String testString = J2C.newStringFromBytes(key, keyLen);
          int tmp = PDFCommon.compareStringLength(dbytes, lowPos, i - lowPos, 
              testString);

          if(GT == 0)
          {
            if(tmp <= 0) // lower limit
              matchCount++;
          } 
          else
          {
            if(tmp >= 0) // upper limit
              matchCount++;
          }

          lowPos = i + 1;
          GT++;
          J2C.pdfFree(testString);
          break;
        }
        default:
          break;
        }

      }
    }

    return matchCount > 2 - 1 ? true : false;
  }

  /**
   * Looks up a named destination through the root's /Names entry, which must be an indirect
   * reference, and its /Dests name tree. Starting at the tree root, it descends while the current
   * node lacks /Names. Each kid is loaded, its /Limits are tested with isKeyInRange, and the
   * current node moves to each kid tried, stopping at the first whose range holds the name. Once a
   * node with /Names is reached, resolveNameTreeEntry searches it. The last parse or resolve
   * result is returned, negative on failure.
   */
  static int findNamedDest(PdfContext pdfFile, byte[] Name, 
      int length) throws IOException
  {
    PDF_KEY NamesDest = pdfparse.newPdfKey();
    PDF_KEY NamesDestsKids = pdfparse.newPdfKey();
    PDF_KEY NamesDestsKid = pdfparse.newPdfKey();
    PDF_KEY NamesDestsNames = pdfparse.newPdfKey();
    PDF_KEY tempKey = pdfparse.newPdfKey();
    int offset = -1;
    int ref    = -1;

    // Simply walk the first tree checking for the offsets
    int parseResult = PDFCommon.parseObject(pdfFile, null, 0, 
        pdfFile.root, "/Names", 
        NamesDest, false, 0);

    if(parseResult >= 0 && NamesDest.type == PDFCommon.KEY_REF)
    {
      GlyphState namesEntry = PdfXrefSection.pdfGetOffset(pdfFile, 
          PDFCommon.parseInt(NamesDest.data, NamesDest.length, 0));
      PDFCommon.pdfClearPdfKey(NamesDest);

      PDFCommon.parseObject(pdfFile, null, 0, namesEntry, "/Dests", 
          NamesDest, false, 0);

      GlyphState rootEntry = PdfXrefSection.pdfGetOffset(pdfFile, 
          PDFCommon.parseInt(NamesDest.data, NamesDest.length, 0));
      parseResult = PDFCommon.parseObject(pdfFile, null, 0, rootEntry, "/Kids", 
          NamesDestsKids, false, 0);
      if(parseResult >= 0 && NamesDestsKids.type == 4)
      {
        // The loop test re-reads /Names on the node just reached, so descent stops at the first
        // level that carries a /Names array.
        for(; offset < 0; offset = PDFCommon.parseObject(pdfFile, null, 0, rootEntry, 
            "/Names", NamesDestsNames, false, 0))
        {
          parseResult = PDFCommon.parseObject(pdfFile, null, 0, rootEntry, "/Kids", 
              NamesDestsKids, false, 0);
          int objLength = 
              PDFCommon.countArrayElements(NamesDestsKids.data, NamesDestsKids.length);

          // find the kid whose limits contain the name
          for(int i = 0; i < objLength; ++i)
          {
            ref = PDFCommon.getArrayReference(NamesDestsKids.data, NamesDestsKids.length, i + 1);
            parseResult = PDFCommon.loadObjectIntoKey(pdfFile, 
                pdfFile.xrefTable, ref, 
                NamesDestsKid);
            if(NamesDestsKid != null)
              parseResult = PDFCommon.parseObject(pdfFile, NamesDestsKid.data, NamesDestsKid.length, 
                  null, "/Limits", 
                  tempKey, true, 0);
            // rootEntry moves to each kid as it is tried, so when no kid matches, the next level
            // starts from the last kid.
            rootEntry = PdfXrefSection.pdfGetOffset(pdfFile, ref);
            if(isKeyInRange(pdfFile, Name, length, tempKey, ref))
            {
              break;
            }
          }
        }

        if(parseResult >= 0)
        {
          parseResult = PDFCommon.resolveNameTreeEntry(pdfFile, Name, length, 
              NamesDestsNames, ref);
        }
      }
    }

    PDFCommon.pdfFreePdfKey(NamesDest);
    PDFCommon.pdfFreePdfKey(NamesDestsKids);
    PDFCommon.pdfFreePdfKey(NamesDestsKid);
    PDFCommon.pdfFreePdfKey(NamesDestsNames);
    PDFCommon.pdfFreePdfKey(tempKey);
    return parseResult;
  }

  /**
   * Reloads the page's annotation list with loadAnnotations, then counts the annotations whose
   * /Subtype gives a false matchesAt result against /Link. getNonLinkAnnot uses the same test, so
   * it accepts instance values from 0 up to this count minus 1.
   */
  static int countNonLinkAnnots(PdfContext pdfFile, 
      PdfXrefEntry page) throws IOException
  {
    int count = 0;
    byte[] obj = null;
    PDF_KEY keyptr = pdfparse.newPdfKey();

    loadAnnotations(pdfFile, page);

    for(int i = 0; i < pdfFile.annotationCount; ++i)
    {
      PDFCommon.loadObjectIntoKey(pdfFile, page, pdfFile.annotationIds[i], 
          keyptr);
      // The object bytes move to obj so keyptr can take the /Subtype value.
      obj = keyptr.data;
      keyptr.data = null;

      // Check Link Annotations
      if(PDFCommon.parseObject(pdfFile, obj, keyptr.length, null, "/Subtype", 
          keyptr, true, 0) >= 0 && 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/Link") == false)
        count++;

      PDFCommon.pdfClearPdfKey(keyptr);
    }

    PDFCommon.pdfFreePdfKey(keyptr);
    return count;
  }

  /**
   * Returns the object number of the annotation at position instance (counting from 0) among those
   * passing the same /Subtype test as countNonLinkAnnots, or -1 when there are fewer. It does not
   * reload the list, so loadAnnotations or countNonLinkAnnots must have run for the page first.
   * Example: with matching ids {7, 12, 19} and instance 1, the result is 12.
   */
  static int getNonLinkAnnot(PdfContext pdfFile, 
      PdfXrefEntry page, int instance) throws IOException
  {
    int count = 0;
    PDF_KEY keyptr = pdfparse.newPdfKey();
    byte[] obj = null;

    for(int i = 0; i < pdfFile.annotationCount; ++i)
    {
      PDFCommon.loadObjectIntoKey(pdfFile, page, pdfFile.annotationIds[i], 
          keyptr);

      obj = keyptr.data;
      keyptr.data = null;

      // Check Link Annotations
      if(PDFCommon.parseObject(pdfFile, obj, keyptr.length, null, "/Subtype", 
          keyptr, true, 0) >= 0 && 
          PDFCommon.matchesAt(keyptr.data, 0, -1, "/Link") == false)
      {
        if(count == instance)
        {
          PDFCommon.pdfFreePdfKey(keyptr);
          return pdfFile.annotationIds[i];
        }

        count++;
      }

      PDFCommon.pdfClearPdfKey(keyptr);
    }

    PDFCommon.pdfFreePdfKey(keyptr);
    return -1;
  }

  /**
   * Reads /Rect of object field as four numbers in file order (corners, not width and height).
   * Returns null when the lookup gives any non-zero result.
   */
  static double[] getAnnotRect(PdfContext pdfFile, 
      PdfXrefEntry page, int field) throws IOException
  {
    double[] rect = null;
    PDF_KEY keyptr = pdfparse.newPdfKey();
    PDF_KEY rectKey = pdfparse.newPdfKey();

    // load Page table entry
    PDFCommon.loadObjectIntoKey(pdfFile, page, field, keyptr);

    // Check Rect
    if(PDFCommon.parseObject(pdfFile, keyptr.data, keyptr.length, null, "/Rect", rectKey, 
        true, 0) == 0)
    {
      rect = J2C.newDoubleArray(4);
      PDFCommon.checkNumberArray(rectKey.data, rectKey.length, 1, rect, 4, 0);
    }

    PDFCommon.pdfFreePdfKey(keyptr);
    PDFCommon.pdfFreePdfKey(rectKey);
    return rect;
  }

  /**
   * Turns an action dictionary into a byte string. A /S of /GoToR returns null. A /D string (type
   * 2) outside a /URI action is resolved through findNamedDest and searchPageTree to "/PageNum n".
   * Otherwise the raw bytes are scanned key by key: /URI returns its text, /S /Named returns the
   * action name, and /D with an array or a string returns a page number. The result is null when
   * nothing applies.
   */
  static byte[] getActionUri(PDF_KEY StartPtr, 
      PdfContext pdfFile) throws IOException
  {
    int      lpIndex = 0;
    boolean  LaunchS = false;
    PDF_KEY objPtr = pdfparse.newPdfKey();
    PDF_KEY testObj = pdfparse.newPdfKey();

    // Check Action Type
    if(PDFCommon.parseObject(pdfFile, StartPtr.data, StartPtr.length, null, "/S", 
        objPtr, true, 0) == 0)
    {
      // remote go-to actions are not followed
      if(PDFCommon.matchesAt(objPtr.data, 0, -1, "/GoToR") == false)
      {
        PDFCommon.pdfFreePdfKey(objPtr);
        PDFCommon.pdfFreePdfKey(testObj);
        return null;
      }
      // LaunchS marks a /URI action, so the /D lookup below is skipped and the byte scan finds the
      // URI.
      if(PDFCommon.matchesAt(objPtr.data, 0, -1, "/URI") == false)
        LaunchS = true;
    }

    // if /D then check destination
    if(PDFCommon.parseObject(pdfFile, StartPtr.data, StartPtr.length, null, "/D", 
        testObj, true, 0) == 0 && testObj.type == 2 && LaunchS == false)
    {
      int offset = findNamedDest(pdfFile, testObj.data, 0);
      if(offset < 0)
      {
        findNamedDest(pdfFile, testObj.data, 0);
        PDFCommon.pdfFreePdfKey(objPtr);
        PDFCommon.pdfFreePdfKey(testObj);
        return null;
      }

      // The page counts as found only when searchPageTree returns a positive result.
      int[] pageNumber = J2C.newIntArray(1);
      pageNumber[0] = 0;
      if(PDFCommon.searchPageTree(pdfFile.root, pdfFile, 
          pdfFile.xrefTable, offset, pageNumber) > 0)
      {
        byte[] URI = J2C.newByteArray(64);
        J2C.printIntString(URI, 0, "/PageNum %d", 0, pageNumber[0]);
        J2C.pdfFree(pageNumber);
        PDFCommon.pdfFreePdfKey(objPtr);
        PDFCommon.pdfFreePdfKey(testObj);
        return URI;
      } 

      J2C.pdfFree(pageNumber);
      PDFCommon.pdfFreePdfKey(objPtr);
      PDFCommon.pdfFreePdfKey(testObj);
      return null;
    }

    for(int idx = 0; idx < StartPtr.length; ++idx)
    {
      if(StartPtr.data[idx] == '/')
      {
        if(PDFCommon.matchesAt(StartPtr.data, idx, -1, "/URI") == false)
        {
          // count how many bytes we need to allocate
          idx += 4;
          // Skips to the opening parenthesis after /URI, then counts bytes up to the closing one.
          // The result is sized lpIndex + 5 for the "/URI " prefix plus the text: "/URI (abc)"
          // gives lpIndex 3 and an 8-byte array.
          while(StartPtr.data[idx] !=  '(')
            ++idx;
          ++idx;
          int foffset = idx;
          while( (StartPtr.data[idx + lpIndex] != ')') &&
                 (lpIndex < StartPtr.length) )
            ++lpIndex;

          byte[] URI = J2C.newByteArray(lpIndex + 5);
          J2C.printStrString(URI, 0, "/URI %s", StartPtr.data, foffset, lpIndex);
          PDFCommon.pdfFreePdfKey(objPtr);
          PDFCommon.pdfFreePdfKey(testObj);
          return URI;
        } 

        // /S is tried only after /URI fails at this slash. A /S that is not /Named lets the scan
        // go on from the position reached.
        if(PDFCommon.matchesAt(StartPtr.data, idx, -1, "/S") == false)
        {
          idx += 2;
          while(StartPtr.data[idx] != '/')
            ++idx;

          if(PDFCommon.matchesAt(StartPtr.data, idx, -1, "/Named") == false)
          {
            // copy the named action
            idx += 6;
            while(StartPtr.data[idx] != '/')
              ++idx;
            ++idx;
            int nameLength;
            // The copied name is nine bytes when it begins with 'F' and eight otherwise, counted
            // from just after its slash.
            if(StartPtr.data[idx] == 'F')
              nameLength = 9;
            else
              nameLength = 8;

            byte[] name = J2C.newByteArray(nameLength);
            J2C.arraycopy(StartPtr.data, idx, name, 0, nameLength);
            PDFCommon.pdfFreePdfKey(objPtr);
            PDFCommon.pdfFreePdfKey(testObj);
            return name;
          }
        }
        else if(PDFCommon.matchesAt(StartPtr.data, idx, -1, "/D") == false)
        {
          // the destination can be a page array or a named destination
          int[] pageNumber = J2C.newIntArray(1);
          idx += 2;
          // For an explicit destination array, the first number is taken as the page object.
          // pageNumber starts at 0 and is returned as whatever searchPageTree leaves in it.
          if(StartPtr.data[idx] == '[')
          {
            byte[] indexText = J2C.newByteArray(64);
            idx++;
            int pageRef = PDFCommon.parseInt(StartPtr.data,
                StartPtr.length, idx);
            pageNumber[0] = 0;

            PDFCommon.searchPageTree(pdfFile.root, pdfFile,
                pdfFile.xrefTable, pageRef, pageNumber);
            J2C.printIntString(indexText, 0, "/PageNum %d", 0, 
                pageNumber[0]);
            PDFCommon.pdfFreePdfKey(objPtr);
            PDFCommon.pdfFreePdfKey(testObj);
            return indexText;
          } 

          if(StartPtr.data[idx] == '(')
          {
            int end;

            // Is a name
            for(end = 0; end < StartPtr.length; ++end)
            {
              // The closing parenthesis is overwritten with 0 for the lookup and restored right
              // after, so StartPtr.data is unchanged on return.
              if(StartPtr.data[idx + end] == ')')
              {
                StartPtr.data[idx + end] = 0;
                break;
              }
            }

            int offset = findNamedDest(pdfFile, StartPtr.data, idx + 1);
            StartPtr.data[idx + end] = ')';

            pageNumber[0] = 0;
            if(PDFCommon.searchPageTree(pdfFile.root, pdfFile,
                pdfFile.xrefTable, offset, pageNumber) > 0)
            {
              byte[] destination = J2C.newByteArray(64);
              J2C.printIntString(destination, 0, "/PageNum %d", 0,
                  pageNumber[0]);
              PDFCommon.pdfFreePdfKey(objPtr);
              PDFCommon.pdfFreePdfKey(testObj);
              return destination;
            }

            PDFCommon.pdfFreePdfKey(objPtr);
            PDFCommon.pdfFreePdfKey(testObj);
            return null;
          }

          // A /D value that is neither an array nor a string ends the scan, and the result is
          // null.
          break;
        }
      }
    }

    PDFCommon.pdfFreePdfKey(objPtr);
    PDFCommon.pdfFreePdfKey(testObj);
    return null; 
  }

  /**
   * Resolves link annotation idx to a destination string, with its length in retLen[0]. An /A
   * action goes through getActionUri, and the result is also stored in pdfFile.linkDestination; a
   * null result leaves retLen unchanged. A /Dest is resolved through findNamedDest and
   * searchPageTree to "/PageNumDest n", using the page number plus one. Anything else yields null
   * and length 0.
   */
  static byte[] getLinkDestination(PdfContext pdfFile,
      PdfXrefEntry page, int idx, int[] retLen) throws IOException
  {
    PDF_KEY keyptr = pdfparse.newPdfKey();
    PDF_KEY destptr = pdfparse.newPdfKey(); 
    PDFCommon.loadObjectIntoKey(pdfFile, page, idx, keyptr);
    byte[] obj = keyptr.data;
    keyptr.data = null;
    int length = keyptr.length;

    // Check for an Action
    if(PDFCommon.parseObject(pdfFile, obj, length, null, "/A", destptr, 
        true, 0) >= 0)
    {
      pdfFile.linkDestination = getActionUri(destptr, pdfFile);
      if(pdfFile.linkDestination != null)
        retLen[0] = J2C.strlen(pdfFile.linkDestination);

      PDFCommon.pdfFreePdfKey(keyptr);
      PDFCommon.pdfFreePdfKey(destptr);
      return pdfFile.linkDestination;
    }

    // Check for a Destination
    if(PDFCommon.parseObject(pdfFile, obj, length, null, "/Dest", destptr, 
        true, 0) >= 0)
    {
      int offset = findNamedDest(pdfFile, destptr.data, 0);
      int[] pageNumber = new int[1];
      pageNumber[0] = 0;

      // Any searchPageTree result other than -21 is taken as found here.
      if(PDFCommon.searchPageTree(pdfFile.root, pdfFile,
          pdfFile.xrefTable, offset, pageNumber) != -21)
      {
        PDFCommon.pdfFreePdfKey(keyptr);
        PDFCommon.pdfFreePdfKey(destptr);
        byte[] tmp = J2C.newByteArray(64);
        J2C.printIntString(tmp, 0, "/PageNumDest %d", 0, pageNumber[0] + 1);
        retLen[0] = J2C.strlen(tmp);
        return tmp;
      }
    }

    PDFCommon.pdfFreePdfKey(keyptr);
    PDFCommon.pdfFreePdfKey(destptr);
    retLen[0] = 0;
    return null; 
  }

  /**
   * Builds a stream chain that paints an appearance inside the annotation rectangle. The chain is
   * a "q ... cm" prefix with the fitted matrix, then either the stream of object objno (when text
   * is null) or the given text chain, then " Q ". For a stream, /BBox is required (otherwise null
   * is returned), and /Matrix defaults to identity. The returned head owns the chain;
   * processAnnotation joins it with joinStringChain and discards it with discardStreamContents.
   */
  static final PdfStreamContents buildAppearance(PdfContext pdfFile, 
      PdfXrefEntry page,
      int objno, 
      PdfStreamContents text, double[] Rectangle, int rotation) throws IOException
  {
    // Wraps the appearance stream in a transform that maps its bounding
    // box onto the annotation rectangle.
    // h, y: origin of the transformed box; w, x: its width and height
    double x, y, w, h;
    PDF_KEY readPointer = pdfparse.newPdfKey();
    PdfStreamContents beginAppearance = pdfparse.newPdfStreamContents();
    pdfparse.resetStreamContents(beginAppearance);
    double rwidth = Rectangle[2] - Rectangle[0];
    double rheight = Rectangle[3] - Rectangle[1];
    double[] matrix = J2C.newDoubleArray(6);
    double hs;
    double ws;
    double lxh;
    double hxh;
    double lyh;
    double hyh;
    double[] bbox = null;

    if(text == null)
    {
      if(PDFCommon.parseObject(pdfFile, null, 0, PDFCommon.getObject(pdfFile, objno), "/BBox", readPointer, true, 0) < 0)
      {
        PDFCommon.pdfFreePdfKey(readPointer);
        J2C.pdfFree(matrix);
        J2C.pdfFree(beginAppearance);
        return null;
      }
      bbox = PDFCommon.pdfGetRect(pdfFile, readPointer.data, readPointer.length);

      J2C.pdfFree(readPointer.data);
      readPointer.data = null;

      // Must account for the Matrix Transformation
      if(PDFCommon.parseObject(pdfFile, null, 0, PDFCommon.getObject(pdfFile, objno), "/Matrix", readPointer, true, 0) < 0)
      {
        matrix[0] = 1;
        matrix[1] = 0;
        matrix[2] = 0;
        matrix[3] = 1;
        matrix[4] = 0;
        matrix[5] = 0;
      } 
      else
        PDFCommon.checkNumberArray(readPointer.data, readPointer.length, 1, matrix, 6, 0);

      // The bbox corners are pushed through the matrix's linear part, with translation ignored.
      // Each axis then takes the smaller end as its origin and the span as its size. Example: bbox
      // [0 0 100 50] with identity gives h 0, w 100, y 0, x 50.
      lxh = bbox[0] * matrix[0] + bbox[1] * matrix[2];
      lyh = bbox[1] * matrix[3] + bbox[0] * matrix[1];
      hxh = bbox[2] * matrix[0] + bbox[3] * matrix[2];
      hyh = bbox[3] * matrix[3] + bbox[2] * matrix[1];

      if(lxh < hxh) // increasing
      {
        h = lxh;
        w = hxh - lxh;
      } else
      {
        h = hxh;
        w = lxh - hxh;
      }

      if(lyh < hyh) // increasing
      {
        y = lyh;
        x = hyh - lyh;
      } 
      else
      {
        y = hyh;
        x = lyh - hyh;
      }

      // When both matrix[0] and matrix[1] are non-zero, the other corner pair is also tried. The
      // larger span on each axis is kept, with its origin taken from that pair's high end.
      if(matrix[0] != 0 && matrix[1] != 0)  // 90 or 270
      {
        lxh = bbox[0] * matrix[0] + bbox[3] * matrix[2];
        lyh = bbox[3] * matrix[3] + bbox[0] * matrix[1];
        hxh = bbox[2] * matrix[0] + bbox[1] * matrix[2];
        hyh = bbox[1] * matrix[3] + bbox[2] * matrix[1];

        if(lxh < hxh) // increasing
          ws = hxh - lxh;
        else
          ws = lxh - hxh;

        if(lyh < hyh) // increasing
          hs = hyh - lyh;
        else
          hs = lyh - hyh;

        if(ws > w)
        {
          h = hxh;
          w = ws;
        }

        if(hs > x)
        {
          y = hyh;
          x = hs;
        }
      }
    } 
    else
    {
      // Text chains use identity with the rectangle's own size, which gives scale factors of 1 and
      // a translation to the rectangle's lower-left corner.
      matrix[0] = 1.0;
      matrix[1] = 0.0;
      matrix[2] = 0.0;
      matrix[3] = 1.0;
      matrix[4] = 0.0;
      matrix[5] = 0.0;
      w = rwidth;
      x = rheight;
      h = 0.0;
      y = 0.0;
    }

    // Scale and translate so the item is painted in the rectangle
    double[] newMatrix = J2C.newDoubleArray(6);

    newMatrix[3] = 1;
    newMatrix[0] = 1;

    // Example: rect [10 20 210 120] with bbox [0 0 100 50] and identity gives wscale 2 and yscale
    // 2, so the prefix is "q 2.000 0.000 0.000 2.000 10.000 20.000 cm ".
    double wscale = rwidth / w;
    double yscale = rheight / x;

    // When the horizontal scale is within 0.001 of matrix[0], both scales are reset to 1, so a
    // stream already sized for the rectangle is not rescaled.
    if(Math.abs(wscale - matrix[0]) < 0.001)  // Within .1%
    {
      yscale = 1;
      wscale = 1;
    }

    newMatrix[0] = matrix[0] * wscale;
    newMatrix[1] = matrix[1] * yscale;
    newMatrix[2] = matrix[2] * wscale;
    newMatrix[3] = matrix[3] * yscale;

    newMatrix[4] = Rectangle[0] - (h * wscale);
    newMatrix[5] = Rectangle[1] - (y * yscale);
    // Locale.ROOT keeps '.' as the decimal separator whatever the default locale is, as content
    // streams require.
    String newscale = 
        String.format(Locale.ROOT, "q %3.3f %3.3f %3.3f %3.3f %3.3f %3.3f cm ", 
        newMatrix[0], newMatrix[1], newMatrix[2], 
        newMatrix[3], newMatrix[4], newMatrix[5]);
    // clip to the bounding box
    if(bbox != null)
    {
      newscale = newscale + 
          String.format(Locale.ROOT, "%3.3f %3.3f %3.3f %3.3f re W* \"", 
          bbox[0], bbox[1], bbox[2], bbox[3]);
    }

    // The text here is all ASCII, so the String length equals the byte count from getBytes.
    beginAppearance.data = newscale.getBytes();
    beginAppearance.length = newscale.length();

    J2C.pdfFree(matrix);
    J2C.pdfFree(newMatrix);

    PdfStreamContents cache;

    if(text == null)
    {
      cache = beginAppearance.next = pdfparse.newPdfStreamContents();
      pdfparse.resetStreamContents(cache);
      int[] status = J2C.newIntArray(1);
      int[] loaded = J2C.newIntArray(1);
      cache.data = PDFCommon.loadStreamBytes(pdfFile, objno, null, status, loaded);
      cache.length = loaded[0];

      // Trim any trailing whitespace
      int idx = cache.length - 1;
      if(idx > 0)
      {
        while(cache.data[idx] < 32 && idx > 0)
        {
          idx--;
          cache.length--;
        }
      }
    } 
    else
    {
      cache = text;
      beginAppearance.next = cache;
    }

    // The restore node is linked directly after cache, so a text chain passed in is expected to be
    // a single node.
    PdfStreamContents restore = cache.next = pdfparse.newPdfStreamContents();
    pdfparse.resetStreamContents(restore);

    // Append Restore
    restore.data = J2C.newByteArray(4);
    restore.length = 0;
    restore.length += J2C.printString(restore.data, restore.length, " Q ", 0);

    PDFCommon.pdfFreePdfKey(readPointer);
    return beginAppearance;
  }

  /**
   * Returns the object number of the /N appearance. When /N is a dictionary, it takes the first
   * state: it skips past "<<" and whitespace, measures the first name up to the next delimiter,
   * and looks that name up. Example: "<< /Off 5 0 R /Yes 6 0 R >>" picks /Off and returns 5. A
   * name shorter than two bytes gives -1, and a result that is not a reference gives 0.
   */
  static int getAppearanceRef(PdfContext pdfFile, 
      byte[] xref, int length) throws IOException
  {
    PDF_KEY startptr = pdfparse.newPdfKey();
    int offset = 0;

    PDFCommon.parseObject(pdfFile, xref, length, null, "/N", startptr, false, 0);
    if(startptr.type == 5)
    {
      byte[] dict = startptr.data;
      int dictLength = startptr.length;

      int start = PDFCommon.skipWhitespace(dict, dictLength, 2); // Initial skip
      int comp = PDFCommon.findNextDelimiter(dict, dictLength, start + 1) - start;

      if(comp < 2)
      {
        PDFCommon.pdfFreePdfKey(startptr);
        return -1;
      }

      // use the first state in the dictionary
      String idx = J2C.newStringCount(dict, start, comp);
      PDFCommon.parseObject(pdfFile, dict, dictLength, null, idx, startptr, false, 0);
      J2C.pdfFree(idx);
    }

    if(startptr.type == PDFCommon.KEY_REF)
      offset = PDFCommon.parseInt(startptr.data, startptr.length, 0);

    PDFCommon.pdfFreePdfKey(startptr);
    return offset;
  }

  /**
   * Looks up stage (such as /N) in the /AP bytes. When that value is a dictionary, the entry named
   * appstate is taken from it, and a reference result is parsed to its object number. With
   * appstate set, stage is looked up again with references resolved, and appstate is looked up
   * within it using the object at that number as context; a reference found there replaces the
   * number. Returns 0 when nothing resolves.
   */
  static int getAppearanceRefByState(PdfContext pdfFile, byte[] xref, int length, 
      String stage, String appstate) throws IOException
  {
    PDF_KEY startptr = pdfparse.newPdfKey();
    int offset = 0;

    PDFCommon.parseObject(pdfFile, xref, length, null, stage, startptr, false, 0);
    if(startptr.type == 5)
    {
      byte[] dict = startptr.data;
      startptr.data = null;

      PDFCommon.parseObject(pdfFile, dict, startptr.length, null, appstate, startptr, false, 0);
      J2C.pdfFree(dict);
    }

    // Check Reference
    if(startptr.type == PDFCommon.KEY_REF)
    {
      offset = PDFCommon.parseInt(startptr.data, startptr.length, 0);
      if(appstate != null)
      {
        GlyphState oldRef = PdfXrefSection.pdfGetOffset(pdfFile, offset);
        PDF_KEY seek = pdfparse.newPdfKey();
        PDF_KEY seek1 = pdfparse.newPdfKey();
        if(PDFCommon.parseObject(pdfFile, xref, length, null, stage, seek, true, 0) >= 0 && 
            PDFCommon.parseObject(pdfFile, seek.data, seek.length, oldRef, appstate, seek1, false, 0) >= 0 && 
            seek1.type == PDFCommon.KEY_REF)
          offset = PDFCommon.parseInt(seek1.data, seek1.length, 0);
        if(oldRef != null)
          oldRef.next();
        PDFCommon.pdfFreePdfKey(seek1);
        PDFCommon.pdfFreePdfKey(seek);
      }
    }

    PDFCommon.pdfFreePdfKey(startptr);
    return offset;
  }

  /**
   * Builds a one-node content stream, in an 8192-byte buffer, that shows a field's value inside
   * its rectangle. Font and colour come from /DA. Without /DA they come from the first
   * non-embedded font slot that has a name, at size 10 with black fill. The text is taken from /V,
   * then the parent's /V, then /Contents. With no usable font, or no text, the stream returned has
   * length 0. objNum supplies the key for decrypting strings.
   */
  static final PdfStreamContents buildTextAppearance(PdfContext pdfFile, 
      byte[] xref, 
      int length, 
      double[] rectangle, int objNum) throws IOException
  {
    int i = 0;
    int freeTextLength = 0, trailing;
    String FontSpec = null;

    // Build a text appearance stream from the field value
    PdfStreamContents appearance = pdfparse.newPdfStreamContents();
    pdfparse.resetStreamContents(appearance);
    PDF_KEY vKey  = pdfparse.newPdfKey();

    appearance.length = 8192;
    appearance.data = J2C.newByteArray(appearance.length);

    PDF_KEY daKey = pdfparse.newPdfKey();
    if(PDFCommon.parseObject(pdfFile, xref, length, null, "/DA", daKey, true, 0) != 0)
    {
      PDFCommon.pdfFreePdfKey(daKey);
      daKey = null;

      // no DA - use the default font
      i = 0;
      // The font slot array must end with a null entry. Embedded fonts are passed over, so the
      // default is a font referred to only by name.
      while(pdfFile.fontSlots[i] != null)
      {
        PdfDictContext fontDict = pdfFile.fontSlots[i];
        if(fontDict.embedded)
        {
          i++;
          continue;
        }
        if(fontDict.nameBuffer != null)
        {
          FontSpec = J2C.newStringCount(fontDict.nameBuffer, 0, J2C.strlen(fontDict.nameBuffer));
          break;
        }
        i++;
      }
    }

    // decodeStringValue turns a string /DA into plain bytes before it is copied into the stream.
    if(daKey != null)
      decodeStringValue(pdfFile, objNum, daKey);

    if(daKey == null && FontSpec == null)
    {
      appearance.length = freeTextLength;
      PDFCommon.pdfFreePdfKey(vKey);
      return appearance;
    }

    // If is displayable - display the value
    int vLoaded = PDFCommon.parseObject(pdfFile, xref, length, null, "/V", vKey, true, 0);
    if(vLoaded >= 0)
    {
      // skip JavaScript values
      if(vKey.length > 4 && vKey.data[0] == '<' && vKey.data[1] == '<' &&
          vKey.data[2] == '/' && vKey.data[3] == 'J' && vKey.data[4] == 'S')
        vLoaded = -1;
      if(vKey.length == 0 || vKey.length > 8192)
        vLoaded = -1;
    }
    else
    {
      // Without its own /V, the value is inherited from /Parent, and a /Parent of type 7 is
      // treated as unusable. When the parent's /V is not a string (type 2), it is read again with
      // the last argument set to 1.
      vLoaded = PDFCommon.parseObject(pdfFile, xref, length, null, "/Parent", vKey, true, 0);
      if(vLoaded == 0)
      {
        if(vKey.type != 7)
        {
          byte[] parent = vKey.data;
          int parentLength = vKey.length;
          vKey.data = null;

          vLoaded = PDFCommon.parseObject(pdfFile, parent, parentLength, null, "/V", vKey, true, 0);
          if(vLoaded == 0 && vKey.type != 2)
            vLoaded = PDFCommon.parseObject(pdfFile, parent, parentLength, null, "/V", vKey, true, 1);
          J2C.pdfFree(parent);
        }
        else
        {
          PDFCommon.pdfClearPdfKey(vKey);
          vLoaded = -1;
        }
      }
    }

    if(vLoaded < 0)
      vLoaded = PDFCommon.parseObject(pdfFile, xref, length, null, "/Contents", vKey, true, 0);
    if(vLoaded >= 0)
    {
      decodeStringValue(pdfFile, objNum, vKey);
      double fontsize = 10.0;

      freeTextLength += 
          J2C.printString(appearance.data, freeTextLength, " Q Q Q Q Q ", 0);

      freeTextLength += J2C.printString(appearance.data, freeTextLength, " q ", 0);

      freeTextLength += J2C.printString(appearance.data, freeTextLength, " BT ", 0);

      // A /DA string is copied verbatim, so its own font, size and colour operators apply. The
      // fallback branch writes the font, the default size and black fill itself.
      if(daKey != null)
      {
        String DA = J2C.newStringCount(daKey.data, 0, daKey.length);
        freeTextLength += J2C.printString(appearance.data, freeTextLength, DA, 0);

        // find the font size: the token before Tf
        int startptr = PDFCommon.skipToNextToken(daKey.data, daKey.length, 0);
        trailing = PDFCommon.skipToNextToken(daKey.data, daKey.length, startptr);
        while(trailing != -1 && trailing < daKey.length)
        {
          if( daKey.data[trailing] == 'T' && daKey.data[trailing + 1] == 'f' )
            break;
          startptr = trailing;
          trailing = PDFCommon.skipToNextToken(daKey.data, daKey.length, startptr);
        }

        if(trailing != -1 && trailing < daKey.length)
        {
          fontsize = PDFCommon.parseInt(daKey.data, daKey.length, startptr);
          if(fontsize == 0)
            fontsize = (int)((rectangle[3] - rectangle[1]) / 3);
        }

        PDFCommon.pdfFreePdfKey(daKey);
        J2C.pdfFree(DA);
        daKey = null;
      }
      else
      {
        freeTextLength += 
            J2C.printString(appearance.data, freeTextLength, FontSpec, 0);
        freeTextLength += J2C.printString(appearance.data, freeTextLength, " ", 0);

        // Write Font Size
        freeTextLength += 
            J2C.printDouble(appearance.data, freeTextLength, (int)fontsize);
        freeTextLength += J2C.printString(appearance.data, freeTextLength, " Tf  ", 0);

        // Black Fill Colour
        freeTextLength += J2C.printString(appearance.data, freeTextLength, " 0 g ", 0);
      }

      // "1 0 0 1 x y cm" moves the origin to the rectangle's left edge, one font size below its
      // top (the larger of the two y values). TL sets the line spacing to the size plus 5.
      // Example: rect [0 0 200 40] with size 12 gives x 0, y 28 and TL 17.
      freeTextLength += J2C.printString(appearance.data, freeTextLength, " 1 0 0 1 ", 0);

      freeTextLength += J2C.printDouble(appearance.data, freeTextLength, rectangle[0]);
      freeTextLength += J2C.printString(appearance.data, freeTextLength, " ", 0);
      freeTextLength += J2C.printDouble(appearance.data, freeTextLength, 
          (rectangle[3] > rectangle[1] ? rectangle[3] : rectangle[1]) - fontsize);
      freeTextLength += J2C.printString(appearance.data, freeTextLength, " cm ", 0);
      freeTextLength += J2C.printDouble(appearance.data, freeTextLength, (int)fontsize + 5);
      freeTextLength += J2C.printString(appearance.data, freeTextLength, " TL ", 0);
      freeTextLength += J2C.printString(appearance.data, freeTextLength, " 0 0 Td ", 0);
      freeTextLength += J2C.printString(appearance.data, freeTextLength, " (", 0);

      // A value starting with 0xFE is treated as UTF-16BE with a byte-order mark, and the low byte
      // of each two-byte unit after the mark is kept in place. Example: FE FF 00 41 00 42 becomes
      // 41 42, and trailing is 2.
      if(vKey.data[0] == (byte)0xfe)   // Big Endian
      {
        // strip (0xfe/0xff and \0's)
        trailing = 0;
        for(i = 3; i < vKey.length; i+=2)
          vKey.data[trailing++] = vKey.data[i];
      }
      else
        trailing = vKey.length;

      int P = freeTextLength;

      // A carriage return (13) ends the current shown string and starts a new line with T*. A line
      // is also broken once more than 140 bytes have been written since the last break.
      for(i = 0; i < trailing; ++i)
      {
        if(vKey.data[i] == 13)
        {
          freeTextLength += J2C.printString(appearance.data, freeTextLength, ") Tj T* (", 0);
          P = freeTextLength;
          continue;
        }

        appearance.data[freeTextLength++] = vKey.data[i];

        // Break long lines
        if(freeTextLength - P > 140)
        {
          freeTextLength += J2C.printString(appearance.data, freeTextLength, ") Tj T* (", 0);
          P = freeTextLength;
        }
      }

      freeTextLength += J2C.printString(appearance.data, freeTextLength, ") Tj ", 0);
      freeTextLength += J2C.printString(appearance.data, freeTextLength, " ET ", 0);

      freeTextLength += J2C.printString(appearance.data, freeTextLength, " Q ", 0);
    }

    appearance.length = freeTextLength;
    if(daKey != null)
      PDFCommon.pdfFreePdfKey(daKey);
    PDFCommon.pdfFreePdfKey(vKey);
    J2C.pdfFree(FontSpec);
    return appearance;
  }

  /**
   * With neither stage nor appstate, the first /N state wins. With appstate, only /N is tried.
   * With only stage, /N, /D and /R are tried in that order until one gives a non-zero object
   * number, so a stage missing under /N but present under /D returns the /D reference.
   */
  static int getAppearanceRefOrDefault(PdfContext pdfFile, byte[] xref, 
      int length, String stage, String appstate) throws IOException
  {
    int seq = 0;

    if(stage == null && appstate == null)
      seq = getAppearanceRef(pdfFile, xref, length);
    else
    {
      if(appstate != null)
        seq = getAppearanceRefByState( pdfFile, xref, length, "/N", appstate);
      else
      {
        seq = getAppearanceRefByState( pdfFile, xref, length, "/N", stage);
        if(seq == 0)
          seq = getAppearanceRefByState( pdfFile, xref, length, "/D", stage);
        if(seq == 0)
          seq = getAppearanceRefByState( pdfFile, xref, length, "/R", stage);
      }
    }

    return seq;
  }

  // Utilities

  // a string value as parseObject gives it, "(...)" or "<...>", replaced by the bytes it stands for
  // (0-terminated), decrypted with the key of its object objNum when the file is encrypted (strings
  // inside object streams are not); other values stay as they are
  static void decodeStringValue(PdfContext pdfFile, int objNum, PDF_KEY key) throws IOException
  {
    // The decoded buffer has one byte more than the raw value, so a terminating 0 always fits. A
    // non-negative decrypt result replaces the length and is terminated there; otherwise the
    // decoded length stands.
    if(key.type != PDFCommon.KEY_STRING)
      return;
    byte[] text = J2C.newByteArray(key.length + 1);
    key.length = PDFCommon.decodeStringAt(key.data, key.length, 0, text, key.length, 0);
    key.data = text;
    GlyphState obj = pdfFile.encryption != 0 ? PDFCommon.getObject(pdfFile, objNum) : null;
    int n = (obj != null && !obj.alloc) ? PdfEncryption.decrypt(pdfFile, objNum, text, 0, key.length) : -1;
    if(n >= 0)
      text[key.length = n] = 0;
  }

  // room for n more operations in graphicObjects after graphicIndex
  static void ensureGraphicObjects(PdfContext pdfFile, int n)
  {
    // Grows the array to at least graphicIndex + n + 1 slots, doubling the current size or
    // starting at 256 when there is none. Existing entries are copied into the new array. Example:
    // index 300, n 5 and 256 slots need 306, so the array grows to 512.
    GraphicObject[] ops = pdfFile.graphicObjects;
    int need = pdfFile.graphicIndex + n + 1;
    if(ops == null || ops.length < need)
    {
      GraphicObject[] grown = pdfparse.newGraphicObjectArray(Math.max(need, ops == null ? 256 : ops.length * 2));
      if(ops != null)
        System.arraycopy(ops, 0, grown, 0, ops.length);
      pdfFile.graphicObjects = grown;
    }
  }

  // builds the operations of a content (resources res) and appends them after graphicIndex;
  // returns the new graphicIndex
  static int appendGraphicObjects(PdfContext pdfFile, byte[] data, int length, 
      GlyphState res) throws IOException
  {
    // The operations are built into a new array and copied in starting at graphicIndex, so
    // whatever sits in that slot is replaced. pdfFile.graphicIndex itself is not changed, and the
    // caller must store the returned index: index 40 with 12 built operations returns 52.
    int[] count = J2C.newIntArray(1);
    GraphicObject[] ops = PDFCommon.buildGraphicObjects(pdfFile, data, length, res, count, 0);
    ensureGraphicObjects(pdfFile, count[0]);
    System.arraycopy(ops, 0, pdfFile.graphicObjects, pdfFile.graphicIndex, count[0]);
    return pdfFile.graphicIndex + count[0];
  }
  /**
   * Scans only the first length entries, which may be fewer than array.length; a length of 0 gives
   * false.
   */
  static boolean containsInt( int[] array, int length, int lookFor)
  {
    for(int i = 0; i < length; ++i)
      if(array[i] == lookFor)
        return true;

    return false;
  }

  /**
   * Sizes the output by countArrayElements and fills it with getArrayReference at positions
   * counted from 1. The count is also returned through outLength[0].
   */
  static int[] readIntArray( PdfContext pdfFile, PdfXrefEntry page,
      byte[] txtArray, int len, int[] outLength)
  {
    outLength[0] = PDFCommon.countArrayElements(txtArray, len);
    int[] output = J2C.newIntArray(outLength[0]);

    for(int i = 0; i < outLength[0]; ++i)
    {
      output[i] = PDFCommon.getArrayReference(txtArray, len, i + 1);
    }

    return output;
  }
}
