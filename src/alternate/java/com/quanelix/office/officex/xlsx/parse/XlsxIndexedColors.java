/*
 * Looks up indexed colors by number. A fixed 64-entry palette is used unless a replacement list
 * has been installed through overrideColors. Indexes past the override list fall back to the
 * palette, and indexes of 64 or more with no override entry give new Color(0).
 */
package com.quanelix.office.officex.xlsx.parse;

import java.awt.Color;
import java.util.ArrayList;

public class XlsxIndexedColors {
	private boolean overridden = false;
	/**
	 * Exactly 64 entries, matching the bound of 64 checked in findColorAt.
	 */
	private final Color[] defaultPalette = 
	{
			new Color(0x000000), new Color(0xFFFFFF), new Color(0xFF0000), new Color(0x00FF00), 
			new Color(0x0000FF), new Color(0xFFFF00), new Color(0xFF00FF), new Color(0x00FFFF),
			new Color(0x000000), new Color(0xFFFFFF), new Color(0xFF0000), new Color(0x00FF00), 
			new Color(0x0000FF), new Color(0xFFFF00), new Color(0xFF00FF), new Color(0x00FFFF),
			new Color(0x800000), new Color(0x008000), new Color(0x000080), new Color(0x808000),
			new Color(0x800080), new Color(0x008080), new Color(0xC0C0C0), new Color(0x808080),
			new Color(0x9999FF), new Color(0x993366), new Color(0xFFFFCC), new Color(0xCCFFFF),
			new Color(0x660066), new Color(0xFF8080), new Color(0x0066CC), new Color(0xCCCCFF),
			new Color(0x000080), new Color(0xFF00FF), new Color(0xFFFF00), new Color(0x00FFFF),
			new Color(0x800080), new Color(0x800000), new Color(0x008080), new Color(0x0000FF),
			new Color(0x00CCFF), new Color(0xCCFFFF), new Color(0xCCFFCC), new Color(0xFFFF99),
			new Color(0x99CCFF), new Color(0xFF99CC), new Color(0xCC99FF), new Color(0xFFCC99),
			new Color(0x3366FF), new Color(0x33CCCC), new Color(0x99CC00), new Color(0xFFCC00),
			new Color(0xFF9900), new Color(0xFF6600), new Color(0x666699), new Color(0x969696),
			new Color(0x003366), new Color(0x339966), new Color(0x003300), new Color(0x333300),
			new Color(0x993300), new Color(0x993366), new Color(0x333399), new Color(0x333333)
	};
	private ArrayList<Color> overrideColors;
	
	public void overrideColors(ArrayList<Color> colors) {
		overridden = true;
		// The list reference itself is stored, so later changes by the caller show up in lookups;
		// a null list makes findColorAt throw once overridden is set.
		overrideColors = colors;
	}
	
	public Color findColorAt(int index) {
		// Example: with 10 override colors, index 3 comes from the override list, index 12 comes
		// from the palette, and index 70 gives Color(0). A negative index throws
		// IndexOutOfBoundsException from either the list or the array.
		if (overridden && index < overrideColors.size()) {
			return overrideColors.get(index);
		} else if (index < 64){
			return defaultPalette[index];
		} else {
			return new Color(0);
		}
	}
}
