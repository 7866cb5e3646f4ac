/*
 * Holds one font's attributes as a node of a singly linked list; a list is walked from its head
 * through getNext until it returns null, and setNext links a node after this one. Most fields are
 * plain ints set through setters, while the two name buffers are fixed arrays reached only through
 * their getters.
 */
package Snow;

/**
 * Node of the list of fonts found in a document stream. face_name and font_id are zero-terminated
 * buffers that callers fill in place; bbox and widths hold the PDF text of /FontBBox and
 * /FontWidths.
 */
public class SNBD_FONT_CHAIN {
	/**
	 * face_name and font_id have no setters, so their sizes, 64 and 32 bytes, cap the names they
	 * can hold, the terminating zero included.
	 */
	private byte[] face_name = new byte[64];
	private byte[] font_id = new byte[32];
	private int font_num;
	private int font_type;
	private int font_height;
	private int font_bold;
	private int font_italic;
	private int font_underline;
	private int ascent;
	private int descent;
	private byte[] bbox;
	private byte[] widths;
	/**
	 * Null at the tail of the list.
	 */
	private SNBD_FONT_CHAIN next;

	public byte[] getFace_name() {
		return face_name;
	}

	public byte[] getFont_id() {
		return font_id;
	}

	public void setFont_num(int font_num) {
		this.font_num = font_num;
	}

	public int getFont_type() {
		return font_type;
	}

	public void setFont_type(int font_type) {
		this.font_type = font_type;
	}

	public void setFont_height(int font_height) {
		this.font_height = font_height;
	}

	public int getFont_bold() {
		return font_bold;
	}

	public void setFont_bold(int font_bold) {
		this.font_bold = font_bold;
	}

	public int getFont_italic() {
		return font_italic;
	}

	public void setFont_italic(int font_italic) {
		this.font_italic = font_italic;
	}

	public void setFont_underline(int font_underline) {
		this.font_underline = font_underline;
	}

	public int getAscent() {
		return ascent;
	}

	public void setAscent(int ascent) {
		this.ascent = ascent;
	}

	public int getDescent() {
		return descent;
	}

	public void setDescent(int descent) {
		this.descent = descent;
	}

	public byte[] getBbox() {
		return bbox;
	}

	public void setBbox(byte[] bbox) {
		this.bbox = bbox;
	}

	public byte[] getWidths() {
		return widths;
	}

	public void setWidths(byte[] widths) {
		this.widths = widths;
	}

	public SNBD_FONT_CHAIN getNext() {
		return next;
	}

	public void setNext(SNBD_FONT_CHAIN next) {
		this.next = next;
	}
}
