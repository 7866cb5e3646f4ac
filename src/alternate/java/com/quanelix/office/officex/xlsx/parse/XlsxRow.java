/*
 * Turns one row element into a row record. It first reads the row's attributes into public fields,
 * converting the height to pixels at the given dpi, and then wraps each child node in an
 * XlsxCellInfo, in document order. The row number defaults to the zero-based index plus one, and
 * an "r" attribute replaces that default.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XlsxRow {

    public boolean collapsed;
    public boolean customFormat;
    public boolean customHeight;
    public boolean hidden;
    public Float height;
    public int outlineLevel;
    public int rowNumber;
    public int spanEnd;
    public int spanStart;
    public int style;
    public boolean thickBot;
    public boolean thickTop;

    private ArrayList<XlsxCellInfo> cells;

    public ArrayList<XlsxCellInfo> getCells()
    {
        return cells;
    }

    public void setCells(ArrayList<XlsxCellInfo> value)
    {
        cells = value;
    }

    /**
     * rowIndex is zero-based and only supplies the row number when the element has no "r"
     * attribute.
     */
    public XlsxRow(Node rowXml, int displayDpi, int rowIndex)
    {
        hidden = false;

        NamedNodeMap rowAttributes = rowXml.getAttributes();
        NodeList rowNodes = rowXml.getChildNodes();
        

        // Default one-based number: rowIndex 4 gives row 5; the "r" attribute, read in the loop
        // below, overrides it.
        rowNumber = rowIndex + 1;
        
        // A null attribute map is treated as empty, so every field keeps its default: false flags,
        // zeros and a null height.
        int rowAttributesCount = rowAttributes != null ? rowAttributes.getLength() : 0;
        
        for (int i = 0; i < rowAttributesCount; i++)
        {
            Node attribute = rowAttributes.item(i);
            String name = attribute.getNodeName();
            
            if (name.equals("collapsed"))
            {
                collapsed = OfficeHelper.stringToBool(attribute.getNodeValue());
            }
            else if (name.equals("customFormat"))
            {
                customFormat = OfficeHelper.stringToBool(attribute.getNodeValue());
            }
            else if (name.equals("customHeight"))
            {
                customHeight = OfficeHelper.stringToBool(attribute.getNodeValue());
            }
            else if (name.equals("hidden"))
            {
                hidden = OfficeHelper.stringToBool(attribute.getNodeValue());
            }
            else if (name.equals("ht"))
            {
                // The point value gets a "pt" suffix so the helper reads it as points at
                // displayDpi; "15" becomes "15pt". Height stays null when "ht" is absent.
                height = OfficeHelper.unitsToPixF(attribute.getNodeValue() + "pt", displayDpi);
            }
            else if (name.equals("outlineLevel"))
            {
                outlineLevel = Integer.parseInt(attribute.getNodeValue());
            }
            else if (name.equals("r"))
            {
                rowNumber = Integer.parseInt(attribute.getNodeValue());
            }
            else if (name.equals("s"))
            {
                style = Integer.parseInt(attribute.getNodeValue());
            }
            else if (name.equals("spans"))
            {
                String spansString = attribute.getNodeValue();
                // Only the text before the first space is kept, so "1:5 7:9" is read as "1:5".
                if (spansString.indexOf(' ') > 0)
                {
                    spansString = spansString.substring(0, spansString.indexOf(' '));
                }
                // For "1:5" the colon is at index 1, giving spanStart 1 and spanEnd 5; a value
                // without a colon makes substring throw.
                int spansIndex = spansString.indexOf(':');
                spanStart = Integer.parseInt(spansString.substring(0, spansIndex));
                spanEnd = Integer.parseInt(spansString.substring(spansIndex + 1));
            }
            else if (name.equals("thickBot"))
            {
                thickBot = OfficeHelper.stringToBool(attribute.getNodeValue());
            }
            else if (name.equals("thickTop"))
            {
                thickTop = OfficeHelper.stringToBool(attribute.getNodeValue());
            }
        }
        // The list is created even when there are no children, so a row without cells has an empty
        // list rather than null.
        setCells(new ArrayList<XlsxCellInfo>());

        int rowNodesCount = rowNodes != null ? rowNodes.getLength() : 0;
        
        // Each child node is passed on as it is, with no check of its node type or name.
        for (int i = 0; i < rowNodesCount; i++) {
            getCells().add(new XlsxCellInfo(rowNodes.item(i)));
        }        
    }
}
