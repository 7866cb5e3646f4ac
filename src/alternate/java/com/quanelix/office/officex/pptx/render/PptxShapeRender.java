package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.VMLParser;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.drawing.render.shapes.CustomShape;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Picture;
import com.quanelix.office.officex.pptx.parse.PptxTheme;
import com.quanelix.office.officex.pptx.parse.fills.GradientFill;
import com.quanelix.office.officex.pptx.parse.fills.SolidFill;
import com.quanelix.office.officex.pptx.parse.shapes.LineProperties;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShape;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShapeProperties;
import com.quanelix.office.officex.pptx.parse.shapes.ShapeStyle;
import com.quanelix.office.officex.pptx.parse.shapes.Transform;
import com.quanelix.office.officex.pptx.parse.shapes.geometry.CustomGeometry;
import com.quanelix.office.officex.pptx.parse.shapes.geometry.PresetGeometry;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.office.officex.pptx.parse.text.ParagraphProperties;

import java.util.ArrayList;

/**
 *  one single PPTX shape, composed of a geometry and a text body.
 *
 */
public class PptxShapeRender extends PptxSlideObjectRender {
    /**
     * The parsed shape being drawn; buildShape works on a copy of its properties so theme
     * resolution does not change this object.
     */
    private PptxShape shape;
    private PptxSlide slide;

    public PptxShapeRender(PptxShape shape, PptxSlide slide) {
        this.shape = shape;
        this.slide = slide;
    }

    /** draw the shape and any text it contains */
    @Override
    public void draw( OfficePageRenderInfo renderInfo) {
        // The cast assumes the caller always passes PPTX render info; any other
        // OfficePageRenderInfo throws ClassCastException here.
        PptxPageRenderInfo pptxRenderInfo = (PptxPageRenderInfo) renderInfo;
        // a shape with a source image draws that image at the shape's transform first
        	if(shape.sourcePath != null) {
        		Transform transform = shape.shapeProps.getTransform();
				// The picture is sized from the transform extents and placed at a copy of the
				// offset, so later moves of the picture cannot shift the shape's transform.
				Picture pic = new Picture(transform.extents.getX(), transform.extents.getY(), transform.offset.copy(), "");
				pic.setGraphicContentKey(this.shape.sourcePath);
				pic.draw(pptxRenderInfo);
			}
        // The text body is attached after the source image is drawn, so text and geometry appear
        // over the image.
        Shape vmlShape = buildShape(pptxRenderInfo);
        if (shape.textBody != null) {
          TextBodyRender textBodyRender = new TextBodyRender(shape, pptxRenderInfo, textStyles(pptxRenderInfo), slide);
          // Text is moved to the built shape's position, which buildShape sets to the offset or to
          // (0,0) when no offset is known.
          textBodyRender.move(vmlShape.getPosition());
          vmlShape.addContainer(textBodyRender);
        }
        vmlShape.draw(pptxRenderInfo);
    }

    /**
     * Get the appropriate text styles to use from the given slide.
     *
     * @return An array of style definitions (one for each indent level) to use
     */
    private ArrayList<ParagraphProperties> textStyles( PptxPageRenderInfo renderInfo) {
        // A shape with no name gives an empty name, so only the placeholder type decides.
        String shapeName = nameWithoutNumber();
        String phType = "";
        if (shape.getPlaceholder() != null && shape.getPlaceholder().type != null)
             phType = shape.getPlaceholder().type;
        //
        // handle title shapes, which have fixed names (hopefully)
        //
        if (shapeName.contains("Title") || (phType.length()>0 && phType.equals("title"))) {
            // A name containing "Title" wins over the placeholder type, so a non-title placeholder
            // named e.g. "Subtitle 2" still gets the title style.
            return slide.titleStyle;
        }
        //
        // handle footer, header or slide number or date.
        //
        else if (shapeName.contains("Footer") || shapeName.contains("Header") ||
                 (phType.length()>0 && (phType.equals("ftr") || phType.equals("hdr") || phType.equals("sldNum") || phType.equals("dt"))) ) {
            return slide.otherStyle;
        }
        //
        // handle all other (or any)
        //
        else {
            // Any placeholder that is not title, footer, header, slide number or date falls back
            // to the body style, as do unplaced shapes whose name contains "body" in any case.
            if (shape.getPlaceholder() != null || shapeName.toLowerCase().contains("body"))
                return slide.bodyStyle;
            else
                return slide.otherStyle;
        }
    }


