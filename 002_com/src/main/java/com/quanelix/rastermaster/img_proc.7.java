package com.quanelix.rastermaster;
import Snow.Dib_Head;
import Snow.Snowbnd;

public final class img_proc {

    /**
     * find the most dominant color
     */
    private static int findDominantColor(Snowbnd doc, int[] dom_r_ptr, int[] dom_g_ptr, int[] dom_b_ptr, boolean is_fast, boolean is_coarse) {
        if (null == dom_r_ptr || null == dom_g_ptr || null == dom_b_ptr) {
            return -38;
        }
        if (null == doc || null == doc.dis_dib || null == doc.dis_dib.header || (null == doc.dis_dib.dib_ptr && null == doc.dis_runs_ptrs)) {
            return -13;
        }

        // A result of -1 means not found. Returns taken after this point leave -1 in all three
        // outputs.
        dom_r_ptr[0] = dom_g_ptr[0] = dom_b_ptr[0] = (int)-1;
        byte[] scanline_ptr = null;

        Dib_Head header = doc.dis_dib.header;
        int my_hi;
        int[] my_hei;
        // Fast mode samples six rows, at 5, 7 and 9 percent from the top and the same distances
        // from the bottom. A height of 1000 gives rows 50, 70, 90, 950, 930, 910.
        if (is_fast) {
            // sample only a few lines near the top and the bottom
            my_hi = 6;
            my_hei = new int[my_hi];

            my_hei[0] = 5 * header.biHeight / 100;
            my_hei[1] = 7 * header.biHeight / 100;
            my_hei[2] = 9 * header.biHeight / 100;

            my_hei[3] = header.biHeight - my_hei[0];
            my_hei[4] = header.biHeight - my_hei[1];
            my_hei[5] = header.biHeight - my_hei[2];
        }
        else {
            my_hi = header.biHeight;
            my_hei = new int[my_hi];
            for (int i = 0; i < my_hi; i++) {
                my_hei[i] = i;
            }
        }

        // Every raster read must return exactly this many bytes, or the method fails with -38.
        int bytes_per_line = (int)SnbdUtil.size_for_long(header.biWidth, header.biBitCount);
        // Bits are read least significant first, and counting stops after biWidth pixels so
        // padding bits are ignored. A width of 10 uses all of byte 0 and the two low bits of byte
        // 1.
        if (1 == header.biBitCount) {
            int[] bi_width_ptr = new int[2];
            for (int i = 0; i < my_hi; ++i) {
                scanline_ptr = new byte[bytes_per_line];
                if (bytes_per_line != doc.IMGLOW_get_raster(my_hei[i], scanline_ptr)) {
                    return -38;
                }
                int P = header.biWidth;
                for (int x_loc = 0; x_loc < bytes_per_line; x_loc++) {
                    for (int z = 0; z < 8; ++z) {
                        if (0 < P) {
                            if (0x01 == ((scanline_ptr[x_loc] >> z) & 0x01)) {
                                ++bi_width_ptr[0x01];
                            }
                            else {
                                ++bi_width_ptr[0x00];
                            }
                            --P;
                        }
                        else {
                            break;
                        }
                    }
                }
            }
            // With strict comparison a tie picks index 1. The winning index is reported through
            // red only.
            if (bi_width_ptr[(int)0] > bi_width_ptr[(int)1]) {
                dom_r_ptr[0] = 0x00;
                dom_b_ptr[0] = 0x00;
                dom_g_ptr[0] = 0x00;
            }
            else {
                dom_r_ptr[0] = 0x01;
                dom_b_ptr[0] = 0x00;
                dom_g_ptr[0] = 0x00;
            }
        }
        else if (4 == header.biBitCount) {
            // Each byte carries two 4-bit indices and both are counted. biWidth / 2 bytes are read
            // per row.
            int[] dominant_index = new int[128];
            int counts = header.biWidth / 2;

            for (int i = 0; i < my_hi; ++i) {
                scanline_ptr = new byte[bytes_per_line];
                if (bytes_per_line != doc.IMGLOW_get_raster(my_hei[i], scanline_ptr)) {
                    return -38;
                }
                int c = 0;
                for (c = 0; c < counts; ++c) {
                    ++dominant_index[scanline_ptr[c] & 0x0f];
                    ++dominant_index[scanline_ptr[c] >> 4 & 0x0f];
                }
            }
            // The strict comparison keeps the lowest index on ties. The index is reported through
            // red, with green and blue at 0.
            int i = 0;
            for (int c = 0; c < 128; ++c) {
                if (dominant_index[i] < dominant_index[c]) {
                    i = c;
                }
            }
            dom_r_ptr[0] = i;
            dom_g_ptr[0] = 0;
            dom_b_ptr[0] = 0;
        }
        else if (8 == header.biBitCount) {
            int[] dominant_index = new int[256];

            for (int y = 0; y < my_hi; ++y) {
                scanline_ptr = new byte[bytes_per_line];
                if (bytes_per_line != doc.IMGLOW_get_raster(my_hei[y], scanline_ptr)) {
                    return -38;
                }
                for (int x = 0; x < header.biWidth; ++x) {
                    // Masking with 0xff turns the signed byte into an index from 0 to 255.
                    ++dominant_index[scanline_ptr[x] & 0xff];
                }
            }
            int y = 0;
            for (int x = 0; x < 256; ++x) {
                if (dominant_index[y] < dominant_index[x]) {
                    y = x;
                }
            }
            dom_r_ptr[0] = y;
            dom_g_ptr[0] = 0;
            dom_b_ptr[0] = 0;
        }
        else if (24 == header.biBitCount) {
            // The coarse mode makes two passes over the same rows. The first builds a 16x16x16
            // histogram of the high nibble of each channel. The second counts low nibbles only for
            // pixels in the busiest bin. Bin (12,3,15) with sub-bin (5,0,9) yields red 197, green
            // 48, blue 249.
            if (is_coarse) {
                int fi_width = header.biWidth * 3;
                int[][][] components = new int[16][16][16];
                for (int i = 0; i < my_hi; ++i) {
                    scanline_ptr = new byte[bytes_per_line];
                    if (bytes_per_line != doc.IMGLOW_get_raster(my_hei[i], scanline_ptr)) {
                        return -38;
                    }
                    for (int p_val = 0; fi_width > p_val; p_val += 3) {
                        // Pixels are stored blue, green, red, so offset 2 is red and indexes the
                        // first dimension.
                        ++components[(scanline_ptr[p_val + 2] & 0xff) / 16][(scanline_ptr[p_val + 1] & 0xff) / 16][(scanline_ptr[p_val + 0] & 0xff) / 16];
                    }
                }
                // The search starts at bin (0,0,0), so on ties the earliest bin in red, green,
                // blue order wins.
                int l_val = 0;
                int x_loc = 0;
                int r = 0;
                for (int ptr = 0; ptr < 16; ++ptr) {
                    for (int q = 0; q < 16; ++q) {
                        for (int m_val = 0; m_val < 16; ++m_val) {
                            if (components[ptr][q][m_val] > components[l_val][x_loc][r]) {
                                int temp_num = ptr;
                                int g = q;
                                int h = m_val;
                                l_val = temp_num;
                                x_loc = g;
                                r = h;
                            }
                        }
                    }
                }
                int[][][] components_two = new int[16][16][16];
                int a;
                int b;
                int c;
                // Rows are not kept between passes, so every sampled row is read again.
                for (int i = 0; i < my_hi; ++i) {
                    scanline_ptr = new byte[bytes_per_line];
                    if (bytes_per_line != doc.IMGLOW_get_raster(my_hei[i], scanline_ptr)) {
                        return -38;
                    }
                    for (int p_val = 0; fi_width > p_val; p_val += 3) {
                        if (l_val == (scanline_ptr[p_val + 2] & 0xff) / 16 && x_loc == (scanline_ptr[p_val + 1] & 0xff) / 16 && r == (scanline_ptr[p_val + 0] & 0xff) / 16) {
                            b = (scanline_ptr[p_val + 2] & 0xff) % 16;
                            c = (scanline_ptr[p_val + 1] & 0xff) % 16;
                            a = (scanline_ptr[p_val + 0] & 0xff) % 16;
                            ++components_two[b][c][a];
                        }
                    }
                }
                int temp_old = 0;
                int j_old = 0;
                int old_old = 0;
                for (int j_new = 0; j_new < 16; ++j_new) {
                    for (int temp_new = 0; temp_new < 16; ++temp_new) {
                        for (int old_new = 0; old_new < 16; ++old_new) {
                            if (components_two[j_new][temp_new][old_new] > components_two[temp_old][j_old][old_old]) {
                                int iterator = j_new;
                                int j = temp_new;
                                int middle = old_new;
                                temp_old = iterator;
                                j_old = j;
                                old_old = middle;
                            }
                        }
                    }
                }
                int temp = 16 * l_val + temp_old;
                int temp_two = 16 * x_loc + j_old;
                int return_val = 16 * r + old_old;

                dom_r_ptr[0] = temp;
                dom_g_ptr[0] = temp_two;
                dom_b_ptr[0] = return_val;
            }
            else {
                // The exact histogram is 256^3 ints, about 64 MiB. Failing this allocation with
                // OutOfMemoryError is what findDominantColorSafe falls back from.
                int[][][] components = new int[256][256][256];
                int fi_width = header.biWidth * 3;
                for (int i = 0; i < my_hi; ++i) {
                    scanline_ptr = new byte[bytes_per_line];
                    if (bytes_per_line != doc.IMGLOW_get_raster(my_hei[i], scanline_ptr)) {
                        return -38;
                    }
                    for (int p_val = 0; p_val < fi_width; p_val += 3) {
                        ++components[scanline_ptr[p_val + 2] & 0xff][scanline_ptr[p_val + 1] & 0xff][scanline_ptr[p_val + 0] & 0xff];
                    }
                }
                dom_r_ptr[0] = 0;
                dom_g_ptr[0] = 0;
                dom_b_ptr[0] = 0;
                for (int i = 0; i < 256; ++i) {
                    for (int k = 0; k < 256; ++k) {
                        for (int l_val = 0; l_val < 256; ++l_val) {
                            if (components[i][k][l_val] > components[dom_r_ptr[0]][dom_g_ptr[0]][dom_b_ptr[0]]) {
                                dom_r_ptr[0] = i;
                                dom_g_ptr[0] = k;
                                dom_b_ptr[0] = l_val;
                            }
                        }
                    }
                }
            }
        }
        else {
            // Depths other than 1, 4, 8 and 24 are rejected.
            return -21;
        }
        return 0;
    }

