package com.quanelix.office.officex.pptx.render;

import com.quanelix.office.officex.OfficeContainer;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.docx.parse.paragraph.DocxInd;
import com.quanelix.office.officex.docx.parse.paragraph.DocxTab;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.drawing.parse.shapes.TextBodyPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.FieldData;
import com.quanelix.office.officex.drawing.parse.text.LineBreakData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.RunData;
import com.quanelix.office.officex.drawing.parse.text.RunPropertiesData;
import com.quanelix.office.officex.drawing.parse.text.TextFontData;
import com.quanelix.office.officex.drawing.parse.text.TextRun;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.FontHelper;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Line;
import com.quanelix.office.officex.layout.LineContent;
import com.quanelix.office.officex.layout.Margin;
import com.quanelix.office.officex.layout.NewLineCharacter;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.layout.Paragraph;
import com.quanelix.office.officex.layout.SpaceCharacter;
import com.quanelix.office.officex.layout.TabCharacter;
import com.quanelix.office.officex.layout.TextCharacter;
import com.quanelix.office.officex.layout.Word;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShape;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.rastermaster.SnowDoc;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * <code>PptxTextBodyRender</code> lays out text within a pptx text body
 * which has already been parsed into paragraphs.
 */
public class PptxTextBodyRender extends OfficeContainer
{
	/**
	 * currFont always holds the font of the last character resolved. It is also the source for
	 * "inherit" and the font name used for symbol mapping.
	 */
	private OfficeFont currFont;
	private Color currFontColor;
	private boolean bulleted;
	private float currParLeftMargin;
	private float fontFraction;
	private float lineSpaceReduction;
	private String beforeSpacing;
	private String lineSpacing;
	private String afterSpacing;
	/**
	 * Space after the last paragraph-ending line. It is held until the first line of a later
	 * paragraph, which uses the larger of this and its own space before.
	 */
	private float pendingAfterSpacing;
	private PptxSlide slide;
	private TextBodyPropertiesData bodyProperties;
	private String verticalAlignment; // "t"=top, "b"=bottom, "ctr"=center
	private PptxPageRenderInfo renderInfo;
	private PptxActiveStyle activeStyle;
	private OfficeTheme docTheme;
	/**
	 * True from the creation of a line until a word is placed on it, and set again after a bullet
	 * and its tab. An overflowing word can be split, or a space dropped, only at line start.
	 */
	private boolean atLineStart;
	private ArrayList<OfficeFont> defaultRunProperties;
	
	public float getFontFraction() {return fontFraction;}
	public void setFontFraction(float fontFraction) {this.fontFraction = fontFraction;}
	public float getLineSpaceReduction() {return lineSpaceReduction;}
	public void setLineSpaceReduction(float lineSpaceReduction) {this.lineSpaceReduction = lineSpaceReduction;}
	public float getCurrParLeftMargin() {return currParLeftMargin;}
	public void setCurrParLeftMargin(float currParLeftMargin) {this.currParLeftMargin = currParLeftMargin;}
	public OfficeTheme getDocTheme() {return docTheme;}
	public void setDocTheme(OfficeTheme docTheme) {this.docTheme = docTheme;}
	public OfficeFont getCurrFont() {return currFont;}
	public void setCurrFont(OfficeFont currFont) {this.currFont = currFont;}
	public Color getCurrFontColor() {return currFontColor;}
	public void setCurrFontColor(Color currFontColor) {this.currFontColor = currFontColor;}
	public String getVerticalAlignment() {return verticalAlignment;}
	public void setVerticalAlignment(String verticalAlignment) {this.verticalAlignment = verticalAlignment;}
	public ArrayList<OfficeFont> getDefaultRunProperties() {return defaultRunProperties;}
	public void setDefaultRunProperties(ArrayList<OfficeFont> defaultRunProperties) {this.defaultRunProperties = defaultRunProperties;}
	
	public PptxTextBodyRender(PptxShape shape, PptxPageRenderInfo renderInfo, ArrayList<ParagraphPropertiesData> masterSlideParProps, 
			PptxSlide slide) throws InterruptedException
	{
		this.slide = slide;
		Point shapeOffset = new Point();
		Point shapeExtents = new Point();
		// Without a transform, the body is laid out at the origin in a 0 by 0 box.
		if (shape.shapeProps != null && shape.shapeProps.transform != null)
		{
			if (shape.shapeProps.transform.offset != null)
			{
				shapeOffset = shape.shapeProps.transform.offset.copy();
			}
			if (shape.shapeProps.transform.extents != null)
			{
				shapeExtents = shape.shapeProps.transform.extents.copy();
			}
		}
		layoutTextBody(shape.textBody, renderInfo, shapeOffset, shapeExtents, masterSlideParProps);
	}
	
	public PptxTextBodyRender(TextBodyData textBody, PptxPageRenderInfo renderInfo, Point shapeOffset, Point shapeExtents) throws InterruptedException
	{
		// Nine empty levels, the same count as the empty list style array used when a body has
		// none.
		ArrayList<ParagraphPropertiesData> tempDefaults = new ArrayList<ParagraphPropertiesData>();
		for (int i = 0; i < 9; i++)
		{
			tempDefaults.add(new ParagraphPropertiesData());
		}
		layoutTextBody(textBody, renderInfo, shapeOffset, shapeExtents, tempDefaults);
	}
	
	private void layoutTextBody(TextBodyData textBody, PptxPageRenderInfo renderInfo, Point shapeOffset, Point shapeExtents,
			ArrayList<ParagraphPropertiesData> masterSlideParProps) throws InterruptedException
	{
		// The order matters. The theme and active style must exist before the paragraphs are laid
		// out, the insets need renderInfo, and vertical alignment runs last because it measures
		// the finished paragraphs.
		this.renderInfo = renderInfo;
		bodyProperties = textBody.properties;
		setDocTheme(renderInfo.getTheme());
		activeStyle = new PptxActiveStyle();
		activeStyle.setMasterSlideParagraphLevels(masterSlideParProps);
		setWidth(shapeExtents.getX());
		setHeight(shapeExtents.getY());
		setCurrParLeftMargin(0);
		applyScaling();
		applyAnchor();
		setPosition(shapeOffset.copy());
		applyInsets();
		applyListStyles(textBody);
		layoutParagraphs(textBody.getParagraphs());
		alignVertically();
	}
	
