/*
 * Carries per-slide rendering state on top of OfficePageRenderInfo, namely the slide number, the
 * presentation and the slide's color map, and resolves scheme colors against the slide's theme.
 */
package com.quanelix.office.officex.pptx.render;

import Snow.SNBD_EXTSTREAM;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.OfficeRender;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.pptx.parse.PptxDocument;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;

import java.awt.Graphics2D;
import java.util.Hashtable;

public class PptxPageRenderInfo extends OfficePageRenderInfo {

    private int slideNum;
    private PptxDocument presentation;


    public PptxDocument getPresentation() {
        return presentation;
    }

    public int getSlideNum() {
        return slideNum;
    }

    public PptxPageRenderInfo(int pageNumber, OfficeRender render, Graphics2D graphics, SNBD_EXTSTREAM pdfCallback, boolean writingVector, Hashtable<String, byte[]> cachedImageData,
                              PptxDocument presentation, PptxSlide currentPage){
        super(render, graphics, pdfCallback, writingVector, cachedImageData);
        slideNum = pageNumber;
        this.presentation = presentation;
        // The map is copied so that changes made through this page info do not alter the slide's
        // own color map; a slide without one starts from an empty map.
        if(currentPage.colorMap != null){
            this.colorMap = new Hashtable<String, String>(currentPage.colorMap);
        } else {
            this.colorMap = new Hashtable<String, String>();
        }
    }

    /**
     * A scheme name is first remapped through the color map, then looked up in the theme; on a hit
     * the theme's entry is copied and given the input's color transforms before being returned.
     * Colors without a scheme name, or whose name the theme lacks, come back unchanged.
     */
    public Color getThemeColor(Color color){
        if(color.getSchemeName() != null){
            String schemeName = color.getSchemeName();
            if(colorMap != null && colorMap.containsKey(schemeName))
                schemeName = colorMap.get(schemeName);
            OfficeTheme currTheme = getTheme();
            if(currTheme.colorScheme.containsKey(schemeName)){
                Color themeColor = currTheme.colorScheme.get(schemeName).copy();
                themeColor.setColorTransforms(color.getColorTransforms());   // in case we had a single color with transforms on
                return themeColor;
            }
        }
        return color;
    }

    public OfficeTheme getTheme(){
        return presentation.getThemeForSlide(getSlideNum());
    }
}
