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
    RenderContext render;
    int         pageCount;
    DocContext  context;
    int         resolution;
    int         bitsPerPix;
    DataBlock   blockHead;
    RunNode     runHead;

    OfficeRenderer(Snowbnd parent, SnbdFileio out)
    {
        target = parent;
        fileio = out;
        resolution = parent.getOffice_resolution();
        bitsPerPix = parent.getOffice_BitsPerPix();
        // A vector with initial capacity 0 that grows one element at a time.
        markers = new Vector<Object>(0, 1);
        buffer = null;
        ready = false;
        render = new RenderContext();
        // Height is taken from the X page size and width from the Y page size. For example, a
        // resolution of 200 with sizes 8.5 and 11 gives a height of 1700 and a width of 2200.
        render.region.height = (int) (parent.getOffice_resolution() * parent.getOfficePagesizeX());
        render.region.width  = (int) (parent.getOffice_resolution() * parent.getOfficePagesizeY());
        runHead = null;
        blockHead = new DataBlock();
        render.dpi = resolution;

        context = new DocContext();
        context.render = new RenderState(this);
        context.selection = new Selection(this);

        colorTable = new ColorTable();
        colorTable.count = 0;
        // A fixed 128 entries, each pre-filled with the background color so that no lookup returns
        // null.
        colorTable.colors = new ColorSettings[128];
        for (int k = 0; k < 128; k++)
            colorTable.colors[k] = new ColorSettings(ColorSettings.background());
    }

}
