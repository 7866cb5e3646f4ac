/*
 * Walks the anchor's child elements once with the shared reader. It converts pos x/y and ext cx/cy
 * from EMUs to pixels at docDPI and passes the reader to the matching parser for sp, grpSp,
 * graphicFrame or pic. Children with other names are ignored. The shape, groupShape, graphicFrame,
 * picture and chartTarget fields are inherited from XlsxDrawingAnchor.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.drawing.parse.graphics.DmlGraphicFrame;
import com.quanelix.office.officex.drawing.parse.graphics.Pic;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.Hashtable;

/**
 * An absoluteAnchor of a drawing: a position and size in pixels (from EMUs) plus the shape,
 * group, picture or graphic frame it holds. A graphic frame's chart target is copied up.
 */
public class XlsxAbsoluteAnchor extends XlsxDrawingAnchor
{
	public Point position = new Point();
	public Point extents = new Point();

	public XlsxAbsoluteAnchor(SnowReader reader, Hashtable<String, OfficeRelData> relMap, int docDPI)
	{
		reader.forEachChildElement((String name) -> {
			switch (name) {
			case "pos":
				reader.forEachAttribute((attr, value) -> {
					// Integer.parseInt throws NumberFormatException out of the constructor for a
					// non-integer value or one beyond the int range.
					if (attr.equals("x")) position.setX(OfficeHelper.emusToPixf(Integer.parseInt(value), docDPI));
					else if (attr.equals("y")) position.setY(OfficeHelper.emusToPixf(Integer.parseInt(value), docDPI));
				});
				break;
			case "ext":
				reader.forEachAttribute((attr, value) -> {
					if (attr.equals("cx")) extents.setX(OfficeHelper.emusToPixf(Integer.parseInt(value), docDPI));
					else if (attr.equals("cy")) extents.setY(OfficeHelper.emusToPixf(Integer.parseInt(value), docDPI));
				});
				break;
			// If a child name repeats, each parse replaces the field, so the last element wins.
			case "sp":
				shape = new XlsxSp(reader, relMap, docDPI);
				break;
			case "grpSp":
				groupShape = new XlsxGrpSp(reader, relMap, docDPI);
				break;
			case "graphicFrame":
				graphicFrame = new DmlGraphicFrame(reader, relMap, docDPI);
				// Copied as soon as the frame is parsed; a later graphicFrame overwrites both the
				// frame and this target.
				chartTarget = graphicFrame.chartTarget;
				break;
			case "pic":
				picture = new Pic(reader, relMap, docDPI);
				break;
			}
		});
	}
}
