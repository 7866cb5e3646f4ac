package Snow;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Virtual file implementation for files, URLs and memory buffers.
 */
public class SnbdFileio implements Runnable
{
	/**
	 * <code>raf</code> The RandomAccessFile instance member is used to store a reference to a file handle.
	 */
	private RandomAccessFile 	raf;
   
   /**
    * <code>dis</code> The DataInputStream instance member points to an opened stream when doing 
    * 									read operations.
	 */
    DataInputStream    dis;

	/**
	 * Memory buffer used when opened on a byte array. Reads try raf, then this array, then dis.
	 * Writes use this array whenever it is set and raf otherwise.
	 */
	private byte[]		dos;
	
   /**
    * <code>url</code> The URL instance member points to the object used for reading from HTTP resources.
    */
   URL url;
	/**
	 * <code>urlConnection</code> Connection opened for the URL.
	 */
	URLConnection urlConnection;	
   
   /**
    * <code>inputStream</code> The input stream of the URL connection.
    */
   InputStream inputStream;


	// Memory buffer holding the data loaded from the URL.
	byte[] buffer;
 
   /**
    * <code>length</code> 32-bit value indicating size of data in memory buffer.
    * 
    * <code>filePos</code> 32-bit value indicating the file pointer location.
    * 
    * <code>status</code> 32-bit value indicating the status of operations.
    */
	private int 			length;
	
	private int 				filePos;
	
	private int 			status;
  
	/**
     * <code>loaded</code> 32-bit value indicating how much of a file has been loaded.  The loaded instance 
     * 									           member is manipulated by run method.
     * 
     * <code>growBy</code> Number of bytes to increment the memory buffer when doing write
     * operations.  Not used for read operations.
     */
    int loaded;
	/**
	 * Used only in memory mode; 0 means the array never grows.
	 */
	int                			growBy;              

	Thread loader;

    int errorCode;
    
	// Name of the opened file.
	public String  filename = null;

	// Origins for seek(displacement, displaceType).
	public static final int STREAM_SEEK_SET = 0;
	public static final int STREAM_SEEK_CUR = 1;
	public static final int STREAM_SEEK_END = 2;

	// This is the constructor for this class.
	public SnbdFileio()
	{
		loaded = 0;
		setFile_pos(0);
		dis = null;
		setDos(null);
		inputStream = null;
		setRas(null);
		urlConnection = null;
		loader = null;
        errorCode = -7;
	}


	/*******************************************************************************
	 * This method reads a byte from the file stream.
	 * 
	 * @return byte The byte value read from file stream or zero if an 
	 * 		error occurs.
	 */
    public byte  readByte()
	{
    	// Returns 0 on failure, so only getStat() tells a zero byte from an error. Memory mode has
    	// no end check, so the position must lie inside the array.
    	byte	b;
    	b = 0;
        setStat(0);
        try
		{
			if (raf != null)
			{
				b = raf.readByte();
			}
			else if (dis == null)
			{
				if (getDos() != null)
				{
					b = getDos()[getFile_pos()];
				}
			}
			else
			{
				// Without a live URL input, a position at or past length is end of data.
				if (getFile_pos() >= getLength() && inputStream == null)
				{
					setStat(-1);
					return 0;
				}
				// For URL data, waits up to 30 seconds until the loader has passed this byte.
				if (!ensureLoaded(getFile_pos()+1))
				{
					setStat(-1);
					return 0;
				}
				b = dis.readByte();
			}
		}
        catch (java.io.IOException ioexception)
		{
			setStat(-1);
            return 0;
		}
        
        setStat(0);
        // filePos advances in every mode, including raf, whose own pointer moves in step.
        filePos++;
        return b;
    }
	
