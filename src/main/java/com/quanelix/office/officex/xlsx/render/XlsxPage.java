/*
 * Lays out one printed page of a worksheet or chartsheet and paints it. The worksheet constructor
 * picks out of the sheet-wide render data only what belongs to this page: merged-cell and
 * conditional-format rule indices, two-cell anchors and anchored VML shapes whose start cell lies
 * in the page's cell range, and absolute anchors and VML shapes whose position falls inside the
 * page rectangle. Drawing walks the cells row by row, left to right, advancing a running position.
 * As the walk reaches each anchor's start cell and then its end cell, it fixes the anchor's
 * top-left and then its extents, tracked by per-anchor indicators that move from NOT_STARTED to
 * OPEN to COMPLETE.
 */
package com.quanelix.office.officex.xlsx.render;

import static com.quanelix.office.officex.helper.OfficeHelper.fillArrayListValue;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.shapes.Line;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeHelper.Indicator;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.VirtualMap;
import com.quanelix.office.officex.layout.OnScreen;
import com.quanelix.office.officex.xlsx.parse.XlsxAbsoluteAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxCellData;
import com.quanelix.office.officex.xlsx.parse.XlsxCfRule;
import com.quanelix.office.officex.xlsx.parse.XlsxChartsheetData;
import com.quanelix.office.officex.xlsx.parse.XlsxIntRange;
import com.quanelix.office.officex.xlsx.parse.XlsxMargins;
import com.quanelix.office.officex.xlsx.parse.XlsxTwoCellAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxWorksheetData;
import com.quanelix.office.officex.xlsx.render.numberformat.XlsxNumberProcessor;

import java.util.ArrayList;

/**
 * The width and height assigned in the constructors are fields inherited from OnScreen, not
 * declared here.
 */
public class XlsxPage extends OnScreen {

    /**
     * Extra shapes painted after the sheet content and before the header and footer; this class
     * never adds to the list itself.
     */
    public ArrayList<Shape> debug;
    /**
     * Inclusive cell range, x being the column and y the row, so the drawing loops run up to and
     * including the bottom-right; a chartsheet page leaves it unset.
     */
    public XlsxIntRange cellRange;
    public int sheetIndexRef;
    public int pageIndexRef;
    public String sheetName;
    /**
     * Copied from the top-left of the page's cell range and compared against the left/top of
     * absolute drawings to decide which ones fall on this page.
     */
    public Point relativeExcelPosition;
    /**
     * Handed, together with a cell's position, to each anchor when its top-left is fixed; it is
     * set outside this class.
     */
    public Point contentTopLeft;
    public Point pageTopLeft;
    public XlsxHeaderFooterRender hfRender;
    public XlsxMargins margin;
    /**
     * Indices into the sheet's mergeCells list for merges that start on this page, handed to
     * XlsxMergedCellManager.
     */
    private ArrayList<Integer> mergedCellIndices;
    /**
     * Indices of the conditional-format rules that touch this page, handed to
     * XlsxConFmtRuleManager.
     */
    private ArrayList<Integer> conFmtRuleIndices;
    /**
     * Parallel to vmlIndicators: the indicator at index k tracks the shape at index k.
     */
    public ArrayList<XlsxVmlDrawingRender.Drawable2> anchoredVmlInPage;
    private ArrayList<OfficeHelper.Indicator> vmlIndicators;
    /**
     * VML shapes placed by their own left/top rather than by a cell; they get no indicator and are
     * drawn as they are.
     */
    public ArrayList<XlsxVmlDrawingRender.Drawable2> absoluteVmlDrawings;
    /**
     * Parallel to twoAnchorIndicators, index for index.
     */
    public ArrayList<XlsxTwoCellAnchorRender> twoAnchorsInPage;
    private ArrayList<OfficeHelper.Indicator> twoAnchorIndicators;
    public ArrayList<XlsxAbsoluteAnchorRender> absoluteAnchorsInPage;
    private XlsxNumberProcessor numberProcessor;

