package com.quanelix.rastermaster;

import Snow.Dib;
import Snow.SNBD_PDFA_BITMAP_CHAIN;
import Snow.SNBD_PDFA_FONT_CHAIN;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Writes pages as PDF/A-1b: the raster page as pdf_save writes it, or a vector page through
 * pdf_vect_pdfa with its TrueType fonts embedded from the font path, plus the XMP metadata that
 * names the conformance, an sRGB output intent and a document ID.
 */
public final class pdf_save_pdfa {

	/** Folder of the TrueType fonts to embed, ending with a separator; null until set. */
	static String fontPath;

	/**
	 * Sets the folder of the TrueType fonts to embed.
	 *
	 * @param isDefault true when the path is the built-in default rather than the caller's
	 * @return 0, 1 when the folder does not exist, 2 when it is empty, 3 when it holds no .ttf
	 *         file, 4 when it holds fewer than 10
	 */
	public static int set_font_path(String path, boolean isDefault) {
		// The checks run in order, so a path that is not a folder returns 1 before its contents
		// are read.
		File dir = new File(path);
		if (!dir.isDirectory())
			return 1;
		String[] names = dir.list();
		// File.list gives null when the folder cannot be read, and that is reported the same way
		// as an empty folder.
		if (names == null || names.length == 0)
			return 2;
		int ttf = 0;
		// The extension test ignores case, so "ARIAL.TTF" counts as well as "arial.ttf".
		for (String n : names)
			if (n.toLowerCase().endsWith(".ttf"))
				ttf++;
		if (ttf == 0)
			return 3;
		// Reached only when at least one .ttf exists, so a result of 4 still sets the path. A
		// separator is added only when missing: "fonts" becomes "fonts/" where the separator is
		// "/", and "fonts/" is kept on any platform.
		fontPath = path.endsWith(File.separator) || path.endsWith("/") ? path : path + File.separator;
		return ttf < 10 ? 4 : 0;
	}

	/**
	 * Saves the page held by snowbnd as PDF/A (104).
	 *
	 * @return 0, or a negative error code
	 */
	public static int save_pdfa_file(SnbdFileio fh, Dib dib, Snowbnd snowbnd) {
		return pdf_save.savePage(fh, dib, snowbnd, pdf_save.PDFA);
	}

	/**
	 * Saves a vector page, given as the SDK's document stream, as a PDF/A page: its TrueType fonts
	 * (found through the font remap table in the font path) are embedded as Type 0 fonts with the
	 * glyphs the page uses; appended when fh already holds a PDF.
	 *
	 * @return 0, or a negative error code
	 */
	public static int save_pdfa_document(SnbdFileio fh, byte[] stream) {
		SNBD_PDFA_DOCSTREAM ds = new SNBD_PDFA_DOCSTREAM();
		ds.pageData = stream;
		ds.setFh(fh);
		if (pdf_vect_pdfa.initDeflateBuffer(ds) < 0)
			return -1;
		pdf_vect_pdfa.loadDefaultFontRemap(ds);
		ds.baseFontCount = ds.fontRemapCount;
		// Every slot is filled up front so the offset checks below never meet a null; font and
		// image object numbers must stay below 4096.
		PageSettings[] objects = new PageSettings[4096];
		for (int i = 0; i < objects.length; i++)
			objects[i] = new PageSettings();
		int rc = pdf_vect_pdfa.parseDocument(ds, objects);
		if (rc < 0)
			return rc;
		pdf_save.Writer out = pdf_save.open(fh, "1.4");
		if (out == null)
			return -3;
		// A negative out.prev marks a new file; only then are the metadata, output intent and ID
		// added.
		boolean created = out.prev < 0;
		// The length object is reserved before the stream and written after it, because the
		// compressed size is known only once compressContent has run.
		int content = out.next++, length = out.next++, page = out.next++;
		out.begin(content);
		out.write("<< /Length " + length + " 0 R /Filter /FlateDecode >>\nstream\n");
		int total = pdf_vect_pdfa.compressContent(ds);
		out.write("\nendstream\nendobj\n");
		out.object(length, Integer.toString(total));
		// Font objects start at the first free number; writeType0Font records an offset in objects
		// for each object it writes from cur on.
		int first = out.next, cur = first;
		StringBuilder fonts = new StringBuilder(), images = new StringBuilder();
		for (SNBD_PDFA_FONT_CHAIN f = ds.fontChain; f != null; f = f.getNext()) {
			// A font without TrueType data stops the whole page with -9, as does a failed font
			// write.
			if (f.getTtfont() == null || pdf_vect_pdfa.writeType0Font(ds, f, objects, cur, false) != 0)
				return -9;
			// Stops at the first slot without an offset, so the objects of one font must be
			// numbered without gaps.
			while (cur + 1 < objects.length && objects[cur + 1].offset > 0)
				cur++;
			// the Type 0 font dictionary is the last object written for the font
			fonts.append(' ').append(zeroEnded(f.getFont_id())).append(' ').append(cur++).append(" 0 R");
		}
		SNBD_PDFA_BITMAP_CHAIN b = ds.bitmapChain;
		// Each image takes exactly one object number, cur, and i counts entries of the bitmap
		// chain, mask copies included.
		for (int i = 0; b != null; i++, b = b.getNext()) {
			if (pdf_vect_pdfa.writeImage(ds, i, objects, cur) < 0)
				return -9;
			images.append(' ').append(zeroEnded(b.getBitmap_id())).append(' ').append(cur).append(" 0 R");
			cur++;
		}
		// Only objects that received an offset go into the cross-reference table; unused numbers
		// in the range are left out.
		for (int i = first; i < cur; i++)
			if (objects[i].offset > 0)
				out.xref.add(new int[] { i, objects[i].offset });
		// Moves the writer past the font and image objects so the page and any later object get
		// new numbers.
		out.next = cur;
		out.object(page, "<< /Type /Page /Parent " + out.pages + " 0 R /MediaBox [0 0 " + ds.pageWidth + " "
				+ ds.pageHeight + "] /Resources << /Font <<" + fonts + " >> /XObject <<" + images + " >> >> /Contents "
				+ content + " 0 R >>");
		out.addPage(page);
		// An appended page passes no catalog entries, so no second metadata stream or output
		// intent is written.
		return out.finish(created ? writeConformance(out) : "");
	}

