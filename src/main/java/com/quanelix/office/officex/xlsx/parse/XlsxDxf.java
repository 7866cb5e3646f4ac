/*
 * Builds a differential format from the child elements read through SnowReader, creating a font,
 * fill, alignment, border or number format part for each matching child name; any other child is
 * skipped, and any part without a child stays null.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

/**
 * Differential format. Format overrides applied to cells.
 * 
 */
public class XlsxDxf {

	public XlsxBorder border;
	
	public XlsxAlignment alignment;
	
	public XlsxFill fill;
	
	public XlsxNumFmt numFmt;
	
	public XlsxFontData font;
	
	public XlsxDxf(SnowReader sReader) {
		// When a child name repeats, the later element replaces the part built from the earlier
		// one.
		sReader.forEachChildElement((childName) -> {
			// determine which elements to read
			switch (childName) {
				case "font":
					this.font = new XlsxFontData(sReader);
					break;
				case "fill":
					this.fill = new XlsxFill(sReader);
					break;
				case "alignment":
					this.alignment = new XlsxAlignment(sReader);
					break;
				case "border":
					this.border = new XlsxBorder(sReader);
					break;
				case "numFmt":
					numFmt = new XlsxNumFmt(sReader);
					break;
				default:
					break;
			}
		});

	}
	
}
