/*
 * Stand-in for iText's licence-key loader (com.itextpdf.licensing.base.LicenseKey), which is not
 * used by this SDK. It is a licence check and stays one: no iText key exists here, so every key
 * offered to it is refused and no licence is ever loaded.
 */
package com.itextpdf.licensing.base;

import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.info.LicenseInfo;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public final class LicenseKey {
    private LicenseKey() {
    }

    /**
     * Always throws; iText's own loader loads the key.
     */
    public static void loadLicenseFile(InputStream stream) {
        throw new LicenseKeyException("No iText licence can be loaded: iText is not part of this SDK");
    }

    public static void unloadLicenses() {
    }

    public static List<LicenseInfo> getLoadedLicensesInfo() {
        return Collections.emptyList();
    }
}
