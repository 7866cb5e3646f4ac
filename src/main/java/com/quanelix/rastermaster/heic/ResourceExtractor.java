package com.quanelix.rastermaster.heic;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceExtractor {
    /**
     * Loads a resource into an input stream.
     *
     * @param resourceName The name of the resource to load
     * @return An input stream containing the resource. The resource is buffered.
     * @throws IOException if the resource doesn't exist or there is another problem reading the resource.
     */
    public BufferedInputStream getResourceAsStream(String resourceName) throws IOException {
        // Class.getResourceAsStream treats a relative name as relative to this package, so only
        // absolute names are allowed.
        if (!resourceName.startsWith("/")) {
            throw new IOException("Java resources must be an absolute path!");
        }
        InputStream resultStream = ResourceExtractor.class.getResourceAsStream(resourceName);
        // A null result means the resource is missing from the classpath.
        if (resultStream == null)
            throw new IOException("The specified resource was not found!");
        return new BufferedInputStream(resultStream);
    }
}