	/**
	 * Returns 1 on success and 0 on I/O error.
	 */
	public byte writeByte(byte b)
	{
        setStat(0);
        try
		{
			if (getDos() == null)
			{
				getRas().writeByte(b);
			}
			else
			{
				// Growth happens one byte early. With length 100, growBy 50 and position 99, the
				// array grows to 150 although index 99 still fits. After growth, length is
				// capacity, not bytes written.
				if (getFile_pos()+1 >= getLength() && growBy != 0)
				{
					byte[] dosTemp = getDos();
					setDos(new byte[getLength()+growBy]);
					System.arraycopy(dosTemp, 0, getDos(), 0, getLength());
					setLength(getLength()+growBy);
					dosTemp = null;
				}
				getDos()[getFile_pos()] = b;
			}
		}
        catch (java.io.IOException ioException)
		{
			setStat(-1);
			return 0;
		}
        setStat(0);
        setFile_pos(getFile_pos()+1);
		return 1;
	}
	
	
    /**
     * This method reads a 32-bit value from the file stream.
     * 
     * @return integer The 32-bit value read from file stream or zero if an error occurs.
     */
    public int  readInt()
	{
        int	i;
        i = 0;
        try
		{
			if (getRas() != null)
			{
				i = getRas().readInt();
			}
			else if (dis == null)
			{
				if (getDos() != null)
				{
					// Big-endian assembly. The & 0xFF stops sign extension, so bytes 00 00 01 80
					// give 384, not -128.
					i = (((((getDos()[getFile_pos()] & 0xFF) << 8) |
						(getDos()[getFile_pos()+1] & 0xFF)) << 8) |
						(getDos()[getFile_pos()+2] & 0xFF)) << 8 |
						(getDos()[getFile_pos()+3] & 0xFF);
				}
			}
			else
			{
				if (getFile_pos() >= getLength() && inputStream == null)
				{
					setStat(-1);
					return 0;
				}
				if (!ensureLoaded(getFile_pos()+4))
				{
					setStat(-1);
					return 0;
				}
				i = dis.readInt();
			}
		}
        catch (java.io.IOException ioexception)
		{
			setStat(-1);
            return 0;
		}

        setStat(4);
        setFile_pos(getFile_pos()+4);
        return i;
    }
	
	/**
	 * Writes high byte first, like RandomAccessFile.writeInt, so data from either mode reads back
	 * with readInt.
	 */
	public int writeInt(int i)
	{
        try
		{
			if (getDos() == null)
			{
				getRas().writeInt(i);
			}
			else
			{
				// The array grows at most once per call, so growBy must be at least 4 for the four
				// bytes to fit.
				if (getFile_pos()+4 >= getLength() && growBy != 0)
				{
					byte[] dosTemp = getDos();
					setDos(new byte[getLength()+growBy]);
					System.arraycopy(dosTemp, 0, getDos(), 0, getLength());
					setLength(getLength()+growBy);
					dosTemp = null;
				}
				getDos()[getFile_pos()] = (byte)((i >> 24) & 0xFF);
				getDos()[getFile_pos()+1] = (byte)((i >> 16) & 0xFF);
				getDos()[getFile_pos()+2] = (byte)((i >> 8) & 0xFF);
				getDos()[getFile_pos()+3] = (byte)(i & 0xFF);
			}
		}
        catch (java.io.IOException ioException)
		{
			setStat(-1);
			return 0;
		}
        setStat(4);
        setFile_pos(getFile_pos()+4);
		return 4;
	}

    /**
     * This method reads a 16-bit value from the file stream.
     * 
     * @return short The 16-bit value read from file stream or zero if an 
     * 					error occurs.
     */
    public short  readShort()
	{
        short	s;
        s = 0;
        try
		{
			if (raf != null)
			{
				s = raf.readShort();
			}
			else if (dis == null)
			{
				if (getDos() != null)
				{
					s = (short)(((short)(getDos()[getFile_pos()] & 0xFF) << 8) | (short)(getDos()[getFile_pos()+1] & 0xFF));
				}
			}
			else
			{
				if (getFile_pos() >= getLength() && inputStream == null)
				{
					setStat(-1);
					return 0;
				}
				if (!ensureLoaded(getFile_pos()+2))
				{
					setStat(-1);
					return 0;
				}
				s = dis.readShort();
			}
		}
        catch (java.io.IOException ioexception)
		{
			setStat(-1);
            return 0;
		}
        setStat(2);
        filePos = filePos+2;
        return s;
    }
	
	public short writeShort(short s)
	{
        try
		{
			if (getDos() == null)
			{
				getRas().writeShort(s);
			}
			else
			{
				// Grows at most once per call, so growBy must be at least 2.
				if (getFile_pos()+2 >= getLength() && growBy != 0)
				{
					byte[] dosTemp = getDos();
					setDos(new byte[getLength()+growBy]);
					System.arraycopy(dosTemp, 0, getDos(), 0, getLength());
					setLength(getLength()+growBy);
					dosTemp = null;
				}
				getDos()[getFile_pos()] = (byte)((s >> 8) & 0xFF);
				getDos()[getFile_pos()+1] = (byte)(s & 0xFF);
			}
		}
        catch (java.io.IOException ioException)
		{
			setStat(-1);
			return 0;
		}
        setStat(2);
        setFile_pos(getFile_pos()+2);
		return 2;
	}

