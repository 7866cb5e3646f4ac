package com.quanelix.rastermaster.exceptions;

/**
 * Thrown when a document's format is not recognised or has no SnowDoc class.
 */
public class UnsupportedFormatException extends SnowException {

    private static final long serialVersionUID = 1L;

    public UnsupportedFormatException() {
        super("Unsupported format");
    }

    /**
     * @param ext the extension of the detected format
     */
    public UnsupportedFormatException(String ext) {
        // A null ext appears in the message as the text "null", by Java string concatenation.
        super("Unsupported format: " + ext);
    }
}
