/*
 * Fills a page break's position fields from the element's attributes, matching names exactly;
 * unknown attributes are skipped and absent ones leave the field at 0 or false.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

/**
 * Parses the attributes of a page break element.
 */
class PageBreak {
	public int	id;
	public boolean	manual;
	public int	max;
	public int	min;
	/**
	 * Set from the "pt" attribute; unlike the other fields it is package-private.
	 */
	boolean pivot;
	public PageBreak(final Node node) {
		for (int attribCount = 0; attribCount < node.getAttributes()
				.getLength(); attribCount++) {
			final Node attr = node.getAttributes().item(attribCount);
			if (attr.getNodeName().equals ("id")) {
				// Integer.parseInt throws NumberFormatException on a non-numeric value, which
				// aborts the whole constructor.
				this.id		= Integer.parseInt (attr.getNodeValue ());
			} else if (attr.getNodeName().equals ("man")) {
				this.manual	= OfficeHelper.stringToBool (attr.getNodeValue ());
			} else if (attr.getNodeName().equals ("max")) {
				this.max	= Integer.parseInt (attr.getNodeValue ());
			} else if (attr.getNodeName().equals ("min")) {
				this.min	= Integer.parseInt (attr.getNodeValue ());
			} else if (attr.getNodeName().equals ("pt")) {
				this.pivot	= OfficeHelper.stringToBool (attr.getNodeValue ());
			}
		}
	}
}
