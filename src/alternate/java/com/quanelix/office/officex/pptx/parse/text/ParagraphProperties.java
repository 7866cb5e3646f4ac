/*
 * Reads one a:pPr element into nullable fields, with the lengths changed from EMUs to pixels at
 * the given dpi and the spacing and bullet sizes kept as strings ending in "%", "pts" or holding a
 * plain pixel number. Inherited formatting is resolved by overlay, which starts from a copy of the
 * base and replaces each field that the inheriting set has filled in. A null field means "not
 * specified", except level, which uses -1 for that.
 */
package com.quanelix.office.officex.pptx.parse.text;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.pptx.parse.text.runs.RunProperties;
import com.quanelix.office.officex.pptx.parse.text.runs.TextFont;

import java.util.ArrayList;

import org.w3c.dom.Node;

//a:pPr	Common Paragraph Properties
public class ParagraphProperties {
	public Float marginLeft;					//	marL	(Left Margin);pt
	public Float marginRight;					//	marR	(Right Margin);pt
	/**
	 * -1 marks an unset level, so overlay lets any parsed lvl of 0 or more replace the base value.
	 */
	public Integer level = -1;					//	lvl		(Level);int
	public Float indent;						//	indent 	(Indent);pt
	public String alignment;					//	algn	(Alignment);ST_TextAlignType
	public Float defaultTabSize;				//	defTabSz (Default Tab Size);pt
	public Boolean rightToLeft;					//	rtl		(Right to Left);boolean
	public Boolean eastAsianLineBreak;			//	eaLnBrk	(East Asian Line Break);boolean
	public String fontAlign;					//	fontAlgn(Font Alignment);ST_TextFontAlignType
	public Boolean latinLineBreak;				//	latinLnBrk (Allow Latin Text To Wrap Mid - Word) ;boolean
	public Boolean hangingPunctuation;			//	hangingPunct (Hanging Punctuation);boolean
	/**
	 * Holds either a pixel amount as float text (from a:spcPts) or a percentage ending in "%"
	 * (from a:spcPct). The same holds for the two spacing fields below it.
	 */
	public String lineSpacing;					//	a:lnSpc		(Line Spacing); TextSpacing
	public String beforeSpacing;				//	a:spcBef	(Before Spacing); TextSpacing
	public String afterSpacing;					//	a:spcAft	(After Spacing);TextSpacing
	public Boolean noBullet;					//	a:buNone	(Text Bullets Disabled);CT_OfficeArtExtensionList
	//bullets properties
	public Boolean bulletsUseTextColor;			//	a:buClrTx	(Bullet Color Follows Text);CT_OfficeArtExtensionList
	public Color bulletColor;					//	a:buClr		(Bullet Color);Color
	public Boolean bulletsUseTextSize;			//	a:buSzTx	(Bullet Size Follows Text);CT_OfficeArtExtensionList
	/**
	 * Either a percentage such as "150.0%" or a point size such as "12.0pts". Points are not
	 * changed to pixels here.
	 */
	public String bulletSize;					//	a:buSzPct (Bullet Size Percentage);Percentage (from TextSpacing)
												//	a:buSzPts (Bullet Size Points);points
												
	public Boolean bulletsUseTextFont;			//	a:buFontTx	(Bullet Font Follows Text);CT_OfficeArtExtensionList
	public TextFont bulletFont;					//	a:buFont	(Bullet Font);TextFont
	public Character bulletCharacter;			//	a:buChar	("char")			
	public Integer bulletBlipId;				//	a:buBlip	(Picture Bullet);Picture (embed)
	//auto-numbered bullet settings.
	public Integer autoNumStart;				//	a:buAutoNum startAt
	public String autoNumType;					//	a:buAutoNum type (ST_TextAutonumberScheme)
												//a:buAutoNum (Auto Numbered Bullet) 
												
	public ArrayList<Tab> tabList;				//	a:tabLst		(Tab List)
	public RunProperties defaultRunProperties;	//	a:defRPr		(Default Text Run Properties);CT_RegularRun
	
	/**
	 * No parser here sets this field. It is only carried through copy and overlay.
	 */
	public Float scaled;
	
