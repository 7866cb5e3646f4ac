package com.quanelix.office.officex.xlsx.parse;

/**
 * One sheet-qualified location of a defined name, such as Sheet1!$A$1:$B$2 or 'My sheet'!$C$3.
 * The range stays null when the part after the sheet name is not a cell range.
 */
public class XlsxDefinedLocation
{
	public String sheetName;
	public XlsxIntRange range;

	public XlsxDefinedLocation(String location)
	{
		String loc = location.trim();
		// lastIndexOf is used so that a '!' inside a quoted sheet name does not split it.
		int bang = loc.lastIndexOf('!');
		sheetName = loc.substring(0, bang);
		if (sheetName.length() > 1 && sheetName.startsWith("'") && sheetName.endsWith("'"))
			sheetName = sheetName.substring(1, sheetName.length() - 1).replace("''", "'");
		String ref = loc.substring(bang + 1);
		// A reference that is not a cell range, such as another name, leaves range null.
		if (XlsxIntRange.isValidRange(ref))
			range = new XlsxIntRange(ref);
	}
}