    /**
     * Creates every list empty, so a chartsheet page, or a worksheet without VML, still hands
     * non-null lists to the drawing and anchor loops.
     */
    private XlsxPage() throws InterruptedException {
        setPosition(new Point(0, 0));
        this.debug = new ArrayList<>();
        this.anchoredVmlInPage = new ArrayList<>();
        this.vmlIndicators = new ArrayList<>();
        this.absoluteVmlDrawings = new ArrayList<>();
        this.twoAnchorsInPage = new ArrayList<>();
        this.twoAnchorIndicators = new ArrayList<>();
        this.absoluteAnchorsInPage = new ArrayList<>();
    }

    /**
     * Builds page i of a worksheet; i indexes pageRanges, pageWidths and pageHeights in parallel.
     */
    public XlsxPage(XlsxWorksheetRender xwr, int i) throws InterruptedException {
        this();
        this.pageIndexRef = i;
        this.sheetIndexRef = xwr.sheetIndexRef;
        this.sheetName = xwr.sheetData.name;
        this.relativeExcelPosition = new Point(
                xwr.pageRanges.get(i).getTopLeft().getX(),
                xwr.pageRanges.get(i).getTopLeft().getY());
        this.margin = xwr.sheetData.pageMargins;
        this.numberProcessor = xwr.numberProcessor;
        this.hfRender = xwr.hfRender;
        if (xwr.pageRanges.get(i) != null) {
            this.cellRange = xwr.pageRanges.get(i);
        }
        this.width = xwr.pageWidths.get(i).floatValue();
        this.height = xwr.pageHeights.get(i).floatValue();
        // The helpers below test against cellRange, and the absolute-position ones also read
        // relativeExcelPosition, width and height, so they must run after those are assigned.
        this.mergedCellIndices = indexRangesInPage(xwr.sheetData.mergeCells);
        this.conFmtRuleIndices = conFmtRulesInPage(xwr.sheetData.confmts);
        this.twoAnchorsInPage = collectTwoCellAnchors(xwr);
        // One indicator per collected anchor, in the same order, all starting as NOT_STARTED.
        this.twoAnchorIndicators = fillArrayListValue(this.twoAnchorsInPage.size(), Indicator.NOT_STARTED);
        this.absoluteAnchorsInPage = collectAbsoluteAnchors(xwr.anchorDrawings);
        // Without a VML drawing, the empty lists from the private constructor stay in place and
        // the VML loops do nothing.
        if (xwr.vmlDrawing != null) {
            ArrayList<XlsxVmlDrawingRender.Drawable2>[] vmlLists = splitVmlDrawables(xwr.vmlDrawing);
            this.anchoredVmlInPage = vmlLists[0];
            this.vmlIndicators = fillArrayListValue(this.anchoredVmlInPage.size(), Indicator.NOT_STARTED);
            this.absoluteVmlDrawings = vmlLists[1];
        }
    }

    /**
     * A chartsheet is one page placed at the origin holding just its one absolute anchor;
     * cellRange stays unset, and draw sends chartsheets only through the absolute-anchor path.
     */
    public XlsxPage(XlsxChartsheetRender xcr) throws InterruptedException {
        this();
        this.pageIndexRef = 0;
        this.sheetIndexRef = xcr.sheetIndexRef;
        this.sheetName = xcr.sheetData.name;
        this.margin = xcr.sheetData.pageMargins;
        this.width = xcr.defaultPageWidth;
        this.height = xcr.defaultPageHeight;
        this.relativeExcelPosition = new Point();
        this.absoluteAnchorsInPage.add(xcr.anchor);
    }

