package com.quanelix.office;

import Snow.Dib;
import Snow.SNBD_EXTSTREAM;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.office.officex.docx.parse.DocxDocument;
import com.quanelix.office.officex.docx.parse.DocxTheme;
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
 * DOCX (Office Open XML) document parser and renderer.
 * Pages can be rendered as rasters or as vector streams.
 */
public class docx extends OfficeXDocument
{

	/**
	 * Parses the DOCX file and renders its pages.
	 *
	 * @param xfile the file to read
	 */
	@Override
	public void decompress(SnbdFileio xfile) {
		// The document has to be parsed before the renderer is built, because DocxRender lays out
		// pages from the parsed DocxDocument.
		doc = new DocxDocument(resolution, bitDepth);
		doc.parse(xfile);

		render = new DocxRender((DocxDocument) doc);
		render.renderDocument();
	}

	/**
	 * openRaster
	 *
	 * @param sb the main QuaneLix structure
	 * @param pageNum the page to be opened
	 */
	@Override
	protected void openRaster(Snowbnd sb, int pageNum) {
		// Each open starts from a fresh Dib, so nothing from an earlier page stays attached to sb.
		sb.dis_dib = new Dib();

		boolean isVector = false;
		DocxPage page = ((DocxRender) render).pagesRendered.get(pageNum);

		// Page sizes are doubles and are truncated to whole pixels here, so a width of 816.9 gives
		// 816.
		prepareRasterCanvas(sb, (int) page.getWidth(), (int) page.getHeight());

		SnowDocBuffer buffer = new SnowDocBuffer();
		// The buffer is sized from the Dib header, which prepareRasterCanvas has just filled in.
		Graphics2D g2 = (Graphics2D) buffer.createGraphics(doc.bitsPerPixel, sb.dis_dib.header.biWidth, sb.dis_dib.header.biHeight);
		g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE));

		// start with white background
		g2.setColor(Color.white);
		// Fill the whole canvas white first, so any area the page does not paint comes out white,
		// then switch to black as the default drawing colour.
		g2.fillRect(0, 0, sb.dis_dib.header.biWidth, sb.dis_dib.header.biHeight);
		g2.setColor(Color.black);

		// puts the image map in the info
		Hashtable<String, byte[]> imageMap = collectImages(page);
		// The stream passed here is empty, and isVector is false, so page.draw paints into g2.
		DocxPageRenderInfo info = new DocxPageRenderInfo(pageNum, (DocxRender) render, g2, new SNBD_EXTSTREAM(), isVector, imageMap, findThemeData());
		// draw the page
		page.draw(info);
		// Hands the painted buffer to sb; this runs only after page.draw has finished.
		outputRasters(sb, buffer);
	}

	/**
	 * Renders a page into a vector stream instead of a DIB.
	 * @param sb			  Snowbnd, the main QuaneLix struct
	 * @param pageNum		 INTeger, the page to be rendered
	 * @return a byte array
	 */
	@Override
	protected byte[] openVector(Snowbnd sb, int pageNum) {
		sb.dis_dib = new Dib();

		// Create a Graphics
		Graphics2D g = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).createGraphics();
		boolean isVector = true;
		SNBD_EXTSTREAM vectStream = new SNBD_EXTSTREAM();
		// The stream starts out with a 1 MiB array, and writing begins at position 0.
		byte[] ptr = new byte[1024 * 1024];
		vectStream.setPtr(ptr);
		vectStream.setItpos(0);
		DocxPage page = ((DocxRender) render).pagesRendered.get(pageNum);
		// sets up the output stream
		docext.snbd_start_page(vectStream, pageNum, OfficeHelper.pixToPoints((int) page.getWidth(), doc.resolution), OfficeHelper.pixToPoints((int) page.getHeight(), doc.resolution), doc.resolution);
		// set up black
		docext.snbd_add_color(vectStream, 0, 0, 0);
		// do images
		Hashtable<String, byte[]> imageMap = collectImages(page);
		DocxPageRenderInfo info = new DocxPageRenderInfo(pageNum, (DocxRender) render, g, vectStream, isVector, imageMap, findThemeData());
		// draw the page
		page.draw(info);
		// do tail
		docext.snbd_end_page(vectStream);
		// Returns the stream's current array, which may be longer than the data actually written.
		return vectStream.getPtr();
	}

	/**
	 * Collects the media bytes of the page's pictures, keyed by content key, for the RenderInfo struct
	 * @param page			 The page with the pictures.
	 * @return a map
	 */
	private Hashtable<String, byte[]> collectImages(DocxPage page) {
		// do images
		ArrayList<Graphics> graphics = new ArrayList<Graphics>(page.allGraphics);
		for (Graphics gr : page.getAllGraphics()) {
			if (!graphics.contains(gr)) graphics.add(gr);
		}

		// initialise map
		Hashtable<String, byte[]> picmap = new Hashtable<String, byte[]>();
		// add the media byte arrays from the Doc
		for (Graphics gr : graphics) {
			String path = "";
			if (gr instanceof OfficePicture) {
				path = ((OfficePicture) gr).getGraphicContentKey();
			} else if (gr instanceof PictureFrame) {
				path = ((PictureFrame) gr).getGraphicContentKey();
			} else {
				// Graphics that are not pictures carry no media and are skipped.
				continue;
			}
			byte[] media = doc.getMedia(path);
			// Keys that have no media are left out, so callers must handle a missing entry.
			if (media != null) picmap.put(path, media);
		}
		return picmap;
	}

	/**
	 * Finds the theme file named by the first document relation whose type ends in "/theme",
	 * keeping only the part after the last '/'.
	 */
	private DocxTheme findThemeData() {
		DocxDocument docx = (DocxDocument) this.doc;
		// Used as the theme file name when no theme relation exists.
		String themeFile = "theme1.xml";
		for (Integer i : docx.docRels.keySet()) {
			OfficeRelData rel = docx.docRels.get(i);
			if (rel.type.endsWith("/theme")) {
				themeFile = rel.target.substring(
					rel.target.lastIndexOf('/') + 1);
				break;
			}
		}
		// Returns null when the named theme was never loaded.
		return docx.themes.containsKey(themeFile) ? docx.themes.get(themeFile) : null;
	}

	/**
	 * Text extraction is not supported for this document type.
	 *
	 * @return an empty byte array
	 */
	@Override
	public byte[] getText() {
		return new byte[0];
	}

	@Override
	public int getNumberOfPages() {
		// Also refreshes the cached pageCount as a side effect.
		return pageCount = render.getNumberOfPages();
	}

	@Override
	public double pageHeight() {
		// The no-argument size methods report page 0 and return 0.0 when the document has no
		// pages, instead of throwing.
		try {
			checkPage(0);
			return ((DocxRender) render).pagesRendered.get(0).renderPageHeight;
		} catch (PageNotFoundException pnfe) {
			// nothing
		}
		return 0.0;
	}

	@Override
	public double pageHeight(int pageNum) throws PageNotFoundException {
		checkPage(pageNum);
		return ((DocxRender) render).pagesRendered.get(pageNum).renderPageHeight;
	}

	@Override
	public double pageWidth() {
		try {
			checkPage(0);
			return ((DocxRender) render).pagesRendered.get(0).renderPageWidth;
		} catch (PageNotFoundException pnfe) {
			// nothing
		}
		return 0.0;
	}

	@Override
	public double pageWidth(int pageNum) throws PageNotFoundException {
		checkPage(pageNum);
		return ((DocxRender) render).pagesRendered.get(pageNum).renderPageWidth;
	}

	@Override
	protected void checkPage(int pageNum) throws PageNotFoundException {
		// Recounts the pages on every call rather than trusting the cached value.
		pageCount = getNumberOfPages();
		if (pageNum < 0 || pageNum >= pageCount)
			throw new PageNotFoundException(pageNum, pageCount);
	}

}
