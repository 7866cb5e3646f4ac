/*
 * Fills attribute holders for shapes, pages, images, frames and paragraphs from an array of tagged
 * cells, and adjusts packed colors. Each loader first writes a default into every field it
 * manages, then walks the first count cells and stores or converts the value of each recognised
 * tag; tags it does not list are skipped, and a repeated tag overwrites the earlier one. The
 * conversions are 16.16 fixed point to a fraction, and EMU lengths to 576-per-inch units. The two
 * color helpers read and write the first element of a one-element int array: one resolves typed
 * colors through a table, and the other shades a marked color toward black or white.
 */
package com.quanelix.office;

import com.quanelix.rastermaster.SnbdUtil;

/**
 * Holds only static methods, so no state is shared between calls; each loader works only on the
 * holder passed to it.
 */
final class ShapeRenderer {

    /**
     * Precondition: cells holds at least count non-null entries, and graphic.table325 and
     * graphic.table326 already exist, because the resets below write into them before any cell is
     * read. Returns 0 at the end.
     */
    public static int loadShapeAttributes(int count, Cell[] cells,
                                          GraphicObject graphic) {
        // The defaults come before the loop, so a holder reused from an earlier call keeps none of
        // the listed values when the new cells lack a tag.
        graphic.attr320 = -1;
        graphic.attr321 = -1;
        graphic.attr322 = -1;
        graphic.attr323 = -1;
        graphic.attr324 = -1;
        // Both tables are emptied here because the parse below is skipped for a non-positive cell
        // value, which then leaves count 0, size 0 and null values.
        graphic.table325.count = 0;
        graphic.table325.size = 0;
        graphic.table325.values = null;
        graphic.table326.count = 0;
        graphic.table326.size = 0;
        graphic.table326.values = null;
        graphic.attr327 = -1;
        graphic.attr328 = -1;
        graphic.attr329 = -1;
        graphic.attr330 = -1;
        graphic.attr331 = -1;
        graphic.attr332 = -1;
        graphic.attr333 = -1;
        graphic.attr334 = -1;
        graphic.attr335 = -1;
        graphic.attr336 = -1;
        graphic.attr378 = -1;
        graphic.attr379 = -1;
        graphic.attr380 = -1;
        graphic.attr381 = -1;
        graphic.attr382 = -1;
        graphic.attr383 = -1;

        // With count 0 the holder keeps only the defaults. A count larger than cells.length throws
        // ArrayIndexOutOfBoundsException partway through, after some fields have already been set.
        for (int i = 0; i < count; ++i) {
            // There is no default branch, so tags outside 320-336 and 378-383 are ignored. If a
            // tag appears twice, the later cell wins.
            switch (cells[i].getTag()) {
                case 320:
                graphic.attr320 = cells[i].value;
                    break;

                case 321:
                graphic.attr321 = cells[i].value;
                    break;

                case 322:
                graphic.attr322 = cells[i].value;
                    break;

                case 323:
                graphic.attr323 = cells[i].value;
                    break;

                case 324:
                graphic.attr324 = cells[i].value;
                    break;

                case 325:
                // The cell value is passed along as the entry count for the cell's data and must
                // be above zero. If a later cell repeats the tag, parseSizeTable is called again
                // on the same table.
                if (cells[i].value > 0)
                    parseSizeTable(cells[i].data, cells[i].value, graphic.table325);

                    break;

                case 326:
                if (cells[i].value > 0)
                    parseSizeTable(cells[i].data, cells[i].value, graphic.table326);

                    break;

                case 327:
                graphic.attr327 = cells[i].value;
                    break;

                case 328:
                graphic.attr328 = cells[i].value;
                    break;

                case 329:
                graphic.attr329 = cells[i].value;
                    break;

                case 330:
                graphic.attr330 = cells[i].value;
                    break;

                case 331:
                graphic.attr331 = cells[i].value;
                    break;

                case 332:
                graphic.attr332 = cells[i].value;
                    break;

                case 333:
                graphic.attr333 = cells[i].value;
                    break;

                case 334:
                graphic.attr334 = cells[i].value;
                    break;

                case 335:
                graphic.attr335 = cells[i].value;
                    break;

                case 336:
                graphic.attr336 = cells[i].value;
                    break;

                case 378:
                graphic.attr378 = cells[i].value;
                    break;

                case 379:
                graphic.attr379 = cells[i].value;
                    break;

                case 380:
                graphic.attr380 = cells[i].value;
                    break;

                case 381:
                graphic.attr381 = cells[i].value;
                    break;

                case 382:
                graphic.attr382 = cells[i].value;
                    break;

                case 383:
                graphic.attr383 = cells[i].value;
                    break;
            }
        }

        return 0;
    }

