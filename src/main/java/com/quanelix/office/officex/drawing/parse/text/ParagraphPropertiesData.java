/*
 * Holds the paragraph-level formatting read from a DrawingML pPr element: margins, indent,
 * alignment, line and paragraph spacing, bullet style, tab stops and default run properties. Two
 * constructors fill it, one walking a streaming SnowReader and one walking a DOM Node, and both
 * convert lengths to pixels at the given dpi and keep spacing as strings. Nullable wrapper fields
 * mean "not specified", and overlay relies on this to let a more specific set of properties
 * replace only the values it actually set, on a copy of a base. copy is also the starting point of
 * overlay, so a field it does not handle is lost in both.
 */
package com.quanelix.office.officex.drawing.parse.text;

import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.SnowReader;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

public class ParagraphPropertiesData {		// a:pPr
	
	/**
	 * Replaced as a whole by overlay, never merged entry by entry; null means no tabLst was read.
	 */
	public ArrayList<TabData> tabList;
	
	/**
	 * -1 marks the level as unspecified; overlay only takes a level that is zero or more.
	 */
	public Integer level = -1;
	public String alignment;
	public String fontAlign;
	/**
	 * A primitive, so it cannot express "unspecified": overlay always copies the overlay's value,
	 * and a base with true becomes false when the overlay never read rtl.
	 */
	public boolean rightToLeft = false;
	
	public Boolean eastAsianLineBreak;
	public Boolean latinLineBreak;
	public Boolean hangingPunctuation;
	public Float indent;
	public Float marginLeft;
	public Float marginRight;
		
	public Float defaultTabSize;
	
	/**
	 * Holds either a float pixel value turned into a string or a percentage string such as
	 * "90.0%"; the two fields below use the same forms.
	 */
	public String lineSpacing;	//lnSpc - pix or %
	public String beforeSpacing;	//spcBef - pix or %
	public String afterSpacing;	//spcAft - pix or %
	
	public Boolean noBullet;
	public Boolean bulletsUseTextColor;
	public Color bulletColor;
	public Boolean bulletsUseTextSize;
	/**
	 * Either a percentage string from buSzPct or a point size with a "pts" suffix from buSzPts,
	 * e.g. val 1400 gives "14.0pts".
	 */
	public String bulletSize;
	public Boolean bulletsUseTextFont;
	public TextFontData bulletFont;
	public Character bulletCharacter;
	/**
	 * Taken from the embed id after its first three characters, so "rId7" is stored as 7.
	 */
	public Integer bulletBlipId;	//numeric part of the r:embed id
	public Integer autoNumStart;
	public String autoNumType;	//from ST_TextAutonumberScheme 
	
	public RunPropertiesData defaultRunProperties;
	
	//scale factor
	public Float scaled;
	
