/*
 * Loader for every non-Windows system; it only names the bundled wrapper shared object and leaves
 * extraction and loading to LibHeifLoader.
 */
package com.quanelix.rastermaster.heic;

public class LibHeifLinuxLoader extends LibHeifLoader {
    public LibHeifLinuxLoader(ResourceExtractor resourceExtractor,
                              LibraryFactory libraryFactory,
                              FileDataStore store) {
        super(resourceExtractor, libraryFactory, store);
    }

    @Override
    protected String getWrapperLibResourcePath() {
        return "/com/quanelix/rastermaster/heic/jni/libheifwrapper.so";
    }
}
