package com.quanelix.pdf;
import Snow.Snowbnd;

import com.quanelix.j2common.J2C;
import com.quanelix.rastermaster.SnbdUtil;
import java.awt.Color;
import java.awt.Shape;

final class FontFactory {
	static int passCount = 2;
	static int startIndex = 0;
	static int maxIndex = 62;

	// Builds the image's 1-bit mask: a bit stays set where the pixel falls inside the color key range.
	static final int toMonochrome(PdfImage image, Snowbnd t)
	{
		int destBaseOffset, destBitPos;
		int dest_width, dest_height, dest_bytes_per_row, dest_size, dest_bitmask;
		int sourceOffset, pixel, keepPixel;
		int x, y;
		byte[] rasterBytes;
		byte[] destBytes;
		image.mask = new PdfImage();
		image.mask.width = image.width;
		image.mask.height = image.height;
		image.mask.bitsPerComponent = 1;
		image.mask.bitsPerPixel = 1;
		image.mask.encoding = 0;
		image.imageMask = 0;
		dest_bytes_per_row = (image.width + 7) / 8;
		dest_width = image.width;
		dest_height = image.height;
		// Only the packed rows are preset to 0xFF; the 2000 extra bytes stay zero.
		dest_size = dest_bytes_per_row * dest_height + 2000;
		destBytes = new byte[dest_size];
		// The mask starts all ones and each pixel outside the key range XORs its bit to zero, so
		// key-matched pixels and the padding bits at the end of each row stay set.
		for (int i = 0; i < dest_bytes_per_row * dest_height; i++) {
			destBytes[i] = (byte) 0xFF;
		}
		rasterBytes = new byte[SnbdUtil.size_for_long(dest_width, image.bitsPerPixel) + 20];
		for (y = 0; y < dest_height; y++) {
			dest_bitmask = 128;
			t.IMGLOW_get_raster(y, rasterBytes);
			destBaseOffset = y * dest_bytes_per_row;
			destBitPos = 128;
			sourceOffset = 0;
			for (x = 0; x < dest_width; x++) {
				if (image.bitsPerPixel == 4) {
					pixel = rasterBytes[x >> 1] & 0xFF;
					if ((x & 1) == 0)
						pixel = pixel >> 4;
				} else
					pixel = rasterBytes[x] & 0xFF;
				keepPixel = 0;
				if (image.bitsPerPixel == 24) {
					// For 24-bit, raster byte 0 is tested against [5]..[4], byte 1 against
					// [3]..[2] and byte 2 against [1]..[0], with the lower bound first in each
					// pair; other depths use [0]..[1].
					if ((rasterBytes[sourceOffset] & 0xFF) >= image.colorKeyRange[5]
							&& (rasterBytes[sourceOffset] & 0xFF) <= image.colorKeyRange[4]
							&& (rasterBytes[sourceOffset + 1] & 0xFF) >= image.colorKeyRange[3]
							&& (rasterBytes[sourceOffset + 1] & 0xFF) <= image.colorKeyRange[2]
							&& (rasterBytes[sourceOffset + 2] & 0xFF) >= image.colorKeyRange[1]
							&& (rasterBytes[sourceOffset + 2] & 0xFF) <= image.colorKeyRange[0])
						keepPixel = 0;
					else
						keepPixel = 1;
					sourceOffset += 3;
				} else {
					if (pixel >= image.colorKeyRange[0] && pixel <= image.colorKeyRange[1])
						keepPixel = 0;
					else
						keepPixel = 1;
					sourceOffset++;
				}
				if (keepPixel != 0)
					destBytes[destBaseOffset] ^= destBitPos;
				// Bits are packed MSB first, one byte per 8 pixels, and the row offset is
				// recomputed each row, so no row spills into the next.
				destBitPos = destBitPos >> 1;
				if (destBitPos == 0) {
					destBitPos = 128;
					destBaseOffset++;
				}
			}
		}
		PDFCommon.decodeImageData(image.mask, destBytes, 0, null);
		J2C.pdfFree(rasterBytes);
		J2C.pdfFree(destBytes);
		return 0;
	}