	/**
	 * Returns null when both are null, and the non-null argument itself, not a copy, when only one
	 * is given, so a caller that mutates the result changes that argument. Otherwise each field
	 * the overlay has set is written over a copy of base.
	 */
	public static ParagraphPropertiesData overlay(ParagraphPropertiesData base, ParagraphPropertiesData overlay) {
		if (base == null && overlay == null) return null;
		if (base != null && overlay == null) return base;
		if (base == null && overlay != null) return overlay;
		
		// Working on a copy of base leaves both inputs unchanged and keeps every base value the
		// overlay leaves null.
		ParagraphPropertiesData ppd = base.copy(); // as opposed to overlay.copy()
		if (overlay.marginLeft != null) 
			ppd.marginLeft = overlay.marginLeft;
		if (overlay.marginRight != null) 
			ppd.marginRight = overlay.marginRight;
		if (overlay.indent != null) 
			ppd.indent = overlay.indent;
		if (overlay.defaultTabSize != null) 
			ppd.defaultTabSize = overlay.defaultTabSize;
		// A new list, but the TabData entries are the same objects as in the overlay.
		if (overlay.tabList != null)
			ppd.tabList = new ArrayList<TabData>(overlay.tabList);
		// Skips the -1 default so an overlay without a level keeps base's level.
		if (overlay.level >= 0)
			ppd.level = overlay.level;
		if (overlay.alignment != null) 
			ppd.alignment = overlay.alignment;
		if (overlay.fontAlign != null) 
			ppd.fontAlign = overlay.fontAlign;
		ppd.rightToLeft = overlay.rightToLeft;
		if (overlay.eastAsianLineBreak != null) 
			ppd.eastAsianLineBreak = overlay.eastAsianLineBreak;
		if (overlay.latinLineBreak != null) 
			ppd.latinLineBreak = overlay.latinLineBreak;
		if (overlay.hangingPunctuation != null) 
			ppd.hangingPunctuation = overlay.hangingPunctuation;
		if (overlay.lineSpacing != null) 
			ppd.lineSpacing = overlay.lineSpacing;
		if (overlay.beforeSpacing != null)
			ppd.beforeSpacing = overlay.beforeSpacing;
		if (overlay.afterSpacing != null)
			ppd.afterSpacing = overlay.afterSpacing;
		if (overlay.noBullet != null)
			ppd.noBullet = overlay.noBullet;
		if (overlay.bulletsUseTextColor != null)
			ppd.bulletsUseTextColor = overlay.bulletsUseTextColor;
		if (overlay.bulletColor != null)
			ppd.bulletColor = overlay.bulletColor.copy();
		if (overlay.bulletsUseTextSize != null)
			ppd.bulletsUseTextSize = overlay.bulletsUseTextSize;
		if (overlay.bulletSize != null)
			ppd.bulletSize = overlay.bulletSize;
		if (overlay.bulletsUseTextFont != null)
			ppd.bulletsUseTextFont  = overlay.bulletsUseTextFont ;
		if (overlay.bulletFont!= null)
			ppd.bulletFont = overlay.bulletFont.copy();
		
		// A bullet character at the overlay level turns bullets back on even when base had buNone.
		if (overlay.bulletCharacter != null) {
			ppd.bulletCharacter = overlay.bulletCharacter;
			ppd.noBullet = false;
		}
		if (overlay.bulletBlipId != null)
			ppd.bulletBlipId = overlay.bulletBlipId;
		if (overlay.autoNumStart != null)
			ppd.autoNumStart = overlay.autoNumStart;
		if (overlay.autoNumType != null)
			ppd.autoNumType = overlay.autoNumType;
		// Run defaults are combined through RunPropertiesData.overlay when both sides have them;
		// when only the overlay has them, a copy of its run properties is used.
		if (overlay.defaultRunProperties != null) {
			if (base.defaultRunProperties != null) {
				ppd.defaultRunProperties = RunPropertiesData.overlay(base.defaultRunProperties, overlay.defaultRunProperties);
			} else {
				ppd.defaultRunProperties = overlay.defaultRunProperties.copy();
			}
		}
		if (overlay.scaled != null) 
			ppd.scaled = overlay.scaled;
		return ppd;
	}

