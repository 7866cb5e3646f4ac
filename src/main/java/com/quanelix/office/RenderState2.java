package com.quanelix.office;

/**
 * Formatting state that can be deep-copied with copy().
 */
class RenderState2
{

    boolean visible;
    int lineSpacing;
    byte alignment;
    int indentLeft;
    int indentRight;
    int indentFirst;
    short tabCount;
    double spaceBefore;
    double spaceAfter;
    int keepLines;
    byte outlineLevel;
    short styleId;
    boolean italic;
    int fontSize;
    byte underline;
    byte strike;
    int colorIndex;
    double[] tabPositions = new double[64];
    byte[] shadingPattern = new byte[64];
    byte borderType;
    int borderWidth;
    double widthPt;
    double xOffset;
    double yOffset;
    int zOrder;
    Margins margins;
    PointD spacing;
    GraphicsState frame;
    int columnCount;
    int columnIndex;
    int[] dashPattern = new int[4];
    Attributes[] cells;
    byte hAlign;
    byte vAlign;
    byte wrap;
    byte fit;
    short lineHeight;
    byte charSpacing;
    short wordSpacing;
    Position2 cellPos;
    double cellWidth;
    byte rowSpan;
    byte hMerge;
    byte vMerge;
    double shadowX;
    double shadowY;
    double shadowW;
    double shadowH;
    double scale;
    int listLevel;
    int listId;
    // paragraph properties as read: keep and break flags, table and list marks, line spacing rule, colours, border codes (top, left, bottom, right), shading, and the layout state of the paragraph
    byte keepWithNext;
    byte pageBreakBefore;
    boolean inTable;
    boolean rowEnd;
    byte widowControl;
    boolean rightToLeft;
    byte innerTableCell;
    byte innerTableRowEnd;
    byte asianLayout;
    byte asianWrap;
    byte bulletOption;
    int lineSpacingMode;
    int foregroundColor;
    int backgroundColor;
    int tableReference;
    short shade;
    Position2 shading;
    int[] borders = new int[4];
    Object attachment;
    int colSpan;
    int continued;
    int[] firstLine = new int[4];
    double indent;
    int lineCount;
    int leadOffset;
    int placedWidth;
    int textWidth;
    int spanFlag;
    int paraStyle;
    // position of a delayed paragraph
    double x;
    double y;

    /**
     * The nested objects are created here so that copy() can call copy() on them without a null
     * check.
     */
    public RenderState2() {
        margins = new Margins();
        spacing = new PointD();
        frame = new GraphicsState();
    }

    /**
     * Arrays and nested objects are duplicated so the copy can be changed on its own; cellPos is
     * assigned by reference and so stays shared.
     */
    public RenderState2 copy()
    {
        RenderState2 result = new RenderState2();
        result.visible = visible;
        result.lineSpacing = lineSpacing;
        result.alignment = alignment;
        result.indentLeft = indentLeft;
        result.indentRight = indentRight;
        result.indentFirst = indentFirst;
        result.tabCount = tabCount;
        result.spaceBefore = spaceBefore;
        result.spaceAfter = spaceAfter;
        result.keepLines = keepLines;
        result.outlineLevel = outlineLevel;
        result.styleId = styleId;
        result.italic = italic;
        result.fontSize = fontSize;
        result.underline = underline;
        result.strike = strike;
        result.colorIndex = colorIndex;
        result.tabPositions = tabPositions.clone();
        result.shadingPattern = shadingPattern.clone();
        result.borderType = borderType;
        result.borderWidth = borderWidth;
        result.widthPt = widthPt;
        result.xOffset = xOffset;
        result.yOffset = yOffset;
        result.zOrder = zOrder;
        result.margins = margins.copy();
        result.spacing = spacing.copy();
        result.frame = frame.copy();
        result.columnCount = columnCount;
        result.columnIndex = columnIndex;
        result.dashPattern = dashPattern.clone();
        result.hAlign = hAlign;
        result.vAlign = vAlign;
        result.wrap = wrap;
        result.fit = fit;
        result.lineHeight = lineHeight;
        result.charSpacing = charSpacing;
        result.wordSpacing = wordSpacing;
        result.cellPos = cellPos;
        result.cellWidth = cellWidth;
        result.rowSpan = rowSpan;
        result.hMerge = hMerge;
        result.vMerge = vMerge;
        result.shadowX = shadowX;
        result.shadowY = shadowY;
        result.shadowW = shadowW;
        result.shadowH = shadowH;
        result.scale = scale;
        result.listLevel = listLevel;
        result.listId = listId;
        // Duplicates only the array of references: the Attributes elements themselves are shared
        // with the original; a null cells array stays null.
        result.cells = cells == null ? null : cells.clone();
        result.keepWithNext = this.keepWithNext;
        result.pageBreakBefore = this.pageBreakBefore;
        result.inTable = this.inTable;
        result.rowEnd = this.rowEnd;
        result.widowControl = this.widowControl;
        result.rightToLeft = this.rightToLeft;
        result.innerTableCell = this.innerTableCell;
        result.innerTableRowEnd = this.innerTableRowEnd;
        result.asianLayout = this.asianLayout;
        result.asianWrap = this.asianWrap;
        result.bulletOption = this.bulletOption;
        result.lineSpacingMode = this.lineSpacingMode;
        result.foregroundColor = this.foregroundColor;
        result.backgroundColor = this.backgroundColor;
        result.tableReference = this.tableReference;
        result.shade = this.shade;
        result.shading = this.shading == null ? null : this.shading.copy();
        result.borders = this.borders.clone();
        result.attachment = this.attachment;
        result.colSpan = this.colSpan;
        result.continued = this.continued;
        result.firstLine = this.firstLine.clone();
        result.indent = this.indent;
        result.lineCount = this.lineCount;
        result.leadOffset = this.leadOffset;
        result.placedWidth = this.placedWidth;
        result.textWidth = this.textWidth;
        result.spanFlag = this.spanFlag;
        result.paraStyle = this.paraStyle;
        result.x = this.x;
        result.y = this.y;
        return result;
    }

}
