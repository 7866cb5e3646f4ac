/*
 * Converts colour components to RGB through an ICC colour space and memoises each result in a
 * HashMap keyed by a hash of the components. convertColour checks its arguments, then calls
 * convertWithCache, which reuses a stored colour only when the stored components equal the input,
 * and otherwise calls toRGB and stores copies of both arrays. A null components array, or any
 * exception during conversion, yields white.
 */
package com.quanelix.rastermaster;

import java.awt.Color;
import java.awt.color.ICC_ColorSpace;
import java.util.Arrays;
import java.util.HashMap;

final class colourSpaceDecoder {
    private ICC_ColorSpace colourSpace = null;
    private int componentCount = 0;
    private HashMap cache = null;
    private static final int whiteRed = Color.WHITE.getRed();
    private static final int whiteGreen = Color.WHITE.getGreen();
    private static final int whiteBlue = Color.WHITE.getBlue();

    colourSpaceDecoder(ICC_ColorSpace colourSpace) {
        this.colourSpace = colourSpace;
        if (null != this.colourSpace) {
            componentCount = this.colourSpace.getNumComponents();
        }

        cache = new HashMap(256000);
    }

    @Override
    protected void finalize() {
        colourSpace = null;
        cache = null;
    }

    /**
     * get colour from cache or computes RGB value. If the computation occurs, then the cache is updated.
     */
    private final void convertWithCache(float[] components, int[] rgb) {

        try {
            Integer key = null;
            // On an empty cache the lookup is skipped and the key is hashed after conversion
            // instead.
            if ((null != cache) && (!cache.isEmpty())) {
                key = new Integer(SnbdUtil.hashComponents(components));
                // Keys are hashes, so the cached components are compared before the colour is
                // reused.
                if (cache.containsKey(key)) {
                    Object[] entry = (Object[]) cache.get(key);
                    if (Arrays.equals((float[]) entry[0], components)) {
                        int[] cached_colour = (int[]) entry[1];
                        rgb[0] = cached_colour[0];
                        rgb[1] = cached_colour[1];
                        rgb[2] = cached_colour[2];
                        return; // do not rebuild the cache.
                    }
                }
            } // not cached: compute the colour.

            float[] converted = colourSpace.toRGB(components);
            // Each channel is scaled by 255 and truncated; for example 0.5 gives 127.
            rgb[0] = (int) (converted[0] * 255.0);
            rgb[1] = (int) (converted[1] * 255.0);
            rgb[2] = (int) (converted[2] * 255.0);

            if (null == key) {
                key = new Integer(SnbdUtil.hashComponents(components));
            }

            if (null != cache) {
                // Cloning keeps later writes to the caller's arrays from altering the stored
                // entry.
                cache.put(key, new Object[] { components.clone(), rgb.clone() });
            }
        } catch (Throwable ex) {
            rgb[0] = whiteRed;
            rgb[1] = whiteGreen;
            rgb[2] = whiteBlue;
        }
    }

    /**
     * converts input colour to RGB
     */
    void convertColour(float[] components, int[] rgb) {
        // Without a colour space the rgb array is left untouched.
        if (null == colourSpace) {
            return;
        }

        // Output must have exactly three entries; otherwise nothing is written.
        if ((null == rgb) || (3 != rgb.length)) {
            return;
        }

        if (null == components) {
            rgb[0] = whiteRed;
            rgb[1] = whiteGreen;
            rgb[2] = whiteBlue;
            return;
        }

        if (componentCount != components.length) {
            rgb[0] = whiteRed;
            rgb[1] = whiteGreen;
            rgb[2] = whiteBlue;
        }

        convertWithCache(components, rgb);
    }
}