	//merges two ParagraphProperties, any null property is retained from the base.
	public static ParagraphProperties overlay(ParagraphProperties base, ParagraphProperties ins){
		if(base == null && ins == null){
			return null;
		}else if(base!= null && ins == null){
			return base;
		}else if(base == null && ins != null){
			return ins;
		}
		// Working on a copy leaves base untouched. A field in ins that is null, or a level below
		// 0, keeps the base value.
		ParagraphProperties ret = base.copy();
		if(ins.marginLeft != null)
			ret.marginLeft = ins.marginLeft;
		if(ins.marginRight != null)
			ret.marginRight = ins.marginRight;
		if(ins.indent != null)
			ret.indent = ins.indent;
		if(ins.defaultTabSize != null)
			ret.defaultTabSize = ins.defaultTabSize;
		// The list is new, but the Tab objects in it are shared with ins.
		if(ins.tabList != null)
			ret.tabList = new ArrayList<Tab>(ins.tabList);
		if(ins.level >= 0)
			ret.level = ins.level;
		if(ins.alignment != null)
			ret.alignment = ins.alignment;
		if(ins.fontAlign != null)
			ret.fontAlign = ins.fontAlign;
		if(ins.rightToLeft != null)
			ret.rightToLeft = ins.rightToLeft;		
		if(ins.eastAsianLineBreak != null)
			ret.eastAsianLineBreak = ins.eastAsianLineBreak;	
		if(ins.latinLineBreak != null)
			ret.latinLineBreak = ins.latinLineBreak;		
		if(ins.hangingPunctuation != null)
			ret.hangingPunctuation = ins.hangingPunctuation;		
		if(ins.lineSpacing != null)
			ret.lineSpacing = ins.lineSpacing;
		if(ins.beforeSpacing != null)
			ret.beforeSpacing = ins.beforeSpacing;
		if(ins.afterSpacing != null)
			ret.afterSpacing = ins.afterSpacing;
		//bullets.
		if(ins.noBullet != null)
			ret.noBullet = ins.noBullet;
		if(ins.bulletsUseTextColor != null)
			ret.bulletsUseTextColor = ins.bulletsUseTextColor;
		if(ins.bulletColor != null)
			ret.bulletColor = ins.bulletColor.copy();
		if(ins.bulletsUseTextSize != null)
			ret.bulletsUseTextSize = ins.bulletsUseTextSize;
		if(ins.bulletSize != null)
			ret.bulletSize = ins.bulletSize;
		if(ins.bulletsUseTextFont != null)
			ret.bulletsUseTextFont = ins.bulletsUseTextFont;
		if(ins.bulletFont != null)
			ret.bulletFont = ins.bulletFont.copy();
		// A bullet character turns bullets on again. This holds even if the base, or ins itself,
		// set noBullet.
		if(ins.bulletCharacter != null){
			ret.bulletCharacter = ins.bulletCharacter;
			ret.noBullet = false;
		}
		if(ins.bulletBlipId != null)
			ret.bulletBlipId = ins.bulletBlipId;
		//Auto-Numbered bullets.
		if(ins.autoNumStart != null)
			ret.autoNumStart = ins.autoNumStart;
		if(ins.autoNumType != null)
			ret.autoNumType = ins.autoNumType;		
		//move on to the default run properties.
		if(ins.defaultRunProperties != null){
			// When both sides have default run properties they are merged field by field. When
			// only the base has them, they stay as copied from the base.
			if(base.defaultRunProperties != null){
				ret.defaultRunProperties = RunProperties.overlay(base.defaultRunProperties, ins.defaultRunProperties);
			}else{
				ret.defaultRunProperties = ins.defaultRunProperties.copy();
			}
		}
		if(ins.scaled != null)
			ret.scaled = ins.scaled;			
		return ret;
	}
	

