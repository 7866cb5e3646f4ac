/*
 * Stand-in for iText's image factory (com.itextpdf.io.image.ImageDataFactory), which is not used by this SDK: images that javax.imageio can read.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.io.image;

import com.itextpdf.kernel.exceptions.PdfException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class ImageDataFactory {
    private ImageDataFactory() {
    }

    public static ImageData create(byte[] bytes) {
        try {
            BufferedImage b = ImageIO.read(new ByteArrayInputStream(bytes));
            if (b == null)
                throw new IOException("unsupported image");
            // Only JPEG is marked, by its leading FF D8; iText records every format's type.
            boolean jpeg = bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
            return new ImageData(bytes, jpeg, b.getWidth(), b.getHeight());
        } catch (IOException e) {
            throw new PdfException("cannot read the image", e);
        }
    }

    public static boolean isSupportedType(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes)) != null;
        } catch (IOException e) {
            return false;
        }
    }
}
