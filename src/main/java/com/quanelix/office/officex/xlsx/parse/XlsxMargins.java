/*
 * Holds page margins in pixels at a given resolution, read from a margins element or taken from
 * defaults. Attribute values are in inches and go through OfficeHelper.unitsToPixF with an "in"
 * suffix, while getDefaults starts from points. The two totals give the space the margins take
 * from a page's height or width.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.SnowReader;

public class XlsxMargins {

    public float left, right, top, bottom, header, footer;

    /**
     * Leaves every margin at 0. Used by getDefaults and clone, which then fill in the fields.
     */
    private XlsxMargins(){

    }

    public XlsxMargins (SnowReader reader, int resolution){
        reader.forEachAttribute((attrName, attrValue) -> {
            switch (attrName){
                case "left":{
                    // The unit suffix is appended to the raw text, so "0.7" is converted as
                    // "0.7in".
                    this.left = OfficeHelper.unitsToPixF(attrValue+"in",resolution);
                    break;
                }
                case "right":{
                    this.right = OfficeHelper.unitsToPixF(attrValue+"in",resolution);
                    break;
                }
                case "top":{
                    this.top = OfficeHelper.unitsToPixF(attrValue+"in",resolution);
                    break;
                }
                case "bottom":{
                    this.bottom = OfficeHelper.unitsToPixF(attrValue+"in",resolution);
                    break;
                }
                case "header":{
                    this.header = OfficeHelper.unitsToPixF(attrValue+"in",resolution);
                    break;
                }
                case "footer":{
                    this.footer = OfficeHelper.unitsToPixF(attrValue+"in",resolution);
                    break;
                }
                default:
                    break;
            }
        });
    }

    public float verticalMarginTotal(){
        return this.top + this.bottom ;
    }
    public float horizontalMarginTotal(){
        return this.left + this.right ;
    }

    public static XlsxMargins getDefaults(int resolution){
        XlsxMargins defaultMargins = new XlsxMargins();
        // 50.4 points is 0.7 inch and 54 points is 0.75 inch at 72 points per inch. Header and
        // footer are left at 0.
        defaultMargins.left = OfficeHelper.pointsToPixF(50.4f, resolution);
        defaultMargins.right = OfficeHelper.pointsToPixF(50.4f, resolution);
        defaultMargins.bottom = OfficeHelper.pointsToPixF(54, resolution);
        defaultMargins.top = OfficeHelper.pointsToPixF(54, resolution);
        return defaultMargins;
    }

    /**
     * Copies all six fields, including header and footer.
     */
    @Override
    public XlsxMargins clone(){
        XlsxMargins clone = new XlsxMargins();
        clone.left = this.left;
        clone.right = this.right;
        clone.top = this.top;
        clone.bottom = this.bottom;
        clone.header = this.header;
        clone.footer = this.footer;
        return clone;
    }
}
