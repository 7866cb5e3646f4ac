package com.quanelix.rastermaster;

/**
 * Entry of the object table pdf_vect_pdfa fills while it writes a PDF/A file, indexed by object
 * number: the file offset where the object starts, for the cross-reference table.
 */
final class PageSettings {
	/**
	 * Byte offset of the object's first byte, as written into its cross-reference entry.
	 */
	int offset;
}
