/*
 * Parses a theme override node whose a:clrScheme, a:fontScheme and a:fmtScheme children sit
 * directly under it rather than inside a:themeElements, filling the fields inherited from
 * OfficeTheme. It starts from the protected no-arg constructor, so the theme name, default shapes,
 * extra schemes and custom colors stay null or empty. getColor resolves names the way the base
 * class does but with narrower fallbacks, and the two font getters behave as in the base class.
 */
package com.quanelix.office.officex;

import com.quanelix.office.officex.drawing.parse.fills.BlipFill;
import com.quanelix.office.officex.drawing.parse.fills.GradientFill;
import com.quanelix.office.officex.drawing.parse.fills.GroupFill;
import com.quanelix.office.officex.drawing.parse.fills.NoFill;
import com.quanelix.office.officex.drawing.parse.fills.PatternFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.shapes.LineProperties;
import com.quanelix.office.officex.drawing.parse.text.TextFontData;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class OfficeThemeOverride extends OfficeTheme {
    
    /**
     * Implicitly runs the protected OfficeTheme constructor, so all inherited tables start empty
     * before this parse.
     */
    public OfficeThemeOverride(Node themeNode, Hashtable<String, OfficeRelData>relData, int fileRelId){
        
        for(int i = 0; i < themeNode.getChildNodes().getLength(); i++){
            
            Node currentNode = themeNode.getChildNodes().item(i);
            // Scheme nodes are matched as direct children of themeNode.
            if(currentNode.getNodeName().equals("a:clrScheme")){

                if(currentNode.getAttributes().getNamedItem("name") != null){
                    
                    colorSchemeName = currentNode.getAttributes().getNamedItem("name").getNodeValue();
                }
                for(int k = 0; k < currentNode.getChildNodes().getLength(); k++){
                    
                    Node colorSchemeNode = currentNode.getChildNodes().item(k);
                    // Any child that has children is kept, and Color is built from its first child
                    // node of any type, whereas OfficeTheme takes the first element child.
                    if(colorSchemeNode.getChildNodes().getLength() > 0){
                    	// "a:dk1" is stored as "dk1", and the name is appended to the index list
                    	// even if it repeats.
                    	String name = colorSchemeNode.getNodeName().substring(2);
                    	colorScheme.put(name, new Color(colorSchemeNode.getFirstChild()));
                    	indexedColorSchemeNames.add(name);
                    }
                }
            }else if(currentNode.getNodeName().equals("a:fontScheme")){
                
                if(currentNode.getAttributes().getNamedItem("name") != null){
                    
                	fontSchemeName = currentNode.getAttributes().getNamedItem("name").getNodeValue();
                }
                for(int k = 0; k < currentNode.getChildNodes().getLength(); k++){
                    
                    Node fontSchemeNode = currentNode.getChildNodes().item(k);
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
                                // typeface attributes; the last entry for a script wins.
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
            }else if(currentNode.getNodeName().equals("a:fmtScheme")){
                
                for(int k = 0; k < currentNode.getChildNodes().getLength(); k++){
                    Node fmtSchemeNode = currentNode.getChildNodes().item(k);
                    // The same six fill element names as in OfficeTheme are recognised; other
                    // children are skipped.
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
                                // Line styles get the file id but not the relationship table.
                                LineProperties ln = new LineProperties(fmtSchemeNode.getChildNodes().item(m), fileRelId);
                                lineStyleList.add(ln);
                            }
                        }
                    }else if(fmtSchemeNode.getNodeName().equals("a:bgFillStyleLst")){
                        // Background fills follow the same dispatch as the fill list, kept in
                        // document order.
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
	
	/**
	 * Unlike the base method, there is no early return for a null name, and an empty map is still
	 * consulted, which changes nothing since containsKey is then false.
	 */
	@Override
	public Color getColor(String colorName, Hashtable<String, String> colorMap){
		
		String fileColorName = colorName;
		if(colorMap != null){
			if(colorMap.containsKey(fileColorName)){
				fileColorName = colorMap.get(fileColorName);
			}else{
				// tx1 and tx2 fall back to the t1 and t2 map keys when not mapped directly.
				if(fileColorName.equals("tx1")){
					if(colorMap.containsKey("t1")){
						fileColorName = colorMap.get("t1");
					}
				}else if(fileColorName.equals("tx2")){
					if(colorMap.containsKey("t2")){
						fileColorName = colorMap.get("t2");
					}
				}
			}
		}
		
		if(colorScheme.containsKey(fileColorName)){
			// Returns a copy so callers cannot change the stored scheme color.
			return colorScheme.get(fileColorName).copy();
		}else{
			if(fileColorName.contains("light")){
				// "light2" becomes "lt2"; names with "bg" are not shortened here, unlike
				// OfficeTheme.
				String newColorName = fileColorName.replace("light", "lt");
				if(colorScheme.containsKey(newColorName)){
					return colorScheme.get(newColorName).copy();
				}
			}else if(fileColorName.contains("dark")){
				// "dark1" becomes "dk1"; names with "tx" are not shortened here, so an unmapped
				// "tx1" reaches the final lookup unchanged.
				String newColorName = fileColorName.replace("dark", "dk");
				if(colorScheme.containsKey(newColorName)){
					return colorScheme.get(newColorName).copy();
				}
			}
		}
		// Retries the name as requested before giving up with null.
		if(colorScheme.containsKey(colorName)){
			return colorScheme.get(colorName).copy();
		}else
			return null;
	}
	
	/**
	 * Returns "" rather than null when the script has no a:font entry.
	 */
	@Override
	public String getMajorFont(String script){
		if(majorFonts.containsKey(script)){
			return majorFonts.get(script);
		}else{
			return "";
		}
	}
	
	/**
	 * Returns "" rather than null when the script has no minor a:font entry.
	 */
	@Override
	public String getMinorFont(String script){
		if(minorFonts.containsKey(script)){
			return minorFonts.get(script);
		}else{
			return "";
		}
	}
	
}
