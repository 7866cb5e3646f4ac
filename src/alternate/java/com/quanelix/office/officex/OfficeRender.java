/*
 * Abstract base for a page renderer, holding the output bitmaps, page size, scale factors, font
 * state and page counters that a subclass's renderDocument works with. Settings such as
 * resolution, bits per pixel and the requested page are stored through setters.
 * OfficePageRenderInfo copies resolution and bit depth when it is built, so those values need to
 * be set before such objects are created.
 */
package com.quanelix.office.officex;

import Snow.SNBD_EXTSTREAM;

import com.quanelix.rastermaster.SnowDocBuffer;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

public abstract class OfficeRender {
   /**
    * Stays null until setCachedFonts is called, so getCachedFonts can return null.
    */
   private Hashtable<String, Font> cachedFonts;
   public SnowDocBuffer bitmap;
   public BufferedImage hdcBitmap;
   private int resolution;
   private int bitsPerPix;
   protected int pageRequested;
   protected int numberOfPages;
   public boolean fixedWidth;
   public OfficeContainer canvasToDraw;
   public float pageWidth;
   public float pageHeight;
   public SNBD_EXTSTREAM extractStream;
   public double scaleX;
   public double scaleY;
   public boolean writingIntermediate = false;
   public boolean lookingForEndPage = true;
   public Font currFont;
   public Font prevFont;

   public OfficeRender() {
   }

   /**
    * Each subclass supplies the actual drawing, using the fields and settings held here.
    */
   public abstract void renderDocument();

   public float getPageWidth() {
      return this.pageWidth;
   }

   public void setPageWidth(float pageWidth) {
      this.pageWidth = pageWidth;
   }

   public float getPageHeight() {
      return this.pageHeight;
   }

   public void setPageHeight(float pageHeight) {
      this.pageHeight = pageHeight;
   }

   public void setResolution(int resolution) {
      this.resolution = resolution;
   }

   public int getResolution() {
      return this.resolution;
   }

   public int getPageRequested() {
      return this.pageRequested;
   }

   public void setPageRequested(int pageRequested) {
      this.pageRequested = pageRequested;
   }

   public Hashtable<String, Font> getCachedFonts() {
      return this.cachedFonts;
   }

   public void setCachedFonts(Hashtable<String, Font> cachedFonts) {
      // Stores a shallow copy, so later edits to the caller's table do not show up here; a null
      // argument makes the Hashtable constructor throw NullPointerException.
      this.cachedFonts = new Hashtable<>(cachedFonts);
   }

   public int getBitsPerPix() {
      return this.bitsPerPix;
   }

   public void setBitsPerPixel(int bitsPerPix) {
      this.bitsPerPix = bitsPerPix;
   }

   public int getNumberOfPages() {
      return this.numberOfPages;
   }

   public void setNumberOfPages(int numberOfPages) {
      this.numberOfPages = numberOfPages;
   }

}
