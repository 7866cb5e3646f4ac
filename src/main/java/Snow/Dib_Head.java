package Snow;

import java.io.Serializable;

/**
 * Bitmap information header of a Dib (the fields of a BITMAPINFOHEADER). biPlanes and biBitCount
 * are 16-bit values in the file format and are kept as short; the rest are 32-bit.
 */
public class Dib_Head implements Serializable
{
	public int biSize;
	public int biWidth;
	public int biHeight;
	public short biPlanes;
	public short biBitCount;
	public int biCompression;
	public int biSizeImage;
	public int biXPelsPerMeter;
	public int biYPelsPerMeter;
	public int biClrUsed;
	public int biClrImportant;

	/**
	 * Constructs a new, zeroed header.
	 */
	public Dib_Head()
	{}

	/**
	 * Constructs a new header holding the values of the specified header.
	 * 
	 * @param head
	 *        The header to copy
	 */
	public Dib_Head(Dib_Head head)
	{
		// Every field is a primitive, so the copy shares no state with head. A null head throws
		// NullPointerException on this first read.
		biSize = head.biSize;
		biWidth = head.biWidth;
		biHeight = head.biHeight;
		biPlanes = head.biPlanes;
		biBitCount = head.biBitCount;
		biCompression = head.biCompression;
		biSizeImage = head.biSizeImage;
		biXPelsPerMeter = head.biXPelsPerMeter;
		biYPelsPerMeter = head.biYPelsPerMeter;
		biClrUsed = head.biClrUsed;
		biClrImportant = head.biClrImportant;
	}
}
