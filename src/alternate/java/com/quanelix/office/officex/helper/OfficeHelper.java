package com.quanelix.office.officex.helper;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *The Class OfficeHelper.
 */
public class OfficeHelper {

	/** The values of the Roman numeral symbols. */
	private static int[] romanValues = {1000,900,500,400,100,90,50,40,10,9,5,4,1};

	/** The Roman numeral symbols. */
	private static String[] romanSymbols = {"M","CM","D","CD","C","XC","L","XL","X","IX","V","IV","I"};
	
	/** The Constant startHebrew. */
	public static final int startHebrew = 1425;
	
	/** The Constant endArabic. */
	public static final int endArabic = 1785;

	/**
	 * Gets the value of an attribute called "val" on an element.
	 * @param e The element.
	 * @return The value of the "val" attribute.
	 */
	public static String getVal(Node e) {
		return getAttribute(e, "val"); //$NON-NLS-1$
	}
	
	/**
	 * Nullable int.
	 * @param p         String
	 * @return the integer
	 */
	public static Integer nullableInt(String p) {
		// Returns null for a null or unparsable string instead of throwing.
		try {
			return Integer.parseInt(p);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Nullable float.
	 * @param p         String
	 * @return the float
	 */
	public static Float nullableFloat(String p) {
		try {
			return Float.parseFloat(p);
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Gets the value of an attribute on an XML element.
	 * @param n The element.
	 * @param s The attribute name.
	 * @return The value of the attribute.
	 */
	public static String getAttribute(Node n, String s) {
		// No name or empty name?  Can't find an attribute value!
		if (s == null || s.isEmpty())
			return null;
		Node ret = n.getAttributes().getNamedItem(s);
		if (ret != null) {
			return ret.getNodeValue();
		}
		return null;
	}
	
	/**
	 * This returns the text value of a node.  For example,
	 * if an element consists mostly of other elements and
	 * not a individual text value, then it returns null
	 * (as there is not one individual value).
	 * @param n The node
	 * @return The text value of the node
	 */
	public static String getInternalValue(Node n) {
		if (n == null) {
			return null;
		}
		NodeList list = n.getChildNodes();
		// Only the first child's value is returned.
		if (list.getLength() > 0) {
			// Only the first child's value is returned, so mixed content yields just its leading
			// text or null for an element child.
			return list.item(0).getNodeValue();
		}
		return null;
	}
	
	/**
	 * Gets the attribute int.
	 * 
	 * @param n         {@link Node}
	 * @param s         String
	 * @return the attribute int
	 */
	public static Integer getAttributeInt(Node n, String s) {
		String value = getAttribute(n, s);
		// Unlike nullableInt, a non-numeric value throws NumberFormatException here.
		return value != null ? Integer.parseInt(value) : null;
	}
	
	/**
	 * Name.
	 *
	 * @param n the n
	 * @return the string
	 */
	public static String getNodeName(Node n) {
		// The first two characters, the namespace prefix and colon, are dropped, e.g. "w:p" gives
		// "p". A null node gives an empty string.
		return n != null ? n.getNodeName().substring(2) : ""; //$NON-NLS-1$
	}
	
	public static ArrayList<Node> childNodesByName(Node n, String match) {
		NodeList children = n.getChildNodes();
		return childNodesByName(children, match);
	}
	
	public static ArrayList<Node> childNodesByName(NodeList nodes, String match) {
		ArrayList<Node> results = new ArrayList<Node>();
		for (int i=0; i<nodes.getLength(); i++)
			if (nodes.item(i).getNodeName().equals(match))
				results.add(nodes.item(i));
		// No match returns null, not an empty list.
		return results.size() > 0 ? results : null;
	}
	
	/**
	 * Column letters to int.
	 *
	 * @param col 	Letters of column
	 * @return the integer
	 */
	public static int colToInt(String col) {	
		int j = 0;
		
	    for (int i = 1; i <= col.length(); i++) {
	        // Column letters are read as base 26 with A=1 and the result is made zero-based, e.g.
	        // "A" gives 0 and "AA" gives 26. Only upper-case letters give meaningful values.
	        j += (col.charAt(col.length()-i) - 64) * Math.pow(26, (i-1));
	    }
	    
	    return (j-1);
	}
	
	/**
	 * Clamp.
	 *
	 * @param  number {@link Float}
	 * @param  lowerRange {@link Float}
	 * @param  upperRange {@link Float}
	 * @return the float
	 */
	public static Float clamp (Float number, Float lowerRange, Float upperRange) {
		Float min = lowerRange;
		Float max = upperRange;
		// Bounds may be given in either order; they are swapped so min is not above max.
		if (lowerRange > upperRange) {
			min = upperRange;
			max = lowerRange;
		}
		float ret = Math.max(number, min);
		ret = Math.min(ret, max);
		return ret;
	}
	
	/**
	 * Clamp.
	 *
	 * @param  number      {@link Integer}
	 * @param  lowerRange  {@link Integer}
	 * @param  upperRange  {@link Integer}
	 * @return the integer
	 */
	public static Integer clamp (Integer number, Integer lowerRange, Integer upperRange) {		
		int min = Math.min(lowerRange, upperRange);
		int max = Math.max(lowerRange, upperRange);
		return Math.min(Math.max(number, min), max);
	}
	
	/**
	 * Converts a highlight color to a ARGB value (defined by the DrawingML spec).
	 * @param highlight The highlight color.
	 * @return The equivalent ARGB color.
	 */
	public static Color convertToColor(String highlight) {
		// Null or empty input gives null; an unrecognized name falls back to yellow.
		if ( highlight != null && !highlight.isEmpty() ) {
			String comparison = highlight.toLowerCase();
			if (comparison.equals("yellow")) //$NON-NLS-1$
				return new Color(java.awt.Color.YELLOW);
			else if (comparison.equals("red")) //$NON-NLS-1$
				return new Color(java.awt.Color.RED);
			else if (comparison.equals("blue")) //$NON-NLS-1$
				return new Color(java.awt.Color.BLUE);
			else if (comparison.equals("green")) //$NON-NLS-1$
				return new Color(java.awt.Color.GREEN);
			else if (comparison.equals("black")) //$NON-NLS-1$
				return new Color(java.awt.Color.BLACK);
			else if (comparison.equals("gray-25%")) //$NON-NLS-1$
				return new Color(java.awt.Color.lightGray);
			else if (comparison.equals("darkgray")) //$NON-NLS-1$
				return new Color(java.awt.Color.darkGray);
			else if (comparison.equals("white")) //$NON-NLS-1$
				return new Color(java.awt.Color.white);
			else
				return new Color(java.awt.Color.YELLOW);
		}		
		return null;
	}

	/**
	 * Pix to points.
	 * @param pix         int
	 * @param dpi         int
	 * @return the float
	 */
	public static float pixToPoints(int pix, int dpi) {
		return 72.0f * pix / dpi;
	}
	
	/**
	 * Pix f to points.
	 * @param pix         float
	 * @param dpi         int
	 * @return the float
	 */
	public static float pixFToPoints(float pix, int dpi) {
		return 72.0f * pix / dpi;
	}
	
	/**
	 * Converts a string to a boolean (e.g., val attributes from DML).
	 * @param s The string.
	 * @return A boolean based off of the string.
	 */
	public static boolean stringToBool(String s) {
		String comp = s.toLowerCase();
		// "1" is compared on the original string; the other words are matched case-insensitively.
		// A null string throws.
		if (comp.equals("true") || comp.equals("t") || comp.equals("yes") || s.equals("1") || comp.equals("on"))
			return true;
		return false;
	}
	
	/**
	 *  Half points to pix.
	 * @param halfPoints         String
	 * @param dpi         int
	 * @return the int
	 */
	public static int hpsToPix(String halfPoints, int dpi) {
		int last = halfPoints.length()-1;
		// A trailing letter marks a unit suffix handled by unitsToPix. Otherwise the value is half
		// points, e.g. "24" is 12pt, which is 16px at 96 dpi.
		if (halfPoints.charAt(last) > '9')
			return unitsToPix(halfPoints, dpi);
		return pointsToPix(Integer.parseInt(halfPoints) / 2f, dpi);
	}
	
	public static float hpsToPts( String halfPoints, int dpi ) {
		int last = halfPoints.length()-1;
		if (halfPoints.charAt(last) > '9')
		{
			return pixToPoints( unitsToPix( halfPoints, dpi ), dpi );
		}
		// A plain number is half points, e.g. "21" gives 10.5pt.
		return Float.parseFloat(halfPoints) / 2f;
		
	}
	
	/**
	 * Twips to pix.
	 * 
	 * @param twips         	String
	 * @param dpi         		int
	 * @return the int
	 */
	public static int twipsToPix(String twips, int dpi) {
		int last = twips.length()-1;
		if (twips.charAt(last) > '9')
			return unitsToPix(twips, dpi);
		// A plain number is twips, 20 per point, e.g. "1440" is 72pt, which is 96px at 96 dpi.
		return pointsToPix(Integer.parseInt(twips) / 20f, dpi);
	}
	
	/**
	 * 
	 * Twips to pix.
	 * 
	 * @param twips 			String
	 * @param dpi 			    int
	 * @return the float
	 */
	public static float twipsToPixF(String twips, int dpi) {
		int last = twips.length()-1;
		if (twips.charAt(last) > '9')
			return unitsToPixF(twips, dpi);
		return pointsToPixF(Float.parseFloat(twips)/20,dpi);
	}
	
	/**
	 * 
	 * Points to pix.
	 * 
	 * @param points 		float	
	 * @param dpi 			int
	 * @return the int
	 */
	public static int pointsToPix(float points, int dpi) {
		return (int)Math.round(points * dpi / 72.0);
	}
	
	/**
	 * 
	 * Points to pix f.
	 * 
	 * @param points 		float 
	 * @param dpi			int
	 * @return the float
	 */
	public static float pointsToPixF(float points, int dpi){
		// The result is rounded to a whole pixel even though the return type is float.
		return Math.round(points * dpi / 72.0f);
	}
	
	/**
	 * 
	 * Points to pix double.
	 * 
	 * @param points 		double
	 * @param dpi 			int
	 * @return the double
	 */
	public static double pointsToPixDouble(double points, int dpi) {
		// Rounded and truncated to an int, so the double result never has a fraction.
		return (int) Math.round(points * dpi / 72.0);
	}
	
	/**
	 * 
	 * Units to pix.
	 * 
	 * @param twips	 		String
	 * @param dpi 			int
	 * @return the int
	 */
	public static int unitsToPix(String twips, int dpi) {
		// A value with no unit suffix is taken as pixels already. A suffix is always two letters.
		if (twips.charAt( twips.length()-1 ) <= '9')
			return (int)Float.parseFloat(twips);
		float val = Float.parseFloat(twips.substring(0, twips.length()-2));
		String subs = twips.substring(twips.length()-2);
		if (subs.equals("cm")) //$NON-NLS-1$
			return pointsToPix(val / 0.0352777756f, dpi);
		if (subs.equals("mm")) //$NON-NLS-1$
			return pointsToPix(val / 0.352777786f, dpi);
		if (subs.equals("in")) //$NON-NLS-1$
			return pointsToPix(val * 72f, dpi);
		if (subs.equals("pt")) //$NON-NLS-1$
			return pointsToPix(val, dpi);
		// Picas, written "pc" or "pi", are 12 points each.
		if (subs.equals("pc")) //$NON-NLS-1$
			return pointsToPix(val * 12f, dpi);
		if (subs.equals("pi")) //$NON-NLS-1$ 
			return pointsToPix(val * 12, dpi); 
		// An unrecognized suffix returns the bare number unconverted.
		return (int)val;
	}
	
	/**
	 * Units to pix f.
	 * 
	 * @param twips 			String
	 * @param dpi 				int
	 * @return the float
	 */
	public static float unitsToPixF(String twips, int dpi) {
		if (twips.charAt( twips.length()-1 ) <= '9')
			return Float.parseFloat(twips);
		float val = Float.parseFloat(twips.substring(0, twips.length()-2));
		String subs = twips.substring(twips.length()-2);
		if (subs.equals("cm")) //$NON-NLS-1$
			return pointsToPixF(val / 0.0352777756f, dpi);
		if (subs.equals("mm")) //$NON-NLS-1$
			return pointsToPixF(val / 0.352777786f, dpi);
		if (subs.equals("in")) //$NON-NLS-1$
			return pointsToPixF(val * 72f, dpi);
		if (subs.equals("pt")) //$NON-NLS-1$
			return pointsToPixF(val, dpi);
		if (subs.equals("pc")) //$NON-NLS-1$
			return pointsToPixF(val * 12f, dpi);
		if (subs.equals("pi")) //$NON-NLS-1$ 
			return pointsToPixF(val * 12, dpi);
		// px is converted through points at 0.75pt per px; only this float variant accepts px.
		if (subs.equals("px")) //$NON-NLS-1$
			return pointsToPixF(val * (0.75f), dpi);
		return val;
	}
	
	/**
	 * Integer to roman numeral.
	 * 
	 * @param num 					int
	 * @param lowercase 			boolean
	 * @return the string
	 */
	public static String integerToRomanNumeral(int num, boolean lowercase) {
	    String result = "";
	    
	    // Greedy subtraction from the largest value, e.g. 1994 gives MCMXCIV. Zero or negative
	    // input gives an empty string.
	    while (num>=1000) { result += "M"; num -= 1000; }
	    while (num>=900) { result += "CM"; num -= 900; }
	    while (num>=500) { result +="D"; num -= 500; }
	    while (num>=400) { result += "CD"; num -= 400; }
	    while (num>=100) { result +="C"; num -= 100; }
	    while (num>=90) { result +="XC"; num -= 90; }
	    while (num>=50) { result +="L"; num -= 50; }
	    while (num>=40) { result +="XL"; num -= 40; }
	    while (num>=10) { result +="X"; num -= 10; }
	    while (num>=9) { result +="IX"; num -= 9; }
	    while (num>=5) { result +="V"; num -= 5; }
	    while (num>=4) { result +="IV"; num -= 4; }
	    while (num>=1) { result +="I"; num -= 1; }

	    if (lowercase) {
	    	result = result.toLowerCase();
	    }
	    return result;
	}
	
	/**
	 * Gets the child by name.
	 * 
	 * @param node 			{@link Node}
	 * @param name 			String
	 * @return the child by name
	 */
	public static Node getChildByName(Node node, String name) {
		if (node == null) {
			return null;
		}
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getNodeName().equals(name)) {
				return children.item(i);
			}
		}
		return null;
	}
	
	/**
	 * Compares the contents of the string buffers defined as params, returns false if either is null.
	 * 
	 * @param sb1 			{@link StringBuffer} 
	 * @param sb2 			{@link StringBuffer}
	 * @return true, if successful
	 */
	public static boolean stringBufferEqual( StringBuffer sb1, StringBuffer sb2 )
	{
		// Two nulls compare as unequal.
		if( ( null == sb1 ) || ( null == sb2 ) ){
			return false;
		}
		
		int length1 = sb1.length();
		int length2 = sb2.length();
		
		if( length1 != length2 ){
			return false;
		}

		for( int index = length1 - 1; index >= 0; index-- ){
			if( sb1.charAt( index ) != sb2.charAt( index ) ){
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Emus to pixf.
	 * 
	 * @param emus 			int
	 * @param dpi 			int
	 * @return the pixels
	 */
	public static float emusToPixf(int emus, int dpi){
		// 914400 EMUs per inch, so 914400 EMUs at 96 dpi gives 96px.
		return ((float) emus * dpi / (float) (914400));
	}
	/**
	 * 
	 * Pixf to emus.
	 * 
	 * @param pFloat 		float
	 * @param dpi 			int
	 * @return the EMUs
	 */
	public static float pixfToEmus(float pFloat, int dpi){
		return (pFloat * (float) (914400) / dpi);	
	}
	
	/**
	 * Used to convert a string from #RGB format to #RRGGBB format.
	 * 
	 * @param hex
	 * @return modified String
	 */
	public static String convertToSixLetters(String hex){
		String sixLets = "#"; //$NON-NLS-1$
		// Expects "#RGB"; index 0 is skipped and each digit is doubled, e.g. "#a3f" gives
		// "#aa33ff". Shorter input throws.
		Character red = hex.charAt(1);
		Character green = hex.charAt(2);
		Character blue = hex.charAt(3);
			
		sixLets = sixLets + "" + red + red + green + green + blue + blue; //$NON-NLS-1$
		return sixLets;
	}
	
	/**
	 * Reverse brackets.
	 * This method will go through the string and reverse any bracketing/parenthesis.
	 * @param temp 			String
	 * @return the string
	 */
	public static String reverseBrackets( String temp )
	{
		// Each bracket is swapped for its partner in place, one character for one, so indices in
		// temp and strBuff stay aligned.
		StringBuffer strBuff = new StringBuffer( temp );
		char ref = 0;
	
		for( int index = 0; index < temp.length(); index++ )
		{
			ref = temp.charAt( index );
			
			if( ref == '[' ){
				strBuff.replace( index, index + 1, "]" ); //$NON-NLS-1$
			}
			else if( ref == ']' ){
				strBuff.replace( index, index + 1, "[" ); //$NON-NLS-1$
			}
			else if( ref == '{' ){
				strBuff.replace( index, index + 1, "}" ); //$NON-NLS-1$
			}
			else if( ref == '}' ){
				strBuff.replace( index, index + 1, "{" ); //$NON-NLS-1$
			}
			else if( ref == '<' ){
				strBuff.replace( index, index + 1, ">" ); //$NON-NLS-1$
			}
			else if( ref == '>' ){
				strBuff.replace( index, index + 1, "<" ); //$NON-NLS-1$
			}
			else if( ref == '(' ){
				strBuff.replace( index, index + 1, ")" ); //$NON-NLS-1$
			}
			else if( ref == ')' ){
				strBuff.replace( index, index + 1, "(" ); //$NON-NLS-1$
			}
		}
	
		return ( strBuff.toString() );
	}
	
	/**
	 * Translate symbol.
	 * Certain ASCII based symbols need to be translated into Unicode.
	 *
	 * @param source 			String
	 * @param ch 			char
	 * @return the char
	 */
	public static char translateSymbol( String source, char ch )
	{
		char retCh = 0;
		// Only the low 8 bits of the character are matched.
		byte chByte = (byte) ch;
			
		// The substring tests match names regardless of the first letter's case. Unmapped
		// Wingdings and Symbol codes fall back to a bullet; other fonts return the character
		// unchanged.
		if( source.contains( "ingdings" ) )		//$NON-NLS-1$
		{
			switch( chByte & 0xFF )
			{
				case 0xE0: {
					retCh = (char) 0x2794;
					break;
				}
				
				case 0xD8: {
					retCh = (char) 0x27A2;
					break;
				}
				
				case 0x6E: {
					retCh = (char) 0x25A0;
					break;
				}
				
				case 0x6F: {
					retCh = (char) 0x25A1;
					break;
				}
				
				case 0x73:
				case 0x74:
				case 0x75:
				case 0x76:
				case 0x77: {
					retCh = (char) 0x2666;
					break;
				}
				
				case 0xA7: {
					retCh = (char) 0x25A0;
					break;
				}
				
				case 0xA8: {
					retCh = (char) 0x25A1;
					break;
				}
				
				case 0x6C: {
					retCh = (char) 0x2022;
					break;
				}
				
				default: {
					retCh = (char) 0x2022;
					break;
				}
			}
		}
		else if( source.contains( "ymbol" ) )	//$NON-NLS-1$
		{
			switch( chByte & 0xFF )
			{
				case 0xB7: {
					retCh = (char) 0x2022;
					break;
				}
				
				case 0xA8: {
					retCh = (char) 0x2666;
					break;
				}
				
				case 0xAE: {
					retCh = (char) 0x2192;
					break;
				}
				
				default: {
					retCh = (char) 0x2022;
					break;
				}
			}
		}
		else
		{
			switch( chByte & 0xFF )
			{
				case 0xB7: {
					retCh = (char) 0x2022;
					break;
				}
				
				case 0x77:
				case 0x76: {
					retCh = (char) 0x2666;
					break;
				}
				
				case 0xE0: {
					retCh = (char) 0x2192;
					break;
				}
				
				case 0xDF: {
					retCh = (char) 0x2190;
					break;
				}
				
				case 0xAD: {
					retCh = (char) 0x2212;
					break;
				}
				
				default: {
					retCh = (char) ch;
					break;
				}
			}
		}
		
		return retCh;
	}
	
	/**
	 * Convert pattern to color.
	 * Analyze the paragraph pattern and convert it to a gray java color by its
	 * percentage.  e.g. - "pct10" would translate to a gray 10% darker than white.
	 *
	 * @param source 			String
	 * @return the color
	 */
	public static Color convertPatternToColor( String source )
	{
		// "pctN" maps to a gray N percent darker than white, e.g. "pct10" gives 229. Input shorter
		// than three characters throws.
		if( source.substring( 0, 3 ).equals( "pct" ) )	//$NON-NLS-1$
		{
			int value = (int) ( 255 * ( 1 - ( 0.01f * Integer.parseInt( source.substring( 3 ) ) ) ) );
						
			return ( new Color( value, value, value ) );
		}
		
		return( null );
	}
	
	/**
	 * Checks whether the string contains Hebrew or Arabic characters.
	 * 
	 * @param text the text
	 * @return true if a Hebrew or Arabic character is found
	 */
	public static boolean isArabicHebrew (String text) {
		
		for (int i=0; i < text.length(); i++) {
			
			// The range 1425 to 1785 (U+0591 to U+06F9) covers the Hebrew block from its first
			// point and the Arabic block up to its digits.
			if (text.charAt(i) >= startHebrew && text.charAt(i) <= endArabic)
				return true;
		}
		
		return false;
	}
	
	/**
	 * Checks whether the character is a Hebrew or Arabic character.
	 * 
	 * @param pChar the character
	 * @return true if it is a Hebrew or Arabic character
	 */
	public static Boolean checkArabicHebrew (char pChar) {
		if(pChar >= startHebrew && pChar <= endArabic)
			return true;
		else
			return false;
	}
	
	/**
	 * Convert to roman.
	 * 
	 * @param value 			int
	 * @return the string
	 */
	public static String convertToRoman(int value) {
		
		
		String ret = ""; //$NON-NLS-1$
		int curValue=value;
		// Same greedy scheme driven by the romanValues and romanSymbols tables, which must stay
		// the same length and in descending order.
		for (int i = 0; i < romanValues.length; i++) {
			while (curValue >= romanValues[i]) {
				ret += romanSymbols[i];
				curValue -= romanValues[i];
			}
		}
		
		return ret;
		
	}
	
    /**
     * Fd to angle.
     * @param angle {@link String}
     * @return the double
     */
    public static double fdToAngle(String angle)
    {
        // The two-character suffix is dropped and the number divided by 65536, e.g. "5898240fd"
        // gives 90.
        return ((double) Double.parseDouble(angle.substring(0, angle.length() - 2)) / (double) 65536);
    }
    
    /**
     * Flip bracket.
     * 
     * @param ch 			char
     * @return the char
     */
    public static char flipBracket(char ch) {
    	// Angle brackets are not flipped here, unlike reverseBrackets.
    	if (ch == ')') 
    		ch = '(';
    	else if (ch == '(') 
    		ch = ')';
    	else if ( ch == '{') 
    		ch = '}';
    	else if ( ch == '}') 
    		ch = '{';
    	else if ( ch == '[') 
    		ch = ']';
    	else if (ch == ']') 
    		ch = '[';
    	return ch;
    }
}
