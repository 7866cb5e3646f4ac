/*
 * Places a cell's committed lines inside the cell box by shifting them with Line.move, first
 * vertically and then horizontally, according to two alignment strings set through the owning
 * XlsxCell. Offsets are added to the laid-out positions, so each call to align shifts the lines
 * again.
 */
package com.quanelix.office.officex.xlsx.render;

import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.layout.Line;

public class XlsxCellAlignment
{
    XlsxCell cell;

    String verticalAlignment;

    String horizontalAlignment;

    public XlsxCellAlignment(XlsxCell cell)
    {
        this.cell = cell;
    }

    /**
     * A null value means bottom or left. Any string other than the listed ones leaves that axis as
     * it was laid out.
     */
    public void align() throws InterruptedException
    {

        if (verticalAlignment == null)
        {
            alignBottom();
        } else if (verticalAlignment.equals("center"))
        {
            alignCenterVertical();
        } else if (verticalAlignment.equals("top"))
        {
            alignTopFallback();
        } else if (verticalAlignment.equals("bottom"))
        {
            alignBottom();
        }

        if (horizontalAlignment == null)
        {
            alignLeft();
        } else if (horizontalAlignment.equals("center"))
        {
            alignCenterHorizontal();
        } else if (horizontalAlignment.equals("right"))
        {
            alignRight();
        } else if (horizontalAlignment.equals("left"))
        {
            alignLeft();
        }

    }

    /**
     * Moves the block down by half the spare height, ignoring padding. For example, a 40-high cell
     * with 20 of lines moves them 10. Content taller than the cell is not moved.
     */
    private void alignCenterVertical() throws InterruptedException
    {
        float totalLineHeight = cell.getLineHeight();
        if (totalLineHeight > cell.getHeight())
        {
            alignTopFallback();
            return;
        }
        float offsetToMove = (cell.getHeight() - totalLineHeight) / 2;
        for (Line line : cell.getLines())
        {
            line.move(new Point(0, offsetToMove));
        }
    }

    private void alignTopFallback()
    {
    }

    /**
     * For example, a height of 40, vertical padding of 8 and 20 of lines give a shift of 12.
     * Content taller than the cell is not moved.
     */
    private void alignBottom() throws InterruptedException
    {
        float totalLineHeight = cell.getLineHeight();
        if (totalLineHeight > cell.getHeight())
        {
            alignTopFallback();
            return;
        }
        float offsetToMove = cell.getHeight() - cell.getVertPadding() - totalLineHeight;
        for (Line line : cell.getLines())
        {
            line.move(new Point(0, offsetToMove));
        }
    }

    /**
     * Each line narrower than the cell moves right by half the spare width, ignoring padding and
     * indents.
     */
    private void alignCenterHorizontal() throws InterruptedException
    {

        for (Line line : cell.getLines())
        {
            float diffOfWidth = cell.getWidth() - line.getWidth();
            if (diffOfWidth > 0)
            {
                float offsetToMove = (cell.getWidth() - line.getWidth()) / 2;
                line.move(new Point(offsetToMove, 0));
            }
        }
    }

    private void alignLeft() throws InterruptedException
    {
        for (Line line : cell.getLines())
        {
            float horPadding = cell.getHorPadding();
            line.move(new Point(horPadding, 0));
        }
    }

    private void alignRight() throws InterruptedException
    {
        for (Line line : cell.getLines())
        {
            float offsetToMove = cell.getWidth() - cell.getRightIndent() - line.getWidth() - cell.getHorPadding();
            line.move(new Point(offsetToMove, 0));
        }
    }

}
