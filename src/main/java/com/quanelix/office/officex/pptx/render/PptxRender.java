/*
 * Renders PPTX presentations, building each slide on first request and keeping it in a cache array
 * indexed by slide number. Building a slide also gathers the image keys it needs: the background
 * image first, whether set on the slide or taken from a theme style, then the pictures and shape
 * sources found by walking objects, group children and diagram drawings. Resolution and bits per
 * pixel are taken from the document once, at construction.
 */
package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficeRender;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.drawing.parse.fills.BlipFill;
import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.pptx.parse.PptxDocument;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGraphicFrame;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGroupShape;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShape;
import com.quanelix.office.officex.pptx.parse.slides.PptxPicture;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.office.officex.pptx.parse.slides.SlideObject;

import java.util.ArrayList;

/**
 * This is the renderer object for pptx presentations.
 *
 */
public class PptxRender extends OfficeRender{
    public PptxDocument presentation;
    /**
     * One entry per slide, null until that slide is first built; sized from the slide count at
     * construction.
     */
    private PptxSlide[] slideCache;

    public PptxDocument getPresentation() {
        return presentation;
    }

    @Override
    public int getNumberOfPages() {
        return presentation.slideCount();
    }

    public PptxRender(PptxDocument presentation){
        this.presentation = presentation;
        setResolution(this.presentation.resolution);
        setBitsPerPixel(this.presentation.bitsPerPixel);
        slideCache = new PptxSlide[this.presentation.slideCount()];
    }

    @Override
    public void renderDocument(){

    }

    @Override
    public OfficeTheme getTheme(int pageNum) {
        return presentation.getThemeForSlide(pageNum);
    }

    /**
     * slidenum is a zero-based index into the cache and must be below the slide count; a built
     * slide is reused, so later calls get the same object with the same image keys.
     */
    public PptxSlide getSlide(int slidenum){
        if(slideCache[slidenum] == null)
            slideCache[slidenum] = buildSlide(slidenum);
        return slideCache[slidenum];
    }

    public PptxSlide buildSlide(int slidenum){
        PptxSlide currentPage = presentation.createSlide(slidenum);
        // Keys are kept in first-seen order, with duplicates dropped by a contains check before
        // each add.
        ArrayList<String> imgFileNames = new ArrayList<String>();
        addBackgroundImageKeys(currentPage, slidenum, imgFileNames);
        collectImageKeys(currentPage.getObjects(), imgFileNames);
        currentPage.imageKeys = imgFileNames;
        return currentPage;
    }

    private void addBackgroundImageKeys(PptxSlide currentSlide, int slideNum, ArrayList<String> imgFileNames){
        Fill bgFill = null;
        String imageFileKey = null;
        if (currentSlide.bgFill != null && currentSlide.bgFill instanceof BlipFill){
            BlipFill bpFill = (BlipFill)currentSlide.bgFill;
            if (bpFill.embedTarget != null) {
                // Only the text after the last slash is kept; with no slash lastIndexOf gives -1
                // and the whole target is used.
                imageFileKey = bpFill.embedTarget.substring(bpFill.embedTarget.lastIndexOf('/') + 1);
                if (!imgFileNames.contains(imageFileKey))
                    imgFileNames.add(imageFileKey);
            }
        }
        else if (currentSlide.getBgRefIndex() != null && currentSlide.getBgRefIndex() % 1000 != 0){
            // indexes above 1000 refer to the theme's background fill styles, others to its fill styles
            OfficeTheme currTheme = presentation.getThemeForSlide(slideNum);
            // Multiples of 1000 were excluded above. For example 1003 gives
            // backgroundFillStyleList index 2 and 2 gives fillStyleList index 1; an index past the
            // end of the list leaves no background image.
            if(currentSlide.getBgRefIndex() > 1000){
                int themeIdx = currentSlide.getBgRefIndex() - 1001;
                if(currTheme.backgroundFillStyleList.size() > themeIdx)
                    bgFill = currTheme.backgroundFillStyleList.get(themeIdx);
            } else {
                int themeIdx = currentSlide.getBgRefIndex() - 1;
                if(currTheme.fillStyleList.size() > themeIdx)
                    bgFill = currTheme.fillStyleList.get(themeIdx);
            }
            if(bgFill != null && bgFill instanceof BlipFill && ((BlipFill)bgFill).embedTarget != null){
                BlipFill bpFill = (BlipFill)bgFill;
                imageFileKey = bpFill.embedTarget.substring(bpFill.embedTarget.lastIndexOf('/') + 1);
                if (!imgFileNames.contains(imageFileKey))
                    imgFileNames.add(imageFileKey);
            }
        }
    }

    private void collectImageKeys(ArrayList<SlideObject> objs, ArrayList<String> imgFileNames){
        for(SlideObject obj : objs){
            // Pictures add their embed target as stored, and shapes their source path, without
            // trimming any path prefix.
            if(obj instanceof PptxPicture && ((PptxPicture)obj).embedTarget != null){
                if(!imgFileNames.contains(((PptxPicture) obj).embedTarget))
                    imgFileNames.add(((PptxPicture) obj).embedTarget);
            }
            else if(obj instanceof PptxShape && ((PptxShape)obj).sourcePath != null){
                    if(!imgFileNames.contains(((PptxShape) obj).sourcePath))
                        imgFileNames.add(((PptxShape) obj).sourcePath);
            }
            else if(obj instanceof PptxGroupShape){
                collectImageKeys(((PptxGroupShape)obj).getObjects(), imgFileNames);
            } else if(obj instanceof PptxGraphicFrame){
                PptxGraphicFrame graphicFrame = (PptxGraphicFrame)obj;
                // Diagram drawings are fetched from the presentation so that images inside diagram
                // shapes are also listed for the slide.
                if(graphicFrame.diagramDrawingName != null){
                  PptxGroupShape diagram = presentation.getDiagram(graphicFrame.diagramDrawingName);
                  collectImageKeys(diagram.getObjects(), imgFileNames);
                }
            }

        }
    }
}
