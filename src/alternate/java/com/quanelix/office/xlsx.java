/*
 * Adapts spreadsheet documents to the page-based output of OfficeFormat. decompress parses the
 * input into an XlsxDocument and builds an XlsxRender. Every other page method casts render to
 * XlsxRender and reads its renderedPages list, so decompress must run first. A page can be drawn
 * into a raster image through Graphics2D or into a vector stream through docext calls. Both paths
 * use the same page draw call and differ only in the render info they pass. Picture bytes for
 * drawing come from the document's media table, gathered per page.
 */
package com.quanelix.office;

import Snow.Dib;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.office.officex.drawing.render.Graphics;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.layout.OfficePicture;
import com.quanelix.office.officex.xlsx.parse.XlsxDocument;
import com.quanelix.office.officex.xlsx.render.XlsxPage;
import com.quanelix.office.officex.xlsx.render.XlsxPageRenderInfo;
import com.quanelix.office.officex.xlsx.render.XlsxRender;
import com.quanelix.rastermaster.SnowDocBuffer;
import com.quanelix.rastermaster.docext;
import com.quanelix.rastermaster.exceptions.PageNotFoundException;
import com.quanelix.rastermaster.exceptions.SnowException;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

public class xlsx extends OfficeFormat
{

    public xlsx() {}

    /**
     * Parses the document and renders its pages.
     * 
     * @param snb
     */
    @Override
    public void decompress(SnbdFileio snb)
    {
        this.doc = new XlsxDocument(this.resolution, this.bitDepth);
        this.doc.parse(snb);
        // Parsing has to come before this, because the renderer is built from the parsed document
        // along with this format's width and height.
        this.render = new XlsxRender(this.width, this.height, (XlsxDocument) this.doc);
        this.render.renderDocument();
    }

