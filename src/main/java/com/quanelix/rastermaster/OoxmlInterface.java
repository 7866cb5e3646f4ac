package com.quanelix.rastermaster;

import Snow.SnbdFileio;

import java.io.InputStream;

/**
 * Conversion of Office Open XML documents (Word, Excel, PowerPoint) into an intermediate format
 * that the SDK renders, with the licensing of the converter behind it.
 */
public interface OoxmlInterface
{
	/**
	 * @return the format code of the document (Word, Excel or PowerPoint), -7 if it is none of
	 *         them, another negative code on error
	 */
	public int detectFormat(SnbdFileio file);

	/**
	 * Converts a document of inputFormat (negative: detect it) into outputFormat.
	 * 
	 * @throws Exception whose message is the negative error code
	 */
	public byte[] getConvertedStream(int inputFormat, byte[] inputBytes, int outputFormat) throws Exception;

	/** Sets the licence of the converter from the licence files it finds. */
	public int setLicense();

	/** Sets the licence of the converter from a local or remote licence file. */
	public int setLicense(String file_path_remote);

	/** Sets the licence of the converter from licence data. */
	public int setLicenseInputStream(InputStream inputStream);

	/** Chooses the intermediate format that documents of inputOfficeFormat are converted into. */
	public int setIntermediateFormat(int inputOfficeFormat, int outputFormat);
}