	//Empty Constructor for a blank ParagraphProperties	
	public ParagraphProperties(){
	
	}	
	//Constructor from a Node (a:pPr) element.
	public ParagraphProperties(Node n, int dpi){
		//first parse the attributes.
		for(int r = 0; r < n.getAttributes().getLength(); r++){
			Node c = n.getAttributes().item(r);
			if(c.getNodeName().equals("marL")){
				// marL, marR, indent and defTabSz are in EMUs and are stored as pixels at the
				// given dpi.
				marginLeft = OfficeHelper.emusToPixf(Integer.parseInt(c.getNodeValue()), dpi);
			}else if(c.getNodeName().equals("marR")){
				marginRight = OfficeHelper.emusToPixf(Integer.parseInt(c.getNodeValue()), dpi);
			}else if(c.getNodeName().equals("lvl")){
				level = Integer.parseInt(c.getNodeValue());
			}else if(c.getNodeName().equals("indent")){
				indent = OfficeHelper.emusToPixf(Integer.parseInt(c.getNodeValue()), dpi);
			}else if(c.getNodeName().equals("algn")){ 
				alignment = c.getNodeValue();
			}else if(c.getNodeName().equals("defTabSz")){
				defaultTabSize = OfficeHelper.emusToPixf(Integer.parseInt(c.getNodeValue()), dpi);
			}else if(c.getNodeName().equals("rtl")){
				rightToLeft = OfficeHelper.stringToBool(c.getNodeValue());				
			}else if(c.getNodeName().equals("eaLnBrk")){
				eastAsianLineBreak = OfficeHelper.stringToBool(c.getNodeValue());
			}else if(c.getNodeName().equals("fontAlgn")){
				fontAlign = c.getNodeValue();
			}else if(c.getNodeName().equals("latinLnBrk")){
				latinLineBreak = OfficeHelper.stringToBool(c.getNodeValue());
			}else if(c.getNodeName().equals("hangingPunct")){
				hangingPunctuation = OfficeHelper.stringToBool(c.getNodeValue());
			}
			}
		//then parse through the child nodes of a:pPr
		for(int i = 0; i < n.getChildNodes().getLength(); i++){
			Node c2 = n.getChildNodes().item(i);
			if(c2.getNodeName().equals("a:lnSpc")){
				lineSpacing = parseSpacing(c2, dpi);
			}else if(c2.getNodeName().equals("a:spcBef")){
				beforeSpacing = parseSpacing(c2, dpi);
			}else if(c2.getNodeName().equals("a:spcAft")){
				afterSpacing = parseSpacing(c2, dpi);
			}else if(c2.getNodeName().equals("a:buClrTx")){
				// An empty flag element such as a:buClrTx only records true. Nothing in this class
				// ever sets these flags to false.
				bulletsUseTextColor = true;
			}else if(c2.getNodeName().equals("a:buClr")){
				if(c2.getChildNodes().getLength() > 0){
					// The colour is built from the first child node of a:buClr.
					bulletColor = new Color(c2.getChildNodes().item(0));
				}
			}else if(c2.getNodeName().equals("a:buSzTx")){
				bulletsUseTextSize = true;
			}else if(c2.getNodeName().equals("a:buSzPct")){
				if(c2.getAttributes().getNamedItem("val") != null){
					String val = c2.getAttributes().getNamedItem("val").getNodeValue();
					if(val.endsWith("%")){//in case there is a trailing %  then just retain it.
						bulletSize = val;
					}else{ //otherwise resolve the percentage.
						// The value is in thousandths of a percent, so val "150000" gives 150000 /
						// 1000 = "150.0%".
						bulletSize = (Float.parseFloat(val) / 1000.0f) + "%";
						
					}
				}
			}else if(c2.getNodeName().equals("a:buSzPts")){
				if(c2.getAttributes().getNamedItem("val") != null){
					// The value is in hundredths of a point, so val "1200" gives "12.0pts".
					float pts = Integer.parseInt(c2.getAttributes().getNamedItem("val").getNodeValue()) / 100.0f;
					bulletSize = pts + "pts";
				}
			}else if(c2.getNodeName().equals("a:buFontTx")){
				bulletsUseTextFont = true;
			}else if(c2.getNodeName().equals("a:buFont")){
				bulletFont = new TextFont(c2);	
			}else if(c2.getNodeName().equals("a:buNone")){
				noBullet = true;
			}else if(c2.getNodeName().equals("a:buAutoNum")){
				for(int r = 0; r < c2.getAttributes().getLength(); r++){
					Node c = c2.getAttributes().item(r);
					if(c.getNodeName().equals("startAt")){
						autoNumStart = Integer.parseInt(c.getNodeValue());
					}else if(c.getNodeName().equals("type")){
						autoNumType = c.getNodeValue();
					}
				}
			}else if(c2.getNodeName().equals("a:buChar")){
				if(c2.getAttributes().getNamedItem("char") != null){
					// Only the first character of the char attribute is kept.
					bulletCharacter = c2.getAttributes().getNamedItem("char").getNodeValue().charAt(0); 
				}
			}else if(c2.getNodeName().equals("a:buBlip")){
				if(c2.getAttributes().getNamedItem("embed") != null){
					// The first three characters of the relationship id are dropped before
					// parsing, so "rId5" gives 5. A shorter value throws
					// StringIndexOutOfBoundsException.
					bulletBlipId = Integer.parseInt(c2.getAttributes().getNamedItem("embed").getNodeValue().substring(3));
				}
			}else if(c2.getNodeName().equals("a:tabLst")){
				// Each child node of a:tabLst becomes a Tab, and the new list replaces any earlier
				// one.
				tabList = new ArrayList<Tab>();
				for(int j = 0; j < c2.getChildNodes().getLength(); j++){
					tabList.add(new Tab(c2.getChildNodes().item(j), dpi));
				}
			}else if(c2.getNodeName().equals("a:defRPr")){
				defaultRunProperties = new RunProperties(c2, dpi);
			}		
		}
	}	

