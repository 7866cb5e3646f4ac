/*
 * Holds, per font, what a PDF/A writer needs in order to embed it: metrics and style flags, the
 * parsed TrueType font, the character codes used and the object numbers of that font's PDF
 * objects. Nodes are chained through next into a singly linked list, walked from a head until
 * getNext returns null. The object-number fields are 0 until their setters record a number, and
 * the style flags start false. The name buffers and charList are allocated with the node, and
 * their getters return the arrays themselves, so callers fill them in place.
 */
package Snow;

import org.apache.fontbox.ttf.TrueTypeFont;

/**
 * Node of the list of fonts written to a PDF/A document: the font's metrics, the TrueType font
 * embedded for it, the character codes it uses (charList, numChars of them) and the numbers of the
 * PDF objects written for it. face_name, font_id and prefix are zero-terminated buffers that
 * callers fill in place.
 */
public class SNBD_PDFA_FONT_CHAIN {
	/**
	 * A fontbox TrueTypeFont, null until setTtfont is called.
	 */
	private TrueTypeFont ttfont;
	private byte[] face_name = new byte[64];
	private byte[] font_id = new byte[32];
	/**
	 * prefix has no setter and stays at 8 bytes; font_id, by contrast, can be swapped for an array
	 * of any length through setFont_id.
	 */
	private byte[] prefix = new byte[8];
	private int font_num;
	private int font_type;
	private int font_height;
	private boolean font_bold;
	private boolean font_italic;
	private boolean font_underline;
	private boolean symbol;
	private boolean resident;
	private int ascent;
	private int descent;
	private byte[] bbox;
	private byte[] widths;
	/**
	 * Fixed at 256 entries with no setter; only the first numChars entries count, so codes are
	 * added by writing into the array getCharList returns and then raising numChars, which must
	 * stay within 0 to 256.
	 */
	private int[] charList = new int[256];
	private int numChars;
	/**
	 * Each of these ints holds the number of a PDF object written for this font.
	 */
	private int toUnicodeObject;
	private int fontFileObject;
	private int fontDescriptorObject;
	private int descendantFontObject;
	private int descendantFontArrayObject;
	private int baseFontObject;
	private int cidSystemObject;
	/**
	 * Null at the tail of the list.
	 */
	private SNBD_PDFA_FONT_CHAIN next;

	public TrueTypeFont getTtfont() {
		return ttfont;
	}

	public void setTtfont(TrueTypeFont ttfont) {
		this.ttfont = ttfont;
	}

	public byte[] getFace_name() {
		return face_name;
	}

	public byte[] getFont_id() {
		return font_id;
	}

	/**
	 * Replaces the buffer rather than filling it, so an array obtained earlier from getFont_id no
	 * longer shows this node's id.
	 */
	public void setFont_id(byte[] font_id) {
		this.font_id = font_id;
	}

	public byte[] getPrefix() {
		return prefix;
	}

	public void setFont_num(int font_num) {
		this.font_num = font_num;
	}

	public void setFont_type(int font_type) {
		this.font_type = font_type;
	}

	public int getFont_height() {
		return font_height;
	}

	public void setFont_height(int font_height) {
		this.font_height = font_height;
	}

	public boolean isFont_bold() {
		return font_bold;
	}

	public void setFont_bold(boolean font_bold) {
		this.font_bold = font_bold;
	}

	public boolean isFont_italic() {
		return font_italic;
	}

	public void setFont_italic(boolean font_italic) {
		this.font_italic = font_italic;
	}

	public boolean isFont_underline() {
		return font_underline;
	}

	public void setFont_underline(boolean font_underline) {
		this.font_underline = font_underline;
	}

	public boolean isSymbol() {
		return symbol;
	}

	public void setSymbol(boolean symbol) {
		this.symbol = symbol;
	}

	public void setResident(boolean resident) {
		this.resident = resident;
	}

	public void setAscent(int ascent) {
		this.ascent = ascent;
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

	/**
	 * Returns the node's own array, not a copy, so writes through it change this node.
	 */
	public int[] getCharList() {
		return charList;
	}

	public int getNumChars() {
		return numChars;
	}

	public void setNumChars(int numChars) {
		this.numChars = numChars;
	}

	public int getToUnicodeObject() {
		return toUnicodeObject;
	}

	public void setToUnicodeObject(int toUnicodeObject) {
		this.toUnicodeObject = toUnicodeObject;
	}

	public int getFontFileObject() {
		return fontFileObject;
	}

	public void setFontFileObject(int fontFileObject) {
		this.fontFileObject = fontFileObject;
	}

	public int getFontDescriptorObject() {
		return fontDescriptorObject;
	}

	public void setFontDescriptorObject(int fontDescriptorObject) {
		this.fontDescriptorObject = fontDescriptorObject;
	}

	public int getDescendantFontObject() {
		return descendantFontObject;
	}

	public void setDescendantFontObject(int descendantFontObject) {
		this.descendantFontObject = descendantFontObject;
	}

	public int getDescendantFontArrayObject() {
		return descendantFontArrayObject;
	}

	public void setDescendantFontArrayObject(int descendantFontArrayObject) {
		this.descendantFontArrayObject = descendantFontArrayObject;
	}

	public void setBaseFontObject(int baseFontObject) {
		this.baseFontObject = baseFontObject;
	}

	public int getCidSystemObject() {
		return cidSystemObject;
	}

	public void setCidSystemObject(int cidSystemObject) {
		this.cidSystemObject = cidSystemObject;
	}

	public SNBD_PDFA_FONT_CHAIN getNext() {
		return next;
	}

	public void setNext(SNBD_PDFA_FONT_CHAIN next) {
		this.next = next;
	}
}
