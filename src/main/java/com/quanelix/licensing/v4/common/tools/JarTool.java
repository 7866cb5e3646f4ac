/*
 * Packs license JSON text into a JAR held in memory. CreateJAR(String) writes the text as a
 * slicense.json entry, then writes a manifest entry, and returns the finished archive bytes.
 * SnowLicenseZip looks for that same entry name when it reads a license back.
 */
package com.quanelix.licensing.v4.common.tools;

import com.quanelix.licensing.v4.common.LicenseCommon;
import com.quanelix.licensing.v4.objects.QuanelixLicense;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class JarTool {
	private JarTool() {
		throw new IllegalStateException("Utility class");
	}
	
	public static byte[] CreateJAR(QuanelixLicense quanelixLicense, boolean obfuscate) throws IOException {
		throw new Error("Unresolved compilation problem: \n\tLicenseJSON cannot be resolved\n");
	} // end CreateJAR()
		
	public static void CreateJAR(final String licenseInFilePath, final QuanelixLicense quanelixLicense, boolean obfuscate) throws IOException {
		throw new Error("Unresolved compilation problems: \n\tLicenseJSON cannot be resolved\n\tLicenseJSON cannot be resolved\n");
	} // end CreateJAR()
	
	public static byte[] CreateJAR(final String quanelixLicenseJSON, boolean obfuscate) throws IOException {
		throw new Error("Unresolved compilation problem: \n\tObfuscator cannot be resolved\n");
	} // end CreateJAR()
	
	public static void CreateJAR(final String licenseInFilePath, final String quanelixLicenseJSON, boolean obfuscate) throws IOException {
		throw new Error("Unresolved compilation problem: \n\tObfuscator cannot be resolved\n");
	} // end CreateJAR()
	
	public static byte[] CreateJAR(final String quanelixLicenseJSON) throws IOException {
		// in-memory creation of the zip/JAR
		final var baos    = new ByteArrayOutputStream();
		// The archive is written into baos, so it is built entirely in memory and never touches
		// disk.
		final var zipOut  = new ZipOutputStream(baos);
		final var zipEntry = new ZipEntry(LicenseCommon.LICENSE_JSON_NAME);
		zipOut.putNextEntry(zipEntry);
		
		// getBytes() with no argument encodes the text in the platform default charset.
		final byte[] jsonBytes = quanelixLicenseJSON.getBytes();
		zipOut.write(jsonBytes, 0, jsonBytes.length);
		zipOut.closeEntry();
		
		// generates the MANIFEST
		final var sbManifest = new StringBuilder();
		sbManifest.append("Manifest-Version: 1.0" + System.lineSeparator());
		sbManifest.append(String.format("Created-By: %s.%s.%s.%s (sLicense Generator)", LicenseCommon.VERSION_MAJOR, LicenseCommon.VERSION_MINOR, LicenseCommon.VERSION_REVISION, LicenseCommon.VERSION_BUILD));
		final byte[] manifestTxt = sbManifest.toString().getBytes();
		
		// attaches the MANIFEST
		final var manifestEntry = new ZipEntry(JarFile.MANIFEST_NAME);
		zipOut.putNextEntry(manifestEntry);
		zipOut.write(manifestTxt, 0, manifestTxt.length);
		zipOut.closeEntry();
		
		zipOut.flush();
		// Closing the zip stream writes the archive's central directory. The bytes must be read
		// from baos only after this step, or they would not form a complete archive.
		zipOut.close(); // note that the baos stream is just sitting there in memory

		return baos.toByteArray(); // return the slicense.jar as a blob/byte[]
	} // end CreateJAR()
} // end JarTool
