package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.SnowReader;

/**
 * The alignment element of a cell format. A new alignment is the general one: horizontal
 * "general" (decided later by the cell's value), vertical "bottom", no indent, no wrapping.
 */
public class XlsxAlignment implements Cloneable
{
	public String horizontal;
	public String vertical;
	public int indent;
	public boolean wrapText;
	public boolean shrinkToFit;
	public int textRotation;

	public XlsxAlignment()
	{
		generalize();
	}

	public XlsxAlignment(SnowReader reader)
	{
		// this() applies the general values first, so any attribute missing from the element keeps
		// its general value.
		this();
		reader.forEachAttribute((name, value) -> {
			switch (name) {
			case "horizontal": horizontal = value; break;
			case "vertical": vertical = value; break;
			// indent and textRotation go through Integer.parseInt, which throws on a non-integer
			// value. Attributes not named in the switch are ignored.
			case "indent": indent = Integer.parseInt(value); break;
			case "wrapText": wrapText = OfficeHelper.stringToBool(value); break;
			case "shrinkToFit": shrinkToFit = OfficeHelper.stringToBool(value); break;
			case "textRotation": textRotation = Integer.parseInt(value); break;
			}
		});
	}

	/** Back to the general alignment. */
	public void generalize()
	{
		horizontal = "general";
		vertical = "bottom";
		indent = 0;
		wrapText = false;
		shrinkToFit = false;
		textRotation = 0;
	}

	@Override
	public XlsxAlignment clone()
	{
		try {
			// A shallow copy is enough because every field is a primitive or an immutable String.
			return (XlsxAlignment) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
