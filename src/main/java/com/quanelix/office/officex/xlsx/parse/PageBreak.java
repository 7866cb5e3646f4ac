/*
 * Reads one page-break element's attributes into public fields: the break id, its min and max
 * span, and the man and pt flags. Other attributes are skipped, and a non-integer numeric value
 * throws NumberFormatException.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.SnowReader;

class PageBreak
{
	public PageBreak(SnowReader r) {
		r.forEachAttribute((String brpn, String brvp) -> {
			switch(brpn) {
			case "id": {
				id = Integer.parseInt(brvp);
				break;
			}
			case "man": {
				manual = OfficeHelper.stringToBool(brvp);
				break;
			}
			case "max": {
				max = Integer.parseInt(brvp);
				break;
			}
			case "min": {
				min = Integer.parseInt(brvp);
				break;
			}
			case "pt": {
				pivot = OfficeHelper.stringToBool(brvp);
				break;
			}
			}
		});
	}
	
	public int id, min, max;
	public boolean manual;
	boolean pivot;
}
