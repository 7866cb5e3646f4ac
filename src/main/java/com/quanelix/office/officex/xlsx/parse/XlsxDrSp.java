/*
 * Reads a shape transform from the a:xfrm child. The rot attribute is turned into degrees, and the
 * ext (cx, cy) and off (x, y) attributes go from EMUs to pixels at the given dpi. Missing parts
 * leave their fields at 0, which isEmpty reports when no size or position was found.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

public class XlsxDrSp {
	public float xExtent, yExtent, xOffset, yOffset;
	public float rotation;
	
	/**
	 * Rotation is not checked, so a shape with only a rot value still counts as empty.
	 */
	public boolean isEmpty() {
		if (xExtent == 0 && yExtent == 0 && xOffset == 0 && yOffset == 0) {
			return true;
		}
		
		return false;
	}
	
	public XlsxDrSp(Node sp, int dpi) {
		for (int i = 0; i < sp.getChildNodes().getLength(); i++) {
			Node curNode = sp.getChildNodes().item(i);
			if (curNode.getNodeName().equals("a:xfrm")) {
				for (int j = 0; j < curNode.getAttributes().getLength(); j++) {
					Node getSetting = curNode.getAttributes().item(j);
					if (getSetting.getNodeName().equals("rot")) {
						// rot is in 60000ths of a degree: "5400000" gives 5400000 / 21600000 * 360
						// = 90.
						float maxRot = 360 * 60000f;
						float maxDeg = 360;
						rotation = Float.parseFloat(getSetting.getNodeValue());
						rotation = (rotation / maxRot) * maxDeg;
					}
				}
				
				for (int j = 0; j < curNode.getChildNodes().getLength(); j++) {
					Node getSetting = curNode.getChildNodes().item(j);
					if (getSetting.getNodeName().equals("a:ext")) {
						Node curSetting = getSetting;
						// Only cx and cy are recognised here and only x and y under a:off, unlike
						// the group parser, which accepts both names in each place.
						for (int k = 0; k < curSetting.getAttributes().getLength(); k++) {
							Node getValue = curSetting.getAttributes().item(k);
							if (getValue.getNodeName().equals("cy")) {
								if (getValue.getFirstChild() != null) {
									yExtent = OfficeHelper.emusToPixf(Integer.parseInt(getValue.getFirstChild().getNodeValue()), dpi);
								} else if (getValue.getNodeValue() != null) {
									yExtent = OfficeHelper.emusToPixf(Integer.parseInt(getValue.getNodeValue()), dpi);
								}
							} else if (getValue.getNodeName().equals("cx")) {
								if (getValue.getFirstChild() != null) {
									xExtent = OfficeHelper.emusToPixf(Integer.parseInt(getValue.getFirstChild().getNodeValue()), dpi);
								} else if (getValue.getNodeValue() != null) {
									xExtent = OfficeHelper.emusToPixf(Integer.parseInt(getValue.getNodeValue()), dpi);
								}
							}
						}
					} else if (getSetting.getNodeName().equals("a:off")) {
						Node curSetting = getSetting;
						// As with the extent, the attribute's text child is read first and
						// getNodeValue is the fallback; a value outside int range makes parseInt
						// throw NumberFormatException.
						for (int k = 0; k < curSetting.getAttributes().getLength(); k++) {
							Node getValue = curSetting.getAttributes().item(k);
							if (getValue.getNodeName().equals("y")) {
								if (getValue.getFirstChild() != null) {
									yOffset = OfficeHelper.emusToPixf(Integer.parseInt(getValue.getFirstChild().getNodeValue()), dpi);
								} else if (getValue.getNodeValue() != null) {
									yOffset = OfficeHelper.emusToPixf(Integer.parseInt(getValue.getNodeValue()), dpi);
								}
							} else if (getValue.getNodeName().equals("x")) {
								if (getValue.getFirstChild() != null) {
									xOffset = OfficeHelper.emusToPixf(Integer.parseInt(getValue.getFirstChild().getNodeValue()), dpi);
								} else if (getValue.getNodeValue() != null) {
									xOffset = OfficeHelper.emusToPixf(Integer.parseInt(getValue.getNodeValue()), dpi);
								}
							}
						}
					}
				}
			}
		}
	}
}
