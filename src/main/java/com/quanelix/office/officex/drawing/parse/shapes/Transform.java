/*
 * Holds a drawing transform made of horizontal and vertical flips, a rotation in degrees, and four
 * optional points: offset, extents, child offset and child extents. The points are converted
 * through OfficeHelper at the given dpi. Either constructor reads the flipH, flipV and rot
 * attributes and then the off, ext, chOff and chExt children, from a DOM Node or a SnowReader.
 * copy deep-copies the points and overlay lays one transform over another. groupAdjust maps this
 * transform from a group's child coordinate space into the group's own space, changing it in
 * place.
 */
package com.quanelix.office.officex.drawing.parse.shapes;

import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.SnowReader;

import org.w3c.dom.Node;

public class Transform {
    /**
     * Both flips are false when their attribute is absent; as primitives they have no unset state.
     */
    public boolean flipH;
    public boolean flipV;
    /**
     * Degrees from rot divided by 60000, e.g. 2700000 gives 45.0f; null when absent.
     */
    public Float rot;
    public Point offset;
    public Point childOffset;
    public Point extents;
    public Point childExtents;

    public Transform() {
    } 

    /**
     * Copies base, takes both flips from the overlay unconditionally, and takes every non-null rot
     * or point from it. Points are copied, so the result shares no Point with either argument.
     */
    public static Transform overlay(
            final Transform base,
            final Transform overlay) {
        final Transform result = base.copy();

        result.flipH = overlay.flipH;
        result.flipV = overlay.flipV;
        if (overlay.rot != null) {
            result.rot = overlay.rot;
        }
        if (overlay.offset != null) {
            result.offset = overlay.offset.copy();
        }
        if (overlay.extents != null) {
            result.extents = overlay.extents.copy();
        }
        if (overlay.childOffset != null) {
            result.childOffset = overlay.childOffset.copy();
        }
        if (overlay.childExtents != null) {
            result.childExtents = overlay.childExtents.copy();
        }

        return result;
    }

