/*
 * Reads one extra color scheme node. For each a:clrScheme child it keeps the name attribute and a
 * Color per element child, and for each a:clrMap child it copies every attribute into colorMap.
 * Other children are ignored, so a node without either child leaves the name null and both tables
 * empty.
 */
package com.quanelix.office.officex;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;

import java.util.Hashtable;

import org.w3c.dom.Node;

class ExtraColorScheme{
	
	public ExtraColorScheme(Node n){
		for(int i = 0; i < n.getChildNodes().getLength(); i++){
			Node curr = n.getChildNodes().item(i);
			
			if(curr.getNodeName().equals("a:clrScheme")){
				
				if(curr.getAttributes().getNamedItem("name") != null)
					colorSchemeName = curr.getAttributes().getNamedItem("name").getNodeValue();
				
				for(int j = 0; j < curr.getChildNodes().getLength(); j++){
					
					Node c = curr.getChildNodes().item(j);
					// Each element child is stored under its name minus the first two characters,
					// its Color built from its first element child, as in OfficeTheme.
					if(c.getNodeType() != Node.ELEMENT_NODE)
						continue;
					Node inner = OfficeHelper.firstElementChild(c);
					if(inner != null)
						colors.put(c.getNodeName().substring(2), new Color(inner));
				}
			}
			else if(curr.getNodeName().equals("a:clrMap")){
			
				for(int j = 0; j < curr.getAttributes().getLength(); j++){
					
					Node c = curr.getAttributes().item(j);
					// The attribute name becomes the key, so bg1="lt1" is stored as "bg1" ->
					// "lt1", which is the shape OfficeTheme.getColor expects for its colorMap.
					colorMap.put(c.getNodeName(), c.getNodeValue());
				}
			}
		}
	}
	
	String colorSchemeName;
	Hashtable<String, Color> colors = new Hashtable<String, Color>();
	Hashtable<String, String> colorMap = new Hashtable<String, String>();
}
