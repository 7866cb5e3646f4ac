package com.quanelix.office;

import Snow.Dib;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.licensing.v4.common.Enums;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.office.officex.helper.Point;
import com.quanelix.office.officex.pptx.parse.PptxDocument;
import com.quanelix.office.officex.pptx.parse.slides.PptxSlide;
import com.quanelix.office.officex.pptx.render.PptxPageRenderInfo;
import com.quanelix.office.officex.pptx.render.PptxRender;
import com.quanelix.office.officex.pptx.render.PptxSlideRender;
import com.quanelix.rastermaster.SnowDocBuffer;
import com.quanelix.rastermaster.docext;
import com.quanelix.rastermaster.exceptions.PageNotFoundException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * Rasterizes and vectorizes PowerPoint 2007+ files (consisting of .PPTX files
 * and OpenXML document packages). In contrast to binary .PPT files, .PPTX files
 * contain a collection of compressed XML that describes slides, shapes, text,
 * images, and rich media content.
 */
public class pptx extends OfficeDoc {
	/**
	 * Constructor.
	 */
	public pptx() {
		super();
	}

	/**
	 * Overridden run method
	 */
	public void run() {
		// Set before decoding so that getNumberOfPages does not start a second run on the same
		// handle.
		renderStarted = true;

		// Runs on the calling thread, so the handle is closed only after parsing and layout are
		// complete, cancelled or failed.
		try {
			decompress(fileHandle);
		} finally {
			fileHandle.OS_close();

			// Set even on cancellation or failure, which ends the wait loop in getNumberOfPages.
			renderFinished = true;
		}
	}

	/**
	 * Instantiates the PPTX document and object state and then calls the PPTX
	 * renderer
	 *
	 * @param pFile
	 *            the file handle to the PPTX file.
	 */
	public void decompress(SnbdFileio pFile) {
		doc = new PptxDocument(this.resolution, this.bitDepth);
		doc.parse(pFile);
		
		// An interrupt during parsing cancels the whole document; doc is cleared so that no partly
		// parsed state is kept.
		if(Thread.currentThread().isInterrupted()){
			canceled = true;
			doc = null;
			return;
		}
		
		try{
			// Builds every slide's page info up front; page opens later read it through getSlide.
			render = new PptxRender( (PptxDocument) doc); // render and store
															// the page infos
			render.renderDocument();
		}catch (InterruptedException e){
			canceled = true;
			doc = null;
			render = null;
		}

	}

	/**
	 * Overridden openRaster method.
	 *
	 * @param pImg
	 *            receives the SnowBnd raster object
	 * @param pPageNum
	 *            the page number
	 */
	protected void openRaster(Snowbnd pImg, int pPageNum) throws InterruptedException
	{
		pImg.dis_dib = new Dib();

		// Assumes decompress finished without cancellation; render is null after an interrupt, and
		// this cast and call would then throw.
		PptxSlide slide = ((PptxRender) render).getSlide(pPageNum);
		
		// The canvas is always sized from the single document slide size, so every slide renders
		// at the same dimensions.
		prepareRasterCanvas(pImg, (int)((PptxDocument) doc).slideSize.getX(), (int)((PptxDocument) doc).slideSize.getY());
		
		SnowDocBuffer documentBuffer = new SnowDocBuffer();
		Graphics2D g2 = (Graphics2D) documentBuffer.createGraphics(bitDepth,
				pImg.dis_dib.header.biWidth, pImg.dis_dib.header.biHeight);
		g2.setRenderingHints(
				new RenderingHints(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE));
		// Paints the whole canvas white first so transparent slide areas come out white rather
		// than left unset.
		g2.setColor(Color.white);
		g2.fillRect(0, 0, pImg.dis_dib.header.biWidth, pImg.dis_dib.header.biHeight);
		g2.setColor(Color.black);
		
		PptxSlideRender slideRenderer = new PptxSlideRender(slide);
		
		Hashtable<String, byte[]> media = buildMediaTable(slide);
		// Passing false selects raster drawing; the stream passed in is a fresh one that is not
		// read afterwards.
		slideRenderer.draw(new PptxPageRenderInfo(pPageNum, render, g2, new SNBD_EXTSTREAM(), false, media, (PptxDocument)doc, slide));
		
		outputRasters(pImg, documentBuffer);

	}

