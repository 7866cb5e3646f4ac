package com.quanelix.office;

import Snow.DocumentInputInterface;
import com.quanelix.rastermaster.SnowDoc;
import java.awt.Rectangle;
import java.io.UnsupportedEncodingException;

public class doc extends SnowDoc implements DocumentInputInterface {

    /**
     * Draws the inline type 3 runs of section 0 for the charWidth owner and always returns 0.
     */
    static int drawDirectRuns(PageContext docData, RenderState pendrw) {
        int i, obj_id;
        Rectangle runrect = new Rectangle();
        Position pos = new Position();
        RunTable runs;
        int objectRunser, max;
        runs = docData.document;

        int minRunser = 0;

        // The upper bound is the largest of runWidth, runHeight and runDepth; with runWidth 4,
        // runHeight 9 and runDepth 2, runs 0 through 9 are scanned.
        max = pendrw.runWidth;
        // A table with no colors draws nothing and returns before any run is read.
        if (runs.colorCount <= 0)
            return (0);
        if (max < pendrw.runHeight)
            max = pendrw.runHeight;
        if (max < pendrw.runDepth)
            max = pendrw.runDepth;
        // The start search matches on owner or on section 0 alone, so a run of another owner in
        // section 0 can set the start; the loop below still filters on both.
        for (i = 0; i < max && i < runs.styles.length; i++) {
            // If no run matches before max, minRunser stays 0 and the scan starts at the first
            // run.
            if (runs.styles[i].props.ownerId == pendrw.charWidth || runs.styles[i].props.section == 0) {
                minRunser = i;
                break;
            }
        }
        pos.x = 1;
        pos.y = 1;
        // The scan starts at the first run found for this owner and runs up to and including max,
        // so max itself is visited when it is a valid index.
        for (objectRunser = minRunser; objectRunser <= max && objectRunser < runs.styles.length; objectRunser++) {
            int serial = runs.styles[objectRunser].props.serial;
            // The serial is read back from the same field it was just taken from, so this test
            // never skips a run.
            if (runs.styles[objectRunser].props.serial != serial) continue;
            // Only inline runs of type 3 in section 0 that belong to the charWidth owner are
            // drawn.
            if (runs.styles[objectRunser].props.ownerId != pendrw.charWidth || runs.styles[objectRunser].props.section != 0 || runs.styles[objectRunser].props.type != 3 || runs.styles[objectRunser].props.inline != 1)
                continue;
            // A linked run draws the object it links to when linkedId is positive; otherwise it
            // draws its own object.
            if (runs.styles[objectRunser].linked && runs.styles[objectRunser].linkedId > 0)
                obj_id = runs.styles[objectRunser].linkedId;
            else
                obj_id = runs.styles[objectRunser].objectId;
            renderImageRecords(docData, pendrw, objectRunser, obj_id, runs.styles[objectRunser].props.bounds, runrect, pos);
        }
        return (0);
    }

    /**
     * Draws the inline type 3 runs of section 1 for the runX owner with the stroke flag set, and
     * always returns 0.
     */
    static int drawOddRuns(PageContext docData, RenderState pendrw) {
        int i, obj_id;
        Rectangle runrect = new Rectangle();
        Position pos = new Position();
        RunTable runs;
        int objectRunser, max;
        runs = docData.document;

        int minRunser = 0;

        max = pendrw.runWidth;
        if (runs.colorCount <= 0)
            return (0);
        if (max < pendrw.runHeight)
            max = pendrw.runHeight;
        if (max < pendrw.runDepth)
            max = pendrw.runDepth;
        for (i = 0; i < max && i < runs.styles.length; i++) {
            if (runs.styles[i].props.ownerId == pendrw.runX && runs.styles[i].props.section == 1) {
                minRunser = i;
                break;
            }
        }
        pos.x = 1;
        pos.y = 1;
        for (objectRunser = minRunser; objectRunser <= max && objectRunser < runs.styles.length; objectRunser++) {
            int serial = runs.styles[objectRunser].props.serial;
            if (runs.styles[objectRunser].props.serial != serial) continue;

            if (runs.styles[objectRunser].props.section != 1 || runs.styles[objectRunser].props.ownerId != pendrw.runX || runs.styles[objectRunser].props.type != 3 || runs.styles[objectRunser].props.inline != 1)
                continue;
            // The filter above already requires section 1, so the stroke flag is set for every run
            // that reaches this point.
            if (runs.styles[objectRunser].props.section == 1)
                pendrw.hasStroke = true;
            if (runs.styles[objectRunser].linked && runs.styles[objectRunser].linkedId > 0)
                obj_id = runs.styles[objectRunser].linkedId;
            else
                obj_id = runs.styles[objectRunser].objectId;
            renderImageRecords(docData, pendrw, objectRunser, obj_id, runs.styles[objectRunser].props.bounds, runrect, pos);
            // Both flags are cleared after each run so they do not carry over to the next run or
            // to later drawing.
            pendrw.hasStroke = false;
            pendrw.hasShadow = false;
        }
        return (0);
    }