	public ParagraphPropertiesData() {}
	
	
	/**
	 * Reads attributes first, then child elements; the nested forEachChildElement and
	 * forEachAttribute calls on the same reader act on the element being visited, so each case
	 * reads its own subtree. Integer.parseInt throws NumberFormatException on a non-integer length
	 * or level.
	 */
	public ParagraphPropertiesData(SnowReader reader, Hashtable<String, OfficeRelData> relMap, int dpi) {
		reader.forEachAttribute((attrName, attrValue) -> {
			switch(attrName) {
			case "marL":
				// marL, marR, indent and defTabSz are integer values passed through emusToPixf at
				// the given dpi, giving float pixels.
				marginLeft = OfficeHelper.emusToPixf(Integer.parseInt(attrValue), dpi);
				break;
			case "marR":
				marginRight = OfficeHelper.emusToPixf(Integer.parseInt(attrValue), dpi);
				break;
			case "lvl":
				level = Integer.parseInt(attrValue);
				break;
			case "indent":
				indent = OfficeHelper.emusToPixf(Integer.parseInt(attrValue), dpi);
				break;
			case "algn":	//algn is an attribute; align is an element
				alignment = attrValue;
				break;
			case "defTabSz":
				defaultTabSize = OfficeHelper.emusToPixf(Integer.parseInt(attrValue), dpi);
				break;
			case "rtl":
				rightToLeft = OfficeHelper.stringToBool(attrValue);
				break;
			case "eaLnBrk":
				eastAsianLineBreak = OfficeHelper.stringToBool(attrValue);
				break;
			case "fontAlgn":
				fontAlign = attrValue;
				break;
			case "latinLnBrk":
				latinLineBreak = OfficeHelper.stringToBool(attrValue);
				break;
			case "hangingPunct":
				hangingPunctuation = OfficeHelper.stringToBool(attrValue);
				break;
			}
		});
		
		reader.forEachChildElement((elemName) -> {
			switch (elemName) {
			case "lnSpc":
				// Set before reading the children so an lnSpc with no recognised child still
				// yields 100%.
				lineSpacing = "100%"; // default when no child value is given
				reader.forEachChildElement((childName) -> {
					switch (childName) {
					case "spcPts":
						reader.forEachAttribute((attrName, attrValue) -> {
							if (attrName.equals("val")) {
								// val is in hundredths of a point: 1200 becomes 12.0 pt before
								// conversion to pixels at dpi.
								float ptSize = ((float)Integer.parseInt(attrValue)) / 100f;
								float scPx = OfficeHelper.pointsToPixF(ptSize, dpi);
								this.lineSpacing = scPx + "";
								// This return only ends the current lambda call; forEachAttribute
								// still visits any later attributes.
								return;
							}
						});
						break;
					case "spcPct":
						reader.forEachAttribute((attrName, attrValue) -> {
							if (attrName.equals("val")) {
								// A value without a % sign is in thousandths of a percent: 90000
								// becomes "90.0%".
								if (attrValue.endsWith("%"))
									this.lineSpacing = attrValue;
								else
									this.lineSpacing = (Float.parseFloat(attrValue) / 1000) + "%";
								return;
							}
						});
						break;
					}
				});
				break;
			case "spcBef":	//pix or %
				beforeSpacing = "100%"; // default when no child value is given
				reader.forEachChildElement((childName) -> {
					switch (childName) {
					case "spcPts":
						reader.forEachAttribute((attrName, attrValue) -> {
							if (attrName.equals("val")) {
								float ptSize = ((float)Integer.parseInt(attrValue)) / 100f;
								float scPx = OfficeHelper.pointsToPixF(ptSize, dpi);
								this.beforeSpacing = scPx + "";
								return;
							}
						});
						break;
					case "spcPct":
						reader.forEachAttribute((attrName, attrValue) -> {
							if (attrName.equals("val")) {
								if (attrValue.endsWith("%"))
									this.beforeSpacing = attrValue;
								else
									this.beforeSpacing = (Float.parseFloat(attrValue) / 1000) + "%";
								return;
							}
						});
						break;
					}
				});
				break;
			case "spcAft":	//pix or %
				afterSpacing = "100%"; // default when no child value is given
				reader.forEachChildElement((childName) -> {
					switch (childName) {
					case "spcPts":
						reader.forEachAttribute((attrName, attrValue) -> {
							if (attrName.equals("val")) {
								float ptSize = ((float)Integer.parseInt(attrValue)) / 100f;
								float scPx = OfficeHelper.pointsToPixF(ptSize, dpi);
								this.afterSpacing = scPx + "";
								return;
							}
						});
						break;
					case "spcPct":
						reader.forEachAttribute((attrName, attrValue) -> {
							if (attrName.equals("val")) {
								if (attrValue.endsWith("%"))
									this.afterSpacing = attrValue;
								else
									this.afterSpacing = (Float.parseFloat(attrValue) / 1000) + "%";
								return;
							}
						});
						break;
					}
				});
				break;
			case "buClrTx" :
				bulletsUseTextColor = true;
				break;		
			case "buClr":
				reader.forEachChildElement((childName) -> {
					// Any child whose name contains Clr is parsed as the colour, so with several
					// such children the last one wins.
					if (childName.contains("Clr"))
						bulletColor = new Color(reader, childName);
					return;
				});
				break;
			case "buSzTx" :
				bulletsUseTextSize = true;
				break;
			case "buSzPct":	//% string (or thousandths of a percent)
				
				reader.forEachAttribute((attrName, attrValue) -> {
					if (attrName.equals("val")) {
						if (attrValue.endsWith("%"))	
							this.bulletSize = attrValue;
						else
							this.bulletSize = (Float.parseFloat(attrValue)/1000f) + "%";
						return;
					}
				});
				break;
			case "buSzPts":
				reader.forEachAttribute((attrName, attrValue) -> {
					if (attrName.equals("val")) {
						// Unlike the spacing values, bullet point sizes stay in points and are not
						// converted to pixels.
						this.bulletSize = (Integer.parseInt(attrValue)/100f) + "pts";
						return;
					}
				});
				break;
			case "buFontTx" :
				bulletsUseTextFont = true;
				break;
			case "buFont":
				this.bulletFont = new TextFontData(reader);
				break;
			case "buNone":
				this.noBullet = true;
				break;
			case "buAutoNum":
				reader.forEachAttribute((attrName, attrValue) -> {
					switch (attrName) {
					case "startAt":
						autoNumStart = Integer.parseInt(attrValue);
						break;
					case "type":
						autoNumType = attrValue;
						break;
					}
				});
				break;
			case "buChar":
				reader.forEachAttribute((attrName, attrValue) -> {
					// Only the first character is kept; an empty char value is skipped, leaving
					// any earlier bulletCharacter in place.
					if (attrName.equals("char") && attrValue.length()>0)
					{
						this.bulletCharacter = attrValue.charAt(0);
						return;
					}
				});
				break;
			case "buBlip":
				reader.forEachAttribute((attrName, attrValue) -> {
					if (attrName.equals("embed")) 	
						this.bulletBlipId = Integer.parseInt(attrValue.substring(3));
					return;
				});
				break;
			case "tabLst":
				tabList = new ArrayList<TabData>();
				reader.forEachChildElement((childName) -> {
					// Only tab children become TabData entries; other children are skipped.
					if (childName.equals("tab"))
						tabList.add(new TabData(reader, dpi));
					return;
				});
				break;
			case "defRPr":
				defaultRunProperties = new RunPropertiesData(reader, relMap, dpi);
				break;
			}
		});
	}

