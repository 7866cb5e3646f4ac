package Snow;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Process-wide registry of image and document formats, indexed both by name and by numeric code;
 * every lookup goes through the one instance from getInstance.
 */
public class FormatHash {

	private Hashtable formatsByName = null;
	private Hashtable formatsByCode = null;

	/**
	 * Created lazily on first use; the check-then-create in getInstance has no locking, so two
	 * threads calling it first at the same moment may each build a table.
	 */
	private static FormatHash instance;

	/**
	 * These four flags are never read by the lookup methods in this class; changing them has no
	 * effect on which formats are registered or returned.
	 */
	private boolean docSupported = true;
	private boolean pdfSupported = true;
	private boolean excelSupported = true;
	private boolean modcaSupported = true;

	public static FormatHash getInstance() {
		if (instance == null) {
			instance = new FormatHash();
		}
		return instance;
	}

	private FormatHash() {
		initFormats();
	}

	/**
	 * Registers one format under its name and its code; a later call with the same name or code
	 * replaces the earlier entry in that table.
	 */
	private void registerFormat(String name, int id, int[] saveDepths,
								boolean multi, int[] convertDepths, String ext,
								boolean vector, boolean tagged, String longname, String mime) {

		Format format = new Format(name, id, saveDepths, multi, convertDepths, ext, vector, tagged, longname, mime);
		formatsByName.put(format.getFormatName(), format);
		// Codes are boxed because Hashtable keys must be objects; lookups box the same way, and
		// Integer equality compares values.
		formatsByCode.put(new Integer(format.getFormatCode()), format);
	}

