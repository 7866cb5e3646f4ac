/*
 * Stand-in for the viewer application that hosts the com.quanelix.common components (its frames,
 * panels, configuration and server transport are not part of this SDK). It holds only what the
 * components call, so that they can be built and run.
 */
package com.quanelix.snapplet.applets;

import java.awt.Frame;

public class SnappletFrame {
    private final Frame frame;
    private final FlexSnapConfig config;
    private final ImagePanel imagePanel;

    public SnappletFrame(Frame frame, FlexSnapConfig config, ImagePanel imagePanel) {
        this.frame = frame;
        this.config = config;
        this.imagePanel = imagePanel;
    }

    public Frame getFrame() {
        return frame;
    }

    public FlexSnapConfig getConfig() {
        return config;
    }

    public ImagePanel getImagePanel() {
        return imagePanel;
    }
}
