package com.quanelix.office.officex.helper;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Supplier;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Generic functions relating to office that don't fit anywhere else.
 * Do not modify this class to implement a feature.
 * This class should contain either the most generic of methods or methods that are needed by many other classes.
 * All helper methods should be static.
 */
public class OfficeHelper {
    /**
     * Shared graphics context kept only so text can be measured against font metrics; it is never
     * drawn on screen, so its size and pixel type do not matter.
     */
    final public static Graphics2D fontContext;
    static {
        fontContext = (new BufferedImage(100,100 /* dimensions irrelevant. */, BufferedImage.TYPE_INT_RGB )).createGraphics();
    }
    //## numeric conversion functions
    /// converts a string to an int. Returns 0 if conversion was not possible.
    public static int tryInt(String val){
        return tryInt(val,0);
    }

    /**
     * Any parse failure, including a null string, yields def, so " 12" with spaces or "1.5"
     * returns def and not a partial value.
     */
    static public int tryInt(String val, int def){
        try {
            return Integer.parseInt(val);
        } catch (Exception ex){}
        return def;
    }

    public static class ColoredCell{
        public String number = "";
        public Color color = null;
        public ColoredCell(){}
        public ColoredCell(String s){ number = s; }
        public ColoredCell(String s, Color c){ number = s; color = c; }
    }

    /// converts a string to a double. Returns 0 if conversion was not possible.
    public static double tryDouble(String val){
        return tryDouble(val,0);
    }

    /**
     * The default is taken as an int and widened, so a fractional fallback cannot be passed.
     */
    static public double tryDouble(String val, int def){
        try {
            return Double.parseDouble(val);
        } catch (Exception ex){}
        return (double)def;
    }

    // roman numeral values and their symbols, largest first
    private static int[] romanValues = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static String[] romanSymbols = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
    public static final int startHebrew = 1425;
    public static final int endArabic = 1785;

    //## XML manipulation helper functions

    /// gets the value of an XML node that looks like this:
    /// <node val="answer" />
    /// also accepts the "w:val" form
    public static String getVal(Node n){
        String result = null;

        // The plain "val" attribute wins when both "val" and "w:val" are present; a node with no
        // attributes map at all will fail here.
        if(n.getAttributes().getNamedItem("val") != null){
            result = getAttribute(n, "val");
        } else if(n.getAttributes().getNamedItem("w:val") != null){
            result = getAttribute(n, "w:val");
        } // both cases currently return the same thing
        return result;
    }

    /// gets an attribute `s` from the node `n` and returns it as a string
    /// returns null if there is no matching attribute
    public static String getAttribute(Node n, String s){
        String result = null;

        // Null, empty names and nodes without attributes all return null without touching the
        // attributes map.
        if (s != null && !s.isEmpty() && n.hasAttributes()) {
            Node attribute = n.getAttributes().getNamedItem(s);
            if (attribute != null) result = attribute.getNodeValue();
        } // the name may include a namespace prefix
        return result;
    }

    public static String getInternalValue(Node n){
        return n.hasChildNodes() ? n.getFirstChild().getNodeValue() : null;
    }

    public static Integer getAttributeInt(Node n, String s){
        Integer result = null;

        String value = getAttribute(n, s);
        // A non-numeric attribute throws NumberFormatException; only an absent attribute gives
        // null.
        if(value != null) result = Integer.parseInt(value);

        return result;
    }

    /// figures out the name of the node without its namespace prefix; returns an empty string for a null node
    public static String getNodeName(Node n){
        if(n == null)
            return "";
        String name = n.getNodeName();

        int index = name.lastIndexOf(":");
        // Pre-incrementing skips the colon itself, so "w:pPr" gives "pPr".
        if (index >=0) name = name.substring(++index);

        return name;
    }

    public static ArrayList<Node> childNodesByName(Node n, String name){
        return childNodesByName(n.getChildNodes(), name);
    }

