/*
 * Reads a formatting record: attributes are matched by name suffix and parsed into apply flags and
 * style indices, then any alignment child element is parsed into an XlsxAlignment. Values whose
 * attribute is missing keep the defaults assigned at the start of the constructor.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

public class XlsxXf
{
    /**
     * Boxed so that null can mean the attribute was absent, as distinct from an explicit false.
     */
    public Boolean applyNumberFormat;
    public boolean applyFont;
    public boolean applyFill;
    public boolean applyBorder;
    public boolean applyAlignment;
    public boolean applyProtection;
    public int xfId;
    /**
     * These indices are null when absent, letting callers tell a missing reference from index 0.
     */
    public Integer borderId;
    public Integer fillId;
    public Integer fontId;
    public Integer numFmtId;
    public boolean quotePrefix;
    public XlsxAlignment alignment;
    
    public XlsxXf(final Node node) {
        this.applyNumberFormat = null;
        // Font, fill, border and alignment are applied unless an attribute turns them off, while
        // protection is off unless an attribute turns it on.
        this.applyFont = true;
        this.applyFill = true;
        this.applyBorder = true;
        this.applyAlignment = true;
        this.applyProtection = false;
        this.xfId = 0;
        this.borderId = null;
        this.fillId = null;
        this.fontId = null;
        this.numFmtId = null;
        this.quotePrefix = false;
        if (node.hasAttributes()) {
            for (int idx = 0; idx < node.getAttributes().getLength(); ++idx) {
                final Node attributeNode = node.getAttributes().item(idx);
                // endsWith is case-sensitive, so applyAlignment, which ends in a capital A,
                // reaches its own branch rather than this one; names carrying a namespace prefix
                // still match on their suffix.
                if (attributeNode.getNodeName().endsWith("alignment")) {
                    this.alignment = new XlsxAlignment(attributeNode);
                }
                else if (attributeNode.getNodeName().endsWith("applyAlignment")) {
                    this.applyAlignment = OfficeHelper.stringToBool(attributeNode.getNodeValue());
                }
                else if (attributeNode.getNodeName().endsWith("applyBorder")) {
                    this.applyBorder = OfficeHelper.stringToBool(attributeNode.getNodeValue());
                }
                else if (attributeNode.getNodeName().endsWith("applyFill")) {
                    this.applyFill = OfficeHelper.stringToBool(attributeNode.getNodeValue());
                }
                else if (attributeNode.getNodeName().endsWith("applyFont")) {
                    this.applyFont = OfficeHelper.stringToBool(attributeNode.getNodeValue());
                }
                else if (attributeNode.getNodeName().endsWith("applyNumberFormat")) {
                    this.applyNumberFormat = OfficeHelper.stringToBool(attributeNode.getNodeValue());
                }
                else if (attributeNode.getNodeName().endsWith("applyProtection")) {
                    this.applyProtection = OfficeHelper.stringToBool(attributeNode.getNodeValue());
                }
                else if (attributeNode.getNodeName().endsWith("borderId")) {
                    // A non-numeric id throws NumberFormatException and aborts the constructor.
                    this.borderId = Integer.parseInt(attributeNode.getNodeValue());
                }
                else if (attributeNode.getNodeName().endsWith("fillId")) {
                    this.fillId = Integer.parseInt(attributeNode.getNodeValue());
                }
                else if (attributeNode.getNodeName().endsWith("fontId")) {
                    this.fontId = Integer.parseInt(attributeNode.getNodeValue());
                }
                else if (attributeNode.getNodeName().endsWith("numFmtId")) {
                    this.numFmtId = Integer.parseInt(attributeNode.getNodeValue());
                }
                else if (attributeNode.getNodeName().endsWith("quotePrefix")) {
                    this.quotePrefix = OfficeHelper.stringToBool(attributeNode.getNodeValue());
                }
                else if (attributeNode.getNodeName().endsWith("xfId")) {
                    // Checked last, but no earlier suffix ends in xfId, so the order of tests does
                    // not change which branch handles it.
                    this.xfId = Integer.parseInt(attributeNode.getNodeValue());
                }
            }
        }
        // Runs after the attributes, so an alignment child replaces any alignment built from an
        // attribute; with several such children the last wins.
        if (node.hasChildNodes()) {
            for (int idx = 0; idx < node.getChildNodes().getLength(); ++idx) {
                final Node node2 = node.getChildNodes().item(idx);
                if (node2.getNodeName().endsWith("alignment")) {
                    this.alignment = new XlsxAlignment(node2);
                }
            }
        }
    }
}
