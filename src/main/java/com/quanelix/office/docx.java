package com.quanelix.office;

import Snow.Dib;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.licensing.v4.common.Enums;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.docx.parse.DocxDocument;
import com.quanelix.office.officex.docx.render.DocxPage;
import com.quanelix.office.officex.docx.render.DocxPageRenderInfo;
import com.quanelix.office.officex.docx.render.DocxRender;
import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.drawing.render.shapes.PictureFrame;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.layout.OfficePicture;
import com.quanelix.rastermaster.SnowDocBuffer;
import com.quanelix.rastermaster.docext;
import com.quanelix.rastermaster.exceptions.PageNotFoundException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class handles the loading entry point for and conversion of the OPENXML
 * format. It derives from <code>OfficeDoc</code>.
 *
 */
public class docx extends OfficeDoc {

    /**
     * Parses and renders the document, then closes the file handle.
     */
    @Override
    public void run() {
        // renderStarted is set before the work starts, so getNumberOfPages does not start a second
        // run while this one is in progress.
        renderStarted = true;
        try {
            decompress(fileHandle);
        } finally {
            // The handle is closed even when decompress was canceled. renderFinished is set afterwards
            // either way, which unblocks anyone waiting on it.
            fileHandle.OS_close();
            renderFinished = true;
        }
    }

    @Override
    public void decompress(SnbdFileio fData) {
        // Parse
        doc = new DocxDocument(resolution, bitDepth);
        doc.parse(fData);

        // If parsing has been interrupted
        if (Thread.currentThread().isInterrupted()) {
            canceled = true;
            doc = null;
            return;
        }

        try {
            // Post Process
            render = new DocxRender((DocxDocument) doc, locale);
            ((DocxRender) render).renderDocument();
        } catch (InterruptedException ie) {
            canceled = true;
            doc = null;
            render = null;
        }
    }

    /**
     * Draws a raster page to the provided <code>Snowbnd</code> structure.
     *
     * @param s <code>Snowbnd</code> structure to draw to.
     * @param page Which page of the document is to be drawn to the canvas
     * @exception InterruptedException if thread is interrupted
     */
    @Override
    protected void openRaster(Snowbnd s, int page) throws java.lang.InterruptedException {
        s.dis_dib = new Dib();

        int width, height;
        boolean VecDep = false;
        // Throws if page is outside the list of rendered pages.
        DocxPage pgToRender = ((DocxRender) render).pagesRendered.get(page);

        width = (int) pgToRender.getWidth();
        height = (int) pgToRender.getHeight();

        this.prepareRasterCanvas(s, width, height);

        SnowDocBuffer docBuffer = new SnowDocBuffer();
        // The canvas size is taken from the DIB header that prepareRasterCanvas set up, not from
        // the page size directly.
        Graphics2D g = (Graphics2D) docBuffer.createGraphics(doc.bitsPerPixel, s.dis_dib.header.biWidth, s.dis_dib.header.biHeight);
        
        g.setRenderingHints(new RenderingHints(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE));
        
        g.setColor(Color.white);
        //clear background
        g.fillRect(0, 0, s.dis_dib.header.biWidth, s.dis_dib.header.biHeight);
        g.setColor(Color.black);

        //Paint the page. 
        int tot_pg = 1;
        // get total number of pages if required for page number fields
        if (pgToRender.hasNumPagesField) {
            tot_pg = getNumberOfPages();
        }
        Hashtable<String, byte[]> pictureMediaContent = collectPictureMedia(pgToRender);
        pgToRender.draw(new DocxPageRenderInfo((DocxRender) render, g, new SNBD_EXTSTREAM(), VecDep, pictureMediaContent, createPalette(), tot_pg));
        this.outputRasters(s, docBuffer);
    }

    /**
     * Draws a vector page to the provided vector stream buffer.
     *
     * @param page Page to draw
     * @return stream buffer
     * @exception InterruptedException if thread is interrupted.
     */
    @Override
    protected byte[] openVector(int page) throws java.lang.InterruptedException {
        BufferedImage bufferedImage;
        Graphics2D g;
        // A small placeholder image that only exists to supply a Graphics2D; the real output goes
        // to vstream.
        bufferedImage = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        g = bufferedImage.createGraphics();
        SNBD_EXTSTREAM vstream = new SNBD_EXTSTREAM();
        // allocate a 1 MB stream buffer
        vstream.setPtr(new byte[1024 * 1024]);
        vstream.setItpos(0);
        float width, height;
        DocxPage pgToRender = ((DocxRender) render).pagesRendered.get(page);
        boolean VecDep = true;

        // convert the page size from pixels to points
        width = OfficeHelper.pixToPoints((int) pgToRender.getWidth(), doc.resolution);
        height = OfficeHelper.pixToPoints((int) pgToRender.getHeight(), doc.resolution);

        docext.snbd_start_page(vstream, page, width, height, doc.resolution, Enums.Format.office);
        // start with black as the current color
        docext.snbd_add_color(vstream, 0, 0, 0);
        // get total number of pages if required for page number fields
        int tot_pg = 1;
        if (pgToRender.hasNumPagesField) {
            tot_pg = getNumberOfPages();
        }
        Hashtable<String, byte[]> pictureMediaContent = collectPictureMedia(pgToRender);
        pgToRender.draw(new DocxPageRenderInfo((DocxRender) render, g, vstream, VecDep, pictureMediaContent, createPalette(), tot_pg));

        docext.snbd_end_page(vstream);

        return vstream.getPtr();
    }

