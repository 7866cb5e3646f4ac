package com.quanelix.office.officex.helper;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.docx.parse.run.DocxRunData;
import com.quanelix.office.officex.docx.render.DocxRender;
import com.quanelix.office.officex.drawing.parse.text.RunPropertiesData;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.xlsx.parse.XlsxFontData;
import com.quanelix.rastermaster.docext;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

public class FontHelper {
	/**
	 * Creates a font object from data in an XLSX font object
	 */
	public static OfficeFont createFontFromXlsxFont(XlsxFontData font, int resolution) {
		String fontname = "Arial";
		double fontsize = 10.0;
		boolean isBold = false;
		String underline = "none";
		boolean isItalic = false;
		boolean strikethrough = false;

		if (font.name != null) {
			fontname = font.name;
		}

		if (font.fontsize != null) {
			fontsize = font.fontsize;
		}

		if (font.bold != null) {
			isBold = font.bold;
		}

		if (font.underline != null) {
			underline = font.underline;
		}

		if (font.italics != null) {
			isItalic = font.italics;
		}

		strikethrough = font.strike;

		// Create the Java font
		Hashtable map = new Hashtable();
		map.put(TextAttribute.SIZE, Double.valueOf(OfficeHelper.pointsToPixDouble(fontsize, resolution)));

		if (!isItalic) {
			map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
		} else if (isItalic) {
			map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		}

		if (isBold) {
			map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		} else {
			map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_LIGHT);
		}

		map.put(TextAttribute.FAMILY, fontname);

