/*
 * Stands in for an unavailable converter: every operation returns -33. Two static flags, checked
 * and available, are read by SlidesConverter before it retries a failed load.
 */
package com.quanelix.ooxml;

import java.io.InputStream;
import java.io.OutputStream;

final class UnsupportedConverter extends AbstractConverter {  
	private static boolean checked = false;
	private static boolean available = false;
	
	@Override
	protected int load (final InputStream stream){
		return -33;
	}

	@Override
	protected int getPageCount() {
		return -33;
	}
	
	@Override
	protected int save (final OutputStream stream, final int format) {
		return -33;
	}
	
	@Override
	protected int detectFormat (final byte[] doc){
		return -33;
	}

	/**
	 * Builds an instance when the check has not yet run, then returns the static available flag.
	 */
	static boolean isAvailable(){
		if (!checked)
			new UnsupportedConverter();
		return available;
	}

	static boolean isChecked(){
		return checked;
	}

	@Override
	protected int applyLicense(InputStream license) {	
		return -33;
	}
}
