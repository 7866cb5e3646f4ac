package com.quanelix.pdf;

import Snow.RECT_INFO;
import Snow.SnbdFileio;

import java.io.Serializable;

/**
 * The document and page context of the parser: the open file, its cross reference data, and the
 * page that was found (boxes, rotation, content and resources).
 * Every non-transient field must hold null or a Serializable object. Otherwise, writing this
 * context throws NotSerializableException.
 */
class PdfContext implements Serializable
{
    /**
     * Transient, so a deserialized context has a null input until one is assigned again.
     */
    transient SnbdFileio input;
    int inputPosition;
    byte[] readBuffer;
    byte[] headerBuffer;
    int headerOffset;
    int startXrefOffset;
    // added to every offset read from the xref data (bytes before the "%PDF-" header)
    int baseOffset;

    // cross reference data: the sections read from the file, or after a rebuild one offset per object
    PdfXrefSection xrefSections;
    int[] offsetTable;
    GlyphState trailer;
    GlyphState xrefEntry;
    int objectCount;
    byte[] xrefBuffer;
    byte[] xrefStreamBuffer;
    Object xrefTable;

    // cached object streams (PdfXrefSection.findCachedObject)
    byte[][] streamData;
    int[] objNums;
    int[] dataOffsets;
    int[] firstOffsets;
    int[] entryCounts;

    Object objectCache;
    Object streamCache;
    Object fontCache;
    GlyphState firstObject;
    GlyphState streamObject;
    GlyphState currentObject;
    int currentObjectLength;
    int generation;
    int flagsValue;
    int parseDepth;

    // the page
    int pageIndex;
    int pageCount;
    RECT_INFO mediaBox;
    RECT_INFO cropBox;
    int rotation;
    double pageScaleX;
    double pageScaleY;
    PdfStreamContents contents;
    GlyphState resources;
    GlyphState pageObject;
    Object embeddedImage;
    // the renderer state drawing this page (FontFactory); not serialized
    transient GraphicsState activeState;

    // caller settings and results
    boolean extractingText;
    int pdfFlags;
    int probeResult;
    byte[] linkDestination;

    // lists held while a page is drawn or rewritten
    PdfContext[] pages;
    Object pageList;
    int pageListCount;
    Object objectList;
    int streamCount;
    Object streamList;
    int fontCount;
    Object fontList;
    PdfDictContext[] fontSlots;
    GraphicObject[] graphicObjects;
    // in redaction mode, the form XObject content streams the page draws (linked by next)
    PdfStreamContents xobjectStreams;
    Object imageList;
    Object patternList;
    Object colorSpaceList;
    Object extGStateList;
    int resourceCount;

    // the standard security handler's state, set by PdfEncryption.authenticate: encrypted (1), /R, the
    // file key and its length, the /AESV2 crypt filter and permission bit 4
    int encryption;
    int encryptionRevision;
    byte[] encryptKey;
    int encryptKeyLen;
    boolean useAes;
    boolean modifyAllowed;

    // document and page objects that writePDF reads back when it copies pages (filled by writePDF)
    GlyphState root;                 // the catalog (trailer /Root)
    int catalogObjectNumber;         // object number of the catalog
    int pagesObjectNumber;           // object number of the root /Pages node
    int pageObjectNumber;            // object number of the page found (pageObject)
    int infoObjectNumber;            // trailer /Info, 0 when none
    int metadataObjectNumber;        // catalog /Metadata, 0 when none
    RECT_INFO trimBox;               // page boxes beside mediaBox/cropBox; width 0 when the page has none
    RECT_INFO bleedBox;
    RECT_INFO artBox;
    int annotationCount;             // the page's /Annots references
    int[] annotationIds;
    int sharedObjectCount;           // objects the pages of a merge share
    int[] sharedObjects;
    int streamMode;                  // 1: streams are copied decoded (re-compressed), 0: copied as they are
    int lookupMode;                  // flags handed to parseObject by writePDF.writeInfo
    int writeMode;                   // 1: single-page merge rooted at the /Pages node

    // the AcroForm pass (PdfForms.processAcroFormFields): the operations built for the fields after the
    // page's own (graphicObjects, graphicIndex of them), the AcroForm's /Fields references, the
    // AcroForm dictionary (its /XFA), set when a field has no appearance stream, and the form field
    // list stream whose bytes the tooltip lookup searches
    int graphicIndex;
    int[] fieldRefs;
    int fieldCount;
    GlyphState xfaRoot;
    boolean needsAppearance;
    GlyphState fieldContext;
    byte[] cachedAppearance;
    int cachedAppearanceLength;
}
