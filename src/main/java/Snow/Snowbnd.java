package Snow;

import com.quanelix.licensemanager.LicenseManager;
import com.quanelix.licensemanager.WatermarkManager;
import com.quanelix.licensing.v4.common.Enums;
import com.quanelix.rastermaster.AsciiAttributes;
import com.quanelix.rastermaster.SnbdUtil;
import com.quanelix.rastermaster.svg_save;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The image object of the SDK. A caller loads one page of a file into it (IMG_decompress_bitmap),
 * asks its size, page count and text, processes it, draws it and saves it.
 * <p>
 * The page is held in dis_dib as a bottom-up DIB: image row r (counted from the top) is stored
 * at (biHeight-1-r) * getDis_rast_size(), each row padded to 4 bytes; 24-bit pixels are B,G,R,
 * 32-bit B,G,R,A, 16-bit grey high byte first. A 1-bit page is held as run lists instead
 * (isDis_runs_buff(), one list per top-down row in dis_runs_ptrs, see SnbdUtil.raster_to_runs).
 * <p>
 * Readers and writers are found by class name at run time, so a format whose classes are not
 * present gives -24 (plugin not found) instead of failing the whole SDK.
 */
public class Snowbnd
{
	/** The page: header, palette and raster. */
	public Dib dis_dib;
	/** Run lists of a 1-bit page held as runs, one per top-down row. */
	public int[][] dis_runs_ptrs;
	public int dis_width;
	public int dis_height;
	public int orig_width;
	public int orig_height;
	/** Displayed size and origin of the display. */
	public int dis_xsize;
	public int dis_ysize;
	public int dis_xs;
	public int dis_ys;
	/** Display rotation in degrees (the PDF vector display reads it so). */
	public int dis_rotate;
	/** Crop rectangle: start x/y and extent x/y; the whole page is 0, 0, width, height. */
	public int dis_crop_xs;
	public int dis_crop_ys;
	public int dis_crop_xe;
	public int dis_crop_ye;
	/** Scale-to-grey mode of the display; 0 draws nearest pixel. */
	public int alias;
	/** Grey level (0-255) below which IMG_thresh_mono makes a pixel black. */
	public int threshold = 128;
	/**
	 * Set by the caller to load pages of vector documents (PDF) as vectors: the reader keeps the
	 * page in dis_pPage and the display draws it through the reader.
	 */
	public boolean decomp_vect;
	/** Whether SnowExceptions prints the stack trace of an error it is given. */
	public boolean PrintStack = true;
	public SnowScrollbar vsb;
	public SnowScrollbar hsb;
	/** Resolution and bit depth at which PDF pages are rendered. */
	public int pdf_dpi = 200;
	public int pdf_bits_per_pixel = 24;

	private int dis_rast_size;
	private boolean dis_runs_buff;
	/** Work space of the run conversion of put_raster. */
	private int[] runs_work;
	private boolean window_level;
	private int[] wl_lut8;
	private int[] wl_lut16;
	private int orig_bits_pix;
	private Object dis_pPage;
	/** The document filter that loaded the page, null for raster readers. */
	private FormatFilter filter;
	private int get_info;
	private int scroll_repaint;
	private Component sff;
	private int warnings;
	private Object mjics;
	private int decomp_xsize;
	private int decomp_ysize;
	private int jpeg_rows_per_strip;
	private int jpeg_tables_offset;
	private SnbdFileio jpeg_tables_offset_fh;
	private AsciiAttributes asciiAttributes = new AsciiAttributes();
	private Display display;
	/** Evaluation watermark of the page, null when the licence needs none. */
	private String watermark;
	/** Whether WatermarkManager was asked about this page (each page is counted once). */
	private boolean watermarkChecked;

	private short office_resolution = 200;
	private int office_BitsPerPix = 24;
	private double officePagesizeX = 8.5;
	private double officePagesizeY = 11.0;
	private short htmlResolution = 200;
	private int htmlBitsPerPix = 24;
	private double htmlPageWidth = 8.5;
	private double htmlPageHeight = 11.0;
	private int defaultResolution = 300;
	private int defaultDepth = 1;

	private static boolean heicEnabled = true;

	private static final String RM = "com.quanelix.rastermaster.";

	public Snowbnd()
	{}

	/**
	 * A copy of the page and settings of src.
	 */
	public Snowbnd(Snowbnd src)
	{
		if (src.dis_dib != null)
			dis_dib = new Dib(src.dis_dib);
		if (src.dis_runs_ptrs != null)
		{
			dis_runs_ptrs = new int[src.dis_runs_ptrs.length][];
			for (int i = 0; i < dis_runs_ptrs.length; i++)
				if (src.dis_runs_ptrs[i] != null)
					dis_runs_ptrs[i] = src.dis_runs_ptrs[i].clone();
		}
		dis_width = src.dis_width;
		dis_height = src.dis_height;
		orig_width = src.orig_width;
		orig_height = src.orig_height;
		dis_xsize = src.dis_xsize;
		dis_ysize = src.dis_ysize;
		dis_xs = src.dis_xs;
		dis_ys = src.dis_ys;
		dis_rotate = src.dis_rotate;
		dis_crop_xs = src.dis_crop_xs;
		dis_crop_ys = src.dis_crop_ys;
		dis_crop_xe = src.dis_crop_xe;
		dis_crop_ye = src.dis_crop_ye;
		alias = src.alias;
		threshold = src.threshold;
		decomp_vect = src.decomp_vect;
		PrintStack = src.PrintStack;
		pdf_dpi = src.pdf_dpi;
		pdf_bits_per_pixel = src.pdf_bits_per_pixel;
		dis_rast_size = src.dis_rast_size;
		dis_runs_buff = src.dis_runs_buff;
		window_level = src.window_level;
		wl_lut8 = src.wl_lut8;
		wl_lut16 = src.wl_lut16;
		orig_bits_pix = src.orig_bits_pix;
		dis_pPage = src.dis_pPage;
		filter = src.filter;
		asciiAttributes = src.asciiAttributes;
		watermark = src.watermark;
		watermarkChecked = src.watermarkChecked;
		office_resolution = src.office_resolution;
		office_BitsPerPix = src.office_BitsPerPix;
		officePagesizeX = src.officePagesizeX;
		officePagesizeY = src.officePagesizeY;
		htmlResolution = src.htmlResolution;
		htmlBitsPerPix = src.htmlBitsPerPix;
		htmlPageWidth = src.htmlPageWidth;
		htmlPageHeight = src.htmlPageHeight;
		defaultResolution = src.defaultResolution;
		defaultDepth = src.defaultDepth;
	}

	/**
	 * A white page of the given size and bit depth; pages of 8 bits or less get a grey palette.
	 */
	public Snowbnd(int width, int height, int bitsPerPixel)
	{
		Dib dib = new Dib();
		dib.header = new Dib_Head();
		dib.header.biSize = 40;
		dib.header.biWidth = width;
		dib.header.biHeight = height;
		dib.header.biPlanes = 1;
		dib.header.biBitCount = (short) bitsPerPixel;
		if (bitsPerPixel <= 8)
			SnbdUtil.create_dib_palette(dib, "tiff");
		if (set_header(dib) == 0 && dis_dib.dib_ptr != null)
			Arrays.fill(dis_dib.dib_ptr, (byte) 0xff);
	}

	/**
	 * Frees the page. Callers call it when they are done with a Snowbnd.
	 */
	public void finalize()
	{
		dis_dib = null;
		dis_runs_ptrs = null;
		dis_pPage = null;
		wl_lut8 = null;
		wl_lut16 = null;
		mjics = null;
		jpeg_tables_offset_fh = null;
	}

	// ------------------------------------------------------------------ licence and misc

	public boolean isProductValid(Enums.Format format)
	{
		return LicenseManager.isValid(format);
	}

	/**
	 * @param product the name of an Enums.Format, as "XFA" or "xfa"
	 */
	public boolean isProductValid(String product)
	{
		for (Enums.Format f : Enums.Format.values())
			if (f.name().equalsIgnoreCase(product) || f.Name.equalsIgnoreCase(product))
				return LicenseManager.isValid(f);
		return false;
	}

	/**
	 * No licence keys are shipped, so there is no key stream; the callers then fall back to
	 * IMGLOW_get_license_path.
	 */
	public InputStream IMGLOW_get_license_stream(int keyType)
	{
		return null;
	}

	public String IMGLOW_get_license_path()
	{
		return "";
	}

	/** Records a non-fatal warning (a bit per warning code). */
	public int IMGLOW_add_warning(int code)
	{
		warnings |= 1 << (code & 31);
		return 0;
	}

	public void SnowExceptions(Throwable e)
	{
		if (PrintStack && e != null)
			e.printStackTrace();
	}

	public static Date getDate()
	{
		return new Date();
	}

	/** The locale used for office and mail rendering, as "en-US". */
	public String getLocale()
	{
		return Locale.getDefault().toLanguageTag();
	}

	public static boolean isHeicEnabled()
	{
		return heicEnabled;
	}

	// ------------------------------------------------------------------ loading

	/**
	 * Loads page (from 0) of the file at path.
	 * 
	 * @return the format code of the file (as in FormatHash), or a negative error code
	 */
	public int IMG_decompress_bitmap(String path, int page)
	{
		SnbdFileio fh = new SnbdFileio();
		int status = fh.OS_open(path, 0);
		if (status < 0)
			return status;
		try
		{
			return decompress(fh, page);
		}
		finally
		{
			fh.OS_close();
		}
	}

	/**
	 * Loads page (from 0) of the data in the stream.
	 * 
	 * @return the format code of the data, or a negative error code
	 */
	public int IMG_decompress_bitmap(DataInputStream in, int page)
	{
		SnbdFileio fh = openStream(in);
		if (fh.getStat() < 0)
			return fh.getStat();
		return decompress(fh, page);
	}

	/**
	 * Loads page of the file at an http URL.
	 */
	public int IMG_decompress_bitmap_stream(String url, int page)
	{
		SnbdFileio fh = new SnbdFileio();
		int status = fh.OS_open(url, 4);
		if (status < 0)
			return status;
		try
		{
			return decompress(fh, page);
		}
		finally
		{
			fh.OS_close();
		}
	}

