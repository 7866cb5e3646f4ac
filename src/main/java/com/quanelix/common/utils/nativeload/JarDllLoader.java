package com.quanelix.common.utils.nativeload;

import com.quanelix.common.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;

/**
 * Class to load DLLS that are located within a JAR file through the class loader.
 *
 */
public class JarDllLoader {
    /**
     * The subdirectory to store temporary DLL files that are brought out of
     * JAR files.
     */
    private static final String TMP_SUB_DIR = "quanelix";
    /**
     * The system property representing the java temporary directory.
     */
    private static final String JAVA_IO_TMPDIR = "java.io.tmpdir";
    /**
     * The JAR scheme.
     */
    private static final String JAR_SCHEME = "jar";
    /**
     * The file scheme.
     */
    private static final String FILE_SCHEME = "file";

    /**
     * Load dll from JAR through class loader
     *
     * @param clazz        - the class whose resources contain the library.
     * @param libraryName  - The name of the library without platform prefix or extension.
     * @return always true; failures are thrown
     * @throws Exception   - if the library cannot be located, extracted or loaded
     */
    public static boolean loadLibrary(Class clazz, String libraryName) throws Exception {
        loadX(clazz, libraryName);
        return true;
    }


    /**
     * Locate an executable through the class loader, extracting it to the temporary
     * directory when it is inside a JAR.
     *
     * @param clazz        - the class whose resources contain the executable.
     * @param exeName      - The resource name of the executable.
     * @return the executable file, or null if it could not be located
     */
    public static File locateExe(Class clazz, String exeName) {
        String resourceString = exeName;
        URL url = clazz.getResource(exeName);

        // the URL must be either a file or a jar to be turned into a local file
        try {
            // A missing resource gives a null URL, which throws here and ends in the catch
            // returning null.
            URI uri = new URI(url.toString());
            String scheme = uri.getScheme();
            if (scheme.equals(FILE_SCHEME)) {
                File exeFile = new File(uri);
                Logger.getInstance().log(Logger.FINEST, "File exe located at " + uri.toString());
                return exeFile;
            } else if (scheme.equals(JAR_SCHEME)) { // this scheme we have to extract the url
                File tempDir = Files.createTempDirectory(TMP_SUB_DIR).toFile();

                // create a tempfile
                File temporaryExe = new File(tempDir, exeName);
                try {
                    extractURLToFile(temporaryExe, url);
                    Logger.getInstance().log(Logger.FINEST, "jar exe loaded successfully downloaded to " + uri.toString());
                    return temporaryExe;
                } catch (Throwable t) {
                    t.printStackTrace();
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Translate the System Library Name to name of a dll and load it <br>
     * For example on Windows will "sbs4j" will be translated into "sbs4j.dll"
     *
     * @param clazz          The class to be used for loading the dll
     * @param dllLibraryName The name of the dll
     * @throws Exception if the library cannot be located, extracted or loaded
     */
    private static void loadX(Class clazz, String dllLibraryName) throws Exception {
        // mapLibraryName adds the platform prefix and extension, so "sbs4j" becomes "sbs4j.dll" on
        // Windows and "libsbs4j.so" on Linux.
        String dllFileName = System.mapLibraryName(dllLibraryName);
        String resourceString = dllFileName;
        URL url = clazz.getResource(resourceString);

        // convert the URL to something the System.load() call can handle: either a file or a jar
        URI uri = new URI(url.toString());
        String scheme = uri.getScheme();
        // Any scheme other than file or jar returns without loading and without an error.
        if (scheme.equals(FILE_SCHEME)) {
            System.load(new File(uri).getAbsolutePath());
            Logger.getInstance().log(Logger.FINEST, "file dll loaded successfully from " + uri.toString());
        } else if (scheme.equals(JAR_SCHEME)) { // this scheme we have to extract the url
            File tempDir = Files.createTempDirectory(TMP_SUB_DIR).toFile();

            // create a tempfile
            File temporaryDLL = new File(tempDir, dllFileName);
            try {
                // The DLL must be copied out of the JAR first because System.load needs a path on
                // the local file system.
                extractURLToFile(temporaryDLL, url);
                System.load(temporaryDLL.getAbsolutePath());
                Logger.getInstance().log(Logger.FINEST, "jar dll loaded successfully from " + uri.toString());
            } finally {
                // clean up extracted copies of the dll
                File directoryFiles[] = tempDir.listFiles();
                for (int fileIndex = 0; fileIndex < directoryFiles.length; fileIndex++) {
                    // Any file in the temp subdirectory whose name ends with this DLL name
                    // is deleted, not only the file just written.
                    if (directoryFiles[fileIndex].getName().endsWith(dllFileName)) {
                        directoryFiles[fileIndex].delete();
                    }
                }
                tempDir.delete();
            }
        }
    }

    private static void extractURLToFile(File file, URL url) throws IOException {
        InputStream inputStream = url.openStream();
        FileOutputStream outputStream = new FileOutputStream(file);
        byte[] byteArray = new byte[4096];
        int bytesRead = 0;
        // The loop stops on a read of zero or fewer bytes; the streams are closed only when no
        // exception occurs.
        while ((bytesRead = inputStream.read(byteArray)) > 0) {
            outputStream.write(byteArray, 0, bytesRead);
        }
        outputStream.close();
        inputStream.close();
    }
}
