/*
 * Reads one cell format record. Its attributes set the style indices and apply flags, then an
 * alignment child, if present, is parsed and marks alignment as applied. Attributes are handled in
 * the order the reader reports them, so a later attribute overwrites an earlier one.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.SnowReader;

public class XlsxXf
{
	/**
	 * Font is applied unless told otherwise, and border and fill are not; applyNumberFormat and
	 * applyAlignment stay null when nothing sets them.
	 */
	private XlsxXf() {
		applyBorder = false;
		applyFill = false;
		applyFont = true;
	}
	
	public XlsxXf(SnowReader reader)
	{
		this();
		
		reader.forEachAttribute((String xfapn, String xfapv) -> {
			switch(xfapn) {
			case "applyAlignment": {
				applyAlignment = OfficeHelper.stringToBool(xfapv);
				break;
			}
			case "applyBorder": {
				applyBorder = OfficeHelper.stringToBool(xfapv);
				break;
			}
			case "borderId": {
				// Any index attribute forces its apply flag on, but an applyBorder="0" read after
				// borderId switches it back off.
				applyBorder = true;
				borderId = Integer.parseInt(xfapv);
				break;
			}
			case "applyFill": {
				applyFill = OfficeHelper.stringToBool(xfapv);
				break;
			}
			case "fillId": {
				applyFill = true;
				fillId = Integer.parseInt(xfapv);
				break;
			}
			case "applyFont": {
				applyFont = OfficeHelper.stringToBool(xfapv);
				break;
			}
			case "fontId": {
				applyFont = true;
				fontId = Integer.parseInt(xfapv);
				break;
			}
			case "applyNumberFormat": {
				applyNumberFormat = OfficeHelper.stringToBool(xfapv);
				break;
			}
			case "numFmtId": {
				applyNumberFormat = true;
				numFmtId = Integer.parseInt(xfapv);
				break;
			}
			case "applyProtection": {
				applyProtection = OfficeHelper.stringToBool(xfapv);
				break;
			}
			case "quotePrefix": {
				quotePrefix = OfficeHelper.stringToBool(xfapv);
				break;
			}
			case "xfId": {
				xfId = Integer.parseInt(xfapv);
				break;
			}
			}
		});
		
		// Runs after the attributes, so an alignment child overrides applyAlignment="0".
		reader.forEachChildElement((String xfctn) -> {
			if(xfctn.equals("alignment")) {
				applyAlignment = true;
				alignment = new XlsxAlignment(reader);
			}
		});
	}
	
	public Integer numFmtId, borderId, fillId, fontId;
	public boolean quotePrefix, applyProtection;
	public Boolean applyNumberFormat, applyAlignment;
	public boolean applyBorder, applyFill, applyFont;
	public int xfId;
	public XlsxAlignment alignment;
}
