/*
 * Reads a font definition from a SnowReader, one child element per property, each carrying its
 * setting in its first attribute. Toggles written as a bare element count as on, while b and
 * italics stay null when their element is absent, so callers can tell unset from false. The public
 * constructor chains to the private one before walking the children.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.SnowReader;

public class XlsxFont
{
	public Boolean b;
	public int charset;
	public boolean condense;
	public XlsxColor color;
	public boolean extend;
	public int family;
	public Boolean italics;
	public String name;
	public boolean outline;
	/**
	 * scheme, u and vertAlign start non-null, so a font without those children still reports a
	 * value; u falls back to none.
	 */
	public String scheme = "";
	public boolean shadow;
	public boolean strike;
	/**
	 * Null until an sz child is read; a first attribute of "11" becomes 11.0f.
	 */
	public Float sz;
	public String u = "none";
	public String vertAlign = "";
	
	private XlsxFont()
	{		
	}
	
	
	public XlsxFont(SnowReader xmlReader)
	{
		this();
		
		xmlReader.forEachChildElement((childName)->
		{
			switch(childName)
			{
				case "b" : 
				{
					String bold = xmlReader.attrValueAt(0);
					
					// A b element with no attribute means bold, so <b/> sets true.
					if(bold == null)
					{
						this.b = true;
					}
					else
					{
						this.b = OfficeHelper.stringToBool(bold);
					}
					
					break;
				}
				
				case "charset" :
					charset = Integer.parseInt(xmlReader.attrValueAt(0));
					break;	
					
				case "color" :
					this.color = new XlsxColor(xmlReader);
					break;
					
				case "condense" :
					this.condense = OfficeHelper.stringToBool(xmlReader.attrValueAt(0));
					break;
					
				case "extend" : 
					this.extend = OfficeHelper.stringToBool(xmlReader.attrValueAt(0));
					break;
					
				case "family" :
					this.family = Integer.parseInt(xmlReader.attrValueAt(0));
					break;
					
				case "i" :
				{
					String italics = xmlReader.attrValueAt(0);
					
					if(italics == null)
					{
						this.italics = true;
					}
					else
					{
						this.italics = OfficeHelper.stringToBool(italics);
					}
					
					break;
				}
					
				case "name" :
				// name and rFont both feed the same field, so whichever comes later in the element
				// wins.
				case "rFont" :
					this.name = (xmlReader.attrValueAt(0));
					break;			
					
				case "outline" :
					
					String outline = xmlReader.attrValueAt(0);
					
					if(outline == null)
					{
						this.outline = true;
					}
					else
					{
						this.outline = OfficeHelper.stringToBool(xmlReader.attrValueAt(0));
					}
					break;					
					
				case "scheme" :
					this.scheme = xmlReader.attrValueAt(0);
					break;
					
				case "shadow"	:
					String shadow = xmlReader.attrValueAt(0);
					
					if(shadow == null)
					{
						this.shadow = true;
					}
					else
					{
						this.shadow = OfficeHelper.stringToBool(xmlReader.attrValueAt(0));
					}
					break;
					
				case "strike" :
					String strike = xmlReader.attrValueAt(0);
					
					if(strike == null)
					{
						this.strike = true;
					}
					else
					{
						this.strike = OfficeHelper.stringToBool(xmlReader.attrValueAt(0));
					}
					break;
					
				case "sz" :
					this.sz = Float.parseFloat(xmlReader.attrValueAt(0));
					break;	
					
				case "u" :
					
					String underline = xmlReader.attrValueAt(0);
					
					// A bare u element means a single underline; otherwise the attribute text is
					// stored as given.
					if(underline == null)
					{
						this.u = "single";
					}
					else
					{
						this.u = xmlReader.attrValueAt(0);
					}	
					break;
					
				case "vertAlign" :
					this.vertAlign = xmlReader.attrValueAt(0);
					break;

			}
		});
	}
}