	//parse out a Spacing data value. (lnSpc, spcBef, spcAft)
	private String parseSpacing(Node n, int dpi){
		// Steps down to the first child, such as a:spcPts or a:spcPct. If there is no child, the
		// element's own name is checked, which matches neither branch.
		if(n.getChildNodes().getLength() > 0){
			n = n.getChildNodes().item(0);
		}
		if(n.getNodeName().equals("a:spcPts")){
			if(n.getAttributes().getNamedItem("val") != null){
				// The value is in hundredths of a point, so val "1800" is 18 pt, which is then
				// changed to pixels at the given dpi.
				float pts = Integer.parseInt(n.getAttributes().getNamedItem("val").getNodeValue()) / 100.0f;
				float px = OfficeHelper.pointsToPixF(pts, dpi);
				return "" + px;
			}
		}else if(n.getNodeName().equals("a:spcPct")){
			if(n.getAttributes().getNamedItem("val") != null){
				String val = n.getAttributes().getNamedItem("val").getNodeValue();
				if(val.endsWith("%")){//in case there is a trailing %  then just retain it.
					return val;
				}else{ //otherwise resolve the percentage.
					// For example, val "90000" gives "90.0%".
					return (Float.parseFloat(val) / 1000.0f) + "%";
				}
			}
		}
		// This is the fallback when there is no a:spcPts or a:spcPct, or when the val attribute is
		// missing.
		return "100%";
	}
	
	
	//creates a deep copy of this ParagraphProperties.
	public ParagraphProperties copy(){
		// Colour, bullet font and default run properties are copied through their own copy
		// methods. The tab list gets a new list that still holds the same Tab objects.
		ParagraphProperties ret = new ParagraphProperties();
		if(tabList != null){
			ret.tabList = new ArrayList<Tab>(tabList);
		}
		if(alignment != null){
			ret.alignment = new String(alignment);
		}
		if(fontAlign != null){
			ret.fontAlign = new String(fontAlign);
		}
		if(lineSpacing != null){
			ret.lineSpacing = new String(lineSpacing);
		}
		if(beforeSpacing != null){
			ret.beforeSpacing = new String(beforeSpacing);
		}
		if(afterSpacing != null){
			ret.afterSpacing = new String(afterSpacing);
		}	
		//bullets.
		if(bulletColor != null){
			ret.bulletColor = bulletColor.copy();
		}
		if(bulletSize != null){
			ret.bulletSize = new String(bulletSize);
		}
		if(bulletFont != null){
			ret.bulletFont = bulletFont.copy();
		}
		//auto numbers.
		
		if(autoNumType != null){
			ret.autoNumType = new String(autoNumType);
		}
		if (defaultRunProperties != null){
			ret.defaultRunProperties = defaultRunProperties.copy();
		}
		// Boxed numbers, booleans and characters cannot change, so sharing these references is
		// enough for them.
		ret.scaled = scaled;
		ret.marginLeft = marginLeft;
		ret.marginRight = marginRight;
		ret.indent = indent;
		ret.defaultTabSize = defaultTabSize;
		ret.level = level;
		ret.rightToLeft = rightToLeft;
		ret.eastAsianLineBreak = eastAsianLineBreak;
		ret.latinLineBreak = latinLineBreak;
		ret.hangingPunctuation = hangingPunctuation;
		//bullets.
		ret.noBullet = noBullet;
		ret.bulletsUseTextColor = bulletsUseTextColor;
		ret.bulletsUseTextSize = bulletsUseTextSize;
		ret.bulletsUseTextFont = bulletsUseTextFont;
		ret.bulletCharacter = bulletCharacter;
		ret.bulletBlipId = bulletBlipId;
		//auto numbers.
		ret.autoNumStart = autoNumStart;
		return ret;
	}

}
