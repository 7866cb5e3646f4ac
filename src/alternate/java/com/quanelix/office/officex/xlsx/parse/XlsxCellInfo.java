/*
 * Builds one worksheet cell from a SnowReader positioned on its element. Attributes give the A1
 * reference, style index and type, then child elements supply the cell text, either directly, as a
 * string item, or from inline text.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

public class XlsxCellInfo 
{
	private boolean flag = false;
	
	private XlsxA1Ref ref;
	
	public XlsxA1Ref getRef()
	{
		return this.ref;
	}
	
	public void setRef(XlsxA1Ref ref)
	{
		this.ref = ref;
	}
	
	/**
	 * Boxed so that a cell without an s attribute leaves it null rather than 0.
	 */
	private Integer style;
	
	public Integer getStyle()
	{
		return this.style;
	}
	
	public void setStyle(int s)
	{
		this.style = s;
	}
	
	private String type;
	
	public String getType()
	{
		return this.type;
	}
	
	public void setType(String t)
	{
		this.type = t;
	}
	
	private String value;	
	
	public String getValue()
	{
		return this.value;
	}
	
	public void setValue(String v)
	{
		this.value = v;
	}
	
	private XlsxStringItem stringItem;
	
	public XlsxStringItem getStringItem()
	{
		return this.stringItem;
	}
	
	public void setStringItem(XlsxStringItem item)
	{
		this.stringItem = item;
	}
	
	public XlsxCellInfo(SnowReader xmlReader)
	{
		xmlReader.forEachAttribute((attrName, attrValue)->
		{
			switch(attrName)
			{
				case "r" :
					ref = new XlsxA1Ref(attrValue);
					break;
					
				case "s" :
					style = Integer.parseInt(attrValue);
					break;
					
				case "t" :
					this.type = attrValue;
					break;
			}
		});
		
		xmlReader.forEachChildElement((childName)->
		{
			switch(childName)
			{
				case "v" :					
					// Only the attribute at index 0 of v is checked, so a preserve value anywhere
					// else is ignored and the text goes through value instead of valueNoTrim.
					String vSpace = xmlReader.attrValueAt(0);
					boolean bSpacePreserve = (vSpace != null) && vSpace.equals("preserve") ? true : false;
					
					if(xmlReader.hasValue())
					{
						if(bSpacePreserve)
						{
							this.value = xmlReader.valueNoTrim();					
						}
						else
						{
							this.value = xmlReader.value();
						}	
					}					
					
					break;
				
				case "si" :
					this.stringItem = new XlsxStringItem(xmlReader);
					break;
					
				case "is" :
					// Only the first child of is is inspected, and it is used only if it is t with
					// text.
					xmlReader.onFirstChildElement((childName1)->
					{
						if(childName1.equals("t") && xmlReader.hasValue())
						{
							this.value = xmlReader.value();
						}
					});	
					break;
			}
		});
	}
}