    /**
     * On OutOfMemoryError this retries in fast mode, then in fast coarse mode, each retry setting
     * more flags. Recursion therefore stops within two levels. When both flags are already set it
     * gives -1, and any other Throwable gives -38.
     */
    private static int findDominantColorSafe(Snowbnd doc, int[] dom_r_ptr, int[] dom_g_ptr, int[] dom_b_ptr, boolean is_fast, boolean is_coarse) {
        int out_val = 0;
        try {
            out_val = findDominantColor(doc, dom_r_ptr, dom_g_ptr, dom_b_ptr, is_fast, is_coarse);
        }
        catch (OutOfMemoryError mem_err) {
            if (!is_fast) {
                // retry using the fast algorithm
                out_val = findDominantColorSafe(doc, dom_r_ptr, dom_g_ptr, dom_b_ptr, true, is_coarse);
            }
            else if (!is_coarse) {
                // retry using the coarse algorithm
                out_val = findDominantColorSafe(doc, dom_r_ptr, dom_g_ptr, dom_b_ptr, true, true);
            }
            else {
                // all retries have failed
                out_val = -1;
            }
        }
        catch (Throwable th_err) {
        	out_val = -38;
        }
        return out_val;
    }

    /**
     * detect a blank page
     */
    public static double detect_blank_page(Snowbnd doc, boolean auto_detect, int r, int g, int b, int difference, boolean is_fast, boolean is_coarse) {
        // Returns a percentage from 0 to 100, or a negative error code cast to double.
        if (null == doc || null == doc.dis_dib || null == doc.dis_dib.header || (null == doc.dis_dib.dib_ptr && null == doc.dis_runs_ptrs)) {
            return -13;
        }
        // if we will autodetect the dominant color, go for it
        if (auto_detect) {
            int[] r_ptr = new int[1];
            int[] g_ptr = new int[1];
            int[] b_ptr = new int[1];
            // do it
            int out_val = findDominantColorSafe(doc, r_ptr, g_ptr, b_ptr, is_fast, is_coarse);
            r = r_ptr[0];
            g = g_ptr[0];
            b = b_ptr[0];
            // Any failure of the dominant search is reported as -33.
            if (0 > out_val) {
                return -33;
            }
        }
        // Negative components are rejected, whether passed in or produced by the search.
        if (0 > r || 0 > g || 0 > b) {
            return -13;
        }

        int bytes_per_line;
        int max_pxl; // max number of bytes per scan line
        int chk_val = 0; // target color value (red for 24-bit images)
        int g_chk_val = 0; // target green byte
        int b_chk_val = 0; // target blue byte
        int num_diff = 0;

        Dib_Head header = doc.dis_dib.header;
        // Only single-plane images are handled.
        if (1 != header.biPlanes) {
            return -7;
        }
        bytes_per_line = (int)SnbdUtil.size_for_long(header.biWidth, header.biBitCount);
        byte[] scanline_ptr = new byte[bytes_per_line];

        // compute max_pxl value and chk_val if needed
        switch (header.biBitCount) {
            // For 1-bit images any nonzero r targets bit 1, and the difference tolerance is not
            // used.
            case 1:
                // set max/chk_val
                max_pxl = bytes_per_line;
                // set bit target value, 1 vs. 8 pixels is 1 vs 8 bits
                chk_val = (0 == r) ? 0 : 1;
                break;
            case 4:
                // set max/chk_val
                max_pxl = header.biBitCount * header.biWidth / 8;
                // set nybble target value
                chk_val = r & 0x0f;
                break;
            // Bytes are laid out blue, green, red, so each channel gets its own target.
            case 24:
                // set max/chk_val
                max_pxl = header.biBitCount * header.biWidth / 8; // in bytes
                // set byte value
                b_chk_val = b & 0xff;
                g_chk_val = g & 0xff;
                chk_val   = r & 0xff;
                break;
            case 8:
                // set max/chk_val
                max_pxl = header.biBitCount * header.biWidth / 8; // in bytes
                // set byte target value
                chk_val = r & 0xff;
                break;
            default:
                return -21;
        }
        // scan the image and count how many "non-match" pixels there are
        for (int i = 0; i < header.biHeight; ++i) {
            // get a scan line
            if (bytes_per_line != doc.IMGLOW_get_raster(i, scanline_ptr)) {
                return -38;
            }
            // test every byte of the scanline
            for (int j = 0; j < max_pxl;) {
                // for 1 bit bitmaps, same as 8 pixels per byte
                switch (header.biBitCount) {
                    case 1:
                        {
                            int local_pxls = header.biWidth;
                            for (int k = 0; 0 < local_pxls && k < bytes_per_line; ++k) {
                                byte l_val = scanline_ptr[k]; // byte to be tested
                                for (int m_val = 0; m_val < 8 && 0 < local_pxls; ++m_val) {
                                    if (chk_val != (l_val & 0x01)) {
                                        ++num_diff;
                                    }
                                    l_val >>>= 1;
                                    --local_pxls;
                                }
                            }
                            // The whole line was handled above, so setting j ends the byte loop.
                            j = bytes_per_line;
                        }
                        break;
                    case 4:
                        {
                            // k is the number of pixels left from byte j. For an odd width the
                            // last byte tests only its low nibble; with width 5, byte 2 has k = 1.
                            int k = header.biWidth - 2 * j;
                            for (int n = 0; n < 2 && n < k; ++n) {
                                int l_val = (scanline_ptr[j] & 0xff);
                                l_val >>>= n * 4;
                                l_val &= 0x0f;
                                if (difference < Math.abs(l_val - chk_val)) {
                                    ++num_diff;
                                }
                            }
                            ++j;
                        }
                        break;
                    case 24:
                        {
                            int blue = (scanline_ptr[j + 0] & 0xff);
                            int green  = (scanline_ptr[j + 1] & 0xff);
                            int red    = (scanline_ptr[j + 2] & 0xff);
                            j += 3;
                            blue  = Math.abs(blue  - b_chk_val);
                            green = Math.abs(green - g_chk_val);
                            red   = Math.abs(red   - chk_val);
                            // A pixel is a mismatch if any single channel is off by more than
                            // difference.
                            if (difference < red  || difference < green || difference < blue) {
                                ++num_diff;
                            }
                        }
                        break;
                    case 8:
                        {
                            int local = (scanline_ptr[j++] & 0xff);
                            if (difference < Math.abs(local - chk_val)) {
                                ++num_diff;
                            }
                        }
                        break;
                    default:
                        return -21;
                }
            }
        }
        // The result is the percentage of mismatching pixels: 1000 mismatches in a 100x200 image
        // gives 5.0. A zero width or height yields NaN because the division is in double.
        return (((double) num_diff / header.biWidth) * 100.0) / header.biHeight;
    }

