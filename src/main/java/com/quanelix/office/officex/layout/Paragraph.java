/*
 * Holds one laid-out paragraph: its lines, the graphics attached to it, spacing, indent,
 * alignment, shading and borders. It also positions and paints them. Layout code fills the line
 * and graphic lists and sets position and width. move shifts the paragraph, its lines and any
 * graphics anchored to it, and draw paints shading, borders, lines and then graphics in zIndex
 * order. Height is not stored but measured from the vertical span of the lines, and both shading
 * and borders use it, so they follow whatever lines are present when draw runs.
 */
package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.parse.paragraph.DocxInd;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;

import java.util.ArrayList;

public class Paragraph extends OnScreen implements BlockLevelContent 
{

  /**
   * Space above the paragraph; this class only stores it and carries it over in clone.
   */
  private float spBefore;

  /**
   * Space below the paragraph; drawShading adds it to the shaded height when the paragraph has no
   * borders.
   */
  private float spAfter;

  /**
   * Background fill color; when null, drawShading paints nothing.
   */
  public Color shading;

  /**
   * Graphics inline in or anchored to this paragraph; draw sorts this list in place by zIndex, so
   * its order can change after each draw.
   */
  private ArrayList<Graphics> graphics;

  public ArrayList<Line> lines;

  private DocxInd indent;

  private Boolean bidi = false;

  /**
   * Alignment keyword; the constructor starts it as "none".
   */
  public String alignment;

  /*
   * The position of the paragraph without justification. It refers to the position at which the text starts writing its first letter.
   */
  public float posWithoutIndent;

  public void setAlignment(String alignment)
  {
    this.alignment = alignment;
  }

  public DocxInd getIndent()
  {
    return indent;
  }

  public void setIndent(DocxInd indent)
  {
    this.indent = indent;
  }

  public Boolean isBidi()
  {
    return bidi;
  }

  public void setBidi(Boolean bidi)
  {
    this.bidi = bidi;
  }

  @Override
  public float getWidth()
  {
    return width;
  }

  @Override
  public void setWidth(float width)
  {
    this.width = width;
  }

  public void setLines(ArrayList<Line> lines)
  {
    this.lines = lines;
  }

  public ArrayList<Line> getLines()
  {
    return lines;
  }

  public float getSpAfter()
  {
    return spAfter;
  }

  public void setSpAfter(float spAfter)
  {
    this.spAfter = spAfter;
  }

  public float getSpBefore()
  {
    return spBefore;
  }

  public void setSpBefore(float spBefore)
  {
    this.spBefore = spBefore;
  }

  public void setGraphics(ArrayList<Graphics> graphics)
  {
    this.graphics = graphics;
  }

  public ArrayList<Graphics> getGraphics()
  {
    return graphics;
  }

  /**
   * Appends to the list made by the constructor or passed to the last setGraphics call.
   */
  public void addGraphic(Graphics gr)
  {
    this.graphics.add(gr);
  }

  public void addLine(Line l)
  {
    lines.add(l);
  }

  /**
   * Starts with empty line and graphic lists and the default paragraph borders, so addLine,
   * addGraphic and draw can run before any setter.
   */
  public Paragraph()
  {
    setAlignment("none");
    setGraphics(new ArrayList<Graphics>());
    setLines(new ArrayList<Line>());
    setBorders(Borders.defaultParagraphSetUp());
    posWithoutIndent = 0.0f;
  }

  /**
   * Does nothing when no position has been set, in which case neither lines nor graphics move.
   * Otherwise the paragraph, each line and the anchored graphics all shift by the same offset.
   */
  public void move(Point move) throws InterruptedException
  {
    if (getPosition() != null)
    {
      float x = getPosition().getX() + move.getX();
      float y = getPosition().getY() + move.getY();

      pos = new Point(x, y);
      moveLines(move);
      moveGraphics(move);

    }
  }

  /**
   * Paints in a fixed order so later layers cover earlier ones: shading first, then borders, then
   * lines, then graphics. Borders are skipped for a paragraph with no lines, whose measured height
   * is 0.
   */
  public void draw(OfficePageRenderInfo opri) throws InterruptedException
  {

    drawShading(opri);
    if (!lines.isEmpty())
      drawBorders(opri);
    drawLines(opri);
    // graphics last because it can be behind other elements
    sortGraphics(getGraphics(), 0, getGraphics().size() - 1); // sort graphics according to zIndex 
    drawInlineGraphics(opri);
  }

