/*
 * Stand-in for the viewer application that hosts the com.quanelix.common components (its frames,
 * panels, configuration and server transport are not part of this SDK). It holds only what the
 * components call, so that they can be built and run.
 */
package com.quanelix.snapplet.applets.components.ui.annotations;

import Snow.Snowbnd;

import com.quanelix.snapplet.applets.SnapServImagePanel;
import com.quanelix.snapserv.transport.ContentServerRetrievalInterface;
import com.quanelix.snapserv.transport.pagedata.DocumentModel;

import java.awt.Graphics;

/** The viewer's server-side annotations are not part of this SDK: there are none to paint. */
public class AnnotationPainter {
    public static void printAnnotations(String clientInstanceId, ContentServerRetrievalInterface contentServer,
            int pageIndex, DocumentModel documentModel, Graphics g, SnapServImagePanel imagePanel, Snowbnd image,
            int x, int y, int width, int height, boolean onlyWatermarks, boolean autoLandscape) {
    }
}
