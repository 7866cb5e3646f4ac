/*
 * Writes a Dib as an Encapsulated PostScript file through SnbdFileio, with three public entry
 * points that each pull pixel rows from Snowbnd by index. save_eps_file hex-encodes uncompressed
 * rows under an image or colorimage operator, scaled to fit a 612 by 792 point page.
 * save_eps_file_g4 and save_eps_file_packbits write an ImageType 1 dictionary whose /Length line
 * is reserved with spaces, stream the image data, then seek back to fill in the byte count. That
 * data comes from tif_save into an in-memory SnbdFileio, from jpg_save, or from writePackBits' own
 * run-length encoder. Every text line goes through writeLine and every hex dump through writeHex.
 */
package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.SnbdFileio;
import Snow.Snowbnd;

public final class eps_save {

	static String[] noStrings = new String[0];

	/**
	 * Save the DIB out as an EPS file.
	 * @param fileio		file we write to
	 * @param dib			Dib header class
	 * @param snowbnd		Snowbnd class
	 * @return 0 for success, negative numbers for error codes
	 */
	public static int save_eps_file(SnbdFileio fileio, Dib dib, Snowbnd snowbnd)
	{
	    byte[]      hexBuf;

	    byte[]      out;
	    int		    offset;
	    int		    j;
	    // Scratch buffer for writeLine; every header line below must fit in its 150 bytes, since
	    // writeLine copies the whole string into it.
	    byte[] buf = new byte[150];
		// Header version 3.0 is chosen only for bit counts other than 1 and below 24, such as 4 or
		// 8; 1, 24 and 32 bit images get 2.0.
		int version3=0;
		if ((dib.header.biBitCount!=1) && (dib.header.biBitCount<24))
			version3=1;

	    // Padded row size from SnbdUtil.size_for_long; it sizes the row and hex buffers and is
	    // passed to get_save_raster, while bytes_per_row is the unpadded count that is actually
	    // hex-written.
	    int		x_offset = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
		int bytes_per_row = bytesPerRow(dib.header.biWidth,dib.header.biBitCount);

		int		resolution;
		// A zero resolution field falls back to 300, which is what the /Resolution line then
		// carries.
		if (dib.header.biXPelsPerMeter != 0)
			resolution = dib.header.biXPelsPerMeter;
		else
			resolution = 300; // a guess

		double dpi=72.0D/((double)resolution);

		double pg_width, pg_height;
		// Fits the image into a 612 by 792 point page keeping its aspect ratio; for 1000 by 2000
		// pixels the height 1224 exceeds 792, so the page becomes 396 wide by 792 tall. Square
		// images take the landscape branch.
		if (dib.header.biHeight > dib.header.biWidth) 	// portrait mode
		{
			pg_width = 612.0D;
			pg_height = 612.0D*((double)dib.header.biHeight)/((double)dib.header.biWidth);
			if (pg_height > 792.0D)
			{
				pg_height = 792.0D;
				pg_width = 792.0D*((double)dib.header.biWidth)/((double)dib.header.biHeight);
			}
		}
		else			// landscape mode
		{
			// Landscape fills 792 points across; 2000 by 1000 pixels gives 792 by 396, under the
			// 612 cap.
			pg_width = 792.0D;
			pg_height = 792.0D*((double)dib.header.biHeight)/((double)dib.header.biWidth);
			if (pg_height > 612.0D)
			{
				pg_height = 612.0D;
				pg_width = 612.0D*((double)dib.header.biWidth)/((double)dib.header.biHeight);
			}
		}

	    if (version3!=0)
			writeLine(fileio,"%!PS-Adobe-3.0 EPSF-3.0",buf);
		else
			writeLine(fileio,"%!PS-Adobe-2.0 EPSF-2.0",buf);
		// The bounding box is always the full 612 by 792 page, whatever scale is computed above.
		writeLine(fileio,"%%BoundingBox: 0 0 612 792", buf);
		writeLine(fileio,"/picstr " + bytes_per_row + " string def", buf);
		writeLine(fileio,"/Resolution " + resolution, buf);
		writeLine(fileio,"0 0 translate", buf);
		// The comparison is strict, so square images are sized in the landscape branch but not
		// rotated.
		if (dib.header.biHeight < dib.header.biWidth)
			writeLine(fileio,"90 rotate", buf);
		writeLine(fileio,pg_width + " " + pg_height + " scale",buf);
	    // Two hex characters per raster byte, with slack.
	    hexBuf=new byte[2*x_offset+100];

		// 24-bit images use colorimage with three 8-bit samples read from one interleaved string;
		// other depths use image with biBitCount bits per sample. The matrix negates the height
		// for portrait and the width for landscape, paired with the 90 degree rotation.
		if (dib.header.biBitCount == 24)
		{
			if (dib.header.biHeight > dib.header.biWidth)
				writeLine(fileio,dib.header.biWidth + " " + dib.header.biHeight + " " + 8 + 
					" [" + dib.header.biWidth + " 0 0 " + (-dib.header.biHeight) + " 0 "
					+ dib.header.biHeight + "] {currentfile picstr readhexstring pop}" +
					" false 3 colorimage", buf);
			else
				writeLine(fileio,dib.header.biWidth + " " + dib.header.biHeight + " " + 8 + 
					" [" + (-dib.header.biWidth) + " 0 0 " + dib.header.biHeight + " "
					+ dib.header.biWidth + " " + dib.header.biHeight +
					"] {currentfile picstr readhexstring pop} false 3 colorimage", buf);
		}
		else
		{
			if (dib.header.biHeight > dib.header.biWidth)
			{
				writeLine(fileio, dib.header.biWidth + " " + dib.header.biHeight + " " + dib.header.biBitCount + " " +
						"[" + dib.header.biWidth + " 0 0 " + (-dib.header.biHeight) + " 0 " + dib.header.biHeight + "] " +
						"{currentfile picstr readhexstring pop} image", buf);
			}
			else
			{
				writeLine(fileio, dib.header.biWidth + " " + dib.header.biHeight + " " + dib.header.biBitCount + " " +
						"[" + (-dib.header.biWidth) + " 0 0 " + dib.header.biHeight + " " + dib.header.biWidth + " " +
						dib.header.biHeight + "] {currentfile picstr readhexstring pop} image", buf);
			}
		}

// Here's the raster band output loop
		out = new byte[x_offset+100];
		// One text line per row: fetch row i, swap the first and third byte of each 24-bit pixel
		// so DIB blue-green-red order becomes red-green-blue, write bytes_per_row bytes as hex,
		// then CR LF. A negative result from get_save_raster aborts and is returned unchanged.
		for (long i=0;i<dib.header.biHeight;i++)
		{
			int sof = snowbnd.get_save_raster(out,(int)i,x_offset);
			if (sof < 0)
				return(sof);
			if (dib.header.biBitCount==24)
				for (j=0;j<dib.header.biWidth*3;j+=3)
					{byte d = out[j]; out[j]=out[j+2]; out[j+2]=d;}
			sof = writeHex(fileio,out,hexBuf, bytes_per_row);
			offset = fileio.writeShort((short)0x0d0a);
			if (sof < 0) return(-9);
		}
		
		writeLine(fileio, "showpage",buf);
		writeLine(fileio, "%%EndDoc",buf);

		return(0);
	}