    /**
     * Same reset-then-scan pattern as the shape loader, over tags 128-139 and 187-191. Returns 0.
     */
    public static int loadPageAttributes(int count, Cell[] cells, PageContext page) {
        page.attr128 = -1;
        // Unlike most defaults here, the four length fields start at fixed positive values. These
        // defaults are stored as they are and are not passed through the EMU conversion.
        page.attr129 = 58;
        page.attr130 = 29;
        page.attr131 = 58;
        page.attr132 = 29;
        page.attr133 = -1;
        page.attr134 = 0;
        page.attr135 = 0;
        page.attr136 = 0;
        page.attr137 = 0;
        page.attr138 = -1;
        page.attr139 = 0;
        // attr187 defaults to 1 and attr134-137, 139 and 188-191 default to 0, so only attr128,
        // attr133 and attr138 start at -1.
        page.attr187 = 1;
        page.attr188 = 0;
        page.attr189 = 0;
        page.attr190 = 0;
        page.attr191 = 0;

        for (int i = 0; i < count; ++i) {
            switch (cells[i].getTag()) {
                case 128:
                page.attr128 = cells[i].value;
                    break;

                // lengths are given in EMU (914400 per inch) and kept at 576 per inch
                case 129:
                // The result uses integer arithmetic, so it is truncated toward zero. 914400 EMU
                // gives 576, 457200 gives 288, and 1000 gives 576000 / 914400 = 0.
                page.attr129 = cells[i].value * 576 / 914400;
                    break;

                case 130:
                page.attr130 = cells[i].value * 576 / 914400;
                    break;

                case 131:
                page.attr131 = cells[i].value * 576 / 914400;
                    break;

                case 132:
                page.attr132 = cells[i].value * 576 / 914400;
                    break;

                case 133:
                page.attr133 = cells[i].value;
                    break;

                case 134:
                page.attr134 = cells[i].value;
                    break;

                case 135:
                page.attr135 = cells[i].value;
                    break;

                case 136:
                page.attr136 = cells[i].value;
                    break;

                case 137:
                page.attr137 = cells[i].value;
                    break;

                case 138:
                page.attr138 = cells[i].value;
                    break;

                case 139:
                page.attr139 = cells[i].value;
                    break;

                case 187:
                page.attr187 = cells[i].value;
                    break;

                case 188:
                page.attr188 = cells[i].value;
                    break;

                case 189:
                page.attr189 = cells[i].value;
                    break;

                case 190:
                page.attr190 = cells[i].value;
                    break;

                case 191:
                page.attr191 = cells[i].value;
                    break;
            }
        }

        return 0;
    }

