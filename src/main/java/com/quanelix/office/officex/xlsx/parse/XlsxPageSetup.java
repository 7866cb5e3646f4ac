/*
 * Reads a page setup element's orientation, paperSize and fitToHeight attributes. Any attribute
 * that is absent leaves its field at the default set here.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

public class XlsxPageSetup {

    public String orientation = "default" ;
    public int paperId = 1;
    public int yPageNumber = 0;

    public XlsxPageSetup(){

    }

    public XlsxPageSetup(SnowReader reader){
        this();
        reader.forEachAttribute((attrName, attrValue) -> {
            switch(attrName) {
                case "orientation":{

                    this.orientation = attrValue;
                    break;
                }
                case "paperSize":{

                    // Integer.parseInt throws NumberFormatException for a non-integer paperSize or
                    // fitToHeight, and that aborts the constructor.
                    this.paperId = Integer.parseInt(attrValue);
                    break;}
                case "fitToHeight":{

                    this.yPageNumber = Integer.parseInt(attrValue);
                    break;}

                default:
                    break;
            }
        });

    }

}