	// Maps an image pixel through the transformation matrix into the page buffer;
	// with a multiplier it fills a multiplier-sized block.
	static final int plotPixel(RenderContext t, PdfImage image, int x, int y, int red, int green, int blue, int baseAddr, Shape clip, int multiplier)
	{
		int i, j;
		int grayValue = 0;
		int xPixel, yPixel;
		double xLoc, yLoc;
		double temp[];
		int baseOffset;
		temp = new double[2];
		// The image is normalized to the unit square before the CTM maps it, e.g. x 50 of width
		// 100 gives 0.5.
		xLoc = (double) x / (double) image.width;
		yLoc = (double) y / (double) image.height;
		temp[0] = t.ctmA * xLoc + t.ctmC * yLoc + t.ctmE;
		temp[1] = t.ctmB * xLoc + t.ctmD * yLoc + t.ctmF;
		// Either branch moves the point left by the magnitude of offsetX.
		if (t.offsetX > 0.0)
			temp[0] = temp[0] - t.offsetX;
		else
			temp[0] = temp[0] + t.offsetX;
		temp[1] = temp[1] - t.offsetY;
		temp[0] = temp[0] * t.scaleX;
		temp[1] = temp[1] * t.scaleY;
		// Device rows grow downward; the -1 keeps the top edge inside the last row.
		temp[1] = (double) t.height - temp[1] - 1;
		xPixel = (int) (temp[0] + .5);
		yPixel = (int) (temp[1] + .5);
		baseOffset = yPixel * baseAddr;
		if (t.bitsPerPixel == 24)
			baseOffset = baseOffset + xPixel * 3;
		else if (t.bitsPerPixel == 8) {
			baseOffset = baseOffset + xPixel;
			grayValue = (red + green + blue) / 3;
		}
		// The offset is computed first but used only after this bounds test.
		if (xPixel < 0 || yPixel < 0 || xPixel >= t.width || yPixel >= t.height)
			return 0;
		if (clip != null) {
			if (!clip.contains(xPixel, yPixel))
				return 0;
		}
		if (multiplier == 0) {
			if (t.bitsPerPixel == 24) {
				t.pixels[baseOffset] = (byte) blue;
				t.pixels[baseOffset + 1] = (byte) green;
				t.pixels[baseOffset + 2] = (byte) red;
			} else
				t.pixels[baseOffset] = (byte) grayValue;
		} else {
			for (i = 0; i < multiplier; i++) {
				for (j = 0; j < multiplier; j++) {
					// Only upper limits are tested here because the start was checked non-negative
					// and x and y only grow.
					if ((clip == null || clip.contains(xPixel, yPixel))
							&& xPixel < t.width && yPixel < t.height) {
						if (t.bitsPerPixel == 24) {
							t.pixels[baseOffset] = (byte) blue;
							t.pixels[baseOffset + 1] = (byte) green;
							t.pixels[baseOffset + 2] = (byte) red;
						} else {
							grayValue = (red + green + blue) / 3;
							t.pixels[baseOffset] = (byte) grayValue;
						}
					}
					xPixel++;
					if (t.bitsPerPixel == 24)
						baseOffset = baseOffset + 3;
					else
						baseOffset++;
				}
				// Returns to the block's first column and moves one destination row down.
				xPixel = xPixel - multiplier;
				if (t.bitsPerPixel == 24)
					baseOffset = baseOffset - 3 * multiplier;
				else
					baseOffset = baseOffset - multiplier;
				baseOffset = baseOffset + baseAddr;
				yPixel++;
			}
		}
		return 0;
	}