    /**
     * Handles three data-bearing tags (192, 193, 197) that carry an array plus a length, two 16.16
     * fixed-point tags, and plain integer tags 194 and 240-255. Returns 0.
     */
    public static int loadImageAttributes(int count, Cell[] cells, ImageAttributes image) {
        // The three length fields are not reset here, so they only describe the current cells when
        // the matching array is non-null after the call.
        image.chars192 = null;
        image.bytes193 = null;
        image.attr194 = -1;
        image.attr195 = -1.0;
        image.attr196 = -1.0;
        image.bytes197 = null;
        image.attr240 = -1;
        image.attr241 = -1;
        image.attr242 = -1;
        image.attr243 = -1;
        image.attr244 = -1;
        image.attr245 = -1;
        image.attr246 = -1;
        image.attr247 = -1;
        image.attr248 = -1;
        image.attr249 = -1;
        image.attr250 = -1;
        image.attr251 = -1;
        image.attr252 = -1;
        image.attr253 = -1;
        image.attr254 = -1;
        image.attr255 = -1;

        for (int i = 0; i < count; ++i) {
            switch (cells[i].getTag()) {
                case 192:
                // The data is taken only when the data array exists and the value is positive.
                // Otherwise chars192 stays null from the reset and its length field is left as it
                // was.
                if (null != cells[i].data && cells[i].value > 0) {
                    image.chars192 = SnbdUtil.shortToChar(cells[i].data);
                    image.chars192Length = cells[i].value;
                }
                    break;

                case 193:
                if (null != cells[i].data && cells[i].value > 0) {
                    image.bytes193 = SnbdUtil.shortToByte(cells[i].data);
                    image.bytes193Length = cells[i].value;
                }
                    break;

                case 194:
                image.attr194 = cells[i].value;
                    break;

                // 16.16 fixed point
                case 195:
                // The arithmetic shift keeps the sign of the high half, and the low half adds a
                // fraction below 1. 0x00018000 gives 1 + 0.5 = 1.5, and 0xFFFF8000 gives -1 + 0.5
                // = -0.5. The low half is divided in float before the sum is widened to double.
                image.attr195 = (cells[i].value >> 16) + (cells[i].value & 0x0000FFFF)/65536.0F;
                    break;

                case 196:
                image.attr196 = (cells[i].value >> 16) + (cells[i].value & 0x0000FFFF)/65536.0F;
                    break;

                case 197:
                if (null != cells[i].data && cells[i].value > 0) {
                    image.bytes197 = new byte[cells[i].value];
                    image.bytes197 = SnbdUtil.shortToByte(cells[i].data);
                    image.bytes197Length = cells[i].value;
                }
                    break;

                case 240:
                image.attr240 = cells[i].value;
                    break;

                case 241:
                image.attr241 = cells[i].value;
                    break;

                case 242:
                image.attr242 = cells[i].value;
                    break;

                case 243:
                image.attr243 = cells[i].value;
                    break;

                case 244:
                image.attr244 = cells[i].value;
                    break;

                case 245:
                image.attr245 = cells[i].value;
                    break;

                case 246:
                image.attr246 = cells[i].value;
                    break;

                case 247:
                image.attr247 = cells[i].value;
                    break;

                case 248:
                image.attr248 = cells[i].value;
                    break;

                case 249:
                image.attr249 = cells[i].value;
                    break;

                case 250:
                image.attr250 = cells[i].value;
                    break;

                case 251:
                image.attr251 = cells[i].value;
                    break;

                case 252:
                image.attr252 = cells[i].value;
                    break;

                case 253:
                image.attr253 = cells[i].value;
                    break;

                case 254:
                image.attr254 = cells[i].value;
                    break;

                case 255:
                image.attr255 = cells[i].value;
                    break;
            }
        }

        return 0;
    }

    /**
     * Reads tags 640-648 and 700-703. Two of them are fixed-point fractions and two are EMU
     * lengths, and the rest are copied as is. Returns 0.
     */
    public static int loadFrameAttributes(int count, Cell[] cells,
                                          FrameAttributes frame) {
        // The two fixed-point fields default to -1.0 and the integer fields to -1.
        frame.attr640 = -1.0;
        frame.attr641 = -1.0;
        frame.attr642 = -1;
        frame.attr643 = -1;
        frame.attr644 = -1;
        frame.attr645 = -1;
        frame.attr646 = -1;
        frame.attr647 = -1;
        frame.attr648 = -1;
        frame.attr700 = -1;
        frame.attr701 = -1;
        frame.attr702 = -1;
        frame.attr703 = -1;

        for (int i = 0; i < count; ++i) {
            switch (cells[i].getTag()) {
                case 640:
                // The high half is cast to short so it stays signed, and the low half is divided
                // by 65536. Example: 0x00028000 gives 2 + 32768/65536 = 2.5. The low half always
                // adds less than 1.0.
                frame.attr640 = (double)((short)(cells[i].value >> 16 & 0x0000FFFF)) + (double)(0x0000FFFF & cells[i].value) / 65536.0;
                    break;

                case 641:
                frame.attr641 = (double)((short)(cells[i].value >> 16 & 0x0000FFFF)) + (double)(0x0000FFFF & cells[i].value) / 65536.0;
                    break;

                case 642:
                frame.attr642 = cells[i].value;
                    break;

                case 643:
                frame.attr643 = cells[i].value;
                    break;

                case 644:
                // The same EMU to 576-per-inch integer conversion as the page lengths, with the
                // multiply done in long so it does not overflow.
                frame.attr644 = (int)((long)cells[i].value * 576 / 914400);
                    break;

                case 645:
                // Through the long multiply, 9144000 EMU gives 5760. Even the largest int,
                // 2147483647, converts to 1352 without overflow before the division.
                frame.attr645 = (int)((long)cells[i].value * 576 / 914400);
                    break;

                case 646:
                frame.attr646 = cells[i].value;
                    break;

                case 647:
                frame.attr647 = cells[i].value;
                    break;

                case 648:
                frame.attr648 = cells[i].value;
                    break;

                case 700:
                frame.attr700 = cells[i].value;
                    break;

                case 701:
                frame.attr701 = cells[i].value;
                    break;

                case 702:
                frame.attr702 = cells[i].value;
                    break;

                case 703:
                frame.attr703 = cells[i].value;
                    break;
            }
        }

        return 0;
    }

