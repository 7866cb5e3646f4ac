package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.Dib;
import Snow.Dib_Head;
import Snow.Rgbquad;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class filenet {

	/**
	 * Open a FILENET file by decoding its G3 Huffman strips.
	 * @param start		file offset of the FILENET marker
	 * @param snowbnd	Snowbnd structure
	 * @param fileio	file we are reading from
	 * @return 0 for success, negative numbers for failure
	 */
	public final static int open_filenet(int start, Snowbnd snowbnd, SnbdFileio fileio)
	{
		int		temp,status;
		Dib	dib;
		int	num_strips;
		int	rows,row_size;
		TIFFSTRUCT	ts;
		byte[]		raster_strip;
		int[]		strip_rows;
		int[]		strip_len;
		int	      strip_offset,decoded_rows;

// SEEK PAST FILENET MARKER
		temp=fileio.seek(start+3,0x00000000);
		num_strips=(int)(fileio.readByte()) & 0xFF;
		row_size=(int)(fileio.readShort()) & 0xFFFF;
		rows=(int)(fileio.readShort()) & 0xFFFF;

		dib=new Dib();
		dib.header = new Dib_Head();
		dib.pRgb=new Rgbquad[2];
		dib.pRgb[0]=new Rgbquad();
		dib.pRgb[1]=new Rgbquad();

		dib.header.biSize=40;	// header size
		dib.header.biWidth=row_size;
		dib.header.biHeight=rows;
		dib.header.biPlanes=1;
		dib.header.biBitCount=1;
		dib.header.biCompression=0;		// BI_RGB
		dib.header.biXPelsPerMeter=300;	// use a guess of 300 DPI
		dib.header.biYPelsPerMeter=300;
		dib.header.biClrUsed=0;		// all colors
		dib.header.biClrImportant=0;	// all colors
		// Every row is padded by size_for_long for its bit depth, and the image size is that times
		// the row count.
		dib.header.biSizeImage=SnbdUtil.size_for_long(dib.header.biWidth,dib.header.biBitCount)*dib.header.biHeight;
		SnbdUtil.create_dib_palette(dib,"tiff");

		// The header is stored before any strip is decoded; a negative status from set_header is
		// returned at once.
		if ((status=snowbnd.set_header(dib))<0) return(status);	// store the new dib header

// FILL IN MINIMAL TIFF SURROGATE HEADER INFO
		ts=new TIFFSTRUCT();
		ts.setImage_width(row_size);
		ts.setImage_length(rows);
		ts.setFill_order((byte)0);
		ts.setPhotometric_interpretation((byte)1);
		ts.setTiled_image((short)0);
		ts.setCompression((byte)3);
	
		raster_strip=new byte[Defines.IBUFFSZ+100];
		// Strip data starts after the 8 header bytes and 4 table bytes per strip, e.g. 3 strips
		// put the first strip at start+20.
		strip_offset=start+8+num_strips*4;
		strip_len= new int[num_strips];
		strip_rows= new int[num_strips];

		// Each table entry holds the strip's row count, then its length in bytes; the reads
		// continue right after the header's row count.
		for (int i=0; i<num_strips; i++)
		{
			strip_rows[i]=(fileio.readShort() & 0xffff);
			strip_len[i]=(fileio.readShort() & 0xffff);
		}
		decoded_rows=0;
		for (int i=0; i<num_strips; i++)
		{
			if (decoded_rows >= rows)
				break;
			// A strip claiming more rows than remain is clipped, so decoded_rows never passes
			// rows.
			if (strip_rows[i] > rows-decoded_rows)
				strip_rows[i] = rows-decoded_rows;
			// Each strip is reached from the running sum of table lengths, not from where the
			// previous decode stopped.
			fileio.seek(strip_offset,0x00000000);
			ccitt.decode_g3_huff_strip(raster_strip, strip_rows[i], decoded_rows, ts, fileio, snowbnd);
			strip_offset+=strip_len[i];
			decoded_rows+=strip_rows[i];
		}
		return 0;
	}
}
