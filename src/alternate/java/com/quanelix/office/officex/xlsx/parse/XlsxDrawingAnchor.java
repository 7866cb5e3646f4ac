package com.quanelix.office.officex.xlsx.parse;

/**
 * Marker interface for drawing anchors.
 */
public interface XlsxDrawingAnchor {
	

}
