package com.quanelix.common.utils;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Properties;

/**
 * The single source of the components' strings, colours, numbers and sizes. Each lookup names
 * the caller's default, which is used while no value is set for the key.
 */
public class AssetManager {

	/**
	 * Created when the class loads, so getInstance needs no locking.
	 */
	private static AssetManager gInstance = new AssetManager();

	private final Properties mValues = new Properties();

	public static AssetManager getInstance() {
		return gInstance;
	}

	public String getString(String key, String defaultValue) {
		return mValues.getProperty(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		String value = mValues.getProperty(key);
		// A key that is set but not numeric throws NumberFormatException instead of falling back
		// to the default.
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	/**
	 * Values are comma separated, as in "100,250".
	 */
	public int[] getIntArray(String key, int[] defaultValue) {
		String value = mValues.getProperty(key);
		if (value == null) {
			return defaultValue;
		}
		// An empty part such as in "100,,250" throws NumberFormatException.
		String[] parts = value.split(",");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Integer.parseInt(parts[i].trim());
		}
		return result;
	}

	/**
	 * Values are "width,height".
	 */
	public Dimension getDimension(String key, Dimension defaultValue) {
		int[] size = getIntArray(key, null);
		// Needs at least two numbers, and any beyond the second are ignored. A single number such
		// as "100" throws ArrayIndexOutOfBoundsException.
		return size == null ? defaultValue : new Dimension(size[0], size[1]);
	}

	/**
	 * Values are an RGB number such as "0xC0C0C0".
	 */
	public Color getColor(String key, Color defaultValue) {
		String value = mValues.getProperty(key);
		// Color.decode also accepts "#C0C0C0" or a plain decimal number.
		return value == null ? defaultValue : Color.decode(value.trim());
	}
}
