/*
 * Holds the text body settings read from a bodyPr node, with lengths converted to pixels at a
 * given dpi. Null fields mean the attribute was not given, and the two has… accessors read a null
 * as false. overlay builds a layered result: it starts from a copy of the base and replaces each
 * field the overrides object set. copy duplicates every field, including the flag that records
 * whether wrap was given, so a copy overlays exactly like its source.
 */
package com.quanelix.office.officex.pptx.parse.shapes;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

public class TextBodyProperties
{
	public String anchor;
	Boolean anchorCtr; //Attach the text (anchor) within the same location and have it centered
	public Float bottomInset;
	public Float leftInset;
	public Float rightInset;
	public Float topInset;
	public Float scaled;
	public Float lineSpaceReduction;
	Integer numCol;
	Boolean rtlCol; //Right To Left Column
	Float spcCol; //Space in-between text columns
	private Boolean firstLastParagraphSpacing;
	/**
	 * The attribute may be absent from every layered object, so a null reads as no spacing.
	 */
	public boolean hasFirstLastParagraphSpacing()
	{
		return this.firstLastParagraphSpacing == null ? false : this.firstLastParagraphSpacing;
	}
	Boolean horzOverflow; //Whether horizontally overflowing text is clipped
	String vertOverflow;
	/**
	 * Starts true, so wrapping applies unless wrap="none" was given; overlay copies this value
	 * from overrides only when the wrap attribute was given there.
	 */
	public Boolean wrapText = true; //Shape text should be wrapped around the shape
	/**
	 * Needed because wrapText starts true and so is never null; a null check could not tell an
	 * explicit wrap="square" from the default, so overlay checks this flag instead.
	 */
	private boolean wrapGiven; //Whether the wrap attribute was present
	Float rot; //Rotation
	Boolean upright;
	String vert; //Vertical text type
	private Boolean compatLineSpacing; //Compatible line spacing
	/**
	 * Null reads as false, in the same way as hasFirstLastParagraphSpacing.
	 */
	public boolean hasCompatibleLineSpacing()
	{
		return this.compatLineSpacing == null ? false : this.compatLineSpacing;
	}
	Boolean forceAA; //Possible rendering optimization to be employed
	
	
	/**
	 * Overlays a specified TextBodyProperties on to a base TextBodyProperties by copying the non null fields from the 
	 * overlay TextBodyProperties
	 */
	public static TextBodyProperties overlay(TextBodyProperties base, TextBodyProperties overrides)
	{
		// Working on a copy leaves base unchanged, and each field of the result keeps the base
		// value unless overrides set it; for example, base anchor "t" with overrides anchor null
		// gives "t".
		TextBodyProperties rval = base.copy();
		if(overrides.anchor != null) rval.anchor = overrides.anchor;
		if(overrides.anchorCtr != null) rval.anchorCtr = overrides.anchorCtr;
		if(overrides.bottomInset != null) rval.bottomInset = overrides.bottomInset;
		if(overrides.leftInset != null) rval.leftInset = overrides.leftInset;
		if(overrides.rightInset != null) rval.rightInset = overrides.rightInset;
		if(overrides.topInset != null) rval.topInset = overrides.topInset;
		if(overrides.numCol != null) rval.numCol = overrides.numCol;
		if(overrides.rtlCol != null) rval.rtlCol = overrides.rtlCol;
		if(overrides.spcCol != null) rval.spcCol = overrides.spcCol;
		if(overrides.firstLastParagraphSpacing != null) rval.firstLastParagraphSpacing = overrides.firstLastParagraphSpacing;
		if(overrides.horzOverflow != null) rval.horzOverflow = overrides.horzOverflow;
		if(overrides.vertOverflow != null) rval.vertOverflow = overrides.vertOverflow;
		// An overrides object parsed without a wrap attribute still has wrapText true but
		// wrapGiven false, so a base with wrap="none" keeps wrapText false.
		if(overrides.wrapGiven && overrides.wrapText != null) { rval.wrapText = overrides.wrapText; rval.wrapGiven = true; }
		if(overrides.rot != null) rval.rot = overrides.rot;
		if(overrides.upright != null) rval.upright = overrides.upright;
		if(overrides.vert != null) rval.vert = overrides.vert;
		if(overrides.compatLineSpacing != null) rval.compatLineSpacing = overrides.compatLineSpacing;
		if(overrides.forceAA != null) rval.forceAA = overrides.forceAA;
		if(overrides.scaled != null) rval.scaled = overrides.scaled;
		if(overrides.lineSpaceReduction != null) rval.lineSpaceReduction = overrides.lineSpaceReduction;
		return rval;
	}

	/**
	 * Used only by copy, which fills in every field itself; wrapText still starts true here.
	 */
	private TextBodyProperties()
	{
		
	}
	