    /**
     * This method reads 'len' bytes of data from the file stream.
     * 
     * @param bufPtr The buffer into which the data is read.
     * 
     * @param offset The beginning offset for filling the buffer.
     * 
     * @param len The maximum number of bytes to read.
     * 
     * @throws IOException This method throws an IOException when there are file I/O errors.
     * 
     * @return int Total number of bytes read into the buffer, or -1 if there is
     * not amount bytes to read from file.
     */
    public int readBuffer(byte [] bufPtr,
	    					int offset,
	    					int len) throws java.io.IOException
	{
            
		// Outside URL mode, a request past length is cut to the bytes left: length 100, position
		// 90 and len 20 reads 10. Status ends as that count, so a short read shows only in the
		// return value. A position already past length returns -1.
		if (raf != null)
		{
			length = (int)raf.length();
		}
		if (len + filePos > length && inputStream == null)
		{
			len = length - filePos;
			setStat(-1);
			
			if (len < 0)
			{
				return -1;
			}
		}
		if (raf != null)
		{
			raf.readFully(bufPtr, offset, len);
		}
		else if (dis != null)
		{
			if (!ensureLoaded(getFile_pos() + len))
			{
				setStat(-1);
				return 0;
			}
			dis.readFully(bufPtr, offset, len);
		}
		else
		{
			int i0;
			for (i0 = 0; i0 < len; i0++)
			{
				bufPtr[i0 + offset] = getDos()[getFile_pos() + i0];
			}
		}

		setStat(len);
		filePos += len;
		return len;
    }
	
    /**
     * This method reads 'len' bytes of data from the file stream.
     * 
     * @param bufPtr The buffer into which the data is read.
     * 
     * @param offset The beginning offset for filling the buffer.
     * 
     * @param len The maximum number of bytes to read.
     * 
     * @return int Total number of bytes read into the buffer, -1 if there is
     * not amount bytes to read from file, or zero on an I/O error.
     */
    public int readFully(byte [] bufPtr,
	    					int offset,
	    					int len)
	{
		int bytesRead = 0;
		try
		{
			// An IOException, such as end of file from raf, leaves the result 0 and status -1.
			bytesRead = readBuffer(bufPtr, offset, len);
		}
		catch(IOException e)
		{
			setStat(-1);
		}
		return bytesRead;
	}
	
    /**
     * This method writes 'len' bytes of data to the file stream.
     * 
     * @param bufPtr The buffer from which the data is written.
     * @param offset The beginning offset in the buffer.
     * @param len The number of bytes to write.
     * @return int Total number of bytes written from the buffer.
     */
    public int writeFully(byte [] bufPtr,
	    					int offset,
	    					int len)
	{
		try
		{
			if (getDos() == null)
			{
				getRas().write(bufPtr, offset, len);
			}
			else
			{
				// Grows in growBy steps until the data ends before the array end. Length 100,
				// growBy 64, position 90 and len 50 gives 164.
				while (getFile_pos()+len >= getLength() && growBy != 0)
				{
					byte[] dosTemp = getDos();
					setDos(new byte[getLength()+growBy]);
					System.arraycopy(dosTemp, 0, getDos(), 0, getLength());
					setLength(getLength()+growBy);
					dosTemp = null;
				}
			
				for (int i0 = 0; i0 < len; i0++)
				{
					getDos()[getFile_pos() + i0] = bufPtr[i0 + offset];
				}
			}
		}
		catch(java.io.IOException e)
		{
			setStat(-1);
			return 0;
		}
		setStat(len);
        setFile_pos(getFile_pos() + len);
        if (getFile_pos() > getLength())
		{
			setLength(getFile_pos());
		}
		return len;
	}
	
