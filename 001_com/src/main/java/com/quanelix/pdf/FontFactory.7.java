package com.quanelix.pdf;
import Snow.Snowbnd;
import com.quanelix.rastermaster.SnbdUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

final class FontFactory {
    static int modeValue = 2;
    static int percentValue = 100;
    static int limitValue = 62;
    static byte[] primaryBuffer = null;
    static byte[] secondaryBuffer = null;

    static final void applyCtm(double[] point, GraphicsState gs) {
        double x = point[0] * gs.matrixA + point[1] * gs.matrixC + gs.matrixE;
        double y = point[0] * gs.matrixB + point[1] * gs.matrixD + gs.matrixF;
        point[0] = x;
        point[1] = y;
    }

    static final void applyMatrix(double[] point, double[] matrix) {
        double x = point[0] * matrix[0] + point[1] * matrix[2] + matrix[4];
        double y = point[0] * matrix[1] + point[1] * matrix[3] + matrix[5];
        point[0] = x;
        point[1] = y;
    }

    static final void paintShading(GraphicsState gs, Shading shading, Color[] colors, float[] fractions) {
        double[] points = new double[4];
        double[] end = new double[2];
        if (shading.shadingType == 2) {
            points[0] = shading.coords[0];
            points[1] = shading.coords[1];
            points[2] = shading.coords[2];
            points[3] = shading.coords[3];
            if (shading.usePatternMatrix) {
                if (shading.matrix != null) {
                    applyMatrix(points, shading.matrix);
                    end[0] = shading.coords[2];
                    end[1] = shading.coords[3];
                    applyMatrix(end, shading.matrix);
                    points[2] = end[0];
                    points[3] = end[1];
                }
            } else {
                applyCtm(points, gs);
                end[0] = shading.coords[2];
                end[1] = shading.coords[3];
                applyCtm(end, gs);
                points[2] = end[0];
                points[3] = end[1];
            }
            mapPoints(gs, points, 4);
            Point2D.Double start = new Point2D.Double(points[0], points[1]);
            Point2D.Double stop = new Point2D.Double(points[2], points[3]);
            try {
                LinearGradientPaint paint = new LinearGradientPaint(start, stop, fractions, colors);
                gs.graphics.setPaint(paint);
                if (gs.pendingShape != null) {
                    gs.graphics.fill(gs.pendingShape);
                }
            } catch (Exception e) {}
            return;
        }
        if (shading.shadingType == 3) {
            points[0] = shading.coords[0];
            points[1] = shading.coords[1];
            points[2] = shading.coords[3];
            points[3] = shading.coords[4];
            mapPoints(gs, points, 4);
            if (shading.coords[0] == shading.coords[2] && shading.coords[1] == shading.coords[3]) {
                // Degenerate case: fill an ellipse with the first color
                double radius = (int) (gs.scaleX * gs.matrixA * shading.coords[2] > shading.coords[5] ? shading.coords[2] : shading.coords[5]);
                appendEllipse(gs, (int) (gs.matrixE * gs.scaleX), (int) (gs.matrixF * gs.scaleX), (int) radius, (int) radius);
                gs.colorR = (shading.rgbColors[0] & 0xff0000) >> 16 & 0xff;
                gs.colorG = (shading.rgbColors[0] & 0xff00) >> 8 & 0xff;
                gs.colorB = shading.rgbColors[0] & 0xff;
                paintCurrentPath(gs, 4, 1);
                return;
            }
            Point2D.Double center = new Point2D.Double(points[0], points[1]);
            Point2D.Double focus = new Point2D.Double(points[2], points[3]);
            float radius = (float) shading.coords[2];
            float[] stops = {0.0F, 1.0F};
            double extent = shading.coords[2] > shading.coords[5] ? shading.coords[2] : shading.coords[5];
            if (radius <= 0.0F) {
                radius = (float) shading.coords[5];
            }
            if (radius > 0.0F) {
                RadialGradientPaint paint = new RadialGradientPaint(center, radius, focus, fractions, colors,
                        MultipleGradientPaint.CycleMethod.NO_CYCLE);
                gs.graphics.setPaint(paint);
                appendEllipse(gs, (int) points[0], (int) points[1], (int) extent, (int) extent);
                if (gs.pendingShape != null) {
                    gs.graphics.fill(gs.pendingShape);
                }
            }
        }
    }

