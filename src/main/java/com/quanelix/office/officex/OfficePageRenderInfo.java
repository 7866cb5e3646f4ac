/*
 * Carries one page's rendering settings to the draw calls: resolution and bit depth copied from an
 * OfficeRender, the Graphics2D target, an extract stream, a vector-output flag and the media
 * table.
 */
package com.quanelix.office.officex;

import Snow.SNBD_EXTSTREAM;

import java.awt.Graphics2D;
import java.util.Hashtable;

public class OfficePageRenderInfo {

    private int resolution; // resolution for the render (DPI)

    private int bitDepth; // bit depth of image
    private Graphics2D graphics2D;
    private SNBD_EXTSTREAM extractStream;
    private boolean writingVector;
    
    private Hashtable<String, byte[]> media;
    

    /**
     * Public and not set by the constructor.
     */
    public Hashtable<String, String> colorMap;

    
    
    public int getResolution() {
        return resolution;
    }

    public int getBitDepth() {
        return bitDepth;
    }

    /**
     * @return the graphics
     */
    public Graphics2D getGraphics() {
        return graphics2D;
    }

    /**
     * @return the extractStream
     */
    public SNBD_EXTSTREAM getExtractStream() {
        return extractStream;
    }

    public boolean isWritingVector() {
        return writingVector;
    }
    
    /**
     * Returns a copy, so callers cannot change the stored bytes; a null key, a missing key or a
     * null entry gives null. The media table must be non-null.
     */
    public byte[] getMedia(String key) {
    	if (key != null && media.containsKey(key)) 
    		if (media.get(key) != null)
    			return media.get(key).clone();
    	return null;
    }

    public OfficePageRenderInfo(OfficeRender render, Graphics2D graphics2D,
            SNBD_EXTSTREAM extractStream, boolean writingVector, Hashtable<String, byte[]> media) {
        this.resolution = render.getResolution();
        this.bitDepth = render.getBitsPerPix();

        this.graphics2D = graphics2D;

        this.extractStream = extractStream;
        this.writingVector = writingVector;
        this.media = media;
    }
}
