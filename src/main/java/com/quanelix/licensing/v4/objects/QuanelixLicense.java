package com.quanelix.licensing.v4.objects;

import com.quanelix.licensing.v4.common.Enums;

import java.util.Arrays;

/**
 * The central slicense definitions are captured in this class.  This object/file can be readily converted to JSON for transport.
 */
public class QuanelixLicense {
	public static final String licenseVersion = "v4.0";
	public String GeneratedBy;
	public String GeneratedOn;
	public CoreLicense core;
	public RmLicense rastermaster;
	public VvLicense virtualviewer;
	public String Signature;
	
	/**
	 * An expired license licenses no format. Only the RasterMaster Formats list is consulted, so
	 * alwaysEnabled formats are granted only if they are listed.
	 */
	public boolean FormatIsLicensed(final Enums.Format format) {
		if (this.core.IsExpired()) return false;
		
		return Arrays.stream(this.rastermaster.Formats).anyMatch(x -> x == format);
	} // end FormatIsLicensed()
} // end QuanelixLicense
