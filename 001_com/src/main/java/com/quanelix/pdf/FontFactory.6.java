package com.quanelix.pdf;
import Snow.SNBD_EXTSTREAM;

import java.awt.Color;

final class FontFactory {
    static int defaultScale = 2;

    static int baseline = 0;
    static int defaultAlpha = 100;
    static int defaultSize = 62;

    static byte[] pendingTextBuffer = null;
    static byte[] scratchBuffer = null;
    static byte[] scratchBuffer2 = null;

    static int bufferLimit = 7000;

    /**
     * Maps iEndIndex doubles, read as x,y pairs, in place from user space to device pixels. The
     * order is CTM, origin shift, scale, y flip, then device offset. iEndIndex must be even and
     * within dArray; 4 maps two points.
     */
    final static void mapPointsWithCtm(GraphicsState graphicsState, double[] dArray, int iEndIndex) {
        for (int i = 0; i < iEndIndex; i += 2) {
            double dX = dArray[i];
            double dY = dArray[i + 1];
            dArray[i] = graphicsState.ctmA * dX + graphicsState.ctmC * dY + graphicsState.ctmE;
            dArray[i + 1] = graphicsState.ctmB * dX + graphicsState.ctmD * dY + graphicsState.ctmF;
            // Both branches move x left by the size of originX: 50 subtracts 50, and -50 adds -50.
            if (graphicsState.originX > 0) {
                dArray[i] -= graphicsState.originX;
            } else {
                dArray[i] += graphicsState.originX;
            }
            dArray[i + 1] -= graphicsState.originY;
            dArray[i] *= graphicsState.scaleX;
            dArray[i + 1] *= graphicsState.scaleY;
            // Flip y so that user-space up becomes device down. The -1 puts y 0 on the last row;
            // with deviceHeight 1000, 0 maps to 999.
            dArray[i + 1] = graphicsState.deviceHeight - dArray[i + 1] - 1;
            dArray[i] += graphicsState.deviceOffsetX;
            dArray[i + 1] += graphicsState.deviceOffsetY;
        }
    }

    /**
     * Same steps as mapPointsWithCtm, but without the CTM and without the device offsets.
     */
    final static void mapPointsNoMatrix(GraphicsState graphicsState, double[] dArray, int iEndIndex) {
        for (int i = 0; i < iEndIndex; i += 2) {
            dArray[i] -= graphicsState.originX;
            dArray[i + 1] -= graphicsState.originY;
            dArray[i] *= graphicsState.scaleX;
            dArray[i + 1] *= graphicsState.scaleY;
            dArray[i + 1] = graphicsState.deviceHeight - dArray[i + 1] - 1;
        }
    }

    /**
     * Maps text-space points. Text rise is added to y and the text offset to both coordinates,
     * then the text matrix and then the CTM are applied. The device mapping follows as in
     * mapPointsWithCtm, except that originX is always subtracted.
     */
    final static void mapPointsWithMatrix(GraphicsState graphicsState, double[] dArray, int iEndIndex) {
        for (int i = 0; i < iEndIndex; i += 2) {
            double dVal1 = dArray[i];
            double dVal2 = dArray[i + 1] + graphicsState.textRise;
            double dTmp1 = dVal1 + graphicsState.textOffsetX;
            double dTmp2 = dVal2 + graphicsState.textOffsetY;
            double dTmp3 = graphicsState.textMatrixA * dTmp1 + graphicsState.textMatrixC * dTmp2 + graphicsState.textMatrixE;
            double dTmp4 = graphicsState.textMatrixB * dTmp1 + graphicsState.textMatrixD * dTmp2 + graphicsState.textMatrixF;
            dArray[i] = dTmp3 * graphicsState.ctmA + dTmp4 * graphicsState.ctmC + graphicsState.ctmE;
            dArray[i + 1] = dTmp3 * graphicsState.ctmB + dTmp4 * graphicsState.ctmD +
                    graphicsState.ctmF;
            dArray[i] -= graphicsState.originX;
            dArray[i + 1] -= graphicsState.originY;
            dArray[i] *= graphicsState.scaleX;
            dArray[i + 1] *= graphicsState.scaleY;
            dArray[i + 1] = graphicsState.deviceHeight - dArray[i + 1] - 1;
            dArray[i] += graphicsState.deviceOffsetX;
            dArray[i + 1] += graphicsState.deviceOffsetY;
        }
    }

