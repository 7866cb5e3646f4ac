package Snow;

import java.awt.geom.Rectangle2D;

/**
 * Base of the document-format filters (PDF, office, HTML, PCL, AFP, JPEG 2000, mail). Snowbnd
 * dispatches loading, page counting and text extraction to the filter of a format. A filter
 * overrides what its format supports; the rest reports -7 (format not supported), null or false.
 */
public abstract class FormatFilter
{
	/** Error code of an operation the format does not support. */
	private static final int NOT_SUPPORTED = -7;

	/** Sets the not-supported code into the first slot of an error array, when one is given. */
	private static void notSupported(int[] error)
	{
		// A null or empty array is ignored, so callers that pass no error holder get only the null
		// result.
		if (error != null && error.length > 0)
			error[0] = NOT_SUPPORTED;
	}

	/**
	 * Decodes one page into snowbnd.
	 * 
	 * @return 0 or more on success, a negative error code otherwise
	 */
	public int decompressImage(int page, Snowbnd snowbnd, SnbdFileio fileio, String filename)
	{
		// -7 is the code that ErrorCodes reports as "Format not supported".
		return NOT_SUPPORTED;
	}

	/**
	 * @return the number of pages of the document, or a negative error code
	 */
	public int getPages(SnbdFileio fileio, Snowbnd snowbnd, String filename)
	{
		// Callers must check for a negative value before treating the result as a page count.
		return NOT_SUPPORTED;
	}

	/**
	 * Extracts the text of a page; length[0] receives the text length, error[0] an error code.
	 */
	public byte[] extractText(Snowbnd snowbnd, SnbdFileio fileio, int page, int[] length, int[] error, int options)
	{
		notSupported(error);
		return null;
	}

	public boolean hasText(Snowbnd snowbnd, SnbdFileio fileio, int page)
	{
		// False here means only that the filter does not support the query, not that the page has
		// no text.
		return false;
	}

	public int setFontPath(String fontPath)
	{
		return NOT_SUPPORTED;
	}

	/**
	 * Extracts a page as a PDF document held in memory.
	 */
	public byte[] extract_pdf_page(Snowbnd snowbnd, SnbdFileio fileio, int page, int[] error)
	{
		notSupported(error);
		return null;
	}

	public byte[] extract_rotated_pdf_page(Snowbnd snowbnd, SnbdFileio fileio, int page, int rotation, int[] error)
	{
		notSupported(error);
		return null;
	}

	public int append_pdf_page(Snowbnd snowbnd, SnbdFileio dest, byte[] source, byte[] destData)
	{
		// This overload reports -7, while the two-array overload below returns null and sets no
		// error code.
		return NOT_SUPPORTED;
	}

	public byte[] append_pdf_page(byte[] source, byte[] dest)
	{
		return null;
	}

	public byte[] delete_pdf_page(Snowbnd snowbnd, SnbdFileio fileio, Integer page, int[] error)
	{
		notSupported(error);
		return null;
	}

	public boolean page_is_image(Snowbnd snowbnd, SnbdFileio fileio, int page)
	{
		return false;
	}

	public boolean page_is_jpeg_image(Snowbnd snowbnd, SnbdFileio fileio, int page)
	{
		return false;
	}

	public boolean page_get_multiple_image_overlap(Snowbnd snowbnd, SnbdFileio fileio, int page, Rectangle2D.Double[] rects)
	{
		return false;
	}

	public int page_get_link_annot_count(Snowbnd snowbnd, SnbdFileio fileio, int page)
	{
		// Like getPages, this returns -7 rather than a count of zero, so the result must be
		// checked for a negative value.
		return NOT_SUPPORTED;
	}

	public byte[] page_get_nth_link_destination(Snowbnd snowbnd, SnbdFileio fileio, int page, int n)
	{
		return null;
	}

	/**
	 * Lists the attachments of a mail document.
	 */
	public byte[] getAttachmentInfo(byte[] document)
	{
		return null;
	}

	public byte[] getAttachment(byte[] document, int index)
	{
		return null;
	}
}
