package com.quanelix.common.components.print;

import Snow.SnowAnn;
import Snow.Snowbnd;

import com.quanelix.common.utils.ImageUtils;
import com.quanelix.snapplet.applets.ImagePanel;
import com.quanelix.snapplet.applets.ImagePanelWithAnnotations;
import com.quanelix.snapplet.applets.SnappletFrameWithAnnotations;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Print setup that paints annotations over each printed page after the page image.
 */
public class PrintWithAnnotations extends Print {


	private SnappletFrameWithAnnotations mainApp;
	
	public PrintWithAnnotations(Component panel, Frame parentFrame, 
								boolean autoDetectLandscape) {
		super(panel, parentFrame, autoDetectLandscape);
	}

	/**
	 * Must be set before printing; the annotation methods dereference mainApp.
	 */
	public void setMainApp(SnappletFrameWithAnnotations mainapp) {
		this.mainApp = mainapp;
	}
	
	/**
	 * Returns a copy of the annotation for the given page, sized to the print image.
	 */
	private SnowAnn getPageAnnotation(int num)
	{
		SnowAnn OldSann = ((ImagePanelWithAnnotations)mainApp.getImagePanel()).getAnnotation(num);
		if (OldSann == null)
		{
			return null;
		}
		// we are making a copy here because we will be rotating the annotation and if this is an
		// annotation for the current page loaded in the main viewer, then that annotation will
		// get re-rotated.

		SnowAnn NewSann = new SnowAnn(OldSann.ann_width, OldSann.ann_height);

		// The copy is made by writing the original to bytes and reading them back.
		NewSann.SANN_read_ann(new DataInputStream(new ByteArrayInputStream(getAnnotationBytes(OldSann))), 0);

		//This sync the annotation with the image's physical display size.  This should be done prior to 
		//printing any layer.
		NewSann.ann_width = printSnowImage.getWidth();
		NewSann.ann_height = printSnowImage.getHeight();
		return NewSann;
	}

	private byte[] getAnnotationBytes(SnowAnn Sann)
	{
		// Starts with a 5000 byte buffer; while the layer does not fit, the write is made again
		// into the larger buffer from ImageUtils.increaseBytes.
		byte tmpBytes[] = new byte[5000];
		while (true) {
			try { Sann.SANN_write_ann(tmpBytes, 0, null); return tmpBytes; }
			catch(ArrayIndexOutOfBoundsException e) { tmpBytes = ImageUtils.increaseBytes(tmpBytes); }
		}
	}
	

	/* (non-Javadoc)
	 * @see com.quanelix.common.components.print.Print#postPrintPaint()
	 */
	public void postPrintPaint(Graphics g, int pageIndex, 
								String printDocumentId,
								boolean autoLandscape)
	{
		SnowAnn Sann = getPageAnnotation(pageIndex);
		if (Sann != null)
		{
			printAnnotationLayer(g, Sann, printSnowImage,
					mainApp.getImagePanel(), printedPageGeometry.annX,
					printedPageGeometry.annY, printedPageGeometry.annWidth,
					printedPageGeometry.annHeight, autoLandscape);
		}
	}

	/**
	 * Rotates, crops and draws one annotation layer at the given printed area, then rotates it
	 * back.
	 */
	public static void printAnnotationLayer(Graphics g, SnowAnn tmpAnn, 
							            Snowbnd simage, 
							            ImagePanel ipanel,
							            int pstartX, 
							            int pstartY,
							            int ann_width, 
							            int ann_height,
							            boolean autoLandscape)
		{
		if (autoLandscape)
		{
			// Rotation values are in hundredths of a degree: 27000 is 270 and the later 9000 adds
			// 90 to make a full turn.
			tmpAnn.SANN_rotate(27000);
		}
		// Vector documents use the whole annotation area as the crop.
		if (ipanel.getImage().decomp_vect)
	    {
			tmpAnn.SANN_set_croprect(0, 0, tmpAnn.ann_width,tmpAnn.ann_height);
		}
		else 
		{
			if (!autoLandscape)
			{
				tmpAnn.SANN_set_croprect(simage.dis_crop_xs,
										simage.dis_crop_ys, 
										simage.dis_crop_xe,
										simage.dis_crop_ye);
			}
			else
			{
				// In landscape the x and y crop bounds are swapped to match the rotated
				// annotation.
				tmpAnn.SANN_set_croprect(simage.dis_crop_ys,
										 simage.dis_crop_xs,
										 simage.dis_crop_ye,
										 simage.dis_crop_xe);
			}
		}
		tmpAnn.SANN_print_annotations(g, null, pstartX, pstartY, ann_width,
				                      ann_height);
		if (autoLandscape)
		{
			tmpAnn.SANN_rotate(9000);
		}
	}
}
