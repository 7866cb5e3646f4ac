package com.quanelix.office;

import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.office.officex.OfficeDocument;
import com.quanelix.office.officex.OfficeRender;
import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.SnowDocBuffer;

abstract class OfficeDoc extends SnowDoc {
	/**
	 * Document helper.
	 */
	public OfficeDocument doc;

	/**
	 * Rendering helper
	 */
	public OfficeRender render;
	
	/**
	 * Constructor.
	 */
	public OfficeDoc() {
		super();
	}
	
	/**
	 * The hasText method always returns true.
	 * @return true
	 */
	public boolean hasText(Snowbnd s, SnbdFileio f, int i){
		return true;
	}
	
	/**
	 * The hasText method always returns true.
	 * @return true
	 */
	public boolean hasText(){
		return true;
	}

	
	/**
	 * Instantiates the DIB header and instantiates the pallete
	 * of the image to be returned to the caller.
	 * @param pImg  SnowBnd handle
	 */
	protected void prepareRasterCanvas(Snowbnd pImg, int pWidth, int pHeight) {
		// The header fields are filled in before set_header is called, and the size, planes and
		// compression are set after it, so this order of steps should be kept.
		pImg.dis_dib.header = new Dib_Head();
		pImg.dis_dib.header.biBitCount = (short) render.getBitsPerPix();
		pImg.dis_dib.header.biWidth = pWidth;
		pImg.dis_dib.header.biHeight = pHeight;
		pImg.dis_dib.pRgb = createPalette();
		pImg.set_header(pImg.dis_dib);
		// 40 is the byte size of a BITMAPINFOHEADER; compression 0 means uncompressed RGB.
		pImg.dis_dib.header.biSize  = 40;
		pImg.dis_dib.header.biPlanes  = 1;
		pImg.dis_dib.header.biCompression  = 0;
		pImg.dis_dib.header.biClrUsed  = 0;      // use biBitCount to determine the number of colors
		pImg.dis_dib.header.biClrImportant  = 0;  // 0 means all colors are important   
		// Both the X and Y fields receive the document resolution value unchanged.
		pImg.dis_dib.header.biXPelsPerMeter = pImg.dis_dib.header.biYPelsPerMeter = doc.resolution;
	}
	
	
	/**
	 * Creates the color palette for 1, 8, and 24 bit rasters.
	 * A loop is used to derive the palette for 8 bit grayscale rasters.
	 * Black and white hard coded values are returned for 1 bit rasters.
	 * Preliminary hard coded values are returned for 24 bit color rasters.
	 * Each red, green, or blue entry can range between 0 and 0xFF.
	 */    
	private Rgbquad[] createPalette() {
		// Any depth other than 1, 8 or 24 gets a one-slot array whose only entry is null.
		Rgbquad[] pRgb = new Rgbquad[1];
		if (1 == render.getBitsPerPix()) {
			pRgb = new Rgbquad[2];
			pRgb[0] = new Rgbquad();
			pRgb[0].rgbRed = 0;
			pRgb[0].rgbGreen = 0;
			pRgb[0].rgbBlue = 0;
			pRgb[0].rgbReserved = 0;
			pRgb[1] = new Rgbquad();
			pRgb[1].rgbRed = (byte) 0xFF;
			pRgb[1].rgbGreen = (byte) 0xFF;
			pRgb[1].rgbBlue = (byte) 0xFF;
			pRgb[1].rgbReserved = 0;
		} else if (8 == render.getBitsPerPix()) {
			pRgb = new Rgbquad[256];
			// 8-bit output is grayscale: entry i has red, green and blue all equal to i, so entry
			// 128 maps to 0x808080.
			for (int i = 0; i < 256; i++) {
				pRgb[i] = new Rgbquad();
				pRgb[i].rgbRed = (byte) i;
				pRgb[i].rgbGreen = (byte) i;
				pRgb[i].rgbBlue = (byte) i;
				pRgb[i].rgbReserved = 0;
			}
		} else if (24 == render.getBitsPerPix()) {
			// Only entries 0 to 7 are distinct colors; entries 8 to 255 are all white.
			pRgb = new Rgbquad[256];
			pRgb[0] = new Rgbquad();
			pRgb[0].rgbRed = 0x00;
			pRgb[0].rgbGreen = 0x00;
			pRgb[0].rgbBlue = 0x00;
			pRgb[0].rgbReserved = 0;
			pRgb[1] = new Rgbquad();
			pRgb[1].rgbRed = (byte) 0xFF;
			pRgb[1].rgbGreen = 0x00;
			pRgb[1].rgbBlue = 0x00;
			pRgb[1].rgbReserved = 0;
			pRgb[2] = new Rgbquad();
			pRgb[2].rgbRed = 0x00;
			pRgb[2].rgbGreen = (byte) 0xFF;
			pRgb[2].rgbBlue = 0x00;
			pRgb[2].rgbReserved = 0;
			pRgb[3] = new Rgbquad();
			pRgb[3].rgbRed = (byte) 0xFF;
			pRgb[3].rgbGreen = (byte) 0xFF;
			pRgb[3].rgbBlue = 0x00;
			pRgb[3].rgbReserved = 0;
			pRgb[4] = new Rgbquad();
			pRgb[4].rgbRed = 0x00;
			pRgb[4].rgbGreen = 0x00;
			pRgb[4].rgbBlue = (byte) 0xFF;
			pRgb[4].rgbReserved = 0;
			pRgb[5] = new Rgbquad();
			pRgb[5].rgbRed = (byte) 0xFF;
			pRgb[5].rgbGreen = 0x00;
			pRgb[5].rgbBlue = (byte) 0xFF;
			pRgb[5].rgbReserved = 0;
			pRgb[6] = new Rgbquad();
			pRgb[6].rgbRed = 0x00;
			pRgb[6].rgbGreen = (byte) 0xFF;
			pRgb[6].rgbBlue = (byte) 0xFF;
			pRgb[6].rgbReserved = 0;
			pRgb[7] = new Rgbquad();
			pRgb[7].rgbRed = (byte) 0xFF;
			pRgb[7].rgbGreen = (byte) 0xFF;
			pRgb[7].rgbBlue = (byte) 0xFF;
			pRgb[7].rgbReserved = 0;
			for (int i = 8; i < 256; i++) {
				pRgb[i] = new Rgbquad();
				pRgb[i].rgbRed = (byte) 0xFF;
				pRgb[i].rgbGreen = (byte) 0xFF;
				pRgb[i].rgbBlue = (byte) 0xFF;
				pRgb[i].rgbReserved = 0;
			}
		}
		return pRgb;
	}
	
	
	/**
	 * Returns 0 when either dimension is not positive or when any value on the path is null;
	 * otherwise it returns whatever getImageData returns.
	 */
	protected int outputRasters(Snowbnd pImg, SnowDocBuffer documentBuffer) {
		
		try {
			if (pImg.dis_dib.header.biHeight > 0
					&& pImg.dis_dib.header.biWidth > 0) {
				return documentBuffer.getImageData(pImg);
			}
			return 0;
		} catch (NullPointerException e) {
			return 0;
		}
	}
	
	/**
	 * Implenting classes must override the run() method
	 */
	public abstract void run();
}