    /**
     * Draws the inline type 3 runs of section 2 for the runY owner with the shadow flag set, and
     * always returns 0.
     */
    static int drawEvenRuns(PageContext docData, RenderState pendrw) {
        int i, obj_id;
        Rectangle runrect = new Rectangle();
        Position pos = new Position();
        RunTable runs;
        int objectRunser, max;
        runs = docData.document;

        int minRunser = 0;

        max = pendrw.runWidth;
        if (runs.colorCount <= 0)
            return (0);
        if (max < pendrw.runHeight)
            max = pendrw.runHeight;
        if (max < pendrw.runDepth)
            max = pendrw.runDepth;
        for (i = 0; i < max && i < runs.styles.length; i++) {
            if (runs.styles[i].props.ownerId == pendrw.runY && runs.styles[i].props.section == 2) {
                minRunser = i;
                break;
            }
        }
        pos.x = 1;
        pos.y = 1;
        for (objectRunser = minRunser; objectRunser <= max && objectRunser < runs.styles.length; objectRunser++) {
            int serial = runs.styles[objectRunser].props.serial;
            if (runs.styles[objectRunser].props.serial != serial) continue;

            if (runs.styles[objectRunser].props.section != 2 || runs.styles[objectRunser].props.ownerId != pendrw.runY || runs.styles[objectRunser].props.type != 3 || runs.styles[objectRunser].props.inline != 1)
                continue;
            // The shadow flag is set for this run only and is cleared again after it is drawn.
            pendrw.hasShadow = true;
            if (runs.styles[objectRunser].linked && runs.styles[objectRunser].linkedId > 0)
                obj_id = runs.styles[objectRunser].linkedId;
            else
                obj_id = runs.styles[objectRunser].objectId;
            renderImageRecords(docData, pendrw, objectRunser, obj_id, runs.styles[objectRunser].props.bounds, runrect, pos);
            pendrw.hasStroke = false;
            pendrw.hasShadow = false;
        }
        return (0);
    }

