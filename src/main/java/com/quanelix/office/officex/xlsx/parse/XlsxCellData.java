package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

/**
 * One c element of sheetData: its reference (split into 1-based rowNum and colNum), style index,
 * type code (n, s, b, str, inlineStr, e) and value. An inline string's text is kept as the value.
 */
public class XlsxCellData
{
	public String reference;
	public int rowNum;
	public int colNum;
	public Integer style;
	/**
	 * A c element without a t attribute holds a number, hence the "n" default.
	 */
	public String type = "n";
	public String value;

	public XlsxCellData(SnowReader reader)
	{
		reader.forEachAttribute((name, attr) -> {
			switch (name) {
			case "r": setReference(attr); break;
			case "s": style = Integer.parseInt(attr); break;
			case "t": type = attr; break;
			}
		});
		reader.forEachChildElement((String child) -> {
			switch (child) {
			case "v":
				// value stays null when v is empty.
				if (reader.hasValue())
					value = "preserve".equals(reader.attrValueAt(0)) ? reader.valueNoTrim() : reader.value();
				break;
			case "is": {
				StringBuilder sb = new StringBuilder();
				// Rich text: the t children, and the t inside each run r, are joined in document
				// order. Run properties are not read.
				reader.forEachChildElement((String isChild) -> {
					if (isChild.equals("t")) {
						sb.append(reader.valueNoTrim());
					} else if (isChild.equals("r")) {
						reader.forEachChildElement((String rChild) -> {
							if (rChild.equals("t"))
								sb.append(reader.valueNoTrim());
						});
					}
				});
				value = sb.toString();
				break;
			}
			}
		});
	}

	private void setReference(String ref)
	{
		reference = ref;
		int i = 0, col = 0;
		String up = ref.toUpperCase();
		while (i < up.length() && up.charAt(i) >= 'A' && up.charAt(i) <= 'Z') {
			// Letters are read as base 26 with no zero digit. Example: "AB12" gives col 1 * 26 + 2
			// = 28 and row 12.
			col = col * 26 + (up.charAt(i) - 'A' + 1);
			i++;
		}
		colNum = col;
		// A reference of letters only gives rowNum 0. One with no letters gives colNum 0.
		rowNum = i < up.length() ? Integer.parseInt(up.substring(i)) : 0;
	}

	public boolean isNumber()
	{
		// The text itself is not checked to be numeric.
		return "n".equals(type) && value != null;
	}

	/** True when the cell shows something: it has a value. */
	public boolean containsText()
	{
		return value != null && value.length() > 0;
	}

	@Override
	public String toString()
	{
		return reference;
	}
}
