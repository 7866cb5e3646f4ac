/*
 * Parses a drawing group shape. Its transform offset and extent are read from EMUs into pixels at
 * the given dpi. Child pictures and shapes are collected, and nested groups are handled by
 * recursive construction. Once all children are read, each directly held picture's position and
 * size is rescaled through convertPicsUnits, and pictures inside nested groups are rescaled by
 * their own group's constructor.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import java.util.ArrayList;

import org.w3c.dom.Node;

public class XlsxGrpSp {
	public ArrayList<XlsxGrpSp> groupShapes = new ArrayList<XlsxGrpSp>();
	public ArrayList<XlsxDrPic> pics = new ArrayList<XlsxDrPic>();
	public ArrayList<XlsxSp> shapes = new ArrayList<XlsxSp>();
			
			
	/**
	 * The four values are in pixels at the dpi passed in and stay 0 when the transform or an
	 * attribute is missing.
	 */
	public float xExtent, yExtent, xOffset, yOffset;
	
	public XlsxGrpSp(Node grpSp, int dpi) {
		for (int i = 0; i < grpSp.getChildNodes().getLength(); i++) {
			Node curNode = grpSp.getChildNodes().item(i);
			
			// These are exact, prefixed names, so the same elements under another prefix are
			// skipped.
			if (curNode.getNodeName().equals("xdr:grpSpPr")) {
				for (int j = 0; j < curNode.getChildNodes().getLength(); j++) {
					Node getSetting = curNode.getChildNodes().item(j);
					if (getSetting.getNodeName().equals("a:xfrm")) {
						for (int k = 0; k < getSetting.getChildNodes().getLength(); k++) {
							Node getValue = getSetting.getChildNodes().item(k);
							if (getValue.getNodeName().equals("a:ext")) {
								Node curSetting = getValue;
								// Both cx/cy and x/y names are accepted for the extent and for the
								// offset.
								for (int l = 0; l < curSetting.getAttributes().getLength(); l++) {
									Node getNode = curSetting.getAttributes().item(l);
									if (getNode.getNodeName().equals("cy") || getNode.getNodeName().equals("y")) {
										// An attribute node's first child is its text node;
										// getNodeValue is the fallback. Values outside int range
										// make parseInt throw NumberFormatException.
										if (getNode.getFirstChild() != null) {
											yExtent = OfficeHelper.emusToPixf(Integer.parseInt(getNode.getFirstChild().getNodeValue()), dpi);
										} else if (getNode.getNodeValue() != null) {
											yExtent = OfficeHelper.emusToPixf(Integer.parseInt(getNode.getNodeValue()), dpi);
										}
									} else if (getNode.getNodeName().equals("cx") || getNode.getNodeName().equals("x")) {
										if (getNode.getFirstChild() != null) {
											xExtent = OfficeHelper.emusToPixf(Integer.parseInt(getNode.getFirstChild().getNodeValue()), dpi);
										} else if (getNode.getNodeValue() != null) {
											xExtent = OfficeHelper.emusToPixf(Integer.parseInt(getNode.getNodeValue()), dpi);
										}
									}
								}
							} else if (getValue.getNodeName().equals("a:off")) {
								Node curSetting = getValue;
								for (int l = 0; l < curSetting.getAttributes().getLength(); l++) {
									Node getNode = curSetting.getAttributes().item(l);
									if (getNode.getNodeName().equals("cy") || getNode.getNodeName().equals("y")) {
										if (getNode.getFirstChild() != null) {
											yOffset = OfficeHelper.emusToPixf(Integer.parseInt(getNode.getFirstChild().getNodeValue()), dpi);
										} else if (getNode.getNodeValue() != null) {
											yOffset = OfficeHelper.emusToPixf(Integer.parseInt(getNode.getNodeValue()), dpi);
										}
									} else if (getNode.getNodeName().equals("cx") || getNode.getNodeName().equals("x")) {
										if (getNode.getFirstChild() != null) {
											xOffset = OfficeHelper.emusToPixf(Integer.parseInt(getNode.getFirstChild().getNodeValue()), dpi);
										} else if (getNode.getNodeValue() != null) {
											xOffset = OfficeHelper.emusToPixf(Integer.parseInt(getNode.getNodeValue()), dpi);
										}
									}
								}
							}
						}
					}
				}
			} else if (curNode.getNodeName().equals("xdr:pic")) {
				pics.add(new XlsxDrPic(curNode, dpi));
			} else if (curNode.getNodeName().equals("xdr:sp")) {
				shapes.add(new XlsxSp(curNode, dpi));
			} else if (curNode.getNodeName().equals("xdr:grpSp")) {
				groupShapes.add(new XlsxGrpSp(curNode, dpi));
			}
			
		}
		// This runs only after every child is parsed, so it sees the full pics list.
		convertPicsUnits(dpi);
	}
	
	/**
	 * Each picture value v becomes pixfToEmus(v, dpi) * 3. The method is public and not
	 * idempotent: every further call rescales the same values again.
	 */
	public void convertPicsUnits(int dpi) {
		for (XlsxDrPic pic : pics) {
			pic.spProps.xExtent = OfficeHelper.pixfToEmus(pic.spProps.xExtent, dpi);
			pic.spProps.xExtent = pic.spProps.xExtent * 3;
			
			pic.spProps.yExtent = OfficeHelper.pixfToEmus(pic.spProps.yExtent, dpi);
			pic.spProps.yExtent = pic.spProps.yExtent * 3;
			
			pic.spProps.xOffset= OfficeHelper.pixfToEmus(pic.spProps.xOffset, dpi);
			pic.spProps.xOffset = pic.spProps.xOffset * 3;
			
			pic.spProps.yOffset = OfficeHelper.pixfToEmus(pic.spProps.yOffset, dpi);
			pic.spProps.yOffset = pic.spProps.yOffset * 3;
		}
	}
}
