/*
 * Pairs the text style and the cell style for one part of a table style, parsed from the part's
 * element. Either one is null when its child element is absent, and copy makes a deep copy of each
 * one that is present.
 */
package com.quanelix.office.officex.pptx.parse.TableStyles;

import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class TablePartStyle
{
	public TableTextStyle textStyle;
	public TableCellStyle cellStyle;

	/**
	 * Leaves both styles null; copy uses it before filling in copies.
	 */
	public TablePartStyle()
	{
	}

	public TablePartStyle(Node tableStyleNode, Hashtable<String, OfficeRelData> rels, int currentResolution)
	{
		for (int i = 0; i < tableStyleNode.getChildNodes().getLength(); i++)
		{
			Node tblChild = tableStyleNode.getChildNodes().item(i);
			if (tblChild.getNodeName().equals("a:tcTxStyle"))
				textStyle = new TableTextStyle(tblChild);
			else if (tblChild.getNodeName().equals("a:tcStyle"))
				cellStyle = new TableCellStyle(tblChild, rels, currentResolution);
		}

	}

	public TablePartStyle copy()
	{
		TablePartStyle copy = new TablePartStyle();
		if (textStyle != null)
			copy.textStyle = textStyle.copy();
		if (cellStyle != null)
			copy.cellStyle = cellStyle.copy();
		return copy;
	}

}