    /**
     * Set the file pointer position relative to the current position (1), the 
     * start of the file (0) or the end of the file (2).
     * 
     * @param displacement Amount of offset in number of bytes to move file pointer.
     * @param displaceType 1 for the current position, 0 for the start, 2 for the end.
     * @throws IOException Throws an IOException when the underlying I/O fails.
     * @return int The filePos instance.
     */
	public int seekExcept(int displacement,
							int displaceType)
							throws java.io.IOException
	{
		int oldPos = filePos;

		if (displaceType == STREAM_SEEK_CUR)
		{
			if (displacement < 0)
			{
				// In memory mode only filePos changes; raf is moved only when neither buffer is
				// set.
				if (dis == null && dos == null && raf != null)
				{
					raf.seek(filePos+displacement);
				}
				else if (dis != null)
				{
					if (ensureLoaded(filePos+displacement))
					{
						// A stream cannot step back, so it is reset to its mark (the start for a
						// byte array stream) and skipped forward to the target.
						dis.reset();
						dis.skipBytes(getFile_pos() + displacement);
					}
				}
				filePos = filePos + displacement;
			}
			else
			{
				if (dis == null && dos == null && raf != null)
				{
					raf.seek(filePos+displacement);
				}
				else if (dis != null)
				{
					// A forward move past length without a live URL input is refused: the position
					// is kept and status is -1.
					if (filePos+displacement > getLength() && inputStream == null)
					{
						setFile_pos(oldPos);
						setStat(-1);
						return oldPos;
					}
					if (ensureLoaded(displacement))
					{
						dis.skipBytes(displacement);
					}
				}
				filePos = filePos+displacement;
			}
		}
		else if (displaceType == STREAM_SEEK_SET)
		{
			if (displacement > filePos)
			{
				if (dis == null && dos == null)
				{
					raf.seek(displacement);
				}
				else if (dis != null)
				{
					if (ensureLoaded(displacement - filePos))
					{
						dis.skip(displacement - getFile_pos());
					}
				}
				filePos = displacement;
			}
			else if (filePos > displacement)
			{
				if (dis == null && dos == null)
				{
					raf.seek(displacement);
				}
				else if (dis != null)
				{
					dis.reset();
					if (displacement < 0)
					{
						displacement = 0;
					}
					dis.skipBytes(displacement);
				}
				filePos = displacement;
			}
		}
		else if (displaceType == STREAM_SEEK_END)
		{
			// Counted from filelength(). Memory mode recomputes from length and caps at length, so
			// length 100 with 10 gives 100, and with -10 gives 90.
			setFile_pos(filelength() + displacement);
			if (dis == null && getDos() == null)
			{
				getRas().seek(getFile_pos());
			}
			else if (dis != null)
			{
				dis.reset();
				dis.skipBytes(getFile_pos());
			}
			else if (getDos() != null)
			{
				setFile_pos(getLength() + displacement);
				if (getFile_pos() > getLength())
				{
					setFile_pos(getLength());
				}
			}
		}
		return filePos;
	}

