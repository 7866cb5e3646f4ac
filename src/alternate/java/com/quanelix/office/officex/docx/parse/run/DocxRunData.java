/*
 * Holds the character formatting of a WordprocessingML run, read from a w:rPr element, and merges
 * such formatting layers into new objects. The parsing constructor walks the element's children
 * and fills nullable fields, where null marks a property the element never mentioned.
 * overlapProperties copies this object and lets each non-null non-toggle field of another layer
 * win. applyProps and buildLinkedStyle call overlapProperties first and then resolve the twelve
 * toggle properties themselves, one by combining them with this object's values, the other by
 * replacing them. None of the merge methods modify this object or their argument; each returns a
 * fresh object built by copy.
 */
package com.quanelix.office.officex.docx.parse.run;

import com.quanelix.office.officex.docx.parse.paragraph.DocxBorderData;
import com.quanelix.office.officex.docx.parse.paragraph.DocxShadingData;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each merge method returns a new instance, so one parsed object can serve as a base for many
 * runs. The border, shading and color objects are shared between copies by reference, not
 * duplicated.
 */
public class DocxRunData implements Cloneable 
{
	/**
	 * Toggle property. It is false after the no-arg constructor, null after parsing an rPr without
	 * w:caps, and resolved by applyProps or buildLinkedStyle rather than by overlapProperties.
	 */
	public Boolean caps;
	DocxBorderData border;
 	/**
 	 * Theme color name from the w:themeColor attribute of w:color, kept as the raw attribute text.
 	 */
 	String themeColor;
	/**
	 * Parsed from a two-digit hex attribute and narrowed to a byte, so values above 7F come out
	 * negative. For example, "BF" is 191, which is stored as -65.
	 */
	Byte themeShade;
	Byte themeTint;
	/**
	 * Set only when the w:val of w:color is a six-digit hex value. For the value "auto" it stays
	 * as it was and colorAuto becomes true.
	 */
	private Color color;
	/**
	 * True for w:val="auto", false when an explicit hex color was read, and null when no w:color
	 * element was seen.
	 */
	Boolean colorAuto;
	Boolean carriageReturn;
	/**
	 * Read through isCs, which treats null as false.
	 */
	Boolean complexScript;
	String direction;
	Boolean doubleStrike;
	Boolean combine;
	String combineBrackets;
	Integer eastAsianId;
	Boolean verticalText;
	Boolean verticalCompress;
	String effect;
	String emphasis;
	Boolean emboss;
	Integer fitTextId;
	/**
	 * Width from the w:val of w:fitText, converted by OfficeHelper.twipsToPixF using the
	 * resolution passed to the parsing constructor.
	 */
	Float fitTextWidth;
	public String highlight;
	private Boolean iCs;
	Boolean imprint;
	private Boolean bold;
	private Boolean italic;
	/**
	 * Converted by OfficeHelper.hpsToPix with the parsing resolution, so the stored number depends
	 * on that resolution.
	 */
	Integer kern;
	String langBidi;
	String langEastAsia;
	String langValue;
	Boolean noProof;
	/**
	 * Converted in the same way as kern, from the w:val of w:position, using the parsing
	 * resolution.
	 */
	Integer position;
	public String fontAscii;
	public String fontAsciiTheme;
	public String fontCs;
	String fontCsTheme;
	String fontEastAsia;
	public String fontEastAsiaTheme;
	String fontHAnsi;
	String fontHAnsiTheme;
	String fontHint;
	public String rStyle;
	/**
	 * Null until a w:rtl element sets it, so overlapProperties keeps the base value when the
	 * overlaid props never saw a w:rtl element.
	 */
	public Boolean rtl;
	String fontScheme;
	/**
	 * Built from the w:shd child element. overlapProperties and copy pass this same instance along
	 * instead of building a new one.
	 */
	public DocxShadingData shd;
	Boolean snapToGrid;
	/**
	 * Converted by OfficeHelper.twipsToPixF with the parsing resolution. It is null when w:spacing
	 * was absent.
	 */
	Float spacing;
	Boolean specVanish;
	Boolean strike;
	/**
	 * Converted by OfficeHelper.hpsToPts, which the parser calls with 0 instead of the resolution,
	 * unlike kern and position.
	 */
	Float fontSize;
	Float fontSizeCs;
	private Boolean boldCs;
	private String underlineStyle;
	/**
	 * Built from the six hex digits of the w:color attribute on w:u. It is left untouched when
	 * that attribute is "auto".
	 */
	Color underlineColor;
	Boolean underlineColorAuto;
	String underlineThemeColor;
	Byte underlineThemeShade;
	Byte underlineThemeTint;
	Boolean vanish;
	String vertAlign; //	w:val	baseline,subscript,superscript
	Boolean outline;
	Boolean shadow;
	public Boolean smallCaps;
	/**
	 * Stored as a fraction of normal width, so 1.0 means 100 percent. It is null when the w:w
	 * value is empty after stripping the percent sign.
	 */
	Float charWidth;

