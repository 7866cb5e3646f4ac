package Snow;

/**
 * One row of the font remap table: an alias (font family as named in the document), the name of
 * the font it maps to, the file of that font and its style (1 regular, 2 bold, 4 italic, 8 bold
 * italic). The names are zero-padded byte buffers allocated by the caller.
 */
public class FONT_REMAP_ENTRY {
	private byte[] alias;
	private byte[] fontName;
	private byte[] fontFileName;
	private int style;

	public byte[] getAlias() {
		return alias;
	}

	/**
	 * The setters keep the caller's array rather than copying it, so later writes to that array
	 * show through the getters.
	 */
	public void setAlias(byte[] alias) {
		this.alias = alias;
	}

	public byte[] getFontName() {
		return fontName;
	}

	public void setFontName(byte[] fontName) {
		this.fontName = fontName;
	}

	public byte[] getFontFileName() {
		return fontFileName;
	}

	public void setFontFileName(byte[] fontFileName) {
		this.fontFileName = fontFileName;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}
}
