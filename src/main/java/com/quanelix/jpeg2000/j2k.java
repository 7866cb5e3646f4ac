/*
 * Connects a JPEG 2000 encoder and decoder to the Snow format framework. Saving delegates to
 * J2kSaver. Loading copies the stream from a start offset to its end into memory and runs a
 * SnowDecoder on it, and populateHeader builds the Dib header and palette from a codestream
 * header. Encode and decode parameters share one SnowDecoderParameterList map.
 */
package com.quanelix.jpeg2000;

import Snow.Dib;
import Snow.Dib_Head;
import Snow.FormatFilter;
import Snow.J2KInterface;
import Snow.Rgbquad;
import Snow.SaveInterface;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.quanelix.jpeg2000.jj2000.j2k.codestream.reader.HeaderDecoder;
import com.quanelix.jpeg2000.jj2000.j2k.decoder.SnowDecoder;
import com.quanelix.jpeg2000.jj2000.j2k.io.SnowRandomAccessByteArray;
import com.quanelix.jpeg2000.jj2000.j2k.util.SnowDecoderParameterList;
import com.quanelix.rastermaster.SnbdUtil;

public class j2k 
       extends FormatFilter
       implements J2KInterface,SaveInterface
  {
    

	  
	//--------Encoder Methods--------------//
	  @Override
	  public int saveBitmap (SnbdFileio iHand,Dib dib,Snowbnd snb)
	    {
		  return(J2kSaver.encode(iHand,dib,snb));
	    }

    
  //------------Decode Methods---------------//
  

	  @Override
	  public int decompressImage (int offSet,Snowbnd snb,SnbdFileio iHand,String pluginStatus)
	    {
		  return(decodeFromOffset(offSet,snb,iHand));
	    }
	    
	  
  	@Override
  	public int getPages (SnbdFileio iHand,Snowbnd snb,String pluginStatus)
  	  {
  			return(1);
  	  }
  

  
  
  
  public final static Integer open_j2k(Integer offset, Snowbnd snb, SnbdFileio iHand)
    {
	  int status = decodeFromOffset(offset.intValue(), snb, iHand);
	
	  return(new Integer(status));
	   
    }
  


  
  /**
   * Returns 0 when the decoder finishes and -18 when it throws; open_j2k boxes the same status.
   */
  final static int decodeFromOffset(int offset, Snowbnd snb, SnbdFileio iHand)
    {
	  SnowRandomAccessByteArray in;
	  SnowDecoder    sd;

	  // Read the file from the offset to the end into memory for the decoder
	  byte []byteIn = new byte[iHand.filelength() - offset];
	  // Seeking first makes readFully start at offset; an offset past the file length makes the
	  // array size negative, which throws before the try.
	  iHand.seek(offset,SnbdFileio.STREAM_SEEK_SET);
	  iHand.readFully(byteIn,0,byteIn.length);
	  try
	    {
		  in = new SnowRandomAccessByteArray(byteIn);
		  sd = new SnowDecoder(in,snb,new Dib());
		  sd.run();
		  
		  return 0;
	    }
	  catch (Exception e)
	    {
		  e.printStackTrace();
		  return(-18);
	    }
	  
	  
    }

  


  
  
  
  
  static public void populateHeader (Snowbnd snb,HeaderDecoder hd,Dib out)
    {
      Dib_Head    header;
      
      header = new Dib_Head();
      out.header = header;
      
      header.biHeight = hd.getImgHeight();
      header.biWidth = hd.getImgWidth();

      // Bits per pixel is component 0's original depth times the component count: 8 bits by 3
      // components gives 24, and 1 bit by 1 component gives 1.
      header.biBitCount = (short)(hd.getOriginalBitDepth(0) * hd.getNumComps()) ;
      
      // Depths up to 8 get 2^biBitCount Rgbquad entries, for example 256 for 8 bits, each created
      // before create_dib_palette runs.
      if (header.biBitCount >= 0 && header.biBitCount <= 8)
      {
          out.pRgb = new Rgbquad[1<<out.header.biBitCount];
          for(int i=0;i<1<<out.header.biBitCount;i++)
          {
              out.pRgb[i] = new Rgbquad();
          }
          SnbdUtil.create_dib_palette (out, "tiff");
      }
      
      header.biSize = 40;
      header.biPlanes = 1;
      header.biCompression = 0;
      header.biXPelsPerMeter = 300;
      header.biYPelsPerMeter = 300;
      header.biClrUsed = 0;
      header.biClrImportant = 0;
      // Multiplies the per-row byte count from size_for_long by the height, so width and bit count
      // must be set first.
      header.biSizeImage = SnbdUtil.size_for_long (header.biWidth,header.biBitCount) * header.biHeight;
      
      // Called last so the Snowbnd receives a header with every field and the palette already in
      // place.
      snb.set_header(out);
      
    }

@Override
public void setEncodeParameter(String name, String value) {
   // Writes to the same decoder parameter map as setDecodeParameter, so a key set either way
   // replaces the other.
   SnowDecoderParameterList.getInstance().getParameterList().put(name, value);
		
}

/**
 *  Sets parameter for decoder
 * @param name name of the parameter
 * @param value value of the parameter
 */
@Override
public void setDecodeParameter(String name, String value)
{
    SnowDecoderParameterList.getInstance().getParameterList().put(name, value);
}

@Override
public byte[] extractText(Snowbnd snb, SnbdFileio iHand, int dibp, int[] pMap, int[] pRetLength, int pageno)
	{
	
	// Text extraction is not offered here: pRetLength[0] is set to -7 and null is returned.
	pRetLength[0] = -7;
	return(null);
	}

  }
