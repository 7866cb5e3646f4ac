/*
 * Extracts the bundled JNI wrapper library from the classpath, writes it into the library
 * directory, and loads it with System.load after a hash check. Subclasses supply only the resource
 * path, and the written file takes its name from the last segment of that path.
 */
package com.quanelix.rastermaster.heic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class LibHeifLoader implements LibraryLoadable {
    private ResourceExtractor extractor;
    protected LibraryFactory libraryFactory;
    protected FileDataStore store;

    public LibHeifLoader(ResourceExtractor resourceExtractor,
                         LibraryFactory libraryFactory,
                         FileDataStore store) {
        this.extractor = resourceExtractor;
        this.libraryFactory = libraryFactory;
        this.store = store;
    }

    @Override
    public void load() throws LibraryLoadException {
        try {
            InputStream is = extractor.getResourceAsStream(getWrapperLibResourcePath());
            byte[] bytes = readStream(is);
            // The hash is taken from the extracted bytes, so the check confirms that the file on
            // disk still matches what was just written before it is loaded.
            IntegrityCheck ic = new IntegrityCheck(bytes);
            String filename = getLibraryFileName();
            String writtenFilename = store.storeData(bytes, filename);
            File f = store.getFile(writtenFilename);
            libraryFactory.create(f.toPath(), ic).load();
        } catch (IOException e) {
            // Failures to read the resource, write the file or find it for the loader all surface
            // as LibraryLoadException.
            throw new LibraryLoadException(e);
        }
    }

    private String getLibraryFileName() {
        String[] pieces = getWrapperLibResourcePath().split("/");
        // For the Linux resource path this yields libheifwrapper.so.
        return pieces[pieces.length - 1];
    }

    private byte[] readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = stream.read(buffer)) != -1)
            bos.write(buffer, 0, n);
        return bos.toByteArray();
    }

    protected abstract String getWrapperLibResourcePath();
}