    /**
     * Blurs a block of lines with a weighted 3x3 average, the neighbours
     * being step bytes apart within a line.
     */
    private static void sub_blur_step(byte[] src_ptr, byte[] dst_ptr, int bytes_per_line, int nlines, int scale, int step) {
        // Step 1, 3 or 4 makes each neighbour the same channel of the adjacent pixel in 8-, 24- or
        // 32-bit data.
        byte[] dst_byte_ptr = dst_ptr;
        byte[] src_byte_ptr = src_ptr;
        int y_max = nlines - 1;
        int x_max = bytes_per_line - step;
        for (int y = 1; y < y_max; ++y) {
            // Only columns from step to below bytes_per_line - 3 * step, and rows 1 to nlines - 2,
            // are written. Other pixels keep whatever dst already held.
            for (int x = step; x < x_max - step * 2; ++x) {
                int loc = y * bytes_per_line + x;
                int t_val = (src_byte_ptr[loc]& 0xff) * scale;
                // 0 1
                t_val += src_byte_ptr[loc + step] & 0xff;
                // 0 -1
                t_val += src_byte_ptr[loc - step] & 0xff;
                // -1 -1    -1 0    -1 1
                t_val += src_byte_ptr[loc - bytes_per_line - step] & 0xff;
                t_val += src_byte_ptr[loc - bytes_per_line] & 0xff;
                t_val += src_byte_ptr[loc - bytes_per_line + step] & 0xff;
                // 1 -1    1 0    1 1
                t_val += src_byte_ptr[loc + bytes_per_line - step] & 0xff;
                t_val += src_byte_ptr[loc + bytes_per_line] & 0xff;
                t_val += src_byte_ptr[loc + bytes_per_line + step] & 0xff;

                // This is a weighted average of bytes, so it stays within 0..255. With scale 3,
                // centre 100 and all neighbours 20, the result is (300 + 160) / 11 = 41.
                t_val /= (8 + scale);
                dst_byte_ptr[loc] = (byte)(t_val & 0xff);
            }
        }
    }