	/**
	 * DOM form of the same parse. Attribute names are matched without a prefix, but child element
	 * names must carry the a: prefix, so elements written with any other prefix are ignored.
	 */
	public ParagraphPropertiesData(Node pPrNode, Hashtable<String, OfficeRelData> relMap, int dpi) {
		//iterate over pPr attributes
		for (int i=0; i<pPrNode.getAttributes().getLength(); i++) {
			Node attribute = pPrNode.getAttributes().item(i);

			if (attribute.getNodeName().equals("marL")) {
				marginLeft = OfficeHelper.emusToPixf(Integer.parseInt(attribute.getNodeValue()),dpi);	//left margin
			} else if (attribute.getNodeName().equals("marR")) {
				marginRight = OfficeHelper.emusToPixf(Integer.parseInt(attribute.getNodeValue()),dpi);	//right margin
			} else if (attribute.getNodeName().equals("lvl")) { //0-base level
				level = Integer.parseInt(attribute.getNodeValue());	
			} else if (attribute.getNodeName().equals("indent")) { //indent for first paragraph line
				indent = OfficeHelper.emusToPixf(Integer.parseInt(attribute.getNodeValue()),dpi);
			} else if (attribute.getNodeName().equals("algn")) { //the paragraph alignment
				alignment = attribute.getNodeValue();
			} else if (attribute.getNodeName().equals("defTabSz")) {	//default tab size
				defaultTabSize = OfficeHelper.emusToPixf(Integer.parseInt(attribute.getNodeValue()),dpi);
			} else if (attribute.getNodeName().equals("rtl")) {	//right to left
				rightToLeft = OfficeHelper.stringToBool(attribute.getNodeValue());
			} else if (attribute.getNodeName().equals("eaLnBrk")) {	//east asian line break
				eastAsianLineBreak = OfficeHelper.stringToBool(attribute.getNodeValue());
			} else if (attribute.getNodeName().equals("fontAlgn")) {
				fontAlign = attribute.getNodeValue();
			} else if (attribute.getNodeName().equals("latinLnBrk")) {
				latinLineBreak = OfficeHelper.stringToBool(attribute.getNodeValue());
			} else if (attribute.getNodeName().equals("hangingPunct")) {
				hangingPunctuation = OfficeHelper.stringToBool(attribute.getNodeValue());
			}
		}
		
		//iterate over pPr children
		for (int i=0; i<pPrNode.getChildNodes().getLength(); i++) {
			Node child = pPrNode.getChildNodes().item(i);
			if (child.getNodeName().equals("a:lnSpc")) { //line spacing
				// parseSpacing returns one of the string forms described on lineSpacing, or 100%
				// when no value is found.
				lineSpacing = parseSpacing(child, dpi);
			} else if (child.getNodeName().equals("a:spcBef")) { //space before
				beforeSpacing = parseSpacing(child, dpi) ;
			} else if (child.getNodeName().equals("a:spcAft")) { //space after
				afterSpacing = parseSpacing(child, dpi);
			} else if (child.getNodeName().equals("a:buClrTx")) {	//use text color for bullets
				bulletsUseTextColor = true;
			} else if (child.getNodeName().equals("a:buClr")) {	//use bullet color
				// Only the first child node is parsed as the colour.
				if (child.getChildNodes().getLength() > 0)
					bulletColor = new Color(child .getChildNodes().item(0));								
			} else if (child.getNodeName().equals("a:buSzTx")) {	//use same bullet size
				bulletsUseTextSize = true;
			} else if (child.getNodeName().equals("a:buSzPct")) {	//use pct bullet size
				if (child.getAttributes().getNamedItem("val") != null) {
					String pct = child.getAttributes().getNamedItem("val").getNodeValue();
					if (pct.endsWith("%"))	//value may already carry a % sign
						bulletSize = pct;
					else
						bulletSize = (Float.parseFloat(pct)/1000f) + "%";
				}
			} else if (child.getNodeName().equals("a:buSzPts")) {	//use scalar bullet size
				if (child.getAttributes().getNamedItem("val") != null) {
					float ptSize = ((float)Integer.parseInt(child.getAttributes().getNamedItem("val").getNodeValue()))/100f;
					bulletSize = ptSize + "pts";
				}
			} else if (child.getNodeName().equals("a:buFontTx")) {	//use in-line text font for bullets
				bulletsUseTextFont = true;
			} else if (child.getNodeName().equals("a:buFont")) {	//use this font for bullets (typeface)
				bulletFont = new TextFontData(child);					
			} else if (child.getNodeName().equals("a:buNone")) {	//no bullets
				noBullet = true;
			} else if (child.getNodeName().equals("a:buAutoNum")) {	//auto-numbering
				for (int j=0; j<child.getAttributes().getLength(); j++) {
					Node attr = child.getAttributes().item(j);
					if (attr.getNodeName().equals("startAt"))
						autoNumStart = Integer.parseInt(attr.getNodeValue());
					else if (attr.getNodeName().equals("type"))
						autoNumType = attr.getNodeValue();
				}
			} else if (child.getNodeName().equals("a:buChar") ){	//charcter-based bullet
				if (child.getAttributes().getNamedItem("char") != null) 	
					bulletCharacter = child .getAttributes().getNamedItem("char").getNodeValue().charAt(0);
			} else if (child.getNodeName().equals("a:buBlip") ){	//image-based bullet
				// Starts on buBlip itself so an embed attribute placed there is still found when
				// no a:blip child exists; with several a:blip children the last one is used.
				Node blip = child;	//the r:embed sits on the a:blip child
				for (int j=0; j<child.getChildNodes().getLength(); j++)
					if (child.getChildNodes().item(j).getNodeName().equals("a:blip"))
						blip = child.getChildNodes().item(j);
				// Tries the prefixed attribute name first, then the bare one.
				Node embed = blip.getAttributes().getNamedItem("r:embed");
				if (embed == null)
					embed = blip.getAttributes().getNamedItem("embed");
				if (embed != null) 	
					bulletBlipId = Integer.parseInt(embed.getNodeValue().substring(3));
			} else if (child.getNodeName().equals("a:tabLst")) {
				tabList = new ArrayList<TabData>();
				// Every child node is passed to TabData without a name check.
				for (int j=0; j<child.getChildNodes().getLength(); j++)
					tabList.add(new TabData(child.getChildNodes().item(j), dpi));
			} else if (child.getNodeName().equals("a:defRPr")) {
				defaultRunProperties = new RunPropertiesData(child, relMap, dpi);
			}
		}
	}
	
