/*
 * Builds one defined-name entry from the attributes of the element the reader is on, copying the
 * name, style index, outline level and built-in flags into public fields; attributes it does not
 * recognise are ignored.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.SnowReader;

class DefinedName
{
	public DefinedName(SnowReader r) {
		r.forEachAttribute((String dapn, String dapv) -> {
			switch(dapn) {
			case "name": {
				name = dapv;
				break;
			}
			case "xfId": {
				xfIndex = Integer.parseInt(dapv);
				break;
			}
			case "iLevel": {
				outlineLevel = Integer.parseInt(dapv);
				break;
			}
			case "customBuiltin": {
				customBuiltin = OfficeHelper.stringToBool(dapv);
				break;
			}
			case "builtinId": {
				builtinId = Integer.parseInt(dapv);
				break;
			}
			}
		});
	}
	
	public String name;
	public int xfIndex, outlineLevel;
	public boolean customBuiltin;
	
	/**
	 * MIN_VALUE marks that no builtinId attribute was read, so 0 can still be a real id.
	 */
	public int builtinId = Integer.MIN_VALUE;
}
