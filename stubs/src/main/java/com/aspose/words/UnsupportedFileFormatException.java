/*
 * Stand-in for Aspose.Words' exception for a file format it cannot read
 * (com.aspose.words.UnsupportedFileFormatException). Aspose is not part of this SDK; the Document
 * stand-in fails before it could throw this.
 */
package com.aspose.words;

public class UnsupportedFileFormatException extends Exception {
}
