/*
 * Stand-in for the viewer application that hosts the com.quanelix.common components (its frames,
 * panels, configuration and server transport are not part of this SDK). It holds only what the
 * components call, so that they can be built and run.
 */
package com.quanelix.snapserv.transport.pagedata;

public class DocumentModel {
    private final String documentId;
    private final PageData[] pages;

    public DocumentModel(String documentId, PageData[] pages) {
        this.documentId = documentId;
        this.pages = pages;
    }

    public String getDocumentId() {
        return documentId;
    }

    public PageData getPageData(int pageIndex) {
        return pages[pageIndex];
    }
}
