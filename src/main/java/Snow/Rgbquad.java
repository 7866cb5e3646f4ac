package Snow;

import java.io.Serializable;

/**
 * One palette entry (RGBQUAD); the components are unsigned bytes, read with & 0xff.
 */
public class Rgbquad implements Serializable
{
	/**
	 * Field order follows RGBQUAD: blue first, then green, red and the reserved byte.
	 */
	public byte rgbBlue;
	public byte rgbGreen;
	public byte rgbRed;
	public byte rgbReserved;
}
