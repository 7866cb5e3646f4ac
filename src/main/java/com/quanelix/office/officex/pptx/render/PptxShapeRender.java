package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.drawing.parse.VMLParser;
import com.quanelix.office.officex.drawing.parse.fills.GradientFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.shapes.CustomGeometry;
import com.quanelix.office.officex.drawing.parse.shapes.LineProperties;
import com.quanelix.office.officex.drawing.parse.shapes.PresetGeometry;
import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.drawing.parse.shapes.ShapeStyleData;
import com.quanelix.office.officex.drawing.parse.shapes.Transform;
import com.quanelix.office.officex.drawing.parse.text.ParagraphPropertiesData;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.drawing.render.shapes.CustomShape;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Picture;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShape;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;

import java.util.ArrayList;

/**
 * Renderer for pptx shapes
 * Extends PptxSlideObjectRender
 */
public class PptxShapeRender extends PptxSlideObjectRender
{
	private PptxShape shape; 
	private PptxSlide slide;
	
	/**
	 * Constructor
	 * @param shape shape to render
	 * @param slide pptx slide page the shape resides on
	 */
	public PptxShapeRender(PptxShape shape, PptxSlide slide)
	{
		this.shape = shape;
		this.slide = slide;
	}

	@Override
	/**
	 * Draw the pptx shape onto the render info
	 * @param info pptx renderinfo
	 * @throws InterruptedException
	 */
	public void draw(OfficePageRenderInfo info) throws InterruptedException
	{
		PptxPageRenderInfo pptxinfo = (PptxPageRenderInfo)info;
		
		// An embedded graphic is drawn first, and the geometry and text are then drawn over it as
		// well.
		if(shape.sourcePath != null) //embedded graphic
		{
			Transform trans = shape.shapeProps.transform;
			Picture p = new Picture(trans.extents.getX(), trans.extents.getY(), trans.offset.copy(), "");
			String newpath = shape.sourcePath;
			
			// Keeps only the last path segment as the graphic key. A slash at index 0 is left in
			// place because of the strict greater-than test.
			if(newpath.lastIndexOf('/') > 0) // get last part of rId path.
				newpath = newpath.substring(newpath.lastIndexOf('/') +1);
			p.setGraphicContentKey(newpath);
			p.draw(pptxinfo);
		}
		
		Shape s = buildShape(pptxinfo);//render shape
		
		if(shape.textBody != null) //render text
		{
			PptxTextBodyRender render = new PptxTextBodyRender(shape, pptxinfo, resolveTextStyles(pptxinfo), slide);
			
			// Text is positioned at the shape's offset and then added to the shape, so it draws
			// together with the shape.
			render.move(s.getPosition());
			
			s.addContainer(render);
		}
		s.draw(pptxinfo);//add text to shape and draw
	}
	
	/**
	 * Resolve required text styles
	 * @param info pptx render info
	 * @return list of paragraph properties.
	 */
	private ArrayList<ParagraphPropertiesData> resolveTextStyles(PptxPageRenderInfo info)
	{
		String shapeName = this.nameWithoutNumber();
		
		String phType = "";
		if(shape.getPlaceholder() != null)
			if(shape.getPlaceholder().type != null)
				phType = shape.getPlaceholder().type;
		
		// Name-based matches take precedence over the placeholder type. A shape named "Title 1"
		// gets title style even without a placeholder.
		if(shapeName.contains("Title") || (phType.length() > 0 && phType.equals("title")))
			return slide.titleStyle;
		
		if(shapeName.contains("Footer") || shapeName.contains("Header") ||
				(phType.length() > 0 && (phType.equals("ftr") || phType.equals("hdr") || phType.equals("sldNum") || phType.equals("dt"))))
			return slide.otherStyle; //special types for ftr/hdr placeholders.
		
		// Any remaining placeholder type, including one with no type, uses body style.
		if(shape.getPlaceholder() != null || shapeName.toLowerCase().contains("body"))
			return slide.bodyStyle;
		
		return slide.otherStyle;
	}
	
