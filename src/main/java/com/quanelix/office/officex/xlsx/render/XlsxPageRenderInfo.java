/*
 * Gathers what drawing one page of a spreadsheet sheet needs: the sheet's parsed data, chosen by
 * index from the document's ordered sheets, plus the style sheet, shared strings, themes, page
 * width and a document id. The remaining constructor arguments go to OfficePageRenderInfo.
 * XlsxPage.draw casts the render info it receives to this type.
 */
package com.quanelix.office.officex.xlsx.render;

import Snow.SNBD_EXTSTREAM;

import com.quanelix.office.officex.OfficePageRenderInfo;
import com.quanelix.office.officex.OfficeTheme;
import com.quanelix.office.officex.helper.OfficeRelData;
import com.quanelix.office.officex.xlsx.parse.XlsxSharedStringsData;
import com.quanelix.office.officex.xlsx.parse.XlsxSheetData;

import java.awt.Graphics2D;
import java.util.Hashtable;

public class XlsxPageRenderInfo extends OfficePageRenderInfo {

    public XlsxSheetData sheetData;
    public XlsxSharedStringsData sharedStrings;
    public XlsxStyleSheetRender styles;
    public Hashtable<String, OfficeTheme> themes;
    /**
     * The constructor never assigns this field, so it stays null unless code elsewhere sets it.
     */
    public OfficeRelData relData;
    private double pageWidth;
    private String documentId;

    public double getPageWidth() {
        return pageWidth;
    }

    public String getDocumentId() {
        return documentId;
    }

    /**
     * sheetIndex must be a valid index into orderedSheets. A null documentId is stored as an empty
     * string, so getDocumentId never returns null.
     */
    public XlsxPageRenderInfo(XlsxRender render, Graphics2D outputG2, SNBD_EXTSTREAM request, boolean printInks, Hashtable<String, byte[]> sbValues, double pageWidth, int sheetIndex, String documentId) {
        super(render, outputG2, request, printInks, sbValues);
        this.pageWidth = pageWidth;
        this.documentId = documentId != null ? documentId : "";
        this.sheetData = render.parsedDocument.orderedSheets.get(sheetIndex);
        this.styles = render.styleRender;
        this.sharedStrings = render.parsedDocument.sharedStringsData;
        this.themes = render.parsedDocument.themes;
    }
}