	/**
	 * Uppercase hex digits indexed by a 4-bit value.
	 */
	static byte[] hexChars = { (byte)'0',(byte)'1',(byte)'2',(byte)'3',
		(byte)'4',(byte)'5',(byte)'6',(byte)'7',(byte)'8',(byte)'9',
		(byte)'A',(byte)'B',(byte)'C',(byte)'D',(byte)'E',(byte)'F'
	};

	/**
	 * Copies the string into buf, writes it, then writes a CR LF pair as the short 0x0d0a. Returns
	 * 0 only when that CR LF write reports 2; the writeFully result is replaced, not returned.
	 */
	final static int writeLine(SnbdFileio fileio, String line, byte[] buf)
	{
		int status;
		// This String.getBytes form keeps the low 8 bits of each char; a line longer than buf
		// throws ArrayIndexOutOfBoundsException.
		line.getBytes(0, line.length(), buf, 0);
		status=fileio.writeFully(buf,0,line.length());
		if (fileio.writeShort((short)0x0d0a)==2)
			status=0;
		else
			status=-9;
		return status;
	}

	/**
	 * Writes count bytes of buf as 2*count hex characters, high nibble first, so 0xA7 becomes 'A'
	 * then '7'; hex must hold at least 2*count bytes. Always returns 0.
	 */
	final static int writeHex(SnbdFileio fileio, byte[] buf, byte[] hex, int count)
	{
		int i,j;
		for (i=0,j=0; i<count; i++, j+=2)
		{
			// Masking before the shift keeps a negative byte's sign bits out of the table index.
			hex[j]=hexChars[(buf[i] & 0x000000F0)>>4];
			hex[j+1]=hexChars[(buf[i] & 0x0000000F)];
		}
		fileio.writeFully(hex,0,count<<1);
		return 0;
	}