    /**
     * Renders the section's runs of a type other than 3 that have bounds,
     * then its non-inline runs of type 3 that have bounds.
     */
    static int drawDirectAndFlaggedRuns(PageContext docData, RenderState pendrw) {
        int i, obj_id;
        Rectangle runrect = new Rectangle();
        Position pos = new Position();
        RunTable runs;
        int objectRunser, max;
        runs = docData.document;

        int minRunser = 0;
        max = pendrw.runWidth;
        if (runs.colorCount <= 0)
            return (0);
        if (max < pendrw.runHeight)
            max = pendrw.runHeight;
        if (max < pendrw.runDepth)
            max = pendrw.runDepth;
        for (i = 0; i < max && i < runs.styles.length; i++) {
            if (runs.styles[i].props.ownerId == pendrw.charWidth && runs.styles[i].props.section == 0) {
                minRunser = i;
                break;
            }
        }
        pos.x = 1;
        pos.y = 1;
        // The first pass draws runs of any type but 3, and the second pass draws the non-inline
        // type 3 runs, so those always come after the others.
        for (objectRunser = minRunser; objectRunser <= max && objectRunser < runs.styles.length; objectRunser++) {
            int serial = runs.styles[objectRunser].props.serial;
            if (runs.styles[objectRunser].props.serial != serial) continue;

            if (runs.styles[objectRunser].props.ownerId != pendrw.charWidth || runs.styles[objectRunser].props.section != 0 || runs.styles[objectRunser].props.type == 3)
                continue;
            // A run with null bounds or with x, y, width and height all zero is skipped.
            if (false == (runs.styles[objectRunser].props.bounds != null && (runs.styles[objectRunser].props.bounds.x != 0 || runs.styles[objectRunser].props.bounds.y != 0 || runs.styles[objectRunser].props.bounds.width != 0 || runs.styles[objectRunser].props.bounds.height != 0)))
                continue;
            if (runs.styles[objectRunser].linked && runs.styles[objectRunser].linkedId > 0)
                obj_id = runs.styles[objectRunser].linkedId;
            else
                obj_id = runs.styles[objectRunser].objectId;
            renderImageRecords(docData, pendrw, objectRunser, obj_id, runs.styles[objectRunser].props.bounds, runrect, pos);
        }
        for (objectRunser = minRunser; objectRunser <= max && objectRunser < runs.styles.length; objectRunser++) {
            int serial = runs.styles[objectRunser].props.serial;
            if (runs.styles[objectRunser].props.serial != serial) continue;

            if (runs.styles[objectRunser].props.ownerId != pendrw.charWidth || runs.styles[objectRunser].props.section != 0 || runs.styles[objectRunser].props.type != 3 || runs.styles[objectRunser].props.inline != 0)
                continue;
            if (false == (runs.styles[objectRunser].props.bounds != null && (runs.styles[objectRunser].props.bounds.x != 0 || runs.styles[objectRunser].props.bounds.y != 0 || runs.styles[objectRunser].props.bounds.width != 0 || runs.styles[objectRunser].props.bounds.height != 0)))
                continue;
            if (runs.styles[objectRunser].linked && runs.styles[objectRunser].linkedId > 0)
                obj_id = runs.styles[objectRunser].linkedId;
            else
                obj_id = runs.styles[objectRunser].objectId;
            renderImageRecords(docData, pendrw, objectRunser, obj_id, runs.styles[objectRunser].props.bounds, runrect, pos);
        }
        return (0);
    }

    /**
     * Renders the section's runs of a type other than 3 that have bounds,
     * then its non-inline runs of type 3 that have bounds.
     */
    static int drawOddAndFlaggedRuns(PageContext docData, RenderState pendrw) {
        int i, obj_id;
        Rectangle runrect = new Rectangle();
        Position pos = new Position();
        RunTable runs;
        int objectRunser, max;
        runs = docData.document;

        int minRunser = 0;

        max = pendrw.runWidth;
        if (runs.colorCount <= 0)
            return (0);
        if (max < pendrw.runHeight)
            max = pendrw.runHeight;
        if (max < pendrw.runDepth)
            max = pendrw.runDepth;
        for (i = 0; i < max && i < runs.styles.length; i++) {
            if (runs.styles[i].props.ownerId == pendrw.runX && runs.styles[i].props.section == 1) {
                minRunser = i;
                break;
            }
        }
        pos.x = 1;
        pos.y = 1;
        for (objectRunser = minRunser; objectRunser <= max && objectRunser < runs.styles.length; objectRunser++) {
            int serial = runs.styles[objectRunser].props.serial;
            if (runs.styles[objectRunser].props.serial != serial) continue;

            if (runs.styles[objectRunser].props.section != 1 || runs.styles[objectRunser].props.ownerId != pendrw.runX || runs.styles[objectRunser].props.type == 3)
                continue;
            // Here bounds is read with no null test, so every run that passes the filter must
            // carry bounds.
            if (!(runs.styles[objectRunser].props.bounds.x != 0 || runs.styles[objectRunser].props.bounds.y != 0 || runs.styles[objectRunser].props.bounds.width != 0 || runs.styles[objectRunser].props.bounds.height != 0)) {
                continue;
            }
            // The stroke flag is set before each drawn run and cleared after it.
            pendrw.hasStroke = true;

            if (runs.styles[objectRunser].linked && runs.styles[objectRunser].linkedId > 0)
                obj_id = runs.styles[objectRunser].linkedId;
            else
                obj_id = runs.styles[objectRunser].objectId;
            renderImageRecords(docData, pendrw, objectRunser, obj_id, runs.styles[objectRunser].props.bounds, runrect, pos);
            pendrw.hasStroke = false;
            pendrw.hasShadow = false;
        }
        for (objectRunser = minRunser; objectRunser <= max && objectRunser < runs.styles.length; objectRunser++) {
            int serial = runs.styles[objectRunser].props.serial;
            if (runs.styles[objectRunser].props.serial != serial) continue;

            if (runs.styles[objectRunser].props.section != 1 || runs.styles[objectRunser].props.ownerId != pendrw.runX || runs.styles[objectRunser].props.type != 3 || runs.styles[objectRunser].props.inline != 0)
                continue;
            if (false == (runs.styles[objectRunser].props.bounds.x != 0 || runs.styles[objectRunser].props.bounds.y != 0 || runs.styles[objectRunser].props.bounds.width != 0 || runs.styles[objectRunser].props.bounds.height != 0))
                continue;
            pendrw.hasStroke = true;

            if (runs.styles[objectRunser].linked && runs.styles[objectRunser].linkedId > 0)
                obj_id = runs.styles[objectRunser].linkedId;
            else
                obj_id = runs.styles[objectRunser].objectId;
            renderImageRecords(docData, pendrw, objectRunser, obj_id, runs.styles[objectRunser].props.bounds, runrect, pos);
            pendrw.hasStroke = false;
            pendrw.hasShadow = false;
        }
        return (0);
    }