    /**
     * Renders the raster image for a page of the document.
     * 
     * @param snbnd
     * @param pageno
     * @throws SnowException
     */
    @Override
    protected void openRaster(Snowbnd snbnd, int pageno) throws SnowException
    {
        snbnd.dis_dib = new Dib();
        XlsxPage rend_page = ((XlsxRender) this.render).renderedPages.get(pageno);
        // The canvas is sized from the page's pixel size, truncated by the int cast, so a width of
        // 612.7 becomes 612.
        this.prepareRasterCanvas(snbnd, (int) rend_page.getWidth(), (int) rend_page.getHeight());
        SnowDocBuffer snb = new SnowDocBuffer();
        // The image is sized from the dib header rather than directly from the page, so its size
        // matches the canvas.
        Graphics2D g2d = snb.createImage(this.bitDepth, snbnd.dis_dib.header.biWidth, snbnd.dis_dib.header.biHeight).createGraphics();
        g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE));
        g2d.setColor(java.awt.Color.white);
        // A white fill gives the page its background before drawing; black then becomes the
        // default drawing color.
        g2d.fillRect(0, 0, snbnd.dis_dib.header.biWidth, snbnd.dis_dib.header.biHeight);
        g2d.setColor(java.awt.Color.black);
        // This call passes false and a fresh, empty extension stream, where openVector passes true
        // and its filled stream.
        XlsxPageRenderInfo pageRenderInfo = new XlsxPageRenderInfo(pageno, this.render, g2d, new SNBD_EXTSTREAM(), false, collectPictureMedia(rend_page), snbnd.dis_dib.header.biWidth);
        rend_page.draw(pageRenderInfo);
        outputRasters(snbnd, snb);
    }

    /**
     * Renders a page of the document into a vector stream.
     * 
     * @param snbnd
     * @param pageno
     * @return the vector stream data
     * @throws SnowException
     */
    @Override
    protected byte[] openVector(Snowbnd snbnd, int pageno) throws SnowException
    {
        SNBD_EXTSTREAM extStream = new SNBD_EXTSTREAM();
        // The vector data goes into a 1048576-byte (1 MiB) buffer, written from position 0.
        extStream.setPtr(new byte[1048576]);
        extStream.setItpos(0);
        XlsxPage rend_page = ((XlsxRender) this.render).renderedPages.get(pageno);
        // The page size is converted from pixels to points at the document's resolution before the
        // page is opened in the stream.
        docext.snbd_start_page(extStream, pageno, OfficeHelper.pixToPoints((int) rend_page.getWidth(), this.doc.resolution),
                OfficeHelper.pixToPoints((int) rend_page.getHeight(), this.doc.resolution), this.doc.resolution);
        docext.snbd_add_color(extStream, 0, 0, 0);
        // The 100x100 image (type 1) only supplies a Graphics2D for the render info; the page
        // content is written to extStream.
        Graphics2D cg2d = new BufferedImage(100, 100, 1).createGraphics();
        XlsxPageRenderInfo pageRenderInfo = new XlsxPageRenderInfo(pageno, this.render, cg2d, extStream, true, collectPictureMedia(rend_page), rend_page.getWidth());
        rend_page.draw(pageRenderInfo);
        docext.snbd_end_page(extStream);
        // The whole backing buffer is returned.
        return extStream.getPtr();
    }

    /**
     * Builds a key-to-bytes table for the pictures on one page only. Graphics that are not
     * OfficePicture are skipped, and so is any key for which getMedia returns null. A repeated key
     * just puts the same bytes again.
     */
    private Hashtable<String, byte[]> collectPictureMedia(XlsxPage page)
    {
        Hashtable<String, byte[]> pictureMedia = new Hashtable<String, byte[]>();
        for (Graphics graphics : page.getAllGraphics())
        {
            if (graphics instanceof OfficePicture)
            {
                String key = ((OfficePicture) graphics).getGraphicContentKey();
                byte[] content = doc.getMedia(key);
                if (content != null)
                    pictureMedia.put(key, content);
            }
        }
        return pictureMedia;
    }

    /**
     * 
     * @return
     */
    @Override
    public int getNumberOfPages()
    {
        // The count is read again from the renderer on each call and cached in pageCount.
        this.pageCount = ((XlsxRender) this.render).getNumberOfPages();
        return this.pageCount;
    }

    @Override
    public byte[] getText()
    {
        return new byte[0];
    }

    /**
     * XLSX has multiple pages to this will return the height of page 1
     * 
     * @return
     */
    @Override
    public double pageHeight()
    {
        try
        {
            // If there are no pages, checkPage throws; the catch below turns that into a height of
            // 0.
            this.checkPage(0);
            return (double) ((XlsxRender) this.render).renderedPages.get(0).getHeight();
        }
        catch (PageNotFoundException e)
        {
            return 0;
        }
    }

    /**
     * 
     * @param pageno
     * @return
     * @throws PageNotFoundException
     */
    @Override
    public double pageHeight(int pageno) throws PageNotFoundException
    {
        // Out-of-range pages throw here, before the list is indexed.
        this.checkPage(pageno);
        return (double) ((XlsxRender) this.render).renderedPages.get(pageno).getHeight();
    }

    /**
     * XLSX has multiple pages to this will return the width of page 1
     * 
     * @return
     */
    @Override
    public double pageWidth()
    {
        try
        {
            // As in pageHeight(), an empty document gives a width of 0.
            this.checkPage(0);
            return (double) ((XlsxRender) this.render).renderedPages.get(0).getWidth();
        }
        catch (PageNotFoundException e)
        {
            return 0;
        }
    }

    /**
     * XLSX has multiple pages to this will return the width of page
     * 
     * @return
     */
    @Override
    public double pageWidth(int page_num) throws PageNotFoundException
    {
        this.checkPage(page_num);
        return (double) ((XlsxRender) this.render).renderedPages.get(page_num).getWidth();
    }

    /**
     * 
     * @param pageno
     * @throws PageNotFoundException
     */
    @Override
    public void checkPage(int pageno) throws PageNotFoundException
    {
        this.pageCount = this.getNumberOfPages();
        // Valid indexes run from 0 to pageCount - 1; with 3 pages, 0, 1 and 2 pass, and -1 or 3
        // throw.
        if (pageno < 0 || pageno >= this.pageCount)
        {
            throw new PageNotFoundException(pageno, this.pageCount);
        }
    }
}
