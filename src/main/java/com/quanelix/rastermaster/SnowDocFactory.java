package com.quanelix.rastermaster;

import Snow.Defines;
import Snow.SnbdFileio;
import Snow.Snowbnd;

import com.ibm.icu.text.CharsetDetector;
import com.quanelix.office.xlsx;
import com.quanelix.rastermaster.exceptions.SnowException;
import com.quanelix.rastermaster.exceptions.UnsupportedFormatException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SnowDocFactory provides a set of static methods for creating
 * <code>SnowDoc</code> objects and detecting supported document formats.
 */
@SuppressWarnings({ "UseSpecificCatch", "deprecation" })
public class SnowDocFactory {

    /**
     * Default rendering resolution for rasterizing documents.
     */
    private static int DEFAULT_RESOLUTION = 300;
    /**
     * Default bit depth for rasterizing documents.
     */
    private static int DEFAULT_BIT_DEPTH = 24;

    /**
     * Settings relating to RasterMaster specific settings for
     * rendering/rasterizing a document. Note: Values that do not apply to a
     * specific file type will be ignored.
     */
    public static enum Config {

        /**
         * Rendering resolution for rasterization. <br>
         * Valid Values are positive integers. <br>
         * Default value: 300
         */
        RESOLUTION,
        /**
         * Bit depth used when rasterizing document. <br>
         * Valid value: positive integers.<br>
         * <br>
         * Default value: 24
         */
        BIT_DEPTH,
        /**
         * Set the page width to render for documents.<br>
         * Valid Value: positive integers
         */
        PAGE_WIDTH,
        /**
         * Set the page height to render for documents.<br>
         * Valid Value: positive integers
         */
        PAGE_HEIGHT,
        /**
         * Set the Locale of the document. <br>
         * Example: en-US or fr-FR.
         */
        LOCALE,
        /**
         * Set the identifier for a document.
         */
        DOCUMENT_ID,
        /**
         * This setting sets the number of pages to be rendered in excel files.
         * <br>
         * Valid Value: positive integers.
         */
        XLSX_MAX_PAGE_RENDER,
        /**
         * Set if the print area should be used for Excel files.<br>
         * Valid Values: true or false.
         */
        XLSX_USE_PRINT_AREA,
        /**
         * Defines the specific sheets that the print area will be searched for.
         */
        XLSX_PRINT_AREA_SHEETS,
        /**
         * This property is used to set how many columns will be attempted on
         * each page when rendering documents.
         */
        XLSX_MAX_COLUMN_PAGE_WIDTH,
        /**
         * Set left margin for ascii to raster conversions.<br>
         * Valid Value: non-negative integers
         */
        LEFT_MARGIN,
        /**
         * Set the right margin for ascii conversions<br>
         * Valid Value: non-negative integers
         */
        RIGHT_MARGIN,
        /**
         * Set the top margin for ascii conversions<br>
         * Valid Value: non-negative integers
         */
        TOP_MARGIN,
        /**
         * Set the bottom margin for ascii conversions<br>
         * Valid Value: non-negative integers
         */
        BOTTOM_MARGIN,
        /**
         * Set the number of characters to expand tab out to.<br>
         * Valid Value: non-negative integers
         */
        TABSTOP,
        /**
         * Set the POINTSIZE for the ascii converter. This is the size of each
         * character in the document.
         */
        POINTSIZE,
        /**
         * Set the characters per line for ascii conversions.<br>
         * Valid Value: positive integers
         */
        CHARS_PER_LINE,
        /**
         * Set the lines per page for ascii conversions.<br>
         * Valid Value: positive integers
         */
        LINES_PER_PAGE,
        /**
         * Setting the value for the font WEIGHT, will set the font to a bold
         * typeface.<br>
         * Valid Values are: true or false
         */
        WEIGHT,
        /**
         * Setting the value for the font to a italic style font.<br>
         * Valid Values are: true or false
         */
        ITALIC,
        /**
         * Setting the base name of the font typeface to be used.<br>
         * Valid Values are: any String
         */
        TYPEFACE,
        /**
         * Setting the line spacing value between lines of text.<br>
         * Valid Value: positive integers
         */
        LINE_SPACING,
        /**
         * Setting the scale factor for the width of each character.<br>
         * Valid Values: non-negative numbers
         */
        CHAR_SPACING,
        /**
         * Setting the mode to UTF_8 or ANSI char mapping. <br>
         * Valid Values: 1, 0
         */
        UTF8MODE,
        /**
         * Page offsets setting. Not applied by <code>SnowDocFactory</code>.
         */
        PAGEOFFSETS,
        /**
         * Setting the date manually. The value is parsed with the default date
         * format.
         */
        DATE;
    }

    /**
     * Create a <code>SnowDoc</code> from a file at a given filePath. This
     * method implements default settings for the conversion. To set
     * configuration values use
     * <code>SnowDocFactory.createSnowDoc(String filePath, HashMap<Config,String> config)</code>.
     *
     * @param filePath File to create the SnowDoc from.
     * @return the created SnowDoc.
     * @throws com.quanelix.rastermaster.exceptions.SnowException
     */
    public static SnowDoc createSnowDoc(String filePath) throws SnowException {
        return createSnowDoc(filePath, new HashMap<Config, String>());
    }

    /**
     * Create a <code>SnowDoc</code> from a file at a given filePath.
     *
     * @param filePath File to create the SnowDoc from.
     * @param config HashMap of configurations to be used for rasterizing and
     * other methods.
     * @return the created SnowDoc.
     * @throws com.quanelix.rastermaster.exceptions.SnowException
     */
    public static SnowDoc createSnowDoc(String filePath, HashMap<Config, String> config) throws SnowException {
        RandomAccessFile rfile = null;
        byte[] data = null;
        try {
            rfile = new RandomAccessFile(filePath, "r");
            int len = (int) rfile.length();
            data = new byte[len];
            rfile.readFully(data, 0, len);
            rfile.close();
        } catch (Exception ex) {
            data = null;
            try {
                if (null != rfile) {
                    rfile.close();
                }
            } catch (IOException io) {
            }
            throw new SnowException(ex);
        }
        return createSnowDoc(new DataInputStream(new ByteArrayInputStream(data)), config);
    }

    /**
     * Create a <code>SnowDoc</code> from a byte array using default settings.
     *
     * @param bytes File data to create the SnowDoc from.
     * @return the created SnowDoc.
     * @throws com.quanelix.rastermaster.exceptions.SnowException
     */
    public static SnowDoc createSnowDoc(byte[] bytes) throws SnowException {
        return createSnowDoc(bytes, new HashMap<Config, String>());
    }

    /**
     * Create a <code>SnowDoc</code> from a byte array.
     *
     * @param bytes File data to create the SnowDoc from.
     * @param config HashMap of configurations to be used for rasterizing and
     * other methods.
     * @return the created SnowDoc.
     * @throws com.quanelix.rastermaster.exceptions.SnowException
     */
    public static SnowDoc createSnowDoc(byte[] bytes, HashMap<Config, String> config) throws SnowException {
        return createSnowDoc(new DataInputStream(new ByteArrayInputStream(bytes)), config);
    }

