/*
 * Row and cell definitions are kept in plain fields. The constructor gives each of the 256 cell
 * slots a white ColorSettings and its own BorderSet, so no slot starts null.
 */
package com.quanelix.office;

/**
 * Table row and cell definitions (\trowd, \cellx, \trgaph, \clbrdr*, \clcbpat …).
 */
class RtfTable
{
    int             cellPos;
    int             lastCell;
    int             cellIndex;
    int             borderSide;
    int             borderSpacing;
    int             gapHalf;
    int             rowIndex;
    int             rowBand;
    boolean         mergedFlag;
    boolean         nested;
    boolean         lastRow;
    boolean         newRow;
    /**
     * Holds 257 bounds, one more than the 256 colour and border slots, the same length RtfState
     * uses for its per-cell arrays.
     */
    int[]           cellBounds = new int[257];
    ColorSettings[] cellColors = new ColorSettings[256];
    BorderSet[]     cellBorders = new BorderSet[256];
    BorderSet       rowBorders = new BorderSet();

    RtfTable()
    {
        for (int i = 0; i < cellColors.length; i++)
        {
            cellColors[i] = new ColorSettings(java.awt.Color.white);
            cellBorders[i] = new BorderSet();
        }
    }
}
