package Snow;

/**
 * Sets PDF options for later save and decompress calls and returns the previous value so it can be
 * restored.
 */
public interface PDFFlagInterface {
	/**
	 * Sets PDF-properties used with other save and decomp functions.
	 *
	 * @param PdfInFlags The flag for PDF properties
	 * @return A prior property set.
	 */
	int setPdfFlags(int PdfInFlags);
}
