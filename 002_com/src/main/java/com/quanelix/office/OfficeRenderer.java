package com.quanelix.office;

import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.util.Vector;

class OfficeRenderer
{
    SnbdFileio  fileio;
    Snowbnd     snowbnd;
    byte  data[];
    Vector      list;
    ColorTable  colors;
    boolean     ready;
    RenderContext renderContext;
    int         pageCount;
    DocContext  doc;
    int         resolution;
    int         bitsPerPixel;
    DataBlock   blocks;
    RunNode     run;

    OfficeRenderer(Snowbnd parent, SnbdFileio out)
    {
        snowbnd = parent;
        fileio = out;
        resolution = parent.getOffice_resolution();
        bitsPerPixel = parent.getOffice_BitsPerPix();
        // A vector with initial capacity 0 that grows one element at a time.
        list = new Vector<Object>(0, 1);
        data = null;
        ready = false;
        renderContext = new RenderContext();
        // Height is taken from the X page size and width from the Y page size. For example, a
        // resolution of 200 with sizes 8.5 and 11 gives a height of 1700 and a width of 2200.
        renderContext.region.height = (int) (parent.getOffice_resolution() * parent.getOfficePagesizeX());
        renderContext.region.width  = (int) (parent.getOffice_resolution() * parent.getOfficePagesizeY());
        run = null;
        blocks = new DataBlock();
        renderContext.resolution = resolution;

        doc = new DocContext();
        doc.render = new RenderState(this);
        doc.selection = new Selection(this);

        colors = new ColorTable();
        colors.count = 0;
        // A fixed 128 entries, each pre-filled with the background color so that no lookup returns
        // null.
        colors.colors = new ColorSettings[128];
        for (int k = 0; k < 128; k++)
            colors.colors[k] = new ColorSettings(ColorSettings.background());
    }

}
