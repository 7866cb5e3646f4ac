package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.FormatFilter;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.office;
import java.awt.Point;

public final class excel extends FormatFilter implements DocumentInputInterface
{
    // Advances the read position by num1 bytes, refilling the buffer from the stream when needed
    // and stepping over the header of a following continuation record (types 60, 2150, 235).
    private static int office_nextRecord(RTFVarBiff8 var, int num1, int x1[]) {
        int ret = 0;
        if (var.intE + num1 >= var.intL) {
            var.intF = var.intF + var.intE;
            final int extra = var.intL - var.intE;
            for (int i = 0; i < extra; ++i) {
                var.arrA[i] = var.arrA[var.intE + i];
            }
            ret = office.office_read(var.filIn, var.arrEm, var.intF + extra, var.intL - extra, var.arrAl, var.arrA, extra);
            x1[0] -= var.intE;
            var.intE = num1;
            return ret;
        }
        else if (var.intE + num1 > x1[0]) {
            final int x2 = x1[0] - var.intE;
            final int num2 = num1 - x2;
            ret = office_nextRecord(var, x2, x1);
            if (0 > ret) {
                return ret;
            }
            ret = office_nextRecord(var, num2, x1);
            return ret;
        }
        else if (var.intE + num1 == x1[0]) {
            var.intE = x1[0];
            if (var.intE + 2 >= var.intL) {
                var.intF = var.intF + var.intE;
                final int extra = var.intL - var.intE;
                for (int i = 0; i < extra; ++i) {
                    var.arrA[i] = var.arrA[var.intE + i];
                }
                ret = office.office_read(var.filIn, var.arrEm, var.intF + extra, var.intL - extra, var.arrAl, var.arrA, extra);
                x1[0] -= var.intE;
                var.intE = x1[0];
            }
            final short num3 = (short)(oasis_loadUnsignedI16LittleEndian(var.arrA, var.intE) & 0xFFFF);
            if (60 == num3 || 2150 == num3 || 235 == num3) {
                var.intE += 2;
                x1[0] = (short)(oasis_loadUnsignedI16LittleEndian(var.arrA, var.intE) & 0x7FFF);
                var.intE += 2;
                if (2150 == num3) {
                    if (x1[0] < 14) {
                        return -1;
                    }
                    var.intE += 14;
                    x1[0] -= 14;
                }
                if (var.intE + x1[0] >= var.intL) {
                    var.intF = var.intF + var.intE;
                    final int extra = var.intL - var.intE;
                    for (int i = 0; i < extra; ++i) {
                        var.arrA[i] = var.arrA[var.intE + i];
                    }
                    ret = office.office_read(var.filIn, var.arrEm, var.intF + extra, var.intL - extra, var.arrAl, var.arrA, extra);
                    var.intE = 0;
                }
                else {
                    x1[0] += var.intE;
                }
            }
        }
        else {
            var.intE += num1;
        }
        return ret;
    }

