/*
 * Parses one table cell element into a TextBody and four margins in pixels. Child elements are
 * read in document order: a:txBody builds the text body at the given dpi, and a:tcPr supplies the
 * marL, marR, marT and marB attributes in EMUs.
 */
package com.quanelix.office.officex.pptx.parse.shapes.tables;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.pptx.parse.shapes.TextBody;

import org.w3c.dom.Node;

public class PptxTableCell {

    private TextBody textBody;
    private float marginLeft, marginRight, marginTop, marginBottom;

    public TextBody getTextBody() {
        return textBody;
    }

    public PptxTableCell(Node n, int dpi) {

        // Children other than a:txBody and a:tcPr are ignored, and a second a:txBody would replace
        // the first.
        for (int k = 0, len = n.getChildNodes().getLength(); k < len; k++) {
            Node hashNode = n.getChildNodes().item(k);
            String hashname = hashNode.getNodeName();
            if (hashname.equals("a:txBody"))
                textBody = new TextBody(hashNode, dpi);
            else if (hashname.equals("a:tcPr")) {
                for (int i = 0, l = hashNode.getAttributes().getLength(); i < l; i++) {
                    Node temp = hashNode.getAttributes().item(i);
                    String nodeName = temp.getNodeName();
                    // A margin attribute that is absent keeps the float default 0, and a value
                    // that is not an integer makes Integer.parseInt throw NumberFormatException.
                    if (nodeName.equals("marL"))
                        marginLeft = OfficeHelper.emusToPixf(Integer.parseInt(temp.getNodeValue()), dpi);
                    else if (nodeName.equals("marR"))
                        marginRight = OfficeHelper.emusToPixf(Integer.parseInt(temp.getNodeValue()), dpi);
                    else if (nodeName.equals("marT"))
                        marginTop = OfficeHelper.emusToPixf(Integer.parseInt(temp.getNodeValue()), dpi);
                    else if (nodeName.equals("marB"))
                        marginBottom = OfficeHelper.emusToPixf(Integer.parseInt(temp.getNodeValue()), dpi);
                }
            }

        }
    }
}
