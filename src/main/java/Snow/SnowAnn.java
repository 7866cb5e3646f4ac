/*
 * Holds one page's annotations as a doubly linked chain, moves them with the page through
 * quarter-turn rotations, writes them to and reads them from a flat binary form, and draws them
 * onto a Graphics. The crop rectangle is the state these steps share: the constructor sets it to
 * the whole page, SANN_set_croprect narrows it, SANN_rotate and SANN_read_ann reset it to the
 * whole page, and SANN_print_annotations maps it onto the target area. SANN_write_ann and
 * writeObject emit fields in a fixed order that SANN_read_ann and readObject read back in the same
 * order, so both sides must change together. Drawing dispatches on graphic_id in drawObject, with
 * helpers for arrow heads, stamps and text.
 */
package Snow;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * The annotation layer of one page: a chain of ANN_GRAPHIC_STRUCT objects in page pixel
 * coordinates (ann_width x ann_height at ann_dpi) plus the default properties for new objects.
 * graphic_id of an object: 1 filled rectangle, 2 highlight, 3 hollow rectangle, 4 line, 5 and 18
 * hollow ellipse, 6 filled ellipse, 7 freehand line, 8 stamp (image or custom stamp bytes in
 * text), 9 text box, 10 hollow polygon, 11 filled polygon, 12 arrow, 13 free text.
 */
public class SnowAnn {
	/** "SANN" at the start of a written layer. */
	private static final int ANN_MAGIC = 0x53414E4E;
	/**
	 * SANN_read_ann refuses any layer whose version differs, so a change to the written field
	 * order needs a new value here.
	 */
	private static final int ANN_VERSION = 1;

	public int ann_width;
	public int ann_height;
	/**
	 * drawText uses this to turn point font sizes into pixels.
	 */
	public int ann_dpi = 200;
	/* head of the object chain */
	public ANN_GRAPHIC_STRUCT ann_fcs;
	/* selected object, counted from 0 along the chain; -1 for none */
	public int graphic_num = -1;

	/* properties given to new objects */
	public int ann_fred, ann_fgreen, ann_fblue;
	/**
	 * New objects default to black foreground, since the foreground ints start at 0, and to a
	 * white background.
	 */
	public int ann_bred = 255, ann_bgreen = 255, ann_bblue = 255;
	public int ann_line_width = 1;
	public String ann_font_name = "Arial";
	public int ann_font_height = 12;

	/* part of the page that SANN_print_annotations draws: start and extent, as Snowbnd's crop */
	private int crop_xs, crop_ys, crop_xe, crop_ye;

	/**
	 * The crop starts as the whole page, starting at 0,0 with the page's width and height as its
	 * extent.
	 */
	public SnowAnn(int width, int height) {
		ann_width = width;
		ann_height = height;
		crop_xe = width;
		crop_ye = height;
	}

	/**
	 * Returns object number num of the chain (the struct itself, so edits reach the layer), or
	 * null when there is no such object.
	 */
	public ANN_GRAPHIC_STRUCT SANN_get_object_info(int num) {
		// Follows num links from the head; a num past the end stops at null. Example: with three
		// objects, num 2 returns the third and num 5 returns null. A negative num skips the loop
		// and is caught by the test below.
		ANN_GRAPHIC_STRUCT fcs = ann_fcs;
		for (int i = 0; fcs != null && i < num; i++)
			fcs = fcs.next;
		return num < 0 ? null : fcs;
	}

	/**
	 * Sets the part of the page drawn by SANN_print_annotations: xs, ys start and xe, ye extent.
	 */
	public int SANN_set_croprect(int xs, int ys, int xe, int ye) {
		// Only a non-positive extent is refused, because SANN_print_annotations scales by width /
		// crop_xe and height / crop_ye; start values may be anything, including negative ones.
		if (xe <= 0 || ye <= 0)
			return -1;
		crop_xs = xs;
		crop_ys = ys;
		crop_xe = xe;
		crop_ye = ye;
		return 0;
	}

