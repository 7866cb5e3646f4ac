/*
 * Decodes a HEIF image with the LibHeif wrapper and hands it to a Snowbnd destination as a 24-bit
 * image. open_heif checks the HEIC flag, loads the library, reads the whole stream into memory,
 * decodes it, sets the header, then copies the pixels row by row. Library-load and decode failures
 * become negative status codes through the two map methods, and getPages only checks that the
 * library loads.
 */
package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.rastermaster.heic.IntegrityException;
import com.quanelix.rastermaster.heic.LibHeif;
import com.quanelix.rastermaster.heic.LibHeifErrors;
import com.quanelix.rastermaster.heic.LibHeifException;
import com.quanelix.rastermaster.heic.LibHeifImage;
import com.quanelix.rastermaster.heic.LibraryLoadException;

import java.io.FileNotFoundException;

/**
 * Bridges HEIF decoding through LibHeif into the imaging programming interface.
 */
public class heif
{
	/**
	 * Open HEIF file
	 *
	 * @param stream  - File
	 * @param dst     - Snowbnd
	 * @param page    - Unused page number parameter
	 * @return int (an error code), 0 on success
	 */
	public static int open_heif(int page, Snowbnd dst, SnbdFileio stream)
	{
		if (!Snowbnd.isHeicEnabled())
		{
			// Returns -70 when HEIC support is disabled, before any library load is attempted.
			return -70;
		}

		LibHeif lib = null;
		try
		{
			lib = LibHeif.getInstance();
		}
		catch (LibraryLoadException ex)
		{
			return mapLoadError(ex);
		}

		// Read the whole file into memory
		byte[] data = readFileBytes(stream);

		LibHeifImage heif = null;
		try
		{
			heif = lib.decodeImage(data);
		}
		catch (LibHeifException ex)
		{
			return mapHeifError(ex);
		}

		int status = setHeaderFromImage(dst, heif);
		// A -18 from set_header ends the open with success and no raster written.
		if (status == -18)
		{
			return 0;
		}

		// Any negative status is an error
		if (status < 0)
		{
			return status;
		}

		status = putImageRaster(dst, heif);

		return status;
	}

	private static int mapHeifError(LibHeifException ex)
	{
		// Error kinds not listed in the switch keep this default of -38.
		int status = -38;

		switch (ex.getError())
		{
			case HEIF_ERROR_UNSUPPORTED_FILETYPE:
			case HEIF_ERROR_UNSUPPORTED_FEATURE:
				status = -7;
				break;

			case HEIF_ERROR_INPUT_DOES_NOT_EXIST:
			case HEIF_ERROR_INVALID_INPUT:
				status = -3;
				break;

			case HEIF_ERROR_MEMORY_ALLOCATION_ERROR:
				status = -1;
				break;

			case HEIF_ERROR_DECODER_PLUGIN_ERROR:
			case HEIF_ERROR_ENCODER_PLUGIN_ERROR:
			case HEIF_ERROR_ENCODING_ERROR:
			case HEIF_ERROR_USAGE_ERROR:
			case HEIF_ERROR_COLOR_PROFILE_DOES_NOT_EXIST:
			case HEIF_ERROR_UNKNOWN:
				status = -77;
				break;

			default:
				break;
		}

		return status;
	}

	private static int mapLoadError(LibraryLoadException ex)
	{
		int status;
		Throwable cause = ex.getCause();

		// The message text is checked before the cause, so a missing-path message gives -76 even
		// when a cause is also set.
		if (ex.getMessage().contains("Library path was not specified"))
		{
			status = -76;
		}
		else if (cause instanceof IntegrityException)
		{
			status = -74;
		}
		else if (cause instanceof FileNotFoundException)
		{
			status = -75;
		}
		else
		{
			status = -71;
		}

		return status;
	}

	private static byte[] readFileBytes(SnbdFileio stream)
	{
		// The entire file is buffered, since decodeImage takes a byte array rather than a stream.
		int size = stream.filelength();
		byte[] data = new byte[size];
		stream.readFully(data, 0, size);
		stream.seek(0, 0);

		return data;
	}

	private static int setHeaderFromImage(Snowbnd dst, LibHeifImage heif)
	{
		final Dib dib = new Dib();

		dib.header = new Dib_Head();

		// The header always declares 24 bits per pixel in one plane, matching the three-byte
		// pixels that putImageRaster writes.
		dib.header.biBitCount = 24;
		dib.header.biWidth = heif.getWidth();
		dib.header.biHeight = heif.getHeight();
		dib.header.biPlanes = 1;

		int status = dst.set_header(dib);

		return status;
	}

	private static int putImageRaster(Snowbnd dst, LibHeifImage heif)
	{
		int status = 0;

		int width = heif.getWidth();
		int height = heif.getHeight();
		// Rows start at y * stride rather than y * width * 3, so any padding at the end of each
		// decoded row is skipped.
		int stride = heif.getStride();
		byte[] pixels2 = heif.getInterleavedRGB();

		for (int y = 0; y < height; y++)
		{
			int size2 = width * 3;
			byte[] row = new byte[size2];
			for (int x = 0; x < size2; x += 3)
			{
				// Bytes 0 and 2 of each pixel swap places; for example, source bytes 10, 20, 30
				// become row bytes 30, 20, 10.
				int b = pixels2[(y * stride) + (x + 0)];
				int g = pixels2[(y * stride) + (x + 1)];
				int r = pixels2[(y * stride) + (x + 2)];
				row[x + 0] = (byte) r;
				row[x + 1] = (byte) g;
				row[x + 2] = (byte) b;
			}

			// Only the status of the last row is returned, because each put_raster result
			// overwrites the one before it.
			status = dst.put_raster(row, y, size2);
		}

		return status;
	}

	/**
	 * Get the number of pages in the file
	 *
	 * @param file  - File
	 * @return int 1, or an error code if the HEIF library cannot be loaded
	 */
	public static int getPages(SnbdFileio file)
	{
		try
		{
			// A successful load reports one page, and the file itself is never read.
			LibHeif.getInstance();
			return 1;
		}
		catch (LibraryLoadException ex)
		{
			return mapLoadError(ex);
		}
	}
}
