/*
 * Keeps the single license for this product in static state and answers questions about it: type,
 * expiry, maintenance, and which formats are licensed. The static initializer and each load method
 * set sl, then call refreshLicenseState. That call recomputes status and logs a summary. A null sl
 * means license-less mode: nothing counts as expired, and isValid allows every format.
 */
package com.quanelix.licensemanager;

import com.quanelix.licensing.v4.common.Enums;
import com.quanelix.licensing.v4.common.LicenseCommon;
import com.quanelix.licensing.v4.common.tools.SnowLicenseZip;
import com.quanelix.licensing.v4.objects.QuanelixLicense;
import com.quanelix.licensing.v4.validator.SnowLicenseValidator;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("RedundantIfStatement")
public final class LicenseManager
{
    private static final Logger log = LoggerFactory.getLogger(LicenseManager.class);

    /**
     * The current validated license, or null. Each load method replaces it, and a failed load sets
     * it to null.
     */
    protected static QuanelixLicense sl;

    /**
     * Values used: 0 when fine or no license, -57 for the wrong product, -56 for an expired
     * license or expired maintenance. Only refreshLicenseState writes it.
     */
    private static int status;

    public static final String licenseRevision = "v4.0";

    //  Static initializer: runs once, when this class is first initialized.
    //
    static
    {
        // A validation failure leaves the class in license-less mode instead of failing class
        // initialization.
        try
        {
            sl = SnowLicenseValidator.ValidateLicense();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            sl = null;
        }
        refreshLicenseState();
    }

    private static void refreshLicenseState()
    {
        // Reset first, so a status from an earlier license never survives a reload.
        status = 0;

        if (sl == null)
        {
            log.info("No license loaded!");
            status = 0;
            return;
        }

        // A license for another product is discarded here, so every later query treats the state
        // as license-less.
        if (!sl.core.Product_IsLicensed(Enums.Product.RasterMasterJava))
        {
            sl = null;
            status = -57;
            log.error("This license is not valid for this product!");
            return;
        }

        // The expiry check and the maintenance check are independent. Either one, or both, sets
        // status to -56, and logging continues afterwards.
        if (isExpired())
        {
            log.error("This license is expired!");
            log.error(String.format("License expired on %s.", sl.core.License_ExpirationDate));
            status = -56;
        }

        if (isMaintainenceExpired())
        {
            log.error("This license is too old for this build!");
            log.error(String.format("Built on %s. License maintenance expires on %s.", BuildInfo.BUILD_DATE, sl.core.Maintenance_ExpirationDate));
            status = -56;
        }

        if (sl.core.LicenseType == Enums.LicenseType.None)
        {
            log.info("License-less / watermarked mode enabled");
        }
        else
        {
            // Joins the licensed format names, for example "PDF, TIFF", for the summary log line.
            String formats = Arrays.stream(sl.rastermaster.Formats).map(x -> x.Name).collect(Collectors.joining(", "));
            log.info(String.format("Licensed to %s as %s. Expires on %s. Support ends on %s. Enabled formats %s",
                    sl.core.Company, sl.core.LicenseType.toString(), sl.core.License_ExpirationDate, sl.core.Maintenance_ExpirationDate, formats));
        }
    }

    /**
     * True with no license, an expired license, a None license or an Evaluation license. isExpired
     * itself returns false when license-less, so the null check comes first.
     */
    public static Boolean IsEvaluation()
    {
        if (sl == null)
            return true;
        if (isExpired())
            return true;

        if (sl.core.LicenseType == Enums.LicenseType.None)
            return true;

        if (sl.core.LicenseType == Enums.LicenseType.Evaluation)
            return true;

        return false;
    }

    public static int getStatus()
    {
        return status;
    }

    /**
     * Adds the search paths, then runs discovery again. The earlier license is replaced even if
     * the new search fails.
     */
    public static void addLicenseSearchLocations(String... paths)
    {
        SnowLicenseValidator.AddAdditionalSearchPaths(Arrays.asList(paths));
        try
        {
            sl = SnowLicenseValidator.ValidateLicense();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            sl = null;
        }
        refreshLicenseState();
    }

    public static int loadLicenseLess()
    {
        sl = null;
        // Always returns 0; getStatus then reports 0 as well.
        refreshLicenseState();
        return 0;
    }

    /**
     * The return value only covers reading and validating the JSON. A valid but expired license
     * returns 0, with status -56 available from getStatus.
     */
    public static int loadLicenseStream(InputStream stream)
    {
        try
        {
            String json = LicenseCommon.InputStreamToString(stream);
            sl = SnowLicenseValidator.ValidateLicense_ByJSON(json);
            refreshLicenseState();
            return 0;
        }
        catch (Exception ex)
        {
            sl = null;
            refreshLicenseState();
            return -57;
        }
    }

