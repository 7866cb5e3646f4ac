package Snow;

import java.io.Serializable;

/**
 * One text-search hit: the rectangles of its lines and, for redaction, the reason text drawn over
 * it with its point size and position.
 */
public class SNBD_SEARCH_RESULT implements Serializable {
	/**
	 * Public and null until assigned.
	 */
	public IMG_RECT[] rc;
	public byte[] reason;
	public int ptSize;
	public int xPos;
	public int yPos;

	// Number of rectangles in rc.
	private int nCount;
	// Text found before and after the match.
	private String before;
	private String after;
	private boolean redactingText;

	/**
	 * Stored apart from rc, so nothing here keeps it equal to rc.length.
	 */
	public int getnCount() {
		return nCount;
	}

	public void setnCount(int nCount) {
		this.nCount = nCount;
	}

	public void setBefore(String before) {
		this.before = before;
	}

	public void setAfter(String after) {
		this.after = after;
	}

	public boolean isRedactingText() {
		return redactingText;
	}

	public void setRedactingText(boolean redactingText) {
		this.redactingText = redactingText;
	}
}