	private void applyScaling()
	{
		// Set pptx properties for font scaling and line space reduction
		setFontFraction(1);
		setLineSpaceReduction(0);
		// A body without properties keeps a font fraction of 1 and no line space reduction.
		if (bodyProperties != null)
		{
			if (bodyProperties.scaled != null)
				setFontFraction(bodyProperties.scaled);
			if (bodyProperties.lineSpaceReduction != null)
				setLineSpaceReduction(bodyProperties.lineSpaceReduction);
		}
	}
	
	private void applyAnchor()
	{
		// Set vertical alignment
		setVerticalAlignment("t");
		if (bodyProperties != null && bodyProperties.anchor != null)
			setVerticalAlignment(bodyProperties.anchor);
	}
	
	private void applyInsets()
	{
		// Indent from all margins
		Margin margins = new Margin();
		// Given insets are used without conversion, while the defaults go through emusToPixf.
		// 91440 EMUs is a tenth of an inch, used left and right, and 45720 is a twentieth, used
		// top and bottom.
		if (bodyProperties.leftInset != null)
			margins.setLeft(bodyProperties.leftInset);
		else
			margins.setLeft(OfficeHelper.emusToPixf(91440, renderInfo.getResolution()));
		if (bodyProperties.rightInset != null)
			margins.setRight(bodyProperties.rightInset);
		else
			margins.setRight(OfficeHelper.emusToPixf(91440, renderInfo.getResolution()));
		if (bodyProperties.topInset != null)
			margins.setTop(bodyProperties.topInset);
		else
			margins.setTop(OfficeHelper.emusToPixf(45720, renderInfo.getResolution()));
		if (bodyProperties.bottomInset != null)
			margins.setBottom(bodyProperties.bottomInset);
		else
			margins.setBottom(OfficeHelper.emusToPixf(45720, renderInfo.getResolution()));
		setMargins(margins);
	}
	
	private void applyListStyles(TextBodyData textBody)
	{
		// Use the body's list styles, or empty levels if it has none
		if (textBody.listStyles != null)
			activeStyle.setCurrListStyles(textBody.listStyles);
		else
			activeStyle.setCurrListStyles(new ParagraphPropertiesData[9]);
	}
	
	/**
	 * Family of functions that move the paragraphs in a text body to correctly position
	 * them vertically based on the vertical alignment.
	 * @throws InterruptedException 
	 */
	private void alignVertically() throws InterruptedException
	{
		if (getVerticalAlignment().equals("ctr"))
			alignCenterVertically();
		else if (getVerticalAlignment().equals("b"))
			alignBottomVertically();
		else
			alignTopVertically(); // top and any other alignment type
	}
		
	@Override
	protected void alignCenterVertically() throws InterruptedException
	{
		float dY = 0;
		
		ArrayList<Paragraph> paragraphs = getParagraphs();
		if (paragraphs.size() > 0)
		{
			Paragraph firstPar = paragraphs.get(0);
			Paragraph lastPar = paragraphs.get(paragraphs.size() - 1);
			float firstParTop = firstPar.getPosition().getY();
			// The text height runs from the first paragraph's top to the last paragraph's bottom.
			// With height 300, insets of 5 and 5 and a text height of 100, the padding is 95 and
			// the first paragraph ends up at y 100.
			float textHeight = lastPar.getPosition().getY() + lastPar.getHeight() - firstParTop;
			float textBlockPadding = (getHeight() - getMargins().getTop() - getMargins().getBottom() - textHeight) / 2;
			dY = getMargins().getTop() + textBlockPadding - firstPar.getPosition().getY();
			// Move each paragraph
			Point move = new Point(0, dY);
			for (Paragraph paragraph : paragraphs)
				paragraph.move(move);
		}
	}
	
	@Override
	protected void alignTopVertically() throws InterruptedException
	{
		float dY = 0;
		
		ArrayList<Paragraph> paragraphs = getParagraphs();
		if (paragraphs.size() > 0)
		{
			Paragraph firstPar = paragraphs.get(0);
			// Paragraph Y values are relative to the body, so this puts the first paragraph's top
			// at the top inset.
			dY = getMargins().getTop() - firstPar.getPosition().getY();
			// Move each paragraph
			Point move = new Point(0, dY);
			for (Paragraph paragraph : paragraphs)
				paragraph.move(move);
		}
	}
	
	@Override
	protected void alignBottomVertically() throws InterruptedException
	{
		ArrayList<Paragraph> paragraphs = getParagraphs();
		if (paragraphs.size() > 0)
		{
			Paragraph lastPar = paragraphs.get(paragraphs.size() - 1);
			// This aligns the last line's descent to the bottom inset. If the last paragraph has
			// no lines, nothing moves.
			if (lastPar.lines.size() > 0)
			{
				Line lastLine = lastPar.lines.get(lastPar.lines.size() - 1);
				float lowestPoint = lastLine.getPosition().getY() + lastLine.getDescendingHeight();
				float dY = getHeight() - getMargins().getBottom() - lowestPoint;
				// Move each paragraph
				Point move = new Point(0, dY);
				for (Paragraph paragraph : paragraphs)
					paragraph.move(move);
			}
		}
	}
	
