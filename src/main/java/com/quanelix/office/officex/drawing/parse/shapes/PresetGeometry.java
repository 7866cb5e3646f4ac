package com.quanelix.office.officex.drawing.parse.shapes;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * This is the class that manages preset OOX geometry: the preset name and its adjust values.
 * 
 * 
 * @see ShapeGeometry
 */
public class PresetGeometry implements ShapeGeometry {
	public String name;
	public ArrayList<ShapeGuide> shapeAdjustValues;
	
/**
 * Hide this constructor so it can only be used by copy().
 */
private PresetGeometry() {
	
}
	
/**
 * Read in a preset geometry chunk.
 * 
 * @param xmlNode - The XML node of the preset geometry
 */
public PresetGeometry(Node xmlNode) {
	if(xmlNode.getAttributes().getNamedItem("prst") != null) {
		name = xmlNode.getAttributes().getNamedItem("prst").getNodeValue();
	}
	// The first element child is read as the adjust list; text nodes are skipped.
	if (xmlNode.getChildNodes().getLength() > 0) {
		Node avLstNode = xmlNode.getChildNodes().item(0);
		for (int c = 1; avLstNode.getNodeType() != Node.ELEMENT_NODE && c < xmlNode.getChildNodes().getLength(); c++) {
			avLstNode = xmlNode.getChildNodes().item(c);
		}
			
		// should be a:avLst
		shapeAdjustValues = new ArrayList<ShapeGuide>();
		for (int i=0; i<avLstNode.getChildNodes().getLength(); i++) {
			Node avNode = avLstNode.getChildNodes().item(i);
			if (avNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			shapeAdjustValues.add(new ShapeGuide(avNode));
		}	
	}
}

/**
 * Copy the preset geometry 
 */
@Override
public PresetGeometry copy(){
	// Strings are immutable, so sharing the name is enough; the adjust value guides are shared.
	PresetGeometry tReturn = new PresetGeometry();
	if ( name != null){
		tReturn.name = name;
	}
	if ( shapeAdjustValues != null){
		tReturn.shapeAdjustValues = new ArrayList<ShapeGuide>(shapeAdjustValues);
	}
	return tReturn;
}

}
