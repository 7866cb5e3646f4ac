package com.quanelix.common.components.print;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Reader;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.attribute.DocAttributeSet;

/**
 *
 * Input Stream Doc supplies a byte array of print data to print services,
 * either directly or as a stream.
 */
public class InputStreamDoc implements Doc {
	/**
	 * Holds the print data as given; the array is not copied, so later changes by the caller show
	 * up in the printed output.
	 */
	byte[] data 		= null;
	ByteArrayInputStream bis = null;
	FileInputStream fis = null;
	DocFlavor flavor    = null;

   	public InputStreamDoc (byte[] data, DocFlavor df) {
		this.data = data;
			this.flavor = df;
        }
        
    public DocAttributeSet getAttributes() {
        // Returning null means the document carries no document-level attributes.
        return null;
    }
    
    public DocFlavor getDocFlavor() {
        return flavor;
    }
    
   /*
    * Returns the raw print data bytes.
    */
    public Object getPrintData() {
        // Returning a field cannot throw, so the catch branch is never reached.
        try {
            return data;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return null;
    }
    
    public Reader getReaderForText() {
       return null;
    }
    
    public InputStream getStreamForBytes() {
    	// Each call creates a fresh stream positioned at byte 0, so repeated reads start from the
    	// beginning.
    	bis = new ByteArrayInputStream(data);
    	return (InputStream) bis;
    }
}
