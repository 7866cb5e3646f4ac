/*
 * Decodes a JBIG-compressed bilevel image into a 1-bit DIB. open_jbg reads the width and height
 * from the stream, registers a 1-bit header with a two-entry palette, then feeds the stream from
 * nFileStart to the jbig decoder in buffer-sized chunks. The decoded plane is bit-inverted and
 * copied row by row, top-down, into the Snowbnd raster.
 */
package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public class tiff_jbg
{
	public static int open_jbg(int nFileStart, Snowbnd pSbnd, SnbdFileio hFile)
	{
		int[] outlen = new int[1];
		JBG_DEC_STATE decoder = new JBG_DEC_STATE();
		int options = 0;
		int maxwidth, maxheight;
		byte[] b, buffer;
		int i, n, cnt, len, dataset = 0, datalen = 0;

		Dib lpDib = new Dib();
		lpDib.header = new Dib_Head();
		if (lpDib.header == null)
			return -1;
		maxwidth = maxheight = Integer.MAX_VALUE;
		//
		// read the image size from the header
		//
		hFile.seek(nFileStart, 0);
		// Width and height are the two 32-bit values 4 and 8 bytes past nFileStart.
		hFile.seek(nFileStart + 4, 0);
		int image_width = hFile.readInt();
		int image_height = hFile.readInt();
		// scanline_size_temp is the unpadded row length of the decoded plane, e.g. 100 pixels give
		// 13 bytes; scanline_size is the length passed to put_raster.
		int scanline_size_temp = (image_width + 7) / 8;
		int scanline_size = SnbdUtil.size_for_long(image_width, 1);
		int nAllocated = Defines.IBUFFSZ;
		if (scanline_size_temp > Defines.IBUFFSZ)
			nAllocated = scanline_size_temp;
		buffer = new byte[nAllocated + 200];
		lpDib.pRgb = new Rgbquad[2];
		lpDib.pRgb[0] = new Rgbquad();
		lpDib.pRgb[1] = new Rgbquad();
		lpDib.header.biSize = 40;
		lpDib.header.biWidth = image_width;
		lpDib.header.biHeight = image_height;
		lpDib.header.biPlanes = 1;
		lpDib.header.biBitCount = 1;
		lpDib.header.biCompression = 0;
		lpDib.header.biSizeImage = scanline_size * image_height;
		lpDib.header.biXPelsPerMeter = 200;
		lpDib.header.biYPelsPerMeter = 200;
		lpDib.header.biClrUsed = 0;
		lpDib.header.biClrImportant = 0;
		SnbdUtil.create_dib_palette(lpDib, "tiff");
		pSbnd.set_header(lpDib);
		hFile.seek(nFileStart, 0);

		//
		// Set up a decoder to decode the input
		//
		n = 0;
		cnt = 0;
		jbig.jbg_dec_init(decoder);
		jbig.jbg_dec_maxsize(decoder, maxwidth, maxheight);
		// decoder status: 2 and 0 mean decoding may continue
		int ret = 2;
		do
		{
			len = hFile.readFully(buffer, cnt, nAllocated);
			if (len == 0)
				break;
			len += cnt;
			cnt = 0;
			outlen[0] = 0;
			// jbg_dec_in reports in outlen[0] how many bytes it used; the unused rest is moved to
			// the front and fed again while the status stays 0 or 2.
			for (; len > 0 && (ret == 2 || ret == 0); len -= outlen[0])
			{
				ret = jbig.jbg_dec_in(decoder, buffer, len, outlen);
				System.arraycopy(buffer, outlen[0], buffer, 0, len - outlen[0]);
			}
		}
		while (ret == 2 || ret == 0);
		b = jbig.jbg_dec_getimage(decoder, 0);
		if (b == null)
		{
			jbig.jbg_dec_free(decoder);
			b = buffer = null;
			return -3;
		}
		// Flips every pixel bit of the decoded plane, height times the unpadded row length.
		for (i = 0; i < image_height * scanline_size_temp; i++)
			b[i] ^= 0xff;

		// read & write the image scanline by scanline
		cnt = 0;
		byte[] ibuf = new byte[scanline_size + 200];
		for (i = 0; i < scanline_size; i++)
			ibuf[i] = 0;

		// Bytes of ibuf past the unpadded row length stay zero, so each padded row changes only in
		// its first scanline_size_temp bytes.
		for (i = 0; i < image_height; i++)
		{
			System.arraycopy(b, scanline_size_temp * i, ibuf, 0,
					scanline_size_temp);
			if ((n = pSbnd.put_raster(ibuf, i, scanline_size)) < 0)
			{
				b = buffer = null;
				return n;
			}
		}
		jbig.jbg_dec_free(decoder);
		b = buffer = null;
		return 0;
	}
}
