package Snow;

/**
 * A filter that can also write its format.
 */
public interface SaveInterface
{
	/**
	 * Writes the page held in dib to fileio.
	 * 
	 * @return 0 or more on success, a negative error code otherwise
	 */
	public int saveBitmap(SnbdFileio fileio, Dib dib, Snowbnd snowbnd);
}
