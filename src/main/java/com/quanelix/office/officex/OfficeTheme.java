/*
 * Parses a DrawingML theme element into lookup tables and answers color and font queries from
 * them. The constructor walks the top-level children: a:themeElements gives the color scheme,
 * major and minor fonts, and the fill, line and background style lists; a:objectDefaults gives the
 * default shapes; a:extraClrSchemeLst and a:custClrLst give extra schemes and named custom colors.
 * getColor maps a requested name through a caller's color map and then through fallback short
 * names, and returns a copy. The protected no-arg constructor lets OfficeThemeOverride fill the
 * same inherited fields with its own parse.
 */
package com.quanelix.office.officex;

import com.quanelix.office.officex.drawing.parse.fills.BlipFill;
import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.fills.GradientFill;
import com.quanelix.office.officex.drawing.parse.fills.GroupFill;
import com.quanelix.office.officex.drawing.parse.fills.NoFill;
import com.quanelix.office.officex.drawing.parse.fills.PatternFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.shapes.LineProperties;
import com.quanelix.office.officex.drawing.parse.text.TextFontData;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.pptx.parse.DefaultShape;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

public class OfficeTheme {
    public String fileName;
    public String name;
    public String colorSchemeName;
    /**
     * Keyed by element name without the "a:" prefix, such as "dk1" or "accent1".
     */
    public Hashtable<String, Color> colorScheme = new Hashtable<String, Color>();
    /**
     * Scheme color names in document order, the index space for getColorByIndex; a repeated
     * element name is added again here even though colorScheme keeps only its last Color.
     */
    public ArrayList<String> indexedColorSchemeNames = new ArrayList<String>();
    
    public String fontSchemeName;
    public TextFontData majorLatin;
    public TextFontData majorEastAsian;
    public TextFontData majorComplex;
    public TextFontData minorLatin;
    public TextFontData minorEastAsian;
    public TextFontData minorComplex;
    /**
     * Script code to typeface, filled from a:font elements; protected so the override subclass can
     * fill it too.
     */
    protected Hashtable<String, String> majorFonts = new Hashtable<String, String>();
    protected Hashtable<String, String> minorFonts = new Hashtable<String, String>();
    
    /**
     * Fill and background lists keep document order but only for the six recognised fill element
     * names; anything else, including whitespace text nodes, is skipped without leaving a gap.
     */
    public ArrayList<Fill> fillStyleList = new ArrayList<Fill>();
    public ArrayList<LineProperties> lineStyleList = new ArrayList<LineProperties>();
    public ArrayList<Fill> backgroundFillStyleList = new ArrayList<Fill>();
    
    public DefaultShape shapeDefault;
    public DefaultShape lineDefault;
    public DefaultShape textDefault;
    
    public ArrayList<ExtraColorScheme> extraColorSchemes = new ArrayList<ExtraColorScheme>();
    /**
     * Keyed by the name attribute, or "" when it is missing, so several unnamed colors overwrite
     * one another.
     */
    public Hashtable<String, Color> customColors = new Hashtable<String, Color>();
	
    /**
     * Leaves every table empty and every reference null; OfficeThemeOverride starts from here and
     * does its own parsing.
     */
    protected OfficeTheme(){
    	
    }
    