    /**
     * Blurs an 8-bit block.
     */
    private static void sub_blur(byte[] src_ptr, byte[] dst_ptr, int bytes_per_line, int nlines, int scale) {
        sub_blur_step(src_ptr, dst_ptr, bytes_per_line, nlines, scale, 1);
    }

    /**
     * Applies the sharpen mask: dst = 2 * src - dst, saturated to a byte.
     */
    private static void sub_sharpen(byte[] src_ptr, byte[]dst_ptr, int bytes_per_line, int nlines) {
        byte[] dst_byte_ptr = dst_ptr;
        byte[] src_byte_ptr = src_ptr;
        for (int y = 0; y < nlines; ++y) {
            for (int x = 0; x < bytes_per_line; ++x) {
                int loc = y * bytes_per_line + x;
                // dst holds the blurred value here. Source 200 with blur 150 gives 250, and with
                // blur 90 gives 310, which saturates to 255.
                int mask = 2 * (src_byte_ptr[loc] & 0xff) - (dst_byte_ptr[loc] & 0xff);
                // saturation
                if (mask < 0) {
                    mask = 0;
                }
                else if (0xff < mask) {
                    mask = 0xff;
                }
                // put mask back into the destination
                dst_byte_ptr[loc] = (byte)(mask & 0xff);
            }
        }
    }

