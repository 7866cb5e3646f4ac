package com.quanelix.office.officex.pptx.parse.text;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

public class Tab{
	
	/**
	 * Stays 0 when no pos attribute is present.
	 */
	float position;
	String alignment;
	
	public Tab(Node n, int dpi){
		for(int i = 0; i < n.getAttributes().getLength(); i++){
			Node c = n.getAttributes().item(i);
			if(c.getNodeName().equals("algn")){
				alignment = c.getNodeValue();
			}else if(c.getNodeName().equals("pos")){
				// A value ending in a digit is a plain EMU count; any other ending is taken as a
				// unit-suffixed measure. An empty pos throws here.
				char last = c.getNodeValue().charAt(c.getNodeValue().length() - 1);
				if(last >= '0' && last <= '9'){
					position = OfficeHelper.emusToPixf(Integer.parseInt(c.getNodeValue()), dpi);
				}else{
					position = OfficeHelper.unitsToPixF(c.getNodeValue(), dpi);
				}
			}		
		}
	}
	
}
