/*
 * Static helpers that draw rectangles, polygons, ellipses, lines, arcs and paths for an Office
 * page, either as vector commands written through docext to opri's extract stream or as Java2D
 * calls on opri's Graphics. Every method that draws directly branches on opri.isWritingVector();
 * the ShapeProperties overloads first pick default colours (white fill, black stroke, width 1) and
 * then draw inline or delegate to a primitive overload. In vector mode the pixel values are turned
 * into points with opri's resolution, and colour calls go out before the geometry call that
 * follows them. In raster mode setColor and setStroke stay on the shared Graphics after a method
 * returns, so each draw sets its own colour first.
 */
package com.quanelix.office.officex.drawing.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.shapes.paths.Path;
import com.quanelix.office.officex.drawing.parse.shapes.paths.PathStep;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.rastermaster.docext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.GeneralPath;

/**
 * Holds no state; everything goes through the OfficePageRenderInfo passed to each method.
 */
public class OfficeGraphics {


	/**
	 * Draws shape's width and height box with its top-left corner at p. Colours and width are
	 * worked out up front, but only isFilled and isStroked decide what is drawn.
	 */
	public static void addRect(OfficePageRenderInfo opri, Point p, ShapeProperties shape) {
		
		// When strokeWeight is null the width is 1 pixel before any conversion to points.
		Color fillColor = (shape.fillColor != null ? shape.fillColor.getJavaColor() : Color.white);
		Color lineColor = (shape.strokeColor != null ? shape.strokeColor.getJavaColor() : Color.black);
		float lineWidth = (shape.strokeWeight != null ? shape.strokeWeight.floatValue() : 1);

		// In vector mode both colours are sent before the rectangle, so a filled and stroked box
		// goes out as one fill_rectangle call with the stroke width.
		if (opri.isWritingVector()) {
			if (shape.isFilled())
				docext.snbd_add_fillcolor(opri.getExtractStream(), fillColor.getRGB());
			if (shape.isStroked())
				docext.snbd_add_linecolor(opri.getExtractStream(), lineColor.getRGB());
			// A filled shape takes the fill_rectangle call. Otherwise add_rectangle is used, which
			// here is reached only when the shape is stroked. A width of 0 is passed when it is
			// not stroked.
			if (shape.isFilled())
				docext.snbd_fill_rectangle(opri.getExtractStream(), 
						OfficeHelper.pixFToPoints(p.getX(), opri.getResolution()), 
						OfficeHelper.pixFToPoints(p.getY(), opri.getResolution()),
						OfficeHelper.pixFToPoints(shape.width.floatValue(), opri.getResolution()), 
						OfficeHelper.pixFToPoints(shape.height.floatValue(), opri.getResolution()), 
						OfficeHelper.pixFToPoints((shape.isStroked()) ? lineWidth : 0, opri.getResolution()));
			else if (shape.isFilled() || shape.isStroked())
				docext.snbd_add_rectangle(opri.getExtractStream(), 
						OfficeHelper.pixFToPoints(p.getX(), opri.getResolution()), 
						OfficeHelper.pixFToPoints(p.getY(), opri.getResolution()),
						OfficeHelper.pixFToPoints(shape.width.floatValue(), opri.getResolution()), 
						OfficeHelper.pixFToPoints(shape.height.floatValue(), opri.getResolution()), 
						OfficeHelper.pixFToPoints((shape.isStroked()) ? lineWidth : 0, opri.getResolution()));
		} else {
			// Fill goes first so the outline drawn next is painted over the fill's edge. Width and
			// height are rounded but x and y are truncated, so 10.7 gives x 10 while a width of
			// 10.7 gives 11.
			if (shape.isFilled()) {
				opri.getGraphics().setColor(fillColor);
				opri.getGraphics().fillRect((int)p.getX(), (int)p.getY(), Math.round(shape.width.floatValue()), Math.round(shape.height.floatValue()));
			}
			if (shape.isStroked()) {
				opri.getGraphics().setColor(lineColor);
				opri.getGraphics().setStroke(new BasicStroke(lineWidth));
				opri.getGraphics().drawRect((int)p.getX(), (int)p.getY(), Math.round(shape.width.floatValue()), Math.round(shape.height.floatValue())); 
			}
		}
	}
	

