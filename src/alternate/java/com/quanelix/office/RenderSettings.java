package com.quanelix.office;

/**
 * Render options. Its copy method is deep for the arrays, bounds, origin and graphics. cellFormat
 * is shared, and attributes is a shallow array clone.
 */
class RenderSettings {
    boolean enabled;
    int dpi;
    byte colorMode;
    int width;
    int height;
    int left;
    short rotation;
    double scaleX;
    double scaleY;
    int bitDepth;
    byte ditherMode;
    short gamma;
    boolean invert;
    boolean smooth;
    int threshold;
    byte compression;
    byte quality;
    int flags;
    double[] gammaTable = new double[64];
    byte[] paletteMap = new byte[64];
    byte alphaMode;
    int background;
    double marginLeft;
    double marginTop;
    double marginRight;
    int zoom;
    Rect4 bounds;
    DoublePoint origin;
    GraphicsState graphics;
    int pageFrom;
    int pageTo;
    int[] margins = new int[4];
    DrawAttributes[] attributes;
    byte fontMode;
    byte lineMode;
    byte fillMode;
    byte strokeMode;
    short penWidth;
    byte textMode;
    short tabStops;
    CellFormat cellFormat;
    double spacing;
    byte align;
    byte justify;
    byte direction;
    double tolerance;
    double minScale;
    double maxScale;
    double ratio;
    double offset;
    int level;
    int limit;
    
    /**
     * Creates a new <code>RenderSettings</code>
     */
    public RenderSettings() {
        this.bounds = new Rect4();
        this.origin = new DoublePoint();
        this.graphics = new GraphicsState();
    }
    
    /**
     * Copy this object to a new object.
     * @return A new copy of this object
     */
    public RenderSettings copy() {
        RenderSettings copy = new RenderSettings();

        copy.enabled = enabled;
        copy.dpi = dpi;
        copy.colorMode = colorMode;
        copy.width = width;
        copy.height = height;
        copy.left = left;
        copy.rotation = rotation;
        copy.scaleX = scaleX;
        copy.scaleY = scaleY;
        copy.bitDepth = bitDepth;
        copy.ditherMode = ditherMode;
        copy.gamma = gamma;
        copy.invert = invert;
        copy.smooth = smooth;
        copy.threshold = threshold;
        copy.compression = compression;
        copy.quality = quality;
        copy.flags = flags;
        copy.gammaTable = gammaTable.clone();
        copy.paletteMap = paletteMap.clone();
        copy.alphaMode = alphaMode;
        copy.background = background;
        copy.marginLeft = marginLeft;
        copy.marginTop = marginTop;
        copy.marginRight = marginRight;
        copy.zoom = zoom;
        copy.bounds = bounds.copy();
        copy.origin = origin.copy();
        copy.graphics = graphics.copy();
        copy.pageFrom = pageFrom;
        copy.pageTo = pageTo;
        copy.margins = margins.clone();
        copy.fontMode = fontMode;
        copy.lineMode = lineMode;
        copy.fillMode = fillMode;
        copy.strokeMode = strokeMode;
        copy.penWidth = penWidth;
        copy.textMode = textMode;
        copy.tabStops = tabStops;
        // cellFormat is shared by reference, not duplicated.
        copy.cellFormat = cellFormat;
        copy.spacing = spacing;
        copy.align = align;
        copy.justify = justify;
        copy.direction = direction;
        copy.tolerance = tolerance;
        copy.minScale = minScale;
        copy.maxScale = maxScale;
        copy.ratio = ratio;
        copy.offset = offset;
        copy.level = level;
        copy.limit = limit;
        // a null attributes array stays null.
        copy.attributes = attributes == null ? null : attributes.clone();

        return copy;
    }
}