	/**
	 * On IOException the old position is restored, status is set to -1 and the old position is
	 * returned.
	 */
	public int seek(int displacement, int displaceType)
	{
        int oldPos = getFile_pos();
        try
		{
			seekExcept(displacement, displaceType);
		}
		catch (java.io.IOException ioexception)
		{
            setFile_pos(oldPos);
			setStat(-1);
            return oldPos;
        }
		return getFile_pos();
	}
	
	
	/**
	 * Opens a file or URL. Access modes: 0 read only, 1 read/write,
	 * 2 create new, 3 check existence, 4 HTTP.
	 */
	public int OS_open(String fname,
		    		int access_mode)
		{
		    if (null == fname)
		    {
				setStat(-4);
					return getStat();
		    }
	    
			filename = fname;
	
		  setStat(0);
	    
		    // Mode 3 only probes: it gives 1 if the path exists and -2 if not, and opens nothing.
		    if (3 == access_mode)
		    {
				try
				{
			    	File file = new File(fname);
			    	if (file.exists())
					{
						setStat(1);
					}
			    	else 
					{
						setStat(-2);
					}
				}
				catch (java.lang.SecurityException e)
				{
					setStat(-46);
				}
				catch (java.lang.NullPointerException e)
				{
					setStat(-4);
				}
				catch (Throwable t)
				{
					setStat(-2);
				}
			    return getStat();
	      }
	    
		    try
			{
				if (access_mode == 0)
			    {
					dis = null;
			    	File file = new File(fname);
			    	if (!file.exists())
					{
				    	setStat(-2);
					}
			    	else if (!file.isFile())
					{
				    	setStat(-2);
					}
			    	else if (!file.canRead())
					{
				    	setStat(-46);
					}
			    	else
					{
				    	setRas(new RandomAccessFile(fname, "r"));
						setLength((int)getRas().length());
		    		}
	        
				}
				else if (access_mode == 1)
			    {
					dis = null;
			    	File file = new File(fname);
			    	if (!file.exists())
					{
				    	setStat(-2);
					}
			    	else if (!file.isFile())
					{
				    	setStat(-2);
					}
			    	else if (!file.canRead() || !file.canWrite())
					{
				    	setStat(-46);
					}
			    	else
					{
				    	setRas(new RandomAccessFile(fname, "rw"));
						setLength((int)getRas().length());
					}
				}
				else if (access_mode == 2)
				{
					// Create mode deletes an existing file first, so the file starts empty; a
					// directory at the path gives -2.
					File file = new File(fname);
					if (file.exists() && !file.isFile())
					{
				    	setStat(-2);
					}
					else if (file.exists() && file.isFile() && !file.delete())
					{
				    	setStat(-46);
					}
					if (0 <= getStat())
					{
						dis = null;
						setRas(new RandomAccessFile(fname, "rw"));
					}
				}
				else if (access_mode == 4)
				{
					setRas(null);
					fname = fname.trim();
					// Only spaces are encoded here; encodeURL covers more characters.
					fname = fname.replaceAll(" ", "%20");
					url = new URL(fname);
					urlConnection = url.openConnection();
					urlConnection.connect();
					inputStream = urlConnection.getInputStream();
					setLength(urlConnection.getContentLength());
					// An unknown content length is treated as 200000; run extends it while more
					// arrives and sets it to the loaded size at the end.
					if (getLength() <= 0)
					{
						setLength(200000);
					}
					if (getLength() > Integer.MAX_VALUE - Defines.IBUFFSZ)
					{
						setStat(-38);
					}
					else
					{
						buffer = new byte[Math.min(getLength(), 200000) + Defines.IBUFFSZ];
						dis = new DataInputStream(new ByteArrayInputStream(buffer));
						loaded = 0;
						loader = new Thread(this);
						// run() is called directly, not start(), so the whole download finishes on
						// this thread before OS_open returns.
						loader.run();
					}
				}
			    else
			  {
				    setStat(-38);
			    }
			}
			catch (java.lang.NullPointerException e)
			{
				setStat(-4);
			}
			catch (java.net.MalformedURLException e)
			{
				setStat(-4);
			}
			catch (java.lang.IllegalArgumentException e)
			{
				setStat(-38);
			}
			catch (FileNotFoundException e)
			{
				// Messages are matched by exact wording; any other text falls back to -2.
				if (e.getMessage().endsWith("(Access is denied)"))
				{
					setStat(-46);
				}
				else if (e.getMessage().endsWith("(The system cannot find the file specified)"))
				{
					setStat(-2);
				}
				else if (e.getMessage().endsWith("(The filename, directory name, or volume label syntax is incorrect)"))
				{
					setStat(-4);
				}
				else
				{
					setStat(-2);
				}
			}
			catch (SecurityException e)
			{
		    	setStat(-46);
			}
			catch (IOException e)
			{
				if (e.getMessage().endsWith("The filename, directory name, or volume label syntax is incorrect"))
				{
					setStat(-4);
				}
				else
				{
					setStat(-38);
				}
			}
			catch (Throwable t)
		  {
				setStat(-38);
			}
			return getStat();
		}


		/**
		* This method is used to construct a file handle to an already opened or allocated
		* stream.
	    *
	    *@param dataInputStream the DataInputStream from the already opened or allocated
                                file.
		*@param access_mode 0 for a local stream, 1 for an HTTP stream.
		*
		*@return int Return 0 if success, -38 on failure.
		*/
		public int OS_open(
					DataInputStream dataInputStream,
					int access_mode)
		{
			setStat(0);

	    	if (null == dataInputStream)
	    	{
				setStat(-38);
				return getStat();
		 }


			try
			{
		    	if (access_mode == 0)
				{
					setRas(null);
					// The stream must support reset, or the failure gives -38. Length is what is
					// available after rewinding.
					dataInputStream.reset();
					setLength(dataInputStream.available());
					loaded = -1;
					this.dis = dataInputStream;
				}
				else if (access_mode == 1)
				{
					setRas(null);
					// Needs urlConnection from an earlier URL open; without it the failure gives
					// -38.
					setLength(urlConnection.getContentLength());
					loaded = getLength() + Defines.IBUFFSZ + 1;
					this.dis = dataInputStream;
				}
				else
				{
					setStat(-38);
				 }
			 }
			 catch (Throwable t)
			 {
				setStat(-38);
			 }
			 return getStat();
		 }


