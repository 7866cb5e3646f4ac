/*
 * Bundles the values one page's drawing needs: resolution and bit depth are taken from an
 * OfficeRender at construction, alongside the page number, drawing surface, extract stream, vector
 * flag and a name-keyed media table.
 */
package com.quanelix.office.officex;

import Snow.SNBD_EXTSTREAM;

import java.awt.Graphics2D;
import java.util.Hashtable;

public class OfficePageRenderInfo {
   public int getResolution() {
      return this.resolution;
   }

   public int getBitDepth() {
      return this.bitDepth;
   }

   public int getPageNum() {
      return this.pageNum;
   }

   public Graphics2D getGraphics() {
      return this.graphics;
   }

   public SNBD_EXTSTREAM getExtractStream() {
      return this.extractStream;
   }

   public boolean isWritingVector() {
      return this.writingVector;
   }

   /**
    * Returns a copy of the named bytes, or null when the name is null, absent, or mapped to null,
    * so callers cannot change arrays held in the table.
    */
   public byte[] getMedia(String name) {
      return name != null && this.media.containsKey(name) && this.media.get(name) != null ? (byte[])this.media.get(name).clone() : null;
   }

   private int resolution;
   private int bitDepth;
   private int pageNum;
   private Graphics2D graphics;
   private SNBD_EXTSTREAM extractStream;
   private boolean writingVector;
   private Hashtable<String, byte[]> media;

   public OfficePageRenderInfo(int pageNum, OfficeRender render, Graphics2D graphics, SNBD_EXTSTREAM extractStream, boolean writingVector, Hashtable<String, byte[]> media) {
      // Resolution and bit depth are read once here, so later changes on the renderer are not
      // seen; render must be non-null.
      this.resolution = render.getResolution();
      this.bitDepth = render.getBitsPerPix();
      this.pageNum = pageNum;
      this.graphics = graphics;
      this.extractStream = extractStream;
      this.writingVector = writingVector;
      this.media = media;
   }
}
