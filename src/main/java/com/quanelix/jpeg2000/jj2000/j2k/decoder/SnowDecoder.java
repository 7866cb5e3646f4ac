package com.quanelix.jpeg2000.jj2000.j2k.decoder;

import Snow.Dib;
import Snow.Snowbnd;

import com.quanelix.jpeg2000.j2k;
import com.quanelix.jpeg2000.jj2000.j2k.codestream.reader.HeaderDecoder;
import com.quanelix.jpeg2000.jj2000.j2k.io.SnowRandomAccessByteArray;
import com.quanelix.jpeg2000.jj2000.j2k.util.SnowDecoderParameterList;
import com.quanelix.rastermaster.SnbdUtil;

import com.github.jaiimageio.jpeg2000.J2KImageReadParam;

import java.awt.image.Raster;
import java.util.Iterator;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * Decodes a JPEG 2000 codestream or JP2 file with the JJ2000 codec into the rows of a Snowbnd
 * page: one component gives a palette page of the component's depth (16 bits as big-endian
 * samples, other depths above 8 at 8 bits), three give 24 bits (BGR) and four 32 bits.
 */
public class SnowDecoder
{
    private final SnowRandomAccessByteArray in;
    private final Snowbnd snb;
    private final Dib dib;

    public SnowDecoder(SnowRandomAccessByteArray in, Snowbnd snb, Dib dib)
    {
        this.in = in;
        this.snb = snb;
        this.dib = dib;
    }

    public void run() throws Exception
    {
        // The header is parsed from the backing array, so the reader's stream position is
        // untouched.
        HeaderDecoder hd = new HeaderDecoder(in.getData());
        Iterator readers = ImageIO.getImageReadersByFormatName("jpeg2000");
        // With no "jpeg2000" reader registered, next() throws, and decodeFromOffset turns that
        // into -18.
        ImageReader reader = (ImageReader) readers.next();
        J2KImageReadParam param = (J2KImageReadParam) reader.getDefaultReadParam();
        Properties parameters = SnowDecoderParameterList.getInstance().getParameterList();
        // A "rate" that is not a number makes parseDouble throw before anything is read.
        if (parameters.getProperty("rate") != null)
            param.setDecodingRate(Double.parseDouble(parameters.getProperty("rate")));
        reader.setInput(in);
        Raster raster;
        try
        {
            raster = reader.read(0, param).getRaster();
        }
        finally
        {
            // The reader is disposed even when read fails.
            reader.dispose();
        }

        // populateHeader sizes the page from depth x components; the block below replaces that
        // when depth is over 8 or alpha is dropped.
        j2k.populateHeader(snb, hd, dib);
        int comps = hd.getNumComps();
        int depth = hd.getOriginalBitDepth(0);
        // grey + alpha keeps the grey only, as a grey + alpha PNG or TIFF does
        int kept = comps == 2 ? 1 : comps;
        // one component of 16 bits stays 16-bit big-endian grey, other depths above 8 are kept at 8 bits a component
        int bytes = kept == 1 && depth == 16 ? 2 : 1;
        // Right shift down to the kept width, e.g. 12-bit grey: 1 byte, shift 4; 16-bit grey: 2
        // bytes, shift 0; 16-bit RGB: shift 8.
        int shift = Math.max(0, depth - 8 * bytes);
        // Only depths of 8 or less with no dropped component keep populateHeader's header and
        // palette.
        if (depth > 8 || kept != comps)
        {
            dib.header.biBitCount = (short) (8 * bytes * kept);
            dib.header.biSizeImage = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount) * dib.header.biHeight;
            if (kept == 1)
                SnbdUtil.create_dib_palette(dib, "tiff");
            snb.set_header(dib);
        }
        int width = dib.header.biWidth;
        int bpp = dib.header.biBitCount;
        byte[] row = new byte[SnbdUtil.size_for_long(width, bpp)];
        int[] samples = new int[width];
        // Rows are limited by both the raster and the header height.
        for (int y = 0; y < raster.getHeight() && y < dib.header.biHeight; y++)
        {
            // Clearing is needed because depths under 8 OR pixels into the row.
            java.util.Arrays.fill(row, (byte) 0);
            if (kept == 1)
            {
                raster.getSamples(0, y, width, 1, 0, samples);
                for (int x = 0; x < width; x++)
                {
                    // Under 8 bits, pixels pack from the high bit down: at 2 bits, pixel 1 lands
                    // in byte 0 shifted left by 4.
                    int v = samples[x] >> shift;
                    if (bpp == 16)
                    {
                        row[2 * x] = (byte) (v >> 8);
                        row[2 * x + 1] = (byte) v;
                    }
                    else if (bpp >= 8)
                        row[x] = (byte) v;
                    else
                        row[x * bpp / 8] |= (byte) (v << (8 - bpp - x * bpp % 8));
                }
            }
            else
            {
                // DIB pixels are blue, green, red (, alpha)
                for (int c = 0; c < comps && c < 4; c++)
                {
                    raster.getSamples(0, y, width, 1, c, samples);
                    // Red, component 0, goes to byte 2, blue to byte 0, and alpha stays at 3. The
                    // stride is comps, because comps is at least 3 whenever kept is not 1.
                    int at = c < 3 ? 2 - c : c;
                    for (int x = 0; x < width; x++)
                        row[x * comps + at] = (byte) (samples[x] >> shift);
                }
            }
            // Row y is passed as is, with no flipping.
            snb.put_raster(row, y, row.length);
        }
    }
}
