/*
 * Converts presentations through one of two Aspose Slides models, Presentation for code 85 and
 * PresentationEx for code 100, chosen by the Snowbnd checks on the first bytes. slideType records
 * which model the presentation field holds, and every page-count, save and thumbnail call casts by
 * it, so the two must stay in step. Outside formats are mapped to Aspose save codes and back
 * around each save. A static lock allows only one conversion at a time across all instances.
 */
package com.quanelix.ooxml;

import Snow.Snowbnd;

import com.aspose.slides.License;
import com.aspose.slides.Presentation;
import com.aspose.slides.PresentationEx;
import com.aspose.slides.Slide;
import com.aspose.slides.SlideEx;
import com.aspose.slides.Slides;
import com.aspose.slides.SlidesEx;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

final class SlidesConverter extends AbstractConverter {
	/**
	 * Static, so it is shared by every instance.
	 */
	private static Object lock = new Object();

	private Object presentation; //Presentation or PresentationEx
	int slideType;

	/**
     * {@inheritDoc}
     */
    @Override int convert (final byte[] source, final OutputStream destination, final int format){
        synchronized(lock){
            return super.convert(source,destination,format);
        }
    }
    
    /**
     * {@inheritDoc}
     */
	@Override
	protected final int applyLicense (final InputStream license){
        try {
            new License().setLicense(license);
            return 0; 
        } catch (Exception ex) {
            return -38; 
        }
    }

	/**
	 * On success slideType becomes 85, so later casts use Presentation; on failure the fields keep
	 * their previous values.
	 */
	private int loadPresentation (final InputStream stream) {
		try {
		    presentation = new Presentation(stream);
		    slideType = 85;
		    return 0;
		} catch(Exception ex) {
		 	return -38; 		
		}
	} 

	/**
	 * A NoClassDefFoundError cause whose message begins with one of two listed class paths gives
	 * -24; any other failure gives -38. The first path retries only while UnsupportedConverter
	 * reports it is unchecked and available.
	 */
	private int loadPresentationEx (final InputStream stream) {
		try {
		    presentation = new PresentationEx(stream);
		    slideType = 100;
		    return 0;
		} catch (Exception ex) {
			// a missing optional library is reported separately
			if (ex.getCause() != null && ex.getCause().getMessage() != null) {										
				if (ex.getCause().getMessage().toLowerCase().startsWith("com/aspose/metafiles/") 	//$NON-NLS-1$
						&& ex.getCause().getClass() == NoClassDefFoundError.class) {
					if (!UnsupportedConverter.isChecked() && UnsupportedConverter.isAvailable()) {
						return loadPresentationEx (stream);			
					} else {
						return -24;
					}
				} else if (ex.getCause().getMessage().toLowerCase().startsWith("com/sun/media/jai/") 		//$NON-NLS-1$
						&& ex.getCause().getClass() == NoClassDefFoundError.class) {
					return -24;											
				} else {
					return -38;
				}	
			} else {
				return -38;
			}
		}		
	} 
		
	/**
	 * Only codes 85 and 100 load; any other code, including -7 from detection, returns -7.
	 */
	protected int loadAs (final InputStream stream, final int format) {
		if (stream == null) {
			return -2; 
		} else if (85 != format && 100 != format) {
			return -7; 						
		} else if (format == 85) {
			return loadPresentation(stream);
		} else if (format == 100) {
			return loadPresentationEx(stream);
		} else {
			return -7; 								
		}
	}
	 
	@Override
	protected final int load (final InputStream stream) {
		// Detection reads the head of the stream and rewinds it, so the same stream is then loaded
		// from its start.
		return loadAs(stream,detectStreamFormat(stream));
	}
	
	private int getLastSlideNumber (final com.aspose.slides.Presentation ppt) {
		try {
			return ppt.getSlides().getLastSlidePosition();
		} catch (Exception ex) {
			return -38;
		}
	}