	// Paints the bitmap pixel by pixel into the page buffer, oversampling when it is drawn larger than its size.
	static final int paintBitmap(RenderContext t, PdfImage image, Snowbnd tiff_fin)
	{
		int width, baseAddr, destPitch;
		int y, j, k, x, bits;
		int multiplier = 0;
		int index = 0;
		int red = 0, green = 0, blue = 0;
		int cyan, magenta, yellow, black;
		int drawPixel;
		byte[] test_bytes;
		Shape clip = null;
		int width_save, height_save;
		width_save = image.width;
		height_save = image.height;
		// maximum, assume 45 degree rotation (worst case)
		if (t.ctmA + t.ctmC > t.ctmD + t.ctmB)
			width = (int) (t.ctmA * t.scaleX * 2.0 + t.ctmC * t.scaleX);
		else
			width = (int) (t.ctmD * t.scaleX * 2.0 + t.ctmB * t.scaleX);
		if (width < 0)
			width *= -1;
		// An image mask at 1 bit keeps its exact width, so it is never doubled or oversampled.
		if (image.imageMask != 0 && image.bitsPerPixel == 1)
			width = image.width;  	// monochrome must render at exact size
		// The bitmap is doubled only once; the multiplier is measured against the doubled width,
		// e.g. doubled width 200 and target 500 give (500+100)/200+.5 = 3.5, so 3.
		if (image.width < width) {
			image.width = image.width * 2;
			image.height = image.height * 2;
			tiff_fin.IMG_resize_bitmap(image.width, image.height);  	// resized at 2x size
			if (image.width < width && image.imageMask == 0)
				multiplier = (int) ((double) (width + image.width / 2) / (double) image.width + .5);
			if (multiplier >= 4)
				multiplier = 4;  	// cap the over sampling
		}
		if (image.bitsPerPixel == 1)
			baseAddr = (image.width + 7) / 8;
		else if (image.bitsPerPixel == 4)
			baseAddr = (image.width + 1) / 2;
		else
			baseAddr = image.width * image.components;
		// Raster rows are padded to 4 bytes, e.g. 10 pixels of 3 components give 30, so 32.
		while ((baseAddr & 3) != 0)
			baseAddr++;
		if (t.bitsPerPixel == 24)
			destPitch = t.width * 3;
		else if (t.bitsPerPixel == 8)
			destPitch = t.width;
		else
			destPitch = (t.width + 7) / 8;
		// This pitch is what plotPixel receives as baseAddr, so it must match the page buffer row
		// stride.
		while ((destPitch & 3) != 0)
			destPitch++;
		test_bytes = new byte[baseAddr];
		t.clipBounds = t.graphics.getClipBounds();
		// The clip is fetched only when it is smaller than the page; otherwise plotPixel skips the
		// containment test.
		if (t.clipBounds != null && (t.clipBounds.width < t.width || t.clipBounds.height < t.height))
			clip = t.graphics.getClip();
		for (y = 0; y < image.height; y++) {
			// Rows are read bottom-up; plotPixel flips y again when it maps into the page.
			tiff_fin.IMGLOW_get_raster(image.height - y - 1, test_bytes);
			j = 128;
			k = 128;
			index = 0;
			drawPixel = 1;
			for (x = 0; x < image.width; x++) {
				if (image.components == 3) {
					blue = test_bytes[index] & 0xff;  	// blue
					green = test_bytes[index + 1] & 0xff;  	// green
					red = test_bytes[index + 2] & 0xff;  	// red
				} else if (image.components == 4) {
					cyan = test_bytes[index] & 0xff;
					magenta = test_bytes[index + 1] & 0xff;
					yellow = test_bytes[index + 2] & 0xff;
					black = test_bytes[index + 3] & 0xff;
					// CMYK converts by subtraction clamped at zero, e.g. C 100 and K 200 give red
					// -45, so 0.
					red = 255 - (cyan + black);
					if (red < 0)
						red = 0;
					green = 255 - (magenta + black);
					if (green < 0)
						green = 0;
					blue = 255 - (yellow + black);
					if (blue < 0)
						blue = 0;
				} else if (image.bitsPerPixel == 8) {
					blue = tiff_fin.dis_dib.pRgb[test_bytes[index] & 0xff].rgbBlue & 0xff;
					green = tiff_fin.dis_dib.pRgb[test_bytes[index] & 0xff].rgbGreen & 0xff;
					red = tiff_fin.dis_dib.pRgb[test_bytes[index] & 0xff].rgbRed & 0xff;
				} else if (image.bitsPerPixel == 4) {
					if ((x & 1) == 0) {
						blue = tiff_fin.dis_dib.pRgb[test_bytes[index] >> 4 & 0x000F].rgbBlue & 0xff;
						green = tiff_fin.dis_dib.pRgb[test_bytes[index] >> 4 & 0x000F].rgbGreen & 0xff;
						red = tiff_fin.dis_dib.pRgb[test_bytes[index] >> 4 & 0x000F].rgbRed & 0xff;
					} else {
						blue = tiff_fin.dis_dib.pRgb[test_bytes[index] & 0x000F].rgbBlue & 0xff;
						green = tiff_fin.dis_dib.pRgb[test_bytes[index] & 0x000F].rgbGreen & 0xff;
						red = tiff_fin.dis_dib.pRgb[test_bytes[index] & 0x000F].rgbRed & 0xff;
					}
				} else if (image.bitsPerPixel == 1) {
					if (image.imageMask == 1) {  	// treat as transparent
						if (image.colorMode != 0) {
							red = tiff_fin.dis_dib.pRgb[0].rgbRed & 0xff;
							green = tiff_fin.dis_dib.pRgb[0].rgbGreen & 0xff;
							blue = tiff_fin.dis_dib.pRgb[0].rgbBlue & 0xff;
						} else {
							red = t.fillRed;
							green = t.fillGreen;
							blue = t.fillBlue;
						}
						bits = test_bytes[index] & 0xff;
						if (image.colorMode == 0) {
							// With colorMode 0, set bits are transparent and clear bits are
							// painted with the fill color.
							if ((k & bits) == 0)
								drawPixel = 1;
							else
								drawPixel = 0;
						} else {
							// This path shifts the bit out by x and does not use k.
							bits = bits >> (7 - (x & 7));
							bits = bits & 1;
							if (bits >= image.colorKeyRange[0]
									&& bits <= image.colorKeyRange[1])
								drawPixel = 0;
							else
								drawPixel = 1;
						}
					} else if ((test_bytes[index] & k) == 0) {
						blue = tiff_fin.dis_dib.pRgb[0].rgbBlue & 0xff;
						green = tiff_fin.dis_dib.pRgb[0].rgbGreen & 0xff;
						red = tiff_fin.dis_dib.pRgb[0].rgbRed & 0xff;
					} else {  	// bitonal image
						blue = tiff_fin.dis_dib.pRgb[1].rgbBlue & 0xff;
						green = tiff_fin.dis_dib.pRgb[1].rgbGreen & 0xff;
						red = tiff_fin.dis_dib.pRgb[1].rgbRed & 0xff;
					}
				}
				// drawPixel is cleared for bits that are transparent
				if (drawPixel == 1)
					plotPixel(t, image, x, y, red, green, blue, destPitch, clip, multiplier);
				if (image.bitsPerPixel == 1) {
					k = k >> 1;
					if (k == 0) {
						k = 128;
						index++;
					}
				} else if (image.bitsPerPixel == 4) {
					if ((x & 1) == 1)
						index++;
				} else
					index = index + image.components;
			}
		}
		// Only the recorded size is restored; the bitmap itself stays resized to 2x.
		image.width = width_save;
		image.height = height_save;
		J2C.pdfFree(test_bytes);
		return 0;
	}