    public OfficeTheme(Node themeNode, Hashtable<String, OfficeRelData>relData, int fileRelId){
        this();
          
        // The name attribute is optional; name stays null without it.
        if(themeNode.getAttributes().getNamedItem("name") != null)
            name = themeNode.getAttributes().getNamedItem("name").getNodeValue();
        
        for(int i = 0; i < themeNode.getChildNodes().getLength(); i++){
            
            Node currentNode = themeNode.getChildNodes().item(i);
            if(currentNode.getNodeName().equals("a:themeElements")){
                for(int j = 0; j < currentNode.getChildNodes().getLength(); j++){
                    
                    Node currentElemNode = currentNode.getChildNodes().item(j);
                    if(currentElemNode.getNodeName().equals("a:clrScheme")){
                        
                        if(currentElemNode.getAttributes().getNamedItem("name") != null){
                            
                            colorSchemeName = currentElemNode.getAttributes().getNamedItem("name").getNodeValue();
                        }
                        for(int k = 0; k < currentElemNode.getChildNodes().getLength(); k++){
                            
                            Node colorSchemeNode = currentElemNode.getChildNodes().item(k);
                            // Children with no element child, such as whitespace text between
                            // elements, give null here and are skipped.
                            Node colorNode = OfficeHelper.firstElementChild(colorSchemeNode);
                            if(colorNode != null){
                            	// Stripping two characters removes the prefix: "a:accent1" becomes
                            	// "accent1".
                            	String name = colorSchemeNode.getNodeName().substring(2);
                            	colorScheme.put(name, new Color(colorNode));
                            	indexedColorSchemeNames.add(name);
                            }
                        }
                    }else if(currentElemNode.getNodeName().equals("a:fontScheme")){
                        
                        if(currentElemNode.getAttributes().getNamedItem("name") != null){
                            
                            fontSchemeName = currentElemNode.getAttributes().getNamedItem("name").getNodeValue();
                        }
                        for(int k = 0; k < currentElemNode.getChildNodes().getLength(); k++){
                            
                            Node fontSchemeNode = currentElemNode.getChildNodes().item(k);
                            if(fontSchemeNode.getNodeName().equals("a:majorFont")){
                                for(int m = 0; m < fontSchemeNode.getChildNodes().getLength(); m++){
                                    Node majorFontNode = fontSchemeNode.getChildNodes().item(m);
                                    if(majorFontNode.getNodeName().equals("a:latin"))
                                        majorLatin = new TextFontData(majorFontNode);
                                    else if(majorFontNode.getNodeName().equals("a:ea"))
                                        majorEastAsian = new TextFontData(majorFontNode);
                                    else if(majorFontNode.getNodeName().equals("a:cs"))
                                        majorComplex = new TextFontData(majorFontNode);
                                    else if(majorFontNode.getNodeName().equals("a:font")){
                                    	// Each a:font element is expected to carry both script and
                                    	// typeface attributes; a later entry for the same script
                                    	// replaces the earlier one.
                                    	String script = majorFontNode.getAttributes().getNamedItem("script").getNodeValue();
                                    	String typeface = majorFontNode.getAttributes().getNamedItem("typeface").getNodeValue();
                                    	majorFonts.put(script, typeface);
                                    }
                                }
                                
                            }else if(fontSchemeNode.getNodeName().equals("a:minorFont")){
                                
                                for(int m = 0; m < fontSchemeNode.getChildNodes().getLength(); m++){
                                    Node minorFontNode = fontSchemeNode.getChildNodes().item(m);
                                    if(minorFontNode.getNodeName().equals("a:latin"))
                                        minorLatin = new TextFontData(minorFontNode);
                                    else if(minorFontNode.getNodeName().equals("a:ea"))
                                        minorEastAsian = new TextFontData(minorFontNode);
                                    else if(minorFontNode.getNodeName().equals("a:cs"))
                                        minorComplex = new TextFontData(minorFontNode);
                                    else if(minorFontNode.getNodeName().equals("a:font")){
                                    	String script = minorFontNode.getAttributes().getNamedItem("script").getNodeValue();
                                    	String typeface = minorFontNode.getAttributes().getNamedItem("typeface").getNodeValue();
                                    	minorFonts.put(script, typeface);
                                    }
                                }
                                
                            }
                        }
                    }else if(currentElemNode.getNodeName().equals("a:fmtScheme")){
                        
                        for(int k = 0; k < currentElemNode.getChildNodes().getLength(); k++){
                            Node fmtSchemeNode = currentElemNode.getChildNodes().item(k);
                            // A fill element is dispatched by name to its Fill type; only blipFill
                            // gets the relationship data and file id.
                            if(fmtSchemeNode.getNodeName().equals("a:fillStyleLst")){
                                
                                    for(int m = 0; m < fmtSchemeNode.getChildNodes().getLength(); m++){
                                        
                                        Node fillStyleLstElem = fmtSchemeNode.getChildNodes().item(m);
                                        if(fillStyleLstElem.getNodeName().equals("a:noFill"))
                                            fillStyleList.add(new NoFill());
                                        else if(fillStyleLstElem.getNodeName().equals("a:solidFill"))
                                            fillStyleList.add(new SolidFill(fillStyleLstElem));
                                        else if(fillStyleLstElem.getNodeName().equals("a:gradFill"))
                                            fillStyleList.add(new GradientFill(fillStyleLstElem));
                                        else if(fillStyleLstElem.getNodeName().equals("a:blipFill"))
                                            fillStyleList.add(new BlipFill(fillStyleLstElem, relData, fileRelId));
                                        else if(fillStyleLstElem.getNodeName().equals("a:pattFill"))
                                            fillStyleList.add(new PatternFill(fillStyleLstElem));
                                        else if(fillStyleLstElem.getNodeName().equals("a:grpFill"))
                                            fillStyleList.add(new GroupFill());
                                    }
                            }else if(fmtSchemeNode.getNodeName().equals("a:lnStyleLst")){
                                for(int m = 0; m < fmtSchemeNode.getChildNodes().getLength(); m++){
                                    if(fmtSchemeNode.getChildNodes().item(m).getNodeName().equals("a:ln")){
                                        // Line styles get the file id but not the relationship
                                        // table.
                                        LineProperties ln = new LineProperties(fmtSchemeNode.getChildNodes().item(m), fileRelId);
                                        lineStyleList.add(ln);
                                    }
                                }
                            }else if(fmtSchemeNode.getNodeName().equals("a:bgFillStyleLst")){
                                for(int m = 0; m < fmtSchemeNode.getChildNodes().getLength(); m++){
                                    Node bgFillStyleLstElem = fmtSchemeNode.getChildNodes().item(m);
                                    if(bgFillStyleLstElem.getNodeName().equals("a:noFill"))
                                        backgroundFillStyleList.add(new NoFill());
                                    else if(bgFillStyleLstElem.getNodeName().equals("a:solidFill"))
                                        backgroundFillStyleList.add(new SolidFill(bgFillStyleLstElem));
                                    else if(bgFillStyleLstElem.getNodeName().equals("a:gradFill"))
                                        backgroundFillStyleList.add(new GradientFill(bgFillStyleLstElem));
                                    else if(bgFillStyleLstElem.getNodeName().equals("a:blipFill"))
                                        backgroundFillStyleList.add(new BlipFill(bgFillStyleLstElem, relData, fileRelId));
                                    else if(bgFillStyleLstElem.getNodeName().equals("a:pattFill"))
                                        backgroundFillStyleList.add(new PatternFill(bgFillStyleLstElem));
                                    else if(bgFillStyleLstElem.getNodeName().equals("a:grpFill"))
                                        backgroundFillStyleList.add(new GroupFill());
                                }
                            }
                        }
                    }
                }
            }
            else if(currentNode.getNodeName().equals("a:objectDefaults")){
            	
            	// A second a:spDef, a:lnDef or a:txDef replaces the first.
            	for(int j = 0; j < currentNode.getChildNodes().getLength(); j++){
                    
                    Node currentElemNode = currentNode.getChildNodes().item(j);
                    
                    if(currentElemNode.getNodeName().equals("a:spDef"))
                    	shapeDefault = new DefaultShape(currentElemNode, relData, fileRelId);
                    else if(currentElemNode.getNodeName().equals("a:lnDef"))
                    	lineDefault = new DefaultShape(currentElemNode, relData, fileRelId);
                    else if(currentElemNode.getNodeName().equals("a:txDef"))
                    	textDefault = new DefaultShape(currentElemNode, relData, fileRelId);
            	}
            }
            else if(currentNode.getNodeName().equals("a:extraClrSchemeLst")){
            	
            	// Every child node, element or not, becomes an ExtraColorScheme; a text node has
            	// no children, so its entry has a null name and empty tables.
            	for(int j = 0; j < currentNode.getChildNodes().getLength(); j++)
            		extraColorSchemes.add(new ExtraColorScheme(currentNode.getChildNodes().item(j)));
            }
            else if(currentNode.getNodeName().equals("a:custClrLst")){
            	
            	for(int j = 0; j < currentNode.getChildNodes().getLength(); j++){
            		Node n = currentNode.getChildNodes().item(j);
            		String name = "";
            		// Text nodes return null from getAttributes, hence the check before reading
            		// the name.
            		if(n.getAttributes() != null && n.getAttributes().getNamedItem("name") != null)
            			name = n.getAttributes().getNamedItem("name").getNodeValue();
            		Node colorNode = OfficeHelper.firstElementChild(n);
            		if(colorNode != null)
            			customColors.put(name, new Color(colorNode));
            	}
            }
		}
	}
    
