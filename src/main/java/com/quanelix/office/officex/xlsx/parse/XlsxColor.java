package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.SnowReader;

/**
 * A SpreadsheetML color element: an ARGB value (rgb), a theme color index, an indexed palette
 * entry, or auto; tint lightens or darkens it.
 */
public class XlsxColor
{
	public Color argbColor;
	public Integer theme;
	public Integer indexColor;
	/**
	 * tint and the indexes stay null when absent, which keeps "not given" apart from 0.
	 */
	public Float tint;
	public boolean auto;

	public XlsxColor(SnowReader reader)
	{
		reader.forEachAttribute((name, value) -> {
			switch (name) {
			case "rgb":
				// AARRGGBB; the alpha byte is dropped
				String rgb = value.length() == 8 ? value.substring(2) : value;
				argbColor = new Color("#" + rgb);
				break;
			case "theme": theme = Integer.parseInt(value); break;
			case "indexed": indexColor = Integer.parseInt(value); break;
			case "tint": tint = Float.parseFloat(value); break;
			// Only "1" and "true" set auto. Any other value leaves it false.
			case "auto": auto = "1".equals(value) || "true".equals(value); break;
			}
		});
	}
}