	// Flips, rotates and resizes the bitmap, then draws every pixel outside the color key range with the graphics.
	static final int drawTransformedBitmap(int x_adj, int y_adj, int width, int height, RenderContext t, Snowbnd tiff_fin, PdfImage image)
	{
		int pitch;
		if (t.bitsPerPixel == 24)
			pitch = t.width * 3;
		else
			pitch = t.width;
		// A negative extent means a mirrored image: flip once, then work with the magnitude.
		if (width < 0) {
			tiff_fin.IMG_flip_bitmapx();
			width = width * -1;
		}
		if (height < 0) {
			tiff_fin.IMG_flip_bitmapy();
			height = height * -1;
		}
		// Zero extents become 1 so the resize always has a nonzero target.
		if (width == 0)
			width = 1;
		if (height == 0)
			height = 1;
		if (t.ctmA != 0 && t.ctmB != 0) {
			double angle = Math.atan(t.ctmB / t.ctmA);
			angle = angle * 180 / Math.PI;
			if (t.ctmB < 0)
				angle = angle * -1;
			// The cast happens before scaling, so only whole degrees reach the call, in
			// hundredths, e.g. 30.4 gives 3000.
			tiff_fin.IMG_rotate_bitmap((int) (angle + .5) * 100);
		}
		// For widths of 20 or more the bitmap is inverted around the resize and back, so its
		// polarity is unchanged afterwards.
		if (t.invertedBitmap) {
			if (width < 20)
				tiff_fin.IMG_resize_bitmap(width, height);
			else {
				tiff_fin.IMG_invert_bitmap();
				tiff_fin.IMG_resize_bitmap(width, height);
				tiff_fin.IMG_invert_bitmap();
			}
		} else
			tiff_fin.IMG_resize_bitmap(width, height);
		int i, y, j, row, test, skip;
		int idx;
		int keep_pixel;
		int red, green, blue;
		byte[] memory = new byte[tiff_fin.getDis_rast_size() + 200];  	// allow 200 extra bytes
		// Rows above the page are cropped by starting at raster row -y_adj, e.g. y_adj -5 and
		// height 12 give row 5 and height 7; the inverted case returns only when strictly above.
		if (y_adj < 0 && !t.invertedBitmap) {
			if (y_adj + height <= 0)  	// not visible
				return 0;  	// nothing to do, but get out
			else {
				row = -y_adj;  	// cropped, fewer rows to display
				y_adj = 0;
				height = height - row;
			}
		} else if (y_adj < 0 && t.invertedBitmap) {
			if (y_adj + height < 0)
				return 0;
			else {
				row = -y_adj;
				y_adj = 0;
				height = height - row;
			}
		} else
			row = 0;
		// The depth is reread after the transforms so the decoding below matches the raster
		// actually fetched.
		image.bitsPerPixel = tiff_fin.getBitsPerPixel();
		int dis_byte_pos = 0;
		// With colorMode nonzero this black is a default that palette lookups overwrite per pixel.
		if (image.colorMode != 0)
			t.graphics.setColor(new Color(0, 0, 0));
		else
			t.graphics.setColor(new Color((t.fillRed & 255), (t.fillGreen & 255), (t.fillBlue & 255)));
		// A bit is only 0 or 1, so a bound of 255 is clamped to 1.
		if (image.bitsPerPixel == 1) {
			if (image.colorKeyRange[0] == 255)
				image.colorKeyRange[0] = 1;
			if (image.colorKeyRange[1] == 255)
				image.colorKeyRange[1] = 1;
		}
		for (y = y_adj; y < height + y_adj && y < t.height; y++) {
			tiff_fin.IMGLOW_get_raster(row++, memory);
			if (x_adj < 0 && !t.invertedBitmap) {
				if (x_adj + t.width <= 0)  	// not visible
					return 0;  	// nothing to do, but get out
				else {
					idx = 0;
					test = 128;
				}
			} else if (x_adj < 0 && t.invertedBitmap) {
				// Skipping starts partway into a byte, e.g. skip 11 gives byte 1 and mask 128>>3 =
				// 16.
				skip = -x_adj;  	// pixels to skip
				idx = skip / 8;  	// jump to visible byte
				test = 128 >> (skip & 7);
			} else {
				skip = 0;
				idx = 0;
				test = 128;
			}
			for (i = 0; i < width && i < t.width; i++) {
				keep_pixel = 0;
				if (image.bitsPerPixel == 1) {
					// bitonal, check bit
					if (image.colorMode == 0) {
						if ((test & (int) memory[idx]) == 0 && x_adj + i >= 0)  	// leave left junk off
							keep_pixel = 1;
					} else {
						// The bit value indexes the two-entry palette.
						j = (test & (int) memory[idx]) == 0 ? 0 : 1;
						if (j >= image.colorKeyRange[0] && j <= image.colorKeyRange[1])
							keep_pixel = 0;
						else {
							red = tiff_fin.dis_dib.pRgb[j].rgbRed & 255;
							green = tiff_fin.dis_dib.pRgb[j].rgbGreen & 255;
							blue = tiff_fin.dis_dib.pRgb[j].rgbBlue & 255;
							t.graphics.setColor(new Color(red, green, blue));
							keep_pixel = 1;
						}
					}
				} else if (image.bitsPerPixel == 4) {
					j = memory[idx];
					if ((i & 1) == 0)
						j = j >> 4 & 0x000F;
					else
						j = j & 0x000F;
					if (j >= image.colorKeyRange[0] && j <= image.colorKeyRange[1])
						keep_pixel = 0;
					else {
						keep_pixel = 1;
						red = tiff_fin.dis_dib.pRgb[j].rgbRed & 255;
						green = tiff_fin.dis_dib.pRgb[j].rgbGreen & 255;
						blue = tiff_fin.dis_dib.pRgb[j].rgbBlue & 255;
						t.graphics.setColor(new Color(red, green, blue));
					}
				} else if (image.bitsPerPixel == 8) {
					if ((memory[idx] & 255) >= image.colorKeyRange[0]
							&& (memory[idx] & 255) <= image.colorKeyRange[1])
						keep_pixel = 0;
					else {
						keep_pixel = 1;
						red = tiff_fin.dis_dib.pRgb[memory[idx] & 255].rgbRed & 255;
						green = tiff_fin.dis_dib.pRgb[memory[idx] & 255].rgbGreen & 255;
						blue = tiff_fin.dis_dib.pRgb[memory[idx] & 255].rgbBlue & 255;
						t.graphics.setColor(new Color(red, green, blue));
					}
				} else if (image.bitsPerPixel == 32) {
					// For 32-bit, lower bounds are at [0]..[3] and upper bounds at [4]..[7], one
					// per channel.
					if ((memory[idx] & 255) >= image.colorKeyRange[0]
							&& (memory[idx] & 255) <= image.colorKeyRange[4]
							&& (memory[idx + 1] & 255) >= image.colorKeyRange[1]
							&& (memory[idx + 1] & 255) <= image.colorKeyRange[5]
							&& (memory[idx + 2] & 255) >= image.colorKeyRange[2]
							&& (memory[idx + 2] & 255) <= image.colorKeyRange[6]
							&& (memory[idx + 3] & 255) >= image.colorKeyRange[3]
							&& (memory[idx + 3] & 255) <= image.colorKeyRange[7])
						keep_pixel = 0;
					else {
						red = memory[idx] & 255;  	// cyan
						green = memory[idx + 1] & 255;  	// magenta
						blue = memory[idx + 2] & 255;  	// yellow
						j = memory[idx + 3] & 255;  	// black
						red = 255 - (red + j);
						if (red < 0)
							red = 0;
						green = 255 - (green + j);
						if (green < 0)
							green = 0;
						blue = 255 - (blue + j);
						if (blue < 0)
							blue = 0;
						keep_pixel = 1;
						t.graphics.setColor(new Color(red, green, blue));
					}
				} else if (image.colorMode == 8) {
					blue = 255 - (memory[idx] & 255);
					green = 255 - (memory[idx + 1] & 255);
					red = 255 - (memory[idx + 2] & 255);
					if (blue >= image.colorKeyRange[0]
							&& blue <= image.colorKeyRange[4]
							&& green >= image.colorKeyRange[1]
							&& green <= image.colorKeyRange[5]
							&& red >= image.colorKeyRange[2]
							&& red <= image.colorKeyRange[6])
						keep_pixel = 0;
					else {
						keep_pixel = 1;
						t.graphics.setColor(new Color((memory[idx + 2] & 255),
								(memory[idx + 1] & 255), (memory[idx] & 255)));
					}
				} else if ((memory[idx] & 255) >= image.colorKeyRange[5]
						&& (memory[idx] & 255) <= image.colorKeyRange[4]
						&& (memory[idx + 1] & 255) >= image.colorKeyRange[3]
						&& (memory[idx + 1] & 255) <= image.colorKeyRange[2]
						&& (memory[idx + 2] & 255) >= image.colorKeyRange[1]
						&& (memory[idx + 2] & 255) <= image.colorKeyRange[0])
					keep_pixel = 0;
				else {
					keep_pixel = 1;
					// Raster bytes are ordered blue, green, red, so Color receives them reversed.
					t.graphics.setColor(new Color((memory[idx + 2] & 255),
							(memory[idx + 1] & 255), (memory[idx] & 255)));
				}
				if (t.bitsPerPixel != 24 && image.imageMask == 0) {
					if (keep_pixel != 0)
						t.graphics.fillRect(x_adj + i, y, 1, 1);
				} else if (keep_pixel == 1)
					t.graphics.fillRect(x_adj + i, y, 1, 1);
				if (image.bitsPerPixel == 8)
					idx++;
				else if (image.bitsPerPixel == 4)
					idx = idx + (i & 1);
				else if (image.bitsPerPixel == 24)
					idx = idx + 3;
				else if (image.bitsPerPixel == 32)
					idx = idx + 4;
				else {
					test = test >> 1;
					if (test == 0) {
						test = 128;
						idx++;
					}
				}
			}
		}
		return 0;
	}

}