    private static void sub_blur_wd(byte[] src_ptr, byte[] dst_ptr, int bytes_per_line, int nlines, int scale) {
        byte[] dst_byte_ptr = dst_ptr;
        byte[] src_byte_ptr = src_ptr;

        int y_max = nlines - 1;
        int x_max = (bytes_per_line / 2) - 1;
        for (int y = 1; y < y_max; ++y) {
            for (int x = 1; x < x_max; ++x) {
                // x counts 16-bit words and loc is their byte offset.
                int loc = y * bytes_per_line + 2 * x;
                int ptr = SnbdUtil.byte2Short(src_byte_ptr, loc);
                ptr &= 0xffff;
                int t_word = ptr * scale;
                // 0 1
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc + 2);
                ptr &= 0xffff;
                t_word += ptr;

                // 0 -1
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc - 2);
                ptr &= 0xffff;
                t_word += ptr;

                // -1 -1
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc - bytes_per_line - 2);
                ptr &= 0xffff;
                t_word += ptr;
                // -1 0
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc - bytes_per_line);
                ptr &= 0xffff;
                t_word += ptr;
                // -1 1
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc - bytes_per_line + 2);
                ptr &= 0xffff;
                t_word += ptr;

                // 1 -1
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc + bytes_per_line - 2);
                ptr &= 0xffff;
                t_word += ptr;
                // 1 0
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc + bytes_per_line);
                ptr &= 0xffff;
                t_word += ptr;
                // 1 1
                ptr = SnbdUtil.byte2Short(src_byte_ptr, loc + bytes_per_line + 2);
                ptr &= 0xffff;
                t_word += ptr;

                t_word /= (8 + scale);
                t_word &= 0xffff;
                // The word is written back low byte first.
                dst_byte_ptr[loc] = (byte)(t_word & 0xff);
                t_word >>>= 8;
                dst_byte_ptr[loc + 1] = (byte)(t_word & 0xff);
            }
        }
    }

    private static void sub_sharpen_wd(byte[] src_ptr, byte[]dst_ptr, int bytes_per_line, int nlines) {
        byte[] dst_byte_ptr = dst_ptr;
        byte[] src_byte_ptr = src_ptr;
        int mask;
        for (int y = 0; y < nlines; ++y) {
            for (int x = 0; x < bytes_per_line; ++x) {
                int loc = 2 * (y * bytes_per_line + x);
                int ptr = SnbdUtil.byte2Short(src_byte_ptr, loc);
                ptr &= 0xffff;
                mask =  2 * ptr;
                ptr = SnbdUtil.byte2Short(dst_byte_ptr, loc);
                ptr &= 0xffff;
                mask -= ptr;

                if (mask < 0) {
                    mask = 0;
                } else if (0xffff < mask) {
                    mask = 0xffff;
                }

                dst_byte_ptr[loc] = (byte)(mask & 0xff);
                mask >>>= 8;
                dst_byte_ptr[loc + 1] = (byte)(mask & 0xff);
            }
        }
    }

    private static void sub_blur_24(byte[]  src_ptr, byte[]  dst_ptr, int bytes_per_line, int nlines, int scale) {
        sub_blur_step(src_ptr, dst_ptr, bytes_per_line, nlines, scale, 3);
    }

    private static void sub_blur_dw(byte[] src_ptr, byte[] dst_ptr, int bytes_per_line, int nlines, int scale) {
        sub_blur_step(src_ptr, dst_ptr, bytes_per_line, nlines, scale, 4);
    }

    /**
     * sharpen Bitmap
     */
    public static int sharpen_bitmap(Snowbnd snowbnd, int sharpnes) {
        if (null == snowbnd || null == snowbnd.dis_dib || null == snowbnd.dis_dib.header || (null == snowbnd.dis_dib.dib_ptr && null == snowbnd.dis_runs_ptrs)) {
            return -13;
        }

        Dib_Head header = snowbnd.dis_dib.header;
        // mono and 4-bit images cannot be sharpened
        if (1 == header.biBitCount || 4 == header.biBitCount) {
            return -21;
        }
        // check for palettized (8-bit grayscale we can sharpen)
        if (8 == header.biBitCount) {
            if (0 != SnbdUtil.is_color(snowbnd.dis_dib)) {
                return -22;
            }
        }

        // Clearing the low four bits rounds sharpnes down to a multiple of 16, towards minus
        // infinity for negatives. So 37 becomes 32 and sharp_value is (136 - 32) >>> 3 = 13, while
        // -37 becomes -48 and gives (136 - 48) >>> 3 = 11. Zero takes the else branch and gives
        // 17.
        sharpnes &= ~0x0f;
        int sharp_value;
        if (sharpnes > 0) {
            sharp_value = (17 * 8) - sharpnes;
            sharp_value >>>= 3;
        } else {
            sharp_value = (17 * 8) - sharpnes * (-1);
            sharp_value >>>= 3;
        }

        byte[] dib_ptr = new byte[3147728];
        byte[] dib_ptr_src = new byte[3147728];
        int  bytes_per_line = (int)SnbdUtil.size_for_long(header.biWidth, header.biBitCount);
        // Given that many bytes, how many lines can we process?
        int  num_lines = 3145728 / bytes_per_line;
        // leave room for the overlap lines
        num_lines -= 3;

        // make sure we never do more that what we got
        if (num_lines > header.biHeight) {
            num_lines = header.biHeight;
        }

        byte[] line_ptr;
        if (snowbnd.dis_dib.dib_ptr == null) {
            line_ptr = null;
        } else {
            line_ptr = snowbnd.dis_dib.dib_ptr;
        }

        int current_line = 0;

        int out_val;

        snowbnd.get_dib_raster(line_ptr, dib_ptr_src, 0x00, 0x00, bytes_per_line);

        do {
            // fill in the memory block to be filtered
            // which also includes 1 line above and below
            // the actual section to be worked on
            int c_offset = 0;
            // Reads num_lines + 2 rows from current_line, stopping at the image bottom.
            for (int j = 0; j < num_lines + 2; ++j) {
                if (current_line + j >= header.biHeight) {
                    break;
                }
                snowbnd.get_dib_raster(line_ptr, dib_ptr_src, c_offset, current_line + j, bytes_per_line);
                c_offset += bytes_per_line;
            }

            // copy original memory block for reference
            System.arraycopy(dib_ptr_src, 0, dib_ptr, 0, bytes_per_line * (num_lines + 2));

            // now that we have a valid block of data, filter it
            if (header.biBitCount == 8) {
                sub_blur(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 2, sharp_value);
                // apply the sharpen mask for positive sharpness
                if (sharpnes > 0) {
                    sub_sharpen(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 1);
                }
            }
            // else it's a 16-bit image
            else if (header.biBitCount == 16) {
                sub_blur_wd(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 2, sharp_value);
                // apply the sharpen mask for positive sharpness
                if (sharpnes > 0) {
                    sub_sharpen_wd(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 1);
                }
            } else if (header.biBitCount == 24) {
                sub_blur_24(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 2, sharp_value);
                // apply the sharpen mask for positive sharpness
                if (sharpnes > 0) {
                    sub_sharpen(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 1);
                }
            } else if (header.biBitCount == 32) {
                sub_blur_dw(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 2, sharp_value);
                // apply the sharpen mask for positive sharpness
                if (sharpnes > 0) {
                    sub_sharpen(dib_ptr_src, dib_ptr, bytes_per_line, num_lines + 1);
                }
            } else {
                return -21;
            }

            // finally put the line back out
            c_offset = 0;
            // Block row j + 1 goes back to image row current_line + j + 1, so the block's first
            // and last rows act only as context. Image row 0 and the last image row are never
            // written.
            for (int j = 0; j < num_lines; ++j) {
                if (current_line + j + 1 >= header.biHeight) {
                    break;
                }
                // A negative result aborts at once, and rows already written stay written.
                out_val = snowbnd.put_dib_raster_mes(dib_ptr, c_offset + bytes_per_line, line_ptr, current_line + j + 1, bytes_per_line, header.biHeight);
                if (out_val < 0) {
                	return out_val;
                }
                c_offset += bytes_per_line;
            }

            current_line += num_lines;
            // This shrinks the final block to the rows that remain.
            if ((header.biHeight - current_line) < num_lines) {
                num_lines = (header.biHeight - current_line);
            }
        } while (current_line < header.biHeight);

        // succeed!
        return 0;
    }

    /**
     * Returns 1, 8 or 24. An 8-bit palette that is_color reports as colour counts as 24. Otherwise
     * pixels are scanned with 3 bytes per pixel for 24-bit and 4 for other depths.
     */
    public static int detect_color(Snowbnd snowbnd) {
        Dib_Head header = snowbnd.dis_dib.header;
        if (1 == header.biBitCount) {
            return 1;
        } else if (8 == header.biBitCount) {
            if (0 != SnbdUtil.is_color(snowbnd.dis_dib)) {
                return 24;
            }
            return 8;
        } else {
            int bytes_per_line = (int)SnbdUtil.size_for_long(header.biWidth, header.biBitCount);
            int bytes_per_pixel = (24 == header.biBitCount) ? 3 : 4;
            int total_val = 1;

            // The ten spare bytes give slack beyond the computed line size.
            byte[] scanline_ptr = new byte[bytes_per_line + 10];
            int r;
            int g;
            int b;
            for (int y = 0; y < header.biHeight; ++y) {
                snowbnd.IMGLOW_get_raster(y, scanline_ptr);
                for (int x = 0; x < header.biWidth * bytes_per_pixel; x += bytes_per_pixel) {
                    r = scanline_ptr[x + 0] & 0xff;
                    g = scanline_ptr[x + 1] & 0xff;
                    b = scanline_ptr[x + 2] & 0xff;
                    if (r == g && r == b && g == b) {
                        // Since the channels are equal, this means a gray strictly between 10 and
                        // 245. Only near-black and near-white grays leave the result at 1.
                        if (1 == total_val && (r < 245 || g < 245 || b < 245) && (r > 10 || g > 10 || b > 10)) {
                            total_val = 8;
                        }
                    } else {
                        // The first coloured pixel decides the result, and setting y ends the
                        // outer loop as well.
                        total_val = 24;
                        y = header.biHeight;
                        break;
                    }
                }
            }
            return total_val;
        }
    }

    /**
     * Inverts the picture when too many of its pixels differ from the given color.
     * @param snowbnd: the handler of picture document
     * @param r
     * @param g
     * @param b: the reference color
     * @param difference: a constant number of how much distance between "match" and "non-match" pixels is ok
     * @param difference_per: percent of allowed "non-match" pixels; a negative value means 75.0
     * @return 1 if the picture was inverted, 0 if not, else an error code
     */
    public static int auto_invert(Snowbnd snowbnd, int r, int g, int b, int difference, double difference_per) {
        // 16-bit images are rejected before any scan.
        if (16 == snowbnd.dis_dib.header.biBitCount) {
            return -21;
        }

        if (0 <= r && 0 <= g && 0 <= b) {
        	double tmp_per = difference_per;
            if (0.0 > difference_per) {
            	tmp_per = 75.0;
            }
            // auto_detect is false, so the fast and coarse flags have no effect and every row is
            // scanned. An error from detect_blank_page is negative, and a NaN compares false, so
            // both cases return 0.
            if (tmp_per < detect_blank_page(snowbnd, false, r, g, b, difference, true, true)) {
                int inverted_val = invert_bitmap(snowbnd);
                if (0 <= inverted_val) {
                    return 1;
                } else {
                    return inverted_val;
                }
            } else {
                return 0;
            }
        }
        // A negative colour component gives -13.
        return -13;
    }
}
