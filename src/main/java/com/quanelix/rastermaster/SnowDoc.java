package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.rastermaster.exceptions.PageNotFoundException;
import com.quanelix.rastermaster.exceptions.SnowException;

import java.util.Date;
import java.util.Locale;
import java.util.function.Supplier;

/**
 * A document opened by <code>SnowDocFactory</code>: office documents, text and line data. The
 * factory sets the file and the rendering settings; the caller then counts the pages, renders them
 * as rasters or vector streams and gets the text.
 */
public abstract class SnowDoc {

    /**
     * Date used for date fields of documents; null means the current date.
     */
    static Date systemDate = null;

    /**
     * The document type the factory detected.
     */
    protected Defines.SnowExt snowDocType;
    /**
     * The format code of the document.
     */
    protected int fileType;
    /**
     * Length of the document in bytes.
     */
    protected int fileSize;
    /**
     * The document data.
     */
    protected SnbdFileio fileHandle;
    /**
     * Rendering resolution in dots per inch.
     */
    protected int resolution;
    /**
     * Bits per pixel of rendered pages.
     */
    protected int bitDepth;
    /**
     * Page width and height in pixels; 0 lets the document decide.
     */
    protected int width;
    protected int height;
    protected Locale locale;
    protected String documentID;
    /**
     * Number of pages, once counted.
     */
    protected int pageCount;
    /**
     * Status of the last operation: 0, or a negative error code.
     */
    protected int offset;
    protected boolean renderStarted;
    protected boolean renderFinished;
    protected boolean canceled;

    public SnowDoc() {
    }

    /**
     * @return the date for date fields: the one set through the DATE setting, else now
     */
    public static Date getDate() {
        return null != systemDate ? systemDate : new Date();
    }

    public int resolution() {
        return resolution;
    }

    public int bitDepth() {
        return bitDepth;
    }

    /**
     * Reads and lays out the document from its file.
     */
    public abstract void decompress(SnbdFileio file);

    /**
     * @return the number of pages
     * @throws InterruptedException when the layout was interrupted
     */
    public abstract int getNumberOfPages() throws InterruptedException;

    /**
     * @return the text of the document
     */
    public abstract byte[] getText();

    public abstract boolean hasText();

    public abstract double pageWidth() throws InterruptedException;

    public abstract double pageWidth(int page) throws PageNotFoundException, InterruptedException;

    public abstract double pageHeight() throws InterruptedException;

    public abstract double pageHeight(int page) throws PageNotFoundException, InterruptedException;

    /**
     * @return true when a page limit left pages of the document out
     */
    public boolean numberOfPagesReduced() throws InterruptedException {
        return false;
    }

    /**
     * Draws a page into the bitmap of the Snowbnd.
     */
    protected abstract void openRaster(Snowbnd snowbnd, int page) throws SnowException, InterruptedException;

    /**
     * @return the vector stream of a page
     */
    protected abstract byte[] openVector(int page) throws SnowException, InterruptedException;

    /**
     * Throws PageNotFoundException when the page is not in the document.
     */
    protected abstract void checkPage(int page) throws PageNotFoundException, InterruptedException;

    /**
     * Page check for the documents that keep their pages in a list: the document is laid out
     * first, then a lookup of the page that fails means the page does not exist.
     *
     * @param page 0-based page number
     * @param lookup looks the page up; throws when it is out of range
     */
    protected void lambdaCheckPage(int page, Supplier<?> lookup) throws PageNotFoundException, InterruptedException {
        int count = getNumberOfPages();
        try {
            if (page < 0 || null == lookup.get()) {
                throw new PageNotFoundException(page, count);
            }
        } catch (RuntimeException ex) {
            throw new PageNotFoundException(page, count);
        }
    }

    /**
     * Renders a page as a raster at the document's resolution and bit depth.
     *
     * @param page 0-based page number
     * @return the Snowbnd that holds the page bitmap
     */
    public Snowbnd rasterizePage(int page) throws SnowException, InterruptedException {
        checkPage(page);
        Snowbnd snowbnd = new Snowbnd();
        openRaster(snowbnd, page);
        return snowbnd;
    }

    /**
     * Renders a page as a vector stream.
     *
     * @param page 0-based page number
     */
    public byte[] vectorizePage(int page) throws SnowException, InterruptedException {
        checkPage(page);
        return openVector(page);
    }
}
