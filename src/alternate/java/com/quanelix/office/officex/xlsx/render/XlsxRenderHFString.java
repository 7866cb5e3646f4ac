/*
 * Turns a spreadsheet header or footer code string into styled text segments for the left, center
 * and right sections. The constructor stores the page number, page count and resolution, then runs
 * parseHeaderText, a character-by-character state machine driven by the parseState string.
 * Ampersand codes set the pending font name, style, size, color or section, insert the page number
 * or count, or flag a picture. addHeaderText turns the pending text and font fields into one
 * segment, and clearFontFields resets them afterwards.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.layout.OfficeFont;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Hashtable;

public class XlsxRenderHFString
{
		/**
		 * For each section the three lists grow together in addHeaderText, so index i in the
		 * string, font and color lists describes the same segment.
		 */
		ArrayList<String> centerStrings = new ArrayList<String>();
		ArrayList<OfficeFont> centerFonts = new ArrayList<OfficeFont>();
		ArrayList<Color> centerColors = new ArrayList<Color>();

		ArrayList<String> rightStrings = new ArrayList<String>();
		ArrayList<OfficeFont> rightFonts = new ArrayList<OfficeFont>();
		ArrayList<Color> rightColors = new ArrayList<Color>();

		ArrayList<String> leftStrings = new ArrayList<String>();
		ArrayList<OfficeFont> leftFonts = new ArrayList<OfficeFont>();
		ArrayList<Color> leftColors = new ArrayList<Color>();
		
		/**
		 * Starts as "None", which matches no branch in parseHeaderText, so characters before the
		 * first ampersand are ignored.
		 */
		String parseState = "None";

		String fontColorHex;
		String fontSizeText;
		String fontName;
		String fontStyle;
		String currentText;
		/**
		 * Keeps its default char value until an L, C or R code is read; addHeaderText drops
		 * segments while it holds anything other than those three letters.
		 */
		char section;
		
		boolean hasRightPicture = false;
		boolean hasLeftPicture = false;
		boolean hasCenterPicture = false;
		
		private int pageNumber;
		private void setPageNumber(int pageNumber) { this.pageNumber = pageNumber; }
		
		private int pageCount;
		private void setPageCount(int pageCount) { this.pageCount = pageCount; }
		
		float resolution;
		/**
		 * Used by createFont to scale point sizes, so a 12 pt font at resolution 96 becomes 16
		 * pixels.
		 */
		private void setResolution(int resolution) { this.resolution = resolution; }
		
		public XlsxRenderHFString(String text, int resolution, int pageNumber, int pageCount) 
		{
			setPageNumber(pageNumber);
			setPageCount(pageCount);
			setResolution(resolution);
			clearFontFields();			
			parseHeaderText(text);
		}

		private void clearFontFields() 
		{
			fontColorHex = "";
			fontSizeText = "";
			fontName = "";
			fontStyle = "";
			currentText = "";
		}

		
		private void addHeaderText() 
		{
			Color currColor;
			
			// A color code that did not collect exactly six characters falls back to black.
			if(fontColorHex.equals("") || fontColorHex.length() != 6) {
				currColor = new Color(0,0,0);
			}else{
				currColor = new Color("#" + fontColorHex);
			}
			
			OfficeFont currFont = createFont();		
			String currText = this.currentText;

			if(section == 'L') {
				leftStrings.add(currText);
				leftFonts.add(currFont);
				leftColors.add(currColor);
			}else if(section == 'C') {
				centerStrings.add(currText);
			    centerFonts.add(currFont);
			    centerColors.add(currColor);
			}else if(section == 'R') {
				rightStrings.add(currText);
				rightFonts.add(currFont);
				rightColors.add(currColor);			}
		}		
		
		  
			/**
			 * Builds the font from the pending fields: Calibri at 11 pt unless a size, or a name
			 * other than "-", was read, and bold only when the style text is exactly "Bold".
			 */
			private OfficeFont createFont()
			{		
				String fontName = "Calibri";
				float fontSize = 11.0f;
				boolean isBold = false;
				String fontUnderline = "none";
				int posture = 0;
			    
				if(fontSizeText != "") {
					fontSize = Float.parseFloat(fontSizeText);
				}
			    
				if(!this.fontName.equals("") && !this.fontName.equals("-")) {
					fontName = this.fontName;
				}
			    
				if(fontStyle.equals("Bold")) {
					isBold = true;
				}
							    
				float unModifiedFontSize = fontSize;
				// Converts points to pixels: 11 pt at resolution 96 gives 11 * 96 / 72 = 14.67.
				fontSize = (float) ((fontSize * resolution)/(72.0f));
			    
				Font tempFont = new Font(null);
			    Hashtable<TextAttribute, Object> fontAttributes = new java.util.Hashtable<TextAttribute, Object>();
			    fontAttributes.put(TextAttribute.SIZE, fontSize);
			    // posture is fixed at 0 above, so the font is always upright.
			    if(posture == 0) {
			    	fontAttributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
			    }
			    if(posture == 1) {
				    fontAttributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
			    }
			    if(isBold == true) {
			    	fontAttributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD.floatValue());
			    }else {			    
			    	fontAttributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_LIGHT.floatValue());
			    }
			    fontAttributes.put(TextAttribute.FAMILY, fontName);
			    tempFont = new Font(fontAttributes);
			    
			    OfficeFont office = new OfficeFont(tempFont, fontName, fontUnderline, unModifiedFontSize, isBold, false);
				return office;
			}

			/**
			 * Example: &L&"Arial,Bold"&12Hello&CPage &P. Here &L selects left, the quoted code
			 * fills name and style, &12 collects the size, and H starts the text. The & before C
			 * flushes "Hello" to the left lists in Arial Bold 12. The next & flushes "Page " to
			 * center, and &P adds the page number as its own segment. The final flush then adds an
			 * empty center segment.
			 */
			private void parseHeaderText(String text) 
			{
				for (int i = 0; i < text.length(); i++) 
				{
					char currentChar = text.charAt(i);				
					
					if(currentChar == '&')
					{
						// Text is flushed only from Writing Text; an ampersand right after a size,
						// font or color code just starts the next code, so those settings
						// accumulate for the following text.
						if(parseState == "Writing Text") {
							addHeaderText();
							clearFontFields();
							parseState = "Ambigious";
						}else {
					 		parseState = "Ambigious";
					 	}
					}else if(parseState.equals("Purgatory")) 	//Not in a Function
					{
						parseState = "Writing Text";
						currentText += currentChar;
					}else if(parseState.equals("Placement")) 	//L,C,R
					{
						this.section = currentChar;
						parseState = "Purgatory";
					}else if(parseState.equals("Ambigious")) 	//What Function?
					{									
						if(currentChar == '"') {
							parseState = "Getting Font Name";
						}else if(Character.isDigit(currentChar)) {
							parseState = "Getting Font Size";
							fontSizeText += currentChar;
						}else if(currentChar == 'K') {
							parseState = "Getting Font Color";
						} else if(currentChar == 'G') {
							if(section == 'C') {
								hasCenterPicture = true;
							}else if(section == 'L') {
								hasLeftPicture = true;
							}else if(section == 'R') {
								hasRightPicture = true;
							}
							parseState = "Purgatory";
						}else if(currentChar == 'P') {
							// Page number and page count become their own segments, styled with
							// whatever font fields are pending, and the fields are then cleared.
							this.currentText = "" + pageNumber + "";
							addHeaderText();
							clearFontFields();
							parseState = "Purgatory";
						}else if(currentChar == 'N') {
							this.currentText = "" + pageCount + "";
							addHeaderText();
							clearFontFields();
							parseState = "Purgatory";
						}else if(currentChar == 'L') {
							this.section = 'L';
							parseState = "Purgatory";
						}else if(currentChar == 'C') {
							this.section = 'C';
							parseState = "Purgatory";
						}else if(currentChar == 'R') {
							this.section = 'R';
							parseState = "Purgatory";
						}else {
							parseState = "Purgatory";
						}
					}else if(parseState.equals("Getting Font Name")) 
					{
						if(currentChar == ',') {
							parseState = "Getting Font Type";
						}else {					
							fontName += currentChar;
						}
					}else if(parseState.equals("Getting Font Type")) 
					{
						if(currentChar == '"') {
							parseState = "Purgatory";
						}else {
							fontStyle += currentChar;
						}
					}else if(parseState.equals("Getting Font Size")) 
					{
						if(Character.isDigit(currentChar)) {
							fontSizeText += currentChar;
						}else {
							// The first non-digit ends the size and becomes the first character of
							// the text.
							parseState = "Writing Text";
							currentText += currentChar;						
						}
					}else if(parseState.equals("Getting Font Color")) 
					{
						fontColorHex += currentChar;
						if(fontColorHex.length() == 6) {
							parseState = "Purgatory";
						}
					}else if(parseState.equals("Writing Text")) 
					{
						currentText += currentChar;
					}
				}
				// Flushes whatever text remains at the end of the string, even when it is empty.
				addHeaderText();
				clearFontFields();
			}
	
	}
