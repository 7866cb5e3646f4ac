/*
 * Reads a check box form field's child elements into public fields. The size is converted to
 * pixels at the given dpi, and the three flag elements become booleans.
 */
package com.quanelix.office.officex.docx.parse.run.runContent;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocxCheckBoxData {

    public float size;
    public boolean sizeAuto;
    public boolean def;
    public Boolean checked; //null if not present

    /**
     * A flag element with no attributes counts as true. One that has attributes must carry w:val,
     * which OfficeHelper.stringToBool turns into the value. If an element repeats, the later one
     * overrides the earlier, and absent sizeAuto and def stay false.
     */
    public DocxCheckBoxData(Node content, int dpi)
    {

        NodeList nodeList = content.getChildNodes();
        int len = nodeList.getLength();
        for (int i = 0; i < len; ++i)
        {
            Node node = nodeList.item(i);
            String nodeName = node.getNodeName();
            if(nodeName.equals("w:size"))
            {
                // w:size must carry w:val; hpsToPix converts that string to pixels at the caller's
                // dpi.
                String sizeStr = node.getAttributes().getNamedItem("w:val").getNodeValue();
                size = OfficeHelper.hpsToPix(sizeStr, dpi);
            }
            else if(nodeName.equals("w:sizeAuto"))
            {
                if(node.getAttributes().getLength() == 0)
                    sizeAuto = true;
                else
                {
                    String sizeAutoStr = node.getAttributes().getNamedItem("w:val").getNodeValue();
                    sizeAuto = OfficeHelper.stringToBool(sizeAutoStr);
                }
            }
            else if(nodeName.equals("w:default"))
            {
                if(node.getAttributes().getLength() == 0)
                    def = true;
                else
                {
                    String defStr = node.getAttributes().getNamedItem("w:val").getNodeValue();
                    def = OfficeHelper.stringToBool(defStr);
                }
            }
            else if(nodeName.equals("w:checked"))
            {
                if(node.getAttributes().getLength() == 0)
                    checked = true;
                else
                {
                    String checkedStr = node.getAttributes().getNamedItem("w:val").getNodeValue();
                    checked = OfficeHelper.stringToBool(checkedStr);
                }
            }
        }
    }
}
