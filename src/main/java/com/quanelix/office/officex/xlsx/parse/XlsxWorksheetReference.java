/*
 * Holds one sheet entry of a workbook: its name, sheet id, visibility state and the part path
 * found by resolving its relationship id through relMap.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.Hashtable;

public class XlsxWorksheetReference
{
	private XlsxWorksheetReference() {
		// state stays visible when the element carries no state attribute.
		state = "visible";
	}
	
	public XlsxWorksheetReference(SnowReader reader, Hashtable<String, OfficeRelData> relMap)
	{		
		this();
		
		reader.forEachAttribute((String angName, String angValue) -> {
			switch(angName) {
			case "id": {
				// An id missing from relMap leaves sheetTarget null.
				if(relMap.containsKey(angValue)) {
					sheetTarget = relMap.get(angValue).target;
				}
				break;
			}
			case "name": {
				name = angValue;
				break;
			}
			case "sheetId": {
				sheetId = Integer.parseInt(angValue);
				break;
			}
			case "state": {
				state = angValue;
				break;
			}
			}
		});
	}
	
	public int sheetId;
	public String sheetTarget;
	public String name;
	public String state;
	
}
