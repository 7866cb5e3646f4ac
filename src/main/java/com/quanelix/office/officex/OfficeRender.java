/*
 * Abstract base for document renderers. It holds the page size, resolution, bit depth, page count,
 * image buffers and scale factors that a subclass reads and sets while its renderDocument draws,
 * and getTheme lets callers fetch a theme by index. Fields are public or reached through plain
 * getters and setters that do no checking.
 */
package com.quanelix.office.officex;

import Snow.SNBD_EXTSTREAM;

import com.quanelix.rastermaster.SnowDocBuffer;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

public abstract class OfficeRender {
	public abstract void renderDocument() throws InterruptedException;
	public abstract OfficeTheme getTheme(int index);
	
	private Hashtable<String, Font> cachedFonts;
	public SnowDocBuffer bitmap;
	public BufferedImage hdcBitmap;
	private int resolution;
	private int bitsPerPix;
	protected int numberOfPages;
	public boolean fixedWidth;
	public float pageWidth;
	public float pageHeight;
	public SNBD_EXTSTREAM extractStream;
	public double scaleX;
	public double scaleY;
	public boolean writingIntermediate = false;
	public boolean lookingForEndPage = true;
	
	public Font currFont, prevFont;

	public float getPageWidth() {
		return pageWidth;
	}

	public void setPageWidth(float pageWidth) {
		this.pageWidth = pageWidth;
	}

	public float getPageHeight() {
		return pageHeight;
	}

	public void setPageHeight(float pageHeight) {
		this.pageHeight = pageHeight;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public int getResolution() {
		return resolution;
	}

	/**
	 * Returns the internal table itself, or null until setCachedFonts has run.
	 */
	public Hashtable<String, Font> getCachedFonts() {
		return cachedFonts;
	}

	/**
	 * The incoming table is copied into a new Hashtable, so later changes to the caller's map do
	 * not show here; a null argument throws NullPointerException.
	 */
	public void setCachedFonts(Hashtable<String, Font> cachedFonts) {
		this.cachedFonts = new Hashtable<String, Font>(cachedFonts);
	}

	public int getBitsPerPix() {
		return bitsPerPix;
	}

	public void setBitsPerPixel(int bitsPer) {
		this.bitsPerPix = bitsPer;
	}

	public int getNumberOfPages() {
		return numberOfPages;
	}

	public void setNumberOfPages(int numberOfPages) {
		this.numberOfPages = numberOfPages;
	}
}