	/**
	 * Create shape based on shape properties
	 * @param info pptx render information
	 * @return A render shape
	 * @throws InterruptedException
	 */
	public Shape buildShape(PptxPageRenderInfo info) throws InterruptedException
	{
		String shapeType = new String();
		if(shape.name != null) //if shape has name
		{
			// Preset geometry takes its type from the preset name. Otherwise every digit is
			// stripped from anywhere in the shape name, so "Oval 3" becomes "Oval".
			if(shape.shapeProps.getGeometry() instanceof PresetGeometry) //if preset
				shapeType = ((PresetGeometry)shape.shapeProps.getGeometry()).name; //get type
			else
				//else custom		
				for(int x = 0; x < shape.name.length(); x++)
				{
					if(!Character.isDigit(shape.name.charAt(x))) //allows shapes with 'number in name' to render
						shapeType =(shapeType + shape.name.charAt(x));
				}
			shapeType = shapeType.trim();
		}
		
		// All colour resolution works on this copy, so the parsed shape properties stay unchanged
		// for later draws.
		ShapePropertiesData aliasProps = shape.shapeProps.copy();
		
		// resolve any 'fancy' color types.
		if(aliasProps.getOutline() != null)
			if(aliasProps.getOutline().fill != null)
			{
				if(aliasProps.getOutline().fill instanceof GradientFill)//populate average color.
				{
					GradientFill gFill = (GradientFill) aliasProps.getOutline().fill.copy();
					aliasProps.getOutline().fill = new SolidFill(gFill.averageColor(info, new Color(), slide));
				}
				else if(aliasProps.getOutline().fill instanceof SolidFill)//populate color.
				{
					SolidFill sFill = (SolidFill) aliasProps.getOutline().fill.copy();
					sFill.setColor(info.getThemeColor(sFill.getColor()));
					aliasProps.getOutline().fill = sFill;

				}
			}
		
		if(aliasProps.getFill() != null)
		{
			if(aliasProps.getFill() instanceof GradientFill)//populate average color.
			{
				GradientFill gFill = (GradientFill) aliasProps.getFill().copy();
				aliasProps.setFill(new SolidFill(gFill.averageColor(info, new Color(), slide)));
			}
			else if(aliasProps.getFill() instanceof SolidFill)//populate color.
			{
				SolidFill sFill = (SolidFill) aliasProps.getFill().copy();
				sFill.setColor(info.getThemeColor(sFill.getColor().copy()));
				aliasProps.setFill(sFill);
			}
			
		}
		
		if(shape.getStyle() != null) //overwrite shape properties with any theme based properties.
		{
			OfficeTheme theme = info.getTheme();
			ShapeStyleData style = shape.getStyle();
			
			if(aliasProps.getOutline() == null && style.getLnRefIndex() != null && style.getLnRefIndex().intValue() > 0)// if no outline & idx
			{
				// The theme index is 1-based; 0 and negatives are filtered out above, and an index
				// beyond the list leaves the shape without an outline.
				if(theme.lineStyleList.size() >= style.getLnRefIndex().intValue())
				{
					LineProperties lProp = theme.lineStyleList.get(style.getLnRefIndex().intValue() -1).copy();
					if(lProp.fill instanceof SolidFill)
					{
						SolidFill sFill = (SolidFill) lProp.fill.copy();
						if(sFill.getColor().getSchemeName() != null)//resolve scheme name if provided
						{
							// "phClr" is a placeholder that takes its colour from the style
							// reference. Without a reference colour it falls back to a plain theme
							// lookup of the scheme name.
							if(sFill.getColor().getSchemeName().equals("phClr") && style.getLnRefColor() != null)
								sFill.setColor(info.getThemeColor(style.getLnRefColor()));
							else
								sFill.setColor(info.getThemeColor(sFill.getColor())); //sFill.getColor() should return a scheme name i.e. 'accent1'
						}
						lProp.fill = sFill;
					}
					else if(lProp.fill instanceof GradientFill)
					{
						GradientFill gFill = (GradientFill) lProp.fill.copy();
						Color c = new Color();
						// Without a reference colour the gradient average starts from a default
						// Color, not from a theme colour.
						if(style.getLnRefColor() != null)
							c = info.getThemeColor(style.getLnRefColor());
						
						lProp.fill = new SolidFill(gFill.averageColor(info, c, slide));
					}
					aliasProps.setOutline(lProp);
				}
			}
			
			if(aliasProps.getFill() == null && style.getFillRefIndex() != null && style.getFillRefIndex().intValue() > 0)
			{
				if(style.getFillRefIndex().intValue() > 1000 ? theme.backgroundFillStyleList.size() >= style.getFillRefIndex().intValue() - 1000 : theme.fillStyleList.size() >= style.getFillRefIndex().intValue())
				{
					// Fill indices above 1000 select from the theme's background fill list, so
					// 1001 maps to backgroundFillStyleList[0]. The size check above tests the list
					// that the index selects from.
					if(style.getFillRefIndex().intValue() > 1000)
						aliasProps.setFill(theme.backgroundFillStyleList.get(style.getFillRefIndex().intValue() -1001).copy());
					else
						aliasProps.setFill(theme.fillStyleList.get(style.getFillRefIndex().intValue() -1).copy());
					
					if(aliasProps.getFill() instanceof SolidFill) //populate color
					{
						SolidFill sFill = (SolidFill) aliasProps.getFill().copy();
						if(sFill.getColor().getSchemeName() != null)//resolve scheme name if provided
						{
							if(sFill.getColor().getSchemeName().equals("phClr") && style.getFillRefColor() != null)
								sFill.setColor(info.getThemeColor(style.getFillRefColor()));
							else
								sFill.setColor(info.getThemeColor(sFill.getColor()));
						}
						
						aliasProps.setFill(sFill);
					}
					else if(aliasProps.getFill() instanceof GradientFill)
					{
						GradientFill gFill = (GradientFill) aliasProps.getFill().copy();
						Color c = new Color();
						if(style.getFillRefColor() != null)
							c = info.getThemeColor(style.getFillRefColor());
						
						aliasProps.setFill(new SolidFill(gFill.averageColor(info, c, slide)));
					}
				}
			}
		}
			
		// A shape with no geometry draws neither fill nor outline, even when the theme supplied
		// them above.
		if(aliasProps.getGeometry() == null)
		{
			aliasProps.setFill(null);
			aliasProps.setOutline(null);
		}
		
		ShapeProperties props = new ShapeProperties(aliasProps); //add properties to rendering shape
		
		if(props.fillColor != null)
			props.fillColor = props.fillColor.getDisplayColor(info, slide);
		
		if(props.strokeColor != null)
			props.strokeColor = props.strokeColor.getDisplayColor(info, slide);
		
		Shape rShape = null;
		
		if(aliasProps.getGeometry() instanceof CustomGeometry) //custom geometry
			rShape = new CustomShape(props, (CustomGeometry)aliasProps.getGeometry());
		else
			rShape = VMLParser.getShapeFromName(shapeType, props);
		
		// Missing offsets default to the origin so that the Point constructor never receives null.
		if(props.xOffset == null) { props.xOffset = 0.0f; }
		if(props.yOffset == null) { props.yOffset = 0.0f; }
		rShape.setPosition(new Point(props.xOffset, props.yOffset)); //offset to correct position
		
		return rShape;
	}
	
	/**
	 * Return the shape's name, name can be like 'Text Box 2' this returns 'Text Box'
	 * @return name without number
	 */
	public String nameWithoutNumber()
	{
		if(shape.name == null)
			return "";
		int end = shape.name.length();
		// The scan stops at the last non-digit, so only trailing digits are dropped. "Text Box 2"
		// gives "Text Box" and "2D Shape" stays unchanged. For an all-digit name, end stays at the
		// full length.
		for(int x = (shape.name.length() - 1); x >= 0; x--)
		{
			if(!Character.isDigit(shape.name.charAt(x)))
			{
				end = x + 1; break;
			}
		}
		return shape.name.substring(0, end).trim();
	}
	
	/**
	 * Offset for text of a shape
	 * @return text offset
	 */
	public Point textBodyOffset()
	{
		// Both insets must be non-null, or unboxing throws.
		return new Point(shape.textBody.properties.leftInset.floatValue(), shape.textBody.properties.topInset.floatValue());
	}
}
