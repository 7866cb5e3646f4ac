/*
 * Holds a number format's id and, when one is given, its format code, read from an element's
 * numFmtId and formatCode attributes or set from an id alone.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.SnowReader;

public class XlsxNumFmt {

    public String formatCode;
    public int numFmtId;

    public XlsxNumFmt(){

    }

    public XlsxNumFmt(int id){
        this.numFmtId = id;
    }

    public XlsxNumFmt(SnowReader reader){

        reader.forEachAttribute((attrName, attrValue) -> {
            if(attrName.equals("formatCode")){

                this.formatCode = attrValue;

            }else if(attrName.equals("numFmtId")){

               this.numFmtId = Integer.parseInt(attrValue);

            }
        });

    }

    /**
     * Ids 0 and 49 count as general. A format built with the no-argument constructor has id 0, so
     * it counts as general too.
     */
    public boolean isGeneral(){
        return (this.numFmtId==0 || this.numFmtId==49);
    }

    @Override
    public String toString(){
        // Falls back to the id, for example "14", when no format code was read.
        return formatCode != null ? formatCode : Integer.toString(this.numFmtId);
    }

}