    /**
     * Reads tags 704-730 and 763-767. Eight tags are decoded to doubles (seven fixed-point and one
     * EMU length), and the rest are copied as integers. Returns 0.
     */
    public static int loadParagraphAttributes(int count, Cell[] cells,
                                              ParagraphAttributes paragraph) {
        // The decoded fields default to -1.0 and the plain integer fields to -1. These values
        // remain for any tag missing from the first count cells.
        paragraph.attr704 = -1.0;
        paragraph.attr705 = -1.0;
        paragraph.attr706 = -1;
        paragraph.attr707 = -1;
        paragraph.attr708 = -1;
        paragraph.attr709 = -1.0;
        paragraph.attr710 = -1.0;
        paragraph.attr711 = -1.0;
        paragraph.attr712 = -1.0;
        paragraph.attr713 = -1;
        paragraph.attr714 = -1.0;
        paragraph.attr715 = -1;
        paragraph.attr716 = -1;
        paragraph.attr717 = -1;
        paragraph.attr718 = -1;
        paragraph.attr719 = -1;
        paragraph.attr720 = -1.0;
        paragraph.attr721 = -1;
        paragraph.attr722 = -1;
        paragraph.attr723 = -1;
        paragraph.attr724 = -1;
        paragraph.attr725 = -1;
        paragraph.attr726 = -1;
        paragraph.attr727 = -1;
        paragraph.attr728 = -1;
        paragraph.attr729 = -1;
        paragraph.attr730 = -1;
        paragraph.attr763 = -1;
        paragraph.attr764 = -1;
        paragraph.attr765 = -1;
        paragraph.attr766 = -1;
        paragraph.attr767 = -1;

        for (int i = 0; i < count; ++i) {
            switch (cells[i].getTag()) {
                case 704:
                // The same decoding as the frame attributes: signed high half plus the low half
                // over 65536. 0x00010000 gives exactly 1.0.
                paragraph.attr704 = (short)(cells[i].value >> 16 & 0x0000FFFF) + (cells[i].value & 0xFFFF) / 65536.0;
                    break;

                case 705:
                paragraph.attr705 = (short)(cells[i].value >> 16 & 0x0000FFFF) + (cells[i].value & 0xFFFF) / 65536.0;
                    break;

                case 706:
                paragraph.attr706 = cells[i].value;
                    break;

                case 707:
                paragraph.attr707 = cells[i].value;
                    break;

                case 708:
                paragraph.attr708 = cells[i].value;
                    break;

                case 709:
                // The short cast matches the arithmetic shift for the high half. 0xFFFE4000 gives
                // -2 + 0.25 = -1.75.
                paragraph.attr709 = (short)(cells[i].value >> 16 & 0x0000FFFF) + (cells[i].value & 0x0000FFFF) / 65536.0;
                    break;

                case 710:
                paragraph.attr710 = (short)(cells[i].value >> 16 & 0x0000FFFF) + (cells[i].value & 0x0000FFFF) / 65536.0;
                    break;

                case 711:
                paragraph.attr711 = (short)(cells[i].value >> 16 & 0x0000FFFF) + (cells[i].value & 0x0000FFFF) / 65536.0;
                    break;

                case 712:
                // The cast applies to the cell value before the multiply, so this length is
                // computed in double and is not truncated. 457200 EMU gives 288.0, and 1000 EMU
                // gives about 0.63.
                paragraph.attr712 = (double)cells[i].value * 576/914400;
                    break;

                case 713:
                paragraph.attr713 = cells[i].value;
                    break;

                case 714:
                paragraph.attr714 = (short)(cells[i].value >> 16 & 0x0000FFFF) + (cells[i].value & 0x0000FFFF) / 65536.0;
                    break;

                case 715:
                paragraph.attr715 = cells[i].value;
                    break;

                case 716:
                paragraph.attr716 = cells[i].value;
                    break;

                case 717:
                paragraph.attr717 = cells[i].value;
                    break;

                case 718:
                paragraph.attr718 = cells[i].value;
                    break;

                case 719:
                paragraph.attr719 = cells[i].value;
                    break;

                case 720:
                paragraph.attr720 = (short)(cells[i].value >> 16 & 0x0000FFFF) + (cells[i].value & 0x0000FFFF) / 65536.0;
                    break;

                case 721:
                paragraph.attr721 = cells[i].value;
                    break;

                case 722:
                paragraph.attr722 = cells[i].value;
                    break;

                case 723:
                paragraph.attr723 = cells[i].value;
                    break;

                case 724:
                paragraph.attr724 = cells[i].value;
                    break;

                case 725:
                paragraph.attr725 = cells[i].value;
                    break;

                case 726:
                paragraph.attr726 = cells[i].value;
                    break;

                case 727:
                paragraph.attr727 = cells[i].value;
                    break;

                case 728:
                paragraph.attr728 = cells[i].value;
                    break;

                case 729:
                paragraph.attr729 = cells[i].value;
                    break;

                case 730:
                paragraph.attr730 = cells[i].value;
                    break;

                case 763:
                paragraph.attr763 = cells[i].value;
                    break;

                case 764:
                paragraph.attr764 = cells[i].value;
                    break;

                case 765:
                paragraph.attr765 = cells[i].value;
                    break;

                case 766:
                paragraph.attr766 = cells[i].value;
                    break;

                case 767:
                paragraph.attr767 = cells[i].value;
                    break;
            }
        }

        return 0;
    }

