/*
 * Keeps one tab stop's alignment and pixel position; both constructors feed every attribute
 * through set, which ignores names other than algn and pos.
 */
package com.quanelix.office.officex.drawing.parse.text;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.SnowReader;

import org.w3c.dom.Node;

public class TabData{
	
	float position;
	String alignment;
	
	public TabData(Node n, int dpi){
		for(int i = 0; i < n.getAttributes().getLength(); i++){
			Node c = n.getAttributes().item(i);
			set(c.getNodeName(), c.getNodeValue(), dpi);
		}
	}

	public TabData(SnowReader reader, int dpi){
		reader.forEachAttribute((name, value) -> set(name, value, dpi));
	}

	private void set(String name, String value, int dpi){
		if(name.equals("algn")){
			alignment = value;
		}else if(name.equals("pos")){
			// A pos ending in a digit is a bare EMU count; otherwise it carries a unit suffix
			// handled by unitsToPixF.
			char last = value.charAt(value.length() - 1);
			if(last >= '0' && last <= '9'){
				position = OfficeHelper.emusToPixf(Integer.parseInt(value), dpi);
			}else{
				position = OfficeHelper.unitsToPixF(value, dpi);
			}
		}
	}
	
}
