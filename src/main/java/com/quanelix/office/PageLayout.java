/*
 * Holds a page layout in pixels: page size, margins, header and footer distances, columns, tabs
 * and the boxes text is placed in. The constructor fills inch-based defaults from a dots-per-inch
 * resolution. copyScaled produces a separate instance with this one's values, duplicating the
 * nested Margins and Size objects and the 16-entry arrays so the copy can be changed on its own.
 */
package com.quanelix.office;

/**
 * Page layout settings: page size, margins and related distances,
 * with defaults derived from the resolution.
 */
class PageLayout
{

    public static int SIZE = 71;

    int originX;
    int originY;
    /**
     * Page size and margins are pixels at the construction resolution; at 96 the defaults give an
     * 816 by 1056 page with 96-pixel side margins and 120-pixel top and bottom margins.
     */
    Size pageSize;
    Margins pageMargins;
    int headerDist;
    int footerDist;
    int gutterWidth;
    int lineGap;
    byte orientation;
    int columnCount;
    byte columnFlag;
    int columnSpacing;
    int lineNumbering;
    int pageNumberStart;
    byte numberFormat;
    char fillChar;
    int sectionType;
    int titlePage;
    int evenOdd;
    int firstPage;
    /**
     * These two arrays, and columnWidths and columnGaps below, must keep 16 entries, because the
     * copy loop in copyScaled walks indices 0 to 15 of all four without checking length.
     */
    int[] tabStops = new int[16];
    int[] tabWidths = new int[16];
    // the box the current text is placed in
    Margins box;
    Margins textArea;
    Margins insets;
    Margins inner;
    Margins outer;
    Size size;
    Size frame;
    Size bounds;
    // header and footer heights in pixels
    int topHeight;
    int bottomHeight;
    // columns: count in effect, the one being filled, even widths or the listed widths and gaps
    int columns;
    int currentColumn;
    int columnMode;
    int columnWidth;
    int[] columnWidths = new int[16];
    int[] columnGaps = new int[16];
    int drawStyle;
    int layoutMode;
    int level;
    int lineStart;
    int lines;
    int minSpan;
    int maxSpan;
    int mode;
    int position;
    int rowCount;
    // page borders, and the smallest top and bottom margins that clear the header and footer
    int borderTop;
    int borderLeft;
    int borderBottom;
    int borderRight;
    int leftLimit;
    int rightLimit;

    /**
     * Each default distance is a fraction of an inch times the resolution, truncated by the int
     * cast; at 75 the 1.25-inch top and bottom margins compute to 93.75 and are stored as 93, and
     * the half-inch footer, gutter and column spacing become 37.
     */
    public PageLayout(int resolution) {
        this.pageSize = new Size();
        this.pageMargins = new Margins();
        this.box = new Margins();
        this.textArea = new Margins();
        this.insets = new Margins();
        this.inner = new Margins();
        this.outer = new Margins();
        this.size = new Size();
        this.frame = new Size();
        this.bounds = new Size();
        this.columns = 1;
        this.originX = 0;
        this.originY = 0;
        this.pageSize.width = (int) (8.5 * resolution);
        this.pageSize.height = (int) (11.0 * resolution);
        this.pageMargins.left = (int) (1.0 * resolution);
        this.pageMargins.top = (int) (1.25 * resolution);
        this.pageMargins.right = (int) (1.0 * resolution);
        this.pageMargins.bottom = (int) (1.25 * resolution);
        this.headerDist = 0;
        this.footerDist = (int) (.5 * resolution);
        this.gutterWidth = (int) (.5 * resolution);
        this.lineGap = (int) (.25 * resolution);
        this.orientation = 0;
        this.columnCount = 1;
        this.columnFlag = 1;
        this.columnSpacing = (int) (.5 * resolution);
        this.lineNumbering = 0;
        this.numberFormat = 2;
        this.fillChar = (char) 0;
        this.sectionType = 0;
        this.titlePage = 0;
        this.evenOdd = 0;
        this.firstPage = 0;
        for (int index = 0; index < 16; ++index) {
            this.tabStops[index] = 0;
            this.tabWidths[index] = 0;
        }
    }

    /**
     * Every instance field is copied unchanged; the resolution only reaches the constructor, whose
     * defaults are then overwritten one by one, so no distance is multiplied or divided here and a
     * layout made at 96 keeps its 96-based pixel values.
     */
    public PageLayout copyScaled(int resolution)
    {
        PageLayout result = new PageLayout(resolution);
        result.originX = originX;
        result.originY = originY;
        // Nested objects go through copy(), which builds new Margins and Size instances holding
        // the same numbers, so editing the result's margins leaves this layout's margins
        // unchanged.
        result.pageSize = pageSize.copy();
        result.pageMargins = pageMargins.copy();
        result.headerDist = headerDist;
        result.footerDist = footerDist;
        result.gutterWidth = gutterWidth;
        result.lineGap = lineGap;
        result.orientation = orientation;
        result.columnCount = columnCount;
        result.columnFlag = columnFlag;
        result.columnSpacing = columnSpacing;
        result.lineNumbering = lineNumbering;
        result.pageNumberStart = pageNumberStart;
        result.numberFormat = numberFormat;
        result.fillChar = fillChar;
        result.sectionType = sectionType;
        result.titlePage = titlePage;
        result.evenOdd = evenOdd;
        result.firstPage = firstPage;
        // Values are written into the result's own freshly allocated arrays instead of sharing
        // these, so array edits on either side stay separate.
        for (int i = 0; i < 16; ++i) {
            result.tabStops[i] = tabStops[i];
            result.tabWidths[i] = tabWidths[i];
            result.columnWidths[i] = columnWidths[i];
            result.columnGaps[i] = columnGaps[i];
        }
        result.box = box.copy();
        result.textArea = textArea.copy();
        result.insets = insets.copy();
        result.inner = inner.copy();
        result.outer = outer.copy();
        result.size = size.copy();
        result.frame = frame.copy();
        result.bounds = bounds.copy();
        result.topHeight = topHeight;
        result.bottomHeight = bottomHeight;
        result.columns = columns;
        result.currentColumn = currentColumn;
        result.columnMode = columnMode;
        result.columnWidth = columnWidth;
        result.drawStyle = drawStyle;
        result.layoutMode = layoutMode;
        result.level = level;
        result.lineStart = lineStart;
        result.lines = lines;
        result.minSpan = minSpan;
        result.maxSpan = maxSpan;
        result.mode = mode;
        result.position = position;
        result.rowCount = rowCount;
        result.borderTop = borderTop;
        result.borderLeft = borderLeft;
        result.borderBottom = borderBottom;
        result.borderRight = borderRight;
        result.leftLimit = leftLimit;
        result.rightLimit = rightLimit;
        return result;
    }

}
