/*
 * Holds a large set of counters, lookup tables, coefficient and sample arrays, and then the
 * table-cell, line and row fields described by its own comments. Its arrays are allocated by field
 * initializers, and so are palette, bitReader, mcuState, bounds, frame and frameSpec, so none of
 * these is null on a fresh instance. The elements of huffTables, components, patterns, blocks and
 * cellInfo start null. Its one method, copy, builds an independent snapshot, apart from the
 * references it shares as noted on those fields.
 */
package com.quanelix.office;

import java.awt.TexturePaint;

class DecodeState
{
  boolean flagC;
  boolean flagD;
  int widthCode;
  byte modeByte;
  byte subMode;
  int bitCount;
  int blockCount;
  byte flagA;
  byte flagB;
  int rowCount;
  int colCount;
  short scale;
  int stride;
  int offsetA;
  int offsetB;
  byte depthByte;
  byte typeByte;
  /**
   * Not duplicated by copy: the copy points at this same Span, so a change to its start or end
   * shows through both states.
   */
  Span palette = new Span();
  int limit;
  short tableSize;
  /**
   * Has 65 entries, one more than the other tables; copy clones whatever length the array has.
   */
  short[] codeTable = new short[65];

  /**
   * 64 references, null until filled; copy clones the array but not the ColorInfo objects, so both
   * states share any entry that is set.
   */
  ColorInfo[] huffTables = new ColorInfo[64];
  short[] lengthTable = new short[64];
  byte hMode;
  byte vMode;
  /**
   * Six slots, matching dcPred; copy clones the array shallowly, so the IntPair objects are
   * shared.
   */
  IntPair[] components = new IntPair[6];
  int[] dcPred = new int[6];
  int[] coefA = new int[64];
  int[] coefB = new int[64];
  int[] coefC = new int[64];
  boolean[] coded = new boolean[64];
  /**
   * Cloned shallowly by copy, so the TexturePaint entries are shared.
   */
  TexturePaint[] patterns = new TexturePaint[64];

  /**
   * The only object array whose elements copy duplicates one by one, through Position2.copy; null
   * slots stay null in the copy.
   */
  Position2[] blocks = new Position2[64];

  /**
   * copy duplicates this one through clone(), cast back to GraphicsState, while frame and
   * frameSpec go through copy().
   */
  GraphicsState bitReader = new GraphicsState();
  Margins mcuState = new Margins();
  char sampleA;
  char sampleB;
  int posX;
  int posY;
  byte tagByte;
  int pixelCount;
  int lineCount;
  int bandStart;
  int bandEnd;
  byte mapA;
  byte mapB;
  byte mapC;
  byte mapD;
  byte mapE;
  int runA;
  int runB;
  int runC;
  int runD;
  int runE;
  int runF;
  int runG;
  int runH;
  int runI;
  int runJ;
  boolean ready;
  int[] tableA = new int[64];

  int[] tableB = new int[64];

  int[] tableC = new int[64];

  int[] tableD = new int[64];

  int[] tableE = new int[64];

  int[] tableF = new int[64];

  int[] tableG = new int[64];

  int[] tableH = new int[64];

  int[] tableI = new int[64];

  int[] tableJ = new int[64];

  int[] tableK = new int[64];

  int[] tableL = new int[64];

  int[] tableM = new int[64];

  int[] tableN = new int[64];

  int[] tableO = new int[64];

  int[] tableP = new int[64];

  int[] tableQ = new int[64];

  int extraA;

  int extraB;

  int extraC;

  boolean extraD;

  byte finalByte;

