package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.drawing.parse.graphics.SourceRect;
import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.Hashtable;

/**
 * Drawing picture read from an <xdr:pic> element.
 */
public class XlsxDrPic {

	public String embedMediaString;
	public ShapePropertiesData spProps;
	public int nonVisualPropsId;
	public SourceRect srcRect;
	
	/**
	 * Fields stay null or zero when their element is absent.
	 */
	public XlsxDrPic(SnowReader sReader,  Hashtable<String, OfficeRelData>relHash, int aOptimalWidth) {
		//read through each of the pic elements elements
		//<xdr:pic>
		sReader.forEachChildElement((elementName) -> {
			switch ( elementName) {
				case "spPr":
					//only shape attribute information
					spProps = new ShapePropertiesData(sReader, relHash, aOptimalWidth);
					break;
				case "nvPicPr":
					// we only want the <cNvPr id="2"
					//read through the elements and the attributes
					sReader.forEachChildElement((childName) -> {
						if (childName.equals("cNvPr")) {
							//look through attrs to get the id
							sReader.forEachAttribute((name, value) -> {
								if (name.equals("id")) {
									// Throws NumberFormatException when the id is not an integer.
									this.nonVisualPropsId = Integer.parseInt(value);
								}
							});
						}
						
					});
					
					break;
				case "blipFill":
					//read through all the elements
					sReader.forEachChildElement((childName) -> {
						switch (childName) {
							case "srcRect":
								//set the source rect for cropping
								srcRect = new SourceRect(sReader);
								break;
							case "blip":
								//get the embedded rel value	
									//read to each attribute and get the embed value
									sReader.forEachAttribute((name, value) -> {
										if (name.equals("embed")) {
											//lookup the embedded rel for the image id
											int start = relHash.get(value).target.lastIndexOf("/") +1;
											// Only the file name after the last '/' of the rel
											// target is kept. "../media/image1.png" becomes
											// "image1.png", matching how XlsxDocument keys media.
											this.embedMediaString = relHash.get(value).target.substring(start);
										}
									});
								break;
							default:
								break;
						}
					});
					break;
				default:
					break;
			}
			
			
		});
		
	}
	
	
	/**
	 * Returns null when the shape properties, transform or offset is missing. getExtents behaves
	 * the same way.
	 */
	public Point getOffset() {
		if (this.spProps != null
				&& this.spProps.transform != null
				&& this.spProps.transform.offset != null) {
			return this.spProps.transform.offset;
		}
		return null;
	}

	public Point getExtents() {
		if (this.spProps != null
				&& this.spProps.transform != null
				&& this.spProps.transform.extents != null) {
			return this.spProps.transform.extents;
		}
		return null;
	}

}
