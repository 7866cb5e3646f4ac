/*
 * Carries the named error for a nonzero native status; unknown codes become HEIF_ERROR_UNKNOWN.
 */
package com.quanelix.rastermaster.heic;

public class LibHeifException extends Exception {
    private LibHeifErrors error;

    public LibHeifException(int code) {
        this.error = LibHeifErrors.fromCode(code);
    }

    public LibHeifErrors getError() {
        return error;
    }
}