	/**
	 * Unpadded bytes per row: width 10 gives 2 at 1 bpp, 5 at 4 bpp, 30 at 24 bpp and 40 at 32
	 * bpp; any other depth, such as 8, counts one byte per pixel.
	 */
	final static int bytesPerRow(int width, int bpp)
	{
		if (bpp == 1)
			return (width+7)/8;
		else if (bpp == 4)
			return (width+1)/2;
		else if (bpp == 24)
			return width*3;
		else if (bpp == 32)
			return width*4;
		else
			return width;
	}

	/**
	 * @param fileio			output file we write to
	 * @param dib				dib header structure
	 * @param snowbnd			Snowbnd structure
	 * @return 0 for success, negative value for failure
	 */
	public static int save_eps_file_g4(SnbdFileio fileio, Dib dib, Snowbnd snowbnd)
	{
		// The value is 0x0D0A: 0x0C0D00 cast to short keeps 0x0D00, and 10 is added outside the
		// cast, giving the same CR LF pair writeLine emits.
		short CRLF=(short)(((12<<8)+13)<<8)+10; 	// carriage return, line feed
	    byte[]      buf;
	    int		    bits_per_sample;
	    int			samples;
	    int			status;
		SnbdFileio fio2=null;

	    buf= new byte[150];

		// 1-bit images go through a CCITT fax filter at 1 bit per component; every other depth is
		// sent as JPEG at 8.
		if (dib.header.biBitCount==1)
			bits_per_sample=1;
		else
			bits_per_sample=8;

		if (dib.header.biBitCount==24)
			samples=3;
		else if (dib.header.biBitCount==32)
			samples=4;
		else
			samples=1;

	    int		x_offset = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
		int bytes_per_row = bytesPerRow(dib.header.biWidth,dib.header.biBitCount);

		double	dpi, pg_width, pg_height;
		// Page size in points is pixels times 72 over biXPelsPerMeter, so 2400 pixels at 300 gives
		// 576; zero falls back to one point per pixel.
		if (dib.header.biXPelsPerMeter != 0)
			dpi = 72.0D/((double)dib.header.biXPelsPerMeter);
		else
			dpi = 1.0D; // a guess

		pg_width = ((double)dib.header.biWidth)*dpi;
		pg_height = ((double)dib.header.biHeight)*dpi;

	    writeLine(fileio,"%!PS-Adobe-3.0 EPSF-3.0", buf);
		// Six 100-byte comment lines of two percent signs and 98 spaces, each ended by CR LF; this
		// overwrites the start of buf left by the writeLine above.
		buf[0]=buf[1]=(byte)'%';
		for (int i=2; i<100; i++) buf[i]=(byte)' ';
		for (int i=0; i<6; i++)	{ fileio.writeFully(buf,0,100); fileio.writeShort(CRLF); }

		writeLine(fileio,"%%BoundingBox: 0 0 " + (int)(pg_width) + " " + (int)(pg_height), buf);
		writeLine(fileio,"%%EndComments", buf);
		writeLine(fileio,"/rows " + dib.header.biHeight + " def", buf);
		writeLine(fileio,"/cols " + dib.header.biWidth + " def", buf);
		writeLine(fileio,""+pg_width+" "+pg_height+" scale", buf);
		if (dib.header.biBitCount == 1)
			writeLine(fileio,"/DeviceGray setcolorspace",buf);
		else
			writeLine(fileio,"/DeviceRGB setcolorspace",buf);
		writeLine(fileio,"<<", buf);
		writeLine(fileio,"/ImageType 1", buf);
		writeLine(fileio,"/Width cols", buf);
		writeLine(fileio,"/Height rows", buf);
		// The negative height in the matrix maps the first row sent to the top of the image.
		writeLine(fileio,"/ImageMatrix [" + dib.header.biWidth + " 0 0 -" + dib.header.biHeight + " 0 " + dib.header.biHeight + "]",buf);
		if (bits_per_sample==8)
			writeLine(fileio,"/BitsPerComponent 8",buf);
		else
			writeLine(fileio,"/BitsPerComponent 1",buf);
		// Only 1, 24 and 32 bit images get a /Decode array; the 32-bit one inverts all four
		// components.
		if (dib.header.biBitCount == 24)
			writeLine(fileio,"/Decode [0 1 0 1 0 1]",buf);
		else if (dib.header.biBitCount == 32)
			writeLine(fileio,"/Decode [1 0 1 0 1 0 1 0]",buf);
		else if (dib.header.biBitCount == 1)
			writeLine(fileio,"/Decode [0 1]",buf);
		// For 1-bit data the source is hex-decoded first, and the /K -1 /Columns dictionary
		// follows ASCIIHexDecode on the same line; the CCITTFaxDecode or DCTDecode filter comes on
		// the next line.
		if (bits_per_sample==8)
			writeLine(fileio,"/DataSource currentfile",buf);
		else
			writeLine(fileio,"/DataSource currentfile /ASCIIHexDecode filter << /K -1 /Columns " +
					dib.header.biWidth + " /EndOfBlock true >>", buf);

		if (bits_per_sample==8)
			writeLine(fileio,"/DCTDecode filter",buf);
		else
			writeLine(fileio,"/CCITTFaxDecode filter",buf);
		// seek(0,1) returns the current position without moving; the spaces after /Length reserve
		// room for the count written later.
		int		image_len_save_loc=fileio.seek(0,1);	// get seek location, for later backfilling
		writeLine(fileio,"/Length           ",buf);

		writeLine(fileio,">>", buf);
		int		seek_pos=fileio.seek(0,1);
		writeLine(fileio,"image",buf);
		// g4_start marks the first byte of image data, right after the image line.
		int		g4_start=fileio.seek(0,1);
		if (bits_per_sample==1)
		{
			// In-memory file sized to half the padded raster; tif_save writes its TIFF output
			// there rather than to fileio.
			byte[] temp_buf = new byte[x_offset*dib.header.biHeight/2];
			fio2=new SnbdFileio();
			// the buffer grows when the G4 data is larger than half the raster
			status=fio2.OS_open(temp_buf,temp_buf.length+100,3);
			if (0> status)
				return(status);
			tif_save.saveTiff(fio2,dib,snowbnd, 0, 4);

			// filelength gives the captured byte count; writeHex turns it into buflen*2
			// characters, so buf2 has 300 bytes to spare.
			int	    buflen=fio2.filelength();
			seek_pos=fileio.seek(g4_start,0);
			byte[] buf2=new byte[buflen*2+300];
			writeHex(fileio,fio2.getDos(),buf2,buflen);
			fio2.OS_close();
			temp_buf=null;
			fio2=null;
		}
		else
			jpg_save.save_jpg_file(fileio,dib,snowbnd);
		// g4_end is taken before the closing '>', so /Length covers only the encoded data between
		// g4_start and g4_end.
		int		g4_end=fileio.seek(0,1);
		if (bits_per_sample==1)
			writeLine(fileio,">", buf);
		// Overwrites the reserved /Length line in place; the seek that follows returns past the
		// data.
		seek_pos=fileio.seek(image_len_save_loc,0);
		String line = new String("/Length " + (g4_end-g4_start));
		line.getBytes(0, line.length(), buf, 0);
		fileio.writeFully(buf,0,line.length());

		// carriage return, line feed
		seek_pos=fileio.seek(g4_end+1,0);
		// The pair lands one byte past g4_end; in the 1-bit case that is just after the '>', where
		// writeLine had already put CR LF.
		fileio.writeShort(CRLF);

		// Written literally as four percent signs, since writeLine does no formatting.
		writeLine(fileio,"%%%%", buf);
		writeLine(fileio,"showpage", buf);
		writeLine(fileio,"%%EndDoc", buf);

		return (0);
	}