    /**
     * Matches the full node name including any prefix, so "w:tab" and "tab" differ. Returns null,
     * not an empty list, when nothing matches.
     */
    public static ArrayList<Node> childNodesByName(NodeList nl, String name){
        ArrayList<Node> result = new ArrayList<>();
        for(int i = 0; i < nl.getLength(); i++){
            if(nl.item(i).getNodeName().equals(name))
                result.add(nl.item(i));
        }
        if(result.size() > 0)
            return result;
        return null;
    }

    /// converts a MS Office column designation (A, AA, CEX, etc) to a numerical value
    /// does not need to start at A (CEZ works)
    public static int colToInt(String s){
        int column = 0;
        for(int i = 1; i <= s.length(); i++){
            // Reads right to left as base 26 with A as 1, so "AB" gives 1*26 + 2 = 28. Only
            // uppercase A-Z give meaningful values.
            column += (s.charAt(s.length() - i) - 'A' + 1) * (Math.pow(26, i-1));
        }
        // Shifts to zero-based, so "A" becomes 0 and "AB" becomes 27.
        return (column - 1);
    }
    
    /**
     * Clamps a value between two bounds, given in either order.
     */
	public static Float clamp(Float val, Float low, Float high)
	{
	    // Swapping the bounds when low exceeds high lets callers pass them in either order; a null
	    // argument throws on unboxing.
	    if (low<=high)
	        return Math.min(Math.max(val, low), high);
	    else
	        return Math.min(Math.max(val, high), low);
	}
	/**
	 * Unlike clamp, this assumes low is not greater than high.
	 */
	public static double clampD(double val, double low, double high)
    {
        return Math.min(Math.max(val, low), high);
    }
    
    /** Converts a word color conceptualization to a RGB color.
     *
     * TODO: Add more known conversions.
     *
     * @return the matching color, yellow for an unknown name, null for a null or empty name.
     */
    public static Color convertToColor(String color) {
    	// Lookup is case-insensitive; any name not listed falls through to yellow.
    	if (color == null || color.isEmpty()) {
			return null;
		}
    	String colorLC = color.toLowerCase();
    	if (colorLC.equals("yellow")) {
    		return new Color(java.awt.Color.YELLOW);
    	} else if (colorLC.equals("red")) {
    		return new Color(java.awt.Color.RED);
    	} else if (colorLC.equals("blue")) {
    		return new Color(java.awt.Color.BLUE);
    	} else if (colorLC.equals("green")) {
    		return new Color(java.awt.Color.GREEN);
    	} else if (colorLC.equals("black")) {
    		return new Color(java.awt.Color.BLACK);
    	} else if (colorLC.equals("gray-25%")) {
    		return new Color(java.awt.Color.lightGray);
    	} else if (colorLC.equals("darkgray")) {
    		return new Color(java.awt.Color.darkGray);
    	} else if (colorLC.equals("white")) {
    		return new Color(java.awt.Color.white);
    	} else if (colorLC.equals("cyan")) {
    		return new Color(java.awt.Color.cyan);
    	} else {
    		return new Color(java.awt.Color.YELLOW);
    	}
    }
	
    //## coordinate system conversion functions

    public static float pixToPoints(int pix,int dpi) {
        return (float)pix*72/(float)dpi;
    }

    public static float pixFToPoints(float pix,int dpi) {
        return pix*72/(float)dpi;
    }

    public static double degreesToRadians(double degree){
        return degree * (Math.PI / 180);
    }

    public static double radiansToDegrees(double radian){
        return radian * 180 / Math.PI;
    }

    /// checks to see if an XML node is "enabled"
    public static boolean parseBool(Node n){
        // A node with no attributes counts as on; a node whose attributes lack "val" and "w:val"
        // passes null to stringToBool.
        return !n.hasAttributes() || stringToBool(getVal(n)); // the absence of `val` is assumed to be "on", do not aggressively check for null names
    }
    
    /// takes a string and tries to determine if it means "on"
    public static boolean stringToBool(String s){
        final String lower = s.toLowerCase();
        // "1" is compared on the original string; the lowercase form gives the same result. A null
        // string throws here.
        return lower.equals("true") || lower.equals("t") || lower.equals("yes") || s.equals("1") || lower.equals("on");
    }
    
