package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import com.quanelix.rastermaster.docext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

// Library to process Excel files
//
public final class
excel extends FormatFilter
			implements DocumentInputInterface
	{

	// Methods

	    //---------------------------------------------------------------
    	//  Border conditions for one cell or a multi cell area
        //  Input:  User eXcel block
        //          Border type
        //          Point Start point of vector
        //          Point End point of vector
        //  Returns:  stroke width
    	//---------------------------------------------------------------
        private static int
    drawBorder(SheetBlock pSheet, byte bBorder, Point pointA, Point pointB)
        {
        int iStroke = 1;
        Graphics2D  g = pSheet.graphics;

        switch(bBorder)
            {
            case 0x01:      // Single line
            case 0x02:      // Medium line
                // Width scales with indexB and is capped at 2. For example, indexB 300 gives 2 and
                // indexB 100 gives 0.
                iStroke = Math.min(pSheet.indexB / 150, 2);
                g.setStroke(new BasicStroke(iStroke));
                break;

            case 0x03: 
            case 0x08:    // Dashed line
                {
                float[] afDash = { 5.0f, 5.0f };
                g.setStroke(
                    new BasicStroke(iStroke, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_MITER, 10.0f, afDash, 0.0f));
                }
                break;

            case 0x04:      // Dotted line
                {
                float[] afDash = {2.0f, 2.0f};
                g.setStroke(
                    new BasicStroke(iStroke, BasicStroke.CAP_BUTT,
                            BasicStroke.JOIN_MITER, 10.0f, afDash, 0.0f));
                }
                break;

            case 0x05:      // Th Line
            case 0x06:      // Th2 Line
                // The thick styles are capped at 4. For example, indexB 150 gives 2.
                iStroke = Math.min(pSheet.indexB / 75, 4);
                g.setStroke(new BasicStroke(iStroke));
                break;

            case 0x07:
                g.setStroke(new BasicStroke(iStroke));
                break;

            case 0x09:      // Dash Dot Line
            case 0x0a:        // Dash Dot Line
                {
                float[] afDash = {30, 10, 10, 10};
                g.setStroke(
                    new BasicStroke(iStroke,
                    BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, afDash, 0f));
                }
                break;

            case 0x0b:
            case 0x0c:    // Nice line with dot
                {
                float[] afDash = {30, 10, 10, 10};
                g.setStroke(
                    new BasicStroke(iStroke,
                    BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, afDash, 0f));
                }
                break;

            case 0x00:
            case 0x0d:
            // This case leaves the current stroke unchanged and only reports a width.
            default:
            	// FALLS inside 'Default case'
                iStroke = Math.min(pSheet.indexB / 150, 2);
                break;
            }

        // Only styleB 1 draws anything. Otherwise only the stroke width is computed.
        if (1 == pSheet.styleB)
            {
            if (pSheet.visible)
                {
				// Stream output writes the line only when pointB.x lies left of pSheet.pointA.x.
				// The graphics stroke set above does not apply to it.
				if (pointB.x < pSheet.pointA.x)
					{
					Color	cSave = pSheet.graphics.getColor();
					docext.snbd_add_color(pSheet.stream,0,0,0);
                	// Coordinates scale by 72/indexB. For example, indexB 144 maps x 200 to 100.
                	docext.snbd_moveto(pSheet.stream,
										(float)(pointA.x * 72.0 / pSheet.indexB),
                    					(float)(pointA.y * 72.0 / pSheet.indexB));

                	docext.snbd_add_line(pSheet.stream,
										(float)(pointB.x * 72.0 / pSheet.indexB),
                    					(float)(pointB.y * 72.0 / pSheet.indexB));
					// Restores the stream colour to the graphics colour after the black line.
					docext.snbd_add_color(pSheet.stream, cSave.getRed(), cSave.getGreen(),
                            				cSave.getBlue());

					}
                }
            else
                {
				g.drawLine(pointA.x, pointA.y, pointB.x, pointB.y);
                }
            }
		// Callers store this width in mainInfo.widths.
		return (iStroke);
        }

    //-----------------------------------------------------------------
    //  Fill the cell with its background color, or fill it white
    //  Input:  BiffContext
    //          Col object to process
    //          Fill me white flag (true=fill me white)
    //-----------------------------------------------------------------
    private static void
drawCellBackground(BiffContext context, Cell cCol, boolean fillWhite)
    {
    Point       pointA = new Point();
    Point       pointB = new Point();
    Color       cOld = context.mainInfo.graphics.getColor();

    // The background index is the low 7 bits of the little-endian word in bytes 14 and 15, minus
    // 8. For example, bytes[14]=0x0A gives index 2.
    int iBack = (0x7f & ((cCol.bytes[15] << 8) | ((int)cCol.bytes[14] & 0x00ff))) - 8;
    // The pattern type is bits 2 to 7 of byte 13. Type 1 means a solid fill, and type 0 means no
    // pattern.
    byte bType = (byte)(cCol.bytes[13] >> 2 & 0x3f);

    // Solid background: 24 bit output, PDF output or a white font color
    if((24 == context.mainInfo.indexC || true == context.mainInfo.visible
         || context.layoutInfo.colors[context.fontsInfo[cCol.left].sizeA].equals(Color.white))
            	&& iBack < context.layoutInfo.colors.length
            	&& 0x0 == context.rawBytes[context.mainInfo.posB] && 0x01 == bType)
        {
        pointA.x = context.mainInfo.boxInfo.left;
        pointA.x += (sumRowHeights(context, 0, context.mainInfo.posB));
        pointA.y = context.mainInfo.boxInfo.top;
        pointA.y += context.mainInfo.pointB.y;
        pointB.x = sumRowHeights(context, context.mainInfo.posB, context.mainInfo.posB + 1);
        pointB.y = context.mainInfo.posD;

        // Background color !
        if(context.mainInfo.visible)
            {
            docext.snbd_add_fillcolor(context.mainInfo.stream, context.layoutInfo.colors[iBack].getRGB());

            docext.snbd_fill_rectangle(context.mainInfo.stream,
                        (float)(pointA.x * 72.0 / context.mainInfo.indexB),
                        (float)(pointA.y * 72.0 / context.mainInfo.indexB),
                        (float)(pointB.x * 72.0 / context.mainInfo.indexB),
                        (float)(pointB.y * 72.0 / context.mainInfo.indexB));
            }
        else
            {
            if(24 == context.mainInfo.indexC)
                {
                context.mainInfo.graphics.setColor(context.layoutInfo.colors[iBack]);
                }
            else
                {
                // On output that is neither 24-bit nor stream, the fill is black instead of the
                // palette colour.
                context.mainInfo.graphics.setColor(Color.black);
                }

            // fillRect takes width and height, so pointB holds a size here, not a corner.
            context.mainInfo.graphics.fillRect(pointA.x, pointA.y, pointB.x, pointB.y);
            context.mainInfo.graphics.setColor(cOld);
            }
        }
     else
        {
        // A cell with no pattern is painted white only when the caller asks for it.
        if (fillWhite == true)
            {
            if (0x0 == bType)
                {
                pointA.x = context.mainInfo.boxInfo.left;
                pointA.x += context.mainInfo.pointB.x;
                pointA.y = context.mainInfo.boxInfo.top;
                pointA.y += context.mainInfo.pointB.y;
                pointB.x = sumRowHeights(context, context.mainInfo.posB, 
                							context.mainInfo.posB + 1);
                pointB.y = context.mainInfo.posD;
                Color   cWhite = Color.white;
                if (context.mainInfo.visible)
                    {
                    docext.snbd_add_fillcolor(context.mainInfo.stream, cWhite.getRGB());

                    docext.snbd_fill_rectangle(context.mainInfo.stream,
                        (float)(pointA.x * 72.0 / context.mainInfo.indexB),
                        (float)(pointA.y * 72.0 / context.mainInfo.indexB),
                        (float)(pointB.x * 72.0 / context.mainInfo.indexB),
                        (float)(pointB.y * 72.0 / context.mainInfo.indexB));
                    }
                else
                    {
                    context.mainInfo.graphics.setColor(cWhite);
                    context.mainInfo.graphics.fillRect(pointA.x, pointA.y, pointB.x, 
                    						pointB.y);
                    context.mainInfo.graphics.setColor(cOld);
                    }
                }
            }
        }
    }    // drawCellBackground

    //-----------------------------------------------------------------
    //  Set cell borders
    //  Input:  BiffContext
    //          Index into lines, (cell properties)
    //  Returns:  always 0
    //-----------------------------------------------------------------
    //
    private static int
drawCellBorders(BiffContext context, int iProp)
    {
    boolean     bFound = false;
    boolean     bBorders = true;
    boolean     bMulti = false;
    boolean     bFillWhite = false;


    int         iBorderSize = 0;
    int         idx = 0;
    int         iFind = 0;
     Color      colorSave = null;

    //-----------------------------------------------------------------
    //  Check for merged cell(s)
    //-----------------------------------------------------------------
    if (null != context.namesInfo)
        {
        while (false == bFound && idx < context.countS)
            {
            if (context.namesInfo[idx].startCol <= context.mainInfo.posA
                && context.namesInfo[idx].endCol >= context.mainInfo.posA
                && context.namesInfo[idx].startRow <= context.mainInfo.posB
                && context.namesInfo[idx].endRow >= context.mainInfo.posB)
                {
                bFound = true;

                //-----------------------------------------------------------------
                //  One cell merged?
                //-----------------------------------------------------------------
                if (context.namesInfo[idx].startRow == context.namesInfo[idx].endRow)
                    bMulti = true;
                else if (context.namesInfo[idx].endRow != context.mainInfo.posB)
                    bBorders = false;
                // A merged area with extra > 0 suppresses the left border and the background, and
                // skips the width padding, because of the early return below.
                if (context.namesInfo[idx].extra > 0)
                   bFillWhite = true;
                }
            else
                idx++;
            }
        }

    // When dirty, nothing is drawn. colorSave then stays null and is what gets set back on the
    // graphics.
    if (false == context.mainInfo.dirty)
        {
        int         iCounter = 0;
        Cell        cCell = context.linesInfo[iProp];
        int         iWidth = 0;

        for (idx = 0; idx < 4; idx++) context.mainInfo.widths[idx] = 0;

        iWidth = context.mainInfo.sizeB;
        colorSave = context.mainInfo.graphics.getColor();
        Point       pointA = new Point();
        Point       pointB = new Point();

        // left lines !
        if (cCell.sizeA > 0 && false == bFillWhite)
            {
            pointA.x = context.mainInfo.boxInfo.left;
            pointA.x += context.mainInfo.pointB.x;
            pointA.y = context.mainInfo.boxInfo.top;
            pointA.y += context.mainInfo.pointB.y;
            pointB.x = context.mainInfo.boxInfo.left;
            pointB.x += context.mainInfo.pointB.x;
            pointB.y = context.mainInfo.boxInfo.top;
            pointB.y += context.mainInfo.pointB.y;
            pointB.y += context.mainInfo.posD;

            
            // The left colour index is the low 7 bits of byte 8, minus 8. An index of 0 or less,
            // or one past the palette, draws black. Palette colours are only used for 24-bit or
            // stream output.
            int index = (cCell.bytes[8] & 0x7f) - 8;
            if (index > 0x00000000 && context.layoutInfo.colors.length > index
                && (24 == context.mainInfo.indexC || true == context.mainInfo.visible))
                {
                context.mainInfo.graphics.setColor(context.layoutInfo.colors[index]);
                }
            else
                context.mainInfo.graphics.setColor(Color.black);
            // widths holds one slot per side: 0 left, 1 right, 2 top, 3 bottom. An absent side
            // still advances iCounter so the later slots stay aligned.
            context.mainInfo.widths[iCounter++] = drawBorder(context.mainInfo,
                                 (byte)cCell.sizeA, pointA, pointB);
            }
        else
            iCounter++;

        // right lines
        if (cCell.sizeB > 0 && true == bBorders)
            {
            pointA.x = context.mainInfo.boxInfo.left;
            pointA.x += context.mainInfo.pointB.x;
            pointA.x += iWidth;
            pointA.y = context.mainInfo.boxInfo.top;
            pointA.y += context.mainInfo.pointB.y;
            pointB.x = context.mainInfo.boxInfo.left;
            pointB.x += context.mainInfo.pointB.x;
            pointB.x += iWidth;
            pointB.y = context.mainInfo.boxInfo.top;
            pointB.y += context.mainInfo.pointB.y;
            pointB.y += context.mainInfo.posD;
            // The right colour index is bits 7 to 13 of the little-endian word in bytes 8 and 9,
            // minus 8. For example, bytes[8]=0x00 and bytes[9]=0x05 give 0x0500 >> 7 = 10, so
            // index 2.
            int index = ((0x3f80 & ((cCell.bytes[9] << 8)
                		| ((int)cCell.bytes[8] & 0x00ff))) >> 7) - 8;
            if (index > 0x00000000 && context.layoutInfo.colors.length > index
                && (24 == context.mainInfo.indexC || true == context.mainInfo.visible))
                {
                context.mainInfo.graphics.setColor(context.layoutInfo.colors[index]);
                }
             else
                context.mainInfo.graphics.setColor(Color.black);

            context.mainInfo.widths[iCounter++] = drawBorder(context.mainInfo,
                                 (byte)cCell.sizeB, pointA, pointB);
            }
        else
            iCounter++;

        // top lines !
        if (cCell.sizeC > 0)
            {
            pointA.x = context.mainInfo.boxInfo.left;
            pointA.x += context.mainInfo.pointB.x;
            pointA.y = context.mainInfo.boxInfo.top;
            pointA.y += context.mainInfo.pointB.y;
            pointB.x = context.mainInfo.boxInfo.left;
            pointB.x += context.mainInfo.pointB.x;
            pointB.x += iWidth;
            pointB.y = context.mainInfo.boxInfo.top;
            pointB.y += context.mainInfo.pointB.y;
            // The top colour index is the low 7 bits of byte 10, minus 8.
            int index = (cCell.bytes[10] & 0x7f) - 8;
            if (index > 0x00000000 && context.layoutInfo.colors.length > index
                && (24 == context.mainInfo.indexC || true == context.mainInfo.visible))
                {
                context.mainInfo.graphics.setColor(context.layoutInfo.colors[index]);
                }
            else
                context.mainInfo.graphics.setColor(Color.black);
            
            context.mainInfo.widths[iCounter++] = drawBorder(context.mainInfo,
                                 (byte)cCell.sizeC, pointA, pointB);
            }
        else
            iCounter++;

         // bottom lines !
         if (cCell.sizeD > 0)
            {
            pointA.x = context.mainInfo.boxInfo.left;
            pointA.x += context.mainInfo.pointB.x;
            pointA.y = context.mainInfo.boxInfo.top;
            pointA.y += context.mainInfo.pointB.y;
            pointA.y += context.mainInfo.posD;
            pointB.x = context.mainInfo.boxInfo.left;
            pointB.x += context.mainInfo.pointB.x;
            pointB.x += iWidth;
            pointB.y = context.mainInfo.boxInfo.top;
            pointB.y += context.mainInfo.pointB.y;
            pointB.y += context.mainInfo.posD;
            
            // The bottom colour index comes from bits 7 to 13 of the word in bytes 10 and 11,
            // minus 8, the same way as the right colour.
            int index = ((0x3f80 & ((cCell.bytes[11] << 8)
                		| ((int)cCell.bytes[10] & 0x00ff))) >> 7) - 8;
            
            if (index > 0x00000000 && context.layoutInfo.colors.length > index
                && (24 == context.mainInfo.indexC || true == context.mainInfo.visible))
                {
                context.mainInfo.graphics.setColor(context.layoutInfo.colors[index]);
                }
            else
                context.mainInfo.graphics.setColor(Color.black);
            context.mainInfo.widths[iCounter++] = drawBorder(context.mainInfo,
                                 (byte)cCell.sizeD, pointA, pointB);
            }
        
        // This return leaves the graphics colour set to the last border colour drawn.
        if (true == bFillWhite)
            return iBorderSize;
        
        // Background color !
        idx = (cCell.bytes[15] << 8) | ((int)cCell.bytes[14] & 0x00ff);
        int iBack = (0x7f & idx) - 8;
        byte bType = (byte)((int)cCell.bytes[13] >> 2 & 0x3f);

        if (context.layoutInfo.colors.length > iBack
            && 0x0 == context.rawBytes[context.mainInfo.posB]
            && 0x01 == bType
            && (24 == context.mainInfo.indexC || true == context.mainInfo.visible
                // If both are gray colors or background and font color are white,
                // set background paint mode to get the chance to see the text.
                || context.layoutInfo.colors[context.fontsInfo[cCell.left].sizeA].equals(Color.white)))
            {
            pointA.x = context.mainInfo.boxInfo.left;
            pointA.x += context.mainInfo.pointB.x;
            pointA.y = context.mainInfo.boxInfo.top;
            pointA.y += context.mainInfo.pointB.y;
            pointB.x = iWidth;
            pointB.y = context.mainInfo.posD;
            // For output that is neither 24-bit nor stream, this branch is reached only through
            // the white-font test, and the fill is black so that the white text stays readable.
            if (24 != context.mainInfo.indexC
                && true != context.mainInfo.visible)
                context.mainInfo.graphics.setColor(Color.black);
            else
                context.mainInfo.graphics.setColor(context.layoutInfo.colors[iBack]);
            // Get merged information
            int idx2 = 0;
            bFound = false;
            if (null != context.namesInfo)
                {
                while (false == bFound && idx2 < context.countS)
                    {
                    if (context.namesInfo[idx2].startCol <= context.mainInfo.posA
                        && (context.namesInfo[idx2].endCol >= context.mainInfo.posA)
                        && context.namesInfo[idx2].startRow <= context.mainInfo.posB
                        && (context.namesInfo[idx2].endRow >= context.mainInfo.posB)
                        && (context.namesInfo[idx2].extra >= 0))
                        {
                        bFound = true;
                        }
                    else
                        idx2++;
                    }
                }

            // Skip an opaque white background
            if (-1 != context.layoutInfo.colors[iBack].getRGB())
                {
                // No fill inside a merged area whose extra is positive. Areas with extra 0, or
                // cells outside any merged area, are filled.
                if(false == bFound || 0 == context.namesInfo[idx2].extra)
                    {
                    if (context.mainInfo.visible)
                        {
                        docext.snbd_add_fillcolor(context.mainInfo.stream,
                        					context.layoutInfo.colors[iBack].getRGB());
                        docext.snbd_fill_rectangle(context.mainInfo.stream,
                                				(float)(pointA.x * 72.0 / context.mainInfo.indexB),
                                				(float)(pointA.y * 72.0 / context.mainInfo.indexB),
                                				(float)(pointB.x * 72.0 / context.mainInfo.indexB),
                                				(float)(pointB.y * 72.0 / context.mainInfo.indexB));
                        }
                    else
                        {                    
                        context.mainInfo.graphics.fillRect(pointA.x, pointA.y, pointB.x, 
        						pointB.y);
						context.mainInfo.graphics.setPaintMode();
        				}
                }
            }
		// Marks this row as already filled. Later calls for the same posB fail the rawBytes test
		// here and in drawCellBackground, so a solid background is painted at most once per row.
		// The mark is set even when the fill below was skipped.
		context.rawBytes[context.mainInfo.posB] = 0x01;
            }

        for (iCounter = 0; iCounter < 4; iCounter++)
            {
            // The left, top and bottom widths are padded by min(indexB/75, 4). For example, indexB
            // 300 adds 4 and indexB 150 adds 2.
            if (1 != iCounter)      // The right border is left out
                {
                context.mainInfo.widths[iCounter] += Math.min(context.mainInfo.indexB / 75, 4);
                }
            }
        }
    if (null != colorSave)
        {
        if (context.mainInfo.visible)
            {
            docext.snbd_add_color(context.mainInfo.stream,
                                colorSave.getRed(),
                                colorSave.getGreen(),
                                colorSave.getBlue());
            }
        }

    context.mainInfo.graphics.setColor(colorSave);
    return iBorderSize;
    }    // drawCellBorders

    //-----------------------------------------------------------------
    //  Get the right edge of the cell
    //  Input:  BiffContext
    //-----------------------------------------------------------------
    private static int
getCellRightEdge(BiffContext context)
    {
    // This is the same x that drawCellBorders uses for the right border line.
    return ((context.mainInfo.sizeB + context.mainInfo.pointB.x) + 
    		context.mainInfo.boxInfo.left);
    }

    //-----------------------------------------------------------------
    //  Get text rotation in degrees, if none return 0
    //  Input:  BiffContext
    //          Offset into Lines
    //-----------------------------------------------------------------
    private static int
getTextRotation(BiffContext context, int cPropertyNum)
    {
    Cell        cRot = context.linesInfo[cPropertyNum];
    int         iRot = 0;
    int         iTemp;

    // At this resolution byte 3 holds the angle itself. Values 91 to 180 are reported as vertical,
    // -90. Any other value is returned as-is, for example 45 stays 45.
    if (context.resolution == 1536)
       {
       iTemp = (int)cRot.bytes[3] & 0x000000ff;

       if (iTemp >= 0x0000005b && iTemp <= 0x000000b4)        // VERTICAL
           iRot = -90;
       else
           iRot = iTemp;
       }
    else
        {
        // Otherwise only the low two bits count: 2 gives 90, 3 gives -90, and 0 or 1 gives 0.
        iTemp = (int)(cRot.bytes[3] & 0x00000003);             // VERTICAL
        if (iTemp == 0x00000002)    // up
            iRot = 90;
        else if (iTemp == 0x00000003)
            iRot = -90;
        else
            iRot = 0;
        }

    return iRot;
    }    // getTextRotation

    //-----------------------------------------------------------------
    // Is the character a Thai combining mark
    //-----------------------------------------------------------------
	private static boolean
isThaiCombiningMark(char ch)
	{
	// True for U+0E31, U+0E34 to U+0E3A and U+0E47 to U+0E4E, the Thai vowel and tone marks that
	// combine with the preceding character.
	if (ch != (char)0xE31 && ch != (char)0xE34 && ch != (char)0xE35 &&
		ch != (char)0xE36 && ch != (char)0xE37 && ch != (char)0xE38 &&
		ch != (char)0xE39 && ch != (char)0xE3A && ch != (char)0xE47 &&
		ch != (char)0xE48 && ch != (char)0xE49 && ch != (char)0xE4A &&
		ch != (char)0xE4B && ch != (char)0xE4C && ch != (char)0xE4D &&
		ch != (char)0xE4E)
		return false;
	else
		return true;
	}

}    // excel