    // Appends an ellipse built from four Bezier curves around the given center
    static final void appendEllipse(GraphicsState gs, int centerX, int centerY, int radiusXValue, int radiusYValue) {
        double radiusX = radiusXValue;
        double radiusY = radiusYValue;
        double kappa = 0.551784;
        double controlX = radiusX * kappa;
        double controlY = radiusY * kappa;
        gs.curX = centerX - radiusX;
        gs.curY = centerY;
        moveTo(gs);
        curveTo(gs, centerX - radiusX, centerY + controlY, centerX - controlX, centerY + radiusY, centerX, radiusY + centerY);
        curveTo(gs, centerX + controlX, centerY + radiusY, centerX + radiusX, centerY + controlY, radiusX + centerX, centerY);
        curveTo(gs, centerX + radiusX, centerY - controlY, centerX + controlX, centerY - radiusY, centerX, centerY - radiusY);
        curveTo(gs, centerX - controlX, centerY - radiusY, centerX - radiusX, centerY - controlY, centerX - radiusX, centerY);
    }

    static final void resetPath(GraphicsState gs) {
        if (isSvgOutput(gs) && gs.pathStarted != 0) {
            pdf_svg.flushPath(gs.outStream);
        }
        gs.pathStarted = 0;
        gs.pendingShape = null;
    }

