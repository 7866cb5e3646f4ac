/*
 * Stand-in for iText's name tree (com.itextpdf.kernel.pdf.PdfNameTree), which is not used by this SDK.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.pdf;

import java.util.LinkedHashMap;
import java.util.Map;

public class PdfNameTree {
    private final PdfDictionary root;

    PdfNameTree(PdfDictionary root) {
        this.root = root;
    }

    /** Every name of the tree (or entry of a plain dictionary) with its value. */
    public Map<String, PdfObject> getNames() {
        Map<String, PdfObject> names = new LinkedHashMap<String, PdfObject>();
        if (root != null)
            collect(root, names, 0);
        return names;
    }

    private static void collect(PdfDictionary node, Map<String, PdfObject> names, int depth) {
        PdfArray leaf = node.getAsArray(PdfName.Names);
        PdfArray kids = node.getAsArray(new PdfName("Kids"));
        if (leaf != null) {
            for (int i = 0; i + 1 < leaf.size(); i += 2) {
                PdfObject k = leaf.get(i);
                names.put(k instanceof PdfString ? ((PdfString) k).getValue() : String.valueOf(k), leaf.get(i + 1));
            }
        } else if (kids == null) {
            for (PdfName k : node.keySet())
                names.put(k.getValue(), node.get(k));
        }
        if (kids != null && depth < 32)
            for (int i = 0; i < kids.size(); i++)
                if (kids.getAsDictionary(i) != null)
                    collect(kids.getAsDictionary(i), names, depth + 1);
    }
}
