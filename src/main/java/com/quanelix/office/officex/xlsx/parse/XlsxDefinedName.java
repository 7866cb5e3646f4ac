package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

import java.util.ArrayList;

/**
 * A named formula, constant, or defined range
 */
public class XlsxDefinedName  {

	/**
	 * The name of the formula, constant, or defined range
	 */
	public String name;
	/**
	 * The localSheetId attribute of the defined name, -1 when it is not set
	 * @see XlsxWorkbook 
	 */
	public int localSheetId = -1;	
	/**
	 * The cell locations referenced by the defined name
	 * @see XlsxDefinedLocation
	 */
	public ArrayList<XlsxDefinedLocation> definedLocations;
	
	private XlsxDefinedName() {
		definedLocations = new ArrayList<XlsxDefinedLocation>();
	}
	
	public XlsxDefinedName( SnowReader sReader ) {
		this();
		// A localSheetId that is not an integer makes the constructor throw NumberFormatException.
		sReader.forEachAttribute((aName, aValue) -> {
			if(aName.equals("name"))
				name = aValue;
			else if(aName.equals("localSheetId"))
				localSheetId = Integer.parseInt(aValue);
		});
		
		// An element with no text leaves definedLocations empty, never null, since the private
		// constructor always creates the list.
		if(sReader.hasValue())
			parseLocations(sReader.value());
	}
	
	/**
	 * Parse out all locations found within the defined name
	 */
	private void parseLocations(String aDefinedRangeString) {
		// Example: "(Sheet1!$A$1:$B$2,Sheet2!$C$3)" yields "Sheet1!$A$1:$B$2" and "Sheet2!$C$3"
		// once the parentheses are stripped.
		String[] locations = aDefinedRangeString.split(",");
		for(String strLocation: locations) {
			strLocation = strLocation.replaceAll("[(]", "");
			strLocation = strLocation.replaceAll("[)]", "");
			// Only sheet-qualified references are kept. Entries without "!", "#REF!" entries and "
			// 0" pieces are dropped.
			if(!strLocation.equals(" 0") && !strLocation.equals("#REF!") && strLocation.contains("!"))
				definedLocations.add(new XlsxDefinedLocation(strLocation));
		}
	}
}
