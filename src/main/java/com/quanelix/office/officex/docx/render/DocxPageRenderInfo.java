package com.quanelix.office.officex.docx.render;

import Snow.SNBD_EXTSTREAM;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.helper.Color;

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
    private OfficeTheme theme;
    /** number of pages in the document, for NUMPAGES fields */
    private int pageCount;

    /**
     * @return Returns the backgroundColor.
     */
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @return Returns the documentTheme.
     */
    public OfficeTheme getTheme() {
        return theme;
    }

    /**
     * @return the number of pages in the document (1 unless the page needs the real count)
     */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Rendering information for one page of a document.
     * 
     * @param pagerender
     *            A <CODE>DocxRender</CODE>object.
     * @param graphics2D
     *            A <CODE>Graphics2D</CODE>object.
     * @param extractStream
     *            A <CODE>SNBD_EXTSTREAM</CODE> object.
     * @param flagRenderDependent
     *            A boolean value to specify output for platform dependent or
     *            independent.
     * @param hashMap
     *            The data of all the images in a page.
     * @param theme
     *            the document theme, or null.
     * @param pageCount
     *            the number of pages in the document.
     */
    public DocxPageRenderInfo(DocxRender pagerender, Graphics2D graphics2D, SNBD_EXTSTREAM extractStream,
            boolean flagRenderDependent, Hashtable<String, byte[]> hashMap, OfficeTheme theme, int pageCount) {
        super(pagerender, graphics2D, extractStream, flagRenderDependent, hashMap);
        this.theme = theme;
        this.pageCount = pageCount;

        // A document without a background color gets white, so drawBackground always paints the
        // page.
        if (pagerender.parsedDocument.backgroundColor != null && pagerender.parsedDocument.backgroundColor.color != null) {
            backgroundColor = pagerender.parsedDocument.backgroundColor.color;
        } else {
            backgroundColor = new Color(java.awt.Color.white);

        }
    }

}
