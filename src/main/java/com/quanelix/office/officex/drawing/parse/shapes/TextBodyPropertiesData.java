/*
 * Holds text-body layout settings (anchor, insets, columns, overflow, wrap, rotation and autofit
 * scaling) read from a DOM Node or a SnowReader, with lengths converted through OfficeHelper at
 * the given dpi. Both parsing constructors first run the dpi constructor for defaults, then
 * overwrite fields from the element's attributes and its normAutofit child. Boxed fields stay null
 * when their attribute is absent, and overlay relies on that. It copies a base and replaces only
 * the fields the overlay set, leaving both arguments unchanged.
 */
package com.quanelix.office.officex.drawing.parse.shapes;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.SnowReader;

import org.w3c.dom.Node;

public class TextBodyPropertiesData {
    /**
     * Leaves every field at its Java default except wrapText, whose initializer makes it true;
     * only copy calls it, and copy then assigns each field itself.
     */
    private TextBodyPropertiesData() {
    } 

    /**
     * Returns a copy of base in which each boxed field that is non-null in overlay replaces the
     * base value. An overlay made by a public constructor always has a non-null leftInset, because
     * the dpi constructor sets it, so leftInset always comes from the overlay.
     */
    public static TextBodyPropertiesData overlay(
            final TextBodyPropertiesData base,
            final TextBodyPropertiesData overlay) {
        final TextBodyPropertiesData result = base.copy();

        if (overlay.anchor != null) {
            result.anchor = overlay.anchor;
        }
        if (overlay.anchorCentered != null) {
            result.anchorCentered = overlay.anchorCentered;
        }
        if (overlay.bottomInset != null) {
            result.bottomInset = overlay.bottomInset;
        }
        if (overlay.leftInset != null) {
            result.leftInset = overlay.leftInset;
        }
        if (overlay.rightInset != null) {
            result.rightInset = overlay.rightInset;
        }
        if (overlay.topInset != null) {
            result.topInset = overlay.topInset;
        }
        if (overlay.columnCount != null) {
            result.columnCount = overlay.columnCount;
        }
        if (overlay.rightToLeftColumns != null) {
            result.rightToLeftColumns = overlay.rightToLeftColumns;
        }
        if (overlay.columnSpacing != null) {
            result.columnSpacing = overlay.columnSpacing;
        }
        if (overlay.firstLastParagraphSpacing != null) {
            result.firstLastParagraphSpacing = overlay.firstLastParagraphSpacing;
        }
        if (overlay.clipHorizontal != null) {
            result.clipHorizontal = overlay.clipHorizontal;
        }
        if (overlay.vertOverflow != null) {
            result.vertOverflow = overlay.vertOverflow;
        }

        // wrapText starts as true, so it is laid over only when the wrap attribute was given.
        if (overlay.wrapGiven && overlay.wrapText != null) {
            result.wrapText = overlay.wrapText;
            result.wrapGiven = true;
        }
        // rotation is a primitive with no unset state, so it is always taken from the overlay,
        // including an overlay's default of 0.
        result.rotation = overlay.rotation;
        if (overlay.upright != null) {
            result.upright = overlay.upright;
        }
        if (overlay.vertical != null) {
            result.vertical = overlay.vertical;
        }
        if (overlay.compatLineSpacing != null) {
            result.compatLineSpacing = overlay.compatLineSpacing;
        }
        if (overlay.forceAntiAlias != null) {
            result.forceAntiAlias = overlay.forceAntiAlias;
        }
        if (overlay.scaled != null) {
            result.scaled = overlay.scaled;
        }
        if (overlay.lineSpaceReduction != null) {
            result.lineSpaceReduction = overlay.lineSpaceReduction;
        }

        return result;
    }

    /**
     * Raw anchor attribute value, stored without checking; null when the attribute is absent.
     */
    public String anchor;
    Boolean anchorCentered;
    public Float bottomInset;
    public Float leftInset;
    public Float rightInset;
    public Float topInset;
    /**
     * Autofit font scale as a fraction of the fontScale attribute over 100000, e.g.
     * fontScale="62500" gives 0.625; null unless the normAutofit child carries it.
     */
    public Float scaled;
    /**
     * Line spacing reduction on the same scale, e.g. lnSpcReduction="20000" gives 0.2; null unless
     * normAutofit carries it.
     */
    public Float lineSpaceReduction;
    Integer columnCount;
    Boolean rightToLeftColumns;
    Float columnSpacing;
    private Boolean firstLastParagraphSpacing;

    /**
     * An absent spcFirstLastPara attribute reads as false.
     */
    public boolean hasFirstLastParagraphSpacing() {
        return (this.firstLastParagraphSpacing == null) ? false :
                this.firstLastParagraphSpacing.booleanValue();
    }

    /**
     * Set to true only when horzOverflow is "clip"; any other value leaves it null rather than
     * false, so overlay keeps the base value in that case.
     */
    Boolean clipHorizontal;
    String vertOverflow;

