/*
 * Stand-in for the viewer application that hosts the com.quanelix.common components (its frames,
 * panels, configuration and server transport are not part of this SDK). It holds only what the
 * components call, so that they can be built and run.
 */
package com.quanelix.snapplet.applets;

import java.awt.Frame;

public class SnappletFrameWithAnnotations extends SnappletFrame {
    public SnappletFrameWithAnnotations(Frame frame, FlexSnapConfig config, ImagePanelWithAnnotations imagePanel) {
        super(frame, config, imagePanel);
    }
}