	/**
	 * Constructor that should be used by a slide parser. Parses the {@code <a:bodyPr>} node from a shape contained in a slide.
	 * @param bodyProperties the {@code <a:bodyPr>} node
	 */
	public TextBodyProperties(Node bodyProperties, int dpi)
	{
		// Only the a:normAutofit child is read. Its fontScale and lnSpcReduction are divided by
		// 100000 to give fractions, so fontScale="62500" becomes 0.625. Any other child is
		// ignored.
		Node n;
		for(int i = 0; i < bodyProperties.getChildNodes().getLength(); i++)
		{
			n = bodyProperties.getChildNodes().item(i);
			if(n.getNodeName().equals("a:normAutofit"))
			{
				for(int x = 0; x < n.getAttributes().getLength(); x++)
				{
					Node attrNode = n.getAttributes().item(x);
					if(attrNode.getNodeName().equals("fontScale")) this.scaled = Float.parseFloat(attrNode.getNodeValue()) / 100000;
					else if(attrNode.getNodeName().equals("lnSpcReduction")) this.lineSpaceReduction = Float.parseFloat(attrNode.getNodeValue()) / 100000;
				}
			}
		}
		
		// Attributes not listed below are ignored. numCol and rot go through Integer.parseInt, so
		// a non-numeric value throws NumberFormatException. rot is divided by 60000, so 5400000
		// becomes 90.0 degrees.
		for(int i = 0; i < bodyProperties.getAttributes().getLength(); i++)
		{
			Node n2 = bodyProperties.getAttributes().item(i);
			if(n2.getNodeName().equals("anchor")) this.anchor = n2.getNodeValue();
			else if(n2.getNodeName().equals("anchorCtr")) this.anchorCtr = OfficeHelper.stringToBool(n2.getNodeValue());
			else if(n2.getNodeName().equals("bIns")) this.bottomInset = parseLength(n2.getNodeValue(), dpi);
			else if(n2.getNodeName().equals("compatLnSpc")) this.compatLineSpacing = OfficeHelper.stringToBool(n2.getNodeValue());
			else if(n2.getNodeName().equals("forceAA")) this.forceAA = OfficeHelper.stringToBool(n2.getNodeValue());
			else if(n2.getNodeName().equals("horzOverflow"))
			{
				// Only "clip" sets this field; any other value leaves it null, and overlay then
				// treats it as not given.
				if(n2.getNodeValue().equals("clip")) this.horzOverflow = true;
			}
			else if(n2.getNodeName().equals("lIns")) this.leftInset = parseLength(n2.getNodeValue(), dpi);
			else if(n2.getNodeName().equals("numCol")) this.numCol = Integer.parseInt(n2.getNodeValue());
			else if(n2.getNodeName().equals("rIns")) this.rightInset = parseLength(n2.getNodeValue(), dpi);
			else if(n2.getNodeName().equals("rot")) this.rot = Integer.parseInt(n2.getNodeValue()) / 60000f;
			else if(n2.getNodeName().equals("rtlCol")) this.rtlCol = OfficeHelper.stringToBool(n2.getNodeValue());
			else if(n2.getNodeName().equals("spcCol")) this.spcCol = parseLength(n2.getNodeValue(), dpi);
			else if(n2.getNodeName().equals("spcFirstLastPara")) this.firstLastParagraphSpacing = OfficeHelper.stringToBool(n2.getNodeValue());
			else if(n2.getNodeName().equals("tIns")) this.topInset = parseLength(n2.getNodeValue(), dpi);
			else if(n2.getNodeName().equals("upright")) this.upright = OfficeHelper.stringToBool(n2.getNodeValue());
			else if(n2.getNodeName().equals("vert")) this.vert = n2.getNodeValue();
			else if(n2.getNodeName().equals("vertOverflow")) this.vertOverflow = n2.getNodeValue();
			else if(n2.getNodeName().equals("wrap")) { this.wrapGiven = true; this.wrapText = !n2.getNodeValue().equals("none"); }
		}
	}
	
	/**
	 * A value ending in a digit is parsed as a plain integer in EMUs and passed to emusToPixf. Any
	 * value ending in another character goes whole to unitsToPixF. An empty string makes
	 * charAt(-1) throw StringIndexOutOfBoundsException.
	 */
	private float parseLength(String value, int dpi)
	{
		char lastChar = value.charAt(value.length() - 1);
		if(lastChar >= '0' && lastChar <= '9') return OfficeHelper.emusToPixf(Integer.parseInt(value), dpi);
		else return OfficeHelper.unitsToPixF(value, dpi);
	}
	
	/**
	 * Boxed numbers and Booleans are immutable, so sharing them with the source is harmless; the
	 * three strings are duplicated with new String.
	 */
	public TextBodyProperties copy()
	{
		TextBodyProperties rval = new TextBodyProperties();
		if(this.anchor != null) rval.anchor = new String(this.anchor);
		if(this.vertOverflow != null) rval.vertOverflow = new String(this.vertOverflow);
		if(this.vert != null) rval.vert = new String(this.vert);
		rval.anchorCtr = this.anchorCtr;
		rval.bottomInset = this.bottomInset;
		rval.leftInset = this.leftInset;
		rval.rightInset = this.rightInset;
		rval.topInset = this.topInset;
		rval.numCol = this.numCol;
		rval.rtlCol = this.rtlCol;
		rval.spcCol = this.spcCol;
		rval.firstLastParagraphSpacing = this.firstLastParagraphSpacing;
		rval.horzOverflow = this.horzOverflow;
		rval.wrapText = this.wrapText;
		rval.wrapGiven = this.wrapGiven;
		rval.rot = this.rot;
		rval.upright = this.upright;
		rval.compatLineSpacing = this.compatLineSpacing;
		rval.forceAA = this.forceAA;
		rval.scaled = this.scaled;
		rval.lineSpaceReduction = this.lineSpaceReduction;
		return rval;
	}
}
