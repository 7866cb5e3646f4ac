/*
 * Loads a stylesheet from the child nodes of its root. Each section it recognizes fills its own
 * list, in document order: number formats, fonts, fills, borders, two kinds of xf records, cell
 * styles, differential formats and, from the colors section, recent and indexed colors. A section
 * that is absent leaves its list null, and a repeated section replaces the earlier list. Callers
 * can then look entries up by their position in each list.
 */
package com.quanelix.office.officex.xlsx.parse;

import java.awt.Color;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxStyleSheet {
	public ArrayList<XlsxNumFmt> numFmts;
	public ArrayList<XlsxFont> fonts;
	public ArrayList<XlsxFill> fills;
	public ArrayList<XlsxBorder> borders;
	public ArrayList<XlsxXf> cellStyleXfs;
	public ArrayList<XlsxXf> cellXfs;
	public ArrayList<CellStyle> cellStyles;
	public ArrayList<XlsxDxf> dxfs;
	
	public ArrayList<XlsxColor> colors;
	public ArrayList<Color> indexColors;
			
	/**
	 * Section names are matched by suffix, so prefixed and bare element names both match.
	 */
	public XlsxStyleSheet(NodeList children) {

		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			
			if (n.getNodeName().endsWith("numFmts")) {
				numFmts = new ArrayList<XlsxNumFmt>();
				
				// Every child node of the section is wrapped, with no node type filter, so each
				// list holds one entry per child node.
				for (int iNumFmts = 0; iNumFmts < n.getChildNodes().getLength(); iNumFmts++)
					numFmts.add(new XlsxNumFmt(n.getChildNodes().item(iNumFmts)));
				
			} else if (n.getNodeName().endsWith("fonts")) {
				fonts = new ArrayList<XlsxFont>();
				for (int iFonts = 0; iFonts < n.getChildNodes().getLength(); iFonts++)
					fonts.add(new XlsxFont(n.getChildNodes().item(iFonts)));
			} else if (n.getNodeName().endsWith("fills")) {
				fills = new ArrayList<XlsxFill>();
				// Fills alone check for a null item before wrapping; the other sections wrap every
				// item directly.
				for (int iFills = 0; iFills < n.getChildNodes().getLength(); iFills++)
					if(n.getChildNodes().item(iFills) != null)
						fills.add(new XlsxFill(n.getChildNodes().item(iFills)));
			} else if (n.getNodeName().endsWith("borders")) {
				borders = new ArrayList<XlsxBorder>();
				for (int iBorders = 0; iBorders < n.getChildNodes().getLength(); iBorders++)
					borders.add(new XlsxBorder(n.getChildNodes().item(iBorders)));
			} else if (n.getNodeName().endsWith("cellStyleXfs")) {
				// cellStyleXfs is tested before cellXfs; "cellStyleXfs" does not end with
				// "cellXfs", so each section goes to its own list.
				cellStyleXfs = new ArrayList<XlsxXf>();
				for (int iCellStyleXfs = 0; iCellStyleXfs < n.getChildNodes().getLength(); iCellStyleXfs++)
					cellStyleXfs.add(new XlsxXf(n.getChildNodes().item(iCellStyleXfs)));
			} else if (n.getNodeName().endsWith("cellXfs")) {
				cellXfs = new ArrayList<XlsxXf>();
				for (int iCellXfs = 0; iCellXfs < n.getChildNodes().getLength(); iCellXfs++)
					cellXfs.add(new XlsxXf(n.getChildNodes().item(iCellXfs)));
			} else if (n.getNodeName().endsWith("cellStyles")) {
				cellStyles = new ArrayList<CellStyle>();
				for (int iCellStyles = 0; iCellStyles < n.getChildNodes().getLength(); iCellStyles++)
					cellStyles.add(new CellStyle(n.getChildNodes().item(iCellStyles)));
			} else if (n.getNodeName().endsWith("dxfs")) {
				dxfs = new ArrayList<XlsxDxf>();
				for (int iDxfs = 0; iDxfs < n.getChildNodes().getLength(); iDxfs++)
					dxfs.add(new XlsxDxf(n.getChildNodes().item(iDxfs)));
			} else if (n.getNodeName().endsWith("colors")) {
				
				// check color scheme to see if it has mruColors
				for (int iColors = 0; iColors < n.getChildNodes().getLength(); iColors++) {
					// get mruColors node
					if (n.getChildNodes().item(iColors).getNodeName().endsWith("mruColors")) {
						// make an array of colors out of mruColor
						colors = new ArrayList<XlsxColor>();
						// Recent colors keep the order of the mruColors children, one XlsxColor
						// per child node.
						for(int iMRU = 0; iMRU < n.getChildNodes().item(iColors).getChildNodes().getLength(); iMRU++) {
							colors.add(new XlsxColor(n.getChildNodes().item(iColors).getChildNodes().item(iMRU)));
						}
					} else if (n.getChildNodes().item(iColors).getNodeName().endsWith("indexedColors")) {
						// make an array of colors out of indexedColor
						indexColors = new ArrayList<Color>();
						// The position in indexColors matches the child's position in
						// indexedColors, so a palette index can be used directly as a list index.
						for(int iIndexColors = 0; iIndexColors < n.getChildNodes().item(iColors).getChildNodes().getLength(); iIndexColors++) {
							XlsxColor clr = new XlsxColor(n.getChildNodes().item(iColors).getChildNodes().item(iIndexColors));
							// A child without an ARGB value still adds an entry, Color.BLACK, so
							// later entries keep their positions; if the third child lacks ARGB,
							// index 2 holds black.
							if (clr.argbColor != null) {
								indexColors.add(clr.argbColor.getJavaColor());
							} else {
								indexColors.add(Color.BLACK);
								
							}
						}
					}
				}
			}
		}
	}
}
