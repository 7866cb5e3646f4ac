/*
 * Builds a list of shape properties from each "v:shape" node in the given list, at the given
 * resolution and in list order. Only the nodes in the list itself are checked, not their
 * descendants.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.drawing.render.ShapeProperties;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxVmlDrawing {
	
	public ArrayList<ShapeProperties> drawingList;
	
	public XlsxVmlDrawing(NodeList children, int resolution) {
		drawingList = new ArrayList<ShapeProperties>();
		
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			
			if(n.getNodeName().equals("v:shape")) {
				ShapeProperties sp = new ShapeProperties(n, resolution);
				drawingList.add(sp);
			}
		}
	}

}
