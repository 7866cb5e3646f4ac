/*
 * Turns a parsed XLSX style sheet into render-ready fonts, fill colors, borders and differential
 * formats, then answers per-cell style questions from them. The constructor resolves every parsed
 * color once through parseColor, which draws on the theme, the indexed palette and tints. It
 * stores each result at the same index as its parsed source, so the fontId, fillId and borderId
 * held by a cell format index the render arrays directly. Each per-cell query looks up the column,
 * row and cell style ids through cellXfs and hands the three results, in that order, to
 * OfficeHelper.layer.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.layout.Border;
import com.quanelix.office.officex.layout.Borders;
import com.quanelix.office.officex.xlsx.parse.XlsxAlignment;
import com.quanelix.office.officex.xlsx.parse.XlsxBorder;
import com.quanelix.office.officex.xlsx.parse.XlsxBorderLoc;
import com.quanelix.office.officex.xlsx.parse.XlsxColor;
import com.quanelix.office.officex.xlsx.parse.XlsxDxf;
import com.quanelix.office.officex.xlsx.parse.XlsxFill;
import com.quanelix.office.officex.xlsx.parse.XlsxIndexedColors;
import com.quanelix.office.officex.xlsx.parse.XlsxNumFmt;
import com.quanelix.office.officex.xlsx.parse.XlsxStyleSheet;
import com.quanelix.office.officex.xlsx.parse.XlsxXf;

import java.util.Hashtable;
import java.util.Map;

/**
 * Stores fonts, fills, borders and other style parameters for styling cells
 */
public class XlsxStyleSheetRender {
    //color used for styling when no info provided in style sheet
    private Color defaultColor = new Color(java.awt.Color.BLACK);
    /**
     * Palette for index-based colors; it holds the sheet's own index colors once the constructor
     * has called overrideColors.
     */
    private XlsxIndexedColors indexedColors;
    public OfficeTheme theme;
    /**
     * Number formats keyed by numFmtId, merged from the differential formats and from the style
     * sheet's own list.
     */
    private Map<Integer, XlsxNumFmt> numFmts = new Hashtable<>();
    public XlsxFontRender[] fonts;
    public Color[] fills;
    public Borders[] borders;
    /**
     * Cell formats indexed by style id; xf() reads it, and so does every per-cell query.
     */
    private XlsxXf[] cellXfs;
    public XlsxDifferentialFormat[] dxfArray;
    /**
     * Style id treated as the workbook default: getBorders and getFill skip levels that use it,
     * and getFill uses it as the base fill.
     */
    private int normalStyleId;

    /**
     *
     * @param style     stylesheet parsed object
     * @param theme     document theme bg,fg,accent1...
     * @param scale     enlarge or shrink rendering
     */
    public XlsxStyleSheetRender(XlsxStyleSheet style, OfficeTheme theme, int scale) {
        // Each render array has the same length as its parsed list, so position i here corresponds
        // to position i in the style sheet.
        this.fonts = new XlsxFontRender[style.fonts.size()];
        this.fills = new Color[style.fills.size()];
        this.borders = new Borders[style.borders.size()];
        this.cellXfs = new XlsxXf[style.cellXfs.size()];
        this.dxfArray = new XlsxDifferentialFormat[style.dxfs.size()];
        this.theme = theme;
        // theme and the indexed palette must be set before the loops below, because parseColor
        // reads both.
        indexedColors = new XlsxIndexedColors();
        indexedColors.overrideColors(style.indexColors);
        normalStyleId = style.normalStyleId;

        for (int i = 0; i < style.fonts.size(); i++) {
            this.fonts[i] = new XlsxFontRender(style.fonts.get(i), scale);
            // The color is resolved here rather than by XlsxFontRender, since only this class has
            // the theme and palette.
            this.fonts[i].color = this.parseColor(style.fonts.get(i).color);
        }
        for (int i = 0; i < style.fills.size(); i++) {
            this.fills[i] = fillColor(style.fills.get(i));
        }
        for (int i = 0; i < style.borders.size(); i++) {
            this.borders[i] = parseBorder(style.borders.get(i));
        }
        // A differential format can carry any subset of border, fill, font and number format;
        // absent parts stay null in the resulting XlsxDifferentialFormat.
        for (int i = 0; i < style.dxfs.size(); i++) {
            XlsxDxf dxf = style.dxfs.get(i);
            Borders borders = null;
            if (dxf.border != null) {
                borders = parseBorder(dxf.border);
            }
            Color fill = null;
            if (dxf.fill != null) {
                fill = fillColor(dxf.fill);
            }
            XlsxFontRender font = null;
            if (dxf.font != null) {
                font = new XlsxFontRender(dxf.font, scale);
            }
            // The font color is passed to XlsxDifferentialFormat as a separate value and is not
            // stored on the dxf font, unlike the cell fonts above.
            Color fontColor = null;
            if (font != null) {
                fontColor = parseColor(dxf.font.color);
            }
            // These entries are written before the style sheet's own formats, so when both define
            // the same id (say 164), the style sheet's entry is the one kept.
            if (dxf.numFmt != null) {
                numFmts.put(dxf.numFmt.numFmtId, dxf.numFmt);
            }
            dxfArray[i] = new XlsxDifferentialFormat(borders, fill, font, fontColor);
        }

        for (Map.Entry<Integer, XlsxNumFmt> entry : style.numFmts.entrySet()) {
            numFmts.put(entry.getKey(), entry.getValue());
        }
        // The parsed XlsxXf objects are referenced as they are, not converted, and each is read
        // later by style id.
        for (int i = 0; i < style.cellXfs.size(); i++) {
            cellXfs[i] = style.cellXfs.get(i);
        }
    }

