/*
 * Collects the drawing attributes of one shape into a flat set of public fields, from one of two
 * sources: a parsed DrawingML shape-properties object, or a raw DOM node with VML-style
 * attributes, child elements and a CSS-like style string. The DOM constructor reads all attributes
 * first and then the child elements, so a child such as solidFill overwrites a fill colour that an
 * attribute set. The style attribute goes to parseStyle, which resets sizes, margins and
 * positioning to defaults before it applies each property. The four-argument constructor runs the
 * three-argument one and then lets the parent shape type supply stroke defaults.
 */
package com.quanelix.office.officex.drawing.render;

import com.quanelix.office.officex.docx.parse.DocxBLC;
import com.quanelix.office.officex.drawing.parse.ShapeType;
import com.quanelix.office.officex.drawing.parse.fills.BlipFill;
import com.quanelix.office.officex.drawing.parse.fills.Fill;
import com.quanelix.office.officex.drawing.parse.fills.NoFill;
import com.quanelix.office.officex.drawing.parse.fills.PatternFill;
import com.quanelix.office.officex.drawing.parse.fills.SolidFill;
import com.quanelix.office.officex.drawing.parse.shapes.LineProperties;
import com.quanelix.office.officex.drawing.parse.shapes.PresetGeometry;
import com.quanelix.office.officex.drawing.parse.shapes.ShapeGeometry;
import com.quanelix.office.officex.drawing.parse.shapes.ShapePropertiesData;
import com.quanelix.office.officex.drawing.parse.shapes.Transform;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Margin;
import com.quanelix.office.officex.xlsx.parse.XlsxCellAnchorInfo;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

public class ShapeProperties {
    public Float heightPercentage, widthPercentage;
    public String widthRelative, heightRelative;
    public Float strokeWeight;
    public Color strokeColor, fillColor, borderTopColor, borderBottomColor, borderLeftColor, borderRightColor;
    public String id, path, title, position, relativePosition;
    public ArrayList<Float> tableLimits;
    public Margin inset;
    public boolean fitToText;
    public String yPos, xPos;
    public String xPosRel, yPosRel;
    public Float top, left;
    public Float marginBottom, marginLeft, marginRight, marginTop, height, width;
    public Float xOffset, yOffset;
    public Point from, to;
    public Float wrapDistanceLeft, wrapDistanceRight;
    public String hrAlign, vTextAnchor;
    public Boolean hr, onMouseOver, ruleInitiator, button;
    public Boolean onEd, allowOverlap, ruleProxy, doubleClickNotify, bullet, filled, forceDash, preferRelative, hrNoShade, hrStd, oleIcon, print, userHidden, userDrawn;
    public Integer zIndex, tableProperties;
    public String embedTarget;
    public String hrEf, shapeName, cssClass, wrapType;
    public String shapeImageData, flip;
    public Float hrHeight, hrWidth, hrPct;
    /**
     * Starts at 0 so a shape with no rotation in its transform or style still has a usable value.
     * parseStyle stores degrees, and the DrawingML constructor copies the transform's rot value as
     * it is.
     */
    public Float rotation = 0.0f;
    public Float arcLength;
    public Point coordSize, coordOrig;
    public Boolean visibility = true;
    public ArrayList<DocxBLC> docxText = new ArrayList<>();
    public String startArrow, endArrow, connectorType;
    public Float msoWrapDistanceTop, msoWrapDistanceBottom, msoWrapDistanceLeft, msoWrapDistanceRight;
    /**
     * Holds shape adjustment values in order. The VML adj attribute can put null entries here to
     * keep later values at their positions.
     */
    public ArrayList<Float> adj = new ArrayList<>();
    public ArrayList<Point> pathConnectLocs;
    public String bwMode, bwPure;
    public Boolean msoWrapEdited;
    public String reGroupId;
    public String stylePath;
    public String target;
    public String msoWrapMode;
    public Float spt;
    public String type;
    public XlsxCellAnchorInfo xlsxAnchorInfo;
    public ArrayList<Point> wrapCoords;
    /**
     * Null means no source has set the stroke state yet. The strokeweight attribute and the
     * parent-type defaults test for null, so callers that need a plain answer use isStroked.
     */
    private Boolean stroked;

    /**
     * Turns "never set" into false, so callers cannot tell an unset stroke from an explicit "no
     * stroke" through this getter.
     */
    public boolean isStroked() {
        return stroked == null ? false : stroked;
    }

    public void setStroked(boolean stroked) {
        this.stroked = stroked;
    }

