package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.docext;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public final class rtf extends FormatFilter implements DocumentInputInterface{

  static private final int setBitmapHeader(RtfContext ctx){
    // A missing DIB is reported with the error code -38 before any header field is touched.
    if(null == ctx.state.dib)
      return(-38);

    ctx.state.dib.header.biWidth  = ctx.doc.page.pageSize.x;
    ctx.state.dib.header.biHeight = ctx.doc.page.pageSize.y;
    ctx.state.dib.header.biXPelsPerMeter = ctx.state.dpi;
    ctx.state.dib.header.biYPelsPerMeter = ctx.state.dpi;
    // Image size is the padded row length for the width and bit depth times the height.
    ctx.state.dib.header.biSizeImage = SnbdUtil.size_for_long(ctx.state.dib.header.biWidth,ctx.state.dib.header.biBitCount) * ctx.state.dib.header.biHeight;
    return(setupImageBuffers(ctx));
  }

  static private final void findRunText(RtfContext ctx, char[] pszText, int[] pnOffset, int[] pnSegAlign) {

    boolean fTextFound = false;
    RunNode pNode = ctx.runs;

    while(false == fTextFound && null != pNode)
      if(ctx.doc.anchor.key == pNode.index)
        fTextFound = true;
      else
        pNode = pNode.next;

    if ( true == fTextFound ) {
      // Only the first run whose index equals the anchor key is used; with no match the outputs
      // and runAlign are left unchanged.
      matchesString(pszText,pNode.text);
      pnOffset[0] = pNode.offset;
      pnSegAlign[0] = pNode.position;
      ctx.state.runAlign = pNode.position;
    }
  }

  static private final void setLineXBounds(RtfContext ctx) {

    ctx.state.cellSize.y  = 0;
    ctx.state.lineBounds.left= ctx.doc.page.margins.left;
    ctx.state.lineBounds.top = computeRowTop(ctx);
    ctx.state.lineBounds.bottom= computeRowBottom(ctx);

    if ( true == ctx.doc.para.inCell ) {
      ctx.state.lineBounds.left += ctx.doc.columns.columnOffsets[ctx.doc.columns.columnIndex];
      // Alignments 0 and 3 pad the left edge, 1 and 3 pad the right, so alignment 3 gets padding
      // on both sides.
      if ( 0 == ctx.doc.para.align || 3 == ctx.doc.para.align )
        ctx.state.lineBounds.left += ctx.doc.columns.cellPadding;
      ctx.state.lineBounds.left += ctx.doc.para.indentLeft;
      // A nonpositive offset for the next column means this is the last cell, so the line runs to
      // the right margin less the right indent.
      if ( 0 >= ctx.doc.columns.columnOffsets[ctx.doc.columns.columnIndex + 1] )
        ctx.state.lineBounds.right  = ctx.doc.page.pageSize.x - ctx.doc.page.margins.right- ctx.doc.para.indentRight;
      else
        ctx.state.lineBounds.right = ctx.doc.page.margins.left + ctx.doc.columns.columnOffsets[ctx.doc.columns.columnIndex + 1];
      if ( 1 == ctx.doc.para.align || 3 == ctx.doc.para.align )
        ctx.state.lineBounds.right-= ctx.doc.columns.cellPadding;
      if ( true == ctx.state.inCell )
        ctx.state.lineBounds.left += ctx.doc.para.indentFirst;
    } else if ( true == ctx.doc.para.inFrame ) {
      ctx.state.lineBounds.top  = ctx.doc.para.frame.origin.y;
      ctx.state.lineBounds.left= ctx.doc.para.frame.origin.x;
      if ( 0 != ctx.doc.para.frame.size.x && 0 != ctx.doc.para.frame.size.y )
        ctx.state.lineBounds.right = ctx.state.lineBounds.left+ ctx.doc.para.frame.size.x;
      else
        ctx.state.lineBounds.right  = ctx.doc.page.pageSize.x - ctx.doc.page.margins.right;
    } else {
     if ( 1 < ctx.doc.page.columnCount ) {
        if ( 1 == ctx.doc.page.columnMode  ) {
          // Column width divides what is left of the page after both margins and one gap per
          // column, e.g. 1000 wide, margins 100 and 100, two columns with gap 50 gives 350.
          ctx.doc.page.columnWidth = (ctx.doc.page.pageSize.x - (ctx.doc.page.margins.left + ctx.doc.page.margins.right + ctx.doc.page.columnGap * ctx.doc.page.columnCount)) / ctx.doc.page.columnCount;
          // page columnIndex is one-based: the first column starts at the left margin and each
          // later one moves by a width plus a gap.
          ctx.state.lineBounds.left += (ctx.doc.page.columnIndex- 1) * (ctx.doc.page.columnWidth + ctx.doc.page.columnGap);
          ctx.state.lineBounds.right = ctx.state.lineBounds.left+ ctx.doc.page.columnWidth;
        }
      } else
        ctx.state.lineBounds.right = ctx.doc.page.pageSize.x - ctx.doc.page.margins.right - ctx.doc.para.indentRight;
      ctx.state.lineBounds.left += ctx.doc.para.indentLeft;
      if ( true == ctx.state.inCell )
        ctx.state.lineBounds.left += ctx.doc.para.indentFirst;
    }
  }

 // Resize offscreen bitmaps
  static private final void resizeBuffers(RtfContext ctx, int xExtent, int yExtent) {
    ctx.state.lineSize.x = xExtent;
    ctx.state.lineSize.y = yExtent;

    // Resize image
    if((2 != ctx.state.renderMode) || (false == ctx.state.bitmapEnabled)) {
      return;
    }

    // The font is saved first because the new Graphics2D starts with a default font.
    Font pFont = ctx.state.graphics.getFont();
    // Sizes are held at one pixel minimum because BufferedImage rejects zero or negative
    // dimensions.
    BufferedImage buf1 = new BufferedImage(
        Math.max(xExtent,1),
        Math.max(yExtent,1),
        ctx.state.image.getType());

    Graphics2D gr1 = buf1.createGraphics();
    gr1.setColor(Color.black);
    gr1.setBackground(Color.white);
    gr1.setPaintMode();
    gr1.clearRect (0, 0, buf1.getWidth(), buf1.getHeight());
    // Old content is copied into the new buffer; anything beyond its new bounds is cropped, and
    // new area stays white.
    gr1.drawImage(ctx.state.image,null,0,0);

    ctx.state.image=buf1;
    ctx.state.graphics=gr1;
    ctx.state.graphics.setFont(pFont);

    pFont=ctx.state.metricGraphics.getFont();
    BufferedImage buf2 = new BufferedImage(
        Math.max(xExtent,1),
        Math.max(yExtent,1),
        ctx.state.metricImage.getType());

    Graphics2D gr2 = buf2.createGraphics();
    gr2.setColor(Color.black);
    gr2.setBackground(Color.white);
    gr2.setPaintMode();
    gr2.clearRect (0, 0, buf2.getWidth(), buf2.getHeight());
    gr2.drawImage(ctx.state.metricImage,null,0,0);

    ctx.state.metricImage   = buf2;
    ctx.state.metricGraphics= gr2;
    ctx.state.metricGraphics.setFont(pFont);
  }

  static private final void computeLineHeight(RtfContext ctx){

    // First, compute the height of the current font
    int iLineHeight = 0;
    Font pFont = buildFont(ctx);
    ctx.state.metricGraphics.setFont(pFont);
    FontMetrics pFontMetrics = ctx.state.metricGraphics.getFontMetrics();
    iLineHeight = pFontMetrics.getAscent() + pFontMetrics.getDescent();

    // Next adjust for line spacing, if any
    if(1 == ctx.doc.para.lineRule) {
      // With lineRule 1, lineHeight is a multiple expressed against a 12pt single line in
      // twentieths of a point; the divisor is that line in device units, e.g. dpi 96 gives
      // 96*240/1440 = 16.
      iLineHeight = (int)(iLineHeight * ctx.doc.para.lineHeight / (ctx.state.dpi * 20.0 * 12.0 / 1440.0));
    } else {
      // A negative lineHeight means an exact height: its magnitude is used even when smaller than
      // the font, and it also overwrites lineSize.y directly.
      if(ctx.doc.para.lineHeight < 0)
        ctx.state.lineSize.y = iLineHeight = -ctx.doc.para.lineHeight;
      else
        iLineHeight = Math.max(iLineHeight,ctx.doc.para.lineHeight);
    }

    if(true == ctx.doc.para.inCell)
      iLineHeight += pFontMetrics.getLeading() + ctx.doc.para.spacing;

    ctx.state.lineSize.x = ctx.state.lineBounds.right - ctx.state.lineBounds.left;

    if(iLineHeight > ctx.state.lineSize.y)
      ctx.state.lineSize.y = iLineHeight;
  }

  static private final void advancePastObstacles(RtfContext ctx,FontMetrics pFont, boolean fMergeParaSpacing) {

    if(true == ctx.doc.para.inFrame)
      return;

    for(int nMarker = 0; nMarker < ctx.markers.size(); nMarker++)
      if (false == ((Marker)ctx.markers.get(nMarker)).active)
        while(ctx.state.cursor.y + ctx.state.lineBounds.top + (pFont.getAscent() + pFont.getDescent()) > ((Marker)ctx.markers.get(nMarker)).bounds.top &&
              ctx.state.cursor.y + ctx.state.lineBounds.top < ((Marker)ctx.markers.get(nMarker)).bounds.bottom) {
            // Each step moves at least one measured line, so the loop ends only when a positive
            // height clears the marker.
            ctx.state.cursor.y += Math.max(ctx.state.previousLineHeight,measureLineHeight(ctx, false));
            if(true == fMergeParaSpacing)
              ctx.state.cursor.y += ctx.doc.para.spacing;
          }
  }

  static private final void advanceLine(RtfContext ctx, FontMetrics pFont, boolean fMergeParaSpacing) {
    int iLineHeight = measureLineHeight(ctx, false);

    if(false == ctx.doc.para.inFrame) {
      ctx.state.cursor.y += Math.max(ctx.state.previousLineHeight, iLineHeight);
      if(true == fMergeParaSpacing)
        ctx.state.cursor.y += ctx.doc.para.spacing;
      advancePastObstacles(ctx,pFont, fMergeParaSpacing);
    } else {
      // Frame text advances the frame's own offset instead of the page cursor, unless it is also
      // in a cell.
      ctx.doc.para.frame.offset.y += Math.max(ctx.state.previousLineHeight, iLineHeight);
      if (true == ctx.doc.para.inCell) {
        ctx.state.cursor.y += Math.max(ctx.state.previousLineHeight, iLineHeight);
        if(true == fMergeParaSpacing)
          ctx.state.cursor.y += ctx.doc.para.spacing;
      }
    }
  }

  static private final void endLine(RtfContext ctx,FontMetrics pFont, boolean fMergeParaSpacing) {
    advanceLine (ctx,pFont, fMergeParaSpacing);

    // Outside a table the next line starts at x 0; inside a cell it starts at that cell's column
    // offset.
    if(false == ctx.doc.para.inCell)
      ctx.state.cursor.x  = 0;
    else
      ctx.state.cursor.x  = ctx.doc.columns.columnOffsets[ctx.doc.columns.columnIndex];

    ctx.state.previousLineHeight = 0;
  }

  static private final void breakLine(RtfContext ctx) {
    Font pFont = buildFont(ctx);
    ctx.state.metricGraphics.setFont(pFont);
    endLine(ctx,ctx.state.metricGraphics.getFontMetrics(), true);
    ctx.state.inCell = false;
  }

  static private final int nextTabStop(RtfContext ctx, int iOldPosition) {
    int iNewPosition = 0;

    // A hanging indent with no tabs defined gets an implicit stop at the left indent, which the
    // tab then jumps to.
    if(false == ctx.doc.para.tabsDefined && 0 < ctx.doc.para.indentLeft && 0 > ctx.doc.para.indentFirst) {
      TabStop newStop = new TabStop();
      newStop.position   = ctx.doc.para.indentLeft;
      newStop.kind= 0;
      newStop.leader = 0;
      insertTabStop(ctx,newStop);
    }

    if(0 != ctx.doc.para.tabCount) {
      int iTabStop = 0;
      // Finds the first defined tab stop strictly beyond the current position; stops are assumed
      // sorted by position.
      while ((iTabStop < ctx.doc.para.tabCount) && (iOldPosition >= ctx.doc.para.tabs[iTabStop].position ))
        iTabStop++;
      if (iTabStop < ctx.doc.para.tabCount) {
        if (2 == ctx.doc.para.tabs[iTabStop].kind) {
          iNewPosition = ctx.doc.para.tabs[iTabStop].position;
          ctx.state.segmentAlign = 2;
        } else {
          if(1 == ctx.doc.para.tabs[iTabStop].kind) {
            ctx.state.segmentAlign = 1;
            // Alignment-1 stops are clamped to the line width so such text never starts past the
            // right edge.
            if(ctx.doc.para.tabs[iTabStop].position > (ctx.state.lineBounds.right - ctx.state.lineBounds.left)) {
              iNewPosition = (ctx.state.lineBounds.right - ctx.state.lineBounds.left);
            } else {
              iNewPosition = ctx.doc.para.tabs[iTabStop].position;
            }
          } else {
            ctx.state.segmentAlign  = 0;
            iNewPosition = ctx.doc.para.tabs[iTabStop].position;
          }
        }
        return(iNewPosition);
      }
    }

    // No explicit stop beyond the position: use the default tab interval
    ctx.state.segmentAlign = 0;
    // With no stop ahead, moves to the next multiple of tabUnit, e.g. position 700 with unit 720
    // gives 720 and 720 gives 1440; tabUnit must not be zero.
    iNewPosition = (iOldPosition / ctx.doc.tabs.tabUnit + 1) * ctx.doc.tabs.tabUnit;

    return(iNewPosition);
  }

  static private final void addFrameBox(RtfContext ctx) {
    boolean fFrameMarker = false;
    int  i = 0;

    // Ensure this Frame is not already recorded
    for ( i = 0; (false == fFrameMarker) && (i < ctx.markers.size()); i++) {
      // A frame counts as already recorded only when left, top, right and bottom all match; stored
      // right and bottom hold computed edges, while the frame fields compared are sizes.
      if (ctx.doc.para.frame.offset.x == ((Marker)ctx.markers.get(i)).bounds.left &&
          ctx.doc.para.frame.offset.y + ctx.state.lineBounds.top == ((Marker)ctx.markers.get(i)).bounds.top &&
          ctx.doc.para.frame.size.x   == ((Marker)ctx.markers.get(i)).bounds.right &&
          ctx.doc.para.frame.size.y   == ((Marker)ctx.markers.get(i)).bounds.bottom ) {
        fFrameMarker = true;
      }
    }

    if(false == fFrameMarker) {

      // Upper frames should be encountered first
      boolean fPlaced = false;
      for(i = 0; (false == fPlaced) && (i < ctx.markers.size()); i++) {
        // Markers are kept sorted by top edge; a new frame above an existing one is inserted
        // there, shifting the later entries down by one.
        if(ctx.doc.para.frame.offset.y + ctx.state.lineBounds.top < ((Marker)ctx.markers.get(i)).bounds.top) {
          // The shift copies fields between existing objects and never grows the list, so the last
          // marker's values are overwritten and lost.
          for(int j = ctx.markers.size() - 1; j > i; j--) {
            ((Marker)ctx.markers.get(j)).bounds.top = ((Marker)ctx.markers.get(j-1)).bounds.top;
            ((Marker)ctx.markers.get(j)).bounds.left = ((Marker)ctx.markers.get(j-1)).bounds.left;
            ((Marker)ctx.markers.get(j)).bounds.bottom = ((Marker)ctx.markers.get(j-1)).bounds.bottom;
            ((Marker)ctx.markers.get(j)).bounds.right = ((Marker)ctx.markers.get(j-1)).bounds.right;
            ((Marker)ctx.markers.get(j)).active= ((Marker)ctx.markers.get(j-1)).active;
          }
          ((Marker)ctx.markers.get(i)).bounds.top   = ctx.doc.para.frame.offset.y + ctx.state.lineBounds.top;
          ((Marker)ctx.markers.get(i)).bounds.left  = ctx.doc.para.frame.offset.x;
          ((Marker)ctx.markers.get(i)).bounds.bottom= ctx.doc.para.frame.extent.y + ctx.doc.para.frame.size.y + ctx.state.lineBounds.top;
          ((Marker)ctx.markers.get(i)).bounds.right = ((Marker)ctx.markers.get(i)).bounds.left + ctx.doc.para.frame.size.x;
          ((Marker)ctx.markers.get(i)).active= ctx.doc.para.frame.flag;
          fPlaced = true;
        }
      }

      // If no marker lies below the new frame, it goes to index i, the list end, and one new
      // Marker is appended to hold it.
      if(false == fPlaced && null != ctx.markers) {
        if(i >= ctx.markers.size()) {
          ctx.markers.addElement(new Marker());
        }
        ((Marker)ctx.markers.get(i)).bounds.top   = ctx.doc.para.frame.offset.y + ctx.state.lineBounds.top;
        ((Marker)ctx.markers.get(i)).bounds.left  = ctx.doc.para.frame.offset.x;
        ((Marker)ctx.markers.get(i)).bounds.bottom= ctx.doc.para.frame.extent.y + ctx.doc.para.frame.size.y + ctx.state.lineBounds.top;
        ((Marker)ctx.markers.get(i)).bounds.right = ((Marker)ctx.markers.get(i)).bounds.left + ctx.doc.para.frame.size.x;
        ((Marker)ctx.markers.get(i)).active= ctx.doc.para.frame.flag;
      }
    }
  }

  static private final void drawHighlights(RtfContext ctx) {

    // XOR with white reverses each cell image against the page; paint mode is restored afterward
    // so later drawing is unaffected.
    ctx.state.xorGraphics.setXORMode(Color.white);
    ImageNode pNode = null;
    for ( int iCellRow = 0; iCellRow < 10; iCellRow++) {
      pNode = ctx.state.cellRows[iCellRow].head;
      while ( null != pNode ) {
        // Cells that were never rendered to an image or have no positive size are skipped.
        if ( null != pNode.graphics && null != pNode.image && 0 < pNode.endPoint.x && 0 < pNode.endPoint.y ) {
          ctx.state.xorGraphics.drawImage(pNode.image,pNode.startPoint.x, pNode.startPoint.y,pNode.startPoint.x+pNode.endPoint.x,pNode.startPoint.y+pNode.endPoint.y,0,0,pNode.endPoint.x,pNode.endPoint.y,null);
        }
        pNode=pNode.next;
      }
    }
    ctx.state.xorGraphics.setPaintMode();
  }

  static private final int measureLineHeight(RtfContext ctx, boolean fRefreshFont) {
    int iLineHeight = 0;

    DoublePoint pTextSize = new DoublePoint(0,0);

    if(true == fRefreshFont) {
      Font pFont = buildFont(ctx);
      ctx.state.metricGraphics.setFont(pFont);
    }

    FontMetrics pFontMetrics = ctx.state.metricGraphics.getFontMetrics();
    pTextSize.y = (int)(pFontMetrics.getAscent() + pFontMetrics.getDescent());

    if(1 == ctx.doc.para.lineRule) {
      // A zero lineHeight under lineRule 1 would collapse the line, so the plain font height is
      // used instead.
      if(0 == ctx.doc.para.lineHeight)
        iLineHeight = (int)pTextSize.y;
      else
        iLineHeight = (int)(pTextSize.y * ctx.doc.para.lineHeight / (ctx.state.dpi * 20.0 * 12.0 / 1440.0));
    } else {
      // Negative means an exact height and wins over the font; otherwise lineHeight acts as a
      // minimum.
      if(ctx.doc.para.lineHeight < 0)
        iLineHeight = -ctx.doc.para.lineHeight;
      else
        iLineHeight = (int)Math.max(pTextSize.y,ctx.doc.para.lineHeight);
    }

    return(iLineHeight);
  }

  //copy the current cell and act as if a new image buffer is about to be initialized.

  static private final void flushLine(RtfContext ctx) {
    int xPos = 0;
    int yPos = 0;
    // The bitmap header and buffers are set up lazily on the first flush that finds them not
    // ready.
    if(false == ctx.state.dibReady)
      setBitmapHeader(ctx);

    yPos = ctx.state.lineBounds.top + ctx.state.cursor.y;

    if(true == ctx.doc.para.inFrame) {
      addFrameBox(ctx);
      xPos = alignOffset(ctx.doc.para.align, ctx.state.cursor.x, ctx.state.cellSize.x, ctx.doc.para.frame.size.x) + ctx.doc.para.frame.offset.x;
      yPos = ctx.doc.para.frame.offset.y + ctx.state.lineBounds.top;

      if(true == ctx.doc.para.inCell) {
        xPos = ctx.state.cursor.x + ctx.doc.page.margins.left;
        if(0 == ctx.doc.para.frame.hasBorder)
          yPos = ctx.state.lineBounds.top + ctx.state.cursor.y;
        else
          yPos = ctx.doc.para.frame.extent.y + ctx.state.lineBounds.top + ctx.state.columnBottoms[ctx.doc.columns.columnIndex];
      } else {
        xPos += ctx.state.lineBounds.left;
      }
    } else {
      if(true == ctx.doc.para.inCell)
        xPos = ctx.state.cursor.x + ctx.doc.page.margins.left;
      else
        xPos = alignOffset(ctx.doc.para.align, ctx.state.cursor.x, ctx.state.cellSize.x, ctx.state.lineBounds.right - ctx.state.lineBounds.left) + ctx.state.lineBounds.left;
    }

    ctx.state.currentCell.startPoint.x  = xPos;
    ctx.state.currentCell.startPoint.y  = yPos;
    ctx.state.currentCell.endPoint.x  = ctx.state.cellSize.x;
    ctx.state.currentCell.endPoint.y  = Math.max(ctx.state.currentCell.endPoint.y,measureLineHeight(ctx, true));
    ctx.state.currentCell.right  = 0;// Normal line values
    ctx.state.currentCell.top    = ctx.doc.page.columnGap;

    if(true == ctx.doc.para.inFrame) {
      ctx.state.currentCell.left  = ctx.doc.tabs.origin.x;
      ctx.state.currentCell.align=ctx.doc.para.frame.color;
    }
    else {
      ctx.state.currentCell.left   = ctx.doc.page.columnWidth;
      ctx.state.currentCell.align=ctx.doc.para.align;
    }

    // Append the cell to the list of its column
    if (0 == ctx.state.cellRows[ctx.doc.page.columnIndex - 1].count) {
      ctx.state.cellRows[ctx.doc.page.columnIndex - 1].head = ctx.state.currentCell;
      ctx.state.cellRows[ctx.doc.page.columnIndex - 1].tail = ctx.state.currentCell;
      ctx.state.cellRows[ctx.doc.page.columnIndex - 1].count++;
    } else {
      ctx.state.cellRows[ctx.doc.page.columnIndex - 1].tail.next = ctx.state.currentCell;
      ctx.state.currentCell.previous = ctx.state.cellRows[ctx.doc.page.columnIndex - 1].tail;
      ctx.state.cellRows[ctx.doc.page.columnIndex - 1].tail = ctx.state.cellRows[ctx.doc.page.columnIndex - 1].tail.next;
      ctx.state.cellRows[ctx.doc.page.columnIndex - 1].count++;

      ImageNode pLastNode  = ctx.state.cellRows[ctx.doc.page.columnIndex - 1].head;
      ImageNode pCurrNode  = ctx.state.cellRows[ctx.doc.page.columnIndex - 1].tail;
      // Every later cell in a column takes the top and left of the column's first cell, so the
      // whole column shares the values set on its head.
      if((pCurrNode.top != pLastNode.top) || (pCurrNode.left != pLastNode.left)) {
        pCurrNode.top  = pLastNode.top;
        pCurrNode.left = pLastNode.left;
      }
    }

    if(2== ctx.state.renderMode && true == ctx.state.bitmapEnabled) {
      if(0 < ctx.state.cellSize.x) {
          // Copy a portion of the page
          ctx.state.currentCell.image = new BufferedImage(
              Math.max(ctx.state.currentCell.endPoint.x,1),
              Math.max(ctx.state.currentCell.endPoint.y,1),
              ctx.state.image.getType());

          ctx.state.currentCell.graphics = ctx.state.currentCell.image.createGraphics();
          ctx.state.currentCell.graphics.setBackground(Color.white);
          ctx.state.currentCell.graphics.setColor(Color.black);
          clearArea(ctx.state.currentCell.graphics, ctx.state.currentCell.image.getWidth(), ctx.state.currentCell.image.getHeight());
          ctx.state.currentCell.graphics.drawImage(ctx.state.image,0,0,
              ctx.state.currentCell.endPoint.x,ctx.state.currentCell.endPoint.y,
              0,0,ctx.state.currentCell.endPoint.x,ctx.state.currentCell.endPoint.y,null);

          // Empty the line, without releasing its handle though
          clearArea(ctx.state.graphics, ctx.state.image.getWidth(), ctx.state.image.getHeight());

          if(true == ctx.state.hasTextRuns && !ctx.state.textRuns.items.isEmpty() && 0 < ctx.state.textRuns.items.get(0).length) {
            if(true == ctx.state.pendingRuns) {
              yPos = ctx.state.textRuns.pending.origin.y + ctx.state.cursor.y;
              if(true == ctx.state.hasTextRuns)
                xPos += ctx.state.textRuns.pending.origin.x - ctx.doc.page.margins.left;
            }

            for(int iRun = 0; iRun < ctx.state.textRuns.items.size(); iRun++) {
              TextItem pTextRun = ctx.state.textRuns.items.get(iRun);
              FontMetrics pFontMetrics = ctx.state.xorGraphics.getFontMetrics(pTextRun.font);

              // Converts the font size from device pixels to points, e.g. size 40 at 300 dpi gives
              // 9; integer truncation applies.
              int iPointSize = (int)(pTextRun.font.getSize() * 72.0/ ctx.state.dpi);
              if ( true == ctx.doc.para.inFrame && 0 < ctx.doc.para.frame.size.y ) {
                // Shrinks the point size in proportion when the font is taller than the frame,
                // e.g. height 30 in a frame 20 high turns 12pt into 8pt.
                if ( pFontMetrics.getHeight() > ctx.doc.para.frame.size.y )
                  iPointSize=iPointSize*ctx.doc.para.frame.size.y/pFontMetrics.getHeight();
              }

              // Scale the metrics to a 1000-unit em of the point size
              int[] anWidth = pFontMetrics.getWidths();
              // Metrics are rescaled to a 1000-unit em of the point size, e.g. ascent 12 at 10pt
              // gives 1200; iPointSize of zero would divide by zero here.
              int nAscent = (int)((pFontMetrics.getAscent() * 1000.0)/iPointSize);
              int nDescent= (int)((pFontMetrics.getDescent() * 1000.0)/iPointSize);
              Rectangle pCharWidth = pFontMetrics.getMaxCharBounds(ctx.state.xorGraphics).getBounds();
              pCharWidth.x= (int)((pCharWidth.x * 1000.0)/iPointSize);
              pCharWidth.y= (int)((pCharWidth.y * 1000.0)/iPointSize);
              pCharWidth.width= (int)((pCharWidth.width * 1000.0)/iPointSize);
              pCharWidth.height= (int)((pCharWidth.height * 1000.0)/iPointSize);

              for(int i1 = 0; i1 < anWidth.length; i1++)
                anWidth[i1] = (int)((anWidth[i1] * 1000.0)/iPointSize);

              docext.snbd_add_font(ctx.state.textRuns.handle,
                  pTextRun.font.getFamily(),
                  iPointSize,
                  (0 != (pTextRun.font.getStyle() & Font.BOLD))?1:0,
                  (0 != (pTextRun.font.getStyle() & Font.ITALIC))?1:0,
                  (true == ctx.doc.anchor.flag)?1:0,
                  nAscent,
                  nDescent,
                  pCharWidth.getBounds(),
                  anWidth);

              DoublePoint szRun = new DoublePoint(0,0);
              int nLength = pTextRun.length;
              int xRun = xPos + pTextRun.position.x;

              docext.snbd_add_color(ctx.state.textRuns.handle,
                  pTextRun.color.getRed(),
                  pTextRun.color.getGreen(),
                  pTextRun.color.getBlue());

              // The index steps by two, so only every other char of the run is measured and
              // emitted; xRun advances by the width of the emitted char only.
              for(int nChar = 0; nChar < nLength; nChar+=2) {
                Rectangle piRect = pFontMetrics.getStringBounds(new String(pTextRun.text,nChar,1),0,1,ctx.state.xorGraphics).getBounds();
                szRun.x = piRect.getWidth();
                szRun.y = piRect.getHeight();

                docext.snbd_add_text_unicode(ctx.state.textRuns.handle,
                    pTextRun.text,
                    nChar,
                    (float)((double)xRun * 72.0/ ctx.state.dpi),
                    (float)((double)(yPos + pFontMetrics.getAscent()) * 72.0/ ctx.state.dpi),
                    (float)((double)szRun.x * 72.0/ ctx.state.dpi),
                    (float)((double)szRun.y * 72.0/ ctx.state.dpi),
                    2);

                xRun = (int)(xRun + szRun.x);
              }

              pTextRun.length = 0;
              pTextRun.offset.x = 0.0;
              pTextRun.offset.y = 0.0;
            }
            ctx.state.textRuns.items.clear();
          }
      }
    }

    // The finished cell height becomes the minimum advance for the next line, as advanceLine takes
    // the larger of this and the measured height.
    ctx.state.previousLineHeight = ctx.state.currentCell.endPoint.y;

    if(true == ctx.doc.para.inCell)
      ctx.state.columnBottoms[ctx.doc.columns.columnIndex] = Math.max(ctx.state.cursor.y + ctx.state.currentCell.endPoint.y, ctx.state.columnBottoms[ctx.doc.columns.columnIndex]);

    // A fresh cell replaces the one just linked into its column list; reusing it would corrupt
    // that list.
    ctx.state.currentCell = createCell();
    ctx.state.currentCell.index    = ctx.index;

    ctx.state.cellSize.x  = 0;
    ctx.state.cellX  = ctx.state.cellSize.x;
    ctx.state.segmentAlign = 0;
    // Shrinks the line buffers to one pixel high at the current width, ready for the next line to
    // grow them.
    resizeBuffers(ctx, ctx.state.lineSize.x,1);

    return;
  }

}
