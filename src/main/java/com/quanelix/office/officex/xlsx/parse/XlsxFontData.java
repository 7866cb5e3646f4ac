/*
 * Collects font properties from the child elements of a font or run element, with each child
 * supplying one property through its first attribute value. Toggles such as bold, italics, shadow,
 * strike and outline treat a child with no attribute value as on; otherwise they convert the value
 * with OfficeHelper.stringToBool. Any property whose child is absent keeps its field default: null
 * for the name and the boxed numbers and flags, "none" for underline, and an empty string for
 * vertAlign and scheme.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.SnowReader;

public class XlsxFontData {

    public String name ;
    public Double fontsize;
    public String vertAlign = "";
    /**
     * Boxed so that null can mark a property the element never mentioned, which stays distinct
     * from an explicit false.
     */
    public Boolean bold, outline, shadow, strike, condense, extend, italics;
    public XlsxColor color;
    public Integer family;
    public Integer charset;
    public String underline = "none";
    public String scheme = "";

    private XlsxFontData(){

    }

    public XlsxFontData(SnowReader reader){
        this();
        reader.forEachChildElement((tag) -> {
            switch (tag) {
                // Both element names fill the same name field.
                case "name":
                case "rFont":
                    name = reader.attrValueAt(0);
                    break;
                case "sz":
                    // For example, sz="11" becomes 11.0. A non-numeric value makes parseDouble
                    // throw, and so does a missing one.
                    fontsize = Double.parseDouble(reader.attrValueAt(0));
                    break;
                case "color":
                    color = new XlsxColor(reader);
                    break;
                case "b":
                    String bVal = reader.attrValueAt(0);
                    // A bare b element has no first attribute value, so null here means bold is
                    // on.
                    if(bVal == null){
                        bold = true;
                    }else{
                        bold = OfficeHelper.stringToBool(bVal);
                    }
                    break;
                case "i":
                    String iVal = reader.attrValueAt(0);
                    if(iVal == null){
                        italics = true;
                    }else{
                        italics = OfficeHelper.stringToBool(iVal);
                    }
                    break;
                case "family":
                    family = Integer.parseInt(reader.attrValueAt(0));
                    break;
                case "charset":
                    charset = Integer.parseInt(reader.attrValueAt(0));
                    break;
                case "u":
                    String uVal = reader.attrValueAt(0);
                    if(uVal == null){
                        // A bare u element means single underline; otherwise the attribute value,
                        // such as "double", is stored exactly as given.
                        underline = "single";
                    }else{
                        underline = uVal ;
                    }
                    break;
                case "scheme":
                    scheme = reader.attrValueAt(0);
                    break;
                case "vertAlign":
                    vertAlign = reader.attrValueAt(0);
                    break;
                case "condense":
                    condense = OfficeHelper.stringToBool(reader.attrValueAt(0));
                    break;
                case "shadow":
                    String shadVal = reader.attrValueAt(0);
                    if(shadVal == null){
                        shadow = true;
                    }else{
                        shadow = OfficeHelper.stringToBool(shadVal);
                    }
                    break;
                case "extend":

                    break;
                case "strike":
                    String strikeVal = reader.attrValueAt(0);
                    if(strikeVal == null){
                        strike = true;
                    }else {
                        strike = OfficeHelper.stringToBool(strikeVal);
                    }
                    break;
                case "outline":
                    String outlineVal = reader.attrValueAt(0);
                    if(outlineVal == null){
                        outline = true;
                    }else{
                        outline = OfficeHelper.stringToBool(reader.attrValueAt(0));
                    }
                    break;
                default:
                    break;
            }
        });

    }

}
