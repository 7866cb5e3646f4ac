package com.quanelix.office;

import Snow.SnbdFileio;

import org.apache.poi.hwpf.model.FSPADocumentPart;
import org.apache.poi.hwpf.model.FileInformationBlock;
import org.apache.poi.hwpf.model.SubdocumentType;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Word 97-2003 reader's first steps on word97-sample.doc (two paragraphs, a two-cell table and
 * a rectangle, converted from ODF by LibreOffice): the compound file is told apart as a document,
 * and the file information block gives the lengths and table positions Apache POI reads.
 */
class DocReaderTest {

	private static byte[] sample() throws Exception {
		try (InputStream in = DocReaderTest.class.getResourceAsStream("word97-sample.doc")) {
			return in.readAllBytes();
		}
	}

	@Test
	void compoundFileIsTakenForAWordDocument() throws Exception {
		SnbdFileio fd = new SnbdFileio();
		fd.OS_open(sample(), 0, 0);
		assertEquals(".doc", com.quanelix.rastermaster.office.get_office_type(fd));
	}

	@Test
	void fileInformationBlockMatchesPoi() throws Exception {
		byte[] file = sample();
		byte[] word;
		POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(file));
		try (InputStream in = fs.createDocumentInputStream("WordDocument")) {
			word = in.readAllBytes();
		}
		FileHeader h = FileHeader.parse(word, 0, null);
		FileInformationBlock f = new HWPFDocument(new POIFSFileSystem(new ByteArrayInputStream(file))).getFileInformationBlock();

		assertEquals(f.getNFib(), h.version);
		assertTrue(h.version >= 0x69, "Word 97 layout");
		// the table stream is 1Table
		assertEquals(2, h.flags & 2);
		assertEquals(f.getSubdocumentTextStreamLength(SubdocumentType.MAIN), h.mainLength);
		assertEquals(f.getFcClx(), h.stringOffset);
		assertEquals(f.getLcbClx(), h.stringLength);
		assertEquals(f.getFcPlcfsed(), h.listOffset);
		assertEquals(f.getLcbPlcfsed(), h.listLength);
		assertEquals(f.getFcPlcfbteChpx(), h.offsetG);
		assertEquals(f.getLcbPlcfbteChpx(), h.sizeG);
		assertEquals(f.getFcPlcfbtePapx(), h.offsetF);
		assertEquals(f.getLcbPlcfbtePapx(), h.sizeF);
		assertEquals(f.getFcStshf(), h.primaryOffset);
		assertEquals(f.getFcSttbfffn(), h.tableOffset);
		assertEquals(f.getFcDop(), h.infoOffset);
		// one shape anchor (26 bytes and two positions) for the rectangle
		assertEquals(f.getFSPAPlcfOffset(FSPADocumentPart.MAIN), h.styleTableOffset);
		assertEquals(34, h.styleTableSize);
		assertEquals(f.getFcDggInfo(), h.dataOffset);
		assertEquals(f.getLcbDggInfo(), h.dataLength);
	}
}
