/*
 * Stand-in for iText's writer properties (com.itextpdf.kernel.pdf.WriterProperties), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

public class WriterProperties {
    int compressionLevel = -1;
    byte[] userPassword, ownerPassword;
    int permissions, encryption = -1;

    public WriterProperties setCompressionLevel(int level) {
        compressionLevel = level;
        return this;
    }

    /** Encrypts the written document; encryption 0/1 is RC4 40/128, 2 AES 128, 3 AES 256. */
    public WriterProperties setStandardEncryption(byte[] user, byte[] owner, int permissions, int encryption) {
        userPassword = user;
        ownerPassword = owner;
        this.permissions = permissions;
        this.encryption = encryption;
        return this;
    }

    /**
     * Does nothing here; iText turns on smart mode.
     */
    public WriterProperties useSmartMode() {
        return this;
    }
}
