package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.Hashtable;

/**
 * Parsed form of one chartsheet part: its drawing (resolved through the rels), page margins,
 * page setup and header/footer. Name, state and sheet reference come from the workbook.
 */
public class XlsxChartsheetData extends XlsxSheetData
{
	public XlsxChartsheetData(SnowReader reader, Hashtable<String, OfficeRelData> relMap, int base)
	{
		// The targets start as "" rather than null, so a chartsheet without these elements reports
		// empty targets.
		drawingTarget = "";
		legacyDrawingTarget = "";
		hfDrawingTarget = "";
		reader.forEachChildElement((String child) -> {
			switch (child) {
			case "drawing":
				reader.forEachAttribute((name, value) -> {
					// A drawing id with no entry in relMap leaves drawingTarget empty.
					if (name.equals("id") && relMap.containsKey(value))
						drawingTarget = relMap.get(value).target;
				});
				break;
			case "legacyDrawingHF":
				reader.forEachAttribute((name, value) -> {
					// hfDrawingTarget keeps the relationship id as written. It is not resolved
					// through relMap the way drawing is.
					if (name.equals("id")) hfDrawingTarget = value;
				});
				break;
			case "pageMargins":
				// base is the document resolution passed in by XlsxDocument.
				pageMargins = new XlsxMargins(reader, base);
				break;
			case "pageSetup":
				pageSetup = new XlsxPageSetup(reader);
				break;
			case "headerFooter":
				headerFooter = new XlsxHeaderFooterData(reader);
				break;
			}
		});
	}
}
