package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

/** One side of a border: its line style ("none" when absent) and color. */
public class XlsxBorderLoc
{
	public String location;
	public String style = "none";
	public XlsxColor color;

	public XlsxBorderLoc(SnowReader reader, String location)
	{
		this.location = location;
		reader.forEachAttribute((name, value) -> {
			if (name.equals("style")) style = value;
		});
		reader.forEachChildElement((String child) -> {
			// Only a color child is read, and a later one replaces an earlier one. Without one,
			// color stays null.
			if (child.equals("color")) color = new XlsxColor(reader);
		});
	}
}
