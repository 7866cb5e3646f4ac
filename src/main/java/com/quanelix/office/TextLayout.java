package com.quanelix.office;

import Snow.SnbdFileio;
import com.quanelix.rastermaster.docext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.nio.charset.Charset;

/**
 * Text measuring and font switching for the document renderers.
 */
class TextLayout
{
  /**
   * Width (x) and height (y) of text in font on the graphics' device, in pixels.
   */
  static DoublePoint measureText(Font font, String text, Graphics2D graphics)
  {
    Rectangle2D bounds = font.getStringBounds(text, graphics.getFontRenderContext());
    return new DoublePoint(bounds.getWidth(), bounds.getHeight());
  }

  /**
   * Sets font on the graphics and returns the font it had before, so the caller can put it back.
   */
  static Font applyFont(Graphics2D graphics, Font font)
  {
    Font previous = graphics.getFont();
    graphics.setFont(font);
    return previous;
  }

  /**
   * Puts font back on the graphics; returns the font being replaced.
   */
  static Font restoreFont(Graphics2D graphics, Font font)
  {
    return applyFont(graphics, font);
  }

  /** Word's colour indices (ico) 0-16: 0 is automatic. */
  private static final int[] ICO = {0x000000, 0x000000, 0x0000FF, 0x00FFFF, 0x00FF00, 0xFF00FF, 0xFF0000, 0xFFFF00,
      0xFFFFFF, 0x000080, 0x008080, 0x008000, 0x800080, 0x800000, 0x808000, 0x808080, 0xC0C0C0};

  private static final Charset CP1252 = Charset.forName("windows-1252");

  /**
   * The colour of palette index ico; an automatic (0) or unknown index takes the colour of
   * autoIndex.
   */
  static Color paletteColor(byte ico, int autoIndex)
  {
    int i = ico & 0xFF;
    if (0 == i || i >= ICO.length)
    {
      i = (autoIndex > 0 && autoIndex < ICO.length) ? autoIndex : 1;
    }
    return new Color(ICO[i]);
  }

  /**
   * Decodes an old two-byte shading value into fore colour (x), back colour (y) and pattern
   * (code): bits 0-4 fore, 5-9 back, 10-15 pattern.
   */
  static void decodeCharPair(Position2 target, short value)
  {
    target.x = value & 0x1F;
    target.y = (value >> 5) & 0x1F;
    target.code = (short) ((value >> 10) & 0x3F);
  }

  /** The run attributes in force: the current cell's, else the character state. */
  private static Attributes currentRun(RenderContext2 ctx)
  {
    RenderState2 ps = ctx.paragraphState;
    if (null != ps.cells && ps.columnIndex >= 0 && ps.columnIndex < ps.cells.length && null != ps.cells[ps.columnIndex])
    {
      return ps.cells[ps.columnIndex];
    }
    return ctx.cellState;
  }

  /**
   * The font of the current run: face from the document's font table (Attributes.border holds the
   * font index), size from Attributes.indent (half points), bold (outline) and italic (emboss);
   * scaled to the render resolution. plain leaves bold and italic out.
   */
  static Font createFont(ReaderState state, RenderContext2 ctx, boolean scaled, boolean plain)
  {
    return fontFor(state, ctx, currentRun(ctx), scaled, plain);
  }

  private static Font fontFor(ReaderState state, RenderContext2 ctx, Attributes a, boolean scaled, boolean plain)
  {
    String name = "Serif";
    int index = a.border;
    if (null != state && null != state.entries && index >= 0 && index < state.span && index < state.entries.length
        && null != state.entries[index] && null != state.entries[index].extra)
    {
      String face = new String(state.entries[index].extra, CP1252).trim();
      int nul = face.indexOf('\0');
      if (nul >= 0)
      {
        face = face.substring(0, nul);
      }
      if (face.length() > 0)
      {
        name = face;
      }
    }
    int halfPoints = a.indent > 0 ? a.indent : 20;
    float size = scaled ? halfPoints * ctx.resolution / 144.0f : halfPoints / 2.0f;
    int style = Font.PLAIN;
    if (!plain)
    {
      style = (a.outline ? Font.BOLD : 0) | (a.emboss ? Font.ITALIC : 0);
    }
    return new Font(name, style, 1).deriveFont(size);
  }

