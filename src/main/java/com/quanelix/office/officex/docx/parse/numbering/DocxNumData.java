/*
 * Reads a paragraph's w:numPr children into its list instance id and level; either stays null when
 * its element or its w:val attribute is missing.
 */
package com.quanelix.office.officex.docx.parse.numbering;

import org.w3c.dom.Node;

/** The numbering of a paragraph (w:numPr): the numbering instance (w:numId) and the level (w:ilvl). */
public class DocxNumData
{
	private Integer numId;
	private Integer iLvl;

	public DocxNumData(Node numPr)
	{
		for (int i = 0; i < numPr.getChildNodes().getLength(); i++) {
			Node c = numPr.getChildNodes().item(i);
			Node val = c.getAttributes() == null ? null : c.getAttributes().getNamedItem("w:val");
			// Children without a w:val are skipped, including text nodes, whose attributes are
			// null.
			if (val == null)
				continue;
			if (c.getNodeName().equals("w:numId"))
				numId = Integer.valueOf(val.getNodeValue());
			else if (c.getNodeName().equals("w:ilvl"))
				iLvl = Integer.valueOf(val.getNodeValue());
		}
	}

	public Integer getNumId()
	{
		return numId;
	}

	public Integer getiLvl()
	{
		return iLvl;
	}
}
