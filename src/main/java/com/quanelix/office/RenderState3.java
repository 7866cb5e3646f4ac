/*
 * Holds drawing and sheet-layout state: a Graphics2D, a Dib and a SnowDocBuffer, fonts, scroll and
 * zoom values, page margins, and the counters that track sheet height, rows and cursors. It has no
 * methods, so other code reads and writes the fields directly.
 */
package com.quanelix.office;

import Snow.Dib;
import Snow.SNBD_EXTSTREAM;

import com.quanelix.rastermaster.SnowDocBuffer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;

class RenderState3
{
  boolean dirty = false;

  /**
   * Defaults to Color.white rather than null.
   */
  Color background = Color.white;
  byte styleA;
  byte styleB;
  byte styleC;
  byte styleD;
  int posA;
  int posB;
  int posC;
  int posD;
  int sizeA;
  int sizeB;
  int sizeC;
  int sizeD;
  int[] widths;
  int clipA;
  int clipB;
  int clipC;
  Point origin;
  int scrollA;
  int scrollB;
  int zoomA;
  int zoomB;
  int indexA;
  int indexB;
  int indexC;
  byte modeByte;
  boolean visible;
  SNBD_EXTSTREAM stream;
  Stub pageA;
  Stub pageB;
  SnowDocBuffer buffer;
  Dib image;
  Graphics2D graphics;
  Font fontA;
  Font fontB;
  int fontSize;
  Point pointA;
  Point pointB;
  /**
   * Page margins in pixels.
   */
  Margins boxInfo;
  int[] pairInts = new int[2];

  int lineIndex;

  byte tag;

  short shortValue;

  /**
   * fontC, fontD and fontList start null explicitly, so readers must check them before use.
   */
  Font fontC = null;

  Font fontD = null;
  Font[] fontList = null;
  int counter;
  Point pointC;
  /**
   * Starts true, unlike the boolean fields without an initializer, which default to false.
   */
  boolean enabled = true;

  int offsetIndex = 0;

  /**
   * Sheet being laid out (targetSheet) and sheets passed so far (sheetCounter).
   */
  int targetSheet;
  int sheetCounter;
  int firstPage;
  int lastRow;
  /**
   * Lowest object or row bottom seen on the sheet.
   */
  int contentHeight;
  int headerHeight;
  int minBottomMargin;
  int defaultMargin;
  int totalHeight;
  int continuousSheets;
  int emptyBlock;
  int recordFlag;
  int rowState;
  int sheetStart;
  int renderFlag;
  int hideObjects;
  int objectCount;
  int rowCursor;
  int columnCursor;
  int spillsRight;
  int nextCellOccupied;
  int activeIndex;
  int imageType;
  int maxColumn;
  int gridMode;
  int printing;
  int startOffset;
  byte printHeaders;
  byte bookFlag;
  boolean merged;
  boolean usesDefaultPageSize;
  boolean expandWidth;
  boolean autoWrap;
  /**
   * gutters and padding are allocated up front, so neither is null on a fresh instance.
   */
  Point gutters = new Point();
  Margins2 padding = new Margins2();
}
