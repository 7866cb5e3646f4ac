package com.quanelix.licensing.v4.common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

public class LicenseCommon {
	public static final int    VERSION_MAJOR				= 1;
	public static final int    VERSION_MINOR				= 1;
	public static final int    VERSION_REVISION				= 4;
	public static final int    VERSION_BUILD				= 99;
	
	public static final String LICENSE_DEBUG_STRING 		= "SLICENSE_DEBUG";
	public static final String LICENSE_ENV_NAME     		= "SLICENSE";
	public static final String LICENSE_PATH_ENV_NAME 		= "SLICENSE_PATH";
	public static final String LICENSE_JSON_NAME    		= "slicense.json";
	public static final String LICENSE_JAR_NAME     		= "slicense.jar";
	public static final String LICENSE_XML_NAME     		= "QuanelixLicense.xml";
	
	private LicenseCommon() {
		throw new IllegalStateException("Utility class");
	}
	/**
	 * Builds and returns a string representing the product {@link LicenseCommon#VERSION_MAJOR major} + {@link LicenseCommon#VERSION_MINOR minor} + {@link LicenseCommon#VERSION_REVISION revision} + {@link LicenseCommon#VERSION_BUILD build} version numbers
	 * 
	 * @return the version number
	 */
	public static String BuildVersion() {
		// With the current constants this gives 1.1.4.99. JarTool writes the same four numbers
		// into the manifest's Created-By line.
		return String.format("%s.%s.%s.%s", LicenseCommon.VERSION_MAJOR, LicenseCommon.VERSION_MINOR, LicenseCommon.VERSION_REVISION, LicenseCommon.VERSION_BUILD);
	}
	
	/**
	 * Simple utility method to read in the contents of an {@link InputStream} and returns it as a string.
	 * 
	 * @param is the input stream to read from
	 * 
	 * @return the contents of the {@link InputStream}
	 */
	public static String InputStreamToString(InputStream is) {
		// Decodes as UTF-8 whatever the platform default is. The stream is not closed here, so the
		// caller still owns it.
		final var isr = new InputStreamReader(is, StandardCharsets.UTF_8);
		final var br  = new BufferedReader(isr);
		// Line breaks come out as \n, and a trailing line break in the input is dropped.
		return br.lines().collect(Collectors.joining("\n"));
	}
}
