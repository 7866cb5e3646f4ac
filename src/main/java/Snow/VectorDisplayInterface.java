package Snow;

import java.awt.Graphics;

/**
 * A filter that draws its pages as vectors instead of through a raster.
 */
public interface VectorDisplayInterface
{
	/**
	 * Draws the current page of snowbnd onto gfx at the given resolution and bit depth.
	 */
	public int displayVector(Snowbnd snowbnd, Graphics gfx, int dpi, int bpp);

	/**
	 * Same as displayVector, for a printer's Graphics.
	 */
	public int printVector(Snowbnd snowbnd, Graphics gfx, int dpi, int bpp);
}
