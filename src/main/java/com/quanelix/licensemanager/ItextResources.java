/*
 * Loads the iText license JSON into iText's LicenseKey registry and reports whether every loaded
 * license is still current. LoadLicense reads the bundled classpath resource unless a JSON string
 * was accepted earlier; in that case it reloads that string. Both paths go through
 * loadLicenseFromStream. That method replaces any licenses already loaded, then logs each
 * license's expiry. An expiry within the warning window is logged at error level. The shared
 * static state is the cached JSON and the loaded flag.
 */
package com.quanelix.licensemanager;

import com.itextpdf.licensing.base.LicenseKey;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.info.LicenseInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItextResources {

    private static Logger log = LoggerFactory.getLogger(ItextResources.class);

    private static long expiryWarningDays = 90;

    private static String licenseResourcePath = "/com/quanelix/licensemanager/itextkey/itextkey.json";

    /**
     * Empty until LoadLicenseJson succeeds. Loading from the bundled resource never fills it.
     */
    private static String cachedLicenseJson = "";

    /**
     * Set after the first successful loadLicenseFile call, so each later load unloads the previous
     * licenses first.
     */
    private static boolean loaded = false;

    public static boolean HasLoaded() {
        return loaded;
    }

    /**
     * Class.getResourceAsStream returns null when the resource is missing from the classpath.
     */
    static InputStream openLicenseStream() {
        return ItextResources.class.getResourceAsStream(licenseResourcePath);
    }

    public static boolean LoadLicense() {
        // An empty cache means no caller-supplied JSON has been accepted, so the bundled resource
        // is used. Exceptions other than LicenseKeyException are caught here and turned into
        // false.
        if (cachedLicenseJson.length() == 0) {
            try {
                return loadLicenseFromStream(openLicenseStream());
            }
            catch (Exception ex) {
                log.error("Unable to get the iText license stream", ex);
                ex.printStackTrace();
                return false;
            }
        }

        return LoadLicenseJson(cachedLicenseJson);
    }

    public static boolean LoadLicenseJson(String json) {
        // String.getBytes() with no argument encodes using the platform default charset.
        InputStream jsonInputStream = new ByteArrayInputStream(json.getBytes());
        boolean ret = loadLicenseFromStream(jsonInputStream);
        if (ret) {
            cachedLicenseJson = json;
        }
        return ret;
    }

    static boolean loadLicenseFromStream(InputStream stream) {
        String dateFormat = "MM-dd-yyyy";
        DateFormat df = new SimpleDateFormat(dateFormat);

        boolean licenseExpired = false;
        try {
            // Clears the licenses from an earlier load before the new stream is read.
            if (loaded) {
                LicenseKey.unloadLicenses();
            }
            LicenseKey.loadLicenseFile(stream);

            // Set before the expiry checks, so an expired license still counts as loaded and is
            // unloaded on the next call.
            loaded = true;

            final Date now = Date
                    .from(LocalDateTime.ofInstant(new Date().toInstant(), ZoneId.systemDefault())
                            .atZone(ZoneId.systemDefault()).toInstant());
            // The loop does not stop at the first expired license, so every license gets logged.
            // Any single expired one makes the result false.
            for (LicenseInfo li : (List<LicenseInfo>) LicenseKey.getLoadedLicensesInfo()) {
                if (li.getExpire().before(now)) {
                    String message = String.format("%s expired %s",
                            li.getProduct(),
                            df.format(li.getExpire()));
                    log.error(message);

                    log.error("The iText license has expired! Please contact Acme Imaging technical support.");

                    licenseExpired = true;
                } else {
                    String message = df.format(li.getExpire());
                    // DAYS.between truncates partial days: 89.9 days until expiry gives 89.
                    long daysTillExpiration = ChronoUnit.DAYS.between(LocalDateTime.now(),
                            LocalDateTime.ofInstant(li.getExpire().toInstant(), ZoneId.systemDefault()));
                    message = String.format("%s expires %s",
                            li.getProduct(),
                            message);

                    // With the 90-day window, 30 days left logs at error level and 200 days left
                    // logs at debug level.
                    if (daysTillExpiration <= expiryWarningDays) {
                        log.error(message);
                    }
                    else {
                        log.debug(message);
                    }
                }
            }

            if (licenseExpired) {
                return false;
            }

            return true;
        } catch (LicenseKeyException ex) {
            log.error("Can't load the iText license from the license manager!",
                    ex);

            ex.printStackTrace();
            return false;
        }
    }

}
