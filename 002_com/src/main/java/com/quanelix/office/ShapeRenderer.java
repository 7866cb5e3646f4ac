package com.quanelix.office;

import com.quanelix.rastermaster.SnbdUtil;
import java.awt.Rectangle;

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
        props.foreColor = -1;
        props.backColor = 16777215;
        props.scaleX = 1.0;
        props.tintColor = 16777215;
        props.scaleY = 1.0;
        props.patternKind = -1;
        props.patternIndex = -1;
        props.patternBytes = null;
        props.textureIndex = -1;
        props.tileMode = -1;
        props.tileAlign = -1;
        props.alphaLevel = 0.0;
        props.blendMode = 0;
        props.offsetX = -1.0;
        props.offsetY = -1.0;
        props.rotationIndex = -1;
        props.flipIndex = -1;
        props.wrapMode = -1;
        props.gradientKind = -1;
        props.gradientSpread = -1;
        props.sizeX = -1.0;
        props.sizeY = -1.0;
        props.stopCount = -1;
        props.pairCount = -1;
        props.pairs = null;
        props.paddingLeft = -1;
        props.paddingTop = -1;
        props.paddingRight = -1;
        props.paddingBottom = -1;
        props.insetFlags = 4194307;
        props.shadowX = -1;
        props.shadowY = -1;
        props.glowSize = -1;
        props.softEdge = -1;
        props.reflectionLevel = 28;
        props.mirrorFlags = 0;
        for (int ii = 0; ii < countRecords; ii++) {
            switch (records[ii].type()) {
                case 384: {
                    props.foreColor = records[ii].low;
                    break;
                }
                case 385: {
                    props.backColor = records[ii].low;
                    break;
                }
                case 386: {
                    props.scaleX = ((records[ii].low >> 16) & 0xffff) + (records[ii].low & 0xffff) / 65536.0;
                    break;
                }
                case 387: {
                    props.tintColor = records[ii].low;
                    break;
                }
                case 388: {
                    props.scaleY = ((records[ii].low >> 16) & 0xffff) + (records[ii].low & 0xffff) / 65536.0;
                    break;
                }
                case 389: {
                    props.patternKind = records[ii].low;
                    break;
                }
                case 390: {
                    if ((records[ii].lowValue() == 1) && ((records[ii].highValue() == 0))) {
                        props.patternIndex = records[ii].low;
                    }
                    break;
                }
                case 391: {
                    if ((records[ii].lowValue() == 1) && ((records[ii].highValue() == 0))) {
                        bytePatt[0] = (byte)(records[ii].low);
                        props.patternBytes = bytePatt;
                    }
                    break;
                }
                case 392: {
                    if ((records[ii].lowValue() == 1) && ((records[ii].highValue() == 0))) {
                        props.textureIndex = records[ii].low;
                    }
                    break;
                }
                case 393: {
                    props.tileMode = records[ii].low;
                    break;
                }
                case 394: {
                    props.tileAlign = records[ii].low;
                    break;
                }
                case 395: {
                    props.alphaLevel = (short)((records[ii].low >> 16) & 0xffff) + (records[ii].low & 0xffff) / 32768.0;
                    break;
                }
                case 396: {
                    props.blendMode = records[ii].low;
                    break;
                }
                case 397: {
                    props.offsetX = (records[ii].low >> 16) & (0xffff + (records[ii].low & 0xffff) / 32768);
                    break;
                }
                case 398: {
                    props.offsetY = (records[ii].low >> 16) & (0xffff + (records[ii].low & 0xffff) / 32768);
                    break;
                }
                case 399: {
                    props.sizeX = (records[ii].low >> 16) & (0xffff + (records[ii].low & 0xffff) / 32768);
                    break;
                }
                case 400: {
                    props.sizeY = (records[ii].low >> 16) & (0xffff + (records[ii].low & 0xffff) / 32768);
                    break;
                }
                case 401: {
                    props.rotationIndex = records[ii].low;
                    break;
                }
                case 402: {
                    props.flipIndex = records[ii].low;
                    break;
                }
                case 403: {
                    props.wrapMode = records[ii].low;
                    break;
                }
                case 404: {
                    props.gradientKind = records[ii].low;
                    break;
                }
                case 405: {
                    props.gradientSpread = records[ii].low;
                    break;
                }
                case 406: {
                    props.stopCount = records[ii].low;
                    break;
                }
                case 407: {
                    if ((records[ii].low > 0) && (records[ii].data != null)) {
                        final int pairCount = Math.min(records[ii].low / 8, Math.max(0, (records[ii].data.length - 3) / 4));
                        props.pairCount = pairCount;
                        final int[] pairs = new int[pairCount * 2];
                        for (int jj = 0; jj < pairCount; jj++) {
                            pairs[jj * 2] = records[ii].data[jj * 4 + 3] + (records[ii].data[jj * 4 + 4] << 16);
                            pairs[jj * 2 + 1] = records[ii].data[jj * 4 + 5] + (records[ii].data[jj * 4 + 6] << 16);
                        }
                        props.pairs = pairs;
                        break;
                    }
                    break;
                }
                case 408: {
                    props.paddingLeft = records[ii].low;
                    break;
                }
                case 409: {
                    props.paddingTop = records[ii].low;
                    break;
                }
                case 410: {
                    props.paddingRight = records[ii].low;
                    break;
                }
                case 411: {
                    props.paddingBottom = records[ii].low;
                    break;
                }
                case 412: {
                    props.insetFlags = records[ii].low;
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
                    props.reflectionLevel = records[ii].low;
                    break;
                }
                case 959: {
                    props.mirrorFlags = (byte)(records[ii].low & 0x2);
                    break;
                }
            }
        }
        return 0;
    }

    // Copy line style records into structure.
    public static int readParaProps(final int recordCount, final PackedWord records[], final LineStyle props) {
        final byte[] byteCustomLineStyle = new byte[8];
        props.dashStyle = 0;
        props.miterLimit = -1;
        props.capStyle = -1;
        props.joinStyle = -1;
        props.beginArrow = -1;
        props.colorIndex = -1;
        props.patternBytes = null;
        props.patternIndex = -1;
        props.widthMode = -1;
        props.compound = -1;
        props.alignment = -1;
        props.width = 9525;
        props.opacity = -1.0;
        props.startArrowType = -1;
        props.startArrowSize = -1;
        props.endArrowType = 0;
        props.endArrowSize = -1;
        props.shadowFlag = -1;
        props.shadowColor = -1;
        props.shadowOffset = -1;
        props.shadowAlpha = -1;
        props.dashCount = -1;
        props.dashLength = -1;
        props.gapLength = -1;
        props.bevelSize = -1;
        props.hintFlags = -1;
        props.styleFlags = -1;
        props.styleIndex = -1;
        props.lineFlags = 46;
        for (int ii = 0; ii < recordCount; ii++) {
            switch (records[ii].type()) {
                case 448: {
                    props.dashStyle = records[ii].low;
                    break;
                }
                case 449: {
                    props.miterLimit = (short)((records[ii].low >> 16) & 0xffff) + (records[ii].low & 0xffff) / 32768.0;
                    break;
                }
                case 450: {
                    props.capStyle = records[ii].low;
                    break;
                }
                case 451: {
                    props.joinStyle = records[ii].low;
                    break;
                }
                case 452: {
                    props.beginArrow = records[ii].low;
                    break;
                }
                case 453: {
                    if ((records[ii].lowValue() == 1) && ((records[ii].highValue() == 0))) {
                        props.colorIndex = records[ii].low;
                    }
                    break;
                }
                case 454: {
                    if ((records[ii].lowValue() == 1) && ((records[ii].highValue() == 0))) {
                        byteCustomLineStyle[0] = (byte)(records[ii].low);
                        props.patternBytes = byteCustomLineStyle;
                    }
                    break;
                }
                case 455: {
                    if ((records[ii].lowValue() == 1) && ((records[ii].highValue() == 0))) {
                        props.patternIndex = records[ii].low;
                    }
                    break;
                }
                case 456: {
                    props.widthMode = records[ii].low;
                    break;
                }
                case 457: {
                    props.compound = records[ii].low;
                    break;
                }
                case 458: {
                    props.alignment = records[ii].low;
                    break;
                }
                case 459: {
                    props.width = records[ii].low;
                    break;
                }
                case 460: {
                    props.opacity = (short)((records[ii].low >> 16) & 0xffff) + (records[ii].low & 0xffff) / 32768.0;
                    break;
                }
                case 461: {
                    props.startArrowType = records[ii].low;
                    break;
                }
                case 462: {
                    props.startArrowSize = records[ii].low;
                    break;
                }
                case 463: {
                    props.endArrowType = records[ii].low;
                    break;
                }
                case 464: {
                    props.endArrowSize = records[ii].low;
                    break;
                }
                case 465: {
                    props.shadowFlag = records[ii].low;
                    break;
                }
                case 466: {
                    props.shadowColor = records[ii].low;
                    break;
                }
                case 467: {
                    props.shadowOffset = records[ii].low;
                    break;
                }
                case 468: {
                    props.shadowAlpha = records[ii].low;
                    break;
                }
                case 469: {
                    props.dashCount = records[ii].low;
                    break;
                }
                case 470: {
                    props.dashLength = records[ii].low;
                    break;
                }
                case 471: {
                    props.gapLength = records[ii].low;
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
                    props.lineFlags = records[ii].low;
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
        props.angle = 0.0;
        for (int ii = 0; ii < countRecords; ii++) {
            if (records[ii].type() == 4) {
                props.angle = (short)((records[ii].low >> 16) & 0xffff) + (records[ii].low & 0xffff) / 32768.0;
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
                    seq.startA = (int)pointCount / 2;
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
        props.cornerStyle = -1;
        props.cornerSize = -1;
        props.joinStyle = -1;
        props.dashStyle = -1;
        props.dashCount = -1;
        props.dashLength = -1;
        props.gapLength = -1;
        props.capStyle = -1;
        props.endStyle = -1;
        props.startStyle = -1;
        props.startSize = -1;
        props.endSize = -1;
        props.shadowFlag = -1;
        props.shadowColor = -1;
        props.shadowOffset = -1;
        props.shadowAlpha = -1;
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
                    props.cornerStyle = records[ii].low;
                    break;
                }
                case 328: {
                    props.cornerSize = records[ii].low;
                    break;
                }
                case 329: {
                    props.joinStyle = records[ii].low;
                    break;
                }
                case 330: {
                    props.dashStyle = records[ii].low;
                    break;
                }
                case 331: {
                    props.dashCount = records[ii].low;
                    break;
                }
                case 332: {
                    props.dashLength = records[ii].low;
                    break;
                }
                case 333: {
                    props.gapLength = records[ii].low;
                    break;
                }
                case 334: {
                    props.capStyle = records[ii].low;
                    break;
                }
                case 335: {
                    props.endStyle = records[ii].low;
                    break;
                }
                case 336: {
                    props.startStyle = records[ii].low;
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
                    props.shadowAlpha = records[ii].low;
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
        props.nameChars = null;
        props.labelBytes = null;
        props.mode = -1;
        props.scaleX = -1.0;
        props.scaleY = -1.0;
        props.data = null;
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
                        props.nameChars = SnbdUtil.shortToChar(records[ii].data);
                        props.nameLength = records[ii].low;
                        break;
                    }
                    break;
                }
                case 193: {
                    if (null != records[ii].data && records[ii].low > 0) {
                        props.labelBytes = SnbdUtil.shortToByte(records[ii].data);
                        props.labelLength = records[ii].low;
                        break;
                    }
                    break;
                }
                case 194: {
                    props.mode = records[ii].low;
                    break;
                }
                case 195: {
                    props.scaleX = (records[ii].low >> 16) + (records[ii].low & 0xffff) / 65536.0F;
                    break;
                }
                case 196: {
                    props.scaleY = (records[ii].low >> 16) + (records[ii].low & 0xffff) / 65536.0F;
                    break;
                }
                case 197: {
                    if (null != records[ii].data && records[ii].low > 0) {
                        props.data = new byte[records[ii].low];
                        props.data = SnbdUtil.shortToByte(records[ii].data);
                        props.dataLength = records[ii].low;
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
}
