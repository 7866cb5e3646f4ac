package com.quanelix.rastermaster.heic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;

/**
 * Writes and resolves files inside one directory fixed at construction; the filename is joined to
 * it as given.
 */
public class FileDataStore {
    private Path directory;

    public FileDataStore(Path directory) {
        this.directory = directory;
    }

    /**
     * Loads File object from the specified filename.
     * Assumes that this file is in the directory specified in the constructor of this class.
     *
     * @param filename The name of the file to get the File object for
     * @return the File object
     */
    public File getFile(String filename) {
        return new File(directory.toFile(), filename);
    }

    /**
     * Stores the provided data with the specified filename in the directory specified in
     * this class's constructor.
     *
     * @param data     the data to store
     * @param filename the filename to store the data with
     * @return the name of the file where the data exists
     * @throws IOException if a problem occurs writing the data
     */
    public String storeData(byte[] data, String filename) throws IOException {
        // Stays null if opening fails, so the finally block only closes a stream that was actually
        // opened; an existing file is overwritten.
        FileOutputStream os = null;
        try {
            File libFile = getFile(filename);
            os = new FileOutputStream(libFile);
            os.write(data);
        } finally {
            if (os != null)
                os.close();
        }
        // Returns the name it was given, so callers can pass it straight back to getFile.
        return filename;
    }
}