	/**
	 * Rotates the layer clockwise by angle hundredths of a degree (9000, 18000 or 27000, negative
	 * values count back from 36000), with the page it lies on.
	 */
	public int SANN_rotate(int angle) {
		// Example: -9000 becomes 27000, while -45000 becomes -9000, which is not among the
		// accepted angles and returns -1.
		if (angle < 0)
			angle += 36000;
		if (angle == 0 || angle == 36000)
			return 0;
		if (angle != 9000 && angle != 18000 && angle != 27000)
			return -1;
		// w and h are the size before rotation. A quarter turn maps (x, y) to (h - y, x), so the
		// rotated page is h wide. Example: on a 100 x 200 page, rectangle 10,20,30,40 (left, top,
		// right, bottom) becomes left 160, top 10, right 180, bottom 30.
		int w = ann_width, h = ann_height;
		for (ANN_GRAPHIC_STRUCT fcs = ann_fcs; fcs != null; fcs = fcs.next) {
			if (fcs.rc != null) {
				SANN_RECT r = fcs.rc;
				int l = r.left, t = r.top, rt = r.right, b = r.bottom;
				if (angle == 9000) {
					r.left = h - b; r.right = h - t; r.top = l; r.bottom = rt;
				} else if (angle == 18000) {
					r.left = w - rt; r.right = w - l; r.top = h - b; r.bottom = h - t;
				} else {
					// A 27000 turn maps (x, y) to (y, w - x); for example (10, 20) on a page 100
					// wide becomes (20, 90).
					r.left = t; r.right = b; r.top = w - rt; r.bottom = w - l;
				}
			}
			if (fcs.freehnd != null)
				for (SANN_POINT p : fcs.freehnd) {
					// Null points are left as they are; writeObject later stores them as (0, 0).
					if (p == null)
						continue;
					int x = p.x, y = p.y;
					p.x = angle == 9000 ? h - y : angle == 18000 ? w - x : y;
					p.y = angle == 9000 ? x : angle == 18000 ? h - y : w - x;
				}
			// Kept in the range 0 to 35999 when it starts there; for example 27000 plus 9000 gives
			// 0.
			fcs.rotation_angle = (fcs.rotation_angle + angle) % 36000;
		}
		// Only quarter turns swap the width and height; a half turn keeps the size.
		if (angle != 18000) {
			ann_width = h;
			ann_height = w;
		}
		// The crop is reset to the whole rotated page, because the old rectangle would no longer
		// cover the same part of the page.
		crop_xs = 0;
		crop_ys = 0;
		crop_xe = ann_width;
		crop_ye = ann_height;
		return 0;
	}