  /**
   * Draws a border edge from p1 to p2: edge.first is the line style (0 none, 3 double), second
   * the colour index, third the width in pixels.
   */
  static void drawEdge(ReaderState state, RenderContext2 ctx, Graphics2D g, Flags edge, Point p1, Point p2)
  {
    if (null == g || 0 == edge.first || !ctx.underlineFlag || ctx.inHeader)
    {
      return;
    }
    Color oldColor = g.getColor();
    java.awt.Stroke oldStroke = g.getStroke();
    g.setColor(paletteColor(edge.second, 1));
    int width = Math.max(1, edge.third);
    g.setStroke(new BasicStroke(width));
    g.drawLine(p1.x, p1.y, p2.x, p2.y);
    if (3 == edge.first)
    {
      // double line: a second line beside the first
      int d = 2 * width;
      boolean horizontal = Math.abs(p2.x - p1.x) >= Math.abs(p2.y - p1.y);
      g.drawLine(p1.x + (horizontal ? 0 : d), p1.y + (horizontal ? d : 0), p2.x + (horizontal ? 0 : d), p2.y + (horizontal ? d : 0));
    }
    g.setStroke(oldStroke);
    g.setColor(oldColor);
  }

  /** Takes a wrap region that is about to be drawn as the clip region of the objects drawn next. */
  static void prepareRectangle(RenderContext2 ctx, Rectangle region)
  {
    ctx.clipRect = new Rectangle(region);
  }

  /**
   * 1 when the paragraph text from offset of length bytes holds only its paragraph mark (one
   * character of 1 byte, or of 2 bytes when unicode is 1), else 0.
   */
  static int checkPattern(int offset, int length, int unicode)
  {
    return length <= (1 == unicode ? 2 : 1) ? 1 : 0;
  }

  /**
   * Saves (mode 0) or restores (mode 1) the text colour around a table row, whose cells may
   * change it.
   */
  static void swapColor(RenderContext2 ctx, int mode)
  {
    if (0 == mode)
    {
      ctx.shadeColor = ctx.textColor;
    }
    else
    {
      ctx.textColor = ctx.shadeColor;
    }
  }

  /**
   * Whether a page break at charPos is to be skipped because the page in progress starts there
   * already (it is still empty). fit[0] gets the index of that page.
   */
  static boolean measureLineFit(ReaderState ctx, int charPos, int[] fit)
  {
    int last = 0;
    for (int i = 1; i < ctx.xs.length && 0 != ctx.xs[i]; i++)
    {
      last = i;
    }
    fit[0] = last;
    return last > 0 && ctx.xs[last] >= charPos;
  }

  /** Starts a new page: the pen goes to the top left of the text area. */
  static void resetState(ReaderState ctx, RenderContext2 ctx2)
  {
    ctx2.padding.x = 0.0;
    ctx2.padding.y = 0.0;
    ctx2.shadow.x = 0.0;
    ctx2.shadow.y = 0.0;
    ctx2.rotation = 0.0;
    ctx2.glyphCount = 0;
    if (!ctx2.underlineFlag)
    {
      // while counting, the page being laid out is the one just begun
      ctx2.charWidth = ctx2.charHeight;
    }
  }

  /**
   * Breaks the page before charPos while the pages are counted (not in headers, footers or
   * frames): the page in progress keeps its run width, the next page starts at charPos.
   */
  static void pushContext(ReaderState ctx, RenderContext2 ctx2, int charPos, boolean keepPen)
  {
    if (ctx2.underlineFlag || ctx2.hasStroke || ctx2.hasShadow || ctx2.charHeight + 1 >= ctx.xs.length)
    {
      return;
    }
    if (ctx.xs[ctx2.charHeight] >= charPos)
    {
      return;
    }
    ctx.widths[ctx2.charWidth] = ctx2.runWidth;
    ctx2.charHeight++;
    ctx.xs[ctx2.charHeight] = charPos;
    ctx.offsets[ctx2.charHeight] = ctx.offsets[ctx2.charHeight - 1];
    double x = ctx2.padding.x;
    resetState(ctx, ctx2);
    if (keepPen)
    {
      ctx2.padding.x = x;
    }
  }