	/**
	 * Registration order matters wherever codes repeat, because the last entry for a code wins in
	 * formatsByCode. A null convert-depth list means the format has no writer.
	 */
	private void initFormats() {
		formatsByName = new Hashtable();
		formatsByCode = new Hashtable();

		// Argument order is name, code, depths a page may be saved from, multipage flag, depths the
		// writer converts to (null: no writer), extension, vector flag, tagged flag, display name,
		// MIME type.
		this.registerFormat("AFP", 74, new int[]{1}, true, new int[]{1}, "afp", true, false, "AFP", null);

		this.registerFormat("ASCII", 38, new int[]{1}, true, null, "txt", true, false, "ASCII", null);

		this.registerFormat("BMP_COMPRESSED", 12, new int[]{4, 8}, false, null, null, false, false, "BMP", null);

		this.registerFormat("BMP_UNCOMPRESSED", 1, new int[]{1, 4, 8, 16, 24}, false, new int[]{1, 4, 8, 24},
				"bmp", false, false, "BMP", null);

		this.registerFormat("CALS", 18, new int[]{1}, false, new int[]{1}, "cal", false, false, "CALS", null);

		this.registerFormat("CCITT_G3", 33, new int[]{1}, false, null, null, false, false, "CCITT G3", null);

		this.registerFormat("CCITT_G3_FO", 53, new int[]{1}, false, null, null, false, false, "CCITT G3 FO", null);

		this.registerFormat("CCITT_G4", 34, new int[]{1}, false, null, null, false, false, "CCITT G4", null);

		this.registerFormat("CCITT_G4_FO", 52, new int[]{1}, false, null, null, false, false, "CCITT G4 FO", null);

		this.registerFormat("DIB", 48, new int[]{1, 4, 8, 24}, false, null, null, false, false, "DIB", null);

		this.registerFormat("DICOM", 55, new int[]{8, 16, 24}, false, null, "dcm", false, false, "DICOM", null);

		this.registerFormat("EPS", 14, new int[]{1, 4, 8, 24, 32}, false, new int[]{1}, "eps", true, false, "EPS", null);

		// EPS_BITMAP_G4 lists no source depths, only the depth its writer converts to.
		this.registerFormat("EPS_BITMAP_G4", 64, null, false, new int[]{1}, "eps", false, false, "EPS BITMAP G4", null);

		this.registerFormat("EPS_BITMAP", 63, new int[]{8, 24, 32}, false, new int[]{1}, "eps", false, false, "EPS BITMAP G4", null);

		this.registerFormat("GIF", 4, new int[]{1, 2, 3, 4, 5, 6, 7, 8}, true, new int[]{4, 8}, "gif", false, false, "GIF", null);

		this.registerFormat("GIF_INTERLACED", 44, new int[]{1, 2, 3, 4, 5, 6, 7, 8}, true, null, null, false, false, "GIF INTERLACED", null);

		// HEIC and HEIF share code 109, so getFormat(109) returns HEIF, the later one; both remain
		// reachable by name.
		this.registerFormat("HEIC", 109, new int[]{8, 24, 32}, false, null, "heic", false, false, "HEIC", null);
		this.registerFormat("HEIF", 109, new int[]{8, 24, 32}, false, null, "heif", false, false, "HEIF", null);

		this.registerFormat("IMNET", 42, new int[]{1}, false, null, null, false, false, "IMNET", null);

		this.registerFormat("IOCA", 24, new int[]{1}, false, new int[]{1}, "ica", false, false, "IOCA", null);

		this.registerFormat("JBIG", 71, new int[]{1}, false, null, null, false, false, "JBIG", null);

		this.registerFormat("JBIG2", 77, new int[]{1}, false, null, "jb2", false, false, "JBIG2", null);

		this.registerFormat("JEDMICS", 56, new int[]{1}, false, null, null, false, false, "JEDMICS", null);

		this.registerFormat("JFIF", 13, new int[]{8, 24, 32}, false, new int[]{1, 8, 24}, "jfif", false,
				false, "JFIF", null);

		// JPEG reuses JFIF's code 13, so code 13 maps to JPEG and its extension jpg, while the
		// name JFIF still finds its own entry.
		this.registerFormat("JPEG", 13, new int[]{8, 24, 32}, false, new int[]{1, 8, 24}, "jpg", false, false,
				"JPEG", null);


		this.registerFormat("JPEG2000", 70, new int[]{8, 24, 32}, false, new int[]{8, 24}, "jp2", false,
				false, "JPEG 2000", null);

		// J2K reuses code 70 after JPEG2000, so code 70 resolves to J2K with extension j2k.
		this.registerFormat("J2K", 70, new int[]{8, 24, 32}, false, new int[]{8, 24}, "j2k", false,
				false, "JPEG 2000", null);

		this.registerFormat("MODCA_IOCA", 49, new int[]{1}, true, new int[]{1}, "mca", true, false, "MODCA IOCA", null);

		this.registerFormat("NCR", 65, new int[]{1}, false, null, null, false, false, "NCR", null);

		this.registerFormat("PCL_1", 57, new int[]{1, 24}, false, new int[]{1}, "pcl", true, false, "PCL 1", null);

		this.registerFormat("DCX", 11, new int[]{1}, true, null, "dcx", false, false, "DCX", null);

		this.registerFormat("PCX", 2, new int[]{1}, true, null, "pcx", false, false, "PCX", null);

		this.registerFormat("PDF", 59, new int[]{1, 2, 4, 8, 16, 24, 32}, true, new int[]{1, 24}, "pdf", true,
				false, "PDF", "application/pdf");

		this.registerFormat("PNG", 43, new int[]{1, 4, 8, 24, 32}, false, new int[]{1, 4, 8, 24}, "png", false,
				false, "PNG", null);

		this.registerFormat("TARGA", 3, new int[]{8, 24}, true, null, null, false, true, "TARGA", null);

		this.registerFormat("TIFF_2D", 17, new int[]{1}, true, null, null, false, true, "TIFF", "image/tiff");

		this.registerFormat("TIFF_ABIC", 46, new int[]{4, 8}, true, null, null, false, true, "TIFF", "image/tiff");

		this.registerFormat("TIFF_ABIC_BW", 47, new int[]{1}, true, null, null, false, true, "TIFF", "image/tiff");

		this.registerFormat("TIFF_G3_FAX", 8, new int[]{1}, true, new int[]{1}, "tif", false, true, "TIFF", "image/tiff");

		this.registerFormat("TIFF_G4_FAX", 10, new int[]{1}, true, new int[]{1}, "tif", false, true, "TIFF", "image/tiff");

		this.registerFormat("TIFF_G4_FAX_FO", 51, new int[]{1}, true, new int[]{1}, "tif", false, true, "TIFF", "image/tiff");

		this.registerFormat("TIFF_HUFFMAN", 7, new int[]{1}, true, null, null, false, true, "TIFF", "image/tiff");

		this.registerFormat("TIFF_JPEG", 40, new int[]{8, 24}, true, new int[]{8, 24}, "tif", false, true, "TIFF", "image/tiff");

		this.registerFormat("TIFF_LZW", 9, new int[]{1, 4, 8, 24, 32}, true, new int[]{1, 4, 8, 24}, "tif", false, true, "TIFF", "image/tiff");

		this.registerFormat("TIFF_PACK", 16, new int[]{1, 4, 8, 16, 24, 32}, true, new int[]{1}, "tif", false, true, "TIFF", "image/tiff");

		this.registerFormat("TIFF_JBIG", 66, new int[]{1}, true, new int[]{1}, "tif", false, true, "TIFF", "image/tiff");

		this.registerFormat("TIFF_UNCOMPRESSED", 0, new int[]{1, 2, 4, 8, 16, 24, 32}, true, new int[]{1, 4, 8, 24}, "tif", false, true, "TIFF", "image/tiff");

		this.registerFormat("XEROX_EPS", 45, new int[]{1}, false, null, null, true, false, "XEROX EPS", null);

        this.registerFormat("DOC", 86, new int[] {1,24}, true, null,"doc", true, false, "Microsoft Word", null);
        this.registerFormat("DOT", 106, new int[] {1,24}, true, null,"dot", true, false, "Microsoft Word Template", null);
        this.registerFormat("EXCEL", 84, new int[] {1,24}, true, null,"xls", true, false, "Microsoft Excel", null);
        this.registerFormat("POWER_POINT", 85, new int[] {1, 24}, true, null, "ppt",true, false, "Microsoft PowerPoint", null);
        // PPS reuses code 85 after POWER_POINT, so lookups by code 85 yield PPS and extension pps.
        this.registerFormat("PPS", 85, new int[] {1, 24}, true, null, "pps", true, false, "Microsoft SlideShow", null);
        this.registerFormat("RTF", 87, new int[] {1},true, null,"rtf", true, false, "Rich Text Format (RTF)", null);
        this.registerFormat("PDF_15", 79, new int[] {1}, true, null,"pdf",true, false, "PDF", "application/pdf");
        this.registerFormat("HTML", 82, new int[] {1,24}, true, null, "html", true, false, "HTML", "text/html");
        this.registerFormat("MSG", 89, new int[] {1}, true, null, "msg", true, false, "MSG", null);
        this.registerFormat("PCL_5", 76, new int[] {1,24}, false, new int[]{1}, "pcl", true, false, "PCL 5", null);
        this.registerFormat("PDF_LZW", 88, new int[] {1}, true, new int[]{1,8,24},"pdf", true, false, "PDF", "application/pdf");
        this.registerFormat("TIFF_JPEG7", 73, new int[]{1,4,8,24,32}, true, new int[]{1,4,8,24}, "tif", false, true, "TIFF", "image/tiff");
        this.registerFormat("DOCX", 93, new int[]{1,24}, true, null,"docx", true, false, "Microsoft Word 2007", null);
        this.registerFormat("DOTX", 107, new int[]{1,24}, true, null,"dotx", true, false, "Microsoft Word 2007 Template", null);
        this.registerFormat("XLSX", 95, new int[]{1,24}, true, null,"xlsx", true, false, "Microsoft Excel 2007", null);
        this.registerFormat("XLSM", 108, new int[]{1,24}, true, null,"xlsm", true, false, "Microsoft Excel 2007 Template", null);
        this.registerFormat("PPTX", 100, new int[]{1,24}, true, null, "pptx",true, false, "Microsoft Powerpoint 2007", null);
		this.registerFormat("MIME", 103, new int[]{1,24}, true, null, "eml",true, false, "Mime Email Format", null);
		this.registerFormat("ODT", 96, new int[]{1,24}, true, null, "odt", true, false, "OpenDocument Text", null);
		this.registerFormat("ODS", 97, new int[]{1,24}, true, null, "ods", true, false, "OpenDocument Spreadsheet", null);
		this.registerFormat("ODP", 101, new int[]{1,24}, true, null, "odp", true, false, "OpenDocument Presentation", null);
		this.registerFormat("PDFA", 104, new int[] {1,2,4,8,16,24,32}, true, new int[] {1,24},"pdf", true, false, "PDF", "application/pdf");
		this.registerFormat("SVG", 102, new int[]{1,2,4,8,16,24,32}, false, new int[]{1,8,24}, "svg", true, false, "SVG", "application/svg");
		this.registerFormat("DWG", 90, new int[]{1,2,4,8,16,24,32}, true, new int[]{1,24}, "dwg", true, false, "DWG", "application/acad");
		this.registerFormat("DXF", 91, new int[]{1,2,4,8,16,24,32}, true, new int[]{1,24}, "dxf", true, false, "DWG", "application/dxf");
		this.registerFormat("FNT", 78, new int[]{1}, false, null, "fnt", false, true, "FNT", null);
		this.registerFormat("PSD", 41, new int[]{1,8,24}, false, null, "psd", false, false, "PSD", null);
		this.registerFormat("LND", 75, new int[]{1}, true, null, "lnd", true, false, "LND", null);
	}


