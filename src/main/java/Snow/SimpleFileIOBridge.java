package Snow;

/**
 * Passes simple write calls on to a SnbdFileio object.
 */
public class SimpleFileIOBridge    
{
	/**
	 * <code>fileIo: </code> SnbdFileio file I/O object.
	 */
	private SnbdFileio             fileIo;

	public SimpleFileIOBridge(SnbdFileio io)
	{
		fileIo = io;
	}
	
	/**
	 * Every call appends the two marker bytes, so close only after the last image byte.
	 */
	public void close()
	{
		// Putting EOI marker (0xFFD9) before closing.
		fileIo.writeByte((byte)0xFF);
		fileIo.writeByte((byte)0xD9);
		fileIo.OS_close();
	}

	public void flush()
	{
	}

	public void write(byte[] buf)
	{
		fileIo.writeFully(buf, 0, buf.length);
	}

	public void write(byte[] buf, int offset, int len)
	{
		fileIo.writeFully(buf, offset, len);
	}

	/**
	 * Writes four big-endian bytes, not one byte as OutputStream.write(int) would.
	 */
	public void write(int size)
	{
		fileIo.writeInt(size);
	}

	public void writeByte(byte byte1)
	{
		fileIo.writeByte(byte1);
	}
}