    /**
     * Defaults to wrapping; wrap="none" turns it off.
     */
    public Boolean wrapText = true;
    /**
     * Records whether a wrap attribute was read, since wrapText alone cannot tell an explicit wrap
     * from its default true; copy carries it and overlay sets it whenever it takes wrapText.
     */
    private boolean wrapGiven;
    /**
     * Degrees, from the rot attribute divided by 60000; e.g. rot="5400000" gives 90.0f.
     */
    public float rotation;
    Boolean upright;
    public String vertical;
    private Boolean compatLineSpacing;

    /**
     * An absent compatLnSpc attribute reads as false.
     */
    public boolean hasCompatibleLineSpacing() {
        return (this.compatLineSpacing == null) ? false :
                this.compatLineSpacing.booleanValue();
    }

    Boolean forceAntiAlias;

    /**
     * Sets the defaults both parsing constructors start from: no rotation, vertical "horz", and a
     * left inset of 91440 EMUs (a tenth of an inch at 914400 EMUs per inch) converted at dpi. The
     * other insets stay null.
     */
    public TextBodyPropertiesData(final int dpi) {
        this.rotation = 0;
        this.vertical = "horz";
        this.leftInset = parseLength("91440", dpi);
    }

    /**
     * @param node The node for this object
     * @param dpi The output dpi
     */
    public TextBodyPropertiesData(final Node node, final int dpi) {
        // Defaults come first so that any attribute below can overwrite them.
        this(dpi);

        // The normAutofit child is matched with its a: prefix here; it is read before the
        // element's own attributes, but the two touch different fields, so the order does not
        // change the result.
        for (int i = 0; i < node.getChildNodes().getLength(); ++i) {
            final Node c = node.getChildNodes().item(i);
            if (c.getNodeName().equals("a:normAutofit")) {
                for (int j = 0; j < c.getAttributes().getLength(); ++j) {
                    final Node a = c.getAttributes().item(j);
                    if (a.getNodeName().equals("fontScale")) {
                        this.scaled = Float.parseFloat(a.getNodeValue()) / 100000.0f;
                    } else if (a.getNodeName().equals("lnSpcReduction")) {
                        this.lineSpaceReduction = Float.parseFloat(a.getNodeValue()) / 100000.0f;
                    } 
                } 
            } 
        } 

        // Unknown attribute names are ignored; malformed numbers make parseInt, parseFloat or
        // parseLength throw NumberFormatException.
        for (int i = 0; i < node.getAttributes().getLength(); ++i) {
            final Node a = node.getAttributes().item(i);
            if (a.getNodeName().equals("anchor")) {
                this.anchor = a.getNodeValue();
            } else if (a.getNodeName().equals("anchorCtr")) {
                this.anchorCentered = OfficeHelper.stringToBool(a.getNodeValue());
            } else if (a.getNodeName().equals("bIns")) {
                this.bottomInset = parseLength(a.getNodeValue(), dpi);
            } else if (a.getNodeName().equals("compatLnSpc")) {
                this.compatLineSpacing = OfficeHelper.stringToBool(a.getNodeValue());
            } else if (a.getNodeName().equals("forceAA")) {
                this.forceAntiAlias = OfficeHelper.stringToBool(a.getNodeValue());
            } else if (a.getNodeName().equals("horzOverflow")) {
                // Only "clip" is recorded; any other horzOverflow value leaves clipHorizontal as
                // it was.
                if (a.getNodeValue().equals("clip")) {
                    this.clipHorizontal = true;
                }
            } else if (a.getNodeName().equals("lIns")) {
                this.leftInset = parseLength(a.getNodeValue(),
                        dpi);
            } else if (a.getNodeName().equals("numCol")) {
                this.columnCount = Integer.parseInt(a.getNodeValue());
            } else if (a.getNodeName().equals("rIns")) {
                this.rightInset = parseLength(a.getNodeValue(),
                        dpi);
            } else if (a.getNodeName().equals("rot")) {
                // Integer.parseInt is used, so a non-integer rot throws instead of being rounded.
                this.rotation = Integer.parseInt(a.getNodeValue()) / 60000.0f;
            } else if (a.getNodeName().equals("rtlCol")) {
                this.rightToLeftColumns = OfficeHelper.stringToBool(a.getNodeValue());
            } else if (a.getNodeName().equals("spcCol")) {
                this.columnSpacing = parseLength(a.getNodeValue(),
                        dpi);
            } else if (a.getNodeName().equals("spcFirstLastPara")) {
                this.firstLastParagraphSpacing = OfficeHelper.stringToBool(a.getNodeValue());
            } else if (a.getNodeName().equals("tIns")) {
                this.topInset = parseLength(a.getNodeValue(), dpi);
            } else if (a.getNodeName().equals("upright")) {
                this.upright = OfficeHelper.stringToBool(a.getNodeValue());
            } else if (a.getNodeName().equals("vert")) {
                this.vertical = a.getNodeValue();
            } else if (a.getNodeName().equals("vertOverflow")) {
                this.vertOverflow = a.getNodeValue();
            } else if (a.getNodeName().equals("wrap")) {
                this.wrapGiven = true;
                // Any value other than "none", such as "square", counts as wrapping.
                this.wrapText = !a.getNodeValue().equals("none");
            } 
        } 
    } 