    //This method resolves a color table index based on the type bits.
    //The input buffer is updated with the resolved color.
    public static int resolvePaletteIndex(int[] colorBuffer, int[] colorTable) {
        // Precondition: colorBuffer has at least one element. The type sits in the top byte and
        // the payload in the low 24 bits. Returns 0.
        int color = colorBuffer[0];

        // The mask matters because >> copies the sign bit. A top byte of 0x80 or above would
        // otherwise give a negative type; with the mask it lands in the default branch and becomes
        // white.
        switch ((color >> 24) & 0xFF) {
            case 0x08: //Palette index.  Return the entry at this index in the color table
                // Only the low byte is used as the index, so colorTable must hold an entry at that
                // position, up to 255. Example: 0x08000003 reads colorTable[3] and keeps only its
                // low 24 bits.
                color = color & (0x000000FF);
                color = (int) colorTable[color];
                color = color & (0x00FFFFFF);
                break;
            case 0x04: //Palette index.  Return the entry at this index in the color table
                color = color & (0x000000FF);
                color = (int) colorTable[color];
                color = color & (0x00FFFFFF);
                break;
            // This is the only branch that keeps the type byte in the result, so 0x10FF0000 is
            // written back unchanged as 0x10FF0000.
            case 0x10:
                //Already a RGB value so do nothing.
                break;
            case 0x02: //Ignore the type bits.
                color = color & (0x00FFFFFF);
                break;
            case 0x00: //Ignore the type bits.
                color = color & (0x00FFFFFF);
                break;
            default: //Not a known type.  Set to a default of white.
                color = (int) 0x00FFFFFF;
                break;
        }
        colorBuffer[0] = color;

        return 0;
    }

    /**
     * Precondition: colorBuffer has at least one element, and border is non-null whenever the
     * marker below matches. The packed color is rewritten in place, and the method returns 0.
     */
    public static int blendColor(int[] colorBuffer, BorderSpec border) {
        int color = colorBuffer[0];
        int brightness = 0;
        int alpha = 0;
        int blue = 0;
        int green = 0;
        int red = 0;

        // The marker is a high nibble of 0xF in the low byte, so any low byte from 0xF0 to 0xFF
        // matches. In that case bits 16-23 give the shade amount, bits 8-15 select the mode, and
        // the channels then come from the border's base color.
        switch (color & 0xF0) {
            case 0xF0:
                brightness = (color >> 16) & 0x000000FF;
                alpha = (color >> 8) & 0x000000FF;
                color = (int) border.baseColor;
                break;
            default:
                break;
        }

        // Without the marker, mode stays 0 and the color passes to the end untouched, including
        // its top byte. With mode 1 or 2, the color is rebuilt from the three channels only, so
        // the top byte ends up zero.
        blue = color & 0x000000FF;
        green = (color >> 8) & 0x000000FF;
        red = (color >> 16) & 0x000000FF;

        switch (alpha) {
            case 1:
                // scale toward black by brightness
                color = ((red * brightness) / 255) << 16;
                color |= ((green * brightness) / 255) << 8;
                color |= ((blue * brightness) / 255);
                break;
            case 2:
                // scale toward white by brightness
                color = (red + (((255 - red) * ((255 - brightness))) / 255)) << 16;
                color |= (green + (((255 - green) * ((255 - brightness))) / 255)) <<
                        8;
                color |= (blue + (((255 - blue) * ((255 - brightness))) / 255));
                break;
            default:
                break;
        }
        colorBuffer[0] = color;

        return 0;
    }

    /**
     * The multiply is done in double, so the division is not integer division. With twipUnits
     * 1440, 720 gives 36.0. A twipUnits of 0 gives Infinity instead of throwing, or NaN when twips
     * is also 0.
     */
    static double toPoints(int twips, int twipUnits) {
        return ((twips * 72.0) / twipUnits);
    }
}