	/**
	 * Scans every slide for the largest slide number; with no slides it returns 0, and it returns
	 * -7 unless the loaded model is PresentationEx.
	 */
	private int getMaxSlideNumber (final PresentationEx ppt) {
		if (slideType != 100) {
			return -7;
		}
		try {
			final SlidesEx slides = ppt.getSlides();
			final int slideCount = slides.getCount();
			int maxSlideNumber = 0;
			for (int i = 0; i < slideCount; i++) {
				final int slideNumber = slides.get_Item(i).getSlideNumber();
				if (slideNumber > maxSlideNumber) {
					maxSlideNumber = slideNumber;
				}
			}
			return maxSlideNumber;
		} catch (Exception ex) {
			return -38;						
		}
	}	
	
	@Override
	protected final int getPageCount () {
		// -2 when nothing is loaded; otherwise the count comes from the model that slideType
		// names.
		if (presentation == null){
			return -2; 
		} else if(slideType != 85 && slideType != 100){
			return -7;
		} else if (slideType == 85) {
			return getLastSlideNumber((com.aspose.slides.Presentation)presentation);
		} else if (slideType == 100) {
			return getMaxSlideNumber((com.aspose.slides.PresentationEx)presentation);	
		} else {
			return -7;
		}
	}
	
	
	private int savePresentation (final com.aspose.slides.Presentation ppt, final OutputStream stream, final int format){
		try{
			ppt.save(stream,format);
			// The Aspose format is returned on success so save can map it back to the outside
			// code.
			return format;
		}catch(Exception e){
	        return -38; 
		}
    }
    
    
	private static int savePresentationEx (final PresentationEx ppt, final OutputStream stream, final int format) {
		try{
			ppt.save(stream, format);
			return format;
		}catch(Exception e){
			return -38; 
		}
	}
    

	/**
	 * Only Aspose codes 0 and 1 pass; null stream gives -4 and an empty presentation gives -2.
	 */
	private int saveAs (final OutputStream stream, final int format) {
		if (stream == null) {
			return -4; 
		} else if (1 != format && 0 != format) {
			return -7; 						
		} else if (null == presentation) {
			return -2; 
		} else if (85 == slideType) {
			return savePresentation((com.aspose.slides.Presentation)presentation, stream, format);
		} else if (100 == slideType) {
			return savePresentationEx((com.aspose.slides.PresentationEx)presentation,stream,format);
		} else {
			return -7; 						
		}
	}
	
	/**
	 * Clears the buffer, finds the slide whose position equals slideNumber and writes it as a BMP
	 * at full slide size, returning the byte count; -11 when the number exceeds the slide count or
	 * matches no slide.
	 */
	private int renderSlideThumbnail (final Presentation ppt, final ByteArrayOutputStream stream, final int slideNumber) {
	    stream.reset();
	    try {
            final Slides slides = ppt.getSlides();
            final int slideCount = slides.getCount();
            if (slideNumber > slideCount) {
                return -11; 
            }
            for (int i = 0; i < slideCount; i++) {
				final Slide slide = slides.get_Item(i);
				if (slide.getSlidePosition() == slideNumber) {
					final Dimension slideSize = ppt.getSlideSize();
		            final BufferedImage image = slide.getThumbnail(new Dimension(slideSize.width,slideSize.height));
					ImageIO.write(image,"bmp",stream);
					stream.flush();
			        return stream.size(); 
        		}
			}
			return -11; 
		} catch (Exception ex) {
			return -38; 		
        }
    }
    
    
	/**
	 * Scale is 3300 over the slide width, so the image is about 3300 px wide: a 720-unit slide
	 * gives a scale of about 4.58 on both axes.
	 */
	private int renderSlideThumbnailEx (final com.aspose.slides.PresentationEx ppt, final ByteArrayOutputStream stream, final int slideNumber) {
		stream.reset();
		try {
			final SlidesEx slides = ppt.getSlides();
			final int slideCount = slides.getCount();
			if (slideNumber > getMaxSlideNumber(ppt)) {
				return -11; 
			}
			for (int i = 0; i < slideCount; i++) {
				final SlideEx slide = slides.get_Item(i);
				if (slide.getSlideNumber() == slideNumber) {
					final double slideWidth = ppt.getSlideSize().getSize().getWidth();
					final float scale = (float)(3300.0 / slideWidth);
					final BufferedImage image = slide.getThumbnail(scale,scale);
					ImageIO.write(image,"bmp",stream);
					stream.flush();
					return stream.size(); 
				}
			}
			return -11; 
		} catch (Exception ex) {
			return -38;
		}
	}	
    