    /**
     * Collects the media bytes for every picture graphic on the page, keyed by content key.
     * Pictures with no media are left out.
     */
    private Hashtable<String, byte[]> collectPictureMedia(DocxPage pgToRender) {
        ArrayList<Graphics> list = new ArrayList<Graphics>();
        for (Graphics graphic : pgToRender.getAllGraphics()) {
            list.add(graphic);
        }

        Hashtable<String, byte[]> retVal = new Hashtable<String, byte[]>();
        for (Graphics gfx : list) {
            if (gfx instanceof OfficePicture || gfx instanceof PictureFrame) {
                String key = "";
                if (gfx instanceof OfficePicture) {
                    key = ((OfficePicture) gfx).getGraphicContentKey();
                } else if (gfx instanceof PictureFrame) {
                    key = ((PictureFrame) gfx).getGraphicContentKey();
                }
                byte[] pictureData = doc.getMedia(key);
                if (pictureData != null) {
                    retVal.put(key, pictureData);
                }
            }
        }
        return retVal;
    }

    /**
     * Uses the first relationship whose type ends in "/theme" and strips the file name down to its
     * last path segment. If there is none, it falls back to theme1.xml. Returns null if that theme
     * was not loaded.
     */
    private OfficeTheme createPalette() {
        DocxDocument d = (DocxDocument) this.doc;
        String targetFile = null, fallBackTargetFile = "theme1.xml";
        
        for(String k: d.docRels.keySet()) {
            OfficeRelData r = d.docRels.get(k);
            if(r.type.endsWith("/theme")) {
                targetFile = r.target.substring(r.target.lastIndexOf('/')+1);
                break;
            }
        }
        if(targetFile == null) {
            targetFile = fallBackTargetFile;
        }
        if(d.themes.containsKey(targetFile)) {
            return d.themes.get(targetFile);
        }
        return null;
    }

    /**
     * Returns the text of the from the document.
     * @return Text of document.
     */
    @Override
    public byte[] getText() {
        // Text extraction is not provided for this format; the result is always an empty array.
        return new byte[0];
    }

    /**
     * Returns the number of pages in the document.
     * @return Number of pages.
     */
    @Override
    public int getNumberOfPages() throws java.lang.InterruptedException {
        int pages = 0;

        // Parses and renders on the calling thread if that has not happened yet.
        if (!renderStarted) {
            run();
        }

        if (canceled) {
            throw new java.lang.InterruptedException();
        }

        // Polls every 100 ms until the render is finished. An interrupt is re-flagged on the
        // thread and then passed on to the caller.
        while (Thread.currentThread().isAlive() && !renderFinished) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                throw ex;
            } catch (Exception exp) {
                // do nothing
            }
        }

        if (canceled) {
            throw new java.lang.InterruptedException();
        }

        pages = ((DocxRender) render).pagesRendered.size();

        return pages;
    }

    /**
     * Returns the height of the first page, or 0 if it is not found.
     *
     * @return the height of the page
     */
    @Override
    public double pageHeight() throws InterruptedException {
        try {
            checkPage(0);
            return ((DocxRender) render).pagesRendered.get(0).renderPageHeight;
        } catch (PageNotFoundException e) {
            return 0;
        }
    }

    /**
     * Returns the height of the requested page.
     *
     * @param pageno Page number (starting from 0) to get the height of.
     * @return Returns the height of the page
     * @throws PageNotFoundException if page not found.
     * @exception InterruptedException if interrupted
     */
    @Override
    public double pageHeight(int pageno) throws PageNotFoundException, InterruptedException {
        checkPage(pageno);
        return ((DocxRender) render).pagesRendered.get(pageno).renderPageHeight;
    }

    /**
     * Returns the width of the first page, or 0 if it is not found.
     *
     * @return returns the width of the page
     * @exception InterruptedException if interrupted
     */
    @Override
    public double pageWidth() throws InterruptedException {
        try {
            checkPage(0);
            return ((DocxRender) render).pagesRendered.get(0).renderPageWidth;
        } catch (PageNotFoundException e) {
            return 0;
        }
    }

    /**
     * Returns the width of the requested page.
     *
     * @param pageno Page number (starting with 0) to get the width of.
     * @return returns the width of the page
     * @throws PageNotFoundException if page isn't found.
     * @exception InterruptedException if interrupted
     */
    @Override
    public double pageWidth(int pageno) throws PageNotFoundException, InterruptedException {
        checkPage(pageno);
        return ((DocxRender) render).pagesRendered.get(pageno).renderPageWidth;
    }

    @Override
    protected void checkPage(int pageno) throws PageNotFoundException, InterruptedException {
        super.lambdaCheckPage(pageno, () -> ((DocxRender) render).pagesRendered.get(pageno));
    }

}
