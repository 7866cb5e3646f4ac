/*
 * Stand-in for the viewer application that hosts the com.quanelix.common components (its frames,
 * panels, configuration and server transport are not part of this SDK). It holds only what the
 * components call, so that they can be built and run.
 */
package com.quanelix.snapplet.applets;

import Snow.SnowAnn;
import Snow.Snowbnd;

import com.quanelix.common.transport.DocumentInfo;

import java.util.HashMap;
import java.util.Map;

public class ImagePanelWithAnnotations extends ImagePanel {
    private final Map<Integer, SnowAnn> annotations = new HashMap<>();

    public ImagePanelWithAnnotations(Snowbnd image, DocumentInfo currentDocument, DocumentInfo[] printableDocuments) {
        super(image, currentDocument, printableDocuments);
    }

    public void setAnnotation(int page, SnowAnn annotation) {
        annotations.put(page, annotation);
    }

    public SnowAnn getAnnotation(int page) {
        return annotations.get(page);
    }
}