	/**
	 * Get a list of all of the known save format names.
	 *
	 * @param valueDepth The valueDepth we are interested in.<br>
	 *                   Setting this value to -1 will fetch all save
	 *                   formats regardless of what valueDepths they support.
	 * @return The array of format names; empty if none were found.
	 */
	public String[] getAvailibleSaveFormats(int valueDepth) {

		// Hashtable enumeration order is unspecified, so the order of the returned names is not
		// fixed; callers must not rely on it.
		String[] list = null;
		Vector vector = new Vector();
		Enumeration formatEnum = formatsByName.elements();

		while (formatEnum.hasMoreElements()) {
			Format format = (Format) formatEnum.nextElement();
			// With -1 every format passes this test only if canSaveBitDepth treats -1 as a
			// wildcard, which is what the javadoc promises.
			if (format.canSaveBitDepth(valueDepth)) {
				vector.addElement(format.getFormatName());
			}
		}
		list = new String[vector.size()];
		for (int i = 0; i < list.length; i++) {
			list[i] = (String) vector.elementAt(i);
		}
		return list;

	}

	/**
	 * Determines whether or not the format of the image is a vector image.
	 *
	 * @param format The bitmap format code.
	 * @return true if the specified format is a known vector format, false otherwise.
	 */
	public boolean isVectorFormat(int format) {
		// Unknown codes yield false rather than throwing.
		Format knownFormat = (Format) formatsByCode.get(new Integer(format));
		return (knownFormat != null && knownFormat.isVectorFormat());
	}

