package com.quanelix.office;

import Snow.Dib;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.licensing.v4.common.Enums;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.xlsx.parse.XlsxDocument;
import com.quanelix.office.officex.xlsx.render.XlsxPage;
import com.quanelix.office.officex.xlsx.render.XlsxPageRenderInfo;
import com.quanelix.office.officex.xlsx.render.XlsxRender;
import com.quanelix.rastermaster.SnowDocBuffer;
import com.quanelix.rastermaster.docext;
import com.quanelix.rastermaster.exceptions.PageNotFoundException;
import com.quanelix.rastermaster.exceptions.SnowException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * Rasterizes and vectorizes Excel 2007+ files (consisting of .XLSX files and
 * OpenXML document packages). In contrast to binary .XLS files, .XLSX files
 * contain a collection of compressed XML that describes spreadsheets, worksheets, and
 * all of the constituent elements of a worksheet. This includes cell editor
 * content, shapes, drawings, and images.
 */
public class xlsx extends OfficeDoc {

	/**
	 * Maximum number of pages to render.
	 */
	public int maxPageRender = 0;
	
	/**
	 * Whether print areas should be used in rendering.
	 */
	public boolean usePrintArea = true;
	
	/**
	 * The sheets on which print areas should be used.
	 */
	public String rawPrintAreaSheets = "";
	
	/**
	 * Maximum number of columns to render per page.
	 */
	public int maxColumnsToRenderPerPage = 128;
	
	/**
	 * Constructor.
	 */
	public xlsx() {
		super();
	}

	/**
	 * Overridden run method
	 */
    public  void run(){
    	renderStarted = true;
    	try {
    		decompress(fileHandle);
    	} finally {
    		fileHandle.OS_close();
    		renderFinished = true;
    	}
    }

	/**
	 * Instantiates the XLSX document and object state and then calls the XLSX renderer
	 * @param pFile   the file handle to the XLSX file.
	 */
	public void decompress(SnbdFileio pFile) {
		doc = new XlsxDocument(this.resolution, bitDepth);
    	doc.parse(pFile);
    	
    	if(Thread.currentThread().isInterrupted()){
    		canceled = true;
    		doc = null;
    		return;
    	}
		try{
			// The width, height and locale come from the base class and must be set before run is
			// called, because the renderer reads them at construction.
			render = new XlsxRender(width, height, (XlsxDocument) doc, locale);
			((XlsxRender) render).acceptConfigs(usePrintArea, rawPrintAreaSheets, maxColumnsToRenderPerPage);
			render.renderDocument(); 
		}catch (InterruptedException e){
			canceled = true;
    		doc = null;
    		render = null;
		}
	}
	

