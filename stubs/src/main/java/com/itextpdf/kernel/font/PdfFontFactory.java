/*
 * Stand-in for iText's font factory (com.itextpdf.kernel.font.PdfFontFactory), which is not used by this SDK: standard-14 names, TrueType file paths, and font names looked up in the system font folders.
 * Only the members the SDK's callers use; the PDF work is done by Apache PDFBox.
 */
package com.itextpdf.kernel.font;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

public final class PdfFontFactory {
    private static final String[] FONT_DIRS = { "/usr/share/fonts", "C:/Windows/Fonts", "/Library/Fonts",
            "/System/Library/Fonts" };

    private PdfFontFactory() {
    }

    /** A standard-14 font by name (Helvetica, Times-Bold …) or a .ttf file. */
    public static PdfFont createFont(String name) throws IOException {
        Standard14Fonts.FontName std = Standard14Fonts.getMappedFontName(name);
        if (std != null)
            return new PdfFont(std, null);
        File f = new File(name);
        if (!f.isFile())
            throw new IOException("font not found: " + name);
        return new PdfFont(null, f);
    }

    public static PdfFont createFont(String name, String encoding, boolean embedded) throws IOException {
        // encoding and embedded are ignored here; iText applies both.
        return createFont(name);
    }

    /** A font by family name: a standard-14 name or a TrueType file of that name in the font folders. */
    public static PdfFont createRegisteredFont(String name, String encoding) throws IOException {
        // Searches the font folders on each call, .ttf files only; iText finds only fonts
        // registered beforehand.
        if (Standard14Fonts.getMappedFontName(name) != null)
            return createFont(name);
        String want = name.replace(" ", "").toLowerCase(Locale.ROOT);
        for (String d : FONT_DIRS) {
            File f = find(new File(d), want, 0);
            if (f != null)
                return new PdfFont(null, f);
        }
        throw new IOException("font not registered: " + name);
    }

    private static File find(File dir, String want, int depth) {
        File[] files = dir.listFiles();
        if (files == null || depth > 4)
            return null;
        for (File f : files) {
            String n = f.getName().toLowerCase(Locale.ROOT);
            if (f.isFile() && n.endsWith(".ttf") && n.substring(0, n.length() - 4).replace(" ", "").replace("-", "").equals(want.replace("-", "")))
                return f;
        }
        for (File f : files)
            if (f.isDirectory()) {
                File r = find(f, want, depth + 1);
                if (r != null)
                    return r;
            }
        return null;
    }
}