	private void layoutParagraphs(ArrayList<ParagraphData> paragraphs) throws InterruptedException
	{
		// This font stands only until the first character resolves its own. After that currFont
		// carries over between runs and paragraphs, so a paragraph with no text takes its end
		// mark's font from the paragraph before it.
		currFont = createDefaultFont();
		for (ParagraphData p : paragraphs)
		{
			// Set new active paragraph properties
			activeStyle.setCurrParagraph(p);
			ParagraphPropertiesData currParProps = activeStyle.getParProps();
			// Begin paragraph
			currParagraph = beginParagraph(currParProps);
			// A paragraph is bulleted unless noBullet is true, but a bullet is drawn only when
			// there is a bulletCharacter.
			bulleted = true;
			if (currParProps.noBullet != null)
				bulleted = !currParProps.noBullet;
			// Add paragraph characters
			for (TextRun r : p.getContent())
			{
				if (r instanceof RunData)
				{
					// Only a run that is the paragraph's first content gets the bullet. A
					// paragraph that opens with a field or a line break, or has no content, gets
					// none.
					RunData run = (RunData)r;
					
					// Set new active run properties and set font
					activeStyle.setCurrRun(run);
					RunPropertiesData currRunProps = activeStyle.getRunProps();
					
					// Add bullet if this is first char in paragraph and paragraph is bulleted
					if (p.getContent().indexOf(r) == 0 && bulleted && currParProps.bulletCharacter != null)
					{
						// The bullet works on a copy, so dropping underline and hyperlink does not
						// change the run itself.
						RunPropertiesData bulletRunProps = currRunProps.copy();
						// Remove formatting that should not be inherited
						bulletRunProps.underline = null;
						bulletRunProps.hyperlink = false;
						// Apply bullet color if it exists; otherwise run color is inherited
						if (currParProps.bulletColor != null)
						{
							SolidFill solidFill = new SolidFill();
							solidFill.setColor(currParProps.bulletColor.copy());
							bulletRunProps.fill = solidFill;
						}
						// Apply bullet font and type if it exists; otherwise run font is inherited
						if (currParProps.bulletFont != null && currParProps.bulletFont.typeface != null)
						{
							if (bulletRunProps.latinFont == null)
								bulletRunProps.latinFont = new TextFontData();
							if (bulletRunProps.complexScriptFont == null)
								bulletRunProps.complexScriptFont = new TextFontData();
							bulletRunProps.latinFont.typeface = currParProps.bulletFont.typeface;
							bulletRunProps.complexScriptFont.typeface = currParProps.bulletFont.typeface;
						}
						// Determine bullet char and run properties for bullet and create char in p
						char bulletChar = currParProps.bulletCharacter;
						currFontColor = resolveColor(bulletRunProps);
						currFont = resolveFont(bulletRunProps, bulletChar);
						addChar(new TextCharacter(bulletChar, getCurrPosition(), currFont, currFontColor));
						// Add a tab after the bullet and set starting position to line properly
						ArrayList<DocxTab> tabRecords = new ArrayList<DocxTab>();
						tabRecords.add(new DocxTab());
						addChar(new TabCharacter(getCurrPosition(), currFont, FontHelper.getFontMetrics(currFont.javaFont), currFontColor, this, 
								tabRecords, currParProps.defaultTabSize));
						// Line start is set again after the tab, so the first word after the
						// bullet can still be split like a word at line start.
						atLineStart = true;
					}
					
					// Set active run text color
					currFontColor = resolveColor(currRunProps);
					// Add run characters
					if (run.content != null)
					{
						// Set all caps if necessary
						if (currRunProps.capitalization != null && currRunProps.capitalization.equals("all"))
						{
							// This rewrites the parsed run, so its content stays upper case after
							// layout.
							run.content = run.content.toUpperCase();
						}
						// Add run characters
						for (int i = 0; i < run.content.length(); i++)
						{
							com.quanelix.office.officex.layout.Character character = null;
							char c = run.content.charAt(i);
							// The font is resolved per character because each character's script
							// class picks the latin, complex or east Asian typeface.
							currFont = resolveFont(currRunProps, c);
								
							// Carriage return and line feed each end a line, so a CR LF pair gives
							// two line ends, the second on an otherwise empty line.
							if (c == '\r' || c == '\n')
								character = new NewLineCharacter(getCurrPosition(), currFont, currFontColor, FontHelper.getFontMetrics(currFont.javaFont));
							else if (c == ' ')
								character = new SpaceCharacter(getCurrPosition(), currFont, currFontColor, FontHelper.getFontMetrics(currFont.javaFont));
							else if (c == '\t')
							{
								// Add tab character
								ArrayList<DocxTab> tabRecords = new ArrayList<DocxTab>();
								tabRecords.add(new DocxTab());
								character = new TabCharacter(getCurrPosition(), currFont, FontHelper.getFontMetrics(currFont.javaFont), currFontColor, this, 
										tabRecords, currParProps.defaultTabSize);
							}
							else
								character = new TextCharacter(c, getCurrPosition(), currFont, currFontColor);
								
							// Add new char
							addChar(character);
						}
					}
				}
				else if (r instanceof FieldData)
				{
					FieldData run = (FieldData)r;

					activeStyle.setCurrRun(run);
					RunPropertiesData currRunProps = activeStyle.getRunProps();
					currFontColor = resolveColor(currRunProps);
					// The resolved text replaces the field's stored content.
					run.content = resolveFieldText(run);
					if (run.content != null)
					{
						for (int i = 0; i < run.content.length(); i++)
						{
							com.quanelix.office.officex.layout.Character character = null;
							char c = run.content.charAt(i);
							currFont = resolveFont(currRunProps, c);
								
							if (c == '\r' || c == '\n')
								character = new NewLineCharacter(getCurrPosition(), currFont, currFontColor, FontHelper.getFontMetrics(currFont.javaFont));
							else if (c == ' ')
								character = new SpaceCharacter(getCurrPosition(), currFont, currFontColor, FontHelper.getFontMetrics(currFont.javaFont));
							else if (c == '\t')
							{
								// Add tab character
								ArrayList<DocxTab> tabRecords = new ArrayList<DocxTab>();
								tabRecords.add(new DocxTab());
								character = new TabCharacter(getCurrPosition(), currFont, FontHelper.getFontMetrics(currFont.javaFont), currFontColor, this, 
										tabRecords, currParProps.defaultTabSize);
							}
							else
								character = new TextCharacter(c, getCurrPosition(), currFont, currFontColor);
								
							// Add new char
							addChar(character);
						}
					}
				}
				else if (r instanceof LineBreakData)
				{
					// Fit what we have so far into the current line and
					// continue on the next line.
					if (currLine != null){
						// This runs only with an open line. A break with no open line, such as at
						// paragraph start or right after another break, adds no blank line.
						if (currLineContent != null)
						{
							fitLineContent(currLineContent);
							currLineContent = null;
						}
						fitLine();
					}
				}
			}
			// Add paragraph-end char
			addChar(new NewLineCharacter(getCurrPosition(), currFont, currFontColor, FontHelper.getFontMetrics(currFont.javaFont)));
			// Fit paragraph into text body
			fitParagraph();
		}
	}
	
