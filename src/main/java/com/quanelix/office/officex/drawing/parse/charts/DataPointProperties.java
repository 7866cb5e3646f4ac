/*
 * Reads one data point override: its idx child as an int and its spPr child as shape properties,
 * ignoring all other children. idx stays 0 when absent, and Integer.parseInt throws on non-numeric
 * text.
 */
package com.quanelix.office.officex.drawing.parse.charts;

import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class DataPointProperties {

	public int idx;
	public ShapePropertiesData spPr;

	public DataPointProperties(Node dPt, Hashtable<String, OfficeRelData> relations, int rIndex){
		for(Node node: OfficeHelper.listChildren(dPt)){
			if(OfficeHelper.getNodeName(node).equals("spPr")){
				spPr = new ShapePropertiesData(node, relations, rIndex);
			} else if(OfficeHelper.getNodeName(node).equals("idx")){
				idx = Integer.parseInt(OfficeHelper.getVal(node));
			}
		}
	}




}