	/**
	 * Primitive form: a null fillColor or lineColor turns that part off. Here lineWidth is passed
	 * on as given, even when there is no line colour.
	 */
	public static void addRect(OfficePageRenderInfo opri, float startX, float startY, float width, float height, Color fillColor, Color lineColor, float lineWidth) {
		if (opri.isWritingVector()) {
			if (fillColor != null)
				docext.snbd_add_fillcolor(opri.getExtractStream(), fillColor.getRGB());
			if (lineColor != null)
				docext.snbd_add_linecolor(opri.getExtractStream(), lineColor.getRGB());
			// A null fillColor sends add_rectangle even when lineColor is also null. In that case
			// no colour call comes first.
			if (fillColor != null)
				docext.snbd_fill_rectangle(opri.getExtractStream(), 
						OfficeHelper.pixFToPoints(startX, opri.getResolution()), 
						OfficeHelper.pixFToPoints(startY, opri.getResolution()),
						OfficeHelper.pixFToPoints(width, opri.getResolution()), 
						OfficeHelper.pixFToPoints(height, opri.getResolution()), 
						OfficeHelper.pixFToPoints(lineWidth, opri.getResolution()));
			else
				docext.snbd_add_rectangle(opri.getExtractStream(), 
						OfficeHelper.pixFToPoints(startX, opri.getResolution()), 
						OfficeHelper.pixFToPoints(startY, opri.getResolution()),
						OfficeHelper.pixFToPoints(width, opri.getResolution()), 
						OfficeHelper.pixFToPoints(height, opri.getResolution()), 
						OfficeHelper.pixFToPoints(lineWidth, opri.getResolution()));
		} else {
			if (fillColor != null) {
				opri.getGraphics().setColor(fillColor);
				// All four values are truncated here, unlike the ShapeProperties overload, which
				// rounds width and height.
				opri.getGraphics().fillRect((int)startX, (int)startY, (int)width, (int)height);
			}
			if (lineColor != null) {
				opri.getGraphics().setColor(lineColor);
				opri.getGraphics().setStroke(new BasicStroke(lineWidth));
				opri.getGraphics().drawRect((int)startX, (int)startY, (int)width, (int)height); 
			}
		}
	}
	
	/**
	 * nNumPoints must not exceed either array's length, or the loop throws
	 * ArrayIndexOutOfBoundsException. lineJoin is used only on the vector path; the Java2D stroke
	 * keeps BasicStroke's default join.
	 */
	public static void addPoly(OfficePageRenderInfo opri, int[] xPoints, int[] yPoints, int nNumPoints, Color fillColor, Color lineColor, float lineWidth, String lineJoin){
		if (opri.isWritingVector()) {
			// Builds one "x y" line per point, in points from the int pixel converter. For
			// example, two points give two newline-ended pairs. The string is rebuilt by
			// concatenation, so its cost grows with the point count squared.
			String polyString = "";
			for(int i = 0; i < nNumPoints; i++)
				polyString += OfficeHelper.pixToPoints(xPoints[i], opri.getResolution()) + " " + 
							OfficeHelper.pixToPoints(yPoints[i], opri.getResolution()) + " \n";
			
			// A filled and stroked polygon becomes two add_polygon calls with the same point
			// string. The call with true is the fill pass, and the false call that follows strokes
			// over it.
			if (fillColor != null) {
				docext.snbd_add_fillcolor(opri.getExtractStream(), fillColor.getRGB());
				docext.snbd_add_polygon(opri.getExtractStream(), polyString, nNumPoints, true, OfficeHelper.pixFToPoints(lineWidth, opri.getResolution()), lineJoin);
			}
			if (lineColor != null) {
				docext.snbd_add_linecolor(opri.getExtractStream(), lineColor.getRGB());
				docext.snbd_add_polygon(opri.getExtractStream(), polyString, nNumPoints, false, OfficeHelper.pixFToPoints(lineWidth, opri.getResolution()), lineJoin);
			}

		} else {
			// fillPolygon and drawPolygon both close the shape from the last point back to the
			// first.
			if (fillColor != null) {
				opri.getGraphics().setColor(fillColor);
				opri.getGraphics().fillPolygon(xPoints, yPoints, nNumPoints);
			}
			if (lineColor != null) {
				opri.getGraphics().setColor(lineColor);
				opri.getGraphics().setStroke(new BasicStroke(lineWidth));
				opri.getGraphics().drawPolygon(xPoints, yPoints, nNumPoints); 
			}
		}
	}

