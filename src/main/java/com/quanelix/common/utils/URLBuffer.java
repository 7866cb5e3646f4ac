/*
 * Builds URL text: raw pieces go in unchanged, while each parameter becomes name=value with its
 * value URL-encoded, preceded by "?" the first time and "&" after.
 */
package com.quanelix.common.utils;

import java.net.URLEncoder;

/**
 * Class for building a string buffer of a URL and query string.
 *
 */
public class URLBuffer {
    private StringBuffer sb;
    /**
     * Set only by appendParameter, so a "?" written through append is not seen and a second one
     * would follow.
     */
    private boolean questionMarkAdded = false;

    public URLBuffer() {
        sb = new StringBuffer();
    }
    
    public void append(String str){
    	sb.append(str);
    }
    
    public void appendParameter(String name, int value) {
        appendParameter(name, String.valueOf(value));
    }

    public void appendParameter(String name, boolean value) {
        appendParameter(name, String.valueOf(value));
    }

    public void appendParameter(String name, double value) {
        appendParameter(name, String.valueOf(value));
    }

    public void appendParameter(String name, String value) {
        // A null value drops the whole parameter, separator included.
        if (value == null) {
            return;
        }
        if (!questionMarkAdded) {
            sb.append("?");
            questionMarkAdded = true;
        } else {
            sb.append("&");
        }
        sb.append(name);
        sb.append("=");
        // Only the value is encoded; the name goes in as given.
        sb.append(URLEncoder.encode(value));
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
