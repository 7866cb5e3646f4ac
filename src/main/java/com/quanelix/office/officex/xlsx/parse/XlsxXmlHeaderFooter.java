/*
 * Reads a sheet's header and footer settings from a SnowReader. Four flags come from attributes of
 * the enclosing element, then up to six child elements supply the header and footer text for odd,
 * even and first pages. Each text child is checked for a space attribute equal to preserve, which
 * decides whether its text is read with valueNoTrim or value. The private preserve flags are used
 * only during this parsing.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.SnowReader;

public class XlsxXmlHeaderFooter 
{
	/**
	 * Each text field stays null when its element is absent or has no text.
	 */
	public String oddHeader;
	private boolean oddHeaderSpacePreserve = false;
	public String oddFooter;
	private boolean oddFooterSpacePreserve = false;
	public String evenHeader;
	private boolean evenHeaderSpacePreserve = false;
	public String evenFooter;
	private boolean evenFooterSpacePreserve = false;
	public String firstHeader;
	private boolean firstHeaderSpacePreserve = false;
	public String firstFooter;
	private boolean firstFooterSpacePreserve = false;
	/**
	 * These four flags stay false when their attribute is absent.
	 */
	public boolean differentOddEven;
	public boolean differentFirst;
	public boolean scaleWithDoc;
	public boolean alignWithMargins;
	
	
	private XlsxXmlHeaderFooter()
	{	
	}
	
	
	public XlsxXmlHeaderFooter(SnowReader xmlReader)
	{
		this();		
		
		xmlReader.forEachAttribute((attrName, attrValue)->
		{
			switch(attrName)
			{
			
				case "differentOddEven" :
					this.differentOddEven = OfficeHelper.stringToBool(attrValue);
					break;
					
				case "differentFirst" :
					this.differentFirst = OfficeHelper.stringToBool(attrValue);
					break;
					
				case "scaleWithDoc" :
					this.scaleWithDoc = OfficeHelper.stringToBool(attrValue);
					break;
					
				case "alignWithMargins" :
					this.alignWithMargins = OfficeHelper.stringToBool(attrValue);
					break;
			}
		});
		
		xmlReader.forEachChildElement((childName)->
		{
			switch(childName)
			{
				case "oddHeader" :					
					
					// Scans every attribute of oddHeader; the name must be space and the value
					// exactly preserve.
					xmlReader.forEachAttribute((attrName1, attrValue1)->
					{
						// The flag is only ever set to true and never cleared, so once one
						// oddHeader asks for preservation, a later repeated oddHeader in the same
						// parse is also read with valueNoTrim.
						if(attrName1.equals("space") && attrValue1.equals("preserve"))
						{
							this.oddHeaderSpacePreserve = true;
						}
					});					
					
					// Without text content the field keeps its previous value, which is null on
					// the first occurrence.
					if(xmlReader.hasValue())
					{
						if(this.oddHeaderSpacePreserve)
						{
							this.oddHeader = xmlReader.valueNoTrim();
						}
						else
						{
							this.oddHeader = xmlReader.value();
						}
					}
					
					break;
					
				case "oddFooter" :
					// The remaining five cases repeat the oddHeader steps, each with its own
					// preserve flag and text field.
					xmlReader.forEachAttribute((attrName1, attrValue1)->
					{
						if(attrName1.equals("space") && attrValue1.equals("preserve"))
						{
							this.oddFooterSpacePreserve = true;
						}
					});	
					
					if(xmlReader.hasValue())
					{
						if(this.oddFooterSpacePreserve)
						{
							this.oddFooter = xmlReader.valueNoTrim();
						}
						else
						{
							this.oddFooter = xmlReader.value();
						}
					}
					
					break;
					
				case "evenHeader" :
					xmlReader.forEachAttribute((attrName1, attrValue1)->
					{
						if(attrName1.equals("space") && attrValue1.equals("preserve"))
						{
							this.evenHeaderSpacePreserve = true;
						}
					});	
					
					if(xmlReader.hasValue())
					{
						if(this.evenHeaderSpacePreserve)
						{
							this.evenHeader = xmlReader.valueNoTrim();
						}
						else
						{
							this.evenHeader = xmlReader.value();
						}
					}
					
					break;
				
				case "evenFooter" :
					xmlReader.forEachAttribute((attrName1, attrValue1)->
					{
						if(attrName1.equals("space") && attrValue1.equals("preserve"))
						{
							this.evenFooterSpacePreserve = true;
						}
					});	
					
					if(xmlReader.hasValue())
					{
						if(this.evenFooterSpacePreserve)
						{
							this.evenFooter = xmlReader.valueNoTrim();
						}
						else
						{
							this.evenFooter = xmlReader.value();
						}
					}					
					
					break;
					
				case "firstHeader" :
					xmlReader.forEachAttribute((attrName1, attrValue1)->
					{
						if(attrName1.equals("space") && attrValue1.equals("preserve"))
						{
							this.firstHeaderSpacePreserve = true;
						}
					});	
					// As in the other cases, hasValue gates the read, so an empty firstHeader
					// leaves the field null.
					if(xmlReader.hasValue())
					{
						if(this.firstHeaderSpacePreserve)
						{
							this.firstHeader = xmlReader.valueNoTrim();
						}
						else
						{
							this.firstHeader = xmlReader.value();
						}
					}
						
					break;
					
				case "firstFooter" :
					xmlReader.forEachAttribute((attrName1, attrValue1)->
					{
						if(attrName1.equals("space") && attrValue1.equals("preserve"))
						{
							this.firstFooterSpacePreserve = true;
						}
					});	
					if(xmlReader.hasValue())
					{
						if(this.firstFooterSpacePreserve)
						{
							this.firstFooter = xmlReader.valueNoTrim();
						}
						else
						{
							this.firstFooter = xmlReader.value();
						}
					}
					break;					
					
			}
		});
	}
}
