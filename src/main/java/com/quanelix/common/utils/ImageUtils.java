package com.quanelix.common.utils;

import Snow.Snowbnd;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Utility class for basic image commands.  That would be commands such as fitToFrame, and other
 * basic static image functions.
 * 
 */
public class ImageUtils {

	/**
	 * This construct is a singleton.
	 */
	private static ImageUtils instance;
	private static Object block = new Object();
	private ImageUtils() { }

	/**
	 * This method returns the scaled size of an image in x, y DPI formats
	 */
	public static Dimension getThumbnailSize( int thumbnailSize, int width, int height,
											  int xDPI, int yDPI) {
		// DPI values below 1 are clamped to 1 so the aspect-ratio division can never divide by
		// zero.
		xDPI = Math.max(xDPI, 1);
		yDPI = Math.max(yDPI, 1);

		// The idea is that we are trying to match up the dimension of the height and
		// width (taking the resolution into account) so:
		// 4/96 = 6/x    96*6/4 = 144
		int thumbWidth;
		int thumbHeight;
		// Compares physical sizes in inches. For example, 800x1000 pixels at 100x100 DPI is 10
		// inches tall, so height gets the full thumbnailSize.
		if (height / (double) yDPI > width / (double) xDPI) {
			// Image is too long in height, so truncate based on height
			thumbHeight = thumbnailSize;
			thumbWidth = getOtherDimension( height, width, thumbHeight, yDPI, xDPI);
		}
		else {
			// Image is too long in width, so truncate based on width
			thumbWidth = thumbnailSize;
			thumbHeight = getOtherDimension( width, height, thumbWidth, xDPI, yDPI);
		}
		return new Dimension(thumbWidth, thumbHeight);
	}

	private static int getOtherDimension( int realKnown, int realUnknown,
						 int newKnown, int knownDPI, int unknownDPI) {
		knownDPI = Math.max(knownDPI, 1);
		unknownDPI = Math.max(unknownDPI,1);
	
		// Scales realUnknown by newKnown/realKnown and corrects for the DPI difference; the result
		// is truncated toward zero. For 1000 tall and 800 wide with a 100 target and equal DPI,
		// the width is 80.
		return (int) (newKnown / (double) (realKnown) * realUnknown * knownDPI / unknownDPI);
	}

	/**
	 * This checks to see if the image needs an adjustment for x- and y-dpi.
	 * If they differ, the image is resized so that both match the x-dpi.
	 */	 
	public static boolean adjustForXYDPI(Snowbnd snowImage) {
		boolean returnValue = false;
		// Returns early when Y DPI is 0, since it is the divisor when the height is rescaled.
		if(snowImage.getYdpi() == 0) {
			// Avoid a divide by zero below
			return false;
		}
		if( snowImage.getXdpi()  != snowImage.getYdpi()) {
			int newWidth = snowImage.getWidth();
			// Multiplying before dividing keeps integer precision, but a very large DPI times
			// height can overflow int.
			int newHeight = snowImage.getXdpi()*snowImage.getHeight()/snowImage.getYdpi();
			snowImage.IMG_resize_bitmap(newWidth,newHeight);
			// The Y DPI is set only after the resize, so the bitmap and its stated resolution stay
			// consistent.
			snowImage.setYdpi(snowImage.getXdpi());
			returnValue = true;
		}
		return returnValue;
	}

	/** 
	 * Returns the ImageUtils singleton
	 */
	public static ImageUtils getInstance() {
		// Locks on a private object so creation happens once even if several threads call this.
		synchronized(block) {
			if(instance == null) {
				instance = new ImageUtils();
			}
			return instance;
		}
	}

	/**
	 * Like the perl command -- splits a string based on the delimiters, and returns an array of strings
	 * representing the substrings.
	 */
	public static String[] splitString(String str, String delimiters) {    
		// Runs of delimiters count as one and empty tokens are never returned, so "a,,b" gives two
		// elements.
		StringTokenizer st = new StringTokenizer(str, delimiters);    
		String[] retVal = new String[st.countTokens()];    

		int i = 0;    
		while (st.hasMoreTokens()) {  
			retVal[i++] = st.nextToken();    
		}    
		return retVal;  
	}

     /**
      * Returns -1 when measuring fails, including when g is null.
      */
     public int getStringWidth(Graphics g,String str) {
         try {
             FontMetrics fm = g.getFontMetrics();
             return fm.stringWidth(str);
         }
         catch (Exception e) {
             return -1;
         }
     }

    public static byte[] increaseBytes(byte[] inByte) {
        // Doubles the capacity and copies the old bytes into the front; an empty input stays
        // empty.
        byte[] retBytes = new byte[inByte.length * 2];
        System.arraycopy(inByte,0,retBytes,0,inByte.length);
        return retBytes;
    }

    /**
     * Utility class to save the hogging of bytes.
     */
    public static byte[] trimBytes(byte[] inByte, int realSize) {
        byte[] retBytes = new byte[realSize];
        // realSize must not be greater than inByte.length, or arraycopy throws.
        System.arraycopy(inByte,0,retBytes,0,realSize);
        return retBytes;
    }

