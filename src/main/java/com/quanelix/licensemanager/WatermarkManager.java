package com.quanelix.licensemanager;

import com.quanelix.licensing.v4.common.Enums;

import java.util.concurrent.atomic.AtomicInteger;

@SuppressWarnings("WeakerAccess")
public class WatermarkManager
{
    private static int pageLimit = 1000;
    private static final AtomicInteger pageCount = new AtomicInteger(0);

    // Lowers the evaluation page limit so that only the given number of pages remain
    public static synchronized void setRemainingPages(int pages)
    {
        if (LicenseManager.licenseType() != Enums.LicenseType.Evaluation)
            return;

        if (pages >= pagesRemaining())
            return;

        pageLimit = pagesProcessed() + pages;
    }

    public static int pagesProcessed()
    {
        return pageCount.get();
    }

    /*
     * Returns the number of pages the user can process before enforcement begins.
     * Returns zero when license-less or once the limit has been passed.
     * If there are no limits, returns -1
     */
    public static int pagesRemaining()
    {
        if (LicenseManager.isLicenseLess())
            return 0;

        // The result reaches 0 exactly at the limit and stays 0 beyond it.
        if (LicenseManager.IsEvaluation())
        {
            if (pageCount.get() <= pageLimit)
                return pageLimit - pageCount.get();
            else
                return 0;
        }
        return -1;   // No limit
    }

    public static void delay()
    {
        try
        {
            Thread.sleep(0);
        }
        catch (Exception e)
        {
            // Eat exception on interrupt
        }
    }


    public static String getWatermark(Enums.Format format)
    {
        // The page is counted whether or not a watermark is returned.
        pageCount.incrementAndGet();
        if (addWatermark(format))
                return "Acme Imaging Evaluation";
        return null;
    }

    public static boolean addWatermark(Enums.Format format)
    {
        // The count is compared after incrementing, so with a limit of 1000 the 1001st evaluation
        // page is the first to be watermarked.
        return (LicenseManager.isLicenseLess() ||
                LicenseManager.isExpired() ||
                !LicenseManager.isValid(format) ||
                (LicenseManager.IsEvaluation() && (pageCount.get() > pageLimit))
                );
    }

    public static int incrementPageCount()
    {
        return pageCount.incrementAndGet();
    }

    public static int incrementPageCount(int pages)
    {
        return pageCount.addAndGet(pages);
    }
}
