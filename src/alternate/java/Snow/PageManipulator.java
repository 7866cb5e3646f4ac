/*
 * Declares page-level operations on a document reached through an SnbdFileio: delete, extract,
 * rotate, append, redact, annotate and watermark pages, read page text and content, and detect or
 * flatten XFA. Most methods return the changed document as a byte array. Several take an
 * outputFileIds int array, whose use is left to each implementation. Text reading is shaped as
 * open, read, close: setTextReader returns an opaque handle, which is passed to getTextFromPage
 * and then to closeReader.
 */
package Snow;

import java.awt.geom.Rectangle2D;

public interface PageManipulator
{
	public byte[] deletePage(SnbdFileio fp, int pageNum);

	public byte[] extractPage(SnbdFileio fp, int pageNum, int[] outputFileIds);

	public byte[] extractPageRange(SnbdFileio fp, String range, int[] outputFileIds);

	public byte[] extractRotatedPage(SnbdFileio fp, int pageNum, int rotation, int[] outputFileIds);

	/**
	 * Returns an int and takes the output name as bytes, whereas the other appendPage works only
	 * on byte arrays and returns the new bytes.
	 */
	public int appendPage(SnbdFileio fp, byte[] img2append, byte[] outputFilename);

	public byte[] appendPage(byte[] img2append, byte[] pdfData);

	public byte[] redactPage(SnbdFileio fp, Rectangle2D.Double[] rectArray, int selectedDrawColor, int selectedFillColor, int[] outputFileIds);

	public byte[] rotatePage(SnbdFileio fp, int pageNum, int rotateAngle);

	public byte[] addAnnotsToPage(SnbdFileio fp, SnowAnn annotArray, int count);

	public byte[] addRedactAnnotsToPage(SnbdFileio fp, SnowAnn annotArray, int count);

	public byte[] savePDF(byte[] byteArray, int format);

	public byte[] getPageContent(SnbdFileio fp, int pageNum, int[] pageSize);

	public int getPageRotation(SnbdFileio fp, int pageNum);

	public Object setTextReader(byte[] byteArray);

	public byte[] getTextFromPage(Object textReader, int pageNum);

	public void closeReader(Object textReader);

	public int[] getPagesWithText(byte[] byteArray, String searchText, int[] outputFileIds);

	public boolean isXFA(SnbdFileio fp, int[] error);

	public byte[] flattenXFA(SnbdFileio fp, int[] outputFileIds);

	// add a watermark to the document
	public byte[] addWatermark(SnbdFileio fp, int watermarkType, String startPage, String endPage,
							   int rotationIntegerValue, int increment, int opacity, int layer, boolean applyToAnnotations);

}
