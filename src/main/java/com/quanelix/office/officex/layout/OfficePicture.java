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
import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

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
		// With no media under the key, or no position yet, nothing is drawn.
		if (raw == null || getPosition() == null)
			return;
		float x = getPosition().getX(), y = getPosition().getY();
		if (pri.isWritingVector()) {
			// Vector output takes the raw bytes and the box converted from pixels to points; crop,
			// rotation and angle are not applied in this branch.
			docext.snbd_add_image(pri.getExtractStream(), raw, raw.length, (int) getWidth(), (int) getHeight(),
					pri.getBitDepth(), docext.SNBDDOC_IMAGE, 0);
			docext.snbd_draw_bitmap(pri.getExtractStream(),
					OfficeHelper.pixFToPoints(x, pri.getResolution()), OfficeHelper.pixFToPoints(y, pri.getResolution()),
					OfficeHelper.pixFToPoints(getWidth(), pri.getResolution()), OfficeHelper.pixFToPoints(getHeight(), pri.getResolution()));
			return;
		}
		Snowbnd snbd = new Snowbnd();
		// A negative result means the image could not be read, and nothing is drawn.
		if (snbd.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(raw)), 0) < 0)
			return;
		if (cropInfo != null && cropInfo.crops()) {
			int w = snbd.getWidth(), h = snbd.getHeight();
			// Crop values are fractions of the image. Example: a 1000 by 800 image with left 0.1,
			// right 0.2, top 0 and bottom 0.25 keeps a 700 by 600 rectangle at (100, 0).
			int cx = Math.round(w * cropInfo.left), cy = Math.round(h * cropInfo.top);
			snbd.IMG_set_croprect(cx, cy, Math.round(w * (1 - cropInfo.left - cropInfo.right)),
					Math.round(h * (1 - cropInfo.top - cropInfo.bottom)));
		}
		if (24 > pri.getBitDepth())
			snbd.IMG_diffusion_mono();
		// the box grew by what the turn adds; the image keeps its own size inside it
		float w = getWidth(), h = getHeight();
		if (rotationInfo != null) {
			w -= rotationInfo.getWidthAdded();
			h -= rotationInfo.getHeightAdded();
		}
		Graphics2D g = pri.getGraphics();
		// The transform is restored after drawing, so the turn does not carry over to later
		// drawing.
		AffineTransform saved = g.getTransform();
		if (angle != 0)
			g.rotate(Math.toRadians(angle), x + getWidth() / 2.0, y + getHeight() / 2.0);
		// Example: a box 140 wide with 40 added by the turn draws the image 100 wide, starting 20
		// in from the left.
		snbd.IMG_display_bitmap(g, (int) (x + (getWidth() - w) / 2), (int) (y + (getHeight() - h) / 2), (int) w, (int) h);
		g.setTransform(saved);
	}
}