    /**
     * Builds a solid stroke from lineJoin and lineCap. Join 1 gives round and join 2 bevel; cap 1
     * gives round and cap 2 square. A join of 0 or a cap of 0 keeps the butt cap and miter join
     * default.
     */
    private static java.awt.BasicStroke createStroke(GraphicsState gstate, float width) {
        java.awt.BasicStroke stroke = new java.awt.BasicStroke(width, java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER);
        switch (gstate.lineJoin) {
            case 1:
                switch (gstate.lineCap) {
                    case 1:
                        stroke = new java.awt.BasicStroke(width, java.awt.BasicStroke.CAP_ROUND, java.awt.BasicStroke.JOIN_ROUND);
                        break;
                    case 2:
                        stroke = new java.awt.BasicStroke(width, java.awt.BasicStroke.CAP_SQUARE, java.awt.BasicStroke.JOIN_ROUND);
                        break;
                }
                break;
            case 2:
                switch (gstate.lineCap) {
                    case 1:
                        stroke = new java.awt.BasicStroke(width, java.awt.BasicStroke.CAP_ROUND, java.awt.BasicStroke.JOIN_BEVEL);
                        break;
                    case 2:
                        stroke = new java.awt.BasicStroke(width, java.awt.BasicStroke.CAP_SQUARE, java.awt.BasicStroke.JOIN_BEVEL);
                        break;
                }
                break;
        }
        return ( stroke );
    }

