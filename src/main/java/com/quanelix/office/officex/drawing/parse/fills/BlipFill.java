/*
 * Parses a DrawingML blip fill element into a picture fill. Attributes of the element give dpi and
 * rotWithShape, and its children give the embedded image target, a source crop rectangle, tiling
 * settings and a stretch rectangle. The image target is resolved through the relationship table.
 * The public constructor reads everything in one pass over the attributes and then one pass over
 * the children. copy builds an independent instance through the private constructor. Any element
 * that is not present leaves its field at the Java default, so its rectangle or point stays null.
 */
package com.quanelix.office.officex.drawing.parse.fills;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;

import java.util.Hashtable;

import org.w3c.dom.Node;

public class BlipFill implements Fill {

    /**
     * Stays 0 when the dpi attribute is absent.
     */
    int dpi;
    boolean rotWithShape;
    /** The part the r:embed relationship points to, or null. */
    public String embedTarget;
    RelativeRectangle srcRect;
    String alignment;
    boolean flipX;
    boolean flipY;
    /**
     * Set only when an a:tile child is seen, together with tileOffset, so null means the fill is
     * not tiled.
     */
    private Point tileScale;
    Point tileOffset;
    RelativeRectangle stretchRect;

    public Point getTileScale() {
        return tileScale;
    }

    void setTileScale(Point tileScale) {
        this.tileScale = tileScale;
    }

    /**
     * Used only by copy, which sets every field itself.
     */
    private BlipFill() {
    }

    /**
     * pxPerIn is passed to the offset conversions for tx and ty. rels maps relationship ids to
     * their data and may be null, in which case embedTarget stays null.
     */
    public BlipFill(Node node, Hashtable<String, OfficeRelData> rels, int pxPerIn) {
        for (int i = 0; i < node.getAttributes().getLength(); i++) {
            Node current = node.getAttributes().item(i);
            if (current.getNodeName().equals("dpi")) {
                dpi = Integer.parseInt(current.getNodeValue());
            }
            else if (current.getNodeName().equals("rotWithShape")) {
                rotWithShape = OfficeHelper.stringToBool(current.getNodeValue());
            }
        }
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
            Node current = node.getChildNodes().item(i);
            if (current.getNodeName().equals("a:blip")) {
                // The target is taken only when the attribute exists and its id is a key in rels;
                // an unknown id leaves embedTarget null instead of failing.
                Node embed = current.getAttributes().getNamedItem("r:embed");
                if (embed != null && rels != null && rels.containsKey(embed.getNodeValue())) {
                    embedTarget = rels.get(embed.getNodeValue()).target;
                }
            }
            else if (current.getNodeName().equals("a:srcRect")) {
                srcRect = new RelativeRectangle(current);
            }
            else if (current.getNodeName().equals("a:tile")) {
                // Both points are created fresh for each a:tile element before its attributes are
                // read, so any attribute missing from it keeps the Point default.
                setTileScale(new Point());
                tileOffset = new Point();
                for (int k = 0; k < current.getAttributes().getLength(); k++) {
                    Node tile = current.getAttributes().item(k);
                    if (tile.getNodeName().equals("algn")) {
                        alignment = tile.getNodeValue();
                    }
                    else if (tile.getNodeName().equals("flip")) {
                        // Checked with contains, so a flip value of "xy" sets both flags.
                        if (tile.getNodeValue().contains("x")) {
                            flipX = true;
                        }
                        if (tile.getNodeValue().contains("y")) {
                            flipY = true;
                        }
                    }
                    else if (tile.getNodeName().equals("sx")) {
                        // Both forms end up in percent: "50%" gives 50, and "50000" gives 50000 /
                        // 1000 = 50.
                        if (tile.getNodeValue().endsWith("%")) {
                            getTileScale().setX(Float.parseFloat(tile.getNodeValue().replace("%", "")));
                        }
                        else {
                            getTileScale().setX(Float.parseFloat(tile.getNodeValue()) / 1000f);
                        }
                    }
                    else if (tile.getNodeName().equals("sy")) {
                        if (tile.getNodeValue().endsWith("%")) {
                            getTileScale().setY(Float.parseFloat(tile.getNodeValue().replace("%", "")));
                        }
                        else {
                            getTileScale().setY(Float.parseFloat(tile.getNodeValue()) / 1000f);
                        }
                    }
                    else if (tile.getNodeName().equals("tx")) {
                        final String tx = tile.getNodeValue();
                        // Codes 48 to 57 are the ASCII digits. A value ending in a digit is parsed
                        // as an integer and passed to emusToPixf. Anything else, such as a value
                        // ending in a unit suffix, goes to unitsToPix.
                        if (tx.charAt(tx.length() - 1) > 47 && tx.charAt(tx.length() - 1) < 58) {
                            tileOffset.setX(OfficeHelper.emusToPixf(Integer.parseInt(tx), pxPerIn));
                        }
                        else {
                            tileOffset.setX(OfficeHelper.unitsToPix(tx, pxPerIn));
                        }
                    }
                    else if (tile.getNodeName().equals("ty")) {
                        final String tx = tile.getNodeValue();
                        if (tx.charAt(tx.length() - 1) > 47 && tx.charAt(tx.length() - 1) < 58) {
                            tileOffset.setY(OfficeHelper.emusToPixf(Integer.parseInt(tx), pxPerIn));
                        }
                        else {
                            tileOffset.setY(OfficeHelper.unitsToPix(tx, pxPerIn));
                        }
                    }
                }
            }
            else if (current.getNodeName().equals("a:stretch")) {
                // Only the first child node is read as the rectangle, whatever its type.
                if (current.getChildNodes().getLength() > 0) {
                    stretchRect = new RelativeRectangle(current.getChildNodes().item(0));
                }
            }

        }
    }

    @Override
    public Fill copy() {
        // Strings are shared because they are immutable, while rectangles and points are copied so
        // that edits to the copy do not reach this fill.
        final BlipFill copy = new BlipFill();
        copy.dpi = this.dpi;
        copy.rotWithShape = this.rotWithShape;
        copy.embedTarget = this.embedTarget;
        if (null != this.srcRect) {
            copy.srcRect = this.srcRect.copy();
        }
        copy.alignment = this.alignment;
        copy.flipX = this.flipX;
        copy.flipY = this.flipY;
        if (getTileScale() != null) {
            copy.setTileScale(getTileScale().copy());
        }
        if (tileOffset != null) {
            copy.tileOffset = tileOffset.copy();
        }
        if (null != this.stretchRect) {
            copy.stretchRect = this.stretchRect.copy();
        }
        return copy;
    }
}
