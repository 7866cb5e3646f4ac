package com.quanelix.office.officex.drawing.render.shapes;

import Snow.Snowbnd;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.rastermaster.docext;
import com.quanelix.rastermaster.wmf;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * An embedded picture shape
 *
 */
public class PictureFrame extends Shape {
	private String graphicContentKey;

	/**
	 * Creates a PictureFrame shape
	 * @param sp A ShapeProperties object
	 */
	public PictureFrame (ShapeProperties sp) {
		super (sp);
		setLayout();
	}

	/** 
	 * Draws the PictureFrame into the rendering context.
	 * @param pri The rendering context
	 */
	public void draw (OfficePageRenderInfo pri) throws InterruptedException {
		byte[] rawPicture = null;
		if (graphicContentKey != null) {
			rawPicture = pri.getMedia (getGraphicContentKey());
			if (null != rawPicture) {
				// draw it
				if (pri.isWritingVector()) {

					if (graphicContentKey.endsWith ("mf")) {
						// Metafile keys ending in "mf" get the metafile background colour as a
						// fill before the image is added.
						docext.snbd_add_fillcolor (pri.getExtractStream(), wmf.backgroundColor.hashCode());
					}

					docext.snbd_add_image (pri.getExtractStream(), rawPicture, rawPicture.length, (int) getWidth(),
							(int) getHeight(), pri.getBitDepth(), docext.SNBDDOC_IMAGE, 0);

					docext.snbd_draw_bitmap (pri.getExtractStream(),
							OfficeHelper.pixFToPoints (getPosition().getX(), pri.getResolution()),
							OfficeHelper.pixFToPoints (getPosition().getY(), pri.getResolution()),
							OfficeHelper.pixFToPoints (getWidth(), pri.getResolution()),
							OfficeHelper.pixFToPoints (getHeight(), pri.getResolution()));

				}
				else {
					Snowbnd snbd = new Snowbnd();
					int x = 0, y = 0;

					// The x and y clamped here are not used in the later display call, which takes
					// the raw position.
					if (graphicContentKey.endsWith ("mf")) {
						x = Math.max (0, (int) getPosition().getX());
						y = Math.max (0, (int) getPosition().getY());
					}

					snbd.IMG_decompress_bitmap (new DataInputStream (new ByteArrayInputStream (rawPicture)), 0);

					// Below 24-bit output the bitmap is dithered to monochrome before display.
					if (24 > pri.getBitDepth()) {
						snbd.IMG_diffusion_mono();
					}

					snbd.IMG_display_bitmap (pri.getGraphics(), (int) getPosition().getX(), (int) getPosition().getY(),
							(int) getWidth(), (int) getHeight());

				}
			}
		}
		// The base draw runs even when there is no key or no media found, so a missing picture
		// still renders the base part.
		super.draw (pri);
	}

	/**
	 * Causes PictureFrames to layout behind text
	 */
	public void setLayout() {
		if (sp.zIndex != null) {
			// a negative value puts the picture behind text
			if (sp.zIndex < 0) {
				setBehindText (true);
			}
		}
		return;
	}

	/**  
	 * Returns the key of the graphic content
	 * @return the name of the graphic file
	 */
	public String getGraphicContentKey() {
		return graphicContentKey;
	}

	public void setGraphicContentKey (String graphicContentKey) {
		this.graphicContentKey = graphicContentKey;
	}
}
