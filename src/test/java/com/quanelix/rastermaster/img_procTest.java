/*
 * Tests Snowbnd and img_proc page operations on small synthetic pages, from rotation, flips and
 * resizing to thresholding, dithering, deskew, cropping, line and hole-punch removal, merging and
 * red-eye removal. Helpers read or change one pixel by copying its whole raster row out and, when
 * writing, back. Many cases threshold the page first, so operations are also checked on 1-bit
 * storage.
 */
package com.quanelix.rastermaster;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import Snow.Snowbnd;

class img_procTest {

	/** A white 8-bit grey page. */
	private static Snowbnd page8(int w, int h) {
		return new Snowbnd(w, h, 8);
	}

	/**
	 * Reading the row first keeps the other pixels; x indexes the byte directly, so this fits only
	 * 8-bit pages.
	 */
	private static void set8(Snowbnd s, int x, int y, int v) {
		byte[] row = new byte[s.getDis_rast_size()];
		s.get_save_raster(row, y, row.length);
		row[x] = (byte) v;
		s.put_raster(row, y, row.length);
	}

	private static int get8(Snowbnd s, int x, int y) {
		byte[] row = new byte[s.getDis_rast_size()];
		// A failed read would leave the fresh all-zero row, which reads as black, so the status is
		// asserted.
		assertTrue(s.IMGLOW_get_raster(y, row) >= 0);
		return row[x] & 0xff;
	}

	/** 1 for a white pixel of a 1-bit page. */
	private static int bit(Snowbnd s, int x, int y) {
		byte[] row = new byte[s.getDis_rast_size()];
		assertTrue(s.IMGLOW_get_raster(y, row) >= 0);
		// The leftmost pixel is in the top bit: x = 11 reads byte 1 shifted right by 7 - 3 = 4.
		return (row[x >> 3] >> (7 - (x & 7))) & 1;
	}

	private static int count8(Snowbnd s, int value) {
		int n = 0;
		for (int y = 0; y < s.getHeight(); y++)
			for (int x = 0; x < s.getWidth(); x++)
				if (get8(s, x, y) == value)
					n++;
		return n;
	}

	@Test
	void rotate90MovesAPixelClockwise() {
		Snowbnd s = page8(5, 3);
		set8(s, 1, 0, 0);
		// Angles are in hundredths of a degree; 9000 is a quarter turn, swapping width and height.
		assertEquals(0, s.IMG_rotate_bitmap(9000));
		assertEquals(3, s.getWidth());
		assertEquals(5, s.getHeight());
		// clockwise: (x, y) of a w x h page goes to (h-1-y, x)
		assertEquals(0, get8(s, 2, 1));
		assertEquals(1, count8(s, 0));
		assertEquals(0, s.IMG_rotate_bitmap(27000));
		assertEquals(5, s.getWidth());
		assertEquals(0, get8(s, 1, 0));
	}

	@Test
	void rotate90OfARunPageMovesAPixelClockwise() {
		Snowbnd s = page8(20, 10);
		set8(s, 3, 1, 0);
		assertEquals(0, s.IMG_thresh_mono());
		assertTrue(s.isDis_runs_buff());
		assertEquals(0, bit(s, 3, 1));
		assertEquals(0, s.IMG_rotate_bitmap(9000));
		assertEquals(10, s.getWidth());
		assertEquals(20, s.getHeight());
		assertEquals(0, bit(s, 8, 3));
		assertEquals(1, bit(s, 3, 8));
	}

	@Test
	void rotate180And24BitKeepColours() {
		Snowbnd s = new Snowbnd(4, 2, 24);
		byte[] row = new byte[s.getDis_rast_size()];
		s.get_save_raster(row, 0, row.length);
		row[0] = 10; row[1] = 20; row[2] = 30; // B,G,R of (0,0)
		s.put_raster(row, 0, row.length);
		// Three bytes per pixel: turning 4 x 2 by 180 degrees sends (0, 0) to (3, 1), bytes 9 to
		// 11 of row 1.
		assertEquals(0, s.IMG_rotate_bitmap(18000));
		s.IMGLOW_get_raster(1, row);
		assertArrayEquals(new byte[] { 10, 20, 30 }, java.util.Arrays.copyOfRange(row, 9, 12));
	}

	@Test
	void flipsMirrorAndKeepTheSize() {
		Snowbnd s = page8(5, 3);
		set8(s, 1, 0, 0);
		// Mirroring columns sends (1, 0) to (5 - 1 - 1, 0) = (3, 0); the y flip then sends it to
		// (3, 2).
		assertEquals(0, s.IMG_flip_bitmapx());
		assertEquals(5, s.getWidth());
		assertEquals(3, s.getHeight());
		assertEquals(0, get8(s, 3, 0));
		assertEquals(0, s.IMG_flip_bitmapy());
		assertEquals(0, get8(s, 3, 2));
		assertEquals(1, count8(s, 0));
	}

