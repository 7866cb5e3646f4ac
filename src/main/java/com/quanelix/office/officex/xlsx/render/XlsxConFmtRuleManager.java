/*
 * Tracks which conditional formatting ranges apply to each visited cell. Each given index into the
 * range list has a state: it opens when the visited cell is the range's start, is returned for
 * every cell while open, and is marked complete at its end cell. Results therefore depend on the
 * order in which cells are visited.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.helper.OfficeHelper;

import java.util.ArrayList;

public class XlsxConFmtRuleManager {
	private XlsxConFmtRender conFmtRender;
	private ArrayList<Integer> cellIndexes;
	private ArrayList<OfficeHelper.Indicator> ruleStates;

	@SuppressWarnings("unused")
	private XlsxConFmtRuleManager() {
		cellIndexes = new ArrayList<>();
		ruleStates = new ArrayList<>();
	}

	public XlsxConFmtRuleManager(XlsxConFmtRender conFmtRules,
			ArrayList<Integer> indexOfRulesOnCell) {
		// Chains to the private constructor, then replaces its lists with the given indexes and
		// one NOT_STARTED state per index.
		this();
		conFmtRender = conFmtRules;
		cellIndexes = indexOfRulesOnCell;
		ruleStates = OfficeHelper.fillArrayListValue(cellIndexes.size(),OfficeHelper.Indicator.NOT_STARTED);
	}

	public ArrayList<XlsxConFmtRender.XlsxCfRuleRender> getRulesOnCell(int r, int c) {
		XlsxConFmtRender.XlsxCfRuleRender nowRule;
		ArrayList<XlsxConFmtRender.XlsxCfRuleRender> nowRules = new ArrayList<>();
		if (cellIndexes.isEmpty()) {
			return nowRules;
		} else {
			for (int i = 0; i < cellIndexes.size(); i++) {
				nowRule = conFmtRender.cfat(cellIndexes.get(i));
				// startsAt opens the state even for a range already marked complete.
				if (nowRule.range.startsAt(r, c)) {
					ruleStates.set(i, OfficeHelper.Indicator.OPEN);
				}
				if (ruleStates.get(i) == OfficeHelper.Indicator.OPEN) {
					nowRules.add(nowRule);
					// The end cell still gets the rule before its state becomes COMPLETE.
					if (nowRule.range.endsAt(r, c)) {
						ruleStates.set(i, OfficeHelper.Indicator.COMPLETE);
					}
				}
			}
		}
		return nowRules;
	}
}
