/*
 * Checks that HEIC files load through LibHeif's native wrapper, and that a library file failing
 * its integrity check is refused. The first test points the library path at a temporary directory,
 * copies a bundled sample there, and asserts the size, depth and colours of two rows. The second
 * writes a fake library and expects load to fail.
 */
package com.quanelix.rastermaster;

import Snow.Snowbnd;

import com.quanelix.rastermaster.heic.IntegrityCheck;
import com.quanelix.rastermaster.heic.IntegrityException;
import com.quanelix.rastermaster.heic.LibHeif;
import com.quanelix.rastermaster.heic.LibraryFile;
import com.quanelix.rastermaster.heic.LibraryLoadException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HeifTest {

    @TempDir
    Path dir;

    @Test
    void heicFileLoadsWithItsSizeThroughTheNativeWrapper() throws Exception {
        LibHeif.SetLibraryPath(dir.toString());
        Path file = dir.resolve("small.heic");
        try (InputStream in = HeifTest.class.getResourceAsStream("small.heic")) {
            Files.copy(in, file);
        }
        Snowbnd page = new Snowbnd();
        // 109 is the code these loads return. Colours are checked against loose thresholds because
        // the encoding is lossy.
        assertEquals(109, page.IMG_decompress_bitmap(file.toString(), 0));
        assertEquals(64, page.getWidth());
        assertEquals(48, page.getHeight());
        assertEquals(24, page.getBitsPerPixel());

        // a red block at 8,8 and a blue one at 36,24 on white, as encoded (lossy)
        byte[] row = new byte[64 * 3];
        page.get_save_raster(row, 12, row.length);
        // Bytes run B, G, R. Pixel 16 of row 12 lies in the red block, so byte 2 is high and byte
        // 0 low; pixel 44 of row 30 is blue, the reverse.
        assertTrue((row[3 * 16 + 2] & 0xff) > 200 && (row[3 * 16] & 0xff) < 60);
        page.get_save_raster(row, 30, row.length);
        assertTrue((row[3 * 44] & 0xff) > 200 && (row[3 * 44 + 2] & 0xff) < 60);
    }

    @Test
    void alteredLibraryFileIsNotLoaded() throws Exception {
        Path lib = Files.write(dir.resolve("libheifwrapper.so"), new byte[] { 1, 2, 3 });
        // The bytes given to IntegrityCheck do not match the file's content {1, 2, 3}, so load
        // throws LibraryLoadException with an IntegrityException as its cause.
        LibraryFile file = new LibraryFile(lib, new IntegrityCheck(new byte[] { 1, 2, 4 }));
        LibraryLoadException e = assertThrows(LibraryLoadException.class, file::load);
        assertInstanceOf(IntegrityException.class, e.getCause());
    }
}
