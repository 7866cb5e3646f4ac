/*
 * Holds one text run, its run properties and its literal text, read either from a streaming
 * SnowReader or from a DOM a:r node.
 */
package com.quanelix.office.officex.drawing.parse.text;

import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class RunData implements TextRun {
	
	public RunPropertiesData properties;
	public String content;

	public RunData(SnowReader reader, Hashtable<String, OfficeRelData> relMap, int dpi) {
		reader.forEachChildElement((childName) -> {
			switch (childName) {
				case "rPr": 
					properties = new RunPropertiesData(reader, relMap, dpi);
					break;
				case "t": 
					// content stays null when the t element has no value.
					if (reader.hasValue()) content = reader.valueNoTrim();
					break;
			}
		});
	}
	
	//a:r
	public RunData(Node rNode, Hashtable<String, OfficeRelData> relMap, int dpi) {
		
		//find properties and content
		for (int i=0; i<rNode.getChildNodes().getLength(); i++) {
			Node current = rNode.getChildNodes().item(i);
			// Strips any namespace prefix, so a:rPr and rPr both match.
			String nodeName = current.getNodeName().substring(current.getNodeName().indexOf(":") + 1);
			if (nodeName.equals("rPr")) {
				properties = new RunPropertiesData(current, relMap, dpi);
			} else if (nodeName.equals("t")) {
				// Only the first child's value is taken; a t with no children leaves content null.
				if (current.getChildNodes().getLength() > 0) 
					content = current.getChildNodes().item(0).getNodeValue();
			}
		}		
	}

	public RunData() {}

	@Override
	public String toString() {
		// Returns null when no text was read.
		return content;
	}
	
	@Override
	public RunData copy()
	{
		// Properties are copied through their own copy method; the content string is shared.
		RunData data = new RunData();
		if (content != null)
			data.content = content;
		if (properties != null)
			data.properties = properties.copy();
		return data;
	}
}
