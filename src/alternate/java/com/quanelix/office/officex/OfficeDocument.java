package com.quanelix.office.officex;

import Snow.SnbdFileio;

import java.util.Hashtable;

public abstract class OfficeDocument
{
	public int resolution;

	public int bitsPerPixel;

	protected Hashtable<String,byte[]> media;

	public OfficeDocument()
	{
		// Defaults are 300 for resolution and 1 bit per pixel.
		this.resolution = 300;
		this.bitsPerPixel = 1;
	}

	public abstract void parse(SnbdFileio snb);

	/**
	 * Gets a document-level media resource.
	 * 
	 * @param key the key of the media resource
	 * 
	 * @return the media resource
	 */
	public byte[] getMedia(String key)
	{
		byte[] content = null;
		// Returns null when there is no media table or the key is missing.
		if (media != null && media.containsKey(key))
		{
			content = media.get(key);
		}
		return content;
	}
}
