package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.Hashtable;

/** A form control of a worksheet: its shape id, name and the part its relationship points to. */
public class XlsxControl
{
	public int shapeId;
	public String name;
	public String target;

	public XlsxControl(SnowReader reader, Hashtable<String, OfficeRelData> relMap, int docDPI)
	{
		reader.forEachAttribute((attr, value) -> {
			switch (attr) {
			case "shapeId": shapeId = Integer.parseInt(value); break;
			case "name": name = value; break;
			case "id":
				// An id with no entry in relMap leaves target null.
				if (relMap.containsKey(value)) target = relMap.get(value).target;
				break;
			}
		});
		// Children are not read. skipChildren moves the reader past them, so the next sibling can
		// be read.
		reader.skipChildren();
	}
}
