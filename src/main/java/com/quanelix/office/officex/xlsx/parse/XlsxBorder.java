package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

import java.util.ArrayList;

/** A border element of the style sheet: one XlsxBorderLoc per side it names. */
public class XlsxBorder
{
	public boolean diagonalUp;
	public boolean diagonalDown;
	private final ArrayList<XlsxBorderLoc> borders = new ArrayList<XlsxBorderLoc>();

	public XlsxBorder(SnowReader reader)
	{
		reader.forEachAttribute((name, value) -> {
			// Only "1" and "true" set a flag. Any other value, including "0" or "false", leaves it
			// false.
			if (name.equals("diagonalUp")) diagonalUp = "1".equals(value) || "true".equals(value);
			else if (name.equals("diagonalDown")) diagonalDown = "1".equals(value) || "true".equals(value);
		});
		reader.forEachChildElement((String side) -> {
			// start and end are the names of left and right in newer files
			String location = side.equals("start") ? "left" : side.equals("end") ? "right" : side;
			// Sides keep their element order. Names other than start and end, such as diagonal,
			// stay as written.
			borders.add(new XlsxBorderLoc(reader, location));
		});
	}

	public ArrayList<XlsxBorderLoc> getBorders()
	{
		return borders;
	}
}
