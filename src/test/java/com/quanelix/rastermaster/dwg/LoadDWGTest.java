/*
 * Checks that a buffer holding a DWG version tag, padded with zeros to 256 bytes, is detected as
 * file type 90, while decompressing it returns a negative status other than -7.
 */
package com.quanelix.rastermaster.dwg;

import Snow.Snowbnd;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoadDWGTest {

    @Test
    void dwgLoadWithoutTheEngineReturnsAnErrorCode() {
        byte[] dwg = Arrays.copyOf("AC1032".getBytes(), 256);
        Snowbnd page = new Snowbnd();
        assertEquals(90, page.IMGLOW_get_filetype(new DataInputStream(new ByteArrayInputStream(dwg))));
        int status = page.IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(dwg)), 0);
        assertTrue(status < 0 && status != -7, "status " + status);
    }
}