	private String resolveFieldText(FieldData fieldData)
	{
		if (fieldData.getType() == null)
			return fieldData.content;
		else
		{
			String fieldType = fieldData.getType();
			if (fieldType.equals("slidenum"))
				// Slide numbers are zero-based internally
				return "" + (renderInfo.getSlideNum() + 1);
			else if (fieldType.contains("datetime"))
			{
				// Any type containing datetime takes this branch. The suffix after the first eight
				// characters picks the format, so datetime5 gives d-MMM-yy, plain datetime uses
				// Date.toString, and an unknown suffix keeps the stored text.
				Date currDate = SnowDoc.getDate();
				if (fieldType.equals("datetime"))
					return currDate.toString();
				else
				{
					switch (fieldType.substring(8))
					{
						case "1":
							// Month and day names follow the JVM's default locale.
							SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
							return sdf.format(currDate);
						case "2":
							sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy");
							return sdf.format(currDate);
						case "3":
							sdf = new SimpleDateFormat("d MMMM yyyy");
							return sdf.format(currDate);
						case "4":
							sdf = new SimpleDateFormat("MMMM d, yyyy");
							return sdf.format(currDate);
						case "5":
							sdf = new SimpleDateFormat("d-MMM-yy");
							return sdf.format(currDate);
						case "6":
							sdf = new SimpleDateFormat("MMMM yy");
							return sdf.format(currDate);
						case "7":
							sdf = new SimpleDateFormat("MMM-yy");
							return sdf.format(currDate);
						case "8":
							sdf = new SimpleDateFormat("M/d/yyyy hh:mm a");
							return sdf.format(currDate);
						case "9":
							sdf = new SimpleDateFormat("M/d/yyyy hh:mm:ss a");
							return sdf.format(currDate);
						case "10":
							// kk counts hours from 1 to 24, so midnight prints as 24:00.
							sdf = new SimpleDateFormat("kk:mm");
							return sdf.format(currDate);
						case "11":
							sdf = new SimpleDateFormat("kk:mm:ss");
							return sdf.format(currDate);
						case "12":
							sdf = new SimpleDateFormat("hh:mm a");
							return sdf.format(currDate);
						case "13":
							sdf = new SimpleDateFormat("hh:mm:ss a");
							return sdf.format(currDate);
						default:
							return fieldData.content;
					}
				}
			}
			else
				// All other field types keep their stored text
				return fieldData.content;
		}
	}
	
	/**
	 * Only the low eight bits of c choose a case, so U+0141 and U+0041 both select 65.
	 */
	private char mapSymbolChar(String fontName, char c)
	{
		// Map font char to specific char index in the Unicode map
	    byte b = (byte)c;
	    // The font name is matched by substring here and for the Symbol branch, while Webdings
	    // needs an exact name.
	    if (fontName.contains("ingdings"))
	    {
	    	switch (b & 0xff)
			{
		        case 108: return (char)8226;
		        case 110: return (char)9632;
		        case 111: return (char)9633;
		        case 115: return (char)9830;
		        case 116: return (char)9830;
		        case 117: return (char)9830;
		        case 118: return (char)9830;
		        case 119: return (char)9830;
		        case 132: return (char)9654;
		        case 167: return (char)9632;
		        case 168: return (char)9633;
		        case 216: return (char)10146;
		        case 224: return (char)10132;
			}
			return (char)8226; // default to bullet, so characters aren't missing
	    }
	    else if (fontName.contains("ymbol"))
	    {
			switch (b & 0xff)
			{
		        case 48: return (char)48; //0-9
		        case 49: return (char)49;
		        case 50: return (char)50;
		        case 51: return (char)51;
		        case 52: return (char)52;
		        case 53: return (char)53;
		        case 54: return (char)54;
		        case 55: return (char)55;
		        case 56: return (char)56;
		        case 57: return (char)57;
		        case 70: return (char)934; // Phi
		        case 76: return (char)923; // Lambda
		        case 81: return (char)920; // Theta
		        case 83: return (char)931; // Sigma
		        case 100: return (char)948; // delta
		        case 103: return (char)947; // gamma
		        case 106: return (char)966; // phi
		        case 107: return (char)954; // kappa
		        case 108: return (char)955; // lambda
		        case 109: return (char)956; // mu
		        case 113: return (char)952; // theta
		        case 115: return (char)963; // sigma
		        case 116: return (char)964; // tau
		        case 120: return (char)958; // xi
		        case 168: return (char)9830; // diamond
		        case 174: return (char)8594; // right arrow
		        case 183: return (char)8226; // bullet
	        }
			return (char)8226; // default to bullet, so characters aren't missing
	    }
	    else if (fontName.equals("Webdings"))
	    {
	    	switch (b & 0xff)
			{
		        case 52: return (char)9654;
	        }
			return (char)8226; // default to bullet, so characters aren't missing
	    }
	    else
	    {
			// For other fonts only the listed codes are replaced, and any other character comes
			// back unchanged.
			switch (b & 0xff)
			{
				case 118: return (char)9830; // diamond
                case 119: return (char)9830; // diamond
				case 173: return (char)8722; // minus
				case 183: return (char)8226; // bullet
	        }
			return c;
	    }
	}
	
