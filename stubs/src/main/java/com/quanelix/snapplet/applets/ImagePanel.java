/*
 * Stand-in for the viewer application that hosts the com.quanelix.common components (its frames,
 * panels, configuration and server transport are not part of this SDK). It holds only what the
 * components call, so that they can be built and run.
 */
package com.quanelix.snapplet.applets;

import Snow.Snowbnd;

import com.quanelix.common.transport.DocumentInfo;

import javax.swing.JPanel;

public class ImagePanel extends JPanel {
    private final Snowbnd image;
    private final DocumentInfo currentDocument;
    private final DocumentInfo[] printableDocuments;

    public ImagePanel(Snowbnd image, DocumentInfo currentDocument, DocumentInfo[] printableDocuments) {
        this.image = image;
        this.currentDocument = currentDocument;
        this.printableDocuments = printableDocuments;
    }

    public Snowbnd getImage() {
        return image;
    }

    public void showError(String message) {
        System.err.println(message);
    }

    public String getClientInstanceId() {
        return "";
    }

    public DocumentInfo getCurrentDocumentInfo() {
        return currentDocument;
    }

    public DocumentInfo[] getPrintableDocuments() {
        return printableDocuments;
    }

    public String getPrintJobName() {
        return currentDocument == null ? "" : currentDocument.getDisplayName();
    }
}
