/*
 * Decodes a packed command list against a point array and paints the resulting path. Each
 * command's top three bits pick a kind and its low byte a count. Commands are walked in order,
 * copying points into a 10000-entry buffer while nearX tracks the next unread source point and kk
 * the next buffer slot. Decoding halts at a kind 4 command or at the first command whose points
 * would run past either array. pathGP, begun at the first point, is then closed and appended to
 * pathGP2; only when fillFlag is nonzero are the buffered points added as lines and the result
 * painted.
 */
package com.quanelix.office.officex.drawing.render.shapes;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.helper.Point;

import java.awt.BasicStroke;
import java.awt.geom.GeneralPath;

public class SegmentsControl extends Shape{

	int pointCount;
	Point[] points;
	int segmentCount;
	short[] commands;
	int boundsWidth;
	int fillFlag, strokeFlag, boundsHeight, adjustCount;
	
	public SegmentsControl(int pointCount, Point[] points, int segmentCount, short[] commands,
			int boundsWidth, int fillFlag, int strokeFlag, int boundsHeight, int adjustCount)
	{
		this.pointCount = pointCount;
		this.points = points;
		this.segmentCount = segmentCount;
		this.commands = commands;
		this.boundsWidth = boundsWidth;
		this.fillFlag = fillFlag;
		this.strokeFlag = strokeFlag;
		this.boundsHeight = boundsHeight;
		this.adjustCount = adjustCount;
	}
	
