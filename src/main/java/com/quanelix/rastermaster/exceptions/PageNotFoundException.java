package com.quanelix.rastermaster.exceptions;

/**
 * Thrown when a page number is outside the pages of a document. Its error code is -11, the code
 * the readers return for a page out of range.
 */
public class PageNotFoundException extends SnowException {

    private static final long serialVersionUID = 1L;

    /**
     * @param page the 0-based page asked for
     * @param pageCount the number of pages of the document
     */
    public PageNotFoundException(int page, int pageCount) {
        // The page is 0-based, so a page equal to pageCount is already outside, e.g. page 5 of a
        // 5-page document.
        super(-11, "Page " + page + " not found; the document has " + pageCount + " pages");
    }
}
