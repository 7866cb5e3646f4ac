package com.quanelix.pdf;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** An off-screen 8-bit buffer (soft mask, glyph or text layer) with its Graphics and pixel bytes. */
class MaskBuffer
{
	int width, height;
	int descent;
	BufferedImage image;
	Graphics2D graphics;
	byte[] pixels;
	byte[] extraBytes, spareBytes, scratchBytes;
}