	/**
	 * Decodes raw CCITT data of the given size by wrapping it in a one-strip TIFF.
	 * 
	 * @param faxType 4 or 8 (byte-aligned) or -1: G4; 2: G3 2-D; 3 or 9 (byte-aligned): G3 1-D;
	 *        7: modified Huffman
	 * @param options not used
	 */
	public int IMG_decompress_fax(DataInputStream in, int width, int height, int faxType, int options, int page)
	{
		byte[] data = readAll(in);
		if (data == null)
			return -12;
		int compression = (faxType == 4 || faxType == 8 || faxType == -1) ? 4 : (faxType == 7 ? 2 : 3);
		int t4Options = faxType == 2 ? 1 : (faxType == 9 ? 4 : 0);
		int[][] tags = {{256, 4, width}, {257, 4, height}, {258, 3, 1}, {259, 3, compression},
				{262, 3, 0}, {273, 4, 0}, {277, 3, 1}, {278, 4, height},
				{279, 4, data.length}, {292, 4, t4Options}};
		int ifdSize = 2 + tags.length * 12 + 4;
		byte[] tif = new byte[8 + ifdSize + data.length];
		tif[0] = 'I';
		tif[1] = 'I';
		tif[2] = 42;
		putLE(tif, 4, 8, 4);
		putLE(tif, 8, tags.length, 2);
		for (int i = 0; i < tags.length; i++)
		{
			int p = 10 + i * 12;
			putLE(tif, p, tags[i][0], 2);
			putLE(tif, p + 2, tags[i][1], 2);
			putLE(tif, p + 4, 1, 4);
			putLE(tif, p + 8, tags[i][0] == 273 ? 8 + ifdSize : tags[i][2], tags[i][1] == 3 ? 2 : 4);
		}
		System.arraycopy(data, 0, tif, 8 + ifdSize, data.length);
		return IMG_decompress_bitmap(new DataInputStream(new ByteArrayInputStream(tif)), page);
	}

	/**
	 * Hands a page on to the reader registered for the file extension ext (".j2k" …).
	 */
	public int decompressWithFilter(String ext, int offset, Snowbnd snowbnd, SnbdFileio fh)
	{
		String e = ext.startsWith(".") ? ext.substring(1) : ext;
		for (int code = 0; code < Defines.exts.length; code++)
			if (e.equalsIgnoreCase(Defines.exts[code]))
				return snowbnd.openReader(code, fh, offset, true);
		return -7;
	}

	/**
	 * @return the number of pages of the data in the stream, or a negative error code
	 */
	public int IMGLOW_get_pages(DataInputStream in)
	{
		SnbdFileio fh = openStream(in);
		if (fh.getStat() < 0)
			return fh.getStat();
		int type = detect(fh);
		if (type < 0)
			return type;
		fh.seek(0, SnbdFileio.STREAM_SEEK_SET);
		String[] r = reader(type);
		if (r == null)
			return -7;
		if (r[0] == null)
			return 1;
		try
		{
			Object result;
			Object f = "F".equals(r[2]) ? newFilter(r[0]) : null;
			// doc has the filter's methods without being a FormatFilter
			if (f != null && !(f instanceof FormatFilter))
				result = call(r[0], "getPages", fh, this, "." + Defines.exts[type]);
			else if (f != null)
				result = ((FormatFilter) f).getPages(fh, this, "." + Defines.exts[type]);
			else if ("W".equals(r[2]))
			{
				call(r[0], r[1]);
				result = Integer.valueOf(JNI.IMGLOW_get_pages(readAll(fh)));
			}
			else if (r[3] == null)
				return 1;
			else if (r[3].startsWith("*"))
				result = call(r[0], r[3].substring(1), fh, this);
			else if (r[3].startsWith("!"))
				result = call(r[0], r[3].substring(1), this, fh);
			else
				result = call(r[0], r[3], fh);
			return ((Integer) result).intValue();
		}
		catch (Throwable t)
		{
			return errorCode(t);
		}
	}

	/**
	 * @return the format code of the data in the stream (codes of FormatHash), or -7 if unknown
	 */
	public int IMGLOW_get_filetype(DataInputStream in)
	{
		SnbdFileio fh = openStream(in);
		if (fh.getStat() < 0)
			return fh.getStat();
		int type = detect(fh);
		fh.seek(0, SnbdFileio.STREAM_SEEK_SET);
		return type;
	}

	/** Target size for the next vector decompression; 0, 0 resets it. */
	public int IMGLOW_set_decompsize(int width, int height)
	{
		decomp_xsize = width;
		decomp_ysize = height;
		return 0;
	}

	/** Side data for the next decode (JBIG2 globals, ICC profile); null clears it. */
	public void set_mjics(Object data)
	{
		mjics = data;
	}

	public void setJpeg_rows_per_strip(int rows)
	{
		jpeg_rows_per_strip = rows;
	}

	/** Offset of the JPEG tables of a TIFF; the high bit flags RGB components. */
	public void setJpeg_tables_offset(int offset)
	{
		jpeg_tables_offset = offset;
	}

	public int getJpeg_tables_offset()
	{
		return jpeg_tables_offset;
	}

	public void setJpeg_tables_offset_fh(SnbdFileio fh)
	{
		jpeg_tables_offset_fh = fh;
	}

	public SnbdFileio getJpeg_tables_offset_fh()
	{
		return jpeg_tables_offset_fh;
	}

	public int getGet_info()
	{
		return get_info;
	}

	/** The vector page context of a page decompressed as vector data. */
	public Object getDis_pPage()
	{
		return dis_pPage;
	}

	public static boolean is_bmp(byte[] b)
	{
		return b != null && b.length > 1 && b[0] == 'B' && b[1] == 'M';
	}

	/** OLE2 compound document signature. */
	public static boolean is_office(byte[] b)
	{
		return b != null && b.length > 7 && (b[0] & 0xff) == 0xd0 && (b[1] & 0xff) == 0xcf && b[2] == 0x11
				&& (b[3] & 0xff) == 0xe0 && (b[4] & 0xff) == 0xa1 && (b[5] & 0xff) == 0xb1 && b[6] == 0x1a
				&& (b[7] & 0xff) == 0xe1;
	}

	/** A zip archive holding an Office Open XML part list. */
	public static boolean isOOXML(byte[] b)
	{
		if (b == null || b.length < 4 || b[0] != 'P' || b[1] != 'K' || b[2] != 3 || b[3] != 4)
			return false;
		return indexOf(b, "[Content_Types].xml") >= 0 || indexOf(b, "word/") >= 0 || indexOf(b, "xl/") >= 0
				|| indexOf(b, "ppt/") >= 0;
	}

	/** Text starting (after a byte order mark and blanks) with an XML declaration or element. */
	public static boolean isXML(byte[] b)
	{
		if (b == null)
			return false;
		int i = b.length > 2 && (b[0] & 0xff) == 0xef && (b[1] & 0xff) == 0xbb && (b[2] & 0xff) == 0xbf ? 3 : 0;
		while (i < b.length && (b[i] == ' ' || b[i] == '\t' || b[i] == '\r' || b[i] == '\n'))
			i++;
		return i + 1 < b.length && b[i] == '<' && (b[i + 1] == '?' || Character.isLetter(b[i + 1]));
	}

	/** PCL data: starts with an escape (PCL 5) or a PJL header. */
	public static boolean is_pcl(byte[] b)
	{
		return b != null && b.length > 3 && (b[0] == 27 || (b[0] == '@' && b[1] == 'P' && b[2] == 'J' && b[3] == 'L'));
	}

