package com.quanelix.office;

import java.awt.TexturePaint;

/**
 * Fixed-size tables (64 entries, codeTable 65) are allocated up front and reused.
 */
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
  Span palette = new Span();
  int limit;
  short tableSize;
  short[] codeTable = new short[65];

  ColorInfo[] huffTables = new ColorInfo[64];
  short[] lengthTable = new short[64];
  byte hMode;
  byte vMode;
  IntPair[] components = new IntPair[6];
  int[] dcPred = new int[6];
  int[] coefA = new int[64];
  int[] coefB = new int[64];
  int[] coefC = new int[64];
  boolean[] coded = new boolean[64];
  TexturePaint[] patterns = new TexturePaint[64];

  Position2[] blocks = new Position2[64];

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

  int extraD;

  byte finalByte;

  /**
   * Any field added to this class must be added here too, or copies fall back to defaults.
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

    result.codeTable = ((short[])this.codeTable.clone());
    // palette is shared by reference, so a change to its start or end shows in both states.
    result.palette = this.palette;

    // Only the array is new; ColorInfo elements are shared with the source.
    result.huffTables = ((ColorInfo[])this.huffTables.clone());
    result.lengthTable = ((short[])this.lengthTable.clone());
    result.hMode = this.hMode;
    result.vMode = this.vMode;

    // components and patterns below also share their elements, since only the arrays are cloned.
    result.components = ((IntPair[])this.components.clone());

    // Blocks are copied one by one; null entries stay null in the copy.
    for (int i = 0; i < 64; i++) {
      if (this.blocks[i] != null) {
        result.blocks[i] = this.blocks[i].copy();
      }
    }
    // bitReader is copied through clone(), not copy(); the depth of that copy rests with
    // GraphicsState.
    result.bitReader = ((GraphicsState)this.bitReader.clone());
    result.mcuState = this.mcuState.copy();
    // Primitive arrays are cloned, so the coefficient and prediction data are fully independent.
    result.dcPred = ((int[])this.dcPred.clone());
    result.coefA = ((int[])this.coefA.clone());
    result.coefB = ((int[])this.coefB.clone());
    result.coefC = ((int[])this.coefC.clone());
    result.coded = ((boolean[])this.coded.clone());

    result.patterns = ((TexturePaint[])this.patterns.clone());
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
    // tableA through tableQ are each cloned, so the copy's tables can be changed without affecting
    // this state.
    result.tableA = ((int[])this.tableA.clone());
    result.tableB = ((int[])this.tableB.clone());
    result.tableC = ((int[])this.tableC.clone());
    result.tableD = ((int[])this.tableD.clone());
    result.tableE = ((int[])this.tableE.clone());
    result.tableF = ((int[])this.tableF.clone());
    result.tableG = ((int[])this.tableG.clone());
    result.tableH = ((int[])this.tableH.clone());
    result.tableI = ((int[])this.tableI.clone());
    result.tableJ = ((int[])this.tableJ.clone());
    result.tableK = ((int[])this.tableK.clone());
    result.tableL = ((int[])this.tableL.clone());
    result.tableM = ((int[])this.tableM.clone());
    result.tableN = ((int[])this.tableN.clone());
    result.tableO = ((int[])this.tableO.clone());
    result.tableP = ((int[])this.tableP.clone());
    result.tableQ = ((int[])this.tableQ.clone());
    result.extraA = this.extraA;
    result.extraB = this.extraB;
    result.extraC = this.extraC;
    result.extraD = this.extraD;
    result.finalByte = this.finalByte;

    return result;
  }
}
