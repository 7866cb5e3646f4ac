package com.quanelix.rastermaster;

import Snow.Rgbquad;

/**
 * Array copies that accept null (a null array copies to null).
 */
public class SafeCopy
{
	public static byte[] copy(byte[] src)
	{
		return src == null ? null : src.clone();
	}

	/**
	 * Copies a palette entry by entry, so the copy shares no Rgbquad with the source.
	 */
	public static Rgbquad[] copy(Rgbquad[] src)
	{
		if (src == null)
			return null;
		Rgbquad[] dst = new Rgbquad[src.length];
		for (int i = 0; i < src.length; i++)
		{
			if (src[i] != null)
			{
				dst[i] = new Rgbquad();
				dst[i].rgbBlue = src[i].rgbBlue;
				dst[i].rgbGreen = src[i].rgbGreen;
				dst[i].rgbRed = src[i].rgbRed;
				dst[i].rgbReserved = src[i].rgbReserved;
			}
		}
		return dst;
	}
}
