package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import com.quanelix.rastermaster.docext;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public final class rtf extends FormatFilter implements DocumentInputInterface
{
   private static void drawBorderSegment( Graphics2D g, BorderEdge border,
         Point point1, Point point2 )
   {
      // Saves the current colour and restores it on exit, so the caller's colour is unchanged
      // after the border is drawn.
      Color prev = g.getColor();
      g.setColor( border.color );
      // A zero-length segment draws nothing.
      if( point1.x == point2.x && point1.y == point2.y )
         ; // ignore
      else if( point1.x == point2.x )
      {
         // vertical line
         g.fillRect( Math.max( 0, point1.x - border.width / 2 ),
            Math.min( point1.y, point2.y ), border.width,
            Math.abs( point2.y - point1.y ) );
      }
      else if( point1.y == point2.y )
      {
         // horizontal line
         g.fillRect( Math.min( point1.x, point2.x ),
            Math.max( 0, point1.y - border.width / 2 ),
            Math.abs( point2.x - point1.x ), border.width );
      }
      else
      {
         // diagonal line
         g.drawLine( point1.x, point1.y, point2.x, point2.y );
      }
      g.setColor( prev );
   }

   /**
    * Fills a cell's background inside its borders. Each side is pulled in by half the width of the
    * edge drawn there, so a left edge of width 3 moves the fill right by 1. The fill is only drawn
    * for raster output, but the colour is still set and restored in both modes.
    */
   private static void fillCellShading( OfficeRenderer renderer, Rectangle rc,
         int cellIndex, BorderSet border )
   {
      Graphics2D g = renderer.state.graphics;
      Color prevColor = g.getColor();
      // The colour comes from the current row's cell colour table, indexed by cell.
      g.setColor( renderer.format.row.cellColors[cellIndex] );
      if( false == renderer.state.vectorOutput )
      {
         /* edges: 0 top, 1 left, 2 bottom, 3 right */
         g.fillRect(
            rc.x + (int)( border.edges[1].width / 2.0 ),
            rc.y + (int)( border.edges[0].width / 2.0 ),
            rc.width
                  - (int)( border.edges[1].width / 2.0 )
                  - (int)( border.edges[3].width / 2.0 ),
            rc.height
                  - (int)( border.edges[0].width / 2.0 )
                  - (int)( border.edges[2].width / 2.0 ) );
      }
      g.setColor( prevColor );
   }

   /**
    * Draws the borders of every cell in the current row, then its shading. Each side of a cell
    * draws at most one edge. If the cell has no style for that side, it uses the row's outer edge
    * on the table boundary or the row's inside edge between cells. Otherwise it uses the cell's
    * own edge.
    */
   private static void drawCellBorders( OfficeRenderer renderer )
   {
      Rectangle cellRect;
      Point p1;
      Point p2;
      BorderSet ri;
      BorderSet lci;
      BorderSet li;

      // ri holds the row edges (0 top, 1 left, 2 bottom, 3 right, 4 inside horizontal, 5 inside
      // vertical). lci holds the cell's four edges. li records the edges actually drawn. All three
      // are reused across cells and never reset inside the loop.
      ri = new BorderSet();
      lci = new BorderSet();
      li = new BorderSet();

      for( int j = 0; j < renderer.format.row.cellCount; j++ )
      {
         cellRect = new Rectangle();
         // cellEdges has cellCount + 1 entries, so cell j spans cellEdges[j] to cellEdges[j + 1],
         // measured from the left margin. The height runs from the cell's own top down to the
         // shared row end.
         cellRect.setBounds( renderer.format.page.margins.left + renderer.format.row.cellEdges[j],
            renderer.state.clip.top + renderer.state.cellTops[j], renderer.format.row.cellEdges[j + 1]
                  - renderer.format.row.cellEdges[j],
            renderer.state.rowEnd.y - renderer.state.cellTops[j] );
         // Inside a frame the rectangle is moved by the frame origin, and its height comes from
         // cellOffsets. That array holds cellCount top offsets followed by cellCount bottom
         // offsets.
         if( true == renderer.format.frameState.inFrame )
         {
            cellRect.x += renderer.format.frameState.frame.origin.x;
            cellRect.width += renderer.format.frameState.frame.origin.x;
            cellRect.y = renderer.format.frameState.frame.origin.y
                  - ( renderer.state.cellOffsets[j + renderer.format.row.cellCount] - renderer.state.cellOffsets[j] );
            cellRect.height = renderer.state.cellOffsets[j + renderer.format.row.cellCount]
                  - renderer.state.cellOffsets[j];
         }

         // Borders are drawn only when the whole cell ends above the clip bottom. Shading below
         // still runs for every cell.
         if( renderer.state.clip.bottom > (int)cellRect.getMaxY() )
         {

            /* copy borders */
            for( int k = 0; k < 6; k++ )
            {
               ri.edges[k].width = renderer.format.row.rowBorders.edges[k].width;
               ri.edges[k].style = renderer.format.row.rowBorders.edges[k].style;
               ri.edges[k].color = renderer.format.row.rowBorders.edges[k].color;
            }
            for( int k = 0; k < 4; k++ )
            {
               lci.edges[k].width = renderer.format.row.cellBorders[j].edges[k].width;
               lci.edges[k].style = renderer.format.row.cellBorders[j].edges[k].style;
               lci.edges[k].color = renderer.format.row.cellBorders[j].edges[k].color;
            }
            /* no cell top border: the first row uses the row's top edge */
            if( ( 0 == lci.edges[0].style )
                  && ( 0 == renderer.format.row.rowIndex )
                  && ( 0 != ri.edges[0].style ) )
            {
               // Every branch draws only while drawing is on, in render mode 2, and when the
               // chosen edge has a non-zero width.
               if( ( true == renderer.state.drawing )
                     && ( 0 != ri.edges[0].width )
                     && ( 2 == renderer.state.renderMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMinX(), (int)cellRect
                        .getMinY() );
                  p2 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                        .getMinY() );
                  // Each segment is recorded as a layout box before it is drawn, in both raster
                  // and vector mode.
                  recordLayoutBox( renderer, p1, p2 );
                  if( false == renderer.state.vectorOutput )
                     drawBorderSegment( renderer.state.graphics, ri.edges[0], p1, p2 );
                  else
                  {
                     // Vector output takes coordinates in points. Pixels are scaled by 72/dpi, so
                     // at 300 dpi pixel 150 becomes 36.0.
                     docext.snbd_moveto( renderer.state.vectorContext.handle,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.vectorContext.handle,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  // li takes the row's edge object itself, not a copy, so the shading inset
                  // matches the edge that was drawn.
                  li.edges[0] = ri.edges[0];
               }
               renderer.format.row.borderSpacing = ri.edges[0].spacing;
            } /* later rows use the inside horizontal edge */
            else if( ( 0 == lci.edges[0].style )
                  && ( 0 != renderer.format.row.rowIndex )
                  && ( 0 != ri.edges[4].style ) )
            {
               if( ( true == renderer.state.drawing )
                     && ( 0 != ri.edges[4].width )
                     && ( 2 == renderer.state.renderMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMinX(), (int)cellRect
                        .getMinY() );
                  p2 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                        .getMinY() );
                  recordLayoutBox( renderer, p1, p2 );
                  if( false == renderer.state.vectorOutput )
                     drawBorderSegment( renderer.state.graphics, ri.edges[4], p1, p2 );
                  else
                  {
                     docext.snbd_moveto( renderer.state.vectorContext.handle,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.vectorContext.handle,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  li.edges[4] = ri.edges[4];
               }
               renderer.format.row.borderSpacing = ri.edges[4].spacing;
            } /* the cell's own top border */
            else if( ( true == renderer.state.drawing )
                  && ( 0 != lci.edges[0].width )
                  && ( 2 == renderer.state.renderMode ) )
            {
               p1 = makePoint( (int)cellRect.getMinX(),
                  (int)cellRect.getMinY() );
               p2 = makePoint( (int)cellRect.getMaxX(),
                  (int)cellRect.getMinY() );
               recordLayoutBox( renderer, p1, p2 );
               if( false == renderer.state.vectorOutput )
                  drawBorderSegment( renderer.state.graphics, lci.edges[0], p1, p2 );
               else
               {
                  docext.snbd_moveto( renderer.state.vectorContext.handle,
                     (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                  docext.snbd_add_line( renderer.state.vectorContext.handle,
                     (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
               }
               li.edges[0] = lci.edges[0];
            } /* no cell bottom border: the last row uses the row's bottom edge */
            // The bottom side follows the same rule as the top side. The row's bottom edge applies
            // only to the last row, and other rows use the inside horizontal edge 4.
            if( ( 0 == lci.edges[2].style )
                  && ( true == renderer.format.row.lastRow )
                  && ( 0 != ri.edges[2].style ) )
            {
               if( ( true == renderer.state.drawing )
                     && ( 0 != ri.edges[2].width )
                     && ( 2 == renderer.state.renderMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMinX(),
                     (int)cellRect.getMaxY() );
                  p2 = makePoint( (int)cellRect.getMaxX(),
                     (int)cellRect.getMaxY() );
                  recordLayoutBox( renderer, p1, p2 );
                  if( false == renderer.state.vectorOutput )
                     drawBorderSegment( renderer.state.graphics, ri.edges[2], p1, p2 );
                  else
                  {
                     docext.snbd_moveto( renderer.state.vectorContext.handle,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.vectorContext.handle,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  li.edges[2] = ri.edges[2];
               }
               renderer.format.row.borderSpacing = ri.edges[2].spacing;
            } /* other rows use the inside horizontal edge */
            else if( ( 0 == lci.edges[2].style )
                  && ( false == renderer.format.row.lastRow )
                  && ( 0 != ri.edges[4].style ) )
            {
               if( ( true == renderer.state.drawing )
                     && ( 0 != ri.edges[4].width )
                     && ( 2 == renderer.state.renderMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMinX(),
                     (int)cellRect.getMaxY() );
                  p2 = makePoint( (int)cellRect.getMaxX(),
                     (int)cellRect.getMaxY() );
                  recordLayoutBox( renderer, p1, p2 );
                  if( false == renderer.state.vectorOutput )
                     drawBorderSegment( renderer.state.graphics, ri.edges[4], p1, p2 );
                  else
                  {
                     docext.snbd_moveto( renderer.state.vectorContext.handle,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.vectorContext.handle,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  li.edges[4] = ri.edges[4];
               }
               renderer.format.row.borderSpacing = ri.edges[4].spacing;
            } /* the cell's own bottom border */
            else if( ( true == renderer.state.drawing )
                  && ( 0 != lci.edges[2].width )
                  && ( 2 == renderer.state.renderMode ) )
            {
               p1 = makePoint( (int)cellRect.getMinX(),
                  (int)cellRect.getMaxY() );
               p2 = makePoint( (int)cellRect.getMaxX(),
                  (int)cellRect.getMaxY() );
               recordLayoutBox( renderer, p1, p2 );
               if( false == renderer.state.vectorOutput )
                  drawBorderSegment( renderer.state.graphics, lci.edges[2], p1, p2 );
               else
               {
                  docext.snbd_moveto( renderer.state.vectorContext.handle,
                     (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                  docext.snbd_add_line( renderer.state.vectorContext.handle,
                     (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
               }
               li.edges[2] = lci.edges[2];
            } /* no cell left border: the first cell uses the row's left edge */
            // The left side uses the row's left edge only for cell 0. Later cells use the inside
            // vertical edge 5.
            if( ( 0 == lci.edges[1].style )
                  && ( 0 == j )
                  && ( 0 != ri.edges[1].style ) )
            {
               if( ( true == renderer.state.drawing )
                     && ( 0 != ri.edges[1].width )
                     && ( 2 == renderer.state.renderMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMinX(),
                     (int)cellRect.getMinY() );
                  p2 = makePoint( (int)cellRect.getMinX(),
                     (int)cellRect.getMaxY() );
                  recordLayoutBox( renderer, p1, p2 );
                  if( false == renderer.state.vectorOutput )
                     drawBorderSegment( renderer.state.graphics, ri.edges[1], p1, p2 );
                  else
                  {
                     docext.snbd_moveto( renderer.state.vectorContext.handle,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.vectorContext.handle,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  li.edges[1] = ri.edges[1];
               }
               renderer.format.row.borderSpacing = ri.edges[1].spacing;
            } /* other cells use the inside vertical edge */
            else if( ( 0 == lci.edges[1].style )
                  && ( 0 < j )
                  && ( 0 != ri.edges[5].style ) )
            {
               if( ( true == renderer.state.drawing )
                     && ( 0 != ri.edges[5].width )
                     && ( 2 == renderer.state.renderMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMinX(),
                     (int)cellRect.getMinY() );
                  p2 = makePoint( (int)cellRect.getMinX(),
                     (int)cellRect.getMaxY() );
                  recordLayoutBox( renderer, p1, p2 );
                  if( false == renderer.state.vectorOutput )
                     drawBorderSegment( renderer.state.graphics, ri.edges[5], p1, p2 );
                  else
                  {
                     docext.snbd_moveto( renderer.state.vectorContext.handle,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.vectorContext.handle,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  li.edges[5] = ri.edges[5];
               }
               renderer.format.row.borderSpacing = ri.edges[5].spacing;
            } /* the cell's own left border */
            else if( ( true == renderer.state.drawing )
                  && ( 0 != lci.edges[1].width )
                  && ( 2 == renderer.state.renderMode ) )
            {
               p1 = makePoint( (int)cellRect.getMinX(),
                  (int)cellRect.getMinY() );
               p2 = makePoint( (int)cellRect.getMinX(),
                  (int)cellRect.getMaxY() );
               recordLayoutBox( renderer, p1, p2 );
               if( false == renderer.state.vectorOutput )
                  drawBorderSegment( renderer.state.graphics, lci.edges[1], p1, p2 );
               else
               {
                  docext.snbd_moveto( renderer.state.vectorContext.handle,
                     (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                  docext.snbd_add_line( renderer.state.vectorContext.handle,
                     (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
               }
               li.edges[1] = lci.edges[1];
            } /* no cell right border: the last cell uses the row's right edge */
            // The right side uses the row's right edge only for the last cell (cellCount - 1).
            // Earlier cells use the inside vertical edge 5.
            if( ( 0 == lci.edges[3].style )
                  && ( ( renderer.format.row.cellCount - 1 ) == j )
                  && ( 0 != ri.edges[3].style ) )
            {
               if( ( true == renderer.state.drawing )
                     && ( 0 != ri.edges[3].width )
                     && ( 2 == renderer.state.renderMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                        .getMinY() );
                  p2 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                        .getMaxY() );
                  recordLayoutBox( renderer, p1, p2 );
                  if( false == renderer.state.vectorOutput )
                     drawBorderSegment( renderer.state.graphics, ri.edges[3], p1, p2 );
                  else
                  {
                     docext.snbd_moveto( renderer.state.vectorContext.handle,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.vectorContext.handle,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  li.edges[3] = ri.edges[3];
               }
               renderer.format.row.borderSpacing = ri.edges[3].spacing;
            } /* other cells use the inside vertical edge */
            else if( ( 0 == lci.edges[3].style )
                  && ( ( renderer.format.row.cellCount - 1 ) > j )
                  && ( 0 != ri.edges[5].style ) )
            {
               if( ( true == renderer.state.drawing )
                     && ( 0 != ri.edges[5].width )
                     && ( 2 == renderer.state.renderMode ) )
               {
                  p1 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                        .getMinY() );
                  p2 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                        .getMaxY() );
                  recordLayoutBox( renderer, p1, p2 );
                  if( false == renderer.state.vectorOutput )
                     drawBorderSegment( renderer.state.graphics, ri.edges[5], p1, p2 );
                  else
                  {
                     docext.snbd_moveto( renderer.state.vectorContext.handle,
                        (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                     docext.snbd_add_line( renderer.state.vectorContext.handle,
                        (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                        (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
                  }
                  li.edges[5] = ri.edges[5];
               }
               renderer.format.row.borderSpacing = ri.edges[5].spacing;
            } /* the cell's own right border */
            else if( ( true == renderer.state.drawing )
                  && ( 0 != lci.edges[3].width )
                  && ( 2 == renderer.state.renderMode ) )
            {
               p1 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                     .getMinY() );
               p2 = makePoint( (int)cellRect.getMaxX(), (int)cellRect
                     .getMaxY() );
               recordLayoutBox( renderer, p1, p2 );
               if( false == renderer.state.vectorOutput )
                  drawBorderSegment( renderer.state.graphics, lci.edges[3], p1, p2 );
               else
               {
                  docext.snbd_moveto( renderer.state.vectorContext.handle,
                     (float)( (double)p1.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p1.y * 72.0d / (double)renderer.state.dpi ) );
                  docext.snbd_add_line( renderer.state.vectorContext.handle,
                     (float)( (double)p2.x * 72.0d / (double)renderer.state.dpi ),
                     (float)( (double)p2.y * 72.0d / (double)renderer.state.dpi ) );
               }
               li.edges[3] = lci.edges[3];
            }
         } /* fill non-white cell shading */
         // White cells are skipped. Shading is drawn after the borders and is inset by the edges
         // recorded in li, which may still hold edges from an earlier cell.
         if( ( true == renderer.state.drawing )
               && ( 2 == renderer.state.renderMode )
               && ( Color.white.getRGB() != renderer.format.row.cellColors[j].getRGB() ) )
         {
            fillCellShading( renderer, cellRect, j, li );
         }
      }
   }

   private static boolean isOdd( int number )
   {
      // Math.abs keeps the remainder non-negative, so negative odd numbers count as odd.
      return ( ( Math.abs( number ) % 2 > 0 ) );
   }

   private static boolean isEven( int number )
   {
      return ( ( Math.abs( number ) % 2 <= 0 ) );
   }

   private static boolean isEvenRaw( int number )
   {
      // Unlike isEven, the remainder keeps the sign of the number, so every negative input returns
      // true.
      return ( ( number % 2 <= 0 ) );
   }

   /**
    * Replaces a fixed set of single-byte values with Unicode code points and returns every other
    * value unchanged.
    */
   private static short toUnicodeShort( short s )
   {
      short result;

      switch( s )
      {
         case 0x80:
            result = 0x20ac;
            break;
         case 0x91:
            result = 0x2018;
             break;
         case 0x92:
            result = 0x2019;
            break;
         case 0x93:
            result = 0x201c;
            break;
         case 0x94:
            result = 0x201d;
            break;
         case 0x95:
            result = 0x2022;
            break;
         case 0x96:
            result = 0x2013;
            break;
         case 0x97:
            result = 0x2014;
            break;
         default:
            result = s;
            break;
      }
      return result;
   }

   private static char toUnicodeChar( char c )
   {
      // A char above 0x7FFF becomes a negative short. It falls to the default case, so the cast
      // back returns the same char.
      return ( (char)toUnicodeShort( (short)c ) );
   }

   private static void clearTabStops( OfficeRenderer renderer )
   {
      // There are always 10 tab lists. Each one is emptied by dropping its head and tail.
      for( int tempTabCount = 0; tempTabCount < 10; tempTabCount++ )
      {
         renderer.state.tabLists[tempTabCount].head = null;
         renderer.state.tabLists[tempTabCount].tail = null;
         renderer.state.tabLists[tempTabCount].count = 0;
      }
   }

   /**
    * Picks the header (0) or footer (1) cursor pair for the current page. Slot 3 serves a title
    * first page (page 0). Slot 2 serves even pages and slot 1 odd pages when facing pages are on.
    * Otherwise slot 0 is used, with slot 2 as fallback. A slot only counts when its kind equals
    * its index. Any other side index, or no match, gives null.
    */
   private static CursorPair selectSideBorder( OfficeRenderer renderer,
         int sideIndex )
   {
      if( null == renderer )
         return ( null );
      CursorPair[] pairs;
      if( 0 == sideIndex )
         pairs = renderer.state.topBorders;
      else if( 1 == sideIndex )
         pairs = renderer.state.bottomBorders;
      else
         return ( null );
      if( ( 0 == renderer.state.pageNumber )
            && ( true == renderer.state.titlePage )
            && ( 3 == pairs[3].kind ) )
         return ( pairs[3] );
      // With a title page, page 0 is already handled above, so this branch leaves it out.
      if( ( true == renderer.state.facingPages )
            && ( true == isEven( renderer.state.pageNumber ) )
            && ( ( 0 != renderer.state.pageNumber )
                  || ( true != renderer.state.titlePage ) )
            && ( 2 == pairs[2].kind ) )
         return ( pairs[2] );
      if( ( true == renderer.state.facingPages )
            && ( true == isOdd( renderer.state.pageNumber ) )
            && ( 1 == pairs[1].kind ) )
         return ( pairs[1] );
      // Without facing pages, a title page 0 gets no border when slot 3 is not set.
      if( ( false == renderer.state.facingPages )
            && ( ( 0 != renderer.state.pageNumber )
                  || ( true != renderer.state.titlePage ) ) )
      {
         if( 0 == pairs[0].kind )
            return ( pairs[0] );
         if( 2 == pairs[2].kind )
            return ( pairs[2] );
      }
      return ( null );
   }

   private static CursorPair findTopBorder( OfficeRenderer renderer )
   {
      // In render mode 2 the border comes from the per-page list. In any other mode it is chosen
      // from the slots.
      if( 2 == renderer.state.renderMode )
         return ( findEntry( renderer.state.topBorderList, renderer.state.pageNumber ) );
      return ( selectSideBorder( renderer, 0 ) );
   }

   private static CursorPair findBottomBorder( OfficeRenderer renderer )
   {
      if( 2 == renderer.state.renderMode )
         return ( findEntry( renderer.state.bottomBorderList, renderer.state.pageNumber ) );
      return ( selectSideBorder( renderer, 1 ) );
   }

   /**
    * Returns the index of the next non-empty tab list after currentStop, searching up to index 9.
    * It returns -1 when none is found or when the input is null or negative.
    */
   private static int findNextTabStop( OfficeRenderer renderer,
         int currentStop )
   {
      if( ( null == renderer )
            || ( currentStop < 0 ) )
         return ( -1 );
      for( int list = currentStop + 1; list < 10; list++ )
      {
         if( null != renderer.state.tabLists[list].head )
         {
            return ( list );
         }
      }
      return ( -1 );
   }



   /**
    * Type 1 offsets the stop position by xPosition. Type 2 centres the text. For example, position
    * 100, pre 40, post 20 and x 10 give 40 + 50 - 10 = 80. Any other type starts after the
    * preceding width.
    */
   static private int alignTabPosition( int type, int preWidth, int position,
         int xPosition, int postWidth )
   {
      switch( type )
      {
         case 1:
            return ( position + xPosition );
         case 2:
            return ( ( ( position - postWidth ) / 2 ) + ( preWidth + xPosition ) - ( ( preWidth - postWidth ) / 2 ) );
         default:
            return ( preWidth + xPosition );
      }
   }

   /**
    * Swaps the contents of two tab lists, then moves each list's entries by the stop distance
    * times the head entry's width plus padding. For example, swapping 2 and 5 with width 30 and
    * padding 2 shifts the list now at 2 by -96 and the list at 5 by +96.
    */
   static private void swapTabStops( OfficeRenderer renderer, int tabA, int tabB )
   {
      BufferList tabListLocal = new BufferList();
      // The delta is computed before validation. It only takes effect after the early returns
      // pass.
      int tabDelta = tabB - tabA;
      if( ( null == renderer )
            || ( tabA < 0 )
            || ( tabB < 0 ) )
         return;
      // Swapping a list with itself would leave it unchanged, so it returns without shifting
      // anything.
      if( tabA == tabB )
         return;
      tabListLocal.count = renderer.state.tabLists[tabB].count;
      tabListLocal.head = renderer.state.tabLists[tabB].head;
      tabListLocal.tail = renderer.state.tabLists[tabB].tail;
      renderer.state.tabLists[tabB].count = renderer.state.tabLists[tabA].count;
      renderer.state.tabLists[tabB].head = renderer.state.tabLists[tabA].head;
      renderer.state.tabLists[tabB].tail = renderer.state.tabLists[tabA].tail;
      renderer.state.tabLists[tabA].count = tabListLocal.count;
      renderer.state.tabLists[tabA].head = tabListLocal.head;
      renderer.state.tabLists[tabA].tail = tabListLocal.tail;
      /* shift the swapped entries by the distance between the two stops */
      ImageNode imageListTemp1 = renderer.state.tabLists[tabA].head;
      if( null != imageListTemp1 )
      {
         int xPositionDelta = ( -tabDelta ) * ( imageListTemp1.width + imageListTemp1.padding );
         while( null != imageListTemp1 )
         {
            imageListTemp1.position.x = imageListTemp1.position.x + xPositionDelta;
            imageListTemp1 = imageListTemp1.next;
         }
      }
      ImageNode imageListTemp2 = renderer.state.tabLists[tabB].head;
      if( null != imageListTemp2 )
      {
         int xPositionDelta = ( tabDelta ) * ( imageListTemp2.width + imageListTemp2.padding );
         while( null != imageListTemp2 )
         {
            imageListTemp2.position.x = imageListTemp2.position.x + xPositionDelta;
            imageListTemp2 = imageListTemp2.next;
         }
      }
      return;
   }


   /**
    * Returns the top y for content. It lies below the page's header border when that border still
    * leaves space above the bottom margin, and never above the top margin.
    */
   private static int computeRowTop( OfficeRenderer renderer )
   {
      if( true == renderer.format.frameState.inHeader )
      {
         // The flag is cleared so the recursive call computes the plain page value. It is restored
         // before returning, and the caller's state must not be read in between.
         renderer.format.frameState.inHeader = false;
         int nested = computeRowTop( renderer );
         renderer.format.frameState.inHeader = true;
         return ( Math.max( renderer.format.page.margins.top, nested ) );
      }
      if( true == renderer.format.frameState.inFrame )
      {
         renderer.format.frameState.inFrame = false;
         int nested = computeRowTop( renderer );
         renderer.format.frameState.inFrame = true;
         return ( Math.max( renderer.format.page.margins.top, nested ) );
      }
      CursorPair topBorder = findTopBorder( renderer );
      if( null != topBorder )
      {
         // If the border's extent would reach the bottom margin, only its origin is used.
         int top = topBorder.origin.y + 0;
         if( topBorder.extent.y + top < renderer.format.page.size.y - renderer.format.page.margins.bottom )
            top = topBorder.extent.y + top;
         return ( Math.max( top, renderer.format.page.margins.top ) );
      }
      return ( renderer.format.page.margins.top );
   }

   /**
    * Returns the bottom y for content. This is the bottom margin line, raised to a footer border's
    * origin when that applies.
    */
   private static int computeRowBottom( OfficeRenderer renderer )
   {
      if( true == renderer.format.frameState.inHeader )
      {
         renderer.format.frameState.inHeader = false;
         int nested = computeRowBottom( renderer );
         renderer.format.frameState.inHeader = true;
         return ( Math.min( renderer.format.page.size.y - renderer.format.page.margins.bottom, nested ) );
      }
      if( true == renderer.format.frameState.inFrame )
      {
         renderer.format.frameState.inFrame = false;
         int nested = computeRowBottom( renderer );
         renderer.format.frameState.inFrame = true;
         return ( Math.min( renderer.format.page.size.y - renderer.format.page.margins.bottom, nested ) );
      }
      int bottom = renderer.format.page.size.y - renderer.format.page.margins.bottom;
      CursorPair bottomBorder = findBottomBorder( renderer );
      if( null != bottomBorder )
      {
         // A footer running past the bottom margin lowers the limit to its origin only if that
         // origin is positive and above the margin line.
         if( bottomBorder.origin.y + bottomBorder.extent.y > renderer.format.page.size.y
               - renderer.format.page.margins.bottom )
         {
            if( 0 < bottomBorder.origin.y
                  && bottom > bottomBorder.origin.y )
               bottom = bottomBorder.origin.y;
         }
         else
         {
            bottom = bottomBorder.origin.y + 0;
            bottom = Math.min( bottom, renderer.format.page.size.y - renderer.format.page.margins.bottom );
            // If the footer origin falls below minBottom, the limit falls back to the margin line.
            if( bottom < renderer.format.page.minBottom )
               bottom = renderer.format.page.size.y - renderer.format.page.margins.bottom;
         }
      }
      return ( bottom );
   }

   /**
    * Removes and returns the tail entry, so the queue works last in, first out. It returns null
    * when the queue is null. The queue must hold at least one entry, because the else branch reads
    * the tail's previous link.
    */
   private static ImageNode popTabEntry( BufferList queue )
   {
      ImageNode entry = null;
      if( null == queue )
         return ( null );
      entry = queue.tail;
      if( 1 == queue.count )
      {
         queue.count = 0;
         queue.head = null;
         queue.tail = null;
      }
      else
      {
         queue.count--;
         queue.tail = queue.tail.prev;
         queue.tail.next = null;
      }
      return ( entry );
   }
}