	/**
	 * Writes the layer into buf from offset and returns the number of bytes written (also put in
	 * nbytes[0] when nbytes is given). A buffer that is too small throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int SANN_write_ann(byte[] buf, int offset, int[] nbytes) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		try {
			out.writeInt(ANN_MAGIC);
			out.writeInt(ANN_VERSION);
			out.writeInt(ann_width);
			out.writeInt(ann_height);
			out.writeInt(ann_dpi);
			// The order here must match the reads in SANN_read_ann one for one: four colours and
			// their counterparts, then the line width, font height and font name.
			writeInts(out, ann_fred, ann_fgreen, ann_fblue, ann_bred, ann_bgreen, ann_bblue, ann_line_width, ann_font_height);
			writeString(out, ann_font_name);
			// Counted in a separate first pass, because the reader needs the count ahead of the
			// objects to know how many to build.
			int count = 0;
			for (ANN_GRAPHIC_STRUCT fcs = ann_fcs; fcs != null; fcs = fcs.next)
				count++;
			out.writeInt(count);
			for (ANN_GRAPHIC_STRUCT fcs = ann_fcs; fcs != null; fcs = fcs.next)
				writeObject(out, fcs);
			out.flush();
		} catch (IOException e) {
			return -1;
		}
		byte[] data = bos.toByteArray();
		// The check comes after the whole layer has been built, so nothing reaches buf when it is
		// too small. Example: a 100-byte buf with offset 90 and 20 bytes of data throws with index
		// 110.
		if (offset + data.length > buf.length)
			throw new ArrayIndexOutOfBoundsException(offset + data.length);
		System.arraycopy(data, 0, buf, offset, data.length);
		if (nbytes != null)
			nbytes[0] = data.length;
		return data.length;
	}

	/**
	 * Reads a layer written by SANN_write_ann, after skipping offset bytes of in. The objects read
	 * replace the current chain. Returns 0, or -1 when the data is not an annotation layer.
	 */
	public int SANN_read_ann(DataInputStream in, int offset) {
		try {
			// Skipping offset bytes first lets a layer sit inside a larger stream.
			in.skipBytes(offset);
			// Both values are checked before any field is assigned, so a wrong magic or version
			// leaves the layer untouched.
			if (in.readInt() != ANN_MAGIC || in.readInt() != ANN_VERSION)
				return -1;
			// From here fields are assigned as they are read. If the data ends or breaks partway,
			// -1 is returned with the header fields already replaced, but the old chain stays,
			// because ann_fcs is set only after every object has been read.
			ann_width = in.readInt();
			ann_height = in.readInt();
			ann_dpi = in.readInt();
			ann_fred = in.readInt(); ann_fgreen = in.readInt(); ann_fblue = in.readInt();
			ann_bred = in.readInt(); ann_bgreen = in.readInt(); ann_bblue = in.readInt();
			ann_line_width = in.readInt();
			ann_font_height = in.readInt();
			ann_font_name = readString(in);
			int count = in.readInt();
			ANN_GRAPHIC_STRUCT head = null, last = null;
			for (int i = 0; i < count; i++) {
				ANN_GRAPHIC_STRUCT fcs = readObject(in);
				// prev and next are linked as each object arrives, which rebuilds the doubly
				// linked chain in the order it was written.
				fcs.prev = last;
				if (last == null)
					head = fcs;
				else
					last.next = fcs;
				last = fcs;
			}
			ann_fcs = head;
			// The selection is cleared because its index referred to the old chain.
			graphic_num = -1;
			crop_xs = 0;
			crop_ys = 0;
			crop_xe = ann_width;
			crop_ye = ann_height;
			return 0;
		} catch (IOException | RuntimeException e) {
			return -1;
		}
	}

