/*
 * Defines the load, save, detect, page-count and licence operations each converter supplies,
 * returning negative codes for errors. convert checks its arguments, loads the bytes and saves in
 * the requested format.
 */
package com.quanelix.ooxml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

abstract class AbstractConverter {
	/**
	 * «abstract methods»
	 */
	protected abstract int load   (InputStream stream);
	protected abstract int save   (OutputStream stream, int format);
	protected abstract int detectFormat (byte[] doc);
	protected abstract int getPageCount();
	protected abstract int applyLicense (InputStream license);
	
	/**
	 * «generic implementation»
	 */
	int convert(byte[] source, OutputStream destination, int format){
		if(source == null){
			return -3;
		}
		else if(destination == null){
			return -4;
		}
		else if(format < 0 || format > 108){
			return -7;
		}

        final int loadError = load(new ByteArrayInputStream(source));
        if (loadError < 0) {
        	return loadError;
        }

        final int saveError = save(destination, format);
        if (saveError < 0) {
        	return saveError;
        }
        return 0; 
	}
}