    /**
     * Create a <code>SnowDoc</code> from a <code>DataInputStream</code>. This
     * method implements default settings for the conversion. To set
     * configuration values use
     * <code>SnowDocFactory.createSnowDoc(DataInputStream is, HashMap<Config,String> config)</code>.
     *
     * @param is InputStream to create the SnowDoc from.
     * @return the created SnowDoc.
     * @throws com.quanelix.rastermaster.exceptions.SnowException
     */
    public static SnowDoc createSnowDoc(DataInputStream is) throws SnowException {
        return createSnowDoc(is, new HashMap<Config, String>());
    }

    /**
     * Create a <code>SnowDoc</code> from a <code>DataInputStream</code>.
     *
     * @param is InputStream to create the SnowDoc from.
     * @param config HashMap of configurations to be used for rasterizing and
     * other methods.
     * @return the created SnowDoc.
     * @throws com.quanelix.rastermaster.exceptions.SnowException
     */
    public static SnowDoc createSnowDoc(DataInputStream is, HashMap<Config, String> config) throws SnowException {
        // The stream is wrapped in a file handle that detection reads and rewinds. The same handle
        // then becomes the document's fileHandle.
        SnbdFileio filehandle = new SnbdFileio();
        filehandle.OS_open(is, 0);
        int filetype = -1;

        try {
            filetype = SnowDocFactory.detectFormatType(filehandle);
            Defines.SnowExt type = Defines.SnowExt.__DEFAULT;
            for (Defines.SnowExt ext : Defines.SnowExt.values()) {
                // Defines.exts[filetype] is the extension string for the detected index. A
                // document class exists only where a SnowExt entry carries that same string;
                // otherwise type stays at the __DEFAULT sentinel.
                if (Defines.exts[filetype].equals(ext.ext)) {
                    type = ext;
                    break;
                }
            }
            if (type == Defines.SnowExt.__DEFAULT) {
                throw new UnsupportedFormatException(Defines.exts[filetype]);
            }
            // The class named by the enum entry is instantiated through its public no-argument
            // constructor, so every document class reachable here needs one.
            SnowDoc snowdoc = (SnowDoc) type.CLASS_NAME.getConstructor().newInstance();
            snowdoc.snowDocType = type;
            snowdoc.fileType = filetype;
            snowdoc.fileSize = filehandle.filelength();
            // Defaults are set before applyConfig, so that configured values override them.
            // Settings that fail validation, such as a zero resolution, leave these defaults in
            // place.
            snowdoc.resolution = DEFAULT_RESOLUTION;
            snowdoc.bitDepth = DEFAULT_BIT_DEPTH;
            snowdoc.documentID = filehandle.filename;
            snowdoc.locale = Locale.getDefault();
            if (0 < config.size()) {
                applyConfig(snowdoc, config);
            }
            snowdoc.fileHandle = filehandle;
            return snowdoc;
        } catch (SnowException ex) {
            // SnowException, including UnsupportedFormatException, passes through unchanged. Any
            // other failure, for example from the reflective constructor, is wrapped.
            throw ex;
        } catch (Exception ex) {
            throw new SnowException(ex);
        }
    }

