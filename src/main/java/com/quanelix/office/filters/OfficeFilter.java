package com.quanelix.office.filters;

import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.rastermaster.SnowDoc;
import com.quanelix.rastermaster.SnowDocFactory;
import com.quanelix.rastermaster.SnowDocFilter;
import com.quanelix.rastermaster.exceptions.SnowException;

import java.util.HashMap;

/**
 * <p>
 * OfficeFilter
 * <p>
 * Filter used to setup doc.
 * <p>
 * 
 */
public class OfficeFilter extends SnowDocFilter
{

	/**
	 * Method setupDoc creates SnowDoc.
	 * @see com.quanelix.rastermaster.SnowDocFilter#setupDoc(Snow.SnbdFileio, Snow.Snowbnd)
	 * 
	 * @param fileio
	 *           SnbdFileio
	 * @param bindings
	 *           Snowbnd
	 * @return SnowDoc
	 * @throws SnowException
	 */
	@Override
	protected SnowDoc
			setupDoc(SnbdFileio fileio, Snowbnd bindings)
					throws SnowException
	{
		// Every property is passed to the factory as a string, so the numbers are joined onto ""
		// to make text.
		HashMap <SnowDocFactory.Config, String> docProps = new HashMap();

		docProps.put(SnowDocFactory.Config.RESOLUTION, "" + bindings.getOffice_resolution());
		docProps.put(SnowDocFactory.Config.BIT_DEPTH, "" + bindings.getOffice_BitsPerPix());
		docProps.put(SnowDocFactory.Config.LOCALE, bindings.getLocale());
		// The date is sent as text formatted for the default locale.
		docProps.put(SnowDocFactory.Config.DATE, Snowbnd.getDate().toLocaleString());

		// The buffer is sized to the reported length, so readFully fills it and the whole file
		// reaches the factory in one array.
		int filelength = fileio.filelength();
		byte[] buff = new byte[filelength];
		fileio.readFully(buff, 0, filelength);

		return SnowDocFactory.createSnowDoc(buff, docProps);
	}

}
