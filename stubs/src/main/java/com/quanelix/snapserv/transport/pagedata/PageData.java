/*
 * Stand-in for the viewer application that hosts the com.quanelix.common components (its frames,
 * panels, configuration and server transport are not part of this SDK). It holds only what the
 * components call, so that they can be built and run.
 */
package com.quanelix.snapserv.transport.pagedata;

import com.quanelix.snapserv.transport.ContentServerRetrievalInterface;

public class PageData {
    private final byte[] content;
    private final int rotateAngle;

    public PageData(byte[] content, int rotateAngle) {
        this.content = content;
        this.rotateAngle = rotateAngle;
    }

    public byte[] getPageContent(String clientInstanceId, ContentServerRetrievalInterface contentServer, int x, int y) {
        return content;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }
}
