/*
 * Stand-in for the viewer application that hosts the com.quanelix.common components (its frames,
 * panels, configuration and server transport are not part of this SDK). It holds only what the
 * components call, so that they can be built and run.
 */
package com.quanelix.snapplet.applets;

import Snow.Snowbnd;

import com.quanelix.common.transport.DocumentInfo;
import com.quanelix.snapserv.transport.pagedata.DocumentModel;

import java.util.Map;

public class SnapServImagePanel extends ImagePanel {
    private final DocumentModel currentDocumentModel;
    private final Map<String, DocumentModel> documentModels;

    public SnapServImagePanel(Snowbnd image, DocumentInfo currentDocument, DocumentInfo[] printableDocuments,
            DocumentModel currentDocumentModel, Map<String, DocumentModel> documentModels) {
        super(image, currentDocument, printableDocuments);
        this.currentDocumentModel = currentDocumentModel;
        this.documentModels = documentModels;
    }

    public DocumentModel getCurrentDocumentModel() {
        return currentDocumentModel;
    }

    public DocumentModel getDocumentModel(String clientInstanceId, String documentId) {
        return documentModels.get(documentId);
    }

    public void javaScriptPrintAudit() {
    }
}
