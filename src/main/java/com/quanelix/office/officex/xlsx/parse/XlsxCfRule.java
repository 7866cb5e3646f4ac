/*
 * Reads one cfRule element: attributes fill type, operator, dxfId and priority, and only the first
 * formula child is kept, as untrimmed text. Missing attributes leave the defaults, which are
 * OTHER, an empty operator and formula, and 0 for dxfId and priority.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

/** One cfRule: its type, operator, first formula and the differential format it applies. */
public class XlsxCfRule
{
	public enum RuleType
	{
		EXPRESSION, CELL_IS, COLOR_SCALE, DATA_BAR, ICON_SET, TOP10, UNIQUE_VALUES, DUPLICATE_VALUES,
		CONTAINS_TEXT, NOT_CONTAINS_TEXT, BEGINS_WITH, ENDS_WITH, CONTAINS_BLANKS, NOT_CONTAINS_BLANKS,
		CONTAINS_ERRORS, NOT_CONTAINS_ERRORS, TIME_PERIOD, ABOVE_AVERAGE, OTHER;

		/** cellIs gives CELL_IS, containsText gives CONTAINS_TEXT and so on. */
		static RuleType of(String name)
		{
			// Inserts an underscore between each lower-to-upper pair before upper-casing: cellIs
			// gives CELL_IS, while top10 has no such pair and gives TOP10.
			String constant = name.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase();
			for (RuleType t : values())
				if (t.name().equals(constant)) return t;
			// Unknown names give OTHER instead of throwing.
			return OTHER;
		}
	}

	public RuleType type = RuleType.OTHER;
	public String operator = "";
	public String formula = "";
	public int dxfId;
	public int priority;

	public XlsxCfRule(SnowReader reader)
	{
		reader.forEachAttribute((name, value) -> {
			switch (name) {
			case "type": type = RuleType.of(value); break;
			case "operator": operator = value; break;
			case "dxfId": dxfId = Integer.parseInt(value); break;
			case "priority": priority = Integer.parseInt(value); break;
			}
		});
		// A one-element array because the lambda cannot reassign a local; it keeps later formula
		// children from replacing the first.
		boolean[] first = { true };
		reader.forEachChildElement((String child) -> {
			if (child.equals("formula") && first[0]) {
				first[0] = false;
				formula = reader.valueNoTrim();
			}
		});
	}
}