    /** create a shape to be rendered */
    public Shape buildShape( PptxPageRenderInfo renderInfo) {
        // Stays empty when the shape has no name, which is then passed to VMLParser for non-custom
        // geometry.
        String shapeName = new String();

        // strip the digits from a name to allow ShapeFromName to work
        // FIXME: some shapes have names like "curve 23" or "arc 8", so they will lose 
        // their shape data and incorrectly render as boxes.
        if (shape.name != null) {
            //For shapes except freeform, the name contains extra characters
            //freeform has a CustomGeometry with size, and shouldn't be replaced by patstrom shapes
            if( shape.shapeProps.getGeometry() instanceof PresetGeometry)
            {
                // Preset geometry supplies its own name, so digits in the shape name cannot
                // corrupt the lookup.
                PresetGeometry presetGeom = (PresetGeometry)shape.shapeProps.getGeometry();
                shapeName = presetGeom.name;
            }
            else
            {
                // Removes every digit anywhere in the name, not only a trailing number: "Shape
                // 2b3" becomes "Shape b".
                for (int ii=0; ii<shape.name.length(); ii++)
                    if (Character.isDigit(shape.name.charAt(ii)) == false)
                        shapeName += shape.name.charAt(ii);
            }
            // Trim removes the space left where the number was: "Oval 4" becomes "Oval".
            shapeName = shapeName.trim(); // remove space between shape name and digit
        }
        // create a new shape properties object which uses any defaults if not in pptx shape
        PptxShapeProperties shapeProps = shape.shapeProps.copy(); 
        // if the new properties have an empty shadow, see if we can get one from the theme
        // FIXME: implement this

        // if the outline fill has a gradient, average it out
        if (shapeProps.getOutline() != null && shapeProps.getOutline().fill != null )
        {
            //
            // gradient?
            //
            if( shapeProps.getOutline().fill instanceof GradientFill)
            {
                // The fill is copied before averaging, so the parsed gradient is never changed;
                // the empty Color is the reference color for the average.
                GradientFill gradFill = (GradientFill)shapeProps.getOutline().fill.copy();
                Color oldColor = new Color();
                Color newColor = gradFill.averageColor(renderInfo, oldColor, slide);
                shapeProps.getOutline().fill = new SolidFill(newColor);
            }
            //convert the color scheme as well
            else if( shapeProps.getOutline().fill instanceof SolidFill)
            {
                SolidFill solidFill = (SolidFill)shapeProps.getOutline().fill.copy();
                // Resolves a scheme color against the theme; unlike the fill branch below, the
                // color is not copied before the call.
                Color newColor = renderInfo.getThemeColor( solidFill.getColor() );
                solidFill.setColor(newColor);
                shapeProps.getOutline().fill = solidFill;
            }
        }

        // if the fill has a gradient, average it out
        if (shapeProps.getFill() != null)
        {
            if( shapeProps.getFill() instanceof GradientFill)
            {
                // Gradients are reduced to one solid color, since only a single fill color reaches
                // the drawn shape.
                GradientFill gradFill = (GradientFill)shapeProps.getFill().copy();
                Color oldColor = new Color();
                Color newColor = gradFill.averageColor(renderInfo, oldColor, slide);
                shapeProps.setFill(new SolidFill(newColor));
            }
            //convert the color scheme as well
            else if( shapeProps.getFill() instanceof SolidFill)
            {
                SolidFill solidFill = (SolidFill)shapeProps.getFill().copy();
                Color newColor = renderInfo.getThemeColor( solidFill.getColor().copy() );
                solidFill.setColor(newColor);
                shapeProps.setFill(solidFill);
            }
        }
        //
        // if there's a shape style, take those parameters
        //
        if (shape.getStyle() != null) {
            // Style references only fill in an outline or fill that the shape did not set itself;
            // explicit properties always win.
            PptxTheme themePart = renderInfo.getTheme();
            ShapeStyle shapeStyle = shape.getStyle();

            // if line isn't defined
            if ( shapeProps.getOutline() == null ) {
                // if the line has a style index
                if (shapeStyle.getLnRefIndex() != null && shapeStyle.getLnRefIndex()>0 && themePart.lineStyleList.size() >= shapeStyle.getLnRefIndex()) {
                    // get the correct style for the line from the theme - arrays are +/- 1
                    LineProperties themeLine = (themePart.lineStyleList.get(shapeStyle.getLnRefIndex()-1)).copy();

                    // from the style colors, if the fill is solid
                    if (themeLine.fill instanceof SolidFill ) {
                        SolidFill solidFill = (SolidFill)themeLine.fill.copy();
                        // if this color is the scheme color, check for the style color ref
                        if (solidFill.getColor().getSchemeName() != null ) {
                            // "phClr" is the placeholder color replaced by the style's reference
                            // color; without a reference color it is resolved through the theme
                            // like any other scheme color.
                            if (solidFill.getColor().getSchemeName().equals("phClr") && shapeStyle.getLnRefColor() != null) {
                                Color shapeStyleColor = shapeStyle.getLnRefColor();
                                Color newColor = renderInfo.getThemeColor( shapeStyleColor );
                                solidFill.setColor(newColor);
                            }
                            // otherwise just convert the color
                            else {
                                solidFill.setColor(renderInfo.getThemeColor( solidFill.getColor())); 
                            }
                        }
                        // Fills whose color has no scheme name are kept as they are, without theme
                        // conversion.
                        themeLine.fill = solidFill; 
                    }
                    // if this line is a gradient, average it out
                    else if( themeLine.fill instanceof GradientFill)
                    {
                        GradientFill gradFill = (GradientFill)themeLine.fill.copy();

                        // An empty Color is used as reference when the style gives no line
                        // reference color.
                        Color referenceColor = new Color();
                        if (shapeStyle.getLnRefColor() != null) referenceColor = renderInfo.getThemeColor(shapeStyle.getLnRefColor());

                        Color newColor = gradFill.averageColor(renderInfo, referenceColor, slide);
                        themeLine.fill = new SolidFill(newColor);
                    }
                    shapeProps.setOutline( themeLine );
                }
            }

            // if no fill, use style ref
            if ( shapeProps.getFill() == null ) {
                //if the fill has a style index
                if (shapeStyle.getFillRefIndex() != null && shapeStyle.getFillRefIndex()>0 && (shapeStyle.getFillRefIndex() > 1000 ? themePart.backgroundFillStyleList.size() >= shapeStyle.getFillRefIndex() - 1000 : themePart.fillStyleList.size() >= shapeStyle.getFillRefIndex())) {
                    // Indices above 1000 select the background fill list, counted from 1001: 1001
                    // is element 0, 1002 element 1. The size guard above checks the list the
                    // index selects from.
                    if ( shapeStyle.getFillRefIndex() > 1000 ) {
                        // get the correct style for the fill from the theme (1001 based instead of 1 based) - arrays are +/- 1
                        shapeProps.setFill( (themePart.backgroundFillStyleList.get(shapeStyle.getFillRefIndex()-1001)).copy() );
                    } else {
                        // get the correct style for the fill from the theme - arrays are +/- 1
                        shapeProps.setFill( (themePart.fillStyleList.get(shapeStyle.getFillRefIndex()-1)).copy() );
                    }

                    // from the style colors, if the fill is solid
                    if ( shapeProps.getFill() instanceof SolidFill ) {
                        SolidFill solidFill = (SolidFill)shapeProps.getFill().copy();
                        // if this color is the scheme color, check for the style color ref
                        if (solidFill.getColor().getSchemeName() != null ) {
                            if (solidFill.getColor().getSchemeName().equals("phClr") && shapeStyle.getFillRefColor() != null) {
                                Color shapeStyleColor = shapeStyle.getFillRefColor();
                                Color newColor = renderInfo.getThemeColor( shapeStyleColor );
                                solidFill.setColor(newColor);
                            }
                            // otherwise just convert the color
                            else
                                solidFill.setColor(renderInfo.getThemeColor(solidFill.getColor()));
                        }
                        shapeProps.setFill(solidFill);
                    }
                    // if this fill is a gradient, average it out
                    else if( shapeProps.getFill() instanceof GradientFill)
                    {
                        GradientFill gradFill = (GradientFill)shapeProps.getFill().copy();

                        Color referenceColor = new Color();
                        if (shapeStyle.getFillRefColor() != null) referenceColor = renderInfo.getThemeColor(shapeStyle.getFillRefColor());

                        Color newColor = gradFill.averageColor(renderInfo, referenceColor, slide);
                        shapeProps.setFill(new SolidFill(newColor));
                    }
                }
            }
        }
        //if there is not Geometry object, just drop the fill and outline so nothing will be drawn
        if( shapeProps.getGeometry()==null )
        {
            // Without geometry nothing is drawn, so fill and outline are dropped instead of being
            // drawn as a default box.
            shapeProps.setFill(null);
            shapeProps.setOutline(null);
        }

        // create the properties from any overridden defaults
        ShapeProperties shapeVmlProps = new ShapeProperties(shapeProps);
        //
        // convert the colors
        //
        if( shapeVmlProps.fillColor!= null)
            shapeVmlProps.fillColor = shapeVmlProps.fillColor.getDisplayColor(renderInfo, slide);
        // Display colors are resolved after ShapeProperties is built, so colors inherited from the
        // theme are converted too.
        if( shapeVmlProps.strokeColor!=null)
            shapeVmlProps.strokeColor = shapeVmlProps.strokeColor.getDisplayColor(renderInfo, slide);
        //
        // build the shape
        //
        Shape newShape = null;
        // Custom geometry carries its own path, so the name lookup is used only for preset or
        // missing geometry.
        if( shapeProps.getGeometry() instanceof CustomGeometry )
        {
             newShape = new CustomShape(shapeVmlProps, (CustomGeometry) shapeProps.getGeometry());
        }
        else
            newShape = VMLParser.getShapeFromName(shapeName, shapeVmlProps);


        //set the position
        if(shapeVmlProps.xOffset==null)
            shapeVmlProps.xOffset = 0.0f;
        if(shapeVmlProps.yOffset==null)
            shapeVmlProps.yOffset = 0.0f;
        // Offsets default to 0 so the position is never built from a null offset.
        newShape.setPosition(new com.quanelix.office.officex.helper.Point(shapeVmlProps.xOffset, shapeVmlProps.yOffset));

        return newShape;
    }

    /** remove the added shape number on the default shape names.
     * e.g. change "TextBox 3" to "TextBox"
     *  FIXME: USE placeholders instead? That might work better. */
     public String nameWithoutNumber() {
         String shapeName = new String();
         if (shape.name == null)
             return shapeName;
         // If the name is all digits, the loop below never breaks and lastLetter stays the full
         // length, so the digits are kept.
         int lastLetter = shape.name.length();
         for (int ii=shape.name.length()-1; ii>=0; ii--)
             if (Character.isDigit(shape.name.charAt(ii)) == false) {
             // Only the trailing run of digits is removed: "TextBox 3" becomes "TextBox", but "3D
             // Box" is unchanged.
             lastLetter = ii + 1;
             break;
         }
         // copy the symbolic name and trim it
         shapeName = shape.name.substring(0,lastLetter).trim();
         return shapeName;
    }

    /** get the offset of the text box within the shape bounds */
    public Point textBodyOffset() {
        // Throws NullPointerException if the shape has no text body or either inset is null.
        return new Point (shape.textBody.properties.leftInset.floatValue(), shape.textBody.properties.topInset.floatValue());
    }
}