	/**
	 * Turns ShapeProperties into the primitive call, using null colours for parts that are off and
	 * a 0 width when not stroked. The join is always "miter".
	 */
	public static void addPoly(OfficePageRenderInfo opri, int[] xPoints, int[] yPoints, int nNumPoints, ShapeProperties shape) {

		Color fillColor = (shape.fillColor != null ? shape.fillColor.getJavaColor() : Color.white);
		Color lineColor = (shape.strokeColor != null ? shape.strokeColor.getJavaColor() : Color.black);
		float lineWidth = (shape.strokeWeight != null ? shape.strokeWeight.floatValue() : 1);
		
		addPoly(opri, xPoints, yPoints, nNumPoints, (shape.isFilled() ? fillColor : null), (shape.isStroked() ? lineColor : null), (shape.isStroked() ? lineWidth : 0), "miter");
		
	}
	
	
	/**
	 * Same as the overload above, but the caller chooses the join string.
	 */
	public static void addPoly(OfficePageRenderInfo opri, int[] xPoints, int[] yPoints, int nNumPoints, ShapeProperties shape, String lineJoin) {

		Color fillColor = (shape.fillColor != null ? shape.fillColor.getJavaColor() : Color.white);
		Color lineColor = (shape.strokeColor != null ? shape.strokeColor.getJavaColor() : Color.black);
		float lineWidth = (shape.strokeWeight != null ? shape.strokeWeight.floatValue() : 1);
		
		addPoly(opri, xPoints, yPoints, nNumPoints, (shape.isFilled() ? fillColor : null), (shape.isStroked() ? lineColor : null), (shape.isStroked() ? lineWidth : 0), lineJoin);
		
	}

	/**
	 * Keeps the colour-based call shape for callers that have no join to give, defaulting it to
	 * "miter".
	 */
	public static void addPoly(OfficePageRenderInfo opri, int[] xPoints, int[] yPoints, int nNumPoints, Color fillColor, Color lineColor, float lineWidth) {
	    addPoly(opri, xPoints, yPoints, nNumPoints, fillColor, lineColor, lineWidth, "miter");
	  }
	

	/**
	 * Draws the ellipse inside shape's box at p. The box is width by height, not a radius around
	 * p.
	 */
	public static void addEllipse(OfficePageRenderInfo opri, Point p, ShapeProperties shape) {
		
		Color fillColor = (shape.fillColor != null ? shape.fillColor.getJavaColor() : Color.white);
		Color lineColor = (shape.strokeColor != null ? shape.strokeColor.getJavaColor() : Color.black);
		float lineWidth = (shape.strokeWeight != null ? shape.strokeWeight.floatValue() : 1);

		if (opri.isWritingVector()) {
			// The vector form splits fill and stroke into two calls of the primitive overload,
			// each with the other colour null. This gives the same fill-then-outline order as the
			// raster branch.
			if (shape.isFilled())
				addEllipse(opri, p.getX(), p.getY(), shape.width.floatValue(), shape.height.floatValue(), fillColor, null, lineWidth);
			if (shape.isStroked())
				addEllipse(opri, p.getX(), p.getY(), shape.width.floatValue(), shape.height.floatValue(), null, lineColor, lineWidth);
		} else {
			if (shape.isFilled()) {
				opri.getGraphics().setColor(fillColor);
				opri.getGraphics().fillOval((int)p.getX(), (int)p.getY(), Math.round(shape.width.floatValue()), Math.round(shape.height.floatValue()));
			}
			if (shape.isStroked()) {
				opri.getGraphics().setColor(lineColor);
				opri.getGraphics().setStroke(new BasicStroke(lineWidth));
				opri.getGraphics().drawOval((int)p.getX(), (int)p.getY(), Math.round(shape.width.floatValue()), Math.round(shape.height.floatValue())); 
			}
		}
		
	}
	
