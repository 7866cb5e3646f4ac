package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficeRender;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.drawing.parse.charts.Chart;
import com.quanelix.office.officex.drawing.render.CroppingInfo;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.drawing.render.charts.ChartRender;
import com.quanelix.office.officex.drawing.render.shapes.CheckBox;
import com.quanelix.office.officex.drawing.render.shapes.IsocelesTriangle;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.FontHelper;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.helper.Range;
import com.quanelix.office.officex.layout.InvisibleCharacter;
import com.quanelix.office.officex.layout.NewLineCharacter;
import com.quanelix.office.officex.layout.OfficeFont;
import com.quanelix.office.officex.layout.Picture;
import com.quanelix.office.officex.layout.SpaceCharacter;
import com.quanelix.office.officex.layout.SuperscriptCharacter;
import com.quanelix.office.officex.layout.TextCharacter;
import com.quanelix.office.officex.xlsx.parse.XlsxA1Ref;
import com.quanelix.office.officex.xlsx.parse.XlsxAbsoluteAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxBorderLoc;
import com.quanelix.office.officex.xlsx.parse.XlsxCellInfo;
import com.quanelix.office.officex.xlsx.parse.XlsxCfRule;
import com.quanelix.office.officex.xlsx.parse.XlsxCol;
import com.quanelix.office.officex.xlsx.parse.XlsxColor;
import com.quanelix.office.officex.xlsx.parse.XlsxConditionalFormatting;
import com.quanelix.office.officex.xlsx.parse.XlsxDrPic;
import com.quanelix.office.officex.xlsx.parse.XlsxDrawingAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxDxf;
import com.quanelix.office.officex.xlsx.parse.XlsxFill;
import com.quanelix.office.officex.xlsx.parse.XlsxFont;
import com.quanelix.office.officex.xlsx.parse.XlsxGrpSp;
import com.quanelix.office.officex.xlsx.parse.XlsxIndexedColors;
import com.quanelix.office.officex.xlsx.parse.XlsxRange;
import com.quanelix.office.officex.xlsx.parse.XlsxRow;
import com.quanelix.office.officex.xlsx.parse.XlsxRun;
import com.quanelix.office.officex.xlsx.parse.XlsxSp;
import com.quanelix.office.officex.xlsx.parse.XlsxStringItem;
import com.quanelix.office.officex.xlsx.parse.XlsxStyleSheet;
import com.quanelix.office.officex.xlsx.parse.XlsxTwoCellAnchor;
import com.quanelix.office.officex.xlsx.parse.XlsxVmlDrawing;
import com.quanelix.office.officex.xlsx.parse.XlsxWorksheetData;
import com.quanelix.office.officex.xlsx.parse.XlsxXf;
import com.quanelix.office.officex.xlsx.render.numberformat.XlsxNumberProcessor;