	/**
	 * @param fileio			output file we write to
	 * @param dib				dib header structure
	 * @param snowbnd			Snowbnd structure
	 * @return 0 for success, negative value for failure
	 */
	public static int save_eps_file_packbits(SnbdFileio fileio, Dib dib, Snowbnd snowbnd)
	{
		// Same layout as save_eps_file_g4, but the data is rows run-length encoded by
		// writePackBits behind ASCIIHexDecode and RunLengthDecode filters; CRLF here is again
		// 0x0D0A.
		short CRLF=(short)(((12<<8)+13)<<8)+10; 	// carriage return, line feed
	    byte[]      buf;
	    int		    bits_per_sample;
	    int			samples;

	    buf= new byte[150];

		if (dib.header.biBitCount==1)
			bits_per_sample=1;
		else
			bits_per_sample=8;

		if (dib.header.biBitCount==24)
			samples=3;
		else if (dib.header.biBitCount==32)
			samples=4;
		else
			samples=1;

	    SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
		bytesPerRow(dib.header.biWidth,dib.header.biBitCount);

		double	dpi, pg_width, pg_height;
		// Unlike save_eps_file_g4, any value under 72, not just zero, falls back to one point per
		// pixel; 50 gives dpi 1.0.
		if (dib.header.biXPelsPerMeter >= 72)
			dpi = 72.0D/((double)dib.header.biXPelsPerMeter);
		else
			dpi = 1.0D; // a guess

		pg_width = ((double)dib.header.biWidth)*dpi;
		pg_height = ((double)dib.header.biHeight)*dpi;

	    writeLine(fileio,"%!PS-Adobe-3.0 EPSF-3.0", buf);
		buf[0]=buf[1]=(byte)'%';
		for (int i=2; i<100; i++) buf[i]=(byte)' ';
		for (int i=0; i<6; i++)	{ fileio.writeFully(buf,0,100); fileio.writeShort(CRLF); }

		writeLine(fileio,"%%BoundingBox: 0 0 " + (int)(pg_width) + " " + (int)(pg_height), buf);
		writeLine(fileio,"%%EndComments", buf);
		writeLine(fileio,"/rows " + dib.header.biHeight + " def", buf);
		writeLine(fileio,"/cols " + dib.header.biWidth + " def", buf);
		writeLine(fileio,""+pg_width+" "+pg_height+" scale", buf);
		if (dib.header.biBitCount == 1)
			writeLine(fileio,"/DeviceGray setcolorspace",buf);
		else
			writeLine(fileio,"/DeviceRGB setcolorspace",buf);
		writeLine(fileio,"<<", buf);
		writeLine(fileio,"/ImageType 1", buf);
		writeLine(fileio,"/Width cols", buf);
		writeLine(fileio,"/Height rows", buf);
		writeLine(fileio,"/ImageMatrix [" + dib.header.biWidth + " 0 0 -" + dib.header.biHeight + " 0 " + dib.header.biHeight + "]",buf);
		// Only depths of 24 or more declare 8 bits per component; every depth below 24 declares 1.
		if (dib.header.biBitCount>=24)
			writeLine(fileio,"/BitsPerComponent 8",buf);
		else
			writeLine(fileio,"/BitsPerComponent 1",buf);
		if (dib.header.biBitCount == 24)
			writeLine(fileio,"/Decode [0 1 0 1 0 1]",buf);
		else if (dib.header.biBitCount == 32)
			writeLine(fileio,"/Decode [1 0 1 0 1 0 1 0]",buf);
		else if (dib.header.biBitCount == 1)
			writeLine(fileio,"/Decode [0 1]",buf);
		writeLine(fileio,"/DataSource currentfile",buf);
		// Hex is decoded first, then the run-length stream, the reverse of how writePackBits
		// builds its output.
		writeLine(fileio,"/ASCIIHexDecode filter /RunLengthDecode filter",buf);
		int		image_len_save_loc=fileio.seek(0,1);	// get seek location, for later backfilling
		writeLine(fileio,"/Length           ",buf);

		writeLine(fileio,">>", buf);
		int		pnbits_start=fileio.seek(0,1);
		writeLine(fileio,"image",buf);
		int		pnbits_start2=fileio.seek(0,1);
		writePackBits(dib, snowbnd, fileio);
		// /Length counts bytes from after the image line through the end-of-data record
		// writePackBits writes.
		int		pnbits_end=fileio.seek(0,1);
		fileio.seek(image_len_save_loc,0);
		String line = new String("/Length " + (pnbits_end-pnbits_start2));
		line.getBytes(0, line.length(), buf, 0);
		fileio.writeFully(buf,0,line.length());

		// carriage return, line feed
		fileio.seek(pnbits_end,0);
		// The CR LF goes right after the data, and the trailer lines follow it.
		fileio.writeShort(CRLF);

		writeLine(fileio,"%%%%", buf);
		writeLine(fileio,"showpage", buf);
		writeLine(fileio,"%%EndDoc", buf);

		return (0);
	}

