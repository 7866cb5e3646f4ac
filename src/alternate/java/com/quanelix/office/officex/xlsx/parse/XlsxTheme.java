/*
 * Holds a theme's color scheme, read from the children of the theme root under "a:themeElements"
 * and then "a:clrScheme". Each scheme child is stored by its element name minus the two-character
 * prefix, and also by its position, so colors can be fetched by name or by index. Each
 * construction registers the new object as the static instance, so getInstance returns the most
 * recently built theme.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.OfficeThemeColor;
import com.quanelix.office.officex.helper.Color;

import java.util.Hashtable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxTheme implements OfficeTheme {

    private Hashtable<Integer, String> colorNamesByIndex = new Hashtable<Integer, String>();
    /**
     * Replaced by every constructor call; getInstance returns null until a theme has been built.
     */
    private static XlsxTheme instance;
    public static XlsxTheme getInstance() {
    	return instance;
    }
    public XlsxTheme() {
    	instance = this;
    }
    public XlsxTheme(NodeList children) {
    	// Delegating first registers the instance even when children is null and the theme stays
    	// empty.
    	this();
    	if (children == null)
    		return;
    	
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);

            if (n.getNodeName().equals("a:themeElements")) {
                NodeList themeElements = n.getChildNodes();

                for (int j = 0; j < themeElements.getLength(); j++) {
                    n = themeElements.item(j);
                    if (n.getNodeName().equals("a:clrScheme")) {
                        NodeList clrScheme = n.getChildNodes();

                        for (int k = 0; k < clrScheme.getLength(); k++)
                        {
                            n = clrScheme.item(k);
                            
                            // color name is the element name without the "a:" prefix
                            String colorName = n.getNodeName().substring(2);
                            OfficeThemeColor themeColor = new OfficeThemeColor(n);
                            themeColors.put(colorName, themeColor);
                            // k counts every child node of the scheme, so getThemeByIndex(k)
                            // returns the color found at that child position.
                            colorNamesByIndex.put(k, colorName);
                        }
                    }
                }
            }
        }
    }
    public Integer getThemeColorSize() {
        return themeColors.size();
    }

    /**
     * Declared below the constructors, but field initializers run before any constructor body, so
     * the map already exists while the scheme loop fills it.
     */
    public Hashtable<String, OfficeThemeColor> themeColors = new Hashtable<String, OfficeThemeColor>();
    public Hashtable<String, OfficeThemeColor> getThemeColors()
    {
        return themeColors;
    }
    @Override
    public Color getColor(String name) {
        // An unknown name makes get return null, and calling getColor on it throws
        // NullPointerException.
        return themeColors.get(name).getColor();
    } 
    public OfficeThemeColor getThemeByIndex(Integer index) {
        // An index that was never stored yields a null name, and Hashtable.get throws
        // NullPointerException on a null key.
        return themeColors.get(colorNamesByIndex.get(index));
    }
}
