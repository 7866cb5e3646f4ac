/*
 * Reads a sheet's header/footer element. Its attributes give the odd/even and first-page switches
 * plus the scaling and margin-alignment flags. Its child elements give the text of the odd, even
 * and first-page headers and footers. Each text field stays null unless its child element is
 * present and has a value, and canBeRendered reports whether any of the six texts was found. A
 * space="preserve" attribute on a child decides which of the reader's two text accessors supplies
 * that child's text.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.SnowReader;

public class XlsxHeaderFooterData {

    /**
     * Any flag not given as an attribute stays false.
     */
    public boolean differentOddEven = false, differentFirst, scaleWithDoc, alignWithMargins;

    public String evenHeader, evenFooter, oddHeader, oddFooter, firstHeader, firstFooter ;

    /**
     * There is one flag per text element, set from that element's space attribute. These are
     * instance fields, so once a flag is set it stays true for the life of the object.
     */
    private boolean preserveOddHeader = false, preserveOddFooter = false;
    private boolean preserveEvenHeader = false, preserveEvenFooter = false;
    private boolean preserveFirstHeader = false, preserveFirstFooter = false;

    private XlsxHeaderFooterData() {

    }

    public XlsxHeaderFooterData(SnowReader reader){
        this();
        reader.forEachAttribute((attrName, attrVal) -> {
            switch (attrName) {
                case "differentOddEven":{

                    this.differentOddEven = OfficeHelper.stringToBool(attrVal);
                    break;
                }
                case "differentFirst":{

                    this.differentFirst = OfficeHelper.stringToBool(attrVal);
                    break;
                }
                case "scaleWithDoc":{

                    this.scaleWithDoc = OfficeHelper.stringToBool(attrVal);
                    break;
                }
                case "alignWithMargins":{

                    this.alignWithMargins = OfficeHelper.stringToBool(attrVal);
                    break;
                }
                default:
                    break;
            }
        });

        // Each case handles one text element in the same way, and unknown children are skipped. If
        // an element appears twice and both have values, the later text replaces the earlier one.
        reader.forEachChildElement((tag) ->{
            switch(tag){
                case "oddHeader": {

                    reader.forEachAttribute((attr, value)-> {
                        if(attr.equals("space") && value.equals("preserve")){
                            preserveOddHeader = true;
                        }
                    });
                    // An element without a value leaves its field null, so it does not count
                    // toward canBeRendered.
                    if(reader.hasValue()){
                        if(preserveOddHeader){
                            oddHeader = reader.value();
                        } else {
                            oddHeader = reader.valueNoTrim();
                        }
                    }
                    break;
                }
                case "oddFooter": {

                    reader.forEachAttribute((attr, value)-> {
                        if(attr.equals("space") && value.equals("preserve")){
                            preserveOddFooter = true;
                        }
                    });
                    if(reader.hasValue()){
                        if(preserveOddFooter){
                            oddFooter = reader.value();
                        } else {
                            oddFooter = reader.valueNoTrim();
                        }
                    }
                    break;
                }
                case "evenHeader": {

                    reader.forEachAttribute((attr, value)-> {
                        if(attr.equals("space") && value.equals("preserve")){
                            preserveEvenHeader = true;
                        }
                    });
                    if(reader.hasValue()){
                        if(preserveEvenHeader){
                            evenHeader = reader.value();
                        } else {
                            evenHeader = reader.valueNoTrim();
                        }
                    }
                    break;
                }
                case "evenFooter": {

                    reader.forEachAttribute((attr, value)-> {

                        if(attr.equals("space") && value.equals("preserve")){
                            preserveEvenFooter = true;
                        }
                    });
                    if(reader.hasValue()){
                        if(preserveEvenFooter){
                            evenFooter = reader.value();
                        } else {
                            evenFooter = reader.valueNoTrim();
                        }
                    }
                    break;
                }
                case "firstHeader": {

                    reader.forEachAttribute((attr, value)-> {
                        if(attr.equals("space") && value.equals("preserve")){
                            preserveFirstHeader = true;
                        }
                    });
                    if(reader.hasValue()){
                        if(preserveFirstHeader){
                            firstHeader = reader.value();
                        } else {
                            firstHeader = reader.valueNoTrim();
                        }
                    }
                    break;
                }
                case "firstFooter": {

                    reader.forEachAttribute((attr, value)-> {
                        if(attr.equals("space") && value.equals("preserve")){
                            preserveFirstFooter = true;
                        }
                    });
                    if(reader.hasValue()){
                        if(preserveFirstFooter){
                            firstFooter = reader.value();
                        } else {
                            firstFooter = reader.valueNoTrim();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        });
    }

    /**
     * Returns true as soon as any of the six texts is non-null. An empty string still counts,
     * because only null is tested.
     */
    public boolean canBeRendered(){
        if(firstHeader != null){
            return true;
        }
        if(firstFooter != null){
            return true;
        }
        if(evenHeader != null){
            return true;
        }
        if(evenFooter != null){
            return true;
        }
        if(oddHeader != null){
            return true;
        }
        if(oddFooter != null){
            return true;
        }
        return false;

    }
}
