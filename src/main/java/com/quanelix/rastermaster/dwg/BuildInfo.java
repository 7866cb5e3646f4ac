/*
 * Version numbers that LoadDWG joins into the name prefix of its temporary extraction directory.
 */
package com.quanelix.rastermaster.dwg;

public class BuildInfo {
    public static final int VERSION_MAJOR = 19;
    public static final int VERSION_MINOR = 15;
    public static final int VERSION_REVISION = 0;
    public static final int VERSION_BUILD = 0;
    public static final String VERSION_QUALIFIER = "";
}
