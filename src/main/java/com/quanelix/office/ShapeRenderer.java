package com.quanelix.office;

import com.quanelix.rastermaster.SnbdUtil;
import java.awt.Rectangle;
import Snow.SNBD_EXTSTREAM;
import com.quanelix.rastermaster.docext;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GradientPaint;
import java.awt.Point;
import java.awt.BasicStroke;
import java.awt.AlphaComposite;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.Polygon;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.nio.charset.StandardCharsets;

final class ShapeRenderer {

    // Convert 888-BGR to 888-RGB.
    // inColor: 888-BGR color.
    // @return: 888-RGB color.
    private static int bgrToRgb(final int inColor) {
        return ((inColor & 0xff) << 16) + (((inColor >> 8) & 0xff) << 8) + ((inColor >> 16) & 0xff);
    }

    // Scale all points in group.
    // scaleRect: the rect the figure should fit in; its size is width - x by height - y.
    // scale: not used.
    // pointCount: the num of shorts in points.
    // points: an array of num pairs of shorts: x then y.
    // typeOrMode: 8 means each coordinate is a 32-bit value split over two shorts; otherwise one short each.
    // @return: always 0.
    public static int scalePoints(final Rectangle scaleRect, final short scale, final int pointCount, final short[] points, final int typeOrMode) {
        int fxMax = 0;
        int fyMax = 0;
        int xMin = 0xffff;

        int yMin = 0xffff;
        final int scaleWidth = scaleRect.width - scaleRect.x;
        final int scaleHeight = scaleRect.height - scaleRect.y;
        if (typeOrMode != 8) {
            for (int i = 0; i < pointCount / 2; i++) {
                if (fxMax < points[(i * 2)]) {
                    fxMax = points[i * 2];
                }
                if (fyMax < points[i * 2 + 1]) {
                    fyMax = points[i * 2 + 1];
                }
                if (xMin > points[i * 2]) {
                    xMin = points[i * 2];
                }
                if (yMin > points[i * 2 + 1]) {
                    yMin = points[i * 2 + 1];
                }
            }
            for (int i = 0; i < pointCount / 2; i++) {
                if (fxMax - xMin > 0) {
                    points[i * 2] = (short)((points[i * 2] - xMin) * scaleWidth / (fxMax - xMin));
                }
                if (fyMax - yMin > 0) {
                    points[i * 2 + 1] = (short)((points[i * 2 + 1] - yMin) * scaleHeight / (fyMax - yMin));
                }
            }
        } else {
            final int x1 = (points[1] & 0xFFFF) << 16 | points[0] & 0xFFFF;
            final int y1 = (points[3] & 0xFFFF) << 16 | points[2] & 0xFFFF;
            int xMinPt = x1;
            int yMinPt = y1;
            int offset = 0;
            for (int i = 0; i < pointCount / 2; i++) {
                final int x2 = (points[(offset) + 1] & 0xFFFF) << 16 | points[offset] & 0xFFFF;
                final int y2 = (points[(offset) + 3] & 0xFFFF) << 16 | points[(offset) + 2] & 0xFFFF;
                if (fxMax < x2) {
                    fxMax = x2;
                }
                if (fyMax < y2) {
                    fyMax = y2;
                }
                if (xMinPt > x2) {
                    xMinPt = x2;
                }
                if (yMinPt > y2) {
                    yMinPt = y2;
                }
                offset += 4;
            }
            offset = 0;
            for (int i = 0; i < pointCount / 2; i++) {
                final int x2 = (points[(offset) + 1] & 0xFFFF) << 16 | points[offset] & 0xFFFF;
                final int y2 = (points[(offset) + 3] & 0xFFFF) << 16 | points[(offset) + 2] & 0xFFFF;
                if (fxMax - xMinPt > 0) {
                    final short nu = (short)((x2 - xMinPt) * scaleWidth / (fxMax - xMinPt));
                    points[(offset) + 1] = (short)(nu >> 16);
                    points[offset] = (short)(nu & 0xFFFF);
                }
                if (fyMax - yMinPt > 0) {
                    final short nv = (short)((y2 - yMinPt) * scaleHeight / (fyMax - yMinPt));
                    points[(offset) + 3] = (short)(nv >> 16);
                    points[(offset) + 2] = (short)(nv & 0xFFFF);
                }
                offset += 4;
            }
        }
        return 0;
    }

    // Copy fill properties into structure.
    // countRecords: number of records to read.
    // records: subrecords to parse.
    // props: properties.
    public static int readTextProps(final int countRecords, final PackedWord[] records, final ColorFill props) {
        final byte[] bytePatt = new byte[8];
        final int[] xyPairs = new int[8];
        props.pattern = -1;
        props.color = 16777215;
        props.opacity = 1.0;
        props.backColor = 16777215;
        props.backOpacity = 1.0;
        props.colorMod = -1;
        props.pictureIndex = -1;
        props.blipName = null;
        props.blipFlags = -1;
        props.width = -1;
        props.height = -1;
        props.angle = 0.0;
        props.focus = 0;
        props.weightA = -1.0;
        props.weightB = -1.0;
        props.rectLeft = -1;
        props.rectTop = -1;
        props.rectRight = -1;
        props.rectBottom = -1;
        props.dztype = -1;
        props.weightC = -1.0;
        props.weightD = -1.0;
        props.shadePreset = -1;
        props.stopCount = -1;
        props.colors = null;
        props.originX = -1;
        props.originY = -1;
        props.shapeOriginX = -1;
        props.shapeOriginY = -1;
        props.shadeType = 4194307;
        props.shadowX = -1;
        props.shadowY = -1;
        props.glowSize = -1;
        props.softEdge = -1;
        props.flags = 28;
        props.hidden = 0;
        for (int ii = 0; ii < countRecords; ii++) {
            switch (records[ii].type()) {
                case 384: {
                    props.pattern = records[ii].low;
                    break;
                }
                case 385: {
                    props.color = records[ii].low;
                    break;
                }
                case 386: {
                    props.opacity = ((records[ii].low >> 16) & 0xffff) + (records[ii].low & 0xffff) / 65536.0;
                    break;
                }
                case 387: {
                    props.backColor = records[ii].low;
                    break;
                }
                case 388: {
                    props.backOpacity = ((records[ii].low >> 16) & 0xffff) + (records[ii].low & 0xffff) / 65536.0;
                    break;
                }
                case 389: {
                    props.colorMod = records[ii].low;
                    break;
                }
                case 390: {
                    if ((records[ii].lowValue() == 1) && ((records[ii].highValue() == 0))) {
                        props.pictureIndex = records[ii].low;
                    }
                    break;
                }
                case 391: {
                    if ((records[ii].lowValue() == 1) && ((records[ii].highValue() == 0))) {
                        bytePatt[0] = (byte)(records[ii].low);
                        props.blipName = bytePatt;
                    }
                    break;
                }
                case 392: {
                    if ((records[ii].lowValue() == 1) && ((records[ii].highValue() == 0))) {
                        props.blipFlags = records[ii].low;
                    }
                    break;
                }
                case 393: {
                    props.width = records[ii].low;
                    break;
                }
                case 394: {
                    props.height = records[ii].low;
                    break;
                }
                case 395: {
                    props.angle = (short)((records[ii].low >> 16) & 0xffff) + (records[ii].low & 0xffff) / 32768.0;
                    break;
                }
                case 396: {
                    props.focus = records[ii].low;
                    break;
                }
                case 397: {
                    props.weightA = (records[ii].low >> 16) & (0xffff + (records[ii].low & 0xffff) / 32768);
                    break;
                }
                case 398: {
                    props.weightB = (records[ii].low >> 16) & (0xffff + (records[ii].low & 0xffff) / 32768);
                    break;
                }
                case 399: {
                    props.weightC = (records[ii].low >> 16) & (0xffff + (records[ii].low & 0xffff) / 32768);
                    break;
                }
                case 400: {
                    props.weightD = (records[ii].low >> 16) & (0xffff + (records[ii].low & 0xffff) / 32768);
                    break;
                }
                case 401: {
                    props.rectLeft = records[ii].low;
                    break;
                }
                case 402: {
                    props.rectTop = records[ii].low;
                    break;
                }
                case 403: {
                    props.rectRight = records[ii].low;
                    break;
                }
                case 404: {
                    props.rectBottom = records[ii].low;
                    break;
                }
                case 405: {
                    props.dztype = records[ii].low;
                    break;
                }
                case 406: {
                    props.shadePreset = records[ii].low;
                    break;
                }
                case 407: {
                    if ((records[ii].low > 0) && (records[ii].data != null)) {
                        final int pairCount = Math.min(records[ii].low / 8, Math.max(0, (records[ii].data.length - 3) / 4));
                        props.stopCount = pairCount;
                        final int[] pairs = new int[pairCount * 2];
                        for (int jj = 0; jj < pairCount; jj++) {
                            pairs[jj * 2] = records[ii].data[jj * 4 + 3] + (records[ii].data[jj * 4 + 4] << 16);
                            pairs[jj * 2 + 1] = records[ii].data[jj * 4 + 5] + (records[ii].data[jj * 4 + 6] << 16);
                        }
                        props.colors = pairs;
                        break;
                    }
                    break;
                }
                case 408: {
                    props.originX = records[ii].low;
                    break;
                }
                case 409: {
                    props.originY = records[ii].low;
                    break;
                }
                case 410: {
                    props.shapeOriginX = records[ii].low;
                    break;
                }
                case 411: {
                    props.shapeOriginY = records[ii].low;
                    break;
                }
                case 412: {
                    props.shadeType = records[ii].low;
                    break;
                }
                case 443: {
                    props.shadowX = records[ii].low;
                    break;
                }
                case 444: {
                    props.shadowY = records[ii].low;
                    break;
                }
                case 445: {
                    props.glowSize = records[ii].low;
                    break;
                }
                case 446: {
                    props.softEdge = records[ii].low;
                    break;
                }
                case 447: {
                    // without its use bit 0x100000, fFilled 0x10 keeps its default, filled
                    props.flags = 0 == (records[ii].low & 0x100000) ? records[ii].low | 0x100010 : records[ii].low;
                    break;
                }
                case 959: {
                    props.hidden = (byte)((records[ii].low & 0x2) >> 1);
                    break;
                }
            }
        }
        return 0;
    }

    // Copy line style records into structure.
    public static int readParaProps(final int recordCount, final PackedWord records[], final LineStyle props) {
        final byte[] byteCustomLineStyle = new byte[8];
        props.color = 0;
        props.opacity = -1;
        props.backColor = -1;
        props.colorMod = -1;
        props.fillType = -1;
        props.fillBlip = -1;
        props.fillBlipName = null;
        props.fillBlipFlags = -1;
        props.fillWidth = -1;
        props.fillHeight = -1;
        props.fillDztype = -1;
        props.width = 9525;
        props.miterLimit = -1.0;
        props.style = -1;
        props.dashing = -1;
        props.dashStyle = 0;
        props.startType = -1;
        props.endType = -1;
        props.startWidth = -1;
        props.startLength = -1;
        props.endWidth = -1;
        props.endLength = -1;
        props.join = -1;
        props.cap = -1;
        props.bevelSize = -1;
        props.hintFlags = -1;
        props.styleFlags = -1;
        props.styleIndex = -1;
        props.flags = 46;
        for (int ii = 0; ii < recordCount; ii++) {
            switch (records[ii].type()) {
                case 448: {
                    props.color = records[ii].low;
                    break;
                }
                case 449: {
                    props.opacity = (short)((records[ii].low >> 16) & 0xffff) + (records[ii].low & 0xffff) / 32768.0;
                    break;
                }
                case 450: {
                    props.backColor = records[ii].low;
                    break;
                }
                case 451: {
                    props.colorMod = records[ii].low;
                    break;
                }
                case 452: {
                    props.fillType = records[ii].low;
                    break;
                }
                case 453: {
                    if ((records[ii].lowValue() == 1) && ((records[ii].highValue() == 0))) {
                        props.fillBlip = records[ii].low;
                    }
                    break;
                }
                case 454: {
                    if ((records[ii].lowValue() == 1) && ((records[ii].highValue() == 0))) {
                        byteCustomLineStyle[0] = (byte)(records[ii].low);
                        props.fillBlipName = byteCustomLineStyle;
                    }
                    break;
                }
                case 455: {
                    if ((records[ii].lowValue() == 1) && ((records[ii].highValue() == 0))) {
                        props.fillBlipFlags = records[ii].low;
                    }
                    break;
                }
                case 456: {
                    props.fillWidth = records[ii].low;
                    break;
                }
                case 457: {
                    props.fillHeight = records[ii].low;
                    break;
                }
                case 458: {
                    props.fillDztype = records[ii].low;
                    break;
                }
                case 459: {
                    props.width = records[ii].low;
                    break;
                }
                case 460: {
                    props.miterLimit = (short)((records[ii].low >> 16) & 0xffff) + (records[ii].low & 0xffff) / 32768.0;
                    break;
                }
                case 461: {
                    props.style = records[ii].low;
                    break;
                }
                case 462: {
                    props.dashing = records[ii].low;
                    break;
                }
                case 463: {
                    props.dashStyle = records[ii].low;
                    break;
                }
                case 464: {
                    props.startType = records[ii].low;
                    break;
                }
                case 465: {
                    props.endType = records[ii].low;
                    break;
                }
                case 466: {
                    props.startWidth = records[ii].low;
                    break;
                }
                case 467: {
                    props.startLength = records[ii].low;
                    break;
                }
                case 468: {
                    props.endWidth = records[ii].low;
                    break;
                }
                case 469: {
                    props.endLength = records[ii].low;
                    break;
                }
                case 470: {
                    props.join = records[ii].low;
                    break;
                }
                case 471: {
                    props.cap = records[ii].low;
                    break;
                }
                case 507: {
                    props.bevelSize = records[ii].low;
                    break;
                }
                case 508: {
                    props.hintFlags = records[ii].low;
                    break;
                }
                case 509: {
                    props.styleFlags = records[ii].low;
                    break;
                }
                case 510: {
                    props.styleIndex = records[ii].low;
                    break;
                }
                case 511: {
                    // without its use bit 0x80000, fLine 0x8 keeps its default, drawn
                    props.flags = 0 == (records[ii].low & 0x80000) ? records[ii].low | 0x80008 : records[ii].low;
                    break;
                }
            }
        }
        return 0;
    }

    // Find rotation among the records, with 0.0 as a default value.
    // countRecords: number of records to read.
    // records: subrecords to parse.
    // props: properties.
    public static int readScale(final int countRecords, final PackedWord[] records, final GradientStyle props) {
        props.rotation = 0.0;
        for (int ii = 0; ii < countRecords; ii++) {
            if (records[ii].type() == 4) {
                props.rotation = (short)((records[ii].low >> 16) & 0xffff) + (records[ii].low & 0xffff) / 32768.0;
                break;
            }
        }
        return 0;
    }

    // Copy frame properties into structure.
    // countRecords: number of records to read.
    // records: subrecords to parse.
    // props: properties.
    public static int readFrameProps(final int countRecords, final PackedWord[] records, final Transform2 props) {
        props.scaleA = -1.0;
        props.scaleB = -1.0;
        props.scaleC = -1.0;
        props.scaleD = -1.0;
        props.countA = -1;
        props.bytesA = null;
        props.offsetA = -1;
        props.offsetB = -1;
        props.valueA = -1.0;
        props.valueB = -1.0;
        props.valueC = -1.0;
        props.indexA = -1;
        props.indexB = -1;
        props.indexC = -1;
        props.indexD = -1;
        props.indexE = -1;
        props.bytesB = null;
        props.sizeA = -1;
        props.sizeB = -1;
        props.sizeC = -1;
        props.sizeD = -1;
        props.sizeE = -1;
        for (int ii = 0; ii < countRecords; ii++) {
            switch (records[ii].type()) {
                case 256: {
                    props.scaleA = (records[ii].low >> 16) + (records[ii].low & 0xffff) / 65536.0;
                    break;
                }
                case 257: {
                    props.scaleB = (records[ii].low >> 16) + (records[ii].low & 0xffff) / 65536.0;
                    break;
                }
                case 258: {
                    props.scaleC = (records[ii].low >> 16) + (records[ii].low & 0xffff) / 65536.0;
                    break;
                }
                case 259: {
                    props.scaleD = (records[ii].low >> 16) + (records[ii].low & 0xffff) / 65536.0;
                    break;
                }
                case 260: {
                    props.countA = records[ii].low;
                    break;
                }
                case 262: {
                    props.offsetA = records[ii].low;
                    break;
                }
                case 263: {
                    props.offsetB = records[ii].low;
                    break;
                }
                case 264: {
                    props.valueA = (short)((records[ii].low >> 16) & 0xffff) + (records[ii].low & 0xffff) / 32768.0;
                    break;
                }
                case 265: {
                    props.valueB = (short)((records[ii].low >> 16) & 0xffff) + (records[ii].low & 0xffff) / 32768.0;
                    break;
                }
                case 266: {
                    props.valueC = (short)((records[ii].low >> 16) & 0xffff) + (records[ii].low & 0xffff) / 32768.0;
                    break;
                }
                case 267: {
                    props.indexA = records[ii].low;
                    break;
                }
                case 268: {
                    props.indexB = records[ii].low;
                    break;
                }
                case 269: {
                    props.indexC = records[ii].low;
                    break;
                }
                case 270: {
                    props.indexD = records[ii].low;
                    break;
                }
                case 271: {
                    props.indexE = records[ii].low;
                    break;
                }
                case 273: {
                    props.sizeA = records[ii].low;
                    break;
                }
                case 316: {
                    props.sizeB = records[ii].low;
                    break;
                }
                case 317: {
                    props.sizeC = records[ii].low;
                    break;
                }
                case 318: {
                    props.sizeD = records[ii].low;
                    break;
                }
                case 319: {
                    props.sizeE = records[ii].low;
                    break;
                }
            }
        }
        return 0;
    }

    // Parse out point sequence into structure.
    // points: short array.
    // pointCount: number of shorts in points.
    // seq: sequence definition.
    public static int readPointList(final short[] points, final int pointCount, final Sequence seq) {
        int infoStart = 0;
        int infoCount = 0;
        int infoEnd = 0;
        if (null != points) {
            if (pointCount > 0 && points.length >= 3) {
                infoStart = (short)(points[0] & 0xffff);
                infoCount = (short)(points[1] & 0xffff);
                infoEnd = (short)(points[2] & 0xffff);
                if (infoEnd <= 8 && infoCount >= infoStart) {
                    seq.startA = infoStart;
                    seq.startB = infoEnd;
                    seq.values = new short[points.length];
                    System.arraycopy(points, 3, seq.values, 0, points.length - 3);
                } else {
                    seq.startA = pointCount / 2;
                    seq.startB = 4;
                    seq.values = points;
                }
            }
        }
        return 0;
    }

    // Copy border properties record into structure.
    public static int readBorderProps(final int countRecords, final PackedWord[] records, final BorderProps props) {
        props.lineLeft = -1;
        props.lineTop = -1;
        props.lineRight = -1;
        props.lineBottom = -1;
        props.lineWidth = -1;
        props.leftPoints.startA = 0;
        props.leftPoints.startB = 0;
        props.leftPoints.values = null;
        props.rightPoints.startA = 0;
        props.rightPoints.startB = 0;
        props.rightPoints.values = null;
        props.adjust1 = -1;
        props.adjust2 = -1;
        props.adjust3 = -1;
        props.adjust4 = -1;
        props.adjust5 = -1;
        props.adjust6 = -1;
        props.adjust7 = -1;
        props.adjust8 = -1;
        props.adjust9 = -1;
        props.adjust10 = -1;
        props.handleX = -1;
        props.handleY = -1;
        props.startSize = -1;
        props.endSize = -1;
        props.shadowFlag = -1;
        props.shadowColor = -1;
        props.shadowOffset = -1;
        props.flags = -1;
        for (int ii = 0; ii < countRecords; ii++) {
            switch (records[ii].type()) {
                case 320: {
                    props.lineLeft = records[ii].low;
                    break;
                }
                case 321: {
                    props.lineTop = records[ii].low;
                    break;
                }
                case 322: {
                    props.lineRight = records[ii].low;
                    break;
                }
                case 323: {
                    props.lineBottom = records[ii].low;
                    break;
                }
                case 324: {
                    props.lineWidth = records[ii].low;
                    break;
                }
                case 325: {
                    if (records[ii].low > 0) {
                        readPointList(records[ii].data, records[ii].low, props.leftPoints);
                        break;
                    }
                    break;
                }
                case 326: {
                    if (records[ii].low > 0) {
                        readPointList(records[ii].data, records[ii].low, props.rightPoints);
                        break;
                    }
                    break;
                }
                case 327: {
                    props.adjust1 = records[ii].low;
                    break;
                }
                case 328: {
                    props.adjust2 = records[ii].low;
                    break;
                }
                case 329: {
                    props.adjust3 = records[ii].low;
                    break;
                }
                case 330: {
                    props.adjust4 = records[ii].low;
                    break;
                }
                case 331: {
                    props.adjust5 = records[ii].low;
                    break;
                }
                case 332: {
                    props.adjust6 = records[ii].low;
                    break;
                }
                case 333: {
                    props.adjust7 = records[ii].low;
                    break;
                }
                case 334: {
                    props.adjust8 = records[ii].low;
                    break;
                }
                case 335: {
                    props.adjust9 = records[ii].low;
                    break;
                }
                case 336: {
                    props.adjust10 = records[ii].low;
                    break;
                }
                case 339: {
                    props.handleX = records[ii].low;
                    break;
                }
                case 340: {
                    props.handleY = records[ii].low;
                    break;
                }
                case 378: {
                    props.startSize = records[ii].low;
                    break;
                }
                case 379: {
                    props.endSize = records[ii].low;
                    break;
                }
                case 380: {
                    props.shadowFlag = records[ii].low;
                    break;
                }
                case 381: {
                    props.shadowColor = records[ii].low;
                    break;
                }
                case 382: {
                    props.shadowOffset = records[ii].low;
                    break;
                }
                case 383: {
                    props.flags = records[ii].low;
                    break;
                }
            }
        }
        return 0;
    }

    // Assemble doc properties into structure.
    public static int readPageGeometry(final int countRecords, final PackedWord[] records, final PageGeometry props) {
        props.orientation = -1;
        props.leftMargin = 58;
        props.topMargin = 29;
        props.rightMargin = 58;
        props.bottomMargin = 29;
        props.paperSize = -1;
        props.gutter = 0;
        props.headerOffset = 0;
        props.footerOffset = 0;
        props.columns = 0;
        props.firstPage = -1;
        props.printScale = 0;
        props.scaleFactor = 1;
        props.fitWidth = 0;
        props.fitHeight = 0;
        props.gridPitch = 0;
        props.gridOrigin = 0;
        for (int ii = 0; ii < countRecords; ii++) {
            switch (records[ii].type()) {
                case 128: {
                    props.orientation = records[ii].low;
                    break;
                }
                case 129: {
                    props.leftMargin = records[ii].low * 576 / 914400;
                    break;
                }
                case 130: {
                    props.topMargin = records[ii].low * 576 / 914400;
                    break;
                }
                case 131: {
                    props.rightMargin = records[ii].low * 576 / 914400;
                    break;
                }
                case 132: {
                    props.bottomMargin = records[ii].low * 576 / 914400;
                    break;
                }
                case 133: {
                    props.paperSize = records[ii].low;
                    break;
                }
                case 134: {
                    props.gutter = records[ii].low;
                    break;
                }
                case 135: {
                    props.headerOffset = records[ii].low;
                    break;
                }
                case 136: {
                    props.footerOffset = records[ii].low;
                    break;
                }
                case 137: {
                    props.columns = records[ii].low;
                    break;
                }
                case 138: {
                    props.firstPage = records[ii].low;
                    break;
                }
                case 139: {
                    props.printScale = records[ii].low;
                    break;
                }
                case 187: {
                    props.scaleFactor = records[ii].low;
                    break;
                }
                case 188: {
                    props.fitWidth = records[ii].low;
                    break;
                }
                case 189: {
                    props.fitHeight = records[ii].low;
                    break;
                }
                case 190: {
                    props.gridPitch = records[ii].low;
                    break;
                }
                case 191: {
                    props.gridOrigin = records[ii].low;
                    break;
                }
            }
        }
        return 0;
    }

    // Copy image properties record into structure.
    public static int readImageProps(final int countRecords, final PackedWord[] records, final ImageProps props) {
        props.chars = null;
        props.rtf = null;
        props.align = -1;
        props.halfPointSize = -1;
        props.size = -1.0;
        props.spacing = -1.0;
        props.fontName = null;
        props.cropLeft = -1;
        props.cropTop = -1;
        props.cropRight = -1;
        props.cropBottom = -1;
        props.brightness = -1;
        props.contrast = -1;
        props.gamma = -1;
        props.redShift = -1;
        props.greenShift = -1;
        props.blueShift = -1;
        props.alphaMode = -1;
        props.transparentColor = -1;
        props.tileWidth = -1;
        props.tileHeight = -1;
        props.dpiX = -1;
        props.dpiY = -1;
        for (int ii = 0; ii < countRecords; ii++) {
            switch (records[ii].type()) {
                case 192: {
                    if (null != records[ii].data && records[ii].low > 0) {
                        props.chars = SnbdUtil.shortToChar(records[ii].data);
                        props.byteLength = records[ii].low;
                        break;
                    }
                    break;
                }
                case 193: {
                    if (null != records[ii].data && records[ii].low > 0) {
                        props.rtf = SnbdUtil.shortToByte(records[ii].data);
                        props.rtfLength = records[ii].low;
                        break;
                    }
                    break;
                }
                case 194: {
                    props.align = records[ii].low;
                    break;
                }
                case 195: {
                    props.size = (records[ii].low >> 16) + (records[ii].low & 0xffff) / 65536.0F;
                    props.halfPointSize = (int) (props.size * 2);
                    break;
                }
                case 196: {
                    props.spacing = (records[ii].low >> 16) + (records[ii].low & 0xffff) / 65536.0F;
                    break;
                }
                case 197: {
                    if (null != records[ii].data && records[ii].low > 0) {
                        props.fontName = new byte[records[ii].low];
                        props.fontName = SnbdUtil.shortToByte(records[ii].data);
                        props.fontNameLength = records[ii].low;
                        break;
                    }
                    break;
                }
                case 240: {
                    props.cropLeft = records[ii].low;
                    break;
                }
                case 241: {
                    props.cropTop = records[ii].low;
                    break;
                }
                case 242: {
                    props.cropRight = records[ii].low;
                    break;
                }
                case 243: {
                    props.cropBottom = records[ii].low;
                    break;
                }
                case 244: {
                    props.brightness = records[ii].low;
                    break;
                }
                case 245: {
                    props.contrast = records[ii].low;
                    break;
                }
                case 246: {
                    props.gamma = records[ii].low;
                    break;
                }
                case 247: {
                    props.redShift = records[ii].low;
                    break;
                }
                case 248: {
                    props.greenShift = records[ii].low;
                    break;
                }
                case 249: {
                    props.blueShift = records[ii].low;
                    break;
                }
                case 250: {
                    props.alphaMode = records[ii].low;
                    break;
                }
                case 251: {
                    props.transparentColor = records[ii].low;
                    break;
                }
                case 252: {
                    props.tileWidth = records[ii].low;
                    break;
                }
                case 253: {
                    props.tileHeight = records[ii].low;
                    break;
                }
                case 254: {
                    props.dpiX = records[ii].low;
                    break;
                }
                case 255: {
                    props.dpiY = records[ii].low;
                    break;
                }
            }
        }
        return 0;
    }
  /**
   * Every frame field is reset to -1 first, so a property with no record stays -1. A later record
   * of the same type overwrites an earlier one, and unknown types are skipped. Only recs[0..n-1]
   * are read, so n must not exceed recs.length. Always returns 0.
   */
  public static int applyFrameRecords(int n, PackedWord[] recs, ShapeFrame frame) {
    frame.angle = -1.0;
    frame.scale = -1.0;
    frame.mode = -1;
    frame.style = -1;
    frame.width = -1;
    frame.height = -1;
    frame.offsetX = -1;
    frame.offsetY = -1;
    frame.zOrder = -1;
    frame.lineWidth = -1;
    frame.lineStyle = -1;
    frame.dashStyle = -1;
    frame.flags = -1;

    for (int i = 0; i < n; i++) {
      switch (recs[i].type()) {
        // signed high word plus low word in 1/65536 steps
        case 0x0280: frame.angle = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 65536.0; break;
        case 0x0281: frame.scale = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 65536.0; break;
        case 0x0282: frame.mode = recs[i].low; break;
        case 0x0283: frame.style = recs[i].low; break;
        // EMU (914400 per inch) to 576-per-inch units
        case 0x0284: frame.width = (int) ((long) recs[i].low * 576 / 914400); break;
        case 0x0285: frame.height = (int) ((long) recs[i].low * 576 / 914400); break;
        case 0x0286: frame.offsetX = recs[i].low; break;
        case 0x0287: frame.offsetY = recs[i].low; break;
        case 0x0288: frame.zOrder = recs[i].low; break;

        case 0x02bc: frame.lineWidth = recs[i].low; break;
        case 0x02bd: frame.lineStyle = recs[i].low; break;
        case 0x02be: frame.dashStyle = recs[i].low; break;
        case 0x02bf: frame.flags = recs[i].low; break;
        default: break;
      }
    }
    return 0;
  }

  /**
   * As with frames, every field starts at -1 so a missing record stays -1, and the last record of
   * a type wins. n must not exceed recs.length. Always returns 0.
   */
  public static int applyTextRecords(int n, PackedWord[] recs, TextBoxProps txt) {
    txt.leftInset = -1.0;
    txt.topInset = -1.0;
    txt.wrapMode = -1;
    txt.anchor = -1;
    txt.autoFit = -1;

    txt.rightInset = -1.0;
    txt.bottomInset = -1.0;
    txt.spacing = -1.0;
    txt.lineSpacing = -1.0;
    txt.columns = -1;
    txt.columnGap = -1.0;
    txt.orientation = -1;

    txt.alignment = -1;
    txt.indent = -1;
    txt.marginTop = -1;
    txt.marginBottom = -1;
    txt.tabStop = -1.0;
    txt.bulletType = -1;
    txt.bulletFont = -1;
    txt.bulletSize = -1;
    txt.bulletColor = -1;
    txt.numbering = -1;
    txt.startNumber = -1;
    txt.direction = -1;

    txt.kerning = -1;
    txt.baseline = -1;
    txt.fontSize = -1;
    txt.underline = -1;
    txt.strike = -1;
    txt.caps = -1;
    txt.smallCaps = -1;
    txt.hidden = -1;

    for (int i = 0; i < n; i++) {
      switch (recs[i].type()) {
        // signed high word plus low word in 1/65536 steps
        case 0x02c0: txt.leftInset = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 65536.0; break;
        case 0x02c1: txt.topInset = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 65536.0; break;
        case 0x02c2: txt.wrapMode = recs[i].low; break;
        case 0x02c3: txt.anchor = recs[i].low; break;
        case 0x02c4: txt.autoFit = recs[i].low; break;

        case 0x02c5: txt.rightInset = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 65536.0; break;
        case 0x02c6: txt.bottomInset = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 65536.0; break;
        case 0x02c7: txt.spacing = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 65536.0; break;
        // EMU (914400 per inch) to 576-per-inch units
        case 0x02c8: txt.lineSpacing = recs[i].low * 576.0 / 914400.0; break;
        case 0x02c9: txt.columns = recs[i].low; break;
        case 0x02ca: txt.columnGap = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 65536.0; break;
        case 0x02cb: txt.orientation = recs[i].low; break;

        case 0x02cc: txt.alignment = recs[i].low; break;
        case 0x02cd: txt.indent = recs[i].low; break;
        case 0x02ce: txt.marginTop = recs[i].low; break;
        case 0x02cf: txt.marginBottom = recs[i].low; break;
        case 0x02d0: txt.tabStop = (short) (recs[i].low >> 16 & 0xffff) + (recs[i].low & 0xffff) / 65536.0; break;
        case 0x02d1: txt.bulletType = recs[i].low; break;
        case 0x02d2: txt.bulletFont = recs[i].low; break;
        case 0x02d3: txt.bulletSize = recs[i].low; break;
        case 0x02d4: txt.bulletColor = recs[i].low; break;
        case 0x02d5: txt.numbering = recs[i].low; break;
        case 0x02d6: txt.startNumber = recs[i].low; break;
        case 0x02d7: txt.direction = recs[i].low; break;

        case 0x02d8: txt.kerning = recs[i].low; break;
        case 0x02d9: txt.baseline = recs[i].low; break;
        case 0x02da: txt.fontSize = recs[i].low; break;
        case 0x02fb: txt.underline = recs[i].low; break;
        case 0x02fc: txt.strike = recs[i].low; break;
        case 0x02fd: txt.caps = recs[i].low; break;
        case 0x02fe: txt.smallCaps = recs[i].low; break;
        case 0x02ff: txt.hidden = recs[i].low; break;
        default: break;
      }
    }
    return 0;
  }

  /**
   * The top byte selects how rgb[0] is read. 0x00 and 0x02 keep the low 24 bits. 0x04 and 0x08
   * look up the palette by the low byte, so the palette needs an entry for every index up to 255
   * that can occur. 0x10 leaves the value untouched, flag byte included. Any other tag becomes
   * white, 0xffffff.
   */
  public static int resolveColorIndex(int[] rgb, int[] palette) {
    int col = rgb[0];
    switch ((col >> 24) & 0xff) {
      case 0x00: col &= 0xffffff; break;
      case 0x08: col = palette[(col & 0xff)] & 0xffffff; break;
      case 0x04: col = palette[(col & 0xff)] & 0xffffff; break;
      case 0x02: col &= 0xffffff; break;
      case 0x10: break;
      default:
        col = 0xffffff;
        break;
    }
    rgb[0] = col;
    return 0;
  }

  /**
   * A tint applies only when bits 4-7 of the low byte are all set. Then byte 2 is the amount, byte
   * 1 is the mode, and the colour is replaced by fill.rgb. Otherwise both tint values stay 0, so
   * no mode matches and the colour passes through unchanged.
   */
  public static int applyColorTint(int[] rgb, ColorFill fill) {
    int col = rgb[0];
    int tintA = 0;
    int tintB = 0;
    switch (col & 0xf0) {
      case 0xf0:
        tintA = col >> 16 & 0xff;
        tintB = col >> 8 & 0xff;
        col = fill.color;
        break;
      default:
        break;
    }
    int b = col & 0xff;
    int g = col >> 8 & 0xff;
    int red = col >> 16 & 0xff;
    switch (tintB) {
      // Darkens each channel by tintA/255. For example, 200 with tintA 128 gives 100.
      case 0x01:
        b = b * tintA / 255 & 0xff;
        g = g * tintA / 255 << 8 & 0xff00;
        red = red * tintA / 255 << 16 & 0xff0000;
        col = b + g + red;
        break;
      // Lightens toward 255 by (255-tintA)/255. For example, 200 with tintA 128 gives 200 +
      // 55*127/255 = 227.
      case 0x02:
        b = (b + (255 - b) * (255 - tintA) / 255) & 0xff;
        g = (g + (255 - g) * (255 - tintA) / 255) << 8 & 0xff00;
        red = (red + (255 - red) * (255 - tintA) / 255) << 16 & 0xff0000;
        col = b + g + red;
        break;
      default:
        break;
    }
    rgb[0] = col;
    return 0;
  }

  /**
   * Example: 1440 twips at dpi 1440 gives 72.0. dpi must be nonzero.
   */
  static double toPoints(int twips, int dpi) {
    return (double)twips * 72.0 / (double)dpi;
  }

   /**
    * Draws the fill picture (the blip the document reader put on the fill) scaled into the
    * rectangle, whose width and height hold the right and bottom edges. Draws nothing when the
    * reader found no picture or its data is no image format ImageIO reads.
    */
   static int drawPictureFill(Graphics2D graphics, Rectangle bounds, ColorFill fill, SNBD_EXTSTREAM stream, boolean export) {
      if (fill.picture == null) {
         return 0;
      }
      int width = bounds.width - bounds.x;
      int height = bounds.height - bounds.y;
      java.awt.image.BufferedImage image;
      try {
         image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(fill.picture));
      } catch (java.io.IOException e) {
         image = null;
      }
      if (image == null) {
         return 0;
      }
      if (export) {
         docext.snbd_add_image(stream, fill.picture, fill.picture.length, image.getWidth(), image.getHeight(),
               image.getColorModel().getPixelSize(), docext.SNBDDOC_IMAGE, 0);
         return docext.snbd_draw_bitmap(stream, (float) toPoints(bounds.x, stream.getXdpi()), (float) toPoints(bounds.y, stream.getYdpi()),
               (float) toPoints(width, stream.getXdpi()), (float) toPoints(height, stream.getYdpi()));
      }
      graphics.drawImage(image, bounds.x, bounds.y, width, height, null);
      return 0;
   }

   /**
    * Draws one shape, either onto the graphics or, when exporting, into the stream.
    * The rectangles used here keep the right and bottom edges in width and height.
    * Adjust values are scaled from a 0..21600 shape coordinate space.
    */
   public static int renderShape(Graphics2D graphics, Rectangle bounds, int shapeType, Bundle shape, SNBD_EXTSTREAM stream, boolean export) {
      int result = 0;
      int status = 0;
      Rectangle rect = new Rectangle();
      Rectangle arcSize = new Rectangle();
      float scaleX = 0.0F;
      float scaleY = 0.0F;
      int curveMode = -1;
      int hasLine = 0;
      int offset = 0;
      int curveStart = 0;
      int curveEnd = 0;
      double ratio = 0.0;
      // A hidden shape (flag 0x2 of record 0x3BF) ends rendering at once with a 0 result, before
      // any line, fill or export setup is done.
      if (1 == shape.fill.hidden) {
         return 0;
      }
      // The fill type is the 0xf0 nibble of the fill flags; it is cleared when bit 0x100000 is set
      // but bit 0x10 is not, so a flagged but unfilled shape counts as having no fill.
      int fillType = shape.fill.flags & 0xf0;
      if ((shape.fill.flags & 0x100010) == 1048576) {
         fillType = 0;
      }
      // A line flag word equal to exactly 46 always counts as having a line; otherwise, when bit
      // 0x80000 is set, bit 8 decides, and hasLine then holds 8 rather than 1, so only its zero or
      // non-zero value matters.
      if (46 == shape.line.flags) {
         hasLine = 1;
      } else if (0 != (shape.line.flags & 0x80000)) {
         hasLine = shape.line.flags & 8;
      }
      // An export stream with no resolution yet is given 200 dpi on both axes, because every
      // export coordinate is turned into points with getXdpi and a zero or negative value would
      // break that conversion.
      if (export && stream.getXdpi() <= 0) {
         stream.setXdpi(200);
         stream.setYdpi(200);
      }
      switch (shapeType) {
         case 0: {
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int fillColor = shape.fill.color;
            if (shape.fill.flags != -1) {
               if ((shape.fill.flags & 0x100010) != 1048592) {
                  int filled = 0;
               } else {
                  int filled = 1;
               }
            } else {
               int filled = 0;
            }
            int lineFill = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               lineFill = 0;
            }
            result = drawPolyline(graphics, bounds, shape.geometry.leftPoints.startA, shape.geometry.leftPoints.values, shape.geometry.rightPoints.startA, shape.geometry.rightPoints.values, fillColor, lineFill, shape.line, shape.geometry.leftPoints.startB, shape.flipH, shape.flipV,
                  (int) shape.transform.rotation, stream, export);
            break;
         }
         case 1: {
            if (0 < shape.fill.pictureIndex) {
               result = drawPictureFill(graphics, bounds, shape.fill, stream, export);
               int lineColor = shape.line.color;
               break;
            }
            int fillColor = shape.fill.color;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            // An unfilled rectangle takes its fill colour from the graphics' current colour,
            // packed as red << 16 | green << 8 | blue, so that a missing line can fall back to it.
            if (filled == 0) {
               Color color = graphics.getColor();
               fillColor = (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            int effect = 0;
            if (null != shape.effects) {
               // A cube is drawn instead of a rectangle only when both bits of 0x80008 are set in
               // the effect flags.
               if ((shape.effects.flags & 0x80008) == 524296 && shape.effects != null && shape.effects.flags != -1) {
                  rect.x = bounds.x;
                  rect.y = bounds.y;
                  rect.width = bounds.width;
                  rect.height = bounds.height;
                  int depth;
                  // The bevel depth is a quarter of the shorter side; width and height here hold
                  // the right and bottom edges, so side lengths are width - x and height - y. For
                  // example, bounds 10,20 to 110,60 give sides 100 and 40, so the depth is 40 / 4
                  // = 10.
                  if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                     depth = (rect.width - rect.x) / 4;
                  } else {
                     depth = (rect.height - rect.y) / 4;
                  }
                  drawCube(graphics, rect, depth, fillColor, lineColor, lineStyle, lineWeight, stream, export);
                  break;
               }
               if (!export) {
                  if (filled != 0) {
                     result = fillFrame(graphics, bounds, fillColor, lineColor, lineStyle, lineWeight);
                     break;
                  }
                  if (hasLine != 0) {
                     result = drawFrame(graphics, bounds, lineColor, lineStyle, lineWeight);
                  }
                  break;
               }
               // The colour is stored with red in the low byte; it is split into channels and
               // repacked red-high before export. For example, 0x0000FF gives red 255, green 0 and
               // blue 0, which is written as 0xFF0000.
               if (filled != 0) {
                  int red = fillColor & 0xff;
                  int green = fillColor >> 8 & 0xff;
                  int blue = fillColor >> 16 & 0xff;
                  docext.snbd_add_color(stream, red, green, blue);
                  docext.snbd_add_fillcolor(stream, (red << 16) + (green << 8) + blue);
                  // Export calls take x, y, width and height, so the right and bottom edges are
                  // turned back into lengths before conversion to points.
                  result = docext.snbd_fill_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                        (float) toPoints(bounds.y, stream.getXdpi()),
                        (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                        (float) toPoints(bounds.height - bounds.y, stream.getXdpi()));
               }
               if (hasLine != 0) {
                  docext.snbd_add_linecolor(stream, lineColor);
                  result = docext.snbd_add_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                        (float) toPoints(bounds.y, stream.getXdpi()),
                        (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                        (float) toPoints(bounds.height - bounds.y, stream.getXdpi()));
               }
               break;
            }
            if (!export) {
               if (filled != 0) {
                  result = fillFrame(graphics, bounds, fillColor, lineColor, lineStyle, lineWeight);
                  break;
               }
               if (hasLine != 0) {
                  result = drawFrame(graphics, bounds, lineColor, lineStyle, lineWeight);
               }
               break;
            }
            // This is the same export path as above, used when the shape has no effects record.
            if (filled != 0) {
               int red = fillColor & 0xff;
               int green = fillColor >> 8 & 0xff;
               int blue = fillColor >> 16 & 0xff;
               docext.snbd_add_color(stream, red, green, blue);
               docext.snbd_add_fillcolor(stream, (red << 16) + (green << 8) + blue);
               result = docext.snbd_fill_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.y, stream.getXdpi()),
                     (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.height - bounds.y, stream.getXdpi()));
            }
            if (hasLine != 0) {
               docext.snbd_add_linecolor(stream, lineColor);
               result = docext.snbd_add_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.y, stream.getXdpi()),
                     (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.height - bounds.y, stream.getXdpi()));
            }
            break;
         }
         case 2: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillBits = shape.fill.flags & 0xf0;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int radius;
            // An adjust value scales the shorter side out of 21600. For example, adjust 3600 on a
            // shorter side of 120 gives a radius of 3600 * 120 / 21600 = 20. Without an adjust
            // value the radius is a sixth of the shorter side.
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  radius = adjust * (rect.width - rect.x) / 21600;
               } else {
                  radius = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               radius = (rect.width - rect.x) / 6;
            } else {
               radius = (rect.height - rect.y) / 6;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            if (!export) {
               result = drawRoundRectangle(graphics, rect, radius, fillColor, lineColor, lineStyle, lineWeight, filled);
               break;
            }
            // On export the rounded rectangle is written only when there is a line, so a fill-only
            // rounded rectangle adds nothing to the stream.
            if (hasLine != 0) {
               result = docext.snbd_add_roundrectangle(stream, (float) toPoints(rect.x, stream.getXdpi()),
                     (float) toPoints(rect.y, stream.getXdpi()),
                     (float) toPoints(rect.width - rect.x, stream.getXdpi()),
                     (float) toPoints(rect.height - rect.y, stream.getXdpi()),
                     (float) toPoints(radius, stream.getXdpi()), fillColor, lineColor, lineStyle, lineWeight, filled);
            }
            break;
         }
         case 3: {
            // The left and right edges are put in order so the ellipse never starts at the larger
            // x; the top and bottom edges are not reordered.
            if (bounds.x > bounds.width) {
               rect.x = bounds.width;
               rect.width = bounds.x;
            } else {
               rect.x = bounds.x;
               rect.width = bounds.width;
            }
            rect.y = bounds.y;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            double opacity = shape.fill.opacity;
            int fillBits = shape.fill.flags & 0xf0;
            if (!export) {
               // On screen, only a shape with a fill type and opacity above 0.99 is filled
               // solidly; any other shape goes to the opacity-aware drawEllipse.
               if (fillBits != 0 && opacity > 0.99) {
                  result = fillEllipse(graphics, rect, fillColor, lineColor, lineStyle, lineWeight);
                  break;
               }
               result = drawEllipse(graphics, rect, fillColor, lineColor, opacity, lineStyle, lineWeight);
               break;
            }
            // Unlike the other exports, the ellipse passes the right and bottom edges converted
            // directly rather than as lengths.
            result = docext.snbd_add_ellipse(stream, (float) toPoints(rect.x, stream.getXdpi()),
                  (float) toPoints(rect.y, stream.getXdpi()),
                  (float) toPoints(rect.width, stream.getXdpi()),
                  (float) toPoints(rect.height, stream.getXdpi()), fillColor, lineColor, lineStyle, lineWeight, fillBits);
            break;
         }
         case 4:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawDiamond(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.width, stream, export);
            break;
         case 5: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillBits = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               fillBits = 0;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int apex;
            // The triangle apex is scaled against the longer side, unlike the rounded rectangle,
            // which uses the shorter side. With no adjust value the apex sits at half of the
            // longer side.
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  apex = adjust * (rect.width - rect.x) / 21600;
               } else {
                  apex = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               apex = (rect.width - rect.x) / 2;
            } else {
               apex = (rect.height - rect.y) / 2;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawTriangle(graphics, rect, apex, fillColor, lineColor, lineStyle, lineWeight, fillBits, stream, export);
            break;
         }
         case 6: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillBits = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               fillBits = 0;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            // An apex offset of 0 places the tip over the left edge, which gives the right-angled
            // triangle.
            result = drawTriangle(graphics, rect, 0, fillColor, lineColor, lineStyle, lineWeight, fillBits, stream, export);
            break;
         }
         case 7: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int slant;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  slant = adjust * (rect.width - rect.x) / 21600;
               } else {
                  slant = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               slant = (rect.width - rect.x) / 2;
            } else {
               slant = (rect.height - rect.y) / 2;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            // The slant is halved here, whether it came from the adjust value or from the default
            // of half the longer side.
            result = drawParallelogram(graphics, rect, slant / 2, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 8: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillBits = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               fillBits = 0;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int inset;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  inset = adjust * (rect.width - rect.x) / 21600;
               } else {
                  inset = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               inset = (rect.width - rect.x) / 4;
            } else {
               inset = (rect.height - rect.y) / 4;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawTrapezoid(graphics, rect, inset, fillColor, lineColor, lineStyle, lineWeight, fillBits, stream, export);
            break;
         }
         case 9: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int inset;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  inset = adjust * (rect.width - rect.x) / 21600;
               } else {
                  inset = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               inset = (rect.width - rect.x) / 4;
            } else {
               inset = (rect.height - rect.y) / 4;
            }
            // The hexagon and octagon are drawn without the hasLine fallback, so the line colour
            // is used even when the shape has no line.
            result = drawHexagon(graphics, rect, inset, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 10: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int corner;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  corner = adjust * (rect.width - rect.x) / 21600;
               } else {
                  corner = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               // The default octagon corner is side / (2 + sqrt 2), which gives eight equal edges
               // on a square. For example, a side of 100 gives 100 / 3.414 = 29.
               corner = (int) ((float) (rect.width - rect.x) / (2.0 + Math.sqrt(2.0)));
            } else {
               corner = (int) ((float) (rect.height - rect.y) / (2.0 + Math.sqrt(2.0)));
            }
            result = drawOctagon(graphics, rect, corner, fillColor, lineColor, lineStyle, lineWeight, stream, export);
            break;
         }
         case 11: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int inset;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  inset = adjust * (rect.width - rect.x) / 21600;
               } else {
                  inset = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               inset = (rect.width - rect.x) / 4;
            } else {
               inset = (rect.height - rect.y) / 4;
            }
            result = drawPlus(graphics, rect, inset, fillColor, lineColor, lineStyle, lineWeight, stream, export);
            break;
         }
         case 12: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawStar(graphics, rect, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 13: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            float rotation = (float) shape.transform.rotation;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            int headStart;
            int shaftInset;
            // At 90 and 270 degrees the arrow lies vertically, so the head position scales with
            // the height and the shaft inset scales with the width.
            if ((int) rotation != 90 && (int) rotation != 270) {
               if (adjust != -1) {
                  headStart = adjust * (rect.width - rect.x) / 21600;
               } else {
                  headStart = (rect.width - rect.x) * 3 / 4;
               }
               if (adjust2 != -1) {
                  shaftInset = adjust2 * (rect.height - rect.y) / 21600;
               } else {
                  shaftInset = (rect.height - rect.y) / 4;
               }
            } else {
               if (adjust != -1) {
                  headStart = adjust * (rect.height - rect.y) / 21600;
               } else {
                  headStart = (rect.height - rect.y) / 4;
               }
               if (adjust2 != -1) {
                  shaftInset = adjust2 * (rect.width - rect.x) / 21600;
               } else {
                  shaftInset = (rect.width - rect.x) / 4;
               }
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            // Rotation picks a dedicated routine instead of rotating the geometry. The down and
            // left arrows take the head measured from the opposite end, which is the side length
            // minus headStart.
            if ((int) rotation == 90) {
               result = drawDownArrow(graphics, rect, rect.height - rect.y - headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream,
                     export);
               break;
            }
            if ((int) rotation == 270) {
               result = drawUpArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
               break;
            }
            if ((int) rotation == 180) {
               result = drawLeftArrow(graphics, rect, rect.width - rect.x - headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
               break;
            }
            result = drawRightArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 16: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  depth = adjust * (rect.width - rect.x) / 21600;
               } else {
                  depth = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               depth = (rect.width - rect.x) / 6;
            } else {
               depth = (rect.height - rect.y) / 6;
            }
            result = drawCube(graphics, rect, depth, fillColor, lineColor, lineStyle, lineWeight, stream, export);
            break;
         }
         case 18: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 8, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 19: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            // angles are stored as 16.16 fixed point values
            float startAngle;
            if (adjust != -1) {
               startAngle = (short) (adjust >> 16 & 0xffff) + (adjust & 0xffff) / 65535.0F;
            } else {
               startAngle = -90.0F;
            }
            float endAngle;
            if (adjust2 != -1) {
               endAngle = (short) (adjust2 >> 16 & 0xffff) + (adjust2 & 0xffff) / 65535.0F;
            } else {
               endAngle = 0.0F;
            }
            arcSize.x = -1;
            arcSize.y = -1;
            arcSize.width = -1;
            arcSize.height = -1;
            arcSize.width = shape.geometry.handleX;
            arcSize.height = shape.geometry.handleY;
            // A handle value of -1 means none was given and is left as -1; any other value is
            // scaled from 21600 into pixel units.
            if (arcSize.width != -1) {
               arcSize.width = arcSize.width * (rect.width - rect.x) / 21600;
            }
            if (arcSize.height != -1) {
               arcSize.height = arcSize.height * (rect.height - rect.y) / 21600;
            }
            result = drawArc(graphics, rect, arcSize, startAngle, endAngle, lineColor, lineStyle, lineWeight, stream, export);
            break;
         }
         case 20: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            if (rotation < 0.0F) {
               rotation += 360.0F;
            }
            // Near-vertical rotations, within 45 of 90 or 270 degrees, swap the top and bottom
            // edges and turn the rectangle a quarter first, and then the full rotation is applied
            // as well.
            if (rotation >= 45.0F && rotation < 135.0F || rotation >= 225.0F && rotation < 315.0F) {
               int y = rect.y;
               rect.y = rect.height;
               rect.height = y;
               rotateRectangle(rect, rect, 90);
            }
            if (Math.abs(rotation) > 0.01) {
               rotateRectangle(rect, rect, (int) rotation);
            }
            // Flips are applied after rotation by swapping the paired edges, so the line is drawn
            // in the opposite direction.
            if (shape.flipH != 0) {
               int x = rect.x;
               rect.x = rect.width;
               rect.width = x;
            }
            if (shape.flipV != 0) {
               int y = rect.y;
               rect.y = rect.height;
               rect.height = y;
            }
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            result = drawLine(graphics, rect, shape.line, stream, export);
            break;
         }
         case 21: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int corner;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  corner = adjust * (rect.width - rect.x) / 21600;
               } else {
                  corner = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               corner = (rect.width - rect.x) / 6;
            } else {
               corner = (rect.height - rect.y) / 6;
            }
            result = drawPlaque(graphics, rect, corner, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 22: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int capHeight;
            if (adjust != -1) {
               capHeight = adjust * (rect.height - rect.y) / 21600;
            } else {
               capHeight = (rect.height - rect.y) / 6;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawCan(graphics, rect, capHeight, fillColor, lineColor, lineStyle, lineWeight, fillType);
            break;
         }
         case 23: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int ringWidth;
            if (adjust != -1) {
               ringWidth = adjust * (rect.width - rect.x) / 21600;
            } else {
               ringWidth = (rect.height - rect.y) / 4;
            }
            result = drawDonut(graphics, rect, ringWidth, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 32: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            if (Math.abs(rotation) > 0.01) {
               rotateRectangle(rect, rect, (int) rotation);
            }
            result = drawLine(graphics, rect, shape.line, stream, export);
            break;
         }
         case 33: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int connectorFlags = 0;
            int arrowMode;
            // Arrow mode 3 means arrows on both ends, 2 means an end arrow only, and 1 covers a
            // start arrow only or no arrows at all.
            if (shape.line.startType > 0 && shape.line.endType > 0) {
               arrowMode = 3;
            } else if (shape.line.endType > 0) {
               arrowMode = 2;
            } else {
               arrowMode = 1;
            }
            int adjust = shape.geometry.adjust1;
            int bend;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  bend = adjust * (rect.width - rect.x) / 21600;
               } else {
                  bend = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               bend = (rect.width - rect.x) / 2;
            } else {
               bend = (rect.height - rect.y) / 2;
            }
            result = drawBentConnector(graphics, rect, bend, lineColor, lineStyle, lineWeight, arrowMode, (int) rotation);
            break;
         }
         case 34: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            // Only exact right-angle rotations are handled, by swapping edges. At 90 degrees the
            // left and right edges are swapped and at 270 the top and bottom, so other angles draw
            // unrotated.
            switch ((int) rotation) {
               case 90: {
                  int x = rect.x;
                  rect.x = rect.width;
                  rect.width = x;
                  break;
               }
               case 180: {
                  int x = rect.x;
                  int y = rect.y;
                  rect.x = rect.width;
                  rect.y = rect.height;
                  rect.width = x;
                  rect.height = y;
                  break;
               }
               case 270: {
                  int y = rect.y;
                  rect.y = rect.height;
                  rect.height = y;
                  break;
               }
               default:
                  break;
            }
            int connectorFlags = 0;
            // The start-arrow value is scoped to this block and never reaches the call; the mode
            // depends only on the end arrow, where 3 means an end arrow and 4 means none.
            if (shape.line.startType > 0) {
               int arrowMode = 1;
            }
            int arrowMode;
            if (shape.line.endType > 0) {
               arrowMode = 3;
            } else {
               arrowMode = 4;
            }
            int adjust = shape.geometry.adjust1;
            int bend;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  bend = adjust * (rect.width - rect.x) / 21600;
               } else {
                  bend = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               bend = (rect.width - rect.x) / 2;
            } else {
               bend = (rect.height - rect.y) / 2;
            }
            result = drawElbowConnector(graphics, rect, bend, lineColor, lineStyle, lineWeight, arrowMode);
            break;
         }
         case 35: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            switch ((int) rotation) {
               case 90: {
                  int x = rect.x;
                  rect.x = rect.width;
                  rect.width = x;
                  break;
               }
               case 180: {
                  int x = rect.x;
                  int y = rect.y;
                  rect.x = rect.width;
                  rect.y = rect.height;
                  rect.width = x;
                  rect.height = y;
                  break;
               }
               case 270: {
                  int y = rect.y;
                  rect.y = rect.height;
                  rect.height = y;
                  break;
               }
               default:
                  break;
            }
            int connectorFlags = 0;
            if (shape.line.startType > 0) {
               int arrowMode = 1;
            }
            int arrowMode;
            if (shape.line.endType > 0) {
               arrowMode = 3;
            } else {
               arrowMode = 4;
            }
            int adjust = shape.geometry.adjust1;
            int bend;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  bend = adjust * (rect.width - rect.x) / 21600;
               } else {
                  bend = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               bend = (rect.width - rect.x) / 2;
            } else {
               bend = (rect.height - rect.y) / 2;
            }
            result = drawElbowConnector(graphics, rect, bend, lineColor, lineStyle, lineWeight, arrowMode);
            break;
         }
         case 36: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            switch ((int) rotation) {
               case 90: {
                  int x = rect.x;
                  rect.x = rect.width;
                  rect.width = x;
                  break;
               }
               case 180: {
                  int x = rect.x;
                  int y = rect.y;
                  rect.x = rect.width;
                  rect.y = rect.height;
                  rect.width = x;
                  rect.height = y;
                  break;
               }
               case 270: {
                  int y = rect.y;
                  rect.y = rect.height;
                  rect.height = y;
                  break;
               }
               default:
                  break;
            }
            int connectorFlags = 0;
            if (shape.line.startType > 0) {
               int arrowMode = 1;
            }
            int arrowMode;
            if (shape.line.endType > 0) {
               arrowMode = 3;
            } else {
               arrowMode = 4;
            }
            int adjust = shape.geometry.adjust1;
            int bend;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  bend = adjust * (rect.width - rect.x) / 21600;
               } else {
                  bend = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               bend = (rect.width - rect.x) / 2;
            } else {
               bend = (rect.height - rect.y) / 2;
            }
            result = drawElbowConnector(graphics, rect, bend, lineColor, lineStyle, lineWeight, arrowMode);
            break;
         }
         case 38: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int bend;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  bend = adjust * (rect.width - rect.x) / 21600;
               } else {
                  bend = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               bend = (rect.width - rect.x) / 2;
            } else {
               bend = (rect.height - rect.y) / 2;
            }
            // The curved connector always receives the start, end and mode values set at the top
            // of the method: 0, 0 and -1.
            result = drawCurvedConnector(graphics, rect, bend, curveStart, curveEnd, lineColor, lineStyle, lineWeight, curveMode);
            break;
         }
         case 56:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawPentagon(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.width, stream, export);
            break;
         case 57: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int ringWidth;
            if (adjust != -1) {
               ringWidth = adjust * (rect.width - rect.x) / 21600;
            } else {
               ringWidth = (rect.height - rect.y) / 4;
            }
            result = drawNoSmoking(graphics, rect, ringWidth, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 58: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 8, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 59: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 16, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 60: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 32, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 61: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int tipX;
            if (adjust != -1) {
               tipX = adjust * (rect.width - rect.x) / 21600;
            } else {
               tipX = (rect.width - rect.x) / 8;
            }
            int adjust2 = shape.geometry.adjust2;
            int tipY;
            if (adjust2 != -1) {
               tipY = adjust2 * (rect.height - rect.y) / 21600;
            } else {
               tipY = (rect.height - rect.y) / 8;
            }
            result = drawRectCallout(graphics, bounds, tipX, tipY, fillColor, lineColor, lineStyle, lineWeight, filled);
            break;
         }
         case 65: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int fold;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  fold = adjust * (rect.width - rect.x) / 21600;
               } else {
                  fold = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               fold = (rect.width - rect.x) / 8;
            } else {
               fold = (rect.height - rect.y) / 8;
            }
            result = drawFoldedCorner(graphics, rect, fold, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 66: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            float rotation = (float) shape.transform.rotation;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            int headStart;
            int shaftInset;
            if ((int) rotation != 90 && (int) rotation != 270) {
               if (adjust != -1) {
                  headStart = adjust * (rect.width - rect.x) / 21600;
               } else {
                  headStart = (rect.width - rect.x) / 4;
               }
               if (adjust2 != -1) {
                  shaftInset = adjust2 * (rect.height - rect.y) / 21600;
               } else {
                  shaftInset = (rect.height - rect.y) / 4;
               }
            } else {
               if (adjust != -1) {
                  headStart = adjust * (rect.height - rect.y) / 21600;
               } else {
                  headStart = (rect.height - rect.y) / 4;
               }
               if (adjust2 != -1) {
                  shaftInset = adjust2 * (rect.width - rect.x) / 21600;
               } else {
                  shaftInset = (rect.width - rect.x) / 4;
               }
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            if ((int) rotation == 90) {
               result = drawUpArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
               break;
            }
            if ((int) rotation == 270) {
               result = drawDownArrow(graphics, rect, rect.height - rect.y - headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream,
                     export);
               break;
            }
            if ((int) rotation == 180) {
               result = drawRightArrow(graphics, rect, rect.width - rect.x - headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
               break;
            }
            result = drawLeftArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 67: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            int headStart;
            if (adjust != -1) {
               headStart = adjust * (rect.height - rect.y) / 21600;
            } else {
               headStart = (rect.height - rect.y) * 3 / 4;
            }
            int shaftInset;
            if (adjust2 != -1) {
               shaftInset = adjust2 * (rect.width - rect.x) / 21600;
            } else {
               shaftInset = (rect.width - rect.x) / 4;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawDownArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 68: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            int headStart;
            if (adjust != -1) {
               headStart = adjust * (rect.height - rect.y) / 21600;
            } else {
               headStart = (rect.height - rect.y) / 4;
            }
            int shaftInset;
            if (adjust2 != -1) {
               shaftInset = adjust2 * (rect.width - rect.x) / 21600;
            } else {
               shaftInset = (rect.width - rect.x) / 4;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawUpArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 71: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 12, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 72: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 12, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 73:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawLightningBolt(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.width);
            break;
         case 74: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillBits = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               int noFill = 0;
            }
            result = drawHeart(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.width);
            break;
         }
         case 75:
            break;
         case 84: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  depth = adjust * (rect.width - rect.x) / 21600;
               } else {
                  depth = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               depth = (rect.width - rect.x) / 6;
            } else {
               depth = (rect.height - rect.y) / 6;
            }
            result = drawBevel(graphics, rect, depth, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 85: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int curve;
            if (adjust != -1) {
               curve = adjust * (rect.height - rect.y) / 21600;
            } else {
               curve = (rect.height - rect.y) / 12;
            }
            result = drawBracket(graphics, rect, curve, 1, lineColor, lineStyle, lineWeight);
            break;
         }
         case 86: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int curve;
            if (adjust != -1) {
               curve = adjust * (rect.height - rect.y) / 21600;
            } else {
               curve = (rect.height - rect.y) / 12;
            }
            result = drawBracket(graphics, rect, curve, 2, lineColor, lineStyle, lineWeight);
            break;
         }
         case 87: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            // The rotation is folded into 0..360. For example, -450 gives -90 after the modulo and
            // then 270, which selects the downward brace.
            if (rotation > 360.0F || rotation < -360.0F) {
               rotation = (int) rotation % 360;
            }
            if (rotation < 0.0F) {
               rotation += 360.0F;
            }
            if (rotation <= 45.0F && rotation >= -45.0F || rotation >= 315.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.height - rect.y) / 21600;
               } else {
                  curve = (rect.height - rect.y) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.height - rect.y) / 21600;
               } else {
                  middle = (rect.height - rect.y) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 1, lineColor, lineStyle, lineWeight);
               break;
            }
            if (rotation <= 225.0F && rotation >= 135.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.height - rect.y) / 21600;
               } else {
                  curve = (rect.height - rect.y) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.height - rect.y) / 21600;
               } else {
                  middle = (rect.height - rect.y) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 0, lineColor, lineStyle, lineWeight);
               break;
            }
            if (rotation < 135.0F && rotation > 45.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.width - rect.x) / 21600;
               } else {
                  curve = (rect.width - rect.x) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.width - rect.x) / 21600;
               } else {
                  middle = (rect.width - rect.x) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 2, lineColor, lineStyle, lineWeight);
               break;
            }
            if (rotation < 315.0F && rotation > 225.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.width - rect.x) / 21600;
               } else {
                  curve = (rect.width - rect.x) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.width - rect.x) / 21600;
               } else {
                  middle = (rect.width - rect.x) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 3, lineColor, lineStyle, lineWeight);
               break;
            }
            result = drawBrace(graphics, rect, adjust, adjust2, 1, lineColor, lineStyle, lineWeight);
            break;
         }
         case 88: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            float rotation = (float) shape.transform.rotation;
            if (rotation == -1.0F) {
               rotation = 0.0F;
            }
            if (rotation > 360.0F || rotation < -360.0F) {
               rotation = (int) rotation % 360;
            }
            if (rotation < 0.0F) {
               rotation += 360.0F;
            }
            if (rotation <= 45.0F && rotation >= -45.0F || rotation >= 315.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.height - rect.y) / 21600;
               } else {
                  curve = (rect.height - rect.y) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.height - rect.y) / 21600;
               } else {
                  middle = (rect.height - rect.y) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 0, lineColor, lineStyle, lineWeight);
               break;
            }
            if (rotation < 135.0F && rotation > 45.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.width - rect.x) / 21600;
               } else {
                  curve = (rect.width - rect.x) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.width - rect.x) / 21600;
               } else {
                  middle = (rect.width - rect.x) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 3, lineColor, lineStyle, lineWeight);
               break;
            }
            if (rotation <= 225.0F && rotation >= 135.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.height - rect.y) / 21600;
               } else {
                  curve = (rect.height - rect.y) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.height - rect.y) / 21600;
               } else {
                  middle = (rect.height - rect.y) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 1, lineColor, lineStyle, lineWeight);
               break;
            }
            if (rotation < 315.0F && rotation > 225.0F) {
               int curve;
               if (adjust != -1) {
                  curve = adjust * (rect.width - rect.x) / 21600;
               } else {
                  curve = (rect.width - rect.x) / 12;
               }
               int middle;
               if (adjust2 != -1) {
                  middle = adjust2 * (rect.width - rect.x) / 21600;
               } else {
                  middle = (rect.width - rect.x) / 2;
               }
               result = drawBrace(graphics, rect, curve, middle, 2, lineColor, lineStyle, lineWeight);
               break;
            }
            result = drawBrace(graphics, rect, adjust, adjust2, 0, lineColor, lineStyle, lineWeight);
            break;
         }
         case 92: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 24, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 93: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            int headStart;
            if (adjust != -1) {
               headStart = adjust * (rect.width - rect.x) / 21600;
            } else {
               headStart = (rect.width - rect.x) * 3 / 4;
            }
            int shaftInset;
            if (adjust2 != -1) {
               shaftInset = adjust2 * (rect.height - rect.y) / 21600;
            } else {
               shaftInset = (rect.height - rect.y) / 4;
            }
            // With no fill type, the arrow is filled white, packed as 0xFFFFFF.
            if (fillType == 0) {
               Color color = new Color(255, 255, 255);
               fillColor = (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
            }
            result = drawStripedRightArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 94: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            int headStart;
            if (adjust != -1) {
               headStart = adjust * (rect.width - rect.x) / 21600;
            } else {
               headStart = (rect.width - rect.x) * 3 / 4;
            }
            int shaftInset;
            if (adjust2 != -1) {
               shaftInset = adjust2 * (rect.height - rect.y) / 21600;
            } else {
               shaftInset = (rect.height - rect.y) / 4;
            }
            if (fillType == 0) {
               Color color = new Color(255, 255, 255);
               fillColor = (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
            }
            result = drawNotchedRightArrow(graphics, rect, headStart, shaftInset, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 95: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            float angle;
            if (adjust != -1) {
               angle = (short) (adjust >> 16 & 0xffff) + (adjust & 0xffff) / 65535.0F;
            } else {
               angle = 180.0F;
            }
            int thickness;
            if (adjust2 != -1) {
               thickness = adjust2 * (rect.width - rect.x) / 21600;
            } else {
               thickness = (rect.height - rect.y) / 4;
            }
            result = drawBlockArc(graphics, rect, thickness, angle, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 96: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int smile;
            if (adjust != -1) {
               smile = adjust * (rect.height - rect.y) / 21600;
            } else {
               smile = (int) (0.85 * (rect.height - rect.y));
            }
            result = drawSmileyFace(graphics, rect, smile, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 97: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int adjustCopy = shape.geometry.adjust1;
            int roll;
            if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               roll = (rect.width - rect.x) / 8;
            } else {
               roll = (rect.height - rect.y) / 8;
            }
            result = drawVerticalScroll(graphics, rect, roll, fillColor, lineColor, lineStyle, lineWeight, fillType);
            break;
         }
         case 98: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int adjustCopy = shape.geometry.adjust1;
            int roll;
            if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               roll = (rect.width - rect.x) / 8;
            } else {
               roll = (rect.height - rect.y) / 8;
            }
            result = drawHorizontalScroll(graphics, rect, roll, fillColor, lineColor, lineStyle, lineWeight, fillType);
            break;
         }
         case 100: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int inset;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
                  inset = adjust * (rect.width - rect.x) / 21600;
               } else {
                  inset = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) >= Math.abs(rect.height - rect.y)) {
               inset = (rect.width - rect.x) / 4;
            } else {
               inset = (rect.height - rect.y) / 4;
            }
            int fillBits;
            if (fillType != -1) {
               fillBits = shape.fill.flags & 0xf0;
            } else {
               fillBits = 0;
            }
            if ((shape.fill.flags & 0x100010) == 1048576) {
               fillBits = 0;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawTrapezoid(graphics, rect, inset, fillColor, lineColor, lineStyle, lineWeight, fillBits, stream, export);
            break;
         }
         case 101: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            // These curved arrows turn the rectangle into a real width and height first, so their
            // adjust values scale lengths directly. For example, bounds 0,0 to 200,160 give a
            // first default of 160 * 5 / 8 = 100.
            rect.width = bounds.width - bounds.x;
            rect.height = bounds.height - bounds.y;
            int adjust = shape.geometry.adjust1;
            int first;
            if (adjust != -1) {
               first = adjust * rect.height / 21600;
            } else {
               first = rect.height * 5 / 8;
            }
            int adjust2 = shape.geometry.adjust2;
            int second;
            if (adjust2 != -1) {
               second = adjust2 * rect.height / 21600;
            } else {
               second = rect.height * 7 / 8;
            }
            int adjust3 = shape.geometry.adjust3;
            int third;
            if (adjust3 != -1) {
               third = adjust3 * rect.width / 21600;
            } else {
               third = rect.width * 5 / 16;
            }
            result = drawCurvedArrow(graphics, rect, first, second, third, shape.fill.color, shape.line.color, shape.line.style, shape.line.width);
            break;
         }
         case 102: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width - bounds.x;
            rect.height = bounds.height - bounds.y;
            int adjust = shape.geometry.adjust1;
            int first;
            if (adjust != -1) {
               first = adjust * rect.height / 21600;
            } else {
               first = rect.height * 5 / 8;
            }
            int adjust2 = shape.geometry.adjust2;
            int second;
            if (adjust2 != -1) {
               second = adjust2 * rect.height / 21600;
            } else {
               second = rect.height * 7 / 8;
            }
            int adjust3 = shape.geometry.adjust3;
            int third;
            if (adjust3 != -1) {
               third = adjust3 * rect.width / 21600;
            } else {
               third = rect.width * 5 / 16;
            }
            result = drawCurvedArrow(graphics, rect, first, second, third, shape.fill.color, shape.line.color, shape.line.style, shape.line.width);
            break;
         }
         case 103: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width - bounds.x;
            rect.height = bounds.height - bounds.y;
            int adjust = shape.geometry.adjust1;
            int first;
            if (adjust != -1) {
               first = adjust * rect.height / 21600;
            } else {
               first = rect.height * 5 / 8;
            }
            int adjust2 = shape.geometry.adjust2;
            int second;
            if (adjust2 != -1) {
               second = adjust2 * rect.height / 21600;
            } else {
               second = rect.height * 7 / 8;
            }
            int adjust3 = shape.geometry.adjust3;
            int third;
            if (adjust3 != -1) {
               third = adjust3 * rect.width / 21600;
            } else {
               third = rect.width * 5 / 16;
            }
            result = drawCurvedArrow(graphics, rect, first, second, third, shape.fill.color, shape.line.color, shape.line.style, shape.line.width);
            break;
         }
         case 104: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width - bounds.x;
            rect.height = bounds.height - bounds.y;
            int adjust = shape.geometry.adjust1;
            int first;
            if (adjust != -1) {
               first = adjust * rect.height / 21600;
            } else {
               first = rect.height * 5 / 8;
            }
            int adjust2 = shape.geometry.adjust2;
            int second;
            if (adjust2 != -1) {
               second = adjust2 * rect.height / 21600;
            } else {
               second = rect.height * 7 / 8;
            }
            int adjust3 = shape.geometry.adjust3;
            int third;
            if (adjust3 != -1) {
               third = adjust3 * rect.width / 21600;
            } else {
               third = rect.width * 5 / 16;
            }
            result = drawCurvedArrow(graphics, rect, first, second, third, shape.fill.color, shape.line.color, shape.line.style, shape.line.width);
            break;
         }
         case 105: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width - bounds.x;
            rect.height = bounds.height - bounds.y;
            int adjust = shape.geometry.adjust1;
            int first;
            if (adjust != -1) {
               first = adjust * rect.height / 21600;
            } else {
               first = rect.height * 5 / 8;
            }
            int adjust2 = shape.geometry.adjust2;
            int second;
            if (adjust2 != -1) {
               second = adjust2 * rect.height / 21600;
            } else {
               second = rect.height * 7 / 8;
            }
            int adjust3 = shape.geometry.adjust3;
            int third;
            if (adjust3 != -1) {
               third = adjust3 * rect.width / 21600;
            } else {
               third = rect.width * 5 / 16;
            }
            result = drawCurvedArrow(graphics, rect, first, second, third, shape.fill.color, shape.line.color, shape.line.style, shape.line.width);
            break;
         }
         case 106: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int adjust2 = shape.geometry.adjust2;
            // The decoded angle is scoped to its branch and never used; the callout receives the
            // raw adjust value.
            if (adjust != -1) {
               float angle = (short) (adjust >> 16 & 0xffff) + (adjust & 0xffff) / 65535.0F;
            } else {
               float angle = 180.0F;
            }
            int tail;
            if (adjust2 != -1) {
               tail = adjust2 * (rect.width - rect.x) / 21600;
            } else {
               tail = (rect.height - rect.y) / 4;
            }
            result = drawCloudCallout(graphics, rect, tail, adjust, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 109: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            // 16777215 is 0xFFFFFF, which is white in either byte order.
            if (fillType == 0) {
               fillColor = 16777215;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            if (!export) {
               if (fillType != 0) {
                  result = fillFrame(graphics, bounds, fillColor, lineColor, lineStyle, lineWeight);
                  break;
               }
               if (hasLine != 0) {
                  result = drawFrame(graphics, bounds, lineColor, lineStyle, lineWeight);
               }
               break;
            }
            if (fillType != 0) {
               docext.snbd_add_linecolor(stream, bgrToRgb(lineColor));
               docext.snbd_add_fillcolor(stream, bgrToRgb(fillColor));
               result = docext.snbd_fill_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.y, stream.getXdpi()),
                     (float) toPoints(bounds.width - rect.x, stream.getXdpi()),
                     (float) toPoints(bounds.height - rect.y, stream.getXdpi()));
               break;
            }
            if (hasLine != 0) {
               docext.snbd_add_linecolor(stream, bgrToRgb(lineColor));
               result = docext.snbd_add_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.y, stream.getXdpi()),
                     (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.height - bounds.y, stream.getXdpi()));
            }
            break;
         }
         case 110:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawDiamond(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.width, stream, export);
            break;
         case 111: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int slant = (rect.width - rect.x) / 5;
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawParallelogram(graphics, rect, slant, fillColor, lineColor, lineStyle, lineWeight, fillType, stream, export);
            break;
         }
         case 112: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            result = drawPredefinedProcess(graphics, rect, (rect.width - rect.x) / 8, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 113: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            result = drawInternalStorage(graphics, rect, (rect.width - rect.x) / 5, (rect.height - rect.y) / 5,
                  fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 114: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            result = drawDocument(graphics, rect, (rect.height - rect.y) / 5,
                  (rect.height - rect.y) / 16, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 115: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            result = drawMultidocument(graphics, rect, (rect.height - rect.y) / 6,
                  (rect.height - rect.y) / 20, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 116: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            result = drawTerminator(graphics, rect, (rect.width - rect.x) / 7, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 117: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            result = drawHexagon(graphics, rect, (rect.width - rect.x) / 5, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 118: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            result = drawManualInput(graphics, rect, (rect.height - rect.y) / 5, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 119: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillBits = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               fillBits = 0;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int inset = (rect.height - rect.y) / 5;
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawTrapezoid(graphics, rect, inset, fillColor, lineColor, lineStyle, lineWeight, fillBits, stream, export);
            break;
         }
         case 120: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            if (!export) {
               result = fillEllipse(graphics, rect, fillColor, lineColor, lineStyle, lineWeight);
               break;
            }
            result = docext.snbd_add_ellipse(stream, (float) toPoints(rect.x, stream.getXdpi()),
                  (float) toPoints(rect.y, stream.getXdpi()),
                  (float) toPoints(rect.width - bounds.x, stream.getXdpi()),
                  (float) toPoints(rect.height - bounds.y, stream.getXdpi()), fillColor, lineColor, lineStyle, lineWeight, fillType);
            break;
         }
         case 121: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            result = drawPunchedCard(graphics, rect, (rect.width - rect.x) / 5, (rect.height - rect.y) / 5,
                  fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 122: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            result = drawPunchedTape(graphics, rect, (rect.width - rect.x) / 5, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 123:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawSummingJunction(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.width);
            break;
         case 124:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawOrSymbol(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.width);
            break;
         case 125:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawCollate(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.width);
            break;
         case 126:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawSort(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.width);
            break;
         case 127:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawExtract(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.width);
            break;
         case 128:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawMerge(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.width);
            break;
         case 130: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            result = drawOnlineStorage(graphics, rect, (rect.width - rect.x) / 6, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 131: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            result = drawMagneticTape(graphics, rect, (rect.width - rect.x) / 32, (rect.width - rect.x) / 6,
                  fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 132: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            if (fillType == 0) {
               fillColor = 16777215;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            int capHeight = (rect.height - rect.y) / 6;
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            result = drawCan(graphics, rect, capHeight, fillColor, lineColor, lineStyle, lineWeight, fillType);
            break;
         }
         case 133: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            result = drawMagneticDrum(graphics, rect, (rect.width - rect.x) / 6, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 134: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            result = drawDisplay(graphics, rect, (rect.width - rect.x) / 6, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 135:
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            result = drawDelay(graphics, rect, shape.fill.color, shape.line.color, shape.line.style, shape.line.width);
            break;
         case 136:
         case 137:
         case 138:
         case 139:
         case 140:
         case 141:
         case 142:
         case 143:
         case 144:
         case 145:
         case 146:
         case 147:
         case 148:
         case 149:
         case 150:
         case 151:
         case 152:
         case 153:
         case 154:
         case 155:
         case 156:
         case 157:
         case 158:
         case 159:
         case 160:
         case 161:
         case 162:
         case 163:
         case 164:
         case 165:
         case 166:
         case 167:
         case 168:
         case 169:
         case 170:
         case 171:
         case 172:
         case 173:
         case 174:
         case 175: {
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            if (fillType == 0) {
               Color color = new Color(255, 255, 255);
               fillColor = (color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue();
            }
            if (hasLine == 0) {
               int outlineColor = fillColor;
            }
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            Object first = null;
            int firstValue = 0;
            int secondValue = 0;
            Object second = null;
            int thirdValue = 0;
            Object third = null;
            Info info = new Info();
            int fontStyle = 0;
            // Text is drawn only when a text record with characters exists; otherwise this case
            // draws nothing and returns 0.
            if (null != shape.text && null != shape.text.chars) {
               char[] chars = shape.text.chars;
               int length = shape.text.byteLength / 2;
               int fontSize = (int) shape.text.size;
               byte[] fontName = shape.text.fontName;
               int halfPoints = shape.text.halfPointSize;
               info.underline = false;
               info.italic = false;
               info.bold = false;
               info.charset = 0;
               info.kerning = 0.0F;
               info.spacing = 0.0F;
               // The byte length is halved to get the number of characters and clamped into
               // 0..chars.length, so a bad length cannot index past the array.
               if (length < 0) {
                  length = 0;
               }
               if (length > chars.length) {
                  length = chars.length;
               }
               if (fontSize < 0) {
                  info.size = -fontSize;
               } else {
                  info.size = fontSize;
               }
               // drop a trailing pair of terminating characters
               if (length >= 2 && chars[length - 1] == '\0' && chars[length - 2] == '\0') {
                  length -= 2;
               }
               info.fontName = shape.text.fontName.clone();
               // the font name ends at the first pair of zero bytes
               int nameLength;
               for (nameLength = 0; nameLength + 1 < shape.text.fontName.length && (shape.text.fontName[nameLength] != 0
                     || shape.text.fontName[nameLength + 1] != 0); nameLength += 2) {}
               String faceName = new String(shape.text.fontName, 0, nameLength, StandardCharsets.UTF_16LE);
               Font font = new Font(faceName, fontStyle, fontSize);
               graphics.setFont(font);
               // The baseline is moved down by the font size so that the first line sits inside
               // the top edge.
               rect.y += fontSize;
               if (!export) {
                  result = drawText(graphics, rect, font, chars, length, 1);
                  break;
               }
               docext.snbd_add_fillcolor(stream, bgrToRgb(fillColor));
               // The half-point size is converted to device pixels at the stream's x dpi; 144 is
               // 72 points per inch times 2 halves. For example, 24 half-points at 200 dpi give 24
               // * 200 / 144 = 33 pixels.
               int pixelSize = (int) (shape.text.halfPointSize * stream.getXdpi() / 144.0);
               FontMetrics fontMetrics = graphics.getFontMetrics();
               int[] widths = fontMetrics.getWidths();
               // The metrics are rescaled to units per 1000 of the pixel size, the em-relative
               // form the font record takes.
               int ascent = (int) (fontMetrics.getAscent() * 1000.0 / pixelSize);
               int descent = (int) (fontMetrics.getDescent() * 1000.0 / pixelSize);
               Rectangle charBounds = fontMetrics.getMaxCharBounds(graphics).getBounds();
               charBounds.x = (int) (charBounds.x * 1000.0 / pixelSize);
               charBounds.y = (int) (charBounds.y * 1000.0 / pixelSize);
               charBounds.width = (int) (charBounds.width * 1000.0 / pixelSize);
               charBounds.height = (int) (charBounds.height * 1000.0 / pixelSize);
               for (int index = 0; index < widths.length; index++) {
                  widths[index] = (int) (widths[index] * 1000.0 / pixelSize);
               }
               docext.snbd_add_font(stream, faceName, (int) toPoints(fontSize, stream.getXdpi()), 0, 0, 0, ascent, descent,
                     charBounds.getBounds(), widths);
               // One extra zero byte is kept after the text. Each character is narrowed to a
               // single byte, so characters above 0xFF lose their high byte.
               byte[] bytes = new byte[length + 1];
               int x = rect.x;
               // Each character is written separately at its own x, which advances by its measured
               // width.
               for (int index = 0; index < length; index++) {
                  bytes[index] = (byte) chars[index];
                  DoublePoint extent = TextLayout.measureText(graphics.getFont(), new String(new char[]{(char) bytes[index]}), graphics);
                  result = docext.snbd_add_text(stream, bytes, index, (float) toPoints(x, stream.getXdpi()),
                        (float) toPoints(rect.y, stream.getXdpi()),
                        (float) toPoints((int) extent.x, stream.getXdpi()),
                        (float) toPoints((int) extent.y, stream.getXdpi()), 1);
                  x = (int) (x + extent.x);
               }
            }
            break;
         }
         case 176: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            // Both edge pairs are put in order so the corner radius and the lengths stay
            // non-negative.
            if (rect.x > rect.width) {
               int x = rect.x;
               rect.x = rect.width;
               rect.width = x;
            }
            if (rect.y > rect.height) {
               int y = rect.y;
               rect.y = rect.height;
               rect.height = y;
            }
            int fillBits = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               int noFill = 0;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int roundFill = shape.fill.flags & 0xf0;
            if ((shape.fill.flags & 0x100010) == 1048576) {
               roundFill = 0;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            int adjust = shape.geometry.adjust1;
            int radius;
            if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               radius = (rect.width - rect.x) / 9;
            } else {
               radius = (rect.height - rect.y) / 9;
            }
            if (!export) {
               result = drawRoundRectangle(graphics, rect, radius, fillColor, lineColor, lineStyle, lineWeight, roundFill);
               break;
            }
            result = docext.snbd_add_roundrectangle(stream, (float) toPoints(rect.x, stream.getXdpi()),
                  (float) toPoints(rect.y, stream.getXdpi()),
                  (float) toPoints(rect.width - rect.x, stream.getXdpi()),
                  (float) toPoints(rect.height - rect.y, stream.getXdpi()),
                  (float) toPoints(radius, stream.getXdpi()), bgrToRgb(fillColor), bgrToRgb(lineColor), lineStyle, lineWeight, roundFill);
            break;
         }
         case 177: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            result = drawOffpageConnector(graphics, rect, (int) (0.1915 * (rect.height - rect.y)), fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 183: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int inset;
            if (adjust != -1) {
               inset = adjust * (rect.width - rect.x) / 21600;
            } else {
               inset = (rect.width - rect.x) / 4;
            }
            result = drawSun(graphics, rect, inset, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 184: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int inset;
            if (adjust != -1) {
               inset = adjust * (rect.width - rect.x) / 21600;
            } else {
               inset = (rect.width - rect.x) / 4;
            }
            result = drawMoon(graphics, rect, inset, fillColor, lineColor, lineStyle, lineWeight);
            break;
         }
         case 185: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int curve;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  curve = adjust * (rect.width - rect.x) / 21600;
               } else {
                  curve = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               curve = (rect.width - rect.x) / 12;
            } else {
               curve = (rect.height - rect.y) / 12;
            }
            result = drawBracketPair(graphics, rect, curve, lineColor, lineStyle, lineWeight);
            break;
         }
         case 186: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int curve;
            if (adjust != -1) {
               if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
                  curve = adjust * (rect.width - rect.x) / 21600;
               } else {
                  curve = adjust * (rect.height - rect.y) / 21600;
               }
            } else if (Math.abs(rect.width - rect.x) <= Math.abs(rect.height - rect.y)) {
               curve = (rect.width - rect.x) / 12;
            } else {
               curve = (rect.height - rect.y) / 12;
            }
            result = drawBracePair(graphics, rect, curve, lineColor, lineStyle, lineWeight);
            break;
         }
         case 187: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int filled;
            if ((shape.fill.flags & 0x100010) != 1048592) {
               filled = 0;
            } else {
               filled = 1;
            }
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int adjust = shape.geometry.adjust1;
            int depth;
            if (adjust != -1) {
               depth = adjust * (rect.width - rect.x) / 21600;
            } else {
               depth = (rect.width - rect.x) / 8;
            }
            result = drawSeal(graphics, rect, 4, depth, fillColor, lineColor, lineStyle, lineWeight, filled, stream, export);
            break;
         }
         case 193: {
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int inset = (bounds.width - bounds.x) / 8;
            if (!export) {
               // The action button's background is filled in the fill colour with a matching
               // border before the arrow is drawn on top. The last argument of drawActionArrow, 0
               // or 1, is the only difference between the two buttons.
               fillFrame(graphics, bounds, fillColor, fillColor, lineStyle, lineWeight);
            } else {
               docext.snbd_add_fillcolor(stream, bgrToRgb(fillColor));
               docext.snbd_fill_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.y, stream.getXdpi()),
                     (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.height - bounds.y, stream.getXdpi()));
            }
            result = drawActionArrow(graphics, bounds, inset, lineColor, lineStyle, lineWeight, 0, stream, export);
            break;
         }
         case 194: {
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            int inset = (bounds.width - bounds.x) / 8;
            if (!export) {
               fillFrame(graphics, bounds, fillColor, fillColor, lineStyle, lineWeight);
            } else {
               docext.snbd_add_fillcolor(stream, bgrToRgb(fillColor));
               docext.snbd_fill_rectangle(stream, (float) toPoints(bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.y, stream.getXdpi()),
                     (float) toPoints(bounds.width - bounds.x, stream.getXdpi()),
                     (float) toPoints(bounds.height - bounds.y, stream.getXdpi()));
            }
            result = drawActionArrow(graphics, bounds, inset, lineColor, lineStyle, lineWeight, 1, stream, export);
            break;
         }
         case 202: {
            rect.x = bounds.x;
            rect.y = bounds.y;
            rect.width = bounds.width;
            rect.height = bounds.height;
            int fillColor = shape.fill.color;
            int lineColor = shape.line.color;
            int lineStyle = shape.line.style;
            int lineWeight = shape.line.width;
            // Here only bit 0x10 of the fill flags decides the fill; an unfilled frame takes a
            // white fill colour, which also feeds the line fallback.
            int fillBit = shape.fill.flags & 0x10;
            if (fillBit == 0) {
               fillColor = 16777215;
            }
            if (hasLine == 0) {
               lineColor = fillColor;
            }
            if (!export) {
               if (fillBit != 0) {
                  result = fillFrame(graphics, rect, fillColor, lineColor, lineStyle, lineWeight);
                  break;
               }
               if (0 != hasLine) {
                  result = drawFrame(graphics, rect, lineColor, lineStyle, lineWeight);
               }
               break;
            }
            if (fillBit != 0) {
               int red = fillColor & 0xff;
               int green = fillColor >> 8 & 0xff;
               int blue = fillColor >> 16 & 0xff;
               docext.snbd_add_color(stream, red, green, blue);
               docext.snbd_add_fillcolor(stream, (red << 16) + (green << 8) + blue);
               result = docext.snbd_fill_rectangle(stream, (float) toPoints(rect.x, stream.getXdpi()),
                     (float) toPoints(rect.y, stream.getXdpi()),
                     (float) toPoints(rect.width - rect.x, stream.getXdpi()),
                     (float) toPoints(rect.height - rect.y, stream.getXdpi()));
            }
            if (0 != hasLine) {
               docext.snbd_add_linecolor(stream, bgrToRgb(lineColor));
               result = docext.snbd_add_rectangle(stream, (float) toPoints(rect.x, stream.getXdpi()),
                     (float) toPoints(rect.y, stream.getXdpi()),
                     (float) toPoints(rect.width - rect.x, stream.getXdpi()),
                     (float) toPoints(rect.height - rect.y, stream.getXdpi()));
            }
            break;
         }
         // Any type code without a case lands here, and the -1 status overrides whatever result
         // held so the caller can tell the type was not handled.
         default:
            status = -1;
            break;
      }
      // Only a negative status replaces the result, so a failing draw call still passes its own
      // return value through.
      if (0 > status) {
         result = status;
      }
      return result;
   }
	// Gradient types
	private static final int ST_GRADLINEAR = 0;
	private static final int ST_GRADELLIPSE = 1;
	private static final int ST_GRADRADIAL = 2;

	
	// Gradient directions for linear gradient
	private static final int ST_GRADLEFT = 2;
	private static final int ST_GRADRIGHT = 3;
	private static final int ST_GRADHORIZ = 4;

	// Gradient directions for gradient ellipse
	private static final int ST_GRADFROMCENTER = 0;
	private static final int ST_GRADTOCENTER = 1;

	// Gradient directions for radial gradient
	private static final int ST_GRADFROMULC = 0;
	private static final int ST_GRADFROMURC = 1;
	private static final int ST_GRADFROMLRC = 5;
	private static final int ST_GRADFROMLLC = 6;
	private static final int ST_GRADFROMMID = 7;

	/**
	 * Returns 0 for values between -1.0e-5 and 1.0e-6, so the two thresholds are not symmetric.
	 */
	private static int sign(float v)
	{
		if (v > 1.0e-6)
			return 1;
		if (v < -1.0e-5)
			return -1;
		return 0;
	}

	/**
	 * Returns 0 in every case. Rectangle fields are used as corners: x and y are the first point,
	 * width and height the second, so the filled area is (width - x) by (height - y).
	 */
	static int fillRectGradient(Graphics2D g, Rectangle shaperect,
		int color1, int color2, int gradienttype, int direction,
		SNBD_EXTSTREAM snbd_extstream, boolean draw2d)
	{
		int rc = 0;

		// construct the gradient shape bounds
		Rectangle gradshape = new Rectangle();
	    boolean cyclic = false;
	
		// Colors are packed with red in the low byte, then green, then blue. For example 0x0000FF
		// gives pure red.
		Color color1_ = new Color(((color1) & 0xff), ((color1 >> 8) & 0xff),
								((color1 >> 16) & 0xff));
		Color color2_ = new Color(((color2) & 0xff), ((color2 >> 8) & 0xff),
								((color2 >> 16) & 0xff));
															
		// Determine the rectangular gradient bounds based on the gradient type
		// and direction.
		switch (gradienttype)
			{
			case ST_GRADLINEAR : // linear gradient

				gradshape.y = shaperect.y;
				gradshape.height = shaperect.y;

				switch (direction)
					{
					case ST_GRADHORIZ :
						// Starting at the midpoint with cyclic set makes the gradient repeat back
						// past the second point, so both edges get color2 and the center gets
						// color1. For example, x = 10 and width = 110 start it at 60.
						gradshape.x = (shaperect.x + shaperect.width) / 2;
						gradshape.width = shaperect.width;
						cyclic = true;
						break;
					case ST_GRADLEFT :
						gradshape.x = shaperect.x;
						gradshape.width = shaperect.width;
						break;
					case ST_GRADRIGHT :
						// Swapping the two x values reverses the direction of the gradient.
						gradshape.x = shaperect.width;
						gradshape.width = shaperect.x;
						break;
					}
				break;
			case ST_GRADELLIPSE : // ellipse gradient

				gradshape.x = shaperect.x;
				gradshape.width = shaperect.x;

				switch (direction)
					{
					case ST_GRADFROMCENTER :
						gradshape.y = shaperect.y;
						gradshape.height = shaperect.height;
						break;

					case ST_GRADTOCENTER :

						// Swapping the y corners makes the gradient run from bottom to top.
						gradshape.y = shaperect.height;
						gradshape.height = shaperect.y;
						break;

					// This literal shares its value with ST_GRADHORIZ, so mirroring uses the same
					// value in both gradient types.
					case 4 : // mirrored around the vertical center
						gradshape.y = (shaperect.y + shaperect.height) / 2;
						gradshape.height = shaperect.height;
						cyclic = true;
						break;
					} // case direction
				break;
			case ST_GRADRADIAL : // radial

				switch (direction)
					{
					case ST_GRADFROMULC : // from upper left corner

						gradshape.x = shaperect.x;
						gradshape.width = shaperect.width;
						gradshape.y = shaperect.y;
						gradshape.height = shaperect.height;
						break;

					case ST_GRADFROMURC : // from upper right corner

						gradshape.x = shaperect.x;
						gradshape.width = shaperect.width;
						gradshape.y = shaperect.height;
						gradshape.height = shaperect.y;
						break;

					case ST_GRADFROMLLC : // from lower left corner
						gradshape.x = (shaperect.x + shaperect.width) / 2 ;
						gradshape.width = shaperect.width;
						gradshape.y = (shaperect.y + shaperect.height) / 2 ;
						gradshape.height = shaperect.height; 
						cyclic = true;
						break;

					case ST_GRADFROMLRC : // from lower right corner
						gradshape.x = (shaperect.x + shaperect.width) / 2 ;
						gradshape.width = shaperect.width;
						gradshape.y = (shaperect.y + shaperect.height) / 2 ;
						gradshape.height = shaperect.y; 
						cyclic = true;
						break;

					case ST_GRADFROMMID :
						gradshape.x = (shaperect.x + shaperect.width) / 2;
						gradshape.width = (shaperect.x + shaperect.width) / 2;
						gradshape.y = (shaperect.y + shaperect.height) / 2;
						gradshape.height = shaperect.height;
						cyclic = true;
						break;
					} // case direction
				break;
			} // case gradienttype
		                                         
		// Without draw2d, the gradient is painted on the Graphics2D. With draw2d, only a solid
		// fill in color1 is written to the stream, and color2, the type and the direction are
		// ignored.
		if(false == draw2d)
		{
			g.setPaint(new GradientPaint(gradshape.x, gradshape.y, color1_, gradshape.width, gradshape.height, color2_, cyclic));
			g.fillRect(shaperect.x, shaperect.y, shaperect.width - shaperect.x, shaperect.height - shaperect.y);
		}
		else
		{
			int r = (color1 & 0xFF);
			int gr = (color1 >> 8) & 0xFF;
			int b = (color1 >> 16) & 0xFF;
			docext.snbd_add_color(snbd_extstream, r, gr, b);
			// The stream fill color is packed with red in the high byte, the reverse of the order
			// in the arguments.
			docext.snbd_add_fillcolor(snbd_extstream, (r << 16) + (gr << 8) + b);
			// The horizontal dpi is used for all four values, including the vertical ones.
			docext.snbd_fill_rectangle(snbd_extstream, (float) toPoints(shaperect.x, snbd_extstream.getXdpi()),
														(float) toPoints(shaperect.y, snbd_extstream.getXdpi()),
														(float) toPoints(shaperect.width - shaperect.x, snbd_extstream.getXdpi()),
														(float) toPoints(shaperect.height - shaperect.y, snbd_extstream.getXdpi()));
		}
		return rc;
	}// end fillRectGradient()

	/**
	 * Returns -1 when vertices is null and 0 otherwise. Every gradient type is handled the same
	 * way, as a linear gradient from the top-left corner of the vertex bounds to the bottom-right
	 * corner.
	 */
	static int fillBoundsGradient(Graphics2D g, Vertex[] vertices,
		int color1, int color2, int gradienttype)
	{
		int rc = 0;

		if (vertices == null)
			return -1;
	
		Color color1_ = new Color(((color1) & 0xff), ((color1 >> 8) & 0xff),
								((color1 >> 16) & 0xff));
		Color color2_ = new Color(((color2) & 0xff), ((color2 >> 8) & 0xff),
								((color2 >> 16) & 0xff));
															
		switch (gradienttype)
		{
			default:
				{
					// bounding box of all vertices
					int x1 = vertices[0].x;
					int y1 = vertices[0].y;
					int x2 = vertices[0].x;
					int y2 = vertices[0].y;
					for(int i = 1; i < vertices.length; i++)
					{
						if(x1 > vertices[i].x)
							x1 = vertices[i].x;
						if(y1 > vertices[i].y)
							y1 = vertices[i].y;
						if(x2 < vertices[i].x)
							x2 = vertices[i].x;
						if(y2 < vertices[i].y)
							y2 = vertices[i].y;
					}
					g.setPaint(new GradientPaint(x1, y1, color1_, x2, y2, color2_));
					// When all vertices share an x or a y value, the width or height is zero and
					// nothing is filled.
					g.fillRect(x1, y1, x2 - x1, y2 - y1);
					break;
				}			
		}
		return rc;
	}

    /**
     * Paints a gradient fill into rect, choosing the layout from the fill's focus (-50, 0, 50 or
     * 100) and angle (-135, -90, -45, 0, and for focus 100 also 90 or 223 to 246). Every path
     * returns 0, including the early exit. A focus or angle outside these values draws nothing.
     */
    static int paintPattern(Graphics2D xx, Rectangle rect, ColorFill colorFill, SNBD_EXTSTREAM extstream, boolean isPrinting) {
        Rectangle r = new Rectangle();
        int status = 0;
        Vertex[] arrVertex = new Vertex[4];
        for (int i = 0; i < arrVertex.length; i++) {
            arrVertex[i] = new Vertex();
        }
        int a = colorFill.color;
        int b = colorFill.backColor;
        int transform = colorFill.shadeType;
        short type = (short) (int) colorFill.angle;
        int dir = colorFill.focus;
        int subdiv = colorFill.stopCount;
        // One stop has no bands to divide into; it is drawn as a single fill, like zero stops.
        if (1 == subdiv) subdiv = 0;
        // Flag 8: both gradient colours come from the back colour
        if (8 == (colorFill.shadeType & 8)) {
            a = b;
            if (0 > colorFill.backOpacity) {
                return 0;
            }
        }
        int stepX;
        int stepY;
        if (subdiv < 0) {
            // Rect is treated as corner coordinates: width and height hold the right and bottom
            // edges, so width - x is the span. For example, x=10 and width=110 give stepX=100.
            stepX = rect.width - rect.x;
            stepY = rect.height - rect.y;
        } else {
            // With colour stops, the span is split into subdiv - 1 equal bands. For example, a
            // span of 100 with 5 stops gives bands of 25. Integer division drops the remainder, so
            // a few pixels at the far edge can stay unpainted.
            stepX = (rect.width - rect.x) / (subdiv - 1);
            stepY = (rect.height - rect.y) / (subdiv - 1);
        }
        // Outer switch picks the focus position, inner switch the gradient angle;
        // with colour stops the area is drawn band by band, else in one call.
        switch (dir) {
            case -50:
                switch (type) {
                    case -135:
                        {
                            int cellW = (rect.width - rect.x) / (subdiv - 1);
                            int cellH = (rect.height - rect.y) / (subdiv - 1);
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    arrVertex[0].x = rect.x + cellW * i;
                                    arrVertex[0].y = rect.y;
                                    arrVertex[1].x = rect.x;
                                    arrVertex[1].y = rect.y + cellH * i;
                                    arrVertex[2].x = rect.x;
                                    arrVertex[2].y = rect.y + cellH * (i + 1);
                                    arrVertex[3].x = rect.x + cellW * (i + 1);
                                    arrVertex[3].y = rect.y;
                                    // Colour stops sit at even indices of colors, so stop k is
                                    // colors[k * 2]. The length test skips the update when the
                                    // next stop is missing, and the band then reuses the previous
                                    // pair of colours.
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    // Paints a triangle strip along the top-left corner, moving
                                    // outward one band per stop. The second loop paints the
                                    // mirrored strip from the bottom-right side, with the stops
                                    // walked in reverse.
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    arrVertex[0].x = rect.x + cellW * (subdiv - 1);
                                    arrVertex[0].y = rect.y + cellH * i;
                                    arrVertex[1].x = rect.x + cellW * i;
                                    arrVertex[1].y = rect.y + cellH * (subdiv - 1);
                                    arrVertex[2].x = rect.x + cellW * (i + 1);
                                    arrVertex[2].y = rect.y + cellH * (subdiv - 1);
                                    arrVertex[3].x = rect.x + cellW * (subdiv - 1);
                                    arrVertex[3].y = rect.y + cellH * (i + 1);
                                    // Stops are walked from the last one backwards here. For i =
                                    // subdiv - 2 the pair is colors[2] and colors[0], so the last
                                    // band ends on the first stop.
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                break;
                            }
                            // Without stops, a single gradient covers the whole rect. The two
                            // trailing codes select the gradient style passed to fillRectGradient.
                            fillRectGradient(xx, rect, a, b, 2, 6, extstream, isPrinting);
                            break;
                        }
                    case -90:
                        {
                            // This band is half as wide as in the non-centred case, because two
                            // runs of subdiv - 1 bands each share the span and meet in the middle.
                            // For example, a span of 100 with 5 stops gives bands of 12.
                            int cellW = (rect.width - rect.x) / (2 * (subdiv - 1));
                            int cellH = (rect.height - rect.y) / (2 * (subdiv - 1));
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x + cellW * i;
                                    // Here r.width is set as a right edge, not a width, which
                                    // matches the corner convention used for rect.
                                    r.width = rect.x + cellW * (i + 1);
                                    r.y = rect.y;
                                    r.height = rect.height;
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 0, 2, extstream, isPrinting);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    // The second run starts where the first one ended, at band
                                    // subdiv - 1, and fills the other half with the stops in
                                    // reverse order. This mirrors the colours about the centre.
                                    r.x = rect.x + cellW * (subdiv - 1 + i);
                                    r.width = rect.x + cellW * (subdiv + i);
                                    r.y = rect.y;
                                    r.height = rect.height;
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 0, 2, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, a, b, 0, 4, extstream, isPrinting);
                            break;
                        }
                    case -45:
                        {
                            int cellW = (rect.width - rect.x) / (subdiv - 1);
                            int cellH = (rect.height - rect.y) / (subdiv - 1);
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    // Vertices are anchored at the right and bottom edges
                                    // (rect.width, rect.height), so this strip grows from the
                                    // bottom-right corner. The second loop grows from the opposite
                                    // edges.
                                    arrVertex[0].x = rect.width - cellW * i;
                                    arrVertex[0].y = rect.height;
                                    arrVertex[1].x = rect.x;
                                    arrVertex[1].y = rect.y + cellH * i;
                                    arrVertex[2].x = rect.x;
                                    arrVertex[2].y = rect.y + cellH * (i + 1);
                                    arrVertex[3].x = rect.width - cellW * (i + 1);
                                    arrVertex[3].y = rect.height;
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    arrVertex[0].x = rect.x + cellW * i;
                                    arrVertex[0].y = rect.y;
                                    arrVertex[1].x = rect.width;
                                    arrVertex[1].y = rect.height - cellH * i;
                                    arrVertex[2].x = rect.width;
                                    arrVertex[2].y = rect.height - cellH * (i + 1);
                                    arrVertex[3].x = rect.x + cellW * (i + 1);
                                    arrVertex[3].y = rect.y;
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, a, b, 2, 5, extstream, isPrinting);
                            break;
                        }
                    case 0:
                        {
                            // centerX and centerY are computed but play no part in the band
                            // positions. The bands are placed by cellH alone.
                            int centerX = (rect.x + rect.width) / 2;
                            int centerY = (rect.y + rect.height) / 2;
                            int cellW = (rect.width - rect.x) / (2 * (subdiv - 1));
                            int cellH = (rect.height - rect.y) / (2 * (subdiv - 1));
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x;
                                    r.width = rect.width;
                                    // Horizontal bands run top to bottom with stops reversed. The
                                    // second run continues below with stops in forward order, so
                                    // the colours are mirrored about the vertical middle.
                                    r.y = rect.y + cellH * i;
                                    r.height = rect.y + cellH * (i + 1);
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 1, 0, extstream, isPrinting);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x;
                                    r.width = rect.width;
                                    r.y = rect.y + cellH * (subdiv - 1 + i);
                                    r.height = rect.y + cellH * (subdiv + i);
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 1, 0, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 1, 4, extstream, isPrinting);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 0:
                switch (type) {
                    case -135:
                        {
                            // Doubling the span makes each triangle band twice as large. Only
                            // (subdiv + 1) / 2 iterations are needed for the two corner strips to
                            // meet. For example, a span of 100 with 5 stops gives cells of 50 and
                            // 3 iterations.
                            int cellW = (rect.width - rect.x) * 2 / (subdiv - 1);
                            int cellH = (rect.height - rect.y) * 2 / (subdiv - 1);
                            if (subdiv > 0) {
                                // The whole striped path is skipped when colors is null, so with
                                // stops but no colour array nothing is drawn for this angle.
                                if (colorFill.colors != null) {
                                    for (int i = 0; i < (subdiv + 1) / 2; i++) {
                                        arrVertex[0].x = rect.x;
                                        arrVertex[0].y = rect.y + cellH * i;
                                        arrVertex[1].x = rect.x + cellW * i;
                                        arrVertex[1].y = rect.y;
                                        arrVertex[2].x = rect.x + cellW * (i + 1);
                                        arrVertex[2].y = rect.y;
                                        arrVertex[3].x = rect.x;
                                        arrVertex[3].y = rect.y + cellH * (i + 1);
                                        // In each iteration the top-left triangle takes the stops
                                        // in reverse, and the bottom-right triangle takes them
                                        // forward. Both are redrawn from the shared arrVertex, so
                                        // the vertex writes must finish before each call.
                                        if ((subdiv - i - 1) * 2 < colorFill.colors.length) {
                                            b = colorFill.colors[(subdiv - i - 1) * 2];
                                            a = colorFill.colors[(subdiv - i - 2) * 2];
                                        }
                                        fillBoundsGradient(xx, arrVertex, b, a, 0);
                                        // arrVertex is reused for the opposite corner. It is safe
                                        // to overwrite because fillBoundsGradient has already been
                                        // called for the first triangle.
                                        arrVertex[0].x = rect.width - cellW * i;
                                        arrVertex[0].y = rect.height;
                                        arrVertex[1].x = rect.width;
                                        arrVertex[1].y = rect.height - cellH * i;
                                        arrVertex[2].x = rect.width;
                                        arrVertex[2].y = rect.height - cellH * (i + 1);
                                        arrVertex[3].x = rect.width - cellW * (i + 1);
                                        arrVertex[3].y = rect.height;
                                        if ((i + 1) * 2 < colorFill.colors.length) {
                                            b = colorFill.colors[i * 2];
                                            a = colorFill.colors[(i + 1) * 2];
                                        }
                                        fillBoundsGradient(xx, arrVertex, b, a, 0);
                                    }
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, a, b, 2, 0, extstream, isPrinting);
                            break;
                        }
                    case -90:
                        {
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    // This path uses the precomputed stepX, the full span divided
                                    // by subdiv - 1, because no centred mirroring is needed at
                                    // focus 0.
                                    r.x = rect.x + stepX * i;
                                    r.width = rect.x + stepX * (i + 1);
                                    r.y = rect.y;
                                    r.height = rect.height;
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 0, 2, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 0, 3, extstream, isPrinting);
                            break;
                        }
                    case -45:
                        {
                            int cellW = (rect.width - rect.x) * 2 / (subdiv - 1);
                            int cellH = (rect.height - rect.y) * 2 / (subdiv - 1);
                            if (subdiv > 0) {
                                for (int i = 0; i < (subdiv + 1) / 2; i++) {
                                    arrVertex[0].x = rect.x;
                                    // Strips grow from the bottom-left corner, using rect.height
                                    // as the baseline. The second loop grows from the top-right
                                    // corner.
                                    arrVertex[0].y = rect.height - cellH * i;
                                    arrVertex[1].x = rect.x + cellW * i;
                                    arrVertex[1].y = rect.height;
                                    arrVertex[2].x = rect.x + cellW * (i + 1);
                                    arrVertex[2].y = rect.height;
                                    arrVertex[3].x = rect.x;
                                    arrVertex[3].y = rect.height - cellH * (i + 1);
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                for (int i = 0; i < (subdiv + 1) / 2; i++) {
                                    arrVertex[0].x = rect.width - cellW * i;
                                    arrVertex[0].y = rect.y;
                                    arrVertex[1].x = rect.width;
                                    arrVertex[1].y = rect.y + cellH * i;
                                    arrVertex[2].x = rect.width;
                                    arrVertex[2].y = rect.y + cellH * (i + 1);
                                    arrVertex[3].x = rect.width - cellW * (i + 1);
                                    arrVertex[3].y = rect.y;
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, a, b, 2, 1, extstream, isPrinting);
                            break;
                        }
                    case 0:
                        {
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x;
                                    r.width = rect.width;
                                    // Horizontal bands use the precomputed stepY. Stops run in
                                    // reverse, so the top band gets the last pair of colours.
                                    r.y = rect.y + stepY * i;
                                    r.height = rect.y + stepY * (i + 1);
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 1, 0, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 1, 1, extstream, isPrinting);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 50:
                switch (type) {
                    case -135:
                        {
                            int cellW = (rect.width - rect.x) / (subdiv - 1);
                            int cellH = (rect.height - rect.y) / (subdiv - 1);
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    arrVertex[0].x = rect.x + cellW * i;
                                    arrVertex[0].y = rect.y;
                                    arrVertex[1].x = rect.x;
                                    arrVertex[1].y = rect.y + cellH * i;
                                    arrVertex[2].x = rect.x;
                                    arrVertex[2].y = rect.y + cellH * (i + 1);
                                    arrVertex[3].x = rect.x + cellW * (i + 1);
                                    arrVertex[3].y = rect.y;
                                    // At focus 50 the stop order is the reverse of focus -50 for
                                    // each strip. The layout is the same, and only the colour
                                    // sequence is flipped.
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    arrVertex[0].x = rect.x + cellW * (subdiv - 1);
                                    arrVertex[0].y = rect.y + cellH * i;
                                    arrVertex[1].x = rect.x + cellW * i;
                                    arrVertex[1].y = rect.y + cellH * (subdiv - 1);
                                    arrVertex[2].x = rect.x + cellW * (i + 1);
                                    arrVertex[2].y = rect.y + cellH * (subdiv - 1);
                                    arrVertex[3].x = rect.x + cellW * (subdiv - 1);
                                    arrVertex[3].y = rect.y + cellH * (i + 1);
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                break;
                            }
                            // The start and end colours are swapped relative to the same angle at
                            // focus -50, which flips the gradient direction.
                            fillRectGradient(xx, rect, b, a, 2, 6, extstream, isPrinting);
                            break;
                        }
                    case -90:
                        {
                            int cellW = (rect.width - rect.x) / (2 * (subdiv - 1));
                            int cellH = (rect.height - rect.y) / (2 * (subdiv - 1));
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x + cellW * i;
                                    r.width = rect.x + cellW * (i + 1);
                                    r.y = rect.y;
                                    r.height = rect.height;
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 0, 2, extstream, isPrinting);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x + cellW * (subdiv - 1 + i);
                                    r.width = rect.x + cellW * (subdiv + i);
                                    r.y = rect.y;
                                    r.height = rect.height;
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 0, 2, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 0, 4, extstream, isPrinting);
                            break;
                        }
                    case -45:
                        {
                            int cellW = (rect.width - rect.x) / (subdiv - 1);
                            int cellH = (rect.height - rect.y) / (subdiv - 1);
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    arrVertex[0].x = rect.x + cellW * i;
                                    arrVertex[0].y = rect.y;
                                    // Here the first strip is anchored at the top and right edges,
                                    // and the second at the bottom and left edges. This is the
                                    // opposite corner pair from focus -50.
                                    arrVertex[1].x = rect.width;
                                    arrVertex[1].y = rect.height - cellH * i;
                                    arrVertex[2].x = rect.width;
                                    arrVertex[2].y = rect.height - cellH * (i + 1);
                                    arrVertex[3].x = rect.x + cellW * (i + 1);
                                    arrVertex[3].y = rect.y;
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    arrVertex[0].x = rect.width - cellW * i;
                                    arrVertex[0].y = rect.height;
                                    arrVertex[1].x = rect.x;
                                    arrVertex[1].y = rect.y + cellH * i;
                                    arrVertex[2].x = rect.x;
                                    arrVertex[2].y = rect.y + cellH * (i + 1);
                                    arrVertex[3].x = rect.width - cellW * (i + 1);
                                    arrVertex[3].y = rect.height;
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 2, 5, extstream, isPrinting);
                            break;
                        }
                    case 0:
                        {
                            int centerX = (rect.x + rect.width) / 2;
                            int centerY = (rect.y + rect.height) / 2;
                            int cellW = (rect.width - rect.x) / (2 * (subdiv - 1));
                            int cellH = (rect.height - rect.y) / (2 * (subdiv - 1));
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x;
                                    r.width = rect.width;
                                    r.y = rect.y + cellH * i;
                                    r.height = rect.y + cellH * (i + 1);
                                    // The first half runs forward through the stops, and the
                                    // second half reverses them. This is the opposite of focus -50
                                    // at angle 0.
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 1, 0, extstream, isPrinting);
                                }
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x;
                                    r.width = rect.width;
                                    r.y = rect.y + cellH * (subdiv - 1 + i);
                                    r.height = rect.y + cellH * (subdiv + i);
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 1, 0, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, a, b, 1, 4, extstream, isPrinting);
                            break;
                        }
                    default:
                        break;
                }
                break;
            case 100:
                switch (type) {
                    case -135:
                        {
                            int cellW = (rect.width - rect.x) * 2 / (subdiv - 1);
                            int cellH = (rect.height - rect.y) * 2 / (subdiv - 1);
                            if (subdiv > 0) {
                                // At focus 100 the top-left triangle takes the stops forward and
                                // the bottom-right triangle takes them reversed. This is the
                                // opposite of focus 0.
                                for (int i = 0; i < (subdiv + 1) / 2; i++) {
                                    arrVertex[0].x = rect.x;
                                    arrVertex[0].y = rect.y + cellH * i;
                                    arrVertex[1].x = rect.x + cellW * i;
                                    arrVertex[1].y = rect.y;
                                    arrVertex[2].x = rect.x + cellW * (i + 1);
                                    arrVertex[2].y = rect.y;
                                    arrVertex[3].x = rect.x;
                                    arrVertex[3].y = rect.y + cellH * (i + 1);
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                    // The second triangle is anchored on rect.width and
                                    // rect.height, mirroring the first through the centre of rect.
                                    arrVertex[0].x = rect.width;
                                    arrVertex[0].y = rect.height - cellH * i;
                                    arrVertex[1].x = rect.width - cellW * i;
                                    arrVertex[1].y = rect.height;
                                    arrVertex[2].x = rect.width - cellW * (i + 1);
                                    arrVertex[2].y = rect.height;
                                    arrVertex[3].x = rect.width;
                                    arrVertex[3].y = rect.height - cellH * (i + 1);
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 2, 0, extstream, isPrinting);
                            break;
                        }
                    case -90:
                        {
                            if (subdiv > 0) {
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x + stepX * i;
                                    r.width = rect.x + stepX * (i + 1);
                                    r.y = rect.y;
                                    r.height = rect.height;
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 0, 2, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 0, 2, extstream, isPrinting);
                            break;
                        }
                    case -45:
                        {
                            int cellW = (rect.width - rect.x) * 2 / (subdiv - 1);
                            int cellH = (rect.height - rect.y) * 2 / (subdiv - 1);
                            if (subdiv > 0) {
                                // This loop runs (subdiv + 1) / 2 times, as in the -135 case. For
                                // example, 5 stops give 3 iterations.
                                for (int i = 0; i < (subdiv + 1) / 2; i++) {
                                    arrVertex[0].x = rect.x;
                                    arrVertex[0].y = rect.height - cellH * i;
                                    arrVertex[1].x = rect.x + cellW * i;
                                    arrVertex[1].y = rect.height;
                                    arrVertex[2].x = rect.x + cellW * (i + 1);
                                    arrVertex[2].y = rect.height;
                                    arrVertex[3].x = rect.x;
                                    arrVertex[3].y = rect.height - cellH * (i + 1);
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                // The opposite corner strip, top-right, takes the stops in
                                // reverse.
                                for (int i = 0; i < (subdiv + 1) / 2; i++) {
                                    arrVertex[0].x = rect.width - cellW * i;
                                    arrVertex[0].y = rect.y;
                                    arrVertex[1].x = rect.width;
                                    arrVertex[1].y = rect.y + cellH * i;
                                    arrVertex[2].x = rect.width;
                                    arrVertex[2].y = rect.y + cellH * (i + 1);
                                    arrVertex[3].x = rect.width - cellW * (i + 1);
                                    arrVertex[3].y = rect.y;
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 2, 1, extstream, isPrinting);
                            break;
                        }
                    case 0:
                        {
                            if (subdiv > 0) {
                                // Horizontal bands run top to bottom with stops in forward order,
                                // the reverse of focus 0.
                                for (int i = 0; i < subdiv - 1; i++) {
                                    r.x = rect.x;
                                    r.width = rect.width;
                                    r.y = rect.y + stepY * i;
                                    r.height = rect.y + stepY * (i + 1);
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillRectGradient(xx, r, b, a, 1, 0, extstream, isPrinting);
                                }
                                break;
                            }
                            fillRectGradient(xx, rect, b, a, 1, 0, extstream, isPrinting);
                            break;
                        }
                    // An angle of 90 at focus 100 is accepted but paints nothing.
                    case 90:
                        break;
                    default:
                        // Angles from 223 to 246 reuse the same two-corner triangle layout as -135
                        // at this focus. Other angles fall through without drawing.
                        if (type > 222 && type < 247) {
                            int cellW = (rect.width - rect.x) * 2 / (subdiv - 1);
                            int cellH = (rect.height - rect.y) * 2 / (subdiv - 1);
                            if (subdiv > 0) {
                                for (int i = 0; i < (subdiv + 1) / 2; i++) {
                                    arrVertex[0].x = rect.x;
                                    arrVertex[0].y = rect.y + cellH * i;
                                    arrVertex[1].x = rect.x + cellW * i;
                                    arrVertex[1].y = rect.y;
                                    arrVertex[2].x = rect.x + cellW * (i + 1);
                                    arrVertex[2].y = rect.y;
                                    arrVertex[3].x = rect.x;
                                    arrVertex[3].y = rect.y + cellH * (i + 1);
                                    if (colorFill.colors != null && (i + 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[i * 2];
                                        a = colorFill.colors[(i + 1) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                    arrVertex[0].x = rect.width;
                                    arrVertex[0].y = rect.height - cellH * i;
                                    arrVertex[1].x = rect.width - cellW * i;
                                    arrVertex[1].y = rect.height;
                                    arrVertex[2].x = rect.width - cellW * (i + 1);
                                    arrVertex[2].y = rect.height;
                                    arrVertex[3].x = rect.width;
                                    arrVertex[3].y = rect.height - cellH * (i + 1);
                                    if (colorFill.colors != null && (subdiv - i - 1) * 2 < colorFill.colors.length) {
                                        b = colorFill.colors[(subdiv - i - 1) * 2];
                                        a = colorFill.colors[(subdiv - i - 2) * 2];
                                    }
                                    fillBoundsGradient(xx, arrVertex, b, a, 0);
                                }
                            } else {
                                // Unlike the other cases, this single-call fallback is an explicit
                                // else, and it runs only for the 223 to 246 angle range.
                                fillRectGradient(xx, rect, b, a, 2, 0, extstream, isPrinting);
                            }
                        }
                        break;
                }
                break;
            default:
                break;
        }
        return 0;
    }

    static int paintRectangleStrips(Graphics2D g, Rectangle rectangle, ColorFill fill, SNBD_EXTSTREAM extstream, boolean flag) {
        int i = 0;
        Vertex[] vertices = new Vertex[4];
        for (int j = 0; j < vertices.length; j++) {
            vertices[j] = new Vertex();
        }
        int colorA = fill.color;
        int colorB = fill.backColor;
        int flags = fill.shadeType;
        short style = (short) (int) fill.angle;
        int mode = fill.focus;
        int steps = fill.stopCount;
        // One stop has no strips to divide into; it is drawn as a single fill, like zero stops.
        if (1 == steps) steps = 0;
        // Rectangle width and height are used here as right and bottom edges, so (width - x) is
        // the span. Example: x 10, width 110, steps 5 gives strips 25 wide.
        int stripWidth = (rectangle.width - rectangle.x) / (steps - 1);
        int stripHeight = (rectangle.height - rectangle.y) / (steps - 1);
        if (8 == (fill.shadeType & 8)) colorA = 0;
        switch (mode) {
            case 100:
                switch (style) {
                    case -45:
                        int stepX = (rectangle.width - rectangle.x) / (steps - 1);
                        int stepY = (rectangle.height - rectangle.y) / (steps - 1);
                        // The weight signs pick the corner the strips grow from.
                        if (fill.weightA > 0.0D && fill.weightB > 0.0D && fill.weightC > 0.0D && fill.weightD > 0.0D)
                            if (steps > 0) {
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.x + stepX * step;
                                    vertices[0].y = rectangle.y + stepY * step;
                                    vertices[1].x = rectangle.x + stepX * step;
                                    vertices[1].y = rectangle.height;
                                    vertices[2].x = rectangle.x + stepX * (step + 1);
                                    vertices[2].y = rectangle.height;
                                    vertices[3].x = rectangle.x + stepX * (step + 1);
                                    vertices[3].y = rectangle.y + stepY * (step + 1);
                                    // The colours array is read at even indices only, so each stop
                                    // takes two slots. The check covers only the higher index.
                                    // When step is steps - 1 the lower index would be -2, but the
                                    // loop stops one short of that, so the lowest index read is 0.
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        // Stops are walked from the far end: with steps 4, step 0
                                        // blends colors[6] into colors[4], step 1 colors[4] into
                                        // colors[2], step 2 colors[2] into colors[0].
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    // One Vertex array is reused for every strip, so it has to be
                                    // fully rewritten before each fillBoundsGradient call.
                                    // Changing only some corners would leave coordinates from the
                                    // previous strip.
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                                // The second pass covers the triangle on the other side of the
                                // diagonal. Together the two passes tile the whole rectangle, one
                                // pair of strips per step.
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.width;
                                    vertices[0].y = rectangle.y + stepY * step;
                                    vertices[1].x = rectangle.x + stepX * step;
                                    vertices[1].y = rectangle.y + stepY * step;
                                    vertices[2].x = rectangle.x + stepX * (step + 1);
                                    vertices[2].y = rectangle.y + stepY * (step + 1);
                                    vertices[3].x = rectangle.width;
                                    vertices[3].y = rectangle.y + stepY * (step + 1);
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                            } else {
                                // This path runs only for steps of 0 or less. Steps of 0 still
                                // gets here without failing, because (steps - 1) is -1 and the
                                // divisions above succeed.
                                fillRectGradient(g, rectangle, colorA, colorB, 2, 0, extstream, flag);
                            }
                        // The four weight tests are independent ifs, not else-ifs. At most one
                        // matches, because each fixes the sign of weightA and weightC differently.
                        // Mixed signs such as A > 0 with B <= 0 match none, and nothing is drawn.
                        if (fill.weightA <= 0.0D && fill.weightB <= 0.0D && fill.weightC <= 0.0D && fill.weightD <= 0.0D)
                            if (steps > 0) {
                                // This mirrors the first case, stepping inward from the
                                // bottom-right corner (width, height) instead of outward from (x,
                                // y).
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.x;
                                    vertices[0].y = rectangle.height - stepY * step;
                                    vertices[1].x = rectangle.width - stepX * step;
                                    vertices[1].y = rectangle.height - stepY * step;
                                    vertices[2].x = rectangle.width - stepX * (step + 1);
                                    vertices[2].y = rectangle.height - stepY * (step + 1);
                                    vertices[3].x = rectangle.x;
                                    vertices[3].y = rectangle.height - stepY * (step + 1);
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.width - stepX * step;
                                    vertices[0].y = rectangle.y;
                                    vertices[1].x = rectangle.width - stepX * step;
                                    vertices[1].y = rectangle.height - stepY * step;
                                    vertices[2].x = rectangle.width - stepX * (step + 1);
                                    vertices[2].y = rectangle.height - stepY * (step + 1);
                                    vertices[3].x = rectangle.width - stepX * (step + 1);
                                    vertices[3].y = rectangle.y;
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                            } else {
                                // Colours are passed in reverse order compared with the
                                // all-positive case, so the gradient runs the other way.
                                fillRectGradient(g, rectangle, colorB, colorA, 2, 0, extstream, flag);
                            }
                        if (fill.weightA > 0.0D && fill.weightB > 0.0D && fill.weightC <= 0.0D && fill.weightD <= 0.0D)
                            if (steps > 0) {
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.x + stepX * step;
                                    vertices[0].y = rectangle.y;
                                    vertices[1].x = rectangle.x + stepX * step;
                                    vertices[1].y = rectangle.height - stepY * step;
                                    vertices[2].x = rectangle.x + stepX * (step + 1);
                                    vertices[2].y = rectangle.height - stepY * (step + 1);
                                    vertices[3].x = rectangle.x + stepX * (step + 1);
                                    vertices[3].y = rectangle.y;
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.x + stepX * step;
                                    vertices[0].y = rectangle.height - stepY * step;
                                    vertices[1].x = rectangle.width;
                                    vertices[1].y = rectangle.height - stepY * step;
                                    vertices[2].x = rectangle.width;
                                    vertices[2].y = rectangle.height - stepY * (step + 1);
                                    vertices[3].x = rectangle.x + stepX * (step + 1);
                                    vertices[3].y = rectangle.height - stepY * (step + 1);
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                            } else {
                                // The trailing 1, rather than 0, selects a different gradient
                                // direction in fillRectGradient. The colour order matches the
                                // all-positive case.
                                fillRectGradient(g, rectangle, colorA, colorB, 2, 1, extstream, flag);
                            }
                        if (fill.weightA <= 0.0D && fill.weightB <= 0.0D && fill.weightC > 0.0D && fill.weightD > 0.0D)
                            if (steps > 0) {
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.x;
                                    vertices[0].y = rectangle.y + stepY * step;
                                    vertices[1].x = rectangle.width - stepX * step;
                                    vertices[1].y = rectangle.y + stepY * step;
                                    vertices[2].x = rectangle.width - stepX * (step + 1);
                                    vertices[2].y = rectangle.y + stepY * (step + 1);
                                    vertices[3].x = rectangle.x;
                                    vertices[3].y = rectangle.y + stepY * (step + 1);
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                                for (int step = 0; step < steps - 1; step++) {
                                    vertices[0].x = rectangle.width - stepX * step;
                                    vertices[0].y = rectangle.height;
                                    vertices[1].x = rectangle.width - stepX * step;
                                    vertices[1].y = rectangle.y + stepY * step;
                                    vertices[2].x = rectangle.width - stepX * (step + 1);
                                    vertices[2].y = rectangle.y + stepY * (step + 1);
                                    vertices[3].x = rectangle.width - stepX * (step + 1);
                                    vertices[3].y = rectangle.height;
                                    if ((steps - step - 1) * 2 < fill.colors.length) {
                                        colorB = fill.colors[(steps - step - 1) * 2];
                                        colorA = fill.colors[(steps - step - 2) * 2];
                                    }
                                    fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                }
                            } else {
                                fillRectGradient(g, rectangle, colorB, colorA, 2, 1, extstream, flag);
                            }
                    // There is no break after case -45, so once a weight case has drawn, control
                    // falls into default and returns 0. Any other style returns 0 without drawing.
                    default:
                        return 0;
                }
            // Mode 0 does nothing here. The nested switch only has a default.
            case 0:
                switch (style) {
                    default:
                        break;
                }
                break;
        }
        return 0;
    }

    static int paintDiagonalStrips(Graphics2D g, Rectangle rectangle, ColorFill fill, SNBD_EXTSTREAM extstream, boolean flag) {
        int i = 0;
        Vertex[] vertices = new Vertex[4];
        for (int j = 0; j < vertices.length; j++) {
            vertices[j] = new Vertex();
        }
        int colorA = fill.color;
        int colorB = fill.backColor;
        int flags = fill.shadeType;
        short style = (short) (int) fill.angle;
        int mode = fill.focus;
        int steps = fill.stopCount;
        // One stop has no rings to divide into; it is drawn as a single fill, like zero stops.
        if (1 == steps) steps = 0;
        if (8 == (fill.shadeType & 8)) colorA = 0;
        // The half-span is split into (steps - 1) rings, so each step moves half as far as in
        // paintRectangleStrips. Example: x 0, width 200, steps 5 gives stepX 25.
        int stepX = (rectangle.width - rectangle.x) / (2 * (steps - 1));
        int stepY = (rectangle.height - rectangle.y) / (2 * (steps - 1));
        // The centre is the midpoint of the left and right edges, since width and height act as
        // coordinates. Example: x 0, width 200 gives centerX 100.
        int centerX = (rectangle.x + rectangle.width) / 2;
        int centerY = (rectangle.y + rectangle.height) / 2;
        // Each step draws four bands (top, left, right, bottom) around the centre.
        switch (mode) {
            case 100:
                switch (style) {
                    case -45:
                        if (steps > 0) {
                            for (int step = 0; step < steps - 1; step++) {
                                // At step 0 the inner edge collapses to the centre point, so the
                                // first band of each side is a triangle.
                                vertices[0].x = centerX - stepX * step;
                                vertices[0].y = centerY - stepY * step;
                                vertices[1].x = centerX + stepX * step;
                                vertices[1].y = centerY - stepY * step;
                                vertices[2].x = centerX + stepX * (step + 1);
                                vertices[2].y = centerY - stepY * (step + 1);
                                vertices[3].x = centerX - stepX * (step + 1);
                                vertices[3].y = centerY - stepY * (step + 1);
                                // Unlike the rectangle strips, this indexes forward: step 0 blends
                                // colors[0] into colors[2]. The check only guards the higher
                                // index. If the array is too short, the last colours loaded are
                                // kept for the remaining rings.
                                if ((step + 1) * 2 < fill.colors.length) {
                                    colorB = fill.colors[step * 2];
                                    colorA = fill.colors[(step + 1) * 2];
                                }
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                // The left, right and bottom bands reuse the colours chosen for
                                // the top band, so all four sides of a ring match.
                                vertices[0].x = centerX - stepX * step;
                                vertices[0].y = centerY - stepY * step;
                                vertices[1].x = centerX - stepX * step;
                                vertices[1].y = centerY + stepY * step;
                                vertices[2].x = centerX - stepX * (step + 1);
                                vertices[2].y = centerY + stepY * (step + 1);
                                vertices[3].x = centerX - stepX * (step + 1);
                                vertices[3].y = centerY - stepY * (step + 1);
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                vertices[0].x = centerX + stepX * step;
                                vertices[0].y = centerY - stepY * step;
                                vertices[1].x = centerX + stepX * step;
                                vertices[1].y = centerY + stepY * step;
                                vertices[2].x = centerX + stepX * (step + 1);
                                vertices[2].y = centerY + stepY * (step + 1);
                                vertices[3].x = centerX + stepX * (step + 1);
                                vertices[3].y = centerY - stepY * (step + 1);
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                vertices[0].x = centerX - stepX * step;
                                vertices[0].y = centerY + stepY * step;
                                vertices[1].x = centerX + stepX * step;
                                vertices[1].y = centerY + stepY * step;
                                vertices[2].x = centerX + stepX * (step + 1);
                                vertices[2].y = centerY + stepY * (step + 1);
                                vertices[3].x = centerX - stepX * (step + 1);
                                vertices[3].y = centerY + stepY * (step + 1);
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                            }
                        } else {
                            // The trailing 7 selects the centred gradient in fillRectGradient for
                            // non-positive step counts.
                            fillRectGradient(g, rectangle, colorB, colorA, 2, 7, extstream, flag);
                        }
                    // Case -45 falls into default on purpose. The default only breaks, so this has
                    // no effect.
                    default:
                        break;
                }
                break;
            // Mode 0 recomputes the same steps under new names. Its values are identical to stepX
            // and stepY.
            case 0:
                switch (style) {
                    case -45:
                        int ringStepX = (rectangle.width - rectangle.x) / (2 * (steps - 1));
                        int ringStepY = (rectangle.height - rectangle.y) / (2 * (steps - 1));
                        if (steps > 0) {
                            for (int step = 0; step < steps - 1; step++) {
                                vertices[0].x = centerX - ringStepX * step;
                                vertices[0].y = centerY - ringStepY * step;
                                vertices[1].x = centerX + ringStepX * step;
                                vertices[1].y = centerY - ringStepY * step;
                                vertices[2].x = centerX + ringStepX * (step + 1);
                                vertices[2].y = centerY - ringStepY * (step + 1);
                                vertices[3].x = centerX - ringStepX * (step + 1);
                                vertices[3].y = centerY - ringStepY * (step + 1);
                                // This is indexed from the far end like paintRectangleStrips,
                                // which reverses the colour order compared with mode 100.
                                if ((steps - step - 1) * 2 < fill.colors.length) {
                                    colorB = fill.colors[(steps - step - 1) * 2];
                                    colorA = fill.colors[(steps - step - 2) * 2];
                                }
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                vertices[0].x = centerX - ringStepX * step;
                                vertices[0].y = centerY - ringStepY * step;
                                vertices[1].x = centerX - ringStepX * step;
                                vertices[1].y = centerY + ringStepY * step;
                                vertices[2].x = centerX - ringStepX * (step + 1);
                                vertices[2].y = centerY + ringStepY * (step + 1);
                                vertices[3].x = centerX - ringStepX * (step + 1);
                                vertices[3].y = centerY - ringStepY * (step + 1);
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                vertices[0].x = centerX + ringStepX * step;
                                vertices[0].y = centerY - ringStepY * step;
                                vertices[1].x = centerX + ringStepX * step;
                                vertices[1].y = centerY + ringStepY * step;
                                vertices[2].x = centerX + ringStepX * (step + 1);
                                vertices[2].y = centerY + ringStepY * (step + 1);
                                vertices[3].x = centerX + ringStepX * (step + 1);
                                vertices[3].y = centerY - ringStepY * (step + 1);
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                                vertices[0].x = centerX - ringStepX * step;
                                vertices[0].y = centerY + ringStepY * step;
                                vertices[1].x = centerX + ringStepX * step;
                                vertices[1].y = centerY + ringStepY * step;
                                vertices[2].x = centerX + ringStepX * (step + 1);
                                vertices[2].y = centerY + ringStepY * (step + 1);
                                vertices[3].x = centerX - ringStepX * (step + 1);
                                vertices[3].y = centerY + ringStepY * (step + 1);
                                fillBoundsGradient(g, vertices, colorB, colorA, 0);
                            }
                        } else {
                            // The colour order here is the opposite of the mode 100 fallback.
                            fillRectGradient(g, rectangle, colorA, colorB, 2, 7, extstream, flag);
                        }
                    default:
                        break;
                }
        }
        return 0;
    }

    static int paintByStyle(Graphics2D g, Rectangle rectangle, ColorFill fill, SNBD_EXTSTREAM extstream, boolean flag) {
        // Patterns 7 and 4 share a painter. Any other pattern value draws nothing. The painters'
        // return values are discarded, and this method always returns 0.
        switch (fill.pattern) {
            case 6:
                paintDiagonalStrips(g, rectangle, fill, extstream, flag);
                break;
            case 7:
            case 4:
                paintPattern(g, rectangle, fill, extstream, flag);
                break;
            case 5:
                paintRectangleStrips(g, rectangle, fill, extstream, flag);
                break;
        }
        return 0;
    }

	/**
	 * Draws the end decorations of a line in the given fill color, either onto the graphics
	 * (bDraw false) or into the extended stream (bDraw true). The line runs from
	 * (bounds.x, bounds.y) to (bounds.width, bounds.height).
	 */
	static int drawLineEnds(Graphics2D g2d, Rectangle bounds, int style1, int style2, int fill, int lineWidth, int sx1, int sy1, int sx2, int sy2, SNBD_EXTSTREAM s, boolean bDraw) {	

		int[] xPoints = new int[5];
		int[] yPoints = new int[5];
		int divisor = 50, modifier = 20;
		// fill is packed with red in the low byte, green next, then blue, so 0x0000FF gives pure
		// red.
		Color c = new Color(fill & 0xff, (fill >> 8) & 0xff, (fill >> 16) & 0xff);

		// Bounds holds two endpoints, not a box: (x, y) is the start and (width, height) is the
		// end.
		double x2 = bounds.width;
		double x1 = bounds.x;
		double y2 = bounds.height;
		double y1 = bounds.y;
		// Every decoration divides by this length to get a unit direction. For a line from (0,0)
		// to (10,0), dist is 10 and the direction is (1,0).
		double dist = Math.sqrt((bounds.width - bounds.x) * (bounds.width - bounds.x)
				+ (bounds.height - bounds.y) * (bounds.height - bounds.y));
		int decorationWidth = 0, decorationLength = 0;
		double newx = 0, newy = 0;
		double t = 0;
	
		switch (style1) {
	
		case 0: // none
			break;
	
		case 1: // triangle
		default:
			// The default size is 1.5 line widths across each side and 3 line widths along the
			// line. Integer division truncates, so lineWidth 3 gives decorationWidth 4.
			decorationWidth = lineWidth * 3 / 2;
			decorationLength = lineWidth * 3;
	
			// sx1 picks the width, 0 narrow or 2 wide. Any other value keeps the default.
			if (sx1 == 0)
				decorationWidth = lineWidth;
	
			if (sx1 == 2)
				decorationWidth = lineWidth * 5 / 2;
	
			// sy1 picks the length, 0 short or 2 long. Any other value keeps the default.
			if (sy1 == 0)
				decorationLength = lineWidth * 2;
	
			if (sy1 == 2)
				decorationLength = lineWidth * 5;
	
			// This is the base centre of the triangle, decorationLength back along the line from the start
			// point.
			newx = x1 + decorationLength * (x2 - x1) / dist;
			newy = y1 + decorationLength * (y2 - y1) / dist;
	
			// (dy, -dx) scaled by decorationWidth is the perpendicular offset. For (0,0)-(10,0) with
			// lineWidth 2, the points are (0,0), (6,-3), (6,3), (0,0).
			t = decorationWidth * (y2 - y1) / dist;
			// Slot 3 repeats the tip so the four drawn points close the triangle.
			xPoints[3] = xPoints[0] = (int) x1;
			xPoints[1] = (int) (newx + t);
			xPoints[2] = (int) (newx - t);
	
			t = decorationWidth * (x2 - x1) / dist;
			yPoints[3] = yPoints[0] = (int) y1;
			yPoints[1] = (int) (newy - t);
			yPoints[2] = (int) (newy + t);
	
			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 4);
				// The colour goes back to white after each fill so later drawing on g2d does not
				// pick up the decoration colour.
				g2d.setColor(Color.white);
			}
			else { 
				Point[] p = new Point[4];
				for (int i = 0; i < p.length; i++) {
					p[i] = new Point();
					p[i].x = xPoints[i];
					p[i].y = yPoints[i];
				}
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_polygon(s, p, 4);
			}
			break;
	
		case 2: // notched arrow
			decorationWidth = lineWidth * 3 / 2;
			decorationLength = lineWidth * 3;
	
			if (sx1 == 0)
				decorationWidth = lineWidth;
	
			if (sx1 == 2)
				decorationWidth = lineWidth * 5 / 2;
	
			if (sy1 == 0)
				decorationLength = lineWidth * 2;
	
			if (sy1 == 2)
				decorationLength = lineWidth * 5;
	
			// Halving the length and width makes this head half the size of a triangle with the
			// same settings.
			newx = x1 + decorationLength * (x2 - x1) / (2 * dist);
			newy = y1 + decorationLength * (y2 - y1) / (2 * dist);
	
			t = decorationWidth * (y2 - y1) / (2 * dist);
			xPoints[4] = xPoints[0] = (int) x1;
			xPoints[1] = (int) (newx + t);
			xPoints[3] = (int) (newx - t);
	
			t = decorationWidth * (x2 - x1) / (2 * dist);
			yPoints[4] = yPoints[0] = (int) y1;
			yPoints[1] = (int) (newy - t);
			yPoints[3] = (int) (newy + t);

			// The notch point sits at one third of decorationLength. That is inside the wing base at one half,
			// so the back edge bends toward the tip.
			newx = x1 + decorationLength * (x2 - x1) / (3 * dist);
			newy = y1 + decorationLength * (y2 - y1) / (3 * dist);
	
			xPoints[2] = (int) newx;
			yPoints[2] = (int) newy;

			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 5);
				g2d.setColor(Color.white);
			}
			else {
				Point[] p = new Point[5];
				for (int i = 0; i < p.length; i++) {
					p[i] = new Point();
					p[i].x = xPoints[i];
					p[i].y = yPoints[i];
				}
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_polygon(s, p, 5);
			}
			break;
	
		case 3: // diamond
			decorationWidth = lineWidth * 3 / 2;
			decorationLength = lineWidth * 3;
	
			if (sx1 == 0)
				decorationWidth = lineWidth;
	
			if (sx1 == 2)
				decorationWidth = lineWidth * 5 / 2;
	
			if (sy1 == 0)
				decorationLength = lineWidth * 2;
	
			if (sy1 == 2)
				decorationLength = lineWidth * 5;
	
			// The side corners sit at half length but use the full width. The far corner at full
			// length closes the diamond.
			newx = x1 + decorationLength * (x2 - x1) / (2 * dist);
			newy = y1 + decorationLength * (y2 - y1) / (2 * dist);
	
			t = decorationWidth * (y2 - y1) / dist;
			xPoints[4] = xPoints[0] = (int) x1;
			xPoints[1] = (int) (newx + t);
			xPoints[3] = (int) (newx - t);
	
			t = decorationWidth * (x2 - x1) / dist;
			yPoints[4] = yPoints[0] = (int) y1;
			yPoints[1] = (int) (newy - t);
			yPoints[3] = (int) (newy + t);

			newx = x1 + decorationLength * (x2 - x1) / dist;
			newy = y1 + decorationLength * (y2 - y1) / dist;

			xPoints[2] = (int) newx;
			yPoints[2] = (int) newy;

			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 5);
				g2d.setColor(Color.white);
			}
			else {
				Point[] p = new Point[5];
				for (int i = 0; i < p.length; i++) {
					p[i] = new Point();
					p[i].x = xPoints[i];
					p[i].y = yPoints[i];
				}
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_polygon(s, p, 5);
			}
			break;

		case 4: // oval
			decorationWidth = lineWidth * 3 / 2;
			decorationLength = lineWidth * 3;
	
			if (sx1 == 0)
				decorationWidth = lineWidth;
	
			if (sx1 == 2)
				decorationWidth = lineWidth * 5 / 2;
	
			if (sy1 == 0)
				decorationLength = lineWidth * 2;
	
			if (sy1 == 2)
				decorationLength = lineWidth * 5;
	
			// The oval's box runs from one corner offset at the start point to the opposite corner
			// at full length. Its extent therefore depends on the line direction.
			newx = x1 + decorationLength * (x2 - x1) / dist;
			newy = y1 + decorationLength * (y2 - y1) / dist;
	
			t = decorationWidth * (y2 - y1) / dist;

			double x3 = x1 + t;
			double x4 = newx - t;

			t = decorationWidth * (x2 - x1) / dist;
			double y3 = y1 - t;
			double y4 = newy + t;

			if (!bDraw) {
				g2d.setColor(c);
				// fillOval draws only when the width and height are positive. The sign of x4 - x3
				// and y4 - y3 follows the line direction, so the box starts at the smaller corner.
				g2d.fillOval((int) Math.min(x3, x4), (int) Math.min(y3, y4), (int) Math.abs(x4 - x3), (int) Math.abs(y4 - y3));
				g2d.setColor(Color.white);
			}
			else {
				docext.snbd_add_fillcolor(s, fill);
				// Both axes are converted to points with the x resolution.
				docext.snbd_add_ellipse(s, (float) toPoints((int) x3, s.getXdpi()), (float) toPoints((int) y3, s.getXdpi()), 
						(float) toPoints((int) x4, s.getXdpi()), (float) toPoints((int) y4, s.getXdpi()), fill, fill, 0, lineWidth, 0);
			}
			break;

		case 5: // open arrow
			decorationWidth = lineWidth * 3 / 2;
			decorationLength = lineWidth * 3;

			if (sx1 == 0)
				decorationWidth = lineWidth;

			if (sx1 == 2)
				decorationWidth = lineWidth * 5 / 2;

			if (sy1 == 0)
				decorationLength = lineWidth * 2;

			if (sy1 == 2)
				decorationLength = lineWidth * 5;

			newx = x1 + decorationLength * (x2 - x1) / (2 * dist);
			newy = y1 + decorationLength * (y2 - y1) / (2 * dist);

			// offX and offY are the half-size perpendicular offset. The wing lines below double
			// them to reach the full decorationWidth.
			double offX = decorationWidth * (y2 - y1) / (2 * dist);
			double offY = decorationWidth * (x2 - x1) / (2 * dist);

			xPoints[4] = xPoints[0] = (int) x1;
			xPoints[1] = (int) (newx + offX);

			xPoints[2] = (int) newx;
			xPoints[3] = (int) (newx - offX);

			yPoints[4] = yPoints[0] = (int) y1;
			yPoints[1] = (int) (newy - offY);

			yPoints[2] = (int) newy;
			yPoints[3] = (int) (newy + offY);

			// The open wing ends use the full length, unlike the polygon built above at half
			// length.
			newx = x1 + decorationLength * (x2 - x1) / dist;
			newy = y1 + decorationLength * (y2 - y1) / dist;

			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 5);
				g2d.drawLine((int) x1, (int) y1, (int) (newx + 2*offX), (int) (newy - 2*offY));
				g2d.drawLine((int) x1, (int) y1, (int) (newx - 2*offX), (int) (newy + 2*offY));
				g2d.setColor(Color.white);
			}
			else {
				docext.snbd_add_linecolor(s, fill);
				// The stream path starts from the raw start point, while the graphics branch uses
				// the same point through x1 and y1.
				docext.snbd_moveto(s, bounds.x, bounds.y);
				docext.snbd_add_line(s, (float) (newx + 2*offX), (float) (newy - 2*offY));
				docext.snbd_moveto(s, bounds.x, bounds.y);
				docext.snbd_add_line(s, (float) (newx - 2*offX), (float) (newy + 2*offY));
			}
			break;
		}
	
		// The end decoration mirrors the start decoration. It measures back from (x2, y2) by
		// subtracting the direction, so the head points outward at the far end.
		switch (style2) {
	
		case 0: // none
			break;
	
		case 1: // triangle
		default:
			decorationWidth = lineWidth * 3 / 2;
			decorationLength = lineWidth * 3;
	
			if (sx2== 0)
				decorationWidth = lineWidth;
	
			if (sx2 == 2)
				decorationWidth = lineWidth * 5 / 2;
	
			if (sy2 == 0)
				decorationLength = lineWidth * 2;
	
			if (sy2 == 2)
				decorationLength = lineWidth * 5;
	
			// The base centre lies decorationLength before the end point. The tip is the end point itself.
			newx = x2 - decorationLength * (x2 - x1) / dist;
			newy = y2 - decorationLength * (y2 - y1) / dist;
	
			t = decorationWidth * (y2 - y1) / dist;
			xPoints[3] = xPoints[0] = (int) x2;
			xPoints[1] = (int) (newx + t);
			xPoints[2] = (int) (newx - t);
	
			t = decorationWidth * (x2 - x1) / dist;
			yPoints[3] = yPoints[0] = (int) y2;
			yPoints[1] = (int) (newy - t);
			yPoints[2] = (int) (newy + t);
	
			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 4);
				g2d.setColor(Color.white);
			}
			else { 
				Point[] p = new Point[4];
				for (int i = 0; i < p.length; i++) {
					p[i] = new Point();
					p[i].x = xPoints[i];
					p[i].y = yPoints[i];
				}
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_polygon(s, p, 4);
			}
			break;
	
		case 2: // notched arrow
			decorationWidth = lineWidth * 3 / 2;
			decorationLength = lineWidth * 3;
	
			if (sx2 == 0)
				decorationWidth = lineWidth;
	
			if (sx2 == 2)
				decorationWidth = lineWidth * 5 / 2;
	
			if (sy2 == 0)
				decorationLength = lineWidth * 2;
	
			if (sy2 == 2)
				decorationLength = lineWidth * 5;
	
			newx = x2 - decorationLength * (x2 - x1) / (2 * dist);
			newy = y2 - decorationLength * (y2 - y1) / (2 * dist);
	
			t = decorationWidth * (y2 - y1) / (2 * dist);
			xPoints[4] = xPoints[0] = (int) x2;
			xPoints[1] = (int) (newx + t);
			xPoints[3] = (int) (newx - t);
	
			t = decorationWidth * (x2 - x1) / (2 * dist);
			yPoints[4] = yPoints[0] = (int) y2;
			yPoints[1] = (int) (newy - t);
			yPoints[3] = (int) (newy + t);

			// The notch lies at one third of decorationLength back from the end. That keeps it between the tip
			// and the wing base.
			newx = x2 - decorationLength * (x2 - x1) / (3 * dist);
			newy = y2 - decorationLength * (y2 - y1) / (3 * dist);
	
			xPoints[2] = (int) newx;
			yPoints[2] = (int) newy;
	
			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 5);
				g2d.setColor(Color.white);
			}
			else {
				Point[] p = new Point[5];
				for (int i = 0; i < p.length; i++) {
					p[i] = new Point();
					p[i].x = xPoints[i];
					p[i].y = yPoints[i];
				}
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_polygon(s, p, 5);
			}
			break;
	
		case 3: // diamond
			decorationWidth = lineWidth * 3 / 2;
			decorationLength = lineWidth * 3;
	
			if (sx2 == 0)
				decorationWidth = lineWidth;
	
			if (sx2 == 2)
				decorationWidth = lineWidth * 5 / 2;
	
			if (sy2 == 0)
				decorationLength = lineWidth * 2;
	
			if (sy2 == 2)
				decorationLength = lineWidth * 5;
	
			newx = x2 - decorationLength * (x2 - x1) / (2 * dist);
			newy = y2 - decorationLength * (y2 - y1) / (2 * dist);
	
			t = decorationWidth * (y2 - y1) / dist;
			xPoints[4] = xPoints[0] = (int) x2;
			xPoints[1] = (int) (newx + t);
	
			xPoints[3] = (int) (newx - t);
	
			t = decorationWidth * (x2 - x1) / dist;
			yPoints[4] = yPoints[0] = (int) y2;
			yPoints[1] = (int) (newy - t);
			yPoints[3] = (int) (newy + t);

			// The far corner of the diamond lies a full decorationLength back from the end point.
			newx = x2 - decorationLength * (x2 - x1) / dist;
			newy = y2 - decorationLength * (y2 - y1) / dist;

			xPoints[2] = (int) newx;
			yPoints[2] = (int) newy;
	
			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 5);
				g2d.setColor(Color.white);
			}
			else {
				Point[] p = new Point[5];
				for (int i = 0; i < p.length; i++) {
					p[i] = new Point();
					p[i].x = xPoints[i];
					p[i].y = yPoints[i];
				}
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_polygon(s, p, 5);
			}
			break;

		case 4: // oval
			decorationWidth = lineWidth * 3 / 2;
			decorationLength = lineWidth * 3;
	
			if (sx2 == 0)
				decorationWidth = lineWidth;
	
			if (sx2 == 2)
				decorationWidth = lineWidth * 5 / 2;
	
			if (sy2 == 0)
				decorationLength = lineWidth * 2;
	
			if (sy2 == 2)
				decorationLength = lineWidth * 5;
	
			// The box spans from the point decorationLength back to the end point, with corners offset by the
			// perpendicular.
			newx = x2 - decorationLength * (x2 - x1) / dist;
			newy = y2 - decorationLength * (y2 - y1) / dist;
	
			t = decorationWidth * (y2 - y1) / dist;

			double x3 = newx + t;
			double x4 = x2 - t;

			t = decorationWidth * (x2 - x1) / dist;
			double y3 = newy - t;
			double y4 = y2 + t;

			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillOval((int) Math.min(x3, x4), (int) Math.min(y3, y4), (int) Math.abs(x4 - x3), (int) Math.abs(y4 - y3));
				g2d.setColor(Color.white);
			}
			else {
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_ellipse(s, (float) toPoints((int) x3, s.getXdpi()), (float) toPoints((int) y3, s.getXdpi()), 
						(float) toPoints((int) x4, s.getXdpi()), (float) toPoints((int) y4, s.getXdpi()), fill, fill, 0, lineWidth, 0);
			}
			break;

		case 5: // open arrow
			decorationWidth = lineWidth * 3 / 2;
			decorationLength = lineWidth * 3;

			if (sx2 == 0)
				decorationWidth = lineWidth;

			if (sx2 == 2)
				decorationWidth = lineWidth * 5 / 2;

			if (sy2 == 0)
				decorationLength = lineWidth * 2;

			if (sy2 == 2)
				decorationLength = lineWidth * 5;

			newx = x2 - decorationLength * (x2 - x1) / (2 * dist);
			newy = y2 - decorationLength * (y2 - y1) / (2 * dist);

			double offX = decorationWidth * (y2 - y1) / (2 * dist);
			double offY = decorationWidth * (x2 - x1) / (2 * dist);

			xPoints[4] = xPoints[0] = (int) x2;
			xPoints[1] = (int) (newx + offX);

			xPoints[2] = (int) newx;
			xPoints[3] = (int) (newx - offX);

			yPoints[4] = yPoints[0] = (int) y2;
			yPoints[1] = (int) (newy - offY);

			yPoints[2] = (int) newy;
			yPoints[3] = (int) (newy + offY);

			newx = x2 - decorationLength * (x2 - x1) / dist;
			newy = y2 - decorationLength * (y2 - y1) / dist;

			if (!bDraw) {
				g2d.setColor(c);
				g2d.fillPolygon(xPoints, yPoints, 5);
				g2d.drawLine((int) x2, (int) y2, (int) (newx + 2*offX), (int) (newy - 2*offY));
				g2d.drawLine((int) x2, (int) y2, (int) (newx - 2*offX), (int) (newy + 2*offY));
				g2d.setColor(Color.white);
			}
			else {
				Point[] p = new Point[5];
				for (int i = 0; i < p.length; i++) {
					p[i] = new Point();
					p[i].x = xPoints[i];
					p[i].y = yPoints[i];
				}
				docext.snbd_add_fillcolor(s, fill);
				docext.snbd_add_polygon(s, p, 5);
				docext.snbd_add_linecolor(s, fill);
				// The wing lines start from the end point as stored in bounds.
				docext.snbd_moveto(s, bounds.width, bounds.height);
				docext.snbd_add_line(s, (float) (newx + 2*offX), (float) (newy - 2*offY));
				docext.snbd_moveto(s, bounds.width, bounds.height);
				docext.snbd_add_line(s, (float) (newx - 2*offX), (float) (newy + 2*offY));
			}
			break;
		}
	
		// The result is always 0.
		return 0;

	}

    /**
     * Draws one straight segment from (rect.x, rect.y) to (rect.width, rect.height) in the
     * LineStyle's color and width, with an optional multi-line pattern and end decorations. When
     * draw_content is true, the pattern lines go to pstream in points instead of g. Always returns
     * 0.
     */
    static int drawLine(Graphics2D g, Rectangle rect, LineStyle ls, SNBD_EXTSTREAM pstream, boolean draw_content) {
        int psize = 0;
        int f1 = 0;
        int width = 1;
        int startwidth = 1;
        int startlen = 1;
        int endwidth = 1;
        int endlen = 1;
        int starttype = 0;
        int endtype = 0;
        int j = 0;
        // Nothing is drawn when bit 0x80000 is set and bit 8 is clear.
        if ((ls.flags & 8) == 0 && (ls.flags & 0x80000) != 0)
            return 0;
        // A negative style width keeps the default of 1.
        if (ls.width >= 0)
            width = ls.width;
        psize = width;
        int lc = ls.color;
        // The packed 0x00BBGGRR value is unpacked into red, green and blue bytes.
        Color color = new Color(lc & 0xFF, lc >> 8 & 0xFF, lc >> 16 & 0xFF);
        g.setStroke(new BasicStroke(width, 0, 0));
        g.setColor(color);
        switch (ls.style) {
            case 0:
                if (!draw_content) {
                    g.drawLine(rect.x, rect.y, rect.width, rect.height);
                    break;
                }
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height, pstream.getXdpi()));
                break;
            case 1:
                if (!draw_content) {
                    g.drawLine(rect.x, rect.y, rect.width, rect.height);
                    // Patterns 1 to 4 add parallel copies offset vertically by one line width
                    // (psize). Patterns 2 to 4 draw the copies at a third of that width.
                    g.drawLine(rect.x, rect.y + psize, rect.width, rect.height + psize);
                    break;
                }
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height, pstream.getXdpi()));
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y + psize, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height + psize, pstream.getXdpi()));
                break;
            case 2:
                if (!draw_content) {
                    g.drawLine(rect.x, rect.y, rect.width, rect.height);
                    g.setStroke(new BasicStroke(width / 3.0F, 0, 0));
                    g.drawLine(rect.x, rect.y + psize, rect.width, rect.height + psize);
                    break;
                }
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height, pstream.getXdpi()));
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y + psize, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height + psize, pstream.getXdpi()));
                break;
            case 3:
                if (!draw_content) {
                    g.drawLine(rect.x, rect.y, rect.width, rect.height);
                    g.setStroke(new BasicStroke(width / 3.0F, 0, 0));
                    g.drawLine(rect.x, rect.y - psize, rect.width, rect.height - psize);
                    break;
                }
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height, pstream.getXdpi()));
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y - psize, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height - psize, pstream.getXdpi()));
                break;
            case 4:
                if (!draw_content) {
                    g.drawLine(rect.x, rect.y, rect.width, rect.height);
                    g.setStroke(new BasicStroke(width / 3.0F, 0, 0));
                    g.drawLine(rect.x, rect.y + psize, rect.width, rect.height + psize);
                    g.drawLine(rect.x, rect.y - psize, rect.width, rect.height - psize);
                    break;
                }
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height, pstream.getXdpi()));
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y - psize, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height - psize, pstream.getXdpi()));
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y + psize, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height + psize, pstream.getXdpi()));
                break;
            default:
                if (!draw_content) {
                    g.drawLine(rect.x, rect.y, rect.width, rect.height);
                    break;
                }
                docext.snbd_moveto(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y, pstream.getXdpi()));
                docext.snbd_add_line(pstream, (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height, pstream.getXdpi()));
                break;
        }
        if (ls.startType > 0)
            starttype = ls.startType;
        if (ls.endType > 0)
            endtype = ls.endType;
        if (ls.startWidth != -1)
            startwidth = ls.startWidth;
        if (ls.startLength != -1)
            startlen = ls.startLength;
        if (ls.endWidth != -1)
            endwidth = ls.endWidth;
        if (ls.endLength != -1)
            endlen = ls.endLength;
        // The arrow-head size is at least 8 even for thin lines, so the heads stay visible.
        if (psize < 8)
            psize = 8;
        drawLineEnds(g, rect, starttype, endtype, ls.color, psize, startwidth, startlen, endwidth, endlen, pstream, draw_content);
        // The stroke is reset to 1 so later drawing on the shared Graphics2D is not left at this
        // line's width.
        g.setStroke(new BasicStroke(1.0F, 0, 0));
        return 0;
    }

    static int drawFrame(Graphics2D g, Rectangle rect, int color, int fillType, int draw) {
        g.setColor(new Color(color & 0xFF, color >> 8 & 0xFF, color >> 16 & 0xFF));
        // Corner-pair rectangles are turned into a width and height for AWT by subtracting x and
        // y.
        g.drawRect(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);
        return 0;
    }

    public static int fillFrame(Graphics2D g, Rectangle rect, int cl_f, int cl_b, int fillType, int draw) {
        Color color;
        int i = 0;
        color = new Color(cl_f & 0xFF, cl_f >> 8 & 0xFF, cl_f >> 16 & 0xFF);
        // Mid grey (128,128,128) is replaced by Color.darkGray for both the fill and the border.
        if (128 == color.getRed() && 128 == color.getGreen() && 128 == color.getBlue())
            color = Color.darkGray;
        g.setColor(color);
        g.setPaintMode();
        g.fillRect(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);
        color = new Color(cl_b & 0xFF, cl_b >> 8 & 0xFF, cl_b >> 16 & 0xFF);
        if (128 == color.getRed() && 128 == color.getGreen() && 128 == color.getBlue())
            color = Color.darkGray;
        g.setColor(color);
        g.drawRect(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);
        return i;
    }

    /**
     * rect holds the arc's bounding corners; sta and ma are the start and end angles in degrees.
     */
    static int drawArc(Graphics2D g, Rectangle rect, Rectangle bound, float sta, float ma, int color, int pattern, int width, SNBD_EXTSTREAM pstream, boolean draw_content) {
        int j;
        Color color_rep = new Color(color & 0xFF, color >> 8 & 0xFF, color >> 16 & 0xFF);
        int angleStart = rect.x;
        int aa = rect.y;
        int bb = rect.width;
        int cc = rect.height;
        // A box narrower than one unit in both directions is rejected with -1.
        if (Math.abs(angleStart - bb) < 1 && Math.abs(cc - aa) < 1)
            return -1;
        // Sweep example: sta = 30 and ma = 90 give 60. When the end is below the start, the
        // absolute values are added, so sta = 300 and ma = 20 give 320.
        j = (int)Math.abs(ma - sta);
        if (ma < sta)
            j = (int)(Math.abs(sta) + Math.abs(ma));
        if (!draw_content) {
            g.setColor(color_rep);
            // AWT counts angles counter-clockwise, so the end angle is negated and used as the
            // start.
            g.drawArc(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y, (int)-ma, j);
        } else {
            docext.snbd_add_linecolor(pstream, color);
            docext.snbd_add_arc2(pstream, (float)toPoints(rect.x, pstream.getXdpi()), (float)toPoints(rect.y, pstream.getXdpi()), (float)toPoints(rect.width, pstream.getXdpi()), (float)toPoints(rect.height, pstream.getXdpi()), angleStart, aa, bb, cc, pattern, width);
        }
        return 0;
    }

    static int drawPlaque(Graphics2D g, Rectangle rect, int radius, int cl_f, int cl_b, int fillType, int draw) {
        Color color = new Color(cl_b & 0xFF, cl_b >> 8 & 0xFF, cl_b >> 16 & 0xFF);
        g.setColor(new Color(cl_f & 0xFF, cl_f >> 8 & 0xFF, cl_f >> 16 & 0xFF));
        g.fillRect(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);
        g.setColor(color);
        g.drawRect(rect.x, rect.y, rect.width - rect.x - 1, rect.height - rect.y - 1);
        g.setColor(Color.white);
        // The corners are cut with white quarter circles of the given radius centred on the box
        // corners, then outlined, so this assumes a white background.
        g.fillArc(rect.x - radius, rect.y - radius, 2 * radius, 2 * radius, 0, -90);
        g.fillArc(rect.width - radius, rect.y - radius, 2 * radius, 2 * radius, 180, 90);
        g.fillArc(rect.width - radius, rect.height - radius, 2 * radius, 2 * radius, 180, -90);
        g.fillArc(rect.x - radius, rect.height - radius, 2 * radius, 2 * radius, 0, 90);
        g.setColor(color);
        g.drawArc(rect.x - radius, rect.y - radius, 2 * radius, 2 * radius, 0, -90);
        g.drawArc(rect.width - radius, rect.y - radius, 2 * radius, 2 * radius, 180, 90);
        g.drawArc(rect.width - radius, rect.height - radius, 2 * radius, 2 * radius, 180, -90);
        g.drawArc(rect.x - radius, rect.height - radius, 2 * radius, 2 * radius, 0, 90);
        return 0;
    }

    static int drawArrowHead(Graphics2D g, Rectangle rect, int type, int color) {
        int[] pxx = new int[4];
        int[] pyy = new int[4];
        int arrowwidth = 50;
        int arrow_height = 20;
        Color gcolor = new Color(color & 0xFF, color >> 8 & 0xFF, color >> 16 & 0xFF);
        // tri_len is the segment length; it is zero when both ends meet, and the divisions then
        // give NaN or infinite offsets.
        double tri_len = Math.sqrt((rect.width - rect.x) * (rect.width - rect.x) + (rect.height - rect.y) * (rect.height - rect.y));
        if (type < 0)
            return 0;
        // Type 1 puts the head at the start point, 2 and unknown types at the end point, and 3 at
        // both. The tip is the endpoint; the base lies 50 units along the line with a half-width
        // of 20 on each side.
        switch (type) {
            case 0:
                return 0;
            case 1:
                double p0 = rect.x + arrowwidth * (rect.width - rect.x) / tri_len;
                double q0 = rect.y + arrowwidth * (rect.height - rect.y) / tri_len;
                double gg = arrow_height * (rect.width - rect.x) / tri_len;
                double hh = arrow_height * (rect.height - rect.y) / tri_len;
                // The fourth vertex repeats the tip to close the polygon.
                pxx[3] = pxx[0] = rect.x;
                pyy[3] = pyy[0] = rect.y;
                pxx[1] = (int)(p0 + hh);
                pyy[1] = (int)(q0 - gg);
                pxx[2] = (int)(p0 - hh);
                pyy[2] = (int)(q0 + gg);
                g.setColor(gcolor);
                g.fillPolygon(pxx, pyy, pxx.length);
                break;
            case 2:
                double p1 = rect.width - arrowwidth * (rect.width - rect.x) / tri_len;
                double q1 = rect.height - arrowwidth * (rect.height - rect.y) / tri_len;
                double gg1 = arrow_height * (rect.width - rect.x) / tri_len;
                double hh1 = arrow_height * (rect.height - rect.y) / tri_len;
                pxx[3] = pxx[0] = rect.width;
                pyy[3] = pyy[0] = rect.height;
                pxx[1] = (int)(p1 + hh1);
                pyy[1] = (int)(q1 - gg1);
                pxx[2] = (int)(p1 - hh1);
                pyy[2] = (int)(q1 + gg1);
                g.setColor(gcolor);
                g.fillPolygon(pxx, pyy, pxx.length);
                break;
            case 3:
                double p0A = rect.x + arrowwidth * (rect.width - rect.x) / tri_len;
                double q0A = rect.y + arrowwidth * (rect.height - rect.y) / tri_len;
                double gg1A = arrow_height * (rect.width - rect.x) / tri_len;
                double hh1A = arrow_height * (rect.height - rect.y) / tri_len;
                pxx[3] = pxx[0] = rect.x;
                pyy[3] = pyy[0] = rect.y;
                pxx[1] = (int)(p0A + hh1A);
                pyy[1] = (int)(q0A - gg1A);
                pxx[2] = (int)(p0A - hh1A);
                pyy[2] = (int)(q0A + gg1A);
                g.setColor(gcolor);
                g.fillPolygon(pxx, pyy, pxx.length);
                double p1B = rect.width - arrowwidth * (rect.width - rect.x) / tri_len;
                double q1B = rect.height - arrowwidth * (rect.height - rect.y) / tri_len;
                double gg1B = arrow_height * (rect.width - rect.x) / tri_len;
                double hh1B = arrow_height * (rect.height - rect.y) / tri_len;
                pxx[3] = pxx[0] = rect.width;
                pyy[3] = pyy[0] = rect.height;
                pxx[1] = (int)(p1B + hh1B);
                pyy[1] = (int)(q1B - gg1B);
                pxx[2] = (int)(p1B - hh1B);
                pyy[2] = (int)(q1B + gg1B);
                g.fillPolygon(pxx, pyy, pxx.length);
                break;
            default:
                double p1D = rect.width - arrowwidth * (rect.width - rect.x) / tri_len;
                double q1D = rect.height - arrowwidth * (rect.height - rect.y) / tri_len;
                double gg1D = arrow_height * (rect.width - rect.x) / tri_len;
                double hh1D = arrow_height * (rect.height - rect.y) / tri_len;
                pxx[3] = pxx[0] = rect.width;
                pyy[3] = pyy[0] = rect.height;
                pxx[1] = (int)(p1D + hh1D);
                pyy[1] = (int)(q1D - gg1D);
                pxx[2] = (int)(p1D - hh1D);
                pyy[2] = (int)(q1D + gg1D);
                g.setColor(gcolor);
                g.fillPolygon(pxx, pyy, pxx.length);
                break;
        }
        return 0;
    }

    /**
     * The box is rotated about its centre. Example: (0,0)-(10,0) at 90 degrees gives centre (5,0)
     * and corners (5,-5) and (5,5). The results are truncated to int.
     */
    static int rotateRectangle(Rectangle src_rect, Rectangle result_rect, int angle) {
        double PI = 3.1415926535D;
        double angleInRad = angle * PI / 180.0D;
        int xx0 = (src_rect.x + src_rect.width) / 2;
        int yy0 = (src_rect.y + src_rect.height) / 2;
        int xx1 = (int)(xx0 + (src_rect.x - xx0) * Math.cos(angleInRad) - (src_rect.y - yy0) * Math.sin(angleInRad));
        int yy1 = (int)(yy0 + (src_rect.x - xx0) * Math.sin(angleInRad) + (src_rect.y - yy0) * Math.cos(angleInRad));
        int xx2 = (int)(xx0 + (src_rect.width - xx0) * Math.cos(angleInRad) - (src_rect.height - yy0) * Math.sin(angleInRad));
        int yy2 = (int)(yy0 + (src_rect.width - xx0) * Math.sin(angleInRad) + (src_rect.height - yy0) * Math.cos(angleInRad));
        result_rect.x = xx1;
        result_rect.y = yy1;
        result_rect.width = xx2;
        result_rect.height = yy2;
        return 0;
    }

    /**
     * The points are rotated by the same rule as rotateRectangle, in place for the first pt_count
     * entries. src_rect is then replaced by its rotated corners, so it must be read before the
     * call if the old box is needed.
     */
    static int rotatePoints(Rectangle src_rect, Point[] pt_points, int pt_count, int angle) {
        double PI = 3.1415926535D;
        int pp = 0;
        double angleInRad = angle * PI / 180.0D;
        int xx0 = (src_rect.x + src_rect.width) / 2;
        int yy0 = (src_rect.y + src_rect.height) / 2;
        int xx1 = (int)(xx0 + (src_rect.x - xx0) * Math.cos(angleInRad) - (src_rect.y - yy0) * Math.sin(angleInRad));
        int yy1 = (int)(yy0 + (src_rect.x - xx0) * Math.sin(angleInRad) + (src_rect.y - yy0) * Math.cos(angleInRad));
        int xx2 = (int)(xx0 + (src_rect.width - xx0) * Math.cos(angleInRad) - (src_rect.height - yy0) * Math.sin(angleInRad));
        int yy2 = (int)(yy0 + (src_rect.width - xx0) * Math.sin(angleInRad) + (src_rect.height - yy0) * Math.cos(angleInRad));
        // pt_count must not exceed pt_points.length.
        for (pp = 0; pp < pt_count; pp++) {
            int xT = (int)(xx0 + (pt_points[pp].x - xx0) * Math.cos(angleInRad) - (pt_points[pp].y - yy0) * Math.sin(angleInRad));
            int yT = (int)(yy0 + (pt_points[pp].x - xx0) * Math.sin(angleInRad) + (pt_points[pp].y - yy0) * Math.cos(angleInRad));
            pt_points[pp].x = xT;
            pt_points[pp].y = yT;
        }
        src_rect.x = xx1;
        src_rect.y = yy1;
        src_rect.width = xx2;
        src_rect.height = yy2;
        return 0;
    }

    static int drawPolyline(Graphics2D g, Rectangle rect, int count, short[] pts, int polycount, short[] polyCounts, int type, int filltype, LineStyle ls, int format, int flipx, int flipy, int rotAngle, SNBD_EXTSTREAM pstream, boolean draw_content) {
        int x = 0;
        int j = 0;
        int ptIdx = 0;
        int k = 0;
        int remainder = 0;
        int mFlag = 0;
        int lineStart = 0;
        int lineEnd = 0;
        int startWidth = 0;
        int startLength = 0;
        int endWidth = 0;
        int endLength = 0;
        int renderFlag = 0;
        int lc = ls.color;
        int lineType = ls.cap;
        int pattern = ls.width;
        int flagsp = 0;
        // Flag value 46 exactly leaves flagsp at zero; any other value keeps only the bits in the
        // 0x180018 mask.
        if (ls.flags != 46)
            flagsp = ls.flags & 0x180018;
        // When bit 0x80000 is set and bit 8 is clear, flagsp is forced to zero, the same test that
        // makes drawLine return without drawing.
        if ((ls.flags & 0x80008) == 524288)
            flagsp = 0;
        Point[] pointss = new Point[10000];
        for (ptIdx = 0; ptIdx < pointss.length; ptIdx++)
            pointss[ptIdx] = new Point();
        // Format 8 stores each point as four shorts (x low, x high, y low, y high); every other
        // format stores two shorts, x then y.
        int valuesPerPoint = (format != 8) ? 2 : 4;
        // Count is clamped to zero from below, to the number of whole points in pts, and to the
        // 10000-slot buffer, so the copy loops never index past either array. A null pts yields
        // zero points.
        if (count < 0)
            count = 0;
        if (pts == null)
            count = 0;
        else if (count > pts.length / valuesPerPoint)
            count = pts.length / valuesPerPoint;
        if (count > pointss.length)
            count = pointss.length;
        // With flagsp zero the fill decision follows the type argument; otherwise the line color
        // value is passed in its place.
        int filledFlag = (flagsp == 0) ? type : lc;
        if (format != 8) {
            for (x = 0; x < count; x++) {
                pointss[x].x = pts[x * 2] + rect.x;
                pointss[x].y = pts[x * 2 + 1] + rect.y;
            }
        } else {
            // 32-bit coordinates stored as low/high 16-bit halves
            int extentX = rect.width - rect.x;
            int extentY = rect.height - rect.y;
            for (int kk = 0; kk < count; kk++) {
                // Masking with 0xFFFF stops sign extension of the low half; without it a low half
                // of 0x8000 or above would subtract 0x10000 from the result. Example: shorts
                // 0x0010 and 0x0001 give 0x00010010 = 65552.
                int xx = pts[kk * 4] & 0xFFFF;
                int highHalf = pts[kk * 4 + 1] & 0xFFFF;
                xx += highHalf << 16;
                int yy = pts[kk * 4 + 2] & 0xFFFF;
                highHalf = pts[kk * 4 + 3] & 0xFFFF;
                yy += highHalf << 16;
                // Flipping mirrors a coordinate across the box extent: with rect.x = 100,
                // rect.width = 300 and xx = 50, the point lands at 200 - 50 + 100 = 250 instead of
                // 150.
                if (flipx == 0) {
                    pointss[kk].x = xx + rect.x;
                } else {
                    pointss[kk].x = extentX - xx + rect.x;
                }
                if (flipy == 0) {
                    pointss[kk].y = yy + rect.y;
                } else {
                    pointss[kk].y = extentY - yy + rect.y;
                }
            }
            // mFlag is 1 only when exactly one axis is flipped; a single mirror reverses the
            // winding order, and flipping both axes restores it.
            if (flipx != 0 && flipy != 0 || (flipx == 0 && flipy == 0)) {
                mFlag = 0;
            } else {
                mFlag = 1;
            }
            // Rotation runs after flipping and only for format 8. rotatePoints also overwrites
            // rect with its rotated corners, so the caller's rectangle changes.
            if (rotAngle != 0)
                rotatePoints(rect, pointss, count, rotAngle);
        }
        renderPathCommands(g, count, pointss, polycount, polyCounts, mFlag, flagsp, filltype, lc, type);
        if (remainder < count)
            remainder = count;
        if (ls.startType > 0)
            lineStart = ls.startType;
        if (ls.endType > 0)
            lineEnd = ls.endType;
        if (ls.startWidth != -1)
            startWidth = ls.startWidth;
        if (ls.startLength != -1)
            startLength = ls.startLength;
        if (ls.endWidth != -1)
            endWidth = ls.endWidth;
        if (ls.endLength != -1)
            endLength = ls.endLength;
        if (pattern < 8)
            pattern = 8;
        Rectangle tmpRect = new Rectangle();
        // Arrow heads need at least two points, because the first and last segments define their
        // direction.
        if (lineStart > 0 && count > 1 && tmpRect != null) {
            tmpRect.x = pointss[0].x;
            tmpRect.y = pointss[0].y;
            tmpRect.width = pointss[1].x;
            tmpRect.height = pointss[1].y;
            drawLineEnds(g, tmpRect, lineStart, 0, ls.color, pattern, startWidth, startLength, 0, 0, pstream, draw_content);
        }
        Rectangle tmpRectA = new Rectangle();
        if (lineEnd > 0 && count > 1 && tmpRectA != null) {
            tmpRectA.x = pointss[count - 2].x;
            tmpRectA.y = pointss[count - 2].y;
            tmpRectA.width = pointss[count - 1].x;
            tmpRectA.height = pointss[count - 1].y;
            drawLineEnds(g, tmpRectA, 0, lineEnd, ls.color, pattern, 0, 0, endWidth, endLength, pstream, draw_content);
        }
        if (pointss != null)
            pointss = null;
        return 0;
    }
    /**
     * Returns true when count entries starting at start lie inside an array of the given length.
     */
    private static boolean fits(int start, int count, int length)
    {
        // Example: fits(8,3,10) is false because entries 8, 9 and 10 would be needed but the last
        // index is 9. A negative start or count is always rejected.
        return start >= 0 && count >= 0 && start + count <= length;
    }


    /**
     * Converts the path commands into a point list with point types and
     * draws the resulting path, filling it when bPath is set.
     */
    static int renderPathCommands(Graphics2D g,int cPoints,Point[] rgPt,int cCommands,short[] rgCommands,int cbCount,int borderStyle,int bPath,int border, int dwBackColor)
    {
        int     i=0;
        int     j=0;
        int     k=0;
        int     m=0;
        int     n=0;
        int     iNewPt=0;

        int     iNewCommand=0;
        int     iPt=0;
        // index of the first point of the current subpath
        int     iSubpathStart=0;
        // Fixed capacity of 10000 converted points. Every case checks this capacity with fits()
        // before writing, so a longer command list stops the conversion instead of writing past
        // the array.
        Point[] rgpNewPt = new Point[10000];
        for(n=0;n<rgpNewPt.length;n++)
        {
            rgpNewPt[n] = new Point();
        }
        // point types: 2 = line, 4 = bezier, 6 = move
        byte[]  rgPtType = new byte[10000];

        // Colors arrive as 0x00BBGGRR, so the low byte is red. For example, 0x0000FF00 gives pure
        // green.
        int     red=(border & 0x000000ff);
        int     green=((border & 0x0000ff00) >> 8);
        int     blue=((border & 0x00ff0000) >> 16);
        Color   rgbLine  = new Color(red,green,blue);
        red=(dwBackColor & 0x000000ff);
        green=((dwBackColor & 0x0000ff00) >> 8);
        blue=((dwBackColor & 0x00ff0000) >> 16);
        Color   rgbFill  = new Color(red,green,blue);



        int penwidth=3;
        g.setStroke(new BasicStroke(penwidth));
        GeneralPath p1 = new GeneralPath();



        if (rgPt.length > 0)
        {
            p1.moveTo((float)rgPt[iPt].x, (float)rgPt[iPt].y);
        }
        GeneralPath new_path=new GeneralPath();

        iPt=0;
        boolean fLoopControl=false;
        if (null!=rgCommands)
        {
            for (i = 0; i < cCommands && i < rgCommands.length; i++)
            {
                // Bits 13 to 15 of each command hold its type and the low 8 bits hold its count.
                // For example, 0x2003 is type 1 (curveto) with count 3, which uses 9 points.
                int bType = (  rgCommands[i] >> 13) & 0x07;
                int iCount = (rgCommands[i] & 0xff);
                switch (bType)
                {
                    case 0: // lineto
                    {
                        int cnt=0;
                        if (iCount==0)
                            cnt=1;
                        else
                            cnt=iCount;
                        // A count of zero is treated as one point. If either the source or the
                        // destination range would overrun, the whole command loop ends here.
                        if (!fits(iPt,cnt,rgPt.length) || !fits(iNewPt,cnt,rgpNewPt.length))
                        {
                            fLoopControl=true;
                            break;
                        }
                        for (k=0; k<cnt;k++)
                        {
                            rgpNewPt[iNewPt+k].x=rgPt[iPt+k].x;
                            rgpNewPt[iNewPt+k].y=rgPt[iPt+k].y;
                            rgPtType[iNewPt+k]=(byte)2;
                        }
                        iPt=iPt+cnt;
                        iNewPt=iNewPt+cnt;
                        break;
                    }

                    case 1: // curveto
                    {
                        int cnt=0;
                        if (iCount==0)
                            cnt=1;
                        else
                            cnt=iCount;
                        // Each curve uses three points (two control points and an end point), so a
                        // count of 2 consumes 6 source points and writes 6 points marked type 4.
                        if (!fits(iPt,3*cnt,rgPt.length) || !fits(iNewPt,3*cnt,rgpNewPt.length))
                        {
                            fLoopControl=true;
                            break;
                        }
                        for (k=0; k<(3*cnt);k++)
                        {
                            rgpNewPt[iNewPt+k].x=rgPt[iPt+k].x;
                            rgpNewPt[iNewPt+k].y=rgPt[iPt+k].y;
                            rgPtType[iNewPt+k]=(byte)4;
                        }
                        iPt=iPt+(3*cnt);
                        iNewPt=iNewPt+(3*cnt);
                        break;
                    }

                    case 2: // moveto
                    {

                        int cnt1=iPt;
                        int need=(iCount > 0) ? iCount : 1;
                        // A moveto always needs at least one point, even when its count field is
                        // zero.
                        if (!fits(iPt,need,rgPt.length) || !fits(iNewPt,need,rgpNewPt.length))
                        {
                            fLoopControl=true;
                            break;
                        }
                        if (iCount > 0)
                        {
                            for (j = 0; j < iCount; j++)
                            {
                                rgpNewPt[iNewPt+j].x = rgPt[iPt+j].x;
                                rgpNewPt[iNewPt+j].y = rgPt[iPt+j].y;
                                rgPtType[iNewPt+j] = (byte)6;
                            }
                            iPt=iPt+iCount;
                            iNewPt=iNewPt+iCount;
                        }
                        else
                        {
                                rgpNewPt[iNewPt].x = rgPt[iPt].x;
                                rgpNewPt[iNewPt].y = rgPt[iPt].y;
                                rgPtType[iNewPt] = (byte)6;
                                iPt++;
                                iNewPt++;
                        }
                        break;
                    }
                    case 3: // line back to the start of the subpath
                    {
                        if (!fits(iSubpathStart,1,rgPt.length) || !fits(iNewPt,1,rgpNewPt.length))
                        {
                            fLoopControl=true;
                            break;
                        }

                        rgpNewPt[iNewPt].x = rgPt[iSubpathStart].x;
                        rgpNewPt[iNewPt].y = rgPt[iSubpathStart].y;
                        rgPtType[iNewPt] = (byte)2;
                        iNewPt++;
                        // After a close, the next close returns to the first point read after this
                        // one. Any move inside the subpath does not reset this start.
                        iSubpathStart=iPt;
                        break;
                    }
                    case 4: // end of path
                    {
                        fLoopControl=true;
                        break;
                    }
                    case 5: // arc, then move to its end point
                    {
                        // For arc commands, bits 8 to 12 select the segment handling in
                        // appendCurveSegment.
                        int seg_type= (  rgCommands[i] >> 8) & 0x1f;
                        // appendCurveSegment reads four slots starting at iNewPt. This case then
                        // reads slot iNewPt+3 after the index has advanced by one, which is the
                        // fifth slot, so five slots must fit.
                        if (!fits(iPt,iCount,rgPt.length) || !fits(iNewPt,Math.max(iCount,5),rgpNewPt.length))
                        {
                            fLoopControl=true;
                            break;
                        }
                        for (k=0; k<iCount;k++)
                        {
                            rgpNewPt[iNewPt+k].x=rgPt[iPt+k].x;
                            rgpNewPt[iNewPt+k].y=rgPt[iPt+k].y;
                            rgPtType[iNewPt+k]=(byte)6;
                        }
                        int[]   tempIndex1 = new int[1];
                        tempIndex1[0]=iNewPt;
                        // The index is passed in a one-element array so the callee can advance it.
                        // Every handled segment type advances it by exactly one.
                        appendCurveSegment(p1,cPoints,rgpNewPt,rgPtType,seg_type,iCount,tempIndex1,cbCount,borderStyle,bPath,border,dwBackColor);
                        iNewPt=tempIndex1[0];
                        int itemp2=iPt;
                        // Because of that advance, iNewPt+3 is the slot four past where the arc's
                        // points began.
                        p1.moveTo((float)rgpNewPt[iNewPt+3].x,(float)rgpNewPt[iNewPt+3].y);
                        if (iCount>0)
                        {
                            // With a zero count the arc reads whatever is already in the slots and
                            // consumes no source points.
                            iPt=iPt+iCount;
                        }
                        break;
                    }
                    case 6: // arc
                    {
                        int seg_type= (  rgCommands[i]  >> 8) & 0x1f;
                        // This arc variant does not move afterwards, so only the four slots read
                        // by appendCurveSegment must fit.
                        if (!fits(iPt,iCount,rgPt.length) || !fits(iNewPt,Math.max(iCount,4),rgpNewPt.length))
                        {
                            fLoopControl=true;
                            break;
                        }
                        for (k=0; k<iCount;k++)
                        {
                            rgpNewPt[iNewPt+k].x=rgPt[iPt+k].x;
                            rgpNewPt[iNewPt+k].y=rgPt[iPt+k].y;
                            rgPtType[iNewPt+k]=(byte)6;
                        }
                        int[]   tempIndex1 = new int[1];
                        tempIndex1[0]=iNewPt;

                        appendCurveSegment(p1,cPoints,rgpNewPt,rgPtType,seg_type,iCount,tempIndex1,cbCount,borderStyle,bPath,border,dwBackColor);
                        iNewPt=tempIndex1[0];
                        int itemp2=iPt;

                        if (iCount>0)
                        {
                            iPt=iPt+iCount;
                        }
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                // Any case that sets the flag stops the whole loop. This includes an end-of-path
                // command and any failed range check. Points already converted are still drawn.
                if (fLoopControl)
                {
                    fLoopControl=false;
                    break;
                }


            }

        }

        if(iPt<cPoints)
        {
            iNewCommand=cPoints;
        }
        // p1 holds only the moveto and any arcs. It is closed and joined to new_path before the
        // converted points are added.
        p1.closePath();
        new_path.append(p1,true);
        // With a border style of zero nothing is drawn, not even the fill.
        if (borderStyle!=0)
        {
            int red1=(border & 0x000000ff);
            int green1=((border & 0x0000ff00) >> 8);
            int blue1=((border & 0x00ff0000) >> 16);
            Color   rgbLine1  = new Color(red1,green1,blue1);
            g.setColor(rgbLine1);

            // rgpNewPt is filled with Point objects up front, so slot 0 can be read even when
            // nothing was converted.
            new_path.moveTo((float)rgpNewPt[0].x, (float)rgpNewPt[0].y);
            for (k=0; k<iNewPt;)
            {
                if (rgPtType[k]==(byte)6)
                {
                    // start a new subpath
                    new_path.moveTo((float)rgpNewPt[k].x, (float)rgpNewPt[k].y);
                    k=k+1;
                    continue;
                }
                else if (rgPtType[k]==(byte)2)
                {
                    new_path.lineTo((float)rgpNewPt[k].x, (float)rgpNewPt[k].y);
                    k=k+1;
                    continue;
                }
                else if (rgPtType[k]==(byte)4 && k+2 < rgpNewPt.length)
                {

                    new_path.curveTo((float)rgpNewPt[k].x, (float)rgpNewPt[k].y, (float)rgpNewPt[k+1].x, (float)rgpNewPt[k+1].y,(float) rgpNewPt[k+2].x, (float)rgpNewPt[k+2].y);
                    k=k+3;
                    continue;
                }
                else
                    k=k+1;
            }

            // The fill is painted before the outline so the outline stays visible on top of it.
            if (bPath!=0)
            {
                g.setColor(rgbFill);
                g.fill(new_path);
            }
            g.setColor(rgbLine);
            g.draw(new_path);
        }

        rgPt=null;
        rgCommands=null;
        return(0);
    }

    /**
     * Handles an arc segment: rgPt[index] and rgPt[index+1] bound the ellipse,
     * rgPt[index+2] and rgPt[index+3] give the start and end directions.
     * The end point replaces rgPt[index] and the index advances by one.
     */
    static int appendCurveSegment(GeneralPath p1,int cPoints,Point[] rgPt,byte[] rgPtType,int seg_type, int iCount,int[] iindex,int cbCount,int borderStyle,int bPath,int border, int dwBackColor)
    {
        // iindex is both input and output. On return, iindex[0] is one past the slot that now
        // holds the arc's end point.
        int  index= iindex[0];
        switch (seg_type)
        {
            case 3:     // arc appended to the path
            {
                p1.moveTo((float)rgPt[index+2].x,(float)rgPt[index+2].x);
                int xEllCenter = (rgPt[index+1].x + rgPt[index].x) / 2;
                int yEllCenter = (rgPt[index+1].y + rgPt[index].y) / 2;

                // top-left corner of the ellipse bounds
                int x=rgPt[index].x;
                int y=rgPt[index].y;
                if (x>rgPt[index+1].x)
                    x=rgPt[index+1].x;
                if (y>rgPt[index+1].y)
                    y=rgPt[index+1].y;

                // Angles are measured around the ellipse center and truncated to whole degrees,
                // then shifted into the range 0 to 359.
                int startAngle  = (int) Math.toDegrees(Math.atan2(rgPt[index+2].y - yEllCenter,
                                              rgPt[index+2].x - xEllCenter));
                if (startAngle < 0) {
                    startAngle += 360;
                }
                int endAngle   = (int) Math.toDegrees(Math.atan2(rgPt[index+3].y - yEllCenter,
                                              rgPt[index+3].x - xEllCenter));
                if (endAngle < 0) {
                    endAngle += 360;
                }
                // The arc starts at endAngle and sweeps by endAngle minus startAngle. For example,
                // a start of 90 and an end of 0 gives a start of 0 and an extent of -90. The final
                // 0 is Arc2D.OPEN, so no chord is drawn.
                Arc2D   tempArc = new Arc2D.Double(x,y,Math.abs(rgPt[index+1].x-rgPt[index].x),Math.abs(rgPt[index+1].y-rgPt[index].y),endAngle,endAngle-startAngle,0);
                p1.append(tempArc,false);

                // When the shape is not filled, the end point becomes a move, so the outline
                // breaks there. When it is filled, the end point becomes a line, so the filled
                // area stays connected.
                if (bPath==0)
                    rgPtType[index]=(byte)6;
                else
                    rgPtType[index]=(byte)2;
                // The end point overwrites the first slot so the caller's point list continues
                // from where the arc ended.
                rgPt[index].x=rgPt[index+3].x;
                rgPt[index].y=rgPt[index+3].y;
                iindex[0]++;
                break;
            }
            // Angles are computed here but no arc is appended. Only the end point and its type are
            // updated.
            case 4:     // arc not drawn, only its end point is kept
            {
                p1.moveTo((float)rgPt[index+2].x,(float)rgPt[index+2].x);
                int xEllCenter = (rgPt[index+1].x + rgPt[index].x) / 2;
                int yEllCenter = (rgPt[index+1].y + rgPt[index].y) / 2;
                // top-left corner of the ellipse bounds
                int x=rgPt[index].x;
                int y=rgPt[index].y;
                if (x>rgPt[index+1].x)
                    x=rgPt[index+1].x;
                if (y>rgPt[index+1].y)
                    y=rgPt[index+1].y;
                int startAngle  = (int) Math.toDegrees(Math.atan2(rgPt[index+2].y - yEllCenter,
                                              rgPt[index+2].x - xEllCenter));
                if (startAngle < 0) {
                    startAngle += 360;
                }
                int endAngle   = (int) Math.toDegrees(Math.atan2(rgPt[index+3].y - yEllCenter,
                                              rgPt[index+3].x - xEllCenter));
                if (endAngle < 0) {
                    endAngle += 360;
                }
                if (bPath==0)
                    rgPtType[index]=(byte)6;
                else
                    rgPtType[index]=(byte)2;
                rgPt[index].x=rgPt[index+3].x;
                rgPt[index].y=rgPt[index+3].y;
                iindex[0]++;
                break;
            }
            case 5:     // arc appended to the path
            {
                p1.moveTo((float)rgPt[index+2].x,(float)rgPt[index+2].x);
                int xEllCenter = (rgPt[index+1].x + rgPt[index].x) / 2;
                int yEllCenter = (rgPt[index+1].y + rgPt[index].y) / 2;
                // top-left corner of the ellipse bounds
                int x=rgPt[index].x;
                int y=rgPt[index].y;
                if (x>rgPt[index+1].x)
                    x=rgPt[index+1].x;
                if (y>rgPt[index+1].y)
                    y=rgPt[index+1].y;

                int startAngle  = (int) Math.toDegrees(Math.atan2(rgPt[index+2].y - yEllCenter,
                                              rgPt[index+2].x - xEllCenter));
                if (startAngle < 0) {
                    startAngle += 360;
                }
                int endAngle   = (int) Math.toDegrees(Math.atan2(rgPt[index+3].y - yEllCenter,
                                              rgPt[index+3].x - xEllCenter));
                if (endAngle < 0) {
                    endAngle += 360;
                }
                // This variant starts at startAngle and sweeps the opposite way. With a start of
                // 90 and an end of 0, the extent is +90.
                Arc2D   tempArc = new Arc2D.Double(x,y,Math.abs(rgPt[index+1].x-rgPt[index].x),Math.abs(rgPt[index+1].y-rgPt[index].y),startAngle,startAngle-endAngle,0);
                p1.append(tempArc,false);

                if (bPath==0)
                    rgPtType[index]=(byte)6;
                else
                    rgPtType[index]=(byte)2;
                rgPt[index].x=rgPt[index+3].x;
                rgPt[index].y=rgPt[index+3].y;
                iindex[0]++;
                break;
            }
            case 6:     // arc not drawn, only its end point is kept
            {
                p1.moveTo((float)rgPt[index+2].x,(float)rgPt[index+2].x);
                int xEllCenter = (rgPt[index+1].x + rgPt[index].x) / 2;
                int yEllCenter = (rgPt[index+1].y + rgPt[index].y) / 2;
                // top-left corner of the ellipse bounds
                int x=rgPt[index].x;
                int y=rgPt[index].y;
                if (x>rgPt[index+1].x)
                    x=rgPt[index+1].x;
                if (y>rgPt[index+1].y)
                    y=rgPt[index+1].y;
                int startAngle  = (int) Math.toDegrees(Math.atan2(rgPt[index+2].y - yEllCenter,
                                              rgPt[index+2].x - xEllCenter));
                if (startAngle < 0) {
                    startAngle += 360;
                }
                int endAngle   = (int) Math.toDegrees(Math.atan2(rgPt[index+3].y - yEllCenter,
                                              rgPt[index+3].x - xEllCenter));
                if (endAngle < 0) {
                    endAngle += 360;
                }
                if (bPath==0)
                    rgPtType[index]=(byte)6;
                else
                    rgPtType[index]=(byte)2;
                rgPt[index].x=rgPt[index+3].x;
                rgPt[index].y=rgPt[index+3].y;
                iindex[0]++;
                break;
            }
            default:
            {
                break;
            }
        }
        return(0);
    }

    static int fillEllipse(Graphics2D g, Rectangle rect,int dwFillColor,int border_color, int iBorderStyle,int iBorderWidth)
    {

        int retval=0;

        // draw the filled oval.
        int red=(dwFillColor & 0x000000ff);
        int green=((dwFillColor & 0x0000ff00) >> 8);
        int blue=((dwFillColor & 0x00ff0000) >> 16);
        Color   rgbFill  = new Color(red,green,blue);
        g.setColor(rgbFill);
        // rect.width and rect.height are used as right and bottom coordinates here. For example,
        // x=10 and width=50 give an oval 40 wide.
        g.fillOval(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);
        red=(border_color & 0x000000ff);
        green=((border_color & 0x0000ff00) >> 8);
        blue=((border_color & 0x00ff0000) >> 16);
        Color   rgbLine  = new Color(red,green,blue);
        g.setColor(rgbLine);
        g.drawOval(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);

        return(retval);
    }


    static int drawEllipse(Graphics2D g, Rectangle rect,int dwFillColor,int border_color, double FadePercent,int bOpaque,int iBorderSize)
    {

        int retval=0;

        // draw the filled oval.
        int red=(dwFillColor & 0x000000ff);
        int green=((dwFillColor & 0x0000ff00) >> 8);
        int blue=((dwFillColor & 0x00ff0000) >> 16);
        Color   rgbFill  = new Color(red,green,blue);
        g.setColor(rgbFill);
        // The fade percent is a fraction. For example, 0.25 gives an alpha of 0.75. Values outside
        // 0 to 1 make AlphaComposite.getInstance throw IllegalArgumentException.
        float alpha=(float)(1.0-FadePercent);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        // This converts points to units of 1/288 inch, so a border size of 1 gives a stroke 4
        // units wide.
        float lw=(float)(iBorderSize*288.0/72.0);
        g.setStroke(new BasicStroke(lw));
        g.fillOval(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);
        g.setPaintMode();
        red=(border_color & 0x000000ff);
        green=((border_color & 0x0000ff00) >> 8);
        blue=((border_color & 0x00ff0000) >> 16);
        Color   rgbLine  = new Color(red,green,blue);
        g.setColor(rgbLine);
        g.drawOval(rect.x, rect.y, rect.width - rect.x, rect.height - rect.y);

        return(retval);
    }


    static int drawDiamond(Graphics2D g, Rectangle rect, int dwFillColor, int border_color, int iBorderWidth, int iBorderStyle,SNBD_EXTSTREAM MetaStream,boolean bMetaStream)
    {
        int     retval=0;
        int []  rgnTmpPt=new int[4];
        int [] rgnTmpPt2= new int[4];
        int red=(border_color & 0x000000ff);
        int green=((border_color & 0x0000ff00) >> 8);
        int blue=((border_color & 0x00ff0000) >> 16);
        Color   rgbLine  = new Color(red,green,blue);
        red=(dwFillColor & 0x000000ff);
        green=((dwFillColor & 0x0000ff00) >> 8);
        blue=((dwFillColor & 0x00ff0000) >> 16);
        Color   rgbFill  = new Color(red,green,blue);
        // The + operator binds tighter than >>>, so this is the midpoint of x and the right edge.
        // For example, 10 and 50 give 30.
        rgnTmpPt[0] = rect.x + rect.width >>> 1;
    rgnTmpPt[1] = rect.width;
    rgnTmpPt[2] = rect.x + rect.width >>> 1;
    rgnTmpPt[3] = rect.x;
    rgnTmpPt2[0] = rect.y;
    rgnTmpPt2[1] = rect.y + rect.height >>> 1;
    rgnTmpPt2[2] = rect.height;
    rgnTmpPt2[3] = rect.y + rect.height >>> 1;
        if (!bMetaStream)
        {
            g.setColor(rgbFill);
            g.fillPolygon(rgnTmpPt,rgnTmpPt2, 4);
            g.setColor(rgbLine);
            g.drawPolygon(rgnTmpPt,rgnTmpPt2, 4);
        }
        else
        {
            Point[]     tmpPts= new Point[4];
            for (int i=0; i<tmpPts.length; i++)
            {
                tmpPts[i]=new Point();
                tmpPts[i].x=rgnTmpPt[i];
                tmpPts[i].y=rgnTmpPt2[i];
            }
            // The line and fill colors are added to the stream before the polygon, which is drawn
            // with them.
            docext.snbd_add_linecolor(MetaStream,border_color);
            docext.snbd_add_fillcolor(MetaStream,dwFillColor);
            docext.snbd_add_polygon(MetaStream,tmpPts,4);
        }
        rgnTmpPt=null;
        rgnTmpPt2=null;
        return(retval);
    }   // drawDiamond()

    static int drawParallelogram(Graphics2D g, Rectangle rect,int parallelogramInset,int dwFillColor, int border_color, int iBorderWidth, int iBorderStyle,int bPath,SNBD_EXTSTREAM MetaStream,boolean bMetaStream)
    {
        int     retval=0;
        int []  rgnTmpPt=new int[5];
        int [] rgnTmpPt2= new int[5];
        int red=(border_color & 0x000000ff);
        int green=((border_color & 0x0000ff00) >> 8);
        int blue=((border_color & 0x00ff0000) >> 16);
        Color   rgbLine  = new Color(red,green,blue);
        red=(dwFillColor & 0x000000ff);
        green=((dwFillColor & 0x0000ff00) >> 8);
        blue=((dwFillColor & 0x00ff0000) >> 16);
        Color   rgbFill  = new Color(red,green,blue);
        // The top edge is shifted right by the inset and the bottom edge left by it. The fifth
        // point repeats the first so that the unfilled polyline is closed.
        rgnTmpPt[0] = rect.x + parallelogramInset;
        rgnTmpPt[1] = rect.width;
        rgnTmpPt[2] = rect.width - parallelogramInset;
        rgnTmpPt[3] = rect.x;
        rgnTmpPt[4] = rect.x + parallelogramInset;
        rgnTmpPt2[0] = rect.y;
        rgnTmpPt2[1] = rect.y;
        rgnTmpPt2[2] = rect.height;
        rgnTmpPt2[3] = rect.height;
        rgnTmpPt2[4] = rect.y;

        // Only a nonzero bPath fills the shape. Otherwise only the outline is drawn, as an open
        // polyline that returns to its start.
        if (bPath!=0)
        {
            // fill and outline
            if (!bMetaStream)
            {
                g.setColor(rgbFill);
                g.fillPolygon(rgnTmpPt, rgnTmpPt2, 5);
                g.setColor(rgbLine);
                g.drawPolygon(rgnTmpPt, rgnTmpPt2, 5);
            }
            else
            {
                Point[]     tmpPts= new Point[5];
                for (int i=0; i<tmpPts.length; i++)
                {
                    tmpPts[i]=new Point();
                    tmpPts[i].x=rgnTmpPt[i];
                    tmpPts[i].y=rgnTmpPt2[i];
                }
                docext.snbd_add_linecolor(MetaStream,border_color);
                docext.snbd_add_fillcolor(MetaStream,dwFillColor);
                docext.snbd_add_polygon(MetaStream,tmpPts,5);
            }
        }
        else
        {
            // just outline
            if (!bMetaStream)
            {
                g.setColor(rgbLine);
                g.drawPolyline(rgnTmpPt, rgnTmpPt2, 5);
            }
            else
            {
                Point[]     tmpPts= new Point[5];
                for (int i=0; i<tmpPts.length; i++)
                {
                    tmpPts[i]=new Point();
                    tmpPts[i].x=rgnTmpPt[i];
                    tmpPts[i].y=rgnTmpPt2[i];
                }
                docext.snbd_add_linecolor(MetaStream,border_color);
                docext.snbd_add_polyline(MetaStream,tmpPts,5);
            }
        }
        rgnTmpPt=null;
        rgnTmpPt2=null;
        return(retval);
    }   // drawParallelogram()

    static int drawTrapezoid(Graphics2D g, Rectangle rect,int parallelogramInset,int dwFillColor, int border_color, int iBorderWidth, int iBorderStyle,int bPath,SNBD_EXTSTREAM MetaStream,boolean bMetaStream)
    {
        int     retval=0;
        int []  rgnTmpPt=new int[5];
        int [] rgnTmpPt2= new int[5];
        // Unlike the parallelogram, the top edge spans the full width and only the bottom edge is
        // inset on both sides.
        rgnTmpPt[0] = rect.x;
        rgnTmpPt[1] = rect.width;
        rgnTmpPt[2] = rect.width - parallelogramInset;
        rgnTmpPt[3] = rect.x + parallelogramInset;
        rgnTmpPt[4] = rect.x;
        rgnTmpPt2[0] = rect.y;
        rgnTmpPt2[1] = rect.y;
        rgnTmpPt2[2] = rect.height;
        rgnTmpPt2[3] = rect.height;
        rgnTmpPt2[4] = rect.y;

        if (bPath!=0)
        {
            // fill and outline
            if (!bMetaStream)
            {
                int red=(dwFillColor & 0x000000ff);
                int green=((dwFillColor & 0x0000ff00) >> 8);
                int blue=((dwFillColor & 0x00ff0000) >> 16);
                g.setColor(new Color(red,green,blue));
                g.fillPolygon(rgnTmpPt, rgnTmpPt2, 5);
                red=(border_color & 0x000000ff);
                green=((border_color & 0x0000ff00) >> 8);
                blue=((border_color & 0x00ff0000) >> 16);
                g.setColor(new Color(red,green,blue));
                g.drawPolygon(rgnTmpPt, rgnTmpPt2, 5);
            }
            else
            {
                Point[]     tmpPts= new Point[5];
                for (int i=0; i<tmpPts.length; i++)
                {
                    tmpPts[i]=new Point();
                    tmpPts[i].x=rgnTmpPt[i];
                    tmpPts[i].y=rgnTmpPt2[i];
                }
                docext.snbd_add_linecolor(MetaStream,border_color);
                docext.snbd_add_fillcolor(MetaStream,dwFillColor);
                docext.snbd_add_polygon(MetaStream,tmpPts,5);
            }
        }
        else
        {
            // just outline
            if (!bMetaStream)
            {
                int red=(border_color & 0x000000ff);
                int green=((border_color & 0x0000ff00) >> 8);
                int blue=((border_color & 0x00ff0000) >> 16);
                g.setColor(new Color(red,green,blue));
                g.drawPolyline(rgnTmpPt, rgnTmpPt2, 5);
            }
            else
            {
                Point[]     tmpPts= new Point[5];
                for (int i=0; i<tmpPts.length; i++)
                {
                    tmpPts[i]=new Point();
                    tmpPts[i].x=rgnTmpPt[i];
                    tmpPts[i].y=rgnTmpPt2[i];
                }
                docext.snbd_add_linecolor(MetaStream,border_color);
                docext.snbd_add_polyline(MetaStream,tmpPts,5);
            }
        }

        rgnTmpPt=null;
        rgnTmpPt2=null;
        return(retval);
    }   // drawTrapezoid()

    static int drawRoundRect(Graphics2D g, Rectangle rect, int radius, int dwFillColor, int border_color, int iBorderStyle, int iBorderWidth,int bPath)
    {
        int retval=0;
        int red=(dwFillColor & 0x000000ff);
        int green=((dwFillColor & 0x0000ff00) >> 8);
        int blue=((dwFillColor & 0x00ff0000) >> 16);
        Color   rgbFill  = new Color(red,green,blue);
        red=(border_color & 0x000000ff);
        green=((border_color & 0x0000ff00) >> 8);
        blue=((border_color & 0x00ff0000) >> 16);
        Color   rgbLine  = new Color(red,green,blue);
        // The stroke width set here stays on the Graphics2D after this method returns.
        g.setStroke(new BasicStroke(iBorderWidth));

        // fillRect
        if (bPath!=0)
        {
            g.setColor(rgbFill);
            // This branch handles a right edge that lies to the left of x by swapping the roles of
            // the two values.
            if(rect.x<=rect.width)
            {
                // The shape is split into three bands plus four quarter circles. For example, with
                // x=0, a right edge of 100 and a radius of 10, the top band runs from 10 and is 80
                // wide.
                g.fillRect(rect.x + radius, rect.y, rect.width - rect.x - 2*radius, radius);
                g.fillRect(rect.x, rect.y + radius, rect.width - rect.x, rect.height - rect.y - 2*radius);
                g.fillRect(rect.x + radius, rect.height - radius, rect.width - rect.x - 2*radius, radius);
                // Arc angles are in degrees counterclockwise from three o'clock. 90 to 180 is the
                // top-left corner.
                g.fillArc(rect.x, rect.y, 2 * radius, 2 * radius, 90, 90);
                g.fillArc(rect.x, rect.height - 2 * radius, 2 * radius, 2 * radius, 180, 90);
                g.fillArc(rect.width - 2 * radius, rect.y, 2 * radius, 2 * radius, 0, 90);
                g.fillArc(rect.width - 2 * radius, rect.height - 2 * radius, 2 * radius, 2 * radius, 270, 90);
            }
            else
            {
                g.fillRect(rect.width + radius, rect.y, rect.x - rect.width - 2*radius, radius);
                g.fillRect(rect.width, rect.y + radius, rect.x - rect.width, rect.height - rect.y - 2*radius);
                g.fillRect(rect.width + radius, rect.height - radius, rect.x - rect.width - 2*radius, radius);
                g.fillArc(rect.width, rect.y, 2 * radius, 2 * radius, 90, 90);
                g.fillArc(rect.width, rect.height - 2 * radius, 2 * radius, 2 * radius, 180, 90);
                g.fillArc(rect.x - 2 * radius, rect.y, 2 * radius, 2 * radius, 0, 90);
                g.fillArc(rect.x - 2 * radius, rect.height - 2 * radius, 2 * radius, 2 * radius, 270, 90);
            }
        }
        // The outline always uses the non-swapped coordinates, even when the fill used the swapped
        // branch.
        g.setColor(rgbLine);
        g.drawLine(rect.x + radius, rect.y, rect.width - radius, rect.y);
        g.drawLine(rect.width, rect.y + radius, rect.width, rect.height - radius);
        g.drawLine(rect.x, rect.y + radius, rect.x, rect.height - radius);
        g.drawLine(rect.x + radius, rect.height, rect.width - radius, rect.height);

        // drawArc
        g.drawArc(rect.x, rect.y, 2 * radius, 2 * radius, 90, 90);
        g.drawArc(rect.x, rect.height - 2 * radius, 2 * radius, 2 * radius, 180, 90);
        g.drawArc(rect.width - 2 * radius, rect.y, 2 * radius, 2 * radius, 0, 90);
        g.drawArc(rect.width - 2 * radius, rect.height - 2 * radius, 2 * radius, 2 * radius, 270, 90);
        return(retval);
    }   // drawRoundRect()

    static int drawCylinder(Graphics2D g, Rectangle rect, int radius, int dwFillColor, int border_color, int iBorderStyle, int iBorderWidth,int bPath)
    {
        int retval=0;
        int red=(border_color & 0x000000ff);
        int green=((border_color & 0x0000ff00) >> 8);
        int blue=((border_color & 0x00ff0000) >> 16);
        Color   rgbLine  = new Color(red,green,blue);
        red=(dwFillColor & 0x000000ff);
        green=((dwFillColor & 0x0000ff00) >> 8);
        blue=((dwFillColor & 0x00ff0000) >> 16);
        Color   rgbFill  = new Color(red,green,blue);
        g.setStroke(new BasicStroke(iBorderWidth));

        // draw the filled body.
        if (bPath!=0)
        {
            g.setColor(rgbFill);
        // The body starts half a radius down, where the top ellipse is widest. The +1 overlaps the
        // bottom arc so no gap shows between them.
        g.fillRect(rect.x, rect.y + radius / 2, rect.width - rect.x, rect.height - rect.y - radius + 1);
        g.fillOval(rect.x, rect.y, rect.width - rect.x, radius);
        // 180 to 360 degrees is the lower half of the ellipse, which forms the rounded base.
        g.fillArc(rect.x, rect.height - radius, rect.width - rect.x, radius, 180, 180);
        }
        g.setColor(rgbLine);
        // The side lines run between the widest points of the top ellipse and the bottom ellipse.
        g.drawLine(rect.x,rect.y + radius / 2, rect.x, rect.height - radius / 2);
        g.drawLine(rect.width,rect.y + radius / 2, rect.width, rect.height - radius / 2);

        // drawOval
        g.drawOval(rect.x, rect.y,rect.width - rect.x,radius);
        g.drawArc(rect.x, rect.height - radius, rect.width - rect.x, radius, 180, 180);
        return(retval);
    }   // drawCylinder()


    static int drawDonut(Graphics2D g2, Rectangle r, int ringWidth, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        Color color = new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff);
        Color color1 = new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff);
        // The inset ringWidth is scaled by the height-to-width ratio so the white ring keeps an even look
        // on a non-circular oval; e.g. width extent 200, height extent 100, ringWidth 10 gives ringHeight =
        // 10*50/100 = 5. A width extent below 2 makes the divisor zero and throws
        // ArithmeticException.
        int ringHeight = (ringWidth * (Math.abs(r.height - r.y) / 2)) / (Math.abs(r.width - r.x) / 2);
        g2.setColor(color1);
        g2.fillOval(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.setColor(Color.white);
        g2.fillOval(r.x + ringWidth, r.y + ringHeight, (r.width - r.x) - ringWidth * 2, (r.height - r.y) - ringHeight * 2);
        g2.setColor(color);
        g2.drawOval(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.drawOval(r.x + ringWidth, r.y + ringHeight, (r.width - r.x) - ringWidth * 2, (r.height - r.y) - ringHeight * 2);
        return 0;
    }

    static int drawPredefinedProcess(Graphics2D g2, Rectangle r, int inset, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        Color color = new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff);
        Color color1 = new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff);
        g2.setColor(color1);
        g2.fillRect(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.setColor(color);
        g2.drawRect(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.drawLine(r.x + inset, r.y, r.x + inset, r.height);
        g2.drawLine(r.width - inset, r.y, r.width - inset, r.height);
        return 0;
    }

    static int drawInternalStorage(Graphics2D g2, Rectangle r, int insetX, int insetY, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        int k1 = 0;
        Color color = new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff);
        Color color1 = new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff);
        g2.setColor(color1);
        g2.fillRect(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.setColor(color);
        g2.drawRect(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.drawLine(r.x + insetX, r.y, r.x + insetX, r.height);
        g2.drawLine(r.x, r.y + insetY, r.width, r.y + insetY);
        return k1;
    }

    static int drawDocument(Graphics2D g2, Rectangle r, int i, int j, int k, int l, int i1, int j1) {
        int ai[] = new int[1000];
        int ai1[] = new int[1000];
        int k1 = 20;
        int l1 = r.width - r.x;
        Color color = new Color(l & 0xff, l >> 8 & 0xff, l >> 16 & 0xff);
        Color color1 = new Color(k & 0xff, k >> 8 & 0xff, k >> 16 & 0xff);
        // Cubic coefficients over the width extent l1, so that the curve's offset from j is 0 at
        // x=0 and i-j at x=l1; e.g. i-j 16, l1 100 gives 8-15+6 = -1 times 16, so the end offset
        // is -16, which is 2*(j-i) on top of the j term... the shape depends on l1 being non-zero,
        // else the division yields infinity or NaN.
        double d = (8D * (double)(i - j)) / (double)l1 / (double)l1 / (double)l1;
        double d1 = (-15D * (double)(i - j)) / (double)l1 / (double)l1;
        double d2 = (6D * (double)(i - j)) / (double)l1;
        double d3 = j;
        // Sample points are spaced k1 = 20 pixels apart; a width extent under 20 yields i2 = 0 and
        // the curve collapses to a single point. The arrays hold 1000 entries, so i2 + 3 must stay
        // below 1000, which limits the width extent to about 19940.
        int i2 = l1 / k1;
        ai[0] = r.x;
        ai1[0] = r.height - j;
        ai[i2] = r.width;
        ai1[i2] = r.height - i;
        // j2 is the curve's value at a quarter of the width (l1/4), used as the baseline shift so
        // the sampled curve is placed relative to the bottom edge.
        int j2 = (int)((d * (double)l1 * (double)l1 * (double)l1) / 64D + (d1 * (double)l1 * (double)l1) / 16D + (d2 * (double)l1) / 4D + d3);
        for(int k2 = 0; k2 <= i2; k2++)
        {
            // The last sample lands at r.x + i2*20, which can fall short of r.width when the width
            // extent is not a multiple of 20; the entry is overwritten with r.width after the
            // loop.
            ai[k2] = r.x + k2 * k1;
            int l2 = (int)((d * (double)k2 * (double)k1 * (double)k2 * (double)k1 * (double)k2 * (double)k1 + d1 * (double)k2 * (double)k1 * (double)k2 * (double)k1 + d2 * (double)k2 * (double)k1 + d3));
            ai1[k2] = (r.height - j2) + l2;
        }

        // Closing points run up the right edge, across the top and back down the left edge. Only
        // i2 + 3 points are passed to fillPolygon and drawPolygon, so the last entry set here is
        // never used.
        ai[i2] = r.width;
        ai[i2 + 1] = r.width;
        ai1[i2 + 1] = r.y;
        ai[i2 + 2] = r.x;
        ai1[i2 + 2] = r.y;
        ai[i2 + 3] = r.x;
        ai1[i2 + 3] = r.height - j;
        g2.setColor(color1);
        g2.fillPolygon(ai, ai1, i2 + 3);
        g2.setColor(color);
        g2.drawPolygon(ai, ai1, i2 + 3);
        return 0;
    }

    /**
     * Draws three copies of the curved shape, each offset by a sixth of the width, the back copy
     * first so that later copies paint over it.
     */
    static int drawMultidocument(Graphics2D g2, Rectangle r, int i, int j, int k, int l, int i1, int j1) {
        Rectangle rectangle = new Rectangle();
        int k1 = 0;
        // l1 and i2 are both a sixth of the width extent; the vertical step is derived from the
        // width as well, not from the height.
        int l1 = (r.width - r.x) / 6;
        int i2 = (r.width - r.x) / 6;
        rectangle.x = r.x + l1;
        rectangle.width = r.width;
        rectangle.y = r.y;
        rectangle.height = r.height - i2;
        // The same Rectangle is reused for every copy, so each field set before a call has to be
        // set again before the next one. Only the last call's result is returned.
        drawDocument(g2, rectangle, i, j, k, l, i1, j1);
        rectangle.x = r.x + l1 / 2;
        rectangle.width = r.width - l1 / 2;
        rectangle.y = r.y + i2 / 2;
        rectangle.height = r.height - i2 / 2;
        drawDocument(g2, rectangle, i, j, k, l, i1, j1);
        rectangle.x = r.x;
        rectangle.width = r.width - l1;
        rectangle.y = r.y + i2;
        rectangle.height = r.height;
        k1 = drawDocument(g2, rectangle, i, j, k, l, i1, j1);
        return k1;
    }

    static int drawRoundedRect(Graphics2D g2, Rectangle r, int radius, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        Color color = new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff);
        Color color1 = new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff);
        g2.setColor(color1);
        // The middle rectangle stops radius short of each side, leaving room for the half-ellipse ends,
        // each 2*radius wide. A 2*radius larger than the width extent makes the middle width negative, so
        // nothing is filled there.
        g2.fillRect(r.x + radius, r.y, (r.width - r.x) - 2 * radius, r.height - r.y);
        g2.fillArc(r.x, r.y, 2 * radius, r.height - r.y, 90, 180);
        g2.fillArc(r.width - 2 * radius, r.y, 2 * radius, r.height - r.y, 90, -180);
        g2.setColor(color);
        g2.drawArc(r.x, r.y, 2 * radius, r.height - r.y, 90, 180);
        g2.drawArc(r.width - 2 * radius, r.y, 2 * radius, r.height - r.y, 90, -180);
        g2.drawLine(r.x + radius, r.y, r.width - radius, r.y);
        g2.drawLine(r.x + radius, r.height, r.width - radius, r.height);
        return 0;
    }

    static int drawHexagon(Graphics2D g2, Rectangle r, int inset, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        int ai[] = new int[7];
        int ai1[] = new int[7];
        ai[0] = r.x;
        // The shift applies to the sum, since + binds tighter than >>>, giving the vertical
        // midpoint of the y and bottom edges. The unsigned shift assumes the sum is not negative.
        ai1[0] = r.y + r.height >>> 1;
        ai[1] = r.x + inset;
        ai1[1] = r.y;
        ai[2] = r.width - inset;
        ai1[2] = r.y;
        ai[3] = r.width;
        ai1[3] = r.y + r.height >>> 1;
        ai[4] = r.width - inset;
        ai1[4] = r.height;
        ai[5] = r.x + inset;
        ai1[5] = r.height;
        ai[6] = r.x;
        ai1[6] = r.y + r.height >>> 1;
        g2.setColor(new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff));
        g2.fillPolygon(ai, ai1, 7);
        g2.setColor(new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff));
        g2.drawPolygon(ai, ai1, 7);
        return 0;
    }

    static int drawManualInput(Graphics2D g2, Rectangle r, int slant, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        int ai[] = new int[5];
        int ai1[] = new int[5];
        ai[0] = r.x;
        ai1[0] = r.y + slant;
        ai[1] = r.width;
        ai1[1] = r.y;
        ai[2] = r.width;
        ai1[2] = r.height;
        ai[3] = r.x;
        ai1[3] = r.height;
        ai[4] = r.x;
        ai1[4] = r.y + slant;
        g2.setColor(new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff));
        g2.fillPolygon(ai, ai1, 5);
        g2.setColor(new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff));
        g2.drawPolygon(ai, ai1, 5);
        return 0;
    }

    static int drawPunchedCard(Graphics2D g2, Rectangle r, int cornerWidth, int cornerHeight, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        int ai[] = new int[5];
        int ai1[] = new int[5];
        ai[0] = r.x;
        ai1[0] = r.y + cornerHeight;
        ai[1] = r.x + cornerWidth;
        ai1[1] = r.y;
        ai[2] = r.width;
        ai1[2] = r.y;
        ai[3] = r.width;
        ai1[3] = r.height;
        ai[4] = r.x;
        ai1[4] = r.height;
        g2.setColor(new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff));
        g2.fillPolygon(ai, ai1, 5);
        g2.setColor(new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff));
        g2.drawPolygon(ai, ai1, 5);
        return 0;
    }

    static int drawCylinder(Graphics2D g2, Rectangle r, int capHeight, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        // centerX is the horizontal centre. The top and bottom ellipses are only half the width wide,
        // placed at the right half on top and the left half at the bottom, with white on the
        // opposite halves.
        int centerX = (r.x + r.width) / 2;
        Color color = new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff);
        g2.setColor(new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff));
        // The body is inset by capHeight/2 at top and bottom so it meets the middle of the end ellipses,
        // each capHeight tall.
        g2.fillRect(r.x, r.y + capHeight / 2, r.width - r.x, (r.height - r.y) - capHeight);
        g2.fillArc(centerX, r.y, (r.width - r.x) / 2, capHeight, 180, -180);
        g2.fillArc(r.x, r.height - capHeight, (r.width - r.x) / 2, capHeight, 180, 180);
        g2.setColor(Color.white);
        g2.fillArc(r.x, r.y, (r.width - r.x) / 2, capHeight, 180, 180);
        g2.fillArc(centerX, r.height - capHeight, (r.width - r.x) / 2, capHeight, 180, -180);
        g2.setColor(color);
        g2.drawArc(centerX, r.y, (r.width - r.x) / 2, capHeight, 180, -180);
        g2.drawArc(r.x, r.height - capHeight, (r.width - r.x) / 2, capHeight, 180, 180);
        g2.drawArc(r.x, r.y, (r.width - r.x) / 2, capHeight, 180, 180);
        g2.drawArc(centerX, r.height - capHeight, (r.width - r.x) / 2, capHeight, 180, -180);
        g2.drawLine(r.x, r.y + capHeight / 2, r.x, r.height - capHeight / 2);
        g2.drawLine(r.width, r.y + capHeight / 2, r.width, r.height - capHeight / 2);
        return 0;
    }

    static int drawSummingJunction(Graphics2D g2, Rectangle r, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        int radiusX = (r.width - r.x) / 2;
        int radiusY = (r.height - r.y) / 2;
        int centerX = (r.x + r.width) / 2;
        int centerY = (r.y + r.height) / 2;
        Color color = new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff);
        g2.setColor(new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff));
        g2.fillOval(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.setColor(color);
        g2.drawOval(r.x, r.y, r.width - r.x, r.height - r.y);
        // 0.707 is about 1/sqrt(2), so each diagonal ends on the oval at 45 degrees from its
        // centre.
        g2.drawLine((int)((double)centerX - (0.70699999999999996D * (double)radiusX)), (int)((double)centerY - (0.70699999999999996D * (double)radiusY)), (int)((double)centerX + (0.70699999999999996D * (double)radiusX)), (int)((double)centerY + (0.70699999999999996D * (double)radiusY)));
        g2.drawLine((int)((double)centerX + (0.70699999999999996D * (double)radiusX)), (int)((double)centerY - (0.70699999999999996D * (double)radiusY)), (int)((double)centerX - (0.70699999999999996D * (double)radiusX)), (int)((double)centerY + (0.70699999999999996D * (double)radiusY)));
        return 0;
    }

    static int drawOrSymbol(Graphics2D g2, Rectangle r, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        int centerX = r.x + r.width >>> 1;
        int centerY = r.y + r.height >>> 1;
        Color color = new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff);
        g2.setColor(new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff));
        g2.fillOval(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.setColor(color);
        g2.drawOval(r.x, r.y, r.width - r.x, r.height - r.y);
        g2.drawLine(centerX, r.y, centerX, r.height);
        g2.drawLine(r.x, centerY, r.width, centerY);
        return 0;
    }

    static int drawCollate(Graphics2D g2, Rectangle r, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        int ai[] = new int[3];
        int ai1[] = new int[3];
        int centerX = r.x + r.width >>> 1;
        int centerY = r.y + r.height >>> 1;
        ai[0] = r.x;
        ai1[0] = r.y;
        ai[1] = r.width;
        ai1[1] = r.y;
        ai[2] = centerX;
        ai1[2] = centerY;
        Color color = new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff);
        Color color1 = new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff);
        g2.setColor(color1);
        g2.fillPolygon(ai, ai1, 3);
        g2.setColor(color);
        g2.drawPolygon(ai, ai1, 3);
        ai[0] = r.x;
        ai1[0] = r.height;
        ai[1] = r.width;
        ai1[1] = r.height;
        ai[2] = centerX;
        ai1[2] = centerY;
        g2.setColor(color1);
        g2.fillPolygon(ai, ai1, 3);
        g2.setColor(color);
        g2.drawPolygon(ai, ai1, 3);
        return 0;
    }

    static int drawSort(Graphics2D g2, Rectangle r, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        int ai[] = new int[3];
        int ai1[] = new int[3];
        int centerX = r.x + r.width >>> 1;
        int centerY = r.y + r.height >>> 1;
        ai[0] = centerX;
        ai1[0] = r.y;
        ai[1] = r.x;
        ai1[1] = centerY;
        ai[2] = r.width;
        ai1[2] = centerY;
        Color color = new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff);
        Color color1 = new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff);
        g2.setColor(color1);
        g2.fillPolygon(ai, ai1, 3);
        g2.setColor(color);
        g2.drawPolygon(ai, ai1, 3);
        ai[0] = centerX;
        ai1[0] = r.height;
        ai[1] = r.x;
        ai1[1] = centerY;
        ai[2] = r.width;
        ai1[2] = centerY;
        g2.setColor(color1);
        g2.fillPolygon(ai, ai1, 3);
        g2.setColor(color);
        g2.drawPolygon(ai, ai1, 3);
        return 0;
    }

    static int drawExtract(Graphics2D g2, Rectangle r, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        int ai[] = new int[3];
        int ai1[] = new int[3];
        ai[0] = r.x + r.width >>> 1;
        ai1[0] = r.y;
        ai[1] = r.x;
        ai1[1] = r.height;
        ai[2] = r.width;
        ai1[2] = r.height;
        Color color = new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff);
        g2.setColor(new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff));
        g2.fillPolygon(ai, ai1, 3);
        g2.setColor(color);
        g2.drawPolygon(ai, ai1, 3);
        return 0;
    }

    static int drawMerge(Graphics2D g2, Rectangle r, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        int ai[] = new int[3];
        int ai1[] = new int[3];
        int centerX = r.x + r.width >>> 1;
        ai[0] = r.x;
        ai1[0] = r.y;
        ai[1] = r.width;
        ai1[1] = r.y;
        ai[2] = centerX;
        ai1[2] = r.height;
        Color color = new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff);
        g2.setColor(new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff));
        g2.fillPolygon(ai, ai1, 3);
        g2.setColor(color);
        g2.drawPolygon(ai, ai1, 3);
        return 0;
    }

    static int drawTerminator(Graphics2D g2, Rectangle r, int capWidth, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        Color color = new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff);
        g2.setColor(new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff));
        g2.fillRect(r.x + capWidth / 2, r.y, (r.width - r.x) - capWidth, r.height - r.y);
        // Only the left end is filled with the fill colour. The right end is filled white, and
        // both ends get an outline drawn in the line colour.
        g2.fillArc(r.x, r.y, capWidth, r.height - r.y, -90, -180);
        g2.setColor(Color.white);
        g2.fillArc(r.width - capWidth, r.y, capWidth, r.height - r.y, -90, -180);
        g2.setColor(color);
        g2.drawArc(r.x, r.y, capWidth, r.height - r.y, -90, -180);
        g2.drawArc(r.width - capWidth, r.y, capWidth, r.height - r.y, -90, -180);
        g2.drawLine(r.x + capWidth / 2, r.y, r.width - capWidth / 2, r.y);
        g2.drawLine(r.x + capWidth / 2, r.height, r.width - capWidth / 2, r.height);
        return 0;
    }

    static int drawDelay(Graphics2D g2, Rectangle r, int fillColor, int lineColor, int lineStyle, int lineWidth) {
        Color color = new Color(lineColor & 0xff, lineColor >> 8 & 0xff, lineColor >> 16 & 0xff);
        Color color1 = new Color(fillColor & 0xff, fillColor >> 8 & 0xff, fillColor >> 16 & 0xff);
        g2.setColor(color1);
        // Handles a mirrored rectangle where x lies to the right of the right edge: the panel then
        // covers the right half of the span, and the arc bulges the other way.
        if(r.x <= r.width)
            g2.fillRect(r.x, r.y, (r.width - r.x) / 2, r.height - r.y);
        else
            g2.fillRect((r.x + r.width) / 2, r.y, (r.x - r.width) / 2, r.height - r.y);
        g2.setColor(color);
        if(r.x <= r.width)
            g2.drawRect(r.x, r.y, (r.width - r.x) / 2, r.height - r.y);
        else
            g2.drawRect((r.width + r.x) / 2, r.y, (r.x - r.width) / 2, r.height - r.y);
        g2.setColor(color1);
        if(r.x <= r.width)
            g2.fillArc(r.x, r.y, r.width - r.x, r.height - r.y, 90, -180);
        else
            g2.fillArc(r.width, r.y, r.x - r.width, r.height - r.y, 90, 180);
        g2.setColor(color);
        if(r.x <= r.width)
            g2.drawArc(r.x, r.y, r.width - r.x, r.height - r.y, 90, -180);
        else
            g2.drawArc(r.width, r.y, r.x - r.width, r.height - r.y, 90, 180);
        return 0;
    }

    static int drawMagneticDrum(Graphics2D g2d, Rectangle boundingRectangle, int capWidth, int fillColor, int lineColor, int lineWidth, int lineStyle) {
        // Truncates half the cap width, while drawDisplay rounds it. Example: capWidth 7
        // gives 3 here.
        int halfCap = (int) (capWidth / 2.0 + 0.0);
        // Colors are packed as 0x00BBGGRR, so the low byte is red. Example: 0x0000FF is pure red.
        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        g2d.setColor(new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255));

        // The body spans between the two cap centres. Example: x 0, width 100 and capWidth 20 give
        // a body from 10 that is 80 wide.
        g2d.fillRect(boundingRectangle.x + halfCap, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x - capWidth, boundingRectangle.height - boundingRectangle.y);
        // Only the left half of the near cap is drawn. The far cap is a full oval so its end face
        // shows.
        g2d.fillArc(boundingRectangle.x, boundingRectangle.y, capWidth, boundingRectangle.height - boundingRectangle.y, 90, 180);
        g2d.fillOval(boundingRectangle.width - capWidth, boundingRectangle.y, capWidth, boundingRectangle.height - boundingRectangle.y);
        g2d.setColor(outline);
        g2d.drawArc(boundingRectangle.x, boundingRectangle.y, capWidth, boundingRectangle.height - boundingRectangle.y, 90, 180);
        g2d.drawOval(boundingRectangle.width - capWidth, boundingRectangle.y, capWidth, boundingRectangle.height - boundingRectangle.y);

        // Top and bottom edges run between cap centres. The rectangle's height is the bottom
        // coordinate.
        g2d.drawLine(boundingRectangle.x + halfCap, boundingRectangle.y, boundingRectangle.width - halfCap, boundingRectangle.y);
        g2d.drawLine(boundingRectangle.x + halfCap, boundingRectangle.height, boundingRectangle.width - halfCap, boundingRectangle.height);
        return 0;
    }

    static int drawDisplay(Graphics2D g2d, Rectangle boundingRectangle, int capWidth, int fillColor, int lineColor, int lineWidth, int lineStyle) {
        int[] xPoints = new int[3];
        int[] yPoints = new int[3];
        int halfCap = (int) (capWidth / 2.0 + 0.5);
        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        g2d.setColor(new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255));

        // The body starts after the arrow head (capWidth) and stops at the rounded end's centre
        // (halfCap).
        g2d.fillRect(boundingRectangle.x + capWidth, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x - capWidth - halfCap, boundingRectangle.height - boundingRectangle.y);
        // A negative sweep from 90 draws the right half of the end cap, clockwise.
        g2d.fillArc(boundingRectangle.width - capWidth, boundingRectangle.y, capWidth, boundingRectangle.height - boundingRectangle.y, 90, -180);

        xPoints[0] = boundingRectangle.x + capWidth;
        yPoints[0] = boundingRectangle.y;
        xPoints[1] = boundingRectangle.x;
        // The arrow tip sits at the vertical midpoint, at the left edge.
        yPoints[1] = (boundingRectangle.y + boundingRectangle.height) >>> 1;
        xPoints[2] = boundingRectangle.x + capWidth;
        yPoints[2] = boundingRectangle.height;
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);

        g2d.drawArc(boundingRectangle.width - capWidth, boundingRectangle.y, capWidth, boundingRectangle.height - boundingRectangle.y, 90, -180);
        // Outline lines are drawn without a polygon outline, so the seam between the head and the
        // body stays unstroked.
        g2d.drawLine(xPoints[0], yPoints[0], boundingRectangle.width - halfCap, yPoints[0]);

        g2d.drawLine(xPoints[0], yPoints[2], boundingRectangle.width - halfCap, yPoints[2]);
        g2d.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);

        g2d.drawLine(xPoints[1], yPoints[1], xPoints[2], yPoints[2]);
        return 0;
    }

    static int drawCan(Graphics2D g2d, Rectangle boundingRectangle, int rightInset, int boxHeight,
            int fillColor, int lineColor, int lineWidth, int lineStyle) {
        // The right edge is the width, so the centre is (x + width) / 2.
        int centerX = (boundingRectangle.x + boundingRectangle.width) / 2;
        double radiusX = (boundingRectangle.width - boundingRectangle.x) >>> 1;
        double radiusY = (boundingRectangle.height - boundingRectangle.y) >>> 1;
        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        Color fill = new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255);

        g2d.setColor(fill);
        g2d.fillOval(boundingRectangle.x, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x,
                boundingRectangle.height - boundingRectangle.y);
        g2d.setColor(outline);
        g2d.drawOval(boundingRectangle.x, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x,
                boundingRectangle.height - boundingRectangle.y);

        g2d.setColor(fill);
        // The box spans from the horizontal centre to the right edge, with its bottom on the
        // bounding bottom. The ellipse is drawn first, so the box covers its lower-right part.
        g2d.fillRect(centerX, boundingRectangle.height - boxHeight,
                (boundingRectangle.width - boundingRectangle.x) / 2, boxHeight);
        g2d.setColor(outline);
        // the top edge of the box starts where it meets the ellipse
        int offsetY = (int) (radiusY - boxHeight);
        // Finds x on the ellipse at vertical offset offsetY from its centre, so the box's top edge
        // starts on the curve. Example: box 0..200 × 0..100 with boxHeight 20 gives offsetY 30,
        // and 100·sqrt(1 − 0.36) = 80, so the edge starts at centerX + 80.
        g2d.drawLine(centerX + (int) (radiusX * Math.sqrt(1.0 - offsetY / radiusY * (offsetY / radiusY))),
                boundingRectangle.height - boxHeight,
                boundingRectangle.width - rightInset,
                boundingRectangle.height - boxHeight);
        g2d.drawLine(boundingRectangle.width - rightInset,
                boundingRectangle.height - boxHeight,
                boundingRectangle.width - rightInset,
                boundingRectangle.height);
        g2d.drawLine(boundingRectangle.width - rightInset, boundingRectangle.height, centerX, boundingRectangle.height);
        return 0;
    }

    static int drawOffpageConnector(Graphics2D g2d, Rectangle boundingRectangle, int pointDepth, int fillColor, int lineColor, int lineWidth, int lineStyle) {
        int[] xPoints = new int[5];
        int[] yPoints = new int[5];
        xPoints[0] = boundingRectangle.x;
        // The point hangs pointDepth below the side corners, at the bottom centre.
        yPoints[0] = boundingRectangle.height - pointDepth;
        xPoints[1] = boundingRectangle.x;
        yPoints[1] = boundingRectangle.y;
        xPoints[2] = boundingRectangle.width;
        yPoints[2] = boundingRectangle.y;
        xPoints[3] = boundingRectangle.width;
        yPoints[3] = boundingRectangle.height - pointDepth;
        // The bottom vertex is the horizontal midpoint of the box.
        xPoints[4] = (boundingRectangle.x + boundingRectangle.width) >>> 1;
        yPoints[4] = boundingRectangle.height;

        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        g2d.setColor(new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255));
        g2d.fillPolygon(xPoints, yPoints, 5);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 5);
        return 0;
    }

    static int drawSun(Graphics2D g2d, Rectangle boundingRectangle, int rayLength, int fillColor, int lineColor, int lineWidth, int lineStyle) {
        int[] xPoints = new int[3];
        int[] yPoints = new int[3];
        // Each spike's base half-width is 7.5% of the extent. Example: a width of 200 gives 15.
        int spikeHalfWidthX = (int) (0.075 * (boundingRectangle.width - boundingRectangle.x));
        int spikeHalfWidthY = (int) (0.075 * (boundingRectangle.height - boundingRectangle.y));
        int centerX = (boundingRectangle.x + boundingRectangle.width) >>> 1;
        int centerY = (boundingRectangle.y + boundingRectangle.height) >>> 1;
        int radiusX = (boundingRectangle.width - boundingRectangle.x) / 2;
        int radiusY = (boundingRectangle.height - boundingRectangle.y) / 2;
        // Scales the ray length to the height by the aspect ratio. Example: width 200, height 100
        // and rayLength 20 give 10. Zero width throws ArithmeticException.
        int rayLengthY = Math.abs(boundingRectangle.height - boundingRectangle.y) * rayLength / Math.abs(boundingRectangle.width - boundingRectangle.x);
        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        Color fill = new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255);

        g2d.setColor(fill);
        // The central oval is inset by the ray length on each side, leaving room for the spike
        // tips at the box edges.
        g2d.fillOval(boundingRectangle.x + rayLength, boundingRectangle.y + rayLengthY,
                boundingRectangle.width - boundingRectangle.x - rayLength * 2,
                boundingRectangle.height - boundingRectangle.y - rayLengthY * 2);
        g2d.setColor(outline);
        g2d.drawOval(boundingRectangle.x + rayLength, boundingRectangle.y + rayLengthY,
                boundingRectangle.width - boundingRectangle.x - rayLength * 2,
                boundingRectangle.height - boundingRectangle.y - rayLengthY * 2);

        // Spikes reach 81% of the ray length inward, so their bases sit inside the central oval's
        // edge.
        int spikeLengthX = (int) (0.81 * rayLength);
        int spikeLengthY = (int) (0.81 * rayLengthY);
        // top spike
        xPoints[0] = centerX;
        yPoints[0] = boundingRectangle.y;
        xPoints[1] = centerX + spikeHalfWidthX;
        yPoints[1] = boundingRectangle.y + spikeLengthY;
        xPoints[2] = centerX - spikeHalfWidthX;
        yPoints[2] = boundingRectangle.y + spikeLengthY;
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        // bottom spike
        xPoints[0] = centerX;
        yPoints[0] = boundingRectangle.height;
        xPoints[1] = centerX + spikeHalfWidthX;
        yPoints[1] = boundingRectangle.height - spikeLengthY;
        xPoints[2] = centerX - spikeHalfWidthX;
        yPoints[2] = boundingRectangle.height - spikeLengthY;
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        // left spike
        xPoints[0] = boundingRectangle.x;
        yPoints[0] = centerY;
        xPoints[1] = boundingRectangle.x + spikeLengthX;
        yPoints[1] = centerY - spikeHalfWidthY;
        xPoints[2] = boundingRectangle.x + spikeLengthX;
        yPoints[2] = centerY + spikeHalfWidthY;
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        // right spike
        xPoints[0] = boundingRectangle.width;
        yPoints[0] = centerY;
        xPoints[1] = boundingRectangle.width - spikeLengthX;
        yPoints[1] = centerY - spikeHalfWidthY;
        xPoints[2] = boundingRectangle.width - spikeLengthX;
        yPoints[2] = centerY + spikeHalfWidthY;
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        // diagonal spikes, 0.707 being cos(45)
        int innerRadiusX = radiusX - spikeLengthX;
        int innerRadiusY = radiusY - spikeLengthY;
        xPoints[0] = (int) (centerX - 0.707 * radiusX);
        yPoints[0] = (int) (centerY - 0.707 * radiusY);
        xPoints[1] = (int) (centerX - 0.707 * innerRadiusX + 0.707 * spikeHalfWidthX);
        yPoints[1] = (int) (centerY - 0.707 * innerRadiusY - 0.707 * spikeHalfWidthY);
        xPoints[2] = (int) (centerX - 0.707 * innerRadiusX - 0.707 * spikeHalfWidthX);
        yPoints[2] = (int) (centerY - 0.707 * innerRadiusY + 0.707 * spikeHalfWidthY);
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        xPoints[0] = (int) (centerX + 0.707 * radiusX);
        yPoints[0] = (int) (centerY - 0.707 * radiusY);
        xPoints[1] = (int) (centerX + 0.707 * innerRadiusX - 0.707 * spikeHalfWidthX);
        yPoints[1] = (int) (centerY - 0.707 * innerRadiusY - 0.707 * spikeHalfWidthY);
        xPoints[2] = (int) (centerX + 0.707 * innerRadiusX + 0.707 * spikeHalfWidthX);
        yPoints[2] = (int) (centerY - 0.707 * innerRadiusY + 0.707 * spikeHalfWidthY);
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        xPoints[0] = (int) (centerX - 0.707 * radiusX);
        yPoints[0] = (int) (centerY + 0.707 * radiusY);
        xPoints[1] = (int) (centerX - 0.707 * innerRadiusX - 0.707 * spikeHalfWidthX);
        yPoints[1] = (int) (centerY + 0.707 * innerRadiusY - 0.707 * spikeHalfWidthY);
        xPoints[2] = (int) (centerX - 0.707 * innerRadiusX + 0.707 * spikeHalfWidthX);
        yPoints[2] = (int) (centerY + 0.707 * innerRadiusY + 0.707 * spikeHalfWidthY);
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        xPoints[0] = (int) (centerX + 0.707 * radiusX);
        yPoints[0] = (int) (centerY + 0.707 * radiusY);
        xPoints[1] = (int) (centerX + 0.707 * innerRadiusX + 0.707 * spikeHalfWidthX);
        yPoints[1] = (int) (centerY + 0.707 * innerRadiusY - 0.707 * spikeHalfWidthY);
        xPoints[2] = (int) (centerX + 0.707 * innerRadiusX - 0.707 * spikeHalfWidthX);
        yPoints[2] = (int) (centerY + 0.707 * innerRadiusY + 0.707 * spikeHalfWidthY);
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 3);
        g2d.setColor(outline);
        g2d.drawPolygon(xPoints, yPoints, 3);

        return 0;
    }

    static int drawMoon(Graphics2D g2d, Rectangle boundingRectangle, int thickness, int fillColor,
            int lineColor, int lineWidth, int lineStyle) {
        // The arc ellipse is twice the box width, and only its left half (90° to 270°) is drawn,
        // so the curve spans the whole box.
        int arcWidth = (boundingRectangle.width - boundingRectangle.x) * 2;
        int arcHeight = boundingRectangle.height - boundingRectangle.y;
        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        g2d.setColor(new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255));
        // Fill is applied before the white erase, and the outlines come last so neither fill hides
        // them.
        g2d.fillArc(boundingRectangle.x, boundingRectangle.y, arcWidth, arcHeight, 90, 180);
        g2d.setColor(Color.white);
        // A white arc shifted right by thickness erases the interior with white rather than the
        // fill, leaving a crescent thickness wide at the middle.
        g2d.fillArc(boundingRectangle.x + thickness, boundingRectangle.y,
                (boundingRectangle.width - boundingRectangle.x - thickness) * 2, arcHeight, 90, 180);
        g2d.setColor(outline);
        g2d.drawArc(boundingRectangle.x, boundingRectangle.y, arcWidth, arcHeight, 90, 180);
        g2d.drawArc(boundingRectangle.x + thickness, boundingRectangle.y,
                (boundingRectangle.width - boundingRectangle.x - thickness) * 2, arcHeight, 90, 180);
        return 0;
    }

    static int drawNoSmoking(Graphics2D g2d, Rectangle boundingRectangle, int thickness,
            int fillColor, int lineColor, int lineWidth, int lineStyle) {
        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        Color fill = new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255);
        g2d.setColor(fill);

        int radiusX = Math.abs(boundingRectangle.width - boundingRectangle.x) / 2;
        int radiusY = Math.abs(boundingRectangle.height - boundingRectangle.y) / 2;
        // Scales thickness to the vertical axis by ry/rx. Zero rx throws ArithmeticException.
        int thicknessY = thickness * radiusY / radiusX;

        g2d.fillOval(boundingRectangle.x, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x,
                boundingRectangle.height - boundingRectangle.y);
        g2d.setColor(outline);
        g2d.drawOval(boundingRectangle.x, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x,
                boundingRectangle.height - boundingRectangle.y);
        // 0.293 is 1 − 0.707, the gap between an ellipse's 45° point and the bounding corner as a
        // fraction of the radius.
        int cornerOffsetX = (int) (0.293 * radiusX);
        int cornerOffsetY = (int) (0.293 * radiusY);
        g2d.setColor(Color.white);

        g2d.fillArc(boundingRectangle.x + thickness / 2, boundingRectangle.y + thicknessY / 2,
                boundingRectangle.width - boundingRectangle.x - thickness,
                boundingRectangle.height - boundingRectangle.y - thicknessY, 0, 360);
        int[] xPoints = new int[4];
        int[] yPoints = new int[4];
        int centerX = (boundingRectangle.x + boundingRectangle.width) >>> 1;
        int centerY = (boundingRectangle.y + boundingRectangle.height) >>> 1;
        int innerWidth = boundingRectangle.width - boundingRectangle.x - thickness;
        int innerHeight = boundingRectangle.height - boundingRectangle.y - thicknessY;
        // Integer division centres a span of thickness/3 degrees on 45°. Example: thickness 30
        // gives start 40 and end 50.
        int startAngle = 45 - thickness / 2 / 3;
        int endAngle = startAngle + thickness / 3;
        // a band across the inner ellipse between the two angles
        xPoints[0] = centerX - (int) (innerWidth / 2.0 * Math.cos(endAngle * 3.1415926535 / 180.0));
        yPoints[0] = centerY - (int) (innerHeight / 2.0 * Math.sin(endAngle * 3.1415926535 / 180.0));
        xPoints[1] = centerX + (int) (innerWidth / 2.0 * Math.cos(startAngle * 3.1415926535 / 180.0));
        yPoints[1] = centerY + (int) (innerHeight / 2.0 * Math.sin(startAngle * 3.1415926535 / 180.0));
        xPoints[2] = centerX + (int) (innerWidth / 2.0 * Math.cos(endAngle * 3.1415926535 / 180.0));
        yPoints[2] = centerY + (int) (innerHeight / 2.0 * Math.sin(endAngle * 3.1415926535 / 180.0));
        xPoints[3] = centerX - (int) (innerWidth / 2.0 * Math.cos(startAngle * 3.1415926535 / 180.0));
        yPoints[3] = centerY - (int) (innerHeight / 2.0 * Math.sin(startAngle * 3.1415926535 / 180.0));
        g2d.setColor(fill);
        g2d.fillPolygon(xPoints, yPoints, 4);
        g2d.setColor(outline);
        // The inner outline is redrawn after the band fill so the band does not hide it.
        g2d.drawArc(boundingRectangle.x + thickness / 2, boundingRectangle.y + thicknessY / 2,
                boundingRectangle.width - boundingRectangle.x - thickness,
                boundingRectangle.height - boundingRectangle.y - thicknessY, 0, 360);

        g2d.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
        g2d.drawLine(xPoints[2], yPoints[2], xPoints[3], yPoints[3]);
        return 0;
    }

    static int drawBlockArc(Graphics2D g2d, Rectangle boundingRectangle, int innerRadius, float angle,
            int fillColor, int lineColor, int lineWidth, int lineStyle) {
        Color outline = new Color(lineColor & 255, lineColor >> 8 & 255, lineColor >> 16 & 255);
        Color fill = new Color(fillColor & 255, fillColor >> 8 & 255, fillColor >> 16 & 255);

        int radiusX = Math.abs(boundingRectangle.width - boundingRectangle.x) / 2;
        int radiusY = Math.abs(boundingRectangle.height - boundingRectangle.y) / 2;
        // point on the outer ellipse at the given angle
        int outerY = -(int) Math.sqrt(1.0F / (float) (1.0
                / (Math.tan(angle * 3.1415926535 / 180.0) * Math.tan(angle * 3.1415926535 / 180.0) * radiusX * radiusX)
                + 1.0F / (radiusY * radiusY))) * sign((float) Math.sin(angle * 3.1415926535 / 180.0));
        int outerYSaved = outerY;
        // The centre is the midpoint of the left/right and top/bottom coordinates.
        int centerX = (boundingRectangle.width + boundingRectangle.x) / 2;
        int centerY = (boundingRectangle.y + boundingRectangle.height) / 2;
        // With y known, x = rx·sqrt(1 − y²/ry²), signed by cos(angle) and negated. Example: rx =
        // ry = 100 and y = 70 give 100·sqrt(0.51) ≈ 71, stored as −71.
        int outerX = -((int) (radiusX * Math.sqrt(1.0F - (float) (outerY * outerY) / (radiusY * radiusY)))
                * sign((float) Math.cos(angle * 3.1415926535 / 180.0)));
        g2d.setColor(fill);
        // Java arc angles run counterclockwise in degrees, so the negative start and sweep go
        // clockwise. Example: angle 60 gives start −60 and sweep −(360 − 60) = −300, leaving a 60°
        // gap centred on 90°.
        g2d.fillArc(boundingRectangle.x, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x,
                boundingRectangle.height - boundingRectangle.y, (int) -angle,
                (int) -(360.0F - Math.abs(angle - 90.0F) * 2.0F));

        int innerRadiusX = innerRadius;
        // Scales the inner ring by the outer ellipse's aspect ratio. Example: rx 100, ry 50 and
        // innerRadius 40 give 20. Throws ArithmeticException when the bounding width is 0 or 1,
        // since rx is then 0.
        int innerRadiusY = radiusY * innerRadiusX / radiusX;
        int ellipseRadiusX = innerRadiusX;
        int ellipseRadiusY = innerRadiusY;
        // point on the inner ellipse at the given angle
        int innerY = -(int) Math.sqrt(1.0F / (float) (1.0
                / (Math.tan(angle * 3.1415926535 / 180.0) * Math.tan(angle * 3.1415926535 / 180.0) * ellipseRadiusX * ellipseRadiusX)
                + 1.0F / (ellipseRadiusY * ellipseRadiusY))) * sign((float) Math.sin(angle * 3.1415926535 / 180.0));
        int innerYSaved = innerY;
        int innerX = -(int) (ellipseRadiusX * Math.sqrt(1.0F - (float) (innerY * innerY) / (ellipseRadiusY * ellipseRadiusY)))
                * sign((float) Math.cos(angle * 3.1415926535 / 180.0));
        g2d.setColor(Color.white);

        // The white oval punches the hole into the filled sector. It must follow the fillArc and
        // come before the outlines, or it would cover them.
        g2d.fillOval(centerX - innerRadius, centerY - innerRadiusY, 2 * innerRadius, 2 * innerRadiusY);
        g2d.setColor(outline);
        g2d.drawArc(boundingRectangle.x, boundingRectangle.y, boundingRectangle.width - boundingRectangle.x,
                boundingRectangle.height - boundingRectangle.y, (int) -angle,
                (int) -(360.0F - Math.abs(angle - 90.0F) * 2.0F));
        // The inner arc uses the same start and sweep as the outer one, so both open at the same
        // gap.
        g2d.drawArc(centerX - innerRadius, centerY - innerRadiusY, 2 * innerRadius, 2 * innerRadiusY, (int) -angle,
                (int) -(360.0F - Math.abs(angle - 90.0F) * 2.0F));
        int[] xPoints = new int[2];
        int[] yPoints = new int[2];
        // The spoke ends are taken parametrically (radius·cos, radius·sin) on the inner and outer
        // ellipses. The second spoke mirrors x only, so the two spokes are symmetric about the
        // vertical axis.
        xPoints[0] = centerX + (int) (innerRadius * Math.cos(-angle * 3.1415926535 / 180.0));
        yPoints[0] = centerY - (int) (innerRadiusY * Math.sin(-angle * 3.1415926535 / 180.0));
        xPoints[1] = centerX + (int) (((boundingRectangle.width - boundingRectangle.x) >>> 1) * Math.cos(-angle * 3.1415926535 / 180.0));
        yPoints[1] = centerY - (int) (((boundingRectangle.height - boundingRectangle.y) >>> 1) * Math.sin(-angle * 3.1415926535 / 180.0));

        g2d.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
        xPoints[0] = centerX - (int) (innerRadius * Math.cos(-angle * 3.1415926535 / 180.0));
        yPoints[0] = centerY - (int) (innerRadiusY * Math.sin(-angle * 3.1415926535 / 180.0));
        xPoints[1] = centerX - (int) (((boundingRectangle.width - boundingRectangle.x) >>> 1) * Math.cos(-angle * 3.1415926535 / 180.0));
        yPoints[1] = centerY - (int) (((boundingRectangle.height - boundingRectangle.y) >>> 1) * Math.sin(-angle * 3.1415926535 / 180.0));

        g2d.drawLine(xPoints[0], yPoints[0], xPoints[1], yPoints[1]);
        return 0;
    }

    /**
     * Draws a rectangular callout with a triangular tail whose tip is at (x1, y1), measured from
     * the box's top-left corner. The tail base sits on the box side that faces the tip. fill_color
     * and paint_mode_fill do not choose the fill color; the fill always uses bgrd_color, and only
     * when paint_mode_fill is non-zero.
     */
    static int drawRectCallout(Graphics2D g2d,
            Rectangle boundingRect,
            int x1, int y1,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int line_width,
            int paint_mode_fill)

    {
        Point[] pathPts = new Point[8];

        for (int i = 0; i < pathPts.length; i++) {
            pathPts[i] = new Point();
        }

        // The low byte goes to red and the third byte to blue. For example, 0x0000FF gives pure
        // red.
        Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
        Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);
        BasicStroke basicStroke = new BasicStroke(line_width);
        g2d.setStroke(basicStroke);


        int width, height;

        // Because width and height hold the right and bottom coordinates, subtracting x and y
        // gives the true extent. For example, x=10 and width=110 give 100.
        width = boundingRect.width - boundingRect.x;
        height = boundingRect.height - boundingRect.y;

        // The center is the mean of the left and right edges (and of top and bottom), not x plus
        // half a size.
        int rectMidX = (boundingRect.x + boundingRect.width) / 2;
        int rectMidY = (boundingRect.y + boundingRect.height) / 2;

        // The angle is measured in screen coordinates with y pointing down. A positive theta
        // therefore means the tip lies below the center.
        double dy = boundingRect.y + y1 - rectMidY;
        double dx = boundingRect.x + x1 - rectMidX;
        double theta = Math.atan2(dy, dx);

        // alpha is the angle from the center to the bottom-right corner. With ±alpha and π±alpha
        // it splits the plane into the four sides, and the ±π/2 tests split each of the top and
        // bottom sides into two halves.
        double alpha = Math.atan2((double) height, (double) width);

        // the tail leaves the side of the box that faces the tail point
        if (theta < alpha && theta >= 0) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.width;
            pathPts[1].y = boundingRect.y;

            pathPts[2].x = boundingRect.width;
            pathPts[2].y = boundingRect.y + 47 * height / 80;

            pathPts[3].x = boundingRect.x + x1;
            pathPts[3].y = boundingRect.y + y1;

            pathPts[4].x = boundingRect.width;
            pathPts[4].y = boundingRect.y + 67 * height / 80;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.x;
            pathPts[6].y = boundingRect.height;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        } else if (theta >= alpha && theta < 1.57079632675) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.x;
            pathPts[1].y = boundingRect.height;

            pathPts[2].x = boundingRect.x + 47 * width / 80;
            pathPts[2].y = boundingRect.height;

            pathPts[3].x = boundingRect.x + x1;
            pathPts[3].y = boundingRect.y + y1;

            pathPts[4].x = boundingRect.x + 67 * width / 80;
            pathPts[4].y = boundingRect.height;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.width;
            pathPts[6].y = boundingRect.y;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        } else if (theta < 3.1415926535 - alpha && theta >= 1.57079632675) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.x;
            pathPts[1].y = boundingRect.height;

            pathPts[2].x = boundingRect.x + 13 * width / 80;
            pathPts[2].y = boundingRect.height;

            pathPts[3].x = boundingRect.x + x1;
            pathPts[3].y = boundingRect.y + y1;

            pathPts[4].x = boundingRect.x + 33 * width / 80;
            pathPts[4].y = boundingRect.height;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.width;
            pathPts[6].y = boundingRect.y;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        } else if (theta <= Math.PI && theta >= 3.1415926535 - alpha) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.x;
            pathPts[1].y = boundingRect.y + 47 * height / 80;

            pathPts[2].x = boundingRect.x + x1;
            pathPts[2].y = boundingRect.y + y1;

            pathPts[3].x = boundingRect.x;
            pathPts[3].y = boundingRect.y + 67 * height / 80;

            pathPts[4].x = boundingRect.x;
            pathPts[4].y = boundingRect.height;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.width;
            pathPts[6].y = boundingRect.y;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        } else if (theta <= alpha - 3.1415926535 && theta > -3.1415926535) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.x;
            pathPts[1].y = boundingRect.y + 13 * height / 80;

            pathPts[2].x = boundingRect.x + x1;
            pathPts[2].y = boundingRect.y + y1;

            pathPts[3].x = boundingRect.x;
            pathPts[3].y = boundingRect.y + 33 * height / 80;

            pathPts[4].x = boundingRect.x;
            pathPts[4].y = boundingRect.height;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.width;
            pathPts[6].y = boundingRect.y;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        } else if (theta < -1.57079632675 && theta >= alpha - 3.1415926535) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.x + 13 * width / 80;
            pathPts[1].y = boundingRect.y;

            pathPts[2].x = boundingRect.x + x1;
            pathPts[2].y = boundingRect.y + y1;

            pathPts[3].x = boundingRect.x + 33 * width / 80;
            pathPts[3].y = boundingRect.y;

            pathPts[4].x = boundingRect.width;
            pathPts[4].y = boundingRect.y;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.x;
            pathPts[6].y = boundingRect.height;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        } else if (theta < -alpha && theta >= -1.57079632675) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.x + 47 * width / 80;
            pathPts[1].y = boundingRect.y;

            pathPts[2].x = boundingRect.x + x1;
            pathPts[2].y = boundingRect.y + y1;

            pathPts[3].x = boundingRect.x + 67 * width / 80;
            pathPts[3].y = boundingRect.y;

            pathPts[4].x = boundingRect.width;
            pathPts[4].y = boundingRect.y;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.x;
            pathPts[6].y = boundingRect.height;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        } else if (theta < 0 && theta > -alpha) {
            pathPts[0].x = boundingRect.x;
            pathPts[0].y = boundingRect.y;

            pathPts[1].x = boundingRect.width;
            pathPts[1].y = boundingRect.y;

            pathPts[2].x = boundingRect.width;
            pathPts[2].y = boundingRect.y + 13 * height / 80;

            pathPts[3].x = boundingRect.x + x1;
            pathPts[3].y = boundingRect.y + y1;

            pathPts[4].x = boundingRect.width;
            pathPts[4].y = boundingRect.y + 33 * height / 80;

            pathPts[5].x = boundingRect.width;
            pathPts[5].y = boundingRect.height;

            pathPts[6].x = boundingRect.x;
            pathPts[6].y = boundingRect.height;

            pathPts[7].x = boundingRect.x;
            pathPts[7].y = boundingRect.y;
        }

        GeneralPath path = new GeneralPath();
        path.moveTo(pathPts[0].x, pathPts[0].y);

        for (int i = 1; i < 8; i++) {
            path.lineTo(pathPts[i].x, pathPts[i].y);
        }

        // Returning to the first point closes the outline explicitly, so the stroke joins at the
        // start.
        path.lineTo(pathPts[0].x, pathPts[0].y);

        // The fill is painted before the border so the border stroke stays visible on top.
        if (paint_mode_fill != 0) {
            g2d.setColor(fill_clr);
            g2d.fill(path);
        }

        g2d.setColor(border_color);
        g2d.draw(path);

        return 0;

    }

    /**
     * Draws a page with its bottom-right corner folded up. cornerSize is the horizontal cut, and
     * the vertical cut is scaled by the box's aspect ratio. fill_color and size_mode do not affect
     * the result.
     */
    static int drawFoldedCorner(Graphics2D g2d,
            Rectangle boundingRect,
            int cornerSize,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int size_mode)
    {
        int[] linePtsX = new int[5];
        int[] linePtsY = new int[5];

        // Scales the fold so it keeps the box's proportions. For example, cornerSize 20, height
        // 100 and width 200 give a fold of 10. This is integer division, so a box with zero width
        // throws ArithmeticException.
        int foldLength = cornerSize * Math.abs(boundingRect.height - boundingRect.y) / Math.abs(boundingRect.width - boundingRect.x);
        Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
        Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);

        linePtsX[0] = boundingRect.x;          //top left
        linePtsY[0] = boundingRect.y;

        linePtsX[1] = boundingRect.width;        //top right
        linePtsY[1] = boundingRect.y;

        linePtsX[2] = boundingRect.width;        //bottom right
        linePtsY[2] = boundingRect.height - foldLength;

        linePtsX[3] = (boundingRect.width - cornerSize);  //fold point
        linePtsY[3] = boundingRect.height;

        linePtsX[4] = boundingRect.x;
        linePtsY[4] = boundingRect.height;

        // The body is filled and outlined first. The darker fold triangle is painted afterwards so
        // it covers the cut corner.
        g2d.setColor(fill_clr);
        g2d.fillPolygon(linePtsX, linePtsY, 5);
        g2d.setColor(border_color);
        g2d.drawPolygon(linePtsX, linePtsY, 5);

        // the fold is shaded with a darker background color
        int bgrd_r = (bgrd_color >> 16) & 0xFF;
        int bgrd_g = (bgrd_color >> 8) & 0xFF;
        int bgrd_b = bgrd_color & 0xFF;
        // Each channel drops to 90% with integer truncation. For example, 200 becomes 180 and 255
        // becomes 229.
        bgrd_b = bgrd_b * 90/100;
        bgrd_g = bgrd_g * 90/100;
        bgrd_r = bgrd_r * 90/100;
        
        // bgrd_b holds the low byte, so passing it first keeps the same channel order as the other
        // colors. The result is the background color darkened.
        g2d.setColor(new Color(bgrd_b, bgrd_g, bgrd_r));
        
        
        linePtsX[0] = boundingRect.width;                //bottom right
        linePtsY[0] = boundingRect.height - foldLength;

        linePtsX[1] = (boundingRect.width - cornerSize);  //fold point
        linePtsY[1] = boundingRect.height;

        // The fold's inner corner sits 0.617 × cornerSize in from the right edge, at the same
        // height as the cut. The cast truncates toward zero.
        linePtsX[2] = (int) (boundingRect.width - 0.617 * cornerSize);
        linePtsY[2] = boundingRect.height - foldLength;

        g2d.fillPolygon(linePtsX, linePtsY, 3);
        g2d.setColor(border_color);
        g2d.drawPolygon(linePtsX, linePtsY, 3);
        // Leaves the background color selected on g2d when the method returns.
        g2d.setColor(fill_clr);
        
        return 0;

    }

    /**
     * Draws a filled triangle with no border. A paint_flag of 0 points it right; any other value
     * points it left. The fourth point repeats the first so the outline is closed.
     */
    static int drawActionArrow(Graphics2D g2d,
            Rectangle boundingRect,
            int edgeInsetIn,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int paint_flag,
            SNBD_EXTSTREAM extStream,
            boolean isEMF)
    {
        int[] linePtsX = new int[4];
        int[] linePtsY = new int[4];

        int a = 0;
        int edgeInset = 0;

        edgeInset = edgeInsetIn;


        if (0 == paint_flag) {
            linePtsX[a] = boundingRect.x + edgeInset;    //top left
            linePtsY[a++] = boundingRect.y + edgeInset;

            linePtsX[a] = boundingRect.x + edgeInset;    //bottom left
            linePtsY[a++] = boundingRect.height - edgeInset;


            linePtsX[a] = boundingRect.width - edgeInset;  //mid right
            // The apex is at the vertical middle, computed as top plus half the true height.
            linePtsY[a++] = boundingRect.y + ((boundingRect.height - boundingRect.y) / 2);

            linePtsX[a] = boundingRect.x + edgeInset;    //top left
            linePtsY[a++] = boundingRect.y + edgeInset;
        } else {
            linePtsX[a] = boundingRect.width - edgeInset; //top right
            linePtsY[a++] = boundingRect.y + edgeInset;
            linePtsX[a] = boundingRect.width - edgeInset;  //bottom right
            linePtsY[a++] = boundingRect.height - edgeInset;

            linePtsX[a] = boundingRect.x + edgeInset;   // mid left
            linePtsY[a++] = boundingRect.y + ((boundingRect.height - boundingRect.y) / 2);

            linePtsX[a] = boundingRect.width - edgeInset; //top right
            linePtsY[a++] = boundingRect.y + edgeInset;
        }
        Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);

        // Without EMF output, the triangle is painted directly on g2d. With EMF output, it is only
        // written to extStream and g2d is left untouched.
        if (!isEMF) {
            g2d.setColor(fill_clr);
            g2d.fillPolygon(linePtsX, linePtsY, 4);
        } else {
            Point[] polygonPoints = new Point[4];
            for (int i = 0; i < polygonPoints.length; i++) {
                polygonPoints[i] = new Point();
                polygonPoints[i].x = linePtsX[i];
                polygonPoints[i].y = linePtsY[i];
            }

            // In EMF output the line color is the background color too, so the edge matches the
            // fill.
            docext.snbd_add_linecolor(extStream, bgrd_color);
            docext.snbd_add_fillcolor(extStream, bgrd_color);
            docext.snbd_add_polygon(extStream, polygonPoints, 4, true, fill_color, "miter");
        }
        return 0;
    }

    /**
     * Draws a four-point shape: top-left (inset by edgeInset), bottom-right, bottom-left, and back
     * to the start. Only the top-left point is inset. A paint_mode_fill of 0 draws only the
     * outline.
     */
    static int drawTriangle(Graphics2D g2d,
            Rectangle boundingRect,
            int edgeInsetIn,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int line_width,
            int paint_mode_fill,
            SNBD_EXTSTREAM extStream,
            boolean isEMF)
    {
        int[] linePtsX = new int[4];
        int[] linePtsY = new int[4];

        int a = 0;
        int edgeInset = 0;

        edgeInset = edgeInsetIn;

        //top left
        linePtsX[a] = boundingRect.x + edgeInset;
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width; //bottom right
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x; //bottom left
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x + edgeInset;
        linePtsY[a++] = boundingRect.y;



        Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
        Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);


        if (paint_mode_fill != 0) {
            if (!isEMF) {
                g2d.setColor(fill_clr);
                g2d.fillPolygon(linePtsX, linePtsY, 4);
                g2d.setColor(border_color);
                g2d.drawPolygon(linePtsX, linePtsY, 4);
            } else {
                Point[] polygonPoints = new Point[4];
                for (int i = 0; i < polygonPoints.length; i++) {
                    polygonPoints[i] = new Point();
                    polygonPoints[i].x = linePtsX[i];
                    polygonPoints[i].y = linePtsY[i];
                }

                docext.snbd_add_linecolor(extStream, fgrd_color);
                docext.snbd_add_fillcolor(extStream, bgrd_color);
                docext.snbd_add_polygon(extStream, polygonPoints, 4);
            }
        } else {   //draw line
            if (!isEMF) {
                g2d.setColor(border_color);
                // The fourth point repeats the first, so the open polyline still traces a closed
                // outline.
                g2d.drawPolyline(linePtsX, linePtsY, linePtsX.length);
            } else {
                Point[] polylinePoints = new Point[4];
                for (int i = 0; i < polylinePoints.length; i++) {
                    polylinePoints[i] = new Point();
                    polylinePoints[i].x = linePtsX[i];
                    polylinePoints[i].y = linePtsY[i];
                }

                docext.snbd_add_linecolor(extStream, fgrd_color);
                docext.snbd_add_polyline(extStream, polylinePoints, 4);
            }
        }
        return 0;

    }

    /**
     * Draws a rectangle with all four corners cut at 45 degrees by edgeInset. There are eight
     * vertices, and the ninth repeats the first. paint_flag is ignored.
     */
    static int drawOctagon(Graphics2D g2d,
            Rectangle boundingRect,
            int edgeInsetIn,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int paint_flag,
            SNBD_EXTSTREAM extStream,
            boolean isEMF)
    {
        int[] linePtsX = new int[9];
        int[] linePtsY = new int[9];

        int a = 0;

        int edgeInset = 0;

        edgeInset = edgeInsetIn;

        linePtsX[a] = boundingRect.x + edgeInset;         //top left
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width - edgeInset;  //top right
        linePtsY[a++] = boundingRect.y;


        linePtsX[a] = boundingRect.width;            //edge1 top right
        linePtsY[a++] = boundingRect.y + edgeInset;


        linePtsX[a] = boundingRect.width;            //edge2 bottom right
        linePtsY[a++] = boundingRect.height - edgeInset;


        linePtsX[a] = boundingRect.width - edgeInset; //bottom right
        linePtsY[a++] = boundingRect.height;


        linePtsX[a] = boundingRect.x + edgeInset;         //bottom left
        linePtsY[a++] = boundingRect.height;


        linePtsX[a] = boundingRect.x;                //egde1 bottom left
        linePtsY[a++] = boundingRect.height - edgeInset;


        linePtsX[a] = boundingRect.x;                //edge2 middle left
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.x + edgeInset;             //top left
        linePtsY[a++] = boundingRect.y;

        if (!isEMF) {
            Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
            Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);

            g2d.setColor(fill_clr);
            g2d.fillPolygon(linePtsX, linePtsY, 9);
            g2d.setColor(border_color);
            g2d.drawPolygon(linePtsX, linePtsY, 9);
        } else {
            Point[] polygonPoints = new Point[9];
            for (int i = 0; i < polygonPoints.length; i++) {
                polygonPoints[i] = new Point();
                polygonPoints[i].x = linePtsX[i];
                polygonPoints[i].y = linePtsY[i];
            }

            docext.snbd_add_linecolor(extStream, fgrd_color);
            docext.snbd_add_fillcolor(extStream, bgrd_color);
            docext.snbd_add_polygon(extStream, polygonPoints, 9);
        }

        return 0;

    }

    /**
     * Draws a six-sided shape with points at the middle of the left and right edges, each inset by
     * edgeInset. The seventh point repeats the first.
     */
    static int drawChevron(Graphics2D g2d,
            Rectangle boundingRect,
            int edgeInsetIn,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int paint_flag,
            SNBD_EXTSTREAM extStream,
            boolean isEMF)
    {
        int[] linePtsX = new int[7];
        int[] linePtsY = new int[7];

        int a = 0;

        int edgeInset = 0;
        edgeInset = edgeInsetIn;

        linePtsX[a] = boundingRect.x + edgeInset;          //top left
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width - edgeInset;      // top right
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width;                  // facet point
        // The unsigned shift halves the sum as a midpoint. It is only correct while top + bottom
        // is non-negative; a negative sum becomes a large positive value.
        linePtsY[a++] = (boundingRect.y + boundingRect.height) >>> 1;

        linePtsX[a] = boundingRect.width - edgeInset;        //bottom right
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x + edgeInset;          //bottom left
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x;                    //facet point
        linePtsY[a++] = (boundingRect.y + boundingRect.height) >>> 1;

        linePtsX[a] = boundingRect.x + edgeInset;          //top left
        linePtsY[a++] = boundingRect.y;

        if (!isEMF) {
            Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
            Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);

            g2d.setColor(fill_clr);
            g2d.fillPolygon(linePtsX, linePtsY, 7);
            g2d.setColor(border_color);
            g2d.drawPolygon(linePtsX, linePtsY, 7);
        } else {
            Point[] polygonPoints = new Point[7];
            for (int i = 0; i < polygonPoints.length; i++) {
                polygonPoints[i] = new Point();
                polygonPoints[i].x = linePtsX[i];
                polygonPoints[i].y = linePtsY[i];
            }

            docext.snbd_add_linecolor(extStream, fgrd_color);
            docext.snbd_add_fillcolor(extStream, bgrd_color);
            docext.snbd_add_polygon(extStream, polygonPoints, 7);
        }

        return 0;

    }

    /**
     * Draws a plus-shaped cross. Each arm has edgeInset width removed from both sides at every
     * corner. There are twelve vertices, and the thirteenth closes the outline.
     */
    static int drawPlus(Graphics2D g2d,
            Rectangle boundingRect,
            int edgeInsetIn,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int paint_flag,
            SNBD_EXTSTREAM extStream,
            boolean isEMF)
    {
        int[] linePtsX = new int[13];
        int[] linePtsY = new int[13];
        int a = 0;

        int edgeInset = 0;
        edgeInset = edgeInsetIn;

        linePtsX[a] = boundingRect.x + edgeInset;          //top left
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width - edgeInset;      // top right
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width - edgeInset;        //edge1 top right
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.width;                    // edge2 top right
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.width;                    // edge1 bottom right
        linePtsY[a++] = boundingRect.height - edgeInset;

        linePtsX[a] = boundingRect.width - edgeInset;        //edge2 bottom right
        linePtsY[a++] = boundingRect.height - edgeInset;


        linePtsX[a] = boundingRect.width - edgeInset;        // bottom right
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x + edgeInset;          //bottom left
        linePtsY[a++] = boundingRect.height;


        linePtsX[a] = boundingRect.x + edgeInset;          //edge1 bottom left
        linePtsY[a++] = boundingRect.height - edgeInset;

        linePtsX[a] = boundingRect.x;                    //edge2 bottom left
        linePtsY[a++] = boundingRect.height - edgeInset;

        linePtsX[a] = boundingRect.x;                    //edge1 top left
        linePtsY[a++] = boundingRect.y + edgeInset;


        linePtsX[a] = boundingRect.x + edgeInset;          //edge2 top left
        linePtsY[a++] = boundingRect.y + edgeInset;


        linePtsX[a] = boundingRect.x + edgeInset;          //top left
        linePtsY[a++] = boundingRect.y;

        if (!isEMF) {
            Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
            Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);

            g2d.setColor(fill_clr);
            g2d.fillPolygon(linePtsX, linePtsY, 13);
            g2d.setColor(border_color);
            g2d.drawPolygon(linePtsX, linePtsY, 13);
        } else {
            Point[] polygonPoints = new Point[13];
            for (int i = 0; i < polygonPoints.length; i++) {
                polygonPoints[i] = new Point();
                polygonPoints[i].x = linePtsX[i];
                polygonPoints[i].y = linePtsY[i];
            }

            docext.snbd_add_linecolor(extStream, fgrd_color);
            docext.snbd_add_fillcolor(extStream, bgrd_color);
            docext.snbd_add_polygon(extStream, polygonPoints, 13);
        }
        return 0;
    }

    /**
     * Draws an upward arrow. The head spans the full width down to edgeInset, and the shaft is
     * inset by facetInset on both sides. Point 8 repeats point 1.
     */
    static int drawUpArrow(Graphics2D g2d,
            Rectangle boundingRect,
            int edgeInsetIn,
            int facetInsetIn,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int line_width,
            int paint_mode_fill,
            SNBD_EXTSTREAM extStream,
            boolean isEMF)
    {
        int[] linePtsX = new int[8];
        int[] linePtsY = new int[8];

        int a = 0;

        int edgeInset = edgeInsetIn;
        int facetInset = facetInsetIn;



        linePtsX[a] = boundingRect.x;          //top left middle point
        linePtsY[a++] = boundingRect.y + edgeInset;

        // Unsigned-shift midpoint: left + right must be non-negative.
        linePtsX[a] = (boundingRect.x + boundingRect.width) >>> 1;   //top point
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width;        //top right middle point
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.width - facetInset;     //inside facet point
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.width - facetInset;     //bottom right
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x + facetInset;         //bottom left
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x + facetInset;         //inside facet point
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.x;          //top left middle point
        linePtsY[a++] = boundingRect.y + edgeInset;

        Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
        Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);


        // The fill is always painted on g2d, even for EMF output and outline-only mode. Only the
        // border path depends on paint_mode_fill and isEMF.
        g2d.setColor(fill_clr);
        g2d.fillPolygon(linePtsX, linePtsY, 8);

        if (paint_mode_fill != 0) {
            if (!isEMF) {
                g2d.setColor(border_color);
                g2d.drawPolygon(linePtsX, linePtsY, 8);
            } else {
                Point[] polygonPoints = new Point[8];
                for (int i = 0; i < polygonPoints.length; i++) {
                    polygonPoints[i] = new Point();
                    polygonPoints[i].x = linePtsX[i];
                    polygonPoints[i].y = linePtsY[i];
                }

                docext.snbd_add_linecolor(extStream, fgrd_color);
                docext.snbd_add_fillcolor(extStream, bgrd_color);
                docext.snbd_add_polygon(extStream, polygonPoints, 8);
            }
        } else {
            if (!isEMF) {
                g2d.setColor(border_color);
                g2d.drawPolyline(linePtsX, linePtsY, linePtsX.length);
            } else {
                Point[] polylinePoints = new Point[8];
                for (int i = 0; i < polylinePoints.length; i++) {
                    polylinePoints[i] = new Point();
                    polylinePoints[i].x = linePtsX[i];
                    polylinePoints[i].y = linePtsY[i];
                }

                docext.snbd_add_linecolor(extStream, fgrd_color);
                docext.snbd_add_polyline(extStream, polylinePoints, 8);
            }
        }

        return 0;

    }

    /**
     * Draws a downward arrow. The shaft runs from the top to edgeInset, and the head spans the
     * full width down to the bottom midpoint. Points 1 and 8 are identical, which closes the
     * outline.
     */
    static int drawDownArrow(Graphics2D g2d,
            Rectangle boundingRect,
            int edgeInsetIn,
            int facetInsetIn,
            int bgrd_color,
            int fgrd_color,
            int fill_color,
            int line_width,
            int paint_mode_fill,
            SNBD_EXTSTREAM extStream,
            boolean isEMF)
    {
        int[] linePtsX = new int[8];
        int[] linePtsY = new int[8];

        int a = 0;


        int edgeInset = edgeInsetIn;
        int facetInset = facetInsetIn;


        linePtsX[a] = boundingRect.x + facetInset;         //top left
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.x + facetInset;         //top left middle point
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width - facetInset;     //top right middle point
        linePtsY[a++] = boundingRect.y;

        linePtsX[a] = boundingRect.width - facetInset;     //inside facet point
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.width;        //bottom right middle point
        linePtsY[a++] = boundingRect.y + edgeInset;

        // Unsigned-shift midpoint: left + right must be non-negative.
        linePtsX[a] = (boundingRect.x + boundingRect.width) >>> 1;   //bottom point
        linePtsY[a++] = boundingRect.height;

        linePtsX[a] = boundingRect.x;          //bottom left middle point
        linePtsY[a++] = boundingRect.y + edgeInset;

        linePtsX[a] = boundingRect.x + facetInset;         //inside facet point
        linePtsY[a++] = boundingRect.y + edgeInset;

        Color border_color = new Color(fgrd_color & 0xFF, (fgrd_color >> 8) & 0xFF, (fgrd_color >> 16) & 0xFF);
        Color fill_clr = new Color(bgrd_color & 0xFF, (bgrd_color >> 8) & 0xFF, (bgrd_color >> 16) & 0xFF);

        // The fill is always painted on g2d, as in drawUpArrow, before the border or EMF output.
        g2d.setColor(fill_clr);
        g2d.fillPolygon(linePtsX, linePtsY, 8);

        if (paint_mode_fill != 0) {
            if (!isEMF) {
                g2d.setColor(border_color);
                g2d.drawPolygon(linePtsX, linePtsY, 8);
            } else {
                Point[] polygonPoints = new Point[8];
                for (int i = 0; i < polygonPoints.length; i++) {
                    polygonPoints[i] = new Point();
                    polygonPoints[i].x = linePtsX[i];
                    polygonPoints[i].y = linePtsY[i];
                }

                docext.snbd_add_linecolor(extStream, fgrd_color);
                docext.snbd_add_fillcolor(extStream, bgrd_color);
                docext.snbd_add_polygon(extStream, polygonPoints, 8);
            }
        } else {
            if (!isEMF) {
                g2d.setColor(border_color);
                g2d.drawPolyline(linePtsX, linePtsY, linePtsX.length);
            } else {
                Point[] polylinePoints = new Point[8];
                for (int i = 0; i < polylinePoints.length; i++) {
                    polylinePoints[i] = new Point();
                    polylinePoints[i].x = linePtsX[i];
                    polylinePoints[i].y = linePtsY[i];
                }

                docext.snbd_add_linecolor(extStream, fgrd_color);
                docext.snbd_add_polyline(extStream, polylinePoints, 8);
            }
        }

        return 0;

    }

  /** Draws an eight-point frame whose left side comes to a point. */
  static int drawLeftArrow(Graphics2D g, Rectangle rect,
      int adjVal, int iOffset,
      int iFillColor, int iLineColor,
      int oid, int idx,
      int filled, SNBD_EXTSTREAM st, boolean excls) {
    // The rectangle is used as corners, not as a size: rect.width is the right edge x and
    // rect.height the bottom edge y, so every point below is an absolute coordinate.
    int[] xs = new int[8];
    int[] ys = new int[8];

    xs[0] = rect.x;
    // The unsigned shift halves the sum of the top and bottom edges, giving the vertical middle;
    // for y=10 and bottom 110 this is 60.
    ys[0] = ((rect.y + rect.height)>>>1);

    xs[1] = rect.x + adjVal;
    ys[1] = rect.y;

    xs[2] = rect.x + adjVal;
    ys[2] = rect.y + iOffset;

    xs[3] = rect.width;
    ys[3] = rect.y + iOffset;

    xs[4] = rect.width;
    ys[4] = rect.height - iOffset;

    xs[5] = rect.x + adjVal;
    ys[5] = rect.height - iOffset;

    xs[6] = rect.x + adjVal;
    ys[6] = rect.height;

    xs[7] = rect.x;
    // The last point repeats the first so the unfilled drawPolyline path comes back to its start
    // and closes the outline.
    ys[7] = ((rect.y + rect.height)>>>1);

    // The colors arrive as BGR ints, so red is the low byte and blue is bits 16 to 23; 0x0000FF
    // gives pure red.
    Color line = new java.awt.Color(iLineColor&0xFF, (iLineColor>>8)&0xFF, (iLineColor>>16)&0xFF);
    Color fill = new java.awt.Color(iFillColor&0xFF, (iFillColor>>8)&0xFF, (iFillColor>>16)&0xFF);

    // When excls is true nothing is drawn on g; the same points and the raw color ints are written
    // to the stream instead.
    if (filled != 0) {
      if (!excls) {
        g.setColor(fill);
        g.fillPolygon(xs, ys, 8);
        g.setColor(line);
        g.drawPolygon(xs, ys, 8);
      }
      else {
        // The stream calls take Point objects rather than the parallel x and y arrays, so the
        // coordinates are copied over one by one.
        Point[] pts = new Point[8];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_fillcolor(st, iFillColor);
        // The line and fill colors are set on the stream before the polygon is added.
        docext.snbd_add_polygon(st, pts, 8);
      }
    }
    else {
      if (!excls) {
        g.setColor(line);
        g.drawPolyline(xs, ys, 8);
      }
      else {
        Point[] pts = new Point[8];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_polyline(st, pts, 8);
      }
    }

    return 0;
  }


  /** Draws an eight-point arrow-like frame pointing to the right. */
  static int drawRightArrow(Graphics2D g, Rectangle rect,
      int adjVal, int iOffset,
      int iFillColor, int iLineColor,
      int oid, int idx,
      int filled, SNBD_EXTSTREAM st, boolean excls) {
    int[] xs = new int[8];
    int[] ys = new int[8];

    xs[0] = rect.x;
    ys[0] = rect.y + iOffset;

    xs[1] = rect.x + adjVal;
    ys[1] = rect.y + iOffset;

    xs[2] = rect.x + adjVal;
    ys[2] = rect.y;

    xs[3] = rect.width;
    ys[3] = ((rect.y + rect.height)>>>1);

    xs[4] = rect.x + adjVal;
    ys[4] = rect.height;

    xs[5] = rect.x + adjVal;
    ys[5] = rect.height - iOffset;

    xs[6] = rect.x;
    ys[6] = rect.height - iOffset;

    xs[7] = rect.x;
    // The last point repeats the first so the unfilled polyline closes at the tail.
    ys[7] = rect.y + iOffset;

    Color line = new java.awt.Color(iLineColor&0xFF, (iLineColor>>8)&0xFF, (iLineColor>>16)&0xFF);
    Color fill = new java.awt.Color(iFillColor&0xFF, (iFillColor>>8)&0xFF, (iFillColor>>16)&0xFF);

    if (filled != 0) {
      if (!excls) {
        g.setColor(fill);
        g.fillPolygon(xs, ys, 8);
        g.setColor(line);
        g.drawPolygon(xs, ys, 8);
      }
      else {
        Point[] pts = new Point[8];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_fillcolor(st, iFillColor);
        docext.snbd_add_polygon(st, pts, 8);
      }
    }
    else {
      if (!excls) {
        g.setColor(line);
        g.drawPolyline(xs, ys, 8);
      }
      else {
        Point[] pts = new Point[8];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_polyline(st, pts, 8);
      }
    }

    return 0;
  }


  /** Draws a right-pointing arrow preceded by two bars. */
  static int drawStripedRightArrow(Graphics2D g, Rectangle rect,
      int adjVal, int iOffset,
      int iFillColor, int iLineColor,
      int oid, int idx,
      int filled, SNBD_EXTSTREAM st, boolean excls) {
    final int BEVEL32 = 32;
    int[] xs = new int[8];
    int[] ys = new int[8];

    // One 32nd of the left-to-right span sets the bar widths and gaps; a span of 320 gives 10, and
    // any span under 32 gives 0, which collapses both bars to zero width.
    int pointSize = (rect.width - rect.x)/BEVEL32;

    // The arrow body starts five units in, after the first bar (0 to 1), a gap, the second bar (2
    // to 4) and another gap; with a unit of 10 it starts at x+50.
    xs[0] = rect.x + (pointSize*5);
    ys[0] = rect.y + iOffset;

    xs[1] = rect.x + adjVal;
    ys[1] = rect.y + iOffset;

    xs[2] = rect.x + adjVal;
    ys[2] = rect.y;

    xs[3] = rect.width;
    ys[3] = ((rect.y + rect.height)>>>1);

    xs[4] = rect.x + adjVal;
    ys[4] = rect.height;

    xs[5] = rect.x + adjVal;
    ys[5] = rect.height - iOffset;

    xs[6] = rect.x + (pointSize*5);
    ys[6] = rect.height - iOffset;

    xs[7] = rect.x + (pointSize*5);
    ys[7] = rect.y + iOffset;

    Color line = new java.awt.Color(iLineColor&0xFF, (iLineColor>>8)&0xFF, (iLineColor>>16)&0xFF);
    Color fill = new java.awt.Color(iFillColor&0xFF, (iFillColor>>8)&0xFF, (iFillColor>>16)&0xFF);

    if (filled != 0) {
      if (!excls) {
        g.setColor(fill);
        g.fillPolygon(xs, ys, 8);
        g.setColor(line);
        g.drawPolygon(xs, ys, 8);
      }
      else {
        Point[] pts = new Point[8];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_fillcolor(st, iFillColor);
        docext.snbd_add_polygon(st, pts, 8);
      }
    }
    else {
      if (!excls) {
        g.setColor(line);
        g.drawPolyline(xs, ys, 8);
      }
      else {
        Point[] pts = new Point[8];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_polyline(st, pts, 8);
      }
    }

    // The same arrays are reused for the bars, and only the first five entries are rewritten;
    // calls with a count of 5 ignore the stale entries 5 to 7.
    xs[0] = rect.x;
    ys[0] = rect.y + iOffset;

    xs[1] = rect.x + pointSize;
    ys[1] = rect.y + iOffset;

    xs[2] = rect.x + pointSize;
    ys[2] = rect.height - iOffset;

    xs[3] = rect.x;
    ys[3] = rect.height - iOffset;

    xs[4] = rect.x;
    // Point 4 repeats point 0 so the unfilled polyline closes the bar.
    ys[4] = rect.y + iOffset;

    if (filled != 0) {
      if (!excls) {
        g.setColor(fill);
        g.fillPolygon(xs, ys, 5);
        g.setColor(line);
        g.drawPolygon(xs, ys, 5);
      }
      else {
        Point[] pts = new Point[5];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_fillcolor(st, iFillColor);
        docext.snbd_add_polygon(st, pts, 5);
      }
    }
    else {
      if (!excls) {
        g.setColor(line);
        g.drawPolyline(xs, ys, 5);
      }
      else {
        Point[] pts = new Point[5];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_polyline(st, pts, 5);
      }
    }

    // The second bar runs from two to four units; with a unit of 10 it spans x+20 to x+40.
    xs[0] = rect.x + (pointSize*2);
    ys[0] = rect.y + iOffset;

    xs[1] = rect.x + (pointSize*4);
    ys[1] = rect.y + iOffset;

    xs[2] = rect.x + (pointSize*4);
    ys[2] = rect.height - iOffset;

    xs[3] = rect.x + (pointSize*2);
    ys[3] = rect.height - iOffset;

    xs[4] = rect.x + (pointSize*2);
    ys[4] = rect.y + iOffset;

    if (filled != 0) {
      if (!excls) {
        g.setColor(fill);
        g.fillPolygon(xs, ys, 5);
        g.setColor(line);
        g.drawPolygon(xs, ys, 5);
      }
      else {
        Point[] pts = new Point[5];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_fillcolor(st, iFillColor);
        docext.snbd_add_polygon(st, pts, 5);
      }
    }
    else {
      if (!excls) {
        g.setColor(line);
        g.drawPolyline(xs, ys, 5);
      }
      else {
        Point[] pts = new Point[5];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_polyline(st, pts, 5);
      }
    }

    return 0;
  }


  /** Draws a right-pointing arrow with a notched tail. */
  static int drawNotchedRightArrow(Graphics2D g, Rectangle rect,
      int adjVal, int iOffset,
      int iFillColor, int iLineColor,
      int oid, int idx,
      int filled, SNBD_EXTSTREAM st, boolean excls) {
    int[] xs = new int[9];
    int[] ys = new int[9];

    Color line = new java.awt.Color(iLineColor&0xFF, (iLineColor>>8)&0xFF, (iLineColor>>16)&0xFF);
    Color fill = new java.awt.Color(iFillColor&0xFF, (iFillColor>>8)&0xFF, (iFillColor>>16)&0xFF);

    // middleDist is the horizontal span from the arrow head's base to the right edge.
    int middleDist = rect.width - rect.x - adjVal;
    // intHalfHeight is half the height of the shape, measured from its top edge.
    int intHalfHeight = (rect.height - rect.y)/2;

    xs[0] = rect.x;
    ys[0] = rect.y + iOffset;

    xs[1] = rect.x + adjVal;
    ys[1] = rect.y + iOffset;

    xs[2] = rect.x + adjVal;
    ys[2] = rect.y;

    xs[3] = rect.width;
    ys[3] = ((rect.y + rect.height)>>>1);

    xs[4] = rect.x + adjVal;
    ys[4] = rect.height;

    xs[5] = rect.x + adjVal;
    ys[5] = rect.height - iOffset;

    xs[6] = rect.x;
    ys[6] = rect.height - iOffset;

    // notch depth follows the arrow head's slope
    double scaleFact = 1.0 - iOffset /(float)intHalfHeight;
    // With y=0, bottom 100, iOffset 10, x=0, right edge 200 and adjVal 150: half height 50, scale
    // 1-10/50=0.8, middleDist 50, so the notch tip is at x=40.
    xs[7] = (int)(rect.x + (middleDist) * scaleFact);
    ys[7] = ((rect.y + rect.height)>>>1);

    xs[8] = rect.x;
    // Point 8 repeats point 0 so the unfilled polyline closes.
    ys[8] = rect.y + iOffset;

    if (filled != 0) {
      if (!excls) {
        g.setColor(fill);
        g.fillPolygon(xs, ys, 9);
        g.setColor(line);
        g.drawPolygon(xs, ys, 9);
      }
      else {
        Point[] pts = new Point[9];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_fillcolor(st, iFillColor);
        docext.snbd_add_polygon(st, pts, 9);
      }
    }
    else {
      if (!excls) {
        g.setColor(line);
        g.drawPolyline(xs, ys, 9);
      }
      else {
        Point[] pts = new Point[9];
        for (int i = 0; i < pts.length; i++) {
          pts[i] = new Point();
          pts[i].x = xs[i];
          pts[i].y = ys[i];
        }
        docext.snbd_add_linecolor(st, iLineColor);
        docext.snbd_add_polyline(st, pts, 9);
      }
    }

    return 0;
  }

  /** Draws a box with a slanted top face and a darker right side face. */
  static int drawCube(Graphics2D g, Rectangle rect,
      int adjVal, int iFillColor,
      int iLineColor, int oid,
      int idx, SNBD_EXTSTREAM st, boolean excls) {
    int[] xs = new int[4];
    int[] ys = new int[4];

    Color line = new java.awt.Color(iLineColor&0xFF, (iLineColor>>8)&0xFF, (iLineColor>>16)&0xFF);
    Color fill = new java.awt.Color(iFillColor&0xFF, (iFillColor>>8)&0xFF, (iFillColor>>16)&0xFF);

    // The fill color set here applies to both the top face and the front rectangle drawn next.
    g.setColor(fill);

    xs[0] = rect.x;
    ys[0] = rect.y + adjVal;

    xs[1] = rect.x + adjVal;
    ys[1] = rect.y;

    xs[2] = rect.width;
    ys[2] = rect.y;

    xs[3] = rect.width - adjVal;
    ys[3] = rect.y + adjVal;

    if (!excls) {
      g.fillPolygon(xs, ys, 4);
      // Widths and heights are found by subtracting the left or top edge from the right or bottom
      // edge, with adjVal taken off for the top and side faces.
      g.fillRect(rect.x, rect.y + adjVal, rect.width - rect.x - adjVal, rect.height - rect.y - adjVal);
      g.setColor(line);
      g.drawPolygon(xs, ys, 4);
      g.drawRect(rect.x, rect.y + adjVal, rect.width - rect.x - adjVal, rect.height - rect.y - adjVal);
    }
    else {
      Point[] pts = new Point[4];
      for (int i = 0; i < pts.length; i++) {
        pts[i] = new Point();
        pts[i].x = xs[i];
        pts[i].y = ys[i];
      }
      docext.snbd_add_linecolor(st, iLineColor);
      // In the stream path the fill color goes through bgrToRgb first; the line color is passed as
      // it arrives.
      docext.snbd_add_fillcolor(st, bgrToRgb(iFillColor));
      docext.snbd_add_polygon(st, pts, 4);

      docext.snbd_add_linecolor(st, iLineColor);
      // Stream rectangles are given in points; all four values are converted with the x
      // resolution, including the vertical ones.
      docext.snbd_add_rectangle(st, (float)toPoints(rect.x, st.getXdpi()),
                        (float)toPoints(rect.y + adjVal, st.getXdpi()),
                        (float)toPoints(rect.width - adjVal - rect.x, st.getXdpi()),
                        (float)toPoints(rect.height - rect.y - adjVal, st.getXdpi()));
      // The outline is added before the fill, so the stream receives the same rectangle twice,
      // once stroked and once filled.
      docext.snbd_add_fillcolor(st, bgrToRgb(iFillColor));
      docext.snbd_fill_rectangle(st, (float)toPoints(rect.x, st.getXdpi()),
                         (float)toPoints(rect.y + adjVal, st.getXdpi()),
                         (float)toPoints(rect.width - adjVal - rect.x, st.getXdpi()),
                         (float)toPoints(rect.height - rect.y - adjVal, st.getXdpi()));
    }

    // side face in a darker shade of the fill color
    int iBlue = iFillColor>>16 &0xFF;
    int iGreen = iFillColor>>8 &0xFF;
    int iRed = iFillColor & 0xFF;
    // Each channel is scaled to 90 percent and truncated, so a red of 200 becomes 180; the side
    // face reads as shaded next to the front.
    g.setColor(new java.awt.Color((int)(iRed*9/10.0),(int)(iGreen*9/10.0), (int)(iBlue*9/10.0)));

    xs[0] = rect.width - adjVal;
    ys[0] = rect.y + adjVal;

    xs[1] = rect.width;
    ys[1] = rect.y;

    xs[2] = rect.width;
    ys[2] = rect.height - adjVal;

    xs[3] = rect.width - adjVal;
    ys[3] = rect.height;

    if (!excls) {
      g.fillPolygon(xs, ys, 4);
      g.setColor(line);
      g.drawPolygon(xs, ys, 4);

    }
    else {
      Point[] pts = new Point[4];
      for (int i = 0; i < pts.length; i++) {
        pts[i] = new Point();
        pts[i].x = xs[i];
        pts[i].y = ys[i];
      }
      // The color is built again here because g's current color was replaced by the line color in
      // the drawing path; getRGB packs it as ARGB with full alpha.
      java.awt.Color color = new java.awt.Color((int)(iRed*9/10.0),(int)(iGreen*9/10.0), (int)(iBlue*9/10.0));
      docext.snbd_add_linecolor(st, iLineColor);
      docext.snbd_add_fillcolor(st, color.getRGB());
      docext.snbd_add_polygon(st, pts, 4);
    }

    return 0;
  }


  /** Draws a beveled frame: light top and left faces, darker right and bottom faces. */
  static int drawBevel(Graphics2D g, Rectangle rect,
      int adjVal, int iFillColor, int iLineColor,
      int oid, int idx) {
    int[] xs = new int[4];
    int[] ys = new int[4];

    Color line = new java.awt.Color(iLineColor&0xFF, (iLineColor>>8)&0xFF, (iLineColor>>16)&0xFF);
    Color fill = new java.awt.Color(iFillColor&0xFF, (iFillColor>>8)&0xFF, (iFillColor>>16)&0xFF);


    xs[0] = rect.x;
    ys[0] = rect.y;

    xs[1] = rect.x + adjVal;
    ys[1] = rect.y + adjVal;

    xs[2] = rect.width - adjVal;
    ys[2] = rect.y + adjVal;

    xs[3] = rect.width;
    ys[3] = rect.y;

    // Top and left faces use the plain fill color; right and bottom faces are darkened afterwards,
    // so the light faces are drawn first.
    g.setColor(fill);
    g.fillPolygon(xs, ys, 4);
    g.setColor(line);
    g.drawPolygon(xs, ys, 4);


    xs[0] = rect.x;
    ys[0] = rect.y;

    xs[1] = rect.x;
    ys[1] = rect.height;

    xs[2] = rect.x + adjVal;
    ys[2] = rect.height - adjVal;

    xs[3] = rect.x + adjVal;
    ys[3] = rect.y + adjVal;

    g.setColor(fill);
    g.fillPolygon(xs, ys, 4);
    g.setColor(line);
    g.drawPolygon(xs, ys, 4);

    g.setColor(fill);
    // The center rectangle is filled after the left and top faces and before the darker faces, so
    // the darker faces are painted over its right and bottom borders.
    g.fillRect(rect.x + adjVal, rect.y + adjVal, rect.width - rect.x - adjVal, rect.height - rect.y - adjVal);
    g.setColor(line);
    g.drawRect(rect.x + adjVal, rect.y + adjVal, rect.width - rect.x - adjVal, rect.height - rect.y - adjVal);



    // right face, darkest shade
    int iBlue = iFillColor>>16 &0xFF;
    int iGreen = iFillColor>>8 &0xFF;
    int iRed = iFillColor & 0xFF;
    // The right face uses 80 percent of each channel, darker than the 90 percent bottom face; a
    // red of 200 becomes 160.
    g.setColor(new java.awt.Color((int)(iRed*8/10.0),(int)(iGreen*8/10.0), (int)(iBlue*8/10.0)));

    xs[0] = rect.width;
    ys[0] = rect.y;

    xs[1] = rect.width - adjVal;
    ys[1] = rect.y + adjVal;

    xs[2] = rect.width - adjVal;
    ys[2] = rect.height - adjVal;

    xs[3] = rect.width;
    ys[3] = rect.height;

    g.fillPolygon(xs, ys, 4);
    g.setColor(line);
    g.drawPolygon(xs, ys, 4);
    // bottom face, darker shade
    iBlue = iFillColor>>16 &0xFF;
    iGreen = iFillColor>>8 &0xFF;
    iRed = iFillColor & 0xFF;
    g.setColor(new java.awt.Color((int)(iRed*9/10.0),(int)(iGreen*9/10.0), (int)(iBlue*9/10.0)));

    xs[0] = rect.x;
    ys[0] = rect.height;

    xs[1] = rect.x + adjVal;
    ys[1] = rect.height - adjVal;

    xs[2] = rect.width - adjVal;
    ys[2] = rect.height - adjVal;

    xs[3] = rect.width;
    ys[3] = rect.height;

    g.fillPolygon(xs, ys, 4);
    g.setColor(line);
    g.drawPolygon(xs, ys, 4);

    return 0;
  }


  /** Draws a rounded edge, opening to the right when iDirection is 1, else to the left. */
static int drawBracket(Graphics2D g, Rectangle rect,
    int adjVal, int iDirection,
    int iLineColor, int oid,
    int idx) {
  // nWidth is the horizontal span between the left and right edges; each arc's bounding box is
  // twice as wide, so only a quarter of the ellipse falls inside the shape.
  int nWidth = rect.width - rect.x;
  // Draw edge outline
  g.setColor(new Color(iLineColor&0xff, (iLineColor>>8)&0xff, (iLineColor>>16)&0xff));
  if (iDirection == 1) {
    // Angles are in degrees, counterclockwise from three o'clock: 90 to 180 is the upper-left
    // quarter and 180 to 270 the lower-left quarter, which together with the left line form a
    // curve that opens to the right.
    g.drawArc(rect.x, rect.y, nWidth*2,2*adjVal,90, 90);
    g.drawArc(rect.x, rect.height-2*adjVal, nWidth*2,2*adjVal,180,90);
    g.drawLine(rect.x, rect.y+adjVal, rect.x, rect.height-adjVal);
  }
  else {
    // Negative extents sweep clockwise; the boxes start nWidth left of rect.x so their right-hand
    // quarters end at rect.x and the flat line sits on the right edge.
    g.drawArc(rect.x-nWidth, rect.y, nWidth*2,2*adjVal,90,-90);
    g.drawArc(rect.x-nWidth, rect.height-2*adjVal, nWidth*2,2*adjVal,0,-90);
    g.drawLine(rect.width, rect.y+adjVal, rect.width, rect.height-adjVal);
  }
  return 0;
}


  /** Draws a curly brace; lVertex 0 and 1 select the two orientations. */
static int drawBrace(Graphics2D g, Rectangle rect,
    int adjVal, int iOffset,
    int lVertex, int iLineColor,
    int oid, int idx) {
  int nWidth = rect.width - rect.x;
  // The brace's spine runs down the horizontal middle; iOffset is the distance from the top to the
  // brace's middle point, and adjVal is the radius of each bend.
  int nCenterX = ((rect.x + rect.width)>>>1);
  // Draw edge outline
  g.setColor(new Color(iLineColor&0xff, (iLineColor>>8)&0xff, (iLineColor>>16)&0xff));
  // Any lVertex other than 0 or 1 draws nothing and still returns 0.
  switch(lVertex) {
    case 0:
      // Top end curve
      g.drawArc(nCenterX - ((nWidth+adjVal)/2), rect.y, ((nWidth+adjVal)/2), 2*adjVal,90, -90);
    // Curve into the middle point, from above
      g.drawArc(nCenterX, rect.y+iOffset-2*adjVal, rect.width+nWidth/2 - nCenterX, (rect.y+iOffset) - (rect.y+iOffset-2*adjVal),180, 90);
    // Curve out of the middle point, downwards
      g.drawArc(nCenterX, rect.y+iOffset, rect.width+nWidth/2 - nCenterX, (rect.y+iOffset+2*adjVal) - (rect.y+iOffset),90, 90);
    // Bottom end curve
      g.drawArc(nCenterX - ((nWidth+adjVal)/2), rect.height-2*adjVal, ((nWidth+adjVal)/2), (rect.height)-(rect.height-2*adjVal),0, -90);
    // Upper vertical
      g.drawLine(nCenterX, rect.y+adjVal, nCenterX, rect.y+iOffset-adjVal);
    // Lower vertical
      g.drawLine(nCenterX, rect.y+iOffset+adjVal, nCenterX, rect.height-adjVal);
      break;

    case 1:
      // Top end curve
      g.drawArc(nCenterX, rect.y, (nWidth+adjVal)/2, 2*adjVal,90, 90);
    // Curve into the middle point, from above
        g.drawArc(rect.x-nWidth/2, rect.y+iOffset-2*adjVal, nCenterX-(rect.x-nWidth/2), (rect.y+iOffset) - (rect.y+iOffset-2*adjVal),0, -90);
    // Curve out of the middle point, downwards
        g.drawArc(rect.x-nWidth/2, rect.y+iOffset, nCenterX-(rect.x-nWidth/2), (rect.y+iOffset+2*adjVal) - (rect.y+iOffset),90, -90);
    // Bottom end curve
        g.drawArc(nCenterX, rect.height-2*adjVal, (nWidth+adjVal)/2, (rect.height)-(rect.height-2*adjVal),180, 90);
    // Upper vertical
        g.drawLine(nCenterX, rect.y+adjVal, nCenterX, rect.y+iOffset-adjVal);
    // Lower vertical
        g.drawLine(nCenterX, rect.y+iOffset+adjVal, nCenterX, rect.height-adjVal);
      break;
    default:
      break;
    }
  return 0;
}
    /*------------------------drawBracketPair-----------------------------------
    |   Function:   drawBracketPair()
    |   Purpose:    Draws the four rounded corners and the two vertical sides.
    +------------------------------------------------------------------------*/
    static int drawBracketPair(Graphics2D g2d, Rectangle clientRec, int arc,
                               int lineColor, int fillColor, int arcWidth)
    {
        // Always returned unchanged as 0. Callers get no error code from this method.
        int rc = 0;
        int red, green, blue;

        // Colors are packed as 0x00BBGGRR: red in the low byte, then green, then blue. So 0x0000FF
        // gives pure red and 0xFF0000 gives pure blue. The top byte is masked off, so any alpha or
        // flag bits there are ignored.
        red = lineColor & 0x000000FF;
        green = (lineColor & 0x0000FF00) >> 8;
        blue = (lineColor & 0x00FF0000) >> 16;
        Color color = new Color(red, green, blue);

        g2d.setColor(color);

        // draw the left top corner
        g2d.drawArc(clientRec.x, clientRec.y, arc * 2, arc * 2, 90, 90);

        // draw the right top corner
        g2d.drawArc(clientRec.width - 2 * arc, clientRec.y, arc * 2, arc * 2, 90,
                    -90);

        // draw the right bottom corner
        g2d.drawArc(clientRec.width - 2 * arc, clientRec.height - 2 * arc, arc * 2,
                    arc * 2, 0, -90);

        // draw the left bottom corner
        g2d.drawArc(clientRec.x, clientRec.height - 2 * arc, arc * 2, arc * 2, 180,
                    90);

        // finalize the rectangle by connecting the arcs
        g2d.drawLine(clientRec.x, clientRec.y + arc, clientRec.x,
                     clientRec.height - arc);
        // The right side is drawn at clientRec.width, the far corner's x coordinate, not at x +
        // width. The corner arcs above follow the same two-corner convention.
        g2d.drawLine(clientRec.width, clientRec.y + arc, clientRec.width,
                     clientRec.height - arc);

        // fillColor and arcWidth are accepted but not read. Only the outline is drawn.
        return (rc);
    }

    /*------------------------drawBracePair------------------------------------
    |   Function:
    |       drawBracePair()
    |   Purpose:
    |       To draw the shape, brace pair.
    +-----------------------------------------------------------------------*/
    static int drawBracePair(Graphics2D g2d, Rectangle clientRec, int arc,
                           int lineColor, int fillColor, int arcWidth)
    {
        int rc = 0;
        int red, green, blue;
        // h is the vertical midpoint of the two corners, where the bracket's middle points sit.
        int h;

        red = lineColor & 0x000000FF;
        green = (lineColor & 0x0000FF00) >> 8;
        blue = (lineColor & 0x00FF0000) >> 16;
        Color color = new Color(red, green, blue);

        g2d.setColor(color);

        // Example: with y = 10 and height = 110, h = 60. Each side is split into two segments that
        // stop arc pixels short of h.
        h = (clientRec.y + clientRec.height) / 2;

        // draw the left vertical line
        g2d.drawLine(clientRec.x + arc, clientRec.y + arc, clientRec.x + arc,
                     h - arc);
        // This is the lower half of the left side, running from just below the midpoint to arc
        // pixels above the bottom corner.
        g2d.drawLine(clientRec.x + arc, h + arc, clientRec.x + arc,
                     clientRec.height - arc);

        // draw the right vertical line
        g2d.drawLine(clientRec.width - arc, clientRec.y + arc, clientRec.width -
                     arc, h - arc);
        g2d.drawLine(clientRec.width - arc, h + arc, clientRec.width - arc,
                     clientRec.height - arc);

        // draw the left top corner
        g2d.drawArc(clientRec.x + arc, clientRec.y, arc * 3, arc * 2, 90, 90);

        // draw the right top corner
        g2d.drawArc(clientRec.width - (arc * 4), clientRec.y, arc * 3, arc * 2, 0,
                    90);

        // draw the right bottom corner
        g2d.drawArc(clientRec.width - (arc * 4), clientRec.height - (arc * 2), arc * 3,
                    arc * 2, 0, -90);

        // draw the left bottom corner
        g2d.drawArc(clientRec.x + arc, clientRec.height - (arc * 2), arc * 3, arc * 2,
                    180, 90);

        // draw the middle corners
        g2d.drawArc(clientRec.x - arc, h - (arc * 2), arc * 2, arc * 2, 0, -90);

        // The two left middle arcs meet at h and bulge left of clientRec.x by up to arc. This
        // point therefore lies outside the given rectangle.
        g2d.drawArc(clientRec.x - arc, h, arc * 2, arc * 2, 0, 90);

        // The right middle arcs start at clientRec.width, so they extend up to 2 * arc past the
        // right corner.
        g2d.drawArc(clientRec.width - arc, h, arc * 2, arc * 2, 90, 90);

        g2d.drawArc(clientRec.width - arc, h - (arc * 2), arc * 2, arc * 2, 180, 90);

        // Always 0. Colors other than the line color are not used.
        return (rc);
    }

    /*------------------------drawBentConnector-----------------------------------
    |   Function:   drawBentConnector()
    |   Notes:      corner selects the rotation (0, 90, 180 or 270).
    +------------------------------------------------------------------------*/
    static int drawBentConnector(Graphics2D g2d, Rectangle clientRec, int bend,
                              int lineColor, int fillColor, int arcWidth,
                              int headType, int corner)
    {
        // Always returned unchanged as 0.
        int rc = 0;
        int red, green, blue;
        Rectangle rec = new Rectangle();
        Point pt1 = new Point();
        Point pt2 = new Point();
        Point pt3 = new Point();

        red = (lineColor & 0x000000FF);
        green = (lineColor & 0x0000FF00) >> 8;
        blue = (lineColor & 0x00FF0000) >> 16;
        Color drawColor = new Color(red, green, blue);

        g2d.setColor(drawColor);

        // corner picks which two sides of the box the L-shaped path runs along. pt2 is always the
        // bend point. For 0 the path runs top-left to top-right, then down to bottom-right. Each
        // further step turns the path a quarter turn clockwise.
        switch(corner)
        {
            case 0:
                pt1.x = clientRec.x;
                pt1.y = clientRec.y;
                pt2.x = clientRec.width;
                pt2.y = clientRec.y;
                pt3.x = clientRec.width;
                pt3.y = clientRec.height;
                break;
            case 90:
                pt1.x = clientRec.width;
                pt1.y = clientRec.y;
                pt2.x = clientRec.width;
                pt2.y = clientRec.height;
                pt3.x = clientRec.x;
                pt3.y = clientRec.height;
                break;
            case 180:
                pt1.x = clientRec.width;
                pt1.y = clientRec.height;
                pt2.x = clientRec.x;
                pt2.y = clientRec.height;
                pt3.x = clientRec.x;
                pt3.y = clientRec.y;
                break;

            case 270:
                pt1.x = clientRec.x;
                pt1.y = clientRec.height;
                pt2.x = clientRec.x;
                pt2.y = clientRec.y;
                pt3.x = clientRec.width;
                pt3.y = clientRec.y;
                break;
            // Any corner value other than 0, 90, 180 or 270 draws the same path as 0.
            default:
                pt1.x = clientRec.x;
                pt1.y = clientRec.y;
                pt2.x = clientRec.width;
                pt2.y = clientRec.y;
                pt3.x = clientRec.width;
                pt3.y = clientRec.height;
                break;
        }
        // This is the first leg, from pt1 to the bend.
        g2d.drawLine(pt1.x, pt1.y, pt2.x, pt2.y);
        // draw line from point 2 to point 3
        g2d.drawLine(pt2.x, pt2.y, pt3.x, pt3.y);

        // draw the arrowheads
        switch(headType)
        {
            // headType 1 marks the first leg. The leg's end points are passed in rec, using the
            // same two-corner convention.
            case 1: // point1 to point2
                rec.x = pt1.x;
                rec.y = pt1.y;
                rec.width = pt2.x;
                rec.height = pt2.y;
                drawArrowHead(g2d, rec, headType, lineColor);
                break;
            // headType 2 marks the second leg, from the bend to pt3.
            case 2:
                rec.x = pt2.x;
                rec.y = pt2.y;
                rec.width = pt3.x;
                rec.height = pt3.y;
                drawArrowHead(g2d, rec, headType, lineColor);
                break;
            // headType 3 draws both heads. Each call passes the single-leg type (1 or 2), never 3.
            case 3:
                // point1 to point2
                rec.x = pt1.x;
                rec.y = pt1.y;
                rec.width = pt2.x;
                rec.height = pt2.y;
                drawArrowHead(g2d, rec, 1, lineColor);

                // point2 to point3
                rec.x = pt2.x;
                rec.y = pt2.y;
                rec.width = pt3.x;
                rec.height = pt3.y;
                drawArrowHead(g2d, rec, 2, lineColor);
                break;
            // headType 0 or any unknown value draws no arrowheads.
            default:
                break;
        } /* end switch */

        return (rc);
    }

    /*---------------------------drawElbowConnector---------------------------------
    |   Function:   drawElbowConnector()
    |   Purpose:    Draws a three segment elbow connector with optional
    |               arrow heads.
    +------------------------------------------------------------------------*/
    static int drawElbowConnector(Graphics2D g2d, Rectangle clientRec, int bend,
                             int lineColor, int fillColor, int arcWidth,
                             int headType)
    {
        // Always returned unchanged as 0.
        int rc = 0;
        int red, green, blue;
        Rectangle rec = new Rectangle();
        red = (lineColor & 0x000000FF);
        green = (lineColor & 0x0000FF00) >> 8;
        blue = (lineColor & 0x00FF0000) >> 16;

        Color drawcolor = new Color(red, green, blue);
        g2d.setColor(drawcolor);

        // The connector's layout follows the box's longer side. If the box is at least as wide as
        // it is tall, the path goes horizontal, vertical, horizontal, bending at x + bend.
        // Otherwise it goes vertical, horizontal, vertical, bending at y + bend. When width equals
        // height, the horizontal form is used.
        if (Math.abs(clientRec.width - clientRec.x) >=
            Math.abs(clientRec.height - clientRec.y))
        {
            // draw the horizontal line
            g2d.drawLine(clientRec.x, clientRec.y, clientRec.x + bend, clientRec.y);
            // draw the vertical line
            g2d.drawLine(clientRec.x + bend, clientRec.y, clientRec.x + bend,
                         clientRec.height);
            // draw the horizontal line
            g2d.drawLine(clientRec.x + bend, clientRec.height, clientRec.width,
                         clientRec.height);

            // draw the arrow heads
            switch(headType)
            {
                // The arrowhead is placed on the first segment, from the start corner to the first
                // bend.
                case 1: // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x + bend;
                    rec.height = clientRec.y;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;

                // The arrowhead is placed on the last segment, from the second bend to the far
                // corner.
                case 2:
                    rec.x = clientRec.x + bend;
                    rec.y = clientRec.height;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;

                // Both ends get heads. The calls pass 1 and 2 explicitly, so drawArrowHead never
                // sees 3.
                case 3:
                    // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x + bend;
                    rec.height = clientRec.y;
                    drawArrowHead(g2d, rec, 1, lineColor);

                    // point2 to point3
                    rec.x = clientRec.x + bend;
                    rec.y = clientRec.height;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, 2, lineColor);
                    break;
                // Unknown head types draw only the lines.
                default:
                    break;
            } /* end switch */
        } /* end if */
        else
        {
            // draw the vertical line
            g2d.drawLine(clientRec.x, clientRec.y, clientRec.x, clientRec.y + bend);
            // draw the horizontal line
            g2d.drawLine(clientRec.x, clientRec.y + bend, clientRec.width,
                         clientRec.y + bend);
            // draw vertical line
            g2d.drawLine(clientRec.width, clientRec.y + bend, clientRec.width,
                         clientRec.height);

            // draw the arrow heads
            switch(headType)
            {
                // In the vertical form, the first segment runs straight down from (x, y) to y +
                // bend.
                case 1: // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x;
                    rec.height = clientRec.y + bend;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;

                // The last segment runs from the second bend down to the far corner.
                case 2:
                    rec.x = clientRec.width;
                    rec.y = clientRec.y + bend;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;

                case 3:
                    // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x;
                    rec.height = clientRec.y + bend;
                    drawArrowHead(g2d, rec, 1, lineColor);

                    // point2 to point3
                    rec.x = clientRec.width;
                    rec.y = clientRec.y + bend;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, 2, lineColor);
                    break;
                default:
                    break;
            } /* end switch */

        } /* end else */
        return (rc);
    }

    /*------------------------drawPentagon------------------------------------
    |   Function:    drawPentagon()
    |
    |   Purpose: To draw a pentagon shape, either directly or into the
    |            extension stream.
    +--------------------------------------------------------------------------*/
    static int drawPentagon(Graphics2D g2da, Rectangle clientRec, int fillColor,
                           int lineColor, int arcWidth, int arc,
                           SNBD_EXTSTREAM extStream, boolean useExtStream)
    {
        // Always returned unchanged as 0. arcWidth and arc are not read.
        int rc = 0;
        int[] xArray = new int[6];
        int[] yArray = new int[6];
        int wx, wy;

        // wx is the inset of the two bottom corners: 0.1915 of the width. wy is the drop to the
        // side points: 0.383 of the height. Example: a 200 by 100 box gives wx = 38 and wy = 38.
        // The casts truncate toward zero.
        wx = (int) (Math.abs(clientRec.width - clientRec.x) * 0.1915);
        wy = (int) (Math.abs(clientRec.height - clientRec.y) * 0.383);

        // The unsigned shift halves the coordinate sum. This matches / 2 for non-negative sums. A
        // negative sum instead becomes a very large positive x.
        xArray[0] = ((clientRec.x + clientRec.width) >>> 1);
        yArray[0] = clientRec.y;

        xArray[1] = clientRec.width;
        yArray[1] = clientRec.y + wy;

        xArray[2] = clientRec.width - wx;
        yArray[2] = clientRec.height;

        xArray[3] = clientRec.x + wx;
        yArray[3] = clientRec.height;

        xArray[4] = clientRec.x;
        yArray[4] = clientRec.y + wy;

        // The last vertex repeats the first top-centre apex. The outline therefore has five
        // distinct corners across six entries.
        xArray[5] = (clientRec.x + clientRec.width) >>> 1;
        yArray[5] = clientRec.y;

        Color lColor = new Color(lineColor & 0x000000FF,
                                 (lineColor & 0x0000FF00) >> 8,
                                 (lineColor & 0x00FF0000) >> 16);
        Color fColor = new Color(fillColor & 0x000000FF,
                                 (fillColor & 0x0000FF00) >> 8,
                                 (fillColor & 0x00FF0000) >> 16);

        // When useExtStream is false, the polygon is drawn directly to g2da and extStream is not
        // touched. When it is true, the polygon is recorded into extStream and g2da is not used.
        if (useExtStream == false)
        {
            g2da.setColor(fColor);
            g2da.fillPolygon(xArray, yArray, 6);
            g2da.setColor(lColor);
            g2da.drawPolygon(xArray, yArray, 6);
        }
        else
        {
            // The ext stream takes Point objects, so the two coordinate arrays are copied into one
            // new Point per vertex.
            Point[] pts = new Point[6];
            for (int ii = 0; ii < pts.length; ii++)
            {
                pts[ii] = new Point();
                pts[ii].x = xArray[ii];
                pts[ii].y = yArray[ii];
            }
            // The colors are passed still packed in the 0x00BBGGRR layout, not converted to Color.
            // Line and fill color are added before the polygon they apply to.
            docext.snbd_add_linecolor(extStream, lineColor);
            docext.snbd_add_fillcolor(extStream, fillColor);
            docext.snbd_add_polygon(extStream, pts, 6);
        }
        return (rc);
    }

    /*------------------------drawStar----------------------------------
    |   Function:    drawStar()
    |
    |   Purpose: To draw a star shape, filled or as an outline only.
    +--------------------------------------------------------------------------*/
    static int drawStar(Graphics2D g2da, Rectangle clientRec, int fillColor,
                             int lineColor, int arcWidth, int arc, int fillOn,
                             SNBD_EXTSTREAM extStream, boolean useExtStream)
    {
        // Always returned unchanged as 0.
        int rc = 0;
        int wx, wy;
        int[] xArray = new int[11];
        int[] yArray = new int[11];

        // These use the same ratios as drawPentagon. wx sets the horizontal inset of the inner and
        // lower points, and wy sets the depth of the shoulder and inner points.
        wx = (int) (Math.abs(clientRec.width - clientRec.x) * 0.1915);
        wy = (int) (Math.abs(clientRec.height - clientRec.y) * 0.383);

        // The vertices go clockwise from the top apex, alternating outer tip and inner notch.
        // Entry 10 repeats entry 0, so the outline closes even when drawn as a polyline.
        xArray[0] = ((clientRec.x + clientRec.width) >>> 1);
        yArray[0] = clientRec.y;

        xArray[1] = (clientRec.x + clientRec.width) / 2 + wx / 2;
        yArray[1] = clientRec.y + wy;

        xArray[2] = clientRec.width;
        yArray[2] = clientRec.y + wy;

        xArray[3] = (clientRec.x + clientRec.width) / 2 + wx;
        yArray[3] = clientRec.height - wy;

        xArray[4] = clientRec.width - wx;
        yArray[4] = clientRec.height;

        xArray[5] = (clientRec.x + clientRec.width) >>> 1;
        // This is the bottom inner notch: the centre x, dropped by wy / 2 below the vertical
        // midpoint.
        yArray[5] = (clientRec.y + clientRec.height) / 2 + wy / 2;

        xArray[6] = clientRec.x + wx;
        yArray[6] = clientRec.height;

        xArray[7] = (clientRec.x + clientRec.width) / 2 - wx;
        yArray[7] = clientRec.height - wy;

        xArray[8] = clientRec.x;
        yArray[8] = clientRec.y + wy;

        xArray[9] = (clientRec.x + clientRec.width) / 2 - wx / 2;
        yArray[9] = clientRec.y + wy;

        xArray[10] = (clientRec.x + clientRec.width) >>> 1;
        yArray[10] = clientRec.y;

        Color lColor = new Color(lineColor & 0x000000FF,
                                 (lineColor & 0x0000FF00) >> 8,
                                 (lineColor & 0x00FF0000) >> 16);
        Color fColor = new Color(fillColor & 0x000000FF,
                                 (fillColor & 0x0000FF00) >> 8,
                                 (fillColor & 0x00FF0000) >> 16);
        // A non-zero fillOn fills and then outlines a closed polygon. Zero draws only an open
        // polyline. That still looks closed, because the last point equals the first.
        if (fillOn != 0)
        {
            if (useExtStream == false)
            {
                g2da.setColor(fColor);
                g2da.fillPolygon(xArray, yArray, 11);
                g2da.setColor(lColor);
                g2da.drawPolygon(xArray, yArray, 11);
            }
            else
            {
                Point[] pts = new Point[11];
                for (int ii = 0; ii < pts.length; ii++)
                {
                    pts[ii] = new Point();
                    pts[ii].x = xArray[ii];
                    pts[ii].y = yArray[ii];
                }
                docext.snbd_add_linecolor(extStream, lineColor);
                docext.snbd_add_fillcolor(extStream, fillColor);
                docext.snbd_add_polygon(extStream, pts, 11);
            }
        }
        else
        {
            // In outline-only mode, no fill color is added to the stream.
            if (useExtStream == false)
            {
                g2da.setColor(lColor);
                g2da.drawPolyline(xArray, yArray, 11);
            }
            else
            {
                Point[] pts = new Point[11];
                for (int ii = 0; ii < pts.length; ii++)
                {
                    pts[ii] = new Point();
                    pts[ii].x = xArray[ii];
                    pts[ii].y = yArray[ii];
                }
                docext.snbd_add_linecolor(extStream, lineColor);
                docext.snbd_add_polyline(extStream, pts, 11);
            }
        }
        return (rc);
    }

    /*------------------------drawLightningBolt----------------------------------
    |   Function:    drawLightningBolt()
    |
    |   Purpose: To draw a wing shape
    +--------------------------------------------------------------------------*/
    static int drawLightningBolt(Graphics2D g2da, Rectangle clientRec, int fillColor,
                             int lineColor, int arcWidth, int arc)
    {
        // Always returned unchanged as 0. arcWidth and arc are not read.
        int rc = 0;
        int red, green, blue, lengthX, lengthY;
        int[] xArray = new int[12];
        int[] yArray = new int[12];
        int wx;
        int t;

        // If the box has zero height, the division that computes wx throws an ArithmeticException.
        lengthX = Math.abs(clientRec.width - clientRec.x);
        lengthY = Math.abs(clientRec.height - clientRec.y);

        // t is a small vertical thickness for the first pair of points, 3% of the height. wx is
        // the matching horizontal offset, scaled by width over height. Example: a 200 by 100 box
        // gives t = 3 and wx = 2 * 200 * 3 / 100 = 12.
        t = (int) (0.03 * lengthY);
        wx = 2 * lengthX * t / lengthY;
        xArray[0] = (int) (clientRec.x + 0.617 * lengthX - wx);
        yArray[0] = (int) (clientRec.y + lengthY * 0.2 + 0.49360000000000004 * lengthY + t);

        xArray[1] = (int) (clientRec.x + 0.617 * lengthX + wx);
        yArray[1] = (int) (clientRec.y + lengthY * 0.2 + 0.49360000000000004 * lengthY - t);

        xArray[2] = (int) (clientRec.x + 0.309 * lengthX - wx);
        yArray[2] = (int) (clientRec.y + lengthY * 0.2 + 0.2464 * lengthY + t);

        xArray[3] = (int) (clientRec.x + 0.309 * lengthX + wx);
        yArray[3] = (int) (clientRec.y + lengthY * 0.2 + 0.2464 * lengthY - t);

        xArray[4] = clientRec.x;
        yArray[4] = (int) (clientRec.y + lengthY * 0.2);

        xArray[5] = (int) (clientRec.x + lengthX * 0.4);
        yArray[5] = (clientRec.y);

        // The second pair of points uses a thinner offset, 2% of the height. Example: a 200 by 100
        // box gives t = 2 and wx = 8.
        t = (int) (0.02 * lengthY);
        wx = 2 * lengthX * t / lengthY;
        xArray[6] = (int) (clientRec.x + lengthX * 0.4 + 0.18539999999999998 * lengthX + wx);
        yArray[6] = (int) (clientRec.y + 0.308 * lengthY - t);

        xArray[7] = (int) (clientRec.x + lengthX * 0.4 + 0.18539999999999998 * lengthX - wx);
        yArray[7] = (int) (clientRec.y + 0.308 * lengthY + t);

        xArray[8] = (int) (clientRec.x + lengthX * 0.4 + 0.3702 * lengthX + wx);
        yArray[8] = (int) (clientRec.y + 0.617 * lengthY - t);

        xArray[9] = (int) (clientRec.x + lengthX * 0.4 + 0.3702 * lengthX - wx);
        yArray[9] = (int) (clientRec.y + 0.617 * lengthY + t);

        // Only indices 0 to 10 are set. The 12th array slot stays 0 and is not drawn, because both
        // polygon calls use a count of 11.
        xArray[10] = clientRec.width;
        yArray[10] = clientRec.height;

        red = (lineColor & 0x000000FF);
        green = (lineColor & 0x0000FF00) >> 8;
        blue = (lineColor & 0x00FF0000) >> 16;
        Color lColor = new Color(red, green, blue);

        red = (fillColor & 0x000000FF);
        green = (fillColor & 0x0000FF00) >> 8;
        blue = (fillColor & 0x00FF0000) >> 16;
        Color fColor = new Color(red, green, blue);

        g2da.setColor(fColor);
        g2da.fillPolygon(xArray, yArray, 11);
        g2da.setColor(lColor);
        g2da.drawPolygon(xArray, yArray, 11);

        return (rc);
    }

    /*------------------------drawHeart----------------------------------
    |   Function:    drawHeart()
    |
    |   Purpose: To draw a heart from two ovals and a connecting triangle.
    +--------------------------------------------------------------------------*/
    static int drawHeart(Graphics2D g2da, Rectangle clientRec, int fillColor,
                              int lineColor, int arcWidth, int arc)
    {
        // Always returned unchanged as 0. arcWidth and arc are not read.
        int rc = 0;
        int[] xArray = new int[3];
        int[] yArray = new int[3];
        int halfW, halfH, midX;

        // halfW and halfH are quarter sizes. They are computed here but not used afterward.
        halfW = (Math.abs(clientRec.width - clientRec.x) / 4);
        halfH = (Math.abs(clientRec.height - clientRec.y) / 4);

        midX = (clientRec.x + clientRec.width) >>> 1;
        Color lColor = new Color(lineColor & 0x000000FF,
                                 (lineColor & 0x0000FF00) >> 8,
                                 (lineColor & 0x00FF0000) >> 16);
        Color fColor = new Color(fillColor & 0x000000FF,
                                 (fillColor & 0x0000FF00) >> 8,
                                 (fillColor & 0x00FF0000) >> 16);

        int wx = (int) (Math.abs(clientRec.width - clientRec.x) * 0.1915);
        // wy places the joint points 0.617 of the way down each oval's half-height, measured from
        // the oval centre.
        int wy = (int) (Math.abs(clientRec.height - clientRec.y) * 0.617 / 4);

        int x = Math.abs(clientRec.width - clientRec.x) / 4;
        int y = Math.abs(clientRec.height - clientRec.y) / 4;
        // v widens each oval so the two lobes overlap past the centre line by v on each side.
        int v = (int) (0.383 * x);
        // horizontal offset of the point where the triangle meets the ovals
        wx = (int) ( (x + v / 2) *
                    Math.sqrt(1 - (float) (wy * wy) / (float) (y * y)));

        // midX is recomputed with signed division. This replaces the unsigned-shift value set
        // above.
        midX = (clientRec.x + clientRec.width) / 2;
        xArray[0] = clientRec.x + x + (v / 2) - wx;
        yArray[0] = clientRec.y + y + wy;

        xArray[1] = clientRec.width - x - (v / 2) + wx;
        yArray[1] = clientRec.y + y + wy;

        // The triangle's bottom tip is the heart's point, at the bottom edge and horizontal
        // centre.
        xArray[2] = (clientRec.x + clientRec.width) >>> 1;
        yArray[2] = clientRec.height;

        // Both ovals and the triangle are filled before any outline is drawn, so the fill never
        // covers the outline.
        g2da.setColor(fColor);
        // first left circle
        g2da.fillOval(clientRec.x, clientRec.y,
                      (clientRec.width - clientRec.x) / 2 + v,
                      (clientRec.height - clientRec.y) / 2);
        // right circle
        g2da.fillOval(midX - v, clientRec.y,
                      (clientRec.width - clientRec.x) / 2 + v,
                      (clientRec.height - clientRec.y) / 2);

        // fill the connecting middle portion
        g2da.fillPolygon(xArray, yArray, 3);

        // outline the shape
        g2da.setColor(lColor);

        // connect the right, middle bottom and left sides
        g2da.drawLine(clientRec.x + x + (v / 2) - wx, clientRec.y + y + wy,
                      (clientRec.x + clientRec.width) / 2, clientRec.height);
        g2da.drawLine( (clientRec.x + clientRec.width) / 2, clientRec.height,
                      clientRec.width - x - (v / 2) + wx, clientRec.y + y + wy);

        // Each lobe's outline is drawn only over its outer 180 degrees. The inner halves, where
        // the ovals overlap, are left undrawn. The left lobe runs from 225 degrees back to 45
        // degrees.
        g2da.drawArc(clientRec.x, clientRec.y,
                     (clientRec.width - clientRec.x) / 2 + v,
                     (clientRec.height - clientRec.y) / 2, 225, -180);

        // The right lobe runs from -45 degrees to 135 degrees, mirroring the left lobe.
        g2da.drawArc(midX - v, clientRec.y,
                     (clientRec.width - clientRec.x) / 2 + v,
                     (clientRec.height - clientRec.y) / 2, -45, 180);

        return (rc);
    }

    /*---------------------drawCurvedArrow----------------------------------
    |   Function:
    |       drawCurvedArrow()
    |
    | Description:
    |       This function is used to draw a rectangle with arc connections at
    |       the two vertical or horizontal edges.
    | Parms:
    |   clientRec--The rectangular area to draw to.
    |   offset     The offset used for the arcs and arrow heads.
    |   lineColor  The line color for the arrow heads.
    |   headType   The type of arrow head to draw.
    +----------------------------------------------------------------------*/
    static int drawCurvedArrow(Graphics2D g2d, Rectangle clientRec, int offset, int
                                arc, int arcWidth, int lineColor, int fillColor,
                                int length, int headType)
    {
        // Always returned unchanged as 0. arc, arcWidth, fillColor and length are not read.
        int rc = 0;
        int red, green, blue, wide, deep;
        Rectangle rec = new Rectangle();

        // wide and deep are half the box's width and height. They are the radii of the full
        // ellipses in the horizontal case.
        wide = (Math.abs(clientRec.width - clientRec.x) / 2);
        deep = (Math.abs(clientRec.height - clientRec.y) / 2);

        // The bounding box is outlined in a fixed color before the shape. The colors set later
        // replace lColor for the arcs, so lineColor is visible only in the arrowheads.
        g2d.setColor(java.awt.Color.orange);
        g2d.drawRect(clientRec.x, clientRec.y, clientRec.width - clientRec.x,
                     clientRec.height - clientRec.y);

        red = (lineColor & 0x000000FF);
        green = (lineColor & 0x0000FF00) >> 8;
        blue = (lineColor & 0x00FF0000) >> 16;
        Color lColor = new Color(red, green, blue);
        g2d.setColor(lColor);

        // offset is made non-negative so the arrowhead offsets and the vertical-arc heights are
        // never negative.
        if (0 > offset)
            offset *= -1;

        // As in drawElbowConnector, a box at least as wide as it is tall takes the horizontal form.
        // Ties go horizontal.
        if (Math.abs(clientRec.width - clientRec.x) >=
            Math.abs(clientRec.height - clientRec.y))
        { /* draw horizontal arcs */
            g2d.setColor(java.awt.Color.red);
            // draw the left vertical arc
            g2d.drawArc(clientRec.x - wide, clientRec.y, wide * 2, deep * 2, 0, 360);
            g2d.setColor(java.awt.Color.green);
            // draw the right vertical arc
            g2d.drawArc(clientRec.width - wide, clientRec.y, wide * 2, deep * 2, 0, 360);

            // draw the arrow heads
            switch(headType)
            {
                case 1: // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x + offset;
                    rec.height = clientRec.y;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;
                case 2:
                    rec.x = clientRec.x + offset;
                    rec.y = clientRec.height;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;
                case 3:
                    // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x + offset;
                    rec.height = clientRec.y;
                    drawArrowHead(g2d, rec, 1, lineColor);

                    // point2 to point3
                    rec.x = clientRec.x + offset;
                    rec.y = clientRec.height;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, 2, lineColor);
                    break;
                default:
                    break;
            } /* end switch */
        } /* end if */
        else
        { /* draw vertical arcs */
            // In the vertical case the ellipses are offset tall and half the box wide, with the top
            // one starting offset above the box.
            g2d.setColor(java.awt.Color.blue);
            // draw the top arc
            g2d.drawArc(clientRec.x, clientRec.y - offset,
                        (clientRec.width - clientRec.x) / 2, offset, 0, 360);
            g2d.setColor(java.awt.Color.yellow);
            // draw the bottom arc
            g2d.drawArc(clientRec.x, clientRec.y + offset,
                        (clientRec.width - clientRec.x) / 2, 2 * clientRec.height -
                        clientRec.y - offset, 0, 360);
            // draw the arrow heads
            switch(headType)
            {
                case 1: // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x;
                    rec.height = clientRec.y + offset;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;

                case 2:
                    rec.x = clientRec.width;
                    rec.y = clientRec.y + offset;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, headType, lineColor);
                    break;

                case 3:
                    // point1 to point2
                    rec.x = clientRec.x;
                    rec.y = clientRec.y;
                    rec.width = clientRec.x;
                    rec.height = clientRec.y + offset;
                    drawArrowHead(g2d, rec, 1, lineColor);

                    // point2 to point3
                    rec.x = clientRec.width;
                    rec.y = clientRec.y + offset;
                    rec.width = clientRec.width;
                    rec.height = clientRec.height;
                    drawArrowHead(g2d, rec, 2, lineColor);
                    break;
                default:
                    break;
            } /* end switch */
        } /* end else */

        return (rc);
    }
  /*
   * This method is used to draw SMILEY Face
   */
  static int drawSmileyFace(
    Graphics2D destGraphics, Rectangle rect, int mouth_Y, 
    int fill_color, int line_color, int line_width, int dash_type)
  {
    //this is the point on x-axis for eyes 

    int x_eye_center = 
       (int)(Math.abs(rect.width - rect.x) * .33); 
    //this is the point on y-axis for eyes 
    int y_eye_center = 
       (int)(Math.abs(rect.height - rect.y) * .33);
    // The eyes are 1/16 of the face width and height. For a face 160 wide, each eye is 10 pixels
    // wide.
    int width = (int)(Math.abs(rect.width - rect.x) * .0625);
    int height = (int)(Math.abs(rect.height - rect.y) * .0625);

    // Colours arrive packed with red in the low byte, green in the next and blue in bits 16 to 23,
    // so the low byte is passed to Color as red. For example 0x0000FF gives pure red.
    Color line = new Color
      (line_color & 0xff, 
       (line_color >> 8) & 0xff, 
       (line_color >> 16) & 0xff);
    Color fill = new Color 
      (fill_color & 0xff, 
       (fill_color >> 8) & 0xff, 
       (fill_color >> 16) & 0xff);
    destGraphics.setColor(fill);
    destGraphics.fillOval
      (rect.x,rect.y, 
       rect.width-rect.x, rect.height-rect.y);
    // Draw the Face 
    destGraphics.setColor(line);
    destGraphics.drawOval
      (rect.x, rect.y, rect.width - rect.x, 
       rect.height - rect.y);
    // Draw the eyes 
    int     r = (fill_color >> 16) & 0xff ;
    int     g = (fill_color  >> 8) & 0xff ;
    int     b = (fill_color) & 0xff ;
    // Each channel is darkened to 80% with integer arithmetic, so 200 becomes 160 and 1 becomes 0.
    // The eyes therefore read as a darker shade of the face fill.
    r = r * 8/ 10 ; //0.8 ;
    g = g * 8/ 10 ; //0.8 ;
    b = b * 8/ 10 ; //0.8 ;
    // The variable r holds bits 16 to 23 and b holds the low byte, so passing (b, g, r) keeps the
    // low byte as red, the same order used for the face colours.
    destGraphics.setColor(new Color (b, g, r));
    destGraphics.fillOval
      (rect.x+x_eye_center-width, rect.y+y_eye_center, width, height);
    destGraphics.fillOval
      (rect.width-x_eye_center, rect.y+y_eye_center, width, height);
	  
    destGraphics.setColor(line);
	         
    destGraphics.drawOval
      (rect.x+x_eye_center-width, rect.y+y_eye_center,width,height);
    destGraphics.drawOval
      (rect.width-x_eye_center, rect.y+y_eye_center,width,height);

    // Draw the mouth
    //this is the horizontal inset of the mouth 

    int x_mouth_center = 
      (int)(Math.abs(rect.width - rect.x) * .2);
    // The sign of this offset picks the mouth shape. A positive value draws the curve that bends
    // one way, and a negative value draws the mirrored arc. Its size scales the arc height by 20.
    int y_mouth_Dif = 
      mouth_Y - (int)(Math.abs(rect.height - rect.y) * .765);
    // A zero offset would give an arc of zero height and no sign, so it is forced to 1. That makes
    // mouth_Y equal to the neutral position draw a shallow curve rather than nothing.
    if(y_mouth_Dif == 0)
         y_mouth_Dif = 1 ;
    if (y_mouth_Dif > 0)
      {
        // 300-360 is -60, so the arc starts 60 degrees below the 3 o'clock direction and sweeps 60
        // degrees clockwise.
        destGraphics.drawArc
          (rect.x + (x_mouth_center/2), rect.y + mouth_Y - 20*y_mouth_Dif,
           (rect.width - rect.x) - x_mouth_center, 20*y_mouth_Dif, 
           300-360, 300-360);
      }
    else
         destGraphics.drawArc
           (rect.x+(x_mouth_center/2), rect.y + mouth_Y - y_mouth_Dif,
            (rect.width - rect.x) - x_mouth_center, 
            Math.abs(20*y_mouth_Dif), 60, 60);

    // Every routine here returns 0. No failure is reported to the caller.
    return (0);

  }
	
	
  /*
   * This method is used to draw STEP BLOCKS
   */
  static int draw_stepped_blocks(
    Graphics2D destGraphics, Rectangle rect, int width, int fill_color, 
    int line_color, int line_width, int dash_type, int drawFill)
  {
    int x_d = width / 2 ;
    Color line = new Color 
      (line_color & 0xff, 
       (line_color >> 8) & 0xff,
       (line_color >> 16) & 0xff);
    Color fill = new Color 
      (fill_color & 0xff,
       (fill_color >> 8) & 0xff, 
       (fill_color >> 16) & 0xff);
    if (drawFill != 0) {
      // Draw the blocks
      destGraphics.setColor(fill);
      destGraphics.fillRect
        (rect.x + 3 * x_d, rect.y, rect.width-x_d, rect.y + 2 * x_d);
      destGraphics.setColor(line);
      destGraphics.drawRect
        (rect.x + 3 * x_d, rect.y, rect.width-x_d, rect.y + 2 * x_d);
         
      destGraphics.setColor(fill);
      destGraphics.fillRect
        (rect.x + 2 * x_d, rect.y + x_d, 
         rect.width - 2 * x_d, rect.height - x_d);
      destGraphics.setColor(line);
      destGraphics.drawRect
        (rect.x + 2 * x_d, rect.y + x_d, 
         rect.width - 2 * x_d, rect.height - x_d);
         
      destGraphics.setColor(fill);
      destGraphics.fillRect
        (rect.x + x_d, rect.height - x_d, 
         rect.width - 3 * x_d, rect.height);
      destGraphics.setColor(line);
      destGraphics.drawRect
        (rect.x + x_d, rect.height - x_d, 
         rect.width - 3 * x_d, rect.height);
         
      destGraphics.setColor(fill);
      destGraphics.fillRect(
        rect.x +x_d, rect.height - 2 * x_d, 
        rect.x + 2 * x_d, rect.height - x_d);
      destGraphics.setColor(line);
      destGraphics.drawRect(
        rect.x +x_d, rect.height - 2 * x_d, 
        rect.x + 2 * x_d, rect.height - x_d);
    }
    return (0);
  }
	
	
  /*
   * This method is used to draw BARS
   */
  static int draw_bars(
    Graphics2D destGraphics, Rectangle rect, int width, int fill_color, 
    int line_color, int line_width, int dash_type, int draw_fill)
  {
    int x_d = width/2 ;
    Color fill = new Color 
      (fill_color & 0xff,
       (fill_color >> 8) & 0xff, 
       (fill_color >> 16) & 0xff);
    if (draw_fill != 0) {
      // Draw the blocks
      destGraphics.setColor(fill);
      destGraphics.fillRect
        (rect.x, rect.y + 3 * x_d, 
         rect.x + 2 * x_d,rect.height - x_d);
      destGraphics.setColor(fill);
      destGraphics.fillRect
        (rect.x + x_d, rect.y + 2 * x_d, 
         rect.width - x_d, rect.y + 3 * x_d);
      destGraphics.setColor(fill);
      destGraphics.fillRect
        (rect.width - 2* x_d, rect.y + x_d, 
         rect.width, rect.height - 3 * x_d);
      destGraphics.setColor(fill);
      destGraphics.fillRect
        (rect.x + x_d, rect.y + 2 * x_d, 
         rect.width - x_d, rect.height - 2 * x_d);
    }
    return (0);
  }
	
  /*
   * This method is used to draw HEART
   */
  static int draw_heart(
    Graphics2D destGraphics, Rectangle rect, int height, int knot, 
    int width, int fill_color, int line_color, int line_width, int fill)
  {
	
    //Read the parameter info
    int x_r = (rect.width)/2 ;
    int y_r = (rect.height)/2 ;
    int y_b = height ;
    int y_m = 2*y_r - knot ;
    int x_s = width ;
    int y_g = (y_b+y_m)/2 ;
    // y_s is the height of the lower ellipse half-width at x offset x_s, shifted down by y_b/2. It
    // places the triangle's side vertices on that curve. For example, with x_s 0 and y_b 40, y_s
    // is 40.
    double y_s = y_b*Math.sqrt(1.0 - (double)(x_s*x_s)/(4*x_r*x_r))/2.0 + y_b/2.0 ; 

    Color fill_c = new Color 
      (fill_color & 0xff, 
       (fill_color >> 8) & 0xff, 
       (fill_color >> 16) & 0xff);
    Color line_c = new Color 
      (line_color & 0xff, 
       (line_color >> 8) & 0xff, 
       (line_color >> 16) & 0xff);
    // combine two ellipses, three Rectangles and a triangle
    Ellipse2D.Double C1 = new Ellipse2D.Double();
    Ellipse2D.Double C2 = new Ellipse2D.Double();

    Rectangle2D.Double R1 = new Rectangle2D.Double();
    Rectangle2D.Double R2 = new Rectangle2D.Double();
    Rectangle2D.Double R3 = new Rectangle2D.Double();

    Polygon p = new Polygon();

    // adjust coordinates for the positive (east south) direction
    if(rect.width >=0) {
      C1.setFrame(rect.x - 2*x_r,rect.y ,4*x_r,2*(y_g) );
      C2.setFrame(rect.x - 2*x_r,rect.y+2*y_r-2*y_g-y_m,4*x_r,2*(y_g));
    }
    else {
      C1.setFrame(rect.x - 2*(-x_r),rect.y ,4*(-x_r),2*(y_g) );
      C2.setFrame(rect.x - 2*(-x_r),rect.y+2*y_r-2*y_g-y_m,4*(-x_r),2*(y_g));
    }

    if (rect.width >= 0) {
      R1.setFrame(
        rect.x+x_s,rect.y ,rect.width - x_s,rect.height + y_b);
      R2.setFrame(rect.x  ,rect.y ,x_s,rect.height - y_b);
      R3.setFrame(
        rect.x, rect.y + y_g,
        rect.width, 2*y_r - y_b - 2*y_m);
    }
    else { // adjust coordinates for the negative direction
      R1.setFrame(rect.x + rect.width, rect.y , x_s - rect.width, rect.height + y_b); 
      R2.setFrame(rect.x + x_s, rect.y , -x_s, rect.height - y_b);
      R3.setFrame(
        rect.x + rect.width, rect.y + y_g,
        -rect.width,2*y_r - y_b - 2*y_m );
    }
    // Triangle
    p.addPoint(rect.x+x_s,rect.y + (int)(y_s)); 
    p.addPoint(rect.x,rect.y + (rect.height+y_b)/2); 
    p.addPoint(rect.x+x_s,rect.y+(int)y_s+2*y_r-y_b);
    p.npoints = 3;
	         
    destGraphics.setColor(fill_c);

    Area Top_Circle = new Area(C1);
    Area Bottom_Circle = new Area(C2);
    Area Left_E_Bottom = new Area(C1);
    Area M_Triangle = new Area(p);
    Area heart = new Area(R3);
    Area R1_heart = new Area(R1);
    Area R2_heart = new Area(R2);
    Area top1 = new Area(C1);

    // After this step Top_Circle holds only the overlap of the two ellipses. Left_E_Bottom then
    // becomes the lower ellipse with that overlap removed.
    Top_Circle.intersect(Bottom_Circle);
    Left_E_Bottom.add(Bottom_Circle);
    Left_E_Bottom.subtract(Top_Circle);
    heart.subtract(new Area(C1));
    heart.subtract(Bottom_Circle);
    R1_heart.add(R2_heart);
    // The upper lobe is the top ellipse minus the lower one, clipped to the union of R1 and R2. It
    // is filled and outlined separately from the rest of the heart.
    top1.subtract(Bottom_Circle);
    top1.intersect(R1_heart);
    destGraphics.fill(top1);
    // The order of these steps matters. The clipped lower crescent and the triangle are merged
    // into the band R3 minus both ellipses, and only then is the body filled.
    Left_E_Bottom.intersect(R1_heart);
    Left_E_Bottom.add(M_Triangle);
    heart.add(Left_E_Bottom);
    destGraphics.fill(heart);
    destGraphics.setColor(line_c);
    destGraphics.draw(top1);
    destGraphics.draw(heart);
    return (0);
  }
	

  /*
   * This method is used to draw CLOUD
   */
  static int drawCloudCallout(
    Graphics2D destGraphics, Rectangle rect, int height, 
    int width, int fill_color, int line_color, int line_width, int fill)
  {
    int x_m = (rect.width+rect.x)/2 ;
    int y_m = (rect.height+rect.y)/2 ;
    int x_r = (rect.width-rect.x)/2 ;
    int y_r = (rect.height-rect.y)/2 ;
    // This small offset, 2% of the box, staggers neighbouring circles up or down so that the
    // outline does not look regular.
    int x_eye_center = 
      (int)(Math.abs(rect.width - rect.x) * .02);
    int y_eye_center = 
      (int)(Math.abs(rect.height - rect.y) * .02);
    // Every cloud circle is one third of the box in each direction, since its diameter is twice a
    // sixth.
    int width_d = (rect.width-rect.x)/6 ;
    int height_d = (rect.height-rect.y)/6 ;
    
    Color line_c = new Color 
      (line_color & 0xff, 
       (line_color >> 8) & 0xff,
       (line_color >> 16) & 0xff);
    Color fill_c = new Color
      (fill_color & 0xff,
       (fill_color >> 8) & 0xff, 
       (fill_color >> 16) & 0xff);

    // Horizontal Circles
    // Left and right middle:
    destGraphics.setColor(fill_c);
    destGraphics.fillOval
      (rect.x, y_m - height_d-y_eye_center, 2 * width_d, 2 * height_d);
    destGraphics.fillOval
      (rect.width - 2 * width_d, y_m - height_d+y_eye_center, 
       2 * width_d, 2 * height_d);
    destGraphics.setColor(line_c);
    destGraphics.drawArc
      (rect.x,y_m - height_d - y_eye_center,2 * width_d,2 * height_d,0,360);
    destGraphics.drawArc
      (rect.width-2*width_d,y_m-height_d+y_eye_center,2*width_d,2*height_d,0,360);

    // Vertical Circles
    // Left Top
    x_m = rect.x + x_r/2;
    y_m = rect.y + y_r/2;
    destGraphics.setColor(fill_c);
    destGraphics.fillOval(x_m - width_d,y_m - height_d - y_eye_center,2*width_d,2*height_d);
    destGraphics.setColor(line_c);
    destGraphics.drawArc(x_m-width_d,y_m-height_d-y_eye_center,2*width_d,2*height_d,0,360);

    // Bottom middle
    x_m = (rect.width+rect.x)/2 ;
    y_m = (rect.height+rect.y)/2 ;
    destGraphics.setColor(fill_c);
    destGraphics.fillOval(x_m - width_d,rect.height-2*height_d,2*width_d,2*height_d);
    destGraphics.setColor(line_c);
    destGraphics.drawArc(x_m-width_d,rect.height-2*height_d,2*width_d,2*height_d, 0,360);
    
    // right bottom
    x_m = rect.width - x_r/2;
    y_m = rect.height-y_r/2; 
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(x_m - width_d,y_m - height_d-y_eye_center,2*width_d,2*height_d); 
    destGraphics.setColor(line_c);
    destGraphics.drawArc
      (x_m - width_d,y_m - height_d - y_eye_center,2*width_d,2*height_d,0,360); 
    
    //left bottom
    x_m = rect.x + x_r/2;
    y_m = rect.height-y_r/2; 
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(
      x_m - width_d,y_m - height_d+y_eye_center,2*width_d,2*height_d);
    destGraphics.setColor(line_c); 
    destGraphics.drawArc(
      x_m - width_d,y_m - height_d+y_eye_center,2*width_d,2*height_d,0,360); 
    
    //inner circle-left
    x_m = rect.x + x_r/2;
    y_m = rect.height-y_r/2; 
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(
      rect.x + x_eye_center,y_m - height_d-2*y_eye_center,2*width_d,2*height_d); 
    destGraphics.setColor(line_c); 
    destGraphics.drawArc(rect.x + x_eye_center,y_m - height_d-2*y_eye_center,2*width_d,2*height_d,0,360);
    
    //inner circle-right
    x_m = rect.x + x_r*5/6; 
    y_m = rect.y + y_r/2; 
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(x_m - width_d,rect.y + y_eye_center,2*width_d,2*height_d);
    destGraphics.setColor(line_c); 
    destGraphics.drawArc
      (x_m - width_d,rect.y + y_eye_center,2*width_d,2*height_d,0,360); 
    
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(
      rect.x + x_r*7/6 - width_d,rect.y,2*width_d,2*height_d); 
    destGraphics.setColor(line_c); 
    destGraphics.drawArc(
      rect.x + x_r*7/6 - width_d,rect.y,2*width_d,2*height_d,0,360);
    
    //right-top
    x_m = rect.width - x_r/2;
    y_m = rect.y + y_r/2; 
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(x_m - width_d,rect.y,2*width_d,2*height_d); 
    destGraphics.setColor(line_c); 
    destGraphics.drawArc(
      x_m - width_d,rect.y,2*width_d,2*height_d,0,360); 
    
    //right, upper middle
    x_m = rect.y + y_r/2; 
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(rect.width-2*width_d,x_m - height_d+y_eye_center,2*width_d,2*height_d); 
    destGraphics.setColor(line_c); 
    destGraphics.drawArc(rect.width-2*width_d,x_m - height_d+y_eye_center,2*width_d,2*height_d,0,360);
    
    // Rectangle
    destGraphics.setColor(fill_c);
    // The central rectangle covers the middle half of the box. It fills the gap the ring of
    // circles leaves inside.
    destGraphics.fillRect(
      rect.x + x_r/2,rect.y + y_r/2,rect.width-rect.x-x_r,rect.height-rect.y-y_r);

    //Little Bubbles:
    int x_width = (rect.width-rect.x)/32;
    int y_height = (rect.height-rect.y)/32;
    int x_inc = (rect.width - rect.x) / 16 ;
    int y_inc = (rect.height - rect.y) / 5 ;
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(
      rect.x + x_inc-x_width,rect.height + y_inc - y_height,x_width,y_height);
    destGraphics.setColor(line_c);
    destGraphics.drawOval
      (rect.x + x_inc - x_width,rect.height + y_inc - y_height, x_width,y_height);

    //small bubbles
    x_width = (int)( (rect.width-rect.x) * 0.05) ;
    y_height = (int)( (rect.height-rect.y) * 0.05) ;
    x_inc = (rect.width - rect.x) / 10 ;
    y_inc = (rect.height - rect.y) / 8 ;
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(
      rect.x + x_inc-x_width,rect.height + y_inc - y_height,x_width,y_height);
    destGraphics.setColor(line_c);
    destGraphics.drawOval(
      rect.x + x_inc - x_width,rect.height + y_inc - y_height, x_width, y_height);
    
    // another little bubble
    x_width = (rect.width-rect.x) / 12 ;
    y_height = (rect.height-rect.y) / 12 ;
    x_inc = (rect.width - rect.x) * 3 / 16 ;
    y_inc = (rect.height - rect.y) / 8 ;
    destGraphics.setColor(fill_c); 
    destGraphics.fillOval(
      rect.x + x_inc - x_width, rect.height - y_height, x_width,y_height);
    destGraphics.setColor(line_c);
    destGraphics.drawOval(
      rect.x + x_inc - x_width,rect.height - y_height,x_width,y_height);

    return 0;
}

	
  /*
   * This method is used to draw STAR
   */
  static int drawSeal(
    Graphics2D destGraphics, Rectangle rect, int points, int height, 
    int fill_color, int line_color, int dash_type, int line_width, int fill,
    SNBD_EXTSTREAM meta, boolean bMeta)
  {
    Color line_c = new Color
      (line_color & 0xff, 
       (line_color >> 8) & 0xff, 
       (line_color >> 16) & 0xff);

    // A non-positive point count would divide by zero in the angle step, so it defaults to an
    // eight-pointed star.
    if (points <= 0)
      points = 8 ;
	    
    int x0, y0, x1, y1, x2, y2, x3, y3;
    float da,
      xa = (rect.width-rect.x)/2.0f ,
      ya = (rect.height-rect.y)/2.0f, xa2, ya2 = 0 ;
          
    xa2 = height ;
    // The inner radius on y is the x inset scaled by the aspect ratio, so the star keeps its shape
    // in a non-square box. For example, with height 10 and a box 200 wide and 100 tall, ya2 is 5.
    // A zero-width box would divide by zero, so ya2 stays 0 in that case.
    if( rect.width - rect.x != 0 )
         ya2 = (int)(xa2 * (rect.height-rect.y) 
                     / (rect.width - rect.x)) ;
    
    GeneralPath p = new GeneralPath();
    
    // The first inner vertex lies half a step before angle 0, which is where the first outer point
    // sits. The centre is the midpoint of the left/right and top/bottom edges, found with an
    // unsigned shift.
    x0 = (int)((xa-xa2) * Math.cos(-3.1415926535 / (float)points)+(( rect.width + rect.x ) >>> 1 ));
    y0 = (int)((ya-ya2) * Math.sin(-3.1415926535 / (float)points)+(( rect.height + rect.y ) >>> 1 ));
    p.moveTo(x0,y0);
	  
    // for each point, a line from the outer vertex to the inner vertex on either side
    for (int j = 0; j < points; ++j)
      {
        // The outer vertex j is at j steps of 2*pi/points. The inner vertex after it is half a
        // step further on, and the inner vertex before it is half a step back.
        da = (float)(j * 2 * 3.1415926535 / (float)points);
        x1 = (int)(xa * Math.cos(da) + ((rect.width + rect.x ) >>> 1 ));
        y1 = (int)(ya * Math.sin(da) + ((rect.height + rect.y) >>> 1 ));
        da += (float)(3.1415926535 / (float)points);
        x2 = (int)((xa-xa2) * Math.cos(da)+(( rect.width + rect.x ) >>> 1 ));
        y2 = (int)((ya-ya2) * Math.sin(da)+(( rect.height + rect.y ) >>> 1 ));
	                	  
        // When bMeta is true, the outline is sent to the metafile stream instead of the local
        // path. In that case p holds only its starting point when it is filled and drawn below.
        if(bMeta != true ) {
          p.lineTo(x1, y1);
        }
        else
          docext.snbd_moveto(meta, x1, y1);
        if( bMeta != true ) {
          p.lineTo(x1, y1);
          p.lineTo(x2, y2);
        }
        else {
          docext.snbd_add_line(meta, x2, y2);
          docext.snbd_moveto(meta, x1, y1);
        }
        da -= (float)(6.283185307 / (float)points);
        x3 = (int)((xa-xa2) * Math.cos(da)+(( rect.width + rect.x ) >>> 1 ));
        y3 = (int)((ya-ya2) * Math.sin(da)+(( rect.height + rect.y ) >>> 1 ));
        if(bMeta != true ) {
          if (j == points - 1) p.closePath();
        }
        else
          docext.snbd_add_line(meta, x3, y3);
      }
	  
    if(fill != 0)	{
      destGraphics.setColor(new Color 
        (fill_color & 0xff,
         (fill_color >> 8) & 0xff, 
         (fill_color >> 16) & 0xff));
	      
      if( line_width <= 0 )
           line_width = 1 ;
      // The stroke set here is still active for the outline drawn after the fill, so line_width
      // only takes effect when fill is non-zero. A width of zero or less is raised to 1.
      destGraphics.setStroke( new BasicStroke( (float)line_width) );

      destGraphics.fill( p );
    }	
    destGraphics.setColor(line_c);
    destGraphics.draw (p);
    return (0);
  }
	
  /*
   * This method is used to draw TEXT
   */
  static int drawText(
    Graphics2D destGraphics, Rectangle rect, Font font, char[] ptr, int offset, int ransom)
  {	
    if( null != ptr )
    {
      // drawString treats rect.y as the text baseline. A null array draws nothing. Only the first
      // offset-1 characters are drawn.
      destGraphics.drawString(new String(ptr,0,offset-1), rect.x,rect.y);
    }

    return (0);
  }

    // Shapes below take the rectangle with its right and bottom edges in width and height, and
    // colours packed as 0x00BBGGRR, like the shapes above.

    private static Color bgr(int color) {
        return new Color(color & 0xff, color >> 8 & 0xff, color >> 16 & 0xff);
    }

    // Fills the outline when filled, then draws it in the line colour.
    private static int paintOutline(Graphics2D g, java.awt.Shape outline, int fillColor, int lineColor, boolean filled) {
        if (filled) {
            g.setColor(bgr(fillColor));
            g.fill(outline);
        }
        g.setColor(bgr(lineColor));
        g.draw(outline);
        return 0;
    }

    // Builds a closed polygon from x,y pairs given as fractions of the rectangle.
    private static GeneralPath fractionPath(Rectangle r, double[] xy) {
        GeneralPath p = new GeneralPath();
        double w = r.width - r.x, h = r.height - r.y;
        p.moveTo(r.x + xy[0] * w, r.y + xy[1] * h);
        for (int i = 2; i < xy.length; i += 2)
            p.lineTo(r.x + xy[i] * w, r.y + xy[i + 1] * h);
        p.closePath();
        return p;
    }

    static int drawRoundRectangle(Graphics2D g, Rectangle r, int radius, int fillColor, int lineColor, int lineStyle, int lineWeight, int filled) {
        return paintOutline(g, new java.awt.geom.RoundRectangle2D.Float(r.x, r.y, r.width - r.x, r.height - r.y, 2 * radius, 2 * radius), fillColor, lineColor, filled != 0);
    }
    // Stored data: a convex left side and a concave right side, each bulging by arc.
    static int drawOnlineStorage(Graphics2D g, Rectangle r, int arc, int fillColor, int lineColor, int lineStyle, int lineWeight) {
        int midY = (r.y + r.height) / 2;
        GeneralPath p = new GeneralPath();
        p.moveTo(r.x + arc, r.y);
        p.lineTo(r.width, r.y);
        p.quadTo(r.width - 2 * arc, midY, r.width, r.height);
        p.lineTo(r.x + arc, r.height);
        p.quadTo(r.x - arc, midY, r.x + arc, r.y);
        p.closePath();
        return paintOutline(g, p, fillColor, lineColor, true);
    }

    // Punched tape: top and bottom edges are one wave each, of height amplitude.
    static int drawPunchedTape(Graphics2D g, Rectangle r, int amplitude, int fillColor, int lineColor, int lineStyle, int lineWeight) {
        int w = r.width - r.x;
        int a = Math.min(amplitude, (r.height - r.y) / 4);
        GeneralPath p = new GeneralPath();
        p.moveTo(r.x, r.y + a);
        p.quadTo(r.x + w / 4, r.y - a, r.x + w / 2, r.y + a);
        p.quadTo(r.x + 3 * w / 4, r.y + 3 * a, r.width, r.y + a);
        p.lineTo(r.width, r.height - a);
        p.quadTo(r.x + 3 * w / 4, r.height - 3 * a, r.x + w / 2, r.height - a);
        p.quadTo(r.x + w / 4, r.height + a, r.x, r.height - a);
        p.closePath();
        return paintOutline(g, p, fillColor, lineColor, true);
    }
    // Sequential-access storage: a circle with a tail along the bottom to the right edge.
    static int drawMagneticTape(Graphics2D g, Rectangle r, int tailInset, int tailLength, int fillColor, int lineColor, int lineStyle, int lineWeight) {
        int d = Math.min(r.width - r.x, r.height - r.y);
        Ellipse2D circle = new Ellipse2D.Float(r.x, r.y, d, d);
        paintOutline(g, circle, fillColor, lineColor, true);
        int cx = r.x + d / 2;
        g.setColor(bgr(lineColor));
        g.drawLine(cx, r.y + d - 1, Math.max(r.width - tailInset, cx + tailLength), r.y + d - 1);
        return 0;
    }

    // Scrolls: a body with a roll of size roll at two opposite corners; vertical rolls sit top
    // left and bottom right, horizontal rolls top right and bottom left.
    private static int drawScroll(Graphics2D g, Rectangle r, int roll, int fillColor, int lineColor, int fillType, boolean vertical) {
        int half = roll / 2;
        boolean filled = fillType != 0;
        paintOutline(g, new Rectangle(r.x + half, r.y + half, r.width - r.x - roll, r.height - r.y - roll), fillColor, lineColor, filled);
        if (vertical) {
            paintOutline(g, new Ellipse2D.Float(r.x, r.y, roll, roll), fillColor, lineColor, filled);
            paintOutline(g, new Ellipse2D.Float(r.width - roll, r.height - roll, roll, roll), fillColor, lineColor, filled);
        } else {
            paintOutline(g, new Ellipse2D.Float(r.width - roll, r.y, roll, roll), fillColor, lineColor, filled);
            paintOutline(g, new Ellipse2D.Float(r.x, r.height - roll, roll, roll), fillColor, lineColor, filled);
        }
        return 0;
    }

    static int drawVerticalScroll(Graphics2D g, Rectangle r, int roll, int fillColor, int lineColor, int lineStyle, int lineWeight, int fillType) {
        return drawScroll(g, r, roll, fillColor, lineColor, fillType, true);
    }

    static int drawHorizontalScroll(Graphics2D g, Rectangle r, int roll, int fillColor, int lineColor, int lineStyle, int lineWeight, int fillType) {
        return drawScroll(g, r, roll, fillColor, lineColor, fillType, false);
    }

    // Arrow mode 3 puts heads on both ends and 2 on the end only; 1 (a start head only or none)
    // draws no head.
    private static void connectorHeads(Graphics2D g, int[] xs, int[] ys, int lineColor, int arrowMode) {
        int n = xs.length;
        if (3 == arrowMode)
            drawArrowHead(g, new Rectangle(xs[0], ys[0], xs[1], ys[1]), 1, lineColor);
        if (2 == arrowMode || 3 == arrowMode)
            drawArrowHead(g, new Rectangle(xs[n - 2], ys[n - 2], xs[n - 1], ys[n - 1]), 2, lineColor);
    }

    // Curved connector: a cubic curve from the start to the end corner through the bend line.
    static int drawCurvedConnector(Graphics2D g, Rectangle r, int bend, int curveStart, int curveEnd, int lineColor, int lineStyle, int lineWeight, int arrowMode) {
        GeneralPath p = new GeneralPath();
        p.moveTo(r.x, r.y);
        if (Math.abs(r.width - r.x) >= Math.abs(r.height - r.y))
            p.curveTo(r.x + bend, r.y, r.x + bend, r.height, r.width, r.height);
        else
            p.curveTo(r.x, r.y + bend, r.width, r.y + bend, r.width, r.height);
        g.setColor(bgr(lineColor));
        g.draw(p);
        connectorHeads(g, new int[] {r.x, r.x + 1, r.width - 1, r.width}, new int[] {r.y, r.y, r.height, r.height}, lineColor, arrowMode);
        return 0;
    }
}
// end ShapeRenderer class
   // class ShapeRenderer
