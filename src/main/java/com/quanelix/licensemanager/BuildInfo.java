package com.quanelix.licensemanager;

public final class BuildInfo {

    public static final int VERSION_MAJOR = 20;
    public static final int VERSION_MINOR = 11;
    public static final int VERSION_REVISION = 0;
    public static final int VERSION_BUILD = 1911;
    public static final String VERSION_QUALIFIER = "";
    /**
     * LicenseManager parses this with the pattern MM-dd-yyyy to check license maintenance, so the
     * format must stay the same.
     */
    public static final String BUILD_DATE = "04-20-2023";
    public static final String GIT_HASH = "f8d6c6ae8d9146503ed84db6b5283ee98d598abe";
    public static final String COPYRIGHT_STRING = "Copyright (c)1996-2023 Acme Imaging Ltd.";

    public static String GetVersionString() {
        // With the constants shown and an empty qualifier, this gives "20.11.0.1911".
        String version = String.format("%d.%d.%d.%d", VERSION_MAJOR, VERSION_MINOR, VERSION_REVISION, VERSION_BUILD);
        if (VERSION_QUALIFIER.length() > 0)
            version += "-";

        return version;
    }
}
