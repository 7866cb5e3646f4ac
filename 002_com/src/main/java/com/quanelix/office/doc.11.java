package com.quanelix.office;
import Snow.DocumentInputInterface;
import Snow.SnbdFileio;
import Snow.Snowbnd;
import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.docext;
import com.quanelix.rastermaster.office;
import com.quanelix.rastermaster.pdfflate;
import com.quanelix.rastermaster.wmf;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class doc extends SnowDoc 
    implements DocumentInputInterface
{
    static int renderImageRecords(PageContext context, RenderState state, int nStart, int nLimit, Rectangle lineRect, Rectangle box, Position pos)
    {
        int[] uResult = new int[1];
        int[] uKind = new int[1];
        Position savedPadding = new Position();
        Box margins = new Box();
        DecodeState ds = new DecodeState();
        new LinePosition();
        CharMap map = context.document;
        Rectangle recordRect = new Rectangle();
        int uAnchor = 0;
        int uConsumed = 0;
        int uIndex = nStart;
        int uStatus = 0;
        int[] pnInflated = new int[1];
        PptSlideRef oslide = new PptSlideRef();
        Position savedPos = new Position();
        new Rectangle();
        int uFirstForeign = 0;
        recordRect.y = 0;
        recordRect.x = 0;
        recordRect.height = 0;
        recordRect.width = 0;
        int uGroup = map.styles[nStart].attrs.parentId;

        while (uConsumed < nLimit)
        {
            if (true == context.document.styles[uIndex].isContainer)
            {
                byte[] pBuffer = new byte[context.document.styles[uIndex].size];
                office.office_read(context.file, context.pair[context.objectCount], map.styles[uIndex].fileOffset, context.document.styles[uIndex].size, context.buffer, pBuffer, 0);
                uResult[0] = 0;
                savedPos.x = pos.x;
                savedPos.y = pos.y;
                Rectangle savedBox = (Rectangle) box.clone();

                if (map.styles[uIndex].attrs.parentId != uGroup && map.styles[uIndex].id != uGroup)
                {
                    return uIndex;
                }

                uStatus = renderRecord(context, state, state.gfxAlt, lineRect, box, pos, recordRect, state.resolution, pBuffer, context.document.styles[uIndex].size, uResult, uKind, null);
                if (0 > uStatus)
                {
                    state.context.IMGLOW_add_warning(0);
                }

                uConsumed += context.document.styles[uIndex].size + 8;
                int uFirst = uIndex + 1;

                // render the children of this container
                uIndex = renderImageRecords(context, state, uIndex + 1, context.document.styles[uIndex].totalSize - context.document.styles[uIndex].size - 8, recordRect, box, pos);

                if (map.styles[uFirst - 1].id != map.styles[uIndex].attrs.parentId)
                {
                    pos.x = savedPos.x;
                    pos.y = savedPos.y;
                    box = (Rectangle) savedBox.clone();
                }
                else
                {
                    uGroup = map.styles[uFirst - 1].id;
                }

                for (int k = uFirst; k < uIndex; k++)
                {
                    uConsumed += map.styles[k].size + 8;
                    if (map.styles[k].isContainer)
                    {
                        uConsumed += 8;
                    }
                }
                continue;
            }

            byte[] pBuffer = new byte[context.document.styles[uIndex].size];
            office.office_read(context.file, context.pair[context.objectCount], map.styles[uIndex].fileOffset, context.document.styles[uIndex].size, context.buffer, pBuffer, 0);
            uResult[0] = 0;

            if (map.styles[uIndex].attrs.parentId == uGroup)
            {
                // find the record that owns this group
                uAnchor = uIndex;
                while (uAnchor > 0)
                {
                    uAnchor--;
                    if (map.styles[uAnchor].id == uGroup)
                    {
                        break;
                    }
                }
                if (uAnchor < 0)
                {
                    uAnchor = 0;
                }
                uStatus = renderRecord(context, state, state.gfxAlt, lineRect, box, pos, recordRect, state.resolution, pBuffer, context.document.styles[uIndex].size, uResult, uKind, map.styles[uAnchor].attrs);
            }
            else if (uFirstForeign == 0)
            {
                uFirstForeign = uIndex;
            }
            if (0 > uStatus)
            {
                state.context.IMGLOW_add_warning(0);
            }

            if (0 < uResult[0] && (uResult[0] <= context.document.chunkCount && false == state.hasStroke || uResult[0] <= context.document.listCount && (true == state.hasStroke || true == state.hasShadow)))
            {
                uResult[0]--;

                RenderState render = new RenderState(state.resolution);
                state.copyInto(render);
                copyState(ds, state.paragraphState);

                int oldColumnCount = state.paragraphState.columnCount;
                state.paragraphState.columnCount = 0;
                Cell[] oldCells = state.paragraphState.cells;
                state.paragraphState.cells = null;
                int oldColumnIndex = state.paragraphState.columnIndex;
                state.paragraphState.columnIndex = 0;
                savedPadding.x = state.padding.x;
                savedPadding.y = state.padding.y;
                boolean oldStroke = state.hasStroke;
                boolean oldShadow = state.hasShadow;
                state.padding.x = 0.0;
                state.padding.y = 0.0;
                int oldFontSize = state.fontSize;
                margins.left = state.footerLayout.margins.left;
                margins.right = state.footerLayout.margins.right;
                margins.top = state.footerLayout.margins.top;
                margins.bottom = state.footerLayout.margins.bottom;

                state.footerLayout.margins.left = recordRect.x + map.styles[uIndex].attrs.leftInset;
                state.footerLayout.margins.right = state.footerLayout.size.width - recordRect.width + map.styles[uIndex].attrs.rightInset;
                state.footerLayout.margins.top = recordRect.y + map.styles[uIndex].attrs.topInset;

                if (0 != (map.styles[uAnchor].attrs.flags & 0x40))
                {
                    state.footerLayout.margins.left = context.document.styles[uAnchor].attrs.box.x + context.document.styles[uAnchor].attrs.box.width - recordRect.width + context.document.styles[uIndex].attrs.rightInset;
                    state.footerLayout.margins.right = state.footerLayout.size.width - context.document.styles[uAnchor].attrs.box.x - context.document.styles[uAnchor].attrs.box.width + recordRect.x;
                }

                state.hasFill = true;

                int oldLayoutMode = state.footerLayout.layoutMode;
                state.footerLayout.layoutMode = 1;

                if (map.styles[uIndex].attrs.mode == 2)
                {
                    state.footerLayout.margins.right -= 300;
                }

                copyState(ds, state.paragraphState);
                LinePosition oldShading = state.shading;
                int oldStyleId = state.styleId;
                state.styleId = -1;
                short oldAlign = state.verticalAlign;
                int oldIndent = state.indentD;
                state.indentD = 0;
                state.clipRect = (Rectangle) recordRect.clone();

                int nStartCp;
                int nEndCp;
                int nKind;
                if (true != state.hasStroke && true != state.hasShadow)
                {
                    nStartCp = toLogicalOffset(context, context.reader.sections + context.reader.sectionCount + context.reader.blocks + context.reader.rangesA + context.reader.rangeCountA + context.document.lists[uResult[0]].rangeStart);
                    nEndCp = toLogicalOffset(context, context.reader.sections + context.reader.sectionCount + context.reader.blocks + context.reader.rangesA + context.reader.rangeCountA + context.document.lists[uResult[0]].rangeEnd);
                    nKind = 0;
                }
                else
                {
                    nStartCp = toLogicalOffset(context, context.reader.sections + context.reader.sectionCount + context.reader.blocks + context.reader.rangesA + context.reader.rangeCountA + context.reader.rangesB + context.document.lists2[uResult[0]].spanStart);
                    nEndCp = toLogicalOffset(context, context.reader.sections + context.reader.sectionCount + context.reader.blocks + context.reader.rangesA + context.reader.rangeCountA + context.reader.rangesB + context.document.lists2[uResult[0]].spanEnd);
                    nKind = 1;
                }

                if (nEndCp > nStartCp)
                {
                    layoutRuns(context, nStartCp, nEndCp, nKind, 0, context.reader, context.document, state);
                }

                render.copyInto(state);
                copyState(state.paragraphState, ds);

                state.padding.x = 0.0;
                state.padding.y = savedPadding.y;
                state.paragraphState.columnCount = oldColumnCount;
                state.paragraphState.cells = oldCells;
                state.paragraphState.columnIndex = oldColumnIndex;
                state.hasStroke = oldStroke;
                state.hasShadow = oldShadow;
                state.fontSize = oldFontSize;
                state.footerLayout.margins.left = margins.left;
                state.footerLayout.margins.right = margins.right;

                if (!state.hasShadow)
                {
                    state.footerLayout.margins.top = margins.top;
                    state.footerLayout.margins.bottom = margins.bottom;
                }

                state.hasFill = false;

                copyState(state.paragraphState, ds);
                state.shading = oldShading;
                state.styleId = oldStyleId;
                state.verticalAlign = oldAlign;
                state.indentD = oldIndent;
                state.footerLayout.layoutMode = oldLayoutMode;
            }

            if (0 != uKind[0])
            {
                int nShape;
                for (nShape = 0; context.document.styles[nShape].id != uKind[0]; nShape++)
                {
                }

                int rotation = map.styles[nShape].attrs.rotation;
                int angle = map.styles[nShape].attrs.angle;
                int nBlip = context.document.styles[nShape].blipIndex;

                if (nBlip >= 0 && 0 < context.document.styles[nBlip].size)
                {
                    byte[] imgBuff = new byte[context.document.styles[nBlip].size];
                    if (null == imgBuff)
                    {
                        return -1;
                    }

                    office.office_read(context.file, context.extent, context.document.styles[nBlip].fileOffset + context.lineCount, context.document.styles[nBlip].size, context.buffer, imgBuff, 0);

                    // walk the records until the picture record is found
                    int found = 0;
                    int nOffset = 0;
                    while (0 == found && nOffset + 8 <= context.document.styles[nBlip].size)
                    {
                        short recVer = (short) (byte2Short(imgBuff, nOffset, false) & 0x0f);
                        short recInstance = (short) ((byte2Short(imgBuff, nOffset, false) >> 4) & 0xfff);
                        nOffset += 2;
                        int recType = byte2Short(imgBuff, nOffset, false) & 0xffff;

                        if (0xF018 <= recType && recType <= 0xF117)
                        {
                            found = 1;
                            nOffset += 6;

                            switch (context.document.styles[nBlip].kind)
                            {
                            case 2:
                            case 3:
                            case 4:
                                nOffset += 16;
                                if (0x0217 == recInstance || 0x03D5 == recInstance || 0x0543 == recInstance)
                                {
                                    nOffset += 16;
                                }
                                if (nOffset + 34 > context.document.styles[nBlip].size)
                                {
                                    found = 0;
                                    nOffset = context.document.styles[nBlip].size;
                                    break;
                                }
                                oslide.parse(imgBuff, nOffset);
                                nOffset += 34;
                                break;

                            default:
                                nOffset += 17;
                                if (0x06E1 == recInstance)
                                {
                                    nOffset += 16;
                                }
                                break;
                            }
                        }
                        else if (0 >= recType)
                        {
                            nOffset = context.document.styles[nBlip].size;
                        }
                        else
                        {
                            nOffset += 2;
                            int recLen = byte2Int(imgBuff, nOffset);
                            if (recLen < 0 || recLen > context.document.styles[nBlip].size - nOffset - 4)
                            {
                                nOffset = context.document.styles[nBlip].size;
                            }
                            else
                            {
                                nOffset += 4 + recLen;
                            }
                        }
                    }

                    if (found != 0 && nOffset <= context.document.styles[nBlip].size)
                    {
                        if (!state.inHeader)
                        {
                            if (state.underlineFlag)
                            {
                                Snowbnd snbd = new Snowbnd(state.context);

                                if (2 == context.document.styles[nBlip].kind || 3 == context.document.styles[nBlip].kind)
                                {
                                    System.arraycopy(imgBuff, nOffset, imgBuff, 0, imgBuff.length - nOffset);
                                    pnInflated[0] = oslide.length;

                                    byte[] inflated;
                                    // 254 marks data that is not deflated
                                    if (254 == (oslide.flagA & 0xff))
                                    {
                                        inflated = imgBuff;
                                    }
                                    else
                                    {
                                        inflated = pdfflate.pdf_decomp_flate_stream(imgBuff, pnInflated);
                                    }

                                    if (null == inflated || pnInflated[0] < 0 || pnInflated[0] > inflated.length)
                                    {
                                        return -1;
                                    }

                                    // 22-byte header in front of the metafile data
                                    byte[] pTmp2 = new byte[pnInflated[0] + 22];
                                    if (null == pTmp2)
                                    {
                                        return -1;
                                    }

                                    if (2 == context.document.styles[nBlip].kind)
                                    {
                                        pTmp2[0] = (byte) ' ';
                                        pTmp2[1] = (byte) 'E';
                                        pTmp2[2] = (byte) 'M';
                                        pTmp2[3] = (byte) 'F';
                                    }
                                    else
                                    {
                                        pTmp2[0] = (byte) 0xd7;
                                        pTmp2[1] = (byte) 0xcd;
                                        pTmp2[2] = (byte) 0xc6;
                                        pTmp2[3] = (byte) 0x9a;
                                    }
                                    pTmp2[4] = 0;
                                    pTmp2[5] = 0;
                                    pTmp2[6] = (byte) (oslide.bounds.x & 0xff);
                                    pTmp2[7] = (byte) ((oslide.bounds.x >> 8) & 0xff);
                                    pTmp2[8] = (byte) (oslide.bounds.y & 0xff);
                                    pTmp2[9] = (byte) ((oslide.bounds.y >> 8) & 0xff);
                                    pTmp2[10] = (byte) (oslide.bounds.width & 0xff);
                                    pTmp2[11] = (byte) ((oslide.bounds.width >> 8) & 0xff);
                                    pTmp2[12] = (byte) (oslide.bounds.height & 0xff);
                                    pTmp2[13] = (byte) ((oslide.bounds.height >> 8) & 0xff);
                                    pTmp2[14] = (byte) (oslide.offset.x & 0xff);
                                    pTmp2[15] = (byte) ((oslide.offset.x >> 8) & 0xff);

                                    for (int k = 16; k < 22; k++)
                                    {
                                        pTmp2[k] = 0x00;
                                    }

                                    System.arraycopy(inflated, 0, pTmp2, 22, pnInflated[0]);

                                    wmf.IMG_display_wmf(pTmp2, state.gfxAlt, recordRect.x, recordRect.y, recordRect.width - recordRect.x, recordRect.height - recordRect.y, 0, 0, 0, 0, 0);

                                    state.dibIndex = -1;
                                }
                                else
                                {
                                    byte[] pBuf = new byte[context.document.styles[nBlip].size - nOffset];
                                    if (null == pBuf)
                                    {
                                        return -1;
                                    }

                                    System.arraycopy(imgBuff, nOffset, pBuf, 0, context.document.styles[nBlip].size - nOffset);

                                    state.dibIndex = snbd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(pBuf)), 0);

                                    if (0 > state.dibIndex)
                                    {
                                        snbd.IMGLOW_add_warning(1);
                                    }
                                }

                                if (0 <= state.dibIndex)
                                {
                                    if (true == context.document.styles[nBlip].attrs.cropFlag)
                                    {
                                        Rectangle clip = new Rectangle();
                                        if (null == clip)
                                        {
                                            return -1;
                                        }

                                        int width = snbd.getWidth();
                                        int height = snbd.getHeight();

                                        clip.x = (int) (width * context.document.styles[nBlip].attrs.xRatio);
                                        clip.y = (int) (height * context.document.styles[nBlip].attrs.yRatio);
                                        clip.width = width - (int) (width * context.document.styles[nBlip].attrs.rightRatio) - clip.x;
                                        clip.height = height - (int) (height * context.document.styles[nBlip].attrs.bottomRatio) - clip.y;

                                        snbd.IMG_set_croprect(clip.x, clip.y, clip.width, clip.height);
                                    }

                                    if (1 == state.lineCount && 1 < snbd.getBitsPerPixel() && 32 > snbd.getBitsPerPixel())
                                    {
                                        snbd.IMG_resize_bitmap(recordRect.width - recordRect.x, recordRect.height - recordRect.y);
                                        snbd.IMG_diffusion_mono();
                                    }

                                    if (0 != rotation)
                                    {
                                        int nLeft = recordRect.x;
                                        int nTop = recordRect.y;
                                        float sx = (float) (recordRect.width - recordRect.x) / snbd.getWidth();
                                        float sy = (float) (recordRect.height - recordRect.y) / snbd.getHeight();

                                        snbd.IMG_rotate_bitmap(rotation * 100);

                                        // keep the rotated bitmap centred on the original box
                                        int nDrawLeft = nLeft - (int) (((snbd.getWidth() * sx) - (recordRect.width - recordRect.x)) / 2.0);
                                        int nDrawTop = nTop - (int) (((snbd.getHeight() * sy) - (recordRect.height - recordRect.y)) / 2.0);

                                        snbd.IMG_display_bitmap(state.gfxAlt, nDrawLeft, nDrawTop, (int) (snbd.getWidth() * sx), (int) (snbd.getHeight() * sy));
                                    }
                                    else
                                    {
                                        snbd.IMG_display_bitmap(state.gfxAlt, recordRect.x, recordRect.y, recordRect.width - recordRect.x, recordRect.height - recordRect.y);
                                    }
                                    state.dibIndex = -1;
                                }
                            }
                        }
                        else if (state.underlineFlag)
                        {
                            Snowbnd snbd2 = new Snowbnd();

                            if (2 == context.document.styles[nBlip].kind || 3 == context.document.styles[nBlip].kind)
                            {
                                System.arraycopy(imgBuff, nOffset, imgBuff, 0, imgBuff.length - nOffset);
                                pnInflated[0] = oslide.length;

                                byte[] inflated;
                                // 254 marks data that is not deflated
                                if (254 == (oslide.flagA & 0xff))
                                {
                                    inflated = imgBuff;
                                }
                                else
                                {
                                    inflated = pdfflate.pdf_decomp_flate_stream(imgBuff, pnInflated);
                                }

                                if (null == inflated || pnInflated[0] < 0 || pnInflated[0] > inflated.length)
                                {
                                    return -1;
                                }

                                // 22-byte header in front of the metafile data
                                byte[] pTmp2_2 = new byte[pnInflated[0] + 22];
                                if (null == pTmp2_2)
                                {
                                    return -1;
                                }

                                if (2 == context.document.styles[nBlip].kind)
                                {
                                    pTmp2_2[0] = (byte) ' ';
                                    pTmp2_2[1] = (byte) 'E';
                                    pTmp2_2[2] = (byte) 'M';
                                    pTmp2_2[3] = (byte) 'F';
                                }
                                else
                                {
                                    pTmp2_2[0] = (byte) 0xd7;
                                    pTmp2_2[1] = (byte) 0xcd;
                                    pTmp2_2[2] = (byte) 0xc6;
                                    pTmp2_2[3] = (byte) 0x9a;
                                }
                                pTmp2_2[4] = 0;
                                pTmp2_2[5] = 0;
                                pTmp2_2[6] = (byte) (oslide.bounds.x & 0xff);
                                pTmp2_2[7] = (byte) ((oslide.bounds.x >> 8) & 0xff);
                                pTmp2_2[8] = (byte) (oslide.bounds.y & 0xff);
                                pTmp2_2[9] = (byte) ((oslide.bounds.y >> 8) & 0xff);
                                pTmp2_2[10] = (byte) (oslide.bounds.width & 0xff);
                                pTmp2_2[11] = (byte) ((oslide.bounds.width >> 8) & 0xff);
                                pTmp2_2[12] = (byte) (oslide.bounds.height & 0xff);
                                pTmp2_2[13] = (byte) ((oslide.bounds.height >> 8) & 0xff);
                                pTmp2_2[14] = (byte) (oslide.offset.x & 0xff);
                                pTmp2_2[15] = (byte) ((oslide.offset.x >> 8) & 0xff);

                                for (int k = 16; k < 22; k++)
                                {
                                    pTmp2_2[k] = 0x00;
                                }

                                System.arraycopy(inflated, 0, pTmp2_2, 22, pnInflated[0]);
                                state.dibIndex = snbd2.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(pTmp2_2)), 0);

                                if (0 <= state.dibIndex)
                                {
                                    byte[] big = new byte[0x02000000];
                                    int nSaved = snbd2.IMG_save_bitmap(big, 0x2B);

                                    docext.snbd_add_image(state.extStream, big, nSaved, recordRect.width - recordRect.x, recordRect.height - recordRect.y, state.lineCount, docext.SNBDDOC_IMAGE, rotation);

                                    docext.snbd_draw_bitmap(state.extStream, toPoints(recordRect.x, state.resolution), toPoints(recordRect.y, state.resolution), toPoints(recordRect.width - recordRect.x, state.resolution), toPoints(recordRect.height - recordRect.y, state.resolution));

                                    state.dibIndex = -1;
                                }
                            }
                            else
                            {
                                byte[] pBuf = new byte[context.document.styles[nBlip].size - nOffset];
                                if (null == pBuf)
                                {
                                    return -1;
                                }

                                System.arraycopy(imgBuff, nOffset, pBuf, 0, context.document.styles[nBlip].size - nOffset);

                                docext.snbd_add_image_transp(state.extStream, pBuf, pBuf.length, (int) toPoints(recordRect.width - recordRect.x, state.resolution), (int) toPoints(recordRect.height - recordRect.y, state.resolution), state.lineCount, docext.SNBDDOC_IMAGE, rotation, 1.0f);

                                docext.snbd_draw_bitmap(state.extStream, toPoints(recordRect.x, state.resolution), toPoints(recordRect.y, state.resolution), toPoints(recordRect.width - recordRect.x, state.resolution), toPoints(recordRect.height - recordRect.y, state.resolution));
                            }
                        }
                    }
                }
            }

            uConsumed += context.document.styles[uIndex].size + 8;
            uIndex++;
        }

        if (uFirstForeign == 1)
        {
            return uFirstForeign;
        }

        return uIndex;
    }

    static int placeLine(PageContext context, RenderState state, int cp, int wm, int record, int style, int id)
    {
        CharMap cm = context.document;
        SnbdFileio fio = context.file;

        StyleEntry[] wms;
        int wmCount;

        if (0 == wm)
        {
            wms = cm.images;
            wmCount = cm.imageCount;
        }
        else
        {
            wms = cm.brushes;
            wmCount = cm.brushCount;
        }

        int nTmp = 0;
        boolean fPlaced = false;
        int result = 0;

        if (true != fPlaced)
        {
            nTmp = toVisualOffset(context, cp);

            for (int k = 0; fPlaced == false && k < context.rangeCountB; k = k + 1)
            {
                if (context.rangeEntries[k].position == nTmp)
                {
                    fPlaced = true;
                    result = k;
                }
            }
        }

        if (false == fPlaced)
        {
            return 0;
        }
        if (state.charSet >= 0)
        {
            state.charMap[state.charSet] = result;
        }

        if (state.padding.y + state.glyphCount + state.glyphCache[result] < state.footerLayout.size.height - state.footerLayout.margins.top - state.footerLayout.margins.bottom)
        {
            state.glyphCount += state.glyphCache[result];
            state.charMapAlt[state.charSet] = state.glyphCache[result];
        }
        else
        {
            // no room left: start over at the top
            ColorMapper.pushContext(context, state, style, 0, false);

            state.shadow.x = state.padding.x;
            state.padding.y = state.shadow.y = 0.0;
            state.rotation = 0.0;
            state.glyphCount = state.glyphCache[result];
            state.charMapAlt[state.charSet] = state.glyphCache[result];
        }

        state.charSet += 1;

        return 0;
    }

    private static int defaultLimit = 40;
}