    /**
     * Converts the parsed border locations into layout borders; locations styled "none" are skipped.
     */
    public Borders parseBorder(XlsxBorder border) {
        // Locations that never appear in the list, or only with style "none", stay unset on the
        // returned Borders.
        Borders newBorders = new Borders();
        // An unknown location name matches no case and is ignored; a location listed twice keeps
        // its last non-"none" entry. For example, a left border with style "medium" becomes a
        // Border with width 4 and third argument 0.
        for (XlsxBorderLoc l : border.getBorders()) {
            switch (l.location) {
                case "left":
                    if (!l.style.equals("none"))
                        newBorders.leftBorder = new Border(parseColor(l.color), borderWidth(l.style), 0);
                    break;
                case "right":
                    if (!l.style.equals("none"))
                        newBorders.rightBorder = new Border(parseColor(l.color), borderWidth(l.style), 0);
                    break;
                case "top":
                    if (!l.style.equals("none"))
                        newBorders.topBorder = new Border(parseColor(l.color), borderWidth(l.style), 0);
                    break;
                case "bottom":
                    if (!l.style.equals("none"))
                        newBorders.bottomBorder = new Border(parseColor(l.color), borderWidth(l.style), 0);
                    break;
                case "horizontal":
                    if (!l.style.equals("none"))
                        newBorders.insideH = new Border(parseColor(l.color), borderWidth(l.style), 0);
                    break;
                case "vertical":
                    if (!l.style.equals("none"))
                        newBorders.insideV = new Border(parseColor(l.color), borderWidth(l.style), 0);
                    break;
                case "diagonal":
                    if (!l.style.equals("none"))
                        newBorders.diagonal = new Border(parseColor(l.color), borderWidth(l.style), 0);
            }
        }
        return newBorders;
    }

    /**
     * The foreground color wins over the background color, and a fill with neither becomes a new
     * white color.
     */
    private Color fillColor(XlsxFill fill) {
        if (fill.fgColor != null) {
            return parseColor(fill.fgColor);
        }
        else if (fill.bgColor != null) {
            return parseColor(fill.bgColor);
        }
        else {
            return new Color(255,255,255);
        }
    }

    /**
     * A null color returns the shared defaultColor instance (black) without getTransformedColor.
     * Otherwise the source is chosen in this order: argbColor, then theme, then indexColor.
     */
    public Color parseColor(XlsxColor color) {
        Color newColor = defaultColor;
        if (null != color) {
            if (color.argbColor != null) {
                newColor = color.argbColor;
            }
            else if (color.theme != null && theme.indexedColorSchemeNames.size() >= color.theme) {
                if (color.theme == 0) {
                    newColor = new Color(255, 255, 255);
                }
                else if (color.theme == 1) {
                    newColor = new Color(0, 0, 0);
                }
                else if (theme.getColorByIndex(color.theme) != null) {
                    newColor = theme.getColorByIndex(color.theme).copy();
                }
            }
            else if (color.indexColor != null) {
                // The index is reduced modulo 64 before the palette lookup, so index 65 reads
                // palette entry 1.
                newColor = new Color(indexedColors.get(color.indexColor % 64));
            }
            // The tint is applied to a copy, as newColor may be the shared default or the
            // argbColor object held by the parsed color when no theme or index color was chosen.
            if (color.tint != null) {
                newColor = newColor.copy();
                newColor.applyTintXlsx(color.tint);
            }
            // The transform runs after any tint, so it sees the tinted value.
            newColor = newColor.getTransformedColor();
        }
        return newColor;
    }

