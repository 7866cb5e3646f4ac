package Snow;

import java.io.DataInputStream;

/**
 * The return value holds either a count or an error code, so callers must tell them apart.
 */
public interface PageCounter {

	/**
	 * Counts the number of pages in a PDF that you read in a DataInputStream
	 *
	 * @param dis The DataInputStream containing the pdf.
	 * @return The number of pages or an error code
	 */
	int count_pages(DataInputStream dis);
}
