/*
 * Parses a DrawingML drawing anchor into layout data. Wrap distances and the extent are converted
 * from EMUs to pixels at the given dpi, DocxDrawingPos parses the horizontal and vertical
 * positions, and the graphic yields either a picture or a chart relationship. getPosition later
 * combines the parsed position data with a caller-supplied anchor box to produce a top-left point.
 * isInline tells drawings with position elements apart from those with neither.
 */
package com.quanelix.office.officex.docx.parse.run.runContent;

import com.quanelix.office.officex.docx.parse.run.DocxDrawingPos;
import com.quanelix.office.officex.drawing.parse.graphics.Pic;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Margin;

import java.util.Hashtable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class DocxDrawingContent extends DocxRunContent{

	/*Drawing members*/
	//properties of the drawing
	Margin distMargins;
	boolean simplePos;
	public boolean allowOverlap;
	public boolean behindDoc = false;
	boolean layoutInCell;
	public boolean hidden;
	/**
	 * Null when the relativeHeight attribute is absent, so a missing value can be told apart from
	 * 0.
	 */
	public Integer relativeHeight = null;
	Integer docPrId;
	
	//children of the drawing
	Point simplePosition;
	public DocxDrawingPos positionH;
	public DocxDrawingPos positionV;
	public Point extent;
	Margin effectExtent;
	boolean wrapTopAndBottom = false;
	public boolean wrapNone = false;
	public Pic pic;
	/**
	 * Set from the numeric tail of the c:chart r:id; stays 0 when the drawing holds no chart.
	 */
	public int chartId;
	/**
	 * The chart part the c:chart relationship points to, or null.
	 */
	public String chartTarget;
	
	public DocxDrawingContent()
	{
		distMargins = new Margin();
	}
	
	/**
	 * Attributes are parsed before children, so a hidden attribute on wp:docPr overrides the
	 * drawing's own hidden attribute. Every numeric attribute must be a valid integer, since
	 * Integer.parseInt throws NumberFormatException otherwise.
	 */
	public DocxDrawingContent(Node content, Hashtable<String, OfficeRelData> rels, int dpi)
	{
		distMargins = new Margin();
		/* parse attributes */
		NamedNodeMap nnm = content.getAttributes(); 
		int size = (nnm != null) ? nnm.getLength() : 0;

		for (int i = 0; i < size; i++) 
		{
		    Node item = nnm.item(i);
		    String nodeName = item.getNodeName(); 
		    if(nodeName.equals("distT"))
		    { 
		    	// Wrap distances arrive in EMUs and are stored in pixels at the caller's dpi.
		    	distMargins.setTop(OfficeHelper.emusToPixf(Integer.parseInt(item.getNodeValue()), dpi));
		    }
		    else if(nodeName.equals("distB"))
		    { 
		    	distMargins.setBottom(OfficeHelper.emusToPixf(Integer.parseInt(item.getNodeValue()), dpi));
		    }
		    else if(nodeName.equals("distL"))
		    { 
		    	distMargins.setLeft(OfficeHelper.emusToPixf(Integer.parseInt(item.getNodeValue()), dpi));
		    }else if(nodeName.equals("distR"))
		    { 
		    	distMargins.setRight(OfficeHelper.emusToPixf(Integer.parseInt(item.getNodeValue()), dpi));
		    }else if(nodeName.equals("simplePos"))
		    { 
		    	simplePos = OfficeHelper.stringToBool(item.getNodeValue());
		    }
		    else if(nodeName.equals("relativeHeight")) 
		    {
		    	relativeHeight = Integer.parseInt(item.getNodeValue());
		    }
		    else if(nodeName.equals("behindDoc")) 
		    {
		    	behindDoc = OfficeHelper.stringToBool(item.getNodeValue());
		    }
		    else if(nodeName.equals("layoutInCell")) 
		    {
		    	layoutInCell = OfficeHelper.stringToBool(item.getNodeValue());
		    }
		    else if(nodeName.equals("hidden")) 
		    {
		    	hidden = OfficeHelper.stringToBool(item.getNodeValue());
		    }
		    else if(nodeName.equals("allowOverlap")) 
		    {
		    	allowOverlap = OfficeHelper.stringToBool(item.getNodeValue());
		    }
		}
		
		/* parse children */
		for(int i=0;i<content.getChildNodes().getLength();i++)
		{
			Node current = content.getChildNodes().item(i);
			String currentName = current.getNodeName();

			/***********************************************************/
		   /*                           SIMPLE POS                    */
		   /***********************************************************/
		   if(currentName.equals("wp:simplePos"))
		   {
			   // Unlike the extent and margins, the simple position coordinates are kept as parsed
			   // floats with no dpi conversion. Both x and y must be present.
			   float x = Float.parseFloat(current.getAttributes().getNamedItem("x").getNodeValue());
			   float y = Float.parseFloat(current.getAttributes().getNamedItem("y").getNodeValue());
		    	simplePosition = new Point(x,y);
		   }
		   
		   /***********************************************************/
		   /*                           POSITION-H                    */
		   /***********************************************************/
		   else if(currentName.equals("wp:positionH"))
		   {
			   setPositionH(new DocxDrawingPos(current, dpi));
			   
		   }
		   /***********************************************************/
		   /*                           POSITION-V                    */
		   /***********************************************************/
		   else if(currentName.equals("wp:positionV"))
		   {
			   setPositionV(new DocxDrawingPos(current, dpi));		    	
		   }
		   /***********************************************************/
		   /*                              EXTENT                     */
		   /***********************************************************/
		   else if(currentName.equals("wp:extent"))
		   {
			    // cx and cy are required. Each is converted from EMUs to pixels, and the pair
			    // becomes the width and height that getPosition uses.
			    float cx = OfficeHelper.emusToPixf(Integer.parseInt(current.getAttributes().getNamedItem("cx").getNodeValue()), dpi);
			    float cy = OfficeHelper.emusToPixf(Integer.parseInt(current.getAttributes().getNamedItem("cy").getNodeValue()), dpi);
			    setExtent(new Point(cx,cy));
			}
		   /***********************************************************/
		   /*                              EFFECT-EXTENT              */
		   /***********************************************************/
		   else if(currentName.equals("wp:effectExtent"))
		   {
			    float l = OfficeHelper.emusToPixf(Integer.parseInt(current.getAttributes().getNamedItem("l").getNodeValue()), dpi);
			    float r = OfficeHelper.emusToPixf(Integer.parseInt(current.getAttributes().getNamedItem("r").getNodeValue()), dpi);
			    float t = OfficeHelper.emusToPixf(Integer.parseInt(current.getAttributes().getNamedItem("t").getNodeValue()), dpi);
			    float b = OfficeHelper.emusToPixf(Integer.parseInt(current.getAttributes().getNamedItem("b").getNodeValue()), dpi);
			    // Margin receives the values in the order left, right, top, bottom.
			    effectExtent = new Margin(l, r, t, b);
			   					   
		   }
		   /***********************************************************/
		   /*                               DOCPR                     */
		   /***********************************************************/
		   else if(currentName.equals("wp:docPr"))
		   {
			   for(int j=0;j<current.getAttributes().getLength();j++)
			   {
				   Node attr = current.getAttributes().item(j);
				   if(attr.getNodeName().equals("hidden"))
				   {
					   hidden = OfficeHelper.stringToBool(attr.getNodeValue());
				   }
				   else if(attr.getNodeName().equals("id"))
				   {
					   docPrId =Integer.parseInt(attr.getNodeValue());
				   }
			   }
		   }
		   /***********************************************************/
		   /*                           WRAP TOP AND BOTTOM           */
		   /***********************************************************/
		   else if(currentName.equals("wp:wrapTopAndBottom"))
		   {
			   wrapTopAndBottom = true;
		   }
		   else if(currentName.equals("wp:wrapNone"))
		   {
			   wrapNone = true;
		   }
		   /***********************************************************/
		   /*                           			GRAPHIC             */
		   /***********************************************************/
		   else if(currentName.equals("a:graphic")) 
		   {
			   // The graphic is read only when a:graphicData is its very first child node;
			   // otherwise pic and chartId stay unset.
			   if(current.getChildNodes().getLength() > 0 && current.getChildNodes().item(0).getNodeName().equals("a:graphicData"))
			   {
				   Node graphicData = current.getChildNodes().item(0);
				   for(int j=0;j<graphicData.getChildNodes().getLength();j++)
				   {
					   Node data = graphicData.getChildNodes().item(j);
					   String dataName = data.getNodeName();
					   if(dataName.equals("pic:pic"))
					   {
						   // A later pic:pic in the same graphicData replaces an earlier one.
						   pic = new Pic(data, rels, dpi);
					   }
					   else if(dataName.equals("c:chart"))
					   {
						   // substring(3) drops the first three characters of the relationship id,
						   // so an id of rId7 gives chartId 7. An id whose tail is not an integer
						   // throws NumberFormatException.
						   chartId = Integer.parseInt(data.getAttributes().getNamedItem("r:id").getNodeValue().substring(3));
						   // The full id is also looked up in rels; chartTarget stays null when no
						   // relationship matches.
						   OfficeRelData chartRel = rels.get(data.getAttributes().getNamedItem("r:id").getNodeValue());
						   if (chartRel != null)
							   chartTarget = chartRel.target;
					   }

				   }
			   }
		   }
		}		
	}
	
	/**
	 * Both positionH and positionV must be non-null, so this applies only when isInline is false,
	 * and the align cases also need extent. anchor is the top-left of the reference box and size
	 * is its width and height. An axis whose type is neither align nor posOffset, or whose
	 * alignment is not handled, keeps the coordinate 0.
	 */
	public Point getPosition(Point anchor, Point size, int page, String MV, String RH)
	{
		Point ret = new Point(0,0);
		if(positionH.type.equals("align"))
		{
			if(positionH.align.equals("center"))
			{
				// Centers the drawing in the box. With anchor x 100, box width 400 and extent
				// width 100, x is 100 + 200 - 50 = 250.
				float x = anchor.getX() + (size.getX()/2.0f) - (extent.getX()/2.0f);
				ret.setX(x);
			}
			else if(positionH.align.equals("inside"))
			{
				// Even pages put the drawing just past the box's right edge; odd pages put its
				// right edge on the anchor.
				if(page%2 == 0)
				{
					ret.setX(anchor.getX() + size.getX());
				}
				else
				{
					ret.setX(anchor.getX() - extent.getX());
				}
			}
			else if(positionH.align.equals("left"))
			{
		        // Page and margin references put the drawing's left edge on the anchor; any other
		        // reference puts its right edge there.
		        if(RH.equals("page"))
		        {
		        	ret.setX(anchor.getX());
		        }
		        else if (RH.equals("margin"))
		        {
		        	ret.setX(anchor.getX());
		        }
		        else
		        {
		        	ret.setX(anchor.getX() - extent.getX());//left alignment
		        }
			}
			else if(positionH.align.equals("outside"))
			{
				// The mirror of inside: even pages end the drawing at the anchor, and odd pages
				// start it past the box's right edge.
				if(page%2 == 0)
				{
					ret.setX(anchor.getX() - extent.getX());
				}
				else
				{
					ret.setX(anchor.getX() + size.getX());
				}
			}
			else if(positionH.align.equals("right"))
			{
				// Relative to the margin, the drawing ends at the anchor; otherwise it ends at
				// the box's right edge.
				if(RH.equals("margin"))
					ret.setX(anchor.getX() - extent.getX());
				else
					ret.setX(anchor.getX() + size.getX() - extent.getX());
			}
		}
		else if(positionH.type.equals("posOffset"))
		{
			// The offset parsed by DocxDrawingPos is added directly to the anchor x.
			ret.setX(anchor.getX() + positionH.posOffset);
		}
		if(positionV.type.equals("align"))
		{
			if(positionV.align.equals("top"))
			{
				ret.setY(anchor.getY());
			}
			else if(positionV.align.equals("bottom"))
			{
				// With anchor y 50, box height 300 and extent height 60, y is 50 + 300 - 60 = 290.
				ret.setY(anchor.getY()+size.getY()-extent.getY());//bottom alignment 
			}
			else if(positionV.align.equals("center"))
			{
				float y = anchor.getY() + ((size.getY()/2.0f) - (extent.getY()/2.0f));
				ret.setY(y);
			}
			else if(positionV.align.equals("inside"))
			{
				
			}
			else if(positionV.align.equals("outside"))
			{
				
			}
		}
		else if(positionV.type.equals("posOffset"))
		{
			ret.setY(anchor.getY() + positionV.posOffset);
		}
		return ret;
	}
	
	/**
	 * True only when both positionH and positionV are null, that is when neither a wp:positionH
	 * nor a wp:positionV child was parsed.
	 */
	public boolean isInline()
	{
		if(getPositionH() == null && getPositionV() == null)
		{
			return true;
		}
		return false;
			
	}
	
	public Pic getPic() {
		return pic;
		
	}
	
	public Point getExtent()
	{
		return extent;
	}

	public void setExtent(Point extent)
	{
		this.extent = extent;
	}

	public DocxDrawingPos getPositionH()
	{
		return positionH;
	}

	public void setPositionH(DocxDrawingPos position)
	{
		this.positionH = position;
	}

	public DocxDrawingPos getPositionV()
	{
		return positionV;
	}

	public void setPositionV(DocxDrawingPos position)
	{
		this.positionV = position;
	}
	
	public boolean getWrapTopAndBottom()
	{
		return wrapTopAndBottom;
	}
	
	@Override
	public String toString()
	{
		// Fixed label; it carries none of the parsed data.
		return "[Drawing]";
	}
}
