package Snow;

import java.awt.geom.Rectangle2D;

/**
 * PDF and page operations on in-memory data. Page numbers are zero-based except in
 * extractPageRange, whose list string is one-based, such as 1,3,5-10.
 */
public interface PageManipulator {

	/**
	 * Deletes the page from the image file specified and returns the memory buffer containing the updated image file.
	 *
	 * @param imageSrc   The source image file.
	 * @param pageNumber The page of the source image file to delete (zero-based).
	 * @return The memory buffer containing the updated image file
	 */
	byte[] deletePage(SnbdFileio imageSrc, int pageNumber);


	/**
	 * Make a memory copy of a new page out of a set of bytes that already comprises a pdf file
	 *
	 * @param imageSrc   The source image file.
	 * @param pageNumber The page of the source image file to extract (zero-based).
	 * @param errorCode  An int[1] which houses an error code(if applicable)
	 * @return The memory buffer containing the new extracted PDF or null if a failure occurred.
	 */
	byte[] extractPage(SnbdFileio imageSrc, int pageNumber, int[] errorCode);

	/**
	 * Extract a section of pages of the file specified and returns the memory buffer containing the extracted pages.
	 *
	 * @param imageSrc      The source image file.
	 * @param pageNumberList A page list of images to extract (one based). 1,3,5-10
	 * @param errorCode     An int[1] which houses an error code(if applicable)
	 * @return The memory buffer containing the new extracted pdf or null if a failure occurred.
	 */
	byte[] extractPageRange(SnbdFileio imageSrc, String pageNumberList, int[] errorCode);

	/**
	 * Make a memory copy of a new page out of a set of bytes that already comprises a pdf file,
	 * and rotate the page that you extract out.
	 *
	 * @param imageSrc    The source image file.
	 * @param pageNumber  The page of the source image file to extract (zero-based).
	 * @param Orientation The angle by which you want to rotate the page.
	 * @param errorCode   An int[1] which houses an error code(if applicable)
	 * @return The memory buffer containing the new extracted PDF or null if a failure occurred.
	 */
	byte[] extractRotatedPage(SnbdFileio imageSrc, int pageNumber, int Orientation, int[] errorCode);

	/**
	 * Appends the memory buffer specified to the source image.
	 *
	 * @param memImage       The source image file.
	 * @param img2append     The image data to append as a byte[].
	 * @param outputFilename The output target as a byte[].
	 * @return An error code.
	 */
	public int appendPage(SnbdFileio memImage, byte[] img2append, byte[] outputFilename);

	/**
	 * Appends the memory buffer specified to the pdf specified.
	 *
	 * @param img2append The image data to append as a byte[].
	 * @param pdfData    The specified pdf to append to.
	 * @return The merged pdf
	 */
	byte[] appendPage(byte[] img2append, byte[] pdfData);

	/**
	 * Redacts the page from the image file specified and returns the memory buffer containing the updated image file.
	 *
	 * @param imageSrc   The source image file.
	 * @param rectList   The rectangles to redact.
	 * @param pageNumber The page of the source image file to redact (zero-based).
	 * @param flags      Options for the redaction.
	 * @param errorCode  Will hold an error code if applicable<br/>
	 * @return The memory buffer containing the updated image file
	 */
	byte[] redactPage(SnbdFileio imageSrc, Rectangle2D.Double[] rectList, int pageNumber, int flags, int[] errorCode);

	/**
	 * Rotates the page of the memory buffer containing the image file based on the rotation angle specified.
	 *
	 * @param imageSrc   The source image file.
	 * @param pageNumber The page to rotate.
	 * @param Angle      The angle by which you want to rotate the page.
	 * @return The memory buffer containing the updated image file
	 */
	byte[] rotatePage(SnbdFileio imageSrc, int pageNumber, int Angle);

	/**
	 * Appends instructions into an embedded pdf of a SnowAnn object for rendering annotations into a pdf
	 *
	 * @param imgData  source image file
	 * @param ann      The annotations that you want to insert
	 * @param pageNum  the page where you want to insert the annotation
	 * @return The pdf containing the drawn annotations
	 */
	byte[] addAnnotsToPage(SnbdFileio imgData, SnowAnn ann, int pageNum);

