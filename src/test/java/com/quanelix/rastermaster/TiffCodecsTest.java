/*
 * Round-trips raster pages through the SDK's codecs and checks what comes back. page() builds W by
 * H test pages in memory. They are encoded by the SDK writers (write, save, ccittData), by
 * javax.imageio's TIFF writer, or as byte streams assembled by hand. They are decoded with load()
 * or a format-specific opener, then compared row by row through IMGLOW_get_raster. maxDiff demands
 * exact equality for lossless paths, while meanDiff or a summed error bounds the lossy JPEG paths.
 * maxDiff and meanDiff both assume the fixed W by H size, so pages of other sizes need their own
 * comparison loops.
 */
package com.quanelix.rastermaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * TIFF (CCITT G3/G4, LZW, PackBits, JPEG, JBIG), JPEG, JBIG, EPS and IOCA through Snowbnd:
 * pages built in memory are saved by the SDK's writers and read back by its readers and by
 * javax.imageio.
 */
class TiffCodecsTest {

	/**
	 * 203 is not a multiple of 8 (203 & 7 = 3), so a 1-bit row fills 25 whole bytes plus 3 bits of
	 * a 26th, which exercises the padding at the end of each row.
	 */
	private static final int W = 203;
	private static final int H = 61;

	/** A page of the given depth with a pattern that has long and short runs of every kind. */
	private static Snowbnd page(int bpp) {
		Snowbnd s = new Snowbnd(W, H, bpp);
		// The same length sizes the buffer and is passed to put_raster as the row length.
		int len = SnbdUtil.size_for_long(W, bpp);
		byte[] row = new byte[len];
		for (int y = 0; y < H; y++) {
			// The row buffer is reused for every y, and the 1-bit branch only ORs bits in, so it
			// has to start from zero each time.
			Arrays.fill(row, (byte) 0);
			for (int x = 0; x < W; x++) {
				if (bpp == 1) {
					// Diagonal bands plus scattered points from a quadratic give both long and
					// short runs; for example x=0, y=0 gives (0+0)%3 == 0, so that pixel is black.
					boolean black = (x / 7 + y / 5) % 3 == 0 || (x * x + y * y) % 97 < 9;
					if (!black) {
						// A set bit means white, most significant bit first: x=10 lands in byte 1
						// with mask 0x80>>2 = 0x20.
						row[x >> 3] |= 0x80 >> (x & 7);
					}
				} else if (bpp == 8) {
					// Grey ramp; the byte cast wraps values past 255.
					row[x] = (byte) (x + 2 * y);
				} else {
					// Each channel gets a different ramp, so a swapped B/R order would show up as
					// a difference.
					row[x * 3] = (byte) x;
					row[x * 3 + 1] = (byte) (3 * y);
					row[x * 3 + 2] = (byte) ((x + y) / 2);
				}
			}
			// A negative return from put_raster is an error.
			assertTrue(s.put_raster(row, y, len) >= 0);
		}
		return s;
	}

	/** Saves through Snowbnd (unlicensed, so the page carries the evaluation watermark). */
	private static byte[] save(Snowbnd s, int format) {
		// Out-parameter: on failure it holds the code shown in the assertion message.
		int[] len = new int[1];
		byte[] data = s.IMG_save_bitmap(-1, -1, format, len);
		assertNotNull(data, "save of format " + format + " gave " + len[0]);
		return data;
	}

	/** The writers' output for the page itself: TIFF with compression comp, or JPEG (-1), JBIG (-2). */
	private static byte[] write(Snowbnd s, int comp) {
		// A memory-backed handle, so the writer's bytes can be taken back with getDos instead of
		// from a file.
		SnbdFileio fh = new SnbdFileio();
		fh.OS_open(new byte[4096], 65536, 2);
		// comp -1 selects the JPEG writer and -2 the JBIG writer; any other value is a TIFF
		// compression code, with header flag 1 (ccittData passes 0 for bare data).
		int rc = comp == -1 ? jpg_save.save_jpg_file(fh, s.dis_dib, s)
				: comp == -2 ? jbg_save.saveJbig(fh, s.dis_dib, s) : tif_save.saveTiff(fh, s.dis_dib, s, 1, comp);
		assertEquals(0, rc, "write " + comp);
		// The backing buffer can be larger than what was written, so it is trimmed to the file
		// position.
		return Arrays.copyOf(fh.getDos(), fh.getFile_pos());
	}