    /**
     * Applies the configuration values to the document.
     *
     * @param doc
     * @param config
     * @throws SnowException if a value could not be parsed or applied
     */
    private static void applyConfig(SnowDoc doc, HashMap<Config, String> config) throws SnowException {
        // HashMap order is unspecified. Because the first failing entry throws, some other
        // settings may already have been applied to the document when that happens.
        for (Map.Entry<SnowDocFactory.Config, String> pairs : config.entrySet()) {
            SnowDocFactory.Config setting = pairs.getKey();
            String rawValue = pairs.getValue();
            int value = 0;
            try {
                switch (setting) {
                    case RESOLUTION:
                        value = Integer.parseInt(rawValue);
                        if (value > 0) {
                            doc.resolution = value;
                        }
                        break;
                    case BIT_DEPTH:
                        value = Integer.parseInt(rawValue);
                        if (value > 0) {
                            doc.bitDepth = value;
                        }
                        break;
                    case PAGE_WIDTH:
                        value = Integer.parseInt(rawValue);
                        if (value > 0) {
                            doc.width = value;
                        }
                        break;
                    case PAGE_HEIGHT:
                        value = Integer.parseInt(rawValue);
                        if (value > 0) {
                            doc.height = value;
                        }
                        break;
                    case LOCALE:
                        // A locale needs both parts. "en" alone is ignored, and in "en-US-x" only
                        // the first two parts are used.
                        String[] parts = rawValue.split("-");
                        if (parts.length > 1) {
                            doc.locale = new Locale(parts[0], parts[1]);
                        }
                        break;
                    case DOCUMENT_ID:
                        doc.documentID = rawValue;
                        break;
                    case XLSX_MAX_PAGE_RENDER:
                        // Spreadsheet settings apply only to XLSX and XLSM documents. Unlike the
                        // other numeric settings, their bad numbers are ignored rather than
                        // thrown.
                        if (doc.snowDocType == Defines.SnowExt.XLSM || doc.snowDocType == Defines.SnowExt.XLSX) {
                            try {
                                value = Integer.parseInt(rawValue);
                                if (value > 0) {
                                    ((xlsx) doc).maxPageRender = value;
                                }
                            } catch (Exception ex) {
                                // invalid values are ignored
                            }
                        }
                        break;
                    case XLSX_USE_PRINT_AREA:
                        if (doc.snowDocType == Defines.SnowExt.XLSM || doc.snowDocType == Defines.SnowExt.XLSX) {
                            ((xlsx) doc).usePrintArea = Boolean.parseBoolean(rawValue);
                        }
                        break;
                    case XLSX_PRINT_AREA_SHEETS:
                        if (doc.snowDocType == Defines.SnowExt.XLSM || doc.snowDocType == Defines.SnowExt.XLSX) {
                            ((xlsx) doc).rawPrintAreaSheets = rawValue;
                        }
                        break;
                    case XLSX_MAX_COLUMN_PAGE_WIDTH:
                        if (doc.snowDocType == Defines.SnowExt.XLSM || doc.snowDocType == Defines.SnowExt.XLSX) {
                            try {
                                ((xlsx) doc).maxColumnsToRenderPerPage = Integer.parseInt(rawValue);
                            } catch (Exception ex) {
                                // invalid values are ignored
                            }
                        }
                        break;
                    case LEFT_MARGIN:
                        // Text settings apply only to ASCII and LINE_DATA documents and are
                        // silently ignored for every other type. A number that does not parse
                        // aborts the whole configuration with a SnowException.
                        if (doc.snowDocType == Defines.SnowExt.ASCII || doc.snowDocType == Defines.SnowExt.LINE_DATA) {
                            value = Integer.parseInt(rawValue);
                            if (value >= 0) {
                                ((ascii) doc).settings.leftMargin = value;
                            }
                        }
                        break;
                    case RIGHT_MARGIN:
                        if (doc.snowDocType == Defines.SnowExt.ASCII || doc.snowDocType == Defines.SnowExt.LINE_DATA) {
                            value = Integer.parseInt(rawValue);
                            if (value >= 0) {
                                ((ascii) doc).settings.rightMargin = value;
                            }
                        }
                        break;
                    case TOP_MARGIN:
                        if (doc.snowDocType == Defines.SnowExt.ASCII || doc.snowDocType == Defines.SnowExt.LINE_DATA) {
                            value = Integer.parseInt(rawValue);
                            if (value >= 0) {
                                ((ascii) doc).settings.topMargin = value;
                            }
                        }
                        break;
                    case BOTTOM_MARGIN:
                        if (doc.snowDocType == Defines.SnowExt.ASCII || doc.snowDocType == Defines.SnowExt.LINE_DATA) {
                            value = Integer.parseInt(rawValue);
                            if (value >= 0) {
                                ((ascii) doc).settings.bottomMargin = value;
                            }
                        }
                        break;
                    case TABSTOP:
                        if (doc.snowDocType == Defines.SnowExt.ASCII || doc.snowDocType == Defines.SnowExt.LINE_DATA) {
                            value = Integer.parseInt(rawValue);
                            if (value >= 0) {
                                ((ascii) doc).settings.tabStop = value;
                            }
                        }
                        break;
                    case POINTSIZE:
                        if (doc.snowDocType == Defines.SnowExt.ASCII || doc.snowDocType == Defines.SnowExt.LINE_DATA) {
                            // Point size and UTF-8 mode are stored without a range check.
                            value = Integer.parseInt(rawValue);
                            ((ascii) doc).settings.pointSize = value;
                        }
                        break;
                    case CHARS_PER_LINE:
                        if (doc.snowDocType == Defines.SnowExt.ASCII || doc.snowDocType == Defines.SnowExt.LINE_DATA) {
                            value = Integer.parseInt(rawValue);
                            if (value > 0) {
                                ((ascii) doc).settings.charsPerLine = value;
                            }
                        }
                        break;
                    case LINES_PER_PAGE:
                        if (doc.snowDocType == Defines.SnowExt.ASCII || doc.snowDocType == Defines.SnowExt.LINE_DATA) {
                            value = Integer.parseInt(rawValue);
                            if (value > 0) {
                                ((ascii) doc).settings.linesPerPage = value;
                            }
                        }
                        break;
                    case WEIGHT:
                        if (doc.snowDocType == Defines.SnowExt.ASCII || doc.snowDocType == Defines.SnowExt.LINE_DATA) {
                            // A null value here throws and aborts the configuration. The ITALIC
                            // case below skips null instead. Any other word is reported on stdout
                            // and leaves the current value.
                            if (rawValue.equalsIgnoreCase("true")) {
                                ((ascii) doc).settings.weight = true;
                            } else if (rawValue.equalsIgnoreCase("false")) {
                                ((ascii) doc).settings.weight = false;
                            } else {
                                System.out.println("ERROR IN WEIGHT CONFIG VALUE");
                            }
                        }
                        break;
                    case ITALIC:
                        if (doc.snowDocType == Defines.SnowExt.ASCII || doc.snowDocType == Defines.SnowExt.LINE_DATA) {
                            if (rawValue != null) {
                                if (rawValue.equalsIgnoreCase("true")) {
                                    ((ascii) doc).settings.italic = true;
                                } else if (rawValue.equalsIgnoreCase("false")) {
                                    ((ascii) doc).settings.italic = false;
                                } else {
                                    System.out.println("ERROR IN ITALIC CONFIG VALUE" + rawValue);
                                }
                            }
                        }
                        break;
                    case TYPEFACE:
                        if (doc.snowDocType == Defines.SnowExt.ASCII || doc.snowDocType == Defines.SnowExt.LINE_DATA) {
                            ((ascii) doc).settings.typeFace = rawValue;
                        }
                        break;
                    case LINE_SPACING:
                        if (doc.snowDocType == Defines.SnowExt.ASCII || doc.snowDocType == Defines.SnowExt.LINE_DATA) {
                            value = Integer.parseInt(rawValue);
                            if (value > 0) {
                                ((ascii) doc).settings.lineSpacing = value;
                            }
                        }
                        break;
                    case CHAR_SPACING:
                        if (doc.snowDocType == Defines.SnowExt.ASCII || doc.snowDocType == Defines.SnowExt.LINE_DATA) {
                            Double dvalue = Double.parseDouble(rawValue);
                            if (dvalue >= 0) {
                                ((ascii) doc).settings.charSpacing = dvalue;
                            }
                        }
                        break;
                    case UTF8MODE:
                        if (doc.snowDocType == Defines.SnowExt.ASCII || doc.snowDocType == Defines.SnowExt.LINE_DATA) {
                            value = Integer.parseInt(rawValue);
                            ((ascii) doc).settings.utf8Mode = value;
                        }
                        break;
                    case DATE:
                        // systemDate is static, so this date affects every SnowDoc, not only the
                        // one being created. The value is parsed with the default locale's date
                        // format.
                        SnowDoc.systemDate = DateFormat.getDateInstance().parse(rawValue);
                        break;
                    default:
                        break;
                }
            } catch (Exception ex) {
                // The failing option is named on stderr. The wrapped exception then stops
                // processing of the remaining entries.
                System.err.println("An exception was caught while parsing and applying " + setting + " Config Option.");
                throw new SnowException(ex);
            }
        }
    }

    /**
     * Checks whether the file at the given path is a supported format.
     *
     * @param filePath
     * @return true if the format is supported, false otherwise or if the file
     * cannot be read.
     */
    public static boolean isSnowDocFormat(String filePath) {
        RandomAccessFile rfile = null;
        byte[] data = null;
        try {
            rfile = new RandomAccessFile(filePath, "r");
            int len = (int) rfile.length();
            data = new byte[len];
            rfile.readFully(data, 0, len);
            rfile.close();
        } catch (Exception ex) {
            data = null;
            try {
                if (null != rfile) {
                    rfile.close();
                }
            } catch (IOException io) {
            }
        }
        // A file that cannot be opened or read is reported as unsupported rather than raising an
        // error.
        if (null != data) {
            return isSnowDocFormat((new DataInputStream(new ByteArrayInputStream(data))));
        } else {
            return false;
        }
    }

