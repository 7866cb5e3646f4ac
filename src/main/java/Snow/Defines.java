package Snow;

/**
 * Constants shared by the format readers and writers.
 */
public class Defines
{
	/**
	 * Size of the input buffers the readers fill from a SnbdFileio.
	 */
	public static final int IBUFFSZ = 30000;

	/**
	 * Highest format code known to the SDK (HEIC/HEIF).
	 */
	static final int MAX_FORMAT = 109;

	/**
	 * File extension of each format code, taken from FormatHash; "" where a code has no extension.
	 * Where codes repeat in FormatHash, the entry registered last gives the extension.
	 */
	public static final String[] exts = new String[MAX_FORMAT + 1];

	/**
	 * Auto-detection switch per format code. Every format is detected unless its flag is cleared;
	 * 44 (interlaced GIF) and 103 (MIME mail) are the ones detection consults.
	 */
	public static final boolean[] g_auto_detect = new boolean[MAX_FORMAT + 1];

	/**
	 * Runs once, when Defines is first loaded, and fills both arrays before any reader can use
	 * them.
	 */
	static
	{
		// Loading Defines builds the FormatHash registry if no other caller has done so yet.
		FormatHash formats = FormatHash.getInstance();
		// The bound is inclusive: 110 slots for codes 0 through 109, which matches the array
		// sizes.
		for (int i = 0; i <= MAX_FORMAT; i++)
		{
			String ext = formats.getFormatExtension(i);
			// For example, exts[12] is "" because BMP_COMPRESSED lists no extension, exts[13] is
			// "jpg", exts[85] is "pps", and any code with no registered format is "".
			exts[i] = ext == null ? "" : ext;
			g_auto_detect[i] = true;
		}
	}

	/**
	 * The document types that SnowDocFactory instantiates: the extension of each (as in exts) and
	 * the SnowDoc class created for it.
	 */
	public enum SnowExt
	{
		/** No document type; its null extension matches no format. */
		__DEFAULT(null, null),
		/** Plain text (format 38). */
		ASCII("txt", com.quanelix.rastermaster.ascii.class),
		/** EBCDIC line data (format 75), read by the same class. */
		LINE_DATA("lnd", com.quanelix.rastermaster.ascii.class),
		/** Word 97-2003 document (format 86). */
		DOC("doc", com.quanelix.office.doc.class),
		/** Word 2007 document (format 93). */
		DOCX("docx", com.quanelix.office.docx.class),
		/** PowerPoint 2007 presentation (format 100). */
		PPTX("pptx", com.quanelix.office.pptx.class),
		/** Excel 2007 workbook (format 95). */
		XLSX("xlsx", com.quanelix.office.xlsx.class),
		/** Excel 2007 macro-enabled workbook (format 108), read by the same class. */
		XLSM("xlsm", com.quanelix.office.xlsx.class);

		/**
		 * Null only for __DEFAULT. The other constants use the extensions that FormatHash
		 * registers for their formats.
		 */
		public final String ext;
		/**
		 * Two pairs share a class (ASCII and LINE_DATA, XLSX and XLSM), so the class alone does
		 * not tell which constant was chosen.
		 */
		public final Class<? extends com.quanelix.rastermaster.SnowDoc> CLASS_NAME;

		SnowExt(String ext, Class<? extends com.quanelix.rastermaster.SnowDoc> className)
		{
			this.ext = ext;
			this.CLASS_NAME = className;
		}
	}
}
