/*
 * Writes a DIB image as a PNG file: the eight-byte signature, then IHDR, an optional PLTE, pHYs,
 * IDAT and IEND chunks, each ending in a CRC-32 built from the table made by makeCrcTable and
 * advanced by updateCrc. Rows come from the Snowbnd object through get_save_raster, each gets a
 * leading filter byte 0 and, for some depths, reordered color bytes, and all are collected in
 * baRowData and compressed with java.util.zip.Deflater. The IDAT length is known only after
 * compression, so a placeholder is written first and patched by seeking back after IEND. Negative
 * returns report errors; 0 means success.
 */
package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.util.zip.Deflater;

public final class png_save
{

	public static int save_png_file(SnbdFileio hFile, Dib lpDib, Snowbnd pSbnd)
	{
		// scanline_size sizes the buffers and the get_save_raster request, while rowByteWidth is
		// the exact byte count of one PNG row; e.g. 10 pixels at 1 bit give (10 + 7) / 8 = 2
		// bytes.
		int scanline_size = SnbdUtil.size_for_long(lpDib.header.biWidth,
				lpDib.header.biBitCount);
		int rowByteWidth = (lpDib.header.biWidth * lpDib.header.biBitCount + 7) / 8;
		// Holds the signature, the header copies fed to the CRC, and later every filtered row at
		// once, each rowByteWidth + 1 bytes, plus slack.
		byte[] baRowData = new byte[(scanline_size + 3) * lpDib.header.biHeight
				+ 1000];
		byte[] baDeflateData = new byte[(scanline_size + 3) * 10];
		byte[] baTempStack = new byte[scanline_size + 10]; // one raster line
		byte[] baChunkName = new byte[8];
		int[] iaCrcTable = new int[256];
		makeCrcTable(iaCrcTable);
		//
		// write PNG file signature
		//
		baRowData[0] = (byte) 0x89;
		baRowData[1] = 0x50;
		baRowData[2] = 0x4E;
		baRowData[3] = 0x47;
		baRowData[4] = 0x0D;
		baRowData[5] = 0x0A;
		baRowData[6] = 0x1A;
		baRowData[7] = 0x0A;
		if (hFile.writeFully(baRowData, 0, 8) != 8)
			return -12;
		//
		// write IHDR chunk
		//
		PngHeader ihdr = new PngHeader();
		ihdr.width = lpDib.header.biWidth;
		ihdr.height = lpDib.header.biHeight;
		ihdr.bitDepth = (byte) lpDib.header.biBitCount;
		ihdr.compression = 0;
		ihdr.filter = 0;
		ihdr.interlace = 0;
		// A 1-bit image whose first palette entry is black is written as grayscale with no PLTE;
		// any other 1-bit palette, and depths other than 24 and 32, go out as indexed color.
		if (lpDib.header.biBitCount == 1)
		{
			if (lpDib.pRgb[0].rgbRed == 0 && lpDib.pRgb[0
					].rgbGreen == 0 && lpDib.pRgb[0].rgbBlue == 0)
			{
				ihdr.colorType = 0; // grayscale
			}
			else
				ihdr.colorType = 3; // palette
		}
		else if (lpDib.header.biBitCount == 24)
		{
			ihdr.colorType = 2; // RGB
			ihdr.bitDepth = 8;
		}
		else if (lpDib.header.biBitCount == 32)
		{
			ihdr.colorType = 6; // RGBA
			ihdr.bitDepth = 8;
		}
		else
			ihdr.colorType = 3; // palette
		baChunkName[0] = 73; // I
		baChunkName[1] = 72; // H
		baChunkName[2] = 68; // D
		baChunkName[3] = 82; // R
		hFile.writeInt(13);
		hFile.writeFully(baChunkName, 0, 4);
		hFile.writeInt(ihdr.width);
		hFile.writeInt(ihdr.height);
		hFile.writeByte(ihdr.bitDepth);
		hFile.writeByte(ihdr.colorType);
		hFile.writeByte(ihdr.compression);
		hFile.writeByte(ihdr.filter);
		hFile.writeByte(ihdr.interlace);
		// The CRC covers the chunk type and data but not the length, so the fields written above
		// are rebuilt big-endian in baRowData to be fed to updateCrc as bytes.
		int nCrcStored = -1;
		nCrcStored = updateCrc(baChunkName, 4, nCrcStored, iaCrcTable);
		baRowData[0] = (byte) ((ihdr.width >> 24) & 0xFF);
		baRowData[1] = (byte) ((ihdr.width >> 16) & 0xFF);
		baRowData[2] = (byte) ((ihdr.width >> 8) & 0xFF);
		baRowData[3] = (byte) (ihdr.width & 0xFF);
		baRowData[4] = (byte) ((ihdr.height >> 24) & 0xFF);
		baRowData[5] = (byte) ((ihdr.height >> 16) & 0xFF);
		baRowData[6] = (byte) ((ihdr.height >> 8) & 0xFF);
		baRowData[7] = (byte) (ihdr.height & 0xFF);
		baRowData[8] = ihdr.bitDepth;
		baRowData[9] = ihdr.colorType;
		baRowData[10] = ihdr.compression;
		baRowData[11] = ihdr.filter;
		baRowData[12] = ihdr.interlace;
		nCrcStored = updateCrc(baRowData, 13, nCrcStored, iaCrcTable);
		hFile.writeInt(~nCrcStored);
		//
		// write PLTE chunk
		//
		if (ihdr.colorType == 3) // color type 3 is indexed color
		{
			baChunkName[0] = 80; // P
			baChunkName[1] = 76; // L
			baChunkName[2] = 84; // T
			baChunkName[3] = 69; // E
			// One RGB triple per possible index, e.g. 8 bits give 256 entries and a 768-byte
			// chunk.
			int nColorCount = 1 << lpDib.header.biBitCount;
			int nBufferOffset = 0;
			byte[] baPalette = new byte[nColorCount * 3 + 10];
			for (int iI = 0; iI < nColorCount; iI++)
			{
				baPalette[nBufferOffset++] = lpDib.pRgb[iI].rgbRed;
				baPalette[nBufferOffset++] = lpDib.pRgb[iI].rgbGreen;
				baPalette[nBufferOffset++] = lpDib.pRgb[iI].rgbBlue;
			}
			hFile.writeInt(nColorCount * 3);
			hFile.writeFully(baChunkName, 0, 4);
			if (hFile.writeFully(baPalette, 0, nColorCount * 3) != nColorCount * 3)
				return -9;
			nCrcStored = -1;
			nCrcStored = updateCrc(baChunkName, 4, nCrcStored, iaCrcTable);
			nCrcStored = updateCrc(baPalette, nColorCount * 3, nCrcStored,
					iaCrcTable);
			hFile.writeInt(~nCrcStored);
		}
		//
		// write pHYs chunk
		//
		baChunkName[0] = 112; // p
		baChunkName[1] = 72; // H
		baChunkName[2] = 89; // Y
		baChunkName[3] = 115; // s
		hFile.writeInt(9);
		hFile.writeFully(baChunkName, 0, 4);
		// Values are rounded to nearest, e.g. 3 / 0.0254 = 118.11 becomes 118; the trailing unit
		// byte 1 means per metre in PNG.
		int nHPixels = (int) ((lpDib.header.biXPelsPerMeter / 0.0254) + 0.5);
		int nVPixels = (int) ((lpDib.header.biYPelsPerMeter / 0.0254) + 0.5);
		hFile.writeInt(nHPixels);
		hFile.writeInt(nVPixels);
		hFile.writeByte((byte) 1);
		nCrcStored = -1;
		nCrcStored = updateCrc(baChunkName, 4, nCrcStored, iaCrcTable);
		baRowData[0] = (byte) ((nHPixels >> 24) & 0xFF);
		baRowData[1] = (byte) ((nHPixels >> 16) & 0xFF);
		baRowData[2] = (byte) ((nHPixels >> 8) & 0xFF);
		baRowData[3] = (byte) (nHPixels & 0xFF);
		baRowData[4] = (byte) ((nVPixels >> 24) & 0xFF);
		baRowData[5] = (byte) ((nVPixels >> 16) & 0xFF);
		baRowData[6] = (byte) ((nVPixels >> 8) & 0xFF);
		baRowData[7] = (byte) (nVPixels & 0xFF);
		baRowData[8] = 1;
		nCrcStored = updateCrc(baRowData, 9, nCrcStored, iaCrcTable);
		hFile.writeInt(~nCrcStored);
		if (hFile.getStat() != 4)
			return -9;
		//
		// get the image data compressed and write the IDAT chunks
		//
		baChunkName[0] = 73; // I
		baChunkName[1] = 68; // D
		baChunkName[2] = 65; // A
		baChunkName[3] = 84; // T
		// seek(0, 1) reports the current position, kept so the length field written next can be
		// overwritten once the compressed size is known.
		int nChunkStart = hFile.seek(0, 1);
		hFile.writeInt(9); // placeholder, patched with the IDAT length below
		hFile.writeFully(baChunkName, 0, 4);
		Deflater pZlib = new Deflater();
		int nEncodedLength = 0;
		int y = 0;
		nCrcStored = -1;
		nCrcStored = updateCrc(baChunkName, 4, nCrcStored, iaCrcTable);
		// The inner loop consumes every remaining row, so all filtered rows are collected in
		// baRowData and deflated as one zlib stream.
		while (y < lpDib.header.biHeight)
		{
			int nEncodedOffset = 0;
			int nCompressCount = 0;
			while (y < lpDib.header.biHeight)
			{
				int nRes = pSbnd.get_save_raster(baTempStack, y++,
						scanline_size);
				if (nRes < 0)
					return nRes;
				// filter type: none
				baRowData[nEncodedOffset] = 0; 
				// 24-bit rows swap each pixel's first and third bytes, turning DIB blue-green-red
				// into PNG red-green-blue; 32-bit rows with biCompression 200 do the same and keep
				// the fourth byte last; all other rows are copied unchanged.
				if (lpDib.header.biBitCount == 24)
				{
					int nOut = 1;
					for (int nIn = 0; nIn < lpDib.header.biWidth * 3; nIn += 3)
					{
						baRowData[nEncodedOffset + nOut++] = baTempStack[nIn + 2];
						baRowData[nEncodedOffset + nOut++] = baTempStack[nIn + 1];
						baRowData[nEncodedOffset + nOut++] = baTempStack[nIn];
					}
				}
				else if (lpDib.header.biBitCount == 32 && lpDib.header.biCompression == 200)
				{
					int nOut = 1;
					for (int nIn = 0; nIn < lpDib.header.biWidth * 4; nIn += 4)
					{
						baRowData[nEncodedOffset + nOut++] = baTempStack[nIn + 2];
						baRowData[nEncodedOffset + nOut++] = baTempStack[nIn + 1];
						baRowData[nEncodedOffset + nOut++] = baTempStack[nIn];
						baRowData[nEncodedOffset + nOut++] = baTempStack[nIn + 3];
					}
				}
				else
					System.arraycopy(baTempStack, 0, baRowData,
							nEncodedOffset + 1, rowByteWidth);
				nEncodedOffset += (rowByteWidth) + 1;
				nCompressCount++;
			}
			// finish() marks the input complete; deflate is called until it yields 0 bytes, and
			// every compressed byte is written and folded into both the IDAT CRC and
			// nEncodedLength.
			pZlib.reset();
			pZlib.setInput(baRowData, 0, nEncodedOffset);
			pZlib.finish();
			int nCompress;
			do
			{
				nCompress = pZlib.deflate(baDeflateData);
				hFile.writeFully(baDeflateData, 0, nCompress);
				nEncodedLength += nCompress;
				nCrcStored = updateCrc(baDeflateData, nCompress, nCrcStored,
						iaCrcTable);
			}
			while (nCompress > 0);
		}
		pZlib.end();
		hFile.writeInt(~nCrcStored);
		//
		// write IEND chunk
		//
		baChunkName[0] = 73; // I
		baChunkName[1] = 69; // E
		baChunkName[2] = 78; // N
		baChunkName[3] = 68; // D
		hFile.writeInt(0);
		hFile.writeFully(baChunkName, 0, 4);
		nCrcStored = -1;
		nCrcStored = updateCrc(baChunkName, 4, nCrcStored, iaCrcTable);
		hFile.writeInt(~nCrcStored);
		//
		// now get the end of the file and jump back to nChunkStart
		// to write the length of the IDAT chunk.
		//
		int nChunkEnd = hFile.seek(0, 1);
		hFile.seek(nChunkStart, 0);
		if (hFile.writeInt(nEncodedLength) != 4)
			return -9;
		//
		// finish it
		//
		hFile.seek(nChunkEnd, 0);
		return 0;
	}

	/**
	 * Table-driven CRC-32 step: callers start at -1 and write the complement of the result. The &
	 * 0xffffff mask makes the signed shift act unsigned; a length of 0 returns the input CRC
	 * unchanged.
	 */
	static int updateCrc(byte[] pData, int nLength, int nCrcStored,
			int[] iaCrcTable)
	{
		int c = nCrcStored;
		int n = 0;

		if (nLength > 0)
			do
				c = iaCrcTable[(c ^ pData[n++]) & 0xff] ^ (c >> 8 & 0xffffff);
			while (--nLength != 0);
		return c;
	}

	/**
	 * Builds the 256-entry table for the reflected CRC-32 polynomial 0xedb88320 used by PNG,
	 * masking with 0x7fffffff so each right shift brings in a zero.
	 */
	static void makeCrcTable(int[] iaCrcTable)
	{
		for (int n = 0; n < 256; n++)
		{
			int c = n;
			for (int k = 0; k < 8; k++)
			{
				if ((c & 1) != 0)
					c = 0xedb88320 ^ (c >> 1 & 0x7fffffff);
				else
					c = (c >> 1 & 0x7fffffff);
			}
			iaCrcTable[n] = c;
		}
	}
}
