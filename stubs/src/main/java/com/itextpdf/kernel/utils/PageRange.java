/*
 * Stand-in for iText's page range (com.itextpdf.kernel.utils.PageRange), which is not used by this SDK: "1-3, 5, 8-" style lists of 1-based pages.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.utils;

import java.util.ArrayList;
import java.util.List;

public class PageRange {
    private final List<int[]> parts = new ArrayList<int[]>();

    public PageRange() {
    }

    public PageRange(String range) {
        for (String p : range.replace(" ", "").split(",")) {
            if (p.isEmpty())
                continue;
            int dash = p.indexOf('-');
            if (dash < 0)
                addPageSequence(Integer.parseInt(p), Integer.parseInt(p));
            else
                addPageSequence(dash == 0 ? 1 : Integer.parseInt(p.substring(0, dash)),
                        dash == p.length() - 1 ? Integer.MAX_VALUE : Integer.parseInt(p.substring(dash + 1)));
        }
    }

    public PageRange addPageSequence(int from, int to) {
        parts.add(new int[] { from, to });
        return this;
    }

    /** The listed pages that exist in a document of pageCount pages, in order. */
    public List<Integer> getQualifyingPageNums(int pageCount) {
        List<Integer> pages = new ArrayList<Integer>();
        for (int[] p : parts)
            for (int i = Math.max(1, p[0]); i <= Math.min(p[1], pageCount); i++)
                pages.add(i);
        return pages;
    }
}