	/**
	 * Writes the metadata stream and the output intent profile of a new PDF/A file and its ID.
	 *
	 * @return the catalog entries that name them
	 */
	static String writeConformance(pdf_save.Writer out) {
		// One UTC timestamp, in the form yyyy-MM-ddTHH:mm:ssZ, serves as both CreateDate and
		// ModifyDate.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		String now = f.format(new Date());
		// The packet begins with U+FEFF, which getBytes below writes as three UTF-8 bytes.
		// pdfaid:part 1 with conformance B is what declares PDF/A-1b.
		String xmp = "<?xpacket begin=\"\ufeff\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n"
				+ "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">\n"
				+ "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n"
				+ "<rdf:Description rdf:about=\"\" xmlns:pdfaid=\"http://www.aiim.org/pdfa/ns/id/\">\n"
				+ "<pdfaid:part>1</pdfaid:part>\n<pdfaid:conformance>B</pdfaid:conformance>\n</rdf:Description>\n"
				+ "<rdf:Description rdf:about=\"\" xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\">\n"
				+ "<xmp:CreateDate>" + now + "</xmp:CreateDate>\n<xmp:ModifyDate>" + now + "</xmp:ModifyDate>\n"
				+ "</rdf:Description>\n</rdf:RDF>\n</x:xmpmeta>\n<?xpacket end=\"w\"?>";
		int metadata = out.next++, profile = out.next++;
		out.stream(metadata, "/Type /Metadata /Subtype /XML", xmp.getBytes(StandardCharsets.UTF_8));
		// The profile comes from the JDK's built-in sRGB space; /N 3 gives its three components,
		// matching the sRGB condition named in the output intent.
		byte[] icc = ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
		out.stream(profile, "/N 3 /Filter /FlateDecode", pdf_save.deflate(icc));
		// The ID input mixes the timestamp, the current write position and System.nanoTime, so two
		// files made in the same second still give different input. The same value fills both
		// halves of /ID.
		String id = pdf_save.documentId((now + out.pos() + System.nanoTime()).getBytes(StandardCharsets.ISO_8859_1));
		out.trailerExtra = " /ID [<" + id + "> <" + id + ">]";
		return " /Metadata " + metadata + " 0 R /OutputIntents [<< /Type /OutputIntent /S /GTS_PDFA1"
				+ " /OutputConditionIdentifier (sRGB IEC61966-2.1) /DestOutputProfile " + profile + " 0 R >>]";
	}
	/** Ends the data of a stream object: a line end, then endstream. */
	static void closeStream(SNBD_PDFA_DOCSTREAM docstream) {
		// A line end must come before endstream so the keyword starts its own line.
		docstream.getFh().writeShort(docstream.lineEnd);
		pdf_vect_pdfa.writeString("endstream", docstream);
	}

	static void closeObject(SNBD_PDFA_DOCSTREAM docstream) {
		pdf_vect_pdfa.writeString("endobj", docstream);
	}

	/**
	 * Number of the font named fontName (zero-ended) among the base fonts, the entries of the font
	 * remap table (so /F0 … are the remapped fonts and the others follow them), or -1 when it is
	 * not one of them.
	 */
	static int getFontNumber(SNBD_PDFA_DOCSTREAM docstream, byte[] fontName) {
		// Names are compared after zeroEnded, so trailing zero bytes and surrounding spaces do not
		// matter; the first matching entry wins.
		String want = zeroEnded(fontName);
		for (int i = 0; i < docstream.fontRemapCount; i++)
			if (zeroEnded(docstream.fontRemap[i].getFontName()).equals(want))
				return i;
		return -1;
	}

	/**
	 * Stops at the first zero byte or at the array end; ISO-8859-1 maps each byte to one char, so
	 * nothing is lost or merged before trim.
	 */
	private static String zeroEnded(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0)
			n++;
		return new String(b, 0, n, StandardCharsets.ISO_8859_1).trim();
	}
}