    public static int hpsToPix(String pts, int dpi){
        // A last character above '9' marks a unit suffix such as "pt"; otherwise the value is
        // half-points, so "24" is 12 points.
        if (pts.charAt(pts.length()-1)>'9'){
            return unitsToPix(pts, dpi);
        } else
            return pointsToPix(Integer.parseInt(pts)/2f,dpi);
    }
    
    /** Converted a HPS string to points
     * 
     *  (1/2-points) to points
     */
    public static float hpsToPts(String pts, int dpi){
        if (pts.charAt(pts.length()-1)>'9'){
            return pixToPoints(unitsToPix(pts, dpi),dpi);
        } else
            return Float.parseFloat(pts)/2f;
    }
        
    /**
     * Converts a twips string, or a string with a unit suffix, to pixels.
     */
    public static int twipsToPix(String twips, int dpi){
        // Plain numbers are twentieths of a point, so "240" is 12 points, 16 pixels at 96 dpi.
        if (twips.charAt(twips.length()-1)>'9'){
            return unitsToPix(twips, dpi);
        } else
            return pointsToPix(Integer.parseInt(twips)/20f,dpi);
    }

    public static float twipsToPixF(String twips, int dpi){
        if (twips.charAt(twips.length()-1)>'9'){
            return unitsToPixF(twips, dpi);
        } else
            return pointsToPixF(Float.parseFloat(twips)/20f,dpi);
    }

    public static int pointsToPix(float pts, int dpi){
        // Rounds to the nearest pixel: 12 points at 96 dpi gives 16.
        return (int)Math.round(pts*dpi/72.0);
    }

    public static float pointsToPixF(float pts, int dpi){
        // Rounds even though it returns a float, so fractional pixels are lost.
        return Math.round(pts*dpi/72);
    }
    
    public static double pointsToPixDouble(double pts, int dpi){
        return (int)Math.round(pts*dpi/72);
    }

    public static int unitsToPix(String units, int dpi){
        if (units.charAt(units.length()-1)>'9'){
            // Every suffix is taken as two letters; a one-letter suffix leaves a letter in the
            // number and parsing throws.
            float dotsOrPoints = Float.parseFloat(units.substring(0,units.length()-2));
            final String unitType = units.substring(units.length()-2);
            if (unitType.equals("cm"))
                return pointsToPix(dotsOrPoints/0.035277776f,dpi);
            if (unitType.equals("mm"))
                return pointsToPix(dotsOrPoints/0.35277778f,dpi);
            if (unitType.equals("in"))
                return pointsToPix(dotsOrPoints*72f,dpi);
            if (unitType.equals("pt"))
                return pointsToPix(dotsOrPoints,dpi);
            if (unitType.equals("pc"))
                return pointsToPix(dotsOrPoints*12f,dpi);
            if (unitType.equals("pi"))
                return pointsToPix(dotsOrPoints*12f,dpi);
            // An unknown two-letter suffix returns the bare number with no conversion.
            return (int) dotsOrPoints;
        } else
            return (int) Float.parseFloat(units);
    }
    
    public static float unitsToPixF(String units, int dpi){
        if (units.charAt(units.length()-1)>'9'){
            float dotsOrPoints = Float.parseFloat(units.substring(0,units.length()-2));
            final String unitType = units.substring(units.length()-2);
            if (unitType.equals("cm"))
                return pointsToPixF(dotsOrPoints/0.035277776f,dpi);
            if (unitType.equals("mm"))
                return pointsToPixF(dotsOrPoints/0.35277778f,dpi);
            if (unitType.equals("in"))
                return pointsToPixF(dotsOrPoints*72f,dpi);
            if (unitType.equals("pt"))
                return pointsToPixF(dotsOrPoints,dpi);
            if (unitType.equals("pc"))
                return pointsToPixF(dotsOrPoints*12f,dpi);
            if (unitType.equals("pi"))
                return pointsToPixF(dotsOrPoints*12f,dpi);
            // Unlike unitsToPix, "px" is handled here, scaled by 0.75 to points before the dpi
            // step.
            if (unitType.equals("px"))
                return pointsToPixF(dotsOrPoints*.75f,dpi);
            return  dotsOrPoints;
        } else
            return Float.parseFloat(units);
    }
    