	/**
	 * Appends instructions into an embedded pdf data of a SnowAnn object for redacting annotations. The
	 * redact annotations will then only be rendered out when the document is explicitly saved as
	 * a redacted document.
	 *
	 * @param imgData  source pdf file
	 * @param ann      The annotations that you want to insert
	 * @param pageNum  the page where you want to insert the annotation
	 * @return The pdf containing the drawn annotations
	 */
	byte[] addRedactAnnotsToPage(SnbdFileio imgData, SnowAnn ann, int pageNum);

	/**
	 * Saves a pdf as a redacted pdf
	 *
	 * @param imgData The source pdf data.
	 * @param flags   Options for the redaction.
	 * @return The new pdf that has been redacted.
	 */
	byte[] savePDF(byte[] imgData, int flags);

	/**
	 * Make a memory copy of a new page out of a set of bytes that already comprises a pdf file
	 *
	 * @param imageSrc   The source image file.
	 * @param pageNumber The page of the source image file to extract (zero-based).
	 * @param errorCode  An int[1] which houses an error code(if applicable)
	 * @return The memory buffer containing the new extracted page or null if a failure occurred.
	 */

	byte[] getPageContent(SnbdFileio imageSrc, int pageNumber, int[] errorCode);


	/**
	 * Method to get current page Rotation
	 *
	 * @param imageSrc   The source image file.
	 * @param pageNumber The page of the source image file (zero-based).
	 * @return the rotation of the page.
	 */
	int getPageRotation(SnbdFileio imageSrc, int pageNumber);

	/**
	 * sets a reader object on a pdf.
	 *
	 * @param pdfFile the pdf data
	 * @return the reader object on the pdf.
	 */
	Object setTextReader(byte[] pdfFile);

	/**
	 * Returns the text contained in the specified page
	 *
	 * @param readerObj the reader object from setTextReader
	 * @param pageNum   the page to read
	 * @return the text in the page.
	 */
	byte[] getTextFromPage(Object readerObj, int pageNum);

	/**
	 * Closes a reader object from setTextReader
	 *
	 * @param readerObj the reader object to close
	 */
	void closeReader(Object readerObj);

	/**
	 * Takes a pdf and returns the pages that contain text
	 *
	 * @param pdfFile  the pdf byte[] to search through
	 * @param args     the search string
	 * @param pageList null for all pages, 1,2,5-6 for sequence
	 * @return the matching pages
	 */
	int[] getPagesWithText(byte[] pdfFile, String args, int[] pageList);

	/**
	 * Takes a pdf and returns the pages that match a pattern
	 *
	 * @param pdfFile  the pdf byte[] to search through
	 * @param args     the search pattern
	 * @param pageList the pages to search
	 * @return the matching pages
	 */
	int[] getPagesWithPattern(byte[] pdfFile, String args, int[] pageList);

	/**
	 * Decides if a PDF contains Dynamic XFA Forms or native PDF Acroforms.
	 *
	 * @param imageSrc  the pdf file
	 * @param errorCode will hold an error code if applicable
	 * @return true if the pdf contains XFA forms
	 */
	boolean isXFA(SnbdFileio imageSrc, int[] errorCode);

	/**
	 * Takes in a PDF file and flattens out any XFAForms that are located therein.
	 *
	 * @param imageSrc  the pdf file
	 * @param errorCode will hold an error code if applicable
	 * @return the flattened pdf
	 */
	byte[] flattenXFA(SnbdFileio imageSrc, int[] errorCode);

	/**
	 * Takes a pdf and returns it with a watermark on the pages
	 *
	 * @param pdfIn     the pdf file
	 * @param angle     rotation angle
	 * @param text      Text to watermark, null for unused
	 * @param imagePath the image to watermark
	 * @param intensity the watermark intensity
	 * @param lineThick line thickness
	 * @param x         x position in pts
	 * @param y         y position in pts
	 * @param gPageNo   page option flag
	 * @return the watermarked pdf
	 */
	byte[] addWatermark(SnbdFileio pdfIn, int angle, String text, String imagePath, int intensity, int lineThick, int x, int y, boolean gPageNo);
}