	/**
	 * Get the Format object associated with the specified id code.
	 *
	 * @return The format object, or null if the code is unknown.
	 */
	public Format getFormat(int id) {
		// Where two formats share a code, this returns whichever was registered last.
		return (Format) formatsByCode.get(new Integer(id));
	}

	/**
	 * Get the Format object associated with the specified name.
	 *
	 * @return The format object, or null if the name is null or unknown.
	 */
	public Format getFormat(String formatName) {
		Format ret = null;

		if (formatName != null) {
			ret = (Format) formatsByName.get(formatName);
		}
		return ret;
	}

	/**
	 * Get the format name that corresponds to the specified format code.
	 *
	 * @param formatCode The format code.
	 * @return The format's name.
	 */
	public String getFormatName(int formatCode) {
		// Null for unknown codes; for shared codes the name is the last registered, e.g. 13 gives
		// JPEG, not JFIF.
		String ret = null;
		Format format = this.getFormat(formatCode);
		if (format != null) {
			ret = format.getFormatName();
		}
		return ret;
	}

	/**
	 * Get a list of all of the known save format names, regardless of bit depth.
	 *
	 * @return The array of format names.
	 */
	public String[] getAvailibleSaveFormats() {
		// -1 is the wildcard depth documented on the overload.
		return getAvailibleSaveFormats(-1);
	}

