package com.quanelix.office.officex.drawing.parse.graphics;

import com.quanelix.office.officex.drawing.parse.shapes.Transform;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.Hashtable;

/**
 * A graphicFrame of a drawing: its transform and, when its graphic data is a chart, the chart
 * part its relationship points to.
 */
public class DmlGraphicFrame
{
	public Transform transform;
	/** The chart part, e.g. ../charts/chart1.xml; null when the frame holds no chart. */
	public String chartTarget;
	public String name;

	public DmlGraphicFrame(SnowReader reader, Hashtable<String, OfficeRelData> rels, int dpi)
	{
		// Only these three children are read, and all others are passed over.
		reader.forEachChildElement((String child) -> {
			switch (child) {
			case "nvGraphicFramePr":
				reader.forEachChildElement((String nv) -> {
					if (nv.equals("cNvPr"))
						reader.forEachAttribute((n, v) -> {
							// Without a cNvPr name attribute, name stays null.
							if (n.equals("name")) name = v;
						});
				});
				break;
			case "xfrm":
				transform = new Transform(reader, dpi);
				break;
			case "graphic":
				reader.forEachChildElement((String data) -> {
					if (data.equals("graphicData"))
						reader.forEachChildElement((String content) -> {
							if (content.equals("chart"))
								reader.forEachAttribute((n, v) -> {
									// chartTarget stays null when rels is null or does not contain
									// the id. A frame with no chart child leaves it null as well.
									if (n.equals("id") && rels != null && rels.containsKey(v))
										chartTarget = rels.get(v).target;
								});
						});
				});
				break;
			}
		});
	}

	public Point getOffset()
	{
		// Both getters return null when no xfrm child was read.
		return transform != null ? transform.offset : null;
	}

	public Point getExtents()
	{
		return transform != null ? transform.extents : null;
	}
}