  // table and line layout of the paragraph being placed: cell edges and the tops and bottoms of
  // the cells of the current row, the line positions, the tab stops in use and the row state
  int[] cellEdges = new int[64];
  int[] cellTops = new int[64];
  int[] cellBottoms = new int[64];
  int[] cellTextTops = new int[64];
  int[] positions = new int[64];
  int[] tops = new int[64];
  int[] starts = new int[64];
  int[] lineOffsets = new int[64];
  int[] ascentOffsets = new int[64];
  int[] descentOffsets = new int[64];
  /**
   * Cloned shallowly by copy, so the PackedWord entries are shared between the two states.
   */
  PackedWord[] cellInfo = new PackedWord[64];
  Margins bounds = new Margins();
  GraphicsState frame = new GraphicsState();
  GraphicsState frameSpec = new GraphicsState();
  int cellCount;
  int rowTop;
  int rowIndex;
  int lastRow;
  int tableId;
  int mergedCells;
  int vMerge;
  int spanA;
  int spanB;
  int extraHeight;
  int heightChanged;
  int index;
  int lastPosition;
  int lineIndex;
  int lastLine;
  int baseline;
  int extent;
  int inset;
  int percent;
  int x;
  int y;
  short code;
  int alignment;
  int absolute;
  int horizontalMode;
  int verticalMode;
  int horizontalPosition;
  int verticalPosition;
  int layoutMode;
  int selectedIndex;
  int runWidth;
  boolean runHeight;
  boolean runDepth;
  // table row properties as read: border codes, alignments, scale, placement and widths, and the flags of the properties met; the column and line of a cell
  byte brcTop;
  byte brcLeft;
  byte brcBottom;
  char vertAlign;
  char horzAlign;
  int charPitch;
  int iWidthW;
  int lInner;
  int leftPos;
  int nLgnt;
  int nScale;
  short polyPoints;
  boolean ptClear;
  boolean ptPattern;
  int startx;
  int starty;
  int xPix;
  int xPix2;
  int yPix;
  int yPix2;
  int xPos;
  int yPos;
  int greenTag;
  int padTag;
  int pageMode;
  int posFlag;
  int remoteDrawing;
  int lineCountFlag;
  int column;
  int lastColumn;
  int line;
  /**
   * Builds a fresh DecodeState, whose initializers allocate its arrays, then overwrites its fields
   * one by one. Primitive arrays are cloned, so later writes to either side stay private; object
   * arrays are cloned shallowly except blocks. Example: after copy, setting result.dcPred[0] = 5
   * leaves this.dcPred[0] unchanged, but when huffTables[3] is set, writing
   * result.huffTables[3].typeA also changes the entry seen through this.huffTables[3].
   */
  public DecodeState copy()
  {
    DecodeState result = new DecodeState();

    result.flagC = this.flagC;
    result.flagD = this.flagD;
    result.widthCode = this.widthCode;
    result.modeByte = this.modeByte;
    result.subMode = this.subMode;
    result.bitCount = this.bitCount;
    result.blockCount = this.blockCount;
    result.flagA = this.flagA;
    result.flagB = this.flagB;
    result.rowCount = this.rowCount;
    result.colCount = this.colCount;
    result.scale = this.scale;
    result.stride = this.stride;
    result.offsetA = this.offsetA;
    result.offsetB = this.offsetB;
    result.depthByte = this.depthByte;
    result.typeByte = this.typeByte;
    result.limit = this.limit;
    result.tableSize = this.tableSize;

    // Each array cloned here must be non-null; a null array makes clone throw NullPointerException
    // and the copy fails.
    result.codeTable = this.codeTable.clone();
    result.palette = this.palette;

    result.huffTables = this.huffTables.clone();
    result.lengthTable = this.lengthTable.clone();
    result.hMode = this.hMode;
    result.vMode = this.vMode;

    result.components = this.components.clone();

    // The fixed bound of 64 needs both blocks arrays to hold at least 64 slots. result.blocks is
    // still the fresh all-null array from its initializer, so skipping a null slot leaves null in
    // the copy.
    for (int i = 0; i < 64; i++) {
      if (this.blocks[i] != null) {
        result.blocks[i] = this.blocks[i].copy();
      }
    }
    result.bitReader = ((GraphicsState)this.bitReader.clone());
    result.mcuState = this.mcuState.copy();
    result.dcPred = this.dcPred.clone();
    result.coefA = this.coefA.clone();
    result.coefB = this.coefB.clone();
    result.coefC = this.coefC.clone();
    result.coded = this.coded.clone();

    result.patterns = this.patterns.clone();
    result.sampleA = this.sampleA;
    result.sampleB = this.sampleB;
    result.posX = this.posX;
    result.posY = this.posY;
    result.tagByte = this.tagByte;
    result.pixelCount = this.pixelCount;
    result.lineCount = this.lineCount;
    result.bandStart = this.bandStart;
    result.bandEnd = this.bandEnd;
    result.mapA = this.mapA;
    result.mapB = this.mapB;
    result.mapC = this.mapC;
    result.mapD = this.mapD;
    result.mapE = this.mapE;
    result.runA = this.runA;
    result.runB = this.runB;
    result.runC = this.runC;
    result.runD = this.runD;
    result.runE = this.runE;
    result.runF = this.runF;
    result.runG = this.runG;
    result.runH = this.runH;
    result.runI = this.runI;
    result.runJ = this.runJ;
    result.ready = this.ready;
    result.tableA = this.tableA.clone();
    result.tableB = this.tableB.clone();
    result.tableC = this.tableC.clone();
    result.tableD = this.tableD.clone();
    result.tableE = this.tableE.clone();
    result.tableF = this.tableF.clone();
    result.tableG = this.tableG.clone();
    result.tableH = this.tableH.clone();
    result.tableI = this.tableI.clone();
    result.tableJ = this.tableJ.clone();
    result.tableK = this.tableK.clone();
    result.tableL = this.tableL.clone();
    result.tableM = this.tableM.clone();
    result.tableN = this.tableN.clone();
    result.tableO = this.tableO.clone();
    result.tableP = this.tableP.clone();
    result.tableQ = this.tableQ.clone();
    result.extraA = this.extraA;
    result.extraB = this.extraB;
    result.extraC = this.extraC;
    result.extraD = this.extraD;
    result.finalByte = this.finalByte;

    // The layout arrays are cloned, so the copy can move its cell and line positions on its own.
    result.cellEdges = this.cellEdges.clone();
    result.cellTops = this.cellTops.clone();
    result.cellBottoms = this.cellBottoms.clone();
    result.cellTextTops = this.cellTextTops.clone();
    result.positions = this.positions.clone();
    result.tops = this.tops.clone();
    result.starts = this.starts.clone();
    result.lineOffsets = this.lineOffsets.clone();
    result.ascentOffsets = this.ascentOffsets.clone();
    result.descentOffsets = this.descentOffsets.clone();
    result.cellInfo = this.cellInfo.clone();
    // bounds, frame and frameSpec each get their own copy through copy(), unlike palette, which
    // stays shared.
    result.bounds = this.bounds.copy();
    result.frame = this.frame.copy();
    result.frameSpec = this.frameSpec.copy();
    result.cellCount = this.cellCount;
    result.rowTop = this.rowTop;
    result.rowIndex = this.rowIndex;
    result.lastRow = this.lastRow;
    result.tableId = this.tableId;
    result.mergedCells = this.mergedCells;
    result.vMerge = this.vMerge;
    result.spanA = this.spanA;
    result.spanB = this.spanB;
    result.extraHeight = this.extraHeight;
    result.heightChanged = this.heightChanged;
    result.index = this.index;
    result.lastPosition = this.lastPosition;
    result.lineIndex = this.lineIndex;
    result.lastLine = this.lastLine;
    result.baseline = this.baseline;
    result.extent = this.extent;
    result.inset = this.inset;
    result.percent = this.percent;
    result.x = this.x;
    result.y = this.y;
    result.code = this.code;
    result.alignment = this.alignment;
    result.absolute = this.absolute;
    result.horizontalMode = this.horizontalMode;
    result.verticalMode = this.verticalMode;
    result.horizontalPosition = this.horizontalPosition;
    result.verticalPosition = this.verticalPosition;
    result.layoutMode = this.layoutMode;
    result.selectedIndex = this.selectedIndex;
    result.runWidth = this.runWidth;
    result.runHeight = this.runHeight;
    result.runDepth = this.runDepth;
    result.brcTop = this.brcTop;
    result.brcLeft = this.brcLeft;
    result.brcBottom = this.brcBottom;
    result.vertAlign = this.vertAlign;
    result.horzAlign = this.horzAlign;
    result.charPitch = this.charPitch;
    result.iWidthW = this.iWidthW;
    result.lInner = this.lInner;
    result.leftPos = this.leftPos;
    result.nLgnt = this.nLgnt;
    result.nScale = this.nScale;
    result.polyPoints = this.polyPoints;
    result.ptClear = this.ptClear;
    result.ptPattern = this.ptPattern;
    result.startx = this.startx;
    result.starty = this.starty;
    result.xPix = this.xPix;
    result.xPix2 = this.xPix2;
    result.yPix = this.yPix;
    result.yPix2 = this.yPix2;
    result.xPos = this.xPos;
    result.yPos = this.yPos;
    result.greenTag = this.greenTag;
    result.padTag = this.padTag;
    result.pageMode = this.pageMode;
    result.posFlag = this.posFlag;
    result.remoteDrawing = this.remoteDrawing;
    result.lineCountFlag = this.lineCountFlag;
    result.column = this.column;
    result.lastColumn = this.lastColumn;
    result.line = this.line;
    return result;
  }
}
