/*
 * Stand-in for the viewer application that hosts the com.quanelix.common components (its frames,
 * panels, configuration and server transport are not part of this SDK). It holds only what the
 * components call, so that they can be built and run.
 */
package com.quanelix.io;

import com.quanelix.snapserv.transport.pagedata.DocumentModel;

/** The viewer's server protocol; with no server here, an export has nothing to return. */
public class FlexSnapSIProtocolLayer {
    public byte[] getExportedDocument(String clientInstanceId, DocumentModel document, int format, int[] pages,
            Object context) throws Exception {
        throw new Exception("No document server is connected");
    }
}
