package com.quanelix.office;

import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;

/**
 * Vector drawing helpers for office document shapes: paths, ovals, diamonds,
 * parallelograms, trapezoids, rounded rectangles and cylinders.
 * Colors are passed as 0x00BBGGRR values.
 */

final class ShapeRenderer
{
    /**
     * Returns true when count entries starting at start lie inside an array of the given length.
     */
    private static boolean fits(int start, int count, int length)
    {
        // Example: fits(8,3,10) is false because entries 8, 9 and 10 would be needed but the last
        // index is 9. A negative start or count is always rejected.
        return start >= 0 && count >= 0 && start + count <= length;
    }


    /**
     * Converts the path commands into a point list with point types and
     * draws the resulting path, filling it when bPath is set.
     */
    static int renderPathCommands(Graphics2D g,int cPoints,Point[] rgPt,int cCommands,short[] rgCommands,int cbCount,int borderStyle,int bPath,int border, int dwBackColor)
    {
        int     i=0;
        int     j=0;
        int     k=0;
        int     m=0;
        int     n=0;
        int     iNewPt=0;

        int     iNewCommand=0;
        int     iPt=0;
        // index of the first point of the current subpath
        int     iSubpathStart=0;
        // Fixed capacity of 10000 converted points. Every case checks this capacity with fits()
        // before writing, so a longer command list stops the conversion instead of writing past
        // the array.
        Point[] rgpNewPt = new Point[10000];
        for(n=0;n<rgpNewPt.length;n++)
        {
            rgpNewPt[n] = new Point();
        }
        // point types: 2 = line, 4 = bezier, 6 = move
        byte[]  rgPtType = new byte[10000];

        // Colors arrive as 0x00BBGGRR, so the low byte is red. For example, 0x0000FF00 gives pure
        // green.
        int     red=(border & 0x000000ff);
        int     green=((border & 0x0000ff00) >> 8);
        int     blue=((border & 0x00ff0000) >> 16);
        Color   rgbLine  = new Color(red,green,blue);
        red=(dwBackColor & 0x000000ff);
        green=((dwBackColor & 0x0000ff00) >> 8);
        blue=((dwBackColor & 0x00ff0000) >> 16);
        Color   rgbFill  = new Color(red,green,blue);



        int penwidth=3;
        g.setStroke(new BasicStroke(penwidth));
        GeneralPath p1 = new GeneralPath();



        if (rgPt.length > 0)
        {
            p1.moveTo((float)rgPt[iPt].x, (float)rgPt[iPt].y);
        }
        GeneralPath new_path=new GeneralPath();

        iPt=0;
        boolean fLoopControl=false;
        if (null!=rgCommands)
        {
            for (i = 0; i < cCommands && i < rgCommands.length; i++)
            {
                // Bits 13 to 15 of each command hold its type and the low 8 bits hold its count.
                // For example, 0x2003 is type 1 (curveto) with count 3, which uses 9 points.
                int bType = (  rgCommands[i] >> 13) & 0x07;
                int iCount = (rgCommands[i] & 0xff);
                switch (bType)
                {
                    case 0: // lineto
                    {
                        int cnt=0;
                        if (iCount==0)
                            cnt=1;
                        else
                            cnt=iCount;
                        // A count of zero is treated as one point. If either the source or the
                        // destination range would overrun, the whole command loop ends here.
                        if (!fits(iPt,cnt,rgPt.length) || !fits(iNewPt,cnt,rgpNewPt.length))
                        {
                            fLoopControl=true;
                            break;
                        }
                        for (k=0; k<cnt;k++)
                        {
                            rgpNewPt[iNewPt+k].x=rgPt[iPt+k].x;
                            rgpNewPt[iNewPt+k].y=rgPt[iPt+k].y;
                            rgPtType[iNewPt+k]=(byte)2;
                        }
                        iPt=iPt+cnt;
                        iNewPt=iNewPt+cnt;
                        break;
                    }

                    case 1: // curveto
                    {
                        int cnt=0;
                        if (iCount==0)
                            cnt=1;
                        else
                            cnt=iCount;
                        // Each curve uses three points (two control points and an end point), so a
                        // count of 2 consumes 6 source points and writes 6 points marked type 4.
                        if (!fits(iPt,3*cnt,rgPt.length) || !fits(iNewPt,3*cnt,rgpNewPt.length))
                        {
                            fLoopControl=true;
                            break;
                        }
                        for (k=0; k<(3*cnt);k++)
                        {
                            rgpNewPt[iNewPt+k].x=rgPt[iPt+k].x;
                            rgpNewPt[iNewPt+k].y=rgPt[iPt+k].y;
                            rgPtType[iNewPt+k]=(byte)4;
                        }
                        iPt=iPt+(3*cnt);
                        iNewPt=iNewPt+(3*cnt);
                        break;
                    }

                    case 2: // moveto
                    {

                        int cnt1=iPt;
                        int need=(iCount > 0) ? iCount : 1;
                        // A moveto always needs at least one point, even when its count field is
                        // zero.
                        if (!fits(iPt,need,rgPt.length) || !fits(iNewPt,need,rgpNewPt.length))
                        {
                            fLoopControl=true;
                            break;
                        }
                        if (iCount > 0)
                        {
                            for (j = 0; j < iCount; j++)
                            {
                                rgpNewPt[iNewPt+j].x = rgPt[iPt+j].x;
                                rgpNewPt[iNewPt+j].y = rgPt[iPt+j].y;
                                rgPtType[iNewPt+j] = (byte)6;
                            }
                            iPt=iPt+iCount;
                        }
                        else
                        {
                                rgpNewPt[iNewPt].x = rgPt[iPt].x;
                                rgpNewPt[iNewPt].y = rgPt[iPt].y;
                                rgPtType[iNewPt] = (byte)6;
                                iPt++;
                                iNewPt++;
                        }
                        break;
                    }
                    case 3: // line back to the start of the subpath
                    {
                        if (!fits(iSubpathStart,1,rgPt.length) || !fits(iNewPt,1,rgpNewPt.length))
                        {
                            fLoopControl=true;
                            break;
                        }

                        rgpNewPt[iNewPt].x = rgPt[iSubpathStart].x;
                        rgpNewPt[iNewPt].y = rgPt[iSubpathStart].y;
                        rgPtType[iNewPt] = (byte)2;
                        iNewPt++;
                        // After a close, the next close returns to the first point read after this
                        // one. Any move inside the subpath does not reset this start.
                        iSubpathStart=iPt;
                        break;
                    }
                    case 4: // end of path
                    {
                        fLoopControl=true;
                        break;
                    }
                    case 5: // arc, then move to its end point
                    {
                        // For arc commands, bits 8 to 12 select the segment handling in
                        // appendCurveSegment.
                        int seg_type= (  rgCommands[i] >> 8) & 0x1f;
                        // appendCurveSegment reads four slots starting at iNewPt. This case then
                        // reads slot iNewPt+3 after the index has advanced by one, which is the
                        // fifth slot, so five slots must fit.
                        if (!fits(iPt,iCount,rgPt.length) || !fits(iNewPt,Math.max(iCount,5),rgpNewPt.length))
                        {
                            fLoopControl=true;
                            break;
                        }
                        for (k=0; k<iCount;k++)
                        {
                            rgpNewPt[iNewPt+k].x=rgPt[iPt+k].x;
                            rgpNewPt[iNewPt+k].y=rgPt[iPt+k].y;
                            rgPtType[iNewPt+k]=(byte)6;
                        }
                        int[]   tempIndex1 = new int[1];
                        tempIndex1[0]=iNewPt;
                        // The index is passed in a one-element array so the callee can advance it.
                        // Every handled segment type advances it by exactly one.
                        appendCurveSegment(p1,cPoints,rgpNewPt,rgPtType,seg_type,iCount,tempIndex1,cbCount,borderStyle,bPath,border,dwBackColor);
                        iNewPt=tempIndex1[0];
                        int itemp2=iPt;
                        // Because of that advance, iNewPt+3 is the slot four past where the arc's
                        // points began.
                        p1.moveTo((float)rgpNewPt[iNewPt+3].x,(float)rgpNewPt[iNewPt+3].y);
                        if (iCount>0)
                        {
                            // With a zero count the arc reads whatever is already in the slots and
                            // consumes no source points.
                            iPt=iPt+iCount;
                        }
                        break;
                    }
                    case 6: // arc
                    {
                        int seg_type= (  rgCommands[i]  >> 8) & 0x1f;
                        // This arc variant does not move afterwards, so only the four slots read
                        // by appendCurveSegment must fit.
                        if (!fits(iPt,iCount,rgPt.length) || !fits(iNewPt,Math.max(iCount,4),rgpNewPt.length))
                        {
                            fLoopControl=true;
                            break;
                        }
                        for (k=0; k<iCount;k++)
                        {
                            rgpNewPt[iNewPt+k].x=rgPt[iPt+k].x;
                            rgpNewPt[iNewPt+k].y=rgPt[iPt+k].y;
                            rgPtType[iNewPt+k]=(byte)6;
                        }
                        int[]   tempIndex1 = new int[1];
                        tempIndex1[0]=iNewPt;

                        appendCurveSegment(p1,cPoints,rgpNewPt,rgPtType,seg_type,iCount,tempIndex1,cbCount,borderStyle,bPath,border,dwBackColor);
                        iNewPt=tempIndex1[0];
                        int itemp2=iPt;

                        if (iCount>0)
                        {
                            iPt=iPt+iCount;
                        }
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                // Any case that sets the flag stops the whole loop. This includes an end-of-path
                // command and any failed range check. Points already converted are still drawn.
                if (fLoopControl)
                {
                    fLoopControl=false;
                    break;
                }


            }

        }

        if(iPt<cPoints)
        {
            iNewCommand=cPoints;
        }
        // p1 holds only the moveto and any arcs. It is closed and joined to new_path before the
        // converted points are added.
        p1.closePath();
        new_path.append(p1,true);
        // With a border style of zero nothing is drawn, not even the fill.
        if (borderStyle!=0)
        {
            int red1=(border & 0x000000ff);
            int green1=((border & 0x0000ff00) >> 8);
            int blue1=((border & 0x00ff0000) >> 16);
            Color   rgbLine1  = new Color(red1,green1,blue1);
            g.setColor(rgbLine1);

            // rgpNewPt is filled with Point objects up front, so slot 0 can be read even when
            // nothing was converted.
            new_path.moveTo((float)rgpNewPt[0].x, (float)rgpNewPt[0].y);
            for (k=0; k<iNewPt;)
            {
                if (rgPtType[k]==(byte)6)
                {
                    // start a new subpath
                    new_path.moveTo((float)rgpNewPt[k].x, (float)rgpNewPt[k].y);
                    k=k+1;
                    continue;
                }
                else if (rgPtType[k]==(byte)2)
                {
                    new_path.lineTo((float)rgpNewPt[k].x, (float)rgpNewPt[k].y);
                    k=k+1;
                    continue;
                }
                else if (rgPtType[k]==(byte)4 && k+2 < rgpNewPt.length)
                {

                    new_path.curveTo((float)rgpNewPt[k].x, (float)rgpNewPt[k].y, (float)rgpNewPt[k+1].x, (float)rgpNewPt[k+1].y,(float) rgpNewPt[k+2].x, (float)rgpNewPt[k+2].y);
                    k=k+3;
                    continue;
                }
                else
                    k=k+1;
            }

            // The fill is painted before the outline so the outline stays visible on top of it.
            if (bPath!=0)
            {
                g.setColor(rgbFill);
                g.fill(new_path);
            }
            g.setColor(rgbLine);
            g.draw(new_path);
        }

        rgPt=null;
        rgCommands=null;
        return(0);
    }

    /**
     * Handles an arc segment: rgPt[index] and rgPt[index+1] bound the ellipse,
     * rgPt[index+2] and rgPt[index+3] give the start and end directions.
     * The end point replaces rgPt[index] and the index advances by one.
     */
    static int appendCurveSegment(GeneralPath p1,int cPoints,Point[] rgPt,byte[] rgPtType,int seg_type, int iCount,int[] iindex,int cbCount,int borderStyle,int bPath,int border, int dwBackColor)
    {
        // iindex is both input and output. On return, iindex[0] is one past the slot that now
        // holds the arc's end point.
        int  index= iindex[0];
        switch (seg_type)
        {
            case 3:     // arc appended to the path
            {
                p1.moveTo((float)rgPt[index+2].x,(float)rgPt[index+2].x);
                int xEllCenter = (rgPt[index+1].x + rgPt[index].x) / 2;
                int yEllCenter = (rgPt[index+1].y + rgPt[index].y) / 2;

                // top-left corner of the ellipse bounds
                int x=rgPt[index].x;
                int y=rgPt[index].y;
                if (x>rgPt[index+1].x)
                    x=rgPt[index+1].x;
                if (y>rgPt[index+1].y)
                    y=rgPt[index+1].y;

                // Angles are measured around the ellipse center and truncated to whole degrees,
                // then shifted into the range 0 to 359.
                int startAngle  = (int) Math.toDegrees(Math.atan2(rgPt[index+2].y - yEllCenter,
                                              rgPt[index+2].x - xEllCenter));
                if (startAngle < 0) {
                    startAngle += 360;
                }
                int endAngle   = (int) Math.toDegrees(Math.atan2(rgPt[index+3].y - yEllCenter,
                                              rgPt[index+3].x - xEllCenter));
                if (endAngle < 0) {
                    endAngle += 360;
                }
                // The arc starts at endAngle and sweeps by endAngle minus startAngle. For example,
                // a start of 90 and an end of 0 gives a start of 0 and an extent of -90. The final
                // 0 is Arc2D.OPEN, so no chord is drawn.
                Arc2D   tempArc = new Arc2D.Double(x,y,Math.abs(rgPt[index+1].x-rgPt[index].x),Math.abs(rgPt[index+1].y-rgPt[index].y),endAngle,endAngle-startAngle,0);
                p1.append(tempArc,false);

                // When the shape is not filled, the end point becomes a move, so the outline
                // breaks there. When it is filled, the end point becomes a line, so the filled
                // area stays connected.
                if (bPath==0)
                    rgPtType[index]=(byte)6;
                else
                    rgPtType[index]=(byte)2;
                // The end point overwrites the first slot so the caller's point list continues
                // from where the arc ended.
                rgPt[index].x=rgPt[index+3].x;
                rgPt[index].y=rgPt[index+3].y;
                iindex[0]++;
                break;
            }
            // Angles are computed here but no arc is appended. Only the end point and its type are
            // updated.
            case 4:     // arc not drawn, only its end point is kept
            {
                p1.moveTo((float)rgPt[index+2].x,(float)rgPt[index+2].x);
                int xEllCenter = (rgPt[index+1].x + rgPt[index].x) / 2;
                int yEllCenter = (rgPt[index+1].y + rgPt[index].y) / 2;
                // top-left corner of the ellipse bounds
                int x=rgPt[index].x;
                int y=rgPt[index].y;
                if (x>rgPt[index+1].x)
                    x=rgPt[index+1].x;
                if (y>rgPt[index+1].y)
                    y=rgPt[index+1].y;
                int startAngle  = (int) Math.toDegrees(Math.atan2(rgPt[index+2].y - yEllCenter,
                                              rgPt[index+2].x - xEllCenter));
                if (startAngle < 0) {
                    startAngle += 360;
                }
                int endAngle   = (int) Math.toDegrees(Math.atan2(rgPt[index+3].y - yEllCenter,
                                              rgPt[index+3].x - xEllCenter));
                if (endAngle < 0) {
                    endAngle += 360;
                }
                if (bPath==0)
                    rgPtType[index]=(byte)6;
                else
                    rgPtType[index]=(byte)2;
                rgPt[index].x=rgPt[index+3].x;
                rgPt[index].y=rgPt[index+3].y;
                iindex[0]++;
                break;
            }
            case 5:     // arc appended to the path
            {
                p1.moveTo((float)rgPt[index+2].x,(float)rgPt[index+2].x);
                int xEllCenter = (rgPt[index+1].x + rgPt[index].x) / 2;
                int yEllCenter = (rgPt[index+1].y + rgPt[index].y) / 2;
                // top-left corner of the ellipse bounds
                int x=rgPt[index].x;
                int y=rgPt[index].y;
                if (x>rgPt[index+1].x)
                    x=rgPt[index+1].x;
                if (y>rgPt[index+1].y)
                    y=rgPt[index+1].y;

                int startAngle  = (int) Math.toDegrees(Math.atan2(rgPt[index+2].y - yEllCenter,
                                              rgPt[index+2].x - xEllCenter));
                if (startAngle < 0) {
                    startAngle += 360;
                }
                int endAngle   = (int) Math.toDegrees(Math.atan2(rgPt[index+3].y - yEllCenter,
                                              rgPt[index+3].x - xEllCenter));
                if (endAngle < 0) {
                    endAngle += 360;
                }
                // This variant starts at startAngle and sweeps the opposite way. With a start of
                // 90 and an end of 0, the extent is +90.
                Arc2D   tempArc = new Arc2D.Double(x,y,Math.abs(rgPt[index+1].x-rgPt[index].x),Math.abs(rgPt[index+1].y-rgPt[index].y),startAngle,startAngle-endAngle,0);
                p1.append(tempArc,false);

                if (bPath==0)
                    rgPtType[index]=(byte)6;
                else
                    rgPtType[index]=(byte)2;
                rgPt[index].x=rgPt[index+3].x;
                rgPt[index].y=rgPt[index+3].y;
                iindex[0]++;
                break;
            }
            case 6:     // arc not drawn, only its end point is kept
            {
                p1.moveTo((float)rgPt[index+2].x,(float)rgPt[index+2].x);
                int xEllCenter = (rgPt[index+1].x + rgPt[index].x) / 2;
                int yEllCenter = (rgPt[index+1].y + rgPt[index].y) / 2;
                // top-left corner of the ellipse bounds
                int x=rgPt[index].x;
                int y=rgPt[index].y;
                if (x>rgPt[index+1].x)
                    x=rgPt[index+1].x;
                if (y>rgPt[index+1].y)
                    y=rgPt[index+1].y;
                int startAngle  = (int) Math.toDegrees(Math.atan2(rgPt[index+2].y - yEllCenter,
                                              rgPt[index+2].x - xEllCenter));
                if (startAngle < 0) {
                    startAngle += 360;
                }
                int endAngle   = (int) Math.toDegrees(Math.atan2(rgPt[index+3].y - yEllCenter,
                                              rgPt[index+3].x - xEllCenter));
                if (endAngle < 0) {
                    endAngle += 360;
                }
                if (bPath==0)
                    rgPtType[index]=(byte)6;
                else
                    rgPtType[index]=(byte)2;
                rgPt[index].x=rgPt[index+3].x;
                rgPt[index].y=rgPt[index+3].y;
                iindex[0]++;
                break;
            }
            default:
            {
                break;
            }
        }
        return(0);
    }

    static int drawFilledOval(Graphics2D g, Rectangle rect,int dwFillColor,int border_color, int iBorderStyle,int iBorderWidth)
    {

        int retval=0;

        // draw the filled oval.
        int red=(dwFillColor & 0x000000ff);
        int green=((dwFillColor & 0x0000ff00) >> 8);
        int blue=((dwFillColor & 0x00ff0000) >> 16);
        Color   rgbFill  = new Color(red,green,blue);
        g.setColor(rgbFill);
        // rect.width and rect.height are used as right and bottom coordinates here. For example,
        // x=10 and width=50 give an oval 40 wide.
        g.fillOval(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);
        red=(border_color & 0x000000ff);
        green=((border_color & 0x0000ff00) >> 8);
        blue=((border_color & 0x00ff0000) >> 16);
        Color   rgbLine  = new Color(red,green,blue);
        g.setColor(rgbLine);
        g.drawOval(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);

        return(retval);
    }


    static int drawFadedOval(Graphics2D g, Rectangle rect,int dwFillColor,int border_color, double FadePercent,int bOpaque,int iBorderSize)
    {

        int retval=0;

        // draw the filled oval.
        int red=(dwFillColor & 0x000000ff);
        int green=((dwFillColor & 0x0000ff00) >> 8);
        int blue=((dwFillColor & 0x00ff0000) >> 16);
        Color   rgbFill  = new Color(red,green,blue);
        g.setColor(rgbFill);
        // The fade percent is a fraction. For example, 0.25 gives an alpha of 0.75. Values outside
        // 0 to 1 make AlphaComposite.getInstance throw IllegalArgumentException.
        float alpha=(float)(1.0-FadePercent);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        // This converts points to units of 1/288 inch, so a border size of 1 gives a stroke 4
        // units wide.
        float lw=(float)(iBorderSize*288.0/72.0);
        g.setStroke(new BasicStroke(lw));
        g.fillOval(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);
        g.setPaintMode();
        red=(border_color & 0x000000ff);
        green=((border_color & 0x0000ff00) >> 8);
        blue=((border_color & 0x00ff0000) >> 16);
        Color   rgbLine  = new Color(red,green,blue);
        g.setColor(rgbLine);
        g.drawOval(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);

        return(retval);
    }


    static int drawDiamond(Graphics2D g, Rectangle rect, int dwFillColor, int border_color, int iBorderWidth, int iBorderStyle,SNBD_EXTSTREAM MetaStream,boolean bMetaStream)
    {
        int     retval=0;
        int []  rgnTmpPt=new int[4];
        int [] rgnTmpPt2= new int[4];
        int red=(border_color & 0x000000ff);
        int green=((border_color & 0x0000ff00) >> 8);
        int blue=((border_color & 0x00ff0000) >> 16);
        Color   rgbLine  = new Color(red,green,blue);
        red=(dwFillColor & 0x000000ff);
        green=((dwFillColor & 0x0000ff00) >> 8);
        blue=((dwFillColor & 0x00ff0000) >> 16);
        Color   rgbFill  = new Color(red,green,blue);
        // The + operator binds tighter than >>>, so this is the midpoint of x and the right edge.
        // For example, 10 and 50 give 30.
        rgnTmpPt[0] = rect.x + rect.width >>> 1;
    rgnTmpPt[1] = rect.width;
    rgnTmpPt[2] = rect.x + rect.width >>> 1;
    rgnTmpPt[3] = rect.x;
    rgnTmpPt2[0] = rect.y;
    rgnTmpPt2[1] = rect.y + rect.height >>> 1;
    rgnTmpPt2[2] = rect.height;
    rgnTmpPt2[3] = rect.y + rect.height >>> 1;
        if (!bMetaStream)
        {
            g.setColor(rgbFill);
            g.fillPolygon(rgnTmpPt,rgnTmpPt2, 4);
            g.setColor(rgbLine);
            g.drawPolygon(rgnTmpPt,rgnTmpPt2, 4);
        }
        else
        {
            Point[]     tmpPts= new Point[4];
            for (int i=0; i<tmpPts.length; i++)
            {
                tmpPts[i]=new Point();
                tmpPts[i].x=rgnTmpPt[i];
                tmpPts[i].y=rgnTmpPt2[i];
            }
            // The line and fill colors are added to the stream before the polygon, which is drawn
            // with them.
            docext.snbd_add_linecolor(MetaStream,border_color);
            docext.snbd_add_fillcolor(MetaStream,dwFillColor);
            docext.snbd_add_polygon(MetaStream,tmpPts,4);
        }
        rgnTmpPt=null;
        rgnTmpPt2=null;
        return(retval);
    }   // drawDiamond()

    static int drawParallelogram(Graphics2D g, Rectangle rect,int parallelogramInset,int dwFillColor, int border_color, int iBorderWidth, int iBorderStyle,int bPath,SNBD_EXTSTREAM MetaStream,boolean bMetaStream)
    {
        int     retval=0;
        int []  rgnTmpPt=new int[5];
        int [] rgnTmpPt2= new int[5];
        int red=(border_color & 0x000000ff);
        int green=((border_color & 0x0000ff00) >> 8);
        int blue=((border_color & 0x00ff0000) >> 16);
        Color   rgbLine  = new Color(red,green,blue);
        red=(dwFillColor & 0x000000ff);
        green=((dwFillColor & 0x0000ff00) >> 8);
        blue=((dwFillColor & 0x00ff0000) >> 16);
        Color   rgbFill  = new Color(red,green,blue);
        // The top edge is shifted right by the inset and the bottom edge left by it. The fifth
        // point repeats the first so that the unfilled polyline is closed.
        rgnTmpPt[0] = rect.x + parallelogramInset;
        rgnTmpPt[1] = rect.width;
        rgnTmpPt[2] = rect.width - parallelogramInset;
        rgnTmpPt[3] = rect.x;
        rgnTmpPt[4] = rect.x + parallelogramInset;
        rgnTmpPt2[0] = rect.y;
        rgnTmpPt2[1] = rect.y;
        rgnTmpPt2[2] = rect.height;
        rgnTmpPt2[3] = rect.height;
        rgnTmpPt2[4] = rect.y;

        // Only a nonzero bPath fills the shape. Otherwise only the outline is drawn, as an open
        // polyline that returns to its start.
        if (bPath!=0)
        {
            // fill and outline
            if (!bMetaStream)
            {
                g.setColor(rgbFill);
                g.fillPolygon(rgnTmpPt, rgnTmpPt2, 5);
                g.setColor(rgbLine);
                g.drawPolygon(rgnTmpPt, rgnTmpPt2, 5);
            }
            else
            {
                Point[]     tmpPts= new Point[5];
                for (int i=0; i<tmpPts.length; i++)
                {
                    tmpPts[i]=new Point();
                    tmpPts[i].x=rgnTmpPt[i];
                    tmpPts[i].y=rgnTmpPt2[i];
                }
                docext.snbd_add_linecolor(MetaStream,border_color);
                docext.snbd_add_fillcolor(MetaStream,dwFillColor);
                docext.snbd_add_polygon(MetaStream,tmpPts,5);
            }
        }
        else
        {
            // just outline
            if (!bMetaStream)
            {
                g.setColor(rgbLine);
                g.drawPolyline(rgnTmpPt, rgnTmpPt2, 5);
            }
            else
            {
                Point[]     tmpPts= new Point[5];
                for (int i=0; i<tmpPts.length; i++)
                {
                    tmpPts[i]=new Point();
                    tmpPts[i].x=rgnTmpPt[i];
                    tmpPts[i].y=rgnTmpPt2[i];
                }
                docext.snbd_add_linecolor(MetaStream,border_color);
                docext.snbd_add_polyline(MetaStream,tmpPts,5);
            }
        }
        rgnTmpPt=null;
        rgnTmpPt2=null;
        return(retval);
    }   // drawParallelogram()

    static int drawTrapezoid(Graphics2D g, Rectangle rect,int parallelogramInset,int dwFillColor, int border_color, int iBorderWidth, int iBorderStyle,int bPath,SNBD_EXTSTREAM MetaStream,boolean bMetaStream)
    {
        int     retval=0;
        int []  rgnTmpPt=new int[5];
        int [] rgnTmpPt2= new int[5];
        // Unlike the parallelogram, the top edge spans the full width and only the bottom edge is
        // inset on both sides.
        rgnTmpPt[0] = rect.x;
        rgnTmpPt[1] = rect.width;
        rgnTmpPt[2] = rect.width - parallelogramInset;
        rgnTmpPt[3] = rect.x + parallelogramInset;
        rgnTmpPt[4] = rect.x;
        rgnTmpPt2[0] = rect.y;
        rgnTmpPt2[1] = rect.y;
        rgnTmpPt2[2] = rect.height;
        rgnTmpPt2[3] = rect.height;
        rgnTmpPt2[4] = rect.y;

        if (bPath!=0)
        {
            // fill and outline
            if (!bMetaStream)
            {
                int red=(dwFillColor & 0x000000ff);
                int green=((dwFillColor & 0x0000ff00) >> 8);
                int blue=((dwFillColor & 0x00ff0000) >> 16);
                g.setColor(new Color(red,green,blue));
                g.fillPolygon(rgnTmpPt, rgnTmpPt2, 5);
                red=(border_color & 0x000000ff);
                green=((border_color & 0x0000ff00) >> 8);
                blue=((border_color & 0x00ff0000) >> 16);
                g.setColor(new Color(red,green,blue));
                g.drawPolygon(rgnTmpPt, rgnTmpPt2, 5);
            }
            else
            {
                Point[]     tmpPts= new Point[5];
                for (int i=0; i<tmpPts.length; i++)
                {
                    tmpPts[i]=new Point();
                    tmpPts[i].x=rgnTmpPt[i];
                    tmpPts[i].y=rgnTmpPt2[i];
                }
                docext.snbd_add_linecolor(MetaStream,border_color);
                docext.snbd_add_fillcolor(MetaStream,dwFillColor);
                docext.snbd_add_polygon(MetaStream,tmpPts,5);
            }
        }
        else
        {
            // just outline
            if (!bMetaStream)
            {
                int red=(border_color & 0x000000ff);
                int green=((border_color & 0x0000ff00) >> 8);
                int blue=((border_color & 0x00ff0000) >> 16);
                g.setColor(new Color(red,green,blue));
                g.drawPolyline(rgnTmpPt, rgnTmpPt2, 5);
            }
            else
            {
                Point[]     tmpPts= new Point[5];
                for (int i=0; i<tmpPts.length; i++)
                {
                    tmpPts[i]=new Point();
                    tmpPts[i].x=rgnTmpPt[i];
                    tmpPts[i].y=rgnTmpPt2[i];
                }
                docext.snbd_add_linecolor(MetaStream,border_color);
                docext.snbd_add_polyline(MetaStream,tmpPts,5);
            }
        }

        rgnTmpPt=null;
        rgnTmpPt2=null;
        return(retval);
    }   // drawTrapezoid()

    static int drawRoundRect(Graphics2D g, Rectangle rect, int radius, int dwFillColor, int border_color, int iBorderStyle, int iBorderWidth,int bPath)
    {
        int retval=0;
        int red=(dwFillColor & 0x000000ff);
        int green=((dwFillColor & 0x0000ff00) >> 8);
        int blue=((dwFillColor & 0x00ff0000) >> 16);
        Color   rgbFill  = new Color(red,green,blue);
        red=(border_color & 0x000000ff);
        green=((border_color & 0x0000ff00) >> 8);
        blue=((border_color & 0x00ff0000) >> 16);
        Color   rgbLine  = new Color(red,green,blue);
        // The stroke width set here stays on the Graphics2D after this method returns.
        g.setStroke(new BasicStroke(iBorderWidth));

        // fillRect
        if (bPath!=0)
        {
            g.setColor(rgbFill);
            // This branch handles a right edge that lies to the left of x by swapping the roles of
            // the two values.
            if(rect.x<=rect.width)
            {
                // The shape is split into three bands plus four quarter circles. For example, with
                // x=0, a right edge of 100 and a radius of 10, the top band runs from 10 and is 80
                // wide.
                g.fillRect(rect.x + radius, rect.y, rect.width - rect.x - 2*radius, radius);
                g.fillRect(rect.x, rect.y + radius, rect.width - rect.x, rect.height - rect.y - 2*radius);
                g.fillRect(rect.x + radius, rect.height - radius, rect.width - rect.x - 2*radius, radius);
                // Arc angles are in degrees counterclockwise from three o'clock. 90 to 180 is the
                // top-left corner.
                g.fillArc(rect.x, rect.y, 2 * radius, 2 * radius, 90, 90);
                g.fillArc(rect.x, rect.height - 2 * radius, 2 * radius, 2 * radius, 180, 90);
                g.fillArc(rect.width - 2 * radius, rect.y, 2 * radius, 2 * radius, 0, 90);
                g.fillArc(rect.width - 2 * radius, rect.height - 2 * radius, 2 * radius, 2 * radius, 270, 90);
            }
            else
            {
                g.fillRect(rect.width + radius, rect.y, rect.x - rect.width - 2*radius, radius);
                g.fillRect(rect.width, rect.y + radius, rect.x - rect.width, rect.height - rect.y - 2*radius);
                g.fillRect(rect.width + radius, rect.height - radius, rect.x - rect.width - 2*radius, radius);
                g.fillArc(rect.width, rect.y, 2 * radius, 2 * radius, 90, 90);
                g.fillArc(rect.width, rect.height - 2 * radius, 2 * radius, 2 * radius, 180, 90);
                g.fillArc(rect.x - 2 * radius, rect.y, 2 * radius, 2 * radius, 0, 90);
                g.fillArc(rect.x - 2 * radius, rect.height - 2 * radius, 2 * radius, 2 * radius, 270, 90);
            }
        }
        // The outline always uses the non-swapped coordinates, even when the fill used the swapped
        // branch.
        g.setColor(rgbLine);
        g.drawLine(rect.x + radius, rect.y, rect.width - radius, rect.y);
        g.drawLine(rect.width, rect.y + radius, rect.width, rect.height - radius);
        g.drawLine(rect.x, rect.y + radius, rect.x, rect.height - radius);
        g.drawLine(rect.x + radius, rect.height, rect.width - radius, rect.height);

        // drawArc
        g.drawArc(rect.x, rect.y, 2 * radius, 2 * radius, 90, 90);
        g.drawArc(rect.x, rect.height - 2 * radius, 2 * radius, 2 * radius, 180, 90);
        g.drawArc(rect.width - 2 * radius, rect.y, 2 * radius, 2 * radius, 0, 90);
        g.drawArc(rect.width - 2 * radius, rect.height - 2 * radius, 2 * radius, 2 * radius, 270, 90);
        return(retval);
    }   // drawRoundRect()

    static int drawCylinder(Graphics2D g, Rectangle rect, int radius, int dwFillColor, int border_color, int iBorderStyle, int iBorderWidth,int bPath)
    {
        int retval=0;
        int red=(border_color & 0x000000ff);
        int green=((border_color & 0x0000ff00) >> 8);
        int blue=((border_color & 0x00ff0000) >> 16);
        Color   rgbLine  = new Color(red,green,blue);
        red=(dwFillColor & 0x000000ff);
        green=((dwFillColor & 0x0000ff00) >> 8);
        blue=((dwFillColor & 0x00ff0000) >> 16);
        Color   rgbFill  = new Color(red,green,blue);
        g.setStroke(new BasicStroke(iBorderWidth));

        // draw the filled body.
        if (bPath!=0)
        {
            g.setColor(rgbFill);
        // The body starts half a radius down, where the top ellipse is widest. The +1 overlaps the
        // bottom arc so no gap shows between them.
        g.fillRect(rect.x, rect.y + radius / 2, rect.width - rect.x, rect.height - rect.y - radius + 1);
        g.fillOval(rect.x, rect.y, rect.width - rect.x, radius);
        // 180 to 360 degrees is the lower half of the ellipse, which forms the rounded base.
        g.fillArc(rect.x, rect.height - radius, rect.width - rect.x, radius, 180, 180);
        }
        g.setColor(rgbLine);
        // The side lines run between the widest points of the top ellipse and the bottom ellipse.
        g.drawLine(rect.x,rect.y + radius / 2, rect.x, rect.height - radius / 2);
        g.drawLine(rect.width,rect.y + radius / 2, rect.width, rect.height - radius / 2);

        // drawOval
        g.drawOval(rect.x, rect.y,rect.width - rect.x,radius);
        g.drawArc(rect.x, rect.height - radius, rect.width - rect.x, radius, 180, 180);
        return(retval);
    }   // drawCylinder()
}   // class ShapeRenderer