    //## integer to roman numeral converter
    /** Converts a decimal integer to a roman numeral
     *
     * @param isLower whether the numeral is returned in lowercase
     * @return The integer converted to roman numerals
     */
    public static String integerToRomanNumeral(int input, boolean isLower) {
        String s = "";
        while (input >= 1000) {
            s += "M"; input -= 1000;
        }
        while (input >= 900) {
            s += "CM"; input -= 900;
        }
        while (input >= 500) {
            s += "D"; input -= 500;
        }
        while (input >= 400) {
            s += "CD"; input -= 400;
        }
        while (input >= 100) {
            s += "C"; input -= 100;            
        }
        while (input >= 90) {
            s += "XC"; input -= 90;
        }
        while (input >= 50) {
            s += "L"; input -= 50;
        }
        while (input >= 40) {
            s += "XL"; input -= 40;
        }
        while (input >= 10) {
            s += "X"; input -= 10;
        }
        while (input >= 9) {
            s += "IX"; input -= 9;
        }
        while (input >= 5) {
            s += "V"; input -= 5;
        }
        while (input >= 4) {
            s += "IV"; input -= 4;
        }
        while (input >= 1) {
            s += "I"; input -= 1;
        }
        if(isLower) {
            s=s.toLowerCase();
        }
        return s;
    }

    //## XML generic helper functions
    public static Node getChildByName(Node n, String name) {
        if(n == null)
            return null;
        Iterable<Node> list = listChildren(n);
        for(Node each : list){
            if(each.getNodeName().equals(name))
                return each;
        }
        return null;
    }

    public static boolean stringBufferEqual(StringBuffer s, StringBuffer t){
        if(null == s || null == t) return false;
        int x = s.length();
        if(x != t.length()) return false;
        while(x --> 0)
            if(s.charAt(x) != t.charAt(x)) return false;
        return true;
    }
    
    public static float emusToPixf(int emus, int dpi){
        return (float)emus*(float)dpi/914400f;
    }
    
    public static double emusToPixd(int emus, int dpi){
        return (double)emus*(double)dpi/914400.0;
    }    
    
    public static float pixfToEmus(float pix,int dpi) {
        return pix*914400f/(float)dpi;
    }

    /// expands a three-digit color such as "#abc" to six digits, "#aabbcc"
    public static String convertToSixLetters(String shortColor) {
        String prefix = "#";
        Character red = shortColor.charAt(1);
        Character green = shortColor.charAt(2);
        Character blue = shortColor.charAt(3);
        return prefix + "" + red + red + green + green + blue + blue;
    }
    
    //## Syntax sugar
    /** Takes any number of values and returns the last non-null one.
     * If all of them are null, the first value is returned.
     * This method can save some time when there are many different ways of implementing a feature that must be overridden.
     * @return The option that is "on top"
     */
    public static <ALPHA> ALPHA layer(ALPHA... a){
        // An empty argument array throws here, as index 0 is read before the loop.
        ALPHA temp = a[0];
        for(ALPHA each : a){
            if(each != null)
                temp = each;
        }
        return temp;
    }

    public static <ALPHA> boolean doTheseExist(ALPHA... a){
        // Each pass overwrites result, so only the last argument decides the outcome.
        boolean result = a[0] != null; // the result ends up reflecting only the last value
        for(ALPHA each : a){
            result = (each != null);
        }
        return result;
    }

    //## iteration functions
    /** list all children of a node as iterable
     */
    public static Iterable<Node> listChildren(Node n){
        return list(n.getChildNodes());
    }