	@Override
	public void draw(OfficePageRenderInfo ri) throws InterruptedException
	{
		int thisPoint, oldPoint = 0, i;
		
		Point[] tempPrecisPts= null;				
		byte[] pointTypes= null;	   	
	   	int jj = 0;
	   	int kk = 0;
		   	
	   	int nearX = 0;

	   	int i_temp = 0;
	   	// Every slot gets a Point up front so the decoder can set coordinates at any index below
	   	// 10000; inBounds keeps kk plus each count within this length.
	   	Point[] pointBuffer= new Point[10000];
		    
	    for(int i1 = 0; i1 < pointBuffer.length; i1++)
		{
	    	pointBuffer[i1] = new Point();
		}
		
		pointTypes = new byte[10000];		
		
		float lineWidth = 3;
		
		BasicStroke stroke = new BasicStroke(lineWidth);
		
		ri.getGraphics().setStroke(stroke);
	
		int count;
		int cmdType, stopFlag;
	
		int pointsLen = (points != null) ? points.length : 0;
		int bufLen = pointBuffer.length;

		GeneralPath pathGP = new GeneralPath();
		if (pointsLen > 0)
		{
			pathGP.moveTo(points[0].getX(), points[0].getY());
		}
		
    	GeneralPath pathGP2 = new GeneralPath();

		if ( null != commands)
		{
			stopFlag = 0;
			int segLimit = Math.min(segmentCount, commands.length);
			for(int k = 0; k < segLimit; k++)
			{
				// The shift sign-extends the short, so a command with the top bit set, such as
				// 0x8000, decodes to kind 4 and stops; 0x2003 is kind 1 with count 3, copying 9
				// points. Kind 7 matches no case and changes nothing.
				cmdType = (commands[k] >> 13) & 0x07;
				count = commands[k] & 0xff;
				switch(cmdType)
				{
					case 0:
					{
						// Kind 0 copies count points, treating a count of 0 as one.
						if (count == 0)
							count =1;
						if (!inBounds(nearX, count, pointsLen) || !inBounds(kk, count, bufLen))
						{
							stopFlag = 1;
							break;
						}
						for (i = 0; i < count; i++ )
						{
							pointBuffer[kk+i].setX((int)points[nearX+i].getX());
							pointBuffer[kk+i].setY((int)points[nearX+i].getY());
							pointTypes[kk+i] = 2;                                   
						}
						nearX += count;
						kk += count;
						break;
					}
					case 1:
					{
						if (count == 0)
							count =1;
						// Three points per segment, so both checks use count * 3.
						if (!inBounds(nearX, count * 3, pointsLen) || !inBounds(kk, count * 3, bufLen))
						{
							stopFlag = 1;
							break;
						}
						for (i = 0; i < count * 3; i++ )
						{
							pointBuffer[kk+i].setX((int)points[nearX+i].getX());
							pointBuffer[kk+i].setY((int)points[nearX+i].getY());
							pointTypes[kk+i] = 4;                                   
						}
						nearX += (3 * count);
						kk += (3 * count);
						break;
					}
					case 2:
					{
						thisPoint = nearX;
						int needed = (count > 0) ? count : 1;
						if (!inBounds(nearX, needed, pointsLen) || !inBounds(kk, needed, bufLen))
						{
							stopFlag = 1;
							break;
						}
						if (count > 0)
						{                          
							for (i = 0; i < count; i++ )
							{
								pointBuffer[kk+i].setX(points[nearX+i].getX());
								pointBuffer[kk+i].setY((int)points[nearX+i].getY());
								pointTypes[kk+i] = 6;                                                   
							}
							nearX += count;
						}
						else
						{             
							pointBuffer[kk].setX((int)points[nearX].getX());
							pointBuffer[kk].setY((int)points[nearX].getY());
							pointTypes[kk++] = 6;
							nearX++;
						}
						break;
					}
					// Kind 3 re-adds the point at oldPoint, then sets oldPoint to nearX so the
					// next kind 3 returns to the first point read after this one.
					case 3:
					{
						if (!inBounds(oldPoint, 1, pointsLen) || !inBounds(kk, 1, bufLen))
						{
							stopFlag = 1;
							break;
						}
						pointBuffer[kk].setX((int)points[oldPoint].getX());
						pointBuffer[kk].setY((int)points[oldPoint].getY());
						pointTypes[kk++] = 2;
						oldPoint = nearX;
						break;
					}
					case 4:  
					{
						stopFlag = 1;
						break;
					}
					case 5:
					{
						// Kind 5 reads bits 8 to 12 into jj; the buffer check asks for at least 4
						// slots because pathGP then moves to the fourth slot from kk.
						jj = (commands[k] >> 8) & 0x1f;
						if (!inBounds(nearX, count, pointsLen) || !inBounds(kk, Math.max(count, 4), bufLen))
						{
							stopFlag = 1;
							break;
						}
						for ( i = 0; i < count; i++ )
						{
							pointBuffer[kk+i].setX((int)points[nearX+i].getX());
							pointBuffer[kk+i].setY((int)points[nearX+i].getY());
							pointTypes[kk+i] = 6;                                   
						}
						nearX += count;
						pathGP.moveTo(pointBuffer[3+kk].getX(), pointBuffer[3+kk].getY());
						break;
					}
					
					case 6:
					{
						jj = (commands[k] >> 8) & 0x1f;
						if (!inBounds(nearX, count, pointsLen) || !inBounds(kk, count, bufLen))
						{
							stopFlag = 1;
							break;
						}
						for ( i = 0; i < count; i++ )
						{
							pointBuffer[kk+i].setX(points[nearX+i].getX());
							pointBuffer[kk+i].setY(points[nearX+i].getY());
							pointTypes[kk+i] = 6;                                   
						}
						nearX += count;
						break;
					}					
				}
				// Any failed bounds check or kind 4 ends decoding here; points already buffered
				// are kept for painting.
				if ( stopFlag == 1 )
				{
					break;
				}
			}            
		}	
		
		if ( nearX < pointCount )
		{
			i_temp = pointCount;
		}
		pathGP.closePath();
		pathGP2.append(pathGP, true);
	
		// pathGP2 gets a move to buffer slot 0 and a line to each of the first kk slots.
		if ( fillFlag != 0 )
		{
		   	ri.getGraphics().setColor(this.getFill().getJavaColor());
		   	pathGP2.moveTo(pointBuffer[0].getX(), pointBuffer[0].getY());
		   	for ( i = 0; i < kk;i++ )
		   	{
		   		pathGP2.lineTo(pointBuffer[i].getX(), pointBuffer[i].getY());
		   	}
		   	// The path is filled only when stroking is also set, and is then outlined in the outline
		   	// colour; otherwise it is outlined in the fill colour.
		   	if ( strokeFlag != 0 )
		   	{
		   		ri.getGraphics().setColor(this.getFill().getJavaColor());
		   		ri.getGraphics().fill(pathGP2);
		   	}		   	
		   	ri.getGraphics().setColor((strokeFlag != 0 ? outline : this.getFill()).getJavaColor());
		   	ri.getGraphics().draw(pathGP2);		   		   	
		}
		
		tempPrecisPts = null;					
		pointTypes = null;							
		
		super.draw(ri);
	}

	/**
	 * True when length items from start fit in size; comparing start <= size - length avoids the
	 * int overflow start + length could reach, e.g. start 9998 and length 3 in 10000 fail since
	 * 9998 > 9997.
	 */
	private static boolean inBounds(int start, int length, int size)
	{
		return start >= 0 && length >= 0 && start <= size - length;
	}
}
