/*
 * Holds a chartsheet's state string and name, both filled in through setters, and a drawing
 * relationship number that the constructor reads from the sheet XML's child elements.
 */
package com.quanelix.office.officex.xlsx.parse.charts;

import com.quanelix.office.officex.xlsx.parse.XlsxSheetData;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxChartsheetData implements XlsxSheetData
{

	public String state;
	public String sheetName;
	private int drawingId;

	@Override
	public String getState() {
		return this.state;
	}
	public void setState(final String state) {
		this.state = state;
	}
	public int getDrawingId() {
		return drawingId;
	}

	@Override
	public String getName() {
		return sheetName;
	}
	public void setName(final String name) {
		this.sheetName = name;
	}
	public XlsxChartsheetData(final NodeList kids) {
	    int nle = kids.getLength();
	    for (int ni = 0; ni < nle; ni++) {
		    Node node = kids.item(ni);
	    	String id = node.getNodeName();
		    // Names are compared exactly as the DOM returns them, and the first three matches do
		    // nothing.
		    if (id.equals("sheetPr")) {
		    	;
		    }	else if (id.equals("sheetViews")) {
		    	;
		    } else if (id.equals("pageMargins")) {
		    	;
		    } else if (id.equals("drawing")) {
		    	// The first three characters are dropped before parsing, so an r:id of "rId5"
		    	// gives 5. A missing attribute or a non-numeric remainder throws.
		    	drawingId = Integer.parseInt(node.getAttributes().getNamedItem("r:id").getNodeValue().substring(3));
		    }
	    }
	}
}