	/**
	 * Inspects only the first child of the spacing element; when there is none, the element itself
	 * is tested, matches neither name and gives 100%. Example: a:spcPct with val 150000 returns
	 * "150.0%", and a:spcPts with val 600 is 6.0 pt converted to pixels.
	 */
	private String parseSpacing(Node spacingNode, int dpi) {
		//get the a:spcPts or a:spcPct child
		if (spacingNode.getChildNodes().getLength() > 0) 
			spacingNode = spacingNode.getChildNodes().item(0);	
		
		if (spacingNode.getNodeName().equals("a:spcPts")) {	
			if (spacingNode.getAttributes().getNamedItem("val") != null) {
				float ptSize = ((float)Integer.parseInt(spacingNode.getAttributes().getNamedItem("val").getNodeValue()))/100f;
				float scPx = OfficeHelper.pointsToPixF(ptSize, dpi);
				return scPx + ""; 
			}
		} else if (spacingNode.getNodeName().equals("a:spcPct")) {
			if (spacingNode.getAttributes().getNamedItem("val") != null) {
				String pct = spacingNode.getAttributes().getNamedItem("val").getNodeValue();
				if (pct.endsWith("%"))	
					return pct;
				else
					return (Float.parseFloat(pct)/1000f) + "%";
			}
		}
		return "100%"; //default when no value is given
	}
	
