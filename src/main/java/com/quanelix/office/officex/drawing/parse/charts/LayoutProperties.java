/*
 * Reads the manual layout of a chart element, meaning its position, its size and the mode used to
 * read each one. It takes these from a manualLayout element only when that element is the layout's
 * first child; otherwise every field keeps its default.
 */
package com.quanelix.office.officex.drawing.parse.charts;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

public class LayoutProperties {

	public String layoutTarget;
	/**
	 * This initializer covers only hMode, and the private constructor sets the other three, so all
	 * four modes start as factor.
	 */
	public String xMode, yMode, wMode, hMode = "factor";
	/**
	 * Each stays null unless its child is present, and Float.parseFloat throws on non-numeric
	 * text.
	 */
	public Float x, y, w, h; //x - left, y - top, w, h
	
	private LayoutProperties(){
		this.xMode = this.yMode = this.wMode = "factor";
	}
	
	public LayoutProperties(Node layout) {
		this();
		// Only the first child is checked, so a manualLayout that comes after any other node, such
		// as whitespace text, is not read.
		if(OfficeHelper.getNodeName(layout.getFirstChild()).equals("manualLayout")){
			for(Node n: OfficeHelper.listChildren(layout.getFirstChild())){
				if(n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				String val = OfficeHelper.getVal(n);
				switch(OfficeHelper.getNodeName(n)){
					case "layoutTarget":
						this.layoutTarget = val;
					break;
					case "xMode":
						this.xMode = val;
					break;
					case "yMode":
						this.yMode = val;
					break;
					case "wMode":
						this.wMode = val;
					break;
					case "hMode":
						this.hMode = val;
					break;
					case "x":
						this.x = Float.parseFloat(val);
					break;
					case "y":
						this.y = Float.parseFloat(val);
					break;
					case "w":
						this.w = Float.parseFloat(val);
					break;
					case "h":
						this.h = Float.parseFloat(val);
					break;
				}
			}
		}
	}



}
