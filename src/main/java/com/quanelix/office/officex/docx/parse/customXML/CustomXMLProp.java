package com.quanelix.office.officex.docx.parse.customXML;

import java.util.ArrayList;

/** The properties of a custom XML part (ds:datastoreItem): its item id and schema references. */
public class CustomXMLProp
{
	public String itemID;
	/**
	 * The constructor keeps the caller's list itself, so later changes to that list show here.
	 */
	public ArrayList<String> schemaRefs;

	public CustomXMLProp(String itemID, ArrayList<String> schemaRefs)
	{
		this.itemID = itemID;
		this.schemaRefs = schemaRefs;
	}
}