	private static Snowbnd load(byte[] data) {
		Snowbnd s = new Snowbnd();
		// Page index 0 is the first page; a negative return code means the load failed.
		int rc = s.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(data)), 0);
		assertTrue(rc >= 0, "load gave " + rc);
		return s;
	}

	/** Largest difference between the samples of two pages of the same size and depth. */
	private static int maxDiff(Snowbnd a, Snowbnd b) {
		assertEquals(a.getWidth(), b.getWidth());
		assertEquals(a.getHeight(), b.getHeight());
		assertEquals(a.getBitsPerPixel(), b.getBitsPerPixel());
		int bpp = a.getBitsPerPixel();
		// Bytes that carry pixels, without row padding: 26 at 1 bit, 203 at 8 bits, 609 at 24
		// bits.
		int used = (W * bpp + 7) / 8;
		byte[] r1 = new byte[SnbdUtil.size_for_long(W, bpp)];
		byte[] r2 = new byte[r1.length];
		int max = 0;
		for (int y = 0; y < H; y++) {
			a.IMGLOW_get_raster(y, r1);
			b.IMGLOW_get_raster(y, r2);
			for (int i = 0; i < used; i++) {
				// For the last 1-bit byte, W&7 = 3 gives 0xff00>>3 = 0x1fe0. Its low byte 0xe0
				// keeps only pixels 200 to 202; the mask bits above 7 only see the sign copies of
				// bit 7, which is already in the mask.
				int m = bpp == 1 && i == used - 1 ? 0xff00 >> (W & 7) : 0xff;
				// At 1 bit any mismatching pixel counts as 255; deeper pages use the absolute byte
				// difference.
				int d = bpp == 1 ? ((r1[i] ^ r2[i]) & m) != 0 ? 255 : 0 : Math.abs((r1[i] & 0xff) - (r2[i] & 0xff));
				max = Math.max(max, d);
			}
		}
		return max;
	}

	/** Mean absolute difference per sample of two 24-bit or 8-bit pages. */
	private static double meanDiff(Snowbnd a, Snowbnd b) {
		int bpp = a.getBitsPerPixel();
		byte[] r1 = new byte[SnbdUtil.size_for_long(W, bpp)];
		byte[] r2 = new byte[r1.length];
		long sum = 0;
		// Exact only for 8 and 24 bits, the only depths this is called with.
		int used = W * bpp / 8;
		for (int y = 0; y < H; y++) {
			a.IMGLOW_get_raster(y, r1);
			b.IMGLOW_get_raster(y, r2);
			for (int i = 0; i < used; i++) {
				sum += Math.abs((r1[i] & 0xff) - (r2[i] & 0xff));
			}
		}
		// Mean over all used samples: 609 × 61 at 24 bits.
		return (double) sum / (used * H);
	}

	@Test
	void bilevelTiffsReadBackPixelForPixel() throws Exception {
		Snowbnd src = page(1);
		// G4, G4 with fill order 2, G3, Modified Huffman, G3 2-D, LZW, PackBits, none, JBIG
		for (int format : new int[] { 4, 4000, 3, 2, 45, 5, 32773, 1, 34661 }) {
			byte[] data = write(src, format);
			assertEquals(0, maxDiff(src, load(data)), "format " + format);
			// The 34661 output is checked only through Snowbnd and skips the javax.imageio
			// comparison.
			if (format == 34661) {
				continue;
			}
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
			assertNotNull(img, "javax.imageio reads format " + format);
			// 32 bytes hold the 26 data bytes of a 203-pixel row.
			byte[] row = new byte[32];
			for (int y = 0; y < H; y++) {
				src.IMGLOW_get_raster(y, row);
				for (int x = 0; x < W; x++) {
					// In the SDK raster a 1 bit is white, read most significant bit first.
					boolean white = ((row[x >> 3] >> (7 - (x & 7))) & 1) != 0;
					// The blue byte of javax.imageio's RGB above 128 counts as white, so both
					// readers must agree on the colour of every pixel.
					assertEquals(white, (img.getRGB(x, y) & 0xff) > 128, "format " + format + " at " + x + "," + y);
				}
			}
		}
	}

	@Test
	void greyAndColourLzwExactJpegClose() throws Exception {
		for (int bpp : new int[] { 8, 24 }) {
			Snowbnd src = page(bpp);
			// LZW is lossless at both depths, so the difference must be zero.
			assertEquals(0, maxDiff(src, load(write(src, 5))), "LZW " + bpp);
			assertNotNull(ImageIO.read(new ByteArrayInputStream(write(src, 5))), "javax.imageio reads LZW " + bpp);
			// JPEG in TIFF, JPEG
			for (int format : new int[] { 7, -1 }) {
				byte[] data = write(src, format);
				// Lossy, so only the mean error per sample is bounded, below 4.
				assertTrue(meanDiff(src, load(data)) < 4, "JPEG format " + format + " bpp " + bpp);
				assertNotNull(ImageIO.read(new ByteArrayInputStream(data)), "javax.imageio reads format " + format);
			}
		}
	}

	/** A TIFF written by javax.imageio (several strips at this size, JPEG with separate tables). */
	private static byte[] imageioTiff(BufferedImage img, String compression) throws Exception {
		// Takes the first TIFF writer that javax.imageio registers.
		javax.imageio.ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		javax.imageio.stream.ImageOutputStream out = ImageIO.createImageOutputStream(bos);
		w.setOutput(out);
		javax.imageio.ImageWriteParam p = w.getDefaultWriteParam();
		// setCompressionType is only accepted once the mode is MODE_EXPLICIT; the ImageWriteParam
		// contract throws otherwise.
		p.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
		p.setCompressionType(compression);
		w.write(null, new javax.imageio.IIOImage(img, null, null), p);
		out.close();
		return bos.toByteArray();
	}

	@Test
	void tiffsWrittenByImageioReadThroughSnowbnd() throws Exception {
		// Larger than the SDK test page, so javax.imageio splits the image into several strips.
		int w = 640, h = 300;
		BufferedImage bw = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
		BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Diagonal bands plus a filled disc of radius 80 centred at (300,150) set the
				// white pixels.
				if ((x / 9 + y / 4) % 3 == 0 || (x - 300) * (x - 300) + (y - 150) * (y - 150) < 6400) {
					bw.setRGB(x, y, 0xffffff);
				}
				// Red rises with x, green with y and blue along the diagonal, so any misplaced
				// strip shows as a large error.
				rgb.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | ((x + y) / 4 & 0xff));
			}
		}
		for (String c : new String[] { "CCITT RLE", "CCITT T.4", "CCITT T.6", "LZW", "PackBits", "Deflate" }) {
			Snowbnd s = load(imageioTiff(bw, c));
			byte[] row = new byte[SnbdUtil.size_for_long(w, 1)];
			for (int y = 0; y < h; y++) {
				s.IMGLOW_get_raster(y, row);
				for (int x = 0; x < w; x++) {
					boolean white = ((row[x >> 3] >> (7 - (x & 7))) & 1) != 0;
					// The SDK's white bit must match javax.imageio's white pixel at every
					// position.
					assertEquals((bw.getRGB(x, y) & 0xff) > 128, white, c + " at " + x + "," + y);
				}
			}
		}
		for (String c : new String[] { "LZW", "JPEG", "Deflate" }) {
			Snowbnd s = load(imageioTiff(rgb, c));
			// RGB TIFFs must decode to 24 bits per pixel.
			assertEquals(24, s.getBitsPerPixel());
			byte[] row = new byte[SnbdUtil.size_for_long(w, 24)];
			long sum = 0;
			for (int y = 0; y < h; y++) {
				s.IMGLOW_get_raster(y, row);
				for (int x = 0; x < w; x++) {
					int v = rgb.getRGB(x, y);
					// Only blue (row byte 0 against the low RGB byte) and red (row byte 2 against
					// bits 16 to 23) are compared, which also checks the B, G, R order of the SDK
					// raster.
					sum += Math.abs((row[x * 3] & 0xff) - (v & 0xff)) + Math.abs((row[x * 3 + 2] & 0xff) - ((v >> 16) & 0xff));
				}
			}
			// 2 × 640 × 300 = 384000 samples: JPEG may average under 3, and the lossless codecs
			// are allowed a total error under 384.
			assertTrue(sum / (2.0 * w * h) < ("JPEG".equals(c) ? 3 : 0.001), c + " mean error " + sum / (2.0 * w * h));
		}
	}

	@Test
	void lzwWithHorizontalPredictorReadsBackExactly() throws Exception {
		int w = 90, h = 40;
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Red up to 178 and green up to 117 keep each channel within a byte; blue wraps
				// through the & 0xff.
				im.setRGB(x, y, (x * 2) << 16 | (y * 3) << 8 | ((x * y) & 0xff));
			}
		}
		javax.imageio.ImageWriter wr = ImageIO.getImageWritersByFormatName("tiff").next();
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		javax.imageio.stream.ImageOutputStream out = ImageIO.createImageOutputStream(bos);
		wr.setOutput(out);
		javax.imageio.ImageWriteParam p = wr.getDefaultWriteParam();
		p.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
		p.setCompressionType("LZW");
		// The default metadata is turned into a TIFFDirectory so that a tag can be added to it
		// before writing.
		javax.imageio.plugins.tiff.TIFFDirectory dir = javax.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(
				wr.getDefaultImageMetadata(new javax.imageio.ImageTypeSpecifier(im), p));
		// Predictor value 2 is TIFF horizontal differencing, so the reader has to undo the per-row
		// differences after LZW decoding.
		dir.addTIFFField(new javax.imageio.plugins.tiff.TIFFField(javax.imageio.plugins.tiff.BaselineTIFFTagSet.getInstance()
				.getTag(javax.imageio.plugins.tiff.BaselineTIFFTagSet.TAG_PREDICTOR), 2));
		wr.write(null, new javax.imageio.IIOImage(im, null, dir.getAsMetadata()), p);
		out.close();
		Snowbnd s = load(bos.toByteArray());
		byte[] r = new byte[SnbdUtil.size_for_long(w, 24)];
		for (int y = 0; y < h; y++) {
			s.IMGLOW_get_raster(y, r);
			for (int x = 0; x < w; x++) {
				// Pixels are rebuilt from the B, G, R bytes and must equal the source RGB exactly.
				assertEquals(im.getRGB(x, y) & 0xffffff, (r[x * 3 + 2] & 0xff) << 16 | (r[x * 3 + 1] & 0xff) << 8 | (r[x * 3] & 0xff),
						"pixel " + x + "," + y);
			}
		}
	}

	@Test
	void tiledTiffsLoadAtEveryDepth() throws Exception {
		int w = 100, h = 70;
		// setRGB maps colours to the nearest grey or to black and white for the grey and binary
		// types, so the expected value comes from the raster, not from the colour given.
		for (int type : new int[] { BufferedImage.TYPE_3BYTE_BGR, BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_BYTE_BINARY }) {
			BufferedImage im = new BufferedImage(w, h, type);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// 5 by 3 checkerboard cells alternating white and a colour ramp.
					im.setRGB(x, y, (x / 5 + y / 3) % 2 == 0 ? 0xffffff : (x * 2) << 16 | (y * 3) << 8 | 77);
				}
			}
			for (String c : new String[] { "LZW", "PackBits", "CCITT T.6" }) {
				// CCITT compression applies only to bilevel images.
				if (c.startsWith("CCITT") && type != BufferedImage.TYPE_BYTE_BINARY) {
					continue;
				}
				javax.imageio.ImageWriter wr = ImageIO.getImageWritersByFormatName("tiff").next();
				java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
				javax.imageio.stream.ImageOutputStream out = ImageIO.createImageOutputStream(bos);
				wr.setOutput(out);
				javax.imageio.ImageWriteParam p = wr.getDefaultWriteParam();
				p.setTilingMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
				// 100 by 70 in 32 by 32 tiles gives 4 by 3 tiles, the last column 4 pixels wide
				// and the last row 6 rows high, so the reader must clip partial edge tiles.
				p.setTiling(32, 32, 0, 0);
				p.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
				p.setCompressionType(c);
				wr.write(null, new javax.imageio.IIOImage(im, null, null), p);
				out.close();
				Snowbnd s = load(bos.toByteArray());
				int bpp = s.getBitsPerPixel();
				byte[] r = new byte[SnbdUtil.size_for_long(w, bpp)];
				for (int y = 0; y < h; y++) {
					s.IMGLOW_get_raster(y, r);
					for (int x = 0; x < w; x++) {
						// At 24 bits the whole RGB is compared; otherwise the first band sample,
						// which for the binary image is 0 or 1 and must equal the decoded bit.
						int expect = bpp == 24 ? im.getRGB(x, y) & 0xffffff : im.getRaster().getSample(x, y, 0);
						int got = bpp == 24 ? (r[x * 3 + 2] & 0xff) << 16 | (r[x * 3 + 1] & 0xff) << 8 | (r[x * 3] & 0xff)
								: bpp == 8 ? r[x] & 0xff : (r[x >> 3] >> (7 - (x & 7))) & 1;
						assertEquals(expect, got, c + " " + bpp + "-bit tile pixel " + x + "," + y);
					}
				}
			}
		}
	}

	@Test
	void twoPageTiffHasTwoPagesAndItsSecondLoads(@TempDir Path dir) throws Exception {
		File f = dir.resolve("two.tif").toFile();
		Snowbnd p1 = page(1);
		Snowbnd p2 = page(8);
		SnbdFileio fh = new SnbdFileio();
		// The file is written, closed, then reopened with a different mode for the second save.
		fh.OS_open(f.getPath(), 2);
		assertEquals(0, tif_save.saveTiff(fh, p1.dis_dib, p1, 1, 4));
		fh.OS_close();
		// a second save into the same file appends a page
		fh = new SnbdFileio();
		fh.OS_open(f.getPath(), 1);
		assertEquals(0, tif_save.saveTiff(fh, p2.dis_dib, p2, 1, 32773));
		fh.OS_close();

		byte[] data = Files.readAllBytes(f.toPath());
		// IMGLOW_get_pages counts the pages from a stream.
		assertEquals(2, new Snowbnd().IMGLOW_get_pages(new DataInputStream(new ByteArrayInputStream(data))));
		Snowbnd second = new Snowbnd();
		// Page index 1 loads the second page straight from the path.
		assertTrue(second.IMG_decompress_bitmap(f.getPath(), 1) >= 0);
		assertEquals(0, maxDiff(p2, second));

		// the second page extracted on its own and appended to a one page file
		fh = new SnbdFileio();
		fh.OS_open(f.getPath(), 0);
		int[] ret = new int[1];
		// The returned buffer's valid length is in ret[0], so it is trimmed with copyOf before
		// use.
		byte[] extracted = tiff.extract_page(fh, 1, ret);
		fh.OS_close();
		assertNotNull(extracted, "extract gave " + ret[0]);
		File g = dir.resolve("append.tif").toFile();
		// A one-page G4 file is the target of the append.
		Files.write(g.toPath(), write(p1, 4));
		fh = new SnbdFileio();
		fh.OS_open(g.getPath(), 1);
		// append_page returns a positive value on success.
		assertTrue(tiff.append_page(fh, Arrays.copyOf(extracted, ret[0])) > 0);
		fh.OS_close();
		fh = new SnbdFileio();
		fh.OS_open(g.getPath(), 0);
		// The page count is read back through the tiff class's own counter, on a fresh handle.
		assertEquals(2, tiff.get_tiff_pages(fh));
		fh.OS_close();
		Snowbnd appended = new Snowbnd();
		assertTrue(appended.IMG_decompress_bitmap(g.getPath(), 1) >= 0);
		// (unlicensed, the extracted page carries the evaluation watermark)
		assertEquals(0, maxDiff(load(Arrays.copyOf(extracted, ret[0])), appended));
	}

	@Test
	void jbigReadsBackIdentical() {
		Snowbnd src = page(1);
		// The JBIG writer's output must read back pixel for pixel.
		assertEquals(0, maxDiff(src, load(write(src, -2))));
		// and through Snowbnd's own JBIG save: same size, readable
		Snowbnd back = load(save(src, 71));
		assertEquals(W, back.getWidth());
		assertEquals(H, back.getHeight());
	}

	@Test
	void jbigKeepsBlackBlackWhenThePaletteListsWhiteFirst() {
		// four black pixels on white, with white as palette entry 0
		Snowbnd s = PclSaveTest.page(16, 1, 1, new byte[][] {{(byte) 0xf0, 0, 0, 0}});
		// Entry 0 is made white and entry 1 black, so the four set bits of 0xf0 are the black
		// pixels.
		s.dis_dib.pRgb[0].rgbRed = s.dis_dib.pRgb[0].rgbGreen = s.dis_dib.pRgb[0].rgbBlue = (byte) 0xff;
		s.dis_dib.pRgb[1].rgbRed = s.dis_dib.pRgb[1].rgbGreen = s.dis_dib.pRgb[1].rgbBlue = 0;
		Snowbnd back = load(write(s, -2));
		byte[] row = new byte[back.getDis_rast_size()];
		back.IMGLOW_get_raster(0, row);
		for (int x = 0; x < 16; x++) {
			// Each decoded bit is looked up in the decoded palette: red is 0 for pixels 0 to 3 and
			// 255 for the rest.
			assertEquals(x < 4 ? 0 : 255, back.dis_dib.pRgb[row[x >> 3] >> (7 - (x & 7)) & 1].rgbRed & 0xff, "pixel " + x);
		}
	}

	@Test
	void jbigReadsBackAPageWhoseCoderMovesItsAtPixel() {
		// lines 5 pixels apart, one pixel over per row, on a page wide enough to move the AT pixel in row 1
		byte[][] rows = new byte[2][263];
		for (int x = 0; x < 2104; x++) {
			for (int y = 0; y < 2; y++) {
				// Bits are cleared where (x+y)%5 == 0, every fifth pixel, shifted one place in row
				// 1.
				rows[y][x >> 3] |= (x + y) % 5 == 0 ? 0 : 0x80 >> (x & 7);
			}
		}
		Snowbnd back = load(write(PclSaveTest.page(2104, 2, 1, rows), -2));
		byte[] row = new byte[back.getDis_rast_size()];
		for (int y = 0; y < 2; y++) {
			back.IMGLOW_get_raster(y, row);
			// Both rows must match the source bytes exactly over all 263 bytes.
			assertEquals(Arrays.toString(rows[y]), Arrays.toString(Arrays.copyOf(row, 263)), "row " + y);
		}
	}

	@Test
	void tiffJbigSaves() {
		// Only the dimensions are checked for this save.
		Snowbnd back = load(save(page(1), 66));
		assertEquals(W, back.getWidth());
		assertEquals(H, back.getHeight());
	}

	@Test
	void jpegTiffWithItsTablesAtTheEndLoads() throws Exception {
		int w = 64, h = 40;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Multiplication binds before ^, and both products stay below 256, so each sample
				// fits a byte.
				img.getRaster().setSample(x, y, 0, x * 4 ^ y * 6);
			}
		}
		java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
		ImageIO.write(img, "jpeg", jpg);
		byte[] j = jpg.toByteArray();
		// as libtiff stores it: DQT and DHT in a tables-only stream at the end of the file, the rest in the strip
		java.io.ByteArrayOutputStream tables = new java.io.ByteArrayOutputStream(), strip = new java.io.ByteArrayOutputStream();
		// Both streams start with the 2-byte SOI marker.
		tables.write(j, 0, 2);
		strip.write(j, 0, 2);
		int p = 2;
		// Walks the marker segments up to SOS (0xDA). Each big-endian length counts itself, hence
		// the step of 2 + length. DQT (0xDB) and DHT (0xC4) go to the tables stream, SOF0 (0xC0)
		// to the strip, and any other segment is written to a throwaway stream.
		for (int m; (m = j[p + 1] & 0xff) != 0xda; p += 2 + ((j[p + 2] & 0xff) << 8 | j[p + 3] & 0xff)) {
			(m == 0xdb || m == 0xc4 ? tables : m == 0xc0 ? strip : new java.io.ByteArrayOutputStream())
					.write(j, p, 2 + ((j[p + 2] & 0xff) << 8 | j[p + 3] & 0xff));
		}
		// Everything from SOS to the end, EOI included, forms the strip data.
		strip.write(j, p, j.length - p);
		// The tables stream ends with the EOI from the last two bytes.
		tables.write(j, j.length - 2, 2);
		byte[] s = strip.toByteArray(), t = tables.toByteArray();
		// Each entry is tag, type, count, value. The 8-byte header, 2-byte entry count, 10 ×
		// 12-byte entries and 4-byte next-IFD offset total 134, so the strip sits at offset 134
		// and the tables right after it. Tag 347 (JPEGTables, type 7) points to them.
		int[][] tags = { { 256, 3, 1, w }, { 257, 3, 1, h }, { 258, 3, 1, 8 }, { 259, 3, 1, 7 }, { 262, 3, 1, 1 },
				{ 273, 4, 1, 134 }, { 277, 3, 1, 1 }, { 278, 3, 1, h }, { 279, 4, 1, s.length }, { 347, 7, t.length, 134 + s.length } };
		ByteBuffer b = ByteBuffer.allocate(134 + s.length + t.length).order(ByteOrder.LITTLE_ENDIAN);
		// "II" marks little endian, 42 is the TIFF magic number, and the first IFD starts at
		// offset 8.
		b.put(new byte[] { 'I', 'I', 42, 0 }).putInt(8).putShort((short) tags.length);
		for (int[] tag : tags) {
			// In little endian, SHORT values written with putInt land in the first two bytes of
			// the 4-byte value field, where TIFF expects them.
			b.putShort((short) tag[0]).putShort((short) tag[1]).putInt(tag[2]).putInt(tag[3]);
		}
		// A next-IFD offset of 0 ends the directory chain.
		b.putInt(0).put(s).put(t);
		Snowbnd page = load(b.array());
		// The reference is javax.imageio's decode of the same JPEG, so exact equality compares the
		// two decoders, not the decoder with the source.
		java.awt.image.Raster ref = ImageIO.read(new ByteArrayInputStream(j)).getRaster();
		byte[] row = new byte[w];
		for (int y = 0; y < h; y++) {
			page.IMGLOW_get_raster(y, row);
			for (int x = 0; x < w; x++) {
				assertEquals(ref.getSample(x, y, 0), row[x] & 0xff, "at " + x + "," + y);
			}
		}
		// without its tables the strip cannot be decoded: an error, not a black page
		DataInputStream cut = new DataInputStream(new ByteArrayInputStream(Arrays.copyOf(b.array(), 134 + s.length)));
		// Cutting at 134 + s.length drops the tables and leaves the strip intact.
		assertTrue(new Snowbnd().IMG_decompress_bitmap(cut, 0) < 0);
	}

	@Test
	void epsAndIocaStartWithTheirHeaders() {
		Snowbnd src = page(1);
		// Each of these save formats must begin with the PostScript header.
		for (int format : new int[] { 14, 63, 64 }) {
			byte[] eps = save(src, format);
			// ISO-8859-1 maps every byte to one char, so any bytes decode into the 10-char prefix.
			assertTrue(new String(eps, 0, 10, java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%!PS-Adobe"),
					"EPS format " + format);
		}
		byte[] ica = save(src, 24);
		// IOCA Begin Segment, then Begin Image Content
		assertEquals(0x70, ica[0] & 0xff);
		assertEquals(0x91, ica[2] & 0xff);
		// MO:DCA: a Begin Document structured field (length, then X'D3A8A8')
		byte[] mca = save(src, 49);
		assertEquals(0xd3, mca[2] & 0xff);
		assertEquals(0xa8, mca[3] & 0xff);
		assertEquals(0xa8, mca[4] & 0xff);
		// the page itself written as IOCA (G4 in image data segments) reads back through Snowbnd
		SnbdFileio fh = new SnbdFileio();
		fh.OS_open(new byte[4096], 65536, 2);
		// ica_save writes the page itself, and that output must read back with zero differences.
		assertEquals(0, ica_save.save_ica_file(fh, src.dis_dib, src));
		assertEquals(0, maxDiff(src, load(Arrays.copyOf(fh.getDos(), fh.getFile_pos()))));
	}

	/** Bare CCITT data of the page as tif_save writes it for embedding (header flag 0). */
	private static byte[] ccittData(Snowbnd s, int comp) {
		SnbdFileio fh = new SnbdFileio();
		fh.OS_open(new byte[4096], 65536, 2);
		// Header flag 0 makes saveTiff emit only the compressed data, without a TIFF wrapper.
		assertEquals(0, tif_save.saveTiff(fh, s.dis_dib, s, 0, comp));
		return Arrays.copyOf(fh.getDos(), fh.getFile_pos());
	}

	private static SnbdFileio memory(byte[] data) {
		SnbdFileio fh = new SnbdFileio();
		// Opens the handle on an existing byte array instead of a file, for readers that take a
		// SnbdFileio.
		fh.OS_open(data, 0, 0);
		return fh;
	}

	@Test
	void fileNetG3AndJedmicsG4TilesDecode() throws Exception {
		Snowbnd src = page(1);
		// FileNet: marker, strip count, row size, rows, then per strip (rows, length) and the G3 strips
		byte[] g3 = ccittData(src, 3);
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bos);
		out.write(new byte[] { 'F', 'N', 'T' });
		// One strip, W bytes per row, H rows in total, then the strip's row count and its G3
		// length.
		out.writeByte(1);
		out.writeShort(W);
		out.writeShort(H);
		out.writeShort(H);
		out.writeShort(g3.length);
		out.write(g3);
		Snowbnd fn = new Snowbnd();
		// open_filenet returns 0 on success and leaves the page in fn.
		assertEquals(0, filenet.open_filenet(0, fn, memory(bos.toByteArray())));
		assertEquals(0, maxDiff(src, fn));

		// JEDMICS C4: 128-byte header (little endian rows and bytes per row), tile index, G4 tiles
		Snowbnd tile = new Snowbnd(512, 512, 1);
		byte[] row = new byte[64];
		for (int y = 0; y < 512; y++) {
			Arrays.fill(row, (byte) 0xff);
			// Each row is white except an 8-pixel black run at byte (y*7 % 512)>>3 and one black
			// pixel at x = y; for y = 10 that is byte 8 and bit 0x20 of byte 1.
			row[(y * 7 % 512) >> 3] = 0;
			row[y >> 3] &= (byte) ~(0x80 >> (y & 7));
			tile.put_raster(row, y, 64);
		}
		byte[] g4 = ccittData(tile, 4);
		byte[] jed = new byte[128 + 4 + g4.length];
		// Bytes 4 and 5 read as little endian give 0 + 2 × 256 = 512 rows.
		jed[4] = 0;
		jed[5] = 2; // 512 rows
		jed[6] = 64; // 64 bytes per row
		// The tile length is stored little endian in bytes 130 and 131 of the 4-byte index after
		// the header.
		jed[130] = (byte) g4.length;
		jed[131] = (byte) (g4.length >> 8);
		System.arraycopy(g4, 0, jed, 132, g4.length);
		Snowbnd jd = new Snowbnd();
		assertEquals(0, jedmics.open_jed(jed.length, jd, memory(jed)));
		byte[] r1 = new byte[64], r2 = new byte[64];
		for (int y = 0; y < 512; y++) {
			tile.IMGLOW_get_raster(y, r1);
			jd.IMGLOW_get_raster(y, r2);
			assertEquals(Arrays.toString(r1), Arrays.toString(r2), "JEDMICS row " + y);
		}
	}

	@Test
	void imnetG4AndMhPagesAreDetected() {
		// 208 pixels make 26 whole bytes, so the width can be given in bytes as the header needs.
		Snowbnd src = new Snowbnd(208, H, 1), p = page(1);
		// 28 bytes hold the 26 data bytes of each row.
		byte[] row = new byte[28];
		for (int y = 0; y < H; y++) {
			p.IMGLOW_get_raster(y, row);
			src.put_raster(row, y, 28);
		}
		// IMNET compression 3 is G4, 1 is MH; the width is given in bytes
		for (int comp : new int[] { 3, 1 }) {
			byte[] data = ccittData(src, comp == 3 ? 4 : 2);
			ByteBuffer b = ByteBuffer.allocate(22 + data.length).order(ByteOrder.LITTLE_ENDIAN);
			// A 22-byte header: 4 zero bytes, short 1, the compression byte, a zero byte, the row
			// count, the width in bytes (26), a short 200 and 4 zero bytes, then the CCITT data.
			b.putInt(0).putShort((short) 1).put((byte) comp).put((byte) 0).putInt(H).putInt(26).putShort((short) 200).putInt(0).put(data);
			Snowbnd s = new Snowbnd();
			// The assertion fixes the exact non-negative code that IMG_decompress_bitmap returns
			// for this input.
			assertEquals(42, s.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(b.array())), 0));
			assertEquals(0, maxDiff(src, s), "compression " + comp);
			assertEquals(1, s.IMGLOW_get_pages(new DataInputStream(new ByteArrayInputStream(b.array()))));
		}
	}

	@Test
	void photoshopBitmapModeRowsAreInvertedWhole() throws Exception {
		int h = 4;
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bos);
		out.writeBytes("8BPS");
		out.writeShort(1);
		// The six reserved bytes of the Photoshop header.
		out.write(new byte[6]);
		out.writeShort(1); // channels
		out.writeInt(h);
		out.writeInt(W);
		out.writeShort(1); // depth
		out.writeShort(0); // bitmap
		out.write(new byte[14]); // colour mode data, image resources, layers and masks, raw data
		// 26 bytes per row (203 bits rounded up), each byte i*37 truncated to 8 bits.
		for (int i = 0; i < 26 * h; i++) {
			out.writeByte(i * 37);
		}
		Snowbnd s = load(bos.toByteArray());
		byte[] row = new byte[28];
		for (int y = 0; y < h; y++) {
			s.IMGLOW_get_raster(y, row);
			for (int i = 0; i < 25; i++) {
				// Bitmap-mode data must arrive inverted, since the SDK raster treats a 1 bit as
				// white: y=0, i=1 gives 37 = 0x25, read as 0xDA. Only the first 25 bytes are
				// checked, leaving out the padding bits of the 26th.
				assertEquals((byte) ~((y * 26 + i) * 37), row[i], "row " + y + " byte " + i);
			}
		}
	}

	/** A Photoshop header (channels, size, depth, colour mode) with no colour data, resources or layers, raw planes next. */
	private static DataOutputStreamHelper psdHeader(java.io.ByteArrayOutputStream bos, int channels, int h, int w, int depth, int mode) throws Exception {
		// Returns the stream positioned at the start of the raw plane data.
		DataOutputStreamHelper out = new DataOutputStreamHelper(bos);
		out.write("8BPS".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		out.writeShort(1);
		out.write(new byte[6]);
		out.writeShort(channels);
		out.writeInt(h);
		out.writeInt(w);
		out.writeShort(depth);
		out.writeShort(mode);
		out.writeInt(0); // colour mode data
		out.writeInt(0); // image resources
		out.writeInt(0); // layers and masks
		out.writeShort(0); // raw planes
		return out;
	}

	@Test
	void photoshopRgbLoads() throws Exception {
		int w = 37, h = 11;
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		DataOutputStreamHelper out = psdHeader(bos, 3, h, w, 8, 3); // RGB
		// Planar order: all red samples, then all green, then all blue.
		for (int c = 0; c < 3; c++) {
			for (int i = 0; i < w * h; i++) {
				// Red is the column × 6, green the row × 20, and blue a constant 77.
				out.writeByte(c == 0 ? i % w * 6 : c == 1 ? i / w * 20 : 77);
			}
		}
		Snowbnd s = load(bos.toByteArray());
		assertEquals(24, s.getBitsPerPixel());
		byte[] row = new byte[SnbdUtil.size_for_long(w, 24)];
		// Row 5, pixel 4 should be red 24, green 100, blue 77.
		s.IMGLOW_get_raster(5, row);
		// B, G, R
		assertEquals(77, row[3 * 4] & 0xff);
		assertEquals(100, row[3 * 4 + 1] & 0xff);
		assertEquals(24, row[3 * 4 + 2] & 0xff);
	}

	@Test
	void photoshopSixteenBitGreyKeepsItsTones() throws Exception {
		int w = 5, h = 3;
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		DataOutputStreamHelper out = psdHeader(bos, 1, h, w, 16, 1); // greyscale
		for (int i = 0; i < w * h; i++) {
			// Big-endian 16-bit samples whose high byte is the tone and whose low byte is a
			// constant 0x55; x=2, y=1 gives a high byte of 90.
			out.writeShort((i % w * 40 + i / w * 10) << 8 | 0x55);
		}
		Snowbnd s = load(bos.toByteArray());
		// 16-bit grey is reduced to 8 bits, keeping each sample's high byte.
		assertEquals(8, s.getBitsPerPixel());
		byte[] row = new byte[SnbdUtil.size_for_long(w, 8)];
		for (int y = 0; y < h; y++) {
			s.IMGLOW_get_raster(y, row);
			for (int x = 0; x < w; x++) {
				assertEquals(x * 40 + y * 10, row[x] & 0xff, "row " + y + " pixel " + x);
			}
		}
	}

	/** Photoshop keeps the resolution in pixels per inch also when its display unit is centimetres. */
	@Test
	void photoshopResolutionShownInCentimetresStaysInPixelsPerInch() throws Exception {
		int w = 4, h = 2;
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		DataOutputStreamHelper out = new DataOutputStreamHelper(bos);
		out.write("8BPS".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		out.writeShort(1);
		out.write(new byte[6]);
		out.writeShort(1); // channels
		out.writeInt(h);
		out.writeInt(w);
		out.writeShort(8);
		out.writeShort(1); // greyscale
		out.writeInt(0); // colour mode data
		// 28 = 4 signature + 2 id + 2 name + 4 size + 16 data bytes.
		out.writeInt(12 + 16); // image resources: one ResolutionInfo block
		out.write("8BIM".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		out.writeShort(0x3ed);
		out.writeShort(0); // empty name, padded
		out.writeInt(16);
		// Resolutions are 16.16 fixed point, so 300 << 16 is 300.0.
		out.writeInt(300 << 16); // hRes 300.0
		out.writeShort(2); // shown in pixels per centimetre
		out.writeShort(2);
		out.writeInt(150 << 16); // vRes 150.0
		out.writeShort(2);
		out.writeShort(2);
		out.writeInt(0); // layers and masks
		out.writeShort(0); // raw planes
		// w × h zero bytes form the single raw grey plane.
		out.write(new byte[w * h]);
		Snowbnd s = load(bos.toByteArray());
		// The stored values must come through unchanged, with no conversion from centimetres.
		assertEquals(300, s.getXdpi());
		assertEquals(150, s.getYdpi());
	}

	private static final class DataOutputStreamHelper extends java.io.DataOutputStream {
		DataOutputStreamHelper(java.io.OutputStream o) {
			super(o);
		}
	}

	/**
	 * A lossless JPEG (SOF3, as DICOM stores it) of 12-bit grey samples, predictor 6, one Huffman
	 * table giving each of the 17 difference categories a 5-bit code.
	 */
	private static byte[] losslessJpeg(int[][] px, int precision) {
		int h = px.length, w = px[0].length;
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		int[] head = { 0xff, 0xd8, 0xff, 0xc4, 0, 2 + 17 + 17, 0x00, 0, 0, 0, 0, 17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		for (int b : head) {
			o.write(b);
		}
		for (int i = 0; i <= 16; i++) {
			o.write(i);
		}
		// SOF3 with length 11: precision, height, width, and one component (id 1, sampling 0x11,
		// table 0).
		int[] sof = { 0xff, 0xc3, 0, 11, precision, h >> 8, h, w >> 8, w, 1, 1, 0x11, 0 };
		// SOS for component 1 using table 0; the Ss byte 6 selects the predictor, and Se and Ah/Al
		// are 0.
		int[] sos = { 0xff, 0xda, 0, 8, 1, 1, 0x00, 6, 0, 0 };
		for (int b : sof) {
			o.write(b);
		}
		for (int b : sos) {
			o.write(b);
		}
		long acc = 0;
		int n = 0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int ra = x > 0 ? px[y][x - 1] : 0, rb = y > 0 ? px[y - 1][x] : 0, rc = x > 0 && y > 0 ? px[y - 1][x - 1] : 0;
				// The first pixel is predicted as 2^(P-1) (2048 at 12 bits), the rest of row 0
				// from the left pixel and column 0 from the pixel above; the others use Rb + ((Ra
				// - Rc) >> 1).
				int pred = y == 0 && x == 0 ? 1 << (precision - 1) : y == 0 ? ra : x == 0 ? rb : rb + ((ra - rc) >> 1);
				// The difference is taken modulo 2^16 through the short cast.
				int diff = (short) (px[y][x] - pred);
				// The category is the bit length of |diff|: diff = -5 gives 3.
				int s = diff == 0 ? 0 : 32 - Integer.numberOfLeadingZeros(Math.abs(diff));
				// With 17 five-bit codes assigned in order, category s has code s itself, so it is
				// written directly in 5 bits.
				acc = (acc << 5) | s;
				n += 5;
				// Negative differences are stored as diff + 2^s - 1: -5 becomes 2 (binary 010);
				// positive values are written as they are.
				acc = (acc << s) | ((diff < 0 ? diff + (1 << s) - 1 : diff) & ((1 << s) - 1));
				n += s;
				// Whole bytes are written as soon as they are complete; n stays small, so the bits
				// that overflow out of the long have already been written.
				while (n >= 8) {
					n -= 8;
					int b = (int) (acc >> n) & 0xff;
					o.write(b);
					// A 0xFF data byte is followed by a stuffed 0x00 so that decoders do not read
					// it as a marker.
					if (b == 0xff) {
						o.write(0);
					}
				}
			}
		}
		if (n > 0) {
			// The last partial byte is padded with 1 bits.
			o.write((int) ((acc << (8 - n)) | ((1 << (8 - n)) - 1)) & 0xff);
		}
		o.write(0xff);
		o.write(0xd9);
		return o.toByteArray();
	}

	@Test
	void losslessJpegDecodesExactly() {
		int[][] px = new int[30][41];
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 41; x++) {
				// & 0xfff keeps each sample within 12 bits.
				px[y][x] = (x * 97 + y * y * 13 + (x * y) % 7 * 300) & 0xfff;
			}
		}
		Snowbnd s = load(losslessJpeg(px, 12));
		// 12-bit samples decode to 16 bits per pixel.
		assertEquals(16, s.getBitsPerPixel());
		byte[] row = new byte[SnbdUtil.size_for_long(41, 16)];
		for (int y = 0; y < 30; y++) {
			s.IMGLOW_get_raster(y, row);
			for (int x = 0; x < 41; x++) {
				// Each sample comes back as two big-endian bytes and must match the source value
				// exactly.
				assertEquals(px[y][x], ((row[2 * x] & 0xff) << 8) | (row[2 * x + 1] & 0xff), "at " + x + "," + y);
			}
		}
	}

	@Test
	void truncatedTiffGivesAnErrorCode() {
		byte[] data = write(page(1), 4);
		// The file is cut at several lengths, from a few header bytes to 300 short of the end;
		// each cut must give a negative code.
		for (int n : new int[] { 6, 20, 100, data.length - 300 }) {
			Snowbnd s = new Snowbnd();
			int rc = s.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(Arrays.copyOf(data, n))), 0);
			assertTrue(rc < 0, "cut at " + n + " gave " + rc);
		}
	}
}
