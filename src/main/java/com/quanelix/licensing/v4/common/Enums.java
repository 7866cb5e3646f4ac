/*
 * Groups the enumerations that license objects refer to: the products a license can cover, the
 * license tiers, and the format modules listed in RmLicense.Formats. Each Format constant carries
 * a display name, its file extensions and whether the module is always enabled. htmlArgs turns
 * that flag into an HTML checkbox attribute.
 */
package com.quanelix.licensing.v4.common;

public class Enums {
	private Enums() {
		throw new IllegalStateException("Utility class");
	}
	public enum Product {
		RasterMasterJava,
		VirtualViewerJava
	}
	
	public enum LicenseType {
		None,
		Evaluation,
		Developer,
		OEM,
		Production,
	}
	
	public enum Format {
		standard   ("RasterMaster Java", true,		new String[] { ".bmp", ".tif", ".jpg", ".cal", ".eps", ".gif", ".png", ".heic", ".jed", ".imt", ".fnt", ".wmf", ".dcm", ".jbg", ".jb2", ".txt", ".pcx", ".dcx", ".tga", ".eml", ".lnd", ".fpx", ".psd",}),
		abic       ("ABIC",								new String[] {}),
		afp        ("AFP",								new String[] { ".ica", ".mca",}),
		annotation ("Annotation", 				true,	new String[] {}),
		dwg        ("DWG", 								new String[] { ".dwg", ".dxf",}),
		eml        ("EML",								new String[] {}),
		html       ("HTML", 							new String[] { ".htm",}),
		itext      ("iText", 							new String[] {}),
		jbig2      ("JBIG2", 							new String[] {}),
		j2k        ("JPEG2000", 						new String[] { ".j2k",}),
		ocr        ("OCR",								new String[] { "",})	,
		office     ("MSOffice",	 					new String[] { ".cff", ".doc", ".docx", ".msg", ".ppt", ".pptx", ".rtf", ".xls", ".xlsx", ".xlsm",}),
		ooxml      ("OpenDocument", 					new String[] { ".odp", ".ods", ".odt", ".ooxml",}),
		pcl        ("PCL", 								new String[] { ".pcl",}),
		pdf        ("PDF", 								new String[] { ".pdf",}),
		pdfA       ("PDFa", 							new String[] { "",}),
		pdfVector  ("PDFVector",						new String[] { "",}),
		svg        ("SVG",				    true, 		new String[] { "",}),
		xfa        ("XFA", 								new String[] { "",});
		
		public final String Name;
		public final String[] Formats;	
		public final boolean alwaysEnabled;
		/**
		 * Returns the attribute "checked" for the always-enabled modules (standard, annotation and
		 * svg) and an empty string for all others.
		 */
		public String htmlArgs() {
			if (this.alwaysEnabled) {
				return "checked";
			} else {
				return "";
			}
		}
		
		/**
		 * Constants that pass no flag use this constructor, so they default to not always enabled;
		 * the explicit array each constant passes becomes Formats directly.
		 */
		Format(final String name, final String... formats) {
			this.Name = name;
			this.Formats = formats;
			this.alwaysEnabled = false;
		}
		
		Format(final String name, final boolean alwaysEnabled, final String... formats) {
			this.Name = name;
			this.Formats = formats;
			this.alwaysEnabled = alwaysEnabled;
		}
	}
}
