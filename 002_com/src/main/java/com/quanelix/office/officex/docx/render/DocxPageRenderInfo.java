package com.quanelix.office.officex.docx.render;

import Snow.SNBD_EXTSTREAM;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.docx.parse.DocxDocument;
import com.quanelix.office.officex.docx.parse.DocxTheme;
import com.quanelix.office.officex.helper.Color;
import com.quanelix.office.officex.helper.OfficeRelData;

import java.awt.Graphics2D;
import java.util.Hashtable;

/**
 * this class stores additional rendering information for a page.
 * 
 */
public class DocxPageRenderInfo extends OfficePageRenderInfo {

    /** background color of a page */
    private Color backgroundColor;
    /** document theme of a page */
    private DocxTheme theme;

    /**
     * @return Returns the backgroundColor.
     */
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @return Returns the documentTheme.
     */
    public DocxTheme getTheme() {
        return theme;
    }

    /**
     * Find the theme relationship for each rendered page of a document.
     * 
     * @param index
     *            The location of the page in the whole document.
     * @param pagerender
     *            A <CODE>DocxRender</CODE>object.
     * @param gd2d
     *            A <CODE>Graphics2D</CODE>object.
     * @param extractStream
     *            A <CODE>SNBD_EXTSTREAM</CODE> object.
     * @param flagRenderDependent
     *            A boolean value to specify output for platform dependent or
     *            independent.
     * @param hashMap
     *            The data of all the images in a page.
     * @param theme
     *            A <CODE>DocxTheme</CODE> object.
     */
    public DocxPageRenderInfo(int index, DocxRender pagerender, Graphics2D gd2d, SNBD_EXTSTREAM extractStream,
            boolean flagRenderDependent, Hashtable<String, byte[]> hashMap, DocxTheme theme) {
        super(index, pagerender, gd2d, extractStream, flagRenderDependent, hashMap);

        // A document without a background color gets white, so drawBackground always paints the
        // page.
        if (pagerender.parsedDocument.backgroundColor != null && pagerender.parsedDocument.backgroundColor.color != null) {
            backgroundColor = pagerender.parsedDocument.backgroundColor.color;
        } else {
            backgroundColor = new Color(java.awt.Color.white);

        }

        DocxDocument parsedDocument = pagerender.parsedDocument;
        // This is the default when the document has no relationship ending in "/theme".
        String themeDefinition = "theme1.xml";

        for (Integer intDocRelData : parsedDocument.docRels.keySet()) {

            OfficeRelData indRelData = parsedDocument.docRels.get(intDocRelData);

            if (indRelData.type.endsWith("/theme")) {
                // Only the file name after the last '/' is kept, because themes are looked up by
                // file name; the first matching relationship wins.
                themeDefinition = indRelData.target.substring(indRelData.target.lastIndexOf('/') + 1);
                break;
            }
        }

        // A theme name that is not registered gives null. The result is held only in a local, so
        // the theme field keeps its default value.
        DocxTheme theme1 = parsedDocument.themes.containsKey(themeDefinition) ? parsedDocument.themes.get(themeDefinition)
                : null;

    }

}
