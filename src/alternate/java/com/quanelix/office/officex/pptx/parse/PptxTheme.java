/*
 * Parses a DrawingML theme element into public fields in a single constructor pass: the color
 * scheme, the major and minor font definitions, the fill, line and background fill style lists,
 * the object defaults, the extra color schemes and the custom colors. The constructor walks the
 * theme node's children and picks a nested loop by element name. Each leaf element goes to the
 * matching Fill, TextFont, LineProperties, DefaultShape, ExtraColorScheme or Color constructor,
 * and currentResolution is passed on to blip fills, line properties and object defaults. Once the
 * object is built, getColor, getMajorFont and getMinorFont only read the maps the constructor
 * filled.
 */
package com.quanelix.office.officex.pptx.parse;

import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.pptx.parse.fills.BlipFill;
import com.quanelix.office.officex.pptx.parse.fills.Fill;
import com.quanelix.office.officex.pptx.parse.fills.GradientFill;
import com.quanelix.office.officex.pptx.parse.fills.GroupFill;
import com.quanelix.office.officex.pptx.parse.fills.NoFill;
import com.quanelix.office.officex.pptx.parse.fills.PatternFill;
import com.quanelix.office.officex.pptx.parse.fills.SolidFill;
import com.quanelix.office.officex.pptx.parse.shapes.LineProperties;
import com.quanelix.office.officex.pptx.parse.text.runs.TextFont;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

public class PptxTheme implements OfficeTheme
{
	public String fileName;
	public String name;
	public String colorSchemeName;
	/**
	 * Keyed by scheme slot name with its two-character prefix removed, so an "a:accent1" child is
	 * stored as "accent1"; getColor reads from this map.
	 */
	public Hashtable<String, Color> colorScheme = new Hashtable<String, Color>();
	public String fontSchemeName;
	public TextFont majorLatin;
	public TextFont majorEastAsian;
	public TextFont majorComplex;
	public TextFont minorLatin;
	public TextFont minorEastAsian;
	public TextFont minorComplex;
	/**
	 * Script-to-typeface maps filled from a:font entries under a:majorFont and a:minorFont; a
	 * later entry with the same script replaces an earlier one.
	 */
	private Hashtable<String, String> majorFonts = new Hashtable<String, String>();
	private Hashtable<String, String> minorFonts = new Hashtable<String, String>();
	/**
	 * Entries are appended in document order. Children whose names match none of the six fill
	 * kinds, including whitespace text nodes, are skipped and take no slot.
	 */
	public ArrayList<Fill> fillStyleList = new ArrayList<Fill>();
	public ArrayList<LineProperties> lineStyleList = new ArrayList<LineProperties>();
	public ArrayList<Fill> backgroundFillStyleList = new ArrayList<Fill>();
	public DefaultShape shapeDefault;
	public DefaultShape lineDefault;
	public DefaultShape textDefault;
	public ArrayList<ExtraColorScheme> extraColorSchemes = new ArrayList<ExtraColorScheme>();
	/**
	 * Keyed by each custom color's name attribute; colors without a name all share one key, so
	 * only the last of them is kept.
	 */
	public Hashtable<String, Color> customColors = new Hashtable<String, Color>();

	/**
	 * Get a font name associated with the major font scheme for the 
	 * specified script, or an empty string if there is none.
	 */
	public String getMajorFont(String script)
	{
		// The containsKey test makes a missing script return "" instead of the null that
		// Hashtable.get would give, so callers never need a null check.
		if (majorFonts.containsKey(script))
			return majorFonts.get(script);
		else
			return "";
	}

	/**
	 * Get a font name associated with the minor font scheme for the 
	 * specified script, or an empty string if there is none.
	 */
	public String getMinorFont(String script)
	{
		if (minorFonts.containsKey(script))
			return minorFonts.get(script);
		else
			return "";
	}

