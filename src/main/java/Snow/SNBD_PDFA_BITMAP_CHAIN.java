package Snow;

/**
 * PDF/A bitmap object, a link in a chain of bitmap objects.
 */
public class SNBD_PDFA_BITMAP_CHAIN
{
	/**
	 * <code>width: </code> Width of bitmap.
	 */
    private int			width;
	
	/**
	 * <code>height: </code> Height of bitmap.
	 */
    private int			height;
	
	/**
	 * <code>bitsPix: </code> Bits per pixel.
	 */
    private int			bitsPix;
	
	/**
	 * <code>compression: </code> Compression of the data.
	 */
    private int			compression;
	
	/**
	 * <code>mask: </code> Mask kind given by /Mask; 0 when the bitmap has none.
	 */
    private int			mask;
	
	/**
	 * <code>angle: </code> Angle of rotation.
	 */
    private int			angle;
	
	/**
	 * <code>opacity: </code> Opacity in fill area.
	 */
    private double		opacity;
	
	/**
	 * <code>dataLength: </code> Length of the data.
	 */
   private int			dataLength;
	
	/**
	 * <code>data: </code> Bitmap data.
	 */
    private byte[]			data;
	
	/**
	 * <code>bitmapId: </code> ID of this bitmap.
	 */
    private byte[]           bitmapId = new byte[32];
	
	/**
	 * <code>bitmapNum: </code> Sequence number of this bitmap.
	 */
    private int				bitmapNum;
	
	/**
	 * <code>objNum: </code> Object number of this bitmap.
	 */
    private int				objNum;

	/**
	 * <code>next: </code> Link to next bitmap object.
	 */
    private SNBD_PDFA_BITMAP_CHAIN	next;

	
    /**
     * Links form a singly linked chain, and a null next ends it.
     */
    public SNBD_PDFA_BITMAP_CHAIN getNext()
	{
		return next;
	}
    /**
     * Overwrites the link, so nodes after the old next drop out of this chain unless relinked.
     */
    public void setNext(SNBD_PDFA_BITMAP_CHAIN newNext)
	{
		next = newNext;
	}
    public int getObjNum()
	{
		return objNum;
	}
    public void setObjNum(int newObjNum)
	{
		objNum = newObjNum;
	}
    public int getCompression()
	{
		return compression;
	}
    public void setCompression(int newCompression)
	{
		compression = newCompression;
	}
    public int getBits_pix()
	{
		return bitsPix;
	}
    public void setBits_pix(int newBits_pix)
	{
		bitsPix = newBits_pix;
	}
    public int getHeight()
	{
		return height;
	}
    public void setHeight(int newHeight)
	{
		height = newHeight;
	}
    public int getWidth()
	{
		return width;
	}
    public void setWidth(int newWidth)
	{
		width = newWidth;
	}
    public int getData_length()
	{
		return dataLength;
	}
    /**
     * Stored apart from data; nothing here keeps it equal to data.length.
     */
    public void setData_length(int newData_length)
	{
		dataLength = newData_length;
	}
    public byte[] getData()
	{
		return data;
	}
    public void  setData(byte[] newData)
	{
		data = newData;
	}
    public double getOpacity()
	{
		return opacity;
	}
    public void  setOpacity(double newOpacity)
	{
		opacity = newOpacity;
	}
    public int getAngle()
	{
		return angle;
	}
    public void setAngle(int newAngle)
	{
		angle = newAngle;
	}
    /**
     * Returns the internal array itself, 32 bytes unless replaced, so edits through it change this
     * bitmap's ID.
     */
    public byte[] getBitmap_id()
	{
		return bitmapId;
	}
    /**
     * Takes the caller's array as is, of any length, without copying.
     */
    public void setBitmap_id(byte[] newBitmap_id)
	{
		bitmapId = newBitmap_id;
	}
    public int getBitmap_num()
	{
		return bitmapNum;
	}
    public void setBitmap_num(int newBitmap_num)
	{
		bitmapNum = newBitmap_num;
	}
    public int getMask()
	{
		return mask;
	}
    public void setMask(int newMask)
	{
		mask = newMask;
	}
}
