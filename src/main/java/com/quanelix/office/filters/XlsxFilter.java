package com.quanelix.office.filters;

import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.SnowDocFactory;
import com.quanelix.rastermaster.SnowDocFilter;
import com.quanelix.rastermaster.exceptions.SnowException;

import java.util.HashMap;

/**
 * XLSXFilter - Filter used to set up doc.
 * 
 */
public class XlsxFilter extends SnowDocFilter
{

	/**
	 * @param fileio
	 *           SnbdFileio
	 * @param bindings
	 *           Snowbnd
	 * @return SnowDoc
	 * @throws SnowException
	 * @see com.quanelix.rastermaster.SnowDocFilter#setupDoc(Snow.SnbdFileio,
	 *      Snow.Snowbnd)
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
		// The date is passed as text in the default locale's format, not as a date value.
		docProps.put(SnowDocFactory.Config.DATE, Snowbnd.getDate()
				.toLocaleString());

		// The page width is left unspecified when it is 8.5.

		if (bindings.getOfficePagesizeX() != 8.5)
		{

			// Only a width other than 8.5 is passed on, so for that width the factory picks its
			// own page width. A 7.5 width at resolution 200 gives 1500 pixels, because the cast
			// truncates toward zero.
			docProps.put(SnowDocFactory.Config.PAGE_WIDTH, "" + (int) (bindings
					.getOfficePagesizeX() * bindings.getOffice_resolution()));
		}

		// Unlike the width, the page height is always passed, converted to pixels the same way. At
		// 11 and 200 it is 2200.
		docProps.put(SnowDocFactory.Config.PAGE_HEIGHT, "" + (int) (bindings
				.getOfficePagesizeY() * bindings.getOffice_resolution()));
		// Read the whole file into buff.
		int filelength = fileio.filelength();
		// The whole file is held in memory, so the buffer is as large as the file.
		byte[] buff = new byte[filelength];

		fileio.readFully(buff, 0, filelength);

		return SnowDocFactory.createSnowDoc(buff, docProps);

	}

}
