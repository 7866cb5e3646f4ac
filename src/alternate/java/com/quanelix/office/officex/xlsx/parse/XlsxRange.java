/*
 * Holds a cell range as two XlsxA1Ref corners, built either from a reader positioned on an element
 * or from a plain string. Text before the first colon becomes topLeft and text after it becomes
 * bottomRight. Without a colon, both corners are built from the same reference.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

public class XlsxRange {
    public XlsxA1Ref topLeft;
    public XlsxA1Ref bottomRight;


    public XlsxRange(SnowReader reader){
        // Every attribute's value is parsed as a reference whatever its name, so when several
        // attributes are present the last one processed sets both corners.
        reader.forEachAttribute((attrName, attrValue) -> {
            String refString = attrValue;
            if(refString.contains(":")){
                topLeft = new XlsxA1Ref(refString.substring(0, refString.indexOf(":")));
                bottomRight = new XlsxA1Ref(refString.substring(refString.indexOf(":") + 1));

            }else{
                topLeft = new XlsxA1Ref(refString);
                bottomRight = new XlsxA1Ref(refString);
            }
        });
    }

    public XlsxRange(String range){
        if(range.contains(":")){
            topLeft = new XlsxA1Ref(range.substring(0, range.indexOf(":")));
            bottomRight = new XlsxA1Ref(range.substring(range.indexOf(":") + 1));
        }else{
            topLeft = new XlsxA1Ref(range);
            bottomRight = new XlsxA1Ref(range);
        }
    }

}
