/*
 * Checks office.get_office_type on OLE compound files built in memory. compoundFile writes a
 * header sector, a one-sector FAT and a one-sector directory with the given entry names, then
 * opens the bytes as a SnbdFileio. The tests compare the extension returned for each set of stream
 * names. The shift argument lets the same builder make files with 512-byte and 4 KiB sectors.
 */
package com.quanelix.rastermaster;

import Snow.SnbdFileio;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** office.get_office_type names the Office application of an OLE compound file. */
class OfficeTypeTest {

	/** A compound file of 512-byte sectors: header, one FAT sector, one directory sector. */
	private static SnbdFileio compoundFile(String stream) {
		// A 512-byte-sector file with the root entry first and one named stream second.
		return compoundFile(9, "Root Entry", stream);
	}

	/** A compound file of 1 << shift byte sectors: header, one FAT sector, one directory sector. */
	private static SnbdFileio compoundFile(int shift, String... names) {
		// Sector n lies at byte (n + 1) * size, after the header sector: the FAT is sector 0 and
		// the directory is sector 1.
		int size = 1 << shift;
		// Three sectors in all (header, FAT, directory), little-endian.
		ByteBuffer b = ByteBuffer.allocate(size * 3).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[] {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1});
		// The short at offset 26 becomes 4 only for 4 KiB sectors and 3 otherwise.
		b.putShort(24, (short) 0x3E).putShort(26, (short) (shift == 12 ? 4 : 3)).putShort(28, (short) 0xFFFE);
		// Offset 30 holds the sector shift that the reader uses to find the sectors.
		b.putShort(30, (short) shift).putShort(32, (short) 6);
		// One FAT sector, with offset 48 naming sector 1, where the directory is written below.
		b.putInt(44, 1).putInt(48, 1).putInt(60, -2).putInt(68, -2).putInt(72, 0);
		// Of the 109 four-byte slots from offset 76, the first points at sector 0, where the FAT
		// is written; the rest are -1.
		for (int i = 0; i < 109; i++) {
			b.putInt(76 + 4 * i, i == 0 ? 0 : -1);
		}
		for (int i = 0; i < size / 4; i++) {
			// FAT entry 0 (the FAT's own sector) is -3, entry 1 (the directory) is -2, and every
			// other entry is -1.
			b.putInt(size + 4 * i, i == 0 ? -3 : i == 1 ? -2 : -1);
		}
		for (int e = 0; e < names.length; e++) {
			byte[] name = names[e].getBytes(StandardCharsets.UTF_16LE);
			// Entries are 128 bytes, so a 512-byte directory sector holds 4 and a 4 KiB sector
			// holds 32.
			b.position(2 * size + 128 * e);
			b.put(name);
			// The name length in bytes counts two more bytes for the terminating zero character.
			b.putShort(2 * size + 128 * e + 64, (short) (name.length + 2));
			// Type byte 5 for the first entry and 2 for the others.
			b.put(2 * size + 128 * e + 66, (byte) (e == 0 ? 5 : 2));
		}
		SnbdFileio file = new SnbdFileio();
		file.OS_open(new DataInputStream(new ByteArrayInputStream(b.array())), 0);
		return file;
	}

	@Test
	void applicationFromTheStreamNames() {
		assertEquals(".xls", office.get_office_type(compoundFile("Workbook")));
		assertEquals(".xls", office.get_office_type(compoundFile("Book")));
		assertEquals(".ppt", office.get_office_type(compoundFile("PowerPoint Document")));
		assertEquals(".doc", office.get_office_type(compoundFile("WordDocument")));
		// A name that matches no application gives an empty string.
		assertEquals("", office.get_office_type(compoundFile("Contents")));
	}

	@Test
	void directoryOfFourKilobyteSectorsIsReadAfterTheFourKilobyteHeader() {
		// With 4 KiB sectors the directory starts at byte 8192, past a 4096-byte header sector.
		assertEquals(".doc", office.get_office_type(compoundFile(12, "Root Entry", "WordDocument")));
	}

	@Test
	void allThirtyTwoEntriesOfAFourKilobyteDirectorySectorAreLookedAt() {
		// Workbook is the sixth entry, beyond the four that a 512-byte sector could hold.
		assertEquals(".xls", office.get_office_type(compoundFile(12, "Root Entry", "Data", "Contents", "Pictures", "Objects", "Workbook")));
	}
}