	/**
	 * Any Throwable from rendering becomes -38, so a failed render never escapes this method.
	 */
	protected int renderThumbnail (final ByteArrayOutputStream destination, final int slideNumber) {
		if (destination == null) {
			return -4; 
		} else if (null == presentation) {
			return -2; 
		}
        try {
			if (85 == slideType) {
				return renderSlideThumbnail((com.aspose.slides.Presentation)presentation, destination, slideNumber);
			} else if(100 == slideType) {
				return renderSlideThumbnailEx((com.aspose.slides.PresentationEx)presentation,destination,slideNumber);
			} else {
				return -7; 						
			}
        } catch (final Throwable t) {
			return -38; 
		}
	}
	
	@Override
	protected final int save (final OutputStream destination, final int format) {
		// For example format 85 maps to 0, saves, and 0 maps back to 85, which is returned; an
		// unmapped format gives -1 here and -7 overall.
		final int internalType = toInternalType(format);
		if (0 <= internalType) {
			final int saveError = saveAs(destination, internalType);
			if (saveError < 0){
				return saveError; 
			} else {
				final int converterType = fromInternalType(saveError);
				if ( converterType > 0) {
					return converterType; 
				}
			}
			return 0; 
		} else {
			return -7; 
		}
	}
	
	@Override
	protected final int detectFormat (final byte[] data) {
		if (data == null) {
			return -2; 
		} else {
			// Inputs under 8 bytes give -13; otherwise a trial load must succeed before 85 or 100
			// is reported.
			if (data.length >= 8) {										
				if (Snowbnd.is_office(data)) {
					// The trial load would replace the loaded presentation, so both fields are
					// saved and restored around it.
					final int lastSlideType = slideType;
					final Object lastPresentation = presentation;
					final int loadError = loadAs(new ByteArrayInputStream(data), 85); 
					presentation = lastPresentation;
					slideType = lastSlideType;
					if (0 <= loadError) {
						return 85;							
					}	
				} else if (Snowbnd.isOOXML(data)) {
					final int lastSlideType = slideType;
					final Object lastPresentation = presentation;
					final int loadError = loadAs(new ByteArrayInputStream(data), 100); 
					presentation = lastPresentation;
					slideType = lastSlideType;
					if (0 <= loadError) {
						return 100;							
					}
				}
				return -7;
			} else {
				return -13;
			}
		}
	}
	
	private int detectStreamFormat (final Object stream) {
		try {			
			// Only a ByteArrayInputStream works; any other stream fails the cast and gives -7.
			// reset returns to the mark, which is the start unless mark was called.
			final ByteArrayInputStream bis = (ByteArrayInputStream)stream;
			byte[] buffer = new byte[64];
			bis.read(buffer);
			bis.reset();
			if (Snowbnd.is_office(buffer)) {
				return 85;						
			} else if (Snowbnd.isOOXML(buffer)) {
				return 100; 
			} else {
				return -7;
			}
		} catch (final Throwable t) {
			return -7;
		}
	}

	/**
	 * Converts a Converter format number to the Aspose save format number.
	 */
	private int toInternalType (final int format) {
		switch (format) {
			case 0:
			case 9:
			case 10:
				return 5;

			case 59:
			case 79:
			case 88:
			case 92:
				return 1;

			case 85:
				return 0;

			case 100:
				return 3;

			default:
				return -1;
		}
	}
	
	/**
	 * Converts an Aspose save format number to the Converter format number.
	 */
	private int fromInternalType (final int format) {
		switch (format) {
			case 0:
				return 85;
			case 1:
				return 59;
			case 3:
				return 100;
			case 5:
				return 0;
			default:
				return -7;
		}
	}
}
