/*
 * Groups the per-document state in one object: file access through SnbdFileio, a raster image,
 * stream and buffer positions, view settings, arrays of this package's holder types and the
 * sheet-walk counters. It has no methods, so other code fills the fields and reads them directly.
 */
package com.quanelix.office;

import Snow.SnbdFileio;
import Snow.Snowbnd;

class DocumentContext
{
  boolean open;

  int pageIndex;

  SnbdFileio fileIo;

  Snowbnd rasterImage;

  int streamSector;

  int streamSize;

  int sectorOffset;

  byte fillByte;

  int bufferStart;

  int bufferPos;

  int zoomValue;

  int rotation;

  int resolution;

  byte[] headerBytes;

  byte[] bodyBytes;

  byte[] tailBytes;

  /**
   * Set explicitly to null and left that way until something assigns it, so readers must check it
   * first.
   */
  int[] pageMap = null;
  int bufferSize;
  int countS;
  int countT;
  int countU;
  int countV;
  int countW;
  /**
   * The object arrays from here on have no initializer, so each stays null until other code
   * allocates it.
   */
  PageLayout2[] frames;
  Block3[] rowsInfo;
  RenderState3 mainInfo;
  TableInfo extInfo;
  FontInfo[] fontsInfo;
  Chunk2[] imagesInfo;
  XfEntry[] linesInfo;
  Mark[] shapesInfo;
  Data[] textInfo;
  ImageBlock[] blockInfo;
  SizeInfo sizeInfo;
  Bounds[] boundsInfo;
  Counts[] namesInfo;
  DefaultPalette layoutInfo;
  int[] tabStops;
  byte[] rawBytes;
  LayoutInfo flagsA;
  LayoutInfo flagsB;
  LayoutInfo flagsC;
  int sizeA;
  int sizeB;
  Margins2 tableInfo;
  int offsetA;
  int offsetB;
  boolean isOpen;
  boolean isReady;
  boolean debug = false;
  /**
   * Substream walk: sheetIndex counts worksheet BOFs (-1 in the globals), sheetCount the
   * BOUNDSHEET records (kept in blockInfo).
   */
  int sheetIndex;
  int sheetCount;
  /**
   * Fallback column width in pixels, from STANDARDWIDTH.
   */
  int defaultColumnWidth;
  /**
   * 256 entries, allocated with the other buffers.
   */
  ColumnEntry[] columns;
  boolean indexSeen;
  boolean headerDone;
  boolean footerDone;
  Mark currentObject;
  int pendingIndex;
  int pendingObjects;
  int imageIndex;
  int substreamStart;
  int drawingOffset;
  int globalsFlag;
  int recordState;
  int currX0;
  int[] externalReferences;
  int externalReferenceCount;
}
