/*
 * Holds the state for rendering an office document to the Snowbnd target: file handle, byte buffer
 * and position, color table, RTF parse state, document context, list heads and several work
 * vectors with progress flags.
 */
package com.quanelix.office;

import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.util.Vector;

class OfficeRenderer
{
    SnbdFileio  fileio;
    Snowbnd     target;
    byte  buffer[];
    int   pos;
    Vector      markers;
    ColorTable  colorTable;
    boolean     ready;
    RtfState    state;
    int         pageCount;
    DocContext  context;
    int         resolution;
    int         bitsPerPix;
    DataBlock   blockHead;
    RunNode     runHead;
    Vector      entries;
    Vector      stateStack;
    Vector      pendingRuns;
    int         index;
    boolean     done;
    boolean     atEnd;
    boolean     pendingText;
    boolean     suspended;
    boolean     pageBreakDeferred;

    /**
     * Reads resolution and bits per pixel from the parent. The page region is resolution times
     * page size, cast to int: a resolution of 200 and a page size of 8.5 give a width of 1700, and
     * a product of 1700.9 also truncates to 1700.
     */
    OfficeRenderer(Snowbnd parent, SnbdFileio out)
    {
        target = parent;
        fileio = out;
        resolution = parent.getOffice_resolution();
        bitsPerPix = parent.getOffice_BitsPerPix();
        markers = new Vector<Object>(0, 1);
        buffer = null;
        ready = false;
        state = new RtfState();
        state.region.width  = (int) (parent.getOffice_resolution() * parent.getOfficePagesizeX());
        state.region.height = (int) (parent.getOffice_resolution() * parent.getOfficePagesizeY());
        runHead = null;
        // The style list starts empty; parseStylesheet appends to it.
        blockHead = null;
        state.dpi = resolution;
        stateStack = new Vector(0, 1);
        pendingRuns = new Vector(0, 1);

        context = new DocContext();
        // RenderState and Selection receive this renderer before the constructor finishes, so they
        // can see the fields set above but not the color table created below.
        context.render = new RenderState(this);
        context.selection = new Selection(this);

        colorTable = new ColorTable();
        colorTable.count = 0;
        // All 128 slots are filled with background colors while count stays 0, so every slot is
        // non-null from the start.
        colorTable.colors = new ColorSettings[128];
        for (int k = 0; k < 128; k++)
            colorTable.colors[k] = new ColorSettings(ColorSettings.background());
    }

}