    /**
     * @param node The Node this object is built from
     * @param dpi The output dpi
     */
    public Transform(final Node node, final int dpi) {
        // The attribute count is read once into iEnd; attributes other than flipH, flipV and rot
        // are skipped.
        for (
                int i = 0,
                    iEnd = node.getAttributes().getLength();
                i < iEnd;
                ++i) {
            final Node e = node.getAttributes().item(i);
            final String s = e.getNodeName();
            if (s.equals("flipH")) {
                this.flipH = OfficeHelper.stringToBool(e.getNodeValue());
            } else if (s.equals("flipV")) {
                this.flipV = OfficeHelper.stringToBool(e.getNodeValue());
            } else if (s.equals("rot")) {
                this.rot = Integer.parseInt(e.getNodeValue()) / 60000.0f;
            } 
        } 

        // Each matching child creates a fresh Point, so a repeated off, ext, chOff or chExt
        // element replaces the earlier one.
        for (
                int i = 0,
                    iEnd = node.getChildNodes().getLength();
                i < iEnd;
                ++i) {
            final Node e = node.getChildNodes().item(i);
            final String s = OfficeHelper.getNodeName(e);
            if (s.equals("off")) {
                this.offset = new Point();
                for (
                        int j = 0,
                            jEnd = e.getAttributes().getLength();
                        j < jEnd;
                        ++j) {
                    final Node g = e.getAttributes().item(j);
                    final String str = g.getNodeValue();
                    float val = 0;
                    // '/' and ':' are the ASCII neighbours of '0' and '9', so a value ending in a
                    // digit, e.g. "914400", is read as integer EMUs and anything else, e.g. "1in",
                    // goes to unitsToPix. The value is converted before its name is checked, so an
                    // attribute other than x or y still throws if it does not parse.
                    if ((str.charAt(str.length() - 1) > '/') && (str.charAt(str.length() - 1) < ':')) {
                        val = OfficeHelper.emusToPixf(Integer.parseInt(str), dpi);
                    } else {
                        val = OfficeHelper.unitsToPix(str, dpi);
                    }
                    if (g.getNodeName().equals("x")) {
                        this.offset.setX(val);
                    } else if (g.getNodeName().equals("y")) {
                        this.offset.setY(val);
                    } 
                } 
            } else if (s.equals("ext")) {
                // Extents accept only integer EMUs; a cx or cy with a unit suffix makes
                // Integer.parseInt throw NumberFormatException.
                this.extents = new Point();
                for (
                        int j = 0,
                            jEnd = e.getAttributes().getLength();
                        j < jEnd;
                        ++j) {
                    final Node f = e.getAttributes().item(j);
                    if (f.getNodeName().equals("cx")) {
                        this.extents.setX(OfficeHelper.emusToPixf(
                                Integer.parseInt(f.getNodeValue()), dpi));
                    } else if (f.getNodeName().equals("cy")) {
                        this.extents.setY(OfficeHelper.emusToPixf(
                                Integer.parseInt(f.getNodeValue()), dpi));
                    } 
                } 
            } else if (s.equals("chOff")) {
                // chOff uses the same last-character test as off.
                this.childOffset = new Point();
                for (
                        int j = 0,
                            jEnd = e.getAttributes().getLength();
                        j < jEnd;
                        ++j) {
                    final Node g = e.getAttributes().item(j);
                    final String str = g.getNodeValue();
                    float val = 0;
                    if ((str.charAt(str.length() - 1) > '/') && (str.charAt(str.length() - 1) < ':')) {
                        val = OfficeHelper.emusToPixf(Integer.parseInt(str), dpi);
                    } else {
                        val = OfficeHelper.unitsToPix(str, dpi);
                    }
                    if (g.getNodeName().equals("x")) {
                        this.childOffset.setX(val);
                    } else if (g.getNodeName().equals("y")) {
                        this.childOffset.setY(val);
                    } 
                } 
            } else if (s.equals("chExt")) {
                // chExt is read like ext: integer EMUs only.
                this.childExtents = new Point();
                for (
                        int j = 0,
                            jEnd = e.getAttributes().getLength();
                        j < jEnd;
                        ++j) {
                    final Node g = e.getAttributes().item(j);
                    if (g.getNodeName().equals("cx")) {
                        this.childExtents.setX(OfficeHelper.emusToPixf(
                                Integer.parseInt(g.getNodeValue()), dpi));
                    } else if (g.getNodeName().equals("cy")) {
                        this.childExtents.setY(OfficeHelper.emusToPixf(
                                Integer.parseInt(g.getNodeValue()), dpi));
                    } 
                } 
            } 
        } 
    } 

