/*
 * Keeps one shared registry of file formats, where each Format is built from a name, a numeric
 * code, save and convert-to bit depths, multipage, vector and tagged flags, an extension, a
 * display name and a MIME type. The constructor fills two Hashtables with the same Format objects,
 * one keyed by name and one by boxed code, and every lookup below reads one of them. Code queries
 * go through getFormat(int) and name queries through getFormat(String), giving null, -1 or false
 * when nothing matches. Four support flags, each true by default, are read and written only
 * through their accessors.
 */
package Snow;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FormatHash
{
	/**
	 * All registered formats keyed by name; the two enumerating methods walk this table, so a
	 * format that shares its code with another still appears there.
	 */
	private Hashtable formatsByName;
	/**
	 * Keyed by each Format's code boxed as an Integer; if two formats report the same code, the
	 * one added later replaces the earlier one here, and initFormats passes 49 and 70 twice each.
	 */
	private Hashtable formatsByCode;
	
	
	/**
	 * Plain switches that start true; no lookup in this class reads them.
	 */
	private boolean docSupported = true, pdfSupported = true, excelSupported = true, modcaSupported = true;
	
	/**
	 * Created lazily by the first getInstance call and handed to every later caller.
	 */
	private static FormatHash instance;
	
	/**
	 * Returns the shared registry, building it and all of its formats on the first call.
	 */
	public static FormatHash getInstance()
	{
		if(instance == null)
			instance = new FormatHash();
		
		return instance;
	}
	
	/**
	 * Private, so instances come only from getInstance; the tables are null until initFormats
	 * allocates them.
	 */
	private FormatHash()
	{
		formatsByName = null;
		formatsByCode = null;
		initFormats();
	}
	
	/**
	 * Builds one Format and stores that same object in both tables, under its name and under its
	 * code as an Integer; a key that is already present is overwritten. The tables must already
	 * exist, so initFormats allocates them before its first call here.
	 */
	private void addFormat (String formatName, int formatCode, int []supportedSaveBitDepths, boolean hasMultipages,
		int []convertToBitDepths, String extension, boolean isVector, boolean isTagged, String displayName, String mimeType)
	{
		Format newFormat = new Format (formatName, formatCode, supportedSaveBitDepths, hasMultipages, convertToBitDepths, extension,
			isVector, isTagged, displayName, mimeType);
		
		formatsByName.put(newFormat.getFormatName(), newFormat);
		formatsByCode.put(new Integer(newFormat.getFormatCode()), newFormat);
	}
	
	/**
	 * Allocates both tables and registers the fixed format list; the constructor runs it once.
	 */
	private void initFormats()
	{
		formatsByName = new Hashtable();
		formatsByCode = new Hashtable();
		
		// Argument order: name, code, savable bit depths, multipage, convert-to bit depths,
		// extension, vector, tagged, display name, MIME type; a null extension keeps the format
		// out of getKnownExtensions.
		addFormat("AFP", 49, new int[]{1}, true, new int[]{1}, "afp", true, false, "AFP", null);
		addFormat("ASCII", 38, new int[]{1}, true, null, "txt", true, false, "ASCII", null);
		addFormat("BMP_COMPRESSED", 12, new int[]{4,8}, false, null, null, false, false, "BMP", null);								//Compression
		addFormat("BMP_UNCOMPRESSED", 1, new int[]{1, 4, 8, 16, 24}, false, new int[]{1,4,8,24}, "bmp", false, false, "BMP", null);	//Uncompressed
		addFormat("CALS", 18, new int[]{1}, false, new int[]{1}, "cal", false, false, "CALS", null);			
		addFormat("CCITT_G3", 33, new int[]{1}, false, null, null, false, false, "CCITT G3", null);
		addFormat("CCITT_G3_FO", 53, new int[]{1}, false, null, null, false, false, "CCITT G3 FO", null);
		addFormat("CCITT_G4", 34, new int[]{1}, false, null, null, false, false, "CCITT G4", null);
		addFormat("CCITT_G4_FO", 52, new int[]{1}, false, null, null, false, false, "CCITT G4 FO", null);
		addFormat("DIB", 48, new int[]{1, 4, 8, 24}, false, null, null, false, false, "DIB", null);
		addFormat("DICOM", 55, new int[]{8, 16, 24}, false, null, "dcm", false, false, "DICOM", null);
		addFormat("EPS", 14, new int[]{1, 4, 8, 24, 32}, false, new int[]{1}, "eps", true, false, "EPS", null);
		addFormat("EPS_BITMAP_G4", 64, null, false, new int[]{1}, "eps", false, false, "EPS BITMAP G4", null);
		addFormat("EPS_BITMAP", 63, new int[]{8, 24, 32}, false, new int[]{1}, "eps", false, false, "EPS BITMAP G4", null);
		addFormat("GIF", 4, new int[]{1, 2, 3, 4, 5, 6, 7, 8}, true, new int[]{4,8}, "gif", false, false, "GIF", null);
		addFormat("GIF_INTERLACED", 44, new int[]{1, 2, 3, 4, 5, 6, 7, 8}, true, null, null, false, false, "GIF INTERLACED", null);
		addFormat("IMNET", 42, new int[]{1}, false, null, null, false, false, "IMNET", null);
		addFormat("IOCA", 24, new int[]{1}, false, new int[]{1}, "ica", false, false, "IOCA", null);
		addFormat("JBIG", 71, new int[]{1}, false, null, null, false, false, "JBIG", null);
		addFormat("JBIG2", 77, new int[]{1}, false, null, "jb2", false, false, "JBIG2", null);
		addFormat("JEDMICS", 56, new int[]{1}, false, null, null, false, false, "JEDMICS", null);
		addFormat("JPEG", 13, new int[]{8, 24, 32}, false, new int[]{1, 8, 24}, "jpg", false, false, "JPEG", null);
		addFormat("JPEG2000", 70, new int[]{8, 24, 32}, false, new int[]{8, 24}, "jp2", false, false, "JPEG 2000", null);
		// Shares code 70 with JPEG2000 and is added after it, so code lookups for 70 reach this
		// entry, while both names stay in the name table.
		addFormat("J2K", 70, new int[]{8, 24, 32}, false, new int[]{8, 24}, "j2k", false, false, "JPEG 2000", null);
		// Shares code 49 with AFP and is added after it, so getFormatName(49) returns
		// "MODCA_IOCA".
		addFormat("MODCA_IOCA", 49, new int[]{1}, true, new int[]{1}, "mca", true, false, "MODCA IOCA", null);
		addFormat("NCR", 65, new int[]{1}, false, null, null, false, false, "NCR", null);
		addFormat("PCL_1", 57, new int[]{1, 24}, false, new int[]{1}, "pcl", true, false, "PCL 1", null);
		addFormat("DCX", 11, new int[]{1}, true, null, "dcx", false, false, "DCX", null);
		addFormat("PCX", 2, new int[]{1}, true, null, "pcx", false, false, "PCX", null);
		addFormat("PDF", 59, new int[]{1, 2, 4, 8, 16, 24, 32}, true, new int[]{1, 24}, "pdf", true, false, "PDF", "application/pdf");
		addFormat("PNG", 43, new int[]{1, 4, 8,  24, 32}, false, new int[]{1, 4, 8, 24}, "png", false, false, "PNG", null);
		addFormat("TARGA", 3, new int[]{8, 24}, true, null, null, false, true, "TARGA", null);
		addFormat("TIFF_2D", 17, new int[]{1}, true, null, null, false, true, "TIFF", "image/tiff");
		addFormat("TIFF_ABIC", 46, new int[]{4, 8}, true, null, null, false, true, "TIFF", "image/tiff");
		addFormat("TIFF_ABIC_BW", 47, new int[]{1}, true, null, null, false, true, "TIFF", "image/tiff");
		addFormat("TIFF_G3_FAX", 8, new int[]{1}, true, new int[]{1}, "tif", false, true, "TIFF", "image/tiff");
		addFormat("TIFF_G4_FAX", 10, new int[]{1}, true, new int[]{1}, "tif", false, true, "TIFF", "image/tiff");
		addFormat("TIFF_G4_FAX_FO", 51, new int[]{1}, true, new int[]{1}, "tif", false, true, "TIFF", "image/tiff");
		addFormat("TIFF_HUFFMAN", 7, new int[]{1}, true, null, null, false, true, "TIFF", "image/tiff");
		addFormat("TIFF_JPEG", 40, new int[]{8, 24}, true, new int[]{8, 24}, "tif", false, true, "TIFF", "image/tiff");
		addFormat("TIFF_LZW", 9, new int[]{1, 4, 8, 24, 32}, true, new int[]{1, 4, 8, 24}, "tif", false, true, "TIFF", "image/tiff");
		addFormat("TIFF_PACK", 16, new int[]{1, 4, 8, 16, 24, 32}, true, new int[]{1}, "tif", false, true, "TIFF", "image/tiff");		//Packbits compression
		addFormat("TIFF_JBIG", 66, new int[]{1}, true, new int[]{1}, "tif", false, true, "TIFF", "image/tiff");
		addFormat("TIFF_UNCOMPRESSED", 0, new int[]{1, 2, 4, 8, 16, 24, 32 }, true, new int[]{1, 4, 8, 24}, "tif", false, true, "TIFF", "image/tiff");
		addFormat("XEROX_EPS", 45, new int[]{1}, false, null, null, true, false, "XEROX EPS", null);
		addFormat("DOC", 86, new int[]{1,24}, true, null, "doc", true, false, "Microsoft Word", null);
		addFormat("DOT", 106, new int[]{1,24}, true, null, "dot", true, false, "Microsoft Word Template", null);
		addFormat("EXCEL", 84, new int[]{1, 24}, true, null, "xls", true, false, "Microsoft Excel", null);
		addFormat("POWER_POINT", 85, new int[]{1,24}, true, null, "ppt", true, false, "Microsoft PowerPoint", null);
		addFormat("RTF", 87, new int[]{1}, true, null, "rtf", true, false, "Rich Text Format (RTF)", null);
		// PDF_15, PDF_LZW and PDFA reuse the "pdf" extension of PDF; getKnownExtensions still
		// lists it once.
		addFormat("PDF_15", 79, new int[]{1}, true, null, "pdf", true, false, "PDF", "application/pdf");
		addFormat("HTML", 82, new int[]{1, 24}, true, null, "html", true, false, "HTML", "text/html");
		addFormat("MSG", 89, new int[]{1}, true, null, "msg", true, false, "MSG", null);
		addFormat("PCL_5", 76, new int[]{1, 24}, false, new int[]{1}, "pcl", true, false, "PCL 5", null);
		addFormat("PDF_LZW", 88, new int[]{1}, true, new int[]{1, 8, 24}, "pdf", true, false, "PDF", "application/pdf");
		addFormat("TIFF_JPEG7", 73, new int[]{1, 4, 8, 24, 32}, true, new int[]{1, 4, 8, 24}, "tif", false, true, "TIFF", "image/tiff");
		addFormat("DOCX", 93, new int[]{1,24}, true, null, "docx", true, false, "Microsoft Word 2007", null);
		addFormat("DOTX", 107, new int[]{1,24}, true, null, "dotx", true, false, "Microsoft Word 2007 Template", null);
		addFormat("XLSX", 95, new int[]{1, 24}, true, null, "xlsx", true, false, "Microsoft Excel 2007", null);
		addFormat("XLSM", 108, new int[]{1, 24}, true, null, "xlsm", true, false, "Microsoft Excel 2007 Template", null);
		addFormat("PPTX", 100, new int[]{1,24}, true, null, "pptx", true, false, "Microsoft Powerpoint 2007", null);
		addFormat("MIME", 103, new int[]{1, 24}, true, null, "eml", true, false, "Mime Email Format", null);
		addFormat("ODT", 96, new int[]{1,24}, true, null, "odt", true, false, "OpenDocument Text", null);
		addFormat("ODS", 97, new int[]{1,24}, true, null, "ods", true, false, "OpenDocument Spreadsheet", null);
		addFormat("ODP", 101, new int[]{1,24}, true, null, "odp", true, false, "OpenDocument Presentation", null);
		addFormat("PDFA", 104, new int[]{1, 2, 4, 8, 16, 24, 32}, true, new int[]{1, 24}, "pdf", true, false, "PDF", "application/pdf");
		addFormat("SVG", 102, new int[]{1, 2, 4, 8, 16, 24, 32}, false, new int[]{1, 8,  24}, "svg", true, false, "SVG", "application/svg");
		addFormat("DWG", 90, new int[]{1, 2, 4, 8, 16, 24, 32}, true, new int[]{1, 24}, "dwg", true, false, "DWG", "application/acad");
		addFormat("DXF", 91, new int[]{1, 2, 4, 8, 16, 24, 32}, true, new int[]{1, 24}, "dxf", true, false, "DWG", "application/dxf");
		addFormat("FNT", 78, new int[]{1}, false, null, "fnt", false, true, "FNT", null);
		addFormat("PSD", 41, new int[]{1, 8,  24}, false, null, "psd", false, false, "PSD", null);
		addFormat("LND", 75, new int[]{1}, true, null, "lnd", true, false, "LND", null);
	}
	
	/**
	 * Walks every format in the name table and keeps the names whose Format accepts the given bit
	 * depth, then copies them from the growable Vector into an array of exact size. Order follows
	 * Hashtable enumeration and is unspecified; with no match the result is an empty array, never
	 * null.
	 */
	public String[] getAvailibleSaveFormats (int bitdepth)
	{
		Enumeration fmtsEnum;
		Vector returnVector = new Vector();
		String returnArray[];
		Format curFormat;
		
		fmtsEnum = formatsByName.elements();
		while (fmtsEnum.hasMoreElements())
		{
			curFormat = (Format)fmtsEnum.nextElement();
			
			if (curFormat.canSaveBitDepth(bitdepth))
			{
				returnVector.addElement(curFormat.getFormatName());
			}
		}
		
		returnArray = new String[returnVector.size()];
		for (int x=0; x<returnArray.length; x++)
		{
			returnArray[x] = (String)returnVector.elementAt(x);
		}
		
		return returnArray;
	}
	
	/**
	 * Answers false for an unknown code instead of failing; code 49 reads the MODCA_IOCA entry,
	 * which was built with isVector true.
	 */
	public boolean isVectorFormat (int formatCode)
	{
		Format f = (Format)formatsByCode.get(new Integer(formatCode));
		
		if (f!=null)
			return f.isVectorFormat();
		
		return false;
	}
	
	/**
	 * Returns null for a code that was never registered; the new Integer matches the stored key by
	 * value through equals.
	 */
	public Format getFormat (int formatCode)
	{
		return (Format)formatsByCode.get(new Integer(formatCode));
	}
	
	/**
	 * The null check is needed because Hashtable.get throws NullPointerException on a null key, so
	 * null and unknown names both give null. Keys match case-sensitively: "pdf" does not find PDF.
	 */
	public Format getFormat (String formatName)
	{
		Format f = null;
		
		if (formatName!=null)
			f = (Format)formatsByName.get(formatName);
		
		return f;
	}
	
	/**
	 * Maps a code back to its name, or null when unknown; for a shared code it yields the later
	 * name, so 70 gives "J2K" rather than "JPEG2000".
	 */
	public String getFormatName (int formatCode)
	{
		Format f = getFormat(formatCode);
		
		if (f!=null)
			return f.getFormatName();
		else
			return null;
	}
	
	/**
	 * Passes a bit depth of -1, so the result is exactly the formats whose canSaveBitDepth accepts
	 * -1.
	 */
	public String[] getAvailibleSaveFormats()
	{
		return getAvailibleSaveFormats(-1);
	}

	/**
	 * Collects each distinct non-null extension across all formats. Vector.contains compares with
	 * equals, so "tif", shared by many TIFF variants, is added once. Order is unspecified, and the
	 * result is an empty array when nothing qualifies.
	 */
	public String[] getKnownExtensions()
	{
		Enumeration fmtsEnum;
		Vector returnVector = new Vector();
		String returnArray[], curExt;
		Format curFormat;

		fmtsEnum = formatsByName.elements();
		while (fmtsEnum.hasMoreElements())
		{
			curFormat = (Format)fmtsEnum.nextElement();
			curExt = curFormat.getExtension();

			if (curExt != null && !returnVector.contains(curExt))
				returnVector.addElement(curFormat.getExtension());
		}

		returnArray = new String[returnVector.size()];
		for (int x=0; x<returnArray.length; x++)
			returnArray[x] = (String)returnVector.elementAt(x);

		return returnArray;

	}

	/**
	 * Returns -1 for a null or unknown name; "PDF", registered with 59, gives 59.
	 */
	public int getFormatCode (String formatName)
	{
		Format f = getFormat(formatName);
		
		if (f!=null)
			return f.getFormatCode();
		else
			return -1;
	}
	
	/**
	 * Null both for an unknown name and for a format registered without an extension, so the
	 * caller cannot tell these apart.
	 */
	public String getFormatExtension (String formatName)
	{
		Format f = getFormat(formatName);
		
		if (f!=null)
			return f.getExtension();
		else
			return null;
	}

	/**
	 * Code form of the extension lookup; for code 70 it reads J2K's "j2k", not JPEG2000's "jp2".
	 */
	public String getFormatExtension (int formatCode)
	{
		Format f = getFormat(formatCode);

		if (f!=null)
			return f.getExtension();
		else
			return null;
	}

	/**
	 * False both for unknown names and for formats built as single-page.
	 */
	public boolean isValidMultiFormat (String formatName)
	{
		Format f = getFormat(formatName);
		
		if (f!=null)
			return f.isMultipage();
		else
			return false;
	}
	
	/**
	 * Code form of the multipage check; code 49 reads MODCA_IOCA, which was built as multipage.
	 */
	public boolean isValidMultiFormat (int formatCode)
	{
		Format f = getFormat(formatCode);
		
		if (f!=null)
			return f.isMultipage();
		else
			return false;
	}
	
	/**
	 * The four support flags follow the same plain get and set pattern and keep their last set
	 * value.
	 */
	public boolean isDocSupported() {
		return docSupported;
	}

	public void setDocSupported(boolean docSupported) {
		this.docSupported = docSupported;
	}

	public boolean isPDFSupported() {
		return pdfSupported;
	}

	public void setPDFSupported(boolean pdfSupported) {
		this.pdfSupported = pdfSupported;
	}

	public boolean isExcelSupported() {
		return excelSupported;
	}

	public void setExcelSupported(boolean excelSupported) {
		this.excelSupported = excelSupported;
	}

	public boolean isModcaSupported() {
		return modcaSupported;
	}

	public void setModcaSupported(boolean modcaSupported) {
		this.modcaSupported = modcaSupported;
	}


}