		/**
		* This method is used to construct a file handle on a memory buffer.
		*
	    *@param content the content to be used first in this file.
	    *@param offset number of bytes to grow the buffer by when writing past its end.
		*@param access_mode the way in which a file was created.
		*
	    *@return int Return 0 if success, -38 if content is null.
		*/
		public int OS_open(byte [] content,
					int offset,
					int access_mode)
		{
			setStat(0);

	    	if (null == content)
			{
				setStat(-38);
				return getStat();
		 }


			setRas(null);
			dis = null;
			setLength(content.length);
			loaded = -1;
			// The caller's array is used in place, and writes land in it until growth swaps in a
			// new one. access_mode is not read.
			setDos(content);
			this.growBy = offset;
			return getStat();
	 }
	 
	 
	public int OS_close()
	{
		buffer = null;
		try
		{
			if (getRas() != null)
			{
				getRas().close();
			}
			else if (dis != null)
			{
				 // Marking everything loaded first lets a pending ensureLoaded wait end.
				 loaded = getLength() + Defines.IBUFFSZ;
				if (loader != null)
				{
					loader.interrupt();
				}
				loader = null;
				dis.reset();
				dis.close();
				inputStream = null;
				dis = null;
				urlConnection = null;
			}
		 }
		 catch (java.io.IOException ioexception){}
		 
		 return 0;
	}

	
	/**
	 * This method is used to remove a file.
	 * 
	 * @param fname the name of the file to be removed.
	 * 
	 * @return int Always 0.
	 */
	public int OS_remove(
		   String fname)
		{
		    File file = new File(fname);
		    file.delete();
		    return 0;
		}

	
	/*******************************************************************************
	 * This method is used to get the file length.
	 *
	 * @return int total number of bytes in file.
	 */
	public int filelength()
	{
		// For raf this is the size on disk, for memory the current position rather than capacity,
		// and for a stream the length. On an I/O error, length is returned.
		int fileLength = getLength();
		try
		{
			if (getRas() != null)
			{
		    	fileLength = (int)getRas().length();
			}
			else if (getDos() != null)
			{
		    	fileLength = getFile_pos();
			}
			else if (dis != null)
			{
		    	fileLength = getLength();
			}
		}
		catch(IOException e)
		{
		}
	    return fileLength;
	}


@Override
public void run()
{
	try
	{
		if (buffer == null)
		{
			inputStream = null;
			return;
		}
		// Reads 1000-byte chunks, growing the buffer before a chunk could overflow it, until
		// length is reached or read returns nothing.
		int bytesRead = 1000;
		do
		{
			if (loaded + 1000 > getLength() && urlConnection.getContentLength() <= 0)
			{
				setLength(getLength() + 200000);
			}
			if (loaded < getLength())
			{
				if (loaded + 1000 > buffer.length)
				{
					growBuffer();
				}
				bytesRead = inputStream.read(buffer, loaded, 1000);
				loaded += Math.max(bytesRead, 0);
			}
		}
		while (loaded < getLength() && bytesRead > 0);
		if (urlConnection.getContentLength() <= 0)
		{
			setLength(loaded);
		}
	 }
	 catch (IOException ioexception)
	 {
		loaded = getLength() + Defines.IBUFFSZ + 1;
	 }
	 inputStream = null;
	 // Set past length plus IBUFFSZ, so ensureLoaded treats any position up to there as available.
	 loaded = getLength() + Defines.IBUFFSZ + 1;
}
    