	/**
	 * Overridden openVector method.
	 *
	 * @param pPageNum
	 *            the page number
	 */
	protected byte[] openVector(int pPageNum) throws InterruptedException {
		Graphics2D graphics;
		
		// Vector output still needs a Graphics2D, for example for text measurement, so a small
		// off-screen image supplies one.
		BufferedImage dummy = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
	    graphics = dummy.createGraphics();
	    

		SNBD_EXTSTREAM osn = new SNBD_EXTSTREAM();
		// Fixed 1 MiB output buffer; the whole array is returned, not just the bytes written up to
		// the stream position.
		osn.setPtr(new byte[1048576]);
		osn.setItpos(0);

		PptxSlide slide = ((PptxRender) render).getSlide(pPageNum);
		Point slideSize = ((PptxDocument) doc).slideSize;
		
		// Page size is given in points, converted from slide pixels at the current resolution.
		docext.snbd_start_page(osn, pPageNum, OfficeHelper.pixToPoints((int)slideSize.getX(), resolution), OfficeHelper.pixToPoints((int)slideSize.getY(), resolution), resolution, Enums.Format.office);
		docext.snbd_add_color(osn, 0, 0, 0);
		
		PptxSlideRender slideRenderer = new PptxSlideRender(slide);
		
		Hashtable<String, byte[]> media = buildMediaTable(slide);
		slideRenderer.draw(new PptxPageRenderInfo(pPageNum, render, graphics, osn, true, media, (PptxDocument)doc, slide));
		
		docext.snbd_end_page(osn);
		
		return osn.getPtr();
	}

	/**
	 * Fetches media using the slide's image keys and returns the media
	 * keyed by file name.
	 *
	 * @param pSlide the slide
	 * @return media data
	 */
	private Hashtable<String, byte[]> buildMediaTable(PptxSlide pSlide) {
		// Media is looked up by the file name after the last slash, so two keys with the same file
		// name in different folders share one entry.
		Hashtable<String, byte[]> media = new Hashtable<String, byte[]>();
		for (String key : pSlide.imageKeys) {
			key = key.substring(key.lastIndexOf('/') + 1);
			byte[] data = doc.getMedia(key);
			// Missing media is left out rather than stored as null, because Hashtable rejects null
			// values.
			if (data != null) {
				media.put(key, data);
			}
		}
		
		return media;
	}

	/**
	 * The getText method returns null for compressed text.
	 *
	 * @return compressed text
	 */
	public byte[] getText() {
		return null;
	}

	/**
	 * Returns the number of rendered pages.
	 * @return number of rendered pages
	 * @throws InterruptedException throw in case interrupted
	 */

	public int getNumberOfPages() throws InterruptedException {
		// The first call decodes synchronously on the caller's thread.
		if (!renderStarted) {
			run();
		}

		if (canceled) {
			throw new InterruptedException();
		}

		// The calling thread is always alive, so this loop ends only when renderFinished is true
		// or a sleep is interrupted.
		while (Thread.currentThread().isAlive() && !renderFinished) {
			try {
				Thread.sleep(100); // 100ms
			} catch (InterruptedException e) {
				// Restores the interrupt flag before rethrowing, since catching
				// InterruptedException clears it.
				Thread.currentThread().interrupt(); // set this thread's
													// interrupted flag
				throw e;
			} catch (final Exception e) {
			}

		}
		if (canceled) {
			throw new InterruptedException();
		}
		// Counts slides from the parsed document, not from render output.
		pageCount = ((PptxDocument) doc).slideCount();
		return pageCount;
	}

	/**
	 * Get the height of the first page.
	 */
	public double pageHeight() throws InterruptedException {
		// Returns 0 instead of throwing when the document has no first page.
		try {
			checkPage(0);
			return ((PptxDocument) doc).slideSize.getY();
		} catch (PageNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Return the page height.
	 *
	 * @param pPageNum
	 *            the page number
	 * @return height
	 */
	public double pageHeight(int pPageNum) throws PageNotFoundException, InterruptedException {
		checkPage(pPageNum);
		return ((PptxDocument) doc).slideSize.getY();
	}

	/**
	 * Get the width of the first page.
	 */
	public double pageWidth() throws InterruptedException {
		try {
			checkPage(0);
			return ((PptxDocument) doc).slideSize.getX();
		} catch (PageNotFoundException e) {
			return 0;
		}
	}

	/**
	 * Return the page width.
	 *
	 * @param pPageNum
	 *            the page number
	 * @return width
	 */
	public double pageWidth(int pPageNum) throws PageNotFoundException, InterruptedException {
		checkPage(pPageNum);
		return ((PptxDocument) doc).slideSize.getX();
	}

	/**
	 * Overridden checkPage() method
	 *
	 * @param page
	 *            the page number
	 */
	public void checkPage(int page) throws PageNotFoundException, InterruptedException {
		// The supplier looks up the slide ID for the page; an index out of range makes the base
		// check report the page as missing.
		super.lambdaCheckPage(page, ()-> {
			return ((PptxDocument) doc).slideIds.get(page);
		});
	}

}