	/**
	 * A null fillColor or lineColor means that part is not drawn in raster mode. In vector mode
	 * one snbd_add_ellipse call carries both, and the last flag is 1 only when there is a fill
	 * colour.
	 */
	public static void addEllipse(OfficePageRenderInfo opri, float startX,float startY, float width, float height, Color fillColor, Color lineColor, float lineWidth) {
		if (opri.isWritingVector()) {
			// A missing colour is passed as 0xffffffff, and the 1 before the width is always sent
			// as it stands.
			docext.snbd_add_ellipse(opri.getExtractStream(), 
					OfficeHelper.pixFToPoints(startX, opri.getResolution()), 
					OfficeHelper.pixFToPoints(startY, opri.getResolution()), 
					OfficeHelper.pixFToPoints(width, opri.getResolution()), 
					OfficeHelper.pixFToPoints(height, opri.getResolution()), 
					(fillColor != null? fillColor.getRGB() : 0xffffffff), 
					(lineColor != null? lineColor.getRGB() : 0xffffffff), 
					1, 
					OfficeHelper.pixFToPoints(lineWidth, opri.getResolution()), 
					(fillColor != null? 1 : 0));
		} else {
			if (fillColor != null) {
				opri.getGraphics().setColor(fillColor);
				// The box is truncated to ints, so fractional sizes lose up to one pixel.
				opri.getGraphics().fillOval((int)startX, (int)startY, (int)width, (int)height);
			}
			if (lineColor != null) {
				opri.getGraphics().setColor(lineColor);
				opri.getGraphics().setStroke(new BasicStroke(lineWidth));
				opri.getGraphics().drawOval((int)startX, (int)startY, (int)width, (int)height); 
			}
		}
	}

	
	
	/**
	 * Draws a straight line between shape.from and shape.to using the stroke colour and width.
	 */
	public static void addLine(OfficePageRenderInfo opri, ShapeProperties shape) {
		
		Color lineColor = (shape.strokeColor != null ? shape.strokeColor.getJavaColor() : Color.black);
		float lineWidth = (shape.strokeWeight != null ? shape.strokeWeight.floatValue() : 1);

		// A missing end point replaces both ends with one shared Point(0,0). This change is
		// written back into shape, so later calls see a zero-length line at the origin.
		if (shape.to == null || shape.from == null)
			shape.to = shape.from = new Point(0, 0);
		
		// The vector form moves to shape.to and draws to shape.from, so the colour call falls
		// between the move and the line.
		if (opri.isWritingVector()) {
			docext.snbd_moveto(opri.getExtractStream(),
					OfficeHelper.pixFToPoints(shape.to.getX(), opri.getResolution()), 
					OfficeHelper.pixFToPoints(shape.to.getY(), opri.getResolution()));
			
			docext.snbd_add_linecolor(opri.getExtractStream(), lineColor.getRGB());
			docext.snbd_add_line(opri.getExtractStream(), 
					OfficeHelper.pixFToPoints(shape.from.getX(), opri.getResolution()), 
					OfficeHelper.pixFToPoints(shape.from.getY(), opri.getResolution()), 
					OfficeHelper.pixFToPoints(lineWidth, opri.getResolution()));
		} else {
			// Java2D draws from shape.from to shape.to with the truncated coordinates.
			opri.getGraphics().setColor(lineColor);
			opri.getGraphics().setStroke(new BasicStroke(lineWidth));
			opri.getGraphics().drawLine((int)shape.from.getX(), (int)shape.from.getY(), (int)shape.to.getX(), (int)shape.to.getY()); 
		}
	}
	