	private static int indexOf(byte[] b, String s)
	{
		byte[] p = s.getBytes();
		outer: for (int i = 0; i + p.length <= b.length; i++)
		{
			for (int j = 0; j < p.length; j++)
				if (b[i + j] != p[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/**
	 * Opens a SnbdFileio on the rest of a stream, read into memory first so that every reader
	 * sees the whole data from offset 0 and its full length.
	 */
	private static SnbdFileio openStream(DataInputStream in)
	{
		SnbdFileio fh = new SnbdFileio();
		if (in == null)
		{
			fh.setStat(-2);
			return fh;
		}
		byte[] data = readAll(in);
		if (data == null)
		{
			fh.setStat(-12);
			return fh;
		}
		fh.OS_open(new DataInputStream(new ByteArrayInputStream(data)), 0);
		return fh;
	}

	/** The whole content of fh, read from its start. */
	private static byte[] readAll(SnbdFileio fh)
	{
		byte[] data = new byte[Math.max(0, fh.getLength())];
		fh.seek(0, SnbdFileio.STREAM_SEEK_SET);
		int n = fh.readFully(data, 0, data.length);
		return n == data.length ? data : Arrays.copyOf(data, Math.max(0, n));
	}

	private static byte[] readAll(InputStream in)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
		catch (IOException | RuntimeException e)
		{
			return null;
		}
	}

	private static void putLE(byte[] b, int pos, int value, int n)
	{
		for (int i = 0; i < n; i++)
			b[pos + i] = (byte) (value >> (8 * i));
	}

	/** Detects the format and runs its reader; returns the format code or an error code. */
	private int decompress(SnbdFileio fh, int page)
	{
		int type = detect(fh);
		if (type < 0)
			return type;
		fh.seek(0, SnbdFileio.STREAM_SEEK_SET);
		int status = openReader(type, fh, page, false);
		if (status < 0)
			return status;
		if (dis_dib == null || dis_dib.header == null)
			return -13;
		orig_bits_pix = dis_dib.header.biBitCount;
		return type;
	}

	/**
	 * Reader of a format code: {class, open method, kind of first argument, pages method}. Kinds:
	 * O offset 0 (one page), P the page, D the page with the high bit set, L the file length, F a
	 * FormatFilter, W the native DWG engine (its loader class and method). A pages method is
	 * called with (fh), "*" (fh, snowbnd) or "!" (snowbnd, fh); none means one page.
	 */
	private static String[] reader(int type)
	{
		switch (type)
		{
		case 0: case 7: case 8: case 9: case 10: case 16: case 17: case 40: case 46: case 47: case 51: case 66: case 73:
			return new String[] {RM + "tiff", "open_tiff", "D", "get_tiff_pages"};
		case 1: case 12: case 48:
			return new String[] {RM + "bmp", "open_bmp", "O", null};
		case 2:
			return new String[] {RM + "pcx", "open_pcx", "O", null};
		case 11:
			return new String[] {RM + "pcx", "open_dcx", "D", "get_dcx_pages"};
		case 3:
			return new String[] {RM + "targa", "open_tga", "O", null};
		case 4: case 44:
			return new String[] {RM + "gif", "open_gif", "O", null};
		case 6:
			return new String[] {RM + "wmf", "open_wmf", "O", null};
		case 13:
			return new String[] {RM + "jpeg", "open_jpg", "O", null};
		case 18:
			return new String[] {RM + "cals", "open_cals", "O", null};
		case 38:
			return new String[] {RM + "ascii", "openAscii", "D", "*getPages"};
		case 75:
			return new String[] {RM + "ascii", "openLnd", "D", "!getLndPages"};
		case 41:
			return new String[] {RM + "TiffLoader", "open_ap", "O", null};
		case 42:
			return new String[] {RM + "imnet", "open_imt", "O", null};
		case 43:
			return new String[] {RM + "png", "open_png", "O", null};
		case 55:
			return new String[] {RM + "dicom", "open_dcm", "O", null};
		case 56:
			return new String[] {RM + "jedmics", "open_jed", "L", null};
		case 71:
			return new String[] {RM + "tiff_jbg", "open_jbg", "O", null};
		case 77:
			return new String[] {RM + "jbig2", "open_jb2", "D", "get_jb2_pages"};
		case 78:
			return new String[] {RM + "filenet", "open_filenet", "O", null};
		case 109:
			return new String[] {RM + "heif", "open_heif", "P", "getPages"};
		case 24:
			return new String[] {"com.quanelix.afp.ioca", null, "F", null};
		case 49: case 74:
			return new String[] {"com.quanelix.afp.modca", null, "F", null};
		case 57: case 76:
			return new String[] {"com.quanelix.pcl.pcl", null, "F", null};
		case 59:
			return new String[] {"com.quanelix.pdf.pdf", null, "F", null};
		case 70:
			return new String[] {"com.quanelix.jpeg2000.j2k", null, "F", null};
		case 82:
			return new String[] {"com.quanelix.html.html", null, "F", null};
		case 84:
			return new String[] {"com.quanelix.office.excel", null, "F", null};
		case 86:
			return new String[] {"com.quanelix.office.doc", null, "F", null};
		case 87:
			return new String[] {"com.quanelix.office.rtf", null, "F", null};
		case 85:
			return new String[] {"com.quanelix.office.ppt", null, "F", null};
		case 89:
			return new String[] {"com.quanelix.office.msg", null, "F", null};
		case 93: case 100:
			return new String[] {"com.quanelix.office.filters.OfficeFilter", null, "F", null};
		case 95: case 108:
			return new String[] {"com.quanelix.office.filters.XlsxFilter", null, "F", null};
		case 94: case 96: case 97: case 98:
			return new String[] {"com.quanelix.ooxml.ooxml", null, "F", null};
		case 103:
			return new String[] {"com.quanelix.mime.mime", null, "F", null};
		case 90: case 91:
			return new String[] {"com.quanelix.rastermaster.dwg.LoadDWG", "loadDLLs", "W", null};
		default:
			return null;
		}
	}

	/**
	 * Runs the reader of format type on fh for page, or, when atOffset, for the image that starts
	 * at offset page.
	 */
	private int openReader(int type, SnbdFileio fh, int page, boolean atOffset)
	{
		String[] r = reader(type);
		if (r == null)
			return -7;
		filter = null;
		try
		{
			Object result;
			if ("F".equals(r[2]))
			{
				// the PDF filter takes a page index with the high bit set, an embedded PDF's offset without
				int first = type == 59 && !atOffset ? 0x80000000 | page : page;
				Object o = newFilter(r[0]);
				// doc has the filter's methods without being a FormatFilter
				if (!(o instanceof FormatFilter))
					return ((Integer) call(r[0], "decompressImage", Integer.valueOf(first), this, fh, "." + Defines.exts[type])).intValue();
				FormatFilter f = (FormatFilter) o;
				result = f.decompressImage(first, this, fh, "." + Defines.exts[type]);
				// a filter that loads the page through another one (HTML through PDF) leaves that one
				if (filter == null)
					filter = f;
			}
			else if ("W".equals(r[2]))
			{
				call(r[0], r[1]);
				byte[] data = readAll(fh);
				result = Integer.valueOf(JNI.IMG_decompress_bitmap_mem(this, data, data.length));
			}
			else
			{
				int first = atOffset || "P".equals(r[2]) ? page : "D".equals(r[2]) ? 0x80000000 | page : "L".equals(r[2]) ? fh.getLength() : 0;
				if (!atOffset && "O".equals(r[2]) && page > 0)
					return -11;
				result = call(r[0], r[1], Integer.valueOf(first), this, fh);
			}
			return ((Integer) result).intValue();
		}
		catch (Throwable t)
		{
			return errorCode(t);
		}
	}

	private static Object newFilter(String className) throws Exception
	{
		// filters such as pdf are package-private classes
		Constructor<?> c = Class.forName(className).getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	/**
	 * Calls the static method name of className (or of a new instance of it) whose parameters
	 * take args.
	 */
	private static Object call(String className, String name, Object... args) throws Throwable
	{
		Class<?> c = Class.forName(className);
		for (Method m : c.getDeclaredMethods())
		{
			if (!m.getName().equals(name) || m.getParameterCount() != args.length || !fits(m.getParameterTypes(), args))
				continue;
			m.setAccessible(true);
			Object target = Modifier.isStatic(m.getModifiers()) ? null : newFilter(className);
			try
			{
				return m.invoke(target, args);
			}
			catch (InvocationTargetException e)
			{
				throw e.getCause();
			}
		}
		throw new NoSuchMethodException(className + "." + name);
	}

	private static boolean fits(Class<?>[] types, Object[] args)
	{
		for (int i = 0; i < types.length; i++)
		{
			Class<?> t = types[i];
			if (args[i] == null)
			{
				if (t.isPrimitive())
					return false;
			}
			else if (t == int.class)
			{
				if (!(args[i] instanceof Integer))
					return false;
			}
			else if (!t.isInstance(args[i]))
				return false;
		}
		return true;
	}

	/** The SDK error code for a failed plugin call; the SDK never lets a reader's error escape. */
	private int errorCode(Throwable t)
	{
		if (t instanceof ClassNotFoundException || t instanceof LinkageError)
			return -24;
		if (t instanceof NoSuchMethodException)
			return -45;
		if (t instanceof OutOfMemoryError)
			return -1;
		SnowExceptions(t);
		return -38;
	}

	/**
	 * Kind of an OOXML zip by its first part under xl/, ppt/ or word/; the parts may start past the
	 * first KB (a thumbnail before them). An OpenDocument zip is told by its mimetype entry; it and
	 * any other zip go to the OOXML converter (96, 97, or 94 for it to tell).
	 */
	private static int zipType(SnbdFileio fh)
	{
		try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(readAll(fh))))
		{
			for (ZipEntry e = z.getNextEntry(); e != null; e = z.getNextEntry())
			{
				if (e.getName().equals("mimetype"))
				{
					String m = new String(z.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1);
					return m.contains("opendocument.text") ? 96 : m.contains("opendocument.spreadsheet") ? 97 : 94;
				}
				if (e.getName().startsWith("xl/"))
					return 95;
				if (e.getName().startsWith("ppt/"))
					return 100;
				if (e.getName().startsWith("word/"))
					return 93;
			}
		}
		catch (IOException e)
		{
		}
		finally
		{
			fh.seek(0, SnbdFileio.STREAM_SEEK_SET);
		}
		return 94;
	}

	/**
	 * Format detection by signature; the codes are those of FormatHash.
	 */
	private static int detect(SnbdFileio fh)
	{
		byte[] b = new byte[1024];
		fh.seek(0, SnbdFileio.STREAM_SEEK_SET);
		int len = fh.readFully(b, 0, b.length);
		fh.seek(0, SnbdFileio.STREAM_SEEK_SET);
		if (len <= 0)
			return -3;
		int b0 = b[0] & 0xff;
		if ((b[0] == 'I' && b[1] == 'I' && b[2] == 42 && b[3] == 0) || (b[0] == 'M' && b[1] == 'M' && b[2] == 0 && b[3] == 42))
			return tiffType(fh, b[0] == 'I');
		if (b[0] == 'B' && b[1] == 'M')
			return 12;
		if (b[0] == 40 && b[1] == 0 && b[2] == 0 && b[3] == 0)
			return 1;
		if (b[0] == 'G' && b[1] == 'I' && b[2] == 'F')
			return 4;
		if (unsignedByte(b, 1) == 'P' && b[2] == 'N' && b[3] == 'G')
			return 43;
		if (b0 == 0xff && unsignedByte(b, 1) == 0xd8)
			return 13;
		if ((b0 == 0 && b[1] == 0 && b[2] == 0 && b[3] == 12 && b[4] == 'j' && b[5] == 'P') || (b0 == 0xff && unsignedByte(b, 1) == 0x4f))
			return 70;
		if (b[0] == '%' && b[1] == 'P' && b[2] == 'D' && b[3] == 'F')
			return 59;
		if (b[0] == '%' && b[1] == '!' && b[2] == 'P' && b[3] == 'S')
			return 14;
		if (b[0] == '8' && b[1] == 'B' && b[2] == 'P' && b[3] == 'S')
			return 41;
		if (b0 == 10 && b[2] == 1)
			return 2;
		if (b0 == 0xb1 && b[1] == 0x68 && unsignedByte(b, 2) == 0xde && b[3] == 0x3a)
			return 11;
		if (b[0] == 'D' && b[1] == 'I' && b[2] == 'C' && b[3] == 'M')
			return 55;
		if (b.length > 131 && b[128] == 'D' && b[129] == 'I' && b[130] == 'C' && b[131] == 'M')
			return 55;
		if ((b0 == 0xd7 && unsignedByte(b, 1) == 0xcd && unsignedByte(b, 2) == 0xc6 && unsignedByte(b, 3) == 0x9a)
				|| (b0 == 1 && b[1] == 0 && b[2] == 0 && b[3] == 0 && ((b[40] == ' ' && b[41] == 'E' && b[42] == 'M' && b[43] == 'F')
						|| ((unsignedByte(b, 4) == 0x88 || b[4] == 108 || b[4] == 116) && b[5] == 0 && b[6] == 0 && b[7] == 0))))
			return 6;
		if (b0 == 0x70 && unsignedByte(b, 2) == 0x91)
			return 24;
		if ((b0 == 'Z' && unsignedByte(b, 3) == 0xd3 && (unsignedByte(b, 4) == 0xee || unsignedByte(b, 4) == 0xa8 || (unsignedByte(b, 4) == 0xab && unsignedByte(b, 5) == 0xcc)))
				|| (b[2] == 'Z' && unsignedByte(b, 5) == 0xd3 && unsignedByte(b, 6) == 0xa8))
			return 74;
		if (unsignedByte(b, 2) == 0xd3 && ((unsignedByte(b, 3) == 0xa6 && unsignedByte(b, 4) == 0xfb) || unsignedByte(b, 3) == 0xa8))
			return 49;
		if ((b0 == 0x97 && b[1] == 'J' && b[2] == 'B' && b[3] == '2'))
			return 77;
		if (b0 == 0 && b[1] == 0 && b[2] == 1 && b[3] == 0 && b[4] == 0)
			return 71;
		if (b0 == 2 && b[1] == 16)
			return 78;
		if (b[4] == 1 && b[5] == 0 && (b[6] == 1 || b[6] == 3) && (int) getNum(b, 8, 4, true) > 0 && (int) getNum(b, 12, 4, true) > 0)
			return 42;
		if (b0 == 27 || (b[0] == '@' && b[1] == 'P' && b[2] == 'J' && b[3] == 'L'))
			return 57;
		if (b[0] == 's' && b[1] == 'r' && b[2] == 'c')
			return 18;
		if (b[0] == '{' && b[1] == '\\' && b[2] == 'r' && b[3] == 't' && b[4] == 'f')
			return 87;
		if (b[4] == 'f' && b[5] == 't' && b[6] == 'y' && b[7] == 'p' && (indexOf(Arrays.copyOfRange(b, 8, 12), "mif1") == 0
				|| indexOf(Arrays.copyOfRange(b, 8, 12), "msf1") == 0 || (b[8] == 'h' && b[9] == 'e' && (b[10] == 'i' || b[10] == 'v'))))
			return 109;
		if (b[0] == 'P' && b[1] == 'K' && b[2] == 3 && b[3] == 4)
			return zipType(fh);
		if (is_office(b))
			return officeType(fh);
		String head = new String(b, 0, Math.max(0, len), java.nio.charset.StandardCharsets.ISO_8859_1).toLowerCase(Locale.ROOT);
		if (head.contains("%pdf"))
			return 59;
		if (isText(b, len) && (head.startsWith("mime-version:") || head.contains("\nmime-version:")))
			return 103;
		if (head.contains("<html") || head.contains("<!doctype html"))
			return 82;
		if (b[0] == 'A' && b[1] == 'C' && (b[2] == '1' || b[2] == '4'))
			return 90;
		String dxf = head.trim();
		if (dxf.startsWith("autocad") || dxf.startsWith("0\r\nsection") || dxf.startsWith("0\nsection"))
			return 91;
		if (isText(b, len))
			return 38;
		if (len >= 18 && (b[1] == 0 || b[1] == 1) && "\1\2\3\11\12\13".indexOf(b[2]) >= 0
				&& "\10\17\20\30\40".indexOf(b[16]) >= 0 && getNum(b, 12, 2, true) > 0 && getNum(b, 14, 2, true) > 0)
			return 3;
		if (len >= 32 && isEbcdic(b))
			return 75;
		return -7;
	}

	/** Every one of the first 32 bytes is a valid EBCDIC code (as the ASCII reader judges it). */
	private static boolean isEbcdic(byte[] b)
	{
		try
		{
			for (int i = 0; i < 32; i++)
				if (((Integer) call(RM + "ascii", "isEbcdicValid", Integer.valueOf(b[i] & 0xff))).intValue() != 1)
					return false;
			return true;
		}
		catch (Throwable t)
		{
			return false;
		}
	}

	/** The code of an OLE compound document, as the office reader classifies it. */
	private static int officeType(SnbdFileio fh)
	{
		String t;
		try
		{
			t = (String) call(RM + "office", "get_office_type", fh);
		}
		catch (Throwable e)
		{
			return -24;
		}
		fh.seek(0, SnbdFileio.STREAM_SEEK_SET);
		String[] types = {".doc", ".xls", ".ppt", ".cff", ".msg", ".fpx"};
		int[] codes = {86, 84, 85, 83, 89, 54};
		for (int i = 0; i < types.length; i++)
			if (types[i].equals(t))
				return codes[i];
		return -7;
	}

	private static int unsignedByte(byte[] b, int i)
	{
		return b[i] & 0xff;
	}

	private static boolean isText(byte[] b, int len)
	{
		int n = Math.min(len, b.length);
		if (n == 0)
			return false;
		for (int i = 0; i < n; i++)
		{
			int c = b[i] & 0xff;
			if (c < 32 && c != 9 && c != 10 && c != 13 && c != 12 && c != 26)
				return false;
		}
		return true;
	}

	/** The TIFF code for the compression of the first page. */
	private static int tiffType(SnbdFileio fh, boolean little)
	{
		byte[] b = new byte[12];
		fh.seek(4, SnbdFileio.STREAM_SEEK_SET);
		fh.readFully(b, 0, 4);
		int ifd = (int) getNum(b, 0, 4, little);
		fh.seek(ifd, SnbdFileio.STREAM_SEEK_SET);
		fh.readFully(b, 0, 2);
		int count = (int) getNum(b, 0, 2, little);
		int compression = 1;
		for (int i = 0; i < count && i < 500; i++)
		{
			if (fh.readFully(b, 0, 12) < 12)
				break;
			if (getNum(b, 0, 2, little) == 259)
			{
				compression = (int) getNum(b, 8, getNum(b, 2, 2, little) == 3 ? 2 : 4, little);
				break;
			}
		}
		fh.seek(0, SnbdFileio.STREAM_SEEK_SET);
		switch (compression)
		{
		case 2: return 7;
		case 3: return 8;
		case 4: return 10;
		case 5: return 9;
		case 6: case 33003: case 34712: return 40;
		case 7: return 73;
		case 45: return 17;
		case 32008: return 47;
		case 32010: return 46;
		case 32773: return 16;
		default: return 0;
		}
	}

	private static long getNum(byte[] b, int pos, int n, boolean little)
	{
		long v = 0;
		for (int i = 0; i < n; i++)
			v |= (long) (b[pos + (little ? i : n - 1 - i)] & 0xff) << (8 * i);
		return v;
	}

	// ------------------------------------------------------------------ raster access

	/**
	 * A reader announces the page: geometry and palette of dib. The raster is allocated here and
	 * the rows then come through put_raster; a 1-bit page is held as run lists, every row white
	 * to begin with.
	 * 
	 * @return 0, or -3 for an impossible size, -1 if out of memory
	 */
	public int set_header(Dib dib)
	{
		if (dib == null || dib.header == null)
			return -3;
		Dib_Head h = dib.header;
		if (h.biWidth <= 0 || h.biHeight == 0)
			return -3;
		Dib d = new Dib();
		d.header = new Dib_Head(h);
		d.header.biHeight = Math.abs(h.biHeight);
		d.pRgb = dib.pRgb;
		if (d.header.biBitCount <= 8 && d.pRgb == null)
			SnbdUtil.create_dib_palette(d, "tiff");
		int stride = SnbdUtil.size_for_long(d.header.biWidth, d.header.biBitCount);
		int[][] runs = null;
		try
		{
			if (d.header.biBitCount == 1)
			{
				int w = d.header.biWidth, rows = d.header.biHeight;
				// img_proc sizes its run tables the same way
				runs = new int[rows + rows / 2 + 200][];
				for (int i = 0; i < rows; i++)
					runs[i] = new int[] {16, w, w, w};
			}
			else
				// one row of slack: img_proc's row loops may read a whole last pixel group past the end
				d.dib_ptr = new byte[stride * (d.header.biHeight + 1)];
		}
		catch (OutOfMemoryError e)
		{
			return -1;
		}
		d.header.biSizeImage = stride * d.header.biHeight;
		dis_dib = d;
		dis_rast_size = stride;
		dis_runs_buff = runs != null;
		dis_runs_ptrs = runs;
		dis_width = orig_width = dis_xsize = d.header.biWidth;
		dis_height = orig_height = dis_ysize = d.header.biHeight;
		dis_crop_xs = dis_crop_ys = 0;
		dis_crop_xe = dis_width;
		dis_crop_ye = dis_height;
		dis_xs = dis_ys = 0;
		window_level = false;
		wl_lut8 = null;
		wl_lut16 = null;
		dis_pPage = null;
		watermark = null;
		watermarkChecked = false;
		return 0;
	}

	/**
	 * As set_header(Dib), adopting pixels (24-bit rows top-down, DIB row stride) as the page
	 * raster instead of a new one; the reader flips the rows after.
	 * 
	 * @return 0, or -1 when pixels cannot be the raster (another depth, too short)
	 */
	public int set_header(Dib dib, byte[] pixels)
	{
		if (dib == null || dib.header == null || dib.header.biBitCount != 24 || pixels == null
			|| pixels.length < SnbdUtil.size_for_long(dib.header.biWidth, 24) * Math.abs(dib.header.biHeight))
			return -1;
		int status = set_header(dib);
		if (status == 0)
			dis_dib.dib_ptr = pixels;
		return status;
	}

	/**
	 * As set_header(Dib), keeping the reader's page context (the vector page of a PDF, or the
	 * raw data of the page).
	 */
	public int set_header(Dib dib, Object pageContext)
	{
		int status = set_header(dib);
		if (status == 0)
			dis_pPage = pageContext;
		return status;
	}

	/**
	 * Stores one row of the page: row is counted from the top, len bytes in DIB row layout.
	 */
	public int put_raster(byte[] line, int row, int len)
	{
		if (dis_dib == null)
			return -13;
		if (row < 0 || row >= dis_dib.header.biHeight)
			return 0;
		if (dis_runs_buff)
		{
			if (runs_work == null || runs_work.length < dis_dib.header.biWidth + 5)
				runs_work = new int[dis_dib.header.biWidth + 5];
			return SnbdUtil.convert_to_runs(line, this, row, dis_dib.header.biWidth, runs_work) < 0 ? -1 : 0;
		}
		int n = Math.min(Math.min(len, dis_rast_size), line.length);
		System.arraycopy(line, 0, dis_dib.dib_ptr, (dis_dib.header.biHeight - 1 - row) * dis_rast_size, n);
		return 0;
	}

	/**
	 * Stores a run list (runs[0] = its length in bytes) as row of a 1-bit page.
	 */
	public int put_raster(int[] runs, int row, int len)
	{
		if (dis_dib == null)
			return -13;
		if (row < 0 || row >= dis_dib.header.biHeight)
			return 0;
		if (dis_runs_ptrs == null || dis_runs_ptrs.length < dis_dib.header.biHeight)
		{
			int[][] p = new int[dis_dib.header.biHeight][];
			if (dis_runs_ptrs != null)
				System.arraycopy(dis_runs_ptrs, 0, p, 0, dis_runs_ptrs.length);
			dis_runs_ptrs = p;
		}
		dis_runs_ptrs[row] = Arrays.copyOf(runs, Math.min(runs.length, Math.max(runs[0] >> 2, 4)));
		return 0;
	}

	/**
	 * Places one row of a tile: row of tile number tile (tiles of tileWidth x tileLength pixels,
	 * laid out left to right, top to bottom).
	 */
	public int put_raster(byte[] line, int row, int tile, int tileWidth, int tileLength)
	{
		if (dis_dib == null)
			return -13;
		int bpp = dis_dib.header.biBitCount;
		int across = (dis_dib.header.biWidth + tileWidth - 1) / tileWidth;
		int y = (tile / across) * tileLength + row;
		int x = (tile % across) * tileWidth;
		if (y >= dis_dib.header.biHeight || x >= dis_dib.header.biWidth)
			return 0;
		int w = Math.min(tileWidth, dis_dib.header.biWidth - x);
		byte[] dst = new byte[dis_rast_size];
		get_save_raster(dst, y, dis_rast_size);
		copyPixels(line, 0, dst, x, w, bpp);
		return put_raster(dst, y, dis_rast_size);
	}

	/**
	 * Copies row (from the top) of the page into buf, at most len bytes.
	 * 
	 * @return the number of bytes copied, or a negative error code
	 */
	public int get_save_raster(byte[] buf, int row, int len)
	{
		if (dis_dib == null)
			return -13;
		if (row < 0 || row >= dis_dib.header.biHeight)
			return -3;
		int n = Math.min(Math.min(len, dis_rast_size), buf.length);
		if (dis_runs_buff)
		{
			byte[] line = new byte[dis_rast_size];
			if (dis_runs_ptrs != null && row < dis_runs_ptrs.length && dis_runs_ptrs[row] != null)
				SnbdUtil.wrthl_all(dis_dib.header.biWidth, dis_runs_ptrs[row], line, 0);
			System.arraycopy(line, 0, buf, 0, n);
		}
		else
			System.arraycopy(dis_dib.dib_ptr, (dis_dib.header.biHeight - 1 - row) * dis_rast_size, buf, 0, n);
		return n;
	}

	/**
	 * The run list of row thresholded to black and white: pixels whose grey is below threshold
	 * are black. runs[0] receives the length of the list in bytes.
	 */
	public int get_save_raster(int[] runs, int row, int len)
	{
		if (dis_dib == null)
			return -13;
		int w = dis_dib.header.biWidth;
		byte[] line = new byte[dis_rast_size];
		int n = get_save_raster(line, row, dis_rast_size);
		if (n < 0)
			return n;
		byte[] bits = new byte[(w + 7) >> 3];
		for (int x = 0; x < w; x++)
		{
			int rgb = pixel(line, x);
			int grey = (((rgb >> 16) & 0xff) * 30 + ((rgb >> 8) & 0xff) * 59 + (rgb & 0xff) * 11) / 100;
			if (grey >= threshold)
				bits[x >> 3] |= (byte) (0x80 >> (x & 7));
		}
		return SnbdUtil.raster_to_runs(bits, runs, w);
	}

	/**
	 * Reads row (from the top) of the page into buf.
	 * 
	 * @return the bytes per row (getDis_rast_size()), or a negative error code
	 */
	public int IMGLOW_get_raster(int row, byte[] buf)
	{
		int n = get_save_raster(buf, row, buf.length);
		return n < 0 ? n : dis_rast_size;
	}

	/** Copies stored row row (len bytes per row) of the raster src into dst. */
	public void get_dib_raster(byte[] src, byte[] dst, int row, int len)
	{
		get_dib_raster(src, dst, 0, row, len);
	}

	/** Copies stored row row (len bytes per row) of the raster src into dst at dstOffset. */
	public void get_dib_raster(byte[] src, byte[] dst, int dstOffset, int row, int len)
	{
		if (src != null && row >= 0 && (row + 1) * len <= src.length)
			System.arraycopy(src, row * len, dst, dstOffset, len);
	}

	/**
	 * Writes len bytes of src as stored row row of the raster dst.
	 * 
	 * @return 0, or -1 when the row lies outside dst
	 */
	public int put_dib_raster_mes(byte[] src, byte[] dst, int row, int len, int height)
	{
		return put_dib_raster_mes(src, 0, dst, row, len, height);
	}

	public int put_dib_raster_mes(byte[] src, int srcOffset, byte[] dst, int row, int len, int height)
	{
		if (dst == null || row < 0 || (row + 1) * len > dst.length)
			return -1;
		System.arraycopy(src, srcOffset, dst, row * len, len);
		return 0;
	}

	public int getWidth()
	{
		return dis_dib == null ? 0 : dis_dib.header.biWidth;
	}

	public int getHeight()
	{
		return dis_dib == null ? 0 : dis_dib.header.biHeight;
	}

	public int getBitsPerPixel()
	{
		return dis_dib == null ? 0 : dis_dib.header.biBitCount;
	}

	/** Horizontal resolution in dots per inch; the readers keep it in biXPelsPerMeter. */
	public int getXdpi()
	{
		return dis_dib == null ? 0 : dis_dib.header.biXPelsPerMeter;
	}

	public int getYdpi()
	{
		return dis_dib == null ? 0 : dis_dib.header.biYPelsPerMeter;
	}

	public void setXdpi(int dpi)
	{
		if (dis_dib != null)
			dis_dib.header.biXPelsPerMeter = dpi;
	}

	public void setYdpi(int dpi)
	{
		if (dis_dib != null)
			dis_dib.header.biYPelsPerMeter = dpi;
	}

	/** Bit depth of the page as it was decoded, before any promotion. */
	public int getOrig_bits_pix()
	{
		return orig_bits_pix;
	}

	public int getDis_rast_size()
	{
		return dis_rast_size;
	}

	public void setDis_rast_size(int size)
	{
		dis_rast_size = size;
	}

	public boolean isDis_runs_buff()
	{
		return dis_runs_buff;
	}

	public void setDis_runs_buff(boolean runs)
	{
		dis_runs_buff = runs;
	}

	// ------------------------------------------------------------------ saving

	/**
	 * Saves the page in format (a FormatHash code) into buf.
	 * 
	 * @return the number of bytes written, or a negative error code (-9 when buf is too small)
	 */
	public int IMG_save_bitmap(byte[] buf, int format)
	{
		SnbdFileio fh = new SnbdFileio();
		fh.OS_open(buf, 0, 2);
		int status = save(fh, format);
		return status < 0 ? status : fh.getFile_pos();
	}

	/**
	 * Saves the page in format (a FormatHash code) into memory.
	 * 
	 * @param initSize first size of the buffer, -1 for one the size of the page
	 * @param increment growth of the buffer, -1 for a quarter of the first size
	 * @param length receives the length of the data, or a negative error code
	 * @return the saved file, null on error
	 */
	public byte[] IMG_save_bitmap(int initSize, int increment, int format, int[] length)
	{
		int status = -13;
		SnbdFileio fh = new SnbdFileio();
		if (dis_dib != null)
		{
			if (initSize <= 0)
				initSize = dis_dib.header.biSizeImage + 4096;
			if (increment <= 0)
				increment = initSize / 4 + 4096;
			fh.OS_open(new byte[initSize], increment, 2);
			status = save(fh, format);
		}
		if (length != null && length.length > 0)
			length[0] = status < 0 ? status : fh.getFile_pos();
		return status < 0 ? null : Arrays.copyOf(fh.getDos(), fh.getFile_pos());
	}

	/** tif_save.saveTiff with its header flag (1 a TIFF file, 0 the bare strip) and compression. */
	private static String[] tiffWriter(int header, int compression)
	{
		return new String[] {RM + "tif_save", "saveTiff", Integer.toString(header), Integer.toString(compression)};
	}

	/**
	 * Writer of a format code: {class, method, extra int arguments…}.
	 */
	private static String[] writer(int format)
	{
		switch (format)
		{
		case 43: return new String[] {RM + "png_save", "save_png_file"};
		case 4: case 44: return new String[] {RM + "gif_save", "save_gif_file"};
		case 0: return tiffWriter(1, 1);
		case 7: return tiffWriter(1, 2);
		case 8: return tiffWriter(1, 3);
		case 17: return tiffWriter(1, 0x2d);
		case 10: return tiffWriter(1, 4);
		case 51: return tiffWriter(1, 0x0fa0);
		case 9: return tiffWriter(1, 5);
		case 16: return tiffWriter(1, 32773);
		case 40: case 73: return tiffWriter(1, 7);
		case 66: return tiffWriter(1, 0x8765);
		case 33: return tiffWriter(0, 3);
		case 34: return tiffWriter(0, 4);
		case 52: case 53: return tiffWriter(0, 0x0fa0);
		case 1: case 12: case 48: return new String[] {RM + "bmp_save", "save_bmp_file"};
		case 13: return new String[] {RM + "jpg_save", "save_jpg_file"};
		case 18: return new String[] {RM + "cal_save", "save_cal_file"};
		case 14: return new String[] {RM + "eps_save", "save_eps_file"};
		case 63: return new String[] {RM + "eps_save", "save_eps_file_packbits"};
		case 64: return new String[] {RM + "eps_save", "save_eps_file_g4"};
		case 24: return new String[] {RM + "ica_save", "save_ica_file"};
		case 49: return new String[] {RM + "ica_save", "save_mca_file", "0"};
		case 57: case 76: return new String[] {RM + "pcl_save", "save_pcl_file"};
		case 71: return new String[] {RM + "jbg_save", "saveJbig"};
		case 70: return new String[] {"com.quanelix.jpeg2000.j2k", "saveBitmap"};
		case 59: case 79: case 88: return new String[] {RM + "pdf_save", "save_pdf_file", Integer.toString(format)};
		case 104: return new String[] {RM + "pdf_save_pdfa", "save_pdfa_file"};
		default: return null;
		}
	}

	/** Runs the writer of format on fh; a page that needs the evaluation watermark is saved with it. */
	private int save(SnbdFileio fh, int format)
	{
		if (dis_dib == null)
			return -13;
		String[] w = writer(format);
		if (w == null)
			return -7;
		Snowbnd page = this;
		if (watermark() != null)
		{
			page = new Snowbnd(this);
			page.stampWatermark();
		}
		try
		{
			Object[] args = new Object[w.length + 1];
			args[0] = fh;
			args[1] = page.dis_dib;
			args[2] = page;
			for (int i = 2; i < w.length; i++)
				args[i + 1] = Integer.valueOf(w[i]);
			Object r = call(w[0], w[1], args);
			int status = ((Integer) r).intValue();
			return status < 0 ? status : 0;
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			return -9;
		}
		catch (Throwable t)
		{
			return errorCode(t);
		}
	}

	// ------------------------------------------------------------------ display

	/**
	 * Draws the crop rectangle of the page, scaled into x, y, w, h of g and turned by the display
	 * rotation. A page loaded without a licence carries the evaluation watermark.
	 */
	public int IMG_display_bitmap(Graphics g, int x, int y, int w, int h)
	{
		return draw(g, x, y, w, h, true);
	}

	private int draw(Graphics g, int x, int y, int w, int h, boolean mark)
	{
		if (dis_dib == null)
			return -13;
		if (decomp_vect && dis_pPage != null && filter instanceof VectorDisplayInterface)
		{
			dis_xs = x;
			dis_ys = y;
			dis_xsize = w;
			dis_ysize = h;
			int status = ((VectorDisplayInterface) filter).displayVector(this, g, pdf_dpi, pdf_bits_per_pixel);
			if (status >= 0 && mark && watermark() != null)
				drawWatermark((Graphics2D) g, watermark, x, y, w, h, 72);
			return status;
		}
		BufferedImage img = toImage(dis_crop_xs, dis_crop_ys, dis_crop_xe, dis_crop_ye);
		if (img == null)
			return -3;
		Graphics2D g2 = (Graphics2D) g.create();
		try
		{
			if (alias != 0)
				g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			int angle = ((dis_rotate % 360) + 360) % 360;
			if (angle != 0)
				g2.rotate(Math.toRadians(angle), x + w / 2.0, y + h / 2.0);
			if (angle == 90 || angle == 270)
				g2.drawImage(img, x + (w - h) / 2, y + (h - w) / 2, h, w, null);
			else
				g2.drawImage(img, x, y, w, h, null);
			if (mark && watermark() != null)
				drawWatermark(g2, watermark, x, y, w, h, 72);
		}
		finally
		{
			g2.dispose();
		}
		return 0;
	}

	/**
	 * The evaluation watermark of the page, asked of WatermarkManager (which counts the page)
	 * the first time the page is displayed or saved.
	 */
	private String watermark()
	{
		if (!watermarkChecked)
		{
			watermark = WatermarkManager.getWatermark(Enums.Format.standard);
			watermarkChecked = true;
		}
		return watermark;
	}

	/** The rectangle xs, ys, width, height of the page (clipped to it) as an RGB image. */
	private BufferedImage toImage(int xs, int ys, int width, int height)
	{
		int pw = dis_dib.header.biWidth, ph = dis_dib.header.biHeight;
		xs = Math.max(0, Math.min(xs, pw));
		ys = Math.max(0, Math.min(ys, ph));
		width = Math.min(width <= 0 ? pw : width, pw - xs);
		height = Math.min(height <= 0 ? ph : height, ph - ys);
		if (width <= 0 || height <= 0)
			return null;
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		byte[] line = new byte[dis_rast_size];
		int[] rgb = new int[width];
		for (int r = 0; r < height; r++)
		{
			if (get_save_raster(line, ys + r, dis_rast_size) < 0)
				return null;
			for (int c = 0; c < width; c++)
				rgb[c] = pixel(line, xs + c);
			img.setRGB(0, r, width, 1, rgb, 0, width);
		}
		return img;
	}

	/**
	 * Draws text along the diagonal of a rectangle, as docext marks its pages: size about 1.8
	 * times the diagonal per character (at most maxSize), blue at 30 % opacity.
	 */
	private static void drawWatermark(Graphics2D g, String text, int x, int y, int w, int h, int maxSize)
	{
		int size = (int) (Math.sqrt((double) w * w + (double) h * h) / text.length() * 1.80);
		if (maxSize > 0)
			size = Math.min(size, maxSize);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setFont(new Font("SansSerif", Font.PLAIN, Math.max(size, 1)));
		g2.setColor(new Color(37, 122, 182, 77));
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.rotate(-Math.atan2(h, w), x + w / 2.0, y + h / 2.0);
		Rectangle2D b = g2.getFontMetrics().getStringBounds(text, g2);
		g2.drawString(text, (float) (x + (w - b.getWidth()) / 2), (float) (y + (h + b.getHeight()) / 2 - g2.getFontMetrics().getDescent()));
		g2.dispose();
	}

	/**
	 * Writes the watermark text into the pixels of the page, keeping its bit depth: true-colour
	 * pixels are blended with the watermark colour, 16-bit grey pixels with its grey, palette
	 * pixels take the nearest palette colour, and where that does not change them every other
	 * pixel is set to the palette colour farthest from them.
	 */
	private void stampWatermark()
	{
		int w = dis_dib.header.biWidth, h = dis_dib.header.biHeight, bpp = dis_dib.header.biBitCount;
		BufferedImage mask = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = mask.createGraphics();
		drawWatermark(g, watermark, 0, 0, w, h, 0);
		g.dispose();
		byte[] line = new byte[dis_rast_size];
		for (int y = 0; y < h; y++)
		{
			get_save_raster(line, y, dis_rast_size);
			boolean changed = false;
			for (int x = 0; x < w; x++)
			{
				if ((mask.getRGB(x, y) & 0xff) < 8)
					continue;
				int c = pixel(line, x);
				int blend = ((((c >> 16) & 0xff) * 7 + 37 * 3) / 10 << 16) | ((((c >> 8) & 0xff) * 7 + 122 * 3) / 10 << 8) | (((c & 0xff) * 7 + 182 * 3) / 10);
				if (bpp == 16)
				{
					int v = ((((line[2 * x] & 0xff) << 8) | (line[2 * x + 1] & 0xff)) * 7 + 114 * 257 * 3) / 10;
					line[2 * x] = (byte) (v >> 8);
					line[2 * x + 1] = (byte) v;
				}
				else if (bpp >= 24)
				{
					int p = x * (bpp / 8);
					line[p] = (byte) blend;
					line[p + 1] = (byte) (blend >> 8);
					line[p + 2] = (byte) (blend >> 16);
				}
				else
				{
					int old = index(line, x, bpp);
					int v = nearest(blend, false);
					if (v == old && ((x + y) & 1) == 0)
						v = nearest(c, true);
					byte[] one = {(byte) (v << (8 - bpp))};
					copyPixels(one, 0, line, x, 1, bpp);
				}
				changed = true;
			}
			if (changed)
				put_raster(line, y, dis_rast_size);
		}
	}

	private static int index(byte[] line, int x, int bpp)
	{
		int perByte = 8 / bpp;
		return (line[x / perByte] >> (8 - bpp - bpp * (x % perByte))) & ((1 << bpp) - 1);
	}

	/** The palette index nearest to (or, if farthest, farthest from) the colour rgb. */
	private int nearest(int rgb, boolean farthest)
	{
		int n = 1 << dis_dib.header.biBitCount, best = 0;
		long bestD = farthest ? -1 : Long.MAX_VALUE;
		for (int i = 0; i < n; i++)
		{
			byte[] one = {(byte) (i << (8 - Math.min(8, dis_dib.header.biBitCount)))};
			int c = pixel(one, 0);
			long dr = ((c >> 16) & 0xff) - ((rgb >> 16) & 0xff), dg = ((c >> 8) & 0xff) - ((rgb >> 8) & 0xff), db = (c & 0xff) - (rgb & 0xff);
			long d = dr * dr + dg * dg + db * db;
			if (farthest ? d > bestD : d < bestD)
			{
				bestD = d;
				best = i;
			}
		}
		return best;
	}

	/**
	 * Sets the crop rectangle (start x, y and extent), clipped to the page; the display and the
	 * image processing work on it.
	 */
	public int IMG_set_croprect(int x, int y, int w, int h)
	{
		if (dis_dib == null)
			return -13;
		int pw = dis_dib.header.biWidth, ph = dis_dib.header.biHeight;
		dis_crop_xs = Math.max(0, Math.min(x, pw));
		dis_crop_ys = Math.max(0, Math.min(y, ph));
		dis_crop_xe = Math.max(0, Math.min(w, pw - dis_crop_xs));
		dis_crop_ye = Math.max(0, Math.min(h, ph - dis_crop_ys));
		return 0;
	}

	/** Sets the display rotation in degrees. */
	public int display_angle(int angle)
	{
		dis_rotate = angle;
		return 0;
	}

	/** Orientation of the page as its reader found it, in degrees; the display turns it back. */
	public void setDis_orientation(int degrees)
	{
		dis_rotate = degrees;
	}

	/** A thumbnail of width x height replaces the page. */
	public int IMG_create_thumbnail(int width, int height)
	{
		return proc("resize_bitmap", Integer.valueOf(width), Integer.valueOf(height));
	}

	/**
	 * Builds the window/level tables of an 8- or 16-bit grey page: values from level - window/2
	 * to level + window/2 spread over 0-255. A window of 0 or less takes the range of the page;
	 * enable 0 switches window/level off.
	 */
	public int IMG_window_level(int window, int level, int enable)
	{
		if (dis_dib == null)
			return -13;
		int bpp = dis_dib.header.biBitCount;
		if (bpp != 8 && bpp != 16)
			return -21;
		if (enable == 0)
		{
			window_level = false;
			wl_lut8 = null;
			wl_lut16 = null;
			return 0;
		}
		int max = bpp == 16 ? 65535 : 255;
		if (window <= 0)
		{
			int lo = max, hi = 0;
			byte[] line = new byte[dis_rast_size];
			for (int y = 0; y < dis_dib.header.biHeight; y++)
			{
				get_save_raster(line, y, dis_rast_size);
				for (int x = 0; x < dis_dib.header.biWidth; x++)
				{
					int v = bpp == 16 ? ((line[2 * x] & 0xff) << 8) | (line[2 * x + 1] & 0xff) : line[x] & 0xff;
					lo = Math.min(lo, v);
					hi = Math.max(hi, v);
				}
			}
			window = Math.max(1, hi - lo);
			level = (hi + lo) / 2;
		}
		int[] lut = new int[max + 1];
		int start = level - window / 2;
		for (int v = 0; v <= max; v++)
			lut[v] = Math.max(0, Math.min(255, (int) ((long) (v - start) * 255 / window)));
		if (bpp == 16)
			wl_lut16 = lut;
		else
			wl_lut8 = lut;
		window_level = true;
		return 0;
	}

	public boolean isWindow_level()
	{
		return window_level;
	}

	public void setWindow_level(boolean on)
	{
		window_level = on;
	}

	public int[] getWl_lut8()
	{
		return wl_lut8;
	}

	public void setWl_lut8(int[] lut)
	{
		wl_lut8 = lut;
	}

	public int[] getWl_lut16()
	{
		return wl_lut16;
	}

	public void setWl_lut16(int[] lut)
	{
		wl_lut16 = lut;
	}

	/** The component the viewer paints into. */
	public Component getSff()
	{
		return sff;
	}

	public int getScroll_repaint()
	{
		return scroll_repaint;
	}

	public void setScroll_repaint(int flag)
	{
		scroll_repaint = flag;
	}

	/** Moves the display origin to the value of the scroll bar that moved. */
	public int IMG_scroll_bitmap(Component c, SnowScrollbar bar)
	{
		sff = c;
		if (bar == vsb)
			dis_ys = bar.getValue();
		else if (bar == hsb)
			dis_xs = bar.getValue();
		return 0;
	}

	// ------------------------------------------------------------------ image processing

	/** Calls the img_proc static name(this, args…); -24 when img_proc is not present. */
	private int proc(String name, Object... args)
	{
		Object[] a = new Object[args.length + 1];
		a[0] = this;
		System.arraycopy(args, 0, a, 1, args.length);
		if (dis_dib == null)
			return -13;
		try
		{
			return ((Integer) call(RM + "img_proc", name, a)).intValue();
		}
		catch (Throwable t)
		{
			return errorCode(t);
		}
	}

	/** Rotates the page by angle hundredths of a degree (9000 = 90 degrees). */
	public int IMG_rotate_bitmap(int angle)
	{
		return proc("rotate_bitmap", Integer.valueOf(angle));
	}

	/** Mirrors the page left to right. */
	public int IMG_flip_bitmapx()
	{
		return proc("flip_bitmapx");
	}

	/** Mirrors the page top to bottom. */
	public int IMG_flip_bitmapy()
	{
		return proc("flip_bitmapy");
	}

	public int IMG_invert_bitmap()
	{
		return proc("invert_bitmap");
	}

	public int IMG_resize_bitmap(int width, int height)
	{
		return proc("resize_bitmap", Integer.valueOf(width), Integer.valueOf(height));
	}

	public int IMG_promote_8()
	{
		return proc("promote_8");
	}

	public int IMG_promote_24()
	{
		return proc("promote_24");
	}

	public int IMG_diffusion_mono()
	{
		return proc("diffusion_mono");
	}

	/** Makes the page 1 bit: grey below threshold becomes black. */
	public int IMG_thresh_mono()
	{
		return proc("thresh_mono");
	}

	public int IMG_color_gray()
	{
		return proc("color_gray");
	}

	/**
	 * Fills the rectangle x, y, width, height with color (simple 1), or the area around it;
	 * merge 0 sets the colour, otherwise pixels are XOR-ed with it.
	 */
	public int IMG_erase_rect(int x, int y, int width, int height, int color, int simple, int merge)
	{
		return proc("erase_rect", Integer.valueOf(x), Integer.valueOf(y), Integer.valueOf(width), Integer.valueOf(height),
				Integer.valueOf(color), Integer.valueOf(simple), Integer.valueOf(merge));
	}

	/**
	 * A new Snowbnd holding the block x, y, width, height of the page (clipped to it), or null.
	 */
	public Snowbnd IMG_get_bitmap_block(int x, int y, int width, int height)
	{
		if (dis_dib == null)
			return null;
		int x0 = Math.max(0, x), y0 = Math.max(0, y);
		int x1 = Math.min(dis_dib.header.biWidth, x + width), y1 = Math.min(dis_dib.header.biHeight, y + height);
		if (x1 <= x0 || y1 <= y0)
			return null;
		Dib d = new Dib();
		d.header = new Dib_Head(dis_dib.header);
		d.header.biWidth = x1 - x0;
		d.header.biHeight = y1 - y0;
		d.pRgb = dis_dib.pRgb;
		Snowbnd block = new Snowbnd();
		if (block.set_header(d) < 0)
			return null;
		int bpp = dis_dib.header.biBitCount;
		byte[] src = new byte[dis_rast_size];
		byte[] dst = new byte[block.dis_rast_size];
		for (int r = y0; r < y1; r++)
		{
			get_save_raster(src, r, dis_rast_size);
			copyPixels(src, x0, dst, 0, x1 - x0, bpp);
			block.put_raster(dst, r - y0, block.dis_rast_size);
		}
		return block;
	}

	/**
	 * Lightens (value above 0) or darkens the page by value grey levels: the palette of a
	 * palette page, every colour channel of a true-colour page.
	 */
	public int IMGLOW_set_brightness(int value)
	{
		if (dis_dib == null)
			return -13;
		int bpp = dis_dib.header.biBitCount;
		if (bpp <= 8)
		{
			if (dis_dib.pRgb == null)
				SnbdUtil.create_dib_palette(dis_dib, "tiff");
			for (Rgbquad q : dis_dib.pRgb)
			{
				if (q == null)
					continue;
				q.rgbRed = clamp((q.rgbRed & 0xff) + value);
				q.rgbGreen = clamp((q.rgbGreen & 0xff) + value);
				q.rgbBlue = clamp((q.rgbBlue & 0xff) + value);
			}
			return 0;
		}
		if (bpp == 16)
			return -21;
		int step = bpp / 8;
		byte[] p = dis_dib.dib_ptr;
		for (int r = 0; r < dis_dib.header.biHeight; r++)
			for (int i = r * dis_rast_size, e = i + dis_dib.header.biWidth * step; i < e; i += step)
				for (int k = 0; k < 3; k++)
					p[i + k] = clamp((p[i + k] & 0xff) + value);
		return 0;
	}

	private static byte clamp(int v)
	{
		return (byte) Math.max(0, Math.min(255, v));
	}

	// ------------------------------------------------------------------ text

	/**
	 * Text of page of the document in the stream, in the SDK's text stream form.
	 * 
	 * @param length receives the length of the text
	 * @param status receives 0 or a negative error code
	 */
	public byte[] IMGLOW_extract_text(DataInputStream in, int[] length, int[] status, int page)
	{
		return extract(in, length, status, page, 0);
	}

	/**
	 * The page of a document (PDF, text, Office, PCL …) as SVG.
	 */
	public byte[] IMG_vector_to_svg(DataInputStream in, int[] length, int[] status, int page)
	{
		byte[] text = extract(in, length, status, page, 102);
		// the filters that write no SVG themselves (all but PDF's, and HTML's through it) answer the
		// page's document stream, which svg_save draws
		if (text == null || length[0] < 5 || !"%%SOF".equals(new String(text, 0, 5, java.nio.charset.StandardCharsets.ISO_8859_1)))
			return text;
		SnbdFileio svg = new SnbdFileio();
		svg.OS_open(new byte[4096], 4096, 2);
		// the stream ends at length[0]; svg_save looks for a 0 after its %%EOF line
		svg_save.save_svg(svg, Arrays.copyOf(text, length[0] + 1));
		length[0] = svg.getFile_pos();
		return Arrays.copyOf(svg.getDos(), length[0]);
	}

	private byte[] extract(DataInputStream in, int[] length, int[] status, int page, int format)
	{
		length[0] = 0;
		status[0] = 0;
		SnbdFileio fh = openStream(in);
		int type = fh.getStat() < 0 ? fh.getStat() : detect(fh);
		if (type < 0)
		{
			status[0] = type;
			return null;
		}
		fh.seek(0, SnbdFileio.STREAM_SEEK_SET);
		try
		{
			if (type == 38)
				return (byte[]) call(RM + "ascii", "extractText", this, fh, length, status, Integer.valueOf(page));
			String[] r = reader(type);
			if (r == null || !"F".equals(r[2]))
			{
				status[0] = -7;
				return null;
			}
			Object f = newFilter(r[0]);
			if (!(f instanceof FormatFilter))
				return (byte[]) call(r[0], "extractText", this, fh, Integer.valueOf(page), length, status, Integer.valueOf(format));
			return ((FormatFilter) f).extractText(this, fh, page, length, status, format);
		}
		catch (Throwable t)
		{
			status[0] = errorCode(t);
			return null;
		}
	}

	/**
	 * Page of the document in the stream as a PDF document of its own.
	 * 
	 * @param status receives the length, or a negative error code
	 */
	public byte[] IMGLOW_extract_page(DataInputStream in, int page, int[] status)
	{
		SnbdFileio fh = openStream(in);
		int type = fh.getStat() < 0 ? fh.getStat() : detect(fh);
		String[] r = type < 0 ? null : reader(type);
		if (r == null || !"F".equals(r[2]))
		{
			status[0] = type < 0 ? type : -7;
			return null;
		}
		fh.seek(0, SnbdFileio.STREAM_SEEK_SET);
		try
		{
			Object f = newFilter(r[0]);
			// doc has the filter's methods without being a FormatFilter, and no PDF page of its own
			if (!(f instanceof FormatFilter))
			{
				status[0] = -7;
				return null;
			}
			return ((FormatFilter) f).extract_pdf_page(this, fh, page, status);
		}
		catch (Throwable t)
		{
			status[0] = errorCode(t);
			return null;
		}
	}

	/**
	 * Fills the rectangles (pixels of the page) of page of the image file in with color and saves
	 * the page, in the format of in, to out.
	 */
	public int IMGLOW_redact_page(String in, String out, Rectangle2D.Double[] rects, int page, int color)
	{
		// a filter with its own redaction (PDF) removes what lies under the rectangles and keeps its format
		SnbdFileio src = new SnbdFileio();
		int kind = src.OS_open(in, 0) < 0 ? -1 : detect(src);
		src.OS_close();
		String[] rd = kind < 0 ? null : reader(kind);
		try
		{
			Object f = rd == null || !"F".equals(rd[2]) ? null : newFilter(rd[0]);
			if (f instanceof RedactionInterface)
				return ((RedactionInterface) f).redactPage(in, out, rects, rects.length, page, color);
		}
		catch (Exception e)
		{
			return errorCode(e);
		}
		int type = IMG_decompress_bitmap(in, page);
		if (type < 0)
			return type;
		for (Rectangle2D.Double r : rects)
		{
			int status = IMG_erase_rect((int) r.x, (int) r.y, (int) Math.ceil(r.width), (int) Math.ceil(r.height), color, 1, 0);
			if (status < 0)
				return status;
		}
		int[] length = new int[1];
		byte[] data = IMG_save_bitmap(-1, -1, type, length);
		if (data == null)
			return length[0];
		SnbdFileio fh = new SnbdFileio();
		int status = fh.OS_open(out, 2);
		if (status < 0)
			return status;
		fh.writeFully(data, 0, data.length);
		fh.OS_close();
		return 0;
	}

	/** Layout of text and line-data pages, read by the ASCII reader. */
	public AsciiAttributes getAsciiAttributes()
	{
		return asciiAttributes;
	}

	/**
	 * Sets the layout of text pages: resolution, margins, tab stop, page size (thousandths of an
	 * inch), point size, characters per line, lines per page, bold, italic, type face, line and
	 * character spacing.
	 */
	public int IMGLOW_set_ascii_attributes(int xDpi, int yDpi, int left, int top, int right, int bottom, int tabStop,
			int pageWidth, int pageHeight, int pointSize, int charsPerLine, int linesPerPage, boolean weight,
			boolean italic, String typeFace, int lineSpacing, double charSpacing)
	{
		return asciiAttributes.set(xDpi, yDpi, left, top, right, bottom, tabStop, pageWidth, pageHeight, pointSize,
				charsPerLine, linesPerPage, weight, italic, typeFace, lineSpacing, charSpacing);
	}

	/** 1 when text pages are UTF-8 (set in the ASCII attributes), 0 for ANSI. */
	public int getUtf8Mode()
	{
		return asciiAttributes.utf8Mode;
	}

	// ------------------------------------------------------------------ document settings

	/**
	 * Resolution and bit depth at which documents of format are rendered (82 HTML, 59 PDF, 57/76
	 * PCL, the office formats otherwise).
	 */
	public int IMGLOW_set_document_input(int resolution, int bitsPerPixel, int format)
	{
		switch (format)
		{
		case 82:
			htmlResolution = (short) resolution;
			htmlBitsPerPix = bitsPerPixel;
			break;
		case 59:
			pdf_dpi = resolution;
			pdf_bits_per_pixel = bitsPerPixel;
			break;
		case 57: case 76:
			defaultResolution = resolution;
			defaultDepth = bitsPerPixel;
			break;
		default:
			office_resolution = (short) resolution;
			office_BitsPerPix = bitsPerPixel;
			break;
		}
		return 0;
	}

	/** As above, with the page size in inches (PDF pages keep their own size). */
	public int IMGLOW_set_document_input(int resolution, int bitsPerPixel, int format, double pageWidth, double pageHeight)
	{
		if (format == 82)
		{
			htmlPageWidth = pageWidth;
			htmlPageHeight = pageHeight;
		}
		else if (format != 59)
		{
			officePagesizeX = pageWidth;
			officePagesizeY = pageHeight;
		}
		return IMGLOW_set_document_input(resolution, bitsPerPixel, format);
	}

	public int IMGLOW_set_pdf_input(int resolution, int bitsPerPixel)
	{
		pdf_dpi = resolution;
		pdf_bits_per_pixel = bitsPerPixel;
		return 0;
	}

	/** Resolution and bit depth of PCL pages. */
	public int IMGLOW_set_pcl_input(int resolution, int depth)
	{
		defaultResolution = resolution;
		defaultDepth = depth;
		return 0;
	}

	public short getOffice_resolution()
	{
		return office_resolution;
	}

	public void setOffice_resolution(short resolution)
	{
		office_resolution = resolution;
	}

	public int getOffice_BitsPerPix()
	{
		return office_BitsPerPix;
	}

	public void setOffice_BitsPerPix(int bits)
	{
		office_BitsPerPix = bits;
	}

	/** Office page width in inches. */
	public double getOfficePagesizeX()
	{
		return officePagesizeX;
	}

	public void setOfficePagesizeX(double inches)
	{
		officePagesizeX = inches;
	}

	public double getOfficePagesizeY()
	{
		return officePagesizeY;
	}

	public void setOfficePagesizeY(double inches)
	{
		officePagesizeY = inches;
	}

	public short getHtmlResolution()
	{
		return htmlResolution;
	}

	public void setHtmlResolution(short resolution)
	{
		htmlResolution = resolution;
	}

	public int getHtmlBitsPerPix()
	{
		return htmlBitsPerPix;
	}

	public void setHtmlBitsPerPix(int bits)
	{
		htmlBitsPerPix = bits;
	}

	/** HTML page width in inches. */
	public double getHtmlPageWidth()
	{
		return htmlPageWidth;
	}

	public void setHtmlPageWidth(double inches)
	{
		htmlPageWidth = inches;
	}

	public double getHtmlPageHeight()
	{
		return htmlPageHeight;
	}

	public void setHtmlPageHeight(double inches)
	{
		htmlPageHeight = inches;
	}

	/** PCL rendering resolution. */
	public int getDefaultResolution()
	{
		return defaultResolution;
	}

	public void setDefaultResolution(int resolution)
	{
		defaultResolution = resolution;
	}

	/** PCL rendering bit depth. */
	public int getDefaultDepth()
	{
		return defaultDepth;
	}

	public void setDefaultDepth(int depth)
	{
		defaultDepth = depth;
	}

	/** The 0xRRGGBB colour of pixel x of a row in DIB layout. */
	private int pixel(byte[] row, int x)
	{
		Dib_Head h = dis_dib.header;
		int v;
		switch (h.biBitCount)
		{
		case 1:
			v = (row[x >> 3] >> (7 - (x & 7))) & 1;
			break;
		case 2:
			v = (row[x >> 2] >> (6 - 2 * (x & 3))) & 3;
			break;
		case 4:
			v = (row[x >> 1] >> ((x & 1) == 0 ? 4 : 0)) & 15;
			break;
		case 8:
			v = row[x] & 0xff;
			if (window_level && wl_lut8 != null)
				return grey(wl_lut8[v] & 0xff);
			break;
		case 16:
			v = ((row[2 * x] & 0xff) << 8) | (row[2 * x + 1] & 0xff);
			return grey(wl_lut16 != null ? wl_lut16[v] & 0xff : v >> 8);
		case 24:
			return ((row[3 * x + 2] & 0xff) << 16) | ((row[3 * x + 1] & 0xff) << 8) | (row[3 * x] & 0xff);
		case 32:
			return ((row[4 * x + 2] & 0xff) << 16) | ((row[4 * x + 1] & 0xff) << 8) | (row[4 * x] & 0xff);
		default:
			return 0;
		}
		Rgbquad[] pal = dis_dib.pRgb;
		if (pal == null || v >= pal.length || pal[v] == null)
			return grey(v * 255 / ((1 << h.biBitCount) - 1));
		return ((pal[v].rgbRed & 0xff) << 16) | ((pal[v].rgbGreen & 0xff) << 8) | (pal[v].rgbBlue & 0xff);
	}

	private static int grey(int v)
	{
		return (v << 16) | (v << 8) | v;
	}

	/** Copies w pixels of bpp bits from the start of src to pixel x of dst. */
	private static void copyPixels(byte[] src, int sx, byte[] dst, int dx, int w, int bpp)
	{
		if (bpp >= 8 && (bpp & 7) == 0)
		{
			int b = bpp >> 3;
			System.arraycopy(src, sx * b, dst, dx * b, w * b);
			return;
		}
		int mask = (1 << bpp) - 1;
		int perByte = 8 / bpp;
		for (int i = 0; i < w; i++)
		{
			int s = sx + i, d = dx + i;
			int v = (src[s / perByte] >> (8 - bpp - bpp * (s % perByte))) & mask;
			int shift = 8 - bpp - bpp * (d % perByte);
			dst[d / perByte] = (byte) ((dst[d / perByte] & ~(mask << shift)) | (v << shift));
		}
	}

	/** The scaler of the display, which img_proc uses for resizing. */
	public Display getDisplay()
	{
		if (display == null)
			display = new Display();
		return display;
	}

	/**
	 * Scales pages into bands or whole bitmaps (rows of the output are stored bottom-up, as in a
	 * DIB) and paints image objects.
	 */
	public static class Display
	{
		/**
		 * Renders output rows firstRow .. firstRow+rows-1 of src, shrunk to band.header.biWidth x
		 * band.header.biHeight by averaging, into the 8-bit grey band (0 black, 255 white).
		 */
		public int reduceRows(Snowbnd src, Dib band, int rows, int firstRow, int flag)
		{
			return scale(src, band, band.header.biHeight, firstRow, rows, true, true);
		}

		/** As reduceRows for enlargement: each output pixel takes the nearest source pixel. */
		public int scaleRows(Snowbnd src, Dib band, int rows, int firstRow, byte[] lut, int[] work, int flag, Object extra)
		{
			return scale(src, band, band.header.biHeight, firstRow, rows, true, false);
		}

		/** Shrinks a 1-bit page to dst.header.biWidth x height in 8-bit grey, by averaging. */
		public int resizeToGray(Snowbnd src, Dib dst, int height, int firstRow)
		{
			return scale(src, dst, height, firstRow, height - firstRow, true, true);
		}

		/** Resizes a page of 8 bits or more to dst.header.biWidth x height at its own depth. */
		public int resizeBicubic(Snowbnd src, Dib dst, int height, int firstRow, int flag)
		{
			return scale(src, dst, height, firstRow, height - firstRow, false, true);
		}

		/**
		 * Paints the crop rectangle of s at s.dis_xs + x, s.dis_ys + y, s.dis_xsize x s.dis_ysize,
		 * with the evaluation watermark as IMG_display_bitmap; an image object that FontFactory
		 * paints into a PDF page takes none, as the page is marked as a whole.
		 */
		public int paint_image_object_band(Graphics g, Snowbnd s, int x, int y)
		{
			boolean mark = !StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getName().equals("com.quanelix.pdf.FontFactory");
			return s.draw(g, s.dis_xs + x, s.dis_ys + y, s.dis_xsize, s.dis_ysize, mark);
		}

		/**
		 * Output rows firstRow .. firstRow+rows-1 of the page scaled to dst.header.biWidth x
		 * height: grey 8-bit or at the source depth, averaging the source area of each output
		 * pixel or taking its nearest source pixel.
		 */
		private static int scale(Snowbnd src, Dib dst, int height, int firstRow, int rows, boolean grey, boolean average)
		{
			if (src.dis_dib == null)
				return -13;
			int sw = src.dis_dib.header.biWidth, sh = src.dis_dib.header.biHeight, dw = dst.header.biWidth;
			int bpp = src.dis_dib.header.biBitCount;
			if (!grey && bpp < 8)
				return -21;
			int comps = grey ? 1 : (bpp == 16 ? 1 : bpp / 8);
			int outStride = SnbdUtil.size_for_long(dw, grey ? 8 : bpp);
			if (dst.dib_ptr == null || dst.dib_ptr.length < outStride * rows)
				dst.dib_ptr = new byte[outStride * rows];
			byte[] line = new byte[src.dis_rast_size];
			long[] sum = new long[dw * comps];
			int[] count = new int[dw];
			for (int k = 0; k < rows; k++)
			{
				int oy = firstRow + k;
				int y0 = (int) ((long) oy * sh / height), y1 = (int) ((long) (oy + 1) * sh / height);
				if (!average || y1 <= y0)
					y1 = y0 + 1;
				Arrays.fill(sum, 0);
				Arrays.fill(count, 0);
				for (int y = y0; y < y1 && y < sh; y++)
				{
					src.get_save_raster(line, y, src.dis_rast_size);
					for (int ox = 0; ox < dw; ox++)
					{
						int x0 = (int) ((long) ox * sw / dw), x1 = (int) ((long) (ox + 1) * sw / dw);
						if (!average || x1 <= x0)
							x1 = x0 + 1;
						for (int x = x0; x < x1 && x < sw; x++)
						{
							if (grey)
							{
								int c = src.pixel(line, x);
								sum[ox] += (((c >> 16) & 0xff) * 30 + ((c >> 8) & 0xff) * 59 + (c & 0xff) * 11) / 100;
							}
							else if (bpp == 16)
								sum[ox] += ((line[2 * x] & 0xff) << 8) | (line[2 * x + 1] & 0xff);
							else
								for (int c = 0; c < comps; c++)
									sum[ox * comps + c] += line[x * comps + c] & 0xff;
							count[ox]++;
						}
					}
				}
				int out = (rows - 1 - k) * outStride;
				for (int ox = 0; ox < dw; ox++)
				{
					int n = Math.max(1, count[ox]);
					if (!grey && bpp == 16)
					{
						int v = (int) (sum[ox] / n);
						dst.dib_ptr[out + 2 * ox] = (byte) (v >> 8);
						dst.dib_ptr[out + 2 * ox + 1] = (byte) v;
					}
					else
						for (int c = 0; c < comps; c++)
							dst.dib_ptr[out + ox * comps + c] = (byte) (sum[ox * comps + c] / n);
				}
			}
			return 0;
		}
	}
}
