package com.quanelix.rastermaster;

import Snow.Snowbnd;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageProducer;
import java.awt.image.PixelGrabber;

/**
 * Turns each grabbed row into alternating white and black run ends, thresholding the low byte at
 * 200, and sends it to the output.
 */
class RasterGrabber extends PixelGrabber
{
   Snowbnd output;
   int rowBytes;
   int[] runs;
   int rowIndex;
   public void setPixels(int x, int y, int w, int h, ColorModel m, int[] pix, int off, int scansize)
   {
	  for(int row = 0; row<h; row++)
	  {
	  int i = off + row*scansize;
	  int j = 1;
	  int count = 0;
	  // Assumes w is at least 1 and each row of pix holds w values starting at
	  // off + row*scansize.
	  while(count<w)
	  {
		  
		  
			while((count<w)&&((pix[i]&0xff)>=200))
			{
				i++;
				count++;
			}
			// Each stored value is the column where the run ends, so an empty run repeats the
			// previous end.
			runs[j++]= count; //white run
		  
	  
			while((count<w)&&((pix[i]&0xff)<200))
			{
				i++;
				count++;
			}
			runs[j++]= count; //black run
	  }
	  
	  // Three trailing entries at w close the other-colour lists with no runs.
	  runs[j++]= w; //other colours white
	  runs[j++]= w; //other colours black
	  runs[j++]= w; //other colours trans
	  // The first slot carries the used length times four, counting this header slot too.
	  runs[0] = j<<2;
      output.put_raster(runs, rowIndex++, j);
	  }
   }

   RasterGrabber (Image image, int x, int y, int w, int h,  int[] pix, int off, int scansize, Snowbnd output)
   {
	   this (image.getSource(), x, y, w, h, pix, off, scansize);
	   this.output = output;
	   rowBytes = SnbdUtil.size_for_long(w,1);
	   // Six ints per pixel leaves room for two run ends per column plus the header and three
	   // trailers.
	   runs = new int[6*w];// run could be longer than the image width
	   rowIndex = 0;
   }
   
   RasterGrabber(ImageProducer m,int x, int y, int w, int h,  int[] pix, int off, int scansize)
   {
       super(m,x,y,w,h,pix,off,scansize);
   }
}
