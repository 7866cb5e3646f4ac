/*
 * Turns a sheet's parsed VML drawing entries into drawables (pictures, named shapes and
 * checkboxes), then positions, sizes and paints them. The constructor builds one Drawable2 per
 * entry for the first kind that matches; an entry that matches no kind is skipped. Each Drawable2
 * is placed with setPosition from its start cell, sized with setSize from its end cell and painted
 * with draw2, in that order, because setSize measures from the stored position.
 * ascendingComparator sorts drawables by their anchor cell range.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.parse.VMLParser;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.drawing.render.shapes.CheckBox;
import com.quanelix.office.officex.drawing.render.shapes.Rectangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Picture;
import com.quanelix.office.officex.xlsx.parse.XlsxIntRange;
import com.quanelix.office.officex.xlsx.parse.XlsxVmlDrawing;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;

public class XlsxVmlDrawingRender {


	public ArrayList<Drawable2> drawables = new ArrayList<Drawable2>();
	
	/**
	 * The page margins, added when an absolutely positioned entry is mapped from sheet coordinates
	 * onto the page.
	 */
	protected Point sheetTopLeft;
	
	
	
	
	public XlsxVmlDrawingRender(XlsxVmlDrawing drawing, Hashtable<String, OfficeRelData> drawingRels, XlsxSheetRender sheetRender)
			throws InterruptedException {
		
		this.sheetTopLeft = new Point(sheetRender.sheetData.pageMargins.left,
				sheetRender.sheetData.pageMargins.top);
		ShapeProperties shapeProperties;
		for (int i=0; i< drawing.drawingList.size(); i++) {
			shapeProperties = drawing.drawingList.get(i);
			// The image data id is resolved through the drawing relationships to find the picture
			// target.
			if (shapeProperties.shapeImageData != null) {
				Picture picture = new Picture(new Point(), new Point(),
						drawingRels.get(shapeProperties.shapeImageData).target);
				this.drawables.add(new Drawable2(shapeProperties, picture));
			} else if (shapeProperties.shapeName != null) {
				Shape shape = VMLParser.getShapeFromName(shapeProperties.shapeName, shapeProperties);
				this.drawables.add(new Drawable2(shapeProperties, shape));
			} else if(shapeProperties.embedTarget != null){
				// Only the file name after the last slash is kept, so "../media/image1.png"
				// becomes "image1.png"; the size comes straight from the entry.
				int begin = shapeProperties.embedTarget.lastIndexOf("/") + 1;
				Picture picture = new Picture(new Point(), new Point(), shapeProperties.embedTarget.substring(begin));
				picture.setWidth(shapeProperties.width);;
				picture.setHeight(shapeProperties.height);
				this.drawables.add(new Drawable2(shapeProperties, picture));
				
			} else {
				// The type is compared ignoring case, so only checkbox controls are kept from the
				// remaining entries.
				if(shapeProperties.xlsxAnchorInfo.type != null && shapeProperties.xlsxAnchorInfo.type.equalsIgnoreCase("Checkbox")) {
					CheckBox checkbox = new CheckBox(shapeProperties.xlsxAnchorInfo.checked, sheetRender.resolution);
					this.drawables.add(new Drawable2(shapeProperties, checkbox));
				} 
			}
		}
	}


	/**
	 * Pairs an entry's shape properties with the render object created for it; each constructor
	 * fills exactly one of picture, graphics or checkBox.
	 */
	class Drawable2{
		
		boolean flag = false;
		Picture picture;
		XlsxTextBox textBox;
		Graphics graphics;
		CheckBox checkBox;
		ShapeProperties properties;
		
		
		protected XlsxIntRange getCellRange() {
			return new XlsxIntRange(properties.xlsxAnchorInfo.topRow, 
					properties.xlsxAnchorInfo.bottomRow, 
					properties.xlsxAnchorInfo.leftColumn, 
					properties.xlsxAnchorInfo.rightColumn);
		}
		
		Drawable2(ShapeProperties properties, Picture picture){
			this.properties = properties;
			this.picture = picture;
		}
		
		Drawable2(ShapeProperties properties, Graphics graphics){
			this.properties = properties;
			this.graphics = graphics;
		}
		
		Drawable2(ShapeProperties properties, CheckBox checkBox){
			this.properties = properties;
			this.checkBox = checkBox;
		}
		
		 /**
		  * X and Y are resolved independently. An "absolute" axis with a known coordinate is
		  * mapped from sheet to page: left 900 with sheetTopLeft X 100 and margin 40 gives 840.
		  * Otherwise the cell origin is used, plus the anchor offset when present.
		  */
		 public void setPosition(Point sheetTopLeft, Point origin) throws InterruptedException {
			Point offsetOrigin = new Point();
			if(properties.xPos.equals("absolute") && properties.left != null) {
				offsetOrigin.setX((properties.left - sheetTopLeft.getX()) + XlsxVmlDrawingRender.this.sheetTopLeft.getX());
			}else {
				if(properties.xlsxAnchorInfo.leftOffset != null)
					offsetOrigin.setX(origin.getX() + properties.xlsxAnchorInfo.leftOffset);
				else
					offsetOrigin.setX(origin.getX());
			}
			
			if(properties.yPos.equals("absolute") && properties.top != null) {
				offsetOrigin.setY((properties.top - sheetTopLeft.getY()) + XlsxVmlDrawingRender.this.sheetTopLeft.getY());
			}else {
				if(properties.xlsxAnchorInfo.topOffset != null)
					offsetOrigin.setY(origin.getY() + properties.xlsxAnchorInfo.topOffset);
				else
					offsetOrigin.setY(origin.getY());
			}
			
			if (this.picture != null) {
				this.picture.setPosition(offsetOrigin);
			}
			
			if (this.graphics != null) {
                this.graphics.setPosition(offsetOrigin);
			}
			
			if (this.checkBox != null) {
				this.checkBox.setPosition(offsetOrigin);
			}
			
			
		}
		 
		/**
		 * End offsets default to 0. The size comes from the span up to the end cell, layered with
		 * the entry's width and height when both are set. Example: position (50,20) and end point
		 * (250,80) give a span of (200,60). Checkboxes keep their own size.
		 */
		public void setSize(Point origin) throws InterruptedException {
			int rightOffset = properties.xlsxAnchorInfo.rightOffset != null ? properties.xlsxAnchorInfo.rightOffset : 0;
			int bottomOffset = properties.xlsxAnchorInfo.bottomOffset != null ? properties.xlsxAnchorInfo.bottomOffset : 0;
			Point offsetOrigin = origin.addCopy(rightOffset, bottomOffset);
			if (this.picture != null) {
				Point adjustExtents = OfficeHelper.layer(new Point(), 
						offsetOrigin.subCopy(this.picture.getPosition()), 
						properties.width != null && properties.height != null ? new Point(properties.width, properties.height) : null);
				this.picture.setWidth(adjustExtents.getX());
				this.picture.setHeight(adjustExtents.getY());
			}
			
			if (this.graphics != null) {
				Point adjustExtents = OfficeHelper.layer(new Point(), 
						offsetOrigin.subCopy(this.graphics.getPosition()), 
						properties.width != null && properties.height != null ? new Point(properties.width, properties.height) : null);
				this.graphics.setWidth(adjustExtents.getX());
				this.graphics.setHeight(adjustExtents.getY());
			}
		}
		 
		/**
		 * A white rectangle is painted under the picture first, so that whatever is already on the
		 * page does not show through it.
		 */
		public void draw2(OfficePageRenderInfo pageRenderInfo) throws InterruptedException {
			if(this.picture != null) {
				new Rectangle(this.picture.getPosition(), this.picture.getWidth(), this.picture.getHeight(), new Color(255,255,255)).draw(pageRenderInfo);
			}
			
			 
			if (this.picture != null) {
				this.picture.draw(pageRenderInfo);
			} else if (this.textBox != null) {
				
			}

			if (this.graphics != null) {
				this.graphics.draw(pageRenderInfo);
			}
			
			if (this.checkBox != null) {
				this.checkBox.draw(pageRenderInfo);
			}
			
		}
	}
	
	/**
	 * Orders drawables by the top-left of their anchor range, comparing X first and then Y, with
	 * the differences cast to int.
	 */
	public static Comparator<Drawable2> ascendingComparator() {
		return Comparator.comparing(Drawable2::getCellRange, (o1, o2) -> {
			if (o1.getTopLeft().getX() == o2.getTopLeft().getX()) {
				return (int)(o1.getTopLeft().getY() - o2.getTopLeft().getY());
			} else {
				return (int)(o1.getTopLeft().getX() - o2.getTopLeft().getX());
			}
		});
	}
	
	
	
	

}
