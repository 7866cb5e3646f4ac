package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.layout.Picture;
import com.quanelix.office.officex.pptx.parse.PptxDocument;
import com.quanelix.office.officex.pptx.parse.PptxTheme;
import com.quanelix.office.officex.pptx.parse.fills.BlipFill;
import com.quanelix.office.officex.pptx.parse.fills.Fill;
import com.quanelix.office.officex.pptx.parse.fills.GradientFill;
import com.quanelix.office.officex.pptx.parse.fills.PatternFill;
import com.quanelix.office.officex.pptx.parse.fills.SolidFill;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGraphicFrame;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGroupShape;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShape;
import com.quanelix.office.officex.pptx.parse.slides.PptxPicture;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.office.officex.pptx.parse.slides.SlideObject;

/**
 * Render a PPTX slide and prepare it for drawing
 *
 */
public class PptxSlideRender {
    PptxSlide slide;

    /**
     * Create the renderer used to draw background, pictures and shapes on a slide.
     * 
     * @param slide - the slide to render
     */
    public PptxSlideRender( PptxSlide slide) {
        this.slide = slide;
    }

    /** Draw the background and all slide objects */
    public void draw(PptxPageRenderInfo renderInfo) {
        // draw the background first
        drawBackground(renderInfo);
        
        // draw all of the shapes
        for (SlideObject so: slide.getObjects()) {
            // Objects are copied before drawing so renderers cannot change the slide's parsed
            // objects.
            SlideObject actualSo = so.copy();
            
            if (actualSo instanceof PptxShape) {
                PptxShape pptxShape = (PptxShape)actualSo;
                // Hidden shapes and hidden groups are skipped; pictures and graphic frames are
                // always drawn.
                if(!pptxShape.hidden)
                    new PptxShapeRender(pptxShape, slide).draw(renderInfo);
            }
            else if (actualSo instanceof PptxPicture) {
                new PptxPictureRender((PptxPicture)actualSo, slide).draw(renderInfo);
            }
            else if (actualSo instanceof PptxGraphicFrame) {
                new PptxGraphicFrameRender((PptxGraphicFrame)actualSo, slide).draw(renderInfo);
            }
            else if (actualSo instanceof PptxGroupShape)
            {
                PptxGroupShape groupShape = (PptxGroupShape)actualSo;
                if(groupShape.hidden)
                    continue;
                new PptxGroupShapeRender(groupShape, slide).draw(renderInfo);
            }
        } 
    }
    