	/**
	 *Fit the zoom of the images to the Height of the canvas
	 */
	public static double fitToHeight(Snowbnd myImage, Rectangle myFit) {
		return fitToHeight(myImage, myFit, null, false);
	}

	/**
	 *Fit the zoom of the images to the Height of the canvas
	 *taking into consideration scrollbars
	 * @param myImage the image that needs to be fit
	 * @param myFit the space to fit it into
	 * @param in the insets (e.g. frame, etc.)
	 * @param scrollable whether the frame will have to scroll
	 */
	public static double fitToHeight(Snowbnd myImage, Rectangle myFit, Insets in, 
			boolean scrollable) {
		// This subtracts from the caller's Rectangle in place; fitToFrame passes in copies for
		// this reason.
		if(in != null) {
			// You need to make sure that if there is an Inset that
			// the area isn't greater than what there really is.
			myFit.width  -= (in.left + in.right);
			myFit.height -= (in.top + in.bottom);
		}

		double retVal = (double) myFit.height/myImage.getHeight() ;
		// if the image is bigger than the component then take into account the width of vsb bar etc.
		if(scrollable) {
			if((retVal)*myImage.getWidth() > myFit.width) {
				// 15 pixels are set aside for a scrollbar when the scaled width overflows. Zoom is
				// a ratio, for example 600/1200 = 0.5.
				retVal = (double) (myFit.height - 15)/myImage.getHeight();
			}
		}
		return retVal;
	}

	/**
	 *Fit the zoom of the images to the Width of the canvas
	 */
	public static double fitToWidth(Snowbnd myImage, Rectangle myFit) {
		return fitToWidth(myImage, myFit, null,false);
	}

	/**
	 *Fit the zoom of the images to the Width of the canvas
	 *taking into consideration scrollbars
	 * @param myImage the image that needs to be fit
	 * @param myFit the space to fit it into
	 * @param in the insets (e.g. frame, etc.)
	 * @param scrollable whether the frame will have to scroll
	 */
	public static double fitToWidth(Snowbnd myImage, Rectangle myFit, Insets in, 
			boolean scrollable) {
		if(in != null) {
			// You need to make sure that if there is an Inset that
			// the area isn't greater than what there really is.
			myFit.width  -= (in.left + in.right);
			myFit.height -= (in.top + in.bottom);
		}

		double retVal = (double) myFit.width/myImage.getWidth() ;
		if(scrollable) {
			if((retVal)*myImage.getHeight() > myFit.height) {
				// Reserves 15 pixels of width for a vertical scrollbar when the scaled height
				// overflows.
				retVal = (double) (myFit.width - 15)/myImage.getWidth();
			}
		}
		return retVal;
	}

	/**
	 *Fit the zoom of the images to the frame
	 */
	public static double fitToFrame(Snowbnd myImage, Dimension myFit) {

		Rectangle fitRect = new Rectangle();
		fitRect.x = 0;
		fitRect.y = 0;
		fitRect.width = myFit.width;
		fitRect.height= myFit.height;
		return fitToFrame(myImage, fitRect, null,false);
	}

	/**
	 *Fit the zoom of the images to the frame
	 */
	public static double fitToFrame(Snowbnd myImage, Rectangle myFit) {
		return fitToFrame(myImage, myFit, null,false);
	}

	/**
	 *Fit the zoom of the images to the frame
	 *taking into consideration scrollbars
	 * @param myImage the image that needs to be fit
	 * @param myFit the space to fit it into
	 * @param in the insets (e.g. frame, etc.)
	 * @param scrollable whether the frame will have to scroll
	 */
	public static double fitToFrame(Snowbnd myImage, Rectangle myFit, Insets in, 
			boolean scrollable) {
		double retVal;

		// Each fit gets its own copy because both calls subtract the insets from the rectangle
		// they are given.
		double widthRatio = fitToWidth(myImage, new Rectangle(myFit), in, scrollable);
		double heightRatio = fitToHeight(myImage, new Rectangle(myFit), in, scrollable);

		// Use the smaller ratio so the whole image fits
		retVal = (widthRatio<heightRatio)?widthRatio:heightRatio;

		return retVal;
	}

	public static int getVSBAdjustment(Snowbnd simage) {
		int vsbAdjust = 0;
		if(simage.vsb != null) {
			vsbAdjust = simage.vsb.getPreferredSize().width;
		}
		return vsbAdjust;
	}

	public static int getHSBAdjustment(Snowbnd simage) {
		int hsbAdjust = 0;
		if(simage.hsb != null) {
			// Uses the preferred height, which is the thickness of a horizontal scrollbar.
			hsbAdjust = simage.hsb.getPreferredSize().height;
		}
		return hsbAdjust;
	}
	/**
	 * getImageResource returns an image - based on the url given.  It does NOT queue it for a load, or do 
	 * any magic - it goes out, grabs the image, and sends it back to be used.
	 */
	public Image getImageResource(String url) {
		try {
			// Resolves through Frame's class loader, so url is a classpath resource path; a
			// missing resource gives null.
			URL myurl = Frame.class.getResource(url);
			if(myurl == null)
				return null;
			return Toolkit.getDefaultToolkit().getImage(myurl);
		}
	    catch (Exception e) {
	    	return null;
	    }
	}

}
