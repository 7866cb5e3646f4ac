/*
 * Parses the character formatting of a text run from a DOM node, or from a SnowReader through the
 * same path. Attributes give flags, language and sizes, and children give the outline, fill,
 * highlight, underline styling, fonts and direction. Boxed fields stay null when absent, which
 * lets overlay treat null as inherit: it copies the bottom layer and replaces each field the top
 * sets. The underline outline and fill can follow the text's own, and the constructor resolves
 * this only after all children are read. copy deep-copies the objects that have a copy method.
 */
package com.quanelix.office.officex.drawing.parse.text;

import com.quanelix.office.officex.drawing.parse.fills.BlipFill;
import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.fills.GradientFill;
import com.quanelix.office.officex.drawing.parse.fills.GroupFill;
import com.quanelix.office.officex.drawing.parse.fills.NoFill;
import com.quanelix.office.officex.drawing.parse.fills.PatternFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.shapes.LineProperties;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class RunPropertiesData {
	/** Kumimoji */
	public Boolean kumimoji;

	/** Language */
	public String language;
	public String altLanguage;

	/** Font size */
	public Float fontSize;

	/** Bold */
	public Boolean bold;
	/** Italic */
	public Boolean italic;

	/** Strikethrough */
	public Integer strikethrough;
	/** Character kerning */
	public Float kerning;
	/** Capitalization */
	public String capitalization;
	/** Spacing */
	public Float spacing;
	/** Normalize height */
	public Boolean normalizeHeight;
	/** Baseline */
	public Float baseline;

	/** Line properties */
	public LineProperties lineProps;
	/** Fill */
	public Fill fill;
	/** Highlight */
	public Color highlight;

	/**
	 * The u attribute's value as written; null when absent.
	 */
	public String underline;

	/**
	 * Set from an a:uLn child, or to a copy of lineProps when a:uLnTx asks the underline to follow
	 * the text outline.
	 */
	public LineProperties underlineProps;

	/**
	 * Set from the first child of a:uFill, or to a copy of fill when a:uFillTx asks the underline
	 * to follow the text fill.
	 */
	public Fill underlineFill;

	/**
	 * Built from the a:latin, a:ea, a:cs and a:sym children respectively.
	 */
	public TextFontData latinFont;
	public TextFontData eastAsianFont;
	public TextFontData complexScriptFont;
	public TextFontData symbolFont;

	/** Right to left */
	public Boolean rightToLeft;

	/**
	 * True when an a:hlinkClick child is present. As a primitive it has no unset state, so overlay
	 * always takes the top's value.
	 */
	public boolean hyperlink;

	/**
	 * Creates a new RunPropertiesData object by overlaying one run properties with
	 * another.
	 * 
	 * @param bottom
	 *            The bottom run properties
	 * @param top
	 *            The top run properties
	 * @return The overlayed run properties object
	 */
	public static RunPropertiesData overlay(RunPropertiesData bottom, RunPropertiesData top) {
		// When only one input is non-null, that input itself is returned rather than a copy, so a
		// caller that changes the result also changes that input.
		if (bottom == null && top == null)
			return null;

		if (bottom != null && top == null)
			return bottom;

		if (bottom == null && top != null)
			return top;

		// The bottom is copied so it is left unchanged. Below, each non-null top field replaces
		// the copied one, and object fields are copied too. Example: a bottom with size 18 and
		// bold, under a top with only italic, gives size 18, bold and italic.
		RunPropertiesData props = bottom.copy();

		// Kumimoji
		if (top.kumimoji != null)
			props.kumimoji = top.kumimoji;

		// Language
		if (top.language != null)
			props.language = top.language;
		if (top.altLanguage != null)
			props.altLanguage = top.altLanguage;

		// Font size
		if (top.fontSize != null)
			props.fontSize = top.fontSize;

		// Bold
		if (top.bold != null)
			props.bold = top.bold;

		// Italic
		if (top.italic != null)
			props.italic = top.italic;

		// Underline
		if (top.underline != null)
			props.underline = top.underline;

		// Strikethrough
		if (top.strikethrough != null)
			props.strikethrough = top.strikethrough;

		// Kerning
		if (top.kerning != null)
			props.kerning = top.kerning;

		// Capitalization
		if (top.capitalization != null)
			props.capitalization = top.capitalization;
		// Spacing
		if (top.spacing != null)
			props.spacing = top.spacing;
		// Normalize height
		if (top.normalizeHeight != null)
			props.normalizeHeight = top.normalizeHeight;
		// Baseline
		if (top.baseline != null)
			props.baseline = top.baseline;

		// Line properties
		if (top.lineProps != null)
			props.lineProps = top.lineProps.copy();
		// Fill
		if (top.fill != null)
			props.fill = top.fill.copy();
		// Highlight
		if (top.highlight != null)
			props.highlight = top.highlight.copy();

		// Underline properties
		if (top.underlineProps != null)
			props.underlineProps = top.underlineProps.copy();
		// Underline fill
		if (top.underlineFill != null)
			props.underlineFill = top.underlineFill.copy();

		// Latin font
		if (top.latinFont != null)
			props.latinFont = top.latinFont.copy();
		// East Asian font
		if (top.eastAsianFont != null)
			props.eastAsianFont = top.eastAsianFont.copy();
		// Complex script font
		if (top.complexScriptFont != null)
			props.complexScriptFont = top.complexScriptFont.copy();
		// Symbol font
		if (top.symbolFont != null)
			props.symbolFont = top.symbolFont.copy();
		// Right to left
		if (top.rightToLeft != null)
			props.rightToLeft = top.rightToLeft;

		// Copied unconditionally: a top with no hyperlink clears one from the bottom.
		props.hyperlink = top.hyperlink;

		return props;
	}

	/**
	 * Instantiates a new RunPropertiesData object.
	 */
	public RunPropertiesData() {
	}

	/**
	 * Instantiates a new RunPropertiesData object from an XML node.
	 * 
	 * @param node
	 *            The node
	 * @param rels
	 *            The relationships of the part, for picture fills
	 * @param dpi
	 *            The resolution
	 */
	public RunPropertiesData(Node node, Hashtable<String, OfficeRelData> rels, int dpi) {
		// Set when a:uLnTx or a:uFillTx comes before the a:ln or fill it refers to, so the copy is
		// made after the loop instead.
		boolean copyLnFill = false;
		boolean copyLnLine = false;

		// node must be an element, since getAttributes is used without a null check. For the
		// numeric attributes, sz="1800" gives 18.0, and kern and spc are also divided by 100;
		// these three must be integer strings, or parseInt throws. baseline drops any '%' and is
		// parsed as written.
		for (int i = 0; i < node.getAttributes().getLength(); i++) {
			Node attribute = node.getAttributes().item(i);

			if (attribute.getNodeName().equals("kumimoji"))
				kumimoji = OfficeHelper.stringToBool(attribute.getNodeValue());

			else if (attribute.getNodeName().equals("lang"))
				language = attribute.getNodeValue();
			else if (attribute.getNodeName().equals("altLang"))
				altLanguage = attribute.getNodeValue();

			else if (attribute.getNodeName().equals("sz"))
				fontSize = (Float) (Integer.parseInt(attribute.getNodeValue()) / 100.0f);
			else if (attribute.getNodeName().equals("b"))
				bold = OfficeHelper.stringToBool(attribute.getNodeValue());
			else if (attribute.getNodeName().equals("i"))
				italic = OfficeHelper.stringToBool(attribute.getNodeValue());
			else if (attribute.getNodeName().equals("u"))
				underline = attribute.getNodeValue();
			else if (attribute.getNodeName().equals("strike")) {
				// Any value not starting with "sng" or "dbl" gives 0, so "noStrike" maps to 0,
				// "sngStrike" to 1 and "dblStrike" to 2.
				strikethrough = 0;
				if (attribute.getNodeValue().startsWith("sng"))
					strikethrough = 1;
				else if (attribute.getNodeValue().startsWith("dbl"))
					strikethrough = 2;
			} else if (attribute.getNodeName().equals("kern"))
				kerning = (Float) (Integer.parseInt(attribute.getNodeValue()) / 100.0f);
			else if (attribute.getNodeName().equals("cap"))
				capitalization = attribute.getNodeValue();
			else if (attribute.getNodeName().equals("spc"))
				spacing = (Float) (Integer.parseInt(attribute.getNodeValue()) / 100.0f);
			else if (attribute.getNodeName().equals("normalizeH"))
				normalizeHeight = OfficeHelper
						.stringToBool(attribute.getNodeValue());
			else if (attribute.getNodeName().equals("baseline"))
				baseline = Float.parseFloat(attribute.getNodeValue().replace(
						"%", ""));
		}

		// Children are matched by their full name including the "a:" prefix, so elements with any
		// other prefix are skipped. Among fill children, the last one read wins.
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node child = node.getChildNodes().item(i);

			if (child.getNodeName().equals("a:ln"))
				lineProps = new LineProperties(child, dpi);
			else if (child.getNodeName().equals("a:noFill"))
				fill = new NoFill();
			else if (child.getNodeName().equals("a:solidFill"))
				fill = new SolidFill(child);
			else if (child.getNodeName().equals("a:gradFill"))
				fill = new GradientFill(child);
			else if (child.getNodeName().equals("a:blipFill"))
				fill = new BlipFill(child, rels, dpi);
			else if (child.getNodeName().equals("a:pattFill"))
				fill = new PatternFill(child);
			else if (child.getNodeName().equals("a:grpFill"))
				fill = new GroupFill();

			else if (child.getNodeName().equals("a:highlight")) {
				// Only the first child node is read as the highlight color.
				if (child.getChildNodes().getLength() > 0)
					highlight = new Color(child.getChildNodes().item(0));
			} else if (child.getNodeName().equals("a:hlinkClick")) {
				hyperlink = true;
			} else if (child.getNodeName().equals("a:uLnTx")) {
				// If the outline is already known, it is copied now; otherwise the copy waits for
				// the end of the loop.
				if (lineProps == null)
					copyLnLine = true;
				else
					underlineProps = lineProps.copy();
			} else if (child.getNodeName().equals("a:uLn"))
				underlineProps = new LineProperties(child, dpi);
			else if (child.getNodeName().equals("a:uFillTx")) {
				// Same deferral as for a:uLnTx, but for the fill.
				if (fill == null)
					copyLnFill = true;
				else
					underlineFill = this.fill.copy();
			} else if (child.getNodeName().equals("a:uFill")) {
				// Only the first child of a:uFill is examined; a first child of any other name
				// leaves underlineFill unchanged.
				if (child.getChildNodes().getLength() > 0) {
					Node child1 = child.getChildNodes().item(0);
					if (child1.getNodeName().equals("a:noFill"))
						underlineFill = new NoFill();
					else if (child1.getNodeName().equals("a:solidFill"))
						underlineFill = new SolidFill(child1);
					else if (child1.getNodeName().equals("a:gradFill"))
						underlineFill = new GradientFill(child1);
					else if (child1.getNodeName().equals("a:blipFill"))
						underlineFill = new BlipFill(child1, rels, dpi);
					else if (child1.getNodeName().equals("a:pattFill"))
						underlineFill = new PatternFill(child1);
					else if (child1.getNodeName().equals("a:grpFill"))
						underlineFill = new GroupFill();
				}
			}

			else if (child.getNodeName().equals("a:latin"))
				latinFont = new TextFontData(child);
			else if (child.getNodeName().equals("a:ea"))
				eastAsianFont = new TextFontData(child);
			else if (child.getNodeName().equals("a:cs"))
				complexScriptFont = new TextFontData(child);
			else if (child.getNodeName().equals("a:sym"))
				symbolFont = new TextFontData(child);

			else if (child.getNodeName().equals("a:rtl")
					&& child.getAttributes().getNamedItem("val") != null)
				rightToLeft = OfficeHelper.stringToBool(child.getAttributes()
						.getNamedItem("val").getNodeValue());
		}

		// Applies the deferred copies once every child is read. Example: children a:uLnTx then
		// a:ln set copyLnLine, then parse the outline, and the outline is copied here. With no
		// a:ln at all, the flag has no effect.
		if (copyLnLine && lineProps != null)
			underlineProps = lineProps.copy();
		if (copyLnFill && this.fill != null)
			underlineFill = this.fill.copy();
	}

	/** Reads an a:rPr (or defRPr, endParaRPr) from the reader, as the node constructor does. */
	public RunPropertiesData(SnowReader reader, Hashtable<String, OfficeRelData> rels, int dpi) {
		// Delegates through toElement, so both inputs share one parser.
		this(reader.toElement(), rels, dpi);
	}

	/**
	 * Creates a copy of this RunPropertiesData object.
	 * 
	 * @return The copy
	 */
	public RunPropertiesData copy() {
		// Every field is carried over. Object fields with a copy method are duplicated, and boxed
		// numbers and flags, which are immutable, are shared.
		RunPropertiesData props = new RunPropertiesData();

		// new String makes a distinct String instance with the same text.
		if (language != null)
			props.language = new String(language);
		if (altLanguage != null)
			props.altLanguage = new String(altLanguage);
		if (underline != null)
			props.underline = new String(underline);
		if (capitalization != null)
			props.capitalization = new String(capitalization);

		if (lineProps != null)
			props.lineProps = lineProps.copy();
		if (fill != null)
			props.fill = fill.copy();
		if (highlight != null)
			props.highlight = highlight.copy();

		props.hyperlink = hyperlink;

		if (underlineProps != null)
			props.underlineProps = underlineProps.copy();
		if (underlineFill != null)
			props.underlineFill = underlineFill.copy();

		if (latinFont != null)
			props.latinFont = latinFont.copy();
		if (eastAsianFont != null)
			props.eastAsianFont = eastAsianFont.copy();
		if (complexScriptFont != null)
			props.complexScriptFont = complexScriptFont.copy();
		if (symbolFont != null)
			props.symbolFont = symbolFont.copy();

		props.kumimoji = kumimoji;

		props.fontSize = fontSize;

		props.bold = bold;
		props.italic = italic;

		props.strikethrough = strikethrough;
		props.kerning = kerning;
		props.spacing = spacing;
		props.normalizeHeight = normalizeHeight;
		props.baseline = baseline;

		props.rightToLeft = rightToLeft;

		return props;
	}
}