	//NOTE: This must be explicitly handled to copy any new fields
	public ParagraphPropertiesData copy()
	{
		// Strings are shared because they are immutable, Color, TextFontData and RunPropertiesData
		// go through their own copy methods, and the tab list is a new list holding the same
		// TabData objects.
		ParagraphPropertiesData data = new ParagraphPropertiesData();
		if (tabList != null) 
			data.tabList	= new ArrayList<TabData>(tabList);
		if (alignment != null) 
			data.alignment	= alignment;
		if (fontAlign != null) 
			data.fontAlign	= fontAlign;
		if (lineSpacing != null) 
			data.lineSpacing	= lineSpacing;
		if (beforeSpacing != null) 
			data.beforeSpacing	= beforeSpacing;
		if (afterSpacing != null) 
			data.afterSpacing	= afterSpacing;
		if (bulletColor != null) 
			data.bulletColor	= bulletColor.copy();
		if (bulletSize != null) 
			data.bulletSize	= bulletSize;
		if (bulletFont != null) 
			data.bulletFont	= bulletFont.copy();
		if (autoNumType != null) 
			data.autoNumType	= autoNumType;
		if (defaultRunProperties != null) 
			data.defaultRunProperties	= defaultRunProperties.copy();
		
		// Boxed and primitive fields are assigned directly, so a null stays null and -1 stays -1.
		data.scaled	= scaled;
		data.marginLeft	= marginLeft;
		data.marginRight	= marginRight;
		data.indent	= indent;
		data.defaultTabSize	= defaultTabSize;
		data.level	= level;
		data.rightToLeft	= rightToLeft;
		data.eastAsianLineBreak	= eastAsianLineBreak;
		data.latinLineBreak	= latinLineBreak;
		data.hangingPunctuation	= hangingPunctuation;
		data.noBullet	= noBullet;
		data.bulletsUseTextColor	= bulletsUseTextColor;
		data.bulletsUseTextSize	= bulletsUseTextSize;
		data.bulletsUseTextFont	= bulletsUseTextFont;
		data.bulletCharacter	= bulletCharacter;
		data.bulletBlipId	= bulletBlipId;
		data.autoNumStart	= autoNumStart;
		return data;
	}
}
