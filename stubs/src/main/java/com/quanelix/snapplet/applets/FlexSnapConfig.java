/*
 * Stand-in for the viewer application that hosts the com.quanelix.common components (its frames,
 * panels, configuration and server transport are not part of this SDK). It holds only what the
 * components call, so that they can be built and run.
 */
package com.quanelix.snapplet.applets;

import com.quanelix.common.utils.AnnotationProperties;

import java.util.Properties;

/** The viewer's settings, read from the given properties; absent keys take the defaults here. */
public class FlexSnapConfig {
    private final Properties values;
    private AnnotationProperties defaultAnnotationProperties;

    public FlexSnapConfig(Properties values) {
        this.values = values;
    }

    private boolean flag(String key) {
        return Boolean.parseBoolean(values.getProperty(key, "false"));
    }

    public String getClientInstanceId() {
        return values.getProperty("clientInstanceId", "");
    }

    public boolean printMultipleDocuments() {
        return flag("printMultipleDocuments");
    }

    public boolean hasCoverPageCustomField() {
        return flag("coverPageCustomField");
    }

    public boolean autoDetectLandscapePrinting() {
        return flag("autoDetectLandscapePrinting");
    }

    public boolean printWith2D() {
        return flag("printWith2D");
    }

    public boolean nativePrinting() {
        return flag("nativePrinting");
    }

    public boolean modalDialogs() {
        return flag("modalDialogs");
    }

    public String[] getExcludedPrinterNames() {
        String names = values.getProperty("excludedPrinterNames");
        return names == null ? null : names.split(",");
    }

    public int getDefaultPrintDPI() {
        return Integer.parseInt(values.getProperty("defaultPrintDPI", "200"));
    }

    public String[] getCoverPageFields() {
        String fields = values.getProperty("coverPageFields");
        return fields == null ? null : fields.split(",");
    }

    public String getCoverPageDate() {
        return values.getProperty("coverPageDate", "");
    }

    public String getParameter(String name) {
        return values.getProperty(name);
    }

    public AnnotationProperties getDefaultAnnotationProperties() {
        return defaultAnnotationProperties;
    }

    public void setDefaultAnnotationProperties(AnnotationProperties properties) {
        defaultAnnotationProperties = properties;
    }
}