  public void rotate() throws InterruptedException
  {
    for (Line l : lines)
    {
      l.rotate();
    }
  }

  /**
   * Flattens the content of all lines into a new list, first in line order and then in each line's
   * own order. A paragraph with no lines yields an empty list.
   */
  public ArrayList<LineContent> getLineContent()
  {
    ArrayList<LineContent> content = new ArrayList<LineContent>();
    for (Line l : lines)
    {
      for (LineContent lc : l.lineContent)
      {
        content.add(lc);
      }
    }
    return content;
  }

  /**
   * Builds one filled rectangle for each border that is present and draws them; an absent border
   * adds nothing and counts as width 0. Only the left border's spacing is read, and it extends the
   * top, left and bottom bars to the left. Example: position (50, 50), width 200, spacing 4,
   * bottom width 1 and height 40 give a bottom bar at (46, 90) that is 205 wide and 1 high.
   */
  public void drawBorders(OfficePageRenderInfo opri) throws InterruptedException
  {
    ArrayList<Shape> shapeList = new ArrayList<Shape>();
    shapeList.clear();
    Float lwidth = (float) 0;
    Float sp = (float) 0;
    if (getBorders().leftBorder != null)
    {
      sp = getBorders().leftBorder.getSpacing();
      lwidth = getBorders().leftBorder.getWidth();
    }
    Float rwidth = (float) 0;
    if (getBorders().rightBorder != null)
    {
      rwidth = getBorders().rightBorder.getWidth();
    }
    Float bwidth = (float) 0;
    if (getBorders().bottomBorder != null)
    {
      bwidth = getBorders().bottomBorder.getWidth();
    }
    Float twidth = (float) 0;
    if (getBorders().topBorder != null)
    {
      twidth = getBorders().topBorder.getWidth();
    }

    if (getBorders().topBorder != null)
    {
      Point p = new Point(getPosition().getX() - sp, getPosition().getY());

      shapeList.add(new Rectangle(p, getWidth() + sp, twidth, getBorders().topBorder.getColor()));
    }
    // The right bar starts at x + width, just outside the paragraph width, and spans the full
    // measured height.
    if (getBorders().rightBorder != null)
    {
      // to draw a rectangle
      Point p = new Point(getPosition().getX() + getWidth(), getPosition().getY());
      shapeList.add(new Rectangle(p, rwidth, getHeight(), getBorders().rightBorder.getColor()));
    }
    if (getBorders().leftBorder != null)
    {
      Point p = new Point(getPosition().getX() - sp, getPosition().getY());
      shapeList.add(new Rectangle(p, lwidth, getHeight(), getBorders().leftBorder.getColor()));
    }
    if (getBorders().bottomBorder != null)
    {
      Point p = new Point(getPosition().getX() - sp, getPosition().getY() + getHeight());
      shapeList.add(new Rectangle(p, getWidth() + bwidth + sp, bwidth, getBorders().bottomBorder.getColor()));
    }

    for (Shape s : shapeList)
    {
      s.draw(opri);
    }
  }

  /**
   * Draws graphics in the current list order, which draw has just sorted by zIndex.
   */
  private void drawInlineGraphics(OfficePageRenderInfo opri) throws InterruptedException
  {
    for (Graphics g : getGraphics())
    {
      // the paragraph also draws the floating graphics anchored to it on either axis (containers
      // leave those out), except those behind the text, which the page draws first
      if (g.isInLine() || ((g.getParaAnchX() || g.getParaAnchY()) && !g.isBehindText()))
      {
        g.draw(opri);
      }
    }
  }

  private void drawLines(OfficePageRenderInfo opri) throws InterruptedException
  {
    for (Line l : getLines())
    {
      l.draw(opri);
    }
  }

