/*
 * Checks the shared FormatHash instance against fixed values: code to name and extension, name to
 * code and extension, the multipage and vector flags, the save-format lists, and the extension and
 * auto-detect arrays in Defines. An unknown name gives -1 and an unused code gives null, so
 * callers must test for both.
 */
package Snow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class FormatHashTest {

	/**
	 * Obtained once through getInstance; every test here only reads it.
	 */
	private final FormatHash formats = FormatHash.getInstance();

	@Test
	void sharedCodesResolveToTheLastRegisteredFormat() {
		// Code 13 is looked up by number and JFIF by name, so both directions of lookup are
		// covered.
		assertEquals("JPEG", formats.getFormatName(13));
		assertEquals("jpg", formats.getFormatExtension(13));
		assertEquals("jfif", formats.getFormatExtension("JFIF"));
		assertEquals("j2k", formats.getFormatExtension(70));
		assertEquals(74, formats.getFormatCode("AFP"));
		assertEquals("MODCA_IOCA", formats.getFormatName(49));
		assertEquals(-1, formats.getFormatCode("NO_SUCH_FORMAT"));
		assertNull(formats.getFormat(6));
	}

	@Test
	void odfRowsAreRegistered() {
		assertEquals(96, formats.getFormatCode("ODT"));
		assertEquals("ods", formats.getFormatExtension(97));
		assertEquals("odp", formats.getFormatExtension(101));
	}

	@Test
	void flagsFollowTheColumnsOfTheTable() {
		assertTrue(formats.isValidMultiFormat(0));	// TIFF: multipage, tagged, not vector
		assertFalse(formats.isVectorFormat(0));
		assertFalse(formats.isValidMultiFormat(1));	// BMP
		assertTrue(formats.isVectorFormat(59));	// PDF
		// A code far outside the table gives false rather than throwing.
		assertFalse(formats.isVectorFormat(12345));
	}

	@Test
	void saveFormatsAreThoseWithAWriter() {
		List<String> all = Arrays.asList(formats.getAvailibleSaveFormats());
		assertTrue(all.contains("PNG"));
		assertTrue(all.contains("TIFF_G4_FAX"));
		assertFalse(all.contains("HEIC"));
		assertFalse(all.contains("GIF_INTERLACED"));
		// With the argument 16 the list keeps BMP_UNCOMPRESSED and leaves out GIF.
		List<String> sixteen = Arrays.asList(formats.getAvailibleSaveFormats(16));
		assertTrue(sixteen.contains("BMP_UNCOMPRESSED"));
		assertFalse(sixteen.contains("GIF"));
	}

	@Test
	void definesExtensionsComeFromTheTable() {
		assertEquals("png", Defines.exts[43]);
		assertEquals("txt", Defines.exts[38]);
		// Code 6 has an empty extension, which fits getFormat(6) returning null above.
		assertEquals("", Defines.exts[6]);
		assertEquals("heif", Defines.exts[109]);
		assertTrue(Defines.g_auto_detect[44]);
	}
}