		if (font.vertAlign.equals("superscript")) {
			map.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);
		} else if (font.vertAlign.equals("subscript")) {
			map.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
		}

		Font ft = new Font(map);

		return new OfficeFont(ft, fontname, underline, (float) fontsize, isBold, strikethrough);
	}
	
	//return the default font (the default font for XLSX)
	public static OfficeFont getDefaultFont(int resolution)
	{
		String fontname = "Arial";
		float fontsizeFl = 10.0f;
		boolean isBold = false;
		String underline = "none";
		boolean isItalic = false;
		boolean strikethrough = false;
		
		double fontsize = OfficeHelper.pointsToPixF(fontsizeFl, resolution);
		
		Hashtable map = new Hashtable();

		//put the size in pixels (but keep it as a float)
		map.put(TextAttribute.SIZE, (float)fontsize);
		
		if (!isItalic) {
			map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
		} else if (isItalic) {
			map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		}

		if (isBold) {
			map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		} else {
			map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_LIGHT);
		}

		map.put(TextAttribute.FAMILY, fontname);

		Font ft = new Font(map);

		return new OfficeFont(ft, fontname, underline, fontsizeFl, isBold, strikethrough);
	}
	
	public static OfficeFont createFont(DocxRender render, DocxRunData theRun, boolean bCS) {
		return createFontFromDocxRun(render, theRun, bCS, false);
	}

	/**
	 * Builds a font for a DOCX run, caching it on the render under a key made from the chosen
	 * name, style flags and point size, so runs with equal keys share one Java font.
	 */
	public static OfficeFont createFontFromDocxRun(DocxRender render, DocxRunData theRun, boolean bCS, boolean hyperlink) {
		boolean isBold = false;
		boolean isItalic = false;
		String underline = "none";
		boolean renderStrike = false;
		float sz = 11.0f;
		String fontHashName = "";
		boolean forceDefaultFont = true;
		// Choose appropriate font name
		String defaultFontName = render.defaultFont;
		// font may have a weight suffix like "Frutiger LT Std Light" or "Minion Pro Regular"
		Float weightFromFontName = null;

		// Complex-script runs take the name from fontCs, then fontAscii, with italic, bold and
		// size from the Cs properties; other runs use fontAscii and the plain properties.
		if (bCS) {
			// Complex script
			// priority:
			// fontCs
			// fontAscii
			// fontAsciiTheme + langEastAsia
			// 
			// iCs and bCs give italic and bold
			if (theRun.fontCs != null) {
				defaultFontName = theRun.fontCs;
				// A " Regular" or " Light" suffix is removed from the name and kept as a weight,
				// so "Minion Pro Regular" becomes "Minion Pro" with regular weight.
				OfficeHelper.Pair<String, Float> strippedNameWeight = stripFontWeightSuffix(defaultFontName);
				if (strippedNameWeight.getRight() != null) {
					defaultFontName = strippedNameWeight.getLeft();
					weightFromFontName = strippedNameWeight.getRight();
				}

				fontHashName += defaultFontName;
				forceDefaultFont = false;
			} else if (theRun.fontAscii != null) {
				defaultFontName = theRun.fontAscii;
				OfficeHelper.Pair<String, Float> strippedNameWeight = stripFontWeightSuffix(defaultFontName);
				if (strippedNameWeight.getRight() != null) {
					defaultFontName = strippedNameWeight.getLeft();
					weightFromFontName = strippedNameWeight.getRight();
				}

				fontHashName += defaultFontName;
				forceDefaultFont = false;
			}
			
			// The theme's major East Asian font is used only when no explicit run font was found,
			// since forceDefaultFont is cleared once fontCs or fontAscii is taken.
			if (theRun.fontAsciiTheme != null)
			{
				if (theRun.fontAsciiTheme.equals("majorEastAsia") && forceDefaultFont)
				{
					OfficeTheme theTheme = render.getActiveTheme();
					
					if( (theTheme.majorEastAsian != null) && (theTheme.majorEastAsian.typeface != null) && (!theTheme.majorEastAsian.typeface.isEmpty()) )
					{
						defaultFontName = theTheme.majorEastAsian.typeface;
					}
					else if ( (theRun.langEastAsia != null) && (theRun.langEastAsia.equals("ja-JP")) && (!theTheme.getMajorFont("Jpan").isEmpty()) )
					{
						// For east asian using Japanese
						// inherit from theme Japanese
						defaultFontName = theTheme.getMajorFont("Jpan");
						// When the theme's Japanese major font equals this fixed UTF-8 name, it is
						// replaced by "MS Gothic"; a failed decode leaves the theme name in place.
						try{
							byte[] mgb = new byte[]{(byte)0xEF,(byte)0xBC,(byte)0xAD,(byte)0xEF,(byte)0xBC,(byte)0xB3,(byte)0x20,(byte)0xE3,(byte)0x82,(byte)0xB4,(byte)0xE3,(byte)0x82,(byte)0xB7,(byte)0xE3,(byte)0x83,(byte)0x83,(byte)0xE3,(byte)0x82,(byte)0xAF};
							String mmgb = new String(mgb,"UTF-8");
							if(defaultFontName.equals(mmgb))
								defaultFontName = "MS Gothic";
						}
						catch(Exception xxx)
						{
							
						}
					}
					else
					{
						// Else East asian using any other language
						defaultFontName = "Times New Roman";
					}
					
					// Only the name is trimmed here and no weight is kept; the
					// stripFontWeightSuffix call that follows then finds no suffix on names ending
					// this way.
					if (defaultFontName.endsWith(" Regular"))
					{
						// Remove Regular suffix
						defaultFontName = defaultFontName.substring(0, defaultFontName.indexOf(" Regular"));
					}
					else if (defaultFontName.endsWith(" Light"))
					{
						// Remove Light suffix
						defaultFontName = defaultFontName.substring(0, defaultFontName.indexOf(" Light"));
					}
					OfficeHelper.Pair<String, Float> strippedNameWeight = stripFontWeightSuffix(defaultFontName);
					if (strippedNameWeight.getRight() != null) {
						defaultFontName = strippedNameWeight.getLeft();
						weightFromFontName = strippedNameWeight.getRight();
					}

					fontHashName += defaultFontName;
				}
			}
			
			if (theRun.getiCs() != null) {
				isItalic = theRun.getiCs().booleanValue();
			}
			if (theRun.getbCs() != null) {
				isBold = theRun.getbCs().booleanValue();
			}
			// A complex-script size of zero or less is ignored, so the 11 point default stays.
			if ((theRun.getSzCs() != null) && (theRun.getSzCs() > 0)) {
				sz = theRun.getSzCs();
			}
		} else {
			// Not complex script
			// Use fontAscii instead
			if (theRun.fontAscii != null) {
				defaultFontName = theRun.fontAscii;
				OfficeHelper.Pair<String, Float> strippedNameWeight = stripFontWeightSuffix(defaultFontName);
				if (strippedNameWeight.getRight() != null) {
					defaultFontName = strippedNameWeight.getLeft();
					weightFromFontName = strippedNameWeight.getRight();
				}

				fontHashName += defaultFontName;
				forceDefaultFont = false;
			}
			
			if (theRun.fontAsciiTheme != null)
			{
				if (theRun.fontAsciiTheme.equals("majorEastAsia") && forceDefaultFont)
				{
					OfficeTheme theTheme = render.getActiveTheme();
					
					if( (theTheme.majorEastAsian != null) && (theTheme.majorEastAsian.typeface != null) && (!theTheme.majorEastAsian.typeface.isEmpty()) )
					{
						defaultFontName = theTheme.majorEastAsian.typeface;
					}
					else if ( (theRun.langEastAsia != null) && (theRun.langEastAsia.equals("ja-JP")) && (!theTheme.getMajorFont("Jpan").isEmpty()) )
					{
						// For east asian using Japanese
						// inherit from theme Japanese
						defaultFontName = theTheme.getMajorFont("Jpan");
						try{
							byte[] mgb = new byte[]{(byte)0xEF,(byte)0xBC,(byte)0xAD,(byte)0xEF,(byte)0xBC,(byte)0xB3,(byte)0x20,(byte)0xE3,(byte)0x82,(byte)0xB4,(byte)0xE3,(byte)0x82,(byte)0xB7,(byte)0xE3,(byte)0x83,(byte)0x83,(byte)0xE3,(byte)0x82,(byte)0xAF};
							String mmgb = new String(mgb,"UTF-8");
							if(defaultFontName.equals(mmgb))
								defaultFontName = "MS Gothic";
						}
						catch(Exception xxx)
						{
							
						}
					}
					else
					{
						// Else East asian using any other language
						defaultFontName = "Times New Roman";
					}
					
					OfficeHelper.Pair<String, Float> strippedNameWeight = stripFontWeightSuffix(defaultFontName);
					if (strippedNameWeight.getRight() != null) {
						defaultFontName = strippedNameWeight.getLeft();
						weightFromFontName = strippedNameWeight.getRight();
					}

					fontHashName += defaultFontName;
				}
			}

			if ((theRun.getItalic() != null) && (theRun.getItalic() == true)) {
				isItalic = true;
			}
			if ((theRun.getBold() != null) && (theRun.getBold() == true)) {
				isBold = true;
			}
			// Unlike the complex-script branch, any non-null size is taken here, including zero.
			if (theRun.getSz() != null) {
				sz = theRun.getSz().floatValue();
			}
		}

		// Any name containing "elvetica" is mapped to Arial before the cache key is built, so such
		// runs share Arial's cache entries.
		if (defaultFontName.contains("elvetica"))
		{
			defaultFontName = "Arial";
		}

		// A hyperlink always gets the "hyperlink" underline, whatever underline style the run
		// sets.
		if (hyperlink) {
			underline = "hyperlink";
		} else if (theRun.getUnderlineStyle() != null) {
			underline = theRun.getUnderlineStyle();
		}

		if ((theRun.getStrike() != null) && (theRun.getStrike() == true)) {
			renderStrike = true;
		}

		// The order of these suffixes forms the cache key, e.g. bold italic underlined Arial at
		// 11pt gives "ArialBIU11.0"; two runs must build identical keys to share a font.
		if (isBold) {
			fontHashName += "B";
		}
		if (isItalic) {
			fontHashName += "I";
		}
		if (theRun.vertAlign != null) {
			if (theRun.vertAlign.equals("superscript")) {
				fontHashName += "S+";
			} else if (theRun.vertAlign.equals("subscript")) {
				fontHashName += "S-";

			}
		}
		if (!underline.equals("none")) {
			fontHashName += "U";
		}
		if (renderStrike) {
			fontHashName += "St";
		}

		// Small caps shrink the size by 3 points, e.g. 10pt becomes 7pt; a result below zero is
		// raised to 1.
		if (theRun.getSmallCaps() != null) {
			if (theRun.getSmallCaps() == true) {
				sz -= 3.0f;
				if (sz < 0) {
					sz = 1;
				}
			}
		}

		// The size is appended last, so the key holds the size after the small-caps reduction.
		fontHashName += sz;
		Font newFont = null;

		// On a cache hit the stored font also becomes render.currFont; on a miss currFont is not
		// changed here.
		if (render.getCachedFonts().containsKey(fontHashName)) {

			newFont = render.getCachedFonts().get(fontHashName);
			render.currFont = render.getCachedFonts().get(fontHashName);
		} else {
			
			// Only a newly built font sets fixedWidth for names containing "ourier"; a cache hit
			// leaves the flag unchanged.
			if (defaultFontName.contains("ourier")) {
				render.fixedWidth = true;
			}
			// Remove the " CE" suffix from the font name
			if(defaultFontName.contains(" CE")){
				defaultFontName=defaultFontName.replaceFirst(" CE", " ");
			}

			Hashtable map = new Hashtable();
			// Points to pixels: 11pt at 96 dpi gives 11 * 96 / 72 = 14.67 px.
			float fontsizeFl = (sz * render.getResolution()) / 72;
			map.put(TextAttribute.SIZE, fontsizeFl);
			if (isItalic) {
				map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
			} else {
				map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
			}

			if (theRun.vertAlign != null) {
				if (theRun.vertAlign.equals("superscript")) {
					map.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);
				} else if (theRun.vertAlign.equals("subscript")) {
					map.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
				}
			}

			// Bold wins, then the weight taken from the font name suffix, else light
			Float desiredWeight;
			if (isBold) {
				desiredWeight = TextAttribute.WEIGHT_BOLD;
			} else if (weightFromFontName != null) {
				desiredWeight = weightFromFontName;
			} else {
				desiredWeight = TextAttribute.WEIGHT_LIGHT;
			}
			map.put(TextAttribute.WEIGHT, (float)desiredWeight);
			// This probe font is used only to learn which family the system resolves the name to;
			// its integer size has no effect on the returned font.
			Font desiredFont = new Font(defaultFontName.trim(), Font.PLAIN, (int)fontsizeFl);
			String resolvedFontFamily = desiredFont.getFamily();
			// When the system resolves the name to "Default", the family attribute is set to
			// "Default" as well.
			if ("Default".compareTo(resolvedFontFamily) != 0) {
				// Use the family the system resolved for this font name
				map.put(TextAttribute.FAMILY, resolvedFontFamily);
			} else {
				map.put(TextAttribute.FAMILY, "Default");
			}

			map.put(TextAttribute.FONT, defaultFontName);
			newFont = new Font(map);
			render.getCachedFonts().put(fontHashName, newFont);
		}

		// The returned font name is the cache key, not the plain family name.
		return new OfficeFont(newFont, fontHashName, underline, sz, isBold, renderStrike);
	}
	
	/**
	 * Given a font object from a drawing defRPr, render, endRPr, etc, render it as an OfficeFont
	 */
	public static OfficeFont getXlsxFontFromDrawingRun(RunPropertiesData font, int resolution) {
		String fontname = "Arial";
		float fontsize = 10.0f;
		boolean isBold = false;
		String underline = "none";
		boolean isItalic = false;
		boolean strikethrough = false;

		if (font.underline != null) {
			underline = font.underline;
		}


		if (font.bold != null) {
			isBold = font.bold;
		}

		if (font.italic != null) {
			isItalic = font.italic;
		}


		if ((font.complexScriptFont != null) &&(font.complexScriptFont.typeface != null)) {
			fontname = font.complexScriptFont.typeface;
		}

		if (font.fontSize != null) {
			fontsize = font.fontSize.floatValue();
		}

		float px_size = fontsize;

		// Convert points to pixels at the given resolution
		float px_size_adjusted = px_size * resolution / 72;

		// Create the Java font
		new Font(null);
		Hashtable map = new Hashtable();
		map.put(TextAttribute.SIZE, px_size_adjusted);
		if (!isItalic) {
			map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
		} else if (isItalic) {
			map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		}

		if (isBold) {
			map.put(TextAttribute.WEIGHT, (float)TextAttribute.WEIGHT_BOLD);
		} else {
			map.put(TextAttribute.WEIGHT, (float)TextAttribute.WEIGHT_LIGHT);
		}

		map.put(TextAttribute.FAMILY, fontname);

		Font ft = new Font(map);

		return new OfficeFont(ft, fontname, underline, fontsize, isBold, strikethrough);
	}



	/**
	 * Create the font within the output stream to be consumed by clients. Note
	 * that the glyph information is NOT added, only the font metrics.
	 */
	public static void addFontToStream(OfficeFont font, int command, OfficePageRenderInfo renderInfo) 
	{
		int resolution = renderInfo.getResolution();
		
		int fontsize = (int) font.fontsize;

		boolean isBold = font.bold;
		boolean isItalic = font.javaFont.isItalic();
		String underline = "none";

		// Calculate the font height
		int FONT_HEIGHT = (int) (fontsize * resolution / 72.0);

 		FontMetrics metrics  = renderInfo.getGraphics().getFontMetrics();
 		int widths[] = metrics.getWidths();
 		// Ascent, descent, bounds and widths are scaled to units per 1000 of the font height, e.g.
 		// an ascent of 12 px at height 16 gives 750.
 		int FONT_ASC = (int) (1000.0*metrics.getAscent()/FONT_HEIGHT);
		int FONT_DSC = (int) (1000.0*metrics.getDescent()/FONT_HEIGHT);

	 	
	 	 java.awt.Rectangle bounds  = metrics.getMaxCharBounds(renderInfo.getGraphics()).getBounds();

	 	bounds.x = (int) (1000.0*bounds.x/FONT_HEIGHT);
	 	bounds.y = (int) (1000.0*bounds.y/FONT_HEIGHT);
	 	bounds.width = (int) (1000.0*bounds.width/FONT_HEIGHT);
	 	bounds.height = (int) (1000.0*bounds.height/FONT_HEIGHT);

		for (int index = 0; index < widths.length; index++) {
		 	widths[index] = (int) (1000.0*widths[index]/FONT_HEIGHT);
		}
		String realName = font.getRealName();
		
		
		// Command 0 writes the full metrics; any other command value is passed on in place of the
		// metrics.
		if (command == 0)
			docext.snbd_add_font(renderInfo.getExtractStream(), realName, fontsize, isBold ? 1 : 0, isItalic ? 1 : 0, underline.equals("none")? 0 : 1, FONT_ASC, FONT_DSC, bounds.getBounds(), widths);
		else
			docext.snbd_add_font(renderInfo.getExtractStream(), realName, fontsize, isBold ? 1 : 0, isItalic ? 1 : 0, underline.equals("none")? 0 : 1, command);

	}
	
	//Create a font from a set of properties (like a run, but without any text)
	public static OfficeFont getFontFromProps(RunPropertiesData props, OfficeTheme theme, int charAtOffset, int resolution) {
		String fontname = "Calibri";
		float fontsize = 12;
		boolean isBold = false;
		String underline = "none";
		boolean isItalic = false;

		if (props.hyperlink) {
			underline = "hyperlink";
		} else if (props.underline != null) {
			underline = props.underline;
		}

		if (props.bold != null) {
			isBold = props.bold;
		}

		if (props.italic != null) {
			isItalic = props.italic;
		}

		//get the character [and font] from the location
		String charType = getCharType(charAtOffset, props.language);

		switch (charType) {
		case "eastasian":
			if ((props.eastAsianFont != null) &&(props.eastAsianFont.typeface != null)) {
				// A theme reference is resolved only when the theme holds that font; otherwise the
				// Calibri default remains.
				if (props.eastAsianFont.typeface.equals("+mj-ea")) {
					if (theme.majorEastAsian != null) {
						fontname = theme.majorEastAsian.typeface;
					}
				} else if (props.eastAsianFont.typeface.equals("+mn-ea")) {
					if (theme.minorEastAsian != null) {
						fontname = theme.minorEastAsian.typeface;
					}
				} else {
					fontname = props.eastAsianFont.typeface;
				}
			}
			break;
		case "latin":
		case "shared":
			if ((props.latinFont != null) &&(props.latinFont.typeface != null)) {
				if (props.latinFont.typeface.equals("+mj-lt")) {
					if (theme.majorLatin != null) {
						fontname = theme.majorLatin.typeface;
					}
				} else if (props.latinFont.typeface.equals("+mn-lt")) {
					if (theme.minorLatin != null) {
						fontname = theme.minorLatin.typeface;
					}
				} else {
					fontname = props.latinFont.typeface;
				}
			}
			break;
		case "complex":
			if ((props.complexScriptFont != null) &&(props.complexScriptFont.typeface != null)) {
				if (props.complexScriptFont.typeface.equals("+mj-cs")) {
					if (theme.majorComplex != null) {
						fontname = theme.majorComplex.typeface;
					}
				} else if (props.complexScriptFont.typeface.equals("+mn-cs")) {
					if (theme.minorComplex != null) {
						fontname = theme.minorComplex.typeface;
					}
				} else {
					fontname = props.complexScriptFont.typeface;
				}
			}
			break;
		}
		// An empty name with Japanese language falls back to the theme's Japanese major font when
		// the theme has one.
		if(fontname.equals("")&&props.language!=null)
		{
			if(props.language.equals("ja-JP")&&!theme.getMajorFont("Jpan").equals("")
)				fontname=theme.getMajorFont("Jpan");
		}
		
		// The placeholder "inherit" is replaced by Calibri.
		if(fontname.equals("inherit"))
		{
			fontname="Calibri";
		}

		if (props.fontSize != null) {
			fontsize = props.fontSize.floatValue();
		}
		// Create the Java font
		Hashtable map = new Hashtable();
		map.put(TextAttribute.SIZE, OfficeHelper.pointsToPixF(fontsize, resolution));
		if (!isItalic) {
			map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
		} else if (isItalic) {
			map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		}

		if (isBold) {
			map.put(TextAttribute.WEIGHT, (float)TextAttribute.WEIGHT_BOLD);
		} else {
			map.put(TextAttribute.WEIGHT, (float)TextAttribute.WEIGHT_LIGHT);
		}

		map.put(TextAttribute.FAMILY, fontname);

		//TODO Subscript, superscript ***

		Font ft = new Font(map);
		// Strikethrough is always false for fonts built from properties.
		return new OfficeFont(ft, fontname, underline, fontsize, isBold, false);
	}

	// Determine the type of character to select the right font to render it
	// LATIN, EASTASIAN, COMPLEX, or SHARED
	public static String getCharType(int c, String defaultLanguage) {
		// Characters U+0000 –U+00FF, except U+00A0 –U+00BF, are Basic Latin
		// and Latin-1 Supplement
		if ((c >= 0x0000) && (c <= 0x00FF) && ((c < 0x00A0) || (c > 0x00BF))) {
			return "latin";
		}

		// Characters U+3000 –U+319F are CJK Symbols and Punctuation,
		// Hiragana, Katakana, Bopomofo, Hangul Compatibility Jamo, Kanbun
		// Characters U+3200 –U+33FF are Enclosed CJK Letters and Months, CJK
		// Compatibility
		// Characters U+AC00 –U+D7A3 are Hangul Syllables
		// Characters U+4E00 to U+9FFF are CJK Unified Ideographs
		if (((c >= 0x3000) && (c <= 0x319F)) || ((c >= 0x3200) && (c <= 0x33FF)) || ((c >= 0xAC00) && (c <= 0xD7A3)) || ((c >= 0x4E00) && (c <= 0x9FFF))
		// Characters U+F900 –U+FAFF are CJK Compatibility Ideographs
		// Characters U+FE20 –U+FE6F are Combining Half Marks, CJK Compatibility
		// Forms and Small Form Variants
		// Characters U+FF00 –U+FFEF are Halfwidth and Fullwidth Forms (this
		// includes half/fullwidth ASCII, half/fullwidth punctuation) 
		|| ((c >= 0xF900) && (c <= 0xFAFF)) || ((c >= 0xFE20) && (c <= 0xFE6F)) || ((c >= 0xFF00) && (c <= 0xFFEF))) {
			return "eastasian";
		}

		// U+00A0 - U+00BF non breaking space and Latin-1 symbols
		// Characters U+03D0 – U+03FF are Greek
		// Characters U+0500 –U+058F are Cyrillic Supplement and Armenian
		// Characters U+05D0 –U+05FF are Hebrew
		// Characters U+0590 –U+05CF are Hebrew
		// Characters U+0600 –U+06FF are Arabic
		// Characters U+0900 –U+0EFF are Devanagari through Lao
		// Characters U+10D0 –U+10FF are Georgian
		// Characters U+10A0 –U+10CF are Georgian
		// Characters U+1100 –U+11FF are Hangul Jamo
		// Characters U+1F00 –U+1FFF are Greek Extended
		// Characters U+FFF0 –U+FFFD are Specials
		if (((c >= 0x00A0) && (c <= 0x00BF)) || ((c >= 0x03D0) && (c <= 0x03FF)) || ((c >= 0x0500) && (c <= 0x058F)) || ((c >= 0x05D0) && (c <= 0x05FF)) || ((c >= 0x0590) && (c <= 0x05CF)) || ((c >= 0x0600) && (c <= 0x06FF))
				|| ((c >= 0x0900) && (c <= 0x0EFF)) || ((c >= 0x10D0) && (c <= 0x10FF)) || ((c >= 0x10A0) && (c <= 0x10CF)) || ((c >= 0x1100) && (c <= 0x11FF)) || ((c >= 0x1F00) && (c <= 0x1FFF))
				|| ((c >= 0x10A0) && (c <= 0x10CF)) || ((c >= 0xFFF0) && (c <= 0xFFFD))) {
			return "complex";
		}

		return "shared";
	}
	public static FontMetrics getFontMetrics(Font xf)
	{
		// A small scratch image supplies a Graphics2D for measuring; its size does not affect the
		// metrics.
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D MG = image.createGraphics();
		FontMetrics fontInfo = MG.getFontMetrics(xf);
		return fontInfo;
	}

	/**
	 * @return a pair (fontNameWithoutWeightSuffix, fontWeightOrNull)
	 */
	private static OfficeHelper.Pair<String, Float> stripFontWeightSuffix(String name) {
		String unsuffixedName = name;
		Float weight = null;
		if (name.endsWith(" Regular")) {
			unsuffixedName = name.substring(0, name.indexOf(" Regular"));
			weight = TextAttribute.WEIGHT_REGULAR;
		} else if (name.endsWith(" Light")) {
			unsuffixedName = name.substring(0, name.indexOf(" Light"));
			weight = TextAttribute.WEIGHT_LIGHT;
		}
		return new OfficeHelper.Pair<String, Float>(unsuffixedName, weight);
	}
}
