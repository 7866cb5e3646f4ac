package com.quanelix.ooxml;

import com.aspose.words.Document;
import com.aspose.words.FileCorruptedException;
import com.aspose.words.License;
import com.aspose.words.UnsupportedFileFormatException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

final class WordsConverter extends AbstractConverter {

    private Document document;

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
     * {@inheritDoc}
     */
	@Override
	protected final int load (final InputStream stream) {
        try{
            final Document doc = new Document(stream);
            // Tracked changes are accepted so output shows the final text.
            doc.acceptAllRevisions();
            document = doc;
        }
        catch(UnsupportedFileFormatException e){
            return -7;
        }
        catch(FileCorruptedException e){
            return -3;
        }
        catch(Exception e){
        	// Any other load failure is printed and reported as an error, leaving the previous
        	// document in place.
        	e.printStackTrace();
        	return -38;
        }
        return 0; 
    }

	@Override
	protected final int getPageCount() {
		if(document == null){
			return -2;
		}
		try {
			return document.getPageCount();
		} catch (Exception ex) {
		}
		return -38; 			
	}
	
	/**
	 * Saves the loaded document to the stream in the given Aspose format.
	 * Only the formats 10 and 40 are accepted.
	 * 
	 * @param stream the stream which the method will attempt to write data to.
	 * @param format the Aspose format in which the method will save data.
	 * 
	 * @return -4 for a null stream, -7 for a format that is not accepted, 
	 * -2 when no document is loaded, the page count error or -38 when saving fails; 
	 * on success the format itself for 40 and 0 for 10.
	 */
	private int saveDocument(final OutputStream stream, final int format){
		if(stream == null){
			return -4;
		}
		if(format != 10 && format != 40){
			return -7;
		}
		if (document == null){
			return -2;
		}else if (format == 40){
			// Counting pages first makes page layout failures surface as an error before saving in
			// format 40.
			final int numPages = getPageCount();
			if(numPages < 0){ //has got an error
				return numPages;
			}
			try {
				document.save(stream,format);
				return format;
			} catch (Exception ex) {
			}
			return -38;
		}else {
			try{
				document.save(stream,format);
				return 0;
			}catch(Exception e){
			}
			return -38; 
		}
	}

	/**
     * Saves the loaded document to the OutputStream in the Aspose format 
     * matching the given Converter format.
     * 
	 * @param stream OutputStream which the document is written to
	 * @param format Converter format in which the document will be saved
     * @return a negative error code, the Converter format of the saved output 
     * when it has one, or 0
     */
	@Override
	protected int save (final OutputStream stream, final int format) {
		final int saveFormat = toSaveFormat(format);
		if (saveFormat == 0){
			return -7;
		}
		final int ret = saveDocument(stream,saveFormat);
		if(ret < 0){
			return ret;
		}else {
			// A successful save in format 10 returns 0, which maps to -7 and falls through to 0;
			// format 40 has no reverse mapping either, so save returns 0 for it.
			final int converterFormat = fromSaveFormat(ret);
			if(converterFormat > 0){
				return converterFormat;
			}
		}
		return 0; 
	}

	/**
	 * Loads the byte array and returns the Converter format matching the 
	 * document's original load format.
	 * 
	 * If loading fails, the previously loaded document is kept and the 
	 * load error is returned.
	 * 
	 * @param doc the byte array to be checked
	 * @return -2 for a null array, the load error, the Converter format, 
	 * or -38 if something else fails
	 */
	@Override
	protected int detectFormat (final byte[] doc) {
		if(doc == null){
			return -2;
		}
		// The previous document is restored when loading fails so detection does not discard it.
		final Document lastDocument = document;
		try{
			final InputStream stream = new ByteArrayInputStream(doc);
			final int loadSuccess = load(stream);
			if(loadSuccess >= 0){
				final int format = document.getOriginalLoadFormat();
				return fromSaveFormat(format);
			}
			document = lastDocument;
			return loadSuccess;
		}
		catch(Exception e){
			return -38;	
		}
	}
	
	/**
	 * Converts a Converter format number to the Aspose format number used for saving.
	 */
	private int toSaveFormat (final int format){
		switch (format) {
			case 38:
				return 70;

			case 59:
			case 79:
			case 88:
			case 92:
		        return 40;
		    	
		    case 86:
		        return 10;
		        
		    case 87:
		        return 30;
		        
		    case 93:
		        return 20;
		        
		    case 96: 
		        return 60;
	
		    default:
		        // Unknown converter formats fall back to Aspose format 10 rather than being
		        // rejected, so the zero check in save never triggers.
		        return 10;
		}
	}
	
	/**
	 * Converts an Aspose format number to the matching Converter format number.
	 * @param format an Aspose format number.
	 * @return the Converter format number, or -7 if there is none
	 */
	private int fromSaveFormat(final int format){
		switch(format){
			case 10:
				return 86;
			case 20:
				return 93;
			case 30:
				return 87;
			case 50:
				return 82;
			case 60:
				return 96;
			default:
				return -7;
		}
	}

}