	/**
	 * Primitive line from (startX, startY) to (endX, endY). Each branch treats a null colour
	 * differently.
	 */
	public static void addLine(OfficePageRenderInfo opri, float startX, float startY, float endX, float endY, Color lineColor, float lineWidth) {
			
		if (opri.isWritingVector()) {
			docext.snbd_moveto(opri.getExtractStream(), 
					OfficeHelper.pixFToPoints(startX, opri.getResolution()), 
					OfficeHelper.pixFToPoints(startY, opri.getResolution()));
			// In vector mode a null lineColor is sent as 0x00000000, while the raster branch falls
			// back to black.
			docext.snbd_add_linecolor(opri.getExtractStream(), (lineColor != null ? lineColor.getRGB() : 0x00000000));
			docext.snbd_add_line(opri.getExtractStream(), 
					OfficeHelper.pixFToPoints(endX, opri.getResolution()), 
					OfficeHelper.pixFToPoints(endY, opri.getResolution()), 
					OfficeHelper.pixFToPoints(lineWidth, opri.getResolution()));
		} else {
			opri.getGraphics().setColor(lineColor != null ? lineColor : Color.black);
			// A negative width is replaced by 1 for BasicStroke. A width of 0 is allowed and gives
			// the thinnest line the device can draw.
			opri.getGraphics().setStroke(new BasicStroke(lineWidth >= 0 ? lineWidth : 1));
			opri.getGraphics().drawLine((int)startX, (int)startY, (int)endX, (int)endY);
		}
		
	}
	
	
	/**
	 * Draws an arc or pie whose start angle i and end angle o come from shape.adj. The ellipse's
	 * radii are set by size and its centre by s plus an offset.
	 */
	public static void addArc(OfficePageRenderInfo opri, Point s, ShapeProperties shape) {
		            
		// These defaults apply when adj is null or its entries are missing. They give a quarter
		// turn from -90 to 0.
		float i = -90;
		float o = 0;
		// Each adj value is read as a 16.16 fixed-point angle. For example, 5898240 is 90 << 16
		// and gives 90.0, and -5898240 gives -90.0.
		if (shape.adj != null) {
			if (shape.adj.size() > 0 && shape.adj.get(0) != null) {
				int fixed = Math.round(Math.abs(shape.adj.get(0))); //reduce the signed angle to an unsigned fixed-point integer for easy conversion
				i = ((fixed >> 16) & 0xFFFF) + (fixed & 0xFFFF) / 65536f; //Turn the 16:16 integers for both fractional and integral portions of the angle into a float
				if (shape.adj.get(0) < 0) //Add the sign back on
					i *= -1; 
			}
			if (shape.adj.size() > 1 && shape.adj.get(1) != null) {
				int fixed = Math.round(Math.abs(shape.adj.get(1))); //reduce the signed angle to an unsigned fixed-point integer for easy conversion
				o = ((fixed >> 16) & 0xFFFF) + (fixed & 0xFFFF) / 65536f; //Turn the 16:16 integers for both fractional and integral portions of the angle into a float
				if (shape.adj.get(1) < 0) //Add the sign back on
					o *= -1; 
			}
		}
		
		// Sweep from start angle i to end angle o in degrees, chosen by sign case. Example: i =
		// -90, o = 0 gives 90; i = 90, o = 45 gives 315.
		float sweep = (i > 0 ? (o > 0 ? (i > o ? 360 - (i - o) : o - i) : ((360 - i) - Math.abs(o))) : (o > 0 ? (Math.abs(i) + o) : (i < o ? o - i :  360 - (i - o))));
		// Without coordSize, size is the full width and height, and these values are used as radii
		// below.
		Point size = new Point(shape.width.floatValue(), shape.height.floatValue());
		
		// With coordSize, each axis is scaled and halved. For example, width 100 and coordSize.x
		// 21600 give xScale 0.5 and size.x = 100 / 0.5 / 2 = 100.
		if (shape.coordSize != null) {
			float xScale = shape.coordSize.getX() / 43200.0F;
			float yScale = shape.coordSize.getY() / 43200.0F;
			size.setX((shape.width / xScale) / 2);
			size.setY((shape.height / yScale) / 2);
		}
		
		// pathOffset shifts the ellipse by a fraction of its diameter. The default fraction (0,
		// .5) moves it down by one radius, size.y.
		Point pathOffset = new Point(0f, 0f);
		Point ellipseOffset = new Point(0, .5f); //default ellipse offsets for "pies"  
		if (shape.pathConnectLocs != null && shape.pathConnectLocs.size() == 3) {
			// The third connection location replaces the default offset. A copy of it is divided,
			// so the Point held in pathConnectLocs is left as it was for the next call.
			ellipseOffset = shape.pathConnectLocs.get(2).copy();
			ellipseOffset.setX(ellipseOffset.getX()/43200.0F);
			ellipseOffset.setY(ellipseOffset.getY()/43200.0F);
		}
		pathOffset.setX(ellipseOffset.getX() * size.getX()*2);
		pathOffset.setY(ellipseOffset.getY() * size.getY()*2);
		
		// eS is the top-left corner of the ellipse's bounding box. For example, s (10,20), size
		// (50,30) and the default offset give pathOffset (0,30) and eS (-40,20).
		Point eS = new Point(s.getX() + pathOffset.getX() - size.getX(), s.getY() + pathOffset.getY() - size.getY());
		
		// In vector mode the arc is given by explicit end points sS and eE as well as eS and the
		// radii. The angles i and o reach the call only through the sweep flags.
		if (opri.isWritingVector()) {
			
			Point sS = new Point(s.getX(), s.getY());
			Point eE = new Point(s.getX() + shape.width, s.getY() + shape.height);
			
			// With at least two connection locations, each non-null one sets that end point as s
			// plus its scaled fraction of the diameter. Any null one keeps the default s or s +
			// (width, height).
			if (shape.pathConnectLocs != null && shape.pathConnectLocs.size() > 1) {
				if (shape.pathConnectLocs.get(0) != null) {
					sS = new Point(s.getX() + (shape.pathConnectLocs.get(0).getX()/43200.0F*size.getX() * 2), s.getY() + (shape.pathConnectLocs.get(0).getY()/43200.0F*size.getY() * 2));
				}
				if (shape.pathConnectLocs.get(1) != null) {
					eE = new Point(s.getX() + (shape.pathConnectLocs.get(1).getX()/43200.0F*size.getX() * 2), s.getY() + (shape.pathConnectLocs.get(1).getY()/43200.0F*size.getY() * 2));
				}
			}
			
			// Colour calls are sent only for the parts that are on, so an unfilled arc sends no
			// fill colour.
			if (shape.isFilled()) {
				if (shape.fillColor != null) {
					docext.snbd_add_fillcolor(opri.getExtractStream(), shape.fillColor.getJavaColor().getRGB());
				} else {
					docext.snbd_add_fillcolor(opri.getExtractStream(), Color.white.getRGB());
				}
			}
			
			if (shape.isStroked()) {
				if (shape.strokeColor != null) {
					docext.snbd_add_linecolor(opri.getExtractStream(), shape.strokeColor.getJavaColor().getRGB());
				} else {
					docext.snbd_add_linecolor(opri.getExtractStream(), Color.black.getRGB());
				}
			}
			
			float lineWidth = (shape.strokeWeight != null ? shape.strokeWeight.floatValue() : 1);
			
			// The two booleans passed after the radii are whether the sweep is at most 180 degrees
			// and whether it is negative.
			docext.addArc(opri.getExtractStream(),
					OfficeHelper.pixFToPoints(sS.getX(), opri.getResolution()), 
					OfficeHelper.pixFToPoints(sS.getY(), opri.getResolution()), 
					OfficeHelper.pixFToPoints(eE.getX(), opri.getResolution()), 
					OfficeHelper.pixFToPoints(eE.getY(), opri.getResolution()), 
					OfficeHelper.pixFToPoints(eS.getX(), opri.getResolution()), 
					OfficeHelper.pixFToPoints(eS.getY(), opri.getResolution()),
					OfficeHelper.pixFToPoints(size.getX(), opri.getResolution()), 
					OfficeHelper.pixFToPoints(size.getY(), opri.getResolution()), 
					Math.abs(sweep) <= 180,
					sweep < 0,
					OfficeHelper.pixFToPoints((shape.isStroked()) ? lineWidth : 0, opri.getResolution()),
					shape.isFilled());
		} else {
			if (shape.isFilled()) {
				if (shape.fillColor != null)
					opri.getGraphics().setColor(shape.fillColor.getJavaColor());
				else
					opri.getGraphics().setColor(Color.white);
				
				// Graphics arcs run counter-clockwise for positive angles, so negating i and sweep
				// reverses the direction. Note that (int)size.getX() * 2 truncates before
				// doubling, so 50.7 gives 100.
				opri.getGraphics().fillArc((int)eS.getX(), (int)eS.getY(), (int)size.getX() * 2, (int)size.getY() * 2, (int)-i, (int)-sweep);
			}
			if (shape.isStroked()) {
				if (shape.strokeColor != null)
					opri.getGraphics().setColor(shape.strokeColor.getJavaColor());
				else 
					opri.getGraphics().setColor(Color.black);
				
				// shape.strokeWeight is unboxed into BasicStroke's float width here.
				if (shape.strokeWeight != null)
					opri.getGraphics().setStroke(new BasicStroke(shape.strokeWeight));
				else 
					opri.getGraphics().setStroke(new BasicStroke(1));
				
				opri.getGraphics().drawArc((int)eS.getX(), (int)eS.getY(), (int)size.getX() * 2, (int)size.getY() * 2, (int)-i, (int)-sweep);
			}
		}
	}
	  