    public static int loadLicenseJar(InputStream stream)
    {
        try
        {
            String json = SnowLicenseZip.GetLicenseInZipStream(stream);

            // An empty string from the zip reader means no license entry was found. Throwing here
            // sends it down the same -57 path as other failures.
            if (json.equals(""))
                throw new Exception("No JSON license found inside the JAR");

            sl = SnowLicenseValidator.ValidateLicense_ByJSON(json);
            refreshLicenseState();
            return 0;
        }
        catch (Exception ex)
        {
            sl = null;
            refreshLicenseState();
            return -57;
        }
    }

    public static int loadLicenseJson(String json)
    {
        try
        {
            // A null argument throws NullPointerException here, which the catch turns into -57.
            if (json.equals(""))
                throw new Exception("No JSON license was provided!");

            sl = SnowLicenseValidator.ValidateLicense_ByJSON(json);
            refreshLicenseState();
            return 0;
        }
        catch (Exception ex)
        {
            sl = null;
            refreshLicenseState();
            return -57;
        }
    }

    public static int loadLicenseFile(String filePath)
    {
        try
        {
            sl = SnowLicenseValidator.ValidateLicense_ByPath(filePath);
            refreshLicenseState();
            return 0;
        }
        catch (Exception ex)
        {
            sl = null;
            refreshLicenseState();
            return -57;
        }
    }

    public static String licensePath()
    {
        return SnowLicenseValidator.LastPath();
    }

    public static String licenseJSON()
    {
        return SnowLicenseValidator.getLastCleanJSON();
    }

    public static String licenseTypeAsString()
    {
        if (sl == null)
            return Enums.LicenseType.None.toString();
        return sl.core.LicenseType.toString();
    }

    public static Enums.LicenseType licenseType()
    {
        if (sl == null)
            return Enums.LicenseType.None;
        return sl.core.LicenseType;
    }

    public static String customerName()
    {
        if (sl == null)
            return "";
        return sl.core.Company;
    }

    public static String orderNumber()
    {
        if (sl == null)
            return "";
        return sl.core.OrderNumber;
    }

    public static String expirationDate()
    {
        if (sl == null)
            return "";
        return sl.core.License_ExpirationDate;
    }

    /**
     * Normalizes the extension before matching: "PDF" becomes ".pdf" and is compared with each
     * Format's Formats array. The first Format in enum order that matches wins. Returns null for
     * an empty or unmatched extension.
     */
    public static Enums.Format mapExtensionToProduct(String extension)
    {
        if (extension.equals(""))
            return null;

        String target = extension.toLowerCase();

        if (!target.startsWith("."))
            target = "." + target;

        for (Enums.Format format : Enums.Format.values())
        {
            if (Arrays.stream(format.Formats).anyMatch(target::equals))
                return format;
        }
        return null;
    }

    public static boolean isExpired()
    {
        if (isLicenseLess())
            return false;

        if (sl == null)
            return true;
        return sl.core.IsExpired();
    }

    /**
     * A build date that cannot be parsed is logged and treated as maintenance not expired.
     */
    public static boolean isMaintainenceExpired()
    {
        if (isLicenseLess())
            return false;

        if (sl == null)
            return true;

        try
        {
            // Locale.ENGLISH keeps parsing of the numeric MM-dd-yyyy pattern independent of the
            // default locale.
            Date buildDate = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH).parse(BuildInfo.BUILD_DATE);
            return sl.core.IsMaintainenceExpired(buildDate);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * In license-less mode every format is allowed. Otherwise, expired maintenance or an expired
     * license rejects every format, standard is always accepted, and any other format needs the
     * license's format list.
     */
    public static boolean isValid(Enums.Format format)
    {
        if (isLicenseLess())
            return true;

        if (isMaintainenceExpired())
            return false;

        if (isExpired())
            return false;

        if (format == Enums.Format.standard)
            return true;

        // sl is non-null here because isLicenseLess returned false above.
        return sl.FormatIsLicensed(format);
    }

    /**
     * A None license type counts as license-less even when a license object is loaded.
     */
    public static Boolean isLicenseLess()
    {
        return sl == null || sl.core.LicenseType == Enums.LicenseType.None;
    }

    public static Boolean Product_IsLicensed(Enums.Product product)
    {
        return sl.core.Product_IsLicensed(product);
    }

    public static String ValidatorVersion()
    {
        return LicenseCommon.BuildVersion();
    }
}
