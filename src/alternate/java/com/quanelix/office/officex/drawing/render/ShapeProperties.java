package com.quanelix.office.officex.drawing.render;

import com.quanelix.office.officex.docx.parse.DocxBLC;
import com.quanelix.office.officex.drawing.parse.ShapeType;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Margin;
import com.quanelix.office.officex.pptx.parse.fills.BlipFill;
import com.quanelix.office.officex.pptx.parse.fills.Fill;
import com.quanelix.office.officex.pptx.parse.fills.NoFill;
import com.quanelix.office.officex.pptx.parse.fills.PatternFill;
import com.quanelix.office.officex.pptx.parse.fills.SolidFill;
import com.quanelix.office.officex.pptx.parse.shapes.LineProperties;
import com.quanelix.office.officex.pptx.parse.shapes.PptxShapeProperties;
import com.quanelix.office.officex.pptx.parse.shapes.Transform;
import com.quanelix.office.officex.pptx.parse.shapes.geometry.PresetGeometry;
import com.quanelix.office.officex.pptx.parse.shapes.geometry.ShapeGeometry;
import com.quanelix.office.officex.xlsx.parse.XlsxCellAnchorInfo;

import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * Container for properties of a shape object.  This is a catchall of XML
 * attributes of shape related nodes.  A flag of note in this class is the
 * peculiarity in how fill, stroke and visibility are handled in shape
 * properties.  To properly interpret them, first check if one of the
 * shape's properties is present, e.g. fillColor, borderLeftColor, etc.  If the
 * property is present, then the same attribute, {@link #visibility},
 * {@link #filled}, {@link #stroked}, etc. determine if a shape is visible,
 * filled, stroked, etc.  However, if the property isn't present, then handling
 * is shape dependent -- autoshapes are not visible, and can be filled and
 * stroked unless explicitly told otherwise, while graphic shapes (lines,
 * pictures, etc.) are visible, but not filled or stroked unless explicitly told
 * otherwise.
 */
public class ShapeProperties {

    /**
     * Indicates whether the shape may overlap other shapes.
     */
    public Boolean allowOverlap;

    /**
     * Height of the shape in pixels.
     */
    public Float height;

    /**
     * Width of the shape in pixels.
     */
    public Float width;

    /**
     * Horizontal offset of the shape, <code>null</code> = not set.
     */
    public Float xOffset;

    /**
     * Vertical offset of the shape, <code>null</code> = not set.
     */
    public Float yOffset;

    /**
     * Coordinate size of the shape, <code>null</code> = not set.
     */
    public Point coordSize;

    /**
     * Coordinate origin of the shape, <code>null</code> = not set.
     */
    public Point coordOrig;

    /**
     * Defines the horizontal distance from the left edge of this object to the
     * with-respect-to object.
     */
    public Float left;

    /**
     * Defines the percentage of the width of anchorId for this object.
     */
    public Float widthPercentage;

    /**
     * Specifies a string identifying the dimension which this measure of width
     * is relative to.
     */
    public String widthRelative;

    /**
     * Defines the percentage of the height of anchorId for this object.
     */
    public Float heightPercentage;

    /**
     * Specifies a string identifying the dimension which this measure of height
     * is relative to.
     */
    public String heightRelative;

    /**
     * Defines the vertical distance from the upper edge of this object to the
     * with-respect-to object.
     */
    public Float top;

    /**
     * Path from a connector shape, <code>null</code> = not set.
     */
    public String path;

    /**
     * Position (points) of a connection site, <code>null</code> = not set.
     */
    public ArrayList<Point> pathConnectLocs;

    /**
     * List of limit shapes that define inscribe area of <code>tableGroup</code>
     * shape, <code>null</code> = not set.
     */
    public ArrayList<Float> tableLimits;

    /**
     * Bitstream property field that encapsulates information from the
     * attributes <code>tableDefinition</code>, <code>tableFormat</code> and
     * <code>tableCell</code>, <code>null</code> = not set.
     */
    public Integer tableProperties;

    /**
     * Binary data of an image compressed by the VML encoder, <code>null</code>
     * = not set.
     */
    public String shapeImageData;

    /**
     * Relationship identifier between VML shape and image data slot, <code>
     * null</code> = not set.
     */
    public Integer imageData;

    /**
     * XLSX anchor information, <code>null</code> = not set.
     */
    public XlsxCellAnchorInfo xlsxAnchorInfo;

    /**
     * Shape is part of a button field, <code>null</code> = not set.
     */
    public Boolean button;

    /**
     * Shape is from an Object Linking and Embedding, <code>null</code> = not
     * set.
     */
    public Boolean oleIcon;

    /**
     * Shape is part of a drop down field, <code>null</code> = not set.
     */
    public Boolean ruleInitiator;

    /**
     * Shape was drawn via the Word doc user interface, <code>null</code> = not
     * set.
     */
    public Boolean userDrawn;

    /**
     * Shape originated from ActiveX control proxy, <code>null</code> = not set.
     */
    public Boolean ruleProxy;

    public Boolean onEd;

    /**
     * Shape does not have spt, <code>null</code> = false.
     */
    public Boolean preferRelative;

    /**
     * Represents the odd rotation angle of the shape.
     */
    public Float rotation = 0.0F;

    /**
     * Indicates whether the shape will be printed to a physical printer.
     */
    public Boolean print;

    /**
     * Type of flip that has been applied to the shape, <code>null</code> = not
     * set.
     */
    public String flip;

    /**
     * From position of a line, <code>null</code> = not set.
     */
    public Point from;

    /**
     * To position of a line, <code>null</code> = not set.
     */
    public Point to;

    /**
     * Shape has been hidden by the user via the Word doc user interface, <code>
     * null</code> = not set.
     */
    public Boolean userHidden;

    /**
     * Flag indicating the shape is visible.
     */
    public Boolean visibility = true;

    /**
     * Record the arc length for round rectangle or round arc shapes.
     */
    public Float arcLength;

    /**
     * Bottom margin of the shape in pixels.
     */
    public Float marginBottom;

    /**
     * Left margin of the shape in pixels.
     */
    public Float marginLeft;

    /**
     * Right margin of the shape in pixels.
     */
    public Float marginRight;

    /**
     * Top margin of the shape in pixels.
     */
    public Float marginTop;

    /**
     * Indicates the shape is a horizontal rule, <code>null</code> = not set.
     */
    public Boolean hr;

    /**
     * The horizontal alignment of the rule, <code>null</code> = not set.
     */
    public String hrAlign;

    /**
     * Indicates whether the horizontal rule is shaded, <code>null</code> = not
     * set.
     */
    public Boolean hrNoShade;

    /**
     * Percentage of page width that the rule will exceed, <code>null</code> =
     * not set.
     */
    public Float hrPct;

    /**
     * The width in points that the rule will span, <code>null</code> = not set.
     */
    public Float hrWidth;

    /**
     * Horizontal rule height, <code>null</code> = not set.
     */
    public Float hrHeight;

    public String hrEf;

    /**
     * Horizontal rule is a standard rule, <code>null</code> = not set.
     */
    public Boolean hrStd;

    /**
     * Position type, <code>null</code> = not set.
     */
    public String position;

    /**
     * Margin by which surrounding text is moved away from this object -- from
     * left edge.  <code>null</code> = not set.
     */
    public Float wrapDistanceLeft;

    /**
     * Margin by which surrounding text is moved away from this object -- from
     * right edge.  <code>null</code> = not set.
     */
    public Float wrapDistanceRight;

    /**
     * Top margin of this shape in points.  <code>null</code> = not set.
     */
    public Float msoWrapDistanceTop;

    /**
     * Bottom margin of this shape in points.  <code>null</code> = not set.
     */
    public Float msoWrapDistanceBottom;

    /**
     * Left margin of this shape in points.  <code>null</code> = not set.
     */
    public Float msoWrapDistanceLeft;

    /**
     * Right margin of this shape in points.  <code>null</code> = not set.
     */
    public Float msoWrapDistanceRight;

    /**
     * Specifies 'word' wrapping.  <code>null</code> = false.
     */
    public Boolean msoWrapEdited;

    /**
     * Wrap mode, <code>null</code> = not set.
     */
    public String msoWrapMode;

    /**
     * Specifies for the ECMA-376 <code>wrapPolygon</code> (list of wrapping
     * points) anchor object, <code>null</code> = not set.
     */
    public ArrayList<Point> wrapCoords;

    /**
     * Specifies the wrapping algorithm, <code>null</code> = not set.
     */
    public String wrapType;

    public Boolean onMouseOver;

    /**
     * Allows the shape to be clicked on and fired as an event, <code>
     * null</code> = not set.
     */
    public Boolean doubleClickNotify;

    /**
     * Specifies the file name of the target for this shape, <code>null</code> =
     * not set.
     */
    public String target;

    /**
     * Black and white display mode of the shape, <code>null</code> = not set.
     */
    public String bwMode;

    /**
     * Specifies black and white display options for the anchor shape, <code>
     * null</code> = not set.
     */
    public String bwPure;

    /**
     * References other elements in the document that pertain to this shape.
     * <code>null</code> = not set.
     */
    public String reGroupId;

    /**
     * Describes the horizontal positioning of a shape.
     */
    public String xPos;

    /**
     * Describes what properties of the document the shape is relative to.
     * <code>null</code> = not set.
     */
    public String xPosRel;

    /**
     * Describes the vertical positioning of a shape.  <code>null</code> = not
     * set.
     */
    public String yPos;

    /**
     * Describes what properties of the document the shape is relative to.
     * <code>null</code> = not set.
     */
    public String yPosRel;

    /**
     * Relative position of the shape, <code>null</code> = not set.
     */
    public String relativePosition;

    /**
     * Text to be displayed as a pop-up when the user mouses over this shape,
     * <code>null</code> = not set.
     */
    public String title;

    /**
     * The value of z-index determines a display order of shapes that are
     * overlapping on the defined page.
     */
    public String zIndex;

    /**
     * Vertical anchoring of the text in the shape, <code>null</code> = not set.
     */
    public String vTextAnchor;

    // *********************************************************************
    // shape fill
    // *********************************************************************

    /**
     * Flag indicating the shape has a solid fill, <code>null</code> = not set.
     * This attribute determines if the shape has a property used to define
     * stroke.  If the property is present, then this attribute is used to
     * determine if the shape is filled or not.  If the property isn't present,
     * then the code determines if the shape is filled based on the shape type.
     */
    private Boolean filled;

    /**
     * @return <code>false</code> if <code>filled</code> is <code>null</code>,
     * <code>filled</code> otherwise.
     * @see #filled
     */
    public boolean isFilled() {
        // Unset reads as not filled. Use the field directly to tell unset apart from an explicit
        // false.
        return filled == null ? false : filled;
    }

    /**
     * @see #isFilled()
     * @see #filled
     */
    public void setFilled(boolean b) {
        this.filled = b;
    }

    /**
     * Fill color, <code>null</code> = not set.
     */
    public Color fillColor;

    // *********************************************************************
    // borders/strokes
    // *********************************************************************

    /**
     * Flag indicating the shape is stroked, <code>null</code> = not set.  This
     * attribute determines if the shape has a property used to define stroke.
     * If the property is present, then this attribute is used to determine if
     * the shape is stroked or not.  If the property isn't present, then the
     * code determines if the shape is stroked based on the shape type.
     */
    private Boolean stroked;

    /**
     * @return <code>false</code> if <code>stroked</code> is <code>null</code>,
     * <code>stroked</code> otherwise.
     * @see #stroked
     */
    public boolean isStroked() {
        // Unset reads as not stroked. The constructors test the raw field for null to decide
        // whether defaults still apply.
        return stroked == null ? false : stroked;
    }

    /**
     * @see #isStroked()
     * @see #stroked
     */
    public void setStroked(boolean b) {
        this.stroked = b;
    }

    /**
     * Stroke width in pixels.
     */
    public Float strokeWeight;

    /**
     * Color of stroke, <code>null</code> = not set.
     */
    public Color strokeColor;

    /**
     * Flag forcing a dashed stroke, <code>null</code> = not set.
     */
    public Boolean forceDash;

    /**
     * Border colors, <code>null</code> = not set.
     */
    public Color borderBottomColor;
    public Color borderLeftColor;
    public Color borderRightColor;
    public Color borderTopColor;

    // *********************************************************************
    // start/end arrows
    // *********************************************************************

    /**
     * Defines how the end arrow should look.
     */
    public String endArrow;

    /**
     * Defines how the start arrow should look.
     */
    public String startArrow;

    // *********************************************************************
    // shape properties
    // *********************************************************************

    /**
     * Custom defined type for specific shapes.
     */
    public String type;

    /**
     * Shape type number, <code>null</code> = not set.
     */
    public Float spt;

    /**
     * Name of shape.  From the ECMA-376 definitions:
     * <ul>
     * <li><code>arc</code> -- Arc
     * <li><code>bentArrow</code> -- Bent arrow
     * <li><code>bentUpArrow</code> -- Bent up arrow
     * <li><code>bevel</code> -- Beveled shape
     * <li><code>blockArc</code> -- Block arc
     * <li><code>borderCallout1</code> -- Border callout 1
     * <li><code>borderCallout2</code> -- Border callout 2
     * <li><code>borderCallout3</code> -- Border callout 3
     * <li><code>can</code> -- Can shape
     * <li><code>chevron</code> -- Chevron
     * <li><code>circularArrow</code> -- Circular arrow
     * <li><code>cloud</code> -- Cloud
     * <li><code>curvedConnector2</code> -- Curved connector 2
     * <li><code>curvedConnector3</code> -- Curved connector 3
     * <li><code>curvedUpArrow</code> -- Curved arrow pointing up
     * <li><code>curvedLeftArrow</code> -- Curved arrow pointing to the left
     * <li><code>curvedRightArrow</code> -- Curved arrow pointing to the right
     * <li><code>curvedDownArrow</code> -- Curved arrow pointing down
     * <li><code>decagon</code> -- Decagonal shape
     * <li><code>diagStripe</code> -- Diagonal stripe shape
     * <li><code>diamond</code> -- Diamond
     * <li><code>dodecagon</code> -- Dodecagon (12-sided polygon)
     * <li><code>donut</code> -- Donut
     * <li><code>ellipseRibbon</code> -- Curved ribbon with ellipsis text
     * <li><code>ellipseRibbon2</code> -- Flipped curved ribbon with ellipsis text
     * <li><code>flowChartPredefinedProcess</code> -- Predefined process flowchart shape
     * <li><code>foldedCorner</code> -- Folded corner
     * <li><code>frame</code> -- Frame
     * <li><code>halfFrame</code> -- Half frame
     * <li><code>heptagon</code> -- Heptagonal shape
     * <li><code>hexagon</code> -- Hexagonal shape
     * <li><code>homePlate</code> -- Home plate
     * <li><code>irregularSeal1</code> -- Irregular seal
     * <li><code>irregularSeal2</code> -- Irregular seal
     * <li><code>leftBracket</code> -- Left bracket
     * <li><code>leftRightArrow</code> -- Left right arrow
     * <li><code>leftRightArrowCallout</code> -- Left right arrow callout
     * <li><code>leftRightUpArrow</code> -- Left right up arrow
     * <li><code>line</code> -- Straight connector y that connects two shapes
     * <li><code>lineInv</code> -- Invisible shape
     * <li><code>lightningBolt</code> -- Lightning bolt
     * <li><code>mathDivide</code> -- Math division sign
     * <li><code>mathEqual</code> -- Mathematical equals sign
     * <li><code>mathMinus</code> -- Mathematical minus sign
     * <li><code>mathMultiply</code> -- Mathematical multiply sign
     * <li><code>mathNotEqual</code> -- Mathematical not-equal sign
     * <li><code>mathPlus</code> -- Mathematical plus sign
     * <li><code>moon</code> -- Moon
     * <li><code>nonIsoscelesTrapezoid</code> -- Non-isosceles trapezoid
     * <li><code>noSmoking</code> -- "No" symbol
     * <li><code>notchedRightArrow</code> -- Notched right arrow
     * <li><code>octagon</code> -- Octagonal shape
     * <li><code>parallelogram</code> -- Parallelogram shape
     * <li><code>pentagon</code> -- Pentagonal shape
     * <li><code>pie</code> -- Pie
     * <li><code>plaque</code> -- Plaque
     * <li><code>plus</code> -- Plus sign
     * <li><code>quadArrowCallout</code> -- Quad arrow callout
     * <li><code>rightBracket</code> -- Right bracket
     * <li><code>round1Rect</code> -- One round corner rectangle
     * <li><code>round2DiagRect</code> -- Two diagonal round corner rectangle
     * <li><code>round2SameRect</code> -- Two same side round corner rectangle
     * <li><code>roundRect</code> -- Round corner rectangle
     * <li><code>actionButtonBackPrevious</code> -- Back or Previous Button
     * <li><code>actionButtonBlank</code> -- Blank Button
     * <li><code>actionButtonDocument</code> -- Document Button
     * <li><code>actionButtonForwardNext</code> -- Forward or Next Button
     * <li><code>actionButtonBeginning</code> -- Beginning Button
     * <li><code>actionButtonEnd</code> -- End Button
     * <li><code>actionButtonHome</code> -- Home Button
     * <li><code>actionButtonInformation</code> -- Information Button
     * <li><code>actionButtonMovie</code> -- Movie Button
     * <li><code>actionButtonReturn</code> -- Return Button
     * <li><code>actionButtonSound</code> -- Sound Button
     * <li><code>rtTriangle</code> -- Right triangle
     * <li><code>smileyFace</code> -- Smiley face
     * <li><code>star12</code> -- 12-point star
     * <li><code>star24</code> -- 24-point star
     * <li><code>star5</code> -- 5-point star
     * <li><code>star6</code> -- 6-point star
     * <li><code>star7</code> -- 7-point star
     * <li><code>star10</code> -- 10-point star
     * <li><code>star16</code> -- 16-point star
     * <li><code>star32</code> -- 32-point star
     * <li><code>stripedRightArrow</code> -- Striped right arrow
     * <li><code>sun</code> -- Sun symbol
     * <li><code>swooshArrow</code> -- Swoosh arrow
     * <li><code>triangle</code> -- Isosceles triangle
     * <li><code>uturnArrow</code> -- U-turn arrow
     * <li><code>verticalScroll</code> -- Vertical scroll
     * <li><code>wedgeEllipseCallout</code> -- Wedge ellipse callout
     * <li><code>wedgeRectCallout</code> -- Wedge rectangle callout
     * <li><code>wedgeRoundRectCallout</code> -- Wedge rounded rectangle shape
     * </ul>
     */
    public String shapeName;

    // adjustment values, empty = not set; a null entry is an omitted value
    public ArrayList<Float> adj = new ArrayList<Float>();

    public Boolean bullet;

    /**
     * CSS class of the shape, <code>null</code> = not set.
     */
    public String cssClass;

    /**
     * Identifier of the shape, <code>null</code> = not set.
     */
    public String id;

    /**
     * Connector type of the shape.
     */
    public String connectorType;

    public ArrayList<DocxBLC> docxText = new ArrayList<DocxBLC>();
    public Margin inset;

    public ShapeProperties() {
    }

    /**
     * <p>
     * Constructor for ECMA-376 shape properties.  This is not the full set as
     * in the VML constructor.</p>
     * <p>
     * Notes about exceptions on translation:</p>
     * <ul>
     * <li>The image fill translation is to retain a similiar, no-rendering
     * interface with VML images.  It is otherwise unhandled.
     * </ul>
     *
     * @param shapeProperties
     * @see com.quanelix.office.officex.pptx.parse.shapes.PptxShapeProperties
     */
    public ShapeProperties(PptxShapeProperties shapeProperties) {
        if (shapeProperties.getTransform() != null) {
            Transform transform = shapeProperties.getTransform();
            if (transform.extents != null) {
                width = transform.extents.getX();
                height = transform.extents.getY();
            }
            if (transform.offset != null) {
                xOffset = transform.offset.getX();
                yOffset = transform.offset.getY();
            }
            if (transform.rot != null) {
                rotation = transform.rot;
            }
            // Both flips together map to "b", and a single flip maps to "v" or "h". With no flip,
            // flip stays null.
            if (transform.flipV) {
                if (transform.flipH) {
                    flip = "b";
                } else {
                    flip = "v";
                }
            } else {
                if (transform.flipH) {
                    flip = "h";
                }
            }
        }
        if (shapeProperties.getFill() != null) {
            Fill fill = shapeProperties.getFill();
            // An image fill records only the embed id and leaves filled unset, so isFilled()
            // reports false for it.
            if (fill instanceof BlipFill) {
                imageData = ((BlipFill) fill).getEmbedId();
            } else if (fill instanceof NoFill) {
                setFilled(false);
            } else if (fill instanceof PatternFill) {
                // A pattern fill is reduced to its background colour, so the foreground pattern is
                // not drawn. The same reduction applies to the outline fill below.
                fillColor = ((PatternFill) fill).getBackground();
                setFilled(true);
            } else if (fill instanceof SolidFill) {
                setFilled(true);
                // A solid fill with no colour is still marked filled but keeps fillColor null.
                if (((SolidFill) fill).getColor() != null) {
                    fillColor = ((SolidFill) fill).getColor();
                }
            }
        }
        if (shapeProperties.getOutline() != null) {
            LineProperties line = shapeProperties.getOutline();
            // The width is copied even when null, which overwrites any earlier value.
            strokeWeight = line.width;
            // A null head or tail type leaves the arrow unset rather than clearing it.
            if (line.headEndType != null) {
                startArrow = line.headEndType;
            }
            if (line.tailEndType != null) {
                endArrow = line.tailEndType;
            }
            Fill f = line.fill;
            if (f instanceof NoFill) {
                setStroked(false);
            } else if (f instanceof PatternFill) {
                setStroked(true);
                strokeColor = ((PatternFill) f).getBackground();
            } else if (f instanceof SolidFill) {
                setStroked(true);
                if (((SolidFill) f).getColor() != null) {
                    strokeColor = ((SolidFill) f).getColor();
                }
            }
        } else {
            // With no outline element, the shape is unstroked, the opposite of the VML path, which
            // leaves stroked unset for type defaults to decide. An outline whose fill is some
            // other kind, or null, also leaves stroked unset.
            setStroked(false);
        }
        if (shapeProperties.getGeometry() != null) {
            ShapeGeometry geometry = shapeProperties.getGeometry();
            if (geometry instanceof PresetGeometry) {
                PresetGeometry presetGeometry = (PresetGeometry) geometry;
                shapeName = presetGeometry.name;
                // A null or empty adjust list leaves adj empty, meaning not set.
                if (presetGeometry.shapeAdjustValues != null && presetGeometry.shapeAdjustValues.size() > 0) {
                    for (int i = 0; i < presetGeometry.shapeAdjustValues.size(); i++) {
                        String v = presetGeometry.shapeAdjustValues.get(i).formula;
                        // Only formulas starting with "val" are kept. The number starts at index
                        // 4, after "val ". Other formula kinds are skipped, so adj indices can
                        // shift relative to the guide list.
                        if (v.startsWith("val")) {
                            adj.add(Float.parseFloat(v.substring(4)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Initialize the shape and apply the stroke defaults of the given type.
     *
     * @param node
     * @param dpi
     * @param type
     */
    public ShapeProperties(Node node, int dpi, ShapeType type) {
        this(node, dpi);
        // Type defaults apply only when the node itself set neither "stroked" nor "strokeweight",
        // because both of those leave stroked non-null. A node that says stroked="false" keeps
        // that value.
        if (stroked == null) {
            if (type.isStroked()) {
                // Only a stroked type reaches this point, so this always sets stroked to true. A
                // type that is not stroked leaves stroked null, and isStroked() then reports
                // false.
                setStroked(type.isStroked());   // force stroked
                if (strokeColor == null) {
                    strokeColor = new Color(java.awt.Color.black);  // #000000
                }
                if (strokeWeight == null) {
                    // The default stroke weight is one pixel, in the same unit that unitsToPixF
                    // produces for an explicit strokeweight.
                    strokeWeight = 1f;           // one pixel
                }
            }
        }
    }

    /**
     * <p>
     * Initialize properties of a <code>ShapeType v:XXX</code> or <code>Shape
     * v:XXX</code> node.</p>
     * <p>
     * Notes about exceptions on translation:</p>
     * <ul>
     * <li>The <code>o:spt</code> attribute is unhandled.
     * <li>The <code>o:title</code> attribute is unhandled.
     * </ul>
     *
     * @param node
     * @param dpi
     */
    public ShapeProperties(Node node, int dpi) {
        // Attributes are handled in DOM order, and later attributes can change state set by
        // earlier ones; filled and stroked depend on this.
        for (int i = 0; i < node.getAttributes().getLength(); i++) {
            Node attribute = node.getAttributes().item(i);
            if (attribute.getNodeName().equals("adj")) {
                String[] s = attribute.getNodeValue().split(",");
                for (int j = 0; j < s.length; j++) {
                    // Empty entries are kept as null placeholders so that later values keep their
                    // index. For example, ",,300" gives [null, null, 300.0].
                    if (s[j].isEmpty()) {
                        adj.add(null);
                    } else {
                        adj.add(Float.parseFloat(s[j]));
                    }
                }
            } else if (attribute.getNodeName().equals("o:gfxdata")) {
                shapeImageData = attribute.getNodeValue();
            } else if (attribute.getNodeName().equals("arcsize")) {
                String s = attribute.getNodeValue();
                if (s.endsWith("f")) {
                    // A value ending in "f" is in fixed-point units of 1/65536 but is divided by
                    // 64800 here, so "5400f" gives 5400 / 64800 = 0.0833. A "%" value is scaled to
                    // a fraction, so "20%" gives 0.2. A bare number is kept as written.
                    arcLength = Float.parseFloat(s.substring(0, s.length() - 1)) / 64800f;
                } else if (s.endsWith("%")) {
                    arcLength = Float.parseFloat(s.substring(0, s.length() - 1));
                    arcLength = arcLength / 100f;
                } else {
                    arcLength = Float.parseFloat(s);
                }
            } else if (attribute.getNodeName().equals("coordsize")) {
                String[] s = attribute.getNodeValue().split(",");
                coordSize = new Point(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
            } else if (attribute.getNodeName().equals("coordorigin")) {
                String[] s = attribute.getNodeValue().split(",");
                int x;
                // An empty x or y, or a missing y, defaults to 0, so "," and "5" both parse.
                // coordsize has no such guard and needs two integer parts.
                if (!s[0].equals("")) {
                    x = Integer.parseInt(s[0]);
                } else {
                    x = 0;
                }
                int y;
                if (s.length == 2) {
                    if (!s[1].equals("")) {
                        y = Integer.parseInt(s[1]);
                    } else {
                        y = 0;
                    }
                } else {
                    y = 0;
                }
                coordOrig = new Point(x, y);
            } else if (attribute.getNodeName().equals("fillcolor")) {
                // A fillcolor attribute turns filling on, but a "filled" attribute read later in
                // the same loop can turn it off again. The final state depends on attribute order,
                // not on precedence between the two names.
                setFilled(true);
                fillColor = new Color(attribute.getNodeValue());
            } else if (attribute.getNodeName().equals("filled")) {
                setFilled(OfficeHelper.stringToBool(attribute.getNodeValue()));
            } else if (attribute.getNodeName().equals("id")) {
                id = attribute.getNodeValue();
            } else if (attribute.getNodeName().equals("strokecolor")) {

                // Unlike fillcolor, a strokecolor attribute leaves stroked untouched, so a colour
                // alone does not make the shape stroked.
                strokeColor = new Color(attribute.getNodeValue());
            } else if (attribute.getNodeName().equals("stroked")) {
                setStroked(OfficeHelper.stringToBool(attribute.getNodeValue()));
            } else if (attribute.getNodeName().equals("strokeweight")) {
                // A strokeweight attribute implies stroking only while stroked is still unset.
                // Attributes are read in DOM order, so a "stroked" attribute read earlier wins,
                // and one read later overrides this default.
                if (stroked == null) {
                    stroked = true;
                }
                strokeWeight = OfficeHelper.unitsToPixF(attribute.getNodeValue(), dpi);
            } else if (attribute.getNodeName().equals("to")) {
                String[] s = attribute.getNodeValue().split(",");
                to = new Point(OfficeHelper.unitsToPixF(s[0], dpi), OfficeHelper.unitsToPixF(s[1], dpi));
            } else if (attribute.getNodeName().equals("from")) {
                String[] s = attribute.getNodeValue().split(",");
                from = new Point(OfficeHelper.unitsToPixF(s[0], dpi), OfficeHelper.unitsToPixF(s[1], dpi));
            } else if (attribute.getNodeName().equals("o:hralign")) {
                hrAlign = attribute.getNodeValue();
            } else if (attribute.getNodeName().equals("style")) {
                // This looks the value up by name rather than using the attribute in hand, but
                // both refer to the same node.
                String style = node.getAttributes().getNamedItem("style").getNodeValue();
                // A style with no ';' at all is skipped entirely, so a single "width:10pt"
                // declaration is never read. Each entry must contain ':' or the split below throws
                // ArrayIndexOutOfBoundsException.
                if (style.contains(";")) {
                    String[] s = style.split(";");
                    for (int j = 0; j < s.length; j++) {
                        // Keys are lower-cased before matching but values keep their case and any
                        // surrounding spaces, which then reach Float.parseFloat and the unit
                        // helpers unchanged.
                        String key = s[j].split(":")[0].toLowerCase();
                        String value = s[j].split(":")[1];
                        if (key.equals("allowoverlap")) {
                            allowOverlap = OfficeHelper.stringToBool(value);
                        } else if (key.equals("flip")) {
                            flip = value;
                        } else if (key.equals("height")) {
                            // This test is true for a trailing digit or '.', which take the
                            // plain-number path. Anything else falls through to the unit checks
                            // below.
                            if (Character.isDigit(value.charAt(value.length() - 1)) || value.endsWith(".")) {
                                height = Float.parseFloat(value);
                            } else if (value.endsWith("em") || value.endsWith("ex")) {
                                // em and ex are both taken as 12 pixels each, whatever the font or
                                // dpi, so "2em" gives a height of 24.
                                height = Float.parseFloat(value.substring(0, value.length() - 2)) * 12;
                            } else if (value.endsWith("%")) {
                                // a percentage is relative to the container; the height is left unset
                            } else {
                                height = OfficeHelper.unitsToPixF(value, dpi);
                            }
                        } else if (key.equals("left")) {
                            left = Float.parseFloat(value);
                        } else if (key.equals("margin-bottom")) {
                            // The margins and wrap distances are passed through twipsToPix
                            // whatever unit suffix the style value carries.
                            marginBottom = (float) OfficeHelper.twipsToPix(value, dpi);
                        } else if (key.equals("margin-left")) {
                            marginLeft = (float) OfficeHelper.twipsToPix(value, dpi);
                        } else if (key.equals("margin-right")) {
                            marginRight = (float) OfficeHelper.twipsToPix(value, dpi);
                        } else if (key.equals("margin-top")) {
                            marginTop = (float) OfficeHelper.twipsToPix(value, dpi);
                        } else if (key.equals("mso-width-relative")) {
                            widthRelative = value;
                        } else if (key.equals("mso-height-relative")) {
                            heightRelative = value;
                        } else if (key.equals("mso-height-percent")) {
                            heightPercentage = Float.parseFloat(value);
                        } else if (key.equals("mso-width-percent")) {
                            widthPercentage = Float.parseFloat(value);
                        } else if (key.equals("mso-position-horizontal")) {
                            xPos = value;
                        } else if (key.equals("mso-position-horizontal-relative")) {
                            xPosRel = value;
                        } else if (key.equals("mso-position-vertical")) {
                            yPos = value;
                        } else if (key.equals("mso-position-vertical-relative")) {
                            yPosRel = value;
                        } else if (key.equals("mso-wrap-distance-left")) {
                            wrapDistanceLeft = (float) OfficeHelper.twipsToPix(value, dpi);
                        } else if (key.equals("mso-wrap-distance-right")) {
                            wrapDistanceRight = (float) OfficeHelper.twipsToPix(value, dpi);
                        } else if (key.equals("path")) {
                            path = value;
                        } else if (key.equals("position")) {
                            position = value;
                        } else if (key.equals("rotation")) {
                            // Values ending in "fd" are in fixed-degree units and are converted by
                            // fdToAngle. Plain values are used as degrees unchanged.
                            if (value.endsWith("fd")) {
                                rotation = (float) OfficeHelper.fdToAngle(value);
                            } else {
                                rotation = Float.parseFloat(value);
                            }
                        } else if (key.equals("top")) {
                            top = Float.parseFloat(value);
                        } else if (key.equals("width")) {
                            if (Character.isDigit(value.charAt(value.length() - 1)) || value.endsWith(".")) {
                                width = Float.parseFloat(value);
                            } else if (value.endsWith("em") || value.endsWith("ex")) {
                                width = Float.parseFloat(value.substring(0, value.length() - 2)) * 12;
                            } else if (value.endsWith("%")) {
                                // a percentage is relative to the container; the width is left unset
                            } else {
                                width = OfficeHelper.unitsToPixF(value, dpi);
                            }
                        } else if (key.equals("v-text-anchor")) {
                            vTextAnchor = value;
                        } else if (key.equals("z-index")) {
                            zIndex = value;
                        }
                    }
                }
            }
        }
        // Children are read after all attributes, so child elements override values set by
        // attributes.
        for (int i = 0; i < node.getChildNodes().getLength(); i++) {
            Node childNode = node.getChildNodes().item(i);
            if (childNode.getNodeName().equals("v:path")) {
                for (int j = 0; j < childNode.getAttributes().getLength(); j++) {
                    Node attribute = childNode.getAttributes().item(j);
                    if (attribute.getNodeName().equals("o:connectlocs")) {
                        pathConnectLocs = new ArrayList<Point>();
                        String s = attribute.getNodeValue();
                        // A malformed pair stops parsing at that point and keeps the points added
                        // before it. A pair with no comma throws ArrayIndexOutOfBoundsException
                        // instead, which this catch does not handle.
                        try {
                            for (String v : s.split(";")) {
                                float x = Float.parseFloat(v.split(",")[0]);
                                float y = Float.parseFloat(v.split(",")[1]);
                                pathConnectLocs.add(new Point(x, y));
                            }
                        } catch (NumberFormatException e) {
                            // keep the locations parsed so far
                        }
                    }
                }
            } else if (childNode.getNodeName().equals("v:imagedata")) {
                for (int j = 0; j < childNode.getAttributes().getLength(); j++) {
                    Node attribute = childNode.getAttributes().item(j);
                    if (attribute.getNodeName().equals("r:id") || attribute.getNodeName().equals("o:relid")) {
                        // The first three characters of the relationship id are dropped and the
                        // remainder must be a decimal integer, so "rId7" gives 7. Any other form
                        // throws NumberFormatException out of the constructor.
                        imageData = Integer.parseInt(attribute.getNodeValue().substring(3));
                    }
                }
            } else if (childNode.getNodeName().equals("x:ClientData")) {
                xlsxAnchorInfo = new XlsxCellAnchorInfo(childNode, dpi);
            } else if (childNode.getNodeName().equals("v:stroke")) {
                for (int j = 0; j < childNode.getAttributes().getLength(); j++) {
                    Node attribute = childNode.getAttributes().item(j);
                    if (attribute.getNodeName().equals("endarrow")) {
                        endArrow = attribute.getNodeValue();
                    } else if (attribute.getNodeName().equals("startarrow")) {
                        startArrow = attribute.getNodeValue();
                    }
                }
            } else if (childNode.getNodeName().equals("v:textbox")) {
                if (childNode.getAttributes().getNamedItem("inset") != null) {
                    // default value
                    float defSize = OfficeHelper.unitsToPixF("0.1in", dpi);
                    // Defaults are 0.1 inch on the left and right and 0.05 inch on the top and
                    // bottom. At 96 dpi that is 9.6 px and 4.8 px. These apply only when an inset
                    // attribute is present; without one, inset stays null.
                    inset = new Margin(defSize, defSize, defSize / 2f, defSize / 2f);
                    String[] s = childNode.getAttributes().getNamedItem("inset").getNodeValue().split(",");
                    // Inset positions are left, top, right, bottom in that order. An empty entry
                    // keeps its default, so ",5pt" changes only the top. Entries after the fourth
                    // are ignored.
                    for (int j = 0; j < s.length; j++) {
                        if (s[j].length() > 0) {
                            float f = OfficeHelper.unitsToPixF(s[j], dpi);
                            if (j == 0) {
                                inset.setLeft(f);
                            } else if (j == 1) {
                                inset.setTop(f);
                            } else if (j == 2) {
                                inset.setRight(f);
                            } else if (j == 3) {
                                inset.setBottom(f);
                            }
                        }
                    }
                }
            } else if (childNode.getNodeName().equals("w10:wrap")) {
                for (int j = 0; j < childNode.getAttributes().getLength(); j++) {
                    Node attribute = childNode.getAttributes().item(j);
                    if (attribute.getNodeName().equals("type")) {
                        wrapType = attribute.getNodeValue();
                    }
                }
            } else if (childNode.getNodeName().equals("a:solidFill")) {
                // An a:solidFill child found while walking the children overrides any fill
                // attributes read in the attribute loop above.
                setFilled(true);
                fillColor = new SolidFill(childNode).getColor();
            }

        }
    }

}