    /**
     * Keeps the index of each merged range whose top-left cell lies on the page, so a merge
     * reaching in from an earlier page is not listed. For a page spanning columns 0–9, a merge
     * from column 8 to 12 is listed and one starting at column 10 is not.
     */
    private ArrayList<Integer> indexRangesInPage(ArrayList<XlsxIntRange> mcr) {
        ArrayList<Integer> r = new ArrayList<>();
        for (int i = 0; i < mcr.size(); i++) {
            boolean topLeft = this.cellRange.contains(mcr.get(i).getTopLeft());
            boolean topRight = this.cellRange.contains(mcr.get(i).getBottomRight());
            if (topLeft) {
                r.add(i);
            }
        }
        return r;
    }

    /**
     * Because && binds tighter than ||, rule i is kept when its range collides with the page, or
     * its bottom-right is inside while its top-left is outside, or, failing both, its top-left is
     * inside.
     */
    private ArrayList<Integer> conFmtRulesInPage(XlsxConFmtRender cfr) {
        ArrayList<Integer> r = new ArrayList<>();
        for (int i = 0; i < cfr.numberOfRules(); i++) {
            XlsxConFmtRender.XlsxCfRuleRender rule = cfr.cfat(i);
            if (this.cellRange.collidesWith(rule.range)
                    || !this.cellRange.contains(rule.range.getTopLeft())
                    && this.cellRange.contains(rule.range.getBottomRight())) {
                r.add(i);
            } else if (this.cellRange.contains(rule.range.getTopLeft())) {
                r.add(i);
            }
        }
        return r;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<XlsxVmlDrawingRender.Drawable2>[] splitVmlDrawables(XlsxVmlDrawingRender vmlRender) throws InterruptedException {
        ArrayList<XlsxVmlDrawingRender.Drawable2> anchorVml = new ArrayList<>();
        ArrayList<XlsxVmlDrawingRender.Drawable2> absoluteVml = new ArrayList<>();
        for (XlsxVmlDrawingRender.Drawable2 drawable : vmlRender.drawables) {
            if (drawable.properties.xlsxAnchorInfo != null) {
                if (this.cellRange.contains(drawable.properties.xlsxAnchorInfo.leftColumn, drawable.properties.xlsxAnchorInfo.topRow)) {
                    anchorVml.add(drawable);
                }
            } else if (drawable.properties.position.equals("absolute")
                    || drawable.properties.position.equals("default")) {
                boolean containsLeftX = this.relativeExcelPosition.getX() <= drawable.properties.left
                        && this.relativeExcelPosition.getX() + this.getWidth() >= drawable.properties.left;
                boolean containsTopY = this.relativeExcelPosition.getY() <= drawable.properties.top
                        && this.relativeExcelPosition.getY() + this.getHeight() >= drawable.properties.top;
                if (containsLeftX && containsTopY) {
                    absoluteVml.add(drawable);
                }
            }
        }
        // The interrupt flag is checked once, after the whole loop, and reported as
        // InterruptedException so the caller can abandon building the page.
        if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
        return new ArrayList[]{anchorVml, absoluteVml};
    }

    /**
     * Keeps two-cell anchors whose start cell (stCol, stRow) is in the page; the end cell may lie
     * beyond the page, in which case drawCells closes the anchor at the page's last cell.
     */
    private ArrayList<XlsxTwoCellAnchorRender> collectTwoCellAnchors(XlsxWorksheetRender xwr) throws InterruptedException {
        ArrayList<XlsxTwoCellAnchorRender> result = new ArrayList<>();
        for (XlsxDrawingAnchorRender anchor : xwr.anchorDrawings) {
            if (anchor instanceof XlsxTwoCellAnchorRender) {
                XlsxTwoCellAnchor cellAnchor = ((XlsxTwoCellAnchorRender) anchor).anchor;
                if (this.cellRange.contains(cellAnchor.stCol, cellAnchor.stRow)) {
                    result.add((XlsxTwoCellAnchorRender) anchor);
                }
            }

        }
        if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
        return result;
    }

    /**
     * Unlike the VML test, the whole box must fit: left and top inclusive, right and bottom
     * strictly before the page's far edges. With the page starting at x 0 and width 500, an anchor
     * at x 100 with extent 400 ends at 500, which is not below 500, so it is dropped.
     */
    private ArrayList<XlsxAbsoluteAnchorRender> collectAbsoluteAnchors(ArrayList<XlsxDrawingAnchorRender> anchorDrawings) throws InterruptedException {
        ArrayList<XlsxAbsoluteAnchorRender> result = new ArrayList<>();
        for (XlsxDrawingAnchorRender drawing : anchorDrawings) {
            if (drawing instanceof XlsxAbsoluteAnchorRender) {
                XlsxAbsoluteAnchor anchor = ((XlsxAbsoluteAnchorRender) drawing).anchor;
                double anchorLeft = anchor.position.getX();
                double anchorTop = anchor.position.getY();
                double anchorRight = anchorLeft + anchor.extents.getX();
                double anchorBottom = anchorTop + anchor.extents.getY();
                boolean containsLeftX = anchorLeft >= this.relativeExcelPosition.getX()
                        && anchorRight < this.relativeExcelPosition.getX() + this.width;
                boolean containsTopY = anchorTop >= this.relativeExcelPosition.getY()
                        && anchorBottom < this.relativeExcelPosition.getY() + this.height;
                if (containsLeftX && containsTopY) {
                    result.add((XlsxAbsoluteAnchorRender) drawing);
                }
            }
        }
        if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
        return result;
    }

    @Override
    public void draw(OfficePageRenderInfo info) throws InterruptedException {
        XlsxPageRenderInfo pri = (XlsxPageRenderInfo) info;

        if (pri.sheetData instanceof XlsxWorksheetData) {
            drawCells(pri);
            drawVmlDrawings(info);
            drawAnchors(info);
        } else if (pri.sheetData instanceof XlsxChartsheetData) {
            drawAbsoluteAnchors(pri);
        }

        for (Shape shape : debug) {
            shape.draw(info);
        }
        drawHeader(pri);
        drawFooter(pri);
    }

    /**
     * The running position curPos starts at the top-left margin. It moves right by each column's
     * width, hidden or not, moves down by the row height only for visible rows, and returns to
     * margin.left at each row end.
     */
    private void drawCells(XlsxPageRenderInfo xpri) throws InterruptedException {
        XlsxWorksheetData data = (XlsxWorksheetData) xpri.sheetData;
        Point curPos = new Point(margin.left, margin.top);
        Point topRight = new Point();
        int colCount = (int) cellRange.getTopLeft().getX();
        int rowCount = (int) cellRange.getTopLeft().getY();
        XlsxCellData cell;
        ArrayList<Line> cellBorders = new ArrayList<>();

        // A single text renderer serves the whole page; it is told about each drawn cell through
        // nextCell and about each row end through nextRow.
        XlsxCellTextRender ctr = new XlsxCellTextRender(xpri, numberProcessor);

        XlsxMergedCellManager mcm =
                new XlsxMergedCellManager(data.mergeCells, mergedCellIndices);
        XlsxConFmtRuleManager cfrm =
                new XlsxConFmtRuleManager(data.confmts, conFmtRuleIndices);

        // Reassigned only for drawn cells, so a skipped or hidden cell's borders use the format of
        // the most recently drawn cell, or this empty one before any cell is drawn.
        XlsxDifferentialFormat diffStyle = new XlsxDifferentialFormat();
        for (Indicator s : twoAnchorIndicators) {
            s = Indicator.NOT_STARTED;
        }
        for (rowCount = (int) cellRange.getTopLeft().getY(); rowCount
                <= cellRange.getBottomRight().getY();
             rowCount++) {
            boolean hiddenRow = data.rows.get(rowCount).hidden;
            for (colCount = (int) cellRange.getTopLeft().getX(); colCount
                    <= cellRange.getBottomRight().getX();
                 colCount++) {
                if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
                boolean hiddenCol = data.cols.get(colCount).hidden;
                mcm.manageMergedCells(colCount, rowCount);
                VirtualMap.SubVirtualMap vmapRows;
                VirtualMap.SubVirtualMap vmapCols;
                // At a merge's start cell, the row and column maps span the whole block: a merge
                // over rows 4 to 6 gives getAll(4, 6 - 4 + 1), so three rows starting at row 4.
                if (mcm.isStart()) {
                    Point topLeft = mcm.newestMergedCell().getTopLeft();
                    Point bottomRight = mcm.newestMergedCell().getBottomRight();
                    vmapRows = data.rows.getAll(
                            (int) topLeft.getY(),
                            (int) (bottomRight.getY() - topLeft.getY()) + 1);
                    vmapCols = data.cols.getAll(
                            (int) topLeft.getX(),
                            (int) (bottomRight.getX() - topLeft.getX()) + 1);
                } else {
                    vmapRows = data.rows.getAll(rowCount, 1);
                    vmapCols = data.cols.getAll(colCount, 1);
                }
                ArrayList<XlsxConFmtRender.XlsxCfRuleRender> rules = cfrm.getRulesOnCell(colCount, rowCount);
                cell = data.cells.get(rowCount, colCount);

                XlsxCellRender cr = new XlsxCellRender(
                        vmapRows, vmapCols, cell, xpri.styles, curPos, mcm);

                // Opening happens before completing, so an anchor that starts and ends in the same
                // cell opens and closes on that cell's position.
                applyTopLeftAnchors(colCount, rowCount, cr.getPosition());
                completeAnchors(colCount, rowCount, cr.getPosition());
                // The inner cells of a merge and cells in hidden rows or columns are not painted,
                // but their borders are still collected and the position still advances.
                if (!mcm.skipCell() && !hiddenRow && !hiddenCol) {
                    // Only "cell is equal" rules are matched, against the text the cell would
                    // display.
                    ArrayList<XlsxCfRule> applicableRules = findCellIsRules(rules, ctr.getCellText(cr));
                    diffStyle = createDifferentialStyle(xpri.styles, applicableRules);
                    cr.applyDiffStyle(diffStyle);
                    cr.draw(xpri);
                    ctr.nextCell(cr, diffStyle, mcm.isStart());
                }
                cellBorders.addAll(cr.generateXlsxBorders(diffStyle));
                // Holds the start position of the cell just handled; after both loops this is the
                // position of the page's bottom-right cell.
                topRight = curPos.copy();
                curPos.addRel(data.cols.get(colCount).getWidth(), 0.0);
            }
            // Here colCount is one past the last column and curPos sits at the row's right edge,
            // so an anchor ending in that next column on this row closes at the edge.
            completeAnchors(colCount, rowCount, curPos);
            ctr.nextRow();
            if (!hiddenRow) {
                curPos.addRel(0f, data.rows.get(rowCount).height);
            }
            curPos.setX(margin.left);
        }

        // Anchors still OPEN, because their end cell lies beyond the page, are closed at the last
        // cell's position.
        finishAnchors(topRight);
        // Borders go after every cell so that no cell fill paints over them, and they are drawn in
        // reverse order of collection.
        for (int m = cellBorders.size() - 1; m >= 0; m--) {
            cellBorders.get(m).draw(xpri);
        }
    }

    /**
     * Chartsheet path: only the absolute anchors are painted.
     */
    private void drawAbsoluteAnchors(XlsxPageRenderInfo xpri) throws InterruptedException {
        for (XlsxAbsoluteAnchorRender aar : this.absoluteAnchorsInPage) {
            aar.draw(xpri);
        }
    }

    /**
     * Each anchor still NOT_STARTED whose start cell is (columnCount, rowCount) takes topLeft as
     * its corner and becomes OPEN; checking NOT_STARTED keeps an anchor that is already placed
     * from being moved.
     */
    private void applyTopLeftAnchors(int columnCount, int rowCount, Point topLeft) throws InterruptedException {
        if (!this.twoAnchorIndicators.isEmpty()) {
            for (int anchorIndex = 0; anchorIndex < this.twoAnchorsInPage.size(); anchorIndex++) {
                if (this.twoAnchorIndicators.get(anchorIndex) == Indicator.NOT_STARTED
                        && this.twoAnchorsInPage.get(anchorIndex).anchor.stCol == columnCount
                        && this.twoAnchorsInPage.get(anchorIndex).anchor.stRow == rowCount) {
                    this.twoAnchorsInPage.get(anchorIndex).setTopLeftPosition(contentTopLeft, topLeft);
                    this.twoAnchorIndicators.set(anchorIndex, Indicator.OPEN);
                }
            }
        }
        if (!this.vmlIndicators.isEmpty()) {
            for (int anchorIndex = 0; anchorIndex < this.anchoredVmlInPage.size(); anchorIndex++) {
                if (this.vmlIndicators.get(anchorIndex) == Indicator.NOT_STARTED && this.anchoredVmlInPage.get(anchorIndex).properties.xlsxAnchorInfo.leftColumn == columnCount
                        && this.anchoredVmlInPage.get(anchorIndex).properties.xlsxAnchorInfo.topRow == rowCount) {
                    this.anchoredVmlInPage.get(anchorIndex).setPosition(contentTopLeft, topLeft);
                    this.vmlIndicators.set(anchorIndex, Indicator.OPEN);
                }
            }
        }
    }

    /**
     * A negative column or row matches every open anchor.
     */
    private void completeAnchors(int columnCount, int rowCount, Point bottomRight) throws InterruptedException {
        // Only OPEN anchors whose end column and end row both match are closed: they take
        // bottomRight as their far corner and become COMPLETE, so each one closes at most once. An
        // anchor ending at column 7, row 12 closes on the call for (7, 12), or on the (-1, -1)
        // call if the page never reaches that cell.
        if (!this.twoAnchorIndicators.isEmpty()) {
            for (int anchorIndex = 0; anchorIndex < this.twoAnchorIndicators.size(); anchorIndex++) {
                boolean matchEndCol = columnCount < 0 || this.twoAnchorsInPage.get(anchorIndex).anchor.endCol == columnCount ? true : false;
                boolean matchEndRow = rowCount < 0 || this.twoAnchorsInPage.get(anchorIndex).anchor.endRow == rowCount ? true : false;
                if (matchEndRow
                        && matchEndCol
                        && this.twoAnchorIndicators.get(anchorIndex) == Indicator.OPEN) {
                    this.twoAnchorsInPage.get(anchorIndex).calculateExtents(bottomRight);
                    this.twoAnchorIndicators.set(anchorIndex, Indicator.COMPLETE);
                }
            }
        }
        // VML shapes use rightColumn and bottomRow as their end cell and are closed through
        // setSize.
        if (!this.vmlIndicators.isEmpty()) {
            for (int anchorIndex = 0; anchorIndex < this.vmlIndicators.size(); anchorIndex++) {
                boolean matchEndCol = columnCount < 0 || this.anchoredVmlInPage.get(anchorIndex).properties.xlsxAnchorInfo.rightColumn == columnCount ? true : false;
                boolean matchEndRow = rowCount < 0 || this.anchoredVmlInPage.get(anchorIndex).properties.xlsxAnchorInfo.bottomRow == rowCount ? true : false;
                if (matchEndCol
                        && matchEndRow
                        && this.vmlIndicators.get(anchorIndex) == Indicator.OPEN) {
                    this.anchoredVmlInPage.get(anchorIndex).setSize(bottomRight);
                    this.vmlIndicators.set(anchorIndex, Indicator.COMPLETE);
                }
            }
        }
    }

    /**
     * Closes every anchor still open, at the given corner, by passing -1 for both column and row.
     */
    private void finishAnchors(Point bottomRight) throws InterruptedException {
        completeAnchors(-1, -1, bottomRight);
    }

    /**
     * A null rule list counts as empty. A rule matches when its formula, with every double quote
     * removed, equals the cell text exactly: the formula "Yes" in quotes matches the text Yes, and
     * the formula 5 matches the text 5 but not 5.0.
     */
    private ArrayList<XlsxCfRule> findCellIsRules(ArrayList<XlsxConFmtRender.XlsxCfRuleRender> rulesOnCell, String cellText) {
        if (rulesOnCell == null) {
            rulesOnCell = new ArrayList<>();
        }
        ArrayList<XlsxCfRule> applicableRules = new ArrayList<>();
        for (XlsxConFmtRender.XlsxCfRuleRender cfRule : rulesOnCell) {
            for (XlsxCfRule rule : cfRule.rules) {
                if (rule.type == XlsxCfRule.RuleType.CELL_IS
                        && rule.operator.equals("equal")) {
                    if (rule.formula.replace("\"", "").equals(cellText)) {
                        applicableRules.add(rule);
                    }
                }
            }
        }
        return applicableRules;
    }

    /**
     * Returns an empty format when no rule applies. The caller's list is sorted in place by
     * descending priority value, and each format then overwrites only the parts it sets, so the
     * last in order wins. With priorities 3 and 1 both setting a fill, the fill from priority 1 is
     * kept.
     */
    public XlsxDifferentialFormat createDifferentialStyle(XlsxStyleSheetRender styles, ArrayList<XlsxCfRule> rules) {
        XlsxDifferentialFormat dfxFmt = new XlsxDifferentialFormat();
        if (rules.size() == 0) {
            return dfxFmt;
        }
        rules.sort((rule1, rule2) -> rule2.priority - rule1.priority);
        for (XlsxCfRule rule : rules) {
            // dxfId indexes the style sheet's differential-format array directly.
            XlsxDifferentialFormat dfx = styles.dxfArray[rule.dxfId];
            if (dfx.font != null) {
                dfxFmt.font = dfx.font;
            }
            if (dfx.fill != null) {
                dfxFmt.fill = dfx.fill;
            }
            if (dfx.border != null) {
                dfxFmt.border = dfx.border;
            }
            if (dfx.numberFormat != null) {
                dfxFmt.numberFormat = dfx.numberFormat;
            }
        }
        return dfxFmt;
    }

    /**
     * The header is drawn only when a header renderer exists and reports that it has a header.
     */
    private void drawHeader(XlsxPageRenderInfo xpri) throws InterruptedException {
        if (this.hfRender != null && this.hfRender.hasHeader()) {
            this.hfRender.renderAndDrawHeader(this, xpri);
        }
    }

    /**
     * The footer is drawn on the same condition, using the renderer's footer check.
     */
    private void drawFooter(XlsxPageRenderInfo xpri) throws InterruptedException {
        if (this.hfRender != null && this.hfRender.hasFooter()) {
            this.hfRender.renderAndDrawFooter(this, xpri);
        }
    }

    /**
     * Absolute anchors are drawn first, so two-cell anchors that overlap them end up on top.
     */
    private void drawAnchors(OfficePageRenderInfo opri) throws InterruptedException {
        for (XlsxAbsoluteAnchorRender aar : this.absoluteAnchorsInPage) {
            aar.draw(opri);
        }
        for (XlsxTwoCellAnchorRender tar : this.twoAnchorsInPage) {
            tar.draw(opri);
        }
    }

    /**
     * Cell-anchored VML shapes are drawn before the absolutely positioned ones.
     */
    private void drawVmlDrawings(OfficePageRenderInfo opri) throws InterruptedException {
        for (XlsxVmlDrawingRender.Drawable2 drawable : this.anchoredVmlInPage) {
            drawable.draw2(opri);
        }
        for (XlsxVmlDrawingRender.Drawable2 drawable : this.absoluteVmlDrawings) {
            drawable.draw2(opri);
        }
    }

    @Override
    public String toString() {
        return this.sheetName + " " + this.pageIndexRef;
    }
}
