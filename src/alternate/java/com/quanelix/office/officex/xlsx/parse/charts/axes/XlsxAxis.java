/*
 * Holds the settings shared by every chart axis, read from a list of axis child elements. The
 * parsing constructor walks that list once. It stores the id, scaling bounds and orientation,
 * position, gridline flags, units, tick marks, cross settings, number format and the delete flag.
 * Subclasses call it first and then make their own pass over the same list for type-specific
 * elements. The no-argument constructor builds an axis with defaults and no start or end points,
 * and makeUseableFill turns the parsed shape properties into one Color for drawing.
 */
package com.quanelix.office.officex.xlsx.parse.charts.axes;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.pptx.parse.fills.NoFill;
import com.quanelix.office.officex.pptx.parse.fills.SolidFill;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShapeProperties;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**** This class encompasses the elements that every axis has.  Derived from this are the specific axis types.
 */
public abstract class XlsxAxis {

	public int axisId=0;
	public boolean flipNumbering;
	/**
	 * maxBounds and minBounds stay null unless the scaling element supplies max or min, so null
	 * means no explicit bound; rangeBounds is not set by this class.
	 */
	public Double maxBounds=null, minBounds=null, rangeBounds;
	public Double majorUnit=null, minorUnit=null;
	public String axisPos;
	public boolean majorGridlines=false, minorGridlines=false;
	public String tickLabelPos;
	public String majorTickMarkType=null, minorTickMarkType=null;
	public int crossAxisId;
	/**
	 * Remains "none" unless a crosses element supplies a value.
	 */
	public String crossLocation = "none";
	public double crossValue;
	public String crossesAt=null;
	public boolean labelOnCategory=false;
	public PptxShapeProperties sp = null;
	public String numFmt="General";
	public String title="";
	/**
	 * The parsing constructor creates these as empty Points, but the no-argument constructor
	 * leaves them null, so callers cannot assume they exist.
	 */
	public Point start = null, end = null;

	public Double strokeWeight;

	public boolean deleted = false;
	

	/***
	 * Parse data common to all axis types
	 */
	protected XlsxAxis(NodeList ndl, int themeNumber)
	{
		start = new Point();
		end = new Point();
		int len = ndl.getLength();
		for (int i = 0; i < len; i++)
		{
			Node nd = ndl.item(i);
			// Drops the first two characters, so "c:axId" becomes "axId"; whitespace text nodes
			// become "ext" and fall through every branch.
			String nds = nd.getNodeName().substring(2);
			
			if (nds.equals("axId")) //axis id, used for matching up axes w/ plot types
			
			{
				// A missing or non-numeric id makes parseInt throw NumberFormatException, which
				// aborts the whole constructor.
				axisId = Integer.parseInt(OfficeHelper.getVal(nd));
			} else if (nds.equals("scaling")) //upper/lower limits of axis values, and reverse order
			{
				// Scaling children are matched with the same two-character strip. An orientation
				// of maxMin sets flipNumbering, and any other value leaves it false.
				int slen = nd.getChildNodes().getLength();
				String str;
				Node sub;
				for (int j = 0; j < slen; j++)
				{
					sub = nd.getChildNodes().item(j);
					str = sub.getNodeName().substring(2);
					if (str.equals("orientation")) 
					{
						str = OfficeHelper.getVal(sub);
						if(str.equals("maxMin"))
							this.flipNumbering = true;
						
					} else if (str.equals("max"))
					{
						maxBounds = Double.parseDouble(OfficeHelper.getVal(sub));
					} else if (str.equals("min"))
					{
						minBounds = Double.parseDouble(OfficeHelper.getVal(sub));
					}
				}
			} else if (nds.equals("axPos"))//position of the axis - bottom/left/top/right
			{
				axisPos = OfficeHelper.getVal(nd);
				
			} else if (nds.equals("majorGridlines"))
			{
				majorGridlines = true;
			} else if (nds.equals("minorGridlines"))
			{
				minorGridlines = true;
			} else if (nds.equals("majorUnit"))
			{
				majorUnit = Double.parseDouble(OfficeHelper.getVal(nd));
			} else if (nds.equals("minorUnit"))
			{
				minorUnit = Double.parseDouble(OfficeHelper.getVal(nd));
			} else if (nds.equals("majorTickMark"))
			{
				majorTickMarkType = OfficeHelper.getVal(nd);
			} else if (nds.equals("minorTickMark"))
			{
				minorTickMarkType = OfficeHelper.getVal(nd);
			} else if (nds.equals("tickLblPos"))
			{
				tickLabelPos = OfficeHelper.getVal(nd);
			} else if (nds.equals("spPr"))
			{
				// The theme number is passed on unchanged to the shape properties.
				sp = new PptxShapeProperties(nd,themeNumber);
			} else if (nds.equals("crossAx"))
			{
				crossAxisId = Integer.parseInt(OfficeHelper.getVal(nd));
			} else if (nds.equals("crosses"))
			{
				this.crossLocation = OfficeHelper.getVal(nd);
			} else if (nds.equals("crossesAt"))
			{
				crossesAt = OfficeHelper.getVal(nd);
			} else if (nds.equals("crossBetween"))
			{
				String str = OfficeHelper.getVal(nd);
				// Only "between" sets labelOnCategory; any other value, such as midCat, clears it.
				if(str.equals("between"))
				{
					this.labelOnCategory = true;
				} else
				{
					this.labelOnCategory = false; //mid-category
				}
			} else if (nds.equals("numFmt"))
			{
				numFmt = OfficeHelper.getAttribute(nd, "formatCode");
			} else if (nds.equals("delete"))
			{
				// Any val other than 1, such as 0, leaves deleted false.
				Integer retVal = OfficeHelper.getAttributeInt(nd, "val");
				// A delete element without a val attribute counts as true.
				if(retVal == null || retVal.intValue() == 1)
					deleted=true;
			}
		}	
	}
	
	/**
	 * Builds an axis without parsing: numeric fields keep Java defaults and start and end stay
	 * null.
	 */
	protected XlsxAxis()
	{
		start = null;
		end = null;
		numFmt = "General";
		title = "";
		crossLocation = "none";
	}

	/**
	 * Returns black when there are no shape properties or the fill is neither NoFill nor
	 * SolidFill. It returns black with alpha 0 for NoFill, and the solid fill's own Color for
	 * SolidFill.
	 */
	public Color makeUseableFill()
	{
		Color useFill;
		
		if(sp==null)
		{
			useFill = new Color(0,0,0); //default to black
		} else
		{
			if(sp.getFill() instanceof NoFill)
			{
				useFill = new Color(0,0,0);
				useFill.setAlpha(0);
			}
			else if(sp.getFill() instanceof SolidFill)
				useFill = ((SolidFill)sp.getFill()).getColor();
			else
				useFill = new Color(0,0,0);
		}
		return useFill;
	}

}
