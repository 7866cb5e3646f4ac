/*
 * Reads a custom geometry element into lists of adjust guides, guides, connections and paths, plus
 * the four edges of the text rectangle. The constructor walks the element's children once and
 * dispatches on each child's element name, so any list whose element is absent stays null. Numeric
 * rectangle edges are converted from EMUs to pixels at the given DPI, while guide-name edges are
 * kept as text. copy() builds a new object through the private constructor, duplicating the lists
 * and the rectangle values but sharing the guide, connection and path objects with the original.
 */
package com.quanelix.office.officex.drawing.parse.shapes;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.drawing.parse.shapes.paths.Path;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * This is the class that manages custom OOX geometry: adjust values, guides, connections,
 * the text rectangle and the paths.
 * 
 * @see ShapeGeometry
 */
public class CustomGeometry implements ShapeGeometry {
	/**
	 * Stays null until an a:avLst child is read; a second a:avLst replaces the list rather than
	 * adding to it.
	 */
	ArrayList<ShapeGuide> adjustGuides;
	ArrayList<ShapeGuide> guides;
	ArrayList<Connection> connections;
	/**
	 * Each edge is null when a:rect lacks that attribute; a non-null edge built here holds either
	 * a pixel value or a guide name, not both.
	 */
	AdjustableValue rectLeft;
	AdjustableValue rectRight;
	AdjustableValue rectTop;
	AdjustableValue rectBottom;
	public ArrayList<Path> paths;
	
	/**
	 * Hide this constructor so it can only be used by copy()
	 */
	private CustomGeometry(){
		
	}
	
	/**
	 * Read a custom shape geometry chunk
	 * 
	 * @param xmlNode - The custom geometry node
	 * @param slideTemplateDpi - The DPI used to convert EMUs to pixels
	 */
	public CustomGeometry(Node xmlNode, int slideTemplateDpi){
		for(int i = 0; i < xmlNode.getChildNodes().getLength(); i++){
			Node child = xmlNode.getChildNodes().item(i);
			// Every child node of the list, element or not, becomes one ShapeGuide, in document
			// order.
			if (child.getNodeName().equals("a:avLst")) {
				adjustGuides = new ArrayList<ShapeGuide>();
				for(int iadj = 0; iadj < child.getChildNodes().getLength(); iadj++){
					adjustGuides.add(new ShapeGuide(child.getChildNodes().item(iadj)));
				}
			}
			else if (child.getNodeName().equals("a:gdLst")) {
				guides= new ArrayList<ShapeGuide>();
				for (int iadj = 0; iadj < child.getChildNodes().getLength(); iadj++) {
					guides.add(new ShapeGuide(child.getChildNodes().item(iadj)));
				}
			}
			else if (child.getNodeName().equals("a:ahLst")) {
				// The content of a:ahLst is skipped entirely.
				continue;
			}
			else if (child.getNodeName().equals("a:cxnLst")) {
				connections = new ArrayList<Connection>();
				for (int iadj = 0; iadj < child.getChildNodes().getLength(); iadj++) {
					connections.add(new Connection(child.getChildNodes().item(iadj)));
				}
			}
			
			else if (child.getNodeName().equals("a:rect")) {
				for (int iadj = 0; iadj < child.getAttributes().getLength(); iadj++) {
					Node attr = child.getAttributes().item(iadj);
					if (attr.getNodeName().equals("l")) {
						rectLeft= new AdjustableValue(attr.getNodeValue());
                        // Only numeric edges are converted: the float is first rounded to a whole
                        // EMU count, so "12.7" becomes 13 before emusToPixf turns it into pixels
                        // at slideTemplateDpi.
                        if (rectLeft.value != null) {
                            rectLeft.value = OfficeHelper.emusToPixf(Math.round(rectLeft.value), slideTemplateDpi);
                        }
					}
					
					else if (attr.getNodeName().equals("r")) {
						rectRight = new AdjustableValue(attr.getNodeValue());
                        if (rectRight.value != null) {
                            rectRight.value = OfficeHelper.emusToPixf(Math.round(rectRight.value), slideTemplateDpi);
                        }
					}
					
					else if (attr.getNodeName().equals("t")) {
						rectTop = new AdjustableValue(attr.getNodeValue());
                        if (rectTop.value != null) {
                            rectTop.value = OfficeHelper.emusToPixf(Math.round(rectTop.value), slideTemplateDpi);
                        }
					}
					
					else if (attr.getNodeName().equals("b")) {
						rectBottom = new AdjustableValue(attr.getNodeValue());
                        if (rectBottom.value != null) {
                            rectBottom.value = OfficeHelper.emusToPixf(Math.round(rectBottom.value), slideTemplateDpi);
                        }
					}
				}
			}
			else if (child.getNodeName().equals("a:pathLst")) {							
				paths = new ArrayList<Path>();
				for(int iadj = 0; iadj < child.getChildNodes().getLength(); iadj++){
					paths.add(new Path(child.getChildNodes().item(iadj)));
				}
			}
		}
	}
	
	/**
	 * Copy custom geometry
	 */
	@Override
	public CustomGeometry copy(){
		// The list copies are new ArrayLists that hold the same element objects, so a shared Path
		// changed through one geometry also changes in the other, while the rectangle edges get
		// their own AdjustableValue copies.
		CustomGeometry tReturn = new CustomGeometry();
		if ( adjustGuides != null){
			tReturn.adjustGuides = new ArrayList<ShapeGuide>( adjustGuides);
		}
		if ( guides != null){
			tReturn.guides = new ArrayList<ShapeGuide>( guides);
		}
		if ( connections != null){
			tReturn.connections = new ArrayList<Connection>( connections);
		}
		if ( rectLeft != null){
			tReturn.rectLeft = rectLeft.copy();
		}
		if ( rectRight != null){
			tReturn.rectRight = rectRight.copy();
		}
		if ( rectTop != null){
			tReturn.rectTop = rectTop.copy();
		}
		if ( rectBottom != null){
			tReturn.rectBottom = rectBottom.copy();
		}
		if ( paths != null){
			tReturn.paths = new ArrayList<Path>( paths);
		}
		return tReturn;
	}
}
