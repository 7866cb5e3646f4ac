/*
 * Stand-in for the viewer application that hosts the com.quanelix.common components (its frames,
 * panels, configuration and server transport are not part of this SDK). It holds only what the
 * components call, so that they can be built and run.
 */
package com.quanelix.snapplet.applets;

import com.quanelix.snapserv.transport.ContentServerRetrievalInterface;

import java.awt.Frame;
import java.awt.Image;

public class SnapServFrame extends SnappletFrame {
    private final ContentServerRetrievalInterface contentServer;
    private final Object io;
    private final StatusBar statusBar = new StatusBar();
    private final Image letterheadImage;

    public SnapServFrame(Frame frame, FlexSnapConfig config, SnapServImagePanel imagePanel,
            ContentServerRetrievalInterface contentServer, Object io, Image letterheadImage) {
        super(frame, config, imagePanel);
        this.contentServer = contentServer;
        this.io = io;
        this.letterheadImage = letterheadImage;
    }

    public Object getIO() {
        return io;
    }

    public ContentServerRetrievalInterface getContentServerRetrievalInterface() {
        return contentServer;
    }

    public SnapServImagePanel getSnapServImagePanel() {
        return (SnapServImagePanel) getImagePanel();
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    public Image getLetterheadImage() {
        return letterheadImage;
    }
}