    /**
     * Reads the same data as the DOM constructor through callbacks: attributes first, then child
     * elements by name. In each child case the nested forEachAttribute call supplies that child's
     * attributes.
     */
    public Transform(final SnowReader reader, final int dpi) {
        reader.forEachAttribute(
                (name, value) -> {
            switch (name) {
                case "flipH":
                    this.flipH = OfficeHelper.stringToBool(value);
                    break;
                case "flipV":
                    this.flipV = OfficeHelper.stringToBool(value);
                    break;
                case "rot":
                    this.rot = Integer.parseInt(value) / 60000.0f;
                    break;
                default:
                    break;
            }
        });

        reader.forEachChildElement(
                (child) -> {
            switch (child) {
                case "off":
                    this.offset = new Point();
                    reader.forEachAttribute(
                            (aName, aVal) -> {
                        float val = 0;
                        // As in the DOM path, the conversion runs for every attribute before aName
                        // is switched on.
                        if ((aVal.charAt(aVal.length() - 1) > '/') && (aVal.charAt(aVal.length() - 1) < ':')) {
                            val = OfficeHelper.emusToPixf(Integer.parseInt(aVal), dpi);
                        } else {
                            val = OfficeHelper.unitsToPix(aVal, dpi);
                        }
                        switch (aName) {
                            case "x":
                                this.offset.setX(val);
                                break;
                            case "y":
                                this.offset.setY(val);
                                break;
                            default:
                                break;
                        }
                    });
                    break;
                case "ext":
                    this.extents = new Point();
                    reader.forEachAttribute(
                            (aName, aVal) -> {
                        // Every attribute of ext is converted as EMUs before its name is checked.
                        final float val = OfficeHelper.emusToPixf(Integer.parseInt(aVal), dpi);
                        switch (aName) {
                            case "cx":
                                this.extents.setX(val);
                                break;
                            case "cy":
                                this.extents.setY(val);
                                break;
                            default:
                                break;
                        }
                    });
                    break;
                case "chOff":
                    this.childOffset = new Point();
                    reader.forEachAttribute(
                            (aName, aVal) -> {
                        float val = 0;
                        if ((aVal.charAt(aVal.length() - 1) > '/') && (aVal.charAt(aVal.length() - 1) < ':')) {
                            val = OfficeHelper.emusToPixf(Integer.parseInt(aVal), dpi);
                        } else {
                            val = OfficeHelper.unitsToPix(aVal, dpi);
                        }
                        switch (aName) {
                            case "x":
                                this.childOffset.setX(val);
                                break;
                            case "y":
                                this.childOffset.setY(val);
                                break;
                            default:
                                break;
                        }
                    });
                    break;
                case "chExt":
                    this.childExtents = new Point();
                    reader.forEachAttribute(
                            (aName, aVal) -> {
                        final float val = OfficeHelper.emusToPixf(Integer.parseInt(aVal), dpi);
                        switch (aName) {
                            case "cx":
                                this.childExtents.setX(val);
                                break;
                            case "cy":
                                this.childExtents.setY(val);
                                break;
                            default:
                                break;
                        }
                    });
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Points are copied with Point.copy, so the new transform can be changed, e.g. by groupAdjust,
     * without touching this one; the Float rot is shared as it is immutable.
     */
    public Transform copy() {
        final Transform result = new Transform();
        result.flipH = this.flipH;
        result.flipV = this.flipV;
        result.rot = this.rot;
        if (this.offset != null) {
            result.offset = this.offset.copy();
        }
        if (this.extents != null) {
            result.extents = this.extents.copy();
        }
        if (this.childOffset != null) {
            result.childOffset = this.childOffset.copy();
        }
        if (this.childExtents != null) {
            result.childExtents = this.childExtents.copy();
        }

        return result;
    }

    /**
     * Example: grp has off (10,20), ext (200,100), chOff (100,50) and chExt (400,200), which gives
     * factors 0.5 and 0.5. A child at off (300,150) with ext (80,40) then becomes off (10+200*0.5,
     * 20+100*0.5) = (110,70) and ext (40,20).
     */
    public void groupAdjust(final Transform grp) {
        float horFactor = 1.0f;
        float verFactor = 1.0f;
        // Scaling needs both grp.extents and grp.childExtents, and without chExt the factors stay
        // 1. A zero child extent gives an infinite or NaN factor, since float division does not
        // throw.
        if (grp.childExtents != null) {
            horFactor = grp.extents.getX() / grp.childExtents.getX();
            verFactor = grp.extents.getY() / grp.childExtents.getY();
        }

        // A missing chOff counts as origin (0,0), so the child is then only shifted by grp.offset;
        // this.offset and grp.offset must be non-null here.
        final Point groupChildOffsets = (grp.childOffset == null) ? new Point(0, 0) : grp.childOffset.copy();
        this.offset.setX(grp.offset.getX() + ((this.offset.getX() - groupChildOffsets.getX()) * horFactor));
        this.offset.setY(grp.offset.getY() + ((this.offset.getY() - groupChildOffsets.getY()) * verFactor));

        // Extents are scaled only when the group defines a child space, and this.extents must then
        // be non-null.
        if (grp.childExtents != null) {
            this.extents.setX(this.extents.getX() * horFactor);
            this.extents.setY(this.extents.getY() * verFactor);
        }
    }
}
