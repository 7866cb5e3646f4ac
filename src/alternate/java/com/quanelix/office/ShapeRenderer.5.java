/*
 * Paints a stepped gradient over a rectangular area, picking the band layout from a spread mode
 * and an angle held in a BorderSpec. The area is cut either into axis-aligned rectangles, which go
 * to fillGradientRect along with the PDF stream argument, or into four-point strips that cross a
 * corner or run along a diagonal, which go to fillGradientBounds. Band colors come from the
 * even-indexed entries of the spec's palette, read upward or downward depending on the branch.
 * When the palette is null or too short, the colors fall back to the spec's own two colors. With a
 * zero or negative step count, each branch instead makes one fillGradientRect call over the whole
 * area with its own pair of trailing codes, and the method returns 0 on every path.
 */
package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Holds only the static paintEdges routine and declares no fields, so all working state lives in
 * the locals of a single call.
 */
final class ShapeRenderer {

    // The rectangles handed to fillGradientRect carry the right and bottom edges in width and height.
    static int paintEdges(Graphics2D g, Rectangle rstBnds, BorderSpec borders, SNBD_EXTSTREAM inPdfStrm) 
    {
        // One Rectangle serves every rectangular band. Each loop pass overwrites all four of its
        // fields before the fill call, so nothing from an earlier band carries into the next one
        // as long as that full overwrite is kept.
        final Rectangle resRect=new Rectangle();
        // Never reassigned, so the early exit and the final return both yield 0 whatever was
        // drawn.
        int intRet = 0;
        // Holds the four corner points of one strip. The array is allocated once and rewritten in
        // place before each fillGradientBounds call, so every strip call receives this same array
        // instance.
        final Vertex[] vrts = new Vertex[4];
        for(int ii=0; ii<vrts.length; ii++)
        {
            // Every slot has to hold an object before the loops below assign .x and .y; an empty
            // slot would throw a NullPointerException on the first field write.
            vrts[ii]=new Vertex();
        }

        // colorA and colorB are the running pair handed to each fill call. They change only when
        // the palette has enough entries for the current band. A band past the palette's end
        // therefore keeps the pair set by the previous band, or the spec's colors if no band has
        // replaced them yet.
        int colorA;
        int colorB;
        // Only even indices of this array are read: color k sits at index k*2, and odd entries are
        // skipped.
        int[] colorPalette=borders.palette;
        int colorSteps = borders.steps;
        // One step has no bands to divide into; it is drawn as a single fill, like zero steps.
        if (1 == colorSteps)
            colorSteps = 0;
        int gFlags = borders.flags;
        // The spec's angle is narrowed to a short so it can drive the integer switch cases below;
        // a value outside the short range wraps when narrowed.
        short angle = (short) (int) borders.angle;

        // Selects the layout family. Modes -50 and 50 split the area into two mirrored halves or
        // two corner runs with opposite color order. Modes 0 and 100 use one run of bands for
        // angles 0 and -90 and corner strips for the diagonal angles. Any other mode reaches the
        // default and draws nothing.
        int spreadProfile = borders.mode;

        // With bit 3 of the flags set, both colors are seeded from colorB, so a fallback fill
        // receives the same color twice unless the palette supplies others.
        if (8 == (borders.flags & 8))
        {
            colorA = (int) borders.colorB;
            colorB = (int) borders.colorB;
            // The limit is read only when bit 3 is set; a negative value then ends the call before
            // anything is drawn.
            if (0 > borders.limit)
            {
                return (intRet);
            }
        }else{
            // With bit 3 clear, the spec's two colors seed the pair as given.
            colorA = (int) borders.colorA;
            colorB = (int) borders.colorB;
        }

        int xSize;
        int ySize;

        if (colorSteps < 2)
        {
            // A step count below two leaves one band spanning the whole extent. Negative and zero
            // counts end up in the single-fill else branches below.
            xSize = (int) rstBnds.width - rstBnds.x;
            ySize = (int) rstBnds.height - rstBnds.y;
        }else{
            // Sets the per-band sizes for the plain layouts. Example: x=0, width=100, colorSteps=5
            // gives xSize=(100-0)/4=25, so the band right edges fall at 25, 50, 75 and 100.
            // Because a step count of one was rewritten to zero, neither colorSteps-1 nor
            // 2*(colorSteps-1) is ever zero, either here or in the per-case recomputations below.
            xSize = ((int) rstBnds.width - rstBnds.x) / (int) (colorSteps - 1);
            ySize = ((int) rstBnds.height - rstBnds.y) / (int) (colorSteps - 1);
        }

        // Dispatches on spread mode, then on angle. Many cases recompute xSize and ySize for their
        // own layout. Only modes 0 and 100 at angles 0 and -90 use the sizes computed above
        // unchanged.
        switch (spreadProfile)
        {
            /************************* START DRAWING **************************/
            case -50:
                // Mode -50 layouts. Each handled angle draws two runs of bands or strips, and any
                // other angle leaves the inner switch without drawing.
                switch (angle)
                {
                    // Draws two runs of colorSteps-1 strips, both starting on the diagonal from
                    // the top-left corner to the bottom-right corner. The first run slides its cut
                    // points along the bottom and left edges toward the bottom-left corner. The
                    // second slides them along the top and right edges toward the top-right
                    // corner. Both runs read the palette downward, so the two sides of the
                    // diagonal get the same color sequence.
                    case -45:
                        {
                            // The strip step is the full extent divided by colorSteps-1. Example:
                            // x 0, width 100, colorSteps 5 gives xSize 25, so the first run's
                            // bottom cut points move through 75, 50, 25 and 0.
                            xSize = ((int) rstBnds.width - rstBnds.x) / (int) (colorSteps - 1);
                            ySize = ((int) rstBnds.height - rstBnds.y) / (int) (colorSteps - 1);

                            // colorSteps cannot be 1 at this point, so this test separates the
                            // banded path (two or more steps) from the single-fill fallback (zero
                            // or negative steps). The same test plays this role in every case
                            // below.
                            if(colorSteps>0)
                            {
                                for (int ii=0; ii<colorSteps-1; ii++)
                                {
                                    vrts[0].x = (int) (rstBnds.width - xSize * ii);
                                    vrts[0].y = (int) rstBnds.height;

                                    vrts[1].x = (int) rstBnds.x;
                                    vrts[1].y = (int) rstBnds.y + ySize * ii;

                                    vrts[2].x = (int) rstBnds.x;
                                    vrts[2].y = (int) rstBnds.y + ySize * (ii + 1);

                                    vrts[3].x = (int) rstBnds.width - xSize * (ii + 1);
                                    vrts[3].y = (int) rstBnds.height;

                                    if(colorPalette!=null)
                                    {
                                        // Downward palette walk: band ii uses entries
                                        // (colorSteps-ii-1)*2 and (colorSteps-ii-2)*2. Example:
                                        // colorSteps 4 gives the pairs [6,4], [4,2] and [2,0] for
                                        // ii 0, 1 and 2. Checking only the larger index is enough,
                                        // because the smaller one is two lower and stays at or
                                        // above zero while ii is below colorSteps-1.
                                        if( (int) (colorSteps - ii - 1) * 2 < colorPalette.length )
                                        {
                                            colorB = (int) colorPalette[ (int) (colorSteps - ii - 1) * 2 ];
                                            colorA = (int) colorPalette[ (int) (colorSteps - ii - 2) * 2 ];
                                        }
                                    }
                                    // Passes the pair as (colorB, colorA), with the higher-index
                                    // entry first. The whole-area fallback for this angle passes
                                    // the spec's colors in the opposite order.
                                    fillGradientBounds(g, vrts, colorB, colorA, 0);
                                }

                                // The second run starts with whatever pair the first run left
                                // behind and changes it only through the palette check. With a
                                // null palette, every strip in both runs gets the spec's two
                                // colors.
                                for (int ii=0; ii<colorSteps-1;ii++)
                                {
                                    vrts[0].x = (int) rstBnds.x + xSize * ii;
                                    vrts[0].y = rstBnds.y;

                                    vrts[1].x = rstBnds.width;
                                    vrts[1].y = (int) rstBnds.height - ySize * ii;

                                    vrts[2].x = rstBnds.width;
                                    vrts[2].y = (int) rstBnds.height - ySize * (ii + 1);

                                    vrts[3].x = (int) rstBnds.x + xSize * (ii + 1);
                                    vrts[3].y = rstBnds.y;

                                    if(colorPalette!=null)
                                    {
                                        if( (int) (colorSteps - ii - 1) * 2 < colorPalette.length )
                                        {
                                            colorB = (int) colorPalette[ (int) (colorSteps - ii - 1) * 2 ];
                                            colorA = (int) colorPalette[ (int) (colorSteps - ii - 2) * 2 ];
                                        }
                                    }
                                    fillGradientBounds(g, vrts, colorB, colorA, 0);
                                }
                            }
                            else
                            {
                                // Whole-area fill for zero or negative steps. The trailing codes 2
                                // and 5 are also used by the mode 50 angle -45 fallback, which
                                // passes the two colors in the other order.
                                fillGradientRect(g, rstBnds, colorA, colorB, 2, 5, inPdfStrm);
                            }
                        }
                        break;
                    // Builds two mirrored halves of horizontal bands. The band height is the
                    // extent divided by 2*(colorSteps-1), so each loop covers colorSteps-1 bands,
                    // one loop above the middle and one below it.
                    case 0:
                        {
                            int hlfX = (rstBnds.x + rstBnds.width) / 2, //center of the area
                            hlfY = (rstBnds.y + rstBnds.height) / 2; //center of the area

                            // Example: y 10, height 70, colorSteps 4 gives ySize (70-10)/6 = 10.
                            // The top loop then covers 10-20, 20-30 and 30-40, and the bottom loop
                            // covers 40-50, 50-60 and 60-70.
                            xSize = ((int) rstBnds.width - rstBnds.x) / (int) (2 * (colorSteps - 1));
                            ySize = ((int) rstBnds.height - rstBnds.y) / (int) (2 * (colorSteps - 1));

                            if(colorSteps>0)
                            {
                                //top half
                                for (int ii=0; ii<colorSteps-1; ii++)
                                {
                                    resRect.x = (int) rstBnds.x;
                                    resRect.width = (int) rstBnds.width;

                                    // The top half reads the palette downward. The band at the top
                                    // edge gets the highest-index pair, and the band next to the
                                    // middle gets entries 2 and 0.
                                    resRect.y = (int) rstBnds.y+ySize*ii;
                                    resRect.height = (int) rstBnds.y+ySize*(ii+1);

                                    if(colorPalette!=null)
                                    {
                                        if( (int) (colorSteps - ii - 1) * 2 < colorPalette.length )
                                        {
                                            colorB = (int) colorPalette[ (int) (colorSteps - ii - 1) * 2];

                                            colorA = (int) colorPalette[ (int) (colorSteps - ii - 2) * 2 ];
                                        }
                                    }

                                    fillGradientRect(g, resRect, colorB, colorA, 1, 0, inPdfStrm);
                                }
                                //bottom half
                                for (int ii=0; ii<colorSteps-1; ii++)
                                {
                                    resRect.x = (int) rstBnds.x;
                                    resRect.width = (int) rstBnds.width;

                                    // The bottom half starts colorSteps-1 bands down, where the
                                    // top half stopped, and reads the palette upward. The two
                                    // middle bands therefore use entries 0 and 2 in swapped order,
                                    // and the colors mirror about the center.
                                    resRect.y = (int) rstBnds.y+ySize*(colorSteps-1+ii);
                                    resRect.height = (int) rstBnds.y+ySize*(colorSteps+ii);

                                    if(colorPalette!=null)
                                    {
                                        // Upward palette walk: band ii uses entries ii*2 and
                                        // (ii+1)*2, and the check on the larger index covers both.
                                        // Example: a palette of length 5 serves ii 0 and 1
                                        // (indices up to 4); from ii 2 on, the pair from ii 1 is
                                        // kept.
                                        if( (int) (ii + 1) * 2 < colorPalette.length )
                                        {
                                            colorB = colorPalette[(int) ii * 2];
                                            colorA = colorPalette[(int) (ii + 1) * 2 ];
                                        }
                                    }

                                    fillGradientRect(g, resRect, colorB, colorA, 1, 0, inPdfStrm);
                                }
                            }
                            else
                            {
                                // Single fill with codes 1 and 4 and the colors passed as (colorB,
                                // colorA). The mode 50 angle 0 fallback uses the same codes with
                                // the colors reversed.
                                fillGradientRect(g, rstBnds, colorB, colorA, 1, 4,inPdfStrm);
                            }
                        }
                        break;
                    // The angle 0 layout turned into vertical bands. Each half gets colorSteps-1
                    // bands of width (width-x)/(2*(colorSteps-1)). The left half reads the palette
                    // upward and the right half downward, so the highest-index entries meet at the
                    // middle column.
                    case -90:
                        {
                            xSize = ((int) rstBnds.width - rstBnds.x) / (int) (2 * (colorSteps - 1));
                            ySize = ((int) rstBnds.height - rstBnds.y) / (int) (2 * (colorSteps - 1));

                            if(colorSteps>0)
                            {
                                //left half
                                for ( int ii=0; ii<colorSteps-1; ii++)
                                {
                                    resRect.x = (int) rstBnds.x+xSize*ii;
                                    resRect.width = (int) rstBnds.x+xSize*(ii+1);
                                    resRect.y = (int) rstBnds.y;
                                    resRect.height = (int) rstBnds.height;

                                    if(colorPalette!=null)
                                    {
                                        // The left half reads upward, so the band at the left edge
                                        // gets entries 0 and 2.
                                        if( (int) (ii + 1) * 2 < colorPalette.length )
                                        {
                                            colorB = (int) colorPalette[(int) ii*2];
                                            colorA = (int) colorPalette[(int) (ii+1)*2];
                                        }
                                    }

                                    fillGradientRect(g, resRect, colorB, colorA, 0, 2, inPdfStrm);
                                }

                                //right half
                                for (int ii=0; ii<colorSteps -1 ; ii++)
                                {
                                    // The right half begins colorSteps-1 steps from the left,
                                    // where the left loop ended. Example: x 0, width 120,
                                    // colorSteps 4 gives xSize 20, so the left bands span 0-20,
                                    // 20-40 and 40-60, and the right bands span 60-80, 80-100 and
                                    // 100-120.
                                    resRect.x = (int) rstBnds.x+xSize*(colorSteps-1+ii);
                                    resRect.width = (int) rstBnds.x+xSize*(colorSteps+ii);
                                    resRect.y = (int) rstBnds.y;
                                    resRect.height = (int) rstBnds.height;

                                    if(colorPalette!=null)
                                    {
                                        if( (int) (colorSteps - ii - 1) * 2 < colorPalette.length )
                                        {
                                            colorB = (int) colorPalette[(int)(colorSteps-ii-1)*2];
                                            colorA = (int) colorPalette[(int)(colorSteps-ii-2)*2];
                                        }
                                    }
                                    fillGradientRect(g, resRect, colorB, colorA, 0, 2, inPdfStrm);
                                }
                            }
                            else
                            {
                                // Single fill with codes 0 and 4 and the colors passed as (colorA,
                                // colorB). The mode 50 angle -90 fallback reverses the colors.
                                fillGradientRect(g, rstBnds, colorA, colorB, 0, 4, inPdfStrm);
                            }
                        }
                        break;
                    // Cuts strips across the top-left and bottom-right corners. The first run
                    // starts at the top-left corner, where ii 0 gives a triangle because two
                    // vertices coincide, and moves out to the line from the top-right to the
                    // bottom-left while reading the palette upward. The second run starts on that
                    // line and moves toward the bottom-right corner while reading downward. The
                    // highest-index entries therefore meet along that line.
                    case -135:
                        {
                            // Example: x 0, width 90, colorSteps 4 gives xSize 30, so the first
                            // run's cut points along the top sit at 30, 60 and 90.
                            xSize = ((int) rstBnds.width - rstBnds.x) / (int) (colorSteps - 1);
                            ySize = ((int) rstBnds.height - rstBnds.y) / (int) (colorSteps - 1);

                            if(colorSteps>0)
                            {
                                //top left
                                for (int ii=0; ii<colorSteps-1; ii++)
                                {
                                    vrts[0].x = (int) rstBnds.x + xSize * ii;
                                    vrts[0].y = rstBnds.y;

                                    vrts[1].x = rstBnds.x;
                                    vrts[1].y = (int) rstBnds.y + ySize * ii;

                                    vrts[2].x = rstBnds.x;
                                    vrts[2].y = (int) rstBnds.y + ySize * (ii + 1);

                                    vrts[3].x = (int) rstBnds.x + xSize * (ii + 1);
                                    vrts[3].y = rstBnds.y;

                                    if(colorPalette!=null)
                                    {
                                        if( (int) (ii + 1) * 2 < colorPalette.length ){

                                            colorB = (int)  colorPalette[(int) ii * 2];
                                            colorA = (int) colorPalette[(int) (ii + 1) * 2];
                                        }
                                    }

                                    fillGradientBounds(g, vrts, colorB, colorA, 0);
                                }

                                //bottom right
                                for (int ii=0; ii<colorSteps-1; ii++)
                                {
                                    // The second run anchors its right-edge and bottom-edge points
                                    // at x + xSize*(colorSteps-1) and y + ySize*(colorSteps-1),
                                    // not at width and height. These equal the edges only when the
                                    // division above leaves no remainder.
                                    vrts[0].x = (int) rstBnds.x + xSize * (colorSteps - 1);
                                    vrts[0].y = (int) rstBnds.y + ySize * ii;

                                    vrts[1].x = (int) rstBnds.x + xSize * ii;
                                    vrts[1].y = (int) rstBnds.y + ySize * (colorSteps -1);

                                    vrts[2].x = (int) rstBnds.x + xSize * (ii + 1);
                                    vrts[2].y = (int) rstBnds.y + ySize * (colorSteps -1);

                                    vrts[3].x = (int) rstBnds.x + xSize * (colorSteps -1);
                                    vrts[3].y = (int) rstBnds.y + ySize * (ii + 1);

                                    if(colorPalette!=null)
                                    {
                                        // The downward walk makes the strip on the dividing line
                                        // (ii 0) use the highest-index pair, and the strip at the
                                        // bottom-right corner use entries 2 and 0.
                                        if( (int) (colorSteps - ii - 1) * 2 < colorPalette.length ){
                                            colorB = colorPalette[(int) (colorSteps - ii - 1) * 2];
                                            colorA = colorPalette[(int) (colorSteps - ii - 2) * 2];
                                        }
                                    }

                                    fillGradientBounds(g, vrts, colorB, colorA, 0);
                                }
                            }
                            else
                            {
                                // Single fill with codes 2 and 6 and the colors passed as (colorA,
                                // colorB). The mode 50 angle -135 fallback uses the same codes
                                // with the colors reversed.
                                fillGradientRect(g, rstBnds, colorA, colorB, 2, 6, inPdfStrm);
                            }
                        }

                        break;

                }
                break;
            // Mode 0 layouts: one run of bands for angles 0 and -90, and corner strips for -135
            // and -45. Any other angle draws nothing.
            case 0:
                switch (angle)
                {
                    // Draws horizontal bands from top to bottom using the ySize computed before
                    // the switch. The palette is read downward, so the top band gets the
                    // highest-index pair. Example: y 0, height 60, colorSteps 4 gives bands 0-20,
                    // 20-40 and 40-60, colored by entries [6,4], [4,2] and [2,0].
                    case 0:
                        if(colorSteps>0)
                        {
                            for (int ii=0; ii<colorSteps-1; ii++)
                            {
                                resRect.x=(int) rstBnds.x;
                                resRect.width=(int) rstBnds.width;
                                resRect.y=(int) rstBnds.y+ySize*ii;
                                resRect.height=(int) rstBnds.y+ySize*(ii+1);

                                if(colorPalette!=null)
                                {
                                    if( (int) (colorSteps-ii-1)*2 < colorPalette.length)
                                    {
                                        colorB = (int) colorPalette[(int)(colorSteps-ii-1)*2];
                                        colorA = (int) colorPalette[(int)(colorSteps-ii-2)*2];
                                    }
                                }

                                fillGradientRect(g, resRect, colorB, colorA, 1, 0, inPdfStrm);
                            }
                        }
                        else
                        {
                            // The only fallback that passes codes 1 and 1.
                            fillGradientRect(g, rstBnds, colorB, colorA, 1, 1, inPdfStrm);
                        }
                        break;
                    // Draws vertical bands from left to right using the xSize computed before the
                    // switch, with the palette read downward. Example: x 0, width 90, colorSteps 4
                    // gives right edges at 30, 60 and 90.
                    case -90:
                        if(colorSteps>0)
                        {
                            for (int ii=0; ii<colorSteps-1; ii++) 
                            {
                                resRect.x = (int) rstBnds.x+xSize*ii;
                                resRect.width = (int) rstBnds.x+xSize*(ii+1);
                                resRect.y = (int) rstBnds.y;
                                resRect.height = (int) rstBnds.height;

                                if(colorPalette!=null)
                                {
                                    if( (int) (colorSteps-ii-1)*2 < colorPalette.length ) 
                                    {
                                        colorB = (int) colorPalette[(int)(colorSteps-ii-1)*2];
                                        colorA = (int) colorPalette[(int)(colorSteps-ii-2)*2];
                                    }
                                }

                                fillGradientRect(g, resRect, colorB, colorA, 0, 2, inPdfStrm);
                            }
                        }
                        else
                        {
                            // The only fallback that passes codes 0 and 3.
                            fillGradientRect(g, rstBnds, colorB, colorA, 0,3, inPdfStrm);
                        }
                        break;
                    // Each pass draws one strip at the top-left corner and one at the bottom-right
                    // corner, so both corners grow together. The step is twice the extent over
                    // colorSteps-1, and the loop runs (colorSteps+1)/2 passes. Example: x 0, width
                    // 100, colorSteps 5 gives xSize (100*2)/4 = 50 and 3 passes.
                    case -135:
                        {
                            xSize = ((int) rstBnds.width - rstBnds.x)*2 / (int) (colorSteps - 1);
                            ySize = ((int) rstBnds.height - rstBnds.y)*2 / (int) (colorSteps - 1);

                            if(colorSteps>0)
                            {
                                // The whole loop sits inside the null check, so with a null
                                // palette and a positive step count this angle draws nothing.
                                if(colorPalette!=null)
                                {
                                    for (int ii=0; ii < (int) (colorSteps + 1 )/ 2; ii++)
                                    {
                                        //top left
                                        vrts[0].x = (int) rstBnds.x;
                                        // The top-left strip's cut points move down the left edge
                                        // and along the top edge by one step per pass. At ii 0,
                                        // vertices 0 and 1 coincide at the corner, so the first
                                        // strip is a triangle.
                                        vrts[0].y = rstBnds.y + ySize * ii;

                                        vrts[1].x = rstBnds.x + xSize * ii;
                                        vrts[1].y = rstBnds.y;

                                        vrts[2].x = rstBnds.x + xSize * (ii + 1);
                                        vrts[2].y = rstBnds.y;

                                        vrts[3].x = rstBnds.x;
                                        vrts[3].y = rstBnds.y + ySize * (ii + 1);

                                        // The top-left strip reads the palette downward while the
                                        // bottom-right strip of the same pass reads upward. Both
                                        // share colorA and colorB, so when a check fails, the
                                        // strip keeps the pair set last, which can be the other
                                        // corner's pair from this pass or the previous one.
                                        if( (int) (colorSteps - ii - 1) * 2 < colorPalette.length ){
                                            colorB = (int) colorPalette[(int) (colorSteps - ii - 1) * 2];
                                            colorA = (int) colorPalette[(int) (colorSteps - ii - 2) * 2];
                                        }

                                        fillGradientBounds(g, vrts, colorB, colorA, 0);

                                        //bottom right
                                        vrts[0].x = rstBnds.width - xSize * ii;
                                        vrts[0].y = rstBnds.height;

                                        vrts[1].x = rstBnds.width;
                                        vrts[1].y = rstBnds.height - ySize * ii;

                                        vrts[2].x = rstBnds.width;
                                        vrts[2].y = rstBnds.height - ySize * (ii + 1);

                                        vrts[3].x = rstBnds.width - xSize * (ii + 1);
                                        vrts[3].y = rstBnds.height;

                                        if( (int) (ii + 1) * 2 < colorPalette.length ) {
                                            colorB = (int) (colorPalette[ (int) ii * 2 ]);
                                            colorA = (int) (colorPalette[ (int) (ii + 1) * 2 ]);
                                        }

                                        fillGradientBounds(g, vrts, colorB, colorA, 0);
                                    }
                                }
                            }
                            else
                            {
                                // Single fill with codes 2 and 0 and the colors passed as (colorA,
                                // colorB). Mode 100 at -135, and at angles 223 to 246, uses the
                                // same codes with the colors reversed.
                                fillGradientRect(g, rstBnds, colorA, colorB, 2, 0, inPdfStrm);
                            }
                        }
                        break;
                    // Strips grow first from the bottom-left corner and then from the top-right
                    // corner. Each run takes (colorSteps+1)/2 passes with the doubled step size.
                    // The bottom-left run reads the palette downward and the top-right run upward.
                    case -45:
                        {
                            xSize = ((int) rstBnds.width - rstBnds.x)*2 / (int) (colorSteps-1);
                            ySize = ((int) rstBnds.height - rstBnds.y)*2 / (int) (colorSteps-1);

                            // Unlike the -135 case, the null check sits inside each loop, so a
                            // null palette still draws every strip with the spec's colors.
                            if(colorSteps>0)
                            {
                                for ( int ii=0; ii< (int) (colorSteps+1 )/ 2; ii++)
                                {
                                    vrts[0].x = (int) rstBnds.x;
                                    // Bottom-left strip: cut points move up the left edge from the
                                    // bottom and right along the bottom edge, with ii 0 giving a
                                    // triangle at the corner.
                                    vrts[0].y = (int) rstBnds.height - ySize * ii;

                                    vrts[1].x = (int) rstBnds.x + xSize * ii;
                                    vrts[1].y = (int) rstBnds.height;

                                    vrts[2].x = (int) rstBnds.x + xSize * (ii + 1);
                                    vrts[2].y = (int) rstBnds.height;

                                    vrts[3].x = (int) rstBnds.x;
                                    vrts[3].y = (int) rstBnds.height - ySize * (ii + 1);

                                    if(colorPalette!=null)
                                    {
                                        if( (int) (colorSteps - ii - 1) * 2 < colorPalette.length ){
                                            colorB = (int) colorPalette[(int) (colorSteps - ii - 1) * 2];
                                            colorA = (int) colorPalette[(int) (colorSteps - ii - 2) * 2];
                                        }
                                    }

                                    fillGradientBounds(g, vrts, colorB, colorA, 0);
                                }

                                for ( int ii=0; ii< (int) (colorSteps+1)/ 2;ii++)
                                {
                                    // Top-right strip: cut points move left along the top edge
                                    // from the right and down the right edge.
                                    vrts[0].x = (int) rstBnds.width - xSize * ii;
                                    vrts[0].y = (int) rstBnds.y;

                                    vrts[1].x = (int) rstBnds.width;
                                    vrts[1].y = (int) rstBnds.y + ySize * ii;

                                    vrts[2].x = (int) rstBnds.width;
                                    vrts[2].y = (int) rstBnds.y + ySize * (ii + 1);

                                    vrts[3].x = (int) rstBnds.width - xSize * (ii + 1);
                                    vrts[3].y = (int) rstBnds.y;

                                    if(colorPalette!=null)
                                    {
                                        if( (int) (ii + 1) * 2 < colorPalette.length ){
                                            colorB = (int) colorPalette[(int) ii * 2];
                                            colorA = (int) colorPalette[(int) (ii + 1) * 2];
                                        }
                                    }

                                    fillGradientBounds(g, vrts, colorB, colorA, 0);
                                }
                            }
                            else
                            {
                                // Single fill with codes 2 and 1 and the colors passed as (colorA,
                                // colorB). Mode 100 at -45 reverses the colors.
                                fillGradientRect(g, rstBnds, colorA, colorB, 2, 1, inPdfStrm);
                            }
                        }
                        break;
                    // Other angles in mode 0 leave without drawing, and the method still returns
                    // 0.
                    default:
                        break;
                }
                break;
            // Mode 50 cuts the same bands and strips as mode -50 for each handled angle. It
            // reverses the palette walk of every run and passes the fallback colors in the
            // opposite order.
            case 50:
                switch (angle)
                {
                    // The top half reads upward from the top edge and the bottom half reads
                    // downward, so the highest-index entries meet at the middle. Example:
                    // colorSteps 3 passes [0,2] and [2,4] to the top bands, and [4,2] and [2,0] to
                    // the bottom bands.
                    case 0:
                        {
                            int hlfX = (rstBnds.x + rstBnds.width) / 2, //center of the area
                            hlfY = (rstBnds.y + rstBnds.height) / 2; //center of the area

                            xSize = ((int) rstBnds.width - rstBnds.x) / (int) (2 * (colorSteps - 1));
                            // Example: y 0, height 80, colorSteps 3 gives ySize 80/4 = 20, so the
                            // halves split at 40.
                            ySize = ((int) rstBnds.height - rstBnds.y) / (int) (2 * (colorSteps - 1));

                            if(colorSteps>0)
                            {
                                //top half
                                for (int ii=0; ii<colorSteps-1; ii++)
                                {
                                    resRect.x = (int) rstBnds.x;
                                    resRect.width = (int) rstBnds.width;

                                    resRect.y = (int) rstBnds.y+ySize*ii;
                                    resRect.height = (int) rstBnds.y+ySize*(ii+1);

                                    if(colorPalette!=null)
                                    {
                                        if( (int) (ii + 1) * 2 < colorPalette.length )
                                        {
                                            colorB = (int) colorPalette[(int) ii * 2];
                                            colorA = (int) colorPalette[(int) (ii + 1) * 2];
                                        }
                                    }

                                    fillGradientRect(g, resRect, colorB, colorA, 1, 0, inPdfStrm);
                                }
                                //bottom half
                                for (int ii=0; ii<colorSteps-1; ii++)
                                {
                                    resRect.x = (int) rstBnds.x;
                                    resRect.width = (int) rstBnds.width;

                                    resRect.y = (int) rstBnds.y+ySize*(colorSteps-1+ii);
                                    resRect.height = (int) rstBnds.y+ySize*(colorSteps+ii);

                                    if(colorPalette!=null)
                                    {
                                        if( (int) (colorSteps - ii - 1) * 2 < colorPalette.length )
                                        {
                                            colorB = (int) colorPalette[(int) (colorSteps - ii - 1) * 2];
                                            colorA = (int) colorPalette[(int) (colorSteps - ii - 2) * 2];
                                        }
                                    }

                                    fillGradientRect(g, resRect, colorB, colorA, 1, 0, inPdfStrm);
                                }
                            }
                            else
                            {
                                // Single fill with codes 1 and 4 and the colors passed as (colorA,
                                // colorB), the reverse of mode -50 at angle 0.
                                fillGradientRect(g, rstBnds, colorA, colorB, 1, 4, inPdfStrm);
                            }
                        }
                        break;
                    // Vertical halves: the left half reads the palette downward from the left edge
                    // and the right half reads upward. The lowest-index entries therefore meet at
                    // the middle column, the reverse of mode -50.
                    case -90:
                        {
                            xSize = ((int) rstBnds.width - rstBnds.x) / (int) (2 * (colorSteps - 1));
                            ySize = ((int) rstBnds.height - rstBnds.y) / (int) (2 * (colorSteps - 1));

                            if(colorSteps>0)
                            {
                                //left half
                                for (int ii=0; ii<colorSteps-1; ii++)
                                {
                                    resRect.x = (int) rstBnds.x+xSize*ii;
                                    resRect.width = (int) rstBnds.x+xSize*(ii+1);
                                    resRect.y = (int) rstBnds.y;
                                    resRect.height = (int) rstBnds.height;

                                    if(colorPalette!=null)
                                    {
                                        if( (int) (colorSteps - ii - 1) * 2 < colorPalette.length )
                                        {
                                            colorB = (int) colorPalette[(int) (colorSteps-ii-1)*2];
                                            colorA = (int) colorPalette[(int) (colorSteps-ii-2)*2];
                                        }
                                    }

                                    fillGradientRect(g, resRect, colorB, colorA, 0, 2, inPdfStrm);
                                }

                                //right half
                                for (int ii=0; ii<colorSteps -1 ; ii++)
                                {
                                    // The right half starts at x + xSize*(colorSteps-1), directly
                                    // after the last left band.
                                    resRect.x = (int) rstBnds.x+xSize*(colorSteps-1+ii);
                                    resRect.width = (int) rstBnds.x+xSize*(colorSteps+ii);
                                    resRect.y = (int) rstBnds.y;
                                    resRect.height = (int) rstBnds.height;

                                    if(colorPalette!=null)
                                    {
                                        if( (int) (ii + 1) * 2 < colorPalette.length )
                                        {
                                            colorB = (int) colorPalette[(int) ii*2];
                                            colorA = (int) colorPalette[(int) (ii+1)*2];
                                        }
                                    }

                                    fillGradientRect(g, resRect, colorB, colorA, 0, 2, inPdfStrm);
                                }
                            }
                            else
                            {
                                // Single fill with codes 0 and 4 and the colors passed as (colorB,
                                // colorA).
                                fillGradientRect(g, rstBnds, colorB, colorA, 0, 4, inPdfStrm);
                            }
                        }
                        break;
                    // The strips run from the top-left corner out to the line joining the
                    // top-right and bottom-left corners, reading the palette downward. A second
                    // run goes from that line to the bottom-right corner, reading upward.
                    case -135:
                        xSize = ((int) rstBnds.width - rstBnds.x) / (int) (colorSteps - 1);
                        // Example: y 0, height 60, colorSteps 4 gives ySize 20, so the left-edge
                        // cut points fall at 20, 40 and 60.
                        ySize = ((int) rstBnds.height - rstBnds.y) / (int) (colorSteps - 1);

                        if(colorSteps>0)
                        {
                            //top left
                            for (int ii=0; ii<colorSteps-1; ii++)
                            {
                                vrts[0].x = (int) rstBnds.x + xSize * ii;
                                vrts[0].y = rstBnds.y;

                                vrts[1].x = rstBnds.x;
                                vrts[1].y = (int) rstBnds.y + ySize * ii;

                                vrts[2].x = rstBnds.x;
                                vrts[2].y = (int) rstBnds.y + ySize * (ii + 1);

                                vrts[3].x = (int) rstBnds.x + xSize * (ii + 1);
                                vrts[3].y = rstBnds.y;

                                if(colorPalette!=null)
                                {
                                    if( (int) (colorSteps - ii - 1) * 2 < colorPalette.length ){
                                        colorB = (int) colorPalette[(int) (colorSteps - ii - 1) * 2];
                                        colorA = (int) colorPalette[(int) (colorSteps - ii - 2) * 2];
                                    }
                                }
                                fillGradientBounds(g, vrts, colorB, colorA, 0);
                            }

                            //bottom right
                            for (int ii=0; ii<colorSteps-1;ii++)
                            {
                                // As in mode -50, the far anchors are x + xSize*(colorSteps-1) and
                                // y + ySize*(colorSteps-1), not width and height.
                                vrts[0].x = (int) rstBnds.x + xSize * (colorSteps - 1);
                                vrts[0].y = (int) rstBnds.y + ySize * ii;

                                vrts[1].x = (int) rstBnds.x + xSize * ii;
                                vrts[1].y = (int) rstBnds.y + ySize * (colorSteps -1);

                                vrts[2].x = (int) rstBnds.x + xSize * (ii + 1);
                                vrts[2].y = (int) rstBnds.y + ySize * (colorSteps -1);

                                vrts[3].x = (int) rstBnds.x + xSize * (colorSteps -1);
                                vrts[3].y = (int) rstBnds.y + ySize * (ii + 1);

                                if(colorPalette!=null)
                                {
                                    if( (int) (ii + 1) * 2 < colorPalette.length ){
                                        colorB = (int) colorPalette[(int) ii * 2];
                                        colorA = (int) colorPalette[(int) (ii + 1) * 2];
                                    }
                                }

                                fillGradientBounds(g, vrts, colorB, colorA, 0);
                            }
                        }
                        else
                        {
                            // Single fill with codes 2 and 6 and the colors passed as (colorB,
                            // colorA).
                            fillGradientRect(g, rstBnds, colorB, colorA, 2, 6, inPdfStrm);
                        }
                        break;
                    // The first run starts on the diagonal from the top-left to the bottom-right
                    // and moves toward the top-right corner. The second starts on the same
                    // diagonal and moves toward the bottom-left. Both read the palette upward, so
                    // the strips on the diagonal use entries 0 and 2.
                    case -45:
                        xSize = ((int) rstBnds.width - rstBnds.x) / (int) (colorSteps - 1);
                        // Example: x 0, width 100, colorSteps 5 gives xSize 25, so the first run's
                        // top cut points move through 25, 50, 75 and 100.
                        ySize = ((int) rstBnds.height - rstBnds.y) / (int) (colorSteps - 1);

                        if(colorSteps>0)
                        {
                            for (int ii=0; ii<colorSteps-1; ii++)
                            {
                                vrts[0].x = (int) rstBnds.x + xSize * ii;
                                vrts[0].y = rstBnds.y;

                                vrts[1].x = rstBnds.width;
                                vrts[1].y = (int) rstBnds.height - ySize * ii;

                                vrts[2].x = rstBnds.width;
                                vrts[2].y = (int) rstBnds.height - ySize * (ii+1);

                                vrts[3].x = (int) rstBnds.x + xSize * (ii + 1);
                                vrts[3].y = rstBnds.y;

                                if(colorPalette!=null)
                                {
                                    if( (int) (ii + 1) * 2 < colorPalette.length ){
                                        colorB = (int) colorPalette[(int) ii * 2];
                                        colorA = (int) colorPalette[(int) (ii + 1) * 2];
                                    }
                                }

                                fillGradientBounds(g, vrts, colorB, colorA, 0);
                            }

                            for (int ii=0; ii<colorSteps-1; ii++)
                            {
                                vrts[0].x = (int) (rstBnds.width - xSize * ii);
                                vrts[0].y = (int) rstBnds.height;

                                vrts[1].x = (int) rstBnds.x;
                                vrts[1].y = (int) rstBnds.y + ySize * ii;

                                vrts[2].x = (int) rstBnds.x;
                                vrts[2].y = (int) rstBnds.y + ySize * (ii + 1);

                                vrts[3].x = (int) rstBnds.width - xSize * (ii + 1);
                                vrts[3].y = (int) rstBnds.height;

                                if(colorPalette!=null)
                                {
                                    if( (int) (ii + 1) * 2 < colorPalette.length )
                                    {
                                        colorB = (int) colorPalette[(int) ii * 2];
                                        colorA = (int) colorPalette[(int) (ii + 1) * 2];
                                    }
                                }
                                fillGradientBounds(g, vrts, colorB, colorA, 0);
                            }
                        }
                        else
                        {
                            // Single fill with codes 2 and 5 and the colors passed as (colorB,
                            // colorA).
                            fillGradientRect(g, rstBnds, colorB, colorA, 2, 5, inPdfStrm);
                        }

                        break;

                    default:
                        break;
                }
                break;
            // Mode 100 layouts. The bands for 0 and -90 read the palette upward only. The diagonal
            // angles pair one upward corner run with one downward run. Angle 90 draws nothing, and
            // any other angle draws only between 223 and 246.
            case 100:
                switch (angle)
                {
                    // Angle 90 is matched but paints nothing.
                    case 90:
                        break;

                    // Draws horizontal bands using the ySize computed before the switch, with the
                    // palette read upward so the top band gets entries 0 and 2. The fallback
                    // passes codes 1 and 0, the same pair the banded calls use.
                    case 0:
                    {
                        if(colorSteps>0)
                        {
                            for (int ii=0; ii<colorSteps-1; ii++)
                            {
                                resRect.x=(int) rstBnds.x;
                                resRect.width=(int) rstBnds.width;
                                resRect.y=(int) rstBnds.y+ySize*ii;
                                resRect.height=(int) rstBnds.y+ySize*(ii+1);

                                if(colorPalette!=null)
                                {
                                    if( (int) (ii+1)*2 < colorPalette.length) 
                                    {
                                        colorB = (int) colorPalette[(int) ii*2];
                                        colorA = (int) colorPalette[(int) (ii+1)*2];
                                    }
                                }

                                fillGradientRect(g, resRect, colorB, colorA, 1, 0, inPdfStrm);
                            }
                        }
                        else
                        {
                            fillGradientRect(g, rstBnds, colorB, colorA, 1, 0, inPdfStrm);
                        }
                    }
                    break;

                    // Draws vertical bands from left to right, with the palette read upward. The
                    // fallback passes codes 0 and 2, again matching the banded calls.
                    case -90:
                    {
                        if(colorSteps>0)
                        {
                            for ( int ii=0; ii<colorSteps-1; ii++)
                            {
                                resRect.x = (int) rstBnds.x+xSize*ii;
                                resRect.width = (int) rstBnds.x + xSize*(ii+1);
                                resRect.y = (int) rstBnds.y ;
                                resRect.height = (int) rstBnds.height ;

                                if(colorPalette!=null)
                                {
                                    if( (int) (ii+1)*2 < colorPalette.length )
                                    {
                                        colorB = (int) colorPalette[(int) ii*2];
                                        colorA = (int) colorPalette[(int) (ii+1)*2];
                                    }
                                }

                                fillGradientRect(g, resRect, colorB, colorA, 0, 2, inPdfStrm);
                            }
                        }
                        else
                        {
                            fillGradientRect(g, rstBnds, colorB, colorA, 0,2, inPdfStrm);
                        }
                    }
                    break;

                    // Interleaved corner strips with the same doubled step and (colorSteps+1)/2
                    // passes as mode 0 at -135. The top-left strip reads upward and the
                    // bottom-right strip downward. The null check sits inside the loop, so a null
                    // palette still draws both strips of every pass.
                    case -135:
                    {
                        xSize = ((int) rstBnds.width - rstBnds.x)*2 / (int) (colorSteps - 1);
                        ySize = ((int) rstBnds.height - rstBnds.y)*2 / (int) (colorSteps - 1);

                        if(colorSteps>0)
                        {
                            for (int ii=0; ii < (int) (colorSteps + 1 )/ 2; ii++)
                            {
                                //top left
                                vrts[0].x = (int) rstBnds.x;
                                vrts[0].y = rstBnds.y + ySize * ii;

                                vrts[1].x = rstBnds.x + xSize * ii;
                                vrts[1].y = rstBnds.y;

                                vrts[2].x = rstBnds.x + xSize * (ii + 1);
                                vrts[2].y = rstBnds.y;

                                vrts[3].x = rstBnds.x;
                                vrts[3].y = rstBnds.y + ySize * (ii + 1);

                                if(colorPalette!=null)
                                {
                                    if( (int) (ii + 1) * 2 < colorPalette.length ){
                                        colorB = (int) colorPalette[(int) ii * 2];
                                        colorA = (int) colorPalette[(int) (ii + 1) * 2];
                                    }
                                }

                                fillGradientBounds(g, vrts, colorB, colorA, 0);

                                //bottom right
                                vrts[0].x = rstBnds.width;
                                vrts[0].y = rstBnds.height - ySize * ii;

                                vrts[1].x = rstBnds.width - xSize * ii;
                                vrts[1].y = rstBnds.height;

                                vrts[2].x = rstBnds.width - xSize * (ii + 1);
                                vrts[2].y = rstBnds.height;

                                vrts[3].x = rstBnds.width;
                                vrts[3].y = rstBnds.height - ySize * (ii + 1);

                                if(colorPalette!=null)
                                {
                                    if( (int) (colorSteps - ii - 1) * 2 < colorPalette.length ) {
                                        colorB = (int) (colorPalette[ (int) (colorSteps - ii - 1) * 2 ]);
                                        colorA = (int) (colorPalette[ (int) (colorSteps - ii - 2) * 2 ]);
                                    }
                                }

                                fillGradientBounds(g, vrts, colorB, colorA, 0);
                            }
                        }
                        else
                        {
                            fillGradientRect(g, rstBnds, colorB, colorA, 2, 0, inPdfStrm);
                        }
                    }
                    break;

                    case -45:
                    {
                        xSize = ((int) rstBnds.width - rstBnds.x)*2 / (int) (colorSteps-1);
                        // Example: y 0, height 60, colorSteps 5 gives ySize (60*2)/4 = 30.
                        ySize = ((int) rstBnds.height - rstBnds.y)*2 / (int) (colorSteps-1);

                        if(colorSteps>0)
                        {
                            // Each loop runs (colorSteps+1)/2 passes, as in the -135 case.
                            // Example: colorSteps=5 gives 3 passes per corner.
                            for ( int ii=0; ii< (int) (colorSteps+1 )/ 2; ii++)
                            {
                                vrts[0].x = (int) rstBnds.x;
                                vrts[0].y = (int) rstBnds.height - ySize * ii;

                                vrts[1].x = (int) rstBnds.x + xSize * ii;
                                vrts[1].y = (int) rstBnds.height;

                                vrts[2].x = (int) rstBnds.x + xSize * (ii + 1);
                                vrts[2].y = (int) rstBnds.height;

                                vrts[3].x = (int) rstBnds.x;
                                vrts[3].y = (int) rstBnds.height - ySize * (ii + 1);

                                if(colorPalette!=null)
                                {
                                    // The bottom-left run reads the palette upward, the reverse of
                                    // mode 0 at -45.
                                    if( (int) (ii + 1) * 2 < colorPalette.length ){
                                        colorB = (int) colorPalette[(int) ii * 2];
                                        colorA = (int) colorPalette[(int) (ii + 1) * 2];
                                    }
                                }

                                fillGradientBounds(g, vrts, colorB, colorA, 0);
                            }

                            for ( int ii=0; ii< (int) (colorSteps+1)/ 2;ii++)
                            {
                                vrts[0].x = (int) rstBnds.width - xSize * ii;
                                vrts[0].y = (int) rstBnds.y;

                                vrts[1].x = (int) rstBnds.width;
                                vrts[1].y = (int) rstBnds.y + ySize * ii;

                                vrts[2].x = (int) rstBnds.width;
                                vrts[2].y = (int) rstBnds.y + ySize * (ii + 1);

                                vrts[3].x = (int) rstBnds.width - xSize * (ii + 1);
                                vrts[3].y = (int) rstBnds.y;

                                if(colorPalette!=null)
                                {
                                    // The top-right run reads the palette downward, so its corner
                                    // strip at ii 0 uses the highest-index pair.
                                    if( (int) (colorSteps - ii - 1) * 2 < colorPalette.length ){
                                        colorB = (int) colorPalette[(int) (colorSteps - ii - 1) * 2];
                                        colorA = (int) colorPalette[(int) (colorSteps - ii - 2) * 2];
                                    }
                                }

                                fillGradientBounds(g, vrts, colorB, colorA, 0);
                            }
                        }
                        else
                        {
                            // Single fill with codes 2 and 1 and the colors passed as (colorB,
                            // colorA).
                            fillGradientRect(g, rstBnds, colorB, colorA, 2, 1, inPdfStrm);
                        }
                    }
                    break;
                    default:
                    {
                        // Angles 223 through 246 reuse the mode 100 -135 layout unchanged: the
                        // same doubled steps, interleaved corner strips, palette directions and
                        // fallback codes 2 and 0. Any other angle falls through and draws nothing.
                        if( 222< angle  && angle< 247)
                        {
                            xSize = ((int) rstBnds.width - rstBnds.x)*2 / (int) (colorSteps - 1);
                            ySize = ((int) rstBnds.height - rstBnds.y)*2 / (int) (colorSteps - 1);

                            if(colorSteps>0)
                            {
                                for (int ii=0; ii < (int) (colorSteps + 1 )/ 2; ii++)
                                {
                                    //top left
                                    vrts[0].x = (int) rstBnds.x;
                                    vrts[0].y = rstBnds.y + ySize * ii;

                                    vrts[1].x = rstBnds.x + xSize * ii;
                                    vrts[1].y = rstBnds.y;

                                    vrts[2].x = rstBnds.x + xSize * (ii + 1);
                                    vrts[2].y = rstBnds.y;

                                    vrts[3].x = rstBnds.x;
                                    vrts[3].y = rstBnds.y + ySize * (ii + 1);

                                    if(colorPalette!=null)
                                    {
                                        if( (int) (ii + 1) * 2 < colorPalette.length ){
                                            colorB = (int) colorPalette[(int) ii * 2];
                                            colorA = (int) colorPalette[(int) (ii + 1) * 2];
                                        }
                                    }

                                    fillGradientBounds(g, vrts, colorB, colorA, 0);

                                    //bottom right
                                    vrts[0].x = rstBnds.width;
                                    vrts[0].y = rstBnds.height - ySize * ii;

                                    vrts[1].x = rstBnds.width - xSize * ii;
                                    vrts[1].y = rstBnds.height;

                                    vrts[2].x = rstBnds.width - xSize * (ii + 1);
                                    vrts[2].y = rstBnds.height;

                                    vrts[3].x = rstBnds.width;
                                    vrts[3].y = rstBnds.height - ySize * (ii + 1);

                                    if(colorPalette!=null)
                                    {
                                        if( (int) (colorSteps - ii - 1) * 2 < colorPalette.length ) {
                                            colorB = (int) (colorPalette[ (int) (colorSteps - ii - 1) * 2 ]);
                                            colorA = (int) (colorPalette[ (int) (colorSteps - ii - 2) * 2 ]);
                                        }
                                    }

                                    fillGradientBounds(g, vrts, colorB, colorA, 0);
                                }
                            }
                            else
                            {
                                fillGradientRect(g, rstBnds, colorB, colorA, 2, 0, inPdfStrm);
                            }

                        }
                    }  //default of switch
                    break;

                } //switch
                break;
            default: // no defined type, so, do nothing.
                break;
        }
        // Reached after every drawing branch, and returns the same 0 as the early exit.
        return (intRet);
    }
}