	/**
	 * Draws the objects inside the crop rectangle onto g, with the crop rectangle scaled to the
	 * area x, y, width, height.
	 */
	public int SANN_print_annotations(Graphics g, ImageObserver observer, int x, int y, int width, int height) {
		if (crop_xe <= 0 || crop_ye <= 0)
			return -1;
		// Draws on a copy of g so that clip, transform and composite changes don't reach the
		// caller's Graphics; the copy is disposed in finally.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			// The clip is set before the transforms, so it stays in target coordinates. The
			// transforms then apply in reverse to each page point: it is shifted by the crop
			// start, scaled, and moved to x, y. Example: a crop at 100,100 with a 200 x 200 extent
			// drawn into 0,0,400,400 puts page point (150, 150) at (100, 100).
			g2.clipRect(x, y, width, height);
			g2.translate(x, y);
			g2.scale((double) width / crop_xe, (double) height / crop_ye);
			g2.translate(-crop_xs, -crop_ys);
			for (ANN_GRAPHIC_STRUCT fcs = ann_fcs; fcs != null; fcs = fcs.next)
				drawObject(g2, fcs, observer);
		} finally {
			g2.dispose();
		}
		return 0;
	}

	private void drawObject(Graphics2D g, ANN_GRAPHIC_STRUCT fcs, ImageObserver observer) {
		if (fcs.rc == null)
			return;
		// Takes the minimum corner and absolute sizes, so a rectangle stored with right < left or
		// bottom < top still draws with a positive size.
		int l = Math.min(fcs.rc.left, fcs.rc.right), t = Math.min(fcs.rc.top, fcs.rc.bottom);
		int w = Math.abs(fcs.rc.right - fcs.rc.left), h = Math.abs(fcs.rc.bottom - fcs.rc.top);
		// When set, lineColor and fillColor override the object's fred/fgreen/fblue colour.
		Color fore = fcs.lineColor != null ? fcs.lineColor : new Color(fcs.fred, fcs.fgreen, fcs.fblue);
		Color fill = fcs.fillColor != null ? fcs.fillColor : new Color(fcs.fred, fcs.fgreen, fcs.fblue);
		Color back = new Color(fcs.bred, fcs.bgreen, fcs.bblue);
		// A highlight always draws at half opacity, whatever its opacity field holds; a negative
		// opacity is clamped to 0, and 1 or more draws opaque.
		float alpha = fcs.graphic_id == 2 ? 0.5f : fcs.opacity;
		// The composite is set for every object because the same Graphics is reused across the
		// loop, and an earlier object's alpha would otherwise carry over.
		if (alpha < 1f)
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, alpha)));
		else
			g.setComposite(AlphaComposite.SrcOver);
		g.setStroke(new BasicStroke(Math.max(1, fcs.line_width)));
		g.setColor(fore);
		switch (fcs.graphic_id) {
		case 1:
		case 2:
			g.setColor(fill);
			g.fillRect(l, t, w, h);
			break;
		case 3:
			g.drawRect(l, t, w, h);
			break;
		case 4:
		case 12:
			// Lines and arrows are drawn from the first two points of freehnd, not from rc; with
			// fewer than two points nothing is drawn, yet rc must still be non-null to reach this
			// case.
			if (fcs.freehnd != null && fcs.freehnd.length >= 2) {
				SANN_POINT a = fcs.freehnd[0], b = fcs.freehnd[1];
				g.drawLine(a.x, a.y, b.x, b.y);
				if (fcs.graphic_id == 12)
					drawArrowHead(g, a, b, Math.max(1, fcs.line_width));
			}
			break;
		case 5:
		case 18:
			g.drawOval(l, t, w, h);
			break;
		case 6:
			g.setColor(fill);
			g.fillOval(l, t, w, h);
			break;
		case 7:
		case 10:
		case 11:
			if (fcs.freehnd != null && fcs.freehnd.length > 0) {
				int n = fcs.freehnd.length;
				int[] xs = new int[n], ys = new int[n];
				for (int i = 0; i < n; i++) {
					xs[i] = fcs.freehnd[i].x;
					ys[i] = fcs.freehnd[i].y;
				}
				// drawPolygon and fillPolygon close the shape back to the first point, while
				// drawPolyline leaves it open.
				if (fcs.graphic_id == 7)
					g.drawPolyline(xs, ys, n);
				else if (fcs.graphic_id == 10)
					g.drawPolygon(xs, ys, n);
				else {
					g.setColor(fill);
					g.fillPolygon(xs, ys, n);
				}
			}
			break;
		case 8:
			drawStamp(g, fcs, l, t, w, h, observer);
			break;
		case 9:
		case 13:
			// A text box always paints its background; free text paints it only when the
			// background is not white.
			if (fcs.graphic_id == 9 || fcs.bred != 255 || fcs.bgreen != 255 || fcs.bblue != 255) {
				g.setColor(back);
				g.fillRect(l, t, w, h);
			}
			drawText(g, fcs, fore, l, t, w, h);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws two strokes, each 6 times the line width long, angled 30 degrees to either side back
	 * along the line from a to b. Example: a (0,0), b (100,0) and width 1 give strokes from
	 * (100,0) to (95,-3) and to (95,3).
	 */
	private static void drawArrowHead(Graphics2D g, SANN_POINT a, SANN_POINT b, int lw) {
		double angle = Math.atan2(b.y - a.y, b.x - a.x);
		double len = 6.0 * lw;
		for (double side : new double[] { Math.PI / 6, -Math.PI / 6 })
			g.drawLine(b.x, b.y, (int) Math.round(b.x - len * Math.cos(angle + side)),
					(int) Math.round(b.y - len * Math.sin(angle + side)));
	}

	/**
	 * A stamp's text holds either an encoded image or custom approval stamp bytes
	 * (CustomStampData.getAsBytes).
	 */
	private static void drawStamp(Graphics2D g, ANN_GRAPHIC_STRUCT fcs, int l, int t, int w, int h, ImageObserver observer) {
		// An attached bitmap takes precedence, and text is decoded only when there is none.
		// ImageIO.read returns null for bytes that no installed reader recognises, and those bytes
		// go to CustomStampRenderer. With neither a bitmap nor text, nothing is drawn.
		Image img = fcs.bitmap;
		if (img == null && fcs.text != null) {
			try {
				img = ImageIO.read(new ByteArrayInputStream(fcs.text));
			} catch (IOException e) {
				img = null;
			}
			if (img == null) {
				CustomStampRenderer.drawStamp(g, fcs.text, l, t, w, h, fcs.rotation_angle);
				return;
			}
		}
		if (img != null)
			g.drawImage(img, l, t, w, h, observer);
	}

	private void drawText(Graphics2D g, ANN_GRAPHIC_STRUCT fcs, Color fore, int l, int t, int w, int h) {
		if (fcs.text == null || fcs.text.length == 0)
			return;
		// Text with a leading NUL byte is UTF-16 (big-endian), else single-byte.
		String s = fcs.text[0] == 0 ? new String(fcs.text, StandardCharsets.UTF_16BE)
				: new String(fcs.text, StandardCharsets.ISO_8859_1);
		// trim also removes trailing zero bytes, which decode to characters below space.
		s = s.trim();
		int style = (fcs.bold > 0 ? Font.BOLD : 0) | (fcs.italic > 0 ? Font.ITALIC : 0);
		// font_height is in points; the layer is in pixels at ann_dpi.
		int px = Math.max(1, fcs.font_height * ann_dpi / 72);
		g.setFont(new Font(fcs.font_name != null ? fcs.font_name : ann_font_name, style, px));
		g.setColor(fore);
		// A separate copy holds the clip to the object's box, so the clip does not stay on g for
		// later objects.
		Graphics2D tg = (Graphics2D) g.create();
		tg.clipRect(l, t, w, h);
		int lineHeight = tg.getFontMetrics().getHeight();
		// The first baseline sits one ascent below the top, so the first line starts at the box's
		// top edge; each later line moves down by the font height, and text past the box is
		// clipped.
		int baseline = t + tg.getFontMetrics().getAscent();
		for (String line : s.split("\r\n|\r|\n")) {
			tg.drawString(line, l, baseline);
			baseline += lineHeight;
		}
		tg.dispose();
	}

	private static void writeInts(DataOutputStream out, int... v) throws IOException {
		for (int i : v)
			out.writeInt(i);
	}

	/* null is written as length -1 */
	private static void writeString(DataOutputStream out, String s) throws IOException {
		writeBytes(out, s == null ? null : s.getBytes(StandardCharsets.UTF_8));
	}

	private static String readString(DataInputStream in) throws IOException {
		byte[] b = readBytes(in);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
		out.writeInt(b == null ? -1 : b.length);
		if (b != null)
			out.write(b);
	}

	/**
	 * A negative length reads back as null, matching the -1 written for null; otherwise exactly n
	 * bytes are read, or an EOFException is thrown.
	 */
	private static byte[] readBytes(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0)
			return null;
		byte[] b = new byte[n];
		in.readFully(b);
		return b;
	}

	/**
	 * Writes the vector's size (-1 for null), then for each array its length (-1 for null)
	 * followed by its strings.
	 */
	private static void writeStrings(DataOutputStream out, Vector<String[]> v) throws IOException {
		out.writeInt(v == null ? -1 : v.size());
		if (v == null)
			return;
		for (String[] a : v) {
			out.writeInt(a == null ? -1 : a.length);
			if (a != null)
				for (String s : a)
					writeString(out, s);
		}
	}

	private static Vector<String[]> readStrings(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n < 0)
			return null;
		Vector<String[]> v = new Vector<>(Math.max(1, n));
		for (int i = 0; i < n; i++) {
			int m = in.readInt();
			String[] a = m < 0 ? null : new String[m];
			for (int j = 0; j < m; j++)
				a[j] = readString(in);
			v.add(a);
		}
		return v;
	}

	/**
	 * Fields go out in a fixed order that readObject mirrors, so a single mismatch shifts every
	 * field after it. bitmap, prev and next are not written, so a stamp survives a round trip only
	 * through its text bytes.
	 */
	private static void writeObject(DataOutputStream out, ANN_GRAPHIC_STRUCT f) throws IOException {
		writeInts(out, f.graphic_id, f.data_size);
		out.writeBoolean(f.rc != null);
		if (f.rc != null)
			writeInts(out, f.rc.left, f.rc.top, f.rc.right, f.rc.bottom);
		out.writeFloat(f.opacity);
		writeBytes(out, f.text);
		writeInts(out, f.bold, f.italic, f.font_height, f.fred, f.fgreen, f.fblue);
		writeString(out, f.font_name);
		writeInts(out, f.bred, f.bgreen, f.bblue, f.width, f.height, f.bits_pix, f.transp, f.line_style, f.line_width,
				f.rotation_angle);
		// A null point is written as (0, 0), so it reads back as a point at the origin rather than
		// as null.
		out.writeInt(f.freehnd == null ? -1 : f.freehnd.length);
		if (f.freehnd != null)
			for (SANN_POINT p : f.freehnd)
				writeInts(out, p == null ? 0 : p.x, p == null ? 0 : p.y);
		out.writeInt(f.annTags == null ? -1 : f.annTags.size());
		if (f.annTags != null)
			for (String s : f.annTags)
				writeString(out, s);
		writeStrings(out, f.annNotes);
		writeStrings(out, f.annHistory);
		for (String s : new String[] { f.annCreateUser, f.annCreateDate, f.annModifyDate, f.annClassId, f.annId })
			writeString(out, s);
		// Each optional colour is written as a presence flag and an ARGB value, with 0 for both
		// when the colour is absent. getRGB includes alpha, which new Color(value, true) restores
		// on read.
		writeInts(out, f.fillColor == null ? 0 : 1, f.fillColor == null ? 0 : f.fillColor.getRGB(),
				f.lineColor == null ? 0 : 1, f.lineColor == null ? 0 : f.lineColor.getRGB());
		out.writeBoolean(f.isModified);
		out.writeBoolean(f.isXMLAnnotation);
		out.writeBoolean(f.isQuanelixAnnotation);
		writeInts(out, f.idmStatus, f.idmCreateTimestamp, f.idmLastModifyTimestamp);
	}

	private static ANN_GRAPHIC_STRUCT readObject(DataInputStream in) throws IOException {
		ANN_GRAPHIC_STRUCT f = new ANN_GRAPHIC_STRUCT();
		f.graphic_id = in.readInt();
		f.data_size = in.readInt();
		if (in.readBoolean()) {
			f.rc = new SANN_RECT();
			f.rc.left = in.readInt();
			f.rc.top = in.readInt();
			f.rc.right = in.readInt();
			f.rc.bottom = in.readInt();
		}
		f.opacity = in.readFloat();
		f.text = readBytes(in);
		f.bold = in.readInt();
		f.italic = in.readInt();
		f.font_height = in.readInt();
		f.fred = in.readInt();
		f.fgreen = in.readInt();
		f.fblue = in.readInt();
		f.font_name = readString(in);
		f.bred = in.readInt();
		f.bgreen = in.readInt();
		f.bblue = in.readInt();
		f.width = in.readInt();
		f.height = in.readInt();
		f.bits_pix = in.readInt();
		f.transp = in.readInt();
		f.line_style = in.readInt();
		f.line_width = in.readInt();
		f.rotation_angle = in.readInt();
		int n = in.readInt();
		if (n >= 0) {
			f.freehnd = new SANN_POINT[n];
			for (int i = 0; i < n; i++) {
				f.freehnd[i] = new SANN_POINT();
				f.freehnd[i].x = in.readInt();
				f.freehnd[i].y = in.readInt();
			}
		}
		n = in.readInt();
		// As with freehnd, -1 reads back as null and 0 as an empty vector.
		f.annTags = n < 0 ? null : new Vector<>(Math.max(1, n));
		for (int i = 0; i < n; i++)
			f.annTags.add(readString(in));
		f.annNotes = readStrings(in);
		f.annHistory = readStrings(in);
		f.annCreateUser = readString(in);
		f.annCreateDate = readString(in);
		f.annModifyDate = readString(in);
		f.annClassId = readString(in);
		f.annId = readString(in);
		boolean hasFill = in.readInt() != 0;
		int fill = in.readInt();
		boolean hasLine = in.readInt() != 0;
		int line = in.readInt();
		f.fillColor = hasFill ? new Color(fill, true) : null;
		f.lineColor = hasLine ? new Color(line, true) : null;
		f.isModified = in.readBoolean();
		f.isXMLAnnotation = in.readBoolean();
		f.isQuanelixAnnotation = in.readBoolean();
		f.idmStatus = in.readInt();
		f.idmCreateTimestamp = in.readInt();
		f.idmLastModifyTimestamp = in.readInt();
		return f;
	}
}
