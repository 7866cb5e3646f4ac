package com.quanelix.office.officex;

import Snow.SnbdFileio;

import com.quanelix.office.officex.helper.OfficeRelData;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.NodeList;

/**
 * Abstract base class for office documents.
 * <p>
 * It maintains document properties and provides media access to all documents.
 *
 */
public abstract class OfficeDocument {

	/**
	 * Rendering resolution.
	 */
	public int resolution = 300;

	/**
	 * The default is 1 bit per pixel, meaning monochrome output unless it is changed.
	 */
	public int bitsPerPixel = 1;
	
	protected Hashtable<String, byte[]> media;

	public Map<String, String> schemeMap = new HashMap<String, String>();

	/**
	 * This maps scheme color names to theme color keys. Only bg1 and bg2 are renamed, to light1
	 * and light2; the other names map to themselves.
	 */
	protected OfficeDocument() {
		schemeMap.put("accent1", "accent1");
		schemeMap.put("accent2", "accent2");
		schemeMap.put("accent3", "accent3");
		schemeMap.put("accent4", "accent4");
		schemeMap.put("accent5", "accent5");
		schemeMap.put("accent6", "accent6");
		schemeMap.put("bg1", "light1");
		schemeMap.put("bg2", "light2");
		schemeMap.put("t1", "t1");
		schemeMap.put("t2", "t2");
		schemeMap.put("followedHyperlink", "followedHyperlink");
		schemeMap.put("hyperlink", "hyperlink");
	}

	/**
	 * All office documents need to be able to be parsed.
	 * 
	 */
	public abstract void parse(SnbdFileio input);

	/**
	 * Get the media by key from the media mapping.
	 * 
	 */
	public byte[] getMedia(String r) {
		// Returns null when no media has been loaded or the key is unknown, and never throws.
		if (this.media != null && this.media.containsKey(r))
			return this.media.get(r);
		return null;
	}

	/**
	 * This parses the .rels files in office documents
	 */
	protected Hashtable<String, OfficeRelData> parseRels(NodeList nodes) {
		Hashtable<String, OfficeRelData> rels = new Hashtable<String, OfficeRelData>();
		for (int x = 0; x < nodes.getLength(); x++) {
			// Only Relationship elements are used. A later entry with the same Id replaces an
			// earlier one.
			if (nodes.item(x).getNodeName().equals("Relationship")) {
				OfficeRelData rel_data = new OfficeRelData(nodes.item(x));
				rels.put(rel_data.Id, rel_data);
			}
		}
		return rels;
	}

}