    /**
     * Renders the section's runs of a type other than 3 that have bounds,
     * then its non-inline runs of type 3 that have bounds.
     */
    static int drawEvenAndFlaggedRuns(PageContext docData, RenderState pendrw) {
        int i, obj_id;
        Rectangle runrect = new Rectangle();
        Position pos = new Position();
        RunTable runs;
        int objectRunser, max;
        runs = docData.document;

        int minRunser = 0;

        max = pendrw.runWidth;
        if (runs.colorCount <= 0)
            return (0);
        if (max < pendrw.runHeight)
            max = pendrw.runHeight;
        if (max < pendrw.runDepth)
            max = pendrw.runDepth;
        for (i = 0; i < max && i < runs.styles.length; i++) {
            if (runs.styles[i].props.ownerId == pendrw.runY && runs.styles[i].props.section == 2) {
                minRunser = i;
                break;
            }
        }
        pos.x = 1;
        pos.y = 1;
        for (objectRunser = minRunser; objectRunser <= max && objectRunser < runs.styles.length; objectRunser++) {
            int serial = runs.styles[objectRunser].props.serial;
            if (runs.styles[objectRunser].props.serial != serial) continue;

            if (runs.styles[objectRunser].props.section != 2 || runs.styles[objectRunser].props.ownerId != pendrw.runY || runs.styles[objectRunser].props.type == 3)
                continue;
            if (!(runs.styles[objectRunser].props.bounds.x != 0 || runs.styles[objectRunser].props.bounds.y != 0 || runs.styles[objectRunser].props.bounds.width != 0 || runs.styles[objectRunser].props.bounds.height != 0)) {
                continue;
            }
            // In section 2 the shadow flag takes the place of the stroke flag used in section 1.
            pendrw.hasShadow = true;

            if (runs.styles[objectRunser].linked && runs.styles[objectRunser].linkedId > 0)
                obj_id = runs.styles[objectRunser].linkedId;
            else
                obj_id = runs.styles[objectRunser].objectId;
            renderImageRecords(docData, pendrw, objectRunser, obj_id, runs.styles[objectRunser].props.bounds, runrect, pos);
            pendrw.hasStroke = false;
            pendrw.hasShadow = false;
        }
        for (objectRunser = minRunser; objectRunser <= max && objectRunser < runs.styles.length; objectRunser++) {
            int serial = runs.styles[objectRunser].props.serial;
            if (runs.styles[objectRunser].props.serial != serial) continue;

            if (runs.styles[objectRunser].props.section != 2 || runs.styles[objectRunser].props.ownerId != pendrw.runY || runs.styles[objectRunser].props.type != 3 || runs.styles[objectRunser].props.inline != 0)
                continue;
            if (false == (runs.styles[objectRunser].props.bounds.x != 0 || runs.styles[objectRunser].props.bounds.y != 0 || runs.styles[objectRunser].props.bounds.width != 0 || runs.styles[objectRunser].props.bounds.height != 0))
                continue;
            pendrw.hasShadow = true;

            if (runs.styles[objectRunser].linked && runs.styles[objectRunser].linkedId > 0)
                obj_id = runs.styles[objectRunser].linkedId;
            else
                obj_id = runs.styles[objectRunser].objectId;
            renderImageRecords(docData, pendrw, objectRunser, obj_id, runs.styles[objectRunser].props.bounds, runrect, pos);
            pendrw.hasStroke = false;
            pendrw.hasShadow = false;
        }
        return (0);
    }

