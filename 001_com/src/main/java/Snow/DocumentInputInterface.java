package Snow;

/**
 * This interface determines the behavior for the document input callback.
 */

public interface DocumentInputInterface
{
	/**
	 * This method is called by <B>Snow</B> while the document is being
	 * converted, with parameters giving the total pages of the document, the
	 * current page, a return flag and the SNOWBND state object.
	 * 
	 * @param total
	 *        Total pages of the document.
	 * @param current_page
	 *        Current page of the document.
	 * @param rtn_flag
	 *        Return flag.
	 * @param sb
	 *        Pointer to the SNOWBND state object.
	 */
	public int setDocumentInput(int total, int current_page, int rtn_flag, Snowbnd sb);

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
