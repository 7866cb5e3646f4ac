package com.quanelix.office.officex.layout;

import Snow.Snowbnd;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.drawing.render.CroppingInfo;
import com.quanelix.office.officex.drawing.render.RotationInfo;
import com.quanelix.office.officex.drawing.render.Shape;
import com.quanelix.office.officex.drawing.render.ShapeProperties;
import com.quanelix.office.officex.helper.OfficeHelper;
import com.quanelix.rastermaster.docext;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A picture on the page. Its image is the document media stored under graphicContentKey; it is
 * drawn into its box, cut to the crop rectangle and turned by its angle.
 */
public abstract class OfficePicture extends Shape
{
	private String graphicContentKey;
	private CroppingInfo cropInfo;
	private RotationInfo rotationInfo;
	private float angle;

	public OfficePicture()
	{
	}

	public OfficePicture(ShapeProperties sp)
	{
		super(sp);
	}

	public String getGraphicContentKey() { return graphicContentKey; }
	public void setGraphicContentKey(String key) { this.graphicContentKey = key; }
	public CroppingInfo getCropInfo() { return cropInfo; }
	public void setCropInfo(CroppingInfo cropInfo) { this.cropInfo = cropInfo; }
	public RotationInfo getRotationInfo() { return rotationInfo; }
	public void setRotationInfo(RotationInfo rotationInfo) { this.rotationInfo = rotationInfo; }
	public float getAngle() { return angle; }
	public void setAngle(float angle) { this.angle = angle; }

	@Override
	public void draw(OfficePageRenderInfo pri) throws InterruptedException
	{
		byte[] raw = pri.getMedia(graphicContentKey);
		if (raw == null || getPosition() == null)
			return;
		float x = getPosition().getX(), y = getPosition().getY();
		// the box grew by what the turn adds; the image keeps its own size inside it
		float w = getWidth(), h = getHeight();
		if (rotationInfo != null) {
			w -= rotationInfo.getWidthAdded();
			h -= rotationInfo.getHeightAdded();
		}
		if (pri.isWritingVector()) {
			if (cropInfo != null && cropInfo.crops()) {
				// the stream takes whole image files, so the crop rectangle is written as a PNG of its own
				try {
					BufferedImage image = ImageIO.read(new ByteArrayInputStream(raw));
					if (image != null) {
						// clipped to the image, as IMG_set_croprect clips it for the raster
						Rectangle cut = cropInfo.shownPart(image.getWidth(), image.getHeight())
								.intersection(new Rectangle(image.getWidth(), image.getHeight()));
						if (cut.isEmpty())
							return;
						ByteArrayOutputStream png = new ByteArrayOutputStream();
						ImageIO.write(image.getSubimage(cut.x, cut.y, cut.width, cut.height), "png", png);
						raw = png.toByteArray();
					}
				} catch (IOException e) {
					// a picture that ImageIO cannot read is drawn whole, as when read gives null
				}
			}
			docext.snbd_add_image(pri.getExtractStream(), raw, raw.length, (int) w, (int) h,
					pri.getBitDepth(), docext.SNBDDOC_IMAGE, Math.round(angle));
			docext.snbd_draw_bitmap(pri.getExtractStream(),
					OfficeHelper.pixFToPoints(x + (getWidth() - w) / 2, pri.getResolution()), OfficeHelper.pixFToPoints(y + (getHeight() - h) / 2, pri.getResolution()),
					OfficeHelper.pixFToPoints(w, pri.getResolution()), OfficeHelper.pixFToPoints(h, pri.getResolution()));
			return;
		}
		Snowbnd snbd = new Snowbnd();
		if (snbd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(raw)), 0) < 0)
			return;
		if (cropInfo != null && cropInfo.crops()) {
			Rectangle cut = cropInfo.shownPart(snbd.getWidth(), snbd.getHeight());
			snbd.IMG_set_croprect(cut.x, cut.y, cut.width, cut.height);
		}
		if (24 > pri.getBitDepth())
			snbd.IMG_diffusion_mono();
		Graphics2D g = pri.getGraphics();
		AffineTransform saved = g.getTransform();
		if (angle != 0)
			g.rotate(Math.toRadians(angle), x + getWidth() / 2.0, y + getHeight() / 2.0);
		snbd.IMG_display_bitmap(g, (int) (x + (getWidth() - w) / 2), (int) (y + (getHeight() - h) / 2), (int) w, (int) h);
		g.setTransform(saved);
	}
}
