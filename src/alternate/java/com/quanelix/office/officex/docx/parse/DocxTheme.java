/*
 * Builds a theme from the nodes of a DrawingML theme part by walking each a:themeElements node.
 * From a:fontScheme it takes the major and minor Latin typefaces and the Jpan-script typefaces,
 * and it makes one OfficeThemeColor per a:clrScheme child. All parsing happens in the constructor.
 * Afterwards, getColor and getThemeColors only read the table that the constructor filled.
 */
package com.quanelix.office.officex.docx.parse;

import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.OfficeThemeColor;
import com.quanelix.office.officex.helper.Color;

import java.util.Hashtable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocxTheme implements OfficeTheme 
{
	/**
	 * Keyed by the scheme element's name with its two-character prefix removed, so a:accent1 is
	 * stored as accent1; a repeated name replaces the earlier entry.
	 */
	Hashtable<String, OfficeThemeColor> themeColors;
	public String majorLatinTypeface;
	public String minorLatinTypeface;
	public String majorEastAsianTypeface;
	public String minorEastAsianTypeface;
	
	public DocxTheme(NodeList nodelist, int jdocVer) 
	{
		themeColors = new Hashtable<String, OfficeThemeColor>();

		for(int i=0; i<nodelist.getLength(); i++)
		{
			Node themeNode = nodelist.item(i);

			// Only a:themeElements nodes are examined; if none is present, all typefaces stay null
			// and the color table stays empty.
			if(themeNode.getNodeName().equals("a:themeElements"))
			{
				for(int j=0; j<themeNode.getChildNodes().getLength(); j++)
				{
					Node themeNode2 = themeNode.getChildNodes().item(j);

					if(themeNode2.getNodeName().equals("a:fontScheme"))
					{
						for(int k=0; k<themeNode2.getChildNodes().getLength(); k++)
						{
							Node fontNode = themeNode2.getChildNodes().item(k);
							
							if(fontNode.getNodeName().equals("a:majorFont"))
							{
								for(int l=0; l<fontNode.getChildNodes().getLength(); l++)
								{
									Node fontNode2 = fontNode.getChildNodes().item(l);
									String nodeName = fontNode2.getNodeName();
									
									// When several matching children appear, the last one read
									// wins; the minor font loop below behaves the same way.
									if(nodeName.equals("a:latin") && fontNode2.getAttributes().getNamedItem("typeface") != null)
										majorLatinTypeface = fontNode2.getAttributes().getNamedItem("typeface").getNodeValue();
									else if(nodeName.equals("a:font") && fontNode2.getAttributes().getNamedItem("script") != null && fontNode2.getAttributes().getNamedItem("script").getNodeValue().equals("Jpan"))
										majorEastAsianTypeface = fontNode2.getAttributes().getNamedItem("typeface").getNodeValue();
								}
							}
							else if(fontNode.getNodeName().equals("a:minorFont"))
							{
								for(int m=0; m<fontNode.getChildNodes().getLength(); m++)
								{
									Node fontNode2 = fontNode.getChildNodes().item(m);
									String nodeName = fontNode2.getNodeName();
									
									if(fontNode2.getNodeName().equals("a:latin") && fontNode2.getAttributes().getNamedItem("typeface") != null)
										minorLatinTypeface = fontNode2.getAttributes().getNamedItem("typeface").getNodeValue();
									else if(nodeName.equals("a:font") && fontNode2.getAttributes().getNamedItem("script") != null && fontNode2.getAttributes().getNamedItem("script").getNodeValue().equals("Jpan"))
										minorEastAsianTypeface = fontNode2.getAttributes().getNamedItem("typeface").getNodeValue();
								}
							}
						}
					}
					else if(themeNode2.getNodeName().equals("a:clrScheme"))
					{
						for(int k=0; k<themeNode2.getChildNodes().getLength(); k++)
						{
							Node clrnode = themeNode2.getChildNodes().item(k);
							OfficeThemeColor thmColor = new OfficeThemeColor(clrnode);
							// strip the "a:" prefix to get the color name
							String colorName = clrnode.getNodeName().substring(2);
							themeColors.put(colorName, thmColor);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the table itself rather than a copy, so entries added or removed through it are what
	 * getColor later sees.
	 */
	public Hashtable<String, OfficeThemeColor> getThemeColors()
	{
		return themeColors;
	}
	
	public Color getColor(String name) 
	{
		// Returns null for a name that is not in the scheme.
		OfficeThemeColor thmColor = themeColors.get(name);
		// A null name makes Hashtable.get throw NullPointerException rather than return null.
		return thmColor == null ? null : thmColor.getColor();
	}


}