	/**
     * Overridden openRaster method
     * @param pImg   receives the SnowBnd raster object
     * @param pPageNum the page number
     */
    protected void openRaster(Snowbnd pImg, int pPageNum) throws SnowException, InterruptedException {
        pImg.dis_dib = new Dib();
        // Pages come from the rendered list, so each page can have its own size, unlike pptx
        // slides.
        XlsxPage page = ((XlsxRender) render).pagesRendered.get(pPageNum);
        
        prepareRasterCanvas(pImg,(int)page.getWidth(),(int)page.getHeight());
        
		SnowDocBuffer documentBuffer = new SnowDocBuffer();
		Graphics2D g2 = documentBuffer.createImage(bitDepth, pImg.dis_dib.header.biWidth, pImg.dis_dib.header.biHeight).createGraphics();
		g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE));
        g2.setColor(Color.white);
		g2.fillRect(0, 0, pImg.dis_dib.header.biWidth, pImg.dis_dib.header.biHeight);
        g2.setColor(Color.black);

		Hashtable<String, byte[]> mediaOnPage = ((XlsxRender)render).getMediaOnPage(page);

		// Raster drawing passes the canvas pixel width; vector drawing instead passes the page
		// width.
		page.draw(new XlsxPageRenderInfo((XlsxRender)render, g2, new SNBD_EXTSTREAM(), false, mediaOnPage, pImg.dis_dib.header.biWidth, page.sheetIndexRef, documentID));
		outputRasters(pImg, documentBuffer);
    }

    /**
     * Overridden openVector method.
     * @param pPageNum the page number
     */
    protected byte[] openVector(int pPageNum) throws SnowException, InterruptedException{
	SNBD_EXTSTREAM osn = new SNBD_EXTSTREAM();
	// Fixed 1 MiB output buffer, the same size as in pptx; the whole array is returned.
	osn.setPtr(new byte[1048576]);
	osn.setItpos(0);
		
	XlsxPage page = ((XlsxRender) render).pagesRendered.get(pPageNum);
	// Page size here is converted with the document's resolution rather than the field used in
	// pptx.
	docext.snbd_start_page(osn, pPageNum, OfficeHelper.pixToPoints((int)page.getWidth(), doc.resolution), OfficeHelper.pixToPoints((int)page.getHeight(), doc.resolution), doc.resolution, Enums.Format.office);
	docext.snbd_add_color(osn, 0, 0, 0);
            
        Graphics2D graphics;
        // The 100 by 100 off-screen image only supplies a Graphics2D; nothing is drawn onto it.
        BufferedImage dummy = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
	    graphics = dummy.createGraphics();
	    
	    Hashtable<String, byte[]> mediaOnPage = ((XlsxRender)render).getMediaOnPage(page);
	    page.draw(new XlsxPageRenderInfo((XlsxRender)render, graphics, osn, true, mediaOnPage, page.getWidth(), page.sheetIndexRef, documentID));
		
	    docext.snbd_end_page(osn);
	    
	    return osn.getPtr();
    } 

    /**
	 * The getText method returns an empty array for compressed text.
	 *
	 * @return compressed text
	 */
	public byte[] getText() {
		// Returns an empty array rather than null, so callers see no text instead of an absent
		// result.
		return new byte [0];
	}
	@Override
    public boolean numberOfPagesReduced() throws InterruptedException {
    	return false;
    }
	/**
	 * Returns the number of rendered pages.
	 * @return int number of rendered pages
	 * @throws InterruptedException throw in case interrupted
	 */

	public int getNumberOfPages() throws InterruptedException {
		if(!renderStarted){
			run();
		}
		
		if(canceled){
			throw new InterruptedException();
		}

		// Ends only when renderFinished is true or a sleep is interrupted, because the calling
		// thread is always alive.
		while(Thread.currentThread().isAlive() && !renderFinished){
			try{
				Thread.sleep(100); // 100ms
			}catch (InterruptedException e){
				Thread.currentThread().interrupt(); // set this thread's interrupted flag
				throw e;
			}
			catch (final Exception e){}

		}
		if(canceled){
			throw new InterruptedException();
		}
		// Counts pages from the paginated render output, not from the number of sheets.
		pageCount = ((XlsxRender) render).pagesRendered.size();
		return pageCount;
	}

	/**
	 * Overridden pageHeight method
	 */
	public double pageHeight() throws InterruptedException {
		try {
			checkPage(0);
			return ((XlsxRender) render).pagesRendered.get(0).getHeight();
		} catch (PageNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Overridden pageHeight method.
	 * @param  pPageNum the page number
	 * @return          height
	 */
	public double pageHeight(int pPageNum) throws PageNotFoundException, InterruptedException {
		checkPage(pPageNum);
		return ((XlsxRender) render).pagesRendered.get(pPageNum).getHeight();
	}

	/**
	 * Overridden pageWidth method.
	 */
	public double pageWidth() throws InterruptedException {
		try {
			checkPage(0);
			return ((XlsxRender) render).pagesRendered.get(0).getWidth();
		} catch (PageNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Overridden pageWidth method.
	 * @param  pPageNum the page number
	 * @return          width
	 */
	public double pageWidth(int pPageNum) throws PageNotFoundException, InterruptedException{
		checkPage(pPageNum);
		return ((XlsxRender) render).pagesRendered.get(pPageNum).getWidth();
	}

	/**
	 * Overridden checkPage() method
	 * @param  page the page number
	 */
	public void checkPage(int page) throws PageNotFoundException, InterruptedException{
		// A page index that is out of range makes the list lookup throw, and the base check
		// reports the page as missing.
		super.lambdaCheckPage(page, ()-> {
			return ((XlsxRender) render).pagesRendered.get(page);
		});
	}
}
