/*
 * Node of a singly linked chain of bitmaps, each holding size, bit depth, compression, angle,
 * opacity, mask, raw data and an identifier; callers walk the chain through getNext until it
 * returns null.
 */
package Snow;

public class SNBD_BITMAP_CHAIN {

	private int width;
	private int height;
	private int bitsPix;
	private int compression;
	private int angle;
	public double opacity;
	private int mask;
	/**
	 * Stored apart from data; the setters do not check that the two agree.
	 */
	private int dataLength;
	private byte[] data;
	/**
	 * Starts as a 32-byte buffer; setBitmap_id replaces the reference without copying it or
	 * checking its length.
	 */
	private byte[] bitmapId = new byte[32];
	private int bitmapNum;
	/**
	 * Null marks the last node.
	 */
	private SNBD_BITMAP_CHAIN next;

	public int getMask() {
		return mask;
	}

	public void setMask(int mask) {
		this.mask = mask;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getData_length() {
		return dataLength;
	}

	public void setData_length(int data_length) {
		this.dataLength = data_length;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes show in this node.
	 */
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getCompression() {
		return compression;
	}

	public void setCompression(int compression) {
		this.compression = compression;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getBits_pix() {
		return bitsPix;
	}

	public void setBits_pix(int bits_pix) {
		this.bitsPix = bits_pix;
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public double getOpacity() {
		return opacity;
	}

	public void setOpacity(double d) {
		this.opacity = d;
	}

	public byte[] getBitmap_id() {
		return bitmapId;
	}

	public void setBitmap_id(byte[] bitmap_id) {
		this.bitmapId = bitmap_id;
	}

	public int getBitmap_num() {
		return bitmapNum;
	}

	public void setBitmap_num(int bitmap_num) {
		this.bitmapNum = bitmap_num;
	}

	public SNBD_BITMAP_CHAIN getNext() {
		return next;
	}

	public void setNext(SNBD_BITMAP_CHAIN next) {
		this.next = next;
	}
}
