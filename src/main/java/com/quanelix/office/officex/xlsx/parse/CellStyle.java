/*
 * Copies a named cell style's attributes into fields, matching each attribute by name suffix;
 * absent integers stay 0 and an absent name stays null.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

class CellStyle {
	public String	name;
	public int	xfId;
	public int	builtinId;
	public int	iLevel;
	public boolean	customBuiltin;
	public CellStyle(final Node node) {
		for (int attribCount = 0; attribCount < node.getAttributes()
				.getLength(); attribCount++) {
			final Node attr = node.getAttributes().item(attribCount);
			if (attr.getNodeName().endsWith ("name")) {
				this.name = attr.getNodeValue ();
			} else if (attr.getNodeName().endsWith("xfId")) {
				// Non-numeric values throw NumberFormatException.
				this.xfId = Integer.parseInt(attr.getNodeValue());
			} else if (attr.getNodeName().endsWith("builtinId")) {
				this.builtinId = Integer.parseInt(attr.getNodeValue());
			} else if (attr.getNodeName().endsWith("iLevel")) {
				this.iLevel = Integer.parseInt(attr.getNodeValue());
			} else if (attr.getNodeName().endsWith("customBuiltinId")) {
				this.customBuiltin = OfficeHelper.stringToBool(attr.getNodeValue());
			}
		}
	}
}
