/*
 * Page-rendering context. It gathers the graphics targets (page, line and measuring surfaces), the
 * current pen, font, clip and cursor values, 256-entry red, green and blue tables, pen and brush
 * slots, ImageNode buffer lists and a StreamContext. The constructor leaves every surface, image,
 * bitmap, buffer and font null, and they stay null until assigned. It fills every object-valued
 * slot and list, so those can be used as soon as the object exists.
 */
package com.quanelix.office;

import Snow.Dib;

import com.quanelix.rastermaster.SnowDocBuffer;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

class RenderContext
{
  int scale;
  boolean drawing;
  boolean printing;
  boolean rendering;
  boolean clipping;

  int penWidth;
  int penStyle;
  int fillMode;
  boolean bold;
  boolean italic;
  int colorIndex;

  Dib bitmap;

  Graphics2D pageGraphics;

  SnowDocBuffer pageBuffer;

  Graphics2D lineGraphics;

  BufferedImage lineImage;

  Graphics2D measureGraphics;

  BufferedImage measureImage;

  Font font;
  Rectangle clipRect;
  Point lineOrigin;
  Point cursor;
  Point lineExtent;
  Region region;

  int pageX;
  int pageY;
  Point lastPoint;
  int startX;
  int dpi;
  int rotation;
  int skew;

  int[] redTable;
  int[] greenTable;
  int[] blueTable;

  int selected;

  boolean dirtyFlag;
  boolean moved;
  boolean resized;
  boolean hidden;

  Dib2[] penList;
  Dib2[] brushList;

  Vector cellList;
  Vector rowList;

  int segment;

  BufferList[] bufferLists;
  ImageNode currentNode;
  int depth;
  int flags;
  boolean enabled;
  boolean busy;
  boolean ready;

  StreamContext stream;

  RenderContext()
  {
    this.scale = 1;

    this.drawing = false;

    this.printing = false;

    this.rendering = false;

    this.clipping = false;

    this.penWidth = 0;

    this.penStyle = 0;

    this.fillMode = 0;

    this.bold = false;

    this.italic = false;

    // Starts at -1, which lies outside the 0 to 255 index range of the colour tables.
    this.colorIndex = -1;

    this.bitmap = null;

    this.pageGraphics = null;

    this.pageBuffer = null;

    this.lineGraphics = null;

    this.lineImage = null;

    this.measureGraphics = null;

    this.measureImage = null;

    this.font = null;

    this.clipRect = new Rectangle();

    this.lineOrigin = new Point();

    this.cursor = new Point();

    this.lineExtent = new Point();

    this.region = new Region();

    this.pageX = 0;

    this.pageY = 0;

    this.lastPoint = new Point();

    this.startX = 0;

    // 300 is the starting resolution. rotation and skew start at 0.
    this.dpi = 300;
    this.rotation = 0;
    this.skew = 0;

    this.redTable = new int[256];

    this.greenTable = new int[256];

    this.blueTable = new int[256];

    this.selected = 0;

    this.dirtyFlag = false;

    this.moved = false;

    this.resized = false;

    this.hidden = false;

    // The pen and brush lists have four slots and bufferLists has ten. The loops below fill every
    // slot, so none is null after construction.
    this.penList = new Dib2[4];

    this.brushList = new Dib2[4];

    this.bufferLists = new BufferList[10];

    // Vector(0, 1) starts with no capacity and grows by one element each time it is full.
    this.cellList = new Vector(0, 1);

    this.rowList = new Vector(0, 1);

    this.currentNode = null;

    this.depth = 0;

    this.segment = 0;

    this.flags = 0;

    this.enabled = false;

    this.busy = false;

    this.ready = false;

    this.stream = new StreamContext();


    for (int i = 0; i < 4; i++) {
      this.brushList[i] = new Dib2();

      this.penList[i] = new Dib2();
    }

    for (int i = 0; i < 10; i++)
      this.bufferLists[i] = new BufferList();
  }
}