 // Waits until the URL data up to pos is loaded; false on timeout.
 boolean ensureLoaded(int pos)
 {
	 if (urlConnection == null)
	 {
		 return true;
	 }
	 if (pos < loadedCount())
	 {
		 return true;
	 }
	 long deadline = System.currentTimeMillis() + 30000L;
	 for ( ; (pos >= loadedCount()) ; )
	 {
		 if (deadline < System.currentTimeMillis())
		 {
			 return false;
		 }
		 // The expected length is reached but the input is still open, so more data is assumed.
		 // The data is copied into a buffer 202000 bytes larger, the stream is repositioned at
		 // filePos and length is raised by 200000.
		 if (loadedCount() >= getLength() && inputStream != null)
		 {
			 byte[] buff = new byte[loadedCount()+202000];
			 System.arraycopy(buffer, 0, buff, 0, loadedCount());
			 dis = new DataInputStream(new ByteArrayInputStream(buff));
			 try
			 {
				 dis.skipBytes(getFile_pos());
			 }
			 catch (IOException e){}
			 buffer = buff;
			 buff = null;
			 setLength(getLength()+200000);
		 }
	 }
	 return true;
 }
 
 int loadedCount()
 {
    return loaded;
 }

 // Enlarges the memory buffer as the URL data arrives.
 private void growBuffer()
 {
	 // Doubles capacity, or takes loaded+1000 if that is larger, capped at length+IBUFFSZ. A
	 // 1000-byte buffer with 500 loaded becomes 2000.
	 long size = Math.max(2L * buffer.length, loaded + 1000L);
	 size = Math.min(size, (long)getLength() + Defines.IBUFFSZ);
	 byte[] buff = new byte[(int)size];
	 System.arraycopy(buffer, 0, buff, 0, Math.min(buffer.length, buff.length));
	 // The new stream starts at 0, so it is skipped to filePos to keep reads in place.
	 dis = new DataInputStream(new ByteArrayInputStream(buff));
	 try
	 {
		 dis.skipBytes(getFile_pos());
	 }
	 catch (IOException e){}
	 buffer = buff;
 }


	public static String encodeURL(String input)
	{
		if (input == null)
		{
		  return null;
		}
		// replaceAll takes regexes, hence the escapes on $ ( ) * + [ ]. Only the listed characters
		// change, and "%" is left as is.
		input = input.replaceAll(" ", "%20");
		input = input.replaceAll("!", "%21");
		input = input.replaceAll("#", "%23");
		input = input.replaceAll("\\$", "%24");
		input = input.replaceAll("&", "%26");
		input = input.replaceAll("'", "%27");
		input = input.replaceAll("\\(", "%28");
		input = input.replaceAll("\\)", "%29");
		input = input.replaceAll("\\*", "%2A");
		input = input.replaceAll("\\+", "%2B");
		input = input.replaceAll(",", "%2C");
		input = input.replaceAll("@", "%40");
		input = input.replaceAll("\\[", "%5B");
		input = input.replaceAll("\\]", "%5D");
		return input;
	}

	/**
	 * The length must equal expectedLength. Under 32 bytes, data is the full content. Otherwise data is a
	 * 32-byte sample: the first 16 bytes, then 16 bytes taken at a fixed stride. Any exception
	 * gives false.
	 */
	public boolean isSameFile(int expectedLength, byte[]data)
	{
		try
		{
			int i;
			int offset;
			dis.reset();
			i = dis.available();
			if (i == expectedLength)
			{
				if (i < 32)
				{
					for (int pos = 0; pos < expectedLength; pos++)
					{
						if (dis.readByte() != data[pos])
						{
							return false;
						}
					}
					return true;
				}

				for (i = 0; i < 16; i++)
				{
					if (dis.readByte() != data[i])
					{
						return false;
					}
				}

				// With expectedLength 336 the stride is 19, so after the first 16 bytes it skips 19 and
				// compares the byte at 35 with data[16].
				offset = (expectedLength - 16) / 16 - 1;
				for (i = 0; i < 16; i++)
				{
					dis.skipBytes(offset);
					if (dis.readByte() != data[16 + i])
					{
						return false;
					}
				}
				return true;
			}
			return false;
		}
		catch(Exception e)
	 {
				return false;
		 }
	}


	public RandomAccessFile getRas()
	{
		return raf;
	}

	public void setRas(RandomAccessFile raf)
	{
		this.raf = raf;
	}

	public DataInputStream getDis()
	{
		return dis;
	}

	public void setDis(DataInputStream dis)
	{
		this.dis = dis;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public int getStat()
	{
		return status;
	}

	public void setStat(int stat)
	{
		this.status = stat;
	}

	public byte[] getDos()
	{
		return dos;
	}

	public void setDos(byte[] dos)
	{
		this.dos = dos;
	}

	public int getFile_pos()
	{
		return filePos;
	}

	public void setFile_pos(int file_pos)
	{
		this.filePos = file_pos;
	}
}