    /** the first child of a node that is an element, skipping text such as indentation; null if none
     */
    public static Node firstElementChild(Node node){
    	for(Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
    		if(c.getNodeType() == Node.ELEMENT_NODE)
    			return c;
    	return null;
    }

    /** list all attributes of a node as iterable
     */
    public static Iterable<Node> listAttributes(Node n){
        return list(n.getAttributes());

    }

    /// converts a NodeList to an Iterable collection
    public static Iterable<Node> list(final NodeList nodes) {
        // Iteration reads the live NodeList, so nodes added or removed during a loop change what
        // comes next; remove does nothing.
        if (nodes.getLength() <= 0) return Collections.emptyList();
        return () -> new Iterator<Node>() {
            int index = 0;
            public boolean hasNext() {
                return index < nodes.getLength();
            }
            public Node next() {
                if (!hasNext()) throw new NoSuchElementException();
                return nodes.item(index++);
            }
            public void remove() {
            }
        };

    }

    /// converts a NamedNodeMap to an Iterable collection; a null map gives an empty one
    public static Iterable<Node> list(final NamedNodeMap attributes) {
        if (attributes == null || attributes.getLength() <= 0) return Collections.emptyList();
        return () -> new Iterator<Node>() {
            int index = 0;
            public boolean hasNext() {
                return index < attributes.getLength();
            }
            public Node next() {
                if (!hasNext()) throw new NoSuchElementException();
                return attributes.item(index++);
            }
            public void remove() {
            }
        };

    }

    public static <LVAL> ArrayList<LVAL> fillArrayListValue(int max, LVAL val){
        // Every slot holds the same val instance; use fillArrayList for distinct objects.
        ArrayList<LVAL> results = new ArrayList<>(max);
        for(int i = 0; i < max; i++){
            results.add(val);
        }
        return results;
    }

    public static <LVAL> ArrayList<LVAL> fillArrayList(int max, Supplier<LVAL> supplier){
        ArrayList<LVAL> results = new ArrayList<>(max);
        for(int i = 0; i < max; i++){
            results.add(supplier.get());
        }
        return results;
    }

    //## numeric functions

    public static long roundDigit(int base, int lastDig){
        // Adds half of the target place and truncates, so roundDigit(1234, 2) gives 1200 and 1250
        // gives 1300.
        return (long)((long)(base + 5*Math.pow(10, lastDig-1)) / Math.pow(10,lastDig))*(long) Math.pow(10,lastDig);
    }

    public static double roundDigit(double base, int lastDig){
        return (long)((long)(base + 5*Math.pow(10, lastDig-1)) / Math.pow(10,lastDig))*(long) Math.pow(10,lastDig);
    }

    public static long eyeballRound(double value) {
    	return Math.round(value);
    }
    
    /**
     *  finds the greatest common denominator between two numbers
     */
    public static int greatestCommonDenominator(int a, int b)
    {
        // Euclid's method; the sign of the result follows the inputs, and (0, 0) gives 0.
        if (b==0) return a;
        return greatestCommonDenominator(b,a%b);
    }
    
    public static double greatestCommonDenominator(double a, double b)
    {
        if (b==0) return a;
        return greatestCommonDenominator(b,a%b);
    }
    
    /**
     * Quicksort of values[low..high], in place.
     */
    public static void sort(int[] values, int low, int high){
        // Bounds are inclusive; call with 0 and length - 1 for a whole array.
        if(low < high){
            int pivotLoc = partition(values, low, high);
            sort(values, low, pivotLoc-1);
            sort(values, pivotLoc+1, high);
        }
    }

    private static int partition(int[] values, int low, int high){
        // Lomuto partition with the last element as pivot; equal values go to the left side.
        int pivot = values[high];
        int partitionIndex = low - 1;
        for (int i = low; i < high; i++){
            if (values[i] <= pivot){
                partitionIndex++;
                int tmp = values[partitionIndex];
                values[partitionIndex] = values[i];
                values[i] = tmp;
            }
        }
        int tmp = values[partitionIndex + 1];
        values[partitionIndex + 1] = values[high];
        values[high] = tmp;
        return (partitionIndex+1);
    }

    public static class Pair<L,R> {
        public L left;
        public R right;

        public Pair() {
            left = null;
            right = null;
        }

        public Pair(L l, R r) {
            left = l;
            right = r;
        }

        public L getLeft(){ return left; }
        public R getRight(){ return right; }
        public L getTop(){ return left; }
        public R getBot(){ return right; }
        public L getPositive(){ return left; }
        public R getNegative(){ return right; }
        public L getFormatType(){ return left; }
        public R getFormatItem(){ return right; }
        public void setLeft(L val){ left = val; }
        public void setRight(R val){ right = val; }
        public void setTop(L val){ left = val; }
        public void setBot(R val){ right = val; }
        public void setPositive(L val){ left = val; }
        public void setNegative(R val){ right = val; }

        @Override
        public String toString(){
            String ret = "";
            if(left != null)
                ret += left.toString() + " <--> ";
            else
                ret += "null <--> ";

            if(right != null)
                ret += right.toString();
            else
                ret += "null";

            return ret;
        }
    }

    public enum Indicator{ NOT_STARTED, OPEN, COMPLETE }
    
    public static Color convertPatternToColor(String pctString){
        // Pattern names like "pct25" give a gray of 255 * 0.75, which is 191; strings shorter than
        // three characters throw.
        if(pctString.substring(0, 3).equals("pct")){
            final int percent = Integer.parseInt(pctString.substring(3));
            final int color = (int)(255f*(float)(1.0-.01f*(float)percent));
            return new Color(color, color, color);
        }
        return null;
    }

    /*
    set of functions that determine if an arbitrary string should be RTL
    i.e. determine configuration of x/y for [,(
     */
    /// preliminary layer of detection; if char starts in range valid for RTL, continue
    public static boolean containsRtl(String content){
        for(char each : content.toCharArray()){
            if(charIsRtl(each)) return true;
        }
        return false;
    }
    /// shorthand check
    public static boolean charIsRtl(char c){
        return c >= startHebrew && c <= endArabic;
    }

    /// converts a decimal integer to an uppercase roman numeral
    public static String convertToRoman(int input) {
        String s = "";
        for (int i = 0; i < romanValues.length; i++) {
            while (input >= romanValues[i]) {
                s += romanSymbols[i]; input -= romanValues[i];
            }
        }
        return s;
    }
    
    /// Microsoft String Rounder
    /// Rounds a string of digits to the given number of leading digits, carrying through runs of 9s.
    public static String microsoftStringRounder(String originalString, int roundingLength) {
    	// Returns the first roundingLength digits rounded half up, carrying into a new leading 1
    	// when all kept digits are 9s; strings too short are returned as they are.
    	if (roundingLength == 0)
    	{
    		return "0";
    	}
    	
    	if (roundingLength > originalString.length() - 1)
    	{
    		return originalString;
    	}
    	
    	
        StringBuilder stringBuilder = new StringBuilder(originalString);
        // While the digit before the rounding position is a 9 and the digit at it is greater than 5,
        // step left, since the digit before that may also need to be rounded if it is a 9.
        int currentStringIndexPosition = roundingLength;
        int roundingBoundaryDigitInt = Character.getNumericValue(stringBuilder.charAt(currentStringIndexPosition-1));
        int digitAfterBoundary = Character.getNumericValue(stringBuilder.charAt(currentStringIndexPosition));
        // The carry loop only starts when the following digit is above 5, while the increment
        // below uses above 4.
        while(roundingBoundaryDigitInt == 9 && digitAfterBoundary > 5) {
        	currentStringIndexPosition--;
        	if (currentStringIndexPosition == 0)
        	{
        		// Evaluation is backwards Index 0 is left most so if the rounding digit is all 9s we 
        		// no longer need to march the 9s backwards. Since we are left of the starting digit the 
        		// number is also larger than the entire set of 9s to the right of the rounding digit. 
        		// so add a 1 to the very front.
        		stringBuilder.insert(0,'1');
        		//We can just overwrite the rounding digit once we know the result.
        		for (int i = 1; i < roundingLength + 1; i++)
        		{
        			stringBuilder.setCharAt(i, '0');
        		}
        		
        		return stringBuilder.toString().substring(0, roundingLength + 1);
        	}
        	roundingBoundaryDigitInt = Character.getNumericValue(stringBuilder.charAt(currentStringIndexPosition-1));
        	digitAfterBoundary = Character.getNumericValue(stringBuilder.charAt(currentStringIndexPosition));
        }
        
        
        if (digitAfterBoundary > 4) {
            roundingBoundaryDigitInt = roundingBoundaryDigitInt + 1;
        }
        
        if (roundingBoundaryDigitInt > 9) {
            while(roundingBoundaryDigitInt > 9) {
            	// If the rounding digit is greater than nine
                // backwards iterate through the string, incrementing the digits prior,
                // until none are greater than 9.
                // If the carry runs past the first digit, pre-pend a 1 to the very front
                // of the string and zero the rest.
                
                if (currentStringIndexPosition > 1)
                {
                	currentStringIndexPosition--;
                	roundingBoundaryDigitInt = Character.getNumericValue(stringBuilder.charAt(currentStringIndexPosition-1));
                	roundingBoundaryDigitInt = roundingBoundaryDigitInt + 1;
                }
                else {

                	stringBuilder.insert(0,'1');
	        		//We can just overwrite the rounding digit once we know the result.
	        		for (int i = 1; i < stringBuilder.length(); i++)
	        		{
	        			stringBuilder.setCharAt(i, '0');
	        		}
	        		
	        		return stringBuilder.toString().substring(0, roundingLength + 1);                	
                }
            }
            stringBuilder.setCharAt(currentStringIndexPosition-1, (char)(roundingBoundaryDigitInt + '0'));
        }
        else {
            // Writes back the incremented digit when no carry is needed.
            stringBuilder.setCharAt(currentStringIndexPosition-1, (char)(roundingBoundaryDigitInt + '0'));
        }
        
    	while (currentStringIndexPosition < stringBuilder.length())
    	{
    		// Set all digits to the right of the rounding length to 0.
    		stringBuilder.setCharAt(currentStringIndexPosition, '0');
    		currentStringIndexPosition++;
    	}
    	
        // Only the first roundingLength characters are kept, so the zeroed tail never appears.
        return stringBuilder.toString().substring(0, roundingLength);
   }
        
    public static String getLocalName(String targetName) {
    	String fileName = "";
    	int startName = targetName.lastIndexOf('/') + 1;
    	// ".xml.rels" is stripped whole, so "_rels/doc.xml.rels" yields "doc", while "a/b.png"
    	// yields "b".
    	int endName = targetName.endsWith(".xml.rels") ? targetName.indexOf(".xml.rels") : targetName.lastIndexOf('.');
    	if (startName > 0)
    	{
    		if (endName > 0)
    		{
    			fileName = targetName.substring(startName, endName);    			
    		}
    		else {
    			fileName = targetName.substring(startName);
    		}
    	}
    	else {
    		if (endName > 0)
    		{
    			fileName = targetName.substring(0, endName);    			
    		}
    		else {
    			fileName = targetName;
    		}
    	} 
    	return fileName;
    }
    
    public static int getSuffixNumber(String input) throws NumberFormatException{
    	int i = input.length();
    	// Walks left over trailing digits; "Sheet12" gives 12. A string of only digits, or with
    	// none, throws NumberFormatException.
    	while(i > 0)
    	{
    		if (Character.isDigit(input.charAt(i-1)))
    			i--;
    		else
    			return Integer.parseInt(input.substring(i));
    	}
    	throw new NumberFormatException();
    }
    
    public static String reverseBrackets(String input)
    {
    	// Replacements are one character for one, so the indexes of input still line up with b.
    	StringBuffer b = new StringBuffer(input);
    	for (int i = 0; i < input.length(); i++)
    	{
    		char c = input.charAt(i);
    		if (c == '[')
    			b.replace(i,i+1,"]");
    		else if (c == ']')
    			b.replace(i,i+1,"[");
    		else if (c == '{')
    			b.replace(i,i+1,"}");
    		else if (c == '}')
    			b.replace(i,i+1,"{");
    		else if (c == '<')
    			b.replace(i,i+1,">");
    		else if (c == '>')
    			b.replace(i,i+1,"<");
    		else if (c == '(')
    			b.replace(i,i+1,")");
    		else if (c == ')')
    			b.replace(i,i+1,"(");
    	}
    	return b.toString();
    }
    
    /*
    font helpers
     */

    public static char translateSymbol(String font, char ofChar){
        // Only the low byte is used, so characters above 255 and private-use codes collapse onto
        // their low byte.
        byte symbol = (byte) ofChar; // these symbols act like bytes in some regard
        // Partial names match either capitalization of the first letter.
        if(font.contains("ingdings")){
            switch(symbol & 0xff){ // converting byte to unsigned int
                case 216: // 0xd8
                    return (char) 0x27a2;
                case 224: // 0xe0
                    return (char) 0x2794;
                case 167: //0xA7
                case 110: //0x6E
                    return (char) 0x25a0;   // black square
                case 108: // 0x6c
                    return (char) 0x2022;   // bullet       
                case 119: //w
                case 116: //t
                case 115: //s
                case 117: //u
                case 118: //v
                    return (char) 0x2666;   // black diamond
            	case 168://white empty square
            	case 111://o
                    return (char) 0x25a1;   // empty square
                default:
                    return (char) 0x2022;
            }
        } else if (font.contains("ymbol")){
            switch(symbol & 0xff){
                case 183: // 0xb7
                    return (char) 0x2022;   // bullet
                case 168: // 0xa8
                    return (char) 0x2666; // diamond
                case 174: // 0xae
                    return (char) 0x2192;
                default:
                    return (char) 0x2022; // bullet
            }
        } else {
            switch(symbol & 0xff){
                case 183: // 0xb7
                    return (char) 0x2022;   // bullet
                case 173: // 0xad
                    return (char) 0x2212;
                case 223: //0xdf
                    return (char) 0x2190;
                case 224: //0xe0
                    return (char) 0x2192;
                case 118:
                case 119:
                	return (char)0x2666; // black diamond
                default:
                    return ofChar;
            }
        }
    }
    
    /**
	 * @param fontNames names of the fonts that are going to be used in text; null entries are ignored
	 * @return true if every non-null font name contains Symbol or Wingdings
	 */
    
    public static boolean qualifyTranslateSymbol(String[] fontNames)
    {
		for (int i = 0; i < fontNames.length; i++) {
			String details = fontNames[i];
			// Check is case-sensitive, unlike translateSymbol; an empty array returns true.
			if (details != null && (!details.contains("Symbol") && !details.contains("Wingdings")))
				return false;
		}
		return true;
    }
    
    /**
     * whether the character is a round, square or curly bracket
     */
    public static boolean isBracket(char c){
        switch(c){
            case '[':
            case ']':
            case '{':
            case '}':
            case '(':
            case ')':
                return true;
        }
        return false;
    }
    /**
     * Unlike reverseBrackets, angle brackets are left as they are.
     */
    public static char flipBracket(char c){
        switch(c){
            case '[':
                return ']';
            case '{':
            	return '}';
            case ']':
                return '[';
            case '}':
            	return '{';
            case '(':
            	return ')';
            case ')':
            	return '(';
        }
        return c;
    }
    
    public static char mapDing(char chr){
    	switch (chr){
    		case 'u':
    		case 's':
    		case 'w':
    		case 't':
    			return (char)61557;
    		case 'n':
    			return (char)61550;
    		case '\u00a7':
    			return (char)61550;    		
    		case 'o': //square of various natures
    		case '\u00a8':
    			return (char)61553;
    		case 'v':
    			return (char)61558;
    		case 251:
    			return (char)61691;
    		case 252:
    			return (char)61692;
    		case 'l': //filled circle
    			return (char)61548;
    		case '\u00d8':
    			return (char)61656;
    		
    	}
    	return chr;
    	
    }

}