    /**
     * Returns the largest bounds height minus y among the section 1 runs of the runX owner that
     * are not type 3 and are nearly as wide as the footer margins allow, or 0 when none qualifies.
     */
    static int maxBodyHeight(PageContext docData, RenderState pendrw) {
        RunTable runs;
        int objectRunser, max;
        int minRunser = 0;
        int maxHeight = 0;
        runs = docData.document;
        // This bound comes from scale, not from the three run sizes the drawing methods use.
        max = pendrw.scale;
        for (objectRunser = 0; objectRunser < max && objectRunser < runs.styles.length; objectRunser++) {
            if (runs.styles[objectRunser].props.ownerId == pendrw.runX && runs.styles[objectRunser].props.section == 1) {
                minRunser = objectRunser;
                break;
            }
        }
        // The check comes after the start search, which has already read runs.styles, so a null
        // table fails before it is reached.
        if (runs.colorCount == 0 || null == runs.styles)
            return 0;

        for (objectRunser = minRunser; objectRunser <= max && objectRunser < runs.styles.length; objectRunser++) {
            int serial = runs.styles[objectRunser].props.serial;
            if (runs.styles[objectRunser].props.serial != serial) continue;

            if (runs.styles[objectRunser].props.section != 1 || runs.styles[objectRunser].props.ownerId != pendrw.runX || runs.styles[objectRunser].props.type == 3)
                continue;
            if (!(runs.styles[objectRunser].props.bounds.x != 0 || runs.styles[objectRunser].props.bounds.y != 0 || runs.styles[objectRunser].props.bounds.width != 0 || runs.styles[objectRunser].props.bounds.height != 0))
                continue;

            // Bounds width and height are used here as right and bottom edges, so extents are the
            // differences; with x 100, width 700, y 50 and height 150, the extent is 600 wide and
            // 100 high.
            if (maxHeight < (runs.styles[objectRunser].props.bounds.height - runs.styles[objectRunser].props.bounds.y)) {
                // only runs spanning more than nine tenths of the width between the margins count
                if ((runs.styles[objectRunser].props.bounds.width - runs.styles[objectRunser].props.bounds.x) > ((pendrw.footerLayout.margins.right - pendrw.footerLayout.margins.left) * 9 / 10))
                    maxHeight = (runs.styles[objectRunser].props.bounds.height - runs.styles[objectRunser].props.bounds.y);
            }

            pendrw.hasStroke = false;
            pendrw.hasShadow = false;
        }
        return maxHeight;
    }

