/*
 * Reads a drawing anchor bounded by two cells. The "from" and "to" children give a start and end
 * column and row, each with an offset converted from EMUs to pixels at the given resolution. The
 * anchor may also hold a shape, whose text body, properties and name are read, or a picture or
 * group shape, each built by its own class. Any content that is missing leaves its field at zero
 * or null, and a repeated child keeps the last value.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

public class XlsxTwoCellAnchor implements XlsxDrawingAnchor {
	
	/**
	 * Cell indexes are stored as parsed from the file, with no shift; only the offsets are
	 * converted to pixels.
	 */
	public int stCol;
	public float stColOffset;
	public int stRow;
	public float stRowOffset;
	public int endCol;
	public float endColOffset;
	public int endRow;
	public float endRowOffset;
	
	public XlsxDrSp shapeProperties;
	public XlsxTxBody textBody;
	public XlsxDrPic picture;
	public XlsxGrpSp groupShape;
	public String name;

	public XlsxTwoCellAnchor(Node twoCellAnchor, int resolution) {
		for (int i=0; i<twoCellAnchor.getChildNodes().getLength(); i++) {
			Node n = twoCellAnchor.getChildNodes().item(i);
			
			// The container accepts a prefixed or a bare name, but its children are matched only
			// with the "xdr:" prefix.
			if (n.getNodeName().equals("xdr:from") || 
				n.getNodeName().equals("from")) {
				
				for (int j=0; j<n.getChildNodes().getLength(); j++) {
					Node t =  n.getChildNodes().item(j);
					if (t.getNodeName().equals("xdr:col")) {
						// The number is read from the element's first child text, or from the
						// node's own value when it has no child; non-numeric text makes parseInt
						// throw.
						if (t.getFirstChild()!= null)
							stCol =  Integer.parseInt(t.getFirstChild().getNodeValue());
						else if (t.getNodeValue() != null) 
							stCol =  Integer.parseInt(t.getNodeValue());
					} else if (t.getNodeName().equals("xdr:colOff")) {
						if (t.getFirstChild()!= null)
							stColOffset = OfficeHelper.emusToPixf(Integer.parseInt(t.getFirstChild().getNodeValue()), resolution);
						else if (t.getNodeValue() != null)
							stColOffset = OfficeHelper.emusToPixf(Integer.parseInt(t.getNodeValue()), resolution);
					} else if (t.getNodeName().equals("xdr:row")) {
						if (t.getFirstChild()!= null)
							stRow =  Integer.parseInt(t.getFirstChild().getNodeValue());
						else if (t.getNodeValue() != null)
							stRow =  Integer.parseInt(t.getNodeValue());	
					} else if (t.getNodeName().equals("xdr:rowOff")) {
						if (t.getFirstChild()!= null)
							stRowOffset = OfficeHelper.emusToPixf(Integer.parseInt(t.getFirstChild().getNodeValue()), resolution);
						else if (t.getNodeValue() != null)
							stRowOffset = OfficeHelper.emusToPixf(Integer.parseInt(t.getNodeValue()), resolution);
					}
				}
			} else if (n.getNodeName().equals("xdr:to") || 
					n.getNodeName().equals("to")) {
				
				// Same reading as the "from" block, but the values go into the end fields.
				for (int j=0; j<n.getChildNodes().getLength(); j++) {
					Node t =  n.getChildNodes().item(j);
					if (t.getNodeName().equals("xdr:col")) {
						if (t.getFirstChild()!= null)
							endCol =  Integer.parseInt(t.getFirstChild().getNodeValue());
						else if (t.getNodeValue() != null) 
							endCol =  Integer.parseInt(t.getNodeValue());
					} else if (t.getNodeName().equals("xdr:colOff")) {
						if (t.getFirstChild()!= null)
							endColOffset = OfficeHelper.emusToPixf(Integer.parseInt(t.getFirstChild().getNodeValue()), resolution);
						else if (t.getNodeValue() != null)
							endColOffset = OfficeHelper.emusToPixf(Integer.parseInt(t.getNodeValue()), resolution);
					} else if (t.getNodeName().equals("xdr:row")) {
						if (t.getFirstChild()!= null)
							endRow =  Integer.parseInt(t.getFirstChild().getNodeValue());
						else if (t.getNodeValue() != null)
							endRow =  Integer.parseInt(t.getNodeValue());	
					} else if (t.getNodeName().equals("xdr:rowOff")) {
						if (t.getFirstChild()!= null)
							endRowOffset = OfficeHelper.emusToPixf(Integer.parseInt(t.getFirstChild().getNodeValue()), resolution);
						else if (t.getNodeValue() != null)
							endRowOffset = OfficeHelper.emusToPixf(Integer.parseInt(t.getNodeValue()), resolution);
					}
				}
			} else if (n.getNodeName().equals("xdr:sp")) {
				// The shape's children fill the text body, the shape properties and, from the name
				// attribute of "xdr:cNvPr" inside "xdr:nvSpPr", the anchor name.
				for (int l=0; l<n.getChildNodes().getLength(); l++) {
					Node t = n.getChildNodes().item(l);
					if(t.getNodeName().equals("xdr:txBody")) {
						textBody = new XlsxTxBody(t);
					} else if (t.getNodeName().equals("xdr:spPr")) {
						shapeProperties = new XlsxDrSp(t, resolution);
					} else if (t.getNodeName().equals("xdr:nvSpPr")) {
						for (int m=0; m<t.getChildNodes().getLength(); m++) {
							Node u = t.getChildNodes().item(m);
							if (u.getNodeName().equals("xdr:cNvPr")) {
								for(int k = 0; k < u.getAttributes().getLength(); k++) {
									Node attrib = u.getAttributes().item(k);
									if (attrib.getNodeName().equals("name")) {
										name = attrib.getNodeValue();
									}
								}
							}
						}
					}
				}
				
			} else if (n.getNodeName().equals("xdr:pic")) {
				// Picture and group shape parsing is left to their own classes, and both get the
				// same resolution.
				picture = new XlsxDrPic(n, resolution);
			} else if (n.getNodeName().equals("xdr:grpSp")) {
				groupShape = new XlsxGrpSp(n, resolution);
			}
		}
	}
}
