/*
 * Reads header and footer settings: four boolean flags from the element's attributes, then the
 * text of up to six odd, even and first-page header and footer children. Each text is taken from
 * the child's first node. It is trimmed only when that child has an xml:space attribute whose
 * value is not preserve.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

public class XlsxXmlHeaderFooter
{
    /**
     * Flags default to false when their attribute is missing.
     */
    public boolean differentOddEven;
    public boolean differentFirst;
    public boolean scaleWithDoc;
    public boolean alignWithMargins;
    /**
     * Each text stays null when its element is absent or has no child nodes.
     */
    public String oddHeader;
    public String oddFooter;
    public String evenHeader;
    public String evenFooter;
    public String firstHeader;
    public String firstFooter;

    public XlsxXmlHeaderFooter(final Node node) {
        this.differentOddEven = false;
        this.differentFirst = false;
        this.scaleWithDoc = false;
        this.alignWithMargins = false;
        // Attribute names are compared exactly, so a prefixed name is not recognised; unknown
        // attributes are skipped.
        for (int idx = 0; idx < node.getAttributes().getLength(); ++idx) {
            final Node tmpNode = node.getAttributes().item(idx);
            if (tmpNode.getNodeName().equals("differentOddEven")) {
                this.differentOddEven = OfficeHelper.stringToBool(tmpNode.getNodeValue());
            }
            else if (tmpNode.getNodeName().equals("differentFirst")) {
                this.differentFirst = OfficeHelper.stringToBool(tmpNode.getNodeValue());
            }
            else if (tmpNode.getNodeName().equals("scaleWithDoc")) {
                this.scaleWithDoc = OfficeHelper.stringToBool(tmpNode.getNodeValue());
            }
            else if (tmpNode.getNodeName().equals("alignWithMargins")) {
                this.alignWithMargins = OfficeHelper.stringToBool(tmpNode.getNodeValue());
            }
        }
        // A repeated child element overwrites the text read from an earlier one.
        for (int idx = 0; idx < node.getChildNodes().getLength(); ++idx) {
            final Node tmpNode = node.getChildNodes().item(idx);
            // The hasChildNodes check keeps item(0) from being called on an empty element such as
            // <oddHeader/>, which leaves the field null.
            if (tmpNode.getNodeName().equals("oddHeader") && tmpNode.hasChildNodes()) {
                this.oddHeader = tmpNode.getChildNodes().item(0).getNodeValue();
                // With no xml:space attribute the text is kept as is; for example,
                // xml:space="default" on a child holding " Page " trims it to "Page", while
                // "preserve" keeps the spaces.
                if (tmpNode.getAttributes().getNamedItem("xml:space") != null && !tmpNode.getAttributes().getNamedItem("xml:space").getNodeValue().equals("preserve")) {
                    this.oddHeader = this.oddHeader.trim();
                }
            }
            else if (tmpNode.getNodeName().equals("oddFooter") && tmpNode.hasChildNodes()) {
                this.oddFooter = tmpNode.getChildNodes().item(0).getNodeValue();
                if (tmpNode.getAttributes().getNamedItem("xml:space") != null && !tmpNode.getAttributes().getNamedItem("xml:space").getNodeValue().equals("preserve")) {
                    this.oddFooter = this.oddFooter.trim();
                }
            }
            else if (tmpNode.getNodeName().equals("evenHeader") && tmpNode.hasChildNodes()) {
                this.evenHeader = tmpNode.getChildNodes().item(0).getNodeValue();
                if (tmpNode.getAttributes().getNamedItem("xml:space") != null && !tmpNode.getAttributes().getNamedItem("xml:space").getNodeValue().equals("preserve")) {
                    this.evenHeader = this.evenHeader.trim();
                }
            }
            else if (tmpNode.getNodeName().equals("evenFooter") && tmpNode.hasChildNodes()) {
                this.evenFooter = tmpNode.getChildNodes().item(0).getNodeValue();
                if (tmpNode.getAttributes().getNamedItem("xml:space") != null && !tmpNode.getAttributes().getNamedItem("xml:space").getNodeValue().equals("preserve")) {
                    this.evenFooter = this.evenFooter.trim();
                }
            }
            else if (tmpNode.getNodeName().equals("firstHeader") && tmpNode.hasChildNodes()) {
                this.firstHeader = tmpNode.getChildNodes().item(0).getNodeValue();
                if (tmpNode.getAttributes().getNamedItem("xml:space") != null && !tmpNode.getAttributes().getNamedItem("xml:space").getNodeValue().equals("preserve")) {
                    this.firstHeader = this.firstHeader.trim();
                }
            }
            else {
                // Written with inverted tests and continue, but it applies the same rule as the
                // branches above: skip unless the child is a non-empty firstFooter.
                if (!tmpNode.getNodeName().equals("firstFooter") || !tmpNode.hasChildNodes()) {
                    continue;
                }
                this.firstFooter = tmpNode.getChildNodes().item(0).getNodeValue();
                // Skips the trim when xml:space is missing or equals preserve, matching the other
                // five texts.
                if (tmpNode.getAttributes().getNamedItem("xml:space") == null || tmpNode.getAttributes().getNamedItem("xml:space").getNodeValue().equals("preserve")) {
                    continue;
                }
                this.firstFooter = this.firstFooter.trim();
            }
        }
    }
}