    /**
     * Returns the tallest span, measured from a run's top down to the page bottom, among the wide
     * section 2 runs of the runY owner that are not type 3 and cross the line above the bottom
     * margin.
     */
    static int maxFootnoteHeight(PageContext docData, RenderState pendrw) {
        int objectRunser;
        int max;
        int maxHeight = 0;
        int runser = 0;
        int minRunser = 0;
        RunTable runs;
        runs = docData.document;
        // The bound here is pageIndex, which differs from the bounds used by the other methods.
        max = pendrw.pageIndex;
        if (runs.colorCount == 0 || null == runs.styles)
            return 0;
        for (runser = 0; runser < max && runser < runs.styles.length; runser++) {
            if (runs.styles[runser].props.ownerId == pendrw.runY && runs.styles[runser].props.section == 2) {
                minRunser = runser;
                break;
            }
        }
        for (objectRunser = minRunser; objectRunser <= max && objectRunser < runs.styles.length; objectRunser++) {
            int serial = runs.styles[objectRunser].props.serial;
            if (runs.styles[objectRunser].props.serial != serial) continue;

            if (runs.styles[objectRunser].props.section != 2 || runs.styles[objectRunser].props.ownerId != pendrw.runY || runs.styles[objectRunser].props.type == 3)
                continue;
            if (false == (runs.styles[objectRunser].props.bounds.x != 0 || runs.styles[objectRunser].props.bounds.y != 0 || runs.styles[objectRunser].props.bounds.width != 0 || runs.styles[objectRunser].props.bounds.height != 0))
                continue;

            if (maxHeight < (runs.styles[objectRunser].props.bounds.height - runs.styles[objectRunser].props.bounds.y)) {
                // only runs spanning more than nine tenths of the width between the margins count
                if ((runs.styles[objectRunser].props.bounds.width - runs.styles[objectRunser].props.bounds.x) > ((pendrw.footerLayout.margins.right - pendrw.footerLayout.margins.left) * 9 / 10)) {
                    // the run must cross the line above the bottom margin
                    if ((runs.styles[objectRunser].props.bounds.height) > (pendrw.footerLayout.pageSize.height - pendrw.footerLayout.margins.bottom)) {
                        // With page height 1000 and bottom margin 80 the line is at 920; a run
                        // with y 900 and height 950 crosses it and gives 1000 - 900 = 100.
                        if ((runs.styles[objectRunser].props.bounds.y) < (pendrw.footerLayout.pageSize.height - pendrw.footerLayout.margins.bottom)) {
                            maxHeight = (pendrw.footerLayout.pageSize.height) - runs.styles[objectRunser].props.bounds.y;
                        }
                    }

                }
            }
            pendrw.hasStroke = false;
            pendrw.hasShadow = false;
        }
        return maxHeight;
    }

    /**
     * classify a cell position by its column and its line
     */
    static int classifyLinePosition(LinePosition pos, int maxline) {
        int type;
        // The first column is tested before lastColumn, so a cell that is both counts as first.
        if (0 == pos.column) {
            // The first line is tested before the last, so with maxline 1 a single line is typed
            // as first.
            if (0 == pos.line)
                type = 5;
            else if (pos.line == maxline - 1)
                type = 7;
            else
                type = 1;
        } else if (1 == pos.lastColumn) {
            if (0 == pos.line)
                type = 6;
            else if (pos.line == maxline - 1)
                type = 8;
            else
                type = 2;
        } else {
            if (0 == pos.line)
                type = 3;
            else if (pos.line == maxline - 1)
                type = 4;
            else
                type = 0;
        }
        return (type);
    }

    /**
     * When the current cell's font is named "Tms Rmn", the font index is moved to the first entry
     * named "Wingdings"; if there is none, the index is left unchanged.
     */
    static void mapSymbolFont(PageContext docData, RenderState pendrw) {
        int sysfont;

        sysfont = pendrw.paragraphState.cells[pendrw.paragraphState.columnIndex].fontIndex;
        try {
            // A font index at or past span is left as it is, which keeps entries from being read
            // past span.
            if (sysfont < docData.span) {
                // Face names are decoded as ISO-8859-1 and trimmed before they are compared, so
                // padding around a name does not stop a match.
                if ((0 == (new String(docData.entries[sysfont].faceName, "ISO-8859-1").trim().compareTo("Tms Rmn")))) {
                    int max = docData.span;
                    for (int runser = 0; runser < max; runser++) {
                        if (0 == (new String(docData.entries[runser].faceName, "ISO-8859-1").trim().compareTo("Wingdings"))) {
                            pendrw.paragraphState.cells[pendrw.paragraphState.columnIndex].fontIndex = runser;
                            break;
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
        }
    }

    private static int defaultLimit = 40;

}