	@Test
	void flipOfA1BitRunPage() {
		// Width 13 leaves three unused bits at the end of each 1-bit row, yet pixels 0 and 1 must
		// land on 12 and 11.
		Snowbnd s = page8(13, 2);
		set8(s, 0, 0, 0);
		set8(s, 1, 0, 0);
		s.IMG_thresh_mono();
		assertEquals(0, s.IMG_flip_bitmapx());
		assertEquals(0, bit(s, 12, 0));
		assertEquals(0, bit(s, 11, 0));
		assertEquals(1, bit(s, 0, 0));
	}

	@Test
	void invertTurnsWhiteBlack() {
		Snowbnd s = page8(4, 4);
		set8(s, 2, 2, 0);
		assertEquals(0, s.IMG_invert_bitmap());
		assertEquals(255, get8(s, 2, 2));
		assertEquals(15, count8(s, 0));
	}

	@Test
	void resizeChangesTheSizeAndKeepsTheContent() {
		Snowbnd s = page8(10, 6);
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 5; x++)
				set8(s, x, y, 0);
		// Black columns 0 to 4 of 10 must become 0 to 9 of 20, so the edge stays mid-page.
		assertEquals(0, s.IMG_resize_bitmap(20, 3));
		assertEquals(20, s.getWidth());
		assertEquals(3, s.getHeight());
		assertEquals(0, get8(s, 0, 1));
		assertEquals(0, get8(s, 9, 2));
		assertEquals(255, get8(s, 10, 0));
		assertEquals(255, get8(s, 19, 2));
	}

	@Test
	void promote24KeepsTheGrey() {
		Snowbnd s = page8(3, 2);
		set8(s, 1, 1, 100);
		assertEquals(0, s.IMG_promote_24());
		assertEquals(24, s.getBitsPerPixel());
		byte[] row = new byte[s.getDis_rast_size()];
		s.IMGLOW_get_raster(1, row);
		// Each grey value is copied into all three colour bytes, so pixel 1 holds 100 in bytes 3
		// to 5.
		assertEquals(100, row[3] & 0xff);
		assertEquals(100, row[4] & 0xff);
		assertEquals(100, row[5] & 0xff);
		assertEquals(255, row[0] & 0xff);
	}

	@Test
	void ditherOfAGreyRampGivesBothColours() {
		Snowbnd s = page8(64, 8);
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 64; x++)
				set8(s, x, y, x * 4);
		assertEquals(0, s.IMG_diffusion_mono());
		assertEquals(1, s.getBitsPerPixel());
		// Values run 0 to 60 in the 16 left columns and 192 to 252 in the 16 right ones, 128
		// pixels at each end.
		int whiteLeft = 0, whiteRight = 0;
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 16; x++) {
				whiteLeft += bit(s, x, y);
				whiteRight += bit(s, 63 - x, y);
			}
		assertTrue(whiteLeft < 40, "dark end mostly black: " + whiteLeft);
		assertTrue(whiteRight > 88, "light end mostly white: " + whiteRight);
	}

	@Test
	void thresholdSplitsAtMidGrey() {
		Snowbnd s = page8(8, 1);
		set8(s, 2, 0, 100);
		set8(s, 5, 0, 200);
		assertEquals(0, s.IMG_thresh_mono());
		assertEquals(1, s.getBitsPerPixel());
		assertEquals(0, bit(s, 2, 0));
		assertEquals(1, bit(s, 5, 0));
		assertEquals(-21, s.IMG_thresh_mono());
	}

	@Test
	void blankPageIsDetectedAndABlackSquareIsNot() {
		Snowbnd s = page8(100, 100);
		assertEquals(0.0, img_proc.detect_blank_page(s, false, 255, 255, 255, 10, false, false));
		for (int y = 40; y < 50; y++)
			for (int x = 40; x < 50; x++)
				set8(s, x, y, 0);
		// A 10 x 10 square, 100 of the 10000 pixels, moves the result from 0.0 to 1.0, within
		// 1e-9.
		assertEquals(1.0, img_proc.detect_blank_page(s, false, 255, 255, 255, 10, false, false), 1e-9);
	}

	@Test
	void deskewAngleIsNearTheSlant() {
		int w = 400, h = 400;
		Snowbnd s = page8(w, h);
		double slope = Math.tan(Math.toRadians(3));
		// rows of short dashes, all slanting down by 3 degrees
		for (int line = 60; line < 340; line += 20)
			for (int x = 50; x < 350; x++)
				if ((x / 6) % 2 == 0)
					set8(s, x, line + (int) Math.round((x - 50) * slope), 0);
		assertEquals(0, s.IMG_thresh_mono());
		int[] angle = new int[1];
		assertEquals(0, img_proc.get_deskew_angle(s, angle, -10, 10));
		// lines falling to the right give a negative angle
		assertEquals(-3, angle[0], 1);
	}

	@Test
	void resizeOfARunPageScalesTheBlackPart() {
		Snowbnd s = page8(13, 5);
		for (int y = 0; y < 5; y++)
			for (int x = 0; x < 6; x++)
				set8(s, x, y, 0);
		s.IMG_thresh_mono();
		// Black columns 0 to 5 of 13 double to 0 to 11 of 26, so 12 is the first white column.
		assertEquals(0, s.IMG_resize_bitmap(26, 10));
		assertEquals(26, s.getWidth());
		assertEquals(10, s.getHeight());
		assertEquals(0, bit(s, 11, 9));
		assertEquals(1, bit(s, 12, 0));
	}

	@Test
	void resizeToGrayAveragesBlackAndWhite() {
		Snowbnd s = page8(40, 20);
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 40; x += 2)
				set8(s, x, y, 0);
		s.IMG_thresh_mono();
		// Each output pixel covers a 4 x 4 block of alternating black and white columns, averaging
		// near 127.
		assertEquals(0, img_proc.resize_to_gray(s, 10, 5));
		assertEquals(8, s.getBitsPerPixel());
		assertEquals(10, s.getWidth());
		assertEquals(127, get8(s, 4, 2), 2);
		assertEquals(-21, img_proc.resize_to_gray(s, 5, 5));
	}

	/** A white 1-bit page held as a raster rather than as runs. */
	private static Snowbnd rasterPage1(int w, int h) {
		// The 8-bit page is rebuilt around a 1-bit buffer filled white; the row size is reset
		// because the pixel helpers size their row arrays from it.
		Snowbnd s = page8(w, h);
		int stride = SnbdUtil.size_for_long(w, 1);
		s.dis_dib.header.biBitCount = 1;
		s.dis_dib.dib_ptr = new byte[stride * h];
		java.util.Arrays.fill(s.dis_dib.dib_ptr, (byte) 0xff);
		SnbdUtil.create_dib_palette(s.dis_dib, "tiff");
		s.setDis_rast_size(stride);
		s.setDis_runs_buff(false);
		return s;
	}

	private static String dump1(Snowbnd s) {
		StringBuilder sb = new StringBuilder();
		for (int y = 0; y < s.getHeight(); y++) {
			for (int x = 0; x < s.getWidth(); x++)
				sb.append(bit(s, x, y) == 0 ? '#' : '.');
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	void resizeOfA1BitRasterPageScalesTheBlackPart() {
		Snowbnd s = rasterPage1(13, 5);
		byte[] row = new byte[s.getDis_rast_size()];
		for (int y = 0; y < 5; y++) {
			s.get_save_raster(row, y, row.length);
			row[0] = 0; // pixels 0..7 black
			s.put_raster(row, y, row.length);
		}
		// Black pixels 0 to 7 double to 0 to 15, so pixel 16 is the first white one.
		assertEquals(0, s.IMG_resize_bitmap(26, 10));
		assertEquals(26, s.getWidth());
		assertEquals(10, s.getHeight());
		assertEquals(0, bit(s, 15, 9));
		assertEquals(1, bit(s, 16, 0));
	}

	@Test
	void flipAndRotateOfA1BitRasterPage() {
		for (int w : new int[] { 5, 8, 13 }) {
			Snowbnd s = rasterPage1(w, 3);
			byte[] row = new byte[s.getDis_rast_size()];
			s.get_save_raster(row, 1, row.length);
			row[0] &= (byte) 0x7f; // pixel (0, 1) black
			s.put_raster(row, 1, row.length);
			assertEquals(0, s.IMG_flip_bitmapx());
			assertEquals(0, bit(s, w - 1, 1), "width " + w);
			assertEquals(1, bit(s, 0, 1));
			assertEquals(0, s.IMG_rotate_bitmap(18000));
			assertEquals(0, bit(s, 0, 1), "width " + w);
		}
	}

	@Test
	void autocropWithoutMarginKeepsExactlyTheBlackArea() {
		Snowbnd s = page8(30, 20);
		for (int y = 5; y < 10; y++)
			for (int x = 8; x < 14; x++)
				set8(s, x, y, 0);
		s.IMG_thresh_mono();
		// With margin 0 only the black block, x 8 to 13 and y 5 to 9, remains: 6 x 5.
		assertEquals(0, img_proc.autocrop_bitmap(s, 0));
		assertEquals(6, s.getWidth());
		assertEquals(5, s.getHeight());
		assertEquals("######\n######\n######\n######\n######\n", dump1(s));
	}

	@Test
	void removeLinesDropsRunsLongerThanTheGap() {
		Snowbnd s = page8(20, 6);
		for (int x = 2; x < 16; x++)
			set8(s, x, 1, 0);
		for (int y = 1; y < 5; y++)
			for (int x = 10; x < 13; x++)
				set8(s, x, y, 0);
		s.IMG_thresh_mono();
		assertEquals(0, img_proc.remove_lines(s, 1, 0, 5));
		// The 14-pixel line on row 1 goes, including the block's top row inside it, while the
		// block's 3-pixel runs below stay black.
		assertEquals(1, bit(s, 5, 1));
		assertEquals(1, bit(s, 11, 1));
		assertEquals(0, bit(s, 11, 3));
	}

	@Test
	void patternFillStartsAtItsColumn() {
		Snowbnd s = page8(20, 4);
		// A 4 x 2 area from (5, 1) gets the two pattern bytes alternating by column, byte 0 first:
		// x 5 holds 0, x 6 and 8 hold 100, and x 4, x 9 and row 3 stay white.
		assertEquals(0, img_proc.fill_bitmap_pattern(s, 5, 1, 4, 2, 2, 1, 0, 0, new byte[] { 0, 100 }));
		assertEquals(255, get8(s, 4, 1));
		assertEquals(0, get8(s, 5, 1));
		assertEquals(100, get8(s, 6, 1));
		assertEquals(100, get8(s, 8, 2));
		assertEquals(255, get8(s, 9, 1));
		assertEquals(255, get8(s, 5, 3));
	}

	@Test
	void mergeBlockCopiesTheSourceIntoTheTarget() {
		Snowbnd target = page8(10, 6);
		Snowbnd block = page8(3, 2);
		set8(block, 0, 0, 0);
		set8(block, 2, 1, 50);
		// The block's (0, 0) lands at (4, 2) and (2, 1) at (6, 3); only those 2 of 60 pixels leave
		// white.
		assertEquals(0, img_proc.merge_block(block, target, 4, 2, 0));
		assertEquals(0, get8(target, 4, 2));
		assertEquals(50, get8(target, 6, 3));
		assertEquals(2, 60 - count8(target, 255));
		// a block hanging off the left edge keeps only its right part
		target = page8(10, 4);
		block = page8(4, 2);
		set8(block, 2, 0, 30);
		set8(block, 3, 1, 40);
		// At x -2, block columns 0 and 1 fall off, so (2, 0) lands at (0, 1) and (3, 1) at (1, 2).
		assertEquals(0, img_proc.merge_block(block, target, -2, 1, 0));
		assertEquals(30, get8(target, 0, 1));
		assertEquals(40, get8(target, 1, 2));
		assertEquals(2, 40 - count8(target, 255));
	}

	@Test
	void holePunchRemovalEndsOnANarrowPage() {
		// a checkerboard of 10 pixel squares: after the turn the page is 90 pixels wide, where
		// a group of one candidate row must still move the scan on
		Snowbnd s = page8(120, 90);
		for (int y = 0; y < 90; y++)
			for (int x = 0; x < 120; x++)
				if ((x / 10 + y / 10) % 2 == 0 || (y > 40 && y < 44 && x > 4 && x < 115))
					set8(s, x, y, 0);
		s.IMG_thresh_mono();
		// The call runs on another thread and fails after 10 seconds, so a scan that stops
		// advancing ends the test instead of hanging it.
		assertTimeoutPreemptively(java.time.Duration.ofSeconds(10), () -> assertEquals(0, img_proc.remove_holepunch(s, 1)));
	}

	private static Snowbnd redEyes() {
		// The 6 x 6 patch at x 50 to 55, y 80 to 85 holds B, G, R = 30, 30, 220 on a white page.
		Snowbnd s = new Snowbnd(200, 200, 24);
		byte[] row = new byte[s.getDis_rast_size()];
		for (int y = 80; y < 86; y++) {
			s.get_save_raster(row, y, row.length);
			for (int x = 50; x < 56; x++) {
				row[3 * x] = 30;
				row[3 * x + 1] = 30;
				row[3 * x + 2] = (byte) 220;
			}
			s.put_raster(row, y, row.length);
		}
		return s;
	}

	@Test
	void redEyeInsideTheAreaLosesItsRed() {
		Snowbnd s = redEyes();
		// Inside the area the red byte drops to 30, the patch's green and blue level; an area
		// given as 100, 100, 50, 50 leaves it at 220.
		assertEquals(0, img_proc.remove_red_eye(s, 0, 0, 200, 200));
		byte[] row = new byte[s.getDis_rast_size()];
		s.IMGLOW_get_raster(82, row);
		assertEquals(30, row[3 * 52 + 2] & 0xff);
		s = redEyes();
		assertEquals(0, img_proc.remove_red_eye(s, 100, 100, 50, 50));
		s.IMGLOW_get_raster(82, row);
		assertEquals(220, row[3 * 52 + 2] & 0xff);
	}
}
