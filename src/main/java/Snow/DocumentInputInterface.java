package Snow;

/**
 * This interface determines the behavior for the document input callback.
 */

public interface DocumentInputInterface
{
	/**
	 * This method is called by <B>Snow</B> to set how the document is
	 * converted to a raster: resolution, bits per pixel and format code.
	 * 
	 * @param resolution
	 *        Resolution of the raster in dpi.
	 * @param bitsPerPixel
	 *        Bits per pixel of the raster.
	 * @param formatCode
	 *        Format code of the document.
	 * @param sb
	 *        Pointer to the SNOWBND state object.
	 */
	public int setDocumentInput(int resolution, int bitsPerPixel, int formatCode, Snowbnd sb);

	/**
	 * This method is called by <B>Snow</B> to report the page size of the
	 * document.
	 * 
	 * @param x
	 *        x pagesize in Snow format.
	 * @param y
	 *        y pagesize in Snow format.
	 * @param sb
	 *        Pointer to the SNOWBND state object.
	 */
	public int setDocumentPagesize(double x, double y, Snowbnd sb);

}