  /** Starts a new run of lines at the pen (after the paragraph's list marker, when one was drawn). */
  static void flushRun(ReaderState ctx, RenderContext2 ctx2)
  {
    ctx2.afterTab = false;
    ctx2.rotation = 0.0;
  }

  /**
   * Ends the paragraph group in progress: draws the border box of the paragraphs laid out since
   * writtenY when their paragraph has a border, and starts a new group at the pen.
   */
  static void flushPending(ReaderState ctx, RenderContext2 ctx2)
  {
    RenderState2 group = ctx2.previousParagraph;
    Graphics2D g = ctx2.gfxAlt;
    PageLayout pl = ctx2.footerLayout;
    double top = pl.pageMargins.top + ctx2.writtenY;
    double bottom = pl.pageMargins.top + ctx2.padding.y;
    if (ctx2.underlineFlag && !ctx2.inHeader && null != g && null != group && 0 != group.borderType && bottom > top)
    {
      int left = pl.pageMargins.left + group.indentLeft;
      int right = pl.pageSize.width - pl.pageMargins.right - group.indentRight;
      Color old = g.getColor();
      java.awt.Stroke oldStroke = g.getStroke();
      g.setColor(Color.black);
      g.setStroke(new BasicStroke(Math.max(1, group.borderWidth)));
      g.drawRect(left, (int) top, right - left, (int) (bottom - top));
      g.setStroke(oldStroke);
      g.setColor(old);
    }
    ctx2.writtenY = ctx2.padding.y;
  }