	/**
	 * Only the eleven Boolean toggles set here start as false. vanish and every other field stay
	 * null. copy() then overwrites all of them, so a null toggle in the source stays null in the
	 * copy.
	 */
	public DocxRunData()
	{
		bold = false;
		boldCs = false;
		italic = false;
		iCs = false;
		caps = false;
		emboss = false;
		imprint = false;
		outline = false;
		shadow = false;
		smallCaps = false;
		strike = false;
	}

	/**
	 * Builds run properties from a w:rPr element. Properties that have no child element stay null,
	 * which marks them as unset so overlapProperties and applyProps can inherit them. The no-arg
	 * constructor instead sets the toggles to false. A null rPrNode gives an object with every
	 * property unset.
	 */
	public DocxRunData(Node rPrNode, int resolution)
	{
		Node node;
		if(rPrNode == null)
			return;
		// getChildNodes also returns whitespace text nodes. Their names such as "#text" match no
		// branch, so they are skipped.
		NodeList list = rPrNode.getChildNodes();
		NamedNodeMap atts;
		String name;
		int size = list.getLength();
		int attrSize;
		for(int i = 0; i < size; i++)
		{
			node = list.item(i);
			name = node.getNodeName();
			atts = node.getAttributes();
			// getAttributes returns null for DOM nodes that are not elements, so text nodes count
			// as having zero attributes.
			if(atts != null)
				attrSize = atts.getLength();
			else
				attrSize = 0;
			// Toggle rule used by most branches below: an element with no attributes at all means
			// on. Otherwise w:val is read and passed through OfficeHelper.stringToBool. attrSize
			// counts every attribute, not only w:val.
			if(name.equals("w:b"))
			{
				if(attrSize == 0)
					setBold(true);
				else
					setBold(OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue()));
			}
			else if(name.equals("w:bCs"))
			{
				if(attrSize == 0)
					setbCs(true);
				else
					setbCs(OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue()));
			}
			else if(name.equals("w:bdr"))
			{
				// Later duplicates of the same element overwrite earlier values, because each
				// branch assigns its field directly.
				border = new DocxBorderData(node, resolution);
			}
			else if(name.equals("w:caps"))
				caps = attrSize == 0 || OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue());
			else if(name.equals("w:color"))
			{
				Node n;
				String n_name;
				// Attributes are matched by name inside the loop, so their order in the element
				// does not matter, and unknown attributes are ignored.
				for(int j = 0; j < attrSize; j++)
				{
					n = atts.item(j);
					n_name = n.getNodeName();
					if(n_name.equals("w:themeColor"))
						themeColor = n.getNodeValue();
					else if(n_name.equals("w:themeShade"))
						themeShade = (byte)Integer.parseInt(n.getNodeValue(), 16);
					else if(n_name.equals("w:themeTint"))
						themeTint = (byte)Integer.parseInt(n.getNodeValue(), 16);
					else if(n_name.equals("w:val"))
					{
						// The value "auto" is checked first so that it is never cut into hex
						// pairs. Any other value is split into three two-character pieces, so
						// "FF0000" gives "FF", "00", "00".
						if(n.getNodeValue().equals("auto"))
							colorAuto = true;
						else
						{
							this.colorAuto = false;
							this.setColor(new Color(n.getNodeValue().substring(0, 2), n.getNodeValue().substring(2, 4), n.getNodeValue().substring(4, 6)));
						}
					}
				}
			}
			else if(name.equals("w:cr"))
				carriageReturn = true;
			else if(name.equals("w:cs"))
			{
				// Same toggle rule as w:b, but the result is stored in complexScript through
				// setCs.
				if(attrSize == 0)
					setCs(true);
				else
					setCs(OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue()));
			}
			else if(name.equals("w:dir"))
			{
				direction = atts.getNamedItem("w:val").getNodeValue();
			}
			else if(name.equals("w:dstrike"))
			{
				if(attrSize == 0)
					doubleStrike = true;
				else
					doubleStrike = OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue());
			}
			else if(name.equals("w:eastAsianLayout"))
			{
				Node n;
				String n_name;
				// w:combine, w:vert and w:vertCompress go through stringToBool. w:id is parsed as
				// a decimal integer, unlike the hex theme shade and tint values.
				for(int j = 0; j < attrSize; j++)
				{
					n = atts.item(j);
					n_name = n.getNodeName();
					if(n_name.equals("w:combine"))
						combine = OfficeHelper.stringToBool(n.getNodeValue());
					else if(n_name.equals("w:combineBrackets"))
						combineBrackets = n.getNodeValue();
					else if(n_name.equals("w:id"))
						eastAsianId = Integer.parseInt(n.getNodeValue());
					else if(n_name.equals("w:vert"))
						verticalText = OfficeHelper.stringToBool(n.getNodeValue());
					else if(n_name.equals("w:vertCompress"))
						verticalCompress = OfficeHelper.stringToBool(n.getNodeValue());
				}
			}
			else if(name.equals("w:effect"))
			{
				effect = atts.getNamedItem("w:val").getNodeValue();
			}
			else if(name.equals("w:em"))
			{
				emphasis = atts.getNamedItem("w:val").getNodeValue();
			}
			else if(name.equals("w:emboss"))
				emboss = attrSize == 0 || OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue());
			else if(name.equals("w:fitText"))
			{
				Node n;
				String n_name;
				// The w:id attribute is parsed as a decimal integer, and the w:val width is
				// converted with the parsing resolution.
				for(int j = 0; j < attrSize; j++)
				{
					n = atts.item(j);
					n_name = n.getNodeName();
					if(n_name.equals("w:id"))
						fitTextId = Integer.parseInt(n.getNodeValue());
					else if(n_name.equals("w:val"))
						fitTextWidth = OfficeHelper.twipsToPixF(n.getNodeValue(), resolution);
				}
			}
			else if(name.equals("w:highlight"))
			{
				highlight = atts.getNamedItem("w:val").getNodeValue();
			}
			else if(name.equals("w:i"))
			{
				if(attrSize == 0)
					setItalic(true);
				else
					setItalic(OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue()));
			}
			else if(name.equals("w:iCs"))
				setiCs(attrSize == 0 || OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue()));
			else if(name.equals("w:imprint"))
				imprint = attrSize == 0 || OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue());
			else if(name.equals("w:kern"))
			{
				kern = OfficeHelper.hpsToPix(atts.getNamedItem("w:val").getNodeValue(), resolution);
			}
			else if(name.equals("w:lang"))
			{
				Node n;
				String n_name;
				// The three language attributes are kept as raw strings, and any attribute that is
				// absent leaves its field null.
				for(int j = 0; j < attrSize; j++)
				{
					n = atts.item(j);
					n_name = n.getNodeName();
					if(n_name.equals("w:bidi"))
						langBidi = n.getNodeValue();
					else if(n_name.equals("w:eastAsia"))
						langEastAsia = n.getNodeValue();
					else if(n_name.equals("w:val"))
						langValue = n.getNodeValue();	
				}
			}
			else if(name.equals("w:noProof"))
			{
				if(attrSize == 0)
					noProof = true;
				else
					noProof = OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue());
			}
			else if(name.equals("w:outline"))
				outline = attrSize == 0 || OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue());
			else if(name.equals("w:position"))
			{
				position = OfficeHelper.hpsToPix(atts.getNamedItem("w:val").getNodeValue(), resolution);
			}
			else if(name.equals("w:rFonts"))
			{
				Node n;
				String n_name;
				// Each font slot and its theme variant are stored separately. A theme name does
				// not clear an explicit font name in the same element.
				for(int j = 0; j < attrSize; j++)
				{
					n = atts.item(j);
					n_name = n.getNodeName();
					if(n_name.equals("w:ascii"))
						fontAscii = n.getNodeValue();
					else if(n_name.equals("w:asciiTheme"))
						fontAsciiTheme = n.getNodeValue();
					else if(n_name.equals("w:cs"))
						fontCs = n.getNodeValue();
					else if(n_name.equals("w:cstheme"))
						fontCsTheme = n.getNodeValue();
					else if(n_name.equals("w:eastAsia"))
						fontEastAsia = n.getNodeValue();
					else if(n_name.equals("w:eastAsiaTheme"))
						fontEastAsiaTheme = n.getNodeValue();
					else if(n_name.equals("w:hAnsi"))
						fontHAnsi = n.getNodeValue();
					else if(n_name.equals("w:hAnsiTheme"))
						fontHAnsiTheme = n.getNodeValue();
					else if(n_name.equals("w:hint"))
						fontHint = n.getNodeValue();
				}
			}
			else if(name.equals("w:rStyle"))
			{
				rStyle = atts.getNamedItem("w:val").getNodeValue();
			}
			else if(name.equals("w:rtl"))
			{
				// Uses the same rule as w:b, so a bare w:rtl element gives true.
				if(attrSize == 0)
					rtl = true;
				else
					rtl = OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue());
			}
			else if(name.equals("w:shadow"))
				shadow = attrSize == 0 || OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue());
			else if(name.equals("w:shd"))
			{
				shd = new DocxShadingData(node, resolution);
			}
			else if(name.equals("w:smallCaps"))
			{
				if(attrSize == 0)
					setSmallCaps(true);
				else
					setSmallCaps(OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue()));
			}
			else if(name.equals("w:snapToGrid"))
			{
				if(attrSize == 0)
					snapToGrid = true;
				else
					snapToGrid = OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue());
			}
			else if(name.equals("w:spacing"))
				this.setSpacing(OfficeHelper.twipsToPixF(atts.getNamedItem("w:val").getNodeValue(), resolution));
			else if(name.equals("w:specVanish"))
			{
				if(attrSize == 0)
					specVanish = true;
				else
					specVanish = OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue());
			}
			else if(name.equals("w:strike"))
			{
				if(attrSize == 0)
					strike = true;
				else
					strike = OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue());
			}
			else if(name.equals("w:sz"))
			{
				// Both font sizes pass 0 as the second argument instead of resolution, so the
				// stored size does not depend on the parsing resolution.
				setSz(OfficeHelper.hpsToPts(atts.getNamedItem("w:val").getNodeValue(), 0));
			}
			else if(name.equals("w:szCs"))
			{
				setSzCs(OfficeHelper.hpsToPts(atts.getNamedItem("w:val").getNodeValue(), 0));
			}
			else if(name.equals("w:u"))
			{
				Node n;
				String n_name;
				for(int j = 0; j < attrSize; j++)
				{
					n = atts.item(j);
					n_name = n.getNodeName();
					// The underline color follows the same "auto" or hex rule as w:color but
					// writes to the separate underline fields. w:val gives the underline style
					// string.
					if(n_name.equals("w:color"))
					{
						if(n.getNodeValue().equals("auto"))
							underlineColorAuto = true;
						else
						{
							underlineColorAuto = false;
							underlineColor = new Color(n.getNodeValue().substring(0, 2), n.getNodeValue().substring(2, 4), n.getNodeValue().substring(4, 6));
						}
					}
					else if(n_name.equals("w:themeColor"))
						underlineThemeColor = n.getNodeValue();
					else if(n_name.equals("w:themeShade"))
						underlineThemeShade = (byte)Integer.parseInt(n.getNodeValue(), 16);
					else if(n_name.equals("w:themeTint"))
						underlineThemeTint = (byte)Integer.parseInt(n.getNodeValue(), 16);
					else if(n_name.equals("w:val"))
						setUnderlineStyle(n.getNodeValue());
				}
			}
			else if(name.equals("w:vanish"))
				vanish = attrSize == 0 || OfficeHelper.stringToBool(atts.getNamedItem("w:val").getNodeValue());
			else if(name.equals("w:vertAlign"))
			{
				vertAlign = atts.getNamedItem("w:val").getNodeValue();
			}
			else if(name.equals("w:w"))
			{
				String val = atts.getNamedItem("w:val").getNodeValue();
				// The w:w value may carry a trailing percent sign, which is
				// stripped before parsing. For example, "150%" becomes "150", which gives a
				// charWidth of 1.5. If nothing is left after stripping, charWidth stays null.
				if(val.endsWith("%"))
					val = val.substring(0, val.length() - 1);
				if(!val.isEmpty())
					charWidth = Float.parseFloat(val) / 100;
			}
		}
	}

	/**
	 * Delegates to copy instead of calling super.clone, so no CloneNotSupportedException can
	 * arise, and the result is a plain field-by-field copy.
	 */
	public Object clone()
	{
		return this.copy();
	}
	
	public DocxRunData copy()
	{
		// Starting from the no-arg object gives false toggles, but every field is assigned below,
		// so the copy matches the source field for field, including nulls.
		DocxRunData copy = new DocxRunData();
		copy.setbCs(boldCs);
		// Object-valued fields such as border, shd, color and underlineColor are assigned by
		// reference. Changing one of these objects through the copy also changes it for the
		// source.
		copy.border = border;
		copy.setBold(bold);
		copy.themeColor = themeColor;
		copy.themeShade = themeShade;
		copy.themeTint = themeTint;
		copy.setColor(color);
		copy.colorAuto = colorAuto;
		copy.caps = caps;
		copy.carriageReturn = carriageReturn;
		copy.complexScript = complexScript;
		copy.direction = direction;
		copy.doubleStrike = doubleStrike;
		copy.combine = combine;
		copy.combineBrackets = combineBrackets;
		copy.eastAsianId = eastAsianId;
		copy.verticalText = verticalText;
		copy.verticalCompress = verticalCompress;
		copy.effect = effect;
		copy.emphasis = emphasis;
		copy.emboss = emboss;
		copy.fitTextId = fitTextId;
		copy.fitTextWidth = fitTextWidth;
		copy.highlight = highlight;
		copy.setiCs(iCs);
		copy.italic = italic;
		copy.imprint = imprint;
		copy.kern = kern;
		copy.langBidi = langBidi;
		copy.langEastAsia = langEastAsia;
		copy.langValue = langValue;
		copy.noProof = noProof;
		copy.outline = outline;
		copy.position = position;
		copy.fontAscii = fontAscii;
		copy.fontAsciiTheme = fontAsciiTheme;
		copy.fontCs = fontCs;
		copy.fontCsTheme = fontCsTheme;
		copy.fontEastAsia = fontEastAsia;
		copy.fontEastAsiaTheme = fontEastAsiaTheme;
		copy.fontHAnsi = fontHAnsi;
		copy.fontHAnsiTheme = fontHAnsiTheme;
		copy.fontHint = fontHint;
		copy.rStyle = rStyle;
		copy.rtl = rtl;
		copy.fontScheme = fontScheme;
		copy.shadow = shadow;
		copy.shd = shd;
		copy.setSmallCaps(smallCaps);
		copy.snapToGrid = snapToGrid;
		// spacing is a Float, so overload resolution picks setSpacing(Float) without unboxing. A
		// null spacing is therefore copied as null instead of being unboxed.
		copy.setSpacing(spacing);
		copy.specVanish = specVanish;
		copy.setStrike(strike);
		copy.setSz(fontSize);
		copy.setSzCs(fontSizeCs);
		copy.underlineColor = underlineColor;
		copy.underlineColorAuto = underlineColorAuto;
		copy.underlineThemeColor = underlineThemeColor;
		copy.underlineThemeShade = underlineThemeShade;
		copy.underlineThemeTint = underlineThemeTint;
		copy.setUnderlineStyle(underlineStyle);
		copy.vanish = vanish;
		copy.vertAlign = vertAlign;
		copy.charWidth = charWidth;
		return copy;
	}
	
	/*
	 * Toggle properties (for example, bold) are cumulatively applied: the given setting is applied on top
	 * of this one, so a toggle property that is on in both ends up off.
	 */
	public DocxRunData applyProps(DocxRunData props)
	{
		// overlapProperties leaves all twelve toggles untouched, so at this point output still
		// holds this object's toggle values, and the blocks below combine them with props.
		DocxRunData output = this.overlapProperties(props);
		// A null layer still returns a fresh copy, never this, so callers may modify the result.
		if(props == null)
			return output;
		// Outcomes for each toggle: this true with props true gives false. This false or null with
		// props true gives true. Props false always gives false. Props null keeps this object's
		// value.
		if(props.getbCs() != null)
		{
			if(output.getbCs() != null && props.getbCs())
				output.setbCs(!output.getbCs());
			else if(output.getbCs() == null && props.getbCs())
				output.setbCs(true);
			else
				output.setbCs(false);
		}
		if(props.getBold() != null)
		{
			if(output.getBold() != null && props.getBold())
				output.setBold(!output.getBold());
			else if(output.getBold() == null && props.getBold())
				output.setBold(true);
			else
				output.setBold(false);
		}
		if(props.caps != null)
		{
			if(output.caps != null && props.caps)
				output.caps = !output.caps;
			else if(output.caps == null && props.caps)
				output.caps = true;
			else
				output.caps = false;
		}
		if(props.emboss != null)
		{
			if(output.emboss != null && props.emboss)
				output.emboss = !output.emboss;
			else if(output.emboss == null && props.emboss)
				output.emboss = true;
			else
				output.emboss = false;
		}
		if(props.getiCs() != null)
		{
			if(output.getiCs() != null && props.getiCs())
				output.setiCs(!output.getiCs());
			else if(output.getiCs() == null && props.getiCs())
				output.setiCs(true);
			else
				output.setiCs(false);
		}
		if(props.imprint != null)
		{
			if(output.imprint != null && props.imprint)
				output.imprint = !output.imprint;
			else if(output.imprint == null && props.imprint)
				output.imprint = true;
			else
				output.imprint = false;
		}
		if(props.getItalic() != null)
		{
			if(output.getItalic() != null && props.getItalic())
				output.setItalic(!output.getItalic());
			else if(output.getItalic() == null && props.getItalic())
				output.setItalic(true);
			else
				output.setItalic(false);
		}
		if(props.outline != null)
		{
			if(output.outline != null && props.outline)
				output.outline = !output.outline;
			else if(output.outline == null && props.outline)
				output.outline = true;
			else
				output.outline = false;
		}
		if(props.shadow != null)
		{
			if(output.shadow != null && props.shadow)
				output.shadow = !output.shadow;
			else if(output.shadow == null && props.shadow)
				output.shadow = true;
			else
				output.shadow = false;
		}
		if(props.getSmallCaps() != null)
		{
			if(output.getSmallCaps() != null && props.getSmallCaps())
				output.setSmallCaps(!output.getSmallCaps());
			else if(output.getSmallCaps() == null && props.getSmallCaps())
				output.setSmallCaps(true);
			else
				output.setSmallCaps(false);
		}
		if(props.getStrike() != null)
		{
			if(output.getStrike() != null && props.getStrike())
				output.setStrike(!output.getStrike());
			else if(output.getStrike() == null && props.getStrike())
				output.setStrike(true);
			else
				output.setStrike(false);
		}
		if(props.vanish != null)
		{
			if(output.vanish != null && props.vanish)
				output.vanish = !output.vanish;
			else if(output.vanish == null && props.vanish)
				output.vanish = true;
			else
				output.vanish = false;
		}
		return output;
	}
	
	/*
	 * Like applyProps, but toggle properties of the given setting replace this one's instead of toggling them.
	 */
	public DocxRunData buildLinkedStyle(DocxRunData props)
	{
		// As in applyProps, output starts with this object's toggles, because overlapProperties
		// does not touch them.
		DocxRunData output = this.overlapProperties(props);
		if(props == null)
			return output;
		// A non-null toggle in props is copied over as it is. For example, this.bold true with
		// props.bold true stays true here, while applyProps would turn it off.
		if(props.getbCs() != null)
		{
			if(props.getbCs())
				output.setbCs(true);
			else
				output.setbCs(false);
		}
		if(props.getBold() != null)
		{
			if(props.getBold())
				output.setBold(true);
			else
				output.setBold(false);
		}
		if(props.caps != null)
		{
			if(props.caps)
				output.caps = true;
			else
				output.caps = false;
		}
		if(props.emboss != null)
		{
			if(props.emboss)
				output.emboss = true;
			else
				output.emboss = false;
		}
		if(props.getiCs() != null)
		{
			if(props.getiCs())
				output.setiCs(true);
			else
				output.setiCs(false);
		}
		if(props.imprint != null)
		{
			if(props.imprint)
				output.imprint = true;
			else
				output.imprint = false;
		}
		if(props.getItalic() != null)
		{
			if(props.getItalic())
				output.setItalic(true);
			else
				output.setItalic(false);
		}
		if(props.outline != null)
		{
			if(props.outline)
				output.outline = true;
			else
				output.outline = false;
		}
		if(props.shadow != null)
		{
			if(props.shadow)
				output.shadow = true;
			else
				output.shadow = false;
		}
		if(props.getSmallCaps() != null)
		{
			if(props.getSmallCaps())
				output.setSmallCaps(true);
			else
				output.setSmallCaps(false);
		}
		if(props.getStrike() != null)
		{
			if(props.getStrike())
				output.setStrike(true);
			else
				output.setStrike(false);
		}
		if(props.vanish != null)
		{
			if(props.vanish)
				output.vanish = true;
			else
				output.vanish = false;
		}
		return output;
	}
	
	public DocxRunData overlapProperties(DocxRunData props)
	{
		// Working on a clone keeps this object unchanged. Every merge method inherits that
		// guarantee, because each one starts here.
		DocxRunData output = (DocxRunData)this.clone();
		if(props == null)
			return output;	
		// Each field is taken from props only when it is non-null. A layer can therefore add or
		// change a property but never clear one back to null.
		if(props.border != null)
			output.border = props.border;
		if(props.themeColor != null)
			output.themeColor = props.themeColor;
		if(props.themeShade != null)
			output.themeShade = props.themeShade;
		if(props.themeTint != null)
			output.themeTint = props.themeTint;
		if(props.getColor() != null)
			output.setColor(props.getColor());
		if(props.colorAuto != null)
			output.colorAuto = props.colorAuto;
		if(props.carriageReturn != null)
			output.carriageReturn = props.carriageReturn;
		if(props.complexScript != null)
			output.complexScript = props.complexScript;
		if(props.direction != null)
			output.direction = props.direction;
		if(props.doubleStrike != null)
			output.doubleStrike = props.doubleStrike;
		if(props.combine != null)
			output.combine = props.combine;
		if(props.combineBrackets != null)
			output.combineBrackets = props.combineBrackets;
		if(props.eastAsianId != null)
			output.eastAsianId = props.eastAsianId;
		if(props.verticalText != null)
			output.verticalText = props.verticalText;
		if(props.verticalCompress != null)
			output.verticalCompress = props.verticalCompress;
		if(props.effect != null)
			output.effect = props.effect;
		if(props.emphasis != null)
			output.emphasis = props.emphasis;
		if(props.fitTextId != null)
			output.fitTextId = props.fitTextId;
		if(props.fitTextWidth != null)
			output.fitTextWidth = props.fitTextWidth;
		if(props.highlight != null)
			output.highlight = props.highlight;
		if(props.kern != null)
			output.kern = props.kern;
		if(props.langBidi != null)
			output.langBidi = props.langBidi;
		if(props.langEastAsia != null)
			output.langEastAsia = props.langEastAsia;
		if(props.langValue != null)
			output.langValue = props.langValue;
		if(props.noProof != null)
			output.noProof = props.noProof;
		if(props.position != null)
			output.position = props.position;
		if(props.fontAscii != null)
			output.fontAscii = props.fontAscii;
		if(props.fontAsciiTheme != null)
			output.fontAsciiTheme = props.fontAsciiTheme;
		if(props.fontCs != null)
			output.fontCs = props.fontCs;
		if(props.fontCsTheme != null)
			output.fontCsTheme = props.fontCsTheme;
		if(props.fontEastAsia != null)
			output.fontEastAsia = props.fontEastAsia;
		if(props.fontEastAsiaTheme != null)
			output.fontEastAsiaTheme = props.fontEastAsiaTheme;
		if(props.fontHAnsi != null)
			output.fontHAnsi = props.fontHAnsi;
		if(props.fontHAnsiTheme != null)
			output.fontHAnsiTheme = props.fontHAnsiTheme;
		if(props.fontHint != null)
			output.fontHint = props.fontHint;
		if(props.rStyle != null)
			output.rStyle = props.rStyle;
		if(props.rtl != null)
			output.rtl = props.rtl;
		if(props.fontScheme != null)
			output.fontScheme = props.fontScheme;
		if(props.shd != null)
			output.shd = props.shd;
		if(props.snapToGrid != null)
			output.snapToGrid = props.snapToGrid;
		if(props.spacing != null)
			output.spacing = props.spacing;
		if(props.specVanish != null)
			output.specVanish = props.specVanish;
		// Font sizes are read and written through their accessors, which touch fontSize and
		// fontSizeCs directly, so the effect is the same as the direct field copies around them.
		if(props.getSz() != null)
			output.setSz(props.getSz());
		if(props.getSzCs() != null)
			output.setSzCs(props.getSzCs());
		if(props.underlineColor != null)
			output.underlineColor = props.underlineColor;
		if(props.underlineColorAuto != null)
			output.underlineColorAuto = props.underlineColorAuto;
		if(props.underlineThemeColor != null)
			output.underlineThemeColor = props.underlineThemeColor;
		if(props.underlineThemeShade != null)
			output.underlineThemeShade = props.underlineThemeShade;
		if(props.underlineThemeTint != null)
			output.underlineThemeTint = props.underlineThemeTint;
		// The underline style is replaced only when props has one. Underline color fields from
		// this object survive if props sets a style alone.
		if(props.getUnderlineStyle() != null)
			output.setUnderlineStyle(props.getUnderlineStyle());
		if(props.vertAlign != null)
			output.vertAlign = props.vertAlign;
		if(props.charWidth != null)
			output.charWidth = props.charWidth;
		return output;
	}
	
	public boolean isCs()
	{
		// A complexScript never set by w:cs reads as false.
		return complexScript == null ? false : complexScript;
	}

	public void setCs(boolean complexScript)
	{
		// Always stores a non-null value, so after this call complexScript no longer counts as
		// unset for overlapProperties.
		this.complexScript = new Boolean(complexScript);
	}

	/**
	 * Returns null when no w:spacing was parsed or overlaid.
	 */
	public Float getSpacing()
	{
		return spacing;
	}

	/**
	 * Used when the argument is a primitive float. Callers holding a Float get the boxed overload,
	 * which accepts null.
	 */
	public void setSpacing(float spacing)
	{
		this.spacing = spacing;
	}
	
	public void setSpacing(Float spacing)
	{
		this.spacing = spacing;
	}

	/**
	 * Returns the size as produced by OfficeHelper.hpsToPts, or null when no w:sz was seen in any
	 * merged layer.
	 */
	public Float getSz()
	{
		return fontSize;
	}
	
	public void setSz(Float sz)
	{
		fontSize = sz;
	}

	/**
	 * Can return null for objects built by the parsing constructor. In applyProps a null here
	 * means this layer says nothing about strike.
	 */
	public Boolean getStrike()
	{
		return strike;
	}
	
	public void setStrike(Boolean b)
	{
		strike = b;
	}

	/**
	 * Complex-script counterpart of getSz, filled from w:szCs and null when that element was
	 * absent.
	 */
	public Float getSzCs()
	{
		return fontSizeCs;
	}
	
	public void setSzCs(Float szCs)
	{
		fontSizeCs = szCs;
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	/**
	 * A null value makes applyProps and buildLinkedStyle leave this toggle alone for the layer.
	 */
	public Boolean getiCs()
	{
		return iCs;
	}

	public void setiCs(Boolean iCs)
	{
		this.iCs = iCs;
	}

	public Boolean getbCs()
	{
		return boldCs;
	}

	public void setbCs(Boolean boldCs)
	{
		this.boldCs = boldCs;
	}

	public Boolean getItalic()
	{
		return italic;
	}

	public void setItalic(Boolean italic)
	{
		this.italic = italic;
	}

	public Boolean getBold()
	{
		return bold;
	}

	public void setBold(Boolean bold)
	{
		this.bold = bold;
	}

	/**
	 * Returns the raw w:val text of w:u, or null when no underline style was given.
	 */
	public String getUnderlineStyle()
	{
		return underlineStyle;
	}

	public void setUnderlineStyle(String underlineStyle)
	{
		this.underlineStyle = underlineStyle;
	}

	/**
	 * Public field smallCaps is read directly elsewhere in this class as well, so this getter and
	 * the field always agree.
	 */
	public Boolean getSmallCaps()
	{
		return smallCaps;
	}

	public void setSmallCaps(Boolean smallCaps)
	{
		this.smallCaps = smallCaps;
	}
	
}
