package com.quanelix.rastermaster;

import java.io.RandomAccessFile;

/**
 * Decoding state of one TIFF page (or of a TIFF-like surrogate built by the CCITT based readers):
 * the tag values of the IFD and the working data the strip decoders share.
 */
public class TIFFSTRUCT {
	/**
	 * All fields are public and filled by the readers; this class holds no logic and checks no
	 * value.
	 */
	public int baseOffset;
	public short byteOrder;
	public int bitsPerSample;
	public int samplesPerPixel;
	public int bytesPerRow;
	public int rowsPerStrip;
	public int stripOffset;
	public int stripCountType;
	public IFD stripOffsetsEntry;
	public int[] stripOffsetCache;
	public int colorMapOffset;
	public int minSampleOffset;
	public int grayResponseUnit;
	public boolean hasExtraSamples;
	public byte[] lookupTable;
	public int orientation;
	public int planarConfig;
	public int predictor;
	public int xResolution;
	public int yResolution;
	public int ycbcrSubsampling;
	public int jpegOffset;
	public int jpegTablesOffset;
	public int jpegQTablesOffset;
	public int jpegDcTablesOffset;
	public int jpegAcTablesOffset;
	/**
	 * Nothing in this class closes tempFile, so whoever opens it must close it.
	 */
	public RandomAccessFile tempFile;
	/** LZW string table */
	public TABLEELEMENT[] table;
	/** tile placement used by the tiled CCITT readers (JEDMICS) */
	public int tileIndex;
	/**
	 * Tile size and tiles per row locate tile tileIndex within the page for the tiled readers.
	 */
	public int tileWidth;
	public int tileHeight;
	public int tilesPerRow;
	public int unusedA;
	public int unusedB;
	public int unusedL;

	/**
	 * These tag values are reached only through the getters and setters below, unlike the public
	 * fields above.
	 */
	private int compression;
	private int image_width;
	private int image_length;
	private int fill_order;
	private int photometric_interpretation;
	private int strip_byte_counts;
	private int tiled_image;

	public int getCompression() { return compression; }
	public void setCompression(int compression) { this.compression = compression; }
	public int getImage_width() { return image_width; }
	public void setImage_width(int image_width) { this.image_width = image_width; }
	public int getImage_length() { return image_length; }
	public void setImage_length(int image_length) { this.image_length = image_length; }
	public int getFill_order() { return fill_order; }
	public void setFill_order(int fill_order) { this.fill_order = fill_order; }
	public int getPhotometric_interpretation() { return photometric_interpretation; }
	public void setPhotometric_interpretation(int p) { this.photometric_interpretation = p; }
	public int getStrip_byte_counts() { return strip_byte_counts; }
	public void setStrip_byte_counts(int strip_byte_counts) { this.strip_byte_counts = strip_byte_counts; }
	public int getTiled_image() { return tiled_image; }
	public void setTiled_image(int tiled_image) { this.tiled_image = tiled_image; }
}
