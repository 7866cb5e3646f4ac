/*
 * Stand-in for iText's image XObject (com.itextpdf.kernel.pdf.xobject.PdfImageXObject), which is not used by this SDK: JPEG data kept as DCT, other images stored Flate compressed as RGB.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf.xobject;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.kernel.exceptions.PdfException;
import com.itextpdf.kernel.pdf.PdfStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;

/**
 * Stores JPEG bytes as DCTDecode and redraws any other image as 8-bit DeviceRGB Flate data. iText
 * keeps an image's transparency as a soft mask and keeps its own colour space; this stub drops
 * alpha and tags four-component JPEGs as DeviceRGB.
 */
public class PdfImageXObject extends PdfXObject {
    private final ImageData image;

    public PdfImageXObject(ImageData image) {
        super(new PdfStream(build(image)));
        this.image = image;
    }

    public float getWidth() {
        return image.getWidth();
    }

    public float getHeight() {
        return image.getHeight();
    }

    private static COSStream build(ImageData image) {
        COSStream s = new COSStream();
        s.setItem(COSName.TYPE, COSName.XOBJECT);
        s.setItem(COSName.SUBTYPE, COSName.IMAGE);
        s.setInt(COSName.WIDTH, (int) image.getWidth());
        s.setInt(COSName.HEIGHT, (int) image.getHeight());
        s.setInt(COSName.BITS_PER_COMPONENT, 8);
        try {
            byte[] data = image.getData();
            if (image.isJpeg()) {
                BufferedImage b = ImageIO.read(new ByteArrayInputStream(data));
                s.setItem(COSName.COLORSPACE, b != null && b.getColorModel().getNumComponents() == 1 ? COSName.DEVICEGRAY : COSName.DEVICERGB);
                s.setItem(COSName.FILTER, COSName.DCT_DECODE);
                try (OutputStream out = s.createRawOutputStream()) {
                    out.write(data);
                }
            } else {
                BufferedImage b = ImageIO.read(new ByteArrayInputStream(data));
                s.setItem(COSName.COLORSPACE, COSName.DEVICERGB);
                s.setItem(COSName.FILTER, COSName.FLATE_DECODE);
                try (OutputStream out = new DeflaterOutputStream(s.createRawOutputStream())) {
                    for (int y = 0; y < b.getHeight(); y++)
                        for (int x = 0; x < b.getWidth(); x++) {
                            int p = b.getRGB(x, y);
                            out.write(p >> 16);
                            out.write(p >> 8);
                            out.write(p);
                        }
                }
            }
        } catch (IOException e) {
            throw new PdfException("cannot read the image", e);
        }
        return s;
    }
}
