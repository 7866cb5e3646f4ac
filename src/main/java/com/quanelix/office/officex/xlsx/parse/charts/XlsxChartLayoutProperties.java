/*
 * Reads a chart's layout element by taking each element child that carries a val attribute and
 * matching its name with the first two characters dropped. The target and mode values are kept as
 * text, and x, y, w and h are parsed as Float.
 */
package com.quanelix.office.officex.xlsx.parse.charts;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxChartLayoutProperties
{

	public String layoutTarget;
	public String xMode;
	public String yMode;
	public String wMode;
	public String hMode;
	public Float x;
	public Float y;
	public Float w;
	public Float h;

	/**
	 * A null node leaves every field null, and a child that is absent leaves its field null. A
	 * non-numeric x, y, w or h value throws NumberFormatException.
	 */
	public XlsxChartLayoutProperties(final Node layoutNode) {
		if (layoutNode == null) {
			return;
		}
	    NodeList kids1 = layoutNode.getChildNodes();
	    int l1 = kids1.getLength();
	    for (int ni1 = 0; ni1 < l1; ni1++) {
		    Node n1 = kids1.item(ni1);
			if (n1.getNodeType() != Node.ELEMENT_NODE || n1.getAttributes().getNamedItem("val") == null) {
				continue;
			}
			// Dropping two characters turns "c:xMode" into "xMode".
			String name = n1.getNodeName().substring(2);
			// Children that are not elements or have no "val" attribute are skipped above.
			String v = n1.getAttributes().getNamedItem("val").getNodeValue();
			if (name.equals("layoutTarget")) {
				layoutTarget = v;
			} else if (name.equals("xMode")) {
				xMode = v;
			} else if (name.equals("yMode")) {
				yMode = v;
			} else if (name.equals("wMode")) {
				wMode = v;
			} else if (name.equals("hMode")) {
				hMode = v;
			} else if (name.equals("x")) {
				x = Float.parseFloat(v);
			} else if (name.equals("y")) {
				y = Float.parseFloat(v);
			} else if (name.equals("w")) {
				w = Float.parseFloat(v);
			} else if (name.equals("h")) {
				h = Float.parseFloat(v);
			}
	    }
	}

}
