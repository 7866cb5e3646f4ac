package com.quanelix.licensemanager;

import com.quanelix.licensing.v4.common.Enums;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LicenseManagerTest {

    @Test
    void runsLicenceLessWithTheEvaluationWatermark() {
        LicenseManager.loadLicenseLess();

        assertTrue(LicenseManager.isLicenseLess());
        assertTrue(LicenseManager.IsEvaluation());
        assertEquals(Enums.LicenseType.None, LicenseManager.licenseType());
        assertEquals(0, LicenseManager.getStatus());
        assertEquals(0, WatermarkManager.pagesRemaining());
        assertEquals("Acme Imaging Evaluation", WatermarkManager.getWatermark(Enums.Format.standard));
    }

    @Test
    void refusesALicenceThatIsNotGenuine() {
        String forged = "{\"GeneratedBy\":\"test\",\"GeneratedOn\":\"01-01-2026\",\"core\":{\"SerialNumber\":\"1\","
                + "\"Company\":\"Test\",\"OrderNumber\":\"1\",\"License_ExpirationDate\":\"01-01-2099\","
                + "\"Maintenance_ExpirationDate\":\"01-01-2099\",\"Products\":[\"RasterMasterJava\"],"
                + "\"LicenseType\":\"Evaluation\",\"OEM\":\"\",\"CanOEM\":false},"
                + "\"rastermaster\":null,\"virtualviewer\":null,\"Signature\":\"AAAA\"}";

        assertEquals(-57, LicenseManager.loadLicenseJson(forged));
        assertTrue(LicenseManager.isLicenseLess());
        assertEquals(-57, LicenseManager.loadLicenseFile("does-not-exist-sLicense.json"));
        assertEquals("Acme Imaging Evaluation", WatermarkManager.getWatermark(Enums.Format.pdf));
    }
}