    /**
     * Maps a border style name to its line width; thick is 7, unknown styles are 0.
     */
    private float borderWidth(String array) {
        float whichWidth = 0F;
        // A style name outside these cases, including "none", keeps width 0.
        switch (array) {
            case "thin":
            case "double":
            case "dashDotDot":
            case "dotted":
            case "dashDot":
            case "dashed":
            case "hair":
                // Every thin-looking style, including "double" and the dotted and dashed variants,
                // shares width 1.
                whichWidth = 1F;
                break;
            case "mediumDashDotDot":
            case "slantDashDot":
            case "mediumDashDot":
            case "mediumDashed":
            case "medium":
                // The medium-weight dashed and slanted styles share the width of "medium", which
                // is 4.
                whichWidth = 4F;
                break;
            case "thick":
                whichWidth = 7F;
                break;
        }
        return whichWidth;
    }

    /**
     * Collects the applyBorder flag of the column, row and cell formats, using null where a level
     * has no format. The same pattern is followed by applyFill, applyFont, applyAlignment and
     * applyNumFmt.
     */
    public boolean applyBorder(XlsxCellRender cell) {
        XlsxXf colXf = xf(cell.colStyle);
        XlsxXf rowXf = xf(cell.rowStyle);
        XlsxXf cellXf = xf(cell.cellStyle);
        return OfficeHelper.layer(new Boolean[]{
                colXf != null ? colXf.applyBorder : null,
                rowXf != null ? rowXf.applyBorder : null,
                cellXf != null ? cellXf.applyBorder : null
        });
    }

    /**
     * Levels whose style id equals normalStyleId contribute null, so only explicit non-default
     * styles supply borders.
     */
    public Borders getBorders(XlsxCellRender cell) {
        return OfficeHelper.layer(new Borders[]{
            ((cell.colStyle != null) && (cell.colStyle != normalStyleId)) ? borderAt(cell.colStyle) : null,
            ((cell.rowStyle != null) && (cell.rowStyle != normalStyleId)) ? borderAt(cell.rowStyle) : null,
            ((cell.cellStyle != null) && (cell.cellStyle != normalStyleId)) ? borderAt(cell.cellStyle) : null });
    }

    public boolean applyFill(XlsxCellRender cell) {
        XlsxXf colXf = xf(cell.colStyle);
        XlsxXf rowXf = xf(cell.rowStyle);
        XlsxXf cellXf = xf(cell.cellStyle);
        return OfficeHelper.layer(new Boolean[]{
                colXf != null ? colXf.applyFill : null,
                rowXf != null ? rowXf.applyFill : null,
                cellXf != null ? cellXf.applyFill : null
        });
    }

    /**
     * The normal style's fill is always the first element. Column, row and cell fills follow only
     * when their style id differs from normalStyleId.
     */
    public Color getFill(XlsxCellRender cell) {
        return OfficeHelper.layer(new Color[]{
                fillAt(normalStyleId),
                ((cell.colStyle != null) && (cell.colStyle != normalStyleId)) ? fillAt(cell.colStyle) : null,
                ((cell.rowStyle != null) && (cell.rowStyle != normalStyleId)) ? fillAt(cell.rowStyle) : null,
                ((cell.cellStyle != null) && (cell.cellStyle != normalStyleId)) ? fillAt(cell.cellStyle) : null
        });
    }

    public boolean applyFont(XlsxCellRender cell) {
        XlsxXf colXf = xf(cell.colStyle);
        XlsxXf rowXf = xf(cell.rowStyle);
        XlsxXf cellXf = xf(cell.cellStyle);
        return OfficeHelper.layer(new Boolean[]{
                colXf != null ? colXf.applyFont : null,
                rowXf != null ? rowXf.applyFont : null,
                cellXf != null ? cellXf.applyFont : null
        });
    }