	/**
	 * Get a list of all of the known file extensions.
	 *
	 * @return The array of file extensions.
	 */
	public String[] getKnownExtensions() {
		String[] list = null;
		Vector vector = new Vector();
		Enumeration formatEnum = formatsByName.elements();

		while (formatEnum.hasMoreElements()) {
			Format format = (Format) formatEnum.nextElement();
			String formatExtension = format.getExtension();
			// Duplicates are skipped, so tif, pdf and eps appear once each although many formats
			// use them; formats without an extension are left out.
			if (formatExtension != null && !vector.contains(formatExtension)) {
				vector.addElement(format.getExtension());
			}
		}
		list = new String[vector.size()];
		for (int i = 0; i < list.length; i++)
			list[i] = (String) vector.elementAt(i);

		return list;
	}

	/**
	 * Get the format code that corresponds to the specified format name.
	 *
	 * @param formatName The format name.
	 * @return The format code, or -1 if the name is unknown.
	 */
	public int getFormatCode(String formatName) {
		// -1 marks an unknown or null name, so valid codes must never be -1; TIFF_UNCOMPRESSED
		// uses 0, which is a valid code.
		int code = -1;
		Format format = this.getFormat(formatName);
		if (format != null) {
			code = format.getFormatCode();
		}
		return code;
	}

	/**
	 * Get the file extension associated with the specified format.
	 *
	 * @param formatName The format name.
	 * @return The file extension.
	 */
	public String getFormatExtension(String formatName) {
		String extension = null;
		Format format = this.getFormat(formatName);
		if (format != null) {
			extension = format.getExtension();
		}
		return extension;
	}

	/**
	 * Get the file extension associated with the specified format.
	 *
	 * @param formatCode The format code.
	 * @return The file extension.
	 */
	public String getFormatExtension(int formatCode) {
		// For shared codes this is the later format's extension, e.g. 70 gives j2k.
		String extension = null;
		Format format = this.getFormat(formatCode);
		if (format != null) {
			extension = format.getExtension();
		}
		return extension;
	}

	/**
	 * Does the named format actually support multiple pages.
	 *
	 * @param formatName The format name.
	 * @return true or false.
	 */
	public boolean isValidMultiFormat(String formatName) {
		// Unknown or null names count as not multipage.
		boolean ret = false;
		Format format = this.getFormat(formatName);
		if (format != null) {
			ret = format.isMultipage();
		}
		return ret;
	}

	/**
	 * Does the format with this code actually support multiple pages.
	 *
	 * @param formatCode The format code.
	 * @return true or false.
	 */
	public boolean isValidMultiFormat(int formatCode) {
		boolean ret = false;
		Format format = this.getFormat(formatCode);
		if (format != null) {
			ret = format.isMultipage();
		}
		return ret;
	}

	/**
	 * Returns true if the flag is set
	 *
	 * @return yes or no
	 */
	public boolean isDocSupported() {
		return docSupported;
	}

	/**
	 * Sets the flag
	 *
	 * @param docSupported yes or no
	 */
	public void setDocSupported(boolean docSupported) {
		this.docSupported = docSupported;
	}

	/**
	 * Returns true if the flag is set
	 *
	 * @return yes or no
	 */
	public boolean isPDFSupported() {
		return pdfSupported;
	}

	/**
	 * Sets the flag
	 *
	 * @param pdfSupported yes or no
	 */
	public void setPDFSupported(boolean pdfSupported) {
		this.pdfSupported = pdfSupported;
	}

	/**
	 * Returns true if the flag is set
	 *
	 * @return yes or no
	 */
	public boolean isExcelSupported() {
		return excelSupported;
	}

	/**
	 * Sets the flag
	 *
	 * @param excelSupported yes or no
	 */
	public void setExcelSupported(boolean excelSupported) {
		this.excelSupported = excelSupported;
	}

	/**
	 * Returns true if the flag is set
	 *
	 * @return yes or no
	 */
	public boolean isModcaSupported() {
		return modcaSupported;
	}

	/**
	 * Sets the flag
	 *
	 * @param modcaSupported yes or no
	 */
	public void setModcaSupported(boolean modcaSupported) {
		this.modcaSupported = modcaSupported;
	}

}