	private Color resolveColor(RunPropertiesData rpd)
	{
		// A hyperlink is always blue, whatever fill the run has. Without a solid fill colour, text
		// is black.
		if (rpd.hyperlink)
			return new Color(java.awt.Color.blue);
		else if (rpd.fill != null && rpd.fill instanceof SolidFill)
		{
        	SolidFill solidFill = (SolidFill)rpd.fill;
        	if (solidFill.getColor() != null)
        		return renderInfo.getThemeColor(solidFill.getColor()).getTransformedColor();
		}
		return new Color(0, 0, 0); // default to black
	}
	
	private OfficeFont createDefaultFont()
	{
		String typeface = "Calibri";
		float fontsize = 10;
		boolean bold = false;
		String underline = "none";
		@SuppressWarnings("rawtypes")
		Hashtable attribs = new Hashtable();
		// Size 10 goes into the Java font as given, with no points-to-pixels conversion.
		attribs.put(TextAttribute.SIZE, fontsize);
		attribs.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
		float boldFloat = TextAttribute.WEIGHT_LIGHT;
		attribs.put(TextAttribute.WEIGHT, boldFloat);
		attribs.put(TextAttribute.FAMILY, typeface);

		Font javaFont = new Font(attribs);		
		// Create pixel font
		OfficeFont pixelFont = new OfficeFont(javaFont, typeface, underline, fontsize, bold, false);
		return pixelFont;
	}
	
	// PPTX font types
	public enum CharType
	{
		LATIN, EAST_ASIAN, COMPLEX, SHARED
	}

	private OfficeFont resolveFont(RunPropertiesData rpd, int Codepoint)
	{
		String typeface = "Calibri";
		float fontsize = 12;
		boolean bold = false;
		String underline = "none";
		boolean italic = false;
		boolean strike = false;
		@SuppressWarnings("rawtypes")
		Hashtable attribs;

		// Assign underline
		if (rpd.hyperlink)
			underline = "hyperlink";
		else if (rpd.underline != null)
			underline = rpd.underline;
		// Assign weight
		if (rpd.bold != null)
			bold = rpd.bold;
		// Assign italic
		if (rpd.italic != null)
			italic = rpd.italic;
		
		// SHARED characters take the latin typeface.
		CharType charType = getCharType(Codepoint, rpd.language);
		// Assign type and family
		if (charType == CharType.LATIN || charType == CharType.SHARED)
		{
			if (rpd.latinFont != null && rpd.latinFont.typeface != null)
			{
				// +mj-lt and +mn-lt refer to the theme's major and minor latin fonts. If the theme
				// lacks one, Calibri stays.
				if (rpd.latinFont.typeface.equals("+mj-lt"))
				{
					if (getDocTheme().majorLatin != null)
						typeface = getDocTheme().majorLatin.typeface;
				}
				else if (rpd.latinFont.typeface.equals("+mn-lt"))
				{
					if (getDocTheme().minorLatin != null)
						typeface = getDocTheme().minorLatin.typeface;
				}
				else
				{
					typeface = rpd.latinFont.typeface;
				}
			}
		}
		else if (charType == CharType.COMPLEX)
		{
			if (rpd.complexScriptFont != null && rpd.complexScriptFont.typeface != null)
			{
				if (rpd.complexScriptFont.typeface.equals("+mj-cs"))
				{
					if (getDocTheme().majorComplex != null)
						typeface = getDocTheme().majorComplex.typeface;
				}
				else if (rpd.complexScriptFont.typeface.equals("+mn-cs"))
				{
					if (getDocTheme().minorComplex != null)
						typeface = getDocTheme().minorComplex.typeface;
				}
				else
				{
					typeface = rpd.complexScriptFont.typeface;
				}
			}
		}
		else if (charType == CharType.EAST_ASIAN)
		{
			if (rpd.eastAsianFont != null && rpd.eastAsianFont.typeface != null)
			{
				if (rpd.eastAsianFont.typeface.equals("+mj-ea"))
				{
					if (getDocTheme().majorEastAsian != null)
						typeface = getDocTheme().majorEastAsian.typeface;
				}
				else if (rpd.eastAsianFont.typeface.equals("+mn-ea"))
				{
					if (getDocTheme().minorEastAsian != null)
						typeface = getDocTheme().minorEastAsian.typeface;
				}
				else
				{
					typeface = rpd.eastAsianFont.typeface;
				}
			}
		}
		if (typeface.equals("") && rpd.language != null && rpd.language.equals("ja-JP")
				&& !getDocTheme().getMajorFont("Jpan").equals(""))
			// Use language-specific font
			typeface = getDocTheme().getMajorFont("Jpan");
		// "inherit" takes the name of the previous character's font, because currFont is replaced
		// only after this method returns.
		if (typeface.equals("inherit")) 
			typeface = currFont.name;
		
		// Assign fontsize and scale it
		if (rpd.fontSize != null)
			fontsize = rpd.fontSize;
		// Scaling happens in points before conversion. For example, 20 pt with a fraction of 0.9
		// gives 18, which OfficeFont keeps as its size, while the Java font gets the pixel value.
		fontsize *= getFontFraction();
		
		// Create character properties
		attribs = new Hashtable();
		attribs.put(TextAttribute.SIZE, OfficeHelper.pointsToPixF(fontsize, renderInfo.getResolution()));
		if (italic)
			attribs.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
		else
			attribs.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
		// Text that is not bold uses WEIGHT_LIGHT, not the regular weight.
		float boldFloat;
		if (bold)
			boldFloat = TextAttribute.WEIGHT_BOLD;
		else
			boldFloat = TextAttribute.WEIGHT_LIGHT;
		attribs.put(TextAttribute.WEIGHT, boldFloat);
		attribs.put(TextAttribute.FAMILY, typeface);

		Font javaFont = new Font(attribs);		
		// Create pixel font
		OfficeFont pixelFont = new OfficeFont(javaFont, typeface, underline, fontsize, bold, strike);
		return pixelFont;
	}
	
