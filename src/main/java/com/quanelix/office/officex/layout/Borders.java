/*
 * Groups the border edges of a box, table, paragraph or page and builds them from a list of parsed
 * border entries, one per named location. Static factories give starting setups: the text box and
 * table setups use black borders of width 1 and spacing 1, while the paragraph and page setups
 * leave every edge null. Later calls to addInfo overwrite the edges named in the data. Equality
 * and copying cover the four outer edges and the two inside edges.
 */
package com.quanelix.office.officex.layout;

import com.quanelix.office.officex.docx.parse.paragraph.DocxBorderData;
import com.quanelix.office.officex.helper.Color;

import java.util.Objects;

public class Borders
{
    public Border leftBorder;
    public Border rightBorder;
    public Border topBorder;
    public Border bottomBorder;
    /**
     * insideH and insideV are the lines between a table's rows and columns; only the table setup
     * fills them.
     */
    public Border insideH;
    public Border insideV;
    /**
     * The diagonal fields are not set by addInfo, not checked by hasBorders, not compared by
     * equals and not carried over by copy.
     */
    public Border diagonal;
    public Border diagonalUp;

    /**
     * The inside edges stay null, so a text box gets only the four outer edges.
     */
    public static Borders defaultTextBoxSetUp()
    {
        Borders setUp = new Borders();

        setUp.topBorder = new Border(new Color(java.awt.Color.BLACK), 1, 1);
        setUp.rightBorder = new Border(new Color(java.awt.Color.BLACK), 1, 1);
        setUp.bottomBorder = new Border(new Color(java.awt.Color.BLACK), 1, 1);
        setUp.leftBorder = new Border(new Color(java.awt.Color.BLACK), 1, 1);
        return setUp;
    }

    /**
     * Constructs the default border setup for a table.
     * 
     * @return the constructed Boarders
     */
    public static Borders defaultTableSetUp()
    {
        Borders setUp = new Borders();

        setUp.topBorder = new Border(new Color(java.awt.Color.BLACK), 1, 1);
        setUp.rightBorder = new Border(new Color(java.awt.Color.BLACK), 1, 1);
        setUp.bottomBorder = new Border(new Color(java.awt.Color.BLACK), 1, 1);
        setUp.leftBorder = new Border(new Color(java.awt.Color.BLACK), 1, 1);
        setUp.topBorder = new Border(new Color(java.awt.Color.BLACK), 1, 1);
        setUp.insideH = new Border(new Color(java.awt.Color.BLACK), 1, 1);
        setUp.insideV = new Border(new Color(java.awt.Color.BLACK), 1, 1);
        return setUp;
    }

    /**
     * Constructs the default border setup for a paragraph.
     * 
     * @return the constructed Boarders
     */
    public static Borders defaultParagraphSetUp()
    {
        // Do nothing cause no defaults need to be set.
        Borders setUp = new Borders();
        return setUp;
    }

    /**
     * Constructs the default border setup for a page.
     * 
     * @return the constructed Boarders
     */
    public static Borders defaultPageSetup()
    {
        // A page starts with the same all-null edges as a paragraph.
        return defaultParagraphSetUp();
    }

    /**
     * An edge counts only if it is non-null and has a non-zero width, so an edge with width 0 is
     * treated as absent.
     */
    public boolean hasBorders()
    {
        return ((topBorder != null && topBorder.getWidth() != 0)
                || (rightBorder != null && rightBorder.getWidth() != 0)
                || (bottomBorder != null && bottomBorder.getWidth() != 0)
                || (leftBorder != null && leftBorder.getWidth() != 0)
                || (insideH != null && insideH.getWidth() != 0) || (insideV != null && insideV
                        .getWidth() != 0));
    }

    /**
     * A null array leaves the edges unchanged. Each entry replaces the edge named by its location,
     * so for repeated locations the last entry wins, and locations other than the six listed are
     * ignored.
     */
    public void addInfo(DocxBorderData[] borderData)
    {
        if (borderData != null)
        {
            for (int i = 0; i < borderData.length; i++)
            {
                DocxBorderData temp = borderData[i];

                Border border = null;

                // An entry with no size or with the value "none" leaves border null, which clears
                // the named edge instead of keeping an earlier one.
                if (temp.size != null && !temp.value.equals("none"))
                {
                    border = new Border(borderData[i]);
                }

                if (temp.location.equals("top"))
                {
                    topBorder = border;

                }
                else if (temp.location.equals("bottom"))
                {
                    bottomBorder = border;

                }
                else if (temp.location.equals("right"))
                {
                    rightBorder = border;

                }
                else if (temp.location.equals("left"))
                {
                    leftBorder = border;

                }
                else if (temp.location.equals("insideH"))
                {
                    insideH = border;

                }
                else if (temp.location.equals("insideV"))
                {
                    insideV = border;

                }

            }
        }

    }

    /**
     * Edges are compared pairwise with Objects.equals, so two null edges match while a null and a
     * non-null edge do not.
     */
    @Override
    public boolean equals(Object other)
    {
        if (other instanceof Borders)
        {
            Borders otherD = (Borders) other;

            if (!Objects.equals(bottomBorder, otherD.bottomBorder))
            {
                return false;
            }
            if (!Objects.equals(topBorder, otherD.topBorder))
            {
                return false;
            }
            if (!Objects.equals(rightBorder, otherD.rightBorder))
            {
                return false;
            }
            if (!Objects.equals(leftBorder, otherD.leftBorder))
            {
                return false;
            }
            if (!Objects.equals(insideH, otherD.insideH))
            {
                return false;
            }
            if (!Objects.equals(insideV, otherD.insideV))
            {
                return false;
            }

            return true;

        }
        else
        {
            return false;
        }
    }

    /**
     * creates a coppy
     * 
     * @return copy of the current border
     */
    public Borders copy()
    {
        // Each non-null edge gets its own copy from Border.copy, so changing an edge of the copy
        // leaves this object's edges unchanged.
        Borders newB = new Borders();

        newB.topBorder = topBorder != null ? topBorder.copy() : null;
        newB.bottomBorder = bottomBorder != null ? bottomBorder.copy() : null;
        newB.leftBorder = leftBorder != null ? leftBorder.copy() : null;
        newB.rightBorder = rightBorder != null ? rightBorder.copy() : null;
        newB.insideH = insideH != null ? insideH.copy() : null;
        newB.insideV = insideV != null ? insideV.copy() : null;

        return newB;
    }
}