    /**
     * Also reports false when filled is null, for example when only an image fill was seen.
     */
    public boolean isFilled() {
        return filled == null ? false : filled;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public ShapeProperties() {

    }

    /**
     * Maps the DrawingML structure onto the flat fields. Each part (transform, fill, outline,
     * geometry) is optional and is skipped when null, which leaves the field defaults in place.
     */
    public ShapeProperties(ShapePropertiesData pShapeProps) {
        if (pShapeProps.transform != null) {
            Transform transform = pShapeProps.transform;
            if (transform.extents != null) {
                this.width = transform.extents.getX();
                this.height = transform.extents.getY();
            }
            if (transform.offset != null) {
                this.xOffset = transform.offset.getX();
                this.yOffset = transform.offset.getY();
            }
            if (transform.rot != null) {
                this.rotation = transform.rot;
            }
            // "b" marks a shape flipped both vertically and horizontally
            if (transform.flipV) {
                if (transform.flipH) {
                    flip = "b";
                } else
                    flip = "v";
            } else if (transform.flipH)
                flip = "h";
        }
        if (pShapeProps.getFill() != null) {
            Fill fill = pShapeProps.getFill();
            // An image fill records only the embed target and leaves filled unset, so isFilled
            // still reports false for a picture fill.
            if (fill instanceof BlipFill) {
                this.embedTarget = ((BlipFill) fill).embedTarget;
            } else if (fill instanceof NoFill) {
                this.setFilled(false);
            } else if (fill instanceof PatternFill) {
                // A pattern fill is reduced to a solid fill in its background colour. The
                // foreground and the pattern itself are dropped.
                this.fillColor = ((PatternFill) fill).getBackground();
                this.setFilled(true);
            } else if (fill instanceof SolidFill) {
                // The fill counts as on even when the solid fill has no colour. In that case
                // fillColor keeps whatever it held before.
                this.setFilled(true);
                if (((SolidFill) fill).getColor() != null) {
                    this.fillColor = ((SolidFill) fill).getColor();
                }
            }
        }
        if (pShapeProps.getOutline() != null) {
            LineProperties outline = pShapeProps.getOutline();
            // Copied even when the outline has no width, so strokeWeight can stay null while an
            // outline exists.
            this.strokeWeight = outline.width;
            if (outline.headEndType != null) {
                startArrow = outline.headEndType;
            }
            if (outline.tailEndType != null) {
                endArrow = outline.tailEndType;
            }
            // A null fill or any other fill type leaves stroked unset. Only the three types
            // checked here decide it.
            Fill fill = outline.fill;
            if (fill instanceof NoFill) {
                this.setStroked(false);
            } else if (fill instanceof PatternFill) {
                this.setStroked(true);
                this.strokeColor = ((PatternFill) fill).getBackground();
            } else if (fill instanceof SolidFill) {
                this.setStroked(true);
                if (((SolidFill) fill).getColor() != null) {
                    this.strokeColor = ((SolidFill) fill).getColor();
                }
            }
        } else {
            // With no outline element at all, the shape is explicitly unstroked rather than left
            // unset.
            this.setStroked(false);
        }
        if (pShapeProps.getGeometry() != null) {
            ShapeGeometry geometry = pShapeProps.getGeometry();
            if (geometry instanceof PresetGeometry) {
                PresetGeometry preset = ((PresetGeometry) geometry);
                this.shapeName = preset.name;
                // Only formulas beginning with "val" are kept. substring(4) skips "val" and one
                // separator, so "val 50000" adds 50000. Any other formula is dropped, which shifts
                // the positions of the values after it in adj.
                if (preset.shapeAdjustValues != null && preset.shapeAdjustValues.size() > 0) {
                    for (int i = 0; i < preset.shapeAdjustValues.size(); i++) {
                        String f = preset.shapeAdjustValues.get(i).formula;
                        if (f.startsWith("val")) {
                            adj.add(Float.parseFloat(f.substring(4)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Parent defaults apply only when the node itself left stroked unset and the parent type is
     * stroked. In that case the stroke is turned on, with black and a weight of 1 filling in only
     * the colour and weight that are still missing.
     */
    public ShapeProperties(Node pShape, Hashtable<String, OfficeRelData> files, int resolution, ShapeType parentType) {
        this(pShape, files, resolution);
        if (stroked == null && parentType.isStroked()) {
            this.setStroked(parentType.isStroked());
            if (strokeColor == null) {
                strokeColor = new Color(java.awt.Color.black);
            }
            if (strokeWeight == null) {
                strokeWeight = 1f;
            }
        }
    }

    public ShapeProperties(Node pShape, Hashtable<String, OfficeRelData> files, int resolution) {
        // Attributes are applied in the order listAttributes returns them. Where two attributes
        // touch the same field, as fillcolor and filled both do, the later one wins.
        for (Node a : OfficeHelper.listAttributes(pShape)) {
            switch (OfficeHelper.getNodeName(a)) {
                case "arcsize":
                    String p = a.getNodeValue();
                    // The "f" suffix divides by 64800, so "5400f" gives 0.0833. A "%" value is
                    // divided by 100, so "10%" gives 0.1. A bare number is used as written.
                    if (p.endsWith("f")) {
                        arcLength = Float.parseFloat(p.substring(0, p.length() - 1)) / 64800;
                    } else if (p.endsWith("%")) {
                        arcLength = Float.parseFloat(p.substring(0, p.length() - 1)) / 100;
                    } else {
                        arcLength = Float.parseFloat(p);
                    }
                    break;
                case "coordsize":
                    // Both comma-separated parts must be integers. "21600,21600" gives the point
                    // (21600, 21600).
                    String[] dim = a.getNodeValue().split(",");
                    coordSize = new Point(Integer.parseInt(dim[0]), Integer.parseInt(dim[1]));
                    break;
                case "coordorigin":
                    String[] origin = a.getNodeValue().split(",");
                    int x = 0, y = 0;
                    // Either part may be empty and then counts as 0. "-10800," has only one part
                    // after split, so it gives (-10800, 0), and ",5" gives (0, 5).
                    if (!origin[0].equals("")) {
                        x = Integer.parseInt(origin[0]);
                    }
                    if (origin.length == 2 && !origin[1].equals("")) {
                        y = Integer.parseInt(origin[1]);
                    }
                    coordOrig = new Point(x, y);
                    break;
                case "fillcolor":
                    // A fill colour implies the shape is filled. A filled attribute handled later
                    // can still turn this off.
                    setFilled(true);
                    fillColor = new Color(a.getNodeValue());
                    break;
                case "filled":
                    setFilled(OfficeHelper.stringToBool(a.getNodeValue()));
                    break;
                case "id":
                    id = a.getNodeValue();
                    break;
                case "strokecolor":
                    strokeColor = new Color(a.getNodeValue());
                    break;
                case "stroked":
                    setStroked(OfficeHelper.stringToBool(a.getNodeValue()));
                    break;
                case "strokeweight":
                    // A weight turns the stroke on only if no stroked attribute has been seen yet.
                    // A stroked="f" handled first keeps the stroke off, while one handled later
                    // overrides this true.
                    if (stroked == null) stroked = true;
                    strokeWeight = OfficeHelper.unitsToPixF(a.getNodeValue(), resolution);
                    break;
                case "to":
                    String[] sa = a.getNodeValue().split(",");
                    // Each coordinate is converted on its own through unitsToPixF at the given
                    // resolution, so "1in,2in" becomes a pixel point.
                    to = new Point(OfficeHelper.unitsToPixF(sa[0], resolution), OfficeHelper.unitsToPixF(sa[1], resolution));
                    break;
                case "from":
                    String[] sf = a.getNodeValue().split(",");
                    from = new Point(OfficeHelper.unitsToPixF(sf[0], resolution), OfficeHelper.unitsToPixF(sf[1], resolution));
                    break;
                case "path":
                    path = a.getNodeValue();
                    break;
                case "hralign":
                    hrAlign = a.getNodeValue();
                    break;
                case "style":
                    // parseStyle resets width, height, margins and positioning every time it runs,
                    // so any of those values set before this call are replaced.
                    parseStyle(a.getNodeValue(), resolution);
                    break;
                case "gfxdata":
                    shapeImageData = a.getNodeValue();
                    break;
                case "adj":
                    String adjs = a.getNodeValue();
                    // Empty entries keep their place as null, so "10800,,5400" gives [10800, null,
                    // 5400]. Trailing empty entries are dropped by split.
                    String[] f = adjs.split(",");
                    for (int i = 0; i < f.length; i++) {
                        if (f[i].isEmpty()) {
                            adj.add(null);
                        } else {
                            adj.add(Float.parseFloat(f[i]));
                        }
                    }
                    break;
            }
        }

        // Children run after every attribute, so their values take precedence over the same fields
        // set from attributes.
        for (Node n : OfficeHelper.listChildren(pShape)) {
            switch (OfficeHelper.getNodeName(n)) {
                case "imagedata":
                    for (Node a : OfficeHelper.listAttributes(n)) {
                        // Both relationship attribute names are accepted. The id must be a key in
                        // files, otherwise embedTarget is left unchanged. If both attributes
                        // match, the one handled last sets the target.
                        if (a.getNodeName().equals("r:id") || a.getNodeName().equals("o:relid")) {
                            if (files.containsKey(a.getNodeValue())) {
                                embedTarget = files.get(a.getNodeValue()).target;
                            }
                        }
                    }
                    break;
                case "solidFill":
                    setFilled(true);
                    // Replaces any colour that came from a fillcolor attribute and marks the shape
                    // as filled.
                    fillColor = new SolidFill(n).getColor();
                    break;
                case "textbox":
                    if (n.getAttributes().getNamedItem("inset") != null) {
                        // The inset starts from 0.1 inch on two sides and half of that on the
                        // other two. Each non-empty comma-separated entry then replaces one side
                        // by position: left, top, right, bottom. "0.05in,,0.05in" changes left and
                        // right and keeps the default top and bottom.
                        float pixel = OfficeHelper.unitsToPixF("0.1in", resolution);
                        inset = new Margin(pixel, pixel, pixel / 2, pixel / 2);
                        String[] in = n.getAttributes().getNamedItem("inset").getNodeValue().split(",");
                        for (int i = 0; i < in.length; i++) {
                            if (in[i].length() > 0) {
                                pixel = OfficeHelper.unitsToPixF(in[i], resolution);
                                switch (i) {
                                    case 0:
                                        inset.setLeft(pixel);
                                        break;
                                    case 1:
                                        inset.setTop(pixel);
                                        break;
                                    case 2:
                                        inset.setRight(pixel);
                                        break;
                                    case 3:
                                        inset.setBottom(pixel);
                                        break;
                                }
                            }
                        }
                    }
                    break;
                case "wrap":
                    for (Node a : OfficeHelper.listAttributes(n)) {
                        if (a.getNodeName().equals("type")) {
                            wrapType = a.getNodeValue();
                        }
                    }
                    break;
                case "stroke":
                    for (Node a : OfficeHelper.listAttributes(n)) {
                        switch (OfficeHelper.getNodeName(a)) {
                            case "endarrow":
                                endArrow = a.getNodeValue();
                                break;
                            case "startarrow":
                                startArrow = a.getNodeValue();
                                break;
                        }
                    }
                    break;
                case "path":
                    for (Node a : OfficeHelper.listAttributes(n)) {
                        if (a.getNodeName().equals("o:connectlocs")) {
                            pathConnectLocs = new ArrayList<>();
                            String v = a.getNodeValue();
                            try {
                                // Each ";"-separated pair becomes one point, so "10800,0;0,10800"
                                // gives two points. A number that does not parse ends the loop,
                                // and the points read before it stay in the list.
                                for (String coords : v.split(";")) {
                                    float c_x = Float.parseFloat(coords.split(",")[0]);
                                    float c_y = Float.parseFloat(coords.split(",")[1]);
                                    pathConnectLocs.add(new Point(c_x, c_y));
                                }
                            } catch (NumberFormatException e) {
                                // Ignore
                            }
                        }
                    }
                    break;
                case "ClientData":
                    // Spreadsheet anchoring data is parsed separately at the same resolution and
                    // kept for layout in a worksheet.
                    xlsxAnchorInfo = new XlsxCellAnchorInfo(n, resolution);
                    break;
            }
        }
    }

    /**
     * Resets every sizing and positioning field to its default on each call, so properties missing
     * from the style string end up as zero, "absolute", "text" or "default" rather than keeping
     * earlier values.
     */
    private void parseStyle(String pStyle, int resolution) {
        wrapDistanceRight = (float) 0;
        wrapDistanceLeft = (float) 0;
        marginTop = (float) 0;
        marginRight = (float) 0;
        marginLeft = (float) 0;
        marginBottom = (float) 0;
        height = (float) 0;
        width = (float) 0;

        zIndex = 0;

        position = "default";
        xPos = "absolute";
        yPos = "absolute";
        heightRelative = "text";
        widthRelative = "text";

        String s = pStyle;
        // Only a string containing ";" is parsed. A style with a single property and no semicolon
        // keeps only the defaults above.
        if (s.contains(";")) {
            String[] styles = s.split(";");
            for (int i = 0; i < styles.length; i++) {
                // The property name is lower-cased and trimmed, but the value is used exactly as
                // written, so spaces around it reach the parsers below.
                String[] p = styles[i].split(":");

                String property = p[0].toLowerCase().trim();
                String value = p[1];

                switch (property) {
                    case "flip":
                        flip = value;
                        break;
                    case "height":
                        // A last digit or '.' means a bare number, taken as pixels with no
                        // conversion; any unit suffix falls to the branches below.
                        if (Character.isDigit(value.charAt(value.length() - 1)) || value.endsWith(".")) {
                            height = Float.parseFloat(value);
                        } else if (value.endsWith("em") || value.endsWith("ex")) {
                            // em and ex both use a fixed scale of 12, so "2em" gives a height of
                            // 24.
                            height = 12 * Float.parseFloat(value.substring(0, value.length() - 2));
                        } else if (value.endsWith("%")) {
                            // a percentage is relative to the container; the height is left unset
                        } else {
                            // Other units such as "72pt" or "1in" are converted to pixels at the
                            // given resolution.
                            height = OfficeHelper.unitsToPixF(value, resolution);
                        }
                        break;
                    case "width":
                        // Width uses the same rules as height: bare numbers as written, em/ex
                        // times 12, percentages skipped, and other units converted.
                        if (Character.isDigit(value.charAt(value.length() - 1)) || value.endsWith(".")) {
                            width = Float.parseFloat(value);
                        } else if (value.endsWith("em") || value.endsWith("ex")) {
                            width = 12 * Float.parseFloat(value.substring(0, value.length() - 2));
                        } else if (value.endsWith("%")) {
                            // a percentage is relative to the container; the width is left unset
                        } else {
                            width = OfficeHelper.unitsToPixF(value, resolution);
                        }
                        break;
                    case "rotation":
                        if (value.endsWith("fd")) {
                            // A value ending in "fd" is in fractional degrees scaled by 65536, so
                            // "5898240fd" gives 90 degrees; without the suffix the value is
                            // plain degrees.
                            rotation = (float) (Double.parseDouble(value.substring(0, value.length() - 2)) / 65536.0);
                        } else {
                            // Without the suffix the value is read as plain degrees, for example
                            // "45".
                            rotation = Float.parseFloat(value);
                        }
                        break;
                    case "position":
                        position = value;
                        break;
                    case "mso-position-horizontal":
                        xPos = value;
                        break;
                    case "mso-position-horizontal-relative":
                        xPosRel = value;
                        break;
                    case "mso-position-vertical":
                        yPos = value;
                        break;
                    case "mso-position-vertical-relative":
                        yPosRel = value;
                        break;
                    case "left":
                        // left and top are read as bare numbers with no unit conversion, unlike
                        // height and width.
                        left = Float.parseFloat(value);
                        break;
                    case "top":
                        top = Float.parseFloat(value);
                        break;
                    case "mso-width-percent":
                        // Percentages are stored as written. How they combine with widthRelative
                        // and heightRelative is left to the code that reads these fields.
                        widthPercentage = Float.parseFloat(value);
                        break;
                    case "mso-height-percent":
                        heightPercentage = Float.parseFloat(value);
                        break;
                    case "mso-height-relative":
                        heightRelative = value;
                        break;
                    case "mso-width-relative":
                        widthRelative = value;
                        break;
                    case "mso-wrap-distance-left":
                        // Wrap distances and margins go through twipsToPix, a different conversion
                        // from the unitsToPixF used for height and width.
                        wrapDistanceLeft = (float) OfficeHelper.twipsToPix(value, resolution);
                        break;
                    case "mso-wrap-distance-right":
                        wrapDistanceRight = (float) OfficeHelper.twipsToPix(value, resolution);
                        break;
                    case "margin-bottom":
                        marginBottom = (float) OfficeHelper.twipsToPix(value, resolution);
                        break;
                    case "margin-left":
                        marginLeft = (float) OfficeHelper.twipsToPix(value, resolution);
                        break;
                    case "margin-right":
                        marginRight = (float) OfficeHelper.twipsToPix(value, resolution);
                        break;
                    case "margin-top":
                        marginTop = (float) OfficeHelper.twipsToPix(value, resolution);
                        break;

                    case "v-text-anchor":
                        this.vTextAnchor = value;
                        break;
                    case "z-index":
                        // Parsed as an integer, so negative values are kept, and the 0 default is
                        // overwritten.
                        zIndex = Integer.parseInt(value);
                        break;
                    case "allowoverlap":
                        // Stored as a nullable Boolean, so shapes whose style does not mention
                        // overlap keep null here.
                        this.allowOverlap = OfficeHelper.stringToBool(value);
                        break;
                    case "path":
                        this.stylePath = value;
                        break;
                }
            }
        }

    }

}
