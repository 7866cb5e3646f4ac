package com.quanelix.office;

import Snow.Snowbnd;

import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.SnowDocBuffer;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * The page bitmap of the Word renderer: announces the page to the Snowbnd and makes the canvas
 * the page is drawn on, then hands the drawn page over.
 */
class ColorMapper
{
    /**
     * Completes the bitmap header that buildPalette began with the page size and resolution,
     * sets it on snowbnd, and makes a white canvas of that size; the page is drawn through
     * rs.gfxAlt.
     *
     * @return 0, or the negative status of set_header
     */
    static int applyHeader(Snowbnd snowbnd, RenderContext2 rs)
    {
        int width = rs.footerLayout.pageSize.width;
        int height = rs.footerLayout.pageSize.height;

        rs.dib.header.biWidth = width;
        rs.dib.header.biHeight = height;
        rs.dib.header.biXPelsPerMeter = rs.resolution;
        rs.dib.header.biYPelsPerMeter = rs.resolution;
        // The image size is the per-row byte count from size_for_long times height, so it follows
        // width, bit depth and height.
        rs.dib.header.biSizeImage = SnbdUtil.size_for_long(width, rs.dib.header.biBitCount) * height;
        int status = snowbnd.set_header(rs.dib);
        // On failure no canvas is made, and dataBuffer, pageImage and gfxAlt keep what they held
        // before.
        if (status < 0)
        {
            return status;
        }

        rs.dataBuffer = new SnowDocBuffer();
        BufferedImage image = rs.dataBuffer.createImage(snowbnd, width, height);
        rs.pageImage = image;
        rs.gfxAlt = image.createGraphics();
        // Filling white first makes any spot the page never draws come out white.
        rs.gfxAlt.setColor(Color.white);
        rs.gfxAlt.fillRect(0, 0, width, height);
        rs.gfxAlt.setColor(Color.black);
        rs.gfxAlt.setBackground(Color.white);
        return 0;
    }

    /**
     * Copies the drawn page into snowbnd's bitmap and lets go of the canvas. Before applyHeader
     * made a canvas there is nothing to copy. The caller's page output state (output) is not
     * needed for the copy.
     *
     * @return 0, or the negative status of the copy
     */
    static int releaseOutput(Snowbnd snowbnd, RenderContext2 rs, int output)
    {
        int status = 0;
        // Without all four the copy is skipped and status stays 0, so a call with no canvas
        // reports success.
        if (null != rs.dataBuffer && null != rs.pageImage && null != rs.dib && null != rs.dib.header)
        {
            status = rs.dataBuffer.getImageData(snowbnd, rs.dib.header.biHeight, rs.dib.header.biWidth);
        }
        // The graphics is disposed even after a failed copy, and the fields are cleared, so a
        // repeat call returns 0.
        if (null != rs.gfxAlt)
        {
            rs.gfxAlt.dispose();
            rs.gfxAlt = null;
        }
        rs.dataBuffer = null;
        rs.pageImage = null;
        return status;
    }
}