	 /**
	  * Primitive arc in a startX, startY, width, height box, with angles in degrees. In raster
	  * mode the angles go straight to Graphics.
	  */
	 public static void addArc(OfficePageRenderInfo opri, float startX, float startY, float width, float height, float startAngle, float spanAngle, Color fillColor, Color lineColor, float lineWidth){
		if (opri.isWritingVector()){
			// A full turn in either direction becomes a whole ellipse, and the method returns
			// before any end-point math.
			if (Math.abs(spanAngle) == 360){
				docext.snbd_add_ellipse(opri.getExtractStream(), 
						OfficeHelper.pixFToPoints(startX, opri.getResolution()), 
						OfficeHelper.pixFToPoints(startY, opri.getResolution()),
						OfficeHelper.pixFToPoints(width, opri.getResolution()), 
						OfficeHelper.pixFToPoints(height, opri.getResolution()),
						(fillColor != null? fillColor.getRGB() : 0xffffffff), 
						(lineColor != null? lineColor.getRGB() : 0xffffffff), 
						1, 
						OfficeHelper.pixFToPoints(lineWidth, opri.getResolution()), 
						(fillColor != null? 1 : 0));
				return;
			}
			
			float xR = width / 2;
			float yR = height / 2;
			
			//calc arcStart
			float sAR = (startAngle < 0) ? 360 + startAngle : startAngle;
			// sAR has been moved into 0..360, so -45 becomes 315 before the conversion to radians.
			float sAR_rad = sAR * (float)(Math.PI / 180);
			// This works out to xR·|cos| and yR·tan·|cos|. After the sign flip below they become
			// xR·cos and yR·sin for every angle. For example, width 100, height 60 and a start
			// angle of 0 give (50, 0).
			float arcStartHalfX = (float)((xR*xR)/Math.sqrt(xR*xR + xR*xR*Math.tan(sAR_rad)*Math.tan(sAR_rad)));
			float arcStartHalfY = (float)((yR*yR*Math.tan(sAR_rad))/Math.sqrt(yR*yR + yR*yR*Math.tan(sAR_rad)*Math.tan(sAR_rad)));
			// Between 90 and 270 degrees cosine is negative while the formulas above give a
			// positive x, so both parts are flipped to land in the right quadrant.
			if (90 <= sAR && sAR < 270){
				arcStartHalfX = -arcStartHalfX;
				arcStartHalfY = -arcStartHalfY;
			}
			
			//calc arcEnd
			float eA = (sAR + spanAngle) % 360;
			// Java's % keeps the sign of the dividend, so a negative sum such as 30 - 90 = -60
			// becomes 300 here.
			if (eA < 0)
				eA = 360 + eA;
			float eA_rad = eA * (float)(Math.PI / 180); //degrees to rad
			float arcEndHalfX = (float)( (xR * xR)/ Math.sqrt(xR*xR+xR*xR*Math.tan(eA_rad)*Math.tan(eA_rad)));
			float arcEndHalfY = (float)( (yR * yR * Math.tan(eA_rad))  / Math.sqrt(yR*yR+yR*yR*Math.tan(eA_rad)*Math.tan(eA_rad)));
			if(90 <= eA && eA < 270){
				arcEndHalfX = -arcEndHalfX;
				arcEndHalfY = -arcEndHalfY;
			}
			
			// Screen y grows downwards, so the y offset is subtracted from the centre. In the
			// example above the start point is (startX + 100, startY + 30).
			float arcStartX = startX + (width/2) + arcStartHalfX;
			float arcStartY = startY + (height/2) - arcStartHalfY;
			float arcEndX = startX + (width/2) + arcEndHalfX;
			float arcEndY = startY + (height/2) - arcEndHalfY;
			
			Point pB = new Point(arcStartX, arcStartY);
			Point eB = new Point(arcEndX, arcEndY);
			float sweep = spanAngle;

			// The line colour goes out before the fill colour here, the reverse of the order in
			// the ShapeProperties overload. Either is skipped when null.
			if (lineColor != null) docext.snbd_add_linecolor(opri.getExtractStream(), lineColor.getRGB());
			if (fillColor != null) docext.snbd_add_fillcolor(opri.getExtractStream(), fillColor.getRGB());
			// Unlike the ShapeProperties overload, the box's top-left corner (startX, startY) is
			// passed where eS was, and the radii are half the width and height.
			docext.addArc(opri.getExtractStream(),
					OfficeHelper.pixFToPoints(pB.getX(), opri.getResolution()), 
					OfficeHelper.pixFToPoints(pB.getY(), opri.getResolution()), 
					OfficeHelper.pixFToPoints(eB.getX(), opri.getResolution()), 
					OfficeHelper.pixFToPoints(eB.getY(), opri.getResolution()), 
					OfficeHelper.pixFToPoints(startX, opri.getResolution()), 
					OfficeHelper.pixFToPoints(startY, opri.getResolution()),
					OfficeHelper.pixFToPoints(width / 2, opri.getResolution()), 
					OfficeHelper.pixFToPoints(height / 2, opri.getResolution()), 
					Math.abs(sweep) <= 180,
					sweep < 0,
					OfficeHelper.pixFToPoints((lineColor != null) ? lineWidth : 0, opri.getResolution()),
					fillColor != null);
		} else {
			if (fillColor != null){
				opri.getGraphics().setColor(fillColor);
				// The angles are truncated to ints without negation, so 45.9 degrees becomes 45
				// and positive spans run counter-clockwise.
				opri.getGraphics().fillArc((int)startX, (int)startY, (int)width, (int)height, (int)startAngle, (int)spanAngle); 
			}
			if (lineColor != null){
				opri.getGraphics().setColor(lineColor);
				// With lineWidth 0 or less, the stroke already on the Graphics is kept. Otherwise
				// butt caps and round joins are used.
				if (lineWidth > 0) opri.getGraphics().setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
				opri.getGraphics().drawArc((int)startX, (int)startY, (int)width, (int)height, (int)startAngle, (int)spanAngle); 
			}
		}
	  }
	
