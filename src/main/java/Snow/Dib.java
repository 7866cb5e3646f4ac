package Snow;

import com.quanelix.rastermaster.SafeCopy;

import java.io.Serializable;

public class Dib implements Serializable
{
	public Dib_Head header;
	public Rgbquad[] pRgb;
	public byte[] dib_ptr;

	/**
	 * Constructs a new Dib.
	 */
	public Dib()
	{}

	/**
	 * Constructs a new Dib using the specified dib.
	 * 
	 * @param dib
	 *        The dib to use to initialize this dib
	 */
	public Dib(Dib dib)
	{
		// A null dib throws NullPointerException; the header is always a new Dib_Head.
		header = new Dib_Head(dib.header);
		pRgb = SafeCopy.copy(dib.pRgb);
		dib_ptr = SafeCopy.copy(dib.dib_ptr);
	}
}
