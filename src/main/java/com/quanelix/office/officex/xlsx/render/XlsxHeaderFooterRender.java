package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.xlsx.parse.XlsxHeaderFooterData;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class XlsxHeaderFooterRender
{
	protected float yPos;

	/**
	 * The scale applied to the text font sizes specified in the model; all fonts
	 * get their initial sizes multiplied by the scale.
	 */
	private final int scale;
	public XlsxHeaderFooterSection oddHeader, oddFooter, firstHeader, firstFooter, evenHeader, evenFooter;
	public XlsxVmlDrawingRender vmlDrawing;

	private int pageCount;

	/**
	 * This class represents the model for a header or footer; each section
	 * may have three different line separations each, and these separations
	 * each have an array of text and a list of matching fonts.
	 */
	class XlsxHeaderFooterSection
	{
		ArrayList<String> leftTexts = new ArrayList<>();
		ArrayList<OfficeFont> leftFonts = new ArrayList<>();
		ArrayList<Color> leftColors = new ArrayList<>();
		boolean leftGraphicFlag = false;

		ArrayList<String> rightTexts = new ArrayList<>();
		ArrayList<OfficeFont> rightFonts = new ArrayList<>();
		ArrayList<Color> rightColors = new ArrayList<>();
		boolean rightGraphicFlag = false;

		ArrayList<String> centerTexts = new ArrayList<>();
		ArrayList<OfficeFont> centerFonts = new ArrayList<>();
		ArrayList<Color> centerColors = new ArrayList<>();
		boolean centerGraphicFlag = false;

		/**
		 * Add a piece of text to the current position (left, right, center) using the current font.
		 * Unless it is empty, where we do nothing...
		 *
		 * @param pos Must be 'L', 'R', or 'C' for the desired section.
		 */
		void addText(char pos, String text, OfficeFont font, Color color)
		{
			// An empty text is dropped together with its font and colour, so the three lists stay
			// index-aligned.
			if (text.isEmpty()) return;

			if (pos == 'L') {
				leftTexts.add(text);
				leftFonts.add(font);
				leftColors.add(color);
			} else if (pos == 'R') {
				rightTexts.add(text);
				rightFonts.add(font);
				rightColors.add(color);
			} else {
				centerTexts.add(text);
				centerFonts.add(font);
				centerColors.add(color);
			}
		}

		/**
		 * Retrieve the resolved left side of this section - the parsed strings
		 * with their placeholders replaced by the given substitutions.
		 */
		ArrayList<String> resolveLeft( String[] substitutions )
		{
			String[] toReplace = new String[]{"<[-pgnum-]>", "<[-sheetname-]>", "<[-docid-]>"};

			ArrayList<String> tempTexts = new ArrayList<>();
			leftTexts.forEach((text) -> {
				tempTexts.add(StringUtils.replaceEach(text, toReplace, substitutions));
			});
			return tempTexts;
		}

		ArrayList<String> resolveRight( String[] substitutions )
		{
			String[] toReplace = new String[]{"<[-pgnum-]>", "<[-sheetname-]>", "<[-docid-]>"};

			ArrayList<String> tempTexts = new ArrayList<>();
			rightTexts.forEach((text) -> {
				tempTexts.add(StringUtils.replaceEach(text, toReplace, substitutions));
			});
			return tempTexts;
		}

		ArrayList<String> resolveCenter( String[] substitutions )
		{
			String[] toReplace = new String[]{"<[-pgnum-]>", "<[-sheetname-]>", "<[-docid-]>"};

			ArrayList<String> tempTexts = new ArrayList<>();
			centerTexts.forEach((text) -> {
				tempTexts.add(StringUtils.replaceEach(text, toReplace, substitutions));
			});
			return tempTexts;
		}
	}
	/**
	 * This is the main feed for this class
	 *
	 * @param hf The headerFooterData model object, directly from the parser
	 * @param drawable The vmlDrawing object from this sheet, which contains our header and footer graphics
	 */
	public XlsxHeaderFooterRender(XlsxHeaderFooterData hf, XlsxVmlDrawingRender drawable, int pageCount, int scale) throws InterruptedException
	{
		this.scale = scale;
		this.pageCount = pageCount;
		vmlDrawing = drawable;

		// First-page and even-page variants are kept only when their flag is set. The odd variants
		// always serve as the fallback.
		if (hf.differentFirst) {
			if (hf.firstHeader != null) firstHeader = parseSection(hf.firstHeader, scale);
			if (hf.firstFooter != null) firstFooter = parseSection(hf.firstFooter, scale);
		}
		if (hf.differentOddEven) {
			if (hf.evenHeader != null) evenHeader = parseSection(hf.evenHeader, scale);
			if (hf.evenFooter != null) evenFooter = parseSection(hf.evenFooter, scale);
		}
		if (hf.oddHeader != null) oddHeader = parseSection(hf.oddHeader, scale);
		if (hf.oddFooter != null) oddFooter = parseSection(hf.oddFooter, scale);
	}

	/**
	 * Parse a header or footer string, creating 1-3 (left, right and center) line separations,
	 * each with 1-N fonts and strings of text.
	 *
	 * @param headerFooterString The string we're going to parse
	 * @param scale The scale applied to the font sizes
	 * @return headerFooterSection containing at least one part of the string, parsed.
	 */
	private XlsxHeaderFooterSection parseSection(String headerFooterString, int scale)
	{
		XlsxHeaderFooterSection formatSection = new XlsxHeaderFooterSection();
		// Default values
		String fontName = "Calibri";
		float fontSize = 11f;
		boolean bold = false;
		String underline = "none";
		boolean italic = false;
		Color color = new Color(0, 0, 0);
		char position = 'C';
		boolean changedFont = true;
		OfficeFont font = null;

		// Split the string into single commands, starting from each & symbol
		Pattern pattern = Pattern.compile("&.[^&]*");
		// Each match starts at an '&' and runs up to the next '&', and the '&' itself is stripped.
		// So "&LPage &P of &N" becomes "LPage ", "P of " and "N". Text before the first '&' is
		// never captured.
		Matcher matcher = pattern.matcher(headerFooterString);
		ArrayList<String> commands = new ArrayList<>();
		while (matcher.find()) {
			// The matched regex needs at least one character after '&', so a trailing lone '&' is
			// dropped. The command itself is never empty, though later branches may pass an empty
			// remainder.
			commands.add(headerFooterString.substring(matcher.start()+1, matcher.end()));
		}

		// Translate each command
		for (String command : commands) {
			if (command.length() == 0) continue;
			switch (command.charAt(0)) {
				case 'L':
				case 'C':
				case 'R':
					position = command.charAt(0);
					// Font creation is deferred until text is actually emitted, so a run of style
					// codes such as "&B&I" builds only one font.
					if (changedFont) {
						font = createFont(fontName, fontSize, bold, underline, italic, scale);
						changedFont = false;
					}
					formatSection.addText(position, command.substring(1), font, color);
					break;
				case 'P':
					if (changedFont) {
						font = createFont(fontName, fontSize, bold, underline, italic, scale);
						changedFont = false;
					}
					// The page number stays a placeholder here because it is only known per page
					// at draw time. It is resolved through resolveLeft/Right/Center.
					formatSection.addText(position, "<[-pgnum-]>", font, color);
					formatSection.addText(position, command.substring(1), font, color);
					break;
				case 'N':
					if (changedFont) {
						font = createFont(fontName, fontSize, bold, underline, italic, scale);
						changedFont = false;
					}
					// This is the total page count, and unlike &P it is fixed at construction. It
					// is not a placeholder.
					formatSection.addText(position, this.pageCount + "", font, color);	
					formatSection.addText(position, command.substring(1), font, color);
					break;
				case 'A':
					if (changedFont) {
						font = createFont(fontName, fontSize, bold, underline, italic, scale);
						changedFont = false;
					}
					formatSection.addText(position, "<[-sheetname-]>", font, color);
					formatSection.addText(position, command.substring(1), font, color);
					break;
				case 'F':
					if (changedFont) {
						font = createFont(fontName, fontSize, bold, underline, italic, scale);
						changedFont = false;
					}
					formatSection.addText(position, "<[-docid-]>", font, color);
					formatSection.addText(position, command.substring(1), font, color);
					break;
				case 'D':
					if (changedFont) {
						font = createFont(fontName, fontSize, bold, underline, italic, scale);
						changedFont = false;
					}
					String dateFormat = "MMM dd, yyyy";
					// The date and time use the current clock and the default locale at parse
					// time, not at draw time. Like other text, they build the font first if the
					// style has changed.
					formatSection.addText(position, new SimpleDateFormat(dateFormat).format(new Date()), font, color);
					break;
				case 'T':
					if (changedFont) {
						font = createFont(fontName, fontSize, bold, underline, italic, scale);
						changedFont = false;
					}
					String timeFormat = "HH:mm:ss";
					formatSection.addText(position, new SimpleDateFormat(timeFormat).format(new Date()), font, color);
					break;
				case 'B':
					bold = true;
					changedFont = true;
					if (command.length() > 1) {
						font = createFont(fontName, fontSize, bold, underline, italic, scale);
						changedFont = false;
						formatSection.addText(position, command.substring(1), font, color);
					}
					break;
				case 'I':
					changedFont = true;
					italic = true;
					if (command.length() > 1) {
						font = createFont(fontName, fontSize, bold, underline, italic, scale);
						changedFont = false;
						formatSection.addText(position, command.substring(1), font, color);
					}
					break;
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					int i = 0;
					while (i < command.length() && Character.isDigit(command.charAt(i))) {
						i++;
					}
					// Only the leading digits form the size, and the rest of the command is
					// literal text. For example "&14Title" sets size 14 with the text "Title". A
					// fractional size like "10.5" stops at the '.', so ".5" is added as text.
					fontSize = Float.parseFloat(command.substring(0, i));
					// Unlike other branches, this one rebuilds the font immediately and clears
					// changedFont, since text follows in the same command.
					font = createFont(fontName, fontSize, bold, underline, italic, scale);
					changedFont = false;
					formatSection.addText(position, command.substring(i), font, color);
					break;
				case '"':
					changedFont = true;
					int firstQuote = command.indexOf("\"");
					// This expects a closing quote. Its position is also used to slice off the
					// text that follows the font spec.
					int secondQuote = command.indexOf("\"", firstQuote + 1);
					String fontWithStyle = command.substring(firstQuote + 1, secondQuote);
					String style = "";
					if (fontWithStyle.contains(",")) {
						fontName = fontWithStyle.substring(0, fontWithStyle.indexOf(","));
						style = fontWithStyle.substring(fontWithStyle.indexOf(",") + 1);
					} else {
						fontName = fontWithStyle;
					}
					// Any style other than the four listed leaves the bold and italic state
					// unchanged.
					switch (style) {
						case "Regular":
							bold = false;
							italic = false;
							break;
						case "Bold":
							bold = true;
							break;
						case "Italic":
							italic = true;
							break;
						case "Bold Italic":
							bold = true;
							italic = true;
							break;
					}
					font = createFont(fontName, fontSize, bold, underline, italic, scale);
					formatSection.addText(position, command.substring(secondQuote + 1), font, color);
					break;
				case 'U':
					underline = "single";
					changedFont = true;
					// Text right after the code, as in "&UTitle", is kept.
					if (command.length() > 1) {
						font = createFont(fontName, fontSize, bold, underline, italic, scale);
						changedFont = false;
						formatSection.addText(position, command.substring(1), font, color);
					}
					break;
				// Colors
				case 'K':
					if (command.length() >= 7) {
						// This reads the six characters after 'K' as a hex RGB colour. For example
						// "KFF0000" produces "#FF0000".
						color = new Color("#" + command.substring(1,7));
					} else {
						color = new Color(0, 0, 0);
					}
					formatSection.addText(position, command.substring(Math.min(7, command.length())), font, color);
					break;
				case 'G':
					// The graphic is flagged only when a drawing source exists. findDrawing later
					// dereferences vmlDrawing without a null check.
					if(vmlDrawing != null) {
						if (position == 'L') {
							formatSection.leftGraphicFlag = true;
						} else if (position == 'R') {
							formatSection.rightGraphicFlag = true;
						} else {
							formatSection.centerGraphicFlag = true;
						}
					}
					break;
				default:
					// An unknown code (for example "&&" or "&S") is emitted as text including its
					// code letter.
					formatSection.addText(position, command, font, color);
					break;
			}
		}
		return formatSection;
	}

	/**
	 * Create a font object as specified by the header/footer string -
	 * so that it can measure the drawn text.
	 */
	OfficeFont createFont(String fontName, float fontSize, boolean bold, String underline, boolean italic, int scale)
	{
		Hashtable<TextAttribute, Object> attributeHashtable = new Hashtable<>();
		// The point size is multiplied by scale and divided by 72. For example, 11pt at scale 144
		// gives 22.
		attributeHashtable.put(TextAttribute.SIZE, (fontSize*scale)/72);
		attributeHashtable.put(TextAttribute.POSTURE, italic ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
		attributeHashtable.put(TextAttribute.WEIGHT, bold ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_LIGHT);
		attributeHashtable.put(TextAttribute.FAMILY, fontName);
		Font awtFont = new Font(attributeHashtable);
		OfficeFont font = new OfficeFont(awtFont, fontName, underline, fontSize, bold, false);
		return font;
	}

	/**
	 * Determine which header string should be drawn, then resolve the 3 text boxes
	 * (left, right, center) so we can draw them.
	 */
	public void renderAndDrawHeader(XlsxPage page, XlsxPageRenderInfo info) throws InterruptedException
	{
		XlsxHeaderFooterSection hf = oddHeader;
		int pageNumber = page.pageIndexRef + 1;
		float yPos = page.margin.header;

		// Page 1 prefers the first-page variant, and even pages prefer the even variant. If
		// neither exists, the odd one is used. hf is null when none of these applies, and then
		// nothing is drawn.
		if (pageNumber == 1 && firstHeader != null) hf = firstHeader;
		else if (pageNumber % 2 == 0 && evenHeader != null) hf = evenHeader;
		if (hf == null) return;

		if (hf.leftGraphicFlag) {
			Graphics picture = findDrawing( "LH" );
			if (picture != null) {
				picture.setPosition(new Point(page.margin.left + 0f, yPos));
				picture.draw(info);
			}
		}
		if (hf.rightGraphicFlag) {
			Graphics picture = findDrawing( "RH" );
			if (picture != null) {
				picture.setPosition(new Point(page.getWidth() - page.margin.right - picture.getWidth(), yPos));
				picture.draw(info);
			}
		}
		if (hf.centerGraphicFlag) {
			Graphics picture = findDrawing( "CH" );
			if (picture != null) {
				picture.setPosition(new Point(page.getWidth() / 2f - picture.getWidth() / 2f, yPos));
				picture.draw(info);
			}
		}

		float textBoxAreaWidth = page.getWidth() - page.margin.right - page.margin.left;
		Point pos = new Point(page.margin.left, yPos);

		// The order must match the toReplace arrays: page number, sheet name, then document id.
		String[] substitutions = new String[]{String.valueOf(pageNumber), page.sheetName, info.getDocumentId()};

		// All three boxes share the full printable width and the same origin. The alignment
		// argument is what separates them horizontally.
		XlsxTextBox leftTextBox = new XlsxTextBox(scale, textBoxAreaWidth, 10000, hf.resolveLeft(substitutions), hf.leftColors, hf.leftFonts, "left");
		XlsxTextBox rightTextBox = new XlsxTextBox(scale, textBoxAreaWidth, 10000, hf.resolveRight(substitutions), hf.rightColors, hf.rightFonts, "right");
		XlsxTextBox centerTextBox = new XlsxTextBox(scale, textBoxAreaWidth, 10000, hf.resolveCenter(substitutions), hf.centerColors, hf.centerFonts, "center");

		leftTextBox.move(pos);
		rightTextBox.move(pos);
		centerTextBox.move(pos);

		// Draw each line separation
		leftTextBox.draw(info);
		rightTextBox.draw(info);
		centerTextBox.draw(info);
	}

	/**
	 * Determine which footer string should be drawn, then resolve the 3 text boxes
	 * (left, right, center) so we can draw them.
	 */
	public void renderAndDrawFooter(XlsxPage page, XlsxPageRenderInfo info) throws InterruptedException
	{
		XlsxHeaderFooterSection hf = oddFooter;
		int pageNumber = page.pageIndexRef + 1;
		float yPos = page.getHeight() - page.margin.footer;

		if (pageNumber == 1 && firstFooter != null) hf = firstFooter;
		else if (pageNumber % 2 == 0 && evenFooter != null) hf = evenFooter;
		if (hf == null) return;

		if (hf.leftGraphicFlag) {
			Graphics picture = findDrawing( "LF" );
			if (picture != null) {
				// The footer graphic is anchored with its bottom on the footer line.
				picture.setPosition(new Point(0f, yPos - picture.getHeight()));
				picture.draw(info);
			}
		}
		if (hf.rightGraphicFlag) {
			Graphics picture = findDrawing( "RF" );
			if (picture != null) {
				picture.setPosition(new Point(page.getWidth() - page.margin.right - picture.getWidth(), yPos - picture.getHeight()));
				picture.draw(info);
			}
		}
		if (hf.centerGraphicFlag) {
			Graphics picture = findDrawing( "CF" );
			if (picture != null) {
				picture.setPosition(new Point(page.getWidth() / 2f - picture.getWidth() / 2f, yPos - picture.getHeight()));
				picture.draw(info);
			}
		}

		float textBoxAreaWidth = page.getWidth() - page.margin.right - page.margin.left;
		Point pos = new Point(page.margin.left, yPos);

		String[] substitutions = new String[]{String.valueOf(pageNumber), page.sheetName, info.getDocumentId()};

		XlsxTextBox leftTextBox = new XlsxTextBox(scale, textBoxAreaWidth, 10000, hf.resolveLeft(substitutions), hf.leftColors, hf.leftFonts, "left");
		XlsxTextBox rightTextBox = new XlsxTextBox(scale, textBoxAreaWidth, 10000, hf.resolveRight(substitutions), hf.rightColors, hf.rightFonts, "right");
		XlsxTextBox centerTextBox = new XlsxTextBox(scale, textBoxAreaWidth, 10000, hf.resolveCenter(substitutions), hf.centerColors, hf.centerFonts, "center");

		// Like the graphics, each box ends on the footer line, so its text is moved up by its height.
		leftTextBox.move(new Point(pos.getX(), pos.getY() - leftTextBox.calcContentHeight()));
		rightTextBox.move(new Point(pos.getX(), pos.getY() - rightTextBox.calcContentHeight()));
		centerTextBox.move(new Point(pos.getX(), pos.getY() - centerTextBox.calcContentHeight()));

		// Draw text
		leftTextBox.draw(info);
		rightTextBox.draw(info);
		centerTextBox.draw(info);
	}

	// Finds the header/footer graphic whose id starts with the given prefix
	private Graphics findDrawing(String drawingId) throws InterruptedException
	{
		// Returns the first drawable whose id has this prefix. For example, "LH" selects the left
		// header graphic.
		for (XlsxVmlDrawingRender.Drawable2 drawable : vmlDrawing.drawables) {
			if (drawable.properties.id.startsWith(drawingId)) {
				return drawable.picture;
			}
		}
		return null;
	}

	public boolean hasHeader()
	{
		return oddHeader != null || evenHeader != null || firstHeader != null;
	}

	public boolean hasFooter()
	{
		return oddFooter != null || evenFooter != null || firstFooter != null;
	}

	@Override
	public String toString()
	{
		StringBuilder strb = new StringBuilder();
		if (this.hasHeader()) strb.append("(H)");
		if (this.hasFooter()) strb.append("(F)");
		return strb.toString();
	}
}