    /**
     * Resolves a color name in three steps: remap it through colorMap, look up the result or a
     * shortened form of it, then fall back to the unmapped name; returns null when none matches.
     */
    public Color getColor(String colorName, Hashtable<String, String> colorMap){
    	
    	if (colorName == null) return null;
    	String fileColorName = colorName;
    	// A null or empty map leaves the name unchanged and goes straight to the scheme lookup.
    	if(colorMap != null && !colorMap.isEmpty()){
    		if(colorMap.containsKey(fileColorName)){
    			fileColorName = colorMap.get(fileColorName);
    		}
    		else{
    			// When tx1 or tx2 is not itself a map key, the map is tried under t1 or t2
    			// instead.
    			if(fileColorName.equals("tx1")){ 
    				if(colorMap.containsKey("t1"))
    					fileColorName = colorMap.get("t1");
    			}else if(fileColorName.equals("tx2")){
    				if(colorMap.containsKey("t2"))
    					fileColorName = colorMap.get("t2");
    			}
    		}
    	}
    	
    	if(colorScheme.containsKey(fileColorName))
    		return colorScheme.get(fileColorName).copy();
    	else{
    		// fall back to the scheme's short names (lt1, dk1, ...)
    		if(fileColorName.contains("light") || fileColorName.contains("bg")){
    			
    			// Both replacements are applied: "bg2" becomes "lt2" and "light1" becomes "lt1"; a
    			// name containing "light" or "bg" never reaches the dark branch.
    			String newColorName = fileColorName.replace("light", "lt").replace("bg", "lt");
    			if(colorScheme.containsKey(newColorName))
    				return colorScheme.get(newColorName).copy();
    		}else if(fileColorName.contains("dark") || fileColorName.contains("tx")){
    			
    			// "tx2" becomes "dk2" and "dark1" becomes "dk1"; with no map, a request for tx1
    			// lands on dk1 through this branch.
    			String newColorName = fileColorName.replace("dark", "dk").replace("tx", "dk");
    			if(colorScheme.containsKey(newColorName))
    				return colorScheme.get(newColorName).copy();
    		}
    	}
    	// Retries the name as requested, which matters when the map sent it to a name the scheme
    	// lacks, such as "accent1" mapped to an absent entry.
    	if(colorScheme.containsKey(colorName))
    		return colorScheme.get(colorName).copy();
    	else return null;
    }
    
    /**
     * Returns "" rather than null for a script with no a:font entry.
     */
    public String getMajorFont(String script){
    	if(majorFonts.containsKey(script))
    		return majorFonts.get(script);
    	else return "";
    }
    
    public String getMinorFont(String script){
    	if(minorFonts.containsKey(script))
    		return minorFonts.get(script);
    	else return "";
    }
    
    /**
     * Returns the stored Color instance without calling copy(); an index outside 0 to the list
     * size minus one throws IndexOutOfBoundsException.
     */
    public Color getColorByIndex(int intValue){
    	return colorScheme.get(indexedColorSchemeNames.get(intValue));
    }
}