    /**
     *  draw the background on the slide. First, use the slide background. If none, then use the slide 
     *  layout background. If none, then use the slide master background.
     */
    private void drawBackground(PptxPageRenderInfo renderInfo) {
        PptxDocument docPart = renderInfo.getPresentation();

        Fill fill = slide.getBgFill();
        // if the slide has a background fill
        if (fill != null) {
            // picture fill for background
            if (fill instanceof BlipFill && ((BlipFill)fill).getTileScale()==null) {
                // The page number indexes slideIds, whose id is then looked up in the presentation
                // relationships to find the slide part.
                int slideRelId = docPart.slideIds.get(renderInfo.getPageNum());                   
                OfficeRelData slideRel = docPart.presentationRels.get(slideRelId);           // slide part
                // Takes the text between the last "/" and ".xml": "slides/slide3.xml" gives
                // "slide3".
                String slideFileName = slideRel.target.substring(slideRel.target.lastIndexOf("/")+1, slideRel.target.lastIndexOf(".xml")); // slide file name without extension, e.g. slide3
                BlipFill blipFill = (BlipFill)fill;
                                    
                // This local slide shadows the field and is looked up by file name, so it can
                // differ from the slide being rendered.
                PptxSlide slide = docPart.getContentSlide(slideFileName);                    // slide content
                String layoutFileName = docPart.getLayoutName(slideFileName);                // slide layout name
                PptxSlide layoutSlide = docPart.getLayoutSlide(layoutFileName);              // layout slide content
                String masterFileName  = docPart.getMasterName(layoutFileName);              // slide master name
                PptxSlide masterSlide = docPart.getMasterSlide(masterFileName);              // slide master content
                
                // the fill gives blip to image vector, so find it
                OfficeRelData blipRel = null;
                // The embed id is resolved in the rels of the first level that has a picture
                // background: slide, then layout, then master.
                if (slide != null && slide.getBgFill() != null && slide.getBgFill() instanceof BlipFill) {
                    blipRel = docPart.slideRels.get(slideFileName).get(blipFill.embedId);
                }
                else if (layoutSlide!=null && layoutSlide.getBgFill()!= null && layoutSlide.getBgFill() instanceof BlipFill)
                    blipRel = docPart.slideLayoutRels.get(layoutFileName).get(blipFill.embedId);
                else if (masterSlide != null && masterSlide.getBgFill() != null && masterSlide.getBgFill() instanceof BlipFill)
                    blipRel = docPart.slideMasterRels.get(masterFileName).get(blipFill.embedId);
                
                // if the blip was found
                Picture picture = new Picture(docPart.slideSize.getX(), docPart.slideSize.getY(), new com.quanelix.office.officex.helper.Point(0,0), slideFileName.substring(5));
                if (blipRel != null) {
                    // extract the filename from the rel - everything to the right of the last slash
                    int position = blipRel.target.lastIndexOf('/')+1;
                    picture.setGraphicContentKey(blipRel.target.substring(position));    
                    picture.draw(renderInfo);
                }
            }
            // do we ever have to add support for tiling? 
            // resolve the solid color.
            else if( fill instanceof SolidFill ) 
            {
                SolidFill solidFill = (SolidFill)fill;
                // Defaults to white when the solid fill has no color.
                Color fillColor = new Color(java.awt.Color.white);

                if( solidFill.getColor()!=null )
                    fillColor = renderInfo.getThemeColor(solidFill.getColor());     
                Shape fillShape = new Rectangle(new com.quanelix.office.officex.helper.Point(0,0), docPart.slideSize.getX(), docPart.slideSize.getY(), fillColor );
                fillShape.draw(renderInfo);
            }
            else if( fill instanceof PatternFill) 
            {
                PatternFill patternFill = (PatternFill)fill;
                // for now, just average the foreground and background colors
                float r = 0;
                float g = 0;
                float b = 0;
                if( patternFill.foreground!=null ) {
                    Color first = renderInfo.getThemeColor(patternFill.foreground.copy());
                    if(patternFill.background!=null ) {
                        Color second = renderInfo.getThemeColor(patternFill.background.copy());
                        // Channels are averaged as floats and truncated when the Color is built:
                        // 100 and 201 give 150.5, drawn as 150.
                        r = (first.getRed() + second.getRed())/2.0f;
                        g = (first.getGreen() + second.getGreen())/2.0f; 
                        b =(first.getBlue() + second.getBlue())/2.0f;
                    }
                    // use only the foreground color
                    else {
                        r = first.getRed();
                        g = first.getGreen();
                        b = first.getBlue();
                    }

                }
                // if no foreground, use the background color
                else if(patternFill.background!=null )
                {
                    Color first = renderInfo.getThemeColor(patternFill.background.copy());
                    r = first.getRed();
                    g = first.getGreen();
                    b = first.getBlue();
                }
                // With neither foreground nor background set, the fill is black (0,0,0).
                Color fillColor = new Color((int)r, (int)g, (int)b );
                Shape fillShape = new Rectangle(new com.quanelix.office.officex.helper.Point(0,0), docPart.slideSize.getX(), docPart.slideSize.getY(), fillColor );
                fillShape.draw(renderInfo);
            }
            else if(fill instanceof GradientFill )
            {
                GradientFill gradFill = (GradientFill)fill;
                Color oldCol = new Color();
                // use the background reference color if any
                if( slide.getBgRefColor() != null )
                    oldCol = renderInfo.getThemeColor(slide.getBgRefColor());

                Color newColor = gradFill.averageColor(renderInfo, oldCol, slide);
                Shape fillShape = new Rectangle(new com.quanelix.office.officex.helper.Point(0,0), docPart.slideSize.getX(), docPart.slideSize.getY(), newColor );
                fillShape.draw(renderInfo);
            }
        }
        // if there's no background fill, check for a background shape style
        else if (slide.getBgRefIndex() != null && slide.getBgRefIndex()>0) {
            PptxTheme themePart = renderInfo.getTheme();
            //
            // put the fill from the background fill style list in the empty fill of the shape.
            //
            if ( slide.getBgRefIndex() > 1000) {
                // get the correct background style for the fill from the theme (>1000 means indices start at 1001)
                Fill slideFill = themePart.backgroundFillStyleList.get(slide.getBgRefIndex()-1001);
                // if the fill is an untiled picture fill
                if (slideFill instanceof BlipFill && ((BlipFill)slideFill).getTileScale()==null) {
                    // get the relationship to the image
                    BlipFill blipFill = (BlipFill)slideFill;
                    String themeFileName = themePart.fileName;
                    // Throws NullPointerException when the theme file has no relationships.
                    OfficeRelData slideRel = docPart.themeRels.get( themeFileName).get(blipFill.embedId);
                    
                    if( slideRel != null )
                    {
                        // get just the filename, not including path
                        int position = slideRel.target.lastIndexOf('/') + 1;
                        String imageFileName = slideRel.target.substring(position); // to the right of the slash

                        Picture slidePicture = new Picture(docPart.slideSize.getX(), docPart.slideSize.getY(), new com.quanelix.office.officex.helper.Point(0,0), imageFileName);
                        slidePicture.draw( renderInfo);
                    }
                }
                // if the fill is a solid fill, draw it
                else if( slideFill instanceof SolidFill )
                {
                    // The solid color comes only from the slide's background reference color; the
                    // theme fill's own color is not used, and without a reference the empty Color
                    // is drawn.
                    Color fillColor = new Color();
                    if( slide.getBgRefColor() != null )
                        fillColor = renderInfo.getThemeColor(slide.getBgRefColor());
                    Shape fillShape = new Rectangle(new com.quanelix.office.officex.helper.Point(0,0), docPart.slideSize.getX(), docPart.slideSize.getY(),fillColor );
                    fillShape.draw(renderInfo);
                }
                else if( slideFill instanceof GradientFill )
                {
                    GradientFill gradFill = (GradientFill)slideFill;
                    Color oldCol = new Color();
                    if( slide.getBgRefColor() != null )
                        oldCol = renderInfo.getThemeColor(slide.getBgRefColor());
                    Color newColor = gradFill.averageColor(renderInfo, oldCol, slide );
                    Shape fillShape = new Rectangle(new com.quanelix.office.officex.helper.Point(0,0), docPart.slideSize.getX(), docPart.slideSize.getY(),newColor );
                    fillShape.draw(renderInfo);
                } 
            }
        }
    }
}
