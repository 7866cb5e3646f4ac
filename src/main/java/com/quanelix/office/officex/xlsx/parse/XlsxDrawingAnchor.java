package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.drawing.parse.graphics.DmlGraphicFrame;
import com.quanelix.office.officex.drawing.parse.graphics.Pic;

/**
 * Container class to hold an Xlsx shape, group shape, picture,
 * graphic frame or chart target of a drawing anchor.
 */
public abstract class XlsxDrawingAnchor {
	/**
	 * A shape from <xdr:sp> tag
	 */
	public XlsxSp shape;
	/**
	 * A picture
	 */
	public Pic picture;
	
	/**
	 * A shape group
	 */
	public XlsxGrpSp groupShape;

	/**
	 * A graphic frame
	 */
	public DmlGraphicFrame graphicFrame;
	
	/**
	 * Rel string key that returns a target relationship value. Points to a
	 * chart.xml file
	 */
	public String chartTarget;
	
}
