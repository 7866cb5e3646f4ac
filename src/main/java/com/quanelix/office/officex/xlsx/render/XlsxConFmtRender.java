/*
 * Indexes conditional formatting. Each added block stores its rule list once, and each of its
 * ranges points to that list by index, so several ranges share one list. The range entries can be
 * sorted and then read in sequence through nextRangeAndRules and reset, or by position through
 * ruleat and cfat, which XlsxConFmtRuleManager calls with indexes into the range list.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.xlsx.parse.XlsxCfRule;
import com.quanelix.office.officex.xlsx.parse.XlsxConditionalFormatting;
import com.quanelix.office.officex.xlsx.parse.XlsxIntRange;

import java.util.ArrayList;

public class XlsxConFmtRender {
	/**
	 * Each pair holds one range and the index of its rule list in ruleLists.
	 */
	private ArrayList<OfficeHelper.Pair<XlsxIntRange, Integer>> rangeRules;
	private ArrayList<ArrayList<XlsxCfRule>> ruleLists;
	private int nextIndex;

	public XlsxConFmtRender() {
		rangeRules = new ArrayList<>();
		ruleLists = new ArrayList<>();
		nextIndex = 0;
	}

	public void addConditonalFormat(XlsxConditionalFormatting conditionalFormatting) {
		ruleLists.add(conditionalFormatting.cfRules);
		for (XlsxIntRange range : conditionalFormatting.ranges) {
			OfficeHelper.Pair<XlsxIntRange, Integer> pair = new OfficeHelper.Pair<>();
			pair.left = range;
			// Example: a block with two ranges added after two earlier blocks maps both ranges to
			// index 2.
			pair.right = ruleLists.size() - 1;
			rangeRules.add(pair);
		}
	}

	public boolean rulesIsEmpty() {
		return ruleLists.isEmpty();
	}

	/**
	 * Counts range entries, not rule lists.
	 */
	public int numberOfRules() {
		return rangeRules.size();
	}

	/**
	 * Reads the entry at the cursor and advances it. Reading past numberOfRules makes get throw,
	 * and reset returns the cursor to the first entry.
	 */
	public OfficeHelper.Pair<XlsxIntRange, ArrayList<XlsxCfRule>> nextRangeAndRules() {
		OfficeHelper.Pair<XlsxIntRange, ArrayList<XlsxCfRule>> nextPair = new OfficeHelper.Pair<XlsxIntRange, ArrayList<XlsxCfRule>>();
		nextPair.left = rangeRules.get(nextIndex).left;
		nextPair.right = ruleLists.get(rangeRules.get(nextIndex).right);
		nextIndex++;
		return nextPair;
	}

	public OfficeHelper.Pair<XlsxIntRange, ArrayList<XlsxCfRule>> ruleat(int i) {
		OfficeHelper.Pair<XlsxIntRange, ArrayList<XlsxCfRule>> nextPair = new OfficeHelper.Pair<XlsxIntRange, ArrayList<XlsxCfRule>>();
		nextPair.left = rangeRules.get(i).left;
		nextPair.right = ruleLists.get(rangeRules.get(i).right);
		return nextPair;
	}

	public XlsxCfRuleRender cfat(int i) {
		return new XlsxCfRuleRender(i);
	}

	public void reset() {
		nextIndex = 0;
	}

	public void sort() {
		quickSort(rangeRules,0,rangeRules.size() - 1);
	}

	/**
	 * Quicksort by range comparison. Entries are swapped by exchanging the fields of the pair
	 * objects rather than the list elements.
	 */
	private void quickSort(ArrayList<OfficeHelper.Pair<XlsxIntRange, Integer>> array, int begin, int end) {
		if (begin < end) {
			int index = partition(array, begin, end);
			quickSort(array, begin, index - 1);
			quickSort(array, index + 1, end);
		}
	}

	/**
	 * Uses the last entry as the pivot and moves entries that compare at or below it to the front.
	 * The pivot then goes to i + 1, which is returned as its final position.
	 */
	private int partition(ArrayList<OfficeHelper.Pair<XlsxIntRange, Integer>> array, int begin, int end) {
		OfficeHelper.Pair<XlsxIntRange, Integer> pivot = array.get(end);
		int i = (begin - 1);
		for (int j = begin; j < end; j++) {
			if (array.get(j).left.compare(pivot.left) <= 0) {
				i++;
				XlsxIntRange leftIntRange = array.get(i).left;
				Integer rightInteger = array.get(i).right;
				array.get(i).left = array.get(j).left;
				array.get(i).right = array.get(j).right;
				array.get(j).left = leftIntRange;
				array.get(j).right = rightInteger; 
			}
		}
		XlsxIntRange leftIntRange = array.get(i+1).getLeft();
		Integer rightInteger = array.get(i+1).getRight();
		array.get(i+1).left = array.get(end).left;
		array.get(i+1).right = array.get(end).right;
		array.get(end).left = leftIntRange;
		array.get(end).right = rightInteger;
		return i + 1;
	}

	/**
	 * The range and rule list found at one position of the range list.
	 */
	public class XlsxCfRuleRender {

		public XlsxIntRange range;
		public ArrayList<XlsxCfRule> rules;

		protected XlsxCfRuleRender(int index) {
			range = rangeRules.get(index).left;
			rules = ruleLists.get(rangeRules.get(index).right);
		}
	}
}