	public static CharType getCharType(int Codepoint, String language)
	{
		// Latin covers 0x00 to 0xFF except 0xA0 to 0xBF, which count as complex. For example, 0x41
		// is latin, 0xA9 complex, 0x4E2D east Asian and 0x0416 shared. Callers pass a char, so
		// surrogate halves fall to SHARED.
		if (Codepoint >= 0x0000 && Codepoint <= 0x00FF &&
				(Codepoint < 0x00A0 || Codepoint > 0x00BF))
		{
			return CharType.LATIN;
		}
		else if ((Codepoint >= 0x3000 && Codepoint <= 0x319F) || 
				(Codepoint >= 0x3200 && Codepoint <= 0x33FF) ||
				(Codepoint >= 0xAC00 && Codepoint <= 0xD7A3) ||
				(Codepoint >= 0x4E00 && Codepoint <= 0x9FFF) || 
				(Codepoint >= 0xF900 && Codepoint <= 0xFAFF) || 
				(Codepoint >= 0xFE20 && Codepoint <= 0xFE6F) ||
				(Codepoint >= 0xFF00 && Codepoint <= 0xFFEF))
			return CharType.EAST_ASIAN;
		else if ((Codepoint >= 0x00A0 && Codepoint <= 0x00BF) || 
				(Codepoint >= 0x03D0 && Codepoint <= 0x03FF) || 
				(Codepoint >= 0x0500 && Codepoint <= 0x058F) || 
				(Codepoint >= 0x05D0 && Codepoint <= 0x05FF) ||
				(Codepoint >= 0x0590 && Codepoint <= 0x05CF) || 
				(Codepoint >= 0x0600 && Codepoint <= 0x06FF) || 
				(Codepoint >= 0x0900 && Codepoint <= 0x0EFF) || 
				(Codepoint >= 0x10D0 && Codepoint <= 0x10FF) || 
				(Codepoint >= 0x10A0 && Codepoint <= 0x10CF) || 
				(Codepoint >= 0x1100 && Codepoint <= 0x11FF) || 
				(Codepoint >= 0x1F00 && Codepoint <= 0x1FFF) || 
				(Codepoint >= 0x10A0 && Codepoint <= 0x10CF) || 
				(Codepoint >= 0xFFF0 && Codepoint <= 0xFFFD))
			return CharType.COMPLEX;
		else
			return CharType.SHARED;
	}
	
	private Paragraph beginParagraph(ParagraphPropertiesData properties) throws InterruptedException
	{
		// Spacing values are reset for each paragraph, but the left margin is not. A paragraph
		// without marginLeft keeps the previous paragraph's margin.
		Paragraph p = new Paragraph();
		// Initialize physical properties to null
		beforeSpacing = null;
		lineSpacing = null;
		afterSpacing = null;
		// Set default paragraph-level properties
		p.setAlignment("left");
		if (properties != null)
		{
			// Assign properties
			if (properties.alignment != null)
				p.setAlignment(properties.alignment);
			p.setBidi(properties.rightToLeft);
			if (properties.marginLeft != null)
				setCurrParLeftMargin(properties.marginLeft);
			if (properties.beforeSpacing != null)
				beforeSpacing = properties.beforeSpacing;
			if (properties.lineSpacing != null)
				lineSpacing = properties.lineSpacing;
			if (properties.afterSpacing != null)
				afterSpacing = properties.afterSpacing;
			// The default is written into the properties object, so later users of that same
			// object see it.
			if (properties.defaultTabSize == null)
			{
				// Initialize default tab size as 0.5 inches
				properties.defaultTabSize = OfficeHelper.pointsToPixF(36, renderInfo.getResolution());
			}
			// Set the paragraph's first line indent
			p.setIndent(new DocxInd());
			if (properties.indent != null)
				p.getIndent().setFirstLine(properties.indent);
		}
		// Adjust current position and set new paragraph's position
		getCurrPosition().setX(getCurrParLeftMargin());
		p.setPosition(getCurrPosition());
		// Move current position to the first line coordinate for the start of the line
		if (p.getIndent() != null && p.getIndent().getFirstLine() != null)
			getCurrPosition().moveRight(p.getIndent().getFirstLine());
		return p;
	}
	
	/**
	 * Fits the given line content into the text body, creating the current line
	 * if it does not exist yet. This will either place the content or move it to
	 * the next line if word wrapping should occur, and splits words that are too
	 * wide for a line.
	 * @param lineContent the content to be fit into the line
	 * @throws java.lang.InterruptedException
	 */
	public void fitLineContent(LineContent lineContent) throws InterruptedException
	{
		currLineContent = lineContent;

		boolean currLineContentPlaced = false;

		// The loop runs until the content is placed or dropped. After the line is closed, or when
		// a split leaves a second piece, the next pass retries on a fresh line, where that piece
		// can be split again.
		do
		{
			if (Thread.interrupted())
				throw new InterruptedException();
	
			float contentWidth = currLineContent.getWidth();
			// X starts at zero at the text area's left edge, and the left inset is added when the
			// line is aligned, so the test is against the width inside both insets.
			float widthAvailable = getWidth() - (getMargins().getLeft() + getMargins().getRight());
			// A split is needed only at line start, and only for a word of two or more characters
			// or a space. A single character that is too wide is placed and overflows.
			boolean splitRequired = false;
			boolean overflowX = false;

			// Create current line if it does not already exist
			if (currLine == null)
			{
				Line line = new Line();
				atLineStart = true;
				line.setPosition(getCurrPosition().copy());
				setCurrLine(line);
			}
			
			// Determine if overflow has occurred
			if (getCurrPosition().getX() + contentWidth > widthAvailable)
				overflowX = true;
			else
				overflowX = false;

			// Begin overflow handling
			if (atLineStart && overflowX && 
					(((currLineContent instanceof Word) && ((Word)currLineContent).getCharacters().size() > 1) ||
							(currLineContent instanceof SpaceCharacter))) 
				splitRequired = true;
			
			if (bodyProperties.wrapText)
			{
				if (splitRequired)
				{
					// A word is split here. An overflowing space at line start is dropped without
					// being added to the line.
					if (currLineContent instanceof Word)
					{
						// Split word
						Word currWord = (Word)currLineContent;
						currWord.setPosition(getCurrPosition().copy());
						@SuppressWarnings("unchecked")
						ArrayList<Word> words = (ArrayList<Word>)currWord.splitIntoTwoWords(widthAvailable);
						Word firstWord = words.get(0);
						Word secondWord = words.get(1);
						setCurrLineContent(firstWord);
						placeLineContent();
						fitLine();
						secondWord.setPosition(getCurrPosition().copy());
						setCurrLineContent(secondWord);
					}
					else if (currLineContent instanceof SpaceCharacter)
					{
						// Spaces at end of a line are ignored
						currLineContentPlaced = true;
					}
				}
				else
				{
					if (overflowX)
					{
						// Overflowing content stays on this line when it is wider than the whole
						// text area, is a line end or a space, or when the line is still empty;
						// this stops the loop from moving content down forever. Otherwise the line
						// is closed and the content tries again on the next one.
						if (widthAvailable < contentWidth || currLineContent instanceof NewLineCharacter 
								|| currLineContent instanceof SpaceCharacter || currLine.lineContent.isEmpty())
						{
							// Place current line content character on the same line
							placeLineContent();
							// New line starts and current line ends
							currLineContentPlaced = true;
						}
						else
						{
							// Current line content character staged to be moved onto the next line
							fitLine();
						}
					}
					else
					{
						// Place current line content object at the current position
						placeLineContent();
						currLineContentPlaced = true;
					}
				}
			}
			else
			{
				//Place current line content character on the same line
				placeLineContent();
				currLineContentPlaced = true;
			}

		} while (currLineContentPlaced == false);
	}
	
