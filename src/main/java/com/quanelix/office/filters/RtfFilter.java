package com.quanelix.office.filters;

import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.SnowDocFactory;
import com.quanelix.rastermaster.SnowDocFilter;
import com.quanelix.rastermaster.exceptions.SnowException;

import java.util.HashMap;

/**
 * RTFFilter - Filter used to set up doc.
 * 
 */
public class RtfFilter extends SnowDocFilter
{
	/**
	 * Creates a SnowDoc.
	 * @param fileio
	 *           SnbdFileio
	 * @param bindings
	 *           Snowbnd
	 * @return SnowDoc
	 * @throws SnowException
	 * @see com.quanelix.rastermaster.SnowDocFilter#setupDoc(Snow.SnbdFileio, Snow.Snowbnd)
	 */
	@Override
	protected SnowDoc
			setupDoc(SnbdFileio fileio, Snowbnd bindings)
					throws SnowException

	{
		HashMap <SnowDocFactory.Config, String> docProps = new HashMap();
		docProps.put(SnowDocFactory.Config.RESOLUTION,
				"" + bindings.getOffice_resolution());
		docProps.put(SnowDocFactory.Config.BIT_DEPTH,
				"" + bindings.getOffice_BitsPerPix());
		// The page size is converted to pixels by multiplying by the resolution, and the cast
		// drops any fraction. At 8.5 and 300 the width is 2550.
		docProps.put(SnowDocFactory.Config.PAGE_WIDTH, ""
				+ (int) (bindings.getOfficePagesizeX() * bindings
						.getOffice_resolution()));
		// The height uses the same conversion as the width. At 11 and 300 it is 3300.
		docProps.put(SnowDocFactory.Config.PAGE_HEIGHT, ""
				+ (int) (bindings.getOfficePagesizeY() * bindings
						.getOffice_resolution()));

		// Read the whole file into buff.
		int filelength = fileio.filelength();
		// The whole file is read into memory before the document is built, so the buffer matches
		// the file length.
		byte[] buff = new byte[filelength];
		fileio.readFully(buff, 0, filelength);
		return SnowDocFactory.createSnowDoc(buff, docProps);
	}
}
