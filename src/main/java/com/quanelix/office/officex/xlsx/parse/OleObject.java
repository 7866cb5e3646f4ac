/*
 * Reads an embedded object's attributes into fields by exact name, except that the relationship id
 * also matches any prefixed form such as r:id.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

class OleObject {
	public boolean	autoLoad;
	public String	dvAspect;
	/**
	 * Numeric part of the relationship id; 0 when absent.
	 */
	public int	rId;
	public String	link;
	public String	progId;
	public int	shapeId;
	public OleObject(final Node node) {
		for (int attribCount = 0; attribCount < node.getAttributes()
				.getLength(); attribCount++) {
			final Node attr = node.getAttributes().item(attribCount);
			if (attr.getNodeName().equals ("autoLoad")) {
				this.autoLoad	= OfficeHelper.stringToBool (attr.getNodeValue ());
			} else if (attr.getNodeName().equals ("dvAspect")) {
				this.dvAspect	= attr.getNodeValue ();
			} else if (attr.getNodeName().equals ("id") || attr.getNodeName().endsWith (":id")) {
				// the relationship id has the form "rIdN"
				final String relsId = attr.getNodeValue ();
				// The first three characters are dropped before parsing, so rId7 gives 7; a
				// shorter value throws StringIndexOutOfBoundsException and a non-numeric remainder
				// throws NumberFormatException.
				this.rId	= Integer.parseInt (relsId.substring (3));
			} else if (attr.getNodeName().equals ("link")) {
				this.link	= attr.getNodeValue ();
			} else if (attr.getNodeName().equals ("progId")) {
				this.progId	= attr.getNodeValue ();
			} else if (attr.getNodeName().equals ("shapeId")) {
				this.shapeId	= Integer.parseInt (attr.getNodeValue ());
			}
		}
	}
}