	/**
	 * Children are matched on their qualified node name, including the "a:" prefix, and children
	 * with any other name are ignored; fields whose elements are absent stay null and lists stay
	 * empty.
	 */
	public PptxTheme(Node themeNode,int currentResolution)
	{
		// name stays null when the theme element has no name attribute.
		if(themeNode.getAttributes().getNamedItem("name")!=null)
		{
			this.name = themeNode.getAttributes().getNamedItem("name").getNodeValue();
		}

		for(int i = 0; i < themeNode.getChildNodes().getLength(); i++)
		{
			Node themeNodeChild = themeNode.getChildNodes().item(i);
			if(themeNodeChild.getNodeName().equals("a:themeElements"))
			{
				for(int j = 0; j < themeNodeChild.getChildNodes().getLength(); j++)
				{
					Node themeNodeChild2 = themeNodeChild.getChildNodes().item(j);
					// The three sections of a:themeElements are handled independently, so their
					// order in the document does not matter.
					if(themeNodeChild2.getNodeName().equals("a:clrScheme"))
					{
						if(themeNodeChild2.getAttributes().getNamedItem("name")!=null)
							this.colorSchemeName = themeNodeChild2.getAttributes().getNamedItem("name").getNodeValue();

						for(int k = 0; k < themeNodeChild2.getChildNodes().getLength(); k++)
						{
							Node themeNodeChild3 = themeNodeChild2.getChildNodes().item(k);
							// Children with no child elements are skipped, which drops whitespace
							// text nodes and empty color entries. Only the first child element is
							// read as the color.
							if(firstElementChild(themeNodeChild3) != null)
								colorScheme.put(themeNodeChild3.getNodeName().substring(2), new Color(firstElementChild(themeNodeChild3)));
						}
					}
					else if(themeNodeChild2.getNodeName().equals("a:fontScheme"))
					{
						if(themeNodeChild2.getAttributes().getNamedItem("name")!=null)
							this.fontSchemeName = themeNodeChild2.getAttributes().getNamedItem("name").getNodeValue();

						for(int k = 0; k < themeNodeChild2.getChildNodes().getLength(); k++)
						{
							Node themeNodeChild3 = themeNodeChild2.getChildNodes().item(k);
							// Only a:latin, a:ea and a:cs become TextFont fields, while per-script
							// a:font entries go into the lookup map; if one of these elements
							// repeats, the last one wins.
							if(themeNodeChild3.getNodeName().equals("a:majorFont"))
							{
								for(int l = 0; l < themeNodeChild3.getChildNodes().getLength(); l++)
								{
									Node themeNodeChild4 = themeNodeChild3.getChildNodes().item(l);
									if(themeNodeChild4.getNodeName().equals("a:latin"))
										this.majorLatin = new TextFont(themeNodeChild4);
									else if(themeNodeChild4.getNodeName().equals("a:ea"))
										this.majorEastAsian = new TextFont(themeNodeChild4);
									else if(themeNodeChild4.getNodeName().equals("a:cs"))
										this.majorComplex = new TextFont(themeNodeChild4);
									else if(themeNodeChild4.getNodeName().equals("a:font"))
									{
										// read into the Hashtable
										String script = themeNodeChild4.getAttributes().getNamedItem("script").getNodeValue();
										String typeface = themeNodeChild4.getAttributes().getNamedItem("typeface").getNodeValue();
										majorFonts.put(script, typeface);
									}
								}
							}
							else if(themeNodeChild3.getNodeName().equals("a:minorFont"))
							{
								for(int l = 0; l < themeNodeChild3.getChildNodes().getLength(); l++)
								{
									Node themeNodeChild4 = themeNodeChild3.getChildNodes().item(l);
									if(themeNodeChild4.getNodeName().equals("a:latin"))
										this.minorLatin = new TextFont(themeNodeChild4);
									else if(themeNodeChild4.getNodeName().equals("a:ea"))
										this.minorEastAsian = new TextFont(themeNodeChild4);
									else if(themeNodeChild4.getNodeName().equals("a:cs"))
										this.minorComplex = new TextFont(themeNodeChild4);
									else if(themeNodeChild4.getNodeName().equals("a:font"))
									{
										// read into the Hashtable
										String script = themeNodeChild4.getAttributes().getNamedItem("script").getNodeValue();
										String typeface = themeNodeChild4.getAttributes().getNamedItem("typeface").getNodeValue();
										minorFonts.put(script, typeface);
									}
								}
							}
						}
					}
					else if(themeNodeChild2.getNodeName().equals("a:fmtScheme"))
					{
						// The format scheme has three lists, each filled only from its own child
						// element.
						for(int k = 0; k < themeNodeChild2.getChildNodes().getLength(); k++)
						{
							Node themeNodeChild3 = themeNodeChild2.getChildNodes().item(k);

							if(themeNodeChild3.getNodeName().equals("a:fillStyleLst"))
							{
								for(int l = 0; l < themeNodeChild3.getChildNodes().getLength(); l++)
								{
									Node themeNodeChild4 = themeNodeChild3.getChildNodes().item(l);
									
									// Solid, gradient and pattern fills are built from the node,
									// blip fills also take currentResolution, and noFill and
									// grpFill are built without reading the node.
									if(themeNodeChild4.getNodeName().equals("a:noFill"))
										fillStyleList.add(new NoFill());
									else if(themeNodeChild4.getNodeName().equals("a:solidFill"))
										fillStyleList.add(new SolidFill(themeNodeChild4));
									else if(themeNodeChild4.getNodeName().equals("a:gradFill"))
										fillStyleList.add(new GradientFill(themeNodeChild4));
									else if(themeNodeChild4.getNodeName().equals("a:blipFill"))
										fillStyleList.add(new BlipFill(themeNodeChild4,currentResolution));
									else if(themeNodeChild4.getNodeName().equals("a:pattFill"))
										fillStyleList.add(new PatternFill(themeNodeChild4));
									else if(themeNodeChild4.getNodeName().equals("a:grpFill"))
										fillStyleList.add(new GroupFill());
								}
							}
							else if (themeNodeChild3.getNodeName().equals("a:lnStyleLst"))
							{
								for (int l = 0; l < themeNodeChild3.getChildNodes().getLength(); l++)
								{
									// Every child element is added, with no name filter, so
									// other elements also become entries and shift the positions
									// of later line styles.
									if (themeNodeChild3.getChildNodes().item(l).getNodeType() == Node.ELEMENT_NODE)
										lineStyleList.add(new LineProperties(themeNodeChild3.getChildNodes().item(l),currentResolution));
								}
							}
							else if (themeNodeChild3.getNodeName().equals("a:bgFillStyleLst"))
							{
								for (int l = 0; l < themeNodeChild3.getChildNodes().getLength(); l++)
								{
									Node themeNodeChild4 = themeNodeChild3.getChildNodes().item(l);
									
									// Same dispatch as for fillStyleList, but into the separate
									// background list.
									if(themeNodeChild4.getNodeName().equals("a:noFill"))
										backgroundFillStyleList.add(new NoFill());
									else if(themeNodeChild4.getNodeName().equals("a:solidFill"))
										backgroundFillStyleList.add(new SolidFill(themeNodeChild4));
									else if(themeNodeChild4.getNodeName().equals("a:gradFill"))
										backgroundFillStyleList.add(new GradientFill(themeNodeChild4));
									else if(themeNodeChild4.getNodeName().equals("a:blipFill"))
										backgroundFillStyleList.add(new BlipFill(themeNodeChild4,currentResolution));
									else if(themeNodeChild4.getNodeName().equals("a:pattFill"))
										backgroundFillStyleList.add(new PatternFill(themeNodeChild4));
									else if(themeNodeChild4.getNodeName().equals("a:grpFill"))
										backgroundFillStyleList.add(new GroupFill());
								}
							}
						}
					}
				}
			}
			else if (themeNodeChild.getNodeName().equals("a:objectDefaults"))
			{
				// Each of the three defaults stays null unless its element is present; a repeated
				// element replaces the earlier one.
				for (int j = 0; j < themeNodeChild.getChildNodes().getLength(); j++)
				{
					Node themeNodeChild2 = themeNodeChild.getChildNodes().item(j);
					if (themeNodeChild2.getNodeName().equals("a:spDef"))
						shapeDefault = new DefaultShape(themeNodeChild2, currentResolution);
					else if (themeNodeChild2.getNodeName().equals("a:lnDef"))
						lineDefault = new DefaultShape(themeNodeChild2, currentResolution);
					else if (themeNodeChild2.getNodeName().equals("a:txDef"))
						textDefault = new DefaultShape(themeNodeChild2, currentResolution);
				}
			}
			else if (themeNodeChild.getNodeName().equals("a:extraClrSchemeLst"))
			{
				// Every child node, element or not, produces one entry, so a whitespace text node
				// adds a scheme with no name and empty maps.
				for (int j = 0; j < themeNodeChild.getChildNodes().getLength(); j++)
					extraColorSchemes.add(new ExtraColorScheme(themeNodeChild.getChildNodes().item(j)));
			}
			else if (themeNodeChild.getNodeName().equals("a:custClrLst"))
			{
				for (int j = 0; j < themeNodeChild.getChildNodes().getLength(); j++)
				{
					Node clr = themeNodeChild.getChildNodes().item(j);
					if (clr.getNodeType() != Node.ELEMENT_NODE)
						continue;
					// Starts as "" so that a color with no name attribute is still stored.
					String name = "";
					if (clr.getAttributes().getNamedItem("name") != null)
						name = clr.getAttributes().getNamedItem("name").getNodeValue();
					// clr.getAttributes() is null for non-element nodes, so those are skipped
					// above before this check is reached.
					if (firstElementChild(clr) != null)
						customColors.put(name, new Color(firstElementChild(clr)));
				}
			}
		}
	}

	@Override
	public Color getColor(String name)
	{
		// Takes the unprefixed slot name such as "accent1" and returns null for a slot the scheme
		// did not define.
		return colorScheme.get(name);
	}

	/**
	 * Returns the first child of element type, skipping text and comment nodes, or null when there
	 * is none; this keeps whitespace between tags from being taken as the color element.
	 */
	private static Node firstElementChild(Node node)
	{
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
			if (c.getNodeType() == Node.ELEMENT_NODE)
				return c;
		return null;
	}
}
