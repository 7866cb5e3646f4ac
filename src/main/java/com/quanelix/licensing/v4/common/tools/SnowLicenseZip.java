package com.quanelix.licensing.v4.common.tools;

import com.quanelix.licensing.v4.common.LicenseCommon;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnowLicenseZip {
	private static final Logger log = LoggerFactory.getLogger(SnowLicenseZip.class);

	private SnowLicenseZip() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Method to return a license JSON flatfile from a slicense.jar/.zip.
	 *
	 * @param pathToZip The Zip file to get the license from
	 *
	 * @return String representing the contents of the slicense.json
	 */
	public static String GetLicenseInZip(final String pathToZip) {
		return GetLicenseInZip(new File(pathToZip));
	}

	/**
	 * Scans entries in order and returns the first slicense.json found. An old XML license entry
	 * only logs a warning and scanning continues. Returns an empty string when no entry matches or
	 * reading fails.
	 */
	public static String GetLicenseInZipStream(InputStream backendJar) {
		String licenseInZip = "";

		try {
			final var intakeZip = new ZipInputStream(backendJar);
			ZipEntry ze = null;

			while((ze = intakeZip.getNextEntry()) != null)  {
				if(ze.getName().equals(LicenseCommon.LICENSE_JSON_NAME)) {
					StringBuilder text = new StringBuilder();
					byte[] tmpBuf = new byte[1024]; // temp buffer
					int read = 0;

					// read returns -1 at the end of the current entry, which ends the loop.
					while((read = intakeZip.read(tmpBuf, 0, tmpBuf.length)) >= 0) {
						text.append(new String(tmpBuf, 0, read));
					} // end while

					licenseInZip = text.toString();
					break;
				} else if(ze.getName().equals(LicenseCommon.LICENSE_XML_NAME)) {
					log.warn("Found old license file. Perhaps this license file is for an older version?");
				}
			} // end while

		} catch(Exception e) {
			log.error("Unable to load license!", e);
		} // end catch

		return licenseInZip;
	} // end GetLicenseInZipStream()

	/**
	 * Main activity for pulling the license from the slicense.jar/.zip.
	 * 
	 * @param zipFilePath The Zip to pull the license from
	 * 
	 * @return String representing the whole license
	 */
	public static String GetLicenseInZip(final File zipFilePath) {
		// Stays empty if the entry is missing or cannot be read, so callers get an empty string
		// rather than an exception.
		byte[] returnData = {};

		// try-with-resources closes the ZipFile even when the entry is missing.
		try (ZipFile zf = new ZipFile(zipFilePath)) {
			final var ze = zf.getEntry(LicenseCommon.LICENSE_JSON_NAME);

			// A missing entry is raised as an IOException so it goes through the same logging path
			// as read errors.
			if(ze == null) throw new IOException(String.format("Unable to find '%s' in the jar / zip '%s'", LicenseCommon.LICENSE_JSON_NAME, zipFilePath.getAbsolutePath()));

			returnData         = new byte[(int) ze.getSize()];
			final InputStream zeis  = zf.getInputStream(ze);
			zeis.read(returnData, 0, returnData.length);

			zeis.close();
		} catch(IOException ioException) {
			log.error("Error fetching the license from a zip file", ioException);
		} // end try / catch

		return new String(returnData);
	} // end GetLicenseInZip()
} // end SnowLicenseZip
