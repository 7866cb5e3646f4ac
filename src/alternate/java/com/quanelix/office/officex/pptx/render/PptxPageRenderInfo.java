/*
 * Carries per-slide render state: the parsed presentation and a private copy of the slide's color
 * map. The theme is fetched from the document by page number on each call. getThemeColor uses that
 * theme and the color map to resolve scheme colors.
 */
package com.quanelix.office.officex.pptx.render;

import Snow.SNBD_EXTSTREAM;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.OfficeRender;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.pptx.parse.PptxDocument;
import com.quanelix.office.officex.pptx.parse.PptxTheme;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;

import java.awt.Graphics2D;
import java.util.Hashtable;

public class PptxPageRenderInfo extends OfficePageRenderInfo {

	private PptxDocument document;

	private Hashtable<String, String> colorMap;
	
	public PptxDocument getPresentation() {
		return document;
	}

	public PptxPageRenderInfo(int pageNum, OfficeRender render, Graphics2D g, SNBD_EXTSTREAM extractStream, boolean isWritingVector, Hashtable<String, byte[]> renderInfo, PptxDocument pptxFile, PptxSlide slide) {
		super(pageNum, render, g, extractStream, isWritingVector, renderInfo);
		document = pptxFile;
		
		// copy the slide's color map
		if(slide.colorMap != null)
			colorMap = new Hashtable<String, String>(slide.colorMap);
		else
			colorMap = new Hashtable<String, String>();
	}

	
	/**
	 * A scheme name is first translated through the color map, for example "tx1" to "dk1", and
	 * then looked up in the theme. A hit returns a copy of the theme color carrying the input's
	 * transforms. With no scheme name or no theme entry, the input itself is returned.
	 */
	public Color getThemeColor(Color c)
	{
		if(c.getSchemeName() != null){
			String colorName = c.getSchemeName();
			if(colorMap != null && colorMap.containsKey(colorName))
				colorName = colorMap.get(colorName);
			
			PptxTheme theme = getTheme();
			if(theme.colorScheme.containsKey(colorName))
			{
				Color clr =  theme.colorScheme.get(colorName).copy();
				clr.setColorTransforms(c.getColorTransforms());
				return clr;
			}
		}
		return c;
	}

	public PptxTheme getTheme() {
		return document.getThemeForSlide(getPageNum());
	}

}
