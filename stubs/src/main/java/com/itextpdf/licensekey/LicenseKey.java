/*
 * Stand-in for the licence-key loader of iText 7.0/7.1 (com.itextpdf.licensekey.LicenseKey), which
 * is not used by this SDK. It is a licence check and stays one: no iText key exists here, so every
 * key offered to it is refused and no licence is ever loaded.
 */
package com.itextpdf.licensekey;

import java.io.InputStream;

/**
 * Both loaders always throw, whereas iText's load the key.
 */
public class LicenseKey {
    private LicenseKey() {
    }

    public static void loadLicenseFile(InputStream stream) {
        throw new LicenseKeyException("No iText licence can be loaded: iText is not part of this SDK");
    }

    public static void loadLicenseFile(String path) {
        throw new LicenseKeyException("No iText licence can be loaded: iText is not part of this SDK");
    }
}
