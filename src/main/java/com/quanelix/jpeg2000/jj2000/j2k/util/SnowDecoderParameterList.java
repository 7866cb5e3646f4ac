package com.quanelix.jpeg2000.jj2000.j2k.util;

import java.util.Properties;

/**
 * The JPEG 2000 coding parameters set through the j2k filter, by JJ2000 parameter name
 * ("rate" in bits per pixel, "res" the resolution level to decode).
 */
public class SnowDecoderParameterList
{
    /**
     * One process-wide list, shared by encoder and decoder; values persist across files until
     * overwritten.
     */
    private static final SnowDecoderParameterList instance = new SnowDecoderParameterList();

    /**
     * Properties is a Hashtable, so single puts and gets are synchronized.
     */
    private final Properties parameterList = new Properties();

    public static SnowDecoderParameterList getInstance()
    {
        return instance;
    }

    public Properties getParameterList()
    {
        return parameterList;
    }
}