	// Places current word or character at its current position and adjusts the position of the next element
	private void placeLineContent() throws InterruptedException
	{
		currLineContent.setPosition(getCurrPosition().copy());
		positionWordCharacters();
		currLine.addLineContent(currLineContent);
		// Only a word clears line start, so leading spaces and tabs keep it set.
		if (atLineStart && (currLineContent instanceof Word))
			atLineStart = false;
		getCurrPosition().moveRight(currLineContent.getWidth());
	}
	
	public void fitParagraph() throws InterruptedException
	{
		// Fit current line if one exists
		if (currLine != null)
			fitLine();
		// Add paragraph to text body and perform intermediate calculations
		addParagraphToContainer();
	}
	
	/**
	 * Fits the current line into the parent line region then creates a
	 * new line after the Y-position of the previous line.
	 * @throws InterruptedException 
	 */
	public void fitLine() throws InterruptedException
	{
		// Align horizontally
		alignTextHorizontally();
		// Apply line spacing and adjust current Y position
		applyLineSpacing();
		// Add current line to current paragraph
		currParagraph.addLine(currLine);
		// Clear current line and move to the left margin for the next line
		getCurrPosition().setX(getCurrParLeftMargin());
		currLine = null;
	}
	
	/**
	 * Moves the current line to be horizontally left, right, or center aligned,
	 * unless the current paragraph is right-to-left.
	 * @throws java.lang.InterruptedException
	 */
	@Override
	public void alignTextHorizontally() throws InterruptedException
	{
		String align = currParagraph.alignment;
		// Right-to-left paragraphs are not moved, so their lines keep their layout position.
		if (!getCurrParagraph().isBidi())
		{
			if (align.equals("ctr"))
				alignCenterHorizontal();
			else if (align.equals("r"))	
				alignRightHorizontal();
			else
				// left and any other alignment type
				alignLeftHorizontal();
		}
	}
	
	/**
	 * Positions the current <code>Line</code> to achieve center alignment
	 * within this container's bounds.
	 * @throws java.lang.InterruptedException
	 */
	@Override
	protected void alignCenterHorizontal() throws InterruptedException
	{
		float padding = (getWidth() - getMargins().getLeft() - getMargins().getRight() - currLine.getWidth()) / 2;
		float dX = getMargins().getLeft() + padding - currLine.getPosition().getX();
		currLine.move(new Point(dX, 0));			
	}
	
	/**
	 * Positions the current <code>Line</code> to achieve right alignment
	 * within this container's bounds.
	 * @throws java.lang.InterruptedException
	 */
	@Override
	public void alignRightHorizontal() throws InterruptedException
	{
		float currRight = currLine.getPosition().getX() + currLine.getWidth();
		// For example, with width 200, a right inset of 10, and a line ending at 80, the line
		// moves 110 and ends at 190.
		float dX = getWidth() - getMargins().getRight() - currRight;
		currLine.move(new Point(dX, 0));			
	}
	
	private void alignLeftHorizontal() throws InterruptedException
	{
			float originY = getMargins().getLeft() + getCurrParLeftMargin();
			// fitLine aligns before it adds the line, so an empty line list here means the first
			// line and the first-line indent applies.
			if (currParagraph.getLines().size() == 0 && currParagraph.getIndent() != null &&
					currParagraph.getIndent().getFirstLine() != null)
				originY += currParagraph.getIndent().getFirstLine();
			float dX = originY - currLine.getPosition().getX();
			currLine.move(new Point(dX, 0));
	}

