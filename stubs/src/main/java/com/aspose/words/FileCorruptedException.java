/*
 * Stand-in for Aspose.Words' exception for a corrupt document
 * (com.aspose.words.FileCorruptedException). Aspose is not part of this SDK; the Document stand-in
 * fails before it could throw this.
 */
package com.aspose.words;

public class FileCorruptedException extends Exception {
}