    static int decompressFax(PdfImage image, Snowbnd snowbnd) {
        int status = 0;
        int faxType = -1;
        if (image.faxK == -1) {
            if (image.faxByteAlign == 1) {
                faxType = 8;
            } else {
                faxType = 4;
            }
        } else if (image.faxK == 0) {
            if (image.faxVariant == 1) {
                faxType = 3;
            } else if (image.faxByteAlign == 1) {
                faxType = 9;
            } else {
                faxType = 7;
            }
        } else if (image.faxK > 0) {
            faxType = 2;
        } else if (image.faxK == -4) {
            if (image.faxByteAlign == 1) {
                faxType = 8;
            } else {
                faxType = 4;
            }
        }
        if (faxType != -1) {
            if (image.expandFactor == 8) {
                snowbnd.IMG_decompress_fax(new DataInputStream(new ByteArrayInputStream(image.data)), image.width, image.height * 8, faxType,
                        image.faxOptions, 0);
                int originalWidth = image.width;
                while ((image.width & 7) != 0) {
                    image.width--;
                }
                int sourceStride = SnbdUtil.size_for_long(originalWidth, 1);
                int targetStride = SnbdUtil.size_for_long(image.width, 8);
                byte[] bitmap = new byte[targetStride * image.height + 20000];
                byte[] raster = new byte[sourceStride + 200];
                // Bitmap info header: size, width, height, planes and bit count
                bitmap[0] = 40;
                bitmap[7] = (byte) (image.width >> 24);
                bitmap[6] = (byte) (image.width >> 16);
                bitmap[5] = (byte) (image.width >> 8);
                bitmap[4] = (byte) image.width;
                bitmap[11] = (byte) (image.height >> 24);
                bitmap[10] = (byte) (image.height >> 16);
                bitmap[9] = (byte) (image.height >> 8);
                bitmap[8] = (byte) image.height;
                bitmap[13] = 0;
                bitmap[12] = 1;
                bitmap[15] = 0;
                bitmap[14] = 8;
                byte[] rowBuffer = new byte[targetStride + 200];
                int totalRows = image.height * 8;
                int byteWidth = (image.width + 7) / 8;
                int targetMask = 128;
                int unusedMask = 128;
                int targetPos = 1064 + (image.height - 1) * targetStride;
                int rowStart = targetPos;
                int targetRow = image.height - 1;
                // Fold the decoded rows into an 8-bit bitmap, filled bottom-up
                for (int row = 0; row < image.height * 8; row++) {
                    snowbnd.IMGLOW_get_raster(row, raster);
                    int sourceMask = 128;
                    int sourcePos = 0;
                    for (int column = 0; column < originalWidth; column++) {
                        if ((raster[sourcePos] & sourceMask) != 0) {
                            bitmap[targetPos] ^= targetMask;
                        }
                        sourceMask >>= 1;
                        targetMask >>= 1;
                        if (sourceMask == 0) {
                            sourceMask = 128;
                            sourcePos++;
                        }
                        if (targetMask == 0) {
                            targetMask = 128;
                            targetPos++;
                            if (targetPos - rowStart == image.width) {
                                targetRow--;
                                targetPos = 1064 + targetRow * targetStride;
                                rowStart = targetPos;
                                if (targetRow < 0) {
                                    row = image.height * 8;
                                    break;
                                }
                            }
                        }
                    }
                }
                int unusedIndex = 0;
                int paletteOffset = 0;
                int level = 0;
                // Grayscale palette
                while (level < 256) {
                    bitmap[paletteOffset + 40] = (byte) level;
                    bitmap[paletteOffset + 1 + 40] = (byte) level;
                    bitmap[paletteOffset + 2 + 40] = (byte) level;
                    level++;
                    paletteOffset += 4;
                }
                status = snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(bitmap)), 0);
            } else {
                status = snowbnd.IMG_decompress_fax(new DataInputStream(new ByteArrayInputStream(image.data)), image.width, image.height, faxType,
                        image.faxOptions, 0);
            }
        }
        return status;
    }

    static final int drawImage(GraphicsState gs, PdfImage image) {
        int markerPos = 0;
        byte savedTransform = 0;
        if (image.directDraw != 0) {
            gs.imageState = 0;
            return drawImageDirect(gs, image);
        }
        int savedInvert = image.invert;
        if ((gs.outputFlags & 2) == 2 && gs.outStream.getFormat() != 102) {
            return 0;
        }
        int status = 0;
        int drawX = 0;
        int drawY = 0;
        int drawWidth = 0;
        int drawHeight = 0;
        Snowbnd snowbnd = new Snowbnd();
        if (image.components == 4 && image.colorSpace.componentCount == 3) {
            image.components = 3;
        } else if (image.components == 3 && image.colorSpace.componentCount == 1) {
            image.components = 1;
            image.bitsPerComponent = 8;
        }
        do {
            if (image.filter != 1 && image.filter != 0 && image.filter != 256 && image.filter != 512) {
                if (image.filter == 2) {
                    status = decompressFax(image, snowbnd);
                    if (image.colorSpace != null && image.colorSpace.indexTable.lookup != null) {
                        int lookupPos = 0;
                        int entries = Math.min(2, Math.min(snowbnd.dis_dib.pRgb.length, image.colorSpace.indexTable.lookup.length / 3));
                        for (int entry = 0; entry < entries; entry++) {
                            snowbnd.dis_dib.pRgb[entry].rgbRed = image.colorSpace.indexTable.lookup[lookupPos++];
                            snowbnd.dis_dib.pRgb[entry].rgbGreen = image.colorSpace.indexTable.lookup[lookupPos++];
                            snowbnd.dis_dib.pRgb[entry].rgbBlue = image.colorSpace.indexTable.lookup[lookupPos++];
                        }
                        if (isSvgOutput(gs) && (snowbnd.dis_dib.pRgb[0].rgbRed & 0xff) >= 240
                                && (snowbnd.dis_dib.pRgb[0].rgbGreen & 0xff) >= 240
                                && (snowbnd.dis_dib.pRgb[0].rgbBlue & 0xff) >= 240
                                && (snowbnd.dis_dib.pRgb[1].rgbRed & 0xff) < 80
                                && (snowbnd.dis_dib.pRgb[1].rgbGreen & 0xff) < 80
                                && (snowbnd.dis_dib.pRgb[1].rgbBlue & 0xff) < 80) {
                            snowbnd.IMG_invert_bitmap();
                        }
                    }
                }
            } else {
                if (image.filter == 1 && image.components == 4) {
                    // Look for the Adobe APP14 marker before the start of scan
                    markerPos = 0;
                    while (markerPos + 1 < image.data.length && (image.data[markerPos] != -1 || image.data[markerPos + 1] != -18)) {
                        markerPos++;
                        if (markerPos + 1 < image.data.length && image.data[markerPos] == -1 && image.data[markerPos + 1] == -38) {
                            break;
                        }
                    }
                    if (markerPos + 15 < image.data.length && image.data[markerPos] == -1 && image.data[markerPos + 1] == -18) {
                        savedTransform = image.data[markerPos + 15];
                        if (image.data[markerPos + 15] == 2) {
                            if (image.invert != 0) {
                                image.data[markerPos + 15] = 6;
                            }
                            image.invert = 0;
                        } else if (image.colorSpace != null && image.colorSpace.name != null && image.colorSpace.name[1] == 66 && image.colorSpace.name[2] == 108) {
                            image.invert ^= 1;
                        } else if (image.invert == 1) {
                            image.data[markerPos + 15] = 7;
                            image.invert = 0;
                        }
                    } else if (image.bitsPerComponent != 8) {
                        image.invert ^= 1;
                    }
                }
                decode: {
                    if (image.filter == 1 && image.data.length > 1 && image.data[0] != -1 && image.data[1] != -40) {
                        // Skip leading bytes up to the start-of-image marker
                        int start = 0;
                        do {
                            if (start + 1 < image.data.length && image.data[start] == -1 && image.data[start + 1] == -40) {
                                if (image.colorSpace != null) {
                                    snowbnd.set_mjics(image.colorSpace.profile);
                                }
                                status = snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(image.data,
                                        start, image.data.length)), 0);
                                snowbnd.set_mjics(null);
                                break decode;
                            }
                            start++;
                        } while (start < image.data.length);
                        return 0;
                    }
                    if (image.colorSpace != null) {
                        snowbnd.set_mjics(image.colorSpace.profile);
                    }
                    status = snowbnd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(image.data)), 0);
                    snowbnd.set_mjics(null);
                }
                if (savedTransform != 0) {
                    image.data[markerPos + 15] = savedTransform;
                }
                if (image.components < 3 && image.filter == 1 && image.colorSpace != null && image.colorSpace.indexTable.lookup != null) {
                    try {
                        int entries = Math.min(snowbnd.dis_dib.pRgb.length, image.colorSpace.indexTable.lookup.length / 3);
                        int lookupPos = 0;
                        for (int entry = 0; entry < entries; entry++) {
                            snowbnd.dis_dib.pRgb[entry].rgbRed = image.colorSpace.indexTable.lookup[lookupPos++];
                            snowbnd.dis_dib.pRgb[entry].rgbGreen = image.colorSpace.indexTable.lookup[lookupPos++];
                            snowbnd.dis_dib.pRgb[entry].rgbBlue = image.colorSpace.indexTable.lookup[lookupPos++];
                        }
                    } catch (Exception e) {
                        int entries = Math.min(image.colorSpace.indexTable.lookupLength / 3,
                                Math.min(snowbnd.dis_dib.pRgb.length, image.colorSpace.indexTable.lookup.length / 3));
                        int lookupPos = 0;
                        for (int entry = 0; entry < entries; entry++) {
                            snowbnd.dis_dib.pRgb[entry].rgbRed = image.colorSpace.indexTable.lookup[lookupPos++];
                            snowbnd.dis_dib.pRgb[entry].rgbGreen = image.colorSpace.indexTable.lookup[lookupPos++];
                            snowbnd.dis_dib.pRgb[entry].rgbBlue = image.colorSpace.indexTable.lookup[lookupPos++];
                        }
                    }
                }
            }
            if (status == -1) {
                drawWidth /= 2;
                drawHeight /= 2;
                snowbnd.IMGLOW_set_decompsize(drawWidth, drawHeight);
            }
        } while (status == -1);
        int savedComponents = image.components;
        int savedBits = image.bitsPerComponent;
        if (image.bitsPerComponent == 32) {
            image.bitsPerComponent = snowbnd.getBitsPerPixel();
            if (image.bitsPerComponent == 24) {
                image.components = 3;
            } else if (image.bitsPerComponent == 8) {
                image.components = 1;
            }
        }
        if (drawWidth != image.width) {
            snowbnd.IMGLOW_set_decompsize(0, 0);
        }
        if (status < 0) {
            return 0;
        }
        int unusedCount = 0;
        int angle;
        if (gs.matrixC == 0.0 && gs.matrixB == 0.0) {
            if (gs.matrixD < 0.0) {
                angle = 180;
            } else {
                angle = 0;
            }
        } else {
            double absD = gs.matrixD;
            if (absD < 0.0) {
                absD *= -1.0;
            }
            if (absD < 0.0001) {
                gs.matrixD = 0.0;
            }
            double absA = gs.matrixA;
            if (absA < 0.0) {
                absA *= -1.0;
            }
            if (absA < 0.0001) {
                gs.matrixA = 0.0;
            }
            int scale = (int) ((gs.matrixA + gs.matrixD) / 2.0);
            int skew = (int) ((gs.matrixC + gs.matrixB) / 2.0);
            if (scale < 0) {
                scale *= -1;
            }
            if (skew < 0) {
                skew *= -1;
            }
            if (scale > skew) {
                angle = 0;
            } else if (gs.matrixC < 0.0) {
                angle = 90;
            } else {
                angle = -90;
            }
        }
        if (angle != 0 && angle != 180) {
            if (gs.matrixA == 0.0 && gs.matrixD == 0.0) {
                double width = gs.matrixA * gs.scaleX + gs.matrixB * gs.scaleY;
                double height = gs.matrixD * gs.scaleY + gs.matrixC * gs.scaleX;
                drawWidth = (int) (width + 0.5);
                drawHeight = (int) (height + 0.5);
                double translateX = gs.matrixE;
                double translateY = gs.matrixF;
                double shiftedX;
                if (gs.originX > 0.0) {
                    shiftedX = translateX - gs.originX;
                } else {
                    shiftedX = translateX + gs.originX;
                }
                double shiftedY = translateY - gs.originY;
                drawX = (int) (gs.scaleX * shiftedX + 0.5);
                int deviceY = (int) (gs.scaleY * shiftedY + 0.5);
                drawY = gs.pageHeight - deviceY - 1;
                if (gs.matrixC > 0.0 && gs.matrixB > 0.0) {
                    drawWidth = -drawWidth;
                    drawX -= drawWidth;
                } else if (drawWidth < 0 && (gs.matrixC >= 0.0 || gs.matrixB >= 0.0)) {
                    drawWidth = -drawWidth;
                    drawX -= drawWidth;
                }
                if (drawHeight < 0) {
                    drawHeight = -drawHeight;
                    drawY += drawHeight;
                }
                if (angle != 0 && image.height > 1) {
                    snowbnd.IMG_rotate_bitmap(angle * 100);
                }
                image.rotation = angle;
            }
        } else {
            double width = gs.matrixA * gs.scaleX + gs.matrixB * gs.scaleY;
            double height = gs.matrixD * gs.scaleY + gs.matrixC * gs.scaleX;
            drawWidth = (int) (width + 0.5);
            drawHeight = (int) (height + 0.5);
            double translateX = gs.matrixE;
            double translateY = gs.matrixF;
            double shiftedX = translateX - gs.originX;
            double shiftedY = translateY - gs.originY;
            drawX = (int) (gs.scaleX * shiftedX + 0.5);
            int deviceY = (int) (gs.scaleY * shiftedY + 0.5);
            drawY = gs.pageHeight - deviceY - 1;
        }
        if ((drawWidth > 50000 || drawHeight > 50000) && !isSvgOutput(gs)) {
            drawWidth = image.width;
            drawHeight = image.height;
        }
        if (drawHeight > 0) {
            drawY -= drawHeight;
        }
        if (drawWidth < 0) {
            drawX += drawWidth;
        }
        int targetX = drawX + gs.offsetX;
        int targetY = drawY + gs.offsetY;
        if (gs.monoOutput == 1 && image.filter == 1 && image.softMask == null) {
            snowbnd.IMG_resize_bitmap(drawWidth, drawHeight);
            snowbnd.IMGLOW_set_brightness(-40);
            snowbnd.IMG_diffusion_mono();
            image.bitsPerComponent = 1;
        }
        if (isSvgOutput(gs)) {
            pdf_svg.applyGraphicsState(gs);
            if (gs.pathStarted != 0) {
                resetPath(gs);
            }
            if (image.bitsPerComponent == 32) {
                snowbnd.IMG_promote_24();
            }
            if (image.bitsPerComponent != 1 && image.imageMask == 1) {
                prepareMask(image, snowbnd);
                if (image.bitsPerComponent != 24) {
                    snowbnd.IMG_promote_24();
                }
            }
            if (image.bitsPerComponent == 4 || image.bitsPerComponent == 8) {
                snowbnd.IMG_promote_24();
            }
            if (image.imageMask == 1 && image.invert == 0) {
                snowbnd.IMG_invert_bitmap();
            }
            if (image.imageMask == 0 && image.invert == 1) {
                snowbnd.IMG_invert_bitmap();
            }
            if (drawWidth == 0 || drawHeight == 0) {
                drawWidth = (int) (gs.matrixA * gs.scaleX + gs.matrixB * gs.scaleY);
                drawHeight = (int) (gs.matrixD * gs.scaleY + gs.matrixC * gs.scaleX);
            }
            pdf_svg.drawImage(gs, image, snowbnd, targetX, targetY, drawWidth, drawHeight);
            image.invert = savedInvert;
            image.components = savedComponents;
            image.bitsPerComponent = savedBits;
            return 0;
        }
        if (image.invert == 1 && (image.filter == 1 || image.filter == 2 || image.filter == 256 || image.filter == 512)) {
            snowbnd.IMG_invert_bitmap();
        }
        if (image.softMask != null) {
            int result = image.softMask.maskSubtype == 1 ? drawImageWithAlphaMask(targetX, targetY, drawWidth, drawHeight, gs, snowbnd, image) : drawImageWithMask(targetX, targetY, drawWidth, drawHeight, gs, snowbnd, image);
            Object released = null;
            image.invert = savedInvert;
            image.components = savedComponents;
            image.bitsPerComponent = savedBits;
            return result;
        }
        if (gs.matrixA != 0.0 && gs.matrixC != 0.0) {
            drawTransformedImage(gs, image, snowbnd);
            image.invert = savedInvert;
            image.components = savedComponents;
            image.bitsPerComponent = savedBits;
            return 0;
        }
        if (gs.blendMode != 0) {
            int result = drawBlendedImage(targetX, targetY, drawWidth, drawHeight, gs, snowbnd, image);
            Object released = null;
            image.invert = savedInvert;
            image.components = savedComponents;
            image.bitsPerComponent = savedBits;
            return result;
        }
        if (image.imageMask == 1) {
            int result = drawMaskImage(targetX, targetY, drawWidth, drawHeight, gs, snowbnd, image);
            Object released = null;
            image.invert = savedInvert;
            image.components = savedComponents;
            image.bitsPerComponent = savedBits;
            return result;
        }
        if (image.bitsPerComponent == 1 && gs.monoOutput == 1) {
            snowbnd.alias = 0;
        }
        if (image.bitsPerComponent == 8 && drawWidth < image.width / 1.5) {
            snowbnd.alias = 4;
        }
        if (gs.fillAlpha != 1.0) {
            gs.graphics.setComposite(AlphaComposite.getInstance(3, (float) gs.fillAlpha));
        }
        if (drawWidth == 0 && drawHeight == 0) {
            Rectangle rectangle = computeImageBounds(new double[]{gs.matrixA, gs.matrixC, gs.matrixB, gs.matrixD, gs.matrixE, gs.matrixF}, new double[]{gs.scaleX, gs.scaleY},
                    new double[]{gs.originX, gs.originY}, gs.pageWidth, gs.pageHeight);
            if (angle != 0) {
                snowbnd.IMG_rotate_bitmap(angle * 100);
            }
            drawWidth = rectangle.width;
            drawHeight = rectangle.height;
            targetX = rectangle.x;
            targetY = rectangle.y;
        }
        if (image.bitsPerComponent == 1 && image.colorSpace.indexTable.lookup != null) {
            snowbnd.alias = 0;
        }
        paintBitmap(snowbnd, gs.graphics, targetX, targetY, drawWidth, drawHeight);
        snowbnd.alias = 2;
        if (gs.fillAlpha != 1.0) {
            gs.graphics.setComposite(AlphaComposite.getInstance(3, 1.0F));
        }
        image.invert = savedInvert;
        image.components = savedComponents;
        image.bitsPerComponent = savedBits;
        return 0;
    }

    private static Rectangle computeImageBounds(double[] matrix, double[] scale, double[] origin, int pageWidth, int pageHeight) {
        double matA = matrix[0];
        double matC = matrix[1];
        double matB = matrix[2];
        double matD = matrix[3];
        double matE = matrix[4];
        double matF = matrix[5];
        double scaleX = scale[0];
        double scaleY = scale[1];
        double originX = origin[0];
        double originY = origin[1];
        int width = (int) Math.round(matA * scaleX + matB * scaleY);
        int height = (int) Math.round(matD * scaleY + matC * scaleX);
        int x = (int) Math.round(scaleX * (matE - originX));
        int y = pageHeight - height - Math.abs((int) Math.round(scaleY * (matF - originY))) - 1;
        Rectangle rectangle = new Rectangle(x, y, width, height);
        if (rectangle.height < 0) {
            rectangle.y = pageHeight + rectangle.height;
            rectangle.height = -rectangle.height;
        }
        if (rectangle.width < 0) {
            rectangle.x = pageWidth + rectangle.width;
            rectangle.width = -rectangle.width;
        }
        return rectangle;
    }
}