    /**
     * Unlike getBorders and getFill, a level that uses normalStyleId still contributes its font
     * here.
     */
    public XlsxFontRender getFont(XlsxCellRender cell) {
        return OfficeHelper.layer(new XlsxFontRender[]{
                cell.colStyle != null ? fontAt(cell.colStyle) : null,
                cell.rowStyle != null ? fontAt(cell.rowStyle) : null,
                cell.cellStyle != null ? fontAt(cell.cellStyle) : null
        });
    }

    /**
     * Works like getFont(XlsxCellRender), but takes the three style ids directly, for callers that
     * have no cell object.
     */
    public XlsxFontRender getFont(Integer col, Integer row, Integer cell) {
        return OfficeHelper.layer(new XlsxFontRender[]{
                col != null ? fontAt(col) : null,
                row != null ? fontAt(row) : null,
                cell != null ? fontAt(cell) : null
        });
    }

    public boolean applyAlignment(XlsxCellRender cell) {
        XlsxXf colXf = xf(cell.colStyle);
        XlsxXf rowXf = xf(cell.rowStyle);
        XlsxXf cellXf = xf(cell.cellStyle);
        return OfficeHelper.layer(new Boolean[]{
                colXf != null ? colXf.applyAlignment : null,
                rowXf != null ? rowXf.applyAlignment : null,
                cellXf != null ? cellXf.applyAlignment : null
        });
    }

    public XlsxAlignment getAlignment(XlsxCellRender cell) {
        XlsxXf colXf = xf(cell.colStyle);
        XlsxXf rowXf = xf(cell.rowStyle);
        XlsxXf cellXf = xf(cell.cellStyle);
        return OfficeHelper.layer(new XlsxAlignment[]{
                colXf != null ? colXf.alignment : null,
                rowXf != null ? rowXf.alignment : null,
                cellXf != null ? cellXf.alignment : null
        });
    }

    /**
     * Builds a new alignment by walking column, row and cell formats in turn. At each level, a
     * true applyAlignment with an alignment present replaces the result with a clone of that
     * alignment. Otherwise generalize is called on the current result.
     */
    public XlsxAlignment generateAlignment(XlsxCellRender cell) {
        XlsxAlignment alignment = new XlsxAlignment();
        XlsxXf colXf = xf(cell.colStyle);
        XlsxXf rowXf = xf(cell.rowStyle);
        XlsxXf cellXf = xf(cell.cellStyle);
        // For the column and row levels, a null applyAlignment leaves the result untouched; only
        // an explicit flag takes part.
        if (colXf != null) {
            if (colXf.applyAlignment != null) {
                if ((colXf.applyAlignment) && (colXf.alignment != null)) {
                    alignment = colXf.alignment.clone();
                } else {
                    alignment.generalize();
                }
            }
        }
        if (rowXf != null) {
            if (rowXf.applyAlignment != null) {
                if ((rowXf.applyAlignment) && (rowXf.alignment != null)) {
                    alignment = rowXf.alignment.clone();
                } else {
                    alignment.generalize();
                }
            }
        }
        // The cell level differs: when its format exists but applyAlignment is null or false,
        // generalize is still called.
        if (cellXf != null) {
            if ((cellXf.applyAlignment != null && cellXf.applyAlignment) && (cellXf.alignment != null)) {
                alignment = cellXf.alignment.clone();
            } else {
                alignment.generalize();
            }
        }
        // "general" is resolved by cell type: a numeric cell (type "n") aligns right and any other
        // cell aligns left. Because the result is a clone or a new object, this assignment never
        // changes the parsed alignment.
        if (alignment.horizontal.equals("general")) {
            if ((cell.cellData != null) && (cell.cellData.type != null) && (cell.cellData.type.equals("n"))) {
                alignment.horizontal = "right";
            } else {
                alignment.horizontal = "left";
            }
        }
        return alignment;
    }