	/**
	 * Draws a parsed Path. The vector branch joins each step's SVG command into one string, and
	 * the raster branch replays the steps into a GeneralPath.
	 */
	public static void addPath(OfficePageRenderInfo opri, Path path, ShapeProperties shape){
		if(opri.isWritingVector()){
			// A colour is sent only when the part is on and its colour is set. The isFilled and
			// isStroked flags passed to docext.addPath still depend only on the shape.
			if(shape.isFilled() && shape.fillColor != null){
				docext.snbd_add_fillcolor(opri.getExtractStream(), shape.fillColor.getJavaColor().getRGB());
			}
			if(shape.isStroked() && shape.strokeColor != null){
				docext.snbd_add_linecolor(opri.getExtractStream(), shape.strokeColor.getJavaColor().getRGB());
			}
			// Each command is added after a space, so the string starts with one. An empty step
			// list sends only an empty string.
			String svgString = "";
			for(PathStep ps : path.steps){
				svgString += " " + ps.getSVGCommand(opri.getResolution());
			}
			
			// A missing strokeWeight falls back to 1 pixel, as in the other methods.
			docext.addPath(opri.getExtractStream(), svgString, shape.isFilled(), shape.isStroked(), OfficeHelper.pixFToPoints((shape.strokeWeight != null ? shape.strokeWeight.floatValue() : 1), opri.getResolution()));
		} else {
			// Each step adds its own segments to gp in list order, so a step that draws must
			// follow a move step earlier in the list.
			GeneralPath gp = new GeneralPath();
			for(PathStep ps : path.steps){
				ps.addToPath(gp);
			}
			// Unlike the other ShapeProperties methods, a null colour here skips that part instead
			// of falling back to white or black.
			if(shape.isFilled() && shape.fillColor != null){
				opri.getGraphics().setColor(shape.fillColor.getJavaColor());
				opri.getGraphics().fill(gp);
			}
			if(shape.isStroked() && shape.strokeColor != null){
				opri.getGraphics().setColor(shape.strokeColor.getJavaColor());
				// A missing strokeWeight falls back to 1 pixel, as in the vector branch.
				opri.getGraphics().setStroke(new BasicStroke(shape.strokeWeight != null ? shape.strokeWeight.floatValue() : 1));
				opri.getGraphics().draw(gp);
			}
		}
	}
	
	
}
