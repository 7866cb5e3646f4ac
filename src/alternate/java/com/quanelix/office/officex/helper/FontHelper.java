package com.quanelix.office.officex.helper;

import Snow.SNBD_EXTSTREAM;

import com.quanelix.office.officex.docx.parse.run.DocxRunData;
import com.quanelix.office.officex.docx.render.DocxRender;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.xlsx.parse.XlsxDrRun;
import com.quanelix.office.officex.xlsx.parse.XlsxFont;
import com.quanelix.rastermaster.docext;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * The Class FontHelper.
 */
public class FontHelper {
	
	/**
	 * <pre>
	 * Creates the font from xlsx font.
	 * Stores the relevant information from the provided XlsxFont object into a Java/AWT Font Object.
	 * A blank schema is generated to construct the font object from.
	 * </pre>
	 *
	 * @param f         {@link XlsxFont}
	 * @param dpi         int
	 * @return the office font
	 */
	public static OfficeFont createFontFromXlsxFont(XlsxFont f, int dpi) {
		// Defaults apply for every field the XlsxFont leaves null: Arial, 10pt, not bold, not
		// italic, no underline.
		String name = "Arial";
		float size = 10f;
		boolean bld = false;
		String underline = "none";
		boolean it = false;
		
		if(f.u != null){
			underline = f.u;
		}
		
		if(f.b != null){
			bld = f.b;
		}
		
		if(f.italics != null){
			it = f.italics;
		}
		
		if(f.name != null){
			name = f.name;
		}
				
		if(f.sz != null){
			size = f.sz;
		}
						
		float origFontEx = size;
		
		// Points to pixels at the given dpi, e.g. 11pt at 96 dpi gives 14.67. The unscaled point
		// size is kept separately in origFontEx for OfficeFont.
		float fontEx = (size * dpi) / 72;
		
		Font ret = new Font(null);
		
		Hashtable<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
		
		map.put(TextAttribute.SIZE, new Float(fontEx));
		
		if (it == false) {
			map.put(TextAttribute.POSTURE,TextAttribute.POSTURE_REGULAR);
		}
		else {
			map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		}
		
		if (bld == true) {
			map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD.floatValue());
		}
		else {
			map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_LIGHT.floatValue());
		}
		
		map.put(TextAttribute.FAMILY, name);

		ret = new Font(map);
				
		return new OfficeFont(ret, name, underline, origFontEx, bld, false);
	}
	
	public static OfficeFont getDefaultFont(int dpi) {
		float fontEx;
		String name = "Arial"; // $NON-NLS-1$
		float size = 10f;
		boolean bold = false;
		String underline = "none";  // $NON-NLS-1$
		int italic = 0;
		
		Font ret = new Font(null);
		
		Hashtable<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
		
		// Points to pixels for the AWT font, e.g. 10pt at 96 dpi gives 13.33. As in the other
		// builders, the point size is passed to OfficeFont.
		fontEx = (size * dpi) / 72;
		map.put(TextAttribute.SIZE, new Float(fontEx));

		if (italic == 0) {
			map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
		}
		else if (italic == 1) {
			map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		}
								
		if (bold == true) {
			map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD.floatValue());
		}
		else {
			map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_LIGHT.floatValue());
		}
		
		map.put(TextAttribute.FAMILY, name);

		ret = new Font(map);
				
		return new OfficeFont(ret, name, underline, size, bold, false);
	}

	/**
	 * Creates the font.
	 * @param docxRender DocxRender
	 * @param data DocxRunData
	 * @param isParaMark  boolean
	 * @return the office font
	 */
	public static OfficeFont createFont(DocxRender docxRender, DocxRunData data, boolean isParaMark) {
		return createFontFromDocxRun(docxRender, data, isParaMark, false);
	}
		
	/**
	 * Builds the font from a DocxRunData object.
	 * Stores relevant information from the provided DocxRunData object into a AWT Font Object.
	 * @param docxRender DocxRender
	 * @param data  DocxRunData
	 * @param isParaMark the is para mark
	 * @param isHyper    boolean
	 * @return the office font
	 */
	@SuppressWarnings("nls")
	public static OfficeFont createFontFromDocxRun(DocxRender docxRender, DocxRunData data, boolean isParaMark, boolean isHyper) {
			Font retFont = null;
			float fontEx;
			float origFontEx;
			boolean bold = false;
			int italic = 0; 
			String underline = "none"; //$NON-NLS-1$
			boolean strikeout = false;
			float size = 11f;
			String strKey = "";
			boolean appendAscii = true;
			String name = docxRender.defaultFont;
									
			// A paragraph mark takes its font, italic, bold and size from the complex-script
			// properties, falling back to the ASCII font name. A size of zero or less is ignored
			// and the default of 11 is kept.
			if(isParaMark){
				if(data.fontCs != null){
					name = data.fontCs;
					strKey += name;
				}
				else{
					if(data.fontAscii != null){
						name = data.fontAscii;
						strKey += name;
					}
				}
				
				if (data.getiCs() != null && data.getiCs()) {
					italic = 1;
				}
				if (data.getbCs() != null && data.getbCs()) {
					bold = true;
				}
				if (data.getSzCs() != null && data.getSzCs() > 0) {
					size = data.getSzCs();
				}
				
			}
			else{
				if(data.fontAscii != null){
					name = data.fontAscii;
					strKey += name;
					appendAscii = false;
				}
												
				// The majorEastAsia theme maps to Times New Roman only when no explicit ASCII font
				// was given.
				if(data.fontAsciiTheme != null && data.fontAsciiTheme.equals("majorEastAsia")){
					if(appendAscii){
						name = "Times New Roman";
						strKey += name;
					}
				}
										
				if (data.getItalic() != null && data.getItalic()) {
					italic = 1;
				}		
				if (data.getBold() != null && data.getBold()) {
					bold = true;
				}				
				if (data.getSz() != null) {
					size = data.getSz();
				}
			}
						
			if(name.contains("elvetica")){
				name = "Arial";
			}			
			if (isHyper) {
				underline = "hyperlink";
			}			
			else if (data.getUnderlineStyle() != null) {
				underline = data.getUnderlineStyle();
			}		
			if (data.getStrike() != null && data.getStrike()) {
				strikeout = true;
			}
						
			if(bold){
				strKey += "B";
			}
									
			if(italic != 0){
				strKey += "I";
			}
									
			if(underline.equals("none") == false){
				strKey += "U";
			}
									
			if(data.getSmallCaps() != null && data.getSmallCaps()){
				// Small caps shrink the size by 3 points; a negative result becomes 1.
				size -= (float) 3;
				if(size < 0){
					size = 1;
				}
			}
						
			// The name part of the key is appended before the Helvetica-to-Arial swap and before
			// the " CE" removal, so the key reflects the name as it appears in the run data.
			strKey += size;
						
			// On a cache hit only currFont is updated; fixedWidth is set only when a font is first
			// built, so a repeated Courier key does not set it again.
			if(docxRender.getCachedFonts().containsKey(strKey)){
				origFontEx = size;
				
				retFont = (Font)docxRender.getCachedFonts().get(strKey);
			
				docxRender.currFont = (Font)docxRender.getCachedFonts().get(strKey);
			}
			
			else{
				if(name.contains("ourier")){
					docxRender.fixedWidth = true;
				}
				
				if(name.contains(" CE")){
					name = name.replaceFirst(" CE", " ");
				}
					
				Hashtable<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
				origFontEx = size;
				fontEx = (size * docxRender.getResolution()) / 72;
				map.put(TextAttribute.SIZE, new Float(fontEx));			
			
				if (italic != 0) {
					map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
				}
				else {
					map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
				}

				if (bold) {
					map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD.floatValue());
				}
				else {
					map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_LIGHT.floatValue());
				}
				// This font is built only to look up the resolved family for the name. Its integer
				// size plays no part in the result.
				Font outFont = new Font(name.trim(), Font.PLAIN, (int)fontEx);
				String family = outFont.getFamily();

				if("Default".compareTo(family) != 0){
					map.put(TextAttribute.FAMILY, family);
				}
				else{
					map.put(TextAttribute.FAMILY, "Default");
				}
											
				map.put(TextAttribute.FONT, name); 
									
				retFont = new Font(map);
			
				docxRender.getCachedFonts().put(strKey, retFont);
			}
									
			// The OfficeFont name is the cache key, not the plain font name, so a caller reading
			// it gets the flag letters and size appended.
			OfficeFont retOfficeFont = new OfficeFont(retFont, strKey, underline, origFontEx, bold, strikeout);

			return retOfficeFont;
	}
	
	/**
	 * Gets the font from xlsx run.
	 * @param r {@link XlsxDrRun}
	 * @param dpi         int
	 * @return the font from xlsx run
	 */
	public static OfficeFont getFontFromXlsxRun(XlsxDrRun r, int dpi) {
		// This has the same defaults as the XlsxFont path, but the family comes from the
		// complex-script typeface.
		String name = "Arial";
		float size = 10f;
		boolean bld = false;
		String underline = "none";
		boolean it = false;
		
		if(r.underline != null){
			underline = r.underline;
		}
		
		if(r.bold != null){
			bld = r.bold;
		}
		
		if(r.italics != null){
			it = r.italics;
		}
		
		if(r.csTypeFace != null){
			name = r.csTypeFace;
		}
				
		if(r.size != null){
			size = r.size;
		}
						
		float origFontEx = size;
		
		float fontEx = (size * dpi) /72;
		
		Font ret = new Font(null);
		
		Hashtable<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
		
		map.put(TextAttribute.SIZE, new Float(fontEx));
		
		if (it == false) {
			map.put(TextAttribute.POSTURE,TextAttribute.POSTURE_REGULAR);
		}
		else if (it == true) {
			map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		}
		
		if (bld == true) {
			map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD.floatValue());
		}
		else {
			map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_LIGHT.floatValue());
		}
		
		map.put(TextAttribute.FAMILY, name);

		ret = new Font(map);
				
		return new OfficeFont(ret, name, underline, origFontEx, bld, false);
	}
	
	/**
	 * Builds the font.
	 * @param fontName String
	 * @param size Float
	 * @param bold Boolean
	 * @param italic Boolean
	 * @param underlineStyle String
	 * @param strikeout Boolean
	 * @return OfficeFont
	 */
	public static OfficeFont buildFont(String fontName, Float size, Boolean bold, Boolean italic, String underlineStyle, Boolean strikeout) {
		Hashtable<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
		
		// The size goes into the AWT font unscaled, so the caller passes a pixel size. bold,
		// italic and strikeout are unboxed and must be non-null.
		map.put(TextAttribute.SIZE, size);
		
		if (italic == false)
			map.put(TextAttribute.POSTURE,TextAttribute.POSTURE_REGULAR);
		else
			map.put(TextAttribute.POSTURE,TextAttribute.POSTURE_OBLIQUE);
		
		if (bold == true) 
			map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD.floatValue());
		else 
			map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_LIGHT.floatValue());
		
		map.put(TextAttribute.FAMILY, fontName);

		Font javaFont = new Font(map);
				
		return new OfficeFont(javaFont, fontName, underlineStyle, size, bold, strikeout);
	}
		
	/**
	 * Adds the font to stream.
	 * @param f OfficeFont
	 * @param fontType int
	 * @param snbd_stream SNBD_EXTSTREAM
	 * @param m Graphics2D
	 * @param baseRes int
	 */
	public static void addFontToStream(OfficeFont f, int fontType, SNBD_EXTSTREAM snbd_stream, Graphics2D m, int baseRes){
		int size = (int) f.fontsize;
		boolean bold = f.bold;
		boolean italic = f.javaFont.isItalic();
		String style = f.underline;
		
		int pixelSize = (int) (size * baseRes / 72.0);
		FontMetrics fm = m.getFontMetrics();
		int[] widths = fm.getWidths();
		
		// Metrics are scaled to units of 1/1000 of the font size in pixels
		int fontBottom = (int) (fm.getAscent() * 1000.0 / pixelSize);
		int fontTop = (int) (fm.getDescent() * 1000.0 / pixelSize);
		Rectangle bounds = fm.getMaxCharBounds(m).getBounds();		
		bounds.x = (int) (bounds.x * 1000.0 / pixelSize);
		bounds.y = (int) (bounds.y * 1000.0 / pixelSize);
		bounds.width = (int) (bounds.width * 1000.0 / pixelSize);
		bounds.height = (int) (bounds.height * 1000.0 / pixelSize);
		for(int index = 0; index<widths.length; index++){
			widths[index] = (int) (widths[index] * 1000.0 / pixelSize);
		}						
		
		String fontName = f.getRealName();
		
		if(fontType == 0){
			// Type 0 sends the full scaled metrics and width table; any other type sends only the
			// type code.
			docext.snbd_add_font(snbd_stream, fontName, size, bold ? 1 : 0, italic ? 1 : 0, style.equals("none") == false ? 1 : 0, fontBottom, fontTop, bounds.getBounds(), widths);
		}
		else{
			docext.snbd_add_font(snbd_stream, fontName, size, bold ? 1 : 0, italic ? 1 : 0, style.equals("none") == false ? 1 : 0, fontType);
		}
	}
	
	/**
	 * Gets the font metrics.
	 *
	 * @param f         {@link Font}
	 * @return the font metrics
	 */
	public static FontMetrics getFontMetrics(Font f) {
		// A scratch image supplies a Graphics2D so metrics can be measured without a real device.
		BufferedImage b = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = b.createGraphics();
		return g.getFontMetrics(f);
	}
}
