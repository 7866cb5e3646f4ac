package com.quanelix.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for data passed between the viewer and its server.
 */
public class ClientServerIO {

	/**
	 * Writes the bytes to the file, replacing what it held.
	 */
	public static void saveFileBytes(byte[] data, File file) throws IOException {
		// Creates the file or truncates an existing one. close runs even if write throws.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