import java.awt.FontMetrics;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class XlsxWorksheet extends XlsxSheet {

    private final float leftMarginBase = 210, rightMarginBase = 210;
    private final float topMarginBase = 225, bottomMarginBase = 225;

    private int lastRow;
    private int lastCol;
    private float totalColumnWidth;
    private float currentHeight;
    private int resolution, sheetIndex;
    private static final int MAX_SHEET_COLUMNS = 16384;

    public XlsxRow getRowAtIndex(int rowIndex) {
        if (rowsWithHeight.containsKey(rowIndex)) {
            return rowsWithHeight.get(rowIndex);
        }
        if (sheetData.getRows().containsKey(rowIndex)) {
            return sheetData.getRows().get(rowIndex);
        }
        return null;
    }
    private Hashtable<Integer, XlsxRow> rowsWithHeight = new Hashtable<>();
    private ArrayList<XlsxRange> mergedRanges = new ArrayList<>();

    
    public int getPageCount() {
        return pageCount;
    }
    public int getLastCol() {
        return lastCol;
    }
    
    private Hashtable<Integer, XlsxCol> columnsByIndex = new Hashtable<>();
    protected XlsxWorksheetData sheetData;
    protected OfficeTheme theme;
    protected String sheetName;
    protected String vmlSheetName;
    protected ArrayList<Range> pageRanges = new ArrayList<>();
    protected XlsxVmlDrawing vmlDrawing;
    public Hashtable<String, Chart> charts;
    protected Hashtable<Integer, OfficeRelData> vmlRels;
    protected Hashtable<Integer, OfficeRelData> relTable;
    protected Hashtable<Integer, OfficeRelData> drawRelData;
    protected XlsxStyleSheet styleSheet;
    protected ArrayList<XlsxStringItem> sharedStrings;
    protected XlsxNumberProcessor numberProcessor;
    protected XlsxIndexedColors indexedColors;
    protected Locale locale;
    private OfficeRender renderer;
    public ArrayList<XlsxDrawingAnchor> regularDrawings;
    public Hashtable<Integer, OfficeRelData> regDrawRelTable;
    protected float pageHeight, pageWidth;
    protected float pageTopMargin, pageBottomMargin, pageRightMargin, pageLeftMargin;
    protected float defaultColumnWidth;
    public ArrayList<XlsxPage> pages;
    public int maxPageRender;

    @Override
    public boolean hasContent() {
        if (lastRow == -1 && lastCol == -1) {
            return false;
        }

        if (vmlDrawing != null) {
            return true;
        }

        if (regularDrawings != null) {
            return true;
        }
        return true;
    }

    public XlsxWorksheet(
            XlsxWorksheetData sheetData,
            XlsxStyleSheet styleSheet,
            ArrayList<XlsxPage> pages,
            double pageWidth,
            double pageHeight,
            OfficeRender renderer,
            int startingPage,
            Locale locale) {

        numberProcessor = new XlsxNumberProcessor(locale);
        this.pages = pages;
        lastCol = -1;
        lastRow = -1;
        this.sheetData = sheetData;
        this.sheetName = sheetData.getName();
        this.styleSheet = styleSheet;
        this.resolution = renderer.getResolution();
        this.startingPage = startingPage;
        this.locale = locale;
        this.renderer = renderer;
        setPageSize(pageWidth, pageHeight);
        this.defaultColumnWidth = computeDefaultColumnWidth();
        setPageMargins();
        indexColumns();

        hasBeenSetup = false;
    }

    @Override
    public void render() throws InterruptedException {
        loadIndexedColors();
        createPages();
    }

    public void createPages() throws InterruptedException {
        int pageCountLocal = pageCount;
        if (maxPageRender > 0 && maxPageRender < pageCount) {
            pageCountLocal = maxPageRender;
        }
        for (int loop = 0; loop < pageCountLocal; loop++) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            XlsxPage page = new XlsxPage(sheetData, resolution);
            page.cellRange = pageRanges.get(loop);
            populatePage(page);
            addCharts(page);
            addAllGraphics(page);
            finalizePage(page);
            addHeader(page);
            addFooter(page);
            pages.add(page);
        }
    }

    private void populatePage(XlsxPage page) throws InterruptedException {
        if (page.cells.isEmpty()) {
            addCellsInRange(page);
            addVisibleCells(page);
        }
    }

    public Graphics getPictureFromShapeProperties(ShapeProperties shapeProperties, XlsxPage page)
            throws InterruptedException {
        Picture pict = null;
        Point pos = new Point(0, 0);
        int id = shapeProperties.imageData;
        if (shapeProperties.height != null) {
            float height = shapeProperties.height;
            float width = shapeProperties.width;
            if (null != shapeProperties.xlsxAnchorInfo) {
                int col = shapeProperties.xlsxAnchorInfo.leftColumn;
                int row = shapeProperties.xlsxAnchorInfo.topRow;
                int offsetX = shapeProperties.xlsxAnchorInfo.leftOffset;
                int offsetY = shapeProperties.xlsxAnchorInfo.topOffset;
                pos = getPositionOfCell(col, row, page);
                pos.moveRight(offsetX);
                pos.moveDown(offsetY);
            }
            String relsFileName = this.vmlSheetName;
            int substringStart = relsFileName.lastIndexOf("/drawings") + "/drawings".length() + 1;
            int substringEnd = relsFileName.indexOf(".vml");
            String id1 = relsFileName.substring(substringStart, substringEnd);
            OfficeRelData relData = this.vmlRels.get(Integer.valueOf(id));
            int slashIndex = relData.target.lastIndexOf("/");
            String contentKey = relData.target.substring(slashIndex + 1);
            pict = new Picture(width, height, pos, contentKey);
        }
        return pict;
    }

    public Graphics getShapeFromShapeProperties(ShapeProperties shapeProperties, XlsxPage page)
            throws InterruptedException {
        Graphics shape = null;
        if (null != shapeProperties.xlsxAnchorInfo) {
            int col = shapeProperties.xlsxAnchorInfo.leftColumn;
            int row = shapeProperties.xlsxAnchorInfo.topRow;
            int offsetX = shapeProperties.xlsxAnchorInfo.leftOffset;
            int offsetY = shapeProperties.xlsxAnchorInfo.topOffset;
            Point location = getPositionOfCell(col, row, page);
            location.moveRight(offsetX);
            location.moveDown(offsetY);
            if (shapeProperties.xlsxAnchorInfo.type != null
                    && shapeProperties.xlsxAnchorInfo.type.equals("Checkbox")) {
                boolean checked = false;
                if (shapeProperties.xlsxAnchorInfo.checked) {
                    checked = true;
                }
                CheckBox check = new CheckBox(checked, this.resolution);
                float squareWidth = check.getHeight();
                float vertOff = 0.25f * squareWidth;
                location.moveDown(vertOff);
                check.setPosition(location);
                shape = check;
            }
        }
        return shape;
    }

    public Point getPositionOfCell(int col, int row, XlsxPage page) {
        float desiredPointX = page.margin.getLeft(), desiredPointY = page.margin.getTop();
        int minRow = (int) page.cellRange.getyMin();
        int minCol = (int) page.cellRange.getxMin();
        for (int x = minRow; x < row; x++) {
            desiredPointY += rowHeightAt(x);
        }
        for (int x = minCol; x < col; x++) {
            desiredPointX += columnWidthAt(x);
        }
        return new Point(desiredPointX, desiredPointY);
    }

    private void addFooter(XlsxPage page) throws InterruptedException {
        XlsxHeaderFooter XlsxHeaderFooter = new XlsxHeaderFooter(page, this, 2, pages.size(), resolution);
        if (sheetData.headerFooter != null) {
            XlsxHeaderFooter.setup(sheetData.headerFooter);
            if (XlsxHeaderFooter.getHfString() != null) {
                XlsxHeaderFooter.render(page);
                page.footer = XlsxHeaderFooter;
            }
        }
    }

    private void addHeader(XlsxPage page) throws InterruptedException {
        XlsxHeaderFooter XlsxHeaderFooter = new XlsxHeaderFooter(page, this, 1, pages.size(), resolution);
        if (sheetData.headerFooter != null) {
            XlsxHeaderFooter.setup(sheetData.headerFooter);
            if (XlsxHeaderFooter.getHfString() != null) {
                XlsxHeaderFooter.render(page);
                page.header = XlsxHeaderFooter;
            }
        }
    }

    private void addVisibleCells(XlsxPage page) throws InterruptedException {
        boolean hasContent = false;
        for (XlsxRow row : sheetData.getRows().values()) {
            if (!row.hidden) {
                for (XlsxCellInfo cell : row.getCells()) {
                    if (cell.getRef() != null && page.containsCell(cell.getRef().row, cell.getRef().col)) {
                        hasContent = true;
                        XlsxCell xlsxCell = findCell(page, cell);
                        xlsxCell.setProperties(cell);
                        applyBorders(xlsxCell);
                        boolean inMerge = mergeIntoExisting(page, xlsxCell);
                        if (!inMerge) {
                            mergeCellRanges(page, xlsxCell);
                            applyFonts(xlsxCell);
                            applyAlignment(xlsxCell);
                            if (xlsxCell.getWidth() > 0 && xlsxCell.getHeight() > 0) {
                                setCellText(xlsxCell);
                            }
                            applyBasicAlignment(xlsxCell);
                            applyBorders(xlsxCell);
                            applyFillStyle(xlsxCell);
                            moveCellToPosition(xlsxCell, page);
                            xlsxCell.align();
                            applyConditionalFormatting(xlsxCell);
                        }
                    }
                }
            }
        }
        if (!hasContent) {
            page.cells.clear();
        }
    }

    private void addCellsInRange(XlsxPage page) throws InterruptedException {
        int minCol = (int) page.cellRange.getxMin(), maxCol = (int) page.cellRange.getxMax();
        int minRow = (int) page.cellRange.getyMin(), maxRow = (int) page.cellRange.getyMax();
        for (int x = minCol; x < maxCol; x++) {
            for (int y = minRow; y < maxRow; y++) {
                XlsxRow row = getRowAtIndex(y);
                if (row == null || !row.hidden) {
                    XlsxCell cell = new XlsxCell(x, y, this);
                    moveCellToPosition(cell, page);
                    setCellSize(cell);
                    int xVal = cell.getColumnNumber();
                    if (columnsByIndex.get(xVal) != null) {
                        XlsxCol colStyle = columnsByIndex.get(xVal);
                        if (colStyle.style != null) {
                            int xfIndex = colStyle.style;
                            XlsxXf xf = styleSheet.cellXfs.get(xfIndex);
                            if (xf.applyBorder) {
                                int borderIndex = xf.borderId;
                                cell.applyBorder(styleSheet.borders.get(borderIndex));
                            }
                        }
                    }
                    page.cells.add(cell);
                }
            }
        }
    }

    private void addAllGraphics(XlsxPage page) throws InterruptedException {
        addDrawingAnchors(page);
        addVmlShapes(page);
    }

    private void addCharts(XlsxPage page) throws InterruptedException {
        if (drawRelData != null) {
            Enumeration<OfficeRelData> en = drawRelData.elements();
            while (en.hasMoreElements()) {
                OfficeRelData rel = en.nextElement();
                if (rel.target.contains("chart")) {
                    Integer drawingKeyInt = rel.Id - 1;
                    int firstSlash = rel.target.lastIndexOf('/');
                    int lastPeriod = rel.target.lastIndexOf('.');
                    String chartIndex = rel.target.substring(firstSlash + 1, lastPeriod);
                    Chart info = charts.get(chartIndex);
                    XlsxDrawingAnchor anchor = null;

                    if (drawingKeyInt >= 0
                            && drawingKeyInt < this.regularDrawings.size()) {
                        anchor = this.regularDrawings.get(drawingKeyInt);
                    }
                    if (anchor != null && info != null && info.hasChart()) {
                        Point pos = new Point();
                        Point ext = new Point();
                        if (anchor instanceof XlsxTwoCellAnchor) {
                            XlsxTwoCellAnchor anchorGood = (XlsxTwoCellAnchor) anchor;
                            pos = getPositionOfCell(anchorGood.stCol, anchorGood.stRow, page);
                            Point end = getPositionOfCell(anchorGood.endCol, anchorGood.endRow, page);
                            ext = new Point(end.getX() - pos.getX(), end.getY() - pos.getY());
                        } else if (anchor instanceof XlsxAbsoluteAnchor) {
                            XlsxAbsoluteAnchor XlsxAbsolute = (XlsxAbsoluteAnchor) anchor;
                            pos = XlsxAbsolute.getPosition();
                            ext = XlsxAbsolute.getExtents();
                        }
                        ChartRender chartDiv = new ChartRender(
                                info,
                                ext,
                                pos,
                                theme,
                                ((XlsxRender)renderer).parsedDocument.schemeMap,
                                resolution
                        );
                        page.charts.add(chartDiv);
                    }
                }
            }
        }
    }

    private void addDrawingAnchors(XlsxPage page) throws InterruptedException {
        if (regularDrawings != null) {
            for (XlsxDrawingAnchor anchor : regularDrawings) {
                if (anchor instanceof XlsxTwoCellAnchor) {
                    XlsxTwoCellAnchor twoCellAnchor = (XlsxTwoCellAnchor) anchor;
                    if (!page.containsCell(twoCellAnchor.stRow, twoCellAnchor.stCol)) {
                        continue;
                    }
                    if (twoCellAnchor.picture != null) {
                        OfficeRelData rel = drawRelData.get(twoCellAnchor.picture.embedID);
                        if (rel != null) {
                            Point pos = getPositionOfCell(twoCellAnchor.stCol, twoCellAnchor.stRow, page);
                            Graphics pict = null;
                            float imgWidth = 0;
                            float imgHeight = 0;
                            if (null != twoCellAnchor.picture.spProps
                                    && null != twoCellAnchor.picture.spProps.transform
                                    && null != twoCellAnchor.picture.spProps.transform.extents) {
                                imgWidth = twoCellAnchor.picture.spProps.transform.extents.getX();
                                imgHeight = twoCellAnchor.picture.spProps.transform.extents.getY();
                            }
                            if (imgWidth <= 0 && imgHeight <= 0) {
                                pos.addRel(twoCellAnchor.stColOffset, twoCellAnchor.stRowOffset);
                                Point ext = getPositionOfCell(twoCellAnchor.endCol, twoCellAnchor.endRow, page);
                                ext.addRel(twoCellAnchor.endColOffset, twoCellAnchor.endRowOffset);
                                Point dim = ext.subCopy(pos);
                                pict = new Picture(pos, dim, sheetName);
                            } else {
                                pos.moveRight(twoCellAnchor.stColOffset);
                                pos.moveDown(twoCellAnchor.stRowOffset);
                                pict = new Picture(imgWidth, imgHeight, pos, sheetName);
                            }
                            if (twoCellAnchor.picture.srcRect != null) {
                                ((Picture) pict).setCropInfo(
                                        new CroppingInfo(twoCellAnchor.picture.srcRect));
                            }
                            int slashLoc = rel.target.lastIndexOf('/');
                            String embedId = rel.target.substring(slashLoc + 1);
                            ((Picture) pict).setGraphicContentKey(embedId);
                            page.graphics.add(pict);
                        }
                    } else if (twoCellAnchor.shape != null && twoCellAnchor.shape.textBody != null) {
                        XlsxTextBox textBox = new XlsxTextBox(twoCellAnchor, this.resolution);
                        Point offset = new Point(
                                page.margin.getLeft(),
                                page.margin.getTop()
                        );
                        Point where;
                        if (twoCellAnchor.shape.shapeProperties == null) {
                            where = getPositionOfCell(twoCellAnchor.stCol, twoCellAnchor.stRow, page);
                            where.moveRight(twoCellAnchor.stColOffset);
                            where.moveDown(twoCellAnchor.stRowOffset);
                            if (twoCellAnchor.name != null
                                    && twoCellAnchor.name.contains("Check Box")) {
                                float checkWidth = 40;
                                float resFactor = this.resolution / 300f;
                                checkWidth *= resFactor;
                                float vertOff = 0.5f * checkWidth;
                                where.moveDown(vertOff);
                                float horizOff = 1.6f * checkWidth;
                                where.moveRight(horizOff);
                            }
                        } else {
                            where = getPositionOfCell(twoCellAnchor.stCol, twoCellAnchor.stRow, page);
                            where.moveRight(twoCellAnchor.stColOffset);
                            where.moveDown(twoCellAnchor.stRowOffset);
                            // populate a shape.
                            if (twoCellAnchor.name != null && twoCellAnchor.name.contains("Isosceles Triangle")) {
                                Color fillColor = new Color(java.awt.Color.BLACK);
                                Color strokeColor = new Color(java.awt.Color.BLACK);
                                float width = twoCellAnchor.shape.shapeProperties.transform.extents.getX();
                                float height = twoCellAnchor.shape.shapeProperties.transform.extents.getY();
                                float angle = twoCellAnchor.shape.shapeProperties.transform.rot;
                                IsocelesTriangle triangle = new IsocelesTriangle(width, height, fillColor, strokeColor, angle);
                                triangle.setPosition(where);
                                page.graphics.add(triangle);
                            }
                        }
                        textBox.move(where);
                        page.textBoxes.add(textBox);
                    } else if (twoCellAnchor.groupShape != null) {
                        addGroupShapes(page, twoCellAnchor.groupShape, drawRelData);
                    }
                }
            }
        }
    }

    private void addGroupShapes(
            XlsxPage page, XlsxGrpSp groupShape, Hashtable<Integer, OfficeRelData> relTable) throws InterruptedException {
        for (XlsxDrPic pic : groupShape.pics) {
            Point pos = new Point(
                    page.margin.getLeft(),
                    page.margin.getTop()
            );
            float imgWidth = pic.spProps.transform.extents.getX();
            float imgHeight = pic.spProps.transform.extents.getY();
            pos.moveRight(pic.spProps.transform.offset.getX());
            pos.moveDown(pic.spProps.transform.offset.getY());
            Picture oPict = new Picture(imgWidth, imgHeight, pos, sheetName);
            OfficeRelData rel = relTable.get(pic.embedID);
            if (rel != null) {
                int slashLoc = rel.target.lastIndexOf('/');
                String embedId = rel.target.substring(slashLoc + 1);
                oPict.setGraphicContentKey(embedId);
                page.graphics.add(oPict);
            }
        }
        for (XlsxSp sp : groupShape.shapes) {
            if (sp.textBody != null) {
                XlsxTextBox textBox = new XlsxTextBox(sp, this.resolution);
                Point pos = new Point(
                        page.margin.getLeft(),
                        page.margin.getTop()
                );
                pos.moveRight(sp.shapeProperties.transform.offset.getX());
                pos.moveDown(sp.shapeProperties.transform.offset.getY());
                textBox.move(pos);
                page.textBoxes.add(textBox);
            }
        }
        for (XlsxGrpSp sp : groupShape.groupShapes) {
            addGroupShapes(page, sp, relTable);
        }
    }

    private void addVmlShapes(XlsxPage page) throws InterruptedException {
        ArrayList<ShapeProperties> vmlList = this.filterVmlShapes(this.vmlDrawing, page);
        this.addShapes(vmlList, page);
    }

    private void finalizePage(XlsxPage page) throws InterruptedException {
        page.fixOverlap();
        page.fixBorders();
        page.adjustWidth(this);
        if (page.cellRange.getHeight() < 1000) {
            page.fitSheetToPage();
        }
    }

    private void loadIndexedColors() {
        indexedColors = new XlsxIndexedColors();
        if (styleSheet.indexColors != null) {
            indexedColors.overrideColors(styleSheet.indexColors);
        }
    }

    protected Color findCustomXlsxColor(XlsxColor itemColor, OfficeTheme theme) {
        Color finalColor = new Color(0, 0, 0);
        if (itemColor != null) {
            if (itemColor.argbColor != null) {
                finalColor = itemColor.argbColor.copy();
            }
            if (theme != null && itemColor.theme != null) {
                if (itemColor.theme == 0) {
                    itemColor.theme = 1;
                    finalColor = resolveThemeColor(theme, itemColor);
                    itemColor.theme = 0;
                } else if (itemColor.theme == 1) {
                    itemColor.theme = 0;
                    finalColor = resolveThemeColor(theme, itemColor);
                    itemColor.theme = 1;
                } else {
                    finalColor = resolveThemeColor(theme, itemColor);
                }
            }
            if (itemColor.indexColor != null) {
                java.awt.Color color = indexedColors.findColorAt(itemColor.indexColor);
                finalColor = new Color(color != null ? color : java.awt.Color.black);
            }
        }
        return finalColor;
    }

    private static Color resolveThemeColor(OfficeTheme theme, XlsxColor itemColor) {
        Color finalColor = null;
        if (theme.getColorByIndex(itemColor.theme) != null) {
            finalColor = theme.getColorByIndex(itemColor.theme).copy();
        }
        if (finalColor != null) {
            if (itemColor.tint != null) {
                finalColor.applyTintXlsx(itemColor.tint);
            }
        } else {
            finalColor = new Color(0, 0, 0);
        }
        return finalColor;
    }

    private void setPageMargins() {
        if (sheetData.pageMargins != null) {
            pageTopMargin = sheetData.pageMargins.top;
            pageBottomMargin = sheetData.pageMargins.bottom;
            pageRightMargin = sheetData.pageMargins.right;
            pageLeftMargin = sheetData.pageMargins.left;
        } else {
            float multiplier = resolution / 300f;
            pageTopMargin = (topMarginBase * multiplier);
            pageBottomMargin = (bottomMarginBase * multiplier);
            pageRightMargin = (rightMarginBase * multiplier);
            pageLeftMargin = (leftMarginBase * multiplier);
        }
    }

    private void setPageSize(double width, double height) {
        if (sheetData.pageSetup != null && sheetData.pageSetup.orientation.equals("landscape")) {
            pageHeight = 8.5f * resolution;
            pageWidth = 11 * resolution;
        } else {
            pageHeight = 11 * resolution;
            pageWidth = 8.5f * resolution;
        }
        if (width > 0) {
            pageWidth = (float) width;
        }
        if (height > 0) {
            pageHeight = (float) height;
        }
    }

    public void calcPageCount() {
        computeLastCellRange();
        computePageRanges();
    }

    private void computeLastCellRange() {
        if (sheetData.printArea == null) {
            scanRowsForExtent();
            scanDrawingsForExtent();
        } else {
            lastRow = sheetData.printArea.botRight.row;
            lastCol = sheetData.printArea.botRight.col;
            for (XlsxRow row : sheetData.getRows().values()) {
                if (row.height != null) {
                    rowsWithHeight.put(row.rowNumber - 1, row);
                }
            }
        }
    }

    private void scanDrawingsForExtent() {
        if (regularDrawings == null) {
            return;
        }
        for (XlsxDrawingAnchor anchor : regularDrawings) {
            if (anchor instanceof XlsxTwoCellAnchor) {
                XlsxTwoCellAnchor TwoCellAnchor = (XlsxTwoCellAnchor) anchor;
                if (TwoCellAnchor.stCol > lastCol) {
                    lastCol = TwoCellAnchor.stCol;
                }
                if (TwoCellAnchor.stRow > lastRow) {
                    lastRow = TwoCellAnchor.stRow;
                }
            }
        }
    }

    private void scanRowsForExtent() {
        for (XlsxRow row : sheetData.getRows().values()) {
            if (row.height != null) {
                rowsWithHeight.put(row.rowNumber - 1, row);
            }
            for (XlsxCellInfo ci : row.getCells()) {
                boolean hasFill = false,
                        hasBorder = false,
                        hasValue = (ci.getValue() != null);
                if (!hasValue && ci.getStyle() != null) {
                    int xfIndex = ci.getStyle();
                    XlsxXf xf = styleSheet.cellXfs.get(xfIndex);
                    if (xf.applyFill) {
                        XlsxFill fill = styleSheet.fills.get(xf.fillId);
                        if (null != fill && null != fill.bgColor) {
                            hasFill = true;
                        }
                    }
                    if (xf.applyBorder) {
                        for (XlsxBorderLoc bl : styleSheet.borders.get(xf.borderId).getBorders()) {
                            if (null != bl.color) {
                                hasBorder = true;
                                break;
                            }
                        }
                    }
                }
                if (!hasBorder && !hasValue && !hasFill) {
                    continue;
                }
                if (ci.getRef().col > lastCol) {
                    lastCol = ci.getRef().col;
                }
                if (ci.getRef().row > lastRow) {
                    lastRow = ci.getRef().row;
                }
            }
        }
    }

    private void computePageRanges() {
        int xPageCount = 1, yPageCount = 1;
        if (lastRow == -1 && this.lastCol == -1) {
            pageCount = 0;
        } else {
            currentHeight = pageTopMargin;
            float defaultRowHeight = getDefaultRowHeight();
            ArrayList<Integer> xPageLimits = new ArrayList<>();
            ArrayList<Integer> yPageLimits = new ArrayList<>();
            xPageLimits.add(0);
            yPageLimits.add(0);

            for (int x = 0; x <= lastRow; x++) {
                float rowHeight = defaultRowHeight;
                XlsxRow row = getRowAtIndex(x);
                if (row != null && row.hidden) {
                } else {
                    if (row != null && row.height != null) {
                        rowHeight = row.height;
                    }
                    currentHeight += rowHeight;
                    if (currentHeight > (pageHeight - pageBottomMargin)) {
                        currentHeight = pageTopMargin;
                        currentHeight += rowHeight;
                        yPageCount++;
                        yPageLimits.add(x);
                    }
                }
            }
            int y = lastRow + 1;
            do {
                float rowHeight = defaultRowHeight;
                XlsxRow row = rowsWithHeight.get(y);
                if (row != null) {
                    rowHeight = row.height;
                }
                if (0 < rowHeight) {
                } else {
                    rowHeight = 10f;
                }
                currentHeight += rowHeight;
                y++;
            } while (currentHeight < (pageHeight - pageBottomMargin));
            yPageLimits.add(y - 1);
            for (int x = 0; x <= this.lastCol; x++) {
                float colWidth = defaultColumnWidth;
                XlsxCol col = columnsByIndex.get(x);
                if (col != null) {
                    colWidth = col.width;
                }
                totalColumnWidth += colWidth;
            }
            int x = this.lastCol + 1;
            if (totalColumnWidth > pageWidth) {
                do {
                    float colWidth = defaultColumnWidth;
                    XlsxCol col = columnsByIndex.get(x);
                    if (col != null) {
                        colWidth = col.width;
                    }
                    totalColumnWidth += colWidth;
                    x++;
                } while (totalColumnWidth < (pageWidth - pageRightMargin));
                xPageLimits.add(x - 1);
            } else {
                xPageLimits.add(x);
            }
            int currentXRange = 0, currentYRange = 0;
            if (sheetData.fitToPage && lastRow + 1 < 1000) {
                Range thisRange = new Range(
                        new Point(0, 0),
                        this.lastCol + 1, this.lastRow + 1
                );
                pageRanges.add(thisRange);
                pageCount++;
            } else {
                pageCount = xPageCount * yPageCount;
                for (int y1 = 0; y1 < pageCount; y1++) {
                    if (currentYRange % yPageCount == 0
                            && currentYRange != 0) {
                        currentXRange++;
                        currentYRange = 0;
                    }
                    float thisX = xPageLimits.get(currentXRange),
                            thisWidth = xPageLimits.get(currentXRange + 1) - thisX,
                            thisY = yPageLimits.get(currentYRange),
                            thisHeight = yPageLimits.get(currentYRange + 1) - thisY;
                    Point thisPoint = new Point(thisX, thisY);
                    Range thisRange = new Range(thisPoint, thisWidth, thisHeight);
                    pageRanges.add(thisRange);
                    currentYRange++;
                }
            }
        }
    }

    private void indexColumns() {
        if (sheetData.getCols() != null) {
            for (XlsxCol col : sheetData.getCols()) {
                int first = Math.max(col.min, 1);
                int last = Math.min(col.max, MAX_SHEET_COLUMNS);
                for (int x = first; x <= last; x++) {
                    columnsByIndex.put(x - 1, col);
                }
            }
        }
    }

    private float rowHeightAt(int rowIndex) {
        float result;
        if (rowsWithHeight.containsKey(rowIndex)) {
            XlsxRow row = rowsWithHeight.get(rowIndex);
            result = row.height;
            if (row.hidden) {
                result = 0;
            }
        } else {
            XlsxRow row = null;
            if (sheetData.getRows().containsKey(rowIndex)) {
                row = sheetData.getRows().get(rowIndex);
            }
            if (row != null && row.hidden) {
                result = 0;
            } else {
                result = getDefaultRowHeight();
            }
        }
        return result;
    }

    private float getDefaultRowHeight() {
        if (sheetData.defaultRowHeight != null) {
            return sheetData.defaultRowHeight;
        }
        return OfficeHelper.pointsToPixF(16f, resolution);
    }

    private float columnWidthAt(int columnIndex) {
        if (columnsByIndex.containsKey(columnIndex)) {
            return columnsByIndex.get(columnIndex).width;
        }
        return defaultColumnWidth;
    }

    private float computeDefaultColumnWidth() {
        XlsxXf normXf = this.styleSheet.normalStyle;
        int normFont = normXf.fontId;
        XlsxFont theFont = styleSheet.fonts.get(normFont);
        OfficeFont font = FontHelper.createFontFromXlsxFont(theFont, resolution);
        FontMetrics metrics = FontHelper.getFontMetrics(font.javaFont);
        int[] digitWidths = {
            metrics.charWidth('0'),
            metrics.charWidth('1'),
            metrics.charWidth('2'),
            metrics.charWidth('3'),
            metrics.charWidth('4'),
            metrics.charWidth('5'),
            metrics.charWidth('6'),
            metrics.charWidth('7'),
            metrics.charWidth('8'),
            metrics.charWidth('9')
        };
        OfficeHelper.sort(digitWidths, 0, digitWidths.length - 1);
        int maxDigitWidth = digitWidths[digitWidths.length - 1];
        float unitConFac = 256;
        float baseNumberOfCharacters = (sheetData.defaultColCharacters != null)
                ? sheetData.defaultColCharacters.floatValue() : sheetData.baseColWidth;
        float numberOfPixels = baseNumberOfCharacters * maxDigitWidth + 5;
        float numberOf256ths = numberOfPixels / maxDigitWidth * unitConFac;
        int numberOfSpecs = (int) (Math.floor(numberOf256ths) / unitConFac);
        double marginPixels = Math.floor(128 / maxDigitWidth);
        double finalWidth = unitConFac * numberOfSpecs + marginPixels;
        finalWidth /= unitConFac;
        return (int) Math.floor(finalWidth * maxDigitWidth);
    }

    private XlsxCell findCell(XlsxPage page, XlsxCellInfo cell) {
        for (XlsxCell c : page.cells) {
            if (c.getRowNumber() == cell.getRef().row && c.getColumnNumber() == cell.getRef().col) {
                return c;
            }
        }
        return null;
    }

    private boolean mergeIntoExisting(XlsxPage page, XlsxCell cell) {
        boolean shouldAdd = false;
        for (XlsxCell mCell : page.mergedCells) {
            if (isInMergeSpan(mCell, cell)) {
                shouldAdd = true;
                mCell.getMergedCells().add(cell);
                page.cells.remove(cell);
            }
        }
        return shouldAdd;
    }

    private void mergeCellRanges(XlsxPage page, XlsxCell cell) {
        for (XlsxRange range : sheetData.mergeCells) {
            if (isCellInRange(range, cell) && !isRangeMerged(range)) {
                applyMerge(cell, range);
                cell.getCellsInMerge().add(cell);
                page.mergedCells.add(cell);
            }
        }
    }

    private void applyMerge(XlsxCell cell, XlsxRange range) {
        int numRows = 0, numCols = 0;
        float fullWidth = 0, fullHeight = 0;
        for (int x = range.topLeft.row; x <= range.bottomRight.row; x++) {
            float rowHeight = getDefaultRowHeight();
            XlsxRow row = rowsWithHeight.get(x);
            if (row != null) {
                rowHeight = row.height;
            }
            fullHeight += rowHeight;
            numRows++;
        }
        for (int x = range.topLeft.col; x <= range.bottomRight.col; x++) {
            float columnWidth = defaultColumnWidth;
            XlsxCol column = columnsByIndex.get(x);
            if (column != null) {
                columnWidth = column.width;
            }
            fullWidth += columnWidth;
            numCols++;
        }
        mergedRanges.add(range);
        cell.setMerged(true);
        cell.setRowsSpanned(numRows);
        cell.setColumnSpanned(numCols);
        cell.setWidth(fullWidth);
        cell.setHeight(fullHeight);
    }

    private boolean isRangeMerged(XlsxRange range) {
        for (XlsxRange merged : mergedRanges) {
            if (merged == range) {
                return true;
            }
        }
        return false;
    }

    private boolean isInMergeSpan(XlsxCell mergeCell, XlsxCell toCheck) {
        if (toCheck.getXMLData().getRef().col < mergeCell.getColumnNumber()) {
            return false;
        }
        if (toCheck.getXMLData().getRef().col > mergeCell.getColumnNumber()
                + (mergeCell.getColumnSpanned() - 1)) {
            return false;
        }
        if (toCheck.getXMLData().getRef().row < mergeCell.getRowNumber()) {
            return false;
        }
        if (toCheck.getXMLData().getRef().row > mergeCell.getRowNumber()
                + (mergeCell.getRowSpanned() - 1)) {
            return false;
        }
        return true;
    }

    private boolean isCellInRange(XlsxRange range, XlsxCell cell) {
        if (cell.getXMLData().getRef().col < range.topLeft.col) {
            return false;
        }
        if (cell.getXMLData().getRef().col > range.bottomRight.col) {
            return false;
        }
        if (cell.getXMLData().getRef().row < range.topLeft.row) {
            return false;
        }
        if (cell.getXMLData().getRef().row > range.bottomRight.row) {
            return false;
        }
        return true;
    }

    private void applyAlignment(XlsxCell cell) {
        XlsxXf xf = getCellXf(cell);
        if (xf != null && xf.applyAlignment && xf.alignment != null) {
            if (xf.alignment.horizontal != null) {
                cell.setHorizontalAlignment(xf.alignment.horizontal);
            }
            if (xf.alignment.vertical != null) {
                cell.setVerticalAlignment(xf.alignment.vertical);
            }
            if (xf.alignment.shrinkToFit) {
            }
            if (xf.alignment.wrapText != null) {
                cell.setWrapText(xf.alignment.wrapText);
            }
            if (xf.alignment.indent != null) {
                float points = ((float) xf.alignment.indent) * 7.50f;
                String pString = points + "pt";
                float pointsValue = OfficeHelper.unitsToPixF(pString, resolution);
                if (cell.getXlsxCellAlignment().c.equals("left")) {
                    cell.setLeftIndent(pointsValue);
                    cell.getCurrPosition().setX(pointsValue);
                } else if (cell.getXlsxCellAlignment().c.equals("right")) {
                    cell.setRightIndent(pointsValue);
                }
            }
        }
    }

    private void applyBasicAlignment(XlsxCell cell) {
        XlsxXf xf = getCellXf(cell);
        if (xf != null && xf.applyAlignment && xf.alignment != null) {
            if (xf.alignment.horizontal != null) {
                cell.setHorizontalAlignment(xf.alignment.horizontal);
            }
            if (xf.alignment.vertical != null) {
                cell.setVerticalAlignment(xf.alignment.vertical);
            }
        }
    }

    private void applyFonts(XlsxCell cell) {
        applyDefaultFont(cell);
        if (getCellStyleXf(cell) != null) {
            XlsxXf cellXf = getCellStyleXf(cell);
            if (cellXf.applyFont && cellXf.fontId != null) {
                int fontId = cellXf.fontId;
                XlsxFont xlsxFont = this.styleSheet.fonts.get(fontId);
                OfficeFont font = FontHelper.createFontFromXlsxFont(xlsxFont, resolution);
                Color color = findCustomXlsxColor(xlsxFont.color, theme);
                cell.setCurrFont(font);
                cell.setCurrFontColor(color);
            }
        }
        if (getCellXf(cell) != null) {
            XlsxXf cellXf = getCellXf(cell);
            if (cellXf.applyFont && cellXf.fontId != null) {
                int fontId = cellXf.fontId;
                XlsxFont xlsxFont = styleSheet.fonts.get(fontId);
                OfficeFont font = FontHelper.createFontFromXlsxFont(xlsxFont, resolution);
                Color color = findCustomXlsxColor(xlsxFont.color, theme);
                cell.setCurrFont(font);
                cell.setCurrFontColor(color);
            }
        }
    }

    private void setCellText(XlsxCell cell) throws InterruptedException {
        String cellType = cell.getXMLData().getType();
        String cellValue = cell.getXMLData().getValue();
        if (cellType != null && cellType.equals("b")) {
        } else if (cellType != null && cellType.equals("s")) {
            addSharedStringText(cell);
        } else if (cellType != null && (cellType.equals("str") || cellType.equals("inlineStr"))) {
            if (cellValue != null) {
                addCharacters(cellValue, cell);
                cell.addChar(new NewLineCharacter(
                        cell.getCurrPosition(),
                        cell.getCurrFont(),
                        cell.getCurrFontColor(),
                        FontHelper.getFontMetrics(cell.getCurrFont().javaFont)
                ));
            }
        } else {
            if (cellValue != null) {
                if (cellValue.contains("#")) {
                    addCharacters(cellValue, cell);
                    cell.addChar(new NewLineCharacter(
                            cell.getCurrPosition(),
                            cell.getCurrFont(),
                            cell.getCurrFontColor(),
                            FontHelper.getFontMetrics(cell.getCurrFont().javaFont)
                    ));
                } else {
                    setNumericValue(cell);
                }
            }
        }
    }

    private void setNumericValue(XlsxCell cell) throws InterruptedException {
        double cellVal = Double.parseDouble(cell.getXMLData().getValue());
        XlsxXf xf = getCellXf(cell);
        OfficeHelper.ColoredCell colored;
        boolean applyNf = xf != null && xf.numFmtId != null
                && (xf.applyNumberFormat == null || xf.applyNumberFormat);
        if (!applyNf) {
            colored = numberProcessor.convertById(cellVal, 0);
        } else if (this.styleSheet.numFmts.containsKey(xf.numFmtId)) {
            colored = numberProcessor.convertByStyle(cellVal, this.styleSheet.numFmts.get(xf.numFmtId));
        } else {
            colored = numberProcessor.convertById(cellVal, xf.numFmtId);
        }
        if (colored.Color != null) {
            cell.setCurrFontColor(colored.Color);
        }
        addTextToCell(this.truncateTextToFit(colored.Number, cell), cell);
        cell.setHorizontalAlignment("right");
    }

    private void addTextToCell(String text, XlsxCell cell) throws InterruptedException {
        addCharacters(text, cell);
        cell.addChar(new NewLineCharacter(
                cell.getCurrPosition(),
                cell.getCurrFont(),
                cell.getCurrFontColor(),
                FontHelper.getFontMetrics(cell.getCurrFont().javaFont)
        ));
    }

    private void addSharedStringText(XlsxCell cell) throws InterruptedException {
        for (XlsxRun thisRun : sharedStrings.get(Integer.parseInt(cell.getXMLData().getValue())).runs) {
            if (thisRun.rPr != null) {
                cell.setCurrFont(FontHelper.createFontFromXlsxFont(thisRun.rPr, resolution));
                cell.setCurrFontColor(findCustomXlsxColor(thisRun.rPr.color, theme));
            }
            if (0 < cell.getWidth() && thisRun.text != null) {
                addCharacters(thisRun.text, cell);
            }
        }
        if (0 < cell.getWidth()) {
            cell.addChar(new NewLineCharacter(
                    cell.getCurrPosition(),
                    cell.getCurrFont(),
                    cell.getCurrFontColor(),
                    FontHelper.getFontMetrics(cell.getCurrFont().javaFont)
            ));
        }
    }

    private void addCharacters(String text, XlsxCell cell) throws InterruptedException {
        // newChar is kept between iterations, so a BEL or a trailing ESC adds the previous character again
        com.quanelix.office.officex.layout.Character newChar = null;
        for (int x = 0; x < text.length(); x++) {
            char thisChar = text.charAt(x);
            if ((thisChar == '\n') || (thisChar == '\r')) {
                if (cell.isWrapText()) {
                    newChar = new NewLineCharacter(
                            cell.getCurrPosition(),
                            cell.getCurrFont(),
                            cell.getCurrFontColor(),
                            FontHelper.getFontMetrics(cell.getCurrFont().javaFont)
                    );
                } else {
                    newChar = null;
                }
            } else if (thisChar == '\033') {
                char thisInvisibleChar = ' ';
                if (x + 1 < text.length()) {
                    thisInvisibleChar = text.charAt(x + 1);
                    newChar = new InvisibleCharacter(
                            thisInvisibleChar,
                            cell.getCurrPosition(),
                            cell.getCurrFont(),
                            cell.getCurrFontColor(),
                            FontHelper.getFontMetrics(cell.getCurrFont().javaFont)
                    );
                }
                x++;
            } else if (thisChar == (char) 0x07) {
            } else if (thisChar == ' ') {
                newChar = new SpaceCharacter(
                        cell.getCurrPosition(),
                        cell.getCurrFont(),
                        cell.getCurrFontColor(),
                        FontHelper.getFontMetrics(cell.getCurrFont().javaFont)
                );
            } else {
                if (cell.getCurrFont().javaFont.getFontName().toLowerCase().equals("wingdings")) {
                    cell.getCurrFont().bold = false;
                    thisChar = OfficeHelper.mapDing(thisChar);
                }
                boolean superscript = false;
                if (cell.getCurrFont().javaFont.getAttributes().containsKey(TextAttribute.SUPERSCRIPT)
                        && cell.getCurrFont().javaFont.getAttributes().get(TextAttribute.SUPERSCRIPT) != null) {
                    superscript = true;
                }
                if (superscript) {
                    newChar = new SuperscriptCharacter(
                            thisChar,
                            cell.getCurrPosition(),
                            cell.getCurrFont(),
                            cell.getCurrFontColor()
                    );
                } else {
                    newChar = new TextCharacter(
                            thisChar,
                            cell.getCurrPosition(),
                            cell.getCurrFont(),
                            cell.getCurrFontColor()
                    );
                }
            }
            if (newChar != null) {
                cell.addChar(newChar);
            }
        }
    }

    private void setCellSize(XlsxCell cell) {
        int rowNumber = cell.getRowNumber();
        int columnNumber = cell.getColumnNumber();
        float cellHeight = rowHeightAt(rowNumber);
        float cellWidth = columnWidthAt(columnNumber);
        cell.setHeight(cellHeight);
        cell.setWidth(cellWidth);
    }

    private void applyFillStyle(XlsxCell cell) {
        if (cell.getXMLData().getStyle() != null) {
            XlsxXf xf = styleSheet.cellXfs.get(cell.getXMLData().getStyle());
            if (xf.applyFill) {
                XlsxFill fill = styleSheet.fills.get(xf.fillId);
                cell.addFill(fill);
            }
        }
    }

    private void applyConditionalFormatting(XlsxCell cell) {
        if (findConditionalFormatting(cell) != null) {
            for (XlsxCfRule rule : findConditionalFormatting(cell).cfRules) {
                if (rule.operator.equals("equal")) {
                    String condition = rule.formula;
                    String cellVal = cell.toString();
                    condition = condition.replace("\"", "");
                    condition = condition.toLowerCase();
                    cellVal = cellVal.toLowerCase();
                    if (cellVal.contains(condition)) {
                        XlsxDxf dxf = styleSheet.dxfs.get(rule.dxfId);
                        if (dxf.fill != null) {
                            cell.addFill(dxf.fill);
                        }
                    }
                } else if (rule.operator.equals("containsText")) {
                    String condition = rule.text;
                    String cellVal = cell.toString();
                    condition = condition.replace("\"", "");
                    condition = condition.toLowerCase();
                    cellVal = cellVal.toLowerCase();
                    if (cellVal.contains(condition)) {
                        XlsxDxf dxf = styleSheet.dxfs.get(rule.dxfId);
                        if (dxf.fill != null) {
                            cell.addFill(dxf.fill);
                        }
                    }
                } else if (rule.formula.endsWith("<0")) {
                    if (cell.getXmlData().getValue() != null) {
                        String value = cell.getXMLData().getValue();
                        try {
                            Integer intVal = Integer.valueOf(value);
                            if (intVal < 0
                                    && rule.type.equals("expression")
                                    && rule.dxfId != null) {
                                applyDxfFont(rule.dxfId, cell);
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
        }
    }

    private void applyDxfFont(Integer dxfId, XlsxCell cell) {
        XlsxDxf dxf = styleSheet.dxfs.get(dxfId);
        if (dxf.font != null) {
            Color color = findCustomXlsxColor(dxf.font.color, theme);
            cell.setColorForAllText(color);
        }
    }

    private String truncateTextToFit(String text, XlsxCell cell) {
        ArrayList<Integer> columnIndices = new ArrayList<>();
        int currentWidthPixels = 0;
        for (int x = cell.getColumnNumber(); x < cell.getColumnNumber()
                + cell.getColumnSpanned(); x++) {
            columnIndices.add((x + 1));
        }
        XlsxXf normXf = this.styleSheet.normalStyle;
        int normFont = normXf.fontId;
        XlsxFont theFont = styleSheet.fonts.get(normFont);
        OfficeFont font = FontHelper.createFontFromXlsxFont(theFont, resolution);
        FontMetrics metrics = FontHelper.getFontMetrics(font.javaFont);
        FontMetrics currentMetrics = FontHelper.getFontMetrics(cell.getCurrFont().javaFont);
        Iterator<Map.Entry<Integer, XlsxCol>> it = this.columnsByIndex.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, XlsxCol> pairs
                    = (Map.Entry<Integer, XlsxCol>) it.next();
            XlsxCol thisXlsxCol = pairs.getValue();
            columnLoop:
            for (int y = 0; y < columnIndices.size(); y++) {
                if ((thisXlsxCol.min <= columnIndices.get(y))
                        && (thisXlsxCol.max >= columnIndices.get(y))
                        && (thisXlsxCol.widthChars != null)) {
                    int[] digitWidths = {
                        metrics.charWidth('0'),
                        metrics.charWidth('1'),
                        metrics.charWidth('2'),
                        metrics.charWidth('3'),
                        metrics.charWidth('4'),
                        metrics.charWidth('5'),
                        metrics.charWidth('6'),
                        metrics.charWidth('7'),
                        metrics.charWidth('8'),
                        metrics.charWidth('9')
                    };
                    OfficeHelper.sort(digitWidths, 0, digitWidths.length - 1);
                    int maxDigitWidth = digitWidths[digitWidths.length - 1];
                    int unitConFac = 256;
                    double numberOf256ths = (thisXlsxCol.widthChars * maxDigitWidth + 5.0F) / maxDigitWidth
                            * unitConFac;
                    int numberOfSpecs = (int) (Math.floor(numberOf256ths)
                            / unitConFac);
                    double marginPixels = Math.floor(128 / maxDigitWidth);
                    double finalWidth = unitConFac * numberOfSpecs + marginPixels;
                    finalWidth /= unitConFac;
                    currentWidthPixels += (int) Math.floor(finalWidth * maxDigitWidth);
                    columnIndices.remove(y);
                    break columnLoop;
                }
            }
        }
        int maxAdditionalWidth = (int) (currentWidthPixels + (defaultColumnWidth * columnIndices.size()));
        if (maxAdditionalWidth > 0) {
            int stringWidth = currentMetrics.charsWidth(text.toCharArray(), 0, text.length());
            stringWidth -= 5;
            while (maxAdditionalWidth < stringWidth) {
                char firstChar = text.charAt(0);
                if (firstChar == '\u001b') {
                    text = text.substring(2);
                } else {
                    text = text.substring(0, text.length() - 1);
                    char lastChar = text.charAt(text.length() - 1);
                    if (lastChar == '\u001b') {
                        text = text.substring(0, text.length() - 1);
                    }
                }
                stringWidth = currentMetrics.charsWidth(text.toCharArray(), 0, text.length());
                stringWidth -= 5;
            }
        }
        return text;
    }

    private void applyBorders(XlsxCell cell) {
        int xVal = cell.getColumnNumber();
        if (columnsByIndex.get(xVal) != null) {
            XlsxCol colStyle = columnsByIndex.get(xVal);
            if (colStyle.style != null) {
                int xfIndex = colStyle.style;
                XlsxXf xf = styleSheet.cellXfs.get(xfIndex);
                if (xf.applyBorder) {
                    int borderIndex = xf.borderId;
                    cell.applyBorder(styleSheet.borders.get(borderIndex));
                }
            }
        }

        if (cell.getXMLData().getStyle() != null) {
            int styleIndex = cell.getXMLData().getStyle();
            XlsxXf cellXf = styleSheet.cellXfs.get(styleIndex);
            if (cellXf.applyBorder) {
                int borderId = cellXf.borderId;
                cell.applyBorder(styleSheet.borders.get(borderId));
            }
        }
    }

    private void moveCellToPosition(XlsxCell cell, XlsxPage page) throws InterruptedException {
        cell.move(getPositionOfCell(cell.getColumnNumber(), cell.getRowNumber(), page));
    }

    private void applyDefaultFont(XlsxCell cell) {
        XlsxFont xlsxFont = styleSheet.fonts.get(0);
        OfficeFont font = FontHelper.createFontFromXlsxFont(xlsxFont, resolution);
        Color color = findCustomXlsxColor(xlsxFont.color, theme);
        cell.setCurrFont(font);
        cell.setCurrFontColor(color);
    }

    private XlsxXf getCellXf(XlsxCell cell) {
        if (cell.getXMLData().getStyle() == null) {
            return null;
        }
        int cellStyle = cell.getXMLData().getStyle();
        if (cellStyle < 0 || cellStyle >= styleSheet.cellXfs.size()) {
            return null;
        }
        return styleSheet.cellXfs.get(cellStyle);
    }

    private XlsxXf getCellStyleXf(XlsxCell cell) {
        if (getCellXf(cell) == null) {
            return null;
        }
        int cellStyle = getCellXf(cell).xfId;
        if (cellStyle >= styleSheet.cellStyleXfs.size()) {
            return null;
        }
        return styleSheet.cellStyleXfs.get(cellStyle);
    }

    private boolean isCellInConditionalRange(XlsxCell cell, XlsxConditionalFormatting cf) {
        for (int x = 0; x < cf.ranges.size(); x++) {
            ArrayList<XlsxA1Ref> refs = cf.ranges.get(x);
            if (refs.size() != 2) {
                XlsxA1Ref ref = refs.get(0);
                Point pointOne = new Point(cell.getColumnNumber(), cell.getRowNumber());
                Point pointTwo = new Point(ref.col, ref.row);
                Point pointThree = new Point(ref.col + 1, ref.row + 1);
                Range cellRange = new Range(pointOne, cell.getColumnSpanned(), cell.getRowSpanned());
                Range cfRange = new Range(pointTwo, pointThree);
                if (Range.areRangesContained(cellRange, cfRange)) {
                    return true;
                }
            } else {
                XlsxA1Ref ref = refs.get(0);
                Point pointOne = new Point(cell.getColumnNumber(), cell.getRowNumber());
                Point pointTwo = new Point(ref.col, ref.row);
                XlsxA1Ref firstCell = refs.get(1);
                Point pointThree = new Point(firstCell.col + 1, firstCell.row + 1);
                Range cellRange = new Range(pointOne, cell.getColumnSpanned(), cell.getRowSpanned());
                Range cfRange = new Range(pointTwo, pointThree);
                if (Range.areRangesContained(cellRange, cfRange)) {
                    return true;
                }
            }
        }
        return false;
    }

    private XlsxConditionalFormatting findConditionalFormatting(XlsxCell cell) {
        for (XlsxConditionalFormatting formatting : sheetData.conditionalformats) {
            if (isCellInConditionalRange(cell, formatting)) {
                return formatting;
            }
        }
        return null;
    }

    private void addShapes(ArrayList<ShapeProperties> shapeList, XlsxPage page) throws InterruptedException {
        for (ShapeProperties shapeProperties : shapeList) {
            Graphics shape = null;
            if (shapeProperties.imageData != null) {
                shape = this.getPictureFromShapeProperties(shapeProperties, page);
            } else {
                shape = this.getShapeFromShapeProperties(shapeProperties, page);
            }
            if (null != shape) {
                page.graphics.add(shape);
            }
        }
    }

    private ArrayList<ShapeProperties> filterVmlShapes(XlsxVmlDrawing xVmlDrawing, XlsxPage xlsxPage) {
        ArrayList<ShapeProperties> shList = new ArrayList<>();
        if (xVmlDrawing != null) {
            for (ShapeProperties sp : xVmlDrawing.drawingList) {
                if (sp.xlsxAnchorInfo != null && sp.xlsxAnchorInfo.leftColumn != null) {
                    int col = sp.xlsxAnchorInfo.leftColumn;
                    int row = sp.xlsxAnchorInfo.topRow;
                    if (xlsxPage.containsCell(row, col)) {
                        if (sp != null) {
                            shList.add(sp);
                        }
                    }
                }
            }
        }
        return shList;
    }
}
