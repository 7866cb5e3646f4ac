package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.SnowReader;

/**
 * One col element: the columns min..max share its width (in characters of the widest digit),
 * style and hidden flag. The pixel width is worked out by calculateWidth once the digit width
 * of the normal font is known.
 */
public class XlsxCol
{
	public int min, max;
	public double widthChars;
	public boolean customWidth;
	public boolean hidden;
	/**
	 * style is index 0 when the attribute is absent.
	 */
	public Integer style = 0;
	private boolean hasWidth;
	private float width;

	public XlsxCol(SnowReader reader, int docDPI)
	{
		reader.forEachAttribute((name, value) -> {
			switch (name) {
			case "min": min = Integer.parseInt(value); break;
			case "max": max = Integer.parseInt(value); break;
			case "width": widthChars = Double.parseDouble(value); hasWidth = true; break;
			case "customWidth": customWidth = OfficeHelper.stringToBool(value); break;
			case "hidden": hidden = OfficeHelper.stringToBool(value); break;
			case "style": style = Integer.parseInt(value); break;
			}
		});
	}

	/** The default column of a sheet: widthChars characters of maxDigitWidth pixels. */
	public XlsxCol(int maxDigitWidth, double widthChars)
	{
		this.widthChars = widthChars;
		this.hasWidth = true;
		// hasWidth is already true, so defaultWidth 0 is used only when maxDigitWidth is not
		// positive.
		calculateWidth(0, maxDigitWidth);
	}

	/**
	 * Pixel width from the character width: Truncate(((256 * width + Truncate(128 / mdw)) / 256) * mdw).
	 * A column without a width takes defaultWidth.
	 */
	public void calculateWidth(float defaultWidth, int maxDigitWidth)
	{
		// This check also keeps 128 / maxDigitWidth from dividing by zero.
		if (!hasWidth || maxDigitWidth <= 0) {
			width = defaultWidth;
			return;
		}
		// Example: width 8.43 and mdw 7 give floor(128 / 7) = 18. Then (2158.08 + 18) / 256 =
		// 8.5003, times 7 is 59.50, so 59 px.
		width = (float) Math.floor(((256 * widthChars + Math.floor(128.0 / maxDigitWidth)) / 256) * maxDigitWidth);
	}

	public float getWidth()
	{
		return width;
	}
}