  /**
   * A graphic anchored only vertically takes the y part of the offset, and one anchored only
   * horizontally takes the x part. A graphic anchored on both axes gets two moves that add up to
   * the full offset. Unanchored graphics stay where they are.
   */
  private void moveGraphics(Point move) throws InterruptedException
  {
    for (Graphics g : getGraphics())
    {

      if (g.getParaAnchY() == true)
      { // in case a difference in the paragraph position should move the paragraph anchored graphic
        g.move(new Point(0, move.getY()));
      }
      if (g.getParaAnchX() == true)
      { // in case a difference in the paragraph position should move the paragraph anchored graphic
        g.move(new Point(move.getX(), 0));
      }
    }
  }

  private void moveLines(Point move) throws InterruptedException
  {
    for (Line l : getLines())
    {
      l.move(move);
    }
  }

  /**
   * Paints a rectangle from the paragraph position with its width and measured height. Without
   * borders, the height drops the last line's descent and adds the space after: height 60, descent
   * 5 and spAfter 10 give 65. With borders, the plain height is used, the same height the side
   * borders span.
   */
  private void drawShading(OfficePageRenderInfo opri) throws InterruptedException
  {
    if (shading != null && getPosition() != null)
    {
      float sHeight = getHeight();

      if (!getBorders().hasBorders()) // avoid increasing height if there are borders
      {
        if (getLastLine() != null)
          sHeight -= getLastLine().getDescendingHeight();
        sHeight += spAfter;
      }
      float sWidth = getWidth();
      Shape sh = new Rectangle(getPosition(), sWidth, sHeight, shading);
      sh.draw(opri);
    }

  }

  /**
   * Measured from the highest line top to the lowest line bottom: lines at y=100 and y=120, each
   * 20 high, give 140 - 100 = 40. With no lines the two sentinel values give a negative span,
   * which is clamped to 0.
   */
  @Override
  public float getHeight()
  {
    float sy = (float) 1000000;
    float ey = (float) -1000000;
    for (Line l : lines)
    {
      sy = Math.min(sy, l.getPosition().getY());
      ey = Math.max(ey, l.getPosition().getY() + l.getHeight());
    }

    float height = ey - sy;
    return Math.max(0, height);
  }

  /**
   * Returns null when there are no lines; drawShading checks for that.
   */
  public Line getLastLine()
  {
    if (lines.size() > 0)
      return lines.get(lines.size() - 1);
    return null;
  }

  /**
   * Copies the layout attributes into a new paragraph whose line and graphic lists start empty.
   * The Borders object and the indent are assigned by reference, so both paragraphs share them.
   */
  public Paragraph clone()
  {
    Paragraph p = new Paragraph();
    p.alignment = this.alignment;
    p.setBidi(isBidi());
    p.width = this.width;
    p.setBorders(this.getBorders());
    p.spBefore = this.spBefore;
    p.spAfter = this.spAfter;
    p.indent = this.indent;
    p.spAfter = this.spAfter;
    p.spBefore = this.spBefore;
    return p;
  }
  
  /**
   * Writes one entry per graphic and then one per line, each followed by a newline.
   */
  @Override
  public String toString()
  {
    String text = "";
    for (Graphics g : graphics)
    {
      text += g.toString() + "\n";
    }
    for (Line l : getLines())
    {
      text += l.toString() + "\n";
    }
    return text;
  }

  /**
   * Recursive quicksort over the inclusive range start..end, ascending by zIndex. draw calls it
   * with 0 and size - 1, so an empty or single-element list returns at once.
   */
  private void sortGraphics(ArrayList<Graphics> array, int start, int end)
  {
    int i;
    if (start < end)
    {
      i = partitionGraphics(array, start, end);

      sortGraphics(array, start, i - 1);
      sortGraphics(array, i + 1, end);
    }
  }
  
  /**
   * The last element is the pivot. Every element whose zIndex is not greater than the pivot's is
   * swapped toward the front, and the pivot is then placed right after them. Its final index is
   * returned so each side can be sorted separately.
   */
  private int partitionGraphics(ArrayList<Graphics> array, int start, int end)
  {
    Graphics pivot = array.get(end);
    int i = start - 1;

    for (int j = start; j < end; j++)
    {
      if (array.get(j).zIndex <= pivot.zIndex)
      {
        i++;
        Graphics temp = array.get(i);
        array.set(i, array.get(j));
        array.set(j, temp);
      }
    }

    Graphics temp = array.get(i + 1);
    array.set(i + 1, array.get(end));
    array.set(end, temp);
    return i + 1;
  }

}