    /**
     * Checks whether the given data is a supported format.
     *
     * @param bytes
     * @return true if the format is supported.
     */
    public static boolean isSnowDocFormat(byte[] bytes) {
        // Any failure from the stream check, including unchecked ones, is reported as unsupported.
        try {
            return isSnowDocFormat((new DataInputStream(new ByteArrayInputStream(bytes))));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Checks whether the data of the stream is a supported format.
     *
     * @param is
     * @return true if the format is supported.
     */
    public static boolean isSnowDocFormat(DataInputStream is) {
        SnbdFileio filehandle = new SnbdFileio();
        filehandle.OS_open(is, 0);
        int filetype = -1;

        try {
            filetype = SnowDocFactory.detectFormatType(filehandle);
            for (Defines.SnowExt ext : Defines.SnowExt.values()) {
                // True when the detected index has a matching SnowExt entry. This includes
                // __DEFAULT if its ext string equals the detected extension.
                if (Defines.exts[filetype].equals(ext.ext)) {
                    return true;
                }
            }
            return false;
        } catch (SnowException ex) {
            return false;
        }
    }

    /*
     * This method scans the first bytes of a file to determine its file type.
     *
     * @return the filetype
     * @throws SnowException if the data is empty or the format is unsupported.
     */
    private static int detectFormatType(SnbdFileio filehandle) throws SnowException {
        // Only the first 32 bytes are examined by the signature switches that follow. Every fixed
        // index used below must therefore stay under 32.
        byte[] bytes = new byte[32];
        int len = filehandle.readFully(bytes, 0, bytes.length);
        // The handle is rewound after each look-ahead so that whichever reader the file type
        // selects starts at offset 0.
        filehandle.seek(0, 0);
        // An empty input fails with code -1 before any byte is inspected. The buffer would
        // otherwise be all zeros and could match the zero-byte signatures.
        if (len == 0) {
            throw new SnowException(-1);
        }

        // The first byte selects the candidate signatures. Cases marked "falls through"
        // deliberately try the next group when their own signature fails: a leading 73 that is not
        // "II" is tested as the 0 group, and a 68 that is not "DICM" reaches the default test.
        // When a case ends without returning, detection continues with the byte-1 and byte-2
        // switches and then the 1 KB scan.
        switch (bytes[0] & 0xff) {
            case 73:
                // For "II", the third byte is not checked; only the fourth must be 0.
                if (bytes[1] == 73 && bytes[3] == 0) { //II (Tiff, little endian)
                    return detectTiffType(filehandle);
                }
                // falls through
            case 0:
                switch (bytes[1] & 0xff) {
                    case 0:
                        if (bytes[2] == 0 && bytes[3] == 12 && bytes[4] == 106 && bytes[5] == 80) {
                            return 70;
                        }
                        if (bytes[2] == 1 && bytes[3] == 0 && bytes[4] == 0) {
                            return 71;
                        }
                        if (bytes[2] == 0 && bytes[3] == 1 && bytes[4] == 48) {
                            return 77;
                        }
                        if (102 == bytes[4]
                                && 116 == bytes[5]
                                && 121 == bytes[6]
                                && 112 == bytes[7]
                                && ((109 == bytes[8] && 105 == bytes[9] && 102 == bytes[10] && 49 == bytes[11]) //mif1
                                || (109 == bytes[8] && 115 == bytes[9] && 102 == bytes[10] && 49 == bytes[11]) //msf1
                                || (104 == bytes[8] && 101 == bytes[9] && 105 == bytes[10] && 99 == bytes[11]) //heic
                                || (104 == bytes[8] && 101 == bytes[9] && 105 == bytes[10] && 120 == bytes[11]) //heix
                                || (104 == bytes[8] && 101 == bytes[9] && 118 == bytes[10] && 99 == bytes[11]) //hevc
                                || (104 == bytes[8] && 101 == bytes[9] && 118 == bytes[10] && 120 == bytes[11]) //hevx
                                )) {
                            return 109;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                if (bytes[1] == 0 && bytes[2] == 0 && bytes[3] == 0
                        && (bytes[4] == -120 || bytes[4] == 108 || bytes[4] == 116)
                        && bytes[5] == 0 && bytes[6] == 0 && bytes[7] == 0) {
                    return 6;
                }
                break;
            case 2:
                if (bytes[1] == 16) {
                    return 78;
                }
                break;
            case 10:
                if (bytes[2] == 1) {
                    return 2;
                }
                break;
            case 27:
                return 57;
            case 32:
                if (bytes[1] == 69 && bytes[2] == 77 && bytes[3] == 70) {
                    return 6;
                }
                switch (bytes[1]) {
                    case 32:
                        if ((bytes[2] == 48 && bytes[3] == 13 && bytes[4] == 10 && bytes[5] == 83 && bytes[6] == 69)
                                || (bytes[2] == 48 && bytes[3] == 10 && bytes[4] == 83 && bytes[5] == 69)
                                || (bytes[2] == 48 && bytes[3] == 83 && bytes[4] == 69)) {
                            return 91;
                        }
                        break;
                    case 48:
                        if (bytes[2] == 13 && bytes[3] == 10 && bytes[4] == 83 && bytes[5] == 69) {
                            return 91;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 37:
                if (bytes[1] == 80 && bytes[2] == 68 && bytes[3] == 70) { //%PDF
                    return 59;
                } else if (bytes[1] == 33 && bytes[2] == 80 && bytes[3] == 83) { //%!PS
                    return 14;
                }
                break;
            case 40:
                if (bytes[1] == 0 && bytes[2] == 0 && bytes[3] == 0) {
                    return 1;
                }
                break;
            case 48:
                if (bytes[1] == 13 && bytes[2] == 10 && bytes[3] == 83 && bytes[4] == 69) {
                    return 91;
                }
                // falls through
            case 65:
            case 97:
                if ((bytes[1] == 117) && (bytes[2] == 116) && (bytes[3] == 111) && (bytes[4] == 99 || bytes[4] == 67)
                        && (bytes[5] == 97 || bytes[5] == 65) && (bytes[6] == 100 || bytes[6] == 68)) { //AutoCAD
                    return 91;
                } else if ((bytes[1] == 67) && (bytes[2] == 49 || bytes[2] == 52)) { //AC1 or AC4
                    return 90;
                }
                break;
            case 56:
                if (bytes[1] == 66 && bytes[2] == 80 && bytes[3] == 83) {
                    return 41;
                }
                break;
            case 64:
                if (bytes[1] == 80 && bytes[2] == 74 && bytes[3] == 76) {
                    return 57;
                }
                break;
            case 66:
                if (bytes[1] == 77) { //BM
                    return 12;
                }
                break;
            case 68:
                if (bytes[1] == 73 && bytes[2] == 67 && bytes[3] == 77) { //DICM
                    return 55;
                }
                // falls through
            default:
                // Signed comparison, so this test applies only to first bytes from 24 to 69 that
                // have a -100 in the third position.
                if ((bytes[0] >= 24) && (bytes[0] <= 69) && (bytes[2] == -100)) {
                    return 3;
                }
                break;
            case 71:
                if (bytes[1] == 73 && bytes[2] == 70) { //GIF
                    // An interlaced GIF is returned as 44 only when auto-detection for 44 is
                    // enabled. Otherwise the switch is left and the later checks run; the media
                    // check near the end then rejects it as unsupported.
                    if (gif.isInterlaced(filehandle)) {
                        if (Defines.g_auto_detect[44]) {
                            return 44;
                        }
                        break;
                    }
                    return 4;
                }
                break;
            case 77:
                if (bytes[1] == 77 && bytes[2] == 0) { //MM (Tiff, big endian)
                    return detectTiffType(filehandle);
                }
                break;
            case 80:
                if (bytes[2] == 78 && bytes[3] == 71) {
                    return 43;
                } else if (bytes[1] == 75 && bytes[2] == 3 && bytes[3] == 4 && bytes[5] == 0) { //PK zip header
                    return detectZipBasedType(filehandle);
                }
                break;
            case 90:
                if ((bytes[3] == -45 && bytes[4] == -18) || (bytes[3] == -45 && bytes[4] == -88)
                        || (bytes[3] == -45 && bytes[4] == -85 && bytes[5] == -52)) {
                    return 74;
                }
                break;
            case 112:
                if (bytes[2] == -111) {
                    return 24;
                }
                break;
            case 115:
                if (bytes[1] == 114 && bytes[2] == 99) {
                    return 18;
                }
                break;
            case 123:
                if (bytes[1] == 92 && bytes[2] == 114 && bytes[3] == 116 && bytes[4] == 102) { //{\rtf
                    return 87;
                }
                break;
            case 151:
                if (bytes[1] == 74 && bytes[2] == 66 && bytes[3] == 50 && bytes[4] == 13
                        && bytes[5] == 10 && bytes[6] == 26 && bytes[7] == 10) {
                    return 77;
                }
                break;
            case 177:
                if (bytes[1] == 104 && bytes[2] == -34 && bytes[3] == 58) {
                    return 11;
                }
                break;
            case 197:
                if (bytes[1] == -48 && bytes[2] == -45 && bytes[3] == -58) {
                    return 14;
                }
                break;
            case 208:
                // OLE compound files are classified by office.get_office_type. The handle is
                // rewound after that call because the call reads from it. An OLE file whose type
                // string is not one of the six listed leaves the switch and falls into the later
                // checks.
                if (bytes[1] == -49 && bytes[2] == 17 && bytes[3] == -32 && bytes[4] == -95 && bytes[5] == -79) { //OLE compound file
                    String officeType = office.get_office_type(filehandle);
                    filehandle.seek(0, 0);
                    if (officeType.equals(".doc")) {
                        return 86;
                    }
                    if (officeType.equals(".xls")) {
                        return 84;
                    }
                    if (officeType.equals(".ppt")) {
                        return 85;
                    }
                    if (officeType.equals(".cff")) {
                        return 83;
                    }
                    if (officeType.equals(".msg")) {
                        return 89;
                    }
                    if (officeType.equals(".fpx")) {
                        return 54;
                    }
                    break;
                }
                // Byte 3 is compared with 224, which a signed byte can never equal. This branch
                // can therefore never match.
                if (bytes[1] == -49 && bytes[2] == 17 && bytes[3] == 224 && bytes[4] == -95 && bytes[5] == -79
                        && bytes[6] == 26 && bytes[7] == -31) {
                    return 105;
                }
                break;
            case 215:
                if (bytes[1] == -51 && bytes[2] == -58 && bytes[3] == -102) {
                    return 6;
                }
                break;
            case 239:
                // With a UTF-8 byte order mark, HTML is tested first, then "%PDF" directly after
                // the mark. Anything else with the mark defaults to text (38). The same
                // HTML-then-text order applies to the two UTF-16 marks below.
                if (-69 == bytes[1] && -65 == bytes[2]) { //UTF-8 byte order mark
                    if (isHtml(bytes)) {
                        return 82;
                    }
                    if (bytes[3] == 37 && bytes[4] == 80 && bytes[5] == 68 && bytes[6] == 70) {
                        return 59;
                    }
                    return 38;
                }
                break;
            case 254:
                if (-1 == bytes[1]) { //UTF-16 big endian byte order mark
                    if (isHtml(bytes)) {
                        return 82;
                    }
                    return 38;
                }
                break;
            case 255:
                if (bytes[1] == -40) {
                    return 13;
                } else if (bytes[1] == 79) {
                    return 70;
                } else if (-2 == bytes[1]) { //UTF-16 little endian byte order mark
                    if (isHtml(bytes)) {
                        return 82;
                    }
                    return 38;
                }
                break;
        }

        // Second-chance signatures keyed on the second byte. They are reached only when the
        // first-byte switch did not return.
        switch (bytes[1]) {
            case 0:
                if (bytes[2] != 2 && bytes[2] != 10 && bytes[2] != 3 && bytes[2] != 11) {
                    break;
                }
                return 3;
            case 1:
                if (bytes[2] != 1 && bytes[2] != 9) {
                    break;
                }
                return 3;
            case 27:
                return 57;
            case 79:
                if (bytes[3] == 81) {
                    return 70;
                }
                break;
            case 80:
                if (bytes[2] == 78 && bytes[3] == 71) {
                    return 43;
                }
                break;
            default:
                break;
        }

        switch (bytes[2] & 0xff) {
            case 27:
                return 57;
            case 90:
                if (bytes[5] == -45 && bytes[6] == -88) {
                    return 74;
                }
                break;
            case 211:
                if ((bytes[3] == -90 && bytes[4] == -5) || bytes[3] == -88) {
                    return 49;
                }
                break;
            default:
                break;
        }

        // Larger look-ahead of up to 1 KB, used for a "%PDF" marker anywhere in it and for the
        // content heuristics that follow. A shorter file leaves the rest of the buffer
        // zero-filled.
        byte[] pdfSearch = new byte[1024];
        filehandle.readFully(pdfSearch, 0, pdfSearch.length);
        filehandle.seek(0, 0); //reset position

        // The loop stops 3 short of the end so that the four-byte compare stays in bounds. For
        // example, with 1024 bytes the last start position checked is 1020.
        for (int ii = 0; ii < pdfSearch.length - 3; ii++) {
            if (pdfSearch[ii] == 37 && pdfSearch[ii + 1] == 80 && pdfSearch[ii + 2] == 68 && pdfSearch[ii + 3] == 70) { //%PDF
                return 59;
            }
        }

        // The order of the checks below matters. HTML wins over DICOM, DICOM over plain text, and
        // plain text over the media test. A file that passes isPlainText therefore always becomes
        // 38 or 103, never unsupported.
        if (isHtml(pdfSearch)) {
            return 82;
        }

        if (SnowDocFactory.isDicom(pdfSearch)) {
            return 55;
        } else if (SnowDocFactory.isPlainText(pdfSearch)) {

            // A MIME header upgrades plain text to 103, but only when auto-detection for 103 is
            // enabled.
            if (Defines.g_auto_detect[103]) {
                if (hasMimeHeader(filehandle)) {
                    return 103;
                }
            }

            return 38; //Default
        } else if (hasMediaSignature(pdfSearch) || (!Defines.g_auto_detect[44] && gif.isInterlaced(filehandle))) {//Media file, and possible unknown type.
            throw new UnsupportedFormatException();
        } else if (isUtf8(pdfSearch)) {
            return 38;
        } else if (isEbcdic(pdfSearch)) {
            return 75;
        } else if (isTextCharset(pdfSearch)) {
            return 38;
        }
        filehandle.seek(0, 0);
        throw new UnsupportedFormatException();
    }

    /**
     * Checks the data for the signatures of common media containers.
     *
     * @param b
     * @return true if a media signature was found.
     */
    static boolean hasMediaSignature(byte[] b) {
        boolean isMedia = false;
        // The container checks use fixed offsets up to 30, so the array must hold at least 31
        // bytes. The 1 KB look-ahead satisfies this.
        if (0x46 == b[0] && 0x4c == b[1] && 0x56 == b[2]) {
            isMedia = true;
        } else if (0x46 == b[0] && 0x57 == b[1] && 0x53 == b[2]) {
            isMedia = true;
        } else if (0x52 == b[0] && 0x49 == b[1] && 0x46 == b[2] && 0x41 == b[8] && 0x56 == b[9] && 0x49 == b[10]) { // avi
            isMedia = true;
        } //ftyp
        else if (0x66 == b[4] && 0x74 == b[5] && 0x79 == b[6] && 0x70 == b[7]) {
            isMedia = true;
        } else if (0x46 == b[25] && 0x46 == b[26] && 0x6d == b[27] && 0x70 == b[28] && 0x65 == b[29] && 0x67 == b[30]) { // FFmpeg marker
            isMedia = true;
        } else if (0x1a == (b[0] & 0xff) && 0x45 == (b[1] & 0xff) && 0xdf == (b[2] & 0xff) && 0xa3 == (b[3] & 0xff) && 0x01 == (b[4] & 0xff) && 0x00 == (b[5] & 0xff)) { // mkv
            isMedia = true;
        } else if (0x30 == (b[0] & 0xff) && 0x26 == (b[1] & 0xff) && 0xb2 == (b[2] & 0xff) && 0x75 == (b[3] & 0xff) && 0x8e == (b[4] & 0xff) && 0x66 == (b[5] & 0xff)) { // asf
            isMedia = true;
        } else if (0x00 == (b[0] & 0xff) && 0x00 == (b[1] & 0xff) && 0x01 == (b[2] & 0xff) && 0xba == (b[3] & 0xff)) { // mpeg
            isMedia = true;
        }
        return isMedia;
    }

    /**
     * Checks the start of the file for a MIME version header.
     *
     * @param filehandle
     * @return true if a MIME header was found.
     */
    private static boolean hasMimeHeader(SnbdFileio filehandle) {
        boolean isMime = false;
        // At most 11 KB is scanned for the header, and less when the file is shorter. For a
        // 4,000-byte file, read_size becomes 4000.
        int read_size = (11 * 1024);  // only read how much we need
        int orig_pos = filehandle.getFile_pos();
        filehandle.seek(0, 0);

        int file_size = filehandle.getLength();
        if (file_size < read_size) {
            read_size = file_size;
        }

        byte[] buffer = new byte[read_size];
        filehandle.readFully(buffer, 0, read_size);
        // The bytes are decoded with the platform charset. Only the two capitalisations listed are
        // matched; for example, "mime-version" is not.
        String mime = new String(buffer, 0, read_size);
        isMime = mime.contains("MIME-Version");
        if (false == isMime) {
            isMime = mime.contains("Mime-Version");
        }

        // The caller's read position is restored, so this check has no side effect on the handle.
        filehandle.seek(orig_pos, 0);
        return isMime;
    }

    // Looks for HTML markers in the data with zero bytes removed.
    static private boolean isHtml(byte[] bytes) {
        // The output is fixed at 1024 bytes, so input longer than 1024 would overflow it. Callers
        // pass the 32-byte header or the 1 KB look-ahead. Zero bytes are dropped first so that
        // UTF-16 text compares like ASCII, for example "<\0h\0t\0m\0l\0" becomes "<html".
        byte[] compacted = new byte[1024];
        int newLen = compactNonZero(bytes, compacted, bytes.length);
        if (0 == newLen) {
            return false;
        }

        // Scanning runs left to right, and the first marker found decides the result. A "%PDF" or
        // a "<!doctype smart_document" seen before any HTML tag makes the data count as non-HTML.
        // Each multi-character test matches at its last character, hence the ii >= n guards.
        for (int ii = 0; ii < newLen - 3; ii++) {
            if (compacted[ii] == '%' && compacted[ii + 1] == 'P' && compacted[ii + 2] == 'D' && compacted[ii + 3] == 'F') {
                return false;
            } else if (ii >= 23
                    && compacted[ii - 23] == '<'
                    && compacted[ii - 22] == '!'
                    && (compacted[ii - 21] == 'd' || compacted[ii - 21] == 'D')
                    && (compacted[ii - 20] == 'o' || compacted[ii - 20] == 'O')
                    && (compacted[ii - 19] == 'c' || compacted[ii - 19] == 'C')
                    && (compacted[ii - 18] == 't' || compacted[ii - 18] == 'T')
                    && (compacted[ii - 17] == 'y' || compacted[ii - 17] == 'Y')
                    && (compacted[ii - 16] == 'p' || compacted[ii - 16] == 'P')
                    && (compacted[ii - 15] == 'e' || compacted[ii - 15] == 'E')
                    && (compacted[ii - 13] == 's' || compacted[ii - 13] == 'S')
                    && (compacted[ii - 12] == 'm' || compacted[ii - 12] == 'M')
                    && (compacted[ii - 11] == 'a' || compacted[ii - 11] == 'A')
                    && (compacted[ii - 10] == 'r' || compacted[ii - 10] == 'R')
                    && (compacted[ii - 9] == 't' || compacted[ii - 9] == 'T')
                    && (compacted[ii - 8] == '_' || compacted[ii - 8] == '_')
                    && (compacted[ii - 7] == 'd' || compacted[ii - 7] == 'D')
                    && (compacted[ii - 6] == 'o' || compacted[ii - 6] == 'O')
                    && (compacted[ii - 5] == 'c' || compacted[ii - 5] == 'C')
                    && (compacted[ii - 4] == 'u' || compacted[ii - 4] == 'U')
                    && (compacted[ii - 3] == 'm' || compacted[ii - 3] == 'M')
                    && (compacted[ii - 2] == 'e' || compacted[ii - 2] == 'E')
                    && (compacted[ii - 1] == 'n' || compacted[ii - 1] == 'N')
                    && (compacted[ii] == 't' || compacted[ii] == 'T')) {
                return false;
            } else if (ii >= 4
                    && compacted[ii - 4] == '<'
                    && (compacted[ii - 3] == 'h' || compacted[ii - 3] == 'H')
                    && (compacted[ii - 2] == 't' || compacted[ii - 2] == 'T')
                    && (compacted[ii - 1] == 'm' || compacted[ii - 1] == 'M')
                    && (compacted[ii] == 'l' || compacted[ii] == 'L')) {
                return true;
            } else if (ii >= 13
                    && compacted[ii - 13] == '<'
                    && compacted[ii - 12] == '!'
                    && (compacted[ii - 11] == 'd' || compacted[ii - 11] == 'D')
                    && (compacted[ii - 10] == 'o' || compacted[ii - 10] == 'O')
                    && (compacted[ii - 9] == 'c' || compacted[ii - 9] == 'C')
                    && (compacted[ii - 8] == 't' || compacted[ii - 8] == 'T')
                    && (compacted[ii - 7] == 'y' || compacted[ii - 7] == 'Y')
                    && (compacted[ii - 6] == 'p' || compacted[ii - 6] == 'P')
                    && (compacted[ii - 5] == 'e' || compacted[ii - 5] == 'E')
                    && (compacted[ii - 3] == 'h' || compacted[ii - 3] == 'H')
                    && (compacted[ii - 2] == 't' || compacted[ii - 2] == 'T')
                    && (compacted[ii - 1] == 'm' || compacted[ii - 1] == 'M')
                    && (compacted[ii] == 'l' || compacted[ii] == 'L')) {
                return true;
            } else if (ii >= 4
                    && compacted[ii - 4] == '<'
                    && (compacted[ii - 3] == 'h' || compacted[ii - 3] == 'H')
                    && (compacted[ii - 2] == 'e' || compacted[ii - 2] == 'E')
                    && (compacted[ii - 1] == 'a' || compacted[ii - 1] == 'A')
                    && (compacted[ii] == 'd' || compacted[ii] == 'D')) {
                return true;
            } else if (ii >= 6
                    && compacted[ii - 6] == '<'
                    && (compacted[ii - 5] == 's' || compacted[ii - 5] == 'S')
                    && (compacted[ii - 4] == 'c' || compacted[ii - 4] == 'C')
                    && (compacted[ii - 3] == 'r' || compacted[ii - 3] == 'R')
                    && (compacted[ii - 2] == 'i' || compacted[ii - 2] == 'I')
                    && (compacted[ii - 1] == 'p' || compacted[ii - 1] == 'P')
                    && (compacted[ii] == 't' || compacted[ii] == 'T')) {
                return true;
            }
        }
        return false;
    }

    // Copies the non-zero bytes of input to output and returns their count.
    private static int compactNonZero(byte[] input, byte[] output, int inputLen) {
        int newi = 0;
        for (int i = 0; i < inputLen; i++) {
            if (0 != input[i]) {
                output[newi++] = input[i];
            }
        }
        // A terminating zero is written only when at least one byte was removed. When nothing was
        // removed, output holds exactly inputLen meaningful bytes with no terminator.
        if (newi < inputLen) {
            output[newi] = (byte) 0;
        }
        return newi;
    }

    /**
     * Checks whether the first 16 bytes look like plain text.
     *
     * @param bytes
     * @return true if the bytes are plain text.
     */
    static boolean isPlainText(byte[] bytes) {
        // Only the first 16 bytes are judged. Control bytes other than NUL, tab, LF, VT, FF, CR
        // and SUB reject the data. Bytes from 128 to 163 are allowed; DEL (127) and bytes from 164
        // up are rejected. For example, 0xA0 passes and 0xE9 fails.
        for (int i = 0, len = Math.min(bytes.length, 16); i < len; i++) { //first 16 bytes
            if ((bytes[i] & 0xff) < 0x20) {//below 0x20
                switch (bytes[i]) {//allowed control characters
                    case 0://NUL
                    case 9://Tab
                    case 10://LF
                    case 11://Vertical Tab
                    case 12://Form Feed
                    case 13://CR
                    case 26://SUB
                        break;
                    default:
                        return false;
                }
            } else {
                if ((bytes[i] & 0x80) != 0 || bytes[i] == 127) { // high ascii or Del
                    if ((bytes[i] & 0xff) < 128 || (bytes[i] & 0xff) > 163) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Method checks if it is possible that the file might be using an Alphabet
     * found in the Text charset.
     *
     * @param bytes byte array from a file to be determined if it is probable to
     * be a Text Charset.
     * @return if the file is possibly TEXT charset related.
     */
    static boolean isTextCharset(byte[] bytes) {
        for (int i = 0, len = Math.min(bytes.length, 16); i < len; i++) { //first 16 bytes
            if ((bytes[i] & 0xff) < 0x20) {//below 0x20
                switch (bytes[i]) {//allowed control characters
                    case 0://NUL
                    case 9://Tab
                    case 10://LF
                    case 11://Vertical Tab
                    case 12://Form Feed
                    case 13://CR
                    case 26://SUB
                        break;
                    default:
                        return false;
                }
            } else {
                // The first high or DEL byte hands the whole array to the ICU detector. Its answer
                // settles the result, so no later bytes are checked. A result of windows-1252 or
                // an empty name counts as not text.
                if ((bytes[i] & 0x80) != 0 || bytes[i] == 127) { // high ascii or Del
                    CharsetDetector detector = new CharsetDetector();
                    detector.setText(bytes);
                    String name = detector.detect().getName();
                    if (name.isEmpty() || name.equals("windows-1252") || name.equals("ISO-889-1")) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
        // Sixteen bytes of printable ASCII or allowed controls count as text without consulting
        // the detector.
        return true;
    }

    /**
     * Checks whether the first 32 bytes are valid EBCDIC characters.
     *
     * @param bytes
     * @return true if all checked bytes are valid EBCDIC.
     */
    static boolean isEbcdic(byte[] bytes) {
        boolean rc = true;
        // Requires at least 32 bytes. The result is true only if every one of the first 32 bytes
        // is accepted by ascii.isEbcdicValid.
        for (int i = 0; i < 32 && rc; i++) {
            rc = (1 == ascii.isEbcdicValid(bytes[i] & 0xff));
        }
        return rc;
    }

    /**
     * Checks for a DICOM signature or a matching DICOM group layout.
     *
     * @param bytes
     * @return true if the data looks like DICOM.
     */
    private static boolean isDicom(byte[] bytes) {
        if (bytes[0] == 'D' && bytes[1] == 'I' && bytes[2] == 'C' && bytes[3] == 'M') {
            return true;
        }
        // Reads index 131, so the array must hold at least 132 bytes. The 1 KB look-ahead
        // satisfies this.
        if (bytes[128] == 'D' && bytes[129] == 'I' && bytes[130] == 'C' && bytes[131] == 'M') {
            return true;
        }
        /**
         * The first two bytes are the group id, little endian
         */
        int group_id = ((bytes[1] & 0xff) << 8) | ((bytes[0] & 0xff));

        /**
         * Bytes 4 to 7 are the element length, little endian.
         */
        int group_length = ((bytes[7] & 0xff) << 8) | ((bytes[6] & 0xff));
        group_length = (group_length << 8) | (bytes[5] & 0xff);
        group_length = (group_length << 8) | (bytes[4] & 0xff);
        if (group_length < 0) {
            return false;
        }
        /**
         * 8 more bytes for the total size
         */
        group_length += 8;

        /**
         * the group length can not go beyond 150
         */
        if (group_length > 150) {
            return false;
        }

        /**
         * the two bytes after the group should be the next group id
         */
        int next_group_id = ((bytes[group_length + 1] & 0xff));
        next_group_id = (next_group_id << 8) | ((bytes[group_length] & 0xff));
        /**
         * If this is dicom the the two groups will be the same
         */
        if (group_id == next_group_id && group_id != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks for a UTF byte order mark or valid UTF-8 sequences in the first
     * 16 bytes.
     *
     * @param bytes
     * @return true if the data looks like UTF text.
     */
    static boolean isUtf8(byte[] bytes) {
        /**
         * Signatures for UTF encoding
         *
         * UTF-8 (hex) 0xEF, 0xBB, 0xBF UTF-16 (BE) (hex) 0xFE, 0xFF UTF-16 (LE)
         * (hex) 0xFF, 0xFE
         */
        if ((239 == (bytes[0] & 0xff)) && (187 == (bytes[1] & 0xff)) && (191 == (bytes[2] & 0xff))) {
            return true;
        }
        if ((255 == (bytes[0] & 0xff)) && (254 == (bytes[1] & 0xff))) {
            return true;
        }
        if ((254 == (bytes[0] & 0xff)) && (255 == (bytes[1] & 0xff))) {
            return true;
        }
        /* Then judge if the file still satisfy Utf-8 rules */
        int next = 1;

        /**
         * Check for upper mark pattern representing utf multibyte sequence
         */
        for (int ii = 0, len = Math.min(16, bytes.length); ii < len; ii++) { //first 16 bytes
            // Each lead byte sets how many bytes its sequence spans: 1 for ASCII, 2 for C2 to DF,
            // 3 for E0 to EF, 4 for F0 to F4. Any other lead byte, including a stray continuation
            // byte, rejects the data. For example, C3 A9 is one two-byte character.
            if ((bytes[ii] & 0xff) <= 0x7f) {
                next = 1;
            } else if ((0xc2 <= (bytes[ii] & 0xff)) && ((bytes[ii] & 0xff) <= 0xdf)) {
                next = 2;
            } else if ((0xe0 <= (bytes[ii] & 0xff)) && ((bytes[ii] & 0xff) <= 0xef)) {
                next = 3;
            } else if ((0xF0 <= (bytes[ii] & 0xff)) && ((bytes[ii] & 0xff) <= 0xf4)) {
                next = 4;
            } else {
                return false;
            }

            /**
             * Check for the proper following multibyte patterns
             */
            for (int jj = ii + 1; jj < ii + next; jj++) {
                if ((bytes[jj] & 0xc0) != 0x80) {
                    return false;
                }
            }

            // Skips the continuation bytes just verified, so that the loop increment lands on the
            // next lead byte.
            ii += (next - 1);
        }
        return true;
    }

    /**
     * Function that returns a type extension for any type that begins with the
     * "TIFF" signature, based on its compression tag.
     */
    static private int detectTiffType(SnbdFileio filehandle) {
        int[] tag = new int[2];

        // tag[0] receives the compression value of tag 259, which is mapped to a file type index
        // below.
        tiff.get_tiff_tag(filehandle, 259, tag, null, 20, 0); //259: compression tag

        switch (tag[0]) {
            case 1:
                return 0;
            case 2:
                return 7;
            case 3:
                return 8;
            case 4:
                return 10;
            case 5:
                return 9;
            case 6:
                return 40;
            case 7:
                return 73;
            case 45:
                return 17;
            case 32008:
                return 47;
            case 32010:
                return 46;
            case 32773:
                return 16;
            case 33003:
            case 34712:
                return 40;
            // Unrecognised compression values map to 0, the same result as case 1.
            default:
                return 0;
        }
    }

    // Reads the whole container into memory, because the entry scan needs the complete zip and not
    // just the 32-byte header. The handle is rewound first only when it is not already at 0. An
    // empty or null handle is rejected before anything is allocated, and a short read raises an
    // exception rather than scanning a truncated archive.
    private static int detectZipBasedType(SnbdFileio file) throws SnowException {
        if (null == file) {
            throw new SnowException(-2);
        } else if (file.getLength() <= 0) {
            throw new SnowException(-13);
        }
        if (0 < file.getFile_pos()) {
            try {
                file.seekExcept(0, 0);
            } catch (IOException ex) {
                throw new SnowException(-13);
            }
        }
        byte[] bytes = new byte[file.getLength()];
        if (file.readFully(bytes, 0, file.getLength()) != file.getLength()) {
            throw new SnowException(-3);
        }
        return detectOoxmlType(bytes);
    }

    /**
     * Detects the type of an ooxml document.
     *
     * @param bytes
     * @return the ext value of the file or SnowException if the file data is
     * invalid or an unsupported file type.
     *
     * @throws com.quanelix.rastermaster.exceptions.SnowException
     */
    private static int detectOoxmlType(byte[] bytes) throws SnowException {
        int fileType = -1;
        if (null == bytes) {
            throw new SnowException(-2);
        } else if (bytes.length <= 0) {
            throw new SnowException(-13);
        }

        fileType = detectZipContainerType(bytes);
        // Only the four container codes that detectZipContainerType can return are accepted. Any
        // other value gets the extension name in the exception when it is a valid index into
        // Defines.exts, and a generic message otherwise.
        if (93 != fileType && 95 != fileType
                && 100 != fileType && 108 != fileType) {
            if (Defines.exts.length > fileType && fileType >= 0) {
                throw new UnsupportedFormatException(Defines.exts[fileType]);
            } else {
                throw new UnsupportedFormatException();
            }
        }
        return fileType;
    }

    /**
     * Method for detecting the type of an OOXML zip container by its entries.
     *
     * @param bytes
     * @return the detected file type
     *
     * @throws com.quanelix.rastermaster.exceptions.SnowException
     */
    private static int detectZipContainerType(byte[] bytes) throws SnowException {
        // Zip entries are visited in archive order, and the first entry whose name contains one of
        // the folder markers decides the result. A package whose first matching entry is under
        // "word/" is therefore reported as 93, even if "xl/" entries follow it.
        if (Snowbnd.isOOXML(bytes)) {
            ZipInputStream zipIn = null;
            try {
                ZipEntry rels = null;// [Content_Types] entry, used to tell macro-enabled workbooks apart
                zipIn = new ZipInputStream(new ByteArrayInputStream(bytes));
                ZipEntry entry = zipIn.getNextEntry();

                // iterates over entries in the zip file
                while (null != entry) {
                    // For a spreadsheet, the [Content_Types] entry is needed to tell a
                    // macro-enabled workbook from a plain one. If it was not seen before the first
                    // "xl/" entry, the stream is read ahead to find it. That read-ahead consumes
                    // the stream, so the outer loop never runs again after this branch.
                    if (entry.getName().contains("xl/")) {
                        if (null == rels) {
                            ZipEntry tmpEntry = zipIn.getNextEntry();
                            while (null != tmpEntry) {
                                if (tmpEntry.getName().contains("[Content_Types]")) {
                                    rels = (ZipEntry) tmpEntry.clone();
                                    break;
                                }
                                tmpEntry = zipIn.getNextEntry();
                            }
                        }

                        if (null != rels) {
                            // The saved ZipEntry can only be reopened through a ZipFile, and
                            // ZipFile needs a file on disk, so the bytes are written to a
                            // temporary file. The finally block closes the stream and deletes the
                            // file on every path, including the two returns.
                            File temp = File.createTempFile("quanelix-xlsx", ".xlsx");
                            FileOutputStream fos = new FileOutputStream(temp);
                            try {
                                fos.write(bytes);
                                ZipFile zf = new ZipFile(temp);
                                if (hasMacroEnabledSheet(zf.getInputStream(rels))) {
                                    zf.close();
                                    return 108;
                                } else {
                                    zf.close();
                                    return 95;
                                }
                            } finally {
                                fos.close();
                                temp.delete();
                            }
                        }
                        // No [Content_Types] entry anywhere in the archive, so the package is
                        // treated as a plain workbook (95), not a macro-enabled one.
                        return 95;
                    } else if (entry.getName().contains("word/")) {
                        return 93;
                    } else if (entry.getName().contains("ppt/")) {
                        return 100;
                    } else if (entry.getName().contains("[Content_Types]")) {
                        rels = (ZipEntry) entry.clone();
                    }
                    entry = zipIn.getNextEntry();
                }
            } catch (Throwable ex) {
                throw new SnowException(-38);
            } finally {
                if (null != zipIn) {
                    try {
                        zipIn.close();
                    } catch (IOException ex) {
                        //ignore
                    }
                }
            }
        }
        // Reached when the data is not OOXML, or when no entry names a word, ppt or xl folder.
        throw new UnsupportedFormatException();
    }

    /**
     * Iterate through a contentType xml Node to determine if any of the rules
     * contain the contentType for a macro-enabled sheet.
     *
     * @param is
     * @return true if a macro-enabled content type was found.
     */
    private static boolean hasMacroEnabledSheet(InputStream is) {
        try {
            DocumentBuilder db = XmlUtils.getSecureDocumentBuilderFactory().newDocumentBuilder();
            Document doc = db.parse(is);
            Element rootElement = doc.getDocumentElement();
            int nodeLength = rootElement.getChildNodes().getLength();
            // Each child of the root element is one rule of the content-types part. Text nodes
            // between elements have no attributes and are skipped. One ContentType attribute
            // containing "sheet.macroEnabled" is enough to return true.
            for (int n = 0; n < nodeLength; n++) {//override nodes
                Node overrideNode = rootElement.getChildNodes().item(n);
                if (null == overrideNode.getAttributes()) {
                    continue; // text nodes have no attributes
                }
                Node namedItem = overrideNode.getAttributes().getNamedItem("ContentType");
                if (null != namedItem && namedItem.getNodeValue().contains("sheet.macroEnabled")) {
                    return true;
                }
            }
        } catch (Exception ex) {
            //ignore any exceptions here. There could be a issue with the OOXML
        }
        return false;
    }
}