    /**
     * @param reader The reader based on a text body properties element
     * @param dpi The output dpi
     */
    public TextBodyPropertiesData(final SnowReader reader, final int dpi) {
        // Same defaults as the DOM constructor; the switch below covers the same attribute names
        // as its if-chain, with the same conversions.
        this(dpi);

        reader.forEachAttribute(
                (name, value) -> {
            switch (name) {
                case "anchor":
                    this.anchor = value;
                    break;
                case "anchorCtr":
                    this.anchorCentered = OfficeHelper.stringToBool(value);
                    break;
                case "bIns":
                    this.bottomInset = parseLength(value, dpi);
                    break;
                case "compatLnSpc":
                    this.compatLineSpacing = OfficeHelper.stringToBool(value);
                    break;
                case "forceAA":
                    this.forceAntiAlias = OfficeHelper.stringToBool(value);
                    break;
                case "horzOverflow":
                    if (value.equals("clip")) {
                        this.clipHorizontal = true;
                    }
                    break;
                case "lIns":
                    this.leftInset = parseLength(value, dpi);
                    break;
                case "numCol":
                    this.columnCount = Integer.parseInt(value);
                    break;
                case "rIns":
                    this.rightInset = parseLength(value, dpi);
                    break;
                case "rot":
                    this.rotation = Integer.parseInt(value) / 60000.0f;
                    break;
                case "rtlCol":
                    this.rightToLeftColumns = OfficeHelper.stringToBool(value);
                    break;
                case "spcCol":
                    this.columnSpacing = parseLength(value, dpi);
                    break;
                case "spcFirstLastPara":
                    this.firstLastParagraphSpacing = OfficeHelper.stringToBool(value);
                    break;
                case "tIns":
                    this.topInset = parseLength(value, dpi);
                    break;
                case "upright":
                    this.upright = OfficeHelper.stringToBool(value);
                    break;
                case "vert":
                    this.vertical = value;
                    break;
                case "vertOverflow":
                    this.vertOverflow = value;
                    break;
                case "wrap":
                    this.wrapGiven = true;
                    this.wrapText = !value.equals("none");
                    break;
                default:
                    break;
            }
        });

        // Child elements are visited after the attributes. Here normAutofit is matched without a
        // prefix, and the nested forEachAttribute call inside the callback supplies fontScale and
        // lnSpcReduction, each divided by 100000 as in the DOM path.
        reader.forEachChildElement(
                (element) -> {
            if (element.equals("normAutofit")) {
                reader.forEachAttribute(
                        (aName, aValue) -> {
                    switch (aName) {
                        case "fontScale":
                            this.scaled = Float.parseFloat(aValue) / 100000.0f;
                            break;
                        case "lnSpcReduction":
                            this.lineSpaceReduction = Float.parseFloat(aValue) / 100000.0f;
                            break;
                        default:
                            break;
                    }
                });
            }
        });
    }

    /**
     * If the string ends in a digit the length is in EMUs; otherwise it carries
     * its own unit.
     *
     * @param s The string to parse
     * @param dpi The output dpi
     */
    private float parseLength(final String s, final int dpi) {
        float result;
        // "91440" ends in '0', so it goes to emusToPixf as an integer, while "0.1in" ends in 'n'
        // and goes to unitsToPixF. An empty string makes charAt(-1) throw
        // StringIndexOutOfBoundsException. A decimal such as "12.5" ends in a digit but fails
        // Integer.parseInt.
        final char k = s.charAt(s.length() - 1);
        if ((k >= '0') && (k <= '9')) {
            result = OfficeHelper.emusToPixf(Integer.parseInt(s), dpi);
        } else {
            result = OfficeHelper.unitsToPixF(s, dpi);
        }
        return result;
    }

    /**
     * Returns a separate object with every field taken from this one. Strings are duplicated with
     * new String, and boxed values are shared, as they are immutable.
     */
    public TextBodyPropertiesData copy() {
        final TextBodyPropertiesData result = new TextBodyPropertiesData();

        if (this.anchor != null) {
            result.anchor = new String(this.anchor);
        }
        if (this.vertOverflow != null) {
            result.vertOverflow = new String(this.vertOverflow);
        }
        if (this.vertical != null) {
            result.vertical = new String(this.vertical);
        }

        result.anchorCentered = this.anchorCentered;
        result.bottomInset = this.bottomInset;
        result.leftInset = this.leftInset;
        result.rightInset = this.rightInset;
        result.topInset = this.topInset;
        result.columnCount = this.columnCount;
        result.rightToLeftColumns = this.rightToLeftColumns;
        result.columnSpacing = this.columnSpacing;
        result.firstLastParagraphSpacing = this.firstLastParagraphSpacing;
        result.clipHorizontal = this.clipHorizontal;
        result.wrapText = this.wrapText;
        result.wrapGiven = this.wrapGiven;
        result.rotation = this.rotation;
        result.upright = this.upright;
        result.compatLineSpacing = this.compatLineSpacing;
        result.forceAntiAlias = this.forceAntiAlias;
        result.scaled = this.scaled;
        result.lineSpaceReduction = this.lineSpaceReduction;

        return result;
    } 
}
