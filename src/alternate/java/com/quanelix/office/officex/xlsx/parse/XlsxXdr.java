/*
 * Reads an element that holds a start and end cell position plus whatever shape, picture or group
 * shape it contains. The constructor walks the children once in document order. From and to blocks
 * go to parseFrom and getToOffsetAndExtent, which share the same logic but write the start and end
 * fields respectively. The sp, pic and grpSp children are handed to their own constructors with
 * the same userDpi. Column and row indices stay as parsed integers, while their offsets are EMU
 * counts turned into floats by OfficeHelper.emusToPixf using userDpi.
 */
package com.quanelix.office.officex.xlsx.parse;

import com.quanelix.office.officex.helper.OfficeHelper;

import org.w3c.dom.Node;

public class XlsxXdr
{
    /**
     * Start column index taken verbatim from the from block; 0 when absent.
     */
    public int stCol;
    /**
     * Start column offset in the units emusToPixf returns; 0.0f when absent.
     */
    public float stColOffset;
    public int endCol;
    public float endColOffset;
    public int stRow;
    public float stRowOffset;
    public int endRow;
    public float endRowOffset;
    /**
     * Each of these three stays null unless the element has a matching child; if several are
     * present the last one wins.
     */
    public XlsxSp shape;
    public XlsxDrPic picture;
    public XlsxGrpSp groupShape;

    public XlsxXdr(final Node node, final int userDpi) {
        // These explicit zeros match Java's defaults; the offsets are not reset here and keep 0.0f
        // until a block sets them.
        this.stCol = 0;
        this.endCol = 0;
        this.stRow = 0;
        this.endRow = 0;
        // Children are matched by exact qualified name, so the xdr prefix must be used and
        // elements with another prefix are ignored. A repeated from or to block overwrites the
        // earlier values.
        for (int idx = 0; idx < node.getChildNodes().getLength(); ++idx) {
            final Node childNode = node.getChildNodes().item(idx);
            if (childNode.getNodeName().equals("xdr:from")) {
                this.parseFrom(childNode, userDpi);
            }
            else if (childNode.getNodeName().equals("xdr:to")) {
                this.getToOffsetAndExtent(childNode, userDpi);
            }
            else if (childNode.getNodeName().equals("xdr:sp")) {
                this.shape = new XlsxSp(childNode, userDpi);
            }
            else if (childNode.getNodeName().equals("xdr:pic")) {
                this.picture = new XlsxDrPic(childNode, userDpi);
            }
            else if (childNode.getNodeName().equals("xdr:grpSp")) {
                this.groupShape = new XlsxGrpSp(childNode, userDpi);
            }
        }
    }
    
    /**
     * Each of the four recognised children carries its value as text. That text is read from the
     * first child node, normally the text node, or else from the node's own value. A child with
     * neither is skipped and leaves the field unchanged. For example, <xdr:col>3</xdr:col> sets
     * stCol to 3.
     */
    private void parseFrom(final Node node, final int userDpi) {
        for (int idx = 0; idx < node.getChildNodes().getLength(); ++idx) {
            final Node childNode = node.getChildNodes().item(idx);
            if (childNode.getNodeName().equals("xdr:col")) {
                if (childNode.getFirstChild() != null) {
                    final String value = childNode.getFirstChild().getNodeValue();
                    this.stCol = Integer.parseInt(value);
                }
                else if (childNode.getNodeValue() != null) {
                    final String value = childNode.getNodeValue();
                    this.stCol = Integer.parseInt(value);
                }
            }
            else if (childNode.getNodeName().equals("xdr:colOff")) {
                if (childNode.getFirstChild() != null) {
                    // EMUs are parsed as int, so a count beyond Integer.MAX_VALUE, or any
                    // non-numeric text, throws NumberFormatException out of the constructor.
                    final int emus = Integer.parseInt(childNode.getFirstChild().getNodeValue());
                    this.stColOffset = OfficeHelper.emusToPixf(emus, userDpi);
                }
                else if (childNode.getNodeValue() != null) {
                    final int emus = Integer.parseInt(childNode.getNodeValue());
                    this.stColOffset = OfficeHelper.emusToPixf(emus, userDpi);
                }
            }
            else if (childNode.getNodeName().equals("xdr:row")) {
                if (childNode.getFirstChild() != null) {
                    final String value = childNode.getFirstChild().getNodeValue();
                    this.stRow = Integer.parseInt(value);
                }
                else if (childNode.getNodeValue() != null) {
                    final String value = childNode.getNodeValue();
                    this.stRow = Integer.parseInt(value);
                }
            }
            else if (childNode.getNodeName().equals("xdr:rowOff")) {
                if (childNode.getFirstChild() != null) {
                    final int emus = Integer.parseInt(childNode.getFirstChild().getNodeValue());
                    this.stRowOffset = OfficeHelper.emusToPixf(emus, userDpi);
                }
                else if (childNode.getNodeValue() != null) {
                    final int emus = Integer.parseInt(childNode.getNodeValue());
                    this.stRowOffset = OfficeHelper.emusToPixf(emus, userDpi);
                }
            }
        }
    }
    
    /**
     * Public counterpart of parseFrom for the to block, filling endCol, endColOffset, endRow and
     * endRowOffset; calling it again on another block overwrites only the end fields it finds.
     */
    public void getToOffsetAndExtent(final Node node, final int userDpi) {
        for (int idx = 0; idx < node.getChildNodes().getLength(); ++idx) {
            final Node childNode = node.getChildNodes().item(idx);
            if (childNode.getNodeName().equals("xdr:col")) {
                if (childNode.getFirstChild() != null) {
                    final String value = childNode.getFirstChild().getNodeValue();
                    this.endCol = Integer.parseInt(value);
                }
                else if (childNode.getNodeValue() != null) {
                    final String value = childNode.getNodeValue();
                    this.endCol = Integer.parseInt(value);
                }
            }
            else if (childNode.getNodeName().equals("xdr:colOff")) {
                if (childNode.getFirstChild() != null) {
                    final int emus = Integer.parseInt(childNode.getFirstChild().getNodeValue());
                    this.endColOffset = OfficeHelper.emusToPixf(emus, userDpi);
                }
                else if (childNode.getNodeValue() != null) {
                    final int emus = Integer.parseInt(childNode.getNodeValue());
                    this.endColOffset = OfficeHelper.emusToPixf(emus, userDpi);
                }
            }
            else if (childNode.getNodeName().equals("xdr:row")) {
                if (childNode.getFirstChild() != null) {
                    final String value = childNode.getFirstChild().getNodeValue();
                    this.endRow = Integer.parseInt(value);
                }
                else if (childNode.getNodeValue() != null) {
                    final String value = childNode.getNodeValue();
                    this.endRow = Integer.parseInt(value);
                }
            }
            else if (childNode.getNodeName().equals("xdr:rowOff")) {
                if (childNode.getFirstChild() != null) {
                    final int emus = Integer.parseInt(childNode.getFirstChild().getNodeValue());
                    this.endRowOffset = OfficeHelper.emusToPixf(emus, userDpi);
                }
                else if (childNode.getNodeValue() != null) {
                    final int emus = Integer.parseInt(childNode.getNodeValue());
                    this.endRowOffset = OfficeHelper.emusToPixf(emus, userDpi);
                }
            }
        }
    }
}
