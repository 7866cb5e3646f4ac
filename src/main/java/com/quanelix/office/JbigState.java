/*
 * Rendering state: target width, height, stride, depth, the current font, three Graphics2D
 * handles, an image buffer, a Dib and log fonts. The constructor creates only slot and bounds, so
 * everything else starts null or zero and must be set before use.
 */
package com.quanelix.office;

import Snow.Dib;

import com.quanelix.rastermaster.SnowDocBuffer;
import com.quanelix.rastermaster.LOGFONT;

import java.awt.Font;
import java.awt.image.BufferedImage;

class JbigState
{
    int    width;
    int    height;
    int    stride;
    int    depth;
    byte   mode;
    int    flags;
    Font   font;
    java.awt.Graphics2D graphics;
    java.awt.Graphics2D bufferGraphics;
    java.awt.Graphics2D tempGraphics;
    SnowDocBuffer buffer;
    BufferedImage bufferImage;
    Dib    dib;
    byte   bytes[];
    LOGFONT logFont;
    int     fontIndex;
    LOGFONT logFonts[];
    FontSlot slot; 
    BoundsPair bounds;

    public JbigState()
    {
        slot = new FontSlot();
        bounds = new BoundsPair();
    }
}
