package com.quanelix.rastermaster;

import Snow.FormatFilter;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.rastermaster.exceptions.SnowException;

/**
 * Format filter that serves Snowbnd's loading, page counting and text calls through a SnowDoc.
 * A subclass builds the document from the file and the Snowbnd's settings in setupDoc.
 */
public abstract class SnowDocFilter extends FormatFilter {

    /**
     * Error code when the document cannot be read.
     */
    private static final int READ_ERROR = -38;

    /**
     * Creates the document for the file, with the rendering settings of the Snowbnd.
     */
    protected abstract SnowDoc setupDoc(SnbdFileio fileio, Snowbnd bindings) throws SnowException;

    /**
     * A negative code from the document passes through unchanged; zero or positive codes become
     * READ_ERROR, so every failure reaches the caller as a negative value.
     */
    private static int errorCode(SnowException ex) {
        return ex.getErrorCode() < 0 ? ex.getErrorCode() : READ_ERROR;
    }

    /**
     * Renders the page into the Snowbnd's bitmap.
     *
     * @param page 0-based page number in the low 23 bits; the bits above are flags and are ignored
     * @return the format code of the document, or a negative error code
     */
    @Override
    public int decompressImage(int page, Snowbnd snowbnd, SnbdFileio fileio, String filename) {
        try {
            SnowDoc doc = setupDoc(fileio, snowbnd);
            // The mask is applied after setupDoc and before the page check, so flag bits never
            // reach checkPage; e.g. 0x800003 becomes page 3.
            page &= 0x7FFFFF;
            doc.checkPage(page);
            doc.openRaster(snowbnd, page);
            return doc.fileType;
        } catch (SnowException ex) {
            return errorCode(ex);
        } catch (InterruptedException ex) {
            // The interrupt flag is set again so the calling thread still sees the interruption
            // after the error code is returned.
            Thread.currentThread().interrupt();
            return READ_ERROR;
        }
    }

    /**
     * @return the number of pages, or a negative error code
     */
    @Override
    public int getPages(SnbdFileio fileio, Snowbnd snowbnd, String filename) {
        try {
            return setupDoc(fileio, snowbnd).getNumberOfPages();
        } catch (SnowException ex) {
            return errorCode(ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return READ_ERROR;
        }
    }

    /**
     * @return the vector stream of the page, which holds its text, with its length in length[0];
     * null with error[0] set on failure
     */
    @Override
    public byte[] extractText(Snowbnd snowbnd, SnbdFileio fileio, int page, int[] length, int[] error, int options) {
        // Cleared first so length[0] reads 0 on every failure path.
        length[0] = 0;
        try {
            byte[] text = setupDoc(fileio, snowbnd).vectorizePage(page);
            length[0] = null == text ? 0 : text.length;
            return text;
        } catch (SnowException ex) {
            error[0] = errorCode(ex);
            return null;
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            error[0] = READ_ERROR;
            return null;
        }
    }

    /**
     * A document that cannot be built is reported as having no text, not as an error.
     */
    @Override
    public boolean hasText(Snowbnd snowbnd, SnbdFileio fileio, int page) {
        try {
            return setupDoc(fileio, snowbnd).hasText();
        } catch (SnowException ex) {
            return false;
        }
    }
}
