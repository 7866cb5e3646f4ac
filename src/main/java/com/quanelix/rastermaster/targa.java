/*
 * Decodes a Targa image into the Snowbnd raster one row at a time. open_tga reads and byte-swaps
 * the 18-byte header, builds an 8-bit or 24-bit DIB header with fillDibHeader, loads any color map
 * through readColorMap, and calls set_header before writing rows. Pixel data arrives in
 * _baReadBuff either as blocks of whole uncompressed rows or, for image types 9, 10 and 11,
 * through decodeRleLine, which keeps its read position and overflow bytes in an RleState between
 * calls. Each row is converted to DIB layout and passed to put_raster, bottom-up or top-down
 * according to descriptor bit 5.
 */
package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class targa
{
	public static final int open_tga(int lRasterStart, Snowbnd pSbnd,
			SnbdFileio hFile)
	{
		hFile.seek(lRasterStart, 0);
		//
		// read the targa header
		//
		TgaHeader tga_header = new TgaHeader();
		tga_header.idLength = hFile.readByte();
		tga_header.colorMapType = hFile.readByte();
		tga_header.imageType = hFile.readByte();
		tga_header.colorMapOrigin = hFile.readShort();
		tga_header.colorMapLength = hFile.readShort();
		tga_header.colorMapDepth = hFile.readByte();
		tga_header.xOrigin = hFile.readShort();
		tga_header.yOrigin = hFile.readShort();
		tga_header.width = hFile.readShort();
		tga_header.height = hFile.readShort();
		tga_header.pixelDepth = hFile.readByte();
		tga_header.descriptor = hFile.readByte();
		if (hFile.getStat() == -1)
		{
			return -12; // File read error
		}
		// Targa stores these 16-bit fields little-endian, so each is byte-swapped after reading.
		tga_header.colorMapOrigin = SnbdUtil.img_byteswap(tga_header.colorMapOrigin);
		tga_header.colorMapLength = SnbdUtil.img_byteswap(tga_header.colorMapLength);
		tga_header.xOrigin = SnbdUtil.img_byteswap(tga_header.xOrigin);
		tga_header.yOrigin = SnbdUtil.img_byteswap(tga_header.yOrigin);
		tga_header.width = SnbdUtil.img_byteswap(tga_header.width);
		tga_header.height = SnbdUtil.img_byteswap(tga_header.height);
		//
		// fill in the DIB header
		//
		Dib lpDib = new Dib();
		lpDib.header = new Dib_Head();
		if (lpDib.header == null)
			return -1;
		fillDibHeader(tga_header, lpDib);
		int native_scanline_size = SnbdUtil.size_for_long(lpDib.header.biWidth,
				lpDib.header.biBitCount);
		//
		// decode the buffer length
		// and create the color palette
		//
		int rle_buff_size;
		RleState rleState = new RleState();
		// rle_buff_size is the byte length of one source row, e.g. 640 pixels at 24 bits give
		// 1920; other depths are rejected with -3.
		if (tga_header.pixelDepth == 24)
		{
			rle_buff_size = (tga_header.width & 0xFFFF) * 3;
			rleState.bytesPerPixel = 3;

		}
		else if (tga_header.pixelDepth == 32)
		{
			rle_buff_size = (tga_header.width & 0xFFFF) * 4;
			rleState.bytesPerPixel = 4;
		}
		else if (tga_header.pixelDepth == 8)
		{
			rle_buff_size = (tga_header.width & 0xFFFF);
			rleState.bytesPerPixel = 1;
		}
		else if (tga_header.pixelDepth == 16 || tga_header.pixelDepth == 15)
		{
			rle_buff_size = (tga_header.width & 0xFFFF) * 2;
			rleState.bytesPerPixel = 2;
		}
		else
			return -3; // unknown RGB mode
		// Room beyond IBUFFSZ lets a single row wider than IBUFFSZ still fit.
		int nReadSize = Defines.IBUFFSZ + rle_buff_size + 10;
		byte[] _baReadBuff = new byte[nReadSize];
		// The color map sits between the ID field and the pixels, so readColorMap skips the ID
		// first; 8-bit images without a map get the palette from create_dib_palette.
		if (tga_header.colorMapType != 0)
		{
			lpDib.pRgb = new Rgbquad[256];
			for (int iI = 0; iI < 256; iI++)
				lpDib.pRgb[iI] = new Rgbquad();
			readColorMap(tga_header, lpDib, hFile, _baReadBuff);
		}
		else
		{
			if (tga_header.pixelDepth == 8)
				SnbdUtil.create_dib_palette(lpDib, "tiff");
		}
		//
		// write DIB header
		//
		int error = pSbnd.set_header(lpDib);
		if (error < 0)
			return error;
		//
		// work out how much data to read into the buffer at a time
		//
		int scanlines_in_buffer = Defines.IBUFFSZ / rle_buff_size;
		int bytes_to_read;
		// For image types 9, 10 and 11 the buffer is filled completely and decodeRleLine refills
		// it; a row wider than IBUFFSZ falls back to one row's bytes.
		if (tga_header.imageType == 10 || tga_header.imageType == 9 || tga_header.imageType == 11)
		{
			//
			// RLE encoded data. fill the whole buffer, the decoder refills it as needed
			//
			if (scanlines_in_buffer != 0)
				bytes_to_read = Defines.IBUFFSZ;
			else
			{
				scanlines_in_buffer = 1;
				bytes_to_read = rle_buff_size;
			}
		}
		else
		{
			//
			// uncompressed data
			//
			bytes_to_read = (Defines.IBUFFSZ / rle_buff_size) * rle_buff_size;
			scanlines_in_buffer = Defines.IBUFFSZ / rle_buff_size;
			if (bytes_to_read == Defines.IBUFFSZ)
			{
				bytes_to_read -= rle_buff_size;
				scanlines_in_buffer -= 1;
			}
			if (scanlines_in_buffer == 0)
			{
				scanlines_in_buffer = 1;
				bytes_to_read = rle_buff_size;
			}
		}
		//
		// skip the image ID field after the header
		//
		if (tga_header.idLength != 0)
			hFile.readFully(_baReadBuff, 0, tga_header.idLength & 0xFF);
		int bytes_in_buffer = 0;
		int in_offset = 0;
		byte[] save_buff = new byte[native_scanline_size + 150];
		byte[] rle_buffer = new byte[rle_buff_size + 1000];
		//
		// determine direction out -- implied by bit 5 of the descriptor
		//
		int nLine = lpDib.header.biHeight - 1;
		int nLineStride = -1;
		if ((tga_header.descriptor & 0x20) != 0) // bit is set, rows are stored top to bottom
		{
			nLine = 0;
			nLineStride = 1;
		}
		// A zero-byte first read is treated as an error only when bytes_to_read differs from
		// IBUFFSZ.
		if (hFile.readFully(_baReadBuff, 0, bytes_to_read) == 0
				&& bytes_to_read != Defines.IBUFFSZ)
			return -11;
		bytes_in_buffer = 0;
		in_offset = 0;
		rleState.readPos = 0;
		// rowPos equal to carried makes the first decodeRleLine call start with an empty row and
		// no leftover bytes.
		rleState.rowPos = rle_buff_size;
		rleState.carried = rle_buff_size;
		rleState.pixelCount = (lpDib.header.biWidth & 0xFFFF);
		for (int i = 0; i != lpDib.header.biHeight; i++)
		{
			//
			// refill the buffer if necessary
			//
			if (bytes_in_buffer >= scanlines_in_buffer
					&& bytes_to_read != Defines.IBUFFSZ
					&& tga_header.imageType != 10 && tga_header.imageType != 9
					&& tga_header.imageType != 11)
			{
				if (hFile.readFully(_baReadBuff, 0, bytes_to_read) == 0)
					return -11;
				bytes_in_buffer = 0;
				in_offset = 0;
			}
			byte[] io_buff;
			int pixel_offset;
			if (tga_header.imageType == 10 || tga_header.imageType == 9 || tga_header.imageType == 11)
			{
				//
				// decompress the next scanline
				//
				decodeRleLine(hFile, rle_buffer, _baReadBuff, rleState);
				bytes_in_buffer = 0;
				io_buff = rle_buffer;
				pixel_offset = 0;
			}
			else
			{
				io_buff = _baReadBuff;
				pixel_offset = in_offset;
			}
			if (tga_header.pixelDepth == 8)
				System.arraycopy(io_buff, pixel_offset, save_buff, 0,
						lpDib.header.biWidth);
			else if (tga_header.pixelDepth == 15 || tga_header.pixelDepth == 16)
			{
				//
				// 16 BIT DIB -- XXXRRRRRGGGGGBBBBB
				//
				int nOffset = 0;
				for (int nIndex = 0; nIndex != lpDib.header.biWidth; nIndex++)
				{
					// Each little-endian 16-bit pixel holds 5 bits each of blue, green and red,
					// written in that order and shifted to the top of a byte; e.g. 0x001F gives
					// F8, 00, 00.
					int nValue = (io_buff[2 * nIndex + pixel_offset] & 0xFF)
							| ((io_buff[2 * nIndex + 1 + pixel_offset] & 0xFF) << 8);
					save_buff[nOffset++] = (byte) ((nValue << 3) & 0xf8);
					save_buff[nOffset++] = (byte) ((nValue >> 2) & 0xf8);
					save_buff[nOffset++] = (byte) ((nValue >> 7) & 0xf8);
				}
			}
			else if (tga_header.pixelDepth == 24)
			{
				//
				// 24 BIT -- copy the pixels
				//
				int nIndex = 0;
				// Targa and DIB rows share blue-green-red byte order, so 24-bit pixels are copied
				// as they are.
				for (int nOffset = 0; nOffset < lpDib.header.biWidth * 3; nOffset += 3)
				{
					save_buff[nIndex] = io_buff[nOffset + pixel_offset];
					save_buff[nIndex + 1] = io_buff[nOffset + 1 + pixel_offset];
					save_buff[nIndex + 2] = io_buff[nOffset + 2 + pixel_offset];
					nIndex += 3;
				}
			}
			else if (tga_header.pixelDepth == 32)
			{
				// 
				// 32 BIT -- copy the pixels, dropping the alpha byte
				//
				int nOffset = 0;
				for (int nIndex = 0; nIndex != lpDib.header.biWidth << 2; nIndex += 4)
				{
					save_buff[nOffset] = io_buff[nIndex + pixel_offset];
					save_buff[nOffset + 1] = io_buff[nIndex + 1 + pixel_offset];
					save_buff[nOffset + 2] = io_buff[nIndex + 2 + pixel_offset];
					nOffset += 3;
				}
			}
			error = pSbnd.put_raster(save_buff, nLine, native_scanline_size);
			if (error < 0)
				return error;
			nLine += nLineStride;
			// in_offset moves to the next row within the uncompressed block; the RLE path does not
			// use it.
			in_offset += rle_buff_size;
			bytes_in_buffer++;
		}
		return 0; // no error occured
	}

	/**
	 * Only 8-bit sources stay 8-bit; 15, 16, 24 and 32-bit sources all become 24-bit DIBs,
	 * matching the conversions in open_tga, with resolution set to 0.
	 */
	static final void fillDibHeader(TgaHeader tga_header, Dib lpDib)
	{
		int image_size;
		int scanline_size;
		if (tga_header.pixelDepth == 8)
		{
			scanline_size = SnbdUtil.size_for_long(tga_header.width, tga_header.pixelDepth);
			image_size = scanline_size * tga_header.height;
		}
		else
		{
			scanline_size = SnbdUtil.size_for_long(tga_header.width, 24);
			image_size = scanline_size * tga_header.height;
		}
		lpDib.header.biSize = 40;
		lpDib.header.biWidth = tga_header.width;
		lpDib.header.biHeight = tga_header.height;
		lpDib.header.biPlanes = 1;
		lpDib.header.biCompression = 0;
		if (tga_header.pixelDepth == 8)
			lpDib.header.biBitCount = 8;
		else
			lpDib.header.biBitCount = 24;
		lpDib.header.biSizeImage = image_size;
		lpDib.header.biXPelsPerMeter = 0;
		lpDib.header.biYPelsPerMeter = 0;
		lpDib.header.biClrUsed = 0;
		lpDib.header.biClrImportant = 0;
	}

	/**
	 * Decodes one RLE row into scanline. Bytes decoded past the previous row's rle_buff_size
	 * (state.carried) are first moved to the front and counted as finished pixels; e.g. 30-byte
	 * rows that ended at rowPos 36 leave 6 bytes, 2 pixels. Packets are read until pixelCount is
	 * reached, so a run may again overflow into the next call.
	 */
	static final int decodeRleLine(SnbdFileio hFile, byte[] scanline,
			byte[] buffer, RleState state)
	{
		state.rowPos -= state.carried;
		int pixelsInLine;
		if (state.rowPos != 0)
		{
			System.arraycopy(scanline, state.carried, scanline, 0, state.rowPos);
			pixelsInLine = (short) (state.rowPos / state.bytesPerPixel);
		}
		else
		{
			state.rowPos = 0;
			pixelsInLine = 0;
		}
		while (pixelsInLine < state.pixelCount)
		{
			short runCount;
			// High bit set: one pixel value repeated (low 7 bits + 1) times, 1 to 128; otherwise
			// that many literal pixels follow.
			if ((buffer[state.readPos] & 0x80) != 0) // compressed packet?
			{
				runCount = (short) ((buffer[state.readPos++] & 0x7F) + 1);
				// When readPos nears the end of the IBUFFSZ window, the unread tail moves to the
				// front and readPos new bytes are read behind it, refilling the window.
				if (state.readPos >= Defines.IBUFFSZ - 4)
				{
					System.arraycopy(buffer, state.readPos, buffer, 0,
							Defines.IBUFFSZ - state.readPos);
					hFile.readFully(buffer, Defines.IBUFFSZ - state.readPos,
							state.readPos);
					state.readPos = 0;
				}
				for (short iI = 0; iI < runCount; iI++)
				{
					// Writes stop at the end of scanline, but pixelsInLine still counts every
					// repeat.
					if (state.rowPos + state.bytesPerPixel <= scanline.length)
					{
						System.arraycopy(buffer, state.readPos, scanline,
								state.rowPos, state.bytesPerPixel);
						state.rowPos += state.bytesPerPixel;
					}
					pixelsInLine++;
				}
				state.readPos += state.bytesPerPixel;
			}
			else
			{
				//
				// uncompressed packet?
				//
				runCount = (short) ((buffer[state.readPos++] & 0x7F) + 1);
				if (state.readPos + (runCount * state.bytesPerPixel + 1) >= Defines.IBUFFSZ)
				{
					System.arraycopy(buffer, state.readPos, buffer, 0,
							Defines.IBUFFSZ - state.readPos);
					hFile.readFully(buffer, Defines.IBUFFSZ - state.readPos,
							state.readPos);
					state.readPos = 0;
				}
				// nCopy is cut to the whole pixels that fit in scanline, while readPos still
				// advances over the full packet.
				int nCopy = Math.min(state.bytesPerPixel * runCount,
						((scanline.length - state.rowPos) / state.bytesPerPixel)
								* state.bytesPerPixel);
				System.arraycopy(buffer, state.readPos, scanline, state.rowPos,
						nCopy);
				pixelsInLine += runCount;
				state.readPos += runCount * state.bytesPerPixel;
				state.rowPos += nCopy;
			}
		}
		return 0;
	}

	/**
	 * Skips and clears the ID field so open_tga does not skip it again, then reads 3 bytes per
	 * entry for 24-bit maps, 4 for 32-bit and 2 otherwise. Entries are capped at 256 to fit pRgb;
	 * 15 and 16-bit entries are decoded as 5-5-5, other depths as blue, green, red plus a fourth
	 * byte for 32 bits.
	 */
	static final int readColorMap(TgaHeader tga_header, Dib lpDib,
			SnbdFileio hFile, byte[] _baReadBuff)
	{
		int n_read;
		if (tga_header.idLength != 0)
			hFile.readFully(_baReadBuff, 0, tga_header.idLength & 0xFF);
		tga_header.idLength = 0;
		int nReadOffset=0;
		if (tga_header.colorMapDepth == 24)
			n_read = tga_header.colorMapLength * 3;
		else if (tga_header.colorMapDepth == 32)
			n_read = tga_header.colorMapLength * 4;
		else
			n_read = tga_header.colorMapLength * 2;
		hFile.readFully(_baReadBuff, 0, n_read);
		if (tga_header.colorMapDepth == 16 || tga_header.colorMapDepth == 15)
		{
			if (tga_header.colorMapLength > 256)
				tga_header.colorMapLength = 256;
			for (int iI = 0; iI < tga_header.colorMapLength; iI++)
			{
				int nValue = (_baReadBuff[nReadOffset++] & 0xFF) | ((_baReadBuff[nReadOffset++] & 0xFF) << 8);
				lpDib.pRgb[iI].rgbBlue = (byte) ((nValue << 3) & 0xF8);
				lpDib.pRgb[iI].rgbGreen = (byte) ((nValue >> 2) & 0xF8);
				lpDib.pRgb[iI].rgbRed = (byte) ((nValue >> 7) & 0xF8);
				nValue += 2;
			}
		}
		else
		{
			short uiIndex;
			if (tga_header.colorMapLength > 256)
				uiIndex = 256;
			else
				uiIndex = tga_header.colorMapLength;
			int nIndex = 0;
			for (int i = 0; i < uiIndex; i++)
			{
				lpDib.pRgb[i].rgbBlue = _baReadBuff[nIndex++];
				lpDib.pRgb[i].rgbGreen = _baReadBuff[nIndex++];
				lpDib.pRgb[i].rgbRed = _baReadBuff[nIndex++];
				if (tga_header.colorMapDepth == 32)
					lpDib.pRgb[i].rgbReserved = _baReadBuff[nIndex++];
				else
					lpDib.pRgb[i].rgbReserved = 0;
			}
		}
		return 0;
	}
}