    // Like office_nextRecord, but also tracks the string option flags (n4) across continuation records.
    private static int office_nextRecordGNumb(RTFVarBiff8 e1, int n3, int[] m1, int n4) {
        if (e1.intE + n3 >= e1.intL) {
            e1.intF = e1.intF + e1.intE;
            final int num1 = e1.intL - e1.intE;
            for (int i = 0; i < num1; ++i) {
                e1.arrA[i] = e1.arrA[e1.intE + i];
            }
            final int ret = office.office_read(e1.filIn, e1.arrEm, e1.intF + num1, e1.intL - num1, e1.arrAl, e1.arrA, num1);
            if (0 > ret) {
                return ret;
            }
            m1[0] -= e1.intE;
            e1.intE = n3;
        }
        else if (e1.intE + n3 == m1[0]) {
            e1.intE = m1[0];
            if (e1.intE + 2 >= e1.intL) {
                e1.intF = e1.intF + e1.intE;
                final int num2 = e1.intL - e1.intE;
                for (int i = 0; i < num2; ++i) {
                    e1.arrA[i] = e1.arrA[e1.intE + i];
                }
                final int ret = office.office_read(e1.filIn, e1.arrEm, e1.intF + num2, e1.intL - num2, e1.arrAl, e1.arrA, num2);
                if (0 > ret) {
                    return ret;
                }
                m1[0] -= e1.intE;
                e1.intE = m1[0];
            }
            final short num3 = (short)(oasis_loadUnsignedI16LittleEndian(e1.arrA, e1.intE) & 0xFFFF);
            if (60 == num3 || 2150 == num3 || 235 == num3) {
                e1.intE += 2;
                m1[0] = (short)(oasis_loadUnsignedI16LittleEndian(e1.arrA, e1.intE) & 0x7FFF);
                e1.intE += 2;
                if (60 == num3 && (0 == e1.arrA[e1.intE] || 1 == e1.arrA[e1.intE])) {
                    if ((e1.arrA[e1.intE] & 0x1) == 0x1) {
                        final byte num4 = e1.arrA[e1.intE];
                        if (0 == (n4 & 0x1) && 0 != (n4 & 0x4)) {
                            e1.intE++;
                            m1[0]--;
                        }
                        n4 = num4;
                    }
                    else {
                        n4 &= 0xFE;
                    }
                    if (0 != e1.arrA[e1.intE + 1]) {
                        e1.intE++;
                        m1[0]--;
                    }
                }
                if (2150 == num3) {
                    if (m1[0] < 14) {
                        return -1;
                    }
                    e1.intE += 14;
                    m1[0] -= 14;
                }
                if (e1.intE + m1[0] >= e1.intL) {
                    e1.intF = e1.intF + e1.intE;
                    final int num5 = e1.intL - e1.intE;
                    for (int i = 0; i < num5; ++i) {
                        e1.arrA[i] = e1.arrA[e1.intE + i];
                    }
                    final int ret = office.office_read(e1.filIn, e1.arrEm, e1.intF + num5, e1.intL - num5, e1.arrAl, e1.arrA, num5);
                    if (0 > ret) {
                        return ret;
                    }
                    e1.intE = 0;
                }
                else {
                    m1[0] += e1.intE;
                }
            }
        }
        else {
            e1.intE += n3;
        }
        return n4;
    }

    private static void oasis_freeMainBuf(RenderState3 n) {
        if (null != n.arrEx) {
            n.arrEx = null;
        }
    }

    private static void detail(RTFVarBiff8 l) {
        l.arrM = null;
    }

    private static void oasis_freeGetrow1(L2Pack n) {
        final int intA = n.intA;
        if (null != n.arrO) {
            for (int i = 0; i < intA; ++i) {
                n.arrO[i].intC = null;
                n.arrO[i].intB = 0;
                n.arrO[i].wh = null;
            }
        }
    }

    private static void oascii_freeXlStruct(RTFVarBiff8 e) {
        e.arrAl = null;
        e.arrA = null;
        e.arrAn = null;
        e.arrWork = null;
        oasis_freeGetrow1(e.extInfo);
        oasis_freeMainBuf(e.mainInfo);
        if (null != e.fontsInfo) {
            for (int i = 0; i < 512; ++i) {
                e.fontsInfo[i].intK = null;
            }
            e.fontsInfo = null;
        }
        if (null != e.imagesInfo) {
            for (int i = 0; i < 2048; ++i) {
                e.imagesInfo[i].intE = null;
            }
            e.imagesInfo = null;
        }
        e.textInfo = null;
        e.shapesInfo = null;
        if (null != e.linesInfo) {
            for (int i = 0; i < 3072; ++i) {
                e.linesInfo[i].arrA = null;
            }
            e.linesInfo = null;
        }
        if (null != e.blockInfo) {
            for (int i = 0; i < 1024; ++i) {
                e.blockInfo[i].arrA = null;
            }
            e.blockInfo = null;
        }
        e.boundsInfo = null;
        for (int i = 0; i < 96; ++i) {
            e.rowsInfo[i].arrA = null;
        }
        detail(e);
        e.namesInfo = null;
        e.status = 0;
        e.currentIds = null;
        e.prevIds = null;
        e.twoBytes = null;
        e.tableInfo = null;
        e.arrB = null;
    }

