package com.quanelix.common.components.print;

/**
 * Supplies page range information to the print page range component.
 */
public interface Rangeable 
{
	/**
	 * Returns the document id for the given range index.
	 */
	public String getDocumentIdFromRangeIndex(int rangeIndex);
	
	/**
	 * Maps a range index to a page index within its document.
	 */
	public int getPageIndexFromRangeIndex(int rangeIndex);

	public int getNumberOfPages();

}
