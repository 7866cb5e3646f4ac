/*
 * Builds one conditional format from its sqref attribute and cfRule children, in document order.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

import java.util.ArrayList;

/** A conditionalFormatting element: the ranges of its sqref and its cfRule children. */
public class XlsxConditionalFormatting
{
	public ArrayList<XlsxIntRange> ranges = new ArrayList<XlsxIntRange>();
	public ArrayList<XlsxCfRule> cfRules = new ArrayList<XlsxCfRule>();

	public XlsxConditionalFormatting(SnowReader reader)
	{
		reader.forEachAttribute((name, value) -> {
			if (name.equals("sqref")) {
				// A sqref such as "A1:B5 D7" gives one range per piece; an empty value splits into
				// a single empty piece, which the length check drops.
				for (String ref : value.trim().split("\\s+"))
					if (ref.length() > 0) ranges.add(new XlsxIntRange(ref));
			}
		});
		reader.forEachChildElement((String child) -> {
			if (child.equals("cfRule")) cfRules.add(new XlsxCfRule(reader));
		});
	}
}
