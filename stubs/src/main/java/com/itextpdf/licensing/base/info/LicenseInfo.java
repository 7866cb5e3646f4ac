/*
 * Stand-in for iText's description of a loaded licence. The LicenseKey stand-in never loads one,
 * so no instance of it is ever made.
 */
package com.itextpdf.licensing.base.info;

import java.util.Date;

public class LicenseInfo {
    private final String product;
    private final Date expire;

    LicenseInfo(String product, Date expire) {
        this.product = product;
        this.expire = expire;
    }

    public String getProduct() {
        return product;
    }

    public Date getExpire() {
        return expire;
    }
}