    private static int getByteValue(RTFVarBiff8 n) {
        int err = 0;
        int ret = 0;
        n.intL = 1048576;
        n.arrA = new byte[n.intL];
        if (null == n.arrA) {
            return -1;
        }
        SnbdUtil.Fmemset(n.arrA, 0, n.intL);
        n.arrAn = new byte[1024];
        if (null == n.arrAn) {
            return -1;
        }
        SnbdUtil.Fmemset(n.arrAn, 0, 1024);
        n.arrWork = new byte[524288];
        if (null == n.arrWork) {
            return -1;
        }
        SnbdUtil.Fmemset(n.arrWork, 0, 524288);
        n.arrAl = null;
        n.arrM = null;
        n.extInfo = new L2Pack();
        n.extInfo.intA = 0;
        n.extInfo.intB = 0;
        n.extInfo.arrO = null;
        n.fontsInfo = new CellFormat[512];
        if (null == n.fontsInfo) {
            return -1;
        }
        for (int i = 0; i < 512; ++i) {
            n.fontsInfo[i] = new CellFormat();
        }
        n.imagesInfo = new Chunk2[2048];
        if (null == n.imagesInfo) {
            return -1;
        }
        for (int i = 0; i < 2048; ++i) {
            n.imagesInfo[i] = new Chunk2();
            n.imagesInfo[i].id = 0;
            n.imagesInfo[i].wh = 0;
        }
        n.textInfo = new Cell[4096];
        if (null == n.textInfo) {
            return -1;
        }
        for (int i = 0; i < 4096; ++i) {
            n.textInfo[i] = new Cell();
            n.textInfo[i].arrA = new byte[16];
            n.textInfo[i].top = 0;
            n.textInfo[i].left = 0;
        }
        n.shapesInfo = new Mark[3072];
        if (null == n.shapesInfo) {
            return -1;
        }
        for (int i = 0; i < 3072; ++i) {
            n.shapesInfo[i] = new Mark();
            n.shapesInfo[i].wh = 0;
            n.shapesInfo[i].offset = 0;
            n.shapesInfo[i].count = 0;
        }
        n.linesInfo = new Data[3072];
        if (null == n.linesInfo) {
            return -1;
        }
        for (int i = 0; i < 3072; ++i) {
            n.linesInfo[i] = new Data();
            n.linesInfo[i].id = 0;
            n.linesInfo[i].intD = 0;
        }
        n.unitI = 0;
        n.blockInfo = new ImageBlock[1024];
        if (null == n.blockInfo) {
            return -1;
        }
        for (int i = 0; i < 1024; ++i) {
            n.blockInfo[i] = new ImageBlock();
            n.blockInfo[i].id = 0;
            n.blockInfo[i].top = 0;
            n.blockInfo[i].left = 0;
        }
        n.boundsInfo = new Bounds[256];
        if (null == n.boundsInfo) {
            return -1;
        }
        for (int i = 0; i < 256; ++i) {
            n.boundsInfo[i] = new Bounds();
            n.boundsInfo[i].capacity = 256;
            n.boundsInfo[i].pl = 0;
            n.boundsInfo[i].pt = 0;
            n.boundsInfo[i].pr = 0;
            n.boundsInfo[i].pb = 0;
            n.boundsInfo[i].pc = 0;
        }
        n.rowsInfo = new Block3[96];
        n.arrIc = null;
        for (int i = 0; i < 96; ++i) {
            n.rowsInfo[i] = new Block3();
            n.rowsInfo[i].intA = 0;
            n.rowsInfo[i].arrA = null;
            n.layoutInfo = new DefaultPalette();
        }
        n.sizeInfo = new SizeInfo();
        n.mainInfo = new RenderState3();
        n.mainInfo.origin = new Point();
        n.mainInfo.pageA = new Stub();
        n.mainInfo.pageB = new Stub();
        n.mainInfo.word = new Point();
        n.mainInfo.pb = new Point();
        n.mainInfo.boxInfo = new Box4();
        n.mainInfo.widths = new int[4];
        n.mainInfo.ptcType = 0;
        n.mainInfo.page = 0;
        n.mainInfo.quad = 0;
        n.mainInfo.block = 0;
        n.mainInfo.kernFont = null;
        n.mainInfo.pc = new Point();
        n.mainInfo.kernAdvance = (int)(n.mainInfo.endChar * 0.16666667);
        n.currentIds = null;
        n.prevIds = null;
        n.twoBytes = null;
        n.wc = 0;
        n.tableInfo = null;
        n.arrB = new byte[256];
        n.onIneDeBug = false;
        return ret;
    }
}
