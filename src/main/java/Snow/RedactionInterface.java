package Snow;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;

/**
 * Redaction over files or streams; the stream forms report failures through errorCode and return
 * null.
 */
public interface RedactionInterface {
	/**
	 * Redacts a page(s) within a document.
	 *
	 * @param rDoc        The document name.
	 * @param rout        The output name.
	 * @param rect        The rectangles to redact.
	 * @param PageNumber  Specifies a specific page in a multipage document to be redacted.
	 * @param Flags       One or more of the options for the redaction process.
	 * @param Orientation The page orientation.
	 * @return A return code specifying success or failure.<br>
	 */
	int redactPage(String rDoc, String rout, Rectangle2D.Double[] rect, int PageNumber, int Flags, int Orientation);


	/**
	 * Redacts a page within a document and returns the memory buffer containing the redacted image file.
	 *
	 * @param imgData   The image data stream.
	 * @param rectList  An array of Rectangle2D.Double structures that define the rectangles to redact.
	 * @param pos       The page to redact.
	 * @param flags     One or more of the options for the redaction process.
	 * @param opt       Additional redaction option.
	 * @param errorCode int[] that will contain an error code if an exception occurs.
	 * @return The memory buffer containing the redacted image file. This value will be null if an exception occurs.
	 */
	byte[] redactPage(DataInputStream imgData, Rectangle2D.Double[] rectList, int pos, int flags, int opt, int[] errorCode);

	/**
	 * Same as the six-argument form, with keepText choosing whether text is kept in the output.
	 */
	byte[] redactPage(DataInputStream imgData, Rectangle2D.Double[] rectList, int pos, int flags, int opt, int[] errorCode, boolean keepText);
}