	private void applyLineSpacing() throws InterruptedException
	{
		float renderH = currLine.getHeight();
		float renderAscender = currLine.getAscendingHeight();
		float renderLeading = currLine.getDescendingHeight() + currLine.getLeading();
		Point newPosition;
		
		float lineOriginY;

		if (lineSpacing != null)
		{
			// A value such as "150%" scales the ascent, and the descent plus leading, by 1.5. Any
			// other value is an exact height, with no leading added and no line space reduction.
			if (lineSpacing.endsWith("%"))
			{
				// Apply fraction of max-height height to determine line-height spacing
				float fraction = Float.parseFloat(lineSpacing.substring(0, lineSpacing.length() - 1)) / 100;
				lineOriginY = renderAscender * fraction;
				// Scale the descent and leading as well
				renderLeading *= fraction;
			}
			else
			{
				// Set line height to its exact value
				lineOriginY = Float.parseFloat(lineSpacing);
			}
		}
		else
		{
			// Default to the line's ascent
			lineOriginY = renderAscender;
		}

		// Add any space before the line if the paragraph is just starting
		if (currParagraph.lines.isEmpty() && 
				(!getBlc().isEmpty() || bodyProperties.hasFirstLastParagraphSpacing()))
		{
			// Reached only on a paragraph's first line, and only when getBlc() is not empty or the
			// body has first/last paragraph spacing. The larger of this and the pending space
			// after is used, so 12 after and 6 before gives 12, not 18. If this step is skipped,
			// the pending value waits for a later paragraph.
			float beforeSpace = 0;
			if (beforeSpacing == null)
				beforeSpace = 0;
			else if (beforeSpacing.endsWith("%"))
			{
				float fraction = Float.parseFloat(beforeSpacing.substring(0, beforeSpacing.length() - 1)) / 100;
				beforeSpace = fraction * renderH;
			}
			else
			{
				beforeSpace = Float.parseFloat(beforeSpacing);
			}
			lineOriginY += Math.max(beforeSpace, pendingAfterSpacing);
			pendingAfterSpacing = 0;
		}

		// The reduction also shrinks the space before added above. An origin of 20 with a
		// reduction of 0.2 moves the line by 16.
		if (lineSpacing != null && !lineSpacing.endsWith("%"))
			// For exactly values of lineSpacing, do not apply line space reduction
			newPosition = new Point(0, lineOriginY);
		else
			newPosition = new Point(0, lineOriginY - (lineOriginY * getLineSpaceReduction()));
		
		currLine.move(newPosition);
		currPosition.move(newPosition); // adjust current position accordingly
		
		if (lineSpacing == null || lineSpacing.endsWith("%"))
			currPosition.moveDown(renderLeading - (renderLeading * getLineSpaceReduction()));
		
		// Set space after the line
		Object lastLineContent = currLine.lineContent.get(currLine.lineContent.size() - 1);
		// Space after is recorded only when the line ends in a newline mark, which includes a CR
		// or LF inside a run, but it is applied only at the next paragraph's start. The last
		// paragraph's space after is never applied.
		if (lastLineContent instanceof NewLineCharacter && afterSpacing != null)
		{
			if (afterSpacing.endsWith("%"))
			{
				float fraction = Float.parseFloat(afterSpacing.substring(0, afterSpacing.length() - 1)) / 100;
				pendingAfterSpacing = fraction * renderH;
			}
			else
			{
				pendingAfterSpacing = Float.parseFloat(afterSpacing);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void addChar(com.quanelix.office.officex.layout.Character character) throws InterruptedException
	{
		// Create current line if it does not already exist
		if (currLine == null)
		{
			Line line = new Line();
			atLineStart = true;
			line.setPosition(getCurrPosition().copy());
			setCurrLine(line);
		}

		if (character instanceof TextCharacter)
		{
			// The check runs only for raster output, and vector output keeps characters as they
			// are. The image exists only to supply a Graphics2D.
			if (!renderInfo.isWritingVector())
			{
				// Confirm that the selected font can display the char
				BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
				Graphics2D graph = image.createGraphics();
				Font currJFont = character.font.javaFont;
				graph.setFont(currJFont);
				if (!graph.getFont().canDisplay(character.character))
				{
					// Switch char to differently mapped char from Wingdings/Symbol as necessary
					// or to equivalent bullet char
					char newChar = mapSymbolChar(currFont.name, character.character); 
					// The mapping uses currFont's name, which callers set to this character's font
					// just before the call. The replacement font keeps the original style and
					// size.
					Font widerFont = new Font("Arial Unicode MS", currJFont.getStyle(), currJFont.getSize());
					character.font = new OfficeFont(widerFont, "Arial Unicode MS", character.font.underline, 
						character.font.fontsize, character.font.bold, character.font.strike);
					character.character = newChar;
					character.setFontMetrics(FontHelper.getFontMetrics(widerFont));
				}
			}

			// Text characters build up a pending word. currLineContent is only ever null or a Word
			// here, because every other branch clears it.
			if (currLineContent == null)
			{
				// Create new word
				Word word = new Word();
				word.addCharacter(character);
				currLineContent = word;
			}
			else if (currLineContent instanceof Word)
			{
				// Add character to word
				Word word = (Word)currLineContent;
				word.addCharacter(character);
			}
		}
		else if (character instanceof SpaceCharacter)
		{
			if (currLineContent == null)
			{
				// Fit space into line
				fitLineContent(character);
			}
			else
			{
				// Fit word into line, then space
				fitLineContent(currLineContent);
				fitLineContent(character);
			}
			currLineContent = null;
		}
		else if (character instanceof TabCharacter)
		{
			// The tab was created at the position from before the pending word was placed, so it
			// is shifted right by that word's width.
			if (currLineContent != null)
			{
				// Fit the pending word first
				fitLineContent(currLineContent);
				// Move tab so it starts at the end of the current line content
				character.move(new Point(currLineContent.getWidth(), 0));
			}
			fitLineContent(character);
			currLineContent = null;
		}
		else if (character instanceof NewLineCharacter)
		{
			// Without a pending word, add the char to the current line and end it.
			// Otherwise fit the word and the new line char first
			if (currLineContent == null)
			{
				// The mark is added without an overflow check.
				getCurrLine().addLineContent(character);
				fitLine();
			}
			else
			{
				// Fit current word into current line and new line char after it
				fitLineContent(currLineContent);
				fitLineContent(character);
				currLineContent = null;
				fitLine();
			}
			currLineContent = null;
		}
	}
	
	private void positionWordCharacters() throws InterruptedException
	{
		// Position word chars in words relative to the word's coordinates
		if (currLineContent instanceof Word)
		{
			Word word = (Word)currLineContent;
			// Characters are laid left to right from the word's position. A word at x 40 with
			// character widths 7 and 5 puts them at 40 and 47.
			float charX = word.getPosition().getX();
			float charY = word.getPosition().getY();
			int countChars = word.getCharacters().size();
			for (int i = 0; i < countChars; i++)
			{
				com.quanelix.office.officex.layout.Character character = word.getCharacters().get(i);
				character.setPosition(new Point(charX, charY));
				charX += character.getWidth();
			}
		}
	}
}