  /**
   * Draws count characters of bytes (1-byte, or 2-byte little-endian when wide is 1) at the pen of
   * the current line (pageOrigin.x from the text's left edge) in the current run's font and moves
   * the pen on when advance is 1. A tab moves to the next half-inch stop.
   */
  static void drawCharacter(ReaderState reader, RenderContext2 ctx, byte[] bytes, int count, int advance, int wide)
  {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < count; i++)
    {
      text.append(1 == wide ? (char) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] & 0xFF) << 8)
          : new String(bytes, i, 1, CP1252).charAt(0));
    }
    Graphics2D g = ctx.gfxAlt;
    if (null == g)
    {
      return;
    }
    Attributes run = currentRun(ctx);
    Font font = fontFor(reader, ctx, run, true, false);
    FontMetrics fm = g.getFontMetrics(font);
    PageLayout pl = ctx.footerLayout;
    int left = pl.pageMargins.left + ctx.paragraphState.indentLeft + ctx.paragraphState.indentFirst;
    double x = left + ctx.pageOrigin.x;
    double y = pl.pageMargins.top + ctx.padding.y + fm.getAscent();
    double width;
    if ('\t' == text.charAt(0))
    {
      double stop = ctx.resolution / 2.0;
      width = (Math.floor((x - pl.pageMargins.left) / stop) + 1) * stop + pl.pageMargins.left - x;
    }
    else
    {
      width = fm.stringWidth(text.toString());
      emitText(ctx, g, font, run, text.toString(), x, y, width, fm.getHeight());
    }
    if (ctx.rotation < fm.getHeight())
    {
      ctx.rotation = fm.getHeight();
    }
    if (1 == advance)
    {
      ctx.pageOrigin.x += width;
    }
  }

  /** Puts text on the page (draw pass) or into the text stream (text extraction). */
  private static void emitText(RenderContext2 ctx, Graphics2D g, Font font, Attributes run, String text, double x, double baseline, double width, int height)
  {
    if (!ctx.underlineFlag || 0 == text.trim().length() && !ctx.inHeader)
    {
      return;
    }
    Color color = null != run.color && (0 != run.color.getRGB() << 8) ? run.color : paletteColor(run.underline, 1);
    if (ctx.inHeader)
    {
      if (null != ctx.extStream)
      {
        // the font and colour of the text, for the drawings made from the stream (SVG)
        docext.snbd_add_font(ctx.extStream, font.getName(), Math.round(doc.toPoints(font.getSize(), ctx.resolution)), font.isBold() ? 1 : 0, font.isItalic() ? 1 : 0, 0, 0);
        docext.snbd_add_color(ctx.extStream, color.getRed(), color.getGreen(), color.getBlue());
        byte[] b = text.getBytes(CP1252);
        docext.snbd_add_text(ctx.extStream, b, 0, doc.toPoints((int) x, ctx.resolution), doc.toPoints((int) baseline, ctx.resolution),
            doc.toPoints((int) width, ctx.resolution), doc.toPoints(height, ctx.resolution), b.length);
      }
      return;
    }
    Font old = applyFont(g, font);
    Color oldColor = g.getColor();
    g.setColor(color);
    g.drawString(text, (float) x, (float) baseline);
    if (run.pageBreak || run.keepLines)
    {
      // underline and strikethrough
      int w = (int) Math.round(width);
      if (run.pageBreak)
      {
        g.drawLine((int) x, (int) baseline + 2, (int) x + w, (int) baseline + 2);
      }
      if (run.keepLines)
      {
        int mid = (int) baseline - g.getFontMetrics().getAscent() / 3;
        g.drawLine((int) x, mid, (int) x + w, mid);
      }
    }
    g.setColor(oldColor);
    restoreFont(g, old);
  }

  /**
   * Lays out the paragraph whose runs are paragraphState.cells (the text of each run is
   * data[offset..offset+length), starting at character position fontSize): wraps it into lines
   * between the indents, breaks the page before a line that does not fit while pages are counted,
   * and draws the lines on the draw pass. The pen (padding.y) ends below the paragraph.
   */
  static int layoutLine(ReaderState ctx, RenderContext2 rs, int page, ObjectTable table, FileHeader fh)
  {
    RenderState2 ps = rs.paragraphState;
    if (null == ps.cells || null == rs.gfxAlt)
    {
      return 0;
    }
    int n = Math.min(ps.columnCount, ps.cells.length);
    Attributes[] runs = new Attributes[n];
    int[] pos = new int[n];
    int at = rs.fontSize;
    for (int i = 0; i < n; i++)
    {
      runs[i] = ps.cells[i];
      pos[i] = at;
      at += null == runs[i] ? 0 : runs[i].length;
    }
    PageLayout pl = rs.footerLayout;
    int left = pl.pageMargins.left + ps.indentLeft;
    int right = pl.pageSize.width - pl.pageMargins.right - ps.indentRight;
    int firstLine = ps.indentFirst + (int) rs.pageOrigin.x;
    boolean mayBreak = !rs.hasStroke && !rs.hasShadow && !rs.hasFill && !rs.topBorder.active;
    if (rs.padding.y > 0)
    {
      rs.padding.y += ps.spaceBefore;
    }
    // the paragraph's top and its column's left edge: objects anchored to the paragraph or the
    // column are placed from them
    rs.border.y = rs.padding.y;
    if (null != ps.margins)
    {
      ps.margins.left = pl.pageMargins.left;
    }
    rs.padding.y = flow(ctx, rs, runs, pos, left, right, firstLine, ps.alignment, rs.padding.y, rs.underlineFlag, mayBreak);
    rs.padding.y += ps.spaceAfter;
    rs.padding.x = 0.0;
    rs.pageOrigin.x = 0.0;
    return 0;
  }

  /**
   * Lays out and draws the delayed cells of a table row: the runs up to each cell mark (7) fill
   * one cell between its edges (shading.cellEdges); the row is as high as its highest cell. On the
   * measuring pass (draw false) nothing is drawn; while pages are counted, a row that does not fit
   * starts a new page. The pen ends below the row.
   */
  static int layoutText(ReaderState ctx, SnbdFileio file, RenderContext2 rs, int page, ObjectTable table, FileHeader fh,
      Drawing[] delayed, int count, boolean draw)
  {
    if (null == rs.gfxAlt || count <= 0)
    {
      return 0;
    }
    DecodeState row = rs.shading;
    int cells = Math.max(1, row.cellCount);
    PageLayout pl = rs.footerLayout;
    int pad = Math.max(1, rs.resolution / 20);
    double top = rs.padding.y;
    boolean drawing = draw && rs.underlineFlag;
    double bottom = top;
    int cell = 0;
    int from = 0;
    for (int e = 0; e < count && cell < cells; e++)
    {
      Drawing d = delayed[e];
      if (null == d || !endsCell(ctx, d) && e < count - 1)
      {
        continue;
      }
      int n = e - from + 1;
      Attributes[] runs = new Attributes[n];
      int[] pos = new int[n];
      for (int k = 0; k < n; k++)
      {
        Drawing r = delayed[from + k];
        runs[k] = r.attributes.copy();
        runs[k].data = r.data;
        runs[k].offset = r.dataOffset;
        runs[k].length = r.length;
        pos[k] = r.charPos;
      }
      int x0 = cellEdge(rs, cell, pl);
      int x1 = cellEdge(rs, cell + 1, pl);
      if (x1 <= x0)
      {
        x1 = x0 + (pl.pageSize.width - pl.pageMargins.left - pl.pageMargins.right) / cells;
      }
      RenderState2 para = null == d.table ? rs.paragraphState : d.table;
      double end = flow(ctx, rs, runs, pos, x0 + pad, x1 - pad, para.indentFirst, para.alignment, top, drawing, false);
      row.cellBottoms[cell] = (int) end;
      bottom = Math.max(bottom, end);
      cell++;
      from = e + 1;
    }
    if (bottom <= top)
    {
      bottom = top + rs.resolution / 6;
    }
    if (!rs.underlineFlag && top > 0 && bottom > areaHeight(pl) && !rs.hasStroke && !rs.hasShadow)
    {
      // the row does not fit: it starts the next page
      pushContext(ctx, rs, delayed[0].charPos, false);
      bottom -= top;
      top = 0;
    }
    for (int c = 0; drawing && !rs.inHeader && c < cell && c < row.huffTables.length; c++)
    {
      ColorInfo tc = row.huffTables[c];
      if (null != tc)
      {
        // the cell's borders, top, left, bottom, right
        int x0 = cellEdge(rs, c, pl);
        int x1 = cellEdge(rs, c + 1, pl);
        int y0 = pl.pageMargins.top + (int) top;
        int y1 = pl.pageMargins.top + (int) bottom;
        cellBorder(ctx, rs, tc.values[0], x0, y0, x1, y0);
        cellBorder(ctx, rs, tc.values[1], x0, y0, x0, y1);
        cellBorder(ctx, rs, tc.values[2], x0, y1, x1, y1);
        cellBorder(ctx, rs, tc.values[3], x1, y0, x1, y1);
      }
    }
    rs.padding.y = bottom;
    // the next row of the table starts where this one ends
    row.rowTop = (int) bottom;
    return 0;
  }

  /**
   * Draws one cell border from its 4-byte border code (line width in eighths of a point, line
   * type, colour index); type 0 or 255 is no border.
   */
  private static void cellBorder(ReaderState ctx, RenderContext2 rs, int brc, int x0, int y0, int x1, int y1)
  {
    int type = (brc >> 8) & 0xFF;
    if (0 == type || 0xFF == type)
    {
      return;
    }
    Flags edge = new Flags();
    edge.first = (byte) (3 == type ? 3 : 1);
    edge.second = (byte) ((brc >> 16) & 0xFF);
    edge.third = (byte) Math.max(1, Math.round((brc & 0xFF) / 8.0f * rs.resolution / 72));
    drawEdge(ctx, rs, rs.gfxAlt, edge, new Point(x0, y0), new Point(x1, y1));
  }

  /** Whether the delayed run ends its cell (its last character is a cell mark). */
  private static boolean endsCell(ReaderState ctx, Drawing d)
  {
    if (null == d.data || d.length <= 0)
    {
      return false;
    }
    int wide = doc.word_is_unicode(ctx, d.charPos);
    int last = d.dataOffset + d.length - (1 == wide ? 2 : 1);
    return last >= 0 && last < d.data.length && 7 == d.data[last];
  }

  /** The page x of cell edge i; edges are kept from the left margin (as the row's properties give them). */
  private static int cellEdge(RenderContext2 rs, int i, PageLayout pl)
  {
    int[] edges = rs.shading.cellEdges;
    if (null == edges || i >= edges.length)
    {
      return pl.pageMargins.left;
    }
    return pl.pageMargins.left + edges[i];
  }

  private static int areaHeight(PageLayout pl)
  {
    return pl.pageSize.height - pl.pageMargins.top - pl.pageMargins.bottom;
  }

  /**
   * Wraps the runs into lines between left and right (page x) from the pen top (below the top
   * margin): the first line starts firstLine further in, align 1 centres, 2 right-aligns. A cell
   * mark ends the text, a line break (11) or paragraph mark ends the line, field codes (between
   * 19 and 20) are not shown, object anchors (8, 1) place their object. With draw the lines are
   * put on the page; with mayBreak, while pages are counted, a line that does not fit starts a
   * new page, and so does the text after a page break (12) past the paragraph's first character.
   * Returns the pen top below the text.
   */
  private static double flow(ReaderState ctx, RenderContext2 rs, Attributes[] runs, int[] pos, int left, int right,
      int firstLine, int align, double top, boolean draw, boolean mayBreak)
  {
    Graphics2D g = rs.gfxAlt;
    PageLayout pl = rs.footerLayout;
    StringBuilder text = new StringBuilder();
    java.util.List<Integer> runOf = new java.util.ArrayList<Integer>();
    java.util.List<Integer> posOf = new java.util.ArrayList<Integer>();
    int fieldDepth = 0;
    java.util.Deque<Integer> outerFields = new java.util.ArrayDeque<Integer>();
    boolean ended = false;
    for (int r = 0; r < runs.length && !ended; r++)
    {
      Attributes a = runs[r];
      if (null == a || null == a.data)
      {
        continue;
      }
      int wide = doc.word_is_unicode(ctx, pos[r]);
      int step = 1 == wide ? 2 : 1;
      for (int i = 0; i + step <= a.length && a.offset + i + step <= a.data.length; i += step)
      {
        int k = a.offset + i;
        char c = 1 == wide ? (char) ((a.data[k] & 0xFF) | (a.data[k + 1] & 0xFF) << 8) : new String(a.data, k, 1, CP1252).charAt(0);
        if (19 == c)
        {
          if (fieldDepth < 0)
          {
            // a field inside a field's result: its code is hidden, then the result goes on
            outerFields.push(fieldDepth);
            fieldDepth = 0;
          }
          fieldDepth++;
          continue;
        }
        if (20 == c || 21 == c)
        {
          if (21 == c && fieldDepth > 0)
          {
            fieldDepth--;
          }
          else if (20 == c && fieldDepth > 0)
          {
            fieldDepth = -fieldDepth;
          }
          if (21 == c && fieldDepth < 0)
          {
            fieldDepth = -fieldDepth - 1;
          }
          if (21 == c && 0 == fieldDepth && !outerFields.isEmpty())
          {
            fieldDepth = outerFields.pop();
          }
          continue;
        }
        if (fieldDepth > 0)
        {
          continue;
        }
        if (7 == c)
        {
          ended = true;
          break;
        }
        if (13 == c)
        {
          // a paragraph mark inside a cell starts the cell's next paragraph on a new line
          c = 11;
        }
        if ((8 == c || 1 == c) && !rs.hasStroke && !rs.hasShadow)
        {
          // the anchor of a drawn object or picture: place it for this page
          doc.placeCell(ctx, rs, pos[r] + i, 0, 0, wide);
          continue;
        }
        if (30 == c)
        {
          c = '-';
        }
        else if (160 == c)
        {
          c = ' ';
        }
        else if (c < 32 && 9 != c && 11 != c && (12 != c || pos[r] + i == rs.fontSize))
        {
          continue;
        }
        if (a.smallCaps)
        {
          continue;
        }
        text.append(c);
        runOf.add(r);
        posOf.add(pos[r] + i);
      }
    }
    Font[] fonts = new Font[runs.length];
    FontMetrics[] metrics = new FontMetrics[runs.length];
    for (int r = 0; r < runs.length; r++)
    {
      if (null != runs[r])
      {
        fonts[r] = fontFor(ctx, rs, runs[r], true, false);
        metrics[r] = g.getFontMetrics(fonts[r]);
      }
    }
    int len = text.length();
    double[] widths = new double[len];
    int start = 0;
    boolean firstOfPara = true;
    double y = top;
    do
    {
      int indent = firstOfPara ? firstLine : 0;
      double avail = right - left - indent;
      double x = 0;
      int end = start;
      int lastSpace = -1;
      boolean forced = false;
      for (; end < len; end++)
      {
        char c = text.charAt(end);
        if (11 == c || 12 == c)
        {
          forced = true;
          break;
        }
        FontMetrics fm = metrics[runOf.get(end)];
        double w;
        if ('\t' == c)
        {
          double stop = rs.resolution / 2.0;
          w = (Math.floor((indent + x) / stop) + 1) * stop - indent - x;
        }
        else
        {
          w = fm.charWidth(c);
        }
        if (x + w > avail && end > start && ' ' != c)
        {
          break;
        }
        widths[end] = w;
        x += w;
        if (' ' == c || '\t' == c)
        {
          lastSpace = end;
        }
      }
      if (end < len && !forced && lastSpace >= start && lastSpace + 1 < end)
      {
        end = lastSpace + 1;
      }
      // height of the line from the fonts on it (the paragraph's first run when it is empty)
      int ascent = 0;
      int height = 0;
      for (int i = start; i < Math.max(end, start + 1); i++)
      {
        FontMetrics fm = i < len ? metrics[runOf.get(i)] : firstMetrics(metrics);
        if (null != fm)
        {
          ascent = Math.max(ascent, fm.getAscent());
          height = Math.max(height, fm.getHeight());
        }
      }
      int linePos = start < len ? posOf.get(start) : (runs.length > 0 ? pos[0] : rs.fontSize);
      if (mayBreak && !rs.underlineFlag && (y > 0 && y + height > areaHeight(pl) || start > 0 && 12 == text.charAt(start - 1)))
      {
        pushContext(ctx, rs, linePos, false);
        y = rs.padding.y;
      }
      if (draw)
      {
        // the spaces the line was broken after take no room
        int shown = end;
        while (shown > start && ' ' == text.charAt(shown - 1))
        {
          shown--;
        }
        double lineWidth = 0;
        for (int i = start; i < shown; i++)
        {
          lineWidth += widths[i];
        }
        double slack = avail - lineWidth;
        double px = left + indent + (1 == align ? slack / 2 : 2 == align ? slack : 0);
        int i = start;
        while (i < shown)
        {
          int r = runOf.get(i);
          int j = i;
          double w = 0;
          while (j < shown && runOf.get(j) == r && '\t' != text.charAt(j))
          {
            w += widths[j];
            j++;
          }
          if (j > i)
          {
            emitText(rs, g, fonts[r], runs[r], text.substring(i, j), px, pl.pageMargins.top + y + ascent, w, metrics[r].getHeight());
          }
          else
          {
            w = widths[j];
            j++;
          }
          px += w;
          i = j;
        }
      }
      y += height;
      start = forced ? end + 1 : end;
      firstOfPara = false;
    }
    while (start < len);
    if (mayBreak && !rs.underlineFlag && len > 0 && 12 == text.charAt(len - 1))
    {
      // a page break ending the paragraph: the next page starts after the paragraph
      Attributes a = runs[runs.length - 1];
      pushContext(ctx, rs, pos[runs.length - 1] + (null == a ? 0 : a.length), false);
      y = rs.padding.y;
    }
    return y;
  }

  private static FontMetrics firstMetrics(FontMetrics[] metrics)
  {
    for (FontMetrics fm : metrics)
    {
      if (null != fm)
      {
        return fm;
      }
    }
    return null;
  }
}
