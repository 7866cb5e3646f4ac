/*
 * Copies the page from snb into a BufferedImage one row at a time, turning each pixel into RGB. It
 * then has the Image I/O jpeg2000 writer encode that image in memory and passes the finished bytes
 * to out in a single write. The rate is read from the same shared parameter list that SnowDecoder
 * reads, so setting it there affects both directions.
 */
package com.quanelix.jpeg2000.jj2000.j2k.encoder;

import Snow.Dib;
import Snow.Rgbquad;
import Snow.SimpleFileIOBridge;
import Snow.Snowbnd;

import com.quanelix.jpeg2000.jj2000.j2k.util.SnowDecoderParameterList;
import com.quanelix.rastermaster.SnbdUtil;

import com.github.jaiimageio.jpeg2000.J2KImageWriteParam;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Encodes a Snowbnd page as a JPEG 2000 (JP2) file with the JJ2000 codec: a grey palette page as
 * 8-bit grey, any other page as 24-bit colour. Lossless unless a "rate" (bits per pixel) is set.
 */
public class SnowEncoder
{
    private final Snowbnd snb;
    private final Dib dib;
    private final SimpleFileIOBridge out;

    public SnowEncoder(Snowbnd snb, Dib dib, SimpleFileIOBridge out)
    {
        this.snb = snb;
        this.dib = dib;
        this.out = out;
    }

    /**
     * @return 0, or a negative error code
     */
    public int run()
    {
        int width = dib.header.biWidth;
        // A DIB height may be negative for a top-down bitmap, and the absolute value is the row
        // count either way.
        int height = Math.abs(dib.header.biHeight);
        int bpp = dib.header.biBitCount;
        Rgbquad[] palette = dib.pRgb;
        // Grey output needs a palette page that is_color reports as grey. Any page with more than
        // 8 bits per pixel is encoded as colour.
        boolean grey = bpp <= 8 && palette != null && SnbdUtil.is_color(dib) == 0;
        BufferedImage image = new BufferedImage(width, height, grey ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_3BYTE_BGR);
        WritableRaster raster = image.getRaster();
        byte[] row = new byte[SnbdUtil.size_for_long(width, bpp)];
        for (int y = 0; y < height; y++)
        {
            // A failed row read ends the encode with -13 before anything is written to out.
            if (snb.get_save_raster(row, y, row.length) < 0)
                return -13;
            for (int x = 0; x < width; x++)
            {
                int r, g, b;
                if (bpp <= 8)
                {
                    // Unpacks the palette index from the packed row, with the leftmost pixel in
                    // the high bits. At 4 bpp, x = 3 reads byte 1, shifts it by 8-4-4 = 0 and
                    // masks it with 0xF, which gives its low nibble.
                    int index = ((row[x * bpp / 8] & 0xff) >> (8 - bpp - x * bpp % 8)) & ((1 << bpp) - 1);
                    Rgbquad q = palette[index];
                    r = q.rgbRed & 0xff;
                    g = q.rgbGreen & 0xff;
                    b = q.rgbBlue & 0xff;
                }
                else
                {
                    // At 16 bpp, only the first of the pixel's two bytes is used as the grey
                    // level. At 32 bpp, the fourth byte is skipped.
                    int p = x * (bpp / 8);
                    if (bpp == 16)
                    {
                        r = row[p] & 0xff;
                        g = r;
                        b = r;
                    }
                    else
                    {
                        b = row[p] & 0xff;
                        g = row[p + 1] & 0xff;
                        r = row[p + 2] & 0xff;
                    }
                }
                if (grey)
                    raster.setSample(x, y, 0, r);
                else
                    image.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }

        try
        {
            // With no jpeg2000 writer registered, next() throws, and the catch below returns -18.
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg2000").next();
            J2KImageWriteParam param = (J2KImageWriteParam) writer.getDefaultWriteParam();
            Properties parameters = SnowDecoderParameterList.getInstance().getParameterList();
            if (parameters.getProperty("rate") != null)
            {
                param.setLossless(false);
                param.setEncodingRate(Double.parseDouble(parameters.getProperty("rate")));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(bytes);
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
            stream.close();
            writer.dispose();
            out.write(bytes.toByteArray());
            return 0;
        }
        catch (Exception e)
        {
            return -18;
        }
    }
}