    /**
     * Paints the current path with iPaintMode: 1 even-odd fill, 4 non-zero fill, 2 stroke, 3
     * non-zero fill then stroke, 5 even-odd fill then stroke. Does nothing when rendering is
     * suppressed or no path was started.
     */
    final static void paintPath(GraphicsState graphicsState, int iPaintMode, int iAutoClose) {
        if (isRenderingSuppressed(graphicsState))
            return;
        if (graphicsState.pathStart == 0) {
            return;
        }
        graphicsState.paintMode = iPaintMode;
        float nLineWidth;
        // Keep pathStart here. The auto-close paint below sets it to 0 in SVG mode, and the SVG
        // branch restores it from this copy.
        int nClip = graphicsState.pathStart;

        // Device line width is the line width times scaleX times ctmA, or times ctmB when ctmA is
        // 0, as in a 90 degree rotation. The cast truncates: 0.5 * 2 * 1 gives 1, and 0.3 * 2 * 1
        // gives 0, which becomes 1. A mirrored CTM gives a negative width, which is made positive.
        if (graphicsState.lineWidth > 0) {
            if (graphicsState.ctmA == 0) {
                nLineWidth = (int) (graphicsState.lineWidth * graphicsState.scaleX * graphicsState.ctmB);
            } else {
                nLineWidth = (int) (graphicsState.lineWidth * graphicsState.scaleX * graphicsState.ctmA);
            }

            if (nLineWidth < 0)
                nLineWidth *= -1;

            if (nLineWidth == 0)
                nLineWidth = 1;
        } else
            nLineWidth = 1;

        // Auto close first paints the pending path with its own mode and flag, then this one.
        if (iAutoClose == 1) {
            paintPath(graphicsState, graphicsState.pendingPaintMode, graphicsState.pendingAutoClose);
        }

        if (isSvgMode(graphicsState)) {
            graphicsState.pathStart = nClip;

            pdf_svg.applyGraphicsState(graphicsState);

            graphicsState.svgStream.setCur_line_width(nLineWidth);
            pdf_svg.paintPath(graphicsState.svgStream, null, true);

            // SVG output finishes the path here; the raster cleanup below is not reached.
            graphicsState.paintMode = 0;
            graphicsState.pathStart = 0;
            graphicsState.clipPending = 0;

            return;
        }

        if ((graphicsState.path != null) && (graphicsState.pathStart != 0)) {
            //check for TRANSPARENCY
            float fillalpha;
            float strokealpha;

            // fillAlpha 2.0 acts as a marker: fill and stroke use opaque colors drawn through a
            // 0.3 composite. alphaFlag 1 with fillAlpha 1 draws through a 0.5 composite instead.
            // Both composites are set back to 1 after painting.
            if (graphicsState.fillAlpha == 2.0) {
                strokealpha = 1;
                fillalpha = 1;
                java.awt.AlphaComposite alphaComposite = java.awt.AlphaComposite.getInstance(
                        java.awt.AlphaComposite.SRC_OVER, (float) (.3));
                graphicsState.graphics.setComposite(alphaComposite);
            } else {
                if ((graphicsState.alphaFlag == 1) && (graphicsState.fillAlpha == 1.0)) {
                    java.awt.AlphaComposite alphaComposite = java.awt.AlphaComposite.getInstance(
                            java.awt.AlphaComposite.SRC_OVER, (float) (.5));
                    graphicsState.graphics.setComposite(alphaComposite);
                }

                // Color alpha is 255 times the value, truncated, so 0.5 gives 127. A value of 0
                // skips that fill or stroke.
                strokealpha = fillalpha = (float) (graphicsState.fillAlpha);
                strokealpha = (float) graphicsState.strokeAlpha;
            }
            if ((graphicsState.paintMode == 1) && (fillalpha != 0)) {
                graphicsState.path.setWindingRule(java.awt.geom.PathIterator.WIND_EVEN_ODD);
                if (fillalpha != 1) {
                    graphicsState.graphics.setColor(
                            new java.awt.Color(graphicsState.fillRed,
                                    graphicsState.fillGreen,
                                    graphicsState.fillBlue,
                                    (int) (255 * fillalpha)));
                } else {
                    setFontColor(graphicsState.fillRed, graphicsState.fillGreen,
                            graphicsState.fillBlue, graphicsState);
                }
                // A pattern fill decodes the pattern image into a tile. One bit per component
                // gives a binary image, otherwise gray.
                if (graphicsState.fillPattern != null) {
                    java.awt.image.BufferedImage bImage = null;
                    if (graphicsState.fillPattern.bitsPerComponent == 1)
                        bImage = new java.awt.image.BufferedImage(graphicsState.fillPattern.width,
                                graphicsState.fillPattern.height, java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
                    else
                        bImage = new java.awt.image.BufferedImage(graphicsState.fillPattern.width,
                                graphicsState.fillPattern.height, java.awt.image.BufferedImage.TYPE_BYTE_GRAY);

                    if ((bImage != null) && (graphicsState.fillPattern.imageData != null)) {
                        Snow.Snowbnd snow_bnd = new Snow.Snowbnd();
                        if (graphicsState.fillPattern.decodeInfo != null) {
                            snow_bnd.set_mjics(graphicsState.fillPattern.decodeInfo.globals);
                        }
                        snow_bnd.IMG_decompress_bitmap(new java.io.DataInputStream(new java.io.ByteArrayInputStream(
                                graphicsState.fillPattern.imageData)), 0);
                        snow_bnd.set_mjics(null);

                        paintImageObject(snow_bnd, bImage.getGraphics(), 0,
                                0, graphicsState.fillPattern.width, graphicsState.fillPattern.height);
                        java.awt.Rectangle anchor = new java.awt.Rectangle(0, 0,
                                graphicsState.fillPattern.width, graphicsState.fillPattern.height);

                        java.awt.TexturePaint fillPaint = new java.awt.TexturePaint(bImage,
                                anchor);
                        graphicsState.graphics.setPaint(fillPaint);
                        // The XOR against white is undone by setPaintMode after the fill.
                        graphicsState.graphics.setXORMode(java.awt.Color.white);
                    }

                    graphicsState.graphics.fill(graphicsState.path);
                    graphicsState.graphics.setPaintMode();
                } else {
                    graphicsState.graphics.fill(graphicsState.path);
                }
            } else if ((graphicsState.paintMode == 4) && (fillalpha != 0)) {
                if (fillalpha != 1) {
                    graphicsState.graphics.setColor(
                            new java.awt.Color(graphicsState.fillRed,
                                    graphicsState.fillGreen,
                                    graphicsState.fillBlue,
                                    (int) (255 * fillalpha)));
                } else {
                    setFontColor(graphicsState.fillRed, graphicsState.fillGreen,
                            graphicsState.fillBlue, graphicsState);
                }

                graphicsState.path.setWindingRule(java.awt.geom.PathIterator.WIND_NON_ZERO);
                graphicsState.graphics.fill(graphicsState.path);
            } else if ((graphicsState.paintMode == 2) && (strokealpha != 0)) {
                java.awt.BasicStroke nStroke = null;

                if (strokealpha != 1) {
                    graphicsState.graphics.setColor(
                            new java.awt.Color(graphicsState.strokeRed,
                                    graphicsState.strokeGreen,
                                    graphicsState.strokeBlue,
                                    (int) (255 * strokealpha)));
                } else {
                    setFontColor(graphicsState.strokeRed, graphicsState.strokeGreen,
                            graphicsState.strokeBlue, graphicsState);
                }

                // A one-element dash array uses the same length for dash and gap. That length is
                // 14 for dashStyle 1 and 10 for any other non-zero style, with a miter limit of 1.
                if (graphicsState.dashStyle != 0) {
                    float[] dashes = new float[1];
                    if (graphicsState.dashStyle == 1)
                        dashes[0] = 10 + 4;
                    else
                        dashes[0] = 10;
                    nStroke = new java.awt.BasicStroke(nLineWidth,
                            java.awt.BasicStroke.CAP_BUTT,
                            java.awt.BasicStroke.JOIN_MITER,
                            1, dashes, 0);
                } else {
                    nStroke = createStroke(graphicsState, nLineWidth);
                }
                graphicsState.graphics.setStroke(nStroke);
                graphicsState.graphics.draw(graphicsState.path);
            } else if (graphicsState.paintMode == 3) {
                graphicsState.path.setWindingRule(java.awt.geom.PathIterator.WIND_NON_ZERO);

                if (fillalpha != 1) {
                    graphicsState.graphics.setColor(
                            new java.awt.Color(graphicsState.fillRed,
                                    graphicsState.fillGreen,
                                    graphicsState.fillBlue,
                                    (int) (255 * fillalpha)));
                } else {
                    setFontColor(graphicsState.fillRed, graphicsState.fillGreen,
                            graphicsState.fillBlue, graphicsState);
                }
                if (fillalpha != 0)
                    graphicsState.graphics.fill(graphicsState.path);

                java.awt.BasicStroke nStroke = null;

                if (strokealpha != 1) {
                    graphicsState.graphics.setColor(
                            new java.awt.Color(graphicsState.strokeRed,
                                    graphicsState.strokeGreen,
                                    graphicsState.strokeBlue,
                                    (int) (255 * strokealpha)));
                } else {
                    setFontColor(graphicsState.strokeRed, graphicsState.strokeGreen,
                            graphicsState.strokeBlue, graphicsState);
                }

                if (graphicsState.dashStyle != 0) {
                    float[] dashes = new float[1];
                    if (graphicsState.dashStyle == 1)
                        dashes[0] = 10 + 4;
                    else
                        dashes[0] = 10;
                    nStroke = new java.awt.BasicStroke(nLineWidth,
                            java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER,
                            1, dashes, 0);
                } else {
                    nStroke = createStroke(graphicsState, nLineWidth);
                }
                graphicsState.graphics.setStroke(nStroke);
                if (strokealpha != 0)
                    graphicsState.graphics.draw(graphicsState.path);
            } else if (graphicsState.paintMode == 5) {
                graphicsState.path.setWindingRule(java.awt.geom.PathIterator.WIND_EVEN_ODD);

                if (fillalpha != 1) {
                    graphicsState.graphics.setColor(
                            new java.awt.Color(graphicsState.fillRed,
                                    graphicsState.fillGreen,
                                    graphicsState.fillBlue,
                                    (int) (255 * fillalpha)));
                } else {
                    setFontColor(graphicsState.fillRed, graphicsState.fillGreen,
                            graphicsState.fillBlue, graphicsState);
                }
                if (fillalpha != 0)
                    graphicsState.graphics.fill(graphicsState.path);

                // Mode 5 strokes with an opaque stroke color. strokeAlpha only decides whether the
                // stroke is drawn.
                setFontColor(graphicsState.strokeRed, graphicsState.strokeGreen,
                        graphicsState.strokeBlue, graphicsState);
                java.awt.BasicStroke nStroke = null;

                if (graphicsState.dashStyle != 0) {
                    float[] dashes = new float[1];
                    if (graphicsState.dashStyle == 1)
                        dashes[0] = 10 + 4;
                    else
                        dashes[0] = 10;
                    nStroke = new java.awt.BasicStroke(nLineWidth,
                            java.awt.BasicStroke.CAP_BUTT, java.awt.BasicStroke.JOIN_MITER,
                            1, dashes, 0);
                } else {
                    nStroke = createStroke(graphicsState, nLineWidth);
                }
                graphicsState.graphics.setStroke(nStroke);
                if (strokealpha != 0)
                    graphicsState.graphics.draw(graphicsState.path);
            }

            // A pending clip is applied after painting, so it limits later drawing, not this path.
            if (graphicsState.clipPending != 0) {
                applyClipPath(graphicsState, 0);
            }

            if ((graphicsState.fillAlpha == 2.0) || (graphicsState.alphaFlag == 1)) {
                java.awt.AlphaComposite alphaComposite = java.awt.AlphaComposite.getInstance(
                        java.awt.AlphaComposite.SRC_OVER, (float) (1));
                graphicsState.graphics.setComposite(alphaComposite);
            }
            // Reset paint mode and per-path flags so the next path starts from a plain state.
            graphicsState.graphics.setPaintMode();
            graphicsState.paintMode = 0;
            graphicsState.clipPending = 0;
            FontFactory.clearPendingState(graphicsState);
        } else {
            graphicsState.paintMode = 0;
            graphicsState.clipPending = 0;
        }
    }

    /**
     * Starts a new empty path; any previous path is dropped.
     */
    final static void beginPath(GraphicsState graphicsState) {
        graphicsState.path = new java.awt.geom.GeneralPath();
    }

    final static void beginGlyphPath(TYPE1_FONT typeFace) {
        typeFace.glyphPath = new java.awt.geom.GeneralPath();
    }

    final static void checkClip(GraphicsState graphicsState, PdfObject outputShape) {
        if (((PathData) outputShape.value).yCoords == null) {
            return;
        }
    }

    /**
     * Draws a shading shape. A size of 1 only checks the clip. SVG output writes the shading into
     * the stream. Raster output builds the fill area in path and then fills it with a gradient.
     */
    final static void drawShape(GraphicsState graphicsState, PdfObject sObject, boolean bClearFlags) {
        double[] boundsB = null;
        String nClip = null;

        // Handled before the suppression check, so it runs even when rendering is suppressed.
        if (((PathData) sObject.value).size == 1) {
            checkClip(graphicsState, sObject);
            return;
        }

        if (isRenderingSuppressed(graphicsState))
            return;

        if (isSvgMode(graphicsState)) {
            // Saved so that a closed shading can put clipState back before resetClip.
            int bClip = graphicsState.clipState;

            if (!((PathData) sObject.value).closed) {
                if (((PathData) sObject.value).yCoords != null)
                    nClip = pdf_svg.resolveName(graphicsState.svgStream, ((PathData) sObject.value).yCoords);
            } else {

                applyClipPath(graphicsState, 0);

                if (((PathData) sObject.value).controlX != null && ((PathData) sObject.value).count < 3) {
                    SNBD_EXTSTREAM stream = graphicsState.svgStream;
                    String szClipID = Integer.toString(stream.getPath_id());
                    byte[] dPtr = stream.getPtr();
                    int itpos = stream.itpos;
                    double[] ret = new double[4];

                    // search the recently written output for the "ID" of the current path
                    for (int i = itpos - 240; i < itpos; i++) {
                        if (dPtr[i] == 73 && dPtr[i + 1] == 68) {
                            // find Path ID
                            i += 2;
                            int k = 0;
                            while (k < szClipID.length()) {
                                // Digits are matched one at a time. A mismatch leaves k short of
                                // the id length, and the outer loop carries on from the advanced
                                // i.
                                if (dPtr[i] == szClipID.getBytes()[k]) {
                                    i++;
                                    k++;
                                } else
                                    break;
                            }

                            if (k == szClipID.length()) {
                                // found the Path ID, skip to its move-to command
                                while (dPtr[i] != 77)
                                    i++;

                                i++;
                                int j;
                                // read the first four coordinates
                                for (j = 0; j < 4; j++) {
                                    // Each number is parsed at i. Then i moves to the next space,
                                    // carriage return or line feed and one byte past it, so
                                    // numbers are expected to be split by one such byte.
                                    ret[j] = PDFCommon.parseDouble(dPtr, i);
                                    while (dPtr[i] != 32 && dPtr[i] != 13 &&
                                            dPtr[i] != 10) {
                                        i++;
                                    }
                                    i++;
                                }

                                // When the first segment is horizontal, read up to three more
                                // numbers and use the second one as the new ret[3], stopping once
                                // it differs. For data 0 10 50 10 50 40, ret goes from
                                // {0,10,50,10} to {0,10,50,40}.
                                if (ret[1] == ret[3]) {
                                    for (j = 0; j < 3; j++) {
                                        double nVal = PDFCommon.parseDouble(dPtr, i);
                                        if (j == 1)
                                            ret[3] = nVal;
                                        if (ret[1] != ret[3])
                                            break;
                                        while (dPtr[i] != 32 && dPtr[i] != 13 &&
                                                dPtr[i] != 10) {
                                            i++;
                                        }
                                        i++;
                                    }
                                }
                                // Only the first matching id is used. If none matches, ret stays
                                // all zero.
                                break;
                            }
                        }
                    }

                    // recreate clip coordinates
                    double[] tmp = new double[2];

                    double nBottom = graphicsState.svgStream.getHeight();

                    double[] tmpX = new double[4];
                    tmpX[0] = ((PathData) sObject.value).xCoords[0];
                    tmpX[1] = ((PathData) sObject.value).xCoords[1];
                    tmpX[2] = ((PathData) sObject.value).xCoords[2];
                    tmpX[3] = ((PathData) sObject.value).xCoords[3];

                    // Map the first point with controlX. Then map the second point from the
                    // original xCoords and write it over tmpX[2..3], so each point goes through
                    // the matrix on its own.
                    FontFactory.transformPointByMatrix(tmpX, ((PathData) sObject.value).controlX);

                    tmp[0] = ((PathData) sObject.value).xCoords[2];
                    tmp[1] = ((PathData) sObject.value).xCoords[3];
                    FontFactory.transformPointByMatrix(tmp, ((PathData) sObject.value).controlX);

                    tmpX[2] = tmp[0];
                    tmpX[3] = tmp[1];

                    // Flip both y values against the SVG height, since SVG y grows downward. With
                    // height 792, y 100 becomes 692.
                    tmpX[1] = nBottom - tmpX[1];
                    tmpX[3] = nBottom - tmpX[3];

                    // Limit the mapped shading box by the box read back from the written path.
                    boundsB = FontFactory.intersectBounds(((PathData) sObject.value), tmpX, ret);
                }
            }

            graphicsState.svgStream.setBegin_path(graphicsState.pathStart);

            pdf_svg.writeShading(graphicsState.svgStream, ((PathData) sObject.value), nClip, boundsB);

            if (((PathData) sObject.value).closed) {
                graphicsState.clipState = bClip;
                FontFactory.resetClip(graphicsState);
            }

            return;
        }

        updateClipBounds(graphicsState);

        startPathIfNeeded(graphicsState);

        // An open shading over a path under 5 pixels wide or high is widened to the clip
        // rectangle. Without a clip, count 2 covers the whole device, and count 0 builds a new
        // path from the first point to the device corners and applies it as the clip.
        if (!((PathData) sObject.value).closed) {
            java.awt.Rectangle bounds = graphicsState.path.getBounds();
            if (bounds.width < 5 || bounds.height < 5) {
                int nMinX, nMinY, nMaxX, nMaxY;
                if (graphicsState.clipBounds != null) {
                    // Adding 0.4 before truncating rounds up only from .6: 10.6 gives 11, while
                    // 10.5 gives 10.
                    nMinX = (int) (graphicsState.clipBounds.x + .4);
                    nMinY = (int) (graphicsState.clipBounds.y + .4);
                    nMaxX = (int) (graphicsState.clipBounds.x + graphicsState.clipBounds.width + .4);
                    nMaxY = (int) (graphicsState.clipBounds.y + graphicsState.clipBounds.height + .4);
                    graphicsState.path.moveTo(nMinX, nMinY);
                    // pathOrientation picks the winding direction of the rectangle.
                    if (graphicsState.pathOrientation != 0) {
                        graphicsState.path.lineTo(nMinX, nMaxY);
                        graphicsState.path.lineTo(nMaxX, nMaxY);
                        graphicsState.path.lineTo(nMaxX, nMinY);
                        graphicsState.path.closePath();
                    } else {
                        graphicsState.path.lineTo(nMaxX, nMinY);
                        graphicsState.path.lineTo(nMaxX, nMaxY);
                        graphicsState.path.lineTo(nMinX, nMaxY);
                        graphicsState.path.closePath();
                    }

                } else {
                    if (((PathData) sObject.value).count == 2) {
                        graphicsState.path.moveTo(0, 0);
                        graphicsState.path.lineTo(graphicsState.deviceWidth, 0);
                        graphicsState.path.lineTo(graphicsState.deviceWidth, graphicsState.deviceHeight);
                        graphicsState.path.lineTo(0, graphicsState.deviceHeight);
                        graphicsState.path.closePath();
                    } else if (((PathData) sObject.value).count == 0) {
                        clearPendingState(graphicsState);
                        FontFactory.beginPath(graphicsState);
                        if (((PathData) sObject.value).xCoords[0] == ((PathData) sObject.value).xCoords[2]) {
                            graphicsState.path.moveTo(((PathData) sObject.value).xCoords[0],
                                    ((PathData) sObject.value).xCoords[1]);
                            graphicsState.path.lineTo(graphicsState.deviceWidth, 0);
                            graphicsState.path.lineTo(graphicsState.deviceWidth, graphicsState.deviceHeight);
                            graphicsState.path.lineTo(0, graphicsState.deviceHeight);
                            graphicsState.path.closePath();
                        } else if (((PathData) sObject.value).xCoords[1] == ((PathData) sObject.value).xCoords[3]) {
                            graphicsState.path.moveTo(((PathData) sObject.value).xCoords[0],
                                    ((PathData) sObject.value).xCoords[1]);
                            graphicsState.path.lineTo(graphicsState.deviceWidth, 0);
                            graphicsState.path.lineTo(graphicsState.deviceWidth, graphicsState.deviceHeight);
                            graphicsState.path.lineTo(0, graphicsState.deviceHeight);
                            graphicsState.path.closePath();
                        } else {
                            graphicsState.path.moveTo(((PathData) sObject.value).xCoords[0],
                                    ((PathData) sObject.value).xCoords[1]);
                            graphicsState.path.lineTo(graphicsState.deviceWidth, 0);
                            graphicsState.path.lineTo(graphicsState.deviceWidth, graphicsState.deviceHeight);
                            graphicsState.path.lineTo(0, graphicsState.deviceHeight);
                            graphicsState.path.closePath();
                        }
                        applyClipPath(graphicsState, 0);
                    }
                }
            }
        } else if (((PathData) sObject.value).count < 3) {
            // Bounds are taken before beginPath below replaces the path.
            java.awt.Rectangle origBounds = graphicsState.path.getBounds();
            double[] thePath = new double[4];
            // Size 2 reads the second point from indices 2 and 3; other sizes read it from 3 and
            // 4.
            if (((PathData) sObject.value).size == 2) {
                thePath[0] = ((PathData) sObject.value).xCoords[0];
                thePath[1] = ((PathData) sObject.value).xCoords[1];
                thePath[2] = ((PathData) sObject.value).xCoords[2];
                thePath[3] = ((PathData) sObject.value).xCoords[3];
            } else {
                thePath[0] = ((PathData) sObject.value).xCoords[0];
                thePath[1] = ((PathData) sObject.value).xCoords[1];
                thePath[2] = ((PathData) sObject.value).xCoords[3];
                thePath[3] = ((PathData) sObject.value).xCoords[4];
            }

            if (((PathData) sObject.value).controlX != null) {
                double[] tmp = new double[2];

                clearPendingState(graphicsState);
                FontFactory.beginPath(graphicsState);

                FontFactory.transformPointByMatrix(thePath, ((PathData) sObject.value).controlX);

                tmp[0] = ((PathData) sObject.value).xCoords[2];
                tmp[1] = ((PathData) sObject.value).xCoords[3];

                FontFactory.transformPointByMatrix(tmp, ((PathData) sObject.value).controlX);
                thePath[2] = tmp[0];
                thePath[3] = tmp[1];

                // The points get the origin shift, scale and y flip, but no CTM and no device
                // offset, before being limited to the old bounds.
                FontFactory.mapPointsNoMatrix(graphicsState, thePath, 4);
                boundsB = clipToRect(((PathData) sObject.value), thePath, origBounds);

                graphicsState.path.moveTo(boundsB[0], boundsB[1]);
                graphicsState.path.lineTo(boundsB[2], boundsB[1]);
                graphicsState.path.lineTo(boundsB[2], boundsB[3]);
                graphicsState.path.lineTo(boundsB[0], boundsB[3]);
                graphicsState.path.closePath();
            }
        }

        // The default gradient has two stops, at 0 and 1. With more than two entries, controlY
        // gives the stop offsets.
        float[] offset = new float[2];
        offset[0] = 0;
        offset[1] = 1;

        Color[] colors = new Color[2];

        if (((PathData) sObject.value).controlY != null) {
            if (((PathData) sObject.value).controlY.length > 2) {
                offset = new float[((PathData) sObject.value).controlY.length];
                colors = new Color[((PathData) sObject.value).controlY.length + 2];
                for (int i = 0; i < ((PathData) sObject.value).controlY.length; i++) {
                    offset[i] = (float) ((PathData) sObject.value).controlY[i];
                }
            }
        }

        // indices hold packed 0xRRGGBB colors; 0x336699 gives red 0x33, green 0x66 and blue 0x99.
        // When fillAlpha is not 1, alpha is 255 times fillAlpha. Otherwise Color(int) makes the
        // color opaque.
        if (((PathData) sObject.value).indices != null) {
            if (((PathData) sObject.value).indices.length > 2) {
                // More than two colors need controlY to be set and indices to be at least as long
                // as controlY.
                colors = new Color[((PathData) sObject.value).controlY.length];
                if (graphicsState.fillAlpha != 1) {
                    for (int i = 0; i < ((PathData) sObject.value).controlY.length; i++) {
                        colors[i] = new Color(((((PathData) sObject.value).indices[i] >> 16) & 0xFF),
                                (((((PathData) sObject.value).indices[i] >> 8) & 0xFF)),
                                (((((PathData) sObject.value).indices[i]) & 0xFF)),
                                (int) (255 * graphicsState.fillAlpha));
                    }
                } else {
                    for (int i = 0; i < ((PathData) sObject.value).controlY.length; i++) {
                        colors[i] = new Color(((PathData) sObject.value).indices[i]);
                    }
                }

            } else {
                if (graphicsState.fillAlpha != 1) {
                    colors[0] = new Color(((((PathData) sObject.value).indices[0] >> 16) & 0xFF),
                            (((((PathData) sObject.value).indices[0] >> 8) & 0xFF)),
                            (((((PathData) sObject.value).indices[0]) & 0xFF)),
                            (int) (255 * graphicsState.fillAlpha));
                    colors[1] = new Color(((((PathData) sObject.value).indices[1] >> 16) & 0xFF),
                            (((((PathData) sObject.value).indices[1] >> 8) & 0xFF)),
                            (((((PathData) sObject.value).indices[1]) & 0xFF)),
                            (int) (255 * graphicsState.fillAlpha));
                } else {
                    colors[0] = new Color(((PathData) sObject.value).indices[0]);
                    colors[1] = new Color(((PathData) sObject.value).indices[1]);
                }
            }
        }
        fillGradient(graphicsState, ((PathData) sObject.value), colors, offset);

        // Pending state is kept unless the caller asks for it to be cleared.
        if (bClearFlags) {
            clearPendingState(graphicsState);
        }
    }

    /**
     * Returns x0, y0, x1, y1 for the shading box limited by cRect. When the two points share x,
     * the box keeps the full width of cRect and clamps y; when they share y, it clamps x instead.
     * count selects which sides are clamped. For example, contentPath y from 50 to 300 with cRect
     * y 100 and height 100 gives y from 100 to 200.
     */
    final static double[] clipToRect(PathData shobj, double[] contentPath, java.awt.Rectangle cRect) {
        double[] boundsB = new double[4];
        if (shobj.xCoords[0] == shobj.xCoords[2]) {
            if (shobj.count == 0) {
                boundsB[0] = cRect.x;
                boundsB[1] = Math.max(contentPath[1], cRect.y);
                boundsB[2] = cRect.x + cRect.width;
                boundsB[3] = Math.min(contentPath[3], cRect.y + cRect.height);
            } else if (shobj.count == 2) {
                boundsB[0] = cRect.x;
                boundsB[1] = Math.max(contentPath[1], cRect.y);
                boundsB[2] = cRect.x + cRect.width;
                boundsB[3] = Math.min(contentPath[3], cRect.y + cRect.height);
            } else if (shobj.count == 1) {
                boundsB[0] = cRect.x;
                boundsB[1] = Math.max(contentPath[1], cRect.y);
                boundsB[2] = cRect.x + cRect.width;
                boundsB[3] = Math.min(contentPath[3], cRect.y + cRect.height);
            }

        } else if (shobj.xCoords[1] == shobj.xCoords[3]) {
            if (shobj.count == 0) {
                boundsB[0] = Math.max(contentPath[0], cRect.x);
                boundsB[1] = cRect.y;
                boundsB[2] = Math.min(contentPath[2], cRect.x + cRect.width);
                boundsB[3] = cRect.y + cRect.height;
            } else if (shobj.count == 2) {
                boundsB[0] = Math.max(contentPath[0], cRect.x);
                boundsB[1] = Math.min(contentPath[1], cRect.y);
                boundsB[2] = cRect.x + cRect.width;
                boundsB[3] = cRect.y + cRect.height;
            } else if (shobj.count == 1) {
                boundsB[0] = cRect.x;
                boundsB[1] = cRect.y;
                boundsB[2] = Math.min(contentPath[2], cRect.x + cRect.width);
                boundsB[3] = Math.min(contentPath[3], cRect.y + cRect.height);
            }
        } else {
            boundsB[0] = Math.max(contentPath[0], cRect.x);
            boundsB[1] = Math.min(contentPath[1], cRect.y);
            boundsB[2] = Math.min(contentPath[2], cRect.x + cRect.width);
            boundsB[3] = Math.min(contentPath[3], cRect.y + cRect.height);
        }
        return boundsB;
    }

    /**
     * Gives the same kind of result as clipToRect, but cRect holds two corner points x0, y0, x1,
     * y1 rather than x, y, width and height.
     */
    final static double[] intersectBounds(PathData shobj, double[] contentPath, double[] cRect) {
        double[] boundsB = new double[4];
        if (shobj.xCoords[0] == shobj.xCoords[2]) {
            if (shobj.count == 0)
            {
                boundsB[0] = cRect[0];
                boundsB[1] = Math.min(contentPath[1], cRect[1]);
                boundsB[2] = cRect[2];
                boundsB[3] = Math.max(contentPath[3], cRect[3]);
            } else if (shobj.count == 2) {
                boundsB[0] = cRect[0];
                boundsB[1] = Math.max(contentPath[1], cRect[1]);
                boundsB[2] = cRect[2];
                boundsB[3] = Math.min(contentPath[3], cRect[3]);
            } else if (shobj.count == 1) {
                boundsB[0] = cRect[0];
                boundsB[1] = Math.max(contentPath[1], cRect[1]);
                boundsB[2] = cRect[2];
                boundsB[3] = Math.min(contentPath[3], cRect[3]);
            }

        } else if (shobj.xCoords[1] == shobj.xCoords[3]) {
            if (shobj.count == 0)
            {
                boundsB[0] = Math.max(contentPath[0], cRect[0]);
                boundsB[1] = cRect[1];
                boundsB[2] = Math.min(contentPath[2], cRect[2]);
                boundsB[3] = cRect[3];
            } else if (shobj.count == 2) {
                boundsB[0] = Math.max(contentPath[0], cRect[0]);
                boundsB[1] = Math.min(boundsB[1], cRect[1]);
                boundsB[2] = cRect[2];
                boundsB[3] = cRect[3];
            } else if (shobj.count == 1)  {
                boundsB[0] = cRect[0];
                boundsB[1] = cRect[1];
                boundsB[2] = Math.min(contentPath[2], cRect[2]);
                boundsB[3] = Math.min(contentPath[3], cRect[3]);
            }
        } else {
            boundsB[0] = Math.max(contentPath[0], cRect[0]);
            boundsB[1] = Math.min(contentPath[1], cRect[1]);
            boundsB[2] = Math.min(contentPath[2], cRect[2]);
            boundsB[3] = Math.min(contentPath[3], cRect[3]);
        }
        return boundsB;
    }

}