    /**
     * Uses the same column, row and cell cascade as generateAlignment, but takes raw style ids and
     * leaves a "general" horizontal value unresolved.
     */
    public XlsxAlignment alignmentForPageWidening(Integer col, Integer row, Integer cell) {

        XlsxAlignment alignment = new XlsxAlignment();
        XlsxXf colXf = xf(col);
        XlsxXf rowXf = xf(row);
        XlsxXf cellXf = xf(cell);
        if (colXf != null) {
            if (colXf.applyAlignment != null) {
                if ((colXf.applyAlignment) && (colXf.alignment != null)) {
                    alignment = colXf.alignment.clone();
                } else {
                    alignment.generalize();
                }
            }
        }
        if (rowXf != null) {
            if (rowXf.applyAlignment != null) {
                if ((rowXf.applyAlignment) && (rowXf.alignment != null)) {
                    alignment = rowXf.alignment.clone();
                } else {
                    alignment.generalize();
                }
            }
        }
        if (cellXf != null) {
            if ((cellXf.applyAlignment != null && cellXf.applyAlignment) && (cellXf.alignment != null)) {
                alignment = cellXf.alignment.clone();
            } else {
                alignment.generalize();
            }
        }
        return alignment;
    }

    public boolean applyNumFmt(XlsxCellRender cell) {
        XlsxXf colXf = xf(cell.colStyle);
        XlsxXf rowXf = xf(cell.rowStyle);
        XlsxXf cellXf = xf(cell.cellStyle);
        return OfficeHelper.layer(new Boolean[]{
                colXf != null ? colXf.applyNumberFormat : null,
                rowXf != null ? rowXf.applyNumberFormat : null,
                cellXf != null ? cellXf.applyNumberFormat : null
        });
    }

    /**
     * Resolves a number format object from the layered numFmtId.
     */
    public XlsxNumFmt getCustomNumFmt(XlsxCellRender cell) {
        XlsxXf colXf = xf(cell.colStyle);
        XlsxXf rowXf = xf(cell.rowStyle);
        XlsxXf cellXf = xf(cell.cellStyle);
        Integer standardId =  OfficeHelper.layer(new Integer[]{
                colXf != null ? colXf.numFmtId : null,
                rowXf != null ? rowXf.numFmtId : null,
                cellXf != null ? cellXf.numFmtId : null
        });
        if (standardId != null) {
            // Ids found in the merged map return the shared parsed XlsxNumFmt.
            if (numFmts.containsKey(standardId)) {
                return numFmts.get(standardId);
            }
            else {
                // An id that is not in the map, for example 14, produces a new XlsxNumFmt(14).
                return new XlsxNumFmt(standardId);
            }
        }
        // When no level supplies an id, the result is a new format with id 0.
        return new XlsxNumFmt(0);
    }

    public int getStandardNumFmt(XlsxCellRender cell) {
        XlsxXf colXf = xf(cell.colStyle);
        XlsxXf rowXf = xf(cell.rowStyle);
        XlsxXf cellXf = xf(cell.cellStyle);
        // When none of the levels supplies a numFmtId, id 0 is returned, as in getCustomNumFmt.
        Integer standardId = OfficeHelper.layer(new Integer[]{
                colXf != null ? colXf.numFmtId : null,
                rowXf != null ? rowXf.numFmtId : null,
                cellXf != null ? cellXf.numFmtId : null
        });
        return standardId != null ? standardId : 0;
    }

    /**
     *
     * @return font stored at the normal style id
     */
    public XlsxFontRender normalStyleFont() {
        // Returns null when normalStyleId is negative or beyond the fonts array.
        return at(fonts, normalStyleId);
    }

    /**
     * A bounds-checked read that yields null for a null, negative or too-large index; for example,
     * index 5 on an array of length 5 returns null.
     */
    private static <T> T at(T[] array, Integer index) {
        return (index != null && index >= 0 && index < array.length) ? array[index] : null;
    }

    private XlsxXf xf(Integer styleId) {
        return at(cellXfs, styleId);
    }

    /**
     * A two-step lookup: the style id selects a cell format, and that format's borderId selects
     * the border. A miss at either step gives null. fillAt and fontAt follow the same pattern with
     * fillId and fontId.
     */
    private Borders borderAt(Integer styleId) {
        XlsxXf xf = xf(styleId);
        return xf != null ? at(this.borders, xf.borderId) : null;
    }

    private Color fillAt(Integer styleId) {
        XlsxXf xf = xf(styleId);
        return xf != null ? at(this.fills, xf.fillId) : null;
    }

    private XlsxFontRender fontAt(Integer styleId) {
        XlsxXf xf = xf(styleId);
        return xf != null ? at(this.fonts, xf.fontId) : null;
    }

}