	/**
	 * Encodes each row into hexbits as PostScript run-length records, hex-writes them using buf as
	 * the hex scratch, then writes the 0x80 end-of-data byte. Returns offset, which is 0 once the
	 * loop has reset it.
	 */
	private static int	writePackBits(Dib dib, Snowbnd snowbnd, SnbdFileio fileio)
	{
		int		offset=0;
		int	    x_offset = SnbdUtil.size_for_long(dib.header.biWidth, dib.header.biBitCount);
		// Unpadded row length in bytes: width 10 at 24 bpp gives (240+7)/8 = 30.
		int bytes_per_row = (dib.header.biWidth*dib.header.biBitCount+7)/8;
		// buf holds both the fetched row and, inside writeHex, the hex of up to 3*x_offset encoded
		// bytes; the encoder also reads buf[j+1] and buf[j+2] past the row end.
		byte[]		buf=new byte[6*x_offset];
		byte[]		hexbits=new byte[3*x_offset];

		for (int i=0; i<dib.header.biHeight; i++)		{
			snowbnd.get_save_raster(buf,i,x_offset);
			// Same blue/red swap as save_eps_file.
			if (dib.header.biBitCount==24)
				for (int j=0;j<dib.header.biWidth*3;j+=3)
				{
					byte r = buf[j];
					byte g = buf[j+1];
					buf[j]=buf[j+2];
					buf[j+2]=r;
				}
			int j=0;
			while (j<bytes_per_row)			{
				byte c=buf[j];
				// Literal run: reserve a header byte, copy bytes while each differs from the next,
				// up to 127, and store count-1. For 1 2 3 3 it copies 1 and 2 and puts header 1
				// before them.
				if (c!=buf[j+1])		{
					// literal run
					int count=0;
					int index=offset++;
					for (; buf[j]!=buf[j+1] && j<bytes_per_row && count<127; j++)
					{
						count++;
						hexbits[offset++]=buf[j];
					}
					hexbits[index]=(byte)(count-1);		}
				else if ((c==buf[j+2]) && (j<(bytes_per_row-3)))			{
					// repeated run
					int count=1;
					j++;
					for (; c==buf[j] && j<bytes_per_row && count<127; count++, j++);
					hexbits[offset++]=(byte)((count-2)^0xff);
					hexbits[offset++]=c;			}
				else							{
					// pair of equal bytes, written as a literal run
					int count=1;
					// Two equal bytes not followed by a third, or a run near the row end: the
					// first is copied as a literal and the literal scan continues from the second.
					int index=offset++;
					hexbits[offset++]=buf[j];
					j++;
					for (; buf[j]!=buf[j+1] && j<bytes_per_row && count<127; j++)
					{
						count++;
						hexbits[offset++]=buf[j];
					}
					hexbits[index]=(byte)(count-1);
			}		}
			// Each row's records are hex-written on their own and offset restarts at 0, so no run
			// spans two rows.
			writeHex(fileio,hexbits,buf,offset);
			offset=0;
		}
		// A single 0x80 record marks end of data for RunLengthDecode.
		hexbits[0]=(byte)(0x00000080);
		writeHex(fileio,hexbits,buf,1);
		return (offset);
	}
}
