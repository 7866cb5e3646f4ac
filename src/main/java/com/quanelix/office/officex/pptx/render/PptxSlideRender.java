package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.drawing.parse.fills.BlipFill;
import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.fills.GradientFill;
import com.quanelix.office.officex.drawing.parse.fills.PatternFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Picture;
import com.quanelix.office.officex.pptx.parse.PptxDocument;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGraphicFrame;
import com.quanelix.office.officex.pptx.parse.shapes.PptxGroupShape;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShape;
import com.quanelix.office.officex.pptx.parse.slides.PptxPicture;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.office.officex.pptx.parse.slides.SlideObject;

/**
 * Slide renderer for pptx slides
 */
public class PptxSlideRender 
{
	PptxSlide slide;
	
	/**
	 * Constructor
	 * @param slide pptx slide to render
	 */
	public PptxSlideRender(PptxSlide slide)
	{
		this.slide = slide;
	}
	
	/**
	 * Draw pptx slide onto render information
	 * @param information information gathered from both layout and slide to be rendered
	 * @throws InterruptedException
	 */
	public void draw(PptxPageRenderInfo information) throws InterruptedException
	{
		// The background must be painted before any slide object so that it does not cover them.
		drawBackground(information);
		
		// Objects are drawn in list order, so later objects paint over earlier ones, all on top of
		// the background.
		for(SlideObject s : slide.getObjects())
		{
			// Each object is copied before rendering, so the renderers can change it without
			// touching the slide's own objects.
			s = s.copy();
			
			if(s instanceof PptxShape) //shape
			{
				PptxShape shape = (PptxShape) s;
				// Hidden shapes and group shapes are skipped. Pictures and graphic frames are
				// drawn regardless of any hidden setting.
				if(!shape.hidden)
				{
					PptxShapeRender render = new PptxShapeRender(shape,slide);
					render.draw(information);
				}
			}
			else if(s instanceof PptxPicture) //picture
			{
				PptxPictureRender shape = new PptxPictureRender((PptxPicture)s,slide);
				shape.draw(information);
			}
			else if(s instanceof PptxGraphicFrame) //table
			{
				PptxGraphicFrameRender shape = new PptxGraphicFrameRender((PptxGraphicFrame) s,slide);
				shape.draw(information);
			}
			else if(s instanceof PptxGroupShape)//group shape
			{
				PptxGroupShape shape = (PptxGroupShape)s;
				if(!shape.hidden)
				{
					PptxGroupShapeRender render = new PptxGroupShapeRender(shape,slide);
					render.draw(information);
				}
			}
		}
	}

	
	private void drawBackground(PptxPageRenderInfo information) throws InterruptedException
	{
		PptxDocument pres = information.getPresentation(); //get document
		Fill bgFill = slide.bgFill;
		
		if(bgFill != null) //background fill exists on slide, render it.
		{
			// Only untiled blip fills are drawn as a full-slide picture. Tiled blip fills draw no
			// background at all.
			if(bgFill instanceof BlipFill && ((BlipFill)bgFill).getTileScale() == null) //blip fill, can be render as picture.
			{
				// Uses the slide name from its sixth character onward, so a name shorter than five
				// characters throws.
				Picture pic = new Picture(pres.slideSize.getX(), pres.slideSize.getY(), new Point(0, 0), slide.getName().substring(5));	
				
				BlipFill bFill = (BlipFill) bgFill;
				
				if(bFill.embedTarget != null)
				{
					int index = bFill.embedTarget.lastIndexOf('/') + 1;
					pic.setGraphicContentKey(bFill.embedTarget.substring(index));
					pic.draw(information);
				}
			}
			else if(bgFill instanceof SolidFill)//solid fill, render as background color
			{
				SolidFill sFill = (SolidFill)bgFill;
				// A solid fill with no colour falls back to white.
				Color fillColor = new Color(java.awt.Color.WHITE);
				if(sFill.getColor() != null)
					fillColor = information.getThemeColor(sFill.getColor());//get Display color.
				
				new Rectangle(new Point(0, 0), pres.slideSize.getX(), pres.slideSize.getY(), fillColor).draw(information); // draw color
				
			}
			else if(bgFill instanceof PatternFill)//patten fill, get average fore/back color
			{ 

				PatternFill pFill = (PatternFill) bgFill; // get pattern fill
				
				float red = 0, blue = 0, green = 0;
				
				if(pFill.foreground != null)
				{
					Color one = information.getThemeColor(pFill.foreground.copy()); //get display color foreground
					
					if(pFill.background != null)
					{
						Color two = information.getThemeColor(pFill.background.copy());//get display color background
						//get average of two colors
						red = (float)(one.getRed() + two.getRed()) / 2;
						green = (float)(one.getGreen() + two.getGreen()) / 2;
						blue = (float)(one.getBlue() + two.getBlue())  / 2;
					}
					else
					{
						red = one.getRed(); green = one.getGreen(); blue = one.getBlue();
					}
						
				}
				else if(pFill.background != null)
				{
					Color two = information.getThemeColor(pFill.background.copy());
					red = two.getRed(); green = two.getGreen(); blue = two.getBlue();
				}
				
				Color fillColor = new Color((int)red, (int)green, (int)blue); //create new color out of averages.
				
				new Rectangle(new Point(0, 0), pres.slideSize.getX(), pres.slideSize.getY(), fillColor).draw(information); // draw color
			}
			else if(bgFill instanceof GradientFill)//Gradient fill, get average & render color.
			{
				GradientFill gFill = (GradientFill) bgFill;
				Color bColor = new Color();
				if(slide.getBgRefColor() != null)
					bColor = information.getThemeColor(slide.getBgRefColor());
				
				Color fillColor = gFill.averageColor(information, bColor, slide);
				
				new Rectangle(new Point(0, 0), pres.slideSize.getX(), pres.slideSize.getY(), fillColor).draw(information); // draw color
			}
		}
		else if(slide.getBgRefIndex() != null && slide.getBgRefIndex().intValue() > 0)//get background fill from theme.
		{
			OfficeTheme theme = information.getTheme();
			// Only background-list indices (over 1000) are handled. An index from 1 to 1000 draws
			// no background.
			if(slide.getBgRefIndex().intValue() > 1000)
			{
				// The index is offset by 1001, so 1001 selects the first entry. It is not
				// bounds-checked.
				Fill fill = theme.backgroundFillStyleList.get(slide.getBgRefIndex().intValue() - 1001);
				
				if(fill instanceof BlipFill && ((BlipFill)fill).getTileScale() == null) //blip fill, can be render as picture.
				{
					BlipFill bFill = (BlipFill) fill;
					if(bFill.embedTarget != null)
					{
						int index = bFill.embedTarget.lastIndexOf('/') + 1;
						// The picture key is the last path segment of the embed target.
						Picture pic = new Picture(pres.slideSize.getX(), pres.slideSize.getY(), new Point(0, 0), bFill.embedTarget.substring(index));
						pic.draw(information); //render picture
					}
				}
				else if(fill instanceof SolidFill)//solid fill, render as background color
				{
					// The theme's solid fill colour is ignored. The slide's reference colour is
					// used instead, or a default Color when none is set.
					Color c = new Color();
					if(slide.getBgRefColor() != null)
						c = information.getThemeColor(slide.getBgRefColor());

					new Rectangle(new Point(0, 0), pres.slideSize.getX(), pres.slideSize.getY(), c).draw(information); //render color
				}
				else if(fill instanceof GradientFill)//Gradient fill, render as average color.
				{
					GradientFill gFill = (GradientFill) fill;
					Color c = new Color();
					if(slide.getBgRefColor() != null)
						c = information.getThemeColor(slide.getBgRefColor());
					
					Color fillColor = gFill.averageColor(information, c, slide);
					
					new Rectangle(new Point(0, 0), pres.slideSize.getX(), pres.slideSize.getY(), fillColor).draw(information); // draw color
				}
			}
		}
	}
}
