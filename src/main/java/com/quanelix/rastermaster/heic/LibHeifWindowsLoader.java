/*
 * On Windows, first loads libde265.dll and then heif.dll from the library directory, each checked
 * against a fixed SHA-256 digest, and then hands off to the base loader for the wrapper DLL.
 */
package com.quanelix.rastermaster.heic;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;

public class LibHeifWindowsLoader extends LibHeifLoader {
    private Path libDirectory;

    public LibHeifWindowsLoader(ResourceExtractor resourceExtractor,
                                LibraryFactory libraryFactory,
                                FileDataStore store,
                                Path libDirectory) {
        super(resourceExtractor, libraryFactory, store);
        this.libDirectory = libDirectory;
    }

    @Override
    public void load() throws LibraryLoadException {
        IntegrityCheck libde265Integrity = new IntegrityCheck(
                "294d0176c1d1cd64423a8fde2c9d16a263a671320604e10b07516b2e10d869fa");
        IntegrityCheck heifIntegrity = new IntegrityCheck(
                "236ae8b573d5fcc8af5f459e39c5b85f2c2bb6dbb44c91f55d0bcc9fa8d6bb00");

        try {
            File libde265File = new File(libDirectory.toFile(), "libde265.dll");
            File libHeifFile = new File(libDirectory.toFile(), "heif.dll");
            // Both create calls run before any load, so a FileNotFoundException for either missing
            // DLL stops the process before any library is loaded.
            LibraryLoadable libLibde265 = libraryFactory.create(libde265File.toPath(), libde265Integrity);
            LibraryLoadable libHeif = libraryFactory.create(libHeifFile.toPath(), heifIntegrity);

            // The load order is libde265, then heif, then the wrapper via super.load.
            libLibde265.load();
            libHeif.load();
        } catch (FileNotFoundException fnfe) {
            throw new LibraryLoadException(fnfe);
        }

        // Reached only after both DLLs have loaded without error; it then extracts and loads
        // heifwrapper.dll.
        super.load();
    }

    @Override
    protected String getWrapperLibResourcePath() {
        return "/com/quanelix/rastermaster/heic/jni/heifwrapper.dll";
    }
}
