/*
 * Parses a chart title node into its text, layout, overlay flag and text body properties. Text
 * from the tx child is post-processed so that every paragraph has a properties object and an
 * alignment, which defaults to centred when the source gives none. CategoryAxis and ValueAxis
 * build this class for their title children.
 */
package com.quanelix.office.officex.drawing.parse.charts;

import com.quanelix.office.officex.drawing.parse.shapes.TextBodyData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphData;
import com.quanelix.office.officex.drawing.parse.text.ParagraphPropertiesData;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class Title{

    private Title(){}

    public Title(Node titleNode, Hashtable<String, OfficeRelData> rels, int maxResolution){this();

        for(Node titleItem : OfficeHelper.listChildren(titleNode)){

            switch(OfficeHelper.getNodeName(titleItem)){

                case "tx":
                    text = new ChartText(titleItem.getChildNodes(), rels, maxResolution);
                    // Paragraphs without properties get a new ParagraphPropertiesData first, so
                    // the alignment check that follows never reads through null. An alignment
                    // already given in the source is left untouched.
                    for(ParagraphData pd : text.getRichContent().getParagraphs()){
                        if(pd.properties == null){
                            pd.properties = new ParagraphPropertiesData();
                        }
                        if(pd.properties.alignment == null){
                            pd.properties.alignment = "ctr";
                        }
                    }
                    break;
                case "layout":
                    layout = new LayoutProperties(titleItem);
                    break;
                case "overlay":
                    // Unlike Legend, the overlay flag is stored directly. Without an overlay
                    // child, isFloating stays true.
                    isFloating = OfficeHelper.parseBool(titleItem);
                    break;
                case "txPr":
                    txPr = new TextBodyData(titleItem, rels, maxResolution);
                    break;

            }

        }

    }

    public ChartText text;
    public LayoutProperties layout;
    public boolean isFloating = true;
    public TextBodyData txPr;

}
