/*
 * Reads the children of a chart text element. Rich text is parsed into a TextBodyData, and a
 * string reference gives its formula, the cached strings by point index and the declared point
 * count. Callers check hasRichContent first, since getRichContent is null otherwise.
 */
package com.quanelix.office.officex.drawing.parse.charts;

import static com.quanelix.office.officex.helper.OfficeHelper.*;

import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChartText {
	private String  formula;
	private Integer pointCount;
	/** idx -> value */
	private Hashtable<Integer, String> pointTexts;
	private TextBodyData richText;
	
	public boolean hasRichContent() {return richText != null;}
	
	public TextBodyData getRichContent() {return richText;}

	public ChartText(NodeList txElement, Hashtable<String, OfficeRelData> relations, int options) {
		for (Node node : list(txElement)) {
			switch(getNodeName(node)) {
			case "rich":
				richText = new TextBodyData(node, relations, options);
				break;
			case "strRef":
				for (Node child : listChildren(node)) {
					switch(getNodeName(child)) {
					case "f":
						if (child.hasChildNodes()) formula = child.getFirstChild().getNodeValue();
						break;
					case "strCache":
						// Created only when a strCache is present, so it stays null otherwise; a
						// repeated idx overwrites the earlier text.
						pointTexts = new Hashtable<>();
						for (Node strNode : listChildren(child)) {
							switch(getNodeName(strNode)) {
							case "pt":
								int idx = getAttributeInt(strNode, "idx");
								Node valNode = strNode.getFirstChild().getFirstChild();
								// A pt whose first child has no text node is stored as an empty
								// string.
								String val = valNode == null ? "" : valNode.getNodeValue();
								pointTexts.put(idx, val);
								break;
							case "ptCount":
								pointCount = Integer.parseInt(getVal(strNode));
								break;
							}
						}
						break;
					}
				}
				break;
			}
		}
		
	}

}
